/*
 * Carries the values the forecast page works out for one tbt_quoteforecasth row into
 * QuoteForecastSesEJBBean.toSave. There listno picks the row and must be non-blank, or nothing is
 * saved.
 */
package speerprice;

/**
 * 报价预测表头 (tbt_quoteforecasth 一行) 的运算数据; 未设的项为 null, 保存时不改
 */
public class QuoteForecasthData {
	private String listno;	//单据编号
	private String exrate;	//汇率
	/**
	 * toSave trims the numeric fields and stores blank ones as null, but writes audmind untrimmed,
	 * so an empty opinion is stored as empty text.
	 */
	private String drawbackrate;	//退税率(%)
	private String costprfmarg;	//成本利润率(%)
	private String fobprice;	//FOB报价
	private String proliferate;	//增值率(%)
	private String fobaudprice;	//审批的FOB价
	private String audmind;	//审批意见

	public String getListno() {
		return listno;
	}

	public void setListno(String listno) {
		this.listno = listno;
	}

	public String getExrate() {
		return exrate;
	}

	public void setExrate(String exrate) {
		this.exrate = exrate;
	}

	public String getDrawbackrate() {
		return drawbackrate;
	}

	public void setDrawbackrate(String drawbackrate) {
		this.drawbackrate = drawbackrate;
	}

	public String getCostprfmarg() {
		return costprfmarg;
	}

	public void setCostprfmarg(String costprfmarg) {
		this.costprfmarg = costprfmarg;
	}

	public String getFobprice() {
		return fobprice;
	}

	public void setFobprice(String fobprice) {
		this.fobprice = fobprice;
	}

	public String getProliferate() {
		return proliferate;
	}

	public void setProliferate(String proliferate) {
		this.proliferate = proliferate;
	}

	public String getFobaudprice() {
		return fobaudprice;
	}

	public void setFobaudprice(String fobaudprice) {
		this.fobaudprice = fobaudprice;
	}

	public String getAudmind() {
		return audmind;
	}

	public void setAudmind(String audmind) {
		this.audmind = audmind;
	}
}
