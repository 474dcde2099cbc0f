/*
 * Serves the quote forecast pages. Each GET or POST reads its request parameters and turns any
 * missing one into an empty string, works out paging, and then picks an action from the act
 * parameter. Every action calls the session bean in quoteFore and ends by forwarding to one of
 * three JSP paths, with its results in request attributes. Saving and checking run as a chain:
 * toCheck checks the bill and then calls toSave. toSave stores the header data and then calls
 * toMan, which queries the paged list and forwards to the main page.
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

public class quoteforecast extends HttpServlet {
 
  /**
   * This type is set only on GET; a direct POST reaches doPost without it being set here.
   */
  private static final String CONTENT_TYPE = "text/html; charset=GBK";
 
  /**
   * Created once in init and then used by every request that this servlet instance handles.
   */
  private QuoteForecastSesEJBBean quoteFore = null;
  Logger log = new Logger(); 
  
  private static final String Quoteforecast_URL = 
   "/quote/quote_forecast.jsp";
  
	  private static final String Quoteforecast_Stock_Edit_URL = 
		   "/quote/quote_forecast_stock.jsp";
  
 private static final String Quoteforecast_manufacture_Edit_URL = 
  "/quote/quote_forecast_manufacture.jsp";
  
  
  /**
   * Any exception while building the bean is printed, logged and rethrown as a ServletException,
   * so the container does not put this servlet into service.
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
     // Each parameter read below goes from null to an empty string, so later equals and trim calls
     // on it cannot throw.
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
     
     /**取状态*/
		 String dispstatus = request.getParameter("dispstatus");
     if (dispstatus == null) dispstatus = "";
   
		 /**取增值率*/
		 String proliferate = request.getParameter("proliferate");
     if (proliferate == null) proliferate = "";
		
     //把找到的单据编号传到页面
     request.setAttribute("listnoS",listno);
     request.setAttribute("dispstatusS",dispstatus);
     request.setAttribute("asktypeS",asktype);
     
     String myPageCount = request.getParameter("myPageCount");
     String myPageIndex = request.getParameter("myPageIndex");
     PageControl pagecontrol =  new PageControl("");
     
     HttpSession session = request.getSession();
		 String usr_id = (String) session.getAttribute("usr_id");             
     // Page size defaults to the per-user value from PageControl for the session's usr_id, which
     // is null if the session holds none. Page index starts at 1.
     int pageCount = pagecontrol.getDefaultPageNum("",usr_id); 
     int pageIndex = 1;
    
     
     // A non-numeric value makes Integer.parseInt throw NumberFormatException out of doPost before
     // any action runs. For example, myPageCount=20 and myPageIndex=3 reach getList as 20 and 3.
     if (myPageCount!= null)  pageCount = Integer.parseInt(myPageCount);
     if (myPageIndex!= null)  pageIndex = Integer.parseInt(myPageIndex);
    
    // The object is filled only when listno is non-blank and is not the text "null" in any case.
    // Otherwise toSave and toCheck receive it empty; for example, " NULL " trims to "NULL" and is
    // skipped.
    QuoteForecasthData quoteFHdata = new QuoteForecasthData();//实例化
    
     
     if(!"".equals(listno.trim())&&!"null".equalsIgnoreCase(listno.trim())){//当单据编号不为空时就往这记数据
	      quoteFHdata.setListno(listno);
        quoteFHdata.setExrate(exrate);
        quoteFHdata.setDrawbackrate(drawbackrate);
        quoteFHdata.setCostprfmarg(costprfmarg);
        quoteFHdata.setFobprice(fobprice);
        quoteFHdata.setProliferate(proliferate);
     }
      
      
     // Because act was already defaulted to empty, a missing or blank act shows the list just as
     // act=toMan does; any unknown value ends in a ServletException.
     if (act==null||act.trim().length()==0||"".equals(act)) {//当为空或者为空串时      
       this.toMan(request,response,pageCount,pageIndex,dispStat,showAsktype);
     }
     else if (act.equals("toMan")){      //toMan（具体页面）
       this.toMan(request,response,pageCount,pageIndex,dispStat,showAsktype);
     }
     else if(act.equals("ShowCheckPage")){
		 	 // The check page gets the raw listno, asktype and dispstatus rather than the list
		 	 // filters.
		 	 this.ShowCheckPage(request,response,pageCount,pageIndex,listno,asktype,dispstatus);
		 }
		 else if(act.equals("toSave")){
		 	 this.toSave(request,response,pageCount,pageIndex,dispStat,showAsktype,quoteFHdata);
		 }
		 else if(act.equals("toCheck")){
     this.toCheck(request,response,pageCount,pageIndex,dispStat,showAsktype,quoteFHdata);
		 }
		 else		
		 	 throw new ServletException("--------Error:quotegesask.doPost():指定的重定向标志值(act)有错");
}
  

  /*Method: toCheck()------------------------检测页面用的*/    
  private void toCheck(HttpServletRequest request, HttpServletResponse response,
   int pageCount,
   int pageIndex,
   String dispStat,
   String showAsktype,
   QuoteForecasthData quoteFHdata
) throws ServletException 
{  
	   try{   
		  
		    // The order matters: the bill is checked by its listno first, then toSave stores the
		    // form data and redraws the list. A failure at any step skips the later ones and is
		    // rethrown wrapped with its cause.
		    quoteFore.toCheck(quoteFHdata.getListno());
			this.toSave(request,response,pageCount,pageIndex,dispStat,showAsktype,quoteFHdata);
			
		 }
		  catch (Exception e){
		   e.printStackTrace();
		   throw new ServletException("----Error:quoteforecast.toCheck():出错!---" + e.getMessage(), e);
		 }            
	
}
  /*Method: toSave()------------------------保存运算后的数据*/    
  private void toSave(HttpServletRequest request, HttpServletResponse response,
   int pageCount,
   int pageIndex,
   String dispStat,
   String showAsktype,
   QuoteForecasthData quoteFHdata
   
) throws ServletException//保存到表头
  {  
	   try{   
		 
		    // Saves the header fields gathered in doPost, then reuses toMan so that the response
		    // is the refreshed list page.
		    quoteFore.toSave(quoteFHdata);
		    this.toMan(request,response,pageCount,pageIndex,dispStat,showAsktype);
		 }
		  catch (Exception e){
		   e.printStackTrace();
		   throw new ServletException("----Error:quoteforecast.toSave():出错!---" + e.getMessage(), e);
		 }            
	
} 
  /**
   * Method: ShowCheckPage()------------------------显示检测页面
   */    
  private void ShowCheckPage(HttpServletRequest request, HttpServletResponse response,
   int pageCount,
   int pageIndex,
   String listno,
   String asktype,
   String dispstatus)
   {
   	 // The stock page is the default. If asktype is neither S nor P in any case, no data is
   	 // fetched and the stock page is shown with hmList null.
   	 String dist = Quoteforecast_Stock_Edit_URL;
   	 HashMap hmList = null;
    
   	try{
    
       // S selects the stock query and page; P selects the manufacture query and page.
       if("S".equalsIgnoreCase(asktype)&&asktype!=null){//库存查询的
 	     dist = Quoteforecast_Stock_Edit_URL;
	     hmList = quoteFore.ShowCheckPageByS(listno);//显示检测页面的数据
       }
       else if("P".equalsIgnoreCase(asktype)&&asktype!=null){//生产采购的
	     dist = Quoteforecast_manufacture_Edit_URL;
 	     hmList = quoteFore.ShowCheckPageByP(listno);//显示检测页面的数据
       } 
       // dispstatus is passed through to the check page as its own attribute.
       request.setAttribute("dispstatus",dispstatus);
       request.setAttribute("hmList",hmList);
	   request.getRequestDispatcher(dist).forward(request, response);
    }
    catch(Exception ex){
      // Errors here are printed and logged but not rethrown, so doPost returns normally.
      ex.printStackTrace();
      System.out.println(ex.getMessage());
      this.log.writeLog("ERROR","","","quotegesask","toMan()",ex.getMessage());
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
      //进入页面显示询价单
      HashMap hmList = null;    
      // Null values become empty strings before the query; coming from doPost they already arrive
      // non-null.
      String qstatus = stat == null ? "" : stat;
      String qasktype = showAsktype == null? "" : showAsktype;

      // getList receives the page size, page index, status filter and ask type filter, in that
      // order.
      hmList = quoteFore.getList(pageCount,pageIndex,qstatus,qasktype);
      
      // saveAsktype is read straight from the request. The values caigou and shengchan add
      // SaveHtml=S for the JSP, and both branches forward to the same list page.
      String saveAsktype=request.getParameter("saveAsktype");
      if(saveAsktype==null)saveAsktype="";
      request.setAttribute("hmList",hmList);
      request.setAttribute("stat",stat);
      System.out.println("qasktype是"+qasktype);
      
      if(saveAsktype.equals("caigou")||saveAsktype.equals("shengchan") ){
    	  System.out.println("进入了采购页面");
      request.setAttribute("SaveHtml","S");
      request.getRequestDispatcher(Quoteforecast_URL).forward(request, response);
      }else{
    	  System.out.println("进入了主页面");
      request.getRequestDispatcher(Quoteforecast_URL).forward(request, response);
      }
    }
    catch(Exception ex){
      ex.printStackTrace();
      System.out.println(ex.getMessage());
      this.log.writeLog("ERROR","","","quoteforecast","toMan()",ex.getMessage());
      throw new ServletException("----Error:quoteforecast.toMan():出错!---" + ex.getMessage(), ex);
    }
} 
 
}
