/*
 * Serves the delivery calls of the client: packing notes, route stops, delivery schemes,
 * containers and stock counts. Almost every method hands its arguments straight to one of the data
 * delegates held in its fields. The ones marked doCommit commit their work in one transaction. Two
 * methods contain real logic: cancelPackingNotes and addToDeliveryNote. Both load a note through
 * getPackingNote, locked for update, before they change its status or lines. Stock counting and
 * web orders are passed on to StockCountingService, which is looked up through Main on each call.
 */
package obvatia.bl.delivery;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.product.WebOrder;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.IPDDeliveryScheme;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.delivery.PDContainer;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.dto.delivery.DTOPackingNote;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * The delivery manager that the client calls through the remote bridge: each call is handed to the delegate that holds the data.
 */
@Service
@AbsTransactional
public class DeliveryMgr extends GenericManager implements IDeliveryMgr {

	/**
	 * These delegates do all the reading and writing for the manager. They are transient, so they
	 * are left out whenever the manager itself is serialized.
	 */
	private transient IPDDeliveryScheme pdDeliveryScheme;
	private transient IPDStandardDelivery pdStandardDelivery;
	private transient IPDPackingNote pdPackingNote;
	private transient IPDPackingNoteLine pdPackingNoteLine;
	private transient IPDRouteStop pdRouteStop;
	private transient IPDDeliveryScan pdDeliveryScan;
	private transient PDContainer pdContainer;
	private transient DeliveryService deliveryService;

	private static final Logger logger = Logger.getLogger(DeliveryMgr.class);

	/** 1 when the stop's delivery scheme is the customer's last one on the day, so that the day's standards are to be cleaned; else 0. */
	public int canDeleteRouteStop(long customerID, long deliverySchemePerStopID, long dayID) throws ServerArchipelException {
		// Returns 1 only when the delegate counts zero other schemes for the customer on that day.
		// For example, a count of 2 gives 0.
		return pdRouteStop.getNoOfOtherDeliverySchemesPerStopOnDay(customerID, deliverySchemePerStopID, dayID) == 0 ? 1 : 0;
	}

	/**
	 * Cancels the packing notes: each one still open (status 10 or 20) and not invoiced gets the cancelled status
	 * (PN 90), and with clearQuantities its lines deliver nothing. A note that cannot be cancelled is told to the
	 * callback (a CallbackObject) when one is given, and the others are cancelled; without one it stops the cancel.
	 */
	@AbsTransactional(doCommit = true)
	public void cancelPackingNotes(Object callback, ArrayList<DTOPackingNote> packingNotes, boolean clearQuantities, String caller) throws ServerArchipelException {
		// The status is read once, before the loop, so every cancelled note gets the same status
		// id.
		Status cancelled = deliveryService.getStatusWithinTrans("PN", "90");
		for (DTOPackingNote dto : packingNotes) {
			// clearQuantities also decides whether the lines are loaded, because the lines are
			// only needed when they are to be zeroed. forUpdate is true, so each note is locked
			// before it is read.
			PackingNote packingNote = getPackingNote(dto.getPackingNoteID(), clearQuantities, true, false);
			// A note with no status gets "", which matches neither open code, so the note is
			// refused.
			String statusCode = packingNote.getStatus() == null ? "" : packingNote.getStatus().getCode();
			// For example, a note with status 20 and no invoice is cancelled. A note with status
			// 30, or any note that has an invoice, is refused.
			if (packingNote.getInvoiceHeaderShortCut() != null || !("10".equals(statusCode) || "20".equals(statusCode))) {
				String message = ABSResourceBundle.getBundle("ServerMessages_Res").getString("msgNoteNotCancelled") + " " + packingNote.getNoteNumber();
				// With a null callback, or an object of any other type, the first refused note
				// throws and the loop stops at that note.
				if (!(callback instanceof CallbackObject)) {
					throw new ServerArchipelException(message);
				}
				((CallbackObject) callback).addErrorMessage(message);
				// A refused note is skipped entirely: its status and lines stay as they were.
				continue;
			}
			logger.info(caller + ": packing note " + packingNote.getNoteNumber() + " cancelled");
			// Only the status column is written, by note id. The loaded note object keeps its old
			// status.
			pdPackingNote.updatePackingNoteStatus(packingNote.getID(), cancelled.getID());
			if (clearQuantities) {
				for (Object line : packingNote.getAllPackingNoteLines()) {
					((PackingNoteLine) line).setToBeDeliveredAmount(0);
					((PackingNoteLine) line).setDeliveredAmount(0);
					// Each line is stored one at a time after both of its amounts are set to 0.
					pdPackingNoteLine.store((PackingNoteLine) line);
				}
			}
		}
	}

	/**
	 * Adds the delivery variations to the packing note: each one's amount is delivered on the note's line of its
	 * product and size (a new line when the note has none), and the variation is kept as processed on that note.
	 */
	@AbsTransactional(doCommit = true)
	public void addToDeliveryNote(PackingNote packingNote, ArrayList deliveryVariations) throws ServerArchipelException {
		// The note is reloaded by its id, with lines and locked. Only the id of the object passed
		// in is used.
		PackingNote note = getPackingNote(packingNote.getID(), true, true, false);
		for (Object o : deliveryVariations) {
			DeliveryVariations variation = (DeliveryVariations) o;
			PackingNoteLine line = null;
			// The loop does not stop at the first match, so when several lines share a product and
			// size, the last one is used.
			for (Object l : note.getAllPackingNoteLines()) {
				PackingNoteLine noteLine = (PackingNoteLine) l;
				// sameID counts a missing product or size as id 0. So a variation with no size
				// matches a line with no size.
				if (sameID(noteLine.getProduct(), variation.getProduct()) && sameID(noteLine.getSizeDefinition(), variation.getSizeDefinition())) {
					line = noteLine;
				}
			}
			// A new line starts with id 0 and delivered amount 0. It joins the note's list, so a
			// later variation with the same product and size finds it.
			if (line == null) {
				line = new PackingNoteLine();
				line.setPackingNote(note);
				line.setProduct(variation.getProduct());
				line.setSizeDefinition(variation.getSizeDefinition());
				note.getAllPackingNoteLines().add(line);
			}
			// For example, a line that has delivered 5 and a variation amount of 3 give 8. A
			// negative amount lowers the total.
			line.setDeliveredAmount(line.getDeliveredAmount() + variation.getAmount());
			// An id above 0 means the line is already stored. Any other line is created, and after
			// that the next match finds it stored.
			if (line.getID() > 0) {
				pdPackingNoteLine.store(line);
			} else {
				pdPackingNoteLine.create(line);
			}
			// The variation now points at the reloaded note, not the object passed in. It is
			// stored or created on the same id rule as the line.
			variation.setPackingNote(note);
			variation.setProcessed(true);
			if (variation.getID() > 0) {
				genericStore(variation);
			} else {
				genericCreate(variation);
			}
		}
	}

	/**
	 * Compares ids and treats null as 0. For example, null against an object with id 0 gives true,
	 * and null against id 7 gives false.
	 */
	private static boolean sameID(PersistentObject one, PersistentObject other) {
		return (one == null ? 0 : one.getID()) == (other == null ? 0 : other.getID());
	}

	/** Removes the delivery scheme of a route stop with this id, and the stop once none is left on it. */
	@AbsTransactional(doCommit = true)
	public void deleteRouteStop(long id) throws ServerArchipelException {
		pdRouteStop.removeDeliverySchemesPerStop(id);
	}

	/** Whether a standard delivery line of the distribution point (of the sequence number; any when -1) is active today. */
	public boolean existsActiveSDLForDepartmentDistributionPoint(int sequenceNumber, long distributionPointID) throws ServerArchipelException {
		// The delegate takes the distribution point first and the sequence number second, the
		// reverse of this method's parameters.
		return pdStandardDelivery.existsActiveStandardDeliveryLine(distributionPointID, sequenceNumber);
	}

	/** Whether the customer's bulk-delivery department has packing notes that are not invoiced. */
	public boolean existsBulkPackingNotes(long customerId, long departmentId) throws ServerArchipelException {
		return pdPackingNote.existsBulkPackingNotes(customerId, departmentId);
	}

	/** The delivery schemes of the customer's route stops, one for each stop and day; only the stops not ended by today when onlyActive. */
	public ArrayList geAllDeliverySchemesPerStop(long customerID, boolean fromCustomerScreen, boolean onlyActive) throws ServerArchipelException {
		return pdRouteStop.getAllDeliverySchemesPerStop(customerID, onlyActive);
	}

	/**
	 * The delivery notes of a cleanroom batch: for each distribution point that the batch counted out, an open note
	 * for today to the customer of its department, whose line delivers the count out.
	 */
	@AbsTransactional(doCommit = true)
	public List<PackingNote> generateDeliveryNoteForCleanroomBatch(CallbackObject callbackObject, long cleanroomBatchID, int batchNumber) throws ServerArchipelException {
		// The delegate returns the notes of the batch with their lines. Each note is filled in and
		// created here before any of its lines.
		ArrayList<PackingNote> packingNotes = pdPackingNote.getPackingNotesForCleanroomBatch(cleanroomBatchID);
		for (PackingNote packingNote : packingNotes) {
			// Today's date with the time cut off, so every note of the batch gets the same
			// delivery date.
			packingNote.setDeliveryDate(ABSUtil.getTruncSysdate());
			packingNote.setProcessBU(getSession().getCurrentBusinessUnit());
			packingNote.setRemark(getResourceBundle().getString("msgCleanroomBatch") + " " + batchNumber);
			// The note is created before its lines, so that it exists when the lines that point at
			// it are created.
			pdPackingNote.create(packingNote);
			for (Object line : packingNote.getAllPackingNoteLines()) {
				pdPackingNoteLine.create((PackingNoteLine) line);
			}
			// The callback is optional. When one is given, setMessage is called once per created
			// note, with that note's number.
			if (callbackObject != null) {
				callbackObject.setMessage(getResourceBundle().getString("msgPackingNoteGenerated") + " " + packingNote.getNoteNumber());
			}
		}
		// Returns the same note objects that the delegate built, after they have been created.
		return packingNotes;
	}

	public ArrayList<TransportArticle> getAllTransportArticles() throws ServerArchipelException {
		return pdPackingNote.getAllTransportArticles();
	}

	public boolean packingNoteHasDeliverableLine(long packingNoteID) throws ServerArchipelException {
		return pdPackingNote.packingNoteHasDeliverableLine(packingNoteID);
	}

	public ArrayList<String> getAllContainerTypes() throws ServerArchipelException {
		return pdContainer.getAllContainerTypes();
	}

	public PersistentObject getContainer(String primaryID) throws ServerArchipelException {
		return pdContainer.getContainer(primaryID);
	}

	/** The delivery schemes by which the customer's exchange cart is delivered on the day. */
	public ArrayList getDeliverySchemesForExchangeCartDay(long dayID, long customerID) throws ServerArchipelException {
		return pdDeliveryScheme.getDeliverySchemesForCustomerDay(customerID, dayID);
	}

	public ArrayList getDeliverySchemesThroughPLPDP(long customerId, long plantId, long departmentId, long processingBUId) throws ServerArchipelException {
		return pdDeliveryScheme.getDeliverySchemesThroughPLPDP(customerId, plantId, departmentId, processingBUId);
	}

	public PersistentObject getNextNoteNumber(long annoFisc, long TipoDoc) throws ServerArchipelException {
		return pdPackingNote.getNextNoteNumber(annoFisc, TipoDoc);
	}

	/**
	 * The packing note the client selected, with its lines; the objects that the server loaded are cached in the
	 * call's own transaction only, so the previous note holds no place in a cache once its call has ended.
	 */
	public PersistentObject getPNWithCacheAndRemovePrevPNFromCache(long packingNoteID, long previousPackingNoteID, boolean withLines, boolean forUpdate) throws ServerArchipelException {
		// Always reads without details.
		return getPackingNote(packingNoteID, withLines, forUpdate, false);
	}

	/** The packing note, locked first when it is read for update, with its lines when asked. */
	public PackingNote getPackingNote(long packingNoteID, boolean withLines, boolean forUpdate, boolean withDetails) throws ServerArchipelException {
		// Builds an object that holds only the id; the delegate fills it in place.
		PackingNote packingNote = new PackingNote(packingNoteID);
		if (forUpdate) {
			// The lock comes before the load, so the data that is loaded is the data that is
			// locked.
			pdPackingNote.lockAndGetUpdateInfo(packingNote);
		}
		// withDetails leads to the same full load as withLines. Without either, only loadInfo is
		// run and the lines are not read.
		if (withLines || withDetails) {
			pdPackingNote.load(packingNote);
		} else {
			pdPackingNote.loadInfo(packingNote);
		}
		return packingNote;
	}

	public RouteStop getRouteStopForCustRouteDelPoint(long customerID, long routeID, long deliveryPointID, boolean includeInactive) throws ServerArchipelException {
		return pdRouteStop.getRouteStopForCustRouteDelPoint(customerID, routeID, deliveryPointID, includeInactive);
	}

	public RouteStop getRouteStopForReturnRoute(RouteStop routeStop) throws ServerArchipelException {
		return pdRouteStop.getRouteStopForReturnRoute(routeStop);
	}

	public ArrayList getStopNumberAndRouteForDelDateCustDelPoint(long deliveryDate, long customerID, long deliveryPointID) throws ServerArchipelException {
		// The date arrives as a long of milliseconds and becomes a date before it reaches the
		// delegate.
		return pdRouteStop.getStopNumberAndRouteForDelDateCustDelPoint(ABSUtil.fromLongToDate(deliveryDate), customerID, deliveryPointID);
	}

	@AbsTransactional(doCommit = true)
	public void processCustomerInventoryCountTrans(CallbackObject pl, long customerId, ArrayList lines, boolean isAction2, boolean isAction3, ReasonCode circRC,
			ReasonCode realRC, String reference, String dialogCode, LALogFile logFile) throws ServerArchipelException {
		// The whole count is done inside this committing transaction.
		Main.getBean(StockCountingService.class).processCustomerInventoryCountTrans(pl, customerId, lines, isAction2, isAction3, circRC, realRC, reference,
				dialogCode, logFile);
	}

	@AbsTransactional(doCommit = true)
	public void processWebOrders(long customerID, long webUserID, ArrayList<WebOrder> ordersToProcess) throws ServerArchipelException {
		// Web orders are handed to the same StockCountingService, inside this method's committing
		// transaction.
		Main.getBean(StockCountingService.class).processWebOrders(customerID, webUserID, ordersToProcess);
	}

	/** Stores each line; a line not stored before is created. */
	@AbsTransactional(doCommit = true)
	public void storeAllPackingNoteLines(List<PackingNoteLine> packingNoteLines) throws ServerArchipelException {
		// An id above 0 means the line was stored before. An id of 0 or below gets it created.
		for (PackingNoteLine line : packingNoteLines) {
			if (line.getID() > 0) {
				pdPackingNoteLine.store(line);
			} else {
				pdPackingNoteLine.create(line);
			}
		}
	}

	@AbsTransactional(doCommit = true)
	public void storeAllPackingNoteLinesAndProcessPackingNote(PackingNote packingNote, List<PackingNoteLine> lines) throws ServerArchipelException {
		// The lines are written first and the note after, both in one committing transaction.
		storeAllPackingNoteLines(lines);
		genericStore(packingNote);
	}

	@AbsTransactional(doCommit = true)
	public Workstation updateInProcessAtWorkstation(long pkPackingNote, long pkWorkstation, boolean markInProcess) throws ServerArchipelException {
		return pdPackingNote.updateInProcessAtWorkstation(pkPackingNote, pkWorkstation, markInProcess);
	}

	/** Takes the unique item's out-scan off the packing note: its delivery scan goes and its line delivers one less. */
	@AbsTransactional(doCommit = true)
	public void undoOutscan(String packingNoteLine, long uniqueItemID, long packingNoteID, boolean customerPackingNoteOrigin) throws ServerArchipelException {
		// The scan is removed before the line's count is changed.
		pdDeliveryScan.removeDeliveryScan(packingNoteID, uniqueItemID);
		// The line id arrives as a string. A string that is not a number makes parseLong throw
		// NumberFormatException before the line is read, though the scan was removed before that.
		PackingNoteLine line = new PackingNoteLine(Long.parseLong(packingNoteLine));
		pdPackingNoteLine.load(line);
		// For example, a line that has delivered 4 is stored with 3.
		line.setDeliveredAmount(line.getDeliveredAmount() - 1);
		pdPackingNoteLine.store(line);
	}

	/** Moves the route stop to the stop number on the route with this number from the move date on; the new stop's id. */
	@AbsTransactional(doCommit = true)
	public long moveRouteStop(long routeStopID, int routeNumber, int stopNumber, long moveDate) throws ServerArchipelException {
		// The move date arrives in milliseconds. The new stop's id comes back from the delegate.
		return pdRouteStop.moveRouteStop(routeStopID, routeNumber, stopNumber, ABSUtil.fromLongToDate(moveDate));
	}
}
