/*
 * Persistent transaction type with a single flag, approveManually_YN, that starts false; a new
 * type gets the id -1 through PersistentObject.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

public class RouteTransactionType extends PersistentObject {

	private boolean approveManually_YN;

	public RouteTransactionType() {
		this(-1L);
	}

	public RouteTransactionType(long id) {
		super(id);
	}

	public boolean isApproveManually_YN() {
		return approveManually_YN;
	}

	public void setApproveManually_YN(boolean approveManually_YN) {
		this.approveManually_YN = approveManually_YN;
	}
}
