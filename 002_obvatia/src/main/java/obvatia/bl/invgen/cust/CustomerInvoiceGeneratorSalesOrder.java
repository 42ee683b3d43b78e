/*
 * Runs the delivery note invoice unchanged, except that the parameters are flagged as coming from
 * delivery notes before generation starts.
 */
package obvatia.bl.invgen.cust;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The invoice of a customer's sales order from its delivery notes (those of the parameters): the
 * direct invoice of the delivery notes, with the wash and sales lines of what they delivered at
 * the prices of the customer's product list.
 */
@Service
@Scope("prototype")
public class CustomerInvoiceGeneratorSalesOrder extends CustomerInvoiceGeneratorDeliveryNoteEU {

	/** The lines come from the delivery notes of the parameters, all of the sales order's or one of them. */
	@Override
	public InvoiceHeader doGenerate(Customer source, InvoiceEntities invoiceEntities, InvoiceParametersForCustomerDTO parameters) throws ServerArchipelException {
		// The flag is set on the caller's parameters object itself, so it stays set after this
		// call returns.
		parameters.setFromDeliveryNote(true);
		return super.doGenerate(source, invoiceEntities, parameters);
	}
}
