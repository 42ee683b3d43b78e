package obvatia.dal.garment;

import obvatia.bl.garment.PickList;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/** The rows of PICKLIST. */
@Repository
public class PDPickList extends PDGarmentTable<PickList> implements IPDPickList {

	public PDPickList() {
		super("PICKLIST", "PICKLIST_ID");
	}

	@Override
	protected PickList newRow(long id) {
		return new PickList(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, PickList po) throws SQLException {
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, PickList po) throws SQLException {
		return index;
	}

	@Override
	public ArrayList dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("dynamicGetCollection");
	}

	@Override
	public PickList generateUniqueOptimizedPickListFromPool(long businessUnitID, long stockRoomID, String areacode, long mobileDeviceID) throws ServerArchipelException {
		throw new UnsupportedOperationException("generateUniqueOptimizedPickListFromPool");
	}

	@Override
	public int getAllPickListOrdersProcessed(ArrayList originList, ArrayList stockRoomList) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllPickListOrdersProcessed");
	}

	@Override
	public boolean getAllPickListsProcessed(long stockroomID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllPickListsProcessed");
	}

	@Override
	public boolean getAllPickListsProcessed(long stockroomID, boolean forPDA) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllPickListsProcessed");
	}

	@Override
	public ArrayList getAllPickListsToPrintForRouteStatusControls(ArrayList routeControlIds) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllPickListsToPrintForRouteStatusControls");
	}

	@Override
	public ArrayList getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("getCollectionForCombo");
	}

	@Override
	public ArrayList<PickList> getCollectionForSearchField(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("getCollectionForSearchField");
	}

	@Override
	public PickList getPickListForPickingScan(long pickListID, boolean idAsParameter) throws ServerArchipelException {
		throw new UnsupportedOperationException("getPickListForPickingScan");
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

	@Override
	public ArrayList getPickListsForMoveStops(long routeControlId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getPickListsForMoveStops");
	}

	@Override
	public long getWONumberForPL(long pickListID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWONumberForPL");
	}

	@Override
	public void updateInProcessAtWorkstation(PickList pickList, boolean release, boolean updateTimestamp) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateInProcessAtWorkstation");
	}

	@Override
	public void updatePickListAfterAssignToPDA(long plId, long mobileDeviceId) throws ServerArchipelException {
		throw new UnsupportedOperationException("updatePickListAfterAssignToPDA");
	}

	@Override
	public void updatePickListAfterCancel(long plId) throws ServerArchipelException {
		throw new UnsupportedOperationException("updatePickListAfterCancel");
	}
}
