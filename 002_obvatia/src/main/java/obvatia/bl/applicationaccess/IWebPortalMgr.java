package obvatia.bl.applicationaccess;

import java.util.ArrayList;
import java.util.List;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.TargetUsagePerBudgetUnitDTO;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.customer.WEBUserCustomer;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.dto.pwb.DTOUniqueResidentialItemWeb;
import obvatia.dto.scan.DTOUniqueItemScanForWeb;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * What the web portal asks of the server: its users, customers, garments and their scans, targets per budget unit.
 */
public interface IWebPortalMgr {

	List<TargetUsagePerBudgetUnitDTO> getTargetUsagePerBudgetUnit(long startDateL, long validAtDateL, long departmentID, long budgetUnitID, long webUserLanguageId, long plantLanguageId, long productID, long sizeDefID, long finishingMethodID) throws ServerArchipelException;

	void updateTargetUsagesPerBudgetUnit(List<TargetUsagePerBudgetUnitDTO> dtolist) throws ServerArchipelException;

	List<WEBUser> getWebUsersThatUseItemDispense(long plantID) throws ServerArchipelException;

	UniqueItemNonPool getNonPoolGarmentForWebPortal(long customerID, long uiID, long languageID) throws ServerArchipelException;

	List<UniqueItemFlag> getAllUniqueItemFlagsForWebPortal(long uniqueItemId, long languageId) throws ServerArchipelException;

	int countUniqueGarmentsForWeb(SelectionCriteria sc, List filters) throws ServerArchipelException;

	List<DTOUniqueItemScanForWeb> getScanHistoryForWeb(long uniqueitemId, long webUserLanguageId, long plantLanguageId, long minDateAsLong, long maxDateAsLong) throws ServerArchipelException;

	List<DTOUniqueResidentialItemWeb> getUniqueGarmentsForWeb(SelectionCriteria sc, List filters) throws ServerArchipelException;

	WEBUserCustomer getWebUserCustomer(long customerID, long webUserID) throws ServerArchipelException;

	ArrayList<Customer> getWebUserCustomersForApproval(long webUserID) throws ServerArchipelException;

	ArrayList<WEBUser> getWebUsersForCustomer(long customerID) throws ServerArchipelException;

	boolean hasWorkorderApprover(long webUserID) throws ServerArchipelException;

	Customer loadCustomerForMoveWearer(long customerID) throws ServerArchipelException;

	int generateResetPasswordMail(String webUserName, String emailAddress, String resetPasswordUrl, String token) throws ServerArchipelException;
}
