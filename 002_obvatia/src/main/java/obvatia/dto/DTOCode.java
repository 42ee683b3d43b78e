/*
 * Holds an ID and one or two strings, set only through the constructors; the no-argument one
 * leaves the ID 0 and both strings null.
 */
package obvatia.dto;

import java.io.Serializable;

public class DTOCode implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String stringValue;
	private String stringValue2;

	public DTOCode() {
	}

	public DTOCode(long id, String stringValue) {
		this.id = id;
		this.stringValue = stringValue;
	}

	public DTOCode(long id, String stringValue, String stringValue2) {
		this.id = id;
		this.stringValue = stringValue;
		this.stringValue2 = stringValue2;
	}

	public long getID() {
		return id;
	}

	public String getStringValue() {
		return stringValue;
	}
}
