/*
 * Lets shared code fill in any serializable price record: only the price can be read back, while
 * the id, parent object, start date, user, database flag and timestamp can be set.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;
import java.sql.Timestamp;

public interface IPOPrice extends Serializable {

	double getPrice();

	void setDbFlag(char v);

	void setID(long iD);

	void setParentPriceObject(PersistentObject persistentObject);

	void setPrice(double price);

	void setStartDate(java.sql.Date startDate);

	void setSystemUserID(long systemUserID);

	void setTimestamp(Timestamp timestamp);
}
