/*
 * Turns an invoice or an invoice appendix into a small text file of semicolon-separated records in
 * an export folder, and returns the path of that file. A caller first calls initialize to fix the
 * folder and the copy number. It may then create a report run through the report parameter
 * delegate, and finally calls one of the export methods. Each invoice export builds a header
 * record, optionally one record per invoice line, and passes the records to write. The folder, the
 * copy number and the page count stay in the instance between calls, and the prototype scope gives
 * each lookup a fresh instance.
 */
package obvatia.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.billing.InvoiceAppendix;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Plant;
import obvatia.dal.applicationaccess.IPDReportParam;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Sends the server's reports (invoices, delivery notes) by e-mail or to an archive. The delegates
 * name it as the sender that they hand their export to. It stands for the print service and the
 * PDF archive as this program talks to an outside system: a report is written into a file in the
 * export folder it is initialized with (the plant's PDFEXPORTPATH; when that is empty, the setting
 * reportexport.folder of server.properties), one line a record: the header (H;report;plant;invoice
 * number;invoice date;customer number;language;amount), then one line per invoice line
 * (L;line number;code;description;billed quantity;price;amount), or the appendix
 * (A;appendix type;appendix id;debtor number;weighing unit;name). Each export is one page.
 */
@Service
@Scope("prototype")
public class SendReportsFromServer {

	private static final Logger logger = Logger.getLogger(SendReportsFromServer.class);

	private static final String SEPARATOR = ";";

	private IPDReportParam pdReportParam;
	private IPDInvoiceLine pdInvoiceLine;

	private String exportPath;
	/**
	 * 0 marks the original. Any higher number adds _copyN to the file name, so a copy does not
	 * replace the original file.
	 */
	private int copyNumber;
	private int pageCount;

	/** The parameters of an invoice report: one run with the invoice's ID; returns the run's ID. */
	public long createReportParamForPeriodicalInvoice(long invoiceHeaderID, int reportType) throws ServerArchipelException {
		ArrayList<ReportParam> params = new ArrayList<ReportParam>();
		params.add(new ReportParam(invoiceHeaderID, reportType));
		// The returned ID becomes part of the file name in the invoice exports, which keeps
		// separate runs for one invoice apart.
		return pdReportParam.createReportParams(params);
	}

	public String exportConsolidatedInvoice(Plant plant, InvoiceHeader invoiceHeader, long reportRunID, String languageCode) throws ServerArchipelException {
		return exportInvoice("consolidatedInvoice", plant, invoiceHeader, reportRunID, languageCode, true);
	}

	public String exportDirectInvoiceEU(Plant plant, InvoiceHeader invoiceHeader, long reportRunID, String languageCode, boolean withLines) throws ServerArchipelException {
		return exportInvoice("directInvoiceEU", plant, invoiceHeader, reportRunID, languageCode, withLines);
	}

	/** As the direct EU invoice, under the report name given. */
	public String exportDirectInvoiceEU(Plant plant, InvoiceHeader invoiceHeader, long reportRunID, String languageCode, boolean withLines, String reportName) throws ServerArchipelException {
		return exportInvoice(reportName, plant, invoiceHeader, reportRunID, languageCode, withLines);
	}

	public String exportDirectInvoiceUS(Plant plant, InvoiceHeader invoiceHeader, long reportRunID, String languageCode, boolean withLines) throws ServerArchipelException {
		return exportInvoice("directInvoiceUS", plant, invoiceHeader, reportRunID, languageCode, withLines);
	}

	public String exportInvoiceAppendix(Plant plant, InvoiceHeader invoiceHeader, InvoiceAppendix invoiceAppendix, Language language, boolean filterOnCustomerLanguage, long debtorNumber, String weighingUnit, Object reportName) throws ServerArchipelException {
		List<String> records = new ArrayList<String>();
		// The language code is written only when filtering on the customer language is asked for
		// and a language is given. A missing weighing unit or report name becomes an empty field.
		records.add("A" + SEPARATOR + invoiceAppendix.getInvoiceAppendixType() + SEPARATOR + invoiceAppendix.getID() + SEPARATOR + debtorNumber
				+ SEPARATOR + (weighingUnit != null ? weighingUnit : "") + SEPARATOR + (reportName != null ? reportName : "")
				+ SEPARATOR + (filterOnCustomerLanguage && language != null ? language.getCode() : ""));
		// The file name holds the appendix type, the plant code and the invoice number, but no
		// report run ID.
		return write("appendix" + invoiceAppendix.getInvoiceAppendixType() + "_" + plant.getCode() + "_" + invoiceHeader.getInvoiceNumber(), records);
	}

	public String exportPeriodicalInvoice(Plant plant, InvoiceHeader invoiceHeader, long reportRunID, String languageCode, boolean withLines) throws ServerArchipelException {
		return exportInvoice("periodicalInvoice", plant, invoiceHeader, reportRunID, languageCode, withLines);
	}

	/**
	 * The kind of report an invoice is printed with: 1 a consolidated invoice (the parent of other
	 * invoices), 3 a direct invoice of a route with settlement (US), 2 another direct invoice
	 * (invoice frequency 0, the direct invoice, or 5, the direct invoice of all services), 4 a periodical invoice.
	 */
	public static int getInvoiceType(long invoiceHeaderID, long parentInvoiceHeaderID, int invoiceFrequencyNumber, boolean settlementActive) throws ServerArchipelException {
		// This test comes first, so an invoice that is its own parent counts as type 1 whatever
		// its frequency. Example: IDs 40 and 40 give 1; IDs 41 and 40 with frequency 5 and
		// settlement active give 3; frequency 1 gives 4.
		if (parentInvoiceHeaderID == invoiceHeaderID) {
			return 1;
		}
		if (invoiceFrequencyNumber == 0 || invoiceFrequencyNumber == 5) {
			return settlementActive ? 3 : 2;
		}
		return 4;
	}

	/** The pages of the last report exported. */
	public int getPageCount() throws ServerArchipelException {
		return pageCount;
	}

	/** The folder that the reports go to, and which copy of the report this is (0 the original). */
	public void initialize(String exportPath, int copyNumber) throws ServerArchipelException {
		// A null or blank path falls back to the property reportexport.folder, which is read with
		// export/reports as its default.
		this.exportPath = (exportPath != null && exportPath.trim().length() > 0) ? exportPath : ServerMgr.getInstance().getProperty("reportexport.folder", "export/reports");
		this.copyNumber = copyNumber;
	}

	private String exportInvoice(String reportName, Plant plant, InvoiceHeader invoiceHeader, long reportRunID, String languageCode, boolean withLines) throws ServerArchipelException {
		List<String> records = new ArrayList<String>();
		// Example: H;periodicalInvoice;P1;1001;<invoice date>;C7;EN;250.00. A header without a
		// customer leaves that field empty.
		records.add("H" + SEPARATOR + reportName + SEPARATOR + plant.getCode() + SEPARATOR + invoiceHeader.getInvoiceNumber() + SEPARATOR
				+ invoiceHeader.getInvoiceDate() + SEPARATOR + (invoiceHeader.getCustomer() != null ? invoiceHeader.getCustomer().getNumber() : "")
				+ SEPARATOR + languageCode + SEPARATOR + invoiceHeader.getPreBilledAmount());
		if (withLines) {
			for (Object line : getInvoiceLines(invoiceHeader)) {
				InvoiceLine invoiceLine = (InvoiceLine) line;
				// Code and description pass through text, so a semicolon or a line break in them
				// cannot add a field or a record. Numbers are written as their string form.
				records.add("L" + SEPARATOR + invoiceLine.getLineNumber() + SEPARATOR + text(invoiceLine.getCode()) + SEPARATOR + text(invoiceLine.getDescription())
						+ SEPARATOR + invoiceLine.getBilledQty() + SEPARATOR + invoiceLine.getPrice() + SEPARATOR + invoiceLine.getAmount());
			}
		}
		return write(reportName + "_" + plant.getCode() + "_" + invoiceHeader.getInvoiceNumber() + "_" + reportRunID, records);
	}

	private ArrayList getInvoiceLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// Uses the lines already held by the header. They are read by the header's ID only when
		// the header holds no list.
		if (invoiceHeader.getInvoiceLines() != null) {
			return invoiceHeader.getInvoiceLines();
		}
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("invoiceHeader", SelectionCriteria.EQUAL, Long.valueOf(invoiceHeader.getID()), SelectionCriteria.AND);
		return pdInvoiceLine.getCollection(sc);
	}

	private String text(String value) {
		// Example: "Box; 10\npcs" becomes "Box, 10 pcs", and null becomes an empty field.
		return value == null ? "" : value.replace(SEPARATOR, ",").replace('\r', ' ').replace('\n', ' ');
	}

	/** Writes the report's file (a copy gets the copy number in its name); returns its path. */
	private String write(String name, List<String> records) throws ServerArchipelException {
		// Falls back to the same property when write runs before initialize.
		File folder = new File(exportPath != null ? exportPath : ServerMgr.getInstance().getProperty("reportexport.folder", "export/reports"));
		File file = new File(folder, name + (copyNumber > 0 ? "_copy" + copyNumber : "") + ".txt");
		try {
			// mkdirs also returns false for a folder that already exists, so its result is not
			// used. A folder that cannot be created shows up as the IOException of the write.
			folder.mkdirs();
			// Writes each record as one line in UTF-8 and replaces any existing file of the same
			// name.
			Files.write(file.toPath(), records, StandardCharsets.UTF_8);
		} catch (IOException ex) {
			logger.error("Could not write the report " + file, ex);
			// Logs the cause with its stack trace, then rethrows it as ServerArchipelException
			// carrying only the message.
			throw new ServerArchipelException(ex.getMessage());
		}
		// Set only after a successful write, so getPageCount reports on the last export that
		// worked.
		pageCount = 1;
		return file.getPath();
	}
}
