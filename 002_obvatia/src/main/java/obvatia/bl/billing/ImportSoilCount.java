/*
 * Reads the soil count records through PlantProcessExport.read and stores them with three prepared
 * statements on the connection of the current Transaction. The first record for a distribution
 * point number and count date takes a new id from SOILCOUNT_SEQ and inserts the header; later
 * records for the same pair reuse that id through the soilCounts map, so each record becomes one
 * line under one header. Distribution points and products are matched inside insert-select
 * statements, so an unknown number or code inserts no row, which is logged as a skip. An
 * SQLException goes to ExceptionHandlerServer, and the finally block closes the result set and
 * statements in every case.
 */
package obvatia.bl.billing;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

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
 * The scheduled process (18) that imports the soil count files of the plant's counting system, an outside system:
 * the files SOILCOUNT*.txt in the folder of the setting soilcount.folder (server.properties), one line a counted
 * product: distribution point number;count date yyyy-mm-dd;product code;counted. The lines of one distribution
 * point and date make one soil count, each line a soil count line.
 */
@Service
@Scope("prototype")
public class ImportSoilCount {

	/**
	 * Logs the skips and the final count of soil counts.
	 */
	private static final Logger logger = Logger.getLogger(ImportSoilCount.class);

	public void importSoilCountFiles(PlantProcess plantProcess) throws ServerArchipelException {
		// Maps "distribution point number;count date" to the header id. It exists only for one
		// call, so a later run that sees the same point and date inserts another header.
		Map<String, Long> soilCounts = new HashMap<String, Long>();
		// All four resources are declared outside the try so that the finally block can close
		// whatever was opened before a failure.
		PreparedStatement nextID = null;
		PreparedStatement insertCount = null;
		PreparedStatement insertLine = null;
		ResultSet rs = null;
		try {
			// Each call of this query takes one new header id; an id is taken before it is known
			// whether the header insert will find its distribution point.
			nextID = Transaction.getConnection().prepareStatement("select SOILCOUNT_SEQ.NEXTVAL from DUAL");
			// The insert-select inserts nothing when no DISTRIBUTIONPOINT row has the number, and
			// that zero count is how an unknown point is detected below. The distribution point id
			// comes from the matched row, not from the file.
			insertCount = Transaction.getConnection().prepareStatement("insert into SOILCOUNT (SOILCOUNT_ID, COUNTDATE, DISTRIBUTIONPOINT_ID, "
					+ "SYSTEMUSER_ID, TIMESTAMP) select ?, ?, DISTRIBUTIONPOINT_ID, ?, ? from DISTRIBUTIONPOINT where DISTRIBUTIONPOINTNUMBER = ?");
			// The line id comes from SOILCOUNTLINE_SEQ inside the statement itself, and the
			// product is matched by code in the same way, so an unknown code inserts no row.
			insertLine = Transaction.getConnection().prepareStatement("insert into SOILCOUNTLINE (SOILCOUNTLINE_ID, SOILCOUNT_ID, PRODUCT_ID, COUNTED) "
					+ "select SOILCOUNTLINE_SEQ.NEXTVAL, ?, PRODUCT_ID, ? from PRODUCT where CODE = ?");
			for (String[] record : PlantProcessExport.read("soilcount.folder", "SOILCOUNT")) {
				// Both parts are trimmed, so " 12;" and "12;" belong to the same soil count: point
				// 12 on one date gives the key "12;" followed by that date.
				String key = record[0].trim() + ";" + record[1].trim();
				Long soilCountID = soilCounts.get(key);
				if (soilCountID == null) {
					// The result set is closed right after its one row is read; it stays in the
					// shared variable so that the finally block can still close it if a later step
					// throws.
					rs = nextID.executeQuery();
					rs.next();
					soilCountID = rs.getLong(1);
					rs.close();
					insertCount.setLong(1, soilCountID);
					// Date.valueOf accepts only yyyy-mm-dd. Any other form throws
					// IllegalArgumentException, which the SQLException handler does not catch.
					insertCount.setDate(2, Date.valueOf(record[1].trim()));
					// The header records the system user of the plant process that runs the
					// import.
					insertCount.setLong(3, plantProcess.getSystemUserID());
					insertCount.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
					// A point number that is not numeric throws NumberFormatException, which is
					// not handled here either.
					insertCount.setLong(5, Long.parseLong(record[0].trim()));
					if (insertCount.executeUpdate() == 0) {
						logger.warn("Soil count of unknown distribution point " + record[0] + " skipped");
						// The key is not put in the map for a skipped header, so every later
						// record of the same point and date tries the header insert again, takes a
						// new sequence value and is skipped again.
						continue;
					}
					// The key goes in only after a successful insert, so the map holds only
					// headers that exist.
					soilCounts.put(key, soilCountID);
				}
				insertLine.setLong(1, soilCountID);
				// The counted quantity must be an integer; a decimal value throws
				// NumberFormatException.
				insertLine.setInt(2, Integer.parseInt(record[3].trim()));
				insertLine.setString(3, record[2].trim());
				// An unknown product drops only that line; the header and the other lines of the
				// count stay.
				if (insertLine.executeUpdate() == 0) {
					logger.warn("Soil count line of unknown product " + record[2] + " skipped");
				}
			}
			// The count is the number of headers inserted, not the number of lines.
			logger.info(soilCounts.size() + " soil counts imported");
		} catch (SQLException e) {
			// Only SQL errors are handed to the server exception handler; parse errors in the
			// records pass straight to the caller.
			ExceptionHandlerServer.handle(e);
		} finally {
			// Closes all four in one call, including those that are still null because a failure
			// came before they were opened.
			DbUtils.close(rs, nextID, insertCount, insertLine);
		}
	}
}
