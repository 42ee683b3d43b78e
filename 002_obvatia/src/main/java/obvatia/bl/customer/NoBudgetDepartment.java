package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class NoBudgetDepartment extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public NoBudgetDepartment(long id) {
		super(id);
	}

	public NoBudgetDepartment() {
	}

}
