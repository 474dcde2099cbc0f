/*
 * Reads, creates and summarizes trade reminder and dashboard data through DBManipulation1
 * connections. Each connection is opened with "usr" and the tenantID field and closed in its
 * method's finally block. The read methods select one user's rows from DBA.tbt_traderemindinfo and
 * return them in a HashMap as seven-column lists plus a count string. addTradeRemindinfo runs a
 * fixed sequence of reminder generators; the sample-posting, quotation and factory-inquiry ones
 * insert one reminder per due header, resolve the user from the active user list, and flag the
 * header so later runs skip it. The remaining methods build HTML fragments or currency lists of
 * overdue receivables, fees, contract amounts and sample postage, for the current month or for a
 * "yyyy-mm-dd:yyyy-mm-dd" range found in the caller's string.
 */
package trade.remind;

import codsetf.CodSetSesFBean;

import common.db.DBManipulation1;
import common.log.Logger;
import common.utils.Utils;

import enterepknl.MsgSesEJBBean;
import enterepknl.OptSesEJBBean;
import enterepknl.UsrPrmSesEJBBean;

import enterepusr.EntUsrSesBean;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ejb.EJBException;
import javax.naming.InitialContext;

/**
 * This class is used to get 国贸提醒
 */
public class TradeRemidBean
{
	/**
	 * Shared by every instance; the catch blocks write an ERROR entry through it before rethrowing
	 * as EJBException.
	 */
	static Logger log = new Logger();
	/**
	 * Passed to every DBManipulation1 as its second argument, so it decides which tenant's data
	 * each query reads and writes; the no-argument constructor leaves it empty.
	 */
	private String tenantID="";
	/**
	 * Its getUsrLstActive("") result is the list the reminder generators search to turn a staff
	 * number into a user number.
	 */
	UsrPrmSesEJBBean usrPrmSesEJB = null;
	OptSesEJBBean optSesEJB=null;
	CodSetSesFBean codSetSesF=null;
	EntUsrSesBean entUsrSes=null;
	MsgSesEJBBean msgSesEJB = null;

	/**
	 * An exception from any of these constructions is only printed, so the fields assigned after
	 * the failing one stay null and the object is still returned.
	 */
	public TradeRemidBean()
	{
		try
		{
			usrPrmSesEJB = new UsrPrmSesEJBBean();
			InitialContext jc = new InitialContext();
			
			optSesEJB=new OptSesEJBBean();
			codSetSesF=new CodSetSesFBean();
			entUsrSes=new EntUsrSesBean();
			msgSesEJB = new MsgSesEJBBean();
		}
		catch (Exception ex)
		{
			System.out.println("出现异常：TradeRemidBean TradeRemidBean()："+ ex.getMessage());
		}
	}
	
	/**
	 * Same as the no-argument constructor, but it first records the tenant, and every later
	 * connection is opened for it.
	 */
	public TradeRemidBean(String tenantID)
	{
		try
		{
			this.tenantID = tenantID;
			usrPrmSesEJB = new UsrPrmSesEJBBean();
			InitialContext jc = new InitialContext();
			
			optSesEJB=new OptSesEJBBean();
			codSetSesF=new CodSetSesFBean();
			entUsrSes=new EntUsrSesBean();
			msgSesEJB = new MsgSesEJBBean();
		}
		catch (Exception ex)
		{
			System.out.println("出现异常：TradeRemidBean TradeRemidBean()："+ ex.getMessage());
		}
	}

	/**
	 * 获取贸易提醒
	 * @param usrid  用户代码
	 * @param strwhere  附加查询条件
	 * @return   HashMap  Record：单据编号、提醒代码、提醒人、提醒信息、审批状态、生成时间、提醒时间；allCount：记录数
	 */
	public HashMap getTradeRemindinfo(String usrid,String strwhere)
	{
		HashMap hm = new HashMap();
		DBManipulation1 dbManipulation = null;
		ArrayList arraylist = new ArrayList();
		ArrayList al_Tmp = new ArrayList();
		ArrayList al_Tmp2 = new ArrayList();
		String strSql = "";
		int count=0;
		try
		{
			dbManipulation = new DBManipulation1("usr",tenantID);
			// Null arguments become empty strings and both are trimmed before they go into the
			// SQL; an empty usrid matches only reminders whose c_remindman is empty.
			if(usrid==null)usrid="";
			else usrid = usrid.trim();
			if(strwhere==null)strwhere="";
			else strwhere=strwhere.trim();
			

			// strwhere follows the user condition after a single space, so it must begin with
			// something like "and ..." or "order by ..."; an empty strwhere returns all of the
			// user's reminders.
			strSql = "select c_listno,c_remindid,c_remindman,c_hintmsg,c_appstatus,c_producedate,c_reminddate from DBA.tbt_traderemindinfo"+
			" where c_remindman='"+Utils.pasteStr(usrid)+"' "+strwhere;
			// The 7 equals the number of selected columns; each row comes back as a list indexed 0
			// to 6 in select order.
			al_Tmp = dbManipulation.execSQL(strSql,7);

			Iterator it = al_Tmp.iterator();
			while(it.hasNext())
			{
				// Each row is rebuilt as a fresh seven-element list, so the Record entries are
				// lists created here rather than the ones execSQL returned.
				ArrayList al = new ArrayList();
				al_Tmp2 = (ArrayList)it.next();
				al.add(al_Tmp2.get(0));
				al.add(al_Tmp2.get(1));
				al.add(al_Tmp2.get(2));
				al.add(al_Tmp2.get(3));
				al.add(al_Tmp2.get(4));
				al.add(al_Tmp2.get(5));
				al.add(al_Tmp2.get(6));
				arraylist.add(al);
				count++;
			}
			hm.put("Record",arraylist);
			// allCount is stored as a String; in this overload it equals the number of entries in
			// Record.
			hm.put("allCount",String.valueOf(count));
		}
		catch (Exception ex)
		{
			System.out.println("TradeRemidBean-->getTradeRemindinfo-->strSql:"+strSql);
			log.writeLog("ERROR","","","TradeRemidBean","getTradeRemindinfo",strSql);
			throw new EJBException(ex.getMessage());
		}
		finally
		{
			try
			{
				// If the DBManipulation1 constructor threw, dbManipulation is still null here, and
				// the resulting exception is only printed.
				dbManipulation.disConnect();
			}
			catch(Exception ex)
			{
				System.out.println("TradeRemidBean---->getTradeRemindinfo:关闭数据库失败:"+ex.getMessage());
			}
		}
		return hm;
	}
	/**
	 * 获取贸易提醒_分页
	 * @param usrid  用户代码
	 * @param strwhere  附加查询条件
	 * @return   HashMap  Record：当前页的单据编号、提醒代码、提醒人、提醒信息、审批状态、生成时间、提醒时间；allCount：未审批的记录数
	 */
	public HashMap getTradeRemindinfo(String usrid,String strwhere,int pageIndex,int pageCount)
	{
		HashMap hm = new HashMap();
		DBManipulation1 dbManipulation = null;
		ArrayList arraylist = new ArrayList();
		ArrayList al_Tmp = new ArrayList();
		ArrayList al_Tmp2 = new ArrayList();
		String strSql = "";
		String sqlCount = "";
		int count=0;
		try
		{
			dbManipulation = new DBManipulation1("usr",tenantID);
			if(usrid==null)usrid="";
			else usrid = usrid.trim();
			if(strwhere==null)strwhere="";
			else strwhere=strwhere.trim();
			// With pageCount 0 no page query runs and Record stays empty, but allCount is still
			// computed below.
			if(pageCount != 0)
			{
				// The "top n start at m" clause takes a 1-based start row. pageIndex 3 and
				// pageCount 10 give "top 10 start at 21", which is rows 21 to 30; pageIndex 1
				// starts at row 1.
				String col =" top "+pageCount+" start at "+(pageCount * (pageIndex-1)+1);
				strSql = "select "+col+" c_listno,c_remindid,c_remindman,c_hintmsg,c_appstatus," +
				"c_producedate,c_reminddate"+
				" from DBA.tbt_traderemindinfo where c_remindman='"+Utils.pasteStr(usrid)+"' "+strwhere;
			
				al_Tmp = dbManipulation.execSQL(strSql,7);

				Iterator it = al_Tmp.iterator();
				while(it.hasNext())
				{
					ArrayList al = new ArrayList();
					al_Tmp2 = (ArrayList)it.next();
					al.add(al_Tmp2.get(0));
					al.add(al_Tmp2.get(1));
					al.add(al_Tmp2.get(2));
					al.add(al_Tmp2.get(3));
					al.add(al_Tmp2.get(4));
					al.add(al_Tmp2.get(5));
					al.add(al_Tmp2.get(6));
					arraylist.add(al);
				}
			}
			// The caller's strwhere is replaced, so allCount is the number of this user's
			// reminders with a null c_appstatus, not the number of rows the paged query can reach.
			strwhere=" and c_appstatus is null ";
			sqlCount = " select count(1) "+" from DBA.tbt_traderemindinfo where c_remindman='"+Utils.pasteStr(usrid)+"' "+strwhere;
			ResultSet rs = dbManipulation.execSQL(sqlCount);
			// count(1) returns exactly one row, so the loop reads that single value.
			while(rs.next())
			{
                	count = rs.getInt(1);
            }
			hm.put("Record",arraylist);
			hm.put("allCount",String.valueOf(count));
		}
		catch (Exception ex)
		{
			System.out.println("TradeRemidBean-->getTradeRemindinfo-->strSql:"+strSql);
			log.writeLog("ERROR","","","TradeRemidBean","getTradeRemindinfo",strSql);
			throw new EJBException(ex.getMessage());
		}
		finally
		{
			try
			{
				dbManipulation.disConnect();
			}
			catch(Exception ex)
			{
				System.out.println("TradeRemidBean---->getTradeRemindinfo:关闭数据库失败:"+ex.getMessage());
			}
		}
		return hm;
	}
	/*
	 * 写入贸易提醒信息表
	 * */
	public void addTradeRemindinfo(String usrid)
	{
		// The generators run in this order; the first one that throws stops all later steps, and
		// its message is logged and rethrown as a new EJBException.
		try
		{
			//============ 1、寄样提醒
			addTradeRemindinfoPostsample(usrid);
			
			//============ 2、报价提醒
			addTradeRemindinfoQuotation(usrid);

			//============ 3、厂家询价提醒
			addTradeRemindinfoFactoryAsk(usrid);
			
			//============ 4、厂家限制后交货日期提醒
			addTradeRemindinfoCanafterver(usrid);

			//============ 5、L/C开证日期提醒  
			addTradeRemindinfoLC(usrid);

			//============ 6、L/C到期日提醒  
			addTradeRemindinfoLCTimelimit(usrid);

			//============ 7、装期到期日提醒  
			addTradeRemindinfoShippingTimelimit(usrid);

			//============ 8、快递费收回判定期限提醒  
			addTradeRemindinfoGathtimelimit(usrid);
			
			//============ 9、订舱日提醒  
			addTradeRemindinfoCabin(usrid);
			
			//============ 10、国际运费日提醒(到货之前)  
			addTradeRemindinfoBGathering(usrid);
			
			//============ 11、国际运费日提醒(实际到货后)  
			addTradeRemindinfoGathering(usrid);
			
			//============ 12、 原产地证申请日期  +超期日期
			addTradeRemindinfoOrderbuy(usrid);
			
			// 13、-->文件提前提醒天数DocumentReminddays
			DocumentReminddays(usrid);
			
			// 14、GatherPlen计划提醒
			TradeRemindGatherPlanadd(usrid);

			// 15、（预）付款指令TbtTtappwverh提醒
			TradeRemindStkbPayApp(usrid);
			
			//提醒PlanAlerts====================
			TradeAlertsPlanadd(usrid);
			// 16、 采购交货日期+超期日期提醒
			addTradeRemindinfoPurchaseDateOfDelivery(usrid);	
			// Printed only after every step has completed without an exception.
			System.out.println("采购交货日期提醒");
		}
		catch(Exception ex)
		{
			log.writeLog("ERROR","","","TradeRemidBean","addTradeRemindinfo",ex.getMessage());
			throw new EJBException(ex.getMessage());
		} 
	}
	
	/**
	 * 写入贸易提醒：寄样
	 * @param usrid
	 * @return String
	 */
	public String addTradeRemindinfoPostsample(String usrid)
	{
		DBManipulation1 dbManipulation = null;
		ArrayList al_Tmp = new ArrayList();
		ArrayList al_Tmp2 = new ArrayList();
		String hintmsg = "";//提醒信息
		String remindman = "";//提醒人
		String postsamplenum = "";//寄样单号
		String postdate = ""; //寄样日期
		String postperson = "";//寄样员
		String gesnam = "";//客户名称
		String strSql = "";
		// strReturn is never reassigned, so each generator returns an empty string whenever it
		// completes.
		String strReturn = "";
		try
		{
			dbManipulation = new DBManipulation1("usr",tenantID);
			// One timestamp serves both as the cutoff for every header's due test and as the
			// c_producedate of every reminder inserted in this call.
			Timestamp oprTim = new Timestamp(System.currentTimeMillis());
			// Fetched once per call and reused for every selected header.
			List usrLst = new ArrayList(usrPrmSesEJB.getUsrLstActive(""));
			// A header is due once c_postdate plus its c_remindnd offset (null counted as 0) is at
			// or before now. It stays eligible only while c_remindstate is not 'Y', and a null
			// state counts as not yet reminded.
			strSql = "select c_postsamplenum,c_postdate,c_postperson,c_gesnam "+
				"from tbt_postsampleh "+
				"where (c_postdate+isnull(c_remindnd,0))<='"+oprTim+"'"+
				" and isnull(c_remindstate,'')!='Y'";
			al_Tmp = dbManipulation.execSQL(strSql,4);

			Iterator it = al_Tmp.iterator();
			while(it.hasNext())
			{
				al_Tmp2 = (ArrayList)it.next();

				postsamplenum = al_Tmp2.get(0)==null?"":al_Tmp2.get(0).toString().trim();
				postdate = al_Tmp2.get(1)==null?"":al_Tmp2.get(1).toString().trim();
				postdate = Utils.emptyStrReturn10LengthTimestamp(postdate);
				postperson = al_Tmp2.get(2)==null?"":al_Tmp2.get(2).toString().trim();
				gesnam = al_Tmp2.get(3)==null?"":al_Tmp2.get(3).toString().trim();
				//提醒人
				remindman = "";
				if(!"".equals(postperson))
				{
					// Element i+2 holds the staff number compared with postperson, and element i
					// holds the user number. Example: for [u1, a, s1, b, u2, c, s2, d] and
					// postperson s2, the match is at i=4 and remindman becomes u2. The list size
					// must be a multiple of four, or get(i+2) runs past the end.
					for(int i=0;i<usrLst.size();i=i+4)//四个一组
					{
						if(usrLst.get(i+2)!=null && ((String)usrLst.get(i+2)).equals(postperson)  )//人员编号相同
						{
							remindman = ((String)usrLst.get(i)).trim();//用户编号
							break;
						}
					}
				}
				hintmsg = "您在"+postdate+"给 "+gesnam+" 寄样！寄样单号："+postsamplenum+" 请注意跟进！";
				// Only the reminder code, user, message and creation time are written.
				// POSTMUSTERREMINDDAYS is the c_remindid that getTradeRemindinfo later returns in
				// column 1.
				strSql = "insert into DBA.tbt_traderemindinfo(c_remindid,c_remindman,c_hintmsg,c_producedate) values "+
						"("+
						"'POSTMUSTERREMINDDAYS'"+
						",'"+Utils.pasteStr(remindman)+"'"+
						",'"+Utils.pasteStr(hintmsg)+"','"+oprTim+"')";
				dbManipulation.execUpdate(strSql);

				//修改寄样单
				strSql = "update DBA.tbt_postsampleh set c_remindstate='Y'"+
						" where c_postsamplenum='"+Utils.pasteStr(postsamplenum)+"'";
				// Setting 'Y' after the insert keeps this header out of the select on later calls,
				// so each sample posting yields one reminder. The update matches by number, so
				// every header with that number is marked.
				dbManipulation.execUpdate(strSql);
			}
		}
		catch (Exception ex)
		{
			System.out.println("TradeRemidBean-->addTradeRemindinfoPostsample-->strSql:"+strSql);
			log.writeLog("ERROR","","","TradeRemidBean","addTradeRemindinfoPostsample",strSql);
			throw new EJBException(ex.getMessage());
		}
		finally
		{
			try
			{
				dbManipulation.disConnect();
			}
			catch(Exception ex)
			{
				System.out.println("TradeRemidBean---->addTradeRemindinfoPostsample:关闭数据库失败:"+ex.getMessage());
			}
		}
		return strReturn;
	}
	
	/**
	 * 写入贸易提醒：报价
	 * @param usrid
	 * @return String
	 */
	public String addTradeRemindinfoQuotation(String usrid)
	{
		DBManipulation1 dbManipulation = null;
		ArrayList al_Tmp = new ArrayList();
		ArrayList al_Tmp2 = new ArrayList();
		String quotnum = "";//报价单号
		String quotdate = "";//报价日期
		String stfnum = "";//员工号码
		String gesnam = "";//客户名称
		String remindman = "";//提醒人
		String strSql = "";
		String strReturn = "";
		try
		{
			dbManipulation = new DBManipulation1("usr",tenantID);
			Timestamp oprTim = new Timestamp(System.currentTimeMillis());
			List usrLst = new ArrayList(usrPrmSesEJB.getUsrLstActive(""));
			// The *= operator is the legacy left outer join, so quotations with no ta_stfcod match
			// are still returned. Only statuses 2, 4, 5, 7 and 8 with c_ex1 not 'Y' qualify.
			// c_remindnd has no isnull here, so a null offset makes the sum null and the row is
			// never selected. The comparison is also strictly before now.
			strSql = "select qh.c_quotnum,qh.c_quotdate,asd.c_stfnam,qh.c_gesnam,qh.c_stfnum "+
				"from tbt_quotationh as qh,ta_stfcod as asd "+
				"where qh.c_stfnum*=asd.c_stfnum "+
				"and isnull(qh.c_ex1,'')!='Y' "+
				"and qh.c_status in ('2','4','5','7','8') "+
				"and (qh.c_quotdate+qh.c_remindnd)<'"+oprTim+"'";
			al_Tmp = dbManipulation.execSQL(strSql,5);

			Iterator it = al_Tmp.iterator();
			while(it.hasNext())
			{
				al_Tmp2 = (ArrayList)it.next();

				quotnum = al_Tmp2.get(0)==null?"":al_Tmp2.get(0).toString().trim();
				quotdate = al_Tmp2.get(1)==null?"":al_Tmp2.get(1).toString().trim();
				quotdate = Utils.emptyStrReturn10LengthTimestamp(quotdate);
				// The staff number comes from column 4, because the user list is matched on staff
				// numbers; column 2 holds the staff name.
				stfnum = al_Tmp2.get(4)==null?"":al_Tmp2.get(4).toString().trim();
				gesnam = al_Tmp2.get(3)==null?"":al_Tmp2.get(3).toString().trim();
				//提醒人
				remindman = "";
				if(!"".equals(stfnum))
				{
					for(int i=0;i<usrLst.size();i=i+4)//四个一组
					{
						if(usrLst.get(i+2)!=null && ((String)usrLst.get(i+2)).equals(stfnum)  )//人员编号相同
						{
							remindman = ((String)usrLst.get(i)).trim();//用户编号
							break;
						}
					}
				}
				String hintmsg = "您在"+quotdate+"给 "+gesnam+" 报价！报价单号："+quotnum+" 请注意跟进！";
				strSql = "insert into tbt_traderemindinfo(c_remindid,c_remindman,c_hintmsg,c_producedate) values "+
						"("+
						"'QUOTEREMINDDAYS'"+
						",'"+Utils.pasteStr(remindman)+"'"+
						",'"+Utils.pasteStr(hintmsg)+"','"+oprTim+"')";
				dbManipulation.execUpdate(strSql);

				//修改报价单
				strSql = "update tbt_quotationh set c_ex1='Y'"+
						" where c_quotnum='"+Utils.pasteStr(quotnum)+"'";
				// c_ex1 is the reminded flag that the select tests, so setting it to 'Y' stops
				// later calls from reminding on this quotation again.
				dbManipulation.execUpdate(strSql);
			}
		}
		catch (Exception ex)
		{
			System.out.println("TradeRemidBean-->addTradeRemindinfoQuotation-->strSql:"+strSql);
			log.writeLog("ERROR","","","TradeRemidBean","addTradeRemindinfoQuotation",strSql);
			throw new EJBException(ex.getMessage());
		}
		finally
		{
			try
			{
				dbManipulation.disConnect();
			}
			catch(Exception ex)
			{
				System.out.println("TradeRemidBean---->addTradeRemindinfoQuotation:关闭数据库失败:"+ex.getMessage());
			}
		}
		return strReturn;
	}
	
	/**
	 * 写入贸易提醒：厂家询价
	 * @param usrid
	 * @return String
	 */
	public String addTradeRemindinfoFactoryAsk(String usrid)
	{
		DBManipulation1 dbManipulation = null;
		ArrayList al_Tmp = new ArrayList();
		ArrayList al_Tmp2 = new ArrayList();
		String factoryasknum = "";//询价单号
		String askdate = "";//询价日期
		String stfnum = "";//员工号码
		String gesnam = "";//厂家名称
		String remindman = "";//提醒人
		String strSql = "";
		String strReturn = "";
		try
		{
			dbManipulation = new DBManipulation1("usr",tenantID);
			Timestamp oprTim = new Timestamp(System.currentTimeMillis());
			List usrLst = new ArrayList(usrPrmSesEJB.getUsrLstActive(""));
			// Only inquiries in status '2' qualify. The due test and the c_remindstate flag work
			// as they do for sample postings.
			strSql = "select c_factoryasknum,c_askdate,c_splnam,c_stfnum "+
				"from tbt_factoryaskpriceh "+
				"where (c_askdate+isnull(c_remindnd,0))<='"+oprTim+"'"+
				" and c_status='2'"+
				" and isnull(c_remindstate,'')!='Y'";
			al_Tmp = dbManipulation.execSQL(strSql,4);

			Iterator it = al_Tmp.iterator();
			while(it.hasNext())
			{
				al_Tmp2 = (ArrayList)it.next();

				factoryasknum = al_Tmp2.get(0)==null?"":al_Tmp2.get(0).toString().trim();
				askdate = al_Tmp2.get(1)==null?"":al_Tmp2.get(1).toString().trim();
				askdate = Utils.emptyStrReturn10LengthTimestamp(askdate);
				stfnum = al_Tmp2.get(3)==null?"":al_Tmp2.get(3).toString().trim();
				// Column 2 is the supplier name c_splnam, which takes the customer's place in the
				// message.
				gesnam = al_Tmp2.get(2)==null?"":al_Tmp2.get(2).toString().trim();
				//提醒人
				remindman = "";
				if(!"".equals(stfnum))
				{
					for(int i=0;i<usrLst.size();i=i+4)//四个一组
					{
						if(usrLst.get(i+2)!=null && ((String)usrLst.get(i+2)).equals(stfnum)  )//人员编号相同
						{
							remindman = ((String)usrLst.get(i)).trim();//用户编号
							break;
						}
					}
				}
				String hintmsg = "您在"+askdate+"向 "+gesnam+" 询价！询价单号："+factoryasknum+" 请注意跟进！";
				strSql = "insert into tbt_traderemindinfo(c_remindid,c_remindman,c_hintmsg,c_producedate) values "+
						"("+
						"'SPLASKPRICEREMINDDAYS'"+
						",'"+Utils.pasteStr(remindman)+"'"+
						",'"+Utils.pasteStr(hintmsg)+"','"+oprTim+"')";
				dbManipulation.execUpdate(strSql);

				//修改询价单
				strSql = "update tbt_factoryaskpriceh set c_remindstate='Y'"+
						" where c_factoryasknum='"+Utils.pasteStr(factoryasknum)+"'";
				// Marks the inquiry so the c_remindstate test excludes it from every later
				// selection.
				dbManipulation.execUpdate(strSql);
			}
		}
		catch (Exception ex)
		{
			System.out.println("TradeRemidBean-->addTradeRemindinfoFactoryAsk-->strSql:"+strSql);
			log.writeLog("ERROR","","","TradeRemidBean","addTradeRemindinfoFactoryAsk",strSql);
			throw new EJBException(ex.getMessage());
		}
		finally
		{
			try
			{
				dbManipulation.disConnect();
			}
			catch(Exception ex)
			{
				System.out.println("TradeRemidBean---->addTradeRemindinfoFactoryAsk:关闭数据库失败:"+ex.getMessage());
			}
		}
		return strReturn;
	}

	//获取逾期账款
		public String getDealinInstance_excess_payment_name(String strWhere){
					// Builds an HTML fragment with one line per company, listing its overdue
					// balance per currency. Without a date range in strWhere the cutoff is today.
					// With a "yyyy-mm-dd:yyyy-mm-dd" range the cutoff is the range's end date. If
					// no company qualifies, the result is an empty string.
					DBManipulation1 dbManipulation = null;
					ArrayList al_Tmp = new ArrayList();
					ArrayList al_Tmp2 = new ArrayList();

					String strSql = "";
					String strSql1 = "";
					String excess_payment_name = "";//逾期应收款（集团名称、币种、金额）
					String strExcess_payment_name = "";//逾期应收款（集团名称、币种、金额）
					String strCursys = "";
					String strPayment_1 = "";
					String strExcess_payment_name1 = "";
					try { 
						dbManipulation =new DBManipulation1("usr", tenantID);
						// Overdue receivables are rows in status '2' or '5', not settled
						// (c_balastatus other than '2', null counted as not settled), and due on
						// or before today. Results are grouped per company number.
						strSql1 = "select c_compnum,(select c_compnam from tbt_exportincinfo where c_compnum=tih.c_compnum)from tbt_instockh  as tih where c_status in ('2','5') and isnull(c_balastatus,'')!='2' and c_baladate<=getdate() group by c_compnum";
						// Null and empty values take this branch before any matcher is built, so
						// the pattern is never applied to null. Text around a matching range is
						// ignored.
						if(strWhere==null||"".equals(strWhere)||!Pattern.compile("\\d{4}-\\d{2}-\\d{2}:\\d{4}-\\d{2}-\\d{2}").matcher(strWhere).find())
						//判断传过来的条件是否包含日期，如果不包含，就按正常的语句返回结果
						{
							//获取集团名称集合
							al_Tmp = dbManipulation.execSQL(strSql1,2);
							if(al_Tmp.size()>0)
							{
								// Each company triggers its own per-currency query; the company
								// number comes from column 0 of the row and the display name from
								// column 1.
								for(int i=0;i<al_Tmp.size();i++)
								{ 
							      // Each currency total is c_amt minus c_bamt, with nulls counted
							      // as 0. Example: amt 1000 and bamt 300 give 700.
							      strSql = "select c_cursys,sum(isnull(c_amt,0)-isnull(c_bamt,0)) from tbt_instockh  as tih where c_status in ('2','5')and isnull(c_balastatus,'')!='2' and c_baladate<=getdate() and c_compnum='"+((ArrayList)al_Tmp.get(i)).get(0).toString()+"' group by c_cursys,c_compnum";
									  al_Tmp2 = dbManipulation.execSQL(strSql,2);
									  for(int j=0;j<al_Tmp2.size();j++){
										  // A null or blank currency is shown as "其他", and a null
										  // sum is shown as "0".
										  strCursys = ((ArrayList)al_Tmp2.get(j)).get(0)==null?"":((ArrayList)al_Tmp2.get(j)).get(0).toString().trim();
										  if("".equals(strCursys)){
											  strCursys = "其他";
										  }
										  strPayment_1 = ((ArrayList)al_Tmp2.get(j)).get(1)==null?"0":((ArrayList)al_Tmp2.get(j)).get(1).toString().trim();
										  strExcess_payment_name += (" "+strCursys+" <font color='#FF0000'>"+strPayment_1+"</font>");
									  }
										  // The per-group currency text is reset before the next
										  // group, so one group's currencies never carry into the
										  // next line.
										  strExcess_payment_name1 = strExcess_payment_name;
										  strExcess_payment_name = "";
										  // Example: a company named X with USD 700 and EUR 50
										  // adds "<br>&nbsp;&nbsp;·X USD <font
										  // color='#FF0000'>700</font> EUR <font
										  // color='#FF0000'>50</font>".
										  excess_payment_name += ("<br>&nbsp;&nbsp;·"+((ArrayList)al_Tmp.get(i)).get(1).toString()+strExcess_payment_name1);
								   
								} return excess_payment_name;
							}
						}else				
							{
							//这里判断是否有":"号来判断该字符串应该是时间过滤
								Pattern p = Pattern.compile("\\d{4}-\\d{2}-\\d{2}:\\d{4}-\\d{2}-\\d{2}");
								// This branch is reached only when the same pattern already
								// matched, so find() succeeds here and m.group() is the first date
								// range in strWhere.
								Matcher m= p.matcher(strWhere);
							 {
							      if(m.find()){
							    	  // The pattern allows exactly one colon, so split always
							    	  // gives two parts: gru[0] is the start date and gru[1] the
							    	  // end date.
							    	  String[] gru = m.group().split(":");
										//获取集团名称集合
						    			strSql1 = "select c_compnum,(select c_compnam from tbt_exportincinfo where c_compnum=tih.c_compnum)from tbt_instockh  as tih where c_status in ('2','5') and isnull(c_balastatus,'')!='2' and c_baladate<='"+gru[1]+"' group by c_compnum";
						    			// Companies and sums are chosen as in the default branch,
						    			// except that c_baladate is compared with the end date
						    			// gru[1] instead of getdate().
						    			al_Tmp = dbManipulation.execSQL(strSql1,2);
						    			if(al_Tmp.size()>0)
						    			{
						    				for(int i=0;i<al_Tmp.size();i++)
						    				{ 
						    			      strSql = "select c_cursys,sum(isnull(c_amt,0)-isnull(c_bamt,0)) from tbt_instockh  as tih where c_status in ('2','5')and isnull(c_balastatus,'')!='2' and c_baladate<='"+gru[1]+"' and c_compnum='"+((ArrayList)al_Tmp.get(i)).get(0).toString()+"' group by c_cursys,c_compnum";
						    			      al_Tmp2 = dbManipulation.execSQL(strSql,2);
						    				  for(int j=0;j<al_Tmp2.size();j++){
						    				 
												  strCursys = ((ArrayList)al_Tmp2.get(j)).get(0)==null?"":((ArrayList)al_Tmp2.get(j)).get(0).toString().trim();
												  if("".equals(strCursys)){
													  strCursys = "其他";
												  }
												  strPayment_1 = ((ArrayList)al_Tmp2.get(j)).get(1)==null?"0":((ArrayList)al_Tmp2.get(j)).get(1).toString().trim();
												  strExcess_payment_name += (" "+strCursys+" <font color='#FF0000'>"+strPayment_1+"</font>");
											  }
												  strExcess_payment_name1 = strExcess_payment_name;
												  strExcess_payment_name = "";
												  excess_payment_name += ("<br>&nbsp;&nbsp;·"+((ArrayList)al_Tmp.get(i)).get(1).toString()+strExcess_payment_name1);
						    				   
						    				} return excess_payment_name;
						    			}  
							      } }
					   }}catch(Exception ex){
						System.out.println("TradeRemidBean-->getDealinInstance_excess_payment_name-->strSql:"+strSql);  
						log.writeLog("ERROR", "", "", "TradeRemidBean", "getDealinInstance_excess_payment_name", strSql);
						// Any failure is rethrown as an EJBException carrying only the message.
						// The log records strSql, which holds the last query built before the
						// failure.
						throw new EJBException(ex.getMessage());
					}finally{
						try{
							// If the connection could not be created, dbManipulation is still
							// null. The exception thrown here is caught below and only printed.
							dbManipulation.disConnect();
						}catch(Exception ex){
							System.out.println("TradeRemidBean---->getDealinInstance_excess_payment_name:关闭数据库失败:"+ex.getMessage());
						} 
					}
					// Reached when no company qualifies in either branch, so the method returns
					// the empty string.
					return excess_payment_name;
			}
		
		
		//本月费用明细
		public String getDealinInstance_fee_detailed(String strWhere){
					// Builds an HTML fragment of fees, summed per company and currency. Only
					// c_type 'F' counts, and a null type is treated as 'P' and excluded. The
					// company name is found through the payment's shipment in tbt_shipmenth and
					// then in tbt_exportincinfo.
					DBManipulation1 dbManipulation = null;
					ArrayList al_Tmp = new ArrayList();
					ArrayList al_Tmp2 = new ArrayList();

					String strSql = "";
					String fee_detailed = "";//费用明细（集团名称、币种、金额）
					String strName = "";
					String strCursys = "";
					String strFee = "";
					try { 
						// The month start is dateadd(day, -day(getdate())+1, date(getdate())). On
						// the 17th, day() is 17, so 16 days are subtracted from today's date,
						// which gives the 1st at midnight; the upper bound is the current moment.
						dbManipulation =new DBManipulation1("usr", tenantID);
						//本月费用，按集团名称、币种汇总：
						strSql = "select isnull(b.compnam,''),isnull(b.cursys,''),sum(b.amt) from (select (select c_compnam from tbt_exportincinfo where c_compnum=(select c_compnum from tbt_shipmenth as a where tp.c_shipmentnum=a.c_shipmentnum )) as compnam" +
												",isnull(c_cursys,'') as cursys,(isnull(c_amt,0)) as amt " +
												"from tbt_paymentlist as tp where isnull(c_type,'P') in ('F')  and c_paydate>=dateadd(day,-day(getdate())+1,date(getdate())) " +
												"and c_paydate<=getdate()) as b " +
																	 "group by isnull(b.cursys,''),isnull(b.compnam,'') order by isnull(b.compnam,'')";
						
						// A non-empty strWhere without a date range keeps the current-month query.
						if(strWhere!=null&&!"".equals(strWhere))
							{
							//这里判断是否有":"号来判断该字符串应该是时间过滤
								Pattern p = Pattern.compile("\\d{4}-\\d{2}-\\d{2}:\\d{4}-\\d{2}-\\d{2}");
								Matcher m= p.matcher(strWhere);
							 {
							      if(m.find()){
							    	  	// gru[0] becomes the inclusive lower bound and gru[1] the
							    	  	// inclusive upper bound on c_paydate.
							    	  	String[] gru = m.group().split(":");
										//集团名称、币种、金额
						    			strSql ="select isnull(b.compnam,''),isnull(b.cursys,''),sum(b.amt) from (select (select c_compnam from tbt_exportincinfo where c_compnum=(select c_compnum from tbt_shipmenth as a where tp.c_shipmentnum=a.c_shipmentnum )) as compnam" +
												",isnull(c_cursys,'') as cursys,(isnull(c_amt,0)) as amt " +
												"from tbt_paymentlist as tp where isnull(c_type,'P') in ('F')   and c_paydate>='"+gru[0]+"' and c_paydate<='"+gru[1]+"') as b" +
																	 " group by isnull(b.cursys,''),isnull(b.compnam,'') order by isnull(b.compnam,'')";		
					   }}}
					// The second argument equals the number of columns in the select.
					al_Tmp = dbManipulation.execSQL(strSql, 3);
		
					// Holds the company name of the line currently being built.
					String strName0 = "";
					for(int i=0; i <al_Tmp.size();i++){
						al_Tmp2 = (ArrayList)al_Tmp.get(i);
						strName = al_Tmp2.get(0)==null?"":al_Tmp2.get(0).toString().trim();//集团名称
						strCursys = al_Tmp2.get(1)==null?"":al_Tmp2.get(1).toString().trim();//币种
						if(strCursys.equals("")){
							strCursys = "其他";
						}
						// A null fee becomes an empty string here, not "0".
						strFee  = al_Tmp2.get(2)==null?"":al_Tmp2.get(2).toString().trim();//费用
						// This grouping relies on the query's order by company name, so all rows
						// for one company come one after another. A repeated name adds ",currency
						// amount" to the same line. A new name starts a new line, preceded by "，"
						// unless it is the first line.
						if(i==0){
							strName0 = strName;}
						// Example: rows (A, USD, 100), (A, EUR, 50) and (B, USD, 20) give
						// "<br>&nbsp;&nbsp;·A  USD  100,EUR  50，<br>&nbsp;&nbsp;·B  USD  20", with
						// each amount wrapped in the red font tag.
						if(strName0.equals(strName)&&i!=0)
						{
							fee_detailed += (","+strCursys+"  <font color='#FF0000'>"+strFee+"</font>");
						}else{
							if("".equals(fee_detailed))
							{
								fee_detailed +=("<br>&nbsp;&nbsp;·"+strName+"  "+strCursys+"  <font color='#FF0000'>"+strFee+"</font>");
							}else{
								fee_detailed +=("，<br>&nbsp;&nbsp;·"+strName+"  "+strCursys+"  <font color='#FF0000'>"+strFee+"</font>");
							}
							strName0 = strName;
						}
						
					} 
					// With no rows, the result is an empty string. The finally block still
					// disconnects after the return value is computed.
					return fee_detailed;
				}catch(Exception ex){
					System.out.println("TradeRemidBean-->getDealinInstance_fee_detailed-->strSql:"+strSql);  
					log.writeLog("ERROR", "", "", "TradeRemidBean", "getDealinInstance_fee_detailed", strSql);
					throw new EJBException(ex.getMessage());
				}finally{
					try{
						dbManipulation.disConnect();
					}catch(Exception ex){
						System.out.println("TradeRemidBean---->getDealinInstance_fee_detailed:关闭数据库失败:"+ex.getMessage());
					} 
				}
		}
		
		//本月合同金额、币种
		public ArrayList<ArrayList> get_contract_amt(String strWhere){
			// Returns one two-element list [currency, total as text] per currency group, covering
			// sale contracts in status 2, 5, 6 or 8.
			DBManipulation1 dbManipulation = null;
			ArrayList al_Tmp = new ArrayList();
			ArrayList al_Tmp2 = new ArrayList();//ArrayList 嵌套 ALlist
			String strSql = "";
			ArrayList<ArrayList> contract_amt = new ArrayList<ArrayList>();
			String strContract_1 = "";
			String strContract_2 = "";
			try { 
				dbManipulation =new DBManipulation1("usr", tenantID);

					// Counts contracts in status '2', '5', '6' or '8' whose c_subdate falls in the
					// current month up to today. Results are grouped by currency.
					strSql = "select c_cursys,sum(isnull(c_amt,0)) from tbt_salecontracth where c_status in ('2','5','6','8') and c_subdate>=dateadd(day,-day(getdate())+1,date(getdate())) " +
							"and c_subdate<=getdate() group by c_cursys";
					// A non-empty strWhere without a date range keeps the current-month query;
					// with a range, both dates bound c_subdate inclusively.
					if(strWhere!=null&&!"".equals(strWhere)){
						//这里判断是否有":"号来判断该字符串应该是时间过滤
						Pattern p = Pattern.compile("\\d{4}-\\d{2}-\\d{2}:\\d{4}-\\d{2}-\\d{2}");
						Matcher m= p.matcher(strWhere);{
							if(m.find()){
								String[] gru = m.group().split(":");
								strSql = "select c_cursys,sum(isnull(c_amt,0)) from tbt_salecontracth where c_status in ('2','5','6','8')  and c_subdate>='"+gru[0]+"' and c_subdate<='"+gru[1]+"' group by c_cursys";
							}
						} 
					}
					//获取合同金额
					al_Tmp = dbManipulation.execSQL(strSql,2);
					Iterator it = al_Tmp.iterator();
					while(it.hasNext()){
						ArrayList tmpList = new ArrayList();
						al_Tmp2 = (ArrayList)it.next();
						// SQL groups a null currency and an empty one separately, so both can
						// appear as separate "其他" entries.
						strContract_1 = al_Tmp2.get(0)==null?"":al_Tmp2.get(0).toString().trim();//获取币种
						if("".equals(strContract_1)){
							strContract_1 = "其他";
						}
						// A null total is reported as "0", so every pair has a non-null amount
						// string.
						strContract_2 = al_Tmp2.get(1)==null?"0":al_Tmp2.get(1).toString().trim();//合同金额
						tmpList.add(strContract_1);
						tmpList.add(strContract_2);
						contract_amt.add(tmpList);
					} 
					return contract_amt;
				}catch(Exception ex){
					System.out.println("TradeRemidBean-->get_contract_amt-->strSql:"+strSql);  
					log.writeLog("ERROR", "", "", "TradeRemidBean", "getDealinInstance_contract_amt", strSql);
					throw new EJBException(ex.getMessage());
				}finally{
					try{
						dbManipulation.disConnect();
					}catch(Exception ex){
						System.out.println("TradeRemidBean---->get_contract_amt:关闭数据库失败:"+ex.getMessage());
					} 
				}
		}
		
		
		//样品快递邮寄费：邮寄费、加急费、保险费
		public String get_postsample_fee(String strWhere){
			// Returns the total sample-postage cost as text: c_charge, c_hastyfee and
			// c_insurancefee are each summed over the matching postings and then added. Example:
			// charges 30 and 20, hasty fees 10 and null, and insurance 5 and null give 50 + 10 + 5
			// = 65.
			DBManipulation1 dbManipulation = null;
			ArrayList al_Tmp = new ArrayList();
			ArrayList al_Tmp2 = new ArrayList();//ArrayList 嵌套 ALlist
			String strSql = "";
			// Starting at "0" also covers a result list with no row at all.
			String postsample_fee = "0";
			try { 
				dbManipulation =new DBManipulation1("usr", tenantID);

					//样品快递费用汇总：
					strSql = "select sum(isnull(c_charge,0))+sum(isnull(c_hastyfee,0))+sum(isnull(c_insurancefee,0)) from tbt_postsampleh where c_postdate>=dateadd(day,-day(getdate())+1,date(getdate())) and c_postdate<=getdate()";
					// With a range, both dates bound c_postdate inclusively; a non-empty strWhere
					// without a range keeps the current-month query.
					if(strWhere!=null&&!"".equals(strWhere)){
						//这里判断是否有":"号来判断该字符串应该是时间过滤
						Pattern p = Pattern.compile("\\d{4}-\\d{2}-\\d{2}:\\d{4}-\\d{2}-\\d{2}");
						Matcher m= p.matcher(strWhere);{
							if(m.find()){
								String[] gru = m.group().split(":");
								strSql = "select sum(isnull(c_charge,0))+sum(isnull(c_hastyfee,0))+sum(isnull(c_insurancefee,0)) from tbt_postsampleh where c_postdate>='"+gru[0]+"' and c_postdate<='"+gru[1]+"'";
							}
						} 
					}
					//获取邮政快递费用
					al_Tmp = dbManipulation.execSQL(strSql,1);
					Iterator it = al_Tmp.iterator();
					// With no matching rows, SUM yields NULL. Both a null result and an empty
					// string end up as "0".
					if(it.hasNext()){
						al_Tmp2 = (ArrayList)it.next();
						postsample_fee = al_Tmp2.get(0)==null?"0":al_Tmp2.get(0).toString().trim();//邮政快递费用
					} 
					if("".equals(postsample_fee)){
						postsample_fee = "0";
					}
					return postsample_fee;
				}catch(Exception ex){
					System.out.println("TradeRemidBean-->get_postsample_fee-->strSql:"+strSql);  
					log.writeLog("ERROR", "", "", "TradeRemidBean", "get_postsample_fee", strSql);
					throw new EJBException(ex.getMessage());
				}finally{
					try{
						dbManipulation.disConnect();
					}catch(Exception ex){
						System.out.println("TradeRemidBean---->get_postsample_fee:关闭数据库失败:"+ex.getMessage());
					} 
				}
		}

}
