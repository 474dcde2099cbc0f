/*
 * Holds one stock point-price record for an inquiry line, keyed by inquiry number plus original
 * line number, with fields defaulting to "". When saving, the stock allotment bean reads the
 * number, line, stock count, price and status from this object. The goods number it stores comes
 * from the inquiry line, not from this object.
 */
package speerprice;

/**
 * 询价明细行的库存点价 (tbt_quotestockallot 一行)
 */
public class QuoteStockAllotData {
	private String quotgesasknum = "";	//商家询价编码
	private String oriseqno = "";	//询价明细行号
	private String stocksftnum = "";	//库存数
	private String goonum = "";	//商品编码
	private String stockprice = "";	//商家批售均价
	private String dispstatus = "";	//状态: 1 填了库存数, 2 未填库存数, 3 批售均价已确认

	public String getQuotgesasknum() {
		return quotgesasknum;
	}

	public void setQuotgesasknum(String quotgesasknum) {
		this.quotgesasknum = quotgesasknum;
	}

	public String getOriseqno() {
		return oriseqno;
	}

	public void setOriseqno(String oriseqno) {
		this.oriseqno = oriseqno;
	}

	public String getStocksftnum() {
		return stocksftnum;
	}

	public void setStocksftnum(String stocksftnum) {
		this.stocksftnum = stocksftnum;
	}

	public String getGoonum() {
		return goonum;
	}

	public void setGoonum(String goonum) {
		this.goonum = goonum;
	}

	public String getStockprice() {
		return stockprice;
	}

	public void setStockprice(String stockprice) {
		this.stockprice = stockprice;
	}

	public String getDispstatus() {
		return dispstatus;
	}

	public void setDispstatus(String dispstatus) {
		this.dispstatus = dispstatus;
	}
}
