/*
 * Maps the price index code table onto the code-table base class, reading and binding the code and
 * description in a fixed order.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.PriceIndex;
import obvatia.dal.PDCodeTable;

/** The price indexes (PRICEINDEX): the code that price lists name (PRICEINDEXCODE) and its description. */
@Repository
public class PDPriceIndex extends PDCodeTable<PriceIndex> {

	public PDPriceIndex() {
		// DESCRIPTION is the one extra column beyond the ones the code-table base class handles.
		super("PRICEINDEX", "DESCRIPTION");
	}

	@Override
	protected PriceIndex newRow(long id) {
		return new PriceIndex(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, PriceIndex priceIndex) throws SQLException {
		// The code comes first and the description second. bindColumns writes them in the same
		// order, and both return the index past them.
		priceIndex.setCode(rs.getString(index++));
		priceIndex.setDescription(rs.getString(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, PriceIndex priceIndex) throws SQLException {
		stmt.setString(index++, priceIndex.getCode());
		stmt.setString(index++, priceIndex.getDescription());
		return index;
	}
}
