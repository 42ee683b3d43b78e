/*
 * Data access for label layout prices, adding a lookup of the actual price of a layout on a given
 * date.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.LabelLayoutPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

public interface IPDLabelLayoutPrice extends IPersistenceDelegate<LabelLayoutPrice> {

	IPOPrice getActualPrice(long labelLayoutID, Date date) throws ServerArchipelException;
}
