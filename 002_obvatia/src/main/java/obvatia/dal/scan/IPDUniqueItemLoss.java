/*
 * Declares unique item loss persistence: collecting a customer's pool losses to invoice, grouped
 * by invoice line type, and marking them invoiced as pool charges or credits.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.UniqueItemLoss;
import obvatia.dal.IPersistenceDelegate;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import obvatia.exceptions.ServerArchipelException;

/**
 * Both methods use raw HashMap and ArrayList, so the element types rest only on the comments:
 * Integer keys, UniqueItemLoss elements.
 */
public interface IPDUniqueItemLoss extends IPersistenceDelegate<UniqueItemLoss> {

	/**
	 * The customer's lost pool items to invoice up to the end date (with loss method 1 from the start date on): key the
	 * invoice line type (Integer), 37 the losses ({@link UniqueItemLoss}) to charge, 38 those found again to credit.
	 */
	HashMap getUniqueItemLossToInvoice(long customerID, Date startDate, Date endDate, int lossForPoolMethod) throws ServerArchipelException;

	/** Marks the losses as invoiced by the invoice: charged to the pool (pool) or credited. */
	void setLinesInvoiced(ArrayList uniqueItemLosses, long invoiceHeaderID, boolean pool) throws ServerArchipelException;
}
