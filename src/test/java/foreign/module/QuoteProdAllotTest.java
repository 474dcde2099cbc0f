/*
 * Runs the quoteprodallot servlet end to end. Each test first saves and submits an inquiry through
 * quotegesask. The inquiry has one production line (asktype P, goods ending "-G") and one stock
 * line. The tests then post acts to quoteprodallot and check both the returned page and the
 * tables. Only submitted production lines are expected in its list. Pricing a line with toCheck
 * moves it to status 2, and createMata moves it to status 3.
 */
package foreign.module;

import static foreign.module.QuoteGesAskTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import web.WebApp;

/** quoteprodallot: the production lines of submitted inquiries, through the servlet */
public class QuoteProdAllotTest {
	static final String P = "/servlet/quoteprodallot";

	/** The inquiry form: line 1 production (goods num-G), line 2 stock (num-S). */
	static String[] form(String act, String num) {
		return new String[] { "act", act, "quotgesasknum", num, "stfnum", "S001", "seqno", "1", "goonum", num + "-G", "gooname", "椅子",
				"qty", "10", "asktype", "P", "seqno", "2", "goonum", num + "-S", "gooname", "碗", "qty", "5", "asktype", "S" };
	}

	/** Saves and submits an inquiry through quotegesask. */
	static void submitted(WebApp.Browser b, String num) throws Exception {
		// toAdd only saves the inquiry, and doUpd with the same form then submits it; both calls
		// are needed before quoteprodallot lists its lines.
		b.post(QuoteGesAskTest.Q, form("toAdd", num));
		b.post(QuoteGesAskTest.Q, form("doUpd", num));
	}

	@Test
	public void toManListsTheProductionLinesOfSubmittedInquiriesByStatusAndPage() throws Exception {
		WebApp.Browser b = new WebApp.Browser("admin");
		submitted(b, "QPA-man");
		submitted(b, "QPA-man2");
		// Saved but never submitted, so the list below must not show it.
		b.post(QuoteGesAskTest.Q, form("toAdd", "QPA-new"));
		String page = b.get(P + "?act=toMan");
		assertTrue(page, page.contains("<td>QPA-man-G</td>"));
		assertFalse(page.contains("QPA-man-S"));
		assertFalse(page.contains("QPA-new"));
		// A line that has only been submitted is not in status 2.
		assertFalse(b.get(P + "?act=toMan&dispstatus=2").contains("QPA-man-G"));
		page = b.get(P + "?act=toMan&myPageCount=1&myPageIndex=1");
		// With one row per page and at least two submitted inquiries, page 1 of several is shown.
		// The next-page link carries dispstatus=1, which is the filter used when none is given.
		assertTrue(page, page.contains("第 1/") && page.contains("dispstatus=1&myPageCount=1&myPageIndex=2"));
	}

	@Test
	public void toCheckPricesAProductionLineAndRefusesANonNumberOrAStockLine() throws Exception {
		WebApp.Browser b = new WebApp.Browser("admin");
		submitted(b, "QPA-chk");
		String page = b.post(P, "act", "toCheck", "quotgesasknum", "QPA-chk", "oriseqno", "1", "stockprice", "12.5");
		assertTrue(page, page.contains("定价成功"));
		// Once priced, the line leaves the default status-1 list and shows under status 2 instead.
		assertFalse(page.contains("QPA-chk-G"));
		assertTrue(b.get(P + "?act=toMan&dispstatus=2").contains("<td>QPA-chk-G</td>"));
		// A price that is not a number is refused.
		assertTrue(b.post(P, "act", "toCheck", "quotgesasknum", "QPA-chk", "oriseqno", "1", "stockprice", "abc").contains("定价失败"));
		assertTrue(b.post(P, "act", "toCheck", "quotgesasknum", "QPA-chk", "oriseqno", "2", "stockprice", "9").contains("定价失败"));
		// Exactly one row remains, holding 12.5 stored as 12.50 with status 2, so neither refused
		// post added or changed a row.
		assertEquals("[[1, 12.50, 2]]", rows("select c_oriseqno, c_stockprice, c_dispstatus from tbt_quoteprodallot where c_quotgesasknum = 'QPA-chk'", 3)
				.toString());
	}

	@Test
	public void createMataOpensAnAnalysisDocumentUnderAFreeNumberOnly() throws Exception {
		WebApp.Browser b = new WebApp.Browser("admin");
		submitted(b, "QPA-mata");
		// Prices the line first, so the analysis detail below can carry its 12.50.
		b.post(P, "act", "toCheck", "quotgesasknum", "QPA-mata", "oriseqno", "1", "stockprice", "12.5");
		String page = b.post(P, "act", "createMata", "quotgesasknum", "QPA-mata", "oriseqno", "1", "goonum", "QPA-mata-G", "mataQuotgesasknum",
				"QPA-M1");
		assertTrue(page, page.contains("转物料分析成功"));
		// The analysis header takes the inquiry number and goods from the post and staff S001 from
		// the inquiry form, and starts at status 1.
		assertEquals("[[QPA-mata, QPA-mata-G, S001, 1]]", rows("select c_quotgesasknum, c_goonum, c_stfcod, c_dispstatus from tbt_quotematanalyseh"
				+ " where c_stocklistno = 'QPA-M1'", 4).toString());
		// The detail row copies qty 10 from the inquiry line and the priced 12.50 as its quote
		// price.
		assertEquals("[[1, QPA-mata-G, 10.00, 12.50]]", rows("select c_seqno, c_goonum, c_qty, c_quoteprice from tbt_quotematanalysed"
				+ " where c_stocklistno = 'QPA-M1'", 4).toString());
		// The allot row moves to status 3 and records the analysis number it was turned into.
		assertEquals("[[3, QPA-M1]]", rows("select c_dispstatus, c_stocklistno from tbt_quoteprodallot where c_quotgesasknum = 'QPA-mata'", 2).toString());

		submitted(b, "QPA-mat2");
		page = b.post(P, "act", "createMata", "quotgesasknum", "QPA-mat2", "oriseqno", "1", "goonum", "QPA-mat2-G", "mataQuotgesasknum", "QPA-M1");
		// QPA-M1 is already taken, so the second inquiry's line is refused with the "already
		// exists" message.
		assertTrue(page, page.contains("分析单号已存在") && !page.contains("转物料分析成功"));
		page = b.post(P, "act", "createMata", "quotgesasknum", "QPA-mat2", "oriseqno", "1", "goonum", "QPA-mat2-G", "mataQuotgesasknum", "");
		assertTrue(page, page.contains("转物料分析失败"));
		// No allot row exists for QPA-mat2, so neither refused createMata wrote one.
		assertEquals("[]", rows("select c_stocklistno from tbt_quoteprodallot where c_quotgesasknum = 'QPA-mat2'", 1).toString());
		// QPA-M1 still has only the first inquiry's single detail line.
		assertEquals("[[1]]", rows("select count(*) from tbt_quotematanalysed where c_stocklistno = 'QPA-M1'", 1).toString());
	}
}
