/*
 * A serializable holder for the input of a delivery note run. It carries delivery points grouped
 * under a Long key, plus lists of departments and distribution points.
 */
package obvatia.dto.delivery;

import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import obvatia.bl.customer.DeliveryPoint;

public class DTOGenerateDeliveryNote implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as an empty map, and the getter hands out this same map. Callers therefore fill it in
	 * place; a copy would lose their additions.
	 */
	private HashMap<Long, ArrayList<DeliveryPoint>> customerDeliverypointsToBeProcessed = new HashMap<Long, ArrayList<DeliveryPoint>>();
	private ArrayList<Department> departments;
	private ArrayList<DistributionPoint> distributionPoints;

	public HashMap<Long, ArrayList<DeliveryPoint>> getCustomerDeliverypointsToBeProcessed() {
		return customerDeliverypointsToBeProcessed;
	}

	public ArrayList<Department> getDepartments() {
		return departments;
	}

	public ArrayList<DistributionPoint> getDistributionPoints() {
		return distributionPoints;
	}
}
