/*
 * Persistent sales journal group with a code and an active flag that starts false; new groups get
 * the id -1.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

public class SalesJournalGroup extends PersistentObject {

	private boolean active;

	public SalesJournalGroup() {
		this(-1L);
	}

	public SalesJournalGroup(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}



	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
