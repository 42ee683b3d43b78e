package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCityCounty {

	void load(PersistentObject cityCounty) throws ServerArchipelException;
	void loadInfo(PersistentObject cityCounty) throws ServerArchipelException;

}
