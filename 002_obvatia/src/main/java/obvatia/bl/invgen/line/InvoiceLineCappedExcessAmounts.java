/*
 * Makes line type 29 credits in two ways. createCreditLine caps one client invoice, using the
 * extended lines already on the header and the customer's residential settings.
 * createClientExcessAmountLines credits a list of client invoices in runs of adjacent matching
 * invoices. Both build the line through createVariousInvoiceLine on the invoice business unit.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.pwb.CustomerResidentialSettings;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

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
		// Either module is enough, but line type 29 must be defined for the plant.
		if (!(custInvGen.hasModule("CAPPEDCLIENTINVOICES") || custInvGen.hasModule("CLIENTCEILINGAMOUNT")) || !custInvGen.isInvoiceLineTypeDefined(29))
			return;
		CustomerResidentialSettings residentialSettings = invoiceHeader.getCustomer().getCustomerResidentialSettings();
		// The cap applies only when the capped flag is exactly 1 and the cap amount is above 0.
		if (residentialSettings == null || residentialSettings.getCappedClientInvoice() != 1 || residentialSettings.getCappedClientInvoiceAmount() <= 0)
			return;
		double linesAmount = 0.0;
		if (invoiceHeader.getInvoiceLines() != null) {
			for (InvoiceLine invoiceLine : invoiceHeader.getInvoiceLines()) {
				if (invoiceLine.isExtend())
					linesAmount += invoiceLine.getAmount();
			}
		}
		// Lines of 120 against a cap of 100 give an excess of 20, and -20 is passed as the line's
		// amount; lines at or below the cap make no line.
		double excessAmount = linesAmount - residentialSettings.getCappedClientInvoiceAmount();
		if (excessAmount <= 0)
			return;
		custInvGen.write_debugMessage(2, "Capped client invoice credit line " + excessAmount);
		createVariousInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(29), invoiceHeader, "Cap", null, 0.0, linesAmount,
				0.0, -excessAmount, 0.0, invoiceHeader.getInvoiceBusinessUnit().getID(), "", 0D, 0D, 0, 0D);
	}

	/**
	 * The credit lines of a client excess amount invoice: one a run of the client invoices (given in
	 * order) that share client number, EDI method and accounting string, crediting what they come
	 * to. EDI method 0 makes a line of sub type 2, any other one of 3; the accounting string is the
	 * code of the line's tax group. Each line keeps the client invoices that it credits.
	 */
	public void createClientExcessAmountLines(InvoiceHeader invoiceHeader, ArrayList<InvoiceHeader> clientInvoices) throws ServerArchipelException {
		// Only adjacent invoices are joined: clients A, A, B, A make three lines (A with two
		// invoices, then B, then A), so the caller's order decides the grouping. An empty list
		// makes no line.
		ArrayList<InvoiceHeader> run = new ArrayList<InvoiceHeader>();
		for (InvoiceHeader clientInvoice : clientInvoices) {
			if (!run.isEmpty() && !isSameClientExcessLine(run.get(run.size() - 1), clientInvoice)) {
				createClientExcessAmountLine(invoiceHeader, run);
				run = new ArrayList<InvoiceHeader>();
			}
			run.add(clientInvoice);
		}
		if (!run.isEmpty())
			createClientExcessAmountLine(invoiceHeader, run);
	}

	private boolean isSameClientExcessLine(InvoiceHeader previous, InvoiceHeader clientInvoice) {
		// Client numbers are compared with ==; two null accounting strings count as equal, and a
		// null never equals a non-null one.
		return previous.getInvoiceHeaderClient().getClient().getClientNumber() == clientInvoice.getInvoiceHeaderClient().getClient().getClientNumber()
				&& previous.getEDIMethod() == clientInvoice.getEDIMethod()
				&& (clientInvoice.getAccountingString() == null ? previous.getAccountingString() == null : clientInvoice.getAccountingString().equals(previous.getAccountingString()));
	}

	private void createClientExcessAmountLine(InvoiceHeader invoiceHeader, ArrayList<InvoiceHeader> run) throws ServerArchipelException {
		// The last invoice of the run gives the line's client number, name, sub type, tax group
		// and accounting string.
		InvoiceHeader last = run.get(run.size() - 1);
		double amount = 0.0;
		ArrayList<Long> creditedInvoices = new ArrayList<Long>();
		for (InvoiceHeader clientInvoice : run) {
			// For example, a run of 40 and 60 gives a line amount of -100, and the run's two
			// system user IDs are kept on the line.
			amount += clientInvoice.getSumInvoiceLineAmounts();
			creditedInvoices.add(clientInvoice.getSystemUserID());
		}
		InvoiceLineVarious invoiceLine = createVariousInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(29), invoiceHeader,
				String.valueOf(last.getInvoiceHeaderClient().getClient().getClientNumber()), last.getInvoiceHeaderClient().getClient().getName(), 0.0, 0.0, 0.0,
				-1.0 * amount, 0.0, invoiceHeader.getInvoiceBusinessUnit().getID(), "", 0D, 0D, 0, 0D);
		invoiceLine.setInvoiceLineSubType(last.getEDIMethod() == 0 ? 2L : 3L);
		// The tax group is looked up by the accounting string and the customer's country. When
		// found, its code is set to the accounting string; when not found, null is set on the
		// line.
		TaxGroup taxGroup = pdTaxGroup.getTaxGroupForCode(last.getAccountingString(), last.getCustomer().getCountry().getID());
		if (taxGroup != null)
			taxGroup.setCode(last.getAccountingString());
		invoiceLine.setTaxGroup(taxGroup);
		invoiceLine.setAllAdjustments(creditedInvoices);
		// The line number is taken from the entities' shared counter, which is then increased.
		invoiceLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
	}
}
