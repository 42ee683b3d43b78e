/*
 * A soil header that also names a bag tag and a distribution point. Its lines and count date come
 * from SoilHeader, and each SoilCountLine links back to it through setSoilCount.
 */
package obvatia.bl.billing;

import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.BagTag;

public class SoilCount extends SoilHeader {

	private BagTag bagTag;
	private DistributionPoint distributionPoint;

	public SoilCount() {
		this(-1L);
	}

	public SoilCount(long id) {
		super(id);
	}

	public BagTag getBagTag() {
		return bagTag;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setBagTag(BagTag bagTag) {
		this.bagTag = bagTag;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}
}
