package speerprice;

import static speerprice.QuoteGesAskSesEJBBean.nul;
import static speerprice.QuoteGesAskSesEJBBean.page;
import static speerprice.QuoteGesAskSesEJBBean.query;
import static speerprice.QuoteGesAskSesEJBBean.s;
import static speerprice.QuoteGesAskSesEJBBean.update;

import java.util.ArrayList;
import java.util.HashMap;

import javax.ejb.EJBException;

/**
 * 报价预测 (quoteforecast) 及其审批 (quoteforecastapprove): 价格已定的询价行各有一张预测 tbt_quoteforecasth
 * (c_oriseqno 为询价明细行号), 由前一环节建立 (create): 库存行在批售均价确认时, 生产采购行在生产分配定价或物料分析定价时.
 * 状态 c_dispstatus: 1 新建, 2 待审批, 3 审批通过
 */
public class QuoteForecastSesEJBBean {
	/** 预测 f 及其询价明细 d, 询价表头 h */
	static final String FROM = " from tbt_quoteforecasth f join tbt_quotegesaskd d on d.c_quotgesasknum = f.c_quotgesasknum"
			+ " and d.c_seqno = f.c_oriseqno join tbt_quotegesaskh h on h.c_quotgesasknum = f.c_quotgesasknum";
	/** 检测页面的各项, 与 SHOWKEYS 同序 */
	static final String SHOWCOLS = "f.c_listno, f.c_exrate, f.c_drawbackrate, f.c_costprfmarg, f.c_fobprice, f.c_proliferate, f.c_fobaudprice,"
			+ " f.c_audmind, f.c_dispstatus, d.c_asktype, h.c_quotgesasknum, d.c_seqno, d.c_goonum, d.c_gooname, d.c_standard, d.c_unit, d.c_qty,"
			+ " h.c_cursys, h.c_priceterms, h.c_stfnum";
	static final String[] SHOWKEYS = { "listno", "exrate", "drawbackrate", "costprfmarg", "fobprice", "proliferate", "fobaudprice", "audmind",
			"dispstatus", "asktype", "quotgesasknum", "seqno", "goonum", "gooname", "standard", "unit", "qty", "cursys", "priceterms", "stfnum" };

	/**
	 * 询价行 (quotgesasknum, oriseqno) 的价格已定: 建其预测(新单号, 状态 1); 该行已有预测时不建
	 */
	static void create(String quotgesasknum, Object oriseqno) {
		update("insert into tbt_quoteforecasth (c_quotgesasknum, c_oriseqno, c_dispstatus) select d.c_quotgesasknum, d.c_seqno, '1'"
				+ " from tbt_quotegesaskd d where d.c_quotgesasknum = ? and d.c_seqno = ? and not exists (select 1 from tbt_quoteforecasth f"
				+ " where f.c_quotgesasknum = d.c_quotgesasknum and f.c_oriseqno = d.c_seqno)", quotgesasknum, oriseqno);
	}

	/**
	 * 一页预测, 新的在前
	 * @param status 状态, 空为全部
	 * @param asktype 报价类型 S/P, 空为全部
	 * @return allCount 总条数, Record 本页各行 {单号, 报价类型, 状态, 询价单号, 行号, 商品编号, 品名, 数量, FOB报价, 审批的FOB价}
	 */
	public HashMap getList(int pageCount, int pageIndex, String status, String asktype) {
		ArrayList params = new ArrayList();
		String sql = "select f.c_listno, d.c_asktype, f.c_dispstatus, h.c_quotgesasknum, d.c_seqno, d.c_goonum, d.c_gooname, d.c_qty,"
				+ " f.c_fobprice, f.c_fobaudprice" + FROM + " where 1 = 1";
		if (status != null && !"".equals(status)) {
			sql += " and f.c_dispstatus = ?";
			params.add(status);
		}
		if (asktype != null && !"".equals(asktype)) {
			sql += " and d.c_asktype = ?";
			params.add(asktype);
		}
		return page(query(sql + " order by f.c_listno desc", 10, params.toArray()), pageCount, pageIndex);
	}

	/**
	 * 库存行的预测(SHOWKEYS 各项, 空值为 ""), 成本 stockprice 为确认的批售均价, 库存数 stocksftnum
	 * @return 无此预测时 null
	 */
	public HashMap ShowCheckPageByS(String listno) {
		return show(listno, " left join tbt_quotestockallot a on a.c_quotgesasknum = d.c_quotgesasknum and a.c_oriseqno = d.c_seqno",
				"a.c_stockprice, a.c_stocksftnum", "stockprice", "stocksftnum");
	}

	/**
	 * 生产采购行的预测(SHOWKEYS 各项, 空值为 ""), 成本 stockprice 为生产分配定的价格; 转了物料分析的行
	 * 为分析单 stocklistno 定的我方价格, 及其金额 stockamt, 费用 feeamt
	 * @return 无此预测时 null
	 */
	public HashMap ShowCheckPageByP(String listno) {
		return show(listno, " left join tbt_quoteprodallot a on a.c_quotgesasknum = d.c_quotgesasknum and a.c_oriseqno = d.c_seqno"
				+ " left join tbt_quotematanalyseh m on m.c_stocklistno = a.c_stocklistno",
				"case when a.c_dispstatus = '3' then m.c_stockprice else a.c_stockprice end, m.c_stocklistno, m.c_stockamt, m.c_feeamt",
				"stockprice", "stocklistno", "stockamt", "feeamt");
	}

	/**
	 * 保存运算后的数据到表头; 未设(null)的项不改, 空的数值存为 null
	 * @return 有此预测且已保存时 true (无单号, 数值有误时 false)
	 */
	public boolean toSave(QuoteForecasthData data) {
		String listno = data.getListno();
		if (listno == null || "".equals(listno.trim()))
			return false;
		String[] cols = { "c_exrate", "c_drawbackrate", "c_costprfmarg", "c_fobprice", "c_proliferate", "c_fobaudprice", "c_audmind" };
		String[] vals = { data.getExrate(), data.getDrawbackrate(), data.getCostprfmarg(), data.getFobprice(), data.getProliferate(),
				data.getFobaudprice(), data.getAudmind() };
		StringBuffer set = new StringBuffer();
		ArrayList params = new ArrayList();
		for (int i = 0; i < cols.length; i++) {
			if (vals[i] == null)
				continue;
			set.append(set.length() == 0 ? "" : ", ").append(cols[i]).append(" = ?");
			params.add("c_audmind".equals(cols[i]) ? vals[i] : nul(vals[i]));
		}
		params.add(listno);
		try {
			return update("update tbt_quoteforecasth set " + set + " where c_listno = ?", params.toArray()) > 0;
		} catch (EJBException ex) {
			return false;
		}
	}

	/**
	 * 提交审批: 新建的预测改为待审批
	 */
	public boolean toCheck(String listno) {
		return update("update tbt_quoteforecasth set c_dispstatus = '2' where c_listno = ? and c_dispstatus = '1'", listno) > 0;
	}

	/**
	 * 审批通过: 待审批的预测改为审批通过
	 */
	public boolean toCheckBill(String listno) {
		return update("update tbt_quoteforecasth set c_dispstatus = '3' where c_listno = ? and c_dispstatus = '2'", listno) > 0;
	}

	/**
	 * 询价单 quotgesasknum 中商品 goonum 的行, 其预测已审批通过的, 标为通过(c_passflag 'Y')
	 * @param stfnum 询价单的业务员(未用)
	 */
	public void Qdopass(String stfnum, String quotgesasknum, String goonum) {
		update("update tbt_quotegesaskd set c_passflag = 'Y' where c_quotgesasknum = ? and c_goonum = ? and exists (select 1"
				+ " from tbt_quoteforecasth f where f.c_quotgesasknum = tbt_quotegesaskd.c_quotgesasknum"
				+ " and f.c_oriseqno = tbt_quotegesaskd.c_seqno and f.c_dispstatus = '3')", quotgesasknum, goonum);
	}

	/** 一张预测: SHOWKEYS 各项及成本各项(cost 列, 名为 costKeys) */
	private HashMap show(String listno, String join, String cost, String... costKeys) {
		ArrayList al = query("select " + SHOWCOLS + ", " + cost + FROM + join + " where f.c_listno = ?", SHOWKEYS.length + costKeys.length, listno);
		if (al.size() == 0)
			return null;
		ArrayList r = (ArrayList) al.get(0);
		HashMap hm = new HashMap();
		for (int i = 0; i < r.size(); i++)
			hm.put(i < SHOWKEYS.length ? SHOWKEYS[i] : costKeys[i - SHOWKEYS.length], s(r, i));
		return hm;
	}
}
