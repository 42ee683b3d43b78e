package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class DistribPointBgProtection extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Department department;
	private boolean garmentLoss;
	private boolean garmentMaintenance;
	private boolean garmentRepair;
	private boolean garmentSetup;
	private boolean materialMaintenance;

	public DistribPointBgProtection(long p0) {
		super(p0);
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

	public void setDepartment(Department p0) {
		this.department = p0;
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

	public void setMaterialMaintenance(boolean p0) {
		this.materialMaintenance = p0;
	}

	public boolean isMaterialMaintenance() {
		return materialMaintenance;
	}

}
