/*
 * Serves the approval side of quote forecasts with the same parameter handling as the forecast
 * servlet: missing parameters become empty strings, paging comes from PageControl or the request,
 * and act picks the action. The session bean in quoteFore is created once in init and shared by
 * every request. Approving runs toCheckBill, which saves the form data, checks the bill, records
 * the pass and lists again through toMan. That list is always queried with status "2".
 * ShowCheckPage forwards to a stock or manufacture approval page.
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

import speerprice.QuoteForecastSesEJBBean;
import speerprice.QuoteForecasthData;

public class quoteforecastapprove extends HttpServlet {
 
  /**
   * This type is set only on GET; a direct POST reaches doPost without it being set here.
   */
  private static final String CONTENT_TYPE = "text/html; charset=GBK";
 
  /**
   * Built once in init and shared by every request to this servlet instance.
   */
  private QuoteForecastSesEJBBean quoteFore = null;
  Logger log = new Logger(); 
  
  private static final String QuoteforecastApprove_URL = 
  "/quote/quote_forecast_approve.jsp";
  
  private static final String QuoteforecastApprove_Stock_Edit_URL = 
  "/quote/quote_forecast_stock_approve.jsp";
  
  private static final String QuoteforecastApprove_manufacture_Edit_URL = 
  "/quote/quote_forecast_manufacture_approve.jsp";
  
  
  
  /**
   * A failure to build the bean is printed, logged and rethrown as a ServletException, so the
   * servlet is not put into service.
   */
  public void init() throws ServletException{
    try {
      quoteFore = new  QuoteForecastSesEJBBean();    
    } catch (Exception ex){
      ex.printStackTrace();
      this.log.writeLog("ERROR","","","quotegesask","init()",ex.getMessage());
   throw new ServletException("----Error:quoteforecast.init():ClassCast:初始化EJB出错!---" + ex.getMessage());
  }
}
  
  
  public void doGet(HttpServletRequest request, HttpServletResponse response) 
    throws ServletException, IOException {
    // Sets the GBK content type, then handles the GET exactly like a POST.
    response.setContentType(CONTENT_TYPE);
    doPost(request, response);
  }
  
  public void doPost(HttpServletRequest request, HttpServletResponse response) 
    throws ServletException, IOException {
     // Each parameter read below goes from null to an empty string, so the trim and equals calls
     // later cannot throw.
     String act = request.getParameter("act");
		 if (act == null) act = "";  
		 /**取项目*/
     String mod_id = request.getParameter("mod_id");
     if (mod_id == null) mod_id = "";
     
     String dispStat = request.getParameter("dispStat");    
		 if (dispStat == null) dispStat = "";  
		 
		 
		 /**是哪个页面*/
		 String asktype = request.getParameter("asktype");    
		 if (asktype == null) asktype = "";  
		 
		 String showAsktype = request.getParameter("showAsktype");    
		 if (showAsktype == null) showAsktype = ""; 
		 
		 /**取单据编号*/
		 String listno = request.getParameter("listno");    
		 if (listno == null) listno = "";  
		 
		 /**取汇率*/
		String exrate = request.getParameter("exrate");
     if (exrate == null) exrate = "";
    
     /**取退税率*/
		 String drawbackrate  = request.getParameter("drawbackrate");
     if (drawbackrate  == null) drawbackrate  = "";
     
     /**成本利润率*/
		 String costprfmarg  = request.getParameter("costprfmarg");
     if (costprfmarg == null) costprfmarg  = "";
		 
     /**取FOB报价*/
		 String fobprice  = request.getParameter("fobprice");
     if (fobprice == null) fobprice  = "";
     
   
   
		 /**取增值率*/
		 String proliferate = request.getParameter("proliferate");
     if (proliferate == null) proliferate = "";
     
		 // fobaudprice and audmind are the approval fields; they are stored on the data object
		 // along with the others.
		 String fobaudprice = request.getParameter("fobaudprice");
     if (fobaudprice == null) fobaudprice = "";
     
	      /**取审批意见*/
		 String audmind = request.getParameter("audmind");
     if (audmind == null) audmind = "";
     
     
     String myPageCount = request.getParameter("myPageCount");
     String myPageIndex = request.getParameter("myPageIndex");
     PageControl pagecontrol =  new PageControl("");
     
     HttpSession session = request.getSession();
		 String usr_id = (String) session.getAttribute("usr_id");             
     // Page size defaults to the per-user value for the session's usr_id, and the page index
     // starts at 1; both can be overridden below.
     int pageCount = pagecontrol.getDefaultPageNum("",usr_id); 
     int pageIndex = 1;
    
     
     // A non-numeric myPageCount or myPageIndex makes Integer.parseInt throw NumberFormatException
     // out of doPost before any action runs.
     if (myPageCount!= null)  pageCount = Integer.parseInt(myPageCount);
     if (myPageIndex!= null)  pageIndex = Integer.parseInt(myPageIndex);
    
    QuoteForecasthData quoteFHdata = new QuoteForecasthData();//实例化
    
     
     // The object is filled only for a listno that is non-blank and not the text "null" in any
     // case; otherwise toCheckBill saves an empty object.
     if(!"".equals(listno.trim())&&!"null".equalsIgnoreCase(listno.trim())){//当单据编号不为空时就往这记数据
	      quoteFHdata.setListno(listno);
        quoteFHdata.setExrate(exrate);
        quoteFHdata.setDrawbackrate(drawbackrate);
        quoteFHdata.setCostprfmarg(costprfmarg);
        quoteFHdata.setFobprice(fobprice);
        quoteFHdata.setProliferate(proliferate);
        System.out.println("fobaudprice是"+fobaudprice);
        quoteFHdata.setFobaudprice(fobaudprice);
        quoteFHdata.setAudmind(audmind);
     }
      
      
     // A blank act lists like toMan. Only toMan, ShowCheckPage and toCheckBill are accepted by
     // name, and anything else throws a ServletException.
     if (act==null||act.trim().length()==0||"".equals(act)) {//当为空或者为空串时      
       this.toMan(request,response,pageCount,pageIndex,dispStat,showAsktype);
     }
     else if (act.equals("toMan")){      //toMan（具体页面）
       this.toMan(request,response,pageCount,pageIndex,dispStat,showAsktype);
     }
     else if (act.equals("ShowCheckPage")){
       this.ShowCheckPage(request,response,pageCount,pageIndex,listno,asktype);
     }
     else if(act.equals("toCheckBill")){
     this.toCheckBill(request,response,pageCount,pageIndex,dispStat,showAsktype,quoteFHdata);
		 }
		 else		
		 	 throw new ServletException("--------Error:quotegesask.doPost():指定的重定向标志值(act)有错");
}
  

  
   /*Method: toCheckBill()-----报价行审批通过*/
   private void toCheckBill(HttpServletRequest request, HttpServletResponse response,
   int pageCount,
   int pageIndex,
   String dispStat,
   String showAsktype,
   QuoteForecasthData quoteFHdata
) throws ServletException 
{  
	   try{   
		// These three values are read only here, default to empty, and go to Qdopass in the order
		// stfnum, quotgesasknum, goonum.
		String goonum = request.getParameter("goonum");
     if (goonum == null) goonum = "";
		String quotgesasknum = request.getParameter("quotgesasknum");
     if (quotgesasknum == null) quotgesasknum = "";
		String stfnum = request.getParameter("stfnum");
     if (stfnum == null) stfnum = "";
		       // The steps run in sequence: save the form data, check the bill by listno, record
		       // the pass, then redraw the list. An exception at any step skips the later ones,
		       // and the calls already made are not reversed here.
		       quoteFore.toSave(quoteFHdata);
		     	 quoteFore.toCheckBill(quoteFHdata.getListno());	
		     	
               quoteFore.Qdopass(stfnum,quotgesasknum,goonum);
		  
		    this.toMan(request,response,pageCount,pageIndex,dispStat,showAsktype);
		 }
		  catch (Exception e){
		   e.printStackTrace();
		   throw new ServletException("----Error:quoteforecastapprove.toCheckBill():出错!---" + e.getMessage(), e);
		 }            
	
}
 
  
  /**
   * Method: ShowCheckPage()
   */    
  private void ShowCheckPage(HttpServletRequest request, HttpServletResponse response,
   int pageCount,
   int pageIndex,
   String listno,
   String asktype) throws ServletException
   {
   	 // The stock approval page is the default. If asktype is neither S nor P, nothing is fetched
   	 // and that page is shown with hmList null.
   	 String dist = QuoteforecastApprove_Stock_Edit_URL;
   	 HashMap hmList = null;
    
   	try{
    
       if("S".equalsIgnoreCase(asktype)&&asktype!=null){
 	     dist = QuoteforecastApprove_Stock_Edit_URL;
	     hmList = quoteFore.ShowCheckPageByS(listno);//显示检测页面的数据
       }
       else if("P".equalsIgnoreCase(asktype)&&asktype!=null){
	     dist = QuoteforecastApprove_manufacture_Edit_URL;
 	     hmList = quoteFore.ShowCheckPageByP(listno);//显示检测页面的数据
       } 
       request.setAttribute("hmList",hmList);
	   request.getRequestDispatcher(dist).forward(request, response);
    }
    catch(Exception ex){
      // Failures are printed, logged, then rethrown wrapped with their cause, so doPost fails too.
      ex.printStackTrace();
      System.out.println(ex.getMessage());
      this.log.writeLog("ERROR","","","quotegesask","toMan()",ex.getMessage());
      throw new ServletException("----Error:quoteforecastapprove.ShowCheckPage():出错!---" + ex.getMessage(), ex);
   }
   
  }
  /**
   * Method: toMan()
   */   
  private void toMan(HttpServletRequest request, HttpServletResponse response,
   int pageCount,
   int pageIndex,
   String stat,
   String showAsktype
   ) throws ServletException
{
    try{
      //进入页面显示待审批的询价单
      HashMap hmList = null;
    
      // The list is always fetched with status "2" and an empty ask type, whatever stat and
      // showAsktype hold; stat is only echoed to the page.
      hmList = quoteFore.getList(pageCount,pageIndex,"2","");
     
      request.setAttribute("hmList",hmList);
      request.setAttribute("stat",stat);
      request.getRequestDispatcher(QuoteforecastApprove_URL).forward(request, response);
    }
    catch(Exception ex){
      ex.printStackTrace();
      System.out.println(ex.getMessage());
      this.log.writeLog("ERROR","","","quoteforecast","toMan()",ex.getMessage());
      throw new ServletException("----Error:quoteforecastapprove.toMan():出错!---" + ex.getMessage(), ex);
    }
} 
 
}
