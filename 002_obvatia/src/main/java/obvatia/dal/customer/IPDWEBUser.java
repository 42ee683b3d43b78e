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

	void changeEmailAddress(long webUserID, String newEmail) throws ServerArchipelException;
	void changePassword(long webUserID, String newPassword) throws ServerArchipelException;
	boolean checkForConvertedPassword(String userName, String convertedPassword) throws ServerArchipelException;
	boolean checkOldPassword(long webUserID, String oldPassword) throws ServerArchipelException;
	void cleanUpWEBSession(String p0, boolean newWebApp) throws ServerArchipelException;
	void cleanUpWEBSessions(boolean newWebApp) throws ServerArchipelException;
	ArrayList<Customer> getAllCustomersForWEBPortalUser(long webUserID, boolean fromWebPortal) throws ServerArchipelException;
	ArrayList<DeliveryPoint> getAllDeliveryPointsForWEBUserAndCustomer(long webUserID, long customerID) throws ServerArchipelException;
	ArrayList<Department> getAllDepartmentsForWEBUserAndCustomer(long webUserID, long customerID) throws ServerArchipelException;
	List<DistributionPoint> getAllDistributionPointsForWebUser(List<Long> listOfDepartmentsIDs, List<Long> listOfCustomerIDsWithAllDepartments) throws ServerArchipelException;
	WEBUser getWEBUserByLoginInfo(String userName, String password) throws ServerArchipelException;
	WEBUser getWEBUserByLoginName(String webUserName) throws ServerArchipelException;
	WEBUser getWEBUserForABSWEBTEST() throws ServerArchipelException;
	long getWEBUserPlantID(long webUserID) throws ServerArchipelException;
	WEBUser getWebUserCustomerLinked(long customerID, long webUserID) throws ServerArchipelException;
	List<WEBUser> getWebUsersThatUseItemDispense(long plantID) throws ServerArchipelException;
	Object loadLanguagePerWebUser(WEBUser wu) throws ServerArchipelException;
	void updatePassword(long webUserID, String password) throws ServerArchipelException;
	void updatePasswordForConvertedWebUser(long wID, Object convertedPassword) throws ServerArchipelException;
	void updateWebUserForLogInLogOff(long webUserId, boolean p1) throws ServerArchipelException;
	void webUserCustomerSelected(long webUserSessionId, long customerId) throws ServerArchipelException;
}
