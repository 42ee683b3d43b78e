/*
 * Builds invoice headers for a customer invoice generator. createInvoiceHeaderObject fills a
 * header from the parameters, falling back to the generator's global invoice date, the session's
 * business unit, and the customer's or debtor's data. createClientInvoiceHeader reuses it by
 * copying a few client parameters into fresh customer parameters. createInvoiceHeaderAndLinesEU
 * saves a client invoice directly. setAmountOfExtendedLines is the static total shared with
 * InvoiceHeaderAndLinesCreator.
 */
package obvatia.bl.invgen.cust;

import obvatia.bl.billing.AbstractInvoiceGenerator_OldMechanism;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceHeaderClient;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceParametersForClientDTO;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientContactPerson;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.util.ABSUtil;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.PaymentTerms;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Creates the invoice header of a customer invoice generator: the header object with the
 * customer's invoice data, not yet saved; InvoiceHeaderAndLinesCreator saves it with its lines.
 */
@Service
@Scope("prototype")
public class InvoiceHeaderCreator {

	private IPDInvoiceHeader pdInvoiceHeader;
	private IPDInvoiceLine pdInvoiceLine;

	/**
	 * The header of the customer's invoice for the parameters: type, date, invoicing business unit
	 * (the session's when none is given), customer and debtor, invoice address (the customer's,
	 * else the debtor's), currency, frequency, period, payment terms (the given ones, else the
	 * debtor's), route, default cost centre and the status of a new invoice, with no lines yet.
	 */
	public InvoiceHeader createInvoiceHeaderObject(AbstractCustomerInvoiceGenerator<?> custInvGen, Customer customer,
			InvoiceParametersForCustomerDTO parameters, InvoiceFrequency invoiceFrequency) throws ServerArchipelException {
		InvoiceHeader invoiceHeader = new InvoiceHeader();
		invoiceHeader.setInvoiceType(parameters.getInvoiceType());
		invoiceHeader.setDocumentType(1);
		// Without a date in the parameters, the generator's global invoice date is used.
		invoiceHeader.setInvoiceDate(parameters.getInvoiceDate() != null ? parameters.getInvoiceDate()
				: custInvGen.getGlobalParam().getInvoiceDate());
		invoiceHeader.setInvoiceBusinessUnit(parameters.getInvoiceBU() != null ? parameters.getInvoiceBU()
				: AppServer.getCurrentSession().getCurrentBusinessUnit());
		invoiceHeader.setCustomer(customer);
		invoiceHeader.setDebtor(customer.getDebtor());
		// The debtor's invoice address is used only when the customer has none and a debtor
		// exists. With neither, the address stays the customer's null.
		if (parameters.getAddress() != null)
			invoiceHeader.setAddress(parameters.getAddress());
		else
			invoiceHeader.setAddress(customer.getInvoiceAddress() != null || customer.getDebtor() == null ? customer.getInvoiceAddress()
					: customer.getDebtor().getInvoiceAddress());
		// The currency follows the same fallback: the customer's, else the debtor's when a debtor
		// exists.
		invoiceHeader.setCurrency(customer.getCurrency() != null || customer.getDebtor() == null ? customer.getCurrency()
				: customer.getDebtor().getCurrency());
		invoiceHeader.setInvoiceFrequency(invoiceFrequency);
		invoiceHeader.setStartDate(parameters.getStartDate());
		invoiceHeader.setEndDate(parameters.getEndDate());
		// The parameters' terms win, else the debtor's billing terms. When neither exists, the
		// three payment fields are left unset.
		PaymentTerms paymentTerms = parameters.getPaymentTerms();
		if (paymentTerms == null && customer.getDebtor() != null && customer.getDebtor().getCustomerBillingInfo() != null)
			paymentTerms = customer.getDebtor().getCustomerBillingInfo().getPaymentTerms();
		if (paymentTerms != null) {
			invoiceHeader.setNetPaymentDays(paymentTerms.getNetPaymentDays());
			invoiceHeader.setPaymentDiscount(paymentTerms.getPaymentDiscount());
			invoiceHeader.setPaymentDiscountDays(paymentTerms.getDiscountDays());
		}
		invoiceHeader.setRouteControl(parameters.getRouteControl());
		invoiceHeader.setStop(parameters.getStop());
		invoiceHeader.setCostCenter(parameters.getDefaultCostCenter());
		// The status is looked up under key "1" in the generator's status map.
		invoiceHeader.setStatus(custInvGen.getInvoiceEntities().getStatusInvoice().get("1"));
		// Starts with an empty, non-null list so that lines can be added. If it is still empty
		// when saved, the save methods return null.
		invoiceHeader.setInvoiceLines(new ArrayList());
		return invoiceHeader;
	}

	/**
	 * The header of a resident's (client's) invoice: the customer's invoice header for the client's
	 * parameters (type, date, invoicing business unit, period), which names the client.
	 */
	public InvoiceHeader createClientInvoiceHeader(AbstractCustomerInvoiceGenerator<?> custInvGen, Customer customer,
			InvoiceParametersForClientDTO clientParameters, InvoiceFrequency invoiceFrequency) throws ServerArchipelException {
		// Only type, date, business unit and period are copied. Address, payment terms, route,
		// stop and default cost centre stay null, so the header falls back to the customer or
		// debtor and gets no cost centre.
		InvoiceParametersForCustomerDTO parameters = new InvoiceParametersForCustomerDTO();
		parameters.setCustomer(customer);
		parameters.setInvoiceType(clientParameters.getInvoiceType());
		parameters.setInvoiceDate(clientParameters.getInvoiceDate());
		parameters.setInvoiceBU(clientParameters.getInvoiceBU());
		parameters.setStartDate(clientParameters.getStartDate());
		parameters.setEndDate(clientParameters.getEndDate());
		InvoiceHeader invoiceHeader = createInvoiceHeaderObject(custInvGen, customer, parameters, invoiceFrequency);
		InvoiceHeaderClient invoiceHeaderClient = new InvoiceHeaderClient();
		invoiceHeaderClient.setClient(clientParameters.getClient());
		// The client is attached through its own InvoiceHeaderClient, which only carries the
		// client here.
		invoiceHeader.setInvoiceHeaderClient(invoiceHeaderClient);
		return invoiceHeader;
	}

	/** What a client's invoice takes from the client, as the old mechanism fills it. */
	public void fillClientInvoiceHeaderInfo(InvoiceHeader invoiceHeader, ClientDeliveryNote latestClientDeliveryNote, Client client, Customer customer,
			ClientContactPerson clientContactPerson) {
		// Delegates unchanged to the old mechanism's static method.
		AbstractInvoiceGenerator_OldMechanism.fillClientInvoiceHeaderInfo(invoiceHeader, latestClientDeliveryNote, client, customer, clientContactPerson);
	}

	/**
	 * Saves the client's invoice: its amount (pre-billed and excluding VAT) from its extended lines, the
	 * header, then its lines, on the cost centre given (the lines keep theirs when null); returns
	 * the header, or null when it has no lines.
	 */
	public InvoiceHeader createInvoiceHeaderAndLinesEU(InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities,
			AbstractCustomerInvoiceGenerator<?> custInvGen, CostCenter costCenter) throws ServerArchipelException {
		// An invoice with no lines is neither saved nor totalled.
		if (invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().isEmpty())
			return null;
		// The totals are set before the header is saved, so they are stored with it.
		double amount = setAmountOfExtendedLines(invoiceHeader);
		invoiceHeader.setID(pdInvoiceHeader.create(invoiceHeader));
		for (Object line : invoiceHeader.getInvoiceLines()) {
			InvoiceLine invoiceLine = (InvoiceLine) line;
			// A given cost centre overrides every line's own before the line is saved.
			if (costCenter != null)
				invoiceLine.setCostCenter(costCenter);
			invoiceLine.setInvoiceHeader(invoiceHeader);
			invoiceLine.setID(pdInvoiceLine.create(invoiceLine));
		}
		// This path only logs the amount; it does not update the parent generator's counters,
		// unlike createInvoiceNoSplit.
		custInvGen.write_debugMessage(2, "Client invoice saved, amount " + amount);
		return invoiceHeader;
	}

	/** Sets the invoice's amount (pre-billed and excluding VAT) from its extended lines, rounded to cents; returns it. */
	static double setAmountOfExtendedLines(InvoiceHeader invoiceHeader) {
		double amount = 0;
		// Non-extended lines are skipped. Extended lines of 10.004 and 5.00 plus a non-extended
		// 3.00 give 15.004.
		for (Object line : invoiceHeader.getInvoiceLines())
			if (((InvoiceLine) line).isExtend())
				amount += ((InvoiceLine) line).getAmount();
		// Always rounds to 2 decimals, not to the currency's invoice decimals, so 15.004 becomes
		// 15.00.
		amount = ABSUtil.round(amount, 2);
		// The same total is stored as both the amount excluding VAT and the pre-billed amount.
		// FinalizeDirectInvoiceEU books the latter to AR.
		invoiceHeader.setTotalAmountExclVAT(amount);
		invoiceHeader.setPreBilledAmount(amount);
		return amount;
	}
}
