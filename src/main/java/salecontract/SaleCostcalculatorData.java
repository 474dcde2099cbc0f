/*
 * Carries one cost calculation as text, with only getters and setters. No value is derived, parsed
 * or checked here, so whoever fills it must compute every amount and total and keep them
 * consistent with each other.
 */
package salecontract;

/**
 * 出口合同成本核算: F 为成本部分(增值税, 退税, 费用1-4, 其他费用), S 为销售部分(运费, 银行费用, 保险费, 佣金, 折扣, 其他费用), 及汇率和利润
 */
public class SaleCostcalculatorData {
	/**
	 * billno is the only field naming the bill that the figures belong to; nothing here requires
	 * it to be set.
	 */
	private String billno;
	/**
	 * Each item keeps its rate and its amount in separate fields. Setting one never updates the
	 * other, so after a rate changes its amount must be set again.
	 */
	private String vataxrate;
	private String vataxamt;
	private String untreadtaxrate;
	private String untreadtaxamt;
	private String fee1rate;
	private String fee1amt;
	private String fee2rate;
	private String fee2amt;
	private String fee3rate;
	private String fee3amt;
	private String fee4rate;
	private String fee4amt;
	private String otherfeeFrate;
	private String otherfeeFamt;
	/**
	 * allfeeFrate and allfeeFamt are not sums of the fee1 to fee4 and otherfeeF fields; after
	 * changing any part, the caller must set these totals again.
	 */
	private String allfeeFrate;
	private String allfeeFamt;
	private String remarkF;
	/**
	 * allcostamt is stored as given, not computed from the cost-side fields.
	 */
	private String allcostamt;
	private String shipfeerate;
	private String shipfeeamt;
	private String bankfeerate;
	private String bankfeeamt;
	private String insurefeerate;
	private String insurefeeamt;
	private String commisionrate;
	private String commisionamt;
	private String agiorate;
	private String agioamt;
	private String otherfeeSrate;
	private String otherfeeSamt;
	/**
	 * The S-side totals work the same way: allfeeSrate and allfeeSamt are not derived from the
	 * shipfee, bankfee, insurefee, commision, agio and otherfeeS fields.
	 */
	private String allfeeSrate;
	private String allfeeSamt;
	/**
	 * remarkF and remarkS are independent free text, one for each side.
	 */
	private String remarkS;
	/**
	 * allsellamt is stored as given, like allcostamt.
	 */
	private String allsellamt;
	/**
	 * exchangerate is not applied anywhere here. gainUSDamt and gainRMBamt are stored
	 * independently, so changing the rate or one gain leaves the other values as they were.
	 */
	private String exchangerate;
	/**
	 * gainrate is likewise stored as given, not computed from allsellamt and allcostamt.
	 */
	private String gainrate;
	private String gainUSDamt;
	private String gainRMBamt;

	/**
	 * Accessors neither trim nor parse, so blank and null values stay distinct.
	 */
	public String getBillno() { return billno; }
	public void setBillno(String billno) { this.billno = billno; }
	public String getVataxrate() { return vataxrate; }
	public void setVataxrate(String vataxrate) { this.vataxrate = vataxrate; }
	public String getVataxamt() { return vataxamt; }
	public void setVataxamt(String vataxamt) { this.vataxamt = vataxamt; }
	public String getUntreadtaxrate() { return untreadtaxrate; }
	public void setUntreadtaxrate(String untreadtaxrate) { this.untreadtaxrate = untreadtaxrate; }
	public String getUntreadtaxamt() { return untreadtaxamt; }
	public void setUntreadtaxamt(String untreadtaxamt) { this.untreadtaxamt = untreadtaxamt; }
	public String getFee1rate() { return fee1rate; }
	public void setFee1rate(String fee1rate) { this.fee1rate = fee1rate; }
	public String getFee1amt() { return fee1amt; }
	public void setFee1amt(String fee1amt) { this.fee1amt = fee1amt; }
	public String getFee2rate() { return fee2rate; }
	public void setFee2rate(String fee2rate) { this.fee2rate = fee2rate; }
	public String getFee2amt() { return fee2amt; }
	public void setFee2amt(String fee2amt) { this.fee2amt = fee2amt; }
	public String getFee3rate() { return fee3rate; }
	public void setFee3rate(String fee3rate) { this.fee3rate = fee3rate; }
	public String getFee3amt() { return fee3amt; }
	public void setFee3amt(String fee3amt) { this.fee3amt = fee3amt; }
	public String getFee4rate() { return fee4rate; }
	public void setFee4rate(String fee4rate) { this.fee4rate = fee4rate; }
	public String getFee4amt() { return fee4amt; }
	public void setFee4amt(String fee4amt) { this.fee4amt = fee4amt; }
	public String getOtherfeeFrate() { return otherfeeFrate; }
	public void setOtherfeeFrate(String otherfeeFrate) { this.otherfeeFrate = otherfeeFrate; }
	public String getOtherfeeFamt() { return otherfeeFamt; }
	public void setOtherfeeFamt(String otherfeeFamt) { this.otherfeeFamt = otherfeeFamt; }
	public String getAllfeeFrate() { return allfeeFrate; }
	public void setAllfeeFrate(String allfeeFrate) { this.allfeeFrate = allfeeFrate; }
	public String getAllfeeFamt() { return allfeeFamt; }
	public void setAllfeeFamt(String allfeeFamt) { this.allfeeFamt = allfeeFamt; }
	public String getRemarkF() { return remarkF; }
	public void setRemarkF(String remarkF) { this.remarkF = remarkF; }
	public String getAllcostamt() { return allcostamt; }
	public void setAllcostamt(String allcostamt) { this.allcostamt = allcostamt; }
	public String getShipfeerate() { return shipfeerate; }
	public void setShipfeerate(String shipfeerate) { this.shipfeerate = shipfeerate; }
	public String getShipfeeamt() { return shipfeeamt; }
	public void setShipfeeamt(String shipfeeamt) { this.shipfeeamt = shipfeeamt; }
	public String getBankfeerate() { return bankfeerate; }
	public void setBankfeerate(String bankfeerate) { this.bankfeerate = bankfeerate; }
	public String getBankfeeamt() { return bankfeeamt; }
	public void setBankfeeamt(String bankfeeamt) { this.bankfeeamt = bankfeeamt; }
	public String getInsurefeerate() { return insurefeerate; }
	public void setInsurefeerate(String insurefeerate) { this.insurefeerate = insurefeerate; }
	public String getInsurefeeamt() { return insurefeeamt; }
	public void setInsurefeeamt(String insurefeeamt) { this.insurefeeamt = insurefeeamt; }
	public String getCommisionrate() { return commisionrate; }
	public void setCommisionrate(String commisionrate) { this.commisionrate = commisionrate; }
	public String getCommisionamt() { return commisionamt; }
	public void setCommisionamt(String commisionamt) { this.commisionamt = commisionamt; }
	public String getAgiorate() { return agiorate; }
	public void setAgiorate(String agiorate) { this.agiorate = agiorate; }
	public String getAgioamt() { return agioamt; }
	public void setAgioamt(String agioamt) { this.agioamt = agioamt; }
	public String getOtherfeeSrate() { return otherfeeSrate; }
	public void setOtherfeeSrate(String otherfeeSrate) { this.otherfeeSrate = otherfeeSrate; }
	public String getOtherfeeSamt() { return otherfeeSamt; }
	public void setOtherfeeSamt(String otherfeeSamt) { this.otherfeeSamt = otherfeeSamt; }
	public String getAllfeeSrate() { return allfeeSrate; }
	public void setAllfeeSrate(String allfeeSrate) { this.allfeeSrate = allfeeSrate; }
	public String getAllfeeSamt() { return allfeeSamt; }
	public void setAllfeeSamt(String allfeeSamt) { this.allfeeSamt = allfeeSamt; }
	public String getRemarkS() { return remarkS; }
	public void setRemarkS(String remarkS) { this.remarkS = remarkS; }
	public String getAllsellamt() { return allsellamt; }
	public void setAllsellamt(String allsellamt) { this.allsellamt = allsellamt; }
	public String getExchangerate() { return exchangerate; }
	public void setExchangerate(String exchangerate) { this.exchangerate = exchangerate; }
	public String getGainrate() { return gainrate; }
	public void setGainrate(String gainrate) { this.gainrate = gainrate; }
	public String getGainUSDamt() { return gainUSDamt; }
	public void setGainUSDamt(String gainUSDamt) { this.gainUSDamt = gainUSDamt; }
	public String getGainRMBamt() { return gainRMBamt; }
	public void setGainRMBamt(String gainRMBamt) { this.gainRMBamt = gainRMBamt; }
}
