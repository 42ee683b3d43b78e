/*
 * Persistence contract for pick lists across their whole life. It covers creating a list for a
 * work order or drawing an optimized one from a pool, then assigning it to a PDA, marking it in
 * process at a workstation, and recording it as picked, cancelled or processed. It also reads
 * lists and their lines for combos, search fields, scans, printing and route moves.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.PickList;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public interface IPDPickList extends IPersistenceDelegate<PickList> {

	/**
	 * Raw ArrayList results, here and in several methods below, leave the element type to the
	 * implementation, so callers must cast each element.
	 */
	ArrayList dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException;

	PickList generateUniqueOptimizedPickListFromPool(long businessUnitID, long stockRoomID, String areacode, long mobileDeviceID) throws ServerArchipelException;

	int getAllPickListOrdersProcessed(ArrayList originList, ArrayList stockRoomList) throws ServerArchipelException;

	boolean getAllPickListsProcessed(long stockroomID) throws ServerArchipelException;

	boolean getAllPickListsProcessed(long stockroomID, boolean forPDA) throws ServerArchipelException;

	ArrayList getAllPickListsToPrintForRouteStatusControls(ArrayList routeControlIds) throws ServerArchipelException;

	ArrayList getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList<PickList> getCollectionForSearchField(SelectionCriteria sc) throws ServerArchipelException;

	PickList getPickListForPickingScan(long pickListID, boolean idAsParameter) throws ServerArchipelException;

	ArrayList getPickListInfoForAssignPDA(long plId) throws ServerArchipelException;

	ArrayList getPickListLinesItemsActiveStock(long pickListID) throws ServerArchipelException;

	ArrayList getPickListLinesItemsFromStock(long pickListID, boolean areaCode) throws ServerArchipelException;

	ArrayList getPickListsForMoveStops(long routeControlId) throws ServerArchipelException;

	/**
	 * Answers a long work order number for a pick list id, the reverse direction of
	 * createPickListForWorkOrder.
	 */
	long getWONumberForPL(long pickListID) throws ServerArchipelException;

	void updateInProcessAtWorkstation(PickList pickList, boolean release, boolean updateTimestamp) throws ServerArchipelException;

	void updatePickListAfterAssignToPDA(long plId, long mobileDeviceId) throws ServerArchipelException;

	void updatePickListAfterCancel(long plId) throws ServerArchipelException;

	/**
	 * Returns the new list as a long, and createPickListLine in IPDPickListLine takes such a
	 * pickListID, so a list must exist before its lines.
	 */
	long createPickListForWorkOrder(long workOrderID) throws ServerArchipelException;

	void updatePickListProcessedWhenPicked(long pickListID) throws ServerArchipelException;
}
