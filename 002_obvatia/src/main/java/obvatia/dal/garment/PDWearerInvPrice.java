/*
 * Maps WEARERINVPRICE rows to WearerInvPrice objects. Price, start date and the owning inventory
 * line are read and bound in the constructor's column order, and each method hands back the index
 * after its last column.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.WearerInvPrice;
import obvatia.bl.garment.WearerInventory;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/** The rent prices of wearer inventory lines (WEARERINVPRICE), each from its start date. */
@Repository
public class PDWearerInvPrice extends PDGarmentTable<WearerInvPrice> implements IPDWearerInvPrice {

	public PDWearerInvPrice() {
		super("WEARERINVPRICE", "WEARERINVPRICE_ID", "PRICE", "STARTDATE", "WEARERINVENTORY_ID");
	}

	@Override
	protected WearerInvPrice newRow(long id) {
		return new WearerInvPrice(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, WearerInvPrice po) throws SQLException {
		long id;
		po.setPrice(rs.getDouble(index++));
		po.setStartDate(rs.getDate(index++));
		// getLong gives 0 for a NULL key, so wasNull is checked right after it. A NULL leaves the
		// price without an inventory line instead of pointing at id 0.
		id = rs.getLong(index++);
		po.setWearerInventory(rs.wasNull() ? null : new WearerInventory(id));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, WearerInvPrice po) throws SQLException {
		stmt.setDouble(index++, po.getPrice());
		stmt.setDate(index++, po.getStartDate());
		setID(stmt, index++, po.getWearerInventory());
		return index;
	}
}
