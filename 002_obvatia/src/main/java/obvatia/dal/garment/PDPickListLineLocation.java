package obvatia.dal.garment;

import obvatia.bl.garment.PickListLineLocation;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/** The stock room locations a pick list line picks from (PICKLISTLINELOCATION): the quantity to pick and picked. */
@Repository
public class PDPickListLineLocation extends PDGarmentTable<PickListLineLocation> implements IPDPickListLineLocation {

	public PDPickListLineLocation() {
		super("PICKLISTLINELOCATION", "PICKLISTLINELOCATION_ID", "QTYPICKED", "QTYTOPICK");
	}

	@Override
	protected PickListLineLocation newRow(long id) {
		return new PickListLineLocation(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, PickListLineLocation po) throws SQLException {
		po.setQtyPicked(rs.getInt(index++));
		po.setQtyToPick(rs.getInt(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, PickListLineLocation po) throws SQLException {
		stmt.setInt(index++, po.getQtyPicked());
		stmt.setInt(index++, po.getQtyToPick());
		return index;
	}

	@Override
	public ArrayList getCollectionForConfirmPickedItems(long pickListID, boolean flag) throws ServerArchipelException {
		throw new UnsupportedOperationException("getCollectionForConfirmPickedItems");
	}
}
