package obvatia.dal.customer;

import obvatia.bl.customer.ResidualValueScheme;
import obvatia.dal.PDCodeTable;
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

	@Override
	public ArrayList getCollectionForReportResidualPoolItems(SelectionCriteria sc, long customer_ID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDResidualValueScheme.getCollectionForReportResidualPoolItems");
	}
}
