/*
 * Validates and stores customer product-list entries (ProductListPerCustomer, PLPC) sent through a
 * web-service request, or returns existing entries when the request only retrieves them. After
 * injection, the instance copies plant system settings and module licences into fields; these
 * fields drive many of the checks in processProductListPerCustomer. That method handles the
 * request items in order. For each item it resolves the customer, product, size and finishing
 * method, then finds or builds the PLPC. It validates and applies each field, then rent, wash,
 * replacement and sales prices, discounts, mat ordering info and mat colours, and finally creates
 * or updates through contractService and pdPrices. All items share one transaction, so a failure
 * on any item rolls back every item, and the finally block always builds the logged response.
 */
package obvatia.bl.webservice.blweb;

import obvatia.bl.HelperService;
import obvatia.bl.contract.Competitor;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerRentDiscount;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.CustomerReplacementPrice;
import obvatia.bl.customer.CustomerSalesPrice;
import obvatia.bl.customer.CustomerWashDiscount;
import obvatia.bl.customer.CustomerWashPrice;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DefResidualValueScheme;
import obvatia.bl.customer.DeliveryDay;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.GainLostReason;
import obvatia.bl.customer.MatColor;
import obvatia.bl.customer.MatOrderingInfo;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.customer.SeasonType;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.FinishingCode;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Color;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.WashingProcess;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.bl.webservice.process.ProcessProductListPerCustomer;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest.MatColorType;
import obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest.ProductDeliveryDayType;
import obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest.ProductListPerCustomerType;
import obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest.RentDiscountType;
import obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest.RentPriceType;
import obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest.ReplacementPriceType;
import obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest.SalesPriceType;
import obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest.WashDiscountType;
import obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest.WashPriceType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup of this bean a fresh instance, so the settings, module flags
 * and cached default quality grade are read for the plant of that instance's session and are never
 * shared with other instances.
 */
@Service
@Scope("prototype")
public class InterfaceBOSProductListPerCustomer extends InterfaceBOSGenericWebSrv
{

    /**
     * Filled lazily by getDefaultMatQualityGrade the first time a mat is sent without a grade,
     * then reused for the rest of this instance's life; it stays null until that happens.
     */
    private QualityGrade cachedDefaultMatQualityGrade;

    /**
     * True only when CHARGEWASHCOGCHG/WEEK reads as Y and CHANGESWEEKRELATEDTOMAX equals 2; in
     * retrieve mode it is passed to plpc.isCOGEnabled to choose the price type for the wash
     * discount lookup.
     */
    private boolean ssCogEnabled;
    /**
     * The values 3 and 5 suppress both the rent price block and the rent discount block; this
     * falls back to 0 when the setting cannot be read.
     */
    private int sysGarmentRentSpecification;
    /**
     * When false, a DateInactive earlier than the current date is rejected with PLC016; when true,
     * past end dates are accepted.
     */
    private boolean sysAllowPastEndDate;
    /**
     * The five billing flags here gate billing methods 1 to 5 in the billing-method switch; a
     * method whose flag is false is rejected with PLC018 and the name of the missing setting.
     */
    private boolean sysBill1FlatRatedRent;
    private boolean sysBill2RentBasedOnMin;
    private boolean sysBill3CircInv;
    private boolean sysBill4PieceRentOnly;
    private boolean sysBill5Lease;
    /**
     * When 0, RentPricePerFrequency set to true is rejected whenever the entry's
     * DelayedEvenExchange is not 0.
     */
    private int sysAllowFreqRelatedPrice;
    /**
     * Together with sysChangesWeekRelatedToMax equal to 2 and ChangesPerWeek on the entry, this
     * makes 3 the default ChargeWashesOnlyForCOG and the only case where 3 is accepted for billing
     * methods 1 and 5.
     */
    private boolean sysChargeWashCogChgWeek;
    private int sysChangesWeekRelatedToMax;
    /**
     * When 0, PriceUsage is forced to 0; values 1 to 3 become the PriceUsage of a new
     * billing-method-3 entry whose request omits it.
     */
    private int sysBill3PriceType;
    /**
     * Required to be true before InventoryBillingType 3 is accepted.
     */
    private boolean sysRecordOnsiteInventory;
    /**
     * Holds the float setting truncated toward zero, for example 37.9 becomes 37; it is the
     * default PercAfterDepreciation and is stored as-is on new entries outside the
     * billing-method-3 branch.
     */
    private int sysPercAfterDepreciation;
    /**
     * Default for InvWashBasedOnSoil when the request leaves it unset and the entry qualifies for
     * soil-based wash invoicing.
     */
    private boolean sysInvWashOnSoilCount;
    /**
     * When true and DelayedEvenExchange is not 0, delivery days come from the request and are
     * checked against the customer's days; otherwise the customer's list is used unchanged.
     */
    private boolean sysDeliveryDaysUs;
    /**
     * When true, QtyFreeOfCharge and FreeQtyFrequency are not taken from the request; new entries
     * get 0.
     */
    private boolean sysFreeOfChargeInCplPerDate;
    /**
     * Only when true is a supplied SalesEmployeeNumber looked up; when false, a supplied number
     * leads to the salesperson being set to null.
     */
    private boolean sysKeepSalesPerson;
    /**
     * Default SRC method for linen products whose AutoReplacement is not 0; a request value still
     * overrides it.
     */
    private int sysReplacementMethod;
    /**
     * Default SRC frequency for SRC methods 2 and 3; it must lie between 1 and 3, so a setting of
     * 0 makes an omitted SRCFrequency fail with ABS005.
     */
    private int sysSrcFrequency;
    /**
     * Default for OnSiteInventoryCount when the request does not set it.
     */
    private boolean sysDefaultOnSiteInvCount;
    /**
     * A value of 0 forces ChargeResValueNewOnly to false; a value of 1 makes true its default.
     */
    private int sysChargeResValueForGrade;
    /**
     * Module UNDERUSE; it is passed to plpc.getRentType when the type of rent for a new rent
     * discount is chosen.
     */
    private boolean hasUnderuse;
    /**
     * Module AUTOREPLACEDIFFERENCE; without it, AutoReplacementDifference from the request is
     * never applied.
     */
    private boolean hasModuleAutoReplaceDifference;
    /**
     * Module WASHCHANGESPERWEEK; it lets billing method 5 with ChangesPerWeek take ChargeOverUse
     * from the request.
     */
    private boolean hasModuleWashChangesPerWeek;
    /**
     * Module INVOICEPERACTIVITY; required together with the customer's split-per-activity flag for
     * InvoiceFrequencyRelatedRentPrice.
     */
    private boolean hasModuleInvoicePerActivity;
    /**
     * Module MATSTORAGE; it allows SpecificPutUpType 4 and enables the quit-material check when an
     * existing entry's end date moves.
     */
    private boolean hasMatStorage;
    /**
     * Module PACKERS; required for SpecificPutUpType 5.
     */
    private boolean hasPackers;
    /**
     * Module BUDGETCONTROL; without it BudgetRelevant is forced to false.
     */
    private boolean hasBudgetControl;
    /**
     * Module WEARERGARMENTSBUDGET; with the customer's flag it enables validation of
     * WearerGarmentsBudgetValue.
     */
    private boolean hasWearerGarmentsBudget;
    /**
     * Module SRCRENT; with a non-zero SRC method it allows SRCChargeRent to be taken from the
     * request.
     */
    private boolean hasSrcRent;
    /**
     * Module DEPOSITSTOCK; one of four conditions that must all hold before DepositStockAllowed
     * can be true.
     */
    private boolean hasDepositStock;

    /**
     * Runs after Spring has injected the fields, so the inherited session is available here; both
     * readers use the plant of the session's current business unit, the settings reader with the
     * Plant object and the module reader with its code.
     */
    @PostConstruct
    private void initialize() {
        readSystemSettings(session.getCurrentBusinessUnit().getPlant());
        readModules(session.getCurrentBusinessUnit().getPlant().getCode());
    }
    
    /**
     * Wraps each module lookup in its own try, so a failing lookup is logged and leaves its flag
     * false while the remaining modules are still read.
     */
    private void readModules(String plantCode) {
        try {
             hasUnderuse = AppServer.getInstance().hasModule(plantCode, "UNDERUSE");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error checking module UNDERUSE for plant "+plantCode);
            hasModuleAutoReplaceDifference = false;
        }
        try {
             hasModuleAutoReplaceDifference = AppServer.getInstance().hasModule(plantCode, "AUTOREPLACEDIFFERENCE");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error checking module AUTOREPLACEDIFFERENCE for plant "+plantCode);
            hasModuleAutoReplaceDifference = false;
        }
        try {
             hasModuleWashChangesPerWeek = AppServer.getInstance().hasModule(plantCode, "WASHCHANGESPERWEEK");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error checking module WASHCHANGESPERWEEK for plant "+plantCode);
            hasModuleWashChangesPerWeek = false;
        }
        try {
             hasModuleInvoicePerActivity = AppServer.getInstance().hasModule(plantCode, "INVOICEPERACTIVITY");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error checking module INVOICEPERACTIVITY for plant "+plantCode);
            hasModuleInvoicePerActivity = false;
        }
        try {
             hasMatStorage = AppServer.getInstance().hasModule(plantCode, "MATSTORAGE");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error checking module MATSTORAGE for plant "+plantCode);
            hasMatStorage = false;
        }
        try {
             hasPackers = AppServer.getInstance().hasModule(plantCode, "PACKERS");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error checking module PACKERS for plant "+plantCode);
            hasPackers = false;
        }
        try {
             hasBudgetControl = AppServer.getInstance().hasModule(plantCode, "BUDGETCONTROL");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error checking module BUDGETCONTROL for plant "+plantCode);
            hasBudgetControl = false;
        }
        try {
             hasWearerGarmentsBudget = AppServer.getInstance().hasModule(plantCode, "WEARERGARMENTSBUDGET");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error checking module WEARERGARMENTSBUDGET for plant "+plantCode);
            hasWearerGarmentsBudget = false;
        }
        try {
             hasSrcRent = AppServer.getInstance().hasModule(plantCode, "SRCRENT");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error checking module SRCRENT for plant "+plantCode);
            hasSrcRent = false;
        }
        try {
             hasDepositStock = AppServer.getInstance().hasModule(plantCode, "DEPOSITSTOCK");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error checking module DEPOSITSTOCK for plant "+plantCode);
            hasDepositStock = false;
        }        
    }
    
    /**
     * Reads each system setting in its own try, so one missing setting does not stop the rest. A
     * failure logs the plant code, or the text "null" when no plant is given, and falls back to
     * false or 0. The combined ssCogEnabled flag falls back to false without a log entry.
     */
    private void readSystemSettings(Plant plant) {
        try {
            // The && short-circuits, so CHANGESWEEKRELATEDTOMAX is not read when the boolean
            // setting is false; if either read throws, the combined flag becomes false.
            ssCogEnabled = (obvatia.bl.session.AppServer.getInstance().getBooleanSettingValue(plant, "CHARGEWASHCOGCHG/WEEK")) && (obvatia.bl.session.AppServer.getInstance().getIntSettingValue(plant, "CHANGESWEEKRELATEDTOMAX") == 2);
        } catch(Exception ex) {
            ssCogEnabled = false;
        }
        try {
            sysGarmentRentSpecification     = obvatia.bl.session.AppServer.getInstance().getIntSettingValue(plant, "GARMENTRENTSPECIFICATION");
        } catch(Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Cannot find systemsetting GARMENTRENTSPECIFICATION for plant "+(plant==null?"null":plant.getCode()));
            sysGarmentRentSpecification = 0;
        }
        try {
            sysAllowPastEndDate             = obvatia.bl.session.AppServer.getInstance().getBooleanSettingValue(plant, "ALLOWPASTENDDATE");
        } catch(Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Cannot find systemsetting ALLOWPASTENDDATE for plant "+(plant==null?"null":plant.getCode()));
            sysAllowPastEndDate = false;
        }
        try {
            sysBill1FlatRatedRent           = obvatia.bl.session.AppServer.getInstance().getBooleanSettingValue(plant, "BILL1FLATRATEDRENT");
        } catch(Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Cannot find systemsetting BILL1FLATRATEDRENT for plant "+(plant==null?"null":plant.getCode()));
            sysBill1FlatRatedRent = false;
        }
        try {
            sysBill2RentBasedOnMin          = obvatia.bl.session.AppServer.getInstance().getBooleanSettingValue(plant, "BILL2RENTBASEDONMIN");
        } catch(Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Cannot find systemsetting BILL2RENTBASEDONMIN for plant "+(plant==null?"null":plant.getCode()));
            sysBill2RentBasedOnMin = false;
        }
        try {
            sysBill3CircInv                 = obvatia.bl.session.AppServer.getInstance().getBooleanSettingValue(plant, "BILL3CIRCULATINGINV");
        } catch(Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Cannot find systemsetting BILL3CIRCULATINGINV for plant "+(plant==null?"null":plant.getCode()));
            sysBill3CircInv = false;
        }
        try {
            sysBill4PieceRentOnly           = obvatia.bl.session.AppServer.getInstance().getBooleanSettingValue(plant, "BILL4PIECERENTONLY");
        } catch(Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Cannot find systemsetting BILL4PIECERENTONLY for plant "+(plant==null?"null":plant.getCode()));
            sysBill4PieceRentOnly = false;
        }
        try {
            sysBill5Lease                   = obvatia.bl.session.AppServer.getInstance().getBooleanSettingValue(plant, "BILL5LEASE");
        } catch(Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Cannot find systemsetting BILL5LEASE for plant "+(plant==null?"null":plant.getCode()));
            sysBill5Lease = false;
        }
        try {
            sysAllowFreqRelatedPrice        = obvatia.bl.session.AppServer.getInstance().getIntSettingValue(plant, "ALLOWFREQRELATEDPRICE");
        } catch(Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Cannot find systemsetting ALLOWFREQRELATEDPRICE for plant "+(plant==null?"null":plant.getCode()));
            sysAllowFreqRelatedPrice = 0;
        }
        try {
            sysChargeWashCogChgWeek         = obvatia.bl.session.AppServer.getInstance().getBooleanSettingValue(plant, "CHARGEWASHCOGCHG/WEEK");
        } catch(Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Cannot find systemsetting CHARGEWASHCOGCHG/WEEK for plant "+(plant==null?"null":plant.getCode()));
            sysChargeWashCogChgWeek = false;
        }
        try {
            sysChangesWeekRelatedToMax      = obvatia.bl.session.AppServer.getInstance().getIntSettingValue(plant, "CHANGESWEEKRELATEDTOMAX");
        } catch(Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Cannot find systemsetting CHANGESWEEKRELATEDTOMAX for plant "+(plant==null?"null":plant.getCode()));
            sysChangesWeekRelatedToMax = 0;
        }
        try {
            sysBill3PriceType               = obvatia.bl.session.AppServer.getInstance().getIntSettingValue(plant, "BILL3PRICETYPE");
        } catch(Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Cannot find systemsetting BILL3PRICETYPE for plant "+(plant==null?"null":plant.getCode()));
            sysBill3PriceType = 0;
        }
        try {
            sysRecordOnsiteInventory        = obvatia.bl.session.AppServer.getInstance().getBooleanSettingValue(plant, "RECORDONSITEINVENTORY");
        } catch(Exception e) {    
            ExceptionHandlerServer.handleWithLogOnly(e, "Cannot find systemsetting RECORDONSITEINVENTORY for plant "+(plant==null?"null":plant.getCode()));
            sysRecordOnsiteInventory=false;
        }
        try {
            // The float setting may come back null, which maps to 0; a non-null value is
            // truncated, so 12.75 becomes 12.
            Float f = obvatia.bl.session.AppServer.getInstance().getFloatSettingValue(plant, "PERCAFTERDEPRECIATION");
            sysPercAfterDepreciation        = (f!=null)? f.intValue() : 0;
        } catch(Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Cannot find systemsetting PERCAFTERDEPRECIATION for plant "+(plant==null?"null":plant.getCode()));
            sysPercAfterDepreciation = 0;
        }
        try {
            sysInvWashOnSoilCount           = obvatia.bl.session.AppServer.getInstance().getBooleanSettingValue(plant, "INVWASHBASEDONSOILCOUNT");
        } catch(Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Cannot find systemsetting INVWASHBASEDONSOILCOUNT for plant "+(plant==null?"null":plant.getCode()));
            sysInvWashOnSoilCount = false;
        }
        try {
            sysDeliveryDaysUs           = obvatia.bl.session.AppServer.getInstance().getBooleanSettingValue(plant, "DELIVERYDAYS_US");
        } catch(Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Cannot find systemsetting DELIVERYDAYS_US for plant "+(plant==null?"null":plant.getCode()));
            sysDeliveryDaysUs=false;
        }
        try {
            sysFreeOfChargeInCplPerDate     = obvatia.bl.session.AppServer.getInstance().getBooleanSettingValue(plant, "FREEOFCHARGEINCPLPERDATE");
        } catch(Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Cannot find systemsetting FREEOFCHARGEINCPLPERDATE for plant "+(plant==null?"null":plant.getCode()));
            sysFreeOfChargeInCplPerDate = false;
        }
        try {
            sysKeepSalesPerson              = obvatia.bl.session.AppServer.getInstance().getBooleanSettingValue(plant, "KEEPSALESPERSON");
        } catch(Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Cannot find systemsetting KEEPSALESPERSON for plant "+(plant==null?"null":plant.getCode()));
            sysKeepSalesPerson = false;
        }
        try {
            sysReplacementMethod            = obvatia.bl.session.AppServer.getInstance().getIntSettingValue(plant, "REPLACEMENTMETHOD");
        } catch(Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Cannot find systemsetting REPLACEMENTMETHOD for plant "+(plant==null?"null":plant.getCode()));
            sysReplacementMethod = 0;
        }
        try {
            sysSrcFrequency                 = obvatia.bl.session.AppServer.getInstance().getIntSettingValue(plant, "SRCFREQUENCY");
        } catch(Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Cannot find systemsetting SRCFREQUENCY for plant "+(plant==null?"null":plant.getCode()));
            sysSrcFrequency = 0;
        }
        try {
            sysDefaultOnSiteInvCount        = obvatia.bl.session.AppServer.getInstance().getBooleanSettingValue(plant, "DEFAULTONSITEINVCOUNT");
        } catch(Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Cannot find systemsetting DEFAULTONSITEINVCOUNT for plant "+(plant==null?"null":plant.getCode()));
            sysDefaultOnSiteInvCount = false;
        }
        try {
            sysChargeResValueForGrade       = obvatia.bl.session.AppServer.getInstance().getIntSettingValue(plant, "CHARGERESVALUEFORGRADE");
        } catch(Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Cannot find systemsetting CHARGERESVALUEFORGRADE for plant "+(plant==null?"null":plant.getCode()));
            sysChargeResValueForGrade = 0;
        }
    }
    
    /**
     * Handles every ProductListPerCustomerType in plpcList according to the header's transaction
     * type and returns the XML response. Retrieve mode collects a three-element list per item; add
     * and update modes collect the stored PLPC IDs. An explicit commit follows the last item, so
     * if the seventh of ten items fails, none of them is stored. Web-service errors keep their
     * code and messages, while other exceptions become a generic "Error". After an error the
     * returned response is empty, or the XML built from null when createWebServiceLog is set.
     */
    @AbsTransactional(doCommit=true)
    public String processProductListPerCustomer(Session session,List plpcList, ABSServiceHeader header) throws ServerArchipelException {

        String           response                       = "";
        // Stays "OK" unless one of the catch blocks switches it to "ERROR".
        String           returnCode                     = "OK";
        // The error fields stay null on success and are filled only in the catch blocks before the
        // finally block logs them.
        String           errorCode                      = null;
        String           errorMessage                   = null;
        String           errorMessageDetailed           = null;
        // Holds three-element lists (plpc, mat ordering info, mat colours) in retrieve mode and
        // PLPC IDs otherwise; convertToXML receives the mode so it can read the matching shape.
        ArrayList        plpcResultList                 = new ArrayList();

        try {
            // Runs inside the try, so any exception it raises is turned into an error response,
            // with rollback, by the catch blocks.
            initializeWebServiceForUsage(hasWS_PLPC,"WS_PLPC");

            // One timestamp serves the whole batch: it is the default DateActive, the lower bound
            // for DateInactive, the date for the master-account lookup and the default start date
            // of prices and discounts.
            java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());

            // A create-or-update header makes both addMode and updateMode true, which the
            // existence checks below read as "create when missing, update when present".
            boolean addMode = isAddMode(header, -1) || isCreateOrUpdateMode(header);
            boolean updateMode = isUpdateMode(header, -1) || isCreateOrUpdateMode(header);
            boolean retrieveMode = isRetrieveMode(header, -1);              

            // Delete is refused before any item is read; any transaction type matching none of the
            // add, update or retrieve checks is refused with the same ABS006 code.
            if (isDeleteMode(header, -1)) {
                throw new ABSWebServiceException("ABS006", "Delete/Remove transaction is not allowed: deleting a ProductListPerCustomer can be done from the application but requires a lot of checks!");                      
            } else if (!addMode && !updateMode && !retrieveMode) { 
                throw new ABSWebServiceException("ABS006", "Transaction "+header.getTransactionType()+" "+"not allowed!");
            }

            // A non-null result is returned as the response at the end of the try without
            // processing any item; the finally block still writes the log.
            String reissue = this.reIssue(header);

            if (reissue == null) {

                // The working objects are declared outside the loop and overwritten for each item,
                // so no value carries meaning from one item to the next except wasDateActiveNull.
                Customer customer = null;
                ProductListPerCustomer plpc = null;
                Product product = null;
                SizeDefinition size = null;
                FinishingMethod finishingMethod = null;

                // Becomes true when an item has no DateActive; it selects the lookup variant below
                // and enables the switch from add to update for an existing entry.
                boolean wasDateActiveNull = false;

                obvatia.bl.plant.BusinessUnitActivities bua = null;

                ProductListPerCustomerType plpcType = null;

                Iterator plpcIt = plpcList.iterator();

                // Each item is fully validated and written before the next one starts, but
                // everything stays inside the one transaction, so a later failure undoes the
                // earlier items.
                while(plpcIt.hasNext()) {

                    // Recomputed for every item because an item without DateActive may switch from
                    // add to update, and that switch must not leak into the next item.
                    addMode = isAddMode(header, -1) || isCreateOrUpdateMode(header);
                    updateMode = isUpdateMode(header, -1) || isCreateOrUpdateMode(header);
                    
                    // The list must hold ProductListPerCustomerType objects; any other element
                    // fails the cast and ends in the generic error path with rollback.
                    plpcType = (ProductListPerCustomerType)plpcIt.next();

                    java.sql.Date plpcDateActive = null;

                    // Year, month and day are required here, since calling intValue on a missing
                    // one throws and produces the generic error; hours, minutes, seconds and
                    // milliseconds default to 0, so a date without a time means midnight.
                    if(plpcType.getDateActive()!=null) {
                        int year    = plpcType.getDateActive().getYear().intValue();
                        int month   = plpcType.getDateActive().getMonth().intValue();
                        int day     = plpcType.getDateActive().getDay().intValue();
                        int minutes = (plpcType.getDateActive().getMinutes()!=null)?plpcType.getDateActive().getMinutes().intValue():0;
                        int hour    = (plpcType.getDateActive().getHours()!=null)?plpcType.getDateActive().getHours().intValue():0;
                        int seconds = (plpcType.getDateActive().getSeconds()!=null)?plpcType.getDateActive().getSeconds().intValue():0;
                        int miliseconds = (plpcType.getDateActive().getMilliseconds()!=null)?plpcType.getDateActive().getMilliseconds().intValue():0;
                        // The components are checked before conversion, so ABSUtil.getDate
                        // receives only values that passed validateDateTimeStamp.
                        validateDateTimeStamp(year, month, day, hour, minutes, seconds, miliseconds);
                        plpcDateActive  = obvatia.util.ABSUtil.getDate(year, month, day, hour, minutes, seconds, miliseconds);
                    } else {
                        // Without a DateActive, the current date becomes the lookup date and the
                        // flag records that the date was defaulted.
                        plpcDateActive = currentDate;
                        wasDateActiveNull = true;
                    }

                    // validate customer
                    long customerNumber = plpcType.getCustomerNumber();
                    // The customer is validated as of the item's DateActive, or today when it was
                    // omitted; the validated Customer object is later attached to the PLPC.
                    customer = validateCustomer(customerNumber, plpcDateActive, false);
                    // Garment days are loaded with type 2 and linen days with type 1, matching the
                    // TypeOfMerchandise values 2 and 1 used later to pick the allowed set of
                    // product delivery days.
                    customer.setGarmentDeliveryDays(pdCustomer.loadDeliveryDays(customer.getID(), 2));
                    customer.setLinenDeliveryDays(pdCustomer.loadDeliveryDays(customer.getID(), 1));

                    // validate product
                    product = validateProduct(plpcType.getProductCode());

                    // validate sizedefinition
                    String sizeDefinitionCode       = plpcType.getSizeDefinitionCode();
                    // The size and finishing method are validated against this product's ID, so
                    // codes that do not belong to the product are rejected here.
                    size = validateSizeDefinition(sizeDefinitionCode, product.getID(), true);

                    // validate finishingmethod
                    String finishingMethodCode      = plpcType.getFinishingMethodCode();
                    finishingMethod = validateFinishingMethod(finishingMethodCode, product.getID(), true);

                    // With an explicit DateActive the lookup passes a final true flag, otherwise
                    // false; which existing entry each variant returns is decided inside
                    // getProductListPerCustomer.
                    if(!wasDateActiveNull) {
                        // find plpc for CustomerId/ProductId/SizeDefinitionId/FinishingmethodId/DateActive
                        plpc = pdProductListPerCustomer.getProductListPerCustomer(plpcDateActive, customer.getID(), product.getID(), size.getID(), finishingMethod.getID(), -1, false, false, true);
                    } else {
                        plpc = pdProductListPerCustomer.getProductListPerCustomer(plpcDateActive, customer.getID(), product.getID(), size.getID(), finishingMethod.getID(), -1, false, false, false);
                        // Without a DateActive, an add request that finds an existing entry is
                        // processed as an update instead of failing with ABS001; for example, a
                        // NEW item for an existing customer, product, size and finishing method
                        // updates that entry.
                        if (addMode && plpc!=null) {
                            addMode = false;
                            updateMode = true;
                        }
                    }

                    // Retrieve mode reads and collects data only; it stores nothing and skips
                    // every validation below.
                    if(retrieveMode) {
                        
                        // In retrieve mode the entry must exist, otherwise the whole request fails
                        // with ABS002 and rolls back.
                        if(plpc == null) {
                            throw new ABSWebServiceException("ABS002", null, "PLPC does not exists for customerID/productID/sizeID/finishingMethodID/dateActive " + customer.getID() + " " + "/" + " " + product.getID() + " " + "/" + " " + size.getID() + " " + "/" + " " + finishingMethod.getID() + " " + "/" + " " + plpcDateActive); 
                        }
                        
                        // The entry is loaded before any price is attached, because the price
                        // lookups need its ID and its DateInactive.
                        pdProductListPerCustomer.loadInfo(plpc);
                        
                        // Price types 2, 1, 3 and 4 are the rent, wash, replacement and sales
                        // prices built further down; each is loaded from the ABS minimum date up
                        // to the entry's DateInactive, so the full price history is returned.
                        plpc.setAllPrices(2, pdPrices.findCustomerPrice(2, plpc, obvatia.util.ABSUtil.getABSMinDate(), false, plpc.getDateInactive()));
                        plpc.setAllPrices(1, pdPrices.findCustomerPrice(1, plpc, obvatia.util.ABSUtil.getABSMinDate(), false, plpc.getDateInactive()));
                        plpc.setAllPrices(3, pdPrices.findCustomerPrice(3, plpc, obvatia.util.ABSUtil.getABSMinDate(), false, plpc.getDateInactive()));
                        plpc.setAllPrices(4, pdPrices.findCustomerPrice(4, plpc, obvatia.util.ABSUtil.getABSMinDate(), false, plpc.getDateInactive()));
                        // Rent discounts are loaded over the same range as the prices.
                        plpc.setAllDiscounts(2, pdPrices.findCustomerRentPriceDiscount(plpc, obvatia.util.ABSUtil.getABSMinDate(), false, true, true, plpc.getDateInactive()));
                        // The wash discount lookup uses price type 2 when the entry is COG-enabled
                        // (with ssCogEnabled) but not LOG-enabled, and price type 1 in every other
                        // case.
                        int priceType = 1;
                        if (plpc.isCOGEnabled(ssCogEnabled) && !plpc.isLOGEnabled()) {
                            priceType = 2;
                        } 
                        plpc.setAllDiscounts(1, pdPrices.findCustomerWashPriceDiscount(plpc, obvatia.util.ABSUtil.getABSMinDate(), false, priceType, plpc.getDateInactive()));
                        
                        // Loads the customer, the salesperson and the residual value scheme so the
                        // XML can show their data; the two optional ones are loaded only when
                        // present.
                        pdCustomer.loadInfo(plpc.getCustomer());
                        if (plpc.getSalesPerson()!=null) pdEmployee.loadInfo(plpc.getSalesPerson());
                        if (plpc.getResidualValueScheme()!=null) pdResidualValueScheme.loadInfo(plpc.getResidualValueScheme());
    
                        MatOrderingInfo matOrderingInfo = null;
                        ArrayList matColors = null;

                        // A failing mat-info lookup counts as "no mat info" and is not logged; in
                        // that case colours are not loaded at all.
                        try{
                            matOrderingInfo = pdMatOrderingInfo.getMatOrderingInfo(plpc.getID(), false);
                        } catch(Exception ex) {
                            matOrderingInfo = null;
                        }

                        if (matOrderingInfo!=null){
                            try{
                                // A failure loading the colours is logged and leaves matColors
                                // null, so the item is still returned without colours.
                                matColors = pdMatColor.loadAll(plpc.getID());
                            } catch(Exception ex) {
                                ExceptionHandlerServer.handleWithLogOnly(ex, "");
                                matColors = null;
                            }
                        }

                        // The element positions are fixed: index 0 holds the plpc, index 1 the mat
                        // ordering info and index 2 the colours, any of the last two possibly
                        // null.
                        ArrayList data = new ArrayList(3);
                        data.add(0, plpc);
                        data.add(1, matOrderingInfo);
                        data.add(2, matColors);
                        plpcResultList.add(data);

                        // Skips the whole add/update path, so no ID is added for a retrieved item.
                        continue;
                    } else {

                        // An add-only request fails with ABS001 when the entry exists, and an
                        // update-only request fails with ABS002 when it does not; create-or-update
                        // passes both checks.
                        if(addMode && !updateMode && plpc != null) {
                            throw new ABSWebServiceException("ABS001", null, "New PLPC already exists for customerID/productID/sizeID/finishingMethodID/dateActive " + customer.getID() + " " + "/" + " " + product.getID() + " " + "/" + " " + size.getID() + " " + "/" + " " + finishingMethod.getID() + " " + "/" + " " + plpcDateActive);
                        } else if (!addMode && updateMode && plpc == null) {
                            throw new ABSWebServiceException("ABS002", null, "PLPC to update does not exists for customerID/productID/sizeID/finishingMethodID/dateActive " + customer.getID() + " " + "/" + " " + product.getID() + " " + "/" + " " + size.getID() + " " + "/" + " " + finishingMethod.getID() + " " + "/" + " " + plpcDateActive); 
                        }     

                        // The existing entry is loaded first and then given the validated
                        // Customer, which already carries the garment and linen delivery days
                        // loaded above.
                        if (plpc!=null){
                            pdProductListPerCustomer.loadInfo(plpc);
                            plpc.setCustomer(customer);
                        }

                        boolean plpcNeedsToBeCreated = false;

                        // From here on, plpcNeedsToBeCreated chooses between two rules for most
                        // fields: a new entry takes the computed value or default, while an
                        // existing entry is changed only when the request carries that field.
                        if(plpc == null) {
                            plpcNeedsToBeCreated = true;
                            // The entry is built with ID -1; plpc.setID later replaces it with the
                            // ID that contractService returns after the insert.
                            plpc = new ProductListPerCustomer(-1);
                            plpc.setCustomer(customer);
                            plpc.setProduct(product);
                            plpc.setSizeDefinition(size);
                            plpc.setFinishingMethod(finishingMethod);
                            plpc.setDateActive(plpcDateActive);
                        } else if (plpcType.getDateActive()!=null) plpc.setDateActive(plpcDateActive);
                        
                        // Validate DateInactive

                        java.sql.Date prevPlpcEndDate = plpc.getDateInactive();
                        // When the request omits DateInactive, the checks below compare against
                        // the ABS maximum date, while an existing entry keeps its stored
                        // DateInactive untouched.
                        java.sql.Date plpcDateInactive = null;

                        if(plpcType.getDateInactive()!=null) {
                            int year    = plpcType.getDateInactive().getYear().intValue();
                            int month   = plpcType.getDateInactive().getMonth().intValue();
                            int day     = plpcType.getDateInactive().getDay().intValue();
                            int minutes = (plpcType.getDateInactive().getMinutes()!=null)?plpcType.getDateInactive().getMinutes().intValue():0;
                            int hour    = (plpcType.getDateInactive().getHours()!=null)?plpcType.getDateInactive().getHours().intValue():0;
                            int seconds = (plpcType.getDateInactive().getSeconds()!=null)?plpcType.getDateInactive().getSeconds().intValue():0;
                            int miliseconds = (plpcType.getDateInactive().getMilliseconds()!=null)?plpcType.getDateInactive().getMilliseconds().intValue():0;
                            validateDateTimeStamp(year, month, day, hour, minutes, seconds, miliseconds);
                            plpcDateInactive = obvatia.util.ABSUtil.getDate(year, month, day, hour, minutes, seconds, miliseconds);
                            // The request's end date is written to both new and existing entries
                            // as soon as it has been converted.
                            plpc.setDateInactive(plpcDateInactive);
                        } else {
                            // For an existing entry, omitting DateInactive never fails the date
                            // checks, because the maximum date is compared instead of the stored
                            // end date.
                            plpcDateInactive = obvatia.util.ABSUtil.getABSMaxDate();
                            if (plpcNeedsToBeCreated) plpc.setDateInactive(plpcDateInactive);
                        }
                        
                        
                        // DataInactive must be equal to or after DateActive

                        if(obvatia.util.ABSUtil.compareSQLDates(plpcDateInactive, plpcDateActive) < 0) {
                            // An end date equal to the start date passes, so a lifespan of a
                            // single day is accepted; only an end date before the start date fails
                            // with PLC015.
                            throw new ABSWebServiceException("PLC015", null, "Date Active "+plpcDateActive+ " " + "Date Inactive" + " " + plpcDateInactive); 
                        }


                        // DataInactive Date must not be before the Sysdate unless the system setting ALLOWPASTENDDATE = 'Y'

                        if(!sysAllowPastEndDate) {
                            // This uses the batch's current date, so an end date earlier than
                            // today fails with PLC016 unless ALLOWPASTENDDATE is Y.
                            if(obvatia.util.ABSUtil.compareSQLDates(plpcDateInactive, currentDate) < 0) {
                            	throw new ABSWebServiceException("PLC016", null, "Current Date " + currentDate + " " + "Date Inactive" + " " + plpcDateInactive); 
                            }    
                        }

                        // PLPC lifespan check

                        try {
                            // Any ServerArchipelException from the lifespan check is replaced by a
                            // bare PLC043, so its original message does not reach the caller.
                            pdProductListPerCustomer.checkLifespan(plpc);
                        } catch(ServerArchipelException sae) {
                            throw new ABSWebServiceException("PLC043");
                        }

                        //PLPC prices for rent/wash that are validated against prices lifespan
                        int noRent = pdPrices.getNoOfPricesOutsidePLPCLifespan(plpc, true);
                        // Wash prices are not counted for products with TypeOfMerchandise 3.
                        int noWash = 0;

                        if(plpc.getProduct().getTypeOfMerchandise() != 3) {
                            noWash = pdPrices.getNoOfPricesOutsidePLPCLifespan(plpc, false);
                        }

                        // Prices outside the lifespan are tolerated only for billing method 4. The
                        // billing method read here is the entry's value before this request sets
                        // it: the stored value for an existing entry, or the constructor's value
                        // for a new one.
                        if(noRent + noWash > 0) {
                            if(plpc.getBillingMethod() != 4) {
                                throw new ABSWebServiceException("PLC045", null, "There are Rent/Wash prices defined outside the lifespan of the customer product starting at " + plpc.getDateActive() + " " + "and ending at" + " " + plpc.getDateInactive());                        	
                            }
                        } 

                        // The product group must be loaded because its activity and its ID are
                        // used below for the business-unit-activity lookup and the default
                        // residual value scheme.
                        pdProductGroup.loadInfo(product.getProductGroup());

                        // The product's activity must be set up for the customer's default
                        // business unit; the lookup result is cast through Object to the
                        // BusinessUnitActivities type.
                        bua = (obvatia.bl.plant.BusinessUnitActivities)(Object)pdBusinessUnitActivities.loadBUA(product.getProductGroup().getActivity().getID(), customer.getDefaultBU().getID());

                        // A missing activity setup rejects the item with PLC004, naming the
                        // activity ID and the business unit ID.
                        if(bua == null) {
                            throw new ABSWebServiceException("PLC004", null, "Activity ID " + product.getProductGroup().getActivity().getID() + " " + "Business Unit ID" + " " + customer.getDefaultBU().getID());
                        }

                        // If the customer is a subsite, and the master account restricts the choice of products
                        // then only the products which are chosen for the master can be used for the subsite.

                        if(customer.getMasterAccount() != null && customer.getMasterAccount().getID() != customer.getID()) {
                            // A fresh Customer is built from the master account's ID and loaded,
                            // so that the master's own RestrictOnMAProducts flag is read; a
                            // customer that is its own master account skips this check.
                            Customer masterAccount = new Customer(customer.getMasterAccount().getID());
                            pdCustomer.loadInfo(masterAccount);

                            if(masterAccount.isRestrictOnMAProducts()) {
                                // The master's entry is looked up as of today, not as of the
                                // item's DateActive; it must exist for the same product, size and
                                // finishing method, otherwise PLC014.
                                ProductListPerCustomer maPlpc = pdProductListPerCustomer.getProductListPerCustomer(currentDate, masterAccount.getID(), product.getID(), size.getID(), finishingMethod.getID(), -1, false);

                                if(maPlpc == null) {
                                    throw new ABSWebServiceException("PLC014");
                                }
                            }
                        }

                        // Stays -1 when the request has no BillingMethod. Checks that use this
                        // variable, rather than plpc.getBillingMethod(), therefore see -1 on such
                        // updates; for example, ChangesPerWeek and RentPricePerFrequency can only
                        // become true when the request itself carries method 1 (or 5 for
                        // ChangesPerWeek).
                        int billingMethod = -1;

                        if(plpcType.getBillingMethod()!=null) {
                            billingMethod = plpcType.getBillingMethod().intValue();

                            // the billing method is permited
                            // BILL1FLATRATEDRENT / BILL2RENTBASEDONMIN / BILL3CIRCULATINGINV / BILL4PIECERENTONLY / BILL5LEASE

                            boolean billingMethodAllowed = false;
                            String sysSettingBM = null;

                            // Maps each method number to its enabling setting; a number outside 1
                            // to 5 leaves sysSettingBM null, which selects a different error code
                            // below.
                            switch(billingMethod) {
                                case 1 :
                                    billingMethodAllowed = sysBill1FlatRatedRent;   sysSettingBM = "BILL1FLATRATEDRENT";
                                    break;
                                case 2 :
                                    billingMethodAllowed = sysBill2RentBasedOnMin;  sysSettingBM = "BILL2RENTBASEDONMIN";
                                    break;
                                case 3 :
                                    billingMethodAllowed = sysBill3CircInv;         sysSettingBM = "BILL3CIRCULATINGINV";
                                    break;
                                case 4 :
                                    billingMethodAllowed = sysBill4PieceRentOnly;   sysSettingBM = "BILL4PIECERENTONLY";
                                    break;
                                case 5 :
                                    billingMethodAllowed = sysBill5Lease;           sysSettingBM = "BILL5LEASE";
                                    break;
                                default:
                                    billingMethodAllowed = false;                           sysSettingBM = null;
                            }

                            if(!billingMethodAllowed) {
                                // A known but disabled method, such as 3 with BILL3CIRCULATINGINV
                                // off, fails with PLC018 and names the setting to check; an
                                // unknown method, such as 6, fails with ABS005 without naming a
                                // setting.
                                throw new ABSWebServiceException((sysSettingBM != null) ? "PLC018" : "ABS005", null, "Billing Method " + billingMethod + " " + "is not allowed." + ((sysSettingBM!=null)?(" Please check " + sysSettingBM + " " + "system setting."):""));
                            }

                            // Billing method 2 is refused for garments (TypeOfMerchandise 2) when
                            // the size code is "*".
                            if (billingMethod==2 && size.getCode().equals("*") && product.getTypeOfMerchandise()==2){
                                throw new ABSWebServiceException("ABS005",null,"Billing Method " + billingMethod + " " + "is not allowed." + " " + "Size is" + " " + size.getCode()+" "+"product type of merchandise is"+" "+product.getTypeOfMerchandise()); 
                            }

                            // products of type of merchandise 3 only permit Billing Method 4
                            if(product.getTypeOfMerchandise() == 3 && billingMethod != 4) {
                                // Products with TypeOfMerchandise 3 accept billing method 4 and
                                // nothing else.
                                throw new ABSWebServiceException("ABS005", null, "Only Billing Method 4 is allowed for products with type of merchandise " + product.getTypeOfMerchandise());                   
                            }

                            // Lease is not permitted for type of merchandise 3 or 4, nor when customer related is 0
                            if(billingMethod == 5 && (product.getTypeOfMerchandise() == 4 || product.getTypeOfMerchandise() == 3 || customer.getCustomerRelated() == 0)) {
                                // The message names only the condition that failed: the
                                // TypeOfMerchandise when it is 3 or 4, and the CustomerRelated
                                // value when it is 0.
                                throw new ABSWebServiceException("ABS005", null, "Billing Method " + billingMethod + " " + "is not allowed." +
                                                                            (((product.getTypeOfMerchandise() == 4 || product.getTypeOfMerchandise() == 3)) ? (" Product type of merchandise is " + product.getTypeOfMerchandise()) : ("")) +
                                                                            ((customer.getCustomerRelated() == 0)?(" customer related is " + customer.getCustomerRelated()):("")));                        
                            }


                            // Billing Method may not be changed for an existing PLC

                            if(!plpcNeedsToBeCreated && plpc.getBillingMethod() != billingMethod) {
                                // Resending the same method on an existing entry passes; a
                                // different value fails with PLC017.
                                throw new ABSWebServiceException("PLC017", null, "Billing method cannot be changed from " + plpc.getBillingMethod() + " " + "into" + " " + billingMethod); 
                            }

                            // Only a new entry stores the method; an existing entry already holds
                            // the same value, as the check above guarantees.
                            if(plpcNeedsToBeCreated) plpc.setBillingMethod(billingMethod);

                        } else {

                            // An update may omit the billing method and keep the stored one, but a
                            // new entry without it fails with ABS007.
                            if (plpcNeedsToBeCreated) {
                                throw new ABSWebServiceException("ABS007",null, "Billing Method is mandatory for NEW and CREATEORUPDATE transactions.");
                            }

                        }

                        // isSetChangesPerWeek is checked first, so an absent element is read as
                        // false instead of unboxing a null Boolean.
                        boolean changesPerWeek = plpcType.isSetChangesPerWeek()?plpcType.isChangesPerWeek().booleanValue():false;

                        // only for Garments and Billing Methods 1/5
                        if(!changesPerWeek || product.getTypeOfMerchandise() != 2 || ((billingMethod != 1) && (billingMethod != 5))) {
                            // ChangesPerWeek survives only for garments (TypeOfMerchandise 2) with
                            // a requested billing method of 1 or 5; for example, linen with method
                            // 1 is stored with false.
                            changesPerWeek = false;
                        }

                        // Only the request value is written; an existing entry whose request omits
                        // ChangesPerWeek keeps its stored value.
                        if(plpcNeedsToBeCreated || plpcType.isSetChangesPerWeek()) plpc.setChangesPerWeek(changesPerWeek);
                        
                        // DelayedEvenExchange must be validated

                        int delayedEvenExchange = ((plpcType.getDelayedEvenExchange()!=null)?(plpcType.getDelayedEvenExchange().intValue()):(0));

                        // previous value, used to detect a change to 7
                        int plpcDEEDExistent = plpc.getDelayedEvenExchange();

                        // DelayedEvenExchange is only validated for Garments/Linen

                        if(product.getTypeOfMerchandise() != 2 && product.getTypeOfMerchandise() != 1) {
                            // For merchandise other than garments and linen, the requested value
                            // is ignored; a new entry gets 0 and an existing entry keeps its
                            // value.
                            if(plpcNeedsToBeCreated) plpc.setDelayedEvenExchange(0);
                        } else {

                            // DelayedEvenExchange must have one of the following values: 0 / 1 / 2 / 3 / 4 / 5 / 6 / 7

                            if(delayedEvenExchange < 0 || delayedEvenExchange > 7) {
                                // Only values 0 to 7 pass; when the request omits
                                // DelayedEvenExchange, 0 is checked here.
                                throw new ABSWebServiceException("ABS005", null, "DelayedEvenExchange "+delayedEvenExchange+" "+"is not allowed.");
                            }

                            // DelayedEvenExchange combination with BillingMethod/ChangesPerWeek

                            if(plpc.getBillingMethod() == 1 && plpc.isChangesPerWeek() && delayedEvenExchange == 0) {
                                // This compares the billing method and ChangesPerWeek already
                                // applied to the entry with the requested DelayedEvenExchange,
                                // which is 0 when the element is absent.
                                throw new ABSWebServiceException("PLC027", null, "Combination of DelayedEvenExchange " + delayedEvenExchange + " " + ", BillingMethod" + " " + plpc.getBillingMethod() + " " + ", ChangesPerWeek" + " " + plpc.isChangesPerWeek() + " " + "is not allowed.");                          
                            }

                            // Without a request value, a new entry takes the customer's
                            // ReturnGarments for garments or ReturnLinen for linen, while an
                            // existing entry keeps its value; a value that is sent is written in
                            // both cases.
                            if(plpcType.getDelayedEvenExchange() == null)  {                             
                                if(plpcNeedsToBeCreated) {
                                    delayedEvenExchange = (product.getTypeOfMerchandise()==2)?customer.getReturnGarments():customer.getReturnLinen();
                                    plpc.setDelayedEvenExchange(delayedEvenExchange);    
                                }
                            } else plpc.setDelayedEvenExchange(delayedEvenExchange);
                        }
                        
                        // Defaults to false when the element is absent.
                        boolean rentPricePerFrequency = plpcType.isSetRentPricePerFrequency()?plpcType.isRentPricePerFrequency().booleanValue():false;

                        // Only for Billing Method 1
                        if(rentPricePerFrequency && billingMethod != 1) {
                            // Only a requested billing method of 1 keeps RentPricePerFrequency;
                            // for example, an update that omits BillingMethod turns a requested
                            // true into false.
                            rentPricePerFrequency = false;
                        }

                        // RentPricePerFrequency may not be Y together with DelayedEvenExchange <> 0 if system setting ALLOWFREQRELATEDPRICE = 0
                        if(sysAllowFreqRelatedPrice == 0 && rentPricePerFrequency && plpc.getDelayedEvenExchange() != 0) {
                            // This uses the entry's applied DelayedEvenExchange, so an existing
                            // entry keeps being checked against its stored value when the request
                            // omits the field.
                            throw new ABSWebServiceException("ABS005", null, "Combination of RentPricePerFrequency " + rentPricePerFrequency + " " + "and DelayedEvenExchange" + plpc.getDelayedEvenExchange() + " " + "is not allowed.");                   
                        }

                        if(plpcNeedsToBeCreated || plpcType.isSetRentPricePerFrequency())
                            plpc.setRentPriceFrequency(rentPricePerFrequency);

                        // between 0 and 3
                        int priceUsage = (plpcType.getPriceUsage()!=null)?(plpcType.getPriceUsage().intValue()):(0);

                        // PriceUsage is permitted only if Billing Method is 3
                        if(sysBill3PriceType==0 || plpc.getBillingMethod()!=3) {
                            // When the setting is 0 or the applied billing method is not 3,
                            // PriceUsage is reset only in this local variable; nothing is written,
                            // so a new entry keeps the constructor's value and an existing entry
                            // its stored one.
                            priceUsage = 0;
                        } else {
                                // Only values 0 to 3 pass for billing method 3.
                                if(priceUsage < 0 || priceUsage > 3) {
                                    throw new ABSWebServiceException("ABS005", null, "PriceUsage " + priceUsage + " " + "is not allowed.");                            	
                                }
                                
                                // An omitted PriceUsage takes BILL3PRICETYPE; for example, a
                                // setting of 2 gives a new method-3 entry PriceUsage 2. The
                                // fallback to 0 applies only to setting values outside 1 to 3, and
                                // only new entries store the derived value.
                                if(plpcType.getPriceUsage() == null) {
                                    switch(sysBill3PriceType) {
                                        case 1 :
                                            priceUsage = 1;
                                            break;
                                        case 2 :
                                            priceUsage = 2;
                                            break;
                                        case 3 :
                                            priceUsage = 3;
                                            break;
                                        default:
                                            priceUsage = 0;
                                    }                                
                                    if(plpcNeedsToBeCreated) plpc.setPriceUsage(priceUsage);
                                } else plpc.setPriceUsage(priceUsage);
                        }
                        
                        // Default 3 only if system setting CHARGEWASHCOGCHG/WEEK=Y
                        // and system setting CHANGESWEEKRELATEDTOMAX=2 and ChangesPerWeek
                        int intDefaultVal = 0;
                        // The default of 3 is derived from the settings and the entry's applied
                        // ChangesPerWeek, which may have been set just above.
                        if(sysChargeWashCogChgWeek && sysChangesWeekRelatedToMax == 2 && plpc.isChangesPerWeek()) intDefaultVal = 3;
                        // A request value always overrides the derived default; the switch that
                        // follows then decides whether that value is accepted, replaced or
                        // rejected.
                        int chargeWashesOnlyForCOG = ((plpcType.getChargeWashOnlyForCOG()!=null)?plpcType.getChargeWashOnlyForCOG().intValue():intDefaultVal);

                        // The switch uses the applied billing method, so on an update without
                        // BillingMethod the stored method decides which rule applies.
                        switch(plpc.getBillingMethod()) {

                        case 1 :
                        case 5 :
                            
                            // Value 3 is accepted for methods 1 and 5 only when
                            // CHARGEWASHCOGCHG/WEEK is Y, CHANGESWEEKRELATEDTOMAX is 2 and the
                            // entry has ChangesPerWeek.
                            if(!(sysChargeWashCogChgWeek && sysChangesWeekRelatedToMax==2 && plpc.isChangesPerWeek())) {
                                if(chargeWashesOnlyForCOG == 3)
                                    throw new ABSWebServiceException("ABS005",null, "ChargeWashesOnlyForCOG "+chargeWashesOnlyForCOG+" "+"is not allowed when system setting CHARGEWASHCOGCHGWEEK <> 'Y' or CHANGESWEEKRELATEDTOMAX <> 2 or ChangesPerWeek <> 'Y'");
                            } 
                            // For methods 1 and 5 the only accepted values are 0 and 3; for
                            // example, 2 fails with ABS005.
                            if(!(chargeWashesOnlyForCOG == 0 || chargeWashesOnlyForCOG == 3))
                                throw new ABSWebServiceException("ABS005",null, "Combination of Billing Method " + plpc.getBillingMethod()+" "+"and ChargeWashesOnlyForCOG"+" "+chargeWashesOnlyForCOG+" "+"is not allowed!");
                            break;
                        case 2 :
                            // Method 2 discards any requested value and uses 0.
                            chargeWashesOnlyForCOG = 0;
                            break;
                        case 3 :
                            // Method 3 uses 0 unless PriceUsage is 0 or 3, in which case the
                            // request may choose 0 or 1, and an omitted value also gives 0.
                            chargeWashesOnlyForCOG = 0;
                            if(plpc.getPriceUsage() == 0 || plpc.getPriceUsage() == 3) {
                                // Rejects a request value other than 0 or 1; an absent value
                                // passes.
                                if((plpcType.getChargeWashOnlyForCOG()==null || plpcType.getChargeWashOnlyForCOG().intValue()==0 || plpcType.getChargeWashOnlyForCOG().intValue()==1) == false)
                                    throw new ABSWebServiceException("ABS005",null, "Combination of Billing Method " + plpc.getBillingMethod()+" "+", PriceUsage"+" "+plpc.getPriceUsage()+" "+"and ChargeWashesOnlyForCOG"+" "+chargeWashesOnlyForCOG+" "+"is not allowed!");
                                // Re-reads the request here because the local value was reset to 0
                                // at the start of this case.
                                chargeWashesOnlyForCOG = (plpcType.getChargeWashOnlyForCOG()!=null)?plpcType.getChargeWashOnlyForCOG().intValue():0;
                            }
                            break;
                        case 4 :
                            // ChargeWashesOnlyForCOG is validated only for Garments and Linen
                            if(product.getTypeOfMerchandise() == 2 || product.getTypeOfMerchandise() == 1) {
                                // Method 4 accepts 0 to 4 for garments and linen and does not
                                // check the value for other merchandise.
                                if(chargeWashesOnlyForCOG < 0 || chargeWashesOnlyForCOG > 4) {
                                    throw new ABSWebServiceException("ABS005", null, "ChargeWashesOnlyForCOG " + chargeWashesOnlyForCOG + " " + "is not allowed.");                                    	
                                }

                                // value 4 requires Customer.AllowAutomaticSales = Y

                                if(!customer.isAllowAutomaticSales() && chargeWashesOnlyForCOG == 4) 
                                    throw new ABSWebServiceException("ABS005",null, "Combination of Billing Method " + plpc.getBillingMethod()+" "+", ChargeWashesOnlyForCOG"+" "+chargeWashesOnlyForCOG+" "+" and Customer.AllowAutomaticSales = 'Y'"+" "+"is not allowed!");
                            }
                            // Value 4 with method 4 was accepted above only for customers with
                            // AllowAutomaticSales; the AutomaticSales block further down forces
                            // that flag true for such entries.
                            break;
                        }

                        // Stored for new entries and whenever the request sends the element, so a
                        // request value replaced in the switch, for example with billing method 2,
                        // is stored as 0.
                        if(plpcNeedsToBeCreated || plpcType.getChargeWashOnlyForCOG() != null)
                            plpc.setChargeWashesOnlyForCOG(chargeWashesOnlyForCOG);

                        // If Billing Method = 2 then either MinTurnAround or MinimumQuantity must be specified.
                        // One must be 0 and the other <> 0

                        if(plpc.getBillingMethod() == 2){

                            // Defaults to 0 when the request omits MinimumQuantity.
                            int minimumQuantity = 0;

                            if(plpcType.getMinimumQuantity() != null) {
                                minimumQuantity = plpcType.getMinimumQuantity().intValue();
                            }

                            // The product's minimum turnaround is truncated to an int and used as
                            // the default; for example, 12.9 becomes 12.
                            int minTurnAround = Double.valueOf(product.getMinimumTurnAround()).intValue();

                            if(plpcType.getMinTurnAround() != null) {
                                // A requested MinTurnAround must lie between 0 and 100 inclusive.
                                if(plpcType.getMinTurnAround().intValue()<0 || plpcType.getMinTurnAround().intValue()>100){
                                    throw new ABSWebServiceException("ABS005", null, "MinTurnAround must be between 0 and 100. Now is "+plpcType.getMinTurnAround().intValue());
                                }
                                minTurnAround = plpcType.getMinTurnAround().intValue();

                                // Both values non-zero fail with PLC019; for example,
                                // MinimumQuantity 5 with MinTurnAround 0 is stored as given.
                                if ((minimumQuantity!=0) && (minTurnAround!=0)) throw new ABSWebServiceException("PLC019", null, "Either MinTurnAround or MinimumQuantity must be specified. One must be 0 and the other <> 0.");
                                else {
                                    plpc.setMinimumTurnAround(minTurnAround);
                                    plpc.setMinimumQuantity(minimumQuantity);
                                }
                            } else {
                                // Without MinTurnAround, an existing entry rejects an explicit
                                // MinimumQuantity of 0, and a new entry stores the product's
                                // turnaround together with the requested quantity.
                                if ((minimumQuantity==0) && (plpcType.getMinimumQuantity() != null) && (!plpcNeedsToBeCreated)){ 
                                    throw new ABSWebServiceException("PLC019", null, "Either MinTurnAround or MinimumQuantity must be specified. One must be 0 and the other <> 0.");
                                } else {
                                    if (plpcNeedsToBeCreated) {
                                        plpc.setMinimumTurnAround(minTurnAround);
                                        plpc.setMinimumQuantity(minimumQuantity);
                                    }
                                }
                            }

                            // Defaults to 1 when the request omits MinimumFrequency, which already
                            // satisfies the range check.
                            int minimumFrequency = ((plpcType.getMinimumFrequency()!=null)?plpcType.getMinimumFrequency().intValue():1);

                            // Only values 1 to 5 pass, whether sent or defaulted.
                            if(minimumFrequency < 1 || minimumFrequency > 5) {
                                throw new ABSWebServiceException("ABS005", null, "MinimumFrequency " + minimumFrequency + " " + "is not allowed.");                            	
                            }

                            if(plpcType.getMinimumFrequency() != null) {
                                // An explicitly sent frequency of 5 requires the entry's applied
                                // DelayedEvenExchange to be 7.
                                if(minimumFrequency == 5 && plpc.getDelayedEvenExchange() != 7) {
                                    throw new ABSWebServiceException("ABS005", null, "Combination of MinimumFrequency " + minimumFrequency + " " + ", DelayedEvenExchange" + " " + plpc.getDelayedEvenExchange() + " " + "is not allowed.");                                   
                                }
                            }

                            // A new entry stores the requested frequency or the default 1; an
                            // existing entry changes only when the element is sent.
                            if(plpcNeedsToBeCreated || plpcType.getMinimumFrequency() != null)
                                plpc.setMinFrequency(minimumFrequency);
                        }

                        // True only when the element is present and set to true.
                        boolean autoReplacementDifference = plpcType.isSetAutoReplacementDifference() && plpcType.isAutoReplacementDifference();

                        // Only for garments with Billing Method 2 and MinimumFrequency 2, when module AUTOREPLACEDIFFERENCE is present
                        if(plpcType.isSetAutoReplacementDifference() && (hasModuleAutoReplaceDifference && plpc.getBillingMethod() == 2 && plpc.getMinFrequency() == 2 && product.getTypeOfMerchandise() == 2))
                            plpc.setAutoReplacementDifference(autoReplacementDifference);
                        else 
                            if (plpcNeedsToBeCreated) plpc.setAutoReplacementDifference(false);

                        // InventoryBillingType must be one of the following values: 0 / 1 / 2 / 3
                        if(plpc.getBillingMethod() == 3 && plpc.getPriceUsage() != 3) {

                            // Defaults to 1 when the request omits InventoryBillingType.
                            int inventoryBillingType = ((plpcType.getInventoryBillingType()!=null)?plpcType.getInventoryBillingType().intValue():1);

                            // Only values 0 to 3 pass.
                            if(inventoryBillingType < 0 || inventoryBillingType > 3) {
                                throw new ABSWebServiceException("ABS005", null, "InventoryBillingType " + inventoryBillingType + " " + "is not allowed.");                            	
                            }

                            // Size "*" cannot use InventoryBillingType 0.
                            if (size.getCode().equals("*") &&(inventoryBillingType==0)){
                                throw new ABSWebServiceException("ABS005", null, "InventoryBillingType " + inventoryBillingType + " " + "is not allowed for size"+" "+'*');                            		
                            }

                            // InventoryBillingType 2 is only allowed for garments
                            if (product.getTypeOfMerchandise() != 2  && inventoryBillingType == 2) {
                                // Value 2 is limited to garments (TypeOfMerchandise 2).
                                throw new ABSWebServiceException("ABS005", null, "InventoryBillingType " + inventoryBillingType + " " + "is allowed only for garments.");                            	
                            }

                            // InventoryBillingType = 3 requires system setting RECORDONSITEINVENTORY = Y

                            if(sysRecordOnsiteInventory==false && inventoryBillingType == 3) {
                                // Value 3 requires the RECORDONSITEINVENTORY setting.
                                throw new ABSWebServiceException("ABS005", null, "InventoryBillingType " + inventoryBillingType + " " + "is not allowed when system setting" + " " + "RECORDONSITEINVENTORY" + " " + "is <> 'Y'.");                          	
                            }

                            // Outside billing method 3 with a PriceUsage other than 3 this block
                            // is skipped, so a requested InventoryBillingType is ignored there.
                            if(plpcNeedsToBeCreated || plpcType.getInventoryBillingType() != null)
                                plpc.setInventoryBillingType(inventoryBillingType);
                        }

                        // ChargeOverUse only for Billing Method 3 with PriceUsage <> 3,
                        // or Billing Method 5 with ChangesPerWeek and module WASHCHANGESPERWEEK
                        if ((plpc.getBillingMethod() == 3 && plpc.getPriceUsage() != 3 )||((plpc.getBillingMethod()==5 && plpc.isChangesPerWeek()==true)&&hasModuleWashChangesPerWeek)) {

                            // True only when the element is present and true, so a new entry
                            // defaults to false.
                            boolean chargeOverUse = plpcType.isSetChargeOveruse() && plpcType.isChargeOveruse();
                            if(plpcNeedsToBeCreated || plpcType.isSetChargeOveruse()) {
                                plpc.setChargeOverUse(chargeOverUse);
                            }

                        } else {
                            // When the entry does not qualify for ChargeOverUse, a new entry gets
                            // false and an existing entry keeps its stored value.
                            if (plpcNeedsToBeCreated) {
                                plpc.setChargeOverUse(false);
                            }
                        }

                        // The request value overrides PERCAFTERDEPRECIATION only for billing
                        // method 3 with a PriceUsage other than 3; in every other case a new entry
                        // stores the setting's value and the request value is ignored.
                        if(plpc.getBillingMethod() == 3 && plpc.getPriceUsage() != 3) {

                            // between 0 and 100
                            int percAfterDepreciation = (plpcType.getPercAfterDepreciation()!=null)?plpcType.getPercAfterDepreciation().intValue():sysPercAfterDepreciation;

                            // Accepts 0 to 100 inclusive, including a default taken from the
                            // setting.
                            if(percAfterDepreciation < 0 || percAfterDepreciation > 100) {
                                throw new ABSWebServiceException("ABS005", null, "PercAfterDepreciation " + percAfterDepreciation + " " + "is not allowed.");                            	
                            }

                            if(plpcNeedsToBeCreated || plpcType.getPercAfterDepreciation() != null)
                                plpc.setPercentageAfterDepreciation(percAfterDepreciation);

                        } else {
                            if (plpcNeedsToBeCreated) plpc.setPercentageAfterDepreciation(sysPercAfterDepreciation);
                        }

                        //if the Billing Method is different of 3/4 then only the value 1 is permitted
                        if (plpc.getBillingMethod() == 3 || plpc.getBillingMethod() == 4){

                            // Defaults to 1, which is also the only value a new entry gets outside
                            // billing methods 3 and 4.
                            int chargeWashesPack = (plpcType.getChargeWashesPack()!=null)?plpcType.getChargeWashesPack().intValue():1;

                            // Only values 1 to 3 pass.
                            if(chargeWashesPack < 1 || chargeWashesPack > 3) {
                                throw new ABSWebServiceException("ABS005", null, "ChargeWashesPack " + chargeWashesPack + " " + "is not allowed.");                            	
                            }
                            // 2 / 3 only if Product.IsPack = Y
                            if(!product.isPack()){
                                // Values 2 and 3 require a pack product; for example, 2 on a
                                // product that is not a pack fails with ABS005.
                                if ((chargeWashesPack==2)||(chargeWashesPack==3)){
                                    throw new ABSWebServiceException("ABS005", null, "ChargeWashesPack " + chargeWashesPack + " " + "is only available when product is a pack.");
                                }
                            }

                            if(plpcNeedsToBeCreated || plpcType.getChargeWashesPack() != null)
                                plpc.setChargeWashesPack(chargeWashesPack);
                        } else {
                            // A new entry with billing method 1, 2 or 5 gets 1, and an existing
                            // entry keeps its value.
                            if (plpcNeedsToBeCreated) plpc.setChargeWashesPack(1);
                        }

                        // Both the module INVOICEPERACTIVITY and the customer's split-per-activity
                        // flag are required before the request value is considered.
                        if (hasModuleInvoicePerActivity && customer.isSplitInvoicesPerActivity()){
                            // Only if Billing Method = 3, InventoryBillingType = 0 and PriceUsage <> 3
                            if (plpc.getBillingMethod()==3 && plpc.getInventoryBillingType()==0 && plpc.getPriceUsage()!=3){
    
                                // This uses the applied InventoryBillingType and PriceUsage of the
                                // entry, not the raw request values.
                                boolean invoiceFrequencyRelatedPrice = plpcType.isSetInvoiceFrequencyRelatedRentPrice() && plpcType.isInvoiceFrequencyRelatedRentPrice();
                                if (plpcNeedsToBeCreated || plpcType.isSetInvoiceFrequencyRelatedRentPrice()) {
                                    plpc.setInvoiceFreqRelatedRentPrice(invoiceFrequencyRelatedPrice);
                                }
    
                            } else {
                                // When the conditions fail, a new entry gets false and an existing
                                // entry keeps its value.
                                if (plpcNeedsToBeCreated){
                                    plpc.setInvoiceFreqRelatedRentPrice(false);
                                }
                            }
                        } else {
                            if (plpcNeedsToBeCreated){
                                plpc.setInvoiceFreqRelatedRentPrice(false);
                            }
                        }

                        // return stock allowed: only for Billing Method 5
                        boolean returnStockAllowed = plpcType.isSetReturnStockAllowed() && plpcType.isReturnStockAllowed();
                        
                        // Only billing method 5 takes ReturnStockAllowed from the request; for any
                        // other method a new entry gets false.
                        if (plpc.getBillingMethod()==5){
                            if(plpcNeedsToBeCreated || plpcType.isSetReturnStockAllowed()) {
	            		plpc.setReturnStockAllowed(returnStockAllowed);    		
	                    }
                        } else {
                            if (plpcNeedsToBeCreated){
                                plpc.setReturnStockAllowed(false);
                            }
                        }

                        // CleanCount: never for size '*', defaults to true otherwise
                        boolean cleanCount = plpcType.isSetCleanCount() && plpcType.isCleanCount();

                        // Size "*" always gets false; any other size defaults to true when the
                        // element is absent, for example a new size "M" entry stores true.
                        if(size.getCode().equals("*")) {
                            cleanCount = false;
                        } else {
                            if(!plpcType.isSetCleanCount()){
                                cleanCount = true;
                            }
                        }

                        // An existing entry changes only when the request sends CleanCount, so a
                        // "*" entry's stored value is corrected only when the element is present.
                        if(plpcNeedsToBeCreated || plpcType.isSetCleanCount()) {
                            plpc.setCleanCount(cleanCount); 
                        }

                        // CodeUniquely - depending on the Customer
                        // Only available for Garments/Linen

                        boolean codeUniquely = plpcType.isSetCodeUniquely() && plpcType.isCodeUniquely();

                        // Merchandise other than garments and linen cannot code uniquely.
                        if (product.getTypeOfMerchandise()!=2&&product.getTypeOfMerchandise()!=1){
                            codeUniquely = false;
                        } else{
                            // linen - default: false
                            if (product.getTypeOfMerchandise()==1&&(!plpcType.isSetCodeUniquely())){
                                // Linen defaults to false when the element is absent.
                                codeUniquely = false;
                            }
                            if (product.getTypeOfMerchandise()==2&&(!plpcType.isSetCodeUniquely())){
                                // Garments without the element inherit the customer's
                                // CodeGarmentsUniquely flag.
                                codeUniquely=customer.isCodeGarmentsUniquely();
                            }
                            // Billing method 5 forces true for garments and linen, overriding both
                            // the request and the defaults above.
                            if (plpc.getBillingMethod()==5){
                                codeUniquely=true;
                            }
                        }

                        // For an existing entry that omits the element, none of the derived values
                        // is written.
                        if(plpcNeedsToBeCreated || plpcType.isSetCodeUniquely()){
                            plpc.setCodeUniquely(codeUniquely); 
                        }

                        // only if AllowAutomaticSales = Y for the Customer
                        // forced when BillingMethod = 4 and ChargeWashesOnlyForCOG = 4
                        boolean automaticSales = plpcType.isSetAutomaticSales() && plpcType.isAutomaticSales();

                        // Customers without AllowAutomaticSales always get false.
                        if(customer.isAllowAutomaticSales()){
                            if(!plpcType.isSetAutomaticSales()) automaticSales = false;	
                            // Billing method 4 with ChargeWashesOnlyForCOG 4 forces AutomaticSales
                            // to true, matching the customer check made when 4 was accepted.
                            if((plpc.getBillingMethod() == 4 && plpc.getChargeWashesOnlyForCOG()==4)) automaticSales = true;
                        } else {
                            automaticSales = false;
                        }

                        if (plpcNeedsToBeCreated || plpcType.isSetAutomaticSales()){
                            plpc.setAutomaticSales(automaticSales);
                        }

                        // True only when the element is present and true.
                        boolean customerRelated = plpcType.isSetCustomerRelated() && plpcType.isCustomerRelated();


                        // only if the customer is customer related (> 0); forced for Billing Method 5
                        if (customer.getCustomerRelated()>0){
                            // For a customer-related customer an absent element means false.
                            if(!plpcType.isSetCustomerRelated()) customerRelated = false;
                            // Billing method 5 forces true; a lease is refused earlier for
                            // customers whose CustomerRelated is 0, so these cases meet.
                            if((plpc.getBillingMethod() == 5)) customerRelated = true;
                        } else {
                            // A CustomerRelated value of 0 or less means false whatever the
                            // request says.
                            customerRelated = false;
                        }

                        // Stored for new entries and whenever the element is sent.
                        if (plpcNeedsToBeCreated || plpcType.isSetCustomerRelated()){
                            plpc.setCustomerRelated(customerRelated);
                        }

                        // Defaults to false for a new entry without the element.
                        if(plpcNeedsToBeCreated || plpcType.isSetAutoReplAfterLifeTime())
                            plpc.setAutoReplAfterLifeTime((plpcType.isSetAutoReplAfterLifeTime())?plpcType.isAutoReplAfterLifeTime().booleanValue():(false));

                        // CustomCode, CustomDescription and Location are copied as sent without
                        // checks, so sending an empty element on an existing entry overwrites the
                        // stored value.
                        if(plpcNeedsToBeCreated || plpcType.isSetCustomCode())
                            plpc.setCustomCode(plpcType.getCustomCode());

                        if(plpcNeedsToBeCreated || plpcType.isSetCustomDescription())
                            plpc.setCustomDescription(plpcType.getCustomDescription());

                        if(plpcNeedsToBeCreated || plpcType.isSetLocation())
                            plpc.setLocation(plpcType.getLocation());

                        // between 0 and 9999

                        int customBundleQuantity = (plpcType.getCustomBundleQuantity()!=null)?plpcType.getCustomBundleQuantity().intValue():0;

                        // Accepts 0 to 9999 and defaults to 0.
                        if(customBundleQuantity < 0 || customBundleQuantity > 9999) {
                            throw new ABSWebServiceException("ABS005", null, "CustomBundleQuantity " + customBundleQuantity + " " + "not allowed.");                            	
                        }

                        // The validated quantity is written with setCustomBundleSize.
                        if(plpcNeedsToBeCreated || plpcType.getCustomBundleQuantity() != null)
                            plpc.setCustomBundleSize(customBundleQuantity);

                        // between 0 and 9999

                        int maxWashes = (plpcType.getMaxWashes()!=null)?plpcType.getMaxWashes().intValue():0;

                        // MaxWashes accepts 0 to 9999 and defaults to 0.
                        if(maxWashes < 0 || maxWashes > 9999) {
                            throw new ABSWebServiceException("ABS005", null, "MaxWashes " + maxWashes + " " + "not allowed.");                            	
                        }

                        if(plpcNeedsToBeCreated || plpcType.getMaxWashes() != null)
                            plpc.setMaxWashes(maxWashes);

                        // between 0 and 9999

                        int numberWashesSpecialTreatment = (plpcType.getNumberWashesSpecialTreatment()!=null)?plpcType.getNumberWashesSpecialTreatment().intValue():0;

                        // NumberWashesSpecialTreatment accepts 0 to 9999 and defaults to 0.
                        if(numberWashesSpecialTreatment < 0 || numberWashesSpecialTreatment > 9999) {
                            throw new ABSWebServiceException("ABS005", null, "NumberWashesSpecialTreatment " + numberWashesSpecialTreatment + " " + "not allowed.");                            	
                        }

                        if(plpcNeedsToBeCreated || plpcType.getNumberWashesSpecialTreatment() != null)
                            plpc.setNumberWashesSpecialTreatment(numberWashesSpecialTreatment);

                        // A new entry without SoilWeight stores 0.
                        if(plpcNeedsToBeCreated || plpcType.isSetSoilWeight()) 
                            plpc.setSoilWeight(((plpcType.isSetSoilWeight())?plpcType.getSoilWeight().floatValue():0f));

                        // Remains null for merchandise other than garments and linen and for a
                        // missing or empty code.
                        SeasonType seasonType = null;

                        String seasonTypeCode = plpcType.getSeasonTypeCode();

                        // valid only for garments and linen
                        if((product.getTypeOfMerchandise() == 2) || (product.getTypeOfMerchandise() == 1)) {

                            long seasonTypeID = -1;

                            // A missing, null or empty code means no season type; for an existing
                            // entry that sends an empty element this clears the stored season
                            // type.
                            if(!plpcType.isSetSeasonTypeCode() || seasonTypeCode == null || seasonTypeCode.equalsIgnoreCase("")) {
                                seasonType = null;
                            } else {
                                try {
                                    // getIDByCode maps the code to its table ID; an
                                    // ExhaustedResultSetException, which signals that no row
                                    // matched, becomes -1 so that the check below rejects it.
                                    seasonTypeID = HelperService.getIDByCode("SEASONTYPE", "CODE", "SEASONTYPE_ID", seasonTypeCode);
                                } catch(ExhaustedResultSetException erse) {
                                    seasonTypeID = -1;
                                }

                                // Any ID of 0 or less fails with PLC028.
                                if(seasonTypeID <= 0) {
                                    throw new ABSWebServiceException("PLC028", null, "SeasonType not found! Code " + seasonTypeCode);                           	
                                }

                                // The SeasonType is built from its ID only and is not loaded; only
                                // its presence matters further down.
                                seasonType = new SeasonType(seasonTypeID);
                            }
                        } else {
                            // For other merchandise a sent code is ignored, and sending it on an
                            // existing entry stores null.
                            seasonType = null;
                        }

                        if(plpcNeedsToBeCreated || plpcType.isSetSeasonTypeCode()) {
                            plpc.setSeasonType(seasonType);
                        }

                        // ChargeRentInactiveSeason defaults to false and is allowed only if a season type is supplied
                        boolean chargeRentInActiveSeason = plpcType.isSetChargeRentInActiveSeason() && plpcType.isChargeRentInActiveSeason();

                        // ChargeRentInactiveSeason needs both a season type from this request and
                        // an explicit element; otherwise it becomes false.
                        if(seasonType == null || !plpcType.isSetChargeRentInActiveSeason()) {
                            chargeRentInActiveSeason = false;
                        }

                        if(plpcNeedsToBeCreated || plpcType.isSetChargeRentInActiveSeason()) {
                            plpc.setChargeRentInactiveSeason(chargeRentInActiveSeason);
                        }

                        // StraightEvenExchange must be false if DelayedEvenExchange <> 0
                        // defaults to true for a new PLPC with DelayedEvenExchange = 0 and exchange method 2
                        boolean straightEvenExchange = plpcType.isSetStraightEvenExchange() ? plpcType.isStraightEvenExchange().booleanValue() : plpc.isStraightEvenExchange();

                        // With DelayedEvenExchange 0 and product exchange method 2, a new entry
                        // without the element defaults to true. A non-zero DelayedEvenExchange
                        // forces false, and any other case keeps the request value or the stored
                        // one.
                        if(plpc.getDelayedEvenExchange() == 0 && plpc.getProduct().getExchangeMethod() == 2) {
                            if(plpcNeedsToBeCreated && !plpcType.isSetStraightEvenExchange()) straightEvenExchange = true;
                        } else {
                            if(plpc.getDelayedEvenExchange() != 0) {
                                straightEvenExchange = false;
                            }
                        }

                        // The derived value is written for new entries or when the element is
                        // sent; a non-zero DelayedEvenExchange on an existing entry without the
                        // element leaves the stored flag as it is.
                        if(plpcNeedsToBeCreated || plpcType.isSetStraightEvenExchange()) {
                            plpc.setStraightEvenExchange(straightEvenExchange);
                        }

                        // The product's SoilCountMethod is the default when the request omits it.
                        int soilCountMethod = (plpcType.getSoilCountMethod()!=null)?plpcType.getSoilCountMethod().intValue():product.getSoilCountMethod();

                        // Validation applies only for soil-counting customers, products whose soil
                        // count method is not 0, and garments or linen.
                        if(customer.isSoilCount() && product.getSoilCountMethod() != 0 && (product.getTypeOfMerchandise() == 1 || product.getTypeOfMerchandise() == 2)) {
                            // Only values 0 to 3 pass.
                            if(soilCountMethod < 0 || soilCountMethod > 3) 
                                throw new ABSWebServiceException("ABS005", null, "SoilCountMethod " + soilCountMethod + " " + "not allowed!");                          

                            // Method 3 cannot be combined with StraightEvenExchange, and method 2
                            // requires it; both checks read the applied StraightEvenExchange
                            // value.
                            if(soilCountMethod == 3 && plpc.isStraightEvenExchange()) {
                                throw new ABSWebServiceException("ABS005", null, "SoilCountMethod " + soilCountMethod + " " + "is not allowed for StraightEvenExchange" + " " + plpc.isStraightEvenExchange() + 
                                                                    ".");                          
                            }

                            if(soilCountMethod == 2 && !plpc.isStraightEvenExchange()) {
                                throw new ABSWebServiceException("ABS005", null, "SoilCountMethod " + soilCountMethod + " " + "is not allowed for StraightEvenExchange" + " " + plpc.isStraightEvenExchange() + 
                                                                    ".");                          
                            }

                            // Stored for new entries and when sent; outside the qualifying case a
                            // new entry gets 0 and a sent value is ignored.
                            if(plpcNeedsToBeCreated || plpcType.getSoilCountMethod() != null)
                                plpc.setSoilCountMethod(soilCountMethod);

                        } else {
                            if(plpcNeedsToBeCreated)
                                plpc.setSoilCountMethod(0);
                        }

                        // True only when the element is present and true.
                        boolean invWashOnSoilCount = plpcType.isSetInvWashOnSoilCount() && plpcType.isInvWashOnSoilCount();

                        // Only for Billing Method 3, garments/linen, SoilCountMethod <> 0 and customer with soil count
                        if(plpc.getBillingMethod() == 3 && (product.getTypeOfMerchandise() == 1 || product.getTypeOfMerchandise() == 2) && plpc.getSoilCountMethod() != 0 &&
                        customer.isSoilCount()) {
                            // An absent element takes INVWASHBASEDONSOILCOUNT for entries that
                            // qualify.
                            if(!plpcType.isSetInvWashOnSoilCount()) invWashOnSoilCount = sysInvWashOnSoilCount;

                            if(invWashOnSoilCount) {

                                // no other finishing method of the same customer/product/size may use it in an overlapping period

                                boolean b = pdProductListPerCustomer.existsAnotherFinMethodForInvWashBasedOnSoil(plpc.getCustomer().getID(),plpc.getProduct().getID(),plpc.getSizeDefinition().getID(),plpc.getFinishingMethod().getID(),plpc.getDateActive(),plpc.getDateInactive(),plpc.getID());

                                // PLC020 is raised when, for the same customer, product and size,
                                // another finishing method's entry already uses soil-based wash
                                // invoicing in an overlapping period; the entry's own ID is passed
                                // so it is excluded from that search.
                                if(b) {
                                    throw new ABSWebServiceException("PLC020");                            	
                                }
                            }
                        } else {
                            // Entries that do not qualify always get false.
                            invWashOnSoilCount = false;
                        }

                        if(plpcNeedsToBeCreated || plpcType.isSetInvWashOnSoilCount())
                            plpc.setInvWashBasedOnSoil(invWashOnSoilCount);

                        // Remains null for billing method 5 and when neither a default scheme nor
                        // a code applies.
                        ResidualValueScheme residualValueScheme = null;

                        String resiualValueSchemeCode = plpcType.getResidualValueSchemeCode();
                        // not for Billing Method 5
                        if(plpc.getBillingMethod() != 5) {

                            // The default scheme is found by the customer's market segment and the
                            // product group loaded earlier.
                            DefResidualValueScheme def = pdDefResidualValueScheme.getDefaultResidualValueScheme(customer.getMarketSegment().getID(), product.getProductGroup().getID());

                            // a defined default scheme that is not UseAsDefault takes precedence

                            if(def != null && !def.isUseAsDefault() && def.getResidualValueScheme() != null) {
                                // A default scheme that is not flagged UseAsDefault wins, and any
                                // code in the request is ignored.
                                residualValueScheme = def.getResidualValueScheme();
                            } else {

                                // With no usable code and no overriding default, the scheme stays
                                // null.
                                if(!plpcType.isSetResidualValueSchemeCode() || (resiualValueSchemeCode == null) || resiualValueSchemeCode.equals("")) {
                                    // no code supplied
                                } else {
                                    long resiualValueSchemeID = -1;

                                    try {
                                        resiualValueSchemeID = HelperService.getIDByCode("RESIDUALVALUESCHEME", "CODE", "RESIDUALVALUESCHEME_ID", resiualValueSchemeCode);
                                    } catch(ExhaustedResultSetException erse) {
                                        resiualValueSchemeID = -1;
                                    }

                                    if(resiualValueSchemeID <= 0) {
                                        // An unknown code, or an ID of 0 or less, fails with
                                        // PLC029.
                                        throw new ABSWebServiceException("PLC029", null, "ResiualValueSchemeCode " + resiualValueSchemeCode);                           	
                                    }

                                    residualValueScheme = new ResidualValueScheme(resiualValueSchemeID);
                                }
                            }
                        } else {
                            // Billing method 5 never gets a residual value scheme; sending the
                            // code on an existing method-5 entry stores null.
                            residualValueScheme = null;
                        }

                        if(plpcNeedsToBeCreated || plpcType.isSetResidualValueSchemeCode())
                            plpc.setResidualValueScheme(residualValueScheme);

                        // DEEDeliveryScheme

                        DeliveryScheme deeDeliveryScheme = null;

                        // A delivery scheme is required only when the applied DelayedEvenExchange
                        // is 7 and the entry is new or its DelayedEvenExchange has just changed to
                        // 7.
                        String deeDeliverySchemeCode = plpcType.getDEEDeliverySchemeCode();

                        if(plpc.getDelayedEvenExchange() == 7 && (plpcNeedsToBeCreated || plpcDEEDExistent != plpc.getDelayedEvenExchange())) {
                            long deliverySchemeID = -1;

                            try {
                                // A blank code leaves the ID at -1, so the PLC030 check below also
                                // makes a code mandatory in that case.
                                if(deeDeliverySchemeCode!=null && !deeDeliverySchemeCode.trim().equals("")) {
                                    deliverySchemeID = HelperService.getIDByCode("DELIVERYSCHEME", "CODE", "DELIVERYSCHEME_ID", deeDeliverySchemeCode);
                                }
                            } catch(ExhaustedResultSetException erse) {
                                deliverySchemeID = -1;
                            }

                            // A lookup that found no row and a blank code both end in PLC030.
                            if(deliverySchemeID <= 0) {
                                throw new ABSWebServiceException("PLC030", null, "DEEDeliverySchemeCode " + deeDeliverySchemeCode);                           	
                            }

                            // validate if the delivery scheme belongs to the customer

                            boolean b = pdCustomerDeliveryScheme.isCustomerDeliverySchemeDefined(customer.getID(), deliverySchemeID);

                            // The scheme must also be defined for this customer, otherwise PLC031.
                            if(!b) {
                                throw new ABSWebServiceException("PLC031");                          	
                            }

                            deeDeliveryScheme = new DeliveryScheme(deliverySchemeID);

                        } else {
                            // In every other case the local scheme is null, so a code sent on an
                            // existing entry whose DelayedEvenExchange stays 7 stores null.
                            deeDeliveryScheme = null;
                        }

                        if(plpcNeedsToBeCreated || plpcType.isSetDEEDeliverySchemeCode())
                            plpc.setDeeDeliveryScheme(deeDeliveryScheme);

                        // DeliveryDays

                        ArrayList custDeliveryDays = (product.getTypeOfMerchandise() == 2)?(customer.getGarmentDeliveryDays()):(customer.getLinenDeliveryDays());

                        // Without any customer days an empty list is used, so any day sent in the
                        // request then fails with PLC032.
                        if(custDeliveryDays == null) {
                            custDeliveryDays = new ArrayList();
                        }

                        ArrayList deliveryDays = null;

                        List days = plpcType.getProductDeliveryDayType();

                        // Request days are used only with DELIVERYDAYS_US and a non-zero
                        // DelayedEvenExchange; a missing request list gives an empty set.
                        if(sysDeliveryDaysUs && plpc.getDelayedEvenExchange() != 0) {

                            deliveryDays = new ArrayList();

                            if(days!=null) {
                                Iterator deliveryDaysIt = days.iterator();

                                while(deliveryDaysIt.hasNext()) {
                                    ProductDeliveryDayType pddt = (ProductDeliveryDayType)deliveryDaysIt.next();

                                    // DayNumber must be supplied (not null) when there is something in the list
                                    if(pddt.getDayNumber()==null) {
                                        // Each listed day needs a DayNumber.
                                        throw new ABSWebServiceException("ABS005", null, "ProductDeliveryDayType.DayNumber " + pddt.getDayNumber() + " " + "not allowed.");                             	
                                    }
                                    // DeliveryType must be supplied (not null) when there is something in the list
                                    if(pddt.getDeliveryType()==null) {
                                        // Each listed day needs a DeliveryType as well.
                                        throw new ABSWebServiceException("ABS005", null, "ProductDeliveryDayType.DeliveryType " + pddt.getDeliveryType() + " " + "not allowed.");	                            	
                                    }

                                    // The checks here accept "B" or "D" and reject every other
                                    // value.
                                    if (!pddt.getDeliveryType().equals("B") && !pddt.getDeliveryType().equals("D")){
                                        throw new ABSWebServiceException("ABS005", null, "ProductDeliveryDayType.DeliveryType " + pddt.getDeliveryType() + " " + "should be B, D or P.");	                            	
                                    }

                                    boolean custDelDayFound = false;

                                    DeliveryDay dd = null;

                                    Iterator itCustDelDays = custDeliveryDays.iterator();

                                    // The search stops at the first customer day with the same
                                    // number; for example, day 3 passes only when the customer's
                                    // list holds a day numbered 3.
                                    while(itCustDelDays.hasNext() && !custDelDayFound) {
                                        dd = (DeliveryDay)itCustDelDays.next();
                                        custDelDayFound = dd.getDayNumber() == pddt.getDayNumber().intValue();
                                    }

                                    if(!custDelDayFound) {
                                        // DayNumber must be available from customer DeliveryDays
                                        throw new ABSWebServiceException("PLC032", null, "ProductDeliveryDayType.DayNumber " + pddt.getDayNumber() + " " + "ProductDeliveryDayType.DeliveryType" + " " + pddt.getDeliveryType());                            	
                                    }

                                    boolean isTypeValid = true;
                                    boolean delDayFound = false;

                                    // Only existing entries compare the request with their stored
                                    // days; a new entry marks every day for insert.
                                    if(!plpcNeedsToBeCreated && plpc.getDeliveryDays() != null) {
                                        Iterator itPlpcDelDays = plpc.getDeliveryDays().iterator();

                                        while(itPlpcDelDays.hasNext() && !delDayFound) {
                                            dd = (DeliveryDay)itPlpcDelDays.next();
                                            if (dd.getDayNumber() == pddt.getDayNumber().intValue()){

                                                // The same type is accepted, and a stored 'P' may be
                                                // replaced by another type; for example, a stored B
                                                // followed by a requested D fails with PLC032.
                                                isTypeValid = (""+dd.getDeliveryType()).equals(pddt.getDeliveryType()) || (((dd.getDeliveryType()=='P' && !pddt.getDeliveryType().equals("P")))) ;

                                                delDayFound = true;
                                            }
                                        }
                                    }
                                    // an existing delivery type may not be overruled by an incompatible one
                                    if(delDayFound && !isTypeValid)
                                        throw new ABSWebServiceException("PLC032", null, "ProductDeliveryDayType.DayNumber " + pddt.getDayNumber() + " " + "ProductDeliveryDayType.DeliveryType" + " " + pddt.getDeliveryType() + " " + "cannot overrule" + " " + dd.getDeliveryType());

                                    // The DeliveryDay is built from the day number, and the number
                                    // is also stored narrowed to a byte.
                                    DeliveryDay delDay = new DeliveryDay(new Day(pddt.getDayNumber().intValue()));
                                    delDay.setDeliveryType(pddt.getDeliveryType().charAt(0));
                                    delDay.setDayNumber((byte)pddt.getDayNumber().intValue());
                                    // 'U' marks a day that already exists on the entry and 'I' a
                                    // new one, telling the store which rows to update and which to
                                    // insert.
                                    delDay.setDbFlag(delDayFound?'U':'I');

                                    deliveryDays.add(delDay);
                                }
                            }
                        } else {
                            // Otherwise the entry is given the customer's list object itself,
                            // chosen by merchandise type, rather than a copy.
                            deliveryDays = custDeliveryDays;
                        }

                        // An existing entry changes its days only when the request carries the
                        // delivery-day element.
                        if(plpcNeedsToBeCreated || plpcType.isSetProductDeliveryDayType())
                            plpc.setDeliveryDays(deliveryDays);

                        int specificPutUpType = (plpcType.getSpecificPutUpType()!=null)?plpcType.getSpecificPutUpType().intValue():0;

                        // Only values 0 to 5 pass, with 0 as the default.
                        if(specificPutUpType < 0 || specificPutUpType > 5) {
                            throw new ABSWebServiceException("ABS005", null, "SpecificPutUpType " + specificPutUpType + " " + "not allowed.");                            	
                        }
                        // Value 4 needs module MATSTORAGE and a product that does not store an
                        // active stock location.
                        if(specificPutUpType == 4 && (!hasMatStorage || product.isStoreActiveStockLocation())) {
                            throw new ABSWebServiceException("ABS005", null, "SpecificPutUpType " + specificPutUpType + " " + "is allowed only for module MATSTORAGE and for products with StoreActiveStockLocation <> 'Y'.");                            	
                        }
                        // Value 5 needs module PACKERS.
                        if(specificPutUpType == 5 && !hasPackers) {
                            throw new ABSWebServiceException("ABS005", null, "SpecificPutUpType " + specificPutUpType + " " + "is allowed only for module PACKERS.");                            	
                        }
                        
                        if(plpcNeedsToBeCreated || plpcType.getSpecificPutUpType() != null)
                            plpc.setSpecificPutUpType(specificPutUpType);

                        String washingProcessCode = plpcType.getWashingProcessCode();

                        WashingProcess washingProcess = null;

                        // A missing or blank code means no washing process, so sending an empty
                        // element clears the stored one.
                        if(washingProcessCode == null || washingProcessCode.trim().equals("")) {
                            washingProcess = null;
                        } else {
                            long washingProcessID = -1;

                            try {
                                // The code is matched in the WASHINGPROCESS table; a missing row
                                // becomes -1 and is rejected with PRD048.
                                washingProcessID = HelperService.getIDByCode("WASHINGPROCESS", "CODE", "WASHINGPROCESS_ID", washingProcessCode);
                            } catch(ExhaustedResultSetException erse) {
                                washingProcessID = -1;
                            }

                            if(washingProcessID <= 0) {
                                throw new ABSWebServiceException("PRD048", null, "WashingProcessCode " + washingProcessCode);                            	
                            }

                            washingProcess = new WashingProcess(washingProcessID);
                        }

                        if(plpcNeedsToBeCreated || plpcType.isSetWashingProcessCode())
                            plpc.setWashProcess(washingProcess);

                        // FinishingCode (Washing programs)

                        String finishingCodeStr = plpcType.getFinishingCode();
                        // Stays null for non-garments and for a blank code, so sending the element
                        // in those cases clears the stored finishing code.
                        FinishingCode finishingCode = null;

                        // is valid only for garments
                        if(product.getTypeOfMerchandise() == 2 && finishingCodeStr != null && !finishingCodeStr.trim().equalsIgnoreCase("")) {
                            long finishingCodeID = -1;

                            try {
                                // The code column in this table is named FINISHINGCODE rather than
                                // CODE, unlike the other lookups here.
                                finishingCodeID = HelperService.getIDByCode("FINISHINGCODE", "FINISHINGCODE", "FINISHINGCODE_ID", finishingCodeStr);
                            } catch(ExhaustedResultSetException erse) {
                                finishingCodeID = -1;
                            }

                            if(finishingCodeID <= 0) {
                                throw new ABSWebServiceException("PRD058", null, "FinishingCode " + finishingCodeStr);                            	
                            }

                            finishingCode = new FinishingCode(finishingCodeID);
                            // The finishing code must be loaded so that its active flag can be
                            // checked.
                            pdFinishingCode.loadInfo(finishingCode);

                            // must be active

                            if(!finishingCode.isActive()) {
                                // An inactive finishing code fails with PRD059.
                                throw new ABSWebServiceException("PRD059", null, "FinishingCode " + finishingCodeStr);                            	
                            }
                        }

                        if(plpcNeedsToBeCreated || plpcType.isSetFinishingCode())
                            plpc.setFinishingCode(finishingCode);

                        // between 0 and 99999
                        // valid only for SplitInvoices <> 2 and system setting FREEOFCHARGEINCPLPERDATE = N

                        if(customer.getSplitInvoices()!=2 && !sysFreeOfChargeInCplPerDate){
                            // Accepts 0 to 99999 when the customer's SplitInvoices is not 2 and
                            // FREEOFCHARGEINCPLPERDATE is N; otherwise a new entry gets 0.
                            int qtyFreeOfCharge = (plpcType.getQtyFreeOfCharge()!=null)?plpcType.getQtyFreeOfCharge().intValue():0;

                            if(qtyFreeOfCharge < 0 || qtyFreeOfCharge > 99999) {
                                throw new ABSWebServiceException("ABS005", null, "QtyFreeOfCharge " + qtyFreeOfCharge + " " + "not allowed.");                            	
                            }

                            if(plpcNeedsToBeCreated || plpcType.getQtyFreeOfCharge() != null)
                                plpc.setQtyFreeOfCharge(qtyFreeOfCharge);
                        } else {
                            if (plpcNeedsToBeCreated) plpc.setQtyFreeOfCharge(0);
                        }

                        // between 0 and 1
                        // valid only for SplitInvoices <> 2 and system setting FREEOFCHARGEINCPLPERDATE = N and QtyFreeOfCharge > 0

                        if(customer.getSplitInvoices()!=2 && !sysFreeOfChargeInCplPerDate) {

	                    	// This reads the entry's applied quantity, so an existing entry with a
	                    	// stored quantity above 0 accepts FreeQtyFrequency even when this
	                    	// request omits the quantity.
	                    	if(plpc.getQtyFreeOfCharge()>0){

		                        // Defaults to 0 when the request omits FreeQtyFrequency.
		                        int freeQtyFrequency = (plpcType.getFreeQtyFrequency()!=null)?plpcType.getFreeQtyFrequency().intValue():0;
	
	    	                    // Only 0 and 1 pass.
	    	                    if(freeQtyFrequency < 0 || freeQtyFrequency > 1) {
	        	                    throw new ABSWebServiceException("ABS005", null, "FreeQtyFrequency " + freeQtyFrequency + " " + "not allowed.");                          	
	            	            }
	
	                	        if(plpcNeedsToBeCreated || plpcType.getFreeQtyFrequency() != null)
	                    	        plpc.setFreeQtyFrequency(freeQtyFrequency);
	                    	
                    		} else {
                    			// With no free quantity, a new entry gets frequency 0.
                    			if (plpcNeedsToBeCreated) plpc.setFreeQtyFrequency(0);
                    		}
                        
                    	} else {
                    		// When free-of-charge fields do not apply, a new entry gets frequency
                    		// 0.
                    		if (plpcNeedsToBeCreated) plpc.setFreeQtyFrequency(0);
                    	}

                        String emblemTemplateCode = plpcType.getEmblemTemplateCode();


                        EmblemTemplate emblemTemplate = null;

                        // Templates apply only to garments; the template is looked up by customer
                        // and code together, so another customer's template with the same code is
                        // not found.
                        if(product.getTypeOfMerchandise()==2 && emblemTemplateCode != null && !emblemTemplateCode.trim().equals("")){
                            emblemTemplate = new EmblemTemplate();
                            emblemTemplate.setCustomer(customer);
                            emblemTemplate.setCode(emblemTemplateCode);

                            long emblemTemplateID = pdEmblemTemplate.getUnique(emblemTemplate);

                            // must exist for PLPC customer
                            if(emblemTemplateID <= 0) {
                                // A template not defined for this customer fails with PLC034,
                                // naming the customer number.
                                throw new ABSWebServiceException("PLC034", null, "EmblemTemplateCode " + emblemTemplateCode + " " + "is not defined for customer" + " " + customer.getNumber() + ".");   
                            }
                        }

                        if(plpcNeedsToBeCreated || plpcType.isSetEmblemTemplateCode())
                            plpc.setEmblemTemplate(emblemTemplate);

                        // Stays -1 when the request has no SalesEmployeeNumber.
                        long salesEmployeeNumber = -1;

                        if(plpcType.isSetSalesEmployeeNumber())
                            salesEmployeeNumber = plpcType.getSalesEmployeeNumber();

                        Employee salesEmployee = null;

                        // The employee is looked up only when KEEPSALESPERSON is on and a number
                        // is sent, by number within the plant of the customer's default business
                        // unit.
                        if(sysKeepSalesPerson && plpcType.isSetSalesEmployeeNumber()) {

                            salesEmployee = pdEmployee.getEmployeeForNumberAndPlantOfBU(salesEmployeeNumber, customer.getDefaultBU().getID(), true);

                            // A number that does not match an active employee in that plant fails
                            // with PLC035.
                            if(salesEmployee == null) {
                                throw new ABSWebServiceException("PLC035", null, "SalesEmployeeNumber " + salesEmployeeNumber + " " + "does not exists for plant of BU ID" + " " + customer.getDefaultBU().getID() + " " + "or is not active.");                            	
                            }
                        }

                        // With KEEPSALESPERSON off, a sent number still triggers the write below,
                        // and the salesperson is set to null.
                        if(plpcNeedsToBeCreated || plpcType.isSetSalesEmployeeNumber())
                            plpc.setSalesPerson(salesEmployee);

                        boolean budgetRelevant = plpcType.isSetBudgetRelevant() && plpcType.isBudgetRelevant();

                        // Without module BUDGETCONTROL the flag is always false; with it, an
                        // absent element also means false.
                        if(hasBudgetControl) {
                            if(!plpcType.isSetBudgetRelevant()) budgetRelevant = false;
                        } else {
                            budgetRelevant = false;
                        }

                        if(plpcNeedsToBeCreated || plpcType.isSetBudgetRelevant())
                            plpc.setBudgetRelevant(budgetRelevant);


                        // Validated and stored only with module WEARERGARMENTSBUDGET and a
                        // customer flagged for wearer garments budget; otherwise the field is left
                        // untouched.
                        if(hasWearerGarmentsBudget && customer.isWearerGarmentsBudget()) {
                            // between 0 and 9999

                            int wearerGarmentBudgetValue = (plpcType.getWearerGarmentsBudgetValue()!=null)?plpcType.getWearerGarmentsBudgetValue().intValue():0;

                            // Only values 0 to 9999 pass, with 0 as the default.
                            if(wearerGarmentBudgetValue < 0 || wearerGarmentBudgetValue > 9999) {
                                throw new ABSWebServiceException("ABS005", null, "WearerGarmentBudgetValue " + wearerGarmentBudgetValue + " " + "not allowed");	                            	
                            }

                            if(plpcNeedsToBeCreated || plpcType.getWearerGarmentsBudgetValue() != null)
                                plpc.setWearerGarmentsBudgetValue(wearerGarmentBudgetValue);
                        }

                        if(plpcNeedsToBeCreated || plpcType.isSetEANNumber()){
                            // A new entry without an EAN, or an element sent with a null value,
                            // stores -999.
                            plpc.setEANNumber((plpcType.getEANNumber()!=null)?plpcType.getEANNumber().intValue():-999);
                        }

                        // SRC settings only for linen; default SRCMethod is 0 if AutoReplacement = 0

                        if(product.getTypeOfMerchandise() == 1) {

                            // SRC fields are derived only for linen; other merchandise gives new
                            // entries SRC method 0.
                            int defaultSrcMethod = 0;

                            // A product without AutoReplacement defaults to method 0, otherwise to
                            // REPLACEMENTMETHOD.
                            if(product.getAutoReplacement() == 0) {
                                defaultSrcMethod = 0;
                            } else {
                                defaultSrcMethod = sysReplacementMethod;
                            }

                            // must be 0 to 3
                            int srcMethod = (plpcType.getSRCMethod()!=null)?plpcType.getSRCMethod().intValue():defaultSrcMethod;

                            // Only methods 0 to 3 pass, whether sent or defaulted.
                            if(srcMethod < 0 || srcMethod > 3) {
                                throw new ABSWebServiceException("ABS005", null, "SRCMethod " + srcMethod + " " + "not allowed");                               	
                            }

                            // when AutoreplacementDifference = Y then SRCMethod must be 0
                            if(plpc.isAutoReplacementDifference())  {
                                // An applied AutoReplacementDifference forces method 0 after the
                                // range check.
                                srcMethod = 0;
                            }

                            // SRCMethod 1 is not permitted when SoilCountMethod <> 0
                            if(srcMethod == 1 && plpc.getSoilCountMethod() != 0) {
                                // Method 1 is refused when the entry's applied SoilCountMethod is
                                // not 0.
                                throw new ABSWebServiceException("ABS005", null, "Combination of SRCMethod " + srcMethod + " " + "and SoilCountMethod" + " " + plpc.getSoilCountMethod() + " " + "not allowed");
                            }

                            // Stored for new entries and when sent, so a forced 0 reaches an
                            // existing entry only when the request carries SRCMethod.
                            if(plpcNeedsToBeCreated || plpcType.getSRCMethod() != null) 
                                plpc.setSrcMethod(srcMethod);
                        } else {
                            if (plpcNeedsToBeCreated) plpc.setSrcMethod(0);
                        }

                        // available if SRCMethodID = Soil 

                        if(plpc.getSrcMethod() == 1) {

                            // between 0 and 100
                            float srcPercSoilCount = (plpcType.getSRCPercSoilCount()!=null)?plpcType.getSRCPercSoilCount().floatValue():0f;

                            // For SRC method 1 the soil-count percentage must be between 0 and
                            // 100, with 0 as the default.
                            if(srcPercSoilCount < 0 || srcPercSoilCount > 100) {
                                throw new ABSWebServiceException("ABS005", null, "SRCPercSoilCount " + srcPercSoilCount + " " + "not allowed");                           	
                            }

                            if(plpcNeedsToBeCreated || plpcType.getSRCPercSoilCount() != null)
                                plpc.setSrcPercentageSoilCount(srcPercSoilCount);
                        }

                        // available if SRCMethod = Inventory

                        if(plpc.getSrcMethod() == 2) {

                            // between 0 and 100; if not set takes the automatic replacement
                            float srcPercInventory = (plpcType.getSRCPercInventory()!=null)?plpcType.getSRCPercInventory().floatValue():(new Float(product.getAutoReplacement()).floatValue());

                            // For SRC method 2 the product's AutoReplacement becomes the default
                            // percentage, for example 15 gives 15.0, and it must still lie between
                            // 0 and 100.
                            if(srcPercInventory < 0 || srcPercInventory > 100) {
                                throw new ABSWebServiceException("ABS005", null, "SRCPercInventory " + srcPercInventory + " " + "not allowed");                           	
                            }

                            if(plpcNeedsToBeCreated || plpcType.getSRCPercInventory() != null)
                                plpc.setSrcPercentageInventory(srcPercInventory);
                        }

                        // available if SRCMethod = Fixed Quantity

                        if(plpc.getSrcMethod() == 3) {

                            // between 0 and the Inventory In Circulation
                            int srcQuantity = (plpcType.getSRCQuantity()!=null)?plpcType.getSRCQuantity().intValue():0;

                            // For SRC method 3 the quantity is bounded by the entry's current
                            // inventory in circulation; for example, with 40 in circulation, 41
                            // fails.
                            if(srcQuantity < 0 || srcQuantity > plpc.getInventoryInCirc()) {
                                throw new ABSWebServiceException("ABS005", null, "SRCQuantity " + srcQuantity + " " + "should be between 0 and" + " " + plpc.getInventoryInCirc());                            	
                            }

                            if(plpcNeedsToBeCreated || plpcType.getSRCQuantity() != null)
                                plpc.setSrcQuantity(srcQuantity);
                        }

                        // not available if SRCMethod = 0
                        // TRUE by default
                        boolean deliverReplacementQty = plpcType.isSetDeliverReplacementQty() ? plpcType.isDeliverReplacementQty().booleanValue() : true;

                        // SRC method 0 forces false; otherwise an absent element means true.
                        if(plpc.getSrcMethod() == 0) {
                            deliverReplacementQty = false;
                        }

                        // The derived value is written for new entries and when the element is
                        // sent.
                        if(plpcNeedsToBeCreated || plpcType.isSetDeliverReplacementQty()){
                            plpc.setDeliverReplaceQty(deliverReplacementQty);
                        }

                        if(plpc.getSrcMethod() == 2 || plpc.getSrcMethod() == 3) {

                            // between 1 and 3
                            int srcFrequency = (plpcType.getSRCFrequency()!=null)?plpcType.getSRCFrequency().intValue():sysSrcFrequency;

                            // Methods 2 and 3 need a frequency from 1 to 3, taken from
                            // SRCFREQUENCY when the request omits it.
                            if(srcFrequency < 1 || srcFrequency > 3) {
                                throw new ABSWebServiceException("ABS005", null, "SRCFrequency " + srcFrequency + " " + "not allowed.");                            	
                            }

                            if(plpcNeedsToBeCreated || plpcType.getSRCFrequency() != null)
                                plpc.setSrcFrequency(srcFrequency);
                        }

                        // available only with module SRCRENT and SRCMethod <> 0

                        if(hasSrcRent && plpc.getSrcMethod() != 0) {
                            // between 0 and 1
                            int srcChargeRent = (plpcType.getSRCChargeRent()!=null)?plpcType.getSRCChargeRent().intValue():0;

                            // With module SRCRENT and a non-zero SRC method, SRCChargeRent accepts
                            // 0 or 1; otherwise a new entry gets 0.
                            if(srcChargeRent < 0 || srcChargeRent > 1) {
                                throw new ABSWebServiceException("ABS005", null, "SRCChargeRent " + srcChargeRent + " " + "not allowed.");                            	
                            }

                            if(plpcNeedsToBeCreated || plpcType.getSRCChargeRent() != null)
                                plpc.setSrcChargeRent(srcChargeRent);
                        } else {
                            if (plpcNeedsToBeCreated) plpc.setSrcChargeRent(0);
                        }

                        // available if SoilCountMethod <> 0 and product is garments or linen

                        boolean onSiteInventoryCount = plpcType.isSetOnSiteInventoryCount() ? plpcType.isOnSiteInventoryCount().booleanValue() : sysDefaultOnSiteInvCount;

                        // Requires an applied SoilCountMethod other than 0 and garments or linen;
                        // otherwise the value becomes false.
                        if(plpc.getSoilCountMethod() == 0 || (product.getTypeOfMerchandise() != 1 && product.getTypeOfMerchandise() != 2)) {
                            onSiteInventoryCount = false;
                        }

                        if(plpcNeedsToBeCreated || plpcType.isSetOnSiteInventoryCount())
                            plpc.setOnSiteInventoryCount(onSiteInventoryCount);

                        // not available if System setting CHARGERESVALUEFORGRADE = 0 || IsChargeResidualValue = true for CUSTOMER
                        boolean defaultChargeResValueNewOnly = (sysChargeResValueForGrade == 1);

                        // An absent element takes the default derived from CHARGERESVALUEFORGRADE
                        // equal to 1.
                        boolean chargeResValueNewOnly = plpcType.isSetChargeResValueNewOnly() ? plpcType.isChargeResValueNewOnly().booleanValue() : defaultChargeResValueNewOnly;

                        // A setting of 0, or a customer that charges residual value, forces false.
                        if(sysChargeResValueForGrade == 0 || customer.isChargeResidualValue()) {
                            chargeResValueNewOnly = false;
                        } 

                        if(plpcNeedsToBeCreated || plpcType.isSetChargeResValueNewOnly()) {
                            plpc.setChargeResValueNewOnly(chargeResValueNewOnly);
                        }

                        String gainReasonCode = plpcType.getGainReasonCode();

                        GainLostReason gainLostReason = null;

                        // The gain reason is optional; a blank code means none, and sending an
                        // empty element clears it.
                        if(gainReasonCode != null && !gainReasonCode.trim().equals("")) {

                            long gainReasonCodeID = -1;

                            try {
                                // The code is looked up in the GAINLOSTREASON table; a missing row
                                // becomes -1.
                                gainReasonCodeID = HelperService.getIDByCode("GAINLOSTREASON", "CODE", "GAINLOSTREASON_ID", gainReasonCode);
                            } catch(ExhaustedResultSetException erse) {
                                gainReasonCodeID = -1;
                            }

                            if(gainReasonCodeID <= 0) {
                                throw new ABSWebServiceException("PLC038", null, "GainReasonCode not found! Code " + gainReasonCode);
                            }

                            gainLostReason = new GainLostReason(gainReasonCodeID);
                            // The reason is loaded so its kind can be checked, because gain and
                            // loss reasons share one table.
                            pdGainLossReason.loadInfo(gainLostReason);

                            if (!gainLostReason.isGainReason()){
                                // A loss-only reason used as a gain reason fails with the same
                                // PLC038 code as an unknown code.
                                throw new ABSWebServiceException("PLC038",null,"GainReasonCode not found! Code "+gainReasonCode+" "+"GainReason"+" "+gainLostReason.isGainReason());
                            }

                        }

                        if(plpcNeedsToBeCreated || plpcType.isSetGainReasonCode())
                            plpc.setGainReason(gainLostReason);

                        String gainCompetitorCode = plpcType.getGainCompetitorCode();
                        Competitor gainCompetitor = null;

                        // The gain competitor is optional; an unknown code fails with PLC039.
                        if(gainCompetitorCode != null && !gainCompetitorCode.trim().equals("")) { 

                            long competitorID = -1;

                            try {
                                competitorID = HelperService.getIDByCode("COMPETITOR", "CODE", "COMPETITOR_ID", gainCompetitorCode);
                            } catch(ExhaustedResultSetException erse) {
                                competitorID = -1;
                            }

                            if(competitorID <= 0) {
                                throw new ABSWebServiceException("PLC039", null, "GainCompetitorCode not found! Code " + gainCompetitorCode);
                            }

                            gainCompetitor = new Competitor(competitorID); 
                        } 

                        if(plpcNeedsToBeCreated || plpcType.isSetGainCompetitorCode())
                            plpc.setGainedFrom(gainCompetitor); 

                        // loss reason and competitor only when DateInactive is not the max date

                        if(obvatia.util.ABSUtil.compareSQLDates(plpc.getDateInactive(), obvatia.util.ABSUtil.getABSMaxDate())!=0){

                            // Loss reason and loss competitor are handled only when DateInactive
                            // differs from the ABS maximum date; otherwise they are left as they
                            // are even if sent.
                            String lossReasonCode = plpcType.getLossReasonCode();

                            GainLostReason lossReason = null;

                            if(lossReasonCode != null && !lossReasonCode.trim().equalsIgnoreCase("")) {
                                long lossReasonCodeID = -1;

                                try {
                                    lossReasonCodeID = HelperService.getIDByCode("GAINLOSTREASON", "CODE", "GAINLOSTREASON_ID", lossReasonCode);
                                } catch(ExhaustedResultSetException erse) {
                                    lossReasonCodeID = -1;
                                }

                                if(lossReasonCodeID <= 0) {
                                    // An unknown loss reason code fails with PLC040.
                                    throw new ABSWebServiceException("PLC040", null, "LossReasonCode not found! Code " + lossReasonCode);
                                }

                                lossReason = new GainLostReason(lossReasonCodeID);
                                pdGainLossReason.loadInfo(lossReason);

                                // A gain-only reason sent as a loss reason also fails with PLC040.
                                if (!lossReason.isLostReason()){
                                    throw new ABSWebServiceException("PLC040",null,"LossReasonCode not found! Code "+lossReasonCode+" "+"LossReason"+" "+lossReason.isLostReason());
                                }

                            }

                            if(plpcNeedsToBeCreated || plpcType.isSetLossReasonCode())
                                plpc.setLostReason(lossReason);
                        

                            String lossCompetitorCode = plpcType.getLossCompetitorCode();
                            Competitor lossCompetitor = null;

                            if(lossCompetitorCode != null && !lossCompetitorCode.trim().equals("")) { 
                                long competitorID = -1;

                                try {
                                    competitorID = HelperService.getIDByCode("COMPETITOR", "CODE", "COMPETITOR_ID", lossCompetitorCode);
                                } catch(ExhaustedResultSetException erse) {
                                    competitorID = -1;
                                }

                                if(competitorID <= 0) {
                                    // An unknown loss competitor code fails with PLC041.
                                    throw new ABSWebServiceException("PLC041", null, "LossCompetitorCode not found! Code " + lossCompetitorCode);
                                }

                                lossCompetitor = new Competitor(competitorID); 
                            }

                            if(plpcNeedsToBeCreated || plpcType.isSetLossCompetitorCode())
                                plpc.setLostTo(lossCompetitor);
                            
                        }

                        // DepositStockAllowed
                        // (module DEPOSITSTOCK; the PLPC.Customer.DepositStockAllowed is Y; the PLPC.CodeUniquely is Y;
                        // the PLPC.Product.TypeOfMerchandise is garments)

                        boolean depositStockAllowed = plpcType.isSetDepositStockAllowed() && plpcType.isDepositStockAllowed();

                        // All four conditions must hold: module DEPOSITSTOCK, the customer's flag,
                        // the entry's applied CodeUniquely, and garments; otherwise false.
                        if(!hasDepositStock || !customer.isDepositStockAllowed() || !plpc.isCodeUniquely() || product.getTypeOfMerchandise() != 2) {
                            depositStockAllowed = false;
                        }

                        if(plpcNeedsToBeCreated || plpcType.isSetDepositStockAllowed()) {
                            // Turning the flag off on an existing entry is checked against deposit
                            // stock first, while a new entry stores its value directly.
                            if(!plpcNeedsToBeCreated && plpcType.isSetDepositStockAllowed()) {
                                // may only be disabled when no unique items are in deposit stock
                                if(plpc.isDepositStockAllowed() && !depositStockAllowed) {
                                    // The count covers unique items in deposit stock for this
                                    // customer, product, size and finishing method.
                                    long noOfUniqueItems = pdUniqueItem.countUniqueItemsInDepositStock(customer.getID(), product.getID(), size.getID(), finishingMethod.getID());

                                    if(noOfUniqueItems != 0) {
                                        // Any item still in deposit stock blocks the change with
                                        // PLC042.
                                        throw new ABSWebServiceException("PLC042");                           	
                                    }
                                }
                            }
                            plpc.setDepositStockAllowed(depositStockAllowed);
                        }

                        // A location is written only while the applied flag is true; a null
                        // location sent in the request is copied as well.
                        if(plpc.isDepositStockAllowed() && (plpcNeedsToBeCreated || plpcType.isSetDepositStockLocation())) {
                            plpc.setDepositStockLocation(plpcType.getDepositStockLocation());
                        }

                        // depositStockChargePercentage (%)must be between 0 and 100. Only if DepositStockAllowed = TRUE AND BillingMethod = 3

                        if(plpc.isDepositStockAllowed() && plpc.getBillingMethod() == 3) {
                            // The charge percentage applies only to billing method 3 with deposit
                            // stock; it must be between 0 and 100, with 0 as the default.
                            double depositStockChargePercentage = (plpcType.getDepositStockChargePercentage()!=null)?plpcType.getDepositStockChargePercentage().doubleValue():0d;

                            if(depositStockChargePercentage < 0 || depositStockChargePercentage > 100) {
                                throw new ABSWebServiceException("ABS005", null, "DepositStockChargePercentage " + depositStockChargePercentage + " " + "not allowed.");    
                            }

                            if(plpcNeedsToBeCreated || plpcType.isSetDepositStockChargePercentage())
                                plpc.setDepositStockChargePercentage(depositStockChargePercentage);
                        }

                        // Remark is copied without checks.
                        if(plpcNeedsToBeCreated || plpcType.isSetRemark())
                            plpc.setRemark(plpcType.getRemark());

                        // Defaults to 0; the mode-specific rules below may replace the request
                        // value.
                        int seasonalRental = (plpcType.getSeasonalRent()!=null)?plpcType.getSeasonalRent().intValue():0;

                        // In add mode the request value is replaced: 1 for a season-typed garment
                        // or linen entry, 0 otherwise.
                        if(addMode) {
                            if(plpc.getSeasonType() != null && (product.getTypeOfMerchandise() == 2 || product.getTypeOfMerchandise() == 1)) {
                                seasonalRental = 1;
                            } else {
                                seasonalRental = 0;
                            }
                        } else if(updateMode) {
                            if(plpc.getSeasonType() == null || product.getTypeOfMerchandise() != 2 || product.getTypeOfMerchandise() != 1) {
                                seasonalRental = 0;
                            }

                            if(plpc.getSeasonType() != null && (product.getTypeOfMerchandise() == 2 || product.getTypeOfMerchandise() == 1)) {
                                if(product.getTypeOfMerchandise() == 1) {
                                    seasonalRental = 1;
                                } else if(product.getTypeOfMerchandise() == 2 && seasonalRental == 0) {
                                    seasonalRental = 1; 
                                }
                            }
                        }

                        // The range 0 to 2 is checked after the derivation, so it also applies to
                        // values that the rules above left unchanged.
                        if(seasonalRental > 2 || seasonalRental < 0) {
                            throw new ABSWebServiceException("ABS005", null, "SeasonalRental " + seasonalRental + " " + "not allowed");                                 	
                        }

                        // For Product Linen => always 1
                        if(plpc.getSeasonType() != null && product.getTypeOfMerchandise() == 1 && seasonalRental != 1) {
                            // A season-typed linen entry accepts 1 only.
                            throw new ABSWebServiceException("PLC046");                                     	
                        }

                        // For Product Garments => 1 or 2
                        if(plpc.getSeasonType() != null && product.getTypeOfMerchandise() == 2 && seasonalRental != 1 && seasonalRental != 2) {
                            // A season-typed garment entry accepts 1 or 2.
                            throw new ABSWebServiceException("PLC047");                                     	
                        }

                        // For all THE OTHERs (if SeasonTypeID not specified then disregard)
                        if(plpc.getSeasonType() == null) {
                            // Without a season type, the seasonal rent is always 0.
                            seasonalRental = 0;
                        }

                        // Unlike most fields, this is written for every entry, whether new or
                        // existing and whether the element was sent or not.
                        plpc.setSeasonalRent(seasonalRental);

                        // Mat ordering info and mat colors: only for linen with a size other than '*'

                        boolean isMatApplicable = product.getTypeOfMerchandise() == 1 && !size.getCode().equals("*");
                        // Mat data is handled only for linen with a size other than "*" and only
                        // when MatOrderingInfoType is sent.
                        boolean isMatProvided = isMatApplicable && (plpcType.getMatOrderingInfoType() != null);
                        MatOrderingInfo matOrderingInfo = null;
                        ArrayList matColors = null;

                        // Stays true for new entries; for existing entries it becomes true only
                        // when no mat info is stored yet.
                        boolean matOrderingInfoNeedsToBeCreated = false;
                        if(isMatProvided) {
                            matOrderingInfoNeedsToBeCreated = true;
                            matOrderingInfo = null;

                            if (!plpcNeedsToBeCreated) {
                                try{
                                    // A failing lookup counts as "no mat info", so new mat info is
                                    // created instead of raising an error.
                                    matOrderingInfo = pdMatOrderingInfo.getMatOrderingInfo(plpc.getID(), false);
                                } catch(Exception ex) {
                                    matOrderingInfo = null;
                                }

                                matOrderingInfoNeedsToBeCreated = (matOrderingInfo == null);
                            }

                            // For a new entry the PLPC ID is still -1 here; the mat info object is
                            // handed to the creating call together with the entry.
                            if (matOrderingInfoNeedsToBeCreated) matOrderingInfo = new MatOrderingInfo(plpc.getID());
                            matOrderingInfo.setProductListPerCustomer(plpc);

                            int matOrderingInfoType = (plpcType.getMatOrderingInfoType()!=null)?plpcType.getMatOrderingInfoType().intValue():0;

                            // Only types 1 to 3 pass.
                            if (matOrderingInfoType < 1 || matOrderingInfoType > 3) {
                                throw new ABSWebServiceException("ABS005", null, "MatOrderingInfoType " + matOrderingInfoType + " " + "not allowed.");
                            }
                                
                            // The type is written whenever mat data is provided, since sending it
                            // is the condition for this block.
                            matOrderingInfo.setMatOrderingInfoType(matOrderingInfoType);
                
                            // MatCustomizationReason defaults to 1 and accepts 1 to 3.
                            int matCustomizationReason = (plpcType.getMatCustomizationReason()!=null)?plpcType.getMatCustomizationReason().intValue():1;
	
			    if (matCustomizationReason < 1 || matCustomizationReason > 3) {
			       throw new ABSWebServiceException("ABS005", null, "MatCustomizationReason " + matCustomizationReason + " " + "not allowed.");	                            	
                            }

                            if(matOrderingInfoNeedsToBeCreated || plpcType.getMatCustomizationReason() != null) { 
                            	matOrderingInfo.setCustomizationReason(matCustomizationReason);
                            }

                            String matGradeCode = plpcType.getMatGradeCode();
                
                            QualityGrade matQualityGrade = null;

                            // A sent grade code is looked up in QUALITYGRADE; without one, the
                            // cached default grade for new garments is used.
                            if(plpcType.isSetMatGradeCode() && matGradeCode != null && !matGradeCode.equalsIgnoreCase("")) {
                                long matGradeID = -1;

                                try {
                                    matGradeID = HelperService.getIDByCode("QUALITYGRADE", "CODE", "QUALITYGRADE_ID", matGradeCode);
                                } catch(ExhaustedResultSetException erse) {
                                    matGradeID = -1;
                                }

                                if(matGradeID <= 0) {
                                    // An unknown grade code fails with PLC036.
                                    throw new ABSWebServiceException("PLC036", null, "QualityGrade (MatGradeCode) not found! Code " + matGradeCode); 
                                }

                                matQualityGrade = new QualityGrade(matGradeID);
                            } else {
                                matQualityGrade = getDefaultMatQualityGrade();
                                // A missing default grade fails with ABS005.
                                if(matQualityGrade == null) throw new ABSWebServiceException("ABS005", null, "Default New QualityGrade not found!");
                            }

                            if(matOrderingInfoNeedsToBeCreated || plpcType.isSetMatGradeCode()){
                                matOrderingInfo.setQualityGrade(matQualityGrade);
                            }

                            // A supplier number of 0 or less means the product's own supplier is
                            // used.
                            long matSupplierNumber = plpcType.getMatSupplierNumber();

                            Supplier matSupplier = null;

                            if(matSupplierNumber > 0) { // not mandatory

                                long supplierID = -1;

                                try {
                                    // Any exception from the lookup, not only an empty result,
                                    // becomes -1 and so PRD050.
                                    supplierID = HelperService.getIDByCode("SUPPLIER", "SUPPLIERNUMBER", "SUPPLIER_ID", Long.valueOf(matSupplierNumber));
                                } catch(Exception ex) {
                                    supplierID = -1;
                                }

                                if(supplierID <= 0) {
                                    throw new ABSWebServiceException("PRD050", null, "MatSupplierNumber " + matSupplierNumber + " " + "not found!");                             	
                                }

                                matSupplier = new Supplier(supplierID);

                            } else {
                                matSupplier = product.getSupplier();
                            }

                            if(matOrderingInfoNeedsToBeCreated || plpcType.isSetMatSupplierNumber()){
                                matOrderingInfo.setSupplier(matSupplier);
                            }

                            // MatBacking defaults to 1 and accepts 1 to 3.
                            int matBacking = (plpcType.getMatBacking()!=null)?plpcType.getMatBacking().intValue():1;
			   
			    if (matBacking < 1 || matBacking > 3) {
			       throw new ABSWebServiceException("ABS005", null, "MatBacking " + matBacking + " " + "not allowed.");	                            	
			    }
           		    if(matOrderingInfoNeedsToBeCreated || plpcType.getMatBacking() != null){    
			 	 matOrderingInfo.setBacking(matBacking);
			    }

                            int matBorderWidth = (plpcType.getMatBorderWidth()!=null)?plpcType.getMatBorderWidth().intValue():1;
			   
			   // The range check lets only 1 through, which is also the default.
			   if (matBorderWidth < 1 || matBorderWidth > 1) {
			       throw new ABSWebServiceException("ABS005", null, "MatBorderWidth " + matBorderWidth + " " + "not allowed.");	                            	
			   }
         		   if(matOrderingInfoNeedsToBeCreated || plpcType.getMatBorderWidth() != null){    
			 	 matOrderingInfo.setBorderWidth(matBorderWidth);
			   }

			   
                            // The border material is copied as sent.
                            String matBorderMaterial = plpcType.getMatBorderMaterial();

                            if(matOrderingInfoNeedsToBeCreated || plpcType.isSetMatBorderMaterial()){
                                matOrderingInfo.setBorderMaterial(matBorderMaterial);
                            }

                            // MatThickness defaults to 1 and accepts 1 to 4.
                            int matThickness = (plpcType.getMatThickness()!=null)?plpcType.getMatThickness().intValue():1;
			   
			   if (matThickness < 1 || matThickness > 4) {
			       throw new ABSWebServiceException("ABS005", null, "MatThickness " + matThickness + " " + "not allowed.");	                            	
			   }
                            if(matOrderingInfoNeedsToBeCreated || plpcType.getMatThickness() != null){
                                matOrderingInfo.setThickness(matThickness);
			   }

                            // The width and length default to 0 and are not range-checked.
                            double matActualWidth = (plpcType.getMatActualWidth()!=null)?plpcType.getMatActualWidth().doubleValue():0d;
                            if(matOrderingInfoNeedsToBeCreated || plpcType.getMatActualWidth() != null){
                                matOrderingInfo.setActualWidth(matActualWidth);
			   }

                            double matActualLength = (plpcType.getMatActualLength()!=null)?plpcType.getMatActualLength().doubleValue():0d;
                            if(matOrderingInfoNeedsToBeCreated || plpcType.getMatActualLength() != null){
                                matOrderingInfo.setActualLength(matActualLength);
			   }

                            // MatShape defaults to 1 and accepts 1 to 4.
                            int matShape = (plpcType.getMatShape()!=null)?plpcType.getMatShape().intValue():1;
			   
			   if (matShape < 1 || matShape > 4) {
			       throw new ABSWebServiceException("ABS005", null, "MatShape " + matShape + " " + "not allowed.");	                            	
			   }
                            if(matOrderingInfoNeedsToBeCreated || plpcType.getMatShape() != null){    
				matOrderingInfo.setShape(matShape);
			   }

                            // The logo file paths are copied as sent, with no check on the path.
                            if(matOrderingInfoNeedsToBeCreated || plpcType.isSetMatLogoFilePathOriginal()){
                                matOrderingInfo.setLogoFilePathOriginal(plpcType.getMatLogoFilePathOriginal());
			   }

                            if(matOrderingInfoNeedsToBeCreated || plpcType.isSetMatLogoFilePathProduction()){
                                matOrderingInfo.setLogoFilePathProduction(plpcType.getMatLogoFilePathProduction());
			   }

                            // MatDirection defaults to 1 and accepts 1 or 2.
                            int matDirection = (plpcType.getMatDirection()!=null)?plpcType.getMatDirection().intValue():1;
			   
			   if (matDirection < 1 || matDirection > 2) {
			       throw new ABSWebServiceException("ABS005", null, "MatDirection " + matDirection + " " + "not allowed.");	                            	
			   }
                            if(matOrderingInfoNeedsToBeCreated || plpcType.getMatDirection() != null){
                                matOrderingInfo.setDirection(matDirection);
			    }

                            // The colour palettes are copied as sent.
                            if(matOrderingInfoNeedsToBeCreated || plpcType.isSetMatColorPaletteLogo()){
                                matOrderingInfo.setColorPaletteLogo(plpcType.getMatColorPaletteLogo());
			   }

                            if(matOrderingInfoNeedsToBeCreated || plpcType.isSetMatColorPaletteBackground()){
                                matOrderingInfo.setColorPaletteBackground(plpcType.getMatColorPaletteBackground());
                            }

                            // Colours are processed only when the list has entries; otherwise
                            // matColors stays null.
                            if(plpcType.getMatColorType()!=null&&plpcType.getMatColorType().size()>0){

                                Iterator matColorTypeIt = plpcType.getMatColorType().iterator();

                                MatColor matColor = null;
                                MatColorType matColorType = null;
                                matColors = new ArrayList();

                                // Keys have the form colour type, semicolon, sequence number; for
                                // example, type 1 with sequence 10 gives "1;10", and a second
                                // entry with that key fails with PLC037.
                                HashMap combinationsOfSeqNrAndColorType = new HashMap();

                                while(matColorTypeIt.hasNext()) {
                                    matColorType = (MatColorType)matColorTypeIt.next();
                                    // Defaults to 0 and accepts 0 to 9999.
                                    int sequenceNumber = (matColorType.getSequenceNumber()!=null)?matColorType.getSequenceNumber().intValue():0;

                                    if(sequenceNumber < 0 || sequenceNumber > 9999) {
                                        throw new ABSWebServiceException("ABS005", null, "MatColorType.SequenceNumber " + sequenceNumber + " " + "not allowed.");              	
                                    }

                                    // A missing MatColor becomes 0 and is rejected, so each colour
                                    // entry needs type 1 or 2.
                                    int colorType = (matColorType.getMatColor()!=null)?matColorType.getMatColor().intValue():0;

                                    if(colorType < 1 || colorType > 2) {
                                        throw new ABSWebServiceException("ABS005", null, "MatColorType.MatColorType " + colorType + " " + "not allowed.");                          	
                                    }

                                    String key = "" + colorType + ";" + sequenceNumber;

                                    if(combinationsOfSeqNrAndColorType.containsKey(key)) {
                                        throw new ABSWebServiceException("PLC037", null, "Combination of MatColorType.MatColorType " + colorType + " " + 
                                                                            "and MatColorType.SequenceNumber" + " " + sequenceNumber + " " + "must be unique for given ProductListPerCustomer.");                              	
                                    }

                                    combinationsOfSeqNrAndColorType.put(key, "-");
                                    boolean matColorNeedsToBeCreated = false;

                                    // New mat info means that every colour is new; otherwise the
                                    // existing colour is looked up by mat info ID, colour type and
                                    // sequence number.
                                    if(matOrderingInfoNeedsToBeCreated)
                                        matColorNeedsToBeCreated = true;
                                    else {
                                        matColor = pdMatColor.getUnique(matOrderingInfo.getID(), colorType, sequenceNumber);
                                        matColorNeedsToBeCreated = (matColor == null);
                                    }

                                    if(matColorNeedsToBeCreated) {
                                        matColor = new MatColor();
                                        matColor.setProductListPerCustomer(plpc);
                                        matColor.setSequenceNumber(sequenceNumber);
                                        matColor.setMatColorType(colorType);
                                        // 'I' marks a colour to insert and 'U' one to update when
                                        // storeAll writes the list.
                                        matColor.setDbFlag('I');
                                    } else {
                                        matColor.setDbFlag('U');
                                    }

                                    String colorCode = matColorType.getColorCode();
    
                                    Color color = null;

                                    // A blank colour code leaves the colour null; any lookup
                                    // exception is treated as not found and fails with PRD069.
                                    if(colorCode != null && !colorCode.trim().equals("")) {
                                        long colorID = -1;

                                        try { 
                                            colorID = HelperService.getIDByCode("COLOR", "CODE", "COLOR_ID", colorCode);
                                        } catch(Exception ex) {
                                            colorID = -1;
                                        }
 
                                        if(colorID <= 0) {
                                            throw new ABSWebServiceException("PRD069", null, "MatColorType.ColorCode " + colorCode + " " + "does not exists.");                    	
                                        }

                                        color = new Color(colorID);
                                    }

                                    // A colour being updated keeps its colour unless ColorCode is
                                    // sent.
                                    if(matColorNeedsToBeCreated || matColorType.isSetColorCode()){
                                        matColor.setColor(color);
                                    }

                                    matColors.add(matColor);
                                }
                            }
                        }
                        
                        // Rent prices are processed only when sent, when GARMENTRENTSPECIFICATION
                        // is not 3 or 5, and when the entry is not billing method 3 with
                        // PriceUsage 3.
                        if(plpcType.getRentPriceType()!=null&&plpcType.getRentPriceType().size()>0&&sysGarmentRentSpecification!=3&&sysGarmentRentSpecification!=5&&(plpc.getBillingMethod()!=3||plpc.getPriceUsage()!=3)){

                            Iterator rentPriceListIt = plpcType.getRentPriceType().iterator();
                            CustomerRentPrice custRentPrice = null;
                            
                            ArrayList rentPricesList = new ArrayList();
                            
                            // An item without StartDate reuses the previous item's start date; the
                            // first item defaults to today.
                            java.sql.Date startDate = currentDate;
                            while (rentPriceListIt.hasNext()){
                                
                                RentPriceType rentPriceType = (RentPriceType)rentPriceListIt.next();
                                
                                if (rentPriceType.getStartDate()!=null){
                                    startDate = getDateFromDateTimeStamp(rentPriceType.getStartDate());
                                }
	    	               
                                // Finds the price in force on the start date for this type of rent
                                // and changes per week, using 0 when ChangesPerWeek is absent.
                                custRentPrice = (CustomerRentPrice)pdPrices.findChangesPerWeekPrice(rentPriceType.getTypeOfRent().intValue(),(rentPriceType.getChangesPerWeek()!=null)?rentPriceType.getChangesPerWeek().intValue():0, plpc.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(),startDate);
                                
                                // The start date must fall within DateActive to DateInactive
                                // inclusive, otherwise PLC045.
                                boolean fitLifeSpan = obvatia.util.ABSUtil.compareSQLDates(startDate, plpc.getDateActive()) >= 0 && obvatia.util.ABSUtil.compareSQLDates(startDate, plpc.getDateInactive()) <= 0;
                                
                                if(!fitLifeSpan) {
                                    throw new ABSWebServiceException("PLC045", null, "There are Rent/Wash prices defined outside the lifespan of the customer product, starting at " + plpc.getDateActive() + " " + "and ending at" + " " + plpc.getDateInactive());                           	
                                }
                                
                                // An existing price is updated only when it starts on exactly the
                                // same date; otherwise a new price row begins on that date.
                                if(custRentPrice != null && obvatia.util.ABSUtil.compareSQLDates(startDate, custRentPrice.getStartDate())==0){
                                    custRentPrice.setPrice(obvatia.util.ABSUtil.getFloatAsDouble(rentPriceType.getRentPrice()));

                                    custRentPrice.setDbFlag('U');
                                    // On an update, ChangesPerWeek is rewritten only for rent
                                    // types 2 and 4, and only when sent.
                                    if (custRentPrice.getTypeOfRent()==2 || custRentPrice.getTypeOfRent()==4){
                                    	if (rentPriceType.getChangesPerWeek()!=null) custRentPrice.setChangesPerWeek(rentPriceType.getChangesPerWeek().intValue());
                                    }
                                    
                                } else {
                                    
                                    custRentPrice = new CustomerRentPrice();

                                    // A new price takes the priority of the customer's specific
                                    // rent price list valid on the start date.
                                    int priority = pdPrices.getSpecificPriceListPriority(plpc.getCustomer().getID(), 2, startDate);
                                    
                                    // A priority of 0 or less is rejected with PLC021.
                                    if (priority <= 0){
                                    	throw new ABSWebServiceException("PLC021",null,"");
                                    }
	           
                                    custRentPrice.setPrice(obvatia.util.ABSUtil.getFloatAsDouble(rentPriceType.getRentPrice()));
                                    custRentPrice.setPriority(priority);
                                    custRentPrice.setProductListPerCustomer(plpc);
                                    custRentPrice.setStartDate(startDate);
                                    custRentPrice.setTypeOfRent(rentPriceType.getTypeOfRent().intValue());
                                    
                                    // New prices of rent types 2 and 4 must carry ChangesPerWeek,
                                    // otherwise ABS007.
                                    if (custRentPrice.getTypeOfRent()==2 || custRentPrice.getTypeOfRent()==4){
                                    	if (rentPriceType.getChangesPerWeek()==null) throw new ABSWebServiceException("ABS007",null," ChangesPerWeek");
                                    }
                                    
                                    // Rent type 8 uses the sent invoice frequency number or falls
                                    // back to the customer's invoice frequency.
                                    if (custRentPrice.getTypeOfRent()==8){
                                        if(rentPriceType.getInvoiceFrequencyNumber()!=null){
                                            custRentPrice.setInvoiceFrequencyNumber(rentPriceType.getInvoiceFrequencyNumber().intValue());
                                        } else {
                                            custRentPrice.setInvoiceFrequencyNumber(plpc.getCustomer().getInvoiceFrequency().getInvoiceFrequencyNumber());
                                        }	    
                                    }
	
                                    custRentPrice.setChangesPerWeek((rentPriceType.getChangesPerWeek()!=null)?rentPriceType.getChangesPerWeek().intValue():0);
                                    
                                    // New prices are tied to the customer's specific list through
                                    // the priority, with no general price list.
                                    custRentPrice.setGeneralPriceList(null);
                                    custRentPrice.setDbFlag('I');
                                }
                                rentPricesList.add(custRentPrice);
                            }
                            // The entry's rent price list is replaced by the rows built from this
                            // request.
                            plpc.setAllPrices(2, rentPricesList);
                        }
                        
                        if (plpcType.getWashPriceType()!=null&&plpcType.getWashPriceType().size()>0&&(plpc.getBillingMethod()!=1||((plpc.getBillingMethod()==1&&plpc.isChangesPerWeek() && plpc.getChargeWashesOnlyForCOG()==3 && sysChargeWashCogChgWeek && sysChangesWeekRelatedToMax==2)||(plpc.getBillingMethod()==2&&hasUnderuse)||(plpc.getBillingMethod()!=2)||(plpc.getBillingMethod()!=3)||(plpc.getPriceUsage()!=2)||(plpc.getBillingMethod()!=4)||(plpc.getChargeWashesOnlyForCOG()!=4)))){     	                    	  
        			// Wash prices are handled when WashPriceType entries are sent and the
        			// billing-method condition above holds.
        			Iterator washPriceListIt = plpcType.getWashPriceType().iterator();
                            CustomerWashPrice custPrice = null;
                                
                            ArrayList washPricesList = new ArrayList();
                                
                            java.sql.Date startDate = currentDate;
                                
                            while(washPriceListIt.hasNext()) { 
                                WashPriceType priceType = (WashPriceType)washPriceListIt.next();
                                
                                // Billing method 3 with PriceUsage 1 accepts wash type 4 only.
                                if(plpc.getBillingMethod() == 3 && plpc.getPriceUsage() == 1) {
                                    if((priceType.getTypeOfWash().intValue() == 4) == false) {
    	                                throw new ABSWebServiceException("ABS005",null," Wash type should be 4 "); 	
                                    }	
                                }

                                // ChargeWashesOnlyForCOG 0 or 2 accepts wash type 1 only.
                                if(plpc.getChargeWashesOnlyForCOG() == 0 || plpc.getChargeWashesOnlyForCOG() == 2) {
                                    if((priceType.getTypeOfWash().intValue() == 1) == false) {
                                        throw new ABSWebServiceException("ABS005",null," Wash type should be 1 "); 
                                    } 
                                }

                                // ChargeWashesOnlyForCOG 3 accepts wash type 2 only; for example,
                                // a method-1 entry with COG 3 rejects a type-1 wash price.
                                if(plpc.getChargeWashesOnlyForCOG() == 3) {
                                    if((priceType.getTypeOfWash().intValue() == 2) == false) {
                                        throw new ABSWebServiceException("ABS005",null," Wash type should be 2 ");
                                    } 
                                }
                    
                                // Start dates carry over between items as for rent prices.
                                if (priceType.getStartDate()!=null){
                                	startDate = getDateFromDateTimeStamp(priceType.getStartDate());
                                }
    
                                boolean fitLifeSpan = obvatia.util.ABSUtil.compareSQLDates(startDate, plpc.getDateActive()) >= 0 && obvatia.util.ABSUtil.compareSQLDates(startDate, plpc.getDateInactive()) <= 0;
    
                                if(!fitLifeSpan) {
                                    throw new ABSWebServiceException("PLC045", null, "There are Rent/Wash prices defined outside the lifespan of the customer product, starting at " + plpc.getDateActive() + " " + "and ending at" + " " + plpc.getDateInactive());                          	
                                }

                                // Finds the wash price in force on the start date; it is updated
                                // only when it starts on that same date.
                                custPrice = (CustomerWashPrice)pdPrices.findCustomerPrice(1, plpc, startDate, false,true);
                        	
                                if (custPrice != null && obvatia.util.ABSUtil.compareSQLDates(startDate, custPrice.getStartDate())==0){
                                    custPrice.setDbFlag('U');
                                    custPrice.setPrice(obvatia.util.ABSUtil.getFloatAsDouble(priceType.getWashPrice()));
                                } else {
                                    custPrice = new CustomerWashPrice();

                                    // A new wash price needs a positive priority from the
                                    // customer's wash price list, otherwise PLC022.
                                    int priority = pdPrices.getSpecificPriceListPriority(plpc.getCustomer().getID(), 1, startDate);

                                    if (priority <= 0){
                                    	throw new ABSWebServiceException("PLC022",null,"");
                                    }

                                    custPrice.setPrice(obvatia.util.ABSUtil.getFloatAsDouble(priceType.getWashPrice()));
                                    custPrice.setPriority(priority);
                                    custPrice.setProductListPerCustomer(plpc);
                                    custPrice.setStartDate(startDate);
                                    // The requested wash type becomes the price type of the new
                                    // row.
                                    custPrice.setPriceType(priceType.getTypeOfWash().intValue());
                                    custPrice.setGeneralPriceList(null);
                                    custPrice.setDbFlag('I');
                                }

                                washPricesList.add(custPrice);
                            }
                            // The entry's wash price list is replaced by the rows built from this
                            // request.
                            plpc.setAllPrices(1, washPricesList);
                        }
                        
                        // Replacement prices have no billing-method or lifespan check.
                        if (plpcType.getReplacementPriceType()!=null && plpcType.getReplacementPriceType().size()>0){
    	    
                            Iterator priceListIt = plpcType.getReplacementPriceType().iterator();

                            CustomerReplacementPrice custPrice = null;

                            ArrayList replacementPriceListIt = new ArrayList();

                            java.sql.Date startDate = currentDate;
	                    
                            while (priceListIt.hasNext()){	    	                    	  
                                ReplacementPriceType priceType = (ReplacementPriceType)priceListIt.next();
	        
                                if (priceType.getStartDate()!=null){
                                    startDate = getDateFromDateTimeStamp(priceType.getStartDate());
                                }
	                       	
                                // Finds the replacement price in force on the start date; it is
                                // updated only when it starts on that date.
                                custPrice = (CustomerReplacementPrice)pdPrices.findCustomerPrice(3,plpc,startDate,false,true);
	                    
                                if (custPrice != null && obvatia.util.ABSUtil.compareSQLDates(startDate, custPrice.getStartDate())==0){	    	                            
                                    custPrice.setDbFlag('U');	    	                            
                                    custPrice.setPrice(obvatia.util.ABSUtil.getFloatAsDouble(priceType.getReplacementPrice()));
                                } else {
                                    custPrice = new CustomerReplacementPrice();

                                    // A new replacement price needs a positive priority from the
                                    // customer's price list, otherwise PLC023.
                                    int priority = pdPrices.getSpecificPriceListPriority(plpc.getCustomer().getID(), 3, startDate);

                                    if (priority <= 0){
                                        throw new ABSWebServiceException("PLC023",null,"");
                                    }

                                    custPrice.setPrice(obvatia.util.ABSUtil.getFloatAsDouble(priceType.getReplacementPrice()));
                                    custPrice.setPriority(priority);
                                    // Replacement rows are keyed by product, size and customer ID
                                    // rather than by the PLPC.
                                    custPrice.setProduct(plpc.getProduct());
                                    custPrice.setSizeDefinition(plpc.getSizeDefinition());
                                    custPrice.setStartDate(startDate);
                                    custPrice.setGeneralPriceList(null);
                                    custPrice.setCustomerID(plpc.getCustomer().getID());
                                    custPrice.setDbFlag('I');
                                }

                                replacementPriceListIt.add(custPrice);
                            }
                            plpc.setAllPrices(3, replacementPriceListIt);
                        }
                            
                        // Sales prices follow the same flow as replacement prices, without a
                        // lifespan check.
                        if (plpcType.getSalesPriceType()!=null && plpcType.getSalesPriceType().size()>0){

                            Iterator priceListIt = plpcType.getSalesPriceType().iterator();

                            CustomerSalesPrice custPrice = null;

                            ArrayList salesPriceListIt = new ArrayList();

                            java.sql.Date startDate = currentDate;

                            while (priceListIt.hasNext()){	    	                    	  

                                SalesPriceType priceType = (SalesPriceType)priceListIt.next();

                                if (priceType.getStartDate()!=null){
                                    startDate = getDateFromDateTimeStamp(priceType.getStartDate());
                                }

                                custPrice = (CustomerSalesPrice)pdPrices.findCustomerPrice(4,plpc,startDate,false,true);

                                if (custPrice != null && obvatia.util.ABSUtil.compareSQLDates(startDate, custPrice.getStartDate())==0){	    	                            
                                    custPrice.setDbFlag('U');	    	                            
                                    custPrice.setPrice(obvatia.util.ABSUtil.getFloatAsDouble(priceType.getSalesPrice()));    	                            
                                } else {
                                    custPrice = new CustomerSalesPrice();
 
                                    // A new sales price needs a positive priority from the
                                    // customer's price list, otherwise PLC024.
                                    int priority = pdPrices.getSpecificPriceListPriority(plpc.getCustomer().getID(), 4, startDate);

                                    if (priority <= 0){
                                        throw new ABSWebServiceException("PLC024",null,"");
                                    }

                                    custPrice.setPrice(obvatia.util.ABSUtil.getFloatAsDouble(priceType.getSalesPrice()));
                                    custPrice.setPriority(priority);
                                    custPrice.setProduct(plpc.getProduct());
                                    custPrice.setSizeDefinition(plpc.getSizeDefinition());
                                    custPrice.setGeneralPriceList(null);
                                    custPrice.setStartDate(startDate);
                                    custPrice.setCustomerID(plpc.getCustomer().getID());
                                    custPrice.setDbFlag('I');

                                }

                                salesPriceListIt.add(custPrice);
                            }
                            plpc.setAllPrices(4, salesPriceListIt);
                        }
                        
                        // Rent discounts are additionally skipped for billing method 5.
                        if (plpcType.getRentDiscountType()!=null && plpcType.getRentDiscountType().size()>0 && sysGarmentRentSpecification!=3 && sysGarmentRentSpecification!=5 && (plpc.getBillingMethod() != 3 || plpc.getPriceUsage() != 3) && plpc.getBillingMethod()!=5){
                        // no rent discount for GARMENTRENTSPECIFICATION 3/5, Billing Method 3 with PriceUsage 3, or Billing Method 5

                            Iterator priceListIt = plpcType.getRentDiscountType().iterator();

                            CustomerRentDiscount custPrice = null;

                            ArrayList rentDiscountListIt = new ArrayList();

                            java.sql.Date startDate = currentDate;

                            while (priceListIt.hasNext()){	    	                    	  

                                RentDiscountType priceType = (RentDiscountType)priceListIt.next();

                                // Discounts must lie between 0 and 100 inclusive.
                                if(priceType.getRentDiscount() > 100 || priceType.getRentDiscount() < 0) {
                                            throw new ABSWebServiceException("ABS005","","Discount Rent invalid"); 
                                }

                                if (priceType.getStartDate()!=null){
                                    startDate =getDateFromDateTimeStamp(priceType.getStartDate());	    	                        
                                }

                                // Finds the rent discount in force on the start date; it is
                                // updated only when it starts on the same date.
                                custPrice = (CustomerRentDiscount)(Object)pdPrices.findCustomerDiscount(2, plpc, startDate);

                                if (custPrice != null && obvatia.util.ABSUtil.compareSQLDates(startDate, custPrice.getStartDate())==0){	    	                            
                                    custPrice.setDbFlag('U');
                                    custPrice.setDiscount(obvatia.util.ABSUtil.getFloatAsDouble(priceType.getRentDiscount()));
                                } else {

                                    custPrice = new CustomerRentDiscount();
 
                                    // The "DISCOUNT" argument asks for the priority of the
                                    // customer's discount list rather than its price list; 0 or
                                    // less fails with PLC025.
                                    int priority = pdPrices.getSpecificPriceListPriority(plpc.getCustomer().getID(), 2, startDate, "DISCOUNT");

                                    if (priority <= 0){
                                        throw new ABSWebServiceException("PLC025",null,"");
                                    }

                                    custPrice.setDiscount(obvatia.util.ABSUtil.getFloatAsDouble(priceType.getRentDiscount()));
                                    custPrice.setPriority(priority);
                                    custPrice.setProductListPerCustomer(plpc);
                                    custPrice.setGeneralDiscountList(null);
                                    // The type of rent is derived from the entry, taking module
                                    // UNDERUSE into account, and narrowed to a byte.
                                    custPrice.setTypeOfRent((byte)plpc.getRentType(hasUnderuse));
                                    custPrice.setStartDate(startDate);
                                    custPrice.setDbFlag('I');
                                }
                                rentDiscountListIt.add(custPrice);	                        

                            }
                            plpc.setAllDiscounts(2, rentDiscountListIt);
                        }
	                     					
                        // Wash discounts are handled when WashDiscountType entries are sent and
                        // the billing-method condition holds.
                        if (plpcType.getWashDiscountType()!=null && plpcType.getWashDiscountType().size()>0&& ((plpc.getBillingMethod()!=1) || (plpc.getBillingMethod()==1 && plpc.isChangesPerWeek() && plpc.getChargeWashesOnlyForCOG()==3 && sysChargeWashCogChgWeek && sysChangesWeekRelatedToMax==2) || (plpc.getBillingMethod()==2 && hasUnderuse) || (plpc.getBillingMethod()!=2) || (plpc.getBillingMethod()!=3) || (plpc.getPriceUsage()!=2) || (plpc.getBillingMethod()!=4) || (plpc.getChargeWashesOnlyForCOG()!=4))){

                            Iterator priceListIt = plpcType.getWashDiscountType().iterator();

                            CustomerWashDiscount custPrice = null;

                            ArrayList washDiscountListIt = new ArrayList();

                            java.sql.Date startDate = currentDate;

                            while (priceListIt.hasNext()){	    	                    	  

                                WashDiscountType priceType = (WashDiscountType)priceListIt.next();

                                // Discounts must lie between 0 and 100 inclusive.
                                if(priceType.getWashDiscount() > 100 || priceType.getWashDiscount() < 0) {
                                            throw new ABSWebServiceException("ABS005","","Discount Rent invalid"); 
                                }

                                if (priceType.getStartDate()!=null){
                                    startDate =getDateFromDateTimeStamp(priceType.getStartDate());	    	                            
                                }
	    	                       
                                // Finds the wash discount in force on the start date; it is
                                // updated only on a matching start date.
                                custPrice = (CustomerWashDiscount)(Object)pdPrices.findCustomerDiscount(1, plpc, startDate);

                                if (custPrice != null && obvatia.util.ABSUtil.compareSQLDates(startDate, custPrice.getStartDate())==0){	    	                            
                                    custPrice.setDbFlag('U');
                                    custPrice.setDiscount(obvatia.util.ABSUtil.getFloatAsDouble(priceType.getWashDiscount()));
                                } else {

                                    custPrice = new CustomerWashDiscount();

                                    // A new wash discount needs a positive priority from the
                                    // customer's discount list.
                                    int priority = pdPrices.getSpecificPriceListPriority(plpc.getCustomer().getID(), 1, startDate, "DISCOUNT");

                                    if (priority <= 0){
                                        throw new ABSWebServiceException("PLC025",null,"");
                                    }

                                    custPrice.setDiscount(obvatia.util.ABSUtil.getFloatAsDouble(priceType.getWashDiscount()));
                                    custPrice.setPriority(priority);
                                    custPrice.setProductListPerCustomer(plpc);
                                    custPrice.setGeneralDiscountList(null);
                                    custPrice.setStartDate(startDate);
                                    custPrice.setDbFlag('I');
                                }

                                washDiscountListIt.add(custPrice);	                        

                            }
                            plpc.setAllDiscounts(1, washDiscountListIt);

                        }

                        // A new entry is inserted together with its mat info through
                        // contractService, with no standard delivery lines; the returned ID
                        // replaces -1 before colours are stored, since each colour row needs the
                        // entry's ID.
                        if(plpcNeedsToBeCreated) {
                            ArrayList sdLines = null;
                            plpc.setID(contractService.addProductListPerCustomerAndSDL(plpc, sdLines, matOrderingInfo,-1));
                            if (matColors!=null) pdMatColor.storeAll(plpc.getID(),matColors);
                        } else {

                            // if the Date Inactive is changed then the dateinactive for the underlying sdl is updated
                            boolean updateUnderlyingSDLEndDate = false;
                            // For updates, the entry's standard delivery lines are read so the
                            // code can tell whether their end dates must follow the entry's
                            // DateInactive.
                            ArrayList sdLines = pdStandardDeliveryLine.loadAllForPLPC(plpc.getID());

                            Iterator sdlIt = sdLines.iterator();

                            // The loop stops at the first line ending after the entry's
                            // DateInactive; for example, shortening the entry below a line's end
                            // date sets the flag.
                            while(sdlIt.hasNext() && !updateUnderlyingSDLEndDate) {
                                StandardDeliveryLine sdl = (StandardDeliveryLine)sdlIt.next();

                                updateUnderlyingSDLEndDate = obvatia.util.ABSUtil.compareSQLDates(sdl.getDateInactive(),plpc.getDateInactive()) > 0;
                            }

                            boolean quitMat = false;
                            
                            // Quit-material needs module MATSTORAGE, auto flag 13 set for the
                            // session's plant (or -1 without one), a product that stores an active
                            // stock location, and an end date that changed to something other than
                            // the maximum date.
                            if(hasMatStorage
                                && obvatia.bl.session.AppServer.getInstance().getAutoFlag(13, (session!=null && session.getCurrentBusinessUnit()!=null && session.getCurrentBusinessUnit().getPlant()!=null)?session.getCurrentBusinessUnit().getPlant().getID():-1) != null
                                && product.isStoreActiveStockLocation()
                                && obvatia.util.ABSUtil.compareSQLDates(prevPlpcEndDate, plpc.getDateInactive())!=0 
                                && obvatia.util.ABSUtil.compareSQLDates(obvatia.util.ABSUtil.getABSMaxDate(), plpc.getDateInactive())!=0){

                                // Counts the unique items flagged for quitting mat as of the new
                                // end date for this customer, product, size and finishing method.
                                long noOfMatItems = pdUniqueItem.countUniqueItemFlagForQuitMat(customer.getID(), plpc.getDateInactive(), product.getID(), size.getID(), finishingMethod.getID());

                                if(noOfMatItems > 0) {
                                    // auto flag 13 is set, there are stored items and the PLC end date changed => quit material
                                    quitMat = true;
                                }
                            }

                            // Reactivation applies when an end date that already lay in the past
                            // is moved beyond today; for example, an entry that ended last month
                            // and is extended to next year gets QuantityReturned 0 and is flagged
                            // to reactivate.
                            if (obvatia.util.ABSUtil.compareSQLDates(prevPlpcEndDate,plpc.getDateInactive())<0 && 
                                obvatia.util.ABSUtil.compareSQLDates(prevPlpcEndDate,currentDate)<0 && 
                                obvatia.util.ABSUtil.compareSQLDates(currentDate,plpc.getDateInactive())<0){
                                plpc.setQuantityReturned(0);
                                plpc.setReactivate(true);
                            }
                            
                            // The update receives both derived flags so the service can adjust the
                            // delivery lines and quit material.
                            contractService.updateProductListPerCustomer(plpc, updateUnderlyingSDLEndDate, quitMat);

                            //updating prices
                            pdPrices.saveAllCustomerPrices(2,plpc, plpc.getAllPrices(2));
                            // Rent and wash discounts are stored beside their prices, together
                            // with replacement, sales and type-9 prices.
                            pdPrices.saveAllCustomerDiscounts(2,plpc, plpc.getAllDiscounts(2));
                            pdPrices.saveAllCustomerPrices(1,plpc, plpc.getAllPrices(1));
                            pdPrices.saveAllCustomerDiscounts(1,plpc, plpc.getAllDiscounts(1));
                            pdPrices.saveAllCustomerPrices(3,plpc, plpc.getAllPrices(3));
                            pdPrices.saveAllCustomerPrices(4,plpc, plpc.getAllPrices(4));
                            pdPrices.saveAllCustomerPrices(9,plpc, plpc.getAllPrices(9));

                            // Mat info is created or stored only when it was provided in this
                            // request, and its colours are then stored for the entry's ID.
                            if(matOrderingInfo!=null){
                                if(matOrderingInfoNeedsToBeCreated) 
                                    matOrderingInfo.setID(pdMatOrderingInfo.createInfo(matOrderingInfo));
                                else
                                    pdMatOrderingInfo.storeInfo(matOrderingInfo);

                                pdMatColor.storeAll(plpc.getID(),matColors);	    
                            }

                        }
                        
                        // Only add and update items contribute their ID to the result.
                        plpcResultList.add(plpc.getID());
                    }

                }

                // The retrieve flag tells convertToXML which element shape the result list holds.
                response = ProcessProductListPerCustomer.convertToXML(plpcResultList, isRetrieveMode(header, -1));

                // Commits once, after every item succeeded.
                Transaction.commit();
            
            } else {

                // A reissued response skips processing and the commit, but the finally block still
                // logs.
                return reissue;
            }

        } catch(obvatia.exceptions.ABSWebServiceException wex) {
            // Rolls back all items of the request; the error code and messages come from the
            // exception.
            Transaction.rollback();
            errorCode           = wex.getMessage();
            errorMessage        = wex.getDetailedErrorMessage();
            errorMessageDetailed= wex.getAditionalErrorMessage();
            returnCode          = "ERROR";
        } catch(Exception ex) {
            // Any other failure is logged and reported with a generic code and message after
            // rollback.
            Transaction.rollback();
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error !error : " + ex.getMessage());

            errorCode           = "Error";
            errorMessageDetailed= "Error in processing";
            returnCode          = "ERROR";
        } finally{
            // When logging is enabled and no response was built, an empty result is converted so
            // the log entry has XML; a failure here is only logged.
            if(createWebServiceLog && (response == null || response.equals(""))){
                try{
                    response = ProcessProductListPerCustomer.convertToXML(null, isRetrieveMode(header, -1));
                } catch(Exception ex) {
                    ExceptionHandlerServer.handleWithLogOnly(ex, "");
                }
            }

            try{
                // Writing the log and the message response is wrapped so that its failure cannot
                // replace the outcome already decided.
                setWebServiceLogAndMessageResponse(header, errorCode, errorMessageDetailed, returnCode,  response);
            } catch(Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
            }
        }

        // After an error this returns the empty or empty-XML response built in the finally block.
        return response;
    }

    /**
     * Returns the cached default grade, loading it from garmentService on first use; a null result
     * is not cached, so the next call asks again.
     */
    private QualityGrade getDefaultMatQualityGrade() throws ServerArchipelException {

        if (cachedDefaultMatQualityGrade != null) return cachedDefaultMatQualityGrade;

        cachedDefaultMatQualityGrade = garmentService.getQualityGradeForNewGarment();

        return cachedDefaultMatQualityGrade;
    }
}
