/*
 * Serves the cleanroom batch operations by passing each call to the cleanroom batch data layer.
 * Its own work is limited to looping over detail rows, changing the batch status and turning a
 * false result into an error. Methods that write run with doCommit, so their changes are committed
 * together; reads run in the class-level transaction. Autocomplete fills each row's count out, and
 * its sterilization date when one is asked for, before setting the batch status to autocompleted.
 */
package obvatia.bl.ors;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

import obvatia.bl.GenericManager;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.SoilLine;
import obvatia.dal.AbsTransactional;
import obvatia.dal.ors.IPDCleanroomBatch;
import obvatia.dto.DTOCode;
import obvatia.dto.ors.DTOCleanroomBatch;
import obvatia.dto.ors.DTOCleanroomBatchDetails;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

/**
 * The OR-set (cleanroom) manager that the client calls: the cleanroom batch details dialog and the soil count lines
 * call its own methods.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class OrsMgr extends GenericManager implements IOrsMgr {

	/**
	 * The single data-layer object that every method here uses.
	 */
	private IPDCleanroomBatch pdCleanroomBatch;

	/** The object of class c with the id (the interface gives it the caller's type). */
	@Override
	@AbsTransactional
	public PersistentObject genericLoad(long iD, Class c) throws ServerArchipelException {
		// The override does nothing beyond calling the superclass, so it carries this class's
		// transaction annotation while the superclass does the loading.
		return super.genericLoad(iD, c);
	}

	public ArrayList<DTOCleanroomBatch> getCleanroomBatches(SelectionCriteria sc) throws ServerArchipelException {
		return pdCleanroomBatch.getCleanroomBatches(sc);
	}

	public ArrayList<DTOCleanroomBatchDetails> getCleanroomBatchDetails(SelectionCriteria sc) throws ServerArchipelException {
		return pdCleanroomBatch.getCleanroomBatchDetails(sc);
	}

	@AbsTransactional(doCommit = true)
	public void updateCleanroomBatchCountsOut(ArrayList<DTOCleanroomBatchDetails> cleanroomBatchDetails) throws ServerArchipelException {
		// Does one update per row, all in the same committed transaction, so an empty list writes
		// nothing. The row's id and count out are used as they come, with no check here.
		for (DTOCleanroomBatchDetails details : cleanroomBatchDetails) {
			pdCleanroomBatch.updateCountOut(details.getID(), details.getCountOut());
		}
	}

	@AbsTransactional(doCommit = true)
	public void updateBatchStatusToCompleted(long cleanroomBatchID) throws ServerArchipelException {
		pdCleanroomBatch.updateBatchStatus(cleanroomBatchID, CleanroomBatch.STATUS_COMPLETED);
	}

	@AbsTransactional(doCommit = true)
	public void updateCleanCountDeliveryForAutocomplete(long cleanroomBatchID, ArrayList<DTOCleanroomBatchDetails> productsToAutocomplete)
			throws ServerArchipelException {
		// Passing null makes the sterilization step below skip every row.
		updateCleanCountDeliveryForAutocomplete(cleanroomBatchID, productsToAutocomplete, null);
	}

	/** The counts out of the rows are completed from their counts and scans, and the batch is marked autocompleted. */
	@AbsTransactional(doCommit = true)
	public void updateCleanCountDeliveryForAutocomplete(long cleanroomBatchID, ArrayList<DTOCleanroomBatchDetails> productsToAutocomplete,
			Date sterilizationDate) throws ServerArchipelException {
		// Rows are completed one by one before the status change, so the batch is marked
		// autocompleted only after the loop has run through without throwing.
		for (DTOCleanroomBatchDetails details : productsToAutocomplete) {
			pdCleanroomBatch.autocompleteCountOut(details.getID());
			// Both conditions are needed. A row that needs sterilization gets no date when none
			// was given, and a given date is not written to rows that need none.
			if (sterilizationDate != null && details.isSterilizationRequired()) {
				pdCleanroomBatch.updateSterilizationDate(details.getID(), ABSUtil.getDateClear(sterilizationDate));
			}
		}
		// Sets status 8 even when the list is empty.
		pdCleanroomBatch.updateBatchStatus(cleanroomBatchID, CleanroomBatch.STATUS_AUTOCOMPLETED);
	}

	/** A date is asked when something was counted for a customer that gets deliveries sterile. */
	public boolean isSterilizationDateRequired(List<SoilLine> countedSoilLines, long customerID) throws ServerArchipelException {
		// The empty check comes first, so no data-layer call is made when nothing was counted. For
		// example, an empty list for a customer who gets deliveries sterile still gives false.
		return !countedSoilLines.isEmpty() && pdCleanroomBatch.isDeliveredSterile(customerID);
	}

	/** The sterilization date that the batch's run gave the distribution point's items, in milliseconds; 0 when none. */
	public long getSterilizationDateIfRequired(long cleanroomBatchID, long distributionPointID) throws ServerArchipelException {
		Date sterilizationDate = pdCleanroomBatch.getSterilizationDate(cleanroomBatchID, distributionPointID);
		// 0 stands for "no date", so a caller cannot tell it apart from a date at the epoch
		// itself.
		return sterilizationDate == null ? 0 : sterilizationDate.getTime();
	}

	@AbsTransactional(doCommit = true)
	public void outscanItemForCleanroomBatch(long cleanroomBatchID, String idCode, long distributionPointID) throws ServerArchipelException {
		// A false result from addScanOut means the batch has no matching row for the code. The
		// error text is the bundle message followed by the scanned code.
		if (!pdCleanroomBatch.addScanOut(cleanroomBatchID, idCode, distributionPointID)) {
			throw new ServerArchipelException(getResourceBundle().getString("msgItemNotInCleanroomBatch") + " " + idCode);
		}
	}

	public ArrayList<DTOCode> getFlags() throws ServerArchipelException {
		return pdCleanroomBatch.getFlags();
	}

	@AbsTransactional(doCommit = true)
	public void flagItem(String idCode, long flagID) throws ServerArchipelException {
		// Works the same way as the outscan check: false from the data layer means the ID code is
		// unknown.
		if (!pdCleanroomBatch.addUniqueItemFlag(idCode, flagID)) {
			throw new ServerArchipelException(getResourceBundle().getString("msgUnknownIDCode") + " " + idCode);
		}
	}
}
