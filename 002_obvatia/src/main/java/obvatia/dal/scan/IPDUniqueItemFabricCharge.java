/*
 * Declares fabric charge persistence for unique items: the fabric charges of an item, switched by
 * rag, and whether a fabric charge is used on any unique item.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.UniqueItemFabricCharge;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

public interface IPDUniqueItemFabricCharge extends IPersistenceDelegate<UniqueItemFabricCharge> {

	List<UniqueItemFabricCharge> getUniqueItemFabricCharge(long itemID, boolean rag) throws ServerArchipelException;

	boolean isFabricChargeUsedOnUniqueItem(long fabricChargeID) throws ServerArchipelException;
}
