/*
 * Generates reminder rows in tbt_traderemindinfo from five source tables: tbt_canafterver,
 * tbt_lcreg (twice, with separate flags), tbt_salecontracth and tbt_shipmenth. Each public method
 * opens its own DBManipulation1 connection for tenantID and takes one timestamp as "now". It then
 * selects the due rows, inserts one reminder per recipient and updates the source row, either with
 * a done flag or, for tbt_canafterver, a sent counter. Recipients come from the active-user list
 * of usrPrmSesEJB, from an option read through optSesEJB, or straight from a row column. A failure
 * is logged with the last SQL text and rethrown as an EJBException.
 */
package trade.remind;

import common.db.DBManipulation1;
import common.log.Logger;
import common.utils.Utils;
import enterepknl.OptSesEJBBean;
import enterepknl.UsrPrmSesEJBBean;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.ejb.EJBException;

// Creates trade reminder records: scans trade tables for due items and writes reminder entries.
public class TradeRemidBean
{
    /**
     * One static logger is shared by every instance; it is used only in the catch blocks to record
     * the SQL text that was being built or run.
     */
    static Logger log = new Logger();

    /**
     * Passed to every DBManipulation1 constructor below, so all five methods work against the same
     * tenant; nothing shown assigns it, so it stays empty unless set elsewhere.
     */
    private String tenantID = "";
    /**
     * Both session beans must be non-null before the methods that use them are called:
     * usrPrmSesEJB for the two methods that map login names to ids, optSesEJB for the three that
     * read option values.
     */
    UsrPrmSesEJBBean usrPrmSesEJB = null;
    OptSesEJBBean optSesEJB = null;

    /**
     * Reminds the sender of each tbt_canafterver row in status J once its mail date plus its term
     * and repeat cycles has passed, then counts the reminder so the next one falls one cycle
     * later; usrid is not read and the result is always an empty string.
     */
    public String addTradeRemindinfoCanafterver(String usrid)
    {
        DBManipulation1 dbManipulation = null;
        ArrayList al_Tmp = new ArrayList();
        ArrayList al_Tmp2 = new ArrayList();
        String cannum = "";
        String awoketerm = "";
        int iawoketerm = 0;
        String maildateforsend = "";
        String mailerforsend = "";
        String tocorp = "";
        String shipnum = "";
        String remindman = "";
        String strSql = "";
        String strReturn = "";
        try
        {
            dbManipulation = new DBManipulation1("usr", tenantID);

            // One timestamp serves both as the cut-off in the WHERE clause and as c_producedate,
            // so every reminder written in one run carries the same produce date.
            Timestamp oprTim = new Timestamp(System.currentTimeMillis());

            List usrLst = new ArrayList(usrPrmSesEJB.getUsrLstActive(""));

            // Due when mail date + term + cycle * c_remindtime <= now, where a null or zero term
            // or cycle counts as 1000; e.g. term 5, cycle 3, two reminders already sent gives mail
            // date + 5 + 6, and with cycle 0 it gives mail date + 5 + 2000.
            strSql = "select c_cannum,c_mailerforsend,c_maildateforsend,c_tocorp,"
                    + "c_awoketerm,c_awagaincyc,c_remindtime,c_shipnum from tbt_canafterver "
                    + "where isnull(c_status,'')='J' and "
                    + "(c_maildateforsend+if(isnull(c_awoketerm,0)=0) then 1000  else isnull(c_awoketerm,0) endif"
                    + "+if(isnull(c_awagaincyc,0)=0) then 1000  else isnull(c_awagaincyc,0) endif"
                    + "*isnull(c_remindtime,0))<='" + oprTim + "'";
            // Each result row is an ArrayList whose positions follow the select list, so index 1
            // is c_mailerforsend and index 2 is c_maildateforsend.
            al_Tmp = dbManipulation.execSQL(strSql, 8);

            Iterator it = al_Tmp.iterator();
            while (it.hasNext())
            {
                al_Tmp2 = (ArrayList) it.next();
                remindman = "";

                cannum = (al_Tmp2.get(0) == null) ? "" : al_Tmp2.get(0).toString().trim();
                // Index 2 is read before index 1 on purpose: the select list puts the mail date
                // third and the sender second.
                maildateforsend = (al_Tmp2.get(2) == null) ? "" : al_Tmp2.get(2).toString().trim();
                maildateforsend = Utils.emptyStrReturn10LengthTimestamp(maildateforsend);
                mailerforsend = (al_Tmp2.get(1) == null) ? "" : al_Tmp2.get(1).toString().trim();
                tocorp = (al_Tmp2.get(3) == null) ? "" : al_Tmp2.get(3).toString().trim();
                awoketerm = (al_Tmp2.get(4) == null) ? "" : al_Tmp2.get(4).toString().trim();
                awoketerm = Utils.nullToDefault(awoketerm, "0");
                // A term that is not a plain integer, such as "5.0", throws here; the catch block
                // turns that into an EJBException and the remaining rows are not processed.
                iawoketerm = Integer.parseInt(awoketerm);
                shipnum = (al_Tmp2.get(7) == null) ? "" : al_Tmp2.get(7).toString().trim();

                // Rows whose term is zero or empty pass the SQL filter through the 1000 substitute
                // but are skipped here, so no reminder is inserted and c_remindtime is not raised
                // for them.
                if (iawoketerm > 0)
                {
                    // the user list holds 4 entries per user: id first, then the login name
                    if (!"".equals(mailerforsend))
                    {
                        // The first user whose login name equals the sender wins; if none matches,
                        // or the sender is empty, remindman stays empty and the reminder is still
                        // inserted.
                        for (int i = 0; i < usrLst.size(); i = i + 4)
                        {
                            if (usrLst.get(i + 1) != null && ((String) usrLst.get(i + 1)).equals(mailerforsend))
                            {
                                remindman = ((String) usrLst.get(i)).trim();
                                break;
                            }
                        }
                    }

                    // The message embeds the formatted mail date, the target company and the
                    // shipment number read from this row.
                    String hintmsg = "您在" + maildateforsend + "给 " + tocorp + " 寄出核销单！发票号："
                            + shipnum + " 请注意跟进！";

                    strSql = "insert into tbt_traderemindinfo(c_remindid,c_remindman,c_hintmsg,c_producedate) values ('"
                            + "CANAFTERVERREMINDDAYS','" + Utils.pasteStr(remindman) + "','"
                            + Utils.pasteStr(hintmsg) + "','" + oprTim + "')";
                    dbManipulation.execUpdate(strSql);

                    // Raising c_remindtime by one moves this row's next due time forward by one
                    // cycle in the SELECT above; without it the same reminder would be inserted on
                    // every run.
                    strSql = "update tbt_canafterver set c_remindtime=isnull(c_remindtime,0)+1 where c_cannum='"
                            + Utils.pasteStr(cannum) + "'";
                    dbManipulation.execUpdate(strSql);
                }
            }
        }
        catch (Exception ex)
        {
            System.out.println("TradeRemidBean-->addTradeRemindinfoCanafterver-->strSql:"
                    + strSql);
            log.writeLog("ERROR", "", "", "TradeRemidBean", "addTradeRemindinfoCanafterver", strSql);
            // Only the message text is passed on; the SQL that failed is available in the log
            // entry written just before.
            throw new EJBException(ex.getMessage());
        }
        finally
        {
            try
            {
                // If the DBManipulation1 constructor failed, dbManipulation is still null and this
                // call throws; the inner catch only prints, so the EJBException from the try block
                // still propagates.
                dbManipulation.disConnect();
            }
            catch (Exception ex)
            {
                System.out.println("TradeRemidBean---->addTradeRemindinfoCanafterver:关闭数据库失败:" + ex.getMessage());
            }
        }

        return strReturn;
    }

    /**
     * Announces each tbt_lcreg row not yet flagged in c_remindstatec to every name in the
     * LOFCREMINDMAN option, then sets that flag; usrid is not read.
     */
    public String addTradeRemindinfoLC(String usrid)
    {
        DBManipulation1 dbManipulation = null;
        ArrayList al_Tmp = new ArrayList();
        ArrayList al_Tmp2 = new ArrayList();
        String lcnum = "";
        String scnum = "";
        String strSql = "";
        String strReturn = "";
        try
        {
            dbManipulation = new DBManipulation1("usr", tenantID);

            Timestamp oprTim = new Timestamp(System.currentTimeMillis());

            String strRemindman = optSesEJB.getOptVal("", "LOFCREMINDMAN");
            // The option value is cleared when it is null or the literal text NULL; the empty
            // string then splits into one empty element, so each row still gets a single reminder
            // with an empty c_remindman.
            if (strRemindman == null || strRemindman.equals("NULL"))
            {
                strRemindman = "";
            }
            else
            {
                strRemindman = strRemindman.trim();
            }
            // Entries are separated by commas and used as recipients exactly as written, with no
            // lookup against the user list; only the whole value is trimmed, so "a, b" yields a
            // recipient " b".
            String[] remindmans = strRemindman.split(",");

            // This method reads and sets c_remindstatec, while addTradeRemindinfoLCTimelimit uses
            // c_remindstate, so the arrival reminder and the expiry reminder fire independently
            // for the same row.
            strSql = "select c_lcnum,c_scnum from tbt_lcreg where isnull(c_remindstatec,'')!='Y'";
            al_Tmp = dbManipulation.execSQL(strSql, 2);

            Iterator it = al_Tmp.iterator();
            while (it.hasNext())
            {
                al_Tmp2 = (ArrayList) it.next();

                lcnum = (al_Tmp2.get(0) == null) ? "" : al_Tmp2.get(0).toString().trim();
                scnum = (al_Tmp2.get(1) == null) ? "" : al_Tmp2.get(1).toString().trim();

                String hintmsg = "合同 " + scnum + " 的信用证已收到，信用证号：" + lcnum;

                for (int i = 0; i < remindmans.length; i++)
                {
                    strSql = "insert into tbt_traderemindinfo(c_remindid,c_remindman,c_hintmsg,c_producedate) values ('"
                            + "LOFCREMINDMAN','" + Utils.pasteStr(remindmans[i]) + "','"
                            + Utils.pasteStr(hintmsg) + "','" + oprTim + "')";
                    dbManipulation.execUpdate(strSql);

                    // The flag update sits inside the recipient loop and runs once per name with
                    // the same result; because it follows the insert, a failing insert leaves the
                    // row unflagged.
                    strSql = "update tbt_lcreg set c_remindstatec='Y' where c_lcnum='"
                            + Utils.pasteStr(lcnum) + "'";
                    dbManipulation.execUpdate(strSql);
                }
            }

        }
        catch (Exception ex)
        {
            System.out.println("TradeRemidBean-->addTradeRemindinfoLC-->strSql:"
                    + strSql);
            log.writeLog("ERROR", "", "", "TradeRemidBean", "addTradeRemindinfoLC", strSql);
            throw new EJBException(ex.getMessage());
        }
        finally
        {
            try
            {
                dbManipulation.disConnect();
            }
            catch (Exception ex)
            {
                System.out.println("TradeRemidBean---->addTradeRemindinfoLC:关闭数据库失败:" + ex.getMessage());
            }
        }

        return strReturn;
    }

    /**
     * Warns the people named in c_remindnam about each tbt_lcreg row whose expiry date minus its
     * c_remindnd lead is at or before now, then flags c_remindstate so it is sent only once; usrid
     * is not read.
     */
    public String addTradeRemindinfoLCTimelimit(String usrid)
    {
        DBManipulation1 dbManipulation = null;
        ArrayList al_Tmp = new ArrayList();
        ArrayList al_Tmp2 = new ArrayList();
        String remindnam = "";
        String expirydate = "";
        String lcnum = "";
        String scnum = "";
        String remindman = "";
        String strSql = "";
        String strReturn = "";
        try
        {
            dbManipulation = new DBManipulation1("usr", tenantID);

            Timestamp oprTim = new Timestamp(System.currentTimeMillis());

            List usrLst = new ArrayList(usrPrmSesEJB.getUsrLstActive(""));

            // A null c_remindnd counts as zero, so such a row is picked up only once its expiry
            // date itself has passed.
            strSql = "select c_lcnum,c_expirydate,c_remindnam,c_scnum from tbt_lcreg where isnull(c_remindstate,'')!='Y' "
                    + "and (c_expirydate-isnull(c_remindnd,0))<='" + oprTim + "'";
            al_Tmp = dbManipulation.execSQL(strSql, 4);

            Iterator it = al_Tmp.iterator();
            while (it.hasNext())
            {
                al_Tmp2 = (ArrayList) it.next();

                lcnum = (al_Tmp2.get(0) == null) ? "" : al_Tmp2.get(0).toString().trim();
                remindnam = (al_Tmp2.get(2) == null) ? "" : al_Tmp2.get(2).toString().trim();
                expirydate = (al_Tmp2.get(1) == null) ? "" : al_Tmp2.get(1).toString().trim();
                expirydate = Utils.emptyStrReturn10LengthTimestamp(expirydate);
                scnum = (al_Tmp2.get(3) == null) ? "" : al_Tmp2.get(3).toString().trim();

                // Names in c_remindnam are separated by semicolons; an empty column splits into
                // one empty name and still produces one reminder with an empty c_remindman.
                String[] remindnams = remindnam.split(";");

                for (int k = 0; k < remindnams.length; k++)
                {
                    remindman = "";
                    if (!"".equals(remindnams[k]))
                    {
                        // Each name is matched against the login names of active users and the
                        // matching id is stored; an unmatched name also yields an empty
                        // c_remindman.
                        for (int i = 0; i < usrLst.size(); i = i + 4)
                        {
                            if (usrLst.get(i + 1) != null && ((String) usrLst.get(i + 1)).equals(remindnams[k]))
                            {
                                remindman = ((String) usrLst.get(i)).trim();
                                break;
                            }
                        }
                    }

                    String hintmsg = "合同 " + scnum + " 的信用证 " + lcnum + "，将在" + expirydate + "到期！请及时处理！";

                    strSql = "insert into tbt_traderemindinfo(c_remindid,c_remindman,c_hintmsg,c_producedate) values ('"
                            + "LOFCADVANCEREMINDDAYS','" + Utils.pasteStr(remindman) + "','"
                            + Utils.pasteStr(hintmsg) + "','" + oprTim + "')";
                    dbManipulation.execUpdate(strSql);
                }
                // The flag is set once per row after all its names are handled, unlike
                // addTradeRemindinfoLC, which sets its flag inside the recipient loop.
                strSql = "update tbt_lcreg set c_remindstate='Y' where c_lcnum='"
                        + Utils.pasteStr(lcnum) + "'";
                dbManipulation.execUpdate(strSql);
            }
        }
        catch (Exception ex)
        {
            System.out.println("TradeRemidBean-->addTradeRemindinfoLCTimelimit-->strSql:"
                    + strSql);
            log.writeLog("ERROR", "", "", "TradeRemidBean", "addTradeRemindinfoLCTimelimit", strSql);
            throw new EJBException(ex.getMessage());
        }
        finally
        {
            try
            {
                dbManipulation.disConnect();
            }
            catch (Exception ex)
            {
                System.out.println("TradeRemidBean---->addTradeRemindinfoLCTimelimit:关闭数据库失败:"
                        + ex.getMessage());
            }
        }

        return strReturn;
    }

    /**
     * Reminds the staff member stored on each tbt_salecontracth row with status 2, 8 or 6 whose
     * ship date, less the SALECONTRACTSHIPDATEREMINDDAYS option, is before now; each contract is
     * reminded once and usrid is not read.
     */
    public String addTradeRemindinfoShippingTimelimit(String usrid)
    {
        DBManipulation1 dbManipulation = null;
        ArrayList al_Tmp = new ArrayList();
        ArrayList al_Tmp2 = new ArrayList();
        String contractnum = "";
        String shipdate = "";
        String strSql = "";
        String strReturn = "";
        String remindman = "";
        try
        {
            dbManipulation = new DBManipulation1("usr", tenantID);

            Timestamp oprTim = new Timestamp(System.currentTimeMillis());

            String strRemindDays = optSesEJB.getOptVal("", "SALECONTRACTSHIPDATEREMINDDAYS");

            // A missing option falls back to "0", making the condition ship date < now.
            strRemindDays = Utils.nullToDefault(strRemindDays, "0");

            // The day count is inserted as a quoted literal, so the database converts it for the
            // subtraction; this test is a strict less-than, whereas the other methods use <=.
            strSql = "select c_contractnum,c_shipdate,c_stfnum from tbt_salecontracth where c_status in ('2','8','6') and isnull(c_remindstate,'')!='Y' "
                    + "and (c_shipdate-'" + strRemindDays + "')<'" + oprTim + "'";
            al_Tmp = dbManipulation.execSQL(strSql, 3);

            Iterator it = al_Tmp.iterator();
            while (it.hasNext())
            {
                al_Tmp2 = (ArrayList) it.next();

                contractnum = (al_Tmp2.get(0) == null) ? "" : al_Tmp2.get(0).toString().trim();
                shipdate = (al_Tmp2.get(1) == null) ? "" : al_Tmp2.get(1).toString().trim();
                shipdate = Utils.emptyStrReturn10LengthTimestamp(shipdate);
                // c_stfnum is used as the recipient directly, without the login-name lookup the
                // other methods perform.
                remindman = (al_Tmp2.get(2) == null) ? "" : al_Tmp2.get(2).toString().trim();

                String hintmsg = "合同 " + contractnum + " 的装运期限在" + shipdate + "到期!";

                strSql = "insert into tbt_traderemindinfo(c_remindid,c_remindman,c_hintmsg,c_producedate) values ("
                        + "'SALECONTRACTSHIPDATEREMINDDAYS','" + Utils.pasteStr(remindman) + "','"
                        + Utils.pasteStr(hintmsg) + "','" + oprTim + "')";
                dbManipulation.execUpdate(strSql);

                strSql = "update tbt_salecontracth set c_remindstate='Y' where c_contractnum='"
                        + Utils.pasteStr(contractnum) + "'";
                dbManipulation.execUpdate(strSql);
            }
        }
        catch (Exception ex)
        {
            System.out.println("TradeRemidBean-->addTradeRemindinfoShippingTimelimit-->strSql:"
                    + strSql);
            log.writeLog("ERROR", "", "", "TradeRemidBean", "addTradeRemindinfoShippingTimelimit", strSql);
            throw new EJBException(ex.getMessage());
        }
        finally
        {
            try
            {
                dbManipulation.disConnect();
            }
            catch (Exception ex)
            {
                System.out.println("TradeRemidBean---->addTradeRemindinfoShippingTimelimit:关闭数据库失败:"
                        + ex.getMessage());
            }
        }

        return strReturn;
    }

    /**
     * Notifies each name in the GATHERINGMATURITYREMINDMAN option about every tbt_shipmenth row
     * with status 2, c_balastatus 0 or 1 and a gathering term at or before now, then flags
     * c_remindstate; usrid is not read.
     */
    public String addTradeRemindinfoGathtimelimit(String usrid)
    {
        DBManipulation1 dbManipulation = null;
        ArrayList al_Tmp = new ArrayList();
        ArrayList al_Tmp2 = new ArrayList();
        String shipmentnum = "";
        String gatheringterm = "";
        String strSql = "";
        String strReturn = "";

        try
        {
            dbManipulation = new DBManipulation1("usr", tenantID);

            Timestamp oprTim = new Timestamp(System.currentTimeMillis());

            String strRemindman = optSesEJB.getOptVal("", "GATHERINGMATURITYREMINDMAN");
            strRemindman = Utils.nullToDefault(strRemindman, "");
            // Names are comma-separated and used as written; an empty or missing option splits
            // into one empty name, so each row still gets one reminder with an empty c_remindman.
            String[] remindmans = strRemindman.split(",");

            // A null c_gatheringterm is replaced with 3000-01-01, which keeps such rows out of the
            // result until that date.
            strSql = "select c_shipmentnum,c_gatheringterm from tbt_shipmenth where c_status='2' and c_balastatus in ('0','1') "
                    + "and isnull(c_gatheringterm,'3000-01-01')<='" + oprTim + "'" + " and isnull(c_remindstate,'')!='Y'";
            al_Tmp = dbManipulation.execSQL(strSql, 2);

            Iterator it = al_Tmp.iterator();
            while (it.hasNext())
            {
                al_Tmp2 = (ArrayList) it.next();

                shipmentnum = (al_Tmp2.get(0) == null) ? "" : al_Tmp2.get(0).toString().trim();
                gatheringterm = (al_Tmp2.get(1) == null) ? "" : al_Tmp2.get(1).toString().trim();
                gatheringterm = Utils.emptyStrReturn10LengthTimestamp(gatheringterm);

                String hintmsg = "发票 " + shipmentnum + " 已在" + gatheringterm + "到期！";

                for (int t = 0; t < remindmans.length; t++)
                {
                    strSql = "insert into tbt_traderemindinfo(c_remindid,c_remindman,c_hintmsg,c_producedate) values ("
                            + "'GATHERINGMATURITYREMINDMAN','" + Utils.pasteStr(remindmans[t])
                            + "','" + Utils.pasteStr(hintmsg) + "','" + oprTim + "')";

                    dbManipulation.execUpdate(strSql);
                }
                // Set once per shipment after all recipients are inserted; a failure on any insert
                // leaves the row unflagged, so it is selected again on the next run.
                strSql = "update tbt_shipmenth set c_remindstate='Y' where c_shipmentnum='"
                        + Utils.pasteStr(shipmentnum) + "'";
                dbManipulation.execUpdate(strSql);
            }
        }
        catch (Exception ex)
        {
            System.out.println("TradeRemidBean-->addTradeRemindinfoGathtimelimit-->strSql:"
                    + strSql);
            log.writeLog("ERROR", "", "", "TradeRemidBean", "addTradeRemindinfoGathtimelimit", strSql);
            throw new EJBException(ex.getMessage());
        }
        finally
        {
            try
            {
                dbManipulation.disConnect();
            }
            catch (Exception ex)
            {
                System.out.println("TradeRemidBean---->addTradeRemindinfoGathtimelimit:关闭数据库失败:"
                        + ex.getMessage());
            }
        }

        return strReturn;
    }

}
