package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.SerialDevice;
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
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDSerialDevice extends PersistenceDelegate<SerialDevice> implements IPDSerialDevice {

	private static final String SELECT = "select SERIALDEVICE_ID, DEVICETYPE, BRANDTYPE, BAUDRATE, DATABITS, PARITY, STOPBITS, VERIFYSTRING, VERIFYPOSITION, WEIGHTPOSITION, WEIGHTSTRINGSIZE, WEIGHTDECIMALS, ENDCHAR1, ENDCHAR2, SYSTEMUSER_ID, TIMESTAMP from SERIALDEVICE";

	public PDSerialDevice() {
		CREATE = "insert into SERIALDEVICE (SERIALDEVICE_ID, DEVICETYPE, BRANDTYPE, BAUDRATE, DATABITS, PARITY, STOPBITS, VERIFYSTRING, VERIFYPOSITION, WEIGHTPOSITION, WEIGHTSTRINGSIZE, WEIGHTDECIMALS, ENDCHAR1, ENDCHAR2, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(16) + ")";
		STORE = "update SERIALDEVICE set DEVICETYPE = ?, BRANDTYPE = ?, BAUDRATE = ?, DATABITS = ?, PARITY = ?, STOPBITS = ?, VERIFYSTRING = ?, VERIFYPOSITION = ?, WEIGHTPOSITION = ?, WEIGHTSTRINGSIZE = ?, WEIGHTDECIMALS = ?, ENDCHAR1 = ?, ENDCHAR2 = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SERIALDEVICE_ID = ?";
		REMOVE = "delete from SERIALDEVICE where SERIALDEVICE_ID = ?";
		LOAD = SELECT + " where SERIALDEVICE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SERIALDEVICE where SERIALDEVICE_ID = ? for update";
	}

	private static void read(ResultSet rs, SerialDevice po) throws SQLException {
		int index = 2;
		po.setDevicetype(rs.getString(index++));
		po.setBrandtype(rs.getString(index++));
		po.setBaudrate(rs.getInt(index++));
		po.setDatabits(rs.getInt(index++));
		po.setParity(rs.getString(index++));
		po.setStopbits(rs.getInt(index++));
		po.setVerifystring(rs.getString(index++));
		po.setVerifyposition(rs.getInt(index++));
		po.setWeightposition(rs.getInt(index++));
		po.setWeightstringsize(rs.getInt(index++));
		po.setWeightdecimals(rs.getInt(index++));
		po.setEndchar1(rs.getInt(index++));
		po.setEndchar2(rs.getInt(index++));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SerialDevice po) throws Exception {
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

	private long createOrStore(PreparedStatement stmt, SerialDevice po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "SERIALDEVICE");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, po.getDevicetype());
		stmt.setString(index++, po.getBrandtype());
		stmt.setInt(index++, po.getBaudrate());
		stmt.setInt(index++, po.getDatabits());
		stmt.setString(index++, po.getParity());
		stmt.setInt(index++, po.getStopbits());
		stmt.setString(index++, po.getVerifystring());
		stmt.setInt(index++, po.getVerifyposition());
		stmt.setInt(index++, po.getWeightposition());
		stmt.setInt(index++, po.getWeightstringsize());
		stmt.setInt(index++, po.getWeightdecimals());
		stmt.setInt(index++, po.getEndchar1());
		stmt.setInt(index++, po.getEndchar2());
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
	public long create(PreparedStatement stmt, SerialDevice po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, SerialDevice po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	public ArrayList<SerialDevice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SerialDevice> al = new ArrayList<SerialDevice>();
		try {
			String where = getSQLWhere(sc);
			stmt = con.prepareStatement(SELECT + (where != null ? " where " + where : "") + " order by DEVICETYPE");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				SerialDevice po = new SerialDevice(rs.getLong(1));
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
}
