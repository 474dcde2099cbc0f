/*
 * Sends due-date reminders for three kinds of business records: collection plans on contracts,
 * purchase payment applications, and trade alerts on contracts and manufacture orders. Each public
 * method opens its own DBManipulation1 connection for tenantID and selects rows that are due and
 * not yet flagged. For each row it builds a message, sends it through msgSesEJB.msgSnd, and then
 * writes a 'Y' flag back so that later runs skip that row. Option values come from optSesEJB and
 * user lookups from usrPrmSesEJB. All three EJB references must be set before any method runs.
 */
package trade.remind;

import common.db.DBManipulation1;
import common.log.Logger;
import common.utils.Utils;

import enterepknl.MsgSesEJBBean;
import enterepknl.OptSesEJBBean;
import enterepknl.UsrPrmSesEJBBean;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.ejb.EJBException;

/**
 * Holds no per-call state beyond the connection settings and EJB handles below, so each method
 * stands alone and the methods can run in any order.
 */
public class TradeRemidBean{
	static Logger log = new Logger();
	/**
	 * Passed to every DBManipulation1 constructor, so it selects the tenant for every query and
	 * update in this class.
	 */
	private String tenantID="";
	/**
	 * Every method dereferences this and the two handles below without a null check, so they must
	 * be assigned before the first call.
	 */
	UsrPrmSesEJBBean usrPrmSesEJB=null;
	OptSesEJBBean optSesEJB=null;
	MsgSesEJBBean msgSesEJB = null ;
	public void TradeRemindGatherPlanadd(String usrid) {
		DBManipulation1 dbManipulation = null;		
		ArrayList al_Tmp = new ArrayList();
		ArrayList al_Tmp2 = new ArrayList();
		String strSql = "";
		String contractnum = "";
		String stfnum = "";
		String gathertype = "";
		String plandate ="";
		String planamt = "";
		String gesnam = "";
		String seqno = "";
		try {
			new ArrayList (usrPrmSesEJB.getUsrLst(""));
			dbManipulation = new DBManipulation1("usr",tenantID);
			Timestamp oprTim=new Timestamp(System.currentTimeMillis());
			// A null option falls back to "0", so with no setting configured the plan date itself
			// is compared with the current time.
			String strRemindDays=optSesEJB.getOptVal("", "GATHERPLANREMINDDAYS");
			strRemindDays=Utils.nullToDefault(strRemindDays, "0");
			// Picks unflagged plans on contracts with status 2 or 6 whose plan date, minus the
			// remind value, is earlier than now. For example, with a value of 3, a plan becomes
			// due once its plan date minus 3 falls before the timestamp taken above.
			strSql = "select gn.c_contractnum,sh.c_stfnum,gn.c_gathertype,gn.c_plandate,gn.c_planamt,sh.c_gesnam,gn.c_seqno " +
					     " from DBA.tbt_gatherplan as gn,DBA.tbt_salecontracth as sh  where gn.c_contractnum = sh.c_contractnum and " +
					     "(gn.c_plandate - '"+Utils.pasteStr(strRemindDays)+"') < '"+oprTim+"' " +
					     " and isnull(gn.c_remindstatus ,'')!='Y' and sh.c_status in('2','6')"; 
			// The 7 matches the seven selected columns, and each row comes back as an ArrayList
			// read by index in select order below.
			al_Tmp = dbManipulation.execSQL(strSql,7);
			Iterator it = al_Tmp.iterator();
			while(it.hasNext()){
				al_Tmp2 = (ArrayList)it.next();
				contractnum = al_Tmp2.get(0)==null?"":al_Tmp2.get(0).toString().trim();
				stfnum = al_Tmp2.get(1)==null?"":al_Tmp2.get(1).toString().trim();
				gathertype = al_Tmp2.get(2)==null?"":al_Tmp2.get(2).toString().trim();
				plandate = al_Tmp2.get(3)==null?"":al_Tmp2.get(3).toString().trim();
				plandate = Utils.emptyStrReturn10LengthTimestamp(plandate);
				planamt = al_Tmp2.get(4)==null?"":al_Tmp2.get(4).toString().trim();
				gesnam = al_Tmp2.get(5)==null?"":al_Tmp2.get(5).toString().trim();
				seqno = al_Tmp2.get(6)==null?"":al_Tmp2.get(6).toString().trim();
				// The recipient option is read again for every row, and the literal text "NULL" is
				// treated the same as a missing value.
				String strRemindman=optSesEJB.getOptVal("", "GATHERPLANMATURITYREMINDMAN");
				if( strRemindman != null && !strRemindman.equals("NULL")){
					strRemindman = strRemindman.trim();
				}else{
					strRemindman = "";
				}
		        // An empty option still splits into one empty entry, so the loop below sends once
		        // with an empty recipient. Entries are not trimmed, so "a, b" yields " b".
		        String remindmans[] = strRemindman.split(",");
		        String msg = "";
		        String gathertypeName = "";                                           
				// Collection types 0 to 3 each get a display label, and any other code leaves the
				// label empty in the message.
				if( gathertype.equals("0") ){
					gathertypeName = "预收款";
				}else if(gathertype.equals("1")){
					gathertypeName = "回款";
				}else if(gathertype.equals("2")){
					gathertypeName = "尾款";
				}else if(gathertype.equals("3")){
					gathertypeName = "一次性回款";
				} 
				msg = gesnam+"的“"+contractnum+"”号合同里的"+gathertypeName+":"+planamt+" "
				       +"预计"+plandate+"到帐,请关注!";
				for(int i=0; i< remindmans.length; i++){
					msgSesEJB.msgSnd("","L","S","System",remindmans[i],msg,"","","","业务消息","N");
				}
				// The salesperson gets a separate copy unless their number is one of the listed
				// recipients; an empty number gets none.
				if (!"".equals(stfnum) && !Arrays.asList(remindmans).contains(stfnum)){
					msgSesEJB.msgSnd("","L","S","System",stfnum,msg,"","","","业务消息","N");
				}
				//update
				strSql="update tbt_gatherplan set c_remindstatus='Y' where c_contractnum='"+Utils.pasteStr(contractnum)+"' " +
						"and c_seqno='"+Utils.pasteStr(seqno)+"'";
				dbManipulation.execUpdate(strSql);				 		                            				
			}
		} catch (Exception ex) {
			System.out.println("TradeRemidBean-->TradeRemindGatherPlanadd-->strSql:"+ strSql);
			log.writeLog("ERROR", "", "", "TradeRemidBean", "TradeRemindGatherPlanadd", strSql);
			throw new EJBException(ex.getMessage());
		} finally {
			// The close runs whether or not the loop failed, and a close error is only printed so
			// it cannot replace an exception already being thrown.
			try {
				dbManipulation.disConnect();
			} catch (Exception ex) {
				System.out.println("TradeRemidBean---->TradeRemindGatherPlanadd:关闭数据库失败:"+ ex.getMessage());
			}
		}
	}	
	
	public void TradeRemindStkbPayApp(String usrid){
		DBManipulation1 dbManipulation = null;		
		ArrayList al_Tmp = new ArrayList();
		ArrayList al_Tmp2 = new ArrayList();
		String strSql = "";
		String manunum = "";
		String applymancod = "";
		String billtype = "";
		String payterm = "";
		String splnam = "";
		String orderbilltype="";
		String operator="";
		String checknum="";
		try {
			dbManipulation = new DBManipulation1("usr",tenantID);
			Timestamp oprTim=new Timestamp(System.currentTimeMillis());
			String strRemindDays=optSesEJB.getOptVal("", "STKPAYAPPREMINDDAYS");
			strRemindDays=Utils.nullToDefault(strRemindDays, "0");
			// Selects payment applications with status 2, 4 or 7 that are still unflagged, using
			// the same date-minus-remind-value test as the collection plan query.
			strSql = "select c_manunum,c_applymancod,c_billtype,c_splnam,c_payterm,c_orderbilltype,c_operator,c_checknum " +
					 " from DBA.tbt_checkbookh " +
					 " where (c_payterm - '"+Utils.pasteStr(strRemindDays)+"') < '"+oprTim+"' " +
					 " and c_status in('2','4','7') and isnull(c_remindstate ,'')!='Y'"; 
			al_Tmp = dbManipulation.execSQL(strSql,8);
			Iterator it = al_Tmp.iterator();
			while(it.hasNext()){
				StringBuffer msg = new StringBuffer();
				al_Tmp2 = (ArrayList)it.next();
				manunum = al_Tmp2.get(0)==null?"":al_Tmp2.get(0).toString().trim();
				applymancod = al_Tmp2.get(1)==null?"":al_Tmp2.get(1).toString().trim();
				billtype = al_Tmp2.get(2)==null?"":al_Tmp2.get(2).toString().trim();
				splnam = al_Tmp2.get(3)==null?"":al_Tmp2.get(3).toString().trim();
				checknum= al_Tmp2.get(7)==null?"":al_Tmp2.get(7).toString().trim();
				payterm = al_Tmp2.get(4)==null?"":al_Tmp2.get(4).toString().trim();
				payterm = Utils.emptyStrReturn10LengthTimestamp(payterm);
				orderbilltype= al_Tmp2.get(5)==null?"":al_Tmp2.get(5).toString().trim();//业务单据类型
				operator=al_Tmp2.get(6)==null?"":al_Tmp2.get(6).toString().trim();//发送短信人员
				// Codes T and S get the same label, and M gets another. Any other non-empty code
				// stays in the message as its raw letter; the bill type below behaves the same
				// way.
				if(orderbilltype.equals("T")){
					orderbilltype="采购订单";
				}else if (orderbilltype.equals("S")){
					orderbilltype="采购订单";
				}else if (orderbilltype.equals("M")){
					orderbilltype="外加工单";
				}
				if(billtype.equals("G")){
					billtype="采购付款申请单";
				}else if (billtype.equals("P")){
					billtype="采购预付款申请单";
				}
						
                // There are four message shapes: the manufacture number is included only when
                // present, and the order type phrase only when the order type is non-empty.
                if (!manunum.trim().equals("")){
            		if(!orderbilltype.equals("")){
    					msg.append(splnam+"的 "+manunum+"号"+orderbilltype
    							+"里的"+checknum+"号"+billtype+"，"+payterm+"到期,请关注!");
            		}else{
    					msg.append(splnam+"的 "+checknum+"号"+billtype
    							+"，"+payterm+"到期,请关注!");
            		}
				}else{
            		if(!orderbilltype.equals("")){
    					msg.append(splnam+"的"+orderbilltype+"里的"+checknum+"号"+billtype
    							+"，"+payterm+"到期,请关注!");

            		}else {
    					msg.append(splnam+"的"+checknum+"号"+billtype
    							+"，"+payterm+"到期,请关注!");

            		}				
					
				}
				// The user list is fetched again for every row. It is read as flat groups of four
				// entries: entry i holds the user id, and entry i+2 is compared with the staff
				// codes.
				Vector v= new Vector (usrPrmSesEJB.getUsrLst(""));
				String applyman_usrid="";
				String operator_usrid="";
				if(v != null){
					for(int i = 0 ; i < v.size(); i +=4){
						// The first user whose third entry matches the applicant code wins. If
						// none matches, applyman_usrid stays empty.
						if(!(v.get(i+2)==null)&&v.get(i+2).toString().trim().equals(applymancod)){
							applyman_usrid=v.get(i).toString().trim();
							break;
						}
					}
				}
				if(v != null){
					// This is the same scan for the operator code, and operator_usrid stays empty
					// when no user matches.
					for(int i = 0 ; i < v.size(); i +=4){
						if(!(v.get(i+2)==null)&&v.get(i+2).toString().trim().equals(operator)){
							operator_usrid=v.get(i).toString().trim();
							break;
						}
					}
				}
				// When both codes resolve to the same user, including when both resolve to empty,
				// only one message is sent. Otherwise each user gets a copy.
				if(applyman_usrid.equals(operator_usrid)){
				     msgSesEJB.msgSnd("","L","S","System",applyman_usrid,msg.toString(),"","","","业务消息","N");
				}else{
					msgSesEJB.msgSnd("","L","S","System",applyman_usrid,msg.toString(),"","","","业务消息","N");
					msgSesEJB.msgSnd("","L","S","System",operator_usrid,msg.toString(),"","","","业务消息","N");
				}
				// The flag is keyed by check number alone, so every header row sharing that number
				// is marked at once.
				strSql="update tbt_checkbookh set c_remindstate='Y' where c_checknum='"+Utils.pasteStr(checknum)+"'";
				dbManipulation.execUpdate(strSql);				 		                            				
			}
		} catch (Exception ex) {
			System.out.println("TradeRemidBean-->TradeRemindStkbPayApp-->strSql:"+ strSql);
			log.writeLog("ERROR", "", "", "TradeRemidBean", "TradeRemindGatherPlanadd", strSql);
			throw new EJBException(ex.getMessage());
		} finally {
			try {
				dbManipulation.disConnect();
			} catch (Exception ex) {
				System.out.println("TradeRemidBean---->TradeRemindGatherPlanadd:关闭数据库失败:"+ ex.getMessage());
			}
		}
	}	
	
	
	public void TradeAlertsPlanadd(String usrid){
		DBManipulation1 dbManipulation = null;		
		ArrayList al_Tmp = new ArrayList();
		ArrayList al_Tmp2 = new ArrayList();
		String strSql = "";
		String billno = "";
		String stfnum = "";
		String billtype = "";
		String promptdate ="";
		String gesnam = "";
		String subject = "";
		String execdate = "";
		String stfusr = "";
		try {
			// The caller's staff id from c_stf_id is needed for the second query, which matches it
			// against the manufacture follow-up column.
			HashMap hm =usrPrmSesEJB.getUsrinfByusrid("", usrid);
			stfusr =hm.get("c_stf_id").toString();
			new ArrayList (usrPrmSesEJB.getUsrLst(""));
			dbManipulation = new DBManipulation1("usr",tenantID);
			Timestamp oprTim=new Timestamp(System.currentTimeMillis());
			String strRemindDays=optSesEJB.getOptVal("", "GATHERPLANREMINDDAYS");
			strRemindDays=Utils.nullToDefault(strRemindDays, "0");
			// Contract alerts (type C) are selected where the contract's staff number equals the
			// caller's user id, the prompt date is earlier than now, and the alert is unflagged.
			// No remind offset is applied here.
			strSql = "select tda.c_billno,sh.c_stfnum,tda.c_billtype,tda.c_promptdate,sh.c_gesnam," +
					"tda.c_subject,tda.c_execdate " +
					     " from DBA.tbt_tradealert as tda,DBA.tbt_salecontracth as sh " +
					     " where sh.c_stfnum='"+Utils.pasteStr(usrid)+"' and tda.c_billno = sh.c_contractnum and " +
					     "tda.c_promptdate < '"+oprTim+"' " +
					     " and isnull(tda.c_reminflg ,'')!='Y' and tda.c_billtype='C'"; 
			al_Tmp = dbManipulation.execSQL(strSql,7);
			Iterator it = al_Tmp.iterator();
			while(it.hasNext()){
				al_Tmp2 = (ArrayList)it.next();
				billno = al_Tmp2.get(0)==null?"":al_Tmp2.get(0).toString().trim();
				stfnum = al_Tmp2.get(1)==null?"":al_Tmp2.get(1).toString().trim();
				billtype = al_Tmp2.get(2)==null?"":al_Tmp2.get(2).toString().trim();
				promptdate = al_Tmp2.get(3)==null?"":al_Tmp2.get(3).toString().trim();
				promptdate = Utils.emptyStrReturn10LengthTimestamp(promptdate);
				gesnam = al_Tmp2.get(4)==null?"":al_Tmp2.get(4).toString().trim();
				subject = al_Tmp2.get(5)==null?"":al_Tmp2.get(5).toString().trim();
				execdate = al_Tmp2.get(6)==null?"":al_Tmp2.get(6).toString().trim();
				execdate = Utils.emptyStrReturn10LengthTimestamp(execdate);
				String msg ="您的编号为"+billno+"的合同的“"+subject+"”于“"+execdate+"”号需要执行。";
				// The message goes to the staff number read from the contract row.
				msgSesEJB.msgSnd("","L","S","System",stfnum,msg,"","","","业务消息","N");
				//update
				strSql="update tbt_tradealert set c_reminflg='Y' where c_billno='"+Utils.pasteStr(billno)+"' " +
						"and c_billtype='"+Utils.pasteStr(billtype)+"'";
				dbManipulation.execUpdate(strSql);				 		                            				
			}
			//c_subject 主题
			strSql = "select tda.c_billno,mh.c_followman,tda.c_billtype,tda.c_promptdate," +
					"tda.c_subject,tda.c_execdate " +
				     " from DBA.tbt_tradealert as tda,DBA.tbt_manufactureh as mh " +
				     " where mh.c_followman='"+Utils.pasteStr(stfusr)+"' and tda.c_billno = mh.c_manunum and " +
				     "tda.c_promptdate < '"+oprTim+"' " +
				     " and isnull(tda.c_reminflg ,'')!='Y' and tda.c_billtype='M'"; 
		
			// The six columns are read by index in select order. Index 1 holds the follow-up
			// value, and promptdate is computed but not used in the message.
			al_Tmp = dbManipulation.execSQL(strSql,6);
			Iterator itc = al_Tmp.iterator();
			while(itc.hasNext()){
			    al_Tmp2 = (ArrayList)itc.next();
			    billno = al_Tmp2.get(0)==null?"":al_Tmp2.get(0).toString().trim();
			    stfnum = al_Tmp2.get(1)==null?"":al_Tmp2.get(1).toString().trim();
			    billtype = al_Tmp2.get(2)==null?"":al_Tmp2.get(2).toString().trim();
			    promptdate = al_Tmp2.get(3)==null?"":al_Tmp2.get(3).toString().trim();
			    promptdate = Utils.emptyStrReturn10LengthTimestamp(promptdate);
			    subject = al_Tmp2.get(4)==null?"":al_Tmp2.get(4).toString().trim();
			    execdate = al_Tmp2.get(5)==null?"":al_Tmp2.get(5).toString().trim();
			    execdate = Utils.emptyStrReturn10LengthTimestamp(execdate);
				String msg ="您的编号为"+billno+"的采购订单的“"+subject+"”于“"+execdate+"”号需要执行。";
				// Unlike the contract loop, the message goes to the calling user id rather than to
				// the value read from the row.
				msgSesEJB.msgSnd("","L","S","System",usrid,msg,"","","","业务消息","N");
				//update
				strSql="update tbt_tradealert set c_reminflg='Y' where c_billno='"+Utils.pasteStr(billno)+"' " +
						"and c_billtype='"+Utils.pasteStr(billtype)+"'";
				dbManipulation.execUpdate(strSql);				 		                            				
			}
		} catch (Exception ex) {
			System.out.println("TradeRemidBean-->TradeAlertsPlanadd-->strSql:"+ strSql);
			log.writeLog("ERROR", "", "", "TradeRemidBean", "TradeAlertsPlanadd", strSql);
			throw new EJBException(ex.getMessage());
		} finally {
			try {
				dbManipulation.disConnect();
			} catch (Exception ex) {
				System.out.println("TradeRemidBean---->TradeAlertsPlanadd:关闭数据库失败:"+ ex.getMessage());
			}
		}
	}	
	
}
