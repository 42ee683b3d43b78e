/*
 * Rebuilds an invoice's tax lines after a merge: initPD reads the debug level, then updateTaxes
 * walks the invoice lines and asks InvoiceManualMaintenance to remake the tax lines once for each
 * distinct tax group.
 */
package obvatia.bl.billing;

import java.util.ArrayList;

import obvatia.bl.session.AppServer;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Merges what a route assistant's PDA changed on an invoice into the stored invoice: after its
 * lines changed, the tax lines are made again over them.
 */
@Service
@Scope("prototype")
public class RouteAssistantMergeWS {

	/** the plant's DEBUG_LEVEL, read by initPD */
	private int debugLevel;

	/** Reads the settings that the merge depends on. */
	public void initPD() throws ServerArchipelException {
		// Must run before updateTaxes; until then debugLevel is 0 and no debug message is shown.
		debugLevel = AppServer.getIntSettingValue("DEBUG_LEVEL");
	}

	/**
	 * Makes the invoice's tax lines again over its lines: one tax line per tax group that its
	 * lines carry, saved with the invoice's amounts.
	 */
	public void updateTaxes(InvoiceHeader invoiceHeader, InvoiceManualMaintenance invoiceManualMaintenance) throws ServerArchipelException {
		if (invoiceHeader.getInvoiceLines() == null) {
			return;
		}
		ArrayList<Long> taxGroupsDone = new ArrayList<Long>();
		// Iterates over a copy, so the loop does not depend on the invoice's own list staying
		// unchanged while tax lines are remade.
		for (InvoiceLine invoiceLine : new ArrayList<InvoiceLine>(invoiceHeader.getInvoiceLines())) {
			// Skips lines of type 18, lines with no tax group and groups already done; e.g. lines
			// in groups 4, 4 and 7 call updateTaxGroupLines twice, once for 4 and once for 7.
			if (invoiceLine.getInvoiceLineType().getType() == 18 || invoiceLine.getTaxGroup() == null
					|| taxGroupsDone.contains(invoiceLine.getTaxGroup().getID())) {
				continue;
			}
			taxGroupsDone.add(invoiceLine.getTaxGroup().getID());
			invoiceManualMaintenance.updateTaxGroupLines(invoiceLine, true, true, null, null);
			if (debugLevel >= 5) {
				invoiceManualMaintenance.showDebugMessage(null, null, 5, "Tax line of tax group " + invoiceLine.getTaxGroup().getCode() + " made again");
			}
		}
	}
}
