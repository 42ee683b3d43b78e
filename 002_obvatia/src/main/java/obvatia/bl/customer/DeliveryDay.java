/*
 * Stores a delivery on a day of the week as a byte day number and a char delivery type.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class DeliveryDay extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private byte dayNumber;
	private char deliveryType;

	public DeliveryDay(long id) {
		super(id);
	}

	public DeliveryDay() {
	}

	public byte getDayNumber() {
		return dayNumber;
	}

	public char getDeliveryType() {
		return deliveryType;
	}

	public void setDayNumber(byte dayNumber) {
		this.dayNumber = dayNumber;
	}

	public void setDeliveryType(char deliveryType) {
		this.deliveryType = deliveryType;
	}

	/** The delivery on a day of the week: the day's id is its number. */
	public DeliveryDay(Day day) {
		// The cast keeps only the low eight bits of the long id, so the number survives only for
		// ids from -128 to 127; for example, id 3 gives dayNumber 3. The delivery type keeps its
		// char default.
		this.dayNumber = (byte) day.getID();
	}
}
