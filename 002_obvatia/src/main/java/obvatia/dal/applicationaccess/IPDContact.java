package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.Contact;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link Contact}.
 */
public interface IPDContact extends IPersistenceDelegate<Contact> {

	/**
	 * The next value of the named sequence (such as the contact numbers of a business unit).
	 */
	long getSequenceNextVal(String sequenceName) throws ServerArchipelException;
}
