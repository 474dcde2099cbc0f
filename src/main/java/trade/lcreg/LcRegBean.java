/*
 * Stores letter-of-credit records in tbt_lcreg and moves them through the "lcflow" approval
 * workflow. Each method that queries tables itself opens its own DBManipulation1 connection,
 * builds SQL text with literal values quoted in (through Utils.pasteStr or by doubling single
 * quotes, with some dates bound as parameters), closes the connection in a finally block and
 * rethrows SQL failures as EJBException. Records are created by addOneLcCod or doCloneLcreg, then
 * read and edited through the get and upd methods. updOneLcCod submits a record by calling
 * doAudit, which walks the stages from TradeflowregBean to pick the first one that applies.
 * Approvers list pending records with getApprovalLcCod and act through doApproval, which hands off
 * to doPass or doBack; these set c_status, send in-app messages and, on approval, email via
 * sendEmailForLc.
 */
package trade.lcreg;

import common.db.DBConnectionManager;
import common.db.DBManipulation1;
import common.log.Logger;
import common.utils.Utils;

import entCrm.MailDao;

import enterepknl.MsgSesEJBBean;
import enterepknl.OptSesEJBBean;
import enterepknl.UsrPrmSesEJBBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

import salmng.ExceptionHandle;

import trade.baseinfo.TradeflowregBean;
import trade.baseinfo.TradeflowsettingBean;
import trade.baseinfo.TradeflowsettingData;

public class LcRegBean{
	/**
	 * One logger shared by all instances. The catch blocks use it to record the failing method
	 * name and the SQL text or error message.
	 */
	static Logger log=new Logger();
	/**
	 * getUsrLstActive returns a flat list read in strides of four. Slot 0 holds the user id, slot
	 * 1 the display name and slot 2 the staff number; doAudit, doPass and doBack all read it with
	 * that layout.
	 */
	UsrPrmSesEJBBean usrPrmSesEJB = new UsrPrmSesEJBBean();
	DBConnectionManager manager = DBConnectionManager.getInstance();
	/**
	 * Sends the in-app notices that doPass and doBack post to record owners and to fellow
	 * approvers.
	 */
	MsgSesEJBBean  msgSesEJB = new MsgSesEJBBean();
	/**
	 * Instance field shared across calls. addOneLcCod and doPass assign it. The catch blocks of
	 * getAllLcCod, delSomLcCod and getApprovalLcCod also log it, because the strSql each of those
	 * methods declares lives only inside its try block.
	 */
	String strSql="";

	/**
	 * Inserts one record owned by usr_id, then writes a tracking row. If a record with the same
	 * c_lcnum already exists, the method returns without inserting and without reporting anything,
	 * so callers that need to know should call isstrExistLcnum first.
	 */
	public void addOneLcCod(String c_lcnum,String c_issuingdate,String c_scnum,String c_issuingbank,String c_applicant,
	String c_beneficiary,String c_notify,String c_shipment,String c_title,String c_expirydate,String c_expiryplace,
	String c_balancedate,String c_lcform,String c_lckind,String c_recdate,String c_cursys,String c_lcamt,
	String c_priceterms,String c_shipdate,String c_shipport,String c_destport,String c_allrowbatch,String c_allrowtrans,
	String c_transport,String c_freight,String c_payterms,String c_policyholder,String c_insurekind,String c_amendsplace,
	String c_itemdescripe,String c_referbills,String c_otherterms,String c_jddate,String c_remindnd,String c_remindnam
	,String usr_id,String c_discrepancies)
	{
		DBManipulation1 dbManipulation = null;
		try
		{
			dbManipulation = new DBManipulation1("usr");
			// The existence check reads only one column ("select 1"), so the second argument to
			// execSQL is 1. Any row found skips both inserts.
			strSql = "select 1 from tbt_lcreg where c_lcnum = '"+Utils.pasteStr(c_lcnum)+"'";
			ArrayList list = dbManipulation.execSQL(strSql, 1);
			if (list.size() == 0){
			 	// Four values are bound as "?" parameters, not quoted in: issuing date, expiry
			 	// date, receipt date and ship date, in that order of appearance. usr_id goes into
			 	// c_stfnum, which doAudit, doPass, doBack and sendEmailForLc later read as the
			 	// record's owner.
			 	strSql = "insert into tbt_lcreg(c_lcnum,c_issuingdate,c_scnum,c_issuingbank,c_applicant,c_beneficiary,"+
						  "c_notify,c_shipment,c_title,c_expirydate,c_expiryplace,c_balancedate,c_lcform,c_lckind,"+
						  "c_recdate,c_cursys,c_lcamt,c_priceterms,c_shipdate,c_shipport,c_destport,c_allrowbatch,"+
						  "c_allrowtrans,c_transport,c_freight,c_payterms,c_policyholder,c_insurekind,c_amendsplace,"+
						  "c_itemdescripe,c_referbills,c_otherterms,c_jddate,c_remindnd,c_remindnam,c_discrepancies,"+
						  "c_stfnum) "+
						  "values('"+Utils.pasteStr(c_lcnum)+"'"+","+
						  "?,'"+Utils.pasteStr(c_scnum)+"','"+
						  Utils.pasteStr(c_issuingbank)+"','"+Utils.pasteStr(c_applicant)+"','"+
						  Utils.pasteStr(c_beneficiary)+"','"+Utils.pasteStr(c_notify)+"','"+
						  Utils.pasteStr(c_shipment)+"','"+Utils.pasteStr(c_title)+"',"+
						  "?,'"+Utils.pasteStr(c_expiryplace)+"','"+
						  Utils.pasteStr(c_balancedate)+"','"+Utils.pasteStr(c_lcform)+"','"+
						  Utils.pasteStr(c_lckind)+"',?,'"+
						  Utils.pasteStr(c_cursys)+"',"+"'"+Utils.pasteStr(c_lcamt)+"','"+
						  Utils.pasteStr(c_priceterms)+"',?,'"+Utils.pasteStr(c_shipport)+"','"+
						  Utils.pasteStr(c_destport)+"','"+Utils.pasteStr(c_allrowbatch)+"','"+
						  Utils.pasteStr(c_allrowtrans)+"',"+"'"+Utils.pasteStr(c_transport)+"','"+
						  Utils.pasteStr(c_freight)+"','"+Utils.pasteStr(c_payterms)+"','"+
						  Utils.pasteStr(c_policyholder)+"','"+Utils.pasteStr(c_insurekind)+"','"+
						  Utils.pasteStr(c_amendsplace)+"','"+Utils.pasteStr(c_itemdescripe)+"',"+
						  "'"+Utils.pasteStr(c_referbills)+"','"+Utils.pasteStr(c_otherterms)+"','"+
						  Utils.pasteStr(c_jddate)+"','"+Utils.pasteStr(c_remindnd)+"','"+
						  Utils.pasteStr(c_remindnam)+"','"+Utils.pasteStr(c_discrepancies)+"','"+
						  Utils.pasteStr(usr_id)+"')";
				// The argument order must match the order of the four placeholders in the VALUES
				// list. Adding or moving a "?" without changing this call shifts every date into
				// the wrong column.
				dbManipulation.execUpdate(strSql, c_issuingdate, c_expirydate, c_recdate, c_shipdate);
				//记录单据跟踪日志
				strSql = "insert into tbt_billcourselist("+
        				 "c_billtype,"+      // 单据类型
        				 "c_coursetype,"+    // 跟踪类型
        				 "c_billno,"+        // 编号
        				 "c_operator,"+      // 操作人
        				 "c_content,"+       // 描述
        				 "c_date,"+          // 操作时间
        				 "c_remark"+         // 备注
        				 ")values("+
        				 "'C',"+
        				 "'S',"+
        				 "'"+Utils.pasteStr(c_scnum)+"',"+
        				 "'"+Utils.pasteStr(usr_id)+"',"+
        				 "'收到信用证',"+
        				 "?,"+
        				 "'"+Utils.pasteStr(c_otherterms)+"'"+
        				 ")";
		    	// The only bound value is c_issuingdate, so the tracking row is dated with the
		    	// credit's issuing date, not with the time of the call.
		    	dbManipulation.execUpdate(strSql, c_issuingdate);
			}
		}catch(Exception e){
			log.writeLog("ERROR","","","LcRegBean","addOneLcCod",strSql);
			// The message is built as timestamp;01;fixed text;cause, with semicolons separating
			// the parts, unlike the plain message that most other methods wrap.
			throw new EJBException(new Date()+";01;内部错误;"+e.getMessage());
         
       }finally{
			// If the DBManipulation1 constructor threw, dbManipulation is still null here. The
			// resulting NullPointerException is caught and only printed, so the original error
			// above still reaches the caller.
			try{
			dbManipulation.disConnect(); 
			}catch(Exception ex)
			{System.out.println("LcRegBean---->addOneLcCod:关闭数据库失败:"+ex.getMessage());}
		}
	}

	public HashMap getAllLcCod(int pageCount ,int pageIndex)
	{ 
		// An empty filter makes the three-argument overload select every row of tbt_lcreg.
		return getAllLcCod(pageCount,pageIndex,"");
	}
   /**
    * Pages over all matching rows in memory. The full result is fetched, and only rows whose
    * 0-based position falls inside the requested page are copied. The result map has two entries:
    * "partRecord", holding the page rows, and "allCount", holding the total row count as a String.
    */
   public HashMap getAllLcCod(int pageCount ,int pageIndex,String strwhere)
	{
		HashMap hm = new HashMap();
		DBManipulation1 dbManipulation = null;
		ArrayList arraylist = new ArrayList();
		ArrayList al_Tmp = new ArrayList();
		ArrayList al_Tmp2 = new ArrayList();
		ArrayList al = null;
		Iterator it = null;
		
		int count = 0;
		try
		{
			dbManipulation = new DBManipulation1("usr");
			// strwhere is appended directly after the table name, so it must be empty or begin
			// with "where" (it may also carry an order by). Because this is select *, the
			// positions read below follow the table's physical column order.
			String strSql="select * from tbt_lcreg "+strwhere;
			al_Tmp = dbManipulation.execSQL(strSql, 39);
			it = al_Tmp.iterator();
			while(it.hasNext()){
                al = new ArrayList();
				al_Tmp2 = (ArrayList)it.next();
                // pageIndex is 1-based. With pageCount 10 and pageIndex 3, rows at positions 20
                // through 29 are kept. A pageIndex of 0 or lower keeps nothing, but the total
                // count is still returned.
                if (count>=pageCount*(pageIndex-1)&&count<pageCount*pageIndex){
                	al.add(al_Tmp2.get(0));
                	al.add(al_Tmp2.get(1));
                	al.add(al_Tmp2.get(2));
                	al.add(al_Tmp2.get(3));
                	al.add(al_Tmp2.get(4));
                	al.add(al_Tmp2.get(5));
                	al.add(al_Tmp2.get(6));
                	al.add(al_Tmp2.get(7));
                	al.add(al_Tmp2.get(8));
                	al.add(al_Tmp2.get(9));
                	al.add(al_Tmp2.get(10));
                	al.add(al_Tmp2.get(11));
                	al.add(al_Tmp2.get(12));
                	al.add(al_Tmp2.get(13));
                	al.add(al_Tmp2.get(14));
                	al.add(al_Tmp2.get(15));
                	al.add(al_Tmp2.get(16));
                	al.add(al_Tmp2.get(17));
                	al.add(al_Tmp2.get(18));
                	al.add(al_Tmp2.get(19));
                	al.add(al_Tmp2.get(20));
                	al.add(al_Tmp2.get(21));
                	al.add(al_Tmp2.get(22));
                	al.add(al_Tmp2.get(23));
                	al.add(al_Tmp2.get(24));
                	al.add(al_Tmp2.get(25));
                	al.add(al_Tmp2.get(26));
                	al.add(al_Tmp2.get(27));
                	al.add(al_Tmp2.get(28));
                	al.add(al_Tmp2.get(29));
                	al.add(al_Tmp2.get(30));
                	al.add(al_Tmp2.get(31));
					// Indexes 32 to 37 are skipped and index 38 is appended last, so each page row
					// has 33 values. Callers index the row by this reduced layout, not by table
					// position.
					al.add(al_Tmp2.get(38));
					arraylist.add(al);
                }
				// The count advances for every row, including rows outside the page, so allCount
				// is the total number of matches used for page navigation.
				count++;
			}
			hm.put("partRecord",arraylist);
			hm.put("allCount",String.valueOf(count));
			return hm;
		}
		catch (Exception ex){
			log.writeLog("ERROR","","","LcRegBean","getAllLcCod",strSql);
			throw new EJBException(ex.getMessage());
		}finally{
			try{
			dbManipulation.disConnect(); 
			}catch(Exception ex)
			{System.out.println("LcRegBean---->getAllLcCod:关闭数据库失败:"+ex.getMessage());}
		}
	}

	/**
	 * Deletes every record whose number appears in the array, using one statement.
	 */
	public void delSomLcCod(String[] lcnum)
	{
		DBManipulation1 dbManipulation = null;
		try
		{
			dbManipulation = new DBManipulation1("usr");
			int len = 0;
			String strSql;
			// A null or empty array leaves len at 0, so no statement runs and the method just
			// closes the connection.
			if (lcnum !=null)
				len = lcnum.length;
			if(len>0){
				strSql="delete from tbt_lcreg where";
				for(int j=0;j<len;j++)
				{
					if (j==0){
						// The first number starts the condition and each later one is joined with
						// "or". For {"A","B'C"} the statement becomes: delete from tbt_lcreg where
						// c_lcnum='A' or c_lcnum='B''C'. A null element becomes the text null
						// through String.valueOf.
						strSql += " c_lcnum='"+String.valueOf(lcnum[j]).replaceAll("'","''")+"'";
					} else {
						strSql += " or c_lcnum='"+String.valueOf(lcnum[j]).replaceAll("'","''")+"'"; 
					}
				}
				// All numbers are removed in a single execUpdate call, so one statement covers the
				// whole selection.
				dbManipulation.execUpdate(strSql);
			}
		}
	    catch (FinderException ex){
			log.writeLog("ERROR","","","LcRegBean","delSomLcCod",strSql);
			throw new EJBException(ex.getMessage());
		}
		catch (RemoveException ex){
			log.writeLog("ERROR","","","LcRegBean","delSomLcCod",strSql);
			throw new EJBException(ex.getMessage());
		}
		catch(Exception e){
			log.writeLog("ERROR","","","LcRegBean","delSomLcCod",strSql);
			throw new EJBException(e.getMessage());
		}finally{
			try{
			dbManipulation.disConnect(); 
			}catch(Exception ex)
			{System.out.println("LcRegBean---->delSomLcCod:关闭数据库失败:"+ex.getMessage());}
		}
	}

	/**
	 * Returns the raw result of execSQL: one inner list per matching row, each holding the 39
	 * listed columns in order. Index 0 is c_lcnum, 35 and 36 are the two remind-state columns, 37
	 * is c_discrepancies and 38 is c_status.
	 */
	public ArrayList getOneLcCod(String lcnum)
	{
		DBManipulation1 dbManipulation = null;
		ArrayList al = new ArrayList();
		String strSql="";
		try
		{
			dbManipulation = new DBManipulation1("usr");
			strSql = "select c_lcnum,c_issuingdate,c_scnum,c_issuingbank,c_applicant,c_beneficiary,c_notify,"+
					 "c_shipment,c_title,c_expirydate,c_expiryplace,"+
					 "c_balancedate,c_lcform,c_lckind,c_recdate,c_cursys,c_lcamt,c_priceterms,c_shipdate,c_shipport,"+
					 "c_destport,c_allrowbatch,c_allrowtrans,c_transport,c_freight,c_payterms,c_policyholder,"+
					 "c_insurekind,c_amendsplace,c_itemdescripe,c_referbills,"+
					 "c_otherterms,c_jddate,c_remindnd,c_remindnam,c_remindstate,c_remindstatec,c_discrepancies,c_status "+
					 "from tbt_lcreg where c_lcnum='"+Utils.pasteStr(lcnum)+"'";
			// 39 matches the number of columns named in the select list. If no record has this
			// number, the returned list is empty.
			al = dbManipulation.execSQL(strSql, 39);
		}catch(Exception e){
			log.writeLog("ERROR","","","LcRegBean","getOneLcCod",strSql);
			throw new EJBException(new Date()+";01;内部错误;"+e.getMessage());
         
       }finally{
			try{
			dbManipulation.disConnect(); 
			}catch(Exception ex)
			{System.out.println("LcRegBean---->getOneLcCod:关闭数据库失败:"+ex.getMessage());}
		}
		return al;
	}

	/**
	 * Overwrites the editable fields of an existing record. When exeSub is "Y", it then submits
	 * the record to the approval flow through doAudit.
	 */
	public void updOneLcCod(String c_lcnum,String c_issuingdate,String c_scnum,String c_issuingbank,String c_applicant,
	String c_beneficiary,String c_notify,String c_shipment,
	String c_title,String c_expirydate,String c_expiryplace,String c_balancedate,String c_lcform,String c_lckind,
	String c_recdate,String c_cursys,String c_lcamt,String c_priceterms,String c_shipdate,String c_shipport,
	String c_destport,String c_allrowbatch,String c_allrowtrans,String c_transport,String c_freight,String c_payterms,
	String c_policyholder,String c_insurekind,String c_amendsplace,String c_itemdescripe,String c_referbills,
	String c_otherterms,String c_jddate,String c_remindnd,String c_remindnam,String c_discrepancies,
	String usr_id,String exeSub,String flownum,String tenantID)
	{
		DBManipulation1 dbManipulation = null;
		String strSql = ""; 
		try
		{
			dbManipulation = new DBManipulation1("usr");
			// Only issuing, expiry and receipt dates are bound as parameters here; c_shipdate is
			// quoted in as text. c_lcnum serves only as the key, and c_stfnum (the owner) and
			// c_status are not changed by this statement.
			strSql = "update tbt_lcreg set "+
					 "c_issuingdate = ?,"+
					 "c_scnum = '"+Utils.pasteStr(c_scnum)+"',"+
					 "c_issuingbank = '"+Utils.pasteStr(c_issuingbank)+"',"+
					 "c_applicant = '"+Utils.pasteStr(c_applicant)+"',"+
					 "c_beneficiary = '"+Utils.pasteStr(c_beneficiary)+"',"+
					 "c_notify = '"+Utils.pasteStr(c_notify)+"',"+
					 "c_shipment = '"+Utils.pasteStr(c_shipment)+"',"+
					 "c_title = '"+Utils.pasteStr(c_title)+"',"+
					 "c_expirydate = ?,"+
					 "c_expiryplace = '"+Utils.pasteStr(c_expiryplace)+"',"+
					 "c_balancedate = '"+Utils.pasteStr(c_balancedate)+"',"+
					 "c_lcform = '"+Utils.pasteStr(c_lcform)+"',"+
					 "c_lckind = '"+Utils.pasteStr(c_lckind)+"',"+
					 "c_recdate = ?,"+
					 "c_cursys = '"+Utils.pasteStr(c_cursys)+"',"+
					 "c_lcamt = '"+Utils.pasteStr(c_lcamt)+"',"+
					 "c_priceterms = '"+Utils.pasteStr(c_priceterms)+"',"+
					 "c_shipdate = '"+Utils.pasteStr(c_shipdate)+"',"+
					 "c_shipport = '"+Utils.pasteStr(c_shipport)+"',"+
					 "c_destport = '"+Utils.pasteStr(c_destport)+"',"+
					 "c_allrowbatch = '"+Utils.pasteStr(c_allrowbatch)+"',"+
					 "c_allrowtrans = '"+Utils.pasteStr(c_allrowtrans)+"',"+
					 "c_transport = '"+Utils.pasteStr(c_transport)+"',"+
					 "c_freight = '"+Utils.pasteStr(c_freight)+"',"+
					 "c_payterms = '"+Utils.pasteStr(c_payterms)+"',"+
					 "c_policyholder = '"+Utils.pasteStr(c_policyholder)+"',"+
					 "c_insurekind = '"+Utils.pasteStr(c_insurekind)+"',"+
					 "c_amendsplace = '"+Utils.pasteStr(c_amendsplace)+"',"+
					 "c_itemdescripe = '"+Utils.pasteStr(c_itemdescripe)+"',"+
					 "c_referbills = '"+Utils.pasteStr(c_referbills)+"',"+
					 "c_otherterms = '"+Utils.pasteStr(c_otherterms)+"',"+
					 "c_jddate = '"+Utils.pasteStr(c_jddate)+"',"+
					 "c_remindnd = '"+Utils.pasteStr(c_remindnd)+"',"+
					 "c_remindnam = '"+Utils.pasteStr(c_remindnam)+"',"+
					 "c_discrepancies = '"+Utils.pasteStr(c_discrepancies)+"' "+
					 "where c_lcnum = '"+Utils.pasteStr(c_lcnum)+"'";
			// The three bound values must stay in the order their placeholders appear: issuing
			// date, expiry date, receipt date.
			dbManipulation.execUpdate(strSql, c_issuingdate, c_expirydate, c_recdate);
			// Any value other than "Y", including null, saves without submitting.
			if("Y".equals(exeSub))//点击"提交"
			{
			    TradeflowregBean tradeflowregBean = new TradeflowregBean();
			    // Only an empty string triggers the lookup; a null flownum is passed through
			    // unchanged. The first column of the first row returned for this user becomes the
			    // flow number. If that list is empty, get(0) throws, and the error is wrapped as
			    // EJBException.
			    if("".equals(flownum))
			    {
			      List list = tradeflowregBean.getFlowListbystfnum(usr_id,"lcflow");
			      flownum = ((ArrayList)list.get(0)).get(0).toString().trim();
			    }
			    // The returned sequence decides which stage doAudit starts from.
			    String seqno = tradeflowregBean.getSeqno(usr_id,"lcflow",flownum);
			    HashMap hmpa = new HashMap();
			    // With no sequence on record, the walk starts at stage "0". Otherwise it starts
			    // one past the stored value, so a seqno of "2" starts doAudit at "3". A
			    // non-numeric seqno makes parseInt throw.
			    if(seqno==null)
			    {
			      hmpa.put("lcnum",c_lcnum);
			      hmpa.put("strwhere","");
			      hmpa.put("btacheseqno","0");
			      hmpa.put("flownum",flownum);
			      hmpa.put("tenantID",tenantID);
			      hmpa.put("usr_id",usr_id);
			      this.doAudit(hmpa);
			    }
			    else
			    {
			      int i = Integer.parseInt(seqno)+1;
			      hmpa.put("lcnum",c_lcnum);
			      hmpa.put("strwhere","");
			      hmpa.put("btacheseqno",String.valueOf(i));
			      hmpa.put("flownum",flownum);
			      hmpa.put("tenantID",tenantID);
			      hmpa.put("usr_id",usr_id);
			      this.doAudit(hmpa);		    	
			    }
			}
		}
		catch (FinderException ex){
			log.writeLog("ERROR","","","LcRegBean","updOneLcCod",strSql);
			throw new EJBException(ex.getMessage());
		}
		catch(Exception ex){
			log.writeLog("ERROR","","","LcRegBean","updOneLcCod",strSql);
			throw new EJBException(ex.getMessage());
      }finally{
			try{
			dbManipulation.disConnect(); 
			}catch(Exception ex)
			{System.out.println("LcRegBean---->updOneLcCod:关闭数据库失败:"+ex.getMessage());}
		}
	}

	/**
	 * Returns the staff with c_mrk='Y' as a flat Vector in staff-number order. The list alternates
	 * number and name, so two staff give four entries: number, name, number, name.
	 */
	public Vector getAllStf()
{
    Vector vctStfcod = new Vector();
    DBManipulation1 dbManipulation = null;
    String strSQL = "";
    try
    {
        dbManipulation = new DBManipulation1("usr");
        strSQL = "select c_stfnum,c_stfnam from ta_stfcod where c_mrk='Y' order by c_stfnum ";
        ArrayList arrTmp = dbManipulation.execSQL(strSQL, 2);
        int intCount = arrTmp.size();
        for(int i=0;i<intCount;i++)
        {
            // A null number or name makes toString throw; the catch wraps that error with a
            // timestamp prefix.
            vctStfcod.add(((ArrayList)arrTmp.get(i)).get(0).toString());
            vctStfcod.add(((ArrayList)arrTmp.get(i)).get(1).toString());
        }

        return vctStfcod;

    }catch(Exception e)
    {
        log.writeLog("ERROR","","","LcRegBean","getAllStf",strSQL);
        throw new EJBException(new Date()+e.getMessage());
    }finally{
			try{
			dbManipulation.disConnect(); 
			}catch(Exception ex)
			{System.out.println("LcRegBean---->getAllStf:关闭数据库失败:"+ex.getMessage());}
		}

}

/**
 * Returns "N" when no record has the given number and "Y" when at least one does. Surrounding
 * spaces are trimmed first. A null argument is looked up as the text null.
 */
public String isstrExistLcnum(String lcnum){
   DBManipulation1 dbManipulation = null;
    ArrayList al_Tmp = new ArrayList();
    String strSql="";
    try{
        dbManipulation = new DBManipulation1("usr");
        if( lcnum!=null){lcnum=lcnum.trim();}
        strSql="select 1 from DBA.tbt_lcreg where c_lcnum='"+String.valueOf(lcnum).replaceAll("'","''")+"'";
        al_Tmp=dbManipulation.execSQL(strSql,1);
        Iterator it=al_Tmp.iterator();
        // Returning from inside the try still runs the finally block, so the connection is closed
        // on both outcomes.
        if(it.hasNext()==false){
	       return "N";
        }
	}catch(Exception ex){
	log.writeLog("ERROR","","","LcRegBean","isstrExistissuingdate",ex.getMessage());
	String error = ExceptionHandle.exceptionHandle(3,ex.getMessage());
	throw new EJBException(error);

    }finally{
        try{
           dbManipulation.disConnect();
        }catch(Exception e){}
    }
   // Reached only when the query returned at least one row.
   return "Y";
}

	/**
	 * Copies the record stored under oldlcnum into a new record numbered lcnum, using a single
	 * INSERT … SELECT.
	 */
	public void doCloneLcreg(String oldlcnum, String lcnum) throws EJBException {
        DBManipulation1 dbManipulation = null;
        String strSql = "";
        try {
            dbManipulation = new DBManipulation1("usr");

            // Null numbers become empty strings, so a missing argument turns into the literal ''
            // in the SQL instead of causing a NullPointerException.
            if (oldlcnum == null) oldlcnum = ""; else oldlcnum = oldlcnum.trim();
            if (lcnum == null) lcnum = ""; else lcnum = lcnum.trim();

            // Every business column and both remind states are copied, but c_status is set to the
            // constant 1. c_stfnum is not in the column list, so the new row takes that column's
            // default, not the old owner.
            strSql = "insert DBA.tbt_lcreg(c_lcnum,c_issuingdate,c_scnum,c_issuingbank,c_applicant,"
                    + "c_beneficiary,c_notify,c_shipment,c_title,c_expirydate,"
                    + "c_expiryplace,c_balancedate,c_lcform,c_lckind,c_recdate,"
                    + "c_cursys,c_lcamt,c_priceterms,c_shipdate,c_shipport,"
                    + "c_destport,c_allrowbatch,c_allrowtrans,c_transport,c_freight,"
                    + "c_payterms,c_policyholder,c_insurekind,c_amendsplace,c_itemdescripe,"
                    + "c_referbills,c_otherterms,c_jddate,c_remindnd,c_remindnam,"
                    + " c_remindstate,c_remindstatec,c_discrepancies,c_status"
                    + ")select '" + lcnum.replaceAll("'", "''") + "',thl.c_issuingdate,thl.c_scnum,thl.c_issuingbank,thl.c_applicant,"
                    + "thl.c_beneficiary,thl.c_notify,thl.c_shipment,thl.c_title,thl.c_expirydate,"
                    + "thl.c_expiryplace,thl.c_balancedate,thl.c_lcform,thl.c_lckind,thl.c_recdate,"
                    + "thl.c_cursys,thl.c_lcamt,thl.c_priceterms,thl.c_shipdate,thl.c_shipport,"
                    + "thl.c_destport,thl.c_allrowbatch,thl.c_allrowtrans,thl.c_transport,thl.c_freight,"
                    + "thl.c_payterms,thl.c_policyholder,thl.c_insurekind,thl.c_amendsplace,thl.c_itemdescripe,"
                    + "thl.c_referbills,thl.c_otherterms,thl.c_jddate,thl.c_remindnd,thl.c_remindnam,"
                    + " thl.c_remindstate,thl.c_remindstatec,thl.c_discrepancies,1"
                    + " from DBA.tbt_lcreg as thl"
                    + " where thl.c_lcnum='" + oldlcnum.replaceAll("'", "''") + "'";
            // If no row matches oldlcnum, the SELECT yields nothing and the insert adds zero rows
            // without raising an error.
            dbManipulation.execUpdate(strSql);
          
        } catch (Exception ex) {
            System.out.println("strSql=" + strSql);
            log.writeLog("ERROR", "", "", "LcRegBean", "doCloneLcreg()", ex.getMessage());

            String error = ExceptionHandle.exceptionHandle(3, ex.getMessage());
            throw new EJBException(error);
        } finally {
            try {
                dbManipulation.disConnect();
            } catch (Exception e) {
            }
        }
    }

//提交审批
public void doAudit(HashMap hmpa)
{
  // Submits one record: it starts at stage btacheseqno and walks upward until a stage applies,
  // then sets c_status. Status '3' means a flow-move entry was created and the record waits for
  // approvers. Status '2' means it passed without approval and triggers the email. The input map
  // is read under the keys lcnum, strwhere, btacheseqno, flownum, tenantID and usr_id.
  String lcnum = (String)hmpa.get("lcnum");
  String strwhere = (String)hmpa.get("strwhere");
  String btacheseqno = (String)hmpa.get("btacheseqno");
  String flownum = (String)hmpa.get("flownum");
  // A missing tenantID falls back to "DBA". Here the tenant is used only for the email option
  // lookup, since this method opens a plain "usr" connection, unlike doPass and doBack.
  String tenantID=hmpa.get("tenantID")==null?"DBA":hmpa.get("tenantID").toString().trim();
  String usr_id = (String)hmpa.get("usr_id");
  DBManipulation1 dbManipulation = null;
  ArrayList al_Tmp = new ArrayList();
  ArrayList al_Tmp2 = new ArrayList();
  TradeflowregBean tradeflowregBean = new TradeflowregBean();
  Vector vector = null;
  String stfnum = "";
  String appterm = "";
  String strSql = "";
  String strreturn = "";
  Iterator it=null;
  
  try
  {
    dbManipulation = new DBManipulation1("usr");
    if( lcnum ==null)
      lcnum = "";
    else
      lcnum = lcnum.trim();
    if( strwhere ==null)
      strwhere = "";
    else
      strwhere = strwhere.trim();
    if( btacheseqno ==null)
      btacheseqno = "";
    else
      btacheseqno = btacheseqno.trim();
      // An empty or absent stage number starts the walk at "1". updOneLcCod always supplies "0" or
      // the stored sequence plus one.
      if("".equals(btacheseqno))
         btacheseqno = "1";
      // The escaped number is used both in this method's own SQL and as the substitute for v_lcnum
      // inside stored approval conditions.
      String lcnumSql = lcnum.replaceAll("'","''");
      strSql = "select c_stfnum from DBA.tbt_lcreg where c_lcnum='"+lcnumSql+"'";
      al_Tmp = dbManipulation.execSQL(strSql,1);
      it = al_Tmp.iterator();
      // With no matching record, stfnum stays empty and the flow move is created without an owner.
      if(it.hasNext()){
        al_Tmp2 = (ArrayList)it.next();
        if(al_Tmp2.get(0)==null)
          stfnum = "";
        else
          stfnum = al_Tmp2.get(0).toString().trim();
      }
      // The record stores a user id. The loop swaps it for that user's staff number (slot 2 of the
      // four-slot stride). If no active user matches, stfnum keeps the raw user id.
      List usrLst = new ArrayList(usrPrmSesEJB.getUsrLstActive(""));
      if(!"".equals(stfnum))
      {
        for(int i=0;i<usrLst.size();i+=4)
        {
          if(((String)usrLst.get(i)).equals(stfnum))
          {
            stfnum = ((String)usrLst.get(i+2)).trim();
            break;
          }
        }
      }
      //从指定环节起逐级判断审批条件
      int i = Integer.valueOf(btacheseqno).intValue();
      // The loop ends only through a return. Stages whose condition fails or that hand off ("N")
      // raise i by one, so the walk stops at the first stage with no setting, a one-element
      // setting, or an unexpected result.
      while(i>=0)
      {
        // getTradeappterm returns null when no setting exists for stage i. That ends the walk with
        // status '2' and the approval email.
        vector = tradeflowregBean.getTradeappterm("lcflow",String.valueOf(i),flownum);
        if(vector==null){//没有审批设置，直接审核通过
          strSql = "update DBA.tbt_lcreg set c_status='2' where c_lcnum='"+lcnumSql+"'";
          dbManipulation.execUpdate(strSql);
          sendEmailForLc(tenantID,lcnum,"2");
          return;
        }
        else if(vector.size()==1){
          appterm=vector.get(0).toString().trim();
          // The stored condition refers to the record as v_lcnum. quoteReplacement keeps any $ or
          // \ in the number from being read as group references. For number O'B,
          // "c_lcnum='v_lcnum'" becomes "c_lcnum='O''B'".
          appterm = appterm.replaceAll("v_lcnum",Matcher.quoteReplacement(lcnumSql));
          // An empty condition means the stage always applies, so a flow move is attempted right
          // away.
          if("".equals(appterm)){
            strreturn=tradeflowregBean.doAddtradeflowmove("lcflow",lcnum,String.valueOf(i),stfnum,flownum);
            if("Y".equals(strreturn))//进入审批流程
            {
              strSql = "update DBA.tbt_lcreg set c_status='3' where c_lcnum='"+lcnumSql+"'";
              dbManipulation.execUpdate(strSql);
              return;
            }
            else if("N".equals(strreturn))
            {
              strSql = "update DBA.tbt_lcreg set c_status='2' where c_lcnum='"+lcnumSql+"'";
              dbManipulation.execUpdate(strSql);
              sendEmailForLc(tenantID,lcnum,"2");
              return;
            }
            else
            {
              System.out.println("出口合同提交审批操作出现异常现象！");
              return;
            }
          }
          else
          {
            // A non-empty condition is run as a query of its own; returning at least one row means
            // the condition is met.
            al_Tmp=dbManipulation.execSQL(appterm,1);
            it=al_Tmp.iterator();            
            if(it.hasNext())//审批条件符合
            {
              strreturn =tradeflowregBean.doAddtradeflowmove("lcflow",lcnum,String.valueOf(i),stfnum,flownum);            
              if("Y".equals(strreturn))
              {
                strSql = "update DBA.tbt_lcreg set c_status='3' where c_lcnum='"+lcnumSql+"'";
                dbManipulation.execUpdate(strSql);
                return;
              }
              else if("N".equals(strreturn))
              {
                strSql = "update DBA.tbt_lcreg set c_status='2' where c_lcnum='"+lcnumSql+"'";
                dbManipulation.execUpdate(strSql);
                sendEmailForLc(tenantID,lcnum,"2");
                return;
              }
              else 
              {
                System.out.println("信用证来证提交审批操作出现异常现象！");
                return;
              } 
            }
            else
            {
              // On a final stage whose condition is not met, no approval is needed, so the record
              // goes straight to status '2' and the email is sent.
              strSql = "update DBA.tbt_lcreg set c_status='2' where c_lcnum='"+lcnumSql+"'";
              dbManipulation.execUpdate(strSql);
              sendEmailForLc(tenantID,lcnum,"2");
              return;
            }
          }
        }
        else if(vector.size()==2)
        {
          appterm=vector.get(0).toString().trim();
          appterm = appterm.replaceAll("v_lcnum",Matcher.quoteReplacement(lcnumSql));
          if("".equals(appterm))
          {
	      	strreturn= tradeflowregBean.doAddtradeflowmove("lcflow",lcnum,String.valueOf(i),stfnum,flownum);
            if("Y".equals(strreturn)){//进入审批流程
                strSql = "update DBA.tbt_lcreg set c_status='3' where c_lcnum='"+lcnumSql+"'";
                dbManipulation.execUpdate(strSql);
                return; 
            }
            else if("N".equals(strreturn))//进入下一环节
              i=i+1;
            else
            {
              System.out.println("信用证来证提交审批操作出现异常现象！");
              return;
            }
          }
          else if("null".equals(appterm))
          {
            i=i+1;
          }
          else
          {
            al_Tmp=dbManipulation.execSQL(appterm,1);
            it=al_Tmp.iterator();            
            if(it.hasNext())
            {
              strreturn =tradeflowregBean.doAddtradeflowmove("lcflow",lcnum,String.valueOf(i),stfnum,flownum);            
              if("Y".equals(strreturn))
              {
                strSql = "update DBA.tbt_lcreg set c_status='3' where c_lcnum='"+lcnumSql+"'";
                dbManipulation.execUpdate(strSql);
                return;
              }
              else if("N".equals(strreturn))
              {
                i = i + 1;
              }
              else 
              {
                System.out.println("出口合同提交审批操作出现异常现象！");
                return;
              }
            }
            else//审批条件不符合，判断下一环节
            {
              // Failing the condition on a non-final stage just moves on. Example: stage 1 with a
              // false condition goes to stage 2, and if stage 2 is a one-element setting with an
              // empty condition, the flow move is created there.
              i=i+1;
            }
          }
        }
        else
        {
          // Any other vector size prints a notice and returns, leaving c_status unchanged.
          System.out.println("出口合同提交审批操作出现异常现象！");
          return;
        }
      }
  }
  catch(Exception ex)
  {
    // This prints the method's local strSql, which holds the last statement this method built.
    System.out.println("strSql="+strSql);
    System.out.println("出现异常：LC doAudit():"+ex.getMessage());
    throw new EJBException(ex.getMessage());
  }
  finally
  {
      try
      {
        dbManipulation.disConnect(); 
      }catch(Exception ex){}
  }
}

/**
 * Lists the records waiting on usr_id in the lcflow approval. Flow moves are joined to their
 * records and flow registrations, keeping only moves with no approval status yet and a flow flag
 * other than 2. There is no paging; allCount equals the number of rows returned.
 */
public HashMap getApprovalLcCod(String usr_id)
{
  HashMap hm = new HashMap();
  DBManipulation1 dbManipulation = null;
  ArrayList arraylist = new ArrayList();
  ArrayList al_Tmp = new ArrayList();
  ArrayList al_Tmp2 = new ArrayList();
  ArrayList al = null;
  Iterator it = null;
  int count = 0;
  try
  {
    dbManipulation = new DBManipulation1("usr");
    // A null user id becomes the text null through String.valueOf.
    String usrId = String.valueOf(usr_id).replaceAll("'","''");
    // The extra column is the stage number, with "*" and the department code appended when a
    // department code is present, for example "2*D01". doApproval passes this value to doPass,
    // which splits it at "*".
    String strSql="SELECT lc.*, IF (isnull(tm.c_dptcod, '') <> '') "+
                  "THEN String (tm.c_tacheseqno) + '*' + tm.c_dptcod "+
                  "ELSE String (tm.c_tacheseqno) endif, "+
                  "tm.c_flownum, "+
                  "tm.c_flowflag "+
                  "FROM DBA.tbt_lcreg lc, DBA.tbt_tradeflowmove AS tm, DBA.tbt_tradeflowreg AS tw "+  
                  "WHERE tm.c_flowcode = tw.c_flowcode "+                 
                  "AND lc.c_lcnum = tm.c_billno "+
                  "AND tm.c_flowcode = 'lcflow' "+
                  "AND isnull(tm.c_flowflag, '') <> 2 "+
                  "AND ("+
                  " tm.c_pendingappman LIKE '"+usrId+"' "+
                  "OR tm.c_pendingappman LIKE '"+usrId+",%' "+
                  "OR tm.c_pendingappman LIKE '%,"+usrId+",%' "+
                  "OR tm.c_pendingappman LIKE '%,"+usrId+"' "+
                  ") "+
                  "AND tm.c_appstatus IS NULL"; 
    // 43 columns are read: lc.* followed by three computed columns.
    al_Tmp = dbManipulation.execSQL(strSql, 43);
    it = al_Tmp.iterator();
    while(it.hasNext())
    {
      al = new ArrayList();
      al_Tmp2 = (ArrayList)it.next();
      al.add(al_Tmp2.get(0));
      al.add(al_Tmp2.get(1));
      al.add(al_Tmp2.get(2));
      al.add(al_Tmp2.get(3));
      al.add(al_Tmp2.get(4));
      al.add(al_Tmp2.get(5));
      al.add(al_Tmp2.get(6));
      al.add(al_Tmp2.get(7));
      al.add(al_Tmp2.get(8));
      al.add(al_Tmp2.get(9));
      al.add(al_Tmp2.get(10));
      al.add(al_Tmp2.get(11));
      al.add(al_Tmp2.get(12));
      al.add(al_Tmp2.get(13));
      al.add(al_Tmp2.get(14));
      al.add(al_Tmp2.get(15));
      al.add(al_Tmp2.get(16));
      al.add(al_Tmp2.get(17));
      al.add(al_Tmp2.get(18));
      al.add(al_Tmp2.get(19));
      al.add(al_Tmp2.get(20));
      al.add(al_Tmp2.get(21));
      al.add(al_Tmp2.get(22));
      al.add(al_Tmp2.get(23));
      al.add(al_Tmp2.get(24));
      al.add(al_Tmp2.get(25));
      al.add(al_Tmp2.get(26));
      al.add(al_Tmp2.get(27));
      al.add(al_Tmp2.get(28));
      al.add(al_Tmp2.get(29));
      al.add(al_Tmp2.get(30));
      al.add(al_Tmp2.get(31));
      // Indexes 40 to 42 are taken as the three trailing columns (stage text, flow number, flow
      // flag). This holds only while lc.* expands to exactly 40 columns. Each output row has 36
      // values: table indexes 0 to 31, then 38, then the three trailing columns.
      al.add(al_Tmp2.get(38));
      al.add(al_Tmp2.get(40));
      al.add(al_Tmp2.get(41));
      al.add(al_Tmp2.get(42));
      arraylist.add(al);
      count++;
    }
    hm.put("partRecord",arraylist);
    hm.put("allCount",String.valueOf(count));
    return hm;
  }
  catch (Exception ex){
    log.writeLog("ERROR","","","LcRegBean","getAllLcCod",strSql);
    throw new EJBException(ex.getMessage());
  }finally{
    try
    {
      dbManipulation.disConnect(); 
    }catch(Exception ex)
    {
      System.out.println("LcRegBean---->getAllLcCod:关闭数据库失败:"+ex.getMessage());
    }
  }
}

/**
 * Dispatches one approver action and returns a code. "Z" (refer to referman) returns "0" if this
 * person was already referred and "2" after referring. "P", "B" and "H" return "1". Any other act
 * returns "".
 */
public String doApproval(String tenantID, String lcnum, String flownum, String tacheseqno, String act, String usr_id, String appdec, String referman)
{
  TradeflowregBean tradeflowregBean = new TradeflowregBean();
  try
  {
    // A null act makes equals throw. The resulting NullPointerException is caught below and
    // rethrown as EJBException.
    if(act.equals("Z"))
    {
    	//已转交给该人时不再重复转交
    	List list = tradeflowregBean.getReferman(lcnum,flownum,tacheseqno,"lcflow");
    	int referred=0;
    	if(list!=null&&list.size()>0){
    		for(int i=0;i<list.size();i++){
    			if(((ArrayList)list.get(i)).get(0).toString().trim().equals(referman)){
    			  referred=1;
    			  break;
    			}
    		}
    	}
    	if(referred==1)
    		return "0";
      tradeflowregBean.doflowref(lcnum,flownum,tacheseqno,appdec,usr_id,referman,"lcflow");
      return "2";
    }
    if(act.equals("P"))
    {
      // The approver's decision is recorded before doPass moves the record to its next stage or
      // final status.
      tradeflowregBean.doAddTradeflowappinfo("lcflow",lcnum,tacheseqno,usr_id,"P",appdec,flownum);
      this.doPass(lcnum,"",tacheseqno,usr_id,flownum,tenantID);
    }
    else if(act.equals("B"))
    {
      tradeflowregBean.doAddTradeflowappinfo("lcflow",lcnum,tacheseqno,usr_id,"B",appdec,flownum);
      // The rejection is recorded before doBack sets status '5' and sends its notices.
      this.doBack(lcnum,"",usr_id,flownum,tenantID);
    }
    else if(act.equals("H"))
    {
      // A reply only records the response through TradeflowregBean; c_status and the flow stage
      // stay as they are.
      tradeflowregBean.doreply(lcnum,flownum,tacheseqno,appdec,usr_id,referman,"lcflow");
    }
    if(act.equals("P")||act.equals("B")||act.equals("H")){
        return "1";
    }    
  }catch(Exception e){
    throw new EJBException(e.getMessage());
  }
  return "";
}

/**
 * Advances a record after an approver passes stage btacheseqno. It either creates a flow move for
 * the next applicable stage (status '3') or completes the record (status '4', with email). It
 * messages the record owner and the other approvers of the stage just passed, and unlike doAudit
 * it opens a tenant-specific connection.
 */
public void doPass(String lcnum,String strwhere,String btacheseqno,String actuserid,String flownum,String tenantID)
{
  DBManipulation1 dbManipulation = null;
  ArrayList al_Tmp = new ArrayList();
  ArrayList al_Tmp2 = new ArrayList();
  Vector vector = null;
  TradeflowregBean tradeflowregBean = new TradeflowregBean();
  String dptcod = "";
  String strreturn = "";
  String stfnum = "";
  String stfnam = "";
  Iterator it=null;
  String appterm = "",actusername="";
  try
  {
    dbManipulation = new DBManipulation1("usr",tenantID);
    if( lcnum ==null)
      lcnum = "";
    else
      lcnum = lcnum.trim();
    if( btacheseqno ==null)
      btacheseqno = "";
    else
      btacheseqno = btacheseqno.trim();
    // A stage value from getApprovalLcCod may carry a department: "2*D01" gives dptcod "D01" and
    // stage "2". "*D01" leaves an empty stage, which the next check turns into "1".
    if(btacheseqno.indexOf("*")>=0)
    {
      dptcod = btacheseqno.substring(btacheseqno.indexOf("*")+1);
      btacheseqno = btacheseqno.substring(0,btacheseqno.indexOf("*"));
    }
    if("".equals(btacheseqno))
        btacheseqno = "1";
    if(dptcod==null)
      dptcod = "";
    else
      dptcod = dptcod.trim();
    if( actuserid ==null)
      actuserid = "";
    else
      actuserid = actuserid.trim();
    flownum = Utils.nullToSpace(flownum);
    String userid = "";
    String lcnumSql = lcnum.replaceAll("'","''");
    strSql = "select c_stfnum from DBA.tbt_lcreg where c_lcnum='"+lcnumSql+"'";        


    // userid is the owner's user id taken from the record. It is the recipient of the owner
    // messages below.
    al_Tmp = dbManipulation.execSQL(strSql,1);
    it = al_Tmp.iterator();
    if(it.hasNext()){
      al_Tmp2 = (ArrayList)it.next();
      if(al_Tmp2.get(0)==null)
        userid = "";
      else
        userid = al_Tmp2.get(0).toString().trim();
    }
    List usrLst = new ArrayList(usrPrmSesEJB.getUsrLstActive(""));
    // Converts the owner's user id into a staff number (slot 2). Unlike doAudit, stfnum stays
    // empty when no active user matches.
    if(!"".equals(userid))
    {
      for(int i=0;i<usrLst.size();i+=4)
      {
        if(((String)usrLst.get(i)).equals(userid))
        {
          stfnum = ((String)usrLst.get(i+2)).trim();
          break;
        }
      }
    }
    
    // Looks the staff number up again to get the owner's display name (slot 1), which is used in
    // the notices to other approvers.
    if(!"".equals(stfnum))
    {
       for(int i=0;i<usrLst.size();i+=4)
       {
         if(((String)usrLst.get(i+2)).equals(stfnum))
         {
          stfnam = ((String)usrLst.get(i+1)).trim();
          break;
         }
       }
    }
    
    // The acting approver's display name is found by user id. It stays empty if the user is not in
    // the active list.
    if(!"".equals(actuserid))
    {
      for(int i=0;i<usrLst.size();i+=4)
      {
        if(((String)usrLst.get(i)).equals(actuserid))
        {
          actusername = ((String)usrLst.get(i+1)).trim();
          break;
        }
      }
    }
      
    // i stays fixed at the stage just approved. The notice loops below compare against it even
    // while t walks forward.
    int i = Integer.valueOf(btacheseqno).intValue();
    vector = tradeflowregBean.getTradeappterm("lcflow",String.valueOf(i),flownum);
    // With no setting for the current stage, the method prints a notice and returns, leaving the
    // status as it was.
    if(vector==null){
      System.out.println("异常现象：无审核设置！");
      return;
    }
    // A one-element setting means the current stage is final.
    if(vector.size()==1)
    {
      // With no department split pending, passing the final stage completes the record: status
      // '4', the email, and a notice to the owner.
      if("".equals(dptcod))
      {
        strSql="update DBA.tbt_lcreg set c_status='4' where c_lcnum='"+lcnumSql+"'";
        dbManipulation.execUpdate(strSql);
        sendEmailForLc(tenantID,lcnum,"4");
        // The owner is messaged only when someone other than the owner approved.
        if(!actuserid.equals(userid)){
            msgSesEJB.msgSnd("","L", "S","System", userid, "您的“"+lcnum+"”号信用证入证已审批完成!", "","","", "业务消息","N");
        }
        //通知本环节的其他审批人
        TradeflowsettingBean tb = tradeflowregBean.getTradeflowsetting("lcflow",flownum);
        Vector v = tb.getVector();
        if(v!=null)
        {
          String appman,tacheseqnoTem;
          TradeflowsettingData scdData;
          for(int j=0;j<v.size();j++)
          {
            scdData = (TradeflowsettingData)v.get(j);
            appman = scdData.getAppman();
            tacheseqnoTem=scdData.getTacheseqno();
            if(tacheseqnoTem.equals(String.valueOf(i)))
            {
              // Everything from "*" onward is dropped, then everything from the last comma. For
              // "a,b,*D01" this gives "a,b,", then "a,b".
              if(appman.indexOf("*")>=0)
              {
                appman = appman.substring(0,appman.indexOf("*"));
                if(appman.indexOf(",")>0)
                  appman = appman.substring(0,appman.lastIndexOf(","));
              }
              // Only lists that still contain a comma are split and messaged. A single remaining
              // name gets no notice.
              if(!appman.equals("")&&appman.indexOf(",")>0)
              {
                String appmans[] = appman.split(",");
                for(int k=0;k<appmans.length;k++)
                {
                  appman = appmans[k];
                  if(!appman.equals(actuserid)){
                    msgSesEJB.msgSnd("","L", "S","System", appman, stfnam+"的“"+lcnum+"”号信用证入证已由 "+actusername+" 审批!", "","","", "业务消息","N");
                  }
                }
              }
            }
          }
        }
        return;
      }
      // With a department code, the flow move is keyed as "stage*dept", for example "2*D01". "Y"
      // keeps the record in approval (status '3'); "N" completes it.
      strreturn=tradeflowregBean.doAddtradeflowmove("lcflow",lcnum,btacheseqno+"*"+dptcod,stfnum,flownum);
      if("Y".equals(strreturn)){
        strSql = "update DBA.tbt_lcreg set c_status='3' where c_lcnum='"+lcnumSql+"'";
        dbManipulation.execUpdate(strSql);
        if(!actuserid.equals(userid)){
            msgSesEJB.msgSnd("","L", "S","System", userid, actusername+" 已通过您的“"+lcnum+"”号信用证入证!", "","","", "业务消息","N");
        }
        return;
      }
      else if("N".equals(strreturn)){
        strSql = "update DBA.tbt_lcreg set c_status='4' where c_lcnum='"+lcnumSql+"'";
        dbManipulation.execUpdate(strSql);
        sendEmailForLc(tenantID,lcnum,"4");
        if(!actuserid.equals(userid)){
            msgSesEJB.msgSnd("","L", "S","System", userid, "您的“"+lcnum+"”号信用证入证已审批完成!", "","","", "业务消息","N");
        }
        return;
      }
      else{
            System.out.println("异常现象！");
            return;
      }
    }
     else if(vector.size()==2)
    {
      // On a non-final stage that carries a department code, the department step is tried first.
      // Only "Y" returns here; "N" or any other answer falls through to the next-stage walk below.
      if(!"".equals(dptcod))
      {
        strreturn=tradeflowregBean.doAddtradeflowmove("lcflow",lcnum,btacheseqno+"*"+dptcod,stfnum,flownum);
        if("Y".equals(strreturn))
        {
          strSql = "update DBA.tbt_lcreg set c_status='3' where c_lcnum='"+lcnumSql+"'";
          dbManipulation.execUpdate(strSql);
          if(!actuserid.equals(userid)){
            msgSesEJB.msgSnd("","L", "S","System", userid, actusername+" 已通过您的“"+lcnum+"”号信用证入证!", "","","", "业务消息","N");
          }
          return;
        }
        else if(!"N".equals(strreturn))
        {
           System.out.println("异常现象！");
        }
      }
      appterm=vector.get(0).toString().trim();
      appterm = appterm.replaceAll("v_lcnum",Matcher.quoteReplacement(lcnumSql));
      // The second element names the next stage to evaluate. A non-numeric value makes valueOf
      // throw, and the error is rethrown as EJBException.
      String stacheseqno = vector.get(1).toString().trim();
      int t = Integer.valueOf(stacheseqno).intValue();
      // Like doAudit's walk, this loop ends only through a return. t rises by one whenever a stage
      // does not apply or answers "N".
      while(t>=0)
      {
        vector = tradeflowregBean.getTradeappterm("lcflow",String.valueOf(t),flownum);
        // A missing setting for stage t stops the walk without changing status, so the record
        // keeps whatever status it already had.
        if(vector==null){
          System.out.println("信用证来证审批通过异常现象：无审核设置！");
          return;
        }
        else if(vector.size()==1)
        {
          appterm = vector.get(0).toString().trim();
          appterm = appterm.replaceAll("v_lcnum",Matcher.quoteReplacement(lcnumSql));
          // An empty condition on a final stage means the stage applies, and a flow move is
          // attempted for t.
          if("".equals(appterm))
          {
            strreturn = tradeflowregBean.doAddtradeflowmove("lcflow",lcnum,String.valueOf(t),stfnum,flownum);
            if("Y".equals(strreturn))
            {
              strSql = "update DBA.tbt_lcreg set c_status='3' where c_lcnum='"+lcnumSql+"'";
              dbManipulation.execUpdate(strSql);
              if(!actuserid.equals(userid)){
                    msgSesEJB.msgSnd("","L", "S","System", userid, actusername+" 已通过您的“"+lcnum+"”号信用证入证!", "","","", "业务消息","N");
              }
              TradeflowsettingBean tb = tradeflowregBean.getTradeflowsetting("lcflow",flownum);
              Vector v = tb.getVector();
              if(v!=null)
              {
                String appman,tacheseqnoTem;
                TradeflowsettingData scdData;
                for(int j=0;j<v.size();j++){
                  scdData = (TradeflowsettingData)v.get(j);
                  appman = scdData.getAppman();
                  tacheseqnoTem=scdData.getTacheseqno();
                  // Notices go to the approvers of stage i, the stage just passed, not stage t
                  // where the record now waits.
                  if(tacheseqnoTem.equals(String.valueOf(i))){
                    if(appman.indexOf("*")>=0){
                      appman = appman.substring(0,appman.indexOf("*"));
                     if(appman.indexOf(",")>0)
                       appman = appman.substring(0,appman.lastIndexOf(","));
                    }
                  if(!appman.equals("")&&appman.indexOf(",")>0){
                    String appmans[] = appman.split(",");
                    for(int k=0;k<appmans.length;k++){
                      appman = appmans[k];
                      if(!appman.equals(actuserid)){
                        msgSesEJB.msgSnd("","L", "S","System", appman, stfnam+"的“"+lcnum+"”号信用证入证已由 "+actusername+" 审批!", "","","", "业务消息","N");
                      }
                    }
                  }
                  }
                }
              }
              return;
            }
            else if("N".equals(strreturn))
            {
              // "N" from the flow-move call passes over stage t and tries t+1.
              t=t+1;
            }
            else
            {
              System.out.println("出货计划单审批通过异常现象！");
              return;
            }
          }
          else
          {
            // The stored condition, with v_lcnum already replaced, runs as a query; any returned
            // row means the stage applies.
            al_Tmp=dbManipulation.execSQL(appterm,1);
            it=al_Tmp.iterator();
            if(it.hasNext()){
                strreturn =tradeflowregBean.doAddtradeflowmove("lcflow",lcnum,String.valueOf(t),stfnum,flownum);
                if("Y".equals(strreturn)){
                  strSql = "update DBA.tbt_lcreg set c_status='3' where c_lcnum='"+lcnumSql+"'";
                  dbManipulation.execUpdate(strSql);
                  if(!actuserid.equals(userid)){
                        msgSesEJB.msgSnd("","L", "S","System", userid, actusername+" 已通过您的“"+lcnum+"”号信用证入证!", "","","", "业务消息","N");
                  }
                  TradeflowsettingBean tb = tradeflowregBean.getTradeflowsetting("lcflow",flownum);
                  Vector v = tb.getVector();
                  if(v!=null)
                  {
                    String appman,tacheseqnoTem;
                    TradeflowsettingData scdData;
                    for(int j=0;j<v.size();j++)
                    {
                      scdData = (TradeflowsettingData)v.get(j);
                      appman = scdData.getAppman();
                      tacheseqnoTem=scdData.getTacheseqno();
                      if(tacheseqnoTem.equals(String.valueOf(i)))
                        {
                        if(appman.indexOf("*")>=0)
                        {
                          appman = appman.substring(0,appman.indexOf("*"));
                          if(appman.indexOf(",")>0)
                            appman = appman.substring(0,appman.lastIndexOf(","));
                         }
                         if(!appman.equals("")&&appman.indexOf(",")>0)
                         {
                            String appmans[] = appman.split(",");
                            for(int k=0;k<appmans.length;k++)
                            {
                              appman = appmans[k];
                              if(!appman.equals(actuserid))
                              {
                               msgSesEJB.msgSnd("","L", "S","System", appman, stfnam+"的“"+lcnum+"”号信用证入证已由 "+actusername+" 审批!", "","","", "业务消息","N");
                              }
                            }
                          }
                        }
                     }
                   }
                   return;
                 }
                else if("N".equals(strreturn))
                {
                  t=t+1;
                }
                else
                {
                  System.out.println("出货计划单审批通过异常现象！");
                  return;
                }
            }
            else
            {
              // When the condition of a final stage is not met, no further approval is needed, so
              // the record completes with status '4', the email and the owner notice.
              strSql = "update DBA.tbt_lcreg set c_status='4' where c_lcnum='"+lcnumSql+"'";
              dbManipulation.execUpdate(strSql);
              sendEmailForLc(tenantID,lcnum,"4");
              if(!actuserid.equals(userid)){
                   msgSesEJB.msgSnd("","L", "S","System", userid, "您的“"+lcnum+"”号信用证入证已审批完成!", "","","", "业务消息","N");
              }
              TradeflowsettingBean tb = tradeflowregBean.getTradeflowsetting("lcflow",flownum);
              Vector v = tb.getVector();
              if(v!=null){
                String appman,tacheseqnoTem;
                TradeflowsettingData scdData;
                for(int j=0;j<v.size();j++){
                  scdData = (TradeflowsettingData)v.get(j);
                  appman = scdData.getAppman();
                  tacheseqnoTem=scdData.getTacheseqno();
                  if(tacheseqnoTem.equals(String.valueOf(i)))
                  {
                    if(appman.indexOf("*")>=0)
                    {
                      appman = appman.substring(0,appman.indexOf("*"));
                      if(appman.indexOf(",")>0)
                        appman = appman.substring(0,appman.lastIndexOf(","));
                    }
                    if(!appman.equals("")&&appman.indexOf(",")>0)
                    {
                      String appmans[] = appman.split(",");
                      for(int k=0;k<appmans.length;k++){
                        appman = appmans[k];
                        if(!appman.equals(actuserid))
                        {
                          msgSesEJB.msgSnd("","L", "S","System", appman, stfnam+"的“"+lcnum+"”号信用证入证已由 "+actusername+" 审批!", "","","", "业务消息","N");
                        }
                      }
                    }
                  }
                }
              }
              return;
            }
          }
        }
        else if(vector.size()==2)
        {
          appterm=vector.get(0).toString().trim();
          appterm = appterm.replaceAll("v_lcnum",Matcher.quoteReplacement(lcnumSql));
          if("".equals(appterm))
          {
            strreturn = tradeflowregBean.doAddtradeflowmove("lcflow",lcnum,String.valueOf(t),stfnum,flownum);
            if("Y".equals(strreturn))
            {
              strSql = "update DBA.tbt_lcreg set c_status='3' where c_lcnum='"+lcnumSql+"'";
              dbManipulation.execUpdate(strSql);
              if(!actuserid.equals(userid)){
                   msgSesEJB.msgSnd("","L", "S","System", userid, actusername+" 已通过您的“"+lcnum+"”号信用证入证!", "","","", "业务消息","N");
              }
              TradeflowsettingBean tb = tradeflowregBean.getTradeflowsetting("lcflow",flownum);
              Vector v = tb.getVector();
              if(v!=null){
                  String appman,tacheseqnoTem;
                  TradeflowsettingData scdData;
                  for(int j=0;j<v.size();j++){
                    scdData = (TradeflowsettingData)v.get(j);
                    appman = scdData.getAppman();
                    tacheseqnoTem=scdData.getTacheseqno();
                    if(tacheseqnoTem.equals(String.valueOf(i)))
                    {
                      if(appman.indexOf("*")>=0)
                      {
                        appman = appman.substring(0,appman.indexOf("*"));
                        if(appman.indexOf(",")>0)
                          appman = appman.substring(0,appman.lastIndexOf(","));
                      }
                      if(!appman.equals("")&&appman.indexOf(",")>0)
                      {
                        String appmans[] = appman.split(",");
                        for(int k=0;k<appmans.length;k++){
                          appman = appmans[k];
                          if(!appman.equals(actuserid)){
                            msgSesEJB.msgSnd("","L", "S","System", appman, stfnam+"的“"+lcnum+"”号信用证入证已由 "+actusername+" 审批!", "","","", "业务消息","N");
                          }
                        }
                      }
                    }
                  }
              }
              return;
            }
            else if("N".equals(strreturn))
            {
              t=t+1;
            }
            else
            {
              System.out.println("出货计划单审批通过异常现象！");
              return;
            }
          }
          else if("null".equals(appterm))
          {
            t=t+1;
          }
          else
          {
            al_Tmp=dbManipulation.execSQL(appterm,1);
            it=al_Tmp.iterator();
            if(it.hasNext()){
                strreturn =tradeflowregBean.doAddtradeflowmove("lcflow",lcnum,String.valueOf(t),stfnum,flownum);
                if("Y".equals(strreturn))
                {
                  strSql = "update DBA.tbt_lcreg set c_status='3' where c_lcnum='"+lcnumSql+"'";
                  dbManipulation.execUpdate(strSql);
                  if(!actuserid.equals(userid))
                  {
                       msgSesEJB.msgSnd("","L", "S","System", userid, actusername+" 已通过您的“"+lcnum+"”号信用证入证!", "","","", "业务消息","N");
                  }
                  TradeflowsettingBean tb = tradeflowregBean.getTradeflowsetting("lcflow",flownum);
                  Vector v = tb.getVector();
                  if(v!=null)
                  {
                    String appman,tacheseqnoTem;
                    TradeflowsettingData scdData;
                    for(int j=0;j<v.size();j++)
                    {
                      scdData = (TradeflowsettingData)v.get(j);
                      appman = scdData.getAppman();
                      tacheseqnoTem=scdData.getTacheseqno();
                      if(tacheseqnoTem.equals(String.valueOf(i)))
                      {
                        if(appman.indexOf("*")>=0)
                        {
                          appman = appman.substring(0,appman.indexOf("*"));
                          if(appman.indexOf(",")>0)
                            appman = appman.substring(0,appman.lastIndexOf(","));
                        }
                        if(!appman.equals("")&&appman.indexOf(",")>0)
                        {
                          String appmans[] = appman.split(",");
                          for(int k=0;k<appmans.length;k++){
                            appman = appmans[k];
                            if(!appman.equals(actuserid))
                            {
                              msgSesEJB.msgSnd("","L", "S","System", appman, stfnam+"的“"+lcnum+"”号信用证入证已由 "+actusername+" 审批!", "","","", "业务消息","N");
                            }
                          }
                        }
                      }
                    }
                  }
                  return;
                }
                else if("N".equals(strreturn))
                {
                  t=t+1;
                }
                else
                {
                    System.out.println("出货计划单审批通过异常现象！");
                    return;
                }
            }
            else
            {
              // An unmet condition on a non-final stage moves the walk on to t+1.
              t=t+1;
            }
          }
        }
        else
        {
          System.out.println("信用证来证审批通过异常现象！");
          return;
        }
      }
    }
    else
    {
      System.out.println("异常现象！");
      return;
    }
  }
  catch(Exception ex)
  {
    System.out.println("出现异常：LCRegBean doPass():"+ex.getMessage());
    throw new EJBException(ex.getMessage());
  }finally{
    try
    {
      // Exceptions from disConnect are swallowed, so the original error from the try block is what
      // reaches the caller.
      dbManipulation.disConnect(); 
    }catch(Exception ex){}
  }
}

/**
 * Rejects a record: it sets c_status to '5', messages the owner, and messages the other approvers
 * listed in any setting entry that names the actor.
 */
public void doBack(String lcnum,String strwhere,String actuserid,String flownum,String tenantID)throws EJBException
{
  DBManipulation1 dbManipulation = null;
  ArrayList al_Tmp = new ArrayList();
  ArrayList al_Tmp2 = new ArrayList();
  TradeflowregBean tradeflowregBean=new TradeflowregBean();
  String stfnam = "";
  String actusername = "";
  String strSql = "";
  Iterator it=null;
  try
  {
    dbManipulation = new DBManipulation1("usr",tenantID);
    String userid = "";
    strSql = "select c_stfnum from DBA.tbt_lcreg where c_lcnum='"+lcnum.replaceAll("'","''")+"'";        


    al_Tmp = dbManipulation.execSQL(strSql,1);
    it = al_Tmp.iterator();
    if(it.hasNext()){
      al_Tmp2 = (ArrayList)it.next();
      if(al_Tmp2.get(0)==null)
        userid = "";
      else
        userid = al_Tmp2.get(0).toString().trim();
    }
    List usrLst = new ArrayList(usrPrmSesEJB.getUsrLstActive(""));
    // Here the owner's display name is found directly by user id (slot 0 to slot 1), with no
    // staff-number step.
    if(!"".equals(userid)){
      for(int i=0;i<usrLst.size();i+=4){
        if(((String)usrLst.get(i)).equals(userid)){
          stfnam = ((String)usrLst.get(i+1)).trim();
          break;
        }
      }
    }
    if(!"".equals(actuserid))
    {
      for(int i=0;i<usrLst.size();i+=4)
      {
        if(((String)usrLst.get(i)).equals(actuserid))
        {
          actusername = ((String)usrLst.get(i+1)).trim();
          break;
        }
      }
    }
    if( lcnum ==null)
      lcnum = "";
    else
        lcnum = lcnum.trim();
      if( actuserid ==null)
        actuserid = "";
      else
      actuserid = actuserid.trim();
      flownum = Utils.nullToSpace(flownum);
    strSql="update DBA.tbt_lcreg set c_status='5' where c_lcnum='"+lcnum.replaceAll("'","''")+"'";
    dbManipulation.execUpdate(strSql);
    // Unlike doPass, the owner is messaged even when the owner is the one rejecting.
    msgSesEJB.msgSnd("","L", "S","System", userid, "您的“"+lcnum+"”号信用证入证已被 "+actusername+" 退回!", "","","", "业务消息","N");

    //通知同一审批设置中的其他审批人
    TradeflowsettingBean tb = tradeflowregBean.getTradeflowsetting("lcflow",flownum);
    Vector v = tb.getVector();
    if(v!=null)
    {
      String appman;
      TradeflowsettingData scdData;
      for(int j=0;j<v.size();j++)
      {
          scdData = (TradeflowsettingData)v.get(j);
          appman = scdData.getAppman();
          // Matching is by membership at any stage, not by stage number. "a,b,*D01" splits on
          // commas and "*" into a, b, an empty entry and D01, so actor "b" matches.
          if(Arrays.asList(appman.split("[,*]")).contains(actuserid))
          {
            if(appman.indexOf("*")>=0)
            {
              appman = appman.substring(0,appman.indexOf("*"));
              if(appman.indexOf(",")>0)
                appman = appman.substring(0,appman.lastIndexOf(","));
            }
            if(!appman.equals("")&&appman.indexOf(",")>0)
            {
              String appmans[] = appman.split(",");
              for(int k=0;k<appmans.length;k++)
              {
                appman = appmans[k];
                if(!appman.equals(actuserid)){
                  msgSesEJB.msgSnd("","L", "S","System", appman, stfnam+"的“"+lcnum+"”号出货计划单已由 "+actusername+" 审批退回!", "","","", "业务消息","N");
                }
              }
            }
         }
      }
    }
  }catch(Exception ex){
    System.out.println("出现异常：LcRegBean doBack():"+ex.getMessage());
    throw new EJBException(ex.getMessage());
  }finally{
    try{
      dbManipulation.disConnect(); 
    }catch(Exception ex){}
  }
}


/**
 * Emails the staff linked to the record's owner when a record reaches an approved status. It sends
 * nothing when the EMAILFORSENDFLAG or EMAILFORSEND option is empty or absent, or when no address
 * is found.
 */
public void sendEmailForLc(String tenantID, String lcnum, String status){
                              
    DBManipulation1 dbManipulation = null;
    OptSesEJBBean optSesEJB = new OptSesEJBBean();
    // This lookup runs before the try block, so a failure here reaches the caller directly,
    // without the log and wrap below.
    String EMAILFORSENDFLAG = optSesEJB.getOptVal(tenantID,"EMAILFORSENDFLAG");
    
    String msg = "";
    String msg_title = "";
    String sql = "";
    String stf_eml = "";
    String emls = "";
    ArrayList li = null;
    try{
        dbManipulation = new DBManipulation1("usr");
        if(EMAILFORSENDFLAG!=null&&!EMAILFORSENDFLAG.equals("")){
          // list(distinct …, ';') folds the distinct addresses of every staff row whose c_act
          // equals the record's c_stfnum into one ';'-joined value in a single row.
          sql = "select list(distinct c_eml,';') from ta_stfcod where " +
                           " c_act in (select c_stfnum from DBA.tbt_lcreg where c_lcnum='"+lcnum.replaceAll("'","''")+"')" ;
          li = dbManipulation.execSQL(sql,1);
          if(li.size()>0){
            stf_eml += ";"+((ArrayList)li.get(0)).get(0);
          }
          //将所有邮件收集在一起
          stf_eml = stf_eml.replaceAll(";;",";");
          String[] stf_emls = stf_eml.split(";");
          ArrayList list = new ArrayList();
          for(int i=0;i<stf_emls.length;i++){
            if(!list.contains(stf_emls[i]))
                list.add(stf_emls[i]);
          }
          for(int i=0;i<list.size();i++){
              emls += list.get(i)+";";
          }
          if(emls.length()>0)
            emls = emls.substring(0,emls.length()-1);
          // Only statuses '2' and '4' set a subject and body; any other status would send an empty
          // message. The shown callers pass only "2" or "4".
          if(status.equals("2") || status.equals("4") ){
            msg = "与您相关的信用证入证【" + lcnum + "】已审核通过，请及时跟进。";
            msg_title = "与您相关的信用证入证【" + lcnum + "】已审核通过，请及时跟进。";
          }
          if(!emls.equals("")){
              // The sender address comes from the EMAILFORSEND option. Recipients are found first,
              // so this option is read only when there is someone to send to.
              String EMAILFORSEND = optSesEJB.getOptVal(tenantID,"EMAILFORSEND");
              if(EMAILFORSEND!=null&&!EMAILFORSEND.equals("")){
                  MailDao mailDao = new MailDao();
                  mailDao.sendonemail(EMAILFORSEND,emls,msg_title,msg);
              }
          }
        }
    }catch(Exception e){
        System.out.println("ERROR->LcRegBean->sendEmailForLc->"+e.getMessage());
        log.writeLog("ERROR","","","LcRegBean","sendEmailForLc()",e.getMessage());
        String error=ExceptionHandle.exceptionHandle(3,e.getMessage());
        throw new EJBException(error);

    }finally{
        // Unlike the other methods, this one checks for null before disconnecting, so a failed
        // constructor does not raise a second exception in the finally block.
        if(dbManipulation!=null){
            try{
               dbManipulation.disConnect();
            }catch(Exception e){}
        }
    }
}


}
