/*
 * A Customer subtype that adds nothing beyond passing its id to Customer.
 */
package obvatia.bl.customer;

import java.io.Serializable;

public class MasterAccount extends Customer implements Serializable {

	private static final long serialVersionUID = 1L;

	public MasterAccount(long id) {
		super(id);
	}

	public MasterAccount() {
	}

}
