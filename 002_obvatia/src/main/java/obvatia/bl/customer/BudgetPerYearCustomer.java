package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class BudgetPerYearCustomer extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public BudgetPerYearCustomer(long id) {
		super(id);
	}

	public BudgetPerYearCustomer() {
	}

}
