package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class CustomerLockerManagement extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public CustomerLockerManagement(long p0) {
		super(p0);
	}

	public CustomerLockerManagement() {
	}

}
