/*
 * Invoices the delivery notes carried in the parameters for one customer, as a direct invoice
 * dated on the run's invoice date. Validation stops early when the parameters hold no notes. The
 * header step also reloads the customer's special charges and invoice comment onto the customer
 * object, and the wash generator then makes the lines. Saving may split the invoice, but only the
 * first resulting invoice is kept as createdInvoice and returned. After saving, those notes and
 * any notes left without lines are marked invoiced against the header. collect serves only the
 * sorted product list lines and the cost centres.
 */
package obvatia.bl.invgen.cust;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Status;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.invgen.comparator.ComparatorPLPC;
import obvatia.bl.invgen.line.wash.InvoiceLineWashGenerator;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The direct EU invoice of a customer's delivery notes (those of the parameters): the wash and
 * sales lines of what the notes delivered, at the prices of the customer's product list, on a
 * single-day invoice of type 4 at the invoice date.
 */
@Service
@Scope("prototype")
public class CustomerInvoiceGeneratorDeliveryNoteEU extends AbstractCustomerInvoiceGenerator<Customer> {

	@Override
	protected boolean validateCustomerAndLogInfo(Customer source, Customer customer, Date invoiceDate) throws ServerArchipelException {
		// Without delivery notes there is nothing to invoice for the customer.
		if (getParam().getDeliveryNotes() == null || getParam().getDeliveryNotes().isEmpty()) {
			// This is the same message the save step writes when no invoice results, so both
			// outcomes look alike in the log.
			write_processLOG(res.getString("Customer") + " " + customer.getNumber() + "," + res.getString("no_invoice_created") + "," + res.getString("nothing_found_to"));
			return false;
		}
		return true;
	}

	@Override
	protected InvoiceHeader createInvoiceHeaderObject(InvoiceParametersForCustomerDTO parameters, Customer customer, InvoiceHeaderCreator invoiceHeaderCreator) throws ServerArchipelException {
		// The direct invoice frequency comes from the invoice entities, not from the customer.
		invoiceHeader = invoiceHeaderCreator.createInvoiceHeaderObject(this, customer, parameters, getInvoiceEntities().getDirectInvoiceFrequency());
		// Type and dates are set after the creator returns, so they override whatever the
		// parameters carried; start and end both take the run's invoice date.
		invoiceHeader.setInvoiceType(4);
		invoiceHeader.setStartDate(getGlobalParam().getInvoiceDate());
		invoiceHeader.setEndDate(getGlobalParam().getInvoiceDate());
		// Special charges and the invoice comment are loaded again for each customer and stored on
		// the customer object, replacing what it held.
		customer.setAllSpecialCharges(pdCustomerSpecialCharge.loadAll(customer.getID()));
		customer.setInvoiceComment(pdCustomerBillingComment.loadInvoiceComment(customer.getID()));
		// The status is looked up under the key "2" in the invoice entities' status map.
		invoiceHeader.setStatus(getInvoiceEntities().getStatusInvoice().get("2"));
		return invoiceHeader;
	}

	@Override
	protected void doGenerateInvoiceLines(Customer source) throws ServerArchipelException {
		// The wash generator takes the delivery notes of the parameters, as the run comes from
		// delivery notes.
		InvoiceLineWashGenerator washGenerator = Main.getBean(InvoiceLineWashGenerator.class);
		washGenerator.doGenerateWashPeriodicalLines(invoiceHeader);
	}

	@Override
	protected InvoiceHeader saveInvoiceHeaderAndLines(InvoiceEntities invoiceEntities, InvoiceParametersForCustomerDTO parameters) throws ServerArchipelException {
		InvoiceHeaderAndLinesCreator ihc = Main.getBean(InvoiceHeaderAndLinesCreator.class);
		// getParam() is passed rather than the parameters argument.
		ArrayList<InvoiceHeader> generatedInvoices = ihc.createAndSplitInvoice(this, getParam(), invoiceHeader, false);
		// An empty result is logged and gives null, so the caller gets no invoice for this
		// customer.
		if (generatedInvoices.isEmpty()) {
			write_processLOG(res.getString("Customer") + " " + invoiceHeader.getCustomer().getNumber() + "," + res.getString("no_invoice_created") + "," + res.getString("nothing_found_to"));
			return null;
		}
		// A split can produce several invoices; only the first is kept and returned.
		createdInvoice = generatedInvoices.get(0);
		return createdInvoice;
	}

	/** The delivery notes that the invoice charged, and those of them without lines, are invoiced now. */
	@Override
	protected void updateProcessedCustomerCollection(InvoiceHeader invoiceHeader, ProcessedCustomerCollections processedInvoiceEntities) throws ServerArchipelException {
		// A new list joins the parameters' notes with the notes left without lines, so both are
		// marked in one call; either source may be null.
		ArrayList<PackingNote> deliveryNotes = new ArrayList<PackingNote>();
		if (getParam().getDeliveryNotes() != null)
			deliveryNotes.addAll(getParam().getDeliveryNotes());
		if (processedInvoiceEntities.getDeliveryNotesWihoutLines() != null)
			deliveryNotes.addAll(processedInvoiceEntities.getDeliveryNotesWihoutLines());
		// When both sources are empty, no call is made.
		if (!deliveryNotes.isEmpty())
			pdPackingNote.setDeliveryNotesToInvoiced(deliveryNotes, invoiceHeader);
	}

	@Override
	protected void createAnOtherInvoiceHeader_for_CREDIT_LOSS() throws ServerArchipelException {
	}

	@Override
	protected void resetInvoiceEntities() {
		// Clears the customer part of the invoice entities as well as the data to process, so the
		// next customer starts with neither.
		this.getInvoiceEntities().resetInvoiceEntitiesForCustomer();
		resetDataToProcess();
	}

	@Override
	protected List<?> collect(CustomerCollection name) throws ServerArchipelException {
		// The customer comes from the parameters, not from the source argument.
		Customer customer = getParam().getCustomer();
		switch (name) {
			case PLPC: {
				// These are the product list lines valid on the invoice date, in the plant
				// language. They are sorted with ComparatorPLPC when present; a null result is
				// passed through unsorted.
				ArrayList plpcLines = pdProductListPerCustomer.getPLPCToInvoice(customer, getGlobalParam().getInvoiceDate(), getInvoiceEntities().getPlantLanguage().getID());
				if (plpcLines != null)
					Collections.sort(plpcLines, new ComparatorPLPC());
				return plpcLines;
			}
			case COSTCENTERS:
				// Cost centres are read by the customer's ID.
				return pdCostCenter.getInfoCollection(customer.getID());
			default:
				// The notes of the parameters are the only source: no client delivery notes or
				// labels belong to a delivery note invoice.
				return null;
		}
	}
}
