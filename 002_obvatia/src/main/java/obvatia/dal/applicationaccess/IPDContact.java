package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.Contact;
import obvatia.dal.IPersistenceDelegate;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link Contact}.
 */
public interface IPDContact extends IPersistenceDelegate<Contact> {
}
