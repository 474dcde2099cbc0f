/*
 * Builds HTML snippets that total outstanding trade amounts per company and currency. It covers
 * four cases: open shipment amounts, shipments past their gathering term, payments within a date
 * window, and unsettled purchase headers. Each public method opens its own DBManipulation1
 * connection and closes it in finally. If strWhere holds a range shaped like
 * dddd-dd-dd:dddd-dd-dd, the first such range narrows the SQL. Two methods read one grouped query
 * and merge neighbouring rows of the same company into one bullet; the other two list companies
 * first, then run one per-currency sum query for each company. Failures are logged with the SQL
 * text and rethrown as EJBException, and the methods share only the logger and tenant field, so no
 * call order is needed.
 */
package trade.remind;

import common.db.DBManipulation1;
import common.log.Logger;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ejb.EJBException;

public class TradeRemidBean {
	/**
	 * Used by every method's catch block to record which SQL text was running when a failure
	 * occurred.
	 */
	static Logger log = new Logger();
	/**
	 * Passed with "usr" to each DBManipulation1 constructor; nothing in this class assigns it, so
	 * every connection gets the value set here.
	 */
	private String tenantID = "";

	/**
	 * 出货到款明细
	 */
	public String getDealinInstance_gather_detailed(String strWhere) {
		DBManipulation1 dbManipulation = null;
		ArrayList al_Tmp = new ArrayList();
		ArrayList al_Tmp2 = new ArrayList();
		String strSql = "";
		String gather_detailed = "";

		String strName = "";
		String strCursys = "";
		String strGather = "";
		try {

			dbManipulation = new DBManipulation1("usr", tenantID);
			// Default query: one row per company number and currency, summing c_lcamt minus
			// c_balaamt (nulls as 0) over shipments with c_status '2' and balance status 0, 1 or
			// 3. Ordering by the company name c keeps each company's currencies next to each
			// other, which the merge loop below relies on.
			strSql = "select (select a.c_compnam from tbt_exportincinfo as a where a.c_compnum=b.c_compnum) as c, isnull(c_cursys,''),"
					+ "sum((isnull(c_lcamt,0)-isnull(c_balaamt,0))) from tbt_shipmenth as b where c_status='2' and "
					+ "c_balastatus in ('0','1','3')" + "group by c_cursys,c_compnum order by c";

			if (strWhere != null && !("").equals(strWhere)) {

				// find() takes the first substring of this shape anywhere in strWhere; a strWhere
				// without one keeps the default query, which has no date filter.
				Pattern p = Pattern.compile("\\d{4}-\\d{2}-\\d{2}:\\d{4}-\\d{2}-\\d{2}");
				Matcher m = p.matcher(strWhere);
				if (m.find()) {
					// gru[0] is the text before the colon and gru[1] the text after it; this query
					// reads only gru[1].
					String[] gru = m.group().split(":");
					// As in the balance total, only the end date bounds the invoice date.
					strSql = "select (select a.c_compnam from tbt_exportincinfo as a where a.c_compnum=b.c_compnum) as c, isnull(c_cursys,''),"
							+ "sum((isnull(c_lcamt,0)-isnull(c_balaamt,0)))from tbt_shipmenth as b where c_status='2' and "
							+ "c_balastatus in ('0','1','3') and c_inovicedate<='" + gru[1] + "' group by c_cursys,c_compnum order by c";

				}

			}
			al_Tmp = dbManipulation.execSQL(strSql, 3);

			String strName0 = "";
			// Rows of one company merge into one bullet. Example rows (A, USD, 100), (A, null
			// currency, 50), (B, EUR, 30) give a bullet "A USD 100, 其他 50", then a full-width
			// comma, a line break and a bullet "B EUR 30", each amount in red.
			for (int i = 0; i < al_Tmp.size(); i++) {
				al_Tmp2 = (ArrayList) al_Tmp.get(i);
				strName = al_Tmp2.get(0) == null ? "" : al_Tmp2.get(0).toString().trim();
				strCursys = al_Tmp2.get(1) == null ? "" : al_Tmp2.get(1).toString().trim();
				if (strCursys.equals(""))
					strCursys = "其他";
				strGather = al_Tmp2.get(2) == null ? "" : al_Tmp2.get(2).toString().trim();
				// Seeding strName0 with the first name makes row 0 skip the same-company branch
				// (because of i != 0) and open the first bullet.
				if (i == 0) {
					strName0 = strName;
				}

				if (strName0.equals(strName) && i != 0) {
					gather_detailed += "," + strCursys + "  <font color='#FF0000'>" + strGather + "</font>";
				} else if ("".equals(gather_detailed)) {
					gather_detailed += "<br>&nbsp;&nbsp;·" + strName + "  " + strCursys + "  <font color='#FF0000'>"
							+ strGather + "</font>";
					strName0 = strName;
				} else {
					gather_detailed += "，<br>&nbsp;&nbsp;·" + strName + "  " + strCursys
							+ "  <font color='#FF0000'>" + strGather + "</font>";
					strName0 = strName;
				}

			}

			// An empty result set returns "".
			return gather_detailed;
		} catch (Exception e) {
			System.out.println("TradeRemidBean-->getDealinInstance_gather_detailed-->strSql:" + strSql);
			log.writeLog("ERROR", "", "", "TradeRemidBean", "getDealinInstance_gather_detailed", strSql);
			// Only the message is carried over to the EJBException; the logged text is whatever
			// SQL had been built so far.
			throw new EJBException(e.getMessage());
		} finally {
			try {
				// Runs on both the return path and the exception path, so the connection is
				// released either way.
				dbManipulation.disConnect();
			} catch (Exception ex) {
				System.out.println("TradeRemidBean---->getDealinInstance_gather_detailed:关闭数据库失败:"
						+ ex.getMessage());
			}

		}

	}
	/**
	 * 超出收款期限提醒
	 */
	public String getDealinInstance_excess_gather_name(String strWhere) {
		DBManipulation1 dbManipulation = null;
		ArrayList al_Tmp = new ArrayList();
		ArrayList al_Tmp2 = new ArrayList();
		String strSql = "";
		String strSql1 = "";
		String excess_gather_name = "";
		String strExcess_gather_name = "";
		String strCursys = "";
		String strGather_1 = "";
		String strExcess_gather_name1 = "";

		try {
			dbManipulation = new DBManipulation1("usr", tenantID);
			// Default company list: companies with shipments in status '2', balance status 0, 1 or
			// 3, whose c_gatheringterm is at or before the database's current time from getdate().
			strSql1 = "select c_compnum,(select c_compnam from tbt_exportincinfo where c_compnum=tsh.c_compnum)"
					+ "from tbt_shipmenth  as tsh where c_status='2' and c_balastatus in ('0','1','3') and c_gatheringterm<=getdate() group by c_compnum";

			// The pattern is tested here and again below; when strWhere has no date range, the
			// else branch runs the getdate() queries instead.
			if (strWhere != null && !("").equals(strWhere) && Pattern.compile("\\d{4}-\\d{2}-\\d{2}:\\d{4}-\\d{2}-\\d{2}").matcher(strWhere).find()) {

				Pattern p = Pattern.compile("\\d{4}-\\d{2}-\\d{2}:\\d{4}-\\d{2}-\\d{2}");
				Matcher m = p.matcher(strWhere);
				if (m.find()) {
					// only the validated date range goes into the SQL
					String[] gru = m.group().split(":");
					// With a range, the end date gru[1] replaces getdate() for the gathering term
					// and also caps c_inovicedate; gru[0] is not read.
					strSql1 = "select c_compnum,(select c_compnam from tbt_exportincinfo where c_compnum=tsh.c_compnum)"
							+ "from tbt_shipmenth  as tsh where c_status='2' and c_balastatus in ('0','1','3') and c_gatheringterm<='"
							+ gru[1] + "' and c_inovicedate<='" + gru[1] + "' group by c_compnum";

					al_Tmp = dbManipulation.execSQL(strSql1, 2);
					// With no company, the method falls through and returns "".
					if (al_Tmp.size() > 0) {
						for (int i = 0; i < al_Tmp.size(); i++) {
							// For each listed company, sums c_lcamt minus c_balaamt per currency
							// under the same filters as the company list, so each listed company
							// yields at least one currency row.
							strSql = "select c_cursys,sum((isnull(c_lcamt,0)-isnull(c_balaamt,0))) from tbt_shipmenth  as tsh where c_status='2' and c_balastatus in ('0','1','3')"
									+ "and c_gatheringterm<='"
									+ gru[1]
									+ "' and c_inovicedate<='"
									+ gru[1]
									+ "' and c_compnum='"
									+ ((ArrayList) al_Tmp.get(i)).get(0).toString() + "' group by c_cursys,c_compnum";
							al_Tmp2 = dbManipulation.execSQL(strSql, 2);
							for (int j = 0; j < al_Tmp2.size(); j++) {

								strCursys = ((ArrayList) al_Tmp2.get(j)).get(0) == null ? "" : ((ArrayList) al_Tmp2
										.get(j)).get(0).toString().trim();
								if ("".equals(strCursys))
									strCursys = "其他";
								// A null sum shows as "0" here, whereas the two detailed methods
								// show "".
								strGather_1 = ((ArrayList) al_Tmp2.get(j)).get(1) == null ? "0" : ((ArrayList) al_Tmp2
										.get(j)).get(1).toString().trim();
								strExcess_gather_name += " " + strCursys + " <font color='#FF0000'>" + strGather_1
										+ "</font>";

							}
							// The fragments are copied out and the accumulator cleared, so the
							// next company starts with no currencies. Example: company X with USD
							// 200 and a null-currency row of 10 yields the bullet "X USD 200 其他
							// 10", each amount in red.
							strExcess_gather_name1 = strExcess_gather_name;
							strExcess_gather_name = "";

							// get(1) is the company name returned by the subquery in the
							// company-list query.
							excess_gather_name += "<br>&nbsp;&nbsp;·"
									+ ((ArrayList) al_Tmp.get(i)).get(1).toString() + strExcess_gather_name1;

						}
						return excess_gather_name;
					}
				}
			} else {

				al_Tmp = dbManipulation.execSQL(strSql1, 2);
				if (al_Tmp.size() > 0) {
					for (int i = 0; i < al_Tmp.size(); i++) {
						// Same per-company sum without a range: only getdate() bounds the
						// gathering term, and the invoice date is not checked.
						strSql = "select c_cursys,sum((isnull(c_lcamt,0)-isnull(c_balaamt,0))) from tbt_shipmenth  as tsh where c_status='2' and c_balastatus in ('0','1','3')"
								+ "and c_gatheringterm<=getdate() and c_compnum='"
								+ ((ArrayList) al_Tmp.get(i)).get(0).toString() + "' group by c_cursys,c_compnum";
						al_Tmp2 = dbManipulation.execSQL(strSql, 2);
						for (int j = 0; j < al_Tmp2.size(); j++) {

							strCursys = ((ArrayList) al_Tmp2.get(j)).get(0) == null ? "" : ((ArrayList) al_Tmp2.get(j))
									.get(0).toString().trim();
							if ("".equals(strCursys))
								strCursys = "其他";
							strGather_1 = ((ArrayList) al_Tmp2.get(j)).get(1) == null ? "0" : ((ArrayList) al_Tmp2.get(j))
									.get(1).toString().trim();
							strExcess_gather_name += " " + strCursys + " <font color='#FF0000'>" + strGather_1
									+ "</font>";

						}
						strExcess_gather_name1 = strExcess_gather_name;
						strExcess_gather_name = "";

						excess_gather_name += "<br>&nbsp;&nbsp;·"
								+ ((ArrayList) al_Tmp.get(i)).get(1).toString() + strExcess_gather_name1;

					}
					return excess_gather_name;
				}
			}
		} catch (Exception ex) {
			// Here strSql holds the last per-company query, or "" if the company-list query itself
			// failed, since strSql1 is never logged.
			System.out.println("TradeRemidBean-->getDealinInstance_excess_gather_name-->strSql:" + strSql);
			log.writeLog("ERROR", "", "", "TradeRemidBean", "getDealinInstance_excess_gather_name", strSql);
			throw new EJBException(ex.getMessage());
		} finally {
			try {
				dbManipulation.disConnect();
			} catch (Exception ex) {
				System.out.println("TradeRemidBean---->getDealinInstance_excess_gather_name:关闭数据库失败:"
						+ ex.getMessage());
			}

		}
		// Reached only when the company list is empty, and then returns "".
		return excess_gather_name;

	}
	/**
	 * 预设付款明细
	 */
	public String getDealinInstance_payment_detailed(String strWhere) {
		DBManipulation1 dbManipulation = null;
		ArrayList al_Tmp = new ArrayList();
		ArrayList al_Tmp2 = new ArrayList();
		String strSql = "";
		String payment_detailed = "";

		String strName = "";
		String strCursys = "";
		String strPayment = "";
		try {

			dbManipulation = new DBManipulation1("usr", tenantID);
			// Default window: c_paydate from the first day of the current month up to getdate();
			// on the 15th, adding -15+1 = -14 days gives the 1st. Each payment row with c_type P
			// or A (null counts as P) is tied to a company name through its shipment number, then
			// that shipment's company number. Rows are then summed per name and currency.
			strSql = "select isnull(b.compnam,''),isnull(b.cursys,''),sum(b.amt) from (select (select c_compnam from tbt_exportincinfo "
					+ "where c_compnum=(select c_compnum from tbt_shipmenth as a where tp.c_shipmentnum=a.c_shipmentnum )) as compnam,"
					+ "isnull(c_cursys,'') as cursys,(isnull(c_amt,0)) as amt from tbt_paymentlist as tp where isnull(c_type,'P') in ('P','A') "
					+ " and c_paydate>=dateadd(day,-day(getdate())+1,date(getdate())) and c_paydate<=getdate())"
					+ " as b group by isnull(b.cursys,''),isnull(b.compnam,'') order by isnull(b.compnam,'')";

			if (strWhere != null && !("").equals(strWhere)) {

				Pattern p = Pattern.compile("\\d{4}-\\d{2}-\\d{2}:\\d{4}-\\d{2}-\\d{2}");
				Matcher m = p.matcher(strWhere);
				if (m.find()) {
					// only the validated date range goes into the SQL
					String[] gru = m.group().split(":");
					// With a range, c_paydate is bounded inclusively at both ends by gru[0] and
					// gru[1], replacing the month-to-date window.
					strSql = "select isnull(b.compnam,''),isnull(b.cursys,''),sum(b.amt) from (select (select c_compnam from tbt_exportincinfo "
							+ "where c_compnum=(select c_compnum from tbt_shipmenth as a where tp.c_shipmentnum=a.c_shipmentnum )) as compnam,"
							+ "isnull(c_cursys,'') as cursys,(isnull(c_amt,0)) as amt from tbt_paymentlist as tp where isnull(c_type,'P') in ('P','A') "
							+ "  and c_paydate>='"
							+ gru[0]
							+ "' and c_paydate<='"
							+ gru[1]
							+ "') as b"
							+ " group by isnull(b.cursys,''),isnull(b.compnam,'') order by isnull(b.compnam,'')";

				}

			}
			al_Tmp = dbManipulation.execSQL(strSql, 3);

			String strName0 = "";
			// Merges rows the same way as getDealinInstance_gather_detailed: the query orders by
			// company name, so neighbouring rows with equal names share one bullet, and a null sum
			// prints as "".
			for (int i = 0; i < al_Tmp.size(); i++) {
				al_Tmp2 = (ArrayList) al_Tmp.get(i);
				strName = al_Tmp2.get(0) == null ? "" : al_Tmp2.get(0).toString().trim();
				strCursys = al_Tmp2.get(1) == null ? "" : al_Tmp2.get(1).toString().trim();
				if (strCursys.equals(""))
					strCursys = "其他";
				strPayment = al_Tmp2.get(2) == null ? "" : al_Tmp2.get(2).toString().trim();
				if (i == 0) {
					strName0 = strName;
				}

				if (strName0.equals(strName) && i != 0) {
					payment_detailed += "," + strCursys + "  <font color='#FF0000'>" + strPayment + "</font>";
				} else if ("".equals(payment_detailed)) {
					payment_detailed += "<br>&nbsp;&nbsp;·" + strName + "  " + strCursys + "  <font color='#FF0000'>"
							+ strPayment + "</font>";
					strName0 = strName;
				} else {
					payment_detailed += "，<br>&nbsp;&nbsp;·" + strName + "  " + strCursys
							+ "  <font color='#FF0000'>" + strPayment + "</font>";
					strName0 = strName;
				}

			}

			// An empty result returns "".
			return payment_detailed;
		} catch (Exception e) {
			System.out.println("TradeRemidBean-->getDealinInstance_payment_detailed-->strSql:" + strSql);
			log.writeLog("ERROR", "", "", "TradeRemidBean", "getDealinInstance_payment_detailed", strSql);
			throw new EJBException(e.getMessage());
		} finally {
			try {
				dbManipulation.disConnect();
			} catch (Exception ex) {
				System.out.println("TradeRemidBean---->getDealinInstance_payment_detailed:关闭数据库失败:"
						+ ex.getMessage());
			}

		}

	}
	/**
	 * 进货结欠款项
	 */
	public String getDealinInstance_payment_balance_name(String strWhere) {
		DBManipulation1 dbManipulation = null;
		ArrayList al_Tmp = new ArrayList();
		ArrayList al_Tmp2 = new ArrayList();
		String strSql = "";
		String strSql1 = "";
		String payment_balance_name = "";
		String strPayment_balance_name = "";
		String strCursys = "";
		String strPayment_1 = "";
		String strPayment_balance_name1 = "";

		try {
			dbManipulation = new DBManipulation1("usr", tenantID);
			// Default company list: purchase headers in tbt_instockh with c_status '2' or '5' and
			// c_balastatus other than '2' (null counts as ''), with no date filter.
			strSql1 = "select c_compnum,(select c_compnam from tbt_exportincinfo where c_compnum=tih.c_compnum)"
					+ "from tbt_instockh  as tih where c_status in ('2','5') and isnull(c_balastatus,'')!='2' group by c_compnum";

			if (strWhere != null && !("").equals(strWhere) && Pattern.compile("\\d{4}-\\d{2}-\\d{2}:\\d{4}-\\d{2}-\\d{2}").matcher(strWhere).find()) {
				Pattern p = Pattern.compile("\\d{4}-\\d{2}-\\d{2}:\\d{4}-\\d{2}-\\d{2}");
				Matcher m = p.matcher(strWhere);
				if (m.find()) {
					// only the validated date range goes into the SQL
					String[] gru = m.group().split(":");
					// With a range, c_billdate is bounded inclusively at both ends by gru[0] and
					// gru[1].
					strSql1 = "select c_compnum,(select c_compnam from tbt_exportincinfo where c_compnum=tih.c_compnum)"
							+ "from tbt_instockh  as tih where c_status in ('2','5') and isnull(c_balastatus,'')!='2' and c_billdate>='"
							+ gru[0] + "' and c_billdate<='" + gru[1] + "' group by c_compnum";
					al_Tmp = dbManipulation.execSQL(strSql1, 2);
					// At least one company is needed. Otherwise "" is returned.
					if (al_Tmp.size() > 0) {
						for (int i = 0; i < al_Tmp.size(); i++) {
							// Sums c_amt minus c_bamt per currency for one company, under the same
							// filters as the company list.
							strSql = "select c_cursys,sum(isnull(c_amt,0)-isnull(c_bamt,0)) from tbt_instockh  as tih where c_status in ('2','5')"
									+ "and isnull(c_balastatus,'')!='2' and c_billdate>='"
									+ gru[0]
									+ "' and c_billdate<='"
									+ gru[1]
									+ "' and c_compnum='"
									+ ((ArrayList) al_Tmp.get(i)).get(0).toString()
									+ "' group by c_cursys,c_compnum";
							al_Tmp2 = dbManipulation.execSQL(strSql, 2);
							for (int j = 0; j < al_Tmp2.size(); j++) {

								strCursys = ((ArrayList) al_Tmp2.get(j)).get(0) == null ? "" : ((ArrayList) al_Tmp2
										.get(j)).get(0).toString().trim();
								if ("".equals(strCursys))
									strCursys = "其他";
								strPayment_1 = ((ArrayList) al_Tmp2.get(j)).get(1) == null ? "0" : ((ArrayList) al_Tmp2
										.get(j)).get(1).toString().trim();
								strPayment_balance_name += " " + strCursys + " <font color='#FF0000'>" + strPayment_1
										+ "</font>";

							}
							// Copies and resets the accumulator, as in the overdue method, so
							// currency fragments do not carry over into the next company's bullet.
							strPayment_balance_name1 = strPayment_balance_name;
							strPayment_balance_name = "";
							payment_balance_name += "<br>&nbsp;&nbsp;·"
									+ ((ArrayList) al_Tmp.get(i)).get(1).toString() + strPayment_balance_name1;

						}
						return payment_balance_name;
					}
				}
			} else {

				al_Tmp = dbManipulation.execSQL(strSql1, 2);
				if (al_Tmp.size() > 0) {
					for (int i = 0; i < al_Tmp.size(); i++) {
						// Without a range no bill-date filter applies, matching the default
						// company list.
						strSql = "select c_cursys,sum(isnull(c_amt,0)-isnull(c_bamt,0)) from tbt_instockh  as tih where c_status in ('2','5')"
								+ "and isnull(c_balastatus,'')!='2' and c_compnum='"
								+ ((ArrayList) al_Tmp.get(i)).get(0).toString() + "' group by c_cursys,c_compnum";
						al_Tmp2 = dbManipulation.execSQL(strSql, 2);
						for (int j = 0; j < al_Tmp2.size(); j++) {

							strCursys = ((ArrayList) al_Tmp2.get(j)).get(0) == null ? "" : ((ArrayList) al_Tmp2.get(j))
									.get(0).toString().trim();
							if ("".equals(strCursys))
								strCursys = "其他";
							strPayment_1 = ((ArrayList) al_Tmp2.get(j)).get(1) == null ? "0" : ((ArrayList) al_Tmp2.get(j))
									.get(1).toString().trim();
							strPayment_balance_name += " " + strCursys + " <font color='#FF0000'>" + strPayment_1
									+ "</font>";

						}
						strPayment_balance_name1 = strPayment_balance_name;
						strPayment_balance_name = "";
						payment_balance_name += "<br>&nbsp;&nbsp;·" + ((ArrayList) al_Tmp.get(i)).get(1).toString()
								+ strPayment_balance_name1;

					}
					return payment_balance_name;
				}
			}
		} catch (Exception ex) {
			// As in the overdue method, strSql is "" if the company-list query fails.
			System.out.println("TradeRemidBean-->getDealinInstance_payment_balance_name-->strSql:" + strSql);
			log.writeLog("ERROR", "", "", "TradeRemidBean", "getDealinInstance_payment_balance_name", strSql);
			throw new EJBException(ex.getMessage());
		} finally {
			try {
				dbManipulation.disConnect();
			} catch (Exception ex) {
				System.out.println("TradeRemidBean---->getDealinInstance_payment_balance_name:关闭数据库失败:"
						+ ex.getMessage());
			}

		}
		// Reached only when no company matches, and then returns "".
		return payment_balance_name;

	}

}
