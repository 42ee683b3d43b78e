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

	boolean checkLifeSpan(long p0, Date p1, Date p2, ArrayList p3, ArrayList p4) throws ServerArchipelException;
	void confirmRatification(List<DTOPriceRatification> p0) throws ServerArchipelException;
	void deleteForRatification(List<DTOPriceRatification> p0) throws ServerArchipelException;
	void disconnectPriceListFromContract(long p0, int p1) throws ServerArchipelException;
	boolean existsCustAndPriceType(long p0, int p1) throws ServerArchipelException;
	boolean existsCustomerSpecificPrice(long p0, int p1) throws ServerArchipelException;
	ArrayList<PriceListPerCustomer> getAllPriceListsPerCustomersForBothExtendedAndTerminatedContract(Contract p0, ContractPriceList p1, ContractCustomer p2) throws ServerArchipelException;
	ArrayList<PriceListPerCustomer> getAllPriceListsPerCustomersForBothExtendedAndTerminatedContract(Contract p0, ContractPriceList p1, ContractCustomer p2, boolean p3) throws ServerArchipelException;
	ArrayList<Integer> getAllPriceTypeAvailable() throws ServerArchipelException;
	short getAvailablePriorityForCustomerAndPriceType(long p0, short p1, short p2) throws ServerArchipelException;
	ArrayList getCollection(SelectionCriteria p0, boolean p1) throws ServerArchipelException;
	List<DTOPriceRatification> getCustomerPricesForRatificationDialog(long p0, int p1, long p2) throws ServerArchipelException;
	PriceListPerCustomer getPriceListPerCustomer(long p0, int p1, long p2, Date p3) throws ServerArchipelException;
	ArrayList<PriceListPerCustomer> getPriceListPerCustomerForProcessing(long p0, long p1) throws ServerArchipelException;
	ArrayList getPriceListsPerContractCustomer(SelectionCriteria p0) throws ServerArchipelException;
	long getUnique(PriceListPerCustomer p0) throws ServerArchipelException;
	boolean isPriceListInUseByCustomers(long p0, int p1) throws ServerArchipelException;
	boolean isProductDefinedInPriceListPerCustomer(long p0, long p1, long p2, long p3) throws ServerArchipelException;
	ArrayList<PriceListPerCustomer> populatePriceListsPerContractTable(long p0, long p1) throws ServerArchipelException;
	void updatePriceListPerCustomer(long p0, String p1, Date p2) throws ServerArchipelException;
	void updatePriceListPerCustomerForContractPriceListStartDate(long p0, Date p1) throws ServerArchipelException;
	void updatePriceListsPerCustomersEndDate(long p0, long p1) throws ServerArchipelException;
	void updatePriceListsPerCustomersForExtendedContract(PriceListPerCustomer p0, long p1) throws ServerArchipelException;
	void updatePriceListsPerCustomersForTerminatedContract(PriceListPerCustomer p0, long p1) throws ServerArchipelException;
}
