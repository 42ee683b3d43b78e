/*
 * Holds a wearer employment together with the wearer's name, search name and number as separate
 * plain values, plus the distribution point link the wearer belongs to. Every member is a plain
 * get/set pair over its own field, with no checks, so nothing keeps the name and number in step
 * with the referenced WearerEmployment.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPointLink;

import java.io.Serializable;

public class WearerEmploymentLink extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private DistributionPointLink distributionPoint;
	private WearerEmployment wearerEmployment;
	private String wearerName;
	/**
	 * Stays 0 until setWearerNumber is called, since a long field cannot be null.
	 */
	private long wearerNumber;
	private String wearerSearchName;

	public WearerEmploymentLink() {
	}

	public WearerEmploymentLink(long id) {
		super(id);
	}

	public DistributionPointLink getDistributionPoint() {
		return distributionPoint;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public String getWearerName() {
		return wearerName;
	}

	public long getWearerNumber() {
		return wearerNumber;
	}

	public String getWearerSearchName() {
		return wearerSearchName;
	}

	public void setDistributionPoint(DistributionPointLink distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public void setWearerName(String wearerName) {
		this.wearerName = wearerName;
	}

	public void setWearerNumber(long wearerNumber) {
		this.wearerNumber = wearerNumber;
	}

	public void setWearerSearchName(String wearerSearchName) {
		this.wearerSearchName = wearerSearchName;
	}
}
