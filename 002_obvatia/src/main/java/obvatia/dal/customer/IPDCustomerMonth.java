/*
 * Keeps a customer's own month calendar. It checks whether months are defined, creates and updates
 * a year's months, and lists the years and months. It also gives the start and end dates of a
 * month.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerMonth {

	boolean areMonthsDefinedforCustomer(long customerID) throws ServerArchipelException;
	void createMonthsPerYear(long customerID, int year) throws ServerArchipelException;
	Date getCustomerMonthEndDate(long customerID, int year, int month) throws ServerArchipelException;
	Date getCustomerMonthStartDate(long customerID, int year, int month) throws ServerArchipelException;
	ArrayList getMonthsPerYear(long customerID, int year) throws ServerArchipelException;
	ArrayList getYears(long customerID) throws ServerArchipelException;
	void updateMonthsPerYear(long customerID, ArrayList months) throws ServerArchipelException;
}
