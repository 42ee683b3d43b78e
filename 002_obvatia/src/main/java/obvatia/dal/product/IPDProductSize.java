/*
 * Extends IPDPOChild for ProductSize with queries over the sizes of a product: existence, sequence
 * numbers, the first size, web, supplier and CPL views, and bulk deactivation. Ids are longs
 * throughout, but the results mix typed lists, raw ArrayLists and a plain Object, so callers must
 * know what each implementation returns.
 */
package obvatia.dal.product;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

public interface IPDProductSize extends IPDPOChild<ProductSize> {

	boolean existsProductSize(long productID, long sizeID) throws ServerArchipelException;
	/**
	 * Takes three id lists and returns a plain Object, so callers cast it to the type the
	 * implementation builds.
	 */
	Object getAllProductSizesForRA(List<Long> customerIDList, List<Long> rsContractsProdIds, List<Long> rsContractProdSizeDef) throws ServerArchipelException;
	ArrayList getAllSizeDefForAggSupplierProductNoStar(long productID, long supplierID) throws ServerArchipelException;
	ArrayList getAllSizeDefForProductPerSupplierNoStar(long productID, long supplierID) throws ServerArchipelException;
	SizeDefinition getFirstSize(long productID, long sizeStarID) throws ServerArchipelException;
	int getMaxSequenceNumber(ProductSize productSize) throws ServerArchipelException;
	ProductSize getProductSize(long productID, long sizeDefinitionID) throws ServerArchipelException;
	ArrayList getProductSizeFromCPL(long customerID, long productID, long distribPointID, long departmentID, Date deliveryDate) throws ServerArchipelException;
	/**
	 * Returns a short, while getMaxSequenceNumber returns an int, so comparing the two widens this
	 * value.
	 */
	short getSequenceOfProductSize(long productID, long sizeID) throws ServerArchipelException;
	ArrayList<ProductSize> getSizeDefinitionsForWeb(long productID, long customerID, long webUserLanguageID, long sizeStarId, int webUserSizeSelection) throws ServerArchipelException;
	ArrayList getSizesAvailableForProductsPerSupplier(long productID, long supplierProductID, long supplierID, boolean shouldCheckAlsoAlreadyUsedSizeDef) throws ServerArchipelException;
	ArrayList loadAll(long productID) throws ServerArchipelException;
	/**
	 * Besides productID, sizeTypeID and the three flags, the load is narrowed by the long cDate
	 * and by the two filterForPriceListPerCustomer ids.
	 */
	ArrayList loadAll(long productID, long sizeTypeID, long cDate, boolean onlyActive, boolean onlyWithPrice, boolean withStarSize, long filterForPriceListPerCustomer_CustomerID, long filterForPriceListPerCustomer_FinMethodID) throws ServerArchipelException;
	/**
	 * Acts on every size of the product in one call, not on a single size.
	 */
	void setAllProductSizesToInactive(long prodID) throws ServerArchipelException;
	void updateSizeBillingGroupOfProductSize(SizeDefinition sd) throws ServerArchipelException;
}
