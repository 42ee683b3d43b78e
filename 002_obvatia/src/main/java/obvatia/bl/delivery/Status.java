/*
 * Holds a status as a persistent record: a code, a status type and a description.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class Status extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String statusType;
	private String description;

	public Status() {
	}

	public Status(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getStatusType() {
		return statusType;
	}

	public void setStatusType(String statusType) {
		this.statusType = statusType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Gives the code alone, so printing a Status shows its code. String concatenation shows "null"
	 * while no code is set.
	 */
	public String toString() {
		return code;
	}
}
