package obvatia.dal.scan;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.scan.DeliveryScan;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

public interface IPDDeliveryScan extends IPersistenceDelegate<DeliveryScan> {

	Object cleanUpDeliveryScans(PlantProcess plantProcess, int value) throws ServerArchipelException;

	int getRealDeliveredQty(long id, long id1, long id2, long id3, long id4, boolean flag, ArrayList arrayList) throws ServerArchipelException;

	void updateDeliveryScansForCancelOrMoveStop(long id, int value) throws ServerArchipelException;

	void updateDeliveryScansForCancelOrMoveStop(long id, long id1) throws ServerArchipelException;

	boolean existsDeliveryScanForLinkedCustomerPackingNoteAndUniqueItem(long packingNoteID, String idCode) throws ServerArchipelException;
}
