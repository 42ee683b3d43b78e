package obvatia.dal.pwb;

import obvatia.bl.pwb.Batch;
import obvatia.dal.IPersistenceDelegate;
import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link Batch}.
 */
public interface IPDBatch extends IPersistenceDelegate<Batch> {

	/** Stamps the batches ({@link Batch}) with the time their direct invoice was made. */
	void updateDirectInvoiceTimestamp(ArrayList batches) throws ServerArchipelException;
}
