/*
 * Data access for default wearer prices, adding two lookups of the actual price for an id: one
 * with no date and one on a given date.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.DefaultWearerPrice;
import obvatia.bl.garment.IPOPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

public interface IPDDefaultWearerPrice extends IPersistenceDelegate<DefaultWearerPrice> {

	IPOPrice getActualPrice(long iD) throws ServerArchipelException;

	IPOPrice getActualPrice(long iD, Date date) throws ServerArchipelException;
}
