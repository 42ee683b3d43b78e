package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;

import java.io.Serializable;

public class SQMatInCirculation extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private DistributionPoint distributionPoint;
	private Integer finishingMethod;
	private Integer product;
	private Integer sizeDefinition;

	public SQMatInCirculation() {
	}

	public SQMatInCirculation(long id) {
		super(id);
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public Integer getFinishingMethod() {
		return finishingMethod;
	}

	public Integer getProduct() {
		return product;
	}

	public Integer getSizeDefinition() {
		return sizeDefinition;
	}
}
