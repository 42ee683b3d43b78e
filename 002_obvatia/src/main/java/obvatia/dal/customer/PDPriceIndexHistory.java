/*
 * Gives the code-table machinery a delegate for the price index history table, with new rows
 * created from their id.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.PriceIndexHistory;
import obvatia.dal.PDTable;

/** The history of the price indexes (PRICEINDEXHISTORY). */
@Repository
public class PDPriceIndexHistory extends PDTable<PriceIndexHistory> implements IPDPriceIndexHistory {

	public PDPriceIndexHistory() {
		// The second argument is the column the base class uses, here the table's own id.
		super("PRICEINDEXHISTORY", "PRICEINDEXHISTORY_ID");
	}

	@Override
	protected PriceIndexHistory newRow(long id) {
		return new PriceIndexHistory(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, PriceIndexHistory history) throws SQLException {
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, PriceIndexHistory history) throws SQLException {
		return index;
	}
}
