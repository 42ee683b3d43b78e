/*
 * Data access for purchase order line confirmations. It adds per-order reads of the first and last
 * confirmation timestamps and of the system user behind each, and a DTO list chosen by selection
 * criteria.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.DTOPOLineConfimation;
import obvatia.bl.garment.POLineConfirmation;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Timestamp;
import java.util.List;

public interface IPDPOLineConfirmation extends IPersistenceDelegate<POLineConfirmation> {

	Timestamp getFirstConfirmationDate(long purchaseOrderID) throws ServerArchipelException;

	/**
	 * Both user lookups take a timestamp besides the order id, matching the timestamp that the
	 * date getter before each of them returns.
	 */
	long getFirstConfirmationSystemUser(long purchaseOrderID, Timestamp timestamp) throws ServerArchipelException;

	Timestamp getLastConfirmationDate(long purchaseOrderID) throws ServerArchipelException;

	long getLastConfirmationSystemUser(long purchaseOrderID, Timestamp timestamp) throws ServerArchipelException;

	List<DTOPOLineConfimation> getPOLineConfimationsCollectionForPO(SelectionCriteria sc) throws ServerArchipelException;
}
