/*
 * Pairs a phased-out wearer inventory line, identified by this object's own id, with the wearer
 * inventory line that replaces it. Only the two-argument constructor sets both at once. With the
 * other constructors the replacing line stays null until setPhaseInWearerInventory is called.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

/**
 * A wearer inventory line that is phased out (its id is the line's) and the line of the same employment that phases
 * it in: the one of the product and size that the phased-out line names (PHASEINPRODUCTCODE, PHASEINSIZECODE).
 */
public class PhaseOutWearerInventory extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private WearerInventory phaseInWearerInventory;

	public PhaseOutWearerInventory() {
	}

	public PhaseOutWearerInventory(long id) {
		super(id);
	}

	/** The line with the id, phased out for the line that phases it in. */
	public PhaseOutWearerInventory(long id, WearerInventory phaseInWearerInventory) {
		super(id);
		this.phaseInWearerInventory = phaseInWearerInventory;
	}

	public WearerInventory getPhaseInWearerInventory() {
		return phaseInWearerInventory;
	}

	public void setPhaseInWearerInventory(WearerInventory phaseInWearerInventory) {
		this.phaseInWearerInventory = phaseInWearerInventory;
	}
}
