/*
 * Persistence for invoice line subtypes, adding the description of a subtype within a line type in
 * a language.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceLineSubType;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDInvoiceLineSubType extends IPersistenceDelegate<InvoiceLineSubType> {

	String getDescription(int subType, long invoiceLineTypeID, long languageID) throws ServerArchipelException;

}
