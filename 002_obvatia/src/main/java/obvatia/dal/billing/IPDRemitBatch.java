/*
 * Standalone remit batch operation; it does not extend IPersistenceDelegate.
 */
package obvatia.dal.billing;

import obvatia.exceptions.ServerArchipelException;

public interface IPDRemitBatch {

	/** Closes every open remit batch of the web portal. */
	void closeAllRemitBatchPortal() throws ServerArchipelException;
}
