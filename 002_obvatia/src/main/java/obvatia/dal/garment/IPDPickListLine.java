/*
 * Data access for pick list lines. It adds reads of picked quantities per work order line and
 * grade, of the work order lines still to pick and of the lines to pick, plus create and
 * mark-picked calls.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.PickListLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

public interface IPDPickListLine extends IPersistenceDelegate<PickListLine> {

	ArrayList getPickedQuantitiesForStockDelivery(long workOrderLineID, long qualityGradeID) throws ServerArchipelException;

	ArrayList<Object> getWorkOrderLineIDsToPick(long workOrderID) throws ServerArchipelException;

	long createPickListLine(long pickListID, long workOrderLineID) throws ServerArchipelException;

	ArrayList<PickListLine> getPickListLinesToPick(long pickListID, long pickListLineID) throws ServerArchipelException;

	void updatePickListLinePicked(long pickListLineID) throws ServerArchipelException;
}
