/*
 * The repair price base: GenericPrice's fields plus a per-minute rate kept beside the inherited
 * price.
 */
package obvatia.bl.customer;

import java.io.Serializable;

public class GenericRepairPrice extends GenericPrice implements Serializable {

	private static final long serialVersionUID = 1L;

	private double pricePerMinute;

	public GenericRepairPrice(long id) {
		super(id);
	}

	public GenericRepairPrice() {
	}

	public double getPricePerMinute() {
		return pricePerMinute;
	}

	public void setPricePerMinute(double pricePerMinute) {
		this.pricePerMinute = pricePerMinute;
	}

}
