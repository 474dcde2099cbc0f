/*
 * Seeds a forwarder and its sea-freight prices through DBManipulation1, then checks what
 * OrderQueryBean.getFreiQuote returns: the total count, as a string, under allCount, and one page
 * of rows under partRecord, each row a list of column values.
 */
package trade.query;

import static org.junit.Assert.assertEquals;

import common.db.DBManipulation1;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;

public class OrderQueryBeanTest {

	@Test
	public void freightQuotesArePagedAndCounted() throws Exception {
		DBManipulation1 db = new DBManipulation1("usr");
		db.execUpdate("insert into tba_forwarderinfo (c_compnum, c_compename) values ('FW1', 'Blue Sea Logistics')");
		for (int i = 1; i <= 3; i++)
			db.execUpdate("insert into tba_shippingprice (c_compnum, c_shipport, c_aimport, c_20gpfee, c_40gpfee, c_40hqfee,"
					+ " c_otherfees, c_usedate, c_searoute, c_remark) values ('FW1', 'Ningbo', ?, ?, 2000, 2100, 50, '2027-01-31', 'EU', ?)",
					"Port" + i, 1000 + i, "r" + i);
		db.disConnect();

		// Page size 2, page 2. Sorted by destination port, Port1 and Port2 fill page 1, so only
		// Port3 is left. The count of 3 relies on the table holding no other Ningbo prices.
		HashMap hm = new OrderQueryBean().getFreiQuote(2, 2, "c_shipport = 'Ningbo' order by c_aimport");

		assertEquals("3", hm.get("allCount"));
		ArrayList page = (ArrayList) hm.get("partRecord");
		assertEquals(1, page.size());
		ArrayList row = (ArrayList) page.get(0);
		assertEquals("Blue Sea Logistics", row.get(0));
		assertEquals("Port3", row.get(2));
		assertEquals("1003.00", row.get(3));
		assertEquals("r3", row.get(9));
	}

	@Test
	public void emptyConditionListsAllQuotes() throws Exception {
		DBManipulation1 db = new DBManipulation1("usr");
		String all = ((ArrayList) db.execSQL("select count(*) from tba_shippingprice", 1).get(0)).get(0).toString();
		db.disConnect();
		// An empty condition and a null one must both count every row, giving the same figure as
		// the plain count read above.
		assertEquals(all, new OrderQueryBean().getFreiQuote(10, 1, "").get("allCount"));
		assertEquals(all, new OrderQueryBean().getFreiQuote(10, 1, null).get("allCount"));
	}
}
