package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPlantsPerRSContract {

	void storeAll(long p0, ArrayList p1) throws ServerArchipelException;
}
