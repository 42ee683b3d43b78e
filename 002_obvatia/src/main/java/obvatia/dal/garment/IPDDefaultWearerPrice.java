package obvatia.dal.garment;

import obvatia.bl.garment.DefaultWearerPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

public interface IPDDefaultWearerPrice extends IPersistenceDelegate<DefaultWearerPrice> {

	DefaultWearerPrice getActualPrice(long id) throws ServerArchipelException;

	DefaultWearerPrice getActualPrice(long id, Date date) throws ServerArchipelException;
}
