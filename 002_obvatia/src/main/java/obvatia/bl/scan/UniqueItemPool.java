package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.customer.DistributionPoint;

import java.io.Serializable;

public class UniqueItemPool extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private DistributionPoint distributionPoint;
	private PersistentObjectDesc finishingMethod;
	private String primaryID;
	private PersistentObjectDesc product;
	private PersistentObjectDesc sizeDefinition;

	public UniqueItemPool() {
	}

	public UniqueItemPool(long id) {
		super(id);
	}

	public PersistentObjectDesc getFinishingMethod() {
		return finishingMethod;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public PersistentObjectDesc getProduct() {
		return product;
	}

	public PersistentObjectDesc getSizeDefinition() {
		return sizeDefinition;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}
}
