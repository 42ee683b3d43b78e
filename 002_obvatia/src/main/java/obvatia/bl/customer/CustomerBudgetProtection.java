/*
 * Records which garment costs a customer's budget protection covers, as four flags for loss,
 * maintenance, repair and setup, plus a material maintenance percentage.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class CustomerBudgetProtection extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean garmentLoss;
	private boolean garmentMaintenance;
	private boolean garmentRepair;
	private boolean garmentSetup;
	/**
	 * A whole-number percentage stored as given; nothing here limits it to the range 0 to 100, so
	 * values such as -5 or 150 are kept.
	 */
	private int materialMaintenacePercentage;

	/**
	 * Passes the id to PersistentObject; the four flags start false and the percentage starts at
	 * 0.
	 */
	public CustomerBudgetProtection(long id) {
		super(id);
	}

	public CustomerBudgetProtection() {
	}

	public int getMaterialMaintenacePercentage() {
		return materialMaintenacePercentage;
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

	public void setMaterialMaintenacePercentage(int materialMaintenacePercentage) {
		this.materialMaintenacePercentage = materialMaintenacePercentage;
	}

}
