package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

public interface IPDProductWashingProcess {

	ArrayList loadAll(long p0) throws ServerArchipelException;
	void removeProductWashingProcess(long p0, long p1) throws ServerArchipelException;
	void storeAll(long p0, ArrayList p1) throws ServerArchipelException;
}
