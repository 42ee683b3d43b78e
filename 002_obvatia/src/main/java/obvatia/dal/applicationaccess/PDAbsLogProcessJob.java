package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDAbsLogProcessJob extends PersistenceDelegate<AbsLogProcessJob> implements IPDAbsLogProcessJob {

	private static final String SELECT = "select ABSLOGPROCESSJOB_ID, PLANTPROCESS_ID, PLANT_ID, WORKSTATION_ID, DIALOG_ID, MOBILEDEVICE_ID, STARTTIMESTAMP, ENDTIMESTAMP, WRITEALSOINFILE, REFERENCE, COMMENTS, SYSTEMUSER_ID, TIMESTAMP from ABSLOGPROCESSJOB";

	public PDAbsLogProcessJob() {
		CREATE = "insert into ABSLOGPROCESSJOB (ABSLOGPROCESSJOB_ID, PLANTPROCESS_ID, PLANT_ID, WORKSTATION_ID, DIALOG_ID, MOBILEDEVICE_ID, STARTTIMESTAMP, ENDTIMESTAMP, WRITEALSOINFILE, REFERENCE, COMMENTS, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(13) + ")";
		STORE = "update ABSLOGPROCESSJOB set PLANTPROCESS_ID = ?, PLANT_ID = ?, WORKSTATION_ID = ?, DIALOG_ID = ?, MOBILEDEVICE_ID = ?, STARTTIMESTAMP = ?, ENDTIMESTAMP = ?, WRITEALSOINFILE = ?, REFERENCE = ?, COMMENTS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ABSLOGPROCESSJOB_ID = ?";
		REMOVE = "delete from ABSLOGPROCESSJOB where ABSLOGPROCESSJOB_ID = ?";
		LOAD = SELECT + " where ABSLOGPROCESSJOB_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from ABSLOGPROCESSJOB where ABSLOGPROCESSJOB_ID = ? for update";
	}

	private static void read(ResultSet rs, AbsLogProcessJob po) throws SQLException {
		int index = 2;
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
		po.setWriteAlsoInFile(rs.getInt(index++) == 1);
		po.setReference(rs.getString(index++));
		po.setComment(rs.getString(index++));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, AbsLogProcessJob po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	private long createOrStore(PreparedStatement stmt, AbsLogProcessJob po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "ABSLOGPROCESSJOB");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		if (po.getPlantProcess() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getPlantProcess().getID());
		}
		if (po.getPlant() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getPlant().getID());
		}
		if (po.getWorkstation() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getWorkstation().getID());
		}
		if (po.getDialog() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getDialog().getID());
		}
		if (po.getMobileDevice() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getMobileDevice().getID());
		}
		stmt.setTimestamp(index++, po.getStartTimestamp());
		stmt.setTimestamp(index++, po.getEndTimestamp());
		stmt.setInt(index++, po.isWriteAlsoInFile() ? 1 : 0);
		stmt.setString(index++, po.getReference());
		stmt.setString(index++, po.getComment());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			stmt.setLong(index++, po.getID());
		}
		if (stmt.executeUpdate() == 0 && !createOperation) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, AbsLogProcessJob po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, AbsLogProcessJob po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	public ArrayList<AbsLogProcessJob> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<AbsLogProcessJob> al = new ArrayList<AbsLogProcessJob>();
		try {
			String where = getSQLWhere(sc);
			stmt = con.prepareStatement(SELECT + (where != null ? " where " + where : "") + " order by ABSLOGPROCESSJOB_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				AbsLogProcessJob po = new AbsLogProcessJob(rs.getLong(1));
				read(rs, po);
				po.setDbFlag('X');
				al.add(po);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	public void updateAbsLogProcessJobForEndTimestamp(long absLogProcessJobID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update ABSLOGPROCESSJOB set ENDTIMESTAMP = ? where ABSLOGPROCESSJOB_ID = ?");
			stmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(2, absLogProcessJobID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	public long getLastAbsLogProcessJobForPlantProcess(long plantProcessID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select max(ABSLOGPROCESSJOB_ID) from ABSLOGPROCESSJOB where PLANTPROCESS_ID = ?");
			stmt.setLong(1, plantProcessID);
			rs = stmt.executeQuery();
			long id = rs.next() ? rs.getLong(1) : -1;
			return rs.wasNull() ? -1 : id;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return -1;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	public ArrayList<String> getAbsLogProcessJobLines(long absLogProcessJobID, long absLogProcessJobPartID) throws ServerArchipelException {
		ArrayList<String> lines = new ArrayList<String>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select l.TIMESTAMP, p.PROCESSNAME, l.MESSAGE from ABSLOGPROCESSJOBPART p, ABSLOGPROCESSJOBLINE l"
					+ " where p.ABSLOGPROCESSJOB_ID = ? and l.ABSLOGPROCESSJOBPART_ID = p.ABSLOGPROCESSJOBPART_ID and (? = -1 or p.ABSLOGPROCESSJOBPART_ID = ?)"
					+ " order by p.ABSLOGPROCESSJOBPART_ID, l.ABSLOGPROCESSJOBLINE_ID");
			stmt.setLong(1, absLogProcessJobID);
			stmt.setLong(2, absLogProcessJobPartID);
			stmt.setLong(3, absLogProcessJobPartID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				lines.add(rs.getTimestamp(1) + " " + rs.getString(2) + ": " + rs.getString(3));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return lines;
	}
}
