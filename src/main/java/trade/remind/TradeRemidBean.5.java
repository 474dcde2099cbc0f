/*
 * Builds per-currency money summaries and writes trade reminder rows, with each public method
 * opening its own DBManipulation1 connection for tenantID and closing it in a finally block. The
 * four getDealinInstance methods run one grouped query each, optionally swapping the default date
 * filter for a range found in strWhere, and join the rows into an HTML fragment that shows each
 * amount in red. The two reminder methods select due documents, map a staff number to a user ID
 * through the list from usrPrmSesEJB, insert rows into tbt_traderemindinfo, then update the source
 * document so it stops matching the same way. Any failure prints and logs the last SQL text and is
 * rethrown as EJBException.
 */
package trade.remind;

import common.db.DBManipulation1;
import common.log.Logger;
import common.utils.Utils;
import enterepknl.OptSesEJBBean;
import enterepknl.UsrPrmSesEJBBean;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ejb.EJBException;

public class TradeRemidBean {
	static Logger log = new Logger();
	/**
	 * Passed to every DBManipulation1 constructor; no code in this class assigns it after its
	 * initial value.
	 */
	private String tenantID = "";

	/**
	 * Both session beans are null here and must be assigned from outside before
	 * addTradeRemindinfoOrderbuy or DocumentReminddays runs, since those methods call them
	 * directly.
	 */
	UsrPrmSesEJBBean usrPrmSesEJB = null;
	OptSesEJBBean optSesEJB = null;

	/**
	 * Sums payments of type P or A (a null type counts as P) per currency and returns them as one
	 * fragment, or "" when the query returns no rows.
	 */
	public String getDealinInstance_payment_amt(String strWhere) {
		// 本月支付货款金额情况
		DBManipulation1 dbManipulation = null;
		ArrayList al_Tmp = new ArrayList();
		ArrayList al_Tmp2 = new ArrayList();
		String strSql = "";

		String payment_amt = "";
		String payment_1 = "";
		String payment_2 = "";
		try {
			dbManipulation = new DBManipulation1("usr", tenantID);
			// The default window starts at the first day of the current month: on the 17th,
			// -day(getdate())+1 is -16, so dateadd moves today's date back 16 days to the 1st.
			strSql = "select isnull(c_cursys,''),sum(isnull(c_amt,0)) from tbt_paymentlist where isnull(c_type,'P') in ('P','A') "
					+ " and c_paydate>=dateadd(day,-day(getdate())+1," + "date(getdate())) and c_paydate<=getdate() group by isnull(c_cursys,'')";
			if (strWhere != null && !"".equals(strWhere)) {
				// find() accepts the first yyyy-MM-dd:yyyy-MM-dd anywhere in strWhere and ignores
				// any other text; with no match the month-to-date query above is kept.
				Pattern p = Pattern.compile("\\d{4}-\\d{2}-\\d{2}:\\d{4}-\\d{2}-\\d{2}");
				Matcher m = p.matcher(strWhere);
				if (m.find()) {
					// 只取匹配到的日期区间
					String[] gru = m.group().split(":");
					// Both dates from the match are inclusive bounds on c_paydate.
					strSql = "select isnull(c_cursys,''),sum(isnull(c_amt,0)) from tbt_paymentlist where isnull(c_type,'P') in ('P','A') "
							+ " and c_paydate>='" + gru[0] + "' and c_paydate<='" + gru[1] + "'" + " group by isnull(c_cursys,'')";
				}
			}

			// The second argument equals the number of selected columns in every call in this
			// class; each returned row is read as an ArrayList of that many values.
			al_Tmp = dbManipulation.execSQL(strSql, 2);
			Iterator it = al_Tmp.iterator();
			while (it.hasNext()) {
				al_Tmp2 = (ArrayList) it.next();
				// A null or blank currency is shown under a fixed escaped label, so its amount
				// still has a name in front of it.
				payment_1 = al_Tmp2.get(0) == null ? "" : al_Tmp2.get(0).toString().trim();
				if ("".equals(payment_1)) {
					payment_1 = "\u5176\u4ed6";
				}
				// A null sum is shown as "0".
				payment_2 = al_Tmp2.get(1) == null ? "0" : al_Tmp2.get(1).toString().trim();
				// Only the first row is written without the escaped separator; each later row is
				// appended after it, e.g. two rows give "A <font...>x</font>" + separator + "B
				// <font...>y</font>".
				if ("".equals(payment_amt)) {
					payment_amt = payment_1 + " <font color='#FF0000'>" + payment_2 + "</font>";
				} else {
					payment_amt = payment_amt + "\uff0c" + payment_1 + " <font color='#FF0000'>" + payment_2 + "</font>";
				}
			}
			return payment_amt;
		} catch (Exception ex) {
			System.out.println("TradeRemidBean-->getDealinInstance_payment_amt-->strSql:" + strSql);
			log.writeLog("ERROR", "", "", "TradeRemidBean", "getDealinInstance_payment_amt", strSql);
			throw new EJBException(ex.getMessage());
		} finally {
			// A failed disconnect is printed, not thrown, so it does not replace the returned
			// value or the exception already in flight.
			try {
				dbManipulation.disConnect();
			} catch (Exception ex) {
				System.out.println("TradeRemidBean---->getDealinInstance_payment_amt:\u5173\u95ed\u6570\u636e\u5e93\u5931\u8d25:" + ex.getMessage());
			}
		}
	}

	/**
	 * Sums c_amt minus c_bamt per currency for status 2 or 5 headers whose c_balastatus is not
	 * '2'; with no range in strWhere there is no date limit at all.
	 */
	public String getDealinInstance_payment_balance(String strWhere) {
		// 未结欠款金额按币别汇总
		DBManipulation1 dbManipulation = null;
		ArrayList al_Tmp = new ArrayList();
		ArrayList al_Tmp2 = new ArrayList();
		String strSql = "";

		String payment_amt = "";
		String payment_1 = "";
		String payment_2 = "";
		try {
			dbManipulation = new DBManipulation1("usr", tenantID);
			strSql = "select isnull(c_cursys,''),sum(isnull(c_amt,0)-isnull(c_bamt,0)) from tbt_instockh where c_status in ('2','5') "
					+ " and isnull(c_balastatus,'')!='2' group by isnull(c_cursys,'') order by isnull(c_cursys,'') desc";
			if (strWhere != null && !"".equals(strWhere)) {
				Pattern p = Pattern.compile("\\d{4}-\\d{2}-\\d{2}:\\d{4}-\\d{2}-\\d{2}");
				Matcher m = p.matcher(strWhere);
				if (m.find()) {
					// 只取匹配到的日期区间
					String[] gru = m.group().split(":");
					// A matched range filters on c_billdate, not on the settlement date.
					strSql = "select isnull(c_cursys,''),sum(isnull(c_amt,0)-isnull(c_bamt,0)) from tbt_instockh where c_status in ('2','5') "
							+ " and isnull(c_balastatus,'')!='2' and c_billdate>='" + gru[0] + "' and c_billdate<='" + gru[1] + "'"
							+ " group by isnull(c_cursys,'') order by isnull(c_cursys,'') desc";
				}
			}

			al_Tmp = dbManipulation.execSQL(strSql, 2);
			Iterator it = al_Tmp.iterator();
			while (it.hasNext()) {
				al_Tmp2 = (ArrayList) it.next();
				payment_1 = al_Tmp2.get(0) == null ? "" : al_Tmp2.get(0).toString().trim();
				if ("".equals(payment_1)) {
					payment_1 = "\u5176\u4ed6";
				}
				payment_2 = al_Tmp2.get(1) == null ? "0" : al_Tmp2.get(1).toString().trim();
				if ("".equals(payment_amt)) {
					payment_amt = payment_1 + " <font color='#FF0000'>" + payment_2 + "</font>";
				} else {
					payment_amt = payment_amt + "\uff0c" + payment_1 + " <font color='#FF0000'>" + payment_2 + "</font>";
				}
			}
			return payment_amt;

		} catch (Exception ex) {
			System.out.println("TradeRemidBean-->getDealinInstance_payment_balance-->strSql:" + strSql);
			log.writeLog("ERROR", "", "", "TradeRemidBean", "getDealinInstance_payment_balance", strSql);
			throw new EJBException(ex.getMessage());
		} finally {
			try {
				dbManipulation.disConnect();
			} catch (Exception ex) {
				System.out.println("TradeRemidBean---->getDealinInstance_payment_balance:\u5173\u95ed\u6570\u636e\u5e93\u5931\u8d25:" + ex.getMessage());
			}
		}
	}

	/**
	 * Same balance sum as getDealinInstance_payment_balance, limited to rows whose c_baladate is
	 * not later than now.
	 */
	public String getDealinInstance_excess_payment(String strWhere) {
		// 超期欠款金额及汇总
		DBManipulation1 dbManipulation = null;
		ArrayList al_Tmp = new ArrayList();
		ArrayList al_Tmp2 = new ArrayList();
		String strSql = "";

		String payment_amt = "";
		String payment_1 = "";
		String payment_2 = "";
		try {
			dbManipulation = new DBManipulation1("usr", tenantID);
			strSql = "select isnull(c_cursys,''),sum(isnull(c_amt,0)-isnull(c_bamt,0)) from tbt_instockh where c_status in ('2','5') "
					+ " and isnull(c_balastatus,'')!='2' and c_baladate<=getdate() group by "
					+ "isnull(c_cursys,'')  order by isnull(c_cursys,'') desc";
			if (strWhere != null && !"".equals(strWhere)) {
				Pattern p = Pattern.compile("\\d{4}-\\d{2}-\\d{2}:\\d{4}-\\d{2}-\\d{2}");
				Matcher m = p.matcher(strWhere);
				if (m.find()) {
					// 只取匹配到的日期区间
					String[] gru = m.group().split(":");
					// Only the part after the colon is used, replacing "now" as the cutoff; the
					// start date of the range has no effect here.
					strSql = "select" + " isnull(c_cursys,''),sum(isnull(c_amt,0)-isnull(c_bamt,0)) from tbt_instockh where c_status in ('2','5') "
							+ " and isnull(c_balastatus,'')!='2' and c_baladate<='" + gru[1] + "'"
							+ " group by isnull(c_cursys,'')  order by isnull(c_cursys,'') desc";
				}
			}

			al_Tmp = dbManipulation.execSQL(strSql, 2);
			Iterator it = al_Tmp.iterator();
			while (it.hasNext()) {
				al_Tmp2 = (ArrayList) it.next();
				payment_1 = al_Tmp2.get(0) == null ? "" : al_Tmp2.get(0).toString().trim();
				if ("".equals(payment_1)) {
					payment_1 = "\u5176\u4ed6";
				}
				payment_2 = al_Tmp2.get(1) == null ? "0" : al_Tmp2.get(1).toString().trim();
				if ("".equals(payment_amt)) {
					payment_amt = payment_1 + " <font color='#FF0000'>" + payment_2 + "</font>";
				} else {
					payment_amt = payment_amt + "\uff0c" + payment_1 + " <font color='#FF0000'>" + payment_2 + "</font>";
				}
			}
			return payment_amt;

		} catch (Exception ex) {
			System.out.println("TradeRemidBean-->getDealinInstance_excess_payment-->strSql:" + strSql);
			log.writeLog("ERROR", "", "", "TradeRemidBean", "getDealinInstance_excess_payment", strSql);
			throw new EJBException(ex.getMessage());
		} finally {
			try {
				dbManipulation.disConnect();
			} catch (Exception ex) {
				System.out.println("TradeRemidBean---->getDealinInstance_excess_payment:\u5173\u95ed\u6570\u636e\u5e93\u5931\u8d25:" + ex.getMessage());
			}
		}
	}

	/**
	 * Sums type F rows per currency using the same month-to-date window and range rules as
	 * getDealinInstance_payment_amt.
	 */
	public String getDealinInstance_fee(String strWhere) {
		// 本月支付的费用情况

		DBManipulation1 dbManipulation = null;
		ArrayList al_Tmp = new ArrayList();
		ArrayList al_Tmp2 = new ArrayList();
		String strSql = "";

		String fee = "";
		String fee_1 = "";
		String fee_2 = "";
		try {
			dbManipulation = new DBManipulation1("usr", tenantID);
			// Grouping is on the raw c_cursys, so null and empty currencies form two groups, and
			// both are shown under the same fixed label.
			strSql = "select c_cursys,sum(isnull(c_amt,0)) from tbt_paymentlist where isnull(c_type,'P') in ('F') "
					+ " and c_paydate>=dateadd(day,-day(getdate())+1," + "date(getdate())) and c_paydate<=getdate() group by c_cursys";
			if (strWhere != null && !"".equals(strWhere)) {
				Pattern p = Pattern.compile("\\d{4}-\\d{2}-\\d{2}:\\d{4}-\\d{2}-\\d{2}");
				Matcher m = p.matcher(strWhere);
				if (m.find()) {
					// 只取匹配到的日期区间
					String[] gru = m.group().split(":");
					strSql = "select c_cursys,sum(isnull(c_amt,0)) from tbt_paymentlist where isnull(c_type,'P') in ('F') "
							+ " and c_paydate>='" + gru[0] + "' and c_paydate<='" + gru[1] + "'" + " group by c_cursys";
				}
			}
			al_Tmp = dbManipulation.execSQL(strSql, 2);
			Iterator it = al_Tmp.iterator();
			while (it.hasNext()) {
				al_Tmp2 = (ArrayList) it.next();
				fee_1 = al_Tmp2.get(0) == null ? "" : al_Tmp2.get(0).toString().trim();
				if ("".equals(fee_1)) {
					fee_1 = "\u5176\u4ed6";
				}
				fee_2 = al_Tmp2.get(1) == null ? "0" : al_Tmp2.get(1).toString().trim();
				if ("".equals(fee)) {
					fee = fee_1 + " <font color='#FF0000'>" + fee_2 + "</font>";
				} else {
					fee = fee + "\uff0c" + fee_1 + " <font color='#FF0000'>" + fee_2 + "</font>";
				}
			}

			return fee;
		} catch (Exception ex) {
			System.out.println("TradeRemidBean-->getDealinInstance_fee-->strSql:" + strSql);
			log.writeLog("ERROR", "", "", "TradeRemidBean", "getDealinInstance_fee", strSql);
			throw new EJBException(ex.getMessage());
		} finally {
			try {
				dbManipulation.disConnect();
			} catch (Exception ex) {
				System.out.println("TradeRemidBean---->getDealinInstance_fee:\u5173\u95ed\u6570\u636e\u5e93\u5931\u8d25:" + ex.getMessage());
			}
		}
	}


	/**
	 * Creates a reminder for each outsourced order with status 2 or 9 whose next reminder time has
	 * passed, then counts that reminder on the order; the returned string is always "".
	 */
	public String addTradeRemindinfoOrderbuy(String usrid) {

		// 交易提醒--未进行跟进的外发加工单

		DBManipulation1 dbManipulation = null;
		ArrayList al_Tmp = new ArrayList();
		ArrayList al_Tmp2 = new ArrayList();
		String manunum = "";// 外加工单号
		String billdate = "";// 开单日期
		String awoketerm = ""; // 间隔提醒天数
		int iawoketerm = 0;
		String followman = "";// 跟进人
		String splnam = "";// 供应商
		String remindman = "";// 跟进人的用户ID
		String strSql = "";
		String strReturn = "";

		try {

			dbManipulation = new DBManipulation1("usr", tenantID);

			Timestamp oprTim = new Timestamp(System.currentTimeMillis());
			// The user list is read in groups of four entries: the entry at offset 2 is compared
			// with the staff name and the entry at offset 0 is taken as the user ID.
			List usrLst = new ArrayList(usrPrmSesEJB.getUsrLstActive(""));

			// An order is due when c_billdate + first interval + repeat interval * c_remindtime <=
			// now, where a null or zero interval becomes 1000 days. Example: intervals 3 and 2
			// with c_remindtime 1 give billdate + 5 days; the update below raises c_remindtime to
			// 2, so the next reminder is due at billdate + 7. The *= join keeps orders with no
			// matching supplier, giving an empty splnam.
			strSql = "select mh.c_manunum,mh.c_billdate,mh.c_awoketerm,mh.c_awagaincyc,mh.c_followman,sp.c_splnam"
					+ " from tbt_manufactureh as mh,tba_splcod as sp" + " where c_status in (2,9) and mh.c_splnum*=sp.c_splnum" + " and (c_billdate+"
					+ "if(isnull(c_awoketerm,0)=0) then 1000" + " else isnull(c_awoketerm,0) endif" + "+if(isnull(c_awagaincyc,0)=0)  then 1000"
					+ " else isnull(c_awagaincyc,0) endif*isnull(c_remindtime,0))<='" + oprTim + "'";
			al_Tmp = dbManipulation.execSQL(strSql, 6);
			Iterator it = al_Tmp.iterator();
			while (it.hasNext()) {
				al_Tmp2 = (ArrayList) it.next();
				// Cleared per row so a recipient found for an earlier order is not reused when
				// this order has no match.
				remindman = "";
				manunum = al_Tmp2.get(0) == null ? "" : al_Tmp2.get(0).toString().trim();
				billdate = al_Tmp2.get(1) == null ? "" : al_Tmp2.get(1).toString().trim();
				billdate = Utils.emptyStrReturn10LengthTimestamp(billdate);

				awoketerm = al_Tmp2.get(2) == null ? "" : al_Tmp2.get(2).toString().trim();
				awoketerm = Utils.nullToDefault(awoketerm, "0");
				// A non-numeric interval throws here, which ends the loop through the catch block.
				iawoketerm = Integer.parseInt(awoketerm);

				followman = al_Tmp2.get(4) == null ? "" : al_Tmp2.get(4).toString().trim();
				splnam = al_Tmp2.get(5) == null ? "" : al_Tmp2.get(5).toString().trim();
				// Rows whose first interval is zero get no reminder and no counter update.
				if (iawoketerm > 0) {
					if (!"".equals(followman)) {
						for (int i = 0; i < usrLst.size(); i = i + 4) {
							if (usrLst.get(i + 2) == null) 
								continue;
							if (!((String) usrLst.get(i + 2)).equals(followman)) 
								continue;
							remindman = ((String) usrLst.get(i)).trim();
							break;
						}
					}

					String hintmsg = "\u60a8\u5728" + billdate + "\u5411 " + splnam + " \u4e0b\u4e86\u91c7\u8d2d\u8ba2\u5355,\u8ba2\u5355\u53f7\uff1a" + manunum + " \u8bf7\u6ce8\u610f\u8ddf\u8fdb\uff01";
					// When no follow-up user was matched, the reminder is still inserted, with an
					// empty c_remindman.
					strSql = "insert into tbt_traderemindinfo(c_remindid,c_remindman,c_hintmsg,c_producedate) values " + "('STOCKORDER','"
							+ Utils.pasteStr(remindman) + "','" + Utils.pasteStr(hintmsg) + "','" + oprTim + "')";
					dbManipulation.execUpdate(strSql);

					// Incrementing c_remindtime moves this order's next due time forward by one
					// repeat interval, so it does not match again in the same period.
					strSql = "update tbt_manufactureh set c_remindtime=isnull(c_remindtime,0)+1" + " where c_manunum='" + Utils.pasteStr(manunum)
							+ "'";
					dbManipulation.execUpdate(strSql);

				}
			}
			return strReturn;
		} catch (Exception ex) {
			System.out.println("TradeRemidBean-->addTradeRemindinfoOrderbuy-->strSql:" + strSql);
			log.writeLog("ERROR", "", "", "TradeRemidBean", "addTradeRemindinfoOrderbuy", strSql);
			throw new EJBException(ex.getMessage());
		} finally {
			try {
				dbManipulation.disConnect();
			} catch (Exception ex) {
				System.out.println("TradeRemidBean---->addTradeRemindinfoOrderbuy:\u5173\u95ed\u6570\u636e\u5e93\u5931\u8d25:" + ex.getMessage());
			}
		}

	}

	/**
	 * Reminds about shipments whose invoice date is more than the configured number of days ago
	 * and whose c_docremindstate is not 'Y'; each matched shipment is reminded once and then
	 * flagged.
	 */
	public void DocumentReminddays(String usrid) {
		// 交易提醒--发票日期超过提醒天数且尚未提醒单证制作的出货单

		DBManipulation1 dbManipulation = null;
		ArrayList al_Tmp = new ArrayList();
		ArrayList al_Tmp2 = new ArrayList();
		String shipmentnum = "";// 发票号码
		String inovicedate = ""; // 发票日期
		String strSql = "";
		String stfnum = ""; // 提醒人
		String dzynum = ""; // 单证负责人
		String dzycod = ""; // 单证负责人的系统用户ID
		try {
			// Uses getUsrLst rather than the getUsrLstActive call used in
			// addTradeRemindinfoOrderbuy, and reads it with the same four-entry layout.
			List usrLst = new ArrayList(usrPrmSesEJB.getUsrLst(""));

			dbManipulation = new DBManipulation1("usr", tenantID);
			Timestamp oprTim = new Timestamp(System.currentTimeMillis());

			String strRemindDays = optSesEJB.getOptVal("", "DOCUMENTREMINDDAYS"); // 提醒天数
			strRemindDays = Utils.nullToDefault(strRemindDays, "0");
			// c_docremindstate 文件制作是否已提醒
			strSql = "select c_shipmentnum,c_stfnum,c_dzynum,c_inovicedate from DBA.tbt_shipmenth "
					+ " where (c_inovicedate + '"
					+ strRemindDays
					+ "') < '"
					+ oprTim
					+ "' "
					+ " and isnull(c_docremindstate,'')!='Y' ";

			al_Tmp = dbManipulation.execSQL(strSql, 4);
			Iterator it = al_Tmp.iterator();
			while (it.hasNext()) {
				al_Tmp2 = (ArrayList) it.next();
				// Reset per shipment so an earlier shipment's document handler is not carried
				// over.
				dzycod = "";
				shipmentnum = al_Tmp2.get(0) == null ? "" : al_Tmp2.get(0).toString().trim();
				stfnum = al_Tmp2.get(1) == null ? "" : al_Tmp2.get(1).toString().trim();
				dzynum = al_Tmp2.get(2) == null ? "" : al_Tmp2.get(2).toString().trim();
				for (int i = 0; i < usrLst.size(); i = i + 4) {
					if (usrLst.get(i + 2) == null) 
						continue;
					if (!((String) usrLst.get(i + 2)).equals(dzynum)) continue;
					dzycod = ((String) usrLst.get(i)).trim();
					break;
				}

				inovicedate = al_Tmp2.get(3) == null ? "" : al_Tmp2.get(3).toString().trim();
				inovicedate = Utils.emptyStrReturn10LengthTimestamp(inovicedate);

				String hintmsg = "\u53d1\u7968 " + shipmentnum + " \u7684\u53d1\u7968\u65e5\u671f\u4e3a " + inovicedate + " ,\u76f8\u5173\u5355\u8bc1\u5236\u4f5c\u8bf7\u8ddf\u8fdb\uff01";

				// The first reminder goes to c_stfnum exactly as stored; only the document handler
				// is mapped to a user ID.
				strSql = "insert into tbt_traderemindinfo(c_remindid,c_remindman,c_hintmsg,c_producedate) " + "values " + "('DOCUMENTREMINDDAYS"
						+ "','" + Utils.pasteStr(stfnum) + "','" + Utils.pasteStr(hintmsg) + "','" + oprTim + "')";
				dbManipulation.execUpdate(strSql);

				// A second copy goes to the document handler only when one was found and differs
				// from the first recipient, so the same person is not reminded twice.
				if (!dzycod.equals("") && !stfnum.equals(dzycod)) {
					strSql = "insert into tbt_traderemindinfo(c_remindid,c_remindman,c_hintmsg,c_producedate) " + "values " + "('DOCUMENTREMINDDAYS"
							+ "','" + Utils.pasteStr(dzycod) + "','" + Utils.pasteStr(hintmsg) + "','" + oprTim + "')";
					dbManipulation.execUpdate(strSql);
				}
				// 更新出货单的提醒标记为已提醒
				strSql = "update tbt_shipmenth set c_docremindstate='Y"
						+ "' where c_shipmentnum='" + Utils.pasteStr(shipmentnum) + "'";
				dbManipulation.execUpdate(strSql);
				
			}

		} catch (Exception ex) {
			System.out.println("TradeRemidBean-->DocumentReminddays-->strSql:" + strSql);
			log.writeLog("ERROR", "", "", "TradeRemidBean", "DocumentReminddays", strSql);
			throw new EJBException(ex.getMessage());
		} finally {
			try {
				dbManipulation.disConnect();
			} catch (Exception ex) {
				System.out.println("TradeRemidBean---->DocumentReminddays:\u5173\u95ed\u6570\u636e\u5e93\u5931\u8d25:" + ex.getMessage());
			}
		}
	}
}
