/*
 * For each product list line, gathers the client delivery note lines that are not yet bound to an
 * invoice line. Each product list line with a non-zero delivered total gets one wash product line,
 * and its note lines are then bound to that line. The same builder serves a residential customer's
 * periodical invoice, from the inherited PLPC and CLIENTDELIVERYNOTELINES collections, and a
 * resident's invoice, from the client parameters. The bound note lines are appended to the
 * processed list of the chosen invoice entities.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.cust.ClientInvoiceGenerator;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Builds the resident wash lines (line type 26), as the old mechanism does: for each product list
 * line that is no sales merchandise, what the residents' client delivery notes delivered of it
 * (counted and scanned out), at its wash price less its discount; the note lines are given their
 * invoice line and kept as processed.
 */
@Service
@Scope("prototype")
public class InvoiceLineResidentialWash extends AbstractInvoiceLineGenerator {

	InvoiceLineResidentialWash() {
		super(26, 0);
	}

	/** The wash lines of a residential customer's periodical invoice, from its PLPC and CLIENTDELIVERYNOTELINES collections. */
	@Override
	public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (!custInvGen.isInvoiceLineTypeDefined(26))
			return;
		ArrayList plpcLines = custInvGen.getInitialCollection(CustomerCollection.PLPC);
		ArrayList cdnLines = custInvGen.getInitialCollection(CustomerCollection.CLIENTDELIVERYNOTELINES);
		// Only null lists stop here; an empty note list passes through and simply yields no lines.
		if (plpcLines == null || cdnLines == null)
			return;
		custInvGen.write_debugMessage(2, "CREATE RESIDENTIAL WASH LINES ");
		invoiceEntities.getProcessedInvoiceEntities().getProcessedCDNLines().addAll(createWashLines(invoiceHeader, plpcLines, cdnLines));
	}

	/** One line per product list line with deliveries; returns the client delivery note lines that got a line. */
	protected ArrayList<ClientDeliveryNoteLine> createWashLines(InvoiceHeader invoiceHeader, ArrayList plpcLines, ArrayList cdnLines) throws ServerArchipelException {
		ArrayList<ClientDeliveryNoteLine> processedCDNLines = new ArrayList<ClientDeliveryNoteLine>();
		for (Object element : plpcLines) {
			ProductListPerCustomer plpc = (ProductListPerCustomer) element;
			// Merchandise type 3 is skipped, but a product list line without a product is not.
			if (plpc.getProduct() != null && plpc.getProduct().getTypeOfMerchandise() == 3)
				continue;
			int delivered = 0;
			ArrayList<ClientDeliveryNoteLine> linesOfPLPC = new ArrayList<ClientDeliveryNoteLine>();
			for (Object line : cdnLines) {
				ClientDeliveryNoteLine cdnLine = (ClientDeliveryNoteLine) line;
				// Note lines already bound to an invoice line are passed over. That includes lines
				// bound to an earlier product list line in this loop, so none is counted twice.
				if (cdnLine.getInvoiceLine() == null && iL_UtilityBean.lineBelongToPLPC(plpc, cdnLine.getProduct(), cdnLine.getSizeDefinition(), cdnLine.getFinishingMethod())) {
					// For example, 3 counted out and 2 scanned out give 5 delivered.
					delivered += cdnLine.getQtyCountedOut() + cdnLine.getQtyScannedOut();
					linesOfPLPC.add(cdnLine);
				}
			}
			// A zero total makes no line and leaves the matched note lines unbound.
			if (delivered == 0)
				continue;
			// without a current wash price, the customer's wash price and discount on the invoice's end date
			if (plpc.getCurrentPrice(1) == null) {
				// The price and discount found are stored on the product list line, so later reads
				// of it see them.
				plpc.setCurrentPrice(1, pdPrices.findPrice(1, plpc, invoiceHeader.getEndDate()));
				plpc.setCurrentDiscount(1, pdPrices.findDiscount(1, plpc, invoiceHeader.getEndDate()));
			}
			// When no price is found, the unit price is -999.0.
			double price = plpc.getCurrentPrice(1) != null ? plpc.getCurrentPriceValue(1) : -999.0;
			// Delivered is passed for both quantity arguments, together with the current wash
			// discount.
			InvoiceLineProduct invLine = createProductInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(26), invoiceHeader, plpc.getProduct(),
					plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(),
					plpc.getSoilCountMethod(), price, plpc.getCurrentDiscountValue(1), delivered, delivered, 0L, 0.0, plpc.getProcessBU_ID(), 0, "", plpc, 0, 0.0);
			// Note lines are bound only when the created line is on the header's lines; otherwise
			// they stay unbound.
			if (!invoiceHeader.getInvoiceLines().contains(invLine))
				continue;
			for (ClientDeliveryNoteLine cdnLine : linesOfPLPC) {
				cdnLine.setInvoiceLine(invLine);
				processedCDNLines.add(cdnLine);
			}
		}
		return processedCDNLines;
	}

	/** The wash lines of a resident's (client's) invoice, from the client's product list and delivery note lines. */
	public void doGenerateDirectLines(ClientInvoiceGenerator clientInvoiceGenerator, InvoiceHeader invoiceHeader, InvoiceEntities clientInvoiceEntities)
			throws ServerArchipelException {
		// Line type 26 is checked on the inherited generator, while the lines come from the passed
		// client generator.
		if (!custInvGen.isInvoiceLineTypeDefined(26))
			return;
		ArrayList plpcLines = clientInvoiceGenerator.getInvoiceParametersForClientDTO().getPlpcLines();
		ArrayList cdnLines = clientInvoiceGenerator.getInvoiceParametersForClientDTO().getCdnLines();
		// Unlike the periodical path, an empty note list also returns here.
		if (plpcLines == null || cdnLines == null || cdnLines.isEmpty())
			return;
		custInvGen.write_debugMessage(2, "CREATE RESIDENTIAL WASH LINES ");
		// This appends to the client entities' processed list instead of replacing it.
		clientInvoiceEntities.getProcessedInvoiceEntities().getProcessedCDNLines().addAll(createWashLines(invoiceHeader, plpcLines, cdnLines));
	}
}
