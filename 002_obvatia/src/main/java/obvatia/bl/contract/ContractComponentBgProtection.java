package obvatia.bl.contract;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class ContractComponentBgProtection extends PersistentObject implements Serializable {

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

}
