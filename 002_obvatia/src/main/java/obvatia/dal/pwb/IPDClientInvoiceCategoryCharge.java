package obvatia.dal.pwb;

import obvatia.bl.pwb.ClientInvoiceCategoryCharge;
import obvatia.dal.IPersistenceDelegate;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link ClientInvoiceCategoryCharge}.
 */
public interface IPDClientInvoiceCategoryCharge extends IPersistenceDelegate<ClientInvoiceCategoryCharge> {
}
