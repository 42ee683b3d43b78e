package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;
import java.sql.Timestamp;

public interface IPOPrice extends Serializable {

	double getPrice();

	void setDbFlag(char v);

	void setID(int value);

	void setParentPriceObject(PersistentObject persistentObject);

	void setPrice(double amount);

	void setStartDate(boolean flag);

	void setSystemUserID(long id);

	void setTimestamp(Timestamp timestamp);
}
