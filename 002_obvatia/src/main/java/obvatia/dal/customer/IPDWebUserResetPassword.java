/*
 * Persistence calls for WebUserResetPassword, with a removeSilently that takes a web user id, not
 * an object.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.WebUserResetPassword;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDWebUserResetPassword extends IPersistenceDelegate<WebUserResetPassword> {

	void removeSilently(long webUserID) throws ServerArchipelException;
}
