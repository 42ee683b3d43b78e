/*
 * Persistence for finance charges, adding a customer's latest cut-off date, the customer's
 * outstanding charges, and a call that stamps charges with a processed date.
 */
package obvatia.dal.billing;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.billing.FinanceCharge;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDFinanceCharge extends IPersistenceDelegate<FinanceCharge> {

	Date getMaxCutOffDateForCustomer(long customerID) throws ServerArchipelException;
	/**
	 * The overload below takes an invoice header ID in place of this flag.
	 */
	ArrayList getOutstandingFinanceChargesForCustomer(long customerID, boolean onlyThisCustomer) throws ServerArchipelException;
	ArrayList getOutstandingFinanceChargesForCustomer(long customerID, long invoiceHeaderID) throws ServerArchipelException;

	/** Marks the finance charges processed on the date (they are on an invoice of that date). */
	void setDateProcessed(ArrayList financeCharges, Date dateProcessed) throws ServerArchipelException;

}
