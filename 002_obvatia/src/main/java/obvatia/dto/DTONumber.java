/*
 * Holds an ID, a name and an int number, all mutable; the int constructor sets only the number,
 * leaving the ID 0 and the name null.
 */
package obvatia.dto;

import java.io.Serializable;

public class DTONumber implements Serializable {

	private static final long serialVersionUID = 1L;

	private long iD;
	private String name;
	private int number;

	public DTONumber() {
	}

	public DTONumber(int number) {
		this.number = number;
	}

	public long getID() {
		return iD;
	}

	public String getName() {
		return name;
	}

	public int getNumber() {
		return number;
	}

	public void setID(long iD) {
		this.iD = iD;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNumber(int number) {
		this.number = number;
	}
}
