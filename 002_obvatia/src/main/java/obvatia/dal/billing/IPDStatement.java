/*
 * Statement headers, handled as generic invoice headers plus a lookup of a customer's route
 * number.
 */
package obvatia.dal.billing;

import obvatia.exceptions.ServerArchipelException;

public interface IPDStatement extends IPDGenericInvoiceHeader {

	int getRouteNumberForCustomer(long customerID) throws ServerArchipelException;

}
