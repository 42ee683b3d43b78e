package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class CustomerLockerManagement extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public CustomerLockerManagement(long id) {
		super(id);
	}

	public CustomerLockerManagement() {
	}

}
