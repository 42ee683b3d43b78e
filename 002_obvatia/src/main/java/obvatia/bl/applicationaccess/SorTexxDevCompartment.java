/*
 * Links one rack compartment, by rack and compartment number, to a box number, as plain int fields
 * with getters and setters and an id from PersistentObject.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

/**
 * A compartment of a SorTexx put-to-light rack and the box it holds.
 */
public class SorTexxDevCompartment extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * All three numbers default to 0 and take any int; nothing here keeps a rack and compartment
	 * pair unique.
	 */
	private int rackNumber;
	private int compartmentNumber;
	private int boxNumber;

	public SorTexxDevCompartment() {
	}

	public SorTexxDevCompartment(long id) {
		setID(id);
	}

	public int getRackNumber() {
		return rackNumber;
	}

	public void setRackNumber(int rackNumber) {
		this.rackNumber = rackNumber;
	}

	public int getCompartmentNumber() {
		return compartmentNumber;
	}

	public void setCompartmentNumber(int compartmentNumber) {
		this.compartmentNumber = compartmentNumber;
	}

	public int getBoxNumber() {
		return boxNumber;
	}

	public void setBoxNumber(int boxNumber) {
		this.boxNumber = boxNumber;
	}
}
