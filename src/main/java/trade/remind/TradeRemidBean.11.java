/*
 * Produces per-currency money totals for trade reminders, and turns purchase orders that are close
 * to their delivery date into reminder records. Each statistic method opens a DBManipulation1 for
 * "usr" and tenantID and builds a default SQL tied to the current date. When strWhere holds a
 * "yyyy-mm-dd:yyyy-mm-dd" range, it swaps in a date-bounded variant, then maps each result row to
 * a two-string list of currency label and amount. The reminder method reads a day count through
 * optSesEJB, writes reminder rows, and flags the source orders. Every method logs the SQL in
 * effect on failure, rethrows as EJBException, and disconnects in finally.
 */
package trade.remind;

import common.db.DBManipulation1;
import common.log.Logger;
import common.utils.Utils;
import enterepknl.OptSesEJBBean;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ejb.EJBException;

public class TradeRemidBean {
    /**
     * Shared by every method's error path, where the failing SQL text is written as the log
     * detail.
     */
    static Logger log = new Logger();
    /**
     * Passed with "usr" to each DBManipulation1 the methods create, so all queries and updates in
     * one instance run against the same tenant.
     */
    private String tenantID = "";
    /**
     * Used only by addTradeRemindinfoPurchaseDateOfDelivery, to read the
     * PURCHASESHIPDATEREMINDDAYS option that decides how many days ahead a delivery is reminded.
     */
    OptSesEJBBean optSesEJB = null;

    /**
     * 应收统计：根据收款期限终结金额
     * 应收未收金额的统计基准为收款期限<=当前日期；给出日期范围时以结束日期为基准
     * @param strWhere 为“开始频度日期:结束频度日期”字符型
     * @return ArrayList
     */
    @SuppressWarnings("unchecked")
    public ArrayList<ArrayList> get_excess_gather(String strWhere) {
        ArrayList<ArrayList> excess_amt = new ArrayList<ArrayList>();
        DBManipulation1 dbManipulation = null;
        // 低层sql返回的数据
        ArrayList al_Tmp = new ArrayList();
        // 各自返回的数据
        ArrayList al_Tmp2 = new ArrayList();
        String strSql = "";
        String excess_1 = "";
        String excess_2 = "";
        try {
            dbManipulation = new DBManipulation1("usr", tenantID);
            // Default query: per currency, the sum of c_lcamt minus c_balaamt (nulls counted as 0)
            // over shipments with status '2' and balance status 0, 1 or 3 whose gathering term is
            // on or before now.
            strSql = "select c_cursys,sum((isnull(c_lcamt,0)-isnull(c_balaamt,0))) "
                    + "from tbt_shipmenth where c_status='2' and c_balastatus in ('0','1','3') "
                    + "and c_gatheringterm<=getdate() "
                    + "group by c_cursys";
            if (strWhere != null && !"".equals(strWhere)) {
            	// find() takes the first matching "date:date" anywhere in strWhere and ignores
            	// text around it; if nothing matches, the default query above is kept unchanged.
            	Pattern p = Pattern.compile("\\d{4}-\\d{2}-\\d{2}:\\d{4}-\\d{2}-\\d{2}");
            	Matcher m = p.matcher(strWhere);
                if(m.find()){
                	// Splitting on ':' gives gru[0] as the start and gru[1] as the end; only the
                	// end is used here, capping both gathering term and invoice date, so amounts
                	// from before the start are still counted.
                	String[] gru = m.group().split(":");
        			strSql = "select c_cursys,sum((isnull(c_lcamt,0)-isnull(c_balaamt,0))) "
                        + "from tbt_shipmenth where c_status='2' and c_balastatus in ('0','1','3') "
                        + "and c_gatheringterm<='"+ gru[1] +"'" 
                        + " and c_inovicedate<='"+ gru[1] +"'" 
                        + " group by c_cursys";
                }
			}
        	// Each returned row is read as a list whose index 0 is the currency and index 1 the
        	// sum; the second argument equals the selected column count here and in the reminder
        	// method, which passes 3 for three columns.
        	al_Tmp = dbManipulation.execSQL(strSql, 2);
			Iterator it = al_Tmp.iterator();
			while (it.hasNext()) {
				al_Tmp2 = (ArrayList) it.next();
				// A null or blank currency becomes "其他", so a row like [null, 1500] is returned as
				// ["其他", "1500"]; since this query groups on raw c_cursys, a null group and a
				// blank group can both appear with that label.
				excess_1 = (al_Tmp2.get(0) == null) ? ""
						: al_Tmp2.get(0).toString().trim();
				excess_1 = "".equals(excess_1) ? "其他" : excess_1;
				excess_2 = (al_Tmp2.get(1) == null) ? "0" // 统计金额为空时，取0
						: al_Tmp2.get(1).toString().trim();
				ArrayList tmpOne = new ArrayList();
				tmpOne.add(excess_1);
				tmpOne.add(excess_2);
				excess_amt.add(tmpOne);

			}
            // The outer list has one entry per currency group and is empty when no shipment
            // qualifies.
            return excess_amt;
        } catch (Exception ex) {
            // The exception's message alone is passed to the EJBException, so the printed and
            // logged SQL is the main clue to which statement failed.
            System.out.println("TradeRemidBean-->get_excess_gather-->strSql:"
                    + strSql);
            log.writeLog("ERROR", "", "", "TradeRemidBean", "get_excess_gather",
                    strSql);
            throw new EJBException(ex.getMessage());
        } finally {
            // Runs on both the return and the throw path; a failure to close is only printed, so
            // it never replaces the result or the EJBException.
            try {
                dbManipulation.disConnect();
            } catch (Exception ex) {
                System.out
                        .println("TradeRemidBean---->get_excess_gather:关闭数据库失败:"
                                + ex.getMessage());
            }
        }
    }
    
    /**
     * 应付统计：本月内已发生应付金额，给出日期范围时按该范围统计
     * @param strWhere 当期频度范围的开始日期：结束日期
     * @return ArrayList<ArrayList>
     */
    @SuppressWarnings("unchecked")
    public ArrayList<ArrayList> get_payment_amt(String strWhere) {
        ArrayList<ArrayList> payment_amt = new ArrayList<ArrayList>();
        DBManipulation1 dbManipulation = null;
        // 低层sql返回的数据
        ArrayList al_Tmp = new ArrayList();
        // 各自返回的数据
        ArrayList al_Tmp2 = new ArrayList();
        String strSql = "";
        String payment_1 = "";
        String payment_2 = "";
        try {
            dbManipulation = new DBManipulation1("usr", tenantID);
            // Default query: payments whose type is P or A (a null type counts as P) paid from the
            // first day of this month up to now. The dateadd step subtracts day-of-month minus
            // one, so on the 17th it moves back 16 days to the 1st.
            strSql = "select isnull(c_cursys,''),sum(isnull(c_amt,0)) "
                    + "from tbt_paymentlist where isnull(c_type,'P') in ('P','A') "
                    + " and c_paydate>=dateadd(day,-day(getdate())+1,date(getdate())) and c_paydate<=getdate() "
                    + "group by isnull(c_cursys,'')";
            // With a valid range, both the start and the end date are used as inclusive bounds on
            // c_paydate, replacing the month-to-date window.
            if (strWhere != null && !"".equals(strWhere)) {
               	Pattern p = Pattern.compile("\\d{4}-\\d{2}-\\d{2}:\\d{4}-\\d{2}-\\d{2}");
            	Matcher m = p.matcher(strWhere);
                if(m.find()){
                	String[] gru = m.group().split(":");
        			strSql = "select isnull(c_cursys,''),sum(isnull(c_amt,0)) "
                        + "from tbt_paymentlist where isnull(c_type,'P') in ('P','A') "
                        + " and c_paydate>='"+ gru[0] +"' and c_paydate<='"+ gru[1] +"'" 
                        + " group by isnull(c_cursys,'')";
                }
			}
        	// Grouping on isnull(c_cursys,'') merges null and blank currencies into one group,
        	// which the loop below labels "其他".
        	al_Tmp = dbManipulation.execSQL(strSql, 2);
			Iterator it = al_Tmp.iterator();
			while (it.hasNext()) {
				al_Tmp2 = (ArrayList) it.next();
				payment_1 = (al_Tmp2.get(0) == null) ? "" : al_Tmp2.get(0)
						.toString().trim();
				// A null sum becomes "0", so each row always carries an amount string.
				payment_1 = "".equals(payment_1) ? "其他" : payment_1;
				payment_2 = (al_Tmp2.get(1) == null) ? "0" : al_Tmp2.get(1)
						.toString().trim();
				ArrayList tmpOne = new ArrayList();
				tmpOne.add(payment_1);
				tmpOne.add(payment_2);
				payment_amt.add(tmpOne);
			}
            return payment_amt;
        } catch (Exception ex) {
            System.out
                    .println("TradeRemidBean-->get_payment_amt-->strSql:"
                            + strSql);
            log.writeLog("ERROR", "", "", "TradeRemidBean", "get_payment_amt",
                    strSql);
            throw new EJBException(ex.getMessage());
        } finally {
            try {
                dbManipulation.disConnect();
            } catch (Exception ex) {
                System.out
                        .println("TradeRemidBean---->get_payment_amt:关闭数据库失败:"
                                + ex.getMessage());
            }
        }
    }
    
    /**
     * 应付统计：未清之应付金额，给出日期范围时按单据日期统计
     * @param strWhere 当期频度范围的开始日期：结束日期
     * @return ArrayList<ArrayList>
     */
    @SuppressWarnings("unchecked")
    public ArrayList<ArrayList> get_payment_balance(String strWhere) {
        ArrayList<ArrayList> balance_amt = new ArrayList<ArrayList>();
        DBManipulation1 dbManipulation = null;
        // 低层sql返回的数据
        ArrayList al_Tmp = new ArrayList();
        // 各自返回的数据
        ArrayList al_Tmp2 = new ArrayList();
        String strSql = "";
        String payment_1 = "";
        String payment_2 = "";
        try {
            dbManipulation = new DBManipulation1("usr", tenantID);
            // Default query: the open payable (c_amt minus c_bamt, nulls as 0) of in-stock
            // documents with status 2 or 5 whose balance status is not '2' (null counts as not
            // '2'), with no date limit. Sorting currency descending puts the blank group, which
            // becomes "其他", last.
            strSql = "select isnull(c_cursys,''),sum(isnull(c_amt,0)-isnull(c_bamt,0)) "
                    + "from tbt_instockh where c_status in ('2','5') "
                    + " and isnull(c_balastatus,'')!='2' "
                    + "group by isnull(c_cursys,'') order by isnull(c_cursys,'') desc";
            if (strWhere != null && !"".equals(strWhere)) {
            	Pattern p = Pattern.compile("\\d{4}-\\d{2}-\\d{2}:\\d{4}-\\d{2}-\\d{2}");
            	Matcher m = p.matcher(strWhere);
                if(m.find()){
                	String[] gru = m.group().split(":");
                	// With a valid range, the same open amount is limited to documents whose
                	// c_billdate lies between start and end inclusive.
                	strSql = "select isnull(c_cursys,''),sum(isnull(c_amt,0)-isnull(c_bamt,0)) "
    				+ "from tbt_instockh where c_status in ('2','5') "
                    + " and isnull(c_balastatus,'')!='2' "
                    + "and c_billdate>='"+ gru[0] +"' and c_billdate<='"+ gru[1] +"'" 
                    + " group by isnull(c_cursys,'') order by isnull(c_cursys,'') desc";
                }
			}
			// Rows keep the SQL's descending currency order, because the loop appends them in
			// iteration order.
			al_Tmp = dbManipulation.execSQL(strSql, 2);
			Iterator it = al_Tmp.iterator();
			while (it.hasNext()) {
				al_Tmp2 = (ArrayList) it.next();
				payment_1 = (al_Tmp2.get(0) == null) ? "" : al_Tmp2.get(0)
						.toString().trim();
				// The blank currency group from isnull(c_cursys,'') is relabelled here, after the
				// ordering was decided on the empty string.
				payment_1 = "".equals(payment_1) ? "其他" : payment_1;
				payment_2 = (al_Tmp2.get(1) == null) ? "0" : al_Tmp2.get(1)
						.toString().trim();
				ArrayList tmpOne = new ArrayList();
				tmpOne.add(payment_1);
				tmpOne.add(payment_2);
				balance_amt.add(tmpOne);

			}
            return balance_amt;
        } catch (Exception ex) {
            System.out.println("TradeRemidBean-->get_payment_balance-->strSql:"
                    + strSql);
            log.writeLog("ERROR", "", "", "TradeRemidBean",
                    "get_payment_balance", strSql);
            throw new EJBException(ex.getMessage());
        } finally {
            try {
                dbManipulation.disConnect();
            } catch (Exception ex) {
                System.out
                        .println("TradeRemidBean---->getDealinInstance_payment_balance:关闭数据库失败:"
                                + ex.getMessage());
            }
        }
    }
    
    /**
     * 应付统计：按付款期限终结的未清之应付金额
     * 应付未付金额的统计基准为付款日期<=当前日期；给出日期范围时以结束日期为基准
     * @param strWhere 当期频度范围的开始日期：结束日期
     * @return ArrayList<ArrayList>
     */
    @SuppressWarnings("unchecked")
    public ArrayList<ArrayList> get_excess_payment(String strWhere) {
        ArrayList<ArrayList> excess_amt = new ArrayList<ArrayList>();
        DBManipulation1 dbManipulation = null;
        // 低层sql返回的数据
        ArrayList al_Tmp = new ArrayList();
        // 各自返回的数据
        ArrayList al_Tmp2 = new ArrayList();
        String strSql = "";
        String payment_1 = "";
        String payment_2 = "";
        try {
            dbManipulation = new DBManipulation1("usr", tenantID);
            // Same open-payable sum as get_payment_balance, but only for documents whose
            // c_baladate is on or before now, i.e. payables already due.
            strSql = "select isnull(c_cursys,''),sum(isnull(c_amt,0)-isnull(c_bamt,0)) "
                    + "from tbt_instockh where c_status in ('2','5') "
                    + " and isnull(c_balastatus,'')!='2' "
                    + "and c_baladate<=getdate() "
                    + "group by isnull(c_cursys,'')  order by isnull(c_cursys,'') desc";
            if (strWhere != null && !"".equals(strWhere)) {
            	Pattern p = Pattern.compile("\\d{4}-\\d{2}-\\d{2}:\\d{4}-\\d{2}-\\d{2}");
            	Matcher m = p.matcher(strWhere);
                if(m.find()){
                	String[] gru = m.group().split(":");
                	// Only gru[1] is used: the due-date cutoff moves to the range end, and the
                	// start date has no effect.
                	strSql = "select isnull(c_cursys,''),sum(isnull(c_amt,0)-isnull(c_bamt,0)) "
    				+ "from tbt_instockh where c_status in ('2','5') "
                    + " and isnull(c_balastatus,'')!='2' "
                    + "and c_baladate<='"+ gru[1] +"'" 
                    + " group by isnull(c_cursys,'')  order by isnull(c_cursys,'') desc";
                }
			}
			// An empty result, such as no document being overdue, yields an empty list rather than
			// a zero row.
			al_Tmp = dbManipulation.execSQL(strSql, 2);
			Iterator it = al_Tmp.iterator();
			while (it.hasNext()) {
				al_Tmp2 = (ArrayList) it.next();
				payment_1 = (al_Tmp2.get(0) == null) ? "" : al_Tmp2.get(0)
						.toString().trim();
				payment_1 = "".equals(payment_1) ? "其他" : payment_1;
				payment_2 = (al_Tmp2.get(1) == null) ? "0" : al_Tmp2.get(1)
						.toString().trim();
				ArrayList tmpOne = new ArrayList();
				tmpOne.add(payment_1);
				tmpOne.add(payment_2);
				excess_amt.add(tmpOne);
			}
            return excess_amt;
        } catch (Exception ex) {
            System.out
                    .println("TradeRemidBean-->get_excess_payment-->strSql:"
                            + strSql);
            log.writeLog("ERROR", "", "", "TradeRemidBean", "get_excess_payment",
                    strSql);
            throw new EJBException(ex.getMessage());
        } finally {
            try {
                dbManipulation.disConnect();
            } catch (Exception ex) {
                System.out
                        .println("TradeRemidBean---->get_excess_payment:关闭数据库失败:"
                                + ex.getMessage());
            }
        }
    }
    
    /**
     * 本月付款的手续费，给出日期范围时按该范围统计
     * @param strWhere 当期频度范围的开始日期：结束日期
     * @return ArrayList<ArrayList>
     */
    @SuppressWarnings("unchecked")
    public ArrayList<ArrayList> get_fee(String strWhere) {
        ArrayList<ArrayList> fee_amt = new ArrayList<ArrayList>();
        DBManipulation1 dbManipulation = null;
        // 低层sql返回的数据
        ArrayList al_Tmp = new ArrayList();
        // 各自返回的数据
        ArrayList al_Tmp2 = new ArrayList();
        String strSql = "";
        String fee_1 = "";
        String fee_2 = "";
        try {
            dbManipulation = new DBManipulation1("usr", tenantID);
            // Only type 'F' rows are summed; a null type is treated as 'P' and so excluded. The
            // window is month-to-date, built the same way as in get_payment_amt.
            strSql = "select c_cursys,sum(isnull(c_amt,0)) from tbt_paymentlist "
                    + "where isnull(c_type,'P') in ('F') "
                    + " and c_paydate>=dateadd(day,-day(getdate())+1,date(getdate())) and c_paydate<=getdate() "
                    + "group by c_cursys";
            if (strWhere != null && !"".equals(strWhere)) {
            	Pattern p = Pattern.compile("\\d{4}-\\d{2}-\\d{2}:\\d{4}-\\d{2}-\\d{2}");
            	Matcher m = p.matcher(strWhere);
                if(m.find()){
                	String[] gru = m.group().split(":");
                	// With a valid range, fee rows are bounded by start and end on c_paydate
                	// inclusive.
                	strSql = "select c_cursys,sum(isnull(c_amt,0)) from tbt_paymentlist "
                            + "where isnull(c_type,'P') in ('F') "
                            + " and c_paydate>='"+ gru[0] +"' and c_paydate<='"+ gru[1] +"'"
                            + " group by c_cursys";
                }
			}
			// Grouping is on raw c_cursys here, so null and blank currencies can come back as two
			// separate rows, both labelled "其他" below.
			al_Tmp = dbManipulation.execSQL(strSql, 2);
			Iterator it = al_Tmp.iterator();
			while (it.hasNext()) {
				al_Tmp2 = (ArrayList) it.next();
				fee_1 = (al_Tmp2.get(0) == null) ? "" : al_Tmp2.get(0)
						.toString().trim();
				fee_1 = "".equals(fee_1) ? "其他" : fee_1;
				fee_2 = (al_Tmp2.get(1) == null) ? "0" : al_Tmp2.get(1)
						.toString().trim();
				ArrayList tmpOne = new ArrayList();
				tmpOne.add(fee_1);
				tmpOne.add(fee_2);
				fee_amt.add(tmpOne);

			}

            return fee_amt;
        } catch (Exception ex) {
            System.out.println("TradeRemidBean-->get_fee-->strSql:" + strSql);
            log.writeLog("ERROR", "", "", "TradeRemidBean", "get_fee", strSql);
            throw new EJBException(ex.getMessage());
        } finally {
            try {
                dbManipulation.disConnect();
            } catch (Exception ex) {
                System.out.println("TradeRemidBean---->get_fee:关闭数据库失败:"
                        + ex.getMessage());
            }
        }
    }

    /**
     * 由采购订单生成提醒：预计交货日减去后台维护的N天已早于当前时间的采购订单，生成“采购订单****的交货日期在****到期!”的提醒，并标记为已提醒
     * @param usrid 
     */
    public void addTradeRemindinfoPurchaseDateOfDelivery(String usrid) {
        System.out.println(usrid);
        DBManipulation1 dbManipulation = null;
        ArrayList al_Tmp = new ArrayList();
        ArrayList al_Tmp2 = new ArrayList();
        String manunum = "";
        String leavedate = "";
        String strSql = "";
        String strReturn = "";
        String remindman = "";
        try {
            dbManipulation = new DBManipulation1("usr",tenantID);
            // One timestamp serves as the cutoff in the query and as c_producedate of every
            // reminder inserted in this call, so a single run stamps all its reminders alike.
            Timestamp oprTim = new Timestamp(System.currentTimeMillis());
            // If the option is null or empty, no query runs and the method returns without
            // creating reminders.
            String strRemindDays = optSesEJB.getOptVal("", "PURCHASESHIPDATEREMINDDAYS");
            if(strRemindDays!= null && !strRemindDays.equals("")){
                strRemindDays = Utils.nullToDefault(strRemindDays, "0");
                // Selects orders in status 2, 8 or 6 with bill type 'S', a follow-up staff member,
                // and no 'Y' remind state, whose leave date minus N days is before now. The left
                // join supplies the staff's c_act as recipient, or blank if no staff row matches.
                // With N = 3, an order due in 2 days gives a date one day in the past and is
                // picked.
                strSql = "select m.c_manunum,m.c_leavedate,isnull(s.c_act,'') as c_act from tbt_manufactureh m left join ta_stfcod s on m.c_followman = s.c_stfnum where m.c_status " +
                        "in ('2','8','6') and (c_leavedate-'"+strRemindDays+"') < '"+oprTim+"'" +
                               " and isnull(c_followman,'') != '' and isnull(c_billtype,'') = 'S' and isnull(c_remindstate,'')!='Y' ";
                // Columns are read by position: 0 order number, 1 leave date, 2 recipient.
                al_Tmp = dbManipulation.execSQL(strSql, 3);
                Iterator it = al_Tmp.iterator();
                while (it.hasNext()) {
                    al_Tmp2 = (ArrayList) it.next();
                    manunum = (al_Tmp2.get(0) == null) ? "" :al_Tmp2.get(0).toString().trim();
                    leavedate = (al_Tmp2.get(1) == null) ? "" :al_Tmp2.get(1).toString().trim();
                    // The raw leave date text is passed through the Utils helper before it goes
                    // into the message.
                    leavedate = Utils.emptyStrReturn10LengthTimestamp(leavedate);
                    remindman = (al_Tmp2.get(2) == null) ? "" :al_Tmp2.get(2).toString().trim();
                    String hintmsg = "采购订单 "+manunum+" 的交货日期在"+leavedate+"到期!";
                    // The option key doubles as c_remindid, tagging each reminder with its source
                    // rule; the text values pass through Utils.pasteStr before being embedded in
                    // the SQL.
                    strSql = "insert into tbt_traderemindinfo(c_remindid,c_remindman,c_hintmsg,c_producedate) values " +
                                                    "('PURCHASESHIPDATEREMINDDAYS','"+Utils.pasteStr(remindman)+"','"+Utils.pasteStr(hintmsg)+"','"+oprTim+"')";
                    dbManipulation.execUpdate(strSql);
                    // Setting c_remindstate to 'Y' makes the query's != 'Y' filter skip this order
                    // on later calls; without it, every call would insert another reminder for the
                    // same order.
                    strSql = "update tbt_manufactureh set c_remindstate='Y' where c_manunum='"+Utils.pasteStr(manunum)+"'";
                    dbManipulation.execUpdate(strSql);
                }
            }
        } catch (Exception ex) {
            System.out.println("TradeRemidBean-->addTradeRemindinfoPurchaseDateOfDelivery-->strSql:" + strSql);
            log.writeLog("ERROR", "", "", "TradeRemidBean", "addTradeRemindinfoPurchaseDateOfDelivery", strSql);
            // An error on any row stops the loop, so rows handled before it keep their inserts and
            // flags while later rows wait for the next call.
            throw new EJBException(ex.getMessage());
        } finally {
            try {
                // The connection is closed whether the loop finished, threw, or was skipped
                // because the option was empty.
                dbManipulation.disConnect();
            } catch (Exception ex) {
                System.out.println("TradeRemidBean---->addTradeRemindinfoPurchaseDateOfDelivery:关闭数据库失败:" + ex.getMessage());
            }
        }
    }

}
