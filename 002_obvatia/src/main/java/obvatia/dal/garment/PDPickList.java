package obvatia.dal.garment;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.garment.PickList;
import obvatia.exceptions.ServerArchipelException;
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

	@Override
	public PickList generateUniqueOptimizedPickListFromPool(long businessUnitID, long stockRoomID, String areacode, long mobileDeviceID) throws ServerArchipelException {
		throw new UnsupportedOperationException("generateUniqueOptimizedPickListFromPool");
	}

	/** The number of pick lists of the origins and stock rooms not processed yet. */
	@Override
	public int getAllPickListOrdersProcessed(ArrayList originList, ArrayList stockRoomList) throws ServerArchipelException {
		if (originList.isEmpty() || stockRoomList.isEmpty()) {
			return 0;
		}
		ArrayList<Object> values = new ArrayList<Object>(originList);
		values.addAll(stockRoomList);
		return (int) selectLong("select count(*) from PICKLIST where ISPROCESSED = 'N' and ORIGIN in " + ABSUtil.addMarksInSQLStatement(originList.size())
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
		return selectValue("select 1 from PICKLIST where STOCKROOM_ID = ? and ISPROCESSED = 'N'" + (forPDA ? " and MOBILEDEVICE_ID is not null" : ""), stockroomID) == null;
	}

	/** The pick lists of the route controls not printed yet. */
	@Override
	public ArrayList getAllPickListsToPrintForRouteStatusControls(ArrayList routeControlIds) throws ServerArchipelException {
		if (routeControlIds.isEmpty()) {
			return new ArrayList();
		}
		return selectRows("ISPRINTED = 'N' and ROUTECONTROL_ID in " + ABSUtil.addMarksInSQLStatement(routeControlIds.size()) + " order by PICKLISTNUMBER",
				routeControlIds.toArray());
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
		return selectRow((idAsParameter ? "PICKLIST_ID" : "PICKLISTNUMBER") + " = ?", pickListID);
	}

	@Override
	public ArrayList getPickListInfoForAssignPDA(long plId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getPickListInfoForAssignPDA");
	}

	@Override
	public ArrayList getPickListLinesItemsActiveStock(long pickListID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getPickListLinesItemsActiveStock");
	}

	@Override
	public ArrayList getPickListLinesItemsFromStock(long pickListID, boolean areaCode) throws ServerArchipelException {
		throw new UnsupportedOperationException("getPickListLinesItemsFromStock");
	}

	/** The pick lists of the route control not processed yet, whose stops move with it. */
	@Override
	public ArrayList getPickListsForMoveStops(long routeControlId) throws ServerArchipelException {
		return selectRows("ROUTECONTROL_ID = ? and ISPROCESSED = 'N' order by PICKLISTNUMBER", routeControlId);
	}

	/** The number of the work order the pick list picks for; 0 when it picks for none. */
	@Override
	public long getWONumberForPL(long pickListID) throws ServerArchipelException {
		return selectLong("select WO.WORKORDERNUMBER from PICKLIST PL, WORKORDER WO where WO.WORKORDER_ID = PL.WORKORDER_ID and PL.PICKLIST_ID = ?", 0L, pickListID);
	}

	/** Marks the pick list as picked at its workstation from now, or frees it (release); its timestamp renewed when asked. */
	@Override
	public void updateInProcessAtWorkstation(PickList pickList, boolean release, boolean updateTimestamp) throws ServerArchipelException {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		if (release) {
			update("update PICKLIST set INPROCESSATWORKSTATION_ID = null, INPROCESSSTARTED = null where PICKLIST_ID = ?", pickList.getID());
		} else {
			update("update PICKLIST set INPROCESSATWORKSTATION_ID = ?, INPROCESSSTARTED = ? where PICKLIST_ID = ?",
					pickList.getinprocessatWorkstation() != null ? pickList.getinprocessatWorkstation().getID() : null, new Date(now.getTime()), pickList.getID());
		}
		if (updateTimestamp) {
			update("update PICKLIST set SYSTEMUSER_ID = ?, TIMESTAMP = ? where PICKLIST_ID = ?", getSysUserID(), now, pickList.getID());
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
		update("update PICKLIST set MOBILEDEVICE_ID = null, INPROCESSATWORKSTATION_ID = null, INPROCESSSTARTED = null where PICKLIST_ID = ?", plId);
	}

	/** A new pick list, with the next number, for the work order: its processing stock room, business unit and origin. Answers its id. */
	@Override
	public long createPickListForWorkOrder(long workOrderID) throws ServerArchipelException {
		PickList pickList = new PickList(-1);
		pickList.setPicklistNumber((int) selectLong("select max(PICKLISTNUMBER) from PICKLIST", 0L) + 1);
		long pickListID = create(pickList);
		update("update PICKLIST set (STOCKROOM_ID, BUSINESSUNIT_ID, WORKORDER_ID, ORIGIN) = (select PROCESSINGSTOCKROOM_ID, BUSINESSUNIT_ID, WORKORDER_ID, ORIGIN from WORKORDER where WORKORDER_ID = ?) where PICKLIST_ID = ?",
				workOrderID, pickListID);
		return pickListID;
	}

	/** Marks the pick list processed when none of its lines is left to pick. */
	@Override
	public void updatePickListProcessedWhenPicked(long pickListID) throws ServerArchipelException {
		update("update PICKLIST set ISPROCESSED = 'Y' where PICKLIST_ID = ? and not exists (select 1 from PICKLISTLINE where PICKLIST_ID = ? and ISPICKED = 'N')", pickListID, pickListID);
	}
}
