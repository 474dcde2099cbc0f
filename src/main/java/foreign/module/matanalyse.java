/*
 * Serves a quote analysis screen by sending each request, according to its act parameter, to a
 * local session bean that is created once in init and held in quoteMata for later requests. A
 * missing or empty act, or toMan, lists records through getList and forwards to the list JSP. The
 * other recognised actions call the bean and store its boolean outcome as a request attribute.
 * They then fall into ShowEditPage, which loads the edit data for the same stocklistno and
 * forwards to the edit JSP. Failures are rethrown as ServletException, except in the list view,
 * which only logs them.
 */
package foreign.module;

import common.PageControl;
import common.log.Logger;

import java.io.IOException;
import java.util.HashMap;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import speerprice.QuoteMatanalyseSesEJBLocal;
import speerprice.QuoteMatanalyseSesEJBLocalHome;
import speerprice.QuoteMatanalysehBean;

public class matanalyse extends HttpServlet
{
	private static final String CONTENT_TYPE = "text/html; charset=GBK";
	/**
	 * Set once in init, and every action method calls through this single reference, so it is
	 * shared by all requests this servlet instance handles.
	 */
	private QuoteMatanalyseSesEJBLocal quoteMata = null;
	private QuoteMatanalyseSesEJBLocalHome quoteHome = null;
    Logger log=new Logger();
    private static final String Matanalyse_URL="/quote/quote_matanalyse.jsp";
    private static final String Matanalyse_Edit_URL="/quote/quote_matanalyse_edit.jsp";
	//Initialize global variables
	public void init() throws ServletException
	{
		try
		{
			// Looks up the home under its JNDI name, narrows it and creates the bean; any failure
			// is logged and rethrown as ServletException, so the container does not put the
			// servlet into service.
			Context initial = new InitialContext();
	        Object objref = initial.lookup("QuoteMatanalyseSesEJBLocal");
	        quoteHome= (QuoteMatanalyseSesEJBLocalHome)PortableRemoteObject.narrow(objref,QuoteMatanalyseSesEJBLocalHome.class);
	        quoteMata=quoteHome.create();
		}catch(Exception ex){
			ex.printStackTrace();
			log.writeLog(Logger.ERROR,"","","matanalyse","init()",ex.getMessage());
			throw new ServletException("----Error:matanalyse.init():ClassCast:初始化EJB出错!---"+ex.getMessage());
		}

	}


    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
            {
        // Only the GET path sets the content type before it hands over to doPost's handling.
        response.setContentType(CONTENT_TYPE);
        doPost(request, response);
    }


    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
            {
        //查询条件
        String act = request.getParameter("act") == null ? "" : request.getParameter("act");
        String mod_id = request.getParameter("mod_id") == null ? "" : request.getParameter("mod_id");
        String seqno = request.getParameter("seqno") == null ? "" : request.getParameter("seqno");

        // A blank dispStat is replaced by "1" inside toMan.
        String dispStat = request.getParameter("dispStat") == null ? "" : request.getParameter("dispStat");

        String stocklistno = request.getParameter("stocklistno") == null ? "" : request.getParameter("stocklistno");
        String stockprice = request.getParameter("stockprice") == null ? "" : request.getParameter("stockprice");
        String stockamt = request.getParameter("stockamt") == null ? "" : request.getParameter("stockamt");
        String feeamt = request.getParameter("feeamt") == null ? "" : request.getParameter("feeamt");

        // The price fields are copied only when stocklistno is non-blank; otherwise an empty bean
        // reaches toSavePrice and priceCheck. Values go in as raw strings, and a missing parameter
        // becomes "".
        QuoteMatanalysehBean mataHBean = new QuoteMatanalysehBean();
        if(stocklistno != null && !"".equals(stocklistno.trim())){
            mataHBean.setStocklistno(stocklistno);
            mataHBean.setStockprice(stockprice);
            mataHBean.setStockamt(stockamt);
            mataHBean.setFeeamt(feeamt);
        }

        String myPageCount = request.getParameter("myPageCount");
        String myPageIndex = request.getParameter("myPageIndex");

        PageControl pagecontrol = new PageControl("");
        javax.servlet.http.HttpSession session = request.getSession() ;
        String usr_id = (String) session.getAttribute("usr_id") ;
        String stfcod = (String) session.getAttribute("stfcod") ;

        // Page size defaults to the user's stored setting and page index to 1; myPageCount and
        // myPageIndex override them and must be integer text for parseInt. Both are used only by
        // the list view.
        int pageCount = pagecontrol.getDefaultPageNum("", usr_id);
        int pageIndex = 1;

		if(myPageCount!=null)
			pageCount = Integer.parseInt(myPageCount);

		if(myPageIndex!=null)
			pageIndex = Integer.parseInt(myPageIndex);

        // No act and act=toMan both show the list; the four other recognised values each end by
        // forwarding to the edit page, and any other value raises ServletException.
        if(act==null||act.trim().length()==0|| "".equals(act)){
            //进入界面，显示状态
            toMan(request, response, dispStat, pageCount, pageIndex);
        }else if(act.equals("toMan")){
            //重新显示页面
            toMan(request, response, dispStat, pageCount, pageIndex);

        }else if(act.equals("ShowEditPage")){
            //显示处理分析编辑页面
            ShowEditPage(stocklistno, request, response);

        }else if(act.equals("quotePriceCheck")){
            //对方报价是否满足我方底线
            quotePriceCheck(request, response, stocklistno, seqno);

        }else if(act.equals("toSavePrice")){
            //保存我方意向价格
            toSavePrice(request, response, stocklistno, seqno, mataHBean);

        }else if(act.equals("priceCheck")){
            //我方告诉底线/预期处理分析
            priceCheck(request, response, stocklistno,seqno,mataHBean);

        }else{
            throw new ServletException("--------Error:matanalyse.doPost():指定的重定向标志值(act)有错");
        }
    }

    private void priceCheck(HttpServletRequest request,
                            HttpServletResponse response,
                            String stocklistno,
                            String seqno,
                            QuoteMatanalysehBean mataHBean) throws ServletException {
        // The attribute must be set before ShowEditPage, because the forward there is what renders
        // it; the edit JSP receives priceCheckResult as the string "true" or "false".
        boolean priceCheckResult = false;
        try {
            priceCheckResult = quoteMata.priceCheck(stocklistno, seqno,mataHBean);
            request.setAttribute("priceCheckResult",new Boolean(priceCheckResult).toString());
            ShowEditPage(stocklistno, request, response);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ServletException("----Error:matanalyse.priceCheck():出错!---" + e.getMessage(), e);
        }
    }

    private void toSavePrice(HttpServletRequest request,
                             HttpServletResponse response,
                             String stocklistno,
                             String seqno,
                             QuoteMatanalysehBean mataHBean) throws ServletException {
        boolean savePriceResult = false;
        try {
            // Follows the same pattern as priceCheck, but the outcome of savePrice is published as
            // savePriceResult.
            savePriceResult = quoteMata.savePrice(stocklistno, seqno,mataHBean);
            request.setAttribute("savePriceResult",new Boolean(savePriceResult).toString());
            ShowEditPage(stocklistno, request, response);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ServletException("----Error:matanalyse.toSavePrice():出错!---" + e.getMessage(), e);
        }
    }

    private void quotePriceCheck(HttpServletRequest request, HttpServletResponse response, String stocklistno, String seqno) throws ServletException {
        boolean quotePriceCheckresult = false;
        try {
            // Takes no price bean, only stocklistno and seqno, and the result goes out as
            // quotePriceCheckresult, spelled with a lowercase r.
            quotePriceCheckresult =  quoteMata.quotePriceCheck(stocklistno, seqno);
            request.setAttribute("quotePriceCheckresult",new Boolean(quotePriceCheckresult).toString());
            //进入分析页面
            ShowEditPage(stocklistno, request, response);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ServletException("----Error:matanalyse.quotePriceCheck():出错!---" + e.getMessage(), e);
        }
    }

    private void ShowEditPage(String stocklistno,HttpServletRequest request, HttpServletResponse response) throws ServletException {
        //显示处理分析编辑页面
        HashMap hmList = new HashMap();
        try {
            // The map from showEditPage replaces the empty HashMap created above and is published
            // as hmList for the edit JSP.
            hmList = quoteMata.showEditPage(stocklistno);
            request.setAttribute("hmList", hmList);
            request.getRequestDispatcher(Matanalyse_Edit_URL).forward(request, response);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ServletException("----Error:matanalyse.ShowEditPage():出错!---" + e.getMessage(), e);
        }
    }

    private void toMan(HttpServletRequest request, HttpServletResponse response,String dispstatus,int pageCount, int pageIndex) {

        try {
            HashMap hmList = null;
            // Example: an absent dispStat arrives from doPost as "", which becomes "1" here before
            // getList is called with it and the paging values.
            dispstatus = dispstatus == null|| "".equals(dispstatus.trim()) ? "1" : dispstatus;
            hmList = quoteMata.getList(dispstatus,pageCount,pageIndex);
            request.setAttribute("hmList", hmList);
            request.getRequestDispatcher(Matanalyse_URL).forward(request, response);

        } catch (Exception ex) {
            ex.printStackTrace();
			System.out.println(ex.getMessage());
			log.writeLog(Logger.ERROR,"","","matanalyse","toMan()",ex.getMessage());
        }
    }
}
