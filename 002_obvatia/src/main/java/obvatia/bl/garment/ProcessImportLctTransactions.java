/*
 * Reads the LCT records through PlantProcessExport and books each through IPDWearerInventory. One
 * prepared query is reused for every record and resolves all its keys in a single row. The first
 * record that fails to resolve ends the run after its message is written to a new scheduled
 * process log.
 */
package obvatia.bl.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.PlantProcessExport;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * The import of the transactions of the garment issuing system LCT, an outside system (scheduled process 96): the
 * files LCTTRANSACTION_... in the folder of the setting lct.folder (server.properties), one line a garment handed to
 * a wearer: customer number;wearer number;product code;size code;user login;transaction date (yyyy-mm-dd). Each
 * counts on the inventory line of the wearer's first employment for the product, made when it has none. A line
 * whose wearer, product or size is not known fails the run: the run's log (View log) names it, nothing is imported
 * and the file stays to be read again.
 */
@Service
public class ProcessImportLctTransactions {

	private static final Logger logger = Logger.getLogger(ProcessImportLctTransactions.class);

	private final ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");

	private IPDWearerInventory pdWearerInventory;

	public void run(PlantProcess plantProcess) throws ServerArchipelException {
		int transactions = 0;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Grouping by wearer makes min pick the lowest employment id. The two sub-selects give
			// null rather than no row when a code is unknown, which the check below relies on.
			stmt = Transaction.getConnection().prepareStatement("select W.WEARER_ID, min(WE.WEAREREMPLOYMENT_ID), (select P.PRODUCT_ID from PRODUCT P where P.CODE = ?),"
					+ " (select SD.SIZEDEFINITION_ID from SIZEDEFINITION SD where SD.CODE = ?) from WEARER W, WEAREREMPLOYMENT WE, CUSTOMER C"
					+ " where WE.WEARER_ID = W.WEARER_ID and C.CUSTOMER_ID = W.CUSTOMER_ID and C.CUSTOMERNUMBER = ? and W.WEARERNUMBER = ? group by W.WEARER_ID");
			for (String[] record : PlantProcessExport.read("lct.folder", "LCTTRANSACTION")) {
				// Record fields: 0 customer number, 1 wearer number, 2 product code, 3 size code,
				// 4 user login, 5 date. The numbers are trimmed and parsed, so a non-numeric value
				// throws NumberFormatException, which the SQLException handler does not catch. The
				// product and size codes are compared as read.
				stmt.setString(1, record[2]);
				stmt.setString(2, record[3]);
				stmt.setLong(3, Long.parseLong(record[0].trim()));
				stmt.setLong(4, Long.parseLong(record[1].trim()));
				rs = stmt.executeQuery();
				// No row means no wearer for that customer and wearer number; a null third or
				// fourth column means an unknown product or size code.
				if (!rs.next() || rs.getObject(3) == null || rs.getObject(4) == null) {
					String message = MessageFormat.format(res.getString("msgLctTransactionUnknown"), String.join(";", record));
					ScheduledProcessLogFile log = new ScheduledProcessLogFile(plantProcess, "");
					log.addMessageLine(message);
					log.end();
					throw new ServerArchipelException(message);
				}
				pdWearerInventory.createOrUpdateWearerInventoryForLctTransaction(rs.getLong(1), rs.getLong(2), rs.getLong(3), rs.getLong(4), record[4],
						Date.valueOf(record[5].trim()));
				// Closed per record, so only one result set is open while the statement is reused.
				DbUtils.close(rs);
				transactions++;
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		logger.info(transactions + " LCT transactions imported");
	}
}
