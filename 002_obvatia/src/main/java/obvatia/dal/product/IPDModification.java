/*
 * Extends the generic persistence delegate for Modification with list queries by repair type,
 * group or product, and with boolean checks on a modification id.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.bl.product.Modification;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDModification extends IPersistenceDelegate<Modification> {

	boolean canChangeStockWithStandardSizeFlag(long modificationID, boolean stockWithStandardSize) throws ServerArchipelException;
	ArrayList getModificationsByRepairType(long repairTypeID) throws ServerArchipelException;
	ArrayList getModificationsOfGroup(long modificationGroupID) throws ServerArchipelException;
	/**
	 * Besides the product id, the lookup takes a sequence number, a web-only flag and a unique
	 * item id.
	 */
	ArrayList getModificationsOfProduct(long productID, int productModificationSeqNr, boolean onlyWEB, long uniqueItemId) throws ServerArchipelException;
	boolean isModificationActive(long id) throws ServerArchipelException;
}
