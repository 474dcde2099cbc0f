/*
 * Carries the prices our side enters for one material analysis sheet. Unlike the row data classes,
 * its fields start as null. priceCheck reads stockprice as the decimal bottom price.
 */
package speerprice;

/**
 * 物料分析单表头的价格: 我方意向价格(底线), 金额, 费用
 */
public class QuoteMatanalysehBean {
	private String stocklistno; // 分析单号
	private String stockprice; // 单价
	private String stockamt; // 金额
	private String feeamt; // 费用

	public String getStocklistno() {
		return stocklistno;
	}

	public void setStocklistno(String stocklistno) {
		this.stocklistno = stocklistno;
	}

	public String getStockprice() {
		return stockprice;
	}

	public void setStockprice(String stockprice) {
		this.stockprice = stockprice;
	}

	public String getStockamt() {
		return stockamt;
	}

	public void setStockamt(String stockamt) {
		this.stockamt = stockamt;
	}

	public String getFeeamt() {
		return feeamt;
	}

	public void setFeeamt(String feeamt) {
		this.feeamt = feeamt;
	}
}
