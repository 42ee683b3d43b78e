package obvatia.dal.scan;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.scan.DeliveryScan;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

public interface IPDDeliveryScan extends IPersistenceDelegate<DeliveryScan> {

	Object cleanUpDeliveryScans(PlantProcess plantProcess, int cleanUpdeliveryScans) throws ServerArchipelException;

	int getRealDeliveredQty(long iD, long id1, long id2, long id3, long id4, boolean flag, ArrayList deliveryNotes) throws ServerArchipelException;

	void updateDeliveryScansForCancelOrMoveStop(long stopID, int iD) throws ServerArchipelException;

	void updateDeliveryScansForCancelOrMoveStop(long stopID, long iD) throws ServerArchipelException;
}
