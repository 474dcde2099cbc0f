/*
 * Builds the XML that drives a data-entry form for an advance-receipt record, either blank for a
 * new entry or filled from a stored record for editing. Both methods load the same two option
 * lists first: payment terms from the shared cdsSesEJB helper and currencies with their rates from
 * a new Cursys. They then append page metadata, form fields, option items and a settings block to
 * one StringBuffer. Any exception is printed with the partial XML, logged through the shared
 * static logger and rethrown as an EJBException carrying only the message.
 */
package trade.earnest;

import common.log.Logger;
import common.utils.Utils;

import enterepknl.CdsSesEJBBean;

import foreignbean.Cursys;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import javax.ejb.EJBException;

  public class EarnestAmtBean
  {
    //Logger
    static Logger log = new Logger();               //Log记录类  
    
    /**
     * Starts as null and is never assigned here, yet both methods call cdsDtlGetLst on it, so it
     * must be set before either method runs or the call fails and surfaces as an EJBException.
     */
    CdsSesEJBBean cdsSesEJB = null;                  //工具Bean
    /**
     * 增加一条预收款记录登记初始化列表
     * @param dbURL String  租户ID
     * @param usr_id String   用户ID
     * @param usrName String   用户名称
     * @return StringBuffer  生成的xml
     */
    public StringBuffer addGathering(String dbURL,String usr_id,String usrName) throws EJBException
    {
        // Declared outside the try so the catch block can print whatever XML was built before the
        // failure.
        StringBuffer strXML=new StringBuffer("");
        String GaDate="";
        try{
            dbURL=Utils.getTenantID(dbURL);
            usr_id=Utils.nullToSpace(usr_id);
            usrName=Utils.nullToSpace(usrName);

            // The new-record form defaults the business date to today, formatted as yyyy-MM-dd;
            // the edit form normalises stored dates to this same pattern.
            Date date = new Date();
            SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd");
            GaDate = sdFormat.format(date);

            // The list is flat, read later in groups of four, with the second element of each
            // group used as a payment-term option; it is copied into a new Vector before use.
            Vector fkfs=new Vector(cdsSesEJB.cdsDtlGetLst(dbURL,"0063"));
            Cursys cursysBean=new Cursys();
            HashMap hmcursys=new HashMap();
            ArrayList alcursys=null;
            // A null map leaves alcursys null, which sends the code to the fallback branch below
            // instead of failing.
            hmcursys=cursysBean.getCursysList();
            if(hmcursys!=null)
                alcursys=(ArrayList)hmcursys.get("partRecord");

            strXML.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            strXML.append("<root>");
            strXML.append("<metadata category=\"page\">");
            strXML.append("<item name=\"title\">新增预收款登记</item>");
            strXML.append("</metadata>");
            strXML.append("<metadata category=\"form\" name=\"form1\">");
            //汇率
            strXML.append("<item  name=\"ExRate\">1.000000</item>");            
            //业务时间
            strXML.append("<item  name=\"GaDate\">" + Utils.replaceCharForXml(GaDate) + "</item>");
            //杂费 银行手续费 金额 实收金额 收款单位
            strXML.append("<item  name=\"OtherFee\">"+Utils.replaceCharForXml("0.00")+"</item>");
            strXML.append("<item  name=\"Amt\">"+Utils.replaceCharForXml("0.00")+"</item>");            
            strXML.append("<item  name=\"intnalbankfee\">"+Utils.replaceCharForXml("0.00")+"</item>");
            strXML.append("<item  name=\"RealAmt\">"+Utils.replaceCharForXml("0.00")+"</item>");
            strXML.append("<item required = \"true\"  name=\"GesNam\"></item>");
            //币别
            String exrate = "";
            String vCurSys = "";
            //数据初始化
            strXML.append("<item name=\"CurSys\" value=\"\" ></item>");
            strXML.append("<item name=\"CurSys_ExRate\" value=\"\" force=\"true\"/>");
            
            // Each currency row is an ArrayList whose element 0 is the option value and element 4
            // its rate; every CurSys item is followed by its own CurSys_ExRate item, keeping the
            // two in the same order.
            if (alcursys != null && alcursys.size() > 0)
            {
                for (int k = 0; k < alcursys.size(); k++)
                {

                    // A null element 0 gives an empty option value; element 4 has no such check,
                    // so a null rate throws and ends in the catch block.
                    if (((ArrayList) alcursys.get(k)).get(0) == null)
                        vCurSys = "";
                    else
                    {
                        vCurSys = ((ArrayList) alcursys.get(k)).get(0).
                                toString().trim();
                    }
                    exrate = ((ArrayList)alcursys.get(k)).get(4).toString().trim();
                    strXML.append("<item name=\"CurSys\" value=\"" + Utils.replaceCharForXml(vCurSys) + "\" >" + Utils.specialCharForXml(vCurSys) + "</item>");
                    strXML.append("<item name=\"CurSys_ExRate\" value=\"" + Utils.replaceCharForXml(exrate) + "\" force=\"true\"/>");
                }
            }
            else{
                 // With no currency rows, an empty CurSys item is added and a second ExRate item
                 // of 1.00 is appended after the earlier 1.000000 one.
                 strXML.append("<item name=\"CurSys\" ></item>");
                strXML.append("<item  name=\"ExRate\">1.00</item>");
            }
            strXML.append("<item name=\"PayTerms\" value=\"\" ></item>");
            if (fkfs != null && fkfs.size() > 0)
            {
                // Steps by four through the flat list: for 8 elements, i is 0 and 4, so elements 1
                // and 5 become options.
                for (int i = 0; i < fkfs.size(); i += 4)
                {
                    strXML.append("<item name=\"PayTerms\" value=\"" + Utils.replaceCharForXml(fkfs.get(i+1).toString().trim()) + "\" >" + Utils.specialCharForXml(fkfs.get(i+1).toString().trim())+" </item>" );
                }
            }
            strXML.append("</metadata>");
            strXML.append("<setting>");
            strXML.append("<item name=\"editFlag\">Y</item>");
            strXML.append("</setting>");
            strXML.append("</root>"); 
            return strXML;
        }
        catch(Exception ex)
        {
          // The partial XML goes to standard output; the log entry and the rethrown EJBException
          // carry only ex.getMessage().
          System.out.println("EarnestAmtBean-->addGathering-->error-->strXML:"+strXML);
          log.writeLog("ERROR", "", "", "EarnestAmtBean", "addGathering", ex.getMessage());
          throw new EJBException(ex.getMessage());
        }
    }

    /**
     * 获取编辑预收款初始化列表
     * @param dbURL String
     * @param usr_id String
     * @param usrName String
     * @param listno String
     * @return StringBuffer
     * @throws EJBException
     */
    public StringBuffer getOneGathering(String dbURL,String usr_id,String usrName,String listno) throws EJBException
    {
        StringBuffer strXML=new StringBuffer("");
        try{
           Vector vctEarnest = null;
           EarnestAmtData earnestData = new EarnestAmtData();
           // listno is parsed as a BigDecimal and printed plainly, so " 12 " becomes "12" in the
           // filter; a null or non-numeric value throws, and an empty result makes get(0) throw,
           // both ending as an EJBException.
           vctEarnest=getEarnestAmts(" and c_listno = " + new java.math.BigDecimal(listno.trim()).toPlainString());
           earnestData = (EarnestAmtData) vctEarnest.get(0);
           dbURL=Utils.getTenantID(dbURL);
           usr_id=Utils.nullToSpace(usr_id);
           usrName=Utils.nullToSpace(usrName);
           Vector fkfs=new Vector(cdsSesEJB.cdsDtlGetLst(dbURL,"0063"));
           Cursys cursysBean=new Cursys();
           HashMap hmcursys=new HashMap();
           ArrayList alcursys=null;
           hmcursys=cursysBean.getCursysList();
           if(hmcursys!=null)
               alcursys=(ArrayList)hmcursys.get("partRecord");
           strXML.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
           strXML.append("<root>");
           strXML.append("<metadata category=\"page\">");
           strXML.append("<item name=\"title\">编辑预收款登记</item>");
           strXML.append("</metadata>");
           strXML.append("<metadata category=\"form\" name=\"form1\">");
            //汇率
           strXML.append("<item  name=\"ExRate\">" + Utils.replaceCharForXml(earnestData.getExRate()) + "</item>");
            //业务时间
           strXML.append("<item  name=\"GaDate\">" + Utils.replaceCharForXml(earnestData.getGaDate().replace(".","-")) + "</item>");
            //币别
           String exrate = "";
           String vCurSys = "";
           //数据初始化
           strXML.append("<item name=\"CurSys\" value=\"\" ></item>");
           strXML.append("<item name=\"CurSys_ExRate\" value=\"\" force=\"true\"/>");
           if (alcursys != null && alcursys.size() > 0)
           {
               for (int k = 0; k < alcursys.size(); k++)
               {

                   if (((ArrayList) alcursys.get(k)).get(0) == null)
                       vCurSys = "";
                   else
                   {
                       vCurSys = ((ArrayList) alcursys.get(k)).get(0).
                       toString().trim();
                   }
                   exrate = ((ArrayList)alcursys.get(k)).get(4).toString().trim();
                   // The trimmed row value is compared with the record's currency, and only the
                   // match gets selected="selected"; the rate items are emitted unmarked, as in
                   // addGathering.
                   if(vCurSys.equals(earnestData.getCurSys()))
                              strXML.append("<item name=\"CurSys\" selected=\"selected\" value=\"" + Utils.replaceCharForXml(vCurSys) + "\" >" + Utils.specialCharForXml(vCurSys) + "</item>");
                          else
                              strXML.append("<item name=\"CurSys\" value=\"" + Utils.replaceCharForXml(vCurSys) + "\" >" + Utils.specialCharForXml(vCurSys) + "</item>");
                   strXML.append("<item name=\"CurSys_ExRate\" value=\"" + Utils.replaceCharForXml(exrate) + "\"  force=\"true\"/>");
               }
           }
           else{
               // Without a currency list, the record's own currency and rate become the only
               // non-blank options.
               strXML.append("<item name=\"CurSys\" value=\"" + Utils.replaceCharForXml(earnestData.getCurSys()) + "\" >" + Utils.replaceCharForXml(earnestData.getCurSys()) + "</item>");
               strXML.append("<item name=\"CurSys_ExRate\" value=\"" + Utils.replaceCharForXml(earnestData.getExRate()) + "\"  force=\"true\"/>");
           }
           strXML.append("<item name=\"PayTerms\" value=\"\" ></item>");
           if (fkfs != null && fkfs.size() > 0)
           {
               for (int i = 0; i < fkfs.size(); i += 4)
               {
                   // The record's payment term is matched against the untrimmed list element,
                   // while the emitted value and label are trimmed.
                   if(earnestData.getPayTerms().equals(fkfs.get(i+1)) )
                                  strXML.append("<item name=\"PayTerms\" selected=\"selected\" value=\"" + Utils.replaceCharForXml(fkfs.get(i+1).toString().trim()) + "\" >" + Utils.specialCharForXml(fkfs.get(i+1).toString().trim())+" </item>" );

                              else
                                  strXML.append("<item name=\"PayTerms\" value=\"" + Utils.replaceCharForXml(fkfs.get(i+1).toString().trim()) + "\" >" + Utils.specialCharForXml(fkfs.get(i+1).toString().trim())+" </item>" );
               }
           }
           // These fields are filled only in the edit form; the new-record form leaves them out
           // apart from an empty GesNam.
           strXML.append("<item  name=\"ContractNum\">" + Utils.replaceCharForXml(earnestData.getContractNum()) + "</item>");
           strXML.append("<item  name=\"Billno\">" + Utils.replaceCharForXml(earnestData.getBillno()) + "</item>");
           strXML.append("<item required = \"true\"  name=\"GesNam\">" + Utils.replaceCharForXml(earnestData.getGesNam()) + "</item>");
           strXML.append("<item  name=\"GesNum\">" + Utils.replaceCharForXml(earnestData.getGesNum()) + "</item>");
            //杂费 银行手续费 金额 实收金额
           strXML.append("<item  name=\"OtherFee\">"+Utils.replaceCharForXml(earnestData.getOtherFee())+"</item>");
           strXML.append("<item  name=\"Amt\">"+Utils.replaceCharForXml(earnestData.getAmt())+"</item>");
           strXML.append("<item  name=\"intnalbankfee\">"+Utils.replaceCharForXml(earnestData.getIntnalbankfee())+"</item>");
           strXML.append("<item  name=\"RealAmt\">"+Utils.replaceCharForXml(earnestData.getRealAmt())+"</item>");
           strXML.append("<item  name=\"ReMark\">" + Utils.replaceCharForXml(earnestData.getReMark()) + "</item>");
           // RAmt is the amount less the bank fee and the other fee, computed in BigDecimal and
           // shown with two decimals as in the list: Amt 100.00, intnalbankfee 1.50, OtherFee
           // 0.50 gives 98.00. Non-numeric text throws NumberFormatException, which is caught below.
           java.math.BigDecimal ramt = new java.math.BigDecimal(earnestData.getAmt().trim()).subtract(new java.math.BigDecimal(earnestData.getIntnalbankfee().trim())).subtract(new java.math.BigDecimal(earnestData.getOtherFee().trim()));
           strXML.append("<item  name=\"RAmt\">"+Utils.replaceCharForXml(ramt.setScale(2, java.math.BigDecimal.ROUND_HALF_DOWN).toPlainString())+"</item>");
           strXML.append("</metadata>");
           strXML.append("<setting>");
           double amt = Double.parseDouble(earnestData.getAmt());
           double bamt = Double.parseDouble(earnestData.getBamt());
           // editFlag is N only when Amt exceeds Bamt, for example 500 against 300; equal or
           // smaller Amt, such as 300 against 300, gives Y, the same flag the new-record form
           // always sends.
           if(amt > bamt)
               strXML.append("<item name=\"editFlag\">N</item>");
           else
               strXML.append("<item name=\"editFlag\">Y</item>");
           strXML.append("</setting>");
           strXML.append("</root>");
            return strXML;
        }
        catch(Exception ex)
        {
          // Same error path as addGathering: partial XML printed, message logged, EJBException
          // thrown with the message alone.
          System.out.println("EarnestAmtBean-->getOneGathering-->strXML:"+strXML);
          log.writeLog("ERROR", "", "", "EarnestAmtBean", "getOneGathering", ex.getMessage());
          throw new EJBException(ex.getMessage());
        }
    }
    
   }
