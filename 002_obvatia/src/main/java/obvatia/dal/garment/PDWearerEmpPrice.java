/*
 * Maps WEAREREMPPRICE rows to WearerEmpPrice objects for the generic table base. readColumns and
 * bindColumns walk the columns in the order the constructor names them after the id, and each
 * returns the next free index.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.WearerEmpPrice;
import obvatia.bl.garment.WearerEmployment;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/** The rent prices of wearer employments (WEAREREMPPRICE), each from its start date. */
@Repository
public class PDWearerEmpPrice extends PDGarmentTable<WearerEmpPrice> implements IPDWearerEmpPrice {

	public PDWearerEmpPrice() {
		super("WEAREREMPPRICE", "WEAREREMPPRICE_ID", "PRICE", "STARTDATE", "WEAREREMPLOYMENT_ID");
	}

	@Override
	protected WearerEmpPrice newRow(long id) {
		return new WearerEmpPrice(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, WearerEmpPrice po) throws SQLException {
		long id;
		po.setPrice(rs.getDouble(index++));
		po.setStartDate(rs.getDate(index++));
		// getLong gives 0 for a NULL key, so wasNull decides between no employment and a
		// WearerEmployment that holds nothing but its id.
		id = rs.getLong(index++);
		po.setWearerEmployment(rs.wasNull() ? null : new WearerEmployment(id));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, WearerEmpPrice po) throws SQLException {
		stmt.setDouble(index++, po.getPrice());
		stmt.setDate(index++, po.getStartDate());
		setID(stmt, index++, po.getWearerEmployment());
		return index;
	}
}
