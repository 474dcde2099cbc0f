/*
 * Builds HTML reminder summaries, one per-company line each, for three kinds of trade activity:
 * signed sales contracts, quotations with posted samples, and received payments. Every public
 * method opens its own DBManipulation1 connection and picks a date window. The window is either
 * the current month so far or a "yyyy-MM-dd:yyyy-MM-dd" range found inside strWhere. It then runs
 * SQL, formats currencies and amounts with red font tags and returns the joined string. On failure
 * each method logs the SQL, rethrows as EJBException and closes the connection in finally.
 */
package trade.remind;

import common.db.DBManipulation1;
import common.log.Logger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ejb.EJBException;

public class TradeRemidBean {
	/**
	 * Static, so one Logger instance is shared by every TradeRemidBean; it is used only to record
	 * the failing SQL in the catch blocks.
	 */
	static Logger log = new Logger();
	/**
	 * Passed to each DBManipulation1 connection; nothing in this class assigns it after
	 * initialization.
	 */
	private String tenantID = "" ;

	/**
	 * Returns one "<br>&nbsp;&nbsp;·company 签单 N个" line per company with signed contracts in
	 * status 2, 5, 6 or 8, followed by that company's totals per currency. A query per company
	 * supplies those totals, so the cost is one query plus one per company.
	 */
	public String getDealinInstance_contract_name(String strWhere) {
		DBManipulation1 dbManipulation=null;
		ArrayList al_Tmp = new ArrayList();
		ArrayList al_Tmp2 = new ArrayList();
		String strSql = "";
		String strSql1 = "";

		String contract_name = "";

		/** 签单 */
		String strContract_name = "";
		String strContract_count = "";
		String strContract_1 = "";
		String strContract_2 = "";
		String strContract_name1 = "";

		try {
			 dbManipulation = new DBManipulation1("usr",tenantID);

			
			// Default window: dateadd(day,-day(getdate())+1,date(getdate())) steps back to the
			// first of the month, e.g. on day 15 it adds -15+1 = -14 days to today's date. The
			// upper bound getdate() is the current moment. Columns are company number, company
			// name and contract count.
			strSql1 = "select c_compnum,(select c_compnam from tbt_exportincinfo where c_compnum=sh.c_compnum)," +
					"count(c_compnum) from tbt_salecontracth  as sh where c_status in ('2','5','6','8')  " +
					"and c_subdate>=dateadd(day,-day(getdate())+1,date(getdate())) and c_subdate<=getdate() group by c_compnum";
			
			
			
			// The range is used only when strWhere contains two yyyy-MM-dd dates joined by a
			// colon; text around the match is ignored.
			if(strWhere!=null && !"".equals(strWhere) && Pattern.compile("\\d{4}-\\d{2}-\\d{2}:\\d{4}-\\d{2}-\\d{2}").matcher(strWhere).find()){
				
				Pattern p = Pattern.compile("\\d{4}-\\d{2}-\\d{2}:\\d{4}-\\d{2}-\\d{2}");//编译匹配规则 
				Matcher m = p.matcher(strWhere);//创建匹配操作对象 
				// A fresh matcher on text the condition above already matched, so find() succeeds
				// and gru[0] and gru[1] are the start and end dates.
				if(m.find()){
					String[] gru = m.group().split(":");
				
				// Both bounds are inclusive and are inserted into the SQL as quoted literals in
				// place of the month-start expression.
				strSql1 = "select c_compnum,(select c_compnam from tbt_exportincinfo where c_compnum=sh.c_compnum)," +
				"count(c_compnum) from tbt_salecontracth  as sh where c_status in ('2','5','6','8')  " +
				"and c_subdate>='"+gru[0]+"' and c_subdate<='"+gru[1]+"' group by c_compnum";
					
				// The second argument equals the number of selected columns in every execSQL call
				// in this class; each returned row is itself an ArrayList indexed by column.
				al_Tmp = dbManipulation.execSQL(strSql1, 3);
				if (al_Tmp.size()>0) {
					for (int i = 0; i < al_Tmp.size(); i++) {

						// Sums c_amt per currency for the one company of row i, over the same
						// window and statuses as the outer query, treating null amounts as 0.
						strSql = "select c_cursys,sum(isnull(c_amt,0)) from tbt_salecontracth as sh where c_status in ('2','5','6','8') " +
								"and c_subdate>='"+gru[0]+"' and c_subdate<='"+gru[1]+"' and c_compnum='" 
								+ ((ArrayList) al_Tmp.get(i)).get(0).toString() + "' group by c_cursys,c_compnum";

						al_Tmp2 = dbManipulation.execSQL(strSql, 2);
						for (int j = 0; j < al_Tmp2.size(); j++) {
							// A null or blank currency is shown as 其他 ("other"), and a null sum as
							// "0".
							strContract_1 = ((ArrayList) al_Tmp2.get(j)).get(0) == null ? "" : ((ArrayList) al_Tmp2
									.get(j)).get(0).toString().trim();
							if ("".equals(strContract_1)) {
								strContract_1 = "其他";
							}
							strContract_2 = ((ArrayList) al_Tmp2.get(j)).get(1) == null ? "0"
									: ((ArrayList) al_Tmp2.get(j)).get(1).toString().trim();

							// Appends " CUR <font color='#FF0000'>amount</font>" per currency, so
							// two currencies give two such segments in query order.
							strContract_name = strContract_name + " " + strContract_1 + " <font color='#FF0000'>"
									+ strContract_2 + "</font>";
						}
						
						// Copies the segments built for this company, then clears the buffer so
						// the next company starts empty.
						strContract_name1 = strContract_name;
						strContract_name = "";

						contract_name = contract_name + "<br>&nbsp;&nbsp;·"+((ArrayList) al_Tmp.get(i)).get(1).toString()
								+" 签单<font color='#FF0000'>" +((ArrayList) al_Tmp.get(i)).get(2).toString()+"</font>个   "+ strContract_name1 ;

					}

					// Reached only when at least one company row came back; with no rows execution
					// falls through to the final return of "".
					return contract_name;
				}
			}
			}else{
				// Same loop as the ranged branch, but every query uses the current-month window.
				al_Tmp = dbManipulation.execSQL(strSql1, 3);
				if (al_Tmp.size()>0) {
					for (int i = 0; i < al_Tmp.size(); i++) {

						strSql = "select c_cursys,sum(isnull(c_amt,0)) from tbt_salecontracth as sh where c_status in ('2','5','6','8') " +
								"and c_subdate>=dateadd(day,-day(getdate())+1,date(getdate())) and c_subdate<=getdate() and c_compnum='" 
								+ ((ArrayList) al_Tmp.get(i)).get(0).toString() + "' group by c_cursys,c_compnum";

						al_Tmp2 = dbManipulation.execSQL(strSql, 2);
						for (int j = 0; j < al_Tmp2.size(); j++) {
							strContract_1 = ((ArrayList) al_Tmp2.get(j)).get(0) == null ? "" : ((ArrayList) al_Tmp2
									.get(j)).get(0).toString().trim();
							if ("".equals(strContract_1)) {
								strContract_1 = "其他";
							}
							strContract_2 = ((ArrayList) al_Tmp2.get(j)).get(1) == null ? "0"
									: ((ArrayList) al_Tmp2.get(j)).get(1).toString().trim();

							strContract_name = strContract_name + " " + strContract_1 + " <font color='#FF0000'>"
									+ strContract_2 + "</font>";
						}
						
						strContract_name1 = strContract_name;
						strContract_name = "";

						contract_name = contract_name + "<br>&nbsp;&nbsp;·"+((ArrayList) al_Tmp.get(i)).get(1).toString()
								+" 签单<font color='#FF0000'>" +((ArrayList) al_Tmp.get(i)).get(2).toString()+"</font>个   "+ strContract_name1 ;

					}

					return contract_name;
				}
			}
			

		} catch (Exception ex) {
			// strSql holds only the latest per-company query, so if the first query fails the
			// logged SQL is still "".
			System.out.println("TradeRemidBean-->getDealinInstance_contract_name-->strSql:" + strSql);
			log.writeLog("ERROR", "", "", "TradeRemidBean", "getDealinInstance_contract_name", strSql);
			throw new EJBException(ex.getMessage());
		} finally {
			try {
				// Runs after every return or throw above; a failure while closing is printed and
				// swallowed so it does not replace the result or the original exception.
				dbManipulation.disConnect();
			} catch (Exception ex) {
				System.out.println("TradeRemidBean---->getDealinInstance_contract_name:关闭数据库失败:"+ex.getMessage());
			}
		}
		return contract_name;
	}
	
	
	/**
	 * Returns one line per company that had quotations (status 4, 5, 7, 8 or 9) or posted samples
	 * in the window. Each line gives both counts, plus the posting fees per currency when any
	 * samples were posted.
	 */
	public String getDealinInstance_quote_name(String strWhere) {
		DBManipulation1 dbManipulation=null;
		ArrayList al_Tmp = new ArrayList();
		ArrayList al_Tmp2 = new ArrayList();
		String strSql = "";
		String strSql1 = "";
		
		String quote_name = "";
		String quote_name1 = "";
		
		
		/** 报价&寄件*/
		String quote_names = "";
		String quote_names1 = "";
		String quote_count = "";
		String strPostsamp_count = "";
		String strCursys = "";
		String strEamt="";
		
		

		try {
			 dbManipulation = new DBManipulation1("usr",tenantID);

			
			// Walks every company in tbt_exportincinfo, with correlated subqueries counting its
			// quotations and its posted samples, so companies with no activity also come back as
			// rows.
			strSql1 = "select c_compnum,c_compnam,(select count(c_compnum) from tbt_quotationh as tqh " +
					"where teo.c_compnum=tqh.c_compnum and c_status in ('4','5','7','8','9') " +
					"and c_quotdate>=dateadd(day,-day(getdate())+1,date(getdate())) and c_quotdate<=getdate() group by c_compnum) as quotcount ," +
					"(select count(tph.c_postcompany) from tbt_postsampleh as tph where " +
							"c_postcompany = teo.c_compnum and c_postdate>=dateadd(day,-day(getdate())+1,date(getdate())) and c_postdate<=getdate() ) as postcount " +
					"from tbt_exportincinfo as teo group by c_compnum,c_compnam";
			
			
			if(strWhere!=null && !"".equals(strWhere) && Pattern.compile("\\d{4}-\\d{2}-\\d{2}:\\d{4}-\\d{2}-\\d{2}").matcher(strWhere).find()){
				
				Pattern p = Pattern.compile("\\d{4}-\\d{2}-\\d{2}:\\d{4}-\\d{2}-\\d{2}");//编译匹配规则 
				Matcher m = p.matcher(strWhere);//创建匹配操作对象 
				if(m.find()){
					String[] gru = m.group().split(":");
					strSql1 = "select c_compnum,c_compnam,(select count(c_compnum) from tbt_quotationh as tqh " +
							"where teo.c_compnum=tqh.c_compnum and c_status in ('4','5','7','8','9') " +
							"and c_quotdate>='"+gru[0]+"' and c_quotdate<='"+gru[1]+"' group by c_compnum) as quotcount ," +
							"(select count(tph.c_postcompany) from tbt_postsampleh as tph where " +
									"c_postcompany = teo.c_compnum and c_postdate>='"+gru[0]+"' and c_postdate<='"+gru[1]+"' ) as postcount " +
							"from tbt_exportincinfo as teo group by c_compnum,c_compnam";
				
				al_Tmp = dbManipulation.execSQL(strSql1, 4 );
				if (al_Tmp.size()>0) {
					for (int i = 0; i < al_Tmp.size(); i++) {

						// Per currency, adds the three fee columns, each summed with nulls as 0,
						// for samples this company posted in the range.
						strSql = "select c_cursys, sum(isnull(c_charge,0))+sum(isnull(c_hastyfee,0))+sum(isnull(c_insurancefee,0)) from tbt_postsampleh where c_postdate>='"+gru[0]+"' " +
								"and c_postdate<='"+gru[1]+"'and c_postcompany='"
								+ ((ArrayList) al_Tmp.get(i)).get(0).toString() + "' group by c_cursys";

						al_Tmp2 = dbManipulation.execSQL(strSql, 2);

						// Column 3 is the posted-sample count; a null count is treated as "0" for
						// the string comparisons below.
						strPostsamp_count = ((ArrayList) al_Tmp.get(i)).get(3)==null ? "0" :((ArrayList) al_Tmp.get(i)).get(3).toString().trim();
						
						for (int j = 0; j < al_Tmp2.size(); j++) {
							strCursys = ((ArrayList) al_Tmp2.get(j)).get(0) == null ? "" : ((ArrayList) al_Tmp2
									.get(j)).get(0).toString().trim();
							if ("".equals(strCursys)) {
								strCursys = "其他";
							}
							strEamt = ((ArrayList) al_Tmp2.get(j)).get(1)==null ? "0": ((ArrayList) al_Tmp2.get(j)).get(1).toString().trim();
							// Fee segments are kept only when the company posted samples; with a
							// count of "0" the currency rows add nothing.
							if(!strPostsamp_count.equals("0")){
								quote_names =quote_names + " " + strCursys + " <font color='#FF0000'>"+ strEamt + "</font>";
							}else{
								quote_names =quote_names + "";
							}
							
						}
						
						quote_names1 = quote_names;
						quote_names = "";
						// The quotation subquery groups by company, so a company with no
						// quotations gets no subquery row and a null here, which becomes "0".
						quote_count = ((ArrayList) al_Tmp.get(i)).get(2)==null || ((ArrayList) al_Tmp.get(i)).get(2).equals("")?"0":((ArrayList) al_Tmp.get(i)).get(2).toString().trim();
					
					
						// A company with "0" quotations and "0" posts contributes an empty string,
						// which filters out the inactive rows from the company query.
						if(strPostsamp_count.equals("0") && quote_count.equals("0")){
							quote_name1 = "";
						}else{
							quote_name1 = "<br>&nbsp;&nbsp;·"+((ArrayList) al_Tmp.get(i)).get(1).toString()
							+" 本月报价<font color='#FF0000'>" +quote_count+"</font>次"
							+" 本月寄件<font color='#FF0000'>" +strPostsamp_count+"</font>次" +"    "+
							quote_names1 ;
						}
					
						quote_name = quote_name + quote_name1;
					}
					return quote_name;
				}
				}
			}else{
				// Same steps as the ranged branch, with the current-month window in the fee query.
				al_Tmp = dbManipulation.execSQL(strSql1, 4 );
				if (al_Tmp.size()>0) {
					for (int i = 0; i < al_Tmp.size(); i++) {

						strSql = "select c_cursys, sum(isnull(c_charge,0))+sum(isnull(c_hastyfee,0))+sum(isnull(c_insurancefee,0)) from tbt_postsampleh where c_postdate>=dateadd(day,-day(getdate())+1,date(getdate())) " +
						"and c_postdate<=getdate()" +
								"and c_postcompany='"
						  + ((ArrayList) al_Tmp.get(i)).get(0).toString() + "' group by c_cursys";

						al_Tmp2 = dbManipulation.execSQL(strSql, 2);

						strPostsamp_count = ((ArrayList) al_Tmp.get(i)).get(3)==null ? "0" :((ArrayList) al_Tmp.get(i)).get(3).toString().trim();
						for (int j = 0; j < al_Tmp2.size(); j++) {
							strCursys = ((ArrayList) al_Tmp2.get(j)).get(0) == null ? "" : ((ArrayList) al_Tmp2
									.get(j)).get(0).toString().trim();
							if ("".equals(strCursys)) {
								strCursys = "其他";
							}
							strEamt = ((ArrayList) al_Tmp2.get(j)).get(1)==null ? "0": ((ArrayList) al_Tmp2.get(j)).get(1).toString().trim();
							
							if(!strPostsamp_count.equals("0")){
								quote_names =quote_names + " " + strCursys + " <font color='#FF0000'>"+ strEamt + "</font>";
							}else{
								quote_names =quote_names + "";
							}
							
						}
						
						quote_names1 = quote_names;
						quote_names = "";
						quote_count = ((ArrayList) al_Tmp.get(i)).get(2)==null || ((ArrayList) al_Tmp.get(i)).get(2).equals("")?"0":((ArrayList) al_Tmp.get(i)).get(2).toString().trim();
						
						if(strPostsamp_count.equals("0") && quote_count.equals("0")){
							quote_name1="";
						}else{
							quote_name1 = "<br>&nbsp;&nbsp;·"+((ArrayList) al_Tmp.get(i)).get(1).toString()
									+" 本月报价<font color='#FF0000'>" +quote_count+"</font>次"
									+" 本月寄件<font color='#FF0000'>" +strPostsamp_count+"</font>次" +"    "+
									quote_names1 ;
						}

						quote_name = quote_name + quote_name1;

					}

					return quote_name;
				}
			
			}

		} catch (Exception ex) {
			System.out.println("TradeRemidBean-->getDealinInstance_quote_name-->strSql:" + strSql);
			log.writeLog("ERROR", "", "", "TradeRemidBean", "getDealinInstance_quote_name", strSql);
			throw new EJBException(ex.getMessage());
		} finally {
			try {
				dbManipulation.disConnect();
			} catch (Exception ex) {
				System.out.println("TradeRemidBean---->getDealinInstance_quote_name:关闭数据库失败:"+ex.getMessage());
			}
		}
		return quote_name;
	}
	
	/**
	 * Returns received payments in the window grouped by company, currency and payment type,
	 * merged into one display line per company and type.
	 */
	public String getDealinInstance_gather_name(String strWhere) {
		DBManipulation1 dbManipulation=null;
		ArrayList al_Tmp = new ArrayList();
		ArrayList al_Tmp2 = new ArrayList();
		String strSql = "";

		String gather_name = "";

		/** 收款 */
		String strGather_name = "";
		String strCursys = "";
		String strGather_1 = "";
		String strType = "";

		try {
			 dbManipulation = new DBManipulation1("usr",tenantID);
			 
			 // The company is resolved through the sales contract when c_billno is empty and
			 // through the shipment otherwise. Type 'P' rows take c_bamt and are tagged 'P'; all
			 // others take c_amt with an empty tag.
			 strSql = "select compnam,c_cursys,sum(isnull(amt,0)),typee from" +
			 		"(select " +
			 		"(select c_compnam from tbt_exportincinfo as teo where teo.c_compnum = isnull(" +
			 		"(if(isnull(tga.c_billno,'')='') then " +
			 		"(select c_compnum from tbt_salecontracth as tsh where tsh.c_contractnum=tga.c_contractnum) " +
			 		"else (select c_compnum from tbt_shipmenth as tsh where tsh.c_shipmentnum=tga.c_billno) " +
			 		"endif" +
			 		"),'')" +
			 		") as compnam,c_cursys," +
			 		"(if(isnull(c_type,'')='P') then isnull(c_bamt,0) else isnull(c_amt,0) endif) as amt,(if(isnull(c_type,'')='P') then 'P' else ''endif) as typee " +
			 		" from tbt_gathering as tga " +
			 		"where c_gadate>=dateadd(day,-day(getdate())+1,date(getdate())) " +
			 		"and c_gadate<=getdate()" +
			 		") as b group by compnam,c_cursys,typee";
				
				
			// Unlike the other two methods, a non-empty strWhere without a matching date range
			// keeps the current-month query.
			if(strWhere!=null && !"".equals(strWhere)){
				
				Pattern p = Pattern.compile("\\d{4}-\\d{2}-\\d{2}:\\d{4}-\\d{2}-\\d{2}");//编译匹配规则 
				Matcher m = p.matcher(strWhere);//创建匹配操作对象 
				
				if(m.find()){
					String[] gru = m.group().split(":");
					strSql = "select compnam,c_cursys,sum(isnull(amt,0)),typee from" +
			 		"(select " +
			 		"(select c_compnam from tbt_exportincinfo as teo where teo.c_compnum = isnull(" +
			 		"(if(isnull(tga.c_billno,'')='') then " +
			 		"(select c_compnum from tbt_salecontracth as tsh where tsh.c_contractnum=tga.c_contractnum) " +
			 		"else (select c_compnum from tbt_shipmenth as tsh where tsh.c_shipmentnum=tga.c_billno) " +
			 		"endif" +
			 		"),'')" +
			 		") as compnam,c_cursys," +
			 		"(if(isnull(c_type,'')='P') then isnull(c_bamt,0) else isnull(c_amt,0) endif) as amt," +
			 		"(if(isnull(c_type,'')='P') then 'P' else ''endif) as typee " +
			 		"from tbt_gathering as tga " +
			 		"where c_gadate>='"+gru[0]+"' " +
			 		"and c_gadate<='"+gru[1]+"'" +
			 		") as b group by compnam,c_cursys,typee";
				
				}
			}
			// One query returns every row; no per-company queries follow.
			al_Tmp = dbManipulation.execSQL(strSql,4);
			Iterator it = al_Tmp.iterator();
			//按公司和收款类型(收款/预收款)合并同一行显示
			HashMap<String,String> hm=new HashMap<String,String>();
			String txt = "";
			String strTypeName = "";
			while(it.hasNext()){
				al_Tmp2 = (ArrayList)it.next();
				// Null company name and type become "", null amount "0", and a blank currency
				// becomes 其他.
				strGather_name = al_Tmp2.get(0) == null ? "" : al_Tmp2.get(0).toString().trim();
				strCursys = al_Tmp2.get(1) == null ? "" : al_Tmp2.get(1).toString().trim();
				strGather_1 = al_Tmp2.get(2) == null ? "0" : al_Tmp2.get(2).toString().trim();
				strType = al_Tmp2.get(3) == null ? "" : al_Tmp2.get(3).toString().trim();
				if ("".equals(strCursys)) {
					strCursys = "其他";
				}
				// Tag 'P' is shown as 预收款 (advance receipt); any other tag as 收款 (receipt).
				if("P".equals(strType)){
					strTypeName = "预收款";
				}else{
					strTypeName = "收款";
				}
				// The key is company name plus type name. Rows (X, CUR1, 100, P), (X, CUR2, 50, P)
				// and (X, CUR1, 30, '') yield two entries: "预收款 X CUR1 100 CUR2 50" and "收款 X CUR1
				// 30".
				if(hm.containsKey(strGather_name + strTypeName)){
					  txt = hm.get(strGather_name + strTypeName) + "  " + strCursys + "  <font color='#FF0000'>"+ strGather_1 + "</font>";
				}else{
					  txt = "<br>&nbsp;&nbsp;·"+strTypeName +" "+strGather_name + "  " + strCursys + "  <font color='#FF0000'>"
						+ strGather_1 + "</font>" ;
				}
				hm.put(strGather_name + strTypeName,txt);
			}
			//拼接显示记录
			Iterator iter = hm.entrySet().iterator(); 
			while (iter.hasNext()) { 
				Map.Entry entry = (Map.Entry) iter.next(); 
				String val = (String)entry.getValue(); 
				gather_name+= val;
			 } 
			// Returns "" when the query finds no payments, since the map stays empty.
			return gather_name;
	}catch (Exception ex) {
			System.out.println("TradeRemidBean-->getDealinInstance_gather_name-->strSql:" + strSql);
			log.writeLog("ERROR", "", "", "TradeRemidBean", "getDealinInstance_gather_name", strSql);
			throw new EJBException(ex.getMessage());
		} finally {
			try {
				dbManipulation.disConnect();
			} catch (Exception ex) {
				System.out.println("TradeRemidBean---->getDealinInstance_gather_name:关闭数据库失败:"+ex.getMessage());
			}
		}

	}
}
