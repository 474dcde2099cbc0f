/*
 * Carries one bill-of-materials row between MatmarSesEJBBean and its callers. Every value is a
 * string as read from or written to tba_matmar, including the parent and child quantities that
 * form the ratio.
 */
package foreigntrade;

/**
 * 物料清单的一行: 子物料及父/子数量比
 */
public class MatmarData {
	private String songoonum; // 子物料编号
	private String songoonam; // 子物料名称
	private String ex3; // 规格
	private String sonunit; // 子物料单位
	private String qty; // 数量: 只显示, 不保存, 无来源时为空
	private String faqty; // 父物料数量
	private String sonqty; // 子物料数量

	public String getSongoonum() {
		return songoonum;
	}

	public void setSongoonum(String songoonum) {
		this.songoonum = songoonum;
	}

	public String getSongoonam() {
		return songoonam;
	}

	public void setSongoonam(String songoonam) {
		this.songoonam = songoonam;
	}

	public String getEx3() {
		return ex3;
	}

	public void setEx3(String ex3) {
		this.ex3 = ex3;
	}

	public String getSonunit() {
		return sonunit;
	}

	public void setSonunit(String sonunit) {
		this.sonunit = sonunit;
	}

	/**
	 * qty has no setter, so getQty returns null for every row built here.
	 */
	public String getQty() {
		return qty;
	}

	public String getFaqty() {
		return faqty;
	}

	public void setFaqty(String faqty) {
		this.faqty = faqty;
	}

	public String getSonqty() {
		return sonqty;
	}

	public void setSonqty(String sonqty) {
		this.sonqty = sonqty;
	}
}
