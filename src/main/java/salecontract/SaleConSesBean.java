/*
 * Serves export sales contracts through several operations. It builds a gathering report joining
 * shipments, contracts, categories and factory prices, and reads one contract with its cost sheet.
 * It also saves the header and lines, saves the cost sheet, moves the status and logs history.
 * HCOLS and CCOLS drive the SQL, while header() and cost() produce values in the same order, so
 * each array and its method must change together. Every public method opens its own connection
 * through query, update or save and releases it in finally. Database errors are rethrown as
 * EJBException.
 */
package salecontract;

import common.db.DBManipulation1;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import javax.ejb.EJBException;

/**
 * 出口合同服务: 合同主表 tbt_salecontracth, 从表 tbt_salecontractd, 成本核算 tbt_salecostcalculator, 履历 tbt_billcourselist.
 * 合同状态: 0 录入, 1 签定(确认), 2 审核, 9 作废(c_laststatus 记作废前的状态, 恢复时还原).
 */
public class SaleConSesBean {
	/** 主表除合同号外的各列, 与 header() 的值一一对应 */
	private static final String[] HCOLS = { "c_gesnum", "c_subnam", "c_gesnam", "c_subdate", "c_shipport", "c_destport", "c_subadd",
			"c_paymode", "c_priceterms", "c_cursys", "c_overrate", "c_shipdate", "c_commisionrate", "c_discrate", "c_mark", "c_packterms",
			"c_checkterms", "c_inseterms", "c_tranterms", "c_payterms", "c_claimterms", "c_remark", "c_stfnum", "c_stfnam", "c_ordernum",
			"c_ex1", "c_ex2", "c_ex3", "c_ex4", "c_ex5", "c_ex6", "c_compnum", "c_prepayrate", "c_frecompnum", "c_frecompname", "c_shipfee",
			"c_insurefee", "c_otherfee", "c_quotnum", "c_opertype", "c_ex8", "c_ex9", "c_ex10", "c_ex11", "c_ex12", "c_sidemark", "c_exrate",
			"c_rmbamt", "c_filename", "c_qualityterms", "c_consiterms", "c_exprterms", "c_customterms1", "c_customterms2", "c_customterms3",
			"c_customterms4", "c_customterms5" };
	/** 成本核算除合同号外的各列, 与 cost() 的值一一对应 */
	private static final String[] CCOLS = { "c_billno", "c_vataxrate", "c_vataxamt", "c_untreadtaxrate", "c_untreadtaxamt", "c_fee1rate",
			"c_fee1amt", "c_fee2rate", "c_fee2amt", "c_fee3rate", "c_fee3amt", "c_fee4rate", "c_fee4amt", "c_otherfeefrate", "c_otherfeefamt",
			"c_allfeefrate", "c_allfeefamt", "c_remarkf", "c_allcostamt", "c_shipfeerate", "c_shipfeeamt", "c_bankfeerate", "c_bankfeeamt",
			"c_insurefeerate", "c_insurefeeamt", "c_commisionrate", "c_commisionamt", "c_agiorate", "c_agioamt", "c_otherfeesrate",
			"c_otherfeesamt", "c_allfeesrate", "c_allfeesamt", "c_remarks", "c_allsellamt", "c_exchangerate", "c_gainrate", "c_gainusdamt",
			"c_gainrmbamt" };
	/** 成本核算各列在修改页上的字段名, 与 CCOLS 一一对应 */
	private static final String[] CFIELDS = { "billno", "vataxrate", "vataxamt", "untreadtaxrate", "untreadtaxamt", "fee1rate", "fee1amt",
			"fee2rate", "fee2amt", "fee3rate", "fee3amt", "fee4rate", "fee4amt", "otherfeeFrate", "otherfeeFamt", "allfeeFrate", "allfeeFamt",
			"remarkF", "allcostamt", "shipfeerate", "shipfeeamt", "bankfeerate", "bankfeeamt", "insurefeerate", "insurefeeamt",
			"commisionrates", "commisionamt", "agiorate", "agioamt", "otherfeeSrate", "otherfeeSamt", "allfeeSrate", "allfeeSamt", "remarkS",
			"allsellamt", "exchangerate", "gainrate", "gainUSDamt", "gainRMBamt" };

	/**
	 * 出口合同汇总: 每个出运明细一行(同一出运单的行相邻), 28 个值(空值为 ""): 类别名称, 下单日期, 责任人, 跟单人, 客户全称, 客户代码,
	 * 出运单号, 合同号, 出运日期, 品牌, 货号, 中文名称, 规格, 英文名称, 数量, 单价, 金额, 运费, 保险费, 其他费用, 合计(货款加各费用),
	 * 其中应收货款LC, 币别, 收汇日期, 收汇金额, 参考采购价(该合同定制单中此货号的单价), 利润(金额减数量乘参考采购价除以汇率), 备注.
	 * 条件为空则不限: 下单日期 bdate-edate, 责任人, 责任人部门, 货物类别, 出运日期 sbdate-sedate.
	 */
	public HashMap getContractShipGatherList(String bdate, String edate, String stfnum, String dptnum, String clsnum, String sbdate,
			String sedate) throws EJBException {
		// The total is the sum of all details of the shipment plus the three fees, with NULL
		// counted as 0: details 800 and 200, ship fee 50, no insurance and other 10 give 1060,
		// repeated on each row of that shipment. Profit is amount minus qty times reference price
		// over the exchange rate: amount 1000, qty 100, price 52 and rate 6.5 give 1000 - 800 =
		// 200. The reference price is the highest factory price for that goods number across the
		// contract's manufacture orders. "1 = 1" lets each optional condition start with "and".
		StringBuilder sql = new StringBuilder("select gc.c_clsnam, c.c_subdate, c.c_stfnam, c.c_followman, c.c_gesnam, c.c_gesnum,"
				+ " h.c_shipmentnum, c.c_contractnum, h.c_exportdate, c.c_ex1, d.c_goonum, d.c_gooname, d.c_standard, d.c_gooengname,"
				+ " d.c_otherqty, d.c_otherprice, d.c_amt, h.c_shipfee, h.c_insurefee, h.c_otherfee,"
				+ " (select sum(x.c_amt) from tbt_shipmentd x where x.c_shipmentnum = h.c_shipmentnum)"
				+ " + isnull(h.c_shipfee, 0) + isnull(h.c_insurefee, 0) + isnull(h.c_otherfee, 0),"
				+ " h.c_lcamt, h.c_cursys, (select max(g.c_gadate) from tbt_gathering g where g.c_billno = h.c_shipmentnum),"
				+ " (select sum(g.c_realamt) from tbt_gathering g where g.c_billno = h.c_shipmentnum), p.c_price,"
				+ " cast(d.c_amt - d.c_otherqty * p.c_price / h.c_exchangerate as decimal(18,2)), c.c_remark"
				+ " from tbt_shipmenth h join tbt_salecontracth c on c.c_contractnum = h.c_contractnum"
				+ " join tbt_shipmentd d on d.c_shipmentnum = h.c_shipmentnum"
				+ " left join tba_goocod gd on gd.c_goonum = d.c_goonum left join tba_goocls gc on gc.c_clsnum = gd.c_clsnum"
				+ " left join (select mh.c_contractnum, md.c_goonum, max(md.c_price) c_price from tbt_manufactureh mh"
				+ " join tbt_manufactured md on md.c_manunum = mh.c_manunum group by mh.c_contractnum, md.c_goonum) p"
				+ " on p.c_contractnum = c.c_contractnum and p.c_goonum = d.c_goonum where 1 = 1");
		// where() appends a condition and its value together only for non-empty inputs, so
		// placeholders and params stay aligned; with only stfnum and sedate given, params is
		// [stfnum, sedate].
		ArrayList params = new ArrayList();
		where(sql, params, " and c.c_subdate >= ?", bdate);
		where(sql, params, " and c.c_subdate <= ?", edate);
		where(sql, params, " and c.c_stfnum = ?", stfnum);
		where(sql, params, " and c.c_stfnum in (select s.c_stfnum from ta_stfcod s where s.c_dptnum = ?)", dptnum);
		where(sql, params, " and gd.c_clsnum = ?", clsnum);
		where(sql, params, " and h.c_exportdate >= ?", sbdate);
		where(sql, params, " and h.c_exportdate <= ?", sedate);
		// Sorting by shipment number keeps the rows of one shipment together.
		sql.append(" order by h.c_shipmentnum, d.c_goonum");
		DBManipulation1 db = null;
		try {
			db = new DBManipulation1("usr");
			// 28 must equal the number of columns in the select list above.
			ArrayList rows = db.execSQL(sql.toString(), 28, params.toArray());
			// Nulls become "", including the gathering and price columns for shipments that have
			// none.
			for (int i = 0; i < rows.size(); i++) {
				ArrayList row = (ArrayList) rows.get(i);
				for (int j = 0; j < row.size(); j++)
					if (row.get(j) == null)
						row.set(j, "");
			}
			HashMap hm = new HashMap();
			hm.put("Record", rows);
			return hm;
		} catch (Exception ex) {
			throw new EJBException(ex.getMessage());
		} finally {
			if (db != null)
				db.disConnect();
		}
	}

	/** 合同号已存在返回 "Y", 否则 "N" */
	public String isExistContractnum(String contractnum) throws EJBException {
		// Used by callers and by UpdOnecostcalculatorData.
		return query("select 1 from tbt_salecontracth where c_contractnum = ?", 1, contractnum).isEmpty() ? "N" : "Y";
	}

	/**
	 * 修改页所示的合同, 以页面字段名为键: 合同号, 主表各列(列名去掉 c_, 自定义列 c_ex1 等不变), 成本核算各列(CFIELDS);
	 * 合同不存在时为 null
	 */
	public HashMap getContract(String contractnum) throws EJBException {
		// The left join keeps a contract that has no cost sheet; its cost values are then null.
		ArrayList rows = query("select h.c_contractnum, h." + String.join(", h.", HCOLS) + ", c." + String.join(", c.", CCOLS)
				+ " from tbt_salecontracth h left join tbt_salecostcalculator c on c.c_contractnum = h.c_contractnum"
				+ " where h.c_contractnum = ?", 1 + HCOLS.length + CCOLS.length, contractnum);
		if (rows.isEmpty())
			return null;
		ArrayList row = (ArrayList) rows.get(0);
		HashMap hm = new HashMap();
		hm.put("contractnum", row.get(0));
		for (int i = 0; i < HCOLS.length; i++)
			hm.put(HCOLS[i].matches("c_ex\\d+") ? HCOLS[i] : HCOLS[i].substring(2), row.get(1 + i));
		for (int i = 0; i < CCOLS.length; i++)
			hm.put(CFIELDS[i], row.get(1 + HCOLS.length + i));
		return hm;
	}

	/** 保存新合同(状态 0 录入)及其从表各行; 从表为 null 时没有行 */
	public void doSave(SaleContracthBean h, SaleContractdBean d) throws EJBException {
		// Status is the literal '0'. The first ? takes the contract number, and one more ? per
		// HCOLS entry takes the header(h) values in order.
		save("insert into tbt_salecontracth (c_contractnum, c_status, " + String.join(", ", HCOLS) + ") values (?, '0'"
				+ ", ?".repeat(HCOLS.length) + ")", concat(new Object[] { h.getContractNum() }, header(h)), h.getContractNum(), d, false);
	}

	/** 修改合同主表; 从表不为 null 时以其各行替换原有各行 */
	public void doUpd(SaleContracthBean h, SaleContractdBean d) throws EJBException {
		// join yields "c_gesnum = ?, c_subnam = ?, ..., c_customterms5 = ?", so params are the
		// header values followed by the contract number for the WHERE.
		save("update tbt_salecontracth set " + String.join(" = ?, ", HCOLS) + " = ? where c_contractnum = ?",
				concat(header(h), h.getContractNum()), h.getContractNum(), d, true);
	}

	/** 保存合同的成本核算 */
	public void SaveOneCostcalculator(String contractnum, SaleCostcalculatorData c) throws EJBException {
		// Always inserts; UpdOnecostcalculatorData is the path that changes an existing sheet.
		update("insert into tbt_salecostcalculator (c_contractnum, " + String.join(", ", CCOLS) + ") values (?"
				+ ", ?".repeat(CCOLS.length) + ")", concat(new Object[] { contractnum }, cost(c)));
	}

	/** 修改合同的成本核算; 合同存在而还没有成本核算时新增 */
	public void UpdOnecostcalculatorData(String contractnum, SaleCostcalculatorData c) throws EJBException {
		// When the update changes no row and the contract exists, the sheet is inserted. When the
		// contract does not exist, nothing is written and no error is raised. The update and both
		// follow-up calls each use their own connection.
		if (update("update tbt_salecostcalculator set " + String.join(" = ?, ", CCOLS) + " = ? where c_contractnum = ?",
				concat(cost(c), contractnum)) == 0 && "Y".equals(isExistContractnum(contractnum)))
			SaveOneCostcalculator(contractnum, c);
	}

	/** 确认(签定)合同 */
	public void doOk(String contractnum) throws EJBException {
		// Requires only that the contract exists; the current status is not checked.
		status("update tbt_salecontracth set c_status = '1' where c_contractnum = ?", contractnum);
	}

	/** 审核合同; 后三个参数(调用时为 "", "0", "")不影响审核 */
	public void doAudit(String contractnum, String auditor, String flag, String opinion) throws EJBException {
		status("update tbt_salecontracth set c_status = '2' where c_contractnum = ?", contractnum);
	}

	/** 作废合同, 记下作废前的状态 */
	public void doCancel(String contractnum) throws EJBException {
		// The c_status <> '9' guard keeps a second cancel from overwriting c_laststatus; such a
		// call changes no row, and status() throws.
		status("update tbt_salecontracth set c_laststatus = c_status, c_status = '9' where c_contractnum = ? and c_status <> '9'",
				contractnum);
	}

	/** 恢复已作废的合同到作废前的状态 */
	public void doRecover(String contractnum) throws EJBException {
		// Example: from status 1, cancel gives laststatus 1 and status 9, and recover gives status
		// 1 and laststatus null; a null laststatus restores '0'. A contract not in status 9
		// changes no row and throws.
		status("update tbt_salecontracth set c_status = isnull(c_laststatus, '0'), c_laststatus = null"
				+ " where c_contractnum = ? and c_status = '9'", contractnum);
	}

	/** 合同履历一行: 单据类型 C, 跟踪类型 S, 描述 content(所做操作), 备注 remark */
	public void addbill(String contractnum, String date, String operator, String content, String remark) throws EJBException {
		// date is bound as given, without val(), so "" is not turned into NULL.
		update("insert into tbt_billcourselist (c_billtype, c_coursetype, c_billno, c_operator, c_content, c_date, c_remark)"
				+ " values ('C', 'S', ?, ?, ?, ?, ?)", new Object[] { contractnum, operator, content, date, remark });
	}

	/** 状态变更; 没有合同处于可变更的状态时抛出 */
	private void status(String sql, String contractnum) throws EJBException {
		// A zero count covers both an unknown contract and a status guard in the WHERE that does
		// not hold.
		if (update(sql, new Object[] { contractnum }) == 0)
			throw new EJBException("出口合同不存在或状态不符 contractnum=" + contractnum);
	}

	/**
	 * Each call opens and releases its own connection, so consecutive calls share no transaction.
	 */
	private ArrayList query(String sql, int ncols, Object... params) throws EJBException {
		DBManipulation1 db = null;
		try {
			db = new DBManipulation1("usr");
			return db.execSQL(sql, ncols, params);
		} catch (Exception ex) {
			throw new EJBException(ex.getMessage());
		} finally {
			if (db != null)
				db.disConnect();
		}
	}

	/**
	 * Returns the affected row count, which doCancel, doRecover and UpdOnecostcalculatorData rely
	 * on.
	 */
	private int update(String sql, Object[] params) throws EJBException {
		DBManipulation1 db = null;
		try {
			db = new DBManipulation1("usr");
			return db.execUpdate(sql, params);
		} catch (Exception ex) {
			throw new EJBException(ex.getMessage());
		} finally {
			if (db != null)
				db.disConnect();
		}
	}

	/** 写合同主表, 再以 d 的各行写从表(replace 时先删去原有各行) */
	private void save(String sql, Object[] params, String contractnum, SaleContractdBean d, boolean replace) throws EJBException {
		DBManipulation1 db = null;
		try {
			db = new DBManipulation1("usr");
			// The header is written first; with d null the method stops here, so doUpd with a null
			// d keeps the existing lines.
			db.execUpdate(sql, params);
			if (d == null)
				return;
			// Only updates delete the old lines before inserting; a new contract has none.
			if (replace)
				db.execUpdate("delete from tbt_salecontractd where c_contractnum = ?", contractnum);
			Vector lines = d.getVector();
			for (int i = 0; i < lines.size(); i++) {
				SaleContractdData l = (SaleContractdData) lines.get(i);
				// c_seqno is the 1-based position in d's Vector; quantity, price and amount go
				// through val so "" stores NULL.
				db.execUpdate("insert into tbt_salecontractd (c_contractnum, c_seqno, c_goonum, c_quotnum, c_pic, c_qty, c_price, c_amt)"
						+ " values (?, ?, ?, ?, ?, ?, ?, ?)", contractnum, i + 1, l.getGoonum(), l.getQuotnum(), l.getPic(), val(l.getQty()),
						val(l.getPrice()), val(l.getAmt()));
			}
		} catch (Exception ex) {
			throw new EJBException(ex.getMessage());
		} finally {
			if (db != null)
				db.disConnect();
		}
	}

	/**
	 * Order must match HCOLS entry by entry; numeric and date fields go through val, and four text
	 * fields through unpaste.
	 */
	private static Object[] header(SaleContracthBean h) {
		return new Object[] { h.getGesNum(), h.getSubNam(), h.getGesNam(), val(h.getSubDate()), h.getShipPort(), h.getDestPort(),
				h.getSubAdd(), h.getPayMode(), h.getPriceTerms(), h.getCurSys(), h.getOverRate(), val(h.getShipDate()),
				val(h.getCommisionRate()), val(h.getDiscrate()), h.getMark(), h.getPackTerms(), h.getCheckTerms(), h.getInseTerms(),
				unpaste(h.getTranTerms()), unpaste(h.getPayTerms()), h.getClaimTerms(), h.getRemark(), h.getStfNum(), h.getStfNam(),
				h.getOrdernum(), h.getEx1(), h.getEx2(), h.getEx3(), h.getEx4(), h.getEx5(), h.getEx6(), h.getCompnum(),
				val(h.getPrepayrate()), h.getFrecompnum(), unpaste(h.getFrecompname()), val(h.getShipfee()), val(h.getInsurefee()),
				val(h.getOtherfee()), h.getQuotnum(), h.getOpertype(), h.getEx8(), h.getEx9(), h.getEx10(), h.getEx11(), h.getEx12(),
				unpaste(h.getSidemark()), val(h.getExrate()), val(h.getRmbamt()), h.getFileName(), h.getQualityterms(), h.getConsiterms(),
				h.getExprterms(), h.getCustomterms1(), h.getCustomterms2(), h.getCustomterms3(), h.getCustomterms4(), h.getCustomterms5() };
	}

	/**
	 * Order must match CCOLS; both remarks are passed as is, and every other value goes through
	 * val.
	 */
	private static Object[] cost(SaleCostcalculatorData c) {
		return new Object[] { c.getBillno(), val(c.getVataxrate()), val(c.getVataxamt()), val(c.getUntreadtaxrate()),
				val(c.getUntreadtaxamt()), val(c.getFee1rate()), val(c.getFee1amt()), val(c.getFee2rate()), val(c.getFee2amt()),
				val(c.getFee3rate()), val(c.getFee3amt()), val(c.getFee4rate()), val(c.getFee4amt()), val(c.getOtherfeeFrate()),
				val(c.getOtherfeeFamt()), val(c.getAllfeeFrate()), val(c.getAllfeeFamt()), c.getRemarkF(), val(c.getAllcostamt()),
				val(c.getShipfeerate()), val(c.getShipfeeamt()), val(c.getBankfeerate()), val(c.getBankfeeamt()), val(c.getInsurefeerate()),
				val(c.getInsurefeeamt()), val(c.getCommisionrate()), val(c.getCommisionamt()), val(c.getAgiorate()), val(c.getAgioamt()),
				val(c.getOtherfeeSrate()), val(c.getOtherfeeSamt()), val(c.getAllfeeSrate()), val(c.getAllfeeSamt()), c.getRemarkS(),
				val(c.getAllsellamt()), val(c.getExchangerate()), val(c.getGainrate()), val(c.getGainUSDamt()), val(c.getGainRMBamt()) };
	}

	/**
	 * b is varargs: concat(arr, header(h)) spreads the second array, while concat(header(h), num)
	 * appends one value; {a} and {b, c} give {a, b, c}.
	 */
	private static Object[] concat(Object[] a, Object... b) {
		Object[] all = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}

	private static void where(StringBuilder sql, ArrayList params, String cond, String value) {
		// null and "" both mean no filter; "  " is not empty and still adds a condition.
		if (value != null && value.length() > 0) {
			sql.append(cond);
			params.add(value);
		}
	}

	/** 数值和日期列: 空串或 null 存为 NULL */
	private static String val(String s) {
		// " 12.5 " becomes "12.5", and "  " becomes null.
		return s == null || s.trim().length() == 0 ? null : s.trim();
	}

	/** 装运条款, 付款条款, 货代名称, 侧唛由页面经 Utils.pasteStr 转义了单引号; 以参数写入时还原 */
	private static String unpaste(String s) {
		// "it''s" becomes "it's".
		return s == null ? null : s.replace("''", "'");
	}
}
