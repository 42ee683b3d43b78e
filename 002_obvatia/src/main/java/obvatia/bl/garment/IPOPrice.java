package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;
import java.sql.Timestamp;

public interface IPOPrice extends Serializable {

	double getPrice();

	void setDbFlag(char v);

	void setID(long value);

	void setParentPriceObject(PersistentObject persistentObject);

	void setPrice(double amount);

	void setStartDate(java.sql.Date startDate);

	void setSystemUserID(long id);

	void setTimestamp(Timestamp timestamp);
}
