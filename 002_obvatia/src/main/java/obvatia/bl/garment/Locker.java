/*
 * A locker record linking a bank and a locker label to a delivery point. Bank and locker have
 * setters but no getters, so only the delivery point can be read back through this class.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DeliveryPoint;

import java.io.Serializable;

public class Locker extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String bank;
	private DeliveryPoint deliveryPoint;
	private String locker;

	public Locker() {
	}

	public Locker(long id) {
		super(id);
	}

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public void setLocker(String locker) {
		this.locker = locker;
	}
}
