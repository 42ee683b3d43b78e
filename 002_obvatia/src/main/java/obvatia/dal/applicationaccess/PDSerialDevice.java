/*
 * Maps SERIALDEVICE rows, keyed by DEVICETYPE, onto SerialDevice objects holding a serial port's
 * settings and the position of a weight in the device's output string. readColumns and bindColumns
 * handle the thirteen data columns in one fixed order. That order must match the column list given
 * to the base class, so adding a column means changing all three places.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.SerialDevice;
import obvatia.dal.PDTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

@Repository
public class PDSerialDevice extends PDTable<SerialDevice> implements IPDSerialDevice {

	public PDSerialDevice() {
		// The names after the table and key column are the data columns, in the order readColumns
		// reads and bindColumns binds them: devicetype first, endchar2 last.
		super("SERIALDEVICE", "DEVICETYPE", "DEVICETYPE", "BRANDTYPE", "BAUDRATE", "DATABITS", "PARITY", "STOPBITS", "VERIFYSTRING", "VERIFYPOSITION",
				"WEIGHTPOSITION", "WEIGHTSTRINGSIZE", "WEIGHTDECIMALS", "ENDCHAR1", "ENDCHAR2");
	}

	@Override
	protected SerialDevice newRow(long id) {
		return new SerialDevice(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, SerialDevice po) throws SQLException {
		po.setDevicetype(rs.getString(index++));
		po.setBrandtype(rs.getString(index++));
		// NULL in any integer column reads as 0, so a missing baud rate or position cannot be told
		// from a stored 0.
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
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, SerialDevice po) throws SQLException {
		stmt.setString(index++, po.getDevicetype());
		stmt.setString(index++, po.getBrandtype());
		stmt.setInt(index++, po.getBaudrate());
		stmt.setInt(index++, po.getDatabits());
		// Parity is kept as text, unlike the other port settings, which are integers.
		stmt.setString(index++, po.getParity());
		stmt.setInt(index++, po.getStopbits());
		stmt.setString(index++, po.getVerifystring());
		stmt.setInt(index++, po.getVerifyposition());
		stmt.setInt(index++, po.getWeightposition());
		stmt.setInt(index++, po.getWeightstringsize());
		stmt.setInt(index++, po.getWeightdecimals());
		stmt.setInt(index++, po.getEndchar1());
		stmt.setInt(index++, po.getEndchar2());
		return index;
	}
}
