/*
 * Tests two servlets that share tbt_quotestockallot. quotestockallot records a stock quantity and
 * price for the stock lines (asktype S) of submitted inquiries. quotestockaskprcaffirm lists
 * answered lines and confirms their price. Fixtures come either through quotegesask or from direct
 * inserts in inquiry(). answer() posts a toCheck, and answerRow() reads the stored row back. The
 * tests then follow c_dispstatus: 1 for an answer with stock and price, 2 for the other answers
 * shown, and 3 once confirmed.
 */
package foreign.module;

import static foreign.module.QuoteGesAskTest.rows;
import static foreign.module.QuoteGesAskTest.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import web.WebApp;

/** quotestockallot (stock answers to inquiry lines) and quotestockaskprcaffirm (their price confirmation), through the servlets */
public class QuoteStockAllotTest {
	static final String A = "/servlet/quotestockallot";
	static final String C = "/servlet/quotestockaskprcaffirm";

	/** A submitted inquiry with a stock line 1 and a production line 2 (goods g and g + "P"). */
	static void inquiry(String num, String date, String g) throws Exception {
		// Header status '2' makes the inserted inquiry show as submitted, as the listing and
		// search tests below rely on.
		sql("insert into tbt_quotegesaskh (c_quotgesasknum, c_askdate, c_status) values (?, ?, '2')", num, date);
		sql("insert into tbt_quotegesaskd (c_quotgesasknum, c_seqno, c_goonum, c_gooname, c_qty, c_asktype) values (?, 1, ?, 'cup', 10, 'S')",
				num, g);
		sql("insert into tbt_quotegesaskd (c_quotgesasknum, c_seqno, c_goonum, c_asktype) values (?, 2, ?, 'P')", num, g + "P");
	}

	/**
	 * goonum is posted empty, yet answerRow later shows the inquiry's goods, so the stored goods
	 * come from the inquiry line and not from this field.
	 */
	static String answer(WebApp.Browser b, String num, String seqno, String asktype, String stock, String price) throws Exception {
		return b.post(A, "act", "toCheck", "quotgesasknum", num, "seqno", seqno, "goonum", "", "asktype", asktype, "stocksftnum", stock,
				"stockprice", price, "myPageCount", "500");
	}

	/**
	 * Columns come back in this order: line number, goods, stock quantity, price, status.
	 */
	static String answerRow(String num) throws Exception {
		return rows("select c_oriseqno, c_goonum, c_stocksftnum, c_stockprice, c_dispstatus from tbt_quotestockallot where c_quotgesasknum = ?",
				5, num).toString();
	}

	/**
	 * Prepends the act pair so the same field list can be posted once as toAdd and once as doUpd.
	 */
	static String[] concat(String act, String[] form) {
		String[] all = new String[form.length + 2];
		all[0] = "act";
		all[1] = act;
		System.arraycopy(form, 0, all, 2, form.length);
		return all;
	}

	@Test
	public void aStockLineSubmittedInQuotegesaskIsAnsweredThenConfirmed() throws Exception {
		WebApp.Browser b = new WebApp.Browser("admin");
		String[] form = { "quotgesasknum", "QSAT-e2e", "askdate", "2026-05-04", "stfnum", "S001", "seqno", "1", "goonum", "QSAT-G1", "gooname",
				"杯子", "qty", "100", "asktype", "S", "seqno", "2", "goonum", "QSAT-G1P", "gooname", "碗", "qty", "5", "asktype", "P" };
		b.post("/servlet/quotegesask", concat("toAdd", form));
		b.post("/servlet/quotegesask", concat("doUpd", form));

		// A large page size keeps the new line on the first page whatever other rows exist.
		String page = b.get(A + "?act=toMan&myPageCount=500");
		assertTrue(page, page.contains("value=\"QSAT-G1\"") && page.contains("杯子"));
		// The production line QSAT-G1P must not be offered for a stock answer.
		assertFalse(page.contains("value=\"QSAT-G1P\""));
		// Nothing has been answered yet, so the confirmation list must not show the inquiry.
		assertFalse(b.get(C + "?act=toMan&myPageCount=500").contains("QSAT-e2e"));

		page = b.post(A, "act", "toCheck", "quotgesasknum", "QSAT-e2e", "seqno", "1", "goonum", "QSAT-G1", "asktype", "S", "stocksftnum", "120",
				"stockprice", "12.5", "myPageCount", "500");
		// The redisplayed page shows the saved values formatted to two decimals, 120 as 120.00 and
		// 12.5 as 12.50.
		assertTrue(page, page.contains("点价已保存") && page.contains("value=\"120.00\"") && page.contains("value=\"12.50\""));
		assertEquals("[[1, QSAT-G1, 120.00, 12.50, 1]]", answerRow("QSAT-e2e"));

		// An answer with stock makes the inquiry appear in the confirmation list.
		assertTrue(b.get(C + "?act=toMan&myPageCount=500").contains("quotgesasknum=QSAT-e2e"));
		page = b.get(C + "?act=ShowCheckPage&quotgesasknum=QSAT-e2e");
		assertTrue(page, page.contains("待确认") && page.contains("name=\"price\" size=\"8\" value=\"12.50\""));

		page = b.post(C, "act", "toCheckQuoteRec", "quotgesasknum", "QSAT-e2e", "seqno", "1", "goonum", "QSAT-G1", "price", "12.8");
		// Confirming replaces the stock price, 12.50 becoming 12.80, sets status 3 and drops the
		// inquiry from the list.
		assertTrue(page, page.contains("批售均价已确认") && page.contains("<td>已确认</td>") && page.contains("12.80"));
		assertEquals("[[1, QSAT-G1, 120.00, 12.80, 3]]", answerRow("QSAT-e2e"));
		assertFalse(b.get(C + "?act=toMan&myPageCount=500").contains("QSAT-e2e"));
	}

	@Test
	public void toManShowsOnePageOfStockLinesNewestFirst() throws Exception {
		// Far-future ask dates make these two inquiries the newest, so with one row per page they
		// fill pages 1 and 2.
		inquiry("QSAT-pg1", "2999-12-30", "QSAT-PG1");
		inquiry("QSAT-pg2", "2999-12-31", "QSAT-PG2");
		WebApp.Browser b = new WebApp.Browser("admin");
		String page = b.get(A + "?act=toMan&myPageCount=1&myPageIndex=2");
		// Page 2 holds the older inquiry PG1, so the list is sorted newest first.
		assertTrue(page, page.contains("value=\"QSAT-PG1\"") && !page.contains("QSAT-PG2"));
		assertTrue(page.contains("第 2/"));
	}

	@Test
	public void searchReturnsTheMatchingStockLinesAsXml() throws Exception {
		inquiry("QSAT-s1", "2025-07-01", "QSAT-SG");
		inquiry("QSAT-s2", "2025-08-01", "QSAT-SG");
		WebApp.Browser b = new WebApp.Browser("admin");
		// Stock 7 with an empty price stores status 2, which the last XML cell below shows.
		answer(b, "QSAT-s2", "1", "S", "7", "");

		// The number is matched as a prefix. The date range starts after QSAT-s1's ask date,
		// leaving only QSAT-s2.
		String xml = b.get(A + "?act=search&quotgesasknum=QSAT-s&bdate=2025-07-15&edate=2025-12-31");
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rows>\n<row id=\"0\">\n<cell>QSAT-s2</cell>\n<cell>2025-08-01</cell>\n"
				+ "<cell>QSAT-SG</cell>\n<cell>cup</cell>\n<cell></cell>\n<cell></cell>\n<cell>10.00</cell>\n<cell>7.00</cell>\n"
				+ "<cell>2</cell>\n</row>\n</rows>\n", xml);
		// helpmark matches the shared goods number, and stocksftnum=7 keeps only the answered
		// inquiry.
		xml = b.get(A + "?act=search&helpmark=QSAT-S&stocksftnum=7");
		assertTrue(xml, xml.contains("<cell>QSAT-s2</cell>") && !xml.contains("QSAT-s1"));
		// An end date equal to QSAT-s1's ask date excludes the later QSAT-s2.
		assertFalse(b.get(A + "?act=search&helpmark=QSAT-S&edate=2025-07-01").contains("QSAT-s2"));

		// 名称按 quotegesask 转义后的文字保存: 显示时只转义一次, 含 & 和 ' 的检索字也找得到
		sql("insert into tbt_quotegesaskh (c_quotgesasknum, c_askdate, c_status) values ('QSAT-esc', '2025-06-01', '2')");
		sql("insert into tbt_quotegesaskd (c_quotgesasknum, c_seqno, c_goonum, c_gooname, c_gooengname, c_asktype)"
				+ " values ('QSAT-esc', 1, 'QSAT-EG', 'Bowl &amp; lid', 'Kid&#39;s bowl', 'S')");
		// %26+lid decodes to "& lid", which must match the stored "&amp; lid".
		xml = b.get(A + "?act=search&helpmark=%26+lid");
		assertTrue(xml, xml.contains("<cell>Bowl &amp; lid</cell>\n<cell>Kid&#39;s bowl</cell>"));
		assertTrue(b.get(A + "?act=search&helpmark=Kid%27s").contains("<cell>QSAT-esc</cell>"));
	}

	@Test
	public void toCheckRefusesAMissingNumberAProductionLineAndAConfirmedLine() throws Exception {
		inquiry("QSAT-ref", "2025-09-01", "QSAT-RG");
		WebApp.Browser b = new WebApp.Browser("admin");
		// An empty inquiry number and the production line are both refused, and the empty row list
		// shows neither wrote anything.
		assertTrue(answer(b, "", "1", "S", "5", "1").contains("点价失败"));
		assertTrue(answer(b, "QSAT-ref", "2", "P", "5", "1").contains("点价失败"));
		assertEquals("[]", answerRow("QSAT-ref"));

		assertTrue(answer(b, "QSAT-ref", "1", "S", "5", "1").contains("点价已保存"));
		// Forces the stored answer to confirmed status, bypassing the servlet.
		sql("update tbt_quotestockallot set c_dispstatus = '3' where c_quotgesasknum = 'QSAT-ref'");
		// A confirmed answer cannot be changed; the row keeps stock 5.00 and price 1.00.
		assertTrue(answer(b, "QSAT-ref", "1", "S", "9", "2").contains("点价失败"));
		assertEquals("[[1, QSAT-RG, 5.00, 1.00, 3]]", answerRow("QSAT-ref"));
	}

	@Test
	public void aLineWithoutStockIsNotConfirmedNorIsAMissingNumber() throws Exception {
		inquiry("QSAT-nos", "2025-10-01", "QSAT-NG");
		WebApp.Browser b = new WebApp.Browser("admin");
		// An empty stock quantity is stored as null, with status 2 and the price 3.00.
		answer(b, "QSAT-nos", "1", "S", "", "3");
		assertEquals("[[1, QSAT-NG, null, 3.00, 2]]", answerRow("QSAT-nos"));
		// Without stock the answer is not offered for confirmation.
		assertFalse(b.get(C + "?act=toMan&myPageCount=500").contains("QSAT-nos"));

		String page = b.post(C, "act", "toCheckQuoteRec", "quotgesasknum", "QSAT-nos", "seqno", "1", "goonum", "QSAT-NG", "price", "4");
		// Confirming it anyway fails with the no-stock message, and an empty number also fails;
		// the row stays exactly as before.
		assertTrue(page, page.contains("确认失败") && page.contains("无库存"));
		assertTrue(b.post(C, "act", "toCheckQuoteRec", "quotgesasknum", "", "seqno", "1", "price", "4").contains("确认失败"));
		assertEquals("[[1, QSAT-NG, null, 3.00, 2]]", answerRow("QSAT-nos"));
	}
}
