/*
 * Persistence contract for the links between customers and contracts, kept as child rows through
 * IPDPOChild. Beyond the child operations it finds, creates, ends, extends and terminates these
 * links, and reads compliancy lists for contracts and contract products. Dates are passed in two
 * forms: java.sql.Date in some methods and long values in the parameters ending in Long. Several
 * methods return an untyped ArrayList, so the element type is not fixed by the signature.
 */
package obvatia.dal.contract;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.customer.Customer;
import obvatia.dal.IPDPOChild;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

public interface IPDContractCustomer extends IPDPOChild<ContractCustomer> {

	public ContractCustomer getActiveContractCustomer(long customerID, Date dateActive) throws ServerArchipelException;
	public void storeContractCustomer(long customerID, ArrayList contractCust) throws ServerArchipelException;
	public void putEndDateOnCustPriceLists(ContractCustomer contractCustomer, boolean putEndDate) throws ServerArchipelException;
	/**
	 * The criteria come with an int selector, a text to match and two customer ids, one of them
	 * for a linked customer.
	 */
	public ArrayList loadAllAvailableContracts(SelectionCriteria sc, int select, String containsValue, long custID, long linkedToCustID) throws ServerArchipelException;
	public long getUnique(ContractCustomer po) throws ServerArchipelException;
	/**
	 * Takes a progress listener alongside the customer and an inactive date, and returns an
	 * untyped list.
	 */
	public ArrayList setContractsCustomerMasterAcc(ProxyCallbackProgressListener proxyPL, Customer customer, Date inactiveDate) throws ServerArchipelException;
	public boolean hasCustomerDefinedAnyContract(long customerID) throws ServerArchipelException;
	public boolean hasDifferentMasterAccount(long contractID, long newCustomerID) throws ServerArchipelException;
	public void updateEndDateOnCustContract(ContractCustomer contractCustomer) throws ServerArchipelException;
	public ArrayList<ContractCustomer> getContractCustomerForContractIDAndEndDate(long contractID, long contractEndDateLong) throws ServerArchipelException;
	public ArrayList<ContractCustomer> getContractCustomerForContractIDAndTerminationDate(long contractID, long contractTerminationDateLong) throws ServerArchipelException;
	/**
	 * Extending takes both the old and the new end date, while terminating takes only the new
	 * termination date.
	 */
	public void updateContractCustomersForExtendedContract(long contractID, long contractEndDateLong, long newEndDateLong) throws ServerArchipelException;
	public void updateContractCustomersForTerminatedContract(long contractID, long newTerminationDateLong) throws ServerArchipelException;
	public ArrayList<ContractCustomer> getContractCustomerCollectionForCombo(long contractID, long cpoStartDateLong, long cpoEndDateLong) throws ServerArchipelException;
	public void updateContractCustomer(ContractCustomer contractCustomer) throws ServerArchipelException;
	public ArrayList<ContractCustomer> getAllContractCustomerForProcessing(long contractPriceListID) throws ServerArchipelException;
	public ArrayList<Contract> getAllActiveContractAs(long customerID, long ccStartDateLong, long ccEndDateLong, int contractCategory, long contractID) throws ServerArchipelException;
	/**
	 * The compliancy readers fall into two sets: these take a contract id, and the ones further
	 * down take a contract product id; all return DTOCustomerContractCompliancy rows.
	 */
	public ArrayList<DTOCustomerContractCompliancy> getCustomerContractCompliancyList(long contractID) throws ServerArchipelException;
	public List<DTOCustomerContractCompliancy> getCustomerContractProductBillingCompliancy(long contractID) throws ServerArchipelException;
	public List<DTOCustomerContractCompliancy> getCustomerContractProductLogisticsCompliancy(long contractID) throws ServerArchipelException;
	public List<DTOCustomerContractCompliancy> getCustomerContractProductMiscellaneousCompliancy(long contractID) throws ServerArchipelException;
	public List<DTOCustomerContractCompliancy> getCustomerContractProductBudgetProtection(long contractID) throws ServerArchipelException;
	public List<DTOCustomerContractCompliancy> getCustomerContractProductImageCare(long contractID) throws ServerArchipelException;
	/**
	 * From here on, each reader takes one contract product id instead of a contract id.
	 */
	public List<DTOCustomerContractCompliancy> getCustomerBillingCompliancyForContractProduct(long contractProductID) throws ServerArchipelException;
	public List<DTOCustomerContractCompliancy> getCustomerLogisticsCompliancyForContractProduct(long contractProductID) throws ServerArchipelException;
	public List<DTOCustomerContractCompliancy> getCustomerMiscellaneousCompliancyForContractProduct(long contractProductID) throws ServerArchipelException;
	public List<DTOCustomerContractCompliancy> getCustomerImageCareCompliancyForContractProduct(long contractProductID) throws ServerArchipelException;
	public List<DTOCustomerContractCompliancy> getCustomerBudgetProtectionForContractProduct(long contractProductID) throws ServerArchipelException;
	public List<DTOCustomerContractCompliancy> getCustomerAddBillingCompliancyForContractProduct(long contractProductID) throws ServerArchipelException;
	public ArrayList loadAll(long parentID, boolean onlyShowActive) throws ServerArchipelException;
	public ArrayList dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException;
	/**
	 * Ends the customer's link to the contract on the date, with the price lists and the product lines that the
	 * contract brought the customer (none of them before its own start).
	 */
	public void endContractCustomer(long contractCustomerID, Date endDate) throws ServerArchipelException;
}
