package obvatia.dal.product;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.product.AggSupplierProductSize;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDAggSupplierProductSize extends IPersistenceDelegate<AggSupplierProductSize> {

	ArrayList<AggSupplierProductSize> getAggSupplierProductSizeCollectionForPurchaseOrderLine(SelectionCriteria p0) throws ServerArchipelException;
	long getAggSupplierProductSizeForBackOrderWOL(long p0, long p1) throws ServerArchipelException;
	long getAggSupplierProductSizeForBackOrderWOLE(long p0, long p1) throws ServerArchipelException;
	List<AggSupplierProductSize> getAggSupplierProductSizesForManualPREQ(long p0, long p1, long p2) throws ServerArchipelException;
	ArrayList<AggSupplierProductSize> getAllAggSupplierProductSizes(SelectionCriteria p0) throws ServerArchipelException;
}
