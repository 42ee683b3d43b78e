package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.InvoiceAppendix;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.PaymentTransaction;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.billing.DTOInvoiceHeaderForExportStralfors;
import obvatia.dto.ra.InvoiceDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.InternalImage;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.io.FileWriter;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Persistence delegate for InvoiceHeader objects. Most methods declare ServerArchipelException, so
 * callers handle one checked type. The exceptions to that rule are noted on the methods
 * themselves.
 */
public interface IPDGenericInvoiceHeader extends IPersistenceDelegate<InvoiceHeader>
{

    /**
     *  Update RouteControl Invoice Header extra information for totals
     *
     * @param rcToUpdate
     * @return route control
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public RouteControl fillRouteControlTotalAmountsFromInvoiceHeader(RouteControl rcToUpdate)
            throws ServerArchipelException;

    /**
     *  Update RouteControl Invoice Header extra information for totals
     *
     * @param conn
     * @param rcToUpdate
     * @return route control
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public RouteControl fillRouteControlTotalAmountsFromInvoiceHeader(Connection conn, RouteControl rcToUpdate)
            throws ServerArchipelException;

    /**
     * @param sc
     * @param callerID
     * @return list
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public ArrayList getCollection(SelectionCriteria sc, String callerID) throws ServerArchipelException;

    /**
     * @param sc
     * @param callerID
     * @return list
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public ArrayList getCollection(SelectionCriteria sc, Boolean callerID) throws ServerArchipelException;

    /**
     * @param sc
     * @param callerID
     * @param loadDetails
     * @return list
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public ArrayList getCollection(SelectionCriteria sc, String callerID, Boolean loadDetails) throws ServerArchipelException;

    /**
     * @param sc
     * @param callerID
     * @param loadDetails
     * @return list
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public ArrayList getCollection(SelectionCriteria sc, String callerID, boolean loadDetails) throws ServerArchipelException;

    /**
     * @param sc
     * @param orderField
     * @param orderIsAscending
     * @param subsetPO
     * @param loadDetails
     * @param getChild
     * @return list
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public ArrayList getCollection(SelectionCriteria sc, String orderField, boolean orderIsAscending, String subsetPO, boolean loadDetails, boolean getChild) throws ServerArchipelException;

    /**
     * @param sc
     * @param callerID
     * @param loadDetails
     * @param getChild
     * @return list
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public ArrayList getCollection(SelectionCriteria sc, String callerID, boolean loadDetails, boolean getChild) throws ServerArchipelException;

    /**
     * @param sc
     * @param orderField
     * @param orderIsAscending
     * @param subsetPO
     * @param loadDetails
     * @param maxElements
     * @param getChild
     * @param extraFilter
     * @param loadDetailsProducts
     * @return list
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public ArrayList getCollection(SelectionCriteria sc, String orderField, boolean orderIsAscending, String subsetPO, boolean loadDetails, int maxElements, boolean getChild,
            String extraFilter, Boolean loadDetailsProducts) throws ServerArchipelException;

    /**
     * @param sc
     * @param loadDetails
     * @return list
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public ArrayList getCollection(SelectionCriteria sc, boolean loadDetails) throws ServerArchipelException;

    /**
     * @param sc
     * @param orderField
     * @param loadDetails
     * @return list
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public ArrayList getCollectionMemoryImprov(SelectionCriteria sc, String orderField, Boolean loadDetails)
            throws ServerArchipelException;

    /**
     * @param sc
     * @param orderField
     * @param loadDetails
     * @return list
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public ArrayList getCollectionMemoryImprov(SelectionCriteria sc, String orderField, boolean loadDetails)
            throws ServerArchipelException;

    /**
     * @param sc
     * @param orderField
     * @param orderIsAscending
     * @param subsetPO
     * @param loadDetails
     * @param maxElements
     * @param getChild
     * @param extraFilter
     * @param loadDetailsProducts
     * @return list
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public ArrayList dynamicGetCollection(SelectionCriteria sc, String orderField, boolean orderIsAscending, String subsetPO, boolean loadDetails, int maxElements, boolean getChild, String extraFilter, Boolean loadDetailsProducts)
            throws ServerArchipelException;

    /**
     * @param customerInvoiceID
     * @param invoiceHeaderStatus
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public void updateInvoiceHeaderStatus(long customerInvoiceID, long invoiceHeaderStatus)
            throws ServerArchipelException;


    /**
     *
     * @param customerInvoice
     * @param isFinal
     * @param isNullOrZero
     * @param useCurrFxRate
     * @param useESUU
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public void updateInvoiceHeaderAmounts(InvoiceHeader customerInvoice, boolean isFinal, boolean isNullOrZero, boolean useCurrFxRate, boolean useESUU)
            throws ServerArchipelException;

    /**
     * @param invoiceHeader
     * @param routeControl
     * @param stop
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public void updateInvoiceHeaderRouteControl(InvoiceHeader invoiceHeader, RouteControl routeControl, Stop stop) throws ServerArchipelException;

    /**
     * @param invoiceHeader
     * @param appendixCode
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public void updateInvoiceNumber(InvoiceHeader invoiceHeader, String appendixCode)
            throws ServerArchipelException;

    /**
     * @param invoiceHeader
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public void updateInvoiceNumber(InvoiceHeader invoiceHeader)
            throws ServerArchipelException;

    /**
     * @param routeControl
     * @return list
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public ArrayList getInvoiceNumbersForRouteControls(ArrayList routeControl) throws ServerArchipelException;

    /**
     * @param routeControls
     * @param isReprint
     * @return list
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public ArrayList getInvoicesToPrintForRouteControls(ArrayList routeControls, boolean isReprint)
            throws ServerArchipelException;

    /**
     * @param deliveryNotes
     * @return list
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public ArrayList getInvoicesToPrintForDeliveryNotes(ArrayList deliveryNotes) throws ServerArchipelException;

    /**
     * @param routeControlID
     * @return list
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public ArrayList getInvoicesWithoutSWTicket(long routeControlID) throws ServerArchipelException;

    /**
     * @param rc
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public void updateRCPrebillAndPayThisAmount(RouteControl rc) throws ServerArchipelException;

    /**
     * @param currentRecord
     * @param invoiceDate
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public void updateSubsetExtraInfo(obvatia.bl.PersistentObject currentRecord, Date invoiceDate) throws ServerArchipelException;

    /**
     * @param customerID
     * @param invoiceBusinessUnitID
     * @param start
     * @param end
     * @return id
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public long existsGeneratedInvoice(long customerID, long invoiceBusinessUnitID, Date start, Date end) throws ServerArchipelException;

    /**
     * @param customerID
     * @param invoiceBusinessUnitID
     * @param routeControlID
     * @return boolean
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public boolean existsGeneratedInvoice(long customerID, long invoiceBusinessUnitID, long routeControlID) throws ServerArchipelException;

    /**
     * @param customerID
     * @param invoiceBusinessUnitID
     * @param start
     * @param end
     * @param customerActivities
     * @return id
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public long existsGeneratedInvoice(long customerID, long invoiceBusinessUnitID, Date start, Date end, ArrayList customerActivities) throws ServerArchipelException;

    /**
     * @param customerID
     * @param invoiceBusinessUnitID
     * @return boolean
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public boolean existsCreditedRestoreInvWithUnsettledCredit(long customerID, long invoiceBusinessUnitID) throws ServerArchipelException;
    
    /**
     * @param sc - invoice header sc with business unit criteria
     * @return boolean
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public boolean existsInvoice(obvatia.util.SelectionCriteria sc) throws ServerArchipelException;

    /**
     * @param customerID
     * @param rcID
     * @param buID
     * @param languageID
     * @param customCodeID
     * @param activityID
     * @param start
     * @param end
     * @param routes
     * @param printDetails
     * @param sortByProjectCode
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public ArrayList getInvoiceAppendixesToPrint(long customerID, long rcID, long buID, long languageID, long customCodeID, long activityID, Date start, Date end, ArrayList routes, boolean printDetails, boolean sortByProjectCode) throws ServerArchipelException;
    /**
     * Overload that takes the appendix list and the invoice list directly instead of customer,
     * route control and date criteria. Both arguments are untyped ArrayLists, so their element
     * types are not checked when compiling.
     */
    public ArrayList getInvoiceAppendixesToPrint(ArrayList appendix, ArrayList invoices) throws ServerArchipelException;

    /**
     * @param customerID
     * @param rcID
     * @param type
     * @param realInvoices
     * @param invoiceID
     * @return last invoice header
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public InvoiceHeader getPreviousGeneratedInvoice(long customerID, long rcID, String type, boolean realInvoices, long invoiceID) throws ServerArchipelException;

    /**
     * @param customerID
     * @param exceptInvoiceHeaderID
     * @param splitUpCode
     * @param finalInvoices
     * @param invoiceBusinessUnitID
     * @param customerActivities
     * @return previous invoice header
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public InvoiceHeader getPreviousGeneratedInvoice(long customerID, long exceptInvoiceHeaderID, String splitUpCode, boolean finalInvoices, long invoiceBusinessUnitID, ArrayList customerActivities) throws ServerArchipelException;

    /**
     * Adds createInvoiceInAdvance to the six-argument overload. Callers that need the in-advance
     * behaviour must use this signature, because the shorter overloads do not expose the flag.
     */
    public InvoiceHeader getPreviousGeneratedInvoice(long customerID, long exceptInvoiceHeaderID, String splitUpCode, boolean finalInvoices, long invoiceBusinessUnitID, ArrayList customerActivities, boolean createInvoiceInAdvance) throws ServerArchipelException;

    /**
     * Declared without the public modifier. Interface members are implicitly public, so it can
     * still be called like the other overloads of cleanAdditionalInfo.
     */
    void cleanAdditionalInfo(long invoiceID) throws ServerArchipelException;

    /**
     * @param customerID
     * @param rcID
     * @param appendixID
     * @param activityID
     * @param startDate
     * @param endDate
     * @return list
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public ArrayList getInvoicesToPrint(long customerID, long rcID, long buID, long languageID, long appendixID, long activityID, Date startDate, Date endDate, long objectsNo, boolean printAll, boolean isGrouped, boolean isFinal, boolean includeCreditNotes, boolean includeDraft, boolean createPrevInvoiceLinesList, boolean sortByOrderNo, int printMode, boolean byClient, boolean byDate, boolean byActivityBOM, long printTemplateID, long printThrough, boolean isAsc, boolean isPlural, int noOfCopies, long overbillCreditID, boolean printDetails, boolean printFullList)
            throws ServerArchipelException;

    /**
     * @param date
     * @param customerID
     * @param rcID
     * @param appendixID
     * @param activityID
     * @param startDate
     * @param endDate
     * @return list
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public ArrayList getConsolidatedInvoicesToPrint(Date date, long customerID, long rcID, long buID, long languageID, long appendixID, long activityID, Date startDate, Date endDate, long objectsNo, boolean printAll)
            throws ServerArchipelException;

    /**
     * @param date
     * @param customerID
     * @param rcID
     * @param buID
     * @param languageID
     * @param appendixID
     * @return collection
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public ArrayList getConsolidatedInvoicesToPrint(Date date, long customerID, long rcID, long buID, long languageID, long appendixID, long activitiID, Date startDate, Date endDate, long objectsNo, boolean printAll, boolean isFinal, boolean includeCreditNotes, boolean includeDraft) throws ServerArchipelException;

    /**
     * The only getConsolidatedInvoicesToPrint overload with a typed ArrayList<InvoiceHeader>
     * result. It takes stopID in the slot where the other overloads take an activity ID, so
     * arguments cannot be moved between overloads by position.
     */
    public ArrayList<InvoiceHeader> getConsolidatedInvoicesToPrint(Date date, long customerID, long rcID, long buID, long languageID, long appendixID, long stopID, Date startDate, Date endDate, long objectsNo, boolean printAll, boolean addSplitUpCodes, boolean overBillCreditID, boolean nodesIncluded, boolean sortOnOrderNo, long selectedRangeIncluded) throws ServerArchipelException;


    /**
     * @param customerID
     * @param rcID
     * @param appendixID
     * @param activityID
     * @param startDate
     * @param endDate
     * @param selectedInvoices
     * @return list
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public ArrayList getInvoicesToDelete(int function, long customerID, long rcID, long buID, long languageID, long appendixID, long activityID, Date startDate, Date endDate, boolean printAll, boolean isGrouped, int noOfCopies, boolean isFinal, boolean isCredit, boolean includeDraft, long selectedInvoices, long overbillCreditID, boolean printDetails)
            throws ServerArchipelException;

    /**
     * @param po
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public void loadWithLock(obvatia.bl.PersistentObject po) throws ServerArchipelException;

    /**
     * Handles invoice numbers
     * @param po
     * @param bu
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public void getInvoiceNumber(InvoiceHeader po, BusinessUnit bu) throws ServerArchipelException;

    /**
     * @param po
     * @return object
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public obvatia.bl.PersistentObject getCustomerInfoForPrint(obvatia.bl.PersistentObject po) throws ServerArchipelException;

    /**
     * @param po
     * @return object
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public PersistentObject getInvoiceInfoForExport(PersistentObject po) throws ServerArchipelException;

    /**
     * Variant of getInvoiceInfoForExport that exposes the getParrent flag. The one-argument
     * overload above does not take this flag.
     */
    public PersistentObject getInvoiceInfoForExport(PersistentObject po, boolean getParrent) throws ServerArchipelException;

    /**
     * @param id
     * @return object
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public PersistentObject getStatementInfoForExport(long id) throws ServerArchipelException;

    /**
     * @param invoiceHeader
     * @param emailStatus
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public void updateEmailStatus(long invoiceHeader, int emailStatus) throws ServerArchipelException;

    /**
     * @param invoiceHeaderID
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public void cleanAdditionalInfoOldFinal(long invoiceHeaderID) throws ServerArchipelException;

    /**
     * @param invoices
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public void cleanAdditionalInfoOldFinal(ArrayList invoices) throws ServerArchipelException;

    /**
     * Overload that reports to a ProxyCallbackProgressListener. Pair it with
     * countStepsCleanAdditionalInfoOldFinal when sizing the progress range.
     */
    public void cleanAdditionalInfoOldFinal(ProxyCallbackProgressListener progressListener, ArrayList invoices) throws ServerArchipelException;

    /**
     * @param invoiceHeaderID
     * @param creditedInvoice
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public void cleanAdditionalInfoFinal(long invoiceHeaderID, boolean creditedInvoice) throws ServerArchipelException;

    /**
     * @param invoices
     * @param creditedInvoice
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public void cleanAdditionalInfoFinal(ArrayList invoices, boolean creditedInvoice) throws ServerArchipelException;

    /**
     * Adds a progress listener and a FileWriter that the caller supplies. The writer is passed in,
     * so opening and closing it is left to the caller.
     */
    public void cleanAdditionalInfoFinal(ProxyCallbackProgressListener progressListener, ArrayList invoices, boolean creditedInvoice, FileWriter pathWriter) throws ServerArchipelException;

    /**
     * Returns a primitive long, so this signature has no null to mean "no parent". Callers must
     * rely on whatever sentinel value the implementation returns.
     */
    public long getParentInvoiceID(long currentInvoiceID) throws ServerArchipelException;
    /**
     * Overlaps in purpose with getChildrenOfConsolidatedInvoice and
     * getChildrenForConsolidatedInvoices, which take the same parent ID. Only the last of these
     * returns a typed list.
     */
    public ArrayList getChildsOfConsolidatedInvoice(long parentInvoiceID) throws ServerArchipelException;

    /**
     * @param invoiceHeaderID
     * @return id
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public int checkARTransactionForInvoice(long invoiceHeaderID) throws ServerArchipelException;    
    /**
     * Takes only the invoice ID and returns nothing. Any failure reaches the caller only as a
     * ServerArchipelException.
     */
    public void restorePutUpForInvoice(long invoiceID) throws ServerArchipelException;

    /**
     * @param invoiceID
     * @param invoiceDetailsID
     * @param productID
     * @param buID
     * @param quantity
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public void updateDeliveredAmountForInvoice(long invoiceID, long invoiceDetailsID, long productID, long buID, double quantity) throws ServerArchipelException;

    /**
     * @param invoiceHeaderID
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public void setInvoiceToNullInHistoryTables(long invoiceHeaderID) throws ServerArchipelException;

    /**
     * @param invoiceHeaderID - the invoice whose split-up invoices are wanted; it is left out
     * @param customerID
     * @param invoiceDate
     * @param invoiceFrequencyID
     * @param businessUnitID
     * @return list
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public ArrayList<InvoiceHeader> getAddSplitUpInvoices(long invoiceHeaderID, long customerID, Date invoiceDate, long invoiceFrequencyID, long businessUnitID) throws ServerArchipelException;

    /**
     * @param invoiceHeaderID - the invoice whose split-up invoices are wanted; it is left out
     * @param customerID
     * @param invoiceDate
     * @param invoiceFrequencyID
     * @param businessUnitID
     * @param update
     * @param invoiceType - the invoice type to leave out
     * @return list
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public ArrayList<InvoiceHeader> getAddSplitUpInvoices(long invoiceHeaderID, long customerID, Date invoiceDate, long invoiceFrequencyID, long businessUnitID, int update, String invoiceType) throws ServerArchipelException;

    
    /**
     * The widest getAddSplitUpInvoices overload. In this overload the seventh argument is
     * invoiceNumber, while in the seven-argument overload it is invoiceType, so string arguments
     * are not interchangeable between the two.
     */
    public ArrayList<InvoiceHeader> getAddSplitUpInvoices(long customerID, long rcID, Date endDate, long buID, long languageID, int update, String invoiceNumber, boolean addJobSplitUp, boolean canGenInvWithoutSplitUp) throws ServerArchipelException;

    /**
     * @param invoiceNumber
     * @return object
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public InvoiceHeader getInvoiceHeaderByNumber(long invoiceNumber)
            throws ServerArchipelException;

    /**
     * @param docNumber
     * @param docType
     * @return invoice header
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public InvoiceHeader getDocumentHeaderByNumber(long docNumber, int docType) throws ServerArchipelException;

    /**
     * @return date
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public Date getMinInvoiceDate() throws ServerArchipelException;

    /**
     * @param invoiceID
     * @return list
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public ArrayList getTaxPercentages(long invoiceID) throws ServerArchipelException;

    /**
     * @param stop
     * @return list
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public ArrayList getInvoiceNumbersForStop(Stop stop) throws ServerArchipelException;

    /**
     * @param stop
     * @param customerID
     * @return list
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public ArrayList getInvoicesForStop(Stop stop, long customerID) throws ServerArchipelException;

    /**
     * @param invoices
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public void cleanAdditionalInfo(ArrayList invoices) throws ServerArchipelException;
    /**
     * Overload of cleanAdditionalInfo that adds the update flag.
     */
    public void cleanAdditionalInfo(ArrayList invoices, boolean update) throws ServerArchipelException;
    /**
     * Overload that adds a progress listener. Its step total is available from
     * countStepsCleanAdditionalInfo.
     */
    public void cleanAdditionalInfo(ProxyCallbackProgressListener progressListener, ArrayList invoices, boolean update) throws ServerArchipelException;

    /**
     * @param invoices
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public void removeInvoiceHeaders(ArrayList invoices) throws ServerArchipelException;

    /**
     * @param invoices
     * @param defaultCancelReasonID
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public void cancelInvoiceHeader(ArrayList invoices, long defaultCancelReasonID) throws ServerArchipelException;

    /**
     * @param routeControls
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public void updateRCPrebillAndPayThisAmount(ArrayList routeControls) throws ServerArchipelException;

    /**
     * @param invoiceID
     * @return list
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public ArrayList getSpecChargeCodes(long invoiceID) throws ServerArchipelException;

    /**
     * @param invoiceID
     * @param personIdentification - the person who signed, at most six characters
     * @param signature - the signature image
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public void createInvoiceSignature(long invoiceID, String personIdentification, InternalImage signature) throws ServerArchipelException;

    /**
     * @param dueDate
     * @param payBy
     * @param stmtPayer
     * @return currency
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public double getPreviousBalanceForStatement(Date dueDate, Customer payBy, Customer stmtPayer) throws ServerArchipelException;

    /**
     * minDays and maxDays are plain ints that define the age window. The result is a double amount
     * for the given customer.
     */
    public double getOldTransactionsAmountByDays(long customerID, int minDays, int maxDays) throws ServerArchipelException;

    /**
     * @param customerID
     * @return list
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public ArrayList getGeneratedInvoiceHeaders(long customerID) throws ServerArchipelException;

    /**
     * @param customerID
     * @return list
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public ArrayList getManualInvoiceHeaders(long customerID) throws ServerArchipelException;

    /**
     * @param customerID
     * @param rcID
     * @param buID
     * @param languageID
     * @param appendixID
     * @param activityID
     * @param startDate
     * @param endDate
     * @param createPrevInvoiceLinesList
     * @param printAll
     * @return list
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public ArrayList getInvoicesForEdiFAKT(long customerID, long rcID, long buID, long languageID, long appendixID, long activityID, Date startDate, Date endDate, boolean createPrevInvoiceLinesList, boolean printAll) throws ServerArchipelException;

    /**
     * @param invoiceID
     * @return boolean
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public boolean existsInvoiceLinesFinanceCharge(long invoiceID) throws ServerArchipelException;

    /**
     * @param date
     * @param customerID
     * @param routeControlID
     * @param buID
     * @return boolean
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public boolean existsInvoiceWithEndDateBiggerThanCutOffDate(Date date, long customerID, long routeControlID, long buID) throws ServerArchipelException;

    /**
     * Two-argument form. The overload below also takes an invoiceID.
     */
    public InvoiceHeader getPreviousFinalInvoice(long customerID, Date endDate) throws ServerArchipelException;
    /**
     * Same lookup as the overload above, with an extra invoiceID argument.
     */
    public InvoiceHeader getPreviousFinalInvoice(long customerID, Date endDate, long invoiceID) throws ServerArchipelException;

    
    
    /**
     * Takes the whole InvoiceHeader and returns nothing, so any changes are either persisted or
     * applied to the passed object.
     */
    public void updateFinanceChargeForCancel(InvoiceHeader invoiceHeader) throws ServerArchipelException;

    /**
     * @param customerID
     * @return quantity
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public int getWashBilledQuantity(long customerID, long routeControlID, long productID, long buID, boolean exCredited, Date startDate, Date endDate) throws ServerArchipelException;
    /**
     * Extends the seven-argument overload with invoiceID and printDetails. The result is an int
     * quantity, not a double.
     */
    public int getWashBilledQuantity(long customerID, long routeControlID, long productID, long buID, boolean exCredited, Date startDate, Date endDate, long invoiceID, boolean printDetails) throws ServerArchipelException;

    /**
     * @param invoiceHeader
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public void loadUSInfo(PersistentObject invoiceHeader) throws ServerArchipelException;

    /**
     * @param invoices
     * @param invoiceStatus
     * @param parentInvoice
     * @param generateInvoiceNumberFinal
     * @param creditedInvoices
     * @param invoiceInAdvance
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public void updateChildInvoices(ArrayList invoices, Status invoiceStatus, InvoiceHeader parentInvoice, boolean generateInvoiceNumberFinal, boolean creditedInvoices, boolean invoiceInAdvance) throws ServerArchipelException;

    /**
     * @param routeControls
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public void resetRCInvoiceStatus(ArrayList routeControls) throws ServerArchipelException;

    /**
     * @param IH
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public void updateInvoiceForCompleteSettlement(InvoiceHeader IH) throws ServerArchipelException;

    /**
     * @param IH     
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public void updateInvoiceForFinalizeInvoices(InvoiceHeader IH) throws ServerArchipelException;

    /**
     * @param myObject
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public void getInvoiceExtraInfo(PersistentObject myObject) throws ServerArchipelException;

    /**
     * @param customerID
     * @param direction
     * @param isGrouped
     * @param isFinal
     * @return list
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public ArrayList<InvoiceHeader> getInvoicesReadyToSend(long customerID, int direction, boolean isGrouped, boolean isFinal) throws ServerArchipelException;

    /**
     * @param customerID
     * @param startDate
     * @param endDate
     * @return list
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public ArrayList getInvoicesForEDIFaktSeeburger(long customerID, Date startDate, Date endDate) throws ServerArchipelException;

    /**
     * @param customerID
     * @param startDate
     * @param endDate
     * @return list
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public ArrayList getInvoicesForEDIFaktRipplinger(long customerID, Date startDate, Date endDate) throws ServerArchipelException;

    /**
     * @param customerID
     * @param startDate
     * @param endDate
     * @param ediFaktVolvoReference
     * @return list
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public ArrayList getInvoicesForEDIFaktVolvo(long customerID, Date startDate, Date endDate, String ediFaktVolvoReference) throws ServerArchipelException;

    /**
     * @param customerID
     * @param startDate
     * @param endDate
     * @return list
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public ArrayList getInvoicesForAvenanceExport(long customerID, Date startDate, Date endDate) throws ServerArchipelException;

    /**
     * @param invoiceHeaderID
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public void lockInvoiceHeadersAndLines(long invoiceHeaderID) throws ServerArchipelException;

    /**
     * @param customerID
     * @param appendixID
     * @return boolean
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public boolean isInvoiceAppendixDefinedForCustomer(long customerID, int appendixID) throws ServerArchipelException;

    /**
     * @param invoiceHeaderID
     * @param appendixID
     * @param isReprint
     * @param isFinal
     * @return list
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public ArrayList getAppendixesToPrintForInvoice(long invoiceHeaderID, int appendixID, boolean isReprint, boolean isFinal) throws ServerArchipelException;

    /**
     * @param invoiceHeaderID
     * @param appendixID
     * @param isReprint
     * @param isFinal
     * @param isCredit     
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public ArrayList getAppendixesToPrintForInvoice(long invoiceHeaderID, int appendixID, boolean isReprint, boolean isFinal, boolean isCredit) throws ServerArchipelException;

    /**
     * @param customerID
     * @param printDetails     
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public InvoiceHeader getInvoiceInfoForPrinting(long customerID, int printDetails) throws ServerArchipelException;

    /**
     * @param customerID
     * @param rcID
     * @param startDate
     * @param endDate
     * @param selectedInvoices
     * @param byDate
     * @return list
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public ArrayList getInvoiceInfoFromPayByListForPrinting(long customerID, long rcID, Date startDate, Date endDate, String selectedInvoices, String byDate) throws ServerArchipelException;

    /**
     * Payment type is returned as a primitive int code for the pay-by customer.
     */
    public int getPaymenttypeForPayByCustomer(long payByCustomerID) throws ServerArchipelException;

    /**
     * @param invoiceHeader
     * @param setPredefRemit     
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public void fillInvoiceExtraInfoForAcceptGiro(InvoiceHeader invoiceHeader, boolean setPredefRemit) throws ServerArchipelException;

    /**
     * @param customerID   
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public void restoreCutOffDate(long customerID) throws ServerArchipelException;

    /**
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public void restoreCutOffDate() throws ServerArchipelException;

    /**
     * @param IH   
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public boolean isLastGeneratedInvoice(InvoiceHeader IH) throws ServerArchipelException;

    /**
     * @param customerID
     * @param rcID          
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public ArrayList getNotFinalizedInvoices(long customerID, long rcID) throws ServerArchipelException;

    /**
     * @param customerID
     * @param rcID
     * @param invoiceID
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public ArrayList getNotFinalizedInvoices(long customerID, long rcID, long invoiceID) throws ServerArchipelException;

    /**
     * @param path
     * @param customerID
     * @param rcID
     * @param finalInvoices
     * @param draftInvoices
     * @param printAll      
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public boolean existsNotInvoicedInfo(String path, long customerID, long rcID, boolean finalInvoices, boolean draftInvoices, boolean printAll) throws ServerArchipelException;
    /**
     * The boolean parameter is named invoiceHeader but is a flag, not an InvoiceHeader object.
     */
    public ArrayList<InvoiceHeader> getInvoicesToExportToPDF(long customerID, boolean invoiceHeader) throws ServerArchipelException;

    /**
     * @param invoiceID
     * @param checkNumber
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public void updateInvoiceCheckNumber(long invoiceID, String checkNumber) throws ServerArchipelException;

    /**
     * @param customerID
     * @param startDate
     * @return Route Number
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public int getFirstRouteNumberForDateAndCustomer(long customerID, Date startDate) throws ServerArchipelException;

    /**
     * @param IH     
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public void loadOnlyDebtorAndSplitUpCode(InvoiceHeader IH) throws ServerArchipelException;

    /**
     * Returns the remark as a String for the given customer ID.
     */
    public String getGeneralInvoiceRemark(long customerID) throws ServerArchipelException;

    /**
     * @param transactionType
     * @param invoiceNumber
     * @return id
     * @throws obvatia.exceptions.ServerArchipelException
     */    
    public long getCustomerInvoiceByNumberAndType(int transactionType, long invoiceNumber) throws ServerArchipelException;

    /**
     * @param invoiceHeader
     * @return list
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public ArrayList getTaxAuthorities(InvoiceHeader invoiceHeader) throws ServerArchipelException;
    /**
     * Takes a resource bundle, a plant process, a path and a NumberFormat. Formatting of numbers
     * in the export therefore depends on the NumberFormat the caller supplies.
     */
    public void exportOracleAccountReceivableInvoiceInfo(ABSResourceBundle res, PlantProcess plp, String path, String toDecode, NumberFormat numberFormat) throws ServerArchipelException;
    /**
     * Layout is returned as a String for a single invoice header ID.
     */
    public String getConsolidatedInvoiceLayout(long invoiceHeaderID) throws ServerArchipelException;
    /**
     * The argument order is endDate before startDate, which is the reverse of most methods in this
     * interface.
     */
    public ArrayList getInvoiceCollectionForRotaformExport(Date endDate, Date startDate, ArrayList buList) throws ServerArchipelException;
    /**
     * Returns the children of one invoice as an untyped ArrayList.
     */
    public ArrayList getChildInvoicesRotaformExport(long invoiceID) throws ServerArchipelException;
    /**
     * Shorter form. The overload below adds isByMonth.
     */
    public void updateInvoicesForRotaFormAndDocuware(long customerID, long rcID, Date typeDate, boolean isFinal) throws ServerArchipelException;
    /**
     * Same as above, with an added isByMonth flag.
     */
    public void updateInvoicesForRotaFormAndDocuware(long customerID, long rcID, Date typeDate, boolean isFinal, boolean isByMonth) throws ServerArchipelException;

    /**
     * @param invoiceID
     * @return invoice header
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public InvoiceHeader getInvoiceInfoForDocuware(long invoiceID) throws ServerArchipelException;

    /**
     * @return list
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public ArrayList getAllInvoicesForDocuwareExport() throws ServerArchipelException;

    /**
     * Returns an untyped list for a single invoice ID.
     */
    public ArrayList getAdditionalPwbDataForInvoiceAppendix(long invoiceID) throws ServerArchipelException;
    /**
     * Writes the consolidated layout for the header that is passed in.
     */
    public void updateConsInvoiceLayout(InvoiceHeader invoiceHeader) throws ServerArchipelException;
    /**
     * getARInfo controls an extra lookup, and defaultBusinessUnitID is the id of the customer's default business unit.
     */
    public BusinessUnit getProcessBUForARTransaction(long invoiceHeaderID, boolean getARInfo, long defaultBusinessUnitID) throws ServerArchipelException;

    /**
     *
     * @param progressListener
     * @param invoiceHeaders
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public void actionsBeforeCleanUp(ProxyCallbackProgressListener progressListener, ArrayList invoiceHeaders) throws ServerArchipelException;

    /**
     * Counterpart of actionsBeforeCleanUp, with an extra update flag.
     */
    public void actionsAfterCleanUp(ProxyCallbackProgressListener progressListener, ArrayList invoiceHeaders, boolean update) throws ServerArchipelException;

    /**
     * @param parentInvoiceID
     * @return list
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public ArrayList getChildrenOfConsolidatedInvoice(long parentInvoiceID) throws ServerArchipelException;
    /**
     * Declares no checked exception. It returns the number of progress steps that
     * cleanAdditionalInfo reports.
     */
    public int countStepsCleanAdditionalInfo();
    /**
     * Declares no checked exception. It returns the number of progress steps for
     * cleanAdditionalInfoOldFinal.
     */
    public int countStepsCleanAdditionalInfoOldFinal();
    /**
     * No-argument form. The overloads that follow filter by customer, or by route control and
     * business unit.
     */
    public ArrayList getInvoicesForStralforsExport() throws ServerArchipelException;

    /**
     * Filters by customer ID.
     */
    public ArrayList getInvoicesForStralforsExport(long customerID) throws ServerArchipelException;
    /**
     * Loads a single invoice by ID.
     */
    public InvoiceHeader getInvoiceInfoForStralforsExport(long invoiceID) throws ServerArchipelException;
    /**
     * Filters by route control ID and business unit ID. Because this overload has two long
     * parameters, it cannot be confused with the customer overload.
     */
    public ArrayList getInvoicesForStralforsExport(long rcID, long buID) throws ServerArchipelException;
    /**
     * Writes back the invoice number and two dates for one header.
     */
    public void updateInvoiceForStralfors(long invoiceHeaderID, long invoiceNo, Date invoiceDate, Date dueDate) throws ServerArchipelException;
    /**
     * Takes a Language alongside the number.
     */
    public BusinessUnit getStralforsProcessingBU(long stralforsNumber, Language lp) throws ServerArchipelException;
    /**
     * Keyed by AR transaction ID and Language.
     */
    public ArrayList getChildFrontPageInfoForStralforsExport(long arTransactionID, Language lp) throws ServerArchipelException;
    /**
     * Keyed by AR transaction ID only.
     */
    public ArrayList getAllChildsForPayByDeatilStralforsExport(long arTransactionID) throws ServerArchipelException;
    /**
     * Loads debtor data into the object that is passed in.
     */
    public void loadDebtorInfoForPrint(PersistentObject invoiceHeader) throws ServerArchipelException;
    /**
     * Returns a typed list filtered by due date and customer ID.
     */
    public ArrayList<InvoiceHeader> getEUInvoicesForWeb(Date dueDate, long custID) throws ServerArchipelException;
    /**
     * Keyed by AR transaction ID, not by parent invoice ID.
     */
    public ArrayList<InvoiceHeader> getChildrenForConsolidatedInvoicesForWeb(long arTransactionID) throws ServerArchipelException;

    /**
     * @param invoiceHeaderID
     * @return list
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public ArrayList getExportResendPostingToAxapta(long invoiceHeaderID) throws ServerArchipelException;
    /**
     * Four-argument form that adds a business unit and generation and print dates to the single-ID
     * overload.
     */
    public ArrayList getExportResendPostingToAxapta(long buID, long invoiceHeaderID, Date generationDate, Date printDate) throws ServerArchipelException;    
    /**
     * Takes the full header and returns nothing.
     */
    public void export_AxaptaDK(InvoiceHeader invoiceHeader) throws ServerArchipelException;    

    /**
     * @param invoiceHeaderID
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public int hasChildInvoiceInAdvance(long invoiceHeaderID) throws ServerArchipelException;    
    /**
     * Takes a batch of headers as an untyped ArrayList.
     */
    public void updateInvoicesForPaidAmount(ArrayList invoiceHeaders) throws ServerArchipelException;

    /**
     * @param invoiceHeaders
     * @param date
     * @return list
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public ArrayList getInvoicesForUndExport(ArrayList invoiceHeaders, Date date) throws ServerArchipelException;
    /**
     * Keyed by customer and a start date.
     */
    public void updateInvoicesForUndExport(long customerID, Date fromDate) throws ServerArchipelException;

    /**
     * Companion of existsEDIInfo and getIncompleteEDIInformation, which take the same header type.
     */
    public void createEDIInfo(InvoiceHeader invoiceHeader) throws ServerArchipelException;
    /**
     * Inverse of connectIHToRC. The update flag is only present on this side.
     */
    public void disconnectIHFromRC(InvoiceHeader invoiceHeader, boolean update) throws ServerArchipelException;
    /**
     * Looks up one header by customer and end date.
     */
    public InvoiceHeader getPreviousDirectOrPeriodicalInvoice(long customerID, Date endDate) throws ServerArchipelException;
    /**
     * Returns an untyped list for a customer, end date and business unit.
     */
    public ArrayList getInvoicesToCorrectForInAdvanceLines(long customerID, Date endDate, long buID) throws ServerArchipelException;    
    /**
     * Returns a single header. The plural form below returns a list with the same arguments.
     */
    public InvoiceHeader getGeneratedInvoiceInAdvance(long customerID, long rcID, Date startDate, Date endDate, ArrayList invoiceTypes) throws ServerArchipelException;    
    /**
     * Plural form of the method above. A further overload adds ignoreCustSplitUp.
     */
    public ArrayList getGeneratedInvoicesInAdvance(long customerID, long rcID, Date startDate, Date endDate, ArrayList invoiceTypes) throws ServerArchipelException;    
    /**
     * Batch counterpart of fillRouteControlTotalAmountsFromInvoiceHeader, driven by a list of
     * invoices.
     */
    public void updateRouteControlTotalAmountsFromInvoiceHeader(ArrayList invoices) throws ServerArchipelException;    
    /**
     * Takes a finalInvoice flag.
     */
    public ArrayList getInvoiceHeadersForSchedule(long customerID, long buID, boolean finalInvoice) throws ServerArchipelException;    
    /**
     * The calledFromFIF flag lets callers pass their calling context to the implementation.
     */
    public void updatePrintDate(ArrayList invoices, boolean calledFromFIF) throws ServerArchipelException;
   
    /**
     * Assigns a single job ID across the given list.
     */
    public void updateInvoiceJob(ArrayList invoices, long jobID) throws ServerArchipelException;
    /**
     * Takes one header.
     */
    public void updateInvoiceExtraPayCustForFinalizeInvoices(InvoiceHeader IH) throws ServerArchipelException;
    /**
     * Returns a String describing missing EDI data.
     */
    public String getIncompleteEDIInformation(InvoiceHeader invoiceHeader) throws ServerArchipelException;
    /**
     * The count is returned as a long.
     */
    public long getNoOfCreditedChildrenForConsolidatedInvoices(long parentID) throws ServerArchipelException;
    /**
     * The Stop can accompany the route control.
     */
    public void connectIHToRC(InvoiceHeader invoiceHeader, RouteControl rc, Stop stop) throws ServerArchipelException;
    /**
     * operatorID narrows the result for the stop.
     */
    public ArrayList getInvoicesForPDAStop(Stop stop, long operatorID) throws ServerArchipelException;
    /**
     * amount is a double and orderNumber is an int. The result is a String.
     */
    public String getExportInvoiceForPDA(long customerID, ArrayList doneProducts, int orderNumber, double amount) throws ServerArchipelException;
    /**
     * Declares no checked exception. It takes terms and days as ints, so it can be called without
     * catching ServerArchipelException.
     */
    public Date getPaymentTermsDueDate(InvoiceHeader invoice, int paymentTerms, int paymentDays);
    /**
     * Same result as the overload above, resolved from a stored header ID, so this form can throw.
     */
    public Date getPaymentTermsDueDate(long invoiceHeaderID) throws ServerArchipelException;
    /**
     * Returns the layout String for one header.
     */
    public String getInvoiceLayout(long invoiceHeaderID) throws ServerArchipelException;
    /**
     * Applies one invoice date to every header in the list.
     */
    public void updateInvoiceDateForInvoiceHeaders(ArrayList invoiceHeaders, Date invoiceDate) throws ServerArchipelException;
    /**
     * Adds ignoreCustSplitUp to the five-argument overload.
     */
    public ArrayList getGeneratedInvoicesInAdvance(long customerID, long rcID, Date startDate, Date endDate, ArrayList invoiceTypes, boolean ignoreCustSplitUp) throws ServerArchipelException;    
    /**
     * Takes a Language for localisation.
     */
    public InvoiceHeader getInvoiceHeaderInfoForStralfors(long invoiceHeaderID, Language lp) throws ServerArchipelException;
    /**
     * Maps a header ID to its invoice number.
     */
    public long getInvoiceNumberForInvoiceHeaderID(long invoiceHeaderID) throws ServerArchipelException;
    /**
     * Keyed by customer ID.
     */
    public ArrayList getPrevInvoicesInAdvToBeCredited(long customerID) throws ServerArchipelException;
    /**
     * Despite the get prefix, this returns a boolean.
     */
    public boolean getNotFinalizedInvoicesPerActivity(long customerID, long rcId, long activityID) throws ServerArchipelException;
    /**
     * Per-activity form of existsInvoiceWithEndDateBiggerThanCutOffDate.
     */
    public boolean existsInvoicePerActivWithEndDateBiggerThanCutOffDate(Date cutOffDate, long customerID, long rcID, long activityID) throws ServerArchipelException;
    /**
     * Checks invoices for the given customer ID.
     */
    public boolean checkInvoicesForPayByCustomer(long customer) throws ServerArchipelException;
    /**
     * Replaces the pay-by customer on that customer's invoices.
     */
    public void updateInvoicesForPayByCustomer(long customer, long payByCust) throws ServerArchipelException;
    
    /**
     * Takes both a customer ID and an invoice number.
     */
    public Customer getCustomerFromInvoiceNumber(long customerID, long invoiceNumber) throws ServerArchipelException;    
    /**
     * entryOHLines is a flag that comes with the selection criteria.
     */
    public ArrayList getSimpleCollection(SelectionCriteria simSC, long customerID, boolean entryOHLines) throws ServerArchipelException;
    /**
     * Keyed by pay-by customer ID.
     */
    public Customer getCustInfoForFinancialDetails(long payByCustomerID) throws ServerArchipelException;
    /**
     * Keyed by invoice number, not by header ID.
     */
    public ArrayList getInvoiceInfoAfterUpdateOfSpecialOrder(long invoiceNumber) throws ServerArchipelException;
    /**
     * Declares no checked exception and returns a BigDecimal reference.
     */
    public BigDecimal getInvoiceHeaderReference(long invoiceHeaderID);
    /**
     * Takes the whole header.
     */
    public void updateReferenceForRUS(InvoiceHeader invoiceHeader) throws ServerArchipelException;
    /**
     * Takes an untyped batch list.
     */
    public ArrayList getInvoicesToPrintForBatches(ArrayList batches) throws ServerArchipelException;
    /**
     * Fills the passed header in place.
     */
    public void loadMinInfo(InvoiceHeader invoiceHeader)throws ServerArchipelException;
    
    /**
     * Keyed by cost center ID and job ID.
     */
    public void updateCostCenterHistInvDataStatus(long costCenterID, long jobID) throws ServerArchipelException;
    /**
     * Takes no arguments.
     */
    public ArrayList getInvoiceHeadersForCleanUpHistInvData() throws ServerArchipelException;
    /**
     * DTO variant of the export query by customer, route control and business unit.
     */
    public ArrayList getInvoicesForStralforsExportDTO(long customerID, long rcID, long buID) throws ServerArchipelException;
    /**
     * Converts a single export DTO into an InvoiceHeader.
     */
    public InvoiceHeader fromDTOToInvoiceHeader(DTOInvoiceHeaderForExportStralfors customerInDTO)throws ServerArchipelException;

    /**
     * fromInvoice selects the direction of the check.
     */
    public boolean hasCreditedInvoiceLines(long invoiceID, boolean fromInvoice) throws ServerArchipelException;
    
    /**
     * Keyed by the export number.
     */
    public boolean existNotExportedInvStralfors(long stralforsNo) throws ServerArchipelException;
    
    /**
     * Keyed by the export number.
     */
    public boolean existNotExportedInvItella(long itellaNo) throws ServerArchipelException;
    
    /**
     * The result is a single long customer ID, even though a list of customers is passed in.
     */
    public long getCustomerWithNotSettledInvoice(ArrayList customersList, Date lastDayOfInvoicePeriod) throws ServerArchipelException;
    /**
     * Form keyed by stop ID. The overload below takes a list of headers.
     */
    public void updateInvoiceHeaderForCancelStop(long stopID) throws ServerArchipelException;
    /**
     * List form of the method above.
     */
    public void updateInvoiceHeaderForCancelStop(ArrayList invoiceHeaders) throws ServerArchipelException;
    /**
     * Fills discount data into the passed object.
     */
    public void getDiscountInfoFromIHEI(PersistentObject myObject) throws ServerArchipelException;
    /**
     * Keyed by invoice header ID and customer ID.
     */
    public void updateChanges_Customer_Wearer(long invoiceHeaderID, long customerID) throws ServerArchipelException;
    
    /**
     * Returns the credited state as an int.
     */
    public int getInvoiceCredited(long stopID) throws ServerArchipelException;
    
    /**
     * Updates the route number stored on the passed header.
     */
    public void updateInvoiceRouteNumber(InvoiceHeader invoiceHeader) throws ServerArchipelException;
    
    /**
     * Takes a Hashtable to fill and also returns a Hashtable.
     */
    public Hashtable getWashBilledQuantityPerYearWeek(long customerID, long routeControlID, long productID, long buID, boolean exCredited, Date startDate, Date endDate, long invoiceID, Hashtable quantityPerWeekYear) throws ServerArchipelException;
    /**
     * Keyed by the pay-by customer and a header ID.
     */
    public void updateDueDateForInvoicesAfterGenerateStatement(Date generationDatest, Customer payBy, long invoiceHeaderID) throws ServerArchipelException;
    /**
     * Takes a bank giro string and a bank ID.
     */
    public void updateBankAccount(long customerID, String bankGiro, long bankID) throws ServerArchipelException;
    /**
     * Keyed by invoice ID.
     */
    public void updateInvoiceLineExcessAmountForCredit(long invoiceID) throws ServerArchipelException;
    
   
    /**
     * The credited state is passed as an int.
     */
    public void updateCredited(long invoiceHeaderID, int credited) throws ServerArchipelException;
    /**
     * Typed variant of getAppendixesToPrintForInvoice that uses a SelectionCriteria in place of an
     * appendix ID.
     */
    public ArrayList<InvoiceAppendix> getAppendixesToPrintForInvoiceWithSC(long invoiceHeaderID, SelectionCriteria sc, boolean isReprint, boolean isFinal, boolean isCredit) throws ServerArchipelException;
    
    /**
     * Resolves the date from an invoice line ID.
     */
    public Date getInvoiceDateFromInvoiceLine(long invoiceLineID) throws ServerArchipelException;
    /**
     * Keyed by type and number.
     */
    public long getPayByCustomerFromInvoiceNumberAndType(int invoiceType, long invoiceNumber) throws ServerArchipelException;
    /**
     * The boolean result reports the outcome of the update.
     */
    public boolean updateTotalPlusTotalMinusAdj(InvoiceHeader invoiceHeader) throws ServerArchipelException;
    /**
     * Fills the DTO that is passed in.
     */
    public void loadInvoiceDTOInfoForPDA(InvoiceDTO invoiceDTO) throws ServerArchipelException;
    /**
     * DTO form of getInvoicesForPDAStop.
     */
    public ArrayList getInvoiceDTOsForPDAStop(Stop stop, long operatorID) throws ServerArchipelException;
    /**
     * Typed list of children for a parent ID.
     */
    public ArrayList<InvoiceHeader> getChildrenForConsolidatedInvoices(long parentID) throws ServerArchipelException;
    /**
     * Checks a list of headers.
     */
    public boolean existsInvoiceFinalized(ArrayList invoiceHeaders) throws ServerArchipelException;
    /**
     * Returns the address as a String.
     */
    public String getEmailAddressForInvoiceHeader(long invoiceID) throws ServerArchipelException;
    
    /**
     * getCN is a flag on this overload.
     */
    public ArrayList getGeneratedInvoiceHeaders(long customerID, Date endDate, boolean getCN) throws ServerArchipelException;
    /**
     * Keyed by route control ID and end date.
     */
    public ArrayList getRedelivInvoiceHeaders(long rcID, Date endDate) throws ServerArchipelException;    
    /**
     * getCN is a flag on this overload.
     */
    public ArrayList getManualInvoiceHeaders(long customerID, Date endDate, boolean getCN) throws ServerArchipelException;
    /**
     * Derives a single Date from a list of invoices.
     */
    public Date getLastDayInvoicePeriod(ArrayList invoices) throws ServerArchipelException;
    
    /**
     * Keyed by parent ID.
     */
    public void updateParentForConsolidatedInvoice(long parentID) throws ServerArchipelException;
    /**
     * Single-ID form, next to the RouteControl and list overloads.
     */
    public void updateRCPrebillAndPayThisAmount(long currentID) throws ServerArchipelException;
  
    /**
     * The reject reason is an int code.
     */
    public void updateInvoicesForSettlementRejectReason(ArrayList selectedInvoices, int rejectInvoiceReason) throws ServerArchipelException;    
    /**
     * Stores the object that is passed in.
     */
    public void storeUS(PersistentObject claims) throws ServerArchipelException;
    
    /**
     * Takes a typed list of Long IDs.
     */
    public void lockInvoiceHeaders(ArrayList<Long> selectedIDs)throws ServerArchipelException;
    /**
     * Throws SQLException, not ServerArchipelException, and returns an Integer-keyed map.
     */
    public  Map<Integer, Object> callAccPacExport(long invoiceID) throws SQLException;
    
    /**
     * Declares no checked exception and returns nothing, so the result is applied to the list that
     * is passed in.
     */
    public void removeInvoicesWithOustandingSERfromCollection(ArrayList invoices);
    /**
     * Throws SQLException. The result is a double.
     */
    public double callBudgetPrice(long customerID, CustomerBudgetDefinition customerBudgetDefinition, InvoiceHeader currentInvoice)throws SQLException;
    /**
     * Returns a long.
     */
    public long exportCustomerData(long jobID, boolean isInvoice, String path, String path2, long arFileCounter, long apFileCounter, Date startDate, Date endDate) throws ServerArchipelException;
    /**
     * Keyed by file name and invoice ID.
     */
    public void importReconciliationFile(String fileName, long invoiceID) throws ServerArchipelException;
   
    /**
     * Keyed by file name and customer ID.
     */
    public void importNotReconciliatedPayments(String fileName, long customerID) throws ServerArchipelException;    
    /**
     * Throws SQLException, not ServerArchipelException.
     */
    public void processPaymentTransaction(PaymentTransaction payment, long absLogProcessJobPartID, String remark, long systemUserID) throws SQLException;        
    /**
     * Throws SQLException, like processPaymentTransaction, and takes the same parameter list.
     */
    public void processOpenCredit(PaymentTransaction openCredit, long absLogProcessJobPartID, String remark, long systemUserID) throws SQLException;
    
    /**
     * Takes no arguments and returns a typed list.
     */
    public ArrayList<InvoiceHeader> getClientInvoicesToExportToPDF() throws ServerArchipelException;
    /**
     * Client counterpart of getInvoiceInfoForExport.
     */
    public PersistentObject getClientInvoiceInfoForExport(PersistentObject po) throws ServerArchipelException;
    /**
     * Single-ID overload of existsInvoice. The other overload takes a SelectionCriteria.
     */
    public boolean existsInvoice(long currentID) throws ServerArchipelException;  
    
    /**
     * Filters siblings under a parent ID by invoice layout.
     */
    public ArrayList getBrothersPartofConsolidatedInvoice(long parentID, String invoiceLayout) throws ServerArchipelException;
    
    /**
     * Keyed by customer ID.
     */
    public boolean hasTestInvoices(long customerID) throws ServerArchipelException;
    
    /**
     * Takes and returns typed lists, unlike most methods here.
     */
    public List<Long> getSampleInvoicesForRouteControls(List<RouteControl> routes) throws ServerArchipelException;    
    /**
     * Takes no arguments.
     */
    public void removeAllSampleInvoices()
            throws ServerArchipelException;    
    /**
     * Takes one header.
     */
    public void updateSampleInvoiceNumber(InvoiceHeader invoiceHeader) throws ServerArchipelException;
    /**
     * Keyed by customer, route control and generation date.
     */
    public boolean existsGeneratedSampleInvoice(long customerID, long invoiceBusinessUnitID, Date generationDate) throws ServerArchipelException;
    /**
     * Keyed by AR transaction ID.
     */
    public InvoiceHeader getInvoiceHeaderForARTransaction(long arID) throws ServerArchipelException;  
    
    /**
     * Checks the given header.
     */
    public boolean existsEDIInfo(InvoiceHeader invoiceHeader) throws ServerArchipelException;  
    
    /**
     * Returns a typed list of IDs. The layout and email status are int codes.
     */
    public ArrayList<Long> getStatementsForExportToPDF(long payByCustomerID, int stmtLayout, boolean exportToXML, boolean printPDA, int emailStatus) throws ServerArchipelException;
}
