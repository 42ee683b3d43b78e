/*
 * One line counting the active wearers with a given WearerFunction at a distribution point, tied
 * to a StatusQuoHeader. The count is a plain int set from outside; this class does not compute it.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;

import java.io.Serializable;

public class SQWearer extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to 0, so a line whose count was never set reads as no active wearers.
	 */
	private int activeWearersWithFunction;
	private DistributionPoint distributionPoint;
	/**
	 * The same header type the other SQ lines point to.
	 */
	private StatusQuoHeader statusQuoHeader;
	private WearerFunction wearerFunction;

	public SQWearer() {
	}

	public SQWearer(long id) {
		super(id);
	}

	public int getActiveWearersWithFunction() {
		return activeWearersWithFunction;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public StatusQuoHeader getStatusQuoHeader() {
		return statusQuoHeader;
	}

	public WearerFunction getWearerFunction() {
		return wearerFunction;
	}

	public void setActiveWearersWithFunction(int activeWearersWithFunction) {
		this.activeWearersWithFunction = activeWearersWithFunction;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public void setStatusQuoHeader(StatusQuoHeader statusQuoHeader) {
		this.statusQuoHeader = statusQuoHeader;
	}

	public void setWearerFunction(WearerFunction wearerFunction) {
		this.wearerFunction = wearerFunction;
	}
}
