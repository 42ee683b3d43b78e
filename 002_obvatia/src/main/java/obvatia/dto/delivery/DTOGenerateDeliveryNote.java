package obvatia.dto.delivery;

import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;

import java.io.Serializable;
import java.util.ArrayList;

public class DTOGenerateDeliveryNote implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList customerDeliverypointsToBeProcessed;
	private ArrayList<Department> departments;
	private ArrayList<DistributionPoint> distributionPoints;

	public ArrayList getCustomerDeliverypointsToBeProcessed() {
		return customerDeliverypointsToBeProcessed;
	}

	public ArrayList<Department> getDepartments() {
		return departments;
	}

	public ArrayList<DistributionPoint> getDistributionPoints() {
		return distributionPoints;
	}
}
