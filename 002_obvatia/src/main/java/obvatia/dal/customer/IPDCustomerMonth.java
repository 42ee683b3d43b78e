package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerMonth {

	boolean areMonthsDefinedforCustomer(long p0) throws ServerArchipelException;
	void createMonthsPerYear(long p0, int p1) throws ServerArchipelException;
	Date getCustomerMonthEndDate(long p0, int p1, int p2) throws ServerArchipelException;
	Date getCustomerMonthStartDate(long p0, int p1, int p2) throws ServerArchipelException;
	ArrayList getMonthsPerYear(long p0, int p1) throws ServerArchipelException;
	ArrayList getYears(long p0) throws ServerArchipelException;
	void updateMonthsPerYear(long p0, ArrayList p1) throws ServerArchipelException;
}
