package obvatia.dal.pwb;

import obvatia.bl.pwb.ClientInvoiceCategory;
import obvatia.dal.IPersistenceDelegate;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link ClientInvoiceCategory}.
 */
public interface IPDClientInvoiceCategory extends IPersistenceDelegate<ClientInvoiceCategory> {
}
