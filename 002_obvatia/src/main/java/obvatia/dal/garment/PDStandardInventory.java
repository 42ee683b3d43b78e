package obvatia.dal.garment;

import obvatia.bl.garment.StandardInventory;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/** The rows of STANDARDINVENTORY. */
@Repository
public class PDStandardInventory extends PDGarmentTable<StandardInventory> implements IPDStandardInventory {

	public PDStandardInventory() {
		super("STANDARDINVENTORY", "STANDARDINVENTORY_ID");
	}

	@Override
	protected StandardInventory newRow(long id) {
		return new StandardInventory(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, StandardInventory po) throws SQLException {
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, StandardInventory po) throws SQLException {
		return index;
	}

	@Override
	public ArrayList getStdInventoryWFTotal(long iD) throws ServerArchipelException {
		throw new UnsupportedOperationException("getStdInventoryWFTotal");
	}
}
