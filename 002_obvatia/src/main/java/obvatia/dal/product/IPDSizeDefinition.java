/*
 * Extends the generic persistence delegate for SizeDefinition with size queries for conversion,
 * the web, stock rooms and supplier aggregates, plus id getters for the star, special and
 * unfinished sizes. The three getAllSizesForProdSizeAgg methods share a product id and differ only
 * in the supplier-side id they take: model, product size or product.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDSizeDefinition extends IPersistenceDelegate<SizeDefinition> {

	ArrayList getAllSizesForConversion(long customerID, String customerField, long productID) throws ServerArchipelException;
	List<SizeDefinition> getAllSizesForProdSizeAggSupplModel(long productID, long supplierModelID) throws ServerArchipelException;
	List<SizeDefinition> getAllSizesForProdSizeAggSupplProdSize(long productID, long aggSupplierProductSizeID) throws ServerArchipelException;
	List<SizeDefinition> getAllSizesForProdSizeAggSupplProduct(long productID, long aggSupplierProductID) throws ServerArchipelException;
	/**
	 * Like getAllProductSizesForRA, returns a plain Object that callers must cast.
	 */
	Object getAllSizesForRA(List<Long> customerIDList, List<Long> rsContractsProdIds) throws ServerArchipelException;
	ArrayList<SizeDefinition> getAllSizesForWebAvgDelivery(long customerID, long productID, long languageID) throws ServerArchipelException;
	ArrayList getAllStockRoomSize(long stockRoomID, long productID) throws ServerArchipelException;
	SizeDefinition getMatchingSizeDefinitionForSupplierProductSize(long productID, long aggSupplierProductSizeID) throws ServerArchipelException;
	long getSizeStarID() throws ServerArchipelException;
	long getSpecialSizeID() throws ServerArchipelException;
	/**
	 * Unlike the star and special size getters, takes a size definition id.
	 */
	long getUnfinishedSizeID(long sdID) throws ServerArchipelException;
	/**
	 * Returns a plain Object rather than a SizeDefinition.
	 */
	Object loadProductSizeDefined(SizeDefinition sd, long customerID, long productID) throws ServerArchipelException;
	SizeBillingGroup loadSizeBillingGroupForSpecificSize(long sizeDefinitionID) throws ServerArchipelException;
}
