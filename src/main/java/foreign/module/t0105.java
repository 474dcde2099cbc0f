/*
 * Handles requests for sale contract records: doPost picks a private handler from the act
 * parameter, and each handler forwards to a JSP page, writes XML, or calls SaleConSesBean before
 * forwarding. The beans are built once in init and shared by all requests, while per-request data
 * comes from parameters and the session attributes CST_ID, usr_id and vector, the last holding the
 * detail lines. Save handlers copy a header form and a cost form onto SaleContracthBean and
 * SaleCostcalculatorData, save both, and may copy quotation pictures through paths checked by
 * resolveUnder. Status handlers check contractnum, and doOk, doCancel and doRecover change the
 * status with one bean call.
 */
package foreign.module;

import codset.CodSetSesBean;

import common.log.Logger;
import common.utils.Utils;

import enterepknl.OptSesEJBBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import javax.ejb.EJBException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import manufacture.ManuSesBean;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import salecontract.SaleConSesBean;
import salecontract.SaleContractdBean;
import salecontract.SaleContractdData;
import salecontract.SaleContracthBean;
import salecontract.SaleCostcalculatorData;

/**
 * 出口合同管理
 */
@SuppressWarnings("serial")
public class t0105 extends HttpServlet {
    /**
     * Built with new in init rather than looked up, and held for the servlet's lifetime; the
     * container normally runs one servlet instance for all requests, so these objects serve
     * concurrent requests together.
     */
    private SaleConSesBean			saleConSes	= null;
    /**
     * Called only by doPrint, which takes the header and detail rows of its print document from
     * it.
     */
    private ManuSesBean				manuSes		= null;
    /**
     * Called by doAdd and doAudit to read the base folder for picture copies, through getOptVal
     * with the value held in the session under CST_ID.
     */
    private OptSesEJBBean			optSesEJB	= null;
    /** HTML页面头文件声明，不要改动 */
    private static final String		CONTENT_TYPE	= "text/html; charset=UTF-8";
    private CodSetSesBean			codSetSes		= null;
    /**
     * Every handler's catch block writes here with level ERROR, the class name and its own method
     * name, so for the handlers that swallow failures this log line is the only trace left behind.
     */
    Logger							log			= new Logger();
    /** 出口合同管理列表主页 */
    private static final String		a0308_URL		= "../module/a0308.jsp";
    /** 出口合同管理添加页 */
    private static final String		a0308_add_URL	= "../module/a0308_add.jsp";
    /** 出口合同管理修改页 */
    private static final String		a0308_upd_URL	= "../module/a0308_upd.jsp";

    /** 出口合同管理列表主页 */
    private static final String		t0105_URL		= "../module/t0105.jsp";

    /**
     * These fields belong to the one servlet instance and would be shared by concurrent requests;
     * the handlers keep their values in locals instead, and doSearch declares a local clsnum that
     * hides this field.
     */
    private String					clsnum			= null;
    private String					clsnam			= null;
    private String					clslbl			= null;
    private String					clsmotnum		= null;
    private String					clsnumold		= null;							// 原类别编号
    private String					clsnumnew		= null;							// 新类别编号


    /** 实例化EJB */
    public void init() throws ServletException {
        // Any exception while building a bean is logged and rethrown as ServletException, which
        // keeps the container from putting the servlet into service, so the handlers can rely on
        // the bean fields being non-null.
        try {
            codSetSes = new CodSetSesBean();
            saleConSes = new SaleConSesBean();
            manuSes = new ManuSesBean();
            optSesEJB = new OptSesEJBBean();
        } catch (Exception ex) {
            log.writeLog("ERROR", "", "", "t0105", "init()", ex.getMessage());
            throw new ServletException("----Error:t0105.init():ClassCast:初始化EJB出错!---" + ex.getMessage());
        }
    }

    /**
     * GET and POST share one dispatcher, so a link carrying act in its query string reaches the
     * same handlers as a form post.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        response.setContentType(CONTENT_TYPE);
        doPost(request, response);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        response.setContentType(CONTENT_TYPE);
        // The request encoding has to be set before the first getParameter call; otherwise
        // parameters are decoded with the container default and non-ASCII form values arrive
        // garbled.
        request.setCharacterEncoding("UTF-8");
        // act is matched case-sensitively with equals; a missing or empty act shows the list page,
        // and a value matching no branch throws ServletException to the container.
        String act = request.getParameter("act");
        if (act == null || act.length() == 0)
            toMan(request, response);
        else if (act.equals("toMan"))
            toMan(request, response);
        else if (act.equals("toAdd"))
            toAdd(request, response);
        else if (act.equals("doAdd"))
            doAdd(request, response);
        else if (act.equals("doUpd"))
            doUpd(request, response);
        else if (act.equals("toUpd"))
            toUpd(request, response);
        else if (act.equals("doDel"))
            doDel(request, response);
        else if (act.equals("doOk"))
            doOk(request, response);
        else if (act.equals("doAudit"))
            doAudit(request, response);
        else if (act.equals("doPass"))
            doPass(request, response);
        else if (act.equals("doBack"))
            doBack(request, response);
        else if (act.equals("doCancel"))
            doCancel(request, response);
        else if (act.equals("doRecover"))
        {
            // Each branch calls exactly one handler and the handlers do their own forwarding or
            // writing, so nothing runs after this chain.
            doRecover(request, response);
        } else if (act.equals("doprintf")) {
            // The act value is the lowercase doprintf, while the handler it reaches is doPrint.
            doPrint(request, response); // 打印
        } else if (act.equals("search")) {
            // search is the one act whose reply is written directly to the response instead of
            // coming from a forwarded page.
            doSearch(request, response); // 汇总搜索
        } else
            throw new ServletException("--------Error:t0105.doPost():指定的重定向标志值(act)有错,请在toMan,doAdd,doDpd,toUpd,doDel中选择一个-----------");
    }

    /** 汇总搜索，以xml输出结果 */
    private void doSearch(HttpServletRequest request, HttpServletResponse response) {
        // hm and al stay null when the search returns no map, which leads to an empty rows
        // element.
        HashMap hm = null;
        ArrayList al = null;
        // The XML type replaces the HTML type set in doPost and is set before getWriter, so the
        // writer encodes in UTF-8.
        response.setContentType("text/xml; charset=UTF-8");
        try {
            // Output goes to the response as the loop runs, so a failure midway leaves a partial
            // document in the response.
            PrintWriter out = response.getWriter();
            HttpSession session = request.getSession();
            String CST_ID = (String) session.getAttribute("CST_ID");
            // Every filter follows the same rule: a missing parameter becomes the empty string and
            // a present one is trimmed, so the bean always receives non-null strings.
            String clsnum = request.getParameter("clsnum");
            if (clsnum == null) {
                clsnum = "";
            } else {
                clsnum = clsnum.trim();
            }
            String stfnum = request.getParameter("stfnum");
            if (stfnum == null) {
                stfnum = "";
            } else {
                stfnum = stfnum.trim();
            }
            String dptnum = request.getParameter("dptnum");
            if (dptnum == null) {
                dptnum = "";
            } else {
                dptnum = dptnum.trim();
            }
            // bdate and edate, like sbdate and sedate below, are passed on as text; no date
            // parsing or range check happens here.
            String bdate = request.getParameter("bdate");
            if (bdate == null) {
                bdate = "";
            } else {
                bdate = bdate.trim();
            }
            String edate = request.getParameter("edate");
            if (edate == null) {
                edate = "";
            } else {
                edate = edate.trim();
            }
            String sbdate = request.getParameter("sbdate");
            if (sbdate == null) {
                sbdate = "";
            } else {
                sbdate = sbdate.trim();
            }
            String sedate = request.getParameter("sedate");
            if (sedate == null) {
                sedate = "";
            } else {
                sedate = sedate.trim();
            }
            // The argument order differs from the read order: the two dates first, then stfnum,
            // dptnum and clsnum, then sbdate and sedate.
            hm = saleConSes.getContractShipGatherList(bdate, edate, stfnum, dptnum, clsnum, sbdate, sedate);
            if (hm != null) {
                // Each entry of Record is itself an ArrayList; the loop reads columns 0 to 27 by
                // position, so the query's column order is part of what this method depends on.
                al = (ArrayList) hm.get("Record"); // 获取数据集
            }
            // 构造xml数据
            /** xml文档头处理 */
            out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            // The root element is written even when there are no rows, giving the client an empty
            // but complete document.
            out.println("<rows>");
            // 循环数据
            if (al != null && al.size() > 0) {
                String c_clsnam = "";// 类别名称
                String c_subdate = ""; // 下单日期
                String c_stfnam = "";// 责任人
                String c_followman = "";// 跟单人
                String c_gesnam = "";// 客户全称
                String c_gesnum = ""; // 客户代码
                String c_shipmentnum = "";
                String c_contractnum = "";// 出口合同编号
                String c_exportdate = "";// 交货期
                String c_regnam = "";// 品牌
                String c_goonum = "";// 客户货号
                String c_gooname = "";// 中文名称
                String c_standard = ""; // 规格型号
                String c_gooengname = ""; // 英文名称
                String c_otherqty = ""; // 数量
                String c_otherprice = ""; // 单价
                String c_amt = ""; // 金额
                String c_shipfee = ""; // 运费
                String c_insurefee = ""; // 保险费
                String c_otherfee = ""; // 其他费用
                String c_fee = ""; // 合计
                String c_lcamt = ""; // 其中应收货款LC FOB CIF USD
                String c_cursys = ""; // 币别
                String c_gadate = ""; // 利润确认日期
                String c_realamt = ""; // 已结利润(USD)
                String c_refpurpri = ""; // 参考采购价
                String c_cost = ""; // 利润(USD)
                String c_remark = ""; // 备注
                // isRowspan and rows merge cells across rows sharing the same column 6 value: at
                // the first row of a group the group size is counted and that row's merged cells
                // get a rowSpan attribute, while the following rows of the group write the same
                // cells without it.
                boolean isRowspan = false;
                int rows = 0;
                // 循环
                for (int i = 0; i < al.size(); i++) {
                    // Each column is read with toString and trim, so a null column throws
                    // NullPointerException, which the catch logs, leaving the XML unfinished.
                    ArrayList arraylist = (ArrayList) al.get(i);
                    c_clsnam = arraylist.get(0).toString().trim();
                    c_subdate = arraylist.get(1).toString().trim();
                    if (!c_subdate.equals("")) {
                        // Only the first ten characters are kept; a non-empty value shorter than
                        // ten characters throws StringIndexOutOfBoundsException and ends the
                        // output early. The same cut is applied to columns 8 and 23.
                        c_subdate = c_subdate.substring(0, 10);
                    }
                    c_stfnam = arraylist.get(2).toString().trim();
                    c_followman = arraylist.get(3).toString().trim();
                    c_gesnam = arraylist.get(4).toString().trim(); // 客户全称
                    c_gesnum = arraylist.get(5).toString().trim();
                    c_shipmentnum = arraylist.get(6).toString().trim();
                    // rows is 0 only at the start of a group, since it is decremented once per
                    // written row.
                    if (rows == 0) {
                        // The count scans the whole list rather than only neighbouring rows, so
                        // the spans match the rows below only when all rows sharing a column 6
                        // value arrive next to each other.
                        for (int j = 0; j < al.size(); j++) {
                            if (((ArrayList) al.get(j)).get(6).toString().trim().equals(c_shipmentnum)) {
                                rows++;
                            }
                        }
                        // The current row always matches itself, so rows is at least 1 here and
                        // isRowspan is set at every group start.
                        if (rows > 0) {
                            isRowspan = true;
                        }
                    }
                    c_contractnum = arraylist.get(7).toString().trim();
                    c_exportdate = arraylist.get(8).toString().trim(); // 交货期
                    if (!c_exportdate.equals("")) {
                        c_exportdate = c_exportdate.substring(0, 10);
                    }
                    c_regnam = arraylist.get(9).toString().trim(); // 品牌
                    c_goonum = arraylist.get(10).toString().trim();// 客户货号
                    c_gooname = arraylist.get(11).toString().trim(); // 中文名称
                    c_standard = arraylist.get(12).toString().trim(); // 规格型号
                    c_gooengname = arraylist.get(13).toString().trim(); // 英文名称
                    c_otherqty = arraylist.get(14).toString().trim(); // 数量
                    c_otherprice = arraylist.get(15).toString().trim();
                    c_amt = arraylist.get(16).toString().trim(); // 金额
                    c_shipfee = arraylist.get(17).toString().trim();
                    c_insurefee = arraylist.get(18).toString().trim(); // 保险费
                    c_otherfee = arraylist.get(19).toString().trim();// 其他费用
                    c_fee = arraylist.get(20).toString().trim(); // 合计
                    c_lcamt = arraylist.get(21).toString().trim(); // 其中应收货款LC
                                                                   // FOB
                                                                   // CIF
                                                                   // USD
                    c_cursys = arraylist.get(22).toString().trim(); // 币别
                    c_gadate = arraylist.get(23).toString().trim(); // 利润确认日期
                    if (!c_gadate.equals("")) {
                        c_gadate = c_gadate.substring(0, 10); // 利润确认日期
                    }
                    c_realamt = arraylist.get(24).toString().trim();// 已结利润(USD)
                    c_refpurpri = arraylist.get(25).toString().trim();// 参考采购价
                    c_cost = arraylist.get(26).toString().trim();// 利润(USD)
                    c_remark = arraylist.get(27).toString().trim();// 备注
                    // The row id is the zero-based list index i.
                    out.println("<row id=\"" + i + "\">");
                    // Column 0 is never merged; it is written plainly on every row.
                    out.println("<cell >" + Utils.specialCharForXml(c_clsnam) + "</cell>");
                    // Columns 1 to 9 share the merge rule: with isRowspan set they carry rowSpan
                    // equal to the group size, otherwise they are plain cells.
                    if (isRowspan) {
                        out.println("<cell rowSpan=\"" + rows + "\" >" + Utils.specialCharForXml(c_subdate) + "</cell>");
                    } else {
                        out.println("<cell>" + Utils.specialCharForXml(c_subdate) + "</cell>");
                    }
                    if (isRowspan) {
                        out.println("<cell rowSpan=\"" + rows + "\" >" + Utils.specialCharForXml(c_stfnam) + "</cell>");
                    } else {
                        out.println("<cell>" + Utils.specialCharForXml(c_stfnam) + "</cell>");
                    }
                    if (isRowspan) {
                        out.println("<cell rowSpan=\"" + rows + "\" >" + Utils.specialCharForXml(c_followman)
                                + "</cell>");
                    } else {
                        out.println("<cell>" + Utils.specialCharForXml(c_followman) + "</cell>");
                    }
                    if (isRowspan) {
                        out.println("<cell rowSpan=\"" + rows + "\" >" + Utils.specialCharForXml(c_gesnam) + "</cell>");
                    } else {
                        out.println("<cell>" + Utils.specialCharForXml(c_gesnam) + "</cell>");
                    }
                    if (isRowspan) {
                        out.println("<cell rowSpan=\"" + rows + "\" >" + Utils.specialCharForXml(c_gesnum) + "</cell>");
                    } else {
                        out.println("<cell>" + Utils.specialCharForXml(c_gesnum) + "</cell>");
                    }
                    if (isRowspan) {
                        out.println("<cell rowSpan=\"" + rows + "\" >" + Utils.specialCharForXml(c_shipmentnum)
                                + "</cell>");
                    } else {
                        out.println("<cell>" + Utils.specialCharForXml(c_shipmentnum) + "</cell>");
                    }
                    if (isRowspan) {
                        out.println("<cell rowSpan=\"" + rows + "\" >" + Utils.specialCharForXml(c_contractnum)
                                + "</cell>");
                    } else {
                        out.println("<cell>" + Utils.specialCharForXml(c_contractnum) + "</cell>");
                    }
                    if (isRowspan) {
                        out.println("<cell rowSpan=\"" + rows + "\" >" + Utils.specialCharForXml(c_exportdate)
                                + "</cell>");
                    } else {
                        out.println("<cell>" + Utils.specialCharForXml(c_exportdate) + "</cell>");
                    }
                    if (isRowspan) {
                        out.println("<cell rowSpan=\"" + rows + "\" >" + Utils.specialCharForXml(c_regnam) + "</cell>");
                    } else {
                        out.println("<cell>" + Utils.specialCharForXml(c_regnam) + "</cell>");
                    }
                    // Columns 10 to 16 hold per-line values and are written plainly on every row
                    // of a group.
                    out.println("<cell>" + Utils.specialCharForXml(c_goonum) + "</cell>");
                    out.println("<cell>" + Utils.specialCharForXml(c_gooname) + "</cell>");
                    out.println("<cell>" + Utils.specialCharForXml(c_standard) + "</cell>");
                    out.println("<cell>" + Utils.specialCharForXml(c_gooengname) + "</cell>");
                    out.println("<cell>" + Utils.specialCharForXml(c_otherqty) + "</cell>");
                    out.println("<cell>" + Utils.specialCharForXml(c_otherprice) + "</cell>");
                    out.println("<cell>" + Utils.specialCharForXml(c_amt) + "</cell>");
                    // Columns 17 to 23 follow the merge rule again.
                    if (isRowspan) {
                        out.println("<cell rowSpan=\"" + rows + "\">" + Utils.specialCharForXml(c_shipfee) + "</cell>");
                    } else {
                        out.println("<cell>" + Utils.specialCharForXml(c_shipfee) + "</cell>");
                    }
                    if (isRowspan) {
                        out.println("<cell rowSpan=\"" + rows + "\">" + Utils.specialCharForXml(c_insurefee)
                                + "</cell>");
                    } else {
                        out.println("<cell>" + Utils.specialCharForXml(c_insurefee) + "</cell>");
                    }
                    if (isRowspan) {
                        out.println("<cell rowSpan=\"" + rows + "\">" + Utils.specialCharForXml(c_otherfee) + "</cell>");
                    } else {
                        out.println("<cell>" + Utils.specialCharForXml(c_otherfee) + "</cell>");
                    }
                    if (isRowspan) {
                        out.println("<cell rowSpan=\"" + rows + "\">" + Utils.specialCharForXml(c_fee) + "</cell>");
                    } else {
                        out.println("<cell>" + Utils.specialCharForXml(c_fee) + "</cell>");
                    }
                    if (isRowspan) {
                        out.println("<cell rowSpan=\"" + rows + "\" >" + Utils.specialCharForXml(c_lcamt) + "</cell>");
                    } else {
                        out.println("<cell>" + Utils.specialCharForXml(c_lcamt) + "</cell>");
                    }
                    if (isRowspan) {
                        out.println("<cell rowSpan=\"" + rows + "\" >" + Utils.specialCharForXml(c_cursys) + "</cell>");
                    } else {
                        out.println("<cell>" + Utils.specialCharForXml(c_cursys) + "</cell>");
                    }
                    if (isRowspan) {
                        out.println("<cell rowSpan=\"" + rows + "\">" + Utils.specialCharForXml(c_gadate) + "</cell>");
                    } else {
                        out.println("<cell>" + Utils.specialCharForXml(c_gadate) + "</cell>");
                    }
                    // The written order differs from the read order: column 27 comes here, before
                    // column 24, and columns 25 and 26 come last; the client's column layout
                    // follows this written order.
                    if (isRowspan) {
                        out.println("<cell rowSpan=\"" + rows + "\">" + Utils.specialCharForXml(c_remark) + "</cell>");
                    } else {
                        out.println("<cell>" + Utils.specialCharForXml(c_remark) + "</cell>");
                    }
                    if (isRowspan) {
                        out.println("<cell rowSpan=\"" + rows + "\">" + Utils.specialCharForXml(c_realamt) + "</cell>");
                    } else {
                        out.println("<cell>" + Utils.specialCharForXml(c_realamt) + "</cell>");
                    }
                    // Columns 25 and 26 are never merged.
                    out.println("<cell>" + Utils.specialCharForXml(c_refpurpri) + "</cell>");
                    out.println("<cell>" + Utils.specialCharForXml(c_cost) + "</cell>");
                    out.println("</row>");

                    // One row of the group has been written; when rows reaches 0 the next row
                    // starts a new group.
                    if (rows > 0) {
                        rows--;
                    }
                    // Cleared after each row so only the first row of a group carries rowSpan
                    // attributes.
                    isRowspan = false;
                }
            }
            out.println("</rows>");
        } catch (Exception ex) {
            // Failures are only logged; the client receives whatever was written before the
            // exception.
            log.writeLog("ERROR", "", "", "t0105", "doSearch()", ex.getMessage());
        }
    }

    /** 跳转搜索页面 */
    private void toMan(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            // The URL has no leading slash, so the dispatcher resolves it relative to the current
            // request path. Any forwarding error, including one on an already committed response,
            // is logged and not passed on.
            request.getRequestDispatcher(t0105_URL).forward(request, response);
        } catch (Exception ex) {
            log.writeLog("ERROR", "", "", "t0105", "toMan()", ex.getMessage());
        }
    }


    /** 跳转t0107列表页面 */
    private void toT0107List(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Shared by doPass and doBack; like toMan, it logs a forwarding failure instead of passing
        // it on.
        try {
            request.getRequestDispatcher("../module/t0107_list.jsp").forward(request, response);
        } catch (Exception ex) {
            log.writeLog("ERROR", "", "", "t0107_list", "toT0107List()", ex.getMessage());
        }
    }

    private void toAdd(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Unlike toMan, a forwarding failure here propagates to the container.
        request.getRequestDispatcher(a0308_add_URL).forward(request, response);
    }

    /**
     * doAdd:添加出口合同记录主表信息
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    private void doAdd(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Reads the header form, checks that the contract number is new, saves header, detail
        // lines and cost figures, then may copy quotation pictures into the contract folder. A
        // failure is logged and ends the request with an error.
        try {
            // getSession(true) creates a session if there is none; in that case the vector
            // attribute read later is null.
            HttpSession session = request.getSession(true);
            // Created first and filled after the header values; it is saved by its own call, keyed
            // by contractnum, after the header.
            SaleCostcalculatorData costcalculatorData = new SaleCostcalculatorData();
            // 1.出口合同号
            String contractnum = request.getParameter("contractnum");
            // A missing value and the literal text null both become the empty string; gesnum,
            // subnam and gesnam below follow the same rule.
            if (contractnum != null && !"null".equals(contractnum))
                contractnum = contractnum.trim();
            else
                contractnum = "";
            // Only the exact value Y later enables copying quotation pictures; anything else,
            // including a missing parameter, skips it.
            String quoteSle = request.getParameter("quoteSle");
            if (quoteSle == null) {
                quoteSle = "";

            }
            String billflag = request.getParameter("billflag"); // 取字段：是否为分单
            if (billflag == null)
                billflag = "";
            if ("Y".equals(billflag)) {
            }
            if (contractnum == null) {
                contractnum = "";
            } else {
                contractnum = contractnum.trim();
            }
            if ("".equals(contractnum)) {
                contractnum = request.getParameter("contractnum");

                if (contractnum != null && !"null".equals(contractnum))
                    contractnum = contractnum.trim();
                else
                    contractnum = "";
            }
            // 客户代码
            String gesnum = request.getParameter("gesnum");
            if (gesnum != null && !"null".equals(gesnum))
                gesnum = gesnum.trim();
            else
                gesnum = "";
            // 卖方名称
            String subnam = request.getParameter("subnam");
            if (subnam != null && !"null".equals(subnam))
                subnam = subnam.trim();
            else
                subnam = "";
            // 买方名称
            String gesnam = request.getParameter("gesnam");
            if (gesnam != null && !"null".equals(gesnam))
                gesnam = gesnam.trim();
            else
                gesnam = "";
            // 签定日期
            String subdate = request.getParameter("subdate");
            // From here on, fields only get null replaced by the empty string and are trimmed; the
            // literal text null is kept as it is.
            if (subdate == null) {
                subdate = "";
            } else {
                subdate = subdate.trim();
            }
            // 装运港
            String shipport = request.getParameter("shipport");
            if (shipport == null) {
                shipport = "";
            } else {
                shipport = shipport.trim();
            }
            // 目的港
            String destport = request.getParameter("destport");
            if (destport == null) {
                destport = "";
            } else {
                destport = destport.trim();
            }
            // 签订地点
            String subadd = request.getParameter("subadd");
            if (subadd == null) {
                subadd = "";
            } else {
                subadd = subadd.trim();
            }
            // 付款方式
            String paymode = request.getParameter("paymode");
            if (paymode == null) {
                paymode = "";
            } else {
                paymode = paymode.trim();
            }
            // 成交方式
            String priceterms = request.getParameter("priceterms");
            if (priceterms == null) {
                priceterms = "";
            } else {
                priceterms = priceterms.trim();
            }
            // 币制
            String cursys = request.getParameter("cursys");
            if (cursys == null) {
                cursys = "";
            } else {
                cursys = cursys.trim();
            }
            // 溢短装
            String overrate = request.getParameter("overrate");
            if (overrate == null) {
                overrate = "";
            } else {
                overrate = overrate.trim();
            }
            // 交货期
            String shipdate = request.getParameter("shipdate");
            if (shipdate == null) {
                shipdate = "";
            } else {
                shipdate = shipdate.trim();
            }
            // 佣金
            String commisionrate = request.getParameter("commisionrate");
            if (commisionrate == null) {
                commisionrate = "";
            } else {
                commisionrate = commisionrate.trim();
            }
            // 折扣率
            String discrate = request.getParameter("discrate");
            if (discrate == null) {
                discrate = "";
            } else {
                discrate = discrate.trim();
            }
            // 唛头
            String mark = request.getParameter("mark");
            if (mark == null) {
                mark = "";
            } else {
                mark = mark.trim();
            }
            // 包装条款
            String packterms = request.getParameter("packterms");
            if (packterms == null) {
                packterms = "";
            } else {
                packterms = packterms.trim();
            }
            // 商检条款
            String checkterms = request.getParameter("checkterms");
            if (checkterms == null) {
                checkterms = "";
            } else {
                checkterms = checkterms.trim();
            }
            // 保险条款
            String inseterms = request.getParameter("inseterms");
            if (inseterms == null) {
                inseterms = "";
            } else {
                inseterms = inseterms.trim();
            }
            // 装运条款
            String tranterms = request.getParameter("tranterms");
            if (tranterms == null) {
                tranterms = "";
            } else {
                tranterms = tranterms.trim();
            }
            // tranterms passes through Utils.specialReal and then Utils.pasteStr; payterms,
            // frecompname and sidemark go through the same two calls in the same order, while the
            // other text fields are only trimmed.
            tranterms = Utils.specialReal(tranterms);
            tranterms = Utils.pasteStr(tranterms);
            // 付款条款
            String payterms = request.getParameter("payterms");
            if (payterms == null) {
                payterms = "";
            } else {
                payterms = payterms.trim();
            }
            payterms = Utils.specialReal(payterms);
            payterms = Utils.pasteStr(payterms);
            // 索赔条款
            String claimterms = request.getParameter("claimterms");
            if (claimterms == null) {
                claimterms = "";
            } else {
                claimterms = claimterms.trim();
            }
            // 备注
            String remark = request.getParameter("remark");
            if (remark == null) {
                remark = "";
            } else {
                remark = remark.trim();
            }
            // 责任人
            String stfnum = request.getParameter("stfnum");
            if (stfnum == null) {
                stfnum = "";
            } else {
                stfnum = stfnum.trim();
            }
            // 责任人姓名
            String stfnam = request.getParameter("stfnam");
            if (stfnam == null) {
                stfnam = "";
            } else {
                stfnam = stfnam.trim();
            }
            // stfnam may arrive as "(number)name". Example: "(S01)Name" gives stfnum "S01" and
            // stfnam "Name". The opening parenthesis is taken to be the first character; a value
            // that contains "(" but no ")" throws StringIndexOutOfBoundsException and the add
            // ends with an error.
            if (stfnam.indexOf("(") >= 0) {
                stfnum = stfnam.substring(1, stfnam.indexOf(")"));
                stfnam = stfnam.substring(stfnam.indexOf(")") + 1);
            }
            // The seller name sent in the form is replaced by the staff name parsed above, so the
            // stored subnam always equals stfnam; doUpd does the same, doAudit does not.
            subnam = stfnam;
            // 订舱批号
            String ordernum = request.getParameter("ordernum");
            if (ordernum == null) {
                ordernum = "";
            } else {
                ordernum = ordernum.trim();
            }
            // c_ex1 to c_ex6 use the null-to-empty and trim rule; c_ex8 to c_ex12 further down are
            // stored as received and may be null.
            String c_ex1 = request.getParameter("c_ex1"); // 品牌
            if (c_ex1 == null)
                c_ex1 = "";
            else
                c_ex1 = c_ex1.trim();
            String c_ex2 = request.getParameter("c_ex2"); // 产品名称
            if (c_ex2 == null)
                c_ex2 = "";
            else
                c_ex2 = c_ex2.trim();
            String c_ex3 = request.getParameter("c_ex3"); // 材质
            if (c_ex3 == null)
                c_ex3 = "";
            else
                c_ex3 = c_ex3.trim();
            String c_ex4 = request.getParameter("c_ex4"); // 客户供料
            if (c_ex4 == null)
                c_ex4 = "";
            else
                c_ex4 = c_ex4.trim();
            String c_ex5 = request.getParameter("c_ex5"); // 备料放量
            if (c_ex5 == null)
                c_ex5 = "";
            else
                c_ex5 = c_ex5.trim();
            String c_ex6 = request.getParameter("c_ex6"); // 品质等级
            if (c_ex6 == null)
                c_ex6 = "";
            else
                c_ex6 = c_ex6.trim();
            // 内销公司
            String c_compnum = request.getParameter("compnum");
            if (c_compnum == null) {
                c_compnum = "";
            } else {
                c_compnum = c_compnum.trim();
            }
            // exrate defaults to 1.00 and rmbamt to 0.00 when missing, here and in doUpd; present
            // values are trimmed.
            String exrate = request.getParameter("exrate");
            if (exrate == null)
                exrate = "1.00";
            else
                exrate = exrate.trim();
            String rmbamt = request.getParameter("rmbamt");
            if (rmbamt == null)
                rmbamt = "0.00";
            else
                rmbamt = rmbamt.trim();
            // filename is stored as text only; this servlet reads or writes no file for it.
            String filename = request.getParameter("filename");
            if (filename == null) {
                filename = "";
            } else {
                filename = filename.trim();
            }
            String qualityterms = request.getParameter("qualityterms");
            if (qualityterms == null) {
                qualityterms = "";
            } else {
                qualityterms = qualityterms.trim();

            }
            String consiterms = request.getParameter("consiterms");
            if (consiterms == null) {
                consiterms = "";
            } else {
                consiterms = consiterms.trim();

            }
            String exprterms = request.getParameter("exprterms");
            if (exprterms == null) {
                exprterms = "";
            } else {
                exprterms = exprterms.trim();

            }
            String customterms1 = request.getParameter("customterms1");
            if (customterms1 == null) {
                customterms1 = "";
            } else {
                customterms1 = customterms1.trim();

            }
            String customterms2 = request.getParameter("customterms2");
            if (customterms2 == null) {
                customterms2 = "";
            } else {
                customterms2 = customterms2.trim();

            }
            String customterms3 = request.getParameter("customterms3");
            if (customterms3 == null) {
                customterms3 = "";
            } else {
                customterms3 = customterms3.trim();

            }
            String customterms4 = request.getParameter("customterms4");
            if (customterms4 == null) {
                customterms4 = "";
            } else {
                customterms4 = customterms4.trim();

            }
            String customterms5 = request.getParameter("customterms5");
            if (customterms5 == null) {
                customterms5 = "";
            } else {
                customterms5 = customterms5.trim();

            }
            // billno is the only cost field left null when missing; every other cost field gets
            // the empty string, and none of them is trimmed.
            String billno = request.getParameter("billno");
            String vataxrate = request.getParameter("vataxrate");
            if (vataxrate == null) {
                vataxrate = "";
            }
            String vataxamt = request.getParameter("vataxamt");
            if (vataxamt == null) {
                vataxamt = "";
            }
            String untreadtaxrate = request.getParameter("untreadtaxrate");
            if (untreadtaxrate == null) {
                untreadtaxrate = "";
            }
            String untreadtaxamt = request.getParameter("untreadtaxamt");
            if (untreadtaxamt == null) {
                untreadtaxamt = "";
            }
            String fee1rate = request.getParameter("fee1rate");
            if (fee1rate == null) {
                fee1rate = "";
            }
            String fee1amt = request.getParameter("fee1amt");
            if (fee1amt == null) {
                fee1amt = "";
            }
            String fee2rate = request.getParameter("fee2rate");
            if (fee2rate == null) {
                fee2rate = "";
            }
            String fee2amt = request.getParameter("fee2amt");
            if (fee2amt == null) {
                fee2amt = "";
            }
            String fee3rate = request.getParameter("fee3rate");
            if (fee3rate == null) {
                fee3rate = "";
            }
            String fee3amt = request.getParameter("fee3amt");
            if (fee3amt == null) {
                fee3amt = "";
            }
            String fee4rate = request.getParameter("fee4rate");
            if (fee4rate == null) {
                fee4rate = "";
            }
            String fee4amt = request.getParameter("fee4amt");
            if (fee4amt == null) {
                fee4amt = "";
            }
            String otherfeeFrate = request.getParameter("otherfeeFrate");
            if (otherfeeFrate == null) {
                otherfeeFrate = "";
            }
            String otherfeeFamt = request.getParameter("otherfeeFamt");
            if (otherfeeFamt == null) {
                otherfeeFamt = "";
            }
            String allfeeFrate = request.getParameter("allfeeFrate");
            if (allfeeFrate == null) {
                allfeeFrate = "";
            }
            String allfeeFamt = request.getParameter("allfeeFamt");
            if (allfeeFamt == null) {
                allfeeFamt = "";
            }
            String remarkF = request.getParameter("remarkF");
            if (remarkF == null) {
                remarkF = "";
            }
            String allcostamt = request.getParameter("allcostamt");
            if (allcostamt == null) {
                allcostamt = "";
            }
            String shipfeerate = request.getParameter("shipfeerate");
            if (shipfeerate == null) {
                shipfeerate = "";
            }
            String shipfeeamt = request.getParameter("shipfeeamt");
            if (shipfeeamt == null) {
                shipfeeamt = "";
            }
            String bankfeerate = request.getParameter("bankfeerate");
            if (bankfeerate == null) {
                bankfeerate = "";
            }
            String bankfeeamt = request.getParameter("bankfeeamt");
            if (bankfeeamt == null) {
                bankfeeamt = "";
            }
            String insurefeerate = request.getParameter("insurefeerate");
            if (insurefeerate == null) {
                insurefeerate = "";
            }
            String insurefeeamt = request.getParameter("insurefeeamt");
            if (insurefeeamt == null) {
                insurefeeamt = "";
            }
            String commisionrates = request.getParameter("commisionrates");
            if (commisionrates == null) {
                commisionrates = "";
            }
            String commisionamt = request.getParameter("commisionamt");
            if (commisionamt == null) {
                commisionamt = "";
            }
            String agiorate = request.getParameter("agiorate");
            if (agiorate == null) {
                agiorate = "";
            }
            String agioamt = request.getParameter("agioamt");
            if (agioamt == null) {
                agioamt = "";
            }
            String otherfeeSrate = request.getParameter("otherfeeSrate");
            if (otherfeeSrate == null) {
                otherfeeSrate = "";
            }
            String otherfeeSamt = request.getParameter("otherfeeSamt");
            if (otherfeeSamt == null)
                otherfeeSamt = "";
            String allfeeSrate = request.getParameter("allfeeSrate");
            if (allfeeSrate == null) {
                allfeeSrate = "";
            }
            String allfeeSamt = request.getParameter("allfeeSamt");
            if (allfeeSamt == null) {
                allfeeSamt = "";
            }
            String remarkS = request.getParameter("remarkS");
            if (remarkS == null) {
                remarkS = "";
            }
            String allsellamt = request.getParameter("allsellamt");
            if (allsellamt == null) {
                allsellamt = "";
            }
            String exchangerate = request.getParameter("exchangerate");
            if (exchangerate == null) {
                exchangerate = "";
            }
            String gainrate = request.getParameter("gainrate");
            if (gainrate == null) {
                gainrate = "";
            }
            String gainUSDamt = request.getParameter("gainUSDamt");
            if (gainUSDamt == null) {
                gainUSDamt = "";
            }
            String gainRMBamt = request.getParameter("gainRMBamt");
            if (gainRMBamt == null) {
                gainRMBamt = "";
            }
            String prepayrate = request.getParameter("prepayrate");
            // prepayrate, shipfee, insurefee and otherfee fall back to 0 when missing or blank,
            // but a non-blank value keeps any surrounding spaces; doUpd and doAudit pass these
            // four through unchanged, null included.
            if (prepayrate == null || prepayrate.trim().equals("")) {
                prepayrate = "0";
            }
            // frecompnum may be null, and frecompname is handed to Utils.specialReal without a
            // null check.
            String frecompnum = request.getParameter("frecompnum");
            String frecompname = request.getParameter("frecompname");
            frecompname = Utils.specialReal(frecompname);
            frecompname = Utils.pasteStr(frecompname);
            String shipfee = request.getParameter("shipfee");
            if (shipfee == null || shipfee.trim().equals("")) {
                shipfee = "0";
            }
            String insurefee = request.getParameter("insurefee");
            if (insurefee == null || insurefee.trim().equals("")) {
                insurefee = "0";
            }
            String otherfee = request.getParameter("otherfee");
            if (otherfee == null || otherfee.trim().equals("")) {
                otherfee = "0";
            }
            // 单据来源
            String quotnum = request.getParameter("quotnum");
            // quotnum and opertype become empty when missing and are not trimmed.
            if (quotnum == null) {
                quotnum = "";
            }
            String opertype = request.getParameter("opertype"); // 类型
            if (opertype == null) {
                opertype = "";
            }
            // These five values go to setEx8 through setEx12 exactly as received, null included.
            String c_ex8 = request.getParameter("c_ex8"); // 新加内容
            String c_ex9 = request.getParameter("c_ex9"); // 新加内容
            String c_ex10 = request.getParameter("c_ex10"); // 新加内容
            String c_ex11 = request.getParameter("c_ex11"); // 新加内容
            String c_ex12 = request.getParameter("c_ex12"); // 新加内容

            String sidemark = request.getParameter("sidemark"); // 侧唛
            if (sidemark == null) {
                sidemark = "";
            } else {
                sidemark = sidemark.trim();
            }
            sidemark = Utils.specialReal(sidemark);
            sidemark = Utils.pasteStr(sidemark);
            // Every header value collected above is copied onto a new SaleContracthBean; nothing
            // is saved until the existence check below has passed.
            SaleContracthBean saleContracthBean = new SaleContracthBean();
            saleContracthBean.setContractNum(contractnum);
            saleContracthBean.setGesNum(gesnum);
            saleContracthBean.setSubNam(subnam);
            saleContracthBean.setGesNam(gesnam);
            saleContracthBean.setSubDate(subdate);
            saleContracthBean.setShipPort(shipport);
            saleContracthBean.setDestPort(destport);
            saleContracthBean.setSubAdd(subadd);
            saleContracthBean.setPayMode(paymode);
            saleContracthBean.setPriceTerms(priceterms);
            saleContracthBean.setCurSys(cursys);
            saleContracthBean.setOverRate(overrate);
            saleContracthBean.setShipDate(shipdate);
            saleContracthBean.setCommisionRate(commisionrate);
            saleContracthBean.setDiscrate(discrate);
            saleContracthBean.setMark(mark);
            saleContracthBean.setPackTerms(packterms);
            saleContracthBean.setCheckTerms(checkterms);
            saleContracthBean.setInseTerms(inseterms);
            saleContracthBean.setTranTerms(tranterms);
            saleContracthBean.setPayTerms(payterms);
            saleContracthBean.setClaimTerms(claimterms);
            saleContracthBean.setRemark(remark);
            saleContracthBean.setStfNum(stfnum);
            saleContracthBean.setStfNam(stfnam);
            saleContracthBean.setOrdernum(ordernum);
            saleContracthBean.setEx1(c_ex1);
            saleContracthBean.setEx2(c_ex2);
            saleContracthBean.setEx3(c_ex3);
            saleContracthBean.setEx4(c_ex4);
            saleContracthBean.setEx5(c_ex5);
            saleContracthBean.setEx6(c_ex6);
            saleContracthBean.setCompnum(c_compnum);
            saleContracthBean.setPrepayrate(prepayrate);
            saleContracthBean.setFrecompnum(frecompnum);
            saleContracthBean.setFrecompname(frecompname);
            saleContracthBean.setShipfee(shipfee);
            saleContracthBean.setInsurefee(insurefee);
            saleContracthBean.setOtherfee(otherfee);
            saleContracthBean.setQuotnum(quotnum);
            saleContracthBean.setOpertype(opertype);
            saleContracthBean.setEx8(c_ex8);
            saleContracthBean.setEx9(c_ex9);
            saleContracthBean.setEx10(c_ex10);
            saleContracthBean.setEx11(c_ex11);
            saleContracthBean.setEx12(c_ex12);
            saleContracthBean.setSidemark(sidemark);
            saleContracthBean.setExrate(exrate);
            saleContracthBean.setRmbamt(rmbamt);
            saleContracthBean.setFileName(filename);
            saleContracthBean.setQualityterms(qualityterms);
            saleContracthBean.setConsiterms(consiterms);
            saleContracthBean.setExprterms(exprterms);
            saleContracthBean.setCustomterms1(customterms1);
            saleContracthBean.setCustomterms2(customterms2);
            saleContracthBean.setCustomterms3(customterms3);
            saleContracthBean.setCustomterms4(customterms4);
            saleContracthBean.setCustomterms5(customterms5);
            // Cost values are copied onto costcalculatorData, which is saved only in the branch
            // where the contract number is new.
            costcalculatorData.setAgioamt(agioamt);
            costcalculatorData.setAgiorate(agiorate);
            costcalculatorData.setAllcostamt(allcostamt);
            costcalculatorData.setAllfeeFamt(allfeeFamt);
            costcalculatorData.setAllfeeFrate(allfeeFrate);
            costcalculatorData.setAllfeeSamt(allfeeSamt);
            costcalculatorData.setAllfeeSrate(allfeeSrate);
            costcalculatorData.setAllsellamt(allsellamt);
            costcalculatorData.setBankfeeamt(bankfeeamt);
            costcalculatorData.setBankfeerate(bankfeerate);
            costcalculatorData.setBillno(billno);
            costcalculatorData.setCommisionamt(commisionamt);
            // The cost data's rate comes from commisionrates, a separate parameter from the
            // header's commisionrate set earlier.
            costcalculatorData.setCommisionrate(commisionrates);
            costcalculatorData.setExchangerate(exchangerate);
            costcalculatorData.setFee1amt(fee1amt);
            costcalculatorData.setFee1rate(fee1rate);
            costcalculatorData.setFee2amt(fee2amt);
            costcalculatorData.setFee2rate(fee2rate);
            costcalculatorData.setFee3amt(fee3amt);
            costcalculatorData.setFee3rate(fee3rate);
            costcalculatorData.setFee4amt(fee4amt);
            costcalculatorData.setFee4rate(fee4rate);
            costcalculatorData.setGainrate(gainrate);
            costcalculatorData.setGainRMBamt(gainRMBamt);
            costcalculatorData.setGainUSDamt(gainUSDamt);
            costcalculatorData.setInsurefeeamt(insurefeeamt);
            costcalculatorData.setInsurefeerate(insurefeerate);
            costcalculatorData.setOtherfeeFamt(otherfeeFamt);
            costcalculatorData.setOtherfeeFrate(otherfeeFrate);
            costcalculatorData.setOtherfeeSamt(otherfeeSamt);
            costcalculatorData.setOtherfeeSrate(otherfeeSrate);
            costcalculatorData.setRemarkF(remarkF);
            costcalculatorData.setRemarkS(remarkS);
            costcalculatorData.setShipfeeamt(shipfeeamt);
            costcalculatorData.setShipfeerate(shipfeerate);
            costcalculatorData.setUntreadtaxamt(untreadtaxamt);
            costcalculatorData.setUntreadtaxrate(untreadtaxrate);
            costcalculatorData.setVataxamt(vataxamt);
            costcalculatorData.setVataxrate(vataxrate);
            // Set before the existence check so the page reached by either forward can read the
            // submitted header values.
            request.setAttribute("saleContracth", saleContracthBean);
            // The detail lines come from the session, not the form; a missing attribute is passed
            // to doSave as null, and the picture loop then does nothing.
            SaleContractdBean saleContractdBean = (SaleContractdBean) session.getAttribute("vector");// 获取出口合同从表信息
            // 判断出口合同编号是否存在
            String ssflag = saleConSes.isExistContractnum(contractnum);
            if (ssflag == null)
                ssflag = "N";
            if ("Y".equals(ssflag)) { // 该编号已存在
                // Flag for the forwarded page to report the duplicate number; nothing is saved in
                // this branch.
                request.setAttribute("strExistContractnum", "Y");
                request.getRequestDispatcher(t0105_URL).forward(request, response);
            } else { // 该编号不存在，加入
                // 添加出口合同主表信息
                saleConSes.doSave(saleContracthBean, saleContractdBean);
                // Runs only after doSave returns normally; if doSave throws, no cost data is
                // written and the request ends with an error.
                saleConSes.SaveOneCostcalculator(contractnum, costcalculatorData);
                // toMan logs rather than throws a forwarding error, so even a failed forward here
                // still lets the picture copy below run.
                toMan(request, response);
            }
            // This block runs after either branch above has already forwarded; pictures are copied
            // only when the contract was added, not when the number was found to exist.
            if (quoteSle.equals("Y") && !"Y".equals(ssflag)) {

                // A missing detail-line bean skips the copy entirely.
                if (saleContractdBean != null) {
                    // Each element of the vector is a SaleContractdData holding one detail line.
                    Vector vector = saleContractdBean.getVector();
                    for (int i = 0; i < vector.size(); i++) {
                        SaleContractdData saleContractdData = (SaleContractdData) vector.get(i);
                        String pic = saleContractdData.getPic();
                        // An empty or null pic is set to 1, and any pic equal to 1 is skipped by
                        // the check below, so 1 acts as the no-picture marker.
                        if (pic == null || pic.equals("")) {
                            pic = "1";
                        }
                        // goonum and quotnumt become empty when null, which shortens the folder
                        // path instead of failing.
                        String goonum = saleContractdData.getGoonum();
                        if (goonum == null)
                            goonum = "";
                        String quotnumt = saleContractdData.getQuotnum();
                        if (quotnumt == null)
                            quotnumt = "";
                        // 将报价单图片复制到合同目录
                        String syspath = optSesEJB.getOptVal((String) session.getAttribute("CST_ID"),
                                "DOCINFFILSYSDFTPTH");
                        // syspath is looked up once per detail line with the session's CST_ID; the
                        // source is syspath/Quote/Quotation/quotnumt/goonum/pic and the target
                        // syspath/Salecontract/contractnum/goonum/pic.
                        if (!pic.equals("1")) {
                            // resolveUnder refuses a path that leaves its base folder, for example
                            // a pic value containing ../, by throwing IOException, which ends the
                            // request with an error.
                            FileInputStream picInput = new FileInputStream(resolveUnder(syspath + "/Quote/Quotation",
                                    "/" + quotnumt + "/" + goonum + "/" + pic));

                            // The buffer is sized from available() and filled by one read call,
                            // then written out by a single write.
                            int len = picInput.available();
                            byte[] buffer = new byte[len];
                            picInput.read(buffer);

                            // mkdirs creates any missing parent folders; if it cannot, opening the
                            // FileOutputStream below throws and the request ends with an error.
                            File picDir = resolveUnder(syspath + "/Salecontract", "/" + contractnum + "/" + goonum);
                            if (!picDir.exists()) {
                                picDir.mkdirs();
                            }
                            File picFile = resolveUnder(syspath + "/Salecontract", "/" + contractnum + "/" + goonum + "/" + pic);
                            // FileOutputStream replaces any existing file of the same name, so
                            // repeating the copy leaves one file per picture.
                            FileOutputStream fileout = new FileOutputStream(picFile);

                            fileout.write(buffer);

                            picInput.close();
                            fileout.close();
                        }
                    }
                }
            }

        } catch (Exception ex) {
            // The message is logged and the request ends with an error; a failure part way through
            // the copy loop leaves the pictures copied so far in place.
            log.writeLog("ERROR", "", "", "t0105", "doAdd()", ex.getMessage());
            throw new ServletException("----Error:t0105.doAdd():出错!---" + ex.getMessage(), ex);
        }
    }

    /**
     * Reached for act doDel; the body is empty, so the request ends with no forward and no content
     * beyond the headers set in doPost.
     */
    private void doDel(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    }


    /** 修改出口合同信息 */
    private void doUpd(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Rebuilds header and cost data from the form and overwrites the stored contract. The list
        // page is shown afterwards when the update worked; a failure ends with an error.
        SaleCostcalculatorData costcalculatorData = new SaleCostcalculatorData();
        // Parameters are read with the same rules as in doAdd, field by field, apart from the
        // differences noted below.
        try {
            // The session is needed only for the vector attribute holding the detail lines.
            HttpSession session = request.getSession(true);
            // 1.出口合同号
            String contractnum = request.getParameter("contractnum");
            // No existence check is made here; the update is sent for whatever number the form
            // carries, the empty string included.
            if (contractnum != null && !"null".equals(contractnum))
                contractnum = contractnum.trim();
            else
                contractnum = "";
            // 客户代码
            String gesnum = request.getParameter("gesnum");
            if (gesnum != null && !"null".equals(gesnum))
                gesnum = gesnum.trim();
            else
                gesnum = "";
            // 卖方名称
            String subnam = request.getParameter("subnam");
            if (subnam != null && !"null".equals(subnam))
                subnam = subnam.trim();
            else
                subnam = "";
            // 买方名称
            String gesnam = request.getParameter("gesnam");
            if (gesnam != null && !"null".equals(gesnam))
                gesnam = gesnam.trim();
            else
                gesnam = "";
            // 签定日期
            String subdate = request.getParameter("subdate");
            if (subdate == null) {
                subdate = "";
            } else {
                subdate = subdate.trim();
            }
            // 装运港
            String shipport = request.getParameter("shipport");
            if (shipport == null) {
                shipport = "";
            } else {
                shipport = shipport.trim();
            }
            // 目的港
            String destport = request.getParameter("destport");
            if (destport == null) {
                destport = "";
            } else {
                destport = destport.trim();
            }
            // 签订地点
            String subadd = request.getParameter("subadd");
            if (subadd == null) {
                subadd = "";
            } else {
                subadd = subadd.trim();
            }
            // 付款方式
            String paymode = request.getParameter("paymode");
            if (paymode == null) {
                paymode = "";
            } else {
                paymode = paymode.trim();
            }
            // 成交方式
            String priceterms = request.getParameter("priceterms");
            if (priceterms == null) {
                priceterms = "";
            } else {
                priceterms = priceterms.trim();
            }
            // 币制
            String cursys = request.getParameter("cursys");
            if (cursys == null) {
                cursys = "";
            } else {
                cursys = cursys.trim();
            }
            // 溢短装
            String overrate = request.getParameter("overrate");
            if (overrate == null) {
                overrate = "";
            } else {
                overrate = overrate.trim();
            }
            // 交货期
            String shipdate = request.getParameter("shipdate");
            if (shipdate == null) {
                shipdate = "";
            } else {
                shipdate = shipdate.trim();
            }
            // 佣金
            String commisionrate = request.getParameter("commisionrate");
            if (commisionrate == null) {
                commisionrate = "";
            } else {
                commisionrate = commisionrate.trim();
            }
            // 折扣率
            String discrate = request.getParameter("discrate");
            if (discrate == null) {
                discrate = "";
            } else {
                discrate = discrate.trim();
            }
            // 唛头
            String mark = request.getParameter("mark");
            if (mark == null) {
                mark = "";
            } else {
                mark = mark.trim();
            }
            // 包装条款
            String packterms = request.getParameter("packterms");
            if (packterms == null) {
                packterms = "";
            } else {
                packterms = packterms.trim();
            }
            // 商检条款
            String checkterms = request.getParameter("checkterms");
            if (checkterms == null) {
                checkterms = "";
            } else {
                checkterms = checkterms.trim();
            }
            // 保险条款
            String inseterms = request.getParameter("inseterms");
            if (inseterms == null) {
                inseterms = "";
            } else {
                inseterms = inseterms.trim();
            }
            // 装运条款
            String tranterms = request.getParameter("tranterms");
            if (tranterms == null) {
                tranterms = "";
            } else {
                tranterms = tranterms.trim();
            }
            tranterms = Utils.specialReal(tranterms);
            tranterms = Utils.pasteStr(tranterms);
            // 付款条款
            String payterms = request.getParameter("payterms");
            if (payterms == null) {
                payterms = "";
            } else {
                payterms = payterms.trim();
            }
            payterms = Utils.specialReal(payterms);
            payterms = Utils.pasteStr(payterms);
            // 索赔条款
            String claimterms = request.getParameter("claimterms");
            if (claimterms == null) {
                claimterms = "";
            } else {
                claimterms = claimterms.trim();
            }
            // 备注
            String remark = request.getParameter("remark");
            if (remark == null) {
                remark = "";
            } else {
                remark = remark.trim();
            }
            // 责任人
            String stfnum = request.getParameter("stfnum");
            if (stfnum == null) {
                stfnum = "";
            } else {
                stfnum = stfnum.trim();
            }
            // 责任人姓名
            String stfnam = request.getParameter("stfnam");
            if (stfnam == null) {
                stfnam = "";
            } else {
                stfnam = stfnam.trim();
            }
            // Splits stfnam exactly as doAdd does, and the parsed number replaces the stfnum
            // parameter read just above.
            if (stfnam.indexOf("(") >= 0) {
                stfnum = stfnam.substring(1, stfnam.indexOf(")"));
                stfnam = stfnam.substring(stfnam.indexOf(")") + 1);
            }
            // As in doAdd, the stored seller name is the parsed staff name, not the subnam
            // parameter.
            subnam = stfnam;
            String ordernum = request.getParameter("ordernum");
            if (ordernum == null) {
                ordernum = "";
            } else {
                ordernum = ordernum.trim();
            }
            String c_ex1 = request.getParameter("c_ex1"); // 品牌
            if (c_ex1 == null)
                c_ex1 = "";
            else
                c_ex1 = c_ex1.trim();
            String c_ex2 = request.getParameter("c_ex2"); // 产品名称
            if (c_ex2 == null)
                c_ex2 = "";
            else
                c_ex2 = c_ex2.trim();
            String c_ex3 = request.getParameter("c_ex3"); // 材质
            if (c_ex3 == null)
                c_ex3 = "";
            else
                c_ex3 = c_ex3.trim();
            String c_ex4 = request.getParameter("c_ex4"); // 客户供料
            if (c_ex4 == null)
                c_ex4 = "";
            else
                c_ex4 = c_ex4.trim();
            String c_ex5 = request.getParameter("c_ex5"); // 备料放量
            if (c_ex5 == null)
                c_ex5 = "";
            else
                c_ex5 = c_ex5.trim();
            String c_ex6 = request.getParameter("c_ex6"); // 品质等级
            if (c_ex6 == null)
                c_ex6 = "";
            else
                c_ex6 = c_ex6.trim();
            // 内销公司
            String c_compnum = request.getParameter("compnum");
            if (c_compnum == null) {
                c_compnum = "";
            } else {
                c_compnum = c_compnum.trim();
            }
            String filename = request.getParameter("filename");// 质量要求附加文件名
            if (filename == null) {
                filename = "";
            } else {
                filename = filename.trim();
            }
            // These values reach the bean untrimmed, exactly as the form sent them.
            String prepayrate = request.getParameter("prepayrate");
            String frecompnum = request.getParameter("frecompnum");
            String frecompname = request.getParameter("frecompname");
            frecompname = Utils.specialReal(frecompname);
            frecompname = Utils.pasteStr(frecompname);
            String shipfee = request.getParameter("shipfee");
            String insurefee = request.getParameter("insurefee");
            String otherfee = request.getParameter("otherfee");
            // 单据来源
            String quotnum = request.getParameter("quotnum");
            if (quotnum == null) {
                quotnum = "";
            }
            String opertype = request.getParameter("opertype"); // 类型
            if (opertype == null) {
                opertype = "";
            }
            String c_ex8 = request.getParameter("c_ex8"); // 新加内容
            String c_ex9 = request.getParameter("c_ex9"); // 新加内容
            String c_ex10 = request.getParameter("c_ex10"); // 新加内容
            String c_ex11 = request.getParameter("c_ex11"); // 新加内容
            String c_ex12 = request.getParameter("c_ex12"); // 新加内容
            String sidemark = request.getParameter("sidemark"); // 侧唛
            if (sidemark == null) {
                sidemark = "";
            } else {
                sidemark = sidemark.trim();
            }
            sidemark = Utils.specialReal(sidemark);
            sidemark = Utils.pasteStr(sidemark);

            // Defaults match doAdd: 1.00 and 0.00 when missing, trimmed otherwise.
            String exrate = request.getParameter("exrate");
            if (exrate == null)
                exrate = "1.00";
            else
                exrate = exrate.trim();
            String rmbamt = request.getParameter("rmbamt");
            if (rmbamt == null)
                rmbamt = "0.00";
            else
                rmbamt = rmbamt.trim();
            String qualityterms = request.getParameter("qualityterms");
            if (qualityterms == null) {
                qualityterms = "";
            } else {
                qualityterms = qualityterms.trim();

            }
            String consiterms = request.getParameter("consiterms");
            if (consiterms == null) {
                consiterms = "";
            } else {
                consiterms = consiterms.trim();

            }
            String exprterms = request.getParameter("exprterms");
            if (exprterms == null) {
                exprterms = "";
            } else {
                exprterms = exprterms.trim();

            }
            String customterms1 = request.getParameter("customterms1");
            if (customterms1 == null) {
                customterms1 = "";
            } else {
                customterms1 = customterms1.trim();

            }
            String customterms2 = request.getParameter("customterms2");
            if (customterms2 == null) {
                customterms2 = "";
            } else {
                customterms2 = customterms2.trim();

            }
            String customterms3 = request.getParameter("customterms3");
            if (customterms3 == null) {
                customterms3 = "";
            } else {
                customterms3 = customterms3.trim();

            }
            String customterms4 = request.getParameter("customterms4");
            if (customterms4 == null) {
                customterms4 = "";
            } else {
                customterms4 = customterms4.trim();

            }
            String customterms5 = request.getParameter("customterms5");
            if (customterms5 == null) {
                customterms5 = "";
            } else {
                customterms5 = customterms5.trim();

            }
            // The cost parameters follow doAdd: billno may be null, the rest become empty strings,
            // and none is trimmed.
            String billno = request.getParameter("billno");
            String vataxrate = request.getParameter("vataxrate");
            if (vataxrate == null) {
                vataxrate = "";
            }
            String vataxamt = request.getParameter("vataxamt");
            if (vataxamt == null) {
                vataxamt = "";
            }
            String untreadtaxrate = request.getParameter("untreadtaxrate");
            if (untreadtaxrate == null) {
                untreadtaxrate = "";
            }
            String untreadtaxamt = request.getParameter("untreadtaxamt");
            if (untreadtaxamt == null) {
                untreadtaxamt = "";
            }
            String fee1rate = request.getParameter("fee1rate");
            if (fee1rate == null) {
                fee1rate = "";
            }
            String fee1amt = request.getParameter("fee1amt");
            if (fee1amt == null) {
                fee1amt = "";
            }
            String fee2rate = request.getParameter("fee2rate");
            if (fee2rate == null) {
                fee2rate = "";
            }
            String fee2amt = request.getParameter("fee2amt");
            if (fee2amt == null) {
                fee2amt = "";
            }
            String fee3rate = request.getParameter("fee3rate");
            if (fee3rate == null) {
                fee3rate = "";
            }
            String fee3amt = request.getParameter("fee3amt");
            if (fee3amt == null) {
                fee3amt = "";
            }
            String fee4rate = request.getParameter("fee4rate");
            if (fee4rate == null) {
                fee4rate = "";
            }
            String fee4amt = request.getParameter("fee4amt");
            if (fee4amt == null) {
                fee4amt = "";
            }
            String otherfeeFrate = request.getParameter("otherfeeFrate");
            if (otherfeeFrate == null) {
                otherfeeFrate = "";
            }
            String otherfeeFamt = request.getParameter("otherfeeFamt");
            if (otherfeeFamt == null) {
                otherfeeFamt = "";
            }
            String allfeeFrate = request.getParameter("allfeeFrate");
            if (allfeeFrate == null) {
                allfeeFrate = "";
            }
            String allfeeFamt = request.getParameter("allfeeFamt");
            if (allfeeFamt == null) {
                allfeeFamt = "";
            }
            String remarkF = request.getParameter("remarkF");
            if (remarkF == null) {
                remarkF = "";
            }
            String allcostamt = request.getParameter("allcostamt");
            if (allcostamt == null) {
                allcostamt = "";
            }
            String shipfeerate = request.getParameter("shipfeerate");
            if (shipfeerate == null) {
                shipfeerate = "";
            }
            String shipfeeamt = request.getParameter("shipfeeamt");
            if (shipfeeamt == null) {
                shipfeeamt = "";
            }
            String bankfeerate = request.getParameter("bankfeerate");
            if (bankfeerate == null) {
                bankfeerate = "";
            }
            String bankfeeamt = request.getParameter("bankfeeamt");
            if (bankfeeamt == null) {
                bankfeeamt = "";
            }
            String insurefeerate = request.getParameter("insurefeerate");
            if (insurefeerate == null) {
                insurefeerate = "";
            }
            String insurefeeamt = request.getParameter("insurefeeamt");
            if (insurefeeamt == null) {
                insurefeeamt = "";
            }
            String commisionrates = request.getParameter("commisionrates");
            if (commisionrates == null) {
                commisionrates = "";
            }
            String commisionamt = request.getParameter("commisionamt");
            if (commisionamt == null) {
                commisionamt = "";
            }
            String agiorate = request.getParameter("agiorate");
            if (agiorate == null) {
                agiorate = "";
            }
            String agioamt = request.getParameter("agioamt");
            if (agioamt == null) {
                agioamt = "";
            }
            String otherfeeSrate = request.getParameter("otherfeeSrate");
            if (otherfeeSrate == null) {
                otherfeeSrate = "";
            }
            String otherfeeSamt = request.getParameter("otherfeeSamt");
            if (otherfeeSamt == null)
                otherfeeSamt = "";
            String allfeeSrate = request.getParameter("allfeeSrate");
            if (allfeeSrate == null) {
                allfeeSrate = "";
            }
            String allfeeSamt = request.getParameter("allfeeSamt");
            if (allfeeSamt == null) {
                allfeeSamt = "";
            }
            String remarkS = request.getParameter("remarkS");
            if (remarkS == null) {
                remarkS = "";
            }
            String allsellamt = request.getParameter("allsellamt");
            if (allsellamt == null) {
                allsellamt = "";
            }
            String exchangerate = request.getParameter("exchangerate");
            if (exchangerate == null) {
                exchangerate = "";
            }
            String gainrate = request.getParameter("gainrate");
            if (gainrate == null) {
                gainrate = "";
            }
            String gainUSDamt = request.getParameter("gainUSDamt");
            if (gainUSDamt == null) {
                gainUSDamt = "";
            }
            String gainRMBamt = request.getParameter("gainRMBamt");
            if (gainRMBamt == null) {
                gainRMBamt = "";
            }
            // Filled with the same setters, in the same order, as in doAdd.
            SaleContracthBean saleContracthBean = new SaleContracthBean();
            saleContracthBean.setContractNum(contractnum);
            saleContracthBean.setGesNum(gesnum);
            saleContracthBean.setSubNam(subnam);
            saleContracthBean.setGesNam(gesnam);
            saleContracthBean.setSubDate(subdate);
            saleContracthBean.setShipPort(shipport);
            saleContracthBean.setDestPort(destport);
            saleContracthBean.setSubAdd(subadd);
            saleContracthBean.setPayMode(paymode);
            saleContracthBean.setPriceTerms(priceterms);
            saleContracthBean.setCurSys(cursys);
            saleContracthBean.setOverRate(overrate);
            saleContracthBean.setShipDate(shipdate);
            saleContracthBean.setCommisionRate(commisionrate);
            saleContracthBean.setDiscrate(discrate);
            saleContracthBean.setMark(mark);
            saleContracthBean.setPackTerms(packterms);
            saleContracthBean.setCheckTerms(checkterms);
            saleContracthBean.setInseTerms(inseterms);
            saleContracthBean.setTranTerms(tranterms);
            saleContracthBean.setPayTerms(payterms);
            saleContracthBean.setClaimTerms(claimterms);
            saleContracthBean.setRemark(remark);
            saleContracthBean.setStfNum(stfnum);
            saleContracthBean.setStfNam(stfnam);
            saleContracthBean.setOrdernum(ordernum);
            saleContracthBean.setEx1(c_ex1);
            saleContracthBean.setEx2(c_ex2);
            saleContracthBean.setEx3(c_ex3);
            saleContracthBean.setEx4(c_ex4);
            saleContracthBean.setEx5(c_ex5);
            saleContracthBean.setEx6(c_ex6);
            saleContracthBean.setCompnum(c_compnum);
            saleContracthBean.setPrepayrate(prepayrate);
            saleContracthBean.setFrecompnum(frecompnum);
            saleContracthBean.setFrecompname(frecompname);
            saleContracthBean.setShipfee(shipfee);
            saleContracthBean.setInsurefee(insurefee);
            saleContracthBean.setOtherfee(otherfee);
            saleContracthBean.setQuotnum(quotnum);
            saleContracthBean.setOpertype(opertype);
            saleContracthBean.setEx8(c_ex8);
            saleContracthBean.setEx9(c_ex9);
            saleContracthBean.setEx10(c_ex10);
            saleContracthBean.setEx11(c_ex11);
            saleContracthBean.setEx12(c_ex12);
            saleContracthBean.setSidemark(sidemark);
            saleContracthBean.setExrate(exrate);
            saleContracthBean.setRmbamt(rmbamt);
            saleContracthBean.setFileName(filename);// 质量要求附加文件名
            saleContracthBean.setQualityterms(qualityterms);
            saleContracthBean.setConsiterms(consiterms);
            saleContracthBean.setExprterms(exprterms);
            saleContracthBean.setCustomterms1(customterms1);
            saleContracthBean.setCustomterms2(customterms2);
            saleContracthBean.setCustomterms3(customterms3);
            saleContracthBean.setCustomterms4(customterms4);
            saleContracthBean.setCustomterms5(customterms5);
            costcalculatorData.setAgioamt(agioamt);
            costcalculatorData.setAgiorate(agiorate);
            costcalculatorData.setAllcostamt(allcostamt);
            costcalculatorData.setAllfeeFamt(allfeeFamt);
            costcalculatorData.setAllfeeFrate(allfeeFrate);
            costcalculatorData.setAllfeeSamt(allfeeSamt);
            costcalculatorData.setAllfeeSrate(allfeeSrate);
            costcalculatorData.setAllsellamt(allsellamt);
            costcalculatorData.setBankfeeamt(bankfeeamt);
            costcalculatorData.setBankfeerate(bankfeerate);
            costcalculatorData.setBillno(billno);
            costcalculatorData.setCommisionamt(commisionamt);
            costcalculatorData.setCommisionrate(commisionrates);
            costcalculatorData.setExchangerate(exchangerate);
            costcalculatorData.setFee1amt(fee1amt);
            costcalculatorData.setFee1rate(fee1rate);
            costcalculatorData.setFee2amt(fee2amt);
            costcalculatorData.setFee2rate(fee2rate);
            costcalculatorData.setFee3amt(fee3amt);
            costcalculatorData.setFee3rate(fee3rate);
            costcalculatorData.setFee4amt(fee4amt);
            costcalculatorData.setFee4rate(fee4rate);
            costcalculatorData.setGainrate(gainrate);
            costcalculatorData.setGainRMBamt(gainRMBamt);
            costcalculatorData.setGainUSDamt(gainUSDamt);
            costcalculatorData.setInsurefeeamt(insurefeeamt);
            costcalculatorData.setInsurefeerate(insurefeerate);
            costcalculatorData.setOtherfeeFamt(otherfeeFamt);
            costcalculatorData.setOtherfeeFrate(otherfeeFrate);
            costcalculatorData.setOtherfeeSamt(otherfeeSamt);
            costcalculatorData.setOtherfeeSrate(otherfeeSrate);
            costcalculatorData.setRemarkF(remarkF);
            costcalculatorData.setRemarkS(remarkS);
            costcalculatorData.setShipfeeamt(shipfeeamt);
            costcalculatorData.setShipfeerate(shipfeerate);
            costcalculatorData.setUntreadtaxamt(untreadtaxamt);
            costcalculatorData.setUntreadtaxrate(untreadtaxrate);
            costcalculatorData.setVataxamt(vataxamt);
            costcalculatorData.setVataxrate(vataxrate);

            // Exposed under the same attribute name as in doAdd, saleContracth.
            request.setAttribute("saleContracth", saleContracthBean);
            // A missing vector attribute is passed to saleConSes.doUpd as null.
            SaleContractdBean saleContractdBean = (SaleContractdBean) session.getAttribute("vector");
            // 修改出口合同记录
            saleConSes.doUpd(saleContracthBean, saleContractdBean);
            // Runs only when saleConSes.doUpd returned without throwing; both calls are keyed by
            // the same contractnum.
            saleConSes.UpdOnecostcalculatorData(contractnum, costcalculatorData);
        } catch (Exception ex) {
            // The message is logged, then rethrown with the original exception attached as the
            // cause.
            log.writeLog("ERROR", "", "", "t0105", "doUpd()", ex.getMessage());
            throw new ServletException("----Error:t0105.doUpd():出错!---" + ex.getMessage(), ex);
        }
        // Outside the try; a failure has already ended the request with an error.
        toMan(request, response);
    }

    private void toUpd(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // The page shows the contract's stored header and cost values; for a number with no contract
        // the attribute is null and the page shows the number and customer name of the request.
        String contractnum = request.getParameter("contractnum");
        // A missing parameter reaches getContract as null; a present one is trimmed first.
        request.setAttribute("contract", saleConSes.getContract(contractnum == null ? null : contractnum.trim()));
        // Forward errors propagate to the container, since this handler has no catch.
        request.getRequestDispatcher(a0308_upd_URL).forward(request, response);
    }

    /** 确认出口合同 */
    private void doOk(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String contractnum = "";
        try {
            contractnum = request.getParameter("contractnum");
            // The checks run on the raw value before trimming, so a value made only of spaces
            // passes and becomes the empty string. A failed check throws EJBException inside the
            // try, which is caught and logged, and the list page follows with nothing changed.
            if (contractnum == null || contractnum.length() == 0 || "null".equals(contractnum))
                throw new EJBException("出口合同号出现错误contractnum=" + contractnum);
            else
                contractnum = contractnum.trim();
            // addbill runs only after doOk returns normally, so a failed status change writes no
            // history entry.
            saleConSes.doOk(contractnum);
            // gesnam is passed to addbill as received, possibly null; doAudit and doRecover prefix
            // it with a label instead.
            String gesnam = request.getParameter("gesnam");
            // A new formatter per call avoids sharing one SimpleDateFormat between request
            // threads; the date is formatted in the server's default time zone, with no time part.
            SimpleDateFormat ff = new SimpleDateFormat("yyyy-MM-dd"); // 获取当前时间
            String time = ff.format(new Date());
            // usr_id comes from the session and is null when the session has no such attribute.
            String usr_id = (String) request.getSession().getAttribute("usr_id");
            // Writes to standard output, not to the Logger.
            System.out.println("合同确认后addbill");
            // The history text 签定合同 is the same one doAudit records.
            saleConSes.addbill(contractnum, time, usr_id, "签定合同", gesnam);
        } catch (Exception ex) {
            log.writeLog("ERROR", "", "", "t0105", "doOk()", ex.getMessage());
        }
        // Runs after both success and failure, so the user sees the list page either way.
        toMan(request, response);
    }

    /** 审核出口合同 */
    private void doAudit(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
        // Saves the form the same way doUpd does, then marks the contract audited, writes a
        // history entry and may copy quotation pictures. The list page is shown unless this fails,
        // which ends with an error.
        String contractnum = "";
        // Filled from the cost form and written with UpdOnecostcalculatorData before the audit
        // call.
        SaleCostcalculatorData costcalculatorData = new SaleCostcalculatorData();
        // The header and cost parameters are read as in doUpd; the differences are noted where
        // they occur.
        try {
            // getSession(true) makes sure a session exists; the detail lines, CST_ID and usr_id
            // are all read from it.
            HttpSession session = request.getSession(true);
            // 1.出口合同号
            contractnum = request.getParameter("contractnum");
            // Unlike doOk, an empty or literal null contractnum is not rejected here; it becomes
            // the empty string and is sent to the update and audit calls.
            if (contractnum != null && !"null".equals(contractnum))
                contractnum = contractnum.trim();
            else
                contractnum = "";
            // 客户代码
            String gesnum = request.getParameter("gesnum");
            if (gesnum != null && !"null".equals(gesnum))
                gesnum = gesnum.trim();
            else
                gesnum = "";
            // 卖方名称
            String subnam = request.getParameter("subnam");
            if (subnam != null && !"null".equals(subnam))
                subnam = subnam.trim();
            else
                subnam = "";
            // 买方名称
            String gesnam = request.getParameter("gesnam");
            if (gesnam != null && !"null".equals(gesnam))
                gesnam = gesnam.trim();
            else
                gesnam = "";
            // 签定日期
            String subdate = request.getParameter("subdate");
            if (subdate == null) {
                subdate = "";
            } else {
                subdate = subdate.trim();
            }
            // 装运港
            String shipport = request.getParameter("shipport");
            if (shipport == null) {
                shipport = "";
            } else {
                shipport = shipport.trim();
            }
            // 目的港
            String destport = request.getParameter("destport");
            if (destport == null) {
                destport = "";
            } else {
                destport = destport.trim();
            }
            // 签订地点
            String subadd = request.getParameter("subadd");
            if (subadd == null) {
                subadd = "";
            } else {
                subadd = subadd.trim();
            }
            // 付款方式
            String paymode = request.getParameter("paymode");
            if (paymode == null) {
                paymode = "";
            } else {
                paymode = paymode.trim();
            }
            // 成交方式
            String priceterms = request.getParameter("priceterms");
            if (priceterms == null) {
                priceterms = "";
            } else {
                priceterms = priceterms.trim();
            }
            // 币制
            String cursys = request.getParameter("cursys");
            if (cursys == null) {
                cursys = "";
            } else {
                cursys = cursys.trim();
            }
            // 溢短装
            String overrate = request.getParameter("overrate");
            if (overrate == null) {
                overrate = "";
            } else {
                overrate = overrate.trim();
            }
            // 交货期
            String shipdate = request.getParameter("shipdate");
            if (shipdate == null) {
                shipdate = "";
            } else {
                shipdate = shipdate.trim();
            }
            // 佣金
            String commisionrate = request.getParameter("commisionrate");
            if (commisionrate == null) {
                commisionrate = "";
            } else {
                commisionrate = commisionrate.trim();
            }
            // 折扣率
            String discrate = request.getParameter("discrate");
            if (discrate == null) {
                discrate = "";
            } else {
                discrate = discrate.trim();
            }
            // 唛头
            String mark = request.getParameter("mark");
            if (mark == null) {
                mark = "";
            } else {
                mark = mark.trim();
            }
            // 包装条款
            String packterms = request.getParameter("packterms");
            if (packterms == null) {
                packterms = "";
            } else {
                packterms = packterms.trim();
            }
            // 商检条款
            String checkterms = request.getParameter("checkterms");
            if (checkterms == null) {
                checkterms = "";
            } else {
                checkterms = checkterms.trim();
            }
            // 保险条款
            String inseterms = request.getParameter("inseterms");
            if (inseterms == null) {
                inseterms = "";
            } else {
                inseterms = inseterms.trim();
            }
            // 装运条款
            String tranterms = request.getParameter("tranterms");
            if (tranterms == null) {
                tranterms = "";
            } else {
                tranterms = tranterms.trim();
            }
            tranterms = Utils.specialReal(tranterms);
            tranterms = Utils.pasteStr(tranterms);
            // 付款条款
            String payterms = request.getParameter("payterms");
            if (payterms == null) {
                payterms = "";
            } else {
                payterms = payterms.trim();
            }
            payterms = Utils.specialReal(payterms);
            payterms = Utils.pasteStr(payterms);
            // 索赔条款
            String claimterms = request.getParameter("claimterms");
            if (claimterms == null) {
                claimterms = "";
            } else {
                claimterms = claimterms.trim();
            }
            // 备注
            String remark = request.getParameter("remark");
            if (remark == null) {
                remark = "";
            } else {
                remark = remark.trim();
            }
            // 责任人
            String stfnum = request.getParameter("stfnum");
            if (stfnum == null) {
                stfnum = "";
            } else {
                stfnum = stfnum.trim();
            }
            // 责任人姓名
            String stfnam = request.getParameter("stfnam");
            if (stfnam == null) {
                stfnam = "";
            } else {
                stfnam = stfnam.trim();
            }
            // The staff split matches doAdd, but doAudit keeps the subnam parameter as the seller
            // name instead of replacing it with stfnam.
            if (stfnam.indexOf("(") >= 0) {
                stfnum = stfnam.substring(1, stfnam.indexOf(")"));
                stfnam = stfnam.substring(stfnam.indexOf(")") + 1);
            }
            // 订舱批号
            String ordernum = request.getParameter("ordernum");
            if (ordernum == null) {
                ordernum = "";
            } else {
                ordernum = ordernum.trim();
            }
            String c_ex1 = request.getParameter("c_ex1"); // 品牌
            if (c_ex1 == null)
                c_ex1 = "";
            else
                c_ex1 = c_ex1.trim();
            String c_ex2 = request.getParameter("c_ex2"); // 产品名称
            if (c_ex2 == null)
                c_ex2 = "";
            else
                c_ex2 = c_ex2.trim();
            String c_ex3 = request.getParameter("c_ex3"); // 材质
            if (c_ex3 == null)
                c_ex3 = "";
            else
                c_ex3 = c_ex3.trim();
            String c_ex4 = request.getParameter("c_ex4"); // 客户供料
            if (c_ex4 == null)
                c_ex4 = "";
            else
                c_ex4 = c_ex4.trim();
            String c_ex5 = request.getParameter("c_ex5"); // 备料放量
            if (c_ex5 == null)
                c_ex5 = "";
            else
                c_ex5 = c_ex5.trim();
            String c_ex6 = request.getParameter("c_ex6"); // 品质等级
            if (c_ex6 == null)
                c_ex6 = "";
            else
                c_ex6 = c_ex6.trim();
            // 内销公司
            String c_compnum = request.getParameter("compnum");
            if (c_compnum == null) {
                c_compnum = "";
            } else {
                c_compnum = c_compnum.trim();
            }
            String filename = request.getParameter("filename");// 质量要求附加文件名
            if (filename == null) {
                filename = "";
            } else {
                filename = filename.trim();
            }
            String prepayrate = request.getParameter("prepayrate");
            String frecompnum = request.getParameter("frecompnum");
            String frecompname = request.getParameter("frecompname");
            frecompname = Utils.specialReal(frecompname);
            frecompname = Utils.pasteStr(frecompname);
            String shipfee = request.getParameter("shipfee");
            // shipfee, insurefee and otherfee reach the bean untrimmed and possibly null, as in
            // doUpd.
            String insurefee = request.getParameter("insurefee");
            String otherfee = request.getParameter("otherfee");
            // 单据来源
            String quotnum = request.getParameter("quotnum");
            if (quotnum == null) {
                quotnum = "";
            }
            String opertype = request.getParameter("opertype"); // 类型
            if (opertype == null) {
                opertype = "";
            }
            String c_ex8 = request.getParameter("c_ex8"); // 新加内容
            String c_ex9 = request.getParameter("c_ex9"); // 新加内容
            String c_ex10 = request.getParameter("c_ex10"); // 新加内容
            String c_ex11 = request.getParameter("c_ex11"); // 新加内容
            String c_ex12 = request.getParameter("c_ex12"); // 新加内容
            String sidemark = request.getParameter("sidemark"); // 侧唛
            if (sidemark == null) {
                sidemark = "";
            } else {
                sidemark = sidemark.trim();
            }
            sidemark = Utils.specialReal(sidemark);
            sidemark = Utils.pasteStr(sidemark);
            // rmbamt and exrate default to 0 here and are not trimmed, unlike the 0.00 and 1.00
            // defaults of doAdd and doUpd.
            String rmbamt = request.getParameter("rmbamt");
            if (rmbamt == null) {
                rmbamt = "0";
            }
            String exrate = request.getParameter("exrate");
            if (exrate == null) {
                exrate = "0";
            }
            String qualityterms = request.getParameter("qualityterms");
            if (qualityterms == null) {
                qualityterms = "";
            } else {
                qualityterms = qualityterms.trim();

            }
            String consiterms = request.getParameter("consiterms");
            if (consiterms == null) {
                consiterms = "";
            } else {
                consiterms = consiterms.trim();

            }
            String exprterms = request.getParameter("exprterms");
            if (exprterms == null) {
                exprterms = "";
            } else {
                exprterms = exprterms.trim();

            }
            String customterms1 = request.getParameter("customterms1");
            if (customterms1 == null) {
                customterms1 = "";
            } else {
                customterms1 = customterms1.trim();

            }
            String customterms2 = request.getParameter("customterms2");
            if (customterms2 == null) {
                customterms2 = "";
            } else {
                customterms2 = customterms2.trim();

            }
            String customterms3 = request.getParameter("customterms3");
            if (customterms3 == null) {
                customterms3 = "";
            } else {
                customterms3 = customterms3.trim();

            }
            String customterms4 = request.getParameter("customterms4");
            if (customterms4 == null) {
                customterms4 = "";
            } else {
                customterms4 = customterms4.trim();

            }
            String customterms5 = request.getParameter("customterms5");
            if (customterms5 == null) {
                customterms5 = "";
            } else {
                customterms5 = customterms5.trim();

            }
            String billno = request.getParameter("billno");
            String vataxrate = request.getParameter("vataxrate");
            if (vataxrate == null) {
                vataxrate = "";
            }
            String vataxamt = request.getParameter("vataxamt");
            if (vataxamt == null) {
                vataxamt = "";
            }
            String untreadtaxrate = request.getParameter("untreadtaxrate");
            if (untreadtaxrate == null) {
                untreadtaxrate = "";
            }
            String untreadtaxamt = request.getParameter("untreadtaxamt");
            if (untreadtaxamt == null) {
                untreadtaxamt = "";
            }
            String fee1rate = request.getParameter("fee1rate");
            if (fee1rate == null) {
                fee1rate = "";
            }
            String fee1amt = request.getParameter("fee1amt");
            if (fee1amt == null) {
                fee1amt = "";
            }
            String fee2rate = request.getParameter("fee2rate");
            if (fee2rate == null) {
                fee2rate = "";
            }
            String fee2amt = request.getParameter("fee2amt");
            if (fee2amt == null) {
                fee2amt = "";
            }
            String fee3rate = request.getParameter("fee3rate");
            if (fee3rate == null) {
                fee3rate = "";
            }
            String fee3amt = request.getParameter("fee3amt");
            if (fee3amt == null) {
                fee3amt = "";
            }
            String fee4rate = request.getParameter("fee4rate");
            if (fee4rate == null) {
                fee4rate = "";
            }
            String fee4amt = request.getParameter("fee4amt");
            if (fee4amt == null) {
                fee4amt = "";
            }
            String otherfeeFrate = request.getParameter("otherfeeFrate");
            if (otherfeeFrate == null) {
                otherfeeFrate = "";
            }
            String otherfeeFamt = request.getParameter("otherfeeFamt");
            if (otherfeeFamt == null) {
                otherfeeFamt = "";
            }
            String allfeeFrate = request.getParameter("allfeeFrate");
            if (allfeeFrate == null) {
                allfeeFrate = "";
            }
            String allfeeFamt = request.getParameter("allfeeFamt");
            if (allfeeFamt == null) {
                allfeeFamt = "";
            }
            String remarkF = request.getParameter("remarkF");
            if (remarkF == null) {
                remarkF = "";
            }
            String allcostamt = request.getParameter("allcostamt");
            if (allcostamt == null) {
                allcostamt = "";
            }
            String shipfeerate = request.getParameter("shipfeerate");
            if (shipfeerate == null) {
                shipfeerate = "";
            }
            String shipfeeamt = request.getParameter("shipfeeamt");
            if (shipfeeamt == null) {
                shipfeeamt = "";
            }
            String bankfeerate = request.getParameter("bankfeerate");
            if (bankfeerate == null) {
                bankfeerate = "";
            }
            String bankfeeamt = request.getParameter("bankfeeamt");
            if (bankfeeamt == null) {
                bankfeeamt = "";
            }
            String insurefeerate = request.getParameter("insurefeerate");
            if (insurefeerate == null) {
                insurefeerate = "";
            }
            String insurefeeamt = request.getParameter("insurefeeamt");
            if (insurefeeamt == null) {
                insurefeeamt = "";
            }
            String commisionrates = request.getParameter("commisionrates");
            if (commisionrates == null) {
                commisionrates = "";
            }
            String commisionamt = request.getParameter("commisionamt");
            if (commisionamt == null) {
                commisionamt = "";
            }
            String agiorate = request.getParameter("agiorate");
            if (agiorate == null) {
                agiorate = "";
            }
            String agioamt = request.getParameter("agioamt");
            if (agioamt == null) {
                agioamt = "";
            }
            String otherfeeSrate = request.getParameter("otherfeeSrate");
            if (otherfeeSrate == null) {
                otherfeeSrate = "";
            }
            String otherfeeSamt = request.getParameter("otherfeeSamt");
            if (otherfeeSamt == null)
                otherfeeSamt = "";
            String allfeeSrate = request.getParameter("allfeeSrate");
            if (allfeeSrate == null) {
                allfeeSrate = "";
            }
            String allfeeSamt = request.getParameter("allfeeSamt");
            if (allfeeSamt == null) {
                allfeeSamt = "";
            }
            String remarkS = request.getParameter("remarkS");
            if (remarkS == null) {
                remarkS = "";
            }
            String allsellamt = request.getParameter("allsellamt");
            if (allsellamt == null) {
                allsellamt = "";
            }
            String exchangerate = request.getParameter("exchangerate");
            if (exchangerate == null) {
                exchangerate = "";
            }
            String gainrate = request.getParameter("gainrate");
            if (gainrate == null) {
                gainrate = "";
            }
            String gainUSDamt = request.getParameter("gainUSDamt");
            if (gainUSDamt == null) {
                gainUSDamt = "";
            }
            String gainRMBamt = request.getParameter("gainRMBamt");
            if (gainRMBamt == null) {
                gainRMBamt = "";
            }
            // The header bean gets the same values as in doUpd, apart from the seller name and the
            // exrate and rmbamt defaults.
            SaleContracthBean saleContracthBean = new SaleContracthBean();
            saleContracthBean.setContractNum(contractnum);
            saleContracthBean.setGesNum(gesnum);
            saleContracthBean.setSubNam(subnam);
            saleContracthBean.setGesNam(gesnam);
            saleContracthBean.setSubDate(subdate);
            saleContracthBean.setShipPort(shipport);
            saleContracthBean.setDestPort(destport);
            saleContracthBean.setSubAdd(subadd);
            saleContracthBean.setPayMode(paymode);
            saleContracthBean.setPriceTerms(priceterms);
            saleContracthBean.setCurSys(cursys);
            saleContracthBean.setOverRate(overrate);
            saleContracthBean.setShipDate(shipdate);
            saleContracthBean.setCommisionRate(commisionrate);
            saleContracthBean.setDiscrate(discrate);
            saleContracthBean.setMark(mark);
            saleContracthBean.setPackTerms(packterms);
            saleContracthBean.setCheckTerms(checkterms);
            saleContracthBean.setInseTerms(inseterms);
            saleContracthBean.setTranTerms(tranterms);
            saleContracthBean.setPayTerms(payterms);
            saleContracthBean.setClaimTerms(claimterms);
            saleContracthBean.setRemark(remark);
            saleContracthBean.setStfNum(stfnum);
            saleContracthBean.setStfNam(stfnam);
            saleContracthBean.setOrdernum(ordernum);
            saleContracthBean.setEx1(c_ex1);
            saleContracthBean.setEx2(c_ex2);
            saleContracthBean.setEx3(c_ex3);
            saleContracthBean.setEx4(c_ex4);
            saleContracthBean.setEx5(c_ex5);
            saleContracthBean.setEx6(c_ex6);
            saleContracthBean.setCompnum(c_compnum);
            saleContracthBean.setPrepayrate(prepayrate);
            saleContracthBean.setFrecompnum(frecompnum);
            saleContracthBean.setFrecompname(frecompname);
            saleContracthBean.setShipfee(shipfee);
            saleContracthBean.setInsurefee(insurefee);
            saleContracthBean.setOtherfee(otherfee);
            saleContracthBean.setQuotnum(quotnum);
            saleContracthBean.setOpertype(opertype);
            saleContracthBean.setEx8(c_ex8);
            saleContracthBean.setEx9(c_ex9);
            saleContracthBean.setEx10(c_ex10);
            saleContracthBean.setEx11(c_ex11);
            saleContracthBean.setEx12(c_ex12);
            saleContracthBean.setSidemark(sidemark);
            saleContracthBean.setFileName(filename);
            saleContracthBean.setRmbamt(rmbamt);
            saleContracthBean.setExrate(exrate);
            saleContracthBean.setQualityterms(qualityterms);
            saleContracthBean.setConsiterms(consiterms);
            saleContracthBean.setExprterms(exprterms);
            saleContracthBean.setCustomterms1(customterms1);
            saleContracthBean.setCustomterms2(customterms2);
            saleContracthBean.setCustomterms3(customterms3);
            saleContracthBean.setCustomterms4(customterms4);
            saleContracthBean.setCustomterms5(customterms5);

            costcalculatorData.setAgioamt(agioamt);
            costcalculatorData.setAgiorate(agiorate);
            costcalculatorData.setAllcostamt(allcostamt);
            costcalculatorData.setAllfeeFamt(allfeeFamt);
            costcalculatorData.setAllfeeFrate(allfeeFrate);
            costcalculatorData.setAllfeeSamt(allfeeSamt);
            costcalculatorData.setAllfeeSrate(allfeeSrate);
            costcalculatorData.setAllsellamt(allsellamt);
            costcalculatorData.setBankfeeamt(bankfeeamt);
            costcalculatorData.setBankfeerate(bankfeerate);
            costcalculatorData.setBillno(billno);
            costcalculatorData.setCommisionamt(commisionamt);
            costcalculatorData.setCommisionrate(commisionrates);
            costcalculatorData.setExchangerate(exchangerate);
            costcalculatorData.setFee1amt(fee1amt);
            costcalculatorData.setFee1rate(fee1rate);
            costcalculatorData.setFee2amt(fee2amt);
            costcalculatorData.setFee2rate(fee2rate);
            costcalculatorData.setFee3amt(fee3amt);
            costcalculatorData.setFee3rate(fee3rate);
            costcalculatorData.setFee4amt(fee4amt);
            costcalculatorData.setFee4rate(fee4rate);
            costcalculatorData.setGainrate(gainrate);
            costcalculatorData.setGainRMBamt(gainRMBamt);
            costcalculatorData.setGainUSDamt(gainUSDamt);
            costcalculatorData.setInsurefeeamt(insurefeeamt);
            costcalculatorData.setInsurefeerate(insurefeerate);
            costcalculatorData.setOtherfeeFamt(otherfeeFamt);
            costcalculatorData.setOtherfeeFrate(otherfeeFrate);
            costcalculatorData.setOtherfeeSamt(otherfeeSamt);
            costcalculatorData.setOtherfeeSrate(otherfeeSrate);
            costcalculatorData.setRemarkF(remarkF);
            costcalculatorData.setRemarkS(remarkS);
            costcalculatorData.setShipfeeamt(shipfeeamt);
            costcalculatorData.setShipfeerate(shipfeerate);
            costcalculatorData.setUntreadtaxamt(untreadtaxamt);
            costcalculatorData.setUntreadtaxrate(untreadtaxrate);
            costcalculatorData.setVataxamt(vataxamt);
            costcalculatorData.setVataxrate(vataxrate);

            request.setAttribute("saleContracth", saleContracthBean);
            // The detail lines come from the session vector attribute and are saved with the
            // header.
            SaleContractdBean saleContractdBean = (SaleContractdBean) session.getAttribute("vector");
            // 修改出口合同记录
            saleConSes.doUpd(saleContracthBean, saleContractdBean);
            // Saved before the audit call, so the audited contract carries the values just
            // submitted.
            saleConSes.UpdOnecostcalculatorData(contractnum, costcalculatorData);
            // An exception from this or either update call skips the history entry and the picture
            // copy, and ends the request with an error.
            saleConSes.doAudit(contractnum, "", "0", "");
            // 合同状态流水单据履历添加
            SimpleDateFormat ff = new SimpleDateFormat("yyyy-MM-dd"); // 获取当前时间
            String time = ff.format(new Date());
            // request.getSession() returns the same session obtained at the start of the method.
            String usr_id = (String) request.getSession().getAttribute("usr_id");
            // Unlike doOk, the customer name is stored with the text 客户名称为： in front of it.
            saleConSes.addbill(contractnum, time, usr_id, "签定合同", "客户名称为：" + gesnam);
            // Read only after the save and audit calls; an exception in those calls means no
            // pictures are copied.
            String quoteSle = request.getParameter("quoteSle");
            if (quoteSle == null) {
                quoteSle = "";

            }
            // No existence check guards this copy, so every audit with quoteSle Y copies the
            // pictures again, replacing files of the same name.
            if (quoteSle.equals("Y")) {

                if (saleContractdBean != null) {
                    Vector vector = saleContractdBean.getVector();
                    for (int i = 0; i < vector.size(); i++) {
                        SaleContractdData saleContractdData = (SaleContractdData) vector.get(i);
                        String pic = saleContractdData.getPic();
                        if (pic == null || pic.equals("")) {
                            pic = "1";
                        }
                        String goonum = saleContractdData.getGoonum();
                        if (goonum == null)
                            goonum = "";
                        String quotnumt = saleContractdData.getQuotnum();
                        if (quotnumt == null)
                            quotnumt = "";
                        // 将报价单图片复制到合同目录
                        String syspath = optSesEJB.getOptVal((String) session.getAttribute("CST_ID"),
                                "DOCINFFILSYSDFTPTH");
                        // Same copy steps as in doAdd: folders under syspath, paths checked by
                        // resolveUnder, one read and one write per picture.
                        if (!pic.equals("1")) {
                            FileInputStream picInput = new FileInputStream(resolveUnder(syspath + "/Quote/Quotation",
                                    "/" + quotnumt + "/" + goonum + "/" + pic));

                            int len = picInput.available();
                            byte[] buffer = new byte[len];
                            picInput.read(buffer);

                            File picDir = resolveUnder(syspath + "/Salecontract", "/" + contractnum + "/" + goonum);
                            if (!picDir.exists()) {
                                picDir.mkdirs();
                            }
                            File picFile = resolveUnder(syspath + "/Salecontract", "/" + contractnum + "/" + goonum + "/" + pic);
                            FileOutputStream fileout = new FileOutputStream(picFile);

                            fileout.write(buffer);

                            picInput.close();
                            fileout.close();
                        }
                    }
                }
            }

        } catch (Exception ex) {
            log.writeLog("ERROR", "", "", "t0105", "doAudit()", ex.getMessage());
            // Rethrown, so toMan below is skipped and the container reports the error.
            throw new ServletException("----Error:t0105.doAudit():出错!---" + ex.getMessage(), ex);
        }
        // Reached only when everything above succeeded.
        toMan(request, response);
    }

    /** 校验合同号后跳转列表页 */
    private void doPass(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String contractnum = "";
        try {
            contractnum = request.getParameter("contractnum");
            // Only validates contractnum; no bean is called, and an invalid value is just logged
            // before the same page is shown.
            if (contractnum == null || contractnum.length() == 0 || "null".equals(contractnum))
                throw new EJBException("出口合同号出现错误contractnum=" + contractnum);
            else
                contractnum = contractnum.trim();
        } catch (Exception ex) {
            log.writeLog("ERROR", "", "", "t0105", "doPass()", ex.getMessage());
        }
        // Forwards to the t0107 list page whether or not the check passed.
        toT0107List(request, response);
    }

    /** 校验合同号后跳转列表页 */
    private void doBack(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String contractnum = "";
        try {
            contractnum = request.getParameter("contractnum");
            // Same check as doPass, with the same forward target afterwards.
            if (contractnum == null || contractnum.length() == 0 || "null".equals(contractnum))
                throw new EJBException("出口合同号出现错误contractnum=" + contractnum);
            else
                contractnum = contractnum.trim();
        } catch (Exception ex) {
            // Logged under the method name doPass(), so entries from doBack and doPass look the
            // same in the log.
            log.writeLog("ERROR", "", "", "t0105", "doPass()", ex.getMessage());
        }
        toT0107List(request, response);
    }

    /** 作废出口合同 */
    private void doCancel(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
        String contractnum = "";
        try {
            contractnum = request.getParameter("contractnum");
            // Same validation as doOk; a bad number skips doCancel and is only logged.
            if (contractnum == null || contractnum.length() == 0 || "null".equals(contractnum))
                throw new EJBException("出口合同号出现错误contractnum=" + contractnum);
            else
                contractnum = contractnum.trim();
            // No history entry is written for a cancel, unlike doOk, doAudit and doRecover.
            saleConSes.doCancel(contractnum);
        } catch (Exception ex) {
            log.writeLog("ERROR", "", "", "t0105", "doCancel()", ex.getMessage());
        }
        // The list page follows both success and failure.
        toMan(request, response);
    }


    /** 恢复出口合同状态并记录履历 */
    private void doRecover(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
        String contractnum = "";
        String gesnam = "";
        try {
            contractnum = request.getParameter("contractnum");
            gesnam = request.getParameter("gesnam");
            // gesnam defaults to the empty string, so the history text never carries null for it.
            if (gesnam == null)
                gesnam = "";
            // Validated after gesnam is read; a failed check skips both doRecover and the history
            // entry.
            if (contractnum == null || contractnum.length() == 0 || "null".equals(contractnum))
                throw new EJBException("出口合同号出现错误contractnum=" + contractnum);
            else
                contractnum = contractnum.trim();
            // The history entry below is added only when doRecover returns normally.
            saleConSes.doRecover(contractnum);
            // 合同状态流水单据插入
            SimpleDateFormat ff = new SimpleDateFormat("yyyy-MM-dd"); // 获取当前时间
            String time = ff.format(new Date());
            String usr_id = (String) request.getSession().getAttribute("usr_id");
            // Recorded with the label 将合同状态恢复 and the customer name prefixed as in doAudit.
            saleConSes.addbill(contractnum, time, usr_id, "将合同状态恢复", "客户名称为：" + gesnam);
        } catch (Exception ex) {
            log.writeLog("ERROR", "", "", "t0105", "doRecover()", ex.getMessage());
        }
        // Runs after both success and failure.
        toMan(request, response);
    }

    // 打印的方法开始
    private void doPrint(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Both lists start empty, so when a result map is null the header list has no row 0 and
        // building the head throws.
        ArrayList al_th = new ArrayList(); // 主表数据
        ArrayList al_td = new ArrayList(); // 从表数据

        HashMap hmth = null;
        HashMap hmtd = null;
        String colth = "";
        String coltd = "";
        String allCounttd = "";
        // The dom4j document is built in memory and handed to the print page as a request
        // attribute; nothing is written to the response here.
        Document doc = DocumentHelper.createDocument();
        String manunum = "";
        String usr_id = (String) request.getSession().getAttribute("usr_id"); // 用户编号
        String tenantID = (String) request.getSession().getAttribute("CST_ID"); // 客户组织代码

        try {
            // A missing manunum becomes the empty string and is still sent to both print queries.
            manunum = request.getParameter("manunum"); // 获取订单编号
            if (manunum == null)
                manunum = "";

            // 主表取数
            hmth = manuSes.getPrintDatath(manunum, usr_id, tenantID);
            if (hmth != null) {
                al_th = (ArrayList) hmth.get("Record");
                colth = (String) hmth.get("columns"); // 获取列的个数
            }

            // 从表取数
            hmtd = manuSes.getPrintDatatd(manunum, usr_id, tenantID);
            if (hmtd != null) {
                al_td = (ArrayList) hmtd.get("Record");
                coltd = (String) hmtd.get("columns"); // 获取列的个数
                allCounttd = (String) hmtd.get("allCount"); // 获取记录总数
            }

            // 主表
            Element row = doc.addElement("ent").addElement("row"); // 跟节点 元素
            Element head = row.addElement("head").addElement("row"); // 取主表数据
            // The head starts with the submitted manunum; the remaining head elements take columns
            // 1 to 14 of header row 0, and column 0 is not read.
            head.addElement("manunum").addText(manunum); // ,放入定制单生产异动输入的单号 利于打印的时候查询 主表数据库的流水单据
            // If the header list is empty, get(0) throws IndexOutOfBoundsException; the catch logs
            // it and no page is forwarded.
            head.addElement("contractnum").addText(((ArrayList) al_th.get(0)).get(1).toString().trim()); // 客户订单号
            head.addElement("gesnum").addText(((ArrayList) al_th.get(0)).get(2).toString().trim()); // 客户代码
            head.addElement("splnum").addText(((ArrayList) al_th.get(0)).get(3).toString().trim());

            head.addElement("deptnam").addText(((ArrayList) al_th.get(0)).get(4).toString().trim()); // 部门
            head.addElement("followman").addText(((ArrayList) al_th.get(0)).get(5).toString().trim()); // 跟单人
            head.addElement("leavedate").addText(((ArrayList) al_th.get(0)).get(6).toString().trim()); // 订单日期
            head.addElement("shipdate").addText(((ArrayList) al_th.get(0)).get(7).toString().trim()); // 交货期
            head.addElement("operator").addText(((ArrayList) al_th.get(0)).get(8).toString().trim());
            head.addElement("billdate").addText(((ArrayList) al_th.get(0)).get(9).toString().trim());
            head.addElement("status").addText(((ArrayList) al_th.get(0)).get(10).toString().trim());
            head.addElement("billtype").addText(((ArrayList) al_th.get(0)).get(11).toString().trim());
            head.addElement("amt").addText(((ArrayList) al_th.get(0)).get(12).toString().trim());
            head.addElement("packing").addText(((ArrayList) al_th.get(0)).get(13).toString().trim());
            head.addElement("remark").addText(((ArrayList) al_th.get(0)).get(14).toString().trim());

            // 从表
            Element body = row.addElement("body"); // 取从表数据
            // Each detail row maps columns 0 to 13 to fixed element names; an empty detail list
            // leaves body empty.
            for (int i = 0; i < al_td.size(); i++) {
                Element row_body = body.addElement("row");

                // The element name is mununum as written; a page reading this document finds the
                // value under that name.
                row_body.addElement("mununum").addText(((ArrayList) al_td.get(i)).get(0).toString().trim());
                row_body.addElement("goonum").addText(((ArrayList) al_td.get(i)).get(1).toString().trim());
                row_body.addElement("standard").addText(((ArrayList) al_td.get(i)).get(2).toString().trim());
                row_body.addElement("unit").addText(((ArrayList) al_td.get(i)).get(3).toString().trim());
                row_body.addElement("packsize").addText(((ArrayList) al_td.get(i)).get(4).toString().trim());
                row_body.addElement("packunit").addText(((ArrayList) al_td.get(i)).get(5).toString().trim());
                row_body.addElement("pcs").addText(((ArrayList) al_td.get(i)).get(6).toString().trim());
                row_body.addElement("qty").addText(((ArrayList) al_td.get(i)).get(7).toString().trim());
                row_body.addElement("instockqty").addText(((ArrayList) al_td.get(i)).get(8).toString().trim());
                row_body.addElement("price").addText(((ArrayList) al_td.get(i)).get(9).toString().trim());
                row_body.addElement("amt").addText(((ArrayList) al_td.get(i)).get(10).toString().trim());
                row_body.addElement("packing").addText(((ArrayList) al_td.get(i)).get(11).toString().trim());
                row_body.addElement("quality").addText(((ArrayList) al_td.get(i)).get(12).toString().trim());
                row_body.addElement("remark").addText(((ArrayList) al_td.get(i)).get(13).toString().trim());

            }
            // Stored under doc for the print page to render.
            request.setAttribute("doc", doc);
            // The print page lives under ../ep rather than ../module, resolved relative to the
            // current request path.
            request.getRequestDispatcher("../ep/t0110_edit_print.jsp").forward(request, response);


        } catch (Exception ex) {
            // Failures are logged only; the response then carries no forwarded page.
            log.writeLog("ERROR", "", "", "t0105", "doPrint()", ex.getMessage());
        }

    }
    // 打印的方法结束

    /** 返回位于指定目录之下的文件 */
    private static File resolveUnder(String base, String relative) throws IOException {
        // getCanonicalFile removes . and .. parts and resolves symbolic links, so both sides are
        // compared in their final form.
        File baseDir = new File(base).getCanonicalFile();
        // The target is built by plain string joining, so relative needs a leading slash, which
        // every call here supplies.
        File target = new File(base + relative).getCanonicalFile();
        // The target must equal the base or lie inside it; the appended separator stops a sibling
        // such as /d/QuoteX from passing for base /d/Quote. Example: base /d/Quote/Quotation with
        // relative /q1/../../x becomes /d/Quote/x and is refused.
        if (!target.equals(baseDir) && !target.getPath().startsWith(baseDir.getPath() + File.separator)) {
            // Callers do not catch this themselves. It reaches the catch of doAdd or doAudit,
            // which logs it and ends the request with an error; the pictures still left in the
            // copy loop are skipped.
            throw new IOException("Invalid path: " + relative);
        }
        // Returns the canonical file, so callers open and create exactly the path that passed the
        // check.
        return target;
    }


    /**
     * Does nothing on shutdown; the objects made in init are dropped along with the servlet.
     */
    public void destroy() {}

}
