package obvatia.bl.invgen.line.sales;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.SizeDefinition;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The sales lines (type 5) of a direct EU sales note: one line per work order line of the sales
 * and credit notes to invoice, its ordered quantity at its sales price and discount.
 */
@Service
@Scope("prototype")
public class InvoiceLineSales extends AbstractInvoiceLineGenerator {

	InvoiceLineSales() {
		super(5, 0);
	}

	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		doGenerateDirectLinesEU(invoiceHeader);
	}

	public void doGenerateDirectLinesEU(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		ArrayList<?> workOrderLines = (ArrayList<?>) custInvGen.getInitialCollection(CustomerCollection.WORKORDERSFORSALES);
		if (workOrderLines == null || !custInvGen.isInvoiceLineTypeDefined(5))
			return;
		InvoiceLineType salesType = (InvoiceLineType) custInvGen.getInvoiceEntities().getInvoiceLineTypes().get(5);
		long processBU_ID = invoiceHeader.getInvoiceBusinessUnit() != null ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1;
		for (Object line : workOrderLines) {
			WorkOrderLine workOrderLine = (WorkOrderLine) line;
			double quantity = workOrderLine.getQuantityOrdered();
			custInvGen.write_debugMessage(4, "Sales note line: product " + workOrderLine.getProduct().getCode() + ", QTY=" + quantity + ", price=" + workOrderLine.getSalesPrice());
			createProductInvoiceLine(salesType, invoiceHeader, workOrderLine.getProduct(), (SizeDefinition) workOrderLine.getSizeDefinition(),
					(FinishingMethod) workOrderLine.getFinishingMethod(), null, null, 0, 0, workOrderLine.getSalesPrice(), workOrderLine.getDiscount(),
					quantity, (int) quantity, 0, 0, processBU_ID, 0, "", null, 0, 0);
		}
	}

	/**
	 * The sales lines of a periodical invoice for the customer's sales and credit note lines of the
	 * period (its WORKORDERSFORSALES collection), made as for a direct invoice of sales notes.
	 */
	public void createSALESInvoiceLinesFromWO(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		doGenerateDirectLinesEU(invoiceHeader);
	}
}
