/*
 * Imports payment conditions, work orders and products from Axapta files and exports invoices to
 * Axapta. Each import reads every record for its file prefix, then hands the records to
 * importByCode together with an update and an insert statement. Both statements list their
 * placeholders in the same order: the numeric values, then the system user, the time, and the code
 * last. That shared order is what lets the single binder execute fill either statement. The class
 * keeps no state, and the PlantProcess arrives with each call.
 */
package obvatia.bl.billing;

import java.io.File;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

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
 * The interface with the Axapta ERP system, an outside system, through the folder of the setting axapta.folder
 * (server.properties), one line a record, fields split by ';': payment conditions in (files
 * PAYMENTCONDITIONS*.txt: code;net payment days;discount days;discount percentage, stored as payment terms by
 * code), work orders in (WORKORDERS*.txt: work order number;customer number, stored by number), products in
 * (PRODUCTS*.txt: product code;weight, stored by code) and invoices out (AXAPTAINVOICES_..., PlantProcessExport's
 * invoice line), scheduled processes 44, 45, 49 and 46.
 */
@Service
@Scope("prototype")
public class AxaptaInterface {

	private static final Logger logger = Logger.getLogger(AxaptaInterface.class);

	public void importPaymentConditionsFromFromAxapta(PlantProcess plantProcess) throws ServerArchipelException {
		// A record such as "NET30;30;10;2" binds 30 to NETPAYMENTDAYS, 10 to DISCOUNTDAYS, 2 to
		// PAYMENTDISCOUNT, then the user and the time, and "NET30" to CODE.
		int count = importByCode(plantProcess, PlantProcessExport.read("axapta.folder", "PAYMENTCONDITIONS"),
				"update PAYMENTTERMS set NETPAYMENTDAYS = ?, DISCOUNTDAYS = ?, PAYMENTDISCOUNT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CODE = ?",
				"insert into PAYMENTTERMS (NETPAYMENTDAYS, DISCOUNTDAYS, PAYMENTDISCOUNT, SYSTEMUSER_ID, TIMESTAMP, CODE, PAYMENTTERMS_ID) "
						+ "values (?, ?, ?, ?, ?, ?, PAYMENTTERMS_SEQ.NEXTVAL)");
		logger.info(count + " payment conditions imported from Axapta");
	}

	public void importWorkOrdersFromAxapta(PlantProcess plantProcess) throws ServerArchipelException {
		// The customer number is the only value, so it fills the first placeholder, the
		// CUSTOMERNUMBER subquery. It is bound as a BigDecimal. If no customer has that number,
		// the subquery yields null for CUSTOMER_ID. ENTRYDATE is set only when a row is inserted,
		// so an update keeps the original entry date.
		int count = importByCode(plantProcess, PlantProcessExport.read("axapta.folder", "WORKORDERS"),
				"update WORKORDER set CUSTOMER_ID = (select CUSTOMER_ID from CUSTOMER where CUSTOMERNUMBER = ?), SYSTEMUSER_ID = ?, TIMESTAMP = ?"
						+ " where WORKORDERNUMBER = ?",
				"insert into WORKORDER (CUSTOMER_ID, SYSTEMUSER_ID, TIMESTAMP, WORKORDERNUMBER, WORKORDER_ID, ENTRYDATE) values"
						+ " ((select CUSTOMER_ID from CUSTOMER where CUSTOMERNUMBER = ?), ?, ?, ?, WORKORDER_SEQ.NEXTVAL, CURRENT_DATE)");
		logger.info(count + " work orders imported from Axapta");
	}

	public void exportInvoicesToAxapta(PlantProcess plantProcess) throws ServerArchipelException {
		// Whether a file is written, and what goes into it, is decided by
		// PlantProcessExport.export; a null result only changes the log message.
		File file = PlantProcessExport.export(plantProcess, "axapta.folder", "AXAPTAINVOICES");
		logger.info(file != null ? "The invoices are exported to Axapta in " + file : "No new invoice for Axapta");
	}

	public void importProductsFromAxapta(PlantProcess plantProcess) throws ServerArchipelException {
		// A record such as "P1;2.5" sets WEIGHT 2.5 on product P1, or inserts P1 with that weight
		// when no product has the code.
		int count = importByCode(plantProcess, PlantProcessExport.read("axapta.folder", "PRODUCTS"),
				"update PRODUCT set WEIGHT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CODE = ?",
				"insert into PRODUCT (WEIGHT, SYSTEMUSER_ID, TIMESTAMP, CODE, PRODUCT_ID) values (?, ?, ?, ?, PRODUCT_SEQ.NEXTVAL)");
		logger.info(count + " products imported from Axapta");
	}

	/**
	 * Stores each record (code first, then the values) by the update, or by the insert where no row has the code;
	 * both take the values, the system user, the time and the code, in that order. Returns the count of records.
	 */
	private static int importByCode(PlantProcess plantProcess, List<String[]> records, String updateSQL, String insertSQL) throws ServerArchipelException {
		PreparedStatement update = null;
		PreparedStatement insert = null;
		try {
			update = Transaction.getConnection().prepareStatement(updateSQL);
			insert = Transaction.getConnection().prepareStatement(insertSQL);
			for (String[] record : records) {
				// The update runs first and the insert runs only when no row matched. Reading the
				// same file twice therefore updates the existing rows instead of adding
				// duplicates.
				if (execute(update, plantProcess, record) == 0) {
					execute(insert, plantProcess, record);
				}
			}
		} catch (SQLException e) {
			// Records that came before the failing one have already been executed on the
			// transaction's connection by this point.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(update);
			DbUtils.close(insert);
		}
		// This is the number of records read, whether each one was updated or inserted.
		return records.size();
	}

	private static int execute(PreparedStatement stmt, PlantProcess plantProcess, String[] record) throws SQLException {
		int index = 1;
		// Every field after the code is parsed as a BigDecimal, so a non-numeric value throws
		// NumberFormatException and stops the loop. A record with only a code binds no values at
		// all.
		for (int field = 1; field < record.length; field++) {
			stmt.setBigDecimal(index++, new BigDecimal(record[field].trim()));
		}
		stmt.setLong(index++, plantProcess.getSystemUserID());
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		// The code is trimmed and bound last, as a string, to match the trailing code placeholder
		// in both statements.
		stmt.setString(index, record[0].trim());
		// Returns the number of rows affected, which importByCode uses to decide whether the
		// insert is needed.
		return stmt.executeUpdate();
	}
}
