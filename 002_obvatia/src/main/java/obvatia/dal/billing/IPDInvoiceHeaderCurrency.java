/*
 * Child persistence for invoice header currencies, adding nothing beyond IPDPOChild.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceHeaderCurrency;
import obvatia.dal.IPDPOChild;

public interface IPDInvoiceHeaderCurrency extends IPDPOChild<InvoiceHeaderCurrency> {



}
