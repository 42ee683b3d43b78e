/*
 * Persistent entry of a wearer inventory line's modification list, identified by sequenceNumber,
 * which WearerInventory.getModification matches on. It carries a code, an inactive date, a
 * descriptions list and flags. setActive and setMovedFromGroup each write a pair of twin fields,
 * so both always hold the same value.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;

public class WearerInventoryModification extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private ArrayList allDescriptions;
	private String code;
	private Date dateInactive;
	private boolean isActive;
	private boolean isMovedFromGroup;
	private boolean isStockWithStandardSize;
	private boolean movedFromGroup;
	/**
	 * A short, which WearerInventory.getModification compares with its short argument by ==.
	 */
	private short sequenceNumber;

	public WearerInventoryModification() {
	}

	public WearerInventoryModification(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public Date getDateInactive() {
		return dateInactive;
	}

	public short getSequenceNumber() {
		return sequenceNumber;
	}

	public boolean isActive() {
		return isActive;
	}

	public boolean isMovedFromGroup() {
		return isMovedFromGroup;
	}

	public boolean isStockWithStandardSize() {
		return isStockWithStandardSize;
	}

	public void setActive(boolean active) {
		// Both fields take the same value, so isActive() reflects the last call whichever field is
		// read.
		this.active = active;
		this.isActive = active;
	}

	public void setAllDescriptions(ArrayList allDescriptions) {
		this.allDescriptions = allDescriptions;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDateInactive(Date dateInactive) {
		this.dateInactive = dateInactive;
	}

	public void setMovedFromGroup(boolean movedFromGroup) {
		this.movedFromGroup = movedFromGroup;
		this.isMovedFromGroup = movedFromGroup;
	}

	public void setSequenceNumber(short sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
}
