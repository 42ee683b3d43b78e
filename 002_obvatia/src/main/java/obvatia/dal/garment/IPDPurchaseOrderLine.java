package obvatia.dal.garment;

import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.garment.DTOPurchaseOrderLine;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

public interface IPDPurchaseOrderLine extends IPersistenceDelegate<PurchaseOrderLine> {

	boolean existsLinesNotCompleted(long id) throws ServerArchipelException;

	List<DTOPurchaseOrderLine> getCollectionForCheckInItemsFromInternalPO(long id, boolean flag) throws ServerArchipelException;

	List<DTOPurchaseOrderLine> getCollectionForCheckInItemsFromPO(long id, boolean flag) throws ServerArchipelException;

	boolean isPOlineUnique(long id) throws ServerArchipelException;
}
