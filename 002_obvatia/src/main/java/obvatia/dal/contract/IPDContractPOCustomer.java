package obvatia.dal.contract;

import obvatia.bl.contract.ContractPOCustomer;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.contract.DTOContractPurchaseOrderCustomers;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Persistence delegate for the links between contract purchase orders and contract customers. Many
 * methods take an end date id, so a link is identified by the purchase order, the customer and the
 * end date together.
 */
public interface IPDContractPOCustomer extends IPersistenceDelegate<ContractPOCustomer> {
	/** Gets the collection of Contract PO - Customer for a given Contract Purchase Order ID.
	 * @param purchaseOrderID the ID of the Contract Purchase Order.
	 * @return a collection of Contract PO Customers for the given Contract Purchase Order ID.
	 * @throws ServerArchipelException if there was a database access error.
	 */
	public ArrayList<ContractPOCustomer> getContractPOCustomerForContractPurchaseOrderID(long purchaseOrderID) throws ServerArchipelException;
	/**Updates One Contract PO - Customer with the End Date of his Contract when the Contract gets violated.
	 * @param contractPOCustomer - the Contract PO - Customer to update
	 * @param terminationDateLong
	 * @throws ServerArchipelException  if there was a database access error.
	 */
	public void updateContractPOCustomerForTerminatedContract(ContractPOCustomer contractPOCustomer,long terminationDateLong) throws ServerArchipelException;
	/**
	 * This moves the links of the purchase order with the given id over to the new purchase order
	 * object. It takes the full new object but only the id of the old one.
	 */
	public void replacePurchaseOrder(long origPurchaseOrderId, ContractPurchaseOrder newPurchaseOrder)throws ServerArchipelException;

	/**Gets the collection of Contract Purchase Order IDs for a given Contract Customer ID. 
	 * @param contractCustomerID the ID of the Contract Customer.
	 * @return a collection of Contract Purchase Order IDs for the given Contract Customer ID.
	 * @throws ServerArchipelException if there was a database access error.
	 */
	public ArrayList<ContractPOCustomer> getContractPurchaseOrdersForContractCustomerID(long contractCustomerID)throws ServerArchipelException;

	/** Removes a ContractPOCustomer of the contractPurchaseOrderID
	 * @param contractPurchaseOrderID the ID of the ContractPurchaseOrder which will be removed
	 * @param contractCustomerID
	 * @throws ServerArchipelException if there was a database access error.
	 */
	public void removeContractPOCustomer(long contractPurchaseOrderID, long contractCustomerID) throws ServerArchipelException;
	
	/**Removes the ContractPurchaseOrderCustomers Purchase Order/DTOContract Customers for a given Contract Purchase Order ID, Customer ID and End Date ID. 
	 * @param contractPurchaseOrderID  the ID of the Contract Purchase Order
	 * @param contractCustomerID the ID of the Contract Customer
	 * @param contractEndDateID the ID of the Contract end date
	 * @throws ServerArchipelException if there was a database access error.
	 */
	public void removeCPOCForContractPurchaseOrderIDAndContractCustIDAndEndDate(long contractPurchaseOrderID, long contractCustomerID,long contractEndDateID) throws ServerArchipelException;

	/**Updates the ContractPurchaseOrderCustomers Purchase Order/Contract Customers for a given Contract Purchase Order ID, Customer ID and End Date ID.
	 * @param contractPurchaseOrderID  the ID of the ContractPurchaseOrders
	 * @param contractCustomerID the ID of the Contract Customer
	 * @param endDate the endDate we need to update in the DTOContractPurchaseOrderCustomer
	 * @throws ServerArchipelException if there was a database access error.
	 */
	public void updateCPOCForContractPurchaseOrderIDAndContractCustIDAndEndDate(long contractPurchaseOrderID, long contractCustomerID,long endDate) throws ServerArchipelException;
	
	/**
	 * This is the DTO counterpart of getContractPOCustomerForContractPurchaseOrderID for the same
	 * purchase order id. It returns DTOContractPurchaseOrderCustomers instead of
	 * ContractPOCustomer objects.
	 */
	public ArrayList<DTOContractPurchaseOrderCustomers> getContractPOCustomerDTOsForContractPurchaseOrderID(long contractpurchaseOrderID)throws ServerArchipelException;

}
