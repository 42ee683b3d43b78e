package obvatia.bl.customer;

import java.io.Serializable;

public class DistributionPointLink extends DistributionPoint implements Serializable {

	private static final long serialVersionUID = 1L;

	private DepartmentLink departmentLink;

	public DistributionPointLink(long p0) {
		super(p0);
	}

	public DistributionPointLink() {
	}

	public void setDepartmentLink(DepartmentLink p0) {
		this.departmentLink = p0;
	}

}
