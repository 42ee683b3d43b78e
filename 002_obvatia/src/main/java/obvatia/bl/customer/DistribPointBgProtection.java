/*
 * Holds five independent protection flags for a department, each false until set;
 * DistributionPoint refers to one through its distribPointBgProtection field.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

/**
 * A persistent record whose only state is these flags and the department they belong to, with no
 * rule tying one flag to another.
 */
public class DistribPointBgProtection extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Department department;
	/**
	 * Like the four flags below it, reads false until a setter is called.
	 */
	private boolean garmentLoss;
	private boolean garmentMaintenance;
	private boolean garmentRepair;
	private boolean garmentSetup;
	private boolean materialMaintenance;

	public DistribPointBgProtection(long id) {
		super(id);
	}

	public DistribPointBgProtection() {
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

	public void setDepartment(Department department) {
		this.department = department;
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

	public void setMaterialMaintenance(boolean materialMaintenance) {
		this.materialMaintenance = materialMaintenance;
	}

	public boolean isMaterialMaintenance() {
		return materialMaintenance;
	}

}
