/*
 * Reads and writes PROCESS rows as Process objects. The base table class builds the SQL from the
 * column names and makes each object with newRow. readColumns and bindColumns then move the data
 * columns in the order they are listed in the constructor.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.Process;
import obvatia.dal.PDTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

@Repository
public class PDProcess extends PDTable<Process> implements IPDProcess {

	public PDProcess() {
		super("PROCESS", "PROCESS_ID", "DESCRIPTION", "LOGFILENAME", "REQUIRESBUSINESSUNIT");
	}

	@Override
	protected Process newRow(long id) {
		return new Process(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, Process po) throws SQLException {
		po.setDescription(rs.getString(index++));
		po.setLogFileName(rs.getString(index++));
		// Only a stored 1 gives true; 0, any other number and NULL (which getInt reads as 0) give
		// false.
		po.setRequiresBusinessUnit(rs.getInt(index++) == 1);
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, Process po) throws SQLException {
		stmt.setString(index++, po.getDescription());
		stmt.setString(index++, po.getLogFileName());
		stmt.setInt(index++, po.isRequiresBusinessUnit() ? 1 : 0);
		return index;
	}
}
