/*
 * Extends the generic persistence delegate for GeneralPriceList with several groups of operations:
 * combo and grid queries, ratification, price-index maintenance, contract price list deactivation
 * and external price import. Most methods take IDs or SelectionCriteria rather than
 * GeneralPriceList objects. Many return raw ArrayLists, so each element is cast by the caller.
 * Only the external update and import methods also throw SQLException, so their callers must
 * handle that checked exception as well as ServerArchipelException.
 */
package obvatia.dal.customer;

import java.sql.SQLException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.customer.DTOPriceRatification;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDGeneralPriceList extends IPersistenceDelegate<GeneralPriceList> {

	void actionsAfterStorePO(GeneralPriceList generalPriceList) throws ServerArchipelException;
	boolean arePricesDefinedForPriceList(long generalPriceListID, int priceType) throws ServerArchipelException;
	void confirmRatification(List<DTOPriceRatification> prices) throws ServerArchipelException;
	void deleteForRatification(List<DTOPriceRatification> prices) throws ServerArchipelException;
	/**
	 * Two overloads share this name, and every argument to both is a long. An argument in the
	 * wrong slot therefore still compiles.
	 */
	void externalUpdatePrices(long customerID, long absLogProcessJobPartID) throws ServerArchipelException, SQLException;
	/**
	 * Takes seven longs in a fixed order: the wash, rent, replacement, sales, weights and repair
	 * list IDs, then the job part ID. Swapping any two compiles silently.
	 */
	void externalUpdatePrices(long generalWashPriceListID, long generalRentPriceListID, long generalReplacementPriceListID, long generalSalesPriceListID, long generalWeightsPriceListID, long generalRepairPriceListID, long absLogProcessJobPartID) throws ServerArchipelException, SQLException;
	ArrayList<GeneralPriceList> getAllGeneralPriceListForCombo(long contractID, int priceType) throws ServerArchipelException;
	ArrayList getAllGeneralPriceListsForContractPriceListCombo(int priceType, long contractID) throws ServerArchipelException;
	ArrayList getCollectionForCombo_MAManagement(SelectionCriteria sc) throws ServerArchipelException;
	/**
	 * Returns Object, so callers must cast to whatever type the implementation builds.
	 */
	Object getCollectionForGrid(String visibleColumn, SelectionCriteria sc) throws ServerArchipelException;
	List<DTOPriceRatification> getGeneralPricesForRatificationDialog(int priceType, long generalPriceListID, long currencyID) throws ServerArchipelException;
	String getMaxNumericCodeForType(int priceType) throws ServerArchipelException;
	ArrayList getPriceIndexCodes(SelectionCriteria sc) throws ServerArchipelException;
	/**
	 * Takes the customer, product and size IDs as three longs in that order and answers only yes
	 * or no.
	 */
	boolean hasGeneralPriceListWithVolumePricing(long cust_id, long prod_id, long size_id) throws ServerArchipelException;
	void importExternalPrices(long absLogProcessJobPartID) throws ServerArchipelException, SQLException;
	/**
	 * The end date is a java.sql.Date, so a java.util.Date must be converted before the call.
	 */
	void inactivateContractPriceList(long cplID, long contractID, long generalPriceListID, Date endDate, boolean putEndDateOnCustomerPriceList) throws ServerArchipelException;
	ArrayList loadBothPricelists(SelectionCriteria sc, long contractID) throws ServerArchipelException;
	/**
	 * This overload leaves the isForCurrentCustomerOnly choice to the implementation. The other
	 * overload makes the caller choose.
	 */
	ArrayList notAllowedPriceListsDefined(SelectionCriteria sc) throws ServerArchipelException;
	ArrayList notAllowedPriceListsDefined(SelectionCriteria sc, boolean isForCurrentCustomerOnly) throws ServerArchipelException;
	void updatePerChain(long gplID, String newPriceIndexCode, Date newLockDate) throws ServerArchipelException;
}
