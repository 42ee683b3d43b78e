/*
 * A Department subclass that also carries a customer link and a department number of its own, as
 * filled by Department.makeDepartmentLink.
 */
package obvatia.bl.customer;

import java.io.Serializable;

public class DepartmentLink extends Department implements Serializable {

	private static final long serialVersionUID = 1L;

	private CustomerLink customerLink;
	private long departmentNumber;

	public DepartmentLink(long id) {
		super(id);
	}

	public DepartmentLink() {
	}

	public void setCustomerLink(CustomerLink customerLink) {
		this.customerLink = customerLink;
	}

	public void setDepartmentNumber(long departmentNumber) {
		this.departmentNumber = departmentNumber;
	}

}
