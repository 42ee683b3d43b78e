/*
 * Reads, as the discount lines do, the sales and credit notes that the invoice recorded as
 * invoiced. It weighs each order's lines and prices its delivery term for that weight on the
 * invoice date. Every non-zero cost becomes a positive various line of type 16, with the order's
 * business unit or else the invoice's.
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
 * Builds the postage and transport cost lines (line type 16), as the old mechanism does: for each
 * sales order whose lines the invoice billed, the price of its delivery term for the weight of its
 * lines on the invoice date. Sales orders are those of the TRADE module.
 */
@Service
@Scope("prototype")
public class InvoiceLineSalesOrderPostageTransportCost extends AbstractInvoiceLineGenerator {

	private IPDWorkOrder pdWorkOrder;

	InvoiceLineSalesOrderPostageTransportCost() {
		super(16, 0);
	}

	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// Both line type 16 and the TRADE module are required.
		if (!custInvGen.isInvoiceLineTypeDefined(16) || !custInvGen.hasModule("TRADE"))
			return;
		ArrayList<WorkOrder> salesOrders = invoiceEntities.getProcessedInvoiceEntities().getSalesAndCreditNotesInvoiced();
		if (salesOrders == null)
			return;
		for (WorkOrder salesOrder : salesOrders) {
			// Weight is summed per order, so two orders of 3 kg each are priced separately, not as
			// 6 kg.
			double weight = pdWorkOrder.getSalesOrderLinesWeight(salesOrder.getID());
			double transportCost = pdWorkOrder.getSalesOrderDeliveryTermUnitPrice(salesOrder.getID(), weight, invoiceHeader.getInvoiceDate());
			if (transportCost == 0.0)
				continue;
			// One unit with the cost as both unit price and amount; the order number is the code
			// and ends the localized text. If the order has no business unit, the invoice must
			// have one.
			createVariousInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(16), invoiceHeader, String.valueOf(salesOrder.getWorkOrderNumber()),
					res.getString("invoiceLineText_PostageTransportCost") + " " + salesOrder.getWorkOrderNumber(), 1, 0D, 0.0, transportCost, transportCost,
					salesOrder.getInvoiceBusinessUnit() != null ? salesOrder.getInvoiceBusinessUnit().getID() : invoiceHeader.getInvoiceBusinessUnit().getID(),
					"", 0D, 0D, 0, 0D);
		}
	}
}
