package obvatia.dal.garment;

import obvatia.bl.garment.BackOrderAllocationWOL;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/** The rows of BACKORDERALLOCATIONWOL. */
@Repository
public class PDBackOrderAllocationWOL extends PDGarmentTable<BackOrderAllocationWOL> implements IPDBackOrderAllocationWOL {

	public PDBackOrderAllocationWOL() {
		super("BACKORDERALLOCATIONWOL", "BACKORDERALLOCATIONWOL_ID");
	}

	@Override
	protected BackOrderAllocationWOL newRow(long id) {
		return new BackOrderAllocationWOL(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, BackOrderAllocationWOL po) throws SQLException {
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, BackOrderAllocationWOL po) throws SQLException {
		return index;
	}

	@Override
	public ArrayList<Long> getAllocatedQuantityForWOL(long workOrderlineID, boolean nonUnique) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllocatedQuantityForWOL");
	}
}
