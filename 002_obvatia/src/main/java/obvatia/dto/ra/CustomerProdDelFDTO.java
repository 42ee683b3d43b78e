/*
 * Holds an id, a delivery frequency and a rent price, written only through setters. An instance
 * starts with all three at 0.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class CustomerProdDelFDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private int deliveryFrequency;
	private long id;
	private double rentPrice;

	public void setDeliveryFrequency(int deliveryFrequency) {
		this.deliveryFrequency = deliveryFrequency;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setRentPrice(double rentPrice) {
		this.rentPrice = rentPrice;
	}
}
