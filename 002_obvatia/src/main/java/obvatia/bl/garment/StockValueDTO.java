/*
 * Wraps a single double that reads 0 until set. Unlike its neighbours it does not extend
 * PersistentObject, so it has no id.
 */
package obvatia.bl.garment;

import java.io.Serializable;

public class StockValueDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The value of a piece of each product and size, together. */
	private double value;

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}
}
