package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceCorrectionType;
import obvatia.dal.IPersistenceDelegate;

public interface IPDInvoiceCorrectionType extends IPersistenceDelegate<InvoiceCorrectionType> {



}
