package obvatia.bl.customer;

import java.io.Serializable;

public class DepartmentLink extends Department implements Serializable {

	private static final long serialVersionUID = 1L;

	private CustomerLink customerLink;
	private long departmentNumber;

	public DepartmentLink(long p0) {
		super(p0);
	}

	public DepartmentLink() {
	}

	public void setCustomerLink(CustomerLink p0) {
		this.customerLink = p0;
	}

	public void setDepartmentNumber(long p0) {
		this.departmentNumber = p0;
	}

}
