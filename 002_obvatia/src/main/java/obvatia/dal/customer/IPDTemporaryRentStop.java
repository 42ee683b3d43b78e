package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

public interface IPDTemporaryRentStop {

	ArrayList allDatesFortemporaryRentStopForRent(long p0, long p1, long p2, long p3, long p4, Date p5, Date p6) throws ServerArchipelException;
}
