package obvatia.dal.product;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.SupplierProduct;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDSupplierProduct extends IPersistenceDelegate<SupplierProduct> {

	ArrayList dynamicGetCollection(SelectionCriteria p0) throws ServerArchipelException;
	ArrayList getCollectionForSupplierType(SelectionCriteria p0) throws ServerArchipelException;
	PersistentObject getSupplierProductAndPriceForDate(long p0, long p1, long p2, Date p3) throws ServerArchipelException;
	SupplierProduct getSupplierProductForWeb(long p0) throws ServerArchipelException;
	ArrayList getSuppliersFromProductSupplier(SelectionCriteria p0) throws ServerArchipelException;
	int getTransportCostPercentage(long supplierID, long productID, long sizeDefinitionID) throws ServerArchipelException;
}
