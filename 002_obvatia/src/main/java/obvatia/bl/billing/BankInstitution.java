/*
 * Holds a bank's code and description for the customer screen.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/** A bank that customers pay through, as the customer screen's drop down offers it. */
public class BankInstitution extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;

	public BankInstitution() {
		this(-1L);
	}

	public BankInstitution(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		// Returns the code, so a list that shows this object displays its code, or "null" when no
		// code is set.
		return code;
	}
}
