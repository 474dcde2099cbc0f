/*
 * Validates whether an invoice may take an advance-payment split, logs a bill-course row, reads
 * and writes a gathering record's file-info field, and notifies contract staff through the message
 * bean. Each public method opens its own DBManipulation1 connection on "usr" (tenant-qualified for
 * the file-info methods), builds SQL by string concatenation with values passed through escapeSql,
 * and disconnects in a finally block. Errors are printed, logged with the failing SQL or message,
 * and rethrown as EJBException. Between calls the only shared state is the static logger and the
 * two session-bean instances held in fields.
 */
package trade.earnest;
import common.db.DBManipulation1;
import common.log.Logger;
import common.utils.Utils;

import enterepknl.MsgSesEJBBean;
import enterepknl.UsrPrmSesEJBBean;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.ejb.EJBException;

public class EarnestAmtBean {
    static Logger log = new Logger();
	/**
	 * Used by sendMsg2stf to map a follower's staff number to the user id that receives a message.
	 */
	UsrPrmSesEJBBean usrPrmSesEJB = new UsrPrmSesEJBBean();
	MsgSesEJBBean msgSesEJB = new MsgSesEJBBean();
	 
    
    /**
     * Returns an empty string when the invoice passes every check or when BillNo is blank;
     * otherwise returns the first failing check's user-facing message. The checks run in this
     * order: accepted status, matching customer, then remaining unpaid balance against the
     * requested amount.
     */
    public String judgeShipmentEarnest(Map<String, Object> ma)
    {
    	DBManipulation1 dbManipulation = null; 
    	ArrayList    		al_Tmp        	= new ArrayList();
    	String strreturn = "";    	
        String strSQL=null;
        try{
        	  // Missing map entries become empty strings, so the equals calls on flag and GesNum
        	  // below cannot throw on null.
        	  String shipmentnum = (String) ma.get("BillNo");
        	  if (shipmentnum == null)
        	  {
        		  shipmentnum = "";
        	  }
        	  String namt = (String) ma.get("amt");
        	  if (namt == null)
        	  {
        		  namt = "";
        	  }
        	  
        	  String GesNum = (String) ma.get("GesNum");
        	  if (GesNum == null)
        	  {
        		  GesNum = "";
        	  }
        	  
        	  String flag = (String) ma.get("flag");
        	  if (flag == null)
        	  {
        		  flag = "";
        	  }
        	  
        	  dbManipulation = new DBManipulation1("usr"); // 打开数据库连接
        	  shipmentnum = Utils.nullToSpace(shipmentnum);
        	  // namt is later fed to Double.parseDouble, so a non-numeric amount throws
        	  // NumberFormatException; that is caught below and rethrown as EJBException.
        	  namt = Utils.nullToDefault(namt, "0");
        	  // Escaped once and reused in all three queries on tbt_shipmenth.
        	  String shipmentnumSql = escapeSql(shipmentnum);
        	  // A blank invoice number skips every check and yields "".
        	  if (!"".equals(shipmentnum))
        	  { 
        		  // flag 为 F 时状态 2 也允许
        		  if(flag.equals("F"))
        		  {
        			  // With flag "F", status '2' is accepted in addition to '3' to '8' and 'E';
        			  // any other flag value accepts only the latter set. The same status lists
        			  // are repeated in the balance query below, so the two must be changed
        			  // together.
        			  strSQL = " select c_status from tbt_shipmenth where c_shipmentnum='"
							+ shipmentnumSql
							+ "' and (c_status = '3'"
							+ " or c_status = '4' or c_status = '5' or c_status = '6' or c_status = '7' or c_status = '8' or c_status = 'E' or c_status = '2')";
              }
        		  else
        		  {
        			  strSQL = " select c_status from tbt_shipmenth where c_shipmentnum='"
							+ shipmentnumSql
							+ "' and (c_status = '3'"
							+ " or c_status = '4' or c_status = '5' or c_status = '6' or c_status = '7' or c_status = '8' or c_status = 'E')"; 
        		  }	
        		  
        		  al_Tmp    = dbManipulation.execSQL(strSQL, 1);

                 Iterator it2 = al_Tmp.iterator();
 				
 				// Any row means the status is acceptable. No row, whether the invoice is missing
 				// or in another status, gives the message at the else branch.
 				if (it2.hasNext())
 				{
 					 // 符合条件
 					strSQL = "select c_gescod from tbt_shipmenth where c_shipmentnum ='" + shipmentnumSql + "'";
 					al_Tmp    = dbManipulation.execSQL(strSQL, 1);

 	                 Iterator it2_1 = al_Tmp.iterator();
 	                // Stays "" when no row comes back, so the check below then passes only if
 	                // GesNum is also "".
 	                String gescod = "";
				    if(it2_1.hasNext())
				    {
				    	ArrayList al_Tmp_temp = (ArrayList) it2_1.next();
		                gescod = (String) al_Tmp_temp.get(0);
				    }
	                // Both operands were normalized to non-null above, so this reduces to
	                // comparing the caller's customer code with the invoice's c_gescod.
	                if(GesNum!=null && shipmentnum!=null && !GesNum.equals(gescod))
	                {
	                	strreturn = " 该发票号的客户不是该客户，请核实后重新输入!";
	                }
	                else
	                {
	                	 if(flag.equals("F"))
	                   	 {
	                		 // The remaining amount is c_lcamt minus c_balaamt, with nulls counted
	                		 // as 0. Example: lcamt 1000 and balaamt 400 give 600.
	                		 strSQL = "select (isnull(c_lcamt,0)-isnull(c_balaamt,0)) from tbt_shipmenth where c_shipmentnum='"+shipmentnumSql+"' and (c_status = '3'"
									+ " or c_status = '4' or c_status = '5' or c_status = '6' or c_status = '7' or c_status = '8' or c_status = 'E' or c_status = '2')";
	                   	 }
	                	 else 
	                	 {
	                		 strSQL = "select (isnull(c_lcamt,0)-isnull(c_balaamt,0)) from tbt_shipmenth where c_shipmentnum='"+shipmentnumSql+"' and (c_status = '3'"
									+ " or c_status = '4' or c_status = '5' or c_status = '6' or c_status = '7' or c_status = '8' or c_status = 'E')";
	                	 }
	                	 
	                	 al_Tmp=dbManipulation.execSQL(strSQL,1);
						
						 Iterator it=al_Tmp.iterator();
		    
		                 // If the balance query returns no row, strreturn stays "" and the invoice
		                 // passes.
		                 if(it.hasNext())
		                 {
						
							ArrayList al_Tmp1=(ArrayList)it.next();
						
						     if(al_Tmp1!=null)
							{
								// A remaining amount of exactly 0 means the invoice is fully
								// collected. Example: lcamt 1000 and balaamt 1000 give 0.
								if(Double.parseDouble(al_Tmp1.get(0).toString().trim())==0.0)
								{
									 strreturn = "该发票已回款完成，不允许对该发票进行预收款分解，请更改发票号！";
								}
								else 
							    {
									 // Rejects only a positive excess. With 600 remaining, amt
									 // "700" gives 100 and is rejected, while amt "600" gives 0
									 // and passes.
									 if((Double.parseDouble(namt)-Double.parseDouble(al_Tmp1.get(0).toString().trim()))>0)
									 {
										 strreturn = "本次调用金额不能大于发票："+shipmentnum+"未结金额:"+al_Tmp1.get(0).toString().trim();
									 }
							    }
							}
							else
							{
								strreturn = " 该发票号不存在，请确认后重新输入！";
							}
		                 }
	                }
				}    
				else
                {
                	strreturn = "该发票号在录入状态或者出运确认状态或者审批退回状态，不允许对该发票号进行预收款分解！";
                }
        	  }
        }catch(Exception ex){		    
			System.out.println("EarnestAmtBean---->judgeShipmentEarnest-->strSQL:"+strSQL);
			log.writeLog("ERROR", "", "", "EarnestAmtBean", "judgeShipmentEarnest", strSQL);			
			throw new EJBException(ex.getMessage());
		} finally{
			// disConnect sits inside its own try, so a connection that was never created only
			// prints a message instead of masking the original exception.
			try{dbManipulation.disConnect();}catch(Exception e){System.out.println("EarnestAmtBean---->judgeShipmentEarnest:关闭数据库失败:" + e.getMessage());}			
		}
		return strreturn;
    }
    
    /**
     * Inserts one row with bill type 'C' and course type 'S'. The contract number is stored as
     * c_billno and kind as c_content. Remark goes through Utils.pasteStr instead of escapeSql.
     */
    public void addbill(String contractnum,String nowdate,String usr_id,String remark,String kind)throws EJBException{
    	DBManipulation1		dbManipulation	= null;
        String 				strSql			= "";
        try {
            dbManipulation = new DBManipulation1("usr"); // 打开数据库连接			
			strSql = "insert into tbt_billcourselist(c_billtype,c_coursetype,c_billno,c_operator,c_content,c_date,c_remark)"
				   + " values('C','S','"
			       + escapeSql(contractnum) + "','" + escapeSql(usr_id) + "','" + escapeSql(kind) + "','"
			       + escapeSql(nowdate) + "','" + Utils.pasteStr(remark) + "')";
			dbManipulation.execUpdate(strSql);
        }    
        catch (Exception ex)
		{	
			System.out.println("EarnestAmtBean---->addbill-->strSQL:"+strSql);
			log.writeLog("ERROR", "", "", "EarnestAmtBean", "addbill", strSql);	
			throw new EJBException(ex.getMessage());
		} 
		finally
		{
			try{dbManipulation.disConnect();}catch(Exception e){System.out.println("EarnestAmtBean---->addbill:关闭数据库失败:"+ e.getMessage());}
		}
    }
   
    public boolean updFileInfo(String tenantID, String listNo,String fileinfo){
    	boolean b = false; 
    	String strSql = ""; 
    	DBManipulation1 dbManipulation = null;
    	try{
    		// The normalized tenant id both selects the connection and prefixes the table name, so
    		// the update targets that tenant's tbt_gathering.
    		tenantID = Utils.getTenantID(tenantID);
    		dbManipulation = new DBManipulation1("usr", tenantID);
    		strSql = "update "+tenantID+".tbt_gathering set "
    					   +"c_fileinfo = '" + Utils.pasteStr(fileinfo)+"' where c_listno = '" +escapeSql(listNo) + "'";
    		 
    		// Returns execUpdate's boolean as is; b stays false only if an exception is thrown,
    		// and that exception propagates.
    		b = dbManipulation.execUpdate(strSql);
    	}catch(Exception ex)
        {
    		System.out.println("EarnestAmtBean-->updFileInfo-->strSql:"+strSql);
    		log.writeLog("ERROR", "", "", "EarnestAmtBean", "updFileInfo", ex.getMessage());
    		throw new EJBException(ex.getMessage());
    	}finally{
            try{
            	if(dbManipulation != null) dbManipulation.disConnect();	
            }catch(Exception e){}
        }
        return b;
    }
    
    /*
     * 获取文件信息字段的内容
     */
    public String getFileInfo(String tenantID,String listNo){
    	DBManipulation1 dbManipulation = null;
        ArrayList		al_Tmp		= new ArrayList();
        String strSql = "";
        String result = "";
        try{
        	tenantID = Utils.getTenantID(tenantID);
        	dbManipulation = new DBManipulation1("usr", tenantID);
        	// isnull turns a null c_fileinfo into '', so the caller gets "" both for an empty
        	// field and when no row matches.
        	strSql = "select isnull(c_fileinfo,'') from "+tenantID+".tbt_gathering "
        			 +" where c_listno = '" + escapeSql(listNo)+"'";
        	al_Tmp = dbManipulation.execSQL(strSql, 1);
			if(al_Tmp.size()>0){
				// Only the first matching row is read.
				result = ((ArrayList)al_Tmp.get(0)).get(0).toString().trim();
			}
        }catch(Exception ex)
		{	
			System.out.println("EarnestAmtBean-->getFileInfo-->strSql:" + strSql);
			log.writeLog("ERROR", "", "", "EarnestAmtBean", "getFileInfo", ex.getMessage());		
			throw new EJBException(ex.getMessage());
		}finally{
            try{
                if(dbManipulation != null) dbManipulation.disConnect();	
            }catch(Exception e){
                
            }
        }
        return result;
    }
    
    // 给合同业务员和跟单员发送业务消息
    public void sendMsg2stf(String contractnum,String news){
    	DBManipulation1 dbManipulation = null;
		ArrayList			al_Tmp			= new ArrayList();
		ArrayList			al_Tmp2			= new ArrayList();
		String stfnum = "";
		String followman = "";
		String follownum = "";
		String strSql = "";
		HashMap hm = new HashMap();
		try {
			dbManipulation = new DBManipulation1("usr"); // 打开数据库连接
			// An empty contract number sends nothing at all.
			if(!"".equals(contractnum)){
				strSql = "select c_stfnum,c_followman from tbt_salecontracth where c_contractnum='"+escapeSql(contractnum)+"'";
				al_Tmp=dbManipulation.execSQL(strSql,2);

				Iterator it2 = al_Tmp.iterator();
				if (it2.hasNext()) {
					al_Tmp2 = (ArrayList) it2.next();
					if(al_Tmp2.get(0)==null){
                        stfnum = "";
                    }else{
                        stfnum = al_Tmp2.get(0).toString().trim();
                    }
                    if(al_Tmp2.get(1)==null){
                        followman = "";
                    }else{
                        followman = al_Tmp2.get(1).toString().trim();
                    }
				}	
				// The salesperson gets the full text. If the contract row is missing, stfnum is
				// still "" and the send is attempted with that receiver.
				msgSesEJB.msgSnd("", "L", "S", "System", stfnum,news, "", "", "", "业务消息", "N");
				if(!"".equals(followman)){
					// Followers get a shortened text: "您的" is removed and everything after the
					// first "预收款" is cut off, then "!" is appended. If "预收款" is absent, indexOf
					// returns -1 and the cut keeps only the first two characters.
					news = news.replace("您的", "");
					int index = news.indexOf("预收款");
					news = news.substring(0, index+"预收款".length());
					news = news + "!";
					// c_followman may hold several staff numbers separated by ";". Each number is
					// resolved through getUsrinfBystfnum, its c_id becomes the receiver, and a
					// null lookup is skipped silently.
					if(followman.indexOf(";")!=-1){
						String[] list = followman.split(";");
						for(int i=0;i<list.length;i++){
							   hm = usrPrmSesEJB.getUsrinfBystfnum("",list[i]);
							   if(hm!=null){
							    follownum = (String)hm.get("c_id");
							    msgSesEJB.msgSnd("", "L", "S", "System", follownum,news, "", "", "", "业务消息", "N");
							   }
						}
					}else{
						hm = usrPrmSesEJB.getUsrinfBystfnum("",followman); 
						if(hm!=null){
						    follownum = (String)hm.get("c_id");
						    msgSesEJB.msgSnd("", "L", "S", "System", follownum,news, "", "", "", "业务消息", "N");
						}
					}
				}
				
			}
		}
		catch (Exception ex) {
        	System.out.println("EarnestAmtBean-->sendMsg2stf-->strSQL:"+strSql);
			log.writeLog("ERROR", "", "", "EarnestAmtBean", "sendMsg2stf()", ex.getMessage());	
			// The error text passed to EJBException is first transformed by ExceptionHandle with
			// code 3.
			String error=salmng.ExceptionHandle.exceptionHandle(3,ex.getMessage());
			throw new EJBException(error);
		}
		finally {
			try {
				dbManipulation.disConnect();
			} catch (Exception e) {
			}
		}
		
    }
    
    // 通知发票所属合同的业务员已分摊预收款
    public void sendMsg2stfFortb(String[] shipmentnums,String[] namts){
    	DBManipulation1 dbManipulation = null;
		ArrayList			al_Tmp			= new ArrayList();
		ArrayList			al_Tmp2			= new ArrayList();
		String stfnum = "";
		String strSql = "";
		String contractnum = "";
		try {
			dbManipulation = new DBManipulation1("usr"); // 打开数据库连接
	     // namts is indexed in step with shipmentnums, so it must be at least as long. Empty
	     // invoice numbers are skipped.
	     for(int i=0;i<shipmentnums.length;i++){
	    	 if(!shipmentnums[i].equals(""))
	    	 {
				// Reset on each pass so a previous invoice's contract or salesperson cannot leak
				// into this one.
				contractnum = "";
				stfnum = "";
				strSql = "select c_contractnum from tbt_shipmenth where c_shipmentnum='"+escapeSql(shipmentnums[i])+"'";
				al_Tmp=dbManipulation.execSQL(strSql,1);

				Iterator it=al_Tmp.iterator();
				
				if(it.hasNext())
				{
					al_Tmp2=(ArrayList)it.next();

					if(al_Tmp2.get(0)==null){
                        contractnum = "";
                    }else{
                        contractnum = al_Tmp2.get(0).toString().trim();
                    }
				}
				
				// An invoice with no contract produces no message.
				if(!"".equals(contractnum)){
					strSql = "select c_stfnum from tbt_salecontracth where c_contractnum='"+escapeSql(contractnum)+"'";
					al_Tmp=dbManipulation.execSQL(strSql,1);

					Iterator it2=al_Tmp.iterator();
					
					if(it2.hasNext())
					{
						al_Tmp2=(ArrayList)it2.next();

						if(al_Tmp2.get(0)==null){
	                        stfnum = "";
	                    }else{
	                        stfnum = al_Tmp2.get(0).toString().trim();
	                    }
						
					}
					
					// One message goes to the contract's salesperson for each invoice, naming the
					// contract and that invoice's allocated amount.
					msgSesEJB.msgSnd("", "L", "S", "System", stfnum,"您的 "+contractnum+" 号合同已分摊预收款 "+namts[i], "", "", "", "业务消息", "N");
				  }
	    	 }
			}
		} 
		catch (Exception ex) {
        	System.out.println("EarnestAmtBean-->sendMsg2stfFortb-->strSQL:"+strSql);
			log.writeLog("ERROR", "", "", "EarnestAmtBean", "sendMsg2stfFortb()", ex.getMessage());	
			String error=salmng.ExceptionHandle.exceptionHandle(3,ex.getMessage());
			throw new EJBException(error);
		}
		finally {
			try {
				dbManipulation.disConnect();
			} catch (Exception e) {
			}
		}
     }

    /**
     * Doubles each single quote so a value stays inside its quoted SQL literal; null is passed
     * through unchanged.
     */
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
