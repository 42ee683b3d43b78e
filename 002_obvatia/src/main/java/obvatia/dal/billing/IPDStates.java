package obvatia.dal.billing;

import java.util.ArrayList;
import obvatia.bl.billing.States;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDStates extends IPersistenceDelegate<States> {

	void load(ArrayList states) throws ServerArchipelException;
	void loadInfo(ArrayList states) throws ServerArchipelException;

}
