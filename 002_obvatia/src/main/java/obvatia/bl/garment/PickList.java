/*
 * A persistent pick list holding its number and the workstation and date at which its processing
 * started. Nothing here sets the start date and the workstation together or checks that both are
 * present.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;

import java.io.Serializable;
import java.sql.Date;

public class PickList extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date inprocessStarted;
	private Workstation inprocessatWorkstation;
	private int picklistNumber;

	public PickList() {
	}

	public PickList(long id) {
		super(id);
	}

	public int getPicklistNumber() {
		return picklistNumber;
	}

	/**
	 * The workstation accessors keep the lowercase spelling getinprocessatWorkstation and
	 * setinprocessatWorkstation, so callers must use that exact name.
	 */
	public Workstation getinprocessatWorkstation() {
		return inprocessatWorkstation;
	}

	public void setInprocessStarted(Date inprocessStarted) {
		this.inprocessStarted = inprocessStarted;
	}

	public void setinprocessatWorkstation(Workstation inprocessatWorkstation) {
		this.inprocessatWorkstation = inprocessatWorkstation;
	}

	public Date getInprocessStarted() {
		return inprocessStarted;
	}

	public void setPicklistNumber(int picklistNumber) {
		this.picklistNumber = picklistNumber;
	}
}
