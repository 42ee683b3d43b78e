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

	void changeEmailAddress(long p0, String p1) throws ServerArchipelException;
	void changePassword(long p0, String p1) throws ServerArchipelException;
	boolean checkForConvertedPassword(String p0, String p1) throws ServerArchipelException;
	boolean checkOldPassword(long p0, String p1) throws ServerArchipelException;
	void cleanUpWEBSession(String p0, boolean p1) throws ServerArchipelException;
	void cleanUpWEBSessions(boolean p0) throws ServerArchipelException;
	ArrayList<Customer> getAllCustomersForWEBPortalUser(long p0, boolean p1) throws ServerArchipelException;
	ArrayList<DeliveryPoint> getAllDeliveryPointsForWEBUserAndCustomer(long p0, long p1) throws ServerArchipelException;
	ArrayList<Department> getAllDepartmentsForWEBUserAndCustomer(long p0, long p1) throws ServerArchipelException;
	List<DistributionPoint> getAllDistributionPointsForWebUser(List<Long> p0, List<Long> p1) throws ServerArchipelException;
	WEBUser getWEBUserByLoginInfo(String p0, String p1) throws ServerArchipelException;
	WEBUser getWEBUserByLoginName(String p0) throws ServerArchipelException;
	WEBUser getWEBUserForABSWEBTEST() throws ServerArchipelException;
	long getWEBUserPlantID(long p0) throws ServerArchipelException;
	WEBUser getWebUserCustomerLinked(long p0, long p1) throws ServerArchipelException;
	List<WEBUser> getWebUsersThatUseItemDispense(long p0) throws ServerArchipelException;
	Object loadLanguagePerWebUser(WEBUser p0) throws ServerArchipelException;
	void updatePassword(long p0, String p1) throws ServerArchipelException;
	void updatePasswordForConvertedWebUser(long p0, Object p1) throws ServerArchipelException;
	void updateWebUserForLogInLogOff(long p0, boolean p1) throws ServerArchipelException;
	void webUserCustomerSelected(long p0, long p1) throws ServerArchipelException;
}
