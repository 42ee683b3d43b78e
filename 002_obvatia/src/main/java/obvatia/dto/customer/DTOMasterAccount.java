/*
 * Links a customer ID to a master account ID with two int codes, all set only by the four-argument
 * constructor; no getters are declared, and the no-argument constructor leaves everything 0.
 */
package obvatia.dto.customer;

import java.io.Serializable;

public class DTOMasterAccount implements Serializable {

	private static final long serialVersionUID = 1L;

	public DTOMasterAccount() {
	}

	private long customerID;
	private long masterAccountID;
	private int masterAccount;
	private int useMasterAccount;

	public DTOMasterAccount(long customerID, long masterAccountID, int masterAccount, int useMasterAccount) {
		this.customerID = customerID;
		this.masterAccountID = masterAccountID;
		this.masterAccount = masterAccount;
		this.useMasterAccount = useMasterAccount;
	}

}
