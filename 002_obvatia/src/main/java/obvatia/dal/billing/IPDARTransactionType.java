/*
 * Persistence for accounts-receivable transaction types, adding a lookup by debit-or-credit string
 * and type number that returns a PersistentObject.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.ARTransactionType;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDARTransactionType extends IPersistenceDelegate<ARTransactionType> {

	PersistentObject getARTransactionType(String debitCredit, int type) throws ServerArchipelException;

}
