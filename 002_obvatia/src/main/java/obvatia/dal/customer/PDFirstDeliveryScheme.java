/*
 * Maps FIRSTDELIVERYSCHEME rows to FirstDeliveryScheme objects through the PDCodeTable base. The
 * base calls newRow for an id, then readColumns or bindColumns for the code, which is the only
 * column this table adds.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.FirstDeliveryScheme;
import obvatia.dal.PDCodeTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/**
 * The first-delivery schemes (FIRSTDELIVERYSCHEME) that a plant offers as its default.
 */
@Repository
public class PDFirstDeliveryScheme extends PDCodeTable<FirstDeliveryScheme> {

	public PDFirstDeliveryScheme() {
		super("FIRSTDELIVERYSCHEME");
	}

	@Override
	protected FirstDeliveryScheme newRow(long id) {
		return new FirstDeliveryScheme(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, FirstDeliveryScheme firstDeliveryScheme) throws SQLException {
		// readColumns and bindColumns must handle the same columns in the same order; each returns
		// the next free index so the base class can go on from there.
		firstDeliveryScheme.setCode(rs.getString(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, FirstDeliveryScheme firstDeliveryScheme) throws SQLException {
		stmt.setString(index++, firstDeliveryScheme.getCode());
		return index;
	}
}
