package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class DeliveryDay extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private byte dayNumber;
	private char deliveryType;

	public DeliveryDay(long p0) {
		super(p0);
	}

	public DeliveryDay() {
	}

	public byte getDayNumber() {
		return dayNumber;
	}

	public char getDeliveryType() {
		return deliveryType;
	}

	public void setDayNumber(byte p0) {
		this.dayNumber = p0;
	}

	public void setDeliveryType(char p0) {
		this.deliveryType = p0;
	}

}
