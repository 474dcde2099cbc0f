/*
 * Lists the open collection-plan rows of sales contracts that the current user may see, together
 * with each contract's amount still unpaid. YGenerateContractGather reads the tenant's options,
 * permission groups, active user list and module permissions through the four collaborator fields.
 * It turns them into a WHERE fragment that limits rows by salesperson, follow-up staff and
 * customer numbers. It then adds a checked ORDER BY and runs the query through DBManipulation1.
 * sqlText escapes every single value placed inside a quoted SQL literal, and the collaborator
 * fields must be assigned before the query method runs.
 */
package trade.earnest;
import common.db.DBManipulation1;
import common.log.Logger;
import common.utils.Utils;
import enterepknl.OptSesEJBBean;
import enterepknl.UsrPrmSesEJBBean;

import enterepusr.EntUsrSesBean;

import gesman.GesManSesBean;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * 尾款跟踪操作类
 */
public class EarnestAmtBean {
    /**
     * Shared by all instances; the query method writes the failing SQL text to it when an
     * exception is caught.
     */
    static Logger log = new Logger();

    /**
     * The query method calls these collaborators without null checks, so each one must be set
     * before YGenerateContractGather is called.
     */
    UsrPrmSesEJBBean usrPrmSesEJB = null;
    OptSesEJBBean optSesEJB = null;
    EntUsrSesBean entUsrSes = null;
    GesManSesBean gesManSes = null;

    /**
     * 取收款类型为0、合同状态为2或6、计划状态为空且已收金额小于合同金额的收款计划数据
     *
     * @param tenantID 租户
     * @param usr_id   当前用户
     * @param colid    排序字段,为空时按 pdate
     * @param strorder 排序方向,为空时为 desc
     * @return 查询结果
     */
    private ArrayList YGenerateContractGather(String tenantID, String usr_id, String colid,
                                             String strorder) {
        // Declared outside the try so the catch block can log whatever SQL had been built; it is
        // still empty if the failure comes before assembly.
        String strSql = "";
        // Starts as an empty list, so a query that finds no rows returns an empty list rather
        // than null.
        ArrayList result = new ArrayList();
        DBManipulation1 dbManipulation = null;
        try {
            // Opens the "usr" connection; the finally block at the end disconnects it whether the
            // query succeeds or fails.
            dbManipulation = new DBManipulation1("usr");

            // Becomes Y when the user belongs to the watalltrk user group; Y later bypasses every
            // row restriction and leaves strWhere empty.
            String flag = "N";
            Vector trkUsers = usrPrmSesEJB.getSubPrmGrpOrUsrDtl(tenantID,
                    "watalltrk", new Character('U'));
            if (trkUsers.contains(usr_id)) {
                flag = "Y";
            }
            String stfnam = "";
            // The active user list is flat, four entries per user, so the loop steps by 4; entry i
            // is compared with usr_id and entry i+1 is read as the name, e.g. a user at positions
            // 8 to 11 has the name at 9.
            List usrLst1 = new ArrayList(usrPrmSesEJB.getUsrLstActive(tenantID));
            // With an empty usr_id the name scan is skipped and stfnam stays empty, which is what
            // getDptmanager then receives.
            if (!"".equals(usr_id)) {
                for (int i = 0; i < usrLst1.size(); i += 4) {
                    if (((String) usrLst1.get(i + 0)).equals(usr_id)) {
                        stfnam = ((String) usrLst1.get(i + 1)).trim();
                        break;
                    }
                }
            }
            // PURADMINMODE picks the filtering branch below: T or M each have a branch, and any
            // other value, including a missing one turned into "", leaves strWhere empty, so no
            // user filter applies.
            String dptadminflag = optSesEJB.getOptVal(tenantID, "PURADMINMODE");
            if (dptadminflag == null) {
                dptadminflag = "";
            }
            HashMap hmDptcod = new HashMap();
            ArrayList alDptcod = new ArrayList();
            String dptcod = "";
            // Managed departments are only loaded in M mode; otherwise alDptcod stays an empty
            // list.
            if (dptadminflag.equals("M")) {
                hmDptcod = entUsrSes.getDptmanager(tenantID, stfnam);
                // Each element of the Record list is itself a list whose element 0 is read later
                // as a department code.
                alDptcod = (ArrayList) hmDptcod.get("Record");
            }
            String sysflag = "N";
            Vector adminUsers = usrPrmSesEJB.getSubPrmGrpOrUsrDtl(
                    tenantID,
                    "systemadmin", new Character('U'));
            if (adminUsers.contains(usr_id)) {
                sysflag = "Y";
            }
            String stfnum = "";
            // Second scan of the same flat list, this time reading the staff number at offset i+2;
            // with no match stfnum stays empty.
            for (int i = 0; i < usrLst1.size(); i += 4) {
                if (((String) usrLst1.get(i)).equals(usr_id)) {
                    stfnum = ((String) usrLst1.get(i + 2)).trim();
                    break;
                }
            }
            // 无工号时不按跟单员筛选, 否则空工号会匹配所有未填跟单员的合同
            String followCond = "".equals(stfnum) ? "" : " or sh.c_followman='" + sqlText(stfnum) + "' ";
            String strWhere = "";
            // Starts as the literal '' so the IN list is never empty and every later append can
            // begin with a comma unconditionally; e.g. adding 'u1','u2' gives '','u1','u2'.
            String stfnumS = "''";
            // Module permissions for T0189. The positions read are 0 add, 2 department display, 3
            // department delete, 5 display and 6 delete, and only the two display flags change the
            // query.
            Vector vectorModprm = usrPrmSesEJB.getModprm(usr_id,
                    "T0189", tenantID);
            String isDsp = "";
            String isDspdpt = "";
            String isAdd = "";
            String isDel = "";
            String isDeldpt = "";
            String amtflag = "";
            // With an empty vector every flag stays "", so isDsp is not T and isDspdpt is "",
            // which leads to the current-user branch.
            if (vectorModprm.size() > 0 && vectorModprm != null) {
                isDsp = (vectorModprm.get(5)).toString();
                if (isDsp == null) {
                    isDsp = "";
                }
                isDspdpt = (vectorModprm.get(2)).toString();
                //部门--全部则为'T'
                isDspdpt = Utils.nullToDefault(isDspdpt, "");
                isAdd = vectorModprm.get(0).toString();
                isAdd = Utils.nullToDefault(isAdd, "");
                isDel = (vectorModprm.get(6)).toString();
                isDel = Utils.nullToDefault(isDel, "");
                isDeldpt = vectorModprm.get(3).toString();
                isDeldpt = Utils.nullToDefault(isDeldpt, "");
            }

            // isolate decides which customer lookup is used, Y for getUsrAloneGesById and N for
            // getGesnumByUsrid; any other value, including null, adds no condition in the branch
            // reached.
            String isolate = optSesEJB.getOptVal(tenantID, "GESTRKORDBYSALEFLG"); //同时按b_gesman.c_stfnum和b_gesman.c_followman进行区分
            // A fresh copy of the active user list; this copy is the one handed to every
            // getStfcode call below.
            usrLst1 = new ArrayList(usrPrmSesEJB.getUsrLstActive(tenantID));
            // The first element of the returned vector is taken as the user's department code;
            // when nothing comes back dptcod remains "".
            Vector vectorDptcod = (Vector) entUsrSes.getDptNumAndNamViaStfNum(
                    "", stfnum);
            if (vectorDptcod != null && vectorDptcod.size() > 0) {
                dptcod = (String) vectorDptcod.get(0);
            }
            dptcod = Utils.nullToDefault(dptcod, "");
            // Full-view users (watalltrk member or display flag T) get no extra WHERE condition at
            // all.
            if ("Y".equals(flag) || "T".equals(isDsp)) {
                strWhere = "";
            } else {
                // In T mode, isDspdpt "" means only the user's own rows and T means the
                // department's rows; any other isDspdpt value leaves strWhere empty.
                if ("T".equals(dptadminflag)) {
                    if ("".equals(isDspdpt)) { //当前人(包含跟单)
                        if ("Y".equals(isolate)) { //同时按b_gesman.c_stfnum和b_gesman.c_followman进行区分 只对当前用户亲经销商和包含跟单经手人
                            // The lookup argument is a one-element JSON array holding the user id
                            // under the key usrid, built by plain concatenation.
                            String strJson1 = "[{\"usrid\":\"" + usr_id +
                                    "\"}]";
                            // Each customer number in the returned set is trimmed, escaped, quoted
                            // and followed by a comma, so a set {A, B} gives 'A','B', before the
                            // trim below.
                            HashSet gesmanNameA = gesManSes.getUsrAloneGesById(
                                    "", strJson1);
                            String aloneGes = "";
                            if (!gesmanNameA.isEmpty()) {
                                Iterator itA = gesmanNameA.iterator();
                                while (itA.hasNext()) {
                                    String gesnumA = itA.next().toString().
                                            trim();
                                    aloneGes += "'" + sqlText(gesnumA) +
                                            "'" + ",";
                                }
                                // Drops the trailing comma, e.g. 'A','B', becomes 'A','B'.
                                if (aloneGes.length() > 0) {
                                    aloneGes = aloneGes.substring(0,
                                            aloneGes.length() - 1); //去掉最后","
                                }
                            }
                            // The OR clause is only added when at least one customer number
                            // exists, so the SQL never contains an empty in ().
                            if (!"".equals(aloneGes.trim())) {
                                aloneGes = " or sh.c_gesnum in (" + aloneGes +
                                        ")";
                            }
                            //所有按经手人相关单据显示的类型
                            strWhere =
                                    " and (sh.c_stfnum='" + sqlText(usr_id) + "'" +
                                    followCond +
                                    aloneGes + ")";
                        } else if ("N".equals(isolate)) {
                            // Same shape as the Y case, but the customer numbers come from
                            // getGesnumByUsrid.
                            String strJson = "[{\"usrid\":\"" + usr_id +
                                    "\"}]";
                            HashSet gesmanName = gesManSes.getGesnumByUsrid(
                                    "", strJson);
                            String strIn = "";
                            if (!gesmanName.isEmpty()) {
                                Iterator it = gesmanName.iterator();
                                while (it.hasNext()) {
                                    String gesnum = it.next().toString().trim();
                                    strIn += "'" + sqlText(gesnum) + "'" +
                                            ",";
                                }
                                if (strIn.length() > 0) {
                                    strIn = strIn.substring(0, strIn.length() - 1); //去掉最后","
                                }
                            }
                            if (!"".equals(strIn.trim())) {
                                strIn = " or sh.c_gesnum in (" + strIn + ")";
                            }
                            strWhere =
                                    " and (sh.c_stfnum='" + sqlText(usr_id) + "' " +
                                    followCond + strIn +
                                    ")";
                        }
                    } else
                    if ("T".equals(isDspdpt)) { //部门--全部记录
                        if ("Y".equals(isolate)) { //同时按b_gesman.c_stfnum和b_gesman.c_followman进行区分 对当前部门用户亲经销商和包含跟单经手人
                            String strJson1 = "[{\"usrid\":\"" + usr_id +
                                    "\"}]";
                            HashSet gesmanNameA = gesManSes.getUsrAloneGesById(
                                    "", strJson1);
                            String aloneGes = "";
                            if (!gesmanNameA.isEmpty()) {
                                Iterator itA = gesmanNameA.iterator();
                                while (itA.hasNext()) {
                                    String gesnumA = itA.next().toString().
                                            trim();
                                    aloneGes += "'" + sqlText(gesnumA) +
                                            "'" + ",";
                                }
                                if (aloneGes.length() > 0) {
                                    aloneGes = aloneGes.substring(0,
                                            aloneGes.length() - 1); //去掉最后","
                                }
                            }
                            if (!"".equals(aloneGes.trim())) {
                                aloneGes = " or sh.c_gesnum in (" + aloneGes +
                                        ")";
                            }
                            //所有按经手人相关单据显示的类型
                            if (!dptcod.equals("")) {
                                if (!entUsrSes.getStfcode(dptcod, usrLst1)
                                        .trim().equals("")) {
                                    stfnumS = stfnumS + "," +
                                            entUsrSes.getStfcode(dptcod, usrLst1);
                                }
                            }
                            // With no department found the condition is c_stfnum in (''), so rows
                            // then match only through follow-up staff or customer numbers.
                            strWhere =
                                    " and (sh.c_stfnum in (" + stfnumS + ")" +
                                    followCond +
                                    aloneGes + ")";
                        } else if ("N".equals(isolate)) {
                            String strJson = "[{\"usrid\":\"" + usr_id +
                                    "\"}]";
                            HashSet gesmanName = gesManSes.getGesnumByUsrid(
                                    "", strJson);
                            String strIn = "";
                            if (!gesmanName.isEmpty()) {
                                Iterator it = gesmanName.iterator();
                                while (it.hasNext()) {
                                    String gesnum = it.next().toString().trim();
                                    strIn += "'" + sqlText(gesnum) + "'" +
                                            ",";
                                }
                                if (strIn.length() > 0) {
                                    strIn = strIn.substring(0, strIn.length() - 1); //去掉最后","
                                }
                            }
                            if (!"".equals(strIn.trim())) {
                                strIn = " or sh.c_gesnum in (" + strIn + ")";
                            }
                            // dptcod was already defaulted after the department lookup, so this
                            // repeat does not change it.
                            dptcod = Utils.nullToDefault(dptcod, "");
                            if (!dptcod.equals("")) {
                                if (!entUsrSes.getStfcode(dptcod, usrLst1)
                                        .trim().equals("")) {
                                    stfnumS = stfnumS + "," +
                                            entUsrSes.getStfcode(dptcod, usrLst1);
                                }
                            }
                            // strWhere is still empty at this point, so prepending it has the same
                            // effect as a plain assignment.
                            strWhere = strWhere +
                                    " and (sh.c_stfnum in (" + stfnumS + ")" +
                                    followCond +
                                    strIn + ")";
                        }
                    }
                } else if ("M".equals(dptadminflag)) {
                    // M mode for a user who manages no department and has no department-wide
                    // display right: only the user's own rows, as in T mode.
                    if (alDptcod.size() == 0 &&
                        !"T".equals(isDspdpt)) { //当前人(包含跟单)
                        if ("Y".equals(isolate)) { //同时按b_gesman.c_stfnum和b_gesman.c_followman进行区分 只对当前用户生效,包含跟单经手人
                            String strJson1 = "[{\"usrid\":\"" + usr_id +
                                    "\"}]";

                            // Customer numbers tied to this user alone, collected into the same
                            // kind of quoted, comma-joined list as in the T branch.
                            HashSet gesmanNameA = gesManSes.getUsrAloneGesById(
                                    "", strJson1);
                            String aloneGes = "";
                            if (!gesmanNameA.isEmpty()) {
                                Iterator itA = gesmanNameA.iterator();
                                while (itA.hasNext()) {
                                    String gesnumA = itA.next().toString().
                                            trim();
                                    aloneGes += "'" + sqlText(gesnumA) +
                                            "'" + ",";
                                }
                                if (aloneGes.length() > 0) {
                                    aloneGes = aloneGes.substring(0,
                                            aloneGes.length() - 1); //去掉最后","
                                }

                            }
                            if (!"".equals(aloneGes.trim())) {
                                aloneGes = " or sh.c_gesnum in (" + aloneGes +
                                        ")";
                            }
                            //所有按经手人相关单据显示的类型
                            strWhere = strWhere +
                                    " and (sh.c_stfnum='" + sqlText(usr_id) + "'" +
                                    followCond +
                                    aloneGes + ")";
                        } else if ("N".equals(isolate)) {
                            String strJson = "[{\"usrid\":\"" + usr_id +
                                    "\"}]";

                            // N variant: customer numbers come from getGesnumByUsrid rather than
                            // getUsrAloneGesById.
                            HashSet gesmanName = gesManSes.getGesnumByUsrid(
                                    "", strJson);
                            String strIn = "";
                            if (!gesmanName.isEmpty()) {
                                Iterator it = gesmanName.iterator();
                                while (it.hasNext()) {
                                    String gesnum = it.next().toString().trim();
                                    strIn += "'" + sqlText(gesnum) + "'" +
                                            ",";
                                }
                                if (strIn.length() > 0) {
                                    strIn = strIn.substring(0, strIn.length() - 1); //去掉最后","
                                }
                            }
                            if (!"".equals(strIn.trim())) {
                                strIn = " or sh.c_gesnum in (" + strIn + ")";
                            }
                            strWhere =
                                    " and (sh.c_stfnum='" + sqlText(usr_id) + "' " +
                                    followCond + strIn +
                                    ")";
                        }
                    } else if (alDptcod.size() > 0) {
                        if ("Y".equals(isolate)) { //同时按b_gesman.c_stfnum和b_gesman.c_followman进行区分 对当前不要用户包含跟单经手人
                            String strJson1 = "[{\"usrid\":\"" + usr_id +
                                    "\"}]";
                            HashSet gesmanNameA = gesManSes.getUsrAloneGesById(
                                    "", strJson1);
                            String aloneGes = "";
                            if (!gesmanNameA.isEmpty()) {
                                Iterator itA = gesmanNameA.iterator();
                                while (itA.hasNext()) {
                                    String gesnumA = itA.next().toString().
                                            trim();
                                    aloneGes += "'" + sqlText(gesnumA) +
                                            "'" + ",";
                                }
                                if (aloneGes.length() > 0) {
                                    aloneGes = aloneGes.substring(0,
                                            aloneGes.length() - 1); //去掉最后","
                                }
                            }
                            if (!"".equals(aloneGes.trim())) {
                                aloneGes = " or sh.c_gesnum in (" + aloneGes +
                                        ")";
                            }
                            boolean conDpt = false;
                            // For each managed department its staff codes are appended to stfnumS,
                            // and then the user's own id is appended if it is not yet an entry of
                            // stfnumS.
                            for (int i = 0; i < alDptcod.size(); i++) {
                                //匹配所有的实力为被管理的本部门
                                String pdCode = ( (ArrayList)
                                                 alDptcod.get(i)).get(0).
                                        toString().trim();
                                String strStfnumTemp = entUsrSes.getStfcode(pdCode,
                                        usrLst1);
                                if (strStfnumTemp != null &&
                                    !strStfnumTemp.equals("")) {
                                    stfnumS = stfnumS + "," +
                                            strStfnumTemp; //添加部门员工
                                }
                                // indexOf looks for the quoted id, e.g. 'u1', in the accumulated
                                // list; conDpt records that the id had to be added.
                                int nI = stfnumS.indexOf("'" + sqlText(usr_id) + "'");
                                if (nI == -1) { //判断是否已经添加
                                    //不包括本人时,将本人添加进去
                                    stfnumS += "," + "'" + sqlText(usr_id) + "'";
                                    conDpt = true;
                                }
                            }
                            // The user's own department is added on top only when department-wide
                            // display is granted and the id had to be appended in the loop.
                            if ("T".equals(isDspdpt) && conDpt) {
                                dptcod = Utils.nullToDefault(dptcod, "");
                                if (!dptcod.equals("")) {
                                    if (!entUsrSes.getStfcode(dptcod, usrLst1).trim().
                                        equals("")) {
                                        stfnumS = stfnumS + "," +
                                                entUsrSes.getStfcode(dptcod,
                                                usrLst1);
                                    }
                                }
                            }
                            // Replaces strWhere completely, so the condition holds the
                            // managed-department staff, the follow-up staff and any customer
                            // numbers.
                            strWhere = " and (sh.c_stfnum in (" + stfnumS +
                                       ")" + followCond +
                                       aloneGes + ")";
                        }

                        // A separate if rather than else-if, but isolate cannot equal both Y and
                        // N, so at most one of the two blocks builds strWhere.
                        if ("N".equals(isolate)) {
                            // Starts true and turns false when the user's own id is among some
                            // managed department's staff codes.
                            boolean conDpt = true;
                            for (int i = 0; i < alDptcod.size(); i++) {
                                //匹配所有的实力为被管理的本部门
                                String pdCode = ( (ArrayList)
                                                 alDptcod.get(i)).get(0).
                                        toString().trim();
                                // As in the Y path, the managed departments' staff codes are
                                // added to stfnumS.
                                String strStfnumTemp = entUsrSes.getStfcode(pdCode,
                                        usrLst1);
                                if (strStfnumTemp != null &&
                                    !strStfnumTemp.equals("")) {
                                    stfnumS = stfnumS + "," +
                                            strStfnumTemp; //添加部门员工
                                    if (strStfnumTemp.indexOf("'" + sqlText(usr_id) + "'") != -1) {
                                        conDpt = false;
                                    }
                                }

                            }
                            String strJson = "[{\"usrid\":\"" + usr_id +
                                    "\"}]";
                            HashSet gesmanName = gesManSes.getGesnumByUsrid(
                                    "", strJson);
                            String strIn = "";
                            if (!gesmanName.isEmpty()) {
                                Iterator it = gesmanName.iterator();
                                while (it.hasNext()) {
                                    String gesnum = it.next().toString().trim();
                                    strIn += "'" + sqlText(gesnum) + "'" +
                                            ",";
                                }
                                if (strIn.length() > 0) {
                                    strIn = strIn.substring(0, strIn.length() - 1); //去掉最后","
                                }
                            }

                            if (!"".equals(strIn.trim())) {
                                strIn = " or sh.c_gesnum in (" + strIn + ")";
                            }

                            // With department-wide display and conDpt still true, the staff of
                            // the user's own department are added to the managed staff.
                            if ("T".equals(isDspdpt) && conDpt) {
                                dptcod = Utils.nullToDefault(dptcod, "");
                                if (!dptcod.equals("")) {
                                    if (!entUsrSes.getStfcode(dptcod, usrLst1).trim().
                                        equals("")) {
                                        stfnumS = stfnumS + "," +
                                                entUsrSes.getStfcode(dptcod,
                                                usrLst1);
                                    }
                                }
                                strWhere =
                                        " and (sh.c_stfnum in (" + stfnumS +
                                        ")" +
                                        followCond +
                                        strIn + ")";
                            } else {
                                // Otherwise the condition holds the managed staff and the user's
                                // own rows plus follow-up staff and customer numbers.
                                strWhere =
                                        " and (sh.c_stfnum in (" + stfnumS + ") or sh.c_stfnum='" + sqlText(usr_id) + "' " +
                                        followCond + strIn +
                                        ")";
                            }
                        }
                    } else if ("T".equals(isDspdpt)) { //部门--全部记录
                        if ("Y".equals(isolate)) { //同时按b_gesman.c_stfnum和b_gesman.c_followman进行区分 对当前用户包含跟单经手人
                            String strJson1 = "[{\"usrid\":\"" + usr_id +
                                    "\"}]";
                            HashSet gesmanNameA = gesManSes.getUsrAloneGesById(
                                    "", strJson1);
                            String aloneGes = "";
                            if (!gesmanNameA.isEmpty()) {
                                Iterator itA = gesmanNameA.iterator();
                                while (itA.hasNext()) {
                                    String gesnumA = itA.next().toString().
                                            trim();
                                    aloneGes += "'" + sqlText(gesnumA) +
                                            "'" + ",";
                                }
                                if (aloneGes.length() > 0) {
                                    aloneGes = aloneGes.substring(0,
                                            aloneGes.length() - 1); //去掉最后","
                                }
                            }
                            if (!"".equals(aloneGes.trim())) {
                                aloneGes = " or sh.c_gesnum in (" + aloneGes +
                                        ")";
                            }
                            //所有按经手人相关单据显示的类型
                            if (!dptcod.equals("")) {
                                if (!entUsrSes.getStfcode(dptcod, usrLst1)
                                        .trim().equals("")) {
                                    stfnumS = stfnumS + "," +
                                            entUsrSes.getStfcode(dptcod, usrLst1);
                                }
                            }
                            // strWhere is still empty on entry, so this works as an assignment of
                            // the department condition.
                            strWhere = strWhere +
                                    " and (sh.c_stfnum in (" + stfnumS + ")" +
                                    followCond +
                                    aloneGes + ")";
                        } else if ("N".equals(isolate)) {
                            String strJson = "[{\"usrid\":\"" + usr_id +
                                    "\"}]";
                            HashSet gesmanName = gesManSes.getGesnumByUsrid(
                                    "", strJson);
                            String strIn = "";
                            if (!gesmanName.isEmpty()) {
                                Iterator it = gesmanName.iterator();
                                while (it.hasNext()) {
                                    String gesnum = it.next().toString().trim();
                                    strIn += "'" + sqlText(gesnum) + "'" +
                                            ",";
                                }
                                if (strIn.length() > 0) {
                                    strIn = strIn.substring(0, strIn.length() - 1); //去掉最后","
                                }
                            }
                            if (!"".equals(strIn.trim())) {
                                strIn = " or sh.c_gesnum in (" + strIn + ")";
                            }
                            if (!dptcod.equals("")) {
                                if (!entUsrSes.getStfcode(dptcod, usrLst1)
                                        .trim().equals("")) {
                                    stfnumS = stfnumS + "," +
                                            entUsrSes.getStfcode(dptcod, usrLst1);
                                }
                            }
                            // Same department IN list as the Y case, with the customer numbers
                            // from getGesnumByUsrid as the third alternative.
                            strWhere = strWhere +
                                    " and (sh.c_stfnum in (" + stfnumS + ")" +
                                    followCond +
                                    strIn + ")";
                        }
                    }
                }
            }

            //收款类型为0且合同状态为2或6且计划状态为空且已收金额小于合同金额
            //排序字段和排序方向只接受合法的值,其余按默认处理
            if (colid == null || "".equals(colid)
                    || !colid.trim().matches("[A-Za-z_][A-Za-z0-9_.]*")) {
                colid = " pdate ";
            }
            // Only asc or desc in any letter case are kept; anything else, including null or
            // blank, becomes desc.
            if (strorder == null || "".equals(strorder)
                    || !("asc".equalsIgnoreCase(strorder.trim())
                         || "desc".equalsIgnoreCase(strorder.trim()))) {
                strorder = "desc";
            }
            // Joins each contract header to its collection plan rows. pendpay is the contract
            // amount minus the sum of type P gathering amounts, e.g. 1000 minus 300 and 200 gives
            // 500. The same comparison in the WHERE keeps only contracts with pendpay above zero,
            // and each plan row of a contract repeats the same pendpay.
            strSql = "select " +
                     "sh.c_contractnum as contract," +
                     "sh.c_gesnam as gesnam," +
                     "sh.c_stfnam as stfnam," +
                     "sh.c_cursys as cursys," +
                     "sh.c_exrate as exrate ," +
                     "gh.c_plandate as pdate," +
                     "gh.c_planamt as amt," +
                     "gh.c_remark as remark," +
                     "gh.c_seqno," +
                     "(isnull(sh.c_amt,0)-isnull((select sum(isnull(tg.c_amt,'0.00')) from DBA.tbt_gathering as tg where sh.c_contractnum=tg.c_contractnum and tg.c_type='P'),0.00)) as pendpay " +
                     " from tbt_salecontracth as sh,tbt_gatherplan as gh " +
                     " where sh.c_contractnum=gh.c_contractnum " +
                     "and gh.c_gathertype='0' " +
                     " and sh.c_status in ('2','6')" +
                     " and isnull(gh.c_status,'')='' " +
                     //已收款金额小于合同总金额
                     " and isnull(sh.c_amt,0)>isnull((select sum(isnull(tg.c_amt,'0.00')) from DBA.tbt_gathering as tg where sh.c_contractnum=tg.c_contractnum and tg.c_type='P'),0.00) " +
                     strWhere + " order by " + colid + " " + strorder;

            // Runs the assembled statement; its rows become the return value.
            result = dbManipulation.execSQL(strSql, 10);
        } catch (Exception ex) {
            // The exception is reported to standard output and the logger and rethrown, so the
            // caller does not take a failure for an empty result.
            System.out.println("EarnestAmtBean-->YGenerateContractGather-->strSQL:" + strSql);
            log.writeLog("ERROR", "", "",
                         "EarnestAmtBean", "YGenerateContractGather", strSql);
            System.out.println("出现异常：EarnestAmtBean--->YGenerateContractGather:" + ex.getMessage());
            throw new javax.ejb.EJBException(ex.getMessage());
        } finally {
            try {
                // Disconnect errors are ignored so they cannot replace the result already
                // obtained.
                dbManipulation.disConnect();
            } catch (Exception eee1) {
            }
        }
        return result;
    }

    /**
     * 将文本转为 SQL 字符串字面量内容(单引号加倍)
     */
    private static String sqlText(String value) {
        // Doubles each single quote so the value stays inside its quoted literal, e.g. O'Brien
        // becomes O''Brien; null is returned unchanged, and string concatenation then renders it
        // as the text null.
        return value == null ? null : value.replace("'", "''");
    }


}
