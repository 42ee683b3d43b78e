/*
 * Reads the sales and credit notes that the processed invoice entities record as invoiced. For
 * each one it asks the work order data layer for the total discount of its lines and turns every
 * non-zero total into a negative various line. The line's business unit is the order's when it has
 * one, else the invoice's.
 */
package obvatia.bl.invgen.line.sales;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Builds the sales order discount lines (line type 5, negative), as the old mechanism does: for
 * each sales order whose lines the invoice billed (the sales and credit notes that the sales lines
 * marked as invoiced), the total discount its lines give, on invoice header level. Sales orders are
 * those of the TRADE module.
 */
@Service
@Scope("prototype")
public class InvoiceLineSalesOrderDiscount extends AbstractInvoiceLineGenerator {

	private IPDWorkOrder pdWorkOrder;

	InvoiceLineSalesOrderDiscount() {
		super(5, 0);
	}

	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// Line type 5 and the TRADE module are both required; otherwise no line is made.
		if (!custInvGen.isInvoiceLineTypeDefined(5) || !custInvGen.hasModule("TRADE"))
			return;
		ArrayList<WorkOrder> salesOrders = invoiceEntities.getProcessedInvoiceEntities().getSalesAndCreditNotesInvoiced();
		if (salesOrders == null)
			return;
		for (WorkOrder salesOrder : salesOrders) {
			double discount = pdWorkOrder.getSalesOrderLinesTotalDiscount(salesOrder.getID());
			// A zero total makes no line. A negative total gives a positive line, since the sign
			// is flipped.
			if (discount == 0.0)
				continue;
			custInvGen.write_debugMessage(2, "Sales order " + salesOrder.getWorkOrderNumber() + " discount " + discount);
			// One unit with the negated discount as both unit price and amount, so a discount of
			// 12.50 gives a line of -12.50. The order number is the line's code and is appended to
			// the localized text. If the order has no business unit, the invoice must have one.
			createVariousInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(5), invoiceHeader, String.valueOf(salesOrder.getWorkOrderNumber()),
					res.getString("invoiceLineText_SalesOrderDiscount") + " " + salesOrder.getWorkOrderNumber(), 1, 0D, 0.0, -discount, -discount,
					salesOrder.getInvoiceBusinessUnit() != null ? salesOrder.getInvoiceBusinessUnit().getID() : invoiceHeader.getInvoiceBusinessUnit().getID(),
					"", 0D, 0D, 0, 0D);
		}
	}
}
