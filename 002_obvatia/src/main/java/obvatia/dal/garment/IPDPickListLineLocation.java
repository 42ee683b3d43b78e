package obvatia.dal.garment;

import obvatia.bl.garment.PickListLineLocation;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

public interface IPDPickListLineLocation extends IPersistenceDelegate<PickListLineLocation> {

	ArrayList getCollectionForConfirmPickedItems(long pickListID, boolean flag) throws ServerArchipelException;
}
