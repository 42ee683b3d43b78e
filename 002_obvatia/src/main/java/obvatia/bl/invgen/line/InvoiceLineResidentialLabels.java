/*
 * Groups chargeable printed labels by price and makes one various line per price. The same builder
 * serves two cases. For a residential customer's periodical invoice, the labels come from the
 * inherited generator's PRINTRESIDENTIALLABELS collection. For a single resident's invoice, they
 * come from the client parameters of a passed-in generator. Each label on a line gets that line,
 * its unit amount and the invoice business unit, and the labels handled replace the processed
 * label list.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.ClientInvoiceGenerator;
import obvatia.bl.applicationaccess.PrintQueueResidentialItem;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Builds the resident label lines (line type 27), as the old mechanism does: the chargeable
 * printed labels of the residents' client delivery notes, one line per price (a label without a
 * price at -999, no amount); each label is given its line and amount and is kept as processed.
 */
@Service
@Scope("prototype")
public class InvoiceLineResidentialLabels extends AbstractInvoiceLineGenerator {

	InvoiceLineResidentialLabels() {
		super(27, 0);
	}

	/** The label lines of a residential customer's periodical invoice, from its PRINTRESIDENTIALLABELS collection. */
	@Override
	public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (!custInvGen.isInvoiceLineTypeDefined(27))
			return;
		ArrayList labels = custInvGen.getInitialCollection(CustomerCollection.PRINTRESIDENTIALLABELS);
		if (labels == null || labels.isEmpty())
			return;
		custInvGen.write_debugMessage(2, "CREATE RESIDENTIAL LABEL LINES ");
		// This replaces, not adds to, the processed label list of the inherited invoice entities.
		invoiceEntities.getProcessedInvoiceEntities().setProcessedLabelResidential(createLabelLines(invoiceHeader, labels));
	}

	/** One line per price of the chargeable labels; returns the labels that got a line. */
	protected ArrayList<PrintQueueResidentialItem> createLabelLines(InvoiceHeader invoiceHeader, ArrayList labels) throws ServerArchipelException {
		// The linked map keeps prices in the order they are first met. Labels without a price
		// share the key -999.0.
		LinkedHashMap<Double, ArrayList<PrintQueueResidentialItem>> labelsPerPrice = new LinkedHashMap<Double, ArrayList<PrintQueueResidentialItem>>();
		for (Object element : labels) {
			PrintQueueResidentialItem label = (PrintQueueResidentialItem) element;
			// Labels that are not chargeable get no line and are not returned as processed.
			if (label.isChargeable())
				labelsPerPrice.computeIfAbsent(label.getPrice() != null ? label.getPrice() : Double.valueOf(-999.0), price -> new ArrayList<PrintQueueResidentialItem>())
						.add(label);
		}
		ArrayList<PrintQueueResidentialItem> processedLabels = new ArrayList<PrintQueueResidentialItem>();
		for (Double price : labelsPerPrice.keySet()) {
			ArrayList<PrintQueueResidentialItem> labelsOfPrice = labelsPerPrice.get(price);
			// For example, 4 labels at 0.75 give an amount of 3.00. The -999.0 group gets amount 0
			// but keeps its count as quantity and -999.0 as unit price.
			double amount = price == -999.0 ? 0.0 : price * labelsOfPrice.size();
			InvoiceLineVarious invLine = createVariousInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(27), invoiceHeader, "", null,
					labelsOfPrice.size(), 0D, 0.0, amount, price, invoiceHeader.getInvoiceBusinessUnit().getID(), "", 0D, 0D, 0, 0D);
			// Labels are bound only when the created line is on the header's lines; otherwise the
			// whole price group stays unprocessed.
			if (!invoiceHeader.getInvoiceLines().contains(invLine))
				continue;
			for (PrintQueueResidentialItem label : labelsOfPrice) {
				label.setInvoiceLine(invLine);
				// Each label's amount is the unit price, or 0 for the group without a price.
				label.setAmount(price == -999.0 ? 0.0 : price);
				label.setInvoicedBusinessUnit(invoiceHeader.getInvoiceBusinessUnit());
				processedLabels.add(label);
			}
		}
		return processedLabels;
	}

	/** The label lines of a resident's (client's) invoice, from the client's printed labels. */
	public void doGenerateDirectLines(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, ClientInvoiceGenerator clientInvoiceGenerator,
			InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// Line type 27 is checked on the passed customer generator, not on the inherited one.
		if (!customerInvoiceGenerator.isInvoiceLineTypeDefined(27))
			return;
		ArrayList labels = clientInvoiceGenerator.getInvoiceParametersForClientDTO().getPrintResidentialLabelLines();
		if (labels == null || labels.isEmpty())
			return;
		customerInvoiceGenerator.write_debugMessage(2, "CREATE RESIDENTIAL LABEL LINES ");
		// This replaces the processed labels of the passed generator's entities, not the inherited
		// ones.
		customerInvoiceGenerator.getInvoiceEntities().getProcessedInvoiceEntities().setProcessedLabelResidential(createLabelLines(invoiceHeader, labels));
	}
}
