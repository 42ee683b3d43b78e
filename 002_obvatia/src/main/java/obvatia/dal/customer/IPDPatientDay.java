/*
 * Reads and updates patient-day figures for a customer and year, either monthly or weekly, with
 * separate web variants. It also aggregates them into totals and per-cost-centre lists. The many
 * adjacent flags, bounds and codes are passed by position, so arguments must follow the declared
 * order exactly.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Locale;
import obvatia.bl.customer.PatientDay;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPatientDay {

	ArrayList getAllMonthlyPatientDaysPerYearCustomer(int year, long customerID, long webUserID, boolean hasBudgetControlNoReallocate, boolean adjust) throws ServerArchipelException;
	/**
	 * Takes twelve parameters, including runs of adjacent booleans and ints, and swapped values of
	 * the same type still compile. It returns a typed PatientDay list, unlike the raw monthly and
	 * weekly variants.
	 */
	ArrayList<PatientDay> getAllPatientDaysPerYearCustomerWeb(int year, long customerID, boolean weekly, int fromWeek, int toWeek, long webUserID, boolean checkBudgetRelevant, boolean adjust, int month, boolean isPeriod, boolean isDays, Locale webLocale) throws ServerArchipelException;
	ArrayList getAllWeeklyPatientDaysPerYearCustomer(int year, long customerID, int fromWeek, int toWeek, long webUserID, boolean hasBudgetControlNoReallocate, boolean adjust) throws ServerArchipelException;
	/**
	 * Returns a single int total. A long array of departments is passed alongside the from and to
	 * department numbers.
	 */
	int getNoOfPatientDays(long webUserID, long customerID, int minYear, int maxYear, int fromMonth, int toMonth, long fromDepNo, long toDepNo, boolean adjusted, long[] departmentsList) throws ServerArchipelException;
	/**
	 * Each code range arrives as an all-flag followed by a min and max String, for example
	 * allProducts, minPrCode, maxPrCode. The two dates are java.sql.Date.
	 */
	ArrayList getNoOfPatientDaysPerCostCentre(long webUserID, long customerID, int year, int fromMonth, int toMonth, long fromDepNo, long toDepNo, boolean adjusted, boolean allProducts, String minPrCode, String maxPrCode, boolean allSizes, String minSzCode, String maxSzCode, boolean allFinMeths, String minFmCode, String maxFmCode, boolean allProductGroupss, String minPrGrCode, String maxPrGrCode, boolean allActivities, String minAcCode, String maxAcCode, Date startDate, Date endDate) throws ServerArchipelException;
	ArrayList getNoOfPatientDaysPerCostCentreNewWeb(long webUserID, long customerID, int minYear, int maxYear, int fromMonth, int toMonth, long[] departmentsList) throws ServerArchipelException;
	void updateBudgetNotRelevantPatientInfoForCustomer(long customerID, int year) throws ServerArchipelException;
	void updatePatientDays(ArrayList lines) throws ServerArchipelException;
	void updatePatientDaysWeb(ArrayList lines) throws ServerArchipelException;
}
