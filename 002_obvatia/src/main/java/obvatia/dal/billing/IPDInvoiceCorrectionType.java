/*
 * Persistence for invoice correction types, adding an untyped map of every type's code keyed by
 * its ID.
 */
package obvatia.dal.billing;

import java.util.HashMap;

import obvatia.bl.billing.InvoiceCorrectionType;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDInvoiceCorrectionType extends IPersistenceDelegate<InvoiceCorrectionType> {

	HashMap allInvoiceCorrectionTypesCodePerID() throws ServerArchipelException;

}
