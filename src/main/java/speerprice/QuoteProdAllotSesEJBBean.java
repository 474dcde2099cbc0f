/*
 * Lists the production-purchase lines of submitted inquiries together with their allotment record.
 * Each line then moves either to priced (status 2) through toCheck or into a new material analysis
 * sheet (status 3) through createMata. A line has no allotment row until one of these runs, so the
 * list left-joins that table and treats a missing row as status 1. createMata does not check
 * whether the sheet number is already taken; getMataQuotgesasknum lets the caller check that
 * first.
 */
package speerprice;

import static speerprice.QuoteGesAskSesEJBBean.page;
import static speerprice.QuoteGesAskSesEJBBean.query;
import static speerprice.QuoteGesAskSesEJBBean.update;

import common.db.DBManipulation1;
import common.log.Logger;

import java.util.HashMap;

import javax.ejb.EJBException;

/**
 * 生产分配: 已提交询价单(表头状态 2)中报价类型为 P(生产采购)的明细行, 定价或转物料分析单
 * 分配记录 tbt_quoteprodallot 按询价单号 + 原行号; 状态 c_dispstatus: 1 待分配(尚无记录), 2 已定价, 3 已转分析
 */
public class QuoteProdAllotSesEJBBean {
	static Logger log = new Logger();
	/** 生产采购行: d 为询价明细, h 为询价表头 */
	static final String PLINE = "h.c_quotgesasknum = d.c_quotgesasknum and h.c_status = '2' and d.c_asktype = 'P'";
	/** 询价明细 d 的分配记录 a */
	static final String ALLOT = "tbt_quoteprodallot a on a.c_quotgesasknum = d.c_quotgesasknum and a.c_oriseqno = d.c_seqno";

	/**
	 * 一页生产采购行
	 * @param dispstatus 分配状态
	 * @return allCount 总条数, Record 本页各行 {询价单号, 行号, 商品编号, 品名, 规格, 单位, 数量, 价格, 状态, 分析单号}
	 */
	public HashMap getList(String dispstatus, int pageCount, int pageIndex) {
		// coalesce maps a missing allotment row to '1' in both the returned status and the filter.
		// Asking for "1" therefore returns lines that were never priced or analysed, whose price
		// and sheet number are SQL null.
		String sql = "select d.c_quotgesasknum, d.c_seqno, d.c_goonum, d.c_gooname, d.c_standard, d.c_unit, d.c_qty, a.c_stockprice,"
				+ " coalesce(a.c_dispstatus, '1'), a.c_stocklistno from tbt_quotegesaskd d join tbt_quotegesaskh h on " + PLINE
				+ " left join " + ALLOT + " where coalesce(a.c_dispstatus, '1') = ? order by d.c_quotgesasknum, d.c_seqno";
		return page(query(sql, 10, dispstatus), pageCount, pageIndex);
	}

	/**
	 * 定价: 记下生产采购行的价格, 状态改为已定价; 并建该行的报价预测
	 * @return 是生产采购行且价格已保存时 true (价格不是数值时 false)
	 */
	public boolean toCheck(String quotgesasknum, String oriseqno, String stockprice) {
		try {
			// Updates first and inserts only when no allotment row exists yet. The insert copies
			// from the PLINE join, so for a line that is not a P line of a submitted inquiry it
			// adds nothing and priced stays false. An existing row is repriced whatever its
			// status.
			boolean priced = update("update tbt_quoteprodallot set c_stockprice = ?, c_dispstatus = '2' where c_quotgesasknum = ? and c_oriseqno = ?",
					stockprice, quotgesasknum, oriseqno) > 0
					|| update("insert into tbt_quoteprodallot (c_quotgesasknum, c_oriseqno, c_stockprice, c_dispstatus) select d.c_quotgesasknum,"
					+ " d.c_seqno, ?, '2' from tbt_quotegesaskd d, tbt_quotegesaskh h where " + PLINE + " and d.c_quotgesasknum = ? and d.c_seqno = ?",
					stockprice, quotgesasknum, oriseqno) > 0;
			if (priced)
				QuoteForecastSesEJBBean.create(quotgesasknum, oriseqno);
			return priced;
		} catch (EJBException ex) {
			// An EJBException from either statement or from forecast creation yields false, even
			// when the price update has already run.
			return false;
		}
	}

	/**
	 * 物料分析单号是否已用
	 */
	public boolean getMataQuotgesasknum(String mataQuotgesasknum) {
		return query("select 1 from tbt_quotematanalyseh where c_stocklistno = ?", 1, mataQuotgesasknum).size() > 0;
	}

	/**
	 * 生产采购行转物料分析: 以 mataQuotgesasknum 为号建分析单(状态 1), 其行为该询价行, 对方报价为该行已定的价格;
	 * 该行状态改为已转分析
	 * @param stfcod 建单人职员号
	 * @return 单号不空, 是生产采购行且已建单时 true
	 */
	public boolean createMata(String mataQuotgesasknum, String quotgesasknum, String oriseqno, String stfcod, String goonum) {
		// A blank sheet number is rejected before any connection is opened.
		if (mataQuotgesasknum == null || "".equals(mataQuotgesasknum.trim()))
			return false;
		DBManipulation1 dbManipulation = null;
		try {
			dbManipulation = new DBManipulation1("usr");
			// Inserting the detail row doubles as the check that this is a P line of a submitted
			// inquiry. If the join matches nothing, zero rows go in and the method stops before
			// touching the header or the allotment. The quote is copied from the allotment price,
			// which is null for a line that was never priced.
			if (dbManipulation.execUpdate("insert into tbt_quotematanalysed (c_stocklistno, c_seqno, c_goonum, c_gooname, c_standard, c_unit,"
					+ " c_qty, c_quoteprice) select ?, d.c_seqno, d.c_goonum, d.c_gooname, d.c_standard, d.c_unit, d.c_qty, a.c_stockprice"
					+ " from tbt_quotegesaskd d join tbt_quotegesaskh h on " + PLINE + " left join " + ALLOT
					+ " where d.c_quotgesasknum = ? and d.c_seqno = ?", mataQuotgesasknum, quotgesasknum, oriseqno) == 0)
				return false;
			// The header starts at status 1 with the database's current date. The goods number
			// comes from the caller, not from the inquiry line.
			dbManipulation.execUpdate("insert into tbt_quotematanalyseh (c_stocklistno, c_quotgesasknum, c_goonum, c_stfcod, c_dispstatus,"
					+ " c_crtdate) values (?, ?, ?, ?, '1', getdate())", mataQuotgesasknum, quotgesasknum, goonum, stfcod);
			// Uses the same update-then-insert pattern as toCheck, and records the new sheet
			// number on the allotment row.
			if (dbManipulation.execUpdate("update tbt_quoteprodallot set c_dispstatus = '3', c_stocklistno = ? where c_quotgesasknum = ?"
					+ " and c_oriseqno = ?", mataQuotgesasknum, quotgesasknum, oriseqno) == 0)
				dbManipulation.execUpdate("insert into tbt_quoteprodallot (c_quotgesasknum, c_oriseqno, c_dispstatus, c_stocklistno)"
						+ " values (?, ?, '3', ?)", quotgesasknum, oriseqno, mataQuotgesasknum);
			return true;
		} catch (Exception ex) {
			log.writeLog(Logger.ERROR, "", stfcod, "QuoteProdAllotSesEJBBean", "createMata", ex.getMessage());
			return false;
		} finally {
			// Once created, the connection is released on every path, including the early return
			// after an empty insert.
			if (dbManipulation != null)
				dbManipulation.disConnect();
		}
	}
}
