/*
 * Adds accounts-receivable transaction queries to the generic delegate: lookup by ID, children of
 * a parent, open items up to a cut-off date, the last collected one, and resetting export flags.
 * The lists are untyped ArrayLists, so callers cast their elements.
 */
package obvatia.dal.billing;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.billing.ARTransaction;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDARTransaction extends IPersistenceDelegate<ARTransaction> {

	ArrayList getARTransForAragingControl(SelectionCriteria sc) throws ServerArchipelException;
	ARTransaction getARTransactionByID(long id) throws ServerArchipelException;
	ArrayList getAllChildTransactions(long parentID, int transactionType) throws ServerArchipelException;
	/**
	 * This overload selects by customer and transaction type; the next one selects by debtor and
	 * delivery customer instead and has no limit flag.
	 */
	ArrayList getAllOpenTransactions(long customerID, int transactionType, Date cutOffDate, boolean onlyDebits, boolean limitToCutOffDate) throws ServerArchipelException;
	ArrayList getAllOpenTransactions(long debtorID, long delToCustomerID, Date cutOffDate, boolean onlyDebits) throws ServerArchipelException;
	ARTransaction getLastCollectedARTransaction(long customerID, boolean isWMU) throws ServerArchipelException;
	long getMaxInvNumberForDebitsInApplyCash(ArrayList<Long> debitIDs) throws ServerArchipelException;
	void resetExportedFlag(ArrayList transactions, boolean withChildTransactions) throws ServerArchipelException;

	/** The open transactions of the debtor for the delivery customer that a cash-on-delivery invoice carries, with the amount applied to each. */
	ArrayList getOutstandCashDelayTransactions(long debtorID, long customerID) throws ServerArchipelException;
}
