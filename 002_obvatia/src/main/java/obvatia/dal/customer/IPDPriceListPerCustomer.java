/*
 * Extends the generic persistence delegate for PriceListPerCustomer with the customer side of
 * pricing. That covers lifespan and existence checks, ratification, lookups by customer, price
 * type and general price list, and updates driven by contract changes. Contract-driven methods
 * take Contract, ContractPriceList and ContractCustomer objects, while the date updates mix
 * java.sql.Date and long parameters. Ratification uses the same DTOPriceRatification list type as
 * the general price list and discount list delegates.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.customer.DTOPriceRatification;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDPriceListPerCustomer extends IPersistenceDelegate<PriceListPerCustomer> {

	/**
	 * Extra where fields and values arrive as two separate raw ArrayLists, so nothing ties their
	 * sizes together at compile time.
	 */
	boolean checkLifeSpan(long id, Date dateActive, Date dateInactive, ArrayList additionalWhereFields, ArrayList additionalWhereValues) throws ServerArchipelException;
	void confirmRatification(List<DTOPriceRatification> ratifications) throws ServerArchipelException;
	void deleteForRatification(List<DTOPriceRatification> ratifications) throws ServerArchipelException;
	void disconnectPriceListFromContract(long generalPriceListID, int priceType) throws ServerArchipelException;
	boolean existsCustAndPriceType(long customerID, int priceType) throws ServerArchipelException;
	boolean existsCustomerSpecificPrice(long customerID, int priceType) throws ServerArchipelException;
	/**
	 * This three-argument overload leaves the terminated choice to the implementation. The
	 * four-argument form passes it explicitly.
	 */
	ArrayList<PriceListPerCustomer> getAllPriceListsPerCustomersForBothExtendedAndTerminatedContract(Contract contract, ContractPriceList contractPriceList, ContractCustomer contractCustomer) throws ServerArchipelException;
	ArrayList<PriceListPerCustomer> getAllPriceListsPerCustomersForBothExtendedAndTerminatedContract(Contract contract, ContractPriceList contractPriceList, ContractCustomer contractCustomer, boolean terminated) throws ServerArchipelException;
	ArrayList<Integer> getAllPriceTypeAvailable() throws ServerArchipelException;
	/**
	 * Price type and priority are short here, while other methods take price type as int, so an
	 * int value must be cast.
	 */
	short getAvailablePriorityForCustomerAndPriceType(long customerID, short priceType, short priority) throws ServerArchipelException;
	ArrayList getCollection(SelectionCriteria sc, boolean onlyActive) throws ServerArchipelException;
	List<DTOPriceRatification> getCustomerPricesForRatificationDialog(long customerID, int priceType, long currencyID) throws ServerArchipelException;
	/**
	 * The lookup also takes a java.sql.Date, so the same customer, type and list can be queried
	 * for different dates.
	 */
	PriceListPerCustomer getPriceListPerCustomer(long customerID, int priceType, long generalPriceListID, Date date) throws ServerArchipelException;
	ArrayList<PriceListPerCustomer> getPriceListPerCustomerForProcessing(long generalPriceListID, long customerID) throws ServerArchipelException;
	ArrayList getPriceListsPerContractCustomer(SelectionCriteria sc) throws ServerArchipelException;
	/**
	 * Returns a long for a whole PriceListPerCustomer, unlike the boolean existence checks.
	 */
	long getUnique(PriceListPerCustomer priceListPerCustomer) throws ServerArchipelException;
	boolean isPriceListInUseByCustomers(long generalPriceListID, int priceType) throws ServerArchipelException;
	boolean isProductDefinedInPriceListPerCustomer(long customerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException;
	ArrayList<PriceListPerCustomer> populatePriceListsPerContractTable(long contractID, long customerID) throws ServerArchipelException;
	/**
	 * Takes the lock date as java.sql.Date, while the end-date updates below take longs.
	 */
	void updatePriceListPerCustomer(long priceListPerCustomerID, String priceIndexCode, Date priceUpdateLockDate) throws ServerArchipelException;
	void updatePriceListPerCustomerForContractPriceListStartDate(long generalPriceListID, Date startDate) throws ServerArchipelException;
	/**
	 * The end date is a long rather than a Date, so callers convert before calling.
	 */
	void updatePriceListsPerCustomersEndDate(long priceListPerCustomerID, long endDateLong) throws ServerArchipelException;
	/**
	 * Extended and terminated contracts each have their own update, and both take the whole
	 * PriceListPerCustomer plus a long date.
	 */
	void updatePriceListsPerCustomersForExtendedContract(PriceListPerCustomer priceListPerCustomer, long newEndDateLong) throws ServerArchipelException;
	void updatePriceListsPerCustomersForTerminatedContract(PriceListPerCustomer priceListPerCustomer, long terminationDateLong) throws ServerArchipelException;
}
