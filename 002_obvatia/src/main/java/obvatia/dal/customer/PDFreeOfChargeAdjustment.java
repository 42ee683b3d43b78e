/*
 * Maps FREEOFCHARGEADJUSTMENT rows to FreeOfChargeAdjustment objects through the PDTable base. The
 * constructor passes the table and column names, and the base calls newRow for an id, readColumns
 * to fill an object from a row, and bindColumns to set its values on a statement.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.FreeOfChargeAdjustment;
import obvatia.dal.PDTable;

/** The quantities of a distribution point's product line delivered free of charge, per day (FREEOFCHARGEADJUSTMENT). */
@Repository
public class PDFreeOfChargeAdjustment extends PDTable<FreeOfChargeAdjustment> implements IPDFreeOfChargeAdjustment {

	public PDFreeOfChargeAdjustment() {
		super("FREEOFCHARGEADJUSTMENT", "ADJUSTMENTDATE", "ADJUSTMENTDATE", "QUANTITY");
	}

	@Override
	protected FreeOfChargeAdjustment newRow(long id) {
		return new FreeOfChargeAdjustment(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, FreeOfChargeAdjustment adjustment) throws SQLException {
		// The date comes first and the quantity second, the same order bindColumns binds them in;
		// a NULL quantity reads as 0 through getInt.
		adjustment.setAdjustmentDate(rs.getDate(index++));
		adjustment.setQuantity(rs.getInt(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, FreeOfChargeAdjustment adjustment) throws SQLException {
		stmt.setDate(index++, adjustment.getAdjustmentDate());
		stmt.setInt(index++, adjustment.getQuantity());
		return index;
	}
}
