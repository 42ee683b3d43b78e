/*
 * Adds one image care insurance line for a customer product. It first prepares the inherited
 * customer and charge state for the invoice header, then counts the product's quantity by
 * merchandise type. That count goes, together with the special charges of line type 11, to the
 * inherited insurance line builder, which prices it per customer.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * ImageCare lines generator: one insurance line (type 11) for the quantity in circulation of a
 * product, at the customer's insurance price for it. The caller has checked the line type, the
 * product's image care and that the product is not invoiced for image care in the same week.
 */
@Service
@Scope("prototype")
public class InvoiceLineImageCare extends InvoiceLineEasyCare {

	InvoiceLineImageCare() {
		super();
	}

	@Override
	public void doGenerateDirectLines(final ProductListPerCustomer plpc, final InvoiceHeader invoiceHeader)
			throws ServerArchipelException {
		// This call comes before the inherited customer, special charge and insurance-method
		// fields are read below.
		initializeMainData(invoiceHeader);

		int invInCirc = 0;
		// Linen is counted from the rental quantities, garments from the wearer inventory; any
		// other merchandise type has no quantity and gets no line.
		if (plpc.getProduct().getTypeOfMerchandise() == 1) {
			// This is the rental quantity of the product list line's product, size and finishing
			// method for the customer at the invoice date.
			invInCirc = pdRentalQuantityAdjustment.getRentAmountPerPLPCustomer(customer.getID(),
					plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(),
					invoiceHeader.getInvoiceDate(), -1L, -1, false);
		} else if (plpc.getProduct().getTypeOfMerchandise() == 2) {
			// Insurance method 1 counts the amount in circulation, any other the maximum inventory.
			invInCirc = pdWearerInventory.getInventoryForCustomerProductSizeFM(customer.getID(),
					plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(),
					invoiceHeader.getInvoiceDate(), invoiceInsuranceMethod != 1, true, -1);
		}

		// A zero count makes no line, and so does any merchandise type other than 1 or 2. A
		// negative count still makes one.
		if (invInCirc != 0) {
			custInvGen.write_debugMessage(3, "Create imagecare line, qty =" + invInCirc);
			// The charges passed are the inherited special charges joined with the customer's
			// special charges kept under line type 11; the last argument is null.
			createInsuranceLine_PricePerCustomer(invInCirc, customer, invoiceHeader,
					PersistentObject.union(specialCharges, (ArrayList) invoiceEntities.getInvLineTypeCustSpecCharges(customer).get(11)),
					custSpecChargeAmounts, plpc, null);
		}
	}

	@Override
	protected String getClassName() {
		return "Image Care";
	}
}
