/*
 * Builds a paged list of forwarder shipping price rows by joining the price table with the
 * forwarder info table, optionally narrowed by a condition from the caller. All matching rows are
 * fetched, and only those on the requested page are copied out, while the total count covers every
 * row.
 */
package trade.query;

import common.db.DBManipulation1;
import common.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.ejb.EJBException;

public class OrderQueryBean {
		static Logger log=new Logger();
		/**
		 * 获取货代报价
		 * @return 返回货代的运费等信息
		 */
		public HashMap getFreiQuote(int pageCount,int pageIndex,String where) {  
			HashMap hm = new HashMap();
	        DBManipulation1 dbManipulation = null;
	        ArrayList arraylist = new ArrayList();
	        ArrayList al_Tmp = new ArrayList();
	        ArrayList al_Tmp2 = new ArrayList();       
	        int count = 0;  //全部条数           
	        String strwhere = "";
	        String strSql = "";
	        try {	            	            	        	
	        	dbManipulation = new DBManipulation1("usr");
	        	// A null, empty or blank where adds no condition; otherwise it is trimmed and
	        	// prefixed with " and ", so the caller must pass a bare SQL condition without a
	        	// leading keyword.
	        	if(where == null || "".equals(where) || where.trim().length() == 0)
	        		strwhere = "" ;
	        	else                    	
	        		strwhere = " and " + where.trim();         	  		             	              	
	            strSql = "select c_compename,c_shipport,c_aimport,c_20gpfee,c_40gpfee,c_40hqfee,c_otherfees,c_usedate,c_searoute,tba_shippingprice.c_remark from tba_shippingprice,tba_forwarderinfo where tba_shippingprice.c_compnum=tba_forwarderinfo.c_compnum" + strwhere + " ";
	            al_Tmp = dbManipulation.execSQL(strSql,10);	            
	            Iterator it = al_Tmp.iterator();                 
	            while(it.hasNext()){
	            	ArrayList al =new ArrayList();
	            	al_Tmp2 = (ArrayList) it.next();
	            	// pageIndex is 1-based, and a row is kept when its zero-based index is in
	            	// [pageCount*(pageIndex-1), pageCount*pageIndex); e.g. pageCount 10 and
	            	// pageIndex 3 keep rows 20 to 29.
	            	if( (count >= pageCount*(pageIndex - 1)) && (count < pageCount*pageIndex) ) { 
	            		al.add(al_Tmp2.get(0));	// 公司名称
	            		al.add(al_Tmp2.get(1));	// 起运港		            		
	            		al.add(al_Tmp2.get(2));	// 目的港
	            		al.add(al_Tmp2.get(3));	// 20GP运费	            		
	            		al.add(al_Tmp2.get(4));	// 40GP运费
	            		al.add(al_Tmp2.get(5));	// 40HQ运费
	            		al.add(al_Tmp2.get(6));	// 其他费用
	            		al.add(al_Tmp2.get(7));	// 有效日期
	            		al.add(al_Tmp2.get(8));	// 航线
	            		al.add(al_Tmp2.get(9));	// 备注
	            		arraylist.add(al);
	            	}
	            	count ++;	
	            }             
	            hm.put("partRecord",arraylist);
	            // allCount is the number of all fetched rows, not just this page, and is stored as
	            // a String.
	            hm.put("allCount",String.valueOf(count));  
	            return hm;
	        } catch (Exception ex) {        	
	        	// The SQL text is logged, and the exception is rethrown as an EJBException
	        	// carrying only its message.
	        	log.writeLog(Logger.ERROR,"","","OrderQueryBean","getFreiQuote",strSql);
	            throw new EJBException(ex.getMessage());
	        } finally {
	        	try {
					// Any exception here, including when the constructor above failed and
					// dbManipulation is still null, is only printed, so it never replaces the
					// result or the original exception.
					dbManipulation.disConnect();
				} catch (Exception ex) {
					System.out.println("OrderQueryBean---->getFreiQuote:关闭数据库失败:"+ex.getMessage());
				}
	        }
		} 
}
