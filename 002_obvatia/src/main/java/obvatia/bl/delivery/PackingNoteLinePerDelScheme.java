/*
 * Holds one delivered quantity together with the delivery scheme it counts under, as a persistent
 * record.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DeliveryScheme;

import java.io.Serializable;

public class PackingNoteLinePerDelScheme extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Counts whole pieces and is 0 until set; any int, negative ones included, is accepted.
	 */
	private int deliveredQty;
	/**
	 * Null until a scheme is set, and the getter returns null in that case.
	 */
	private DeliveryScheme deliveryScheme;

	public PackingNoteLinePerDelScheme() {
	}

	public PackingNoteLinePerDelScheme(long id) {
		super(id);
	}

	public int getDeliveredQty() {
		return deliveredQty;
	}

	public DeliveryScheme getDeliveryScheme() {
		return deliveryScheme;
	}

	public void setDeliveredQty(int deliveredQty) {
		this.deliveredQty = deliveredQty;
	}

	public void setDeliveryScheme(DeliveryScheme deliveryScheme) {
		this.deliveryScheme = deliveryScheme;
	}
}
