/*
 * Holds one inquiry detail line as plain string fields. Each field starts as an empty string, so
 * an unset field reads as "" rather than null. The setters store whatever they receive, null
 * included, without checks or conversion. Quantities, sizes, weights and MOQ are kept as text, so
 * callers must parse them before doing arithmetic.
 */
package speerprice;

/**
 * 询价单明细 (tbt_quotegesaskd 一行)
 */
public class QuoteGesAskdData {
	private String quotgesasknum = "";	//询价单号
	/**
	 * The allotment tables key their records by inquiry number plus this line number, which they
	 * call c_oriseqno.
	 */
	private String seqno = "";	//行号
	private String goonum = "";	//商品编号
	private String gesgoonum = "";	//供应商商品编号
	private String gooname = "";	//品名
	private String gooengnam = "";	//英文品名
	private String standard = "";	//规格
	private String packunit = "";	//包装单位
	private String packsize = "";	//包装规格
	private String unit = "";	//单位
	private String pcs = "";	//件数
	private String qty = "";	//数量
	private String pic = "";	//图片
	private String remark = "";	//备注
	/**
	 * The production allotment lists only lines whose ask type column is exactly 'P', and the
	 * stock allotment lists only 'S'. Both take lines from submitted inquiries only, so a line
	 * with any other value appears in neither list.
	 */
	private String asktype = "";	//报价类型: S 库存, P 生产采购
	private String long1 = "";	//长
	private String width = "";	//宽
	private String high = "";	//高
	/**
	 * Stored on its own; nothing here derives it from long1, width and high.
	 */
	private String cubage = "";	//体积
	private String grossweight = "";	//毛重
	private String netweight = "";	//净重
	private String weightunit = "";	//重量单位
	private String moq = "";	//MOQ

	public String getQuotgesasknum() {
		return quotgesasknum;
	}

	public void setQuotgesasknum(String quotgesasknum) {
		this.quotgesasknum = quotgesasknum;
	}

	public String getSeqno() {
		return seqno;
	}

	public void setSeqno(String seqno) {
		this.seqno = seqno;
	}

	public String getGoonum() {
		return goonum;
	}

	public void setGoonum(String goonum) {
		this.goonum = goonum;
	}

	public String getGesgoonum() {
		return gesgoonum;
	}

	public void setGesgoonum(String gesgoonum) {
		this.gesgoonum = gesgoonum;
	}

	public String getGooname() {
		return gooname;
	}

	public void setGooname(String gooname) {
		this.gooname = gooname;
	}

	public String getGooengnam() {
		return gooengnam;
	}

	public void setGooengnam(String gooengnam) {
		this.gooengnam = gooengnam;
	}

	public String getStandard() {
		return standard;
	}

	public void setStandard(String standard) {
		this.standard = standard;
	}

	public String getPackunit() {
		return packunit;
	}

	public void setPackunit(String packunit) {
		this.packunit = packunit;
	}

	public String getPacksize() {
		return packsize;
	}

	public void setPacksize(String packsize) {
		this.packsize = packsize;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getPcs() {
		return pcs;
	}

	public void setPcs(String pcs) {
		this.pcs = pcs;
	}

	public String getQty() {
		return qty;
	}

	public void setQty(String qty) {
		this.qty = qty;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getAsktype() {
		return asktype;
	}

	public void setAsktype(String asktype) {
		this.asktype = asktype;
	}

	public String getLong1() {
		return long1;
	}

	public void setLong1(String long1) {
		this.long1 = long1;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHigh() {
		return high;
	}

	public void setHigh(String high) {
		this.high = high;
	}

	public String getCubage() {
		return cubage;
	}

	public void setCubage(String cubage) {
		this.cubage = cubage;
	}

	public String getGrossweight() {
		return grossweight;
	}

	public void setGrossweight(String grossweight) {
		this.grossweight = grossweight;
	}

	public String getNetweight() {
		return netweight;
	}

	public void setNetweight(String netweight) {
		this.netweight = netweight;
	}

	public String getWeightunit() {
		return weightunit;
	}

	public void setWeightunit(String weightunit) {
		this.weightunit = weightunit;
	}

	public String getMoq() {
		return moq;
	}

	public void setMoq(String moq) {
		this.moq = moq;
	}
}
