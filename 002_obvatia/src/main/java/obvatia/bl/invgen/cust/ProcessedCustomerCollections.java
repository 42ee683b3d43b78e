package obvatia.bl.invgen.cust;

import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.applicationaccess.PrintQueueResidentialItem;
import obvatia.bl.billing.FinanceCharge;
import obvatia.bl.billing.MiscellaneousCharge;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.CustomerDownPaymentInvLine;
import obvatia.bl.delivery.OnSiteInventoryAdjustment;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.WeighingTicket;
import obvatia.bl.garment.GarmentSalesHistory;
import obvatia.bl.garment.SQLease;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInventoryCredit;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.pwb.Batch;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.bl.pwb.ClientDeliveryNoteSpecCharge;
import obvatia.bl.scan.EmblemHistory;
import obvatia.bl.scan.IssueHistory;
import obvatia.bl.scan.OutOfCirculationHistory;
import obvatia.bl.scan.RepairHistory;
import obvatia.bl.scan.UniqueItemLoss;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The Class ProcessedCustomerCollections.
 */
public class ProcessedCustomerCollections {

    /** The processed wearer inventories for delivered qty. */
    private ArrayList<WearerInventory> processedWearerInventoriesForDeliveredQty;

    /** The processed wearer inventories. */
    private ArrayList<WearerInventory> processedWearerInventories;

    /** The processed loss wearer inventories. */
    private ArrayList<WearerInventory> processedLossWearerInventories;

    /** The processed loss decrease wearer inventories. */
    private ArrayList<WearerInventory> processedLossDecreaseWearerInventories;

    /** The processed loss wearer inventories r. */
    private ArrayList<WearerInventory> processedLossWearerInventoriesR;

    /** The processed wi credits. */
    private ArrayList<WearerInventoryCredit> processedWICredits;

    /** The all processing bu per activity. */
    private HashMap<?, ?> allProcessingBUPerActivity;

    /** The processed delivery notes. */
    private ArrayList<PackingNote> processedDeliveryNotes;

    /** The processed soil tickets. */
    private ArrayList<WeighingTicket> processedSoilTickets;

    /** The processed clean tickets. */
    private ArrayList<WeighingTicket> processedCleanTickets;

    /** The sales history lines. */
    private ArrayList<GarmentSalesHistory> salesHistoryLines;

    /** The misc lines. */
    private ArrayList<MiscellaneousCharge> miscLines;

    /** The issue histories. */
    private ArrayList<IssueHistory> issueHistories;

    /** The emblem histories. */
    private ArrayList<EmblemHistory> emblemHistories;

    /** The out of circulation lines. */
    private ArrayList<OutOfCirculationHistory> outOfCircLines;

    /** The all cdp inv lines. */
    private ArrayList<CustomerDownPaymentInvLine> allCdpInvLines;

    /** The on site inventory adjustment. */
    private ArrayList<OnSiteInventoryAdjustment> onSiteInventoryAdjustment;

    /** The delivery notes wihout lines. */
    private ArrayList<PackingNote> deliveryNotesWihoutLines;

    /** The restocking lines. */
    private ArrayList<OutOfCirculationHistory> restockingLines;

    /** The remaining value lines. */
    private ArrayList<OutOfCirculationHistory> remainingValueLines;

    /** The sq lease items lines. */
    private ArrayList<SQLease> sqLeaseItemsLines;

    /** The repair lines. */
    private ArrayList<RepairHistory> repairLines;

    /** The sales and credit notes invoiced. */
    private ArrayList<WorkOrder> salesAndCreditNotesInvoiced;

    /** The batches. */
    private ArrayList<Batch> batches;

    /** The processed cdn lines. */
    private ArrayList<ClientDeliveryNoteLine> processedCDNLines;

    /** The processed label residential. */
    private ArrayList<PrintQueueResidentialItem> processedLabelResidential;

    /** The processed cdn sp charges. */
    private ArrayList<ClientDeliveryNoteSpecCharge> processedCDNSPCharges;

    /** The print label lines. */
    private ArrayList<PrintQueue> printLabelLines;

    /** The ui loss credit. */
    private ArrayList<UniqueItemLoss> uiLossCredit;

    /** The ui loss for pool. */
    private ArrayList<UniqueItemLoss> uiLossForPool;

    /** The transfer delivery notes. */
    private ArrayList<Long> transferDeliveryNotes;

    /** The sq stock charge lines. */
    private ArrayList sqStockChargeLines;

    /** The finance charges. */
    private ArrayList<FinanceCharge> financeCharges;

    /** The processed cdn. */
    private ArrayList<ClientDeliveryNote> processedCDN;

    /** The gsh for sales order lines invoiced. */
    private ArrayList<Long> gshForSalesOrderLinesInvoiced;

    /** The gsh for sales order line emblems invoiced. */
    private ArrayList<Long> gshForSalesOrderLineEmblemsInvoiced;

    /** The delivery notes copy. */
    private ArrayList<PackingNote> deliveryNotesCopy;

    /** The delivery notes IDs. */
    private ArrayList<Long> deliveryNotesIDs;

    /** The cust activities groups. */
    private ArrayList<CustomerActivities> custActivitiesGroups;

    /**
     * Gets the delivery notes wihout lines.
     * 
     * @return the delivery notes wihout lines
     */
    public ArrayList<PackingNote> getDeliveryNotesWihoutLines() {
        // Unlike the lazily created lists, this getter returns null until the setter has been
        // called. Callers must check for null before iterating or adding.
        return deliveryNotesWihoutLines;
    }

    /**
     * Sets the delivery notes wihout lines.
     * 
     * @param deliveryNotesWihoutLines
     *            the new delivery notes wihout lines
     */
    public void setDeliveryNotesWihoutLines(ArrayList<PackingNote> deliveryNotesWihoutLines) {
        // The list is stored by reference. Later changes the caller makes to it are visible
        // through the getter, and the reverse holds too.
        this.deliveryNotesWihoutLines = deliveryNotesWihoutLines;
    }

    /**
     * Gets the on site inventory adjustment.
     * 
     * @return the on site inventory adjustment
     */
    public ArrayList<OnSiteInventoryAdjustment> getOnSiteInventoryAdjustment() {
        // This can return null, because no list is created on read.
        return onSiteInventoryAdjustment;
    }

    /**
     * Sets the on site inventory adjustment.
     * 
     * @param onSiteInventoryAdjustment
     *            the new on site inventory adjustment
     */
    public void setOnSiteInventoryAdjustment(ArrayList<OnSiteInventoryAdjustment> onSiteInventoryAdjustment) {
        this.onSiteInventoryAdjustment = onSiteInventoryAdjustment;
    }

    /**
     * Gets the out of circ lines.
     * 
     * @return the out of circ lines
     */
    public ArrayList<OutOfCirculationHistory> getOutOfCircLines() {
        // This can return null. Restocking and remaining-value lines have the same element type,
        // but they are separate fields and are created lazily, while this one is not.
        return outOfCircLines;
    }

    /**
     * Sets the out of circ lines.
     * 
     * @param outOfCircLines
     *            the new out of circ lines
     */
    public void setOutOfCircLines(ArrayList<OutOfCirculationHistory> outOfCircLines) {
        this.outOfCircLines = outOfCircLines;
    }

    /**
     * Gets the finance charges.
     * 
     * @return the finance charges
     */
    public ArrayList<FinanceCharge> getFinanceCharges() {
        // This can return null until the setter runs.
        return financeCharges;
    }

    /**
     * Sets the finance charges.
     * 
     * @param financeCharges
     *            the new finance charges
     */
    public void setFinanceCharges(ArrayList<FinanceCharge> financeCharges) {
        this.financeCharges = financeCharges;
    }

    /**
     * Gets the sq stock charge lines.
     * 
     * @return the sq stock charge lines
     */
    public ArrayList getSqStockChargeLines() {
        // This is a raw list, so the compiler checks no element type. Callers must cast each
        // element to whatever type the producer put in.
        return sqStockChargeLines;
    }

    /**
     * Sets the sq stock charge lines.
     * 
     * @param sqStockChargeLines
     *            the new sq stock charge lines
     */
    public void setSqStockChargeLines(ArrayList sqStockChargeLines) {
        // Any list is accepted here, whatever its element type, with no check. A wrong element
        // type only fails later, when a reader casts the element.
        this.sqStockChargeLines = sqStockChargeLines;
    }

    /**
     * Gets the transfer delivery notes.
     * 
     * @return the transfer delivery notes
     */
    public ArrayList<Long> getTransferDeliveryNotes() {
        // These are identifiers held as Long, not PackingNote objects. The list can be null until
        // it is set.
        return transferDeliveryNotes;
    }

    /**
     * Sets the transfer delivery notes.
     * 
     * @param transferDeliveryNotes
     *            the new transfer delivery notes
     */
    public void setTransferDeliveryNotes(ArrayList<Long> transferDeliveryNotes) {
        this.transferDeliveryNotes = transferDeliveryNotes;
    }

    /**
     * Gets the ui loss credit.
     * 
     * @return the ui loss credit
     */
    public ArrayList<UniqueItemLoss> getUiLossCredit() {
        // This can return null. It is separate from the pool loss list even though both hold
        // UniqueItemLoss.
        return uiLossCredit;
    }

    /**
     * Sets the ui loss credit.
     * 
     * @param uiLossCredit
     *            the new ui loss credit
     */
    public void setUiLossCredit(ArrayList<UniqueItemLoss> uiLossCredit) {
        this.uiLossCredit = uiLossCredit;
    }

    /**
     * Gets the ui loss for pool.
     * 
     * @return the ui loss for pool
     */
    public ArrayList<UniqueItemLoss> getUiLossForPool() {
        // This can return null until the setter runs.
        return uiLossForPool;
    }

    /**
     * Sets the ui loss for pool.
     * 
     * @param uiLossForPool
     *            the new ui loss for pool
     */
    public void setUiLossForPool(ArrayList<UniqueItemLoss> uiLossForPool) {
        this.uiLossForPool = uiLossForPool;
    }

    /**
     * Gets the print label lines.
     * 
     * @return the print label lines
     */
    public ArrayList<PrintQueue> getPrintLabelLines() {
        // This can return null. Residential label items are kept in their own lazily created list.
        return printLabelLines;
    }

    /**
     * Sets the print label lines.
     * 
     * @param printLabelLines
     *            the new print label lines
     */
    public void setPrintLabelLines(ArrayList<PrintQueue> printLabelLines) {
        this.printLabelLines = printLabelLines;
    }

    /**
     * Gets the all cdp inv lines.
     * 
     * @return the all cdp inv lines
     */
    public ArrayList<CustomerDownPaymentInvLine> getAllCdpInvLines() {
        // There is no setter for this list, so this lazy creation is the only way it comes into
        // being. Callers add down-payment lines straight into the returned list, and the same
        // instance is handed back on every later call.
        if (allCdpInvLines == null)
            allCdpInvLines = new ArrayList<CustomerDownPaymentInvLine>();
        return allCdpInvLines;
    }

    /**
     * Gets the cust activities groups.
     * 
     * @return the cust activities groups
     */
    public ArrayList<CustomerActivities> getCustActivitiesGroups() {
        // This can return null until the setter runs.
        return custActivitiesGroups;
    }

    /**
     * Sets the cust activities groups.
     * 
     * @param custActivitiesGroups
     *            the new cust activities groups
     */
    public void setCustActivitiesGroups(ArrayList<CustomerActivities> custActivitiesGroups) {
        this.custActivitiesGroups = custActivitiesGroups;
    }

    /**
     * Gets the delivery notes IDs.
     * 
     * @return the delivery notes IDs
     */
    public ArrayList<Long> getDeliveryNotesIDs() {
        // These are identifiers as Long and are kept apart from the PackingNote lists. The list
        // can be null until it is set.
        return deliveryNotesIDs;
    }

    /**
     * Sets the delivery notes IDs.
     * 
     * @param deliveryNotesIDs
     *            the new delivery notes IDs
     */
    public void setDeliveryNotesIDs(ArrayList<Long> deliveryNotesIDs) {
        this.deliveryNotesIDs = deliveryNotesIDs;
    }

    /**
     * Gets the delivery notes copy.
     * 
     * @return the delivery notes copy
     */
    public ArrayList<PackingNote> getDeliveryNotesCopy() {
        // Despite the name, the setter stores the reference it is given. This list holds whatever
        // that list holds and copies nothing itself.
        return deliveryNotesCopy;
    }

    /**
     * Sets the delivery notes copy.
     * 
     * @param deliveryNotesCopy
     *            the new delivery notes copy
     */
    public void setDeliveryNotesCopy(ArrayList<PackingNote> deliveryNotesCopy) {
        // The argument is kept by reference, not duplicated.
        this.deliveryNotesCopy = deliveryNotesCopy;
    }

    /**
     * Gets the gsh for sales order lines invoiced.
     * 
     * @return the gsh for sales order lines invoiced
     */
    public ArrayList<Long> getGshForSalesOrderLinesInvoiced() {
        // This can return null. The identifiers are held as Long.
        return gshForSalesOrderLinesInvoiced;
    }

    /**
     * Sets the gsh for sales order lines invoiced.
     * 
     * @param gshForSalesOrderLinesInvoiced
     *            the new gsh for sales order lines invoiced
     */
    public void setGshForSalesOrderLinesInvoiced(ArrayList<Long> gshForSalesOrderLinesInvoiced) {
        this.gshForSalesOrderLinesInvoiced = gshForSalesOrderLinesInvoiced;
    }

    /**
     * Gets the gsh for sales order line emblems invoiced.
     * 
     * @return the gsh for sales order line emblems invoiced
     */
    public ArrayList<Long> getGshForSalesOrderLineEmblemsInvoiced() {
        // This can return null. It is kept apart from the sales order line identifiers.
        return gshForSalesOrderLineEmblemsInvoiced;
    }

    /**
     * Sets the gsh for sales order line emblems invoiced.
     * 
     * @param gshForSalesOrderLineEmblemsInvoiced
     *            the new gsh for sales order line emblems invoiced
     */
    public void setGshForSalesOrderLineEmblemsInvoiced(ArrayList<Long> gshForSalesOrderLineEmblemsInvoiced) {
        this.gshForSalesOrderLineEmblemsInvoiced = gshForSalesOrderLineEmblemsInvoiced;
    }

    /**
     * Gets the processed clean tickets.
     * 
     * @return the processed clean tickets
     */
    public ArrayList<WeighingTicket> getProcessedCleanTickets() {
        // The list is created on first read, so callers can append without a null check. If the
        // setter is later called with null, the next read creates a fresh empty list and the old
        // contents are no longer reachable from here.
        if (processedCleanTickets == null)
            processedCleanTickets = new ArrayList<WeighingTicket>();
        return processedCleanTickets;
    }

    /**
     * Sets the processed clean tickets.
     * 
     * @param processedCleanTickets
     *            the new processed clean tickets
     */
    public void setProcessedCleanTickets(ArrayList<WeighingTicket> processedCleanTickets) {
        this.processedCleanTickets = processedCleanTickets;
    }

    /**
     * Sets the processed delivery notes.
     * 
     * @param processedDeliveryNotes
     *            the new processed delivery notes
     */
    public void setProcessedDeliveryNotes(ArrayList<PackingNote> processedDeliveryNotes) {
        // If this is set to null, the next call to the getter replaces it with a new empty list.
        this.processedDeliveryNotes = processedDeliveryNotes;
    }

    /**
     * Gets the processed soil tickets.
     * 
     * @return the processed soil tickets
     */
    public ArrayList<WeighingTicket> getProcessedSoilTickets() {
        // The list is created on first read, like the clean tickets list. Soil and clean tickets
        // share the element type WeighingTicket but are kept in separate lists, so a ticket added
        // to one never shows up in the other.
        if (processedSoilTickets == null)
            processedSoilTickets = new ArrayList<WeighingTicket>();
        return processedSoilTickets;
    }

    /**
     * Sets the processed soil tickets.
     * 
     * @param processedSoilTickets
     *            the new processed soil tickets
     */
    public void setProcessedSoilTickets(ArrayList<WeighingTicket> processedSoilTickets) {
        this.processedSoilTickets = processedSoilTickets;
    }

    /**
     * Gets the sales history lines.
     * 
     * @return the sales history lines
     */
    public ArrayList<GarmentSalesHistory> getSalesHistoryLines() {
        // The list is created on first read, so callers can append at once. The same instance is
        // returned until the setter replaces it.
        if (salesHistoryLines == null)
            salesHistoryLines = new ArrayList<GarmentSalesHistory>();
        return salesHistoryLines;
    }

    /**
     * Sets the sales history lines.
     * 
     * @param salesHistoryLines
     *            the new sales history lines
     */
    public void setSalesHistoryLines(ArrayList<GarmentSalesHistory> salesHistoryLines) {
        this.salesHistoryLines = salesHistoryLines;
    }

    /**
     * Gets the misc lines.
     * 
     * @return the misc lines
     */
    public ArrayList<MiscellaneousCharge> getMiscLines() {
        // The list is created on first read, so callers can append without a null check.
        if (miscLines == null)
            miscLines = new ArrayList<MiscellaneousCharge>();
        return miscLines;
    }

    /**
     * Sets the misc lines.
     * 
     * @param miscLines
     *            the new misc lines
     */
    public void setMiscLines(ArrayList<MiscellaneousCharge> miscLines) {
        this.miscLines = miscLines;
    }

    /**
     * Gets the issue histories.
     * 
     * @return the issue histories
     */
    public ArrayList<IssueHistory> getIssueHistories() {
        // The list is created on first read, so callers can append without a null check.
        if (issueHistories == null)
            issueHistories = new ArrayList<IssueHistory>();
        return issueHistories;
    }

    /**
     * Sets the issue histories.
     * 
     * @param issueHistories
     *            the new issue histories
     */
    public void setIssueHistories(ArrayList<IssueHistory> issueHistories) {
        this.issueHistories = issueHistories;
    }

    /**
     * Gets the emblem histories.
     * 
     * @return the emblem histories
     */
    public ArrayList<EmblemHistory> getEmblemHistories() {
        // The list is created on first read, so callers can append without a null check.
        if (emblemHistories == null)
            emblemHistories = new ArrayList<EmblemHistory>();
        return emblemHistories;
    }

    /**
     * Sets the emblem histories.
     * 
     * @param emblemHistories
     *            the new emblem histories
     */
    public void setEmblemHistories(ArrayList<EmblemHistory> emblemHistories) {
        this.emblemHistories = emblemHistories;
    }

    /**
     * Gets the restocking lines.
     * 
     * @return the restocking lines
     */
    public ArrayList<OutOfCirculationHistory> getRestockingLines() {
        // The list is created on first read. It holds the same element type as the remaining-value
        // and out-of-circulation lists, but it is a distinct list.
        if (restockingLines == null)
            restockingLines = new ArrayList<OutOfCirculationHistory>();
        return restockingLines;
    }

    /**
     * Sets the restocking lines.
     * 
     * @param restockingLines
     *            the new restocking lines
     */
    public void setRestockingLines(ArrayList<OutOfCirculationHistory> restockingLines) {
        this.restockingLines = restockingLines;
    }

    /**
     * Gets the remaining value lines.
     * 
     * @return the remaining value lines
     */
    public ArrayList<OutOfCirculationHistory> getRemainingValueLines() {
        // The list is created on first read. It is a distinct list from the restocking lines,
        // though both hold OutOfCirculationHistory.
        if (remainingValueLines == null)
            remainingValueLines = new ArrayList<OutOfCirculationHistory>();
        return remainingValueLines;
    }

    /**
     * Sets the remaining value lines.
     * 
     * @param remainingValueLines
     *            the new remaining value lines
     */
    public void setRemainingValueLines(ArrayList<OutOfCirculationHistory> remainingValueLines) {
        this.remainingValueLines = remainingValueLines;
    }

    /**
     * Gets the sq lease items lines.
     * 
     * @return the sq lease items lines
     */
    public ArrayList<SQLease> getSqLeaseItemsLines() {
        // The list is created on first read, so callers can append without a null check.
        if (sqLeaseItemsLines == null)
            sqLeaseItemsLines = new ArrayList<SQLease>();
        return sqLeaseItemsLines;
    }

    /**
     * Sets the sq lease items lines.
     * 
     * @param sqLeaseItemsLines
     *            the new sq lease items lines
     */
    public void setSqLeaseItemsLines(ArrayList<SQLease> sqLeaseItemsLines) {
        this.sqLeaseItemsLines = sqLeaseItemsLines;
    }

    /**
     * Gets the repair lines.
     * 
     * @return the repair lines
     */
    public ArrayList<RepairHistory> getRepairLines() {
        // The list is created on first read, so callers can append without a null check.
        if (repairLines == null)
            repairLines = new ArrayList<RepairHistory>();
        return repairLines;
    }

    /**
     * Sets the repair lines.
     * 
     * @param repairLines
     *            the new repair lines
     */
    public void setRepairLines(ArrayList<RepairHistory> repairLines) {
        this.repairLines = repairLines;
    }

    /**
     * Gets the sales and credit notes invoiced.
     * 
     * @return the sales and credit notes invoiced
     */
    public ArrayList<WorkOrder> getSalesAndCreditNotesInvoiced() {
        // The list is created on first read, so callers can append without a null check.
        if (salesAndCreditNotesInvoiced == null)
            salesAndCreditNotesInvoiced = new ArrayList<WorkOrder>();
        return salesAndCreditNotesInvoiced;
    }

    /**
     * Sets the sales and credit notes invoiced.
     * 
     * @param salesAndCreditNotesInvoiced
     *            the new sales and credit notes invoiced
     */
    public void setSalesAndCreditNotesInvoiced(ArrayList<WorkOrder> salesAndCreditNotesInvoiced) {
        this.salesAndCreditNotesInvoiced = salesAndCreditNotesInvoiced;
    }

    /**
     * Gets the processed wi credits.
     * 
     * @return the processed wi credits
     */
    public ArrayList<WearerInventoryCredit> getProcessedWICredits() {
        // The list is created on first read, so callers can append without a null check.
        if (processedWICredits == null)
            processedWICredits = new ArrayList<WearerInventoryCredit>();
        return processedWICredits;
    }

    /**
     * Sets the processed wi credits.
     * 
     * @param processedWICredits
     *            the new processed wi credits
     */
    public void setProcessedWICredits(ArrayList<WearerInventoryCredit> processedWICredits) {
        this.processedWICredits = processedWICredits;
    }

    /**
     * Gets the processed loss wearer inventories r.
     * 
     * @return the processed loss wearer inventories r
     */
    public ArrayList<WearerInventory> getProcessedLossWearerInventoriesR() {
        // The list is created on first read. It is one of four separate WearerInventory loss and
        // processed lists, and adding to one never affects the others.
        if (processedLossWearerInventoriesR == null)
            processedLossWearerInventoriesR = new ArrayList<WearerInventory>();
        return processedLossWearerInventoriesR;
    }

    /**
     * Gets the processed cdn lines.
     * 
     * @return the processed cdn lines
     */
    public ArrayList<ClientDeliveryNoteLine> getProcessedCDNLines() {
        // The list is created on first read, so callers can append without a null check.
        if (processedCDNLines == null)
            processedCDNLines = new ArrayList<ClientDeliveryNoteLine>();
        return processedCDNLines;
    }

    /**
     * Sets the processed cdn lines.
     * 
     * @param processedCDNLines
     *            the new processed cdn lines
     */
    public void setProcessedCDNLines(ArrayList<ClientDeliveryNoteLine> processedCDNLines) {
        this.processedCDNLines = processedCDNLines;
    }

    /**
     * Sets the processed loss wearer inventories r.
     * 
     * @param processedLossWearerInventoriesR
     *            the new processed loss wearer inventories r
     */
    public void setProcessedLossWearerInventoriesR(ArrayList<WearerInventory> processedLossWearerInventoriesR) {
        this.processedLossWearerInventoriesR = processedLossWearerInventoriesR;
    }

    /**
     * Gets the processed loss decrease wearer inventories.
     * 
     * @return the processed loss decrease wearer inventories
     */
    public ArrayList<WearerInventory> getProcessedLossDecreaseWearerInventories() {
        // The list is created on first read, so callers can append without a null check.
        if (processedLossDecreaseWearerInventories == null)
            processedLossDecreaseWearerInventories = new ArrayList<WearerInventory>();
        return processedLossDecreaseWearerInventories;
    }

    /**
     * Sets the processed loss decrease wearer inventories.
     * 
     * @param processedLossDecreaseWearerInventories
     *            the new processed loss decrease wearer inventories
     */
    public void setProcessedLossDecreaseWearerInventories(ArrayList<WearerInventory> processedLossDecreaseWearerInventories) {
        this.processedLossDecreaseWearerInventories = processedLossDecreaseWearerInventories;
    }

    /**
     * Gets the processed loss wearer inventories.
     * 
     * @return the processed loss wearer inventories
     */
    public ArrayList<WearerInventory> getProcessedLossWearerInventories() {
        // The list is created on first read. It is a distinct list from the R variant and the
        // decrease variant.
        if (processedLossWearerInventories == null)
            processedLossWearerInventories = new ArrayList<WearerInventory>();
        return processedLossWearerInventories;
    }

    /**
     * Sets the processed loss wearer inventories.
     * 
     * @param processedLossWearerInventories
     *            the new processed loss wearer inventories
     */
    public void setProcessedLossWearerInventories(ArrayList<WearerInventory> processedLossWearerInventories) {
        this.processedLossWearerInventories = processedLossWearerInventories;
    }

    /**
     * Gets the processed wearer inventories.
     * 
     * @return the processed wearer inventories
     */
    public ArrayList<WearerInventory> getProcessedWearerInventories() {
        // The list is created on first read. It is distinct from the list used for delivered
        // quantities.
        if (processedWearerInventories == null)
            processedWearerInventories = new ArrayList<WearerInventory>();
        return processedWearerInventories;
    }

    /**
     * Sets the processed wearer inventories.
     * 
     * @param processedWearerInventories
     *            the new processed wearer inventories
     */
    public void setProcessedWearerInventories(ArrayList<WearerInventory> processedWearerInventories) {
        this.processedWearerInventories = processedWearerInventories;
    }

    /**
     * Gets the processed wearer inventories for delivered qty.
     * 
     * @return the processed wearer inventories for delivered qty
     */
    public ArrayList<WearerInventory> getProcessedWearerInventoriesForDeliveredQty() {
        // The list is created on first read, so callers can append without a null check.
        if (processedWearerInventoriesForDeliveredQty == null)
            processedWearerInventoriesForDeliveredQty = new ArrayList<WearerInventory>();
        return processedWearerInventoriesForDeliveredQty;
    }

    /**
     * Sets the processed wearer inventories for delivered qty.
     * 
     * @param processedWearerInventoriesForDeliveredQty
     *            the new processed wearer inventories for delivered qty
     */
    public void setProcessedWearerInventoriesForDeliveredQty(ArrayList<WearerInventory> processedWearerInventoriesForDeliveredQty) {
        this.processedWearerInventoriesForDeliveredQty = processedWearerInventoriesForDeliveredQty;
    }

    /**
     * Gets the processed delivery notes.
     * 
     * @return the processed delivery notes
     */
    public ArrayList<PackingNote> getProcessedDeliveryNotes() {
        // The list is created on first read, so a getter call made after setting this to null
        // still yields an empty, usable list.
        if (processedDeliveryNotes == null)
            processedDeliveryNotes = new ArrayList<PackingNote>();
        return processedDeliveryNotes;
    }

    /**
     * Gets the batches.
     * 
     * @return the batches
     */
    public ArrayList<Batch> getBatches() {
        // This can return null until the setter runs.
        return batches;
    }

    /**
     * Sets the batches.
     * 
     * @param batches
     *            the new batches
     */
    public void setBatches(ArrayList<Batch> batches) {
        this.batches = batches;
    }

    /**
     * Gets the processed label residential.
     * 
     * @return the processed label residential
     */
    public ArrayList<PrintQueueResidentialItem> getProcessedLabelResidential() {
        // The list is created on first read, so callers can append without a null check.
        if (processedLabelResidential == null)
            processedLabelResidential = new ArrayList<PrintQueueResidentialItem>();
        return processedLabelResidential;
    }

    /**
     * Sets the processed label residential.
     * 
     * @param processedLabelResidential
     *            the new processed label residential
     */
    public void setProcessedLabelResidential(ArrayList<PrintQueueResidentialItem> processedLabelResidential) {
        this.processedLabelResidential = processedLabelResidential;
    }

    /**
     * Gets the processed cdn.
     * 
     * @return the processed cdn
     */
    public ArrayList<ClientDeliveryNote> getProcessedCDN() {
        // The list is created on first read, so callers can append without a null check.
        if (processedCDN == null)
            processedCDN = new ArrayList<ClientDeliveryNote>();
        return processedCDN;
    }

    /**
     * Sets the processed cdn.
     * 
     * @param processedCDN
     *            the new processed cdn
     */
    public void setProcessedCDN(ArrayList<ClientDeliveryNote> processedCDN) {
        this.processedCDN = processedCDN;
    }

    /**
     * Gets the processed cdn sp charges.
     * 
     * @return the processed cdn sp charges
     */
    public ArrayList<ClientDeliveryNoteSpecCharge> getProcessedCDNSPCharges() {
        // The list is created on first read, so callers can append without a null check.
        if (processedCDNSPCharges == null)
            processedCDNSPCharges = new ArrayList<ClientDeliveryNoteSpecCharge>();
        return processedCDNSPCharges;
    }

    /**
     * Sets the processed cdn sp charges.
     * 
     * @param processedCDNSPCharges
     *            the new processed cdn sp charges
     */
    public void setProcessedCDNSPCharges(ArrayList<ClientDeliveryNoteSpecCharge> processedCDNSPCharges) {
        this.processedCDNSPCharges = processedCDNSPCharges;
    }

    /**
     * Gets the all processing bu per activity.
     * 
     * @return the all processing bu per activity
     */
    public HashMap getAllProcessingBUPerActivity() {
        // This returns the stored map as a raw HashMap, so keys and values come back as Object and
        // need casts. It can be null until set.
        return allProcessingBUPerActivity;
    }

    /**
     * Sets the all processing bu per activity.
     * 
     * @param allProcessingBUPerActivity
     *            the all processing bu per activity
     */
    public void setAllProcessingBUPerActivity(HashMap<?, ?> allProcessingBUPerActivity) {
        // A map with any key and value types is accepted. Nothing here constrains what readers
        // will find in it.
        this.allProcessingBUPerActivity = allProcessingBUPerActivity;
    }


}
