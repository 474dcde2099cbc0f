/*
 * Holds one inquiry header as plain string fields, each defaulting to an empty string. The setters
 * store values unchanged. Dates, status and attachment names are all text, so formatting and
 * parsing are left to callers.
 */
package speerprice;

/**
 * 询价单表头 (tbt_quotegesaskh 一行)
 */
public class QuoteGesAskhData {
	private String quotgesasknum = "";	//询价单号
	/**
	 * The stock point-price lists sort on the ask date column newest first and apply date bounds
	 * to it with plain >= and <= comparisons.
	 */
	private String askdate = "";	//询价日期
	private String opername = "";	//业务员
	private String stfnum = "";	//业务员职员号
	private String gesnam = "";	//供应商名称
	private String gesnum = "";	//供应商编号
	private String conman = "";	//联系人
	private String geslev = "";	//供应商等级
	private String priceterms = "";	//价格条款
	private String priceterms2 = "";	//价格条款说明
	private String paymode = "";	//付款方式
	private String payterms = "";	//付款条款
	private String cursys = "";	//币种
	/**
	 * Only inquiries whose status column is "2" feed the stock and production allotment lists, so
	 * new or cancelled inquiries are left out of both.
	 */
	private String status = "";	//状态: 1 新建, 2 已提交, 4 已取消
	/**
	 * Several attachment names share this one string, joined by ";". The default "" holds no
	 * names.
	 */
	private String filename = "";	//附件, 以;分隔
	private String remark = "";	//备注
	private String consdate = "";	//到货日期
	private String usefuldate = "";	//有效日期

	public String getQuotgesasknum() {
		return quotgesasknum;
	}

	public void setQuotgesasknum(String quotgesasknum) {
		this.quotgesasknum = quotgesasknum;
	}

	public String getAskdate() {
		return askdate;
	}

	public void setAskdate(String askdate) {
		this.askdate = askdate;
	}

	public String getOpername() {
		return opername;
	}

	public void setOpername(String opername) {
		this.opername = opername;
	}

	public String getStfnum() {
		return stfnum;
	}

	public void setStfnum(String stfnum) {
		this.stfnum = stfnum;
	}

	public String getGesnam() {
		return gesnam;
	}

	public void setGesnam(String gesnam) {
		this.gesnam = gesnam;
	}

	public String getGesnum() {
		return gesnum;
	}

	public void setGesnum(String gesnum) {
		this.gesnum = gesnum;
	}

	public String getConman() {
		return conman;
	}

	public void setConman(String conman) {
		this.conman = conman;
	}

	public String getGeslev() {
		return geslev;
	}

	public void setGeslev(String geslev) {
		this.geslev = geslev;
	}

	public String getPriceterms() {
		return priceterms;
	}

	public void setPriceterms(String priceterms) {
		this.priceterms = priceterms;
	}

	public String getPriceterms2() {
		return priceterms2;
	}

	public void setPriceterms2(String priceterms2) {
		this.priceterms2 = priceterms2;
	}

	public String getPaymode() {
		return paymode;
	}

	public void setPaymode(String paymode) {
		this.paymode = paymode;
	}

	public String getPayterms() {
		return payterms;
	}

	public void setPayterms(String payterms) {
		this.payterms = payterms;
	}

	public String getCursys() {
		return cursys;
	}

	public void setCursys(String cursys) {
		this.cursys = cursys;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getConsdate() {
		return consdate;
	}

	public void setConsdate(String consdate) {
		this.consdate = consdate;
	}

	public String getUsefuldate() {
		return usefuldate;
	}

	public void setUsefuldate(String usefuldate) {
		this.usefuldate = usefuldate;
	}
}
