package obvatia.bl.customer;

import java.io.Serializable;

public class DistributionPointLink extends DistributionPoint implements Serializable {

	private static final long serialVersionUID = 1L;

	private DeliveryPoint deliveryPoint;
	private DepartmentLink departmentLink;
	private String description;
	private long distributionPointNumber;

	public DistributionPointLink(long p0) {
		super(p0);
	}

	public DistributionPointLink() {
	}

	public void setDeliveryPoint(DeliveryPoint p0) {
		this.deliveryPoint = p0;
	}

	public void setDepartmentLink(DepartmentLink p0) {
		this.departmentLink = p0;
	}

	public void setDescription(String p0) {
		this.description = p0;
	}

	public void setDistributionPointNumber(long p0) {
		this.distributionPointNumber = p0;
	}

}
