/*
 * Checks whether an advance payment may be registered against a sales contract or a shipment
 * invoice. Each public method opens its own DBManipulation1 on "usr" and builds SQL from its
 * inputs, doubling any single quotes. It runs the SQL through execSQL(…, 1) and reads the returned
 * rows, each of which is a list of column values. Every method returns an empty string when the
 * input passes and a user-facing message when it does not. A database error is logged and rethrown
 * as EJBException, and the connection is closed in finally either way.
 */
package trade.earnest;
import common.db.DBManipulation1;
import common.log.Logger;
import common.utils.Utils;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.ejb.EJBException;

public class EarnestAmtBean {
	// 日志对象
	static Logger log = new Logger();

	/**
	 * 判断合同号的预收款情况
	 * 
	 * @param ma 页面相关参数
	 * @return 为空表示满足条件,不为空表示不满足条件并提示相关错误信息
	 */
	public String judgeContractnumEarnest(Map<String, Object> ma) {
		String contractnum = null;
		String shipmentnums = null;
		String amt = null;
		String listno = null;
		String flag =null;
		// Of the map values read here, all but amt are normalised with nullToSpace, so the later
		// equals checks compare against empty strings rather than null.
		contractnum = (String) ma.get("contractnum");
		shipmentnums = (String) ma.get("shipmentnums");
		amt = (String) ma.get("amt");
		listno = (String) ma.get("listno");
		flag = (String) ma.get("flag");
		flag = Utils.nullToSpace(flag);		
		contractnum = Utils.nullToSpace(contractnum);
		shipmentnums = Utils.nullToSpace(shipmentnums);
		listno = Utils.nullToSpace(listno);
		if ("".equals(listno))
			listno = "";
		// amt defaults to "0", and only the exact string "0" selects the no-amount branch below; a
		// value such as "0.00" takes the amount-check branch instead.
		amt = Utils.nullToDefault(amt, "0");

		DBManipulation1 dbManipulation = null;
		String strSQL = null;
		ArrayList al_Tmp = new ArrayList();
		String strreturn = "";
		try {
			dbManipulation = new DBManipulation1("usr");

			// With an amount, the contract's open balance is its c_amt minus the sum of type 'P'
			// gathering amounts on that contract. Rows whose c_listno equals listno are left out,
			// so the record being edited is not counted against itself.
			if (!amt.equals("0")) {
				// Flag "F" widens the accepted contract statuses to include '5' and '8'.
				if ("F".equals(flag)) {
					strSQL = " select (isnull(sh.c_amt,0)-isnull((select sum(isnull(tg.c_amt,'0.00')) from DBA.tbt_gathering as tg where sh.c_contractnum=tg.c_contractnum and tg.c_type='P' and c_listno<>'"
							+ listno.replace("'", "''")
							+ "'),0.00))"
							+ " as pendpay"
							+ " from tbt_salecontracth as sh "
							+ " where sh.c_contractnum='"
							+ contractnum.replace("'", "''")
							+ "'" + " and sh.c_status in ('2','6','5','8')"; 
				}else{
					strSQL = " select (isnull(sh.c_amt,0)-isnull((select sum(isnull(tg.c_amt,'0.00')) from DBA.tbt_gathering as tg where sh.c_contractnum=tg.c_contractnum and tg.c_type='P' and c_listno<>'"
							+ listno.replace("'", "''")
							+ "'),0.00))"
							+ " as pendpay"
							+ " from tbt_salecontracth as sh "
							+ " where sh.c_contractnum='"
							+ contractnum.replace("'", "''")
							+ "'" + " and sh.c_status in ('2','6')"; 					
				}
				
				// The query filters on one contract number, so at most one row is read. No row
				// means the contract was not found in an accepted status.
				al_Tmp = dbManipulation.execSQL(strSQL, 1);
				Iterator it = al_Tmp.iterator();
				if (it.hasNext()) {
					ArrayList templist = (ArrayList) it.next();
					String tempamt = templist.get(0) == null ? "0"
							: templist.get(0).toString().trim();
					// Example: amt "1500" against an open balance of "1000.00" fails with the
					// over-balance message, while amt "1000" equals the balance and passes.
					if (Double.valueOf(amt) > Double.valueOf(tempamt))
						strreturn = "登记给合同号为" + contractnum + "的金额大于该合同的未结金额:"
								+ tempamt + ",不允许登记给该合同！";
				} else {
					strreturn = contractnum + " 号合同可能不存在或收汇完成，不允许增加预收款！";
				}
			} else {
				// With no amount and an empty contract number, nothing is queried and the empty
				// result is returned.
				if (!"".equals(contractnum)) {
					// As in the amount branch above, flag "F" adds status '8' to the first
					// condition.
					if ("F".equals(flag)) {
						// A row comes back when the contract has no received amount in an accepted
						// status, or when it is in status '5' with a joined shipment whose
						// c_balastatus is not '3'.
						strSQL = "select 1 from tbt_salecontracth as sh,tbt_shipmenth as sp where sh.c_contractnum='"
								+ contractnum.replace("'", "''")
								+ "'"
								+ " and (("
								+ "isnull(sh.c_recamt,0)=0 and sh.c_status in ('2','5','6','8')"
								+ ")"
								+ " or(sh.c_status ='5' and sh.c_contractnum =sp.c_contractnum and sp.c_balastatus <> '3'))";
						
					}else{
						strSQL = "select 1 from tbt_salecontracth as sh,tbt_shipmenth as sp where sh.c_contractnum='"
							+ contractnum.replace("'", "''")
							+ "'"
							+ " and (("
							+ "isnull(sh.c_recamt,0)=0 and sh.c_status in ('2','5','6')"
							+ ")"
							+ " or(sh.c_status ='5' and sh.c_contractnum =sp.c_contractnum and sp.c_balastatus <> '3'))";						
					}							

					al_Tmp = dbManipulation.execSQL(strSQL, 1);
					Iterator it = al_Tmp.iterator();
					if (it.hasNext()) {
						ArrayList arraylist = new ArrayList();
						// Finds status '2' shipments with c_balastatus '0' or '1' for this
						// contract. c_contractnum may hold the number alone or inside a
						// comma-separated list, which the LIKE patterns match by a following or
						// preceding comma.
						strSQL = "select c_shipmentnum from tbt_shipmenth where  (c_contractnum = '"
								+ contractnum.replace("'", "''")
								+ "' or "
								+ " c_contractnum like '%"
								+ contractnum.replace("'", "''")
								+ ",%' or "
								+ " c_contractnum like '%,"
								+ contractnum.replace("'", "''")
								+ "%' )"
								+ " and c_status = '2' and c_balastatus in ('0','1')";
						arraylist = dbManipulation.execSQL(strSQL, 1);
						// 如果多个，则必须有shipmentnum
						if (arraylist.size() > 1) {
							if (shipmentnums.equals("")) {
								strreturn = contractnum
										+ " 号合同对应多个未回款完成的出运单，请填发票号！";
							} else {
								strreturn = "";
							}
						} else {
							strreturn = "";
						}
					} else {
						strreturn = contractnum + " 号合同可能不存在或收汇完成，不允许增加预收款！";
					}
				}
			}
		} catch (Exception ex) {
			// strSQL holds the statement being run when the failure happened, or null if the
			// connection itself could not be opened.
			System.out
					.println("EarnestAmtBean-->judgeContractnumEarnest-->strSQL:"
							+ strSQL);
			log.writeLog("ERROR", "", "", "EarnestAmtBean",
					"judgeContractnumEarnest", strSQL);
			throw new EJBException(ex.getMessage());
		} finally {
			try {
				// If the constructor threw, dbManipulation is still null here, and the resulting
				// exception is caught and printed by the handler below.
				dbManipulation.disConnect();
			} catch (Exception e1) {
				System.out
						.println("EarnestAmtBean---->judgeContractnumEarnest:关闭数据库失败:"
								+ e1.getMessage());
			}
		}
		return strreturn;
	}

	/**
	 * 判断发票号的预收款情况
	 * 
	 * @param shipmentnum 发票号
	 * @return 为空表示满足条件,不为空表示不满足条件并提示相关错误信息
	 */
	public String judgeShipmentEarnest(String shipmentnum) {
		DBManipulation1 dbManipulation = null;
		ArrayList al_Tmp = new ArrayList();
		String strreturn = "";
		String strSQL = null;
		try {
			dbManipulation = new DBManipulation1("usr");

			// A null or empty invoice number skips the query and passes. An invoice found in
			// status '2' fails, so only invoices absent from status '2' pass.
			shipmentnum = Utils.nullToSpace(shipmentnum);

			if (!"".equals(shipmentnum)) {
				strSQL = "select c_status from tbt_shipmenth where c_shipmentnum='"
						+ shipmentnum.replace("'", "''") + "'" + " and c_status = '2'";
				al_Tmp = dbManipulation.execSQL(strSQL, 1);
				Iterator it = al_Tmp.iterator();
				if (it.hasNext()) {
					strreturn = shipmentnum
							+ " 号发票已经形成收汇，请在收款确认模块录入收款信息";
				} else {
					strreturn = "";
				}
			}
		} catch (Exception ex) {
			log.writeLog("ERROR", "", "", "EarnestAmtBean",
					"judgeShipmentEarnest", strSQL);
			throw new EJBException(ex.getMessage());
		} finally {
			try {
				dbManipulation.disConnect();
			} catch (Exception e1) {
				System.out
						.println("EarnestAmtBean---->judgeShipmentEarnest:关闭数据库失败:"
								+ e1.getMessage());
			}
		}
		return strreturn;
	}

	/**
	 * 发票可调用金额大小控制,发票状态:3,4,5,6,7,8,E 未结金额(未结金额:LC金额-已结金额)
	 * 
	 * @param shipmentnum
	 * @param namt
	 *            (本次调用预收款金额)
	 * @return 为空表示满足条件,不为空表示不满足条件并提示相关错误信息
	 */
	public String judgeShipmentEarnest(String shipmentnum, String namt) {
		DBManipulation1 dbManipulation = null;
		ArrayList al_Tmp = new ArrayList();
		String strreturn = "";
		String strSQL = null;
		try {
			dbManipulation = new DBManipulation1("usr");
			shipmentnum = Utils.nullToSpace(shipmentnum);
			namt = Utils.nullToDefault(namt, "0");
			// A blank invoice number passes unchecked. Otherwise the invoice must first be in
			// status '3' through '8' or 'E'.
			if (!"".equals(shipmentnum)) {
				strSQL = " select c_status from tbt_shipmenth where c_shipmentnum='"
						+ shipmentnum.replace("'", "''")
						+ "'"
						+ " and (c_status = '3'"
						+ " or c_status = '4' or c_status = '5' or c_status = '6' or c_status = '7' or c_status = '8' or c_status = 'E')";
				al_Tmp = dbManipulation.execSQL(strSQL, 1);
				Iterator it = al_Tmp.iterator();
				if (it.hasNext()) {
					// 发票未结金额:LC金额 - 已结金额
					strSQL = "select (isnull(c_lcamt,0)-isnull(c_balaamt,0)) from tbt_shipmenth where c_shipmentnum='"
							+ shipmentnum.replace("'", "''")
							+ "'"
							+ " and (c_status = '3'"
							+ " or c_status = '4' or c_status = '5' or c_status = '6' or c_status = '7' or c_status = '8' or c_status = 'E')";
					// A second query with the same status filter fetches the open amount as a
					// single value.
					al_Tmp = dbManipulation.execSQL(strSQL, 1);
					it = al_Tmp.iterator();
					if (it.hasNext()) {
		    			ArrayList al_Tmp2 = (ArrayList) it.next();
		    			if (al_Tmp2 != null) {
		    				// An open amount of exactly zero is rejected first. Otherwise namt
		    				// above the open amount fails: with 800.00 open, namt "900" gives 100
		    				// > 0 and fails, while "800" gives 0 and passes.
		    				if (Double.parseDouble(al_Tmp2.get(0).toString().trim()) == 0.0) {
		    					strreturn = "该发票已回款完成，不允许对该发票进行预收款分解，请更改发票号！";
		    				} else if (Double.parseDouble(namt) - Double.parseDouble(al_Tmp2.get(0).toString().trim())
		    						> 0.0) {
								strreturn = "本次调用金额不能大于发票：" + shipmentnum + "未结金额:"
										+ al_Tmp2.get(0).toString().trim();
							}
						}else{
							// Returned only when the fetched row itself is null.
							strreturn = " 该发票号不存在，请确认后重新输入！";
						}
					}

				} else {
					// Reached when the invoice is missing or in any status outside the accepted
					// list.
					strreturn = "该发票号在录入状态或者出运确认状态或者审批退回状态，不允许对该发票号进行预收款分解！";
				}
			}
		} catch (Exception ex) {
			System.out
					.println("EarnestAmtBean---->judgeShipmentEarnest-->strSQL:"
							+ strSQL);
			log.writeLog("ERROR", "", "", "EarnestAmtBean",
					"judgeShipmentEarnest", strSQL);
			throw new EJBException(ex.getMessage());
		} finally {
			try {
				dbManipulation.disConnect();
			} catch (Exception e1) {
				System.out
						.println("EarnestAmtBean---->judgeShipmentEarnest:关闭数据库失败:"
								+ e1.getMessage());
			}
		}
		return strreturn;
	}
}
