/*
 * Declares what the client may call on the helper manager: an id look-up by code, a generic load,
 * and the state or cancellation of its running processes.
 */
package obvatia.bl;

import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;

/**
 * The helper manager as the client calls it.
 */
public interface IHelperMgr {

	/**
	 * codeColumn comes before idColumn, as in HelperService's one-column overload.
	 */
	long getIDByCode(String table, String codeColumn, String idColumn, Object code) throws ServerArchipelException;

	PersistentObject genericLoad(long id, Class c) throws ServerArchipelException;

	/** The state of the client's process with the callback id; null when none runs. */
	CallbackObject getProcessState(String callbackID);

	/** Asks the client's process with the callback id to stop. */
	void cancelProcess(String callbackID);
}
