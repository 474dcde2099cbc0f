/*
 * Servlet for the product allotment screen of quote requests. doGet and doPost read the act
 * parameter and either list rows by dispstatus, check a quote line's stock price, or call
 * createMata with a new number mataQuotgesasknum and the posted quote line. All work goes through
 * the QuoteProdAllotSesEJBBean built once in init. toCheck and createMata store their outcome as a
 * request attribute and then redisplay the list with dispstatus 1. Errors inside these helpers are
 * printed and logged rather than rethrown, so a failure can leave the response without a forwarded
 * page.
 */
package foreign.module;

import common.PageControl;
import common.log.Logger;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import speerprice.QuoteProdAllotSesEJBBean;

public class quoteprodallot extends HttpServlet {

  private static final String CONTENT_TYPE = "text/html; charset=GBK";
  /**
   * Built once in init and shared by every request this servlet serves.
   */
  private QuoteProdAllotSesEJBBean quoteProdAllot = null;
  Logger log = new Logger();

  // ------------------------RequestDispatcher url define------------------------
  private static final String Quoteprodallot_URL = "/quote/quote_prodallot.jsp";
  /**
   * A failure to build the bean is logged and rethrown as ServletException, which keeps the
   * servlet out of service.
   */
  public void init() throws ServletException {
    try {

    	quoteProdAllot=new QuoteProdAllotSesEJBBean();
    }
    catch (Exception ex) {
      ex.printStackTrace();
      log.writeLog("ERROR", "", "", "quoteprodallot", "init()",
                   ex.getMessage());
      throw new ServletException("----Error:quoteprodallot.init():ClassCast:初始化EJB出错!---"
             +ex.getMessage());
    }
  }

  public void doGet(HttpServletRequest request, HttpServletResponse response) throws
      ServletException, IOException {
    response.setContentType(CONTENT_TYPE);
    doPost(request, response);
  }

  public void doPost(HttpServletRequest request, HttpServletResponse response) throws
      ServletException, IOException {
	  
	//=====设置重定向标志值=====
	String act = request.getParameter("act") == null ? "" : request.getParameter("act");
	String mod_id = request.getParameter("mod_id") == null ? "" : request.getParameter("mod_id");
	
	String dispstatus = request.getParameter("dispstatus") == null ? "" : request.getParameter("dispstatus");
	String quotgesasknum= request.getParameter("quotgesasknum") == null ? "" : request.getParameter("quotgesasknum");
	String oriseqno= request.getParameter("oriseqno") == null ? "" : request.getParameter("oriseqno");
	String stockprice= request.getParameter("stockprice") == null ? "" : request.getParameter("stockprice");
	String mataQuotgesasknum= request.getParameter("mataQuotgesasknum") == null ? "" : request.getParameter("mataQuotgesasknum");
	String goonum= request.getParameter("goonum") == null ? "" : request.getParameter("goonum");
	//----- 分页参数 -----
	
	String myPageCount = request.getParameter("myPageCount");
	String myPageIndex = request.getParameter("myPageIndex");
	PageControl pagecontrol = new PageControl("");
	
	 HttpSession session = request.getSession();
	 String usr_id = (String)session.getAttribute("usr_id");
	 String stfcod = (String)session.getAttribute("stfcod");
	//****** Page control
	//----- 分页所用到的参数 -----
	//当前页数

	int pageCount =pagecontrol.getDefaultPageNum("",usr_id);
	int pageIndex=1;
	// A non-numeric myPageCount or myPageIndex makes Integer.parseInt throw NumberFormatException
	// out of doPost.
	if(myPageCount!=null){
		pageCount =Integer.parseInt(myPageCount );
	}
	if(myPageIndex!=null){
		pageIndex=Integer.parseInt(myPageIndex);
	}
	// A blank act lists rows with the posted dispstatus, the same as act=toMan; an unmatched act
	// ends in a ServletException.
	if (act == null || act.trim().length() == 0 || "".equals(act)) {
	//----- 初始化分页对象 ---
		toMan(request, response,dispstatus, pageCount, pageIndex);	
    } else {
      if (act.equals("toMan")) {
			toMan(request, response,dispstatus, pageCount, pageIndex);	
	    } else if (act.equals("toCheck")) {
			// After toCheck and createMata the list is always shown with dispstatus 1, not the
			// posted value.
			toCheck(request, response,pageCount, pageIndex,quotgesasknum,oriseqno,stockprice);	
		} else if (act.equals("createMata")) {
			createMata(request, response,pageCount, pageIndex,quotgesasknum,oriseqno,mataQuotgesasknum,stfcod,goonum);	
		} else {
			throw new ServletException(
					"--------Error:quoteprodallot.doPost():指定的重定向标志值(act)有错");
		}

    }
  	

  }

private void createMata(HttpServletRequest request,
		HttpServletResponse response, int pageCount, int pageIndex, String quotgesasknum, String oriseqno,String mataQuotgesasknum,String stfcod,String goonum) {
	    boolean mataNumUsed=false;
	    boolean resultbln=false;
	    try {
	    	// The new number is checked first: if it is reported as in use, only
	    	// mutiMataNum="true" is set and nothing is created; otherwise createMata runs and its
	    	// outcome goes under createRusultbln.
	    	mataNumUsed=getMataQuotgesasknum(mataQuotgesasknum);
	    	if(mataNumUsed){
	    		request.setAttribute("mutiMataNum",new Boolean(mataNumUsed).toString());
	    	}
	    	else{
	    		resultbln=quoteProdAllot.createMata(mataQuotgesasknum,quotgesasknum,oriseqno,stfcod,goonum);
	    		request.setAttribute("createRusultbln", new Boolean(resultbln).toString());
	    	}
	    	toMan(request,response,"1",pageCount, pageIndex);
		} catch (Exception e) {
			// Exceptions, including a failed forward, are only printed, so the client may receive
			// an empty response.
			e.printStackTrace();
		}
	}

	private boolean getMataQuotgesasknum(String mataQuotgesasknum) {
		boolean resultbln=false;
		try {
			// An exception from the bean is printed and gives false, which createMata treats as an
			// unused number and goes on to create.
			resultbln=quoteProdAllot.getMataQuotgesasknum(mataQuotgesasknum);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultbln;
	}

	private void toCheck(HttpServletRequest request,
		HttpServletResponse response, int pageCount, int pageIndex, String quotgesasknum, String oriseqno, String stockprice) {
	   boolean checkresultbln=false;
	   try {
		   // The bean's outcome reaches the list page as the string "true" or "false" under
		   // checkresultbln.
		   checkresultbln=quoteProdAllot.toCheck(quotgesasknum,oriseqno,stockprice);
		   request.setAttribute("checkresultbln", new Boolean(checkresultbln).toString());
		   toMan(request,response,"1",pageCount, pageIndex);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}






  private void toMan(HttpServletRequest request, HttpServletResponse response,String dispstatus, int pageCount, int pageIndex) {
	  try {
		  HashMap hmList = null;
		  // A null or blank dispstatus falls back to 1; for example, dispstatus=" " lists as 1.
		  dispstatus=dispstatus!=null&&!"".equals(dispstatus.trim())?dispstatus:"1";
		  hmList = quoteProdAllot.getList(dispstatus,pageCount, pageIndex);
		  request.setAttribute("hmList", hmList);
		  RequestDispatcher disp = request.getRequestDispatcher(Quoteprodallot_URL);
		  disp.forward(request, response);
	  } catch (Exception ex) {
		  // Failures are printed and logged but not rethrown, so callers cannot tell that no page
		  // was forwarded.
		  ex.printStackTrace();
		  System.out.println(ex.getMessage());
		  log.writeLog("ERROR", "", "", "quoteprodallot", "toMan()", ex.getMessage());
	  }
  }
  

}
