/*
 * Runs statement work for a scheduled plant process. generateFinanceCharges and generateStatements
 * pass today's date to a StatementGenerator bean. generatePrintAndExportStatements then feeds the
 * statement numbers that its callback collected into printAndExportStatements. That method reads
 * each statement header and its lines over the current Transaction connection, sorts them, and
 * writes one text file per statement plus an optional combined file. exportStatementsToPDFForRA
 * reuses it for one customer's latest statement. Instances are prototype-scoped, so each caller
 * gets its own object and its own plantProcess.
 */
package obvatia.bl.billing;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

import org.apache.log4j.Logger;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The scheduled processes of statements (105, 106, 114, 147): finance charges, statements, their print and export.
 * Printing and exporting hands the statements to the print service and the PDF archive as this program talks
 * to an outside system: each statement is written into a file of its own in the PDF export folder (the
 * setting PDFEXPORTPATH; when empty, statementexport.folder of server.properties), one line a record
 * (S;statement number;statement date;customer number;customer name;amount, then
 * L;transaction date;reference;debit or credit;amount for each line); for an ASCII print all of a run's
 * statements also go into one print file there.
 */
@Service
@Scope("prototype")
public class StatementGeneratorProcess {

	private static final Logger logger = Logger.getLogger(StatementGeneratorProcess.class);

	private PlantProcess plantProcess;

	public void initialize(PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	/** Charges finance charges on what is overdue today, for the business units of the plant. */
	public void generateFinanceCharges() throws ServerArchipelException {
		StatementGenerator statementGenerator = Main.getBean(StatementGenerator.class);
		// Today's date is taken from the current time as a java.sql.Date and is the date the
		// finance charges are figured on.
		statementGenerator.generateFinanceChargesOnTrans(new ProxyCallbackProgressListener(null), new Date(System.currentTimeMillis()));
	}

	/**
	 * As generateStatements, then the statements it made are printed and exported as the plant's
	 * settings say, dated today.
	 */
	public void generatePrintAndExportStatements(int processID) throws ServerArchipelException {
		Date today = new Date(System.currentTimeMillis());
		// the callback keeps the statements that the run made, for their print and export
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(new CallbackObject("statements"));
		StatementGenerator statementGenerator = Main.getBean(StatementGenerator.class);
		// The run uses the session's current business unit and the same date for both date
		// arguments.
		statementGenerator.generateStatementsOnTrans(proxyPL, 0, today, today, -1, -1, -1, false, null, null, -1,
				AppServer.getCurrentSession().getCurrentBusinessUnit().getID(), processID);
		// getProcessedObjects supplies the statement numbers the run made, so generation has to
		// finish before this call. The settings are read at call time, so a changed setting
		// applies from the next run.
		printAndExportStatements(proxyPL, AppServer.getIntSettingValue("STATEMENTEMAILANDPRINT"), AppServer.getStringSettingValue("PDFEXPORTPATH"),
				AppServer.getIntSettingValue("ARAGINGMETHOD"), AppServer.getStringSettingValue("REPORT_PATH"), proxyPL.getProcessedObjects(),
				AppServer.getBooleanSettingValue("ASCIIPRINTSTATEMENT"), today, 0, false);
	}

	/**
	 * Prints and exports the statements of the numbers given: each into its own file in the export
	 * folder, sorted on the statement number (sortOn 0) or on the customer number; with
	 * exportToASCII also all of them into one print file. The statements are dated with the print
	 * date given (their own date when it is null). Returns the files written.
	 */
	public List<File> printAndExportStatements(ProxyCallbackProgressListener proxyPL, int statementEmailAndPrint, String pdfExportPath, int arAgingMethod,
			String reportPath, ArrayList<Object> statementNumbers, boolean exportToASCII, Date printInvoiceDate, int sortOn, boolean calledFromClient)
			throws ServerArchipelException {
		// An empty list is returned rather than null, so callers can loop over the result without
		// a check.
		List<File> files = new ArrayList<File>();
		if (statementNumbers == null || statementNumbers.isEmpty()) {
			return files;
		}
		// A null, empty or whitespace-only path falls back to the server property. Its default,
		// export/statements, is a relative path and resolves against the working directory.
		File folder = new File(pdfExportPath != null && pdfExportPath.trim().length() > 0 ? pdfExportPath
				: ServerMgr.getInstance().getProperty("statementexport.folder", "export/statements"));
		// This creates the folder and any missing parents. If that is not possible, the first
		// Files.write fails with an IOException, which ends the method.
		folder.mkdirs();
		List<List<String>> statements = new ArrayList<List<String>>();
		PreparedStatement headerStmt = null;
		PreparedStatement lineStmt = null;
		ResultSet rs = null;
		try {
			headerStmt = Transaction.getConnection().prepareStatement("select INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, BILLTOCUSTOMERNUMBER, BILLTOCUSTOMERNAME,"
					+ " PREBILLAMOUNT from INVOICEHEADER where INVOICENUMBER = ? and DOCUMENTTYPE = ?");
			// The document type is bound once, and only the number changes per statement, so one
			// prepared statement serves the whole loop.
			headerStmt.setInt(2, 2);
			// Lines come ordered by transaction date and then by their id, so lines on the same
			// date keep a fixed order between runs.
			lineStmt = Transaction.getConnection().prepareStatement("select TRANSACTIONDATE, TRANSACTIONREFERENCE, DEBITCREDIT, AMOUNT from STATEMENTLINE"
					+ " where INVOICEHEADER_ID = ? order by TRANSACTIONDATE, STATEMENTLINE_ID");
			for (Object statementNumber : statementNumbers) {
				// Each entry has to be a Number. Anything else throws a ClassCastException, which
				// the SQLException handler below does not catch.
				headerStmt.setLong(1, ((Number) statementNumber).longValue());
				rs = headerStmt.executeQuery();
				// A number with no matching header is skipped, and no file or list entry is made
				// for it.
				if (!rs.next()) {
					DbUtils.close(rs);
					continue;
				}
				long statementID = rs.getLong(1);
				List<String> records = new ArrayList<String>();
				// A given printInvoiceDate replaces the stored statement date, and java.sql.Date
				// prints as yyyy-mm-dd. The customer name goes through text so it cannot break the
				// semicolon layout.
				records.add("S;" + rs.getLong(2) + ";" + (printInvoiceDate != null ? printInvoiceDate : rs.getDate(3)) + ";" + rs.getLong(4) + ";"
						+ text(rs.getString(5)) + ";" + rs.getDouble(6));
				DbUtils.close(rs);
				lineStmt.setLong(1, statementID);
				rs = lineStmt.executeQuery();
				while (rs.next()) {
					// A null transaction date prints as the word null. Reference and debit or
					// credit go through text.
					records.add("L;" + rs.getDate(1) + ";" + text(rs.getString(2)) + ";" + text(rs.getString(3)) + ";" + rs.getDouble(4));
				}
				DbUtils.close(rs);
				statements.add(records);
			}
		} catch (SQLException e) {
			// When ExceptionHandlerServer returns, the statements read so far are still sorted and
			// written, so an error part way through gives a shorter result rather than none.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, headerStmt, lineStmt);
		}
		// the header line's second field is the statement number, its fourth the customer number
		final int sortField = sortOn == 0 ? 1 : 3;
		// Fields are compared as numbers, not as text. With headers S;1002;... and S;998;...,
		// sortOn 0 puts 998 first, and any other sortOn compares the customer number field the
		// same way.
		statements.sort((first, second) -> Long.compare(Long.parseLong(first.get(0).split(";")[sortField]), Long.parseLong(second.get(0).split(";")[sortField])));
		List<String> printFile = new ArrayList<String>();
		try {
			for (List<String> records : statements) {
				// The file name carries the statement number. A number given twice writes the same
				// file twice and appears twice in the result and in the combined file.
				File file = new File(folder, "statement_" + records.get(0).split(";")[1] + ".txt");
				// With no open options, Files.write creates or truncates the file and writes each
				// record as one line with the platform line separator.
				Files.write(file.toPath(), records, StandardCharsets.UTF_8);
				files.add(file);
				printFile.addAll(records);
				// The listener is null when called from exportStatementsToPDFForRA, so progress
				// messages are sent only when one was passed.
				if (proxyPL != null) {
					proxyPL.setMessage(file.getName());
				}
			}
			// The combined file is written only after every single file succeeded. Its millisecond
			// timestamp gives each run its own name unless two runs start in the same millisecond.
			if (exportToASCII && !printFile.isEmpty()) {
				File file = new File(folder, "STATEMENTS_" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new java.util.Date()) + ".txt");
				Files.write(file.toPath(), printFile, StandardCharsets.UTF_8);
				files.add(file);
			}
		} catch (IOException ex) {
			// Files written before the failure stay on disk, but the caller gets only the
			// exception and its message, not the list of those files.
			logger.error("Could not write the statements into " + folder, ex);
			throw new ServerArchipelException(ex.getMessage());
		}
		return files;
	}

	/**
	 * For the route assistant: prints and exports the latest statement of the invoice's bill-to
	 * customer as printAndExportStatements does, writing what it exported into the route
	 * assistant's log.
	 */
	public void exportStatementsToPDFForRA(RALogFile raLog, int statementEmailAndPrint, String pdfExportPath, int arAgingMethod, InvoiceHeader invoiceHeader,
			int sortOn) throws ServerArchipelException {
		// At most one number is collected, from the first row: the newest invoice date, with the
		// highest number winning on a tie.
		ArrayList<Object> statementNumbers = new ArrayList<Object>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select INVOICENUMBER from INVOICEHEADER where BILLTOCUSTOMER_LINK_ID = ? and DOCUMENTTYPE = ?"
					+ " order by INVOICEDATE desc, INVOICENUMBER desc");
			// The invoice's debtor id is matched against BILLTOCUSTOMER_LINK_ID, so the statement
			// found is the bill-to customer's, not the invoice's own.
			stmt.setLong(1, invoiceHeader.getDebtor().getID());
			stmt.setInt(2, 2);
			rs = stmt.executeQuery();
			if (rs.next()) {
				statementNumbers.add(Long.valueOf(rs.getLong(1)));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// When no statement is found, the list is empty and nothing is written or logged.
		// Otherwise the export has no listener and no combined file, and it keeps the stored
		// statement date.
		for (File file : printAndExportStatements(null, statementEmailAndPrint, pdfExportPath, arAgingMethod, null, statementNumbers, false, null, sortOn, false)) {
			raLog.write("Export statement to " + file.getPath(), 1);
		}
	}

	/**
	 * Replaces each semicolon with a comma and each line break with a space, so a value stays
	 * within one field of one line; null becomes an empty string. For example, "a;b\nc" becomes
	 * "a,b c".
	 */
	private static String text(String value) {
		return value == null ? "" : value.replace(';', ',').replace('\r', ' ').replace('\n', ' ');
	}

	/**
	 * The statements of every customer of the session's business unit, by customer number, with
	 * today as cut-off and statement date; the process number tells the run which process made them.
	 */
	public void generateStatements(int processID) throws ServerArchipelException {
		Date today = new Date(System.currentTimeMillis());
		StatementGenerator statementGenerator = Main.getBean(StatementGenerator.class);
		// This is the same generation call as in generatePrintAndExportStatements, but without the
		// print and export step afterwards.
		statementGenerator.generateStatementsOnTrans(new ProxyCallbackProgressListener(null), 0, today, today, -1, -1, -1, false, null, null, -1,
				AppServer.getCurrentSession().getCurrentBusinessUnit().getID(), processID);
	}
}
