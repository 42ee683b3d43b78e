/*
 * Binds IPersistenceDelegate to TemporaryGarmentRentStop and adds one yes-or-no check of a
 * customer id against a java.sql.Date.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.TemporaryGarmentRentStop;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

public interface IPDTemporaryGarmentRentStop extends IPersistenceDelegate<TemporaryGarmentRentStop> {

	boolean isDateInStopPeriod(long customerID, Date date) throws ServerArchipelException;
}
