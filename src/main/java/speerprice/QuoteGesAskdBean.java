/*
 * Accumulates inquiry detail rows in a Vector; getVector returns that same live Vector.
 */
package speerprice;

import java.util.Vector;

/**
 * 询价单明细行集合 (QuoteGesAskdData)
 */
public class QuoteGesAskdBean {
	private Vector vector = new Vector();

	public void addRow(QuoteGesAskdData row) {
		vector.add(row);
	}

	public Vector getVector() {
		return vector;
	}
}
