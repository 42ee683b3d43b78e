/*
 * Declares the persistence operations for ragged items, on top of the generic IPersistenceDelegate
 * contract. Lookups go by barcode, by vtag plus unit, by unique item or by fabric charge. Any of
 * these methods can fail with ServerArchipelException.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.scan.RaggedItem;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

public interface IPDRaggedItem extends IPersistenceDelegate<RaggedItem>{
	long getUniqueItemID(String barcode) throws ServerArchipelException;

	PersistentObject getRaggedItem(String vtag, long unitId) throws ServerArchipelException;

	boolean isCurrentBusinessUnitForRaggedItem(String barcode) throws ServerArchipelException;

	long getFinishingMethodForRagged(long uniqueItemFixedInfoID)throws ServerArchipelException;

	ArrayList<RaggedItem> getRaggedItemsPerFabricCharge(long fabricChargeID)throws ServerArchipelException;

	boolean isRaggedItem(long uniqueItemID) throws ServerArchipelException;

	/**
	 * The result goes into the RaggedItem passed in, since the method returns nothing.
	 */
	void loadRaggedItemMinInfo(RaggedItem raggedItem)throws ServerArchipelException;
}
