/*
 * A serializable UniqueItem that carries its wearer employment, wearer inventory, repair types,
 * remarkForRepairPointer and its list of UniqueItemModification, each kept through plain
 * accessors. getModification maps a 1-based sequence number onto that list.
 */
package obvatia.bl.scan;

import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.Modification;

import java.io.Serializable;
import java.util.ArrayList;

public class UniqueItemNonPool extends UniqueItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList allRepairTypes;
	private ArrayList<UniqueItemModification> allUniqueItemModifications;
	private Object remarkForRepairPointer;
	private WearerEmployment wearerEmployment;
	private WearerInventory wearerInventory;

	public UniqueItemNonPool() {
	}

	public UniqueItemNonPool(long id) {
		super(id);
	}

	/**
	 * Returns the stored list itself, and the setter below stores the caller's list as given, so a
	 * change to either list shows in this item.
	 */
	public ArrayList<UniqueItemModification> getAllUniqueItemModifications() {
		return allUniqueItemModifications;
	}

	/** The modification with this sequence number (1 to 3): the item's modifications in their order; null beyond them. */
	public Modification getModification(short sequenceNumber) {
		// Also null when the list was never set or the number is below 1. The check runs before
		// get, so no IndexOutOfBoundsException can occur. Example: with two modifications, 2 reads
		// index 1 and 3 gives null.
		if (allUniqueItemModifications == null || sequenceNumber < 1 || sequenceNumber > allUniqueItemModifications.size())
			return null;
		return allUniqueItemModifications.get(sequenceNumber - 1);
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public WearerInventory getWearerInventory() {
		return wearerInventory;
	}

	public void setAllRepairTypes(ArrayList allRepairTypes) {
		this.allRepairTypes = allRepairTypes;
	}

	public void setAllUniqueItemModifications(ArrayList<UniqueItemModification> allUniqueItemModifications) {
		this.allUniqueItemModifications = allUniqueItemModifications;
	}

	public void setRemarkForRepairPointer(Object remarkForRepairPointer) {
		this.remarkForRepairPointer = remarkForRepairPointer;
	}

	public void setWearerInventory(WearerInventory wearerInventory) {
		this.wearerInventory = wearerInventory;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}
}
