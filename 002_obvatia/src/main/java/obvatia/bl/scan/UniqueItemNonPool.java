package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;

import java.io.Serializable;
import java.util.ArrayList;

public class UniqueItemNonPool extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList allRepairTypes;
	private ArrayList<UniqueItemModification> allUniqueItemModifications;
	private Customer customer;
	private PersistentObjectDesc finishingMethod;
	private String primaryID;
	private PersistentObjectDesc product;
	private Object remarkForRepairPointer;
	private PersistentObjectDesc sizeDefinition;
	private WearerEmployment wearerEmployment;
	private WearerInventory wearerInventory;

	public UniqueItemNonPool() {
	}

	public UniqueItemNonPool(long id) {
		super(id);
	}

	public ArrayList<UniqueItemModification> getAllUniqueItemModifications() {
		return allUniqueItemModifications;
	}

	public Customer getCustomer() {
		return customer;
	}

	public PersistentObjectDesc getFinishingMethod() {
		return finishingMethod;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public PersistentObjectDesc getProduct() {
		return product;
	}

	public PersistentObjectDesc getSizeDefinition() {
		return sizeDefinition;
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
}
