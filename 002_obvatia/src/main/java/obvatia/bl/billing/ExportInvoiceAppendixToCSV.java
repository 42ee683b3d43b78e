/*
 * Builds semicolon-separated records from an invoice's lines and appends them to a file kept per
 * export session. Each prepare method takes the lines the invoice holds, or loads them, and builds
 * one record per line or per wearer. Text fields pass through text() and amounts through
 * ABSUtil.round. Everything goes through write, which appends to KIND_session.csv. Calling a
 * method for several invoices with one session number therefore gathers all their records in one
 * file.
 */
package obvatia.bl.billing;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import obvatia.bl.ServerMgr;
import obvatia.bl.garment.Wearer;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The CSV appendices of invoices, for the customer's own system to read, as this program talks to
 * an outside system: each export session (its number) writes into its own file in the folder of
 * the setting invoicecsv.folder (server.properties), one line a record, the fields parted by ";"
 * and the amounts rounded to the decimals given. Three kinds: the invoice lines
 * (INVOICE_session.csv), the lines of a residential client's invoice (CLIENT_session.csv) and the
 * amounts per wearer (WEARER_session.csv). It runs within the caller's transaction.
 */
@Service
@Scope("prototype")
public class ExportInvoiceAppendixToCSV {

	/**
	 * Used only to report a file that could not be written.
	 */
	private static final Logger logger = Logger.getLogger(ExportInvoiceAppendixToCSV.class);

	/**
	 * text() turns this character into a comma inside text fields, so a field can never split a
	 * record.
	 */
	private static final String SEPARATOR = ";";

	/**
	 * Loads the lines of an invoice that does not hold them itself.
	 */
	private IPDInvoiceLine pdInvoiceLine;

	/** invoice number;line number;code;description;billed quantity;price;amount for each line */
	public void prepareInvoiceExportWithinTrans(InvoiceHeader invoiceHeader, long csvExportSessionNo, int decimals) throws ServerArchipelException {
		List<String> records = new ArrayList<String>();
		for (InvoiceLine invoiceLine : getInvoiceLines(invoiceHeader)) {
			// The invoice number comes first, so one INVOICE file can carry the lines of many
			// invoices.
			records.add(invoiceHeader.getInvoiceNumber() + SEPARATOR + lineFields(invoiceLine, decimals));
		}
		write("INVOICE", csvExportSessionNo, records);
	}

	/** client number;client name;invoice number;line number;code;description;billed quantity;price;amount for each line */
	public void prepareClientCSVExportWithinTrans(InvoiceHeader invoiceHeader, long csvExportSessionNo, int decimals) throws ServerArchipelException {
		// With no client, the record starts with two empty fields, as in ;;1005;..., so every
		// CLIENT record keeps the same number of columns.
		String client = SEPARATOR;
		if (invoiceHeader.getInvoiceHeaderClient() != null && invoiceHeader.getInvoiceHeaderClient().getClient() != null) {
			// Only the client name goes through text(); the client number is used as it is.
			client = invoiceHeader.getInvoiceHeaderClient().getClient().getClientNumber() + SEPARATOR
					+ text(invoiceHeader.getInvoiceHeaderClient().getClient().getName());
		}
		List<String> records = new ArrayList<String>();
		for (InvoiceLine invoiceLine : getInvoiceLines(invoiceHeader)) {
			records.add(client + SEPARATOR + invoiceHeader.getInvoiceNumber() + SEPARATOR + lineFields(invoiceLine, decimals));
		}
		write("CLIENT", csvExportSessionNo, records);
	}

	/** invoice number;wearer number;wearer name;amount, the product lines' amounts summed per wearer */
	public void prepareCostsPerWearerCSVExportWithinTrans(InvoiceHeader invoiceHeader, long csvExportSessionNo, int decimals) throws ServerArchipelException {
		// LinkedHashMap keeps the order of first appearance, so wearers come out in the order in
		// which their first product line stands on the invoice.
		Map<Long, Double> amountPerWearer = new LinkedHashMap<Long, Double>();
		Map<Long, Wearer> wearers = new LinkedHashMap<Long, Wearer>();
		for (InvoiceLine invoiceLine : getInvoiceLines(invoiceHeader)) {
			// Lines that are not product lines, and product lines without a wearer, are left out,
			// so the wearer amounts can add up to less than the invoice total.
			if (!(invoiceLine instanceof InvoiceLineProduct)) {
				continue;
			}
			InvoiceLineProduct productLine = (InvoiceLineProduct) invoiceLine;
			if (productLine.getWearerEmployment() == null || productLine.getWearerEmployment().getWearer() == null) {
				continue;
			}
			Wearer wearer = productLine.getWearerEmployment().getWearer();
			Double amount = amountPerWearer.get(wearer.getID());
			// The raw amounts are summed and rounded only once at output; for example, lines of
			// 10.25 and 4.75 for one wearer give 15.0 before rounding.
			amountPerWearer.put(wearer.getID(), (amount != null ? amount : 0.0) + productLine.getAmount());
			// The Wearer object is kept per id because its number and name are needed when the
			// records are written.
			wearers.put(wearer.getID(), wearer);
		}
		List<String> records = new ArrayList<String>();
		for (Map.Entry<Long, Double> entry : amountPerWearer.entrySet()) {
			Wearer wearer = wearers.get(entry.getKey());
			records.add(invoiceHeader.getInvoiceNumber() + SEPARATOR + wearer.getWearerNumber() + SEPARATOR + text(wearer.getFullName()) + SEPARATOR
					+ ABSUtil.round(entry.getValue(), decimals));
		}
		write("WEARER", csvExportSessionNo, records);
	}

	/** The invoice's lines as it holds them, else as stored. */
	private ArrayList<InvoiceLine> getInvoiceLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// A list the header holds is used even when it is empty; only a null list leads to the
		// lookup below.
		if (invoiceHeader.getInvoiceLines() != null) {
			return invoiceHeader.getInvoiceLines();
		}
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("invoiceHeader", SelectionCriteria.EQUAL, Long.valueOf(invoiceHeader.getID()), SelectionCriteria.AND);
		// The lines are selected by the invoice header's id.
		return pdInvoiceLine.getCollection(sc);
	}

	private String lineFields(InvoiceLine invoiceLine, int decimals) {
		return invoiceLine.getLineNumber() + SEPARATOR + text(invoiceLine.getCode()) + SEPARATOR + text(invoiceLine.getDescription()) + SEPARATOR
				+ invoiceLine.getBilledQty() + SEPARATOR + invoiceLine.getPrice() + SEPARATOR + ABSUtil.round(invoiceLine.getAmount(), decimals);
	}

	/** A text field without the separator and line breaks, which would break the record. */
	private String text(String value) {
		// null becomes an empty field; for example, "A;B" followed by a line break and "C" becomes
		// "A,B C".
		return value == null ? "" : value.replace(SEPARATOR, ",").replace('\r', ' ').replace('\n', ' ');
	}

	private void write(String kind, long csvExportSessionNo, List<String> records) throws ServerArchipelException {
		// With no records, no file is created or touched.
		if (records.isEmpty()) {
			return;
		}
		// The folder comes from the invoicecsv.folder property, or export/invoicecsv when the
		// property is not set, and is created when it is missing.
		File folder = new File(ServerMgr.getInstance().getProperty("invoicecsv.folder", "export/invoicecsv"));
		File file = new File(folder, kind + "_" + csvExportSessionNo + ".csv");
		try {
			folder.mkdirs();
			// CREATE with APPEND makes the file on the first call and adds to it on later calls,
			// so writing the same invoice twice under one session number repeats its records.
			Files.write(file.toPath(), records, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException ex) {
			// The failure is logged with the file path and then rethrown with the IOException's
			// message.
			logger.error("Could not write " + file, ex);
			throw new ServerArchipelException(ex.getMessage());
		}
	}
}
