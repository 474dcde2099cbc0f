/*
 * Tests the goods class screen and the parent-child bill that the matmarset servlet saves. data
 * seeds, once for the class, two users who reach the module through a rights group, three goods
 * classes with different sharing and managers, and six goods. doMan and count then read how many
 * goods each user may see. The bill tests post grid text to doadd, which answers "1" or "0", and
 * read the result back through getDetail or straight from tba_matmar with children.
 */
package foreign.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import common.db.DBManipulation1;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import web.WebApp;

public class MatmarsetTest {
	static final String URL = "/servlet/matmarset";

	/** Class C1 (not shared, managed by staff S1), C2 (shared); users mgr (S1) and usr (S2) get the module through a group. */
	@BeforeClass
	public static void data() throws Exception {
		DBManipulation1 db = new DBManipulation1("usr");
		db.execUpdate("insert into ta_usr (c_usrid, c_stfnum, c_cstid, c_pagenum) values ('MatmarsetT-mgr', 'MatmarsetT-S1', 'T01', 10),"
				+ " ('MatmarsetT-usr', 'MatmarsetT-S2', 'T01', 10)");
		db.execUpdate("insert into ta_prmgrpdtl (c_prmgrpnum, c_dtltype, c_dtlnum) values ('MatmarsetT-G', 'U', 'MatmarsetT-mgr'), ('MatmarsetT-G', 'U', 'MatmarsetT-usr')");
		db.execUpdate("insert into tba_modrgt (c_modid, c_grpnum) values ('Matmarset', 'MatmarsetT-G')");
		// C1 lists S1 second in 'S9, MatmarsetT-S1', and classGoodsFollowRights shows this still
		// gives mgr the class. C2 is shared and has no managers. C3 only holds three goods for
		// paging.
		db.execUpdate("insert into tba_goocls (c_clsnum, c_clsusr, c_shareflag) values ('MatmarsetT-C1', 'S9, MatmarsetT-S1', 'N'),"
				+ " ('MatmarsetT-C2', '', 'Y'), ('MatmarsetT-C3', '', 'N')");
		// Only A1 and B1 carry the helpmark MATMARSETTHM, and they sit in different classes. A2 is
		// the only goods with c_zybj 'N', which the isUsed filter drops.
		db.execUpdate("insert into tba_goocod (c_goonum, c_clsnum, c_gooname, c_helpmark, c_zybj) values"
				+ " ('MatmarsetT-A1', 'MatmarsetT-C1', 'Bolt', 'MATMARSETTHM', 'Y'), ('MatmarsetT-A2', 'MatmarsetT-C1', 'Nut', 'NUT', 'N'),"
				+ " ('MatmarsetT-B1', 'MatmarsetT-C2', '螺母', 'MATMARSETTHM', 'Y'),"
				+ " ('MatmarsetT-D1', 'MatmarsetT-C3', 'D1', '', 'Y'), ('MatmarsetT-D2', 'MatmarsetT-C3', 'D2', '', 'Y'),"
				+ " ('MatmarsetT-D3', 'MatmarsetT-C3', 'D3', '', 'Y')");
		db.disConnect();
	}

	/**
	 * Posts a list request with an empty class name. root picks the class, isUsed filters on the
	 * in-use flag, and helpmark searches across classes when root is empty.
	 */
	static String doMan(WebApp.Browser b, String root, String isUsed, String helpmark) throws Exception {
		return b.post(URL, "act", "doMan", "root", root, "clsnam", "", "isUsed", isUsed, "helpmark", helpmark);
	}

	/**
	 * Reads the total from the page's count span, e.g. '<span id="count">2</span>' yields "2". A
	 * page without that span fails the test, with the whole page as the message.
	 */
	static String count(String page) {
		Matcher m = Pattern.compile("<span id=\"count\">(\\d+)</span>").matcher(page);
		assertTrue(page, m.find());
		return m.group(1);
	}

	@Test
	public void screenOpens() throws Exception {
		WebApp.Browser admin = new WebApp.Browser("admin");
		String page = admin.get(URL);
		assertEquals(200, admin.last.statusCode());
		// The page must carry the markup as the escaped text &lt;ent/&gt;, not raw, and must link
		// to doMan.
		assertTrue(page, page.contains("&lt;ent/&gt;"));
		assertTrue(page.contains("matmarset?act=doMan"));
	}

	@Test
	public void classGoodsFollowRights() throws Exception {
		WebApp.Browser mgr = new WebApp.Browser("MatmarsetT-mgr"), usr = new WebApp.Browser("MatmarsetT-usr");
		String page = doMan(mgr, "MatmarsetT-C1", "", "");
		assertEquals("2", count(page));
		assertTrue(page.contains("MatmarsetT-A1") && page.contains("MatmarsetT-A2"));
		// isUsed=Y keeps only goods flagged Y, so of A1 (Y) and A2 (N) just A1 is counted.
		assertEquals("1", count(doMan(mgr, "MatmarsetT-C1", "Y", "")));
		assertEquals("2", count(doMan(new WebApp.Browser("admin"), "MatmarsetT-C1", "", "")));

		// usr's staff S2 is not among C1's managers and C1 is not shared, so the count is 0 and
		// the pager reads page 1 of 0. The shared C2 still shows its one goods to usr.
		page = doMan(usr, "MatmarsetT-C1", "", "");
		assertEquals("0", count(page));
		assertTrue(page, page.contains("第 1/0 页"));
		page = doMan(usr, "MatmarsetT-C2", "", "");
		assertEquals("1", count(page));
		assertTrue(page.contains("MatmarsetT-B1"));
	}

	@Test
	public void pagingLinkOpensNextPage() throws Exception {
		WebApp.Browser admin = new WebApp.Browser("admin");
		assertEquals("3", count(doMan(admin, "MatmarsetT-C3", "", "")));
		// Page size 2 over C3's three goods puts D1 and D2 on page one. The next-page link, taken
		// relative to /servlet/, must then bring up D3 alone on page 2 of 2. This post sends no
		// isUsed or helpmark.
		String page = admin.post(URL, "act", "doMan", "root", "MatmarsetT-C3", "myPageCount", "2");
		assertTrue(page.contains("MatmarsetT-D2") && !page.contains("MatmarsetT-D3"));
		Matcher next = Pattern.compile("<a href=\"([^\"]*)\">下一页</a>").matcher(page);
		assertTrue(page, next.find());
		page = admin.get("/servlet/" + next.group(1));
		assertTrue(page, page.contains("MatmarsetT-D3") && !page.contains("MatmarsetT-D1"));
		assertTrue(page.contains("第 2/2 页"));
	}

	@Test
	public void helpmarkSearchCrossesClassesWithinRights() throws Exception {
		// The value is URL-encoded before posting and is lower case, yet it still finds goods
		// stored with the upper-case helpmark.
		String hm = URLEncoder.encode("matmarsetthm", "UTF-8");
		String page = doMan(new WebApp.Browser("MatmarsetT-usr"), "", "", hm);
		// With no class given, usr finds only B1 in the shared C2, while mgr also finds A1 in the
		// C1 it manages: 1 against 2.
		assertEquals("1", count(page));
		assertTrue(page.contains("MatmarsetT-B1"));
		assertEquals("2", count(doMan(new WebApp.Browser("MatmarsetT-mgr"), "", "", hm)));
		// Searching by the goods name also finds B1, and the page shows the decoded text back in
		// the search box.
		page = doMan(new WebApp.Browser("admin"), "", "", URLEncoder.encode("螺母", "UTF-8"));
		assertTrue(page, page.contains("MatmarsetT-B1"));
		assertTrue(page.contains("value=\"螺母\""));
	}

	@Test
	public void billSavedComesBackAndIsReplaced() throws Exception {
		WebApp.Browser admin = new WebApp.Browser("admin");
		// Each grid line holds a row number, a blank, then the child's code, name, spec and unit,
		// another blank, the quantity and the amount; lines are split by newlines.
		assertEquals("1", admin.post(URL, "act", "doadd", "fagoonum", "MatmarsetT-P1", "mygrid",
				"1,,MatmarsetT-S1,Board,2cm,m2,,1,0.8\n2,,MatmarsetT-S2,Screw,M4,pcs,,2,16\n3,,MatmarsetT-S3,Glue,,kg,,,"));
		// getDetail drops the row number, numbers rows from 0 and prints numbers with two
		// decimals. So "1,0.8" comes back as 1.00 and 0.80, and the blank quantity and amount of
		// the third line come back as 0.
		String xml = admin.get(URL + "?act=getDetail&fagoonum=MatmarsetT-P1");
		assertTrue(xml, xml.contains("<row id=\"0\">\n<cell></cell>\n<cell>MatmarsetT-S1</cell>\n<cell>Board</cell>\n<cell>2cm</cell>\n"
				+ "<cell>m2</cell>\n<cell></cell>\n<cell>1.00</cell>\n<cell>0.80</cell>\n</row>"));
		assertTrue(xml.contains("<cell>MatmarsetT-S2</cell>\n<cell>Screw</cell>\n<cell>M4</cell>\n<cell>pcs</cell>\n<cell></cell>\n"
				+ "<cell>2.00</cell>\n<cell>16.00</cell>"));
		assertTrue(xml.contains("<cell>MatmarsetT-S3</cell>\n<cell>Glue</cell>\n<cell></cell>\n<cell>kg</cell>\n<cell></cell>\n"
				+ "<cell>0</cell>\n<cell>0</cell>"));

		// Saving again replaces the whole bill instead of adding to it, so only S4 remains. An
		// empty grid still answers "1" and leaves no children.
		assertEquals("1", admin.post(URL, "act", "doadd", "fagoonum", "MatmarsetT-P1", "mygrid", "1,,MatmarsetT-S4,Nail,,pcs,,1,4"));
		assertEquals("MatmarsetT-S4", children("MatmarsetT-P1"));
		assertEquals("1", admin.post(URL, "act", "doadd", "fagoonum", "MatmarsetT-P1", "mygrid", ""));
		assertEquals("", children("MatmarsetT-P1"));
	}

	@Test
	public void failedSaveKeepsOldBill() throws Exception {
		WebApp.Browser admin = new WebApp.Browser("admin");
		assertEquals("1", admin.post(URL, "act", "doadd", "fagoonum", "MatmarsetT-P2", "mygrid", "1,,MatmarsetT-S1,Board,,,,1,1"));
		// Two lines with the same child S2, or a quantity that is not a number, make doadd answer
		// "0". The earlier bill holding S1 is then kept whole.
		assertEquals("0", admin.post(URL, "act", "doadd", "fagoonum", "MatmarsetT-P2", "mygrid",
				"1,,MatmarsetT-S2,A,,,,1,1\n2,,MatmarsetT-S2,B,,,,1,2"));
		assertEquals("0", admin.post(URL, "act", "doadd", "fagoonum", "MatmarsetT-P2", "mygrid", "1,,MatmarsetT-S3,A,,,,one,1"));
		assertEquals("MatmarsetT-S1", children("MatmarsetT-P2"));
	}

	@Test
	public void userWithoutModuleIsSentToRefusalPage() throws Exception {
		// The bill is written straight to tba_matmar, so the test can show afterwards that the
		// refused request removed nothing.
		DBManipulation1 db = new DBManipulation1("usr");
		db.execUpdate("insert into tba_matmar (c_fagoonum, c_songoonum) values ('MatmarsetT-P3', 'MatmarsetT-S1')");
		db.disConnect();
		WebApp.Browser clerk = new WebApp.Browser("clerk");
		// The request from clerk is answered with a 302 to norights.jsp carrying mod_id=Matmarset
		// instead of being run, and the bill stays as it was.
		clerk.post(URL, "act", "doadd", "fagoonum", "MatmarsetT-P3", "mygrid", "");
		assertEquals(302, clerk.last.statusCode());
		String location = clerk.last.headers().firstValue("Location").get();
		assertTrue(location, location.endsWith("/norights.jsp?mod_id=Matmarset"));
		assertEquals("MatmarsetT-S1", children("MatmarsetT-P3"));
		// Following the redirect by its path from /norights.jsp onward gives a 200 page that names
		// the module.
		String page = clerk.get(location.substring(location.indexOf("/norights.jsp")));
		assertEquals(200, clerk.last.statusCode());
		assertTrue(page, page.contains("无权限") && page.contains("Matmarset"));
	}

	/**
	 * Returns the bill's child codes in ascending order, joined by commas, or an empty string when
	 * there are none. Each row comes back as an ArrayList whose first item is the code.
	 */
	static String children(String fagoonum) throws Exception {
		DBManipulation1 db = new DBManipulation1("usr");
		try {
			StringBuilder sb = new StringBuilder();
			for (Object row : db.execSQL("select c_songoonum from tba_matmar where c_fagoonum = ? order by c_songoonum", 1, fagoonum))
				sb.append(sb.length() == 0 ? "" : ",").append(((java.util.ArrayList) row).get(0));
			return sb.toString();
		} finally {
			db.disConnect();
		}
	}
}
