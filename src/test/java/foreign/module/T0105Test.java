/*
 * Tests the t0105 export-contract servlet by posting each act over HTTP, then reading the page,
 * the XML search output or the tables behind it. The last test calls SaleConSesBean directly
 * instead. rows, exec and row each open their own DBManipulation1 on "usr" and disconnect in
 * finally. add() posts a full doAdd form that tests extend with extra pairs. form() scrapes a
 * rendered page's inputs so that a save resubmits the stored values. The status tests follow
 * c_status from 0 through 1 (doOk), 2 (doAudit), 9 (doCancel) and back to 2 (doRecover), reading
 * history rows of bill type C.
 */
package foreign.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import common.db.DBManipulation1;
import common.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import salecontract.SaleConSesBean;
import salecontract.SaleContractdBean;
import salecontract.SaleContractdData;
import salecontract.SaleContracthBean;
import web.WebApp;

/** 出口合同 t0105: 每个 act 经 HTTP 走一遍, 再读页面, xml 或数据库 */
public class T0105Test {
	private static final String URL = "/servlet/t0105";

	/**
	 * Returns one list per result row. The assertions compare its cells as strings, with null for
	 * SQL nulls.
	 */
	private static ArrayList rows(String sql, int ncols, Object... params) throws Exception {
		DBManipulation1 db = new DBManipulation1("usr");
		try {
			return db.execSQL(sql, ncols, params);
		} finally {
			db.disConnect();
		}
	}

	private static void exec(String sql, Object... params) throws Exception {
		DBManipulation1 db = new DBManipulation1("usr");
		try {
			db.execUpdate(sql, params);
		} finally {
			db.disConnect();
		}
	}

	/**
	 * Fails unless the query gives exactly one row, then returns that row.
	 */
	private static ArrayList row(String sql, int ncols, Object... params) throws Exception {
		ArrayList rows = rows(sql, ncols, params);
		assertEquals(1, rows.size());
		return (ArrayList) rows.get(0);
	}

	/** 经表单新增一份合同 */
	private static String add(WebApp.Browser b, String contractnum, String... more) throws Exception {
		// stfnam "(T0105S)Tester" is split on save into staff number T0105S and name Tester, as
		// the first add test checks.
		String[] form = { "act", "doAdd", "contractnum", contractnum, "gesnum", "G1", "gesnam", "Buyer", "subdate", "2025-03-01",
				"stfnam", "(T0105S)Tester", "c_ex1", "BrandX", "vataxrate", "0.17", "allcostamt", "5000", "commisionrates", "0.02" };
		// Extra pairs go after the base form, so a name given in more is posted twice.
		String[] all = Arrays.copyOf(form, form.length + more.length);
		System.arraycopy(more, 0, all, form.length, more.length);
		return b.post(URL, all);
	}

	@Test
	public void listAndContractFormPages() throws Exception {
		WebApp.Browser b = new WebApp.Browser("admin");
		assertTrue(b.get(URL + "?act=toMan").contains("出口合同汇总"));
		String add = b.get(URL + "?act=toAdd");
		assertTrue(add.contains("value=\"doAdd\"") && add.contains("name=\"commisionrates\"") && add.contains("name=\"quoteSle\""));
		String upd = b.get(URL + "?act=toUpd&contractnum=T0105-U");
		assertTrue(upd.contains("name=\"contractnum\" value=\"T0105-U\"") && upd.contains("value=\"doAudit\""));
	}

	@Test
	public void addStoresHeaderAndCostAndRefusesAnExistingNumber() throws Exception {
		WebApp.Browser b = new WebApp.Browser("admin");
		add(b, "T0105-A", "payterms", "O'Neil L/C", "shipfee", "");
		ArrayList h = row("select c_status, c_stfnum, c_stfnam, c_subnam, c_payterms, c_subdate, c_shipfee, c_exrate"
				+ " from tbt_salecontracth where c_contractnum = 'T0105-A'", 8);
		// The empty shipfee is stored as 0.00, and exrate defaults to 1.0000. The subscriber name
		// copies the staff name, and the quote in payterms is kept.
		assertEquals(Arrays.asList("0", "T0105S", "Tester", "Tester", "O'Neil L/C", "2025-03-01", "0.00", "1.0000"), h);
		assertEquals(Arrays.asList("0.1700", "5000.00", "0.0200"), row("select c_vataxrate, c_allcostamt, c_commisionrate"
				+ " from tbt_salecostcalculator where c_contractnum = 'T0105-A'", 3));

		// The duplicate number is refused, and the stored name and the single cost row stay as
		// they were.
		String page = add(b, "T0105-A", "gesnam", "Other");
		assertTrue(page.contains("合同号 T0105-A 已存在"));
		assertEquals("Buyer", row("select c_gesnam from tbt_salecontracth where c_contractnum = 'T0105-A'", 1).get(0));
		assertEquals(1, rows("select 1 from tbt_salecostcalculator where c_contractnum = 'T0105-A'", 1).size());

		// 责任人有 "(" 而无 ")" 时合同未存, 以错误页结束而非空白页
		b.post(URL, "act", "doAdd", "contractnum", "T0105-B", "stfnam", "(T0105S Tester");
		// b.last holds the response to the previous request.
		assertEquals(500, b.last.statusCode());
		assertEquals(0, rows("select 1 from tbt_salecontracth where c_contractnum = 'T0105-B'", 1).size());
	}

	/** 页面表单各输入框的名和值, 如浏览器所提交; set 为要填的名和值(表单中没有的名添在后面) */
	private static String[] form(String page, String... set) {
		ArrayList<String> f = new ArrayList<>();
		// Only inputs written exactly as name then value are picked up. Each value goes through
		// Utils.specialReal, since the page shows them HTML-escaped.
		Matcher m = Pattern.compile("<input name=\"([^\"]*)\" value=\"([^\"]*)\">").matcher(page);
		while (m.find())
			f.addAll(Arrays.asList(m.group(1), Utils.specialReal(m.group(2))));
		// A name already in the form has its value replaced in place; a new name is added at the
		// end.
		for (int i = 0; i < set.length; i += 2)
			if (f.indexOf(set[i]) < 0)
				f.addAll(Arrays.asList(set[i], set[i + 1]));
			else
				f.set(f.indexOf(set[i]) + 1, set[i + 1]);
		return f.toArray(new String[0]);
	}

	@Test
	public void updateRewritesHeaderAndCost() throws Exception {
		WebApp.Browser b = new WebApp.Browser("admin");
		add(b, "T0105-U");
		b.post(URL, "act", "doUpd", "contractnum", "T0105-U", "gesnam", "Buyer 2", "stfnam", "Tester", "remark", "changed",
				"allcostamt", "6000");
		// Fields left out of the doUpd post are written as null: subdate and the VAT rate both
		// become null.
		assertEquals(Arrays.asList("0", "Buyer 2", "changed", null, "6000.00", null), row("select h.c_status, h.c_gesnam,"
				+ " h.c_remark, h.c_subdate, c.c_allcostamt, c.c_vataxrate from tbt_salecontracth h"
				+ " join tbt_salecostcalculator c on c.c_contractnum = h.c_contractnum where h.c_contractnum = 'T0105-U'", 6));

		// 没有该合同时不写成本核算, 之后新增该号的合同存下它自己的数值
		b.post(URL, "act", "doUpd", "contractnum", "T0105-N", "stfnam", "Tester", "allcostamt", "9999");
		// No contract T0105-N exists yet, so doUpd must not create a cost row for it.
		assertEquals(0, rows("select 1 from tbt_salecostcalculator where c_contractnum = 'T0105-N'", 1).size());
		assertTrue(add(b, "T0105-N").contains("出口合同汇总"));
		// A later add of that number stores its own 5000.00, not the 9999 from the earlier update.
		assertEquals("5000.00", row("select c_allcostamt from tbt_salecostcalculator where c_contractnum = 'T0105-N'", 1).get(0));
	}

	@Test
	public void updatePageShowsTheStoredContractSoSavingItChangesOnlyWhatWasTyped() throws Exception {
		WebApp.Browser b = new WebApp.Browser("admin");
		b.post(URL, form(b.get(URL + "?act=toAdd"), "act", "doAdd", "contractnum", "T0105-E", "gesnam", "Buyer", "subdate", "2025-03-01",
				"stfnam", "(T0105S)Tester", "tranterms", "O'Neil & Co", "c_ex1", "BrandX", "exrate", "7.1", "allcostamt", "5000",
				"commisionrates", "0.02"));
		String all = "select * from tbt_salecontracth h join tbt_salecostcalculator c on c.c_contractnum = h.c_contractnum"
				+ " where h.c_contractnum = 'T0105-E'";
		// Snapshot of all 101 joined columns, to compare after the edit and save.
		ArrayList before = row(all, 101); // 主表 61 列, 成本核算 40 列

		String page = b.post(URL, "act", "toUpd", "contractnum", "T0105-E", "gesnam", "Buyer");
		// The update page must show the stored values, escaped and formatted to the column scale,
		// for example exrate 7.1 as 7.1000.
		for (String w : new String[] { "name=\"subdate\" value=\"2025-03-01\"", "name=\"tranterms\" value=\"O&#39;Neil &amp; Co\"",
				"name=\"c_ex1\" value=\"BrandX\"", "name=\"exrate\" value=\"7.1000\"", "name=\"commisionrates\" value=\"0.0200\"" })
			assertTrue(w, page.contains(w));
		b.post(URL, form(page, "act", "doUpd", "remark", "changed"));
		assertEquals("changed", row("select c_remark from tbt_salecontracth where c_contractnum = 'T0105-E'", 1).get(0));
		// Resets the remark to the empty value it had at the snapshot, so the comparison below
		// checks that every other column kept its stored value.
		exec("update tbt_salecontracth set c_remark = '' where c_contractnum = 'T0105-E'");
		assertEquals(before, row(all, 101));
	}

	@Test
	public void confirmAuditCancelAndRecoverWriteStatusAndHistory() throws Exception {
		WebApp.Browser b = new WebApp.Browser("admin");
		add(b, "T0105-S");
		String status = "select c_status from tbt_salecontracth where c_contractnum = 'T0105-S'";
		String history = "select c_content, c_remark, c_operator from tbt_billcourselist where c_billtype = 'C' and c_billno = 'T0105-S'";

		b.post(URL, "act", "doOk", "contractnum", "T0105-S", "gesnam", "Buyer");
		assertEquals("1", row(status, 1).get(0));
		// doOk writes one history row with the customer name as its remark and the logged-in user
		// as operator.
		assertEquals(Arrays.asList("签定合同", "Buyer", "admin"), row(history, 3));

		// Auditing also rewrites the cost sheet from the posted fields, hence 7000.00.
		b.post(URL, "act", "doAudit", "contractnum", "T0105-S", "gesnam", "Buyer", "allcostamt", "7000");
		assertEquals("2", row(status, 1).get(0));
		assertEquals("7000.00", row("select c_allcostamt from tbt_salecostcalculator where c_contractnum = 'T0105-S'", 1).get(0));
		assertEquals(1, rows(history + " and c_remark = '客户名称为：Buyer'", 3).size());

		// 未作废的合同不能恢复, 也不记履历
		b.post(URL, "act", "doRecover", "contractnum", "T0105-S", "gesnam", "Buyer");
		assertEquals(2, rows(history, 3).size());

		// Cancelling sets status 9 without adding a history row, so the count stays at 2.
		b.post(URL, "act", "doCancel", "contractnum", "T0105-S");
		assertEquals("9", row(status, 1).get(0));
		assertEquals(2, rows(history, 3).size());

		// Recovery from 9 restores status 2 and records the recovery in the history.
		b.post(URL, "act", "doRecover", "contractnum", "T0105-S", "gesnam", "Buyer");
		assertEquals("2", row(status, 1).get(0));
		assertEquals(1, rows(history + " and c_content = '将合同状态恢复'", 3).size());
	}

	@Test
	public void missingContractNumberChangesNothing() throws Exception {
		WebApp.Browser b = new WebApp.Browser("admin");
		add(b, "T0105-M");
		// With no contract number the list page comes back, and the existing contract stays at
		// status 0.
		String page = b.post(URL, "act", "doOk", "contractnum", "");
		assertTrue(page.contains("出口合同汇总"));
		assertEquals("0", row("select c_status from tbt_salecontracth where c_contractnum = 'T0105-M'", 1).get(0));
	}

	@Test
	public void searchGivesOneRowPerShipmentLineWithShipmentCellsSpanned() throws Exception {
		WebApp.Browser b = new WebApp.Browser("admin");
		// Fixtures for the search: staff in department T0105D, and goods G1 in class Lamps.
		// Shipment SH1 has two lines (G1, G3) and SH2 has one. SH1 has a gathering of 800, and a
		// production order prices G1 at 140.
		exec("insert into ta_stfcod (c_stfnum, c_stfnam, c_dptnum) values ('T0105S', 'Tester', 'T0105D')");
		exec("insert into tba_goocls (c_clsnum, c_clsnam) values ('T0105CL', 'Lamps')");
		exec("insert into tba_goocod (c_goonum, c_clsnum) values ('T0105G1', 'T0105CL')");
		add(b, "T0105-Q", "remark", "a<b");
		exec("insert into tbt_shipmenth (c_shipmentnum, c_contractnum, c_exportdate, c_shipfee, c_insurefee, c_otherfee, c_lcamt,"
				+ " c_cursys, c_exchangerate) values ('T0105-SH1', 'T0105-Q', '2025-04-10', 50, 10, 5, 800, 'USD', 7),"
				+ " ('T0105-SH2', 'T0105-Q', '2025-04-20', 0, 0, 0, 100, 'USD', 7)");
		exec("insert into tbt_shipmentd (c_shipmentnum, c_goonum, c_gooname, c_gooengname, c_standard, c_otherqty, c_otherprice, c_amt)"
				+ " values ('T0105-SH1', 'T0105G1', '台灯', 'Lamp', 'L1', 10, 30, 300), ('T0105-SH2', 'T0105G2', 'b', 'b', 's', 1, 100, 100),"
				+ " ('T0105-SH1', 'T0105G3', 'c', 'c', 's', 5, 100, 500)");
		exec("insert into tbt_gathering (c_billno, c_gadate, c_realamt) values ('T0105-SH1', '2025-05-01', 800)");
		exec("insert into tbt_manufactureh (c_manunum, c_contractnum) values ('T0105-MQ', 'T0105-Q')");
		exec("insert into tbt_manufactured (c_manunum, c_goonum, c_price) values ('T0105-MQ', 'T0105G1', 140)");

		String xml = b.get(URL + "?act=search&dptnum=T0105D&bdate=2025-03-01&edate=2025-03-01");
		// Splitting on the row tag gives the leading text plus one piece per row, so 4 pieces
		// means three rows, one per shipment line.
		String[] rowsXml = xml.split("<row id=");
		assertEquals(4, rowsXml.length);
		String first = rowsXml[1];
		assertEquals(28, first.split("<cell").length - 1);
		// SH1 has two lines, so its shipment-level cells carry rowSpan 2. 865.00 is SH1's 800 plus
		// its fees of 50, 10 and 5. The "a<b" remark is escaped in the output.
		String[] want = { "<cell >Lamps</cell>", "<cell rowSpan=\"2\" >2025-03-01</cell>", "<cell rowSpan=\"2\" >T0105-SH1</cell>",
				"<cell rowSpan=\"2\" >BrandX</cell>", "<cell>台灯</cell>", "<cell rowSpan=\"2\">865.00</cell>",
				"<cell rowSpan=\"2\">2025-05-01</cell>", "<cell rowSpan=\"2\">a&lt;b</cell>",
				"<cell rowSpan=\"2\">800.00</cell>\n<cell>140.0000</cell>\n<cell>100.00</cell>" };
		for (String w : want)
			assertTrue(w, first.contains(w));
		// The second line of SH1 carries no spanned cells, since the first row covers them.
		assertTrue(rowsXml[2].contains("<cell>T0105G3</cell>") && !rowsXml[2].contains("rowSpan"));
		assertTrue(rowsXml[3].contains("<cell rowSpan=\"1\" >T0105-SH2</cell>"));

		// A shipment date from mid-April keeps only SH2's single line.
		assertEquals(2, b.get(URL + "?act=search&dptnum=T0105D&sbdate=2025-04-15").split("<row id=").length);
		// The class filter keeps only the G1 line, the only goods placed in class T0105CL.
		assertEquals(2, b.get(URL + "?act=search&dptnum=T0105D&clsnum=T0105CL").split("<row id=").length);
	}

	@Test
	public void printShowsTheProductionOrder() throws Exception {
		WebApp.Browser b = new WebApp.Browser("admin");
		exec("insert into ta_dptcod (c_dptnum, c_dptnam) values ('T0105D', 'Export')");
		exec("insert into tbt_manufactureh (c_manunum, c_contractnum, c_gesnum, c_splnum, c_dptnum, c_leavedate, c_status, c_amt,"
				+ " c_remark) values ('T0105-MP', 'T0105-X', 'G1', 'SP1', 'T0105D', '2025-03-05', '2', 1400, '<urgent>')");
		exec("insert into tbt_manufactured (c_manunum, c_goonum, c_unit, c_qty, c_price, c_amt) values ('T0105-MP', 'T0105G1', 'pc', 10,"
				+ " 140, 1400)");
		// Two receipts against the order, 6 in a header with status '2' and 3 in one with status
		// '1'. Only the 6 shows as received on the printout.
		exec("insert into tbt_instockh (c_instocknum, c_status) values ('T0105-I1', '2'), ('T0105-I2', '1')");
		exec("insert into tbt_instockd (c_instocknum, c_goonum, c_qty, c_manunum) values ('T0105-I1', 'T0105G1', 6, 'T0105-MP'),"
				+ " ('T0105-I2', 'T0105G1', 3, 'T0105-MP')");

		String page = b.get(URL + "?act=doprintf&manunum=T0105-MP");
		for (String w : new String[] { "id=\"manunum\">T0105-MP<", "id=\"contractnum\">T0105-X<", "id=\"deptnam\">Export<",
				"id=\"amt\">1400.00<", "id=\"remark\">&lt;urgent&gt;<",
				"<td>T0105-MP</td><td>T0105G1</td><td></td><td>pc</td><td></td><td></td><td></td><td>10.00</td><td>6.00</td><td>140.0000</td>" })
			assertTrue(w, page.contains(w));
		// An unknown production order gives an empty page.
		assertEquals("", b.get(URL + "?act=doprintf&manunum=T0105-NONE").trim());
	}

	@Test
	public void passAndBackShowTheT0107List() throws Exception {
		WebApp.Browser b = new WebApp.Browser("admin");
		assertTrue(b.post(URL, "act", "doPass", "contractnum", "T0105-P").contains("合同号: T0105-P"));
		assertTrue(b.post(URL, "act", "doBack", "contractnum", "T0105-P").contains("t0107 列表"));
	}

	@Test
	public void linesFromTheSessionBeanAreSavedAndReplacedOnUpdate() throws Exception {
		SaleConSesBean ses = new SaleConSesBean();
		SaleContracthBean h = new SaleContracthBean();
		h.setContractNum("T0105-L");
		SaleContractdBean d = new SaleContractdBean();
		d.getVector().add(line("T0105G1", "2"));
		d.getVector().add(line("T0105G2", "3"));
		ses.doSave(h, d);
		d.getVector().remove(0);
		ses.doUpd(h, d);
		// doUpd with a null detail leaves the stored lines as they are, as the single row below
		// shows.
		ses.doUpd(h, null);
		assertEquals(Arrays.asList(Arrays.asList("1", "T0105G2", "3.00")),
				rows("select c_seqno, c_goonum, c_qty from tbt_salecontractd where c_contractnum = 'T0105-L'", 3));
	}

	private static SaleContractdData line(String goonum, String qty) {
		SaleContractdData l = new SaleContractdData();
		l.setGoonum(goonum);
		l.setQty(qty);
		return l;
	}
}
