/*
 * The special charge price base: GenericPrice plus a percentage and a minimum and maximum amount.
 */
package obvatia.bl.customer;

import java.io.Serializable;

public class GenericSpecialChargePrice extends GenericPrice implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The three doubles are stored as given; nothing here checks that the minimum stays below the
	 * maximum or that the percentage lies in a range, and all start at 0.0.
	 */
	private double maximumAmount;
	private double minimumAmount;
	private double percentage;

	public GenericSpecialChargePrice(long id) {
		super(id);
	}

	public GenericSpecialChargePrice() {
	}

	public double getMaximumAmount() {
		return maximumAmount;
	}

	public double getMinimumAmount() {
		return minimumAmount;
	}

	public double getPercentage() {
		return percentage;
	}

	public void setMaximumAmount(double maximumAmount) {
		this.maximumAmount = maximumAmount;
	}

	public void setMinimumAmount(double minimumAmount) {
		this.minimumAmount = minimumAmount;
	}

	public void setPercentage(double percentage) {
		this.percentage = percentage;
	}
}
