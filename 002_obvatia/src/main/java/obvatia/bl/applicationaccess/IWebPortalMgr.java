/*
 * Declares the server calls that the web portal makes. Every call can throw
 * ServerArchipelException. Dates are passed as long values, and results come back as persistent
 * objects, DTOs or counts. Several calls take both the web user's and the plant's language ids.
 * Listing calls filter by SelectionCriteria, and several of them come in pairs: a count and a get
 * that take the same arguments.
 */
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
import obvatia.bl.billing.CustomerInvoiceAppendix;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.delivery.AllocationStatus;
import obvatia.bl.delivery.AllocationTransaction;
import obvatia.bl.delivery.ConsignmentNote;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.CustomerBudgetUnit;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.ors.OrderedUsedORPack;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.dto.scan.WebUniqueItemNonPool;

/**
 * What the web portal asks of the server: its users, customers, garments and their scans, targets per budget unit.
 */
public interface IWebPortalMgr {

	/**
	 * Every filter is a long id, and both dates are longs. A longer overload further down takes
	 * the same arguments plus the web user and the customer.
	 */
	List<TargetUsagePerBudgetUnitDTO> getTargetUsagePerBudgetUnit(long startDateL, long validAtDateL, long departmentID, long budgetUnitID, long webUserLanguageId, long plantLanguageId, long productID, long sizeDefID, long finishingMethodID) throws ServerArchipelException;

	/**
	 * Takes a list of the same DTO type that getTargetUsagePerBudgetUnit returns, all in one call.
	 */
	void updateTargetUsagesPerBudgetUnit(List<TargetUsagePerBudgetUnitDTO> dtolist) throws ServerArchipelException;

	List<WEBUser> getWebUsersThatUseItemDispense(long plantID) throws ServerArchipelException;

	/**
	 * The garment is looked up by customer id and uiID together, with a language id passed
	 * alongside.
	 */
	UniqueItemNonPool getNonPoolGarmentForWebPortal(long customerID, long uiID, long languageID) throws ServerArchipelException;

	List<UniqueItemFlag> getAllUniqueItemFlagsForWebPortal(long uniqueItemId, long languageId) throws ServerArchipelException;

	/**
	 * Takes the same SelectionCriteria and raw filter list as getUniqueGarmentsForWeb, so a page
	 * of items and its total can be asked for with one set of arguments.
	 */
	int countUniqueGarmentsForWeb(SelectionCriteria sc, List filters) throws ServerArchipelException;

	/**
	 * The date range is given by two longs, minDateAsLong and maxDateAsLong. The web user's and
	 * the plant's language ids are passed separately.
	 */
	List<DTOUniqueItemScanForWeb> getScanHistoryForWeb(long uniqueitemId, long webUserLanguageId, long plantLanguageId, long minDateAsLong, long maxDateAsLong) throws ServerArchipelException;

	List<DTOUniqueResidentialItemWeb> getUniqueGarmentsForWeb(SelectionCriteria sc, List filters) throws ServerArchipelException;

	WEBUserCustomer getWebUserCustomer(long customerID, long webUserID) throws ServerArchipelException;

	/**
	 * Returns the concrete ArrayList type, unlike the List returned by the calls above.
	 */
	ArrayList<Customer> getWebUserCustomersForApproval(long webUserID) throws ServerArchipelException;

	ArrayList<WEBUser> getWebUsersForCustomer(long customerID) throws ServerArchipelException;

	boolean hasWorkorderApprover(long webUserID) throws ServerArchipelException;

	Customer loadCustomerForMoveWearer(long customerID) throws ServerArchipelException;

	/**
	 * Takes the user name, the mail address, the reset URL and the token as separate strings, and
	 * reports its result as an int.
	 */
	int generateResetPasswordMail(String webUserName, String emailAddress, String resetPasswordUrl, String token) throws ServerArchipelException;

	/**
	 * Returns a long for the event it creates.
	 */
	long createWebPortalEvent(WebPortalEvent webPortalEvent) throws ServerArchipelException;
	void checkForConvertedPassword(String userName, String convertedPassword) throws ServerArchipelException;
	WEBUser getWEBUserForABSWEBTEST() throws ServerArchipelException;
	/**
	 * Looks the user up by user name and password.
	 */
	WEBUser getWEBUserByLoginInfo(String userName, String password) throws ServerArchipelException;
	ArrayList<WebMenuGroup> getWebMenuDialogs(long webUserID) throws ServerArchipelException;
	List<WebMenuGroup> getAllWebDialogsForDevelopemnt() throws ServerArchipelException;
	/**
	 * The fromWebPortal flag lets the same lookup be asked for from outside the portal too.
	 */
	ArrayList<Customer> getAllCustomersForWEBPortalUser(long webUserID, boolean fromWebPortal) throws ServerArchipelException;
	void webUserLoggedIn(long webUserId) throws ServerArchipelException;
	Customer loadCustomerForWebLogin(long customerId) throws ServerArchipelException;
	ArrayList<Day> getAllCountDaysForCustomer(long customerID) throws ServerArchipelException;
	ArrayList<Department> getAllDepartmentsPerWEBCustomer(long webUserID, long customerID) throws ServerArchipelException;
	ArrayList<CustomerInvoiceAppendix> loadAllCustomerInvoiceAppendixes(long customerID) throws ServerArchipelException;
	ArrayList<Customer> getAllCustomersWithWebPlannedData(long webUserID) throws ServerArchipelException;
	ArrayList<Product> getAllProductsForWebReport(ArrayList<Long> customerIDs, long languageID) throws ServerArchipelException;
	/**
	 * Every filter other than the user and the date range is a list of ids. Two long values bound
	 * the date range.
	 */
	ArrayList<ProductListPerDistributionPoint> getPLPDForReportWebPlannedData(long webuserId, ArrayList<Long> customerIds, long fromDate, long toDate, ArrayList<Long> costCenterIds, ArrayList<Long> departmentIds, ArrayList<Long> distributionPointIds, ArrayList<Long> productGroupIds, ArrayList<Long> productIds, ArrayList<Long> activityIds) throws ServerArchipelException;
	/**
	 * countNonPoolGarmentsPerCustomerForNewWeb takes exactly these arguments, so a page and its
	 * total use the same filters.
	 */
	ArrayList<WebUniqueItemNonPool> getNonPoolGarmentsPerCustomerForNewWeb(long customerID, long languageID, SelectionCriteria sc, boolean webUserProductDescriptionOnly) throws ServerArchipelException;
	int countNonPoolGarmentsPerCustomerForNewWeb(long customerID, long languageID, SelectionCriteria sc, boolean webUserProductDescriptionOnly) throws ServerArchipelException;
	ArrayList<Product> getGarmentsForWeb(long customerID, long languageID) throws ServerArchipelException;
	ArrayList<Product> getResidentialItemsForWeb(long customerID, long languageID) throws ServerArchipelException;
	ArrayList<Product> getAllProductsFromDeliveryHistory(ArrayList<Long> customerIDs, long languageID) throws ServerArchipelException;
	ArrayList<ProductGroup> getAllProductGroupsForWeb(ArrayList<Long> customerIds, long webUserLanguageId, long plantLanguageId) throws ServerArchipelException;
	ArrayList<ReasonCode> getAllReasonCodesForWEB(long languageID, boolean sales, boolean replacement) throws ServerArchipelException;
	ArrayList<PackingNote> getPackingNotesForWeb(SelectionCriteria sc, long customerID) throws ServerArchipelException;
	ArrayList<ConsignmentNote> getConsignmentNotesForWeb(SelectionCriteria sc, long customerID) throws ServerArchipelException;
	ArrayList<ProductListPerDistributionPoint> getAllProductSequencesForWeb(long distributionPointId, long webUserLanguageId) throws ServerArchipelException;
	/**
	 * Takes the quantities as AllocationTransaction objects, plus the source and target
	 * distribution points and the list of distribution points, all in one call.
	 */
	void processReallocateWeb(ArrayList<AllocationTransaction> qtysToAllocate, long stockCountScheduleID, long date, long distributionPointID, long fromDistributionPointID, long webUser, long customerID, ArrayList<DistributionPoint> distribPoints) throws ServerArchipelException;
	ArrayList<CustomerInvoiceAppendix> loadAllDelToCustomerInvoiceAppendixes(long invoiceHeaderID) throws ServerArchipelException;
	AllocationStatus getAllocationStatusForConsumptionPoint(long date, long replenishmentScheduleID, long consumptionPointID) throws ServerArchipelException;
	ArrayList<InvoiceHeader> getEUInvoicesForWEB(long custID, long ldate) throws ServerArchipelException;
	ArrayList<InvoiceHeader> getChildrenForConsolidatedInvoicesForWeb(long parentInvoiceID) throws ServerArchipelException;
	/**
	 * Selects by an allocation date, a target distribution point and the product, size and fmID
	 * ids, as named.
	 */
	ArrayList<AllocationTransaction> getAllocationTransactionsForDateProductSizeFM(long allocationDate, long toDistribPointID, long productID, long sizeID, long fmID) throws ServerArchipelException;
	ArrayList<OrderedUsedORPack> getAllOrderedUsedORPackForORScanWebDialog(SelectionCriteria sc, Language language) throws ServerArchipelException;
	List<CustomerBudgetUnit> getAllCustomerBudgetUnits(long customerId, long languageId) throws ServerArchipelException;
	boolean existsCommonCustomer(long customerId) throws ServerArchipelException;
	/**
	 * Overload of the call at the top of the interface, with the web user and customer ids added
	 * at the end.
	 */
	List<TargetUsagePerBudgetUnitDTO> getTargetUsagePerBudgetUnit(long startDateL, long validAtDateL, long departmentID, long budgetUnitID, long webUserLanguageId, long plantLanguageId, long productID, long sizeDefID, long finishingMethodID, long webUser, long customer) throws ServerArchipelException;
	/**
	 * Takes two id lists: the departments, and the customers whose departments are all included.
	 */
	List<DistributionPoint> getAllDistributionPointsForWebUser(List<Long> listOfDepartmentsIDs, List<Long> listOfCustomerIDsWithAllDepartments) throws ServerArchipelException;
	/**
	 * Starts a group of forgot-password calls: find the user by login name, store a reset token
	 * for it, mail the reset link, and log an event.
	 */
	WEBUser getWEBUserByLoginNameForForgotPassword(String webUserName) throws ServerArchipelException;
	/**
	 * Takes the WEBUser and the generated token, and returns a long.
	 */
	long deleteAndCreateWebUserResetPassword(WEBUser wu, String generatedToken) throws ServerArchipelException;
	/**
	 * Takes the same kind of generated token as deleteAndCreateWebUserResetPassword, together with
	 * the mail address and the reset URL, and returns an int.
	 */
	int sendEmailForResetPassword(String emailAddress, String resetPasswordUrl, WEBUser wu, String generatedToken) throws ServerArchipelException;
	void createWebPortalEventForForgotPassword(WEBUser webUser) throws ServerArchipelException;
	/**
	 * Takes both the old and the new password, plus an isWearer flag, and reports its outcome as
	 * an int.
	 */
	int changeWebUserPassword(long webUserID, String oldPassword, String newPassword, boolean isWearer) throws ServerArchipelException;
}
