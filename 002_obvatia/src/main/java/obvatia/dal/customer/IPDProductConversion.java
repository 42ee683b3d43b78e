/*
 * Extends the generic persistence delegate for ProductConversion with checks and lookups keyed by
 * customer, product, size and wearer IDs. Results include booleans, a count of dependent records,
 * a collection, a DTOProductConversion, a map from ProductSizeDTO to ID lists, and the
 * ProductConversionSize used at issue. Nearly every parameter is a long ID, so the declared order
 * matters.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import obvatia.bl.customer.ProductConversion;
import obvatia.bl.customer.ProductConversionSize;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.product.DTOProductConversion;
import obvatia.dto.ra.ProductSizeDTO;
import obvatia.exceptions.ServerArchipelException;

public interface IPDProductConversion extends IPersistenceDelegate<ProductConversion> {

	boolean checkProductConversionForMoveWearerEmployment(long customerID, long wearerEmploymentID) throws ServerArchipelException;
	/**
	 * Takes six long IDs in a fixed order: customer, source then destination product, source then
	 * destination size, then wearer inventory. Swaps compile silently.
	 */
	boolean existsProductConversion(long customerId, long sourceProductId, long destinationProductId, long sourceSizeDefId, long destinationSizeDefId, long wearerInvId) throws ServerArchipelException;
	/**
	 * Each ProductSizeDTO key maps to a list of Long, so lookups depend on that DTO's equals and
	 * hashCode.
	 */
	HashMap<ProductSizeDTO,ArrayList<Long>> getAllProductConversionForScannedUI(long custID, long destProdID, long destSizeID, long wiID) throws ServerArchipelException;
	int getNumberOfDependentRecords(ProductListPerCustomer productListPerCustomer) throws ServerArchipelException;
	Collection<ProductConversion> getProductConversion(long customerID, long productID, long convertToProductID) throws ServerArchipelException;
	/**
	 * The longer overload adds a conversion type and a move-wearer-employment flag. The shorter
	 * one takes only customer, product, add mode and distribution point.
	 */
	DTOProductConversion getProductConversionDTO(long customerID, long productID, boolean addMode, int conversionType, long distributionPointID, boolean forMoveWearerEmployment) throws ServerArchipelException;
	DTOProductConversion getProductConversionDTO(long custID, long prodID, boolean addMode, long distributionPointId) throws ServerArchipelException;
	ProductConversionSize getProductConversionForIssue(long customerID, long productID, long wearerInventoryID, long sizeDefinitionID, int checkDate, boolean checkSource) throws ServerArchipelException;
}
