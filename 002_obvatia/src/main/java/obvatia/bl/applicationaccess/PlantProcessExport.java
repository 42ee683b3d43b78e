package obvatia.bl.applicationaccess;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import obvatia.bl.ServerMgr;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Hands the records of a plant process to an outside system (a print service, a PDF archive) the way this
 * program talks to one: it writes them into a new file in the folder of a setting of server.properties, one
 * line a record. export writes the plant's invoices made since the last finished run of the plant process
 * (all of them before its first run), one line an invoice: number;date;customer number;customer name;amount.
 */
class PlantProcessExport {

	private PlantProcessExport() {
	}

	/** Writes the file (named by the prefix, the plant and the time) and returns it; null when there is no invoice. */
	static File export(PlantProcess plantProcess, String folderSetting, String prefix) throws ServerArchipelException {
		List<String> lines = new ArrayList<String>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select h.INVOICENUMBER, h.INVOICEDATE, h.BILLTOCUSTOMERNUMBER, "
					+ "h.BILLTOCUSTOMERNAME, h.PREBILLAMOUNT from INVOICEHEADER h join BUSINESSUNIT b on b.BUSINESSUNIT_ID = h.BUSINESSUNIT_ID "
					+ "where b.PLANT_ID = ? and h.TIMESTAMP > ? order by h.INVOICENUMBER");
			stmt.setLong(1, plantProcess.getPlant().getID());
			stmt.setTimestamp(2, lastFinishedRun(plantProcess.getID()));
			rs = stmt.executeQuery();
			while (rs.next()) {
				lines.add(rs.getLong(1) + ";" + rs.getDate(2) + ";" + rs.getLong(3) + ";" + (rs.getString(4) != null ? rs.getString(4) : "")
						+ ";" + rs.getBigDecimal(5));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return write(plantProcess, folderSetting, prefix, lines);
	}

	/**
	 * Writes the lines into a new file (named by the prefix, the plant and the time) in the folder of the
	 * setting and returns it; null when there is no line.
	 */
	static File write(PlantProcess plantProcess, String folderSetting, String prefix, List<String> lines) throws ServerArchipelException {
		if (lines.isEmpty()) {
			return null;
		}
		File folder = new File(ServerMgr.getInstance().getProperty(folderSetting, "export"));
		File file = new File(folder, prefix + "_" + plantProcess.getPlant().getID() + "_"
				+ new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".txt");
		try {
			folder.mkdirs();
			Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new ServerArchipelException("Cannot write " + file, e.toString());
		}
		return file;
	}

	/** When the last finished run of the plant process started (the first instant before its first run). */
	static Timestamp lastFinishedRun(long plantProcessID) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(
					"select max(STARTTIMESTAMP) from PLANTPROCESSHISTORY where PLANTPROCESS_ID = ? and ENDTIMESTAMP is not null");
			stmt.setLong(1, plantProcessID);
			rs = stmt.executeQuery();
			Timestamp last = rs.next() ? rs.getTimestamp(1) : null;
			return last != null ? last : new Timestamp(0L);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
