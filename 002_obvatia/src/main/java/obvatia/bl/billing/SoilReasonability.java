/*
 * The three values are fixed in the constructor and only read afterwards. The fixed
 * serialVersionUID keeps the serialized form stable while the fields stay the same.
 */
package obvatia.bl.billing;

import java.io.Serializable;

/**
 * The soil counts of a customer's product on a weekday that a rent line shows beside its quantity: the last count,
 * the count before it and their average.
 */
public class SoilReasonability implements Serializable {

	private static final long serialVersionUID = 1L;

	private double currentQty;
	private double pickupQty1;
	private double soilAverage;

	/**
	 * Values are stored as given. Nothing checks that the average lies between the two counts or
	 * that any of them is non-negative.
	 */
	public SoilReasonability(double currentQty, double pickupQty1, double soilAverage) {
		this.currentQty = currentQty;
		this.pickupQty1 = pickupQty1;
		this.soilAverage = soilAverage;
	}

	public double getCurrentQty() {
		return currentQty;
	}

	public double getPickupQty1() {
		return pickupQty1;
	}

	public double getSoilAverage() {
		return soilAverage;
	}
}
