package obvatia.dal.garment;

import obvatia.bl.garment.PickListLineOrigin;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/** The rows of PICKLISTLINEORIGIN. */
@Repository
public class PDPickListLineOrigin extends PDGarmentTable<PickListLineOrigin> implements IPDPickListLineOrigin {

	public PDPickListLineOrigin() {
		super("PICKLISTLINEORIGIN", "PICKLISTLINEORIGIN_ID");
	}

	@Override
	protected PickListLineOrigin newRow(long id) {
		return new PickListLineOrigin(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, PickListLineOrigin po) throws SQLException {
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, PickListLineOrigin po) throws SQLException {
		return index;
	}

	@Override
	public ArrayList getAllPLLOriginForPickList(long pickListID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllPLLOriginForPickList");
	}

	@Override
	public PickListLineOrigin getDefaultIssueQty(long pickListLineOriginID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getDefaultIssueQty");
	}

	@Override
	public boolean isPickListLineRelated(String tableName, long recordID) throws ServerArchipelException {
		throw new UnsupportedOperationException("isPickListLineRelated");
	}
}
