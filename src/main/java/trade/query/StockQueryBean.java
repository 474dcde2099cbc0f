/*
 * Reports stock balances per goods number and the in/out history of one goods item. getStockInfo
 * subtracts shipped quantity from received quantity, counting only headers with status '2'. It
 * pages the per-item rows and then appends one extra row with the grand total for the same
 * filters. getStockRecord calls a stored procedure and returns each movement as six strings, with
 * nulls turned into empty strings. The two methods share only the static logger, and each opens
 * and releases its own connection.
 */
package trade.query;

import common.db.DBConnectionManager;
import common.db.DBManipulation1;
import common.log.Logger;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.ejb.EJBException;

public class StockQueryBean {
	static Logger log=new Logger();
	/**
	 * 获取指定商品信息
	 * @return 返回库存商品信息
	 */
	public HashMap getStockInfo(String clsnum,String goonum,int pageCount,int pageIndex) {  
		HashMap hm = new HashMap();
        DBManipulation1 dbManipulation = null;
        ArrayList arraylist = new ArrayList();
        ArrayList al_Tmp = new ArrayList();
        ArrayList al_Tmp2 = new ArrayList();       
        int count = 0;  //全部条数
        String strcolumns = "";
        String strSql = "";
        try {	            	            	        	
        	dbManipulation = new DBManipulation1("usr");
        	// 单引号转义,防止拼接SQL被注入
        	if(clsnum == null || "".equals(clsnum) || clsnum.length() == 0)
        		clsnum = "" ;
        	else                    	
        		clsnum = clsnum.trim().replace("'", "''");
        	// An empty value leaves the LIKE pattern as '%%', which matches any non-null code, so
        	// that filter is effectively off.
        	if(goonum == null || "".equals(goonum) || goonum.length() == 0)
        		goonum = "" ;
        	else                    	
        		goonum = goonum.trim().replace("'", "''");
        	
        	//商品明细号码,商品名(中/英),结存
            strSql = "select id.c_goonum,sd.c_gooname,sd.c_gooengname,sum(id.c_qty) -sum(sd.c_qty) from (select d.c_goonum,sum(d.c_qty) c_qty from tbt_instockd d,tbt_instockh h where h.c_status = '2' and h.c_instocknum=d.c_instocknum group by d.c_goonum) id,(select d.c_goonum,max(d.c_gooname) c_gooname,max(d.c_gooengname) c_gooengname,sum(d.c_qty) c_qty from tbt_shipmentd d,tbt_shipmenth h where h.c_status = '2' and h.c_shipmentnum=d.c_shipmentnum group by d.c_goonum) sd,tba_goocls gc,tba_goocod go where go.c_clsnum=gc.c_clsnum and go.c_goonum=id.c_goonum and id.c_goonum = sd.c_goonum and gc.c_clsnum like '%" + clsnum + "%' and go.c_goonum like '%" + goonum + "%' " +
            		"group by id.c_goonum,sd.c_gooname,sd.c_gooengname ";            
            // The inner joins with both subqueries list a goods item only when it has at least one
            // status '2' stock-in and one status '2' shipment. Its balance is received minus
            // shipped, e.g. 100 in and 30 out gives 70. The names come from the shipment lines,
            // taking the max per goods number.
            al_Tmp = dbManipulation.execSQL(strSql,4);
            Iterator it = al_Tmp.iterator();                 
            while(it.hasNext()){
            	ArrayList al =new ArrayList();
            	al_Tmp2 = (ArrayList) it.next();
            	// Uses a 1-based page window: pageCount 20 with pageIndex 2 keeps rows 20 to 39.
            	if( (count >= pageCount*(pageIndex - 1)) && (count < pageCount*pageIndex) ) { 
            		al.add(al_Tmp2.get(0));	// 商品明细号码
            		al.add(al_Tmp2.get(1));	// 商品名(中)
            		al.add(al_Tmp2.get(2));	// 商品名(英)
            		al.add(al_Tmp2.get(3));	// 结存
            		arraylist.add(al);
            	}
            	count ++;
            }            
            // The same filters without GROUP BY collapse into a single row holding the total
            // balance across all matching goods, regardless of the page.
            strSql = "select sum(id.c_qty) -sum(sd.c_qty) from (select d.c_goonum,sum(d.c_qty) c_qty from tbt_instockd d,tbt_instockh h where h.c_status = '2' and h.c_instocknum=d.c_instocknum group by d.c_goonum) id,(select d.c_goonum,max(d.c_gooname) c_gooname,max(d.c_gooengname) c_gooengname,sum(d.c_qty) c_qty from tbt_shipmentd d,tbt_shipmenth h where h.c_status = '2' and h.c_shipmentnum=d.c_shipmentnum group by d.c_goonum) sd,tba_goocls gc,tba_goocod go where go.c_clsnum=gc.c_clsnum and go.c_goonum=id.c_goonum and id.c_goonum = sd.c_goonum and gc.c_clsnum like '%" + clsnum + "%' and go.c_goonum like '%" + goonum + "%' ";                       
            al_Tmp = dbManipulation.execSQL(strSql,1);
            it = al_Tmp.iterator();                 
            while(it.hasNext()){
            	ArrayList al =new ArrayList();
            	al_Tmp2 = (ArrayList) it.next();            	
        		// Blank first three columns put the total under the balance column. The row is
        		// appended after the page rows and is not counted in allCount.
        		al.add("");
        		al.add("");
        		al.add("");
        		al.add(al_Tmp2.get(0));	// 结存        		    		
        		arraylist.add(al);
            }
            // Names the four columns in the order each row holds its values, so the caller can
            // label them.
            strcolumns = "goonum,gooname,gooengname,qty"; 
            hm.put("partRecord",arraylist);
            hm.put("allCount",String.valueOf(count));  
            hm.put("columns",strcolumns);
            return hm;
        } catch (Exception ex) {        	
        	log.writeLog(Logger.ERROR,"","","StockQueryBean","getStockInfo",strSql);
            throw new EJBException(ex.getMessage());
        } finally {
        	try {
				// A failure while closing, including a null dbManipulation after a failed
				// constructor, is only printed and never rethrown.
				dbManipulation.disConnect();
			} catch (Exception ex) {
				System.out.println("StockQueryBean---->getStockInfo:关闭数据库失败:"+ex.getMessage());
			}
        }
	}	
	
	/**
	 * 获取指定商品的出入库记录
	 * @param goonum 商品编号	
	 * @param orderflag 入库/出库
	 */
	public HashMap getStockRecord(String goonum,String orderflag) {
		// This method takes a pooled connection directly instead of using DBManipulation1, so it
		// must return it with freeConnection under the same pool name "usr".
		DBConnectionManager dbManager = DBConnectionManager.getInstance();
		HashMap hm = new HashMap();
		Connection conn = null;
		CallableStatement csUsr = null;
		ResultSet rsUsr = null;
		ArrayList al_tmp1 = new ArrayList();		
		try {
			conn=dbManager.getConnection("usr");
			// goonum and orderflag are passed to the procedure as bound parameters, so they are
			// not quoted or escaped here.
			csUsr=conn.prepareCall("{call DBA.p_getstockrecordbygoonum(?,?)}");
			csUsr.setString(1,goonum);
			csUsr.setString(2,orderflag);
			rsUsr=csUsr.executeQuery();
			while(rsUsr.next()){
				ArrayList al_tmp=new ArrayList();
				//进/出仓
				String cflag ="";
				// Each column is read by its label, and SQL NULL becomes "". Every row therefore
				// holds six non-null strings: flag, date, bill number, quantity, unit price,
				// amount.
				if (rsUsr.getString("cflag")== null) {
	                cflag = "";
	            } else {
	               	cflag = rsUsr.getString("cflag");	                
	            }  
				//日期	            	
	            String cdate ="";
				if(rsUsr.getString("cdate")== null){
	              	cdate = "";
	            } else {
	               	cdate = rsUsr.getString("cdate");
	            }
	            //单号
	            String cbillnum ="";
				if(rsUsr.getString("cbillnum")== null){
	              	cbillnum = "";
	            } else {
	               	cbillnum = rsUsr.getString("cbillnum");
	            }
			      //数量	            
	            String cqty="";
				if(rsUsr.getString("cqty")== null){
	              	cqty = "";
	            } else {
	               	cqty = rsUsr.getString("cqty");
	            }
	            //单价
	            String cprice="";
				if(rsUsr.getString("cprice")== null){
	              	cprice = "";
	            } else {
	               	cprice = rsUsr.getString("cprice");
	            }
	            //金额                            
	            String camt="";
				if(rsUsr.getString("camt")== null){
	              	camt = "";
	            } else {
	               	camt = rsUsr.getString("camt");
	            }
								al_tmp.add(cflag);
				al_tmp.add(cdate);					
				al_tmp.add(cbillnum);		
				al_tmp.add(cqty);
				al_tmp.add(cprice);	
				al_tmp.add(camt);											
				al_tmp1.add(al_tmp);
			}
			// These are closed again in finally; under JDBC, closing an already closed ResultSet
			// or Statement has no effect.
			rsUsr.close();
			csUsr.close();
			hm.put("Record",al_tmp1);
			return hm;
		} catch (Exception ex) {
			// This method logs the exception message, where getStockInfo logs the SQL text.
			log.writeLog(Logger.ERROR,"","","StockQueryBean","getStockRecord",ex.getMessage());
	        throw new EJBException(ex.getMessage());
		} finally {	     
	        try {
				if (rsUsr != null) rsUsr.close();
				if (csUsr != null) csUsr.close();
				// The connection goes back to the pool only if one was obtained, and close
				// failures are printed, not rethrown.
				if (conn != null) dbManager.freeConnection("usr",conn);
			} catch (Exception ex) {
				System.out.println("StockQueryBean---->getStockRecord:关闭数据库失败:"+ex.getMessage());
			}
	    }	
	}
}
