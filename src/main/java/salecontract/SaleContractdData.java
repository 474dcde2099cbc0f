/*
 * Holds one contract detail row as plain text with no checks or defaults. amt is stored as given
 * and never derived from qty and price, so a caller that changes either one must set amt again.
 */
package salecontract;

import java.io.Serializable;

/**
 * 出口合同从表一行: 货号, 来源报价单号, 图片名, 数量, 单价, 金额
 */
@SuppressWarnings("serial")
public class SaleContractdData implements Serializable {
	private String goonum;
	private String quotnum;
	private String pic;
	private String qty;
	private String price;
	private String amt;

	public String getGoonum() { return goonum; }
	public void setGoonum(String goonum) { this.goonum = goonum; }
	public String getQuotnum() { return quotnum; }
	public void setQuotnum(String quotnum) { this.quotnum = quotnum; }
	public String getPic() { return pic; }
	public void setPic(String pic) { this.pic = pic; }
	public String getQty() { return qty; }
	public void setQty(String qty) { this.qty = qty; }
	public String getPrice() { return price; }
	public void setPrice(String price) { this.price = price; }
	public String getAmt() { return amt; }
	public void setAmt(String amt) { this.amt = amt; }
}
