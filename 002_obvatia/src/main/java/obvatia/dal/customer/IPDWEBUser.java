/*
 * Persistence calls for WEBUser, covering login, passwords, sessions, and the customers,
 * departments, delivery points and distribution points a web user may reach. Login lookups go by
 * login name, with or without a password. Separate calls check old and converted passwords and
 * write new ones. Session cleanup takes a newWebApp flag, and the log-in/log-off update takes a
 * loggedIn flag. The lists of reachable customers and points are typed, so callers need no casts.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.WEBUser;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDWEBUser extends IPersistenceDelegate<WEBUser> {

	void changeEmailAddress(long webUserID, String emailAddress) throws ServerArchipelException;
	void changePassword(long webUserID, String password) throws ServerArchipelException;
	boolean checkForConvertedPassword(String loginName, String password) throws ServerArchipelException;
	boolean checkOldPassword(long webUserID, String password) throws ServerArchipelException;
	void cleanUpWEBSession(String sessionID, boolean newWebApp) throws ServerArchipelException;
	void cleanUpWEBSessions(boolean newWebApp) throws ServerArchipelException;
	ArrayList<Customer> getAllCustomersForWEBPortalUser(long webUserID, boolean onlyActive) throws ServerArchipelException;
	ArrayList<DeliveryPoint> getAllDeliveryPointsForWEBUserAndCustomer(long webUserID, long customerID) throws ServerArchipelException;
	ArrayList<Department> getAllDepartmentsForWEBUserAndCustomer(long webUserID, long customerID) throws ServerArchipelException;
	/**
	 * Takes lists of department and customer ids rather than a web user id.
	 */
	List<DistributionPoint> getAllDistributionPointsForWebUser(List<Long> departmentIDs, List<Long> customerIDs) throws ServerArchipelException;
	WEBUser getWEBUserByLoginInfo(String loginName, String password) throws ServerArchipelException;
	WEBUser getWEBUserByLoginName(String loginName) throws ServerArchipelException;
	WEBUser getWEBUserForABSWEBTEST() throws ServerArchipelException;
	long getWEBUserPlantID(long webUserID) throws ServerArchipelException;
	WEBUser getWebUserCustomerLinked(long customerID, long webUserID) throws ServerArchipelException;
	List<WEBUser> getWebUsersThatUseItemDispense(long plantID) throws ServerArchipelException;
	Object loadLanguagePerWebUser(WEBUser webUser) throws ServerArchipelException;
	void updatePassword(long webUserID, String password) throws ServerArchipelException;
	/**
	 * The converted password is typed Object, unlike the String taken by changePassword and
	 * updatePassword.
	 */
	void updatePasswordForConvertedWebUser(long webUserID, Object convertedPassword) throws ServerArchipelException;
	void updateWebUserForLogInLogOff(long webUserID, boolean loggedIn) throws ServerArchipelException;
	/**
	 * Keyed on a web user session id, not a web user id.
	 */
	void webUserCustomerSelected(long webUserSessionID, long customerID) throws ServerArchipelException;
}
