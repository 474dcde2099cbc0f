/*
 * Holds bill-of-materials rows in insertion order; getVector returns the live list, so changes
 * made through it change the bean.
 */
package foreigntrade;

import java.util.Vector;

/**
 * 物料清单的行集合, 每行为一个 MatmarData
 */
public class MatmarBean {
	private Vector vector = new Vector();

	public void addRow(MatmarData matmarData) {
		vector.add(matmarData);
	}

	public Vector getVector() {
		return vector;
	}
}
