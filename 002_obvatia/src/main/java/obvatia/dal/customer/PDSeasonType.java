/*
 * Maps season types, whose only data column is the code, and fills a type's details with all its
 * seasons through the season table. A separate check tells whether any product-list line still
 * points at a type.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.SeasonType;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;

/**
 * The season types (SEASONTYPE) that a customer's product list lines follow; their details are their seasons (SEASON).
 */
@Repository
public class PDSeasonType extends PDTable<SeasonType> implements IPDSeasonType {

	private IPDSeason pdSeason;

	public PDSeasonType() {
		super("SEASONTYPE", "CODE", "CODE");
	}

	@Override
	protected SeasonType newRow(long id) {
		return new SeasonType(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, SeasonType seasonType) throws SQLException {
		seasonType.setCode(rs.getString(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, SeasonType seasonType) throws SQLException {
		stmt.setString(index++, seasonType.getCode());
		return index;
	}

	/** The season type's seasons. */
	@Override
	public void loadDetails(SeasonType seasonType) throws ServerArchipelException {
		// The seasons are loaded by the type's id, each with its weeks, as the season table reads
		// them.
		seasonType.setAllSeasons(pdSeason.loadAll(seasonType.getID()));
	}

	public boolean existsPLPCForSeasonType(long seasonTypeID) throws ServerArchipelException {
		// selectValue gives null when no row matches, so a single product-list line with the type
		// is enough for true.
		return selectValue("select 1 from PRODUCTLISTPERCUSTOMER where SEASONTYPE_ID = ?", seasonTypeID) != null;
	}
}
