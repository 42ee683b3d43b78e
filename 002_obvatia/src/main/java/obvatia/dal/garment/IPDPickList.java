package obvatia.dal.garment;

import obvatia.bl.garment.PickList;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public interface IPDPickList extends IPersistenceDelegate<PickList> {

	ArrayList dynamicGetCollection(SelectionCriteria selectionCriteria) throws ServerArchipelException;

	PickList generateUniqueOptimizedPickListFromPool(long id, long id1, String text, long id3) throws ServerArchipelException;

	int getAllPickListOrdersProcessed(ArrayList arrayList, ArrayList arrayList1) throws ServerArchipelException;

	boolean getAllPickListsProcessed(long id) throws ServerArchipelException;

	boolean getAllPickListsProcessed(long id, boolean flag) throws ServerArchipelException;

	ArrayList getAllPickListsToPrintForRouteStatusControls(ArrayList arrayList) throws ServerArchipelException;

	ArrayList getCollectionForCombo(SelectionCriteria selectionCriteria) throws ServerArchipelException;

	ArrayList<PickList> getCollectionForSearchField(SelectionCriteria selectionCriteria) throws ServerArchipelException;

	PickList getPickListForPickingScan(long id, boolean flag) throws ServerArchipelException;

	ArrayList getPickListInfoForAssignPDA(long id) throws ServerArchipelException;

	ArrayList getPickListLinesItemsActiveStock(long id) throws ServerArchipelException;

	ArrayList getPickListLinesItemsFromStock(long id, boolean flag) throws ServerArchipelException;

	ArrayList getPickListsForMoveStops(long id) throws ServerArchipelException;

	long getWONumberForPL(long id) throws ServerArchipelException;

	void updateInProcessAtWorkstation(PickList pickList, boolean flag, boolean flag2) throws ServerArchipelException;

	void updatePickListAfterAssignToPDA(long id, long id1) throws ServerArchipelException;

	void updatePickListAfterCancel(long id) throws ServerArchipelException;
}
