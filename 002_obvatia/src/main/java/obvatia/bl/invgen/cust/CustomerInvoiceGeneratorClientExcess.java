/*
 * Builds one customer's client excess invoice from the client invoices already held in the shared
 * invoice entities, and reads no customer collection of its own. Validation passes only when such
 * client invoices exist. The header step derives the period and the week fields from those
 * invoices. The line step credits them and adds tax lines. The save step writes one unsplit
 * invoice. The line and save steps read the inherited invoiceHeader field that
 * createInvoiceHeaderObject fills, so the header must be created first. No processed collection is
 * marked and no credit loss header is made.
 */
package obvatia.bl.invgen.cust;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.invgen.line.InvoiceLineCappedExcessAmounts;
import obvatia.bl.invgen.line.InvoiceLineTaxes;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The client excess amount invoice (type 7) of a delivery-to customer: its clients' invoices (the
 * invoice entities hold them) are credited on lines of type 29, one a run of client invoices of
 * the same client, EDI method and accounting string, with their tax lines, on an invoice of
 * frequency 200 whose period spans those of the client invoices. The invoice goes to the debtor's
 * invoice address; a line of customer, name, date and amount is written to the run's log.
 */
@Service
@Scope("prototype")
public class CustomerInvoiceGeneratorClientExcess extends AbstractCustomerInvoiceGenerator<Customer> {

	@Override
	protected boolean validateCustomerAndLogInfo(Customer source, Customer customer, Date invoiceDate) throws ServerArchipelException {
		// A null list and an empty list both give false, so the later steps always see at least
		// one client invoice.
		return getInvoiceEntities().getInvoicesForClientExcessAmounts() != null && !getInvoiceEntities().getInvoicesForClientExcessAmounts().isEmpty();
	}

	@Override
	protected InvoiceHeader createInvoiceHeaderObject(InvoiceParametersForCustomerDTO parameters, Customer customer, InvoiceHeaderCreator invoiceHeaderCreator) throws ServerArchipelException {
		// Both dates stay null until the first client invoice sets them, and each later one can
		// only widen the span. For example, client invoices for weeks 5 to 6 and weeks 3 to 4 give
		// weeks 3 to 6.
		Date startDate = null;
		Date endDate = null;
		for (InvoiceHeader clientInvoice : getInvoiceEntities().getInvoicesForClientExcessAmounts()) {
			startDate = startDate == null ? clientInvoice.getStartDate() : ABSUtil.getMinDate(startDate, clientInvoice.getStartDate());
			endDate = endDate == null ? clientInvoice.getEndDate() : ABSUtil.getMaxDate(endDate, clientInvoice.getEndDate());
		}
		// The span goes into the parameters before the header is created, so the creator builds
		// the header for that period.
		parameters.setStartDate(startDate);
		parameters.setEndDate(endDate);
		// Without a debtor, the parameters keep whatever address they already held.
		if (customer.getDebtor() != null)
			parameters.setAddress(customer.getDebtor().getInvoiceAddress());
		// A new InvoiceFrequency built from 200 is passed instead of the customer's own frequency,
		// and the result is kept in the inherited field that the line and save steps read.
		invoiceHeader = invoiceHeaderCreator.createInvoiceHeaderObject(this, customer, parameters, new InvoiceFrequency(200L));
		// The week and year fields come from the same start and end dates and are set only after
		// the creator returns.
		invoiceHeader.setStartWeek(ABSUtil.getWeekNumber(startDate));
		invoiceHeader.setEndWeek(ABSUtil.getWeekNumber(endDate));
		invoiceHeader.setStartYear(ABSUtil.getYearNumberOfWeek(startDate));
		invoiceHeader.setEndYear(ABSUtil.getYearNumberOfWeek(endDate));
		return invoiceHeader;
	}

	@Override
	protected void doGenerateInvoiceLines(Customer source) throws ServerArchipelException {
		// Credit lines are made first so that the tax step that follows finds them on the header.
		InvoiceLineCappedExcessAmounts excessAmounts = Main.getBean(InvoiceLineCappedExcessAmounts.class);
		excessAmounts.createClientExcessAmountLines(invoiceHeader, getInvoiceEntities().getInvoicesForClientExcessAmounts());
		InvoiceLineTaxes taxes = Main.getBean(InvoiceLineTaxes.class);
		taxes.createTAXInvoiceLines(this, invoiceHeader);
	}

	@Override
	protected InvoiceHeader saveInvoiceHeaderAndLines(InvoiceEntities invoiceEntities, InvoiceParametersForCustomerDTO parameters) throws ServerArchipelException {
		InvoiceHeaderAndLinesCreator ihc = Main.getBean(InvoiceHeaderAndLinesCreator.class);
		// The invoice is never split here; a null result means nothing is logged and null is
		// returned.
		createdInvoice = ihc.createInvoiceNoSplit(this, parameters, invoiceHeader, false);
		// The log row is fixed-width: the number is padded to 10, then 5 spaces, the name to 16, 5
		// spaces, the date as dd-MM-yyyy, 5 spaces, and the amount with two decimals padded to 8.
		// For example, an amount of 12.5 becomes "12.50" followed by 3 spaces.
		if (createdInvoice != null)
			write_processLOG(ABSUtil.RightPad(String.valueOf(createdInvoice.getCustomer().getNumber()), 10, ' ') + ABSUtil.RightPad("", 5, ' ')
					+ ABSUtil.RightPad(createdInvoice.getCustomer().getName(), 16, ' ', true) + ABSUtil.RightPad("", 5, ' ')
					+ new SimpleDateFormat("dd-MM-yyyy").format(createdInvoice.getInvoiceDate()) + ABSUtil.RightPad("", 5, ' ')
					+ ABSUtil.RightPad(String.format("%.2f", createdInvoice.getPreBilledAmount()), 8, ' '));
		return createdInvoice;
	}

	/**
	 * No customer collection was read, so none is marked processed.
	 */
	@Override
	protected void updateProcessedCustomerCollection(InvoiceHeader invoiceHeader, ProcessedCustomerCollections processedInvoiceEntities) throws ServerArchipelException {
	}

	@Override
	protected void createAnOtherInvoiceHeader_for_CREDIT_LOSS() throws ServerArchipelException {
	}

	/**
	 * Unlike the delivery note generators, this does not call resetInvoiceEntitiesForCustomer;
	 * only the data to process is reset.
	 */
	@Override
	protected void resetInvoiceEntities() {
		resetDataToProcess();
	}

	@Override
	protected List<?> collect(CustomerCollection name) throws ServerArchipelException {
		// The client invoices come with the invoice entities; no collection of the customer is read.
		return null;
	}
}
