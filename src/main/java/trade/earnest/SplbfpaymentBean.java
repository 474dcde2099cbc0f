/*
 * Reads and writes supplier payment-list rows in tbt_paymentlist and the pay status in
 * tbt_shipmenth. Each database method opens its own "usr" DBManipulation1 connection and
 * disconnects it in finally. addOneSplbfpay stores type 'B' rows, and getSplbfpays lists them.
 * getSplpayshipment lists shipments with amounts summed from the payment list. addOneSplpay
 * inserts type 'G' rows and raises c_abfamt on matching 'B' rows. getSplbfpaybyspl finds open
 * prepayments for a supplier, and setSplbfpaybyspl splits them onto a contract and shipment. The
 * methods share state only through the tables, mainly c_abfamt, which the queries read back as the
 * used part of c_ex2.
 */
package trade.earnest;

import common.db.DBManipulation1;
import common.log.Logger;
import common.utils.Utils;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.ejb.EJBException;

public class SplbfpaymentBean
{
	/**
	 * One logger shared by every instance; the error paths write the failing SQL text through it.
	 */
	static Logger log=new Logger();
	public SplbfpaymentBean()
	{
	}
	//字符串常量中的单引号转为两个单引号
	private static String quoteLiteral(String value)
	{
		// Null is passed through unchanged. Any other value comes back with each single quote
		// doubled, e.g. O'Neil becomes O''Neil.
		if (value==null) return null;
		StringBuffer sb=new StringBuffer(value.length()+8);
		for (int i=0;i<value.length();i++)
		{
			char c=value.charAt(i);
			// The quote is appended here and again just below, so one input quote yields two.
			if (c=='\'') sb.append('\'');
			sb.append(c);
		}
		return sb.toString();
	}
	//添加一条新纪录(供应商退款的付款清单和预付款的付款清单)
	public int addOneSplbfpay(SplbfpaymentData splbfpaymentData)
    {
		String strSQL=null;
		DBManipulation1 dbManipulation=null;
		
		String paydate=splbfpaymentData.getPaydate();
		// Every field is turned from null into "" and trimmed, because quoteLiteral returns null
		// for null and the insert would then hold the text null.
		if (paydate==null)paydate="";else paydate=paydate.trim();
		String remark=splbfpaymentData.getRemark();
		if (remark==null)remark="";else remark=remark.trim();
		String contractnum=splbfpaymentData.getContractnum();
		if (contractnum==null)contractnum="";else contractnum=contractnum.trim();
		String paymode=splbfpaymentData.getPaymode();
		if (paymode==null)paymode="";else paymode=paymode.trim();
		String fornum=splbfpaymentData.getFornum();
		if (fornum==null)fornum="";else fornum=fornum.trim();
		String fornam=splbfpaymentData.getFornam();
		if (fornam==null)fornam="";else fornam=fornam.trim();
		String ex2=splbfpaymentData.getEx2();
		if (ex2==null)ex2="";else ex2=ex2.trim();
		String shipmentnum=splbfpaymentData.getShipmentnum();
		if (shipmentnum==null) shipmentnum=""; else shipmentnum = shipmentnum.trim();
	    // shipmentnum is prepared by these two Utils helpers in this order, then placed into its
	    // literal as they return it.
	    shipmentnum=Utils.specialReal(shipmentnum);
	    shipmentnum=Utils.pasteStr(shipmentnum);
	        
		// c_type is fixed to 'B'. getSplbfpays and the 'B' sums in getSplpayshipment select rows
		// by this code, and they read the amount from c_ex2.
		strSQL="insert into tbt_paymentlist"
			+"(c_paydate,"
			+"c_remark,"
			+"c_contractnum,"
			+"c_paymode,"
			+"c_type,"
			+"c_fornum," 			
			+"c_fornam,"
			+"c_ex2,"
			+"c_shipmentnum)"
			+"values("
			+"'"+quoteLiteral(paydate)+"',"
			+"'"+quoteLiteral(remark)+"',"
			+"'"+quoteLiteral(contractnum)+"',"
			+"'"+quoteLiteral(paymode)+"',"
			+"'B',"
			+"'"+quoteLiteral(fornum)+"',"			
			+"'"+quoteLiteral(fornam)+"',"
			+"'"+quoteLiteral(ex2)+"',"
			+"'"+shipmentnum+"')";
		try
		{
			// Each call uses a new connection, which finally releases whether or not the insert
			// worked.
			dbManipulation=new DBManipulation1("usr");
			dbManipulation.execUpdate(strSQL);
		}catch(Exception ex)
		{
			log.writeLog(Logger.ERROR,"","","SplbfpaymentBean","addOneSplbfpay",strSQL);
			System.out.println("出现异常：SplbfpaymentBean--->addOneSplbfpay:"+ex.getMessage());
			// Failure returns -1 and success returns 1, so callers must check the value instead of
			// catching an exception.
			return -1;
		}finally
		{
			try
			{
				dbManipulation.disConnect();
			}catch(Exception e)
			{
				System.out.println("SplbfpaymentBean---->addOneSplbfpay:关闭数据库失败:"+e.getMessage());
			}

		}
		return 1;
	}
	//根据条件，获取特定的付款清单<供应款退款和预付款>
	public Vector getSplbfpays(String strWhere)
	{
		Vector vct=new Vector();
		String strSQL=null;
		DBManipulation1 dbManipulation=null;
		// strWhere is appended verbatim after p.c_type='B', so it must be empty or start with a
		// further condition, e.g. " and p.c_fornum='S01'".
		if (strWhere==null) {strWhere="";}
	
		// *= is the old outer-join form: payment rows with no matching sale contract are kept, and
		// their gesnum and gesnam come back null. The newest pay date comes first, with ties
		// broken by list number descending.
		strSQL="select p.c_listno,p.c_paydate,p.c_remark,p.c_contractnum,p.c_paymode,p.c_fornum,p.c_fornam,p.c_ex2,s.c_gesnum,s.c_gesnam," +
				"p.c_shipmentnum " +
				"from tbt_paymentlist as p,tbt_salecontracth as s " +
				"where p.c_contractnum*=s.c_contractnum and p.c_type='B' "+strWhere+" order by c_paydate desc,c_listno desc";
		try
		{
			dbManipulation=new DBManipulation1("usr");
			// The 11 matches the eleven selected columns; each result row is an ArrayList read by
			// position.
			ArrayList arrayResult=dbManipulation.execSQL(strSQL,11);
			// A null result gives back null rather than an empty Vector, so callers must handle
			// both.
			if (arrayResult==null) return null;
			for (int i=0;i<arrayResult.size();i++)
			{
				ArrayList arrTmp=(ArrayList)arrayResult.get(i);
				SplbfpaymentData splbfpaymentData=new SplbfpaymentData();
				// These indexes follow the select list order; changing the query means changing
				// them too.
				splbfpaymentData.setListno((String)arrTmp.get(0));
				splbfpaymentData.setPaydate((String)arrTmp.get(1));
				splbfpaymentData.setRemark((String)arrTmp.get(2));
				splbfpaymentData.setContractnum((String)arrTmp.get(3));
				splbfpaymentData.setPaymode((String)arrTmp.get(4));
				splbfpaymentData.setFornum((String)arrTmp.get(5));
				splbfpaymentData.setFornam((String)arrTmp.get(6));
				splbfpaymentData.setEx2((String)arrTmp.get(7));
				splbfpaymentData.setGesnum((String)arrTmp.get(8));
				splbfpaymentData.setGesnam((String)arrTmp.get(9));
				splbfpaymentData.setShipmentnum((String)arrTmp.get(10));
				vct.add(splbfpaymentData);			
			}
		}catch(Exception err)
		{
			log.writeLog(Logger.ERROR,"","","SplbfpaymentBean","getSplbfpays",strSQL);
			// Read errors are thrown as EJBException carrying only the message, unlike the add
			// methods, which return -1.
			throw new EJBException(err.getMessage());
		}finally
		{
			try
			{
				dbManipulation.disConnect();
			}catch(Exception err)
			{
				System.out.println("SplbfpaymentBean---->getSplbfpays:关闭数据库失败:"+err.getMessage());
			}
		}
		return vct;
	}
	
//	 根据查询条件，获取应付明细------同时，获取当前系统时间
	public HashMap getSplpayshipment(String strwhere)
	{
	   Timestamp oprTim=new Timestamp(System.currentTimeMillis()) ;  //获取当前系统时间
	   HashMap hm=new HashMap();
	   DBManipulation1 dbManipulation=null;
	   ArrayList arraylist=new ArrayList();
	   ArrayList Al_Tmp=new ArrayList();
	   ArrayList Al_Tmp2=new ArrayList();
	   String strSql="";
	   int count=0;
	   String strcolumns="";
	   // strwhere is trimmed and then appended directly after the last fixed condition, so it must
	   // be an extra condition beginning with and.
	   if(strwhere==null) strwhere=""; else strwhere=strwhere.trim();	   
	   try
	   {
		   dbManipulation=new DBManipulation1("usr");
		   // The columns are: 0 shipment, 1 contract, 2 gesnam, 3 cursys, 4 balaamt, 5 sum of
		   // c_amt over 'F' rows whose fee name equals the literal, 6 sum of c_ex2 over the other
		   // 'F' rows, 7 the open 'B' amount (c_ex2 minus c_abfamt) matched by shipment or
		   // contract, and 8 the 'G' total plus the used 'B' amount. Example: a single 'B' row
		   // with 1000 and 300 used gives 700 in column 7 and adds 300 to column 8. isnull turns
		   // empty sums into 0.
		   strSql="select c_shipmentnum,c_contractnum,c_gesnam,c_cursys,c_balaamt,"
			   +"isnull((select sum(isnull(c_amt,0)) from tbt_paymentlist as pay"
			   +" where pay.c_shipmentnum=shp.c_shipmentnum and pay.c_type='F' and c_feename='海运费'),0)," //c_freightamt
			   +"isnull((select sum(isnull(c_ex2,0)) from tbt_paymentlist as pay"
			   +" where pay.c_shipmentnum=shp.c_shipmentnum and pay.c_type='F' and c_feename!='海运费'),0)," //c_billamt
		       +"isnull((select sum(isnull(c_ex2,0)-isnull(c_abfamt,0)) from tbt_paymentlist as pay"
			   +" where (pay.c_shipmentnum=shp.c_shipmentnum or pay.c_contractnum=shp.c_contractnum) and pay.c_type='B'),0)," //c_payamt1
			   //退货金额+预付款已分解金额
		       +"isnull((select sum(isnull(c_ex2,0)) from tbt_paymentlist as pay"
			   +" where pay.c_shipmentnum=shp.c_shipmentnum and pay.c_type='G'),0)" //c_payamt2
		       +"+" //预付款已分解金额
		       +"isnull((select sum(isnull(c_abfamt,0)) from tbt_paymentlist as pay"
			   +" where (pay.c_shipmentnum=shp.c_shipmentnum or pay.c_contractnum=shp.c_contractnum) and pay.c_type='B'),0)"
		       +" from tbt_shipmenth as shp"
			   +" where c_status='2' and c_balastatus in ('2') and isnull(c_paystatus,'')!='2' and isnull(c_opertype,'')='2'"
			   +strwhere;
			   // The 9 matches the nine selected columns.
			   Al_Tmp=dbManipulation.execSQL(strSql,9);
			   Iterator it=Al_Tmp.iterator();
			   while(it.hasNext())
			   {
				   // Each row is copied value by value into a fresh list of the same nine entries.
				   ArrayList al=new ArrayList();
				   Al_Tmp2=(ArrayList)it.next();
				   al.add(Al_Tmp2.get(0));
				   al.add(Al_Tmp2.get(1));
				   al.add(Al_Tmp2.get(2));
				   al.add(Al_Tmp2.get(3));
				   al.add(Al_Tmp2.get(4));
				   al.add(Al_Tmp2.get(5));
				   al.add(Al_Tmp2.get(6));
				   al.add(Al_Tmp2.get(7));
				   al.add(Al_Tmp2.get(8));
				   arraylist.add(al );
				   count++;
			   }
					   
			// Timestamp.toString gives "yyyy-mm-dd hh:mm:ss.f…", so the first ten characters keep
			// only the date, e.g. 2000-01-31.
			String strTim=oprTim.toString().trim();
			if (strTim.length() > 10) strTim=strTim.substring(0,10);	        
			// The map keys are read by callers. allCount is the row count as a string, and columns
			// is always empty here.
			hm.put("Record",arraylist);
			hm.put("allCount",String.valueOf(count));
			hm.put("columns",strcolumns);
			hm.put("strTim",strTim);
			return hm;
	    }catch(Exception ex)
	    {
	    	// This overload logs the exception message, while the no-argument one logs the SQL.
	    	log.writeLog(Logger.ERROR,"","","SplbfpaymentBean","getSplpayshipment",ex.getMessage());
	    	throw new EJBException(ex.getMessage());
	    }finally
	    {
			try
			{
				dbManipulation.disConnect();
			}catch(Exception ex)
			{
				System.out.println("SplbfpaymentBean---->getSplpayshipment:关闭数据库失败:"+ex.getMessage());
			}
		}
    }    
//	 获取应付明细
	public HashMap getSplpayshipment()
	{
	   Timestamp oprTim=new Timestamp(System.currentTimeMillis()) ;  //获取当前系统时间
	   HashMap hm=new HashMap();
	   DBManipulation1 dbManipulation=null;
	   ArrayList arraylist=new ArrayList();
	   ArrayList Al_Tmp=new ArrayList();
	   ArrayList Al_Tmp2=new ArrayList();
	   String strSql="";
	   int count=0;
	   String strcolumns="";
	   try
	   {
		   dbManipulation=new DBManipulation1("usr");
		   // This is the same query as the filtered overload with nothing appended, so the two
		   // texts must be kept in step.
		   strSql="select c_shipmentnum,c_contractnum,c_gesnam,c_cursys,c_balaamt,"
			   +"isnull((select sum(isnull(c_amt,0)) from tbt_paymentlist as pay"
			   +" where pay.c_shipmentnum=shp.c_shipmentnum and pay.c_type='F' and c_feename='海运费'),0)," //c_freightamt
			   +"isnull((select sum(isnull(c_ex2,0)) from tbt_paymentlist as pay"
			   +" where pay.c_shipmentnum=shp.c_shipmentnum and pay.c_type='F' and c_feename!='海运费'),0)," //c_billamt
		       +"isnull((select sum(isnull(c_ex2,0)-isnull(c_abfamt,0)) from tbt_paymentlist as pay"
			   +" where (pay.c_shipmentnum=shp.c_shipmentnum or pay.c_contractnum=shp.c_contractnum) and pay.c_type='B'),0)," //c_payamt1
			   //退货金额+预付款已分解金额
		       +"isnull((select sum(isnull(c_ex2,0)) from tbt_paymentlist as pay"
			   +" where pay.c_shipmentnum=shp.c_shipmentnum and pay.c_type='G'),0)" //c_payamt2
		       +"+" //预付款已分解金额
		       +"isnull((select sum(isnull(c_abfamt,0)) from tbt_paymentlist as pay"
			   +" where (pay.c_shipmentnum=shp.c_shipmentnum or pay.c_contractnum=shp.c_contractnum) and pay.c_type='B'),0)"
		       +" from tbt_shipmenth as shp"
			   +" where c_status='2' and c_balastatus in ('2') and isnull(c_paystatus,'')!='2' and isnull(c_opertype,'')='2'"
			   +"";
			   Al_Tmp=dbManipulation.execSQL(strSql,9);
			   Iterator it=Al_Tmp.iterator();
			   while(it.hasNext())
			   {
				   ArrayList al=new ArrayList();
				   Al_Tmp2=(ArrayList)it.next();
				   al.add(Al_Tmp2.get(0));
				   al.add(Al_Tmp2.get(1));
				   al.add(Al_Tmp2.get(2));
				   al.add(Al_Tmp2.get(3));
				   al.add(Al_Tmp2.get(4));
				   al.add(Al_Tmp2.get(5));
				   al.add(Al_Tmp2.get(6));
				   al.add(Al_Tmp2.get(7));
				   al.add(Al_Tmp2.get(8));
				   arraylist.add(al );
				   count++;
			   }
					   
			String strTim=oprTim.toString().trim();
			if (strTim.length() > 10) strTim=strTim.substring(0,10);
			hm.put("Record",arraylist);
			hm.put("allCount",String.valueOf(count));
			hm.put("columns",strcolumns);
			hm.put("strTim",strTim);
			return hm;
	    }catch(Exception ex)
	    {
	    	log.writeLog(Logger.ERROR,"","","SplbfpaymentBean","getSplpayshipment",strSql);
	    	throw new EJBException(ex.getMessage());
	    }finally
	    {
			try
			{
				dbManipulation.disConnect();
			}catch(Exception ex)
			{
				System.out.println("SplbfpaymentBean---->getSplpayshipment:关闭数据库失败:"+ex.getMessage());
			}
		}
    }
//	添加供应商付款清单
	public int addOneSplpay(String shipmentnums[],String splnums[],String splnams[],String exrates[],String npayamts[],String paymodes[],String paydates[],String remarks[],String contractnums[])
    {
		// The arrays are parallel and indexed by shipmentnums, so each other array must be at
		// least that long.
		String strSQL=null;
		DBManipulation1 dbManipulation=null;
		String splnum="";
		String splnam="";
		String shipmentnum="";
		String exrate="";
		String npayamt="";
		String paymode="";
		String paydate="";
		String remark="";
		String contractnum="";
		try
		{
			// One connection serves the whole loop, and statements run as they are built; on
			// failure the method returns -1 after earlier rows have already been executed.
			dbManipulation=new DBManipulation1("usr");
			for (int i=0;i<shipmentnums.length;i++)
			{
				splnum=splnums[i];
				if (splnum==null) splnum="";
				splnam=splnams[i];
				if (splnam==null) splnam="";
				shipmentnum=shipmentnums[i];
				if (shipmentnum==null) shipmentnum="";
				exrate=exrates[i];
				if (exrate==null) exrate="";
				npayamt=npayamts[i];
				if (npayamt==null) npayamt="";
				paymode=paymodes[i];
				if (paymode==null) paymode="";
				paydate=paydates[i];
				if (paydate==null) paydate="";
				remark=remarks[i];
				if (remark==null) remark="";
				contractnum=contractnums[i];
				if (contractnum==null) contractnum="";
				// A row with an empty amount is skipped completely, including the prepayment
				// update below.
				if(!"".equals(npayamt))
				{
					// A type 'G' row keeps the rate in c_ex1 and the amount in c_ex2, which
					// getSplpayshipment adds into its column 8.
					strSQL="insert into tbt_paymentlist"
						+"(c_paydate,"
						+"c_remark,"
						+"c_paymode,"
						+"c_shipmentnum,"
						+"c_type,"
						+"c_fornum," 			
						+"c_fornam,"
						+"c_ex1,"
						+"c_ex2)"
						+"values("
						+"'"+quoteLiteral(paydate)+"',"
						+"'"+quoteLiteral(remark)+"',"
						+"'"+quoteLiteral(paymode)+"',"
						+"'"+quoteLiteral(shipmentnum)+"',"
						+"'G',"
						+"'"+quoteLiteral(splnum)+"',"			
						+"'"+quoteLiteral(splnam)+"',"
						+"'"+quoteLiteral(exrate)+"',"
						+"'"+quoteLiteral(npayamt)+"')";
					dbManipulation.execUpdate(strSQL);
					//冲预付款转退款
					strSQL = "update tbt_paymentlist set c_abfamt=isnull(c_abfamt,0)+isnull(c_ex2,0)"
							+" where (c_shipmentnum='" + quoteLiteral(shipmentnum) + "' or c_contractnum='"
							+ quoteLiteral(contractnum) + "')"
							+" and c_type='B' and isnull(c_ex2,0)>isnull(c_abfamt,0)";
					dbManipulation.execUpdate(strSQL);
				}
			}
		}catch(Exception ex)
		{
			// strSQL holds the last statement built, so the log shows the one that failed.
			log.writeLog(Logger.ERROR,"","","SplbfpaymentBean","addOneSplpay",strSQL);
			System.out.println("SplbfpaymentBean---->addOneSplpay:"+ex.getMessage());
			return -1;
		}finally
		{
			try
			{
				dbManipulation.disConnect();
			}catch(Exception e)
			{
			   System.out.println("SplbfpaymentBean---->addOneSplpay:关闭数据库失败:"+e.getMessage());
			}
		}
		return 1;
	}
//	对船运资料付款状态进行写入
    public void setPayfulfill(String shipmentnum,String status)
    {
    	DBManipulation1 dbManipulation=null;
    	String strSql="";
	    try
	    {
			dbManipulation=new DBManipulation1("usr");
			// The connection is already open here, so the early return below still passes through
			// finally and disconnects.
			if (shipmentnum==null) {shipmentnum="";}else {shipmentnum=shipmentnum.trim();}
			if (status==null) {status="";}else {status=status.trim();}
			// An empty shipment number or empty status means no update is made.
			if("".equals(shipmentnum)||"".equals(status)) return;	    
			// Setting c_paystatus to '2' removes the shipment from the getSplpayshipment results,
			// which exclude that status.
			strSql="update tbt_shipmenth set c_paystatus='"+quoteLiteral(status)+"'"
				+" where c_shipmentnum='"+quoteLiteral(shipmentnum)+"'";
			dbManipulation.execUpdate(strSql);
	    }catch(Exception ex)
		{
			log.writeLog(Logger.ERROR,"","","SplbfpaymentBean","setPayfulfill",strSql);
			throw new EJBException(ex.getMessage());
		}finally
		{
			try
			{
				dbManipulation.disConnect();
			}catch(Exception ex)
			{
			   System.out.println("SplbfpaymentBean---->setPayfulfill:关闭数据库失败:"+ex.getMessage());
			}
		}
    }
    //根据供应商，查询预付款::
    public HashMap getSplbfpaybyspl(String splnum)
	{
	   Timestamp oprTim=new Timestamp(System.currentTimeMillis()) ;  //获取当前系统时间
	   HashMap hm=new HashMap();
	   DBManipulation1 dbManipulation=null;
	   ArrayList arraylist=new ArrayList();
	   ArrayList Al_Tmp=new ArrayList();
	   ArrayList Al_Tmp2=new ArrayList();
	   String strSql="";
	   int count=0;
	   String strcolumns="";
	   try
	   {
		   dbManipulation=new DBManipulation1("usr");
		   if (splnum==null) {splnum="";}else {splnum=splnum.trim();}
		   
		   // A row is an open prepayment when its supplier matches, it has no contract and no
		   // shipment, and c_ex2 exceeds c_abfamt. c_type is not tested. Example: 500 with 200
		   // used is listed with 300 left, and its c_listno is the key setSplbfpaybyspl expects.
		   strSql= "select c_paydate,c_ex2,c_abfamt,c_listno from tbt_paymentlist where c_fornum='" +quoteLiteral(splnum) + "'"
//					预付款未分解金额
					+ " and trim(isnull(c_contractnum,''))=''"
					+ " and trim(isnull(c_shipmentnum,''))=''"
					+ " and isnull(c_ex2,0)>isnull(c_abfamt,0)";
				   
		   // The 4 matches the four selected columns: date, amount, used amount and list number.
		   Al_Tmp=dbManipulation.execSQL(strSql,4);
		   Iterator it=Al_Tmp.iterator();
		   while(it.hasNext())
		   {
			   ArrayList al=new ArrayList();
			   Al_Tmp2=(ArrayList)it.next();
			   al.add(Al_Tmp2.get(0));
			   al.add(Al_Tmp2.get(1));
			   al.add(Al_Tmp2.get(2));
			   al.add(Al_Tmp2.get(3));
			   arraylist.add(al );
			   count++;
		   }
				   
		   String strTim=oprTim.toString().trim();
		   if (strTim.length() > 10) strTim=strTim.substring(0,10);
			
		   hm.put("Record",arraylist);
		   hm.put("allCount",String.valueOf(count));
		   hm.put("columns",strcolumns);
		   hm.put("strTim",strTim);
		   return hm;
	   }catch(Exception ex)
	   {
	    	log.writeLog(Logger.ERROR,"","","SplbfpaymentBean","getSplbfpaybyspl",strSql);
	    	throw new EJBException(ex.getMessage());
	   }finally
	   {
			try
			{
				dbManipulation.disConnect();
			}catch(Exception ex)
			{
				System.out.println("SplbfpaymentBean---->getSplbfpaybyspl:关闭数据库失败:"+ex.getMessage());
			}
		}
    }   
    //供应商预付款金额更新::
    public int setSplbfpaybyspl(String listnos[],String namts[],String contractnum,String shipmentnum)
    {
		// listnos and namts are parallel. A null listnos does nothing and still returns 1.
		DBManipulation1 dbManipulation=null;
		String listno="";
		String namt="";
		String strSql="";
		
		try
  		{
  	  	   	dbManipulation=new DBManipulation1("usr");
  	  	   	if(contractnum==null) contractnum="";
  	  	   	if(shipmentnum==null) shipmentnum="";
  	  	   	// A null contractnum or shipmentnum becomes "" above, so the split rows then carry
  	  	   	// empty values.
  	  	   	if(listnos!=null)
  	  	   	{
  	  	   		for (int i=0;i<listnos.length;i++)
  	  	   		{
  	  	   			listno=listnos[i];
  	  	   			namt=namts[i];
  	  	   			if (namt==null) {namt="";}else {namt=namt.trim();}
  	  	   			if(!"".equals(namt))
  	  	   			{
  	  	   				// The amount is parsed as a BigDecimal, so non-numeric text throws and
  	  	   				// ends as EJBException. The normalized number is then written into the SQL
  	  	   				// without quotes.
  	  	   				namt=new BigDecimal(namt).toString();
  	  	   				// The new row copies the source row's date, mode, type and supplier. Its
  	  	   				// remark is the supplier name plus the date in style 102 (yyyy.mm.dd) plus
  	  	   				// a fixed suffix. It takes the given contract and shipment, and the split
  	  	   				// amount goes in c_ex2. Because it has a contract, getSplbfpaybyspl never
  	  	   				// lists it again.
  	  	   				strSql="insert into tbt_paymentlist"
  	  	   					+"(c_paydate,"
  	  	   					+"c_remark,"
  	  	   					+"c_contractnum,"
  	  	   					+"c_paymode,"
  	  	   					+"c_type,"
  	  	   					+"c_fornum," 			
  	  	   					+"c_fornam,"
  	  	   					+"c_ex2,"
  	  	   					+"c_shipmentnum) "
  	  	   					+"select c_paydate,"
  	  	   					+"c_fornam+' '+convert(varchar(12),c_paydate,102)"
  	  	   					+"+' 预付款的分解','"	
  	  	   					+quoteLiteral(contractnum)+"',"
  	  	   					+"c_paymode,"
  	  	   					+"c_type,"
  	  	   					+"c_fornum," 			
  	  	   					+"c_fornam,"
  	  	   					+namt+","
  	  	   					+"'"+quoteLiteral(shipmentnum)+"'"
  	  	   					+" from tbt_paymentlist where c_listno='"+quoteLiteral(listno)+"'";
  	  	   				// The insert runs before the update because it copies fields from the
  	  	   				// source row.
  	  	   				dbManipulation.execUpdate(strSql);
  	  	   				// The split amount is added to the source row's c_abfamt. Example: 500
  	  	   				// with 200 used, split 300, gives 500, so the row stops being an open
  	  	   				// prepayment.
  	  	   				strSql="update tbt_paymentlist set c_abfamt=isnull(c_abfamt,0)+"+namt+""
  	  	   						+" where c_listno='"+quoteLiteral(listno)+"'";
  	  	   				dbManipulation.execUpdate(strSql);
  	  	   			}
  	  	   		}
  	  	   	}	
  		}catch(Exception ex)
		{
			log.writeLog(Logger.ERROR,"","","SplbfpaymentBean","setSplbfpaybyspl",strSql);
			// Errors are thrown rather than returned, so the 1 below is returned only when every
			// statement ran.
			throw new EJBException(ex.getMessage());
		}finally
		{
			try
			{
				dbManipulation.disConnect();
			}catch(Exception ex)
			{
			   System.out.println("SplbfpaymentBean---->setSplbfpaybyspl:关闭数据库失败:"+ex.getMessage());
			}
		}
		return 1;
    }       
}
