package obvatia.dal.pwb;

import obvatia.bl.pwb.ClientContactPerson;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link ClientContactPerson}.
 */
public interface IPDClientContactPerson extends IPersistenceDelegate<ClientContactPerson> {

	/** The client's contact person of the type (any type when -1); null when there is none. */
	ClientContactPerson getContactPersonForType(long clientID, int contactType) throws ServerArchipelException;
}
