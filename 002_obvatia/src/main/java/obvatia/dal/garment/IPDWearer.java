/*
 * Binds IPersistenceDelegate to Wearer and adds wearer lookups by email, login data, number or id,
 * as well as changes of email and password. It also covers overviews per customer, an export, a
 * deactivation and a count. Results mix typed Wearer objects, long ids and untyped Object returns.
 */
package obvatia.dal.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.Wearer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

public interface IPDWearer extends IPersistenceDelegate<Wearer> {

	/**
	 * Returns Object, as changeWearerPassword does, so the caller must cast the result.
	 */
	Object changeWearerEmail(long wearerID, String newEmail) throws ServerArchipelException;

	Object changeWearerPassword(long wearerId, String newPassword) throws ServerArchipelException;

	boolean checkForDefaultPassword(String webpassword) throws ServerArchipelException;

	boolean existsWearerOverview(long customerNumber, int overviewType) throws ServerArchipelException;

	/**
	 * Takes a PlantProcess and returns an untyped Object.
	 */
	Object exportForLineCards(PlantProcess plantProcess) throws ServerArchipelException;

	/**
	 * Takes the wearer id and an int seqNr, and answers a long.
	 */
	long getDeliveryPointOfEmployment(long wearerID, int seqNr) throws ServerArchipelException;

	Wearer getWearerByEmail(String email) throws ServerArchipelException;

	Wearer getWearerByLoginInfo(String email, String password) throws ServerArchipelException;

	/**
	 * customerEmployeeNumber is a String while customerNumber is a long; the int named value is
	 * the third key.
	 */
	Wearer getWearerByNumberGD(long customerNumber, String customerEmployeeNumber, int value) throws ServerArchipelException;

	Wearer getWearerDetailsByID(long id) throws ServerArchipelException;

	ArrayList getWearerOverview(long customerNumber, int custType) throws ServerArchipelException;

	Wearer getWearerWithEmptyOrDuplicateAdminNumber(long customerID) throws ServerArchipelException;

	long getWebUserByWearer(long wearerID) throws ServerArchipelException;

	/**
	 * Takes the whole Customer and a java.sql.Date, and returns nothing.
	 */
	void setWearerInactive(Customer customer, Date date) throws ServerArchipelException;

	/** The number of the customer's wearers employed on the date (of the employment status, any when -1). */
	int getCountActiveWearersPerCustomer(long customerID, Date date, int employmentStatus) throws ServerArchipelException;
}
