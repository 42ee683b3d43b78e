/*
 * Generates a customer's periodical invoices as a prototype-scoped Spring bean that overrides the
 * hooks of AbstractCustomerInvoiceGenerator. validateCustomerAndLogInfo checks the customer once,
 * stores the periodical parameters in param and picks invoice type 1 or 4.
 * createInvoiceHeaderObject groups the customer's activities, derives the invoice period (through
 * setRelatedDates for type 1) and builds the header, and doGenerateInvoiceLines then runs a fixed
 * chain of line-generator beans against that header. collect maps each CustomerCollection name to
 * a data-access query bounded by the invoice dates, business unit and activities.
 * saveInvoiceHeaderAndLines hands the header to InvoiceHeaderAndLinesCreator, which may split it
 * into several invoices, and updateProcessedCustomerCollection marks the charged loss and on-site
 * records; all of them share invoiceHeader, invoiceEntities, param, generatedInvoices and a cached
 * loss map.
 */
package obvatia.bl.invgen.cust;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.DTOSQItemsInCirculation;
import obvatia.bl.garment.GarmentSalesHistory;
import obvatia.bl.garment.SQMaxItemInCirculation;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceGenerationException;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.invgen.comparator.ComparatorDistributionPoint;
import obvatia.bl.invgen.comparator.ComparatorPLPC;
import obvatia.bl.invgen.comparator.ComparatorSalesHistoryLines;
import obvatia.bl.invgen.line.AbstractInvoiceLineRentGenerator;
import obvatia.bl.invgen.line.InvoiceLineBudget;
import obvatia.bl.invgen.line.InvoiceLineCreditLoss;
import obvatia.bl.invgen.line.InvoiceLineDownPayment;
import obvatia.bl.invgen.line.InvoiceLineEmblem;
import obvatia.bl.invgen.line.InvoiceLineEmblemRent;
import obvatia.bl.invgen.line.InvoiceLineFinanceCharge;
import obvatia.bl.invgen.line.InvoiceLineGarmentInsurancePeriodical;
import obvatia.bl.invgen.line.InvoiceLineLease;
import obvatia.bl.invgen.line.InvoiceLineLockerRent;
import obvatia.bl.invgen.line.InvoiceLineLockerService;
import obvatia.bl.invgen.line.InvoiceLineLossCharge_Garments;
import obvatia.bl.invgen.line.InvoiceLineLossCreditForPool;
import obvatia.bl.invgen.line.InvoiceLineMiscellaneous;
import obvatia.bl.invgen.line.InvoiceLineRemainValue;
import obvatia.bl.invgen.line.InvoiceLineRepair;
import obvatia.bl.invgen.line.InvoiceLineResidentialLabels;
import obvatia.bl.invgen.line.InvoiceLineResidentialRent;
import obvatia.bl.invgen.line.InvoiceLineResidentialWash;
import obvatia.bl.invgen.line.InvoiceLineServiceCost;
import obvatia.bl.invgen.line.InvoiceLineSoilClean_Weighing;
import obvatia.bl.invgen.line.InvoiceLineSpecialCharge;
import obvatia.bl.invgen.line.InvoiceLineStockCharge;
import obvatia.bl.invgen.line.rent.InvoiceLineRentPeriodical;
import obvatia.bl.invgen.line.sales.InvoiceLineSales;
import obvatia.bl.invgen.line.sales.InvoiceLineSalesOrderDiscount;
import obvatia.bl.invgen.line.sales.InvoiceLineSalesOrderPostageTransportCost;
import obvatia.bl.invgen.line.sales.InvoiceLineSalesPeriodical;
import obvatia.bl.invgen.line.wash.InvoiceLineWashGenerator;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Activity;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.dal.applicationaccess.IPDPrintQueue;
import obvatia.dal.applicationaccess.IPDPrintQueueResidentialItem;
import obvatia.dal.billing.IPDCityCounty;
import obvatia.dal.billing.IPDFinanceCharge;
import obvatia.dal.billing.IPDStates;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.IPDCurrencyExchangeRate;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerBudgetDefinition;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.delivery.IPDOnSiteInventoryAdjustment;
import obvatia.dal.garment.IPDSQWearer;
import obvatia.dal.pwb.IPDClientDeliveryNote;
import obvatia.dal.pwb.IPDClientDeliveryNoteLine;
import obvatia.dal.scan.IPDNonUniqueItem;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFixedInfo;
import obvatia.dal.scan.IPDUniqueItemLoss;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes the Spring container return a new instance on each lookup, so the
 * per-customer fields below (the validation flag, the cached loss map, the generated invoices) are
 * not shared between instances.
 */
@Service
@Scope(value = "prototype")
public class CustomerInvoiceGeneratorPeriodical extends AbstractCustomerInvoiceGenerator<Customer> {

    /**
     * Data-access objects for print queues, wearers, finance charges, currencies, tax authorities,
     * client delivery notes, activities, budgets, distribution points and item loss. The methods
     * dereference them without null checks, so each must be set before the method that uses it
     * runs.
     */
    private IPDPrintQueue pdPrintQueue;
    private IPDSQWearer pdSQWearer;
    private IPDFinanceCharge pdFinanceCharge;
    /**
     * Periodical-run parameters, assigned from globalParam by validateCustomerAndLogInfo, or by
     * collect when still null; nearly every method reads it, so most calls fail with a
     * NullPointerException if neither of those has run.
     */
    private InvoiceParametersForPeriodicalInvoiceDTO param;
    private IPDCurrency pdCurrency;
    private IPDCityCounty pdCityCounty;
    private IPDStates pdStates;
    private IPDCurrencyExchangeRate pdCurrencyExchangeRate;
    private IPDClientDeliveryNote pdClientDeliveryNote;
    private IPDCustomerActivities pdCustomerActivities;
    private IPDCustomerBudgetDefinition pdCustomerBudgetDefinition;
    private IPDUniqueItemLoss pdUniqueItemLoss;
    private IPDClientDeliveryNoteLine pdClientDeliveryNoteLine;
    private IPDPrintQueueResidentialItem pdPrintQueueResidential;
    private IPDDistributionPoint pdDistributionPoint;
    private IPDOnSiteInventoryAdjustment pdOnSiteInventoryAdjustment;
    private IPDUniqueItemFixedInfo pdUniqueItemFixedInfo;
    private IPDUniqueItem pdUniqueItem;
    private IPDUniqueItemNonPool pdUniqueItemNonPool;
    private IPDNonUniqueItem pdNonUniqueItem;
    /**
     * Separator between the fields of a not-invoiced-customer log entry, which are written as
     * number, name, last invoice date and, in most entries, a reason.
     */
    protected final static String LOG_SEPARATOR = ";";
    /**
     * Set to true by the first validateCustomerAndLogInfo call so that later calls return true at
     * once without reloading or revalidating the customer; only setTheSameCustomer can set it
     * back.
     */
    boolean theSameCustomer;

    /**
     * Returns the headers produced by the last credit-loss or save step; null until one of them
     * has run, and it may hold a single unsaved header after a forecast run.
     */
    public ArrayList<InvoiceHeader> getGeneratedInvoices() {
        return generatedInvoices;
    }

    public void setGeneratedInvoices(ArrayList<InvoiceHeader> generatedInvoices) {
        this.generatedInvoices = generatedInvoices;
    }

    /**
     * Cache of the unique-item loss query, keyed by Integer: collect reads key 38 for
     * UICREDITFORPOOL and key 37 for UILOSSFORPOOL, so whichever of the two is asked first fills
     * the map and the other reuses it. It is refilled only while it is null or empty.
     */
    HashMap uiLossCreditForPool = new HashMap();
    /**
     * Replaced, not appended to, by createAnOtherInvoiceHeader_for_CREDIT_LOSS and
     * saveInvoiceHeaderAndLines, so it holds only the headers of the most recent of those calls.
     */
    private ArrayList<InvoiceHeader> generatedInvoices = null;

    /**
     * Intentionally a no-op: the dates, previous invoice, helper dates and activity lists that
     * this class stores in the invoice entities are not cleared through this hook.
     */
    @Override
    protected void resetInvoiceEntities() {
    }

    /**
     * Builds a separate credit-loss invoice from a copy of the current header when invoice line
     * type 9 is defined, the run is not sales-only and the customer has wearer inventories with
     * credits.
     */
    @Override
    protected void createAnOtherInvoiceHeader_for_CREDIT_LOSS() throws ServerArchipelException {

        // The customer-level reset happens before any condition is checked, so it takes effect
        // even when no credit-loss invoice is made.
        getInvoiceEntities().resetInvoiceEntitiesForCustomer();
        if (isInvoiceLineTypeDefined(9) && (!param.isOnlySales())) {
            ArrayList<WearerInventory> wearerInvCredits
                    = (ArrayList<WearerInventory>) getInitialCollection(CustomerCollection.WERERINVENTORY_CREDITS);
            // No credited wearer inventories (null or empty) means there is nothing to credit, so
            // the method returns without creating a header.
            if (wearerInvCredits == null || wearerInvCredits.size() == 0) {
                return;
            }
            // Working on a copy leaves the main invoice header untouched; the copy gets invoice
            // type 4 and invoice number -999 before its lines are generated.
            InvoiceHeader creditLossInvoiceHeader = (InvoiceHeader) invoiceHeader.makeCopy();
            creditLossInvoiceHeader.setInvoiceType(4);
            creditLossInvoiceHeader.setInvoiceNumber(-999L);

            // The credit-loss generator writes its lines onto the copy only; the main header's
            // lines are not affected.
            InvoiceLineCreditLoss creditLoss = Main.getBean(InvoiceLineCreditLoss.class);
            creditLoss.doGeneratePeriodicalLines(creditLossInvoiceHeader);

            InvoiceHeaderAndLinesCreator invoiceHeaderCreator =  Main.getBean(InvoiceHeaderAndLinesCreator.class);
            // The flag is cleared on the shared parameter object and is not restored here, so any
            // later createAndSplitInvoice call made with the same parameters also runs with it set
            // to false.
            this.getParam().setCreateSpecialChargeLines(false);
            // createAndSplitInvoice may return several headers for one input header; the returned
            // list replaces generatedInvoices.
            generatedInvoices = invoiceHeaderCreator.createAndSplitInvoice(this, getParam(), creditLossInvoiceHeader,false);
            // The loop writes one log line per generated credit-loss invoice; the first-element
            // null check keeps a list whose first entry is null from being logged.
            if (generatedInvoices != null && generatedInvoices.size() > 0 && generatedInvoices.get(0) != null) {
                for (Iterator iterator = this.generatedInvoices.iterator(); iterator.hasNext();) {
                    InvoiceHeader invoiceHeader = (InvoiceHeader) iterator.next();
                    write_processLOG("\t\tCreate loss credit invoice");

                }
            }
        }
    }

    /**
     * Saves the header built for this customer and returns the first resulting invoice, or null
     * when nothing was generated; in the null case the customer is logged as not invoiced.
     */
    @Override
    protected InvoiceHeader saveInvoiceHeaderAndLines(InvoiceEntities invoiceEntities,
            InvoiceParametersForCustomerDTO parameters) throws ServerArchipelException {
        // In a forecast run nothing is persisted: the in-memory header is wrapped in a one-element
        // list and returned, without cost-center assignment or splitting.
        if (((InvoiceParametersForPeriodicalInvoiceDTO) getGlobalParam()).isTgForecastGen()) {
            this.generatedInvoices = new ArrayList<InvoiceHeader>();
            this.generatedInvoices.add(invoiceHeader);
            return invoiceHeader;
        }
        // The first cost center becomes both the default for the parameters and the header's own;
        // an empty list makes get(0) throw IndexOutOfBoundsException and a null list a
        // NullPointerException.
        ArrayList costCenters = getInitialCollection(CustomerCollection.COSTCENTERS);
        parameters.setDefaultCostCenter((CostCenter) costCenters.get(0));
        invoiceHeader.setCostCenter((CostCenter) costCenters.get(0));
        InvoiceHeaderAndLinesCreator ihc = Main.getBean(InvoiceHeaderAndLinesCreator.class);
        generatedInvoices = ihc.createAndSplitInvoice(this, getParam(), invoiceHeader,false);

        // Module flag read once here and reused by both the success and the failure branch below.
        boolean hasInvoicePerActivity = this.getSettingOrModule().hasModule("INVOICEPERACTIVITY");
        if (generatedInvoices != null && !generatedInvoices.isEmpty()) {
            // For customers split per activity, only the first invoice created in the run is
            // recorded; later activity groups see a non-null value and leave it as it is, and
            // setRelatedDates reads it to decide whether an open invoice blocks the customer.
            if (invoiceEntities.getFirstInvoiceCreated() == null && hasInvoicePerActivity && parameters.getCustomer().isSplitInvoicesPerActivity() && generatedInvoices.size() > 0) {

                invoiceEntities.setFirstInvoiceCreated(generatedInvoices.get(0));

            }
            // Only runs started from the invoice job collect every generated header in the
            // entities' created-invoice list; other runs just get the first header back.
            if (this.param.isRunFromInvoiceJob()) {
                invoiceEntities.getInvoiceCreated().addAll((ArrayList) this.generatedInvoices);
            }
            // Callers get the first header of a split; the others remain reachable through
            // getGeneratedInvoices.
            return generatedInvoices.get(0);
        } else {
            // Empty result: the customer is written to the not-invoiced log with level 3 as
            // number;name;last invoice date, and the parent generator's counter is incremented.
            addToLog(getParentInvoiceGenerator().logNotInvoicedCustomers, invoiceHeader.getCustomer().getNumber() + LOG_SEPARATOR + invoiceHeader.getCustomer().getName() + LOG_SEPARATOR + pdCustomer.getLastInvoiceDate(invoiceHeader.getCustomer().getID()), 3);
            getParentInvoiceGenerator().incrementNoOfNotInvoicedCustomers();
            // For customers split per activity, each activity of the current activity list is
            // added to the not-invoiced activities once; the contains check keeps an activity from
            // being listed twice when several groups fail.
            if (hasInvoicePerActivity && invoiceHeader.getCustomer().isSplitInvoicesPerActivity() && invoiceEntities.getCustomerActivities() != null && invoiceEntities.getCustomerActivities().size() > 0) {
                for (Iterator itA = invoiceEntities.getCustomerActivities().iterator(); itA.hasNext();) {
                    CustomerActivities custAct = (CustomerActivities) itA.next();
                    Activity activity = custAct.getActivity();
                    if (!invoiceEntities.getActivitiesNotInvoiced().contains(activity)) {
                        invoiceEntities.getActivitiesNotInvoiced().add(activity);
                    }
                }

            }
            // Null tells the caller that no invoice was created for this header.
            return null;
        }
    }

    /**
     * Forecast runs produce only rent, wash, soil/clean weighing and the sales-related lines; the
     * loss, repair, locker, lease, finance, residential, budget and down-payment generators of the
     * full run are not called.
     */
    protected void doGenerateInvoiceLinesForecastGen(Customer customer) throws ServerArchipelException {
        AbstractInvoiceLineRentGenerator rentPeriodical = (AbstractInvoiceLineRentGenerator) Main.getBean(InvoiceLineRentPeriodical.class);
        rentPeriodical.doGeneratePeriodicalLines(invoiceHeader);

        InvoiceLineWashGenerator washGenerator = Main.getBean(InvoiceLineWashGenerator.class);
        washGenerator.doGenerateWashPeriodicalLines(invoiceHeader);
        InvoiceLineSoilClean_Weighing soilCleanWeighing = Main.getBean(InvoiceLineSoilClean_Weighing.class);
        soilCleanWeighing.doGeneratePeriodicalLines(invoiceHeader, false);
        // The weighing generator runs twice on the same header, first with false and then with
        // true, mirroring the CLEANTICKET and SOILTICKET collections that pass false and true to
        // the ticket search.
        soilCleanWeighing.doGeneratePeriodicalLines(invoiceHeader, true);

        InvoiceLineSalesPeriodical salesPeriodical = Main.getBean(InvoiceLineSalesPeriodical.class);
        salesPeriodical.createSALESInvoiceLines(invoiceHeader);
        InvoiceLineSales sales = Main.getBean(InvoiceLineSales.class);
        sales.createSALESInvoiceLinesFromWO(invoiceHeader);

        InvoiceLineSalesOrderDiscount salesOrderDiscount = Main.getBean(InvoiceLineSalesOrderDiscount.class);
        salesOrderDiscount.doGenerateDirectLines(invoiceHeader);

        InvoiceLineSalesOrderPostageTransportCost salesOrderPostageTransportCost = Main.getBean(InvoiceLineSalesOrderPostageTransportCost.class);
        salesOrderPostageTransportCost.doGenerateDirectLines(invoiceHeader);
    }

    /**
     * Sales-only runs log msgOnlySalesNotes and produce just the sales note lines, work-order
     * sales lines, sales order discounts and postage/transport costs, in that order.
     */
    protected void doGenerateInvoiceLinesOnlySales(Customer customer) throws ServerArchipelException {
        this.write_debugMessage(1, res.getString("msgOnlySalesNotes"));
        InvoiceLineSalesPeriodical salesPeriodical = Main.getBean(InvoiceLineSalesPeriodical.class);
        salesPeriodical.createSALESInvoiceLines(invoiceHeader);

        InvoiceLineSales sales = Main.getBean(InvoiceLineSales.class);
        sales.createSALESInvoiceLinesFromWO(invoiceHeader);

        InvoiceLineSalesOrderDiscount salesOrderDiscount = Main.getBean(InvoiceLineSalesOrderDiscount.class);
        salesOrderDiscount.doGenerateDirectLines(invoiceHeader);

        InvoiceLineSalesOrderPostageTransportCost salesOrderPostageTransportCost = Main.getBean(InvoiceLineSalesOrderPostageTransportCost.class);
        salesOrderPostageTransportCost.doGenerateDirectLines(invoiceHeader);


    }

    /**
     * Chooses the line generators for the header from the run mode: sales-only and forecast runs
     * take their own reduced paths and return, while a regular run calls the generators selected
     * by pwbSelection.
     */
    @Override
    protected void doGenerateInvoiceLines(Customer customer) throws ServerArchipelException {
        // pwbSelection 0 selects only the non-residential generators, 1 only the residential ones
        // and 2 both; any other value, for example 3, leaves both flags false so a regular run
        // adds no lines at all.
        boolean includeOther = param.getPwbSelection() == 0 || param.getPwbSelection() == 2;
        boolean includePWB = param.getPwbSelection() == 1 || param.getPwbSelection() == 2;
        // Sales-only is tested before forecast, so a run with both flags takes the sales-only
        // path; neither path looks at pwbSelection.
        if (param.isOnlySales()) {
            doGenerateInvoiceLinesOnlySales(customer);
            return;
        }
        if (((InvoiceParametersForPeriodicalInvoiceDTO) getGlobalParam()).isTgForecastGen()) {
            doGenerateInvoiceLinesForecastGen(customer);
            return;
        }
        // First non-residential block, run before the residential generators; when pwbSelection is
        // 2 the order is this block, then residential, then the second non-residential block.
        if (includeOther) {
            InvoiceLineLossCharge_Garments lossChargeGarments = Main.getBean(InvoiceLineLossCharge_Garments.class);
            lossChargeGarments.doGeneratePeriodicalLines(invoiceHeader);
            AbstractInvoiceLineRentGenerator rentPeriodical = (AbstractInvoiceLineRentGenerator) Main.getBean(InvoiceLineRentPeriodical.class);
            rentPeriodical.doGeneratePeriodicalLines(invoiceHeader);
            // Correction invoices additionally get cut-off correction rent lines, built with the
            // run's cut-off date right after the regular rent lines.
            if (param.isCalledFromCreateCorrectionInvoice())
                rentPeriodical.doGenerateCutOffCorrectionLines(invoiceHeader, param.getCutOffDate());
            InvoiceLineEmblemRent emblemRent = Main.getBean(InvoiceLineEmblemRent.class);
            emblemRent.doGeneratePeriodicalLines(invoiceHeader);
            InvoiceLineWashGenerator washGenerator = Main.getBean(InvoiceLineWashGenerator.class);
            washGenerator.doGenerateWashPeriodicalLines(invoiceHeader);
            InvoiceLineSoilClean_Weighing soilCleanWeighing = Main.getBean(InvoiceLineSoilClean_Weighing.class);
            soilCleanWeighing.doGeneratePeriodicalLines(invoiceHeader, false);
            soilCleanWeighing.doGeneratePeriodicalLines(invoiceHeader, true);

            InvoiceLineSalesPeriodical salesPeriodical = Main.getBean(InvoiceLineSalesPeriodical.class);
            salesPeriodical.createSALESInvoiceLines(invoiceHeader);

            InvoiceLineSales sales = Main.getBean(InvoiceLineSales.class);
            sales.createSALESInvoiceLinesFromWO(invoiceHeader);
            InvoiceLineSalesOrderDiscount salesOrderDiscount = Main.getBean(InvoiceLineSalesOrderDiscount.class);
            salesOrderDiscount.doGenerateDirectLines(invoiceHeader);
            InvoiceLineSalesOrderPostageTransportCost salesOrderPostageTransportCost = Main.getBean(InvoiceLineSalesOrderPostageTransportCost.class);
            salesOrderPostageTransportCost.doGenerateDirectLines(invoiceHeader);
            InvoiceLineRepair repair = Main.getBean(InvoiceLineRepair.class);
            repair.doGeneratePeriodicalLines(invoiceHeader);
            InvoiceLineRemainValue remainValue = Main.getBean(InvoiceLineRemainValue.class);
            // The remaining-value and locker-rent generators receive this generator as well as the
            // header, unlike the others in this block, which get only the header.
            remainValue.doGeneratePeriodicalLines(this, invoiceHeader);
            InvoiceLineEmblem emblem = Main.getBean(InvoiceLineEmblem.class);
            emblem.doGeneratePeriodicalLines(invoiceHeader);
            InvoiceLineMiscellaneous miscellaneous = Main.getBean(InvoiceLineMiscellaneous.class);
            miscellaneous.doGeneratePeriodicalLines(invoiceHeader);
            InvoiceLineLockerRent lockerRent = Main.getBean(InvoiceLineLockerRent.class);
            lockerRent.doGeneratePeriodicalLines(this, invoiceHeader);
            InvoiceLineLockerService lockerService = Main.getBean(InvoiceLineLockerService.class);
            lockerService.doGeneratePeriodicalLines(invoiceHeader);
            InvoiceLineLease lease = Main.getBean(InvoiceLineLease.class);
            lease.doGeneratePeriodicalLines(invoiceHeader);
            InvoiceLineStockCharge stockCharge = Main.getBean(InvoiceLineStockCharge.class);
            stockCharge.doGeneratePeriodicalLines(invoiceHeader);
            InvoiceLineFinanceCharge financeCharge = Main.getBean(InvoiceLineFinanceCharge.class);
            financeCharge.doGeneratePeriodicalLines(invoiceHeader);
            InvoiceLineGarmentInsurancePeriodical garmentInsurancePeriodical = Main.getBean(InvoiceLineGarmentInsurancePeriodical.class);
            garmentInsurancePeriodical.doGeneratePeriodicalLines(invoiceHeader);
        }
        // Residential rent, wash, label and special-charge lines for customer residential clients;
        // the residential rent generator is called with null as its first argument.
        if (includePWB) {
            InvoiceLineResidentialRent residentialRent = Main.getBean(InvoiceLineResidentialRent.class);
            residentialRent.doGeneratePeriodicalLines(null, invoiceHeader);
            InvoiceLineResidentialWash residentialWash = Main.getBean(InvoiceLineResidentialWash.class);
            residentialWash.doGeneratePeriodicalLines(invoiceHeader);
            InvoiceLineResidentialLabels residentialLabels = Main.getBean(InvoiceLineResidentialLabels.class);
            residentialLabels.doGeneratePeriodicalLines(invoiceHeader);
            InvoiceLineSpecialCharge specialCharge = Main.getBean(InvoiceLineSpecialCharge.class);
            specialCharge.doGenerateResidetialCustomerLines(invoiceHeader);
        }
        // Service cost, pool loss credits, budget and down-payment credits run last, after all
        // other line generators including the residential ones.
        if (includeOther) {
            InvoiceLineServiceCost serviceCost = Main.getBean(InvoiceLineServiceCost.class);
            serviceCost.doGeneratePeriodicalLines(invoiceHeader);
            InvoiceLineLossCreditForPool lossCreditForPool = Main.getBean(InvoiceLineLossCreditForPool.class);
            lossCreditForPool.doGeneratePeriodicalLines(invoiceHeader);
            InvoiceLineBudget budget = Main.getBean(InvoiceLineBudget.class);
            budget.doGeneratePeriodicalLines(invoiceHeader);
            InvoiceLineDownPayment downPayment = Main.getBean(InvoiceLineDownPayment.class);
            downPayment.doGenerateCreditLines(invoiceHeader);
        }
    }

    /**
     * Builds the invoice header for the customer: splits its activities into groups, derives each
     * group's period, then creates and fills in the header; returns null when the customer has no
     * activity groups or its period cannot be set.
     */
    @Override
    protected InvoiceHeader createInvoiceHeaderObject(InvoiceParametersForCustomerDTO parameters, Customer customer, InvoiceHeaderCreator invoiceHeaderCreator) throws ServerArchipelException {
        // The utility bean is created lazily because setRelatedDates and
        // setHelperDatesAndVisitDates, both called in the loop below, use it.
        if (utilityBean == null) {
            this.utilityBean = Main.getBean(CustomerInvoice_UtillityBean.class);

        }
        Date startDate = null;
        Date endDate = null;
        ArrayList custActivitiesWithoutInvoicePerActivity = null;

        boolean isInvoicedPerActivity = this.hasModule("INVOICEPERACTIVITY") && customer.isSplitInvoicesPerActivity();
        ArrayList customerActivities = invoiceEntities.getCustomerActivities();

        // When element 1 of the activity list is itself a list, the list has the shape [Boolean,
        // activities] built by getCustomerActivitiesForDifferentInvoice, so the activities are
        // taken from element 1; for example [false, [A, B]] becomes [A, B]. Otherwise the list is
        // used as it is.
        if (customerActivities != null && customerActivities.size() > 1 && (customerActivities.get(1) instanceof ArrayList)) {
            custActivitiesWithoutInvoicePerActivity = (ArrayList) customerActivities.get(1);
        } else {
            custActivitiesWithoutInvoicePerActivity = customerActivities;
        }

        ArrayList activityGroups = new ArrayList();

        // By default there is one group holding all activities; for customers split per activity
        // and invoice type other than 4, the start date is cleared and the activities are split by
        // createActivityGroups instead.
        if (custActivitiesWithoutInvoicePerActivity != null) {
            activityGroups.add(custActivitiesWithoutInvoicePerActivity);
            if (isInvoicedPerActivity && parameters.getInvoiceType() != 4) {
                invoiceEntities.setStartDate(null);
                activityGroups = createActivityGroups(custActivitiesWithoutInvoicePerActivity);
            }
        } else if (parameters.getInvoiceType() == 4) {
            activityGroups.add(new ArrayList());
        }

        // Null comes from createActivityGroups on an empty list, and an empty list from a
        // non-type-4 customer without activities; both cases are logged as not invoiced and
        // counted.
        if (activityGroups == null || activityGroups.size() == 0) {
            parentInvoiceGenerator.writeProcessLOG("No Activity groups for customer : " + customer.getNumber());
            addToLog(parentInvoiceGenerator.logNotInvoicedCustomers, customer.getNumber() + LOG_SEPARATOR + customer.getName() + LOG_SEPARATOR + pdCustomer.getLastInvoiceDate(customer.getID()) + LOG_SEPARATOR + "No Activity groups for customer", 3);
            parentInvoiceGenerator.incrementNoOfNotInvoicedCustomers();
            return (null);
        } else {
            invoiceEntities.getProcessedInvoiceEntities().setCustActivitiesGroups(activityGroups);
        }
        // Each group writes its period into the invoice entities, so after the loop only the last
        // group's start and end dates are used for the header.
        for (Iterator itGroup = activityGroups.iterator(); itGroup.hasNext();) {

            ArrayList custActivities = (ArrayList) itGroup.next();

            // The invoicing business unit of the customer's first activity is put on the run
            // parameters on every pass, replacing whatever unit was set before.
            if (customer.getAllCustomerActivities() != null && !customer.getAllCustomerActivities().isEmpty()) {

                CustomerActivities custActFirst = (CustomerActivities) customer.getAllCustomerActivities().get(0);

                BusinessUnit invoicingBUFromCA = custActFirst.getInvoiceBusinessUnit();
                param.setInvoiceBU(invoicingBUFromCA);
            }

            // For invoice type 1 the period comes from setRelatedDates; helper and visit dates are
            // computed even when that returns false, and the first group that fails ends the
            // method with null.
            if (parameters.getInvoiceType() == 1) {
                boolean areRelatedDatesSet = setRelatedDates(customer, custActivities, customerActivities);
                setHelperDatesAndVisitDates(customer);

                if (!areRelatedDatesSet) {
                    return null;
                }
            } else {
                // Other invoice types take the period straight from the run's from and to dates.
                invoiceEntities.setStartDate(param.getFromDate());
                invoiceEntities.setEndDate(param.getToDate());
            }

        }
        startDate = invoiceEntities.getStartDate();
        endDate = invoiceEntities.getEndDate();

        // The entities keep the flat activity list, without the leading Boolean, for the later
        // steps and for the not-invoiced bookkeeping in saveInvoiceHeaderAndLines.
        invoiceEntities.setCustomerActivities(custActivitiesWithoutInvoicePerActivity);
        parameters.setStartDate(startDate);
        parameters.setEndDate(endDate);
        parameters.setCluster(param.getCluster());
        parameters.setAlwaysAttachTaxes(false);
        if (param.isDirectInvoiceAllServices()) {
            parameters.setInvoiceBU(param.getInvoiceBU());
        }
        // Header creation is delegated; a null result is turned into an InvoiceGenerationException
        // with an empty message, so a header can never be returned as null from this point on.
        invoiceHeader = invoiceHeaderCreator.createInvoiceHeaderObject(this, customer, parameters, param.getInvoiceFrequency());
        if (invoiceHeader == null) {
            throw new InvoiceGenerationException("");
        }
        if (param.isGenerateRevenueInvoices()) {
            invoiceHeader.setDocumentType(4);
        }
        // Invoice type 7 always marks the header as containing residential services (1); customers
        // with residential settings take the pwbSelection value (0, 1 or 2); all others get 0.
        if (invoiceHeader.getInvoiceType() == 7) {
            invoiceHeader.setContainResidentialService(1);
        } else if (customer.getCustomerResidentialSettings() != null) {
            invoiceHeader.setContainResidentialService(param.getPwbSelection());
        } else {
            invoiceHeader.setContainResidentialService(0);
        }
        invoiceHeader.setDocumentType(1);
        // Split level, status and cost center are set after creation: the status is the entry
        // stored under key "1" of the status map, and the cost center is the first of the
        // customer's cost centers.
        invoiceHeader.setSplitLevel(customer.getSplitInvoices());
        invoiceHeader.setStatus(getInvoiceEntities().getStatusInvoice().get("1"));
        ArrayList costcenters = getInitialCollection(CustomerCollection.COSTCENTERS);
        invoiceHeader.setCostCenter((CostCenter) costcenters.get(0));

        // An in-advance run stores the next period's dates and derives its start week, end week
        // and number of weeks from the advance from and to dates.
        if (param.getFromDateInAdvance() != null) {
            invoiceHeader.setShouldGetInAdvanceLines(true);
            invoiceHeader.setNextPeriodStartDate(param.getFromDateInAdvance());
            invoiceHeader.setNextPeriodEndDate(param.getToDateInAdvance());
            Date fromDateInAdvance = param.getFromDateInAdvance();
            int nextPeriodStartYear = ABSUtil.getYearNumberOfWeek(fromDateInAdvance);
            int nextPeriodStartWeek = ABSUtil.getWeekNumber(fromDateInAdvance);
            Date toDateInAdvance = param.getToDateInAdvance();
            int nextPeriodEndWeek = ABSUtil.getWeekNumber(toDateInAdvance);
            // For isCustomerBNL customers with invoice frequency ID 110 to 170 except 115, not
            // monthly-priced and rent period 1 or 2, the next period is counted in whole weeks:
            // the start is moved forward to the next ABS day 7 and the end back to the previous
            // one. For example, a start on ABS day 3 moves forward 4 days, and an end on day 3
            // moves back 3 days.
            if (this.getSettingOrModule().isCustomerBNL() && customer.getInvoiceFrequency().getID() >= 110 && customer.getInvoiceFrequency().getID() <= 170 && customer.getInvoiceFrequency().getID() != 115 && !isMonthlyPrice1(customer.getInvoiceFrequency().getID()) && (customer.getRentPeriod() == 1 || customer.getRentPeriod() == 2)) {
                int dayOfWeekStartDate = ABSUtil.getABSDayOfWeek(fromDateInAdvance);
                if (dayOfWeekStartDate == 7) {
                    nextPeriodStartWeek = ABSUtil.getWeekNumber(fromDateInAdvance);
                } else {
                    nextPeriodStartWeek = ABSUtil.getWeekNumber(ABSUtil.getDatePlusDays(fromDateInAdvance, 7 - dayOfWeekStartDate));
                }
                int dayOfWeekEndDate = ABSUtil.getABSDayOfWeek(toDateInAdvance);
                if (dayOfWeekEndDate == 7) {
                    nextPeriodEndWeek = ABSUtil.getWeekNumber(toDateInAdvance);
                } else {
                    nextPeriodEndWeek = ABSUtil.getWeekNumber(ABSUtil.getDatePlusDays(toDateInAdvance, -dayOfWeekEndDate));
                }
            }
            // The week count runs from the start year and week to the week of the last end-of-week
            // before the advance end date, so it is not based on the end week stored just below.
            Date previousEndOfWeek = ABSUtil.getPrevEndOfWeekBeforeDate(toDateInAdvance);
            int nextEndYear = ABSUtil.getYearNumberOfWeek(previousEndOfWeek);
            int nextEndWeek = ABSUtil.getWeekNumber(previousEndOfWeek);
            int noOfWeeksInBetween = ABSUtil.getNoWeeksInBetween(nextPeriodStartYear, nextPeriodStartWeek, nextEndYear, nextEndWeek);
            invoiceHeader.setNextPeriodStartWeek(nextPeriodStartWeek);
            invoiceHeader.setNextPeriodEndWeek(nextPeriodEndWeek);
            invoiceHeader.setNextPeriodNoWeeks(noOfWeeksInBetween);
        }
        // check not processed notes

        try {
            // Not-processed notes are checked for the header's customer, business unit and period;
            // an IOException is only printed and the header is still returned.
            checkNotProcessedNotes(invoiceHeader.getCustomer(), invoiceHeader.getInvoiceBusinessUnit(), invoiceHeader.getStartDate(), invoiceHeader.getEndDate(), param.isPwbCustomers(), param.isPwbClients(), false, parameters.isCustomerChanged());
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Headers created without an invoice frequency fall back to the direct invoice frequency
        // kept in the entities.
        if (invoiceHeader.getInvoiceFrequency() == null) {
            invoiceHeader.setInvoiceFrequency(invoiceEntities.getDirectInvoiceFrequency());
        }

        return invoiceHeader;

    }

    /**
     * Validates the customer once per instance and logs what the run will do; returns false, after
     * logging and counting the customer as not invoiced, when a needed exchange rate is missing,
     * and false as well for split customers with a budget definition.
     */
    @Override
    protected boolean validateCustomerAndLogInfo(Customer po, Customer customer, Date invoiceDate) throws ServerArchipelException {
        if (isTheSameCustomer()) {
            return true;
        }
        this.setTheSameCustomer(true);
        // param is set here first; collect depends on it and otherwise falls back to reading
        // globalParam itself.
        param = (InvoiceParametersForPeriodicalInvoiceDTO) globalParam;
        pdCustomer.lockAndGetUpdateInfo(customer);
        if (customer.getStates() != null) {
            pdStates.loadInfo(customer.getStates());
        }
        if (customer.getCityTaxAuthority() != null) {
            pdCityCounty.load(customer.getCityTaxAuthority());
        }
        if (customer.getCountyTaxAuthority() != null) {
            pdCityCounty.load(customer.getCountyTaxAuthority());
        }
        // A cut-off date selects invoice type 1, whose period createInvoiceHeaderObject computes
        // through setRelatedDates; without one the type is 4 and the run's from and to dates are
        // used.
        parameters.setInvoiceType(param.getCutOffDate() != null ? 1 : 4);
        write_Message("Process customer: " + customer.getNumber());
        // Only a message: splitting on cost center (split mode 2) or on cost center group (split
        // mode 4) is reported for PWB customer runs.
        if (customer.getSplitInvoices() == 2 && param.isPwbCustomers()) {
            write_Message(", invoice will be splitted on cost center");
        } else if (customer.getSplitInvoices() == 4 && param.isPwbCustomers()) {
            write_Message(", invoice will be splitted on cost center group");
        }
        if (customer.isSplitInvoicesPerActivity()) {
            write_Message(", invoice will be splitted on activity");
        }

        // With the INVOICECURRENCY module the customer's currency is loaded and its rounding
        // method decides how the invoice total is rounded.
        if (hasModule("INVOICECURRENCY")) {
            pdCurrency.load(customer.getCurrency());
            invoiceEntities.setRoundTotalAmntInvoice(customer.getCurrency().getRoundingMethod());
        }
        // The optional garbage-collection call never stops validation: any exception from it is
        // only logged.
        try {
            if (invoiceEntities.isRunGarbageCollector()) {
                ABSUtil.runGC();
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
        }
        // Two rates must exist for the invoice date: customer currency to plant currency when the
        // two differ, and customer currency to invoice currency when the customer has a different
        // invoice currency; an empty rate list for either rejects the customer.
        if (hasModule("INVOICECURRENCY")) {
            Currency plantCountryCurrency = pdCurrency.getPlantCurrencyByBU(session.getCurrentBusinessUnit().getID());

            if (!plantCountryCurrency.equals(customer.getCurrency())) {
                ArrayList exchangeRateValues = pdCurrencyExchangeRate.getExchangeRateForCurrenciesAndDate(customer.getCurrency().getID(), plantCountryCurrency.getID(), invoiceDate);
                if (exchangeRateValues.isEmpty()) {
                    parentInvoiceGenerator.writeErrorLOG("No exchangeRate for plantCountryCurrency");
                    addToLog(parentInvoiceGenerator.logNotInvoicedCustomers, customer.getNumber() + LOG_SEPARATOR + customer.getName() + LOG_SEPARATOR + pdCustomer.getLastInvoiceDate(customer.getID()) + LOG_SEPARATOR + "No exchangeRate for currency", 3);
                    parentInvoiceGenerator.incrementNoOfNotInvoicedCustomers();
                    return false;
                }
            }

            if (customer.getInvoiceCurrency() != null && !customer.getInvoiceCurrency().equals(customer.getCurrency())) {
                ArrayList exchangeRateValues = pdCurrencyExchangeRate.getExchangeRateForCurrenciesAndDate(customer.getCurrency().getID(), customer.getInvoiceCurrency().getID(), invoiceDate);
                if (exchangeRateValues.isEmpty()) {
                    parentInvoiceGenerator.writeErrorLOG("No exchangeRate for currency : " + customer.getInvoiceCurrency().getCode());
                    addToLog(parentInvoiceGenerator.logNotInvoicedCustomers, customer.getNumber() + LOG_SEPARATOR + customer.getName() + LOG_SEPARATOR + pdCustomer.getLastInvoiceDate(customer.getID()) + LOG_SEPARATOR + "No exchangeRate for currency", 3);
                    parentInvoiceGenerator.incrementNoOfNotInvoicedCustomers();
                    return false;
                }
            }

        }

        // Split customers that have an active budget definition are skipped in PWB customer runs;
        // the budget flag is set by setRelatedDates when budgets exist for the period.
        if ((customer.getSplitInvoices() != 0) && param.isPwbCustomers() && customer.isCustomerBudgetDef()) {
            write_processLOG("Customer is splitted on cost center and it has at least 1 active customer budget defined. " + res.getString("msgNoInvGen"));
            return false; // skip this customer
        }

        return true;
    }

    /**
     * Returns the source records for one named collection; each case queries a data-access object
     * with the period, business unit and activity filters derived at the top of the method, and a
     * name with no case throws IllegalArgumentException.
     */
    @Override
    protected Collection<?> collect(CustomerCollection name) throws ServerArchipelException {
        // The customer is read from the customer parameters, while param is filled from
        // globalParam on demand, so collect also works before validateCustomerAndLogInfo has run.
        Customer customer = getParam().getCustomer();
        if (param == null) {
            param = (InvoiceParametersForPeriodicalInvoiceDTO) globalParam;
        }
        Date invoiceDate = param.getInvoiceDate();
        boolean checkInvoicedBU = this.getSettingOrModule().isCheckInvoicedBU();
        int settingEmblemsOnSalesNote = this.getSettingOrModule().getSettingEmblemsOnSalesNote();

        boolean hasInvoicePerActivity = this.getSettingOrModule().hasModule("INVOICEPERACTIVITY");
        // -1 stands for no business-unit filter when the invoiced-BU check is off.
        long invoiceBuId = checkInvoicedBU ? param.getInvoiceBU().getID() : -1;
        // Activity filtering applies only to customers split per activity; for all others the
        // queries receive null activities.
        ArrayList custActivities = hasModule("INVOICEPERACTIVITY") && customer.isSplitInvoicesPerActivity() ? getInvoiceEntities().getCustomerActivities() : null;

        int lossForPoolMethod = this.getSettingOrModule().getLossForPoolMethod();

        // Dates come from the header once it exists and from the entities before that, so
        // collections asked during header creation use the period set by setRelatedDates.
        Date startDate = invoiceHeader != null ? invoiceHeader.getStartDate() : invoiceEntities.getStartDate();
        Date endDate = invoiceHeader != null ? invoiceHeader.getEndDate() : invoiceEntities.getEndDate();
        // Without helper dates the week window runs from the start date to the day before it. With
        // helper dates it starts 6 days before the first end-of-week date and ends on the last
        // one, so when the first end-of-week is day D the window begins at D−6 and covers that
        // whole week.
        Date fromDateStartWeek = invoiceHeader != null ? startDate : null;
        Date toDateEndWeek = invoiceHeader != null ? ABSUtil.getDatePlusDays(startDate, -1) : null;
        ArrayList helperDates = getInvoiceEntities().getHelperDates();
        if ((helperDates != null) && (!helperDates.isEmpty())) {
            fromDateStartWeek = ABSUtil.getDatePlusDays((Date) helperDates.get(0), -6);
            toDateEndWeek = helperDates.get(helperDates.size() - 1) != null ? ((Date) helperDates.get(helperDates.size() - 1)) : null;
        }
        // Max-item lines normally end at the week window's end, but with the BDE module, a header
        // that is not in advance and an end date on or after Thursday in ABS weekday numbering,
        // they run to the invoice end date instead.
        Date toDateEndWeekMaxItem = toDateEndWeek;
        if (this.getSettingOrModule().hasModule("BDE") && invoiceHeader != null && invoiceHeader.getNextPeriodStartDate() == null && ABSUtil.getABSDayOfWeek(invoiceHeader.getEndDate()) >= ABSUtil.fromJavaToABSDayOfWeek(Calendar.THURSDAY)) {
            toDateEndWeekMaxItem = invoiceHeader.getEndDate();
        }

        int clientInvoicedBasedOn = this.getSettingOrModule().getIntSystemSetting("CLIENTINVOICEDBASEDON");
        boolean usePrevSQ = false;
        boolean customerIsCappedClientInvoice = this.hasModule("CAPPEDCLIENTINVOICES") || this.hasModule("CLIENTCEILINGAMOUNT");
        switch (name) {
            case PLPC: {

                ArrayList plpcLines = null;
                // Invoice frequency ID 5 reads the product list by invoice date only; otherwise
                // the list is read for the period, extended to the advance end date in in-advance
                // runs and filtered by activity for customers split per activity.
                if (param.getInvoiceFrequency() != null && param.getInvoiceFrequency().getID() == 5L) {
                    plpcLines = pdProductListPerCustomer.getPLPCToInvoice(customer, invoiceDate, getInvoiceEntities().getPlantLanguage().getID());
                } else {
                    if (hasModule("INVOICEPERACTIVITY") && customer.isSplitInvoicesPerActivity()) {
                        plpcLines = pdProductListPerCustomer.getPLPCToInvoice(customer, startDate, (param.getFromDateInAdvance() != null) ? param.getToDateInAdvance() : endDate, invoiceEntities.getPlantLanguage().getID(), invoiceBuId, false, custActivities, endDate, false);
                    } else {
                        plpcLines = pdProductListPerCustomer.getPLPCToInvoice(customer, startDate, ((param.getFromDateInAdvance() != null) ? param.getToDateInAdvance() : invoiceEntities.getEndDate()), invoiceEntities.getPlantLanguage().getID(), invoiceBuId);
                    }
                }

                // Sorted with ComparatorPLPC before returning; DELIVERYNOTE and OLD_PLPC use the
                // same ordering.
                Collections.sort(plpcLines, new ComparatorPLPC());
                return plpcLines;
            }

            case CLIENTS: {

                // With all clients selected both client-number bounds are -1; otherwise the run's
                // min and max client numbers limit the range. The last argument is true only when
                // the customer's residential settings have capped client invoices set to 1.
                return pdClient.getClientsToInvoice(customer.getID(), (param.isAllClients()) ? -1 : param.getMinClientNo(), (param.isAllClients()) ? -1 : param.getMaxClientNo(), customer.getCustomerResidentialSettings() != null ? (customer.getCustomerResidentialSettings().getCappedClientInvoice() == 1) : false);
            }
            case CLEANTICKET: {
                // Clean and soil tickets use the same search, differing only in the boolean passed
                // (false here, true for soil tickets); both need the header for its invoice type.
                return utilityBean.findWeighingTicketsToInvoice(this, customer, invoiceHeader.getInvoiceType(), false, startDate, endDate, param.getInvoiceBU(), param.isTgForecastGen(), custActivities);
            }
            case SOILTICKET: {
                return utilityBean.findWeighingTicketsToInvoice(this, customer, invoiceHeader.getInvoiceType(), true, startDate, endDate, param.getInvoiceBU(), param.isTgForecastGen(), custActivities);
            }
            case COSTCENTERGROUPS: {
                return pdCostCenterGroup.getInfoCollection(customer.getID());
            }
            // Delivery notes are found through a fresh utility bean; the product-list lines are
            // copied into a new list before prepareDeliveryNoteLines works on them with the notes,
            // and the notes, not the lines, are returned.
            case DELIVERYNOTE: {
                ArrayList<ProductListPerCustomer> plpcLines = new ArrayList<ProductListPerCustomer>();
                ArrayList<PackingNote> deliveryNotes = null;

                CustomerInvoice_UtillityBean utility = Main.getBean(CustomerInvoice_UtillityBean.class);
                deliveryNotes = utility.findDeliveryNotesToInvoice(this, invoiceHeader, custActivities);

                plpcLines.addAll(getInitialCollection(CustomerCollection.PLPC));
                utility.prepareDeliveryNoteLines(this, plpcLines, deliveryNotes, true);
                return deliveryNotes;

            }
            case DISTRIBUTIONPOINT:
                ArrayList distributionPoints = null;
                // All active distribution points of the header's customer, with every other filter
                // set to -1, sorted by ComparatorDistributionPoint.
                distributionPoints = pdDistributionPoint.getAllActiveDistrbutionPointsForSelection(invoiceHeader.getCustomer().getID(), -1, -1, -1, -1, -1, -1, -1, -1);
                Collections.sort(distributionPoints, new ComparatorDistributionPoint());
                return distributionPoints;

            case SQSTOCKCHARGE: {
                // Stock charge, miscellaneous and lease lines are read for the period and the BU
                // filter (-1 when off); miscellaneous lines get 0 as the second argument and no
                // activity filter.
                return pdSQStockCharge.getLinesToInvoiceForCustomer(customer.getID(), invoiceBuId, startDate, endDate, custActivities);
            }

            case FINANCECHARGES: {
                return pdFinanceCharge.getOutstandingFinanceChargesForCustomer(customer.getID(), false);
            }
            case MISCLINES: {
                return this.pdMiscellaneousCharge.getNotInvoicedLines(customer.getID(), 0, invoiceBuId, startDate, endDate);
            }
            case SQLEASEITEMSLINES: {
                return this.pdSQLease.getLinesToInvoiceForCustomer(customer.getID(), invoiceBuId, startDate, endDate, custActivities);
            }
            case SQWEARERS: {
                // Wearer lines use the week window instead of the invoice period, like the
                // status-quo item, set and mat collections.
                return this.pdSQWearer.getLinesToInvoiceForCustomer(invoiceHeader.getCustomer().getID(), invoiceBuId, fromDateStartWeek, toDateEndWeek);
            }
            case EMBLEMHISTORY: {
                // In these history queries the business unit is passed as an object, null meaning
                // no BU filter when the invoiced-BU check is off.
                return pdEmblemHistory.getLinesToInvoice(checkInvoicedBU ? param.getInvoiceBU() : null, customer, startDate, endDate, custActivities);
            }
            case ISSUEHISTORY: {
                return pdIssueHistory.getLinesToInvoice(checkInvoicedBU ? param.getInvoiceBU() : null, customer, startDate, endDate, custActivities, hasModule("EXPORTPROTEUS"));
            }
            case RESTOCKINGLINES: {
                // Restocking and remaining-value lines come from the same out-of-circulation
                // history: restocking passes charge type 2, while REMAINING_VALUE passes the list
                // 1, 4, 3.
                return this.pdOutOfCirculationHistory.getLinesToInvoice(checkInvoicedBU ? param.getInvoiceBU() : null, customer, startDate, endDate, 2, custActivities);
            }
            case PRINTLABELS: {
                return pdPrintQueue.getLinesToInvoice(checkInvoicedBU ? param.getInvoiceBU() : null, customer, startDate, endDate);
            }
            case PRINTRESIDENTIALLABELS: {
                // Residential label lines need the client delivery notes of CDNFORPRINTQUEUELABEL;
                // null notes give a null result, otherwise getCDNForLabels narrows the notes
                // first.
                ArrayList cdnForPrintQueResLabel = getInitialCollection(CustomerCollection.CDNFORPRINTQUEUELABEL);
                if (cdnForPrintQueResLabel == null) {
                    return null;
                } else {
                    ArrayList cDelNotesForLabels = getCDNForLabels(customerIsCappedClientInvoice, cdnForPrintQueResLabel);
                    return pdPrintQueueResidential.getLinesToInvoice(checkInvoicedBU ? param.getInvoiceBU() : null, cDelNotesForLabels, param.isTgForecastGen());
                }

            }
            case REMAINING_VALUE: {
                ArrayList<Integer> allowedChargeTypes = new ArrayList<Integer>();
                allowedChargeTypes.add(Integer.valueOf(1));
                allowedChargeTypes.add(Integer.valueOf(4));
                allowedChargeTypes.add(Integer.valueOf(3));

                return pdOutOfCirculationHistory.getLinesToInvoice(checkInvoicedBU ? param.getInvoiceBU() : null, customer, startDate, endDate, allowedChargeTypes, custActivities);
            }

            case COSTCENTERS:
                return pdCostCenter.getInfoCollection(customer.getID());

            case CLIENTDELNOTESPCHARGE:
                // Special-charge lines are read for the client delivery notes chosen by
                // getCDNForSpecialCharge, which in turn needs the CLIENTDELIVERYNOTELINES and
                // CLIENTDELIVERYNOTE collections.
                return this.pdClientDeliveryNoteSpecCharge.getLinesToInvoice(checkInvoicedBU ? param.getInvoiceBU() : null, this.getCDNForSpecialCharge(), param.isTgForecastGen());

            case OLD_WEARERINV:
                // Old wearer inventories, or those with replaced items, up to the end date, using
                // the weeks-warn-loss-charge setting.
                return pdWearerInventory.getOldWearerInvOrWithReplacedItemsToInvoice(customer.getID(), endDate, this.getSettingOrModule().getWeeksWarnLossCharge(), custActivities);
            case OLD_PLPC: {
                ArrayList plpcLines = null;
                plpcLines = pdProductListPerCustomer.getPLPCForLossChargesToInvoice(customer, endDate, (this.getInvoiceEntities().getPlantLanguage().getID()), custActivities);
                Collections.sort(plpcLines, new ComparatorPLPC());
                return plpcLines;
            }
            case WEARERINV_INACTIVE_PLPC:
                return pdWearerInventory.getWearerInvToInvoice(customer.getID(), endDate, true, custActivities, true);

            case WEIGHINGCATEGORYPERCUSTOMER: {

                ArrayList<WeighingCategoryPerCustomer> wcpcLines = null;
                // Weighing categories are read only when invoice line type 4 or 3 is defined,
                // otherwise null is returned; each category's description is updated in the
                // customer's language before returning.
                if (isInvoiceLineTypeDefined(4) || isInvoiceLineTypeDefined(3)) {
                    if (this.getSettingOrModule().isInvoicePerActivity() && customer.isSplitInvoicesPerActivity()) {
                        wcpcLines = pdWeighingCategoryPerCustomer.getWCPCToInvoice(customer, startDate, endDate, custActivities);
                    } else {
                        wcpcLines = pdWeighingCategoryPerCustomer.getWCPCToInvoice(customer, startDate, endDate);
                    }
                    if (wcpcLines != null) {
                        for (Iterator it = wcpcLines.iterator(); it.hasNext();) {
                            WeighingCategoryPerCustomer wcpc = (WeighingCategoryPerCustomer) it.next();
                            getInvoiceEntities().updateStrDescription(wcpc.getWeighingCategory(), customer.getLanguage());
                        }
                    }
                }
                return wcpcLines;
            }

            case WERERINVENTORY_CREDITS: {
                return pdWearerInventory.getAllWearerInventoriesWithCredits(customer.getID());
            }
            // Both names share one query. With the TRADE module, sales-order lines are read for -1
            // without any date range; otherwise sales credit note lines are read for the period,
            // with activities only for customers split per activity. The last argument is true
            // when the emblems-on-sales-note setting is 1.
            case SALES_CREDIT_NOTELINES:
            case WORKORDERSFORSALES: {
                if (this.getSettingOrModule().hasModule("TRADE")) {
                    return this.pdWorkOrderLine.getLinesToInvoiceForSalesOrder(checkInvoicedBU ? param.getInvoiceBU() : null, customer, -1, settingEmblemsOnSalesNote == 1);
                }

                if (hasInvoicePerActivity && customer.isSplitInvoicesPerActivity()) {
                    return this.pdWorkOrderLine.getLinesToInvoiceForSalesCreditNotes(checkInvoicedBU ? param.getInvoiceBU() : null, customer, startDate, endDate, param.isTgForecastGen(), custActivities, settingEmblemsOnSalesNote == 1);
                } else {
                    return this.pdWorkOrderLine.getLinesToInvoiceForSalesCreditNotes(checkInvoicedBU ? param.getInvoiceBU() : null, customer, startDate, endDate, param.isTgForecastGen(), null, settingEmblemsOnSalesNote == 1);
                }

            }

            case UICREDITFORPOOL: {
                // The loss map is queried once for the period and loss-for-pool method and then
                // reused by UILOSSFORPOOL; key 38 holds this collection's records.
                if (uiLossCreditForPool == null || uiLossCreditForPool.isEmpty()) {
                    uiLossCreditForPool = pdUniqueItemLoss.getUniqueItemLossToInvoice(invoiceHeader.getCustomer().getID(), startDate, endDate, lossForPoolMethod);
                }
                return uiLossCreditForPool != null ? (Collection) uiLossCreditForPool.get(Integer.valueOf(38)) : null;

            }
            case UILOSSFORPOOL: {
                // Same cached map as UICREDITFORPOOL; this collection reads key 37.
                if (uiLossCreditForPool == null || uiLossCreditForPool.isEmpty()) {
                    uiLossCreditForPool = pdUniqueItemLoss.getUniqueItemLossToInvoice(invoiceHeader.getCustomer().getID(), startDate, endDate, lossForPoolMethod);
                }
                return uiLossCreditForPool != null ? (Collection) uiLossCreditForPool.get(Integer.valueOf(37)) : null;

            }

            case BUDGETS:
                // Budgets valid at the invoice end date.
                return pdCustomerBudgetDefinition.getCustomerBudgetForInvoice(invoiceHeader.getCustomer().getID(), endDate);

            case CLIENTDELIVERYNOTE: {

                // Capped client invoicing (module CAPPEDCLIENTINVOICES or CLIENTCEILINGAMOUNT)
                // reads notes of capped clients; otherwise the general query runs with 0 as its
                // sixth argument and the CLIENTINVOICEDBASEDON setting.
                if (customerIsCappedClientInvoice) {
                    return pdClientDeliveryNote.getNotInvoicedClientDelNotesForCappedClient(invoiceBuId, customer.getID(), -1, startDate, endDate, param.isTgForecastGen(), false);
                }

                // get client delivery notes for residentials
                return pdClientDeliveryNote.getNotInvoicedClientDelNotes(invoiceBuId, customer.getID(), -1, startDate, endDate, 0, param.isTgForecastGen(), false, clientInvoicedBasedOn);

            }
            case CLIENTDELIVERYNOTELINES: {

                // Same choice between capped and general queries as CLIENTDELIVERYNOTE, here for
                // the note lines; both pass the forecast flag and the CLIENTINVOICEDBASEDON
                // setting.
                if (customerIsCappedClientInvoice) {
                    // get client delivery notes lines for residentials
                    return pdClientDeliveryNoteLine.getNotInvoicedLinesForCappedClient(invoiceBuId, customer.getID(), -1, startDate, endDate, param.isTgForecastGen(), clientInvoicedBasedOn);
                }

                // get client delivery notes lines for residential
                return pdClientDeliveryNoteLine.getNotInvoicedLines(invoiceBuId, customer.getID(), -1, startDate, endDate, param.isTgForecastGen(), clientInvoicedBasedOn);

            }

            case CDNFORPRINTQUEUELABEL: {
                // Label notes differ from CLIENTDELIVERYNOTE in passing false for forecast and
                // true as the last flag, and -1 instead of 0 in the general query.
                if (customerIsCappedClientInvoice) {
                    // get client delivery notes for residential capped clients
                    return pdClientDeliveryNote.getNotInvoicedClientDelNotesForCappedClient(invoiceBuId, customer.getID(), -1, startDate, endDate, false, true);
                }
                // get client delivery notes for residential
                return pdClientDeliveryNote.getNotInvoicedClientDelNotes(invoiceBuId, customer.getID(), -1, startDate, endDate, -1, false, true, clientInvoicedBasedOn);

            }

            // The three names share one query over the week window and the regular-or-combined
            // sub-types; for customers not split per activity, not-yet-invoiced status-quo lines
            // of earlier weeks can be appended.
            case SQITEMSOTHERS:
            case SQITEMSFOREMBLEM:
            case SQITEMS: {

                ArrayList sqSubTypesRegularOrCombined = getParam().getiLR_InvoiceEntities().getSqSubTypesRegularOrCombined();
                ArrayList<DTOSQItemsInCirculation> sqItemLines = (ArrayList<DTOSQItemsInCirculation>) pdSQItemInCirculation.getLinesToInvoiceForCustomer(invoiceHeader.getCustomer().getID(), checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1, fromDateStartWeek, toDateEndWeek, -1, -1, sqSubTypesRegularOrCombined, custActivities);

                InvoiceHeader previousIH = invoiceEntities.getPreviousIH();
                if (!hasInvoicePerActivity || !invoiceHeader.getCustomer().isSplitInvoicesPerActivity()) {
                    boolean useSQItemFromPreviousWeek = invoiceEntities.isUseSQItemFromPreviousWeek();
                    // status quo lines of previous weeks that were not invoiced yet are added as well
                    Date currentDate = new Date(System.currentTimeMillis());
                    boolean directInvoiceAllServices = getInvoiceEntities().isDirectInvoiceAllServices();
                    // True when exactly one end of week lies between now and the header end date
                    // and that end date is still after now.
                    boolean isRouteMovedToNextWeek = ABSUtil.getNoWeeksEndsInBetween(currentDate, invoiceHeader.getEndDate()) == 1 && ABSUtil.compareSQLDates(invoiceHeader.getEndDate(), currentDate) > 0;
                    // Weeks not invoiced are the previous invoice's end week minus its creation
                    // week; for example, end week 12 and creation week 10 give 2. Without a
                    // previous invoice it is 0.
                    int noOfWeeksOfSQNotInvoiced = previousIH == null ? 0 : (ABSUtil.getWeekNumber(previousIH.getEndDate()) - ABSUtil.getWeekNumber(previousIH.getCreationTimestamp()));

                    boolean isRouteInvoiceWithOneWeekBeforeSoNoSQOnThatWeek = noOfWeeksOfSQNotInvoiced > 0;
                    // Earlier weeks are added only once per customer (the entities flag), only for
                    // direct runs of all services, only outside in-advance invoices, and only when
                    // the route moved to the next week or weeks were left uninvoiced.
                    if (!useSQItemFromPreviousWeek && directInvoiceAllServices && invoiceHeader.getNextPeriodEndDate() == null && (isRouteMovedToNextWeek || isRouteInvoiceWithOneWeekBeforeSoNoSQOnThatWeek)) {

                        // The search goes back 7 days per uninvoiced week from the previous
                        // invoice's start, for example 14 days for 2 weeks; without a previous
                        // invoice it starts one week before the header start and, with 0 weeks,
                        // ends at the header end.
                        Date startDateOfSearch = previousIH != null ? ABSUtil.getDatePlusDays(previousIH.getStartDate(), -7 * noOfWeeksOfSQNotInvoiced) : ABSUtil.getDatePlusDays(invoiceHeader.getStartDate(), -7);

                        ArrayList<DTOSQItemsInCirculation> arPreviousWeek = (ArrayList<DTOSQItemsInCirculation>) pdSQItemInCirculation.getLinesToInvoiceForCustomer(invoiceHeader.getCustomer().getID(), checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1, startDateOfSearch, ABSUtil.getDatePlusDays(invoiceHeader.getEndDate(), -7 * noOfWeeksOfSQNotInvoiced), -1, -1, sqSubTypesRegularOrCombined);

                        // The earlier lines are appended only if the first one exists and either
                        // there is no previous invoice or that invoice was created before the
                        // line's status-quo date, by date or by millisecond; the entities flag
                        // then keeps later calls from adding them again.
                        if (arPreviousWeek != null && !arPreviousWeek.isEmpty() && arPreviousWeek.get(0) != null && (previousIH == null || ABSUtil.compareSQLDates(previousIH.getCreationTimestamp(), arPreviousWeek.get(0).getStatusQuoHeader().getStatusQuoDate()) < 0 || ABSUtil.compareLongs(previousIH.getCreationTimestamp().getTime(), arPreviousWeek.get(0).getStatusQuoHeader().getStatusQuoDate().getTime()) < 0)) {
                            sqItemLines.addAll(arPreviousWeek);
                            useSQItemFromPreviousWeek = true;
                            invoiceEntities.setUseSQItemFromPreviousWeek(true);
                        }

                    }
                }

                return sqItemLines;
            }
            case SQITEMSINADVCANCE: {
                // In-advance items are read by last year and week numbers instead of dates, using
                // reference sub-types when isUseReferenceSQItems says so and regular-or-combined
                // ones otherwise.
                boolean useReference = getParam().getiLR_InvoiceEntities().isUseReferenceSQItems(this, invoiceHeader.getInvoiceBusinessUnit(), startDate, endDate, false, invoiceHeader.getInvoiceFrequency());
                return pdSQItemInCirculation.getLinesToInvoiceForCustomer(invoiceHeader.getCustomer().getID(), checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1, null, null, getParam().getiLR_InvoiceEntities().getLastYearSQItemsInCirculation(), getParam().getiLR_InvoiceEntities().getLastWeekSQItemsInCirculation(), useReference ? getParam().getiLR_InvoiceEntities().getSqSubTypesReferenceOrCombined() : getParam().getiLR_InvoiceEntities().getSqSubTypesRegularOrCombined(), custActivities);
            }
            case SQSETS: {

                getParam().getiLR_InvoiceEntities().isUseReferenceSQItems(this, invoiceHeader.getInvoiceBusinessUnit(), startDate, endDate, false, invoiceHeader.getInvoiceFrequency());
                ArrayList sqSetLines;
                // Sets use the week window, with the activity filter only for customers split per
                // activity; the else branch logs how many lines were found.
                if (hasInvoicePerActivity && customer.isSplitInvoicesPerActivity()) {
                    sqSetLines = pdSQSetInCirculation.getLinesToInvoiceForCustomer(invoiceHeader.getCustomer().getID(), checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1, fromDateStartWeek, toDateEndWeek, custActivities);
                } else {
                    sqSetLines = pdSQSetInCirculation.getLinesToInvoiceForCustomer(invoiceHeader.getCustomer().getID(), checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1, fromDateStartWeek, toDateEndWeek);
                }
                if (usePrevSQ && (sqSetLines == null || sqSetLines.size() == 0)) {
                    sqSetLines = pdSQSetInCirculation.getLinesToInvoiceForCustomer(invoiceHeader.getCustomer().getID(), checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1, null, null, null);
                } else {
                    write_debugMessage(3, "SQSetInCirculation: " + sqSetLines.size() + " lines found, " + "start date: " + fromDateStartWeek + " to date " + toDateEndWeek);
                }

                return sqSetLines;
            }

            case SQMAT: {

                ArrayList sqMatInCirculationLines = null;
                ArrayList sqSubTypesRegularOrCombined = getParam().getiLR_InvoiceEntities().getSqSubTypesRegularOrCombined();
                getParam().getiLR_InvoiceEntities().getSqSubTypesReferenceOrCombined();
                // Status-quo mats are read only when invoice line type 1 is defined and the header
                // is in advance (next period start set); otherwise the result is null.
                if (isInvoiceLineTypeDefined(1)) {
                    // get all the sqmatincirc to invoice only if it is an invoice in advancement
                    if (invoiceHeader.getNextPeriodStartDate() != null) {
                        if (hasInvoicePerActivity && customer.isSplitInvoicesPerActivity()) {
                            sqMatInCirculationLines = pdSQMatInCirculation.getLinesToInvoiceForCustomer(invoiceHeader.getCustomer().getID(), checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1, fromDateStartWeek, toDateEndWeek, -1, -1, sqSubTypesRegularOrCombined, custActivities);
                        } else {

                            sqMatInCirculationLines = pdSQMatInCirculation.getLinesToInvoiceForCustomer(invoiceHeader.getCustomer().getID(), checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1, fromDateStartWeek, toDateEndWeek, -1, -1, sqSubTypesRegularOrCombined);
                        }
                        write_debugMessage(3, "SQMatsInCirculationLines: " + sqMatInCirculationLines.size() + " lines found, " + "start date: " + fromDateStartWeek + " to date " + toDateEndWeek);
                    }

                }

                return sqMatInCirculationLines;
            }

            case SQMATINADVANCE: {
                // The in-advance mat query is gated like SQMAT but reads by last year and week of
                // status-quo mats instead of dates, with reference sub-types when
                // isUseReferenceSQItems is true.
                boolean useReferenceSQMats = getParam().getiLR_InvoiceEntities().isUseReferenceSQItems(this, invoiceHeader.getInvoiceBusinessUnit(), invoiceHeader.getStartDate(), invoiceHeader.getEndDate(), usePrevSQ, invoiceHeader.getInvoiceFrequency());
                int lastYearSQMats = getParam().getiLR_InvoiceEntities().getLastYearSQMats();
                int lastWeekSQMats = getParam().getiLR_InvoiceEntities().getLastWeekSQMats();

                ArrayList sqMatInCirculationLinesForAdvance = null;
                ArrayList sqSubTypesRegularOrCombined = getParam().getiLR_InvoiceEntities().getSqSubTypesRegularOrCombined();
                ArrayList sqSubTypesReferenceOrCombined = getParam().getiLR_InvoiceEntities().getSqSubTypesReferenceOrCombined();
                if (isInvoiceLineTypeDefined(1)) {
                    if (invoiceHeader.getNextPeriodStartDate() != null) {
                        if (hasInvoicePerActivity && customer.isSplitInvoicesPerActivity()) {
                            sqMatInCirculationLinesForAdvance = pdSQMatInCirculation.getLinesToInvoiceForCustomer(invoiceHeader.getCustomer().getID(), checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1, null, null, lastYearSQMats, lastWeekSQMats, useReferenceSQMats ? sqSubTypesReferenceOrCombined : sqSubTypesRegularOrCombined, custActivities);
                        } else {

                            sqMatInCirculationLinesForAdvance = pdSQMatInCirculation.getLinesToInvoiceForCustomer(invoiceHeader.getCustomer().getID(), checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1, null, null, lastYearSQMats, lastWeekSQMats, useReferenceSQMats ? sqSubTypesReferenceOrCombined : sqSubTypesRegularOrCombined);
                        }
                        write_debugMessage(3, "SQMatsInCirculationLinesInAdvance: " + sqMatInCirculationLinesForAdvance.size() + " lines found, " + "start date: " + fromDateStartWeek + " to date " + toDateEndWeek);
                    }

                }
                return sqMatInCirculationLinesForAdvance;
            }

            case SQMAX: {

                ArrayList<SQMaxItemInCirculation> sqMaxItemLines = null;
                // Max-item lines require the BDE or RENTBASEDONMAX module and invoice line type 1,
                // and end at the max-item end date computed above; otherwise null is returned.
                if (this.getSettingOrModule().hasModule("BDE") || this.getSettingOrModule().hasModule("RENTBASEDONMAX")) {
                    if (isInvoiceLineTypeDefined(1)) {
                        if (hasInvoicePerActivity && customer.isSplitInvoicesPerActivity()) {
                            sqMaxItemLines = pdSQMaxItemInCirculation.getLinesToInvoiceForCustomer(invoiceHeader.getCustomer().getID(), checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1, fromDateStartWeek, toDateEndWeekMaxItem, custActivities);
                        } else {
                            sqMaxItemLines = pdSQMaxItemInCirculation.getLinesToInvoiceForCustomer(invoiceHeader.getCustomer().getID(), checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1, fromDateStartWeek, toDateEndWeekMaxItem);
                        }
                        write_debugMessage(3, "SQMaxItemInCirculationLines: " + sqMaxItemLines.size() + " lines found, " + "start date: " + fromDateStartWeek + " to date " + toDateEndWeekMaxItem);
                    }
                }

                return sqMaxItemLines;
            }

            case SALESHISTORYLINES: {

                ArrayList<GarmentSalesHistory> salesHistoryLines = null;

                // With the TRADE module activities are passed only for customers split per
                // activity; the result is sorted with ComparatorSalesHistoryLines.
                if (this.getSettingOrModule().hasModule("TRADE")) {
                    salesHistoryLines = pdGarmentSalesHistory.getLinesToInvoice(checkInvoicedBU ? param.getInvoiceBU() : null, customer, startDate, endDate, param.isTgForecastGen(), (hasInvoicePerActivity && customer.isSplitInvoicesPerActivity()) ? custActivities : null);
                } else {
                    salesHistoryLines = pdGarmentSalesHistory.getLinesToInvoice(checkInvoicedBU ? param.getInvoiceBU() : null, customer, startDate, endDate, param.isTgForecastGen(), custActivities);
                }
                Collections.sort(salesHistoryLines, new ComparatorSalesHistoryLines());
                return salesHistoryLines;
            }

            case REPAIRLINES:
                // Repair lines take the business unit from the header rather than from the run
                // parameters.
                return this.pdRepairHistory.getLinesToInvoice(checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit() : null, customer, startDate, endDate, custActivities);

        }
        // Reached only for names without a case; the message names the collection and this class.
        throw new IllegalArgumentException("Collection " + name + " not implemented!!! Check " + this.getClass().getName() + ".collect method");

    }

    /**
     * Returns the given notes without duplicates (by equals); for non-capped customers only notes
     * whose client's invoice category has invoice labels set to 0 are kept.
     */
    private ArrayList getCDNForLabels(boolean customerIsCappedClientInvoice, ArrayList cdnForPrintQueResLabel) {

        ArrayList cDelNotesForLabels = new ArrayList();
        for (Iterator it = cdnForPrintQueResLabel.iterator(); it.hasNext();) {
            ClientDeliveryNote cdn = (ClientDeliveryNote) it.next();
            if (customerIsCappedClientInvoice) {
                if (!cDelNotesForLabels.contains(cdn)) {
                    cDelNotesForLabels.add(cdn);
                }
            } else {
                if (!cDelNotesForLabels.contains(cdn) && cdn.getClient().getBillingInfo().getInvoiceCategory().getInvoiceLabels() == 0) {
                    cDelNotesForLabels.add(cdn);
                }
            }
        }
        return cDelNotesForLabels;
    }

    /**
     * Gathers client delivery notes whose client's invoice category has invoice-to 0, first from
     * the note lines and then from the note headers, each note once (by equals); the lines' notes
     * come first in the result.
     */
    private ArrayList<ClientDeliveryNote> getCDNForSpecialCharge() throws ServerArchipelException {

        ArrayList<ClientDeliveryNote> cDelNotesForCustomerSpCharges = new ArrayList<ClientDeliveryNote>();
        ArrayList<ClientDeliveryNoteLine> cdnLines = (ArrayList<ClientDeliveryNoteLine>) this.getInitialCollection(CustomerCollection.CLIENTDELIVERYNOTELINES);
        for (ClientDeliveryNoteLine cdnl : cdnLines) {
            if (cdnl.getClientDeliveryNote().getClient().getBillingInfo().getInvoiceCategory().getInvoiceTo() == 0 && !cDelNotesForCustomerSpCharges.contains(cdnl.getClientDeliveryNote())) {
                cDelNotesForCustomerSpCharges.add(cdnl.getClientDeliveryNote());
            }
        }
        ArrayList<ClientDeliveryNote> cdnHeaders = (ArrayList<ClientDeliveryNote>) getInitialCollection(CustomerCollection.CLIENTDELIVERYNOTE);
        for (ClientDeliveryNote cdn : cdnHeaders) {
            if (cdn.getClient().getBillingInfo().getInvoiceCategory().getInvoiceTo() == 0 && !cDelNotesForCustomerSpCharges.contains(cdn)) {
                cDelNotesForCustomerSpCharges.add(cdn);
            }
        }

        return cDelNotesForCustomerSpCharges;
    }

    /**
     * The counts on site that the invoice charged are invoiced now, and the wearer inventories and their unique items
     * that its loss lines charged (lost, decreased, replaced) are charged for their loss and their garments marked so, as
     * the old run stores them (and the decreased wearer inventories and the replaced garments still to be charged as the
     * direct run does); a forecast stores no invoice.
     */
    @Override
    protected void updateProcessedCustomerCollection(InvoiceHeader invoiceHeader, ProcessedCustomerCollections processedInvoiceEntities) throws ServerArchipelException {
        // A forecast run stores no invoice, so no records are marked as invoiced.
        if (((InvoiceParametersForPeriodicalInvoiceDTO) getGlobalParam()).isTgForecastGen()) {
            return;
        }
        if (processedInvoiceEntities.getOnSiteInventoryAdjustment() != null) {
            // The on-site inventory adjustments charged on this invoice are marked with the
            // header's ID.
            pdOnSiteInventoryAdjustment.setLinesToInvoiced(processedInvoiceEntities.getOnSiteInventoryAdjustment(), invoiceHeader.getID());
        }
        ArrayList<WearerInventory> lossWearerInventories = processedInvoiceEntities.getProcessedLossWearerInventories();
        ArrayList<WearerInventory> decreaseWearerInventories = processedInvoiceEntities.getProcessedLossDecreaseWearerInventories();
        ArrayList<WearerInventory> replacedWearerInventories = processedInvoiceEntities.getProcessedLossWearerInventoriesR();
        if (lossWearerInventories != null) {
            // Lost and decreased wearer inventories get their loss invoice line updated the same
            // way; decreased ones also update the fixed item info with the invoice date.
            pdWearerInventory.updateLossInvoiceLine(lossWearerInventories);
        }
        if (decreaseWearerInventories != null) {
            pdWearerInventory.updateLossInvoiceLine(decreaseWearerInventories);
            pdUniqueItemFixedInfo.updateLossInvoiceLine(decreaseWearerInventories, invoiceHeader.getInvoiceDate(), true);
        }
        if (lossWearerInventories != null) {
            pdUniqueItemFixedInfo.updateLossInvoiceLine(lossWearerInventories, true);
        }
        if (replacedWearerInventories != null) {
            // Replaced wearer inventories are updated for the replacement still to be charged, and
            // their unique items get the loss invoice line with the invoice date.
            pdWearerInventory.updateReplStillToBeCharged(replacedWearerInventories);
            pdUniqueItem.updateLossInvoiceLine(replacedWearerInventories, invoiceHeader.getInvoiceDate());
        }
        if (decreaseWearerInventories != null) {
            pdUniqueItem.updateLossDecreaseInvoiceLine(decreaseWearerInventories, invoiceHeader.getInvoiceDate());
        }
        // These four calls run whether or not the lists are null, passing the lost, replaced and
        // decreased lists with the invoice date to the non-pool and non-unique item stores.
        pdUniqueItemNonPool.updateChargedForLoss(lossWearerInventories, replacedWearerInventories, invoiceHeader.getInvoiceDate(), true);
        pdUniqueItemNonPool.updateChargedForLossDecreaseMaxInv(decreaseWearerInventories, invoiceHeader.getInvoiceDate());
        pdNonUniqueItem.updateChargedForLoss(lossWearerInventories, replacedWearerInventories, invoiceHeader.getInvoiceDate());
        pdNonUniqueItem.updateChargedForLossDecreaseInv(decreaseWearerInventories, invoiceHeader.getInvoiceDate());
    }

    /**
     * Derives the invoice period for one activity group and decides whether the customer is
     * invoiced; returns false, usually after logging and counting the customer, when an in-advance
     * invoice still covers the period, activities are already invoiced past the cut-off, a cut-off
     * date is missing, the period is empty, or an invoice already exists or is still open.
     */
    private boolean setRelatedDates(Customer customer, ArrayList custActivities, ArrayList customerActivities) throws ServerArchipelException {

        Date cutOffDate = param.getCutOffDate();
        Date startDate = null;
        Date endDate = null;
        InvoiceHeader previousIH;
        boolean checkInvoicedBU = this.getSettingOrModule().isCheckInvoicedBU();
        boolean hasInvoicePerActivity = this.hasModule("INVOICEPERACTIVITY");
        boolean isInvoicedPerActivity = hasInvoicePerActivity && customer.isSplitInvoicesPerActivity();
        boolean invoiceCustomer = true;
        try {

            write_Message("Process Activities for customer : " + customer.getNumber());
            // When the caller's list has the [Boolean, activities] shape, this group is inserted
            // at index 1 of it, pushing the former element 1 to index 2; the caller's list object
            // is changed.
            if (customerActivities != null && customerActivities.size() > 1 && (customerActivities.get(1) instanceof ArrayList)) {
                customerActivities.add(1, custActivities);

            }

            // An empty group is replaced by all activities invoiced by the run's business unit.
            if (custActivities == null || custActivities.isEmpty()) {

                custActivities = pdCustomerActivities.getAllActivitiesInvoicedByBU(customer.getID(), param.getInvoiceBU().getID(), null, -1, -1);

            }
            // Unwraps a [Boolean, activities] group into its activity list; this only changes the
            // local variable.
            if (custActivities != null && custActivities.size() > 1 && (custActivities.get(1) instanceof ArrayList)) {

                customerActivities = (ArrayList) custActivities.get(1);
            } else {
                customerActivities = custActivities;
            }
            long existingInvoiceHeaderNr;
            SelectionCriteria sc;

            // The in-advance invoice and the previous invoice are looked up for the customer, BU
            // filter and, for customers split per activity, the group's activities; the previous
            // invoice is kept in the entities for the status-quo item search in collect.
            InvoiceHeader invoiceHeaderInAdvance = pdInvoiceHeader.getGeneratedInvoiceInAdvance(customer.getID(), checkInvoicedBU ? param.getInvoiceBU().getID() : -1, param.getFromDateInAdvance(), param.getToDateInAdvance(), isInvoicedPerActivity ? custActivities : null);
            previousIH = pdInvoiceHeader.getPreviousGeneratedInvoice(customer.getID(), -1, null, false, checkInvoicedBU ? param.getInvoiceBU().getID() : -1, isInvoicedPerActivity ? custActivities : null, true);
            if (previousIH != null) {
                if (ABSUtil.compareSQLDates(previousIH.getNextPeriodEndDate(), startDate) < 0) {
                    previousIH = null;
                }
            }
            invoiceEntities.setPreviousIH(previousIH);

            // An in-advance invoice whose next period ends on or after the requested advance start
            // blocks the customer unless CORRECTIONSINVOICESINADVANCE is set. PWB client runs
            // continue with invoiceCustomer false; others return false, logging and counting only
            // without INVOICEPERACTIVITY.
            if (param.getFromDateInAdvance() != null && invoiceHeaderInAdvance != null && invoiceHeaderInAdvance.getNextPeriodStartDate() != null && invoiceHeaderInAdvance.getNextPeriodEndDate() != null && !hasModule("CORRECTIONSINVOICESINADVANCE") && ABSUtil.compareSQLDates(param.getFromDateInAdvance(), invoiceHeaderInAdvance.getNextPeriodEndDate()) <= 0) {

                // The reported date is the next period end date of the in-advance invoice.
                write_processLOG(res.getString("msgNoInvGen") + " " + customer.getNumber() + "," + res.getString("msgRentInAdvStillB") + " " + invoiceHeaderInAdvance.getNextPeriodEndDate());
                invoiceCustomer = false;
                if (!param.isPwbClients()) {
                    if (hasInvoicePerActivity) {
                        return false;
                    }
                    addToLog(parentInvoiceGenerator.logNotInvoicedCustomers, customer.getNumber() + LOG_SEPARATOR + customer.getName() + LOG_SEPARATOR + pdCustomer.getLastInvoiceDate(customer.getID()) + LOG_SEPARATOR + res.getString("msgRentInAdvStillB") + " " + invoiceHeaderInAdvance.getNextPeriodEndDate(), 3);
                    parentInvoiceGenerator.incrementNoOfNotInvoicedCustomers();
                    return false;//invoice mustn't be created
                }
            }

            boolean defaultBUisProcessBU = false;

            if (custActivities != null) {
                String activitiesCode = "";
                Date activityCutOffDate = null;
                for (Iterator it = custActivities.iterator(); it.hasNext();) {
                    CustomerActivities custActivity = (CustomerActivities) it.next();
                    write_Message("Activities are separated on invoices : " + custActivity.isSeparateInvoice());

                    // An activity counts as invoiced past the run when its cut-off date is on or
                    // after the run's cut-off, or strictly after it for correction invoices.
                    if (custActivity.getCutOffDate() != null && (param.isCalledFromCreateCorrectionInvoice() ? (ABSUtil.compareSQLDates(custActivity.getCutOffDate(), cutOffDate) > 0) : (ABSUtil.compareSQLDates(custActivity.getCutOffDate(), cutOffDate) >= 0))) {
                        // In-advance runs with the corrections module and no usable in-advance
                        // invoice process only the advance period: start and cut-off move to the
                        // day after the activity's cut-off, so a cut-off on day D gives start D+1,
                        // and the in-arrear period is skipped.
                        if (hasModule("CORRECTIONSINVOICESINADVANCE") && ((invoiceHeaderInAdvance != null && invoiceHeaderInAdvance.getNextPeriodStartDate() == null) || invoiceHeaderInAdvance == null) && param.getFromDateInAdvance() != null) {
                            // only the advance period is processed, starting after the activity cut off date
                            cutOffDate = ABSUtil.getDatePlusDays(custActivity.getCutOffDate(), 1);
                            startDate = cutOffDate;
                            invoiceEntities.setDoNotProcessInArrearPeriod(true);

                        } else if (!param.isGenerateRevenueInvoices() && isInvoicedPerActivity && param.getFromDateInAdvance() == null) {
                            if (custActivity.getCutOffDate() != null && ABSUtil.compareSQLDates(custActivity.getCutOffDate(), cutOffDate) >= 0) {
                                activitiesCode = activitiesCode + (activitiesCode.equals("") ? "" : ", ") + custActivity.getActivity().getCode();
                                if (activityCutOffDate == null) {
                                    activityCutOffDate = custActivity.getCutOffDate();
                                }
                            }
                        } else if ((hasInvoicePerActivity && ABSUtil.compareSQLDates(custActivity.getCutOffDate(), cutOffDate) == 0 && (param.getFromDateInAdvance() != null)) || (param.isFromInAdvanceToInArrear())) {
                            // activity is processed further
                        } else { // activity already invoiced past the cut off date: no invoice will be generated for this customer
                            write_processLOG(res.getString("msgCustomerInvTill") + " " + custActivity.getCutOffDate() + "; " + res.getString("msgNoInvGen"));
                            addToLog(parentInvoiceGenerator.logNotInvoicedCustomers, customer.getNumber() + LOG_SEPARATOR + customer.getName() + LOG_SEPARATOR + pdCustomer.getLastInvoiceDate(customer.getID()) + LOG_SEPARATOR + res.getString("msgCustomerInvTill") + " " + custActivity.getCutOffDate(), 3);
                            parentInvoiceGenerator.incrementNoOfNotInvoicedCustomers();
                            return false;
                        }
                    }
                }
                // This rejection only writes a process log line; the customer is not counted as
                // not invoiced.
                if (!activitiesCode.equals("")) {
                    write_processLOG(res.getString("msgActivitiesInvoicedTill1") + " " + activitiesCode + " " + res.getString(
                            "msgActivitiesInvoicedTill2") + " "
                            + customer.getNumber() + " " + res.getString("msgActivitiesInvoicedTill3") + " " + activityCutOffDate + " " + res.getString("msgActivitiesInvoicedTill4"));
                    return false;
                }
            }

            // Without a start from the advance-only path, the start is the day after the earliest
            // invoiced-till date of the activities, for example D+1 for D, or D itself for a
            // correction invoice whose cut-off equals D.
            if (startDate == null) {
                Date minDate = utilityBean.calculateMinInvoicedTillDate(custActivities);
                // With no invoiced-till date the customer's activation date is the start, but any
                // activity without a cut-off date rejects the customer; the not-invoiced log is
                // only written without INVOICEPERACTIVITY.
                if (minDate == null) {
                    // the start date is the date of activation of the customer
                    startDate = customer.getDateActive();
                    if (custActivities != null) {
                        for (Iterator it = custActivities.iterator(); it.hasNext();) {
                            CustomerActivities custActivity = (CustomerActivities) it.next();
                            if (custActivity.getCutOffDate() == null) {
                                write_processLOG(res.getString("Customer") + " " + customer.getNumber() + ":"
                                        + " " + res.getString("msgActivity") + " " + custActivity.getActivity().getCode() + " " + res.getString("msgNoCutOffDate"));
                                if (!hasInvoicePerActivity) {
                                    addToLog(parentInvoiceGenerator.logNotInvoicedCustomers, customer.getNumber() + LOG_SEPARATOR + customer.getName() + LOG_SEPARATOR + pdCustomer.getLastInvoiceDate(customer.getID()) + LOG_SEPARATOR + "No cut off date defined", 3);
                                    parentInvoiceGenerator.incrementNoOfNotInvoicedCustomers();
                                }
                                return false;
                            }
                        }
                    }
                } else {
                    write_debugMessage(1, res.getString("Customer") + " " + customer.getNumber() + ":"
                            + " " + "Min Invoiced Till Date from Customer Activities" + minDate);
                    if (param.isCalledFromCreateCorrectionInvoice() && (ABSUtil.compareSQLDates(cutOffDate, minDate) == 0)) {
                        startDate = minDate;
                    } else {
                        startDate = ABSUtil.getDatePlusDays(minDate, 1);
                    }
                }
            }

            // The regular end date applies unless the INVOICEINACTIVECUSTOMER setting is 1 or 2,
            // the invoice is not type 4 and the customer became inactive before the cut-off; in
            // that case the period ends on the inactive date.
            if ((getSettingOrModule().getIntSystemSetting("INVOICEINACTIVECUSTOMER") != 2 && getSettingOrModule().getIntSystemSetting("INVOICEINACTIVECUSTOMER") != 1) || parameters.getInvoiceType() == 4 || (ABSUtil.compareSQLDates(customer.getDateInactive(), cutOffDate) >= 0)) {

                // On the advance-only path the end is the day before the moved cut-off, which is
                // the activity's cut-off date itself.
                if (invoiceEntities.isDoNotProcessInArrearPeriod()) {

                    endDate = ABSUtil.getDatePlusDays(cutOffDate, -1);

                } else if (param.getFromDateInAdvance() != null && !this.getSettingOrModule().isInvoicePerActivity()) {
                    Date cutOffDateInadvance = ABSUtil.getDatePlusDays(param.getFromDateInAdvance(), -1);
                    endDate = ABSUtil.compareSQLDates(cutOffDateInadvance, startDate) < 0 ? startDate : cutOffDateInadvance;
                } else {
                    endDate = ABSUtil.compareSQLDates(cutOffDate, startDate) < 0 ? startDate : cutOffDate;
                }
            } else {
                endDate = customer.getDateInactive();
            }

            write_Message(res.getString("Invoice_Period_") + startDate + " / " + endDate);
            // For customers split per activity, a start after the end means the group is already
            // invoiced beyond the chosen cut-off, so no invoice is created.
            if (isInvoicedPerActivity && ABSUtil.compareSQLDates(startDate, endDate) > 0) {
                write_processLOG(res.getString("Customer") + " " + customer.getNumber() + ":"
                        + " " + " is invoiced till " + ABSUtil.getDatePlusDays(startDate, -1) + ", but selected cut off date is " + endDate + ": No invoice created! ");
                if (!hasInvoicePerActivity) {
                    addToLog(parentInvoiceGenerator.logNotInvoicedCustomers, customer.getNumber() + LOG_SEPARATOR + customer.getName() + LOG_SEPARATOR + pdCustomer.getLastInvoiceDate(customer.getID()) + LOG_SEPARATOR + "Wrong cut off date", 3);
                    parentInvoiceGenerator.incrementNoOfNotInvoicedCustomers();
                }
                return false;
            }

            // Marks the customer as having a budget definition for the period;
            // validateCustomerAndLogInfo uses this flag to skip split customers in PWB runs.
            if ((hasModule("TEXTILECONTROLLING") || hasModule("BUDGETMGMTINVOICING")) && isInvoiceLineTypeDefined(31) && pdCustomerBudgetDefinition.existsCustomerBudgetDefForCust(customer.getID(), startDate, endDate)) {
                customer.setCustomerBudgetDef(true);
            }

            // Outside correction invoices an existing invoice for the period (any number above -1)
            // rejects the customer; on the advance-only path the check covers only the start date.
            if (!param.isCalledFromCreateCorrectionInvoice()) {
                if (isInvoicedPerActivity) {
                    existingInvoiceHeaderNr = pdInvoiceHeader.existsGeneratedInvoice(customer.getID(), checkInvoicedBU ? param.getInvoiceBU().getID() : -1, startDate, invoiceEntities.isDoNotProcessInArrearPeriod() ? startDate : endDate, custActivities);
                } else {
                    existingInvoiceHeaderNr = pdInvoiceHeader.existsGeneratedInvoice(customer.getID(), checkInvoicedBU ? param.getInvoiceBU().getID() : -1, startDate, invoiceEntities.isDoNotProcessInArrearPeriod() ? startDate : endDate, null);
                }
                if (existingInvoiceHeaderNr > -1) {
                    write_warningLOG(res.getString("Customer") + " " + customer.getNumber() + "," + res.getString(
                            "no_invoice_created") + "," + res.getString("invoice_already") + ": " + existingInvoiceHeaderNr);
                    invoiceCustomer = false;
                    if (!param.isPwbClients() && !hasInvoicePerActivity) {
                        addToLog(parentInvoiceGenerator.logNotInvoicedCustomers, customer.getNumber() + LOG_SEPARATOR + customer.getName() + LOG_SEPARATOR + pdCustomer.getLastInvoiceDate(customer.getID()) + LOG_SEPARATOR + res.getString("invoice_already"), 3);
                        parentInvoiceGenerator.incrementNoOfNotInvoicedCustomers();
                    }
                    return false;
                }
            }

            // check that no other invoice for the same period is not finalized
            sc = new SelectionCriteria();
            sc.addCondition("customer", SelectionCriteria.EQUAL, customer.getID(), SelectionCriteria.AND);
            sc.addCondition("status", SelectionCriteria.EQUAL, invoiceEntities.getStatusInvoice().get("1").getID(), SelectionCriteria.AND);
            sc.addCondition("invoiceType", SelectionCriteria.NOT_EQUAL, 2L, SelectionCriteria.AND);
            sc.addCondition("invoiceBusinessUnit", SelectionCriteria.EQUAL, param.getInvoiceBU().getID(), SelectionCriteria.AND);
            if (isInvoicedPerActivity) {
                sc.addCondition("invoiceFrequency", SelectionCriteria.EQUAL, param.getInvoiceFrequency().getID(), SelectionCriteria.AND);
            }

            boolean existNotFinalizedInvoice = pdInvoiceHeader.existsInvoice(sc);
            // Ignored once an invoice was already created in this run, so a customer's later
            // activity groups are not blocked by the customer's own first invoice.
            if ((existNotFinalizedInvoice) && (invoiceEntities.getFirstInvoiceCreated() == null)) {
                write_processLOG(res.getString("msgNotFinalizedInvoices") + " " + res.getString("msgNoInvGenPerCust"));

                if (!hasInvoicePerActivity) {
                    addToLog(parentInvoiceGenerator.logNotInvoicedCustomers, customer.getNumber() + LOG_SEPARATOR + customer.getName() + LOG_SEPARATOR + pdCustomer.getLastInvoiceDate(customer.getID()) + LOG_SEPARATOR + res.getString("msgNotFinalizedInvoices"), 3);
                    parentInvoiceGenerator.incrementNoOfNotInvoicedCustomers();
                }
                return false;
            }

            // Skipped when invoiceCustomer is already false; in that case a PWB client run reaches
            // the final true with invoiceCustomer false in the entities.
            if (invoiceCustomer) {
                if (pdInvoiceHeader.existsCreditedRestoreInvWithUnsettledCredit(customer.getID(), checkInvoicedBU ? param.getInvoiceBU().getID() : -1)) {
                    write_processLOG(res.getString("msgNoInvForCust") + " " + customer.getNumber() + " ! \n" + res.getString(
                            "msgTheCreditInv"));
                    invoiceCustomer = false;
                    if (!param.isPwbClients() && !hasInvoicePerActivity) {
                        addToLog(parentInvoiceGenerator.logNotInvoicedCustomers, customer.getNumber() + LOG_SEPARATOR + customer.getName() + LOG_SEPARATOR + pdCustomer.getLastInvoiceDate(customer.getID()) + LOG_SEPARATOR + res.getString("msgTheCreditInv"), 3);
                        parentInvoiceGenerator.incrementNoOfNotInvoicedCustomers();
                    }
                    return false;
                }
            }

            return true;
        } finally {
            // The finally block stores the derived period and the invoice decision in the entities
            // on every exit, including early returns and exceptions, so callers can read them even
            // after a false result.
            invoiceEntities.setStartDate(startDate);
            invoiceEntities.setEndDate(endDate);
            invoiceEntities.setInvoiceCustomer(invoiceCustomer);
        }

    }

    /**
     * For invoice type 1 or revenue runs, reads the activities invoiced by the run's business unit
     * and returns a list of groups, each shaped [Boolean, activities], where the Boolean says
     * whether charges not related to an activity are included; returns null for other types, when
     * no activity is found, or when no group can be formed.
     */
    public ArrayList getCustomerActivitiesForDifferentInvoice(ArrayList custActivities, InvoiceEntities invoiceEntities, Date fromDateInAdvance, InvoiceParametersForCustomerDTO custParams) throws ServerArchipelException {

        boolean isInvoicedPerActivity = hasModule("INVOICEPERACTIVITY") && custParams.getCustomer().isSplitInvoicesPerActivity();
        ArrayList customerActivitiesForDifferentInvoice = null;
        Date cutOffDateCA = null;
        if ((custParams.getInvoiceType() == 1) || ((this.globalParam != null && ((InvoiceParametersForPeriodicalInvoiceDTO) this.globalParam).isGenerateRevenueInvoices()))) {
            ArrayList customerActivities = pdCustomerActivities.getAllActivitiesInvoicedByBU(custParams.getCustomer().getID(), ((InvoiceParametersForPeriodicalInvoiceDTO) this.globalParam).getInvoiceBU().getID(), null, -1, isInvoicedPerActivity ? ((InvoiceParametersForPeriodicalInvoiceDTO) this.globalParam).getInvoiceFrequency().getID() : -1);

            if (customerActivities != null) {
                custActivities = new ArrayList();
                // The loop stops at the first activity that includes non-activity charges and adds
                // true; cutOffDateCA becomes the first non-null cut-off met before that point.
                for (Iterator it = customerActivities.iterator(); it.hasNext();) {
                    CustomerActivities custActivity = (CustomerActivities) it.next();
                    if (cutOffDateCA == null) {
                        cutOffDateCA = custActivity.getCutOffDate();
                    }
                    if (custActivity.isIncludeNotActivityRelCharges()) {
                        custActivities.add(custActivity.isIncludeNotActivityRelCharges());
                        break;
                    }
                }
                // No flagged activity means the Boolean slot is FALSE, keeping index 0 for the
                // flag and index 1 for the activity list.
                if (custActivities != null && custActivities.isEmpty()) {
                    custActivities.add(Boolean.FALSE);
                }

                if (custActivities != null) {
                    custActivities.add(customerActivities);
                }
            }

            // Separate groups are formed only for customers split per activity, outside in-advance
            // runs and with a run cut-off date.
            if (isInvoicedPerActivity && fromDateInAdvance == null && this.globalParam != null && ((InvoiceParametersForPeriodicalInvoiceDTO) this.globalParam).getCutOffDate() != null && (customerActivities != null && customerActivities.size() > 0)) {
                ArrayList custActivitiesForDifferentInvoice;
                //group activities that are combined
                customerActivitiesForDifferentInvoice = new ArrayList();
                ArrayList customerActivitiesCombinable = new ArrayList();
                custActivitiesForDifferentInvoice = new ArrayList();
                for (Iterator it = customerActivities.iterator(); it.hasNext();) {
                    CustomerActivities custActivity = (CustomerActivities) it.next();
                    // Combinable activities are removed from the read list, which is the same list
                    // object as element 1 of custActivities, so that list shrinks too.
                    if (!custActivity.isSeparateInvoice()) {
                        customerActivitiesCombinable.add(custActivity);
                        it.remove();
                    }
                }
                // All combinable activities share one group, placed first; its flag is true if any
                // of them includes non-activity charges.
                if (customerActivitiesCombinable.size() > 0) {
                    custActivitiesForDifferentInvoice.add(0, verifyIncludeNotActivityRelated(customerActivitiesCombinable));

                    custActivitiesForDifferentInvoice.add(1, customerActivitiesCombinable);
                    customerActivitiesForDifferentInvoice.add(custActivitiesForDifferentInvoice);
                }

                // Each separately invoiced activity gets its own group with its own flag. For
                // example, A separate and B, C combinable give [[flag of B or C, [B, C]], [flag of
                // A, [A]]].
                for (Iterator it = customerActivities.iterator(); it.hasNext();) {
                    custActivitiesForDifferentInvoice = new ArrayList();
                    CustomerActivities custActivity = (CustomerActivities) it.next();
                    //group activities
                    custActivitiesForDifferentInvoice.add(0, custActivity.isIncludeNotActivityRelCharges());
                    ArrayList ca = new ArrayList();
                    ca.add(custActivity);
                    custActivitiesForDifferentInvoice.add(1, ca);
                    customerActivitiesForDifferentInvoice.add(custActivitiesForDifferentInvoice);
                }
            }

            // When no groups were formed but a cut-off date was found, the single [Boolean,
            // activities] list becomes the only group.
            if (customerActivitiesForDifferentInvoice == null && cutOffDateCA != null) {
                //add activities in just the way they are    
                customerActivitiesForDifferentInvoice = new ArrayList();
                customerActivitiesForDifferentInvoice.add(custActivities);
            }

        }

        return customerActivitiesForDifferentInvoice;
    }

    /**
     * Returns true for a null list, false for an empty one, and otherwise true (with a log line)
     * as soon as one activity includes non-activity charges.
     */
    private boolean verifyIncludeNotActivityRelated(ArrayList activityGroups) {
        if (activityGroups == null) {
            return true;//included
        }
        if (activityGroups.size() <= 0) {
            return false;
        }
        for (Iterator it = activityGroups.iterator(); it.hasNext();) {
            CustomerActivities cua = (CustomerActivities) it.next();
            if (cua.isIncludeNotActivityRelCharges()) {
                write_processLOG("Activity code : " + cua.getActivity().getCode() + " has includeNotActivityRelCharges = Y");
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null for a null or empty list; each separately invoiced activity gets its own group
     * in list order, and all others share one group added last. For example, A separate, B, C
     * separate gives [[A], [C], [B]].
     */
    private ArrayList createActivityGroups(ArrayList custActivities) {
        ArrayList activityGroups = new ArrayList();
        ArrayList activityGroupNonSeparteInvoice = new ArrayList();
        if (custActivities == null || custActivities.size() == 0) {
            return null;
        }
        for (Iterator it = custActivities.iterator(); it.hasNext();) {
            ArrayList activityGroupSeparteInvoice = new ArrayList();
            CustomerActivities cua = (CustomerActivities) it.next();
            if (cua.isSeparateInvoice()) {
                write_processLOG("Activity code : " + cua.getActivity().getCode() + " is separated invoiced");
                activityGroupSeparteInvoice.add(cua);
                activityGroups.add(activityGroupSeparteInvoice);
            } else {
                write_processLOG("Activity code : " + cua.getActivity().getCode() + " is not separated invoiced");
                activityGroupNonSeparteInvoice.add(cua);

            }
        }
        if (activityGroupNonSeparteInvoice != null && activityGroupNonSeparteInvoice.size() > 0) {
            activityGroups.add(activityGroupNonSeparteInvoice);
        }
        return activityGroups;
    }

    public boolean isTheSameCustomer() {
        return theSameCustomer;
    }

    /**
     * Setting this back to false makes the next validateCustomerAndLogInfo call validate and
     * reload the customer again.
     */
    public void setTheSameCustomer(boolean theSameCustomer) {
        this.theSameCustomer = theSameCustomer;
    }

    /**
     * Fills the helper and visit dates for the current period; with no start or end date it
     * returns without touching them, leaving the earlier values in place.
     */
    private void setHelperDatesAndVisitDates(Customer customer) {

        if (invoiceEntities.getStartDate() == null || invoiceEntities.getEndDate() == null) {
            return;
        }
        ArrayList helperDates = new ArrayList();
        // isForCompanyLLG customers use every occurrence of weekday 7 in the period, others all
        // end-of-week dates; collect takes its week window from the first and last of these dates.
        if (getSettingOrModule().isForCompanyLLG()) {
            helperDates = ABSUtil.getWeekDayOccurrencesInInterval(invoiceEntities.getStartDate(), invoiceEntities.getEndDate(), 7);
        } else {
            helperDates = ABSUtil.calculateAllEndOfWeekDates(invoiceEntities.getStartDate(), invoiceEntities.getEndDate());
        }
        invoiceEntities.setHelperDates(helperDates);
        ArrayList visitDates = null;
        try {
            // A failure while calculating deliveries is only printed: the visit dates stay null
            // and the number of deliveries becomes 0.
            visitDates = utilityBean.calculateDeliveries(this, customer, invoiceEntities.getStartDate(), invoiceEntities.getEndDate());
        } catch (ServerArchipelException e) {
            e.printStackTrace();
        }
        invoiceEntities.setVisitDates(visitDates);
        int noOfDeliveries = 0;
        noOfDeliveries = visitDates == null ? 0 : visitDates.size();
        write_debugMessage(1, "Number Of Weeks=" + helperDates.size());
        write_debugMessage(1, "Number Of Deliveries=" + noOfDeliveries);
        // The number of deliveries is passed on through the customer parameters.
        getParam().setNoOfDeliveries(noOfDeliveries);

    }
}
