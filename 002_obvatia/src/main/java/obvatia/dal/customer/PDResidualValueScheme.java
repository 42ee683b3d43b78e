/*
 * Reads and writes residual value schemes as a code table holding a code, a number of calculation
 * weeks and a replacement price type, and serves one report query over pool items. The report
 * first collects the matching item ids in a single ordered query, closes it, and only then loads
 * each item in full.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.scan.UniqueItem;
import obvatia.dal.DbUtils;
import obvatia.dal.PDCodeTable;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The residual-value schemes (RESIDUALVALUESCHEME): over how many weeks an item's value is written off and
 * which replacement price it starts from; a customer's product list line names its scheme.
 */
@Repository
public final class PDResidualValueScheme extends PDCodeTable<ResidualValueScheme> implements IPDResidualValueScheme {

	public PDResidualValueScheme() {
		super("RESIDUALVALUESCHEME", "CALCULATIONWEEKS", "REPLACEMENTPRICETYPE");
	}

	@Override
	protected ResidualValueScheme newRow(long id) {
		return new ResidualValueScheme(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, ResidualValueScheme scheme) throws SQLException {
		// The code comes first, then the two numbers, in the same order bindColumns binds them.
		scheme.setCode(rs.getString(index++));
		scheme.setCalculationWeeks(rs.getInt(index++));
		scheme.setReplacementPriceType(rs.getInt(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, ResidualValueScheme scheme) throws SQLException {
		stmt.setString(index++, scheme.getCode());
		stmt.setInt(index++, scheme.getCalculationWeeks());
		stmt.setInt(index++, scheme.getReplacementPriceType());
		return index;
	}

	/**
	 * The rows of the report of the customer's residual pool items: the pool items (UNIQUEITEM.POOLITEM) at the
	 * customer's distribution points that the criteria (on UNIQUEITEM's columns) select, loaded, by id.
	 */
	@Override
	public ArrayList getCollectionForReportResidualPoolItems(SelectionCriteria sc, long customerID) throws ServerArchipelException {
		// A null where means the criteria add no condition, so no AND clause is appended and no
		// further values are bound.
		String where = getSQLWhere(sc);
		ArrayList<UniqueItem> items = new ArrayList<UniqueItem>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("SELECT UNIQUEITEM_ID FROM UNIQUEITEM WHERE POOLITEM = ? AND DISTRIBUTIONPOINT_ID IN (SELECT DP.DISTRIBUTIONPOINT_ID"
					+ " FROM DISTRIBUTIONPOINT DP, DEPARTMENT D WHERE D.DEPARTMENT_ID = DP.DEPARTMENT_ID AND D.CUSTOMER_ID = ?)" + (where != null ? " AND " + where : "")
					+ " ORDER BY UNIQUEITEM_ID");
			// Placeholder 1 is POOLITEM, bound to 1, and placeholder 2 the customer; the
			// criteria's own values therefore start at index 3.
			stmt.setInt(1, 1);
			stmt.setLong(2, customerID);
			if (where != null) {
				doBindVariables(3, stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				items.add(new UniqueItem(rs.getLong(1)));
			}
		} catch (SQLException e) {
			// If the handler returns instead of throwing, the ids read before the failure are
			// still loaded and returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// The items are loaded only after the result set and statement are closed, so each load
		// runs its own query without the id cursor still open.
		for (UniqueItem item : items) {
			genericLoad(item);
		}
		return items;
	}
}
