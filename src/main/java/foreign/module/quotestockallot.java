/*
 * Serves the stock-allotment quote pages. doGet sets a GBK content type and hands off to doPost.
 * doPost reads the ask number, sequence number, stock count, goods number, price and ask type,
 * packs them into a QuoteStockAllotData, resolves paging and dispatches on the "act" parameter.
 * toMan loads one page of records from the shared quoteStock bean and forwards to the JSP; toCheck
 * runs a check, stores its result and then reuses toMan to show the list again; doSearch writes
 * matching records as a rows/row/cell XML document. The bean is built once in init and every
 * request uses it, so init must succeed before any request is handled.
 */
package foreign.module;

import common.PageControl;
import common.log.Logger;
import common.utils.Utils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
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
 * 描述： 供价询价点价Controller类
 * **/
public class quotestockallot extends HttpServlet {
	/**
	 * Used only on the GET path; doSearch replaces it with a UTF-8 type before it gets the writer.
	 */
	private static final String CONTENT_TYPE = "text/html; charset=GBK";
	/**
	 * Built in init and shared by all requests to this servlet instance.
	 */
	private QuoteStockAllotSesEJBBean quoteStock = null;
	Logger log = new Logger();
	private static final String QuoteStock_URL = "/quote/quote_stockallot.jsp";
	public void init() throws ServletException {
		try {
			// A failure here is logged and turned into a ServletException, which keeps the
			// container from putting the servlet into service.
			quoteStock = new QuoteStockAllotSesEJBBean();
		} catch (Exception ex) {
			ex.printStackTrace();
			log.writeLog("ERROR", "", "", "quotestockallot", "init()", ex.getMessage());
			throw new ServletException("----Error:quotestockallot.init():ClassCast:初始化EJB出错!---" + ex.getMessage());
		}
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setContentType(CONTENT_TYPE);
		doPost(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		try {
			// A missing act becomes "", which the dispatch below handles the same way as "toMan".
			String act = request.getParameter("act") == null ? "" : request.getParameter("act");
			boolean isadmin = false;
			HttpSession session = request.getSession();
			String usr_id = (String) session.getAttribute("usr_id");
			QuoteStockAllotBean quoteStockBean = new QuoteStockAllotBean();
			QuoteStockAllotData quoteDData = new QuoteStockAllotData();
			
			//询价编号  序号

			String quotgesasknum = (request.getParameter("quotgesasknum") == null) ? ""
					: request.getParameter("quotgesasknum");
			String seqno = (request.getParameter("seqno") == null) ? ""
					: request.getParameter("seqno");
			
			String stocksftnum = (request.getParameter("stocksftnum") == null) ? ""
					: request.getParameter("stocksftnum");
			String goonum = (request.getParameter("goonum") == null) ? ""
					: request.getParameter("goonum");
			
			String stockprice = (request.getParameter("stockprice") == null) ? ""
					: request.getParameter("stockprice");
			
			String asktype = (request.getParameter("asktype") == null) ? ""
					: request.getParameter("asktype");

			// Fields are filled only when both the ask number and the sequence number are present;
			// otherwise an empty quoteDData is still passed on to toCheck.
			if (!"".equals(quotgesasknum)&& !"".equals(seqno)) {
				// 商家询价编码
				quoteDData.setQuotgesasknum(quotgesasknum);
				// 序号
				quoteDData.setOriseqno(seqno);
				// 库存数
				quoteDData.setStocksftnum(stocksftnum);
				// 商品编码
				quoteDData.setGoonum(goonum);
				// 商家批售均价
				quoteDData.setStockprice(stockprice);
				// 填了库存数时状态为1，否则为2
				if(!"".equals(stocksftnum)&&stocksftnum!=null&&!"null".equalsIgnoreCase(stocksftnum)){
					quoteDData.setDispstatus("1");
				}else{
					// Reached for an empty stock count and also for the literal text "null" in any
					// letter case, so a stock count of "NULL" also gives status 2.
					quoteDData.setDispstatus("2");
				}

				

			}
			// Both paging values are optional; a non-numeric value makes Integer.parseInt throw,
			// and the outer catch rewraps that as a ServletException.
			String myPageCount = request.getParameter("myPageCount");
			String myPageIndex = request.getParameter("myPageIndex");

			PageControl pagecontrol = new PageControl("");
			// Page size defaults to the value PageControl gives for the session user, and page
			// index defaults to 1; request values override both, e.g. myPageCount=20 and
			// myPageIndex=3 ask for the third page of 20 rows.
			int pageCount = pagecontrol.getDefaultPageNum("", usr_id);
			int pageIndex = 1;

			if (myPageCount != null)
				pageCount = Integer.parseInt(myPageCount);
			if (myPageIndex != null)
				pageIndex = Integer.parseInt(myPageIndex);

			// A blank act, including one of only whitespace, shows the list just as "toMan" does.
			if (act == null || act.trim().length() == 0 || "".equals(act))
				this.toMan(request, response, "", pageCount, pageIndex);
			else if (act.equals("toMan"))
				this.toMan(request, response, "", pageCount, pageIndex);
			else if (act.equals("toCheck"))
				this.toCheck(request, response, quoteDData,asktype, pageCount, pageIndex);

			else if (act.equals("checked"))
				this.checked(request, response, quoteStockBean, isadmin, usr_id,
						quotgesasknum);

			else if (act.equals("doCancel"))
				this.doCancel(request, response, quoteStockBean, isadmin,
						usr_id, quotgesasknum);
			else if (act.equals("search"))
				this.doSearch(request, response, isadmin, usr_id, quotgesasknum);
			else
				throw new ServletException(
						"--------Error:quoteStockaskapprove.doPost():指定的重定向标志值(act)有错,-----------");

		} catch (Exception e) {
			// Every failure in parsing or dispatch, including the exception for an unknown act, is
			// rethrown with the original exception as its cause.
			e.printStackTrace();
			System.out.println("e.getMessage()"+e.getMessage());
			throw new ServletException("----Error:quotestockallot.doPost():出错!---" + e.getMessage(), e);
		}
	
	}

	/**
	 * 询价单签批管理(到)
	 * 
	 * @param request
	 * @param response
	 */
	private void toMan(HttpServletRequest request,
			HttpServletResponse response, String usr_id, int pageCount,
			int pageIndex) {
		HashMap hmList = null;
		try {
			// Passes "" as the first getList argument, while the price-confirmation list passes
			// "1".
			hmList = quoteStock
					.getList("", pageCount, pageIndex);
			request.setAttribute("hmList", hmList);
			request.getRequestDispatcher(QuoteStock_URL).forward(request,
					response);
		} catch (Exception ex) {
			// The error is logged and not rethrown, so nothing may be forwarded to the client.
			log.writeLog("ERROR", "", "", "a0308", "toMan()", ex.getMessage());
		}

	}

	
	/**
	 * 检查是否可以调价，结果放入checkresult后重新显示列表
	 * @param request
	 * @param response
	 * @param quoteDData
	 * @param asktype
	 * @param pageCount
	 * @param pageIndex
	 */
	private void toCheck(HttpServletRequest request,
			HttpServletResponse response, QuoteStockAllotData quoteDData,String asktype,
			int pageCount, int pageIndex) {
		boolean checkresult = true;
		try {
			// The result is stored as the string "true" or "false" under checkresult, and then
			// toMan forwards to the same list page; if the check throws, only a stack trace is
			// printed and no page is forwarded.
			checkresult = quoteStock.toCheck(quoteDData,
					asktype);
			request.setAttribute("checkresult", new Boolean(checkresult)
					.toString());
			toMan(request, response, "", pageCount, pageIndex);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 审核询报价单
	 * 
	 * @param request
	 * @param response
	 */
	private void checked(HttpServletRequest request,
			HttpServletResponse response, QuoteStockAllotBean quoteStockBean,
			boolean isadmin, String usr_id, String quotgesasknum) {
	

	}

	/**
	 * 取消询报价单
	 * 
	 * @param request
	 * @param response
	 */
	private void doCancel(HttpServletRequest request,
			HttpServletResponse response, QuoteStockAllotBean quoteStockBean,
			boolean isadmin, String usr_id, String quotgesasknum) {
		

	}

	/**
	 * Description 询价点价查询，结果以XML输出
	 * **/
	private void doSearch(HttpServletRequest request,
			HttpServletResponse response, boolean isadmin, String usr_id,
			String quotgesasknum) throws ServletException {
	    HashMap hm = null;
	    ArrayList al = null;
	    // Must come before getWriter, because the writer's encoding is fixed by the content type
	    // in force when it is first obtained.
	    response.setContentType("text/html; charset=UTF-8");
		try {
			PrintWriter out = response.getWriter();
			
			// 获取客户ID
			HttpSession session = request.getSession();
			// The customer id from the session is the first search filter; the ask number comes
			// from doPost.
			String CST_ID = (String) session.getAttribute("CST_ID");

			// 接收查询条件
			String helpmark = request.getParameter("helpmark");
			
			if (helpmark == null) {
				helpmark = "";
			} else {
				helpmark = Utils.specialChar(helpmark.trim()); // 名称按转义后的文字保存
			}
			// 库存数
			String stocksftnum = request.getParameter("stocksftnum");
			
			if (stocksftnum == null) {
				stocksftnum = "";
			} else {
				stocksftnum = stocksftnum.trim();
			}
			// 开始时间
			String bdate = request.getParameter("bdate");
		
			if (bdate == null) {
				bdate = "";
			} else {
				bdate = bdate.trim();
			}
			// 结束时间
			String edate = request.getParameter("edate");
		
			if (edate == null) {
				edate = "";
			} else {
				edate = edate.trim();
			}

			// The returned map holds its rows under "Record", each row being a list read by index
			// 0 to 8 below.
			hm = quoteStock.findQuoteStockallot(CST_ID,
					quotgesasknum, stocksftnum, bdate, edate, helpmark);
			if (hm != null) {
				al = (ArrayList) hm.get("Record");
			}
			// The XML header and the rows root are always written, so a null or empty result gives
			// a well-formed empty rows document.
			out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");		
			// 通过XML输出数据
			out.println("<rows>");
			if (al != null && al.size() > 0) {
				String tem_quotgesasknum = "";
				String askdate = "";
				String goonum = "";
				String gooname = "";
				String gooengname = "";
				String standard = "";
				String qty = "";
				String tem_stocksftnum = "";
				String count = "";
				// Each record becomes one row whose id is its zero-based index i, with nine cells
				// in a fixed column order.
				for (int i = 0; i < al.size(); i++) {
					ArrayList arraylist = (ArrayList) al.get(i);
		
					tem_quotgesasknum = arraylist.get(0).toString().trim();
					askdate = arraylist.get(1).toString().trim();
					if(!askdate.equals("")){
						// Keeps only the first ten characters; a non-empty value shorter than ten
						// throws StringIndexOutOfBoundsException, which ends the request through
						// the catch below.
						askdate=askdate.substring(0,10);
					}
					// Goods number, name, English name and spec pass through Utils.specialReal
					// before the XML escaping; the other columns go straight to specialCharForXml.
					goonum = Utils.specialReal(arraylist.get(2).toString().trim());
					gooname = Utils.specialReal(arraylist.get(3).toString().trim());
					gooengname = Utils.specialReal(arraylist.get(4).toString().trim());
					standard = Utils.specialReal(arraylist.get(5).toString().trim());
					qty = arraylist.get(6).toString().trim();
					tem_stocksftnum = arraylist.get(7).toString().trim();
					count = arraylist.get(8).toString().trim();

					if (count.equals("")) {
						// An empty count is written as 0.
						count = "0";
					}

					out.println("<row id=\"" + i + "\">");
					// 询价单号
					out.println("<cell>"								
							+ Utils.specialCharForXml(tem_quotgesasknum)
							+ "</cell>");
					// 询价日期
					out.println("<cell>"								
							+ Utils.specialCharForXml(askdate)
							+ "</cell>");
					// 商品编号
					out.println("<cell>"								
							+ Utils.specialCharForXml(goonum)	
							+ "</cell>");
					// 商品名称
					out.println("<cell>"								
							+ Utils.specialCharForXml(gooname)	
							+ "</cell>");
					// 英文名称
					out.println("<cell>"
							+ Utils.specialCharForXml(gooengname)	
							+ "</cell>");
					// 规格
					out.println("<cell>"
							+ Utils.specialCharForXml(standard)	
							+ "</cell>");
					// 数量
					out.println("<cell>"
							+ Utils.specialCharForXml(qty)	
							+ "</cell>");
					// 库存数
					out.println("<cell>"
							+ Utils.specialCharForXml(tem_stocksftnum)	
							+ "</cell>");
					// The ninth cell holds column 8, the count, set to 0 above when it was empty.
					out.println("<cell>"
							+ Utils.specialCharForXml(count)	
							+ "</cell>");
					out.println("</row>");
				}
			}

			out.println("</rows>");
		
		} catch (Exception ex) {
			log.writeLog("ERROR", "", "", "quotestockallot", "doSearch()", ex
					.getMessage());
			// Unlike toMan, a search failure reaches the container, although only the message is
			// kept and not the cause.
			throw new ServletException(
					"----Error:quotestockallot.doSearch():出错!---"
							+ ex.getMessage());
		}
	}
	
	

}
