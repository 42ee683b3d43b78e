/*
 * Maps PICKLISTLINE rows to PickListLine objects and answers the queries that pick lists need
 * about their lines. Only ISPICKWITHDIFF goes through the row mapping. The pick list, the work
 * order line and the picked flag are written by explicit updates, so createPickListLine makes a
 * line in two steps. Callers take the work order lines still open, create lines for them, fetch
 * the lines not yet picked and mark each one picked. The sums picked per location are read back
 * through PICKLISTLINELOCATION for the stock delivery.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.PickListLine;
import obvatia.dal.DbUtils;
import obvatia.exceptions.ExceptionHandlerServer;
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
		// ISPICKWITHDIFF is the only mapped column besides the id. readColumns and bindColumns
		// read and bind it at the index this list gives it, so a column added here needs a
		// matching step in both.
		super("PICKLISTLINE", "PICKLISTLINE_ID", "ISPICKWITHDIFF");
	}

	@Override
	protected PickListLine newRow(long id) {
		return new PickListLine(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, PickListLine po) throws SQLException {
		// Any value other than "Y", null included, reads as false.
		po.setPickWithDiff("Y".equals(rs.getString(index++)));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, PickListLine po) throws SQLException {
		stmt.setString(index++, po.isPickWithDiff() ? "Y" : "N");
		return index;
	}

	/**
	 * What the pick lists picked of the work order line from stock of the grade, for its stock delivery: per location
	 * the location's id and the quantity picked there (Long each), by location.
	 */
	@Override
	public ArrayList getPickedQuantitiesForStockDelivery(long workOrderLineID, long qualityGradeID) throws ServerArchipelException {
		ArrayList quantities = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The grade sits on STOCKRESERVATIONPERGRADE, so the query joins location to stock
			// quantity to reservation to filter on it. It sums per location and skips rows with
			// nothing picked. Example: lines picking 3 and 2 at location 5 and 4 at location 8
			// give [[5, 5], [8, 4]].
			stmt = prepare("select PLLL.STOCKROOMLOCATION_ID, sum(PLLL.QTYPICKED) from PICKLISTLINE PLL join PICKLISTLINELOCATION PLLL on PLLL.PICKLISTLINE_ID = PLL.PICKLISTLINE_ID"
					+ " join STOCKQUANTITY SQ on SQ.STOCKQUANTITY_ID = PLLL.STOCKQUANTITY_ID join STOCKRESERVATIONPERGRADE SRG on SRG.STOCKRESERVATIONPERGRADE_ID = SQ.STOCKRESERVATIONPERGRADE_ID"
					+ " where PLL.WORKORDERLINE_ID = ? and SRG.QUALITYGRADE_ID = ? and PLLL.QTYPICKED > ? group by PLLL.STOCKROOMLOCATION_ID order by PLLL.STOCKROOMLOCATION_ID",
					workOrderLineID, qualityGradeID, 0);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Each element is a two-item list, the location id and then the picked sum, so
				// callers read it by position.
				ArrayList quantity = new ArrayList(2);
				quantity.add(Long.valueOf(rs.getLong(1)));
				quantity.add(Long.valueOf(rs.getLong(2)));
				quantities.add(quantity);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return quantities;
	}

	/** The lines of the work order with a quantity left to deliver (ordered less filled and cancelled). */
	@Override
	public ArrayList<Object> getWorkOrderLineIDsToPick(long workOrderID) throws ServerArchipelException {
		// Example: ordered 10, filled 6 and cancelled 4 leaves 0, so the line is left out; with 3
		// cancelled, 1 is left and the line is kept.
		return selectColumn("select WORKORDERLINE_ID from WORKORDERLINE where WORKORDER_ID = ? and QUANTITYORDERED - QUANTITYFILLED - QUANTITYCANCELLED > ? order by WORKORDERLINE_ID",
				workOrderID, 0);
	}

	/** A new line of the pick list for the work order line. Answers its id. */
	@Override
	public long createPickListLine(long pickListID, long workOrderLineID) throws ServerArchipelException {
		// The insert carries only the mapped column, so PICKLIST_ID and WORKORDERLINE_ID are set
		// by the update that follows it.
		long pickListLineID = create(new PickListLine(-1));
		update("update PICKLISTLINE set PICKLIST_ID = ?, WORKORDERLINE_ID = ? where PICKLISTLINE_ID = ?", pickListID, workOrderLineID, pickListLineID);
		return pickListLineID;
	}

	/** The lines of the pick list not picked yet; only the one given when pickListLineID is above 0. */
	@Override
	public ArrayList<PickListLine> getPickListLinesToPick(long pickListID, long pickListLineID) throws ServerArchipelException {
		if (pickListLineID > 0) {
			// The pick list and the picked flag still filter this query, so a line of another pick
			// list, or one already picked, gives an empty list.
			return selectRows("PICKLIST_ID = ? and PICKLISTLINE_ID = ? and ISPICKED = ?", pickListID, pickListLineID, "N");
		}
		return selectRows("PICKLIST_ID = ? and ISPICKED = ? order by PICKLISTLINE_ID", pickListID, "N");
	}

	/** Marks the line picked. */
	@Override
	public void updatePickListLinePicked(long pickListLineID) throws ServerArchipelException {
		update("update PICKLISTLINE set ISPICKED = ? where PICKLISTLINE_ID = ?", "Y", pickListLineID);
	}
}
