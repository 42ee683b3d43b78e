/*
 * Persists ProductConversionLine and answers questions about a source plpc. It reports whether a
 * conversion exists, which product is phased in or out, and which line it converts to.
 */
package obvatia.dal.customer;

import java.util.List;
import obvatia.bl.customer.ProductConversionLine;
import obvatia.bl.product.Product;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDProductConversionLine extends IPersistenceDelegate<ProductConversionLine> {

	boolean existsProductConversionForSourcePlpc(long sourcePlpcID) throws ServerArchipelException;
	Product getPhaseProductsForPLPC(long plpcID, boolean phaseIn) throws ServerArchipelException;
	ProductConversionLine getProductLineToConvertTo(long sourcePlpcID, long productConversionID) throws ServerArchipelException;
	/**
	 * Unlike the two-ID overload, product and size IDs here are int rather than long, and it
	 * returns a list instead of one line.
	 */
	List<ProductConversionLine> getProductLineToConvertTo(long plpcOldID, long convertToID, int productID, int sizeDefinitionID) throws ServerArchipelException;
}
