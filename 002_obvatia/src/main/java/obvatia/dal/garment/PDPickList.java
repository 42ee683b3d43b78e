/*
 * Manages pick lists through PDTable, mapping three columns (in-process start, number and
 * workstation) and reaching the rest of PICKLIST through targeted updates and queries. The central
 * path is the pool: the lowest-numbered free list is chosen and claimed for a mobile device by a
 * conditional update. The choice is retried whenever another device claimed that list first. Other
 * methods report processing state, build raw rows for the picking devices, track which workstation
 * holds a list, and create a list for a work order.
 */
package obvatia.dal.garment;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.garment.PickList;
import obvatia.dal.DbUtils;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueOptimizedPickListException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The pick lists of the stock rooms (PICKLIST): the number, the stock room, business unit, work order or route control
 * it picks for, the workstation that picks it now and since when, the mobile device it is assigned to, whether it is
 * printed and processed.
 */
@Repository
public class PDPickList extends PDGarmentTable<PickList> implements IPDPickList {

	public PDPickList() {
		super("PICKLIST", "PICKLIST_ID", "INPROCESSSTARTED", "PICKLISTNUMBER", "INPROCESSATWORKSTATION_ID");
	}

	@Override
	protected PickList newRow(long id) {
		return new PickList(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, PickList po) throws SQLException {
		po.setInprocessStarted(rs.getDate(index++));
		po.setPicklistNumber(rs.getInt(index++));
		long workstationID = rs.getLong(index++);
		// wasNull keeps a list with no workstation as null rather than as Workstation 0.
		po.setinprocessatWorkstation(rs.wasNull() ? null : new Workstation(workstationID));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, PickList po) throws SQLException {
		stmt.setDate(index++, po.getInprocessStarted());
		stmt.setInt(index++, po.getPicklistNumber());
		setID(stmt, index++, po.getinprocessatWorkstation());
		return index;
	}

	/** The pick lists that match the criteria (on the columns of PICKLIST). */
	@Override
	public ArrayList dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException {
		return getCollection(sc);
	}

	/**
	 * Takes the first pick list (by number) of the pool of the stock room and business unit, those neither processed nor
	 * assigned to a mobile device, that has locations to pick from in the area (any area when none is given), and assigns
	 * it to the mobile device; UniqueOptimizedPickListException when the pool holds none.
	 */
	@Override
	public PickList generateUniqueOptimizedPickListFromPool(long businessUnitID, long stockRoomID, String areacode, long mobileDeviceID) throws ServerArchipelException {
		// A null, empty or blank area code means any area; when an area is given, the trimmed code
		// is what gets bound.
		boolean inArea = areacode != null && !areacode.trim().isEmpty();
		// The exists subquery correlates on PICKLIST.PICKLIST_ID, the outer row of the base query,
		// and keeps only lists with at least one line location in the area.
		String condition = "STOCKROOM_ID = ? and BUSINESSUNIT_ID = ? and ISPROCESSED = ? and MOBILEDEVICE_ID is null" + (inArea ? " and exists (select 1 from PICKLISTLINE PLL,"
				+ " PICKLISTLINELOCATION PLLL, STOCKROOMLOCATION SRL where PLL.PICKLIST_ID = PICKLIST.PICKLIST_ID and PLLL.PICKLISTLINE_ID = PLL.PICKLISTLINE_ID"
				+ " and SRL.STOCKROOMLOCATION_ID = PLLL.STOCKROOMLOCATION_ID and SRL.AREACODE = ?)" : "") + " order by PICKLISTNUMBER";
		PickList pickList;
		do {
			// The bind order follows the condition: stock room, business unit, N for not
			// processed, then the area only when the subquery is present.
			pickList = inArea ? selectRow(condition, stockRoomID, businessUnitID, "N", areacode.trim()) : selectRow(condition, stockRoomID, businessUnitID, "N");
			if (pickList == null) {
				throw new UniqueOptimizedPickListException("No pick list left in the pool of stock room " + stockRoomID + (inArea ? " for area " + areacode : ""));
			}
		} while (!assignIfUnassigned(pickList.getID(), mobileDeviceID));
		return pickList;
	}

	/** Assigns the pick list to the mobile device when no mobile device holds it yet; whether it did. */
	private boolean assignIfUnassigned(long pickListID, long mobileDeviceID) throws ServerArchipelException {
		// This relies on update answering the affected row count: 1 means this device claimed the
		// list, 0 means another device already holds it.
		return update("update PICKLIST set MOBILEDEVICE_ID = ? where PICKLIST_ID = ? and MOBILEDEVICE_ID is null", mobileDeviceID, pickListID) == 1;
	}

	/** The number of pick lists of the origins and stock rooms not processed yet. */
	@Override
	public int getAllPickListOrdersProcessed(ArrayList originList, ArrayList stockRoomList) throws ServerArchipelException {
		// When either list is empty nothing can match, so 0 is answered without a query.
		if (originList.isEmpty() || stockRoomList.isEmpty()) {
			return 0;
		}
		// Values are bound in the order the placeholders appear: N for ISPROCESSED, then every
		// origin, then every stock room; for example, 2 origins and 1 stock room bind 4 values.
		ArrayList<Object> values = new ArrayList<Object>();
		values.add("N");
		values.addAll(originList);
		values.addAll(stockRoomList);
		return (int) selectLong("select count(*) from PICKLIST where ISPROCESSED = ? and ORIGIN in " + ABSUtil.addMarksInSQLStatement(originList.size())
				+ " and STOCKROOM_ID in " + ABSUtil.addMarksInSQLStatement(stockRoomList.size()), 0L, values.toArray());
	}

	/** Whether every pick list of the stock room is processed. */
	@Override
	public boolean getAllPickListsProcessed(long stockroomID) throws ServerArchipelException {
		return getAllPickListsProcessed(stockroomID, false);
	}

	/** Whether every pick list of the stock room (forPDA: assigned to a mobile device) is processed. */
	@Override
	public boolean getAllPickListsProcessed(long stockroomID, boolean forPDA) throws ServerArchipelException {
		// The query only probes for an unprocessed row: no row makes selectValue give null, which
		// reads as all processed, including when the stock room has no pick lists at all.
		return selectValue("select 1 from PICKLIST where STOCKROOM_ID = ? and ISPROCESSED = ?" + (forPDA ? " and MOBILEDEVICE_ID is not null" : ""), stockroomID, "N") == null;
	}

	/** The pick lists of the route controls not printed yet. */
	@Override
	public ArrayList getAllPickListsToPrintForRouteStatusControls(ArrayList routeControlIds) throws ServerArchipelException {
		if (routeControlIds.isEmpty()) {
			return new ArrayList();
		}
		ArrayList<Object> values = new ArrayList<Object>();
		values.add("N");
		// The values bind as N for ISPRINTED followed by each route control id, matching the
		// placeholders from left to right.
		values.addAll(routeControlIds);
		return selectRows("ISPRINTED = ? and ROUTECONTROL_ID in " + ABSUtil.addMarksInSQLStatement(routeControlIds.size()) + " order by PICKLISTNUMBER",
				values.toArray());
	}

	/** The pick lists that match the criteria (on the columns of PICKLIST). */
	@Override
	public ArrayList getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException {
		return getCollection(sc);
	}

	/** The pick lists that match the criteria (on the columns of PICKLIST). */
	@Override
	public ArrayList<PickList> getCollectionForSearchField(SelectionCriteria sc) throws ServerArchipelException {
		return getCollection(sc);
	}

	/** The pick list with the id, or with the number when idAsParameter is false; null when there is none. */
	@Override
	public PickList getPickListForPickingScan(long pickListID, boolean idAsParameter) throws ServerArchipelException {
		// The same argument is the id or the number, as idAsParameter says. The workstation read
		// from the row carries only its id, so its code and description are fetched separately.
		PickList pickList = selectRow((idAsParameter ? "PICKLIST_ID" : "PICKLISTNUMBER") + " = ?", pickListID);
		Workstation workstation = pickList != null ? pickList.getinprocessatWorkstation() : null;
		if (workstation != null) {
			// If no workstation row matches, the workstation keeps only its id and no error is
			// raised.
			for (Object[] row : queryRows("select CODE, DESCRIPTION from WORKSTATION where WORKSTATION_ID = ?", workstation.getID())) {
				workstation.setCode((String) row[0]);
				workstation.setDescription((String) row[1]);
			}
		}
		return pickList;
	}

	/** What a mobile device is to pick of the pick list: per line not picked yet, [pick list line id, product code, size code, quantity to pick]. */
	@Override
	public ArrayList getPickListInfoForAssignPDA(long plId) throws ServerArchipelException {
		// The quantity to pick is ordered minus filled minus cancelled; for example, 10 ordered, 3
		// filled and 2 cancelled gives 5. The left joins keep a line whose product or size is
		// missing, with a null code.
		return records("select PLL.PICKLISTLINE_ID, P.CODE, SD.CODE, WOL.QUANTITYORDERED - WOL.QUANTITYFILLED - WOL.QUANTITYCANCELLED from PICKLISTLINE PLL"
				+ " join WORKORDERLINE WOL on WOL.WORKORDERLINE_ID = PLL.WORKORDERLINE_ID left join PRODUCT P on P.PRODUCT_ID = WOL.PRODUCT_ID"
				+ " left join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = WOL.SIZEDEFINITION_ID where PLL.PICKLIST_ID = ? and PLL.ISPICKED = ? order by PLL.PICKLISTLINE_ID", 4, plId, "N");
	}

	/**
	 * The unique items in stock (status UI 10) of the pick list's business unit of the product and size of its lines not
	 * picked yet: each [pick list line id, unique item id, id code].
	 */
	@Override
	public ArrayList getPickListLinesItemsActiveStock(long pickListID) throws ServerArchipelException {
		// A line joins every unique item of its product and size in the business unit, so it
		// appears once per item; the status is pinned by STATUSTYPE UI and CODE 10.
		return records("select PLL.PICKLISTLINE_ID, UI.UNIQUEITEM_ID, UI.IDCODE from PICKLIST PL join PICKLISTLINE PLL on PLL.PICKLIST_ID = PL.PICKLIST_ID"
				+ " join WORKORDERLINE WOL on WOL.WORKORDERLINE_ID = PLL.WORKORDERLINE_ID join UNIQUEITEM UI on UI.BUSINESSUNIT_ID = PL.BUSINESSUNIT_ID and UI.PRODUCT_ID = WOL.PRODUCT_ID"
				+ " and UI.SIZEDEFINITION_ID = WOL.SIZEDEFINITION_ID join STATUS S on S.STATUS_ID = UI.STATUS_ID and S.STATUSTYPE = ? and S.CODE = ?"
				+ " where PL.PICKLIST_ID = ? and PLL.ISPICKED = ? order by PLL.PICKLISTLINE_ID, UI.IDCODE", 3, "UI", "10", pickListID, "N");
	}

	/**
	 * The locations of the pick list's stock room that hold the product and size of its lines not picked yet: each [pick
	 * list line id, location id, location code, area code, quantity in stock], by area code first when asked.
	 */
	@Override
	public ArrayList getPickListLinesItemsFromStock(long pickListID, boolean areaCode) throws ServerArchipelException {
		// Stock is summed over grades per line and location, and the having clause drops locations
		// whose total is 0 or less; for example, 2 unique plus 3 non-unique gives 5. The area code
		// sorts ahead of the location code only when areaCode is true.
		return records("select PLL.PICKLISTLINE_ID, SRL.STOCKROOMLOCATION_ID, SRL.CODE, SRL.AREACODE, sum(SQ.QTYUNIQUE + SQ.QTYNONUNIQUE) from PICKLIST PL"
				+ " join PICKLISTLINE PLL on PLL.PICKLIST_ID = PL.PICKLIST_ID join WORKORDERLINE WOL on WOL.WORKORDERLINE_ID = PLL.WORKORDERLINE_ID"
				+ " join STOCKDEFINITIONPERITEM SDI on SDI.STOCKROOM_ID = PL.STOCKROOM_ID and SDI.PRODUCT_ID = WOL.PRODUCT_ID and SDI.SIZEDEFINITION_ID = WOL.SIZEDEFINITION_ID"
				+ " join STOCKRESERVATIONPERGRADE SRG on SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID"
				+ " join STOCKQUANTITY SQ on SQ.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID join STOCKROOMLOCATION SRL on SRL.STOCKROOMLOCATION_ID = SQ.STOCKROOMLOCATION_ID"
				+ " where PL.PICKLIST_ID = ? and PLL.ISPICKED = ? group by PLL.PICKLISTLINE_ID, SRL.STOCKROOMLOCATION_ID, SRL.CODE, SRL.AREACODE"
				+ " having sum(SQ.QTYUNIQUE + SQ.QTYNONUNIQUE) > ? order by PLL.PICKLISTLINE_ID, " + (areaCode ? "SRL.AREACODE, " : "") + "SRL.CODE", 5, pickListID, "N", 0);
	}

	/** The rows of the query, each the list of its first columns. */
	private ArrayList records(String sql, int columns, Object... values) throws ServerArchipelException {
		// Each row becomes a list of its first columns values as getObject returns them, so
		// columns must not exceed the select list; on SQLException, the rows read so far are
		// returned if handle does not throw.
		ArrayList records = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = prepare(sql, values);
			rs = stmt.executeQuery();
			while (rs.next()) {
				ArrayList record = new ArrayList(columns);
				for (int column = 1; column <= columns; column++) {
					record.add(rs.getObject(column));
				}
				records.add(record);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return records;
	}

	/** The pick lists of the route control not processed yet, whose stops move with it. */
	@Override
	public ArrayList getPickListsForMoveStops(long routeControlId) throws ServerArchipelException {
		return selectRows("ROUTECONTROL_ID = ? and ISPROCESSED = ? order by PICKLISTNUMBER", routeControlId, "N");
	}

	/** The number of the work order the pick list picks for; 0 when it picks for none. */
	@Override
	public long getWONumberForPL(long pickListID) throws ServerArchipelException {
		return selectLong("select WO.WORKORDERNUMBER from PICKLIST PL, WORKORDER WO where WO.WORKORDER_ID = PL.WORKORDER_ID and PL.PICKLIST_ID = ?", 0L, pickListID);
	}

	/** Marks the pick list as picked at its workstation from now, or frees it (release); its timestamp renewed when asked. */
	@Override
	public void updateInProcessAtWorkstation(PickList pickList, boolean release, boolean updateTimestamp) throws ServerArchipelException {
		// One timestamp serves both updates, so the in-process start and the audit timestamp come
		// from the same instant; INPROCESSSTARTED is bound as a java.sql.Date.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		if (release) {
			update("update PICKLIST set INPROCESSATWORKSTATION_ID = null, INPROCESSSTARTED = null where PICKLIST_ID = ?", pickList.getID());
		} else {
			update("update PICKLIST set INPROCESSATWORKSTATION_ID = ?, INPROCESSSTARTED = ? where PICKLIST_ID = ?",
					pickList.getinprocessatWorkstation() != null ? pickList.getinprocessatWorkstation().getID() : null, new Date(now.getTime()), pickList.getID());
		}
		if (updateTimestamp) {
			update("update PICKLIST set SYSTEMUSER_ID = ?, TIMESTAMP = ? where PICKLIST_ID = ?", getSysUserID(), now, pickList.getID());
			// The in-memory pick list gets the same timestamp that was written to the row.
			pickList.setTimestamp(now);
		}
	}

	/** Assigns the pick list to the mobile device. */
	@Override
	public void updatePickListAfterAssignToPDA(long plId, long mobileDeviceId) throws ServerArchipelException {
		update("update PICKLIST set MOBILEDEVICE_ID = ? where PICKLIST_ID = ?", mobileDeviceId, plId);
	}

	/** Takes a cancelled pick list off its mobile device and workstation. */
	@Override
	public void updatePickListAfterCancel(long plId) throws ServerArchipelException {
		// Only the device assignment and the workstation fields are cleared; ISPROCESSED and the
		// number stay as they are.
		update("update PICKLIST set MOBILEDEVICE_ID = null, INPROCESSATWORKSTATION_ID = null, INPROCESSSTARTED = null where PICKLIST_ID = ?", plId);
	}

	/** A new pick list, with the next number, for the work order: its processing stock room, business unit and origin. Answers its id. */
	@Override
	public long createPickListForWorkOrder(long workOrderID) throws ServerArchipelException {
		PickList pickList = new PickList(-1);
		// The next number is the highest existing number plus one, or 1 when the table is empty,
		// because selectLong then falls back to 0.
		pickList.setPicklistNumber((int) selectLong("select max(PICKLISTNUMBER) from PICKLIST", 0L) + 1);
		// create stores only the mapped columns (number and the in-process fields), so the work
		// order's stock room, business unit, work order and origin are filled in by the row-value
		// update that follows.
		long pickListID = create(pickList);
		update("update PICKLIST set (STOCKROOM_ID, BUSINESSUNIT_ID, WORKORDER_ID, ORIGIN) = (select PROCESSINGSTOCKROOM_ID, BUSINESSUNIT_ID, WORKORDER_ID, ORIGIN from WORKORDER where WORKORDER_ID = ?) where PICKLIST_ID = ?",
				workOrderID, pickListID);
		return pickListID;
	}

	/** Marks the pick list processed when none of its lines is left to pick. */
	@Override
	public void updatePickListProcessedWhenPicked(long pickListID) throws ServerArchipelException {
		// The not exists guard leaves the row unchanged while any line is still unpicked, so
		// calling this after each pick marks the list only once the last line is picked. The pick
		// list id is bound twice, once for each placeholder.
		update("update PICKLIST set ISPROCESSED = ? where PICKLIST_ID = ? and not exists (select 1 from PICKLISTLINE where PICKLIST_ID = ? and ISPICKED = ?)", "Y", pickListID,
				pickListID, "N");
	}
}
