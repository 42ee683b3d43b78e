package obvatia.bl.invgen.cust;

import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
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
		invoiceHeader.setInvoiceDate(parameters.getInvoiceDate() != null ? parameters.getInvoiceDate()
				: custInvGen.getGlobalParam().getInvoiceDate());
		invoiceHeader.setInvoiceBusinessUnit(parameters.getInvoiceBU() != null ? parameters.getInvoiceBU()
				: AppServer.getCurrentSession().getCurrentBusinessUnit());
		invoiceHeader.setCustomer(customer);
		invoiceHeader.setDebtor(customer.getDebtor());
		if (parameters.getAddress() != null)
			invoiceHeader.setAddress(parameters.getAddress());
		else
			invoiceHeader.setAddress(customer.getInvoiceAddress() != null || customer.getDebtor() == null ? customer.getInvoiceAddress()
					: customer.getDebtor().getInvoiceAddress());
		invoiceHeader.setCurrency(customer.getCurrency() != null || customer.getDebtor() == null ? customer.getCurrency()
				: customer.getDebtor().getCurrency());
		invoiceHeader.setInvoiceFrequency(invoiceFrequency);
		invoiceHeader.setStartDate(parameters.getStartDate());
		invoiceHeader.setEndDate(parameters.getEndDate());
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
		invoiceHeader.setStatus(custInvGen.getInvoiceEntities().getStatusInvoice().get("1"));
		invoiceHeader.setInvoiceLines(new ArrayList());
		return invoiceHeader;
	}
}
