package obvatia.dal.billing;

import obvatia.bl.billing.CustomerInvoiceAppendix;
import obvatia.dal.IPersistenceDelegate;

public interface IPDCustomerInvoiceAppendix extends IPersistenceDelegate<CustomerInvoiceAppendix> {



}
