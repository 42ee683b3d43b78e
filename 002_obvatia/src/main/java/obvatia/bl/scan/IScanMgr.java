/*
 * Contract of the scan manager. It covers multi-read batches, item counts and checks per wearer
 * inventory, and customer product list lookups. It also covers UHF production monitoring, packing
 * note outscan checks and item ownership conversion. The multi-read methods share a batch known by
 * a long ID: createMultiReadScanBatch makes one, validateMultiRead and processMultiRead take a
 * MultiReadDTO, and the content getters read a batch back by its ID. Every method reports failure
 * as ServerArchipelException.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.uhf.StackCheckProperties;
import obvatia.callback.CallbackObject;
import obvatia.dto.DTONumber;
import obvatia.dto.multiread.MultiReadDTO;
import obvatia.dto.scan.DTOUniqueItemForUndoOutScan;
import obvatia.dto.uhf.FilterOptionsMonitorSelectionDTO;
import obvatia.dto.uhf.ProductionProcessBufferDTO;
import obvatia.dto.uhf.ProductionProcessBufferDetailsDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What the client asks of the scan manager (through the remote bridge).
 */
public interface IScanMgr {

	/**
	 * Returns the new batch; the multi-read getters below take a batch by its long ID.
	 */
	MultiReadScanBatch createMultiReadScanBatch() throws ServerArchipelException;

	String existsCustomerOwnedOrLeaseItemsInCirculation(long wearerInventoryID) throws ServerArchipelException;

	/** Whether a unique item with the ID code exists in the business unit or, overAllBusinessUnits, in any. */
	boolean existsUniqueItem(long businessUnitID, String idCode, boolean overAllBusinessUnits) throws ServerArchipelException;

	/**
	 * All contents of the batch, untyped as Object. Unlike the per-ID-code variant, these are not
	 * said to be one entry per code or in read order.
	 */
	ArrayList<Object> getMultiReadBatchContents(long id) throws ServerArchipelException;

	/** The codes validated in the batch, each once, in the order they were read, with the product of its unique item. */
	ArrayList<Object> getMultiReadBatchContentsPerIDCode(long id) throws ServerArchipelException;

	/** The stack check settings of the workstation, or null when it has none. */
	StackCheckProperties getStackCheckProperties(long workstationID) throws ServerArchipelException;

	/**
	 * The counters for a wearer inventory mix long and int return types. Callers should use the
	 * type each one declares rather than assume a common one.
	 */
	long getNoOfItemsForReplacementFlag(long wearerInventoryID) throws ServerArchipelException;

	long getNoOfUniqueItemNonPoolForBothReplacementFlag(long wearerInventoryID, boolean onlyCustomerOwned, boolean freeOfCharge) throws ServerArchipelException;

	/**
	 * autoFlagType picks the kind of flag counted, and freeOfCharge narrows the count as in the
	 * counters beside it.
	 */
	int getNoOfUniqueItemNonPoolForFlag(long wearerInventoryID, int autoFlagType, boolean freeOfCharge) throws ServerArchipelException;

	long getNoOfUniqueItemNonPool_ChargedForLoss(long wearerInventoryID) throws ServerArchipelException;

	int getNoOfUniqueItemsCustomerOwned(long wearerInventoryID, boolean freeOfCharge) throws ServerArchipelException;

	ProductListPerCustomer getProductListPerCustomer(Date validDate, long customerID, long productID, long sizeId, long finishingMethodId) throws ServerArchipelException;

	/**
	 * Extends the five-argument form with sdpID and five booleans in a fixed order. Swapping two
	 * booleans when passing them by position still compiles.
	 */
	ProductListPerCustomer getProductListPerCustomer(Date validDate, long customerID, long productID, long sizeID, long finishingMethodID, int sdpID, boolean getResidualValueScheme, boolean loanRestPrice, boolean firstOnly, boolean updateImageCare, boolean dontUseClientID) throws ServerArchipelException;

	PersistentObject getUniqueItemForLossCharge(long wearerInventoryID) throws ServerArchipelException;

	int getVirtualNumberMultiRead(long id) throws ServerArchipelException;

	/** Processes the approved codes of the batch; the packing notes that the shipment (screen 15) made or used. */
	ArrayList<PackingNote> processMultiRead(MultiReadDTO multiReadDTO) throws ServerArchipelException;

	/**
	 * Old and new size and finishing method IDs are passed side by side, followed by flagID and
	 * reasonCodeID. A positional mix-up among these ten longs compiles without error.
	 */
	void updateFinishingMethodForWearerInv(long wearerEmploymentID, long wearerInventoryID, long productID, long oldSizeDefinitionID, long sizeDefinitionID, long oldFinishingMethodID, long finishingMethodID, long flagID, long reasonCodeID, boolean updateUniqueItems) throws ServerArchipelException;

	void updateNoChargeLoss(long wearerInventoryID) throws ServerArchipelException;

	/**
	 * Takes the configuration's ID and the new int status value.
	 */
	void updateStatusForAttendedUhfReaderConfiguration(long id, int value) throws ServerArchipelException;

	/** The UHF monitor (UhfService): the plant's active production process buffers by sequence number. */
	Map<Integer, List<ProductionProcessBufferDTO>> findProductionProcessBuffersPerPlant(long plantID, FilterOptionsMonitorSelectionDTO filterOptions) throws ServerArchipelException;

	/** The UHF monitor (UhfService): the products, times, influx and trend of one buffer. */
	ProductionProcessBufferDetailsDTO getProductionProcessBufferDetails(long plantID, long productionProcessBufferID, FilterOptionsMonitorSelectionDTO filterOptions)
			throws ServerArchipelException;

	/** The UHF monitor (UhfService): the customers of the items in the plant's buffers, by the filters. */
	List<DTONumber> findAllCustomersForProcessBuffer(long plantID, FilterOptionsMonitorSelectionDTO filters) throws ServerArchipelException;

	/**
	 * Returns the codes accepted from the DTO as IMultiReadBatchContents entries.
	 */
	ArrayList<IMultiReadBatchContents> validateMultiRead(MultiReadDTO multiReadDTO) throws ServerArchipelException;

	/** The item with the ID code as the undo of an outscan of the packing note shows it. */
	DTOUniqueItemForUndoOutScan getDTOUniqueItemForUndoOutScanByIDCode(String idCode, long packingNoteID, boolean checkForCOGPool,
			boolean customerPackingNoteOrigin) throws ServerArchipelException;

	/** Whether the item with the ID code was delivery-scanned on a customer packing note linked to the packing note. */
	boolean existsDeliveryScanForLinkedCustomerPackingNoteAndUniqueItem(long packingNoteID, String idCode) throws ServerArchipelException;

	/** Whether a pool or non-pool item with the ID code exists for the packing note. */
	boolean existsUIforPoolNonPool(String idCode, long packingNoteID) throws ServerArchipelException;

	/** Per route and delivery date: the items counted and the items scanned on the packing notes (IPDUniqueItem). */
	ArrayList getScansAndCountsPerRoute(SelectionCriteria filter) throws ServerArchipelException;

	/** Per customer and delivery date: the items counted and the items scanned on the packing notes (IPDUniqueItem). */
	ArrayList getScansAndCountsPerCustomer(SelectionCriteria filter) throws ServerArchipelException;

	/**
	 * validDate is a long here and comes last, while the other overloads take it first. With five
	 * longs the types cannot tell the order apart, so argument order alone decides which value is
	 * read as the date.
	 */
	ProductListPerCustomer getProductListPerCustomer(long customerID, long productID, long sizeID, long finishingMethodID, long validDate) throws ServerArchipelException;

	/**
	 * Same as the Date-based eleven-argument form, but validDate is a long placed first.
	 */
	ProductListPerCustomer getProductListPerCustomer(long validDate, long customerID, long productID, long sizeID, long finishingMethodID, int sdpID, boolean getResidualValueScheme, boolean loanRestPrice, boolean firstOnly, boolean updateImageCare, boolean dontUseClientID) throws ServerArchipelException;

	/** Converts the customer's items between laundry and customer ownership (ConvertItemsOwnedProperty); action 1 is a test run. */
	void convertItemsOwnedProperty(CallbackObject callbackObject, int convertFrom, int action, int convertItems, int customerRelated, long customerID,
			long minWearerNr, long maxWearerNr, String minFunction, String maxFunction, String minProduct, String maxProduct, String minSize, String maxSize,
			String minFinMeth, String maxFinMeth, boolean convertInactiveWearers, boolean putFlag, long reasonCodeID, long flagID) throws ServerArchipelException;
}
