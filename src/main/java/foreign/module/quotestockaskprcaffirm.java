/*
 * Serves the average wholesale price confirmation pages. doPost reads the ask number, sequence
 * number, goods number and price, fills a QuoteStockAllotData when the ask number is present,
 * resolves paging and dispatches on "act". toMan lists records through the shared quoteStock bean
 * and forwards to the list JSP. ShowCheckPage loads the check view for the given data and forwards
 * to the check JSP. toCheckQuoteRec runs a record check, stores its result and then hands off to
 * ShowCheckPage, so both reach the JSP in one request.
 */
package foreign.module;

import common.PageControl;
import common.log.Logger;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import speerprice.QuoteStockAllotBean;
import speerprice.QuoteStockAllotData;
import speerprice.QuoteStockAllotSesEJBBean;

/**
 * Description:批售均价确认
 */
public class quotestockaskprcaffirm extends HttpServlet {
  private static final String CONTENT_TYPE = "text/html; charset=GBK";
  /**
   * Built once in init and shared by all requests to this servlet.
   */
  private QuoteStockAllotSesEJBBean quoteStock = null;
  Logger log = new Logger();
  
  /**
   * List view used by toMan; the check view below is used by ShowCheckPage and toCheckQuoteRec.
   */
  private static final String QuoteStock_URL = "/quote/quote_stockaskprcaffirm.jsp";
  private static final String QuoteStockCheck_URL = "/quote/quote_stockaskprcaffirm_check.jsp";
  public void init() throws ServletException {
    try {
    	
      // A failure is logged and turned into a ServletException, so the servlet is not put into
      // service.
      quoteStock = new QuoteStockAllotSesEJBBean();
    }
    catch (Exception ex) {
      ex.printStackTrace();
      log.writeLog("ERROR", "", "", "quotestockallot", "init()", ex.getMessage());
      throw new ServletException(
          "----Error:quotestockallot.init():ClassCast:初始化EJB出错!---" +
          ex.getMessage());
    }
  }

  public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    response.setContentType(CONTENT_TYPE);
    doPost(request, response);
  }

  public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
      IOException {

	try{
    String act=request.getParameter("act")==null?"":request.getParameter("act");
    boolean isadmin=false;
    HttpSession session = request.getSession();
    String usr_id = (String)session.getAttribute("usr_id");
    QuoteStockAllotBean quoteStockBean = new QuoteStockAllotBean();
    QuoteStockAllotData quoteDData=new QuoteStockAllotData();
    
    //询价编号  序号
    String quotgesasknum = (request.getParameter("quotgesasknum") == null) ? ""
			: request.getParameter("quotgesasknum");
    String seqno = (request.getParameter("seqno") == null) ? ""
			: request.getParameter("seqno");
    String goonum = (request.getParameter("goonum") == null) ? ""
			: request.getParameter("goonum");
    String price = (request.getParameter("price") == null) ? ""
			: request.getParameter("price");
    String factoryasknum = (request.getParameter("factoryasknum") == null) ? ""
			: request.getParameter("factoryasknum");
    
	// Only the ask number is required here, so sequence number, goods number and price may still
	// be "".
	if (!"".equals(quotgesasknum)) {
		//商家询价编码
	quoteDData.setQuotgesasknum(quotgesasknum);
		//序号
	quoteDData.setOriseqno(seqno);
		//商品编码
	quoteDData.setGoonum(goonum);
		//商家批售均价
	quoteDData.setStockprice(price);
	
	}
    String myPageCount = request.getParameter("myPageCount");
    String myPageIndex = request.getParameter("myPageIndex");

    PageControl pagecontrol = new PageControl("");
    int pageCount = pagecontrol.getDefaultPageNum("", usr_id);
    int pageIndex = 1;

// Same paging rule as the allotment servlet: request values override the per-user page size and
// page 1, and a non-numeric value throws.
if(myPageCount!= null)    pageCount = Integer.parseInt(myPageCount);
if(myPageIndex!= null)    pageIndex = Integer.parseInt(myPageIndex);
// A blank or whitespace-only act shows the list, the same as "toMan".
if (act == null || act.trim().length() == 0|| "".equals(act))  this.toMan(request, response, "",pageCount,pageIndex);
else if (act.equals("toMan"))         this.toMan(request, response, "",pageCount,pageIndex);
else if (act.equals("ShowCheckPage")) this.ShowCheckPage(request,response,quoteDData,pageCount,pageIndex,quotgesasknum);

else if (act.equals("toCheckQuoteRec"))  this.toCheckQuoteRec(request, response, quoteDData,pageCount,pageIndex,quotgesasknum);

else if(act.equals("doCancel"))  this.doCancel(request, response, quoteStockBean,isadmin,usr_id,quotgesasknum);
else  throw new ServletException("--------Error:quoteStockaskapprove.doPost():指定的重定向标志值(act)有错,-----------");

	}catch(Exception e){
		// Any failure, including an unknown act, is rethrown with the original exception as its
		// cause.
		e.printStackTrace();
		System.out.println("e.getMessage()"+e.getMessage());
		throw new ServletException("----Error:quotestockaskprcaffirm.doPost():出错!---" + e.getMessage(), e);
	}
  
  }


    /**
       * 检查报价记录，结果放入checkquoterecbln后重新显示确认页面
       * @param request
       * @param response
       */
      private void toCheckQuoteRec(HttpServletRequest request, HttpServletResponse response,QuoteStockAllotData quoteDData, int pageCount, int pageIndex,String quotgesasknum) {
    	  // Starts true and is ANDed once, so the stored value equals what
    	  // quoteStock.toCheckQuoteRec returns.
    	  boolean checkquoterecbln=true;
      	
      	try {
      		checkquoterecbln&=quoteStock.toCheckQuoteRec(quoteDData.getQuotgesasknum(), quoteDData.getGoonum(), quoteDData.getStockprice(), quoteDData.getOriseqno());
      		
      		// The result is stored as "true" or "false" under checkquoterecbln before the check
      		// page is shown again with the same data; if the check throws, only a stack trace is
      		// printed.
      		request.setAttribute("checkquoterecbln", new Boolean(checkquoterecbln).toString());
      		ShowCheckPage(request,response,quoteDData,pageCount,pageIndex,quotgesasknum);
      		
      	} catch (Exception e) {
      		e.printStackTrace();
      	}
      }
  
  
/**
 * 批售均价确认
 * @param request
 * @param response
 */
  private void ShowCheckPage(HttpServletRequest request, HttpServletResponse response,
          QuoteStockAllotData quoteDData, int pageCount, int pageIndex,String quotgesasknum) {
    HashMap hmList = null;    
	try{
      hmList = quoteStock.ShowCheckPage(quoteDData, pageCount, pageIndex);
      // The ask number is passed through to the JSP alongside the page of records.
      request.setAttribute("quotgesasknum", quotgesasknum);
      request.setAttribute("hmList", hmList);
      request.getRequestDispatcher(QuoteStockCheck_URL).forward(request, response);
    }
    catch (Exception ex) {
    	ex.printStackTrace();
    	System.out.println(ex.getMessage());
      // Errors are printed and logged but not rethrown, so nothing may be forwarded.
      log.writeLog("ERROR", "", "", "Stkakpraff", "toMan()", ex.getMessage());
    }
    
  }
  
  /**
    * 询价单签批管理(到)
    * @param request
    * @param response
    */
   private void toMan(HttpServletRequest request, HttpServletResponse response,String usr_id,int pageCount,int pageIndex) {
     HashMap hmList = null;

     try {
      // Passes "1" as the first getList argument, where the allotment list passes "".
      hmList = quoteStock.getList("1", pageCount, pageIndex);
       request.setAttribute("hmList", hmList);
       request.getRequestDispatcher(QuoteStock_URL).forward(request, response);
     }
     catch (Exception ex) {
       log.writeLog("ERROR", "", "", "Stkakpraff", "toMan()", ex.getMessage());
     }
     
   }
   /**
    * 取消询报价单
    * @param request
    * @param response
    */
   private void doCancel(HttpServletRequest request, HttpServletResponse response,QuoteStockAllotBean quoteStockBean,boolean isadmin,String usr_id,String quotgesasknum) {
   }
}
