/*
 * Moves plant-process data between the database and plain text files in configured folders. Export
 * queries rows newer than the start of the plant process's last finished run, turns each row into
 * a ';'-separated line and writes them all through write, which makes one new file per call. read
 * takes in every matching .txt file of an import folder and records each file it read in a
 * thread-local list. A run is expected to call forgetReadFiles at its start and markReadFilesDone
 * when it ends well, which renames those files so they are not read again.
 */
package obvatia.bl.applicationaccess;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import obvatia.bl.ServerMgr;
import obvatia.bl.plant.Plant;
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
public class PlantProcessExport {

	private PlantProcessExport() {
	}

	/** Writes the file (named by the prefix, the plant and the time) and returns it; null when there is no invoice. */
	public static File export(PlantProcess plantProcess, String folderSetting, String prefix) throws ServerArchipelException {
		List<String> lines = new ArrayList<String>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The strict '>' against the start of the last finished run means rows stamped after
			// that run began, including during it, fall into this export.
			stmt = Transaction.getConnection().prepareStatement("select h.INVOICENUMBER, h.INVOICEDATE, h.BILLTOCUSTOMERNUMBER, "
					+ "h.BILLTOCUSTOMERNAME, h.PREBILLAMOUNT from INVOICEHEADER h join BUSINESSUNIT b on b.BUSINESSUNIT_ID = h.BUSINESSUNIT_ID "
					+ "where b.PLANT_ID = ? and h.TIMESTAMP > ? order by h.INVOICENUMBER");
			stmt.setLong(1, plantProcess.getPlant().getID());
			// A run still going has no end timestamp and so is not counted as finished.
			stmt.setTimestamp(2, lastFinishedRun(plantProcess.getID()));
			rs = stmt.executeQuery();
			while (rs.next()) {
				// For example, invoice 1001 with customer 55, no name and amount 12.50 becomes
				// "1001;<date as yyyy-mm-dd>;55;;12.50". A null name becomes an empty field.
				lines.add(rs.getLong(1) + ";" + rs.getDate(2) + ";" + rs.getLong(3) + ";" + (rs.getString(4) != null ? rs.getString(4) : "")
						+ ";" + rs.getBigDecimal(5));
			}
		} catch (SQLException e) {
			// If handle returns, the rows gathered before the failure are still written below.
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
	public static File write(PlantProcess plantProcess, String folderSetting, String prefix, List<String> lines) throws ServerArchipelException {
		// The default folder is "export". For example, prefix INV and plant 12 give
		// "INV_12_<yyyyMMddHHmmssSSS>.txt".
		return write(folderSetting, "export", fileName(prefix, plantProcess.getPlant().getID()), lines);
	}

	/**
	 * Writes the lines into a new file of the name in the folder of the setting (the default folder without it),
	 * and returns it; null when there is no line. Every export to an outside system writes through here.
	 */
	public static File write(String folderSetting, String defaultFolder, String fileName, List<String> lines) throws ServerArchipelException {
		// An empty list creates neither a folder nor a file.
		if (lines.isEmpty()) {
			return null;
		}
		File folder = new File(ServerMgr.getInstance().getProperty(folderSetting, defaultFolder));
		File file = new File(folder, fileName);
		try {
			folder.mkdirs();
			// Files.write creates the file or truncates an existing one of the same name, and ends
			// each line with the platform separator.
			Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new ServerArchipelException("Cannot write " + file, e.toString());
		}
		return file;
	}

	/** The name of an export file: the prefix, what it is of and the time. */
	public static String fileName(String prefix, Object of) {
		// The time stamp runs to the millisecond, so names from one prefix and subject differ only
		// when the calls fall in different milliseconds.
		return prefix + "_" + of + "_" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".txt";
	}

	/** When the last finished run of the plant process started (the first instant before its first run). */
	public static Timestamp lastFinishedRun(long plantProcessID) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(
					"select max(STARTTIMESTAMP) from PLANTPROCESSHISTORY where PLANTPROCESS_ID = ? and ENDTIMESTAMP is not null");
			stmt.setLong(1, plantProcessID);
			rs = stmt.executeQuery();
			Timestamp last = rs.next() ? rs.getTimestamp(1) : null;
			// With no finished run the result is the epoch (1970-01-01 UTC), so every row stamped
			// after it is exported.
			return last != null ? last : new Timestamp(0L);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** The files that the plant process running on this thread has read, to be marked done when the run ends well. */
	private static final ThreadLocal<List<File>> READ_FILES = ThreadLocal.withInitial(ArrayList::new);

	/**
	 * Reads what an outside system has put for the plant process into the folder of the setting: each file whose
	 * name begins with the prefix and ends with .txt, one record a line, its fields split at ';'. A file read is
	 * renamed to end with .done when the run ends well (markReadFilesDone), so that the next run does not read it
	 * again; a run that fails leaves it to be read again.
	 */
	public static List<String[]> read(String folderSetting, String prefix) throws ServerArchipelException {
		List<String[]> records = new ArrayList<String[]>();
		// The default folder is "import". The name filter leaves out files already renamed to
		// .done.
		File[] files = new File(ServerMgr.getInstance().getProperty(folderSetting, "import")).listFiles(
				(folder, name) -> name.startsWith(prefix) && name.endsWith(".txt"));
		// listFiles gives null when the folder is missing or is not a directory. That case yields
		// no records rather than an error.
		if (files == null) {
			return records;
		}
		// Sorting by path makes files, and so records, come in name order.
		Arrays.sort(files);
		for (File file : files) {
			try {
				for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
					// Blank lines are skipped. The -1 limit keeps trailing empty fields, so
					// "A;B;;" gives four fields: "A", "B", "", "".
					if (!line.trim().isEmpty()) {
						records.add(line.split(";", -1));
					}
				}
				// A file is recorded only after all its lines were read.
				READ_FILES.get().add(file);
			} catch (IOException e) {
				// The records gathered so far are discarded. Files read before this one stay in
				// the thread's list until it is cleared.
				throw new ServerArchipelException("Cannot read " + file, e.toString());
			}
		}
		return records;
	}

	/** A plant process starts on this thread: the files that an earlier run here read and did not end well are forgotten. */
	public static void forgetReadFiles() {
		// Without this call, files from a failed earlier run on a pooled thread would be renamed
		// when the next run succeeds.
		READ_FILES.get().clear();
	}

	/** The plant process on this thread has ended well: the files it read are renamed to end with .done. */
	public static void markReadFilesDone() throws ServerArchipelException {
		List<File> files = READ_FILES.get();
		try {
			for (File file : files) {
				// An existing .done file of the same name is overwritten.
				Files.move(file.toPath(), new File(file.getPath() + ".done").toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException e) {
			throw new ServerArchipelException("Cannot mark a file done", e.toString());
		} finally {
			// The list is cleared even when a rename fails. Files not yet renamed keep their .txt
			// name and are read again by the next run.
			files.clear();
		}
	}

	/** The plant's plant process of the process code, for a process class that is given the plant alone. */
	public static PlantProcess plantProcessOf(Plant plant, long processID) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The min picks the lowest id when the plant has several matching processes.
			stmt = Transaction.getConnection().prepareStatement("select min(PLANTPROCESS_ID) from PLANTPROCESS where PLANT_ID = ? and PROCESS_ID = ?");
			stmt.setLong(1, plant.getID());
			stmt.setLong(2, processID);
			rs = stmt.executeQuery();
			// With no match, min returns SQL NULL and getLong gives 0, so the object has id 0.
			// lastFinishedRun(0) then falls back to the epoch unless history rows exist for id 0.
			PlantProcess plantProcess = new PlantProcess(rs.next() ? rs.getLong(1) : 0L);
			// Only the id and the plant are set. The process and the schedule stay empty.
			plantProcess.setPlant(plant);
			return plantProcess;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Writes the rows of the query, which takes the plant and the start of the last finished run of the plant
	 * process as its two parameters, one line a row, its columns split by ';' (a date as yyyy-mm-dd, an empty field
	 * for a null), as write does; null when there is no row.
	 */
	public static File exportRows(PlantProcess plantProcess, String folderSetting, String prefix, String sql) throws ServerArchipelException {
		List<String> lines = new ArrayList<String>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			// The statement must have exactly two parameters, in this order: plant id, then
			// timestamp.
			stmt.setLong(1, plantProcess.getPlant().getID());
			stmt.setTimestamp(2, lastFinishedRun(plantProcess.getID()));
			rs = stmt.executeQuery();
			while (rs.next()) {
				lines.add(line(rs));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return write(plantProcess, folderSetting, prefix, lines);
	}

	/** The columns of the result set's current row split by ';' (a date as yyyy-mm-dd, an empty field for a null). */
	public static String line(ResultSet rs) throws SQLException {
		StringBuilder line = new StringBuilder();
		int columnCount = rs.getMetaData().getColumnCount();
		for (int column = 1; column <= columnCount; column++) {
			Object value = rs.getObject(column);
			// A Timestamp is also a java.util.Date, so a timestamp column is written as its date
			// part only. For example, the values 42, null and "ABC" give "42;;ABC".
			line.append(column > 1 ? ";" : "").append(value instanceof Date ? rs.getDate(column) : value != null ? value : "");
		}
		return line.toString();
	}
}
