/*
 * Builds soil counts from scan records in two passes. The first pass looks up each scanned item's
 * product by ID code and tallies the scans per point-and-date key and per product. Only after that
 * lookup statement is closed does the second pass store each key through storeSoilCount.
 * LinkedHashMaps keep keys and products in first-seen order, so counts and lines are written in
 * file order.
 */
package obvatia.bl.scan;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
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
 * The scheduled process (79) that imports the soil scans of the plant's scanning system, an outside system: the
 * files SOILSCAN*.txt in the folder of the setting soilscan.folder (server.properties), one line a scanned item:
 * distribution point number;scan date yyyy-mm-dd;item ID code. The items of one distribution point and date make
 * one soil count, with a soil count line for each product that counts its scanned items. Answers the number of soil
 * counts made.
 */
@Service
@Scope("prototype")
public class InterfaceSoilScan {

	private static final Logger logger = Logger.getLogger(InterfaceSoilScan.class);

	public Object importSoilScan(PlantProcess plantProcess) throws ServerArchipelException {
		// Key "point;date" maps to the scans counted per product ID. Example: three scans at point
		// 12 on one date, two of product 5 and one of product 7, give {5=2, 7=1}, which becomes
		// one soil count with two lines.
		Map<String, Map<Long, Integer>> soilCounts = new LinkedHashMap<String, Map<Long, Integer>>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int made = 0;
		try {
			stmt = Transaction.getConnection().prepareStatement("select PRODUCT_ID from UNIQUEITEM where IDCODE = ?");
			for (String[] record : PlantProcessExport.read("soilscan.folder", "SOILSCAN")) {
				stmt.setString(1, record[2].trim());
				rs = stmt.executeQuery();
				if (rs.next()) {
					soilCounts.computeIfAbsent(record[0].trim() + ";" + record[1].trim(), key -> new LinkedHashMap<Long, Integer>())
							.merge(rs.getLong(1), 1, Integer::sum);
				} else {
					logger.warn("Soil scan of unknown item " + record[2] + " skipped");
				}
				// Closed before the next executeQuery reuses the statement.
				rs.close();
			}
			// Nulled so the finally block is handed null rather than this already closed
			// statement.
			DbUtils.close(stmt);
			stmt = null;
			for (Map.Entry<String, Map<Long, Integer>> soilCount : soilCounts.entrySet()) {
				// split(";") recovers the point number and the date from the key built above.
				if (storeSoilCount(plantProcess, soilCount.getKey().split(";"), soilCount.getValue())) {
					made++;
				}
			}
			logger.info(made + " soil counts imported from the soil scans");
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return Integer.valueOf(made);
	}

	/** Stores the soil count of the distribution point number and date with a line a product; false for an unknown point. */
	private static boolean storeSoilCount(PlantProcess plantProcess, String[] pointAndDate, Map<Long, Integer> countedPerProduct) throws SQLException {
		PreparedStatement nextID = null;
		PreparedStatement insertCount = null;
		PreparedStatement insertLine = null;
		ResultSet rs = null;
		try {
			// The ID is taken from the sequence first so that the count row and all its lines
			// share it.
			nextID = Transaction.getConnection().prepareStatement("select SOILCOUNT_SEQ.NEXTVAL from DUAL");
			rs = nextID.executeQuery();
			rs.next();
			long soilCountID = rs.getLong(1);
			// The insert selects the point by its number, so an unknown number inserts no row. The
			// sequence value drawn above then stays unused.
			insertCount = Transaction.getConnection().prepareStatement("insert into SOILCOUNT (SOILCOUNT_ID, COUNTDATE, DISTRIBUTIONPOINT_ID, "
					+ "SYSTEMUSER_ID, TIMESTAMP) select ?, ?, DISTRIBUTIONPOINT_ID, ?, ? from DISTRIBUTIONPOINT where DISTRIBUTIONPOINTNUMBER = ?");
			insertCount.setLong(1, soilCountID);
			// Date.valueOf accepts only yyyy-mm-dd and throws IllegalArgumentException for
			// anything else.
			insertCount.setDate(2, Date.valueOf(pointAndDate[1]));
			insertCount.setLong(3, plantProcess.getSystemUserID());
			insertCount.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
			insertCount.setLong(5, Long.parseLong(pointAndDate[0]));
			if (insertCount.executeUpdate() == 0) {
				logger.warn("Soil scan of unknown distribution point " + pointAndDate[0] + " skipped");
				// Returns before any line is written, so an unknown point leaves neither a count
				// nor lines.
				return false;
			}
			insertLine = Transaction.getConnection().prepareStatement("insert into SOILCOUNTLINE (SOILCOUNTLINE_ID, SOILCOUNT_ID, PRODUCT_ID, COUNTED) "
					+ "values (SOILCOUNTLINE_SEQ.NEXTVAL, ?, ?, ?)");
			// One line per product, carrying the number of scans tallied for it.
			for (Map.Entry<Long, Integer> counted : countedPerProduct.entrySet()) {
				insertLine.setLong(1, soilCountID);
				insertLine.setLong(2, counted.getKey());
				insertLine.setInt(3, counted.getValue());
				insertLine.executeUpdate();
			}
			return true;
		} finally {
			DbUtils.close(rs, nextID, insertCount, insertLine);
		}
	}
}
