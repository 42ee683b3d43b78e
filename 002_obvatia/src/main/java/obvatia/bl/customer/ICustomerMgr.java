package obvatia.bl.customer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractBillingComments;
import obvatia.bl.contract.ContractComponentBgProtection;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.ContractPOCustomer;
import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.contract.ContractProduct;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.callback.CallbackObject;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.dto.util.DTORemoteDataContainerInfo;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * What the client and the other server parts ask of the customer manager (through the remote bridge).
 */
public interface ICustomerMgr {

	boolean isCustomerProcessedByBusinessUnit(long customerID, long businessUnitID) throws ServerArchipelException;
	boolean isCustomerProcessedOrInvoicedByBU(long customerID, long businessUnitID, boolean processed, boolean invoiced) throws ServerArchipelException;
	boolean isCustomerProcessedOrInvoicedByBUPerUserGroup(long customerID, long businessUnitID) throws ServerArchipelException;
	PersistentObject getCustomerInfo(long id) throws ServerArchipelException;
	PersistentObject getCustomerInfo(long customerID, boolean fullInfo) throws ServerArchipelException;
	List<DTOCustomerContractCompliancy> getAllCustomersForContract(long contractID) throws ServerArchipelException;
	ArrayList getDeliveryDaysPerCustomer(long customerID, int typeOfDelDay) throws ServerArchipelException;
	long addDistributionPoint(PersistentObject obj) throws ServerArchipelException;
	long addDepartment(Department dep) throws ServerArchipelException;
	void updateDepartment(Department dep, boolean updAllDIP, boolean inactivateSDL) throws ServerArchipelException;
	void deleteDepartment(long id) throws ServerArchipelException;
	ArrayList<CostCenter> getAllCostCentersPerCustomer(long customerID) throws ServerArchipelException;
	ArrayList getAllDeliveryPointsPerCustomer(long customerID, String activeYN) throws ServerArchipelException;
	DTORemoteDataContainerInfo getDepartmentsDataContainer(SelectionCriteria sc) throws ServerArchipelException;
	void destroyDepartmentsDataContainer();
	Currency getCustomerCurrency(long customer_id) throws ServerArchipelException;
	void updateDepartments(ArrayList<Department> departments) throws ServerArchipelException;
	ArrayList getAllCustomerActivitiesExtraInfo(long customerID) throws ServerArchipelException;
	ArrayList getAllCustomerActivitiesExtraInfo(long customerID, long activityID, boolean checkDefaultBU) throws ServerArchipelException;
	boolean isBarcodeUniquePerCustomer(long customerID, String barcode, long distributionpointID) throws ServerArchipelException;
	String getLastVisitInformation(long distributionPointNo) throws ServerArchipelException;
	ArrayList<ContractPurchaseOrder> getAllContractPurchaseOrdersForCombo(long customerId, SelectionCriteria sc) throws ServerArchipelException;
	void updateDistributionPointInactivateSDL(DistributionPoint dip, boolean inactivateSDL) throws ServerArchipelException;
	boolean isNANNumberUnique(ProductListPerCustomer plpc, long nanNumber) throws ServerArchipelException;
	Customer loadCustomerGarmentDispenserAndLockerManagement(Customer cu) throws ServerArchipelException;
	void updateAllCustomersForCurrentPlant(long plantID, boolean customerExcludeScrutiny) throws ServerArchipelException;
	PersistentObject getCustomerInternetOptionsForCustomer(long id) throws ServerArchipelException;
	ArrayList<ContractPurchaseOrder> getAllContractPurchaseOrdersForComboForInvoice(long customerId, SelectionCriteria sc) throws ServerArchipelException;
	boolean arePeriodsDefined() throws ServerArchipelException;
	ArrayList getPeriodYears() throws ServerArchipelException;
	ArrayList getPeriodsForYear(int year) throws ServerArchipelException;
	long generateUsageTargets(long customerID, long budgetUnitID, long targetUsageDate, int adjustmentPercentage, int periodType, int startYear, int endYear, int startMonth, int endMonth) throws ServerArchipelException;
	long getPeriodStartDate(int year, int period) throws ServerArchipelException;
	long getCustomerMonthEndDate(long customerID, int year, int month) throws ServerArchipelException;
	long getCustomerMonthStartDate(long customerID, int year, int month) throws ServerArchipelException;
	ArrayList<ContractCustomer> getContractCustomerCollectionForCombo(long cpoID, long cpoStartDateLong, long cpoEndDateLong) throws ServerArchipelException;
	ArrayList<ContractPurchaseOrder> getAvailableContractPurchaseOrders(long contractID, long contractStartDateLong, long contractEndDateLong, long customerBussinessUnitID) throws ServerArchipelException;
	ArrayList<ContractPriceList> getAvailableContractPriceLists(long contractID, long contractStartDateLong, long contractEndDateLong) throws ServerArchipelException;
	void processAddCustomerToContract(CallbackObject pl, Contract contract, Customer customer, long dfStartDateLong, long dfEndDateLong, int rbCopyPOSelected, ArrayList<ContractPurchaseOrder> contractPurchaseOrders, int rbCopyPriceListSelected, ArrayList<ContractPriceList> contractPriceLists, int rbCopyProductSelected, ArrayList<Long> contractProductIDs) throws ServerArchipelException;
	ArrayList<ContractPOCustomer> getContractPurchaseOrdersForContractCustomerID(long contractCustomerID) throws ServerArchipelException;
	ArrayList<ContractPurchaseOrder> getContractPurchaseOrdersForPurchaseOrderToCustomerCombo(ContractCustomer contractCustomer) throws ServerArchipelException;
	ContractPOCustomer loadContractPOCustomer(long contractPurchaseOrderID, long contractCustomerID) throws ServerArchipelException;
	void deleteContractPOCustomer(long contractPurchaseOrderID, long contractCustomerID) throws ServerArchipelException;
	void updateContractCustomer(ContractCustomer contractCustomer) throws ServerArchipelException;
	void processEndCustomerContract(CallbackObject pl, ContractCustomer contractCustomer, long dfEndDateLong) throws ServerArchipelException;
	ArrayList<PriceListPerCustomer> populatePriceListsPerContractTable(long contractID, long customerID) throws ServerArchipelException;
	ArrayList<Integer> getAllPriceTypeAvailable() throws ServerArchipelException;
	ArrayList<GeneralPriceList> getAllGeneralPriceListForCombo(long contractID, int priceType) throws ServerArchipelException;
	void updatePriceListsPerCustomersEndDate(long priceListPerCustomerID, long newEndDateLong) throws ServerArchipelException;
	ArrayList<Contract> getAllActiveContractAs(long customerID, long ccStartDateLong, long ccEndDateLong, int contractCategory, long contractID) throws ServerArchipelException;
	long externalUpdatePrices(long generalWashPriceListID, long generalRentPriceListID, long generalReplacementPriceListID, long generalSalesPriceListID, long generalWeightsPriceListID, long generalRepairPriceListID) throws ServerArchipelException;
	long externalUpdatePrices(long customerID) throws ServerArchipelException;
	long importExternalPrices() throws ServerArchipelException;
	void updateCustomerRentPriceCoefficient(long customerId, double coefficient) throws ServerArchipelException;
	ContractBillingComments getContractBillingCommentsForIDAndType(long contractID, int type) throws ServerArchipelException;
	void enforceCustomerPrepChargePrices(long customerID, ArrayList<CustomerPrepCharge> priceList) throws ServerArchipelException;
	void removeCustomerPrepChargeForFuture(long customerID) throws ServerArchipelException;
	void createOrUpdateCustomerPrepChargePrice(ArrayList<CustomerPrepCharge> priceList) throws ServerArchipelException;
	Contract getActiveBillingOrAllInclusiveContractIDForCustomer(long customerID) throws ServerArchipelException;
	HashMap<String, Integer> getComplianceRulesForContractAttribute(long contractID) throws ServerArchipelException;
	List<Day> getDaysForPlantOperatingHours(long plantID) throws ServerArchipelException;
	boolean isReturnSameContainer(long customerID) throws ServerArchipelException;
	ArrayList<ContractPurchaseOrder> getAllContractPurchaseOrdersForContractProductMisc(long contractID, SelectionCriteria sc) throws ServerArchipelException;
	boolean existsCustomerWithStatementLayout(long fromLayoutID) throws ServerArchipelException;
	List<Chain> getChainsForDebtorsForBusinessUnit(long businessUnitID) throws ServerArchipelException;
	boolean isCustomerFullPaymentOnDelivery(long customerID) throws ServerArchipelException;
	ArrayList<WEBUser> getWebUsersAndUpdateConvertedPassword(SelectionCriteria sc) throws ServerArchipelException;
	List<Day> getDeliveryDaysForCustomerAndDepartment(long customerID, long departmentID, int typeOfMerchandise) throws ServerArchipelException;
	long getWOCustomerRelatedID(Customer cust, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException;
	ArrayList<ContractProduct> getAvailableContractProducts(long contractID, long contractStartDateLong, long contractEndDateLong) throws ServerArchipelException;
	CustomerBudgetProtection enforceCustomerBudgetProtection(long customerID, ContractComponentBgProtection contractComponentBgProtection) throws ServerArchipelException;
	boolean existsBillingForContractProduct(long contractProductID) throws ServerArchipelException;
	boolean existsCAIncludeNotActivityRelCharges(long customerID) throws ServerArchipelException;
	void setIncludeNotActivityRelCharges(long customerID, long activityID) throws ServerArchipelException;
	long genericCreate(PersistentObject po) throws ServerArchipelException;
	ArrayList genericGetAll(SelectionCriteria sc, Class c) throws ServerArchipelException;
	PersistentObject genericLoad(long id, Class c) throws ServerArchipelException;

	ArrayList getAllCustomersForSearchField(CallbackObject pl, SelectionCriteria sc, boolean justDebtors, boolean alsoNotExisting) throws ServerArchipelException;

	Customer loadCustForSearchField(long customerNumber, boolean searchForNotExisting) throws ServerArchipelException;

	/** The non-business days of the plant in the year. */
	ArrayList getAllPlantNonBusinessDays(long plantID, int year) throws ServerArchipelException;
}
