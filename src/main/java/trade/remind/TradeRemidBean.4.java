/*
 * Builds small HTML-formatted summary figures from aggregate SQL over sales contracts, quotations,
 * posted samples, gatherings and shipments. Each public method follows the same path. It opens a
 * DBManipulation1 connection for the tenant and starts from a default query. It replaces that
 * query with a date-range version when strWhere holds a start:end date pair, runs it, and wraps
 * each value in red font tags. Count and fee methods read a single value, while amount and balance
 * methods return one entry per currency joined by a full-width comma. The methods share only the
 * tenant field and the static logger, and each closes its own connection in a finally block, so
 * they can be called in any order.
 */
package trade.remind;

import common.db.DBManipulation1;
import common.log.Logger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ejb.EJBException;

/**
 * Query methods that build the dealing-instance summary figures (contract,
 * quote, post-sample and gathering counts, amounts and balances) for the
 * current month or a given date range.
 */
public class TradeRemidBean
{
    /**
     * Tenant identifier passed, together with the fixed "usr" argument, to every DBManipulation1
     * this class opens; it starts as the empty string.
     */
    private String tenantID = "";

    /**
     * Shared by all instances; every catch block writes an ERROR entry naming this class, the
     * failing method and the SQL text that was being run.
     */
    static Logger log = new Logger();

    /**
     * Counts sales contract headers whose status is in the listed set and whose submit date falls
     * in the window, and returns the count inside red font tags, so a count of 7 becomes <font
     * color='#FF0000'>7</font>.
     */
    public String getDealinInstance_contract_count(String strWhere) {
        DBManipulation1 dbManipulation = null;
        // al_Tmp receives the row list from execSQL and al_Tmp2 holds one row of it; these initial
        // empty lists are replaced before they are read.
        ArrayList al_Tmp = new ArrayList();
        ArrayList al_Tmp2 = new ArrayList();
        String strSql = "";
        String contract_count = "";
        try {
            dbManipulation = new DBManipulation1("usr", this.tenantID);
            // The default window runs from the first day of the current month to the current
            // moment: dateadd moves back day(today) minus one days, so on the 17th it moves back
            // 16 days to the 1st, and rows dated after now are excluded.
            strSql = "select count(1) from tbt_salecontracth where c_status in ('2','5','6','8')  and c_subdate>=dateadd(day,-day(getdate())+1,date(getdate())) and c_subdate<=getdate()";
            Pattern p;
            Matcher m;
            String[] gru;
            // Only a non-empty strWhere is inspected; null, empty, or text with no matching pair
            // keeps the current-month query.
            if ((strWhere != null) && (!"".equals(strWhere))) {
                // find() takes the first pair of four-two-two digit groups joined by a colon
                // anywhere in strWhere, so surrounding text is ignored; the digits are not checked
                // as real dates, and both bounds are inclusive quoted literals.
                p = Pattern.compile("\\d{4}-\\d{2}-\\d{2}:\\d{4}-\\d{2}-\\d{2}");
                m = p.matcher(strWhere);
                if (m.find()) {
                    // A match always contains exactly one colon, so split yields two elements:
                    // gru[0] is the start date and gru[1] the end date.
                    gru = m.group().split(":");
                    strSql = "select count(1) from tbt_salecontracth where c_status in ('2','5','6','8')  and c_subdate>='" + gru[0] + "' and c_subdate<='" + gru[1]
                            + "'";
                }
            }
            // In every call in this class, the second argument to execSQL equals the number of
            // columns the query selects: 1 for single aggregates and 2 for the per-currency
            // queries.
            al_Tmp = dbManipulation.execSQL(strSql, 1);

            Iterator it = al_Tmp.iterator();

            // Only the first row is read; a count without GROUP BY produces a single row.
            if (it.hasNext()) {
                al_Tmp2 = (ArrayList)it.next();

                contract_count = al_Tmp2.get(0) == null ? "0" : al_Tmp2.get(0).toString().trim();
            }
            // A cell that is blank after trimming is shown as 0, just like a null cell.
            if ("".equals(contract_count)) {
                contract_count = "0";
            }
            contract_count = "<font color='#FF0000'>" + contract_count + "</font>";
        } catch (Exception ex) {
            // Any failure, including opening the connection or running the query, prints and logs
            // the SQL and rethrows as an EJBException carrying only the original message.
            System.out.println("TradeRemidBean-->getDealinInstance_contract_count-->strSql:" + strSql);
            this.log.writeLog("ERROR", "", "", "TradeRemidBean", "getDealinInstance_contract_count", strSql);
            throw new EJBException(ex.getMessage());
        } finally {
            try {
                // The connection is released whether the query succeeded or failed; a close error
                // is printed and swallowed, so it cannot replace the result or the EJBException
                // already in flight.
                dbManipulation.disConnect();
            } catch (Exception ex) {
                System.out.println("TradeRemidBean---->getDealinInstance_contract_count:关闭数据库失败:" + ex.getMessage());
            }
        }
        return contract_count;
    }

    /**
     * Sums contract amounts per currency for the same statuses and window as the contract count,
     * returning one formatted entry per currency.
     */
    public String getDealinInstance_contract_amt(String strWhere) {
        DBManipulation1 dbManipulation = null;
        ArrayList al_Tmp = new ArrayList();
        ArrayList al_Tmp2 = new ArrayList();
        String strSql = "";
        String contract_amt = "";
        String strContract_1 = "";
        String strContract_2 = "";
        try {
            dbManipulation = new DBManipulation1("usr", this.tenantID);
            // Null amounts count as 0 inside the sum, and grouping by c_cursys keeps each
            // currency's total separate.
            strSql = "select c_cursys,sum(isnull(c_amt,0)) from tbt_salecontracth where c_status in ('2','5','6','8') and c_subdate>=dateadd(day,-day(getdate())+1,date(getdate())) and c_subdate<=getdate() group by c_cursys";
            Pattern p;
            Matcher m;
            String[] gru;
            if ((strWhere != null) && (!"".equals(strWhere))) {
                p = Pattern.compile("\\d{4}-\\d{2}-\\d{2}:\\d{4}-\\d{2}-\\d{2}");
                m = p.matcher(strWhere);
                if (m.find()) {
                    gru = m.group().split(":");
                    strSql = "select c_cursys,sum(isnull(c_amt,0)) from tbt_salecontracth where c_status in ('2','5','6','8')  and c_subdate>='" + gru[0] + "' and c_subdate<='" + gru[1]
                            + "' group by c_cursys";
                }
            }
            // Each returned row holds the currency code in cell 0 and its sum in cell 1.
            al_Tmp = dbManipulation.execSQL(strSql, 2);

            Iterator it = al_Tmp.iterator();

            // With no matching contracts the loop never runs, and the method returns the empty
            // string rather than 0.
            while (it.hasNext()) {
                al_Tmp2 = (ArrayList)it.next();

                strContract_1 = al_Tmp2.get(0) == null ? "" : al_Tmp2.get(0).toString().trim();
                if ("".equals(strContract_1)) {
                    // A null or blank currency code is shown under a fixed fallback label instead
                    // of an empty prefix.
                    strContract_1 = "其他";
                }
                strContract_2 = al_Tmp2.get(1) == null ? "0" : al_Tmp2.get(1).toString().trim();
                // The first entry has no separator and later ones follow a full-width comma, so
                // rows (A,100) and (B,50) give A <font color='#FF0000'>100</font>，B <font
                // color='#FF0000'>50</font>.
                if ("".equals(contract_amt))
                    contract_amt = strContract_1 + " <font color='#FF0000'>" + strContract_2 + "</font>";
                else {
                    contract_amt = contract_amt + "，" + strContract_1 + " <font color='#FF0000'>" + strContract_2 + "</font>";
                }
            }
            // Returning from inside try still runs the finally block, so the connection is closed
            // before the caller receives the string.
            return contract_amt;
        }
        catch (Exception ex) {
            System.out.println("TradeRemidBean-->getDealinInstance_contract_amt-->strSql:" + strSql);
            this.log.writeLog("ERROR", "", "", "TradeRemidBean", "getDealinInstance_contract_amt", strSql);
            throw new EJBException(ex.getMessage());
        } finally {
            try {
                dbManipulation.disConnect();
            } catch (Exception ex) {
                System.out.println("TradeRemidBean---->getDealinInstance_contract_amt:关闭数据库失败:" + ex.getMessage());
            }
        }
    }

    /**
     * Counts quotation headers whose status is in the listed set and whose quotation date lies in
     * the window; the window, range override and formatting steps match the contract count.
     */
    public String getDealinInstance_quote_count(String strWhere) {
        DBManipulation1 dbManipulation = null;
        ArrayList al_Tmp = new ArrayList();
        ArrayList al_Tmp2 = new ArrayList();
        String strSql = "";
        String quote_count = "";
        try {
            dbManipulation = new DBManipulation1("usr", this.tenantID);
            // Uses the same first-of-month-to-now window as the contract queries, applied to
            // c_quotdate.
            strSql = "select count(1) from tbt_quotationh where c_status in ('4','5','7','8','9')  and c_quotdate>=dateadd(day,-day(getdate())+1,date(getdate())) and c_quotdate<=getdate()";
            Pattern p;
            Matcher m;
            String[] gru;
            if ((strWhere != null) && (!"".equals(strWhere))) {
                p = Pattern.compile("\\d{4}-\\d{2}-\\d{2}:\\d{4}-\\d{2}-\\d{2}");
                m = p.matcher(strWhere);
                if (m.find()) {
                    gru = m.group().split(":");
                    strSql = "select count(1) from tbt_quotationh where c_status in ('4','5','7','8','9')  and c_quotdate>='" + gru[0] + "' and c_quotdate<='" + gru[1]
                            + "'";
                }
            }
            al_Tmp = dbManipulation.execSQL(strSql, 1);

            Iterator it = al_Tmp.iterator();

            if (it.hasNext()) {
                al_Tmp2 = (ArrayList)it.next();

                quote_count = al_Tmp2.get(0) == null ? "0" : al_Tmp2.get(0).toString().trim();
            }
            if ("".equals(quote_count)) {
                quote_count = "0";
            }
            quote_count = "<font color='#FF0000'>" + quote_count + "</font>";
        } catch (Exception ex) {
            System.out.println("TradeRemidBean-->getDealinInstance_quote_count-->strSql:" + strSql);
            this.log.writeLog("ERROR", "", "", "TradeRemidBean", "getDealinInstance_quote_count", strSql);
            throw new EJBException(ex.getMessage());
        } finally {
            try {
                dbManipulation.disConnect();
            } catch (Exception ex) {
                System.out.println("TradeRemidBean---->getDealinInstance_quote_count:关闭数据库失败:" + ex.getMessage());
            }
        }
        return quote_count;
    }

    /**
     * Counts posted-sample headers by post date alone, with no status filter, and formats the
     * count like the other count methods.
     */
    public String getDealinInstance_postsample_count(String strWhere)
    {
        DBManipulation1 dbManipulation = null;
        ArrayList al_Tmp = new ArrayList();
        ArrayList al_Tmp2 = new ArrayList();
        String strSql = "";
        String postsample_count = "";
        try {
            dbManipulation = new DBManipulation1("usr", this.tenantID);
            strSql = "select count(1) from tbt_postsampleh where c_postdate>=dateadd(day,-day(getdate())+1,date(getdate())) and c_postdate<=getdate()";
            Pattern p;
            Matcher m;
            String[] gru;
            if ((strWhere != null) && (!"".equals(strWhere))) {
                p = Pattern.compile("\\d{4}-\\d{2}-\\d{2}:\\d{4}-\\d{2}-\\d{2}");
                m = p.matcher(strWhere);
                if (m.find()) {
                    gru = m.group().split(":");
                    // A matched range replaces both bounds of the default window with the supplied
                    // dates, compared against c_postdate.
                    strSql = "select count(1) from tbt_postsampleh where c_postdate>='" + gru[0] + "' and c_postdate<='" + gru[1]
                            + "'";
                }
            }
            al_Tmp = dbManipulation.execSQL(strSql, 1);

            Iterator it = al_Tmp.iterator();

            if (it.hasNext()) {
                al_Tmp2 = (ArrayList)it.next();

                postsample_count = al_Tmp2.get(0) == null ? "0" : al_Tmp2.get(0).toString().trim();
            }
            if ("".equals(postsample_count)) {
                postsample_count = "0";
            }
            postsample_count = "<font color='#FF0000'>" + postsample_count + "</font>";
        } catch (Exception ex) {
            System.out.println("TradeRemidBean-->getDealinInstance_postsample_count-->strSql:" + strSql);
            this.log.writeLog("ERROR", "", "", "TradeRemidBean", "getDealinInstance_postsample_count", strSql);
            throw new EJBException(ex.getMessage());
        } finally {
            try {
                dbManipulation.disConnect();
            } catch (Exception ex) {
                System.out.println("TradeRemidBean---->getDealinInstance_postsample_count:关闭数据库失败:" + ex.getMessage());
            }
        }
        return postsample_count;
    }

    /**
     * Adds the charge, hasty fee and insurance fee of posted samples in the window and returns the
     * total prefixed with RMB, so sums of 40, 10 and 5 give RMB <font color='#FF0000'>55</font>.
     */
    public String getDealinInstance_postsample_fee(String strWhere) {
        DBManipulation1 dbManipulation = null;
        ArrayList al_Tmp = new ArrayList();
        ArrayList al_Tmp2 = new ArrayList();
        String strSql = "";
        String postsample_fee = "";
        String postsample_total = "";
        try {
            dbManipulation = new DBManipulation1("usr", this.tenantID);
            // Each fee column is summed separately with nulls as 0, and the three sums are then
            // added together.
            strSql = "select sum(isnull(c_charge,0))+sum(isnull(c_hastyfee,0))+sum(isnull(c_insurancefee,0)) from tbt_postsampleh where c_postdate>=dateadd(day,-day(getdate())+1,date(getdate())) and c_postdate<=getdate()";
            Pattern p;
            Matcher m;
            String[] gru;
            if ((strWhere != null) && (!"".equals(strWhere))) {
                p = Pattern.compile("\\d{4}-\\d{2}-\\d{2}:\\d{4}-\\d{2}-\\d{2}");
                m = p.matcher(strWhere);
                if (m.find()) {
                    gru = m.group().split(":");
                    strSql = "select sum(isnull(c_charge,0))+sum(isnull(c_hastyfee,0))+sum(isnull(c_insurancefee,0)) from tbt_postsampleh where c_postdate>='" + gru[0] + "' and c_postdate<='" + gru[1]
                            + "'";
                }
            }
            al_Tmp = dbManipulation.execSQL(strSql, 1);

            Iterator it = al_Tmp.iterator();

            // There is no blank-to-0 fallback after this block, unlike the count methods; if no
            // row is returned, the method returns the empty string.
            if (it.hasNext()) {
                al_Tmp2 = (ArrayList)it.next();

                // In SQL, SUM over zero rows yields NULL and NULL plus anything stays NULL, so an
                // empty window reaches here as null and is shown as 0.
                postsample_total = al_Tmp2.get(0) == null ? "0" : al_Tmp2.get(0).toString().trim();

                postsample_fee = "RMB <font color='#FF0000'>" + postsample_total + "</font>";
            }
        }
        catch (Exception ex) {
            System.out.println("TradeRemidBean-->getDealinInstance_postsample_fee-->strSql:" + strSql);
            this.log.writeLog("ERROR", "", "", "TradeRemidBean", "getDealinInstance_postsample_fee", strSql);
            throw new EJBException(ex.getMessage());
        } finally {
            try {
                dbManipulation.disConnect();
            } catch (Exception ex) {
                System.out.println("TradeRemidBean---->getDealinInstance_postsample_fee:关闭数据库失败:" + ex.getMessage());
            }
        }
        return postsample_fee;
    }

    /**
     * Totals gathering receipts per currency over the window on c_gadate, formatted and joined
     * exactly like the contract amounts.
     */
    public String getDealinInstance_gather_amt(String strWhere) {
        DBManipulation1 dbManipulation = null;
        ArrayList al_Tmp = new ArrayList();
        ArrayList al_Tmp2 = new ArrayList();
        String strSql = "";
        String gather_amt = "";
        String gather_1 = "";
        String gather_2 = "";
        try {
            dbManipulation = new DBManipulation1("usr", this.tenantID);
            // Rows whose type is P contribute c_bamt; all others, including a null type that
            // isnull maps to '', contribute c_amt. For example, a P row with c_bamt 80 and c_amt
            // 100 adds 80.
            strSql = "select c_cursys,sum(if(isnull(c_type,'')='P') then isnull(c_bamt,0) else isnull(c_amt,0) endif) from tbt_gathering where c_gadate>=dateadd(day,-day(getdate())+1,date(getdate())) and c_gadate<=getdate() group by c_cursys";
            Pattern p;
            Matcher m;
            String[] gru;
            if ((strWhere != null) && (!"".equals(strWhere))) {
                p = Pattern.compile("\\d{4}-\\d{2}-\\d{2}:\\d{4}-\\d{2}-\\d{2}");
                m = p.matcher(strWhere);
                if (m.find()) {
                    gru = m.group().split(":");
                    strSql = "select c_cursys,sum(if(isnull(c_type,'')='P') then isnull(c_bamt,0) else isnull(c_amt,0) endif) from tbt_gathering where c_gadate>='" + gru[0] + "' and c_gadate<='" + gru[1]
                            + "' group by c_cursys";
                }
            }
            al_Tmp = dbManipulation.execSQL(strSql, 2);

            Iterator it = al_Tmp.iterator();

            // With no gathering rows in the window, the loop is skipped and the empty string is
            // returned.
            while (it.hasNext()) {
                al_Tmp2 = (ArrayList)it.next();

                gather_1 = al_Tmp2.get(0) == null ? "" : al_Tmp2.get(0).toString().trim();
                if ("".equals(gather_1)) {
                    gather_1 = "其他";
                }
                gather_2 = al_Tmp2.get(1) == null ? "0" : al_Tmp2.get(1).toString().trim();
                if ("".equals(gather_amt))
                    gather_amt = gather_1 + " <font color='#FF0000'>" + gather_2 + "</font>";
                else {
                    gather_amt = gather_amt + "，" + gather_1 + " <font color='#FF0000'>" + gather_2 + "</font>";
                }
            }
            return gather_amt;
        }
        catch (Exception ex) {
            System.out.println("TradeRemidBean-->getDealinInstance_gather_amt-->strSql:" + strSql);
            this.log.writeLog("ERROR", "", "", "TradeRemidBean", "getDealinInstance_gather_amt", strSql);
            throw new EJBException(ex.getMessage());
        } finally {
            try {
                dbManipulation.disConnect();
            } catch (Exception ex) {
                System.out.println("TradeRemidBean---->getDealinInstance_gather_amt:关闭数据库失败:" + ex.getMessage());
            }
        }
    }

    /**
     * Sums the open shipment balance per currency, c_lcamt minus c_balaamt with nulls as 0, over
     * shipments with status 2 and a balance status in the listed set; for example 500 and 120
     * leave 380.
     */
    public String getDealinInstance_gather_balance(String strWhere) {
        DBManipulation1 dbManipulation = null;
        ArrayList al_Tmp = new ArrayList();
        ArrayList al_Tmp2 = new ArrayList();
        String strSql = "";
        String gather_balance = "";
        String gather_1 = "";
        String gather_2 = "";
        try {
            dbManipulation = new DBManipulation1("usr", this.tenantID);
            // The default query has no date condition, so it covers all matching shipments
            // regardless of date rather than only the current month.
            strSql = "select c_cursys,sum((isnull(c_lcamt,0)-isnull(c_balaamt,0))) from tbt_shipmenth where c_status='2' and c_balastatus in ('0','1','3') group by c_cursys";
            Pattern p;
            Matcher m;
            String[] gru;
            if ((strWhere != null) && (!"".equals(strWhere))) {
                p = Pattern.compile("\\d{4}-\\d{2}-\\d{2}:\\d{4}-\\d{2}-\\d{2}");
                m = p.matcher(strWhere);
                if (m.find()) {
                    gru = m.group().split(":");

                    // Only the end date of the range is used: shipments invoiced on or before it
                    // are included, and gru[0] has no effect on the result.
                    strSql = "select c_cursys,sum((isnull(c_lcamt,0)-isnull(c_balaamt,0))) from tbt_shipmenth where c_status='2' and c_balastatus in ('0','1','3') and c_inovicedate<='" + gru[1] + "'"
                            + " group by c_cursys";
                }
            }
            al_Tmp = dbManipulation.execSQL(strSql, 2);

            Iterator it = al_Tmp.iterator();

            // Rows are formatted as in the contract amount method, with the same fallback label
            // for a blank currency and the same full-width comma separator.
            while (it.hasNext()) {
                al_Tmp2 = (ArrayList)it.next();

                gather_1 = al_Tmp2.get(0) == null ? "" : al_Tmp2.get(0).toString().trim();
                if ("".equals(gather_1)) {
                    gather_1 = "其他";
                }
                gather_2 = al_Tmp2.get(1) == null ? "0" : al_Tmp2.get(1).toString().trim();
                if ("".equals(gather_balance))
                    gather_balance = gather_1 + " <font color='#FF0000'>" + gather_2 + "</font>";
                else {
                    gather_balance = gather_balance + "，" + gather_1 + " <font color='#FF0000'>" + gather_2 + "</font>";
                }
            }
            return gather_balance;
        }
        catch (Exception ex) {
            System.out.println("TradeRemidBean-->getDealinInstance_gather_balance-->strSql:" + strSql);
            this.log.writeLog("ERROR", "", "", "TradeRemidBean", "getDealinInstance_gather_balance", strSql);
            throw new EJBException(ex.getMessage());
        }
        finally {
            try {
                dbManipulation.disConnect();
            } catch (Exception ex) {
                System.out.println("TradeRemidBean---->getDealinInstance_gather_balance:关闭数据库失败:" + ex.getMessage());
            }
        }
    }

    /**
     * Computes the same per-currency balance as getDealinInstance_gather_balance, limited to
     * shipments whose gathering term has been reached by the cutoff.
     */
    public String getDealinInstance_excess_gather(String strWhere) {
        DBManipulation1 dbManipulation = null;
        ArrayList al_Tmp = new ArrayList();
        ArrayList al_Tmp2 = new ArrayList();
        String strSql = "";
        String excess_gather = "";
        String excess_1 = "";
        String excess_2 = "";
        try {
            dbManipulation = new DBManipulation1("usr", this.tenantID);
            // By default the cutoff for the gathering term is the current moment, and no
            // invoice-date condition applies.
            strSql = "select c_cursys,sum((isnull(c_lcamt,0)-isnull(c_balaamt,0))) from tbt_shipmenth where c_status='2' and c_balastatus in ('0','1','3') and c_gatheringterm<=getdate() group by c_cursys";
            Pattern p;
            Matcher m;
            String[] gru;
            if ((strWhere != null) && (!"".equals(strWhere))) {
                p = Pattern.compile("\\d{4}-\\d{2}-\\d{2}:\\d{4}-\\d{2}-\\d{2}");
                m = p.matcher(strWhere);
                if (m.find()) {
                    gru = m.group().split(":");
                    // With a range, the end date replaces getdate() as the gathering-term cutoff
                    // and also limits the invoice date; the start date is again ignored.
                    strSql = "select c_cursys,sum((isnull(c_lcamt,0)-isnull(c_balaamt,0))) from tbt_shipmenth where c_status='2' and c_balastatus in ('0','1','3') and c_gatheringterm<='" + gru[1] + "'"
                            + " and c_inovicedate<='" + gru[1] + "'" + " group by c_cursys";
                }
            }
            al_Tmp = dbManipulation.execSQL(strSql, 2);

            Iterator it = al_Tmp.iterator();

            // No qualifying shipments means the loop is skipped and the empty string is returned.
            while (it.hasNext()) {
                al_Tmp2 = (ArrayList)it.next();

                excess_1 = al_Tmp2.get(0) == null ? "" : al_Tmp2.get(0).toString().trim();
                if ("".equals(excess_1)) {
                    excess_1 = "其他";
                }
                excess_2 = al_Tmp2.get(1) == null ? "0" : al_Tmp2.get(1).toString().trim();
                if ("".equals(excess_gather))
                    excess_gather = excess_1 + " <font color='#FF0000'>" + excess_2 + "</font>";
                else {
                    excess_gather = excess_gather + "，" + excess_1 + " <font color='#FF0000'>" + excess_2 + "</font>";
                }
            }
            return excess_gather;
        }
        catch (Exception ex) {
            System.out.println("TradeRemidBean-->getDealinInstance_excess_gather-->strSql:" + strSql);
            this.log.writeLog("ERROR", "", "", "TradeRemidBean", "getDealinInstance_excess_gather", strSql);
            throw new EJBException(ex.getMessage());
        }
        finally {
            try {
                dbManipulation.disConnect();
            } catch (Exception ex) {
                System.out.println("TradeRemidBean---->getDealinInstance_excess_gather:关闭数据库失败:" + ex.getMessage());
            }
        }
    }

  }
