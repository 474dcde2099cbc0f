/*
 * Decides how many rows a user sees per page and renders the page-navigation HTML that list pages
 * show. getDefaultPageNum reads the user's setting from ta_usr. setPageControlTable stores its
 * HTML in the public pageControlTable field, which callers read after the call.
 */
package common;

import common.db.DBManipulation1;

import java.util.ArrayList;

/**
 * 分页控制: 每页条数和分页链接
 */
public class PageControl {
	public static final int DEFAULT_PAGE_NUM = 10;
	public String pageControlTable = "";
	private String pool;

	public PageControl(String pool) {
		// A null or empty pool name falls back to "usr".
		this.pool = pool == null || "".equals(pool) ? "usr" : pool;
	}

	/** 用户设定的每页条数, 未设定时为默认值 */
	public int getDefaultPageNum(String tenantID, String usrID) {
		DBManipulation1 db = null;
		try {
			db = new DBManipulation1(pool);
			// Only usrID is used; tenantID plays no part in the lookup.
			ArrayList rows = db.execSQL("select c_pagenum from ta_usr where c_usrid = ?", 1, usrID);
			// A missing user, a null, non-numeric or non-positive value, or any database error all
			// end in DEFAULT_PAGE_NUM.
			if (rows.size() > 0 && ((ArrayList) rows.get(0)).get(0) != null) {
				int num = Integer.parseInt(((ArrayList) rows.get(0)).get(0).toString().trim());
				if (num > 0)
					return num;
			}
		} catch (Exception ex) {
			System.err.println("PageControl.getDefaultPageNum: " + ex.getMessage());
		} finally {
			if (db != null)
				db.disConnect();
		}
		return DEFAULT_PAGE_NUM;
	}

	/** 生成分页链接: 调用 servlet, 带 myPageCount, myPageIndex 和其余检索条件 */
	public void setPageControlTable(String tenantID, String usrID, String servlet, int pageCount, int pageIndex,
			int pageTotal, int recordTotal, String params, Object style) {
		StringBuffer sb = new StringBuffer("<table><tr><td>");
		sb.append("共 ").append(recordTotal).append(" 条, 第 ").append(pageIndex).append("/").append(pageTotal).append(" 页 ");
		// First and previous are plain text on page 1, and next and last on the final page; for
		// pageIndex 2 of 3 all four are links, to pages 1, 1, 3 and 3.
		link(sb, servlet, pageCount, 1, params, "首页", pageIndex > 1);
		link(sb, servlet, pageCount, pageIndex - 1, params, "上一页", pageIndex > 1);
		link(sb, servlet, pageCount, pageIndex + 1, params, "下一页", pageIndex < pageTotal);
		link(sb, servlet, pageCount, pageTotal, params, "末页", pageIndex < pageTotal);
		pageControlTable = sb.append("</td></tr></table>").toString();
	}

	/**
	 * params is appended as is after myPageIndex, so it must start with "&", e.g. "&clsnum=01".
	 */
	private void link(StringBuffer sb, String servlet, int pageCount, int pageIndex, String params, String text, boolean on) {
		if (on)
			sb.append("<a href=\"").append(servlet).append("?myPageCount=").append(pageCount).append("&myPageIndex=")
					.append(pageIndex).append(params == null ? "" : params).append("\">").append(text).append("</a> ");
		else
			sb.append(text).append(" ");
	}
}
