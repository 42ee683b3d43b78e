package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class NonBusinessDay extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int closeStatus;
	private Customer customer;
	private int nonBusinessDay;

	public NonBusinessDay(long id) {
		super(id);
	}

	public NonBusinessDay() {
	}

	public int getCloseStatus() {
		return closeStatus;
	}

	public Customer getCustomer() {
		return customer;
	}

	public int getNonBusinessDay() {
		return nonBusinessDay;
	}

}
