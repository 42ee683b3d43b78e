package obvatia.dal.customer;

import obvatia.exceptions.ServerArchipelException;

/**
 * The quantities that are soiled automatically per product of a customer's product list and driving day (table
 * AUTOSOILQUANTITY).
 */
public interface IPDAutoSoilQuantity {

	/** The auto-soil quantity of the product list line on the driving day; -1 when none is set for that day. */
	int getQtyForPlpcAndDay(long plpcID, long drivingDayID) throws ServerArchipelException;
}
