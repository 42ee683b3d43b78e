/*
 * Holds a contract attribute: a code, the compliancy group it belongs to and its position within
 * that group, all stored as given.
 */
package obvatia.bl.contract;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class ContractAttribute extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	/** The compliancy group (10 to 13 are the contract's own attributes) and the attribute's place in it. */
	private int groupNumber;
	/**
	 * Nothing checks that sequence numbers are unique within a group, so equal numbers leave their
	 * relative order to whatever sort the caller uses.
	 */
	private int sequenceNumber;

	public ContractAttribute(long id) {
		super(id);
	}

	public ContractAttribute() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getGroupNumber() {
		return groupNumber;
	}

	public void setGroupNumber(int groupNumber) {
		this.groupNumber = groupNumber;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
}
