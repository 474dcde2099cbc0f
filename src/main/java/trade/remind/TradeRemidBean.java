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

import javax.ejb.EJBException;
import javax.naming.InitialContext;

public class TradeRemidBean
{
	static Logger log = new Logger();
	private String tenantID="";
	UsrPrmSesEJBBean usrPrmSesEJB = null;
	OptSesEJBBean optSesEJB=null;
	CodSetSesFBean codSetSesF=null;
	EntUsrSesBean entUsrSes=null;
	MsgSesEJBBean msgSesEJB = null;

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
			if(usrid==null)usrid="";
			else usrid = usrid.trim();
			if(strwhere==null)strwhere="";
			else strwhere=strwhere.trim();
			

			strSql = "select c_listno,c_remindid,c_remindman,c_hintmsg,c_appstatus,c_producedate,c_reminddate from DBA.tbt_traderemindinfo"+
			" where c_remindman='"+Utils.pasteStr(usrid)+"' "+strwhere;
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
				count++;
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
			if(pageCount != 0)
			{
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
			strwhere=" and c_appstatus is null ";
			sqlCount = " select count(1) "+" from DBA.tbt_traderemindinfo where c_remindman='"+Utils.pasteStr(usrid)+"' "+strwhere;
			ResultSet rs = dbManipulation.execSQL(sqlCount);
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
		String strReturn = "";
		try
		{
			dbManipulation = new DBManipulation1("usr",tenantID);
			Timestamp oprTim = new Timestamp(System.currentTimeMillis());
			List usrLst = new ArrayList(usrPrmSesEJB.getUsrLstActive(""));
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
				strSql = "insert into DBA.tbt_traderemindinfo(c_remindid,c_remindman,c_hintmsg,c_producedate) values "+
						"("+
						"'POSTMUSTERREMINDDAYS'"+
						",'"+Utils.pasteStr(remindman)+"'"+
						",'"+Utils.pasteStr(hintmsg)+"','"+oprTim+"')";
				dbManipulation.execUpdate(strSql);

				//修改寄样单
				strSql = "update DBA.tbt_postsampleh set c_remindstate='Y'"+
						" where c_postsamplenum='"+Utils.pasteStr(postsamplenum)+"'";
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


}
