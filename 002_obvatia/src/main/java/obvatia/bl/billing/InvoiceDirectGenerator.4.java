package obvatia.bl.billing;

import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.CustomerProdSizeFM;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup a fresh generator, but one instance can still be called for
 * many customers. The skip flags below are therefore reset at the start of every generateInvoice
 * call.
 */
@Service
@Scope("prototype")
public class InvoiceDirectGenerator extends AbstractInvoiceGenerator_OldMechanism {
    private boolean settlementActive;
    private boolean fullUseDeliveryNote;
    private int useBillToAddress;
    private ScheduledProcessLogFile logProcessing = null;
    private int testCount = 0;
    private boolean washOnWearerLevel;
    private boolean hasDeliveredQtyPerInventory;
    private int directInvoiceHandlingCharges;
    private boolean skipRepairLinesAccordingTo_DIRECTINVHANDLINGCHARGES = false;
    private boolean skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES = false;
    private boolean skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES = false;
    private boolean skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm = false;
    private boolean skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Linen = false;
    private boolean skipLossCreditLinesAccordingTo_DIRECTINVHANDLINGCHARGES = false;
    private boolean isAUS;
    private boolean chargeReplacedProduct;
    private Date lastCustomerInvoicedBillingDate;

    /**
     * Orders wearer inventories so that those whose replacement is still to be
     * charged ("Y") come first, then "N", then those without a value.
     */
    protected static class MyWearerInventoryComparator implements Comparator {
        /**
         * Sorts "Y" (replacement still to be charged) first, then "N", then null. Two equal values
         * return 0, and so do the pairs "Y" vs null and "N" vs "N". The replacement scan in
         * generateInvoice relies on the "Y" entries coming first.
         */
        @Override
        public int compare(Object o1, Object o2) {
            WearerInventory wi1 = (WearerInventory) o1;
            WearerInventory wi2 = (WearerInventory) o2;
            // Any "Y" on the left beats any non-"Y" on the right, including null.
            if ("Y".equals(wi1.getReplStillToBeCharged()) && !"Y".equals(wi2.getReplStillToBeCharged())) {
                return -1;
            }
            // "N" comes before a missing value.
            if ("N".equals(wi1.getReplStillToBeCharged()) && wi2.getReplStillToBeCharged() == null) {
                return -1;
            }
            // A missing value comes after any present value, whether "Y" or "N".
            if (wi1.getReplStillToBeCharged() == null && wi2.getReplStillToBeCharged() != null) {
                return 1;
            }
            if ("N".equals(wi1.getReplStillToBeCharged()) && "Y".equals(wi2.getReplStillToBeCharged())) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * Collects everything to invoice for the customer of the given route stop,
     * builds the invoice (and, when credits exist, the loss credit invoice) and
     * stores it.
     *
     * @return the generated invoice header, or null when the customer is not visited on the date
     */
    protected InvoiceHeader generateInvoice(ProxyCallbackProgressListener proxyPL, InvoiceFrequency invoiceFrequency,
            RouteControl routeControl, RouteStop routeStop, Stop stop, Customer customer, Date invoiceDate,
            boolean doCommit, boolean sampleInvoice) throws ServerArchipelException {
        // Counted once per call, including calls that return null because the customer is not
        // visited.
        testCount++;
        actionsAfterSwitchingCustomer(proxyPL, logProcessing, customer);
        showMessage(proxyPL, logProcessing,
                "\tProcess Route Stop " + routeStop.getStopNumber() + ", Customer " + customer.getNumber());
        showDebugMessage(proxyPL, logProcessing, 2,
                "Garment Rent Specification: " + customer.getGarmentRentSpecification());
        try {
            // Customers not visited or moved in a stop on the invoice date get no invoice. The
            // caller receives null, and nothing is created or committed for them.
            if (!deliverySchemeProcedures.isCustomerVisitedOrHasMovedInStop(invoiceDate, customer.getID(), true)) {
                showWarningMessage(proxyPL, logProcessing,
                        "\t\tCustomer " + customer.getNumber() + ": Customer is not visited on this date");
                return null;
            }
        } catch (Exception ex) {
            showWarningMessage(proxyPL, logProcessing, "\t\t" + ex.getMessage());
            return null;
        }
        // Delivery days are loaded per kind: 2 for garment and 1 for linen, as the debug messages
        // below show.
        customer.setGarmentDeliveryDays(pdCustomer.getAllDeliveryDays(customer.getID(), 2));
        customer.setLinenDeliveryDays(pdCustomer.getAllDeliveryDays(customer.getID(), 1));
        showDebugMessage(proxyPL, logProcessing, 6,
                "Customer GARMENT DELIVERY DAYS=" + customer.getGarmentDeliveryDays());
        showDebugMessage(proxyPL, logProcessing, 6, "Customer LINNEN DELIVERY DAYS=" + customer.getLinenDeliveryDays());
        if (customer.getStates() != null) {
            pdStates.loadInfo(customer.getStates());
        }
        if (customer.getCityTaxAuthority() != null) {
            pdCityCounty.load(customer.getCityTaxAuthority());
        }
        if (customer.getCountyTaxAuthority() != null) {
            pdCityCounty.load(customer.getCountyTaxAuthority());
        }
        if (isInvoiceLineTypeDefined(11) && hasBudgetProtection && customer.getCustomerBudgetProtection() != null) {
            pdCustomerBudgetProtection.loadInfo(customer.getCustomerBudgetProtection());
        }
        // When useBillToAddress is 1, the invoice goes to the customer's visit address. Any other
        // value uses the debtor's invoice address.
        Address address = useBillToAddress == 1 ? customer.getVisitAddress() : customer.getDebtor().getInvoiceAddress();
        // Invoice, period-start and period-end dates are all the same invoice date, so a direct
        // invoice covers a single day.
        InvoiceHeader invoiceHeader = createInvoiceHeader(customer, address, invoiceFrequency, routeControl, routeStop,
                stop, session.getCurrentBusinessUnit(), 1, invoiceDate, invoiceDate, invoiceDate, null, null, null);
        // Sample invoices get their own document and invoice type. Further down they also get a
        // number equal to their ID, and their source documents are left unmarked.
        if (sampleInvoice) {
            invoiceHeader.setDocumentType(8);
            invoiceHeader.setInvoiceType(9);
        }
        boolean garmentRentStop = pdTemporaryGarmentRentStop.isDateInStopPeriod(customer.getID(),
                invoiceHeader.getInvoiceDate());
        if (garmentRentStop) {
            showDebugMessage(proxyPL, logProcessing, 2, "Customer is in rent stop period");
        }
        boolean existsAnotherInvoice = false;
        // The "another invoice this week" check only runs when deliveryDaysUS is off. With it on,
        // existsAnotherInvoice stays false.
        if (!deliveryDaysUS) {
            existsAnotherInvoice = pdInvoiceHeader.existsGeneratedInvoice(customer.getID(),
                    session.getCurrentBusinessUnit().getID(),
                    ABSUtil.getDateFirstDayOfWeek(invoiceHeader.getInvoiceDate()),
                    ABSUtil.getDateLastDayOfWeek(invoiceHeader.getInvoiceDate())) > -1L;
        }
        if (existsAnotherInvoice) {
            showDebugMessage(proxyPL, logProcessing, 2, "Another invoice found this week");
        }
        // Billing info is loaded lazily and cached on the debtor. Later customers of the same
        // debtor then reuse it without another load.
        CustomerBillingInfo billingInfo = invoiceHeader.getDebtor().getCustomerBillingInfo();
        if (billingInfo == null) {
            billingInfo = new CustomerBillingInfo(invoiceHeader.getDebtor().getID());
            pdCustomerBillingInfo.loadInfo(billingInfo);
            invoiceHeader.getDebtor().setCustomerBillingInfo(billingInfo);
        }
        boolean addPrintStatementFee = false;
        // A printed-statement fee is only considered when all of these hold: line type 33 exists,
        // statements are sent (value 1), and they are not sent by e-mail.
        boolean checkStatementSettings = isInvoiceLineTypeDefined(33) && billingInfo.getSendStatement() == 1
                && !billingInfo.isSendStatementByEMail();
        if (checkStatementSettings) {
            Date lastStatementDate = pdInvoiceHeader.getLastCustomerStatementDate(customer.getID());
            // Without a previous statement date no fee is added.
            if (lastStatementDate != null) {
                // -1 widens the search to the whole billing account. A customer ID restricts it to
                // that delivered-to customer when statements are per customer.
                long delToCustomerID = billingInfo.isStatementPerCustomer() ? invoiceHeader.getCustomer().getID() : -1L;
                // The fee is charged only once per statement period: if any invoice was already
                // generated between the last statement and this invoice date, no fee is added.
                addPrintStatementFee = !pdInvoiceHeader.existsGeneratedInvoiceInPeriod(billingInfo.getID(),
                        lastStatementDate, invoiceHeader.getInvoiceDate(), delToCustomerID);
            }
        }
        if (isInvoiceLineTypeDefined(16)) {
            customer.setAllSpecialCharges(pdCustomerSpecialCharge.loadAll(customer.getID(), false, false, true, true));
        } else {
            customer.setAllSpecialCharges(null);
        }
        Hashtable custSpecChargeAmounts = initSpecialChargesAmounts(customer, invoiceHeader.getInvoiceDate());
        // Indexed directly by invoice line type number (1, 5, 10, 11, 12, 15, 16, 22, 23 are used
        // below). A type of 35 or more would not fit.
        ArrayList[] invLineTypeCustSpecCharges = new ArrayList[35];
        initInvLineTypeSpecialCharges(invLineTypeCustSpecCharges, customer);
        // Stored in a field rather than a local, so helper methods can read it. It is only
        // refreshed under this condition and otherwise keeps the value from an earlier call.
        if (deliveryDaysUS && directInvoiceHandlingCharges == 1) {
            lastCustomerInvoicedBillingDate = pdInvoiceHeader.getLastCustomerInvoicedBillingDate(invoiceHeader.getCustomer()
                    .getID());
        }
        ArrayList plpcLines = null;
        // Product list lines feed garment rent (1), lease wash (2) and sales (5), so they are
        // loaded if any of those line types exists.
        if (isInvoiceLineTypeDefined(1) || isInvoiceLineTypeDefined(2) || isInvoiceLineTypeDefined(5)) {
            plpcLines = pdProductListPerCustomer.getPLPCToInvoice(customer, invoiceHeader.getInvoiceDate(),
                    plantLanguage.getID());
            showDebugMessage(proxyPL, logProcessing, 2, "Number of PLPC lines=" + plpcLines.size());
        }
        // Progress bar ticks advance once per collection phase, whether or not the phase found
        // anything.
        proxyPL.incrementSubUnitsBar();
        ArrayList oldPlpcLines = null;
        ArrayList oldWInvLines = null;
        if (isInvoiceLineTypeDefined(9)) {
            oldPlpcLines = pdProductListPerCustomer.getPLPCForLossChargesToInvoice(customer,
                    invoiceHeader.getInvoiceDate(), plantLanguage.getID());
            showDebugMessage(proxyPL, logProcessing, 2, "Number of OLD PLPC lines=" + oldPlpcLines.size());
            if (customer.isChargeLossCharge()) {
                // Old wearer inventories for loss charges are only loaded when the customer is
                // charged loss charges. Otherwise oldWInvLines stays null.
                oldWInvLines = pdWearerInventory.getOldWearerInvOrWithReplacedItemsToInvoice(customer.getID(),
                        invoiceHeader.getInvoiceDate(), weeksWarnLossCharge);
                showDebugMessage(proxyPL, logProcessing, 2, "Number of OLD WINV lines=" + oldWInvLines.size());
            }
        }
        proxyPL.incrementSubUnitsBar();
        ArrayList deliveryNotes = null;
        if (isInvoiceLineTypeDefined(1) || isInvoiceLineTypeDefined(2) || isInvoiceLineTypeDefined(4)
                || isInvoiceLineTypeDefined(5)) {
            ArrayList allowedStatuses = new ArrayList<>();
            // Printed delivery notes are always invoiceable. With settlement active, notes in
            // progress count too. Packing notes count as well unless full delivery note use is on.
            allowedStatuses.add(statusDelNotePrinted);
            if (settlementActive) {
                allowedStatuses.add(statusDelNoteInProgress);
                if (!fullUseDeliveryNote) {
                    allowedStatuses.add(statusDelNotePackNote);
                }
            }
            deliveryNotes = pdPackingNote.getNotInvoicedNotesAlsoFromOtherRC(customer.getID(), allowedStatuses,
                    session.getCurrentBusinessUnit().getID(), routeControl.getID(), invoiceHeader.getInvoiceDate(),
                    false, false, true, false);
            pdPackingNoteLine.fillLinesToInvoice(deliveryNotes);
            showDebugMessage(proxyPL, logProcessing, 2, "Number of Delivery Notes=" + deliveryNotes.size());
            // Delivery note lines are matched against the product list lines before any invoice
            // lines are built. The later product list processing depends on that preparation.
            prepareDeliveryNoteLines(proxyPL, null, plpcLines, deliveryNotes, false);
        }
        proxyPL.incrementSubUnitsBar();
        ArrayList wearerInventories = null;
        ArrayList processedWearerInventories = new ArrayList<>();
        ArrayList processedWearerInventoriesForDeliveredQty = new ArrayList<>();
        // Recomputed on every call from the company short name; the comparison ignores case.
        isAUS = CustomerCode.AUS.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
        ArrayList notInvoicedReplacingWI = new ArrayList<>();
        if (isInvoiceLineTypeDefined(1)) {
            // Rent specifications 1, 2, 3, 4 and 6 count here. 5 is excluded, although 3 and 5
            // both trigger garment rent lines further down.
            boolean allGarmentRentSecification = customer.getGarmentRentSpecification() == 1
                    || customer.getGarmentRentSpecification() == 2 || customer.getGarmentRentSpecification() == 3
                    || customer.getGarmentRentSpecification() == 4 || customer.getGarmentRentSpecification() == 6;
            wearerInventories = pdWearerInventory.getWearerInvToInvoice(customer.getID(),
                    invoiceHeader.getInvoiceDate(), false, routeControl.getDrivingDate(),
                    forCompanyWMU && allGarmentRentSecification, null, sampleInvoice, false);
            // The sort and replacement scan only run when replaced products are charged. Sorting
            // puts all "Y" inventories at the front of the list.
            if (chargeReplacedProduct && wearerInventories.size() > 0) {
                Collections.sort(wearerInventories, new MyWearerInventoryComparator());
                // Remember replacing inventories that have no invoicable items in circulation yet
                Iterator it = wearerInventories.iterator();
                while (it.hasNext()) {
                    WearerInventory wInventory = (WearerInventory) it.next();
                    if ("Y".equals(wInventory.getReplStillToBeCharged())) {
                        // A value of 0 or less means no replacing inventory is linked.
                        long replWiID = pdWearerInventory.getReplacementWearerInventoryID(wInventory.getID(), false);
                        if (replWiID > 0L) {
                            boolean considerRepl = pdWearerInventory.hasInvoicableItemsInCirculation(replWiID,
                                    invoiceHeader.getInvoiceDate());
                            // Each replacing inventory is remembered only once, even if several
                            // replaced inventories point to it. It is listed only when it has
                            // nothing invoiceable in circulation yet.
                            if (!considerRepl && !notInvoicedReplacingWI.contains(replWiID)) {
                                notInvoicedReplacingWI.add(Long.valueOf(replWiID));
                            }
                        }
                    }
                }
            }
            showDebugMessage(proxyPL, logProcessing, 2, "Number of Wearer Inventories=" + wearerInventories.size());
        }
        ArrayList wearerInventoriesCopyForWash = null;
        ArrayList deliveryScansForWash = null;
        if (isInvoiceLineTypeDefined(2)) {
            wearerInventoriesCopyForWash = pdWearerInventory.getWearerInvForLeaseWashToInvoice(customer.getID(),
                    invoiceHeader.getInvoiceDate(), hasDeliveredQtyPerInventory);
            showDebugMessage(proxyPL, logProcessing, 2,
                    "Number of Wearer Inventories for invoice wash=" + wearerInventoriesCopyForWash.size());
            // Delivery scans per wearer are only used for rent specification 1 with wash on wearer
            // level. deliveryNotes may be null here if none of line types 1, 2, 4 or 5 is defined.
            if (customer.getGarmentRentSpecification() == 1 && washOnWearerLevel) {
                deliveryScansForWash = pdDeliveryScan.getDeliveryScansPerWearerToInvoice(deliveryNotes,
                        plantLanguage.getID(), customer);
                if (deliveryScansForWash != null && deliveryScansForWash.size() > 0) {
                    showDebugMessage(proxyPL, logProcessing, 2,
                            "Number of Delivery Scans for invoice wash=" + deliveryScansForWash.size());
                }
            }
        }
        proxyPL.incrementSubUnitsBar();
        ArrayList weighingCategories = null;
        // Weighing categories are needed for both soil (3) and clean (4) weighing tickets.
        if (isInvoiceLineTypeDefined(4) || isInvoiceLineTypeDefined(3)) {
            weighingCategories = pdWeighingCategoryPerCustomer.getWCPCToInvoice(customer,
                    invoiceHeader.getInvoiceDate());
            showDebugMessage(proxyPL, logProcessing, 2, "Number of Weighing Categories=" + weighingCategories.size());
        }
        ArrayList soilTickets = null;
        ArrayList soilTicketLines = null;
        if (isInvoiceLineTypeDefined(3)) {
            // The boolean selects soil tickets (true) versus clean tickets (false). Both use the
            // same ticket status.
            soilTickets = pdWeighingTicket.getNotInvoicedTickets(customer.getID(), statusWTicket.getID(), true,
                    session.getCurrentBusinessUnit().getID(), invoiceHeader.getInvoiceDate(), false);
            soilTicketLines = pdWeighingTicketLine.getLinesToInvoice(customer.getID(), statusWTicket.getID(), true,
                    session.getCurrentBusinessUnit().getID(), invoiceHeader.getInvoiceDate());
            showDebugMessage(proxyPL, logProcessing, 2,
                    "Number of Soil Weighing Tickets=" + soilTickets.size() + ", agregate lines="
                    + soilTicketLines.size());
        }
        ArrayList cleanTickets = null;
        ArrayList cleanTicketLines = null;
        if (isInvoiceLineTypeDefined(4)) {
            cleanTickets = pdWeighingTicket.getNotInvoicedTickets(customer.getID(), statusWTicket.getID(), false,
                    session.getCurrentBusinessUnit().getID(), invoiceHeader.getInvoiceDate(), false);
            cleanTicketLines = pdWeighingTicketLine.getLinesToInvoice(customer.getID(), statusWTicket.getID(), false,
                    session.getCurrentBusinessUnit().getID(), invoiceHeader.getInvoiceDate());
            showDebugMessage(proxyPL, logProcessing, 2,
                    "Number of Clean Weighing Tickets=" + cleanTickets.size() + ", agregate lines "
                    + cleanTicketLines.size());
        }
        ArrayList salesHistoryLines = null;
        ArrayList salesAndCreditNotesLines = null;
        if (isInvoiceLineTypeDefined(5)) {
            salesHistoryLines = pdGarmentSalesHistory.getLinesToInvoice(session.getCurrentBusinessUnit(), customer,
                    invoiceHeader.getInvoiceDate());
            showDebugMessage(proxyPL, logProcessing, 2, "Number of Sales History Lines=" + salesHistoryLines.size());
            boolean shouldCheckRoute = true;
            // In US delivery-day mode with direct handling charges 1 or 2, sales and credit notes
            // are taken regardless of route.
            if (deliveryDaysUS && (directInvoiceHandlingCharges == 1 || directInvoiceHandlingCharges == 2)) {
                shouldCheckRoute = false;
            }
            salesAndCreditNotesLines = pdWorkOrderLine.getLinesToInvoiceForSalesCreditNotes(session.getCurrentBusinessUnit(),
                    customer, routeControl.getRoute().getID(), false, settingEmblemsOnSalesNote == 1, shouldCheckRoute);
            showDebugMessage(proxyPL, logProcessing, 2,
                    "Number of Sales or Credit Notes Lines=" + salesAndCreditNotesLines.size());
        }
        ArrayList arTransactions = null;
        // Outstanding cash-delay transactions are only carried for payment method 1.
        if (isInvoiceLineTypeDefined(14) && customer.getPaymentMethod() == 1) {
            arTransactions = pdARTransaction.getOutstandCashDelayTransactions(customer.getDebtor().getID(),
                    customer.getID());
            showDebugMessage(proxyPL, logProcessing, 2,
                    "Number of Outstanding Cash Delay Transactions=" + arTransactions.size());
        }
        proxyPL.incrementSubUnitsBar();
        ArrayList emblemHistories = null;
        ArrayList issueHistories = null;
        ArrayList restockingLines = null;
        if (isInvoiceLineTypeDefined(12)) {
            emblemHistories = pdEmblemHistory.getLinesToInvoice(session.getCurrentBusinessUnit(), customer,
                    invoiceHeader.getInvoiceDate());
            issueHistories = pdIssueHistory.getLinesToInvoice(session.getCurrentBusinessUnit(), customer,
                    invoiceHeader.getInvoiceDate());
            restockingLines = pdOutOfCirculationHistory.getLinesToInvoice(session.getCurrentBusinessUnit(), customer,
                    invoiceHeader.getInvoiceDate(), 2, false);
            showDebugMessage(proxyPL, logProcessing, 2, "Number of Emblem History Lines=" + emblemHistories.size());
            showDebugMessage(proxyPL, logProcessing, 2, "Number of Issue History Lines=" + issueHistories.size());
            showDebugMessage(proxyPL, logProcessing, 2, "Number of ReStocking Lines=" + restockingLines.size());
        }
        ArrayList miscLines = null;
        if (isInvoiceLineTypeDefined(15)) {
            miscLines = pdMiscellaneousCharge.getNotInvoicedLines(customer.getID(), 0,
                    session.getCurrentBusinessUnit().getID(), invoiceHeader.getInvoiceDate());
            showDebugMessage(proxyPL, logProcessing, 2, "Number of Miscellaneous=" + miscLines.size());
        }
        ArrayList remainingValueLines = null;
        if (isInvoiceLineTypeDefined(10)) {
            ArrayList allowedChargeTypes = new ArrayList<>();
            allowedChargeTypes.add(Integer.valueOf(1));
            allowedChargeTypes.add(Integer.valueOf(4));
            allowedChargeTypes.add(Integer.valueOf(3));
            remainingValueLines = pdOutOfCirculationHistory.getLinesToInvoice(session.getCurrentBusinessUnit(),
                    customer, invoiceHeader.getInvoiceDate(), allowedChargeTypes, true);
            showDebugMessage(proxyPL, logProcessing, 2, "Number of Out Of Circ Lines=" + remainingValueLines.size());
        }
        ArrayList sqLeaseItemsLines = null;
        if (isInvoiceLineTypeDefined(22)) {
            // The lease process runs first so that the lease lines read right after it include
            // what it produced.
            sqProcess.runSQLeaseFromInvoicing(customer.getID());
            sqLeaseItemsLines = pdSQLease.getLinesToInvoiceForCustomer(customer.getID(),
                    session.getCurrentBusinessUnit().getID());
            showDebugMessage(proxyPL, logProcessing, 2, "Number of SQLease Lines=" + sqLeaseItemsLines.size());
        }
        double sqStockChargeQuantity = 0.0;
        Hashtable stockChargeQuantityPerBU = new Hashtable<>();
        if (isInvoiceLineTypeDefined(23)) {
            stockChargeQuantityPerBU = pdSQStockCharge.getQuantityToInvoiceForCustomer(customer.getID(),
                    session.getCurrentBusinessUnit().getID());
            // The total quantity is read from pdSQStockCharge after the per-business-unit call. It
            // depends on that call having run first.
            sqStockChargeQuantity = pdSQStockCharge.getQuantityToInvoice();
            showDebugMessage(proxyPL, logProcessing, 2, "Quantity of SQStockCharge =" + sqStockChargeQuantity);
        }
        ArrayList repairLines = null;
        if (isInvoiceLineTypeDefined(6)) {
            repairLines = pdRepairHistory.getLinesToInvoice(session.getCurrentBusinessUnit(), customer,
                    invoiceHeader.getInvoiceDate());
            showDebugMessage(proxyPL, logProcessing, 2, "Number of Repair Lines=" + repairLines.size());
        }
        ArrayList<CustomerProdSizeFM> insuranceLinesPerPSFM = null;
        // Insurance per product/size/finishing method only applies with price type 1, a non-zero
        // garment insurance, and neither image care nor easy care.
        if (customer.getInsurancePriceType() == 1 && isInvoiceLineTypeDefined(11) && customer.getGarmentInsurance() != 0
                && !hasImageCare && !hasEasyCare) {
            if (deliveryDaysUS) {
                // In US delivery-day mode, insurance is collected only on the customer's billing
                // day. Otherwise it is collected once per week, skipped when another invoice
                // already exists that week.
                if (isBilledOnDay(customer, invoiceHeader.getInvoiceDate())) {
                    // Method 1 takes the quantity currently in circulation. Any other method takes
                    // the maximum quantity.
                    if (invoiceInsuranceMethod == 1) {
                        insuranceLinesPerPSFM = pdWearerInventory.getInCircInventoryPerPSFM(customer.getID(),
                                invoiceHeader.getInvoiceDate());
                    } else {
                        insuranceLinesPerPSFM = pdWearerInventory.getMaxInventoryPerPSFM(customer.getID(),
                                invoiceHeader.getInvoiceDate());
                    }
                    showDebugMessage(proxyPL, logProcessing, 2,
                            "Number of PSFM in Wearer Inventories=" + insuranceLinesPerPSFM.size());
                }
            } else if (!existsAnotherInvoice) {
                if (invoiceInsuranceMethod == 1) {
                    insuranceLinesPerPSFM = pdSQItemInCirculation.getLinesToInvoiceForCustomerPerPSFM(customer.getID(),
                            invoiceHeader.getInvoiceDate());
                } else {
                    insuranceLinesPerPSFM = pdSQItemInCirculation.getLinesToInvoiceForCustomerPerPSFM_MaxQty(customer.getID(),
                            invoiceHeader.getInvoiceDate());
                }
                showDebugMessage(proxyPL, logProcessing, 2,
                        "Number of PSFM in SQItemInCirculation=" + insuranceLinesPerPSFM.size());
            }
        }
        proxyPL.incrementSubUnitsBar();
        ArrayList wearerInvCredits = pdWearerInventory.getAllWearerInventoriesWithCredits(customer.getID());
        showDebugMessage(proxyPL, logProcessing, 2, "Number of Wearer Inv Credits=" + wearerInvCredits.size());
        InvoiceHeader creditLossInvoiceHeader = null;
        // Credits go on a separate loss credit invoice (type 4), copied from the main header
        // before any lines are added. Without credits no such header exists.
        if (wearerInvCredits != null && wearerInvCredits.size() != 0) {
            creditLossInvoiceHeader = (InvoiceHeader) invoiceHeader.makeCopy();
            creditLossInvoiceHeader.setInvoiceType(4);
        }
        proxyPL.incrementSubUnitsBar();
        skipRepairLinesAccordingTo_DIRECTINVHANDLINGCHARGES = false;
        // The skip flags below apply only in US delivery-day mode. They suppress line groups on
        // days that are not the customer's linen or garment billing day. Handling-charge setting 1
        // affects every group; setting 2 affects only the general, garment and linen flags.
        if (deliveryDaysUS && directInvoiceHandlingCharges == 1
                && !customer.isBilledLinenOnDate(invoiceHeader.getInvoiceDate())) {
            skipRepairLinesAccordingTo_DIRECTINVHANDLINGCHARGES = true;
        }
        skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES = false;
        if (deliveryDaysUS && directInvoiceHandlingCharges == 1
                && !customer.isBilledLinenOnDate(invoiceHeader.getInvoiceDate())) {
            skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES = true;
        }
        skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES = false;
        if (deliveryDaysUS && (directInvoiceHandlingCharges == 1 || directInvoiceHandlingCharges == 2)
                && !customer.isBilledLinenOnDate(invoiceHeader.getInvoiceDate())) {
            skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES = true;
        }
        skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm = false;
        if (deliveryDaysUS && (directInvoiceHandlingCharges == 1 || directInvoiceHandlingCharges == 2)
                && !customer.isBilledGarmOnDate(invoiceHeader.getInvoiceDate())) {
            skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm = true;
        }
        skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Linen = false;
        if (deliveryDaysUS && (directInvoiceHandlingCharges == 1 || directInvoiceHandlingCharges == 2)
                && !customer.isBilledLinenOnDate(invoiceHeader.getInvoiceDate())) {
            skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Linen = true;
        }
        skipLossCreditLinesAccordingTo_DIRECTINVHANDLINGCHARGES = false;
        if (deliveryDaysUS && directInvoiceHandlingCharges == 1
                && !customer.isBilledGarmOnDate(invoiceHeader.getInvoiceDate())) {
            skipLossCreditLinesAccordingTo_DIRECTINVHANDLINGCHARGES = true;
        }
        int lastLineNumber = 0;
        // Line numbers start at 1: lastLineNumber is incremented before each new line is numbered.
        invoiceHeader.setInvoiceLines(new ArrayList<>());
        ArrayList processedLossWearerInventories = new ArrayList<>();
        ArrayList processedLossWearerInventoriesR = new ArrayList<>();
        ArrayList processedLossDecreaseWearerInventories = new ArrayList<>();
        // Two passes keep the line order stable: every product list line with a real size is
        // invoiced before any line with the "*" size. Both passes remove what they process, so
        // plpcLines is empty afterwards.
        if (plpcLines != null) {
            // Lines with a real size first, lines with the "*" size afterwards
            Iterator it = plpcLines.iterator();
            while (it.hasNext()) {
                ProductListPerCustomer plpc = (ProductListPerCustomer) it.next();
                if (!plpc.getSizeDefinition().getCode().equals("*")) {
                    lastLineNumber = processProductListPerCustomer(proxyPL, customer, invoiceHeader, lastLineNumber,
                            plpc, deliveryNotes, wearerInventories, wearerInventoriesCopyForWash, custSpecChargeAmounts,
                            invLineTypeCustSpecCharges, oldWInvLines, existsAnotherInvoice, processedWearerInventories,
                            garmentRentStop, processedLossWearerInventories, deliveryScansForWash,
                            processedLossWearerInventoriesR, processedWearerInventoriesForDeliveredQty,
                            processedLossDecreaseWearerInventories, notInvoicedReplacingWI);
                    it.remove();
                }
            }
            it = plpcLines.iterator();
            while (it.hasNext()) {
                ProductListPerCustomer plpc = (ProductListPerCustomer) it.next();
                if (plpc.getSizeDefinition().getCode().equals("*")) {
                    lastLineNumber = processProductListPerCustomer(proxyPL, customer, invoiceHeader, lastLineNumber,
                            plpc, deliveryNotes, wearerInventories, wearerInventoriesCopyForWash, custSpecChargeAmounts,
                            invLineTypeCustSpecCharges, oldWInvLines, existsAnotherInvoice, processedWearerInventories,
                            garmentRentStop, processedLossWearerInventories, deliveryScansForWash,
                            processedLossWearerInventoriesR, processedWearerInventoriesForDeliveredQty,
                            processedLossDecreaseWearerInventories, notInvoicedReplacingWI);
                    // Merchandise type 2 with the "*" size also gets loss processing for old
                    // wearer inventories, right after its normal lines.
                    if (plpc.getProduct().getTypeOfMerchandise() == 2) {
                        lastLineNumber = processOldProductListPerCustomer(proxyPL, customer, invoiceHeader,
                                lastLineNumber, plpc, custSpecChargeAmounts, invLineTypeCustSpecCharges, oldWInvLines,
                                null, processedLossWearerInventories, processedLossWearerInventoriesR);
                    }
                    it.remove();
                }
            }
        }
        processDeliveryNoteLines(proxyPL, customer, invoiceHeader, lastLineNumber, deliveryNotes, custSpecChargeAmounts,
                invLineTypeCustSpecCharges);
        // Garment rent lines are built here only for rent specifications 3 and 5, and never during
        // a rent stop period.
        if (!garmentRentStop
                && (customer.getGarmentRentSpecification() == 3 || customer.getGarmentRentSpecification() == 5)) {
            lastLineNumber = createGarmentRentInvLines(proxyPL, customer, invoiceHeader, wearerInventories,
                    invLineTypeCustSpecCharges[1], custSpecChargeAmounts, lastLineNumber, processedWearerInventories,
                    deliveryNotes);
        }
        if (oldPlpcLines != null) {
            Iterator it = oldPlpcLines.iterator();
            while (it.hasNext()) {
                ProductListPerCustomer plpc = (ProductListPerCustomer) it.next();
                // Old product list lines under image care 2, 3, 6 or 7 never get loss lines. At
                // most they get image care lines, and only once per product, size and finishing
                // method per week.
                if (hasImageCare && (plpc.getImageCare() == 2 || plpc.getImageCare() == 3 || plpc.getImageCare() == 6
                        || plpc.getImageCare() == 7)) {
                    if (isInvoiceLineTypeDefined(11) && hasImageCare && plpc.getImageCare() != 0
                            && plpc.isFirstBilledOnDate(invoiceHeader.getInvoiceDate())) {
                        Date minDate = ABSUtil.getDateABSFirstDayOfWeek(invoiceHeader.getInvoiceDate());
                        Date maxDate = ABSUtil.getDateABSLastDayOfWeek(invoiceHeader.getInvoiceDate());
                        if (!pdInvoiceLine.isPlpcAlreadyInvoicedForImageCareInSameWeek(minDate, maxDate,
                                invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(),
                                plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID())) {
                            showDebugMessage(proxyPL, logProcessing, 2, "CREATE IMAGECARE LINES ");
                            lastLineNumber = createImageCareLines(proxyPL, customer, plpc, invoiceHeader,
                                    lastLineNumber, null, null);
                        }
                    }
                    continue;
                }
                // Merchandise type 2 is processed twice: once against current wearer inventories
                // with old ones as a fallback, and once against old wearer inventories alone.
                if (plpc.getProduct().getTypeOfMerchandise() == 2) {
                    lastLineNumber = processOldProductListPerCustomer(proxyPL, customer, invoiceHeader, lastLineNumber,
                            plpc, custSpecChargeAmounts, invLineTypeCustSpecCharges, wearerInventories, oldWInvLines,
                            processedLossWearerInventories, processedLossWearerInventoriesR);
                    lastLineNumber = processOldProductListPerCustomer(proxyPL, customer, invoiceHeader, lastLineNumber,
                            plpc, custSpecChargeAmounts, invLineTypeCustSpecCharges, oldWInvLines, null,
                            processedLossWearerInventories, processedLossWearerInventoriesR);
                    continue;
                }
                // Other merchandise is processed without any wearer inventories.
                lastLineNumber = processOldProductListPerCustomer(proxyPL, customer, invoiceHeader, lastLineNumber,
                        plpc, custSpecChargeAmounts, invLineTypeCustSpecCharges, null, null,
                        processedLossWearerInventories, processedLossWearerInventoriesR);
            }
        }
        if (isInvoiceLineTypeDefined(9)) {
            processUnrelatedLoans(proxyPL, customer, invoiceHeader, lastLineNumber, custSpecChargeAmounts,
                    invLineTypeCustSpecCharges);
        }
        if (weighingCategories != null && weighingCategories.size() != 0) {
            Iterator itWCat = weighingCategories.iterator();
            while (itWCat.hasNext()) {
                WeighingCategoryPerCustomer wcpc = (WeighingCategoryPerCustomer) itWCat.next();
                lastLineNumber = processWeighingCategoryPerCustomer(proxyPL, customer, invoiceHeader, lastLineNumber,
                        wcpc, deliveryNotes, soilTicketLines, cleanTicketLines, custSpecChargeAmounts);
            }
        }
        if (salesHistoryLines != null && salesHistoryLines.size() != 0) {
            // On a non-garment-billing day in US delivery-day mode, collected sales history lines
            // are left uninvoiced. Only a warning is logged.
            if (skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm) {
                showWarningMessage(proxyPL, logProcessing,
                        "\t\tCustomer " + invoiceHeader.getCustomer()
                        + ":  has no garment billing day. No garment SALES lines will be created!");
            } else {
                lastLineNumber = createSalesLines(proxyPL, customer, invoiceHeader, salesHistoryLines,
                        invLineTypeCustSpecCharges[5], custSpecChargeAmounts, lastLineNumber);
            }
        }
        ArrayList salesAndCreditNotesInvoiced = new ArrayList<>();
        if (salesAndCreditNotesLines != null && salesAndCreditNotesLines.size() != 0) {
            showDebugMessage(proxyPL, logProcessing, 2, "PROCESS SALES AND CREDIT NOTES ");
            lastLineNumber = createSALESInvoiceLinesFromWO(proxyPL, customer, invoiceHeader, salesAndCreditNotesLines,
                    invLineTypeCustSpecCharges[5], custSpecChargeAmounts, lastLineNumber, salesAndCreditNotesInvoiced,
                    true);
        }
        if (isInvoiceLineTypeDefined(11) && customer.getGarmentInsurance() != 0 && !hasImageCare && !hasEasyCare
                && !garmentRentStop && !hasBudgetProtection) {
            showDebugMessage(proxyPL, logProcessing, 2, "CREATE INSURANCE LINES ");
            lastLineNumber = createInsuranceLines(proxyPL, customer, invoiceHeader, insuranceLinesPerPSFM,
                    custSpecChargeAmounts, invLineTypeCustSpecCharges[11], existsAnotherInvoice, lastLineNumber);
        }
        // Emblem lines are attempted when either history list was loaded, even if it is empty.
        if (emblemHistories != null || issueHistories != null) {
            showDebugMessage(proxyPL, logProcessing, 2, "CREATE EMBLEM LINES ");
            if (skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES) {
                showWarningMessage(proxyPL, logProcessing,
                        "\t\tCustomer " + invoiceHeader.getCustomer()
                        + ":  has no linen billing day. No EMBLEM lines will be created!");
            } else {
                lastLineNumber = createEmblemLines(proxyPL, customer, invoiceHeader, emblemHistories, issueHistories,
                        invLineTypeCustSpecCharges[12], custSpecChargeAmounts, lastLineNumber);
            }
        }
        if (restockingLines != null) {
            showDebugMessage(proxyPL, logProcessing, 2, "CREATE RESTOCKING(EMBLEM) LINES ");
            if (skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES) {
                showWarningMessage(proxyPL, logProcessing,
                        "\t\tCustomer " + invoiceHeader.getCustomer()
                        + ":  has no linen billing day. No RESTOCKING(EMBLEM) lines will be created!");
            } else {
                lastLineNumber = createRestockingLines(proxyPL, customer, invoiceHeader, restockingLines,
                        invLineTypeCustSpecCharges[12], custSpecChargeAmounts, lastLineNumber);
            }
        }
        if (remainingValueLines != null) {
            showDebugMessage(proxyPL, logProcessing, 2, "CREATE REMAINING VALUE LINES ");
            if (skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES) {
                showWarningMessage(proxyPL, logProcessing,
                        "\t\tCustomer " + invoiceHeader.getCustomer()
                        + ":  has no linen billing day. No REMAINING VALUE lines will be created!");
            } else {
                lastLineNumber = createRemainingValueInvoiceLines(proxyPL, customer, invoiceHeader, remainingValueLines,
                        invLineTypeCustSpecCharges[10], custSpecChargeAmounts, lastLineNumber);
            }
        }
        if (sqLeaseItemsLines != null && sqLeaseItemsLines.size() > 0) {
            showDebugMessage(proxyPL, logProcessing, 2, "CREATE LEASE LINES ");
            lastLineNumber = createSQLeaseLines(proxyPL, customer, invoiceHeader, sqLeaseItemsLines,
                    invLineTypeCustSpecCharges[22], custSpecChargeAmounts, lastLineNumber);
        }
        // A zero total stock charge quantity creates no line, even if per-business-unit quantities
        // exist.
        if (sqStockChargeQuantity != 0.0) {
            showDebugMessage(proxyPL, logProcessing, 2, "CREATE STOCK CHARGE LINES ");
            lastLineNumber = createSQStockChargeLine(proxyPL, customer, invoiceHeader, stockChargeQuantityPerBU,
                    invLineTypeCustSpecCharges[23], custSpecChargeAmounts, lastLineNumber);
        }
        if (miscLines != null) {
            showDebugMessage(proxyPL, logProcessing, 2, "CREATE MISCELLANEOUS LINES ");
            Iterator<MiscellaneousCharge> itMiscLines = miscLines.iterator();
            // Outside US delivery-day mode, miscellaneous lines are only extended for payment
            // method 1.
            boolean extend = deliveryDaysUS ? true : customer.getPaymentMethod() == 1;
            while (itMiscLines.hasNext()) {
                MiscellaneousCharge mc = itMiscLines.next();
                InvoiceLine invLine = createVariousInvoiceLine(invoiceLineTypes[15], invoiceHeader, null,
                        mc.getDescription(), mc.getAmount(), 0.0, extend, mc.getTaxGroup(), null, mc.getTurnoverGroup(),
                        mc.getPrice(), invLineTypeCustSpecCharges[15], custSpecChargeAmounts,
                        session.getCurrentBusinessUnit().getID());
                invLine.setDiscountPercentage(mc.getDiscount());
                invLine.setBilledQty(mc.getQuantity());
                lastLineNumber++;
                invLine.setLineNumber(lastLineNumber);
                invoiceHeader.getInvoiceLines().add(invLine);
            }
        }
        if (repairLines != null) {
            showDebugMessage(proxyPL, logProcessing, 2, "CREATE REPAIR LINES ");
            if (skipRepairLinesAccordingTo_DIRECTINVHANDLINGCHARGES) {
                showWarningMessage(proxyPL, logProcessing,
                        "\t\tCustomer " + invoiceHeader.getCustomer()
                        + ":  has no linen billing day. No REPAIR lines will be created!");
            } else {
                lastLineNumber = createRepairInvoiceLines(proxyPL, customer, invoiceHeader, repairLines,
                        invLineTypeCustSpecCharges[6], custSpecChargeAmounts, lastLineNumber);
            }
        }
        // Counts as having a delivery note when at least one distinct delivery date exists among
        // the notes.
        boolean existsDeliveryNote = false;
        HashSet hs = getDistinctDeliveryDates(deliveryNotes);
        if (hs != null && hs.size() >= 1) {
            existsDeliveryNote = true;
        }
        SpecialCharge spChargeAppliedToSpecialCharge = null;
        // Special charges are only added when the invoice already has lines with a non-zero
        // invoiced quantity. The first type-16 special charge, if any, is the one applied to other
        // special charges.
        if (invoiceHeader.getInvoiceLines() != null && invoiceHeader.getInvoiceLines().size() != 0
                && calculateQtyInvoiced(invoiceHeader) != 0.0) {
            if (invLineTypeCustSpecCharges[16] != null && invLineTypeCustSpecCharges[16].size() >= 1) {
                spChargeAppliedToSpecialCharge = (SpecialCharge) invLineTypeCustSpecCharges[16].get(0);
            }
            lastLineNumber = addSpecialChargeLines(proxyPL, customer, invoiceHeader, custSpecChargeAmounts,
                    lastLineNumber, spChargeAppliedToSpecialCharge, existsDeliveryNote);
        }
        // The minimum invoice line is evaluated after all charge and special charge lines.
        // Finance, tax, cash-delay and statement fee lines are added later and do not count
        // towards it.
        if (invoiceHeader.getInvoiceLines() != null && shouldCreateMinInvoiceLine(invoiceHeader)
                && isInvoiceLineTypeDefined(17) && customer.getMinimumInvoiceAmount() != 0.0) {
            // Sum of the extended lines that count towards the minimum invoice amount
            double amount = 0.0;
            Iterator<InvoiceLine> it = invoiceHeader.getInvoiceLines().iterator();
            while (it.hasNext()) {
                InvoiceLine invoiceLine = it.next();
                if (invoiceLine.isSubjectToMinimum() && invoiceLine.isExtend()) {
                    amount += invoiceLine.getAmount();
                }
            }
            // Read as (amount == 0 and onlyMinAmountInvoice) or amount > 0. A negative total never
            // creates a minimum line.
            boolean createMinLine = amount == 0.0 && onlyMinAmountInvoice || amount > 0.0;
            if (createMinLine) {
                // Example: a minimum of 100.0 with 60.0 of qualifying lines gives a 40.0 line.
                // With 150.0 of qualifying lines the value is -50.0, and no line is made.
                double minAmount = customer.getMinimumInvoiceAmount() - amount;
                // After the customer's inactive date the minimum is dropped entirely.
                if (customer.getDateInactive() != null
                        && invoiceHeader.getInvoiceDate().compareTo(customer.getDateInactive()) > 0) {
                    minAmount = 0.0;
                    showDebugMessage(proxyPL, logProcessing, 3,
                            "Minimum invoice amount line will not be created because invoice date is greater than del to customer date inactive.");
                }
                // With the PDA minimum setting and a route assistant in US settlement mode, a
                // minimum line is still written, with amount 0.0, when nothing is missing.
                if (minAmount > 0.0 || deliveryDaysUS && settlementActive && minimumInvoiceAmtPDA && hasRouteAssistant) {
                    InvoiceLine invoiceLine = createVariousInvoiceLine(invoiceLineTypes[17], invoiceHeader, "Min",
                            getInvLineDescription(invoiceLineTypes[17], invoiceHeader.getCustomer().getLanguage()),
                            minAmount > 0.0 ? minAmount : 0.0, 0.0,
                            deliveryDaysUS ? true : customer.getPaymentMethod() == 1, null, null, null, 0.0, null, null,
                            session.getCurrentBusinessUnit().getID());
                    lastLineNumber++;
                    invoiceLine.setLineNumber(lastLineNumber);
                    invoiceHeader.getInvoiceLines().add(invoiceLine);
                }
            }
        }
        // Finance charges only on a garment or linen billing day.
        if (customer.isBilledGarmOnDate(invoiceHeader.getInvoiceDate())
                || customer.isBilledLinenOnDate(invoiceHeader.getInvoiceDate())) {
            lastLineNumber = addFinanceChargeLines(customer, invoiceHeader, lastLineNumber, sampleInvoice);
        }
        // Tax group lines are computed before cash-delay transaction lines and the statement fee
        // line are appended.
        lastLineNumber = addTaxGroupLines(customer, invoiceHeader, lastLineNumber);
        if (arTransactions != null && arTransactions.size() != 0) {
            Iterator itArTrans = arTransactions.iterator();
            while (itArTrans.hasNext()) {
                ARTransaction arTransaction = (ARTransaction) itArTrans.next();
                // Credit transactions ("C") are carried as negative amounts. Example: a credit of
                // 200.0 with 50.0 applied gives -150.0.
                int factor = arTransaction.getDebitCredit().equals("C") ? -1 : 1;
                String code = String.valueOf(arTransaction.getInvoiceNumber());
                // The invoice number used as the line code is cut to its first 12 characters.
                if (code.length() > 12) {
                    code = code.substring(0, 12);
                }
                InvoiceLine invLine = createVariousInvoiceLine(invoiceLineTypes[14], invoiceHeader, code,
                        getInvLineDescription(invoiceLineTypes[14], invoiceHeader.getCustomer().getLanguage()),
                        factor * (arTransaction.getAmount() - arTransaction.getTotalAppliedAmount()), 0.0, true, null,
                        null, null, 0.0, null, null, session.getCurrentBusinessUnit().getID());
                // These lines only show outstanding amounts. They are not extended and carry no
                // billed quantity.
                invLine.setExtend(false);
                invLine.setBilledQty(0.0);
                lastLineNumber++;
                invLine.setLineNumber(lastLineNumber);
                invoiceHeader.getInvoiceLines().add(invLine);
            }
        }
        if (addPrintStatementFee) {
            InvoiceLineVarious invLine = createStatementFeeLine(invoiceHeader, lastLineNumber++);
            invoiceHeader.getInvoiceLines().add(invLine);
        }
        showWINVWarnings(proxyPL, wearerInventories, oldWInvLines, invoiceDate);
        ArrayList processedWICredits = new ArrayList<>();
        if (creditLossInvoiceHeader != null) {
            if (skipLossCreditLinesAccordingTo_DIRECTINVHANDLINGCHARGES) {
                showWarningMessage(proxyPL, logProcessing,
                        "\t\tCustomer " + invoiceHeader.getCustomer()
                        + ":  has no garment billing day. No loss credit lines will be created!");
            } else {
                Iterator it = wearerInvCredits.iterator();
                // The loss credit invoice numbers its lines on its own, starting from 0.
                int lineNumber = 0;
                while (it.hasNext()) {
                    WearerInventory wINV = (WearerInventory) it.next();
                    lineNumber = addLossCreditInvLine(proxyPL, customer, creditLossInvoiceHeader, wINV, lineNumber,
                            processedWICredits);
                }
                lineNumber = addTaxGroupLines(customer, creditLossInvoiceHeader, lineNumber);
            }
        }
        // Only an invoice with at least one line is stored. An invoice holding only cash-delay or
        // statement fee lines is still stored.
        if (!invoiceHeader.getInvoiceLines().isEmpty()) {
            String spCode = null;
            if (spChargeAppliedToSpecialCharge != null) {
                spCode = spChargeAppliedToSpecialCharge.getCode();
            }
            createInvoiceHeaderAndLines(invoiceHeader, spCode, proxyPL);
            // Sample invoices take their ID as number, and their source documents are not marked
            // as invoiced, so the same items stay available for a real invoice.
            if (sampleInvoice) {
                pdInvoiceHeader.updateSampleInvoiceNumber(invoiceHeader);
                invoiceHeader.setInvoiceNumber(invoiceHeader.getID());
            } else {
                updateInvoiceSourceDocuments(proxyPL, routeControl, customer, invoiceDate, invoiceHeader, deliveryNotes,
                        processedWearerInventories, processedWearerInventoriesForDeliveredQty, soilTickets,
                        cleanTickets, salesHistoryLines, emblemHistories, issueHistories, restockingLines, miscLines,
                        remainingValueLines, sqLeaseItemsLines, repairLines, processedLossWearerInventories,
                        processedLossWearerInventoriesR, processedLossDecreaseWearerInventories,
                        salesAndCreditNotesInvoiced);
            }
            showMessage(proxyPL, logProcessing, "\t\tCreate invoice " + invoiceHeader.getInvoiceNumber());
            proxyPL.addProcessedObject(invoiceHeader.getInvoiceNumber());
        } else {
            showWarningMessage(proxyPL, logProcessing,
                    "\tCustomer " + customer.getNumber() + ": Nothing found to invoice");
        }
        // The loss credit invoice is stored independently of the main invoice, even when the main
        // invoice had nothing to invoice.
        if (!skipLossCreditLinesAccordingTo_DIRECTINVHANDLINGCHARGES && creditLossInvoiceHeader != null
                && !creditLossInvoiceHeader.getInvoiceLines().isEmpty()) {
            createCreditLossInvoiceHeaderAndLines(creditLossInvoiceHeader);
            if (sampleInvoice) {
                pdInvoiceHeader.updateSampleInvoiceNumber(creditLossInvoiceHeader);
                creditLossInvoiceHeader.setInvoiceNumber(creditLossInvoiceHeader.getID());
            } else {
                updateCreditLossInvoiceSourceDocuments(routeControl, customer, creditLossInvoiceHeader,
                        processedWICredits);
            }
            showMessage(proxyPL, logProcessing,
                    "\t\tCreate loss credit invoice " + creditLossInvoiceHeader.getInvoiceNumber());
            proxyPL.addProcessedObject(creditLossInvoiceHeader.getInvoiceNumber());
        }
        // Without doCommit the caller owns the transaction and must commit or roll back both
        // invoices.
        if (doCommit) {
            Transaction.commit();
        }
        proxyPL.incrementSubUnitsBar();
        // The header is returned even when it was not stored because it had no lines.
        return invoiceHeader;
    }
}
