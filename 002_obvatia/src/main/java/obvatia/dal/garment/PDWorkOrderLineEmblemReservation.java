/*
 * Gives WORKORDERLINEEMBLEMRESERVATION rows to the base class with only their id column and writes
 * new reservations with plain SQL. reserve works out from WORKORDERLINE and WORKORDERLINEEMBLEM
 * what the emblem's line still needs and inserts one reservation row for that quantity.
 * getCollectionForEmblemReservation reads those rows back for one emblem.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.garment.WorkOrderLineEmblemReservation;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/** The emblems reserved for the emblems of work order lines (WORKORDERLINEEMBLEMRESERVATION). */
@Repository
public class PDWorkOrderLineEmblemReservation extends PDGarmentTable<WorkOrderLineEmblemReservation> implements IPDWorkOrderLineEmblemReservation {

	public PDWorkOrderLineEmblemReservation() {
		super("WORKORDERLINEEMBLEMRESERVATION", "WORKORDERLINEEMBLEMRESERVATION_ID");
	}

	@Override
	protected WorkOrderLineEmblemReservation newRow(long id) {
		return new WorkOrderLineEmblemReservation(id);
	}

	/**
	 * No column past those the base class handles is read or bound, so the index comes back
	 * unchanged.
	 */
	@Override
	protected int readColumns(ResultSet rs, int index, WorkOrderLineEmblemReservation po) throws SQLException {
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, WorkOrderLineEmblemReservation po) throws SQLException {
		return index;
	}

	/** The reservations of the emblem of a work order line. */
	@Override
	public ArrayList getCollectionForEmblemReservation(long workOrderLineEmblem_ID) throws ServerArchipelException {
		return selectRows("WORKORDERLINEEMBLEM_ID = ? order by WORKORDERLINEEMBLEMRESERVATION_ID", workOrderLineEmblem_ID);
	}

	/** The emblem's reservation: the open quantity of its work order line less the emblems issued. */
	@Override
	public int reserve(WorkOrderLineEmblem workOrderLineEmblem) throws ServerArchipelException {
		// Example: 10 ordered, 2 filled, 1 cancelled and 3 issued give 4. When the emblem has no
		// row, the default 0 applies and nothing is reserved.
		int quantity = (int) selectLong("select WOL.QUANTITYORDERED - WOL.QUANTITYFILLED - WOL.QUANTITYCANCELLED - E.QTYISSUED from WORKORDERLINEEMBLEM E, WORKORDERLINE WOL"
				+ " where WOL.WORKORDERLINE_ID = E.WORKORDERLINE_ID and E.WORKORDERLINEEMBLEM_ID = ?", 0L, workOrderLineEmblem.getID());
		if (quantity <= 0) {
			return 0;
		}
		// The id comes from the sequence, the user from getSysUserID and the time from the current
		// clock. Every call that finds a positive quantity adds a new row.
		update("insert into WORKORDERLINEEMBLEMRESERVATION (WORKORDERLINEEMBLEMRESERVATION_ID, WORKORDERLINEEMBLEM_ID, QUANTITY, SYSTEMUSER_ID, TIMESTAMP)"
				+ " values (WORKORDERLINEEMBLEMRESERVATION_SEQ.nextval, ?, ?, ?, ?)", workOrderLineEmblem.getID(), quantity, getSysUserID(), new Timestamp(System.currentTimeMillis()));
		return quantity;
	}
}
