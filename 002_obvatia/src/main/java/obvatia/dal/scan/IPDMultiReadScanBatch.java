package obvatia.dal.scan;

import obvatia.bl.scan.MultiReadDirectIssuePoolBatchContents;
import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/** The multi-read scan batches and the codes validated in them (MULTIREADSCANBATCH, MULTIREADBATCHCONTENTS). */
public interface IPDMultiReadScanBatch extends IPersistenceDelegate<MultiReadScanBatch> {

	/** Whether a unique item carries the ID code. */
	boolean existsIDCode(String idCode) throws ServerArchipelException;

	/** The product of the unique item that carries the ID code; -1 when none does. */
	long getProductID(String idCode) throws ServerArchipelException;

	/** The unique item that carries the ID code, with its customer, distribution point, product, size and finishing method; null when none does. */
	UniqueItemPool getUniqueItem(String idCode) throws ServerArchipelException;

	/** Records one validated code in the sub-batch of its batch. */
	void createContents(MultiReadScanBatch batch, MultiReadDirectIssuePoolBatchContents contents, boolean container, boolean virtualBundle) throws ServerArchipelException;

	/** The contents of the batch, one row a reason and validation state, its quantity the number of distinct codes. */
	ArrayList<Object> getContents(long batchID) throws ServerArchipelException;

	/** The codes validated in the batch, each once in the order they were first read, with the code of its unique item's product. */
	ArrayList<Object> getContentsPerIDCode(long batchID) throws ServerArchipelException;

	/** Marks the approved contents of the batch with one of the codes as processed; returns how many were. */
	int markProcessed(long batchID, String idCode) throws ServerArchipelException;

	/** The number of distinct approved codes of the batch that were validated for virtual bundles. */
	int countVirtualBundles(long batchID) throws ServerArchipelException;
}
