/*
 * Maps rows of the ABSLOG table to AbsLog objects for the shared PDTable machinery. The
 * constructor names the table, its key column and the data columns. readColumns and bindColumns
 * must walk those data columns in the same order, each starting at the index it is given and
 * returning the index after the last column it used. The plant is kept only as an ID holder, and a
 * NULL PLANT_ID reads back as no plant.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AbsLog;
import obvatia.bl.plant.Plant;
import obvatia.dal.PDTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

@Repository
public class PDAbsLog extends PDTable<AbsLog> implements IPDAbsLog {

	public PDAbsLog() {
		super("ABSLOG", "ABSLOG_ID", "LOGTYPE", "LOGSOURCE", "PRIORITY", "MESSAGE", "PLANT_ID");
	}

	@Override
	protected AbsLog newRow(long id) {
		return new AbsLog(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, AbsLog po) throws SQLException {
		po.setLogType(rs.getInt(index++));
		po.setLogSource(rs.getString(index++));
		po.setPriority(rs.getInt(index++));
		po.setMessage(rs.getString(index++));
		long plantID = rs.getLong(index++);
		po.setPlant(rs.wasNull() ? null : new Plant(plantID));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, AbsLog po) throws SQLException {
		stmt.setInt(index++, po.getLogType());
		stmt.setString(index++, po.getLogSource());
		stmt.setInt(index++, po.getPriority());
		stmt.setString(index++, po.getMessage());
		setID(stmt, index++, po.getPlant());
		return index;
	}
}
