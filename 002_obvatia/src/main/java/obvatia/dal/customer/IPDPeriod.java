package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPeriod {

	boolean arePeriodsDefined() throws ServerArchipelException;
	Date getPeriodEndDate(int p0, int p1) throws ServerArchipelException;
	Date getPeriodStartDate(int p0, int p1) throws ServerArchipelException;
	ArrayList getPeriodYears() throws ServerArchipelException;
	ArrayList getPeriodsForYear(int p0) throws ServerArchipelException;
}
