/*
 * Declares the operations a client can call on the cleanroom manager. These cover listing batches
 * and their rows per distribution point, writing counts out by hand or by autocomplete, and
 * completing a batch. They also cover outscanning and flagging items, and the sterilization-date
 * checks used by soil counting. OrsMgr implements it by passing the calls to the cleanroom batch
 * data layer.
 */
package obvatia.bl.ors;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.SoilLine;
import obvatia.dto.DTOCode;
import obvatia.dto.ors.DTOCleanroomBatch;
import obvatia.dto.ors.DTOCleanroomBatchDetails;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * What the client asks of the OR-set (cleanroom) manager: cleanroom batches and the sterilization
 * dates of soil counts.
 */
public interface IOrsMgr {

	<T extends PersistentObject> T genericLoad(long iD, Class<T> c) throws ServerArchipelException;

	/** The batches matching the criteria (e.g. BATCHSTATUS), by batch number. */
	ArrayList<DTOCleanroomBatch> getCleanroomBatches(SelectionCriteria sc) throws ServerArchipelException;

	/** The counts and scans of each distribution point of a batch (criteria on CLEANROOMBATCH_ID). */
	ArrayList<DTOCleanroomBatchDetails> getCleanroomBatchDetails(SelectionCriteria sc) throws ServerArchipelException;

	/** Stores the counts out of the rows. */
	void updateCleanroomBatchCountsOut(ArrayList<DTOCleanroomBatchDetails> cleanroomBatchDetails) throws ServerArchipelException;

	/** Marks the cleanroom batch as completed. */
	void updateBatchStatusToCompleted(long cleanroomBatchID) throws ServerArchipelException;

	/**
	 * Completes the counts out of the rows and marks the batch autocompleted without any
	 * sterilization date; OrsMgr passes null to the three-argument form, so no row gets a date.
	 */
	void updateCleanCountDeliveryForAutocomplete(long cleanroomBatchID, ArrayList<DTOCleanroomBatchDetails> productsToAutocomplete)
			throws ServerArchipelException;

	/** As updateCleanCountDeliveryForAutocomplete; the rows that need sterilization get the date of their sterilization run. */
	void updateCleanCountDeliveryForAutocomplete(long cleanroomBatchID, ArrayList<DTOCleanroomBatchDetails> productsToAutocomplete,
			Date sterilizationDate) throws ServerArchipelException;

	/**
	 * True only when at least one soil line was counted and the customer gets deliveries sterile;
	 * an empty list gives false whatever the customer.
	 */
	boolean isSterilizationDateRequired(List<SoilLine> countedSoilLines, long customerID) throws ServerArchipelException;

	/**
	 * The date is given as milliseconds since the epoch, with 0 meaning that none is stored, so
	 * the value crosses to the client as a plain long.
	 */
	long getSterilizationDateIfRequired(long cleanroomBatchID, long distributionPointID) throws ServerArchipelException;

	/**
	 * Counts the scanned item out of the batch, for the distribution point (pool items) or, for -1, for its own
	 * customer; refused when the batch holds no such row.
	 */
	void outscanItemForCleanroomBatch(long cleanroomBatchID, String idCode, long distributionPointID) throws ServerArchipelException;

	/** The flags that a flag scan can put on an item. */
	ArrayList<DTOCode> getFlags() throws ServerArchipelException;

	/** Puts the flag on the scanned item; refused for an unknown ID code. */
	void flagItem(String idCode, long flagID) throws ServerArchipelException;
}
