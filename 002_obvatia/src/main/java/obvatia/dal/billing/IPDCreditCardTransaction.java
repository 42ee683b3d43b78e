/*
 * Generic persistence for CreditCardTransaction, adding nothing beyond IPersistenceDelegate.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.CreditCardTransaction;
import obvatia.dal.IPersistenceDelegate;

public interface IPDCreditCardTransaction extends IPersistenceDelegate<CreditCardTransaction> {



}
