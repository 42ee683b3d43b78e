/*
 * Maps REGISTRATIONUNIT rows onto RegistrationUnit objects through the PDCodeTable base class.
 * This subclass supplies only the row factory and the extra DECIMALS column, which is read and
 * written right after the code.
 */
package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.product.RegistrationUnit;
import obvatia.dal.PDCodeTable;

/**
 * The registration units (REGISTRATIONUNIT): the code of a unit that weights are registered in and the number of
 * decimals they take.
 */
@Repository
public class PDRegistrationUnit extends PDCodeTable<RegistrationUnit> {

	public PDRegistrationUnit() {
		super("REGISTRATIONUNIT", "DECIMALS");
	}

	@Override
	protected RegistrationUnit newRow(long id) {
		return new RegistrationUnit(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, RegistrationUnit po) throws SQLException {
		po.setCode(rs.getString(index++));
		// readColumns and bindColumns both walk the same running index, so the code-then-decimals
		// order must stay the same in both.
		po.setDecimals(rs.getInt(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, RegistrationUnit po) throws SQLException {
		stmt.setString(index++, po.getCode());
		stmt.setInt(index++, po.getDecimals());
		return index;
	}
}
