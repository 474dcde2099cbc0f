/*
 * Maintains detail lines under a fagoonum code and lists item codes by category with paging.
 * doPost first checks the Matmarset module right and then branches on act. getDetail writes the
 * lines as a rows/row/cell XML grid, and doadd parses a posted grid and saves it, printing 1 or 0.
 * doMan queries codes and forwards to a frame page, and any other act forwards to the main page
 * with an empty ent document. The Matmarset bean comes from JNDI in init, while the code and user
 * parameter beans are created directly. Between doMan requests, paging settings and the last root
 * are kept in the session.
 */
package foreign.module;

import codsetf.CodSetSesFBean;

import common.PageControl;
import common.log.Logger;
import common.utils.Utils;

import enterbean.RgtMod;

import enterepknl.UsrPrmSesEJBBean;

import foreigntrade.MatmarBean;
import foreigntrade.MatmarData;
import foreigntrade.MatmarSesEJBLocal;
import foreigntrade.MatmarSesEJBLocalHome;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;

public class matmarset extends HttpServlet {
  private static final long serialVersionUID = 1708542557950021024L;
private static final String CONTENT_TYPE = "text/html; charset=UTF-8";
  //Initialize global variables
  Logger log=new Logger();
  /**
   * Home and bean come from the JNDI name MatmarSesEJBLocal in init, and the bean serves both
   * reading and saving detail lines.
   */
  private MatmarSesEJBLocalHome matmarSesEJBLocalHome = null;
  private MatmarSesEJBLocal matmarSesEJB = null;
  // 用户参数EJB;
  private UsrPrmSesEJBBean usrPrmSesEJB = null;
  private static final String matmarset_URL="/Storage/matmarset.jsp";
  private static final String matmarsetMiddle_URL="/Storage/matmarset_frm.jsp";

  /**
   * Created with new rather than looked up; doMan uses it for the category user list and for code
   * queries.
   */
  private CodSetSesFBean codSetSesF = null;

  /**
   * Initilization of the Servlet
   * @throws ServletException
   */
  public void init() throws ServletException {
	try {
		Context initial = new InitialContext();
		codSetSesF = new CodSetSesFBean();
		Object objref = initial.lookup("MatmarSesEJBLocal");
		matmarSesEJBLocalHome = (MatmarSesEJBLocalHome)PortableRemoteObject.narrow(objref,MatmarSesEJBLocalHome.class);
		matmarSesEJB = matmarSesEJBLocalHome.create();
		usrPrmSesEJB = new UsrPrmSesEJBBean();
	} catch (Exception ex) {
		log.writeLog("ERROR","","","matmarset","init()",ex.getMessage());
		throw new ServletException("----Error:matmarset.init():ClassCast:出始化出错!---"+ex.getMessage());
	}
  }

  /**
   * Process the HTTP Get request
   */
  public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    doPost(request, response);
  }

  /**
   * Process the HTTP Post request
   */
  public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    response.setContentType(CONTENT_TYPE);
    // This must run before the first getParameter call, or the container may already have decoded
    // the parameters with another charset.
    request.setCharacterEncoding("UTF-8");

    try{
      String mod_id="Matmarset";
      // 判断用户是否有权限
      if (!RgtMod.havPrm(request,mod_id)){
        System.out.println("mod_id is error");
        try {
          response.sendRedirect(RgtMod.getToUrl(mod_id)+"?"+RgtMod.getSesNam(mod_id)+"="+ RgtMod.getSesVal(mod_id)) ;
          return;
        } catch (Exception e){
          log.writeLog("ERROR","","","Matmarset","doPost()",e.getMessage());
        }
      }

      String act = request.getParameter("act");
      // A missing act becomes "" and falls through to the default branch.
      if (act == null) {
          act = "";
      } else {
          act = act.trim();
      }

      if(act.equals("doadd")){
        toAddMatmarset(request, response);
        return;
      }

      else if(act.equals("getDetail")){
        toGetMatmarset(request,response);
        return;
      }
      else if(act.equals("doMan")) {
        toMatmarsetMiddle(request, response);
        return;
      }
      else{
        // The default branch gives the main page an empty <ent/> document as XMLDAT, so it starts
        // with no data.
        Document doc = DocumentHelper.createDocument();
        doc.addElement("ent");
        request.setAttribute("XMLDAT", doc.asXML());
        toMatmarset(request, response);
        return;
      }
    } catch (Exception ex) {
      log.writeLog("ERROR","","","matmarset","doPost()",ex.getMessage());
      throw new ServletException("----Error:matmarset.doPost():ClassCast:出始化出错!---"+ex.getMessage());
    }
  }

  /**
   * 输出明细行XML
   * @param request HttpServletRequest
   * @param response HttpServletResponse
   * @throws ServletException
   * @throws IOException
   */
  private void toGetMatmarset(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException {
	  MatmarBean matmarBean = null;
	  MatmarData matmarData = null;
	  HashMap hm = null;
	  try{
		  PrintWriter out = response.getWriter();
		  String fagoonum = request.getParameter("fagoonum");
		  if(fagoonum == null){
			  fagoonum = "";
		  }else{
			  fagoonum = fagoonum.trim();
		  }
		  // The map's Record entry holds the MatmarBean; a null map leaves matmarBean null, and
		  // the output is then just an empty <rows></rows>.
		  hm = matmarSesEJB.getOneMatmarset(fagoonum);

		  if (hm != null) {
			  matmarBean = (MatmarBean)hm.get("Record");
		  }
		  
		  // The XML is written straight to the response writer, under the text/html UTF-8 content
		  // type set in doPost.
		  out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		  out.println("<rows>");  //开始
		  if(matmarBean != null && matmarBean.getVector().size() > 0){
			  String faqty = "";
			  String songoonum = "";
			  String songoonam = "";
			  String sonunit = "";
			  String sonqty = "";
			  String ex3 = "";
			  String qty = "";
			  for(int i = 0; i < matmarBean.getVector().size();i++){
				  matmarData = (MatmarData)matmarBean.getVector().get(i);
				  if(matmarData != null){
					  faqty = matmarData.getFaqty();
					  songoonum = matmarData.getSongoonum();
					  songoonam = matmarData.getSongoonam();
					  sonunit = matmarData.getSonunit();
					  sonqty = matmarData.getSonqty();
					  ex3 = matmarData.getEx3();
					  qty = matmarData.getQty();
					  
					  // Quantities faqty and sonqty fall back to "0" when null or empty, and text
					  // fields fall back to ""; qty is only trimmed, so it can stay empty.
					  if(faqty == null || faqty.equals("")){
						  faqty = "0";
					  }else{
						  faqty = faqty.trim();
					  }
					  if(songoonum == null){
						  songoonum = "";
					  }else{
						  songoonum = songoonum.trim();
					  }
					  if(songoonam == null){
						  songoonam = "";
					  }else{
						  songoonam = songoonam.trim();
					  }
					  if(sonunit == null){
						  sonunit = "";
					  }else{
						  sonunit = sonunit.trim();
					  }
					  if(sonqty == null || sonqty.equals("")){
						  sonqty = "0";
					  }else{
						  sonqty = sonqty.trim();
					  }
					  if(ex3 == null){
						  ex3 = "";
					  }else{
						  ex3 = ex3.trim();
					  }
					  if(qty == null){
						  qty = "";
					  }else{
						  qty = qty.trim();
					  }
					  
					  // Row ids are the vector index, so a skipped null entry leaves a gap, for
					  // example ids 0 and 2.
					  out.println("<row id=\""+i+"\">");
					  // Cell order is an empty first cell, then code, name, ex3, unit, qty, faqty
					  // and sonqty; only the four text fields pass through
					  // Utils.specialCharForXml, while the quantities are written as they are.
					  out.println("<cell></cell>");
					  out.println("<cell>"+ Utils.specialCharForXml(songoonum) +"</cell>");
					  out.println("<cell>"+ Utils.specialCharForXml(songoonam)+"</cell>");
					  out.println("<cell>"+ Utils.specialCharForXml(ex3)+"</cell>");
					  out.println("<cell>"+ Utils.specialCharForXml(sonunit)+"</cell>");
					  out.println("<cell>"+ qty +"</cell>");
					  out.println("<cell>"+ faqty +"</cell>");
					  out.println("<cell>"+ sonqty +"</cell>");
					  out.println("</row>");
				  }
			  }
		  }
		  out.println("</rows>"); //结束
	  }catch (Exception ex) {
		  log.writeLog("ERROR","","","Matmarset","toGetMatmarset()",ex.getMessage());
		  throw new ServletException("----Error:matmarset.toGetMatmarset():ClassCast:出错!---"+ex.getMessage());
	  }
  }

  /**
   * 保存明细行，成功输出1，否则输出0
   * @param request HttpServletRequest
   * @param response HttpServletResponse
   * @throws ServletException
   * @throws IOException
   */
  private void toAddMatmarset(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException {
	  MatmarBean matmarBean = null;
	  MatmarData matmarData = null;
	  boolean addflg = false;
	  try{
		  PrintWriter out = response.getWriter();
		  String fagoonum = request.getParameter("fagoonum");
		  if(fagoonum == null){
			  fagoonum = "";
		  }else{
			  fagoonum = fagoonum.trim();
		  }
		  // mygrid carries one row per line, each row made of comma-separated fields.
		  String grid_1 = request.getParameter("mygrid");
		  if(grid_1 != null && !grid_1.equals("")){
			  matmarBean = new MatmarBean();
			  String[] rows = grid_1.split("\n");
			  if(rows != null){
				  for(int i = 0; i < rows.length; i++){
					  matmarData = new MatmarData();
					  // The negative limit keeps trailing empty fields, so a row ending in commas
					  // still has those positions, and each row needs at least nine fields. Fields
					  // 2 to 5 map to code, name, ex3 and unit, 7 to faqty and 8 to sonqty; fields
					  // 0, 1 and 6 are not read.
					  String[] rowOne = rows[i].split(",",-2);
					  matmarData.setSongoonum(rowOne[2]);
					  matmarData.setSongoonam(rowOne[3]);
					  matmarData.setEx3(rowOne[4]);
					  matmarData.setSonunit(rowOne[5]);
					  matmarData.setFaqty(rowOne[7]);
					  matmarData.setSonqty(rowOne[8]);
					  matmarBean.addRow(matmarData);
				  }
			  }
		  }
		  // When mygrid is absent or empty, matmarBean is still null when it is passed to
		  // saveMatmarset.
		  addflg = matmarSesEJB.saveMatmarset(fagoonum,matmarBean);
		  if(addflg){
			  // The client receives the bare text 1 for success or 0 otherwise.
			  out.print(1);
		  }else{
			  out.print(0);
		  }
	  }catch (Exception ex) {
		  log.writeLog("ERROR","","","Matmarset","toAddMatmarset()",ex.getMessage());
		  throw new ServletException("----Error:matmarset.toAddMatmarset():ClassCast:出错!---"+ex.getMessage());
	  }
  }

  /**
   * 跳转页面
   * @param request HttpServletRequest
   * @param response HttpServletResponse
   * @throws ServletException
   * @throws IOException
   */
  private void toMatmarset(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException {
	  try {
		  request.getRequestDispatcher(matmarset_URL).forward(request, response);
	  } catch (Exception ex) {
		  log.writeLog("ERROR","","","Matmarset","toMatmarset()",ex.getMessage());
		  throw new ServletException("----Error:matmarset.toMatmarset():ClassCast:出错!---"+ex.getMessage());
	  }
  }

  private void toMatmarsetMiddle(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException {

	  try {
		  HttpSession session = request.getSession(true);
		  // isUsed is passed unchanged as the flag to getPrtGooCod and into the paging query
		  // string.
		  String zybj = request.getParameter("isUsed");
		  if(zybj == null) {
			  zybj = "";
		  }
		  String root = request.getParameter("root");
		  if(root == null) {
			  root = "";
		  } else {
			  root = root.trim();
		  }
		  String clsnam = request.getParameter("clsnam");
		  if(clsnam == null) {
			  clsnam = "";
		  }

		  String helpmark = request.getParameter("helpmark");
		  if(helpmark == null) {
			  helpmark = "";
		  }else{
			  helpmark = helpmark.trim();
		  }

		  if (!helpmark.equals("")) {
			  // helpmark arrives URL-encoded inside the parameter value and is decoded here; the
			  // paging link below encodes it again.
			  helpmark = URLDecoder.decode(helpmark, "UTF-8");
		  }

		  Document prtgoocod = null;

		  // The result is read as "users;shareflag", so "S01,S02;Y" gives gooclsusr "S01,S02" and
		  // shareflag "Y"; a null result is treated as ";".
		  String goousrshare = codSetSesF.getGooclsusr(root);
		  if(goousrshare == null){
			  goousrshare = ";";
		  }

		  // 保留空字段，";" 拆为两个空串
		  String[] gooclsusrandshare = goousrshare.split(";", -1);

		  String gooclsusr = gooclsusrandshare[0];
		  if(gooclsusr == null){
			  gooclsusr = "";
		  }else{
			  gooclsusr = gooclsusr.trim();
		  }
		  String shareflag = gooclsusrandshare[1];
		  if(shareflag == null){
			  shareflag = "";
		  }else{
			  shareflag = shareflag.trim();
		  }
		  String usrid = session.getAttribute("usr_id").toString();
		  if(usrid == null) {
			  usrid = "";
		  }
		  String stfnum = (String)session.getAttribute("stfcod");
		  if(stfnum == null) {
			  stfnum = "";
		  }
		  String controlflag = "N";
		  // controlflag becomes Y when usr_id, after trimming, appears among the user entries of
		  // the productadmin group.
		  Vector v = usrPrmSesEJB.getSubPrmGrpOrUsrDtl("","productadmin", new Character('U'));
		  for (int h=0;h<v.size();h++){
			  if (v.get(h).toString().trim().equals(usrid)){
				  controlflag="Y";
			  }
		  }
		  String fgflag="N";
		  // fgflag becomes Y when stfcod matches one comma-separated entry of gooclsusr; with
		  // "S01, S02" and stfcod S02, the trimmed token S02 matches.
		  StringTokenizer st=new StringTokenizer(gooclsusr,",");
		  String strToken="";
		  while (st.hasMoreTokens()){
			  strToken=st.nextToken().trim();
			  if (stfnum.equals(strToken)) {
				  fgflag="Y";
				  break;       
			  }
		  }
		  String rootValueMatmarset = "";
		  // rootValueMatmarset is the root of the previous doMan request, written at the end of
		  // this method.
		  if (session.getAttribute("rootValueMatmarset") != null) {
			  rootValueMatmarset = session.getAttribute("rootValueMatmarset").toString();
		  }

		  PageControl pagecontrol = new PageControl("");
		  String myPageCount = request.getParameter("myPageCount");
		  if (myPageCount == null || myPageCount.equals("")) {
			  myPageCount = null;
		  }
		  String myPageIndex = request.getParameter("myPageIndex");
		  if (myPageIndex == null || myPageIndex.equals("")) {
			  myPageIndex = null;
		  }

		  int pageCount = pagecontrol.getDefaultPageNum("",usrid);
		  int pageIndex = 1;
		  int pageTotal = 0;
		  int recordTotal = 0;

		  // Stored page settings are reused only while the root matches the previous one, and a
		  // new root keeps the default page size and page 1. With the same root, an explicit
		  // myPageCount is saved to the session together with myPageIndex, which defaults to 1;
		  // otherwise the saved values are read back.
		  if (!rootValueMatmarset.equals("")){
			  if (rootValueMatmarset.equals(root)) {
				  // 已经走过分页的逻辑
				  if (myPageCount != null) {
					  // 用户改变了页动记录数
					  session.setAttribute("myPageCount_marset", myPageCount);
					  if (myPageIndex == null) {
						  myPageIndex = "1";
					  }
					  session.setAttribute("myPageIndex_marset", myPageIndex);
					  pageCount = Integer.parseInt(myPageCount);
					  pageIndex = Integer.parseInt(myPageIndex);
				  } else {
					  if (session.getAttribute("myPageCount_marset") != null) {
						  pageCount = Integer.parseInt(session.getAttribute("myPageCount_marset").toString().trim());
					  }
					  if (session.getAttribute("myPageIndex_marset") != null) {
						  pageIndex = Integer.parseInt(session.getAttribute("myPageIndex_marset").toString().trim());
					  }
				  }
			  }
		  }
		  // Without helpmark the query depends on access: shared categories, productadmin users
		  // and listed category staff all get the full root listing, and anyone else gets the
		  // query with an empty root and flag N. With helpmark, the help mark search is used
		  // instead, with stfnum and controlflag.
		  if (helpmark.equals("")){
			  //如果共享标志为Y，直接取类别下全部物料，不考虑用户是否为类别管理人员
			  if (shareflag.equals("Y") ){
				  prtgoocod = codSetSesF.getPrtGooCod(root,zybj,pageCount,pageIndex);
			  }else if (controlflag.equals("Y")){//如果共享标志为N，并且为管理员，直接取类别下全部物料
				  prtgoocod = codSetSesF.getPrtGooCod(root,zybj,pageCount,pageIndex);
			  }else if (fgflag.equals("Y")){//如果共享标志为N，并且用户在管理人员范围内，直接取类别下全部物料
				  prtgoocod = codSetSesF.getPrtGooCod(root,zybj,pageCount,pageIndex);
			  }else{//如果共享标志为N，并且用户不在管理人员范围内
				  prtgoocod = codSetSesF.getPrtGooCod("","N",pageCount,pageIndex);

			  }
		  }else{
			  prtgoocod = codSetSesF.getGoocodByhelpmark(helpmark,pageCount,pageIndex,stfnum,controlflag);
		  }

		  // The total is read from the ent/count node of the returned document.
		  recordTotal = Integer.parseInt(prtgoocod.selectSingleNode("ent/count").getText());
		  if(recordTotal != 0){
			  // pageTotal is recordTotal divided by pageCount, rounded up: 25 records at 10 per
			  // page gives 25/10+1 = 3; 20 also gives 3, which 20%10 == 0 then reduces to 2; zero
			  // records keep 0.
			  pageTotal = recordTotal/pageCount + 1;
		  }
		  if(recordTotal != 0 && recordTotal%pageCount == 0){
			  pageTotal = pageTotal - 1;
		  }

		  // The extra query string lets each paging link repeat act=doMan with the same isUsed,
		  // root, clsnam and helpmark.
		  pagecontrol.setPageControlTable("",usrid,"matmarset",pageCount,pageIndex,pageTotal,recordTotal,"&act=doMan&isUsed="+zybj+"&root="+root+"&clsnam="+clsnam+"&helpmark="+ URLEncoder.encode(helpmark,"UTF-8"),null);
		  request.setAttribute("TABLE",pagecontrol.pageControlTable);
		  request.setAttribute("XMLDAT",prtgoocod.asXML());
		  // Recording root after the query is what lets the next request with the same root
		  // restore its paging from the session.
		  session.setAttribute("rootValueMatmarset",root);
		  request.setAttribute("helpmark", helpmark);
		  request.getRequestDispatcher(matmarsetMiddle_URL).forward(request, response);

	  } catch (Exception ex) {
		  log.writeLog("ERROR","","","Matmarset","toMatmarsetMiddle()",ex.getMessage());
		  throw new ServletException("----Error:matmarset.toMatmarsetMiddle():ClassCast:出错!---"+ex.getMessage());
	  }
  }

}
