/*
 * Builds the XML form model for an advance-receipt entry page from a sale contract, in two
 * variants. doSelGathering fills the form from the contract header plus the planned amount of one
 * gathering-plan row chosen by sequence number, and derives the local-currency amount from it.
 * doGetContract fills the form from the contract header, using the amount still open after type
 * 'P' gatherings are subtracted. Both methods open a DBManipulation1 on the "usr" library for the
 * tenant, run one query, merge the row with the Cursys currency list and the code-0063
 * payment-term list, and disconnect in finally. Any failure is logged and rethrown as
 * EJBException, so a caller gets either the whole document or an exception.
 */
package trade.earnest;

import common.db.DBManipulation1;
import common.log.Logger;
import common.utils.Utils;

import enterepknl.CdsSesEJBBean;

import foreignbean.Cursys;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import javax.ejb.EJBException;

public class EarnestAmtBean{
    /**
     * Shared by every instance; the catch blocks use it to record the failing method name and
     * exception message.
     */
    static Logger log = new Logger();//日志
    /**
     * Both methods call cdsDtlGetLst on this field for the payment-term list, so it has to be set
     * before either method runs.
     */
    CdsSesEJBBean cdsSesEJB = null;
    /**
     * Returns the form XML for one gathering-plan row of a contract; usr_id and usrName are
     * normalised but not used in the output.
     */
    public StringBuffer doSelGathering( String dbURL, String usr_id, String usrName,String ContractNum,String seqno)throws EJBException{

        StringBuffer strXML = new StringBuffer( "");
        String strSql="";
        ArrayList list_tmp=new ArrayList();//用来存放查询出来合同资料
        DBManipulation1 dbManipulation=null;
        String GaDate = "";
        try{
            dbURL=Utils.getTenantID(dbURL);//获取 租户id，一个多租户数据库时需要用到
            usr_id = Utils.nullToSpace(usr_id);//操作员ID
            usrName = Utils.nullToSpace(usrName);//操作员全名

            // The registration date defaults to today on the server, formatted as yyyy-MM-dd, for
            // example 2024-03-05.
            Date date  = new Date() ;
            SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd");
            GaDate=sdFormat.format(date);
            ContractNum  = Utils.nullToSpace(ContractNum);//合同号
            // The query below reads unqualified table names, so it relies on this connection
            // already pointing at the tenant's database.
            dbManipulation=new DBManipulation1("usr",dbURL);
            //连接“usr”库操作对象，“dbURL”租户ID
            //单引号加倍，防止SQL注入
            strSql = "select c_gesnum,c_gesnam,c_paymode,c_cursys,c_exrate,(select c_planamt from tbt_gatherplan where c_seqno='"+String.valueOf(seqno).replace("'", "''")+"' and c_contractnum = '"+ContractNum.replace("'", "''")+"') as amt "
                    +"from tbt_salecontracth where c_contractnum = '"+ContractNum.replace("'", "''")+"'";
            //查询合同资料
            list_tmp = dbManipulation.execSQL(strSql, 6);//执行sql脚本，返回ArrayList


            // The list is flat, with four entries per payment term; the loops below step by 4 and
            // read the term code at offset 1.
            Vector fkfs = new Vector(cdsSesEJB.cdsDtlGetLst(dbURL,"0063"));//收取付款条件
            //获取币制

            Cursys cursysBean = new Cursys();
            // Cursys returns its rows under the "partRecord" key; alcursys stays null if the map
            // is null, which sends the code to the fallback branch further down.
            HashMap hmcursys = new HashMap();
            ArrayList alcursys = null;
            hmcursys = cursysBean.getCursysList();
            if(hmcursys != null){
                alcursys  = (ArrayList)hmcursys.get("partRecord");
            }
            strXML.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");//xml最开始的一个声明
            strXML.append("<root>");//xml定义一个根节点
            strXML.append("<metadata category=\"page\">");//定义页面模板分类
            strXML.append("<item name=\"title\">新增预收款登记</item>");//定义页面头部标题
            strXML.append("</metadata>");//结束定义页面模板分类
            strXML.append("<metadata category=\"form\" name=\"form1\">");//定义页面form属性

            // Every value is passed through Utils before it is appended, so characters from the
            // database cannot break the XML markup.
            strXML.append("<item  name=\"GaDate\">"+Utils.replaceCharForXml(GaDate)+"</item>");

            // Column 4 is c_exrate. A null rate is shown as 0.00. If the query returned no row,
            // get(0) throws and the method ends in the catch block.
            strXML.append("<item  name=\"ExRate\">"+Utils.replaceCharForXml((((ArrayList)list_tmp.get(0)).get(4)==null?"0.00":((ArrayList)list_tmp.get(0)).get(4).toString().trim()))+"</item>");//预收币制汇率
            String exrate = "";
            String vCurSys = "";
            // The empty CurSys and CurSys_ExRate items come first so the page can offer a blank
            // choice ahead of the real options.
            strXML.append("<item name=\"CurSys\" value=\"\" ></item>");
            strXML.append("<item name=\"CurSys_ExRate\" value=\"\" force=\"true\"/>");
            if(alcursys != null&&alcursys.size()>0){
                for(int k=0;k<alcursys.size();k++){
                    if(((ArrayList)alcursys.get(k)).get(0)==null){
                        vCurSys = "";
                    }else{
                        vCurSys=((ArrayList)alcursys.get(k)).get(0).toString().trim();
                    }

                    // Column 4 of each currency row is its exchange rate. A CurSys_ExRate item is
                    // written right after every CurSys item, so the two lists stay parallel by
                    // position.
                    exrate = ((ArrayList)alcursys.get(k)).get(4).toString().trim();
                    // The contract's own currency (column 3, c_cursys) is marked selected. A
                    // currency row whose code is null becomes "" and never matches.
                    if(vCurSys.equals(((ArrayList)list_tmp.get(0)).get(3).toString().trim())){
                        strXML.append("<item name=\"CurSys\" selected=\"selected\" value=\"" + Utils.replaceCharForXml(vCurSys) + "\" >" + Utils.specialCharForXml(vCurSys) + "</item>");
                    }else{//定义一个div元素名字为 CurSys属性-value值为vCurSys
                        strXML.append("<item name=\"CurSys\" value=\"" + Utils.replaceCharForXml(vCurSys) + "\" >" + Utils.specialCharForXml(vCurSys) + "</item>");
                    }
                    strXML.append("<item name=\"CurSys_ExRate\" value=\"" + Utils.replaceCharForXml(exrate) + "\"  force=\"true\"/>");
                }
            }else{
                // If no currency list is available, the contract's own currency and rate are
                // offered as the only option.
                strXML.append("<item name=\"CurSys\" value=\""+Utils.replaceCharForXml(((ArrayList)list_tmp.get(0)).get(3).toString().trim())+"\" >"+Utils.replaceCharForXml(((ArrayList)list_tmp.get(0)).get(3).toString().trim())+"</item>");//币制列表为空时，直接使用合同币制
                strXML.append("<item name=\"CurSys_ExRate\" value=\""+Utils.replaceCharForXml(((ArrayList)list_tmp.get(0)).get(4).toString().trim())+"\"  force=\"true\"/>");
            }
            //收付款条件
            strXML.append("<item name=\"PayTerms\" value=\"\" ></item>");//定义一个div元素名字为 PayTerms属性-value值空

            if(fkfs!=null&&fkfs.size()>0){
                // Only the code at offset i+1 is used; the other three entries of each group of
                // four are skipped.
                for(int i=0;i<fkfs.size();i+=4){
                    // Column 2 is c_paymode. The trimmed String is compared with the list element
                    // through equals, so the element must be an equal String for the term to be
                    // marked selected.
                    if(((ArrayList)list_tmp.get(0)).get(2).toString().trim().equals(fkfs.get(i+1))){
                        strXML.append("<item name=\"PayTerms\" selected=\"selected\" value=\"" + Utils.replaceCharForXml(fkfs.get(i+1).toString().trim()) + "\" >" + Utils.specialCharForXml(fkfs.get(i+1).toString().trim()) + " </item>");
                    }else{//定义一个div元素名字为 PayTerms属性-value值为i+1
                        strXML.append("<item name=\"PayTerms\" value=\"" + Utils.replaceCharForXml(fkfs.get(i+1).toString().trim()) + "\" >" + Utils.specialCharForXml(fkfs.get(i+1).toString().trim()) + " </item>");
                    }
                }
            }

            strXML.append("<item  name=\"ContractNum\">"+Utils.replaceCharForXml(ContractNum)+"</item>");//合同号
            // GesNam is flagged required for the page. A null customer name is sent as an empty
            // string, not as 0.00.
            strXML.append("<item required = \"true\"  name=\"GesNam\">"+Utils.replaceCharForXml(((ArrayList)list_tmp.get(0)).get(1)==null?"":((ArrayList)list_tmp.get(0)).get(1).toString().trim())+"</item>");
            strXML.append("<item  name=\"GesNum\">"+Utils.replaceCharForXml(((ArrayList)list_tmp.get(0)).get(0)==null?"":((ArrayList)list_tmp.get(0)).get(0).toString().trim())+"</item>");

            // OtherFee and intnalbankfee always start at 0.00 for the user to fill in.
            strXML.append("<item  name=\"OtherFee\">"+Utils.replaceCharForXml("0.00")+"</item>");//其他费用
            // Column 5 is the sub-select on tbt_gatherplan, the planned amount for this seqno. If
            // no plan row matches, it is null and shows as 0.00.
            strXML.append("<item  name=\"Amt\">"
                    +Utils.replaceCharForXml((((ArrayList)list_tmp.get(0)).get(5)==null?"0.00":((ArrayList)list_tmp.get(0)).get(5).toString().trim()))+"</item>");//原币金额
            strXML.append("<item  name=\"intnalbankfee\">"+Utils.replaceCharForXml("0.00")+"</item>");
            // Real amount equals planned amount times contract rate, computed in BigDecimal and
            // then printed as a double. For example, 1000.00 × 6.5 gives 6500.0. A value that is
            // not numeric makes the BigDecimal constructor throw.
            strXML.append("<item  name=\"RealAmt\">"
                    +Utils.replaceCharForXml(new BigDecimal((((ArrayList)list_tmp.get(0)).get(5)==null?"0.00":((ArrayList)list_tmp.get(0)).get(5).toString().trim())).multiply(new BigDecimal((((ArrayList)list_tmp.get(0)).get(4)==null?"0.00":((ArrayList)list_tmp.get(0)).get(4).toString().trim()))).doubleValue()+"")+"</item>");//实收金额


            strXML.append("</metadata>");//结束页面form属性
            strXML.append("<setting>");
            // editFlag Y tells the page that the form opens in editable mode.
            strXML.append("<item name=\"editFlag\">Y</item>");
            strXML.append("</setting>");
            strXML.append("</root>");
        }catch(Exception ex){
            // The partial XML is printed so the log shows how far the build got before the
            // failure.
            System.out.println("EarnestAmtBean-->doSelGathering-->strXML:"+strXML);
            log.writeLog("ERROR", "", "", "EarnestAmtBean", "doSelGathering", ex.getMessage());//写错误日志
            throw new EJBException(ex.getMessage());//抛出异常
        }finally{
            try{
                // If the DBManipulation1 constructor failed, dbManipulation is still null; the
                // empty catch also absorbs that exception, so the original error is the one that
                // propagates.
                dbManipulation.disConnect();
            }catch(Exception e){

            }
        }
        return strXML;//返回
    }
    /**
     * Returns the same form as doSelGathering, but prefilled with the contract's uncollected
     * balance and without the fee and real-amount fields.
     */
    public StringBuffer doGetContract( String dbURL, String usr_id, String usrName,String contractnum )throws EJBException{

        DBManipulation1 dbManipulation=null;
        StringBuffer strXML = new StringBuffer("");
        // Here the tenant ID also becomes the schema prefix of both tables in the query below.
        dbURL=Utils.getTenantID(dbURL);//获取 租户id，一个多租户数据库时需要用到
        usr_id = Utils.nullToSpace(usr_id);//操作员ID
        usrName = Utils.nullToSpace(usrName);//操作员全名
        contractnum = Utils.nullToSpace(contractnum);//合同号
        ArrayList list_tmp=new ArrayList();//用来存放查询出来合同资料
        try{
            dbManipulation=new DBManipulation1("usr",dbURL);
            //连接“usr”库操作对象，“dbURL”租户ID
            //单引号加倍，防止SQL注入
            String strSql = "select ts.c_contractnum,ts.c_gesnam,ts.c_cursys,c_paymode,ts.c_amt,ts.c_exrate,ts.c_gesnum," +
                    "ts.c_amt-isnull((select sum(isnull(tg.c_amt,'0.00')) from "+dbURL+".tbt_gathering as tg where ts.c_contractnum=tg.c_contractnum and tg.c_type='P'),0.00)  FROM "+dbURL+".tbt_salecontracth as ts"
                    +" where  ts.c_contractnum='"+contractnum.replace("'", "''")+"'";
            //关联合同主表取收款金额、币制等数据....

            list_tmp = dbManipulation.execSQL(strSql, 8);//执行sql脚本，返回ArrayList
            String contractNo = "";
            String gesnum = "";
            String gesnam = "";
            String cursys = "";
            String paymode = "";
            String amt = "";
            String exratey= "";

            // The fields are filled only when exactly one contract row comes back. With zero or
            // several rows they stay empty strings and the form is still produced.
            if(list_tmp != null && list_tmp.size()==1){
                // Every null column falls back to "0.00", even text columns such as the contract
                // number and customer name.
                contractNo = ((ArrayList)list_tmp.get(0)).get(0)==null?"0.00":((ArrayList)list_tmp.get(0)).get(0).toString().trim();
                gesnam = ((ArrayList)list_tmp.get(0)).get(1)==null?"0.00":((ArrayList)list_tmp.get(0)).get(1).toString().trim();
                cursys = ((ArrayList)list_tmp.get(0)).get(2)==null?"0.00":((ArrayList)list_tmp.get(0)).get(2).toString().trim();
                paymode = ((ArrayList)list_tmp.get(0)).get(3)==null?"0.00":((ArrayList)list_tmp.get(0)).get(3).toString().trim();
                // Amt takes the remaining balance (column 7), not the gross contract amount in
                // column 4.
                amt = ((ArrayList)list_tmp.get(0)).get(7)==null?"0.00":((ArrayList)list_tmp.get(0)).get(7).toString().trim();
                exratey = ((ArrayList)list_tmp.get(0)).get(5)==null?"0.00":((ArrayList)list_tmp.get(0)).get(5).toString().trim();
                gesnum= ((ArrayList)list_tmp.get(0)).get(6)==null?"0.00":((ArrayList)list_tmp.get(0)).get(6).toString().trim();
            }

            Vector fkfs = new Vector(cdsSesEJB.cdsDtlGetLst(dbURL,"0063"));//收取付款条件
            Date date  = new Date() ;
            SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd");
            String GaDate=sdFormat.format(date);
            //获取币制
            Cursys cursysBean = new Cursys();
            HashMap hmcursys = new HashMap();
            ArrayList alcursys = null;
            hmcursys = cursysBean.getCursysList();
            if(hmcursys != null){
                alcursys  = (ArrayList)hmcursys.get("partRecord");
            }

            strXML.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");//xml最开始的一个声明
            strXML.append("<root>");//xml定义一个根节点
            strXML.append("<metadata category=\"page\">");//定义页面模板分类
            strXML.append("<item name=\"title\">新增预收款登记</item>");//定义页面头部标题
            strXML.append("</metadata>");//结束定义页面模板分类
            strXML.append("<metadata category=\"form\" name=\"form1\">");//定义页面form属性

            strXML.append("<item  name=\"ExRate\">"+Utils.replaceCharForXml(exratey)+"</item>");//预收币制汇率

            strXML.append("<item  name=\"GaDate\">"+Utils.replaceCharForXml(GaDate)+"</item>");

            String exrate = "";
            String vCurSys = "";
            strXML.append("<item name=\"CurSys\" value=\"\" ></item>");
            strXML.append("<item name=\"CurSys_ExRate\" value=\"\" force=\"true\"/>");
            // Same currency merge as in doSelGathering, but the match is made against the cursys
            // string read above.
            if(alcursys != null&&alcursys.size()>0){
                for(int k=0;k<alcursys.size();k++){
                    if(((ArrayList)alcursys.get(k)).get(0)==null){
                        vCurSys = "";
                    }else{
                        vCurSys=((ArrayList)alcursys.get(k)).get(0).toString().trim();
                    }

                    exrate = ((ArrayList)alcursys.get(k)).get(4).toString().trim();
                    if(vCurSys.equals(cursys)){
                        strXML.append("<item name=\"CurSys\" selected=\"selected\" value=\"" + Utils.replaceCharForXml(vCurSys) + "\" >" + Utils.specialCharForXml(vCurSys) + "</item>");
                    }else{//定义一个div元素名字为 CurSys属性-value值为vCurSys
                        strXML.append("<item name=\"CurSys\" value=\"" + Utils.replaceCharForXml(vCurSys) + "\" >" + Utils.specialCharForXml(vCurSys) + "</item>");
                    }
                    strXML.append("<item name=\"CurSys_ExRate\" value=\"" + Utils.replaceCharForXml(exrate) + "\"  force=\"true\"/>");
                }
            }else{
                // The fallback writes the contract's currency and rate. When no row was found,
                // both are empty.
                strXML.append("<item name=\"CurSys\" value=\""+Utils.replaceCharForXml(cursys)+"\" >"+Utils.replaceCharForXml(cursys)+"</item>");//币制列表为空时，直接使用合同币制
                strXML.append("<item name=\"CurSys_ExRate\" value=\""+Utils.replaceCharForXml(exratey)+"\"  force=\"true\"/>");
            }
            //收付款条件
            strXML.append("<item name=\"PayTerms\" value=\"\" ></item>");//定义一个div元素名字为 PayTerms属性-value值空

            if(fkfs!=null&&fkfs.size()>0){
                for(int i=0;i<fkfs.size();i+=4){
                    // paymode is "" when no row was found, so in that case no term is marked
                    // selected unless a code in the list is itself "".
                    if(paymode.equals(fkfs.get(i+1))){
                        strXML.append("<item name=\"PayTerms\" selected=\"selected\" value=\"" + Utils.replaceCharForXml(fkfs.get(i+1).toString().trim()) + "\" >" + Utils.specialCharForXml(fkfs.get(i+1).toString().trim()) + " </item>");
                    }else{//定义一个div元素名字为 PayTerms属性-value值为i+1
                        strXML.append("<item name=\"PayTerms\" value=\"" + Utils.replaceCharForXml(fkfs.get(i+1).toString().trim()) + "\" >" + Utils.specialCharForXml(fkfs.get(i+1).toString().trim()) + " </item>");
                    }
                }
            }
            // The contract number echoed back comes from the query row, not from the parameter. It
            // stays empty when the lookup found no unique row.
            strXML.append("<item  name=\"ContractNum\">"+Utils.replaceCharForXml(contractNo)+"</item>");//合同号

            strXML.append("<item required = \"true\"  name=\"GesNam\">"+Utils.replaceCharForXml(gesnam)+"</item>");
            strXML.append("<item  name=\"GesNum\">"+Utils.replaceCharForXml(gesnum)+"</item>");
            // Amt is the open balance; no OtherFee, intnalbankfee or RealAmt items are written by
            // this variant.
            strXML.append("<item  name=\"Amt\">"+Utils.replaceCharForXml(amt)+"</item>");//原币金额
            strXML.append("</metadata>");//结束页面form属性
            strXML.append("<setting>");
            strXML.append("<item name=\"editFlag\">Y</item>");
            strXML.append("</setting>");
            strXML.append("</root>");
        }catch(Exception ex){
            System.out.println("EarnestAmtBean-->doGetContract-->strXML:"+strXML);
            log.writeLog("ERROR", "", "", "EarnestAmtBean", "doGetContract", ex.getMessage());//写错误日志
            throw new EJBException(ex.getMessage());//抛出异常
        }finally{
            try{
                // The disconnect errors are swallowed here too, so a failed close never hides a
                // result or an earlier exception.
                dbManipulation.disConnect();
            }catch(Exception e){

            }
        }
        return strXML;
    }
}
