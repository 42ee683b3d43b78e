package obvatia.bl.billing;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceGenerator extends InvoiceGenerator_Rent{
 /**
  * Verify Delivery notes for rent and create invoice lines
  * @param proxyPL Progress listener for the progress bar
  * @param logProcessing Log file writer
  * @param invoiceHeader Current invoice
  * @param helperDates All relevant dates
  * @param plpc Product records
  * @param deliveryNotes All delivery lines of the specified plpc
  * @param visitDates All visit dates
  * @param deliveryDates Dates that fall on a delivery week, used for minimum frequency 4
  * @param defaultCostCenter Cost centre for Excess charge and for minimum quantity lines
  * @param allActiveRENTPricesPerDate Rent prices per date
  * @param allActiveREPLACEMENTPricesPerDate Replacement prices per date
  * @param saturdayHelperDates Dates used for excess charge
  * @param onlyExcessLine True if only the excess line is to be created
  * @param plpcLines Product lines
  * @param priceLists Active price lists
  * @param nonBusinessDaysInArrear Days that are skipped in the rent calculation
  * @throws ServerArchipelException
  */
    private void createRENTInvoiceLinesFromDN (ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, InvoiceHeader invoiceHeader, ArrayList helperDates, ProductListPerCustomer plpc
                                    , ArrayList deliveryNotes, ArrayList visitDates, HashSet deliveryDates, CostCenter defaultCostCenter, Hashtable allActiveRENTPricesPerDate
                                    , Hashtable allActiveREPLACEMENTPricesPerDate, ArrayList saturdayHelperDates, boolean onlyExcessLine, ArrayList plpcLines, ArrayList priceLists, ArrayList nonBusinessDaysInArrear) throws ServerArchipelException {

        // This stays null for frequencies other than 1, 2, 4 and 5, or for 4 without
        // deliveryDates. Null sends the run down the whole-period path below, which applies no
        // minimum.
        ArrayList datesToCalculate = null;
        // Both flags need opposite values of hasBM2Excess, so they are never true together.
        boolean chargeExcess         = hasBM2Excess && plpc.getChargeExcess() != 0;
        boolean chargeMinSplitOnCC   = !hasBM2Excess && invoiceHeader.getCustomer().getSplitInvoices() == 2 && plpc.getMinimumQuantity() == 0;//2: on cost center

        // Frequency 5 needs a delivery scheme. Without one, the plpc itself is switched to
        // frequency 4, so the rest of this method and later users of plpc see 4.
        if (plpc.getMinFrequency() == 5 && plpc.getDeeDeliveryScheme() == null) {

            showWarningMessage(proxyPL, logProcessing, "Customer " + invoiceHeader.getCustomer().getNumber() + ": No delivery scheme is set in product list per customer for product" + plpc.getProduct().getCode() + ", size " + plpc.getSizeDefinition().getCode() + ", finishing method " + plpc.getFinishingMethod().getCode() + ".");
            plpc.setMinFrequency(4);
        }

        switch (plpc.getMinFrequency()) {

            case 1:
                // Cloned so the in-place sort below leaves helperDates untouched.
                datesToCalculate = (ArrayList) helperDates.clone();
                break;
            case 2:
                datesToCalculate = visitDates;
                break;
            case 4:
                // A HashSet has no order, so it is copied into a list that can be sorted.
                datesToCalculate = deliveryDates == null?null:new ArrayList(deliveryDates);
                break;
            case 5:
                datesToCalculate = helperDates;
                break;
        }

        // -999 marks "no price". It is checked before pricing amounts. After the loop rentPrice
        // holds the price of the last processed date, and the excess line is priced with it.
        double rentPrice = -999, rentPriceForExcess = -999;
        // Charging excess overrides the frequency choice entirely.
        if (chargeExcess) datesToCalculate = saturdayHelperDates;

        //Sort array list from old to new dates
        if (datesToCalculate != null) Collections.sort(datesToCalculate);

        int delAmount = 0;
        Hashtable costCenterReportLinesPerPrice                     = new Hashtable();
        Hashtable costCenterInvoiceLinesPerPrice                    = new Hashtable();

        Hashtable costCenterReportLinesReplacePerPrice              = new Hashtable();
        Hashtable costCenterInvoiceLinesReplacePerPrice             = new Hashtable();

        Hashtable costCenterReportLinesAutoPerPrice                 = new Hashtable();
        Hashtable costCenterInvoiceLinesAutoPerPrice                = new Hashtable();

        ArrayList costCenterReportLinesExcess                       = new ArrayList();
        ArrayList costCenterInvoiceLinesExcess                      = new ArrayList();


        Hashtable invoiceLineActivitiesReplacePerPrice              = new Hashtable();
        Hashtable invoiceLineActivitiesAutoPerPrice                 = new Hashtable();

        Date startDate = null;

        double discount = plpc.getCurrentDiscountValue(2);
        int minQuantityForInvoice = plpc.getMinimumQuantity();

        ArrayList minQuantityPerCC = null;
        HashMap<String, Integer> minQuantityPerCCPerYearWeek = new HashMap<String, Integer>();
        // Per-cost-center minimums apply only with split mode 2 and no fixed minimum. The call
        // also fills minQuantityPerCCPerYearWeek, keyed "costCenterID*year*week".
        if (chargeMinSplitOnCC && datesToCalculate != null) {

            minQuantityPerCC = pdRentalQuantityAdjustment.getRQAtoInvoicePerCostCenter(invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), datesToCalculate, -1, minQuantityPerCCPerYearWeek);
        }

        if (datesToCalculate == null) {

            // With no dates, one pass covers all delivery notes from a null start up to the
            // invoice end date.
            delAmount = createCostLinesFromDN(proxyPL, logProcessing, plpc, deliveryNotes, costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice, startDate, invoiceHeader.getEndDate(),
                        costCenterReportLinesReplacePerPrice, costCenterInvoiceLinesReplacePerPrice, costCenterReportLinesAutoPerPrice, costCenterInvoiceLinesAutoPerPrice, allActiveRENTPricesPerDate, allActiveREPLACEMENTPricesPerDate,
                        false, 0, 0, false, invoiceLineActivitiesReplacePerPrice, invoiceLineActivitiesAutoPerPrice, null);
            minQuantityForInvoice = 0;
        }
        else {

            int refYear = 0;
            int year, week;

            Iterator it = datesToCalculate.iterator();
            Date date;

            double replacementPrice;
            HashMap<Integer, Integer> amountsPerWeek = new HashMap<Integer, Integer>();

            while (it.hasNext()) {

                date = (Date) it.next();

                // Skipped days never become startDate, so deliveries on a non-business day fall
                // into the window of the next processed date.
                if (nonBusinessDaysInArrear != null && nonBusinessDaysInArrear.contains(date)) continue;

                year = ABSUtil.getYearNumberOfWeek(date);
                week = ABSUtil.getWeekNumber(date);

                // By default a date counts when the plpc is active on it. For frequency 5, the
                // delivery scheme decides instead.
                boolean isWeekDeliveryWeek = plpc.isActive(date);
                if (plpc.getMinFrequency() == 5) { //Delivery scheme

                    isWeekDeliveryWeek = deliverySchemeProcedures.isWeekDeliveryWeek(year, week, plpc.getDeeDeliveryScheme().getFrequency(), plpc.getDeeDeliveryScheme().getOffsetWeek());
                    if (!isWeekDeliveryWeek) showDebugMessage(proxyPL, logProcessing, 4, "Week " + week + "/" + year + " is not a delivery week for delivery scheme " + plpc.getDeeDeliveryScheme().getCode());
                }
                if (!isWeekDeliveryWeek) continue;

                replacementPrice = getPriceAtWeekend(date, allActiveREPLACEMENTPricesPerDate);

                rentPrice = getPriceAtWeekend(date, allActiveRENTPricesPerDate);

                //Check if an amount is already billed
                if (!hasBM2Excess && refYear != year) {

                    refYear = year;
                    amountsPerWeek = pdInvoiceLine.getBilledAmountRentGenerated(invoiceHeader.getCustomer().getID(), plpc.getProduct().getID()
                                                                               , plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), refYear);
                }

                int alreadyBilledAmount = 0;
                // Earlier billing is subtracted only for frequencies 1 and 5, and is looked up by
                // week number alone within the loaded year.
                if ((plpc.getMinFrequency() == 1 || plpc.getMinFrequency() == 5) && !amountsPerWeek.isEmpty() && amountsPerWeek.get(week) != null) alreadyBilledAmount = amountsPerWeek.get(week).intValue();

                if (alreadyBilledAmount != 0) showDebugMessage(proxyPL, logProcessing, 4, "Amount " + alreadyBilledAmount + " for product ID " + plpc.getProduct().getID() + " size definition ID " + plpc.getSizeDefinition().getID() + " finishing method ID " + plpc.getFinishingMethod().getID() + " customer ID " + invoiceHeader.getCustomer().getID() + " week " + week + " year " + year);

                int minQuantity = 0, minQuantityForExcess = 0;
                ArrayList priceAndMinQuantity = null;
                if (chargeExcess) {

                    if (plpc.getChargeExcess() == 2 && !plpc.isAlreadyInvoiced()) priceAndMinQuantity = getPriceAndMinQuantityOnPlpcChargedOverAllSizes(proxyPL, logProcessing, plpc, plpcLines, date, priceLists);

                    minQuantity = plpc.getMinimumQuantity();

                    if (minQuantity == 0) { //Get RQA as min quantity

                        // The excess minimum looks up RQA with -1 in place of the finishing method
                        // ID.
                        int rqaQuantity = pdRentalQuantityAdjustment.getRentAmountPerPLPCustomer(invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), -1, date, -1, -1, true);
                        // Example: turnaround 80 and RQA 26 give 20.8, which rounds to 21.
                        minQuantity = (int) Math.round(plpc.getMinimumTurnAround() * rqaQuantity / 100.0);
                        showDebugMessage(proxyPL, logProcessing, 3, "ChargeExcess= yes, RQAQuantity = " + rqaQuantity + ", minQuantity" + minQuantity + " ,date= " + date);

                    }
                }

                // Pricing over all sizes wins when it returns values: index 0 is the price and
                // index 1 the minimum quantity.
                if (priceAndMinQuantity != null && priceAndMinQuantity.size() > 0) {

                    rentPriceForExcess      = (Double)  priceAndMinQuantity.get(0);
                    minQuantityForExcess    = (Integer) priceAndMinQuantity.get(1);
                }
                else if (chargeExcess && !plpc.isAlreadyInvoiced()) {

                    minQuantityForExcess = minQuantity;
                    rentPriceForExcess = rentPrice;
                }

                // Minimum difference lines are always booked on the default cost center.
                CostCenter lastCostCenter = defaultCostCenter;
                int deliveredAmount = 0;
                // With hasBM2Excess and no excess charge, no delivery lines are built and
                // deliveredAmount stays 0.
                if (plpc.getChargeExcess() != 0 || !hasBM2Excess) deliveredAmount = createCostLinesFromDN(proxyPL, logProcessing, plpc, deliveryNotes, costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice, startDate, date,
                                                                                                          costCenterReportLinesReplacePerPrice, costCenterInvoiceLinesReplacePerPrice, costCenterReportLinesAutoPerPrice, costCenterInvoiceLinesAutoPerPrice,
                                                                                                          allActiveRENTPricesPerDate, allActiveREPLACEMENTPricesPerDate, chargeExcess, minQuantity, rentPrice, onlyExcessLine, invoiceLineActivitiesReplacePerPrice, invoiceLineActivitiesAutoPerPrice, lastCostCenter);

                // Only delivery above the minimum is excess, booked on the default cost center.
                // Example: delivered 130 with minimum 100 books 30.
                if (chargeExcess && !plpc.isAlreadyInvoiced() && deliveredAmount > minQuantityForExcess) {

                    insertOrUpdateCostCenterReport(costCenterReportLinesExcess, defaultCostCenter, date, deliveredAmount - minQuantityForExcess);
                    insertOrUpdateCostCenterInvoice(costCenterInvoiceLinesExcess, defaultCostCenter, deliveredAmount - minQuantityForExcess);
                }

                // The auto lines accumulate over all dates processed so far at this date's
                // replacement price.
                ArrayList costCenterReportLinesAuto = (ArrayList) costCenterReportLinesAutoPerPrice.get(replacementPrice);
                if (costCenterReportLinesAuto == null) costCenterReportLinesAuto = new ArrayList();
                int autoReplaceAmount = (int) processCostCenterReport(costCenterReportLinesAuto, 0, 0, 0);

                /*
                 * For minimum frequency 4 the minimum quantity is only checked
                 * when the delivered amount exceeds the automatic replacement amount
                 */
                boolean checkMin = plpc.getMinFrequency() != 4 || (plpc.getMinFrequency() == 4 && deliveredAmount > autoReplaceAmount);

                // When checkMin is false and excess is off, minQuantity stays 0, so this date gets
                // no minimum line.
                if (checkMin && !chargeExcess && minQuantityPerCC == null) {

                    minQuantity = plpc.getMinimumQuantity();

                    if (minQuantity == 0) { //Get RQA as min quantity

                        int rqaQuantity = pdRentalQuantityAdjustment.getRentAmountPerPLPCustomer(invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), date, -1, -1, true);
                        // Without hasBM2Excess, the fraction goes through ABSUtil.roundUp rather
                        // than Math.round.
                        if (hasBM2Excess) minQuantity = (int) Math.round(plpc.getMinimumTurnAround() * rqaQuantity / 100.0);
                        else minQuantity = (int) ABSUtil.roundUp(plpc.getMinimumTurnAround() * rqaQuantity / 100.0);
                        // This sum grows only for dates that take the RQA minimum. With a fixed
                        // minimum it keeps its starting value.
                        minQuantityForInvoice += minQuantity;

                    }
                }

                // Frequency 1 matches any date in the report's week; the other frequencies match
                // only on the report's dummy date. A cost center below its minimum is raised to it
                // and the shortfall is invoiced. A missing cost center gets a new line for the
                // full minimum, but only when that minimum is above 0.
                if (minQuantityPerCC != null) { //Add reports, which do not exist in the database, for the difference (min quantity - quantity)

                    Iterator itMin = minQuantityPerCC.iterator();
                    while (itMin.hasNext()) {

                        CostCenterReport minCostCenterReport = (CostCenterReport) itMin.next();
                        if (minCostCenterReport.getYear() == year && minCostCenterReport.getWeek() == week && (plpc.getMinFrequency() == 1 || ABSUtil.compareSQLDates(date, minCostCenterReport.getDummyDate()) == 0)) {

                            // Example: turnaround 90 and quantity 47 give 42.3, which rounds to
                            // 42.
                            int minQty = (int) Math.round(plpc.getMinimumTurnAround() * (int) minCostCenterReport.getQuantity() / 100.0);

                            //For minimum frequency 2, use the minimum quantity per cost center, year and week when available
                            if (plpc.getMinFrequency() == 2 && minQuantityPerCCPerYearWeek != null && minQuantityPerCCPerYearWeek.get(minCostCenterReport.getCostCenter().getID() + "*" + year + "*" + week) != null) {

                                minQty = (int) Math.round(plpc.getMinimumTurnAround() * minQuantityPerCCPerYearWeek.get(minCostCenterReport.getCostCenter().getID() + "*" + year + "*" + week).intValue() / 100.0);
                            }

                            ArrayList costCenterReportLines = (ArrayList) costCenterReportLinesPerPrice.get(rentPrice);
                            if (costCenterReportLines == null) costCenterReportLines = new ArrayList();

                            boolean foundCC = false;
                            Iterator itCC = costCenterReportLines.iterator();
                            while (itCC.hasNext()) {

                                CostCenterReport costReportInfo = (CostCenterReport) itCC.next();
                                if (costReportInfo.getCostCenter().getID() == minCostCenterReport.getCostCenter().getID() && costReportInfo.getYear() == year && costReportInfo.getWeek() == week) {

                                    if (costReportInfo.getQuantity() < minQty) {

                                        insertOrUpdateCostCenterInvoiceHT(costCenterInvoiceLinesPerPrice, minCostCenterReport.getCostCenter(), minQty - costReportInfo.getQuantity(), rentPrice, 0, true);
                                        costReportInfo.setQuantity(minQty);
                                    }

                                    foundCC = true;
                                }
                            }

                            if (!foundCC && minQty > 0) {

                                minCostCenterReport.setQuantity(minQty);
                                costCenterReportLines.add(minCostCenterReport);
                                // putIfAbsent stores the list only when this price had none yet.
                                // An existing list is already in the table.
                                costCenterReportLinesPerPrice.putIfAbsent(rentPrice, costCenterReportLines);

                                insertOrUpdateCostCenterInvoiceHT(costCenterInvoiceLinesPerPrice, minCostCenterReport.getCostCenter(), minQty, rentPrice, 0, true);
                            }
                        }
                    }
                }
                else {

                    // Tops delivery up to the minimum left after earlier billing, then subtracts
                    // what this week already holds at this price. Example: min 100, already billed
                    // 20, delivered 50 gives 80; with 50 already in the week's report lines, 30 is
                    // added.
                    double billedQuantity = Math.max(minQuantity - alreadyBilledAmount, deliveredAmount);
                    if ((ArrayList) costCenterReportLinesPerPrice.get(new Double(rentPrice)) != null) {

                        billedQuantity -= processCostCenterReportPerWeek((ArrayList) costCenterReportLinesPerPrice.get(new Double(rentPrice)), week, year);
                    }
                    // A difference line is written only when the remaining minimum exceeds
                    // delivery. A negative delivered amount never gets one.
                    if (!onlyExcessLine && (minQuantity - alreadyBilledAmount) > deliveredAmount && deliveredAmount >= 0) {

                        showDebugMessage(proxyPL, logProcessing, 3, "billedQuantity, " + billedQuantity + " ,minQuantity= " + minQuantity + " ,alreadyBilledAmount = " + alreadyBilledAmount + " ,deliveredAmount = " + deliveredAmount);

                        //Add a line for the difference (min quantity - delivered amount)
                        insertOrUpdateCostCenterReportHT(costCenterReportLinesPerPrice, lastCostCenter, date, billedQuantity, rentPrice, false, 0);
                        insertOrUpdateCostCenterInvoiceHT(costCenterInvoiceLinesPerPrice, lastCostCenter, billedQuantity, rentPrice, 0, true);

                        if (!hasBM2Excess) {

                            if (plpc.getMinFrequency() == 1 || plpc.getMinFrequency() == 5) showDebugMessage(proxyPL, logProcessing, 4, "Already billed " + alreadyBilledAmount + " in " + year + "/" + week);

                            showDebugMessage(proxyPL, logProcessing, 4, "Date: " + date + ", Billed " + billedQuantity + ", Min " + minQuantity + ", Delivered " + deliveredAmount + ", rentPrice=" + rentPrice);
                        }
                    }
                }

                // The next date's delivery window starts here.
                startDate = date;
                delAmount += deliveredAmount;
            }
        }

        // One invoice line is made per distinct rent price. Price -999 still gets a line, but with
        // amount 0.
        if (!onlyExcessLine && costCenterReportLinesPerPrice != null && costCenterReportLinesPerPrice.size() != 0) {

            Iterator itCostCenterReportLinesPerPrice = costCenterReportLinesPerPrice.keySet().iterator();
            Double dPrice;
            double price;
            ArrayList costCenterReportLines, costCenterInvoiceLines;

            while (itCostCenterReportLinesPerPrice.hasNext()) {

                dPrice                  = (Double) itCostCenterReportLinesPerPrice.next();

                costCenterReportLines   = (ArrayList) costCenterReportLinesPerPrice.get(dPrice);
                costCenterInvoiceLines  = (ArrayList) costCenterInvoiceLinesPerPrice.get(dPrice);

                price = dPrice.doubleValue();
                double lineDiscount = discount;

                //If NETPRICEONINVOICE is enabled, then discount shouldn't be used
                if (costCenterReportLines != null && costCenterInvoiceLines != null) {

                    // With net prices, the discount is folded into the price and the line discount
                    // drops to 0.
                    if (isNETPRICEONINVOICE && price != -999) {

                        price = getNETPrice(price, lineDiscount, invoiceHeader.getCustomer().getCurrency().getDecimals());
                        lineDiscount = 0;
                    }

                    // Two extra decimals keep intermediate amounts finer than the invoice
                    // currency.
                    double billQuantity = processCostCenterReport(costCenterReportLines, price, lineDiscount, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());

                    double notRoundedAmount = 0.0;
                    if (price != -999) notRoundedAmount = processCostCenterInvoice(costCenterInvoiceLines, price, lineDiscount, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());

                    InvoiceLineProduct invLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[1], invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, lineDiscount, billQuantity, delAmount, 0, notRoundedAmount, plpc.getProcessBU_ID(), plpc);
                    invLine.setAllCostCenterReportLines(costCenterReportLines);
                    invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
                    // Every price line carries the same total minimum.
                    invLine.setMinQuantity(minQuantityForInvoice);
                }
            }
        }

        if (costCenterReportLinesExcess.size() > 0 && costCenterInvoiceLinesExcess.size() > 0) {

            double billQuantity = processCostCenterReport(costCenterReportLinesExcess, rentPrice, discount, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());

            double notRoundedAmount = 0.0;
            if (rentPrice != -999) notRoundedAmount = processCostCenterInvoice(costCenterInvoiceLinesExcess, rentPrice, discount, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());

            // With charge-excess mode 2 the excess covers all sizes, so no size definition is set.
            InvoiceLineProduct invLine = createProductInvoiceLine(proxyPL, logProcessing, invoiceLineTypes[1], invoiceHeader, plpc.getProduct(), plpc.getChargeExcess() != 2?plpc.getSizeDefinition():null, plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), rentPriceForExcess, discount, billQuantity, delAmount, 0, notRoundedAmount, plpc.getProcessBU_ID(), plpc);
            invLine.setInvoiceLineSubType(43); //Rent Excess
            invLine.setAllCostCenterReportLines(costCenterReportLinesExcess);
            invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLinesExcess);
        }

        //Calculate REPLACEMENT and AUTO invoice lines
        if (!onlyExcessLine) createReplaceAndAutoLines(proxyPL, logProcessing, plpc, invoiceHeader, costCenterReportLinesReplacePerPrice, costCenterInvoiceLinesReplacePerPrice, costCenterReportLinesAutoPerPrice, costCenterInvoiceLinesAutoPerPrice, invoiceLineActivitiesReplacePerPrice, invoiceLineActivitiesAutoPerPrice);

        costCenterReportLinesPerPrice.clear();
        costCenterInvoiceLinesPerPrice.clear();

        costCenterReportLinesReplacePerPrice.clear();
        costCenterInvoiceLinesReplacePerPrice.clear();

        costCenterReportLinesAutoPerPrice.clear();
        costCenterInvoiceLinesAutoPerPrice.clear();

        costCenterReportLinesPerPrice = null;
        costCenterInvoiceLinesPerPrice = null;

        costCenterReportLinesReplacePerPrice = null;
        costCenterInvoiceLinesReplacePerPrice = null;

        costCenterReportLinesAutoPerPrice = null;
        costCenterInvoiceLinesAutoPerPrice = null;
    }

}
