package obvatia.dal.garment;

import obvatia.bl.garment.PickListLine;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/** The lines of the pick lists (PICKLISTLINE), picked with a difference or not. */
@Repository
public class PDPickListLine extends PDGarmentTable<PickListLine> implements IPDPickListLine {

	public PDPickListLine() {
		super("PICKLISTLINE", "PICKLISTLINE_ID", "ISPICKWITHDIFF");
	}

	@Override
	protected PickListLine newRow(long id) {
		return new PickListLine(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, PickListLine po) throws SQLException {
		po.setPickWithDiff("Y".equals(rs.getString(index++)));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, PickListLine po) throws SQLException {
		stmt.setString(index++, po.isPickWithDiff() ? "Y" : "N");
		return index;
	}

	@Override
	public ArrayList getPickedQuantitiesForStockDelivery(long workOrderLineID, long qualityGradeID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getPickedQuantitiesForStockDelivery");
	}
}
