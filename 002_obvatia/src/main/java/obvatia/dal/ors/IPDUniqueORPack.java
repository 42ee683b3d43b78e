package obvatia.dal.ors;

import java.util.ArrayList;

import obvatia.bl.PersistentObject;
import obvatia.bl.ors.UniqueORPack;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link UniqueORPack}.
 */
public interface IPDUniqueORPack extends IPersistenceDelegate<UniqueORPack> {

	/** The customer, department and distribution point (in this order) that the pack of the unique item goes to. */
	ArrayList<PersistentObject> getCustDepDistribPointForUniqueORPack(long uniqueItemID) throws ServerArchipelException;
}
