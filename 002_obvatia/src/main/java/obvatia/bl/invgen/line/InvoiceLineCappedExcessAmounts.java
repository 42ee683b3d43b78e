package obvatia.bl.invgen.line;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.pwb.CustomerResidentialSettings;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Builds the credit line of a capped client invoice (line type 29): when the customer caps its
 * clients' invoices (CAPPEDCLIENTINVOICES or CLIENTCEILINGAMOUNT, and the customer's residential
 * setting), what the invoice's lines come to over the cap is credited.
 */
@Service
@Scope("prototype")
public class InvoiceLineCappedExcessAmounts extends AbstractInvoiceLineGenerator {

	InvoiceLineCappedExcessAmounts() {
		super(29, 0);
	}

	/** The credit line of the client invoice; none when there is no cap amount or nothing exceeds it. */
	public void createCreditLine(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (!(custInvGen.hasModule("CAPPEDCLIENTINVOICES") || custInvGen.hasModule("CLIENTCEILINGAMOUNT")) || !custInvGen.isInvoiceLineTypeDefined(29))
			return;
		CustomerResidentialSettings residentialSettings = invoiceHeader.getCustomer().getCustomerResidentialSettings();
		if (residentialSettings == null || residentialSettings.getCappedClientInvoice() != 1 || residentialSettings.getCappedClientInvoiceAmount() <= 0)
			return;
		double linesAmount = 0.0;
		if (invoiceHeader.getInvoiceLines() != null) {
			for (InvoiceLine invoiceLine : invoiceHeader.getInvoiceLines()) {
				if (invoiceLine.isExtend())
					linesAmount += invoiceLine.getAmount();
			}
		}
		double excessAmount = linesAmount - residentialSettings.getCappedClientInvoiceAmount();
		if (excessAmount <= 0)
			return;
		custInvGen.write_debugMessage(2, "Capped client invoice credit line " + excessAmount);
		createVariousInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(29), invoiceHeader, "Cap", null, 0.0, linesAmount,
				0.0, -excessAmount, 0.0, invoiceHeader.getInvoiceBusinessUnit().getID(), "", 0D, 0D, 0, 0D);
	}
}
