package obvatia.bl.billing;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.SQItemInCirculation;
import obvatia.bl.garment.WearerEmployment;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class  InvoiceGenerator extends InvoiceGenerator_Rent{
    /**
     * Creates the RENT invoice lines for one product line from the status-quo items in
     * circulation. It picks in arrear or in advance by the product line's inventory billing type,
     * the customer's rent specification and whether a next period start date is set. With a next
     * period start, the in-advance lines cover the correction weeks and any remainder up to the
     * invoice end date is added in arrear.
     */
    private void createRENTInvoiceLinesFromSQItem(final ProxyCallbackProgressListener proxyPL, final ScheduledProcessLogFile logProcessing,
                                                  final InvoiceHeader invoiceHeader, final Date startDate, final ProductListPerCustomer plpc,
                                                  final ArrayList sqLines, final Hashtable deliveredAmtIncludingNoChargePerPrice,
                                                  final Hashtable allActiveRENTPricesPerDate, final Hashtable deliveredAmtIncludingNoChargeCC,
                                                  final int startYearCorrections, final int startWeekCorrections, final int endYearCorrections,
                                                  final int endWeekCorrections, final ArrayList sqItemLinesForAdvance,
                                                  final ArrayList priceLists, final Date endDateCorrections,
                                                  final ArrayList sizesInvoicedPerCPFM) throws ServerArchipelException {
        //load wearers per distribution point
        Hashtable allWePerDip = getAllWearersEmpPerDistP(plpc, sqLines);

        // A null map means nothing is preloaded. The per-wearer in-advance table at 124 then stays
        // empty.
        if (allWePerDip != null) {
            ArrayList wePerDip = new ArrayList();
            final Set keys = allWePerDip.keySet();
            Iterator itDip = keys.iterator();
            while (itDip.hasNext()) {
                final DistributionPoint dip = (DistributionPoint) itDip.next();
                wePerDip = (ArrayList) allWePerDip.get(dip);
                //load the invoice related info of each wearer employment
                final Iterator itWEmps2 = wePerDip.iterator();
                WearerEmployment crtWEmp = null;
                while (itWEmps2.hasNext()) {
                    crtWEmp = (WearerEmployment) itWEmps2.next();
                    // Null entries in a distribution point's list are skipped.
                    if (crtWEmp != null) {
                        try {
                            // A failure to load one wearer's invoice info is swallowed, so it does
                            // not stop invoicing. That wearer is still billed with whatever was
                            // loaded.
                            pdWearerEmploymentLink.loadRelatedInfoForInvoice(crtWEmp);
                        } catch (Exception e) {
                            //do nothing
                        }
                    }
                }
            }
        }

        // Only billing types 1, 2 and 4 are handled. Any other type produces no rent lines from SQ
        // items.
        if (plpc.getInventoryBillingType() == 1) {
            if (invoiceHeader.getCustomer().getGarmentRentSpecification() == 1) {
                // separate calculation per Wearer employment
                if (!sqOnWearerLevel) {
                    // Per-wearer rent requires the SQ-on-wearer-level setting. Without it the
                    // whole run for this product line aborts before any line is created.
                    throw new ServerArchipelException(res.getString("msgChangeSystemSetting"));
                }

                final ArrayList employments = new ArrayList();
                if (sqLines != null && sqLines.size() > 0) {
                    final Iterator it = sqLines.iterator();
                    while (it.hasNext()) {
                        final SQItemInCirculation sqItemInCirculation = (SQItemInCirculation) it.next();
                        // Items without a wearer employment cannot be billed per wearer. They are
                        // only warned about and skipped. The contains check keeps each employment
                        // once, in first-seen order.
                        if (sqItemInCirculation.getWearerEmployment() == null) {
                            showWarningMessage(proxyPL, logProcessing, res.getString("msgSQONWEARERLEVEL"));
                        } else if (!employments.contains(sqItemInCirculation.getWearerEmployment())){
                            employments.add(sqItemInCirculation.getWearerEmployment());
                        }
                    }
                }

                if (invoiceHeader.getNextPeriodStartDate() != null
                        && invoiceHeader.isShouldGetInAdvanceLines()) {
                    // Only a debug note; in-advance generation still proceeds below.
                    if (lastYearSQItemsInCirculation <= 0 || lastWeekSQItemsInCirculation <= 0) {
                        showDebugMessage(proxyPL, logProcessing, 4,
                                "No RENT in advance generated based SQItemInCirculation, no Status Quo found in selected past period! ");
                    }

                }

                // This grouping is filled only for an in-arrear run. The in-advance branch below
                // does not read it.
                final Hashtable allSQPerWearerEmploymentHT = new Hashtable();
                if (invoiceHeader.getNextPeriodStartDate() == null) {
                    if (sqLines != null && sqLines.size() > 0) {
                        final Iterator itSQItemInCirculation = sqLines.iterator();
                        ArrayList allSQLines = null;
                        while (itSQItemInCirculation.hasNext()) {
                            final SQItemInCirculation sqItemInCirculation = (SQItemInCirculation) itSQItemInCirculation.next();
                            if (sqItemInCirculation.getWearerEmployment() != null) {
                                // An item counts for this product line only if product, size and
                                // finishing method IDs all match. A size code of "*" on the
                                // product line matches any size.
                                if ((plpc.getProduct().getID() == sqItemInCirculation.getProduct().getID()) &&
                                        ((plpc.getSizeDefinition().getID() == sqItemInCirculation.getSizeDefinition().getID()) || plpc.getSizeDefinition().getCode().equals("*")) &&
                                        plpc.getFinishingMethod().getID() == sqItemInCirculation.getFinishingMethod().getID()) {
                                    allSQLines = (ArrayList) allSQPerWearerEmploymentHT.get(sqItemInCirculation.getWearerEmployment());
                                    if (allSQLines == null) {
                                        allSQLines = new ArrayList();
                                    }
                                    allSQLines.add(sqItemInCirculation);

                                    allSQPerWearerEmploymentHT.put(sqItemInCirculation.getWearerEmployment(), allSQLines);
                                }
                            }
                        }

                    }
                }

                final Iterator it = employments.iterator();
                while (it.hasNext()) {
                    final WearerEmployment wEmp = (WearerEmployment) it.next();
                    if (invoiceHeader.getNextPeriodStartDate() == null) {

                        // This gets null for the SQ lines when none of the employment's items
                        // matched the product line at 94.
                        createRENTInArrearInvoiceLinesFromSQItem(proxyPL, logProcessing, invoiceHeader, startDate,
                                plpc, wEmp,
                                (ArrayList) allSQPerWearerEmploymentHT.get(wEmp),
                                deliveredAmtIncludingNoChargePerPrice,
                                allActiveRENTPricesPerDate);
                    } else {
                        //create table of wearers belonging to 1 distribution point
                        final Hashtable oneWEmpPerDip = new Hashtable();
                        // Builds a table holding only this wearer employment, mapped to a
                        // one-element list under every distribution point that lists it. A wearer
                        // found under two points appears under both.
                        if (allWePerDip != null) {
                            final Set keys = allWePerDip.keySet();
                            final Iterator itDip = keys.iterator();
                            while (itDip.hasNext()) {
                                final DistributionPoint dip = (DistributionPoint) itDip.next();
                                if (((ArrayList) allWePerDip.get(dip)).contains(wEmp)) {
                                    ArrayList ar = new ArrayList();
                                    ar.add(wEmp);
                                    oneWEmpPerDip.put(dip, ar);
                                }
                            }
                        }

                        // Snapshot of sqLines taken before the in-advance call, so the trailing
                        // in-arrear call gets the list contents as they were at this point.
                        // sqLines must be non-null here, or size() throws.
                        final ArrayList sqLinesCopy = new ArrayList(sqLines.size());
                        sqLinesCopy.addAll(sqLines);
                        createRENTInAdvanceInvoiceLinesFromSQItem(proxyPL, logProcessing, invoiceHeader, startDate,
                                plpc, wEmp, sqItemLinesForAdvance, oneWEmpPerDip, deliveredAmtIncludingNoChargeCC,
                                startYearCorrections, startWeekCorrections, endYearCorrections,
                                endWeekCorrections, priceLists, sizesInvoicedPerCPFM);

                        // the part of the invoice period after the correction period is calculated in arrear
                        if (invoiceHeader.getInvoiceFrequency().getID() != 112L &&
                                ABSUtil.compareSQLDates(endDateCorrections, invoiceHeader.getEndDate()) < 0) {

                            // Starts the day after the correction period ends, so that day is not
                            // billed twice. For example, if corrections end on the 14th, the
                            // in-arrear part starts on the 15th.
                            Date nextDateAfterEndDateCorrections = ABSUtil.getDatePlusDays(endDateCorrections, 1);
                            showDebugMessage(proxyPL, logProcessing, 4,
                                    "Calculate rent in arrear between end date correction period (" +
                                            nextDateAfterEndDateCorrections + ") and end date invoice (" +
                                            invoiceHeader.getEndDate() + ") ");

                            createRENTInArrearInvoiceLinesFromSQItem(proxyPL, logProcessing, invoiceHeader,
                                    nextDateAfterEndDateCorrections, plpc, wEmp, sqLinesCopy,
                                    deliveredAmtIncludingNoChargePerPrice, allActiveRENTPricesPerDate);
                        }
                    }
                }
            } else {
                // Customer-level calculation: no wearer employment is passed, so all SQ lines are
                // handled together.
                if (invoiceHeader.getNextPeriodStartDate() == null) {
                    createRENTInArrearInvoiceLinesFromSQItem(proxyPL, logProcessing, invoiceHeader, startDate, plpc, null, sqLines,
                            deliveredAmtIncludingNoChargePerPrice, allActiveRENTPricesPerDate);
                } else {
                    if (lastYearSQItemsInCirculation <= 0 || lastWeekSQItemsInCirculation <= 0) {
                        showDebugMessage(proxyPL, logProcessing, 4,
                                "No RENT in advance generated based SQItemInCirculation, no Status Quo found in selected past period! ");
                    }
                    final ArrayList sqLinesCopy = new ArrayList(sqLines.size());
                    sqLinesCopy.addAll(sqLines);
                    createRENTInAdvanceInvoiceLinesFromSQItem(proxyPL, logProcessing, invoiceHeader, startDate, plpc, null, sqItemLinesForAdvance,
                            allWePerDip, deliveredAmtIncludingNoChargeCC, startYearCorrections, startWeekCorrections, endYearCorrections,
                            endWeekCorrections, priceLists, sizesInvoicedPerCPFM);

                    // the part of the invoice period after the correction period is calculated in arrear
                    if (invoiceHeader.getInvoiceFrequency().getID() != 112L &&
                            ABSUtil.compareSQLDates(endDateCorrections, invoiceHeader.getEndDate()) < 0) {
                        Date nextDateAfterEndDateCorrections = ABSUtil.getDatePlusDays(endDateCorrections, 1);
                        showDebugMessage(proxyPL, logProcessing, 4,
                                "Calculate rent in arrear between end date correction period (" +
                                        endDateCorrections + ") and end date invoice (" + invoiceHeader.getEndDate() + ") ");
                        createRENTInArrearInvoiceLinesFromSQItem(proxyPL, logProcessing, invoiceHeader, nextDateAfterEndDateCorrections,
                                plpc, null, sqLinesCopy, deliveredAmtIncludingNoChargePerPrice, allActiveRENTPricesPerDate);
                    }
                }
            }
        } else if (plpc.getInventoryBillingType() == 2) {
            // Type 2 is handled only with rent specification 4. It always runs in advance, whether
            // or not a next period start date is set.
            if (invoiceHeader.getCustomer().getGarmentRentSpecification() == 4) {
                if (lastYearSQItemsInCirculation <= 0 || lastWeekSQItemsInCirculation <= 0) {
                    showDebugMessage(proxyPL, logProcessing, 4,
                            "No RENT in advance generated based SQItemInCirculation, no Status Quo found in selected past period! ");
                }
                final ArrayList sqLinesCopy = new ArrayList(sqLines.size());
                sqLinesCopy.addAll(sqLines);
                createRENTInAdvanceInvoiceLinesFromSQItem(proxyPL, logProcessing, invoiceHeader, startDate, plpc, null, sqItemLinesForAdvance,
                        allWePerDip, deliveredAmtIncludingNoChargeCC, startYearCorrections, startWeekCorrections,
                        endYearCorrections, endWeekCorrections, priceLists, sizesInvoicedPerCPFM, true);
                // the part of the invoice period after the correction period is calculated in arrear
                if (invoiceHeader.getInvoiceFrequency().getID() != 112L &&
                        ABSUtil.compareSQLDates(endDateCorrections, invoiceHeader.getEndDate()) < 0) {
                    Date nextDateAfterEndDateCorrections = ABSUtil.getDatePlusDays(endDateCorrections, 1);
                    showDebugMessage(proxyPL, logProcessing, 4,
                            "Calculate rent in arrear between end date correction period (" +
                                    endDateCorrections + ") and end date invoice (" + invoiceHeader.getEndDate() + ") ");
                    createRENTInArrearInvoiceLinesFromSQItem_MaxInv(proxyPL, logProcessing, invoiceHeader,
                            startDate, plpc, null, sqLines,
                            deliveredAmtIncludingNoChargePerPrice, allActiveRENTPricesPerDate);
                }
            }
        } else if (plpc.getInventoryBillingType() == 4) {
            // only when not running for the next period
            if (invoiceHeader.getNextPeriodStartDate() == null) {
                createRENTInArrearInvoiceLinesFromSQItem(proxyPL, logProcessing, invoiceHeader, startDate, plpc, null, sqLines,
                        deliveredAmtIncludingNoChargePerPrice, allActiveRENTPricesPerDate, true);
            }
        }
    }

    /**
     * Convenience overload that passes false as the final flag of the full in-arrear method.
     */
    private void createRENTInArrearInvoiceLinesFromSQItem(final ProxyCallbackProgressListener proxyPL,
                                                          final ScheduledProcessLogFile logProcessing,
                                                          final InvoiceHeader invoiceHeader, final Date startDate,
                                                          final ProductListPerCustomer plpc, final WearerEmployment wEmp,
                                                          final ArrayList sqLines, final Hashtable deliveredAmtIncludingNoChargePerPrice,
                                                          final Hashtable allActiveRENTPricesPerDate) throws ServerArchipelException {
        createRENTInArrearInvoiceLinesFromSQItem(proxyPL, logProcessing, invoiceHeader, startDate, plpc, wEmp, sqLines,
                deliveredAmtIncludingNoChargePerPrice, allActiveRENTPricesPerDate, false);

    }
}
