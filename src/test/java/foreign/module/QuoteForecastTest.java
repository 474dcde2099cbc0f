/*
 * Follows inquiry lines from pricing into price forecasts and on through their approval, using the
 * quoteforecast and quoteforecastapprove servlets. The tests never insert a forecast themselves.
 * Each one comes from an earlier step: the quoteprodallot check for a production line, the stock
 * confirmation for a stock line, or a passing price check in matanalyse. listno finds the forecast
 * made for a line, figures posts the forecast form, and forecast reads back its eight stored
 * columns. Statuses 1, 2 and 3 follow a forecast from saved, to submitted, to approved.
 */
package foreign.module;

import static foreign.module.QuoteGesAskTest.one;
import static foreign.module.QuoteGesAskTest.rows;
import static foreign.module.QuoteGesAskTest.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import web.WebApp;

/** quoteforecast (price forecasts of the priced inquiry lines) and quoteforecastapprove (their approval), through the servlets */
public class QuoteForecastTest {
	static final String F = "/servlet/quoteforecast";
	static final String FA = "/servlet/quoteforecastapprove";

	/** The forecast of an inquiry line, made by the step before it (null if none). */
	static String listno(String num, int seqno) throws Exception {
		// Returns null when no forecast exists for the line yet, which the tests use to show that
		// a step made none.
		return one("select c_listno from tbt_quoteforecasth where c_quotgesasknum = ? and c_oriseqno = ?", num, seqno);
	}

	static String forecast(String listno) throws Exception {
		// The exchange, drawback and profit rates come back with four decimals, and the FOB and
		// audit prices with two. The audit price and opinion stay null until approval.
		return rows("select c_exrate, c_drawbackrate, c_costprfmarg, c_fobprice, c_proliferate, c_fobaudprice, c_audmind, c_dispstatus"
				+ " from tbt_quoteforecasth where c_listno = ?", 8, listno).toString();
	}

	/** Posts the forecast's figures as its page does, with more fields. */
	static String figures(WebApp.Browser b, String path, String act, String listno, String fob, String... more) throws Exception {
		// The extra fields go first and the fixed figures after them. Every call sends the same
		// rates, so only the FOB price and the extras differ between calls.
		ArrayList<String> form = new ArrayList<>(Arrays.asList(more));
		Collections.addAll(form, "act", act, "listno", listno, "exrate", "6.5", "drawbackrate", "13", "costprfmarg", "10", "fobprice", fob,
				"proliferate", "17", "myPageCount", "500");
		return b.post(path, form.toArray(new String[0]));
	}

	/** From the inquiry: line 1 (production) priced in quoteprodallot, line 2 (stock) answered and confirmed. */
	@Test
	public void aStockAndAProductionLineAreForecastSubmittedAndApproved() throws Exception {
		WebApp.Browser b = new WebApp.Browser("admin");
		QuoteProdAllotTest.submitted(b, "QFT-e2e");
		b.post(QuoteProdAllotTest.P, "act", "toCheck", "quotgesasknum", "QFT-e2e", "oriseqno", "1", "stockprice", "12.5");
		b.post(QuoteStockAllotTest.A, "act", "toCheck", "quotgesasknum", "QFT-e2e", "seqno", "2", "goonum", "", "asktype", "S", "stocksftnum",
				"50", "stockprice", "8");
		assertEquals(null, listno("QFT-e2e", 2));
		b.post(QuoteStockAllotTest.C, "act", "toCheckQuoteRec", "quotgesasknum", "QFT-e2e", "seqno", "2", "goonum", "QFT-e2e-S", "price", "8.8");
		// p is the production line's forecast and s the stock line's.
		String p = listno("QFT-e2e", 1), s = listno("QFT-e2e", 2);

		// Filtering on showAsktype=S lists the stock forecast but not the production one.
		String page = b.get(F + "?act=toMan&dispStat=1&showAsktype=S&myPageCount=500");
		assertTrue(page, page.contains("listno=" + s + "&asktype=S&dispstatus=1") && !page.contains("listno=" + p + "&"));
		page = b.get(F + "?act=ShowCheckPage&listno=" + s + "&asktype=S&dispstatus=1");
		// Each forecast page shows its line's cost: 8.80 from the confirmed stock price and 12.50
		// from the quoteprodallot price.
		assertTrue(page, page.contains("报价预测(库存)") && page.contains("<td>碗</td>") && page.contains("成本价(批售均价)</th><td>8.80</td>"));
		page = b.get(F + "?act=ShowCheckPage&listno=" + p + "&asktype=P&dispstatus=1");
		assertTrue(page, page.contains("报价预测(生产采购)") && page.contains("<td>椅子</td>") && page.contains("成本价</th><td>12.50</td>"));

		// toSave stores the figures, leaves the status at 1 and returns to the list. toCheck then
		// submits with status 2, giving s a new FOB price of 1.24.
		page = figures(b, F, "toSave", s, "1.23");
		assertTrue(page, page.contains("listno=" + s + "&asktype=S&dispstatus=1"));
		assertEquals("[[6.5000, 13.0000, 10.0000, 1.23, 17.0000, null, null, 1]]", forecast(s));
		figures(b, F, "toCheck", s, "1.24");
		figures(b, F, "toCheck", p, "1.80");
		assertEquals("[[6.5000, 13.0000, 10.0000, 1.80, 17.0000, null, null, 2]]", forecast(p));

		page = b.get(FA + "?act=toMan&myPageCount=500");
		assertTrue(page, page.contains("quoteforecastapprove?act=ShowCheckPage&listno=" + s + "&asktype=S\"")
				&& page.contains("listno=" + p + "&asktype=P\""));
		// The approval form starts its audit price from the submitted FOB price, 1.80.
		page = b.get(FA + "?act=ShowCheckPage&listno=" + p + "&asktype=P");
		assertTrue(page, page.contains("报价预测(生产采购)审批") && page.contains("name=\"fobaudprice\" size=\"10\" value=\"1.80\"")
				&& page.contains("name=\"quotgesasknum\" value=\"QFT-e2e\"") && page.contains("value=\"toCheckBill\""));
		// Both forecasts are approved at 1.7 with the FOB prices posted again. page keeps only the
		// last reply, which must list neither forecast.
		for (String[] l : new String[][] { { s, "QFT-e2e-S", "1.24" }, { p, "QFT-e2e-G", "1.80" } })
			page = figures(b, FA, "toCheckBill", l[0], l[2], "fobaudprice", "1.7", "audmind", "同意", "quotgesasknum", "QFT-e2e", "goonum", l[1],
					"stfnum", "S001");
		assertFalse(page, page.contains("listno=" + s + "&") || page.contains("listno=" + p + "&"));
		// Approval sets status 3 and stores 1.70 and the opinion, while the FOB prices stay 1.80
		// and 1.24. Both inquiry lines are then marked passed with Y.
		assertEquals("[[6.5000, 13.0000, 10.0000, 1.80, 17.0000, 1.70, 同意, 3]]", forecast(p));
		assertEquals("[[6.5000, 13.0000, 10.0000, 1.24, 17.0000, 1.70, 同意, 3]]", forecast(s));
		assertEquals("[[1, Y], [2, Y]]", rows("select c_seqno, c_passflag from tbt_quotegesaskd where c_quotgesasknum = 'QFT-e2e' order by c_seqno", 2)
				.toString());
	}

	/** A line sent to material analysis is forecast when the document is priced, at the document's price; pricing again makes no second one. */
	@Test
	public void aProductionLinePricedInMaterialAnalysisIsForecastOnceAtTheDocumentsPrice() throws Exception {
		WebApp.Browser b = new WebApp.Browser("admin");
		QuoteProdAllotTest.submitted(b, "QFT-mat");
		b.post(QuoteProdAllotTest.P, "act", "createMata", "quotgesasknum", "QFT-mat", "oriseqno", "1", "goonum", "QFT-mat-G", "mataQuotgesasknum",
				"QFT-M1");
		// The document's quote is set to 11, so a price of 10 is below it and the check fails with
		// no forecast. A price of 11.5 passes and makes one.
		sql("update tbt_quotematanalysed set c_quoteprice = 11 where c_stocklistno = 'QFT-M1'");
		b.post(MatanalyseTest.M, "act", "priceCheck", "stocklistno", "QFT-M1", "seqno", "1", "stockprice", "10", "stockamt", "", "feeamt", "");
		assertEquals(null, listno("QFT-mat", 1));
		b.post(MatanalyseTest.M, "act", "priceCheck", "stocklistno", "QFT-M1", "seqno", "1", "stockprice", "11.5", "stockamt", "115", "feeamt", "2");
		// The forecast's cost is the document's price, 11.50, and the forecast names the document.
		String page = b.get(F + "?act=ShowCheckPage&listno=" + listno("QFT-mat", 1) + "&asktype=P");
		assertTrue(page, page.contains("成本价</th><td>11.50</td>") && page.contains("物料分析单</th><td>QFT-M1</td>"));
		// Pricing the line again in quoteprodallot at 12 still leaves a single forecast for the
		// inquiry.
		b.post(QuoteProdAllotTest.P, "act", "toCheck", "quotgesasknum", "QFT-mat", "oriseqno", "1", "stockprice", "12");
		assertEquals("[[1]]", rows("select count(*) from tbt_quoteforecasth where c_quotgesasknum = 'QFT-mat'", 1).toString());
	}

	/** Approving a forecast that was never submitted leaves it new and passes no inquiry line. */
	@Test
	public void toCheckBillOfAForecastNotSubmittedLeavesItNewAndPassesNoLine() throws Exception {
		WebApp.Browser b = new WebApp.Browser("admin");
		QuoteProdAllotTest.submitted(b, "QFT-new");
		// Pricing at 3 makes a forecast with status 1, which is then approved without ever being
		// submitted.
		b.post(QuoteProdAllotTest.P, "act", "toCheck", "quotgesasknum", "QFT-new", "oriseqno", "1", "stockprice", "3");
		String l = listno("QFT-new", 1);
		// The approval posts an empty FOB price and leaves out stfnum.
		figures(b, FA, "toCheckBill", l, "", "fobaudprice", "1", "audmind", "ok", "quotgesasknum", "QFT-new", "goonum", "QFT-new-G");
		assertEquals("[[6.5000, 13.0000, 10.0000, null, 17.0000, 1.00, ok, 1]]", forecast(l));
		assertEquals(null, one("select c_passflag from tbt_quotegesaskd where c_quotgesasknum = 'QFT-new' and c_seqno = 1"));
	}
}
