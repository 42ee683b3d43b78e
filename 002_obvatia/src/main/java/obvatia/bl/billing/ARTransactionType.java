/*
 * A persistent ARTransactionType object keyed by its ID; the no-argument form starts with ID -1.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

public class ARTransactionType extends PersistentObject {


	public ARTransactionType() {
		this(-1L);
	}

	public ARTransactionType(long id) {
		super(id);
	}


}
