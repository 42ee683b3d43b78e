/*
 * Serves the scanning screens. Most methods hand their arguments straight to a persistence
 * delegate or to UhfService, but the multi-read methods take a batch through three calls in order.
 * createMultiReadScanBatch stores an empty batch; validateMultiRead records every read code in it
 * with its verdict, or at the stack check returns the stack's contents; and processMultiRead then
 * scans the approved codes and, at the shipment, puts them on packing notes. The reader-status
 * update reads the stored status before UhfService changes it, so that a move into or out of
 * failure can be mailed.
 */
package obvatia.bl.scan;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.uhf.StackCheckProperties;
import obvatia.bl.uhf.UHFReaderStatus;
import obvatia.bl.uhf.UhfService;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.dal.scan.IPDMultiReadScanBatch;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFixedInfo;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.dal.uhf.IPDStackCheckProperties;
import obvatia.dal.uhf.IPDUHFReaderStatus;
import obvatia.dto.DTONumber;
import obvatia.dto.multiread.MultiReadDTO;
import obvatia.dto.scan.DTOUniqueItemForUndoOutScan;
import obvatia.dto.uhf.FilterOptionsMonitorSelectionDTO;
import obvatia.dto.uhf.ProductionProcessBufferDTO;
import obvatia.dto.uhf.ProductionProcessBufferDetailsDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * The scan manager that the client calls through the remote bridge: each call is handed to the delegate that holds the data.
 */
@Service
@AbsTransactional
public class ScanMgr extends GenericManager implements IScanMgr {

	/**
	 * The delegates are transient, so a serialized manager carries none of them. Nothing in this
	 * class sets or checks them, so every call relies on them having been injected.
	 */
	private transient IPDProductListPerCustomer pdProductListPerCustomer;
	private transient IPDUniqueItem pdUniqueItem;
	private transient IPDUniqueItemNonPool pdUniqueItemNonPool;
	private transient IPDWearerInventory pdWearerInventory;
	private transient IPDDeliveryScan pdDeliveryScan;
	private transient IPDUniqueItemFixedInfo pdUniqueItemFixedInfo;
	private transient IPDMultiReadScanBatch pdMultiReadScanBatch;
	private transient IPDProduct pdProduct;
	private transient IPDStackCheckProperties pdStackCheckProperties;
	private transient IPDUHFReaderStatus pdUhfReaderStatus;
	private transient UhfService uhfService;
	private transient IPDScan pdScan;
	private transient ScanService scanService;

	/**
	 * Committed on return, so the batch exists before any contents are recorded against it; its
	 * subBatch stays at the default 0.
	 */
	@AbsTransactional(doCommit = true)
	public MultiReadScanBatch createMultiReadScanBatch() throws ServerArchipelException {
		MultiReadScanBatch batch = new MultiReadScanBatch();
		pdMultiReadScanBatch.create(batch);
		return batch;
	}

	public String existsCustomerOwnedOrLeaseItemsInCirculation(long wearerInventoryID) throws ServerArchipelException {
		return pdUniqueItem.existsCustomerOwnedOrLeaseItemsInCirculation(wearerInventoryID);
	}

	public DTOUniqueItemForUndoOutScan getDTOUniqueItemForUndoOutScanByIDCode(String idCode, long packingNoteID, boolean checkForCOGPool,
			boolean customerPackingNoteOrigin) throws ServerArchipelException {
		return pdUniqueItem.getDTOUniqueItemForUndoOutScanByIDCode(idCode, packingNoteID, checkForCOGPool, customerPackingNoteOrigin);
	}

	public boolean existsDeliveryScanForLinkedCustomerPackingNoteAndUniqueItem(long packingNoteID, String idCode) throws ServerArchipelException {
		return pdDeliveryScan.existsDeliveryScanForLinkedCustomerPackingNoteAndUniqueItem(packingNoteID, idCode);
	}

	public boolean existsUIforPoolNonPool(String idCode, long packingNoteID) throws ServerArchipelException {
		return pdUniqueItem.existsUIforPoolNonPool(idCode, packingNoteID);
	}

	public boolean existsUniqueItem(long businessUnitID, String idCode, boolean overAllBusinessUnits) throws ServerArchipelException {
		return pdUniqueItem.existsIDCode(businessUnitID, idCode, overAllBusinessUnits);
	}

	public ArrayList<Object> getMultiReadBatchContents(long id) throws ServerArchipelException {
		return pdMultiReadScanBatch.getContents(id);
	}

	public ArrayList<Object> getMultiReadBatchContentsPerIDCode(long id) throws ServerArchipelException {
		return pdMultiReadScanBatch.getContentsPerIDCode(id);
	}

	public StackCheckProperties getStackCheckProperties(long workstationID) throws ServerArchipelException {
		return pdStackCheckProperties.getStackCheckPropertiesForWorkstation(workstationID);
	}

	/** The garments of the wearer inventory line marked for replacement. */
	public long getNoOfItemsForReplacementFlag(long wearerInventoryID) throws ServerArchipelException {
		return pdUniqueItemNonPool.getNoOfItemsForReplacementFlag(wearerInventoryID);
	}

	/** The garments of the line, issued free of charge or not, marked for replacement of either kind. */
	public long getNoOfUniqueItemNonPoolForBothReplacementFlag(long wearerInventoryID, boolean onlyCustomerOwned, boolean freeOfCharge) throws ServerArchipelException {
		return pdUniqueItemNonPool.getNoOfUniqueItemNonPoolForBothReplacementFlag(wearerInventoryID, onlyCustomerOwned, freeOfCharge);
	}

	/** The garments of the line, issued free of charge or not, with a flag of the automatic flag type. */
	public int getNoOfUniqueItemNonPoolForFlag(long wearerInventoryID, int autoFlagType, boolean freeOfCharge) throws ServerArchipelException {
		return pdUniqueItemNonPool.getNoOfUniqueItemNonPoolForFlag(wearerInventoryID, autoFlagType, freeOfCharge);
	}

	/** The garments of the line charged for their loss. */
	public long getNoOfUniqueItemNonPool_ChargedForLoss(long wearerInventoryID) throws ServerArchipelException {
		return pdUniqueItemNonPool.getNoOfUniqueItemNonPool_ChargedForLoss(wearerInventoryID);
	}

	/** The customer-owned garments of the line, issued free of charge or not. */
	public int getNoOfUniqueItemsCustomerOwned(long wearerInventoryID, boolean freeOfCharge) throws ServerArchipelException {
		return pdUniqueItemNonPool.getNoOfUniqueItemsCustomerOwned(wearerInventoryID, freeOfCharge);
	}

	public ProductListPerCustomer getProductListPerCustomer(Date validDate, long customerID, long productID, long sizeId, long finishingMethodId) throws ServerArchipelException {
		return pdProductListPerCustomer.getProductListPerCustomer(validDate, customerID, productID, sizeId, finishingMethodId);
	}

	/**
	 * Passes all eleven arguments through unchanged; the overload below that takes the date in
	 * milliseconds funnels into this one.
	 */
	public ProductListPerCustomer getProductListPerCustomer(Date validDate, long customerID, long productID, long sizeID, long finishingMethodID, int sdpID, boolean getResidualValueScheme, boolean loanRestPrice, boolean firstOnly, boolean updateImageCare, boolean dontUseClientID) throws ServerArchipelException {
		return pdProductListPerCustomer.getProductListPerCustomer(validDate, customerID, productID, sizeID, finishingMethodID, sdpID, getResidualValueScheme, loanRestPrice, firstOnly, updateImageCare, dontUseClientID);
	}

	public PersistentObject getUniqueItemForLossCharge(long wearerInventoryID) throws ServerArchipelException {
		return pdUniqueItemFixedInfo.getUniqueItemForLossCharge(wearerInventoryID);
	}

	public int getVirtualNumberMultiRead(long id) throws ServerArchipelException {
		return pdMultiReadScanBatch.countVirtualBundles(id);
	}

	/**
	 * Processes the approved codes of the batch not yet processed: each unique item gets a scan of the workstation's
	 * multi-read transaction type (at the inscan date, parameter INSCANDATE, when the screen gives one); at the
	 * shipment (parameter screen 15) it is scanned out onto the packing note of its customer and distribution point.
	 * Returns the packing notes that the shipment made or used.
	 */
	@AbsTransactional(doCommit = true)
	public ArrayList<PackingNote> processMultiRead(MultiReadDTO multiReadDTO) throws ServerArchipelException {
		// Shared by all codes of the call, so outscanOnPackingNote can add the notes it makes and
		// reuse ones already made. It stays empty unless screen is 15.
		ArrayList<PackingNote> packingNotes = new ArrayList<PackingNote>();
		// A missing parameter map becomes an empty one, so the INSCANDATE and screen checks below
		// need no null test.
		Map<String, String> params = multiReadDTO.getParams() != null ? multiReadDTO.getParams() : new HashMap<String, String>();
		// Without a workstation, or without its unattended scan transaction type, each scan gets
		// transaction type ID -1.
		TransactionType transactionType = getSession().getWorkstation() != null ? getSession().getWorkstation().getUnattendedScanTransactType() : null;
		for (String idCode : multiReadDTO.getSet()) {
			// A zero result from marking the code skips it before any item is loaded or any scan
			// made; the rule of handling only approved, unprocessed codes rests on this check.
			if (pdMultiReadScanBatch.markProcessed(multiReadDTO.getMultiReadScanBatch().getID(), idCode) == 0)
				continue;
			UniqueItemPool uniqueItem = pdMultiReadScanBatch.getUniqueItem(idCode);
			Scan scan = uniqueItem.makeScan(getSession().toUserSession(), transactionType != null ? transactionType.getID() : -1L);
			// INSCANDATE holds milliseconds, so "86400000" gives one day after the epoch. A
			// non-numeric value throws NumberFormatException partway through the loop, after the
			// earlier codes of the set have already been handled.
			if (params.containsKey("INSCANDATE"))
				scan.setScanTimestamp(new Timestamp(Long.parseLong(params.get("INSCANDATE"))));
			// The scan is stored before the outscan call in the same iteration, so at the shipment
			// each item has its scan in place before it goes onto a packing note.
			pdScan.create(scan);
			if ("15".equals(params.get("screen")))
				scanService.outscanOnPackingNote(uniqueItem, packingNotes);
		}
		return packingNotes;
	}

	/**
	 * The garments that the wearer inventory line has in circulation (updateUniqueItems) get its new finishing method
	 * and the reason code of the change, and the flag where one is chosen (above 0); the line itself is stored by its
	 * form with its new size and finishing method.
	 */
	@AbsTransactional(doCommit = true)
	public void updateFinishingMethodForWearerInv(long wearerEmploymentID, long wearerInventoryID, long productID, long oldSizeDefinitionID, long sizeDefinitionID, long oldFinishingMethodID, long finishingMethodID, long flagID, long reasonCodeID, boolean updateUniqueItems) throws ServerArchipelException {
		// Without updateUniqueItems nothing is written here at all: neither the finishing method
		// nor the flag and reason code.
		if (!updateUniqueItems)
			return;
		// Equal old and new IDs skip the finishing-method update, so items are touched only on a
		// real change. The marking below runs either way.
		if (oldFinishingMethodID != finishingMethodID)
			pdUniqueItem.updateFinishingMethodForWearerInv(oldFinishingMethodID, finishingMethodID, wearerInventoryID, -1L, -1L, productID, -1L, -1L);
		pdWearerInventory.markGarmentsOfWearerInventory(wearerInventoryID, flagID, reasonCodeID, false);
	}

	/**
	 * Committed on return; the wearer inventory line's ID is all the delegate gets.
	 */
	@AbsTransactional(doCommit = true)
	public void updateNoChargeLoss(long wearerInventoryID) throws ServerArchipelException {
		pdUniqueItem.updateNoChargeLoss(wearerInventoryID);
	}

	/**
	 * Hands the status that an attended reader reports on to UhfService, with the configuration's stored status if it
	 * has one; a reader whose stored status goes into failure (-1) or out of it has the plant's recipients mailed.
	 */
	@AbsTransactional(doCommit = true)
	public void updateStatusForAttendedUhfReaderConfiguration(long id, int value) throws ServerArchipelException {
		// Selects the stored status rows of this reader configuration. Only the first row is used,
		// and with no rows the stored status is null.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("UHFREADERCONFIGURATION_ID", SelectionCriteria.EQUAL, id, SelectionCriteria.AND);
		ArrayList<UHFReaderStatus> statuses = pdUhfReaderStatus.getCollection(sc);
		UHFReaderStatus stored = statuses.isEmpty() ? null : statuses.get(0);
		// Read before the UhfService call, so the comparison uses the status as it was even if
		// that call changes the stored object.
		boolean wasFailing = stored != null && stored.getStatus() == -1;
		uhfService.updateStatusForUhfReaderConfiguration(stored, id, value);
		// Mails only when a stored status existed and the failing state flips. Stored -1 with
		// value 0 mails a recovery (false); stored 0 with value -1 mails a failure (true); stored
		// 0 with value 5 mails nothing. A reader with no stored status never mails.
		if (stored != null && wasFailing != (value == -1)) {
			uhfService.sendEmailForUhfReaderStatusChange(id, value == -1);
		}
	}

	public Map<Integer, List<ProductionProcessBufferDTO>> findProductionProcessBuffersPerPlant(long plantID, FilterOptionsMonitorSelectionDTO filterOptions)
			throws ServerArchipelException {
		return uhfService.findProductionProcessBuffersPerPlant(plantID, filterOptions);
	}

	public ProductionProcessBufferDetailsDTO getProductionProcessBufferDetails(long plantID, long productionProcessBufferID, FilterOptionsMonitorSelectionDTO filterOptions)
			throws ServerArchipelException {
		return uhfService.getProductionProcessBufferDetails(plantID, productionProcessBufferID, filterOptions);
	}

	public List<DTONumber> findAllCustomersForProcessBuffer(long plantID, FilterOptionsMonitorSelectionDTO filters) throws ServerArchipelException {
		return uhfService.findAllCustomersForProcessBuffer(plantID, filters);
	}

	/**
	 * Validates the codes of one sub-batch: a code is approved when a unique item carries it, at the shipment
	 * (parameter screen 15) when that item is not shipped already. Each code is recorded in the batch and returned; at
	 * the stack check (parameter stackmode) as the stack's contents.
	 */
	@AbsTransactional(doCommit = true)
	public ArrayList<IMultiReadBatchContents> validateMultiRead(MultiReadDTO multiReadDTO) throws ServerArchipelException {
		ArrayList<IMultiReadBatchContents> validated = new ArrayList<IMultiReadBatchContents>();
		// Null parameters mean no shipped check here and, further down, no stack mode.
		boolean shipment = multiReadDTO.getParams() != null && "15".equals(multiReadDTO.getParams().get("screen"));
		for (String idCode : multiReadDTO.getSet()) {
			MultiReadDirectIssuePoolBatchContents contents = new MultiReadDirectIssuePoolBatchContents();
			contents.setIDCode(idCode);
			contents.setQuantity(1);
			// An unknown code fails with IDCodeUnknown and never reaches the shipped check. A
			// known code fails with ItemAlreadyShipped only at the shipment screen, so the same
			// already-shipped code passes on any other screen.
			contents.setValidatedOK(pdMultiReadScanBatch.existsIDCode(idCode));
			if (!contents.isValidatedOK()) {
				contents.setErrorMessage("IDCodeUnknown");
			} else if (shipment && pdDeliveryScan.isShipped(idCode)) {
				contents.setValidatedOK(false);
				contents.setErrorMessage("ItemAlreadyShipped");
			}
			// Every code is recorded with its message, failures included, so the batch holds the
			// whole read for processMultiRead and for the batch-content queries.
			pdMultiReadScanBatch.createContents(multiReadDTO.getMultiReadScanBatch(), contents, multiReadDTO.isContainer(), multiReadDTO.isVirtualBundles());
			validated.add(contents);
		}
		// In stack mode the list built above is replaced by the stack view, but its contents are
		// already recorded in the batch by then.
		if (multiReadDTO.getParams() != null && multiReadDTO.getParams().containsKey("stackmode")) {
			return new ArrayList<IMultiReadBatchContents>(validateStack(multiReadDTO));
		}
		return validated;
	}

	/**
	 * The stack read at the stack check: each code with the product of its unique item (exception 1 when no unique
	 * item carries it) and its description in the user's language, the stack size the screen expects (parameter stacksize) and how many of the stack's items
	 * are of another product.
	 */
	private ArrayList<MultiReadStackCheckStackContents> validateStack(MultiReadDTO multiReadDTO) throws ServerArchipelException {
		ArrayList<MultiReadStackCheckStackContents> stack = new ArrayList<MultiReadStackCheckStackContents>();
		// Read once for the whole stack. A missing stacksize gives 0, and a non-numeric one throws
		// NumberFormatException in the loop.
		String stackSize = multiReadDTO.getParams().get("stacksize");
		for (String idCode : multiReadDTO.getSet()) {
			MultiReadStackCheckStackContents contents = new MultiReadStackCheckStackContents();
			contents.setIDCode(idCode);
			// Negative IDs from the lookup are clamped to 0, so only an ID above 0 counts as
			// identified. An identified code then gets exception 0 and a description; any other
			// code gets exception 1 and none.
			contents.setProductID(Math.max(0L, pdMultiReadScanBatch.getProductID(idCode)));
			contents.setProductIdentified(contents.getProductID() > 0);
			contents.setMultiReadExceptionID(contents.isProductIdentified() ? 0L : 1L);
			if (contents.isProductIdentified())
				contents.setPackStackDescription(pdProduct.getDescription(contents.getProductID(), getSession().getCurrentLanguage().getID()));
			contents.setStackSize(stackSize != null ? Integer.parseInt(stackSize) : 0);
			stack.add(contents);
		}
		// A second pass, because the count needs the whole stack; each entry scans every entry, so
		// the work grows with the square of the stack size. For products 5, 5 and 7 plus one
		// unidentified code, each 5 gets 1 and the 7 gets 2. The unidentified code (ID 0) gets 3,
		// since unidentified entries are never counted themselves but count against all the
		// others.
		for (MultiReadStackCheckStackContents contents : stack) {
			contents.setOtherProductsQuantity((int) stack.stream().filter(c -> c.isProductIdentified() && c.getProductID() != contents.getProductID()).count());
		}
		return stack;
	}

	/**
	 * Returns the delegate's raw list unchanged; the route and customer variants differ only in
	 * the delegate method they call.
	 */
	public ArrayList getScansAndCountsPerRoute(SelectionCriteria filter) throws ServerArchipelException {
		return pdUniqueItem.getScansAndCountsPerRoute(filter);
	}

	public ArrayList getScansAndCountsPerCustomer(SelectionCriteria filter) throws ServerArchipelException {
		return pdUniqueItem.getScansAndCountsPerCustomer(filter);
	}

	/** The customer's product list line for the product, size and finishing method valid at this date (in milliseconds). */
	public ProductListPerCustomer getProductListPerCustomer(long customerID, long productID, long sizeID, long finishingMethodID, long validDate) throws ServerArchipelException {
		return getProductListPerCustomer(ABSUtil.fromLongToDate(validDate), customerID, productID, sizeID, finishingMethodID);
	}

	/** As the same lookup by date, with the date in milliseconds. */
	public ProductListPerCustomer getProductListPerCustomer(long validDate, long customerID, long productID, long sizeID, long finishingMethodID, int sdpID, boolean getResidualValueScheme, boolean loanRestPrice, boolean firstOnly, boolean updateImageCare, boolean dontUseClientID) throws ServerArchipelException {
		return getProductListPerCustomer(ABSUtil.fromLongToDate(validDate), customerID, productID, sizeID, finishingMethodID, sdpID, getResidualValueScheme, loanRestPrice, firstOnly, updateImageCare, dontUseClientID);
	}

	public void convertItemsOwnedProperty(CallbackObject callbackObject, int convertFrom, int action, int convertItems, int customerRelated, long customerID,
			long minWearerNr, long maxWearerNr, String minFunction, String maxFunction, String minProduct, String maxProduct, String minSize, String maxSize,
			String minFinMeth, String maxFinMeth, boolean convertInactiveWearers, boolean putFlag, long reasonCodeID, long flagID) throws ServerArchipelException {
		// Looks up ConvertItemsOwnedProperty from Main's beans on each call instead of holding a
		// field, and passes every argument on unchanged. Unlike the other writing methods here, it
		// carries no doCommit annotation of its own.
		Main.getBean(ConvertItemsOwnedProperty.class).convertItems(callbackObject, convertFrom, action, convertItems, customerRelated, customerID, minWearerNr,
				maxWearerNr, minFunction, maxFunction, minProduct, maxProduct, minSize, maxSize, minFinMeth, maxFinMeth, convertInactiveWearers, putFlag,
				reasonCodeID, flagID);
	}
}
