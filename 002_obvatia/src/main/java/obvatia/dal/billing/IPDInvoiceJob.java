package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceJob;
import obvatia.dal.IPersistenceDelegate;

public interface IPDInvoiceJob extends IPersistenceDelegate<InvoiceJob> {



}
