package obvatia.dal.product;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.product.AggSupplierProduct;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.product.DTOSupplierPerProductSizes;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDAggSupplierProduct extends IPersistenceDelegate<AggSupplierProduct> {

	ArrayList<AggSupplierProduct> dynamicGetCollection(SelectionCriteria p0) throws ServerArchipelException;
	boolean existSupplierProductsForSupplierModel(long p0) throws ServerArchipelException;
	boolean existsActiveSuppProdWithModificationsForSupplier(long p0) throws ServerArchipelException;
	ArrayList<AggSupplierProduct> getAggSupplierProductCollectionForPurchaseOrderLine(SelectionCriteria p0) throws ServerArchipelException;
	ArrayList<DTOSupplierPerProductSizes> getAllAggSupplierProductsForProductSize(long p0, long p1, Date p2, boolean p3, boolean p4) throws ServerArchipelException;
	ArrayList<DTOSupplierPerProductSizes> getAllAggSupplierProductsForProductSize(long p0, long p1, Date p2, boolean p3, long p4) throws ServerArchipelException;
	boolean hasOrderingTermsLinkedToSupplierProductSizes(long p0) throws ServerArchipelException;
	boolean hasPriceTermsLinkedToSupplierProductSizes(long p0) throws ServerArchipelException;
}
