/*
 * Builds figures for a trade summary from database tables. These are quotation and sample-posting
 * counts per exporting company with their posting charges by currency, totals of signed contracts,
 * quotations and sample postings, money gathered by currency, and the open receivable balance by
 * currency. Each public method opens its own DBManipulation1 connection with the tenantID field,
 * builds one SQL string, runs it through execSQL and closes the connection in a finally block. So
 * the methods share no state beyond that field and the logger, and can be called in any order.
 * Each takes a strWhere argument whose yyyy-MM-dd:yyyy-MM-dd pair, when present, replaces the
 * default window; for all but the receivable balance that window runs from the first day of the
 * current month to now. Null counts and sums are read as "0", blank currency codes are labelled
 * 其他, and any failure is logged with the SQL text and rethrown as an EJBException.
 */
package trade.remind;

import common.db.DBManipulation1;
import common.log.Logger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ejb.EJBException;

public class TradeRemidBean {

    /**
     * Shared by every instance; each catch block writes an ERROR entry carrying the class name,
     * the method name and the SQL text that was being built.
     */
    static Logger log = new Logger();

    /**
     * Passed with "usr" to every DBManipulation1 constructor in the class; nothing in this class
     * assigns it after its initialiser.
     */
    private String tenantID = "";

    /**
     * 各公司报价数、寄样数及寄样费用
     */
    public ArrayList<ArrayList> get_quote_name(String strWhere) {
        ArrayList<ArrayList> result = new ArrayList<ArrayList>();
        DBManipulation1 dbManipulation = null;
        ArrayList<ArrayList> al_Tmp = new ArrayList<ArrayList>();
        ArrayList<ArrayList> al_Tmp2 = new ArrayList<ArrayList>();
        String strSql = "";
        String strSql1 = "";
        String quote_name = "";
        String quote_name1 = "";
        String quote_names = "";
        String quote_count = "";
        String strPostsamp_count = "";
        String strCursys = "";
        String strEamt = "";
        String quote_names1 = "";
        try {
            // One connection serves the company query and every per-company currency query; it is
            // closed only in the finally block, after the whole result has been built.
            dbManipulation = new DBManipulation1("usr", this.tenantID);

            // Four columns come back per company: index 0 company number, 1 company name, 2
            // quotation count for statuses 4, 5, 7, 8 and 9, and 3 sample-posting count. The
            // window starts at dateadd(day,-day(getdate())+1,date(getdate())): on the 17th day of
            // a month that is today's date moved back 16 days, the 1st, and it ends at the current
            // moment. The quotation subquery groups by company, so a company with no quotations
            // gives no row and a null column, while the posting subquery gives 0.
            strSql1 = "select c_compnum,c_compnam,"
                    + "(select count(c_compnum) from tbt_quotationh as tqh where teo.c_compnum=tqh.c_compnum and c_status in ('4','5','7','8','9') and c_quotdate>=dateadd(day,-day(getdate())+1,date(getdate())) and c_quotdate<=getdate() group by c_compnum) as quotcount ,"
                    + "(select count(tph.c_postcompany) from tbt_postsampleh as tph where c_postcompany = teo.c_compnum and c_postdate>=dateadd(day,-day(getdate())+1,date(getdate())) and c_postdate<=getdate() ) as postcount "
                    + "from tbt_exportincinfo as teo group by c_compnum,c_compnam";
            // The pair is tested here before any query runs, unlike the other methods, so a null,
            // empty or pair-less strWhere takes the month-to-date branch below.
            if (strWhere != null && !"".equals(strWhere) && Pattern.compile("\\d{4}-\\d{2}-\\d{2}:\\d{4}-\\d{2}-\\d{2}").matcher(strWhere).find()) {
                // The first yyyy-MM-dd:yyyy-MM-dd found anywhere in strWhere gives an inclusive
                // start and end date, and any text around it is ignored. If strWhere is not empty
                // but holds no such pair, the month-to-date query of the other branch runs.
                Pattern p = Pattern.compile("\\d{4}-\\d{2}-\\d{2}:\\d{4}-\\d{2}-\\d{2}");
                Matcher m = p.matcher(strWhere);
                if (m.find()) {
                    // The pattern holds one colon, so the split yields exactly two parts: the
                    // start in gru[0] and the end in gru[1]. Both are pasted into the SQL as
                    // quoted literals and compared with >= and <=, so both ends are included.
                    String[] gru = m.group().split(":");
                    strSql1 = "select c_compnum,c_compnam,"
                            + "(select count(c_compnum) from tbt_quotationh as tqh where teo.c_compnum=tqh.c_compnum and c_status in ('4','5','7','8','9') and c_quotdate>='" + gru[0] + "' and c_quotdate<='" + gru[1] + "' group by c_compnum) as quotcount ,"
                            + "(select count(tph.c_postcompany) from tbt_postsampleh as tph where "
                            + "c_postcompany = teo.c_compnum and c_postdate>='" + gru[0] + "' and c_postdate<='" + gru[1] + "' ) as postcount "
                            + "from tbt_exportincinfo as teo group by c_compnum,c_compnam";
                    // In every call of this class the second execSQL argument equals the number of
                    // selected columns: 4 here, 2 for the currency and gathering queries, and 1
                    // for the single counts.
                    al_Tmp = dbManipulation.execSQL(strSql1, 4);
                    int i = 0, j = 0;
                    // Rows are built only when the company query returns a row. With zero rows
                    // the method falls through and returns an empty list.
                    if (al_Tmp.size() > 0) {
                        for (i = 0; i < al_Tmp.size(); i++) {
                            ArrayList<Object> tmpOneDetail = new ArrayList<Object>();

                            // Sums charge, hasty fee and insurance fee of this company's sample
                            // postings over the same range, nulls taken as 0, one row per
                            // currency. For example, two postings in one currency with charges 30
                            // and 20 and null fees give one row with 50.
                            strSql = "select c_cursys, sum(isnull(c_charge,0))+sum(isnull(c_hastyfee,0))+sum(isnull(c_insurancefee,0)) from tbt_postsampleh where c_postdate>='" + gru[0] + "' and c_postdate<='" + gru[1] + "'"
                                    + "and c_postcompany='"
                                    + al_Tmp.get(i).get(0).toString()
                                    + "' group by c_cursys";
                            al_Tmp2 = dbManipulation.execSQL(strSql, 2);

                            // The posting count at index 3 decides below whether any currency
                            // amounts are kept for this company.
                            strPostsamp_count = al_Tmp.get(i).get(3) == null ? "0" : al_Tmp.get(i).get(3).toString().trim();

                            ArrayList<Object> tmpCurryMoney = new ArrayList<Object>();

                            // In this branch the amounts go into one flat list that alternates
                            // currency and amount, as in [currency, amount, currency, amount]; the
                            // default branch builds a list of two-element pairs instead.
                            for (j = 0; j < al_Tmp2.size(); j++) {
                                strCursys = al_Tmp2.get(j).get(0) == null ? "" : al_Tmp2.get(j).get(0).toString().trim();
                                if ("".equals(strCursys)) {
                                    strCursys = "其他";
                                }
                                strEamt = al_Tmp2.get(j).get(1) == null ? "0" : al_Tmp2.get(j).get(1).toString().trim();
                                // Amounts are kept only when the posting count is not the string
                                // "0"; otherwise the company gets an empty amount list.
                                if (!strPostsamp_count.equals("0")) {
                                    tmpCurryMoney.add(strCursys);
                                    tmpCurryMoney.add(strEamt);
                                }
                            }
                            quote_names1 = quote_names;
                            quote_names = "";
                            // An empty or null quote count column is shown as "0".
                            quote_count = al_Tmp.get(i).get(2) == null || al_Tmp.get(i).get(2).equals("") ? "0" : al_Tmp.get(i).get(2).toString().trim();

                            String companyName = al_Tmp.get(i).get(1).toString();

                            // Each row holds, in this order, company name, quotation count,
                            // posting count and the amount list, and callers read it by these
                            // positions.
                            tmpOneDetail.add(companyName);
                            tmpOneDetail.add(quote_count);
                            tmpOneDetail.add(strPostsamp_count);
                            tmpOneDetail.add(tmpCurryMoney);

                            result.add(tmpOneDetail);
                        }
                        // Returns the filled list at once; the finally block still closes the
                        // connection before the caller receives it.
                        return result;
                    }
                }
            } else {
                // Rows are built here only when a row comes back, the same rule as in the range
                // branch.
                al_Tmp = dbManipulation.execSQL(strSql1, 4);
                int i = 0, j = 0;
                if (al_Tmp.size() > 0) {
                    for (i = 0; i < al_Tmp.size(); i++) {
                        ArrayList<Object> tmpOneDetail = new ArrayList<Object>();

                        // Same charge sum as in the range branch, but over the month-to-date
                        // window of the company query. The amounts and the posting count at index
                        // 3 therefore cover the same period.
                        strSql = "select c_cursys, sum(isnull(c_charge,0))+sum(isnull(c_hastyfee,0))+sum(isnull(c_insurancefee,0)) from tbt_postsampleh where c_postdate>=dateadd(day,-day(getdate())+1,date(getdate())) and c_postdate<=getdate()"
                                + "and c_postcompany='"
                                + al_Tmp.get(i).get(0).toString()
                                + "' group by c_cursys";
                        al_Tmp2 = dbManipulation.execSQL(strSql, 2);

                        strPostsamp_count = al_Tmp.get(i).get(3) == null ? "0" : al_Tmp.get(i).get(3).toString().trim();

                        // Here each currency becomes its own two-element list, [currency, amount],
                        // inside tmpCurryMoney.
                        ArrayList<ArrayList> tmpCurryMoney = new ArrayList<ArrayList>();

                        for (j = 0; j < al_Tmp2.size(); j++) {
                            strCursys = al_Tmp2.get(j).get(0) == null ? "" : al_Tmp2.get(j).get(0).toString().trim();
                            if ("".equals(strCursys)) {
                                strCursys = "其他";
                            }
                            strEamt = al_Tmp2.get(j).get(1) == null ? "0" : al_Tmp2.get(j).get(1).toString().trim();
                            // As in the range branch, a posting count of "0" leaves this company's
                            // pair list empty.
                            if (!strPostsamp_count.equals("0")) {
                                ArrayList<Object> oneMoney = new ArrayList<Object>();
                                oneMoney.add(strCursys);
                                oneMoney.add(strEamt);
                                tmpCurryMoney.add(oneMoney);
                            }
                        }
                        quote_names1 = quote_names;
                        quote_names = "";
                        quote_count = al_Tmp.get(i).get(2) == null || al_Tmp.get(i).get(2).equals("") ? "0" : al_Tmp.get(i).get(2).toString().trim();

                        String companyName = al_Tmp.get(i).get(1).toString();

                        tmpOneDetail.add(companyName);
                        tmpOneDetail.add(quote_count);
                        tmpOneDetail.add(strPostsamp_count);
                        tmpOneDetail.add(tmpCurryMoney);

                        result.add(tmpOneDetail);
                    }
                    return result;
                }
            }
        } catch (Exception ex) {
            // The text printed and logged is strSql, the last per-company currency query that was
            // built, not the company query held in strSql1.
            System.out.println("TradeRemidBean-->get_quote_name-->strSql:" + strSql);
            log.writeLog("ERROR", "", "", "TradeRemidBean", "get_quote_name", strSql);
            // Only the message of the caught exception is carried into the EJBException, which is
            // unchecked and so needs no throws clause.
            throw new EJBException(ex.getMessage());
        } finally {
            try {
                // Runs on the early returns, on the fall-through and after a throw. A failure here
                // is printed and then dropped, so it neither replaces the result nor hides the
                // EJBException.
                dbManipulation.disConnect();
            } catch (Exception ex1) {
                System.out.println("TradeRemidBean---->get_quote_name:关闭数据库失败:" + ex1.getMessage());
            }
        }
        // Reached when the company query returns no rows in either branch, and gives an empty
        // list.
        return result;
    }

    /**
     * 合同数
     */
    public String get_contract_count(String strWhere) {
        DBManipulation1 dbManipulation = null;
        ArrayList<ArrayList> al_Tmp = new ArrayList<ArrayList>();
        ArrayList al_Tmp2 = new ArrayList();
        String strSql = "";
        Iterator it;

        String contract_count = "";
        try {
            dbManipulation = new DBManipulation1("usr", this.tenantID);
            // Counts sales contracts in statuses 2, 5, 6 and 8 whose c_subdate lies between the
            // 1st of the current month and now.
            strSql = "select count(1) from tbt_salecontracth where c_status in ('2','5','6','8')  and c_subdate>=dateadd(day,-day(getdate())+1,date(getdate())) and c_subdate<=getdate()";
            if (strWhere != null && !"".equals(strWhere)) {
                Pattern p = Pattern.compile("\\d{4}-\\d{2}-\\d{2}:\\d{4}-\\d{2}-\\d{2}");
                Matcher m = p.matcher(strWhere);
                // If strWhere is non-empty but holds no pair, find fails and the month-to-date
                // query above is kept.
                if (m.find()) {
                    String[] gru = m.group().split(":");
                    strSql = "select count(1) from tbt_salecontracth where c_status in ('2','5','6','8')  and c_subdate>='" + gru[0] + "' and c_subdate<='" + gru[1] + "'";
                }
            }
            al_Tmp = dbManipulation.execSQL(strSql, 1);
            it = al_Tmp.iterator();
            // A count query yields one row, and its single column is read, with null turned into
            // "0". If no row comes back, contract_count stays empty.
            if (it.hasNext()) {
                al_Tmp2 = (ArrayList) it.next();
                contract_count = al_Tmp2.get(0) == null ? "0" : al_Tmp2.get(0).toString().trim();
            }
            // Covers both the missing row and an empty value, so the caller never receives an
            // empty string.
            if ("".equals(contract_count)) {
                contract_count = "0";
            }
        } catch (Exception ex) {
            System.out.println("TradeRemidBean-->get_contract_count-->strSql:" + strSql);
            log.writeLog("ERROR", "", "", "TradeRemidBean", "get_contract_count", strSql);
            throw new EJBException(ex.getMessage());
        } finally {
            try {
                dbManipulation.disConnect();
            } catch (Exception ex1) {
                System.out.println("TradeRemidBean---->get_contract_count:关闭数据库失败:" + ex1.getMessage());
            }
        }
        return contract_count;
    }

    /**
     * 报价数
     */
    public String get_quote_count(String strWhere) {
        DBManipulation1 dbManipulation = null;
        ArrayList<ArrayList> al_Tmp = new ArrayList<ArrayList>();
        ArrayList al_Tmp2 = new ArrayList();
        String strSql = "";
        Iterator it;

        String quote_count = "";
        try {
            dbManipulation = new DBManipulation1("usr", this.tenantID);
            // Uses the same statuses 4, 5, 7, 8 and 9 and the same c_quotdate window as the
            // quotation subquery in get_quote_name, but counts across all companies at once.
            strSql = "select count(1) from tbt_quotationh where c_status in ('4','5','7','8','9')  and c_quotdate>=dateadd(day,-day(getdate())+1,date(getdate())) and c_quotdate<=getdate()";
            if (strWhere != null && !"".equals(strWhere)) {
                Pattern p = Pattern.compile("\\d{4}-\\d{2}-\\d{2}:\\d{4}-\\d{2}-\\d{2}");
                Matcher m = p.matcher(strWhere);
                if (m.find()) {
                    String[] gru = m.group().split(":");
                    strSql = "select count(1) from tbt_quotationh where c_status in ('4','5','7','8','9')  and c_quotdate>='" + gru[0] + "' and c_quotdate<='" + gru[1] + "'";
                }
            }
            // The single row is read the same way as in get_contract_count: null or empty becomes
            // "0".
            al_Tmp = dbManipulation.execSQL(strSql, 1);
            it = al_Tmp.iterator();
            if (it.hasNext()) {
                al_Tmp2 = (ArrayList) it.next();
                quote_count = al_Tmp2.get(0) == null ? "0" : al_Tmp2.get(0).toString().trim();
            }
            if ("".equals(quote_count)) {
                quote_count = "0";
            }
        } catch (Exception ex) {
            System.out.println("TradeRemidBean-->get_quote_count-->strSql:" + strSql);
            log.writeLog("ERROR", "", "", "TradeRemidBean", "get_quote_count", strSql);
            throw new EJBException(ex.getMessage());
        } finally {
            try {
                dbManipulation.disConnect();
            } catch (Exception ex1) {
                System.out.println("TradeRemidBean---->get_quote_count:关闭数据库失败:" + ex1.getMessage());
            }
        }
        return quote_count;
    }

    /**
     * 寄样数
     */
    public String get_postsample_count(String strWhere) {
        DBManipulation1 dbManipulation = null;
        ArrayList<ArrayList> al_Tmp = new ArrayList<ArrayList>();
        ArrayList al_Tmp2 = new ArrayList();
        String strSql = "";
        Iterator it;

        String postsample_count = "";
        try {
            dbManipulation = new DBManipulation1("usr", this.tenantID);
            // Counts every sample-posting row in the window with no status filter, unlike the
            // contract and quotation counts.
            strSql = "select count(1) from tbt_postsampleh where c_postdate>=dateadd(day,-day(getdate())+1,date(getdate())) and c_postdate<=getdate()";
            if (strWhere != null && !"".equals(strWhere)) {
                Pattern p = Pattern.compile("\\d{4}-\\d{2}-\\d{2}:\\d{4}-\\d{2}-\\d{2}");
                Matcher m = p.matcher(strWhere);
                if (m.find()) {
                    String[] gru = m.group().split(":");
                    // Both ends are inclusive and are compared against c_postdate as quoted
                    // literals.
                    strSql = "select count(1) from tbt_postsampleh where c_postdate>='" + gru[0] + "' and c_postdate<='" + gru[1] + "'";
                }
            }
            al_Tmp = dbManipulation.execSQL(strSql, 1);
            it = al_Tmp.iterator();
            if (it.hasNext()) {
                al_Tmp2 = (ArrayList) it.next();
                postsample_count = al_Tmp2.get(0) == null ? "0" : al_Tmp2.get(0).toString().trim();
            }
            if ("".equals(postsample_count)) {
                postsample_count = "0";
            }
        } catch (Exception ex) {
            System.out.println("TradeRemidBean-->get_postsample_count-->strSql:" + strSql);
            log.writeLog("ERROR", "", "", "TradeRemidBean", "get_postsample_count", strSql);
            throw new EJBException(ex.getMessage());
        } finally {
            try {
                dbManipulation.disConnect();
            } catch (Exception ex1) {
                System.out.println("TradeRemidBean---->get_postsample_count:关闭数据库失败:" + ex1.getMessage());
            }
        }
        if ("".equals(postsample_count)) {
            postsample_count = "0";
        }
        return postsample_count;
    }

    /**
     * 收款
     */
    public ArrayList<ArrayList> get_gather_amt(String strWhere) {
        ArrayList<ArrayList> gather_amt = new ArrayList<ArrayList>();
        DBManipulation1 dbManipulation = null;
        ArrayList<ArrayList> al_Tmp = new ArrayList<ArrayList>();
        ArrayList al_Tmp2 = new ArrayList();
        String strSql = "";

        String gather_1 = "";
        String gather_2 = "";
        try {
            dbManipulation = new DBManipulation1("usr", this.tenantID);
            // For each currency, sums c_bamt for rows whose c_type is 'P' and c_amt for all other
            // rows; a null c_type counts as not 'P' and null amounts count as 0. For example, a
            // 'P' row with c_bamt 100 and c_amt 90 plus a row of another type with c_amt 50, in
            // the same currency, give 150.
            strSql = "select c_cursys,sum(if(isnull(c_type,'')='P') then isnull(c_bamt,0) else isnull(c_amt,0) endif) from tbt_gathering where c_gadate>=dateadd(day,-day(getdate())+1,date(getdate())) and c_gadate<=getdate() group by c_cursys";
            if (strWhere != null && !"".equals(strWhere)) {
                Pattern p = Pattern.compile("\\d{4}-\\d{2}-\\d{2}:\\d{4}-\\d{2}-\\d{2}");
                Matcher m = p.matcher(strWhere);
                if (m.find()) {
                    String[] gru = m.group().split(":");
                    strSql = "select c_cursys,sum(if(isnull(c_type,'')='P') then isnull(c_bamt,0) else isnull(c_amt,0) endif) from tbt_gathering where c_gadate>='" + gru[0] + "' and c_gadate<='" + gru[1] + "' group by c_cursys";
                }
            }
            // Each returned row becomes a two-element list, [currency, amount]; with no gatherings
            // in the window the list stays empty.
            al_Tmp = dbManipulation.execSQL(strSql, 2);
            for (Iterator it = al_Tmp.iterator(); it.hasNext();) {
                ArrayList<Object> tmpOne = new ArrayList<Object>();
                al_Tmp2 = (ArrayList) it.next();
                // A null or blank currency code is shown as 其他, so rows without a currency still
                // appear.
                gather_1 = al_Tmp2.get(0) == null ? "" : al_Tmp2.get(0).toString().trim();
                if ("".equals(gather_1)) {
                    gather_1 = "其他";
                }
                gather_2 = al_Tmp2.get(1) == null ? "0" : al_Tmp2.get(1).toString().trim();
                tmpOne.add(gather_1);
                tmpOne.add(gather_2);
                gather_amt.add(tmpOne);
            }
            // The finally block runs after this return, so the connection is closed before the
            // list reaches the caller.
            return gather_amt;
        } catch (Exception ex) {
            System.out.println("TradeRemidBean-->get_gather_amt-->strSql:" + strSql);
            log.writeLog("ERROR", "", "", "TradeRemidBean", "get_gather_amt", strSql);
            throw new EJBException(ex.getMessage());
        } finally {
            try {
                dbManipulation.disConnect();
            } catch (Exception ex1) {
                System.out.println("TradeRemidBean---->get_gather_amt:关闭数据库失败:" + ex1.getMessage());
            }
        }
    }

    /**
     * 应收余额
     */
    public ArrayList<ArrayList> get_gather_balance(String strWhere) {
        ArrayList<ArrayList> balance_amt = new ArrayList<ArrayList>();
        DBManipulation1 dbManipulation = null;
        ArrayList<ArrayList> al_Tmp = new ArrayList<ArrayList>();
        ArrayList al_Tmp2 = new ArrayList();
        String strSql = "";
        String gather_1 = "";
        String gather_2 = "";
        try {
            dbManipulation = new DBManipulation1("usr", this.tenantID);
            // Computes the open amount per currency: c_lcamt minus c_balaamt, summed over rows
            // with c_status '2' and c_balastatus 0, 1 or 3, with nulls as 0. A row with 1000 and
            // 400 adds 600. Without a range there is no date limit at all.
            strSql = "select c_cursys,sum((isnull(c_lcamt,0)-isnull(c_balaamt,0))) from tbt_shipmenth where c_status='2' and c_balastatus in ('0','1','3') group by c_cursys";

            if (strWhere != null && !"".equals(strWhere)) {
                Pattern p = Pattern.compile("\\d{4}-\\d{2}-\\d{2}:\\d{4}-\\d{2}-\\d{2}");
                Matcher m = p.matcher(strWhere);
                if (m.find()) {
                    String[] gru = m.group().split(":");
                    // Only the end date gru[1] is used, as an upper bound on c_inovicedate, and
                    // the start date of the pair is ignored. The figure is therefore the balance
                    // of all qualifying rows dated up to that end.
                    strSql = "select c_cursys,sum((isnull(c_lcamt,0)-isnull(c_balaamt,0))) from tbt_shipmenth where c_status='2' and c_balastatus in ('0','1','3') and c_inovicedate<='" + gru[1] + "'" + " group by c_cursys";
                }
            }
            // Rows become [currency, amount] lists exactly as in get_gather_amt.
            al_Tmp = dbManipulation.execSQL(strSql, 2);
            for (Iterator it = al_Tmp.iterator(); it.hasNext();) {
                al_Tmp2 = (ArrayList) it.next();
                gather_1 = al_Tmp2.get(0) == null ? "" : al_Tmp2.get(0).toString().trim();
                if ("".equals(gather_1)) {
                    gather_1 = "其他";
                }
                // A null sum becomes "0"; otherwise the amount keeps the trimmed string form
                // returned by the database.
                gather_2 = al_Tmp2.get(1) == null ? "0" : al_Tmp2.get(1).toString().trim();
                ArrayList<Object> tmpOne = new ArrayList<Object>();
                tmpOne.add(gather_1);
                tmpOne.add(gather_2);
                balance_amt.add(tmpOne);
            }
            return balance_amt;
        } catch (Exception ex) {
            System.out.println("TradeRemidBean-->get_gather_balance-->strSql:" + strSql);
            log.writeLog("ERROR", "", "", "TradeRemidBean", "get_gather_balance", strSql);
            throw new EJBException(ex.getMessage());
        } finally {
            try {
                dbManipulation.disConnect();
            } catch (Exception ex1) {
                System.out.println("TradeRemidBean---->get_gather_balance:关闭数据库失败:" + ex1.getMessage());
            }
        }

    }
}
