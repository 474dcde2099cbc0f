/*
 * Builds the localized grid XML that lists contracts still waiting for an advance-payment
 * registration, and runs three tenant-scoped database actions: marking a gathering plan complete,
 * deleting a gathering registration, and refreshing a shipment's advance amount. The XML method
 * takes its labels from a per-user language setting read through optSesEJB and its rows from
 * YGenerateContractGather. updEarnestAmt reads the shipment status itself before handing off to
 * shipSes. Each database method opens its own DBManipulation1 connection for the resolved tenant
 * and closes it in finally, and every failure is printed, logged and rethrown as EJBException.
 */
package trade.earnest;
import common.db.DBManipulation1;
import common.log.Logger;
import common.utils.Utils;

import doclib.ExceptionHandle;
import enterepknl.OptSesEJBBean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import javax.ejb.EJBException;

import shipment.ShipSesBean;

/**
 * 预收款金额模块
 */
public class EarnestAmtBean {
    static Logger log = new Logger();
    /**
     * Must be assigned before YGenerateContractGatherXML runs, because it supplies the LANGUAGEFLG
     * user setting; if it is null, the failure surfaces as an EJBException from the catch block.
     */
    OptSesEJBBean optSesEJB = null;
    /**
     * Must be assigned before updEarnestAmt meets a shipment with status 2, since the amount
     * update itself is delegated to it.
     */
    ShipSesBean shipSes = null;



	/**
	 * 生成预收款登记
	 */
	public StringBuffer YGenerateContractGatherXML(String tenantID, String usr_id, String usrName, String colid, String strorder){
		StringBuffer strXML = new StringBuffer();
		try {
			String language = optSesEJB.getOptUsrSet(tenantID, usr_id, "LANGUAGEFLG");
			// A missing setting falls back to zh-cn. Only the exact value en-us selects English
			// labels, and any other value gets the Chinese headers.
			language = Utils.nullToDefault(language, "zh-cn");		
			
			strXML.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"); 
			strXML.append("<root>");                                     
			strXML.append("<metadata category=\"page\">");               
			strXML.append("<item name=\"title\">待生成预收款登记的合同</item>");
			strXML.append("</metadata>");                                
			strXML.append("<metadata category=\"grid\">");   
			
			//添加表头信息
			strXML.append("<rows name=\"grid1\">");
			// Both branches declare the same eleven column ids in the same order, so the row cells
			// below line up with either language; only the labels and some widths differ.
			strXML.append("<head>");                                 
			if (language.equals("en-us")) {
				strXML.append("<column id=\"contract\"  hideFlag=\"false\" type=\"ro\" sort=\"str\" width=\"100\">Contract No.</column>"); 
				strXML.append("<column id=\"gesnam\"  hideFlag=\"false\" type=\"ro\" sort=\"str\" width=\"120\">Customer Name</column>"); 
				strXML.append("<column id=\"stfnam\"  hideFlag=\"false\" type=\"ro\" sort=\"str\" width=\"80\">Sales</column>"); 
				strXML.append("<column id=\"cursys\"  hideFlag=\"false\" type=\"ro\" sort=\"str\" width=\"50\">CursysS</column>"); 
				strXML.append("<column id=\"exrate\"  hideFlag=\"false\" type=\"ro\" sort=\"int\" width=\"50\">Exchange Rate</column>"); 
				strXML.append("<column id=\"pdate\"  hideFlag=\"false\" type=\"ro\" sort=\"str\" width=\"100\">Advance Payment Date</column>"); 
				strXML.append("<column id=\"amt\"  hideFlag=\"false\" type=\"ro\" sort=\"int\" width=\"100\">Advance Payment Amount</column>"); 
				strXML.append("<column id=\"pendpay\"  hideFlag=\"false\" type=\"ro\" sort=\"int\" width=\"80\">Remain Payment</column>"); 
				strXML.append("<column id=\"remark\"  hideFlag=\"false\" type=\"ro\" sort=\"str\" width=\"100\">Remarks</column>"); 
				strXML.append("<column id=\"genarate\"  hideFlag=\"false\" type=\"img\" sort=\"imgbtn\" width=\"80\">Generate Pre-payment</column>"); 
				strXML.append("<column id=\"complate\"  hideFlag=\"false\" type=\"img\" sort=\"imgbtn\" width=\"80\">Completed</column>");
			} else {
				strXML.append("<column id=\"contract\"  hideFlag=\"false\" type=\"ro\" sort=\"str\" width=\"100\">合同号</column>"); 
				strXML.append("<column id=\"gesnam\"  hideFlag=\"false\" type=\"ro\" sort=\"str\" width=\"120\">客户名称</column>"); 
				strXML.append("<column id=\"stfnam\"  hideFlag=\"false\" type=\"ro\" sort=\"str\" width=\"80\">业务员</column>"); 
				strXML.append("<column id=\"cursys\"  hideFlag=\"false\" type=\"ro\" sort=\"str\" width=\"50\">币种</column>"); 
				strXML.append("<column id=\"exrate\"  hideFlag=\"false\" type=\"ro\" sort=\"int\" width=\"50\">汇率</column>"); 
				strXML.append("<column id=\"pdate\"  hideFlag=\"false\" type=\"ro\" sort=\"str\" width=\"75\">预收款日期</column>"); 
				strXML.append("<column id=\"amt\"  hideFlag=\"false\" type=\"ro\" sort=\"int\" width=\"80\">预计收款金额</column>"); 
				strXML.append("<column id=\"pendpay\"  hideFlag=\"false\" type=\"ro\" sort=\"int\" width=\"80\">剩余货款</column>"); 
				strXML.append("<column id=\"remark\"  hideFlag=\"false\" type=\"ro\" sort=\"str\" width=\"100\">备注</column>"); 
				strXML.append("<column id=\"genarate\"  hideFlag=\"false\" type=\"img\" sort=\"imgbtn\" width=\"75\">生成预收款</column>"); 
				strXML.append("<column id=\"complate\"  hideFlag=\"false\" type=\"img\" sort=\"imgbtn\" width=\"75\">计划已完成</column>");
			}
			strXML.append("</head>");
			
			
			//取的待生成预收款登记的合同数据
			ArrayList al1 = YGenerateContractGather(tenantID,usr_id,colid,strorder);
			
			// A null or empty result still yields a valid document with just the header, because
			// the closing tags are appended after this block.
			if(al1 != null && al1.size() >0){
				for (int k = 0; k < al1.size(); k++) {
					// Row ids are the current millisecond count with the loop index appended as
					// text, e.g. 5000 and k = 12 give 500012, so rows built within the same
					// millisecond stay distinct.
					Date dates = new Date();	
					ArrayList al = (ArrayList)al1.get(k);
						if (al != null) {
							strXML.append("<row id=\"" + dates.getTime() + k + "\">");
							// Each inner list is read by position: 0 contract, 1 customer, 2
							// sales, 3 currency, 4 rate, 5 date, 6 amount, 7 remark, 8 plan
							// sequence number, 9 remaining amount. Null values become empty cells,
							// and all text is escaped for XML.
							strXML.append("<cell>" + Utils.specialCharForXml(al.get(0) == null ? "":al.get(0).toString().trim()) + "</cell>");
							strXML.append("<cell>" + Utils.specialCharForXml(al.get(1) == null ? "" :al.get(1).toString().trim()) + "</cell>");
							strXML.append("<cell>" + Utils.specialCharForXml(al.get(2) == null ? "" :al.get(2).toString().trim()) + "</cell>");
							strXML.append("<cell>" + Utils.specialCharForXml(al.get(3) == null ? "" :al.get(3).toString().trim()) + "</cell>");//币种
							strXML.append("<cell>" + Utils.specialCharForXml(al.get(4) == null ? "" :al.get(4).toString().trim()) + "</cell>");//汇率
							strXML.append("<cell>" + Utils.specialCharForXml(Utils.emptyStrReturn10LengthTimestamp(al.get(5) == null ? "" :al.get(5).toString().trim())) + "</cell>");
							strXML.append("<cell>" + Utils.specialCharForXml(al.get(6) == null ? "" :al.get(6).toString().trim()) + "</cell>");
							// Index 9 is written before index 7 to match the header order, where
							// remaining payment precedes remarks. A null remaining amount is
							// treated as zero.
							String pend = al.get(9) == null ? "0.00" : al.get(9).toString().trim();
							
							pend = Utils.specialChar(pend);
							BigDecimal bigcost = new BigDecimal(pend);
							// Rounds to two places with exact ties going down, e.g. 12.345 becomes
							// 12.34, 12.346 becomes 12.35 and 5 becomes 5.00. A non-numeric value
							// throws here and aborts the whole grid.
							bigcost = bigcost.setScale(2,BigDecimal.ROUND_HALF_DOWN);
							//剩余货款
							strXML.append("<cell>" + Utils.specialCharForXml(bigcost.toString()) + "</cell>");
							
							strXML.append("<cell>" + Utils.specialCharForXml(al.get(7) == null ? "" :al.get(7).toString().trim()) + "</cell>");
							// The action cells pass the contract number and sequence number to the
							// page's opendetail and complate calls. complate also receives this
							// row's id so that the page can address the row it acts on.
							strXML.append("<cell>" + Utils.specialCharForXml("../image/edit.gif^生成预收款^^^opendetail(\""+al.get(0).toString().trim()+"\",\""+al.get(8).toString().trim()+"\")") + "</cell>");
							strXML.append("<cell>" + Utils.specialCharForXml("../image/edit.gif^计划完成^^^complate(\""+al.get(0).toString().trim()+"\",\""+al.get(8).toString().trim()+"\",\""+dates.getTime() + k+"\")") + "</cell>");
							strXML.append("</row>");
				}
			}
		}
		// These closing tags are appended even when no rows were found, which keeps the document
		// well formed.
		strXML.append("</rows>");
		strXML.append("</metadata>");
		strXML.append("</root>");
		
		return strXML;
		
	} catch (Exception ex) {
		System.out
				.println("EarnestAmtBean-->YGenerateContractGatherXML-->strXML="+ strXML);
		
		// Before this, the partly built XML is printed to show where building stopped. The fully
		// qualified codset ExceptionHandle then turns the message into the error text with code 3.
		String error = codset.ExceptionHandle.exceptionHandle(
				3, ex.getMessage());
		log.writeLog("ERROR", "", "", "EarnestAmtBean", "YGenerateContractGatherXML", ex.getMessage());
		throw new EJBException(error);
	}
}

	/**
	 *计划完成功能
	 */
	public void complatePlan(String tenantID,String ContractNum,String SeqNo){
		String strSql = "";
		DBManipulation1 dbManipulation = null;
		try {
			// The tenant id is resolved before connecting. Single quotes in both values are
			// doubled before they are embedded as string literals, and String.valueOf turns a null
			// argument into the text null. The update sets status 2 only on the plan row that
			// matches both the sequence number and the contract; if no row matches, nothing
			// changes.
			tenantID = Utils.getTenantID(tenantID);
			dbManipulation = new DBManipulation1("usr", tenantID);			
			// 单引号转义, 防止SQL注入
			strSql = "update tbt_gatherplan set c_status = '2'" +
					" where c_seqno = '"+String.valueOf(SeqNo).replace("'", "''")+"' and c_contractnum = '"+String.valueOf(ContractNum).replace("'", "''")+"'";
			dbManipulation.execUpdate(strSql);
			
		} catch (Exception ex) {
			System.out
					.println("EarnestAmtBean-->complatePlan-->strSql="+ strSql);
			
			String error = codset.ExceptionHandle.exceptionHandle(
					3, ex.getMessage());
			log.writeLog("ERROR", "", "", "EarnestAmtBean", "complatePlan", ex.getMessage());
			throw new EJBException(error);
		} finally {
			try {
				// Errors while closing are ignored, so they never replace an exception already
				// thrown in the try block.
				dbManipulation.disConnect();
			} catch (Exception ex) {
			}
		}		
	}
	/**
	 * 删除登记数据
	 */
	public void dodelete(String tenantID,String seqno) {
		String strSql = "";
		DBManipulation1 dbManipulation = null;
		try {
			tenantID = Utils.getTenantID(tenantID);
			dbManipulation = new DBManipulation1("usr", tenantID);			
			// 单引号转义, 防止SQL注入
			strSql = "delete from tbt_gathering where c_listno = '" + String.valueOf(seqno).replace("'", "''") + "'";
			// Removes every tbt_gathering row whose c_listno equals the given value, with single
			// quotes doubled first. Finding no matching row is not an error.
			dbManipulation.execUpdate(strSql);
			
		} catch (Exception ex) {
			System.out
					.println("EarnestAmtBean-->dodelete-->strSql="+ strSql);
			
			String error = codset.ExceptionHandle.exceptionHandle(
					3, ex.getMessage());
			log.writeLog("ERROR", "", "", "EarnestAmtBean", "dodelete", ex.getMessage());
			throw new EJBException(error);
		} finally {
			try {
				dbManipulation.disConnect();
			} catch (Exception ex) {
			}
		}
	}


	/**
	 * 更新预收款金额
	 */
	public boolean updEarnestAmt(String tenantID,String shipmentnum) {
		String strSql = "";
		DBManipulation1 dbManipulation = null;
		boolean b=false;
		ArrayList arraylist = null;
		String status = "";
		try {
			tenantID = Utils.getTenantID(tenantID);
			dbManipulation = new DBManipulation1("usr", tenantID);
			
			
			// 单引号转义, 防止SQL注入
			strSql = "select isnull(c_status,'') from tbt_shipmenth where c_shipmentnum='"+String.valueOf(shipmentnum).replace("'", "''")+"'";
			// The status is read through isnull, so a null column comes back as an empty string
			// rather than null.
			arraylist = dbManipulation.execSQL(strSql, 1);
			
			// Only the first row's first column is used. If no shipment matches, status stays
			// empty.
			if (arraylist.size()>0)
				status = (String)((ArrayList)arraylist.get(0)).get(0);
			
			// Only status 2 triggers the delegated update, whose result becomes the return value.
			// Any other status, or a missing shipment, returns false and changes nothing.
			if (status.equals("2"))
				b = shipSes.updEarnestAmt(shipmentnum);			
			
		} catch (Exception ex) {
			System.out
					.println("EarnestAmtBean-->updEarnestAmt-->strSql="+ strSql);
			
			String error = codset.ExceptionHandle.exceptionHandle(
					3, ex.getMessage());
			log.writeLog("ERROR", "", "", "EarnestAmtBean", "updEarnestAmt", ex.getMessage());
			throw new EJBException(error);
		} finally {
			try {
				dbManipulation.disConnect();
			} catch (Exception ex) {
			}
		}
		return b;
	}

}
