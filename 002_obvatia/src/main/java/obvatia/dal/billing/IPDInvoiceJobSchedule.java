package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceJobSchedule;
import obvatia.dal.IPersistenceDelegate;

public interface IPDInvoiceJobSchedule extends IPersistenceDelegate<InvoiceJobSchedule> {



}
