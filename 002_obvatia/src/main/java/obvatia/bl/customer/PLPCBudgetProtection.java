package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class PLPCBudgetProtection extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean garmentLoss;
	private boolean garmentMaintenance;
	private boolean garmentRepair;
	private boolean garmentSetup;
	private double mmpSpecificPercentage;
	private int priceComponent;

	public PLPCBudgetProtection(long p0) {
		super(p0);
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

	public void setGarmentLoss(boolean p0) {
		this.garmentLoss = p0;
	}

	public void setGarmentMaintenance(boolean p0) {
		this.garmentMaintenance = p0;
	}

	public void setGarmentRepair(boolean p0) {
		this.garmentRepair = p0;
	}

	public void setGarmentSetup(boolean p0) {
		this.garmentSetup = p0;
	}

	public void setMmpSpecificPercentage(double p0) {
		this.mmpSpecificPercentage = p0;
	}

}
