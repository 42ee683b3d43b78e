/*
 * Adds an underuse wash line for one product list line. It totals the billed quantity of the type
 * 2 lines on the invoice from a given index on. When that total stays below the line's minimum, it
 * creates a type 2 product line for the difference. The caller passes the index of the first line
 * made for this product list line, so only those lines count.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.line.wash.InvoiceEntitiesWash;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Underuse (module UNDERUSE) of a product list line billed on its usage (billing method 2): when
 * the washes that the wash lines made for the line since lastLineIndex stay below its minimum
 * quantity, one more wash line charges the missing quantity at the line's wash price and discount.
 */
@Service
@Scope("prototype")
public class InvoiceLineUnderuse extends AbstractInvoiceLineGenerator {

	/**
	 * Optional wash entities; when set with a positive process business unit, that unit replaces
	 * the product list line's own.
	 */
	private InvoiceEntitiesWash invoiceEntityWash;

	InvoiceLineUnderuse() {
		super(2, 0);
	}

	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// lines generated here with plpc, not by direct generation
	}

	public void setInvoiceEntityWash(InvoiceEntitiesWash invoiceEntityWash) {
		this.invoiceEntityWash = invoiceEntityWash;
	}

	public void doGeneratePeriodicalLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, int lastLineIndex) throws ServerArchipelException {
		// Only billing method 2 with a positive minimum and a defined line type 2 can lead to an
		// underuse line.
		if (plpc.getBillingMethod() != 2 || plpc.getMinimumQuantity() <= 0 || !custInvGen.isInvoiceLineTypeDefined(2))
			return;
		double washed = 0;
		ArrayList lines = invoiceHeader.getInvoiceLines();
		if (lines != null) {
			// A lastLineIndex at or past the list end counts nothing, so the full minimum is
			// charged.
			for (int i = lastLineIndex; i < lines.size(); i++) {
				InvoiceLine line = (InvoiceLine) lines.get(i);
				if (line.getInvoiceLineType() != null && line.getInvoiceLineType().getType() == 2)
					washed += line.getBilledQty();
			}
		}
		// A minimum of 100 with wash lines billing 60 and 25 leaves 15 to charge; 110 washed gives
		// -10 and no line.
		double missing = plpc.getMinimumQuantity() - washed;
		if (missing <= 0)
			return;
		custInvGen.write_debugMessage(3, "Underuse " + plpc.getProduct().getCode() + ": washed " + washed + " of minimum " + plpc.getMinimumQuantity());
		long processBU_ID = invoiceEntityWash != null && invoiceEntityWash.getProcessBU_ID() > 0 ? invoiceEntityWash.getProcessBU_ID() : plpc.getProcessBU_ID();
		// The missing quantity is charged at the current price and discount of kind 1 of the
		// product list line.
		createProductInvoiceLine(custInvGen.getInvoiceEntities().getInvoiceLineTypes().get(2), invoiceHeader, plpc.getProduct(),
				plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(),
				plpc.getSoilCountMethod(), plpc.getCurrentPriceValue(1), plpc.getCurrentDiscountValue(1), missing, 0, 0, 0, processBU_ID, 0, "", plpc, 0, 0);
	}
}
