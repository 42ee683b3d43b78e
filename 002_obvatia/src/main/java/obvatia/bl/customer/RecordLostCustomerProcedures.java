package obvatia.bl.customer;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.callback.CallbackObject;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Service;

@Service
public class RecordLostCustomerProcedures {

	public InvoiceHeader recordLostCust_FinalizeInvAndRagGarments(CallbackObject pl, SelectionCriteria sc) {
		throw new UnsupportedOperationException("RecordLostCustomerProcedures.recordLostCust_FinalizeInvAndRagGarments");
	}

	public SelectionCriteria recordLostCustomer_calcResValAndCreateInvoice(CallbackObject pl, SelectionCriteria sc) {
		throw new UnsupportedOperationException("RecordLostCustomerProcedures.recordLostCustomer_calcResValAndCreateInvoice");
	}

}
