/*
 * Maps PICKLISTLINELOCATION rows and answers the queries that plan and confirm picking. Each row
 * holds how much a pick list line takes from one stock quantity at one stock room location.
 * Planning lists the stock quantities a line can take from, in location code order, and creates a
 * location row for each chosen stock with its quantity to pick. Confirming pairs every location
 * with its line in a ConfirmPickedItems. QTYPICKED and QTYTOPICK go through the row mapping; the
 * line, stock quantity and location ids are written by an update after the insert.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.ConfirmPickedItems;
import obvatia.bl.garment.PickListLine;
import obvatia.bl.garment.PickListLineLocation;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

import org.springframework.stereotype.Repository;

/** The stock room locations a pick list line picks from (PICKLISTLINELOCATION): the quantity to pick and picked. */
@Repository
public class PDPickListLineLocation extends PDGarmentTable<PickListLineLocation> implements IPDPickListLineLocation {

	public PDPickListLineLocation() {
		// readColumns and bindColumns handle QTYPICKED and then QTYTOPICK, in the order listed
		// here, and must keep that order together.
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

	/**
	 * Each location of each line of the pick list with its line (picked with differences or not), to confirm what is
	 * picked there. Every caller passes true for the flag; what false would leave out the code does not tell.
	 */
	@Override
	public ArrayList getCollectionForConfirmPickedItems(long pickListID, boolean flag) throws ServerArchipelException {
		ArrayList<ConfirmPickedItems> items = new ArrayList<ConfirmPickedItems>();
		// Lines come in id order and each line's locations in id order, so the items are grouped
		// by line; a line without locations adds nothing.
		for (Object lineID : selectColumn("select PICKLISTLINE_ID from PICKLISTLINE where PICKLIST_ID = ? order by PICKLISTLINE_ID", pickListID)) {
			// The line carries only its id and ISPICKWITHDIFF, which is read with one extra query
			// per line.
			PickListLine line = new PickListLine(((Number) lineID).longValue());
			line.setPickWithDiff("Y".equals(selectValue("select ISPICKWITHDIFF from PICKLISTLINE where PICKLISTLINE_ID = ?", line.getID())));
			for (PickListLineLocation location : getPickListLineLocations(line.getID())) {
				items.add(new ConfirmPickedItems(line, location));
			}
		}
		return items;
	}

	/**
	 * The non-unique stock of the product and size in the stock room that a pick can take, by location code: of the
	 * quality grade (any: -1), general stock or the customer's.
	 */
	@Override
	public ArrayList<Object> getStockQuantityIDsToPickFrom(long stockRoomID, long productID, long sizeDefinitionID, long qualityGradeID, long customerID)
			throws ServerArchipelException {
		// The values follow the placeholders' order: stock room, product and size, then the grade
		// only when one is given, then the customer and the 0 of the quantity test. Example: grade
		// -1 binds five values and grade 3 binds six.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(stockRoomID, productID, sizeDefinitionID));
		String ofGrade = onlyIf(qualityGradeID != -1, " and SRG.QUALITYGRADE_ID = ?", values, qualityGradeID);
		values.add(customerID);
		values.add(0);
		// The null-customer test lets general stock through for any customer. Only stock with a
		// positive non-unique quantity is listed, ordered by location code and then by id so that
		// ties keep a fixed order.
		return selectColumn("select SQ.STOCKQUANTITY_ID from STOCKQUANTITY SQ, STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI, STOCKROOMLOCATION SRL"
				+ " where SRG.STOCKRESERVATIONPERGRADE_ID = SQ.STOCKRESERVATIONPERGRADE_ID and SDI.STOCKDEFINITIONPERITEM_ID = SRG.STOCKDEFINITIONPERITEM_ID"
				+ " and SRL.STOCKROOMLOCATION_ID = SQ.STOCKROOMLOCATION_ID and SDI.STOCKROOM_ID = ? and SDI.PRODUCT_ID = ? and SDI.SIZEDEFINITION_ID = ?"
				+ ofGrade + " and (SDI.CUSTOMER_ID is null or SDI.CUSTOMER_ID = ?) and SQ.QTYNONUNIQUE > ?"
				+ " order by SRL.CODE, SQ.STOCKQUANTITY_ID", values.toArray());
	}

	/** A new location of the pick list line: the stock it picks from, on its location, and the quantity to pick. Answers its id. */
	@Override
	public long createPickListLineLocation(long pickListLineID, long stockQuantityID, long stockRoomLocationID, int qtyToPick) throws ServerArchipelException {
		PickListLineLocation location = new PickListLineLocation(-1);
		location.setQtyToPick(qtyToPick);
		// Only the quantity to pick goes through the insert; the line, stock quantity and location
		// ids are set by the update right after it.
		long pickListLineLocationID = create(location);
		update("update PICKLISTLINELOCATION set PICKLISTLINE_ID = ?, STOCKQUANTITY_ID = ?, STOCKROOMLOCATION_ID = ? where PICKLISTLINELOCATION_ID = ?", pickListLineID,
				stockQuantityID, stockRoomLocationID, pickListLineLocationID);
		return pickListLineLocationID;
	}

	/** The locations of the pick list line. */
	@Override
	public ArrayList<PickListLineLocation> getPickListLineLocations(long pickListLineID) throws ServerArchipelException {
		return selectRows("PICKLISTLINE_ID = ? order by PICKLISTLINELOCATION_ID", pickListLineID);
	}

	/** The stock that the location of the pick list line picks from. */
	@Override
	public long getStockQuantityID(long pickListLineLocationID) throws ServerArchipelException {
		// -1L is the default handed to selectLong, the answer when the query finds no value.
		return selectLong("select STOCKQUANTITY_ID from PICKLISTLINELOCATION where PICKLISTLINELOCATION_ID = ?", -1L, pickListLineLocationID);
	}
}
