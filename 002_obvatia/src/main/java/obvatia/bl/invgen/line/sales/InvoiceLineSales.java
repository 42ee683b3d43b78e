/*
 * Creates sales invoice lines of type 5 in two settings. Direct and periodical invoices take them
 * from the work order lines in the generator's WORKORDERSFORSALES collection. A resident's invoice
 * takes them from the client's product list and the client delivery note lines not yet linked to
 * an invoice line. Both paths go through createProductInvoiceLine. The residential path then links
 * the note lines to the new line and records them as processed. Since only unlinked note lines are
 * counted, a note line is billed once.
 */
package obvatia.bl.invgen.line.sales;

import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.ClientInvoiceGenerator;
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
 * and credit notes to invoice, its filled (a credit note's returned, negated) quantity at its sales
 * price and discount.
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
		// The collection is read from the customer invoice generator. Nothing is made when it is
		// null or line type 5 is not defined for the customer.
		ArrayList<?> workOrderLines = (ArrayList<?>) custInvGen.getInitialCollection(CustomerCollection.WORKORDERSFORSALES);
		if (workOrderLines == null || !custInvGen.isInvoiceLineTypeDefined(5))
			return;
		InvoiceLineType salesType = custInvGen.getInvoiceEntities().getInvoiceLineTypes().get(5);
		// An invoice without a business unit passes -1 as the processing business unit ID.
		long processBU_ID = invoiceHeader.getInvoiceBusinessUnit() != null ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1;
		for (Object line : workOrderLines) {
			WorkOrderLine workOrderLine = (WorkOrderLine) line;
			// a sales note bills what was filled, a credit note (origin 7) credits what was returned
			double quantity = workOrderLine.getWorkOrder().getOrigin() == 7 ? -workOrderLine.getQuantityReturned() : workOrderLine.getQuantityFilled();
			custInvGen.write_debugMessage(4, "Sales note line: product " + workOrderLine.getProduct().getCode() + ", QTY=" + quantity + ", price=" + workOrderLine.getSalesPrice());
			// The quantity goes in twice: as a double and truncated to int, so a returned quantity
			// of 2.5 becomes -2.5 and -2. Custom code, description and product list line are null,
			// so the line rests on the work order line alone.
			createProductInvoiceLine(salesType, invoiceHeader, workOrderLine.getProduct(), workOrderLine.getSizeDefinition(),
					workOrderLine.getFinishingMethod(), null, null, 0, 0, workOrderLine.getSalesPrice(), workOrderLine.getDiscount(),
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

	/**
	 * The sales lines of a resident's (client's) invoice: for each sales article (merchandise type 3)
	 * of the client's product list, what the client's delivery note lines delivered of it at its
	 * sales price less its discount; the note lines are given their invoice line and kept as processed.
	 */
	public void doGenerateResidentialLines(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, ClientInvoiceGenerator clientInvoiceGenerator,
			InvoiceHeader invoiceHeader, InvoiceEntities clientInvoiceEntities) throws ServerArchipelException {
		// Both lists come from the client invoice parameters. If either is null, or line type 5 is
		// not defined, nothing is made.
		ArrayList plpcLines = clientInvoiceGenerator.getInvoiceParametersForClientDTO().getPlpcLines();
		ArrayList<ClientDeliveryNoteLine> cdnLines = clientInvoiceGenerator.getInvoiceParametersForClientDTO().getCdnLines();
		if (plpcLines == null || cdnLines == null || !customerInvoiceGenerator.isInvoiceLineTypeDefined(5))
			return;
		for (Object element : plpcLines) {
			ProductListPerCustomer plpc = (ProductListPerCustomer) element;
			if (plpc.getProduct() == null || plpc.getProduct().getTypeOfMerchandise() != 3)
				continue;
			int delivered = 0;
			ArrayList<ClientDeliveryNoteLine> linesOfPLPC = new ArrayList<ClientDeliveryNoteLine>();
			for (ClientDeliveryNoteLine cdnLine : cdnLines) {
				// A note line that an earlier product list line in this loop has already linked is
				// skipped. A note line can still be counted for several product list lines while
				// it stays unlinked.
				if (cdnLine.getInvoiceLine() == null && iL_UtilityBean.lineBelongToPLPC(plpc, cdnLine.getProduct(), cdnLine.getSizeDefinition(), cdnLine.getFinishingMethod())) {
					// Counted-out and scanned-out quantities add up: 3 counted and 2 scanned give
					// 5.
					delivered += cdnLine.getQtyCountedOut() + cdnLine.getQtyScannedOut();
					linesOfPLPC.add(cdnLine);
				}
			}
			// Nothing was delivered of this product list line, so no line is made and no note line
			// is touched.
			if (delivered == 0)
				continue;
			// Without a current price, -999.0 is used as the price.
			double price = plpc.getCurrentPrice(4) != null ? plpc.getCurrentPriceValue(4) : -999.0;
			InvoiceLineProduct invLine = createProductInvoiceLine(clientInvoiceEntities.getInvoiceLineTypes().get(5), invoiceHeader, plpc.getProduct(),
					plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(),
					plpc.getSoilCountMethod(), price, plpc.getCurrentDiscountValue(4), delivered, delivered, 0L, 0.0, plpc.getProcessBU_ID(), 0, "", plpc, 0, 0.0);
			// The note lines are linked and recorded only if the new line is in the header's
			// invoice lines. Otherwise they stay unlinked and can be counted on a later invoice.
			if (!invoiceHeader.getInvoiceLines().contains(invLine))
				continue;
			for (ClientDeliveryNoteLine cdnLine : linesOfPLPC) {
				cdnLine.setInvoiceLine(invLine);
				clientInvoiceEntities.getProcessedInvoiceEntities().getProcessedCDNLines().add(cdnLine);
			}
		}
	}
}
