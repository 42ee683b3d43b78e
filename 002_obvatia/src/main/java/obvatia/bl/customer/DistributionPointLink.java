/*
 * A DistributionPoint that can also carry a DepartmentLink for its department, settable but not
 * read here.
 */
package obvatia.bl.customer;

import java.io.Serializable;

public class DistributionPointLink extends DistributionPoint implements Serializable {

	private static final long serialVersionUID = 1L;

	private DepartmentLink departmentLink;

	public DistributionPointLink(long id) {
		super(id);
	}

	public DistributionPointLink() {
	}

	public void setDepartmentLink(DepartmentLink departmentLink) {
		this.departmentLink = departmentLink;
	}

}
