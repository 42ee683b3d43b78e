package obvatia.dal.plant;

import obvatia.bl.garment.IPOPrice;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

/**
 * The prices of the statement handling fee of a plant from a start date on (table PLANTSTMTHANDLINGPRICE).
 */
public interface IPDPlantStmtHandlingPrice {

	/** The price in force on the date (the latest that starts on or before it); null when there is none. */
	IPOPrice getActualPrice(long plantID, Date date) throws ServerArchipelException;
}
