/*
 * Declares the data-access contract for RouteTransaction records and extends the generic
 * persistence delegate typed to RouteTransaction. Every method reports failure through the checked
 * ServerArchipelException. Some methods take SelectionCriteria to return filtered lists. Others
 * take plain IDs, flags or int type codes and return counts, booleans or single entities. The
 * signatures fix only these types, so the meaning of each code and flag belongs to the
 * implementing class.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.RouteTransaction;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.ra.TransactionDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.List;

/**
 * Binding IPersistenceDelegate to RouteTransaction gives implementers its inherited operations for
 * this entity, in addition to the queries declared here.
 */
public interface IPDRouteTransaction extends IPersistenceDelegate<RouteTransaction> {
    /**
     * The SelectionCriteria queries return the concrete ArrayList type, so callers may depend on
     * ArrayList, while most later list methods promise only List.
     */
    ArrayList<RouteTransaction> getInvoiceAdjustmentsTransactionsForCheckInScreen(SelectionCriteria sc) throws ServerArchipelException;
    ArrayList<RouteTransaction> getOrderTransactionsForCheckInScreen(SelectionCriteria sc) throws ServerArchipelException;
    int countRouteTransPerCategory(long currentProdLineID, long currentProdDeptID, boolean currentControlFlag) throws ServerArchipelException;
    void updateRouteTransaction(RouteTransaction routetransaction) throws ServerArchipelException;
    void processRejectedTransForRouteControl(long keyRouteId) throws ServerArchipelException;
    void UpdateTransactionsForNewlyAddedPerson(long routeId) throws ServerArchipelException;
    int hasOrdersPending(long currentProductionLine,long currentProductionDepartment)throws ServerArchipelException;
	/**
	 * The raw ArrayList return carries no element type, so callers must cast each element they
	 * read.
	 */
	ArrayList getRouteTransactionsWithSameMaster(RouteTransaction rt, boolean accumulate) throws ServerArchipelException;
	/**
	 * Lookups are keyed by both the invoice header and one of its lines plus an int transaction
	 * type, so all three must be supplied.
	 */
	RouteTransaction getRouteTransactionForInvoiceLineAndTransType(InvoiceHeader invoiceHeader, InvoiceLine invoiceLine, int transactionType) throws ServerArchipelException ;
	RouteTransaction getRouteTansactionForRouteControl(int transType, long customerLinkID) throws ServerArchipelException;
	void approveAllTransForRouteControl(long routeID) throws ServerArchipelException;
	List<RouteTransaction> getApplyPaymentTransactionsForRoute(InvoiceHeader ih) throws ServerArchipelException;
	void updateTransactionToProcessed(long invoiceHeaderID, int processed, String processedMessage) throws ServerArchipelException;
	long getOldMasterRouteTransactionID(TransactionDTO transactionDTO) throws ServerArchipelException ;
	List<RouteTransaction> getContractApprovedTransForAddOrModifyProductBilling(long customerLinkId, int contractTransactionType) throws ServerArchipelException;
	int getAllApprovedContractTrans(long customerLinkID) throws ServerArchipelException;
	void updateRouteContractTransactionStatusAsProcessed(long contractID, long transactionID) throws ServerArchipelException;
	void updateRouteContractTransactionStatusAsError(long transactionID, String errMsg) throws ServerArchipelException;
	ArrayList<RouteTransaction> getContractAdjustmentsTransactionsForCheckInScreen(SelectionCriteria sc) throws ServerArchipelException;
	List<RouteTransaction> getContractApprovedTransForAddOrModifyDeliveryBilling(long customerLinkId, int contractTransactionType) throws ServerArchipelException;
	List<RouteTransaction> getContractApprovedTransForQuitProductOrDeliveryBilling(long customerLinkId, int contractTransactionType) throws ServerArchipelException;
	void updateContractAdjustmentsTransactionsForCheckInScreen(RouteTransaction rt) throws ServerArchipelException;
	void updateContractAdjustmentsTransactionsForCheckInScreenOnSameDepartment(RouteTransaction rt) throws ServerArchipelException;
	boolean existOpenTransactionsForContract(List<Long> contractLineIDList) throws ServerArchipelException;
	/**
	 * decision is a bare int, so its accepted values come from the implementation, not this
	 * signature; the same holds for contractTransactionType in the contract queries.
	 */
	void approveRejectContractAdjustments(List<RouteTransaction> adjustments, int decision) throws ServerArchipelException;
	ArrayList<RouteTransaction> getRouteOrderTransactionsForProcessing(SelectionCriteria sc) throws ServerArchipelException;
	boolean isRouteTransactionAlreadyProcessed(RouteTransaction rt, int transactionsSameDay) throws ServerArchipelException;
}
