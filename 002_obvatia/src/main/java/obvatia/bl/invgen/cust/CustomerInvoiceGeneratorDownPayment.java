/*
 * Makes one customer's down payment invoice from the down payments already gathered in the shared
 * invoice entities. Validation needs at least one of them. The header step fixes the period to the
 * run's down payment date and needs the global parameters to be periodical-invoice parameters. The
 * line step turns the down payments into debit lines, and saving may split the invoice but keeps
 * only the first one. After saving, the down payment invoice lines held in the entities are marked
 * invoiced; reset then swaps that list for an empty one, so the update must run before the reset.
 */
package obvatia.bl.invgen.cust;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.invgen.line.InvoiceLineDownPayment;
import obvatia.dal.customer.IPDCustomerDownPaymentInvLine;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The down payment invoice (type 8) of a customer: a line per down payment of the run's down
 * payment date (the invoice entities hold them), for the period of that date, under the payment
 * terms of the parameters. Once saved, each down payment is stored with the line that charged it
 * and marked invoiced.
 */
@Service
@Scope("prototype")
public class CustomerInvoiceGeneratorDownPayment extends AbstractCustomerInvoiceGenerator<Customer> {

	/**
	 * Used to mark the down payment invoice lines as invoiced after the save.
	 */
	private IPDCustomerDownPaymentInvLine pdCustomerDownPaymentInvLine;

	@Override
	protected boolean validateCustomerAndLogInfo(Customer source, Customer customer, Date invoiceDate) throws ServerArchipelException {
		// A null list and an empty list both give false.
		return getInvoiceEntities().getCustomerDownPayments() != null && !getInvoiceEntities().getCustomerDownPayments().isEmpty();
	}

	@Override
	protected InvoiceHeader createInvoiceHeaderObject(InvoiceParametersForCustomerDTO parameters, Customer customer, InvoiceHeaderCreator invoiceHeaderCreator) throws ServerArchipelException {
		// The cast throws a ClassCastException when the run's global parameters are not
		// InvoiceParametersForPeriodicalInvoiceDTO.
		Date downPaymentDate = ((InvoiceParametersForPeriodicalInvoiceDTO) getGlobalParam()).getDownPaymentsDate();
		// Start and end are the same day, so the invoice covers one date.
		parameters.setStartDate(downPaymentDate);
		parameters.setEndDate(downPaymentDate);
		// Uses the customer's own invoice frequency, unlike the direct generators, which use the
		// direct invoice frequency.
		invoiceHeader = invoiceHeaderCreator.createInvoiceHeaderObject(this, customer, parameters, customer.getInvoiceFrequency());
		// The header keeps the customer's split level; a split of 4 is invoiced as a split on
		// cost centre (2).
		invoiceHeader.setSplitLevel(customer.getSplitInvoices());
		// The change is made on the customer object itself, so later steps of this run see 2 while
		// the header keeps 4.
		if (customer.getSplitInvoices() == 4)
			customer.setSplitInvoices(2);
		return invoiceHeader;
	}

	@Override
	protected void doGenerateInvoiceLines(Customer source) throws ServerArchipelException {
		InvoiceLineDownPayment downPayment = Main.getBean(InvoiceLineDownPayment.class);
		// The debit lines are made from the header set by the previous step.
		downPayment.doGenerateDebitLines(invoiceHeader);
	}

	@Override
	protected InvoiceHeader saveInvoiceHeaderAndLines(InvoiceEntities invoiceEntities, InvoiceParametersForCustomerDTO parameters) throws ServerArchipelException {
		InvoiceHeaderAndLinesCreator ihc = Main.getBean(InvoiceHeaderAndLinesCreator.class);
		// getParam() is passed rather than the parameters argument.
		ArrayList<InvoiceHeader> generatedInvoices = ihc.createAndSplitInvoice(this, getParam(), invoiceHeader, false);
		// An empty result is logged and gives null.
		if (generatedInvoices.isEmpty()) {
			write_processLOG(res.getString("Customer") + " " + invoiceHeader.getCustomer().getNumber() + ", " + res.getString("no_invoice_created") + ", " + res.getString("nothing_found_to"));
			return null;
		}
		// Only the first of possibly several split invoices is kept and returned.
		createdInvoice = generatedInvoices.get(0);
		return createdInvoice;
	}

	@Override
	protected void updateProcessedCustomerCollection(InvoiceHeader invoiceHeader, ProcessedCustomerCollections processedInvoiceEntities) throws ServerArchipelException {
		// The whole list held in the entities is passed with true; because reset replaces that
		// list, calling this after the reset would mark nothing.
		pdCustomerDownPaymentInvLine.setLinesToInvoiced(getInvoiceEntities().getCustomerDownPaymentInvLines(), true);
	}

	@Override
	protected void createAnOtherInvoiceHeader_for_CREDIT_LOSS() throws ServerArchipelException {
	}

	@Override
	protected void resetInvoiceEntities() {
		// A new empty list replaces the lines, so the next customer's update cannot mark this
		// customer's lines again.
		getInvoiceEntities().setCustomerDownPaymentInvLines(new ArrayList());
		resetDataToProcess();
	}

	@Override
	protected List<?> collect(CustomerCollection name) throws ServerArchipelException {
		// Cost centres are the only collection this generator serves.
		if (name == CustomerCollection.COSTCENTERS)
			return pdCostCenter.getInfoCollection(getParam().getCustomer().getID());
		// A down payment invoice reads no other collection of the customer.
		return null;
	}
}
