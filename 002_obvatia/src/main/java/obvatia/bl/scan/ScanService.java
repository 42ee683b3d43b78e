/*
 * Serves the scanning screens with data work beyond plain loading. It generates the next free ID
 * code of a business unit's configured range, finds an item's end of full rent and its residual
 * value scheme, checks an ID code against a stock transfer or against existing items, loads an
 * item's repair flags, and scans a pool item out onto a packing note. The session, the resource
 * bundle and genericGetAll come from GenericService. outscanOnPackingNote keeps state across calls
 * only through the packingNotes list the caller passes in. It adds every note it reads or creates
 * to that list, so one list should serve one shipment.
 */
package obvatia.bl.scan;

import obvatia.bl.GenericService;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDResidualValueScheme;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.math.BigInteger;
import java.sql.Date;
import java.time.LocalDate;
import java.util.ArrayList;

import org.springframework.stereotype.Service;

@Service
public class ScanService extends GenericService {

	/**
	 * Records each outscan on its note and line, as the last step of outscanOnPackingNote.
	 */
	private IPDDeliveryScan pdDeliveryScan;
	private IPDPackingNote pdPackingNote;
	private IPDPackingNoteLine pdPackingNoteLine;
	/**
	 * Together with pdSizeDefinition, fills in the product and size of packing note lines through
	 * loadProductAndSize.
	 */
	private IPDProduct pdProduct;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	/**
	 * Loads the details of the scheme that getEndDateFullRent returns.
	 */
	private IPDResidualValueScheme pdResidualValueScheme;
	private IPDSizeDefinition pdSizeDefinition;
	private IPDUniqueItem pdUniqueItem;
	private IPDUniqueItemFlag pdUniqueItemFlag;

	/** The next ID code of the package type (1: a unique item) in the business unit of the session. */
	public String generateIdCode(int packageType) throws ServerArchipelException {
		// Uses the session's current business unit, so a session must be in place.
		return generateIdCode(packageType, getSession().getCurrentBusinessUnit().getID());
	}

	/**
	 * The next ID code (decimal, or hexadecimal for format 2) after the highest one in the range of the business
	 * unit's generating primary ID configuration of the package type.
	 */
	public String generateIdCode(int packageType, long businessUnitID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// All four conditions are joined by AND. Only a configuration of this package type and
		// business unit, flagged both as primary ID and as generating ID codes, qualifies.
		sc.addCondition("packageType", SelectionCriteria.EQUAL, Integer.valueOf(packageType), SelectionCriteria.AND);
		sc.addCondition("businessUnit", SelectionCriteria.EQUAL, Long.valueOf(businessUnitID), SelectionCriteria.AND);
		sc.addCondition("primaryID", SelectionCriteria.EQUAL, "Y", SelectionCriteria.AND);
		sc.addCondition("generateIDCodes", SelectionCriteria.EQUAL, "Y", SelectionCriteria.AND);
		ArrayList configurations = genericGetAll(sc, UniqueIdConfiguration.class);
		// When no configuration qualifies, the call ends with a ScanException carrying the
		// bundle's msgNoIDCodeConfiguration text.
		if (configurations == null || configurations.isEmpty()) {
			throw new ScanException(getResourceBundle().getString("msgNoIDCodeConfiguration"));
		}
		// When several configurations qualify, only the first one returned is used.
		UniqueIdConfiguration configuration = (UniqueIdConfiguration) configurations.get(0);
		// Gives the highest code already in use between the range's bounds at the configured
		// length, or null when there is none.
		String highest = pdUniqueItem.getHighestIDCodeInRange(configuration.getMinimumRange(), configuration.getMaximumRange(), configuration.getLength());
		// Format 2 reads and writes the codes in base 16; every other format uses base 10.
		int radix = configuration.getFormat() == 2 ? 16 : 10;
		// The first code of an empty range is the minimum itself. Otherwise it is one more than
		// the highest: highest 000123 gives 124, and in base 16 highest 00FF gives 100.
		BigInteger next = highest == null ? new BigInteger(configuration.getMinimumRange(), radix) : new BigInteger(highest, radix).add(BigInteger.ONE);
		// A next code past the maximum means the range is used up. With maximum 999 and highest
		// 999, the next code 1000 is over, and a ScanException with msgIDCodeRangeFull is thrown.
		if (next.compareTo(new BigInteger(configuration.getMaximumRange(), radix)) > 0) {
			throw new ScanException(getResourceBundle().getString("msgIDCodeRangeFull"));
		}
		// Upper case keeps the base-16 letters as A to F.
		StringBuilder code = new StringBuilder(next.toString(radix).toUpperCase());
		// Left-pads with zeros to the configured length, so 124 at length 6 becomes 000124. A
		// longer value is returned as it is.
		while (code.length() < configuration.getLength()) {
			code.insert(0, '0');
		}
		return code.toString();
	}

	/**
	 * The end date of an item's full rent at the customer and the residual value scheme its value is written off by:
	 * the end of the customer's rent of the item's product, size and finishing method, null while that rent runs on;
	 * the scheme of the customer's line of them in force on the item's first issue date (today for an item never
	 * issued), null without one.
	 */
	public ArrayList getEndDateFullRent(long customerID, Date firstIssueDate, UniqueItem uniqueItem) throws ServerArchipelException {
		// A raw list of two entries in fixed order, which callers read by position: the end date
		// at index 0 and the scheme at index 1. Either entry may be null.
		ArrayList endDateAndScheme = new ArrayList();
		// A missing size definition or finishing method is passed on as -1.
		long sizeDefinitionID = uniqueItem.getSizeDefinition() != null ? uniqueItem.getSizeDefinition().getID() : -1L;
		long finishingMethodID = uniqueItem.getFinishingMethod() != null ? uniqueItem.getFinishingMethod().getID() : -1L;
		endDateAndScheme.add(pdProductListPerCustomer.getEndDateFullRent(uniqueItem.getProduct().getID(), sizeDefinitionID, customerID, finishingMethodID, -1));
		// An item that was never issued is matched against the line in force today.
		ProductListPerCustomer line = pdProductListPerCustomer.getProductListPerCustomer(firstIssueDate != null ? firstIssueDate : new Date(System.currentTimeMillis()),
				customerID, uniqueItem.getProduct().getID(), sizeDefinitionID, finishingMethodID, -1, true);
		ResidualValueScheme scheme = line != null ? line.getResidualValueScheme() : null;
		if (scheme != null) {
			// The scheme is filled in with its details only when one was found. A null scheme is
			// still added, so the list always has two entries.
			pdResidualValueScheme.loadInfo(scheme);
		}
		endDateAndScheme.add(scheme);
		return endDateAndScheme;
	}

	/** Whether the stock transfer of the (internal) purchase order ships the item with the ID code, not yet accepted. */
	public boolean isValidForStockTransfer(long purchaseOrderID, String idCode) throws ServerArchipelException {
		return pdUniqueItem.isInStockTransferOfPurchaseOrder(purchaseOrderID, idCode);
	}

	/** The flags on the garment, which point at what is to be repaired on its picture in the web portal. */
	public void loadRepairPointerInfoIntoUniqueItem(UniqueItemNonPool uniqueItemNonPool) throws ServerArchipelException {
		// The loaded flags are copied into a new list that replaces any list the item held before.
		uniqueItemNonPool.setAllUniqueItemFlags(new ArrayList<UniqueItemFlag>(pdUniqueItemFlag.loadAllForWEB(uniqueItemNonPool.getID(), -1)));
	}

	/** Whether a unique item with the ID code exists in the business unit, or in any business unit. */
	public boolean uniqueItemExists(String idCode, long businessUnitID, boolean overAllBusinessUnits) throws ServerArchipelException {
		// The data layer takes the business unit before the ID code.
		return pdUniqueItem.existsIDCode(businessUnitID, idCode, overAllBusinessUnits);
	}

	/**
	 * Scans the item out onto today's open packing note of its customer and distribution point: the note that this
	 * shipment already holds (packingNotes), else the one stored, else a new one, which the shipment then holds. The
	 * note's line of the item's product, size and finishing method (made when missing) counts it delivered, and the
	 * delivery scan records it on the note and line.
	 */
	public void outscanOnPackingNote(UniqueItemPool uniqueItem, ArrayList<PackingNote> packingNotes) throws ServerArchipelException {
		// Today in the JVM's default time zone. It is used both to find stored notes and to date a
		// new one, so a scan just after midnight lands on the new day's note.
		Date today = Date.valueOf(LocalDate.now());
		PackingNote packingNote = null;
		// Held notes are matched on customer and distribution point only. The loop has no break,
		// so the last match wins.
		for (PackingNote held : packingNotes) {
			if (isOfItem(held, uniqueItem))
				packingNote = held;
		}
		if (packingNote == null) {
			SelectionCriteria sc = new SelectionCriteria();
			// The query narrows by customer, today's date and status 10. The distribution point is
			// checked in code below.
			sc.addCondition("customer", SelectionCriteria.EQUAL, idOf(uniqueItem.getCustomer()), SelectionCriteria.AND);
			sc.addCondition("deliveryDate", SelectionCriteria.EQUAL, today, SelectionCriteria.AND);
			sc.addCondition("statusCode", SelectionCriteria.EQUAL, "10", SelectionCriteria.AND);
			for (Object stored : pdPackingNote.getCollection(sc)) {
				// The null test keeps the first stored note that matches.
				if (packingNote == null && isOfItem((PackingNote) stored, uniqueItem))
					packingNote = (PackingNote) stored;
			}
			if (packingNote == null) {
				// A new note gets the customer, the distribution point and today's date. It is
				// created before its details are loaded below.
				packingNote = new PackingNote(-1);
				packingNote.setCustomer(uniqueItem.getCustomer());
				packingNote.setDistributionPoint(uniqueItem.getDistributionPoint());
				packingNote.setDeliveryDate(today);
				pdPackingNote.create(packingNote);
			}
			// The lines, with their product and size, are loaded once here, so later scans of the
			// same shipment reuse them from packingNotes without another query.
			pdPackingNote.loadDetails(packingNote);
			for (Object noteLine : packingNote.getAllPackingNoteLines())
				loadProductAndSize((PackingNoteLine) noteLine);
			// From here on the caller's list holds the note, so that list must be modifiable.
			packingNotes.add(packingNote);
		}
		PackingNoteLine line = null;
		for (Object noteLine : packingNote.getAllPackingNoteLines()) {
			PackingNoteLine held = (PackingNoteLine) noteLine;
			// Product, size and finishing method are compared by ID through idOf, so two missing
			// values count as equal. The last matching line wins.
			if (idOf(held.getProduct()) == idOf(uniqueItem.getProduct()) && idOf(held.getSizeDefinition()) == idOf(uniqueItem.getSizeDefinition())
					&& idOf(held.getFinishingMethod()) == idOf(uniqueItem.getFinishingMethod()))
				line = held;
		}
		if (line == null) {
			// A new line starts at one delivered and is added to the note's list, so the next scan
			// of the same kind finds it and counts up instead.
			line = new PackingNoteLine(-1);
			line.setPackingNote(packingNote);
			line.setProduct(uniqueItem.getProduct());
			line.setSizeDefinition(uniqueItem.getSizeDefinition());
			line.setFinishingMethod(uniqueItem.getFinishingMethod());
			line.setDeliveredAmount(1);
			loadProductAndSize(line);
			pdPackingNoteLine.create(line);
			packingNote.getAllPackingNoteLines().add(line);
		} else {
			// An existing line counts one more, so 4 becomes 5, and it is stored at once.
			line.setDeliveredAmount(line.getDeliveredAmount() + 1);
			pdPackingNoteLine.store(line);
		}
		// Runs last, after the note and line were created or stored, with their IDs and the item's
		// ID.
		pdDeliveryScan.createDeliveryScan(packingNote.getID(), line.getID(), uniqueItem.getID());
	}

	/** The line's product and size read with their codes, which the shipment's adjustments show. */
	private void loadProductAndSize(PackingNoteLine line) throws ServerArchipelException {
		// A missing product or size is skipped rather than loaded.
		if (line.getProduct() != null)
			pdProduct.loadInfo(line.getProduct());
		if (line.getSizeDefinition() != null)
			pdSizeDefinition.loadInfo(line.getSizeDefinition());
	}

	/**
	 * A packing note belongs to an item when the customer and distribution point IDs agree. Two
	 * missing values count as agreeing.
	 */
	private static boolean isOfItem(PackingNote packingNote, UniqueItemPool uniqueItem) {
		return idOf(packingNote.getCustomer()) == idOf(uniqueItem.getCustomer())
				&& idOf(packingNote.getDistributionPoint()) == idOf(uniqueItem.getDistributionPoint());
	}

	/**
	 * Maps null to -1, so IDs can be compared with == without null checks on either side.
	 */
	private static long idOf(PersistentObject persistentObject) {
		return persistentObject != null ? persistentObject.getID() : -1L;
	}
}
