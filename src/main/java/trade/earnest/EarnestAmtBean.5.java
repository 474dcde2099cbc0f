package trade.earnest;
import common.log.Logger;
import common.utils.Utils;

import doclib.ExceptionHandle;
import enterepknl.OptSesEJBBean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.ejb.EJBException;

public class EarnestAmtBean {
	static Logger log = new Logger();
	OptSesEJBBean optSesEJB = null ;
	public StringBuffer getContractGather(String tenantID,String usr_id,String usrName,String check,String stat,String helpmark,String bdate,
			String edate,int pageCount,int pageIndex,String colid,String strorder) {
		//变量定义
		StringBuffer strXML = new StringBuffer();
		HashMap hm = new HashMap();		
		String strWhere = "";		
		try {
			String language = optSesEJB.getOptUsrSet(tenantID, usr_id, "LANGUAGEFLG");
			language = Utils.nullToDefault(language, "zh-cn");
			String optValue = optSesEJB.getOptUsrSet(tenantID,usr_id,"ROWPERDEFAULTPAG");
			optValue = Utils.nullToDefault(optValue,"20");
			String optValue2 = optSesEJB.getOptUsrSet(tenantID,usr_id,"ROWPERPAG");		
			optValue2 = Utils.nullToDefault(optValue2,"5;10;20;50;100");	

			StringTokenizer stToken2 = new StringTokenizer(optValue2,";");
			ArrayList al1 = new ArrayList();
			while(stToken2.hasMoreTokens()){
				al1.add(stToken2.nextToken());				
			}

			int Pflag = 0;
			for(int k=0;k<al1.size();k++){
				if(al1.get(k).toString().trim().equals(optValue)){
					Pflag = 1;
					break;
				}						
			}
			if(Pflag == 0){
				stToken2 = new StringTokenizer(optValue2,";");
				optValue = stToken2.nextToken();
			}			
			if(pageCount==0&&optValue!=null){
				pageCount = Integer.parseInt(optValue);
			}

			Utils util = new Utils();
			check = Utils.nullToSpace(check);
			stat = Utils.nullToSpace(stat);
			// 单引号转义，防止拼接SQL时被注入
			helpmark = Utils.nullToSpace(helpmark).replace("'", "''");
			bdate = Utils.nullToDefault(bdate,"1900-01-01").replace("'", "''");
			edate = Utils.nullToDefault(edate,"3000-01-01").replace("'", "''");
			
			String tmpstr = "";
			if(util.isNumeric(helpmark)){
				tmpstr = new StringBuilder(" or isnull(tgh.c_amt,'')='").append(helpmark).append("' ").toString();
			}else{
				tmpstr = new StringBuilder(" or isnull(tgh.c_amt,'') like '%").append(helpmark).append("%' ").toString();
			}
			if("0".equals(check)){ //已分配合同
				if("1".equals(stat)){	//全部冲销
					strWhere = new StringBuilder(" and (isnull(tgh.c_contractnum,'')!='' or isnull(tgh.c_billno,'')!='') ")
					.append(" and tgh.c_amt=tgh.c_bamt ") 
					.append(" and (tgh.c_gadate between '").append(bdate).append("' and '").append(edate).append("' or tgh.c_gadate = '1900-01-01')")
					.append(" and (lower(isnull(tgh.c_contractnum,'')) like lower('%").append(helpmark).append("%') or ")
					.append(" lower(isnull(tgh.c_billno,'')) like lower('%").append(helpmark).append("%') ")
					.append("or lower(isnull(tgh.c_gesnum,'')) like lower('%").append(helpmark).append("%') ")
					.append("or lower(isnull(tgh.c_gesnam,'')) like lower('%").append(helpmark).append("%') ")
					.append(tmpstr)
					.append(")").toString();
				}else if("2".equals(stat)){	//部分冲销
					strWhere = new StringBuilder(" and (isnull(tgh.c_contractnum,'')!='' or isnull(tgh.c_billno,'')!='') ")
					.append(" and ((tgh.c_amt>0 and tgh.c_amt>tgh.c_bamt and tgh.c_bamt>0) or (tgh.c_amt<0 and tgh.c_amt<tgh.c_bamt and tgh.c_bamt<0)) ")
					.append(" and (tgh.c_gadate between '").append(bdate).append("' and '").append(edate).append("' or tgh.c_gadate = '1900-01-01')")
					.append(" and (lower(isnull(tgh.c_contractnum,'')) like lower('%").append(helpmark).append("%') or ")
					.append(" lower(isnull(tgh.c_billno,'')) like lower('%").append(helpmark).append("%') ")
					.append("or lower(isnull(tgh.c_gesnum,'')) like lower('%").append(helpmark).append("%') ")
					.append("or lower(isnull(tgh.c_gesnam,'')) like lower('%").append(helpmark).append("%') ")
					.append(tmpstr)
					.append(")").toString();
				}else if("3".equals(stat)){//冲销未开始
					strWhere = new StringBuilder(" and (isnull(tgh.c_contractnum,'')!='' or isnull(tgh.c_billno,'')!='') ")
					.append(" and tgh.c_bamt=0 ")
					.append(" and (tgh.c_gadate between '").append(bdate).append("' and '").append(edate).append("' or tgh.c_gadate = '1900-01-01')")
					.append(" and (lower(isnull(tgh.c_contractnum,'')) like lower('%").append(helpmark).append("%') or ")
					.append(" lower(isnull(tgh.c_billno,'')) like lower('%").append(helpmark).append("%') ")
					.append("or lower(isnull(tgh.c_gesnum,'')) like lower('%").append(helpmark).append("%') ")
					.append("or lower(isnull(tgh.c_gesnam,'')) like lower('%").append(helpmark).append("%') ")
					.append(tmpstr)
					.append(")").toString();
				}else{//已开始冲销
					strWhere = new StringBuilder(" and (isnull(tgh.c_contractnum,'')!='' or isnull(tgh.c_billno,'')!='') ")
					.append(" and ((tgh.c_amt>0 and tgh.c_bamt>0) or (tgh.c_amt<0 and tgh.c_bamt<0)) ")
					.append(" and (tgh.c_gadate between '").append(bdate).append("' and '").append(edate).append("' or tgh.c_gadate = '1900-01-01')")					
					.append(" and (lower(isnull(tgh.c_contractnum,'')) like lower('%").append(helpmark).append("%') or ")
					.append(" lower(isnull(tgh.c_billno,'')) like lower('%").append(helpmark).append("%') ")
					.append("or lower(isnull(tgh.c_gesnum,'')) like lower('%").append(helpmark).append("%') ")
					.append("or lower(isnull(tgh.c_gesnam,'')) like lower('%").append(helpmark).append("%') ")
					.append(tmpstr)
					.append(")").toString();
				}
			}else if("1".equals(check)){ //未分配合同
				if("1".equals(stat)){	//全部冲销
					strWhere = new StringBuilder(" and isnull(tgh.c_contractnum,'')='' and isnull(tgh.c_billno,'')='' ")
					.append(" and tgh.c_amt=tgh.c_bamt ") 
					.append(" and (tgh.c_gadate between '").append(bdate).append("' and '").append(edate).append("' or tgh.c_gadate = '1900-01-01')")					
					.append(" and (lower(isnull(tgh.c_gesnum,'')) like lower('%").append(helpmark).append("%') ")
					.append("or lower(isnull(tgh.c_gesnam,'')) like lower('%").append(helpmark).append("%') ")
					.append(tmpstr)
					.append(")").toString();
				}else if("2".equals(stat)){	//部分冲销
					strWhere = new StringBuilder(" and isnull(tgh.c_contractnum,'')='' and isnull(tgh.c_billno,'')='' ")
					.append(" and ((tgh.c_amt>0 and tgh.c_amt>tgh.c_bamt and tgh.c_bamt>0) or (tgh.c_amt<0 and tgh.c_amt<tgh.c_bamt and tgh.c_bamt<0)) ")
					.append(" and (tgh.c_gadate between '").append(bdate).append("' and '").append(edate).append("' or tgh.c_gadate = '1900-01-01')")					
					.append(" and (lower(isnull(tgh.c_gesnum,'')) like lower('%").append(helpmark).append("%') ")
					.append("or lower(isnull(tgh.c_gesnam,'')) like lower('%").append(helpmark).append("%') ")
					.append(tmpstr)
					.append(")").toString();
				}else if("3".equals(stat)){//冲销未开始
					strWhere = new StringBuilder(" and isnull(tgh.c_contractnum,'')='' and isnull(tgh.c_billno,'')='' ")
					.append(" and tgh.c_bamt=0 ")
					.append(" and (tgh.c_gadate between '").append(bdate).append("' and '").append(edate).append("' or tgh.c_gadate = '1900-01-01')")					
					.append(" and (lower(isnull(tgh.c_gesnum,'')) like lower('%").append(helpmark).append("%') ")
					.append("or lower(isnull(tgh.c_gesnam,'')) like lower('%").append(helpmark).append("%') ")
					.append(tmpstr)
					.append(")").toString();
				}else{//已开始冲销
					strWhere = new StringBuilder(" and isnull(tgh.c_contractnum,'')='' and isnull(tgh.c_billno,'')='' ")
					.append(" and ((tgh.c_amt>0 and tgh.c_bamt>0) or (tgh.c_amt<0 and tgh.c_bamt<0)) ") 
					.append(" and (tgh.c_gadate between '").append(bdate).append("' and '").append(edate).append("' or tgh.c_gadate = '1900-01-01')")					
					.append(" and (lower(isnull(tgh.c_gesnum,'')) like lower('%").append(helpmark).append("%') ")
					.append("or lower(isnull(tgh.c_gesnam,'')) like lower('%").append(helpmark).append("%') ")
					.append(tmpstr)
					.append(")").toString();
				}
			}
			hm = SearchContractGather(tenantID,strWhere,usr_id,pageCount,pageIndex,colid,strorder);
			
			al1 = null;
			if(hm!=null){
				al1 = (ArrayList) hm.get("Record");
			}
			int cnt = 0;
			cnt = Integer.parseInt((String)hm.get("allCount"));
			
			strXML.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			strXML.append("<root>");
			strXML.append("<metadata category=\"page\">");
			strXML.append("<item name=\"title\">预收款登记</item>");
			strXML.append("</metadata>");

			strXML.append("<setting>");
			strXML.append("<item name=\"pageCount\">"+pageCount+"</item>");
			strXML.append("<item name=\"pageCountList\">"+optValue2+"</item>");
			strXML.append("<item name=\"allCount\">"+String.valueOf(cnt)+"</item>");
			strXML.append("</setting>");
			strXML.append("<metadata category=\"grid\">");
			strXML.append("<rows name=\"grid1\">");
			strXML.append("<head>");			

			if(language.equals("en-us")){
				strXML.append("<column type=\"ch\" id=\"chk\" align=\"center\" sort=\"na\" width=\"50\">Choose</column>");
				strXML.append("<column id=\"contract\"  hideFlag=\"false\" type=\"ro\" sort=\"str\" width=\"120\">Contract No.</column>");
				strXML.append("<column id=\"shipment\"  hideFlag=\"false\" type=\"ro\" sort=\"str\" width=\"120\">Shipment No.</column>");
				strXML.append("<column id=\"gesnam\"  hideFlag=\"false\" type=\"ro\" sort=\"str\" width=\"120\">Customer Name</column>");
				strXML.append("<column id=\"gdate\"  hideFlag=\"false\" type=\"ro\" sort=\"str\" width=\"100\">Collection date</column>");
				strXML.append("<column id=\"cursys\"  hideFlag=\"false\" type=\"ro\" sort=\"str\" width=\"100\">CursysS</column>");
				strXML.append("<column id=\"amt\"  hideFlag=\"false\" type=\"ro\" sort=\"int\" width=\"80\">Exchange amount</column>");
				strXML.append("<column id=\"paymode\"  hideFlag=\"false\" type=\"ro\" sort=\"str\" width=\"120\">Payment</column>");
				strXML.append("<column id=\"otheramt\"  hideFlag=\"false\" type=\"ro\" sort=\"int\" width=\"80\">Foreign bank chargeback</column>");
				strXML.append("<column id=\"intnalbankfee\"  hideFlag=\"false\" type=\"ro\" sort=\"int\" width=\"80\">Domestic bank chargeback</column>");
				strXML.append("<column id=\"ramt\"  hideFlag=\"false\" type=\"ro\" sort=\"int\" width=\"80\">Paid Amount</column>");
				strXML.append("<column id=\"realamt\"  hideFlag=\"false\" type=\"ro\" sort=\"int\" width=\"100\">Paid Amount(RMB)</column>");
				strXML.append("<column id=\"modify\"  hideFlag=\"false\" type=\"img\" sort=\"str\" width=\"50\">Edit</column>");
				strXML.append("<column id=\"delflag\"  hideFlag=\"true\" type=\"ro\" sort=\"str\" width=\"80\">DelStatus</column>");
			}else{
				strXML.append("<column type=\"ch\" id=\"chk\" align=\"center\" sort=\"na\" width=\"50\">选择</column>");
				strXML.append("<column id=\"contract\"  hideFlag=\"false\" type=\"ro\" sort=\"str\" width=\"100\">合同号</column>");
				strXML.append("<column id=\"shipment\"  hideFlag=\"false\" type=\"ro\" sort=\"str\" width=\"100\">发票号</column>");
				strXML.append("<column id=\"gesnam\"  hideFlag=\"false\" type=\"ro\" sort=\"str\" width=\"120\">客户名称</column>");
				strXML.append("<column id=\"gdate\"  hideFlag=\"false\" type=\"ro\" sort=\"str\" width=\"80\">收款日期</column>");
				strXML.append("<column id=\"cursys\"  hideFlag=\"false\" type=\"ro\" sort=\"str\" width=\"60\">币种</column>");
				strXML.append("<column id=\"amt\"  hideFlag=\"false\" type=\"ro\" sort=\"int\" width=\"60\">收汇金额</column>");
				strXML.append("<column id=\"paymode\"  hideFlag=\"false\" type=\"ro\" sort=\"str\" width=\"60\">付款方式</column>");
				strXML.append("<column id=\"otheramt\"  hideFlag=\"false\" type=\"ro\" sort=\"int\" width=\"100\">国外银行扣费</column>");
				strXML.append("<column id=\"intnalbankfee\"  hideFlag=\"false\" type=\"ro\" sort=\"int\" width=\"100\">国内银行扣费</column>");
				strXML.append("<column id=\"ramt\"  hideFlag=\"false\" type=\"ro\" sort=\"int\" width=\"60\">实收金额</column>");
				strXML.append("<column id=\"realamt\"  hideFlag=\"false\" type=\"ro\" sort=\"int\" width=\"100\">实收金额(RMB)</column>");
				strXML.append("<column id=\"modify\"  hideFlag=\"false\" type=\"img\" sort=\"imgbtn\" width=\"50\">编辑</column>");			
				strXML.append("<column id=\"delflag\"  hideFlag=\"true\" type=\"ro\" sort=\"str\" width=\"80\">删除状态</column>");
			}
			strXML.append("</head>");

			String delflag = "N";
			String amts = "0.00";
			String bamts = "0.00";
			if(al1 != null && al1.size()>0){
				for(int k=0;k<al1.size();k++){
					ArrayList al = (ArrayList) al1.get(k);
					if(al!=null){
						double amt = 0;
						double bamt = 0;
						amts = al.get(5) == null ? "0.00" : al.get(5).toString().trim();
						bamts = al.get(12) == null ? "0.00" : al.get(12).toString().trim();
						amt = Double.parseDouble(amts);
						bamt = Double.parseDouble(bamts);
						delflag = "N";
						if(amt == bamt){
							delflag = "Y";
						}

						strXML.append("<row id=\""+ Utils.specialCharForXml(al.get(0)==null?"":al.get(0).toString().trim())+"\">");
						strXML.append("<cell>0</cell>");
						strXML.append("<cell>"+ Utils.specialCharForXml(al.get(1)==null?"":al.get(1).toString().trim())+"</cell>");//合同号
						strXML.append("<cell>"+ Utils.specialCharForXml(al.get(13)==null?"":al.get(13).toString().trim())+"</cell>");//发票号
						strXML.append("<cell>"+ Utils.specialCharForXml(al.get(3)==null?"":al.get(3).toString().trim())+"</cell>");//客户名称
						strXML.append("<cell>"+ Utils.specialCharForXml(Utils.emptyStrReturn10LengthTimestamp((al.get(4)==null?"":al.get(4).toString().trim())))+"</cell>");//收款日期
						strXML.append("<cell>"+ Utils.specialCharForXml(al.get(6)==null?"":al.get(6).toString().trim())+"</cell>");//币种
						strXML.append("<cell>"+ Utils.specialCharForXml(al.get(5)==null?"":al.get(5).toString().trim())+"</cell>");//收汇金额

						strXML.append("<cell>"+ Utils.specialCharForXml(al.get(7)==null?"":al.get(7).toString().trim())+"</cell>");//付款方式
						strXML.append("<cell>"+ Utils.specialCharForXml(al.get(8)==null?"":al.get(8).toString().trim())+"</cell>");//国外扣费
						strXML.append("<cell>"+ Utils.specialCharForXml(al.get(15)==null?"":al.get(15).toString().trim())+"</cell>");//国内扣费
						
						String otheramt =  al.get(8) == null ? "0.00" : al.get(8).toString().trim();
						String intnalbankfee =  al.get(15) == null ? "0.00" : al.get(15).toString().trim();
					
						//实收金额 = 收汇金额 - 国外扣费 - 国内扣费
						double  ramt = amt-Double.parseDouble(otheramt)-Double.parseDouble(intnalbankfee);
						
						BigDecimal big = new BigDecimal(ramt); 
						String bigamt =  big.setScale(2, BigDecimal.ROUND_HALF_DOWN).toString();
						strXML.append("<cell>"+ Utils.specialCharForXml(bigamt)+"</cell>");
						strXML.append("<cell>"+ Utils.specialCharForXml(al.get(10)==null?"":al.get(10).toString().trim())+"</cell>");//实收金额(RMB)
			
						if(language.equals("en-us")){
							strXML.append("<cell>"+ Utils.specialCharForXml("../image/edit.gif^Edit^^^opendetail(\"" + al.get(0).toString().trim() + "\")")+"</cell>");
						}else{
							strXML.append("<cell>"+ Utils.specialCharForXml("../image/edit.gif^编辑^^^opendetail(\"" + al.get(0).toString().trim() + "\")")+"</cell>");
						}
						strXML.append("<cell>"+ Utils.specialCharForXml(delflag)+"</cell>");
						
						strXML.append("</row>");
					}
				}
			}
			strXML.append("</rows>");
			strXML.append("</metadata>");
			strXML.append("</root>");
		}catch(Exception e){
			System.out.println("EarnestAmtBean-->getContractGather-->strXML="+strXML);
			String error = codset.ExceptionHandle.exceptionHandle(3, e.getMessage());	
			log.writeLog("ERROR","","","EarnestAmtBean","getContractGather",e.getMessage());
			throw new EJBException(error);
		}
		return strXML;
	}	


}
