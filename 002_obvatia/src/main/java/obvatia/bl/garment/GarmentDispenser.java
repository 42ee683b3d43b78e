/*
 * Represents a garment dispenser as a persistent object whose only own state is the delivery point
 * it belongs to, read and replaced through a single getter and setter.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DeliveryPoint;

import java.io.Serializable;

public class GarmentDispenser extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private DeliveryPoint deliveryPoint;

	public GarmentDispenser() {
	}

	public GarmentDispenser(long id) {
		super(id);
	}

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}
}
