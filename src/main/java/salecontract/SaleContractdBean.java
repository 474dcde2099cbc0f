package salecontract;

import java.io.Serializable;
import java.util.Vector;

/**
 * 出口合同从表信息: 各行 SaleContractdData, 由录入从表的页面放在 session 的 "vector" 下
 */
@SuppressWarnings({ "serial", "rawtypes" })
public class SaleContractdBean implements Serializable {
	private Vector vector = new Vector();

	public Vector getVector() {
		return vector;
	}
}
