package obvatia.bl.billing;

import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceGenerator extends InvoiceGenerator_Rent {

	// Create REPLACE, AUTO invoice lines
	private void createREPLACEAndAUTOInvoiceLines(ProxyCallbackProgressListener proxyPL,
			ScheduledProcessLogFile logProcessing, ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, ArrayList deliveryNotes,
			Hashtable allActiveREPLACEMENTPricesPerDate ) throws ServerArchipelException {

		// With no notes, nothing is collected and no invoice lines are created.
		if (deliveryNotes == null || deliveryNotes.size() == 0)
			return;

		// report and invoice data per price, for REPLACE and AUTO
		Hashtable costCenterReportLinesReplacePerPrice = new Hashtable();
		Hashtable costCenterInvoiceLinesReplacePerPrice = new Hashtable();
		Hashtable costCenterReportLinesAutoPerPrice = new Hashtable();
		Hashtable costCenterInvoiceLinesAutoPerPrice = new Hashtable();
		// invoice line activities per price
		Hashtable invoiceLineActivitiesReplacePerPrice = new Hashtable();
		Hashtable invoiceLineActivitiesAutoPerPrice = new Hashtable();

		Iterator it = deliveryNotes.iterator();
		while (it.hasNext()) {
			PackingNote packingNote = (PackingNote) it.next();

			// free of charge packing note: drop its lines
			if (packingNote.getFreeOfChargeReason() != null) {
				// This changes the shared packing note. On later passes over the same notes its
				// lines are null, and the null check below skips it.
				packingNote.setAllPackingNoteLines(null);
				continue;
			}

			// is this plpc active on the delivery date of the packing note?
			if (!plpc.isActive(packingNote.getDeliveryDate())) continue;

			// This can be null after a free of charge note was cleared.
			if (packingNote.getAllPackingNoteLines() == null)
				continue;

			Iterator itLines = packingNote.getAllPackingNoteLines().iterator();
			while (itLines.hasNext()) {
				PackingNoteLine pnLine = (PackingNoteLine) itLines.next();
				if (pnLine.getDbFlag() == 'D') // line already used by another plpc, counted as deleted record, so skip it
					continue;

				// only lines with the same product, size (unless the plpc size is "*") and finishing method
				if (plpc.getProduct().getID() != pnLine.getProduct().getID()
				|| (plpc.getSizeDefinition().getID() != pnLine.getSizeDefinition().getID() && !plpc.getSizeDefinition().getCode().equals("*"))
				|| plpc.getFinishingMethod().getID() != pnLine.getFinishingMethod().getID())
					continue;

				// The replacement price depends only on the note's delivery date, so every line of
				// one note gets the same price.
				double replacementPrice = getPriceAtWeekend(packingNote.getDeliveryDate(), allActiveREPLACEMENTPricesPerDate);
				updateReplaceAndAuto(plpc, packingNote, pnLine, costCenterReportLinesReplacePerPrice, costCenterInvoiceLinesReplacePerPrice,
						costCenterReportLinesAutoPerPrice, costCenterInvoiceLinesAutoPerPrice, replacementPrice, invoiceLineActivitiesReplacePerPrice,
						invoiceLineActivitiesAutoPerPrice);
				// Marking the line 'D' makes the check above skip it on later passes, so each
				// packing note line is counted for one plpc only. The first plpc to match it keeps
				// it, so the order of calls over the same notes decides which plpc bills it.
				pnLine.setDbFlag('D');// mark the line as used

			} // while (itLines.hasNext())

		} // while (it.hasNext())

		// Now proceed in creating the invoice lines
		createReplaceAndAutoLines(proxyPL, logProcessing, plpc, invoiceHeader,
				costCenterReportLinesReplacePerPrice, costCenterInvoiceLinesReplacePerPrice,
				costCenterReportLinesAutoPerPrice, costCenterInvoiceLinesAutoPerPrice,
				invoiceLineActivitiesReplacePerPrice, invoiceLineActivitiesAutoPerPrice);

		// release the tables for garbage collection
		costCenterReportLinesReplacePerPrice.clear();
		costCenterInvoiceLinesReplacePerPrice.clear();
		costCenterReportLinesAutoPerPrice.clear();
		costCenterInvoiceLinesAutoPerPrice.clear();
		costCenterReportLinesReplacePerPrice = null;
		costCenterInvoiceLinesReplacePerPrice = null;
		costCenterReportLinesAutoPerPrice = null;
		costCenterInvoiceLinesAutoPerPrice = null;
	} // createREPLACEAndAUTOInvoiceLines(...)

}
