package obvatia.dal.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

public interface IPDPurchaseOrderHeader extends IPersistenceDelegate<PurchaseOrderHeader> {

	long findUniqueByNumberAndBusinessUnit(int value, long id) throws ServerArchipelException;

	int getPOHType(long id) throws ServerArchipelException;

	ArrayList getStockRoomCollection(long id, long id1, boolean flag) throws ServerArchipelException;

	void processImportContractPurchaseOrder() throws ServerArchipelException;

	Object processStockDelivery(PlantProcess plantProcess) throws ServerArchipelException;
}
