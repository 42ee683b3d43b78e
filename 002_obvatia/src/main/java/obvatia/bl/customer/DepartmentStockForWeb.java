/*
 * A persistent holder pairing a distribution point with a status value; it only stores and returns
 * the two fields and has no logic of its own.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

/** A distribution point of a customer on the web portal's stock count, with its allocation status (-1 none). */
public class DepartmentStockForWeb extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private DistributionPoint distributionPoint;
	/**
	 * A plain long with no range check; it starts at 0, not -1, until it is set.
	 */
	private long allocationStatus;

	public DepartmentStockForWeb(long id) {
		super(id);
	}

	public DepartmentStockForWeb() {
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public long getAllocationStatus() {
		return allocationStatus;
	}

	public void setAllocationStatus(long allocationStatus) {
		this.allocationStatus = allocationStatus;
	}
}
