/*
 * Persists PlpcServiceCostsPrice and adds getActualPrice, which returns Object, so callers cast
 * the result.
 */
package obvatia.dal.customer;

import java.sql.Date;
import obvatia.bl.customer.PlpcServiceCostsPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPlpcServiceCostsPrice extends IPersistenceDelegate<PlpcServiceCostsPrice> {

	Object getActualPrice(long customerID, Date endDate, int priceType) throws ServerArchipelException;
}
