/*
 * Invoices one customer met at a route stop, using the route control and invoice business unit
 * given in the parameters. Validation logs the stop and refuses a customer already invoiced for
 * this route control in the invoice business unit, falling back to the session's current business
 * unit. collect(DELIVERYNOTE) finds the notes for the header's period and trims their lines
 * against the product list. After saving, the same collection, read back through
 * getInitialCollection, is marked invoiced. The note search reads the header's customer, period
 * and type, so the header must exist before the delivery notes are collected.
 */
package obvatia.bl.invgen.cust;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.RouteStop;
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
 * The direct invoice of a customer at a route stop of a driven route (route control): an invoice
 * of type 1 for the driving date, with the wash and sales lines of the customer's delivery notes
 * of that day at the prices of its product list. A customer whose invoice for the route control
 * is already generated is passed by.
 */
@Service
@Scope("prototype")
public class CustomerInvoiceGeneratorRouteControlEU extends AbstractCustomerInvoiceGenerator<RouteStop> {

	@Override
	protected boolean validateCustomerAndLogInfo(RouteStop routeStop, Customer customer, Date invoiceDate) throws ServerArchipelException {
		// The log line is tab-indented under the run and is written whether or not the customer
		// passes.
		write_processLOG("\tProcess Route Stop " + routeStop.getStopNumber() + ", Customer " + customer.getNumber());
		// The session's current business unit is used when the parameters name no invoice business
		// unit.
		long invoiceBUID = getParam().getInvoiceBU() != null ? getParam().getInvoiceBU().getID() : session.getCurrentBusinessUnit().getID();
		// The check is made per customer, business unit and route control, so the same customer on
		// another route control is still invoiced.
		if (pdInvoiceHeader.existsGeneratedInvoice(customer.getID(), invoiceBUID, getParam().getRouteControl().getID())) {
			write_warningLOG("\t\tCustomer " + customer.getNumber() + ": Invoice is already generated");
			return false;
		}
		return true;
	}

	@Override
	protected InvoiceHeader createInvoiceHeaderObject(InvoiceParametersForCustomerDTO parameters, Customer customer, InvoiceHeaderCreator invoiceHeaderCreator) throws ServerArchipelException {
		// A direct invoice covers the driving date only.
		parameters.setInvoiceType(1);
		// Unlike the delivery note generator, type and dates are put into the parameters before
		// creation, so the creator builds the header from them.
		parameters.setStartDate(getGlobalParam().getInvoiceDate());
		parameters.setEndDate(getGlobalParam().getInvoiceDate());
		invoiceHeader = invoiceHeaderCreator.createInvoiceHeaderObject(this, customer, parameters, getInvoiceEntities().getDirectInvoiceFrequency());
		// The route stop is taken from the parameters, not from the routeStop source object.
		invoiceHeader.setRouteStop(parameters.getRouteStop());
		// Special charges and the invoice comment are loaded again for each customer and replace
		// what the customer object held.
		customer.setAllSpecialCharges(pdCustomerSpecialCharge.loadAll(customer.getID()));
		customer.setInvoiceComment(pdCustomerBillingComment.loadInvoiceComment(customer.getID()));
		return invoiceHeader;
	}

	@Override
	protected void doGenerateInvoiceLines(RouteStop routeStop) throws ServerArchipelException {
		InvoiceLineWashGenerator washGenerator = Main.getBean(InvoiceLineWashGenerator.class);
		// The wash lines are built from the header just created.
		washGenerator.doGenerateWashPeriodicalLines(invoiceHeader);
	}

	@Override
	protected InvoiceHeader saveInvoiceHeaderAndLines(InvoiceEntities invoiceEntities, InvoiceParametersForCustomerDTO parameters) throws ServerArchipelException {
		InvoiceHeaderAndLinesCreator ihc = Main.getBean(InvoiceHeaderAndLinesCreator.class);
		// getParam() is passed rather than the parameters argument; an empty result is logged and
		// gives null.
		ArrayList<InvoiceHeader> generatedInvoices = ihc.createAndSplitInvoice(this, getParam(), invoiceHeader, false);
		if (generatedInvoices.isEmpty()) {
			write_processLOG(res.getString("Customer") + " " + invoiceHeader.getCustomer().getNumber() + "," + res.getString("no_invoice_created") + "," + res.getString("nothing_found_to"));
			return null;
		}
		// Only the first of possibly several split invoices is kept and returned.
		createdInvoice = generatedInvoices.get(0);
		return createdInvoice;
	}

	/** The delivery notes that the invoice charged are invoiced now. */
	@Override
	protected void updateProcessedCustomerCollection(InvoiceHeader invoiceHeader, ProcessedCustomerCollections processedInvoiceEntities) throws ServerArchipelException {
		// These are the notes of the DELIVERYNOTE collection as gathered for this customer, after
		// collect removed their unmatched lines.
		ArrayList<PackingNote> deliveryNotes = getInitialCollection(CustomerCollection.DELIVERYNOTE);
		// Nothing is marked when no notes were found.
		if (deliveryNotes != null && !deliveryNotes.isEmpty())
			pdPackingNote.setDeliveryNotesToInvoiced(deliveryNotes, invoiceHeader);
	}

	@Override
	protected void createAnOtherInvoiceHeader_for_CREDIT_LOSS() throws ServerArchipelException {
	}

	@Override
	protected void resetInvoiceEntities() {
		getInvoiceEntities().resetInvoiceEntitiesForCustomer();
		resetDataToProcess();
	}

	@Override
	protected List<?> collect(CustomerCollection name) throws ServerArchipelException {
		// The customer comes from the parameters, not from the route stop.
		Customer customer = getParam().getCustomer();
		switch (name) {
			case PLPC: {
				// These are the product list lines valid on the driving date, in the plant
				// language; they are sorted when present, and null is returned as is.
				ArrayList plpcLines = pdProductListPerCustomer.getPLPCToInvoice(customer, getGlobalParam().getInvoiceDate(), getInvoiceEntities().getPlantLanguage().getID());
				if (plpcLines != null)
					Collections.sort(plpcLines, new ComparatorPLPC());
				return plpcLines;
			}
			case DELIVERYNOTE: {
				CustomerInvoice_UtillityBean utility = Main.getBean(CustomerInvoice_UtillityBean.class);
				// Searches the header's period with no activity filter, so the header must already
				// be set.
				ArrayList<PackingNote> deliveryNotes = utility.findDeliveryNotesToInvoice(this, invoiceHeader, null);
				// The PLPC collection is copied into a typed list that stays empty when there is
				// none. With an empty list, prepareDeliveryNoteLines matches nothing and removes
				// every line of every note.
				ArrayList<ProductListPerCustomer> plpcLines = new ArrayList<ProductListPerCustomer>();
				ArrayList customerPLPC = getInitialCollection(CustomerCollection.PLPC);
				if (customerPLPC != null)
					plpcLines.addAll(customerPLPC);
				// With true, a line is kept only if it matches a product list line active on the
				// note's delivery date; the notes are changed in place and then returned.
				utility.prepareDeliveryNoteLines(this, plpcLines, deliveryNotes, true);
				return deliveryNotes;
			}
			case COSTCENTERS:
				// Cost centres are read by the customer's ID.
				return pdCostCenter.getInfoCollection(customer.getID());
			default:
				// A direct invoice reads no client, ticket or status quo collection of the customer.
				return null;
		}
	}
}
