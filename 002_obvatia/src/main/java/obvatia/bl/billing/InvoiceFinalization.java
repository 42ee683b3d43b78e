/*
 * finalizeInvoices loads each invoice header given by id, drops those outside the selection that
 * isInSelection checks, skips headers that are already final, and stops the whole run with null at
 * the first zero-amount invoice when zero amounts may not be finalized. Every other header gets an
 * invoice number if it has none and numbering is asked for, then the final status in the database
 * and on the object, unless the run is a simulation, in which case it is only reported. The result
 * is the list of headers that passed, in the order of the given ids. The run relies on inherited
 * state: the delegates, the resource bundle and statusFinalInvoice, and it must call
 * initializeDelegates and initializeGeneralData before the loop. fillAcceptGiroFields is a
 * separate step for one header; it fills the giro fields through the same invoice-header delegate
 * and logs the amount to pay.
 */
package obvatia.bl.billing;

import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;

import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Currency;
import obvatia.bl.plant.BusinessUnit;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Finalizes generated invoices: an invoice that passes the checks gets its invoice number (from
 * the business unit's invoice sequence, when it has none yet) and the final invoice status; the
 * accept giro fields of an invoice are filled for the plant's accept giro format.
 */
@Service
@Scope("prototype")
public class InvoiceFinalization extends AbstractInvoiceGenerator_OldMechanism {

	/**
	 * Finalizes the invoices with the given IDs that fall in the selection: the cluster (-1 for
	 * all), the invoice frequency number (-1 for all), the customer numbers from and to, the invoice
	 * dates from and to (null for no bound) and the invoice business unit (null for all). Returns
	 * the finalized invoices, or null when an invoice of the selection could not be finalized.
	 */
	public ArrayList finalizeInvoices(ProxyCallbackProgressListener proxyPL, ArrayList invoiceHeaderIDs, long clusterID, long invoiceFrequencyNumber,
			long customerNumberFrom, long customerNumberTo, boolean selectedInvoicesOnly, Date invoiceDateFrom, Date invoiceDateTo,
			boolean printInvoices, boolean exportInvoices, long invoiceJobID, long absLogProcessJobID, boolean numberInvoices,
			boolean finalizeZeroAmount, BusinessUnit invoiceBusinessUnit, boolean calledFromBatchDialog, boolean simulation,
			boolean creditInvoices, boolean directInvoiceAllServices, ScheduledProcessLogFile logFinalization) throws ServerArchipelException {
		// These two calls must come first, before any header is loaded. If general data cannot be
		// set up, null is returned and no invoice is touched.
		initializeDelegates();
		if (!initializeGeneralData(proxyPL, logFinalization, directInvoiceAllServices)) {
			return null;
		}
		ArrayList finalized = new ArrayList();
		for (Object invoiceHeaderID : invoiceHeaderIDs) {
			// Every element must be a Long, or the cast throws ClassCastException. The header is
			// filled from the database by the delegate before any check reads it.
			InvoiceHeader invoiceHeader = new InvoiceHeader(((Long) invoiceHeaderID).longValue());
			pdInvoiceHeader.load(invoiceHeader);
			// Headers outside the selection are skipped quietly: no message, and not in the
			// returned list.
			if (!isInSelection(invoiceHeader, clusterID, invoiceFrequencyNumber, customerNumberFrom, customerNumberTo, invoiceDateFrom, invoiceDateTo, invoiceBusinessUnit)) {
				continue;
			}
			// A header with no status is not treated as final. Already-final invoices are reported
			// only at debug level 1 and are left out of the result.
			if (invoiceHeader.getStatus() != null && invoiceHeader.getStatus().getID() == statusFinalInvoice.getID()) {
				showDebugMessage(proxyPL, logFinalization, 1, res.getString("Invoice1") + " " + invoiceHeader.getInvoiceNumber() + " " + res.getString("msgAlreadyFinalized"));
				continue;
			}
			// Either the finalizeZeroAmount argument or the inherited bFinalizeZeroAmount setting
			// lets a zero pre-billed amount through. Otherwise the run stops here: invoices
			// finalized earlier in this loop keep their final status, but the caller gets null
			// instead of the list.
			if (invoiceHeader.getPreBilledAmount() == 0 && !(finalizeZeroAmount || bFinalizeZeroAmount)) {
				showWarningMessage(proxyPL, logFinalization, res.getString("Customer") + " " + invoiceHeader.getCustomer().getNumber() + ": " + res.getString("msgZeroAmountNotFinalized"));
				return null;
			}
			// a simulation only reports which invoices it would finalize
			if (!simulation) {
				// Only headers with no number yet (0) are numbered. The sequence prefix is
				// SEQ_CLIENTINVOICE_ when the call comes from the batch dialog, otherwise
				// SEQ_INVOICE_.
				if (numberInvoices && invoiceHeader.getInvoiceNumber() == 0) {
					pdInvoiceHeader.updateInvoiceNumber(invoiceHeader, calledFromBatchDialog ? "SEQ_CLIENTINVOICE_" : "SEQ_INVOICE_");
				}
				// The status is written to the database first and then set on the object, so the
				// returned headers already show the final status.
				pdInvoiceHeader.updateInvoiceHeaderStatus(invoiceHeader.getID(), statusFinalInvoice.getID());
				invoiceHeader.setStatus(statusFinalInvoice);
			}
			// In a simulation, or when numbering is off, the message shows the number the header
			// already had, which is 0 if none was assigned.
			showMessage(proxyPL, logFinalization, res.getString("Customer") + " " + invoiceHeader.getCustomer().getNumber() + ": " + res.getString("Invoice1") + " " + invoiceHeader.getInvoiceNumber() + " " + res.getString("msgFinalized"));
			finalized.add(invoiceHeader);
		}
		return finalized;
	}

	private boolean isInSelection(InvoiceHeader invoiceHeader, long clusterID, long invoiceFrequencyNumber, long customerNumberFrom, long customerNumberTo,
			Date invoiceDateFrom, Date invoiceDateTo, BusinessUnit invoiceBusinessUnit) {
		// A header without an invoice frequency passes this filter even when a frequency number is
		// selected; -1 turns the filter off.
		if (invoiceFrequencyNumber != -1 && invoiceHeader.getInvoiceFrequency() != null
				&& invoiceHeader.getInvoiceFrequency().getInvoiceFrequencyNumber() != invoiceFrequencyNumber) {
			return false;
		}
		// The cluster filter treats a missing value the other way round: when a cluster is
		// selected, a header without a cluster fails.
		if (clusterID != -1 && (invoiceHeader.getCluster() == null || invoiceHeader.getCluster().getID() != clusterID)) {
			return false;
		}
		// The customer range has no "all" value and both ends are inclusive; to select every
		// customer, the range must cover every number.
		long customerNumber = invoiceHeader.getCustomer().getNumber();
		if (customerNumber < customerNumberFrom || customerNumber > customerNumberTo) {
			return false;
		}
		// The date bounds are inclusive: an invoice dated on the from date or on the to date is
		// selected.
		if (invoiceDateFrom != null && ABSUtil.compareSQLDates(invoiceHeader.getInvoiceDate(), invoiceDateFrom) < 0) {
			return false;
		}
		if (invoiceDateTo != null && ABSUtil.compareSQLDates(invoiceHeader.getInvoiceDate(), invoiceDateTo) > 0) {
			return false;
		}
		// A header without an invoice business unit passes any business-unit selection, the same
		// as when no unit is selected.
		return invoiceBusinessUnit == null || invoiceHeader.getInvoiceBusinessUnit() == null
				|| invoiceHeader.getInvoiceBusinessUnit().getID() == invoiceBusinessUnit.getID();
	}

	/**
	 * Fills the accept giro fields (the payment reference printed on the giro slip) of an invoice
	 * with an amount to pay; a format above 1 takes the customer's predefined remittance reference.
	 */
	public void fillAcceptGiroFields(InvoiceHeader invoiceHeader, int acceptGiroFormat, ScheduledProcessLogFile logProcessing, Currency plantCurrency) throws IOException, ServerArchipelException {
		// The boolean is true only for formats above 1, which makes the delegate use the
		// customer's predefined remittance reference; formats 0 and 1 give false.
		pdInvoiceHeader.fillInvoiceExtraInfoForAcceptGiro(invoiceHeader, acceptGiroFormat > 1);
		if (logProcessing != null) {
			// The amount in the log line is rounded to the plant currency's invoice decimals, or
			// to 2 when no plant currency is given; without a log, nothing is written.
			addToLog(logProcessing, res.getString("Invoice1") + " " + invoiceHeader.getInvoiceNumber() + ": " + res.getString("msgAcceptGiroFilled") + " "
					+ ABSUtil.round(invoiceHeader.getPayThisAmount(), plantCurrency != null ? plantCurrency.getInvoiceAmountDecimals() : 2), 1);
		}
	}
}
