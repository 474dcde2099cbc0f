/*
 * Drives the material analysis servlet through a signed-in browser, then checks both the pages it
 * returns and the rows it leaves in tbt_quotematanalyseh. Most tests seed a document directly with
 * doc and act on it. The last test builds its document through the quoteprodallot flow instead.
 * Page checks use ">number<" so that a document number counts only when it is a whole element's
 * text.
 */
package foreign.module;

import static foreign.module.QuoteGesAskTest.rows;
import static foreign.module.QuoteGesAskTest.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import web.WebApp;

/** matanalyse: the material analysis documents, through the servlet and its bean looked up in JNDI */
public class MatanalyseTest {
	/**
	 * QuoteForecastTest also posts priceCheck to this path.
	 */
	static final String M = "/servlet/matanalyse";

	/** An analysis document: our price, its status, one line (seqno 1) with the other side's quote. */
	static void doc(String no, String stockprice, String status, String quoteprice) throws Exception {
		// The inquiry, goods and staff values are fixed. Only the number, our price and the status
		// vary, and a null stockprice leaves our price unset.
		sql("insert into tbt_quotematanalyseh (c_stocklistno, c_quotgesasknum, c_goonum, c_stfcod, c_crtdate, c_stockprice, c_dispstatus)"
				+ " values (?, 'MAT-Q', 'MAT-G', 'S001', '2026-01-01', ?, ?)", no, stockprice, status);
		sql("insert into tbt_quotematanalysed (c_stocklistno, c_seqno, c_goonum, c_gooname, c_qty, c_quoteprice) values (?, 1, 'MAT-G', '椅子', 10, ?)",
				no, quoteprice);
	}

	/**
	 * With no dispStat the list shows status 1 only. Posting dispStat=2 switches it to status 2,
	 * so each of the two documents appears in exactly one list.
	 */
	@Test
	public void toManListsTheDocumentsByStatus() throws Exception {
		doc("MAT-man1", null, "1", "5");
		doc("MAT-man2", "6", "2", "5");
		WebApp.Browser b = new WebApp.Browser("admin");
		String page = b.get(M + "?act=toMan");
		assertTrue(page, page.contains(">MAT-man1<") && !page.contains("MAT-man2"));
		page = b.post(M, "act", "toMan", "dispStat", "2");
		assertTrue(page, page.contains(">MAT-man2<") && !page.contains("MAT-man1"));
	}

	@Test
	public void showEditPageShowsTheDocumentAndItsLines() throws Exception {
		doc("MAT-edit", "7", "1", "6.5");
		String page = new WebApp.Browser("admin").get(M + "?act=ShowEditPage&stocklistno=MAT-edit");
		assertTrue(page, page.contains("物料分析单 MAT-edit (分析中)"));
		// Prices are shown with two decimals: the stored 6.5 appears as 6.50, and our price 7
		// appears as 7.00 in its input.
		assertTrue(page.contains("<td>椅子</td>") && page.contains("<td>6.50</td>") && page.contains("name=\"stockprice\" size=\"8\" value=\"7.00\""));
	}

	/**
	 * The check passes when the line's quote does not exceed our saved price. A quote of 12.5
	 * against 13 passes and against 12 fails, and with no saved price at all (qpc3) it also fails.
	 */
	@Test
	public void quotePriceCheckComparesTheQuoteWithOurSavedPrice() throws Exception {
		doc("MAT-qpc1", "13", "1", "12.5");
		doc("MAT-qpc2", "12", "1", "12.5");
		doc("MAT-qpc3", null, "1", "12.5");
		WebApp.Browser b = new WebApp.Browser("admin");
		assertTrue(b.post(M, "act", "quotePriceCheck", "stocklistno", "MAT-qpc1", "seqno", "1").contains("对方报价满足我方底线"));
		assertTrue(b.post(M, "act", "quotePriceCheck", "stocklistno", "MAT-qpc2", "seqno", "1").contains("对方报价不满足我方底线"));
		assertTrue(b.post(M, "act", "quotePriceCheck", "stocklistno", "MAT-qpc3", "seqno", "1").contains("对方报价不满足我方底线"));
	}

	@Test
	public void toSavePriceSavesOurPriceAndRefusesANonNumber() throws Exception {
		doc("MAT-save", null, "1", "12.5");
		WebApp.Browser b = new WebApp.Browser("admin");
		String page = b.post(M, "act", "toSavePrice", "stocklistno", "MAT-save", "seqno", "1", "stockprice", "12", "stockamt", "120", "feeamt", "5");
		assertTrue(page, page.contains("我方意向价格保存成功") && page.contains("物料分析单 MAT-save (分析中)"));
		// A price that is not a number fails the whole save. The row check after it shows that the
		// first save's 12.00, 120.00 and 5.00 are still stored, and the status is still 1.
		page = b.post(M, "act", "toSavePrice", "stocklistno", "MAT-save", "seqno", "1", "stockprice", "abc", "stockamt", "", "feeamt", "");
		assertTrue(page, page.contains("我方意向价格保存失败"));
		assertEquals("[[12.00, 120.00, 5.00, 1]]", rows("select c_stockprice, c_stockamt, c_feeamt, c_dispstatus from tbt_quotematanalyseh"
				+ " where c_stocklistno = 'MAT-save'", 4).toString());
	}

	/** From the inquiry: priced and sent to analysis in quoteprodallot, then our bottom line in matanalyse. */
	@Test
	public void priceCheckPricesTheDocumentOnlyWhenTheQuoteMeetsOurBottomLine() throws Exception {
		WebApp.Browser b = new WebApp.Browser("admin");
		QuoteProdAllotTest.submitted(b, "MAT-flow");
		b.post(QuoteProdAllotTest.P, "act", "toCheck", "quotgesasknum", "MAT-flow", "oriseqno", "1", "stockprice", "12.5");
		b.post(QuoteProdAllotTest.P, "act", "createMata", "quotgesasknum", "MAT-flow", "oriseqno", "1", "goonum", "MAT-flow-G", "mataQuotgesasknum",
				"MAT-F1");

		// At 12 the check fails. The posted price is still stored, but the status stays 1.
		String page = b.post(M, "act", "priceCheck", "stocklistno", "MAT-F1", "seqno", "1", "stockprice", "12", "stockamt", "120", "feeamt", "3");
		assertTrue(page, page.contains("对方报价未满足我方底线, 未定价") && page.contains("(分析中)"));
		assertEquals("[[12.00, 1]]", rows("select c_stockprice, c_dispstatus from tbt_quotematanalyseh where c_stocklistno = 'MAT-F1'", 2).toString());

		// At 13 the check passes: price, amount and fee are all stored, and the status moves to 2.
		page = b.post(M, "act", "priceCheck", "stocklistno", "MAT-F1", "seqno", "1", "stockprice", "13", "stockamt", "130", "feeamt", "3");
		assertTrue(page, page.contains("对方报价满足我方底线, 已定价") && page.contains("(已定价)"));
		assertEquals("[[13.00, 130.00, 3.00, 2]]", rows("select c_stockprice, c_stockamt, c_feeamt, c_dispstatus from tbt_quotematanalyseh"
				+ " where c_stocklistno = 'MAT-F1'", 4).toString());
		// Status 2 drops the document from the default list, which shows status 1 only.
		assertFalse(b.get(M + "?act=toMan").contains(">MAT-F1<"));
	}
}
