/*
 * Handles stock (S) lines of submitted inquiries. getList, ShowCheckPage and findQuoteStockallot
 * read these lines left-joined to their point-price rows through the shared FROM clause, so a line
 * without a point price still appears. toCheck saves a point price, and toCheckQuoteRec turns a
 * status-1 point price into status 3 and then creates the line's forecast. Each public method
 * opens its own DBManipulation1 connection, directly or through page, and releases it in finally.
 * The read methods replace SQL nulls with "".
 */
package speerprice;

import common.db.DBManipulation1;
import common.log.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 库存点价 (quotestockallot) 和批售均价确认 (quotestockaskprcaffirm):
 * 已提交(c_status 2)询价单中报价类型为 S(库存) 的明细行, 其点价存于 tbt_quotestockallot
 * (c_oriseqno 为明细行号); c_dispstatus: 1 填了库存数(待确认), 2 未填库存数, 3 批售均价已确认
 */
public class QuoteStockAllotSesEJBBean {
	static Logger log = new Logger();
	/** 库存询价行及其点价 */
	static final String FROM = " from tbt_quotegesaskh h join tbt_quotegesaskd d on d.c_quotgesasknum = h.c_quotgesasknum"
			+ " left join tbt_quotestockallot a on a.c_quotgesasknum = d.c_quotgesasknum and a.c_oriseqno = d.c_seqno"
			+ " where h.c_status = '2' and d.c_asktype = 'S'";
	/** 列表各列 {单号, 行号, 商品编号, 品名, 英文品名, 规格, 数量, 报价类型, 库存数, 批售均价, 状态, 询价日期} */
	static final String LINECOLS = "d.c_quotgesasknum, d.c_seqno, d.c_goonum, d.c_gooname, d.c_gooengname, d.c_standard, d.c_qty,"
			+ " d.c_asktype, a.c_stocksftnum, a.c_stockprice, a.c_dispstatus, h.c_askdate";
	/**
	 * Inquiry number and line number break ties in ask date, so offset paging always sees the same
	 * order.
	 */
	static final String ORDER = " order by h.c_askdate desc, d.c_quotgesasknum, d.c_seqno";

	/**
	 * 一页库存询价行
	 * @param dispstatus 点价状态, 空为全部(含未点价的行)
	 * @return allCount 总条数, Record 本页各行(LINECOLS, 空值为 "")
	 */
	public HashMap getList(String dispstatus, int pageCount, int pageIndex) throws SQLException {
		// Without a status no filter is added, so lines that have no point-price row are included.
		// Any given status is matched by equality, which drops those lines.
		if (dispstatus == null || "".equals(dispstatus))
			return page(FROM, pageCount, pageIndex);
		return page(FROM + " and a.c_dispstatus = ?", pageCount, pageIndex, dispstatus);
	}

	/**
	 * 一张询价单已点价的行, 供确认批售均价(只按单号)
	 * @return allCount 总条数, Record 本页各行(LINECOLS, 空值为 "")
	 */
	public HashMap ShowCheckPage(QuoteStockAllotData data, int pageCount, int pageIndex) throws SQLException {
		// is not null keeps only lines that already have a point-price row, in any status
		// including 3.
		return page(FROM + " and a.c_dispstatus is not null and d.c_quotgesasknum = ?", pageCount, pageIndex, data.getQuotgesasknum());
	}

	/**
	 * 点价: 保存一行的库存数, 商家批售均价和状态. 只有已提交询价单中的库存(S)行,
	 * 批售均价尚未确认时可以点价
	 * @param asktype 该行的报价类型
	 * @return 已保存时 true; 无单号, 非库存行, 无此行, 已确认或出错时 false
	 */
	public boolean toCheck(QuoteStockAllotData data, String asktype) {
		String num = data.getQuotgesasknum();
		// The caller's asktype is compared case-insensitively. The query below checks the stored
		// type again, as exactly 'S'.
		if (num == null || "".equals(num.trim()) || !"S".equalsIgnoreCase(asktype))
			return false;
		DBManipulation1 dbManipulation = null;
		try {
			dbManipulation = new DBManipulation1("usr");
			// One query confirms that the line exists, is an S line of a submitted inquiry and is
			// not yet at status 3, and it also fetches the goods number, giving '' when that is
			// null.
			ArrayList al = dbManipulation.execSQL("select isnull(d.c_goonum, '')" + FROM
					+ " and d.c_quotgesasknum = ? and d.c_seqno = ? and (a.c_dispstatus is null or a.c_dispstatus <> '3')", 1, num,
					data.getOriseqno());
			if (al.size() == 0)
				return false;
			// Both statements share this one array, so the update's SET columns plus its key
			// columns must follow the same order as the insert's column list. dispstatus is stored
			// exactly as given.
			Object[] vals = { ((ArrayList) al.get(0)).get(0), QuoteGesAskSesEJBBean.nul(data.getStocksftnum()), QuoteGesAskSesEJBBean.nul(data.getStockprice()), data.getDispstatus(),
					num, data.getOriseqno() };
			if (dbManipulation.execUpdate("update tbt_quotestockallot set c_goonum = ?, c_stocksftnum = ?, c_stockprice = ?, c_dispstatus = ?"
					+ " where c_quotgesasknum = ? and c_oriseqno = ?", vals) == 0)
				dbManipulation.execUpdate("insert into tbt_quotestockallot (c_goonum, c_stocksftnum, c_stockprice, c_dispstatus,"
						+ " c_quotgesasknum, c_oriseqno) values (?, ?, ?, ?, ?, ?)", vals);
			// The insert's row count is not checked, so true here only means that no exception was
			// thrown.
			return true;
		} catch (Exception ex) {
			log.writeLog(Logger.ERROR, "", "", "QuoteStockAllotSesEJBBean", "toCheck", ex.getMessage());
			return false;
		} finally {
			if (dbManipulation != null)
				dbManipulation.disConnect();
		}
	}

	/**
	 * 确认批售均价: 待确认(状态 1)的点价存入确认的价格(空则确认原价), 状态改为 3; 并建该行的报价预测
	 * @return 已确认时 true; 无单号, 无此待确认行或出错时 false
	 */
	public boolean toCheckQuoteRec(String quotgesasknum, String goonum, String stockprice, String oriseqno) {
		if (quotgesasknum == null || "".equals(quotgesasknum.trim()))
			return false;
		DBManipulation1 dbManipulation = null;
		try {
			dbManipulation = new DBManipulation1("usr");
			// Only a status-1 row matching this line and goods number changes. When the bound
			// price is null, isnull keeps the stored price. A given price such as 12.5 is cast to
			// decimal(18,2) and stored as 12.50.
			if (dbManipulation.execUpdate("update tbt_quotestockallot set c_stockprice = isnull(cast(? as decimal(18,2)), c_stockprice),"
					+ " c_dispstatus = '3' where c_quotgesasknum = ? and c_oriseqno = ? and c_goonum = ? and c_dispstatus = '1'",
					QuoteGesAskSesEJBBean.nul(stockprice), quotgesasknum, oriseqno, goonum) == 0)
				return false;
			// Runs only after the confirmation matched a row. If it throws, false is returned even
			// though the status is already 3.
			QuoteForecastSesEJBBean.create(quotgesasknum, oriseqno);
			return true;
		} catch (Exception ex) {
			log.writeLog(Logger.ERROR, "", "", "QuoteStockAllotSesEJBBean", "toCheckQuoteRec", ex.getMessage());
			return false;
		} finally {
			if (dbManipulation != null)
				dbManipulation.disConnect();
		}
	}

	/**
	 * 询价点价查询: 库存询价行
	 * @param tenant 租户(询价单不分租户, 未用)
	 * @param quotgesasknum 单号(包含), stocksftnum 库存数(等于), bdate/edate 询价日期起止, keyword 商品编号/品名/英文品名(包含); 空为不限
	 * @return Record 各行 {单号, 询价日期, 商品编号, 品名, 英文品名, 规格, 数量, 库存数, 同一商品的库存询价行数}, 空值为 ""
	 */
	public HashMap findQuoteStockallot(String tenant, String quotgesasknum, String stocksftnum, String bdate, String edate, String keyword)
			throws SQLException {
		// Each filter appends its placeholders and its parameter values in the same order.
		ArrayList params = new ArrayList();
		// The last column counts every S detail line with the same goods number across all
		// inquiries and statuses, not only the rows that pass the filters.
		String sql = "select d.c_quotgesasknum, h.c_askdate, d.c_goonum, d.c_gooname, d.c_gooengname, d.c_standard, d.c_qty, a.c_stocksftnum,"
				+ " (select count(*) from tbt_quotegesaskd d2 where d2.c_goonum = d.c_goonum and d2.c_asktype = 'S')" + FROM;
		// Only an exact empty string skips a filter; a null argument still adds one.
		if (!"".equals(quotgesasknum)) {
			sql += " and d.c_quotgesasknum like ?";
			params.add("%" + quotgesasknum + "%");
		}
		if (!"".equals(stocksftnum)) {
			sql += " and a.c_stocksftnum = ?";
			params.add(stocksftnum);
		}
		if (!"".equals(bdate)) {
			sql += " and h.c_askdate >= ?";
			params.add(bdate);
		}
		if (!"".equals(edate)) {
			sql += " and h.c_askdate <= ?";
			params.add(edate);
		}
		if (!"".equals(keyword)) {
			sql += " and (d.c_goonum like ? or d.c_gooname like ? or d.c_gooengname like ?)";
			// The keyword is bound once per like placeholder, so "ab" becomes "%ab%" for the goods
			// number, the name and the English name.
			for (int i = 0; i < 3; i++)
				params.add("%" + keyword + "%");
		}
		// There is no paging here, so every matching row is returned.
		DBManipulation1 dbManipulation = new DBManipulation1("usr");
		try {
			HashMap hm = new HashMap();
			hm.put("Record", blank(dbManipulation.execSQL(sql + ORDER, 9, params.toArray())));
			return hm;
		} finally {
			dbManipulation.disConnect();
		}
	}

	/** 第 pageIndex 页(每页 pageCount 条): allCount 总条数, Record 本页各行 */
	private HashMap page(String from, int pageCount, int pageIndex, Object... params) throws SQLException {
		DBManipulation1 dbManipulation = new DBManipulation1("usr");
		try {
			HashMap hm = new HashMap();
			// The total uses the same FROM clause and filter parameters as the page query, without
			// offset or fetch.
			hm.put("allCount", ((ArrayList) dbManipulation.execSQL("select count(*)" + from, 1, params).get(0)).get(0));
			// The paging values go after the filter parameters because the offset and fetch
			// placeholders come last in the SQL.
			Object[] p = new Object[params.length + 2];
			System.arraycopy(params, 0, p, 0, params.length);
			// The offset counts the rows before the requested page, with pages numbered from 1.
			// For example, pageCount 20 and pageIndex 3 give offset 40 and then fetch 20 rows.
			p[params.length] = pageCount * (pageIndex - 1);
			p[params.length + 1] = pageCount;
			hm.put("Record", blank(dbManipulation.execSQL("select " + LINECOLS + from + ORDER + " offset ? rows fetch next ? rows only", 12, p)));
			return hm;
		} finally {
			dbManipulation.disConnect();
		}
	}

	/** 各行的空值改为 "" */
	private static ArrayList blank(ArrayList rows) {
		// Rows are changed in place, and the same list is returned.
		for (int i = 0; i < rows.size(); i++) {
			ArrayList r = (ArrayList) rows.get(i);
			for (int j = 0; j < r.size(); j++)
				if (r.get(j) == null)
					r.set(j, "");
		}
		return rows;
	}
}
