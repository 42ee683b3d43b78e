/*
 * A plain persistent holder of four independent boolean flags. Each getter returns what its setter
 * last stored, and every flag starts false, so an instance built with either constructor protects
 * nothing until flags are set.
 */
package obvatia.bl.contract;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

/** The budget protection component of a contract: which garment components it protects; its id is the contract's. */
public class ContractComponentBgProtection extends PersistentObject implements Serializable {

	/**
	 * Fixed at 1 so that serialized instances stay readable while the field layout is compatible;
	 * changing it makes previously serialized data fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private boolean garmentLoss;
	private boolean garmentMaintenance;
	private boolean garmentRepair;
	private boolean garmentSetup;

	public ContractComponentBgProtection(long id) {
		super(id);
	}

	public ContractComponentBgProtection() {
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
}
