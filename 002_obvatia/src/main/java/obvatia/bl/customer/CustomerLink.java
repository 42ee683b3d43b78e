package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class CustomerLink extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private long customerNumber;
	private String name;

	public CustomerLink(long p0) {
		super(p0);
	}

	public CustomerLink() {
	}

	public long getCustomerNumber() {
		return customerNumber;
	}

	public String getName() {
		return name;
	}

	public void setCustomerNumber(long p0) {
		this.customerNumber = p0;
	}

	public void setName(String p0) {
		this.name = p0;
	}

}
