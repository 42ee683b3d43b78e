/*
 * Flat form of a department room. It carries the department's id and description as plain values
 * instead of a Department reference, plus an occupied flag.
 */
package obvatia.bl.pwb;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

public class DepartmentRoomWeb extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Nothing keeps departmentID and departmentDescription in step; each is set on its own.
	 */
	private long departmentID;
	private String departmentDescription;
	/**
	 * Defaults to false, so a new object reads as unoccupied.
	 */
	private boolean occupied;
	public DepartmentRoomWeb() {
	}

	public DepartmentRoomWeb(long id) {
		setID(id);
	}

	public long getDepartmentID() {
		return departmentID;
	}

	public void setDepartmentID(long departmentID) {
		this.departmentID = departmentID;
	}

	public String getDepartmentDescription() {
		return departmentDescription;
	}

	public void setDepartmentDescription(String departmentDescription) {
		this.departmentDescription = departmentDescription;
	}

	public boolean isOccupied() {
		return occupied;
	}

	public void setOccupied(boolean occupied) {
		this.occupied = occupied;
	}

}
