package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;

import java.io.Serializable;

public class SQMatInCirculation extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private DistributionPoint distributionPoint;
	private int finishingMethod;
	private int product;
	private int sizeDefinition;

	public SQMatInCirculation() {
	}

	public SQMatInCirculation(long id) {
		super(id);
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public int getFinishingMethod() {
		return finishingMethod;
	}

	public int getProduct() {
		return product;
	}

	public int getSizeDefinition() {
		return sizeDefinition;
	}
}
