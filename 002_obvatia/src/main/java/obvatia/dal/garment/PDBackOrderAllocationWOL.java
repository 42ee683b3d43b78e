/*
 * Delegate for BACKORDERALLOCATIONWOL built on PDGarmentTable. The constructor names the table and
 * key column only, newRow builds the object from an ID, and the read and bind hooks return the
 * index unchanged. Allocated quantities are read with aggregate queries instead of row mapping.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.BackOrderAllocationWOL;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/** The back order quantities allocated to work order lines (BACKORDERALLOCATIONWOL), non-unique and unique items. */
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

	/** The quantities allocated to the line: non-unique, then (unless nonUnique) unique. */
	@Override
	public ArrayList<Long> getAllocatedQuantityForWOL(long workOrderlineID, boolean nonUnique) throws ServerArchipelException {
		// Element 0 is always the non-unique sum. Element 1, the unique sum, is present only when
		// nonUnique is false, so the list has size 1 or 2.
		ArrayList<Long> quantities = new ArrayList<Long>();
		// The 0L is selectLong's fallback and applies when the sum has no value, for example when
		// the line has no allocation rows.
		quantities.add(selectLong("select sum(QTYALLOCATEDNONUNIQUE) from BACKORDERALLOCATIONWOL where WORKORDERLINE_ID = ?", 0L, workOrderlineID));
		if (!nonUnique) {
			quantities.add(selectLong("select sum(QTYALLOCATEDUNIQUE) from BACKORDERALLOCATIONWOL where WORKORDERLINE_ID = ?", 0L, workOrderlineID));
		}
		return quantities;
	}
}
