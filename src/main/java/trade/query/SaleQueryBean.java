/*
 * Builds sales and receipt (gathering) reports and reverses receipt settlements in a trade
 * database through DBManipulation1. Each public method opens its own connection and closes it in a
 * finally block. Report methods assemble SQL text, run it, copy each result row into a new
 * ArrayList and return a HashMap holding Record (the row lists), allCount (a count as text) and
 * columns (comma-separated names in row order). getSaleGathering funnels four overloads into one
 * map-driven method that picks a query by tabvalue, narrows rows by the caller's permissions and
 * may append a totals row. doBackGatheringG cancels a receipt inside one transaction, returns a
 * status code, and relies on the recursive deleteAlllistni to remove chained receipt rows.
 */
package trade.query;

import common.db.DBManipulation1;
import common.log.Logger;
import common.utils.Utils;

import doclib.ExceptionHandle;

import enterepknl.OptSesEJBBean;
import enterepknl.UsrPrmSesEJBBean;

import enterepusr.EntUsrSesBean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.ejb.EJBException;
import javax.naming.InitialContext;

import org.apache.commons.lang.StringUtils;

/**
 * 产品销售报表
 */
public class SaleQueryBean {
    /**
     * Option lookup helper; getSaleGathering reads the GATHERAUDITIONSET and PURADMINMODE options
     * through getOptVal, passing the tenant name.
     */
    OptSesEJBBean optSesEJB = null;

    /**
     * Permission lookup helper; getSaleGathering uses it for the watalltrk user list, two module
     * flags and the user's name and staff values.
     */
    UsrPrmSesEJBBean usrPrmSesEJB = null;

    /**
     * Department helper; it is used only in manager mode to list a manager's departments and the
     * staff codes under them.
     */
    EntUsrSesBean entUsrSes = null;

    /**
     * Shared by every instance; each failure path writes the class and method name together with
     * the SQL text or the exception message.
     */
    static Logger log = new Logger();

    /**
     * 构造函数
     */
    public SaleQueryBean() {
        // The three helpers are built with new. Any failure while constructing them is logged and
        // rethrown as an EJBException carrying the text that ExceptionHandle produces for code 3,
        // so a caller never receives a half-built instance.
        try {
            InitialContext ic = new InitialContext();

            optSesEJB = new OptSesEJBBean();

            usrPrmSesEJB = new UsrPrmSesEJBBean();

            entUsrSes = new EntUsrSesBean();

        } catch (Exception ex) {
            log.writeLog(Logger.ERROR, "", "", "GoodSet", "GoodSet()", ex
                    .getMessage());
            String error = ExceptionHandle.exceptionHandle(3, ex.getMessage());
            throw new EJBException(error);
        }
    }

    /**
     * 取销售额排名前 order 名的客户
     */
    public HashMap getSaleOrder(String strwhere, String order) {
        // order must be integer text. This parse runs before the try block, so a
        // NumberFormatException leaves without opening a connection and without writing a log
        // entry.
        int ordernum = Integer.valueOf(order);
        HashMap hm = new HashMap();
        DBManipulation1 dbManipulation = null;
        ArrayList arraylist = new ArrayList();
        ArrayList al_Tmp = new ArrayList();
        ArrayList al_Tmp2 = new ArrayList();
        String strSql = "";
        int count = 0;
        String strcolumns = "";

        try {
            dbManipulation = new DBManipulation1("usr");
            // Ranks customers of shipments whose header status is '2' by the sum of line amounts
            // times the header exchange rate, where a rate of 0 counts as 1. For example, a line
            // of 100 at rate 0 and a line of 50 at rate 7 give 100 + 350 = 450. strwhere is
            // spliced in right after the status test, so it must be empty or start with ' and '.
            strSql = "select top "
                    + ordernum
                    + " h.c_gescod,h.c_gesnam ,sum(d.c_amt*(if h.c_exchangerate=0 then 1 else  h.c_exchangerate endif)) as totalamt "
                    + "from tbt_shipmenth h,tbt_shipmentd d "
                    + "where h.c_shipmentnum=d.c_shipmentnum and "
                    + "h.c_status='2' "
                    + strwhere
                    + " group by h.c_gescod,h.c_gesnam"
                    + " order by totalamt desc ";
            al_Tmp = dbManipulation.execSQL(strSql, 3);

            // Copies the customer code, customer name and total of each ranked row into a fresh
            // list; count ends equal to the number of rows returned, at most ordernum.
            Iterator it = al_Tmp.iterator();
            while (it.hasNext()) {
                ArrayList al = new ArrayList();
                al_Tmp2 = (ArrayList) it.next();
                al.add(al_Tmp2.get(0));
                al.add(al_Tmp2.get(1));
                al.add(al_Tmp2.get(2));
                arraylist.add(al);
                count++;
            }

            // The names line up with the three row positions; callers read cells by these names
            // and positions.
            strcolumns = "gesnum,gesnam,totalamt";

            hm.put("Record", arraylist);
            hm.put("allCount", String.valueOf(count));
            hm.put("columns", strcolumns);
            return hm;
        } catch (Exception ex) {
            log.writeLog(Logger.ERROR, "", "", "SaleQueryBean", "getSaleOrder",
                    strSql);
            throw new EJBException(ex.getMessage());
        } finally {
            try {
                dbManipulation.disConnect();
            } catch (Exception ex) {
                System.out.println("SaleQueryBean---->getSaleOrder:\u5173\u95ed\u6570\u636e\u5e93\u5931\u8d25:"
                                + ex.getMessage());
            }
        }
    }

    /**
     * 根据收汇记录查出明细
     */
    public HashMap getSaleGathering(String bdate, String edate, String gesnam,
            String stfnam, String dptnum, String contractnum,
            String shipmentnum, String strwhere, String vprint, String CurSys) {
        // Ten-argument form. The empty tenant falls back to the DBA database, the empty tabvalue
        // selects the default receipt query, and usr_id and gesnum are passed as empty strings, so
        // no permission filter is added and customers are matched by name.
        return getSaleGathering("", bdate, edate, gesnam, stfnam, dptnum,
                contractnum, shipmentnum, strwhere, vprint, CurSys, "");
    }

    public HashMap getSaleGathering(String tenantID, String bdate, String edate,
            String gesnam, String stfnam, String dptnum, String contractnum,
            String shipmentnum, String strwhere, String vprint, String CurSys,
            String tabvalue) {
        // Adds an empty usr_id, which skips the permission block in the map form.
        return getSaleGathering(tenantID, bdate, edate, gesnam, stfnam, dptnum,
                contractnum, shipmentnum, strwhere, vprint, CurSys, tabvalue,
                "");
    }

    public HashMap getSaleGathering(String tenantID, String bdate, String edate,
            String gesnam, String stfnam, String dptnum, String contractnum,
            String shipmentnum, String strwhere, String vprint, String CurSys,
            String tabvalue, String usr_id) {
        // Adds an empty gesnum, so the customer filter falls through to the name match.
        return getSaleGathering(tenantID, bdate, edate, gesnam, stfnam, dptnum,
                contractnum, shipmentnum, strwhere, vprint, CurSys, tabvalue,
                usr_id, "");
    }

    public HashMap getSaleGathering(String tenantID, String bdate, String edate,
            String gesnam, String stfnam, String dptnum, String contractnum,
            String shipmentnum, String strwhere, String vprint, String CurSys,
            String tabvalue, String usr_id, String gesnum) {

        // Packs the arguments under the keys the map form reads. compnam, billno, pageCount and
        // pageIndex are left out, so this path never pages, never filters by company, and uses an
        // empty bill pattern on the C tab.
        HashMap hmpa = new HashMap();
        hmpa.put("tenantID", tenantID);
        hmpa.put("bdate", bdate);
        hmpa.put("edate", edate);
        hmpa.put("gesnam", gesnam);
        hmpa.put("stfnam", stfnam);
        hmpa.put("dptnum", dptnum);
        hmpa.put("contractnum", contractnum);
        hmpa.put("shipmentnum", shipmentnum);
        hmpa.put("strwhere", strwhere);
        hmpa.put("vprint", vprint);
        hmpa.put("CurSys", CurSys);
        hmpa.put("tabvalue", tabvalue);
        hmpa.put("usr_id", usr_id);
        hmpa.put("gesnum", gesnum);
        return getSaleGathering(hmpa);
    }

    public HashMap getSaleGathering(HashMap hmpa) {

        // Map form that does the work. usr_id must be present because it is dereferenced later,
        // and it may be empty. An empty or absent vprint adds a totals row. A tabvalue of S, C or
        // A picks its own query, and any other value gives the default receipt query. The keys
        // compnam, billno, pageCount and pageIndex are read only through this form.
        String tenantID = (String) hmpa.get("tenantID");// 数据库
        String bdate = (String) hmpa.get("bdate");
        String edate = (String) hmpa.get("edate");
        String gesnam = (String) hmpa.get("gesnam");
        String stfnam = (String) hmpa.get("stfnam");
        String dptnum = (String) hmpa.get("dptnum");
        String contractnum = (String) hmpa.get("contractnum");
        // compnam is read with toString, so a non-String value is accepted; every other key is
        // cast to String.
        String compnam = hmpa.get("compnam") == null ? "" : hmpa.get("compnam")
                .toString();
        String shipmentnum = (String) hmpa.get("shipmentnum");
        String strwhere = (String) hmpa.get("strwhere");
        String billno = (String) hmpa.get("billno");
        String vprint = (String) hmpa.get("vprint");
        String CurSys = (String) hmpa.get("CurSys");
        String tabvalue = (String) hmpa.get("tabvalue");
        String usr_id = (String) hmpa.get("usr_id");
        String gesnum = (String) hmpa.get("gesnum");

        // 分页参数
        int pageCount = 0;// 每页显示记录的条数
        int pageIndex = 0;// 当前页
        String searchSql = "select ";
        // 分页

        if (hmpa.get("pageCount") != null || hmpa.get("pageIndex") != null) {
            pageCount = Integer.parseInt((String) hmpa.get("pageCount"));
            pageIndex = Integer.parseInt((String) hmpa.get("pageIndex"));
            searchSql = "select top " + pageCount + " start at "
                    + ((pageIndex - 1) * pageCount + 1);
        }
        // end 分页

        HashMap hm = new HashMap();
        DBManipulation1 dbManipulation = null;
        ArrayList arraylist = new ArrayList();
        ArrayList al_Tmp = new ArrayList();
        ArrayList al_TmpCount = new ArrayList();
        ArrayList al_Tmp2 = new ArrayList();
        String jie = "";
        // vprint is trimmed. The value 'no way' is cleared to empty, so the totals row is still
        // added, and it also sets jie to 'go' for the default query.
        if (vprint == null) {
            vprint = "";
        } else {
            vprint = vprint.trim();
        }
        if ("no way".equals(vprint)) {
            vprint = "";
            jie = "go";
        }
        String strbdate = "";
        String stredate = "";
        String strgesnam = "";
        String strgesnum = "";
        String strstfnam = "";
        String strdptnum = "";
        String strcontractnum = "";
        String strshipmentnum = "";
        String type = "";
        String strSql = "";
        int count = 0;
        String strcolumns = "";
        String strCurSys = "";
        // Each optional SQL fragment built below has a matching parameter list. The lists are
        // concatenated in the order their placeholders appear in the final text, so moving a
        // fragment means reordering its parameters as well.
        List strCurSysPrm = new ArrayList();// strCurSys 的参数值
        String gatherauditionset = ""; // 收汇显示全部还是已经审核的之前时间
        String gatherauditionset_sql = ""; // 影响结汇金额
        String stfnamforfrom = "";// 是否加上合同表
        String stfnamforwhere = "";// 是否加上合同表
        List stfnamforwherePrm = new ArrayList();// stfnamforwhere 的参数值
        // Set to Y when usr_id appears in the watalltrk list; together with dspflag it decides
        // whether any row restriction is added.
        String flag = "N";// 用户是否是经理权限flag
        String dspflag = "";
        String c_stf_id = "";
        String stfnam_v = "";
        String where = "";
        String wherePrm = "";// where 的参数值
        // Text returned as allCount; it is overwritten by the first cell of the chosen branch's
        // count query.
        String incount = "0";// 分页 查询条数
        String strSqlCount = "";// 分页
        String dspdptflag = null;
        List usrLst1 = null;// 查询员工
        try {
            // A blank tenant defaults to DBA. The trimmed name also serves as the schema prefix
            // for tbt_gathering and for the contract and staff tables added through stfnamforfrom.
            if (tenantID == null || tenantID.trim().equals("")) {
                tenantID = "DBA";// 如果没有传库名，默认就是DBA库
            } else {
                tenantID = tenantID.trim();
            }
            dbManipulation = new DBManipulation1("usr", tenantID);

            // 收汇显示全部还是已经审核的之前时间
            gatherauditionset = this.optSesEJB.getOptVal(tenantID,
                    "GATHERAUDITIONSET");
            if (gatherauditionset == null) {
                gatherauditionset = "";
            }

            // With option Y, receipts whose status is '1' are excluded. The default query and the
            // first part of the A union already exclude them with their own status test, so the
            // option only changes the S and C tabs and the type S and C parts of the A union.
            if (gatherauditionset.trim().equals("Y")) {
                gatherauditionset_sql = " and isnull(gath.c_status,'') <> '1'";
            }
            // 获取各个输入输出的值
            if (bdate == null || bdate.trim().equals("")) {
                strbdate = "1900-01-01";
            } else {
                strbdate = bdate.trim();
            }

            if (edate == null || edate.trim().equals("")) {
                stredate = "3000-01-01";
            } else {
                stredate = edate.trim();
            }

            // Null text filters become empty, so the '%' + value + '%' patterns below turn into
            // '%%' and impose no restriction on isnull-wrapped columns.
            if (gesnam == null) {
                strgesnam = "";
            } else {
                strgesnam = gesnam.trim();
            }

            if (gesnum == null) {
                strgesnum = "";
            } else {
                strgesnum = gesnum.trim();
            }

            if (stfnam == null) {
                strstfnam = "";
            } else {
                strstfnam = stfnam.trim();
            }

            if (dptnum == null) {
                strdptnum = "";
            } else {
                strdptnum = dptnum.trim();
            }

            if (billno == null) {
                billno = "";
            } else {
                billno = billno.trim();
            }
            // 销售员或者部门号有值，加合同表
            if (!strstfnam.equals("") || !strdptnum.equals("")) {
                stfnamforfrom = "," + tenantID
                        + ".tbt_salecontracth as ch,"  + tenantID
                        + ".ta_stfcod as stf ";
                stfnamforwhere = " and gath.c_contractnum=ch.c_contractnum and ch.c_stfnam=stf.c_stfnam "
                        + "and ch.c_stfnam like ? and stf.c_dptnum like ? ";
                stfnamforwherePrm = Arrays.asList("%" + strstfnam + "%", "%" + strdptnum + "%");
            }
            if (contractnum == null) {
                strcontractnum = "";
            } else {
                strcontractnum = contractnum.trim();
            }

            if (shipmentnum == null) {
                strshipmentnum = "";
            } else {
                strshipmentnum = shipmentnum.trim();
            }

            if (CurSys == null) {
                CurSys = "";
            } else {
                CurSys = CurSys.trim();
            }

            // A currency filter adds one placeholder. strCurSysPrm is added once for each
            // occurrence of strCurSys in a query, which is three times for tab A.
            if (!CurSys.equals("")) {
                strCurSys = " and gath.c_cursys = ? ";
                strCurSysPrm = Arrays.asList(CurSys);
            }
            tabvalue = Utils.nullToSpace(tabvalue);

            // Appends a receipt-type filter to strwhere. Tabs S and C keep only their own type.
            // Otherwise, with a shipment number, types G and D pass, plus M rows tied to a
            // contract or bill and P rows that match a fixed remark pattern and carry both a
            // contract and a bill. Without a shipment number, types G and D pass, plus P rows tied
            // to a contract or bill. For tab A this filter reaches only the first part of the
            // union.
            if (tabvalue.equals("S")) {
                strwhere += " and gath.c_type = 'S' ";// 寄样
            } else if (tabvalue.equals("C")) {
                strwhere += " and gath.c_type = 'C' ";// 罚款
            } else if (StringUtils.isNotBlank(strshipmentnum)) {
                strwhere += " and (gath.c_type in ('G','D') or "
                    + " (gath.c_type = 'M' and (gath.c_contractnum <> '' or gath.c_billno <> '' )) or "
                    + " (gath.c_type = 'P' and lower(isnull(gath.c_remark,'')) like lower('%\u9884\u6536\u6b3e\u7684\u5206\u89e3%') and (gath.c_contractnum <> '' and gath.c_billno <> '' )) ) ";// 包括货款,预收款的分解
            } else {
                strwhere += " and (gath.c_type in ('G','D') or "
                        + " (gath.c_type = 'P' and (gath.c_contractnum <> '' or gath.c_billno <> '' ))) ";// 包括货款,预收款的分解
            }

            // 既可以查询客户编号又可以查询客户名称
            if (!"".equals(gesnum)) {
                where = "lower(isnull(gath.c_gesnum,'')) = lower(?) ";
                // Exact, case-insensitive customer code match, chosen when gesnum is non-empty.
                // The test uses the raw argument, so a null gesnum also lands here with an empty
                // parameter and matches only rows whose code is blank.
                wherePrm = strgesnum;
            } else if (!"".equals(gesnam)) {
                where = "lower(isnull(gath.c_gesnam,'')) like lower(?) ";
                // Otherwise the customer name is matched as a case-insensitive substring.
                wherePrm = "%" + strgesnam + "%";
            }
            // 如果客户号和名称都未填的话，按客户名称模糊匹配
            if ("".equals(gesnum) && "".equals(gesnam)) {
                where = "lower(isnull(gath.c_gesnam,'')) like lower(?) ";
                // When both raw arguments are empty strings, the name pattern becomes '%%' and
                // every customer passes.
                wherePrm = "%" + strgesnam + "%";
            }

            // A non-empty usr_id starts row-level permission. A user found in the watalltrk list,
            // or whose module 4650 flag c_dsp is T, sees every row. Everyone else is limited to
            // their own rows, or in manager mode to the rows of the staff they manage.
            if (!usr_id.equals("")) {

                // 用户是否是经理权限
                Vector v_flag = (Vector) usrPrmSesEJB.getSubPrmGrpOrUsrDtl(
                        tenantID, "watalltrk", new Character('U'));
                // The vector is read in groups of three, and only the element at every multiple of
                // 3 is compared with usr_id. For example, [u1, a, b, u2, c, d] checks only u1 and
                // u2.
                for (int h = 0; h < v_flag.size(); h++) {
                    if (h % 3 == 0) {
                        if (v_flag.get(h).toString().trim().equals(usr_id)) {
                            flag = "Y";
                            break;
                        }
                    }
                }
                // 查询日报行。控制权限使用
                dspflag = usrPrmSesEJB.getOneModprm(usr_id, "4650", "c_dsp");
                // 获取部门号的属性
                dspdptflag = usrPrmSesEJB.getOneModprm(usr_id, "T0135",
                        "c_dspdpt");
                // 获取用户编号/姓名
                usrLst1 = new ArrayList(usrPrmSesEJB.getUsrNamStf(tenantID,usr_id));
                // The first element of getUsrNamStf is kept as stfnam_v, which is used for the
                // manager lookup, and the second as c_stf_id, which is used by the S and C
                // filters. With an empty result both stay empty.
                if (usrLst1.size() > 0) {
                    stfnam_v = (String) usrLst1.get(0);
                    c_stf_id = (String) usrLst1.get(1);
                }

                if (!(flag.equals("Y")) && !(dspflag.equals("T"))) {
                    // M: 经理模式
                    String dptadminflag = this.optSesEJB.getOptVal(tenantID,
                            "PURADMINMODE");
                    if (dptadminflag == null) {
                        dptadminflag = "";
                    }

                    HashMap hmDptcod = new HashMap();
                    ArrayList alDptcod = new ArrayList();
                    String dptcod = "";
                    // stfnumS is a comma-separated list of quoted codes meant for an SQL IN list.
                    // It starts as '' so the list is never empty and every later addition can
                    // begin with a comma.
                    String stfnumS = "''";
                    String opernum = "";
                    // 查询所有用户信息
                    List usrLst2 = new ArrayList(usrPrmSesEJB.getUsrLstActive(tenantID));
                    // A parallel quoted list of staff ids for the S and C tabs, seeded with the
                    // user's own id.
                    String c_stf_id1 = "'" + c_stf_id + "'";

                    if (dptadminflag.equals("M")) {
                        // 得到经理权限
                        hmDptcod = this.entUsrSes.getDptmanager(tenantID,
                                stfnam_v);

                        alDptcod = (ArrayList) hmDptcod.get("Record");
                        if (alDptcod != null) {
                            // 此过程得到经理部门号下的员工并显示
                            for (int i = 0; i < alDptcod.size(); i++) {
                                // getStfcode is called twice for each department, once to test for
                                // an empty result and once to append it, so departments without
                                // staff add nothing to stfnumS.
                                if (!this.entUsrSes.getStfcode(
                                        ((ArrayList) alDptcod.get(i)).get(0)
                                                .toString().trim(), usrLst2)
                                        .trim().equals("")) {
                                    stfnumS += ","
                                            + this.entUsrSes
                                                    .getStfcode(((ArrayList) alDptcod
                                                            .get(i)).get(0)
                                                            .toString().trim(),
                                                            usrLst2);
                                }
                            }
                            if (!dspdptflag.equals("T")) {
                                // 处理经理本身可权限
                                int nI = stfnumS.indexOf(usr_id);
                                if (nI == -1) {
                                    stfnumS += "," + "'" + usr_id + "'";
                                }
                            } else { // 经理部门下的所有权限给经理

                                // With c_dspdpt T, the first value from getDptNumAndNamViaStfNum
                                // is taken as the manager's own department, and every staff code
                                // of that department is added to the list.
                                Vector vectorDptcod = (Vector) this.entUsrSes
                                        .getDptNumAndNamViaStfNum(tenantID,
                                                c_stf_id);
                                if (vectorDptcod != null
                                        && vectorDptcod.size() > 0) {
                                    dptcod = (String) vectorDptcod.get(0);// 获取经理部门号
                                }
                                if (dptcod == null) {
                                    dptcod = "";
                                }
                                // 根据部门号获取所有的员工号
                                if (!dptcod.equals("")) {
                                    stfnumS += ","
                                            + this.entUsrSes.getStfcode(dptcod,
                                                    usrLst2);
                                }

                            }

                            if (stfnumS != "") {
                                // Each quoted entry is unwrapped by dropping its first and last
                                // character and is then looked up with getUsrNamStf. A non-empty
                                // second value is appended, quoted, to c_stf_id1. For example,
                                // "'','u1'" yields the lookups "" and "u1".
                                String[] split = stfnumS.split(",");
                                for (int i = 0; i < split.length; i++) {
                                    if (split[i] != "") {
                                        ArrayList usrLst4 = new ArrayList(usrPrmSesEJB.getUsrNamStf(tenantID,split[i]
                                                                        .substring(1,split[i].length() - 1)));
                                        String stf_id = (String) usrLst4.get(1);
                                        if (!"".equals(stf_id)) {
                                            c_stf_id1 += ",'" + stf_id + "'";
                                        }
                                    }
                                }
                            }
                            // S filters ph.c_postperson and C filters ph.c_stfnum against the
                            // staff id list. The other tabs accept a row when either the contract
                            // header salesman (sah) or the shipment header salesman (sh) is in
                            // stfnumS.
                            if (tabvalue.equals("S")) { // 寄样
                                strwhere += " and ph.c_postperson in ("
                                        + c_stf_id1 + ") ";
                            } else if (tabvalue.equals("C")) { // 罚款
                                strwhere += " and ph.c_stfnum in (" + c_stf_id1
                                        + ") ";
                            } else {
                                strwhere += " and (sah.c_stfnum in ("
                                        + stfnumS + ") or sh.c_stfnum in ("
                                        + stfnumS + ")) ";
                            }

                        } else { // 普通人员权限

                            // Plain per-user filter inside manager mode, reached when no managed
                            // departments were returned. It uses the same three column tests with
                            // only the user's own staff id or usr_id.
                            if (tabvalue.equals("S")) { // 寄样
                                strwhere += " and ph.c_postperson = '"
                                        + c_stf_id + "' ";
                            } else if (tabvalue.equals("C")) { // 罚款
                                strwhere += " and ph.c_stfnum = '" + c_stf_id
                                        + "' ";
                            } else {
                                strwhere += " and (sah.c_stfnum = '" + usr_id
                                        + "' or sh.c_stfnum = '" + usr_id
                                        + "') ";
                            }
                        }
                    } else { // 普通人员权限
                        // The same plain per-user filter, reached when manager mode is off.
                        if (tabvalue.equals("S")) { // 寄样
                            strwhere += " and ph.c_postperson = '" + c_stf_id
                                    + "' ";
                        } else if (tabvalue.equals("C")) { // 罚款
                            strwhere += " and ph.c_stfnum = '" + c_stf_id
                                    + "' ";
                        } else {
                            strwhere += " and (sah.c_stfnum = '" + usr_id
                                    + "' or sh.c_stfnum = '" + usr_id + "') ";
                        }
                    }
                }
            }

            if (tabvalue.equals("S")) { // 寄样

                // Tab S joins receipts to ph through the bill number and to staff through the
                // posting person. Staff name, department, customer name and bill number are LIKE
                // filters, and the bill filter takes the shipmentnum argument. The count text
                // repeats the same FROM and WHERE without ORDER BY, so both statements take the
                // same parameter array.
                strSql = searchSql
                        + " ph.c_gesnum as gesnum,ph.c_gesnam as gesnam,"
                        + "gath.c_billno as billno,gath.c_payterms as payterms,gath.c_gadate as gadate,"
                        + "gath.c_amt as amt,gath.c_otheramt as otheramt,gath.c_cursys as cursys,"
                        + "gath.c_intnalbankfee as intnalbankfee,gath.c_exrate as exrate,gath.c_realamt as rmbamt,"
                        + "gath.c_remark as remark,(gath.c_amt-gath.c_otheramt-gath.c_intnalbankfee) as a_amt  "
                        + " from "
                        + tenantID
                        + ".tbt_gathering as gath left join tbt_postsampleh as ph on gath.c_billno = ph.c_postsamplenum inner join ta_stfcod as stf on ph.c_postperson = stf.c_stfnum "
                        + " where (gath.c_gadate between ?"
                        + " and ?"
                        + " or gath.c_gadate = '1900-01-01') "
                        + "and stf.c_stfnam like ? "
                        + "and stf.c_dptnum like ? "
                        + " and lower(isnull(ph.c_gesnam,'')) like lower(?) "
                        + " and lower(isnull(gath.c_billno,'')) like lower(?)"
                        + strCurSys + gatherauditionset_sql + strwhere
                        + " order by gadate desc";

                strSqlCount = "select count(1)  from "
                        + tenantID
                        + ".tbt_gathering as gath left join tbt_postsampleh as ph on gath.c_billno = ph.c_postsamplenum inner join ta_stfcod as stf on ph.c_postperson = stf.c_stfnum "
                        + " where (gath.c_gadate between ?"
                        + " and ?"
                        + " or gath.c_gadate = '1900-01-01') "
                        + "and stf.c_stfnam like ? "
                        + "and stf.c_dptnum like ? "
                        + " and lower(isnull(ph.c_gesnam,'')) like lower(?) "
                        + " and lower(isnull(gath.c_billno,'')) like lower(?)"
                        + strCurSys + gatherauditionset_sql + strwhere;

                // Parameters follow the placeholder order: date from, date to, staff, department,
                // customer and bill, then the optional currency.
                ArrayList prm = new ArrayList(Arrays.asList(strbdate, stredate,
                        "%" + strstfnam + "%", "%" + strdptnum + "%",
                        "%" + strgesnam + "%", "%" + strshipmentnum + "%"));
                prm.addAll(strCurSysPrm);
                al_Tmp = dbManipulation.execSQL(strSql, 13, prm.toArray());
                al_TmpCount = dbManipulation.execSQL(strSqlCount, 1, prm.toArray());
                // The count comes back as one row with one cell, read as text and passed to the
                // caller as allCount.
                incount = (String) ((ArrayList) al_TmpCount.get(0)).get(0);// 分页的条数

                // Running totals are kept as decimal strings and added with BigDecimal, so there
                // is no binary rounding. x is reset to 0.00 after each use, so a null or blank
                // cell adds nothing. For example, amt cells 100.50, null and 20 give a total of
                // 120.50.
                Iterator it = al_Tmp.iterator();
                String amt = "0.00";
                String rmbamt = "0.00";
                String x = "0.00";
                String sjshje = "0.00";
                while (it.hasNext()) {
                    ArrayList al = new ArrayList();
                    al_Tmp2 = (ArrayList) it.next();

                    if (al_Tmp2.get(5) != null
                            && !"".equals(al_Tmp2.get(5).toString())) {
                        x = al_Tmp2.get(5).toString();
                    }
                    amt = new BigDecimal(amt).add(new BigDecimal(x)).toString();
                    x = "0.00";

                    if (al_Tmp2.get(10) != null
                            && !"".equals(al_Tmp2.get(10).toString())) {
                        x = al_Tmp2.get(10).toString();
                    }
                    rmbamt = new BigDecimal(rmbamt).add(new BigDecimal(x))
                            .toString();
                    x = "0.00";

                    // 实际收汇金额
                    if (al_Tmp2.get(12) != null
                            && !"".equals(al_Tmp2.get(12).toString())) {
                        x = al_Tmp2.get(12).toString();
                    }
                    sjshje = new BigDecimal(sjshje).add(new BigDecimal(x))
                            .toString();
                    x = "0.00";

                    // All 13 columns are copied in query order, matching the positions named in
                    // strcolumns.
                    al.add(al_Tmp2.get(0));// gesnum
                    al.add(al_Tmp2.get(1));// gesnam
                    al.add(al_Tmp2.get(2));// billno
                    al.add(al_Tmp2.get(3));// payterms
                    al.add(al_Tmp2.get(4));// gadate
                    al.add(al_Tmp2.get(5));// amt
                    al.add(al_Tmp2.get(6));// otheramt
                    al.add(al_Tmp2.get(7));// cursys
                    al.add(al_Tmp2.get(8));// intnalbankfee
                    al.add(al_Tmp2.get(9));// exrate
                    al.add(al_Tmp2.get(10));// rmbamt
                    al.add(al_Tmp2.get(11));// remark
                    al.add(al_Tmp2.get(12));// a_amt
                    arraylist.add(al);

                    count++;
                }

                // When vprint is empty, a totals row is appended with the sums of amt, rmbamt and
                // a_amt in their own columns and blanks elsewhere. This row adds to Record but not
                // to allCount, which comes from the count query.
                if (vprint.equals("")) {
                    ArrayList al = new ArrayList();
                    al.add(""); // gesnum
                    al.add(""); // gesnam
                    al.add(""); // billno
                    al.add(""); // payterms
                    al.add(""); // gadate
                    al.add(amt); // amt
                    al.add(""); // otheramt
                    al.add(""); // cursys
                    al.add(""); // intnalbankfee
                    al.add(""); // exrate
                    al.add(rmbamt); // rmbamt
                    al.add(""); // remark
                    al.add(sjshje); // a_amt
                    arraylist.add(al);
                }
                strcolumns = "gesnum,gesnam,billno,payterms,gadate,"
                        + "amt,otheramt,cursys,intnalbankfee,exrate,"
                        + "rmbamt,remarkm,a_amt";
            } else if (tabvalue.equals("C")) { // 罚款
                // Tab C self-joins tbt_gathering, pairing gath rows whose c_feeno equals a ph
                // row's c_listno. Staff name and department come from scalar subqueries on
                // ph.c_stfnum wrapped in isnull, so a row without a staff match still passes an
                // empty filter. ph.c_feeno fills the billno slot and is filtered by shipmentnum,
                // while ph.c_billno is filtered by the billno key.
                strSql = searchSql
                        + " ph.c_gesnum as gesnum,ph.c_gesnam as gesnam,"
                        + "ph.c_feeno,gath.c_payterms as payterms,gath.c_gadate as gadate,"
                        + "gath.c_amt as amt,gath.c_otheramt as otheramt,gath.c_cursys as cursys,"
                        + "gath.c_intnalbankfee as intnalbankfee,gath.c_exrate as exrate,gath.c_realamt as rmbamt,"
                        + "gath.c_remark as remark,(gath.c_amt-gath.c_otheramt-gath.c_intnalbankfee) as  a_amt "
                        + " from "
                        + tenantID
                        + ".tbt_gathering as gath,tbt_gathering as ph "
                        + " where ph.c_listno = gath.c_feeno "
                        + "and (gath.c_gadate between ?"
                        + " and ?"
                        + " or gath.c_gadate = '1900-01-01') "
                        + "and isnull((select c_stfnam from ta_stfcod where c_stfnum = ph.c_stfnum),'') like ? "
                        + "and isnull((select c_dptnum from ta_stfcod where c_stfnum = ph.c_stfnum),'') like ?"
                        + " and lower(isnull(ph.c_gesnam,'')) like lower(?) "
                        + " and lower(isnull(ph.c_feeno,'')) like lower(?)"
                        + " and isnull(ph.c_billno,'') like ?"
                        + strCurSys + gatherauditionset_sql + strwhere + " order by gadate desc";

                strSqlCount = "select count(1)  from "
                        + tenantID
                        + ".tbt_gathering as gath,tbt_gathering as ph "
                        + " where ph.c_listno = gath.c_feeno "
                        + "and (gath.c_gadate between ?"
                        + " and ?"
                        + " or gath.c_gadate = '1900-01-01') "
                        + "and isnull((select c_stfnam from ta_stfcod where c_stfnum = ph.c_stfnum),'') like ? "
                        + "and isnull((select c_dptnum from ta_stfcod where c_stfnum = ph.c_stfnum),'') like ?"
                        + " and lower(isnull(ph.c_gesnam,'')) like lower(?) "
                        + " and lower(isnull(ph.c_feeno,'')) like lower(?)"
                        + " and isnull(ph.c_billno,'') like ?"
                        + strCurSys + gatherauditionset_sql + strwhere;

                // Parameters in placeholder order: the dates, staff, department, customer, fee
                // number, and then the bill pattern built from the map's billno, followed by the
                // optional currency.
                ArrayList prm = new ArrayList(Arrays.asList(strbdate, stredate,
                        "%" + strstfnam + "%", "%" + strdptnum + "%", "%" + strgesnam + "%",
                        "%" + strshipmentnum + "%", "%" + billno + "%"));
                prm.addAll(strCurSysPrm);
                al_Tmp = dbManipulation.execSQL(strSql, 13, prm.toArray());
                al_TmpCount = dbManipulation.execSQL(strSqlCount, 1, prm.toArray());
                incount = (String) ((ArrayList) al_TmpCount.get(0)).get(0);// 分页的条数

                // The same decimal-string totals as tab S, over the same column positions 5, 10
                // and 12.
                String amt = "0.00";
                String rmbamt = "0.00";
                String x = "0.00";
                String sjshje = "0.00";
                Iterator it = al_Tmp.iterator();
                while (it.hasNext()) {
                    ArrayList al = new ArrayList();
                    al_Tmp2 = (ArrayList) it.next();

                    if (al_Tmp2.get(5) != null
                            && !"".equals(al_Tmp2.get(5).toString())) {
                        x = al_Tmp2.get(5).toString();
                    }
                    amt = new BigDecimal(amt).add(new BigDecimal(x)).toString();
                    x = "0.00";

                    if (al_Tmp2.get(10) != null
                            && !"".equals(al_Tmp2.get(10).toString())) {
                        x = al_Tmp2.get(10).toString();
                    }
                    rmbamt = new BigDecimal(rmbamt).add(new BigDecimal(x))
                            .toString();
                    x = "0.00";

                    // 实际收汇金额
                    if (al_Tmp2.get(12) != null
                            && !"".equals(al_Tmp2.get(12).toString())) {
                        x = al_Tmp2.get(12).toString();
                    }
                    sjshje = new BigDecimal(sjshje).add(new BigDecimal(x))
                            .toString();
                    x = "0.00";

                    al.add(al_Tmp2.get(0));// gesnum
                    al.add(al_Tmp2.get(1));// gesnam
                    al.add(al_Tmp2.get(2));// billno
                    al.add(al_Tmp2.get(3));// payterms
                    al.add(al_Tmp2.get(4));// gadate
                    al.add(al_Tmp2.get(5));// amt
                    al.add(al_Tmp2.get(6));// otheramt
                    al.add(al_Tmp2.get(7));// cursys
                    al.add(al_Tmp2.get(8));// intnalbankfee
                    al.add(al_Tmp2.get(9));// exrate
                    al.add(al_Tmp2.get(10));// rmbamt
                    al.add(al_Tmp2.get(11));// remark
                    al.add(al_Tmp2.get(12));// a_amt
                    arraylist.add(al);
                    count++;
                }

                // Totals row for tab C, laid out like tab S; it is added only when vprint is
                // empty.
                if (vprint.equals("")) {
                    ArrayList al = new ArrayList();
                    al.add(""); // gesnum
                    al.add(""); // gesnam
                    al.add(""); // billno
                    al.add(""); // payterms
                    al.add(""); // gadate
                    al.add(amt); // amt
                    al.add(""); // otheramt
                    al.add(""); // cursys
                    al.add(""); // intnalbankfee
                    al.add(""); // exrate
                    al.add(rmbamt); // rmbamt
                    al.add(""); // remark
                    al.add(sjshje); // a_amt
                    arraylist.add(al);
                }
                strcolumns = "gesnum,gesnam,billno,payterms,gadate,"
                        + "amt,otheramt,cursys,intnalbankfee,exrate,"
                        + "rmbamt,remark,a_amt";
            } else if (tabvalue.equals("A")) { // 全部
                // Tab A unions three selects and filters the union by date and customer name in
                // the outer query. The first select takes G, D and P receipts joined to the
                // contract and shipment headers. The second takes type S receipts joined through
                // ph and staff, and the third takes type C receipts joined to their fee rows.
                // strwhere and the salesman/department join apply only to the first part; the
                // other two filter staff with their own LIKE pair.
                strSql = searchSql
                        + " gesnum,gesnam,payterms,gadate,amt,otheramt,cursys,intnalbankfee,exrate,rmbamt,type,"
                        + "subnam,stfnam,remark,a_amt from "
                        + "((select gath.c_gesnum as gesnum,gath.c_gesnam as gesnam,gath.c_payterms as payterms,gath.c_gadate as gadate,gath.c_amt as amt,"
                        + " gath.c_otheramt as otheramt,gath.c_cursys as cursys,gath.c_intnalbankfee as intnalbankfee,gath.c_exrate as exrate,gath.c_realamt as rmbamt,gath.c_type as type,gath.c_subnam as subnam,sah.c_stfnam as stfnam,gath.c_remark as remark,(gath.c_amt-gath.c_otheramt-gath.c_intnalbankfee) as a_amt "
                        + " from " + tenantID + ".tbt_gathering as gath left join tbt_salecontracth as sah on gath.c_contractnum= sah.c_contractnum left join tbt_shipmenth as sh on gath.c_billno= sh.c_shipmentnum"
                        + stfnamforfrom
                        + " where isnull(gath.c_status,'')<>'1' and (gath.c_type in ('G','D') or "
                        + " (gath.c_type = 'P' and (gath.c_contractnum <> '' or gath.c_billno <> '' ))) "
                        + strCurSys + stfnamforwhere + gatherauditionset_sql + strwhere
                        + "  order by gadate desc )"
                        + " union all"
                        + " (select ph.c_gesnum as gesnum,ph.c_gesnam as gesnam,gath.c_payterms as payterms,gath.c_gadate as gadate,gath.c_amt as amt,gath.c_otheramt as otheramt,gath.c_cursys as cursys,"
                        + " gath.c_intnalbankfee as intnalbankfee,gath.c_exrate as exrate,gath.c_realamt as rmbamt,gath.c_type as type,gath.c_subnam as subnam, stf.c_stfnam as stfnam,gath.c_remark as remark,(gath.c_amt-gath.c_otheramt-gath.c_intnalbankfee) as a_amt "
                        + " from " + tenantID + ".tbt_gathering as gath left join tbt_postsampleh as ph on gath.c_billno = ph.c_postsamplenum"
                        + " inner join ta_stfcod as stf on ph.c_postperson = stf.c_stfnum "
                        + " where gath.c_type = 'S' and stf.c_stfnam like ?"
                        + " and stf.c_dptnum like ? "
                        + strCurSys
                        + gatherauditionset_sql
                        + " order by gadate desc)"
                        + " union all"
                        + " (select ph.c_gesnum as gesnum,ph.c_gesnam as gesnam,gath.c_payterms as payterms,gath.c_gadate as gadate,gath.c_amt as amt,gath.c_otheramt as otheramt,gath.c_cursys as cursys,"
                        + " gath.c_intnalbankfee as intnalbankfee,gath.c_exrate as exrate,gath.c_realamt as rmbamt,gath.c_type as type,gath.c_subnam as subnam,stf.c_stfnam as stfnam,gath.c_remark as remark,(gath.c_amt-gath.c_otheramt-gath.c_intnalbankfee) as a_amt "
                        + " from " + tenantID + ".tbt_gathering as gath inner join tbt_gathering as ph on ph.c_listno = gath.c_feeno"
                        + " inner join ta_stfcod as stf on ph.c_stfnum = stf.c_stfnum "
                        + " where gath.c_type = 'C' and stf.c_stfnam like ?"
                        + " and stf.c_dptnum like ? "
                        + strCurSys
                        + gatherauditionset_sql
                        + " order by gadate desc)) as t where (gadate between ?"
                        + " and ? "
                        + "or gadate = '1900-01-01') "
                        + "and lower(isnull(gesnam,'')) like lower(?)";

                // The count query unions the same three parts with fewer selected columns. The
                // placeholder positions are unchanged, so the same prm array serves both
                // statements.
                strSqlCount = "select count(1) from ((select gath.c_gesnum as gesnum,gath.c_gesnam as gesnam,gath.c_payterms as payterms,gath.c_gadate as gadate,gath.c_amt as amt,"
                        + " gath.c_otheramt as otheramt,gath.c_cursys as cursys,gath.c_intnalbankfee as intnalbankfee,gath.c_exrate as exrate,gath.c_realamt as rmbamt,gath.c_remark as remark"
                        + " from " + tenantID + ".tbt_gathering as gath left join tbt_salecontracth as sah on gath.c_contractnum= sah.c_contractnum left join tbt_shipmenth as sh on gath.c_billno= sh.c_shipmentnum"
                        + stfnamforfrom
                        + " where isnull(gath.c_status,'')<>'1' and (gath.c_type in ('G','D') or "
                        + " "
                        + " (gath.c_type = 'P' and (gath.c_contractnum <> '' or gath.c_billno <> '' ))) "
                        + strCurSys + stfnamforwhere + gatherauditionset_sql + strwhere
                        + " order by gadate desc )"
                        + " union all"
                        + " (select ph.c_gesnum as gesnum,ph.c_gesnam as gesnam,gath.c_payterms as payterms,gath.c_gadate as gadate,gath.c_amt as amt,gath.c_otheramt as otheramt,gath.c_cursys as cursys,"
                        + " gath.c_intnalbankfee as intnalbankfee,gath.c_exrate as exrate,gath.c_realamt as rmbamt,gath.c_remark as remark "
                        + " from " + tenantID + ".tbt_gathering as gath left join tbt_postsampleh as ph on gath.c_billno = ph.c_postsamplenum"
                        + " inner join ta_stfcod as stf on ph.c_postperson = stf.c_stfnum "
                        + " where gath.c_type = 'S' and stf.c_stfnam like ?"
                        + " and stf.c_dptnum like ? "
                        + strCurSys
                        + gatherauditionset_sql
                        + " order by gadate desc)"
                        + " union all"
                        + " (select ph.c_gesnum as gesnum,ph.c_gesnam as gesnam,gath.c_payterms as payterms,gath.c_gadate as gadate,gath.c_amt as amt,gath.c_otheramt as otheramt,gath.c_cursys as cursys,"
                        + " gath.c_intnalbankfee as intnalbankfee,gath.c_exrate as exrate,gath.c_realamt as rmbamt,gath.c_remark as remark "
                        + " from " + tenantID + ".tbt_gathering as gath inner join tbt_gathering as ph on ph.c_listno = gath.c_feeno"
                        + " inner join ta_stfcod as stf on ph.c_stfnum = stf.c_stfnum "
                        + " where gath.c_type = 'C' and stf.c_stfnam like ?"
                        + " and stf.c_dptnum like ? "
                        + strCurSys
                        + gatherauditionset_sql
                        + " order by gadate desc)) as t where (gadate between ?"
                        + " and ? "
                        + "or gadate = '1900-01-01') "
                        + "and lower(isnull(gesnam,'')) like lower(?)";

                // Parameters in text order: the currency and salesman pair of the first part, the
                // staff pair and currency of the S part, the same again for the C part, then the
                // outer date range and customer pattern. Any fragment that moves within the SQL
                // needs the matching move here.
                ArrayList prm = new ArrayList(strCurSysPrm);
                prm.addAll(stfnamforwherePrm);
                prm.addAll(Arrays.asList("%" + strstfnam + "%", "%" + strdptnum + "%"));
                prm.addAll(strCurSysPrm);
                prm.addAll(Arrays.asList("%" + strstfnam + "%", "%" + strdptnum + "%"));
                prm.addAll(strCurSysPrm);
                prm.addAll(Arrays.asList(strbdate, stredate, "%" + strgesnam + "%"));
                al_Tmp = dbManipulation.execSQL(strSql, 15, prm.toArray());
                al_TmpCount = dbManipulation.execSQL(strSqlCount, 1, prm.toArray());
                incount = (String) ((ArrayList) al_TmpCount.get(0)).get(0);// 分页的条数

                Iterator it = al_Tmp.iterator();
                String amt = "0.00";
                String rmbamt = "0.00";
                String x = "0.00";
                String sjshje = "0.00";
                while (it.hasNext()) {
                    ArrayList al = new ArrayList();
                    al_Tmp2 = (ArrayList) it.next();

                    // Positions differ from tabs S and C here: amt sits at 4, rmbamt at 9 and
                    // a_amt at 14, because tab A selects no bill column and adds type, subnam and
                    // stfnam.
                    if (al_Tmp2.get(4) != null
                            && !"".equals(al_Tmp2.get(4).toString())) {
                        x = al_Tmp2.get(4).toString();
                    }
                    amt = new BigDecimal(amt).add(new BigDecimal(x)).toString();
                    x = "0.00";

                    if (al_Tmp2.get(9) != null
                            && !"".equals(al_Tmp2.get(9).toString())) {
                        x = al_Tmp2.get(9).toString();
                    }
                    rmbamt = new BigDecimal(rmbamt).add(new BigDecimal(x))
                            .toString();
                    x = "0.00";

                    // 实际收汇金额
                    if (al_Tmp2.get(14) != null
                            && !"".equals(al_Tmp2.get(14).toString())) {
                        x = al_Tmp2.get(14).toString();
                    }
                    sjshje = new BigDecimal(sjshje).add(new BigDecimal(x))
                            .toString();
                    x = "0.00";

                    al.add(al_Tmp2.get(0));// gesnum
                    al.add(al_Tmp2.get(1));// gesnam
                    al.add(al_Tmp2.get(2));// payterms
                    al.add(al_Tmp2.get(3));// gadate
                    al.add(al_Tmp2.get(4));// amt
                    al.add(al_Tmp2.get(5));// otheramt
                    al.add(al_Tmp2.get(6));// cursys
                    al.add(al_Tmp2.get(7));// intnalbankfee
                    al.add(al_Tmp2.get(8));// exrate
                    al.add(al_Tmp2.get(9));// rmbamt
                    // 付款类型
                    if (al_Tmp2.get(10).equals("G")) {// 货款
                        type = "\u8d27\u6b3e";
                    } else if (al_Tmp2.get(10).equals("P")) {// 预收款
                        type = "\u9884\u6536\u6b3e";
                    } else if (al_Tmp2.get(10).equals("D")) {// 预收款分解
                        type = "\u9884\u6536\u6b3e\u5206\u89e3";
                    } else if (al_Tmp2.get(10).equals("S")) {// 样费
                        type = "\u5bc4\u6837";
                    } else if (al_Tmp2.get(10).equals("M")) {// 预收款
                        type = "\u9884\u6536\u6b3e";
                    }else {
                        type = "\u5176\u5b83\u8d39\u7528";
                    }

                    // type holds the label chosen from the code at index 10. M shares the label of
                    // P, and any code not listed gets the fallback label. Because type is assigned
                    // in every branch, each row gets a fresh label.
                    al.add(type);
                    al.add(al_Tmp2.get(11));// subnam
                    al.add(al_Tmp2.get(12));// stfnam
                    al.add(al_Tmp2.get(13));// remark
                    al.add(al_Tmp2.get(14));// a_amt
                    arraylist.add(al);
                    count++;
                }
                // Totals row with 15 cells matching the tab A layout, with the sums in the amt,
                // rmbamt and a_amt slots.
                if (vprint.equals("")) {
                    ArrayList al = new ArrayList();
                    al.add(""); // gesnum
                    al.add(""); // gesnam
                    al.add(""); // payterms
                    al.add(""); // gadate
                    al.add(amt); // amt
                    al.add(""); // otheramt
                    al.add(""); // cursys
                    al.add(""); // intnalbankfee
                    al.add(""); // exrate
                    al.add(rmbamt); // rmbamt
                    al.add(""); // type
                    al.add(""); // subnam
                    al.add(""); // stfnam
                    al.add(""); // remark
                    al.add(sjshje); // a_amt

                    arraylist.add(al);
                }
                strcolumns = "gesnum,gesnam,payterms,gadate,"
                        + "amt,otheramt,cursys,intnalbankfee,exrate,"
                        + "rmbamt,type,subnam,stfnam,remark,a_amt";
            } else {
                // The company filter adds one placeholder right after the customer filter, and
                // only when compnam is non-empty.
                String compnamStr = "";
                if (!"".equals(compnam)) {
                    compnamStr = " and lower(ep.c_compnam) like lower(?) ";
                }
                // Both texts select the same 19 columns with the same joins and filters; jie only
                // decides which literal is used. The company name comes from tbt_exportincinfo,
                // joined through the contract header's company number, and lands at index 18.
                if ("go".equals(jie)) {
                    strSql = searchSql
                            + " gath.c_gesnum as gesnum,gath.c_gesnam as gesnam,gath.c_contractnum as contractnum,"
                            + "gath.c_billno as billno,gath.c_payterms as payterms,gath.c_gadate as gadate,"
                            + "gath.c_amt as amt,gath.c_otheramt as otheramt,gath.c_type as type,gath.c_cursys as cursys,"
                            + "gath.c_intnalbankfee as intnalbankfee,gath.c_exrate as exrate,gath.c_realamt as rmbamt,"
                            + "isnull(sah.c_amt,0) as conamt,gath.c_remark as remark,sh.c_lcamt as lcamt,c_listno,(gath.c_amt-gath.c_otheramt-gath.c_intnalbankfee) as a_amt, ep.c_compnam "
                            + " from "
                            + tenantID
                            + ".tbt_gathering as gath left join tbt_salecontracth as sah on gath.c_contractnum= sah.c_contractnum left join tbt_shipmenth as sh on gath.c_billno= sh.c_shipmentnum "
                            + "LEFT JOIN tbt_exportincinfo AS ep ON sah.c_compnum = ep.c_compnum "
                            + stfnamforfrom
                            + " where isnull(gath.c_status,'')<>'1' and  (gath.c_gadate between ?"
                            + " and ?"
                            + " or gath.c_gadate "
                            + "= '1900-01-01')"
                            + " and "
                            + where
                            + " "
                            + compnamStr
                            + " and lower(gath.c_contractnum) like lower(?) "
                            + "and lower(isnull(gath.c_billno,'')) like lower(?)"
                            + strCurSys
                            + stfnamforwhere
                            + gatherauditionset_sql
                            + strwhere
                            + " order by gadate desc";

                } else {
                    strSql = searchSql
                            + " gath.c_gesnum as gesnum,gath.c_gesnam as gesnam,gath.c_contractnum as contractnum,"
                            + "gath.c_billno as billno,gath.c_payterms as payterms,gath.c_gadate as gadate,"
                            + "gath.c_amt as amt,gath.c_otheramt as otheramt,gath.c_type as type,gath.c_cursys as cursys,"
                            + "gath.c_intnalbankfee as intnalbankfee,gath.c_exrate as exrate,gath.c_realamt as rmbamt, "
                            + " isnull(sah.c_amt,0) as conamt,gath.c_remark as remark,sh.c_lcamt as lcamt,c_listno,(gath.c_amt-gath.c_otheramt-gath.c_intnalbankfee) as  a_amt, ep.c_compnam "
                            + " from "
                            + tenantID
                            + ".tbt_gathering as gath left join tbt_salecontracth as sah on gath.c_contractnum= sah.c_contractnum left join tbt_shipmenth as sh on gath.c_billno= sh.c_shipmentnum "
                            + "LEFT JOIN tbt_exportincinfo AS ep ON sah.c_compnum = ep.c_compnum "
                            + stfnamforfrom
                            + " where isnull(gath.c_status,'')<>'1' "
                            + "and  (gath.c_gadate between ?"
                            + " and ?"
                            + " or gath.c_gadate "
                            + "= '1900-01-01')"
                            + " and "
                            + where
                            + " "
                            + compnamStr
                            + " and lower(gath.c_contractnum)"
                            + " like lower(?) "
                            + "and lower(isnull(gath.c_billno,'')) like lower(?)"
                            + strCurSys
                            + stfnamforwhere
                            + gatherauditionset_sql
                            + strwhere
                            + " order by gadate desc";
                }

                // The count text leaves out the tbt_exportincinfo join and the company filter. It
                // therefore has one placeholder fewer than strSql, and allCount does not reflect
                // compnam.
                strSqlCount = "select count(1)  from "
                        + tenantID
                        + ".tbt_gathering as gath left join tbt_salecontracth as sah on gath.c_contractnum= sah.c_contractnum left join tbt_shipmenth as sh on gath.c_billno= sh.c_shipmentnum "
                        + stfnamforfrom
                        + " where isnull(gath.c_status,'')<>'1' "
                        + "and  (gath.c_gadate between ?"
                        + " and ?"
                        + " or gath.c_gadate "
                        + "= '1900-01-01')"
                        + " and "
                        + where
                        + " "
                        + " and lower(gath.c_contractnum)"
                        + " like lower(?) "
                        + "and lower(isnull(gath.c_billno,'')) like lower(?)"
                        + strCurSys
                        + stfnamforwhere
                        + gatherauditionset_sql + strwhere;

                // prm matches the count query. prmSql is a copy that receives the company pattern
                // at index 3, right after wherePrm, which is where compnamStr sits in strSql. For
                // example, [bdate, edate, cust, contract, bill] becomes [bdate, edate, cust,
                // company, contract, bill].
                ArrayList prm = new ArrayList(Arrays.asList(strbdate, stredate, wherePrm,
                        "%" + strcontractnum + "%", "%" + strshipmentnum + "%"));
                prm.addAll(strCurSysPrm);
                prm.addAll(stfnamforwherePrm);
                ArrayList prmSql = new ArrayList(prm);
                if (!"".equals(compnam)) {
                    prmSql.add(3, "%" + compnam + "%");// compnamStr 的参数值
                }
                al_Tmp = dbManipulation.execSQL(strSql, 19, prmSql.toArray());
                al_TmpCount = dbManipulation.execSQL(strSqlCount, 1, prm.toArray());
                incount = (String) ((ArrayList) al_TmpCount.get(0)).get(0);// 分页的条数

                // Grand totals across all rows, kept as decimal strings. g_c_amt and s_c_amt are
                // replaced by per-currency text after the loop whenever any row was read.
                String g_c_amt = "0.00", g_c_otheramt = "0.00", g_c_intnalbankfee = "0.00";

                String g_c_realamt = "0.00", s_c_amt = "0.00", x = "0.00";
                String s_c_lcamt = "0.00";// 信用证总金额
                // 实际收汇总金额
                String sjshje = "0.00";

                // connum remembers the contracts already counted. Bizhong, Bizhongre and
                // Bizhongre1 are flat lists of currency-then-total pairs for contract amount,
                // receipt amount and net amount (a_amt). All three gain a pair together, so one
                // index addresses the same currency in each.
                ArrayList connum = new ArrayList();
                ArrayList Bizhong = new ArrayList();
                ArrayList Bizhongre = new ArrayList();
                ArrayList Bizhongre1 = new ArrayList();
                Iterator it = al_Tmp.iterator();
                while (it.hasNext()) {
                    ArrayList al = new ArrayList();
                    al_Tmp2 = (ArrayList) it.next();

                    // Index 8 holds the type code. The type filter appended to strwhere limits
                    // this query to G, D, P and M rows, so one of these branches sets the label.
                    // The raw code is also kept later as type1.
                    if (al_Tmp2.get(8).equals("G")) {// 货款
                        type = "\u8d27\u6b3e";
                    } else if (al_Tmp2.get(8).equals("P")
                            || al_Tmp2.get(8).equals("M")) {// 预收款
                        type = "\u9884\u6536\u6b3e";
                    } else if (al_Tmp2.get(8).equals("D")) {// 预收款分解
                        type = "\u9884\u6536\u6b3e\u5206\u89e3";
                    }

                    al.add(al_Tmp2.get(0));// gesnum
                    al.add(al_Tmp2.get(1));// gesnam
                    al.add(al_Tmp2.get(2));// contractnum
                    al.add(al_Tmp2.get(3));// billno
                    al.add(al_Tmp2.get(4));// payterms
                    al.add(al_Tmp2.get(5));// gadate
                    al.add(al_Tmp2.get(6));// amt
                    al.add(al_Tmp2.get(7));// otheramt
                    al.add(type);// type
                    al.add(al_Tmp2.get(9));// cursys
                    al.add(al_Tmp2.get(10));// intnalbankfee
                    al.add(al_Tmp2.get(11));// exrate
                    al.add(al_Tmp2.get(12));// rmbamt

                    al.add(al_Tmp2.get(13));// conamt

                    // Looks up the row's currency among the pairs; a null currency uses a fixed
                    // fallback name. bznum is the index of the total slot, which is i + 1 for an
                    // existing pair or size + 1 for a new one. For example, with [USD, 10.00]
                    // present, a EUR row appends [EUR, 0.00] and gets bznum 3.
                    boolean bz = true;// 标志位，是否存在相同币种
                    int bznum = 0;
                    for (int i = 0; i < Bizhong.size(); i = i + 2) {
                        if (((al_Tmp2.get(9) == null) ? "\u5176\u4ed6" : al_Tmp2.get(9)
                                .toString()).equals(Bizhong.get(i).toString())) {
                            bz = false;
                            bznum = i + 1;
                            break;
                        }
                    }
                    if (bz) {
                        bznum = Bizhong.size() + 1;
                        Bizhong
                                .add((al_Tmp2.get(9) == null) ? "\u5176\u4ed6" : al_Tmp2.get(
                                        9).toString());
                        Bizhong.add("0.00");
                        Bizhongre
                                .add((al_Tmp2.get(9) == null) ? "\u5176\u4ed6" : al_Tmp2.get(
                                        9).toString());
                        Bizhongre.add("0.00");
                        Bizhongre1
                                .add((al_Tmp2.get(9) == null) ? "\u5176\u4ed6" : al_Tmp2.get(
                                        9).toString());
                        Bizhongre1.add("0.00");
                    }

                    // 同一合同的合同金额只累计一次
                    if (al_Tmp2.get(2) != null) {
                        boolean isNon = true;
                        for (int i = 0; i < connum.size(); i++) {
                            if (al_Tmp2.get(2).equals(
                                    connum.get(i).toString())) {
                                isNon = false;
                                break;
                            }
                        }
                        if (isNon) {
                            connum.add(al_Tmp2.get(2));
                            if (al_Tmp2.get(13) != null
                                    && !"".equals(al_Tmp2.get(13).toString())) {
                                x = al_Tmp2.get(13).toString();
                            }
                            // For example, two USD rows of contract C1 with conamt 1000.00 and amt
                            // 300.00 and 200.00 leave USD at 1000.00 in Bizhong and at 500.00 in
                            // Bizhongre.
                            Bizhong
                                    .set(bznum, new BigDecimal(Bizhong.get(
                                            bznum).toString()).add(
                                            new BigDecimal(x)).toString());
                            x = "0.00";
                        }

                        if (al_Tmp2.get(6) != null
                                && !"".equals(al_Tmp2.get(6).toString())) {
                            x = al_Tmp2.get(6).toString();
                        }
                        Bizhongre.set(bznum, new BigDecimal(Bizhongre.get(
                                bznum).toString()).add(new BigDecimal(x))
                                .toString());
                        x = "0.00";

                        // 实际收汇金额
                        if (al_Tmp2.get(17) != null
                                && !"".equals(al_Tmp2.get(17).toString())) {
                            x = al_Tmp2.get(17).toString();
                        }
                        Bizhongre1.set(bznum, new BigDecimal(Bizhongre1.get(
                                bznum).toString()).add(new BigDecimal(x))
                                .toString());
                        x = "0.00";

                    }

                    // Grand totals over every row regardless of currency or contract: other amount
                    // (7), bank fee (10), rmbamt (12) and lcamt (15).
                    if (al_Tmp2.get(7) != null
                            && !"".equals(al_Tmp2.get(7).toString())) {
                        x = al_Tmp2.get(7).toString();
                    }
                    g_c_otheramt = new BigDecimal(g_c_otheramt).add(
                            new BigDecimal(x)).toString();
                    x = "0.00";

                    if (al_Tmp2.get(10) != null
                            && !"".equals(al_Tmp2.get(10).toString())) {
                        x = al_Tmp2.get(10).toString();
                    }
                    g_c_intnalbankfee = new BigDecimal(g_c_intnalbankfee).add(
                            new BigDecimal(x)).toString();
                    x = "0.00";

                    if (al_Tmp2.get(12) != null
                            && !"".equals(al_Tmp2.get(12).toString())) {
                        x = al_Tmp2.get(12).toString();
                    }

                    g_c_realamt = new BigDecimal(g_c_realamt).add(
                            new BigDecimal(x)).toString();
                    x = "0.00";

                    // 信用证总金额
                    x = "0.00";
                    if (al_Tmp2.get(15) != null
                            && !"".equals(al_Tmp2.get(15).toString())) {
                        x = al_Tmp2.get(15).toString();
                    }
                    s_c_lcamt = new BigDecimal(s_c_lcamt).add(
                            new BigDecimal(x)).toString();
                    x = "0.00";

                    // After the 14 copied cells come remark, lcamt, c_listno, the raw type code
                    // and a_amt, matching the tail of strcolumns before manunum and compnam.
                    al.add(al_Tmp2.get(14));// remark

                    // 信用证金额
                    al.add(al_Tmp2.get(15));
                    // c_listno
                    al.add(al_Tmp2.get(16));
                    // 款项类型，标识为“预收分解款”的项，就是应退款
                    al.add(al_Tmp2.get(8));

                    // 实际收汇金额
                    al.add(al_Tmp2.get(17));
                    // 关联订单号
                    if (al_Tmp2.get(2) != null && al_Tmp2.get(2) != "") {
                        // The contract cell may hold several contract numbers joined by commas, so
                        // each comma becomes ',' to form an IN list; for example, C1,C2 becomes in
                        // ('C1','C2'). One extra query per row collects c_manunum from
                        // tbt_manufactureh.
                        String c_manunum = al_Tmp2.get(2).toString();
                        c_manunum = c_manunum.replaceAll(",", "','");
                        String manunum = "";
                        String sql = "select c_manunum"
                                + " from tbt_manufactureh"
                                + " where c_contractnum in ('" + c_manunum
                                + "')";

                        ArrayList al_Tmp4 = dbManipulation
                                .execSQL(sql, 1);
                        Iterator it4 = al_Tmp4.iterator();
                        while (it4.hasNext()) {
                            ArrayList al_Tmp5 = (ArrayList) it4.next();
                            String tep = al_Tmp5.get(0) == null ? "" : al_Tmp5.get(0).toString().trim();
                            // Values are joined with commas, skipping any that already occur in
                            // the joined text by substring test. The trailing comma is then cut,
                            // so C1 producing M1 twice and M2 once yields M1,M2.
                            if (!manunum.contains(tep)) {
                                manunum += tep + ",";
                            }
                        }
                        // 去掉末尾的逗号
                        if (manunum.length() > 0 && manunum.charAt(manunum.length() - 1) == ',') {
                            manunum = manunum.substring(0, manunum.length() - 1);
                        }
                        al.add(manunum);
                    } else {
                        al.add("");
                    }
                    // 客户名称
                    String c_compnam = "";
                    // The company name sits at index 18 and becomes empty when the column is null,
                    // so every data row ends with a string.
                    if (al_Tmp2.get(18) != null) {
                        c_compnam = (String) al_Tmp2.get(18);
                    }
                    al.add(c_compnam);
                    arraylist.add(al);
                    count++;
                }

                // Each pair list becomes text such as 'USD:1000.00 EUR:500.00 ', with a trailing
                // space. With no rows the totals keep their 0.00 starting values.
                if (Bizhong.size() > 0) {// 合同金额
                    s_c_amt = "";
                    for (int i = 0; i < Bizhong.size(); i = i + 2) {
                        s_c_amt += Bizhong.get(i).toString()
                                + ":"
                                + Bizhong.get(i + 1).toString()
                                + " ";
                    }
                }
                if (Bizhongre.size() > 0) {// 收汇总额

                    g_c_amt = "";
                    for (int i = 0; i < Bizhongre.size(); i = i + 2) {
                        g_c_amt += Bizhongre.get(i).toString()
                                + ":"
                                + Bizhongre.get(i + 1).toString()
                                + " ";
                    }
                }

                if (Bizhongre1.size() > 0) { // 实际收汇金额
                    sjshje = "";
                    for (int i = 0; i < Bizhongre1.size(); i = i + 2) {
                        sjshje = sjshje + Bizhongre1.get(i).toString() + ":"
                                + Bizhongre1.get(i + 1).toString() + " ";
                    }
                }

                // The totals row reuses column slots, and the slot comments name the columns, not
                // the values. Contract totals per currency sit under contractnum, receipt totals
                // per currency under otheramt, the other-amount total under type, and the bank-fee
                // total under exrate. The rmbamt total sits under conamt, the lcamt total under
                // lcamt, and the net totals per currency under a_amt. It has 19 cells, two fewer
                // than the data rows.
                if (vprint.equals("")) {
                    ArrayList al = new ArrayList();
                    al.add(""); // gesnum
                    al.add(""); // gesnam
                    al.add(s_c_amt); // contractnum
                    al.add(""); // billno
                    al.add(""); // payterms
                    al.add(""); // gadate
                    al.add(""); // amt
                    al.add(g_c_amt); // otheramt
                    al.add(g_c_otheramt); // type
                    al.add(""); // cursys
                    al.add(""); // intnalbankfee
                    al.add(g_c_intnalbankfee); // exrate
                    al.add(""); // rmbamt
                    al.add(g_c_realamt); // conamt

                    al.add("");// remark
                    al.add(s_c_lcamt);// 信用证总金额
                    al.add("");// c_listno
                    al.add("");// type 用于标识不同类型款项
                    // 实际收汇金额
                    al.add(sjshje);
                    arraylist.add(al);
                }

                strcolumns = "gesnum,gesnam,contractnum,billno,payterms,"
                        + "gadate,amt,otheramt,type,cursys,"
                        + "intnalbankfee,exrate,rmbamt,"
                        + "conamt,"
                        + "remark,lcamt,c_listno,type1,a_amt,manunum,compnam";
            }
            // Record carries the rows, including any totals row. allCount carries the count
            // query's result, not the number of rows in Record.
            hm.put("Record", arraylist);
            hm.put("allCount", incount);
            hm.put("columns", strcolumns);

        } catch (Exception ex) {
            // Any failure prints and logs the last SQL built and is rethrown as an EJBException
            // with the original message; the finally block still closes the connection.
            System.out.println("SaleQueryBean-->getSaleGathering()-->strSql:"
                    + strSql);
            log.writeLog(Logger.ERROR, "", "", "SaleQueryBean", "getSaleGathering",
                    strSql);
            throw new EJBException(ex.getMessage());
        } finally {
            try {
                dbManipulation.disConnect();
            } catch (Exception ex) {
                System.out.println("SaleQueryBean---->getSaleGathering:\u5173\u95ed\u6570\u636e\u5e93\u5931\u8d25:"
                                + ex.getMessage());
            }
        }
        return hm;
    }

    /**
     * 按区域统计出货数量和金额
     */
    public HashMap getSaleCountry(String year, String month) {
        HashMap hm = new HashMap();
        DBManipulation1 dbManipulation = null;
        ArrayList arraylist = new ArrayList();
        ArrayList al_Tmp = new ArrayList();
        ArrayList al_Tmp2 = new ArrayList();
        String stryear = "";
        String strmonth = "";
        String strSql = "";
        int count = 0;
        String strcolumns = "";
        try {
            dbManipulation = new DBManipulation1("usr");
            // year and month must be non-null. The month text is kept as given, so '2' yields
            // dates such as 2024-2-01, while '02' yields 2024-02-01.
            stryear = year.trim();
            strmonth = month.trim();
            String emonth = "";

            String bmonth = stryear + "-" + strmonth + "-01";
            // February ends on day 29 when the year is divisible by 4, else on day 28. Months 1,
            // 3, 5, 7, 8, 10 and 12 end on day 31 and any other text on day 30. For example, 2023
            // with 02 covers 2023-02-01 to 2023-02-28, and 11 ends on day 30.
            if (strmonth.equals("2") || strmonth.equals("02")) {
                int year_ = Integer.parseInt(stryear);
                if (year_ % 4 == 0) {
                    emonth = stryear + "-" + strmonth + "-29";
                } else {
                    emonth = stryear + "-" + strmonth + "-28";
                }
            } else if (strmonth.equals("1") || strmonth.equals("01")
                    || strmonth.equals("3") || strmonth.equals("03")
                    || strmonth.equals("5") || strmonth.equals("05")
                    || strmonth.equals("7") || strmonth.equals("07")
                    || strmonth.equals("8") || strmonth.equals("08")
                    || strmonth.equals("10") || strmonth.equals("12")) {
                emonth = stryear + "-" + strmonth + "-31";
            } else {
                emonth = stryear + "-" + strmonth + "-30";
            }

            String byear = stryear + "-01-01";
            String eyear = stryear + "-12-31";

            // One row per region of v_country. Six correlated subqueries sum c_otherqty and c_amt
            // over shipments whose customer belongs to the region, once for the month, once for
            // the year, and once from 1900-01-01 to the end of the year. A region without
            // shipments gets null sums, which are copied unchanged.
            strSql = "select v.c_regnam,"
                    + "(select sum(d.c_otherqty) from tbt_shipmenth h, tbt_shipmentd d, tba_gescod g "
                    + "where h.c_shipmentnum=d.c_shipmentnum and h.c_gescod=g.c_gesnum and g.c_reg=v.c_regnum "
                    + "and h.c_exportdate>='" + bmonth
                    + "' and h.c_exportdate<='" + emonth + "' )  as thismonthqty, "
                    + "(select sum(d.c_otherqty) from tbt_shipmenth h, tbt_shipmentd d, tba_gescod g "
                    + "where h. c_shipmentnum=d. c_shipmentnum and h.c_gescod=g.c_gesnum and g.c_reg=v.c_regnum "
                    + "and h.c_exportdate>='" + byear
                    + "' and h.c_exportdate<='" + eyear + "' )  as thisyearqty,"
                    + "(select sum(d.c_otherqty) from tbt_shipmenth h, tbt_shipmentd d, tba_gescod g  "
                    + "where h. c_shipmentnum=d. c_shipmentnum and h.c_gescod=g.c_gesnum and g.c_reg=v.c_regnum "
                    + "and h.c_exportdate>='1900-01-01' and h.c_exportdate<='"
                    + eyear + "' )  as tonowqty, "
                    + "(select sum(d.c_amt) from tbt_shipmenth h, tbt_shipmentd d, tba_gescod g  "
                    + "where h.c_shipmentnum=d.c_shipmentnum and h.c_gescod=g.c_gesnum and g.c_reg=v.c_regnum "
                    + "and h.c_exportdate>='" + bmonth
                    + "' and h.c_exportdate<='" + emonth + "' )  as thismonthamt, "
                    + "(select sum(d.c_amt) from tbt_shipmenth h, tbt_shipmentd d, tba_gescod g "
                    + "where h.c_shipmentnum=d.c_shipmentnum and h.c_gescod=g.c_gesnum and g.c_reg=v.c_regnum "
                    + "and h.c_exportdate>='" + byear
                    + "' and h.c_exportdate<='" + eyear + "' )  as thisyearamt,"
                    + "(select sum(d.c_amt) from tbt_shipmenth h, tbt_shipmentd d, tba_gescod g "
                    + "where h.c_shipmentnum=d.c_shipmentnum and h.c_gescod=g.c_gesnum and g.c_reg=v.c_regnum "
                    + "and h.c_exportdate>='1900-01-01' and h.c_exportdate<='"
                    + eyear + "' )  as tonowamt " + "from v_country v";
            // Each region row is copied as seven cells and counted.
            al_Tmp = dbManipulation.execSQL(strSql, 7);

            Iterator it = al_Tmp.iterator();
            while (it.hasNext()) {
                al_Tmp2 = (ArrayList) it.next();
                ArrayList al = new ArrayList();
                al.add(al_Tmp2.get(0));// regnam
                al.add(al_Tmp2.get(1));// monthqty
                al.add(al_Tmp2.get(2));// yearqty
                al.add(al_Tmp2.get(3));// nowqty
                al.add(al_Tmp2.get(4));// monthamt
                al.add(al_Tmp2.get(5));// yearamt
                al.add(al_Tmp2.get(6));// nowamt
                arraylist.add(al);
                count++;
            }
            // The second query adds up the same six subqueries across all regions, giving one
            // totals row. Its region cell is empty, and it is counted in allCount like a region.
            strSql = "select sum((select sum(d.c_otherqty) from tbt_shipmenth h, tbt_shipmentd d, tba_gescod g  "
                    + "where h.c_shipmentnum=d.c_shipmentnum and h.c_gescod=g.c_gesnum and g.c_reg=v.c_regnum "
                    + "and h.c_exportdate>='"
                    + bmonth
                    + "' and h.c_exportdate<='"
                    + emonth
                    + "' ))  as summonthqty, "
                    + "sum((select sum(d.c_otherqty) from tbt_shipmenth h, tbt_shipmentd d, tba_gescod g "
                    + "where h. c_shipmentnum=d. c_shipmentnum and h.c_gescod=g.c_gesnum and g.c_reg=v.c_regnum  "
                    + "and h.c_exportdate>='"
                    + byear
                    + "' and h.c_exportdate<='"
                    + eyear
                    + "' ))  as sumyearqty,"
                    + "sum((select sum(d.c_otherqty) from tbt_shipmenth h, tbt_shipmentd d, tba_gescod g  "
                    + "where h. c_shipmentnum=d. c_shipmentnum and h.c_gescod=g.c_gesnum and g.c_reg=v.c_regnum  "
                    + "and h.c_exportdate>='1900-1-1' and h.c_exportdate<='"
                    + eyear
                    + "' ))  as sumnowqty, "
                    + "sum((select sum(d.c_amt) from tbt_shipmenth h, tbt_shipmentd d, tba_gescod g   "
                    + "where h.c_shipmentnum=d.c_shipmentnum and h.c_gescod=g.c_gesnum and g.c_reg=v.c_regnum "
                    + "and h.c_exportdate>='"
                    + bmonth
                    + "' and h.c_exportdate<='"
                    + emonth
                    + "' ))  as summonthamt, "
                    + "sum((select sum(d.c_amt) from tbt_shipmenth h, tbt_shipmentd d, tba_gescod g  "
                    + "where h.c_shipmentnum=d.c_shipmentnum and h.c_gescod=g.c_gesnum and g.c_reg=v.c_regnum  "
                    + "and h.c_exportdate>='"
                    + byear
                    + "' and h.c_exportdate<='"
                    + eyear
                    + "' ))  as sumyearamt,"
                    + "sum((select sum(d.c_amt) from tbt_shipmenth h, tbt_shipmentd d, tba_gescod g  "
                    + "where h.c_shipmentnum=d.c_shipmentnum and h.c_gescod=g.c_gesnum and g.c_reg=v.c_regnum  "
                    + "and h.c_exportdate>='1900-01-01' and h.c_exportdate<='"
                    + eyear + "' ))  as sumnowamt " + "from v_country v";
            al_Tmp = dbManipulation.execSQL(strSql, 6);

            it = al_Tmp.iterator();
            while (it.hasNext()) {
                ArrayList al = new ArrayList();
                al_Tmp2 = (ArrayList) it.next();
                al.add("");
                al.add(al_Tmp2.get(0));// monthqty
                al.add(al_Tmp2.get(1));// yearqty
                al.add(al_Tmp2.get(2));// nowqty
                al.add(al_Tmp2.get(3));// monthamt
                al.add(al_Tmp2.get(4));// yearamt
                al.add(al_Tmp2.get(5));// nowamt
                arraylist.add(al);
                count++;
            }

            // The names match the seven cells of both the region rows and the totals row.
            strcolumns = "regnam,thismonthqty,thisyearqty,tonowqty,"
                    + "thismonthamt,thisyearamt,tonowamt";

            hm.put("Record", arraylist);
            hm.put("allCount", String.valueOf(count));
            hm.put("columns", strcolumns);
            return hm;
        } catch (Exception ex) {
            log.writeLog(Logger.ERROR, "", "", "SaleQueryBean", "getSaleCountry",
                    strSql);
            throw new EJBException(ex.getMessage());
        } finally {
            try {
                dbManipulation.disConnect();
            } catch (Exception ex) {
                System.out.println("SaleQueryBean---->getSaleCountry:\u5173\u95ed\u6570\u636e\u5e93\u5931\u8d25:"
                                + ex.getMessage());
            }
        }
    }

    /**
     * 操作：查询申请发票后的出货明细 参数：bdate-开始日期，edate-截止日期
     */
    public HashMap getFeeBalance(String bdate, String edate) {
        HashMap hm = new HashMap();
        DBManipulation1 dbManipulation = null;
        ArrayList arraylist = new ArrayList();
        ArrayList al_Tmp = new ArrayList();
        ArrayList al_Tmp1 = new ArrayList();
        ArrayList al_Tmp11 = new ArrayList();
        ArrayList al_Tmp2 = new ArrayList();
        String strbdate = "";
        String stredate = "";
        String strSql = "";
        String strSql1 = "";
        int count = 0;
        String strcolumns = "";
        String strcolumnsi = "";

        try {
            dbManipulation = new DBManipulation1("usr");
            // bdate and edate are trimmed before the null test, so both must be non-null; empty
            // text falls back to the open range bounds.
            strbdate = bdate.trim();
            if (strbdate == null || strbdate.equals("")) {
                strbdate = "1900-01-01";
            }
            stredate = edate.trim();
            if (stredate == null || stredate.equals("")) {
                stredate = "3000-01-01";
            }
            // 得到出货明细
            strSql = "select gs.c_compnum,gs.c_shipmentnum,sh.c_gesnam,"
                    + "gs.c_goonum,sd.c_gooname,sd.c_standard,gs.c_qty2,"
                    + "gs.c_conts,sh.c_priceterms,gs.c_amt,sh.c_exportdate "
                    + "from tbt_goodssource gs,tbt_shipmenth sh,tbt_shipmentd sd "
                    + "where sh.c_shipmentnum=gs.c_shipmentnum "
                    + "and gs.c_shipmentnum=sd.c_shipmentnum "
                    + "and sh.c_exportdate>='" + strbdate + "' "
                    + "and sh.c_exportdate<='" + stredate + "'";
            al_Tmp = dbManipulation.execSQL(strSql, 10);
            Iterator it = al_Tmp.iterator();
            while (it.hasNext()) {
                ArrayList al = new ArrayList();
                al_Tmp2 = (ArrayList) it.next();
                al.add(al_Tmp2.get(0));// compnum
                al.add(al_Tmp2.get(1));// shipmentnum
                al.add(al_Tmp2.get(2));// gesnam
                al.add(al_Tmp2.get(3));// goonum
                al.add(al_Tmp2.get(4));// gooname
                al.add(al_Tmp2.get(5));// standard
                al.add(al_Tmp2.get(6));// qty2
                al.add(al_Tmp2.get(7));// conts
                al.add(al_Tmp2.get(8));// priceterms
                al.add(al_Tmp2.get(9));// amt

                // Company, shipment and goods codes are trimmed, and null becomes empty, before
                // they go into the fee query's quoted literals.
                String compnum = "";
                String shipmentnum = "";
                String goonum = "";
                if (al_Tmp2.get(0) == null) {
                    compnum = "";
                } else {
                    compnum = al_Tmp2.get(0).toString().trim();
                }
                if (al_Tmp2.get(1) == null) {
                    shipmentnum = "";
                } else {
                    shipmentnum = al_Tmp2.get(1).toString().trim();
                }
                if (al_Tmp2.get(3) == null) {
                    goonum = "";
                } else {
                    goonum = al_Tmp2.get(3).toString().trim();
                }
                // 根据出货编号查出申报发票金额
                strSql1 = "select c_appfee from tbt_feeapplist where  c_compnum='"
                        + compnum
                        + "' "
                        + "and c_shipmentnum='"
                        + shipmentnum
                        + "' "
                        + "and c_goonum='" + goonum + "' ";
                // Every fee row for the same company, shipment and goods code adds one cell after
                // the ten copied ones, so rows can differ in length.
                al_Tmp1 = dbManipulation.execSQL(strSql1, 1);
                Iterator it1 = al_Tmp1.iterator();
                while (it1.hasNext()) {
                    al_Tmp11 = (ArrayList) it1.next();
                    al.add(al_Tmp11.get(0));// fee
                }
                // strcolumnsi is rebuilt for each row, so after the loop it names fee_0 to fee_n-1
                // for the last row's n fees only; for example, two fees give fee_0,fee_1.
                strcolumnsi = "";
                for (int i = 0; i < al_Tmp1.size(); i++) {
                    if (i == 0) {
                        strcolumnsi = "fee_0";
                    } else {
                        strcolumnsi += "," + "fee_" + i;
                    }
                }
                arraylist.add(al);
                count++;
            }
            strcolumns = "compnum,shipmentnum,gesnam,goonum,gooname,standard,"
                    + "weibags,conts,priceterms,amt";
            // The fee names are joined after a comma, so with no rows, or with no fees on the last
            // row, the header ends in a comma.
            strcolumns += "," + strcolumnsi;

            hm.put("Record", arraylist);
            hm.put("allCount", String.valueOf(count));
            hm.put("columns", strcolumns);
            return hm;
        } catch (Exception ex) {
            log.writeLog(Logger.ERROR, "", "", "SaleQueryBean", "getFeeBalance",
                    strSql);
            throw new EJBException(ex.getMessage());
        } finally {
            try {
                dbManipulation.disConnect();
            } catch (Exception ex) {
                System.out.println("SaleQueryBean---->getFeeBalance:\u5173\u95ed\u6570\u636e\u5e93\u5931\u8d25:"
                                + ex.getMessage());
            }
        }
    }

    /**
     * 操作：查询出货明细的客户报价 参数：bdate-开始日期，edate-截止日期
     */
    public HashMap getClientPrice(String bdate, String edate) {
        HashMap hm = new HashMap();
        DBManipulation1 dbManipulation = null;
        ArrayList arraylist = new ArrayList();
        ArrayList al_Tmp = new ArrayList();
        ArrayList al_Tmp2 = new ArrayList();
        String strbdate = "";
        String stredate = "";
        String strSql = "";
        int count = 0;
        String strcolumns = "";

        try {
            dbManipulation = new DBManipulation1("usr");
            // The same date rules as getFeeBalance: non-null input is required, and empty text
            // means an open bound.
            strbdate = bdate.trim();
            if (strbdate == null || strbdate.equals("")) {
                strbdate = "1900-01-01";
            }
            stredate = edate.trim();
            if (stredate == null || stredate.equals("")) {
                stredate = "3000-01-01";
            }
            // 得到出货明细
            strSql = "select sh.c_gesnam,sd.c_goonum,sd.c_standard,sd.c_qty,"
                    + "sd.c_amt/sd.c_ex27*sh.c_exchangerate*1.17,sd.c_amt/sd.c_ex27*sh.c_exchangerate,"
                    + "sh.c_exportdate "
                    + "from tbt_shipmentd sd,tbt_shipmenth sh "
                    + "where sd.c_shipmentnum=sh.c_shipmentnum "
                    + "and sh.c_exportdate>='" + strbdate + "' "
                    + "and sh.c_exportdate<='" + stredate + "'";
            al_Tmp = dbManipulation.execSQL(strSql, 7);
            Iterator it = al_Tmp.iterator();
            while (it.hasNext()) {
                ArrayList al = new ArrayList();
                al_Tmp2 = (ArrayList) it.next();
                al.add(al_Tmp2.get(0));// gesnam
                al.add(al_Tmp2.get(1));// goonum
                al.add(al_Tmp2.get(2));// standard
                al.add(al_Tmp2.get(3));// qty
                al.add(al_Tmp2.get(4));// taxprice
                al.add(al_Tmp2.get(5));// notaxprice
                arraylist.add(al);
                count++;
            }
            strcolumns = "gesnam,goonum,standard,qty,taxprice,notaxprice";

            hm.put("Record", arraylist);
            hm.put("allCount", String.valueOf(count));
            hm.put("columns", strcolumns);
            return hm;
        } catch (Exception ex) {
            log.writeLog(Logger.ERROR, "", "", "SaleQueryBean", "getClientPrice",
                    ex.getMessage());
            // Failures here are logged with the message rather than the SQL and converted through
            // salmng.ExceptionHandle with code 3.
            String error = salmng.ExceptionHandle
                    .exceptionHandle(3, ex.getMessage());
            throw new EJBException(error);
        } finally {
            try {
                dbManipulation.disConnect();
            } catch (Exception ex) {
                System.out.println("SaleQueryBean---->getClientPrice:\u5173\u95ed\u6570\u636e\u5e93\u5931\u8d25:"
                                + ex.getMessage());
            }
        }
    }

    /**
     * 结汇撤销
     *
     * @param ma 包含 type 和 listno
     * @return 处理结果标志
     */
    public String doBackGatheringG(Map<String,Object> ma) {
        DBManipulation1 dbManipulation = null;
        // Return codes: 1 means the cancellation is done, 3 means the type is unknown, 4 means it
        // is blocked by a linked shipment or by type M, and 5 means type S or C. 0 means failure
        // or no matching receipt. 2 is only an internal marker that the combined step below always
        // turns into 1 or 4.
        String flag = "0";
        String sql = "";
        String contractNum = "";
        String listno_ml = "";
        String oldlistno_l = "";
        String amt_l = "";

        try {

            // All statements run on this one connection opened with TRANSACTION_READ_UNCOMMITTED.
            // The finally block commits whatever remains, after a rollback when an exception was
            // caught.
            dbManipulation = new DBManipulation1("usr", DBManipulation1.TRANSACTION_READ_UNCOMMITTED);

            // Both keys are required. A missing key throws here and ends as code 0.
            String type = ma.get("type").toString();
            String listno = ma.get("listno").toString();

            // 撤销类型
            // 1、货款
            // 2、错误的承兑收款
            // 3、预收款

            if ("P".equals(type)) {// 3
                // 根据P来查，类型，是预收。查出错误的承兑收款单号,货款申请编号,一票金额
                sql = "select c_oldlistno,c_listno_m,c_amt,c_contractnum from tbt_gathering"
                        + " where c_listno=?";
                // P path: loads the receipt's source row number (c_oldlistno), its application
                // number (c_listno_m), its amount and its contract. A missing receipt leaves the
                // code at 0 with nothing changed.
                ArrayList allTmp = dbManipulation.execSQL(sql, 4, listno);

                if (allTmp.size() > 0) {
                    String oldlistno = ((ArrayList) allTmp.get(0)).get(0).toString();
                    String listno_m = ((ArrayList) allTmp.get(0)).get(1).toString();
                    String amt = ((ArrayList) allTmp.get(0)).get(2).toString();
                    contractNum = ((ArrayList) allTmp.get(0)).get(3).toString();

                    if (oldlistno == null) {
                        oldlistno = "";
                    }
                    if (amt == null || "".equals(amt)) {
                        amt = "0";
                    }
                    if (listno_m == null) {
                        listno_m = "";
                    }
                    // 如果不为空则根据oldlistno来查找listno_m,判断是否有货款类型
                    if (oldlistno != null && !"".equals(oldlistno)) {
                        // For a receipt derived from an earlier row, the source row's application
                        // number decides whether the cancellation spans a whole application.
                        sql = "select c_listno_m from tbt_gathering"
                                + " where c_listno='" + oldlistno + "'";
                        ArrayList allTmp2 = dbManipulation.execSQL(sql, 1);
                        String listno_m1 = ((ArrayList) allTmp2.get(0)).get(0).toString();

                        if (listno_m1 != null && !"".equals(listno_m1)) {
                            // 关键--找出相同数据中有至少两种类型的断出为2(不能撤销)
                            sql = "select c_type"
                                    + " from tbt_gathering where c_listno_m = '"
                                    + listno_m1 + "' group by c_type";
                            ArrayList allTmp1 = dbManipulation.execSQL(sql, 1);
                            // More than one receipt type under that application defers to the
                            // combined step below with code 2, carrying the application, source
                            // row and amount.
                            if (allTmp1.size() > 1) {
                                flag = "2";
                                listno_ml = listno_m;// c_listno_m
                                oldlistno_l = oldlistno;// c_oldlistno
                                amt_l = amt;// c_amt

                            } else {
                                // 首先查找该预收下的对应的货款是否有关联出货，如果有则不能撤销
                                // 根据预收的listno查找对应的承兑收款的合同号
                                sql = "select c_contractnum from tbt_gathering"
                                        + " where c_oldlistno=?";
                                // The contract used for the shipment check is taken from rows
                                // derived from this receipt, or from this receipt itself when
                                // there are none.
                                ArrayList allTmp3 = dbManipulation.execSQL(sql, 1, listno);
                                if(allTmp3==null || allTmp3.size()==0){// 按预收号查询不到合同号时，按本条收汇取合同号
                                    sql = "select c_contractnum from tbt_gathering"
                                        + " where c_listno=?";
                                    allTmp3 = dbManipulation.execSQL(sql, 1, listno);
                                }
                                String contractnum = ((ArrayList) allTmp3.get(0)).get(0).toString();
                                // 通过合同号查找是否关联了出货申报单，如果已关联则不能撤销，否则可以撤销
                                sql = "select c_shipmentnum from tbt_shipmenth where c_contractnum = '"
                                        + contractnum + "'";
                                ArrayList allTmpship = dbManipulation
                                        .execSQL(sql, 1);

                                // Any shipment header referencing the contract blocks the
                                // cancellation with code 4 before anything is written.
                                if (allTmpship.size() > 0) {
                                    flag = "4";
                                } else {
                                    // 根据oldlistno对应的承兑信息并加回该共兑的金额
                                    sql = "update tbt_gathering set c_bamt=c_bamt+'"
                                            + amt
                                            + "' where c_listno='"
                                            + oldlistno + "'";
                                    // Restores the amount to the source row's c_bamt, then deletes
                                    // the rows derived from this receipt and the receipt itself,
                                    // and finally sets the application's status back to '1'.
                                    dbManipulation.execUpdate(sql);
                                    // 删除oldlistno下的类型为预收的数据(删除掉预收)
                                    sql = "delete tbt_gathering where c_oldlistno=?";
                                    dbManipulation.execUpdate(sql, listno);
                                    // 取消结汇，删除预收类型的数据
                                    sql = "delete tbt_gathering where c_listno=?";
                                    dbManipulation.execUpdate(sql, listno);
                                    flag = "1";
                                    // 解锁申请单
                                    sql = "update tbt_gathering_m set c_status='1' where c_listno='"
                                            + listno_m + "'";
                                    dbManipulation.execUpdate(sql);
                                    flag = "1";
                                }
                            }
                        } else {
                            // 首先查找该预收下的对应的货款是否有关联出货，如果有则不能撤销
                            // 根据预收的listno查找对应的承兑收款的合同号
                            sql = "select c_contractnum from tbt_gathering"
                                    + " where c_oldlistno=?";
                            // Same check and reversal when the source row has no application,
                            // except that no application status is reset.
                            ArrayList allTmp3 = dbManipulation.execSQL(sql, 1, listno);
                            if(allTmp3==null || allTmp3.size()==0){// 按预收号查询不到合同号时，按本条收汇取合同号
                                sql = "select c_contractnum from tbt_gathering"
                                    + " where c_listno=?";

                                allTmp3 = dbManipulation.execSQL(sql, 1, listno);
                            }

                            String contractnum = ((ArrayList) allTmp3.get(0)).get(0).toString();
                            // 通过合同号查找是否关联了出货申报单，如果已关联则不能撤销，否则可以撤销
                            sql = "select c_shipmentnum from tbt_shipmenth where c_contractnum = '"
                                    + contractnum + "'";
                            ArrayList allTmpship = dbManipulation.execSQL(sql,
                                    1);

                            if (allTmpship.size() > 0) {
                                flag = "4";
                            } else {
                                // 根据oldlistno对应的承兑信息并加回该共兑的金额
                                sql = "update tbt_gathering set c_bamt=c_bamt+'"
                                        + amt + "' where c_listno='"
                                        + oldlistno + "'";
                                dbManipulation.execUpdate(sql);
                                // 删除oldlistno下的类型为预收的数据(删除掉预收)
                                sql = "delete tbt_gathering where c_oldlistno=?";
                                dbManipulation.execUpdate(sql, listno);
                                // 取消结汇，删除预收类型的数据
                                sql = "delete tbt_gathering where c_listno=?";
                                dbManipulation.execUpdate(sql, listno);
                                flag = "1";
                            }
                        }

                    } else if (listno_m != null && !"".equals(listno_m)) {
                        // 找出同一申请单下有至少两种类型的断出为2
                        sql = "select c_type"
                                + " from tbt_gathering where c_listno_m = '"
                                + listno_m + "' group by c_type";
                        // Application path, for a receipt with no source row that belongs to an
                        // application. Several types under the application defer to code 2.
                        ArrayList allTmp1 = dbManipulation.execSQL(sql, 1);
                        if (allTmp1.size() > 1) {
                            flag = "2";
                            listno_ml = listno_m;
                            oldlistno_l = oldlistno;
                        } else {
                            // 查找该申请单下的合同是否已关联出货，如果有则不能撤销
                            sql="select c_contractnum from tbt_gathering where c_listno_m = '"
                                    + listno_m + "' and isnull(c_contractnum,'')<>'' "
                                    +"union all "
                                    +"select c_contractnum from tbt_gathering where c_oldlistno in(select c_listno from tbt_gathering where c_listno_m = '"
                                    + listno_m + "') and isnull(c_contractnum,'')<>''";

                            // The inner text collects the non-empty contract numbers of the
                            // application's rows and of the rows derived from them. A shipment
                            // header on any of these contracts blocks the cancellation with code
                            // 4.
                            sql = "select c_shipmentnum from tbt_shipmenth where c_contractnum in ("
                                    +sql+")";
                            ArrayList allTmpship = dbManipulation.execSQL(sql,
                                    1);
                            if (allTmpship.size() > 0) {
                                flag = "4";
                            } else {
                                // 删除该申请单下的所有收汇及其预收分解数据
                                sql ="select c_listno from tbt_gathering where c_listno_m = '"
                                        + listno_m + "'";
                                // Otherwise every row of the application is removed along with its
                                // whole chain of derived rows through deleteAlllistni, and the
                                // application status is reset to '1'.
                                ArrayList alllistno = dbManipulation.execSQL(sql, 1);
                                String listno1;
                                for (int i = 0; i < alllistno.size(); i++) {
                                    listno1 = ((ArrayList) alllistno.get(i)).get(0).toString();
                                    listno1 = listno1 == null ? "" : listno1;
                                    deleteAlllistni(dbManipulation,listno1);
                                }

                                sql = "update tbt_gathering_m set c_status='1' where c_listno='"
                                        + listno_m + "'";
                                dbManipulation.execUpdate(sql);
                                flag = "1";
                            }
                        }
                    } else {
                        // 根据预收的listno查找合同号
                        sql = "select c_contractnum from tbt_gathering"
                                + " where c_listno=?";
                        // Standalone receipt: it is deleted only when no shipment header
                        // references its contract.
                        ArrayList allTmp3 = dbManipulation.execSQL(sql, 1, listno);

                        String contractnum = ((ArrayList) allTmp3.get(0)).get(0).toString();
                        if (contractnum == null) {
                            contractnum = "";
                        }
                        // 通过合同号查找是否关联了出货申报单，如果已关联则不能撤销，否则可以撤销
                        sql = "select c_shipmentnum from tbt_shipmenth where c_contractnum = '"
                                + contractnum + "'";
                        ArrayList allTmpship = dbManipulation.execSQL(sql,
                                1);

                        if (allTmpship.size() > 0) {
                            flag = "4";
                        } else {
                            // 取消结汇，删除预收类型的数据
                            sql = "delete tbt_gathering where c_listno=?";
                            dbManipulation.execUpdate(sql, listno);
                            flag = "1";
                        }
                    }

                }

            } else if ("G".equals(type)) {
                // 根据G来查，类型，是货款。查出所关联的申请编号，一票金额，出货编号，合同号
                sql = "select c_listno_m,c_amt,c_billno,c_contractnum from tbt_gathering where c_listno=?";
                // G path: loads the application number, the amount, the shipment number (from
                // c_billno) and the contract.
                ArrayList allTmp = dbManipulation.execSQL(sql, 4, listno);
                if (allTmp.size() > 0) {
                    String listno_m = ((ArrayList) allTmp.get(0)).get(0).toString();
                    String amt = ((ArrayList) allTmp.get(0)).get(1).toString();
                    String shipmentnum = ((ArrayList) allTmp.get(0)).get(2).toString();
                    contractNum = ((ArrayList) allTmp.get(0)).get(3).toString();

                    if (listno_m == null) {
                        listno_m = "";
                    }
                    if (amt == null || "".equals(amt)) {
                        amt = "0";
                    }
                    if (shipmentnum == null) {
                        shipmentnum = "";
                    }
                    // 如果申请编号不为空，则按申请单撤销其下的货款
                    if (listno_m != null && !"".equals(listno_m)) {

                        sql = "select c_type"
                                + " from tbt_gathering where c_listno_m = '"
                                + listno_m + "' group by c_type";
                        // An application holding several receipt types defers to the combined step
                        // with code 2.
                        ArrayList allTmp1 = dbManipulation.execSQL(sql, 1);
                        if (allTmp1.size() > 1) {
                            flag = "2";
                            listno_ml = listno_m;
                        } else {
                            // 要去掉该申请单下的所有货款

                            // 根据c_listno_m查找该申请单下的收汇数据
                            sql = "select c_amt,c_billno,c_listno from tbt_gathering"
                                    + " where c_listno_m = '" + listno_m + "'";
                            // Each receipt of the application is deleted, and its amount is
                            // subtracted from its shipment's c_balaamt with c_balastatus set to
                            // '1'. For example, rows of 300 and 200 on shipment SH1 lower its
                            // c_balaamt by 500. The application status then goes back to '1'.
                            ArrayList allTmp2 = dbManipulation.execSQL(sql, 3);
                            if (allTmp2.size() > 0) {
                                // 先删除tbt_gathering,再去更新tbt_shipmenth
                                for (int i = 0; i < allTmp2.size(); i++) {
                                    amt = ((ArrayList) allTmp2.get(i)).get(0).toString();
                                    shipmentnum = ((ArrayList) allTmp2.get(i)).get(1).toString();
                                    listno = ((ArrayList) allTmp2.get(i)).get(2).toString();

                                    sql = "delete tbt_gathering where c_listno=?";
                                    dbManipulation.execUpdate(sql, listno);
                                    sql = "update tbt_shipmenth set c_balastatus='1',c_balaamt = c_balaamt-'"
                                            + amt
                                            + "' where c_shipmentnum = '"
                                            + shipmentnum + "'";
                                    dbManipulation.execUpdate(sql);
                                }

                            }
                            // 释放申请单状态
                            sql = "update tbt_gathering_m set c_status='1' where c_listno='"
                                    + listno_m + "'";
                            dbManipulation.execUpdate(sql);
                            flag = "1";
                        }

                    } else {
                        // 申请编号为空时直接删除该条收汇
                        sql = "delete tbt_gathering where c_listno=?";
                        // Without an application, only this receipt is deleted and its shipment
                        // balance is reduced by its amount.
                        dbManipulation.execUpdate(sql, listno);
                        // 回退出货申报单的结汇金额和状态
                        sql = "update tbt_shipmenth set c_balastatus='1',c_balaamt = c_balaamt-'"
                                + amt
                                + "' where c_shipmentnum = '"
                                + shipmentnum
                                + "'";
                        dbManipulation.execUpdate(sql);

                        flag = "1";
                    }
                }
            } else if ("S".equals(type)) {
                // Types S and C return 5 and M returns 4, all without touching data; any other
                // type returns 3.
                flag = "5";

            } else if ("C".equals(type)) {
                flag = "5";

            } else if ("M".equals(type)) {
                flag = "4";

            } else {
                flag = "3";
            }

            // 为“2”的时候，同一申请单下存在多种类型的款项，检查是否关联出货后一并撤销
            if (("2").equals(flag)) {
                // 如果是货款，找到该申请单下的预收记录
                if ("G".equals(type)) {
                    // listno_ml作为关键，对应一个申请单
                    sql = "select top 1 c_oldlistno,c_listno_m,c_amt,c_contractnum,c_listno from tbt_gathering where c_listno_m = '"
                            + listno_ml + "' and  c_type='P' ";
                    // Combined step for code 2. Starting from a G receipt, the first P row of the
                    // application supplies the source row, amount, contract and receipt number
                    // used below. Starting from P, those values were already set on the P path.
                    ArrayList allTmp2 = dbManipulation.execSQL(sql, 5);
                    if (allTmp2.size() > 0) {
                        oldlistno_l = ((ArrayList) allTmp2.get(0)).get(0).toString();
                        listno_ml = ((ArrayList) allTmp2.get(0)).get(1).toString();
                        amt_l = ((ArrayList) allTmp2.get(0)).get(2).toString();
                        contractNum = ((ArrayList) allTmp2.get(0)).get(3).toString();
                        listno = ((ArrayList) allTmp2.get(0)).get(4).toString();// 预收的收汇编号
                        if (oldlistno_l == null) {
                            oldlistno_l = "";
                        }
                        if (amt_l == null || "".equals(amt_l)) {
                            amt_l = "0";
                        }
                        if (listno_ml == null) {
                            listno_ml = "";
                        }
                    }
                }

                // 如果oldlistno_l为空
                if (StringUtils.isBlank(oldlistno_l)) {
                    // 首先查找该申请单下的合同是否有关联出货，如果有则不能撤销
                    sql="select c_contractnum from tbt_gathering where c_listno_m = '"
                            + listno_ml + "' and isnull(c_contractnum,'')<>'' "
                            +"union all "
                            +"select c_contractnum from tbt_gathering where c_oldlistno in(select c_listno from tbt_gathering where c_listno_m = '"
                            + listno_ml + "') and isnull(c_contractnum,'')<>''";

                    // Without a source row, the application is handled as a whole. It is blocked
                    // if any of its contracts has a shipment; otherwise each of its P rows is
                    // removed with its chain and the application is reopened.
                    sql = "select c_shipmentnum from tbt_shipmenth where c_contractnum in ("
                            +sql+")";
                    ArrayList allTmpship = dbManipulation.execSQL(sql,
                            1);
                    if (allTmpship.size() > 0) {
                        flag = "4";
                    } else {
                        // 没有关联出货，找出当前申请单下所有预收编号，删除对应的预收分解数据
                        sql ="select c_listno from tbt_gathering where c_listno_m = '"
                                + listno_ml + "' and  c_type='P'";
                        ArrayList alllistno = dbManipulation.execSQL(sql, 1);
                        String listno1;
                        for (int i = 0; i < alllistno.size(); i++) {
                            listno1 = ((ArrayList) alllistno.get(i)).get(0).toString();
                            listno1 = listno1 == null ? "" : listno1;
                            deleteAlllistni(dbManipulation,listno1);
                        }

                        sql = "update tbt_gathering_m set c_status='1' where c_listno='"
                                + listno_ml + "'";
                        dbManipulation.execUpdate(sql);
                        flag = "1";
                    }

                } else {
                    // 首先查找该预收下的对应的货款是否有关联出货，如果有则不能撤销

                    // 根据预收的listno查找对应的承兑收款的合同号
                    sql = "select c_contractnum from tbt_gathering"
                            + " where c_oldlistno=?";
                    // With a source row, the contract check and reversal match the P path: the
                    // amount is restored to the source row and the application is reopened.
                    ArrayList allTmp3 = dbManipulation.execSQL(sql, 1, listno);
                    if(allTmp3==null || allTmp3.size()==0){// 按预收号查询不到合同号时，按本条收汇取合同号
                        sql = "select c_contractnum from tbt_gathering"
                            + " where c_listno=?";
                        allTmp3 = dbManipulation.execSQL(sql, 1, listno);
                    }
                    String contractnum = ((ArrayList) allTmp3.get(0)).get(0).toString();
                    // 通过合同号查找是否关联了出货申报单，如果已关联则不能撤销，否则可以撤销
                    sql = "select c_shipmentnum from tbt_shipmenth where c_contractnum = '"
                            + contractnum + "'";
                    ArrayList allTmpship = dbManipulation.execSQL(sql, 1);
                    if (allTmpship.size() > 0) {
                        flag = "4";
                    } else {
                        // 根据oldlistno对应的承兑信息并加回该共兑的金额
                        sql = "update tbt_gathering set c_bamt=c_bamt+'"
                                + amt_l + "' where c_listno='"
                                + oldlistno_l + "'";
                        dbManipulation.execUpdate(sql);
                        // 删除oldlistno下的类型为预收的数据(删除掉预收)
                        sql = "delete tbt_gathering where c_oldlistno=?";
                        dbManipulation.execUpdate(sql, listno);
                        // 取消结汇，删除预收类型的数据
                        sql = "delete tbt_gathering where c_listno=?";
                        dbManipulation.execUpdate(sql, listno);
                        flag = "1";
                        // 解锁申请单
                        sql = "update tbt_gathering_m set c_status='1' where c_listno='"
                                + listno_ml + "'";
                        dbManipulation.execUpdate(sql);
                    }
                }

                // 撤销该申请单下的货款
                if(!"4".equals(flag)){
                    // Unless the step was blocked, the application's G receipts are removed and
                    // their shipment balances reduced, as on the G path. The application is
                    // reopened, and the code is set to 1 only when such rows exist.
                    sql = "select c_amt,c_billno,c_listno from tbt_gathering where c_listno_m = '"
                            + listno_ml + "' and  c_type='G'";
                    ArrayList allTmp2 = dbManipulation.execSQL(sql, 3);
                    if (allTmp2.size() > 0) {
                        for (int i = 0; i < allTmp2.size(); i++) {
                            amt_l = ((ArrayList) allTmp2.get(i)).get(0).toString();
                            String shipmentnum = ((ArrayList) allTmp2.get(i)).get(1).toString();
                            listno = ((ArrayList) allTmp2.get(i)).get(2).toString();

                            sql = "delete tbt_gathering where c_listno=?";
                            dbManipulation.execUpdate(sql, listno);
                            sql = "update tbt_shipmenth set c_balastatus='1',c_balaamt = c_balaamt-'"
                                    + amt_l
                                    + "' where c_shipmentnum = '"
                                    + shipmentnum + "'";
                            dbManipulation.execUpdate(sql);
                        }

                        sql = "update tbt_gathering_m set c_status='1' where c_listno='"
                                + listno_ml + "'";
                        dbManipulation.execUpdate(sql);

                        flag = "1";
                    }
                }
            }


            if (contractNum != null && flag.equals("1")) {
                // After a successful cancellation, the contract's c_retamt is recomputed as the
                // sum of c_amt over its P and G receipts in DBA.tbt_gathering. A contract with no
                // receipts left receives the SQL sum over no rows, which is null.
                String strSql = "update tbt_salecontracth  th set th.c_retamt =(select sum(isnull(tg.c_amt,'0.00')) from DBA.tbt_gathering as tg where  th.c_contractnum=tg.c_contractnum and tg.c_type in ('P','G'))  where th.c_contractnum='" + contractNum + "'";
                dbManipulation.execUpdate(strSql);
            }

        } catch (Exception e) {
            // Any failure gives code 0 and triggers a rollback. The commit in the finally block
            // then runs on the rolled-back transaction.
            flag = "0";// 撤销失败，事务回滚
            try {
                dbManipulation.rollback();
            } catch (Exception e1) {
                e1.printStackTrace();
                System.out.println("SaleQueryBean--->doBackGatheringG\uff1a\u4e8b\u52a1\u56de\u6eda\u5931\u8d25"
                        + e.getMessage());
            }
            System.out.println("SaleQueryBean--->doBackGatheringG\uff1a"
                    + e.getMessage());
            System.out.println("SaleQueryBean--->doBackGatheringG\uff1aSQL==>"
                    + sql);

        } finally {
            // The commit runs on every path that opened a connection, so successful changes are
            // persisted here; commit and close failures are only printed.
            if (dbManipulation != null) {
                try {
                    dbManipulation.commit();
                } catch (Exception e1) {
                    e1.printStackTrace();
                    System.out
                            .println("SaleQueryBean--->doBackGatheringG\uff1a\u4e8b\u52a1\u63d0\u4ea4\u5931\u8d25"
                                    + e1.getMessage());
                }
                try {
                    dbManipulation.disConnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out
                            .println("SaleQueryBean--->doBackGatheringG\uff1a\u6570\u636e\u5e93\u8fde\u63a5\u5173\u95ed\u5931\u8d25"
                                    + e.getMessage());
                }

            }

        }
        return flag;
    }

    /**
     * Deletes receipt listno and, depth first, every row whose c_oldlistno chain leads back to it.
     * Children are read before the parent is deleted, while the links still exist; for example, A
     * with child B and grandchild C deletes A, then B, then C. On failure it prints the last SQL
     * and throws a new Exception without a message, which the caller's catch turns into code 0.
     */
    public static void deleteAlllistni(DBManipulation1 dbManipulation,String listno) throws Exception{
        String sql="select c_listno from tbt_gathering where c_oldlistno = ?";
        try {
            ArrayList alllistno = dbManipulation.execSQL(sql, 1, listno);


            sql = "delete tbt_gathering where c_listno=?";
            dbManipulation.execUpdate(sql, listno);
            for (int i = 0; alllistno != null && i < alllistno.size(); i++) {
                String listno1 = ((ArrayList) alllistno.get(i)).get(0).toString();
                if (listno1 != null && !"".equals(listno1)) {
                    deleteAlllistni(dbManipulation, listno1);// 递归删除下级
                }
            }
        }catch (Exception e){
            System.out.println("SaleQueryBean--->getAlllistni--->Sql:"+sql);
            throw new Exception();
        }
    }
}
