/*
 * Persistence for cash applications, adding a lookup of the one that links a given debit and
 * credit transaction.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.CashApplication;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCashApplication extends IPersistenceDelegate<CashApplication> {

	CashApplication getExistingCashApplication(long debitARTransactionID, long creditARTransactionID) throws ServerArchipelException;

}
