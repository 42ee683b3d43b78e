/*
 * A serializable UniqueItem that adds one link, its DistributionPoint, kept through a plain getter
 * and setter; the id constructor passes the id to UniqueItem.
 */
package obvatia.bl.scan;

import obvatia.bl.customer.DistributionPoint;

import java.io.Serializable;

public class UniqueItemPool extends UniqueItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private DistributionPoint distributionPoint;

	public UniqueItemPool() {
	}

	public UniqueItemPool(long id) {
		super(id);
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}
}
