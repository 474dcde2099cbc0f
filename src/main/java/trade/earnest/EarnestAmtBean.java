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
import java.util.ArrayList;
import java.util.Vector;

import javax.ejb.EJBException;

import shipment.ShipSesBean;

public class EarnestAmtBean {
    static Logger log = new Logger(); // 初始化日志记录器
    UsrPrmSesEJBBean usrPrmSesEJB = null;
    MsgSesEJBBean msgSesEJB = null;
    OptSesEJBBean optSesEJB = null;
    CdsSesEJBBean cdsSesEJB=null;
    ShipSesBean shipSes=null;
    EntUsrSesBean entUsrSes=null;
    GesManSesBean gesManSes=null;
    DBConnectionManager manager = DBConnectionManager.getInstance();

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


    public int addOneEarnestAmt(EarnestAmtData earnestAmt) {
        String strSQL = null;
        DBManipulation1 dbManipulation = null;
        String gaDate = earnestAmt.getGaDate();
        gaDate = Utils.pasteStr(gaDate);
        String amt = earnestAmt.getAmt();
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
            String tmamt=amt;
            String status = "";
            String auditflag = optSesEJB.getOptVal("","GATHERAUDITIONSET"); //此处维护的参数：是不用审核还是需要审核Y是需要 N不需要
            auditflag = Utils.nullToDefault(auditflag, ""); // 转换空为默认空字符串
            if("".equals(auditflag)) auditflag = "N"; // 无值默认为不审核
            if ("Y".equals(auditflag)) status = "1";
            else status = "2";  // 设定status的初值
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
                    + tmamt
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

            dbManipulation.execUpdate(strSQL); //更新数据库
        } catch (Exception ex) {
            log.writeLog("ERROR", "", "", "EarnestAmtBean", "AddOneEarnestAmt",
                         strSQL);
            System.out.println("出现异常：EarnestAmtBean--->AddOneEarnestAmt:" +
                               ex.getMessage());
            System.out.println("EarnestAmtBean-->AddOneEarnestAmt-->strSQL:" +
                               strSQL);
            return -1;
        } finally {
            try {
                dbManipulation.disConnect();//此处关闭了数据库
            } catch (Exception e) {
                System.out.println("EarnestAmtBean---->AddOneEarnestAmt:关闭数据库失败:" +
                                   e.getMessage());
            }
        } //try

        return 1;
    }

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
            int nub = Integer.parseInt(listNo);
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

    public Vector getEarnestAmts(String strWhere) {
        return getEarnestAmts("", strWhere, "", "");
    }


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
            if (!usr_id.equals("")) { //用户ID为空则不设置这个查询条件
                Vector v = (Vector) usrPrmSesEJB.getSubPrmGrpOrUsrDtl(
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

            dbManipulation = new DBManipulation1("usr", tenantID);
            strWhere = Utils.nullToSpace(strWhere);

            strSQL =
                    "select tgh.c_listno,tgh.c_contractnum,tgh.c_gesnum,tgh.c_gesnam," +
                    "convert(varchar(12),tgh.c_gadate,102),isnull(tgh.c_amt,'0'),tgh.c_cursys,tgh.c_payterms," +
                    "tgh.c_otheramt,tgh.c_exrate,tgh.c_realamt,tgh.c_remark," +
                    "isnull(tgh.c_bamt,'0'),tgh.c_billno,tgh.c_status,tgh.c_intnalbankfee from tbt_gathering as tgh where  tgh.c_type='P' "
                    + strWhere + " order by tgh.c_gadate desc ";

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
}
