/*
 * Declares persistence for AggSupplierProduct, adding criteria-based collections, existence checks
 * by supplier model and by supplier, and checks for terms linked to a product's sizes.
 */
package obvatia.dal.product;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.product.AggSupplierProduct;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.product.DTOSupplierPerProductSizes;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDAggSupplierProduct extends IPersistenceDelegate<AggSupplierProduct> {

	ArrayList<AggSupplierProduct> dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException;
	boolean existSupplierProductsForSupplierModel(long supplierModel_id) throws ServerArchipelException;
	boolean existsActiveSuppProdWithModificationsForSupplier(long supplierID) throws ServerArchipelException;
	ArrayList<AggSupplierProduct> getAggSupplierProductCollectionForPurchaseOrderLine(SelectionCriteria condition) throws ServerArchipelException;
	/**
	 * The two overloads take the same product, size definition, reference date and date-check
	 * flag; this one narrows by a forExternalSuppliers flag, the next by one supplier id.
	 */
	ArrayList<DTOSupplierPerProductSizes> getAllAggSupplierProductsForProductSize(long productID, long sizeDefinitionID, Date referenceDate, boolean checkDate, boolean forExternalSuppliers) throws ServerArchipelException;
	ArrayList<DTOSupplierPerProductSizes> getAllAggSupplierProductsForProductSize(long productID, long sizeDefinitionID, Date referenceDate, boolean checkDate, long supplierID) throws ServerArchipelException;
	/**
	 * Both checks take the id of the supplier product and answer yes or no for terms tied to its
	 * sizes.
	 */
	boolean hasOrderingTermsLinkedToSupplierProductSizes(long supplierProductID) throws ServerArchipelException;
	boolean hasPriceTermsLinkedToSupplierProductSizes(long supplierProductID) throws ServerArchipelException;
}
