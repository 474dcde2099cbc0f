/*
 * Exercises the inquiry screen through the quotegesask servlet. It covers saving and showing an
 * inquiry, the status-counted list and its paged, sorted iframe, submitting for approval,
 * cancelling, recovering, deleting and removing attachments. The static helpers sql, rows and one
 * open a fresh connection for each call and always disconnect, and the other test classes in this
 * package import them. header inserts an inquiry row directly, while save posts the full edit
 * form. The list tests narrow by helpmark on each test's own QGT- number prefix, so the counts
 * cover only that test's rows.
 */
package foreign.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import common.db.DBManipulation1;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

import web.WebApp;

/** quotegesask: the inquiry screen, through the servlet */
public class QuoteGesAskTest {
	static final String Q = "/servlet/quotegesask";
	/**
	 * Covers every header date these tests insert, 2025 to 2027, so the date filter hides none of
	 * them.
	 */
	static final String ALL = "&bdate=1900-01-01&edate=3000-01-01";

	@BeforeClass
	public static void users() throws Exception {
		// QGT_u has staff number QGT_S and shows a user who sees only inquiries under their own
		// staff number.
		sql("insert into ta_usr (c_usrid, c_stfnum, c_cstid, c_pagenum) values ('QGT_u', 'QGT_S', 'T01', 10)");
	}

	static void sql(String sql, Object... params) throws Exception {
		DBManipulation1 db = new DBManipulation1("usr");
		try {
			db.execUpdate(sql, params);
		} finally {
			db.disConnect();
		}
	}

	/**
	 * Each returned row is itself an ArrayList of ncols values, so toString gives forms such as
	 * "[[1, admin, P]]".
	 */
	static ArrayList rows(String sql, int ncols, Object... params) throws Exception {
		DBManipulation1 db = new DBManipulation1("usr");
		try {
			return db.execSQL(sql, ncols, params);
		} finally {
			db.disConnect();
		}
	}

	static String one(String sql, Object... params) throws Exception {
		ArrayList r = rows(sql, 1, params);
		// Returns the first column of the first row, or null when the query finds no row or that
		// value is null.
		return r.isEmpty() ? null : (String) ((ArrayList) r.get(0)).get(0);
	}

	static void header(String num, String date, String stfnum, String status) throws Exception {
		// Every header gets the attachment list 'a.pdf;b.doc' and a supplier name built from its
		// number.
		sql("insert into tbt_quotegesaskh (c_quotgesasknum, c_askdate, c_stfnum, c_gesnam, c_status, c_filename) values (?, ?, ?, ?, ?, 'a.pdf;b.doc')",
				num, date, stfnum, num + " supplier", status);
	}

	/** Saves an inquiry with two lines through the edit form (act=toAdd). */
	static String save(WebApp.Browser b, String num) throws Exception {
		return b.post(Q, "act", "toAdd", "quotgesasknum", num, "askdate", "2026-05-04", "opername", "张三", "stfnum", "S001", "gesnam",
				"A&B Co", "conman", "O'Neil", "cursys", "USD", "seqno", "1", "goonum", "G1", "gooname", "杯子", "qty", "100", "asktype", "S",
				"seqno", "2", "goonum", "G2", "gooname", "碗", "qty", "20.5", "asktype", "P");
	}

	@Test
	public void toAddSavesHeaderAndLinesThenReplacesTheLines() throws Exception {
		WebApp.Browser b = new WebApp.Browser("admin");
		String page = save(b, "QGT-add");
		assertTrue(page, page.contains("保存成功"));
		assertTrue(page.contains("value=\"杯子\""));
		assertEquals("1", one("select c_status from tbt_quotegesaskh where c_quotgesasknum = 'QGT-add'"));
		// The apostrophe is stored as the entity &#39;, and the quantity is stored with two
		// decimals.
		assertEquals("O&#39;Neil", one("select c_conman from tbt_quotegesaskh where c_quotgesasknum = 'QGT-add'"));
		assertEquals("admin", one("select c_crtusr from tbt_quotegesaskh where c_quotgesasknum = 'QGT-add'"));
		assertEquals("20.50", one("select c_qty from tbt_quotegesaskd where c_quotgesasknum = 'QGT-add' and c_seqno = 2"));

		b.post(Q, "act", "toAdd", "quotgesasknum", "QGT-add", "gesnam", "New Co", "seqno", "2", "goonum", "G2", "gooname", "碗", "qty", "7",
				"asktype", "S");
		assertEquals("New Co", one("select c_gesnam from tbt_quotegesaskh where c_quotgesasknum = 'QGT-add'"));
		assertEquals("1900-01-01", one("select c_askdate from tbt_quotegesaskh where c_quotgesasknum = 'QGT-add'"));
		ArrayList lines = rows("select c_seqno, c_qty, c_asktype from tbt_quotegesaskd where c_quotgesasknum = 'QGT-add'", 3);
		assertEquals(1, lines.size());
		assertEquals("[2, 7.00, S]", lines.get(0).toString());
	}

	@Test
	public void toShowAddPageOpensAFreshNumberOrAnExistingInquiry() throws Exception {
		WebApp.Browser b = new WebApp.Browser("admin");
		String page = b.get(Q + "?act=toShowAddPage");
		// Pulls the number from the form's field. A fresh number is QG followed by eleven digits,
		// and no row exists for it until it is saved.
		String num = page.replaceAll("(?s).*name=\"quotgesasknum\" value=\"([^\"]*)\".*", "$1");
		assertTrue(num, num.matches("QG\\d{11}"));
		assertEquals(null, one("select c_quotgesasknum from tbt_quotegesaskh where c_quotgesasknum = ?", num));

		save(b, "QGT-show");
		page = b.get(Q + "?act=toShowAddPage&quotgesasknum=QGT-show");
		// An existing inquiry opens with its status label after the number and its saved values
		// escaped.
		assertTrue(page, page.contains("QGT-show (新建)"));
		assertTrue(page.contains("value=\"A&amp;B Co\""));
		assertTrue(page.contains("value=\"碗\""));
	}

	@Test
	public void toManCountsByStatusWithinTheSearch() throws Exception {
		header("QGT-man1", "2025-01-01", "S001", "1");
		header("QGT-man2", "2025-01-02", "S001", "2");
		header("QGT-man3", "2025-01-03", "S001", "2");
		header("QGT-man4", "2027-01-03", "S001", "4");
		sql("insert into tbt_quotegesaskd (c_quotgesasknum, c_seqno, c_goonum) values ('QGT-man2', 1, 'QGT-GOO')");
		WebApp.Browser b = new WebApp.Browser("admin");

		// helpmark matches the QGT-man numbers and the 2025 range drops QGT-man4, dated 2027. That
		// gives 3 in all: 1 with status 1, 2 with status 2 and none with 4.
		String page = b.get(Q + "?act=toMan&helpmark=QGT-man&bdate=2025-01-01&edate=2025-12-31");
		assertTrue(page, page.contains("全部 (3)"));
		assertTrue(page.contains("新建 (1)"));
		assertTrue(page.contains("已提交 (2)"));
		assertTrue(page.contains("已取消 (0)"));
		// helpmarkd filters on the goods of the lines. Only QGT-man2 has a line with QGT-GOO, so
		// the count is 1, and the summary page holds the list in an iframe.
		page = b.get(Q + "?act=toMan&helpmark=QGT-man&helpmarkd=QGT-GOO");
		assertTrue(page, page.contains("全部 (1)"));
		assertTrue(page.contains("iframe"));
	}

	@Test
	public void toManIframeSortsAndPages() throws Exception {
		header("QGT-ifr1", "2025-02-03", "S001", "1");
		header("QGT-ifr2", "2025-02-01", "S001", "1");
		header("QGT-ifr3", "2025-02-02", "S001", "4");
		WebApp.Browser b = new WebApp.Browser("admin");

		// The default order is by date, newest first: ifr1 (02-03), ifr3 (02-02), ifr2 (02-01). So
		// page 1 of size 2 shows ifr1 before ifr3, leaves out ifr2 and links to page 2.
		String page = b.get(Q + "?act=toManIframe&helpmark=QGT-ifr&myPageCount=2&myPageIndex=1" + ALL);
		assertTrue(page, page.contains("共 3 条, 第 1/2 页"));
		assertTrue(page.indexOf("QGT-ifr1") < page.indexOf("QGT-ifr3"));
		assertFalse(page.contains(">QGT-ifr2<"));
		assertTrue(page.contains("myPageIndex=2&act=toManIframe"));

		// Sorting by number with strord=1 orders them ifr1, ifr2, ifr3, so page 2 holds only ifr3.
		page = b.get(Q + "?act=toManIframe&helpmark=QGT-ifr&sortflag=1&strkey=c_quotgesasknum&strord=1&myPageCount=2&myPageIndex=2" + ALL);
		assertTrue(page, page.contains(">QGT-ifr3<"));
		assertFalse(page.contains(">QGT-ifr1<"));
		// stat=4 keeps only the cancelled ifr3.
		page = b.get(Q + "?act=toManIframe&helpmark=QGT-ifr&stat=4" + ALL);
		assertTrue(page, page.contains(">QGT-ifr3<") && !page.contains(">QGT-ifr1<"));
	}

	@Test
	public void aUserOutsideWatalltrkSeesOnlyOwnInquiriesAndAdminSeesAll() throws Exception {
		header("QGT-own1", "2025-03-01", "QGT_S", "1");
		header("QGT-own2", "2025-03-01", "QGT_X", "1");
		WebApp.Browser u = new WebApp.Browser("QGT_u");
		// QGT_u sees only the inquiry under staff QGT_S, in both the count and the list, while
		// admin sees both.
		assertTrue(u.get(Q + "?act=toMan&helpmark=QGT-own").contains("全部 (1)"));
		String page = u.get(Q + "?act=toManIframe&helpmark=QGT-own" + ALL);
		assertTrue(page, page.contains(">QGT-own1<") && !page.contains(">QGT-own2<"));

		WebApp.Browser admin = new WebApp.Browser("admin");
		assertTrue(admin.get(Q + "?act=toMan&helpmark=QGT-own").contains("全部 (2)"));
		page = admin.get(Q + "?act=toManIframe&helpmark=QGT-own" + ALL);
		assertTrue(page, page.contains(">QGT-own1<") && page.contains(">QGT-own2<"));
	}

	@Test
	public void doUpdSavesTheLinesAndSubmitsForApproval() throws Exception {
		WebApp.Browser b = new WebApp.Browser("admin");
		save(b, "QGT-upd");
		// doUpd replaces the lines with the one posted and sets status 2. It also opens step 1 of
		// the quotegesask flow, pending for admin and with no result yet.
		String page = b.post(Q, "act", "doUpd", "quotgesasknum", "QGT-upd", "seqno", "1", "goonum", "G1", "qty", "9", "asktype", "P");
		assertTrue(page, page.contains("已提交审批"));
		assertEquals("2", one("select c_status from tbt_quotegesaskh where c_quotgesasknum = 'QGT-upd'"));
		assertEquals("[[1, 9.00, P]]", rows("select c_seqno, c_qty, c_asktype from tbt_quotegesaskd where c_quotgesasknum = 'QGT-upd'", 3).toString());
		assertEquals("[[1, admin, null]]", rows("select c_tacheseqno, c_pendingappman, c_appstatus from tbt_tradeflowmove"
				+ " where c_flowcode = 'quotegesask' and c_billno = 'QGT-upd'", 3).toString());
	}

	@Test
	public void doCancelAndDoRecover() throws Exception {
		header("QGT-can", "2025-04-01", "S001", "1");
		WebApp.Browser b = new WebApp.Browser("admin");
		// Cancelling sets status 4. Recovering sets it back to 1 and shows the list page.
		assertTrue(b.post(Q, "act", "doCancel", "quotgesasknum", "QGT-can").contains("已取消"));
		assertEquals("4", one("select c_status from tbt_quotegesaskh where c_quotgesasknum = 'QGT-can'"));
		String page = b.post(Q, "act", "doRecover", "quotgesasknum", "QGT-can");
		assertTrue(page, page.contains("iframe"));
		assertEquals("1", one("select c_status from tbt_quotegesaskh where c_quotgesasknum = 'QGT-can'"));
	}

	@Test
	public void anEmptyInquiryNumberSavesAndCancelsNothing() throws Exception {
		WebApp.Browser b = new WebApp.Browser("admin");
		// With an empty number the save fails and no header is written, and cancelling with an
		// empty number fails too.
		String page = b.post(Q, "act", "toAdd", "quotgesasknum", "", "gesnam", "QGT-empty", "seqno", "1", "goonum", "G1");
		assertTrue(page, page.contains("保存失败"));
		assertEquals(null, one("select c_quotgesasknum from tbt_quotegesaskh where c_gesnam = 'QGT-empty'"));
		assertTrue(b.post(Q, "act", "doCancel", "quotgesasknum", "").contains("取消失败"));
	}

	@Test
	public void deleteFromTheListAndDoDel() throws Exception {
		header("QGT-del1", "2025-05-01", "S001", "1");
		header("QGT-del2", "2025-05-01", "S001", "1");
		sql("insert into tbt_quotegesaskd (c_quotgesasknum, c_seqno) values ('QGT-del1', 1)");
		WebApp.Browser b = new WebApp.Browser("admin");
		// Listing with formId=dele deletes the named inquiry and its lines before listing, so
		// QGT-del1 is gone while QGT-del2 remains.
		String page = b.get(Q + "?act=toManIframe&formId=dele&quotgesasknum=QGT-del1&helpmark=QGT-del" + ALL);
		assertTrue(page, !page.contains(">QGT-del1<") && page.contains(">QGT-del2<"));
		assertEquals(null, one("select c_quotgesasknum from tbt_quotegesaskd where c_quotgesasknum = 'QGT-del1'"));

		// doDel removes QGT-del2 and returns the list page, after which no QGT-del header remains.
		assertTrue(b.post(Q, "act", "doDel", "quotgesasknum", "QGT-del2").contains("iframe"));
		assertEquals(null, one("select c_quotgesasknum from tbt_quotegesaskh where c_quotgesasknum like 'QGT-del%'"));
	}

	@Test
	public void deleteFileRemovesOneAttachmentName() throws Exception {
		header("QGT-file", "2025-06-01", "S001", "1");
		// Removing a.pdf from 'a.pdf;b.doc' leaves just b.doc.
		String page = new WebApp.Browser("admin").get(Q + "?act=deleteFile&quotgesasknum=QGT-file&filename=a.pdf");
		assertTrue(page, page.contains("b.doc") && !page.contains("a.pdf"));
		assertEquals("b.doc", one("select c_filename from tbt_quotegesaskh where c_quotgesasknum = 'QGT-file'"));
	}
}
