/*
 * Declares the persistence of a contract's price lists as a child delegate (IPDPOChild) of
 * ContractPriceList. It loads lists, moves their dates when a contract is extended or terminated,
 * and finds or creates a contract's general price list per price type. It also runs many checks,
 * per price kind (rent, wash, sales, replacement), of whether a customer or a contract product
 * carries the price and discount lists of a contract. The compliancy-status methods map an id to
 * whether it complies; the BgProtection variant nests one more map per price component.
 */
package obvatia.dal.contract;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.customer.GeneralBgProtectionPrice;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

public interface IPDContractPriceList extends IPDPOChild<ContractPriceList> {

	/**
	 * loadDetails chooses whether the list is loaded with its details or alone.
	 */
	public void loadContractPriceList(ContractPriceList po, boolean loadDetails) throws ServerArchipelException;
	/**
	 * Returns a raw ArrayList, so callers cast its elements and the compiler checks nothing.
	 */
	public ArrayList getAllContractPriceLists(long generalPriceListID) throws ServerArchipelException;
	public boolean isProductDefinedInCustomerContract(long productID, long customerID) throws ServerArchipelException;
	/**
	 * Both dates travel as long values: the contract's current end date and the new one.
	 */
	public void updateContractPriceListsForExtendedContract(Contract contract, long contractEndDateLong, long newEndDateLong) throws ServerArchipelException;
	/**
	 * Takes the contract's end date and the new termination date as longs, and
	 * shouldTerminateComponents as a separate choice made by the caller.
	 */
	public void updateContractPriceListsForTerminatedContract(Contract contract, long contractEndDateLong, long newTerminationDateLong, boolean shouldTerminateComponents) throws ServerArchipelException;
	/**
	 * The contract's start and end dates come as longs and bound the lists that are returned.
	 */
	public ArrayList<ContractPriceList> getAvailableContractPriceLists(long contractID, long contractStartDateLong, long contractEndDateLong) throws ServerArchipelException;
	/**
	 * Looks up by price type; the list is returned for the given contract.
	 */
	public ContractPriceList getGeneralPriceListForContract(int priceType, Contract contract) throws ServerArchipelException;
	/**
	 * Returns the ContractPriceList for the price type, after writing the given
	 * GeneralBgProtectionPrice rows into it.
	 */
	public ContractPriceList createOrUpdateGeneralBgProtectionPriceListForContract(int priceType, Contract contract, ArrayList<GeneralBgProtectionPrice> prices) throws ServerArchipelException;
	/**
	 * priceTypeList limits which price types take part in the check; the discount variant below
	 * takes the same arguments.
	 */
	public boolean hasCustomerAllPriceListsFromContract(List<Integer> priceTypeList, long contractID, long customerID) throws ServerArchipelException;
	public boolean hasCustomerAllDiscountListsFromContract(List<Integer> priceTypeList, long contractID, long customerID) throws ServerArchipelException;
	/**
	 * Returns the subset of the given price types, as integers, that the customer has a list
	 * attached for.
	 */
	public List<Integer> getPriceTypeForCustomerPriceListAttached(List<Integer> priceTypeList, long customerID) throws ServerArchipelException;
	public List<Integer> getPriceTypeForCustomerDiscountListAttached(List<Integer> priceTypeList, long customerID) throws ServerArchipelException;
	/**
	 * One yes/no check per price kind for a contract and customer; the ForContractProduct methods
	 * narrow the same checks to one contract product.
	 */
	public boolean hasCustomerPriceForRent(long contractID, long customerID) throws ServerArchipelException;
	public boolean hasCustomerPriceForWash(long contractID, long customerID) throws ServerArchipelException;
	public boolean hasCustomerPriceForSales(long contractID, long customerID) throws ServerArchipelException;
	public boolean hasCustomerPriceForReplacement(long contractID, long customerID) throws ServerArchipelException;
	/**
	 * Each map has a Long id as its key and whether that entry complies as its value, one method
	 * per price kind.
	 */
	public Map<Long, Boolean> getContractProductWashPriceCompliancyStatus(long contractID, long customerID) throws ServerArchipelException;
	public Map<Long, Boolean> getContractProductRentPriceCompliancyStatus(long contractID, long customerID) throws ServerArchipelException;
	public Map<Long, Boolean> getContractProductReplacementPriceCompliancyStatus(long contractID, long customerID) throws ServerArchipelException;
	public Map<Long, Boolean> getContractProductSalesPriceCompliancyStatus(long contractID, long customerID) throws ServerArchipelException;
	/**
	 * Returns strings per price kind for one contract product of the contract and customer.
	 */
	public List<String> getContractProductWashPriceLists(long contractID, long customerID, long contractProductID) throws ServerArchipelException;
	public List<String> getContractProductRentPriceLists(long contractID, long customerID, long contractProductID) throws ServerArchipelException;
	public List<String> getContractProductReplacementPriceLists(long contractID, long customerID, long contractProductID) throws ServerArchipelException;
	public List<String> getContractProductSalesPriceLists(long contractID, long customerID, long contractProductID) throws ServerArchipelException;
	public boolean hasCustomerPriceForRentForContractProduct(long contractID, long customerID, long contractProductID) throws ServerArchipelException;
	public boolean hasCustomerPriceForWashForContractProduct(long contractID, long customerID, long contractProductID) throws ServerArchipelException;
	public boolean hasCustomerPriceForSalesForContractProduct(long contractID, long customerID, long contractProductID) throws ServerArchipelException;
	public boolean hasCustomerPriceForReplacementForContractProduct(long contractID, long customerID, long contractProductID) throws ServerArchipelException;
	/**
	 * The product check is narrowed further by size definition.
	 */
	public boolean hasCustomerAllPriceListsFromContractForProduct(List<Integer> priceTypeList, long contractID, long customerID, long productID, long sizeDefinitionID) throws ServerArchipelException;
	/**
	 * Returns, per Long id, a map from each requested price component to whether it complies.
	 */
	public Map<Long, Map<Integer, Boolean>> getProductBgProtectionPricingCompliancyStatus(long contractID, long customerID, List<Integer> priceComponents) throws ServerArchipelException;
}
