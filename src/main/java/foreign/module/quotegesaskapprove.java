/*
 * Servlet for the approval screens of quote requests identified by quotgesasknum. doGet and doPost
 * read the act parameter and route to a listing, a detail save, an approve or cancel step, the
 * edit page, or an attachment delete. Every branch works through the QuoteGesAskSesEJBBean created
 * once in init, and most end by forwarding to either the approval list JSP or the edit JSP. Before
 * dispatch, detail rows posted as parallel seqno, goonum and asktype arrays are gathered into a
 * QuoteGesAskdBean, and paging values are taken from the request or the user's default.
 */
package foreign.module;

import common.PageControl;
import common.log.Logger;

import enterepknl.UsrPrmSesEJBBean;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import speerprice.QuoteGesAskSesEJBBean;
import speerprice.QuoteGesAskdBean;
import speerprice.QuoteGesAskdData;
import speerprice.QuoteGesAskhData;

import trade.baseinfo.TradeflowregBean;

public class quotegesaskapprove extends HttpServlet {

  private static final String CONTENT_TYPE = "text/html; charset=GBK";
  /**
   * Set once in init and shared by all requests the servlet serves; every branch of doPost reaches
   * the quote data through it.
   */
  private QuoteGesAskSesEJBBean quoteGes = null;
  Logger log = new Logger();

  // ------------------------RequestDispatcher url define------------------------
  private static final String Quotegask_URL = "/quote/quote_gesask_approve_list.jsp";
  private static final String ShowAddPage_URL = "/quote/quote_gesask_approve_edit.jsp";
  private static final String ShowideaPage_URL = "/quote/quote_gesask_approve_ideaedit.jsp";

  /**
   * If the bean cannot be built, the error is logged and rethrown as ServletException, so the
   * container does not put the servlet into service.
   */
  public void init() throws ServletException {
    try {
      quoteGes = new QuoteGesAskSesEJBBean();
    }
    catch (Exception ex) {
      ex.printStackTrace();
      log.writeLog("ERROR", "", "", "quotegesask", "init()",
                   ex.getMessage());
      throw new ServletException("----Error:quotegesask.init():ClassCast:初始化EJB出错!---"
                  +ex.getMessage());
    }
  }

  /**
   * Only GET requests get the GBK content type here; doPost does not set it before forwarding.
   */
  public void doGet(HttpServletRequest request, HttpServletResponse response) throws
      ServletException, IOException {
    response.setContentType(CONTENT_TYPE);
    doPost(request, response);
  }

  public void doPost(HttpServletRequest request, HttpServletResponse response) throws
      ServletException, IOException {
	  
	//=====设置重定向标志值=====
	String act = request.getParameter("act") == null ? "" : request.getParameter("act");
	String actor=request.getParameter("actor");
	boolean isadmin = false; //true 管理员，可以查看所有数量的条单
	String mod_id = request.getParameter("mod_id") == null ? "" : request.getParameter("mod_id");
	HttpSession session = request.getSession();
	String usr_id = (String)session.getAttribute("usr_id");
	String stat = request.getParameter("stat") == null ? "" : request.getParameter("stat");
	String quotgesasknum = request.getParameter("quotgesasknum") == null ? "" : request.getParameter("quotgesasknum");
	QuoteGesAskdData quoteDData;
	QuoteGesAskdBean quoteDBean;
    String[] seqnos = request.getParameterValues("seqno");
    String[] goonums=request.getParameterValues("goonum");
    String[] asktypes=request.getParameterValues("asktype");
	// Page control
	//----- 分页所用到的参数 -----
	//当前页数 
	quoteDBean = new QuoteGesAskdBean();
	// Detail rows are built only when a quote number is present. Each seqno at index i is paired
	// with goonum[i] and asktype[i], so the form must post the three arrays in the same order and
	// no shorter than seqno; a null goonums or asktypes array gives empty strings instead. For
	// example, seqno={1,2} with goonum={5,7} becomes rows (1,5) and (2,7).
	if (quotgesasknum != null && 	!"".equals(quotgesasknum)) {
	    if (seqnos != null && seqnos.length > 0) {
	        for (int i = 0; i < seqnos.length; i++) {
	            	quoteDData = new QuoteGesAskdData();
	                quoteDData.setQuotgesasknum(quotgesasknum);
	               	quoteDData.setSeqno(seqnos == null ? "" : seqnos[i]);
	               	quoteDData.setGoonum(goonums == null ? "" : goonums[i]);
	               	quoteDData.setAsktype(asktypes == null ? "" : asktypes[i]);
	                quoteDBean.addRow(quoteDData);
	            }
	    }
	}
	// A CreateException from the permission lookup is only printed, leaving isadmin false; a
	// RemoteException is an IOException and leaves doPost through its throws clause.
	try {
		isadmin = isAdmin(usr_id);
	} catch (CreateException e) {
		e.printStackTrace();
	}
	String myPageCount = request.getParameter("myPageCount");
	String myPageIndex = request.getParameter("myPageIndex");
	PageControl pagecontrol = new PageControl("");
	// Page size starts from the user's default and is replaced by myPageCount when posted; a
	// non-numeric myPageCount or myPageIndex makes Integer.parseInt throw NumberFormatException
	// out of doPost.
	int pageCount =pagecontrol.getDefaultPageNum("",usr_id);
	int pageIndex=1;
	if(myPageCount!=null){
		pageCount =Integer.parseInt(myPageCount );
	}
	if(myPageIndex!=null){
		pageIndex=Integer.parseInt(myPageIndex);
	}
	// A missing or blank act shows the list, the same as act=toMan; any value not matched below
	// ends in a ServletException.
	if (act == null || act.trim().length() == 0 || "".equals(act)) {
		       //----- 初始化分页对象 ---
				toMan(request, response, isadmin,usr_id,stat, pageCount, pageIndex);	
    } else {
      if (act.equals("toMan")) {
			toMan(request, response, isadmin,usr_id,stat, pageCount, pageIndex);	
		} 
		else if (act.equals("toSave")) {
			toSave(request, response,  quoteDBean, isadmin,usr_id, pageCount, pageIndex);	        
		}
		else if (act.equals("checked")) {
			checked(request, response,  quoteDBean, isadmin,usr_id, quotgesasknum, pageCount, pageIndex);	        
		}
		else if (act.equals("toShowAddPage")) {
			toShowAddPage(request, response, act);
		}
		else if (act.equals("doCancel")) {
			doCancel(request, response,  quoteDBean, isadmin,usr_id,quotgesasknum, pageCount, pageIndex);	        
		}
		else if (act.equals("deleteFile")) {
			deleteFile(request, response,  quotgesasknum, act,pageCount, pageIndex);	        
		}
		else {
			throw new ServletException(
					"--------Error:quotegesaskapprove.doPost():指定的重定向标志值(act)有错,-----------");
		}

    }
  	

  }
  /**
   * 删除附件
   * @param request
   * @param response
   * @param quotgesasknum
   * @param act
   * @param pageCount
   * @param pageIndex
   */
  private void deleteFile(HttpServletRequest request,
		  				HttpServletResponse response, String quotgesasknum,
		  				String act, int pageCount, int pageIndex) {
	  	String filename = request.getParameter("filename") == null ? "" : request.getParameter("filename");
	
	    try {
	    	// Deletion is skipped when the filename parameter is the literal text null. Either way
	    	// the edit page is shown again for the same quote number, and servlet or IO errors
	    	// from that forward are only printed, so the response may then carry no page.
	    	if (!"null".equalsIgnoreCase(filename)&&filename!=null) {
	    		quoteGes.deleteFileByName(quotgesasknum,filename);
	    	}
			toShowAddPage(request, response, act);
		} catch (ServletException e) {
			e.printStackTrace();
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
	}
/**
 * 取消单据
 * @param request
 * @param response
 * @param quoteDBean
 * @param isadmin
 * @param usr_id
 * @param quotgesasknum
 * @param pageCount
 * @param pageIndex
 */
private void doCancel(HttpServletRequest request,
		HttpServletResponse response, QuoteGesAskdBean quoteDBean,
		boolean isadmin, String usr_id, String quotgesasknum,
		int pageCount, int pageIndex) throws ServletException {
	boolean cancelresult=true;
	HttpSession session = request.getSession();
	String tenantID = (String)session.getAttribute("CST_ID");
	String stfnum = request.getParameter("stfnum") ;
	TradeflowregBean tradeflowregBean=new TradeflowregBean();
	if(stfnum==null){
		stfnum="";
	}
	String tacheseqno = request.getParameter("tacheseqno") ;
	String askdate = request.getParameter("askdate") ;
	if(askdate==null){
		askdate="";
	}
	try {
		// The header status is set to "4" before the flow step is recorded with code "B". Because
		// they run in this order, a failure while recording the flow step leaves the status
		// already changed; any exception is wrapped with its cause in a ServletException and the
		// list is not shown.
		cancelresult=quoteGes.updteStatus(quotgesasknum,"4");
		tradeflowregBean.doAddTradeflowappinfo("quotegesask", quotgesasknum, tacheseqno, usr_id, "B", "");
		toMan(request, response, isadmin,usr_id,"", pageCount, pageIndex);	
	} catch (Exception e) {
		e.printStackTrace();
		throw new ServletException("----Error:quotegesaskapprove.doCancel():出错!---" + e.getMessage(), e);
	}
}
  
/**
 * 审批通过
 * @param request
 * @param response
 * @param quoteDBean
 * @param isadmin
 * @param usr_id
 * @param quotgesasknum
 * @param pageCount
 * @param pageIndex
 */
private void checked(HttpServletRequest request,
		HttpServletResponse response, QuoteGesAskdBean quoteDBean,
		boolean isadmin, String usr_id, String quotgesasknum,
		int pageCount, int pageIndex) throws ServletException {
	boolean checkresult=true;
	String stfnum = request.getParameter("stfnum") ;
	if(stfnum==null){
		stfnum="";
	}
	TradeflowregBean tradeflowregBean=new TradeflowregBean();
	String askdate = request.getParameter("askdate") ;
	if(askdate==null){
		askdate="";
	}
	String tacheseqno = request.getParameter("tacheseqno") ;
	HttpSession session = request.getSession();
	String tenantID = (String)session.getAttribute("CST_ID");
	try {
		// Approval changes no status here: it only records the flow step for this quote number and
		// tacheseqno with code "P", then returns to the list with an empty stat.
		tradeflowregBean.doAddTradeflowappinfo("quotegesask", quotgesasknum, tacheseqno, usr_id, "P", "");
		toMan(request, response, isadmin,usr_id,"", pageCount, pageIndex);	
	} catch (Exception e) {
		e.printStackTrace();
		throw new ServletException("----Error:quotegesaskapprove.checked():出错!---" + e.getMessage(), e);
	}
}

private void toSave(HttpServletRequest request,
		HttpServletResponse response, QuoteGesAskdBean quoteDBean,
		boolean isadmin, String usr_id, int pageCount, int pageIndex) throws ServletException {
	boolean saveresult=true;
	try {
		// Saves the detail rows gathered in doPost, passing false as the second argument, and
		// hands the outcome to the edit page as the string "true" or "false" under saveresult. The
		// edit page then reloads from the quotgesasknum parameter with an empty act.
		saveresult=quoteGes.saveDetail(quoteDBean,false);
    	request.setAttribute("saveresult", new Boolean(saveresult).toString());
    	toShowAddPage(request,response,"");
	} catch (Exception e) {
		e.printStackTrace();
		throw new ServletException("----Error:quotegesaskapprove.toSave():出错!---" + e.getMessage(), e);
	}
}
private void toShowAddPage(HttpServletRequest request,
		HttpServletResponse response,String act) throws ServletException, java.io.IOException {
	HashMap hmList = null;
    QuoteGesAskdBean quoteGesBean=null;
    QuoteGesAskhData quoteGeshData=null;
    //取得参数值.
    String quotgesasknum= request.getParameter("quotgesasknum");
    String tacheseqno=request.getParameter("tacheseqno");
    
    //取得参数值end---------
    request.setAttribute("tacheseqno", tacheseqno);
    // A missing, empty or literal null quote number takes a fresh number from getNum and passes
    // act along, so the edit page opens without loaded data. Otherwise the header and details are
    // read from the map returned by getQuoteGesBeanByNum under the keys quoteGesBean and
    // quoteGeshData and put on the request under the same names.
    if(quotgesasknum==null || "null".equalsIgnoreCase(quotgesasknum) || "".equalsIgnoreCase(quotgesasknum)){
    	 quotgesasknum=quoteGes.getNum();
         request.setAttribute("quotgesasknum", quotgesasknum);
         request.setAttribute("act", act);
    }
    else{
	    hmList = quoteGes.getQuoteGesBeanByNum(quotgesasknum);
	    quoteGesBean = (QuoteGesAskdBean) hmList.get("quoteGesBean");
        quoteGeshData = (QuoteGesAskhData) hmList.get("quoteGeshData");
        request.setAttribute("quoteGesBean", quoteGesBean);
        request.setAttribute("quoteGeshData", quoteGeshData);
    }
    //跳转页面
    RequestDispatcher dispatcher = request.getRequestDispatcher(ShowAddPage_URL);
    dispatcher.forward(request, response);
}


  private void toMan(HttpServletRequest request, HttpServletResponse response,boolean isadmin,String usr_id, String stat,int pageCount, int pageIndex) throws ServletException  {
	  try {
		  // The list is fetched with the same fixed condition fragment on c_appstatus being null
		  // for every caller, paged by pageCount and pageIndex. Any failure is logged and rethrown
		  // as ServletException with its cause.
		  HashMap hmList = quoteGes.getQuoteApprove1(usr_id,"and tm.c_appstatus is null",pageCount, pageIndex);
		  request.setAttribute("hmList", hmList);
		  RequestDispatcher disp = request.getRequestDispatcher(Quotegask_URL);
		  disp.forward(request, response);
	  } catch (Exception ex) {
		  log.writeLog("ERROR", "", "", "a0308", "toMan()", ex.getMessage());
		  throw new ServletException("----Error:quotegesaskapprove.toMan():出错!---" + ex.getMessage(), ex);
	  }
  }
  
	/**
	 * @param usr_id
	 * @return
	 * @throws RemoteException
	 * @throws CreateException
	 * 判断用户是否为管理员
	 */
	private boolean isAdmin(String usr_id) throws RemoteException,
			CreateException {
		boolean isadmin = false;
		try {
			// A NamingException from creating the InitialContext is printed and the method returns
			// false.
			InitialContext ctx = new InitialContext();
			UsrPrmSesEJBBean usrPrmSesEJB=new UsrPrmSesEJBBean();
			if (usr_id == null)
				usr_id = "";
			Vector v = usrPrmSesEJB.getSubPrmGrpOrUsrDtl("",
					"watalltrk", new Character('U'));
			
			// A user counts as administrator when the trimmed string of any entry returned for
			// group watalltrk with type 'U' equals usr_id; a null usr_id is compared as an empty
			// string.
			for (int h = 0; h < v.size(); h++) {
				if (v.get(h).toString().trim().equals(usr_id)) {
					isadmin = true;
				}
			}
			return isadmin;
		} catch (NamingException e) {
			e.printStackTrace();
		} 
		return isadmin;
	}
  
}
