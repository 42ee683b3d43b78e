/*
 * Reports whether any periods are defined, lists the period years and the periods within a year,
 * and returns a period's start and end as java.sql.Date.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPeriod {

	boolean arePeriodsDefined() throws ServerArchipelException;
	/**
	 * Year and period are both ints, so passing them swapped still compiles.
	 */
	Date getPeriodEndDate(int year, int period) throws ServerArchipelException;
	Date getPeriodStartDate(int year, int period) throws ServerArchipelException;
	ArrayList getPeriodYears() throws ServerArchipelException;
	ArrayList getPeriodsForYear(int year) throws ServerArchipelException;
}
