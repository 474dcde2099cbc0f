package trade.earnest;

import common.db.DBConnectionManager;
import common.log.Logger;
import enterepknl.OptSesEJBBean;
import enterepknl.UsrPrmSesEJBBean;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class EarnestAmtBean {
	static Logger log = new Logger();
	UsrPrmSesEJBBean usrPrmSesEJB = null;
	OptSesEJBBean optSesEJB = null;
	DBConnectionManager manager = DBConnectionManager.getInstance();

	/**
	 * 查询订金金额加减查询
	 * @param tenantID-----租户ID
	 * @param strWhere-----查询条件
	 * @param usr_id-----用户账号
	 * @param pageCount-----查询记录条数
	 * @param pageIndex-----页码
	 * @return 查询结果
	 */
	private HashMap SearchContractGather(String tenantID, String strWhere,
			 String usr_id,  int pageCount, 
			int pageIndex, String colid, String strorder) {
		HashMap hm = new HashMap();
		String strSQL = null;
		String strsql = null;
		ArrayList al_Tmp = new ArrayList(); // 记录
		int count = 0;
		Connection connUsr = null;
		String Watalltrk = "N"; // 单据全程跟踪开关

		String stfnum = "";

		try {
			if (tenantID == null) {
				tenantID = "";
			}
			tenantID = tenantID.trim();
			if (usr_id == null) {
				usr_id = "";
			}
			usr_id = usr_id.trim();
			if (!usr_id.equals("")) {
				Vector v = (Vector) usrPrmSesEJB.getSubPrmGrpOrUsrDtl(tenantID,
						"watalltrk", Character.valueOf('U'));
				if (v.contains(usr_id)) {
					Watalltrk = "Y";
				}
				// 业务员用户查询出其所在的自己的gesnam
				if(!Watalltrk.equals("Y")) {
					HashMap stf = usrPrmSesEJB.getUsrinfByusrid(tenantID, usr_id);
					if (stf != null) {
						stfnum = ((stf.get("c_stf_id") == null)?"":stf.get("c_stf_id").toString().trim()); // 工号
					}
					// 业务员分摊列表
					strsql = "select ug.c_gesnum from tba_usrges as ug where ug.c_stfnum = ?";
				}
			}

			if(colid == null || "".equals(colid)){
				colid = " tgh.c_gadate ";
			}
			if(strorder == null || "".equals(strorder)){
				strorder = "desc";
			}
			
			connUsr = manager.getConnection("usr", tenantID);
			if (strWhere == null) {
				strWhere = "";
			}

			strSQL = "select tgh.c_listno,tgh.c_contractnum as contract,tgh.c_gesnum,tgh.c_gesnam as gesnam,"
					+ "tgh.c_gadate as gdate,tgh.c_amt as amt,tgh.c_cursys as cursys,tgh.c_payterms as paymode,"
					+ "tgh.c_otheramt as otheramt,tgh.c_exrate,tgh.c_realamt as realamt,tgh.c_remark,"
					+ "tgh.c_bamt as ramt,tgh.c_billno as shipment,tgh.c_status,"
					+ "isnull(tgh.c_intnalbankfee,0.00) as intnalbankfee,tgh.c_subnam,tgh.c_stfnum "
					+ "from tbt_gathering as tgh where  tgh.c_type='P' " + strWhere;
			strSQL += " order by "+colid+" "+strorder;
			Statement st = connUsr.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
			
			ArrayList al_Tmp2 = new ArrayList();
			// 业务员查询权限分摊
			if (strsql != null) {
				PreparedStatement ps2 = connUsr.prepareStatement(strsql);
				ps2.setString(1, stfnum);
		    	ResultSet rs2 = ps2.executeQuery();
		    	  while (rs2.next()) {
		    		  if (rs2.getString(1) != null) {
		    			  if(!"".equals(rs2.getString(1).toString().trim())){
		    				  al_Tmp2.add(rs2.getString(1).toString().trim());
		    			  }	    			  
		    		  }
		    	  }
		    	  ps2.close();
		      }

			ResultSet rs = st.executeQuery(strSQL);
			String gesnum = ""; //客户编号
			String subnam = "";
			String gathStfnum = ""; // 预收款对应纪录工号
			String isolate = optSesEJB.getOptVal(tenantID,"GESTRKORDBYSALEFLG");

			while (rs.next()) {
				ArrayList al_Tmp3 = new ArrayList();
				gesnum = rs.getString(3) == null ? "" : rs.getString(3).toString().trim();
				subnam = rs.getString(17) == null ? "" : rs.getString(17).toString().trim();
				gathStfnum = rs.getString(18) == null ? "" : rs.getString(18).toString().trim();

				if(!Watalltrk.equals("Y")){
					if ("".equals(subnam) && "".equals(gathStfnum)) {
						//判断客户是否在业务员分摊列表中
						if (al_Tmp2.size() > 0 && al_Tmp2.contains(gesnum)) {
							if (count >= pageCount * (pageIndex - 1) && count < pageCount * pageIndex) {
								al_Tmp3.add(rs.getString(1));
					            al_Tmp3.add(rs.getString(2));
					            al_Tmp3.add(rs.getString(3));
					            al_Tmp3.add(rs.getString(4));
					            al_Tmp3.add(rs.getString(5));
					            al_Tmp3.add(rs.getString(6));
					            al_Tmp3.add(rs.getString(7));
					            al_Tmp3.add(rs.getString(8));
					            al_Tmp3.add(rs.getString(9));
					            al_Tmp3.add(rs.getString(10));
					            al_Tmp3.add(rs.getString(11));
					            al_Tmp3.add(rs.getString(12));
					            al_Tmp3.add(rs.getString(13));
					            al_Tmp3.add(rs.getString(14));
					            al_Tmp3.add(rs.getString(15));
					            al_Tmp3.add(rs.getString(16));
					            al_Tmp.add(al_Tmp3);
							}					
							count++;
						}
					}else{
						if((!"".equals(stfnum) && stfnum.equals(gathStfnum)) || usr_id.equals(subnam)){
							if (count >= pageCount * (pageIndex - 1) && count < pageCount * pageIndex) {
								al_Tmp3.add(rs.getString(1));
					            al_Tmp3.add(rs.getString(2));
					            al_Tmp3.add(rs.getString(3));
					            al_Tmp3.add(rs.getString(4));
					            al_Tmp3.add(rs.getString(5));
					            al_Tmp3.add(rs.getString(6));
					            al_Tmp3.add(rs.getString(7));
					            al_Tmp3.add(rs.getString(8));
					            al_Tmp3.add(rs.getString(9));
					            al_Tmp3.add(rs.getString(10));
					            al_Tmp3.add(rs.getString(11));
					            al_Tmp3.add(rs.getString(12));
					            al_Tmp3.add(rs.getString(13));
					            al_Tmp3.add(rs.getString(14));
					            al_Tmp3.add(rs.getString(15));
					            al_Tmp3.add(rs.getString(16));
					            al_Tmp.add(al_Tmp3);
							}				            
							count++;
						}else{
							//判断客户是否在业务员分摊列表中
							if (al_Tmp2.size() > 0 && al_Tmp2.contains(gesnum)) {
								if(!"N".equals(isolate)){
									continue;
								}
								if (count >= pageCount * (pageIndex - 1) && count < pageCount * pageIndex) {
									al_Tmp3.add(rs.getString(1));
									al_Tmp3.add(rs.getString(2));
									al_Tmp3.add(rs.getString(3));
									al_Tmp3.add(rs.getString(4));
									al_Tmp3.add(rs.getString(5));
									al_Tmp3.add(rs.getString(6));
									al_Tmp3.add(rs.getString(7));
									al_Tmp3.add(rs.getString(8));
									al_Tmp3.add(rs.getString(9));
									al_Tmp3.add(rs.getString(10));
									al_Tmp3.add(rs.getString(11));
									al_Tmp3.add(rs.getString(12));
									al_Tmp3.add(rs.getString(13));
									al_Tmp3.add(rs.getString(14));
									al_Tmp3.add(rs.getString(15));
									al_Tmp3.add(rs.getString(16));
									al_Tmp.add(al_Tmp3);
								}						
								count++;
							}
						}
					}
				}else{
					if (count >= pageCount * (pageIndex - 1) && count < pageCount * pageIndex) {
						al_Tmp3.add(rs.getString(1));
			            al_Tmp3.add(rs.getString(2));
			            al_Tmp3.add(rs.getString(3));
			            al_Tmp3.add(rs.getString(4));
			            al_Tmp3.add(rs.getString(5));
			            al_Tmp3.add(rs.getString(6));
			            al_Tmp3.add(rs.getString(7));
			            al_Tmp3.add(rs.getString(8));
			            al_Tmp3.add(rs.getString(9));
			            al_Tmp3.add(rs.getString(10));
			            al_Tmp3.add(rs.getString(11));
			            al_Tmp3.add(rs.getString(12));
			            al_Tmp3.add(rs.getString(13));
			            al_Tmp3.add(rs.getString(14));
			            al_Tmp3.add(rs.getString(15));
			            al_Tmp3.add(rs.getString(16));
			            al_Tmp.add(al_Tmp3);
					}	
					count++;
				}				
			}
			rs.last();
			rs.close();
			st.close();

		} catch (Exception ex) {
			System.out.println("EarnestAmtBean-->SearchContractGather-->strSQL:" + strSQL);
			log.writeLog("ERROR", "", "", "EarnestAmtBean", "SearchContractGather", strSQL);
			System.out.println("出现异常：EarnestAmtBean--->SearchContractGather:"+ ex.getMessage());
			throw new javax.ejb.EJBException(ex.getMessage());
			
		} finally {
			try {
				if (connUsr != null)
					manager.freeConnection("usr" + tenantID, connUsr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		hm.put("Record", al_Tmp);
		hm.put("allCount", count + "");
		return hm;

	}
}
