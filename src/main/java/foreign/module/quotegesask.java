/*
 * Handles supplier price-inquiry requests: every GET or POST ends in doPost, which reads header
 * fields and parallel detail-row arrays from the request, builds a QuoteGesAskhData header and a
 * QuoteGesAskdBean of rows, and then branches on the "act" parameter. Each branch calls the
 * QuoteGesAskSesEJBBean created in init and forwards to one of three JSP pages: the list, its
 * iframe variant, or the edit page. Page size comes from the request or else from the session, and
 * attachment names held in the session under "mail_vctTotal" are folded into the header's file
 * name. Results and query values reach the JSPs as request attributes.
 */
package foreign.module;

import common.PageControl;
import common.log.Logger;
import common.utils.Utils;

import enterepknl.UsrPrmSesEJBBean;

import java.io.IOException;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import speerprice.QuoteGesAskSesEJBBean;
import speerprice.QuoteGesAskdBean;
import speerprice.QuoteGesAskdData;
import speerprice.QuoteGesAskhData;

/**
 * The container normally runs one instance of this servlet for all requests, so the quoteGes and
 * log instance fields are shared by concurrent requests, while everything else lives in method
 * locals.
 */
public class quotegesask extends HttpServlet {

	/**
	 * Only doGet applies this content type before delegating; requests that arrive as POST go
	 * straight to doPost, which does not set it.
	 */
	private static final String CONTENT_TYPE = "text/html; charset=GBK";
	/*-----EJBbean-----*/
	private QuoteGesAskSesEJBBean quoteGes = null;
	
	//日志对象
	Logger log = new Logger();

	/*-----Jsp页-----*/
	private static final String Quotegask_URL = "../quote/quote_gesask_list.jsp";
	private static final String ShowAddPage_URL = "../quote/quote_gesask_edit.jsp";
	private static final String Quotegask_URL_Iframe = "../quote/quote_gesask_list_iframe.jsp";
	
	/**
	 * Builds the session bean once, before any request is served, so every act branch can call
	 * quoteGes without a null check.
	 */
	public void init() throws ServletException 
	{
		try 
		{
			quoteGes = new QuoteGesAskSesEJBBean();
		}
		catch (Exception ex){
			ex.printStackTrace();
			log.writeLog("ERROR", "", "", "quotegesask", "init()", ex.getMessage());
			// Throwing ServletException from init keeps the container from putting the servlet
			// into service, so no request ever sees a null quoteGes.
			throw new ServletException( "----Error:quotegesask.init():ClassCast:初始化EJB出错!---"+ex.getMessage());
		}
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException 
	{
		response.setContentType(CONTENT_TYPE);
		// GET and POST share one code path, so every act can be triggered either way.
		doPost( request,  response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException 
	{
		
		/*-----从页面获取的变量-----*/
		String act=(request.getParameter("act")==null)?"":request.getParameter("act");//get a flag
		String actor=request.getParameter("actor");
		boolean isadmin = false;
		String mod_id=(request.getParameter("mod_id")==null)?"":request.getParameter("mod_id");
		HttpSession session= request.getSession();
		// stfcod is only used by the toManIframe branch, which receives it in place of usr_id;
		// every other branch gets the session's usr_id.
		String stfcod=(String)session.getAttribute("stfcod");
		String usr_id=(String)session.getAttribute("usr_id");
		/*-----用到的变量-----*/
		   
		String stat=request.getParameter("stat")==null?"":request.getParameter("stat");
		String quotgesasknum=(request.getParameter("quotgesasknum")==null)?"":request.getParameter("quotgesasknum");
		String askdate=(request.getParameter("askdate")==null)?"":request.getParameter("askdate");//询价日期
		String opername=(request.getParameter("opername")==null)?"":request.getParameter("opername");//业务员
		String stfnum=(request.getParameter("stfnum")==null)?"":request.getParameter("stfnum");//业务员
		String gesnam=(request.getParameter("gesnam")==null)?"":request.getParameter("gesnam");//供应商名称
		String gesnum=(request.getParameter("gesnum")==null)?"":request.getParameter("gesnum");
		String conman=(request.getParameter("conman")==null)?"":request.getParameter("conman");//联系人
		String geslev=(request.getParameter("geslev")==null)?"":request.getParameter("geslev");
		String priceterms=(request.getParameter("priceterms")==null)?"":request.getParameter("priceterms");
		String priceterms2=(request.getParameter("priceterms2")==null)?"":request.getParameter("priceterms2");	
		String paymode=(request.getParameter("paymode")==null)?"":request.getParameter("paymode");//付款方式
		String payterms=(request.getParameter("payterms")==null)?"":request.getParameter("payterms");
		String cursys=(request.getParameter("cursys")==null)?"":request.getParameter("cursys");
		String status=(request.getParameter("status")==null)?"":request.getParameter("status");
		String filename=(request.getParameter("filename")==null)?"":request.getParameter("filename");
		String remark=(request.getParameter("remark")==null)?"":request.getParameter("remark");
		String consdate=(request.getParameter("consdate")==null)?"":request.getParameter("consdate");//到货日期
		String usefuldate=(request.getParameter("usefuldate")==null)?"":request.getParameter("usefuldate");//有效日期
		// Blank arrival and validity dates are stored as the placeholder 1900-01-01 rather than
		// left empty; the iframe list query also matches rows whose ask date is 1900-01-01.
		if(consdate.equals("")){
			consdate = "1900-01-01";
		}
		if(usefuldate.equals("")){
			usefuldate = "1900-01-01";
		}
		/*-start-获取从Session中存到磁盘上的文件_形成联系(SQL中调用)-*/
		filename=getFileName(filename,session);
		/*-end-*/
		remark = Utils.specialChar(remark);
		// remark, conman, priceterms2 and payterms are passed through Utils.specialChar; the other
		// header fields go into the header exactly as submitted.
		conman = Utils.specialChar(conman);
		priceterms2 = Utils.specialChar(priceterms2);
		payterms = Utils.specialChar(payterms);
		/*-----视图父类变量绑定-----*/
		QuoteGesAskhData quoteGesh= new QuoteGesAskhData();
		// The status bound here from the request is overwritten by toAdd ("1") and doUpd ("2")
		// before those branches use the header.
		quoteGesh.setQuotgesasknum(quotgesasknum);
		quoteGesh.setAskdate(askdate);//询价日期
		quoteGesh.setOpername(opername);//业务员
		quoteGesh.setStfnum(stfnum);//业务员
		quoteGesh.setGesnam(gesnam);//供应商名称
		quoteGesh.setGesnum(gesnum);
		quoteGesh.setConman(conman);//联系人
		quoteGesh.setGeslev(geslev);
		quoteGesh.setPriceterms(priceterms);
		quoteGesh.setPriceterms2(priceterms2);
		quoteGesh.setPaymode(paymode);//付款方式
		quoteGesh.setPayterms(payterms);
		quoteGesh.setCursys(cursys);
		quoteGesh.setStatus(status);
		quoteGesh.setFilename(filename);
		quoteGesh.setRemark(remark);
		quoteGesh.setConsdate(consdate);//到货日期
		quoteGesh.setUsefuldate(usefuldate);//有效日期
		//*-----视图子类变量绑定-----*//
		
			String seqnos[]=request.getParameterValues("seqno");
			// Each of these arrays holds one entry per detail row, matched by position to seqno;
			// an array that is absent becomes "" for every row, but one that is present and
			// shorter than seqno throws ArrayIndexOutOfBoundsException in the loop below.
			String goonums[]=request.getParameterValues("goonum");
			String gesgoonums[]=request.getParameterValues("gesgoonum");
			String goonames[]=request.getParameterValues("gooname");
			String gooengnames[]=request.getParameterValues("gooengname");
			String standards[]=request.getParameterValues("standard");
			String packunits[]=request.getParameterValues("packunit");
			String packsizes[]=request.getParameterValues("packsize");
			String units[]=request.getParameterValues("unit");	
			String pcss[]=request.getParameterValues("pcs");
			String qtys[]=request.getParameterValues("qty");
			String pics[]=request.getParameterValues("pic");
			String remarks[]=request.getParameterValues("remark2");
			String asktypes[]=request.getParameterValues("asktype");//报价类型
			String long1s[]=request.getParameterValues("long1");//长
			String widths[]=request.getParameterValues("width");//宽
			String highs[]=request.getParameterValues("high");//高
			String lcubages[]=request.getParameterValues("lcubage");//体积
			String lgrossweights[]=request.getParameterValues("lgrossweight");//毛重
			String lnetweights[]=request.getParameterValues("lnetweight");//净重
			String lweightunits[]=request.getParameterValues("lweightunit");//重量单位
			String moq[]=request.getParameterValues("moq");//MOQ 
			
			// When there is no inquiry number or no seqno values, this bean stays empty and
			// toAdd/doUpd receive it without rows.
			QuoteGesAskdBean quoteDBean=new QuoteGesAskdBean();
			//-----有单号且有明细行时才组装明细-----//
			if(quotgesasknum!=null&&!"".equals(quotgesasknum)&&seqnos!=null&&seqnos.length>0){
				// The number of seqno values alone sets the row count; for example, three seqno
				// values build three QuoteGesAskdData rows, all stamped with the same header
				// number.
				for(int i=0;i<seqnos.length;i++){
					QuoteGesAskdData quoteDData= new QuoteGesAskdData();
					quoteDData.setLong1(long1s==null?"":long1s[i]);
					quoteDData.setWidth(widths==null?"":widths[i]);
					quoteDData.setHigh(highs==null?"":highs[i]);
					quoteDData.setCubage(lcubages==null?"":lcubages[i]);
					quoteDData.setGrossweight(lgrossweights==null?"":lgrossweights[i]);
					quoteDData.setNetweight(lnetweights==null?"":lnetweights[i]);
					// Text fields such as names, units and remarks go through Utils.specialChar,
					// while dimensions, weights, quantities, pictures, ask type and MOQ are copied
					// unchanged.
					quoteDData.setWeightunit(lweightunits==null?"":Utils.specialChar(lweightunits[i]));
					quoteDData.setQuotgesasknum(quotgesasknum);
					quoteDData.setSeqno(seqnos==null?"":seqnos[i]);
					quoteDData.setGoonum(goonums==null?"":Utils.specialChar(goonums[i]));
					quoteDData.setGesgoonum(gesgoonums==null?"":Utils.specialChar(gesgoonums[i]));
					quoteDData.setGooname(goonames==null?"":Utils.specialChar(goonames[i]));
					quoteDData.setGooengnam(gooengnames==null?"":Utils.specialChar(gooengnames[i]));
					quoteDData.setStandard(standards==null?"":Utils.specialChar(standards[i]));
					quoteDData.setPackunit(packunits==null?"":Utils.specialChar(packunits[i]));
					quoteDData.setPacksize(packsizes==null?"":packsizes[i]);
					quoteDData.setUnit(units==null?"":Utils.specialChar(units[i]));
					quoteDData.setPcs(pcss==null?"":pcss[i]);
					quoteDData.setQty(qtys==null?"":qtys[i]);
					quoteDData.setPic(pics==null?"":pics[i]);
					quoteDData.setRemark(remarks==null?"":Utils.specialChar(remarks[i]));
					quoteDData.setAsktype(asktypes==null?"":asktypes[i]);//报价类型
					quoteDData.setMoq(moq==null?"":moq[i]);//MOQ 
					
					quoteDBean.addRow(quoteDData);
				}
			}
		try {
			// isAdmin catches its own exceptions and returns false, so a failed permission lookup
			// leaves isadmin false rather than stopping the request.
			isadmin = isAdmin(usr_id);
		} catch (CreateException e1) {
			e1.printStackTrace();
		}
		/*-----选择页面的分页显示数-----*/ 
		String myPageCount=request.getParameter("myPageCount");
		String myPageIndex=request.getParameter("myPageIndex");
		PageControl pagecontrol = new PageControl(""); 
		// Starts from the user's default page size from PageControl; the request or session below
		// may replace it.
		int pageCount = pagecontrol.getDefaultPageNum("",usr_id);
		int pageIndex=1;
		// An explicit myPageCount wins and is remembered in the session; a missing myPageIndex
		// becomes "1". For example, myPageCount=20 with no index gives pageCount 20 and pageIndex
		// 1, and a non-numeric value makes parseInt throw NumberFormatException.
		if(myPageCount!=null)
		{
			session.setAttribute("myPageCount_t0105", myPageCount);
			if(myPageIndex==null)
			{
		    	myPageIndex="1";
		    }
			session.setAttribute("myPageIndex_t0105",myPageIndex);
			pageCount=Integer.parseInt(myPageCount);
		    pageIndex=Integer.parseInt(myPageIndex);
		}
		else if(session.getAttribute("myPageCount_t0105")!=null)
		{
			// Only the remembered page size is restored from the session; the stored page index is
			// not read back, so pageIndex stays 1.
			pageCount=Integer.parseInt(session.getAttribute("myPageCount_t0105").toString().trim());
		}
		
		/*------redirect(根据act)-----*/
		if( act==null||act.trim().length()==0||"".equals(act) )	
		{							
			// A missing or blank act falls back to the list page, the same as act=toMan.
			toMan(request,response,isadmin,usr_id, stat, pageCount,pageIndex);
		}
		else if( act.equals("toMan") )
		{
			toMan(request,response,isadmin,usr_id, stat, pageCount,pageIndex);
		}else if(act.equals("toAdd")){
			toAdd(request,response,quoteGesh,quoteDBean,isadmin,usr_id,pageCount,pageIndex);
		}else if(act.equals("doUpd")){
			doUpd(request,response,quoteGesh,quoteDBean,isadmin,usr_id,pageCount,pageIndex);
		}else if( act.equals("doDel") ){
			doDel(request,response);
		}else if( act.equals("toShowAddPage")){
			toShowAddPage(request,response,act,pageCount,pageIndex);
		}else if(act.equals("doCancel")&&quotgesasknum!=null){
			// quotgesasknum is defaulted to "" at the top, so this test always passes once act
			// matches; an empty number still reaches doCancel.
			doCancel( request,response,quotgesasknum,isadmin,usr_id,pageCount,pageIndex);
		}else if(act.equals("doRecover")&&quotgesasknum!=null){
			doRecover(request,response,quotgesasknum,isadmin,usr_id,pageCount,pageIndex);
		}else if(act.equals("deleteFile")){
			deleteFile( request,response,quotgesasknum,act,pageCount,pageIndex);
		}else if(act.equals("toManIframe"))
		{
			toManIframe(request,response,isadmin,stfcod, stat, pageCount,pageIndex);
		}else{
			// Any act not matched above ends the request with a ServletException instead of a
			// page.
			throw new ServletException( "--------Error:quotegesask.doPost():指定的重定向标志值(act)有错,请在toMan,doAdd,doDpd,toUpd,doDel中选择一个-----------" );
		}
	}
	/**
	 * 成立联系(获取从Session中存到磁盘上的文件_)
	 * 
	 */
	
	private String getFileName(String filename, HttpSession session){
		// Appends every session attachment name to the submitted name, separated by ";" and
		// trimmed. For example, filename "a.doc" with session entries "b.pdf" and " c.txt "
		// returns "a.doc;b.pdf;c.txt"; an empty filename starts the list with the first entry.
		filename =( filename==null)?"":filename.trim();
		Vector mail_vctTotal=new Vector();
		if(session.getAttribute("mail_vctTotal")!=null){
			mail_vctTotal = (Vector)session.getAttribute("mail_vctTotal");
		}
		// With no "mail_vctTotal" attribute, or an empty one, the submitted name comes back
		// trimmed and unchanged.
		if (mail_vctTotal.size() > 0 ) {
			for(int m=0 ;m<mail_vctTotal.size();m++){
				if("".equals(filename.trim())){
					filename = mail_vctTotal.get(m).toString().trim();
				}else {
					filename = filename.trim()+";"+mail_vctTotal.get(m).toString().trim();
				}
			}
		}
		return filename.trim();
	}
	/**
	 * 删除某文件
	 * 
	 * */
	private void deleteFile( HttpServletRequest request,HttpServletResponse response,
			String quotgesasknum,String act,int pageCount,int pageIndex){
		String filename=(request.getParameter("filename")==null)?"":request.getParameter("filename");
		try {
			// filename is already defaulted to "", so only the literal text "null" (in any case)
			// skips the delete; an empty name is still sent to deleteFileByName.
			if(!"null".equalsIgnoreCase(filename)&& filename!=null){
				//删除
				quoteGes.deleteFileByName(quotgesasknum,filename);
			}
			// Re-shows the edit page with act "deleteFile"; forwarding errors are printed here and
			// not passed up, so doPost returns normally.
			toShowAddPage(request,response,act,pageCount,pageIndex);
		} catch (ServletException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * 恢复报价
	 * 
	 * */
	private void doRecover(HttpServletRequest request,HttpServletResponse response,
			String quotgesasknum,boolean isadmin,String usr_id,int pageCount,int pageIndex) throws ServletException{
		// The record is restored first and then the list is shown, with stat passed as null, so
		// the list page gets a null status attribute.
		quoteGes.doRecover(quotgesasknum);
		toMan(request,response,isadmin,usr_id, null, pageCount,pageIndex);
	}
	/**
	 * 取消报价,并把结果放到页面
	 * 
	 */
	private void doCancel(HttpServletRequest request,HttpServletResponse response,
			String quotgesasknum,boolean isadmin,String usr_id,int pageCount,int pageIndex)
	{
		// If doCancel throws, it propagates out before the attribute is set; the "false" default
		// is only overwritten by the bean's returned value.
		String result="false"; //初始化的值,以便于最后在页面进行判别
		try
		{
			result = quoteGes.doCancel(quotgesasknum);
			request.setAttribute("doCancelresult",result);
			request.setAttribute("quotgesasknum",quotgesasknum);
			// act is passed as "", which matters only when the inquiry number is missing and the
			// edit page is shown for a new record.
			toShowAddPage(request,response,"",pageCount,pageIndex);
		}
		catch (ServletException e1) 
		{
			e1.printStackTrace();
		}
		catch (IOException e1) 
		{
			e1.printStackTrace();
		}
		
		
	}
	/**
	 * 显示新增/编辑页面
	 * 
	 */
	private  void toShowAddPage(HttpServletRequest request,HttpServletResponse response
			,String act,int pageCount,int pageIndex) throws ServletException, IOException
	{		
		/*-----初始化需要用到的变量-----*/
		HashMap hmList = null;
		QuoteGesAskdBean quoteGesBean =null;
		QuoteGesAskhData quoteGeshData= null;
		
		/*-----取页面传递的值-----*/
		String quotgesasknum=request.getParameter("quotgesasknum");
		/*-----传值到页面，生成页面-----*/
		try {
			// A real inquiry number loads the stored header and rows from the bean's map under the
			// keys "quoteGesBean" and "quoteGeshData"; a missing, empty or literal "null" number
			// takes the new-record path instead.
			if(quotgesasknum!=null&&!"null".equalsIgnoreCase(quotgesasknum)&&!"".equalsIgnoreCase(quotgesasknum))
			{
				hmList=quoteGes.getQuoteGesBeanByNum(quotgesasknum);
				quoteGesBean=(QuoteGesAskdBean)hmList.get("quoteGesBean");
				quoteGeshData=(QuoteGesAskhData)hmList.get("quoteGeshData");
				request.setAttribute("quoteGesBean",quoteGesBean);
				request.setAttribute("quoteGeshData",quoteGeshData);
			}
			else{
			// For a new record a fresh number comes from getNum and is handed to the page with the
			// calling act; the header and row attributes stay unset.
			quotgesasknum=quoteGes.getNum();
			request.setAttribute("quotgesasknum",quotgesasknum);
			request.setAttribute("act",act);
			}
			// Any failure in loading or forwarding, including a map without the expected keys,
			// surfaces as a ServletException that wraps the cause.
			request.getRequestDispatcher(ShowAddPage_URL).forward(request,response);
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServletException("----Error:quotegesask.toShowAddPage():出错!---" + e.getMessage(), e);
		}
	}
	/**
	 * 执行查询的方法
	 * 根据页面传递的参数,到DAO中去调用相应的方法
	 * 
	 */
	private void toMan(HttpServletRequest request,HttpServletResponse response,
			boolean isadmin,String usr_id,String stat,int pageCount,int pageIndex) throws ServletException
	{			
		/*-----定义变量-----*/
		try 
		{
			/*----从页面受参--*/
			String datetimebefor="";
			String datetimeBend="";
			
			// A blank start or end date widens the search to 1900-01-01 through 3000-01-01, so an
			// empty form lists everything the where clause allows.
			String bdate=request.getParameter("bdate");			
			if(bdate!=null&&!bdate.equals(""))
				bdate=bdate.trim();
			else
				bdate="1900-01-01";
			String edate=request.getParameter("edate");	
			if(edate!=null&&!edate.equals(""))
				edate=edate.trim();
			else
				edate="3000-01-01";
			HttpSession session= request.getSession(true);
			String tenantID=(String)session.getAttribute("CST_ID");
			// The session's CST_ID is normalised by Utils.getTenantID before it scopes the count
			// query.
			tenantID= Utils.getTenantID(tenantID);
			String helpmark=request.getParameter("helpmark");
			if(helpmark==null)
				helpmark="";
			// The search text is prepared with Utils.pasteStr for the query; lines further down
			// undo the doubled quotes before echoing it back.
			helpmark=Utils.pasteStr(helpmark);
			
			String helpmarkd=request.getParameter("helpmarkd");
			if(helpmarkd==null)
				helpmarkd="";
			helpmarkd=Utils.pasteStr(helpmarkd);
			/*-----取数据-----*/
	    	String strwhere=quoteGes.getRecordCountWhere(tenantID,usr_id);
	    	// Only record counts are fetched here, within the where clause built from tenant and
	    	// user; the page size and index passed in are not used by this method.
	    	String[] strCount=quoteGes.getRecordCount(bdate,edate,helpmark,helpmarkd,strwhere);
			/*-----放值到页面-----*/
			request.setAttribute("stat",stat);//--状态
			request.setAttribute("strCount",strCount);//--记录数
			request.setAttribute("bdate",bdate);
			request.setAttribute("edate",edate);
			// Each '' is turned back into ' and then run through Utils.specialChar, so the form
			// shows what the user typed and not the query-ready form.
			helpmark=Utils.specialChar(helpmark.replaceAll("''","'"));
			helpmarkd=Utils.specialChar(helpmarkd.replaceAll("''","'"));
			request.setAttribute("helpmark",helpmark);
			request.setAttribute("helpmarkd",helpmarkd);
			/*-----页面内容输出-----*/
			request.getRequestDispatcher(Quotegask_URL).forward(request,response);
			
		} catch (Exception ex) 
		{
			// The failure is logged before being rethrown, so the log keeps the message even if
			// the container's error page drops it.
			log.writeLog("ERROR", "", "", "quotegesask", "toMan()", ex.getMessage());
			throw new ServletException("----Error:quotegesask.toMan():出错!---" + ex.getMessage(), ex);
		}
	}
	
	/**
	 * 返回添加的结果
	 */
	private String toAdd(HttpServletRequest request,HttpServletResponse response,
			QuoteGesAskhData quoteGesh,QuoteGesAskdBean quoteDBean,boolean isadmin,String usr_id,
			int pageCount,int pageIndex)
	{
		// A new inquiry is always saved with status "1", whatever status the form sent.
		quoteGesh.setStatus("1");//状态为新建成功
		// The bean's result is passed to the edit page as toAddresult; the page then reloads the
		// saved record, because quotgesasknum is set as an attribute and the request keeps its own
		// parameter.
		String result=quoteGes.toAdd(quoteGesh,quoteDBean,usr_id);
		request.setAttribute("toAddresult",result);
		request.setAttribute("quotgesasknum",quoteGesh.getQuotgesasknum());
		try {
			toShowAddPage(request,response,"",pageCount,pageIndex);
		} catch (ServletException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 保存报价明细并返回编辑页面
	 */
	private  String doUpd(HttpServletRequest request,HttpServletResponse response,
			QuoteGesAskhData quoteGesh,QuoteGesAskdBean quoteDBean,boolean isadmin,String usr_id,
			int pageCount,int pageIndex){		
		String result= null;		
		// The header is marked "2", but only its number, together with "", "0" and the detail
		// rows, is passed to QuoteGesAskDook.
		quoteGesh.setStatus("2");
		quoteGes.QuoteGesAskDook(quoteGesh.getQuotgesasknum(), "", "0", quoteDBean);
		// "true" is reported whatever QuoteGesAskDook did; an exception from it leaves this method
		// before the attribute is set.
		request.setAttribute("doUpdresult","true");
		request.setAttribute("quotgesasknum",quoteGesh.getQuotgesasknum());
		try {
			toShowAddPage(request,response,"",pageCount,pageIndex);
		} catch (ServletException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
		
	}
	private  void doDel(HttpServletRequest request,HttpServletResponse response) throws ServletException
	{		
		// The number is trimmed and defaulted to "", then deleted within the tenant taken from the
		// session's CST_ID.
		String quotgesasknum=(request.getParameter("quotgesasknum")==null)?"":request.getParameter("quotgesasknum").trim();
		quoteGes.dodeletegesask((String)request.getSession().getAttribute("CST_ID"),quotgesasknum);
		// After deleting, the list is redrawn as a non-admin with an empty status and page size 0,
		// page 1, regardless of the caller's paging.
		toMan(request,response,false,(String)request.getSession().getAttribute("usr_id"),"",0,1);
	}
	private void toUpd(HttpServletRequest request,HttpServletResponse response)
	{		
	}
	


    /**
	 * 判断用户是否属于watalltrk权限组
	 * @param usr_id
	 * @return
	 * @throws RemoteException 
	 * @throws CreateException 
	 */
	private boolean isAdmin(String usr_id) throws RemoteException, CreateException{
		// Starts false and is set true only if the user appears in the group; any exception during
		// the lookup is printed and leaves it false.
		boolean isadmin=false;
		try{
		  UsrPrmSesEJBBean usrPrmSesEJB=new UsrPrmSesEJBBean();
		  // A null user becomes "", so the comparison below never calls equals on null.
		  if(usr_id==null){ usr_id="";}
		  //watalltrk权限组的用户
		  Vector v=usrPrmSesEJB.getSubPrmGrpOrUsrDtl("","watalltrk",new Character('U'));
		  for(int h=0;h<v.size();h++){
			// Each member is compared after trimming, so padded ids still match; the loop does not
			// stop at the first match.
			if( v.get(h).toString().trim().equals(usr_id) )
				{
				   isadmin=true;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return isadmin;
	}
	
	/**
	 * 报价单的查询操作(form 模式)
	 * @param request
	 * @param response
	 */
	
	private void toManIframe(HttpServletRequest request,HttpServletResponse response,
			boolean isadmin, String usr_id,String stat,int pageCount,int pageIndex) throws ServletException
	{		
		/*-----定义变量-----*/
		try 
		{
			/*----从页面受参--*/
			String datetimebefor = "";
			String datetimeBend = "";

			// Missing dates become "" and present ones are trimmed, so the default-window check
			// below can test for "".
			String bdate = request.getParameter("bdate");
			if (bdate == null)
			{
				bdate = "";
			}
			else
			{
				bdate = bdate.trim();
			}
			String edate = request.getParameter("edate");
			if (edate == null)
			{
				edate = "";
			}
			else
			{
				edate = edate.trim();
			}
			
			String Stat= request.getParameter("stat");
			if(Stat==null)Stat="";
			
			// An empty start date replaces both dates with a window from 30 days before now to 90
			// days after, each formatted yyyy-MM-dd; any end date that was sent is discarded in
			// that case.
			if(bdate.equals(""))
			{
				Date date = new Date();
				long end =date.getTime();// 结束日期往后推90天,开始日期往前推30天
				// 90*24*3600 is computed as int (7,776,000), and the 1000L makes the final product
				// long, 7,776,000,000 ms, which would overflow an int.
				Date dateEnd = new Date(end+90*24*3600*1000L);
				SimpleDateFormat ffEnd = new SimpleDateFormat("yyyy-MM-dd");
				datetimeBend =ffEnd.format(dateEnd);
				Date dates =  new Date(end-30*24*3600*1000L);
				SimpleDateFormat ffs = new SimpleDateFormat("yyyy-MM-dd");
				datetimebefor = ffs.format(dates);
				bdate=datetimebefor;
		   		edate = datetimeBend;
		    }
			
			String helpmark = request.getParameter("helpmark");
			if (helpmark == null)
			{
				helpmark = "";
			}
			
			// The search text goes through specialReal, specialChar and then pasteStr, in that
			// order, before it reaches getList and the paging link.
			helpmark=Utils.specialReal(helpmark);
			helpmark =Utils.specialChar(helpmark);
			helpmark=Utils.pasteStr(helpmark);
			// Single quotes in the dates are doubled before being placed in the SQL fragment, and
			// rows whose ask date is the 1900-01-01 placeholder are always included.
			String strwhere=" and ( tbt_quotegesaskh.c_askdate between '"+bdate.replace("'","''")+"' and '"+edate.replace("'","''")+"' or tbt_quotegesaskh.c_askdate = '1900-01-01' ) ";
			HashMap hmList = null;
			String allcount = "";
	    	
	    	String formId = request.getParameter("formId");
			if (formId == null)
			{
				formId = "";
			}
			
			// With formId "dele" the named inquiry is deleted first, so the list fetched below
			// already leaves it out.
			if(formId.equals("dele")){
				String quotgesasknum = request.getParameter("quotgesasknum");
				if (quotgesasknum == null)
				{
					quotgesasknum = "";
				}
				else
				{
					quotgesasknum = quotgesasknum.trim();
				}
			   quoteGes.dodeletegesask((String)request.getSession().getAttribute("CST_ID"),quotgesasknum);
				
			}
			String strorder = "";
			String order="";
			
			/**
			 * 排序的字段
			 * */
			String strkey = request.getParameter("strkey");
			// A missing sort key defaults to c_askdate; the later checks also replace an empty key
			// or one with characters outside letters, digits, underscore and dot.
			if(strkey==null){
				strkey = "c_askdate";
			}
			
			String strord = request.getParameter("strord");
			// strord "0", missing or empty means descending, and any other value means ascending.
			if((strord==null)||(strord.equals(""))){
				strord = "0";
				order ="desc";//如果没有指定升序还是降序默认为降序
			}else{
				if(strord.equals("0"))
					order ="desc";
				else
					order ="asc";
			}
			if(strkey==null||strkey.equals("")){
				strkey="c_askdate";
			}
			//排序字段只允许字段名字符
			if(!strkey.matches("[A-Za-z0-9_.]+")){
				strkey="c_askdate";
			}
			/**
			 * 区分是排序调用还是分页调用
			 * */
			String sortflag = request.getParameter("sortflag");
			if(sortflag == null) sortflag = "";
			String strord2 = request.getParameter("strord2");
			// A sort click orders by the chosen key and direction, saves that direction in strord2
			// for paging, and flips strord for the next click. For example, strord "0" gives
			// "desc", strord2 "0", and strord returned as "1".
			if(sortflag.equals("1")){//1为排序调用
				strorder =" order by "+strkey+" "+order;
				strord2 = strord;
				if(strord == null){
					strord = "0";//默认为0
				}
				//下次排序取相反方向
				if("0".equals(strord))
					strord = "1";
				else
					strord = "0";
			}else if(sortflag.equals("2")){//2为分页调用,按照排序后的进行分页
				// A paging call takes its direction from strord2 so later pages keep the order of
				// the last sort click; a missing, empty or "null" strord2 means descending.
				if((strord2==null)||(strord2.equals(""))||(strord2.equals("null"))){
					strord2 = "0";
					order ="desc";//如果没有指定升序还是降序默认为降序
				}else{
					if(strord2.equals("0"))
						order ="desc";
					else
						order ="asc";
				}
				strorder =" order by "+strkey+" "+order;
			}else{//都不是 默认
				// Any other sortflag ignores the key and direction and orders by ask date, newest
				// first.
				strorder=" order by c_askdate desc";
			}
			// getList uses the request's stat, the admin flag and the user id together with the
			// date clause, search text and order to fetch one page plus a total count.
			hmList = quoteGes.getList(isadmin,usr_id, Stat, pageCount, pageIndex, strwhere,helpmark,strorder);
			
			if (hmList != null)
			{
				// If getList returns null, allcount stays "" and parseInt below throws, which the
				// catch turns into a ServletException.
				allcount = (String)hmList.get("allCount");
			}

			/**
			 * 计算总页数
			 * */
		    int recordTotal=Integer.parseInt(allcount);
		    // Total pages is a ceiling division with a floor of 1. For example, 45 records at 20
		    // per page gives 45%20=5, so 45/20+1 = 3 pages, and 0 records gives 1 page. A page
		    // size of 0 with records throws ArithmeticException, which the catch wraps.
		    int pageTotal = 1;
		    if(recordTotal!=0)
		    {
		          if (Integer.parseInt(allcount)%pageCount != 0)
		          {
		        	  	pageTotal = Integer.parseInt(allcount)/pageCount+1;
		          }
		          else
		          {
		          		pageTotal = Integer.parseInt(allcount)/pageCount;
		          }
		    }
		    
			PageControl pagecontrol = new PageControl(""); 
			// The paging links carry act, dates, status, the search text URL-encoded as UTF-8, the
			// key, strord2 and sortflag=2, so every page link redraws this iframe in the same
			// order.
			pagecontrol.setPageControlTable((String)request.getSession().getAttribute("CST_ID"),
					(String)request.getSession().getAttribute("usr_id"), "quotegesask", pageCount,
						pageIndex, pageTotal, recordTotal,
						"&act=toManIframe&bdate="+bdate+"&edate="+edate+"&stat="+stat+"&helpmark="+URLEncoder.encode(helpmark,"UTF-8")+"&strkey="+strkey+"&strord2="+strord2+"&sortflag=2",
						 null);

			// PageControl's generated paging markup goes to the page as "TABLE" next to the row
			// map.
			request.setAttribute("TABLE",pagecontrol.pageControlTable);
			request.setAttribute("hmList",hmList);
			
			/**
			 * 回写父页面的检索条件
			 * */
			request.setAttribute("stat",stat);//--状态
			request.setAttribute("bdate",bdate);
			request.setAttribute("edate",edate);
			request.setAttribute("helpmark",helpmark);
			
			// strord is echoed already flipped after a sort click, so the page's next sort request
			// reverses the direction.
			request.setAttribute("strord", strord);
			request.setAttribute("strkey", strkey);
			//Iframe显示
			request.getRequestDispatcher(Quotegask_URL_Iframe).forward(request,response);
		} catch (Exception ex) 
		{
			// Every failure in this branch is logged and rethrown wrapped, so the iframe page is
			// never forwarded to with partial attributes.
			log.writeLog("ERROR", "", "", "quotegesask", "toManIframe()", ex.getMessage());
			throw new ServletException("----Error:quotegesask.toManIframe():出错!---" + ex.getMessage(), ex);
		}
	}
	


	
}
