/*
 * Records and lists advance-payment entries, which are rows of tbt_gathering whose c_type is 'P',
 * and renders a filtered, paged grid of them as XML. addOneEarnestAmt and updOneEarnestAmt build
 * literal SQL from an EarnestAmtData and report 1 on success or -1 on failure. getEarnestAmts maps
 * query rows back into EarnestAmtData objects. getContractGather turns the screen's filter codes
 * into an extra WHERE fragment and hands it to SearchContractGather, which applies per-user
 * visibility and paging in Java; getContractGather then writes the returned rows as grid XML.
 * Every WHERE fragment passed to the two query methods is appended after a fixed c_type='P'
 * condition, so each fragment has to begin with " and ".
 */
package trade.earnest;

import common.db.DBConnectionManager;
import common.db.DBManipulation1;
import common.log.Logger;
import common.utils.Utils;

import doclib.ExceptionHandle;

import enterepknl.CdsSesEJBBean;
import enterepknl.MsgSesEJBBean;
import enterepknl.OptSesEJBBean;
import enterepknl.UsrPrmSesEJBBean;

import enterepusr.EntUsrSesBean;

import gesman.GesManSesBean;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.ejb.EJBException;

import shipment.ShipSesBean;

public class EarnestAmtBean {
    /**
     * Shared by all instances; the catch block of each method logs through it.
     */
    static Logger log = new Logger(); // 初始化日志记录器
    UsrPrmSesEJBBean usrPrmSesEJB = null;
    MsgSesEJBBean msgSesEJB = null;
    OptSesEJBBean optSesEJB = null;
    CdsSesEJBBean cdsSesEJB=null;
    ShipSesBean shipSes=null;
    EntUsrSesBean entUsrSes=null;
    GesManSesBean gesManSes=null;
    /**
     * Connection pool singleton. Only SearchContractGather draws from it, while the other methods
     * open their own DBManipulation1 objects.
     */
    DBConnectionManager manager = DBConnectionManager.getInstance();

    /**
     * Builds the service beans up front; optSesEJB and usrPrmSesEJB supply the option values and
     * permission lists read by the methods below. A failure in any constructor is logged and
     * rethrown as an EJBException, so no partly built instance is handed out.
     */
    public EarnestAmtBean() {
        try {
            usrPrmSesEJB = new UsrPrmSesEJBBean();
            msgSesEJB = new MsgSesEJBBean();
            optSesEJB = new OptSesEJBBean();
            cdsSesEJB=new CdsSesEJBBean();
            shipSes=new ShipSesBean();
            gesManSes=new GesManSesBean();
            entUsrSes=new EntUsrSesBean();
        } catch (Exception ex) {
            log.writeLog("ERROR", "", "", "EarnestAmtBean",
                         "EarnestAmtBean()", ex.getMessage());
            String error = ExceptionHandle.exceptionHandle(3, ex.getMessage());
            throw new EJBException(error);
        }
    }


    /**
     * Inserts one advance-payment row built from the data object and returns 1, or -1 if building
     * or running the statement throws. Each value is passed through Utils.pasteStr and then placed
     * between single quotes in the SQL text.
     */
    public int addOneEarnestAmt(EarnestAmtData earnestAmt) {
        String strSQL = null;
        DBManipulation1 dbManipulation = null;
        String gaDate = earnestAmt.getGaDate();
        gaDate = Utils.pasteStr(gaDate);
        String amt = earnestAmt.getAmt();
        // Only amount, other fee and real amount get a "0.00" default when null or empty; the
        // remaining fields go to pasteStr as they are.
        if(amt == null || amt.equals(""))
            amt = "0.00";
        amt= Utils.pasteStr(amt);
        String curSys = earnestAmt.getCurSys();
        curSys = Utils.pasteStr(curSys);
        String otherFee = earnestAmt.getOtherFee();
            if(otherFee == null || otherFee.equals(""))
                otherFee = "0.00";
        otherFee = Utils.pasteStr(otherFee);
        String payTerms = earnestAmt.getPayTerms();
        payTerms = Utils.pasteStr(payTerms);
        String contractNum = earnestAmt.getContractNum();
        contractNum = Utils.pasteStr(contractNum);
        String exRate = earnestAmt.getExRate();
        exRate = Utils.pasteStr(exRate);
        String realAmt = earnestAmt.getRealAmt();
        if(realAmt == null || realAmt.equals(""))
        realAmt = "0.00";
        realAmt = Utils.pasteStr(realAmt);
        String gesNum = earnestAmt.getGesNum();
        gesNum = Utils.pasteStr(gesNum);
        String gesNam = earnestAmt.getGesNam();
        gesNam = Utils.pasteStr(gesNam);
        String reMark = earnestAmt.getReMark();
        reMark = Utils.pasteStr(reMark);
        String billno=earnestAmt.getBillno();
        billno=Utils.pasteStr(billno);
        String intnalbankfee=earnestAmt.getIntnalbankfee();
        intnalbankfee = Utils.pasteStr(intnalbankfee);
        String subnam=earnestAmt.getSubnam();
        subnam = Utils.pasteStr(subnam);
        try {
            dbManipulation = new DBManipulation1("usr"); //建立一个数据库操作对象
            String status = "";
            // Reads the GATHERAUDITIONSET option with an empty tenant ID; its value decides the
            // initial status of the new row.
            String auditflag = optSesEJB.getOptVal("","GATHERAUDITIONSET"); //此处维护的参数：是不用审核还是需要审核Y是需要 N不需要
            auditflag = Utils.nullToDefault(auditflag, ""); // 转换空为默认空字符串
            // Example: option "Y" gives status "1"; "N", empty or null gives "2", and so does any
            // other value.
            if("".equals(auditflag)) auditflag = "N"; // 无值默认为不审核
            if ("Y".equals(auditflag)) status = "1";
            else status = "2";  // 设定status的初值
            // c_type is fixed to 'P', which is the value getEarnestAmts and SearchContractGather
            // filter on. c_bamt starts equal to c_amt, so a new row matches the stat "1" condition
            // (c_amt=c_bamt) in getContractGather until c_bamt changes.
            strSQL =
                    "insert into tbt_gathering (c_gadate,"
                    + "\t\tc_amt,"
                    + "\t\tc_cursys,"
                    + "\t  c_type,"
                    + "c_otheramt,"
                    + "\tc_payterms,"
                    + "\tc_contractnum,"
                    + "c_exrate,"
                    + "c_realamt,"
                    + "\t\tc_gesnum,"
                    + "\tc_gesnam,"
                    + "\t  c_remark,"
                    + "c_bamt,"
                    + "c_billno,c_intnalbankfee,c_status,c_subnam)"
                    + "values('"
                    + gaDate
                    + "','"
                    + amt
                    + "','"
                    + curSys
                    + "','P','"
                    + otherFee
                    + "',"
                    + "\t\t'"
                    + payTerms
                    + "','"
                    + contractNum
                    + "','"
                    + exRate
                    + "','"
                    + realAmt
                    + "',\t\t'"
                    + gesNum
                    + "','"
                    + gesNam
                    + "','"
                    + reMark
                    + "','"
                    + amt
                    + "','"
                    + billno
                    + "','"
                    + intnalbankfee
                    + "','"
                    + status
                    + "','"
                    + subnam
                    + "'"
                    + ")";

            // execUpdate's row count is not checked; reaching return 1 only means no exception was
            // thrown.
            dbManipulation.execUpdate(strSQL); //更新数据库
        } catch (Exception ex) {
            log.writeLog("ERROR", "", "", "EarnestAmtBean", "AddOneEarnestAmt",
                         strSQL);
            System.out.println("出现异常：EarnestAmtBean--->AddOneEarnestAmt:" +
                               ex.getMessage());
            System.out.println("EarnestAmtBean-->AddOneEarnestAmt-->strSQL:" +
                               strSQL);
            // The finally block still runs before -1 is returned, so the connection is released on
            // both paths.
            return -1;
        } finally {
            // If the DBManipulation1 constructor itself threw, dbManipulation is null here; the
            // resulting exception from disConnect is printed by the inner catch instead of
            // escaping.
            try {
                dbManipulation.disConnect();//此处关闭了数据库
            } catch (Exception e) {
                System.out.println("EarnestAmtBean---->AddOneEarnestAmt:关闭数据库失败:" +
                                   e.getMessage());
            }
        } //try

        return 1;
    }

    /**
     * Rewrites every editable column of the row whose c_listno equals the data object's list
     * number, and returns 1, or -1 on any exception. Unlike the insert, empty amounts are not
     * replaced by "0.00" here.
     */
    public int updOneEarnestAmt(EarnestAmtData earnestAmt) {
        String strSQL = null;
        DBManipulation1 dbManipulation = null;
        String listNo = earnestAmt.getListNo();
        listNo = Utils.pasteStr(listNo);
        String gaDate = earnestAmt.getGaDate();
        gaDate = Utils.pasteStr(gaDate);
        String amt = earnestAmt.getAmt();
        amt= Utils.pasteStr(amt);
        String curSys = earnestAmt.getCurSys();
        curSys = Utils.pasteStr(curSys);
        String otherFee = earnestAmt.getOtherFee();
        otherFee = Utils.pasteStr(otherFee);
        String payTerms = earnestAmt.getPayTerms();
        payTerms = Utils.pasteStr(payTerms);
        String contractNum = earnestAmt.getContractNum();
        contractNum = Utils.pasteStr(contractNum);
        String exRate = earnestAmt.getExRate();
        exRate = Utils.pasteStr(exRate);
        String realAmt = earnestAmt.getRealAmt();
        realAmt = Utils.pasteStr(realAmt);
        String gesNum = earnestAmt.getGesNum();
        gesNum = Utils.pasteStr(gesNum);
        String gesNam = earnestAmt.getGesNam();
        gesNam = Utils.pasteStr(gesNam);
        String reMark = earnestAmt.getReMark();
        reMark = Utils.pasteStr(reMark);
        String billno=earnestAmt.getBillno();
        billno=Utils.pasteStr(billno);
        String intnalbankfee=earnestAmt.getIntnalbankfee();
         intnalbankfee = Utils.pasteStr(intnalbankfee);
         String subnam=earnestAmt.getSubnam();
         subnam = Utils.pasteStr(subnam);
        try {
            dbManipulation = new DBManipulation1("usr");
            // A list number that does not parse as an int throws NumberFormatException, which
            // lands in the catch and yields -1 before any SQL runs.
            int nub = Integer.parseInt(listNo);
            // c_bamt is reset to the new c_amt on every update, as in the insert, while c_status
            // and c_type are left unchanged. The parsed list number is appended unquoted.
            strSQL =
                    "update tbt_gathering set c_billno = '"+billno+"'," +
                    "c_gadate = '" + gaDate +
                    "',c_amt = '" + amt +
                    "',c_cursys = '" + curSys +
                    "',c_remark = '" + reMark +
                    "',c_payterms = '" + payTerms +
                    "',c_otheramt = '" + otherFee +
                    "',c_contractnum = '" + contractNum +
                    "',c_exrate = '" + exRate +
                    "',c_realamt = '" + realAmt +
                    "',c_gesnum = '" + gesNum +
                    "',c_gesnam = '" + gesNam +
                    "',c_intnalbankfee = '" + intnalbankfee +
                    "',c_bamt='"+amt+"',c_subnam='"+subnam+"' where c_listno = " + nub;

            dbManipulation.execUpdate(strSQL);
        } catch (Exception ex) {
            System.out.println("EarnestAmtBean-->updOneEarnestAmt-->strSQL:" +
                               strSQL);
            log.writeLog("ERROR", "", "", "EarnestAmtBean", "updOneEarnestAmt",
                         strSQL);
            System.out.println("出现异常：EarnestAmtBean--->updOneEarnestAmt:" +
                               ex.getMessage());
            return -1;
        } finally {
            try {
                dbManipulation.disConnect();
            } catch (Exception e) {
                System.out.println("EarnestAmtBean---->updOneEarnestAmt:关闭数据库失败:" +
                                   e.getMessage());
            }
        } //try

        return 1;
    }

    /**
     * Passing an empty user ID skips the permission restriction in the four-argument overload, so
     * only strWhere limits the rows.
     */
    public Vector getEarnestAmts(String strWhere) {
        return getEarnestAmts("", strWhere, "", "");
    }


    /**
     * Returns the advance-payment rows matching strWhere as EarnestAmtData objects, newest
     * collection date first. strWhere is appended after tgh.c_type='P', so it must start with "
     * and ". Returns null when the query layer returns null, and the records read so far when any
     * step throws.
     */
    public Vector getEarnestAmts(String tenantID, String strWhere, String usr_id,
                                 String stfnum) {
        Vector vct = new Vector();
        String strSQL = null;
        EarnestAmtData earData = null;
        DBManipulation1 dbManipulation = null;
        ArrayList arrayResult = null;
        String Watalltrk = "N";
        try {
            tenantID = Utils.getTenantID(tenantID);
            usr_id = Utils.nullToSpace(usr_id);
            stfnum = Utils.nullToSpace(stfnum);
            stfnum = Utils.pasteStr(stfnum);
            // The restriction is added only for a non-empty user ID that is not in the watalltrk
            // user list. Such users see only rows whose customer number is linked to stfnum in
            // tba_usrges.
            if (!usr_id.equals("")) { //用户ID为空则不设置这个查询条件
                Vector v = usrPrmSesEJB.getSubPrmGrpOrUsrDtl(
                        tenantID, "watalltrk", new Character('U')); //获取拥有watalltrk权限的用户
                if (v.contains(usr_id)) { // 当前用户为查看的权限人员
                    Watalltrk = "Y";
                }
                if (!Watalltrk.equals("Y")) {
                    strWhere = Utils.nullToSpace(strWhere) + " and tgh.c_gesnum in ("
                            + "select ug.c_gesnum from tba_usrges as ug where ug.c_stfnum = '"
                            + stfnum + "') "; //此处设置有权限的数据
                }
            }

            // Unlike the insert and update, this connection is opened for the resolved tenant.
            dbManipulation = new DBManipulation1("usr", tenantID);
            strWhere = Utils.nullToSpace(strWhere);

            // Sixteen columns are selected, and their order fixes the indexes 0 to 15 read below.
            // The date is formatted with SQL Server style 102 (yyyy.mm.dd), and c_amt and c_bamt
            // fall back to '0' when null.
            strSQL =
                    "select tgh.c_listno,tgh.c_contractnum,tgh.c_gesnum,tgh.c_gesnam," +
                    "convert(varchar(12),tgh.c_gadate,102),isnull(tgh.c_amt,'0'),tgh.c_cursys,tgh.c_payterms," +
                    "tgh.c_otheramt,tgh.c_exrate,tgh.c_realamt,tgh.c_remark," +
                    "isnull(tgh.c_bamt,'0'),tgh.c_billno,tgh.c_status,tgh.c_intnalbankfee from tbt_gathering as tgh where  tgh.c_type='P' "
                    + strWhere + " order by tgh.c_gadate desc ";

            // The column count passed here must match the number of selected columns.
            arrayResult = dbManipulation.execSQL(strSQL, 16);

            if (arrayResult == null)
                return null;

            // 添加到向量中
            for (int i = 0; i < arrayResult.size(); ++i) {
                ArrayList arrTmp = (ArrayList) arrayResult.get(i);

                earData = new EarnestAmtData();
                earData.setListNo((String) arrTmp.get(0));
                earData.setContractNum((String) arrTmp.get(1));
                earData.setGesNum((String) arrTmp.get(2));
                earData.setGesNam((String) arrTmp.get(3));
                earData.setGaDate((String)arrTmp.get(4));
                earData.setAmt(arrTmp.get(5).toString());
                earData.setCurSys((String)arrTmp.get(6));
                earData.setPayTerms((String)arrTmp.get(7));
                // Columns read with toString and not wrapped in isnull in the SQL throw
                // NullPointerException when the database value is null. The catch then returns the
                // rows collected before that one. Index 12 (c_bamt) alone is guarded here and
                // defaults to "0".
                earData.setOtherFee(arrTmp.get(8).toString());
                earData.setExRate(arrTmp.get(9).toString());
                earData.setRealAmt(arrTmp.get(10).toString());
                earData.setReMark(arrTmp.get(11).toString());
                if(arrTmp.get(12) == null){
                                      earData.setBamt("0");
                                 }else{
                earData.setBamt(arrTmp.get(12).toString());
                                 }
                earData.setBillno(arrTmp.get(13).toString());
                earData.setStatus(arrTmp.get(14).toString());
                earData.setIntnalbankfee(arrTmp.get(15).toString());
                vct.add(earData);
            }
        } catch (Exception ex) {
            System.out.println("EarnestAmtBean-->getEarnestAmts-->strSQL:" +
                               strSQL);
            log.writeLog("ERROR", "", "", "EarnestAmtBean", "getEarnestAmts",
                         strSQL);
            System.out.println("出现异常：EarnestAmtBean--->getEarnestAmts:" +
                               ex.getMessage());
            // 出错时返回已读取的记录
            return vct;
        } finally {
            try {
                dbManipulation.disConnect();
            } catch (Exception e) {
                System.out.println("EarnestAmtBean---->getEarnestAmts:关闭数据库失败:" +
                                   e.getMessage());
            }
        } //try

        return vct;
    }

	/**
	 * Builds the grid XML for the advance-payment screen. check "0" selects rows with a contract
	 * or bill number and "1" rows with neither; any other value adds no filter at all. stat
	 * selects the write-off state by comparing c_bamt with c_amt. helpmark is a free-text search,
	 * and bdate and edate bound the collection date. pageCount 0 means the user's default page
	 * size, and pageIndex is 1-based. colid and strorder become the ORDER BY column and direction.
	 */
	public StringBuffer getContractGather(String tenantID,String usr_id,String usrName,String check,String stat,String helpmark,String bdate,
			String edate,int pageCount,int pageIndex,String colid,String strorder) {
		//变量定义
		StringBuffer strXML = new StringBuffer();
		HashMap hm = new HashMap();		
		String strWhere = "";		
		try {
			// Per-user options: display language (default zh-cn), default page size (default 20)
			// and the selectable page sizes (default "5;10;20;50;100").
			String language = optSesEJB.getOptUsrSet(tenantID, usr_id, "LANGUAGEFLG");
			language = Utils.nullToDefault(language, "zh-cn");
			String optValue = optSesEJB.getOptUsrSet(tenantID,usr_id,"ROWPERDEFAULTPAG");
			optValue = Utils.nullToDefault(optValue,"20");
			String optValue2 = optSesEJB.getOptUsrSet(tenantID,usr_id,"ROWPERPAG");		
			optValue2 = Utils.nullToDefault(optValue2,"5;10;20;50;100");	

			StringTokenizer stToken2 = new StringTokenizer(optValue2,";");
			ArrayList al1 = new ArrayList();
			while(stToken2.hasMoreTokens()){
				al1.add(stToken2.nextToken());				
			}

			// The default page size must be one of the offered sizes; otherwise the first entry is
			// used. Example: default "25" with list "5;10;20;50;100" gives 5, while "20" is kept.
			// Only the list entries are trimmed before comparing.
			int Pflag = 0;
			for(int k=0;k<al1.size();k++){
				if(al1.get(k).toString().trim().equals(optValue)){
					Pflag = 1;
					break;
				}						
			}
			if(Pflag == 0){
				stToken2 = new StringTokenizer(optValue2,";");
				optValue = stToken2.nextToken();
			}			
			// A caller-supplied non-zero pageCount takes precedence over the option.
			if(pageCount==0&&optValue!=null){
				pageCount = Integer.parseInt(optValue);
			}

			Utils util = new Utils();
			check = Utils.nullToSpace(check);
			stat = Utils.nullToSpace(stat);
			// 单引号转义，防止拼接SQL时被注入
			helpmark = Utils.nullToSpace(helpmark).replace("'", "''");
			// Missing dates fall back to 1900-01-01 and 3000-01-01, leaving the range open at that
			// end. check and stat are only compared with fixed codes and are never appended to the
			// SQL.
			bdate = Utils.nullToDefault(bdate,"1900-01-01").replace("'", "''");
			edate = Utils.nullToDefault(edate,"3000-01-01").replace("'", "''");
			
			String tmpstr = "";
			// A numeric helpmark matches c_amt exactly, and anything else matches it as a
			// substring. Example: "1500" adds isnull(tgh.c_amt,'')='1500', while "ABC" adds like
			// '%ABC%'. This fragment is ORed into the text search below.
			if(util.isNumeric(helpmark)){
				tmpstr = new StringBuilder(" or isnull(tgh.c_amt,'')='").append(helpmark).append("' ").toString();
			}else{
				tmpstr = new StringBuilder(" or isnull(tgh.c_amt,'') like '%").append(helpmark).append("%' ").toString();
			}
			// For assigned rows, helpmark is searched case-insensitively in contract number, bill
			// number, customer number, customer name and amount. Every branch also keeps rows
			// whose date is the 1900-01-01 placeholder, whatever the range.
			if("0".equals(check)){ //已分配合同
				if("1".equals(stat)){	//全部冲销
					// Fully written off: c_bamt equals c_amt.
					strWhere = new StringBuilder(" and (isnull(tgh.c_contractnum,'')!='' or isnull(tgh.c_billno,'')!='') ")
					.append(" and tgh.c_amt=tgh.c_bamt ") 
					.append(" and (tgh.c_gadate between '").append(bdate).append("' and '").append(edate).append("' or tgh.c_gadate = '1900-01-01')")
					.append(" and (lower(isnull(tgh.c_contractnum,'')) like lower('%").append(helpmark).append("%') or ")
					.append(" lower(isnull(tgh.c_billno,'')) like lower('%").append(helpmark).append("%') ")
					.append("or lower(isnull(tgh.c_gesnum,'')) like lower('%").append(helpmark).append("%') ")
					.append("or lower(isnull(tgh.c_gesnam,'')) like lower('%").append(helpmark).append("%') ")
					.append(tmpstr)
					.append(")").toString();
				}else if("2".equals(stat)){	//部分冲销
					// Partly written off: c_bamt has the same sign as c_amt, is non-zero and is
					// smaller in magnitude. Example: amt 1000 with bamt 400 matches, but bamt 1000
					// or 0 does not; amt -1000 with bamt -400 also matches.
					strWhere = new StringBuilder(" and (isnull(tgh.c_contractnum,'')!='' or isnull(tgh.c_billno,'')!='') ")
					.append(" and ((tgh.c_amt>0 and tgh.c_amt>tgh.c_bamt and tgh.c_bamt>0) or (tgh.c_amt<0 and tgh.c_amt<tgh.c_bamt and tgh.c_bamt<0)) ")
					.append(" and (tgh.c_gadate between '").append(bdate).append("' and '").append(edate).append("' or tgh.c_gadate = '1900-01-01')")
					.append(" and (lower(isnull(tgh.c_contractnum,'')) like lower('%").append(helpmark).append("%') or ")
					.append(" lower(isnull(tgh.c_billno,'')) like lower('%").append(helpmark).append("%') ")
					.append("or lower(isnull(tgh.c_gesnum,'')) like lower('%").append(helpmark).append("%') ")
					.append("or lower(isnull(tgh.c_gesnam,'')) like lower('%").append(helpmark).append("%') ")
					.append(tmpstr)
					.append(")").toString();
				}else if("3".equals(stat)){//冲销未开始
					// Not started: c_bamt is exactly 0.
					strWhere = new StringBuilder(" and (isnull(tgh.c_contractnum,'')!='' or isnull(tgh.c_billno,'')!='') ")
					.append(" and tgh.c_bamt=0 ")
					.append(" and (tgh.c_gadate between '").append(bdate).append("' and '").append(edate).append("' or tgh.c_gadate = '1900-01-01')")
					.append(" and (lower(isnull(tgh.c_contractnum,'')) like lower('%").append(helpmark).append("%') or ")
					.append(" lower(isnull(tgh.c_billno,'')) like lower('%").append(helpmark).append("%') ")
					.append("or lower(isnull(tgh.c_gesnum,'')) like lower('%").append(helpmark).append("%') ")
					.append("or lower(isnull(tgh.c_gesnam,'')) like lower('%").append(helpmark).append("%') ")
					.append(tmpstr)
					.append(")").toString();
				}else{//已开始冲销
					// Started: any non-zero c_bamt with the same sign as c_amt, so fully
					// written-off rows are included too.
					strWhere = new StringBuilder(" and (isnull(tgh.c_contractnum,'')!='' or isnull(tgh.c_billno,'')!='') ")
					.append(" and ((tgh.c_amt>0 and tgh.c_bamt>0) or (tgh.c_amt<0 and tgh.c_bamt<0)) ")
					.append(" and (tgh.c_gadate between '").append(bdate).append("' and '").append(edate).append("' or tgh.c_gadate = '1900-01-01')")					
					.append(" and (lower(isnull(tgh.c_contractnum,'')) like lower('%").append(helpmark).append("%') or ")
					.append(" lower(isnull(tgh.c_billno,'')) like lower('%").append(helpmark).append("%') ")
					.append("or lower(isnull(tgh.c_gesnum,'')) like lower('%").append(helpmark).append("%') ")
					.append("or lower(isnull(tgh.c_gesnam,'')) like lower('%").append(helpmark).append("%') ")
					.append(tmpstr)
					.append(")").toString();
				}
			}else if("1".equals(check)){ //未分配合同
				// The four stat cases here reuse the write-off conditions above. Only the
				// contract/bill test differs, and helpmark is searched in customer number,
				// customer name and amount alone.
				if("1".equals(stat)){	//全部冲销
					strWhere = new StringBuilder(" and isnull(tgh.c_contractnum,'')='' and isnull(tgh.c_billno,'')='' ")
					.append(" and tgh.c_amt=tgh.c_bamt ") 
					.append(" and (tgh.c_gadate between '").append(bdate).append("' and '").append(edate).append("' or tgh.c_gadate = '1900-01-01')")					
					.append(" and (lower(isnull(tgh.c_gesnum,'')) like lower('%").append(helpmark).append("%') ")
					.append("or lower(isnull(tgh.c_gesnam,'')) like lower('%").append(helpmark).append("%') ")
					.append(tmpstr)
					.append(")").toString();
				}else if("2".equals(stat)){	//部分冲销
					strWhere = new StringBuilder(" and isnull(tgh.c_contractnum,'')='' and isnull(tgh.c_billno,'')='' ")
					.append(" and ((tgh.c_amt>0 and tgh.c_amt>tgh.c_bamt and tgh.c_bamt>0) or (tgh.c_amt<0 and tgh.c_amt<tgh.c_bamt and tgh.c_bamt<0)) ")
					.append(" and (tgh.c_gadate between '").append(bdate).append("' and '").append(edate).append("' or tgh.c_gadate = '1900-01-01')")					
					.append(" and (lower(isnull(tgh.c_gesnum,'')) like lower('%").append(helpmark).append("%') ")
					.append("or lower(isnull(tgh.c_gesnam,'')) like lower('%").append(helpmark).append("%') ")
					.append(tmpstr)
					.append(")").toString();
				}else if("3".equals(stat)){//冲销未开始
					strWhere = new StringBuilder(" and isnull(tgh.c_contractnum,'')='' and isnull(tgh.c_billno,'')='' ")
					.append(" and tgh.c_bamt=0 ")
					.append(" and (tgh.c_gadate between '").append(bdate).append("' and '").append(edate).append("' or tgh.c_gadate = '1900-01-01')")					
					.append(" and (lower(isnull(tgh.c_gesnum,'')) like lower('%").append(helpmark).append("%') ")
					.append("or lower(isnull(tgh.c_gesnam,'')) like lower('%").append(helpmark).append("%') ")
					.append(tmpstr)
					.append(")").toString();
				}else{//已开始冲销
					strWhere = new StringBuilder(" and isnull(tgh.c_contractnum,'')='' and isnull(tgh.c_billno,'')='' ")
					.append(" and ((tgh.c_amt>0 and tgh.c_bamt>0) or (tgh.c_amt<0 and tgh.c_bamt<0)) ") 
					.append(" and (tgh.c_gadate between '").append(bdate).append("' and '").append(edate).append("' or tgh.c_gadate = '1900-01-01')")					
					.append(" and (lower(isnull(tgh.c_gesnum,'')) like lower('%").append(helpmark).append("%') ")
					.append("or lower(isnull(tgh.c_gesnam,'')) like lower('%").append(helpmark).append("%') ")
					.append(tmpstr)
					.append(")").toString();
				}
			}
			// hm cannot be null here, because SearchContractGather either returns a map or throws.
			// "Record" holds the page of rows as 16-element lists in the order of its SELECT.
			// "allCount" holds the total number of visible rows as a string.
			hm = SearchContractGather(tenantID,strWhere,usr_id,pageCount,pageIndex,colid,strorder);
			
			al1 = null;
			if(hm!=null){
				al1 = (ArrayList) hm.get("Record");
			}
			int cnt = Integer.parseInt((String)hm.get("allCount"));
			
			// The title and column headers are fixed text. pageCountList echoes the raw option
			// string, so the page-size selector offers the same list that was validated above.
			strXML.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			strXML.append("<root>");
			strXML.append("<metadata category=\"page\">");
			strXML.append("<item name=\"title\">预收款登记</item>");
			strXML.append("</metadata>");

			strXML.append("<setting>");
			strXML.append("<item name=\"pageCount\">"+pageCount+"</item>");
			strXML.append("<item name=\"pageCountList\">"+optValue2+"</item>");
			strXML.append("<item name=\"allCount\">"+String.valueOf(cnt)+"</item>");
			strXML.append("</setting>");
			strXML.append("<metadata category=\"grid\">");
			strXML.append("<rows name=\"grid1\">");
			strXML.append("<head>");			

			// Only "en-us" gets English headers, and every other language value falls back to
			// Chinese. The header columns and the cells written for each row must stay in the same
			// order and count, fourteen each.
			if(language.equals("en-us")){
				strXML.append("<column type=\"ch\" id=\"chk\" align=\"center\" sort=\"na\" width=\"50\">Choose</column>");
				strXML.append("<column id=\"contract\"  hideFlag=\"false\" type=\"ro\" sort=\"str\" width=\"120\">Contract No.</column>");
				strXML.append("<column id=\"shipment\"  hideFlag=\"false\" type=\"ro\" sort=\"str\" width=\"120\">Shipment No.</column>");
				strXML.append("<column id=\"gesnam\"  hideFlag=\"false\" type=\"ro\" sort=\"str\" width=\"120\">Customer Name</column>");
				strXML.append("<column id=\"gdate\"  hideFlag=\"false\" type=\"ro\" sort=\"str\" width=\"100\">Collection date</column>");
				strXML.append("<column id=\"cursys\"  hideFlag=\"false\" type=\"ro\" sort=\"str\" width=\"100\">CursysS</column>");
				strXML.append("<column id=\"amt\"  hideFlag=\"false\" type=\"ro\" sort=\"int\" width=\"80\">Exchange amount</column>");
				strXML.append("<column id=\"paymode\"  hideFlag=\"false\" type=\"ro\" sort=\"str\" width=\"120\">Payment</column>");
				strXML.append("<column id=\"otheramt\"  hideFlag=\"false\" type=\"ro\" sort=\"int\" width=\"80\">Foreign bank chargeback</column>");
				strXML.append("<column id=\"intnalbankfee\"  hideFlag=\"false\" type=\"ro\" sort=\"int\" width=\"80\">Domestic bank chargeback</column>");
				strXML.append("<column id=\"ramt\"  hideFlag=\"false\" type=\"ro\" sort=\"int\" width=\"80\">Paid Amount</column>");
				strXML.append("<column id=\"realamt\"  hideFlag=\"false\" type=\"ro\" sort=\"int\" width=\"100\">Paid Amount(RMB)</column>");
				strXML.append("<column id=\"modify\"  hideFlag=\"false\" type=\"img\" sort=\"str\" width=\"50\">Edit</column>");
				strXML.append("<column id=\"delflag\"  hideFlag=\"true\" type=\"ro\" sort=\"str\" width=\"80\">DelStatus</column>");
			}else{
				strXML.append("<column type=\"ch\" id=\"chk\" align=\"center\" sort=\"na\" width=\"50\">选择</column>");
				strXML.append("<column id=\"contract\"  hideFlag=\"false\" type=\"ro\" sort=\"str\" width=\"100\">合同号</column>");
				strXML.append("<column id=\"shipment\"  hideFlag=\"false\" type=\"ro\" sort=\"str\" width=\"100\">发票号</column>");
				strXML.append("<column id=\"gesnam\"  hideFlag=\"false\" type=\"ro\" sort=\"str\" width=\"120\">客户名称</column>");
				strXML.append("<column id=\"gdate\"  hideFlag=\"false\" type=\"ro\" sort=\"str\" width=\"80\">收款日期</column>");
				strXML.append("<column id=\"cursys\"  hideFlag=\"false\" type=\"ro\" sort=\"str\" width=\"60\">币种</column>");
				strXML.append("<column id=\"amt\"  hideFlag=\"false\" type=\"ro\" sort=\"int\" width=\"60\">收汇金额</column>");
				strXML.append("<column id=\"paymode\"  hideFlag=\"false\" type=\"ro\" sort=\"str\" width=\"60\">付款方式</column>");
				strXML.append("<column id=\"otheramt\"  hideFlag=\"false\" type=\"ro\" sort=\"int\" width=\"100\">国外银行扣费</column>");
				strXML.append("<column id=\"intnalbankfee\"  hideFlag=\"false\" type=\"ro\" sort=\"int\" width=\"100\">国内银行扣费</column>");
				strXML.append("<column id=\"ramt\"  hideFlag=\"false\" type=\"ro\" sort=\"int\" width=\"60\">实收金额</column>");
				strXML.append("<column id=\"realamt\"  hideFlag=\"false\" type=\"ro\" sort=\"int\" width=\"100\">实收金额(RMB)</column>");
				strXML.append("<column id=\"modify\"  hideFlag=\"false\" type=\"img\" sort=\"imgbtn\" width=\"50\">编辑</column>");			
				strXML.append("<column id=\"delflag\"  hideFlag=\"true\" type=\"ro\" sort=\"str\" width=\"80\">删除状态</column>");
			}
			strXML.append("</head>");

			// delflag becomes "Y" when the amount equals its written-off amount, compared as
			// doubles; a null in either defaults to 0.00. Text that is not numeric makes
			// parseDouble throw, and the whole call ends in an EJBException.
			String delflag = "N";
			String amts = "0.00";
			String bamts = "0.00";
			if(al1 != null && al1.size()>0){
				for(int k=0;k<al1.size();k++){
					ArrayList al = (ArrayList) al1.get(k);
					if(al!=null){
						double amt = 0;
						double bamt = 0;
						amts = al.get(5) == null ? "0.00" : al.get(5).toString().trim();
						bamts = al.get(12) == null ? "0.00" : al.get(12).toString().trim();
						amt = Double.parseDouble(amts);
						bamt = Double.parseDouble(bamts);
						delflag = "N";
						if(amt == bamt){
							delflag = "Y";
						}

						// The row id is the list number, and the edit cell below also reads index
						// 0 without a null check. Cells follow header order, not query order: bill
						// number (index 13) comes before customer name (3), and currency (6)
						// before amount (5).
						strXML.append("<row id=\""+ Utils.specialCharForXml(al.get(0)==null?"":al.get(0).toString().trim())+"\">");
						strXML.append("<cell>0</cell>");
						strXML.append("<cell>"+ Utils.specialCharForXml(al.get(1)==null?"":al.get(1).toString().trim())+"</cell>");//合同号
						strXML.append("<cell>"+ Utils.specialCharForXml(al.get(13)==null?"":al.get(13).toString().trim())+"</cell>");//发票号
						strXML.append("<cell>"+ Utils.specialCharForXml(al.get(3)==null?"":al.get(3).toString().trim())+"</cell>");//客户名称
						strXML.append("<cell>"+ Utils.specialCharForXml(Utils.emptyStrReturn10LengthTimestamp((al.get(4)==null?"":al.get(4).toString().trim())))+"</cell>");//收款日期
						strXML.append("<cell>"+ Utils.specialCharForXml(al.get(6)==null?"":al.get(6).toString().trim())+"</cell>");//币种
						strXML.append("<cell>"+ Utils.specialCharForXml(al.get(5)==null?"":al.get(5).toString().trim())+"</cell>");//收汇金额

						strXML.append("<cell>"+ Utils.specialCharForXml(al.get(7)==null?"":al.get(7).toString().trim())+"</cell>");//付款方式
						strXML.append("<cell>"+ Utils.specialCharForXml(al.get(8)==null?"":al.get(8).toString().trim())+"</cell>");//国外扣费
						strXML.append("<cell>"+ Utils.specialCharForXml(al.get(15)==null?"":al.get(15).toString().trim())+"</cell>");//国内扣费
						
						// Null fees count as 0.00; c_intnalbankfee is already selected with
						// isnull(...,0.00).
						String otheramt =  al.get(8) == null ? "0.00" : al.get(8).toString().trim();
						String intnalbankfee =  al.get(15) == null ? "0.00" : al.get(15).toString().trim();
					
						//实收金额 = 收汇金额 - 国外扣费 - 国内扣费
						double  ramt = amt-Double.parseDouble(otheramt)-Double.parseDouble(intnalbankfee);
						
						// Example: amount 1000, foreign fee 12.5 and domestic fee 3.25 give
						// 984.25. The double is wrapped in BigDecimal and rounded to two decimals
						// with ROUND_HALF_DOWN, which also removes the binary fraction digits left
						// by the subtraction.
						BigDecimal big = new BigDecimal(ramt); 
						String bigamt =  big.setScale(2, BigDecimal.ROUND_HALF_DOWN).toString();
						strXML.append("<cell>"+ Utils.specialCharForXml(bigamt)+"</cell>");
						strXML.append("<cell>"+ Utils.specialCharForXml(al.get(10)==null?"":al.get(10).toString().trim())+"</cell>");//实收金额(RMB)
			
						if(language.equals("en-us")){
							// The edit cell packs the image path, tooltip and an opendetail call
							// with the list number, separated by ^. The whole string is then
							// XML-escaped.
							strXML.append("<cell>"+ Utils.specialCharForXml("../image/edit.gif^Edit^^^opendetail(\"" + al.get(0).toString().trim() + "\")")+"</cell>");
						}else{
							strXML.append("<cell>"+ Utils.specialCharForXml("../image/edit.gif^编辑^^^opendetail(\"" + al.get(0).toString().trim() + "\")")+"</cell>");
						}
						strXML.append("<cell>"+ Utils.specialCharForXml(delflag)+"</cell>");
						
						strXML.append("</row>");
					}
				}
			}
			strXML.append("</rows>");
			strXML.append("</metadata>");
			strXML.append("</root>");
		}catch(Exception e){
			System.out.println("EarnestAmtBean-->getContractGather-->strXML="+strXML);
			String error = codset.ExceptionHandle.exceptionHandle(3, e.getMessage());	
			log.writeLog("ERROR","","","EarnestAmtBean","getContractGather",e.getMessage());
			throw new EJBException(error);
		}
		return strXML;
	}	

	/**
	 * 查询订金金额加减查询
	 * @param tenantID-----租户ID
	 * @param strWhere-----查询条件
	 * @param usr_id-----用户账号
	 * @param pageCount-----查询记录条数
	 * @param pageIndex-----页码
	 * @return 查询结果
	 */
	private HashMap SearchContractGather(String tenantID, String strWhere,
			 String usr_id,  int pageCount, 
			int pageIndex, String colid, String strorder) {
		// The returned map always holds "Record" and "allCount"; on failure an EJBException is
		// thrown instead.
		HashMap hm = new HashMap();
		String strSQL = null;
		String strsql = null;
		ArrayList al_Tmp = new ArrayList(); // 记录
		int count = 0;
		Connection connUsr = null;
		// "Y" means the user is in the watalltrk user list and sees every row matching strWhere,
		// while "N" applies the per-row rules in the loop below. With an empty usr_id it stays
		// "N", and no customer list is loaded.
		String Watalltrk = "N"; // 单据全程跟踪开关

		String stfnum = "";

		try {
			if (tenantID == null) {
				tenantID = "";
			}
			tenantID = tenantID.trim();
			if (usr_id == null) {
				usr_id = "";
			}
			usr_id = usr_id.trim();
			if (!usr_id.equals("")) {
				Vector v = usrPrmSesEJB.getSubPrmGrpOrUsrDtl(tenantID,
						"watalltrk", Character.valueOf('U'));
				if (v.contains(usr_id)) {
					Watalltrk = "Y";
				}
				// 业务员用户查询出其所在的自己的gesnam
				if(!Watalltrk.equals("Y")) {
					// The staff number comes from the user record's c_stf_id. When no record is
					// found, stfnum stays empty, and the staff-number match below can never
					// succeed.
					HashMap stf = usrPrmSesEJB.getUsrinfByusrid(tenantID, usr_id);
					if (stf != null) {
						stfnum = ((stf.get("c_stf_id") == null)?"":stf.get("c_stf_id").toString().trim()); // 工号
					}
					// 业务员分摊列表
					strsql = "select ug.c_gesnum from tba_usrges as ug where ug.c_stfnum = ?";
				}
			}

			// colid and strorder are concatenated into the ORDER BY clause as given; the defaults
			// sort by collection date, newest first.
			if(colid == null || "".equals(colid)){
				colid = " tgh.c_gadate ";
			}
			if(strorder == null || "".equals(strorder)){
				strorder = "desc";
			}
			
			// The finally block hands this connection back to the pool on success and on failure.
			connUsr = manager.getConnection("usr", tenantID);
			if (strWhere == null) {
				strWhere = "";
			}

			// Columns 1 to 16 are copied into each record, while columns 17 (c_subnam) and 18
			// (c_stfnum) are read only to decide visibility. In each record, index 12 is c_bamt
			// and index 15 is the domestic fee, with 0.00 in place of null; getContractGather
			// relies on both.
			strSQL = "select tgh.c_listno,tgh.c_contractnum as contract,tgh.c_gesnum,tgh.c_gesnam as gesnam,"
					+ "tgh.c_gadate as gdate,tgh.c_amt as amt,tgh.c_cursys as cursys,tgh.c_payterms as paymode,"
					+ "tgh.c_otheramt as otheramt,tgh.c_exrate,tgh.c_realamt as realamt,tgh.c_remark,"
					+ "tgh.c_bamt as ramt,tgh.c_billno as shipment,tgh.c_status,"
					+ "isnull(tgh.c_intnalbankfee,0.00) as intnalbankfee,tgh.c_subnam,tgh.c_stfnum "
					+ "from tbt_gathering as tgh where  tgh.c_type='P' " + strWhere;
			strSQL += " order by "+colid+" "+strorder;
			// No paging happens in the database: every matching row is fetched, and the page is
			// cut out in the loop.
			Statement st = connUsr.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
			
			// Collects the non-blank customer numbers linked to the user's staff number in
			// tba_usrges.
			ArrayList al_Tmp2 = new ArrayList();
			// 业务员查询权限分摊
			if (strsql != null) {
				PreparedStatement ps2 = connUsr.prepareStatement(strsql);
				ps2.setString(1, stfnum);
		    	ResultSet rs2 = ps2.executeQuery();
		    	  while (rs2.next()) {
		    		  if (rs2.getString(1) != null) {
		    			  if(!"".equals(rs2.getString(1).trim())){
		    				  al_Tmp2.add(rs2.getString(1).trim());
		    			  }	    			  
		    		  }
		    	  }
		    	  ps2.close();
		      }

			ResultSet rs = st.executeQuery(strSQL);
			String gesnum = ""; //客户编号
			String subnam = "";
			String gathStfnum = ""; // 预收款对应纪录工号
			// GESTRKORDBYSALEFLG decides whether a customer-list match still shows a row assigned
			// to someone else. Only the exact value "N" shows it, and null or any other value
			// hides it.
			String isolate = optSesEJB.getOptVal(tenantID,"GESTRKORDBYSALEFLG");

			// count counts every row the user may see, so after the loop it is the total for
			// allCount. Only rows whose running index falls in [pageCount*(pageIndex-1),
			// pageCount*pageIndex) are stored. Example: pageCount 20 and pageIndex 3 keep visible
			// rows 40 to 59.
			while (rs.next()) {
				ArrayList al_Tmp3 = new ArrayList();
				gesnum = rs.getString(3) == null ? "" : rs.getString(3).trim();
				subnam = rs.getString(17) == null ? "" : rs.getString(17).trim();
				gathStfnum = rs.getString(18) == null ? "" : rs.getString(18).trim();

				// A row with neither c_subnam nor c_stfnum is shown when its customer is in the
				// user's list. An assigned row is shown when its c_stfnum equals the user's staff
				// number or its c_subnam equals the user ID. Otherwise it is shown only through
				// the customer list, and only when the option above is "N".
				if(!Watalltrk.equals("Y")){
					if ("".equals(subnam) && "".equals(gathStfnum)) {
						//判断客户是否在业务员分摊列表中
						if (al_Tmp2.size() > 0 && al_Tmp2.contains(gesnum)) {
							if (count >= pageCount * (pageIndex - 1) && count < pageCount * pageIndex) {
								al_Tmp3.add(rs.getString(1));
					            al_Tmp3.add(rs.getString(2));
					            al_Tmp3.add(rs.getString(3));
					            al_Tmp3.add(rs.getString(4));
					            al_Tmp3.add(rs.getString(5));
					            al_Tmp3.add(rs.getString(6));
					            al_Tmp3.add(rs.getString(7));
					            al_Tmp3.add(rs.getString(8));
					            al_Tmp3.add(rs.getString(9));
					            al_Tmp3.add(rs.getString(10));
					            al_Tmp3.add(rs.getString(11));
					            al_Tmp3.add(rs.getString(12));
					            al_Tmp3.add(rs.getString(13));
					            al_Tmp3.add(rs.getString(14));
					            al_Tmp3.add(rs.getString(15));
					            al_Tmp3.add(rs.getString(16));
					            al_Tmp.add(al_Tmp3);
							}					
							count++;
						}
					}else{
						if((!"".equals(stfnum) && stfnum.equals(gathStfnum)) || usr_id.equals(subnam)){
							if (count >= pageCount * (pageIndex - 1) && count < pageCount * pageIndex) {
								al_Tmp3.add(rs.getString(1));
					            al_Tmp3.add(rs.getString(2));
					            al_Tmp3.add(rs.getString(3));
					            al_Tmp3.add(rs.getString(4));
					            al_Tmp3.add(rs.getString(5));
					            al_Tmp3.add(rs.getString(6));
					            al_Tmp3.add(rs.getString(7));
					            al_Tmp3.add(rs.getString(8));
					            al_Tmp3.add(rs.getString(9));
					            al_Tmp3.add(rs.getString(10));
					            al_Tmp3.add(rs.getString(11));
					            al_Tmp3.add(rs.getString(12));
					            al_Tmp3.add(rs.getString(13));
					            al_Tmp3.add(rs.getString(14));
					            al_Tmp3.add(rs.getString(15));
					            al_Tmp3.add(rs.getString(16));
					            al_Tmp.add(al_Tmp3);
							}				            
							count++;
						}else{
							//判断客户是否在业务员分摊列表中
							if (al_Tmp2.size() > 0 && al_Tmp2.contains(gesnum)) {
								if(!"N".equals(isolate)){
									// continue skips count++, so a hidden row shifts neither the
									// page window nor the total.
									continue;
								}
								if (count >= pageCount * (pageIndex - 1) && count < pageCount * pageIndex) {
									al_Tmp3.add(rs.getString(1));
									al_Tmp3.add(rs.getString(2));
									al_Tmp3.add(rs.getString(3));
									al_Tmp3.add(rs.getString(4));
									al_Tmp3.add(rs.getString(5));
									al_Tmp3.add(rs.getString(6));
									al_Tmp3.add(rs.getString(7));
									al_Tmp3.add(rs.getString(8));
									al_Tmp3.add(rs.getString(9));
									al_Tmp3.add(rs.getString(10));
									al_Tmp3.add(rs.getString(11));
									al_Tmp3.add(rs.getString(12));
									al_Tmp3.add(rs.getString(13));
									al_Tmp3.add(rs.getString(14));
									al_Tmp3.add(rs.getString(15));
									al_Tmp3.add(rs.getString(16));
									al_Tmp.add(al_Tmp3);
								}						
								count++;
							}
						}
					}
				}else{
					// Unrestricted users see every row, paged the same way.
					if (count >= pageCount * (pageIndex - 1) && count < pageCount * pageIndex) {
						al_Tmp3.add(rs.getString(1));
			            al_Tmp3.add(rs.getString(2));
			            al_Tmp3.add(rs.getString(3));
			            al_Tmp3.add(rs.getString(4));
			            al_Tmp3.add(rs.getString(5));
			            al_Tmp3.add(rs.getString(6));
			            al_Tmp3.add(rs.getString(7));
			            al_Tmp3.add(rs.getString(8));
			            al_Tmp3.add(rs.getString(9));
			            al_Tmp3.add(rs.getString(10));
			            al_Tmp3.add(rs.getString(11));
			            al_Tmp3.add(rs.getString(12));
			            al_Tmp3.add(rs.getString(13));
			            al_Tmp3.add(rs.getString(14));
			            al_Tmp3.add(rs.getString(15));
			            al_Tmp3.add(rs.getString(16));
			            al_Tmp.add(al_Tmp3);
					}	
					count++;
				}				
			}
			rs.last();
			rs.close();
			st.close();

		} catch (Exception ex) {
			System.out.println("EarnestAmtBean-->SearchContractGather-->strSQL:" + strSQL);
			log.writeLog("ERROR", "", "", "EarnestAmtBean", "SearchContractGather", strSQL);
			System.out.println("出现异常：EarnestAmtBean--->SearchContractGather:"+ ex.getMessage());
			// Errors are logged with the SQL and rethrown. getContractGather's catch then wraps
			// them again in a new EJBException.
			throw new javax.ejb.EJBException(ex.getMessage());
			
		} finally {
			try {
				if (connUsr != null)
					manager.freeConnection("usr" + tenantID, connUsr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		hm.put("Record", al_Tmp);
		// allCount is stored as a string, and getContractGather parses it with Integer.parseInt.
		hm.put("allCount", count + "");
		return hm;

	}
}
