/*
 * Checks the approval screen for inquiries: listing those waiting for the signed-in approver,
 * showing one, saving changed ask types, passing or cancelling a step, and removing an attachment.
 * Every test but the last starts from submitted, which saves an inquiry through quotegesask and
 * submits it, so tbt_tradeflowmove holds a pending step 1 for admin. Passing and cancelling are
 * read back from the inquiry's status and from tbt_tradeflowmove and tbt_tradeflowappinfo, the
 * tables doAddTradeflowappinfo writes.
 */
package foreign.module;

import static foreign.module.QuoteGesAskTest.one;
import static foreign.module.QuoteGesAskTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import web.WebApp;

/** quotegesaskapprove: an inquiry submitted in quotegesask waits for its approver (admin, from the seed) */
public class QuoteGesAskApproveTest {
	static final String A = "/servlet/quotegesaskapprove";

	/** Saves an inquiry with two lines and submits it (quotegesask toAdd, doUpd). */
	static WebApp.Browser submitted(String num) throws Exception {
		WebApp.Browser b = new WebApp.Browser("admin");
		QuoteGesAskTest.save(b, num);
		b.post("/servlet/quotegesask", "act", "doUpd", "quotgesasknum", num, "seqno", "1", "goonum", "G1", "asktype", "S", "seqno", "2",
				"goonum", "G2", "asktype", "P");
		return b;
	}

	@Test
	public void toManListsTheInquiriesWaitingForTheSignedInUser() throws Exception {
		WebApp.Browser b = submitted("QGA-man");
		String page = b.get(A + "?act=toMan&myPageCount=1000");
		assertTrue(page, page.contains("quotgesasknum=QGA-man&tacheseqno=1"));
		// QGA_u has the inquiry's staff number S001 but is not its approver, so that user's page
		// must not contain the inquiry.
		QuoteGesAskTest.sql("insert into ta_usr (c_usrid, c_stfnum, c_cstid, c_pagenum) values ('QGA_u', 'S001', 'T01', 10)");
		assertFalse(new WebApp.Browser("QGA_u").get(A + "?myPageCount=1000").contains("QGA-man"));
	}

	@Test
	public void toShowAddPageShowsTheInquiryAndItsStep() throws Exception {
		WebApp.Browser b = submitted("QGA-show");
		String page = b.get(A + "?act=toShowAddPage&quotgesasknum=QGA-show&tacheseqno=1");
		assertTrue(page, page.contains("name=\"tacheseqno\" value=\"1\""));
		assertTrue(page.contains("A&amp;B Co"));
		assertTrue(page.contains("<option value=\"P\" selected>"));
	}

	@Test
	public void toSaveChangesOnlyTheAskTypes() throws Exception {
		WebApp.Browser b = submitted("QGA-save");
		// The goods codes posted as X are ignored while the swapped ask types are stored, so only
		// asktype changes. A post with no lines reports failure.
		String page = b.post(A, "act", "toSave", "quotgesasknum", "QGA-save", "tacheseqno", "1", "seqno", "1", "goonum", "X", "asktype", "P",
				"seqno", "2", "goonum", "X", "asktype", "S");
		assertTrue(page, page.contains("保存成功"));
		assertEquals("[[1, G1, P], [2, G2, S]]",
				rows("select c_seqno, c_goonum, c_asktype from tbt_quotegesaskd where c_quotgesasknum = 'QGA-save' order by c_seqno", 3).toString());

		assertTrue(b.post(A, "act", "toSave", "quotgesasknum", "QGA-save", "tacheseqno", "1").contains("保存失败"));
	}

	@Test
	public void checkedPassesTheStepAndTheInquiryLeavesTheList() throws Exception {
		WebApp.Browser b = submitted("QGA-chk");
		// Passing records P on the pending step and adds an approval row for admin at step 1,
		// while the inquiry keeps status 2.
		String page = b.post(A, "act", "checked", "quotgesasknum", "QGA-chk", "tacheseqno", "1", "myPageCount", "1000");
		assertFalse(page, page.contains("QGA-chk"));
		assertTrue(page.contains("待审批的询价单"));
		assertEquals("P", one("select c_appstatus from tbt_tradeflowmove where c_billno = 'QGA-chk'"));
		assertEquals("[[1, admin, P]]", rows("select c_tacheseqno, c_appman, c_appresult from tbt_tradeflowappinfo where c_billno = 'QGA-chk'", 3)
				.toString());
		assertEquals("2", one("select c_status from tbt_quotegesaskh where c_quotgesasknum = 'QGA-chk'"));
	}

	@Test
	public void doCancelCancelsTheInquiryAndItLeavesTheList() throws Exception {
		WebApp.Browser b = submitted("QGA-can");
		// Cancelling takes the inquiry off the list, sets its status to 4 and records the approval
		// result B.
		assertFalse(b.post(A, "act", "doCancel", "quotgesasknum", "QGA-can", "tacheseqno", "1", "myPageCount", "1000").contains("QGA-can"));
		assertEquals("4", one("select c_status from tbt_quotegesaskh where c_quotgesasknum = 'QGA-can'"));
		assertEquals("B", one("select c_appresult from tbt_tradeflowappinfo where c_billno = 'QGA-can'"));
	}

	@Test
	public void deleteFileRemovesOneAttachmentName() throws Exception {
		WebApp.Browser b = new WebApp.Browser("admin");
		// The attachment names are stored as one semicolon-separated string. Removing b.doc leaves
		// exactly a.pdf, with no separator left over.
		b.post("/servlet/quotegesask", "act", "toAdd", "quotgesasknum", "QGA-file", "filename", "a.pdf;b.doc");
		String page = b.get(A + "?act=deleteFile&quotgesasknum=QGA-file&tacheseqno=1&filename=b.doc");
		assertTrue(page, page.contains("a.pdf") && !page.contains("b.doc"));
		assertEquals("a.pdf", one("select c_filename from tbt_quotegesaskh where c_quotgesasknum = 'QGA-file'"));
	}
}
