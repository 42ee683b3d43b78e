package obvatia.dal.garment;

import obvatia.bl.garment.WorkOrderLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

public interface IPDWorkOrderLine extends IPersistenceDelegate<WorkOrderLine> {

	int calculateWOLPrewash(long id, Date date, long id2, long id3, long id4, long id5) throws ServerArchipelException;

	ArrayList changeFinishingMethod(long id, long id1, long id2, long id3, long id4, long id5, long id6) throws ServerArchipelException;

	boolean existsWOsForPurchaseOrderHeaders(ArrayList arrayList) throws ServerArchipelException;

	int getHighestPriorityReserved(long id) throws ServerArchipelException;

	ArrayList getPurchaseWorkOrderLinesWebSrv(long id) throws ServerArchipelException;

	ArrayList getReservationsPerWorkOrderLine(long id, boolean flag, long id2, boolean flag3, long id4, long id5) throws ServerArchipelException;

	WorkOrderLine getStockDeliveryLine(int value, long id, long id2, long id3) throws ServerArchipelException;

	ArrayList getWorkOrderIDsForReport(long id, String text, ArrayList arrayList) throws ServerArchipelException;

	ArrayList getWorkOrderIDsPerPurchaseOrderIDs(long id) throws ServerArchipelException;

	boolean isPriorityFound(long id, int value) throws ServerArchipelException;
}
