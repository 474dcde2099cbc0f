/*
 * Seeds goods class STK with goods, stock-in documents and a shipment document, then checks
 * StockQueryBean's balance per goods and its list of in and out records. The class-wide rows are
 * added once; the second test adds goods STK-C of its own, so its lines leave the STK-A figures
 * checked elsewhere unchanged.
 */
package trade.query;

import static org.junit.Assert.assertEquals;

import common.db.DBManipulation1;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

public class StockQueryBeanTest {

	@BeforeClass
	public static void stock() throws Exception {
		DBManipulation1 db = new DBManipulation1("usr");
		db.execUpdate("insert into tba_goocls (c_clsnum) values ('STK')");
		db.execUpdate("insert into tba_goocod (c_goonum, c_clsnum) values ('STK-A', 'STK'), ('STK-B', 'STK')");
		db.execUpdate("insert into tbt_instockh (c_instocknum, c_instockdate, c_status) values ('IN1', '2026-03-01', '2'), ('IN2', '2026-03-02', '1')");
		db.execUpdate("insert into tbt_instockd (c_instocknum, c_goonum, c_qty, c_amt) values ('IN1', 'STK-A', 100, 500), ('IN1', 'STK-B', 40, 80), ('IN2', 'STK-A', 7, 7)");
		db.execUpdate("insert into tbt_shipmenth (c_shipmentnum, c_exportdate, c_status) values ('SH1', '2026-03-05', '2')");
		db.execUpdate("insert into tbt_shipmentd (c_shipmentnum, c_goonum, c_gooname, c_gooengname, c_qty, c_amt)"
				+ " values ('SH1', 'STK-A', 'Cup', 'Cup EN', 30, 240), ('SH1', 'STK-B', 'Bowl', 'Bowl EN', 10, 30)");
		db.disConnect();
	}

	@Test
	public void balancePerGoodsAndTotal() {
		// The balance of 70 is the 100 received on IN1 minus the 30 shipped on SH1; the 7 on IN2,
		// whose header has status 1, is left out. allCount counts goods only, while partRecord
		// also carries a second row whose column 3 repeats the total.
		HashMap hm = new StockQueryBean().getStockInfo("STK", "STK-A", 10, 1);

		assertEquals("1", hm.get("allCount"));
		ArrayList rows = (ArrayList) hm.get("partRecord");
		assertEquals(2, rows.size());
		ArrayList a = (ArrayList) rows.get(0);
		assertEquals("STK-A", a.get(0));
		assertEquals("Cup", a.get(1));
		assertEquals("70.00", a.get(3));
		assertEquals("70.00", ((ArrayList) rows.get(1)).get(3));
	}

	@Test
	public void balanceOfGoodsWithSeveralInAndOutLines() throws Exception {
		DBManipulation1 db = new DBManipulation1("usr");
		db.execUpdate("insert into tba_goocod (c_goonum, c_clsnum) values ('STK-C', 'STK')");
		db.execUpdate("insert into tbt_instockd (c_instocknum, c_goonum, c_qty, c_amt) values ('IN1', 'STK-C', 10, 10), ('IN1', 'STK-C', 20, 20)");
		db.execUpdate("insert into tbt_shipmentd (c_shipmentnum, c_goonum, c_gooname, c_gooengname, c_qty, c_amt)"
				+ " values ('SH1', 'STK-C', 'Jug', 'Jug EN', 5, 5), ('SH1', 'STK-C', 'Jug', 'Jug EN', 1, 1)");
		db.disConnect();

		// Lines are summed per side: 10 + 20 in minus 5 + 1 out gives 24. Pairing every in-line
		// with every out-line would double both sums and give 48.
		ArrayList rows = (ArrayList) new StockQueryBean().getStockInfo("STK", "STK-C", 10, 1).get("partRecord");
		assertEquals("24.00", ((ArrayList) rows.get(0)).get(3));
		assertEquals("24.00", ((ArrayList) rows.get(1)).get(3));
	}

	@Test
	public void recordsInAndOutOfOneGoods() {
		ArrayList all = (ArrayList) new StockQueryBean().getStockRecord("STK-A", "").get("Record");
		assertEquals(2, all.size());
		ArrayList in = (ArrayList) all.get(0);
		assertEquals("I", in.get(0));
		assertEquals("IN1", in.get(2));
		// 5.00 is the line's amount of 500 over its quantity of 100.
		assertEquals("5.00", in.get(4));
		ArrayList out = (ArrayList) all.get(1);
		assertEquals("O", out.get(0));
		assertEquals("2026-03-05", out.get(1));
		assertEquals("240.00", out.get(5));

		// Type O keeps only shipments, while the empty type above returned both kinds.
		ArrayList outOnly = (ArrayList) new StockQueryBean().getStockRecord("STK-A", "O").get("Record");
		assertEquals(1, outOnly.size());
		assertEquals("SH1", ((ArrayList) outOnly.get(0)).get(2));
	}
}
