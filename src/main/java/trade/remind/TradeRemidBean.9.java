package trade.remind;

import common.db.DBManipulation1;
import common.log.Logger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ejb.EJBException;

/**
 * This class is used to get 国贸提醒
 */


public class TradeRemidBean
{
	static Logger log = new Logger();
	private String tenantID ="";

	//获取逾期账款
		public String getDealinInstance_excess_payment_name(String strWhere){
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
						if(strWhere==null||"".equals(strWhere)||!Pattern.compile("\\d{4}-\\d{2}-\\d{2}:\\d{4}-\\d{2}-\\d{2}").matcher(strWhere).find())
						//判断传过来的条件是否包含日期，如果不包含，就按正常的语句返回结果
						{
							//获取集团名称集合
							al_Tmp = dbManipulation.execSQL(strSql1,2);
							if(al_Tmp.size()>0)
							{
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
										  excess_payment_name += ("<br>&nbsp;&nbsp;·"+((ArrayList)al_Tmp.get(i)).get(1).toString()+strExcess_payment_name1);
								   
								} return excess_payment_name;
							}
						}else				
							{
							//这里判断是否有":"号来判断该字符串应该是时间过滤
								Pattern p = Pattern.compile("\\d{4}-\\d{2}-\\d{2}:\\d{4}-\\d{2}-\\d{2}");
								Matcher m= p.matcher(strWhere);
							 {
							      if(m.find()){
							    	  // The pattern allows exactly one colon, so split always
							    	  // gives two parts: gru[0] is the start date and gru[1] the
							    	  // end date.
							    	  String[] gru = m.group().split(":");
										//获取集团名称集合
						    			strSql1 = "select c_compnum,(select c_compnam from tbt_exportincinfo where c_compnum=tih.c_compnum)from tbt_instockh  as tih where c_status in ('2','5') and isnull(c_balastatus,'')!='2' and c_baladate<='"+gru[1]+"' group by c_compnum";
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
					return excess_payment_name;
			}
		
		
		//本月费用明细
		public String getDealinInstance_fee_detailed(String strWhere){
					DBManipulation1 dbManipulation = null;
					ArrayList al_Tmp = new ArrayList();
					ArrayList al_Tmp2 = new ArrayList();

					String strSql = "";
					String fee_detailed = "";//费用明细（集团名称、币种、金额）
					String strName = "";
					String strCursys = "";
					String strFee = "";
					try { 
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
							    	  	String[] gru = m.group().split(":");
										//集团名称、币种、金额
						    			strSql ="select isnull(b.compnam,''),isnull(b.cursys,''),sum(b.amt) from (select (select c_compnam from tbt_exportincinfo where c_compnum=(select c_compnum from tbt_shipmenth as a where tp.c_shipmentnum=a.c_shipmentnum )) as compnam" +
												",isnull(c_cursys,'') as cursys,(isnull(c_amt,0)) as amt " +
												"from tbt_paymentlist as tp where isnull(c_type,'P') in ('F')   and c_paydate>='"+gru[0]+"' and c_paydate<='"+gru[1]+"') as b" +
																	 " group by isnull(b.cursys,''),isnull(b.compnam,'') order by isnull(b.compnam,'')";		
					   }}}
					// The second argument equals the number of columns in the select.
					al_Tmp = dbManipulation.execSQL(strSql, 3);
		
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
						strContract_1 = al_Tmp2.get(0)==null?"":al_Tmp2.get(0).toString().trim();//获取币种
						if("".equals(strContract_1)){
							strContract_1 = "其他";
						}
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
			DBManipulation1 dbManipulation = null;
			ArrayList al_Tmp = new ArrayList();
			ArrayList al_Tmp2 = new ArrayList();//ArrayList 嵌套 ALlist
			String strSql = "";
			String postsample_fee = "0";
			try { 
				dbManipulation =new DBManipulation1("usr", tenantID);

					//样品快递费用汇总：
					strSql = "select sum(isnull(c_charge,0))+sum(isnull(c_hastyfee,0))+sum(isnull(c_insurancefee,0)) from tbt_postsampleh where c_postdate>=dateadd(day,-day(getdate())+1,date(getdate())) and c_postdate<=getdate()";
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
