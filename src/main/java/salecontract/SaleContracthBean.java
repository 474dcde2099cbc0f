/*
 * Holds one export contract header as text fields, each with a plain getter and setter and nothing
 * else: no defaults, trimming, parsing or checks. A field is null until set and returns exactly
 * what was stored. Unlike SaleContractdData and SaleContractdBean, it does not implement
 * Serializable, so it cannot go where Java serialization is required.
 */
package salecontract;

/**
 * 出口合同主表信息(表单的各字段, 均为字符串)
 */
public class SaleContracthBean {
	/**
	 * Nothing here requires a value or checks that it is unique. SaleContractdData has no field
	 * for it, so linking a header to its detail rows is left to the caller.
	 */
	private String contractNum;
	private String gesNum;
	private String subNam;
	private String gesNam;
	/**
	 * Dates such as subDate and shipDate are kept as text in whatever format the setter received;
	 * nothing here parses or validates them.
	 */
	private String subDate;
	private String shipPort;
	private String destPort;
	private String subAdd;
	private String payMode;
	private String priceTerms;
	private String curSys;
	/**
	 * Rates here and below (overRate, commisionRate, discrate, prepayrate, exrate) are unparsed
	 * text, so a caller doing arithmetic must handle null, blank and non-numeric values itself.
	 */
	private String overRate;
	private String shipDate;
	private String commisionRate;
	private String discrate;
	private String mark;
	private String packTerms;
	private String checkTerms;
	private String inseTerms;
	private String tranTerms;
	private String payTerms;
	private String claimTerms;
	private String remark;
	/**
	 * Number and name pairs (stfNum/stfNam, gesNum/gesNam, frecompnum/frecompname) are independent
	 * fields; setting a number never fills in or checks the matching name.
	 */
	private String stfNum;
	private String stfNam;
	private String ordernum;
	/**
	 * ex1 to ex6 and ex8 to ex12 are stored like every other field; this class gives them no type
	 * or meaning of their own.
	 */
	private String ex1;
	private String ex2;
	private String ex3;
	private String ex4;
	private String ex5;
	private String ex6;
	private String compnum;
	private String prepayrate;
	private String frecompnum;
	private String frecompname;
	/**
	 * shipfee, insurefee and otherfee are stored separately; nothing here totals them or relates
	 * them to rmbamt.
	 */
	private String shipfee;
	private String insurefee;
	private String otherfee;
	/**
	 * Each SaleContractdData row carries its own quotnum, and nothing keeps the header value equal
	 * to the row values.
	 */
	private String quotnum;
	private String opertype;
	private String ex8;
	private String ex9;
	private String ex10;
	private String ex11;
	private String ex12;
	private String sidemark;
	private String exrate;
	/**
	 * rmbamt is not computed from exrate or from any amount, so changing exrate leaves rmbamt as
	 * it was.
	 */
	private String rmbamt;
	private String fileName;
	/**
	 * The terms fields (packTerms to claimTerms, qualityterms, consiterms, exprterms, customterms1
	 * to customterms5) are free text; this class sets no length or content rule on them.
	 */
	private String qualityterms;
	private String consiterms;
	private String exprterms;
	private String customterms1;
	private String customterms2;
	private String customterms3;
	private String customterms4;
	private String customterms5;

	/**
	 * Getters return the stored reference, and setters accept any value, null included, without
	 * trimming, so blank and null stay distinct.
	 */
	public String getContractNum() { return contractNum; }
	public void setContractNum(String contractNum) { this.contractNum = contractNum; }
	public String getGesNum() { return gesNum; }
	public void setGesNum(String gesNum) { this.gesNum = gesNum; }
	public String getSubNam() { return subNam; }
	public void setSubNam(String subNam) { this.subNam = subNam; }
	public String getGesNam() { return gesNam; }
	public void setGesNam(String gesNam) { this.gesNam = gesNam; }
	public String getSubDate() { return subDate; }
	public void setSubDate(String subDate) { this.subDate = subDate; }
	public String getShipPort() { return shipPort; }
	public void setShipPort(String shipPort) { this.shipPort = shipPort; }
	public String getDestPort() { return destPort; }
	public void setDestPort(String destPort) { this.destPort = destPort; }
	public String getSubAdd() { return subAdd; }
	public void setSubAdd(String subAdd) { this.subAdd = subAdd; }
	public String getPayMode() { return payMode; }
	public void setPayMode(String payMode) { this.payMode = payMode; }
	public String getPriceTerms() { return priceTerms; }
	public void setPriceTerms(String priceTerms) { this.priceTerms = priceTerms; }
	public String getCurSys() { return curSys; }
	public void setCurSys(String curSys) { this.curSys = curSys; }
	public String getOverRate() { return overRate; }
	public void setOverRate(String overRate) { this.overRate = overRate; }
	public String getShipDate() { return shipDate; }
	public void setShipDate(String shipDate) { this.shipDate = shipDate; }
	public String getCommisionRate() { return commisionRate; }
	public void setCommisionRate(String commisionRate) { this.commisionRate = commisionRate; }
	public String getDiscrate() { return discrate; }
	public void setDiscrate(String discrate) { this.discrate = discrate; }
	public String getMark() { return mark; }
	public void setMark(String mark) { this.mark = mark; }
	public String getPackTerms() { return packTerms; }
	public void setPackTerms(String packTerms) { this.packTerms = packTerms; }
	public String getCheckTerms() { return checkTerms; }
	public void setCheckTerms(String checkTerms) { this.checkTerms = checkTerms; }
	public String getInseTerms() { return inseTerms; }
	public void setInseTerms(String inseTerms) { this.inseTerms = inseTerms; }
	public String getTranTerms() { return tranTerms; }
	public void setTranTerms(String tranTerms) { this.tranTerms = tranTerms; }
	public String getPayTerms() { return payTerms; }
	public void setPayTerms(String payTerms) { this.payTerms = payTerms; }
	public String getClaimTerms() { return claimTerms; }
	public void setClaimTerms(String claimTerms) { this.claimTerms = claimTerms; }
	public String getRemark() { return remark; }
	public void setRemark(String remark) { this.remark = remark; }
	public String getStfNum() { return stfNum; }
	public void setStfNum(String stfNum) { this.stfNum = stfNum; }
	public String getStfNam() { return stfNam; }
	public void setStfNam(String stfNam) { this.stfNam = stfNam; }
	public String getOrdernum() { return ordernum; }
	public void setOrdernum(String ordernum) { this.ordernum = ordernum; }
	public String getEx1() { return ex1; }
	public void setEx1(String ex1) { this.ex1 = ex1; }
	public String getEx2() { return ex2; }
	public void setEx2(String ex2) { this.ex2 = ex2; }
	public String getEx3() { return ex3; }
	public void setEx3(String ex3) { this.ex3 = ex3; }
	public String getEx4() { return ex4; }
	public void setEx4(String ex4) { this.ex4 = ex4; }
	public String getEx5() { return ex5; }
	public void setEx5(String ex5) { this.ex5 = ex5; }
	public String getEx6() { return ex6; }
	public void setEx6(String ex6) { this.ex6 = ex6; }
	public String getCompnum() { return compnum; }
	public void setCompnum(String compnum) { this.compnum = compnum; }
	public String getPrepayrate() { return prepayrate; }
	public void setPrepayrate(String prepayrate) { this.prepayrate = prepayrate; }
	public String getFrecompnum() { return frecompnum; }
	public void setFrecompnum(String frecompnum) { this.frecompnum = frecompnum; }
	public String getFrecompname() { return frecompname; }
	public void setFrecompname(String frecompname) { this.frecompname = frecompname; }
	public String getShipfee() { return shipfee; }
	public void setShipfee(String shipfee) { this.shipfee = shipfee; }
	public String getInsurefee() { return insurefee; }
	public void setInsurefee(String insurefee) { this.insurefee = insurefee; }
	public String getOtherfee() { return otherfee; }
	public void setOtherfee(String otherfee) { this.otherfee = otherfee; }
	public String getQuotnum() { return quotnum; }
	public void setQuotnum(String quotnum) { this.quotnum = quotnum; }
	public String getOpertype() { return opertype; }
	public void setOpertype(String opertype) { this.opertype = opertype; }
	public String getEx8() { return ex8; }
	public void setEx8(String ex8) { this.ex8 = ex8; }
	public String getEx9() { return ex9; }
	public void setEx9(String ex9) { this.ex9 = ex9; }
	public String getEx10() { return ex10; }
	public void setEx10(String ex10) { this.ex10 = ex10; }
	public String getEx11() { return ex11; }
	public void setEx11(String ex11) { this.ex11 = ex11; }
	public String getEx12() { return ex12; }
	public void setEx12(String ex12) { this.ex12 = ex12; }
	public String getSidemark() { return sidemark; }
	public void setSidemark(String sidemark) { this.sidemark = sidemark; }
	public String getExrate() { return exrate; }
	public void setExrate(String exrate) { this.exrate = exrate; }
	public String getRmbamt() { return rmbamt; }
	public void setRmbamt(String rmbamt) { this.rmbamt = rmbamt; }
	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	public String getQualityterms() { return qualityterms; }
	public void setQualityterms(String qualityterms) { this.qualityterms = qualityterms; }
	public String getConsiterms() { return consiterms; }
	public void setConsiterms(String consiterms) { this.consiterms = consiterms; }
	public String getExprterms() { return exprterms; }
	public void setExprterms(String exprterms) { this.exprterms = exprterms; }
	public String getCustomterms1() { return customterms1; }
	public void setCustomterms1(String customterms1) { this.customterms1 = customterms1; }
	public String getCustomterms2() { return customterms2; }
	public void setCustomterms2(String customterms2) { this.customterms2 = customterms2; }
	public String getCustomterms3() { return customterms3; }
	public void setCustomterms3(String customterms3) { this.customterms3 = customterms3; }
	public String getCustomterms4() { return customterms4; }
	public void setCustomterms4(String customterms4) { this.customterms4 = customterms4; }
	public String getCustomterms5() { return customterms5; }
	public void setCustomterms5(String customterms5) { this.customterms5 = customterms5; }
}
