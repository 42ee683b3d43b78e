package obvatia.dal.garment;

import obvatia.bl.garment.WearerEmpPrice;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/** The rent prices of wearer employments (WEAREREMPPRICE). */
@Repository
public class PDWearerEmpPrice extends PDGarmentTable<WearerEmpPrice> implements IPDWearerEmpPrice {

	public PDWearerEmpPrice() {
		super("WEAREREMPPRICE", "WEAREREMPPRICE_ID", "PRICE", "STARTDATE");
	}

	@Override
	protected WearerEmpPrice newRow(long id) {
		return new WearerEmpPrice(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, WearerEmpPrice po) throws SQLException {
		po.setPrice(rs.getDouble(index++));
		po.setStartDate(rs.getDate(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, WearerEmpPrice po) throws SQLException {
		stmt.setDouble(index++, po.getPrice());
		stmt.setDate(index++, po.getStartDate());
		return index;
	}
}
