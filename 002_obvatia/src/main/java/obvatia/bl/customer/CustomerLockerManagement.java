package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class CustomerLockerManagement extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/** whether the customer's lockers are charged a rent (0 not) and a service (0 not) */
	private int chargeRent;
	private int chargeService;

	public CustomerLockerManagement(long id) {
		super(id);
	}

	public CustomerLockerManagement() {
	}

	public int getChargeRent() {
		return chargeRent;
	}

	public int getChargeService() {
		return chargeService;
	}

}
