package obvatia.dal.pwb;

import obvatia.bl.pwb.ClientContactPerson;
import obvatia.dal.IPersistenceDelegate;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link ClientContactPerson}.
 */
public interface IPDClientContactPerson extends IPersistenceDelegate<ClientContactPerson> {
}
