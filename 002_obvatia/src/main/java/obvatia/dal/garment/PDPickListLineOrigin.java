/*
 * Maps PICKLISTLINEORIGIN rows, which link a pick list line to the record it picks for, named by
 * table and id, along with a quantity to issue. No column besides the id goes through the row
 * mapping, so createPickListLineOrigin inserts a bare row and fills every column by an update. The
 * other methods list a pick list's origins, load one origin and tell whether a record already has
 * a pick list line.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.PickListLineOrigin;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/** What each pick list line picks for (PICKLISTLINEORIGIN): the row of the table it comes from and the quantity to issue. */
@Repository
public class PDPickListLineOrigin extends PDGarmentTable<PickListLineOrigin> implements IPDPickListLineOrigin {

	public PDPickListLineOrigin() {
		// Only the id column is given, so readColumns and bindColumns have nothing to read or bind
		// and hand the index back unchanged.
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

	/** The origins of the lines of the pick list. */
	@Override
	public ArrayList getAllPLLOriginForPickList(long pickListID) throws ServerArchipelException {
		// Filters on the PICKLIST_ID stored on the origin itself, without going through
		// PICKLISTLINE.
		return selectRows("PICKLIST_ID = ? order by PICKLISTLINEORIGIN_ID", pickListID);
	}

	/** The origin with its quantity to issue. */
	@Override
	public PickListLineOrigin getDefaultIssueQty(long pickListLineOriginID) throws ServerArchipelException {
		PickListLineOrigin origin = new PickListLineOrigin(pickListLineOriginID);
		loadInfo(origin);
		return origin;
	}

	/** Whether a pick list line picks for the row of the table. */
	@Override
	public boolean isPickListLineRelated(String tableName, long recordID) throws ServerArchipelException {
		// True as soon as any origin names the table and the record, whatever pick list it belongs
		// to.
		return selectValue("select 1 from PICKLISTLINEORIGIN where ORIGINTABLE = ? and ORIGINRECORD_ID = ?", tableName, recordID) != null;
	}

	/** A new origin of the pick list line: the row of the table it picks for and the quantity to issue. Answers its id. */
	@Override
	public long createPickListLineOrigin(long pickListID, long pickListLineID, String originTable, long originRecordID, int qtyToIssue) throws ServerArchipelException {
		// The insert carries no column but the id, so the update sets all five values; until it
		// runs, the row belongs to no pick list or line.
		long pickListLineOriginID = create(new PickListLineOrigin(-1));
		update("update PICKLISTLINEORIGIN set PICKLIST_ID = ?, PICKLISTLINE_ID = ?, ORIGINTABLE = ?, ORIGINRECORD_ID = ?, QTYTOISSUE = ? where PICKLISTLINEORIGIN_ID = ?",
				pickListID, pickListLineID, originTable, originRecordID, qtyToIssue, pickListLineOriginID);
		return pickListLineOriginID;
	}
}
