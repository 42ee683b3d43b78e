package obvatia.dal.scan;

import obvatia.bl.scan.UniqueItemLoss;
import obvatia.dal.IPersistenceDelegate;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import obvatia.exceptions.ServerArchipelException;

public interface IPDUniqueItemLoss extends IPersistenceDelegate<UniqueItemLoss> {

	/**
	 * The customer's lost items from the start date to the end date not invoiced yet, for the pool loss method: key
	 * the cost center id (Long), value the losses ({@link UniqueItemLoss}) of that cost center.
	 */
	HashMap getUniqueItemLossToInvoice(long customerID, Date startDate, Date endDate, int lossForPoolMethod) throws ServerArchipelException;

	/** Marks the losses as invoiced by the invoice: charged to the pool (pool) or credited. */
	void setLinesInvoiced(ArrayList uniqueItemLosses, long invoiceHeaderID, boolean pool) throws ServerArchipelException;
}
