package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.ContactWav;
import obvatia.dal.IPersistenceDelegate;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link ContactWav}.
 */
public interface IPDContactWav extends IPersistenceDelegate<ContactWav> {
}
