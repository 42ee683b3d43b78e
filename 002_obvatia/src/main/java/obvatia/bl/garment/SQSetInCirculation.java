/*
 * One set line at a distribution point for a wearer employment, tied to a StatusQuoHeader, with
 * changes per week and the sets in circulation. Its product, size and finishing method are
 * PersistentObjectDesc values rather than the Product, SizeDefinition and FinishingMethod objects
 * SQItemInCirculation uses or the Integer values of SQMatInCirculation. Every value comes through
 * its setter, and nothing here relates changesPerWeek to setsInCirculation.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.customer.DistributionPoint;

import java.io.Serializable;

public class SQSetInCirculation extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * An int here, while StandardInventory keeps changesPerWeek as a short, so copying from there
	 * widens without loss and copying back needs a cast.
	 */
	private int changesPerWeek;
	private DistributionPoint distributionPoint;
	/**
	 * PersistentObjectDesc references for these three, not interchangeable with the typed objects
	 * of the other SQ classes.
	 */
	private PersistentObjectDesc finishingMethod;
	private PersistentObjectDesc product;
	private PersistentObjectDesc sizeDefinition;
	private WearerEmployment wearerEmployment;

	public SQSetInCirculation() {
	}

	public SQSetInCirculation(long id) {
		super(id);
	}

	public int getChangesPerWeek() {
		return changesPerWeek;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public PersistentObjectDesc getFinishingMethod() {
		return finishingMethod;
	}

	public PersistentObjectDesc getProduct() {
		return product;
	}

	public PersistentObjectDesc getSizeDefinition() {
		return sizeDefinition;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	/** the status quo that the line belongs to, and the sets in circulation at the distribution point then */
	private StatusQuoHeader statusQuoHeader;
	private int setsInCirculation;

	public StatusQuoHeader getStatusQuoHeader() {
		return statusQuoHeader;
	}

	public int getSetsInCirculation() {
		return setsInCirculation;
	}

	public void setChangesPerWeek(int changesPerWeek) {
		this.changesPerWeek = changesPerWeek;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public void setFinishingMethod(PersistentObjectDesc finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public void setProduct(PersistentObjectDesc product) {
		this.product = product;
	}

	public void setSizeDefinition(PersistentObjectDesc sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public void setStatusQuoHeader(StatusQuoHeader statusQuoHeader) {
		this.statusQuoHeader = statusQuoHeader;
	}

	public void setSetsInCirculation(int setsInCirculation) {
		this.setsInCirculation = setsInCirculation;
	}
}
