/*
 * Maps ABSLOGPROCESSJOBLINE rows, the single messages logged under a part of a process job, to
 * AbsLogProcessJobLine through PDTable. readColumns and bindColumns follow the constructor's
 * order: part ID, message, priority. Each returns the index after the last column it handled.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AbsLogProcessJobLine;
import obvatia.bl.applicationaccess.AbsLogProcessJobPart;
import obvatia.dal.PDTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

@Repository
public class PDAbsLogProcessJobLine extends PDTable<AbsLogProcessJobLine> implements IPDAbsLogProcessJobLine {

	public PDAbsLogProcessJobLine() {
		super("ABSLOGPROCESSJOBLINE", "ABSLOGPROCESSJOBLINE_ID", "ABSLOGPROCESSJOBPART_ID", "MESSAGE", "PRIORITY");
	}

	@Override
	protected AbsLogProcessJobLine newRow(long id) {
		return new AbsLogProcessJobLine(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, AbsLogProcessJobLine po) throws SQLException {
		long absLogProcessJobPartID = rs.getLong(index++);
		// A NULL part ID gives a line without a part; any other value gives a bare
		// AbsLogProcessJobPart that carries only that ID and no process name.
		po.setAbsLogProcessJobPart(rs.wasNull() ? null : new AbsLogProcessJobPart(absLogProcessJobPartID));
		po.setMessage(rs.getString(index++));
		po.setPriority(rs.getInt(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, AbsLogProcessJobLine po) throws SQLException {
		setID(stmt, index++, po.getAbsLogProcessJobPart());
		stmt.setString(index++, po.getMessage());
		stmt.setInt(index++, po.getPriority());
		return index;
	}
}
