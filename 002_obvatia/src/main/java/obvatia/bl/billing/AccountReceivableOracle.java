/*
 * Reads late-charge records from the Oracle accounts receivable folder and turns each into a
 * finance charge row, and writes the plant's changed customers and its invoices out as files. All
 * file reading and writing goes through PlantProcessExport, while the late-charge insert runs on
 * the connection of the current Transaction. The one piece of state is the PlantProcess given to
 * initialize. Its system user ID stamps every inserted row, and the exports receive it. Each
 * instance therefore has to be initialized before any import or export is called. SQL failures go
 * to ExceptionHandlerServer, and the statement is always closed.
 */
package obvatia.bl.billing;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.PlantProcessExport;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The interface of the scheduled processes 40 to 42 with the Oracle accounts receivable, an outside system, through
 * the folder of the setting oraclear.folder (server.properties), one line a record, fields split by ';':
 * late charges in (files LATECHARGE*.txt: customer number;cut-off date yyyy-mm-dd;amount due;percentage, each
 * stored as a finance charge), customers out (ARCUSTOMERS_...: customer number;name;legacy number, the plant's
 * customers changed since the last run) and invoices out (ARINVOICES_..., PlantProcessExport's invoice line).
 */
@Service
@Scope("prototype")
public class AccountReceivableOracle {

	private static final Logger logger = Logger.getLogger(AccountReceivableOracle.class);

	/**
	 * Set only by initialize; the import reads its system user ID and both exports pass it on, so
	 * it must be set before any of them runs.
	 */
	private PlantProcess plantProcess;

	public void initialize(PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	public void importOracleAccountReceivableLateCharge() throws ServerArchipelException {
		PreparedStatement stmt = null;
		int count = 0;
		try {
			// The insert selects from CUSTOMER by number instead of using a values list. An
			// unknown customer number therefore inserts nothing rather than failing. The statement
			// is prepared once and re-bound for every record.
			stmt = Transaction.getConnection().prepareStatement("insert into FINANCECHARGE (FINANCECHARGE_ID, CUSTOMER_LINK_ID, CUTOFFDATE, AMOUNTDUE, "
					+ "PERCENTAGE, SYSTEMUSER_ID, TIMESTAMP) select FINANCECHARGE_SEQ.NEXTVAL, CUSTOMER_ID, ?, ?, ?, ?, ? from CUSTOMER where CUSTOMERNUMBER = ?");
			// Each record holds, by index, 0 the customer number, 1 the cut-off date, 2 the amount
			// due and 3 the percentage. The binding order below follows the placeholders of the
			// insert, not the field order.
			for (String[] record : PlantProcessExport.read("oraclear.folder", "LATECHARGE")) {
				// Date.valueOf accepts only yyyy-mm-dd. A malformed date throws
				// IllegalArgumentException, and a malformed number throws NumberFormatException;
				// neither is an SQLException, so neither is caught here.
				stmt.setDate(1, Date.valueOf(record[1].trim()));
				stmt.setBigDecimal(2, new BigDecimal(record[2].trim()));
				stmt.setBigDecimal(3, new BigDecimal(record[3].trim()));
				stmt.setLong(4, plantProcess.getSystemUserID());
				// The timestamp is taken again for each record, so rows from one file can differ
				// slightly in TIMESTAMP.
				stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
				// The customer number is parsed as a long, so leading zeros in the file do not
				// matter, but a non-numeric number throws.
				stmt.setLong(6, Long.parseLong(record[0].trim()));
				// executeUpdate reports the rows the select produced; 0 means no CUSTOMER row has
				// that number. For example, record "123;2024-01-31;50.00;1.5" with no customer 123
				// is logged and skipped, and the count stays unchanged.
				if (stmt.executeUpdate() == 0) {
					logger.warn("Late charge of unknown customer " + record[0] + " skipped");
				} else {
					count++;
				}
			}
			logger.info(count + " late charges imported from the Oracle accounts receivable");
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			// Runs whether the loop completes or throws, so the prepared statement is never left
			// open.
			DbUtils.close(stmt);
		}
	}

	public void exportOracleAccountReceivableCustomerInfo() throws ServerArchipelException {
		// The select joins each customer to its default business unit, so only customers whose
		// default unit belongs to the plant qualify. Binding the two placeholders, the plant and
		// the TIMESTAMP limit, is left to exportRows.
		File file = PlantProcessExport.exportRows(plantProcess, "oraclear.folder", "ARCUSTOMERS", "select c.CUSTOMERNUMBER, c.NAME, c.LEGACYCUSTOMERNUMBER from CUSTOMER c "
				+ "join BUSINESSUNIT b on b.BUSINESSUNIT_ID = c.DEFAULTBUSINESSUNIT_ID where b.PLANT_ID = ? and c.TIMESTAMP > ? order by c.CUSTOMERNUMBER");
		// A null file is taken to mean there were no rows to write, and only the log message
		// differs.
		logger.info(file != null ? "The customers are exported to the Oracle accounts receivable in " + file : "No changed customer for the Oracle accounts receivable");
	}

	public void exportOracleAccountReceivableInvoiceInfo() throws ServerArchipelException {
		// The invoice lines and the choice of invoices to write are left entirely to
		// PlantProcessExport.export; this method only logs the outcome.
		File file = PlantProcessExport.export(plantProcess, "oraclear.folder", "ARINVOICES");
		logger.info(file != null ? "The invoices are exported to the Oracle accounts receivable in " + file : "No new invoice for the Oracle accounts receivable");
	}
}
