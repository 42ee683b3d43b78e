/*
 * Holds a plant employee: the employee number, name, PDA number and a flag for showing as
 * inactive. PlantMgr maps these four values into the rows of the employee search container.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

/**
 * An employee of a plant.
 */
public class Employee extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private long employeeNumber;
	private String name;
	/**
	 * Stored as text, so leading zeros and letters are kept.
	 */
	private String PDANumber;
	private boolean displayInactive;

	public Employee() {
	}

	public Employee(long id) {
		setID(id);
	}

	public long getEmployeeNumber() {
		return employeeNumber;
	}

	public void setEmployeeNumber(long employeeNumber) {
		this.employeeNumber = employeeNumber;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPDANumber() {
		return PDANumber;
	}

	public void setPDANumber(String PDANumber) {
		this.PDANumber = PDANumber;
	}

	public boolean isDisplayInactive() {
		return displayInactive;
	}

	public void setDisplayInactive(boolean displayInactive) {
		this.displayInactive = displayInactive;
	}

	/**
	 * Returns null when no name is set.
	 */
	public String toString() {
		return name;
	}
}
