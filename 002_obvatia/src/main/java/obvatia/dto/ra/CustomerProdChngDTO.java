/*
 * Holds an id with a number of changes and a rent price, set one at a time through setters. Any
 * field left unset stays at 0.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class CustomerProdChngDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private int changes;
	private long id;
	private double rentPrice;

	public void setChanges(int changes) {
		this.changes = changes;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setRentPrice(double rentPrice) {
		this.rentPrice = rentPrice;
	}
}
