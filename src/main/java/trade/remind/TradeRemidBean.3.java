/*
 * Creates trade reminder rows and keeps their status. Three scan methods read pending records
 * (sale contracts nearing shipment, advance receipts and ordinary receipts), build a hint message
 * and insert one tbt_traderemindinfo row per recipient listed in a comma-separated option. Each
 * then flags the source record so later scans skip it. The advance-receipt path can widen its
 * recipients through codSetSesF and entUsrSes, then removes duplicates with filtrateUsrId.
 * updTradeRemindinfo stamps a status and time on existing reminder rows, getDealinInstance
 * collects a set of figures into one map, and every database method opens its own DBManipulation1
 * for tenantID and disconnects it in finally.
 */
package trade.remind;

import codsetf.CodSetSesFBean;

import common.db.DBManipulation1;
import common.log.Logger;
import common.utils.Utils;
import enterepknl.OptSesEJBBean;

import enterepusr.EntUsrSesBean;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ejb.EJBException;

public class TradeRemidBean {
    /**
     * One static logger is shared by every instance; the error paths write the last SQL text or
     * the exception message to it.
     */
    static Logger log = new Logger();
    /**
     * Passed as the tenant to every DBManipulation1 this class opens; nothing in the class assigns
     * it, so it stays empty unless it is set from outside.
     */
    private String tenantID = "";
	/**
	 * These three beans start null and nothing in the class assigns them. They must be set before
	 * a method that uses them runs, or the first call on them throws inside the try and is
	 * rethrown as an EJBException.
	 */
	OptSesEJBBean optSesEJB = null;
	CodSetSesFBean codSetSesF = null;
	EntUsrSesBean entUsrSes = null;

    /**
     * Finds contracts in status 2, 8 or 6 whose ship date falls inside the reminder window and has
     * not yet been reminded. It writes one reminder per configured recipient and marks the
     * contract, then returns an empty string on success.
     */
    public String addTradeRemindinfoCabin(String usrid) {

        DBManipulation1 dbManipulation = null;
        ArrayList al_Tmp = new ArrayList();
        ArrayList al_Tmp2 = new ArrayList();
        
        String contractnum = "",shipdate = "",strSql = "",strReturn = "";
        
        try {
			dbManipulation = new DBManipulation1("usr", tenantID);
            
            Timestamp oprTim = new Timestamp(System.currentTimeMillis());
            
            // The recipient list and the day count come from two system options read once per
            // call, so every contract in this run uses the same values.
            String strRemindman = optSesEJB.getOptVal("", "ORDERCABINREMINDMAN");
            String strRemindDays = optSesEJB.getOptVal("", "SHIPMENTADVORDERCABINREMINDDAYS");
            
            strRemindman = Utils.nullToDefault(strRemindman, "");
            // Splitting an empty option still yields one element, the empty string, so each
            // matched contract then gets one reminder row with an empty recipient.
            String[] remindmans = strRemindman.split(",");
            // A missing day count becomes 0, so the window then covers only ship dates already
            // earlier than now.
            strRemindDays = Utils.nullToDefault(strRemindDays, "0");
            
            // The day count is subtracted from the ship date and the result compared with now. For
            // example, with 7 days, a ship date 5 days ahead gives a value 2 days ago, which is
            // earlier than now, so the contract is picked. A ship date 10 days ahead is not picked
            // until 3 more days pass.
            strSql = "select c_contractnum,c_shipdate,c_stfnum from tbt_salecontracth where " +
                                         " c_status in ('2','8','6') and " +
                                         "isnull(c_remindstated,'')!='Y' and " +
                                         "(c_shipdate-'" + strRemindDays + "')<'" +
                                         oprTim + "'";
            al_Tmp = dbManipulation.execSQL(strSql, 3);

            for (Iterator it = al_Tmp.iterator(); it.hasNext(); ) {

                al_Tmp2 = (ArrayList) it.next();
                contractnum = (al_Tmp2.get(0) == null) ? "" : al_Tmp2.get(0).toString().trim();
                shipdate = (al_Tmp2.get(1) == null) ? "" : al_Tmp2.get(1).toString().trim();
                // The ship date passes through Utils.emptyStrReturn10LengthTimestamp before it
                // goes into the message text.
                shipdate = Utils.emptyStrReturn10LengthTimestamp(shipdate);
                
                String hintmsg = "合同 " + contractnum + " 的装运期限为" + shipdate + ",请及时订舱！";

                // Every recipient receives the same message, and each row carries the option key
                // as c_remindid and this call's timestamp as c_producedate.
                for(int j = 0; j<remindmans.length; j++) {

                    strSql = "insert into " + "tbt_traderemindinfo" +
                                                 "(c_remindid,c_remindman,c_hintmsg,c_producedate) values ('" +
                                                 "ORDERCABINREMINDMAN" + "','" +
                                                 Utils.pasteStr(remindmans[j]) + "','" +
                                                 Utils.pasteStr(hintmsg) +
                                                 "','" + oprTim +
                                                 "')";
                    dbManipulation.execUpdate(strSql);
                }
                
                // The flag is written after the recipient inserts for this contract, so the
                // c_remindstated filter in the query excludes the contract from later runs.
                strSql = "update tbt_salecontracth set c_remindstated='Y' where c_contractnum='" +
                                             Utils.pasteStr(contractnum) + "'";
                dbManipulation.execUpdate(strSql);
            }
			return strReturn;
		} catch (Exception ex) {
            System.out.println("TradeRemidBean-->addTradeRemindinfoCabin-->strSql:" + strSql);
            log.writeLog("ERROR", "", "", "TradeRemidBean", "addTradeRemindinfoCabin", strSql);
			throw new EJBException(ex.getMessage());
		} finally {
			try {
				dbManipulation.disConnect();
			} catch (Exception ex) {
                System.out.println("TradeRemidBean---->addTradeRemindinfoCabin:关闭数据库失败:" + ex.getMessage());
			}
		}

    }
    
    /**
     * Finds type 'P' receipts not yet reminded and writes one reminder per recipient. When the
     * option holds the "*Dept" marker, the recipients are the option users plus the customer's
     * staff, their directors and the directors of ancestor departments.
     */
    public String addTradeRemindinfoBGathering(String usrid) {

        DBManipulation1 dbManipulation = null;
        HashMap hm = new HashMap();
        ArrayList al_Tmp = new ArrayList();
        ArrayList al_Tmp2 = new ArrayList();
        
        String strlistno = "",gadate = "",gesnum = "",cursys = "",
               amt = "",gesnam = "",strSql = "",strReturn = "";
        
        try {
			dbManipulation = new DBManipulation1("usr", tenantID);
            
            Timestamp oprTim = new Timestamp(System.currentTimeMillis());
            
            String strRemindman = optSesEJB.getOptVal("", "ADVANCEGATHERINGREMINDMAN");
            
            strRemindman = Utils.nullToDefault(strRemindman, "");
            
            // Type 'P' rows are the advance receipts; the recipient list starts from the option on
            // each row and can grow through the "*Dept" rule below.
            strSql = "select c_listno,c_gesnam,c_gadate,c_gesnum,c_cursys,c_amt from tbt_gathering where c_type='P' and isnull(c_remindstate,'')!='Y'";
            al_Tmp = dbManipulation.execSQL(strSql, 6);

            for (Iterator it = al_Tmp.iterator(); it.hasNext(); ) {

                // The option is read again for every row because the "*Dept" branch appends user
                // ids to strRemindman. Without this reset, the users found for one receipt would
                // carry over to the next.
                strRemindman = Utils.nullToDefault(optSesEJB.getOptVal("", "ADVANCEGATHERINGREMINDMAN"), "");
                al_Tmp2 = (ArrayList) it.next();
                strlistno = (al_Tmp2.get(0) == null) ? "" : al_Tmp2.get(0).toString().trim();
                gesnam = (al_Tmp2.get(1) == null) ? "" : al_Tmp2.get(1).toString().trim();
                gadate = (al_Tmp2.get(2) == null) ? "" : al_Tmp2.get(2).toString().trim();
                gadate = Utils.emptyStrReturn10LengthTimestamp(gadate);
                gesnum = (al_Tmp2.get(3) == null) ? "" : al_Tmp2.get(3).toString().trim();
                cursys = (al_Tmp2.get(4) == null) ? "" : al_Tmp2.get(4).toString().trim();
                amt = (al_Tmp2.get(5) == null) ? "" : al_Tmp2.get(5).toString().trim();

                // "*Dept" adds the customer's staff and their department heads up the hierarchy
                if(strRemindman.indexOf("*Dept")>=0) {

                    String strStfnum = "",strDptStfnum = "",strDptcod = "",strUsrid = "";

                    // The returned map holds, under the key "getAllStfFromUsrGes", a list of rows
                    // whose first column is taken as a staff number of the customer gesnum.
                    hm = codSetSesF.getAllStfFromUsrGes(gesnum);
                    
                    ArrayList alst = null;
                    ArrayList arraylist = (ArrayList) hm.get("getAllStfFromUsrGes");
                    
                    // If the map has no entry under that key, arraylist is null and size() throws,
                    // which fails the whole call through the catch below.
                    for(int i = 0;i < arraylist.size(); i++) {
                        alst = (ArrayList) arraylist.get(i);

                        strStfnum = (alst.get(0) == null) ? "" : alst.get(0).toString().trim();

                        // The director is found by matching the department's c_dptdir against
                        // staff names, not staff numbers. Only the first matching row is used.
                        strSql = "select stf1.c_stfnum,dpt.c_dptcod " +
                                                     "from ta_stfcod as stf,ta_dptcod as dpt,ta_stfcod as stf1 " +
                                                     "where stf.c_dptnum=dpt.c_dptcod " +
                                                     "and dpt.c_dptdir=stf1.c_stfnam " +
                                                     "and stf.c_stfnum='" + strStfnum +
                                                     "'";
                        al_Tmp = dbManipulation.execSQL(strSql,2);
                        
                        Iterator it1 = al_Tmp.iterator();
                        if (it1.hasNext()) {

                            al_Tmp2 = (ArrayList) it1.next();
                            strDptStfnum = (al_Tmp2.get(0) == null) ? "" : al_Tmp2.get(0).toString().trim();
                            strDptcod = (al_Tmp2.get(1) == null) ? "" : al_Tmp2.get(1).toString().trim();
                        }

                        // The staff member's own user id is appended when one exists, and the
                        // director's user id is appended in the same way just below.
                        strUsrid = entUsrSes.getUserIDByStfnum("", strStfnum);
                        strUsrid = Utils.nullToDefault(strUsrid, "");
                        if(!"".equals(strUsrid)) {
                            if(!"".equals(strRemindman))
                                strRemindman += ","+strUsrid;
                            else
                                strRemindman = strUsrid;
                        }

                        strUsrid = entUsrSes.getUserIDByStfnum("", strDptStfnum);
                        strUsrid = Utils.nullToDefault(strUsrid, "");
                        if(!"".equals(strUsrid)) {
                            if(!"".equals(strRemindman))
                                strRemindman += ","+strUsrid;
                            else
                                strRemindman = strUsrid;
                        }

                        // Department codes are treated as 4-character levels. For a 12-character
                        // code the loop queries prefixes of length 12, 8 and 4. For a 10-character
                        // code it queries 10 and 6 and stops, because the next value, 2, is below
                        // 4.
                        if(strDptcod.length()>=8) {
                            for(int j = strDptcod.length(); j>=4; j-=4) {
                                strDptcod = strDptcod.substring(0, j);
                                strSql = "select stf.c_stfnum from ta_stfcod as stf,ta_dptcod as dpt " +
                                                             "where dpt.c_dptdir=stf.c_stfnam and dpt.c_dptcod='" +
                                                             strDptcod + "'";

                                // Each level's director is looked up by the exact prefix code, and
                                // only the first returned row adds a user.
                                al_Tmp = dbManipulation.execSQL(strSql, 1);

                                it1 = al_Tmp.iterator();
                                if (it1.hasNext()) {

                                    al_Tmp2 = (ArrayList) it1.next();
                                    strDptStfnum = (al_Tmp2.get(0) == null) ? "" : al_Tmp2.get(0).toString().trim();
                
                                    strUsrid = entUsrSes.getUserIDByStfnum("", strDptStfnum);
                                    strUsrid = Utils.nullToDefault(strUsrid, "");
                                    if(!"".equals(strUsrid)) {
                                        if(!"".equals(strRemindman))
                                            strRemindman += ","+strUsrid;
                                        else
                                            strRemindman = strUsrid;
                                    }
                                }
                            }
                        }
                    }
                    
                    // The same user can come from the option value, several staff, their director
                    // and each ancestor level, so duplicates and the "*Dept" marker itself are removed
                    // once per row before splitting.
                    strRemindman = filtrateUsrId(strRemindman.replaceAll("\\*Dept,?|,?\\*Dept", ""));
                }                
                
                // Without "*Dept", the option value is used as it stands, including any duplicates
                // it contains.
                String[] remindmans = strRemindman.split(",");

                // The message names the customer number and name, currency, amount and the
                // normalised receipt date.
                String hintmsg = "客户 " + gesnum + " " + gesnam + " 的预收款 " +
                                                     cursys + " " + amt + " 已在" + gadate +
                                                     "到帐！";

                for(int k = 0; k<remindmans.length; k++) {

                    strSql = "insert into " + "tbt_traderemindinfo" +
                                                 "(c_remindid,c_remindman,c_hintmsg,c_producedate) values ('" +
                                                 "ADVANCEGATHERINGREMINDMAN" + "','" +
                                                 Utils.pasteStr(remindmans[k]) + "','" +
                                                 Utils.pasteStr(hintmsg) +
                                                 "','" + oprTim +
                                                 "')";
                    dbManipulation.execUpdate(strSql);
                    
                    // The receipt is flagged inside the recipient loop, so the update runs once
                    // per recipient with the same value. A receipt is therefore flagged only if at
                    // least one recipient entry exists, which split always provides.
                    strSql = "update tbt_gathering set c_remindstate='Y' where c_listno='" +
                                                 Utils.pasteStr(strlistno) + "'";
                    dbManipulation.execUpdate(strSql);
                }
            }
			return strReturn;
		} catch (Exception ex) {
            System.out.println("TradeRemidBean-->addTradeRemindinfoBGathering-->strSql:" + strSql);
            log.writeLog("ERROR", "", "", "TradeRemidBean", "addTradeRemindinfoBGathering", strSql);
			throw new EJBException(ex.getMessage());
		} finally {
			try {
				dbManipulation.disConnect();
			} catch (Exception ex) {
                System.out.println("TradeRemidBean---->addTradeRemindinfoBGathering:关闭数据库失败:" + ex.getMessage());
			}
		}

    }

    /**
     * Same flow as the advance-receipt scan, but for type 'G' receipts. The recipient list is read
     * once before the loop, since nothing here modifies it.
     */
    public String addTradeRemindinfoGathering(String usrid) {

        DBManipulation1 dbManipulation = null;
        ArrayList al_Tmp = new ArrayList();
        ArrayList al_Tmp2 = new ArrayList();
        
        String strlistno = "",gesnam = "",gadate = "",gesnum = "",
               cursys = "",amt = "",strSql = "",strReturn = "";
        
        try {
			dbManipulation = new DBManipulation1("usr", tenantID);
            
            Timestamp oprTim = new Timestamp(System.currentTimeMillis());
            
            String strRemindman = optSesEJB.getOptVal("", "GATHERINGREMINDMAN");
            
            strRemindman = Utils.nullToDefault(strRemindman, "");
            // As in the contract scan, an empty option yields a single empty recipient for each
            // receipt.
            String[] remindmans = strRemindman.split(",");

            strSql = "select c_listno,c_gesnam,c_gadate,c_gesnum,c_cursys,c_amt from tbt_gathering where c_type='G' and isnull(c_remindstate,'')!='Y'";
            al_Tmp = dbManipulation.execSQL(strSql, 6);

            for (Iterator it = al_Tmp.iterator(); it.hasNext(); ) {

                al_Tmp2 = (ArrayList) it.next();
                strlistno = (al_Tmp2.get(0) == null) ? "" : al_Tmp2.get(0).toString().trim();
                gesnam = (al_Tmp2.get(1) == null) ? "" : al_Tmp2.get(1).toString().trim();
                gadate = (al_Tmp2.get(2) == null) ? "" : al_Tmp2.get(2).toString().trim();
                gadate = Utils.emptyStrReturn10LengthTimestamp(gadate);
                gesnum = (al_Tmp2.get(3) == null) ? "" : al_Tmp2.get(3).toString().trim();
                cursys = (al_Tmp2.get(4) == null) ? "" : al_Tmp2.get(4).toString().trim();
                amt = (al_Tmp2.get(5) == null) ? "" : al_Tmp2.get(5).toString().trim();

                String hintmsg = "客户 " + gesnum + " " + gesnam + " 的一笔收款 " +
                                                     cursys + " " + amt + " 已在" + gadate +
                                                     "到帐！";

                for(int k = 0; k<remindmans.length; k++) {

                    strSql = "insert into " + "tbt_traderemindinfo" +
                                                 "(c_remindid,c_remindman,c_hintmsg,c_producedate) values ('" +
                                                 "GATHERINGREMINDMAN" + "','" +
                                                 Utils.pasteStr(remindmans[k]) + "','" +
                                                 Utils.pasteStr(hintmsg) +
                                                 "','" + oprTim +
                                                 "')";
                    dbManipulation.execUpdate(strSql);
                    
                    strSql = "update tbt_gathering set c_remindstate='Y' where c_listno='" +
                                                 Utils.pasteStr(strlistno) + "'";
                    dbManipulation.execUpdate(strSql);
                }
            }
			return strReturn;
		} catch (Exception ex) {
            System.out.println("TradeRemidBean-->addTradeRemindinfoGathering-->strSql:" + strSql);
            log.writeLog("ERROR", "", "", "TradeRemidBean", "addTradeRemindinfoGathering", strSql);
			throw new EJBException(ex.getMessage());
		} finally {
			try {
				dbManipulation.disConnect();
			} catch (Exception ex) {
                System.out.println("TradeRemidBean---->addTradeRemindinfoGathering:关闭数据库失败:" + ex.getMessage());
			}
		}

    }

    /**
     * Writes the given status and the current time into every reminder row whose c_listno equals
     * listno. Null arguments become empty strings, so a null listno matches only rows with an
     * empty c_listno.
     */
    public void updTradeRemindinfo(String listno,String strappstatus) {

        DBManipulation1 dbManipulation = null;
        
        String strSql = "";

        try {
			dbManipulation = new DBManipulation1("usr", tenantID);
            
            Timestamp oprTim = new Timestamp(System.currentTimeMillis());
            
            listno = Utils.nullToDefault(listno, "");
            strappstatus = Utils.nullToDefault(strappstatus, "");

            strSql = "update " + "tbt_traderemindinfo" +
                                         " set c_appstatus='" + Utils.pasteStr(strappstatus) +
                                         "',c_reminddate='" + oprTim + "'" +
                                         " where c_listno='" + Utils.pasteStr(listno) + "'";

            dbManipulation.execUpdate(strSql);

		} catch (Exception ex) {
            System.out.println("TradeRemidBean-->updTradeRemindinfo-->strSql:" + strSql);
            log.writeLog("ERROR", "", "", "TradeRemidBean", "updTradeRemindinfo", strSql);
			throw new EJBException(ex.getMessage());
		} finally {
			try {
				dbManipulation.disConnect();
			} catch (Exception ex) {
                System.out.println("TradeRemidBean---->updTradeRemindinfo:关闭数据库失败:" + ex.getMessage());
			}
		}

    }

    /**
     * Returns a map of figures keyed by fixed names, each filled by a separate getDealinInstance_
     * helper called with the same filter. On any exception the error is logged and the map is
     * returned with only the entries put so far, so callers cannot rely on every key being
     * present.
     */
    public HashMap getDealinInstance(String strWhere) {

        HashMap hm = new HashMap();
        
        try {

            // A non-empty filter is kept only if it contains, anywhere in it, two yyyy-MM-dd
            // shaped dates joined by a colon. Any other text is replaced by an empty string before
            // the helpers see it. A null filter is passed on as null.
            if(strWhere!=null && !"".equals(strWhere)) {

                // The pattern checks only the digit layout, so out-of-range values such as month
                // 13 still pass.
                Pattern p = Pattern.compile("\\d{4}-\\d{2}-\\d{2}:\\d{4}-\\d{2}-\\d{2}");
                Matcher m = p.matcher(strWhere);
                if (!m.find())
                    strWhere = "";
            }

            hm.put("contract_count", getDealinInstance_contract_count(strWhere));
            hm.put("contract_amt", getDealinInstance_contract_amt(strWhere));
            
            hm.put("contract_name", getDealinInstance_contract_name(strWhere));
            hm.put("quote_count", getDealinInstance_quote_count(strWhere));            
            hm.put("postsample_count", getDealinInstance_postsample_count(strWhere));            
            hm.put("postsample_fee", getDealinInstance_postsample_fee(strWhere));
            
            hm.put("quote_name", getDealinInstance_quote_name(strWhere));
            hm.put("gather_amt", getDealinInstance_gather_amt(strWhere));
            hm.put("gather_name", getDealinInstance_gather_name(strWhere));
            hm.put("gather_detailed", getDealinInstance_gather_detailed(strWhere));

            hm.put("gather_balance", getDealinInstance_gather_balance(strWhere));
            hm.put("excess_gather", getDealinInstance_excess_gather(strWhere));            
            hm.put("excess_gather_name", getDealinInstance_excess_gather_name(strWhere));
            
            hm.put("payment_amt", getDealinInstance_payment_amt(strWhere));
            hm.put("payment_detailed", getDealinInstance_payment_detailed(strWhere));
            
            hm.put("payment_balance", getDealinInstance_payment_balance(strWhere));
            hm.put("payment_balance_name", getDealinInstance_payment_balance_name(strWhere));
            hm.put("excess_payment", getDealinInstance_excess_payment(strWhere));
            hm.put("excess_payment_name", getDealinInstance_excess_payment_name(strWhere));
            hm.put("fee", getDealinInstance_fee(strWhere));
            hm.put("fee_detailed", getDealinInstance_fee_detailed(strWhere));
		} catch (Exception ex) {
            log.writeLog("ERROR", "", "", "TradeRemidBean", "getDealinInstance", ex.getMessage());
		}

		return hm;
    }
    
    /**
     * Removes repeated ids from a comma-separated list and keeps the first occurrence of each in
     * its original order. Null, empty or blank input returns an empty string. For example,
     * "a,b,a,,c" becomes "a,b,c".
     */
    public String filtrateUsrId(String strUsrId) {

        String strReturn = "";
        
        try {

            // Only the ends of the whole string are trimmed, so spaces around individual ids stay
            // and " a" counts as different from "a".
            if(strUsrId==null)
                strUsrId = "";
            else
                strUsrId = strUsrId.trim();

            if(!"".equals(strUsrId)) {

                // split drops trailing empty pieces but keeps leading and inner ones. In the
                // example, the result is ["a","b","a","","c"].
                String[] usrIds = strUsrId.split(",");
                
                for(int i = 0; i<usrIds.length; i++) {

                    if(!"".equals(usrIds[i])) {

                        // Each later copy of the current id is blanked, so index 2 in the example
                        // becomes empty. Blanked slots are skipped as starting points because of
                        // the check above.
                        for(int t = i+1; t<usrIds.length; t++) {

                            if(usrIds[t].equals(usrIds[i]))
                                usrIds[t] = "";
                        }
                    }
                }
                
                for(int j = 0; j<usrIds.length; j++) {

                    // The first element is copied as it is, even when empty, so ",a" comes back as
                    // ",a". Later elements are appended only when non-empty, which drops both the
                    // blanked duplicates and the original gaps.
                    if(j==0) {
                        strReturn = usrIds[j];
                    }
                    else {

                        if(!"".equals(usrIds[j]))
                            strReturn += ","+usrIds[j];
                    }
                }
                
                return strReturn;
            }
        } catch (Exception ex) {

            // On failure the error is logged and whatever was joined so far is returned.
            log.writeLog("ERROR", "", "", "TradeRemidBean", "filtrateUsrId", ex.getMessage());
        }
        
        return strReturn;
    }
}
