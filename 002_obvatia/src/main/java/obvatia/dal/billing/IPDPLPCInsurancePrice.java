/*
 * Persistence for customer product insurance prices. It finds one price by customer, product, size
 * definition and date, plus smaller and bigger flags.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.PLPCInsurancePrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Date;

public interface IPDPLPCInsurancePrice extends IPersistenceDelegate<PLPCInsurancePrice> {

	PLPCInsurancePrice findPLPCInsurancePrice(long customerID, long productID, long sizeDefinitionID, Date date, boolean smaller, boolean bigger) throws ServerArchipelException;

}
