/*
 * Keeps the budget protection settings of a product line. It has four flags for the kinds of
 * garment cost covered (loss, maintenance, repair, setup), a percentage and a price component
 * code. It is a data holder only, with all flags false and the numbers 0 until set.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class PLPCBudgetProtection extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Each flag is independent, so any combination of the four cost kinds can be marked at once.
	 */
	private boolean garmentLoss;
	private boolean garmentMaintenance;
	private boolean garmentRepair;
	private boolean garmentSetup;
	/**
	 * Stored as a double exactly as given; whether it means 5 or 0.05 for five percent is not
	 * decided here.
	 */
	private double mmpSpecificPercentage;
	/**
	 * An int code, read through getPriceComponent; it stays 0 unless filled by some other path.
	 */
	private int priceComponent;

	public PLPCBudgetProtection(long id) {
		super(id);
	}

	public PLPCBudgetProtection() {
	}

	public double getMmpSpecificPercentage() {
		return mmpSpecificPercentage;
	}

	public int getPriceComponent() {
		return priceComponent;
	}

	public boolean isGarmentLoss() {
		return garmentLoss;
	}

	public boolean isGarmentMaintenance() {
		return garmentMaintenance;
	}

	public boolean isGarmentRepair() {
		return garmentRepair;
	}

	public boolean isGarmentSetup() {
		return garmentSetup;
	}

	public void setGarmentLoss(boolean garmentLoss) {
		this.garmentLoss = garmentLoss;
	}

	public void setGarmentMaintenance(boolean garmentMaintenance) {
		this.garmentMaintenance = garmentMaintenance;
	}

	public void setGarmentRepair(boolean garmentRepair) {
		this.garmentRepair = garmentRepair;
	}

	public void setGarmentSetup(boolean garmentSetup) {
		this.garmentSetup = garmentSetup;
	}

	public void setMmpSpecificPercentage(double mmpSpecificPercentage) {
		this.mmpSpecificPercentage = mmpSpecificPercentage;
	}

}
