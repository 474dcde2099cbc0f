/*
 * Reads and writes inquiry headers, detail rows, status and approval steps through two static
 * helpers, query and update. Each helper creates a DBManipulation1 for "usr", runs one statement,
 * calls disConnect, and rethrows any failure as EJBException after logging it. Multi-statement
 * saves (toAdd, QuoteGesAskDook, saveDetail) keep one DBManipulation1 and pass detail rows to
 * saveLines, which updates each row by number and line number, inserts it when nothing matched,
 * then deletes lines not submitted. List methods fetch all matching rows and let page cut out one
 * page in memory. HCOLS and DCOLS fix the bind order, so the value arrays built from the data
 * classes must follow them.
 */
package speerprice;

import common.db.DBManipulation1;
import common.log.Logger;
import common.utils.Utils;

import enterepknl.UsrPrmSesEJBBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import javax.ejb.EJBException;

/**
 * 询价单 (tbt_quotegesaskh 表头, tbt_quotegesaskd 明细) 及其审批 (流程 quotegesask)
 * 状态 c_status: 1 新建, 2 已提交审批, 4 已取消; 日期 1900-01-01 表示无日期
 */
public class QuoteGesAskSesEJBBean {
	static Logger log = new Logger();
	/**
	 * QuoteGesAskDook writes this flow code and getQuoteApprove1 filters on it; both must use the
	 * same value, or submitted inquiries never appear as pending.
	 */
	static final String FLOWCODE = "quotegesask";
	/** 表头各列, 与 QuoteGesAskhData 的属性同序 */
	static final String HCOLS = "c_quotgesasknum, c_askdate, c_opername, c_stfnum, c_gesnam, c_gesnum, c_conman, c_geslev, c_priceterms, "
			+ "c_priceterms2, c_paymode, c_payterms, c_cursys, c_status, c_filename, c_remark, c_consdate, c_usefuldate";
	/** 明细各列(单号, 行号之后), 与 QuoteGesAskdData 的属性同序 */
	static final String[] DCOLS = { "c_goonum", "c_gesgoonum", "c_gooname", "c_gooengname", "c_standard", "c_packunit", "c_packsize",
			"c_unit", "c_pcs", "c_qty", "c_pic", "c_remark", "c_asktype", "c_long1", "c_width", "c_high", "c_cubage", "c_grossweight",
			"c_netweight", "c_weightunit", "c_moq" };
	/** 列表各列 */
	static final String LISTCOLS = "c_quotgesasknum, c_askdate, c_opername, c_stfnum, c_gesnam, c_conman, c_cursys, c_status, c_usefuldate";

	/**
	 * 从附件列表(以;分隔)中删除一个文件名
	 */
	public void deleteFileByName(String quotgesasknum, String filename) {
		// A missing header ends the method with nothing changed.
		ArrayList al = query("select c_filename from tbt_quotegesaskh where c_quotgesasknum = ?", 1, quotgesasknum);
		if (al.size() == 0)
			return;
		// A null list gives no names, so the update below then stores an empty string.
		String files = (String) ((ArrayList) al.get(0)).get(0);
		String[] names = files == null ? new String[0] : files.split(";");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < names.length; i++) {
			// Both sides are trimmed, so " b.pdf" matches "b.pdf". Every equal entry is dropped,
			// not just the first, and filename must not be null.
			if (names[i].trim().equals(filename.trim()))
				continue;
			// The separator goes only between kept names: removing "b.pdf" from "a.pdf;
			// b.pdf;c.pdf" gives "a.pdf;c.pdf".
			sb.append(sb.length() == 0 ? "" : ";").append(names[i].trim());
		}
		// The list is written even when no name matched, so it comes back with every name trimmed.
		update("update tbt_quotegesaskh set c_filename = ? where c_quotgesasknum = ?", sb.toString(), quotgesasknum);
	}

	/**
	 * 恢复已取消的询价单为新建
	 */
	public void doRecover(String quotgesasknum) {
		// Only a cancelled inquiry (status 4) changes. Any other status leaves the row as it is,
		// and the caller is not told which case happened.
		update("update tbt_quotegesaskh set c_status = '1' where c_quotgesasknum = ? and c_status = '4'", quotgesasknum);
	}

	/**
	 * 取消询价单
	 * @return "true" 已取消, "false" 无此单或出错
	 */
	public String doCancel(String quotgesasknum) {
		try {
			// updteStatus sets 4 whatever the current status is, so new and submitted inquiries
			// can both be cancelled. A database failure arrives as EJBException from update and is
			// returned as "false".
			return String.valueOf(updteStatus(quotgesasknum, "4"));
		} catch (EJBException ex) {
			return "false";
		}
	}

	/**
	 * 取一张询价单: quoteGeshData 表头(无此单时为 null), quoteGesBean 明细(按行号)
	 */
	public HashMap getQuoteGesBeanByNum(String quotgesasknum) {
		HashMap hm = new HashMap();
		QuoteGesAskhData h = null;
		// 18 is the number of HCOLS columns; the setters below read them by position in that
		// order.
		ArrayList al = query("select " + HCOLS + " from tbt_quotegesaskh where c_quotgesasknum = ?", 18, quotgesasknum);
		if (al.size() > 0) {
			ArrayList r = (ArrayList) al.get(0);
			h = new QuoteGesAskhData();
			h.setQuotgesasknum(s(r, 0));
			h.setAskdate(s(r, 1));
			h.setOpername(s(r, 2));
			h.setStfnum(s(r, 3));
			h.setGesnam(s(r, 4));
			h.setGesnum(s(r, 5));
			h.setConman(s(r, 6));
			h.setGeslev(s(r, 7));
			h.setPriceterms(s(r, 8));
			h.setPriceterms2(s(r, 9));
			h.setPaymode(s(r, 10));
			h.setPayterms(s(r, 11));
			h.setCursys(s(r, 12));
			h.setStatus(s(r, 13));
			h.setFilename(s(r, 14));
			h.setRemark(s(r, 15));
			h.setConsdate(s(r, 16));
			h.setUsefuldate(s(r, 17));
		}
		// The detail bean is filled and returned even when the header is missing; callers tell the
		// two cases apart by a null quoteGeshData.
		QuoteGesAskdBean bean = new QuoteGesAskdBean();
		// The 22 columns are c_seqno at index 0 followed by the 21 DCOLS, so each DCOLS entry sits
		// one position later than its index in DCOLS.
		al = query("select c_seqno, " + String.join(", ", DCOLS) + " from tbt_quotegesaskd where c_quotgesasknum = ? order by c_seqno", 22,
				quotgesasknum);
		for (int i = 0; i < al.size(); i++) {
			ArrayList r = (ArrayList) al.get(i);
			QuoteGesAskdData d = new QuoteGesAskdData();
			d.setQuotgesasknum(quotgesasknum);
			d.setSeqno(s(r, 0));
			d.setGoonum(s(r, 1));
			d.setGesgoonum(s(r, 2));
			d.setGooname(s(r, 3));
			d.setGooengnam(s(r, 4));
			d.setStandard(s(r, 5));
			d.setPackunit(s(r, 6));
			d.setPacksize(s(r, 7));
			d.setUnit(s(r, 8));
			d.setPcs(s(r, 9));
			d.setQty(s(r, 10));
			d.setPic(s(r, 11));
			d.setRemark(s(r, 12));
			d.setAsktype(s(r, 13));
			d.setLong1(s(r, 14));
			d.setWidth(s(r, 15));
			d.setHigh(s(r, 16));
			d.setCubage(s(r, 17));
			d.setGrossweight(s(r, 18));
			d.setNetweight(s(r, 19));
			d.setWeightunit(s(r, 20));
			d.setMoq(s(r, 21));
			bean.addRow(d);
		}
		hm.put("quoteGeshData", h);
		hm.put("quoteGesBean", bean);
		return hm;
	}

	/**
	 * 下一个未用的询价单号: QG + 当天日期 + 三位流水号 (不占号)
	 */
	public String getNum() {
		String prefix = "QG" + new SimpleDateFormat("yyyyMMdd").format(new Date());
		// Counting today's numbers gives the first candidate: with three numbers today, n is 4 and
		// the candidate ends in "004".
		ArrayList al = query("select count(*) from tbt_quotegesaskh where c_quotgesasknum like ?", 1, prefix + "%");
		int n = Integer.parseInt((String) ((ArrayList) al.get(0)).get(0)) + 1;
		// Once a number has been deleted, the count falls behind the highest suffix, so the loop
		// steps forward until it finds a number not in use.
		while (query("select 1 from tbt_quotegesaskh where c_quotgesasknum = ?", 1, prefix + pad(n)).size() > 0)
			n++;
		return prefix + pad(n);
	}

	/**
	 * 用户可见询价单的条件: watalltrk 权限组的用户看全部, 其他用户只看本人(业务员职员号)的
	 */
	public String getRecordCountWhere(String tenantID, String usr_id) {
		// Users in the watalltrk group (entries of type 'U') get no extra condition and so see
		// every inquiry.
		Vector v = new UsrPrmSesEJBBean().getSubPrmGrpOrUsrDtl(tenantID, "watalltrk", Character.valueOf('U'));
		if (v.contains(usr_id))
			return "";
		// A user without a ta_usr row gets an empty staff number, so only headers with an empty
		// c_stfnum match.
		ArrayList al = query("select c_stfnum from ta_usr where c_usrid = ?", 1, usr_id);
		String stfnum = al.size() == 0 ? "" : s((ArrayList) al.get(0), 0);
		// The staff number goes into the SQL text as a literal after Utils.pasteStr, not as a
		// bound parameter. The leading " and " lets getRecordCount append it after its own
		// conditions.
		return " and tbt_quotegesaskh.c_stfnum = '" + Utils.pasteStr(stfnum) + "' ";
	}

	/**
	 * 各状态的询价单数: {全部, 新建(1), 已提交(2), 已取消(4)}
	 * @param helpmark 表头检索字(单号, 供应商, 业务员, 联系人), 单引号已成对
	 * @param helpmarkd 明细检索字(商品编号, 品名, 英文品名, 规格), 单引号已成对
	 * @param strwhere 附加条件 (getRecordCountWhere)
	 */
	public String[] getRecordCount(String bdate, String edate, String helpmark, String helpmarkd, String strwhere) {
		ArrayList params = new ArrayList();
		// The two dates are added first because their placeholders come first; each later
		// condition adds its parameters in the order of its ? marks.
		params.add(bdate);
		params.add(edate);
		// Headers dated 1900-01-01 (no date) match any date range.
		String sql = "select c_status, count(*) from tbt_quotegesaskh"
				+ " where (tbt_quotegesaskh.c_askdate between ? and ? or tbt_quotegesaskh.c_askdate = '1900-01-01')"
				+ likeHelpmark(helpmark, params);
		// The search text arrives with quotes doubled for a SQL literal. Because it is bound as a
		// parameter here, the doubling is undone, so "it''s" searches for "it's".
		helpmarkd = helpmarkd == null ? "" : helpmarkd.replace("''", "'");
		if (!"".equals(helpmarkd)) {
			sql += " and exists (select 1 from tbt_quotegesaskd d where d.c_quotgesasknum = tbt_quotegesaskh.c_quotgesasknum"
					+ " and (d.c_goonum like ? or d.c_gooname like ? or d.c_gooengname like ? or d.c_standard like ?))";
			for (int i = 0; i < 4; i++)
				params.add("%" + helpmarkd + "%");
		}
		// strwhere goes in as raw SQL after the built conditions and before the grouping.
		ArrayList al = query(sql + strwhere + " group by c_status", 2, params.toArray());
		// Statuses "1", "2" and "4" go to slots 1, 2 and 3, and every group also adds to slot 0,
		// so any other status only raises the total. Example: groups 1→5, 2→3, 3→2 give {10, 5, 3,
		// 0}.
		String[] stats = { "1", "2", "4" };
		int[] counts = new int[4];
		for (int i = 0; i < al.size(); i++) {
			ArrayList r = (ArrayList) al.get(i);
			int n = Integer.parseInt(s(r, 1));
			counts[0] += n;
			for (int j = 0; j < stats.length; j++)
				if (stats[j].equals(s(r, 0)))
					counts[j + 1] += n;
		}
		String[] strCount = new String[4];
		for (int i = 0; i < 4; i++)
			strCount[i] = String.valueOf(counts[i]);
		return strCount;
	}

	/**
	 * 保存询价单: 新单号新增, 已有单号修改表头; 明细按提交的行保存(未提交的行删除)
	 * @return "true" 保存成功, "false" 无单号或出错
	 */
	public String toAdd(QuoteGesAskhData h, QuoteGesAskdBean quoteDBean, String usr_id) {
		// A null or blank number returns "false" before any database work.
		String num = h.getQuotgesasknum() == null ? "" : h.getQuotgesasknum().trim();
		if ("".equals(num))
			return "false";
		DBManipulation1 dbManipulation = null;
		try {
			dbManipulation = new DBManipulation1("usr");
			// An empty ask date is stored as 1900-01-01, while a null one stays null. vals follows
			// HCOLS without its first column and ends with the number for the where clause.
			Object[] vals = { "".equals(h.getAskdate()) ? "1900-01-01" : h.getAskdate(), h.getOpername(), h.getStfnum(), h.getGesnam(),
					h.getGesnum(), h.getConman(), h.getGeslev(), h.getPriceterms(), h.getPriceterms2(), h.getPaymode(), h.getPayterms(),
					h.getCursys(), h.getStatus(), h.getFilename(), h.getRemark(), h.getConsdate(), h.getUsefuldate(), num };
			// Builds the SET list from HCOLS by dropping the first column and turning each comma
			// into " = ?,". For "c_quotgesasknum, c_askdate, c_opername" this gives " c_askdate =
			// ?, c_opername = ?".
			String set = HCOLS.substring(HCOLS.indexOf(",") + 1).replace(",", " = ?,") + " = ?";
			// No updated row means there is no header yet, so one is inserted; otherwise the
			// existing header is overwritten, status included.
			if (dbManipulation.execUpdate("update tbt_quotegesaskh set " + set + " where c_quotgesasknum = ?", vals) == 0) {
				Object[] ins = new Object[vals.length + 1];
				ins[0] = num;
				// The insert values are the number, the 17 header values from vals without its
				// trailing number, then usr_id for c_crtusr. That makes 19 placeholders, with
				// c_crtdate filled by getdate() in the database.
				System.arraycopy(vals, 0, ins, 1, vals.length - 1);
				ins[vals.length] = usr_id;
				dbManipulation.execUpdate("insert into tbt_quotegesaskh (" + HCOLS + ", c_crtusr, c_crtdate) values (?" + ", ?".repeat(18)
						+ ", getdate())", ins);
			}
			// Always saves with all set, so detail lines missing from quoteDBean are deleted, and
			// an empty bean removes every line. The result of saveLines is not checked.
			saveLines(dbManipulation, num, quoteDBean, true);
			return "true";
		} catch (Exception ex) {
			log.writeLog(Logger.ERROR, "", usr_id, "QuoteGesAskSesEJBBean", "toAdd", ex.getMessage());
			return "false";
		} finally {
			if (dbManipulation != null)
				dbManipulation.disConnect();
		}
	}

	/**
	 * 提交审批: 保存提交的明细行, 状态改为 2, 在 tbt_tradeflowmove 建下一环节(btacheseqno + 1)的待审批,
	 * 待审批人为 tbt_tradeflowsetting 中该环节的审批人; 没有设审批人的流程不建待审批
	 * @param strwhere 审批条件(未用)
	 */
	public void QuoteGesAskDook(String quotgesasknum, String strwhere, String btacheseqno, QuoteGesAskdBean quoteDBean) {
		if (quotgesasknum == null || "".equals(quotgesasknum.trim()))
			return;
		DBManipulation1 dbManipulation = null;
		try {
			dbManipulation = new DBManipulation1("usr");
			// The guard keeps an empty bean away from saveLines, which would otherwise delete
			// every line; here an empty bean leaves the lines untouched.
			if (quoteDBean.getVector().size() > 0)
				saveLines(dbManipulation, quotgesasknum, quoteDBean, true);
			// With no header there is no status change and no approval record.
			if (dbManipulation.execUpdate("update tbt_quotegesaskh set c_status = '2' where c_quotgesasknum = ?", quotgesasknum) == 0)
				return;
			// btacheseqno must be an integer string. By this point the status is already 2, and a
			// bad value ends in EJBException through the catch below.
			int tache = Integer.parseInt(btacheseqno) + 1;
			ArrayList al = dbManipulation.execSQL("select c_appman from tbt_tradeflowsetting where c_flowcode = ? and c_tacheseqno = ?"
					+ " order by c_appman", 1, FLOWCODE, tache);
			// With no approver for that step, the inquiry stays at status 2 without a pending
			// record.
			if (al.size() == 0)
				return;
			StringBuffer appman = new StringBuffer();
			// Approvers are trimmed and joined by commas, as in "u1,u2,u3", which is the format
			// the four patterns in getQuoteApprove1 match.
			for (int i = 0; i < al.size(); i++)
				appman.append(i == 0 ? "" : ",").append(s((ArrayList) al.get(i), 0).trim());
			// Any earlier pending record (no c_appstatus) for this inquiry is removed, so a
			// resubmission leaves only one; records with an approval status stay.
			dbManipulation.execUpdate("delete from tbt_tradeflowmove where c_flowcode = ? and c_billno = ? and c_appstatus is null",
					FLOWCODE, quotgesasknum);
			dbManipulation.execUpdate("insert into tbt_tradeflowmove (c_flowcode, c_billno, c_tacheseqno, c_pendingappman) values (?, ?, ?, ?)",
					FLOWCODE, quotgesasknum, tache, appman.toString());
		} catch (Exception ex) {
			log.writeLog(Logger.ERROR, "", "", "QuoteGesAskSesEJBBean", "QuoteGesAskDook", ex.getMessage());
			// Unlike toAdd, this method rethrows failures after logging them.
			throw new EJBException(ex.getMessage());
		} finally {
			if (dbManipulation != null)
				dbManipulation.disConnect();
		}
	}

	/**
	 * 删除询价单(表头和明细)
	 */
	public void dodeletegesask(String tenantID, String quotgesasknum) {
		// These are two separate update calls, detail rows first, each with its own
		// DBManipulation1.
		update("delete from tbt_quotegesaskd where c_quotgesasknum = ?", quotgesasknum);
		update("delete from tbt_quotegesaskh where c_quotgesasknum = ?", quotgesasknum);
	}

	/**
	 * 一页询价单
	 * @param isadmin true 看全部, 否则只看业务员为 stfnum 的
	 * @param Stat 状态, 空为全部
	 * @param strwhere 附加条件(询价日期)
	 * @param helpmark 检索字(单号, 供应商, 业务员, 联系人), 单引号已成对
	 * @param strorder 排序
	 * @return allCount 总条数, Record 本页各行 {单号, 询价日期, 业务员, 业务员职员号, 供应商, 联系人, 币种, 状态, 有效日期}
	 */
	public HashMap getList(boolean isadmin, String stfnum, String Stat, int pageCount, int pageIndex, String strwhere, String helpmark,
			String strorder) {
		ArrayList params = new ArrayList();
		String sql = "select " + LISTCOLS + " from tbt_quotegesaskh where 1 = 1";
		// Parameters are added in the order of their placeholders: status, then staff number, then
		// the four search values.
		if (Stat != null && !"".equals(Stat)) {
			sql += " and c_status = ?";
			params.add(Stat);
		}
		// Non-admin users are limited to their staff number, which is bound as a parameter.
		if (!isadmin) {
			sql += " and c_stfnum = ?";
			params.add(stfnum);
		}
		sql += likeHelpmark(helpmark, params);
		// strwhere and strorder are appended as raw SQL, and 9 is the LISTCOLS count. All matching
		// rows are fetched, and page keeps one page of them.
		return page(query(sql + strwhere + strorder, 9, params.toArray()), pageCount, pageIndex);
	}

	/**
	 * 改询价单状态
	 * @return 有此单时 true
	 */
	public boolean updteStatus(String quotgesasknum, String status) {
		// Accepts any status value; false means no header had this number.
		return update("update tbt_quotegesaskh set c_status = ? where c_quotgesasknum = ?", status, quotgesasknum) > 0;
	}

	/**
	 * 保存明细行(单号取自各行)
	 * @param all true 保存行的全部内容(新行新增, 未提交的行删除); false 只改已有行的报价类型
	 * @return 有行且各行都已保存时 true
	 */
	public boolean saveDetail(QuoteGesAskdBean quoteDBean, boolean all) {
		Vector v = quoteDBean.getVector();
		// An empty bean returns false without touching the database, since the inquiry number is
		// taken from the first row.
		if (v.size() == 0)
			return false;
		DBManipulation1 dbManipulation = null;
		try {
			dbManipulation = new DBManipulation1("usr");
			// Every row is saved under the first row's number, whatever number the other rows
			// carry.
			return saveLines(dbManipulation, ((QuoteGesAskdData) v.get(0)).getQuotgesasknum(), quoteDBean, all);
		} catch (Exception ex) {
			log.writeLog(Logger.ERROR, "", "", "QuoteGesAskSesEJBBean", "saveDetail", ex.getMessage());
			throw new EJBException(ex.getMessage());
		} finally {
			if (dbManipulation != null)
				dbManipulation.disConnect();
		}
	}

	/**
	 * 等待 usr_id 审批的询价单(流程 quotegesask, 待审批人中有 usr_id)
	 * @param strwhere 附加条件, tm 为 tbt_tradeflowmove
	 * @return allCount 总条数, Record 本页各行 {单号, 询价日期, 业务员, 业务员职员号, 供应商, 状态, 环节号}
	 */
	public HashMap getQuoteApprove1(String usr_id, String strwhere, int pageCount, int pageIndex) {
		// tm.c_pendingappman holds comma-joined approvers. The four tests match usr_id alone,
		// first, in the middle or last, so for "u1" they match "u1", "u1,u2", "u0,u1,u2" and
		// "u2,u1". strwhere is raw SQL and may use the alias tm.
		String sql = "select h.c_quotgesasknum, h.c_askdate, h.c_opername, h.c_stfnum, h.c_gesnam, h.c_status, tm.c_tacheseqno"
				+ " from tbt_quotegesaskh h, tbt_tradeflowmove tm where tm.c_flowcode = ? and tm.c_billno = h.c_quotgesasknum"
				+ " and (tm.c_pendingappman = ? or tm.c_pendingappman like ? or tm.c_pendingappman like ? or tm.c_pendingappman like ?) "
				+ strwhere + " order by h.c_askdate desc, h.c_quotgesasknum";
		return page(query(sql, 7, FLOWCODE, usr_id, usr_id + ",%", "%," + usr_id + ",%", "%," + usr_id), pageCount, pageIndex);
	}

	/** 明细行的保存, 见 saveDetail */
	private boolean saveLines(DBManipulation1 db, String num, QuoteGesAskdBean quoteDBean, boolean all) throws Exception {
		Vector v = quoteDBean.getVector();
		int n = 0;
		ArrayList seqnos = new ArrayList();
		for (int i = 0; i < v.size(); i++) {
			QuoteGesAskdData d = (QuoteGesAskdData) v.get(i);
			// Without all, only c_asktype of rows already present changes; a row that matches
			// nothing adds 0, so the method then returns false.
			if (!all) {
				n += db.execUpdate("update tbt_quotegesaskd set c_asktype = ? where c_quotgesasknum = ? and c_seqno = ?", d.getAsktype(), num,
						d.getSeqno());
				continue;
			}
			// Numeric columns pass through nul, which turns blank text into null; text columns are
			// kept as given. The array ends with the number and line number, which serve as the
			// update's where values and as the last two insert columns.
			Object[] vals = { d.getGoonum(), d.getGesgoonum(), d.getGooname(), d.getGooengnam(), d.getStandard(), d.getPackunit(),
					d.getPacksize(), d.getUnit(), nul(d.getPcs()), nul(d.getQty()), d.getPic(), d.getRemark(), d.getAsktype(),
					nul(d.getLong1()), nul(d.getWidth()), nul(d.getHigh()), nul(d.getCubage()), nul(d.getGrossweight()),
					nul(d.getNetweight()), d.getWeightunit(), nul(d.getMoq()), num, d.getSeqno() };
			// The SET list from DCOLS reads "c_goonum = ?, c_gesgoonum = ?, ..., c_moq = ?". When
			// no row was updated, the line is new and is inserted with 23 placeholders, one per
			// DCOLS entry plus number and line number, in the same order as vals.
			if (db.execUpdate("update tbt_quotegesaskd set " + String.join(" = ?, ", DCOLS) + " = ? where c_quotgesasknum = ? and c_seqno = ?",
					vals) == 0)
				db.execUpdate("insert into tbt_quotegesaskd (" + String.join(", ", DCOLS) + ", c_quotgesasknum, c_seqno) values (?"
						+ ", ?".repeat(DCOLS.length + 1) + ")", vals);
			seqnos.add(d.getSeqno());
			n++;
		}
		if (all) {
			// Lines to keep become a NOT IN list: three kept lines give " and c_seqno not in (?,
			// ?, ?)", and with none kept every line of the inquiry is deleted. The number is put
			// first because its placeholder comes first.
			String keep = seqnos.size() == 0 ? "" : " and c_seqno not in (?" + ", ?".repeat(seqnos.size() - 1) + ")";
			seqnos.add(0, num);
			db.execUpdate("delete from tbt_quotegesaskd where c_quotgesasknum = ?" + keep, seqnos.toArray());
		}
		// With all set, each row counts once whatever was written, so only an empty bean gives
		// false. Without all, n counts updated rows and must equal the row count.
		return n > 0 && n == v.size();
	}

	/** 表头检索字条件(单号, 供应商, 业务员, 联系人), 参数加到 params */
	private String likeHelpmark(String helpmark, ArrayList params) {
		// Undoes doubled quotes, as getRecordCount does for its detail search, because the value
		// is bound as a parameter.
		helpmark = helpmark == null ? "" : helpmark.replace("''", "'");
		if ("".equals(helpmark))
			return "";
		// Adds four parameters, one per like test, so the caller must append this clause where
		// these placeholders follow its earlier ones.
		for (int i = 0; i < 4; i++)
			params.add("%" + helpmark + "%");
		return " and (tbt_quotegesaskh.c_quotgesasknum like ? or tbt_quotegesaskh.c_gesnam like ? or tbt_quotegesaskh.c_opername like ?"
				+ " or tbt_quotegesaskh.c_conman like ?)";
	}

	/** 取第 pageIndex 页(每页 pageCount 条): allCount 总条数, Record 本页各行 */
	static HashMap page(ArrayList al, int pageCount, int pageIndex) {
		HashMap hm = new HashMap();
		ArrayList record = new ArrayList();
		// Takes rows from (pageIndex - 1) * pageCount up to pageIndex * pageCount, exclusive:
		// pageCount 10, pageIndex 3 and 25 rows give rows 20 to 24. A pageIndex below 1 gives a
		// negative start, so the loop stops at once and the page is empty.
		for (int i = pageCount * (pageIndex - 1); i >= 0 && i < al.size() && i < pageCount * pageIndex; i++)
			record.add(al.get(i));
		hm.put("Record", record);
		// allCount is the size of the whole result, not of the page.
		hm.put("allCount", String.valueOf(al.size()));
		return hm;
	}

	/**
	 * ncols tells execSQL how many columns each row has, and callers cast each row of the result
	 * to ArrayList. The SQL text is logged along with the error.
	 */
	static ArrayList query(String sql, int ncols, Object... params) {
		DBManipulation1 dbManipulation = null;
		try {
			dbManipulation = new DBManipulation1("usr");
			return dbManipulation.execSQL(sql, ncols, params);
		} catch (Exception ex) {
			log.writeLog(Logger.ERROR, "", "", "QuoteGesAskSesEJBBean", "query", ex.getMessage() + " " + sql);
			throw new EJBException(ex.getMessage());
		} finally {
			if (dbManipulation != null)
				dbManipulation.disConnect();
		}
	}

	/**
	 * Returns the affected row count; callers treat a count above zero as "the row existed".
	 */
	static int update(String sql, Object... params) {
		DBManipulation1 dbManipulation = null;
		try {
			dbManipulation = new DBManipulation1("usr");
			return dbManipulation.execUpdate(sql, params);
		} catch (Exception ex) {
			log.writeLog(Logger.ERROR, "", "", "QuoteGesAskSesEJBBean", "update", ex.getMessage() + " " + sql);
			throw new EJBException(ex.getMessage());
		} finally {
			if (dbManipulation != null)
				dbManipulation.disConnect();
		}
	}

	/**
	 * Null columns come back as "", so callers never see null.
	 */
	static String s(ArrayList row, int i) {
		return row.get(i) == null ? "" : row.get(i).toString();
	}

	/** 空的数值为 null */
	static String nul(String v) {
		// Blank text becomes null and other text is trimmed: " 12 " gives "12", and "  " gives
		// null.
		return v == null || "".equals(v.trim()) ? null : v.trim();
	}

	/**
	 * Zero-pads to at least three digits: 4 gives "004", while 1234 gives "001234" cut to its last
	 * four characters, "1234".
	 */
	private static String pad(int n) {
		String s = "00" + n;
		return s.substring(s.length() - Math.max(3, String.valueOf(n).length()));
	}
}
