/*
 * Data access for purchase order headers. It adds lookups by number and business unit and of the
 * type for a number, a read of the stock rooms for an item and customer, and contract import and
 * stock delivery processing.
 */
package obvatia.dal.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.SQLException;
import java.util.ArrayList;

public interface IPDPurchaseOrderHeader extends IPersistenceDelegate<PurchaseOrderHeader> {

	long findUniqueByNumberAndBusinessUnit(int purchaseOrderNumber, long buID) throws ServerArchipelException;

	int getPOHType(long poNumber) throws ServerArchipelException;

	ArrayList getStockRoomCollection(long stockDefinitionPerItemID, long customerID, boolean onlyInProgress) throws ServerArchipelException;

	/**
	 * Unlike every other method here it declares SQLException rather than ServerArchipelException,
	 * so callers must handle both kinds.
	 */
	void processImportContractPurchaseOrder() throws SQLException;

	Object processStockDelivery(PlantProcess plantProcess) throws ServerArchipelException;
}
