package obvatia.bl.billing;

import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.product.SizeDefinition;

public class ObjectKeyValueForSDL {

	private DistributionPoint distributionPoint;
	private SizeDefinition sizeDefinition;

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}


}
