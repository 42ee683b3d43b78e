/*
 * Persists ProductConversionSize and finds the one for a product conversion and source size ID.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.ProductConversionSize;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDProductConversionSize extends IPersistenceDelegate<ProductConversionSize> {

	ProductConversionSize getProductConversionSize(long productConversionID, long sourceSizeID) throws ServerArchipelException;
}
