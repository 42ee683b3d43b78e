package obvatia.bl.billing;

import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.CustomerDownPaymentInvLine;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.delivery.WeighingTicket;
import obvatia.bl.delivery.WeighingTicketLine;
import obvatia.bl.garment.SQItemInCirculation;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Activity;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.dal.Transaction;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup its own instance, so fields such as firstInvoiceCreated and
 * the last-run SQ dates are not shared between runs.
 */
@Service
@Scope("prototype")
public class InvoiceGenerator extends InvoiceGenerator_Rent {

    /**
     * Holds the first invoice created in per-activity mode. Assigned only while null.
     */
    protected InvoiceHeader firstInvoiceCreated;
    /**
     * Receives the activities of per-activity customers that produced no lines. It is filled only
     * when the caller has set it.
     */
    protected Set activitiesNotInvoiced;

    /**
     * Reads every billable source for the enabled line types, builds the lines on one header, then
     * saves it, rolls back, or hands it to createInvoices. Returns the created headers, the
     * unsaved header in forecast or simulation runs, or null when nothing was returned.
     */
    private final ArrayList processCustomer(
            ProxyCallbackProgressListener proxyPL,
            Customer customer,
            BusinessUnit invoiceBU,
            Date invoiceDate,
            Cluster cluster,
            Date fromDateInAdvance,
            Date toDateInAdvance,
            boolean generateInAdvanceLines,
            Date startDate,
            Date endDate,
            int invoiceType,
            ArrayList helperDates,
            ArrayList visitDates,
            int noOfDeliveries,
            ArrayList customerActivities,
            ScheduledProcessLogFile logProcessing,
            ScheduledProcessLogFile logMissingPrices,
            boolean tgForecastGen,
            boolean onlySales,
            int startYearCorrections,
            int startWeekCorrections,
            int endYearCorrections,
            int endWeekCorrections,
            Date startDateCorrections,
            Date endDateCorrections,
            boolean pwbCustomers,
            int pwbSelection,
            ArrayList costCenters,
            CostCenter defaultCostCenter,
            ArrayList plpcLines,
            ArrayList wcpcLines,
            boolean simulationJob,
            InvoiceFrequency invoiceFrequency,
            Boolean isEndOfYearInvoicing,
            boolean usePrevSQ,
            boolean settingStoreTestInvoiceJob,
            boolean generateRevenueInvoices,
            RouteControl rc,
            RouteStop routeStop,
            Stop stop,
            ScheduledProcessLogFile logFinalization,
            InvoiceFinalization invoiceFinalization)
            throws Exception {

        // For each invoice generated we create a new dummy ID
        crtTemporarDummyID = 1L;

        ArrayList onSiteInventoryForUpdate = new ArrayList();

        // Hanle split per invoice options
        ArrayList custActivities = null;
        // When element 1 is a list, the argument is a wrapper. Element 1 holds the activities, and
        // element 0 is the Boolean checked before print label lines are read in per-activity mode.
        // A null, single-element or plain list is used as the activity list itself.
        if (customerActivities == null || customerActivities.size() <= 1 || !(customerActivities.get(1) instanceof ArrayList)) {
            custActivities = customerActivities;
        } else {
            custActivities = (ArrayList) customerActivities.get(1);
        }

        // Hanle PWB invoice options
        if (pwbCustomers && pwbSelection == 1) {
            // A PWB-only selection forces invoice type 4. Every RENT, EMBLEMRENT, LOCKER_RENT and
            // SERVICE COSTS step below requires type 1, so none of them run for it.
            invoiceType = 4;
        }

        // The invoice address falls back to the debtor's, and the extra names come from the same
        // source as the address. A frequency argument overrides the customer's own frequency.
        InvoiceHeader invoiceHeader = createInvoiceHeader(customer, customer.getInvoiceAddress() != null ? customer.getInvoiceAddress() : customer.getDebtor().getInvoiceAddress(),
                invoiceFrequency != null ? invoiceFrequency : customer.getInvoiceFrequency(), rc, routeStop, stop, invoiceBU, invoiceType, startDate, endDate, invoiceDate, cluster,
                customer.getInvoiceAddress() != null ? customer.getExtraname1() : customer.getDebtor().getExtraname1(), customer.getInvoiceAddress() != null ? customer.getExtraname2() : customer.getDebtor()
                        .getExtraname2(), generateRevenueInvoices);
        // The header records the split level as passed, including 4. The customer object is then
        // changed from 4 to 2, and the caller keeps that change.
        invoiceHeader.setSplitLevel(customer.getSplitInvoices());
        if (customer.getSplitInvoices() == 4) {
            customer.setSplitInvoices(2);
        }

        if (customer.getCustomerResidentialSettings() != null) {
            // The residential flag copies pwbSelection only when residential settings are already
            // on the customer. Otherwise it is 0.
            invoiceHeader.setContainResidentialService(pwbSelection);
        } else {
            invoiceHeader.setContainResidentialService(0);
        }

        // pwbSelection 0 reads only non-PWB data, 1 only PWB data, and 2 both. Any other value
        // reads neither, leaving only the ungated steps.
        boolean includeOther = ((pwbSelection == 0) || (pwbSelection == 2));
        boolean includePWB = ((pwbSelection == 1) || (pwbSelection == 2));

        if (forCompanySTE) {
            fillRouteInfoForSTE(proxyPL, logProcessing, invoiceHeader);
        }

        // Get the list of correction invoice lines if applicable
        ArrayList correctionInvoiceLines = null;

        if (fromDateInAdvance != null) {
            invoiceHeader.setShouldGetInAdvanceLines(generateInAdvanceLines);
            invoiceHeader.setNextPeriodStartDate(fromDateInAdvance);
            invoiceHeader.setNextPeriodEndDate(toDateInAdvance);
            // start year and start/end week of the next period
            int nextPeriodStartYear = ABSUtil.getYearNumberOfWeek(fromDateInAdvance);
            int nextPeriodStartWeek = ABSUtil.getWeekNumber(fromDateInAdvance);
            int nextPeriodEndWeek = ABSUtil.getWeekNumber(toDateInAdvance);

            // BNL rule for frequencies 110 to 170, excluding 115 and monthly-price frequencies,
            // with rent period 1 or 2. Day 7 is treated as the end of the week. The start week
            // comes from the week end on or after fromDateInAdvance. The end week comes from the
            // week end before toDateInAdvance, so a partial last week is not counted. For example,
            // an end date on day 3 minus 3 days lands on day 7 of the previous week.
            if (isCustomerBNL
                    && customer.getInvoiceFrequency().getID() >= 110L && customer.getInvoiceFrequency().getID() <= 170L
                    && customer.getInvoiceFrequency().getID() != 115L
                    && !isMonthlyPrice1(customer.getInvoiceFrequency().getID())
                    && (customer.getRentPeriod() == 1 || customer.getRentPeriod() == 2)) {
                int dayOfWeekStartDate = ABSUtil.getABSDayOfWeek(fromDateInAdvance);
                if (dayOfWeekStartDate == 7) {
                    nextPeriodStartWeek = ABSUtil.getWeekNumber(fromDateInAdvance);
                } else {
                    nextPeriodStartWeek = ABSUtil.getWeekNumber(ABSUtil.getDatePlusDays(fromDateInAdvance, (7 - dayOfWeekStartDate)));
                }
                int dayOfWeekEndDate = ABSUtil.getABSDayOfWeek(toDateInAdvance);
                if (dayOfWeekEndDate == 7) {
                    nextPeriodEndWeek = ABSUtil.getWeekNumber(toDateInAdvance);
                } else {
                    nextPeriodEndWeek = ABSUtil.getWeekNumber(ABSUtil.getDatePlusDays(toDateInAdvance, -dayOfWeekEndDate));
                }
            }

            // The week count always runs to the last week end before toDateInAdvance, using the
            // start year of fromDateInAdvance. It can therefore differ from the nextPeriodEndWeek
            // stored below when the BNL rule has not moved it.
            Date previousEndOfWeek = ABSUtil.getPrevEndOfWeekBeforeDate(toDateInAdvance);
            int nextEndYear = ABSUtil.getYearNumberOfWeek(previousEndOfWeek);
            int nextEndWeek = ABSUtil.getWeekNumber(previousEndOfWeek);
            int noOfWeeksInBetween = ABSUtil.getNoWeeksInBetween(nextPeriodStartYear, nextPeriodStartWeek, nextEndYear, nextEndWeek);

            invoiceHeader.setNextPeriodStartWeek(nextPeriodStartWeek);
            invoiceHeader.setNextPeriodEndWeek(nextPeriodEndWeek);
            invoiceHeader.setNextPeriodNoWeeks(noOfWeeksInBetween);
            // Correction lines are read after the next-period fields are set on the header,
            // because the query takes the header as its only input.
            correctionInvoiceLines = pdInvoiceLine.getInvoiceLinesCorrection(invoiceHeader);
        }

        ArrayList oldPlpcLines = null;
        ArrayList wInvLines = null;
        ArrayList wearerInventories = null;
        ArrayList processedWINVLines = new ArrayList();
        ArrayList processedWINVLinesR = new ArrayList();
        ArrayList processedDecreaseWinv = new ArrayList();
        ArrayList lossPriceLists = null;

        // Loss data is read only for non-PWB type 9 invoices. Both wearer inventory lists stay
        // null unless the customer is charged loss charges.
        if (includeOther && isInvoiceLineTypeDefined(9)) {

            if (hasInvoicePerActivity && customer.isSplitInvoicesPerActivity()) {

                oldPlpcLines = pdProductListPerCustomer.getPLPCForLossChargesToInvoice(customer, endDate, plantLanguage.getID(), custActivities);
                if (customer.isChargeLossCharge()) {
                    wInvLines = pdWearerInventory.getOldWearerInvOrWithReplacedItemsToInvoice(customer.getID(), invoiceHeader.getEndDate(), weeksWarnLossCharge, custActivities);

                    wearerInventories = pdWearerInventory.getWearerInvToInvoice(customer.getID(), invoiceHeader.getEndDate(), true, custActivities, true);
                }

            } else {
                oldPlpcLines = pdProductListPerCustomer.getPLPCForLossChargesToInvoice(customer, endDate, plantLanguage.getID());
                if (customer.isChargeLossCharge()) {
                    wInvLines = pdWearerInventory.getOldWearerInvOrWithReplacedItemsToInvoice(customer.getID(), invoiceHeader.getEndDate(), weeksWarnLossCharge);

                    ArrayList noFilterPerActivities = null;
                    wearerInventories = pdWearerInventory.getWearerInvToInvoice(customer.getID(), invoiceHeader.getEndDate(), true, noFilterPerActivities, true);
                }
            }

            // oldPlpcLines must be non-null here. Loss lines are created in comparator order.
            Collections.sort(oldPlpcLines, new AbstractInvoiceGenerator_OldMechanism.MyPLPCComparator());

            showDebugMessage(proxyPL, logProcessing, 2, "Number of OLD PLPC lines=" + oldPlpcLines.size());
            if (wInvLines != null) {
                showDebugMessage(proxyPL, logProcessing, 2, "Number of OLD WINV lines=" + wInvLines.size());
            }
            if (wearerInventories != null) {
                showDebugMessage(proxyPL, logProcessing, 2, "Number of WINV for OLD PLPC lines=" + wearerInventories.size());
            }

            lossPriceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 3, invoiceHeader.getEndDate(), true);
        }

        // Helper dates are week ends. The window runs from 6 days before the first one to the last
        // one, so a single date D gives the 7 days ending on D. With no helper dates, the window
        // ends one day before it starts.
        Date fromDateStartWeek = startDate;
        Date toDateEndWeek = ABSUtil.getDatePlusDays(startDate, -1);
        if (helperDates.size() > 0) {
            fromDateStartWeek = ABSUtil.getDatePlusDays((Date) helperDates.get(0), -6);
            toDateEndWeek = (Date) helperDates.get(helperDates.size() - 1);
        }
        // Frequency 115 and monthly-price frequencies bill up to the invoice end date rather than
        // the last helper week end.
        if (customer.getInvoiceFrequency().getID() == 115L || isMonthlyPrice1(customer.getInvoiceFrequency().getID())) {
            toDateEndWeek = invoiceHeader.getEndDate();
        }

        // Max-item lines use their own end date. For BDE outside in-advance runs, it reaches the
        // invoice end when the end date falls at or after the ABS equivalent of Java day 5.
        Date toDateEndWeekMaxItem = toDateEndWeek;
        // BDE - rent is for a full week if the invoice date is part of the last week
        if (hasBDE) {
            if ((invoiceHeader.getNextPeriodStartDate() == null) && (ABSUtil.getABSDayOfWeek(invoiceHeader.getEndDate()) >= ABSUtil.fromJavaToABSDayOfWeek(5))) {
                toDateEndWeekMaxItem = invoiceHeader.getEndDate();
            }
        }

        // Retrive the last year & week for which a SQItem was undertaken for
        // the processed invoices
        if (fromDateInAdvance != null && generateInAdvanceLines) {
            // The in-advance SQ queries below read the lastYear and lastWeek fields. When this
            // call is skipped, they are read with whatever values those fields already hold.
            determineLastRunSQDates(proxyPL, logProcessing, invoiceBU, fromDateStartWeek, invoiceHeader.getEndDate(), true, true, true, usePrevSQ);
        }

        ArrayList sqItemLines = null;
        ArrayList sqSetLines = null;
        ArrayList sqWearerLines = null;
        ArrayList sqMaxItemLines = null;
        ArrayList sqMatInCirculationLines = null;

        ArrayList sqItemLinesForInAdvance = null;
        ArrayList sqMatInCirculationLinesForAdvance = null;

        // Sub type 2 belongs to both lists, so it is read whichever list is chosen.
        ArrayList sqSubTypesReferenceOrCombined = new ArrayList();
        sqSubTypesReferenceOrCombined.add(Integer.valueOf(1));
        sqSubTypesReferenceOrCombined.add(Integer.valueOf(2));
        ArrayList sqSubTypesRegularOrCombined = new ArrayList();
        sqSubTypesRegularOrCombined.add(Integer.valueOf(0));
        sqSubTypesRegularOrCombined.add(Integer.valueOf(2));

        // SQ items feed RENT (1), EMBLEMRENT (19), INSURANCE (11) and SERVICE COSTS (28).
        if (includeOther
                && (isInvoiceLineTypeDefined(1)
                || isInvoiceLineTypeDefined(19)
                || isInvoiceLineTypeDefined(11)
                || isInvoiceLineTypeDefined(28))) {

            if (hasInvoicePerActivity && customer.isSplitInvoicesPerActivity()) {
                sqItemLines = pdSQItemInCirculation.getLinesToInvoiceForCustomer_OLD(invoiceHeader.getCustomer().getID(),
                        checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1L, fromDateStartWeek, toDateEndWeek, -1, -1, sqSubTypesRegularOrCombined, custActivities);

                if (fromDateInAdvance != null) {
                    sqItemLinesForInAdvance = pdSQItemInCirculation.getLinesToInvoiceForCustomer_OLD(invoiceHeader.getCustomer().getID(), checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID()
                            : -1L, null, null, lastYearSQItemsInCirculation, lastWeekSQItemsInCirculation, useReferenceSQItems ? sqSubTypesReferenceOrCombined : sqSubTypesRegularOrCombined, custActivities);
                }
            } else {
                sqItemLines = pdSQItemInCirculation.getLinesToInvoiceForCustomer_OLD(invoiceHeader.getCustomer().getID(), checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1L, fromDateStartWeek, toDateEndWeek, -1, -1, sqSubTypesRegularOrCombined);

                // This field is reset only in the non-split branch. In per-activity mode it keeps
                // the value from earlier customers, including in the log line below.
                useSQItemFromPreviousWeek = false;
                // Get the currrent date and time of the system
                Date currentDate = new Date(System.currentTimeMillis());

                // True only when exactly one week end falls between now and the invoice end date,
                // and the invoice end date is still after today.
                boolean isRouteMovedToNextWeek = ((ABSUtil.getNoWeeksEndsInBetween(currentDate, invoiceHeader.getEndDate()) == 1) && (ABSUtil.compareSQLDates(invoiceHeader.getEndDate(), currentDate) > 0));
                // noOfWeeksOfSQNotInvoiced is the week-number gap between the previous invoice's
                // end date and its creation timestamp. For example, a previous invoice ending in
                // week 12 and created in week 11 gives 1. The search start is then moved back 7
                // days per such week from the previous invoice's start. With no previous invoice,
                // the gap is 0 and the search starts one week before this invoice's start.
                int noOfWeeksOfSQNotInvoiced = previousIH != null ? (ABSUtil.getWeekNumber(previousIH.getEndDate()) - ABSUtil.getWeekNumber(previousIH.getCreationTimestamp())) : 0;
                Date startDateOfSearch = previousIH != null ? ABSUtil.getDatePlusDays(previousIH.getStartDate(), -7 * noOfWeeksOfSQNotInvoiced) : ABSUtil.getDatePlusDays(
                        invoiceHeader.getStartDate(), -7);
                boolean isRouteInvoiceWithOneWeekBeforeSoNoSQOnThatWeek = (noOfWeeksOfSQNotInvoiced > 0);

                // Direct invoicing of all services: add the sq items of the
                // weeks not yet invoiced
                if (directInvoiceAllServices && (invoiceHeader.getNextPeriodEndDate() == null) && (isRouteMovedToNextWeek || isRouteInvoiceWithOneWeekBeforeSoNoSQOnThatWeek)) {

                    // The range is shifted back again by the same number of weeks. With a gap of 1
                    // it runs from 14 days before the previous invoice's start to 7 days before
                    // endDate. With no previous invoice, only isRouteMovedToNextWeek can lead
                    // here, and the range is one week before the invoice start up to endDate.
                    ArrayList<SQItemInCirculation> arPreviousWeek = pdSQItemInCirculation.getLinesToInvoiceForCustomer_OLD(invoiceHeader.getCustomer().getID(),
                            checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1L,
                            ABSUtil.getDatePlusDays(startDateOfSearch, -7 * noOfWeeksOfSQNotInvoiced),
                            ABSUtil.getDatePlusDays(endDate, -7 * noOfWeeksOfSQNotInvoiced),
                            -1,
                            -1,
                            sqSubTypesRegularOrCombined);

                    // Only the first returned line is checked. The previous-week lines are added
                    // only when its status quo date is later than the previous invoice's creation
                    // date (date comparison) or its timestamp (millisecond comparison). Otherwise
                    // the lines are treated as already billed.
                    if ((arPreviousWeek != null) && !arPreviousWeek.isEmpty() && (arPreviousWeek.get(0) != null) && ((previousIH == null) || (ABSUtil.compareSQLDates(previousIH.getCreationTimestamp(),
                                    arPreviousWeek.get(0).getStatusQuoHeader().getStatusQuoDate()) < 0) || (ABSUtil.compareLongs(previousIH.getTimestamp().getTime(),
                            arPreviousWeek.get(0).getStatusQuoHeader().getStatusQuoDate().getTime()) < 0))) {

                        // the sq items for the previous week belong to this invoice
                        sqItemLines.addAll(arPreviousWeek);

                        useSQItemFromPreviousWeek = true;
                    }

                }

                // Last week SQ Items in Circulation
                if (fromDateInAdvance != null) {
                    sqItemLinesForInAdvance = pdSQItemInCirculation.getLinesToInvoiceForCustomer_OLD(invoiceHeader.getCustomer().getID(),
                            checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1L, null, null,
                            lastYearSQItemsInCirculation, lastWeekSQItemsInCirculation, useReferenceSQItems ? sqSubTypesReferenceOrCombined : sqSubTypesRegularOrCombined);

                }
            }

            showDebugMessage(proxyPL, logProcessing, 3, "SQItemInCirculation: " + sqItemLines.size() + " lines found, start date: " + fromDateStartWeek + " to date " + toDateEndWeek + (useSQItemFromPreviousWeek ? " useSQItemFromPreviousWeek" : ""));
        }

        if (includeOther && (isInvoiceLineTypeDefined(1) || isInvoiceLineTypeDefined(19))) {
            if (hasInvoicePerActivity && customer.isSplitInvoicesPerActivity()) {
                sqSetLines = pdSQSetInCirculation.getLinesToInvoiceForCustomer(invoiceHeader.getCustomer().getID(), checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1L, fromDateStartWeek, toDateEndWeek, custActivities);
            } else {
                sqSetLines = pdSQSetInCirculation.getLinesToInvoiceForCustomer(invoiceHeader.getCustomer().getID(), checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1L, fromDateStartWeek, toDateEndWeek);
            }

            // When nothing is found in the window and usePrevSQ is set, the set lines are read
            // again without dates and without the activity filter.
            if (usePrevSQ && (sqSetLines == null || sqSetLines.size() == 0)) {
                sqSetLines = pdSQSetInCirculation.getLinesToInvoiceForCustomer(invoiceHeader.getCustomer().getID(), checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1L, null, null, null);
            } else {
                showDebugMessage(proxyPL, logProcessing, 3, "SQSetInCirculation: " + sqSetLines.size() + " lines found, start date: " + fromDateStartWeek + " to date " + toDateEndWeek);
            }
        }

        // SQ wearer lines feed rent for garment rent specifications 6 and 7, and locker rent (20).
        if (includeOther
                && ((isInvoiceLineTypeDefined(1) && (customer.getGarmentRentSpecification() == 6 || customer.getGarmentRentSpecification() == 7)) || isInvoiceLineTypeDefined(20))) {
            sqWearerLines = pdSQWearer.getLinesToInvoiceForCustomer(invoiceHeader.getCustomer().getID(), checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1L, fromDateStartWeek, toDateEndWeek);
            showDebugMessage(proxyPL, logProcessing, 3, "SQWearer: " + sqWearerLines.size() + " lines found, start date: " + fromDateStartWeek + " to date " + toDateEndWeek);
        }

        // Mat lines are read only when an in-advance period was set on the header.
        if (includeOther && isInvoiceLineTypeDefined(1) && (invoiceHeader.getNextPeriodStartDate() != null)) {
            if (hasInvoicePerActivity && customer.isSplitInvoicesPerActivity()) {
                sqMatInCirculationLines = pdSQMatInCirculation.getLinesToInvoiceForCustomer(invoiceHeader.getCustomer().getID(), checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1L,
                        fromDateStartWeek, toDateEndWeek, -1, -1, sqSubTypesRegularOrCombined, custActivities);

                sqMatInCirculationLinesForAdvance = pdSQMatInCirculation.getLinesToInvoiceForCustomer(invoiceHeader.getCustomer().getID(), checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID()
                        : -1L, null, null, lastYearSQMats, lastWeekSQMats, useReferenceSQMats ? sqSubTypesReferenceOrCombined : sqSubTypesRegularOrCombined, custActivities);
            } else {
                sqMatInCirculationLines = pdSQMatInCirculation.getLinesToInvoiceForCustomer(invoiceHeader.getCustomer().getID(), checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1L,
                        fromDateStartWeek, toDateEndWeek, -1, -1, sqSubTypesRegularOrCombined);

                sqMatInCirculationLinesForAdvance = pdSQMatInCirculation.getLinesToInvoiceForCustomer(invoiceHeader.getCustomer().getID(), checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID()
                        : -1L, null, null, lastYearSQMats, lastWeekSQMats, useReferenceSQMats ? sqSubTypesReferenceOrCombined : sqSubTypesRegularOrCombined);
            }
            showDebugMessage(proxyPL, logProcessing, 3, "SQMatsInCirculationLines: " + sqMatInCirculationLines.size() + " lines found, start date: " + fromDateStartWeek + " to date " + toDateEndWeek);
        }

        // Max-item lines exist only with BDE or RENTBASEDONMAX and use the max-item end date.
        if ((hasBDE || hasRENTBASEDONMAX) && includeOther && isInvoiceLineTypeDefined(1)) {
            if (hasInvoicePerActivity && customer.isSplitInvoicesPerActivity()) {
                sqMaxItemLines = pdSQMaxItemInCirculation.getLinesToInvoiceForCustomer(
                        invoiceHeader.getCustomer().getID(),
                        checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1L,
                        fromDateStartWeek, toDateEndWeekMaxItem, custActivities);
            } else {
                sqMaxItemLines = pdSQMaxItemInCirculation.getLinesToInvoiceForCustomer(
                        invoiceHeader.getCustomer().getID(),
                        checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1L,
                        fromDateStartWeek, toDateEndWeekMaxItem);
            }
            showDebugMessage(proxyPL, logProcessing, 3, "SQMaxItemInCirculationLines: " + sqMaxItemLines.size() + " lines found, start date: " + fromDateStartWeek + " to date " + toDateEndWeekMaxItem);
        }

        ArrayList deliveryNotes = null;
        ArrayList deliveryNotesWihoutLines = new ArrayList();
        ArrayList transferDeliveryNotes = new ArrayList();
        // Copies of the delivery notes, together with their lines
        ArrayList deliveryNotesCopy = new ArrayList();
        if (includeOther && (isInvoiceLineTypeDefined(16)
                || isInvoiceLineTypeDefined(1)
                || isInvoiceLineTypeDefined(2)
                || isInvoiceLineTypeDefined(4)
                || isInvoiceLineTypeDefined(3)
                || (isInvoiceLineTypeDefined(5) && !onlySales))) {

            if (hasInvoicePerActivity && customer.isSplitInvoicesPerActivity()) {
                deliveryNotes = findDeliveryNotesToInvoice(customer, invoiceType, startDate, endDate, invoiceBU, tgForecastGen, custActivities);
            } else {
                // When in-advance lines are generated, the search may start on
                // the day before the first day of the week
                Date startDateForDN = startDate;
                if (forCompanyLLG && generateInAdvanceLines
                        && (ABSUtil.getABSDayOfWeek(startDate) < ABSUtil.fromJavaToABSDayOfWeek(1))
                        && invoiceHeader.getNextPeriodStartDate() != null) {
                    startDateForDN = ABSUtil.getDatePlusDays(ABSUtil.getDateFirstDayOfWeek(startDate), -1);
                }

                deliveryNotes = findDeliveryNotesToInvoice(customer, invoiceType, startDateForDN, endDate, invoiceBU, tgForecastGen);
            }

            showDebugMessage(proxyPL, logProcessing, 1, "Number of Delivery Notes=" + deliveryNotes.size());

            // copy the packing notes together with their lines
            if (deliveryNotes != null && deliveryNotes.size() != 0) {
                Iterator deliveryNotesIt = deliveryNotes.iterator();
                while (deliveryNotesIt.hasNext()) {
                    PackingNote oldDN = (PackingNote) deliveryNotesIt.next();
                    PackingNote dn = (PackingNote) oldDN.makeCopy();
                    if (oldDN.getAllPackingNoteLines() != null) {
                        dn.setAllPackingNoteLines((ArrayList) oldDN.getAllPackingNoteLines().clone());
                    }
                    deliveryNotesCopy.add(dn);
                }
            }

            // search for DeliveryNotes without lines
            if (deliveryNotes != null) {

                Iterator itDN = deliveryNotes.iterator();

                while (itDN.hasNext()) {
                    PackingNote packingNote = (PackingNote) itDN.next();
                    // verify if the packing note has lines attached
                    ArrayList pnlines = packingNote.getAllPackingNoteLines();
                    if (pnlines != null && pnlines.size() > 0) {
                        Iterator itLines = pnlines.iterator();
                        ArrayList pnlIdToAdd = new ArrayList();
                        while (itLines.hasNext()) {
                            PackingNoteLine pnLine = (PackingNoteLine) itLines.next();
                            // collect the IDs of the packing note lines
                            pnlIdToAdd.add(pnLine.getID());
                        }
                        // The line IDs are captured before prepareDeliveryNoteLines runs.
                        packingNote.setPackingNoteLinesIds(pnlIdToAdd);
                    }
                    ArrayList pnContainer = packingNote.getAllPNContainers();

                    // packing notes with neither lines nor containers
                    if ((pnlines == null || pnlines.size() == 0) && (pnContainer == null || pnContainer.size() == 0)) {
                        deliveryNotesWihoutLines.add(packingNote);
                    }
                }
            }

            // no packing notes, or only a single one without lines: nothing to invoice
            if (directInvoiceAllServices && forCompanySMG && (deliveryNotes == null || deliveryNotes.size() == 0
                    || (deliveryNotes.size() == 1 && deliveryNotesWihoutLines.size() == 1))) {

                showErrorMessage(proxyPL, logProcessing, res.getString("msgDirectAllServicesNoPNorPNL"));
                // Processing of this customer ends here, before any invoice line is built.
                return null;
            }

            prepareDeliveryNoteLines(proxyPL, logProcessing, plpcLines, deliveryNotes, true);
        }

        HashSet deliveryDates = null;
        HashMap deliveryDatesNoCorrTickets = null;
        if (includeOther && (isInvoiceLineTypeDefined(1)
                || isInvoiceLineTypeDefined(2)
                || isInvoiceLineTypeDefined(5))) {
            deliveryDates = getDistinctDeliveryDates(deliveryNotes);
            deliveryDatesNoCorrTickets = getDistinctDeliveryDatesNoCorrTickets(deliveryNotes);
        }

        ArrayList cleanTickets = null;
        // Tickets are not read for customers directly invoiced on clean weights. The same holds
        // for soil weights below.
        if (includeOther && isInvoiceLineTypeDefined(4) && !customer.isDirectInvCleanWeights()) {
            if (hasInvoicePerActivity && customer.isSplitInvoicesPerActivity()) {
                cleanTickets = findWeighingTicketsToInvoice(customer, invoiceType, false, startDate, endDate, invoiceBU, tgForecastGen, custActivities);
            } else {
                cleanTickets = findWeighingTicketsToInvoice(customer, invoiceType, false, startDate, endDate, invoiceBU, tgForecastGen);
            }
            showDebugMessage(proxyPL, logProcessing, 1, "Number of Clean Tickets=" + cleanTickets.size());
        }

        ArrayList soilTickets = null;
        if (includeOther && isInvoiceLineTypeDefined(3) && !customer.isDirectInvSoilWeights()) {
            if (hasInvoicePerActivity && customer.isSplitInvoicesPerActivity()) {
                soilTickets = findWeighingTicketsToInvoice(customer, invoiceType, true, startDate, endDate, invoiceBU, tgForecastGen, custActivities);
            } else {
                soilTickets = findWeighingTicketsToInvoice(customer, invoiceType, true, startDate, endDate, invoiceBU, tgForecastGen);
            }
            showDebugMessage(proxyPL, logProcessing, 1, "Number of Soil Tickets=" + soilTickets.size());
        }

        ArrayList salesHistoryLines = null;
        ArrayList salesAndCreditNotesLines = null;
        if (includeOther && isInvoiceLineTypeDefined(5)) {
            if (hasTrade) {
                salesHistoryLines = pdGarmentSalesHistory.getLinesToInvoice(checkInvoicedBU ? invoiceBU : null, customer,
                        startDate, endDate, tgForecastGen, (hasInvoicePerActivity && customer.isSplitInvoicesPerActivity()) ? custActivities : null);
                salesAndCreditNotesLines = pdWorkOrderLine.getLinesToInvoiceForSalesOrder(checkInvoicedBU ? invoiceBU : null,
                        customer, -1L, settingEmblemsOnSalesNote == 1 ? true : false);
            } else {
                // Invoice per Activity ?
                if (hasInvoicePerActivity && customer.isSplitInvoicesPerActivity()) {
                    salesHistoryLines = pdGarmentSalesHistory.getLinesToInvoice(checkInvoicedBU ? invoiceBU : null,
                            customer, startDate, endDate, tgForecastGen, custActivities);
                    salesAndCreditNotesLines = pdWorkOrderLine.getLinesToInvoiceForSalesCreditNotes(checkInvoicedBU ? invoiceBU : null,
                            customer, startDate, endDate, tgForecastGen, custActivities, settingEmblemsOnSalesNote == 1 ? true : false);
                } else {
                    salesHistoryLines = pdGarmentSalesHistory.getLinesToInvoice(checkInvoicedBU ? invoiceBU : null,
                            customer, startDate, endDate, tgForecastGen);
                    salesAndCreditNotesLines = pdWorkOrderLine.getLinesToInvoiceForSalesCreditNotes(checkInvoicedBU ? invoiceBU : null,
                            customer, startDate, endDate, tgForecastGen, null, settingEmblemsOnSalesNote == 1 ? true : false);
                }
            }
            showDebugMessage(proxyPL, logProcessing, 1, "Number of Sales History Lines=" + salesHistoryLines.size());
            showDebugMessage(proxyPL, logProcessing, 1, "Number of Sales or Credit Notes Lines=" + salesAndCreditNotesLines.size());
        }

        ArrayList repairLines = null;
        if (includeOther && isInvoiceLineTypeDefined(6)) {

            if (hasInvoicePerActivity && customer.isSplitInvoicesPerActivity()) {
                repairLines = pdRepairHistory.getLinesToInvoice(checkInvoicedBU ? invoiceBU : null, customer, startDate, endDate, custActivities);
            } else {
                repairLines = pdRepairHistory.getLinesToInvoice(checkInvoicedBU ? invoiceBU : null, customer, startDate, endDate);
            }
            showDebugMessage(proxyPL, logProcessing, 1, "Number of Repair Lines=" + repairLines.size());
        }

        ArrayList outOfCircLines = null;
        if (includeOther && isInvoiceLineTypeDefined(10)) {

            ArrayList allowedChargeTypes = new ArrayList();
            allowedChargeTypes.add(1);
            allowedChargeTypes.add(4);
            allowedChargeTypes.add(3);

            if (hasInvoicePerActivity && customer.isSplitInvoicesPerActivity()) {
                outOfCircLines = pdOutOfCirculationHistory.getLinesToInvoice(checkInvoicedBU ? invoiceBU : null,
                        customer, startDate, endDate, allowedChargeTypes, custActivities);
            } else {
                outOfCircLines = pdOutOfCirculationHistory.getLinesToInvoice(checkInvoicedBU ? invoiceBU : null,
                        customer, startDate, endDate, allowedChargeTypes);
            }
            showDebugMessage(proxyPL, logProcessing, 1, "Number of Out Of Circ Lines=" + outOfCircLines.size());
        }

        ArrayList emblemHistories = null;
        ArrayList issueLines = null;
        ArrayList restockingLines = null;
        ArrayList printLabelLines = null;
        if (includeOther && isInvoiceLineTypeDefined(12)) {

            if (hasInvoicePerActivity && customer.isSplitInvoicesPerActivity()) {
                emblemHistories = pdEmblemHistory.getLinesToInvoice(checkInvoicedBU ? invoiceBU : null, customer,
                        startDate, endDate, custActivities);
                issueLines = pdIssueHistory.getLinesToInvoice(checkInvoicedBU ? invoiceBU : null, customer,
                        startDate, endDate, custActivities, exportProteus);
                restockingLines = pdOutOfCirculationHistory.getLinesToInvoice(checkInvoicedBU ? invoiceBU : null, customer,
                        startDate, endDate, 2, custActivities);
                // In per-activity mode, print label lines are read only when element 0 of the
                // wrapper is true.
                if (customerActivities != null && ((Boolean) customerActivities.get(0))) {
                    printLabelLines = pdPrintQueue.getLinesToInvoice(checkInvoicedBU ? invoiceBU : null, customer, startDate, endDate);
                }
            } else {
                emblemHistories = pdEmblemHistory.getLinesToInvoice(checkInvoicedBU ? invoiceBU : null, customer,
                        startDate, endDate);
                issueLines = pdIssueHistory.getLinesToInvoice(checkInvoicedBU ? invoiceBU : null, customer,
                        startDate, endDate, null, exportProteus);

                restockingLines = pdOutOfCirculationHistory.getLinesToInvoice(checkInvoicedBU ? invoiceBU : null, customer,
                        startDate, endDate, 2);

                printLabelLines = pdPrintQueue.getLinesToInvoice(checkInvoicedBU ? invoiceBU : null, customer,
                        startDate, endDate);
            }

            showDebugMessage(proxyPL, logProcessing, 1, emblemHistories != null ? " Number of Emblem History Lines=" + emblemHistories.size() : " Number of Emblem History Lines=0");
            showDebugMessage(proxyPL, logProcessing, 1, issueLines != null ? "Number of Issue History Lines=" + issueLines.size() : "Number of Issue History Lines=0");
            showDebugMessage(proxyPL, logProcessing, 1, restockingLines != null ? "Number of Restocking  Lines=" + restockingLines.size() : "Number of Restocking  Lines=0");
            showDebugMessage(proxyPL, logProcessing, 1, printLabelLines != null ? "Number of Printed Labels=" + printLabelLines.size() : "Number of Printed Labels=0");
        }

        ArrayList miscLines = null;
        if (includeOther && isInvoiceLineTypeDefined(15)) {
            miscLines = pdMiscellaneousCharge.getNotInvoicedLines(customer.getID(), 0, checkInvoicedBU ? invoiceBU.getID() : -1L, startDate, endDate);
            showDebugMessage(proxyPL, logProcessing, 1, miscLines != null ? "Number of Miscellaneous=" + miscLines.size() : "Number of Miscellaneous=0");
        }

        ArrayList<CustomerDownPaymentInvLine> customerDownPaymentInvLines = null;
        // Down payment lines are read whenever type 32 is defined, without the includeOther check.
        // The down payment step relies on this: its condition implies the list was read, so it can
        // call isEmpty without a null check.
        if (isInvoiceLineTypeDefined(32)) {
            customerDownPaymentInvLines = pdCustomerDownPaymentInvLine.getLinesToInvoice(customer.getID(), invoiceHeader.getEndDate());
        }

        ArrayList sqLeaseItemsLines = null;
        if (includeOther && isInvoiceLineTypeDefined(22)) {

            if (hasInvoicePerActivity && customer.isSplitInvoicesPerActivity()) {
                sqLeaseItemsLines = pdSQLease.getLinesToInvoiceForCustomer(customer.getID(), checkInvoicedBU ? invoiceBU.getID() : -1L, startDate, endDate, custActivities);
            } else {
                sqLeaseItemsLines = pdSQLease.getLinesToInvoiceForCustomer(customer.getID(), checkInvoicedBU ? invoiceBU.getID() : -1L, startDate, endDate);
            }

            showDebugMessage(proxyPL, logProcessing, 1, sqLeaseItemsLines != null ? "Number of SQLease Lines=" + sqLeaseItemsLines.size() : "Number of SQLease Lines=0");
        }

        ArrayList sqStockChargeLines = null;
        if (includeOther && isInvoiceLineTypeDefined(23)) {

            if (hasInvoicePerActivity && customer.isSplitInvoicesPerActivity()) {
                sqStockChargeLines = pdSQStockCharge.getLinesToInvoiceForCustomer(customer.getID(), checkInvoicedBU ? invoiceBU.getID() : -1L, startDate, endDate, custActivities);
            } else {
                sqStockChargeLines = pdSQStockCharge.getLinesToInvoiceForCustomer(customer.getID(), checkInvoicedBU ? invoiceBU.getID() : -1L, startDate, endDate);
            }

            showDebugMessage(proxyPL, logProcessing, 1, sqStockChargeLines != null ? "Number of SQStockCharge lines grouped on Year/week=" + sqStockChargeLines.size() : "Number of SQStockCharge lines grouped on Year/week=0");
        }

        ArrayList financeCharges = null;
        if (includeOther && isInvoiceLineTypeDefined(13)) {
            financeCharges = pdFinanceCharge.getOutstandingFinanceChargesForCustomer(customer.getID(), false);
            showDebugMessage(proxyPL, logProcessing, 1, "Number of finance lines =" + financeCharges.size());
        }

        ArrayList cdnHeaders = null;
        ArrayList cdnLines = null;
        ArrayList printResidentialLabelLines = null;
        ArrayList cdnForPrintQueResLabel = null;
        HashMap clientRentAdjustmentLines = null;
        ArrayList cDelNotesForLabels = new ArrayList();
        ArrayList cDelNotesForCustomerSpCharges = new ArrayList();

        pdCustomer.loadCustomerResidentialSettings(customer);
        // Only for capped residential clients
        customerIsCappedClientInvoice = hasCappedClientInvoices || hasResidentialFlatRate;
        if (!customerIsCappedClientInvoice) {
            if (includePWB && (isInvoiceLineTypeDefined(3) || isInvoiceLineTypeDefined(27))) {
                cdnHeaders = pdClientDeliveryNote.getNotInvoicedClientDelNotes(checkInvoicedBU ? invoiceBU.getID() : -1L, customer.getID(), -1L, startDate, endDate, 0, tgForecastGen, false, clientInvoicedBasedOn);
                showDebugMessage(proxyPL, logProcessing, 1, "Number of client delivery notes =" + cdnHeaders.size());
            }
            if (includePWB && (isInvoiceLineTypeDefined(26) || isInvoiceLineTypeDefined(5))) {
                cdnLines = pdClientDeliveryNoteLine.getNotInvoicedLines(checkInvoicedBU ? invoiceBU.getID() : -1L, customer.getID(), -1L, startDate, endDate, tgForecastGen, clientInvoicedBasedOn);
                cdnForPrintQueResLabel = pdClientDeliveryNote.getNotInvoicedClientDelNotes(checkInvoicedBU ? invoiceBU.getID() : -1L, customer.getID(), -1L, startDate, endDate, -1, false, true,
                        clientInvoicedBasedOn);
                showDebugMessage(proxyPL, logProcessing, 1, "Number of client delivery note lines =" + cdnLines.size());
            }

            // A note is collected for residential labels when its category has invoiceLabels 0,
            // and for special charges when invoiceTo is 0. contains keeps each note in each list
            // once.
            if (includePWB && cdnLines != null && (isInvoiceLineTypeDefined(27) || isInvoiceLineTypeDefined(16))) {
                Iterator it = cdnForPrintQueResLabel.iterator();
                ClientDeliveryNote cdn;
                while (it.hasNext()) {
                    cdn = (ClientDeliveryNote) it.next();
                    if (!cDelNotesForLabels.contains(cdn)) {
                        if (cdn.getClient().getBillingInfo().getInvoiceCategory().getInvoiceLabels() == 0) {
                            cDelNotesForLabels.add(cdn);
                        }
                    }
                }
                it = cdnLines.iterator();
                ClientDeliveryNoteLine cdnl;
                while (it.hasNext()) {
                    cdnl = (ClientDeliveryNoteLine) it.next();
                    if (cdnl.getClientDeliveryNote().getClient().getBillingInfo().getInvoiceCategory().getInvoiceTo() == 0) {
                        if (!cDelNotesForCustomerSpCharges.contains(cdnl.getClientDeliveryNote())) {
                            cDelNotesForCustomerSpCharges.add(cdnl.getClientDeliveryNote());
                        }
                    }
                }
            }

            if (includePWB && cdnHeaders != null) {
                Iterator it = cdnHeaders.iterator();
                while (it.hasNext()) {
                    ClientDeliveryNote cdn = (ClientDeliveryNote) it.next();
                    // remove client delivery notes without weighing category
                    // specified if SOIL_WEIGHT are not handled
                    if (cdn.getWeighingCategory() == null || !isInvoiceLineTypeDefined(3)) {
                        it.remove();
                        if (latestClientDeliveryNote == null) {
                            latestClientDeliveryNote = cdn;
                        }
                    }
                    if (isInvoiceLineTypeDefined(27) && (!cDelNotesForLabels.contains(cdn))) {
                        if (cdn.getClient().getBillingInfo().getInvoiceCategory().getInvoiceLabels() == 0) {
                            cDelNotesForLabels.add(cdn);
                        }
                    }
                    if ((cdn.getClient().getBillingInfo().getInvoiceCategory().getInvoiceTo() == 0) && isInvoiceLineTypeDefined(16)) {
                        if (!cDelNotesForCustomerSpCharges.contains(cdn)) {
                            cDelNotesForCustomerSpCharges.add(cdn);
                        }
                    }
                }
            }
        } else {

            if (includePWB) {

                if ((isInvoiceLineTypeDefined(3) || isInvoiceLineTypeDefined(27))) {
                    cdnHeaders = pdClientDeliveryNote.getNotInvoicedClientDelNotesForCappedClient(checkInvoicedBU ? invoiceBU.getID() : -1L, customer.getID(), -1L, startDate, endDate, tgForecastGen, false);
                    showDebugMessage(proxyPL, logProcessing, 1, "Number of client delivery notes =" + cdnHeaders.size());
                }
                if ((isInvoiceLineTypeDefined(26) || isInvoiceLineTypeDefined(5))) {
                    cdnLines = pdClientDeliveryNoteLine.getNotInvoicedLinesForCappedClient(checkInvoicedBU ? invoiceBU.getID() : -1L, customer.getID(), -1L, startDate, endDate, tgForecastGen, clientInvoicedBasedOn);
                    cdnForPrintQueResLabel = pdClientDeliveryNote.getNotInvoicedClientDelNotesForCappedClient(checkInvoicedBU ? invoiceBU.getID() : -1L, customer.getID(), -1L, startDate, endDate, false, true);
                    showDebugMessage(proxyPL, logProcessing, 1, "Number of client delivery note lines =" + cdnLines.size());
                }

                if (cdnLines != null && isInvoiceLineTypeDefined(16)) {
                    Iterator it = cdnLines.iterator();
                    ClientDeliveryNoteLine cdnl;
                    while (it.hasNext()) {
                        cdnl = (ClientDeliveryNoteLine) it.next();
                        if (cdnl.getClientDeliveryNote().getClient().getBillingInfo().getInvoiceCategory().getInvoiceTo() == 0) {
                            if (!cDelNotesForCustomerSpCharges.contains(cdnl.getClientDeliveryNote())) {
                                cDelNotesForCustomerSpCharges.add(cdnl.getClientDeliveryNote());
                            }
                        }
                    }
                }
                // In the capped branch, every not-invoiced note is added for labels without the
                // invoiceLabels check used in the other branch.
                if (cdnForPrintQueResLabel != null) {

                    Iterator it = cdnForPrintQueResLabel.iterator();
                    ClientDeliveryNote cdn;
                    while (it.hasNext()) {
                        cdn = (ClientDeliveryNote) it.next();
                        if (!cDelNotesForLabels.contains(cdn)) {
                            cDelNotesForLabels.add(cdn);
                        }
                        if ((cdn.getClient().getBillingInfo().getInvoiceCategory().getInvoiceTo() == 0) && isInvoiceLineTypeDefined(16)) {
                            if (!cDelNotesForCustomerSpCharges.contains(cdn)) {
                                cDelNotesForCustomerSpCharges.add(cdn);
                            }
                        }
                    }
                }
            }

        }

        if (hasPWBRent && isInvoiceLineTypeDefined(30)) {
            clientRentAdjustmentLines = pdClientRentAdjustment.getClientRentAdjustmentsForInvoicePerPSFMYearWeek(customer.getID(), -1L, startDate, endDate,
                    invoiceHeader.getCustomer().getID(), invoiceHeader.getEndDate());
        }

        if (includePWB && cDelNotesForLabels != null && isInvoiceLineTypeDefined(27)) {
            printResidentialLabelLines = pdPrintQueueResidential.getLinesToInvoice(checkInvoicedBU ? invoiceBU : null, cDelNotesForLabels, tgForecastGen);
            showDebugMessage(proxyPL, logProcessing, 1, "Number of print residential label lines =" + printResidentialLabelLines.size());
        }

        ArrayList clientDelNoteSpCharges = null;
        if (includePWB && cdnLines != null && isInvoiceLineTypeDefined(16)) {
            clientDelNoteSpCharges = pdClientDeliveryNoteSpecCharge.getLinesToInvoice(checkInvoicedBU ? invoiceBU : null, cDelNotesForCustomerSpCharges, tgForecastGen);
            showDebugMessage(proxyPL, logProcessing, 1, "Number of client del note sp charge lines =" + clientDelNoteSpCharges.size());
        }

        // Inventory categories are loaded only for capped or flat-rate setups that have
        // residential data to bill.
        if ((hasCappedClientInvoices || hasResidentialFlatRate)
                && (((cdnHeaders != null && cdnHeaders.size() > 0) && isInvoiceLineTypeDefined(3))
                || ((cdnLines != null && cdnLines.size() > 0) && (isInvoiceLineTypeDefined(26) || isInvoiceLineTypeDefined(5)))
                || ((printResidentialLabelLines != null && printResidentialLabelLines.size() > 0) && isInvoiceLineTypeDefined(27))
                || clientRentAdjustmentLines != null)) {
            allInventoryCategory = pdInventoryCategoryProduct.getAllInventoryCategoryUseForInvoicingPerCustomer(customer.getID(), customer.getCountry().getID());
        }

        ArrayList processedCDNLines = new ArrayList();
        ArrayList processedLabelResidential = new ArrayList();

        ArrayList wearerInvCredits = null;
        InvoiceHeader creditLossInvoiceHeader = null;
        if (includeOther && !onlySales && isInvoiceLineTypeDefined(9)) {
            wearerInvCredits = pdWearerInventory.getAllWearerInventoriesWithCredits(customer.getID());
            showDebugMessage(proxyPL, logProcessing, 1, "Number of Wearer Inv Credits=" + wearerInvCredits.size());
            if (wearerInvCredits != null && wearerInvCredits.size() != 0) {
                // the loss credits go on a copy of the header, as invoice type 4
                creditLossInvoiceHeader = (InvoiceHeader) invoiceHeader.makeCopy();
                creditLossInvoiceHeader.setInvoiceType(4);
            }
        }

        HashMap uiLossCredit = null;
        if (includeOther && isInvoiceLineTypeDefined(9) && hasLossForPool && invoiceHeader.getCustomer().getChargeLossForPoolItems() == 1) {
            uiLossCredit = pdUniqueItemLoss.getUniqueItemLossToInvoice(invoiceHeader.getCustomer().getID(), invoiceHeader.getStartDate(), invoiceHeader.getEndDate(), lossForPoolMethod);
        }

        // End reading information from DB
        if (includeOther && isInvoiceLineTypeDefined(9)) {
            // Create LOSS Lines

            showDebugMessage(proxyPL, logProcessing, 1, "Create LOSS Lines");
            if (oldPlpcLines != null) {
                Iterator it = oldPlpcLines.iterator();
                while (it.hasNext()) {
                    ProductListPerCustomer plpc = (ProductListPerCustomer) it.next();
                    // Billing method 5 gets no regular loss lines. Merchandise type 2 gets an
                    // extra pass over the old or replaced wearer inventory lines when the customer
                    // is charged loss charges.
                    if (plpc.getBillingMethod() != 5) {
                        ArrayList wInvLinesDepreciation = wearerInventories;
                        if (customer.isDepreciationLossCharge() && plpc.getDepreciationLossScheme() != null) {
                            wInvLinesDepreciation = pdWearerInventory.getWearerInvToInvoiceDepreciationLossInactivePLPC(
                                    wearerInventories, invoiceHeader.getEndDate(), plpc.getDepreciationLossScheme().getID(), plpc.getProduct().getID());
                            // Removing the depreciation subset from the shared list keeps later
                            // PLPC lines from charging the same wearer inventory again.
                            wearerInventories.removeAll(wInvLinesDepreciation);
                        }
                        createLOSSInvoiceLines(proxyPL, logProcessing,
                                invoiceHeader, plpc, wInvLinesDepreciation, false,
                                lossPriceLists, processedWINVLines,
                                defaultCostCenter, processedWINVLinesR, processedDecreaseWinv);
                    }
                    if (customer.isChargeLossCharge() && plpc.getProduct().getTypeOfMerchandise() == 2) {
                        ArrayList wInvLinesDepreciation = wInvLines;
                        if (customer.isDepreciationLossCharge() && plpc.getDepreciationLossScheme() != null) {
                            wInvLinesDepreciation = pdWearerInventory.getWearerInventoryToInvoiceDepreciationLoss(
                                    wInvLines, invoiceHeader.getEndDate(), plpc.getDepreciationLossScheme().getID(), plpc);
                            wearerInventories.removeAll(wInvLinesDepreciation);
                        }
                        createLOSSInvoiceLines(proxyPL, logProcessing,
                                invoiceHeader, plpc, wInvLinesDepreciation, false,
                                lossPriceLists, processedWINVLines,
                                defaultCostCenter, processedWINVLinesR, processedDecreaseWinv);
                    }
                }
            }
        }

        // Differing or missing cut-off dates among non-separate activities are only logged. Rent
        // lines are still created. The first activity's date is taken even when it is invoiced
        // separately.
        if (includeOther && invoiceType == 1 && isInvoiceLineTypeDefined(1)) {
            Date cutOffDate = null;
            boolean first = true;
            boolean differentDate = false;
            if (custActivities != null) {
                Iterator itCustActivities = custActivities.iterator();
                while (itCustActivities.hasNext() && !differentDate) {
                    CustomerActivities custActivity = (CustomerActivities) itCustActivities.next();
                    // take the first activity selected
                    if (first) {
                        cutOffDate = custActivity.getCutOffDate();
                        first = false;
                    }
                    if (!(custActivity.isSeparateInvoice())) {
                        if (cutOffDate == null || (custActivity.getCutOffDate() == null) || cutOffDate.compareTo(custActivity.getCutOffDate()) != 0) {
                            differentDate = true;
                            break;
                        }
                    }
                }
                if (differentDate) {
                    showDebugMessage(proxyPL, logProcessing, 1, "Customer Activities with different CutOffDate or CutOffDate null!");
                }
            }
            // Each consumer of sqItemLines gets its own shallow copy. A builder can then change
            // its list without shortening the list seen by the builders that follow. Every copy
            // site requires includeOther and one of the types 1, 19, 11 or 28, so sqItemLines was
            // read.
            ArrayList sqItemLinesCopy = new ArrayList(sqItemLines.size());
            sqItemLinesCopy.addAll(sqItemLines);
            showDebugMessage(proxyPL, logProcessing, 1, "Create RENT Invoice Lines");

            createRENTInvoiceLines(proxyPL, logProcessing,
                    invoiceHeader, plpcLines, custActivities, helperDates, sqItemLinesCopy, sqSetLines, sqWearerLines, sqMatInCirculationLines, sqMaxItemLines,
                    deliveryNotes, visitDates, deliveryDates, defaultCostCenter, wInvLines, processedWINVLines, lossPriceLists, startYearCorrections, startWeekCorrections,
                    endYearCorrections, endWeekCorrections, startDateCorrections, endDateCorrections, processedWINVLinesR, correctionInvoiceLines, null,
                    sqItemLinesForInAdvance, sqMatInCirculationLinesForAdvance, processedDecreaseWinv
                    );
        }

        // Correction rent lines do not depend on includeOther. Any type 1 invoice for a customer
        // with a new cut-off date gets them.
        if (customer.getNewCutOffDate() != null && invoiceType == 1 && isInvoiceLineTypeDefined(1)) {

            if (hasInvoicePerActivity && customer.isSplitInvoicesPerActivity()) {
                addCorrectionRENTInvoiceLines(proxyPL, logProcessing, invoiceHeader, custActivities);
            } else {
                addCorrectionRENTInvoiceLines(proxyPL, logProcessing, invoiceHeader, null);
            }
        }

        if (includeOther && invoiceType == 1 && isInvoiceLineTypeDefined(19)) {
            ArrayList sqItemLinesCopy = new ArrayList(sqItemLines.size());
            sqItemLinesCopy.addAll(sqItemLines);
            showDebugMessage(proxyPL, logProcessing, 1, "Create EMBLEMRENT Invoice Lines");
            createEMBLEMRENTInvoiceLines(proxyPL, logProcessing, invoiceHeader, plpcLines, sqItemLinesCopy);
        }

        //Create WASH or SALES Invoice Lines
        if (isInvoiceLineTypeDefined(2) || (isInvoiceLineTypeDefined(5) && !onlySales)) {
            showDebugMessage(proxyPL, logProcessing, 1, "Create WASH or SALES Invoice Lines");
            createWASHorSALESInvoiceLines(proxyPL, logProcessing, invoiceHeader, plpcLines, deliveryNotes, cdnLines,
                    processedCDNLines, defaultCostCenter, true, onSiteInventoryForUpdate, custActivities);
        }

        // The ticket copies keep only ID, number, dates, line IDs and a fresh list of the same
        // line objects. They are taken before createWEIGHTInvoiceLines uses the originals, and
        // createInvoices receives the copies.
        ArrayList soilTicketsCopy = null, cleanTicketsCopy = null;

        if (soilTickets != null && soilTickets.size() > 0) {
            soilTicketsCopy = new ArrayList();
            for (int i = 0; i < soilTickets.size(); i++) {
                WeighingTicket wt = (WeighingTicket) soilTickets.get(i);
                WeighingTicket wtCopy = new WeighingTicket();
                wtCopy.setID(wt.getID());
                ArrayList wtlCopy = new ArrayList();
                Iterator itWTLines = wt.getWeighingTicketLines().iterator();
                while (itWTLines.hasNext()) {
                    WeighingTicketLine wtLine = (WeighingTicketLine) itWTLines.next();
                    wtlCopy.add(wtLine);
                }
                wtCopy.setWeighingTicketLines(wtlCopy);
                wtCopy.setTicketNumber(wt.getTicketNumber());
                wtCopy.setWeighingDate(wt.getWeighingDate());
                wtCopy.setDeliveryDate(wt.getDeliveryDate());
                wtCopy.setWeighingTicketLinesIds(wt.getWeighingTicketLinesIds());
                soilTicketsCopy.add(wtCopy);
            }
        }

        if (cleanTickets != null && cleanTickets.size() > 0) {
            cleanTicketsCopy = new ArrayList();
            for (int i = 0; i < cleanTickets.size(); i++) {
                WeighingTicket wt = (WeighingTicket) cleanTickets.get(i);
                WeighingTicket wtCopy = new WeighingTicket();
                wtCopy.setID(wt.getID());
                ArrayList wtlCopy = new ArrayList();
                Iterator itWTLines = wt.getWeighingTicketLines().iterator();
                while (itWTLines.hasNext()) {
                    WeighingTicketLine wtLine = (WeighingTicketLine) itWTLines.next();
                    wtlCopy.add(wtLine);
                }
                wtCopy.setWeighingTicketLines(wtlCopy);
                wtCopy.setTicketNumber(wt.getTicketNumber());
                wtCopy.setWeighingDate(wt.getWeighingDate());
                wtCopy.setDeliveryDate(wt.getDeliveryDate());
                wtCopy.setWeighingTicketLinesIds(wt.getWeighingTicketLinesIds());
                cleanTicketsCopy.add(wtCopy);
            }
        }

        if (includeOther && isInvoiceLineTypeDefined(4)) {

            showDebugMessage(proxyPL, logProcessing, 1, "Create CLEAN WEIGHT Lines");
            createWEIGHTInvoiceLines(proxyPL, logProcessing, invoiceHeader,
                    wcpcLines, cleanTickets, deliveryNotes,
                    null, false, transferDeliveryNotes);
        }

        // Soil weight lines do not depend on includeOther, and they also receive the PWB client
        // delivery notes.
        if (isInvoiceLineTypeDefined(3)) {

            showDebugMessage(proxyPL, logProcessing, 1, "Create SOIL WEIGHT Lines");
            createWEIGHTInvoiceLines(proxyPL, logProcessing, invoiceHeader, wcpcLines, soilTickets, deliveryNotes, cdnHeaders,
                    true, transferDeliveryNotes);
        }

        // Create SALES Invoice Lines
        ArrayList salesAndCreditNotesInvoiced = new ArrayList();
        ArrayList deliveryNotesForSales = null;
        if (includeOther && isInvoiceLineTypeDefined(5)) {
            showDebugMessage(proxyPL, logProcessing, 1, "Create SALES Lines");
            createSALESInvoiceLines(proxyPL, logProcessing, invoiceHeader, salesHistoryLines);
            deliveryNotesForSales = createSALESInvoiceLinesFromWO(proxyPL, logProcessing, invoiceHeader, salesAndCreditNotesLines,
                    salesAndCreditNotesInvoiced);

            // Postage and discount lines apply only to invoice types 1 or 4, with trade active and
            // no settlement.
            if ((invoiceType == 1 || invoiceType == 4) && hasTrade && !settlementActive) {
                // Postage & transport costs on invoice header level
                createSALESOrderPostageTransportCostInvoiceLines(proxyPL, logProcessing, invoiceHeader, salesAndCreditNotesLines, startDate, endDate);
                // Discount on invoice header level
                createSALESOrderDiscountInvoiceLines(proxyPL, logProcessing, invoiceHeader, salesAndCreditNotesLines, startDate, endDate, null);
            }
        }

        // Create REPAIR Invoice Lines
        if (includeOther && isInvoiceLineTypeDefined(6)) {

            showDebugMessage(proxyPL, logProcessing, 1, "Create REPAIR Invoice Lines");
            createREPAIRInvoiceLines(proxyPL, logProcessing, invoiceHeader, repairLines);
        }

        // Create REMAINING VALUE Invoice Lines
        if (includeOther && isInvoiceLineTypeDefined(10)) {

            showDebugMessage(proxyPL, logProcessing, 1, "Create REMAINING VALUE Invoice Lines");
            createREMAININGInvoiceLines(proxyPL, logProcessing, invoiceHeader, outOfCircLines);
        }

        if (includeOther && isInvoiceLineTypeDefined(12)) {

            showDebugMessage(proxyPL, logProcessing, 1, "Create EMBLEM Invoice Lines");
            createEMBLEMInvoiceLines(proxyPL, logProcessing, invoiceHeader, issueLines, emblemHistories, customer);

            showDebugMessage(proxyPL, logProcessing, 1, "Create RESTOCKING Invoice Lines");
            createRESTOCKINGInvoiceLines(proxyPL, logProcessing, invoiceHeader, restockingLines);

            showDebugMessage(proxyPL, logProcessing, 1, "Create EMBLEM Invoice Lines for Printed Labels");
            createLABELInvoiceLines(proxyPL, logProcessing, invoiceHeader, printLabelLines, defaultCostCenter);
        }

        if (includeOther && isInvoiceLineTypeDefined(15)) {

            showDebugMessage(proxyPL, logProcessing, 1, "Create MISCELLANEOUS Invoice Lines");
            createMISCInvoiceLines(proxyPL, logProcessing, invoiceHeader, miscLines, defaultCostCenter);
        }

        if (includeOther && customer.getCustomerLockerManagement() != null) {
            if (customer.getCustomerLockerManagement().getChargeRent() != 0 && invoiceType == 1 && isInvoiceLineTypeDefined(20)) {

                showDebugMessage(proxyPL, logProcessing, 1, "Create LOCKER_RENT Invoice Line");
                createLOCKER_RENTInvoiceLines(proxyPL, logProcessing, invoiceHeader, sqWearerLines, defaultCostCenter, helperDates);
            }

            if (customer.getCustomerLockerManagement().getChargeService() != 0 && isInvoiceLineTypeDefined(21)) {

                showDebugMessage(proxyPL, logProcessing, 1, "Create LOCKER_SERVICE Invoice Lines");

                createLOCKER_SERVICEInvoiceLines(proxyPL, logProcessing, invoiceHeader, deliveryNotes);
            }
        }

        if (includeOther && sqLeaseItemsLines != null && sqLeaseItemsLines.size() > 0 && isInvoiceLineTypeDefined(22)) {

            showDebugMessage(proxyPL, logProcessing, 1, "Create LEASE Invoice Lines");
            createLEASEInvoiceLines(proxyPL, logProcessing, invoiceHeader, sqLeaseItemsLines);
        }

        if (includeOther && sqStockChargeLines != null && sqStockChargeLines.size() > 0 && isInvoiceLineTypeDefined(23)) {
            showDebugMessage(proxyPL, logProcessing, 1, "Create STOCK CHARGE Invoice Lines");
            createSTOCK_CHARGELine(proxyPL, logProcessing, invoiceHeader, sqStockChargeLines, defaultCostCenter);
        }

        if (includeOther && financeCharges != null && financeCharges.size() > 0 && isInvoiceLineTypeDefined(13)) {
            showDebugMessage(proxyPL, logProcessing, 1, "Create FINANCE Invoice Lines");
            createFINANCEInvoiceLines(proxyPL, logProcessing, invoiceHeader, financeCharges, defaultCostCenter);
        }

        if (clientRentAdjustmentLines != null) {
            showDebugMessage(proxyPL, logProcessing, 1, "Create RESIDENTIAL RENT Lines");
            createRESIDENTIAL_RENTInvoiceLines(proxyPL, logProcessing, invoiceHeader, null, clientRentAdjustmentLines, -1L);
        }

        if (includePWB && cdnLines != null && cdnLines.size() != 0 && isInvoiceLineTypeDefined(26)) {
            showDebugMessage(proxyPL, logProcessing, 1, "Create RESIDENTIAL_WASH Invoice Lines");
            createRESIDENTIAL_WASHInvoiceLines(proxyPL, logProcessing, invoiceHeader, plpcLines, cdnLines, processedCDNLines, custActivities);
        }

        if (includePWB && printResidentialLabelLines != null && printResidentialLabelLines.size() != 0 && isInvoiceLineTypeDefined(27)) {

            showDebugMessage(proxyPL, logProcessing, 1, "Create RESIDENTIAL_LABEL Invoice Lines");
            createRESIDENTIAL_LABELInvoiceLines(proxyPL, logProcessing, invoiceHeader, printResidentialLabelLines, processedLabelResidential, -1L);
        }

        if (includeOther && isInvoiceLineTypeDefined(11) && customer.getGarmentInsurance() != 0) {

            ArrayList sqItemLinesCopy = new ArrayList(sqItemLines.size());
            sqItemLinesCopy.addAll(sqItemLines);
            showDebugMessage(proxyPL, logProcessing, 1, "CREATE INSURANCE LINES ");
            createINSURANCEInvoiceLines(proxyPL, logProcessing, customer, invoiceHeader, sqItemLinesCopy, custActivities);
        }

        if (includePWB && clientDelNoteSpCharges != null && clientDelNoteSpCharges.size() != 0 && isInvoiceLineTypeDefined(16)) {
            showDebugMessage(proxyPL, logProcessing, 1, "Create SPECIAL CHARGES Invoice Lines based on ClientDeliveryNotes");
            createRESIDENTIAL_SPECIAL_Customer_InvoiceLines(proxyPL, logProcessing, invoiceHeader, clientDelNoteSpCharges);
        }

        // Add SERVICE COSTS on SQItem
        if (includeOther && customer.isChargeServiceCosts() && hasSERVICECOSTS
                && invoiceType == 1 && isInvoiceLineTypeDefined(28)) {

            ArrayList sqItemLinesCopy = new ArrayList(sqItemLines.size());
            sqItemLinesCopy.addAll(sqItemLines);

            showDebugMessage(proxyPL, logProcessing, 1, "Create SERVICE COSTS Invoice Lines");

            createSERVICE_COSTS_InvoiceLines(proxyPL, logProcessing, invoiceHeader, plpcLines, sqItemLinesCopy);
        }

        // Forecast runs return the unsaved header here. Loss credits, budget, down payment lines
        // and saving are never reached, and no commit or rollback is done.
        if (tgForecastGen) {
            ArrayList invoiceHeaders = new ArrayList();
            invoiceHeaders.add(invoiceHeader);
            return invoiceHeaders;
        }

        ArrayList processedWICredits = new ArrayList();
        // Create loss CREDIT invoice lines
        if (includeOther && (creditLossInvoiceHeader != null)) {

            showDebugMessage(proxyPL, logProcessing, 1, "Create loss CREDIT INVOICE");

            Iterator it = wearerInvCredits.iterator();
            while (it.hasNext()) {
                WearerInventory wINV = (WearerInventory) it.next();
                createLOSS_CREDITInvoiceLine(proxyPL, logProcessing, creditLossInvoiceHeader, wINV, processedWICredits);
            }
        }

        // The same pool loss map is processed twice, once with line type 37 and once with line
        // type 38.
        if (includeOther && uiLossCredit != null) {
            showDebugMessage(proxyPL, logProcessing, 1, "Create loss CREDIT for POOL INVOICE");
            createLOSS_CREDIT_ForPool_InvoiceLine(proxyPL, logProcessing, invoiceHeader, uiLossCredit, 37);
        }

        if (includeOther && uiLossCredit != null) {
            showDebugMessage(proxyPL, logProcessing, 1, "Create loss CREDIT for POOL INVOICE");
            createLOSS_CREDIT_ForPool_InvoiceLine(proxyPL, logProcessing, invoiceHeader, uiLossCredit, 38);
        }

        // Budget
        if (customer.isCustomerBudgetDef()) {
            showDebugMessage(proxyPL, logProcessing, 1, "Create BUDGET Invoice Line");
            createBudgetInvoiceLines(proxyPL, logProcessing, invoiceHeader, customer.getID());
        }
        // Hanle Down payment functionality
        if ((invoiceType == 1) && isInvoiceLineTypeDefined(32)) {
            // A non-null list is guaranteed here because it was read whenever type 32 is defined.
            if (!customerDownPaymentInvLines.isEmpty()) {
                showDebugMessage(proxyPL, logProcessing, 1, "Create DOWN_PAYMENT Credit Invoice Lines");
                createDownPaymentInvoiceLine(proxyPL, logProcessing, invoiceHeader, null, customerDownPaymentInvLines);
            }
        }

        // Sales delivery notes are appended so createInvoices handles them with the service
        // delivery notes.
        if (deliveryNotesForSales != null) {
            deliveryNotes.addAll(deliveryNotesForSales);
        }

        ArrayList generatedInvoices = new ArrayList();
        // This if handles all possible cases for no invoice line to be created
        if ((invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().size() == 0) && !(creditLossInvoiceHeader == null && onlyMinAmountInvoice && customer.getMinimumInvoiceAmount() > 0)) {

            // Per-activity customers outside in-advance runs only have their activities recorded.
            // No rollback happens here, and generatedInvoices stays empty, so the method returns
            // null.
            if (hasInvoicePerActivity && customer.isSplitInvoicesPerActivity() && fromDateInAdvance == null) {
                if (custActivities != null && custActivities.size() > 0 && activitiesNotInvoiced != null) {
                    Iterator itA = custActivities.iterator();

                    while (itA.hasNext()) {
                        Activity activity = ((CustomerActivities) itA.next()).getActivity();
                        activitiesNotInvoiced.add(activity);
                    }
                }
            } else if (hasBDE && isInvoiceLineTypeDefined(16) //no delivery fee invoice
                    ) {

                // BDE - add delivery fee charges to invoice lines and generate invoices 
                ArrayList restrictedCustomerSpecialCharges =
                        attachSpecialChargesToInvoiceLinesJustDelFee(
                                invoiceHeader);

                showDebugMessage(proxyPL, logProcessing, 1, "Create SPECIAL CHARGE Invoice Lines");

                String codeSP = createSPECIALInvoiceLines(
                        proxyPL,
                        logProcessing,
                        invoiceHeader,
                        defaultCostCenter,
                        null,
                        0,
                        false,
                        null,
                        restrictedCustomerSpecialCharges,
                        null,
                        null,
                        true,
                        null);

                // For US tax definitions, taxes are attached to the lines before TAX lines are
                // created.
                if (isInvoiceLineTypeDefined(18) && "US".equals(taxDefinition)) {
                    //attach taxes to invoiceLine
                    attachTaxesToInvoiceLinesUS_SC(proxyPL,
                            logProcessing,
                            invoiceHeader);
                }

                if (isInvoiceLineTypeDefined(18)) {
                    showDebugMessage(proxyPL, logProcessing, 1, "Create TAX Invoice Lines");
                    // Debtors with consolidated invoices get no TAX lines on this invoice.
                    if (!invoiceHeader.getDebtor().getCustomerBillingInfo().isConsolidatedInvoice()) {
                        createTAXInvoiceLines(proxyPL, logProcessing, invoiceHeader);
                    }
                }

                // The header is saved only when the delivery fee step produced lines. Otherwise
                // everything is rolled back.
                if (invoiceHeader.getInvoiceLines() != null && invoiceHeader.getInvoiceLines().size() != 0) {

                    // now create invoice!
                    saveInvoiceHeader(proxyPL, logProcessing, logMissingPrices, invoiceHeader, codeSP != null ? codeSP : "", simulationJob, settingStoreTestInvoiceJob);

                    if (isRunFromInvoiceJob && invoiceCreated != null) {
                        invoiceCreated.add(invoiceHeader);
                    }
                    //fill the message which will appear at the end of the JobExecution
                    if (hasInvoicePerActivity && customer.isSplitInvoicesPerActivity()) {
                        displayAmtAfterGeneratingInvoice(proxyPL, logProcessing, invoiceHeader, invoiceType, custActivities);
                    } else {
                        displayAmtAfterGeneratingInvoice(proxyPL, logProcessing, invoiceHeader, invoiceType, null);
                    }

                    // In a simulation that does not store test invoices, the header is saved so
                    // the amounts can be shown, then rolled back and returned.
                    if (simulationJob && !settingStoreTestInvoiceJob) {
                        Transaction.rollback();
                        ArrayList invoiceHeaders = new ArrayList();
                        invoiceHeaders.add(invoiceHeader);
                        return invoiceHeaders;
                    }
                    // With direct invoicing of all services, the transaction is left open and the
                    // header is not added to the result. Unless other invoices are added, the
                    // method returns null.
                    if (!directInvoiceAllServices) {
                        Transaction.commit();
                        if (generatedInvoices == null) {
                            generatedInvoices = new ArrayList();
                        }
                        if (!generatedInvoices.contains(invoiceHeader)) {
                            generatedInvoices.add(invoiceHeader);
                        }
                    }

                } else {
                    Transaction.rollback();
                    showMessage(proxyPL, logProcessing, res.getString("Customer") + " " + customer.getNumber() + ", " + res.getString("no_invoice_created") + ", " + res.getString("nothing_found_to"));
                }
            } else {
                Transaction.rollback();
                showMessage(proxyPL, logProcessing, res.getString("Customer") + " " + customer.getNumber() + ", " + res.getString("no_invoice_created") + ", " + res.getString("nothing_found_to"));
            }
        } else {

            // All activities form one group for createInvoices.
            ArrayList custActivitiesGroups = new ArrayList();
            custActivitiesGroups.add(custActivities);
            generatedInvoices = createInvoices(proxyPL, logProcessing, logMissingPrices, invoiceType,
                    invoiceHeader, costCenters,
                    defaultCostCenter, deliveryNotes, soilTicketsCopy, cleanTicketsCopy,
                    salesHistoryLines, repairLines, outOfCircLines, restockingLines, issueLines,
                    miscLines, sqLeaseItemsLines, sqStockChargeLines, printLabelLines,
                    helperDates, noOfDeliveries, false, transferDeliveryNotes,
                    deliveryDates, salesAndCreditNotesInvoiced, true, true,
                    true, processedWINVLines, null, financeCharges, cdnHeaders,
                    processedCDNLines, printResidentialLabelLines, deliveryNotesCopy, visitDates, processedWINVLinesR,
                    processedDecreaseWinv, clientDelNoteSpCharges, emblemHistories, false, deliveryDatesNoCorrTickets, simulationJob,
                    custActivitiesGroups, onSiteInventoryForUpdate,
                    isEndOfYearInvoicing, false, settingStoreTestInvoiceJob, generateRevenueInvoices, uiLossCredit, logFinalization, invoiceFinalization, null, null, null, customerDownPaymentInvLines);

            //first creation in case of splitInvoicePerActivity
            if (firstInvoiceCreated == null && hasInvoicePerActivity && customer.isSplitInvoicesPerActivity() && generatedInvoices != null && generatedInvoices.size() > 0) {
                firstInvoiceCreated = (InvoiceHeader) generatedInvoices.get(0);
            }
            // free up memory
            oldPlpcLines = null;
            wInvLines = null;
            wearerInventories = null;
            processedWINVLines.clear();
            processedWINVLinesR.clear();
            processedDecreaseWinv.clear();
            lossPriceLists = null;

            sqItemLines = null;
            sqSetLines = null;
            sqWearerLines = null;
            sqMatInCirculationLines = null;

            deliveryNotes = null;
            transferDeliveryNotes = null;
            deliveryDates = null;
            deliveryDatesNoCorrTickets = null;
            deliveryNotesCopy = new ArrayList();
            cleanTickets = null;
            soilTickets = null;
            salesHistoryLines = null;
            salesAndCreditNotesLines = null;
            repairLines = null;
            outOfCircLines = null;

            issueLines = null;
            emblemHistories = null;
            restockingLines = null;
            printLabelLines = null;

            miscLines = null;
            sqLeaseItemsLines = null;
            sqStockChargeLines = null;
            financeCharges = null;
            cdnHeaders = null;
            cdnLines = null;
            printResidentialLabelLines = null;
            processedCDNLines = null;
            wearerInvCredits = null;
            clientDelNoteSpCharges = null;
            allInventoryCategory = null;
        }

        // Loss credits become a separate type 4 invoice, created after the main one. This runs on
        // every path that gets this far, including the empty-header path. Its result is not added
        // to the returned list.
        if (includeOther && (creditLossInvoiceHeader != null) && creditLossInvoiceHeader.getInvoiceLines() != null && creditLossInvoiceHeader.getInvoiceLines().size() != 0) {
            createInvoices(proxyPL, logProcessing, logMissingPrices, 4,
                    creditLossInvoiceHeader,
                    costCenters, defaultCostCenter, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, 0, false,
                    null, null, null, false, false,
                    true, null, processedWICredits, null, null, null,
                    null, null, null, null, null, null, null, false, null,
                    simulationJob,
                    null, null, null,
                    false,
                    true,
                    generateRevenueInvoices, null);
        }

        // return the generated invoices, if any
        if (generatedInvoices != null && generatedInvoices.size() > 0 && generatedInvoices.get(0) != null) {
            return generatedInvoices;
        }
        return null;
    }

}
