/*
 * Declares the persistence of cleanroom batches and their detail rows. It lists batches and
 * details for the client, sets status, counts and sterilization dates, records scans out, and
 * flags items by ID code. The detail counts work together: the implementation derives a row's
 * difference as count in minus count out plus scans in minus scans out, and autocompleteCountOut
 * raises count out to close that gap.
 */
package obvatia.dal.ors;

import java.sql.Date;
import java.util.ArrayList;

import obvatia.bl.ors.CleanroomBatch;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTOCode;
import obvatia.dto.ors.DTOCleanroomBatch;
import obvatia.dto.ors.DTOCleanroomBatchDetails;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link CleanroomBatch}, and the
 * counts and scans of each distribution point of a batch (CLEANROOMBATCHDETAIL).
 */
public interface IPDCleanroomBatch extends IPersistenceDelegate<CleanroomBatch> {

	/** The batches matching the criteria, as the client lists them. */
	ArrayList<DTOCleanroomBatch> getCleanroomBatches(SelectionCriteria sc) throws ServerArchipelException;

	/** The detail rows matching the criteria (CLEANROOMBATCH_ID), with their customer, department and distribution point. */
	ArrayList<DTOCleanroomBatchDetails> getCleanroomBatchDetails(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Stores the new status on the batch, along with the current user and time.
	 */
	void updateBatchStatus(long cleanroomBatchID, int batchStatus) throws ServerArchipelException;

	/**
	 * Overwrites the row's count out, with no check against its counts in or its scans.
	 */
	void updateCountOut(long cleanroomBatchDetailID, int countOut) throws ServerArchipelException;

	/** Sets the count out of the row to its count in plus its scans in less its scans out, where that is more. */
	void autocompleteCountOut(long cleanroomBatchDetailID) throws ServerArchipelException;

	/**
	 * Stores the date on one detail row; getSterilizationDate reads the latest date over a batch
	 * and point.
	 */
	void updateSterilizationDate(long cleanroomBatchDetailID, Date sterilizationDate) throws ServerArchipelException;

	/** The sterilization date of the batch's items for the distribution point; null when none is known. */
	Date getSterilizationDate(long cleanroomBatchID, long distributionPointID) throws ServerArchipelException;

	/** Whether a distribution point of the customer has a standard delivery that is delivered sterile. */
	boolean isDeliveredSterile(long customerID) throws ServerArchipelException;

	/**
	 * Counts the item with the ID code as scanned out of the batch, on the row of the distribution point, or, for
	 * -1, on the first row of the item's customer; false when the batch has no such row.
	 */
	boolean addScanOut(long cleanroomBatchID, String idCode, long distributionPointID) throws ServerArchipelException;

	/** The flags (FLAG) that an item can be given: id and code. */
	ArrayList<DTOCode> getFlags() throws ServerArchipelException;

	/** Puts the flag on the item with the ID code; false when no item has that code. */
	boolean addUniqueItemFlag(String idCode, long flagID) throws ServerArchipelException;
}
