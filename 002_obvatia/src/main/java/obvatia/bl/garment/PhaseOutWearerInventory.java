package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class PhaseOutWearerInventory extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private WearerInventory phaseInWearerInventory;

	public PhaseOutWearerInventory() {
	}

	public PhaseOutWearerInventory(long id) {
		super(id);
	}

	public WearerInventory getPhaseInWearerInventory() {
		return phaseInWearerInventory;
	}
}
