package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.Season;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDSeason extends IPersistenceDelegate<Season> {

	ArrayList getSeasonsForProductSizeFM(long p0, long p1, long p2, long p3) throws ServerArchipelException;
	ArrayList getSeasonsForProductSizeFM(long p0, long p1, long p2, long p3, boolean p4) throws ServerArchipelException;
	ArrayList getSeasonsForProductSizeFM(long p0, long p1, long p2, long p3, boolean p4, boolean p5) throws ServerArchipelException;
	ArrayList loadAll(long p0) throws ServerArchipelException;
}
