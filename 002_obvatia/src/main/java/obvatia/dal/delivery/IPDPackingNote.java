/*
 * Declares the data-access contract for packing notes by binding IPersistenceDelegate to
 * PackingNote and adding many queries and updates keyed by primitive ids, java.sql.Date values,
 * SelectionCriteria or business objects such as RouteControl, Stop, Plant and InvoiceHeader.
 * Results come back as PackingNote objects, ids, counts, flags or lists, with many lists typed as
 * raw ArrayList so their element type is fixed by each implementation rather than by the
 * signature. Most methods report failure with ServerArchipelException; the four extra-bag and
 * pack-contents methods throw SQLException instead, and the Hashtable accessor pair declares no
 * checked exception.
 */
package obvatia.dal.delivery;

import obvatia.bl.customer.TransportArticle;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.ProcessSaperionPDFArchiving;
import obvatia.bl.applicationaccess.SendReportsByEmail;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.delivery.DeliveryNoteProcessing;
import obvatia.bl.delivery.ExchangeCart;
import obvatia.bl.delivery.ExportDeliveryNoteToCSV;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.PackingNoteTax;
import obvatia.bl.ors.RecallPNLCBean;
import obvatia.bl.plant.Plant;
import obvatia.bl.webservice.LinenAssist.PackingNoteStruct;
import obvatia.callback.CallbackObject;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTONumber;
import obvatia.dto.delivery.DTOLinenSmoothenerQuantities;
import obvatia.dto.delivery.DTOPackingNote;
import obvatia.dto.la.LAPackingNoteHeaderDTO;
import obvatia.dto.la.LAPackingNoteItemDTO;
import obvatia.dto.ra.DeliveryPickUpDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import obvatia.util.SendReportsFromServer;

import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * PackingNote is the type argument of IPersistenceDelegate, so an implementing class must also
 * meet the inherited generic contract for that type. Every member below is public and abstract
 * whether or not those modifiers are written, as with any interface method.
 */
public interface IPDPackingNote extends IPersistenceDelegate<PackingNote> {

	/**
	 * Returns a raw ArrayList, so callers cast each element themselves. The unnamed boolean is
	 * positional only.
	 */
	public abstract ArrayList getCollectionForCancel(SelectionCriteria selectionCriteria,
			boolean b) throws ServerArchipelException;

	/**
	 * Five booleans with placeholder names come before and after the Date. Transposing any two of
	 * them still compiles, so check each position against the implementation when adding a call.
	 */
	public abstract ArrayList getCollectionForCleanUp(boolean b, boolean b2,
			boolean b3, Date dateTimeBulkFrom, boolean b4, boolean b5)
			throws ServerArchipelException;

	/**
	 * Shares the dateTimeBulkFrom parameter and several of the same unnamed flags with
	 * getCollectionForCleanUp, but answers only with a boolean and also takes a leading int.
	 */
	public abstract boolean isAnyBulkOrBinForCleanUp(int i, boolean b,
			boolean b2, boolean b3, Date dateTimeBulkFrom)
			throws ServerArchipelException;

	/**
	 * Declared with PersistentObject rather than PackingNote, so any PersistentObject subtype is
	 * accepted at compile time.
	 */
	public abstract void setToNullBulkPackingNote(
			PersistentObject packingNote) throws ServerArchipelException;

	/**
	 * The key types and key values arrive as two separate raw lists. Nothing in the signature ties
	 * their element types or their lengths together.
	 */
	public abstract ArrayList getCollectionForSearchField(CallbackObject obj,
			SelectionCriteria selectionCriteria, ArrayList pkTypes,
			ArrayList pkValues) throws ServerArchipelException;

	public abstract boolean hasLines(long pk) throws ServerArchipelException;

	/**
	 * Returns an int whose meaning is set by the implementation. Locking also appears in
	 * lockPackingNotes, unlockPackingNote and isPackingNoteLockedByAnotherWorkstation, all of
	 * which take ids instead of an object.
	 */
	public abstract int loadWithLock(PersistentObject packingNote)
			throws ServerArchipelException;

	public abstract PackingNote loadInfoForOrderForm(long pk)
			throws ServerArchipelException;

	/**
	 * Takes exactly the same five parameters as getPackingNote below. This one gives only a
	 * boolean, while getPackingNote returns the PackingNote itself.
	 */
	public abstract boolean isPackingNoteFound(long customerId, Date date,
			int pnType, long routeControlId, long plantId)
			throws ServerArchipelException;

	public PackingNote getPackingNote(long customerId, Date deliveryDate, int pnType, long routeControlId, long plantId)
		throws ServerArchipelException;
	
	/**
	 * This is the first of eight getNotInvoicedNotes overloads. This one takes an exclusion list
	 * and one delivery date. The others are told apart only by the number and types of their
	 * parameters, so an extra trailing argument silently selects a different overload.
	 */
	public abstract ArrayList getNotInvoicedNotes(long customerId,
			ArrayList alNotesToExclude, long routeControlId, long plantId,
			java.sql.Date deliveryDate, boolean bIncludeBulkNotes,
			boolean bIncludeReturnData, boolean bIncludeIncompleteNotes,
			boolean bConsiderInvoiceDate) throws ServerArchipelException;

	/**
	 * With nine arguments ending in bConsiderInvoiceDate, this overload is chosen. Adding a
	 * boolean selects the bONPOs overload, and adding an ArrayList selects the
	 * packingNotesToExclude overload.
	 */
	public abstract ArrayList getNotInvoicedNotes(long customerId,
			long routeControlId, long plantId, java.sql.Date fromDate,
			java.sql.Date toDate, boolean bIncludeBulk,
			boolean bIncludeReturnData, int pnTypeId,
			boolean bConsiderInvoiceDate) throws ServerArchipelException;

	public abstract ArrayList getNotInvoicedNotes(long customerId,
			long routeControlId, long plantId, java.sql.Date fromDate,
			java.sql.Date toDate, boolean bIncludeBulk,
			boolean bIncludeReturnData, int pnTypeId,
			boolean bConsiderInvoiceDate, ArrayList packingNotesToExclude) throws ServerArchipelException;

	/**
	 * Differs from the overload above only by the includeContainer boolean placed before the
	 * exclusion list.
	 */
	public abstract ArrayList getNotInvoicedNotes(long customerId,
			long routeControlId, long plantId, java.sql.Date fromDate,
			java.sql.Date toDate, boolean bIncludeBulk,
			boolean bIncludeReturnData, int pnTypeId,
			boolean bConsiderInvoiceDate, boolean includeContainer, ArrayList packingNotesToExclude) throws ServerArchipelException;

	public abstract ArrayList getNotInvoicedNotes(long customerId,
			long routeControlId, long plantId, java.sql.Date deliveryDate,
			int pnTypeId, boolean bIncludeBulk) throws ServerArchipelException;

	/**
	 * Same as the previous overload plus a raw memorizedCustomers list.
	 */
	public abstract ArrayList getNotInvoicedNotes(long customerId,
			long routeControlId, long plantId, java.sql.Date deliveryDate,
			int pnTypeId, boolean bIncludeBulk, ArrayList memorizedCustomers) throws ServerArchipelException;

	/**
	 * The only getNotInvoicedNotes overload that filters purely by a raw list of ids, with no
	 * customer, route or date.
	 */
	public abstract ArrayList getNotInvoicedNotes(ArrayList packingNotesIds) throws ServerArchipelException;	
	
	public abstract ArrayList getNotInvoicedNotes(long customerId,
			long routeControlId, long plantId, java.sql.Date fromDate,
			java.sql.Date toDate, boolean bIncludeBulk,
			boolean bIncludeReturnData, int pnTypeId,
			boolean bConsiderInvoiceDate, boolean bONPOs) throws ServerArchipelException;

	public abstract boolean isNoteInvoiced(long packingNoteId)
			throws ServerArchipelException;

	public abstract boolean isNoteAlreadyCorrected(long pnId,
			long itCorrectingNoteId) throws ServerArchipelException;

	/**
	 * Pairs a raw id list with the InvoiceHeader object, so the header is passed whole rather than
	 * as an id.
	 */
	public abstract void setDeliveryNotesToInvoiced(ArrayList pnIdList,
			InvoiceHeader ih) throws ServerArchipelException;

	/**
	 * Returns a PersistentObject rather than a number, unlike getNoteNumber, which returns a long
	 * from a String key.
	 */
	public abstract PersistentObject getNextNoteNumber(long noteNumber,
			long plantDepartmentID) throws ServerArchipelException;

	public abstract ArrayList getNotesInfo(long customerId,
			ArrayList packingNoteIds, long routeControlId,
			java.sql.Date deliveryDate, java.sql.Date invoiceDate,
			boolean bIncludeBulkNotes) throws ServerArchipelException;

	/**
	 * Invoice dates are passed as Strings, not java.sql.Date, so their format is whatever the
	 * implementation parses.
	 */
	public abstract ArrayList getPackingNotesForRouteControls(ArrayList rCIds,
			String fromInvoiceDate, String toInvoiceDate, boolean bIncludeLineData) throws ServerArchipelException;

	/**
	 * Receives a DeliveryNoteProcessing instance from the caller and returns nothing.
	 */
	public abstract void processDeliveryNotesOnCompleteSettlement(
			long customerId, Date from, DeliveryNoteProcessing dnPrint)
			throws ServerArchipelException;

	public abstract long getNoteNumber(String strPKey)
			throws ServerArchipelException;

	public abstract PackingNote getLastNote(long annoFisc)
			throws ServerArchipelException;

	/**
	 * The note number range is given as two Strings, while customer, route, plant, department and
	 * consignment are longs and the type id is an int.
	 */
	public abstract ArrayList getNotesForConsignment(long customerId,
			Date deliveryDate, boolean bIncludeBulkNotes, long routeCId,
			long plantId, String notesFromNumber, String notesToNumber, int pnTypeId,
			boolean bIncludeEmptyNotes, long departmentId,
			long consignmentId) throws ServerArchipelException;

	/**
	 * pnTypeId is a long here but an int in getNotInvoicedNotes. An int argument widens
	 * automatically, while custSupplPNType stays an int.
	 */
	public abstract int getRemainingPNNotesForNotConsignment(long customerId,
			long routeCId, long plantId, Date deliveryDate,
			boolean bIncludeBulkNotes, long pnTypeId, long consignmentId,
			String notesFromNumber, String notesToNumber, int custSupplPNType,
			boolean bIncludeEmptyNotes, long saleTypeId)
			throws ServerArchipelException;

	public abstract void setNotesForConsignment(ArrayList pnIdsToUpdate,
			long mcId) throws ServerArchipelException;

	/**
	 * Declared with the fully qualified java.sql.Date. Because the imported Date is the same
	 * class, this overload and the one with bOnlyWithPLScheduled differ only by that trailing
	 * boolean.
	 */
	public abstract boolean arePackingNotesForCustomerRouteDate(
			long customerId, long routeControlId, java.sql.Date deliveryDate)
			throws ServerArchipelException;

	/**
	 * Takes two route control ids, routeControlId and routeControlId2, separated by the delivery
	 * date. departmentId is an int here, although department ids are longs elsewhere. The int
	 * result's meaning is set by the implementation.
	 */
	public abstract int updatePackingNotesForCustomerRouteDate(
			long customerId, long routeControlId, java.sql.Date deliveryDate,
			long routeControlId2, long plantId, int departmentId, long userId)
			throws ServerArchipelException;


	/**
	 * As in getPackingNotesForRouteControls, the date bounds are Strings.
	 */
	public abstract ArrayList getBundlePackingNotesForRouteControls(
			ArrayList routeControlIds, String fromDate, String toDate)
			throws ServerArchipelException;

	public abstract ArrayList getBundlePackingNotes(ArrayList rcIds, boolean bIncludeOrigin)
			throws ServerArchipelException;

	/**
	 * Takes a SQL where-clause as plain text in addition to the criteria. The overload further
	 * down drops that String and keeps only the criteria and a flag.
	 */
	public abstract ArrayList getDetailsCollection(String whereSQL,
			SelectionCriteria selectionCriteria, boolean bLoadLines)
			throws ServerArchipelException;

	/**
	 * The other updatePackingNotesForMoveStop overload takes stop ids and a delivery date instead
	 * of a customer id.
	 */
	public abstract void updatePackingNotesForMoveStop(long customerId,
			long fromStopId, RouteControl destinationRouteControl,
			int destinationStopNumber) throws ServerArchipelException;

	public abstract void updatePackingNotesForCancelStop(long stopId)
			throws ServerArchipelException;

	/**
	 * List form of the single-stop overload above. The raw ArrayList does not fix the id type.
	 */
	public abstract void updatePackingNotesForCancelStop(ArrayList stopIds) throws ServerArchipelException;	
	
	public abstract void updatePackingNotesForStopNumber(long stopId,
			int stopNumber) throws ServerArchipelException;

	/**
	 * One of the few list results with a generic element type, here PackingNote.
	 */
	public abstract ArrayList<PackingNote> getNotAssignedDelNotes(RouteControl rc) throws ServerArchipelException;

	public abstract void updatePackingNoteWithStop(long packingNoteID, Stop stop) throws ServerArchipelException;

	public abstract boolean existsBulkPackingNotes(long customerId, long departmentId) throws ServerArchipelException;

	/**
	 * The int parameter is the id of the packing note type, as in getNotInvoicedNotes.
	 */
	public abstract PackingNote getNotInvoicedPackingNote(long customerId,
			Date deliveryDate, int pnTypeId) throws ServerArchipelException;

	public abstract void setBulkPackingNote(long packingNoteId) throws ServerArchipelException;

	public abstract ArrayList getCollectionForCombo(
			SelectionCriteria selectionCriteria) throws ServerArchipelException;

	public abstract int getNumberOfAdditionalDeliveryNotes(long packingNoteId) throws ServerArchipelException;

	public abstract Date getDeliveryDate(long packingNoteId) throws ServerArchipelException;

	public abstract void lockPackingNotes(long packingNoteId) throws ServerArchipelException;

	/**
	 * The new status is passed as a long id rather than an enum or object.
	 */
	public abstract void updatePackingNoteStatus(long packingNoteId, long newStatusId) throws ServerArchipelException;
	
	/**
	 * Three updateInvoiceStatus overloads exist: this one with an explicit set-or-clear flag, one
	 * with only a raw list, and one with a single long id.
	 */
	public abstract void updateInvoiceStatus(ArrayList packingNotesIds, boolean bToSet) throws ServerArchipelException;

	public abstract ArrayList getOutstandingNotes(long customerId,
			long businessUnitID) throws ServerArchipelException;

	public abstract ArrayList getOutstandingNotInvoicedNotes(long customerId,
			long pkFiscalYear) throws ServerArchipelException;

	public abstract ArrayList getNotesForBulkConsignment(long customerId,
			Date bulkDateFrom) throws ServerArchipelException;

	/**
	 * Returns a double. The meaning of the unnamed boolean is fixed by the implementation.
	 */
	public abstract double getTheoreticalWeightOfPackingNote(long packingNoteId, boolean value) throws ServerArchipelException;

	public abstract boolean hasShortagesForReport(long packingNoteId) throws ServerArchipelException;
	
	/**
	 * The overload further down adds bGetLastPNInProgress. Both return a long id rather than a
	 * PackingNote.
	 */
	public abstract long getPackingNoteInProgress(long customerId, long routeCId, long plantId, Date deliveryDate, long specialDepartment, long packingNoteIdToIgnore)
			throws ServerArchipelException;

	public abstract long getRouteID(long packingNoteID) throws ServerArchipelException;

	public PackingNote getPackingNoteInfoForPrintingContainerLabels(long delNoteId) throws ServerArchipelException;

	public abstract ArrayList getAllForExportToPassePartout(java.sql.Date fromDatePN, java.sql.Date toDatePN) throws ServerArchipelException;

	public abstract void insertPackingNoteTax(PackingNoteTax taxToStore) throws ServerArchipelException;

	/**
	 * Shares the bSortedFromCompany flag with getBagTagsForPackingNotes.
	 */
	public abstract ArrayList getDeliveryNotesForAsciiPrinting(ArrayList packingNotesIds, boolean bSortedFromCompany) throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList even though the method also updates, so callers receive data back
	 * from the update.
	 */
	public abstract ArrayList updatePackingNoteForShowOnInvoiceAppendix(long packingNoteId, boolean bIsExchangeData) throws ServerArchipelException;

	/**
	 * The int OOC is passed alongside the whole PackingNote object.
	 */
	public abstract void updateOutOfCirculationHistoryForPackingNote(PackingNote packingNote, int OOC)
			throws ServerArchipelException;
	
	public boolean containsWiperBox(long delNoteId, boolean bIsReturn) throws ServerArchipelException;

	/**
	 * Same parameter and return shape as the BDE variant below. The two differ only in name.
	 */
	public abstract ArrayList getPackingNotesForWiperStickerBNL(ArrayList packingNotesIds) throws ServerArchipelException;

	public abstract ArrayList getPackingNotesForWiperStickerBDE(ArrayList packingNotesIds)  throws ServerArchipelException;

	public abstract boolean existOtherPNNotCompleted(long packingNoteId, List<String> list) throws ServerArchipelException;

	/**
	 * Returns a String built from a Stop, Plant and RouteControl plus a caller-supplied double
	 * factor.
	 */
	public abstract String getDelInfoForPDAEU(Stop stop, Plant plant, RouteControl rc, double equivalenceFactorBetweenKgAndBaskets) throws ServerArchipelException;

	/**
	 * The caller supplies both writers and the Plant, and the method returns a long count or id.
	 * It does not open its own output.
	 */
	public abstract long getPackingNotesForExportToDelNote(Plant plant, OutputStreamWriter osw, FileWriter fileWriter) throws ServerArchipelException;

	public abstract void updateExportedPackingNotes(Plant plant) throws ServerArchipelException;

	public abstract ArrayList getTransportArticlesForExternalRouteOptimization(long rcId, long plantId) throws ServerArchipelException;

	/**
	 * Declared without abstract, yet it is abstract like every other interface member.
	 */
	public void updateForExternalOptimizing(long packingNoteId, long transpArtId, long rcId, int sequence, long plantId)
			throws ServerArchipelException;

	/**
	 * Has the same parameter list, a SelectionCriteria and a boolean, as dynamicGetCollection
	 * further down. Only the method name separates them.
	 */
	public abstract ArrayList getDetailsCollection(
			SelectionCriteria selectionCriteria, boolean b)
			throws ServerArchipelException;

	/**
	 * Single-id counterpart of the list method below it.
	 */
	public abstract PackingNote getPackingNoteForContainerStickerLST(long packingNoteId) throws ServerArchipelException;

	public abstract ArrayList getPackingNotesForContainerStickerLST(ArrayList packingNotesIds) throws ServerArchipelException;

	public abstract boolean hasLinesWithPutup(long packingNoteId) throws ServerArchipelException;

	public abstract void automaticReplacementUnitex(ArrayList articleIds) throws ServerArchipelException;

	public abstract boolean verifyFinishedPacking(long packingNoteId) throws ServerArchipelException;

	public abstract PackingNote loadInfoForErrorMessage(long packingNoteId) throws ServerArchipelException;

	/**
	 * Returns the web-service struct type PackingNoteStruct directly rather than a DTO.
	 */
	public abstract PackingNoteStruct getNoteNumber_PDAInfo(long customerId, long plantId) throws ServerArchipelException;

	public abstract boolean packingNoteHasDeliverableLine(long packingNoteId) throws ServerArchipelException;

	public abstract boolean hasAnyLinesNotBulk(long packingNoteId) throws ServerArchipelException;

	public abstract void updatePackingNotesForMoveStop(long stopId, long originalStopId, RouteControl routeControl, int stopNumber, Date deliveryDate)
			throws ServerArchipelException;
	
	public void unlinkPNFromStop(long fromStopId) throws ServerArchipelException;

	public abstract ArrayList getCollectionFromVCreatePickListRscPnas(long routeControlId) throws ServerArchipelException;

	public abstract ArrayList getCollectionFromVCreatePickListRscPnps(long plantId, long rcId) throws ServerArchipelException;

	/**
	 * Returns an int whose meaning is set by the implementation.
	 */
	public abstract int updatePackingNoteForTruckLoadList(ArrayList packingNoteIds) throws ServerArchipelException;

	/**
	 * The origin is an int code.
	 */
	public abstract long getPackingNoteIDForinvoiceAndOrigin(long invoiceHeaderID, int origin)  throws ServerArchipelException;

	public abstract ArrayList getPackingNotesForInvoices() throws ServerArchipelException;

	public abstract void updateInvoiceStatus(ArrayList packingNoteIds) throws ServerArchipelException;

	public abstract void updateInvoiceStatus(long packingNoteId) throws ServerArchipelException;

	/**
	 * Takes a raw ArrayList of invoice ids but returns a typed ArrayList of Long.
	 */
	public abstract ArrayList<Long> getPackingNotesForDeletedTestInvoices(ArrayList invoiceIds) throws ServerArchipelException;

	public abstract boolean isPackingNoteOnPickList(long packingNoteId) throws ServerArchipelException;

	public abstract ArrayList getPackingNotesForExportPDS(long routeControlId) throws ServerArchipelException;

	public abstract ArrayList getPackingNotesForPrintingPackers(
			ArrayList purgedNoteList) throws ServerArchipelException;

	public abstract ArrayList getPackingNotesToMove(long stopID) throws ServerArchipelException;

	public abstract ArrayList getDeliveryNotesPerRouteControl(long routeControlId, boolean isDelNote) throws ServerArchipelException;

	public abstract boolean isPackingNoteLineOnPickList(long pnlId)
			throws ServerArchipelException;

	/**
	 * Identical parameter list to the criteria-only getDetailsCollection above.
	 */
	public abstract ArrayList dynamicGetCollection(
			SelectionCriteria selectionCriteria, boolean b)
			throws ServerArchipelException;

	public abstract boolean arePackingNotesForCustomerRouteDate(
			long customerId, long routeControlId, Date deliveryDate,
			boolean bOnlyWithPLScheduled) throws ServerArchipelException;

	/**
	 * Takes a PersistentObject rather than a PackingNote. The sibling storeNumberOfColliGivenPNL
	 * instead takes the count and the line key directly.
	 */
	public abstract void storeNumberOfColli(PersistentObject pn)
			throws ServerArchipelException;

	/**
	 * The boolean controls whether the invoice date may change along with the delivery date.
	 */
	public abstract void updatePackingNoteDeliveryDate(long pkDelNote, Date newDate, boolean canUpdateInvoiceDate) throws ServerArchipelException;

	/**
	 * Writing goes through the ExportDeliveryNoteToCSV object the caller passes, and nothing is
	 * returned.
	 */
	public abstract void loadAndExportPackingNotesToCSV(ArrayList packingNoteIds, ExportDeliveryNoteToCSV eDNtoCSV) throws ServerArchipelException;

	public abstract void storeNumberOfColliGivenPNL(int numberOfColli, long pkPackingNoteLine) throws ServerArchipelException;

	public abstract void updateSortBatchesForPN(long packingNoteId)	throws ServerArchipelException;

	public abstract ArrayList<PackingNote> getPackingNotesForWeb(
			SelectionCriteria selectionCriteria, long cId) throws ServerArchipelException;

	/**
	 * Result elements are the nested POEmailEntity type of SendReportsByEmail.
	 */
	public abstract ArrayList<SendReportsByEmail.POEmailEntity> getDeliveryNotesToBeSendByEmail(long customerId, ArrayList packingNoteIds) throws ServerArchipelException;

	public abstract boolean existsNewPackingNoteforDistribPoint(long customerDeliveryPointId, Date deliveryDate) throws ServerArchipelException;

	public abstract ArrayList<PackingNote> getPackingNotesForPackingAssistant(
			RouteControl routeControl, long customerId, long plantId) throws ServerArchipelException;

	/**
	 * Returns void, so whatever it produces can only reach the caller through the passed
	 * PackingNote or through stored data.
	 */
	public abstract void fillPackingNotesForPackingAssistant(
			PackingNote packingNote, long customerId, long plantId) throws ServerArchipelException;

	public abstract boolean getDepartmentEmailMayBeSent(long packingNoteId) throws ServerArchipelException;

	/**
	 * The overload below also takes an explicit signature key.
	 */
	public abstract void updatePackingNoteSignature(long packingNoteId) throws ServerArchipelException;

	public abstract void updatePackingNoteSignature(long packingNoteId,	long pkSignature) throws ServerArchipelException;

	public abstract PackingNote loadPackingNoteForContainerShipping(long packingNoteId) throws ServerArchipelException;

	/**
	 * Takes the new date, route control and stop together with plant and user ids, all in one
	 * call.
	 */
	public abstract void updateDeliveryDateAndRouteInfo(long delNoteId, Date newDate,
			long newRcId, long newStopId, long plantId, long userId) throws ServerArchipelException;

	public abstract Date getOldestCutoffDate(long val) throws ServerArchipelException;
	
	public abstract void setPackingNotesForRouteToSigned(long rcId, boolean signedPreviousValue) throws ServerArchipelException;

	public abstract ArrayList getRouteControlForSelectedDeliveryDate(Date initialDeliveryDate, ArrayList routeControlIds) throws ServerArchipelException;

	public abstract void updateStatusEmptyPackingNotes(ArrayList<Long> emptyNotesId) throws ServerArchipelException;

	public abstract ArrayList getCollectionForSalesOrders(SelectionCriteria cs)	throws ServerArchipelException;
	
	public abstract boolean isTransportCostCalculated(long packingNoteId) throws ServerArchipelException;

	public abstract ArrayList getPackingNotesForTransportCost(ArrayList packingNoteIds, Date fromDateOriginalInvoice, Date toDateOriginalInvoice) throws ServerArchipelException;

	/**
	 * This setter and its getter are the only members that declare no checked exception. Hashtable
	 * rejects null keys and values, so a map passed here cannot contain nulls.
	 */
	public abstract void setBtCreatedPerCust(Hashtable btCreatedPerCust);

	public abstract Hashtable getBtCreatedPerCust();

	/**
	 * Takes a RouteControl object, whereas the next method takes a raw list of route control ids.
	 * Both take String date bounds.
	 */
	public abstract ArrayList getBagTagsForRouteControl(RouteControl rc, String fromDeliveryDate, String toDeliveryDate) throws ServerArchipelException;

	public abstract ArrayList getBagTagsForRouteControls(ArrayList routeControlIds, String fromDeliveryDate, String toDeliveryDate) throws ServerArchipelException;

	public abstract ArrayList getBagTagsForPackingNotes(ArrayList packingNotesIds, boolean bSortedFromCompany) throws ServerArchipelException;

	/**
	 * Receives the report sender and the archiving processor from the caller, along with the
	 * printed note key.
	 */
	public abstract void exportToSaperionPDFArchiving(SendReportsFromServer SRFS, long pkPrintedPackingNote, 	ProcessSaperionPDFArchiving pspa) throws ServerArchipelException;
	
	/**
	 * Takes a PackingNote and returns a PackingNote. Use the returned reference rather than
	 * assuming the argument was filled in.
	 */
	public abstract PackingNote loadPackingNoteStatus(PackingNote packingNote)
			throws ServerArchipelException;

	public abstract void unlockPackingNote(long packingNoteId)
			throws ServerArchipelException;

	public abstract boolean isPackingNoteLockedByAnotherWorkstation(long pkPackingNote, long pkWorkstation) throws ServerArchipelException;

	public abstract void updatePackingNoteWithStopForDelivery(long packingNoteId, Stop stopSelected) throws ServerArchipelException;

	public abstract long getPackingNoteInProgress(long customerId, long routeCId, long plantId, Date deliveryDate, long specialDepartment,
			long packingNoteIdToIgnore, boolean bGetLastPNInProgress) throws ServerArchipelException;

	/**
	 * Returns a raw HashMap, so key and value types are set by the implementation.
	 */
	public abstract HashMap getVisitedDays(long customerId, long plantId,
			long rcId, long stopId) throws ServerArchipelException;

	/**
	 * Returns a long, while the similarly named existsPackingNoteForDistributionPoint overloads
	 * return a PackingNote.
	 */
	public abstract long existsPackingNoteForDistribPoint(long distrPointId, long plantId) throws ServerArchipelException;

	/**
	 * plantDepartmentIdList is a single long value despite its name, as in
	 * getExistingPackingNoteforPackingTS.
	 */
	public abstract PackingNote getPNForCRBLWorkstationPlantDep(long pkWorkstation, long plantDepartmentIdList) throws ServerArchipelException;

	public abstract PackingNote getPackingNoteByNumber(long noteNumber) throws ServerArchipelException;

	public abstract ArrayList getVisitedDaysForDeliveryPoint(long stopId,
			Date inWeekDate, Date finWeekDate, long pkPlant) throws ServerArchipelException;

	/**
	 * The key is passed as a String named pkString.
	 */
	public abstract long getLatestPNForPackingTS(String pkString, long pkPlant)
			throws ServerArchipelException;

	public abstract long getExistingPackingNoteforPackingTS(long customerId,
			long pkPlant, long plantDepartmentIdList, Date deliveryDate) throws ServerArchipelException;

	public abstract int getServiceDaysForPackingNoteProdDate(long pkDelNote)
			throws ServerArchipelException;

	public abstract void updatePNProductionDate(long pkDelNote, Date prodDate)
			throws ServerArchipelException;

	/**
	 * Parameters resemble those of getPackingNote, but a boolean bbulk takes the place of plantId.
	 */
	public abstract PackingNote getPackingNoteFound(long customerId, Date deliveryDate, int pnType,
			long routeControlId, boolean bbulk) throws ServerArchipelException;

	/**
	 * Returns a Workstation. markInProcess chooses whether the note is being marked or released.
	 */
	public abstract Workstation updateInProcessAtWorkstation(long pkPackingNote,
			long pkWorkstation, boolean markInProcess)
			throws ServerArchipelException;

	public abstract long getDeliveryPointID(long pkPackingNote)
			throws ServerArchipelException;

	public abstract ArrayList<PackingNote> getPackingNotesForStop(Stop stop) throws ServerArchipelException;

	public abstract ArrayList<PackingNote> getNotesInProgressAfterDate(long customerId, Date deliveryDate, long routeControlId, long destinationPlantId, long specialDepPN)
			throws ServerArchipelException;

	public abstract List<DeliveryPickUpDTO> getDelPickUpInfoForRAMobile(
			String barcodeP) throws ServerArchipelException;

	/**
	 * Elements are boxed Boolean values, so unboxing a null element would throw
	 * NullPointerException.
	 */
	public abstract ArrayList<Boolean> existNotesForCancelStop(long stopId) throws ServerArchipelException;

	public abstract ArrayList<PackingNote> getAllLinkedNotes(
			long justCreatedStopId) throws ServerArchipelException;

	public abstract void updateLinkedNotes(
			PackingNote creationSourcePackingNote)
			throws ServerArchipelException;

	public abstract void updateCustomerPN(PackingNote creationSourcePackingNote) throws ServerArchipelException;

	/**
	 * Takes a boxed Long rather than a primitive id, so a null argument compiles at the call site.
	 */
	public void updateStatusCustomerPackingNote(Long id) throws ServerArchipelException;

	public boolean isLinkedToCustomerPackingNote(long linkedToPackingNoteId) throws ServerArchipelException;

	public boolean isCustomerPNWithProcessedLinkedNotes(
			long customerPackingNoteId) throws ServerArchipelException;

	public void updateStatusCustomerPackingNoteWhenAllLinkedCancelled(
			ArrayList toUpdate) throws ServerArchipelException;

	public void updateDeliveredQtyCustomerPackingNote(Long id)
			throws ServerArchipelException;

	/**
	 * Throws SQLException rather than ServerArchipelException. Callers must catch or declare
	 * java.sql.SQLException.
	 */
	public long getNumberOfExtraBags(long pknote, int bagType)
			throws SQLException;
	
	/**
	 * This method and the next two handle RecallPNLCBean records and also throw SQLException.
	 */
	public abstract ArrayList<RecallPNLCBean> getPackContentsForCreatePackingNote(PackingNoteLine pnl) throws SQLException;

	/**
	 * Returns an int rather than void, unlike the insert method that follows.
	 */
	public abstract int updatePackContentsForCreatePackingNote(RecallPNLCBean pcb) throws SQLException;

	public abstract void insertPackContentsForCreatePackingNote(RecallPNLCBean pcb) throws SQLException;

	public abstract ArrayList<DTOPackingNote> getPrePackingNotesForLinenSmoothener(SelectionCriteria selectionCriteria) throws ServerArchipelException;

	public abstract ArrayList<DTOLinenSmoothenerQuantities> getReduceQuantitiesForLinenSmoothener(ArrayList<Long> packingNoteIds, SelectionCriteria selectionCriteria) throws ServerArchipelException;

	/**
	 * Returns a String naming a customer for the given note ids and reduce factor.
	 */
	public abstract String getCustomerWithWrongReduceFactor(ArrayList<Long> packingNoteIds, int reduceFactor) throws ServerArchipelException;

	public abstract void updatePrePackingNotes(List<Long> toUpdate) throws ServerArchipelException;

	public abstract String getNoteNumbers(ArrayList<Long> packingNoteIds) throws ServerArchipelException;

	/**
	 * Takes a list of note numbers and returns DTONumber values.
	 */
	public abstract List<DTONumber> getBulkPackingNotes(List<Long> packingNumbers) throws ServerArchipelException;
	
	public abstract List<Long> getChildNotesForBulkPackingNotes(List<Long> bulkNumbers) throws ServerArchipelException;

	/**
	 * The bulk note is passed as a long updateBulkNote. The companion
	 * updatePakingNoteWithBulkPackingNoteNull takes only the note.
	 */
	public abstract void updatePakingNoteWithBulkPackingNote(PackingNote packingNote, long updateBulkNote) throws ServerArchipelException;
	
	public abstract PackingNote getBulkPackingNoteForChild(long childNote) throws ServerArchipelException;

	public abstract void updatePackingNoteSignatureForDelNotes(long packingNoteId, String signatureName) throws ServerArchipelException;

	public abstract boolean hasDeliveryScansForPackingNote(long packingNoteId) throws ServerArchipelException;

	public abstract void updatePakingNoteWithBulkPackingNoteNull(PackingNote packingNote) throws ServerArchipelException;

	public abstract boolean isPrePackingNote(long delNoteId) throws ServerArchipelException;

	/**
	 * Has exactly the same nine parameter types, in the same order, as the first
	 * getNotInvoicedNotes overload. A call meant for one compiles against the other, so check the
	 * method name.
	 */
	public abstract ArrayList getNotInvoicedNotesAlsoFromOtherRC(
			long customerId, ArrayList alNotesToExclude, long routeControlId,
			long plantId, java.sql.Date deliveryDate, boolean bIncludeBulkNotes,
			boolean bIncludeReturnData, boolean bIncludeIncompleteNotes, boolean bConsiderInvoiceDate) throws ServerArchipelException;

	public abstract boolean canPrintPackingNote(long packingNoteId) throws ServerArchipelException;

	public abstract PackingNote existsPackingNoteForDistributionPoint(
			long distrPointId, long plantId, Date dateTimeBulk) throws ServerArchipelException;

	/**
	 * Same as the overload above plus bIncludeBulk.
	 */
	public abstract PackingNote existsPackingNoteForDistributionPoint(long distrPointId, long plantId, Date dateTimeBulk, boolean bIncludeBulk)
			throws ServerArchipelException;

	public abstract void batchUpdatePackingNotesForCustomerRouteDate(ArrayList<Stop> stops) throws ServerArchipelException;

	public abstract PackingNote getPackingNoteForExchangeCart(
			ExchangeCart exchangeCart, Date deliveryStartDate) throws ServerArchipelException;

	/**
	 * The cart weight is passed as a String, not a number.
	 */
	public abstract void updatePackingNoteForExchangeCart(long packingNoteId, String cartWeight) throws ServerArchipelException;

	public abstract void loadDetailsForContainerScan(PackingNote packingNote) throws ServerArchipelException;

	/**
	 * Takes homePlanId before homeRcId, whereas isStandardDeliveryProcessedOnPackingNote takes
	 * homeRcId before homePlanId. Both are longs, so swapping them compiles.
	 */
	public abstract PackingNote existsPackingnoteForPLPC(long customerId, Date deliveryDate, long homePlanId, long homeRcId, long pkPackingNoteType) throws ServerArchipelException;

	public abstract List<LAPackingNoteHeaderDTO> getLastPackingNotesForCustomer(long customerId) throws ServerArchipelException;

	public abstract List<Date> getLastTwoDeliveryDaysForCustomer(long customerId, long plantId) throws ServerArchipelException;

	/**
	 * The date range comes first, ahead of the customer and plant ids.
	 */
	public abstract List<LAPackingNoteHeaderDTO> getPackingNotesForLastTwoDeliveryDaysForCustomer(Date firstDate, Date lastDate, long customerId, long plantId) throws ServerArchipelException;

	/**
	 * Pairs a typed customer id with a raw list of packing notes.
	 */
	public abstract List<LAPackingNoteItemDTO> getPackingNotesItemsForCustomerAndDeliveryNotes(long customerId, ArrayList packingNoteList) throws ServerArchipelException;

	public abstract void recordEmployeeDN(long employeeId, long packingNoteId) throws ServerArchipelException;

	public abstract void blockOutscanForAllLinkedToCustomerPackingNote(
			long fromDeliveryNoteID) throws ServerArchipelException;

	public abstract void blockOutscanForCustomerPackingNote(
			long packingNoteId) throws ServerArchipelException;

	public abstract long getPNLinkedToCustomerPackingNote(
			long fromDeliveryNoteID) throws ServerArchipelException;

	public abstract boolean existsNotInvoicedDeliveryNote(long customerId,
			long procFiscalYear, Date sqlDate, int delNoteTypePLPC) throws ServerArchipelException;

	/**
	 * Note the homeRcId, homePlanId order, which is the reverse of existsPackingnoteForPLPC.
	 */
	public abstract boolean isStandardDeliveryProcessedOnPackingNote(long customerId, Date deliveryDate, int packingNoteTypeId, long homeRcId, long homePlanId)
			throws ServerArchipelException;

	public abstract ArrayList<TransportArticle> getAllTransportArticles() throws ServerArchipelException;

	/**
	 * Keyed by a single cleanroom batch id and returns a typed list of PackingNote.
	 */
	public abstract ArrayList<PackingNote> getPackingNotesForCleanroomBatch(long cleanroomBatchID) throws ServerArchipelException;
}
