/*
 * Maps the COMPETITOR code table onto Competitor objects. The base PDCodeTable runs the SQL and
 * calls newRow, readColumns and bindColumns to build rows and fill statements; each hook moves a
 * running column index forward and returns it for the next column.
 */
package obvatia.dal.contract;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.contract.Competitor;
import obvatia.dal.PDCodeTable;

/** The competitors that a contract or a customer's business is lost to or gained from (COMPETITOR). */
@Repository
public final class PDCompetitor extends PDCodeTable<Competitor> implements IPDCompetitor {

	public PDCompetitor() {
		// Only the table name is passed up; everything else about the table is left to
		// PDCodeTable.
		super("COMPETITOR");
	}

	@Override
	protected Competitor newRow(long id) {
		return new Competitor(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, Competitor competitor) throws SQLException {
		// The code is the only column this class reads; the returned index tells the base where
		// the next column starts.
		competitor.setCode(rs.getString(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, Competitor competitor) throws SQLException {
		stmt.setString(index++, competitor.getCode());
		return index;
	}
}
