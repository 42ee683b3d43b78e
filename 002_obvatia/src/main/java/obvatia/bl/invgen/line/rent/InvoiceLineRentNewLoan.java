/*
 * Builds rent lines of type 1 for new loans. Each delivery variation with a nonzero net quantity
 * is priced on its delivery date. Its quantity is booked against its distribution point's cost
 * center in the year and week of the delivery. The base generator then turns the collected
 * per-price maps into one rent line per price.
 */
package obvatia.bl.invgen.line.rent;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Rent of new loans (line type 1), as the old mechanism makes it: the loaned quantities of the
 * delivery variations of the product list line, per cost center and week of their delivery, at
 * the rent price on the delivery date; one line per price.
 */
@Service
@Scope("prototype")
public class InvoiceLineRentNewLoan extends AbstractInvoiceLineGenerator {

	InvoiceLineRentNewLoan() {
		super(1, 0);
	}

	public void createRentNewLoanInvoiceLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, ArrayList deliveryVariationsPerPLPC)
			throws ServerArchipelException {
		// A null list makes no lines, while an empty one still reaches the line builder with empty
		// maps.
		if (deliveryVariationsPerPLPC == null)
			return;
		HashMap costCenterReportLinesPerPrice = new HashMap();
		HashMap costCenterInvoiceLinesPerPrice = new HashMap();
		for (Object element : deliveryVariationsPerPLPC) {
			DeliveryVariations deliveryVariation = (DeliveryVariations) element;
			// Only a zero net quantity is skipped; negative ones are booked like the rest.
			if (deliveryVariation.getNetQty() == 0)
				continue;
			GenericPrice rentPrice = pdPrices.findPrice(2, plpc, deliveryVariation.getDeliveryDate());
			// Without a rent price, -999 is passed on as the price, so these quantities form a
			// price group of their own.
			double price = rentPrice != null ? rentPrice.getPrice() : -999;
			custInvGen.write_debugMessage(4, "New loan " + deliveryVariation.getNetQty() + " delivered " + deliveryVariation.getDeliveryDate() + ", price=" + price);
			createCCLinesHTBudget(deliveryVariation.getDistributionPoint().getCostCenter(), costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice,
					ABSUtil.getYearNumberOfWeek(deliveryVariation.getDeliveryDate()), ABSUtil.getWeekNumber(deliveryVariation.getDeliveryDate()),
					deliveryVariation.getNetQty(), price, "");
		}
		// No delivered amounts are passed for new loans.
		createRENTLinesPerPrice(invoiceHeader, plpc, costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice, null);
	}
}
