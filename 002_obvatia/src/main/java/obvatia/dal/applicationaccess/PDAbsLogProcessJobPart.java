/*
 * Maps ABSLOGPROCESSJOBPART, the named process steps of a process job under which log lines are
 * filed, to AbsLogProcessJobPart through PDTable. The job reference and the process name are read
 * and bound in the constructor's column order.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.AbsLogProcessJobPart;
import obvatia.dal.PDTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

@Repository
public class PDAbsLogProcessJobPart extends PDTable<AbsLogProcessJobPart> implements IPDAbsLogProcessJobPart {

	public PDAbsLogProcessJobPart() {
		super("ABSLOGPROCESSJOBPART", "ABSLOGPROCESSJOBPART_ID", "ABSLOGPROCESSJOB_ID", "PROCESSNAME");
	}

	@Override
	protected AbsLogProcessJobPart newRow(long id) {
		return new AbsLogProcessJobPart(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, AbsLogProcessJobPart po) throws SQLException {
		long absLogProcessJobID = rs.getLong(index++);
		// The parent job is built as a bare AbsLogProcessJob holding only its ID, or is null when
		// the column is NULL; none of the job's own columns are read here.
		po.setAbsLogProcessJob(rs.wasNull() ? null : new AbsLogProcessJob(absLogProcessJobID));
		po.setProcessName(rs.getString(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, AbsLogProcessJobPart po) throws SQLException {
		setID(stmt, index++, po.getAbsLogProcessJob());
		stmt.setString(index++, po.getProcessName());
		return index;
	}
}
