/*
 * Adds the US tax steps after the EU sales note lines, keeping the rest of the EU generator.
 */
package obvatia.bl.invgen.cust;

import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.bl.invgen.line.InvoiceLineTaxes;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The invoice of a customer's sales and credit notes in the US: the sales lines of the notes, as
 * in the EU, with the taxes of the customer's state, city and county attached to them and the tax
 * lines that they add up to.
 */
@Service
@Scope("prototype")
public class CustomerInvoiceGeneratorSalesNoteUS extends CustomerInvoiceGeneratorSalesNoteEU {

	@Override
	protected void doGenerateInvoiceLines(Customer source) throws ServerArchipelException {
		// The EU lines must exist before taxes can be attached to them, and the taxes must be
		// attached before the tax lines are created from them.
		super.doGenerateInvoiceLines(source);
		InvoiceLineTaxes taxes = Main.getBean(InvoiceLineTaxes.class);
		taxes.attachTaxesToInvoiceLines(this, invoiceHeader, getInvoiceEntities());
		taxes.createTAXInvoiceLines(this, invoiceHeader);
	}
}
