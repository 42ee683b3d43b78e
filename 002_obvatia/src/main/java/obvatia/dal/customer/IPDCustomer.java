package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Debtor;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.plant.BusinessUnit;
import obvatia.callback.CallbackObject;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.DTONumber;
import obvatia.dto.DTONumber2;
import obvatia.dto.delivery.DTORoute;
import obvatia.dto.ga.GACustomerDTO;
import obvatia.dto.la.LACustomerDTO;
import obvatia.dto.ra.CustomerDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Persistence contract for Customer records. Every lookup and update here goes through this type.
 * All methods report failures as ServerArchipelException, except setCustomerInactive and
 * doBindVariables, which throw SQLException.
 */
public interface IPDCustomer extends IPersistenceDelegate<Customer> {

    //Return a boolean that represents if the Customer is processed by that Business Unit or not
    public boolean isCustomerProcessedByBusinessUnit(long param_customer_id,
                                                     long param_businessUnit_id) throws ServerArchipelException;

    /**
     * Resolves a CRM number to a customer for the given login name. The result comes back wrapped
     * in a DTONumber, not as a Customer.
     */
    public DTONumber getCustomerForCrmNumber(long currentCustomerID,
                                             String crmNumber) throws ServerArchipelException;

    /**
     * Returns a PersistentObject rather than a Customer, so callers must cast or read its fields
     * generically. The min and max overloads take the same flags, and both ends of a range should
     * be requested with identical arguments.
     */
    public PersistentObject getMinCustomer(boolean filterUseProcessingUnit,
                                           boolean filterUseInvoicingUnit,
                                           long businessUnitId,
                                           boolean isDefaultBussinessUnit,
                                           SelectionCriteria criteria) throws ServerArchipelException;

    /**
     * Same as the five-argument form, plus a raw ArrayList of customers to leave out. The element
     * type is not checked by the compiler, so it must match what the implementation expects.
     */
    public PersistentObject getMinCustomer(boolean filterUseProcessingUnit,
                                           boolean filterUseInvoicingUnit,
                                           long businessUnitId,
                                           boolean isDefaultBussinessUnit,
                                           SelectionCriteria criteria,
                                           ArrayList insuranceTypes) throws ServerArchipelException;

    /**
     * This overload takes a debtor-installments flag in place of SelectionCriteria. With
     * positional booleans, swapping arguments compiles silently.
     */
    public PersistentObject getMinCustomer(boolean filterUseProcessingUnit,
                                           boolean filterUseInvoicingUnit,
                                           long businessUnitId,
                                           boolean isDefaultBussinessUnit,
                                           boolean onlyActiveCustomers) throws ServerArchipelException;

    /**
     * Upper-bound counterpart of getMinCustomer with SelectionCriteria. Pair it with the matching
     * min call to form a range.
     */
    public PersistentObject getMaxCustomer(boolean filterUseProcessingUnit,
                                           boolean filterUseInvoicingUnit,
                                           long businessUnitId,
                                           boolean isDefaultBussinessUnit,
                                           SelectionCriteria criteria) throws ServerArchipelException;

    /**
     * Upper-bound counterpart with an exclusion list. Pass the same list given to the matching
     * getMinCustomer call, or the range ends may disagree.
     */
    public PersistentObject getMaxCustomer(boolean filterUseProcessingUnit,
                                           boolean filterUseInvoicingUnit,
                                           long businessUnitId,
                                           boolean isDefaultBussinessUnit,
                                           SelectionCriteria criteria,
                                           ArrayList insuranceTypes) throws ServerArchipelException;

    /**
     * Upper-bound counterpart of the debtor-installments overload.
     */
    public PersistentObject getMaxCustomer(boolean filterUseProcessingUnit,
                                           boolean filterUseInvoicingUnit,
                                           long businessUnitId,
                                           boolean isDefaultBussinessUnit,
                                           boolean onlyActiveCustomers) throws ServerArchipelException;

    /**
     * Returns a typed Customer, unlike getMinCustomer. The isDebtor flag selects which side of the
     * pay-by relation is searched.
     */
    public Customer getMinInvCustomer(long debtorPayBy_id,
                                      long businessUnit_id,
                                      boolean isDebtor) throws ServerArchipelException;

    /**
     * Upper-bound counterpart of getMinInvCustomer with the same three arguments.
     */
    public Customer getMaxInvCustomer(long debtorPayBy_id,
                                      long businessUnit_id,
                                      boolean isDebtor) throws ServerArchipelException;

    /**
     * Shorter form without the consolidation and debtor flags.
     */
    public Customer getMinInvConsolidatedCustomer(long invoiceBusinessUnitID,
                                                  long invoiceFrequencyID) throws ServerArchipelException;

    /**
     * Adds the consolidated-invoice and debtor flags. These are two adjacent booleans whose order
     * must be kept.
     */
    public Customer getMinInvConsolidatedCustomer(long invoiceBusinessUnitID,
                                                  long invoiceFrequencyID,
                                                  boolean ignoreIfClusterOrNot,
                                                  boolean invoiceBusinessUnitIDZero) throws ServerArchipelException;

    /**
     * Upper-bound counterpart of the two-argument consolidated lookup.
     */
    public Customer getMaxInvConsolidatedCustomer(long invoiceBusinessUnitID,
                                                  long invoiceFrequencyID) throws ServerArchipelException;

    /**
     * Upper-bound counterpart with the ignoreIfClusterOrNot and invoiceBusinessUnitIDZero flags, in the same order as the min
     * form.
     */
    public Customer getMaxInvConsolidatedCustomer(long invoiceBusinessUnitID,
                                                  long invoiceFrequencyID,
                                                  boolean ignoreIfClusterOrNot,
                                                  boolean invoiceBusinessUnitIDZero) throws ServerArchipelException;

    /**
     * Returns a raw ArrayList. The element type is set by the implementation, not by this
     * signature.
     */
    public ArrayList getDetailsCollection(SelectionCriteria criteria) throws ServerArchipelException;

    /**
     * Base search-field lookup. The overloads below add flags one at a time, in a fixed order.
     */
    public ArrayList getCollectionForSearchField(CallbackObject lovCallback,
                                                 SelectionCriteria criteria) throws ServerArchipelException;

    /**
     * Adds forInvoice to the base lookup.
     */
    public ArrayList getCollectionForSearchField(CallbackObject lovCallback,
                                                 SelectionCriteria criteria,
                                                 boolean forInvoice) throws ServerArchipelException;

    /**
     * Adds isDebtor after forInvoice.
     */
    public ArrayList getCollectionForSearchField(CallbackObject lovCallback,
                                                 SelectionCriteria criteria,
                                                 boolean forInvoice,
                                                 boolean isDebtor) throws ServerArchipelException;

    /**
     * Takes justDebtors and alsoNotExisting in place of forInvoice and isDebtor, and adds visibleColumns,
     * as a String, not a list. Its format is set by the implementation.
     */
    public ArrayList getCollectionForSearchField(CallbackObject lovCallback,
                                                 SelectionCriteria criteria,
                                                 boolean justDebtors,
                                                 boolean alsoNotExisting,
                                                 String visibleColumns) throws ServerArchipelException;

    /**
     * Adds a raw list of the allowed garment insurances after visibleColumns.
     */
    public ArrayList getCollectionForSearchField(CallbackObject lovCallback,
                                                 SelectionCriteria criteria,
                                                 boolean justDebtors,
                                                 boolean alsoNotExisting,
                                                 String visibleColumns,
                                                 ArrayList allowedGarmentInsurances) throws ServerArchipelException;

    /**
     * This overload has the same leading types as the ones above, but its forInvoice and isDebtor
     * flags come before two weighing-category booleans (soil, clean). Passing four booleans positionally selects
     * this form, not the visibleColumns form.
     */
    public ArrayList getCollectionForSearchField(CallbackObject lovCallback,
                                                 SelectionCriteria criteria,
                                                 boolean forInvoice,
                                                 boolean isDebtor,
                                                 boolean haveSoilWeighingCategory,
                                                 boolean haveCleanWeighingCategory) throws ServerArchipelException;

    /**
     * Pay-by variant of the search-field lookup. It takes no invoice or debtor flags.
     */
    public ArrayList getAllPayByCustomersForSearchField(CallbackObject lovCallback,
                                                        SelectionCriteria criteria) throws ServerArchipelException;

    //Return a Customer in the Database that has this loginName and password. Just return 1 customer
    public Customer findByInternetLoginInfo(String param_loginName,
                                            String param_loginPwd) throws ServerArchipelException;

    /**
     * Fills the given Customer in place and returns nothing. The caller keeps ownership of the
     * object.
     */
    public void loadDeliveryNoteLayout(Customer customer) throws ServerArchipelException;

    /*
     *  Checks if a selected customer is delivered on the date provided
     */
    public boolean isCustomerDeliveredOnDate(long param_CustomerID,
                                             Date param_date) throws ServerArchipelException;

    /**
     * Returns a Language object. For an invoice-based lookup that returns a language code String,
     * see getCustomerLanguageCode.
     */
    public Language getCustomerLanguage(long customerId) throws ServerArchipelException;

    /**
     * Overload of isCustomerDeliveredOnDate. Its first parameter is named as a PLPC id, not a
     * customer id, so the two overloads do not take the same kind of key.
     */
    public boolean isCustomerDeliveredOnDate(long param_PLPC_id,
                                             Date param_date,
                                             int deliveryType) throws ServerArchipelException;

    /**
     * Returns number of customers that uses Garment Dispenser
     */
    public long getNoCustomersUsingGarmentDispenser() throws ServerArchipelException;

    //Return the collection of all the delivery days for a certain customer.
    public ArrayList getAllDeliveryDays(long customerId,
                                        int typeOfDeliveryDay) throws ServerArchipelException;

    /**
     * The customer id is passed so that the customer being checked can be told apart from other
     * customers with the same login.
     */
    public boolean isAnotherCustomerWithSameLoginName(String param_loginName,
                                                      String param_loginPwd,
                                                      long param_customerId) throws ServerArchipelException;

    //Delete all previous delivery days (2,3 for week1 or 4,5 for week2) and store the new ones from the array is deliverydays.
    public void storeDeliveryDays(long customerId,
                                  int typeOfDeliveryDay,
                                  ArrayList deliveryDays) throws ServerArchipelException;

    /*
     *   Retrieve all the customers located in a business unit or selected according with the provided date.
     */
    public ArrayList getAllActiveCustomersProcessedByBU(Date selectDate,
                                                        long selectedBU,
                                                        long customerNumberFromId,
                                                        long customerNumberToId) throws ServerArchipelException;

    /*
     *   Retrieve all the customers located in a business unit and selected according with the criteria for the second screen.
     *   (sortOn: 0 returns the customers by customer number, otherwise by name) 
     */
    public ArrayList getSelectedCustomersForStatement(int sortOn,
                                                      long minCustomerNumber,
                                                      long maxCustomerNumber,
                                                      long statementFrequencyID,
                                                      String minChainCode,
                                                      String maxChainCode,
                                                      long layoutID,
                                                      long defaultBusinessUnitID) throws ServerArchipelException;

    /*
     *   Retrieve all the information for the customer (that will be used in the statement)
     */
    public PersistentObject getCustomerForStatement(long customerId) throws ServerArchipelException;

    /*
     *   Retrieve the first debtor found
     */
    public PersistentObject getMinDebtor(boolean filterUseProcessingUnit,
                                         boolean filterUseInvoicingUnit,
                                         long businessUnitId) throws ServerArchipelException;

    /*
     *   Retrieve the last debtor found
     */
    public PersistentObject getMaxDebtor(boolean filterUseProcessingUnit,
                                         boolean filterUseInvoicingUnit,
                                         long businessUnitId) throws ServerArchipelException;

    /**
     * This is one of only two methods here that throw SQLException instead of
     * ServerArchipelException, so callers need a separate catch. The date is a java.sql.Date.
     */
    public void setCustomerInactive(Customer customer,
                                    Date date) throws SQLException;

    /**
     * Takes a generic PersistentObject and loads into it in place.
     */
    public void loadInfoLink(PersistentObject object) throws ServerArchipelException;

    /*
     *    Retrieve customer main information needed in Print Queue Application
     */
    public void loadInfoForPrintQueue(Customer customer) throws ServerArchipelException;

    /**
     * Takes a Customer but returns a PersistentObject.
     */
    public PersistentObject getInfoCustomerForWorkOrder(Customer customer) throws ServerArchipelException;

    /*
     *    Retrieve customer main information
     */
    public Customer getCustomerRelatedInfo(long customerId) throws ServerArchipelException;

    /**
     * Reduced-field variant of getCustomerRelatedInfo. Callers must not rely on fields it does not
     * load.
     */
    public Customer getCustomerMinimalInfo(long customerId) throws ServerArchipelException;

    /**
     * Returns a long id. The name is kept as spelled, and callers must match it exactly.
     */
    public long getLastDistibutionOfLastDepartment(long customerId) throws ServerArchipelException;

    /**
     * Overload of getDetailsCollection with two filter flags. The bill-to flag comes before the
     * delivery flag.
     */
    public ArrayList getDetailsCollection(SelectionCriteria criteria,
                                          boolean filterOnBillTo,
                                          boolean filterOnDelivery) throws ServerArchipelException;

    /*
     * Retrieve the delivery days of a customer, coresponding to a business unit for a specific delivery weak.
     */
    public ArrayList getVisitDaysOfCustomer(long customerId,
                                            long businessUnitId,
                                            int deliveryWeek) throws ServerArchipelException;

    /**
     * First of several getCustomersToInvoice overloads. They are told apart only by parameter
     * types and counts, so reordering booleans or ids changes which one is called.
     */
    public ArrayList getCustomersToInvoice(long invFrequencyId,
                                           boolean invoiceMaterials,
                                           ArrayList invDebtorsId,
                                           BusinessUnit businessUnit,
                                           boolean manuallyInvoice) throws ServerArchipelException;

    /**
     * The two-argument form takes a cluster id and a single flag. It has nothing in common with
     * the frequency-based forms.
     */
    public ArrayList getCustomersToInvoice(long idCluster,
                                           boolean bFlag) throws ServerArchipelException;

    /**
     * Takes the business unit as a long id. The form above takes a BusinessUnit object.
     */
    public ArrayList getCustomersToInvoice(long invFrequencyId,
                                           long debtorId,
                                           long businessUnit,
                                           boolean invoiceMaterials,
                                           boolean manuallyInvoice) throws ServerArchipelException;

    /**
     * Takes both a business unit id and a BusinessUnit object, plus a debtor id and a debtor id
     * list. Callers must keep these consistent with each other.
     */
    public ArrayList getCustomersToInvoice(long invFrequencyId,
                                           long minCustomerNo,
                                           long maxCustomerNo,
                                           boolean invoiceGoodsAndService,
                                           boolean excludeCustomersInCluster,
                                           ArrayList allowedCustomerRentPeriods,
                                           BusinessUnit businessUnit,
                                           boolean onlyCorrectionInvoices) throws ServerArchipelException;

    /**
     * Adds consInvoice and isSuperUser to the frequency and object form.
     */
    public ArrayList getCustomersToInvoice(long invFrequencyId,
                                           boolean invoiceMaterials,
                                           ArrayList debtorsId,
                                           BusinessUnit businessUnit,
                                           boolean consInvoice,
                                           boolean isSuperUser) throws ServerArchipelException;

    /**
     * The widest boolean form. It takes eight booleans in a row after the ids, so the order of
     * every flag must be preserved.
     */
    public ArrayList getCustomersToInvoice(long clusterID,
                                           boolean invGoodsAndService,
                                           ArrayList allowedCustomerRentPeriods,
                                           BusinessUnit invoiceBU,
                                           boolean onlyCorrectionInvoices,
                                           boolean isSuperUser,
                                           boolean pwbCustomersOnly,
                                           boolean correctionsOnly,
                                           boolean p_choiceManuallyCreateInvoice,
                                           boolean p_choiceWithoutPrinting) throws ServerArchipelException;

    /**
     * The editInvoicingQueue and allInvoices flags select queue editing.
     */
    public ArrayList getCustomersToInvoice(long invoiceFrequency,
                                           long debtorId,
                                           long businessUnitId,
                                           boolean invoiceGoodsAndService,
                                           boolean manuallyInvoice,
                                           ArrayList debtorsIds,
                                           BusinessUnit businessUnit,
                                           boolean editInvoicingQueue,
                                           boolean allInvoices) throws ServerArchipelException;

    /**
     * Splits the invoice filter into five separate flags: zero, residential (pwb) customers,
     * corrections only, headers without lines, and headers with lines.
     */
    public ArrayList getCustomersToInvoice(long invoiceFrequency,
                                           long minCustomerNo,
                                           long maxCustomerNo,
                                           boolean invoiceGoodsAndService,
                                           boolean excludeCustomersInCluster,
                                           ArrayList allowedCustomerRentPeriods,
                                           BusinessUnit businessUnit,
                                           boolean onlyCorrectionInvoices,
                                           boolean zeroInvoices,
                                           boolean pwbCustomersOnly,
                                           boolean correctionsOnly,
                                           boolean headersWithoutLines,
                                           boolean headersWithLines) throws ServerArchipelException;

    /**
     * Many positional booleans. The last one, mustBeActiveOnLastDayOfMonth, narrows which
     * customers count. Returns a java.sql.Date.
     */
    public Date getLastCustomerCutOffDate(Cluster cluster,
                                          InvoiceFrequency invoiceFrequency,
                                          long billToCustomerId,
                                          long invoiceBUId,
                                          boolean mixedInvoicing,
                                          boolean consolidateBilling,
                                          ArrayList excludedCustomers,
                                          BusinessUnit selectedBU,
                                          boolean invoiceServicesToo,
                                          boolean invoicesDetailsPerType,
                                          boolean mustBeActiveOnLastDayOfMonth) throws ServerArchipelException;

    /**
     * A two-argument overload keyed by customer id. The three-argument form is keyed by pay-by
     * debtor id instead.
     */
    public Customer getMinInvCustomer(long invoiceBusinessUnitID,
                                      long invoiceFrequencyID) throws ServerArchipelException;

    /**
     * Upper-bound counterpart of the two-argument getMinInvCustomer.
     */
    public Customer getMaxInvCustomer(long invoiceBusinessUnitID,
                                      long invoiceFrequencyID) throws ServerArchipelException;

    /**
     * Loads invoice fields into the given Customer in place.
     */
    public void loadCustomerInfoForInvoice(Customer customer) throws ServerArchipelException;

    /**
     * Debtor counterpart of loadCustomerInfoForInvoice. It also loads in place.
     */
    public void loadDebtorInfoForInvoice(Debtor debtor) throws ServerArchipelException;

    /**
     * Returns the customer's Currency object.
     */
    public Currency getCustomerCurrency(long customerId) throws ServerArchipelException;

    /**
     * The endOfReport date and the global-directory flag both constrain the existence check.
     */
    public boolean existsCustomersForDebtor(long debtorId,
                                            boolean onlyActiveDeliveryCust,
                                            Date endOfReport) throws ServerArchipelException;

    //return a boolean that represents if the bu with the id given as parameter is internal processing location for the customer given as a parameter
    //return true if the id of the bu given as parameter is between internal processing locations else return false
    public boolean isCurrentBUAnInternalProcessingBUForCustomer(long customerId,
                                                                long currentBUId) throws ServerArchipelException;

    //update the CRM status for customer
    public void updateCustomerRelated(long customerID,
                                      int related) throws ServerArchipelException;

    //returns the CRM status for customer
    public int getCustomerRelatedValue(long customerID) throws ServerArchipelException;

    /*
     * returns type of contract for customers with CRM status
     */
    public int getCustomerContractType(long customerID) throws ServerArchipelException;

    /*
     *    Retrieve all debtors.
     */
    public ArrayList getAllDebtors() throws ServerArchipelException;

    /*
     *    Return the visit address of a customer
     */
    public Address getVisitAddress(long custId) throws ServerArchipelException;

    /**
     * Route-based form. A second overload takes explicit range filters.
     */
    public ArrayList getCustomersToPrintOrderForm(RouteControl routeControl) throws ServerArchipelException;

    /*
     * Unlike the usual getCollectionForCombo, also retrieves the first customer (with code=0)
     */
    public ArrayList getCollectionForCombo(SelectionCriteria criteria) throws ServerArchipelException;

    /*
     * Returns the number of active departments for a PayBy
     */
    public int getNrActiveDepartments(long debtorCustNo) throws ServerArchipelException;

    /*
     * Update uses bundles flag for a given customer
     */
    public void updateUsesBundles(long custID,
                                  boolean usesBundles) throws ServerArchipelException;

    /*
     * Creates a new delivery day for a given customer and copies all visit route settings as in the given sourceDayId.
     */
    public void copyDeliveryDay(long custId,
                                long sourceDayId,
                                long targetDayId) throws ServerArchipelException;

    /*
     * Delete all routing settings for a given day from a customer
     */
    public void deleteDeliveryDay(long custId,
                                  long dayId) throws ServerArchipelException;

    /**
     * The depot and communication method ranges are given as codes (String), the route and
     * customer number ranges as numbers (long).
     */
    public ArrayList getCustomersToPrintOrderForm(Date deliveryDate,
                                                  int selectionType,
                                                  String minDepotCode,
                                                  String maxDepotCode,
                                                  long minRouteNr,
                                                  long maxRouteNr,
                                                  long minCustomerNr,
                                                  long maxCustomerNr,
                                                  String minCommMeth,
                                                  String maxCommMeth,
                                                  long languageID,
                                                  long plantID) throws ServerArchipelException;

    /**
     * Takes a raw ArrayList of customer ids and returns a single boolean for the whole list.
     */
    public boolean isCustomerCommMethodOrder(ArrayList customerIds) throws ServerArchipelException;

    /**
     * Returns a department id as a long.
     */
    public long getBulkDeliveryDepartment(long customerID) throws ServerArchipelException;

    /**
     * Checks activity on the given java.sql.Date, not on the current date.
     */
    public boolean isCustomerActive(long customerId,
                                    Date forDate) throws ServerArchipelException;

    /*
     * Search for a customer active status in the date given as period.
     * The customer.dateLastAccessed is considered as "Inactive from"
     */
    public Customer getCustomerInfoForActive(long customerId) throws ServerArchipelException;

    /**
     * Unbounded form. The two-argument overload limits the search to a number range.
     */
    public long getFirstFreeCustomerNumber() throws ServerArchipelException;

    /**
     * Searches for a free number between firstCustomer and lastCustomer.
     */
    public long getFirstFreeCustomerNumber(long firstCustomer,
                                           long lastCustomer) throws ServerArchipelException;

    /**
     * Highest customer number in use. For the legacy series, see getMaxLegacyCustomerNumber.
     */
    public long getMaxCustomerNumber() throws ServerArchipelException;

    /**
     * Despite the exists prefix, this returns an ArrayList rather than a boolean.
     */
    public ArrayList existsCustomersForMasterAccount(long masterId) throws ServerArchipelException;

    /**
     * Sets the survey date to the given value.
     */
    public void updateLastSurveyDate(long customerId,
                                     Date surveyDate) throws ServerArchipelException;

    /**
     * Returns a raw ArrayList filtered by SelectionCriteria.
     */
    public ArrayList getInUseByCustomerCollection(SelectionCriteria criteria) throws ServerArchipelException;

    /**
     * Reports whether the customer uses in-scan based forecasting.
     */
    public boolean isCustomerInscanBasedForecast(long customerId) throws ServerArchipelException;

    /* 
     * used to check selected customer does not have any delivery days set yet, entered via Customer Daily Delivery
     */
    public ArrayList getSchemeDeliveryDaysOnCustomer(long customerId) throws ServerArchipelException;

    /* 
     * used to get the delivery to XXXXX text based on the first delivery to day set for the customer
     */
    public long getFirstDeliverToCustomerNumber(long customerId) throws ServerArchipelException;

    /**
     * True covers both the default business unit and a processing business unit. The result alone
     * does not say which one matched.
     */
    public boolean isCustomerDefaultOrProcessedBusinessUnit(long customerId,
                                                            long businessUnitId) throws ServerArchipelException;

    /* 
     * used to display whether customer charges resting fee based on service percentage set
     */
    public boolean isCustomerChargeRestockingFee(long customerId) throws ServerArchipelException;

    /**
     * Writes to the given file path and reports progress through plantProcess.
     */
    public void exportOracleAccountReceivableCustomerInfo(ABSResourceBundle bundle,
                                                          PlantProcess plantProcess,
                                                          String filePath) throws ServerArchipelException;

    /**
     * The name is kept as spelled, with the repeated word. Returns a boolean result and logs to
     * processLogFile.
     */
    public boolean importPaymentConditionsFromFromAxapta(ArrayList convertedList,
                                                         ScheduledProcessLogFile processLogFile,
                                                         ABSResourceBundle abs) throws ServerArchipelException;

    /**
     * Same import with a PlantProcess added.
     */
    public boolean importPaymentConditionsFromFromAxapta(ArrayList convertedList,
                                                         ScheduledProcessLogFile processLogFile,
                                                         ABSResourceBundle abs,
                                                         PlantProcess plantProcess) throws ServerArchipelException;

    /**
     * Returns the customer's split-invoices setting as an int.
     */
    public int getCustomerSplitInvoices(long customerId) throws ServerArchipelException;

    /*
     * Check if customer is accepting all products in all UOS
     */
    public boolean isCustomerAcceptAllProducts(long customerId) throws ServerArchipelException;

    /*
     * Returns the highest legacy customer number
     */
    public long getMaxLegacyCustomerNumber() throws ServerArchipelException;

    /**
     * Keyed by the pay-by customer id.
     */
    public boolean isMasterAccountInheritPriceList(long paybyCustomerId) throws ServerArchipelException;

    /**
     * Writes the given Customer back.
     */
    public void updateCustomerForRecordLost(Customer customer) throws ServerArchipelException;
    ArrayList<Object[]> getItemsForResidualValue(long customerID, Date date, long raggedStatusID) throws ServerArchipelException;
    int ragItemsOfCustomer(long customerID, long raggedStatusID, Long reasonCodeID) throws ServerArchipelException;
    int transferCustomerActivities(long customerID, long fromBusinessUnitID, long toBusinessUnitID, boolean processBU, boolean testRun) throws ServerArchipelException;
    void updatePlantDepartmentForCustomer(long customerID, long plantDepartmentID) throws ServerArchipelException;
    ArrayList<Customer> getCustomersOfRoute(long routeID) throws ServerArchipelException;
    ArrayList<Object[]> getProductConversionsToConvert(long customerID, Date date) throws ServerArchipelException;
    int convertWearerInventoriesForProductConversion(long productConversionID, boolean testRun) throws ServerArchipelException;
    void phaseOutProductListForProductConversion(long productConversionID) throws ServerArchipelException;
    ArrayList<Customer> getCustomersToInactivate(long minCustomer, long maxCustomer, SelectionCriteria sc, Date date) throws ServerArchipelException;

    /*
     * get the customer residential settings, forDefaultLaundry and other if any 
     */
    public void loadCustomerResidentialSettings(Customer customer) throws ServerArchipelException;

    /**
     * Returns the owner as a long id.
     */
    public long getCustomerContainerOwner(long customerId) throws ServerArchipelException;

    /*Update the cogPriceList (if exist) for the given customerId*/
    public void createCogPriceListPerCustomer(long customerId) throws ServerArchipelException;

    /**
     * Keyed by customer number, not by id.
     */
    public ArrayList getAllCustomersForAverageCalcDelStd(long plantID) throws ServerArchipelException;

    /**
     * The number range is passed as Strings, and the language selects the export text.
     */
    public ArrayList getCustomerForCobraExport(String CustomerNumberFrom,
                                               String CustomerNumberTo,
                                               Language language) throws ServerArchipelException;

    /**
     * Returns a count as an int.
     */
    public int getScansOnDeliveryNoteForCustomer(long customerId) throws ServerArchipelException;

    /**
     * Reports whether the customer is a garment customer.
     */
    public boolean isGarmentCust(long customerId) throws ServerArchipelException;

    /**
     * Stores the EDI method as an int.
     */
    public void updateCustomerEdiMethod(long customerId,
                                        int ediMethod) throws ServerArchipelException;

    /*
     *  Get information for customer to be exported to Pos
     */
    public ArrayList getAllCustomersForPosExport(Date changedFrom,
                                                 Language language) throws ServerArchipelException;

    /*
     *  After the Pos export update ftc.posExportDate to be equal to system date
     */
    public void updateCustomerForPosExport(long customerId) throws ServerArchipelException;

    /*
     *  Returns customer number where customer.id = ? or that the customer is on C_EDI_FAKTOIOOpenOrders with ? that debtor or deliver to
     */
    public int getCustForEDIFAKTOIO(long openOrderID_or_customerID,
                                    int forType) throws ServerArchipelException;

    /**
     * Keyed by customer number. Loads the currency together with the customer.
     */
    public Customer getCustomerAndCurrencyByCustomerNumber(long customerNumber) throws ServerArchipelException;

    /**
     * Keyed by customer number. Two flags limit the result to active and to invoiced customers.
     */
    public ArrayList getDeltoCustomersForDebtorMasterAccount(long CustNr,
                                                             boolean mg_activeOnly,
                                                             boolean mg_invoiceOnly) throws ServerArchipelException;

    /*
     *  Return number of customers connected with customerNo as BillTo
     */
    public int getNumberOfCustomersConnectedToPayBy(long custNo) throws ServerArchipelException;

    /**
     * Same key pair as getAllDeliveryDays: a customer id and a type of delivery day.
     */
    public ArrayList loadDeliveryDays(long customerId,
                                      int typeOfDeliveryDay) throws ServerArchipelException;

    /**
     * CRM variant of getFirstFreeCustomerNumber.
     */
    public long getFirstFreeCustomerNumberCRM() throws ServerArchipelException;

    /**
     * Keyed by customer number, not by id.
     */
    public Customer getCustomerInfoByNumber(long customerNumber) throws ServerArchipelException;

    /**
     * Returns only the first match by name, so duplicate names give one result.
     */
    public Customer getFirstCustomerByName(String custName) throws ServerArchipelException;

    /**
     * The flag limits the export to active customers.
     */
    public ArrayList getCustomersForRoutePlanningExport(boolean gvActiveCustomersOnly) throws ServerArchipelException;

    /*
     * Export data to Proteus.
     * Reminder: The exportType should be the same type that is used by the pcpc record
     */
    public ArrayList exportCustomerToProteus(long BUId,
                                             long OCPLPCId,
                                             int receptistType) throws ServerArchipelException;

    /*
     * Returns True if the customer has suppressPrintDelNote = True
     */
    public boolean isCustomerSuppressPrintDelNote(long mg_customerId) throws ServerArchipelException;

    /*
     * If customer.suppressPrintDelNoteBatch is selected for the current customer
     */
    public boolean isCustomerSuppressPrintDelNoteBatch(long mg_customerId) throws ServerArchipelException;

    /**
     * Loads a customer for a search field. A second overload adds an exclusion list.
     */
    public Customer loadCustForSearchField(long customerNumber,
                                           boolean searchForNotExisting) throws ServerArchipelException;

    /**
     * Adds a raw exclusion list.
     */
    public Customer loadCustForSearchField(long customerId,
                                           boolean isDebtor,
                                           ArrayList gvExcludedCustomers) throws ServerArchipelException;

    /**
     * Four parameters: customer, user group, and two flags. All must be given.
     */
    public boolean isCustomerAccesibleForUserGroup(long mg_customerId,
                                                   long mg_userGroup,
                                                   boolean checkInvoiced,
                                                   boolean checkProcessed) throws ServerArchipelException;

    /*
     *  Used to see if it is possible to change/turn off debitUponBulkDelivery
     *  
     *  If the customer has active SDI or POC or active PCPC for bulk it should not be changed/turned off
     */
    public boolean existsPLPCForCustWithAutomaticSalesON(long gvCustomerId) throws ServerArchipelException;

    /**
     * Keyed by customer number.
     */
    public ArrayList getCustomersForExportToIndaut(long customerNumber) throws ServerArchipelException;

    /**
     * Returns a PersistentObject, not a Customer.
     */
    public PersistentObject getCustomerForDistributionPoint(long customerId) throws ServerArchipelException;

    /**
     * One of the few methods returning a typed list. The bounds are customer numbers.
     */
    public ArrayList<Customer> getCollectionByCustomerNumberRange(long fromCustomerNumber,
                                                                  long toCustomerNumber) throws ServerArchipelException;

    /**
     * Returns the customer's default InvoiceFrequency.
     */
    public InvoiceFrequency getCustomerDefaultFrequency(long customerId) throws ServerArchipelException;

    /*    Use the field 'pleaseDiscuss' from Address to indicate that the customers from this customer address will be used in a 
    *     collective way (collective invoices and collective login users ) 
    */
    public boolean existsCommonCustomer(long customerId) throws ServerArchipelException;

    /**
     * The flag selects central or local invoicing.
     */
    public ArrayList getDebtorsForFinanceChargeGeneration(long businessUnitID,
                                                          boolean isCentralOrLocalInvoice) throws ServerArchipelException;

    /*
     * The key for the returned HashMap is the debtor and the objects from the array list are the customers
     */
    public HashMap<Customer, ArrayList<Customer>> getDebtorsForFinanceChargeGenerationMap(long businessUnitID,
                                                                                          boolean isCentralOrLocalInvoice) throws ServerArchipelException;

    /**
     * Reports whether the customer has any non-active SDL.
     */
    public boolean existsNonActiveSDLPerCustomer(long customerId) throws ServerArchipelException;

    /* for a customer name and delivery type
     * checks if today is delivery day and returns the deliveryPointId 
     */
    public long isDeliveryDay(long customerNo,
                              int deliveryTypeID) throws ServerArchipelException;

    /**
     * Despite the is prefix, this returns a long, the delivery point id, as described on the
     * two-argument form. It adds an explicit AXA day id.
     */
    public long isDeliveryDay(long customerNumber,
                              int deliveryType,
                              int AXADayID) throws ServerArchipelException;

    /**
     * A PDA-specific minimal load.
     */
    public Customer getCustomerMinimalInfoForPDA(long customerId) throws ServerArchipelException;

    /**
     * Reports progress to the listener and filters by a raw list of debtor ids.
     */
    public ArrayList getCustomerInACluster(ProxyCallbackProgressListener listener,
                                           ArrayList debtorsIds,
                                           long businessUnitID,
                                           Date forecastTo,
                                           long drivingBuId) throws ServerArchipelException;

    /**
     * Keyed by customer number, per its parameter name.
     */
    public String getExtraname1ByCustomerId(long customerID) throws ServerArchipelException;

    /*
     * Synchronizes the Sales Person from PDA into Backend based on 'OldSalesPersonId' and returns the updated circle objects 
     * based on a TimeStamp flag that have their SalesPerson Name different from the one sent from PDA.
     */
    public ArrayList updateSalesPerson(int selectZIPCode,
                                       String zipCode,
                                       int selectReplace,
                                       long currentSalesPersonID,
                                       String currentPerson,
                                       long newSalesPersonId,
                                       String newPerson) throws ServerArchipelException;

    /**
     * page_Status selects the listing mode.
     */
    public ArrayList getCustomersForProductConversion(long customerNumber,
                                                      int page_Status) throws ServerArchipelException;

    /**
     * Returns the country id as a long.
     */
    public long getCountryIDForCustomerID(long customerID) throws ServerArchipelException;

    /*
     *  Receive customer PersistentObject (that contains just ids, codes, and names) and load the we are interested in. Useful for lovs.
     */
    public void loadCustomerShortInfo(PersistentObject po) throws ServerArchipelException;

    /*
     *  Returns list of delto customers for the paybyCustomer or debtor
     */
    public ArrayList getDeltoCustomersForDebtorOrPayBy(long customerID,
                                                       boolean PayBy) throws ServerArchipelException;

    /*
     * Checks if 'Restrict master account product amounts to active products' is checked, meaning only cleans for active
     * products can be processed and invoiced.
     */
    public boolean isRestrictOnMAProducts(long customerID) throws ServerArchipelException;

    /**
     * Converts a bill-to customer number into its id.
     */
    public long getBillToCustomerID(long billToCustomerNumber) throws ServerArchipelException;

    /*
     *  Return true if customer does not have OCPLPC with invoicing BU = customer BU, but it has for other customers
     */
    public boolean existsInvBUForCustButNotDebtor(long custId,
                                                  long debtorID) throws ServerArchipelException;

    /**
     * Returns a raw ArrayList of CFD fields.
     */
    public ArrayList getCustomerInfoForCFD(long customerID) throws ServerArchipelException;

    /**
     * Overload of getCustomerRelatedInfo. The flag controls whether DPIS data is loaded.
     */
    public Customer getCustomerRelatedInfo(long customerId,
                                           boolean loadMinimalInfo) throws ServerArchipelException;

    /**
     * Loads variable services for the customer.
     */
    public Customer getCustomerVariableServices(long customerId) throws ServerArchipelException;

    /**
     * The two flags limit the check to active and to invoiced customers.
     */
    public boolean isCustomerProcessedOrInvoicedByBU(long customerId,
                                                     long _selectedBusinessUnitId,
                                                     boolean processed,
                                                     boolean invoiced) throws ServerArchipelException;

    /**
     * User-group form of the same check.
     */
    public boolean isCustomerProcessedOrInvoicedByBUPerUserGroup(long customerId,
                                                                 long userGroupId) throws ServerArchipelException;

    /**
     * The address type is passed as a String.
     */
    public Address getAddressForCustomer(long customerId,
                                         String addressType) throws ServerArchipelException;

    /**
     * Both a business unit id and a customer id are given.
     */
    public ArrayList getAllCustomersProcessedAndInvoicedByBU(long businessUnitID,
                                                             long theCustomerId) throws ServerArchipelException;

    /*
     * Gets the PLPCs of the customer that have the customer cost specification
     * and returns the count
     */
    public int getCountCustomerCostSpecificationForPLPC(long customerID,
                                                        long customerCostSpecificationID) throws ServerArchipelException;

    /*
     * Gets the Active PLPCs of the customer that have the customer cost specification
     * and returns the count
     */
    public int getCountCustomerCostSpecificationForActive(long customerID,
                                                          long customerCostSpecificationID) throws ServerArchipelException;

    /**
     * True when the customer pays for others.
     */
    public boolean isPayByCustomerForOthers(long customerID) throws ServerArchipelException;

    /*
     * Returns the CSV file Separator as it is configured for the given Customer
     */
    public String getCsvFileSeparatorByCustomerNo(long customerNo) throws ServerArchipelException;

    /*
     * Check if customer is configured to export delivery notes to CSV format 
     */
    public boolean isExportDeliveryNotesToCSV(long customerNumber) throws ServerArchipelException;

    /*
     * Get Customer by CustomerNumber only if there are any LCT Transactions saved for it
     */
    public Customer getCustomerForLCTTransaction(String customerNumber,
                                                 ABSResourceBundle bundle) throws ServerArchipelException;

    /*
     * Get Customer by CustomerNumber only if it is Active or there are any LCT Transactions saved for it
     */
    public Customer getCustomerForLCTTransaction(String customerNumber,
                                                 ABSResourceBundle bundle,
                                                 boolean gv_activeOnly) throws ServerArchipelException;

    /*
     *  Return customer number of the internal customer that has the highest customer number
     */
    public long getHighstCustNoForInternalBU(long internalBusinessUnitID,
                                             long exceptCustomerNumber) throws ServerArchipelException;

    /*
     * Return customer information needed to lock page access to UOS
     */
    public PersistentObject getCustomerInfoForCostCenter(long customerId) throws ServerArchipelException;

    /**
     * Five ids, all long and all positional. Swapping any of them compiles silently.
     */
    public boolean existCOGItemsInCirculation(long customerId,
                                              long debtorID,
                                              long masterAccountID,
                                              long commonCustomerID,
                                              long otherCustomerID) throws ServerArchipelException;

    /**
     * Loads customer info for CCT.
     */
    public Customer loadCustInfoForCCT(long customerId) throws ServerArchipelException;

    /**
     * Filters by SelectionCriteria.
     */
    public ArrayList getCustomersForNewSortSession(SelectionCriteria criteria) throws ServerArchipelException;

    /**
     * Loads into the invoice header in place.
     */
    public void loadCustomerInfoForInvoiceHeader(InvoiceHeader invHeader) throws ServerArchipelException;

    /**
     * Returns a Customer as well as taking one. Callers should use the returned object.
     */
    public Customer loadCustomerGarmentDispenserAndLockerManagement(Customer customer) throws ServerArchipelException;

    /**
     * Master account lookup.
     */
    public Customer getCustomerInfoMasterAcc(long customerId) throws ServerArchipelException;

    /*
     * Get how many deliverTo customers (excluding external ones) for the pay by have transactions of type -tr. If > 0 return the 'workorderType id'
     */
    public int getOutstandingWOTypePerCustomer(long customerID) throws ServerArchipelException;

    /**
     * Typed list result. Two flags limit the result to active and to invoiced customers.
     */
    public ArrayList<Customer> getAllPayByCustomers(long debtorId,
                                                    int payByType,
                                                    boolean gv_activeOnly,
                                                    boolean gv_invoiceOnly) throws ServerArchipelException;

    /**
     * Loads into the given Customer in place.
     */
    public void loadCustomerInfoForPackingNote(Customer customer) throws ServerArchipelException;

    /**
     * Exports the given customer and contact together.
     */
    public void export_AxaptaDK(Customer customer,
                                Contact contact) throws ServerArchipelException;

    /**
     * Loads in place.
     */
    public void loadCustomerInfoForInsuranceCompany(Customer customer) throws ServerArchipelException;

    /**
     * Takes a raw list of debtor ids.
     */
    public ArrayList getCustomersForClientExcessAmountInvoice(ArrayList customers) throws ServerArchipelException;

    /**
     * Returns a raw HashMap keyed per customer.
     */
    public HashMap getInvoicesPerCustomerForClientExcessAmount(ArrayList customers) throws ServerArchipelException;

    /**
     * Returns the debtor as a Customer.
     */
    public Customer getDebtorForCustomer(long customerId) throws ServerArchipelException;

    /*
     * get the default BU of a customer
     */
    public BusinessUnit getCustomerDefalutBU(long customerId) throws ServerArchipelException;

    /*
     *  Get the necessary customer's details for the workorder
     */
    public Customer getCustomerMinimalInfoForWO(long customerId) throws ServerArchipelException;

    /*
     *  Used for the Workorder type fse, to put a mandatory in combination with the selected workorderType
     */
    public boolean isCustomerRelatedSetUpForWorkorder(long customerNo) throws ServerArchipelException;

    /*
     *  Get the customer's returnFreeOfCharge boolean field
     */
    public boolean getCleanReturnFreeOfCharge(long customerId) throws ServerArchipelException;

    /*
     *  Get minimum of an maximum value of the customer number.
     *  
     *  min = true -> min value
     *  min = false -> max value
     */
    public Customer getMinMaxCustomer(boolean min,
                                      boolean processedBusinessUnit,
                                      boolean invoicedBusinessUnit,
                                      long businessUnitId,
                                      boolean onlyDebtors,
                                      boolean defaultBU,
                                      boolean onlyActive,
                                      long invoiceFrequencyID,
                                      boolean onlyConsolidatedInvoice,
                                      boolean filterForNullCluster,
                                      boolean defaultOrInvoicedBU,
                                      SelectionCriteria criteria,
                                      boolean filterInvBUOrNotCA) throws ServerArchipelException;

    /*
     *  Returns the invoicing priorities, or -1 if the customer does not have any
     */
    public int getCustomerSortingPriority(long customerId) throws ServerArchipelException;

    /**
     * Keyed by SIC code id.
     */
    public ArrayList getCustomersPerSicCode(long sicCodeId) throws ServerArchipelException;

    /**
     * Returns the default business unit as an id. The BusinessUnit form is getCustomerDefalutBU.
     */
    public long getCustomerDefaultBusinessUnitID(long gv_customerId) throws ServerArchipelException;

    /*
     *  return true if the customer is visitorBudget or artileBudget
     */
    public boolean isWearerGarmentBudget(long customerId) throws ServerArchipelException;

    /*
     *  Get default plant of a customer
     */
    public long getCustomerPlantID(long customerId) throws ServerArchipelException;

    /**
     * Adds a special price list for the customer.
     */
    public void addCustomerSpecialPriceList(long customerId) throws ServerArchipelException;

    /**
     * A second method with a similar name returns info rather than customers.
     */
    public ArrayList getCustomersWithSpecialScan(long businessUnitId) throws ServerArchipelException;

    /**
     * Overloaded below, with a customer number and scan type.
     */
    public ArrayList getCustomersWithSpecialScanInfo(long businessUnitId) throws ServerArchipelException;

    /*
     * Get info for customer long name, code, code2,GR contract, in order to calculate the GA Final price Offer
     */
    public ArrayList getCustomerInfoForAspect4(long customerId) throws ServerArchipelException;

    /*
     * if value is false, load billTo Customer even if easudit is set as debtor
     */
    public void loadCustomerDetails(PersistentObject po,
                                    boolean showEasyAuditDetails) throws ServerArchipelException;

    /**
     * General customer load by id.
     */
    public Customer getCustomerInfo(long custId) throws ServerArchipelException;

    /**
     * Locker main-customer check.
     */
    public boolean existsCustomersForLockerMainCustomer(long customerId) throws ServerArchipelException;

    /**
     * Takes both the sub and the main customer id.
     */
    public boolean existsCustomersForLockerSubCustomer(long subCustomerId,
                                                       long mainCustomerId) throws ServerArchipelException;

    /**
     * Despite the exists prefix, this returns an ArrayList. An overload adds a business unit id.
     */
    public ArrayList existsRoutesForLockerSubCustomer(long customerId) throws ServerArchipelException;

    /**
     * Returns an ArrayList. An overload adds a business unit id.
     */
    public ArrayList existsRoutesForLockerMainCustomer(long mainCustId) throws ServerArchipelException;

    /**
     * Keyed by the main customer id.
     */
    public boolean areLockersLinkedToSubCustomer(long mainCustId) throws ServerArchipelException;

    /**
     * The docType parameter limits which lockers are unlinked.
     */
    public void unlinkLockersForSubCustomer(long mainCustId,
                                            int docType) throws ServerArchipelException;

    /**
     * Returns typed code and description pairs.
     */
    public ArrayList<DTOCodeDesc> existsConnectedDeliveryPointsForSubCustomer(long subCustomerID) throws ServerArchipelException;

    /**
     * Returns a boolean, keyed by customer id.
     */
    public boolean existsCustomersForBUPerUserGroup(long customerId) throws ServerArchipelException;

    /**
     * Business-unit-scoped overload.
     */
    public ArrayList existsRoutesForLockerSubCustomer(long subCustId,
                                                      long businessUnitId) throws ServerArchipelException;

    /**
     * Business-unit-scoped overload.
     */
    public ArrayList existsRoutesForLockerMainCustomer(long mainCustId,
                                                       long businessUnitId) throws ServerArchipelException;

    /*
     * Get customer record timestamp and last modified by user name
     */
    public ArrayList loadTimestampAndSysuser(long customerId) throws ServerArchipelException;

    /*
     * Check if the route + delivery point combination exists for the main customer (the delivery point's customer, not the sub customer)
     * 
     * Return the found DTORoute
     */
    public DTORoute findRouteAtMainCustomer(long subCustomerID,
                                            long routeId,
                                            long deliveryPointID) throws ServerArchipelException;

    /*
     * Check if the route exists for the sub customer
     * 
     * Return the found DTORoute
     */
    public DTORoute findRouteAtSubCustomer(long mainCustomerID,
                                           long subCustRouteId) throws ServerArchipelException;

    /**
     * Returns a path String for the file id.
     */
    public String getPathToOpenFile(long customerID) throws ServerArchipelException;

    /**
     * The flag limits the update to active customers.
     */
    public void updateAllCustomersForCurrentPlant(long plantId,
                                                  boolean excludedFromScrutiny) throws ServerArchipelException;

    /*
     * Monitor hasClean setting for the customer
     */
    public boolean getCustomerReturnCleanPerPLPC(long customerId) throws ServerArchipelException;

    /**
     * Typed result. The number range is given as Strings, with page_status and exportType as ints.
     */
    public ArrayList<Customer> getAllActiveCustomersProcessedByBUHavingDVAndNotHavingRSID(Date selectDate,
                                                                                          long selectedBUId,
                                                                                          long plantId,
                                                                                          String customerNumberFrom,
                                                                                          String customerNumberTo,
                                                                                          int page_status,
                                                                                          int exportType) throws ServerArchipelException;

    /**
     * An overload adds includeDebtor.
     */
    public Customer getCustomerDetailsForUniqueItem(long customerId) throws ServerArchipelException;

    /**
     * Adds a plant id and an inactive-business-unit flag to the four-argument form. Positional
     * longs must keep their order.
     */
    public ArrayList getAllActiveCustomersProcessedByBU(Date selectDate,
                                                        long selectedBU,
                                                        long plantId,
                                                        long customerNumberFromId,
                                                        long customerNumberToId,
                                                        boolean gv_includeInactiveBU) throws ServerArchipelException;

    /**
     * Loads grades into the given Customer.
     */
    public void loadCustomerGrades(Customer cust) throws ServerArchipelException;

    /**
     * Returns a LACustomerDTO and also takes one.
     */
    public LACustomerDTO loadLACustomer(LACustomerDTO customerDTO) throws ServerArchipelException;

    /**
     * Returns a GACustomerDTO and also takes one.
     */
    public GACustomerDTO loadGACustomer(GACustomerDTO customerDTO) throws ServerArchipelException;

    /**
     * Overload keyed by customer number, subcontractor, and scan type.
     */
    public ArrayList getCustomersWithSpecialScanInfo(long gv_customerNo,
                                                     long subContractor,
                                                     int scanType) throws ServerArchipelException;

    /**
     * Returns the time zone difference as a long, keyed by customer number.
     */
    public long getTimeZoneHrsDiff(long customerNumber) throws ServerArchipelException;

    /**
     * The employment type narrows the result.
     */
    public ArrayList loadCustomersForMoveWearerEmployment(long custId,
                                                          long webUserID) throws ServerArchipelException;

    /*
     * Counts how many moveTo cost Center are connected to a customer
     * Add webUserId so that in web if costcenter customer does not have users the check is ignored
     */
    public int countMoveToCostCentersForCustomerWebUserCount(long custId,
                                                             long webUserId) throws ServerArchipelException;

    /**
     * The parameter is a customer id despite its prefix.
     */
    public boolean isRelatedCommonCustomer(long commonCustomerID) throws ServerArchipelException;

    /**
     * The customer is loaded in place.
     */
    public void loadDetailForWeb(Customer customer) throws ServerArchipelException;

    /**
     * Keyed by customer number.
     */
    public ArrayList getDebtorMAAndBonusCustomer(long custNo) throws ServerArchipelException;

    /**
     * Four EDI flags in a fixed positional order.
     */
    public void updateCustomerEdiValues(long ediInfoID,
                                        boolean edi_AttachPDF,
                                        boolean edi_ExeptExportUndeclared,
                                        boolean edi_ExportWeightsOnLine,
                                        boolean edi_ExportWeightsOnHeader) throws ServerArchipelException;

    /**
     * The replaced customer id comes first, then the original.
     */
    public void updateCustomerForReplacedPerson(long replacedCustomerId,
                                                long originalCustomerId) throws ServerArchipelException;

    /**
     * The flag controls whether debtor data is included.
     */
    public Customer getCustomerDetailsForUniqueItem(long customerId,
                                                    boolean includeDebtor) throws ServerArchipelException;

    /**
     * Converts an id to a customer number.
     */
    public long getCustomerNumberById(long customerId) throws ServerArchipelException;

    /*
     * Check for each customer in this busines unit if it has PLPCs that have Web Planned Modes on Scheduling Dept. Info
     */
    public ArrayList<Customer> getAllCustomersWithWebPlannedData(long webUserID) throws ServerArchipelException;

    /**
     * The subcontractor is an int id, keyed by customer number.
     */
    public void updateCustomerSubContractor(int subContractorId,
                                            long customerNumber) throws ServerArchipelException;

    /*
     * boolean = 1 means that the customer is a debtor 
     */
    public boolean isCustDebtor(long custNo) throws ServerArchipelException;

    /**
     * Reports whether the customer has an address.
     */
    public boolean existsCustomerWithAddress(long addressID) throws ServerArchipelException;

    /**
     * Keyed by delivery point id.
     */
    public Customer getCustomerForDeliveryPoint(long deliveryPointID) throws ServerArchipelException;

    /**
     * Typed list of DTONumber.
     */
    public List<DTONumber> findAllCustomersForProcessBuffer(long plantId) throws ServerArchipelException;

    /**
     * Reports whether the customer uses the return-same-container setting.
     */
    public boolean isReturnSameContainer(long gv_customerId) throws ServerArchipelException;

    /**
     * Returns the number of Variable Services for the Parent SubContract for the given Customer.
     */
    public int getVariableServicesForCustomer(long customerNo) throws ServerArchipelException;

    /**
     * Filtered by plant and product group.
     */
    public List<DTONumber> findCustomersForProcessBufferWithFilterOnProductGroup(long plantId,
                                                                                 long productGroupId) throws ServerArchipelException;

    /**
     * Filtered by plant and product.
     */
    public List<DTONumber> findCustomersForProcessBufferWithFilterOnProduct(long plantId,
                                                                            long productId) throws ServerArchipelException;

    /**
     * Filtered by plant, product, and size.
     */
    public List<DTONumber> findCustomersForProcessBufferWithFilterOnProductAndSize(long plantId,
                                                                                   long productId,
                                                                                   long sizeId) throws ServerArchipelException;

    /**
     * Returns a java.sql.Date.
     */
    public Date getLastInvoiceDate(long customerId) throws ServerArchipelException;

    /**
     * The parameter is named invId, not a customer id. Returns a code String.
     */
    public String getCustomerLanguageCode(long invId) throws ServerArchipelException;

    /*
     * load the customer fruitRealLifeComplaintEmail & useGarmentAndLinen fields
     */
    public void loadCustReturnGarmentAndLinen(Customer cust) throws ServerArchipelException;

    /**
     * Fill the parameters of the prepared statement with data from sc criteria
     */
    public abstract void doBindVariables(int nr,
                                         PreparedStatement stm,
                                         SelectionCriteria sc) throws SQLException;

    /*
     * Based on the given lastSyncDate, returns list of visit route plan customers for the user's selected raUserGroup forVisit UOS and null visit route UOS.
     */
    public List<CustomerDTO> getAllCustomersForRa(String plantName,
                                                  MobileDevice mobileDevice,
                                                  Date syncDate) throws ServerArchipelException;

    /*
     *  Returns true if the customer.fullPaymentOnDelivery
     *  For pda
     */
    public boolean isCustomerFullPaymentOnDelivery(long mg_customerId) throws ServerArchipelException;

    /*
     * Checks if the selected customer (Deliver To)and Department is delivered on the delivery type provided
     */
    public List<Day> getDeliveryDaysForCustomerAndDepartment(long customerID,
                                                             long departmentID,
                                                             int typeOfMerchandise) throws ServerArchipelException;

    /**
     * Returns two numbers wrapped in a DTONumber2.
     */
    public DTONumber2 getChargeRepairsAndRepairsCOG(long customerNo) throws ServerArchipelException;

    /**
     * Keyed by customer number.
     */
    public boolean getUseProdSizeSurchargePricing(long customerNo) throws ServerArchipelException;

    /**
     * Returns an int setting, keyed by customer number.
     */
    public int getCustomerGarmentInsurance(long customerNo) throws ServerArchipelException;

    /*
     * returns 0, 1 or 2
     */
    public int getSendInvoiceTo(Customer c) throws ServerArchipelException;

    /**
     * The product list lines that end within the period, of the customers numbered within the range, of the products
     * coded within the range and of the customers of the invoice clusters coded within the range (each range when
     * given), by customer number and product code: id, customer number, product code, end date.
     */
    public ArrayList<Object[]> getProductListLinesToRenew(Date fromDate, Date toDate, long minCustomerNo, long maxCustomerNo, String minProduct,
                                                          String maxProduct, String minCluster, String maxCluster) throws ServerArchipelException;

    /**
     * The product list line runs until the date.
     */
    public void renewProductListLine(long productListPerCustomerID, Date dateInactive) throws ServerArchipelException;
}
