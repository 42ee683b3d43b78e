/*
 * Adds the automatic replacement product line for a rent line. The billing service copies product,
 * size and finishing data from the rent line into a new line. The new line takes the next line
 * number, a rent parent line type and the special charges, and is then appended to the header's
 * lines. Appending last puts it right after the rent line only when the rent line was the last one
 * added.
 */
package obvatia.bl.invgen.line.rent;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.BillingService;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.line.InvoiceLineUtilityBean;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The automatic replacement line (line type 8) that a direct rent line of a product with source
 * method 4 brings along: filled from the rent line's product, size and finishing method by the
 * billing service, as the old mechanism fills it, with the special charges of the rent and of
 * line type 8, right after the rent line.
 */
@Service
@Scope("prototype")
public class InvoiceLineRentAutoReplacement {

	private BillingService billingService;
	private InvoiceLineUtilityBean iL_UtilityBean;

	public void doProcessBasedOnRent(ProductListPerCustomer productListPerCustomer, InvoiceLineProduct rentInvoiceLine, InvoiceEntities invoiceEntities,
			ArrayList<SpecialCharge> specialCharges, HashMap<SpecialCharge, Double> custSpecChargeAmounts, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		InvoiceLineProduct autoReplacementInvoiceLine = new InvoiceLineProduct();
		// The rent line gets its product list line before the billing service reads it to fill the
		// new line.
		rentInvoiceLine.setPLPC(productListPerCustomer);
		billingService.fillPSFMInfoForInvoiceLine(rentInvoiceLine, autoReplacementInvoiceLine);
		// The number comes from the shared counter of the invoice entities, so each call advances
		// it for every later line.
		autoReplacementInvoiceLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
		autoReplacementInvoiceLine.setParentInvoiceLineType(invoiceEntities.getInvoiceLineTypes().get(1));
		// The rent's special charges are joined with those the customer has for line type 8.
		iL_UtilityBean.addSpecialChargesToInvLine(autoReplacementInvoiceLine,
				PersistentObject.union(specialCharges, invoiceEntities.getInvLineTypeCustSpecCharges(invoiceHeader.getCustomer()).get(8)), custSpecChargeAmounts);
		invoiceHeader.getInvoiceLines().add(autoReplacementInvoiceLine);
	}
}
