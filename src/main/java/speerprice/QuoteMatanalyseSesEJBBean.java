package speerprice;

import static speerprice.QuoteGesAskSesEJBBean.nul;
import static speerprice.QuoteGesAskSesEJBBean.page;
import static speerprice.QuoteGesAskSesEJBBean.query;
import static speerprice.QuoteGesAskSesEJBBean.s;
import static speerprice.QuoteGesAskSesEJBBean.update;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import javax.ejb.EJBException;

/**
 * 物料分析 (无状态会话 Bean): 生产采购行的分析单, 由生产分配建立 (QuoteProdAllotSesEJBBean.createMata)
 * 表头 tbt_quotematanalyseh: 我方价格(意向价格/底线) c_stockprice, 金额 c_stockamt, 费用 c_feeamt,
 * 状态 c_dispstatus 1 分析中, 2 已定价(对方报价满足我方底线); 各行 tbt_quotematanalysed 按行号(询价单的行号), 带对方报价 c_quoteprice
 */
public class QuoteMatanalyseSesEJBBean {
	/** 表头各列 */
	static final String HCOLS = "c_stocklistno, c_quotgesasknum, c_goonum, c_stfcod, c_crtdate, c_stockprice, c_stockamt, c_feeamt, c_dispstatus";

	/**
	 * 一页分析单
	 * @return allCount 总条数, Record 本页各行 {单号, 询价单号, 商品编号, 建单人, 建单日期, 我方价格, 金额, 费用, 状态}
	 */
	public HashMap getList(String dispstatus, int pageCount, int pageIndex) {
		return page(query("select " + HCOLS + " from tbt_quotematanalyseh where c_dispstatus = ? order by c_crtdate desc, c_stocklistno", 9,
				dispstatus), pageCount, pageIndex);
	}

	/**
	 * 一张分析单
	 * @return head 表头(各列同 getList 的行, 无此单时为 null), Record 各行 {行号, 商品编号, 品名, 规格, 单位, 数量, 对方报价}
	 */
	public HashMap showEditPage(String stocklistno) {
		HashMap hm = new HashMap();
		ArrayList al = query("select " + HCOLS + " from tbt_quotematanalyseh where c_stocklistno = ?", 9, stocklistno);
		hm.put("head", al.size() == 0 ? null : al.get(0));
		hm.put("Record", query("select c_seqno, c_goonum, c_gooname, c_standard, c_unit, c_qty, c_quoteprice from tbt_quotematanalysed"
				+ " where c_stocklistno = ? order by c_seqno", 7, stocklistno));
		return hm;
	}

	/**
	 * 对方报价(行 seqno)是否满足我方底线(表头已存的我方价格): 报价不高于底线
	 */
	public boolean quotePriceCheck(String stocklistno, String seqno) {
		try {
			ArrayList al = query("select d.c_quoteprice, h.c_stockprice from tbt_quotematanalyseh h, tbt_quotematanalysed d"
					+ " where d.c_stocklistno = h.c_stocklistno and h.c_stocklistno = ? and d.c_seqno = ?", 2, stocklistno, seqno);
			return al.size() > 0 && meets(s((ArrayList) al.get(0), 0), s((ArrayList) al.get(0), 1));
		} catch (EJBException ex) {
			return false;
		}
	}

	/**
	 * 保存我方意向价格: 表头的单价, 金额, 费用 (seqno 未用)
	 * @return 有此单且已保存时 true
	 */
	public boolean savePrice(String stocklistno, String seqno, QuoteMatanalysehBean mataHBean) {
		try {
			return update("update tbt_quotematanalyseh set c_stockprice = ?, c_stockamt = ?, c_feeamt = ? where c_stocklistno = ?",
					nul(mataHBean.getStockprice()), nul(mataHBean.getStockamt()), nul(mataHBean.getFeeamt()), stocklistno) > 0;
		} catch (EJBException ex) {
			return false;
		}
	}

	/**
	 * 我方告诉底线: 保存表头的单价(底线), 金额, 费用; 对方报价(行 seqno)不高于底线时分析单定价(状态 2)
	 * 并建该询价行的报价预测; 否则仍为分析中(状态 1)
	 * @return 对方报价满足底线且已定价时 true
	 */
	public boolean priceCheck(String stocklistno, String seqno, QuoteMatanalysehBean mataHBean) {
		try {
			ArrayList al = query("select d.c_quoteprice, h.c_quotgesasknum from tbt_quotematanalysed d, tbt_quotematanalyseh h"
					+ " where h.c_stocklistno = d.c_stocklistno and d.c_stocklistno = ? and d.c_seqno = ?", 2, stocklistno, seqno);
			boolean met = al.size() > 0 && meets(s((ArrayList) al.get(0), 0), nul(mataHBean.getStockprice()));
			// 定价之处: 我方价格与分析单状态
			boolean priced = update("update tbt_quotematanalyseh set c_stockprice = ?, c_stockamt = ?, c_feeamt = ?, c_dispstatus = ? where c_stocklistno = ?",
					nul(mataHBean.getStockprice()), nul(mataHBean.getStockamt()), nul(mataHBean.getFeeamt()), met ? "2" : "1",
					stocklistno) > 0 && met;
			if (priced)
				QuoteForecastSesEJBBean.create(s((ArrayList) al.get(0), 1), seqno);
			return priced;
		} catch (EJBException | NumberFormatException ex) {
			return false;
		}
	}

	/** 报价不高于底线; 有一方为空时 false */
	private static boolean meets(String quoteprice, String bottomprice) {
		if (quoteprice == null || "".equals(quoteprice) || bottomprice == null || "".equals(bottomprice))
			return false;
		return new BigDecimal(quoteprice).compareTo(new BigDecimal(bottomprice.trim())) <= 0;
	}
}
