/*
 * Adds a budget protection line for a quantity that the rent generator has already billed, for one
 * product list line. It reuses the inherited createBudgetProtectionLine, passing null first and 0
 * last, with the inherited customer and charge state prepared for this header.
 */
package obvatia.bl.invgen.line;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.exceptions.ServerArchipelException;

/**
 * The material maintenance line (budget protection, line type 11) of a linen product billed per
 * piece (billing method 1), which InvoiceLineBudgetProtection leaves out: the rent generator hands
 * over the quantity that it billed, and the line charges the maintenance percentage of the rent
 * price on it.
 */
@Service
@Scope("prototype")
public class InvoiceLineOveruse extends InvoiceLineBudgetProtection {

	public void doProcess(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, InvoiceHeader invoiceHeader, InvoiceEntities entities,
			InvoiceParametersForCustomerDTO parameters, ProductListPerCustomer plpc, int billQuantity) throws ServerArchipelException {
		// Line type 11 must be defined and the budget protection module must be on. The check runs
		// before initializeMainData, so an early return prepares no state.
		if (!isInvoiceLineTypeDefined(11) || !settingsAndModules.isModuleBudgetProtection())
			return;
		// This prepares the inherited customer and charge fields for this header; the next call
		// passes them on.
		initializeMainData(invoiceHeader);
		createBudgetProtectionLine(null, billQuantity, customer, invoiceHeader, specialCharges, custSpecChargeAmounts, plpc, 0);
	}
}
