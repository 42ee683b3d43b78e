package obvatia.dal.scan;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.scan.IUniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Persistence for non-pool unique items: wearing sequences, outscan selection, loss charging and
 * wash counts.
 */
public interface IPDUniqueItemNonPool extends IPersistenceDelegate<UniqueItemNonPool> {

	ArrayList getAvailableSequencesWI(long workingItemID) throws ServerArchipelException;

	ArrayList getUsedSequencesWI(long workingItemID) throws ServerArchipelException;

	void moveGarmentToOriginalCustomer(PlantProcess plantProcess, ABSResourceBundle resBundle) throws ServerArchipelException;


	/**
	 * The two Ignore lists leave out items and customers that are already chosen, so repeated
	 * batch calls do not return them again.
	 */
	ArrayList getUniqueItemsForOutscanWorkOrdersInBatch(long selectedTransactionStateID,
			long selectedOutscanWorkOrderID, long selectedTODServiceID,
			long selectedTODBUnitID, long selectedTODPlantID,
			ArrayList outscanUniqueItems2Ignore, ArrayList customers2Ignore, Date dateFrom,  Date dateTo)throws ServerArchipelException;

	long getOneUniqueItemNonPoolForReplacementWorkOrderLine(
			long workOrderLineID) throws ServerArchipelException;

	/**
	 * Returns a timestamp instead of a boolean, so callers can tell when the item was last
	 * scanned.
	 */
	Timestamp isPosibleToScan(long uniqueItemNonPoolID) throws ServerArchipelException;

	/**
	 * The last-day-of-month flag tells how the loss date is treated in the charge calculation.
	 */
	void updateChargedForLoss(ArrayList lossWearerInventories,
			ArrayList replacementWearerInventories, Date lossDate,
			boolean dayOfcalculationIsLastDayOfLossMonth)throws ServerArchipelException;

	void updateChargedForLossToNo(ArrayList uniqueItemNonPoolIDs, Date lossDate)throws ServerArchipelException;

	long getCustomerForUINP(long uniqueItemNonPoolID)throws ServerArchipelException;

	void updateChargedForLossDecreaseMaxInv(
			ArrayList decreaseWearerInventories, Date lossDate)
			throws ServerArchipelException;

	ArrayList<IUniqueItem> getReplacedItemsForWorkOrder(long workOrderID) throws ServerArchipelException;

	int getNrOfReturnedItems(long wearerInventoryID) throws ServerArchipelException;

	/**
	 * Adds the given count to the stored value instead of overwriting it.
	 */
	void updateByAddingToWashesThisIssue(long uniqueItemNonPoolID,
			int dirtyWashesThisIssue) throws ServerArchipelException;

	/** The garments of the wearer inventory line marked for replacement (MARKEDFORREPLACEMENT 1). */
	long getNoOfItemsForReplacementFlag(long wearerInventoryID) throws ServerArchipelException;

	/** The garments of the line issued free of charge or not, marked for replacement of either kind, only customer-owned ones when asked. */
	long getNoOfUniqueItemNonPoolForBothReplacementFlag(long wearerInventoryID, boolean onlyCustomerOwned, boolean freeOfCharge) throws ServerArchipelException;

	/** The garments of the line issued free of charge or not that carry a flag of the automatic flag type. */
	int getNoOfUniqueItemNonPoolForFlag(long wearerInventoryID, int autoFlagType, boolean freeOfCharge) throws ServerArchipelException;

	/** The garments of the line charged for their loss. */
	long getNoOfUniqueItemNonPool_ChargedForLoss(long wearerInventoryID) throws ServerArchipelException;

	/** The customer-owned garments of the line issued free of charge or not. */
	int getNoOfUniqueItemsCustomerOwned(long wearerInventoryID, boolean freeOfCharge) throws ServerArchipelException;
}
