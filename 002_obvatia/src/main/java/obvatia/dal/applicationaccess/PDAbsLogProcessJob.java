/*
 * Stores the headers of process-job logs in ABSLOGPROCESSJOB, with five optional references, a
 * start and end time, a file flag and two texts. These go through PDTable's readColumns and
 * bindColumns pair, which must follow the constructor's column order. Besides the generic row
 * handling, the class closes a job by stamping its end time and finds the newest job of a plant
 * process. It also renders the lines of a job, joined through their parts, as plain text.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PDTable;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDAbsLogProcessJob extends PDTable<AbsLogProcessJob> implements IPDAbsLogProcessJob {

	public PDAbsLogProcessJob() {
		super("ABSLOGPROCESSJOB", "ABSLOGPROCESSJOB_ID", "PLANTPROCESS_ID", "PLANT_ID", "WORKSTATION_ID", "DIALOG_ID", "MOBILEDEVICE_ID", "STARTTIMESTAMP",
				"ENDTIMESTAMP", "WRITEALSOINFILE", "REFERENCE", "COMMENTS");
	}

	@Override
	protected AbsLogProcessJob newRow(long id) {
		return new AbsLogProcessJob(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, AbsLogProcessJob po) throws SQLException {
		long plantProcessID = rs.getLong(index++);
		po.setPlantProcess(rs.wasNull() ? null : new PlantProcess(plantProcessID));
		long plantID = rs.getLong(index++);
		po.setPlant(rs.wasNull() ? null : new Plant(plantID));
		long workstationID = rs.getLong(index++);
		po.setWorkstation(rs.wasNull() ? null : new Workstation(workstationID));
		long dialogID = rs.getLong(index++);
		po.setDialog(rs.wasNull() ? null : new Dialogs(dialogID));
		long mobileDeviceID = rs.getLong(index++);
		po.setMobileDevice(rs.wasNull() ? null : new MobileDevice(mobileDeviceID));
		po.setStartTimestamp(rs.getTimestamp(index++));
		po.setEndTimestamp(rs.getTimestamp(index++));
		// WRITEALSOINFILE is written as 1 or 0, and any stored value other than 1 reads as false.
		po.setWriteAlsoInFile(rs.getInt(index++) == 1);
		po.setReference(rs.getString(index++));
		po.setComment(rs.getString(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, AbsLogProcessJob po) throws SQLException {
		setID(stmt, index++, po.getPlantProcess());
		setID(stmt, index++, po.getPlant());
		setID(stmt, index++, po.getWorkstation());
		setID(stmt, index++, po.getDialog());
		setID(stmt, index++, po.getMobileDevice());
		stmt.setTimestamp(index++, po.getStartTimestamp());
		stmt.setTimestamp(index++, po.getEndTimestamp());
		stmt.setInt(index++, po.isWriteAlsoInFile() ? 1 : 0);
		stmt.setString(index++, po.getReference());
		stmt.setString(index++, po.getComment());
		return index;
	}

	/**
	 * The end time comes from the application server's clock at the moment of the call, not from
	 * the database and not from the object.
	 */
	public void updateAbsLogProcessJobForEndTimestamp(long absLogProcessJobID) throws ServerArchipelException {
		update("update ABSLOGPROCESSJOB set ENDTIMESTAMP = ? where ABSLOGPROCESSJOB_ID = ?", new Timestamp(System.currentTimeMillis()), absLogProcessJobID);
	}

	public long getLastAbsLogProcessJobForPlantProcess(long plantProcessID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select max(ABSLOGPROCESSJOB_ID) from ABSLOGPROCESSJOB where PLANTPROCESS_ID = ?");
			stmt.setLong(1, plantProcessID);
			rs = stmt.executeQuery();
			// An aggregate query returns one row even when no job matches, with a NULL value.
			// getLong then yields 0 and wasNull turns it into -1, so -1 means the plant process
			// has no job yet.
			long id = rs.next() ? rs.getLong(1) : -1;
			return rs.wasNull() ? -1 : id;
		} catch (Exception e) {
			// Every failure, including one in prepare or execute, is passed to
			// ExceptionHandlerServer; the -1 is returned only if handle returns instead of
			// throwing.
			ExceptionHandlerServer.handle(e);
			return -1;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Each line is rendered as timestamp, process name, colon and message, ordered by part and
	 * then by line ID. With absLogProcessJobPartID of -1, all parts of the job are listed. The
	 * values list starts with the job ID and is handed to onlyIf together with the part ID, and it
	 * becomes the bind array only after the SQL is assembled, so the markers and the list must
	 * stay in the same order.
	 */
	public ArrayList<String> getAbsLogProcessJobLines(long absLogProcessJobID, long absLogProcessJobPartID) throws ServerArchipelException {
		ArrayList<Object> values = new ArrayList<Object>();
		values.add(absLogProcessJobID);
		return queryObjects("select l.TIMESTAMP, p.PROCESSNAME, l.MESSAGE from ABSLOGPROCESSJOBPART p, ABSLOGPROCESSJOBLINE l"
				+ " where p.ABSLOGPROCESSJOB_ID = ? and l.ABSLOGPROCESSJOBPART_ID = p.ABSLOGPROCESSJOBPART_ID"
				+ onlyIf(absLogProcessJobPartID != -1, " and p.ABSLOGPROCESSJOBPART_ID = ?", values, absLogProcessJobPartID)
				+ " order by p.ABSLOGPROCESSJOBPART_ID, l.ABSLOGPROCESSJOBLINE_ID", rs -> rs.getTimestamp(1) + " " + rs.getString(2) + ": " + rs.getString(3),
				values.toArray());
	}
}
