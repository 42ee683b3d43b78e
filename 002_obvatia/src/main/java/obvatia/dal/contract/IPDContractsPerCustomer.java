package obvatia.dal.contract;

import obvatia.bl.contract.Competitor;
import obvatia.bl.contract.ContractsPerCustomer;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GainLostReason;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Persistence delegate for ContractsPerCustomer, a child of another persistent object. Unlike the
 * other methods here, setContractsPerCustomerInactive throws SQLException.
 */
public interface IPDContractsPerCustomer extends IPDPOChild<ContractsPerCustomer>{
	/**
	 * This returns the contract of the customer that is active on the given visit date. Callers
	 * must allow for there being no such contract.
	 */
	public ContractsPerCustomer getActiveContract(long customerID,Date visitDate)throws ServerArchipelException;
	
	/**
	 * This declares SQLException, not ServerArchipelException, so callers must catch or propagate
	 * SQLException themselves. The progress listener is passed in so that the operation can report
	 * its progress to the caller.
	 */
	public void setContractsPerCustomerInactive(ProxyCallbackProgressListener progressPainter,Customer customer, Date date,GainLostReason reason,Competitor competitor) throws SQLException;
	/** Validates if a DTOPricingEntryOption has aniversary flag set to true and falls in the month and year  and CPPLevel ID 
	 * received for a given product. 
	 * @param customerID the Customer ID.
	 * @param inputDate the date used to check if it falls in the same month, year of the last pricing entry option 
	 * @return true if a DTOPricingEntryOption falls on the same month, year for the same product and CPPLevel, false otherwise.
	 * @throws ServerArchipelException if there was a database access error.
	 */
	public boolean hasAniversaryPrice(long customerID, Date inputDate) throws ServerArchipelException;
	
	/**
	 * This returns a raw ArrayList, so callers cast the elements. The isOnLoad flag lets the
	 * implementation load differently during an initial load.
	 */
	public ArrayList loadAll(long customerID, boolean isOnLoad)throws ServerArchipelException;

	/**
	 * This overload takes no date. Use the overload with a date when activity must be judged on a
	 * specific day.
	 */
	public ContractsPerCustomer getYoungestAndActiveContract(long customerId) throws ServerArchipelException;

	/**
	 * This is the same lookup as the overload without a date, but active status is checked against
	 * inputDate.
	 */
	public ContractsPerCustomer getYoungestAndActiveContract(long customerId, Date inputDate) throws ServerArchipelException;
	
	/**
	 * This repoints references from oldPersonID to newPersonID on customer contracts. It parallels
	 * updateContractForReplacedPerson in IPDContract, and both should run when a person is
	 * replaced.
	 */
	public void updateContractsPerCustForReplacedPerson(long oldPersonID, long newPersonID) throws ServerArchipelException;

	/**
	 * This applies the continue-service setting of the given ContractsPerCustomer to all
	 * contracts. The argument is the whole object, not an id.
	 */
	public void updateContinueServiceForAllContracts(ContractsPerCustomer contractPerCustomer) throws ServerArchipelException;
}
