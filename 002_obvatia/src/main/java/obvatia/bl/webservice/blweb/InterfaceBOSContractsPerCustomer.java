/*
 * Handles the contracts-per-customer web service request: for each customer in the request it
 * validates the customer, then lists, creates or updates that customer's contracts and returns
 * them as XML. processContractsPerCustomer reads the mode from the header, rejects deletes, and
 * hands each contract to processOneContract. processOneContract looks up the existing record by
 * customer and code through loadContract, then picks createContract or storeContract. Both fill
 * the contract from the request in setValuesFromRequest, applying defaults on create. Every
 * failure becomes an ABS or EMP error code that is logged with the header, and the transaction is
 * rolled back.
 */
package obvatia.bl.webservice.blweb;

import obvatia.bl.HelperService;
import obvatia.bl.contract.ContractsPerCustomer;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.Employee;
import obvatia.bl.session.AppServer;
import obvatia.bl.webservice.process.ProcessContractsPerCustomer;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.contract.IPDContractsPerCustomer;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WarningException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.contractspercustomerrequest.ContractType;
import obvatia.webservice.generated.xmlbindings.contractspercustomerrequest.ContractsPerCustomerRequest;
import obvatia.webservice.generated.xmlbindings.contractspercustomerrequest.ContractsPerCustomerType;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InterfaceBOSContractsPerCustomer extends InterfaceBOSGenericWebSrv {
    /**
     * Used as a filter value when searching employees, and passed in single quotes as the search
     * field argument.
     */
    private static final String CUSTOMER_DLG_CODE = "Customer";
    /**
     * Persistence object for contracts: it loads single contracts, loads all of a customer's
     * contracts, and creates and stores them.
     */
    private IPDContractsPerCustomer pdContractsPerCustomer;
    // local variables, values
    private int anniversaryPriceAdj = 1;

    /**
     * Because the bean is prototype-scoped, each instance reads the setting once, after injection,
     * so the session's current business unit is available here.
     */
    @PostConstruct
    private void initialize() {
        try {
            anniversaryPriceAdj = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "ANNIVERSARYPRICEADJ");
        } catch (Exception ex) {
            // A missing or unreadable setting is only logged; new contracts then fall back to an
            // adjustment of 1.
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting ANNIVERSARYPRICEADJ");
            anniversaryPriceAdj = 1;
        }
    }

    @AbsTransactional(doCommit = true)
    public String processContractsPerCustomer(ContractsPerCustomerRequest ccReq, ABSServiceHeader header) throws ServerArchipelException {
        String returnCode = "";
        String codeError = "";
        ArrayList responseArray = new ArrayList();
        String codeAdittion = "";
        String response = "";
        try {
            returnCode = "OK";
            // Starts web service handling for this call before any mode checks or lookups run.
            initializeWebServiceForUsage(hasWS_CUSTOMERCONTRACTS, "WS_CUSTOMERCONTRACTS");
            String reissue = reIssue(header);
            // A non-null reissue is returned as is. The finally block still runs for it: it builds
            // XML from the empty list and logs it with return code OK.
            if (reissue == null) {
                boolean isJustCreate = isAddMode(header, 1L);
                boolean isJustUpdate = isUpdateMode(header, -1L);
                // The combined create-or-update mode counts here, so validateCustomer receives
                // true for any write mode.
                boolean isAnyFormOfCreateOrUpdate = isJustCreate || isJustUpdate || isCreateOrUpdateMode(header);
                boolean isRetrieve = isRetrieveMode(header, 1L);
                boolean isJustDelete = isDeleteMode(header, -1L);
                // Deletes are refused before any customer is touched, so no rollback is needed.
                if (isJustDelete) {
                    throw new ABSWebServiceException("ABS006");
                }

                List<ContractsPerCustomerType> all = ccReq.getContractsPerCustomer();
                Iterator<ContractsPerCustomerType> sdIt = all.iterator();
                while (sdIt.hasNext()) {
                    ContractsPerCustomerType ccType = sdIt.next();
                    // Each customer must pass validation before its contracts are read; a failure
                    // here stops the whole request at the first bad customer.
                    Customer cust = validateCustomer(ccType.getCustomerNumber(), null, false, isAnyFormOfCreateOrUpdate, false);
                    pdBusinessUnit.loadInfo(cust.getDefaultBU());
                    // A retrieve with no contract codes returns every stored contract of the
                    // customer. A retrieve that lists codes loads only those codes, and each one
                    // must exist.
                    if (isRetrieve && (ccType.getContract() == null || ccType.getContract().size() == 0)) {
                        cust.setAllDeliverySchemes(pdContractsPerCustomer.loadAll(cust.getID(), true));
                    } else {
                        Iterator<ContractType> it = ccType.getContract().iterator();
                        // The customer's list is replaced, so the response contains only the
                        // contracts from this request, in request order.
                        cust.setAllDeliverySchemes(new ArrayList<ContractsPerCustomer>());
                        while (it.hasNext()) {
                            ContractType contractType = it.next();
                            ContractsPerCustomer cc = processOneContract(cust, contractType, header, isJustCreate, isJustUpdate, isAnyFormOfCreateOrUpdate, isRetrieve);
                            cust.getAllDeliverySchemes().add(cc);
                        }
                    }
                    // Customers are added only after all their contracts succeed. A later failure
                    // therefore leaves earlier customers in responseArray.
                    responseArray.add(cust);
                }
                response = ProcessContractsPerCustomer.convertToXML(responseArray, isRetrieveMode(header, -1L));
            } else {
                return reissue;
            }
        } catch (ABSWebServiceException webEx) {
            // The exception message holds the error code, such as ABS002; its additional message
            // is logged with it.
            codeError = webEx.getMessage();
            codeAdittion = webEx.getAditionalErrorMessage();
            returnCode = "ERROR";
            // Rolls back all writes of the request, including those for customers already
            // processed.
            Transaction.rollback();
        } catch (Exception ex) {
            codeError = "Error";
            codeAdittion = " Error in processing";
            returnCode = "ERROR";
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error !error : " + ex.getMessage());
            Transaction.rollback();
        } finally {
            // Runs after errors too, and then turns the customers collected before the failure
            // into the response.
            if (response == null || response.equals("")) {
                try {
                    response = ProcessContractsPerCustomer.convertToXML(responseArray, isRetrieveMode(header, -1L));
                } catch (Exception e) {
                    ExceptionHandlerServer.handleWithLogOnly(e, "");
                }
            }
            try {
                // Failures while logging or setting the response are only logged, so the caller
                // still gets the XML built above.
                setWebServiceLogAndMessageResponse(header, codeError, codeAdittion, returnCode, response);
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
            }
        }
        return response;
    }

    /**
     * Lookup rules follow the mode: update and retrieve require the code to exist (ABS002), and
     * plain create requires it to be absent (ABS001).
     */
    private ContractsPerCustomer processOneContract(Customer cust, ContractType contractType, ABSServiceHeader header, boolean isJustCreate, boolean isJustUpdate, boolean isAnyFormOfCreateOrUpdate, boolean isRetrieve)
            throws Exception {
        ContractsPerCustomer cc = loadContract(cust, contractType.getCode(), isJustUpdate || isRetrieve, isJustCreate);
        // In combined create-or-update mode the stored ID decides: a positive ID is updated, an ID
        // of -1 is created.
        if (isCreateOrUpdateMode(header)) {
            if (cc.getID() > 0) {
                storeContract(contractType, cc, cust);
            } else {
                createContract(contractType, cc, cust);
            }
        } else if (isJustUpdate) {
            storeContract(contractType, cc, cust);
        } else if (isJustCreate) {
            createContract(contractType, cc, cust);
        } else if (!isRetrieveMode(header, -1L)) {
            // fell to this level will give error
            throw new ABSWebServiceException("ABS999");
        }
        // In retrieve mode the contract is returned as loaded, without writing.
        return cc;
    }

    /**
     * Finds whether the customer already has a contract that starts on this date. No matching row
     * gives ID -1 and so false.
     */
    private boolean existsContract(long custID, Date dateActive) throws ABSWebServiceException {
        String[] fieldNames = {"CUSTOMER_ID", "DATEACTIVE"};
        Object[] values = {custID, dateActive};
        try {
            long ccID = -1;
            try {
                ccID = HelperService.getIDByCode("CONTRACTSPERCUSTOMER", "CONTRACTSPERCUSTOMER_ID", 2, fieldNames, values);
            } catch (ExhaustedResultSetException erse) {
                ccID = -1;
            }
            if (ccID <= 0) {
                return false;
            } else {
                return true;
            }
        } catch (Exception ex) {
            // Unexpected errors are logged and turned into ABS999 unless levelLog is 2; then they
            // are dropped and false is returned.
            if (levelLog != 2 && !(ex instanceof ABSWebServiceException)) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
                throw new ABSWebServiceException("ABS999");
            } else if (ex instanceof ABSWebServiceException) {
                throw (ABSWebServiceException) ex;
            }
            return false;
        }
    }

    /**
     * Looks up the ID by customer ID and contract code. A new contract is returned with ID -1 and
     * only its code and customer set; an existing one is fully loaded.
     */
    protected ContractsPerCustomer loadContract(Customer cust, String contractCode, boolean shouldExist, boolean shouldNotExist) throws ABSWebServiceException {
        ContractsPerCustomer contractsPerCustomer = null;
        String[] fieldNames = {"CUSTOMER_ID", "CODE"};
        Object[] values = {cust.getID(), contractCode};
        try {
            long ccID = -1;
            try {
                ccID = HelperService.getIDByCode("CONTRACTSPERCUSTOMER", "CONTRACTSPERCUSTOMER_ID", 2, fieldNames, values);
            } catch (ExhaustedResultSetException erse) {
                ccID = -1;
            }
            // Built before the checks so that a new contract still carries the -1 ID that
            // processOneContract tests.
            contractsPerCustomer = new ContractsPerCustomer(ccID);
            if (ccID <= 0) {
                if (shouldExist) {
                    throw new ABSWebServiceException("ABS002");
                }
                // this contract is new => set basic data
                contractsPerCustomer.setCode(contractCode);
                contractsPerCustomer.setCustomer(cust);
            }
            if (ccID > 0) {
                if (shouldNotExist) {
                    throw new ABSWebServiceException("ABS001");
                }
                // load the rest of info
                pdContractsPerCustomer.loadInfo(contractsPerCustomer);
            }
        } catch (Exception ex) {
            // When levelLog is 2, unexpected errors are dropped and whatever was built so far is
            // returned, possibly null.
            if (levelLog != 2 && !(ex instanceof ABSWebServiceException)) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
                throw new ABSWebServiceException("ABS999");
            } else if (ex instanceof ABSWebServiceException) {
                throw (ABSWebServiceException) ex;
            }
        }
        return contractsPerCustomer;
    }

    /**
     * Finds the employee by number among those active today for the customer's default plant and
     * the Customer dialog. Only exactly one match is returned; any other count gives null.
     */
    private Employee validateEmployee(long employeeNumber, Customer cust) throws Exception {
        Employee emp = null;
        try {
            SelectionCriteria sc = new SelectionCriteria();
            Date today = new Date(System.currentTimeMillis());
            ArrayList values = new ArrayList();
            values.add(cust.getDefaultBU().getPlant().getID());
            values.add(ABSUtil.fromDateToLong(today));
            values.add(CUSTOMER_DLG_CODE);
            // The three values are passed together as one list to the combined plant, date and
            // dialog filter.
            sc.addCondition("filterForActivePlantAndDialog", SelectionCriteria.EQUAL, values, SelectionCriteria.AND);
            sc.addCondition("number", SelectionCriteria.EQUAL, employeeNumber, SelectionCriteria.AND);
            sc.addCondition("justFirstRecord", SelectionCriteria.EQUAL, Boolean.valueOf(true), SelectionCriteria.AND);
            ArrayList collection = pdEmployee.getCollectionForSearchField(sc, "'" + CUSTOMER_DLG_CODE + "'");
            if (collection != null && collection.size() == 1) {
                emp = (Employee) collection.get(0);
            }
        } catch (WarningException we) {
            // Warning reasons 1 to 4 map one to one to codes EMP001 to EMP004.
            if (we.getReasonForWarning() == 1) {
                throw new ABSWebServiceException("EMP001");
            } else if (we.getReasonForWarning() == 2) {
                throw new ABSWebServiceException("EMP002");
            } else if (we.getReasonForWarning() == 3) {
                throw new ABSWebServiceException("EMP003");
            } else if (we.getReasonForWarning() == 4) {
                throw new ABSWebServiceException("EMP004");
            }
        } catch (Exception ex) {
            if (levelLog != 2 && !(ex instanceof ABSWebServiceException)) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
                throw new ABSWebServiceException("ABS999");
            }
        }
        return emp;
    }

    /**
     * The anniversary may equal the active date. Only an earlier anniversary fails, because
     * compareSQLDates returns below zero.
     */
    protected static Date validateAnniversaryDate(Date nextAnniversaryDate, Date dateActive) throws ABSWebServiceException {
        if (ABSUtil.compareSQLDates(nextAnniversaryDate, dateActive) < 0) {
            throw new ABSWebServiceException("ABS004", null, "Anniversary Date is lower than Active Date");
        }
        return nextAnniversaryDate;
    }

    /**
     * Fields absent from the request are left unchanged on update. On create they get defaults: a
     * contract active from day D runs until the maximum ABS date, with its next anniversary on D
     * plus one year.
     */
    private void setValuesFromRequest(ContractType contractType, ContractsPerCustomer contractsPerCustomer, boolean forCreate, Customer cust) throws Exception {
        // only set values present in the request, defaults on create
        if (contractType.isSetDateActive()) {
            // The active date is set first because the anniversary check below compares against
            // it. On update without a new active date, the stored one is used.
            contractsPerCustomer.setDateActive(convertFromDateTimaStampToDate(contractType.getDateActive()));
        } else if (forCreate) {
            contractsPerCustomer.setDateActive(new Date(System.currentTimeMillis()));
        }
        if (contractType.isSetDateInactive()) {
            contractsPerCustomer.setDateInactive(convertFromDateTimaStampToDate(contractType.getDateInactive()));
        } else if (forCreate) {
            contractsPerCustomer.setDateInactive(ABSUtil.getABSMaxDate());
        }
        if (contractType.isSetAccountManagerNumber()) {
            // An unmatched account manager number gives a null manager instead of an error.
            contractsPerCustomer.setAccountManager(validateEmployee(contractType.getAccountManagerNumber(), cust));
        }
        if (contractType.isSetNextAnniversaryDate()) {
            contractsPerCustomer.setNextAnniversaryDate(
                    validateAnniversaryDate(
                            convertFromDateTimaStampToDate(contractType.getNextAnniversaryDate()),
                            contractsPerCustomer.getDateActive()));
        } else if (forCreate) {
            contractsPerCustomer.setNextAnniversaryDate(ABSUtil.getDatePlusYears(contractsPerCustomer.getDateActive(), 1));
        }
        if (contractType.isSetContinueService()) {
            contractsPerCustomer.setContinueService(contractType.isContinueService());
        } else if (forCreate) {
            contractsPerCustomer.setContinueService(true);
        }
        // All of these fields are reset on create, whatever the contract object held before. The
        // sign date copies the active date set above.
        if (forCreate) {
            contractsPerCustomer.setContractDocument(null);
            contractsPerCustomer.setSignDate(contractsPerCustomer.getDateActive());
            contractsPerCustomer.setSalesPerson(null);
            contractsPerCustomer.setCommissionPayableSales(false);
            contractsPerCustomer.setCommissionPayableAccMngr(false);
            contractsPerCustomer.setGainReason(null);
            contractsPerCustomer.setGainCompetitor(null);
            contractsPerCustomer.setLostReason(null);
            contractsPerCustomer.setLostCompetitor(null);
            contractsPerCustomer.setContinueService(true);
            contractsPerCustomer.setSignalingWeeks(0);
            // Uses the adjustment read from the plant setting when the bean was initialized.
            contractsPerCustomer.setAnniversaryPriceAdj(anniversaryPriceAdj);
            contractsPerCustomer.setCpiBased(true);
            contractsPerCustomer.setFixedRentPerc(0);
            contractsPerCustomer.setFixedWashPerc(0);
            contractsPerCustomer.setFixedSalesPerc(0);
            contractsPerCustomer.setFixedReplacePerc(0);
            contractsPerCustomer.setFixedWeightPerc(0);
            contractsPerCustomer.setFixedImageCarePerc(0);
            contractsPerCustomer.setPurchaseOrder(null);
            contractsPerCustomer.setPurchaseOrderValue(0);
            contractsPerCustomer.setPurchaseOrderExpirationDate(null);
            contractsPerCustomer.setEstimatedWeeklySales(0);
        }
    }

    private void createContract(ContractType cType, ContractsPerCustomer cc, Customer cust) throws Exception {
        // Values are applied first, since the uniqueness check needs the final active date,
        // defaulted to today if none was sent.
        setValuesFromRequest(cType, cc, true, cust);
        // first check if such contract exists with same date active for this customer
        if (existsContract(cust.getID(), cc.getDateActive())) {
            throw new ABSWebServiceException(
                    "ABS005", "", "Combination of customer and dateactive must be unique. No two contracts can start on the same date!");
        }
        pdContractsPerCustomer.create(cc);
    }

    private void storeContract(ContractType cType, ContractsPerCustomer cc, Customer cust) throws Exception {
        // Only fields present in the request are changed before the contract is stored; existence
        // was already checked by loadContract.
        setValuesFromRequest(cType, cc, false, cust);
        pdContractsPerCustomer.store(cc);
    }
}
