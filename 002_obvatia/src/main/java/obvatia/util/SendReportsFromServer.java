package obvatia.util;

import obvatia.bl.billing.InvoiceAppendix;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Plant;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

/**
 * Sends the server's reports (invoices, delivery notes) by e-mail or to an archive. The delegates name it as the sender that they hand their export to.
 */
@Service
public class SendReportsFromServer {

	public long createReportParamForPeriodicalInvoice(long invoiceHeaderID, int value) throws ServerArchipelException {
		throw new UnsupportedOperationException("SendReportsFromServer.createReportParamForPeriodicalInvoice is not written yet");
	}

	public String exportConsolidatedInvoice(Plant plant, InvoiceHeader invoiceHeader, long reportRunID, String languageCode) throws ServerArchipelException {
		throw new UnsupportedOperationException("SendReportsFromServer.exportConsolidatedInvoice is not written yet");
	}

	public String exportDirectInvoiceEU(Plant plant, InvoiceHeader invoiceHeader, long reportRunID, String languageCode, boolean flag) throws ServerArchipelException {
		throw new UnsupportedOperationException("SendReportsFromServer.exportDirectInvoiceEU is not written yet");
	}

	public String exportDirectInvoiceUS(Plant plant, InvoiceHeader invoiceHeader, long reportRunID, String languageCode, boolean flag) throws ServerArchipelException {
		throw new UnsupportedOperationException("SendReportsFromServer.exportDirectInvoiceUS is not written yet");
	}

	public String exportInvoiceAppendix(Plant plant, InvoiceHeader invoiceHeader, InvoiceAppendix invoiceAppendix, Language language, boolean filterOnCustomerLanguage, long debtorNumber, String weighingUnit, Object value) throws ServerArchipelException {
		throw new UnsupportedOperationException("SendReportsFromServer.exportInvoiceAppendix is not written yet");
	}

	public String exportPeriodicalInvoice(Plant plant, InvoiceHeader invoiceHeader, long reportRunID, String languageCode, boolean flag) throws ServerArchipelException {
		throw new UnsupportedOperationException("SendReportsFromServer.exportPeriodicalInvoice is not written yet");
	}

	public static int getInvoiceType(long invoiceHeaderID, long parentInvoiceHeaderID, int invoiceFrequencyNumber, boolean settlementActive) throws ServerArchipelException {
		throw new UnsupportedOperationException("SendReportsFromServer.getInvoiceType is not written yet");
	}

	public int getPageCount() throws ServerArchipelException {
		throw new UnsupportedOperationException("SendReportsFromServer.getPageCount is not written yet");
	}

	public void initialize(String exportPath, int value) throws ServerArchipelException {
		throw new UnsupportedOperationException("SendReportsFromServer.initialize is not written yet");
	}
}
