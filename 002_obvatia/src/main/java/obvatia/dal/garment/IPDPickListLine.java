package obvatia.dal.garment;

import obvatia.bl.garment.PickListLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

public interface IPDPickListLine extends IPersistenceDelegate<PickListLine> {

	ArrayList getPickedQuantitiesForStockDelivery(long workOrderLineID, long qualityGradeID) throws ServerArchipelException;
}
