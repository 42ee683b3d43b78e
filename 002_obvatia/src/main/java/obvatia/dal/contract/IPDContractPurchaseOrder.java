package obvatia.dal.contract;

import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Persistence delegate for ContractPurchaseOrder. Several lookups filter on an end date id, so a
 * termination shows up as an end date id rather than as a removed row.
 */
public interface IPDContractPurchaseOrder extends IPersistenceDelegate<ContractPurchaseOrder>{

	/**Gets the Contract Purchase Order where the end date wasn't exceeded and is it available for this contract.
	 * @param customerID
	 * @param filters
	 * @return a collection of Contract Purchase Order in which its grace period is no exceeded yet and it is available to this contract.
	 * @throws ServerArchipelException if there was a database access error.
	 */
	public ArrayList<ContractPurchaseOrder> getAllContractPurchaseOrdersForCombo(long customerID, SelectionCriteria filters)throws ServerArchipelException;

	/**
	 * This returns an ArrayList of unknown element type, so callers must cast the elements. The
	 * onlyActives flag narrows the result to active purchase orders as the implementation defines
	 * them.
	 */
	public ArrayList<?> getCollection(SelectionCriteria sc, boolean onlyActives) throws ServerArchipelException;
	
	/**Replaces the Purchase Order Number for a given Purchase Order ID.
	 * @param purchaseOrderID the ID of the Purchase Order to update.
	 * @param purchaseOrderNumber the number to replace.
	 * @param contractID the ID of the Contract the Purchase Order belongs to.
	 * @throws ServerArchipelException if there was a database access error.
	 */
	public void replacePONumber(long purchaseOrderID, long purchaseOrderNumber,long contractID) throws ServerArchipelException;
	
	/**Validates if there exists different Default Billing Units for different customers in one Purchase Order. 
	 * @param purchaseOrderID the ID of the Purchase Order to validate.
	 * @return true if there exists different Default Billing Units for different customers, false otherwise.
	 * @throws ServerArchipelException if there was a database access error.
	 */
	public boolean existDifferentDefBUForCustLinkedToPO(long purchaseOrderID) throws ServerArchipelException;
	
	
	/**For a Purchase Order ID, updates the Invoiced Amount field.
	 * @param purchaseOrderID the ID of the Purchase Order to update
	 * @param invoicedAmt the invoice amount for the Purchase Order
	 * @throws ServerArchipelException if there was a database access error.
	 */
	public void updateInvoicedAmount(long purchaseOrderID,double invoicedAmt) throws ServerArchipelException;
	

	/**
	 * Gets the Contract Purchase Order where the end date wasn't exceeded and is it available for this contract, linked also to one or more products
	 *
	 * @param customerID
	 * @param filters
	 * @return ArrayList of Purchase Orders
	 * @throws ServerArchipelException If there is a connection or other type of data access error.
	 */
	public ArrayList<ContractPurchaseOrder> getAllContractPurchaseOrdersForComboForInvoice(long customerID, SelectionCriteria filters) throws ServerArchipelException;
	
	/**
	 * This returns the purchase orders of a contract that share the given end date id. The list
	 * can be fed to updateContractPurchaseOrderForTerminatedContract, one purchase order at a
	 * time.
	 */
	public ArrayList<ContractPurchaseOrder> getContractPurchaseOrderForContractIDAndTerminationDate(long contractID, long terminationDateLong) throws ServerArchipelException;
	
	/*Updates Contract Purchase Order with the End Date when its contract gets terminated.
	 * @Param contractPurchaseOrder   - the Contract Purchase Order to update
	 * @param terminationDateLong - the date, as a long, when the Contract was terminated.
	 * @throws ServerArchipelException - if there was a problem accessing Contract Purchase Order.
	 */
	public void updateContractPurchaseOrderForTerminatedContract(ContractPurchaseOrder contractPurchaseOrder, long terminationDateLong) throws ServerArchipelException;
	
	/**
	 * Gets the Contract Purchase Order where the end date wasn't exceeded and is it available for this contract, linked also to one or more products
	 *
	 * @param contractId         ID of the Contract we want to use to retrieve Purchase Orders.
	 * @param startDateLong
	 * @param endDateLong
	 * @param businessUnitID
	 * @return ArrayList of Purchase Orders
	 * @throws ServerArchipelException If there is a connection or other type of data access error.
	 */
	public ArrayList<ContractPurchaseOrder> getAvailableContractPurchaseOrders(long contractId, long startDateLong,long endDateLong,long businessUnitID) throws ServerArchipelException;
	/**Gets the Contract Purchase Order of a contract linked to an specific CustomerContract
	 * @param contractCustomer the Customer contract
	 * @return the ArrayList with the Contract Purchase Orders
	 * @throws ServerArchipelException if there was a problem with the database
	 */
	public ArrayList<ContractPurchaseOrder> getContractPurchaseOrdersForPurchaseOrderToCustomerCombo(ContractCustomer contractCustomer)throws ServerArchipelException;

	/**
	 * This takes the same contract id and end date id arguments as
	 * getContractPurchaseOrderForContractIDAndTerminationDate. It is a separate entry point, so
	 * changes to one method are not reflected in the other.
	 */
	public ArrayList<ContractPurchaseOrder> getAllCPOForContractIDAndEndDate(long contractID, long terminationDateID) throws ServerArchipelException;

    /**
     * Gets the list of ContractPurchaseOrder IDs  (and other attributes, check _PS_PR_GetContPOForContID) related to the contract passed which:<br/>
     *     Are available<br/>
     *     Not expired comparation is performed to now()<br/>
     *     Are available between the min and max product dates passed (null doesn't affect)<br/>
     *
     * @param contractId ID of Contract to use to retrieve contract product IDs<br/>
     * @param filters collection with the elements needed for query. Check SelectionCriteria _PS_PR_GetContPOForContID procedure
     * @return ArrayList of Contract Purchase Orders
     * @throws ServerArchipelException
     */
    public ArrayList<ContractPurchaseOrder> getAllContractPurchaseOrdersForContractProductMisc(long contractId, SelectionCriteria filters) throws ServerArchipelException;

}
