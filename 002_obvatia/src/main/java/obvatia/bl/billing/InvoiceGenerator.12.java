package obvatia.bl.billing;
import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.applicationaccess.PrintQueueResidentialItem;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.CostCenterGroup;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.CustomerDownPaymentInvLine;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.OnSiteInventoryAdjustment;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.WeighingTicket;
import obvatia.bl.delivery.WeighingTicketLine;
import obvatia.bl.garment.GarmentSalesHistory;
import obvatia.bl.garment.SQLease;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInventoryCredit;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.bl.pwb.ClientDeliveryNoteSpecCharge;
import obvatia.bl.scan.EmblemHistory;
import obvatia.bl.scan.IssueHistory;
import obvatia.bl.scan.OutOfCirculationHistory;
import obvatia.bl.scan.RepairHistory;
import obvatia.bl.scan.UniqueItemLoss;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceGenerator extends InvoiceGenerator_Rent {
    /**
     * Activities of groups for which no invoice was created. This method only adds to the set and
     * never clears it.
     */
    protected Set activitiesNotInvoiced;

    /**
     * Splits one prepared invoice header into the invoices that are actually created and returns
     * them. The returned list is never null and may be empty. Split level 4 makes one invoice per
     * cost-center group, split level 2 one per cost center, and any other level one invoice in
     * total. In each case there is also one invoice per activity group when invoicing per
     * activity. Header lines are copied per split, with quantities and amounts cut down to that
     * split. Related records (delivery notes, histories, losses, ticket lines, down payments and
     * so on) are moved rather than copied: each record that goes to a split is removed from the
     * list the caller passed in. So a moved record lands on at most one invoice, and whatever no
     * split claims is left in the caller's list afterwards. The caller's header is changed too:
     * lines are removed in the first step, and its activity data and line links are overwritten
     * while splitting.
     */
    private ArrayList createInvoices(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
            ScheduledProcessLogFile logMissingPrices, final int invoiceType, final InvoiceHeader invoiceHeader,
            ArrayList<CostCenter> costCenters, final CostCenter defaultCostCenter, final ArrayList deliveryNotes,
            final ArrayList soilTickets, final ArrayList cleanTickets, final ArrayList salesHistoryLines,
            ArrayList repairLines, ArrayList outOfCircLines, ArrayList restockingLines,
            ArrayList issueLines, ArrayList miscLines, final ArrayList sqLeaseItemsLines,
            final ArrayList sqStockChargeLines, ArrayList printLabelLines, final ArrayList helperDates,
            final int noOfDeliveries, final boolean direct, final ArrayList transferDeliveryNotes,
            final HashSet deliveryDates, final ArrayList salesAndCreditNotesInvoiced,
            final boolean createSpecialChargeLines, final boolean createMinInvAmountLines,
            final boolean createTaxInvoiceLines, final ArrayList processedWINVLines,
            final ArrayList processedWINVCredits, ArrayList financeCharges, final ArrayList cdNotes,
            final ArrayList processedCDNLines, final ArrayList printResidentialLabelLines,
            ArrayList deliveryNotesCopy, final ArrayList visitDates, final ArrayList processedWINVLinesR,
            final ArrayList processedDecreaseWINV, final ArrayList clientDelNoteSpCharges,
            ArrayList emblemHistories, final boolean alwaysAttachTaxes,
            final HashMap deliveryDatesNoCorrTickets, final boolean simulationJob,
            final ArrayList custActivitiesGroups, final ArrayList onSiteInventory,
            final Boolean isEndOfYearInvoicing, final boolean createTransactions,
            final boolean settingStoreTestInvoiceJob, final boolean generateRevenueInvoices,
            final HashMap uiLossCredit, final ScheduledProcessLogFile logFinalization,
            final InvoiceFinalization invoiceFinalization, final ArrayList gshForSalesOrderLinesInvoiced,
            final ArrayList gshForSalesOrderLineEmblemsInvoiced, final ArrayList deliveryNotesWithoutLines,
            final ArrayList<CustomerDownPaymentInvLine> allCdpInvLines) throws ServerArchipelException, IOException {

        // Collects every invoice that createInvoice returns; a null result is not added.
        ArrayList generatedInvoices = new ArrayList();

        // Drop negative subtype-8 product lines, together with an offsetting positive line
        // of the same product and size but another finishing method
        if (invoiceHeader.getNextPeriodStartDate() != null
                && invoiceHeader.getCustomer().getRentPeriod() == 1) {
            // Lines are only flagged 'D' in this pass and removed in the pass below. The inner
            // loop walks the same list with a second iterator, and removing through either one
            // here would make the other throw ConcurrentModificationException.
            if (invoiceHeader.getInvoiceLines() != null && invoiceHeader.getInvoiceLines().size() > 0) {
                Iterator lines = invoiceHeader.getInvoiceLines().iterator();
                while (lines.hasNext()) {
                    InvoiceLine firstLine = (InvoiceLine) lines.next();

                    if (firstLine instanceof InvoiceLineProduct) {
                        if (firstLine.getInvoiceLineSubType() == 8L
                                && firstLine.getBilledQty() < 0) {
                            Iterator lines2 = invoiceHeader.getInvoiceLines().iterator();
                            while (lines2.hasNext()) {
                                InvoiceLine secondLine = (InvoiceLine) lines2.next();
                                if (secondLine instanceof InvoiceLineProduct) {
                                    if (secondLine.getInvoiceLineSubType() == 8L
                                            && secondLine.getBilledQty() > 0) {
                                        InvoiceLineProduct il1 = (InvoiceLineProduct) firstLine;
                                        InvoiceLineProduct il2 = (InvoiceLineProduct) secondLine;

                                        if (il1.getProduct().getID() == il2.getProduct().getID()
                                                && (il1.getSizeDefinition().getID() == il2.getSizeDefinition()
                                                .getID())
                                                && (il1.getFinishingMethod().getID() != il2.getFinishingMethod()
                                                .getID())) {
                                            // The positive line is dropped only when it cancels
                                            // exactly: -4 against 4 removes both, while -4 against
                                            // 6 keeps the 6 line. The comparison is exact on
                                            // doubles.
                                            if (il1.getBilledQty() * -1 == il2.getBilledQty()) {

                                                il2.setDbFlag('D');
                                            }

                                            // The search stops at the first positive line of the
                                            // same product and size with another finishing method,
                                            // even when its quantity does not offset. Later
                                            // candidates are never looked at.
                                            break;

                                        }
                                    }
                                }
                            }
                            // The negative line is dropped whether or not an offsetting line was
                            // found.
                            firstLine.setDbFlag('D');

                        }

                    }
                }
            }
            // Removes every line flagged 'D', including any that carried the flag before this
            // method ran.
            if (invoiceHeader.getInvoiceLines() != null) {
                Iterator lines = invoiceHeader.getInvoiceLines().iterator();
                while (lines.hasNext()) {
                    InvoiceLine firstLine = (InvoiceLine) lines.next();
                    if ('D' == firstLine.getDbFlag()) {
                        lines.remove();
                    }

                }
            }
        }
        // Invoices are split per activity only when the customer asks for it and
        // hasInvoicePerActivity is set.
        final boolean isInvoicePerActivity = invoiceHeader.getCustomer().isSplitInvoicesPerActivity()
                && hasInvoicePerActivity;

        // Cleared at the start of every run.
        lastInvoicedCostCenter = null;

        if (invoiceHeader.getSplitLevel() == 4) {
            ArrayList<CostCenterGroup> costCenterGroups = pdCostCenterGroup.getInfoCollection(
                    invoiceHeader.getCustomer().getID());

            Iterator it = costCenterGroups.iterator();
            while (it.hasNext()) {

                Iterator activityGroupIt = null;
                if (isInvoicePerActivity) {
                    activityGroupIt = custActivitiesGroups != null ? custActivitiesGroups.iterator() : null;
                }

                final CostCenterGroup costCenterGroup = (CostCenterGroup) it.next();
                // Runs at least once. Without per-activity invoicing, or with it but no groups
                // list, the single pass uses a null activity group. The activity iterator is
                // created anew for each cost-center group, so every group is combined with every
                // activity group. A non-null custActivitiesGroups must hold at least one group,
                // because next() is called before hasNext().
                do {

                    final ArrayList activityGroup = isInvoicePerActivity
                            ? activityGroupIt != null ? (ArrayList) activityGroupIt.next() : null
                            : null;

                    // Decides whether records not tied to an activity (histories, losses, charges,
                    // labels) may go with this group. Without per-activity invoicing it is always
                    // true. Most moves below also happen whenever the header has no next period
                    // start date, whatever this value is. The loss lists under keys 37 and 38
                    // depend on this value alone.
                    boolean isIncludeNotActivityRelated = isInvoicePerActivity
                            ? verifyIncludeNotActivityRelated(proxyPL, logProcessing, activityGroup)
                            : true;

                    ArrayList ccCDNLines = new ArrayList();
                    ArrayList ccCDNotes = new ArrayList();
                    ArrayList ccCdpInvLines = new ArrayList();

                    ArrayList ccPrintResidentialLabelLines = new ArrayList();
                    ArrayList ccClientDelNoteSpCharges = new ArrayList();
                    ArrayList ccSoilTickets = null;
                    ArrayList ccCleanTickets = null;
                    ArrayList ccMiscellaneousChargeLines = new ArrayList();

                    // Set on the shared header before it is copied, so the copy carries this
                    // group's activities and reference. The caller's header keeps the last group's
                    // values afterwards.
                    invoiceHeader.setCustomerActivitiesInvoiced(activityGroup);

                    //Load Activity Reference - START
                    if (activityGroup != null && activityGroup.size() == 1
                            && ((CustomerActivities) activityGroup.get(0)).isSeparateInvoice()) {
                        // Here the reference is taken only for a single activity marked as a
                        // separate invoice. The cost-center and unsplit branches take the first
                        // activity's reference from any non-empty group.
                        invoiceHeader.setActivityReference(
                                ((CustomerActivities) activityGroup.get(0)).getActivityReference());
                    } else {
                        invoiceHeader.setActivityReference(null);
                    }
                    //Load Activity Reference - END

                    InvoiceHeader ccIH = (InvoiceHeader) invoiceHeader.makeCopy();
                    if (costCenterGroup.getInvoiceAddress() != null) {
                        ccIH.setAddress(costCenterGroup.getInvoiceAddress());
                    }
                    if (costCenterGroup.getContactPerson() != null) {
                        ccIH.setContactPerson(costCenterGroup.getContactPerson());
                    }
                    ccIH.setSplitUpCode(costCenterGroup.getCode());
                    ccIH.setSplitUpDesc(costCenterGroup.getDescription());

                    // The copy starts with an empty line list, and lines are added as they are
                    // found to belong to this group.
                    ccIH.setInvoiceLines(new ArrayList());
                    if (invoiceHeader.getInvoiceLines() != null) {
                        Iterator itLines = invoiceHeader.getInvoiceLines().iterator();
                        while (itLines.hasNext()) {
                            InvoiceLine invoiceLine = (InvoiceLine) itLines.next();

                            // Keeps only the cost-center lines of this invoice line that belong to
                            // the group. An empty result means the line has nothing for this group
                            // and is skipped.
                            ArrayList<CostCenterInvoiceLine> costCenterGroupInvoiceLines = getCostCenterGroupInvoiceLines(
                                    invoiceLine.getAllCostCenterInvoiceLines(), costCenterGroup, costCenters);

                            ArrayList<InvoiceLineActivity> invoiceLineActivity_costCenterGroup
                                    = getInvoiceLineActivity_CostCenterGroup(
                                            invoiceLine.getAllInvoiceLineActivities(), costCenterGroup, costCenters);
                            final boolean isSoil = invoiceLine.getInvoiceLineType().getType() == 3
                                    || invoiceLine.getInvoiceLineType().getType() == 4;
                            final boolean isResVal = invoiceLine.getInvoiceLineType().getType() == 10;
                            final boolean isEmblem = invoiceLine.getInvoiceLineType().getType() == 12;

                            final boolean isEmblemRent = invoiceLine.getInvoiceLineType().getType() == 19;
                            final boolean isRepair = invoiceLine.getInvoiceLineType().getType() == 6;
                            final boolean isMiscellaneousCharge = invoiceLine.getInvoiceLineType().getType() == 15;
                            final boolean isInvoiceLineTypeToBeAdded
                                    = invoiceLine.getInvoiceLineType().getType() == 20
                                    || invoiceLine.getInvoiceLineType().getType() == 21
                                    || invoiceLine.getInvoiceLineType().getType() == 16;
                            // Records whether the copy was put on the invoice, so the service-cost
                            // and residual-value steps below don't add it a second time.
                            boolean isAlreadyAdded = false;

                            if (costCenterGroupInvoiceLines.size() > 0) {
                                InvoiceLine ccIL = (InvoiceLine) invoiceLine.makeCopy();
                                ccIL.setAllCostCenterInvoiceLines(costCenterGroupInvoiceLines);
                                ccIL.setAllCostCenterReportLines(getCostCenterGroupReportLines(
                                        invoiceLine.getAllCostCenterReportLines(), costCenterGroup, costCenters));
                                ccIL.setInvoiceHeader(ccIH);
                                ccIL.setAllInvoiceLineActivities(invoiceLineActivity_costCenterGroup);

                                // The group copy's quantities and amount are sums over the group's
                                // cost-center lines. For two cost centers with 3 and 2 pieces at
                                // amounts 12.50 and 8.00, billedQty is 5 and amount is 20.50. The
                                // amount is rounded to the currency's invoice decimals once, after
                                // summing, not per cost center.
                                double billedQty = 0d;
                                double deliveredQty = 0d;
                                double amount = 0d;
                                for (CostCenterInvoiceLine cci : costCenterGroupInvoiceLines) {
                                    billedQty = billedQty + cci.getQuantity();
                                    deliveredQty = deliveredQty + cci.getDeliveredQuantity();
                                    amount = amount + cci.getAmount();
                                }

                                if (ccIL instanceof InvoiceLineProduct) { //Product
                                    InvoiceLineProduct ilp = (InvoiceLineProduct) ccIL;

                                    // After these setters the original line is pointed at this
                                    // copy, replacing a link set for an earlier group. The loss
                                    // records moved further down read that link, so it has to be
                                    // set here, before they are moved, for them to reach this
                                    // group's copy.
                                    ilp.setBilledQty(billedQty);
                                    ilp.setDeliveredQty(deliveredQty);
                                    ilp.setAmount(ABSUtil.round(amount,
                                            invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
                                    ((InvoiceLineProduct) invoiceLine).setSetNewInvoiceLineProduct(ilp);

                                    // Per activity, a product line goes with the group when its
                                    // product group's activity is in the group; soil lines use
                                    // their weighing category's activity instead. A line with
                                    // neither set never goes on an activity invoice through this
                                    // test.
                                    if (isInvoicePerActivity) {
                                        if (!isSoil && ilp.getProductGroup() != null
                                                && findValueInArray(ilp.getProductGroup().getActivity(), activityGroup)
                                                || (isSoil && ilp.getWeighingCategory() != null
                                                && findValueInArray(ilp.getWeighingCategory().getActivity(),
                                                        activityGroup))) {
                                            if (ccIH.getInvoiceLines() == null) {
                                                ccIH.setInvoiceLines(new ArrayList());
                                            }
                                            ccIH.getInvoiceLines().add(ccIL);
                                            isAlreadyAdded = true;
                                        }
                                        // Emblem rent and repair product lines are also added here
                                        // whenever the header has no next period start date or the
                                        // group includes non-activity records.
                                        if (isEmblemRent || isRepair) {
                                            if (invoiceHeader.getNextPeriodStartDate() == null
                                                    || isIncludeNotActivityRelated) {
                                                if (ccIH.getInvoiceLines() == null) {
                                                    ccIH.setInvoiceLines(new ArrayList());
                                                }
                                                ccIH.getInvoiceLines().add(ccIL);
                                            }
                                        }

                                    } else {
                                        if (ccIH.getInvoiceLines() == null) {
                                            ccIH.setInvoiceLines(new ArrayList());
                                        }
                                        // A residual value line is skipped when
                                        // residualValueLineAlreadyExists finds it among the lines
                                        // already on this invoice. isAlreadyAdded is set in either
                                        // case, so the residual value step below does not add it
                                        // either.
                                        if (isResVal) {
                                            if (!residualValueLineAlreadyExists(ccIL, ccIH.getInvoiceLines())) {
                                                ccIH.getInvoiceLines().add(ccIL);
                                            }
                                        } else {
                                            ccIH.getInvoiceLines().add(ccIL);
                                        }

                                        isAlreadyAdded = true;
                                    }

                                } else {
                                    // Non-product lines go when the group includes non-activity
                                    // records or their type is in the always-added set. Emblem,
                                    // repair and miscellaneous charge lines also go whenever the
                                    // header has no next period start date.
                                    if (isIncludeNotActivityRelated || isInvoiceLineTypeToBeAdded
                                            || ((isEmblem || isRepair || isMiscellaneousCharge)
                                                    && invoiceHeader.getNextPeriodStartDate() == null)) {
                                        if (ccIH.getInvoiceLines() == null) {
                                            ccIH.setInvoiceLines(new ArrayList());
                                        }
                                        ccIH.getInvoiceLines().add(ccIL);
                                        isAlreadyAdded = true;

                                        // Every non-product line that reaches this point must be
                                        // an InvoiceLineVarious, otherwise the cast throws
                                        // ClassCastException.
                                        InvoiceLineVarious ilv = (InvoiceLineVarious) ccIL;

                                        // Only emblem lines (type 12) have their billed quantity
                                        // replaced by the group total; every line here gets the
                                        // total as over amount.
                                        if (ilv.getInvoiceLineType().getType() == 12) {
                                            ilv.setBilledQty(billedQty);
                                        }
                                        ilv.setOverAmount(billedQty);
                                        ilv.setAmount(ABSUtil.round(amount,
                                        invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
                                    }
                                    // Service-cost lines (type 28) go only when hasSERVICECOSTS is
                                    // set and the line was not already added above.
                                    if (hasSERVICECOSTS
                                            && invoiceLine.getInvoiceLineType().getType() == 28
                                            && !isAlreadyAdded) {
                                        if (ccIH.getInvoiceLines() == null) {
                                            ccIH.setInvoiceLines(new ArrayList());
                                        }
                                        ccIH.getInvoiceLines().add(ccIL);
                                    }
                                }
                                if (isResVal) {
                                    if ((invoiceHeader.getNextPeriodStartDate() == null
                                            || isIncludeNotActivityRelated)
                                            && !isAlreadyAdded) {
                                        if (ccIH.getInvoiceLines() == null) {
                                            ccIH.setInvoiceLines(new ArrayList());
                                        }
                                        ccIH.getInvoiceLines().add(ccIL);
                                    }
                                }

                                //Related CDNotes
                                if (processedCDNLines != null && ccIH.getInvoiceLines().contains(ccIL)) {
                                    // Linked records follow a line only when its copy actually
                                    // landed on this invoice. They are matched by the temporary ID
                                    // of the original line, repointed to the copy, and removed
                                    // from the caller's list so no other group can take them. Here
                                    // the record's cost center must also be in the group.
                                    Iterator it1 = processedCDNLines.iterator();
                                    while (it1.hasNext()) {
                                        ClientDeliveryNoteLine cdnl = (ClientDeliveryNoteLine) it1.next();
                                        if (costCenterBelongsToGroup(costCenters, cdnl.getCostCenter(),
                                                costCenterGroup.getID())) {
                                            if (cdnl.getInvoiceLine().getTemporarDummyID() == invoiceLine.getTemporarDummyID()) {
                                                it1.remove();
                                                cdnl.setInvoiceLine(ccIL);
                                                ccCDNLines.add(cdnl);
                                            }
                                        }
                                    }
                                }

                                //Related CDNote Specific Amount Lines
                                if (cdNotes != null && ccIH.getInvoiceLines().contains(ccIL)) {
                                    Iterator it1 = cdNotes.iterator();
                                    while (it1.hasNext()) {
                                        ClientDeliveryNote cdn = (ClientDeliveryNote) it1.next();
                                        if (costCenterBelongsToGroup(costCenters, cdn.getCostCenter(),
                                                costCenterGroup.getID())) {

                                            if (cdn.getInvoiceLine() != null
                                                    && cdn.getInvoiceLine().getTemporarDummyID() == invoiceLine.getTemporarDummyID()) {
                                                it1.remove();
                                                cdn.setInvoiceLine(ccIL);
                                                ccCDNotes.add(cdn);
                                            }
                                        }
                                    }
                                }
                                //Related print residential item lines

                                if (printResidentialLabelLines != null
                                        && (invoiceHeader.getNextPeriodStartDate() == null
                                        || isIncludeNotActivityRelated)) {
                                    // Residential labels and special charges are not tied to the
                                    // line landing on the invoice. They follow whenever the
                                    // next-period condition allows, matched by cost center and
                                    // line ID.
                                    Iterator it1 = printResidentialLabelLines.iterator();
                                    while (it1.hasNext()) {
                                        PrintQueueResidentialItem pqri = (PrintQueueResidentialItem) it1.next();

                                        if (costCenterBelongsToGroup(costCenters, pqri.getCostCenter(),
                                                costCenterGroup.getID())) {

                                            if (pqri.getInvoiceLine().getTemporarDummyID() == invoiceLine.getTemporarDummyID()) {

                                                it1.remove();
                                                pqri.setInvoiceLine(ccIL);
                                                ccPrintResidentialLabelLines.add(pqri);
                                            }
                                        }
                                    }
                                }

//Client Delivery Note Special Charges
                                if (clientDelNoteSpCharges != null
                                        && (invoiceHeader.getNextPeriodStartDate() == null
                                        || isIncludeNotActivityRelated)) {
                                    Iterator it1 = clientDelNoteSpCharges.iterator();
                                    while (it1.hasNext()) {
                                        ClientDeliveryNoteSpecCharge clientdeliverynotespeccharge = (ClientDeliveryNoteSpecCharge) it1.
                                                next();

                                        if (costCenterBelongsToGroup(costCenters,
                                                clientdeliverynotespeccharge.getCostCenter(), costCenterGroup.getID())) {

                                            if (clientdeliverynotespeccharge.getInvoiceLine().getTemporarDummyID() == invoiceLine.getTemporarDummyID()) {

                                                it1.remove();
                                                clientdeliverynotespeccharge.setInvoiceLine(ccIL);
                                                ccClientDelNoteSpCharges.add(clientdeliverynotespeccharge);
                                            }
                                        }
                                    }
                                }

                                // Down-payment lines are moved only for lines of type 32. The down
                                // payment's cost center must be in the group and must equal the
                                // line's cost center. A match through the credit line (sub type 1)
                                // is tried first, then through the invoice line (sub type 0).
                                // Entries that match neither stay in the caller's list.
                                if (allCdpInvLines != null
                                        && invoiceLine.getInvoiceLineType().getType() == 32) {
                                    Iterator it1 = allCdpInvLines.iterator();
                                    while (it1.hasNext()) {
                                        CustomerDownPaymentInvLine cdpil = (CustomerDownPaymentInvLine) it1.
                                                next();
                                        if (costCenterBelongsToGroup(costCenters, cdpil.getCustomerDownPayment().getCostCenter(),
                                                costCenterGroup.getID())) {
                                            // A type-32 line must have a cost center, since equals
                                            // is called on it.
                                            if (invoiceLine.getCostCenter().equals(cdpil.getCustomerDownPayment().getCostCenter())) {
                                                if (cdpil.getCreditInvoiceLine() != null
                                                        && cdpil.getCreditInvoiceLine().getTemporarDummyID() == invoiceLine.getTemporarDummyID()
                                                        && cdpil.getCreditInvoiceLine().getInvoiceLineSubType() == 1L) {
                                                    it1.remove();
                                                    cdpil.setCreditInvoiceLine(ccIL);
                                                    ccCdpInvLines.add(cdpil);
                                                } else {
                                                    if (cdpil.getInvoiceLine() != null
                                                            && cdpil.getInvoiceLine().getTemporarDummyID() == invoiceLine.getTemporarDummyID()
                                                            && cdpil.getInvoiceLine().getInvoiceLineSubType() == 0L) {
                                                        it1.remove();
                                                        cdpil.setInvoiceLine(ccIL);
                                                        ccCdpInvLines.add(cdpil);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                //Soil & Clean Tickets
                                if (soilTickets != null && ccIH.getInvoiceLines().contains(ccIL)) {
                                    // Tickets are not removed from the caller's lists. Each group
                                    // gets copies that hold only the ticket lines whose
                                    // department's cost center is in the group, and a ticket with
                                    // no such lines is left out. The list is rebuilt for every
                                    // line that landed on the invoice, so it ends up as built for
                                    // the last one. It stays null when no line landed.
                                    Iterator it1 = soilTickets.iterator();
                                    ccSoilTickets = new ArrayList();

                                    while (it1.hasNext()) {
                                        WeighingTicket wt = (WeighingTicket) it1.next();

                                        WeighingTicket ccwt = (WeighingTicket) wt.makeCopy();
                                        ArrayList<WeighingTicketLine> wtls = wt.getWeighingTicketLines();
                                        ArrayList<WeighingTicketLine> ccwtls = new ArrayList();
                                        for (WeighingTicketLine wtl : wtls) {

                                            if (costCenterBelongsToGroup(costCenters, wtl.getDepartment().
                                                    getCostCenter(), costCenterGroup.getID())) {
                                                ccwtls.add(wtl);
                                            }
                                        }

                                        // The copy shares its line objects with the original
                                        // ticket; only the list is new.
                                        if (ccwtls.size() > 0) {
                                            ccwt.setWeighingTicketLines(ccwtls);
                                            ccSoilTickets.add(ccwt);
                                        }
                                    }

                                }

                                if (cleanTickets != null && ccIH.getInvoiceLines().contains(ccIL)) {
                                    Iterator it1 = cleanTickets.iterator();
                                    ccCleanTickets = new ArrayList();

                                    while (it1.hasNext()) {
                                        WeighingTicket wt = (WeighingTicket) it1.next();

                                        WeighingTicket ccwt = (WeighingTicket) wt.makeCopy();
                                        ArrayList<WeighingTicketLine> wtls = wt.getWeighingTicketLines();
                                        ArrayList<WeighingTicketLine> ccwtls = new ArrayList();
                                        for (WeighingTicketLine wtl : wtls) {
                                            if (costCenterBelongsToGroup(costCenters, wtl.getDepartment().
                                                    getCostCenter(), costCenterGroup.getID())) {
                                                ccwtls.add(wtl);
                                            }
                                        }

                                        if (ccwtls.size() > 0) {
                                            ccwt.setWeighingTicketLines(ccwtls);
                                            ccCleanTickets.add(ccwt);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // A split is only invoiced when its copy got at least one line, when
                    // databasecodeURM is set, or when the customer wants the minimum invoice per
                    // split group. The history, loss and note records of a split that fails this
                    // test are not moved and stay in the caller's lists.
                    if ((ccIH.getInvoiceLines() != null && ccIH.getInvoiceLines().size() != 0) || databasecodeURM
                            || invoiceHeader.getCustomer().isMinInvoicePerSplitGroup()) {
                        //Delivery Notes List
                        ArrayList ccDN = new ArrayList();
                        if (deliveryNotes != null) {
                            Iterator it1 = deliveryNotes.iterator();
                            while (it1.hasNext()) {
                                PackingNote pn = (PackingNote) it1.next();
                                // The distribution point is loaded before its cost center is read.
                                // Delivery notes are not filtered by activity, so with
                                // per-activity invoicing the first activity group of each
                                // cost-center group that passes the test above takes all of them.
                                pdDistributionPoint.load(pn.getDistributionPoint());

                                if (costCenterBelongsToGroup(costCenters,
                                        pn.getDistributionPoint().getCostCenter(), costCenterGroup.getID())) {
                                    it1.remove();
                                    ccDN.add(pn);
                                }
                            }
                        }

                        //Print Lable Lines
                        ArrayList ccprintQueue = new ArrayList();
                        if (printLabelLines != null) {
                            Iterator it1 = printLabelLines.iterator();
                            while (it1.hasNext()) {
                                PrintQueue printQueue = (PrintQueue) it1.next();

                                // A print queue item without wearer employment counts for the
                                // default cost center.
                                CostCenter cc = null;
                                if (printQueue.getWearerEmployment() != null) {
                                    cc = printQueue.getWearerEmployment().getDistributionPoint().getCostCenter();
                                } else {
                                    cc = defaultCostCenter;
                                }

                                if (costCenterBelongsToGroup(costCenters, cc, costCenterGroup.getID())) {
                                    it1.remove();
                                    ccprintQueue.add(printQueue);
                                }
                            }
                        }

                        //Miscellaneous Charge Lines
                        if (miscLines != null && (invoiceHeader.getNextPeriodStartDate() == null
                                || isIncludeNotActivityRelated)) {

                            Iterator it1 = miscLines.iterator();
                            while (it1.hasNext()) {
                                MiscellaneousCharge msc = (MiscellaneousCharge) it1.next();

                                CostCenter cc = null;

                                // A charge without its own cost center is billed to the default
                                // cost center.
                                if (msc.getCostCenter() != null) {
                                    cc = msc.getCostCenter();
                                } else {
                                    cc = defaultCostCenter;
                                }

                                if (costCenterBelongsToGroup(costCenters, cc,
                                        costCenterGroup.getID())) {
                                    it1.remove();
                                    ccMiscellaneousChargeLines.add(msc);
                                }
                            }
                        }

                        //Sales History Lines
                        ArrayList ccSHL = new ArrayList();
                        if (salesHistoryLines != null && (invoiceHeader.getNextPeriodStartDate() == null
                                || isIncludeNotActivityRelated)) {
                            Iterator it1 = salesHistoryLines.iterator();
                            while (it1.hasNext()) {
                                GarmentSalesHistory shl = (GarmentSalesHistory) it1.next();
                                if (costCenterBelongsToGroup(costCenters,
                                        shl.getDistributionPoint().getCostCenter(),
                                        costCenterGroup.getID())) {
                                    it1.remove();
                                    ccSHL.add(shl);
                                }
                            }
                        }

                        //Repair Lines
                        ArrayList ccRL = new ArrayList();
                        if (repairLines != null && (invoiceHeader.getNextPeriodStartDate() == null
                                || isIncludeNotActivityRelated)) {
                            Iterator it1 = repairLines.iterator();
                            while (it1.hasNext()) {
                                RepairHistory shl = (RepairHistory) it1.next();
                                if (costCenterBelongsToGroup(costCenters,
                                        shl.getDistributionPoint().getCostCenter(),
                                        costCenterGroup.getID())) {
                                    it1.remove();
                                    ccRL.add(shl);
                                }
                            }
                        }

                        //Out of Circulation Lines
                        ArrayList ccOL = new ArrayList();
                        if (outOfCircLines != null && (invoiceHeader.getNextPeriodStartDate() == null
                                || isIncludeNotActivityRelated)) {
                            Iterator it1 = outOfCircLines.iterator();
                            while (it1.hasNext()) {
                                OutOfCirculationHistory shl = (OutOfCirculationHistory) it1.next();
                                if (costCenterBelongsToGroup(costCenters,
                                        shl.getDistributionPoint().getCostCenter(),
                                        costCenterGroup.getID())) {
                                    it1.remove();
                                    ccOL.add(shl);
                                }
                            }
                        }

                        //Restocking Lines
                        ArrayList ccRSL = new ArrayList();
                        if (restockingLines != null && (invoiceHeader.getNextPeriodStartDate() == null
                                || isIncludeNotActivityRelated)) {
                            Iterator it1 = restockingLines.iterator();
                            while (it1.hasNext()) {
                                OutOfCirculationHistory shl = (OutOfCirculationHistory) it1.next();
                                if (costCenterBelongsToGroup(costCenters,
                                        shl.getDistributionPoint().getCostCenter(),
                                        costCenterGroup.getID())) {
                                    it1.remove();
                                    ccRSL.add(shl);
                                }
                            }
                        }

                        //Issue Lines
                        ArrayList ccIL = new ArrayList();
                        if (issueLines != null) {
                            Iterator it1 = issueLines.iterator();
                            // The next-period condition sits in the loop test. When it is false
                            // nothing is moved, the same as with the if used for the lists above.
                            while (it1.hasNext() && (invoiceHeader.getNextPeriodStartDate() == null
                                    || isIncludeNotActivityRelated)) {
                                IssueHistory shl = (IssueHistory) it1.next();
                                if (costCenterBelongsToGroup(costCenters,
                                        shl.getDistributionPoint().getCostCenter(),
                                        costCenterGroup.getID())) {
                                    it1.remove();
                                    ccIL.add(shl);
                                }
                            }
                        }
                        //Emblem Lines
                        ArrayList ccEL = new ArrayList();
                        if (emblemHistories != null) {
                            Iterator it1 = emblemHistories.iterator();
                            while (it1.hasNext() && (invoiceHeader.getNextPeriodStartDate() == null
                                    || isIncludeNotActivityRelated)) {
                                EmblemHistory shl = (EmblemHistory) it1.next();
                                if (costCenterBelongsToGroup(costCenters,
                                        shl.getDistributionPoint().getCostCenter(),
                                        costCenterGroup.getID())) {
                                    it1.remove();
                                    ccEL.add(shl);
                                }
                            }
                        }

                        ArrayList ccLEASE = new ArrayList();
                        if (sqLeaseItemsLines != null) {
                            Iterator it1 = sqLeaseItemsLines.iterator();
                            while (it1.hasNext() && (invoiceHeader.getNextPeriodStartDate() == null
                                    || isIncludeNotActivityRelated)) {
                                SQLease sql = (SQLease) it1.next();
                                // A lease item without its own distribution point uses the one of
                                // its wearer employment.
                                DistributionPoint dip = sql.getDistributionPoint();
                                if (dip == null) {
                                    dip = sql.getWearerEmployment().getDistributionPoint();
                                }
                                if (costCenterBelongsToGroup(costCenters, dip.getCostCenter(),
                                        costCenterGroup.getID())) {
                                    it1.remove();
                                    ccLEASE.add(sql);
                                }
                            }
                        }
                        //Losses
                        ArrayList ccWinvLines = new ArrayList();
                        if (processedWINVLines != null) {
                            Iterator it1 = processedWINVLines.iterator();
                            while (it1.hasNext() && (invoiceHeader.getNextPeriodStartDate() == null
                                    || isIncludeNotActivityRelated)) {
                                WearerInventory wi = (WearerInventory) it1.next();
                                if (costCenterBelongsToGroup(costCenters,
                                        wi.getWearerEmployment().getDistributionPoint().getCostCenter(),
                                        costCenterGroup.getID())) {
                                    it1.remove();
                                    // A moved loss record is repointed from its original line to
                                    // the copy that line's link names. That is this group's copy
                                    // if the line had cost-center lines in the group, otherwise
                                    // the copy made for an earlier group. Each record is repointed
                                    // once, since it leaves the list here.
                                    wi.setLossChargeInvoiceLine(wi.getLossChargeInvoiceLine() != null
                                            ? wi.getLossChargeInvoiceLine().getSetNewInvoiceLineProduct()
                                            : null);
                                    ccWinvLines.add(wi);
                                }
                            }
                        }
                        //Losses Recoverables
                        ArrayList ccWinvLinesR = new ArrayList();
                        if (processedWINVLinesR != null) {
                            Iterator it1 = processedWINVLinesR.iterator();
                            while (it1.hasNext() && (invoiceHeader.getNextPeriodStartDate() == null
                                    || isIncludeNotActivityRelated)) {
                                WearerInventory wi = (WearerInventory) it1.next();
                                if (costCenterBelongsToGroup(costCenters,
                                        wi.getWearerEmployment().getDistributionPoint().getCostCenter(),
                                        costCenterGroup.getID())) {
                                    it1.remove();
                                    ccWinvLinesR.add(wi);
                                    wi.setLossChargeInvoiceLine(wi.getLossChargeInvoiceLine() != null
                                            ? wi.getLossChargeInvoiceLine().getSetNewInvoiceLineProduct()
                                            : null);
                                }
                            }
                        }

                        ArrayList ccWinvLinesDecrese = new ArrayList();
                        if (processedDecreaseWINV != null) {
                            Iterator it1 = processedDecreaseWINV.iterator();
                            while (it1.hasNext() && (invoiceHeader.getNextPeriodStartDate() == null
                                    || isIncludeNotActivityRelated)) {
                                WearerInventory wi = (WearerInventory) it1.next();
                                if (costCenterBelongsToGroup(costCenters,
                                        wi.getWearerEmployment().getDistributionPoint().getCostCenter(),
                                        costCenterGroup.getID())) {
                                    it1.remove();
                                    ccWinvLinesDecrese.add(wi);
                                    wi.setLossChargeInvoiceLine(wi.getLossChargeInvoiceLine() != null
                                            ? wi.getLossChargeInvoiceLine().getSetNewInvoiceLineProduct()
                                            : null);
                                }
                            }
                        }

                        //Losses Credits
                        ArrayList ccWinvCredits = new ArrayList();
                        if (processedWINVCredits != null) {
                            Iterator it1 = processedWINVCredits.iterator();
                            while (it1.hasNext() && (invoiceHeader.getNextPeriodStartDate() == null
                                    || isIncludeNotActivityRelated)) {
                                WearerInventoryCredit wic = (WearerInventoryCredit) it1.next();
                                if (costCenterBelongsToGroup(costCenters, wic.getCostCenter(),
                                        costCenterGroup.getID())) {
                                    it1.remove();
                                    ccWinvCredits.add(wic);
                                }
                            }
                        }

                        //SOIL updates
                        ArrayList ccSOIL = new ArrayList();
                        if (onSiteInventory != null && (invoiceHeader.getNextPeriodStartDate() == null || isIncludeNotActivityRelated)) {
                            Iterator it1 = onSiteInventory.iterator();
                            while (it1.hasNext()) {
                                OnSiteInventoryAdjustment onSite = (OnSiteInventoryAdjustment) it1.next();
                                if (costCenterBelongsToGroup(costCenters,
                                        onSite.getProductListPerDistribPoint().getDistributionPoint().getCostCenter(),
                                        costCenterGroup.getID())) {
                                    it1.remove();
                                    ccSOIL.add(onSite);
                                }
                            }
                        }

                        boolean createInvoice = (ccIH.getInvoiceLines() != null || databasecodeURM);

                        // A per-activity group that produced no invoice has its activities added
                        // to activitiesNotInvoiced.
                        if (!createInvoice && isInvoicePerActivity) {
                            Iterator activityIt = activityGroup.iterator();
                            if (activityIt != null) {
                                while (activityIt.hasNext()) {
                                    activitiesNotInvoiced.add(
                                            ((CustomerActivities) (activityIt.next())).getActivity());
                                }
                            }
                        }

                        //Losses POOL
                        ArrayList ccLOSSPOOL = new ArrayList();
                        // Loss entries are moved by cost-center id. Only the id is known, so a
                        // CostCenter is built around it for the group check. These two lists
                        // depend on isIncludeNotActivityRelated only, not on the next period start
                        // date.
                        if (uiLossCredit != null
                                && uiLossCredit.get(37) != null
                                && isIncludeNotActivityRelated) {
                            Iterator it1 = ((ArrayList) uiLossCredit.get(37)).
                                    iterator();
                            while (it1.hasNext()) {
                                UniqueItemLoss uil = (UniqueItemLoss) it1.next();

                                if (costCenterBelongsToGroup(costCenters, new CostCenter(uil.getCostCenterID()), costCenterGroup.getID())) {
                                    it1.remove();
                                    ccLOSSPOOL.add(uil);
                                }
                            }
                        }

                        //Losses CREDIT
                        ArrayList ccLOSSCREDIT = new ArrayList();
                        if (uiLossCredit != null
                                && uiLossCredit.get(38) != null
                                && isIncludeNotActivityRelated) {
                            Iterator it1 = ((ArrayList) uiLossCredit.get(38)).
                                    iterator();
                            while (it1.hasNext()) {
                                UniqueItemLoss uil = (UniqueItemLoss) it1.next();

                                if (costCenterBelongsToGroup(costCenters, new CostCenter(uil.getCostCenterID()), costCenterGroup.getID())) {
                                    it1.remove();
                                    ccLOSSCREDIT.add(uil);
                                }
                            }
                        }

                        // Stock charge lines and delivery dates are handed only to the group that
                        // contains the default cost center, so they are billed once; all other
                        // groups get null for them. The other shared lists (helper dates, transfer
                        // notes, visit dates and the like) go to every group unchanged.
                        if (createInvoice) {
                            InvoiceHeader generatedInvoice = createInvoice(proxyPL, logProcessing, logMissingPrices,
                                    invoiceType, ccIH, defaultCostCenter, ccDN, ccSoilTickets,
                                    ccCleanTickets, ccSHL, ccRL, ccOL, ccRSL, ccIL, ccMiscellaneousChargeLines,
                                    ccLEASE, costCenterBelongsToGroup(costCenters, defaultCostCenter,
                                            costCenterGroup.getID()) ? sqStockChargeLines : null, ccprintQueue,
                                    helperDates, noOfDeliveries, direct,
                                    transferDeliveryNotes, costCenterBelongsToGroup(costCenters, defaultCostCenter,
                                            costCenterGroup.getID()) ? deliveryDates : null,
                                    salesAndCreditNotesInvoiced, createSpecialChargeLines,
                                    createMinInvAmountLines, createTaxInvoiceLines, ccWinvLines,
                                    ccWinvCredits, financeCharges, ccCDNotes, ccCDNLines,
                                    ccPrintResidentialLabelLines, deliveryNotesCopy, visitDates,
                                    ccWinvLinesR, ccWinvLinesDecrese, ccClientDelNoteSpCharges,
                                    ccEL, alwaysAttachTaxes, deliveryDatesNoCorrTickets, simulationJob, ccSOIL,
                                    isEndOfYearInvoicing, createTransactions, settingStoreTestInvoiceJob,
                                    generateRevenueInvoices, ccLOSSPOOL, ccLOSSCREDIT, logFinalization,
                                    invoiceFinalization, gshForSalesOrderLinesInvoiced,
                                    gshForSalesOrderLineEmblemsInvoiced, deliveryNotesWithoutLines, ccCdpInvLines);
                            if (generatedInvoice != null) {
                                generatedInvoices.add(generatedInvoice);
                            }
                        }

                        // Finance charges go only to the first split that reaches this point;
                        // every later split receives null. This happens whether or not an invoice
                        // was created for that split.
                        financeCharges = null;
                    }

                } while (activityGroupIt != null && activityGroupIt.hasNext());
            }
            // After all groups, one minimum-invoice-amount line is made over all cost centers.
            // This is skipped when the customer wants the minimum per split group instead, and it
            // needs line type 17 to be defined.
            if (!invoiceHeader.getCustomer().isMinInvoicePerSplitGroup()
                    && createMinInvAmountLines && invoiceType == 1) {
                if (isInvoiceLineTypeDefined(17)) {
                    this.showDebugMessage(proxyPL, logProcessing, 1,
                            "Create MIN INVOICE AMOUNT Invoice Line For All CostCenters");
                    createMINInvoiceLinePerOneCostCenter(proxyPL, logProcessing, generatedInvoices, direct, invoiceHeader,
                            defaultCostCenter);
                }
            }
        } else {
            // Split level 2 makes one invoice per cost center in costCenters, and per activity
            // group when invoicing per activity. It runs the same steps as the group branch, but
            // each line is cut to its single cost-center line, and records are matched by equal
            // cost-center ID instead of group membership.
            if (invoiceHeader.getSplitLevel() == 2) {
                Iterator it = costCenters.iterator();
                while (it.hasNext()) {

                    Iterator activityGroupIt = null;
                    if (isInvoicePerActivity) {
                        activityGroupIt = custActivitiesGroups != null ? custActivitiesGroups.iterator() : null;
                    }

                    final CostCenter costCenter = (CostCenter) it.next();
                    // Same pass structure as the group branch: at least one pass, and every cost
                    // center combined with every activity group.
                    do {
                        final ArrayList activityGroup = isInvoicePerActivity
                                ? activityGroupIt != null ? (ArrayList) activityGroupIt.next() : null
                                : null;
                        boolean isIncludeNotActivityRelated = isInvoicePerActivity
                                ? verifyIncludeNotActivityRelated(proxyPL, logProcessing,
                                        activityGroup)
                                : true;

                        ArrayList ccCDNLines = new ArrayList();
                        ArrayList ccCDNotes = new ArrayList();
                        ArrayList ccPrintResidentialLabelLines = new ArrayList();
                        ArrayList ccClientDelNoteSpCharges = new ArrayList();
                        ArrayList ccMiscellaneousChargeLines = new ArrayList();
                        ArrayList ccCdpInvLines = new ArrayList();
                        ArrayList ccSoilTickets = null;
                        ArrayList ccCleanTickets = null;

                        invoiceHeader.setCustomerActivitiesInvoiced(activityGroup);

                        //Load Activity Reference - START
                        if (activityGroup != null && activityGroup.size() > 0) {
                            // Any non-empty activity group sets the reference from its first
                            // activity.
                            invoiceHeader.setActivityReference(
                                    ((CustomerActivities) activityGroup.get(0)).getActivityReference());
                        } else {
                            invoiceHeader.setActivityReference(null);
                        }
                        //Load Activity Reference - END

                        InvoiceHeader ccIH = (InvoiceHeader) invoiceHeader.makeCopy();
                        if (costCenter.getInvoiceAddress() != null) {
                            ccIH.setAddress(costCenter.getInvoiceAddress());
                        }
                        if (costCenter.getContactPerson() != null) {
                            ccIH.setContactPerson(costCenter.getContactPerson());
                        }
                        ccIH.setSplitUpCode(costCenter.getCode());
                        // Unlike a group invoice, this copy carries its cost center.
                        ccIH.setCostCenter(costCenter);
                        ccIH.setSplitUpDesc(costCenter.getDescription());

                        ccIH.setInvoiceLines(new ArrayList());
                        if (invoiceHeader.getInvoiceLines() != null) {
                            Iterator itLines = invoiceHeader.getInvoiceLines().iterator();
                            while (itLines.hasNext()) {
                                InvoiceLine invoiceLine = (InvoiceLine) itLines.next();
                                // Null when the line has no part for this cost center; such a line
                                // is skipped.
                                CostCenterInvoiceLine cci = getCostCenterInvoiceLine(
                                        invoiceLine.getAllCostCenterInvoiceLines(), costCenter);

                                ArrayList<InvoiceLineActivity> invoiceLineActivity_costCenter
                                        = getInvoiceLineActivity_CostCenter(invoiceLine.getAllInvoiceLineActivities(),
                                                costCenter);

                                final boolean isSoil = invoiceLine.getInvoiceLineType().getType() == 3
                                        || invoiceLine.getInvoiceLineType().getType() == 4;
                                final boolean isResVal = invoiceLine.getInvoiceLineType().getType() == 10;
                                final boolean isEmblem = invoiceLine.getInvoiceLineType().getType() == 12;

                                final boolean isEmblemRent = invoiceLine.getInvoiceLineType().getType() == 19;
                                final boolean isRepair = invoiceLine.getInvoiceLineType().getType() == 6;
                                final boolean isMiscellaneousCharge = invoiceLine.getInvoiceLineType().getType() == 15;
                                final boolean isInvoiceLineTypeToBeAdded
                                        = invoiceLine.getInvoiceLineType().getType() == 20
                                        || invoiceLine.getInvoiceLineType().getType() == 21
                                        || invoiceLine.getInvoiceLineType().getType() == 16;
                                boolean isAlreadyAdded = false;

                                if (cci != null) {
                                    InvoiceLine ccIL = (InvoiceLine) invoiceLine.makeCopy();
                                    ccIL.setAllCostCenterInvoiceLines(new ArrayList());
                                    ccIL.getAllCostCenterInvoiceLines().add(cci);
                                    ccIL.setAllCostCenterReportLines(getCostCenterReportLines(
                                            invoiceLine.getAllCostCenterReportLines(), costCenter));
                                    ccIL.setInvoiceHeader(ccIH);
                                    ccIL.setAllInvoiceLineActivities(invoiceLineActivity_costCenter);

                                    if (ccIL instanceof InvoiceLineProduct) { //Product
                                        InvoiceLineProduct ilp = (InvoiceLineProduct) ccIL;

                                        // Quantities and amount come straight from the one
                                        // cost-center line. Only the amount is rounded, to the
                                        // currency's invoice decimals.
                                        ilp.setBilledQty(cci.getQuantity());
                                        ilp.setDeliveredQty(cci.getDeliveredQuantity());
                                        ilp.setAmount(ABSUtil.round(cci.getAmount(),
                                                invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
                                        ((InvoiceLineProduct) invoiceLine).setSetNewInvoiceLineProduct(ilp);
                                        if (isInvoicePerActivity) {
                                            if (!isSoil && ilp.getProductGroup() != null
                                                    && findValueInArray(ilp.getProductGroup().getActivity(), activityGroup)
                                                    || (isSoil && ilp.getWeighingCategory() != null
                                                    && findValueInArray(ilp.getWeighingCategory().getActivity(),
                                                            activityGroup))) {
                                                if (ccIH.getInvoiceLines() == null) {
                                                    ccIH.setInvoiceLines(new ArrayList());
                                                }
                                                ccIH.getInvoiceLines().add(ccIL);
                                                isAlreadyAdded = true;
                                            }
                                            if (isEmblemRent || isRepair) {
                                                if (invoiceHeader.getNextPeriodStartDate() == null
                                                        || isIncludeNotActivityRelated) {
                                                    if (ccIH.getInvoiceLines() == null) {
                                                        ccIH.setInvoiceLines(new ArrayList());
                                                    }
                                                    ccIH.getInvoiceLines().add(ccIL);
                                                }
                                            }
                                        } else {
                                            if (ccIH.getInvoiceLines() == null) {
                                                ccIH.setInvoiceLines(new ArrayList());
                                            }
                                            if (isResVal) {
                                                if (!residualValueLineAlreadyExists(ccIL, ccIH.getInvoiceLines())) {
                                                    ccIH.getInvoiceLines().add(ccIL);
                                                }
                                            } else {
                                                ccIH.getInvoiceLines().add(ccIL);
                                            }

                                            isAlreadyAdded = true;
                                        }
                                    } else {
                                        if (isIncludeNotActivityRelated || isInvoiceLineTypeToBeAdded
                                                || ((isEmblem || isRepair || isMiscellaneousCharge)
                                                && invoiceHeader.getNextPeriodStartDate() == null)) {
                                            if (ccIH.getInvoiceLines() == null) {
                                                ccIH.setInvoiceLines(new ArrayList());
                                            }
                                            ccIH.getInvoiceLines().add(ccIL);
                                            isAlreadyAdded = true;

                                            InvoiceLineVarious ilv = (InvoiceLineVarious) ccIL;
                                            if (ilv.getInvoiceLineType().getType() == 12) {
                                                ilv.setBilledQty(cci.getQuantity());
                                            }
                                            ilv.setOverAmount(cci.getQuantity());
                                            ilv.setAmount(ABSUtil.round(cci.getAmount(),
                                            invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
                                        }
                                        if (hasSERVICECOSTS
                                                && invoiceLine.getInvoiceLineType().getType() == 28
                                                && !isAlreadyAdded) {
                                            if (ccIH.getInvoiceLines() == null) {
                                                ccIH.setInvoiceLines(new ArrayList());
                                            }
                                            ccIH.getInvoiceLines().add(ccIL);
                                        }
                                    }
                                    if (isResVal) {
                                        if ((invoiceHeader.getNextPeriodStartDate() == null
                                                || isIncludeNotActivityRelated) && !isAlreadyAdded) {
                                            if (ccIH.getInvoiceLines() == null) {
                                                ccIH.setInvoiceLines(new ArrayList());
                                            }
                                            ccIH.getInvoiceLines().add(ccIL);
                                        }
                                    }

                                    //Related CDNotes
                                    if (processedCDNLines != null && ccIH.getInvoiceLines().contains(ccIL)) {
                                        Iterator it1 = processedCDNLines.iterator();
                                        while (it1.hasNext()) {
                                            ClientDeliveryNoteLine cdnl = (ClientDeliveryNoteLine) it1.next();
                                            if (cdnl.getCostCenter().getID() == costCenter.getID()) {
                                                if (cdnl.getInvoiceLine().getTemporarDummyID() == invoiceLine.getTemporarDummyID()) {
                                                    it1.remove();
                                                    cdnl.setInvoiceLine(ccIL);
                                                    ccCDNLines.add(cdnl);
                                                }
                                            }
                                        }
                                    }

                                    //Related CDNote Specific Amount Lines
                                    if (cdNotes != null && ccIH.getInvoiceLines().contains(ccIL)) {
                                        Iterator it1 = cdNotes.iterator();
                                        while (it1.hasNext()) {
                                            ClientDeliveryNote cdn = (ClientDeliveryNote) it1.next();
                                            if (cdn.getCostCenter() != null && cdn.getCostCenter().getID() == costCenter.getID()) {
                                                if (cdn.getInvoiceLine() != null
                                                        && cdn.getInvoiceLine().getTemporarDummyID() == invoiceLine.getTemporarDummyID()) {
                                                    it1.remove();
                                                    cdn.setInvoiceLine(ccIL);
                                                    ccCDNotes.add(cdn);
                                                }
                                            }
                                        }
                                    }

                                    //Related print residential item lines

                                    if (printResidentialLabelLines != null
                                            && (invoiceHeader.getNextPeriodStartDate() == null
                                            || isIncludeNotActivityRelated)) {
                                        Iterator it1 = printResidentialLabelLines.iterator();
                                        while (it1.hasNext()) {
                                            PrintQueueResidentialItem pqri = (PrintQueueResidentialItem) it1.next();

                                            if (pqri.getCostCenter().getID() == costCenter.getID()) {

                                                if (pqri.getInvoiceLine().getTemporarDummyID() == invoiceLine.getTemporarDummyID()) {

                                                    it1.remove();
                                                    pqri.setInvoiceLine(ccIL);
                                                    ccPrintResidentialLabelLines.add(pqri);
                                                }
                                            }

                                        }
                                    }

                                    //Client Delivery Note Special Charges
                                    if (clientDelNoteSpCharges != null
                                            && (invoiceHeader.getNextPeriodStartDate() == null
                                            || isIncludeNotActivityRelated)) {
                                        Iterator it1 = clientDelNoteSpCharges.iterator();
                                        while (it1.hasNext()) {
                                            ClientDeliveryNoteSpecCharge clientdeliverynotespeccharge = (ClientDeliveryNoteSpecCharge) it1.
                                                    next();

                                            if (clientdeliverynotespeccharge.getCostCenter().getID() == costCenter.getID()) {
                                                if (clientdeliverynotespeccharge.getInvoiceLine().getTemporarDummyID() == invoiceLine.getTemporarDummyID()) {
                                                    it1.remove();
                                                    clientdeliverynotespeccharge.setInvoiceLine(ccIL);
                                                    ccClientDelNoteSpCharges.add(clientdeliverynotespeccharge);
                                                }
                                            }

                                        }
                                    }

                                    if (allCdpInvLines != null
                                            && invoiceLine.getInvoiceLineType().getType() == 32) {

                                        Iterator it1 = allCdpInvLines.iterator();
                                        while (it1.hasNext()) {
                                            CustomerDownPaymentInvLine cdpil = (CustomerDownPaymentInvLine) it1.
                                                    next();
                                            if (cdpil.getCustomerDownPayment() != null && cdpil.getCustomerDownPayment().getCostCenter().
                                                    getID() == costCenter.getID()) {
                                                // Every down-payment line of this cost center is
                                                // moved on the first type-32 line and kept in this
                                                // invoice's list, even when neither of its links
                                                // matches that line. Only a matching link is
                                                // repointed to the copy.
                                                it1.remove();
                                                if (cdpil.getCreditInvoiceLine() != null
                                                        && cdpil.getCreditInvoiceLine().getInvoiceLineSubType() == 1L
                                                        && cdpil.getCreditInvoiceLine().getTemporarDummyID() == invoiceLine.getTemporarDummyID()) {
                                                    cdpil.setCreditInvoiceLine(ccIL);
                                                } else {
                                                    if (cdpil.getInvoiceLine().getInvoiceLineSubType() == 0L
                                                            && cdpil.getInvoiceLine().getTemporarDummyID() == invoiceLine.getTemporarDummyID()) {
                                                        cdpil.setInvoiceLine(ccIL);
                                                    }
                                                }
                                                ccCdpInvLines.add(cdpil);
                                            }

                                        }
                                    }

                                    //Soil & Clean Tickets
                                    if (soilTickets != null) {
                                        // Here tickets are rebuilt for every line that has a
                                        // cost-center line, whether or not that line was added to
                                        // the invoice.
                                        Iterator it1 = soilTickets.iterator();
                                        ccSoilTickets = new ArrayList();

                                        while (it1.hasNext()) {
                                            WeighingTicket wt = (WeighingTicket) it1.next();

                                            WeighingTicket ccwt = (WeighingTicket) wt.makeCopy();
                                            ArrayList<WeighingTicketLine> wtls = wt.getWeighingTicketLines();
                                            ArrayList<WeighingTicketLine> ccwtls = new ArrayList();
                                            for (WeighingTicketLine wtl : wtls) {
                                                if (wtl.getDepartment().getCostCenter().getID() == costCenter.getID()) {
                                                    ccwtls.add(wtl);
                                                }
                                            }

                                            if (ccwtls.size() > 0) {
                                                ccwt.setWeighingTicketLines(ccwtls);
                                                ccSoilTickets.add(ccwt);
                                            }
                                        }

                                    }

                                    if (cleanTickets != null) {
                                        Iterator it1 = cleanTickets.iterator();
                                        ccCleanTickets = new ArrayList();

                                        while (it1.hasNext()) {
                                            WeighingTicket wt = (WeighingTicket) it1.next();

                                            WeighingTicket ccwt = (WeighingTicket) wt.makeCopy();
                                            ArrayList<WeighingTicketLine> wtls = wt.getWeighingTicketLines();
                                            ArrayList<WeighingTicketLine> ccwtls = new ArrayList();
                                            for (WeighingTicketLine wtl : wtls) {
                                                if (wtl.getDepartment().getCostCenter().getID() == costCenter.getID()) {
                                                    ccwtls.add(wtl);
                                                }
                                            }

                                            if (ccwtls.size() > 0) {
                                                ccwt.setWeighingTicketLines(ccwtls);
                                                ccCleanTickets.add(ccwt);
                                            }
                                        }
                                    }

                                }
                            }
                        }

                        // Same test per cost center: at least one line, databasecodeURM, or the
                        // minimum invoice per split group.
                        if ((ccIH.getInvoiceLines() != null && ccIH.getInvoiceLines().size() != 0) || databasecodeURM
                                || invoiceHeader.getCustomer().isMinInvoicePerSplitGroup()) {
                            //Delivery Notes List
                            ArrayList ccDN = new ArrayList();
                            if (deliveryNotes != null) {
                                Iterator it1 = deliveryNotes.iterator();
                                while (it1.hasNext()) {
                                    PackingNote pn = (PackingNote) it1.next();
                                    pdDistributionPoint.load(pn.getDistributionPoint());
                                    if (pn.getDistributionPoint().getCostCenter().getID() == costCenter.getID()) {
                                        it1.remove();
                                        ccDN.add(pn);
                                    }
                                }
                            }

                            //Print Lable Lines
                            ArrayList ccprintQueue = new ArrayList();
                            if (printLabelLines != null) {
                                Iterator it1 = printLabelLines.iterator();
                                while (it1.hasNext()) {
                                    PrintQueue printQueue = (PrintQueue) it1.next();

                                    CostCenter cc = null;
                                    if (printQueue.getWearerEmployment() != null) {
                                        cc = printQueue.getWearerEmployment().getDistributionPoint().getCostCenter();
                                    } else {
                                        cc = defaultCostCenter;
                                    }

                                    // Print queue items without wearer employment, and charges
                                    // without a cost center below, count for the default cost
                                    // center.
                                    if (cc.getID() == costCenter.getID()) {
                                        it1.remove();
                                        ccprintQueue.add(printQueue);
                                    }
                                }
                            }

                            //Miscellaneous Charge Lines
                            if (miscLines != null && (invoiceHeader.getNextPeriodStartDate() == null
                                    || isIncludeNotActivityRelated)) {

                                Iterator it1 = miscLines.iterator();
                                while (it1.hasNext()) {
                                    MiscellaneousCharge msc = (MiscellaneousCharge) it1.next();

                                    CostCenter cc = null;

                                    if (msc.getCostCenter() != null) {
                                        cc = msc.getCostCenter();
                                    } else {
                                        cc = defaultCostCenter;
                                    }

                                    if (cc.getID() == costCenter.getID()) {
                                        it1.remove();
                                        ccMiscellaneousChargeLines.add(msc);
                                    }

                                }
                            }

                            //Sales History Lines
                            ArrayList ccSHL = new ArrayList();
                            if (salesHistoryLines != null && (invoiceHeader.getNextPeriodStartDate() == null
                                    || isIncludeNotActivityRelated)) {
                                Iterator it1 = salesHistoryLines.iterator();
                                while (it1.hasNext()) {
                                    GarmentSalesHistory shl = (GarmentSalesHistory) it1.next();
                                    if (shl.getDistributionPoint().getCostCenter().getID() == costCenter.getID()) {
                                        it1.remove();
                                        ccSHL.add(shl);
                                    }
                                }
                            }

                            //Repair Lines
                            ArrayList ccRL = new ArrayList();
                            if (repairLines != null && (invoiceHeader.getNextPeriodStartDate() == null
                                    || isIncludeNotActivityRelated)) {
                                Iterator it1 = repairLines.iterator();
                                while (it1.hasNext()) {
                                    RepairHistory shl = (RepairHistory) it1.next();
                                    if (shl.getDistributionPoint().getCostCenter().getID() == costCenter.getID()) {
                                        it1.remove();
                                        ccRL.add(shl);
                                    }
                                }
                            }

                            //Out of Circulation Lines
                            ArrayList ccOL = new ArrayList();
                            if (outOfCircLines != null && (invoiceHeader.getNextPeriodStartDate() == null
                                    || isIncludeNotActivityRelated)) {
                                Iterator it1 = outOfCircLines.iterator();
                                while (it1.hasNext()) {
                                    OutOfCirculationHistory shl = (OutOfCirculationHistory) it1.next();
                                    if (shl.getDistributionPoint().getCostCenter().getID() == costCenter.getID()) {
                                        it1.remove();
                                        ccOL.add(shl);
                                    }
                                }
                            }

                            //Restocking Lines
                            ArrayList ccRSL = new ArrayList();
                            if (restockingLines != null && (invoiceHeader.getNextPeriodStartDate() == null
                                    || isIncludeNotActivityRelated)) {
                                Iterator it1 = restockingLines.iterator();
                                while (it1.hasNext()) {
                                    OutOfCirculationHistory shl = (OutOfCirculationHistory) it1.next();
                                    if (shl.getDistributionPoint().getCostCenter().getID() == costCenter.getID()) {
                                        it1.remove();
                                        ccRSL.add(shl);
                                    }
                                }
                            }

                            //Issue Lines
                            ArrayList ccIL = new ArrayList();
                            if (issueLines != null) {
                                Iterator it1 = issueLines.iterator();
                                while (it1.hasNext() && (invoiceHeader.getNextPeriodStartDate() == null
                                        || isIncludeNotActivityRelated)) {
                                    IssueHistory shl = (IssueHistory) it1.next();
                                    if (shl.getDistributionPoint().getCostCenter().getID() == costCenter.getID()) {
                                        it1.remove();
                                        ccIL.add(shl);
                                    }
                                }
                            }
                            //Emblem Lines
                            ArrayList ccEL = new ArrayList();
                            if (emblemHistories != null) {
                                Iterator it1 = emblemHistories.iterator();
                                while (it1.hasNext() && (invoiceHeader.getNextPeriodStartDate() == null
                                        || isIncludeNotActivityRelated)) {
                                    EmblemHistory shl = (EmblemHistory) it1.next();
                                    if (shl.getDistributionPoint().getCostCenter().getID() == costCenter.getID()) {
                                        it1.remove();
                                        ccEL.add(shl);
                                    }
                                }
                            }

                            ArrayList ccLEASE = new ArrayList();
                            if (sqLeaseItemsLines != null) {
                                Iterator it1 = sqLeaseItemsLines.iterator();
                                while (it1.hasNext() && (invoiceHeader.getNextPeriodStartDate() == null
                                        || isIncludeNotActivityRelated)) {
                                    SQLease sql = (SQLease) it1.next();
                                    DistributionPoint dip = sql.getDistributionPoint();
                                    if (dip == null) {
                                        dip = sql.getWearerEmployment().getDistributionPoint();
                                    }
                                    if (dip.getCostCenter().getID() == costCenter.getID()) {
                                        it1.remove();
                                        ccLEASE.add(sql);
                                    }
                                }
                            }
                            //Losses
                            ArrayList ccWinvLines = new ArrayList();
                            if (processedWINVLines != null) {
                                Iterator it1 = processedWINVLines.iterator();
                                while (it1.hasNext() && (invoiceHeader.getNextPeriodStartDate() == null
                                        || isIncludeNotActivityRelated)) {
                                    WearerInventory wi = (WearerInventory) it1.next();
                                    if (wi.getWearerEmployment().getDistributionPoint().getCostCenter().getID() == costCenter.
                                            getID()) {
                                        it1.remove();
                                        wi.setLossChargeInvoiceLine(wi.getLossChargeInvoiceLine() != null
                                                ? wi.getLossChargeInvoiceLine().getSetNewInvoiceLineProduct()
                                                : null);
                                        ccWinvLines.add(wi);
                                    }
                                }
                            }

                            ArrayList ccWinvLinesR = new ArrayList();
                            if (processedWINVLinesR != null) {
                                Iterator it1 = processedWINVLinesR.iterator();
                                while (it1.hasNext() && (invoiceHeader.getNextPeriodStartDate() == null
                                        || isIncludeNotActivityRelated)) {
                                    WearerInventory wi = (WearerInventory) it1.next();
                                    if (wi.getWearerEmployment().getDistributionPoint().getCostCenter().getID() == costCenter.
                                            getID()) {
                                        it1.remove();
                                        ccWinvLinesR.add(wi);
                                        wi.setLossChargeInvoiceLine(wi.getLossChargeInvoiceLine() != null
                                                ? wi.getLossChargeInvoiceLine().getSetNewInvoiceLineProduct()
                                                : null);
                                    }
                                }
                            }

                            ArrayList ccWinvLinesDecrese = new ArrayList();
                            if (processedDecreaseWINV != null) {
                                Iterator it1 = processedDecreaseWINV.iterator();
                                while (it1.hasNext() && (invoiceHeader.getNextPeriodStartDate() == null
                                        || isIncludeNotActivityRelated)) {
                                    WearerInventory wi = (WearerInventory) it1.next();
                                    if (wi.getWearerEmployment().getDistributionPoint().getCostCenter().getID() == costCenter.
                                            getID()) {
                                        it1.remove();
                                        ccWinvLinesDecrese.add(wi);
                                        wi.setLossChargeInvoiceLine(wi.getLossChargeInvoiceLine() != null
                                                ? wi.getLossChargeInvoiceLine().getSetNewInvoiceLineProduct()
                                                : null);
                                    }
                                }
                            }

                            //Losses Credits
                            ArrayList ccWinvCredits = new ArrayList();
                            if (processedWINVCredits != null) {
                                Iterator it1 = processedWINVCredits.iterator();
                                while (it1.hasNext() && (invoiceHeader.getNextPeriodStartDate() == null
                                        || isIncludeNotActivityRelated)) {
                                    WearerInventoryCredit wic = (WearerInventoryCredit) it1.next();
                                    if (wic.getCostCenter().getID() == costCenter.getID()) {
                                        it1.remove();
                                        ccWinvCredits.add(wic);
                                    }
                                }
                            }

                            //SOIL updates
                            ArrayList ccSOIL = new ArrayList();
                            if (onSiteInventory != null && (invoiceHeader.getNextPeriodStartDate() == null || isIncludeNotActivityRelated)) {
                                Iterator it1 = onSiteInventory.iterator();
                                while (it1.hasNext()) {
                                    OnSiteInventoryAdjustment onSite = (OnSiteInventoryAdjustment) it1.next();
                                    if (onSite.getProductListPerDistribPoint().getDistributionPoint().getCostCenter().
                                            getID() == costCenter.getID()) {
                                        it1.remove();
                                        ccSOIL.add(onSite);
                                    }
                                }
                            }

                            boolean createInvoice = (ccIH.getInvoiceLines() != null || databasecodeURM);

                            if (!createInvoice && isInvoicePerActivity && activitiesNotInvoiced != null) {
                                Iterator activityIt = activityGroup.iterator();

                                if (activityIt != null) {
                                    while (activityIt.hasNext()) {
                                        activitiesNotInvoiced.add(
                                                ((CustomerActivities) (activityIt.next())).getActivity());
                                    }
                                }
                            }

                            // For direct invoicing the stop is replaced by the first stop of this
                            // customer and cost center on the route. The route is passed as -1
                            // when the header has no route control. If no stop is found, the
                            // copied stop is kept.
                            if (direct) {
                                Stop correctStop = pdStop.getFirstStopForCostCenter(
                                        ccIH.getCustomer().getID(),
                                        costCenter.getID(),
                                        ccIH.getRouteControl() != null
                                                ? ccIH.getRouteControl().getID()
                                                : -1L);
                                if (correctStop != null) {
                                    ccIH.setStop(correctStop);
                                }
                            }

                            //Losses POOL
                            ArrayList ccLOSSPOOL = new ArrayList();
                            // Here loss entries match directly on the cost-center id.
                            if (uiLossCredit != null
                                    && uiLossCredit.get(37) != null
                                    && isIncludeNotActivityRelated) {
                                Iterator it1 = ((ArrayList) uiLossCredit.get(37)).
                                        iterator();
                                while (it1.hasNext()) {
                                    UniqueItemLoss uil = (UniqueItemLoss) it1.next();
                                    if (uil.getCostCenterID() == costCenter.getID()) {
                                        it1.remove();
                                        ccLOSSPOOL.add(uil);
                                    }
                                }
                            }

                            //Losses CREDIT
                            ArrayList ccLOSSCREDIT = new ArrayList();
                            if (uiLossCredit != null
                                    && uiLossCredit.get(38) != null
                                    && isIncludeNotActivityRelated) {
                                Iterator it1 = ((ArrayList) uiLossCredit.get(38)).
                                        iterator();
                                while (it1.hasNext()) {
                                    UniqueItemLoss uil = (UniqueItemLoss) it1.next();
                                    if (uil.getCostCenterID() == costCenter.getID()) {
                                        it1.remove();
                                        ccLOSSCREDIT.add(uil);
                                    }
                                }
                            }

                            if (createInvoice) {
                                // Stock charge lines and delivery dates go only to the default
                                // cost center's invoice. Here the invoice's own cost center is
                                // passed where the group branch passes the default one.
                                InvoiceHeader generatedInvoice = createInvoice(proxyPL, logProcessing, logMissingPrices,
                                        invoiceType, ccIH, costCenter, ccDN, ccSoilTickets,
                                        ccCleanTickets, ccSHL, ccRL, ccOL, ccRSL, ccIL, ccMiscellaneousChargeLines,
                                        ccLEASE, costCenter.getID() == defaultCostCenter.getID() ? sqStockChargeLines
                                                : null, ccprintQueue,
                                        helperDates, noOfDeliveries, direct,
                                        transferDeliveryNotes, costCenter.getID() == defaultCostCenter.getID() ? deliveryDates
                                                : null, salesAndCreditNotesInvoiced, createSpecialChargeLines,
                                        createMinInvAmountLines, createTaxInvoiceLines, ccWinvLines,
                                        ccWinvCredits, financeCharges, ccCDNotes, ccCDNLines,
                                        ccPrintResidentialLabelLines, deliveryNotesCopy, visitDates,
                                        ccWinvLinesR, ccWinvLinesDecrese, ccClientDelNoteSpCharges, ccEL,
                                        alwaysAttachTaxes, deliveryDatesNoCorrTickets, simulationJob, ccSOIL,
                                        isEndOfYearInvoicing, createTransactions, settingStoreTestInvoiceJob,
                                        generateRevenueInvoices, ccLOSSPOOL, ccLOSSCREDIT, logFinalization,
                                        invoiceFinalization, gshForSalesOrderLinesInvoiced,
                                        gshForSalesOrderLineEmblemsInvoiced, deliveryNotesWithoutLines, ccCdpInvLines);
                                if (generatedInvoice != null) {
                                    generatedInvoices.add(generatedInvoice);
                                }
                            }

                            // Same rule per cost center: only the first cost center that passes
                            // the test above gets the finance charges.
                            financeCharges = null;

                        }
                    } while (activityGroupIt != null && activityGroupIt.hasNext());
                }

                // Same as for groups, but also skipped whenever processedWINVCredits was passed.
                if (processedWINVCredits == null && !invoiceHeader.getCustomer().isMinInvoicePerSplitGroup()
                        && createMinInvAmountLines
                        && invoiceType == 1) {
                    if (isInvoiceLineTypeDefined(17)) {
                        this.showDebugMessage(proxyPL, logProcessing, 1,
                                "Create MIN INVOICE AMOUNT Invoice Line For All CostCenters");
                        createMINInvoiceLinePerOneCostCenter(proxyPL, logProcessing, generatedInvoices, direct,
                                invoiceHeader, defaultCostCenter);
                    }
                }

            } else { // no cost center split

                // Without a cost-center split: with per-activity invoicing and a groups list,
                // there is one invoice per activity group, built from copies of the header.
                // Otherwise the header itself is invoiced once with all lists as passed.
                Iterator activityGroupIt = null;

                if (isInvoicePerActivity && custActivitiesGroups != null) {
                    activityGroupIt = (Iterator) custActivitiesGroups.iterator();
                }

                // When custActivitiesGroups is non-null but empty, nothing is invoiced in this
                // branch. The while body never runs, and the single-invoice path below is not
                // taken.
                if (activityGroupIt != null) {
                    while (activityGroupIt.hasNext()) {
                        // isInvoicePerActivity is always true inside this loop, since the iterator
                        // is only created in that case.
                        final ArrayList activityGroup = isInvoicePerActivity
                                ? (ArrayList) activityGroupIt.next()
                                : null;
                        boolean isIncludeNotActivityRelated = isInvoicePerActivity
                                ? verifyIncludeNotActivityRelated(proxyPL, logProcessing,
                                        activityGroup)
                                : true;
                        ArrayList ccCDNLines = new ArrayList();
                        ArrayList ccCDNotes = new ArrayList();

                        ArrayList ccOutOfCircLines = new ArrayList();
                        ArrayList ccIssueLines = new ArrayList();
                        ArrayList ccEmblemHistories = new ArrayList();
                        ArrayList ccRestockingLines = new ArrayList();
                        ArrayList ccPrintLabelLines = new ArrayList();
                        ArrayList ccRepairLines = new ArrayList();
                        ArrayList ccMiscLines = new ArrayList();
                        ArrayList ccPrintResidentialLabelLines = new ArrayList();
                        ArrayList ccClientDelNoteSpCharges = new ArrayList();
                        ArrayList ccCdpInvLines = new ArrayList();
                        invoiceHeader.setCustomerActivitiesInvoiced(activityGroup);

                        //Load Activity Reference - START
                        if (activityGroup != null && activityGroup.size() > 0) {
                            invoiceHeader.setActivityReference(
                                    ((CustomerActivities) activityGroup.get(0)).getActivityReference());
                        } else {
                            invoiceHeader.setActivityReference(null);
                        }
                        //Load Activity Reference - END

                        InvoiceHeader ccIH = (InvoiceHeader) invoiceHeader.makeCopy();
                        // Stays null unless a soil line of this group matched ticket lines. It is
                        // passed as the soil tickets and clean tickets are passed as null, since
                        // both kinds were merged into weighingTickets.
                        ArrayList ticketsPerInvoice = null;
                        ArrayList weighingTickets = null;

                        if (soilTickets != null || cleanTickets != null) {
                            weighingTickets = new ArrayList();
                        }

                        if (soilTickets != null) {
                            weighingTickets.addAll(soilTickets);
                        }
                        if (cleanTickets != null) {
                            weighingTickets.addAll(cleanTickets);
                        }

                        // The loss lists under keys 37 and 38 are passed whole, not split. The
                        // same list objects go to every activity group that includes non-activity
                        // records.
                        ArrayList ccLOSSPOOL = null;
                        ArrayList ccLOSSCREDIT = null;

                        if (uiLossCredit != null
                                && uiLossCredit.get(37) != null
                                && isIncludeNotActivityRelated) {
                            ccLOSSPOOL = (ArrayList) uiLossCredit.get(37);
                        }
                        if (uiLossCredit != null
                                && uiLossCredit.get(38) != null
                                && isIncludeNotActivityRelated) {
                            ccLOSSCREDIT = (ArrayList) uiLossCredit.get(38);
                        }

                        if (invoiceHeader.getInvoiceLines() != null) {
                            Iterator itLines = invoiceHeader.getInvoiceLines().iterator();
                            while (itLines.hasNext()) {
                                InvoiceLine invoiceLine = (InvoiceLine) itLines.next();

                                // A copy is made for every line but kept only when one of the
                                // steps below adds it. Lines are not cut down here, so the copy
                                // keeps the original cost-center lines, quantities and amounts.
                                InvoiceLine ccIL = (InvoiceLine) invoiceLine.makeCopy();

                                final boolean isSoil = invoiceLine.getInvoiceLineType().getType() == 3
                                        || invoiceLine.getInvoiceLineType().getType() == 4;
                                final boolean isResVal = invoiceLine.getInvoiceLineType().getType() == 10;
                                final boolean isEmblem = invoiceLine.getInvoiceLineType().getType() == 12;

                                final boolean isEmblemRent = invoiceLine.getInvoiceLineType().getType() == 19;
                                final boolean isRepair = invoiceLine.getInvoiceLineType().getType() == 6;
                                final boolean isResidentialLabel = invoiceLine.getInvoiceLineType().getType() == 27;
                                final boolean isMiscellaneousCharge = invoiceLine.getInvoiceLineType().getType() == 15;
                                // This branch also adds types 23 and 11 to the always-added set
                                // used by the split branches.
                                final boolean isInvoiceLineTypeToBeAdded
                                        = invoiceLine.getInvoiceLineType().getType() == 23
                                        || invoiceLine.getInvoiceLineType().getType() == 11
                                        || invoiceLine.getInvoiceLineType().getType() == 20
                                        || invoiceLine.getInvoiceLineType().getType() == 21
                                        || invoiceLine.getInvoiceLineType().getType() == 16;

                                ccIL.setInvoiceHeader(ccIH);

                                if (ccIL instanceof InvoiceLineProduct) { //Product
                                    // The original line is pointed at this copy, and the loss
                                    // records repointed after the line loop pick it up from there.
                                    InvoiceLineProduct ilp = (InvoiceLineProduct) ccIL;

                                    ((InvoiceLineProduct) invoiceLine).setSetNewInvoiceLineProduct(ilp);

                                    if (isInvoicePerActivity) {
                                        if (!isSoil && ilp.getProductGroup() != null
                                                && findValueInArray(ilp.getProductGroup().getActivity(), activityGroup)
                                                || (isSoil && ilp.getWeighingCategory() != null
                                                && findValueInArray(ilp.getWeighingCategory().getActivity(),
                                                        activityGroup))) {

                                            if (ccIH.getInvoiceLines() == null) {
                                                ccIH.setInvoiceLines(new ArrayList());
                                            }
                                            ccIH.getInvoiceLines().add(ccIL);

                                            // Only soil lines collect ticket lines.
                                            // ilp.getWeighingCategory() is non-null here, because
                                            // a soil line only gets into this block through the
                                            // second half of the test above. For each ticket, the
                                            // lines whose weighing category equals this line's
                                            // category move into a new per-invoice ticket and are
                                            // removed from the original ticket. This changes the
                                            // ticket objects the caller passed in, so a ticket
                                            // line lands on one invoice only, and later activity
                                            // groups see the tickets without it.
                                            if (isSoil && weighingTickets != null) {
                                                //Loop from Weighing tickets
                                                Iterator itWT = weighingTickets.iterator();
                                                while (itWT.hasNext()) {
                                                    WeighingTicket wt = (WeighingTicket) itWT.next();
                                                    // The per-invoice ticket carries the original's ID,
                                                    // number and dates, plus only the matched lines,
                                                    // whose IDs are also listed separately.
                                                    WeighingTicket wtPerInvoice = new WeighingTicket();
                                                    wtPerInvoice.setID(wt.getID());

                                                    //Loop from Weighing Ticket Lines
                                                    Iterator itWTLines = wt.getWeighingTicketLines().iterator();
                                                    while (itWTLines.hasNext()) {
                                                        WeighingTicketLine wtLine = (WeighingTicketLine) itWTLines.next();
                                                        if (wtLine.getWeighingCategory().getID()
                                                                == ilp.getWeighingCategory().getID()) {
                                                            if (wtPerInvoice.getWeighingTicketLines() == null) {
                                                                wtPerInvoice.setWeighingTicketLines(new ArrayList());
                                                            }
                                                            if (wtPerInvoice.getWeighingTicketLinesIds() == null) {
                                                                wtPerInvoice.setWeighingTicketLinesIds(new ArrayList());
                                                            }
                                                            if (ticketsPerInvoice == null) {
                                                                ticketsPerInvoice = new ArrayList();
                                                            }

                                                            wtPerInvoice.getWeighingTicketLines().add(wtLine);
                                                            wtPerInvoice.getWeighingTicketLinesIds().add(wtLine.getID());
                                                            itWTLines.remove();
                                                        }
                                                    }

                                                    wtPerInvoice.setTicketNumber(wt.getTicketNumber());
                                                    wtPerInvoice.setWeighingDate(wt.getWeighingDate());
                                                    wtPerInvoice.setDeliveryDate(wt.getDeliveryDate());
                                                    //If there are tickets and lines, then they can be added to the list
                                                    if (wtPerInvoice.getWeighingTicketLines() != null
                                                            && wtPerInvoice.getWeighingTicketLines().size() > 0) {
                                                        // ticketsPerInvoice was created when the first line
                                                        // was matched, so it is non-null whenever this line
                                                        // is reached.
                                                        ticketsPerInvoice.add(wtPerInvoice);
                                                    }
                                                }
                                            }
                                        }
                                        if (isEmblemRent || isRepair) {
                                            if (invoiceHeader.getNextPeriodStartDate() == null
                                                    || isIncludeNotActivityRelated) {
                                                if (ccIH.getInvoiceLines() == null) {
                                                    ccIH.setInvoiceLines(new ArrayList());
                                                }
                                                ccIH.getInvoiceLines().add(ccIL);
                                            }
                                        }

                                    } else {
                                        if (ccIH.getInvoiceLines() == null) {
                                            ccIH.setInvoiceLines(new ArrayList());
                                        }
                                        ccIH.getInvoiceLines().add(ccIL);
                                    }
                                } else {
                                    // Non-product emblem lines are added whenever the next-period
                                    // condition allows, regardless of activity.
                                    if (isEmblem) {
                                        if (invoiceHeader.getNextPeriodStartDate() == null
                                                || isIncludeNotActivityRelated) {
                                            if (ccIH.getInvoiceLines() == null) {
                                                ccIH.setInvoiceLines(new ArrayList());
                                            }
                                            ccIH.getInvoiceLines().add(ccIL);
                                            // Each of these history lists goes whole to the first
                                            // invoice that takes an emblem line with the matching
                                            // sub type: 9 takes issueLines, 10 emblemHistories, 12
                                            // restockingLines and 11 printLabelLines. The
                                            // parameter is then set to null, so later activity
                                            // groups start with an empty list for it.
                                            if (invoiceLine.getInvoiceLineSubType() == 9L) {
                                                ccIssueLines = issueLines;
                                                issueLines = null;
                                            }
                                            if (invoiceLine.getInvoiceLineSubType() == 10L) {
                                                ccEmblemHistories = emblemHistories;
                                                emblemHistories = null;
                                            }
                                            if (invoiceLine.getInvoiceLineSubType() == 12L) {
                                                ccRestockingLines = restockingLines;
                                                restockingLines = null;
                                            }
                                            if (invoiceLine.getInvoiceLineSubType() == 11L) {
                                                ccPrintLabelLines = printLabelLines;
                                                printLabelLines = null;
                                            }
                                        }
                                    }
                                    if (hasSERVICECOSTS
                                            && invoiceLine.getInvoiceLineType().getType() == 28) {
                                        if (ccIH.getInvoiceLines() == null) {
                                            ccIH.setInvoiceLines(new ArrayList());
                                        }
                                        ccIH.getInvoiceLines().add(ccIL);
                                    }
                                    if (isRepair && (invoiceHeader.getNextPeriodStartDate() == null
                                            || isIncludeNotActivityRelated)) {
                                        if (ccIH.getInvoiceLines() == null) {
                                            ccIH.setInvoiceLines(new ArrayList());
                                        }
                                        ccIH.getInvoiceLines().add(ccIL);
                                        // Repair history goes whole with the first repair line
                                        // taken. The parameter is then nulled, so later activity
                                        // groups get none.
                                        ccRepairLines = repairLines;
                                        repairLines = null;
                                    }
                                }
                                if (isResVal && (invoiceHeader.getNextPeriodStartDate() == null
                                        || isIncludeNotActivityRelated)) {
                                    if (ccIH.getInvoiceLines() == null) {
                                        ccIH.setInvoiceLines(new ArrayList());
                                    }
                                    ccIH.getInvoiceLines().add(ccIL);
                                    // Out-of-circulation lines go whole with the first residual
                                    // value line taken, and later activity groups get none.
                                    ccOutOfCircLines = outOfCircLines;
                                    outOfCircLines = null;
                                }
                                if (isMiscellaneousCharge) {
                                    if (invoiceHeader.getNextPeriodStartDate() == null
                                            || isIncludeNotActivityRelated) {
                                        if (ccIH.getInvoiceLines() == null) {
                                            ccIH.setInvoiceLines(new ArrayList());
                                        }
                                        ccIH.getInvoiceLines().add(ccIL);
                                        // Miscellaneous charges go whole with the first
                                        // miscellaneous charge line taken, and later activity
                                        // groups get none.
                                        ccMiscLines = miscLines;

                                        miscLines = null;
                                    }
                                }

                                //Related CDNotes
                                if (processedCDNLines != null && ccIH.getInvoiceLines().contains(ccIL)) {
                                    // Without a split, client delivery note lines and notes are
                                    // matched by the line's temporary ID alone.
                                    Iterator it1 = processedCDNLines.iterator();
                                    while (it1.hasNext()) {
                                        ClientDeliveryNoteLine cdnl = (ClientDeliveryNoteLine) it1.next();

                                        if (cdnl.getInvoiceLine().getTemporarDummyID() == invoiceLine.getTemporarDummyID()) {
                                            it1.remove();
                                            cdnl.setInvoiceLine(ccIL);
                                            ccCDNLines.add(cdnl);
                                        }
                                    }
                                }

                                //Related CDNote Specific Amount Lines
                                if (cdNotes != null && ccIH.getInvoiceLines().contains(ccIL)) {
                                    Iterator it1 = cdNotes.iterator();
                                    while (it1.hasNext()) {
                                        ClientDeliveryNote cdn = (ClientDeliveryNote) it1.next();

                                        if (cdn.getInvoiceLine() != null
                                                && cdn.getInvoiceLine().getTemporarDummyID() == invoiceLine.getTemporarDummyID()) {
                                            it1.remove();
                                            cdn.setInvoiceLine(ccIL);
                                            ccCDNotes.add(cdn);
                                        }
                                    }
                                }

                                //Print Residential Labels
                                if (isResidentialLabel && printResidentialLabelLines != null
                                        && (invoiceHeader.getNextPeriodStartDate() == null
                                        || isIncludeNotActivityRelated)) {
                                    // Only lines flagged as residential labels are added here and
                                    // bring residential label records with them.
                                    if (ccIH.getInvoiceLines() == null) {
                                        ccIH.setInvoiceLines(new ArrayList());
                                    }
                                    ccIH.getInvoiceLines().add(ccIL);

                                    Iterator it1 = printResidentialLabelLines.iterator();
                                    while (it1.hasNext()) {
                                        PrintQueueResidentialItem pqri = (PrintQueueResidentialItem) it1.next();

                                        if (pqri.getInvoiceLine().getTemporarDummyID() == invoiceLine.getTemporarDummyID()) {

                                            it1.remove();
                                            pqri.setInvoiceLine(ccIL);
                                            ccPrintResidentialLabelLines.add(pqri);
                                        }
                                    }
                                }

                                //Client Delivery Note Special Charges
                                if (clientDelNoteSpCharges != null
                                        && (invoiceHeader.getNextPeriodStartDate() == null
                                        || isIncludeNotActivityRelated)) {
                                    Iterator it1 = clientDelNoteSpCharges.iterator();

                                    while (it1.hasNext()) {
                                        ClientDeliveryNoteSpecCharge clientdeliverynotespeccharge = (ClientDeliveryNoteSpecCharge) it1.
                                                next();

                                        if (clientdeliverynotespeccharge.getInvoiceLine().getTemporarDummyID() == invoiceLine.getTemporarDummyID()) {

                                            it1.remove();
                                            clientdeliverynotespeccharge.setInvoiceLine(ccIL);
                                            ccClientDelNoteSpCharges.add(clientdeliverynotespeccharge);
                                        }
                                    }
                                }

                                //Other invoice line types that are always taken over
                                if (isInvoiceLineTypeToBeAdded
                                        && (invoiceHeader.getNextPeriodStartDate() == null
                                        || isIncludeNotActivityRelated)) {
                                    // The line is added whenever the next-period condition allows.
                                    if (ccIH.getInvoiceLines() == null) {
                                        ccIH.setInvoiceLines(new ArrayList());
                                    }
                                    ccIH.getInvoiceLines().add(ccIL);
                                }

                                // Without a split, down-payment lines follow any line that landed
                                // on the invoice, not only type 32.
                                if (allCdpInvLines != null
                                        && ccIH.getInvoiceLines().contains(ccIL)) {
                                    Iterator it1 = allCdpInvLines.iterator();
                                    while (it1.hasNext()) {
                                        CustomerDownPaymentInvLine cdpil = (CustomerDownPaymentInvLine) it1.
                                                next();

                                        if (cdpil.getCreditInvoiceLine() != null
                                                && cdpil.getCreditInvoiceLine().getTemporarDummyID() == invoiceLine.getTemporarDummyID()
                                                && cdpil.getCreditInvoiceLine().getInvoiceLineSubType() == 1L) {
                                            it1.remove();
                                            cdpil.setCreditInvoiceLine(ccIL);
                                            ccCdpInvLines.add(cdpil);
                                        } else {
                                            if (cdpil.getInvoiceLine() != null
                                                    && cdpil.getInvoiceLine().getTemporarDummyID() == invoiceLine.getTemporarDummyID()
                                                    && cdpil.getInvoiceLine().getInvoiceLineSubType() == 0L) {
                                                it1.remove();
                                                cdpil.setInvoiceLine(ccIL);
                                                ccCdpInvLines.add(cdpil);
                                            }
                                        }
                                    }
                                }
                            }

                            // After the line loop, loss records are repointed to the copy named by
                            // their line's link. These records are not moved: all of them stay in
                            // the caller's lists and are passed whole to the invoice, and the
                            // repointing runs again for every activity group.
                            if (processedWINVLines != null) {
                                Iterator it1 = processedWINVLines.iterator();
                                while (it1.hasNext()) {
                                    WearerInventory wi = (WearerInventory) it1.next();
                                    wi.setLossChargeInvoiceLine(wi.getLossChargeInvoiceLine() != null
                                            ? wi.getLossChargeInvoiceLine().getSetNewInvoiceLineProduct()
                                            : null);
                                }
                            }

                            if (processedWINVLinesR != null) {
                                Iterator it1 = processedWINVLinesR.iterator();
                                while (it1.hasNext()) {
                                    WearerInventory wi = (WearerInventory) it1.next();
                                    wi.setLossChargeInvoiceLine(wi.getLossChargeInvoiceLine() != null
                                            ? wi.getLossChargeInvoiceLine().getSetNewInvoiceLineProduct()
                                            : null);
                                }
                            }

                            if (processedDecreaseWINV != null) {
                                Iterator it1 = processedDecreaseWINV.iterator();
                                while (it1.hasNext()) {
                                    WearerInventory wi = (WearerInventory) it1.next();
                                    wi.setLossChargeInvoiceLine(wi.getLossChargeInvoiceLine() != null
                                            ? wi.getLossChargeInvoiceLine().getSetNewInvoiceLineProduct()
                                            : null);
                                }
                            }
                        }

                        // A group whose copy got no line list produces no invoice. Its activities
                        // go into activitiesNotInvoiced, when that set exists, and the loop moves
                        // on to the next group. activityGroup cannot be null here, because this
                        // loop only runs when invoicing per activity.
                        if (ccIH.getInvoiceLines() == null) {
                            if (activitiesNotInvoiced != null) {
                                Iterator activityIt = activityGroup.iterator();

                                if (activityIt != null) {
                                    while (activityIt.hasNext()) {
                                        activitiesNotInvoiced.add(
                                                ((CustomerActivities) (activityIt.next())).getActivity());
                                    }
                                }
                            }
                            // Skips the removal at the end of the loop, so this group stays in
                            // custActivitiesGroups.
                            continue;
                        }
                        // Apart from the per-group lists built above, this invoice gets the lists
                        // as passed. Delivery notes, sales history, lease items, stock charges,
                        // losses and the rest are not split per activity group. Clean tickets are
                        // null because they were merged into ticketsPerInvoice.
                        InvoiceHeader generatedInvoice = createInvoice(proxyPL, logProcessing, logMissingPrices,
                                invoiceType, ccIH, defaultCostCenter, deliveryNotes, ticketsPerInvoice,
                                null, salesHistoryLines, ccRepairLines, ccOutOfCircLines,
                                ccRestockingLines, ccIssueLines, ccMiscLines, sqLeaseItemsLines,
                                sqStockChargeLines, ccPrintLabelLines, helperDates, noOfDeliveries, direct,
                                transferDeliveryNotes, deliveryDates, salesAndCreditNotesInvoiced, createSpecialChargeLines,
                                createMinInvAmountLines, createTaxInvoiceLines, processedWINVLines,
                                processedWINVCredits, financeCharges, ccCDNotes, ccCDNLines,
                                ccPrintResidentialLabelLines, deliveryNotesCopy, visitDates,
                                processedWINVLinesR, processedDecreaseWINV, ccClientDelNoteSpCharges, ccEmblemHistories,
                                alwaysAttachTaxes, deliveryDatesNoCorrTickets, simulationJob, onSiteInventory,
                                isEndOfYearInvoicing, createTransactions, settingStoreTestInvoiceJob,
                                generateRevenueInvoices, ccLOSSPOOL, ccLOSSCREDIT, logFinalization,
                                invoiceFinalization, gshForSalesOrderLinesInvoiced,
                                gshForSalesOrderLineEmblemsInvoiced, deliveryNotesWithoutLines, allCdpInvLines);
                        if (generatedInvoice != null) {
                            generatedInvoices.add(generatedInvoice);
                        }

                        // Activity groups that were invoiced are removed from the caller's
                        // custActivitiesGroups. Groups skipped by the continue above stay in it.
                        activityGroupIt.remove();
                    }
                } else {
                    // With no split at all, the caller's header is invoiced directly with every
                    // list as passed. A key 37 or 38 missing from uiLossCredit passes null.
                    InvoiceHeader generatedInvoice = createInvoice(proxyPL, logProcessing, logMissingPrices,
                            invoiceType, invoiceHeader, defaultCostCenter, deliveryNotes, soilTickets,
                            cleanTickets, salesHistoryLines, repairLines, outOfCircLines, restockingLines,
                            issueLines, miscLines, sqLeaseItemsLines, sqStockChargeLines, printLabelLines,
                            helperDates, noOfDeliveries, direct, transferDeliveryNotes, deliveryDates,
                            salesAndCreditNotesInvoiced, createSpecialChargeLines, createMinInvAmountLines,
                            createTaxInvoiceLines, processedWINVLines, processedWINVCredits, financeCharges,
                            cdNotes, processedCDNLines, printResidentialLabelLines, deliveryNotesCopy, visitDates,
                            processedWINVLinesR, processedDecreaseWINV, clientDelNoteSpCharges, emblemHistories,
                            alwaysAttachTaxes, deliveryDatesNoCorrTickets, simulationJob, onSiteInventory,
                            isEndOfYearInvoicing, createTransactions, settingStoreTestInvoiceJob,
                            generateRevenueInvoices, (uiLossCredit != null ? (ArrayList) uiLossCredit.get(37) : null),
                            (uiLossCredit != null ? (ArrayList) uiLossCredit.get(38) : null),
                            logFinalization, invoiceFinalization, gshForSalesOrderLinesInvoiced,
                            gshForSalesOrderLineEmblemsInvoiced, deliveryNotesWithoutLines, allCdpInvLines);
                    if (generatedInvoice != null) {
                        generatedInvoices.add(generatedInvoice);
                    }
                }
            }
        }

        // When run from the invoice job, the new invoices are also appended to invoiceCreated.
        if (isRunFromInvoiceJob && generatedInvoices != null && invoiceCreated != null) {
            invoiceCreated.addAll(generatedInvoices);
        }

        return generatedInvoices;
    }

}
