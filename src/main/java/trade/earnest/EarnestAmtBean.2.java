/*
 * Splits advance receipts held in tbt_gathering across open shipments and sales contracts, and
 * checks a contract, amount and currency before such a split. decEarnestAmt walks four parallel
 * arrays. It settles matching shipments in query order, inserts split receipt rows, then lowers
 * the source receipt's balance and raises the contract's received totals. The judge methods only
 * read, returning an empty string when the input is acceptable and a message otherwise. Each
 * public method opens its own DBManipulation1 on "usr" and disconnects it in finally; receipt,
 * contract and shipment numbers are escaped with sqlLiteral before going into quoted SQL.
 */
package trade.earnest;

import com.gexin.rp.sdk.base.uitls.StringUtils;
import common.db.DBManipulation1;
import common.log.Logger;
import common.utils.Utils;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import javax.ejb.EJBException;

public class EarnestAmtBean {

	/**
	 * Shared by all instances; on failure the methods log the last SQL string they built.
	 */
	static Logger log = new Logger();

	/**
	 * 分解出运单、合同的预收款
	 * 
	 * @param listnos
	 * @param contractnums
	 * @param namts
	 * @param shipmentnums
	 * @return 成功为1，失败为-1
	 */
	public int decEarnestAmt(String listnos[], String contractnums[],
			String namts[], String shipmentnums[]) {

		// Declared outside the loop so the catch block can print and log the statement being built
		// or run when the exception hit.
		String strSQL = null;
		DBManipulation1 dbManipulation = null;
		String baladate = "";

		try {
			dbManipulation = new DBManipulation1("usr");

			// The four arrays are read by the same index, so each must be at least as long as
			// listnos; a shorter one throws, which the catch turns into -1.
			for (int i = 0; i < listnos.length; i++) {
				String listno = sqlLiteral(listnos[i]);
				String contractnum = sqlLiteral(Utils.nullToSpace(contractnums[i]));
				String shipmentnum = sqlLiteral(Utils.nullToSpace(shipmentnums[i]));
				String namt = Utils.nullToDefault(namts[i], "0");
				Double realnamt = 0.00;
				// Items with a zero amount are skipped entirely; a non-numeric amount throws
				// NumberFormatException and the method returns -1.
				if (Double.parseDouble(namt) != 0) {
					String Sqland = "";
					if (!shipmentnum.equals("")) {
						Sqland = " and c_shipmentnum = '" + shipmentnum + "' ";
					}
					// Matches shipments whose contract field equals the contract or holds it in a
					// comma-separated list, narrowed to one shipment when given. Column two is the
					// unreceived amount, c_lcamt minus c_balaamt.
					strSQL = " select c_shipmentnum ,isnull(c_lcamt,0)-isnull(c_balaamt,0)  from tbt_shipmenth where  "
							+ "(c_contractnum = '"
							+ contractnum
							+ "' or  "
							+ " c_contractnum like '%"
							+ contractnum
							+ ",%' or  "
							+ " c_contractnum like '%,"
							+ contractnum
							+ "%' )"
							+ Sqland
							+ " and c_status = '3' and c_balastatus in ('0','1')"; // 未收汇完成,无余额或部分冲销
					ArrayList arraylist = dbManipulation.execSQL(strSQL, 2);
					String shipnum = "";
					Double unrecamt = 0.00;
					String amt = "0";
					ArrayList shipamts = new ArrayList(); // 冲销的每个运单号及其冲销金额
					// Greedy allocation in row order. Example: amount 1000, rows unreceived 600
					// and 700: the first is fully settled (namt 400), the second gets 400 as a
					// partial settlement, realnamt ends at 1000.
					for (int j = 0; j < arraylist.size(); j++) {	
						shipnum = sqlLiteral(((ArrayList) arraylist.get(j)).get(0)
								.toString());
						unrecamt = Double.valueOf(((ArrayList) arraylist.get(j))
								.get(1).toString());

						// 预收款分解时，生成的分解款项按照原实收款项的货币和折算汇率生成，同时其他费用和银行费用按比例生成
						if (Double.valueOf(namt) >= unrecamt) {
							amt = String.valueOf(unrecamt);
							shipamts.add(new String[] { shipnum, amt });
							
							// 更新相关运单状态=冲销完成
							strSQL = " update tbt_shipmenth  set c_balaamt = isnull(c_lcamt,0) ,"
									+ "c_balastatus = '2' "
									+ " where tbt_shipmenth.c_shipmentnum = '"
									+ shipnum + "'";
							dbManipulation.execUpdate(strSQL);
							realnamt += unrecamt;

							// namt is kept as a string and re-parsed each pass; it now holds what
							// is left for later shipments.
							namt = String.valueOf(Double.valueOf(namt) - unrecamt);
							
							// The settlement date of a fully settled shipment is copied from the
							// source receipt's c_gadate.
							strSQL = " update tbt_shipmenth  set c_baladate = (select c_gadate from tbt_gathering where c_listno='"
									+ listno
									+ "')"
									+ " where c_shipmentnum ='"
									+ shipnum + "'";
							dbManipulation.execUpdate(strSQL);
							 
							
						} else if (Double.valueOf(namt) < unrecamt
								&& Double.valueOf(namt) > 0) {						

							// 更新相关运单状态=部分冲销
							strSQL = " update tbt_shipmenth  set c_balaamt = isnull(c_balaamt,0) +"
									+ namt
									+ " ,c_balastatus = '1' "
									+ " where tbt_shipmenth.c_shipmentnum = '"
									+ shipnum + "'";
							 
							dbManipulation.execUpdate(strSQL);
							amt = namt;
							shipamts.add(new String[] { shipnum, amt });
							realnamt += Double.valueOf(namt);
							namt = "0.00";							
						}
						  
						// A negative amount matches neither branch above, so it is reset to 0.00
						// here and no shipment is touched.
						if (Double.valueOf(namt) <= 0) {
							namt = "0.00";
							break;
						}
					}
					Date date = new Date();
					// Millisecond timestamp written to c_feeno so the contract branch can find the
					// row it inserts.
					long seqno = date.getTime();
					// 直接由预收款分解到合同
					if (!"".equals(contractnum) && "".equals(shipmentnum)) {

						// 更新由合同分解的款项，涉及其他费用和银行费用的处理
						strSQL = " insert into tbt_gathering ( c_gadate,c_amt,c_cursys,c_type,c_otheramt,"
								+ " c_payterms,c_contractnum,c_exrate,c_realamt,c_gesnum,"
								+ " c_gesnam,c_remark,c_bamt,c_intnalbankfee,c_oldlistno,c_feeno ) select c_gadate,'"
								+ namts[i]
								+ "',c_cursys,c_type,("
								+ namts[i]
								+ "/c_amt)*c_otheramt,"
								+ " c_payterms,'"
								+ contractnum
								+ "',c_exrate,("
								+ namts[i]
								+ "/c_amt)*c_realamt,c_gesnum,"
								+ " c_gesnam,c_gesnam+' '+convert(varchar(12),c_gadate,102)+' 预收款的分解','"
								+ namt
								+ "',"
								+ " ("
								+ namts[i]
								+ "/c_amt)*c_intnalbankfee,c_listno,'"
								+ seqno
								+ "' "
								+ " from tbt_gathering where c_listno='"
								+ listno + "'";
						
						// The insert copies the source receipt with c_amt set to the requested
						// amount and other, realised and bank fee amounts scaled by
						// requested/c_amt (source c_amt 2000, otheramt 40, request 500 gives 10).
						// c_bamt gets the unallocated remainder. If no shipment took any money,
						// the whole request is credited to the contract below.
						if (realnamt == 0 && StringUtils.isNotBlank(namts[i])) {
							realnamt = Double.valueOf(namts[i]);
						}
						
						dbManipulation.execUpdate(strSQL);
					} else if (!"".equals(shipmentnum)) { // 通过运单分解预收款

						// 更新由运单分解的款项，涉及其他费用和银行费用的处理

						strSQL = " insert into tbt_gathering ( c_gadate,c_amt,c_cursys,c_type,c_otheramt,"
								+ " c_payterms,c_contractnum,c_exrate,c_realamt,c_gesnum,"
								+ " c_gesnam,c_remark,c_bamt,c_billno,c_status,c_intnalbankfee,c_oldlistno,c_feeno ) select c_gadate,'"
								+ namts[i]
								+ "',c_cursys,c_type,("
								+ namts[i]
								+ "/c_amt)*c_otheramt,"
								+ " c_payterms,'"
								+ contractnum
								+ "',c_exrate,("
								+ namts[i]
								+ "/c_amt)*c_realamt,c_gesnum,"
								+ " c_gesnam,c_gesnam+' '+convert(varchar(12),c_gadate,102)+' 预收款的分解','"
								+ namt
								+ "','"
								+ shipmentnum
								+ "','2',"
								+ " ("
								+ namts[i]
								+ "/c_amt)*c_intnalbankfee,c_listno,'"
								+ seqno
								+ "' "
								+ " from tbt_gathering where c_listno='"
								+ listno + "'";
						// Same copy as the contract branch, but also records the shipment in
						// c_billno and sets c_status to '2'.
						if (realnamt == 0 && StringUtils.isNotBlank(namts[i])) {
							realnamt = Double.valueOf(namts[i]);
						}
						
						dbManipulation.execUpdate(strSQL);
					}
					

					/* 更新由合同分解的款项，涉及其他费用和银行费用的处理 */
					if (!"".equals(contractnum) && "".equals(shipmentnum)) { // 通过合同直接分解

						String listno_1 = "";
						// Finds the split row inserted above by its fee tag and source receipt; if
						// several match, the loop keeps the last.
						strSQL = "select c_listno from tbt_gathering where c_feeno = '"
								+ seqno + "' and c_oldlistno = '" + listno + "'";
						ArrayList arraylist2 = dbManipulation.execSQL(strSQL, 1);
						for (int j = 0; j < arraylist2.size(); j++) {
							listno_1 = sqlLiteral(((ArrayList) arraylist2.get(j)).get(0)
									.toString());// 获取分解款项的序号
						}

						// 每个冲销的运单各写一条明细; 没有冲销运单时写一条金额为0的明细
						for (int k = 0; !listno_1.equals("") && (k == 0 || k < shipamts.size()); k++) {
							// With no settled shipments, amt is still "0" and shipnum keeps
							// whatever the allocation loop last read, or "" if the query returned
							// nothing.
							if (k < shipamts.size()) {
								shipnum = ((String[]) shipamts.get(k))[0];
								amt = ((String[]) shipamts.get(k))[1];
							}
							// Detail row of type 'M' copied from the split row, with amounts
							// scaled by amt/c_amt, c_bamt '0', and c_oldlistno linking back to the
							// split row.
							strSQL = " insert into tbt_gathering ( c_gadate,c_amt,c_cursys,c_type,c_otheramt,"
									+ " c_payterms,c_contractnum,c_exrate,c_realamt,c_gesnum,"
									+ " c_gesnam,c_remark,c_bamt,c_intnalbankfee,c_billno,c_oldlistno ) select c_gadate,'"
									+ amt
									+ "',c_cursys,'M',("
									+ amt
									+ "/c_amt)*c_otheramt,"
									+ " c_payterms,c_contractnum,c_exrate,("
									+ amt
									+ "/c_amt)*c_realamt,c_gesnum,"
									+ " c_gesnam,c_gesnam+' '+convert(varchar(12),c_gadate,102)+' 预收款的分解','0',("
									+ amt
									+ "/c_amt)*c_intnalbankfee,'"
									+ shipnum
									+ "',c_listno "
									+ " from tbt_gathering where c_listno='"
									+ listno_1 + "'";
							dbManipulation.execUpdate(strSQL);
						}

					}
					// The source balance drops by the full requested amount, however much was
					// actually allocated to shipments.
					strSQL = "update tbt_gathering set c_bamt=isnull(c_bamt,0)-'"
							+ namts[i] + "' where c_listno='" + listno + "'";
					dbManipulation.execUpdate(strSQL);
					
					// Example: realnamt 500, source c_amt 2000, otheramt 40, bank fee 20 adds 500
					// to c_retamt and 10+5=15 to c_redamt.
					strSQL = " update tbt_salecontracth set c_retamt=isnull(c_retamt,0)+"
							+ realnamt.toString()
							+ ","
							+ " c_redamt=isnull(c_redamt,0)+(select ("
							+ realnamt
							+ "/c_amt)*isnull(c_otheramt,0)+("
							+ realnamt
							+ "/c_amt)*isnull(c_intnalbankfee,0) "
							+ " from tbt_gathering where c_listno='" + listno
							+ "')" + " where c_contractnum= '" + contractnum
							+ "'";
					dbManipulation.execUpdate(strSQL);					
				}
			}

			// Reached only after every item is processed; 1 means no exception was thrown.
			return 1;
		} catch (Exception ex1) {
			System.out.println("EarnestAmtBean--->decEarnestAmt-->strSQL:"
					+ strSQL);
			log
					.writeLog("ERROR", "", "", "EarnestAmtBean",
							"decEarnestAmt", strSQL);
			System.out.println("出现异常：EarnestAmtBean--->decEarnestAmt:"
					+ ex1.getMessage());
			return -1;
		} finally {
			try {
				// If the DBManipulation1 constructor failed, this throws NullPointerException,
				// which the inner catch only prints.
				dbManipulation.disConnect();
			} catch (Exception e) {
				System.out.println("EarnestAmtBean---->decEarnestAmt:关闭数据库失败:"
						+ e.getMessage());
			}
		}
	}

	/**
	 * 
	 * Title: judgeContractnumEarnest Description:判断预收款是否可以登记给该合同,
	 * 合同存在、未完全收汇
	 * 
	 * @param contractnum
	 *            String-合同号
	 * @return String-错误信息，如果为“”，则表示可以添加预收款
	 */
	public String judgeContractnumEarnest(String contractnum) {
		// Delegates with no shipment, so only the existence and shipment-count checks run.
		return this.judgeContractnumEarnest(contractnum, "");
	}

	/**
	 * Defaults amount to "0" and receipt number to "", selecting the no-amount branch below.
	 */
	public String judgeContractnumEarnest(String contractnum,
			String shipmentnums) {

		return this.judgeContractnumEarnest(contractnum, shipmentnums, "0", "");
	}

	/**
	 * 
	 * Title: judgeContractnumEarnest Description:判断预收款是否可以登记给该合同,
	 * 合同存在、未完全收汇，分解金额不大于合同的未结金额
	 * 
	 * @param contractnum
	 *            String-合同号
	 * @param shipmentnums
	 *            String-发票号
	 * @param amt
	 *            String-分解金额
	 * @param listno
	 *            String-款项序号
	 * @return String-错误信息，如果为“”，则表示可以添加预收款
	 */
	public String judgeContractnumEarnest(String contractnum,
			String shipmentnums, String amt, String listno) {

		DBManipulation1 dbManipulation = null;
		contractnum = Utils.nullToSpace(contractnum);
		shipmentnums = Utils.nullToSpace(shipmentnums);
		listno = Utils.nullToSpace(listno);
		if ("".equals(listno)) {
			listno = "";
		}
		amt = Utils.nullToDefault(amt, "0");
		ArrayList al_Tmp = new ArrayList();
		Iterator it;
		String strreturn = "";
		String strSQL = null;
		String tempamt = "";

		try {
			dbManipulation = new DBManipulation1("usr");

			// A plain string test: only "0" skips the amount check, so "0.00" is still compared
			// against the open amount.
			if (!amt.equals("0")) {

				// pendpay is the contract amount minus all type 'P' receipts on the contract
				// except the one being edited. Example: contract 5000, other receipts 3000, open
				// 2000; amount 2500 is rejected.
				strSQL = " select (isnull(sh.c_amt,0)-isnull((select sum(isnull(tg.c_amt,'0.00')) from DBA.tbt_gathering as tg where sh.c_contractnum=tg.c_contractnum "
						+ "and tg.c_type='P' and c_listno<>'"
						+ sqlLiteral(listno)
						+ "'),0.00)) as pendpay"
						+ " from tbt_salecontracth as sh "
						+ " where sh.c_contractnum='"
						+ sqlLiteral(contractnum)
						+ "' and sh.c_status in ('2','6')";

				al_Tmp = dbManipulation.execSQL(strSQL, 1);
				it = al_Tmp.iterator();
				if (it.hasNext()) {
					ArrayList templist = (ArrayList) it.next();

					tempamt = templist.get(0) == null ? "0" : templist.get(0)
							.toString().trim();
					if (Double.valueOf(amt) > Double.valueOf(tempamt)) {
						strreturn = "登记给合同号为" + contractnum
								+ "的金额大于该合同的未结金额:" + tempamt + ",不允许登记给该合同！";
					}
				} else {
					// No row means the contract is absent or not in status 2 or 6.
					strreturn = contractnum + " 号合同可能不存在或收汇完成，不允许增加预收款！";
				}
			} else {
				// Empty contract with a zero amount returns "" without querying.
				if ("".equals(contractnum) == false) {
					// Accepts a contract in status 2, 5 or 6 with nothing received yet, or a
					// status 5 contract with a shipment whose balance status is not '3'.
					strSQL = "select 1 from tbt_salecontracth as sh,tbt_shipmenth as sp where sh.c_contractnum='"
							+ sqlLiteral(contractnum)
							+ "' and "
							+ "((isnull(sh.c_recamt,0)=0 and sh.c_status in ('2','5','6')) "
							+ " or(sh.c_status ='5' and sh.c_contractnum =sp.c_contractnum and sp.c_balastatus <> '3'))";

					al_Tmp = dbManipulation.execSQL(strSQL, 1);
					it = al_Tmp.iterator();
					if (it.hasNext()) {						
						
						// 如果该合同号对应有多个运单，则必须填写发票号
						ArrayList arraylist = new ArrayList();
						strSQL = "select c_shipmentnum from tbt_shipmenth where "
								+ " (c_contractnum = '"
								+ sqlLiteral(contractnum)
								+ "' or "
								+ " c_contractnum like '%"
								+ sqlLiteral(contractnum)
								+ ",%' or "
								+ " c_contractnum like '%,"
								+ sqlLiteral(contractnum)
								+ "%' )"
								+ " and c_status = '2' and c_balastatus in ('0','1')";						
						arraylist = dbManipulation.execSQL(strSQL, 1);
						// More than one open status-2 shipment on the contract means a shipment
						// number must be supplied; any non-empty value passes.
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
		} catch (Exception ex1) {
			System.out
					.println("EarnestAmtBean-->judgeContractnumEarnest-->strSQL:"
							+ strSQL);
			log.writeLog("ERROR", "", "", "EarnestAmtBean",
					"judgeContractnumEarnest", strSQL);
			// Unlike decEarnestAmt, failures are logged and rethrown to the caller as
			// EJBException.
			throw new EJBException(ex1.getMessage());
		} finally {
			try {
				dbManipulation.disConnect();
			} catch (Exception e) {
				System.out
						.println("EarnestAmtBean---->judgeContractnumEarnest:关闭数据库失败:"
								+ e.getMessage());
			}
		}
		return strreturn;
	}

	/**
	 * 
	 * Title: judgeCursys Description:判断分解的币种是否一致
	 * 
	 * @param ma
	 *            Map-contractnum 合同号, shipmentnums 发票号, cursys 币种
	 * @return String-如果币种一致，则返回“”，如果币种不一致，则返回提示信息
	 */
	public String judgeCursys(Map<String, Object> ma) {

		DBManipulation1 dbManipulation = null;

		String contractnum = (String) ma.get("contractnum");
		String shipmentnums = (String) ma.get("shipmentnums");
		String cursys = (String) ma.get("cursys");
		contractnum = Utils.nullToSpace(contractnum);
		shipmentnums = Utils.nullToSpace(shipmentnums);
		cursys = Utils.nullToSpace(cursys);
		ResultSet rs = null;
		String strreturn = "";
		String strSQL = null;

		try {
			dbManipulation = new DBManipulation1("usr");

			// A blank contract returns "" without any query.
			if (StringUtils.isNotBlank(contractnum)) {

				strSQL = " select 1 from tbt_salecontracth as tg  where tg.c_contractnum = '"
						+ sqlLiteral(contractnum)
						+ "' "
						+ " and tg.c_cursys = '"
						+ sqlLiteral(cursys) + "'";

				rs = dbManipulation.execSQL(strSQL);

				// No row means the contract does not exist or its currency differs from cursys.
				if (!rs.next()) {
					strreturn = contractnum + "的分解币种不一致";
				}
			}
		} catch (Exception ex1) {
			throw new EJBException(ex1.getMessage());
		} finally {
			try {
				dbManipulation.disConnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return strreturn;
	}

	/**
	 * Doubles single quotes so the value can sit inside a quoted SQL literal (O'Neil becomes
	 * O''Neil); null turns into the text "null".
	 */
	private static String sqlLiteral(String value) {
		return String.valueOf(value).replace("'", "''");
	}

}
