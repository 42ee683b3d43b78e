/*
 * Builds rental invoice lines for one product-list-per-customer entry from its delivery notes.
 * createRENTInvoiceLinesFromDN picks the dates to bill from the entry's minimum frequency, sorts
 * them, and for each date calls createCostLinesFromDN to add the delivered quantities in the
 * window since the previous date to cost-center report and invoice maps keyed by rent price. It
 * then tops those quantities up to a minimum or books the excess over it, and turns each price
 * bucket into one product invoice line, plus one excess line and the auto-replacement lines.
 * Counted delivery note lines are flagged 'D', so later dates and later calls skip them.
 */
package obvatia.bl.invgen.line.rent;

import obvatia.bl.Main;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.bl.invgen.line.InvoiceLineActivityProcess;
import obvatia.bl.invgen.line.InvoiceLineAutoReplace;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes the Spring container create a new instance for each lookup of this bean,
 * instead of sharing one.
 */
@Service
@Scope(value = "prototype")
public class InvoiceLineRentDn extends AbstractInvoiceLineGenerator{

    /**
     * Defaults to invoice line type 1 with subtype 0.
     */
    InvoiceLineRentDn( ) {
        this( 1, 0 );
    }

    /**
     * Type and subtype are kept by AbstractInvoiceLineGenerator.
     */
    InvoiceLineRentDn( int invoiceLineType, int invoiceLineSubType )  {
        super( invoiceLineType, invoiceLineSubType );
    }

    /**
     * The per-price maps created here are filled by createCostLinesFromDN and by the minimum
     * logic. They are then turned into invoice lines, so the order is: choose dates, walk the
     * dates, build the lines, then build the auto-replacement lines. The plpc, its delivery notes
     * and their lines are changed in place: the frequency may be reset, note lines are flagged
     * 'D', and free-of-charge notes lose their lines.
     */
    public void createRENTInvoiceLinesFromDN( final InvoiceHeader invoiceHeader, ArrayList currHelperDates,
            final ProductListPerCustomer plpc, final ArrayList<PackingNote> deliveryNotes, ArrayList visitDates,
            HashSet deliveryDates, CostCenter costCenter, HashMap<Date, Double> allActiveRENTPricesPerDate,
            HashMap<Date, Double> allActiveREPLACEMENTPricesPerDate, ArrayList<Date> helperDates,
            boolean isSPENTPricesPerDateInitialized, ArrayList<ProductListPerCustomer> plpcLines, ArrayList priceLists,
            ArrayList nonBusinessDaysInArrear ) throws ServerArchipelException {

        ArrayList datesToCalculate = null; // dates to calculate from (either Helper dates or visits)

        CostCenterInvoiceLineProcess ccil = Main.getBean( CostCenterInvoiceLineProcess.class);
        CostCenterReportProcess ccrp = Main.getBean( CostCenterReportProcess.class);
        InvoiceLineRentUtilityBean ilR_UtilityBean = Main.getBean( InvoiceLineRentUtilityBean.class);
        // Excess charging needs both the BM2EXCESS module and a nonzero charge-excess setting on
        // the entry. Per-cost-center minimums apply only without the module, when the customer's
        // split-invoices mode is 2 and the entry has no fixed minimum.
        boolean hasBM2Excess = settingsAndModules.hasModule( "BM2EXCESS" );
        boolean chargeExcess = hasBM2Excess && plpc.getChargeExcess() != 0;
        boolean chargeMinSplitOnCC = !hasBM2Excess && invoiceHeader.getCustomer().getSplitInvoices() == 2 && plpc.getMinimumQuantity() == 0;

        //if minimum frequency is delivery scheme and no delivery scheme is set on PLPC:
        //set the minimum frequency to delivery note
        if( plpc.getMinFrequency() == 5  && plpc.getDeeDeliveryScheme() == null ) {
            custInvGen.write_warningLOG( "Customer " + invoiceHeader.getCustomer().getNumber() + ": No delivery scheme is set in product list per customer for product"
                    + plpc.getProduct().getCode() + ", size " + plpc.getSizeDefinition().getCode() + ", finishing method "
                    + plpc.getFinishingMethod().getCode() + "." );
            // Writes back to plpc, so later code and later users of this entry see frequency 4 and
            // take the delivery-date branch.
            plpc.setMinFrequency( 4 );
        }

        // Choose how to determine King of date (visits, Weekdays, delivery Notes)
        switch( plpc.getMinFrequency() ) {
            // Cloned because the list is sorted in place below. Cases 2 and 5 sort the caller's
            // list itself.
            case 1: // day
                datesToCalculate = (ArrayList) helperDates.clone();
                break;

            case 2: // visits
                datesToCalculate = visitDates;
                break;

            case 4: // delivery note
                // A null set stays null and leads to the whole-period branch. Any frequency not
                // listed in this switch also leaves datesToCalculate null.
                datesToCalculate = deliveryDates == null ? null : new ArrayList<Date>( deliveryDates );
                break;

            case 5: // delivery scheme
                datesToCalculate = helperDates;
                break;

            default:
                break;
        }

        // if chargeExcess we need to calculate every date
        double rentPrice = -999; // initialize the first value to less than 0
        double rentPriceForExcess = -999; 
        
        if (chargeExcess) {
            // Excess is measured per date, so every helper date of the invoice entities replaces
            // the frequency-based choice.
            datesToCalculate=invoiceEntities.getHelperDates();
        }
        
        if( datesToCalculate != null ) {
            // Ascending order makes startDate move forward, so each delivery note falls into
            // exactly one (startDate, date] window.
            Collections.sort( datesToCalculate );
        }

        int delAmount = 0;
        // Each map goes from a rent or replacement price to its cost-center lines, so each
        // distinct price gives its own invoice line.
        HashMap<Double, ArrayList<?>> costCenterReportLinesPerPrice = new HashMap<Double, ArrayList<?>>();
        HashMap<Double, ArrayList<?>> costCenterInvoiceLinesPerPrice = new HashMap<Double, ArrayList<?>>();
        HashMap<Double, ArrayList<?>> costCenterReportLinesReplacePerPrice = new HashMap<Double, ArrayList<?>>();
        HashMap<Double, ArrayList<?>> costCenterInvoiceLinesReplacePerPrice = new HashMap<Double, ArrayList<?>>();
        HashMap<Double, ArrayList<?>> costCenterReportLinesAutoPerPrice = new HashMap<Double, ArrayList<?>>();
        HashMap<Double, ArrayList<?>> costCenterInvoiceLinesAutoPerPrice = new HashMap<Double, ArrayList<?>>();
        ArrayList costCenterReportLinesExcess = new ArrayList();
        ArrayList costCenterInvoiceLinesExcess = new ArrayList();
        HashMap invoiceLineActivitiesReplacePerPrice = new HashMap();
        HashMap invoiceLineActivitiesAutoPerPrice = new HashMap();
        Date startDate = null;
        // Discount kind 2 is used for every rental line built below.
        double discount = plpc.getCurrentDiscountValue( 2 );
        // Starts as the fixed minimum. It only grows at the per-date minimum step, which runs only
        // when that fixed minimum is 0, so it ends as either the fixed minimum or the sum of the
        // per-date derived minimums.
        int minQuantityForInvoice = plpc.getMinimumQuantity();
        ArrayList minQuantityPerCC = null;
        HashMap<String, Integer> minQuantityPerCCPerYearWeek = new HashMap<String, Integer>();
        if( chargeMinSplitOnCC && datesToCalculate != null ) {
            // Fetches the rental quantity per cost center for these dates. It also fills
            // minQuantityPerCCPerYearWeek with keys of the form costCenterID*year*week, which the
            // visits frequency uses below.
            minQuantityPerCC = pdRentalQuantityAdjustment.getRQAtoInvoicePerCostCenter( invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(),
                    plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), datesToCalculate, -1L,
                    minQuantityPerCCPerYearWeek );
        }

        // When the header has a next period start date, delivered quantities are still counted but
        // not booked as rent. The per-price lines and the auto-replacement lines are skipped, and
        // only the excess line can be produced.
        boolean onlyExcessLine = invoiceHeader.getNextPeriodStartDate() != null;
        if( datesToCalculate == null ) {
            // With no dates, every delivery note up to the invoice end date is booked in one pass,
            // with no excess and no minimum.
            delAmount = createCostLinesFromDN( plpc, deliveryNotes, costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice, startDate,
                    invoiceHeader.getEndDate(), costCenterReportLinesReplacePerPrice, costCenterInvoiceLinesReplacePerPrice, costCenterReportLinesAutoPerPrice,
                    costCenterInvoiceLinesAutoPerPrice, allActiveRENTPricesPerDate, allActiveREPLACEMENTPricesPerDate, false, 
                    0, 0.0, false, invoiceLineActivitiesReplacePerPrice, invoiceLineActivitiesAutoPerPrice, ilR_UtilityBean );

            minQuantityForInvoice = 0; //since we already enter the CC

        } else {
            // refYear of 0 forces the billed-amount lookup on the first date.
            int refYear = 0;
            Iterator it = datesToCalculate.iterator(); // the loop is for every date in dates
            HashMap<Integer, Integer> alreadyBilledAmountMap = new HashMap<Integer, Integer>();
            
            while( it.hasNext() ) {
                Date date = (Date) it.next();
                if( nonBusinessDaysInArrear != null && nonBusinessDaysInArrear.contains( date ) ) {
                    continue; // if date is non business date and its in the arrears skip it
                }

                int year = ABSUtil.getYearNumberOfWeek(date); // we use the year of the week to find deliveries
                int week = ABSUtil.getWeekNumber(date);
                // By default a date counts only if the entry is active on it. For delivery-scheme
                // frequency, the scheme's week check takes the place of the activity check.
                boolean isWeekDeliveryWeek = plpc.isActive( date );
                if( plpc.getMinFrequency() == 5 ) {
                    isWeekDeliveryWeek = DeliverySchemeProcedures.isWeekDeliveryWeek( year, week,
                            plpc.getDeeDeliveryScheme().getFrequency(), plpc.getDeeDeliveryScheme().getOffsetWeek() );
                    if( !isWeekDeliveryWeek ) {
                        custInvGen.write_debugMessage( 4, "Week " + week + "/" + year + " is not a delivery week for delivery scheme "
                                + plpc.getDeeDeliveryScheme().getCode() );
                    }
                }

                if(!isWeekDeliveryWeek ) {
                    continue;
                }
                // date used to fetch price is weekend.
                double replacementPrice = ilR_UtilityBean.getPriceAtWeekend( date, allActiveREPLACEMENTPricesPerDate, false );
                // Both prices are looked up for this date, so a price change inside the period
                // opens a new price bucket.
                rentPrice = ilR_UtilityBean.getPriceAtWeekend( date, allActiveRENTPricesPerDate, false );

                
                // Billed amounts are reloaded only when the week-year changes. The map is keyed by
                // week number alone, so it is valid only for refYear. With BM2EXCESS it stays
                // empty.
                if( !hasBM2Excess && refYear != year ) {
                    refYear = year;
                    alreadyBilledAmountMap = pdInvoiceLine.getBilledAmountRentGenerated( invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(),
                            plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), refYear );
                }
                

                
                int alreadyBilledAmount = 0;
                // Earlier billing is subtracted only for daily or delivery-scheme frequency.
                if( (plpc.getMinFrequency() == 1 
                        || plpc.getMinFrequency() == 5) &&
                                !alreadyBilledAmountMap.isEmpty() && alreadyBilledAmountMap.get( week ) != null ) {
                    alreadyBilledAmount = alreadyBilledAmountMap.get( week );

                }

                if( alreadyBilledAmount != 0 ) {
                    custInvGen.write_debugMessage( 4, "Amount " + alreadyBilledAmount + " for product ID " + plpc.getProduct().getID() + " size definition ID "
                            + plpc.getSizeDefinition().getID() + " finishing method ID " + plpc.getFinishingMethod().getID() + " customer ID "
                            + invoiceHeader.getCustomer().getID() + " week " + week + " year " + year );
                }

                int minQuantity = 0; // calculate minimum quantity
                int minQuantityForExcess = 0;
                ArrayList priceAndMinQuantity = null;
                if( chargeExcess ) {
                     //plpc.getChargeExcess()=2: min quantity from all plpc charged OverAllSizes with the same product should considered
                     if (plpc.getChargeExcess()==2 && !plpc.isAlreadyInvoiced()){
                         // With charge-excess mode 2, the minimum and the price come from all
                         // active entries of the same product. See
                         // getPriceAndMinQuantityOnPlpcChargedOverAllSizes.
                         priceAndMinQuantity =getPriceAndMinQuantityOnPlpcChargedOverAllSizes(plpc, plpcLines, date,priceLists);
                     }

                    minQuantity = plpc.getMinimumQuantity();
                    if( minQuantity == 0 ) {
                        int rqaQuantity = pdRentalQuantityAdjustment.getRentAmountPerPLPCustomer( invoiceHeader.getCustomer().getID(),
                                plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), -1L, date, -1L,
                                -1, true );
                        // The minimum is the turnaround percentage of the rental quantity, rounded
                        // to nearest: for example, turnaround 80 and quantity 37 give 29.6, which
                        // becomes 30.
                        minQuantity = (int) Math.round( plpc.getMinimumTurnAround() * rqaQuantity / 100.00 );
                        custInvGen.write_debugMessage( 3, "ChargeExcess= yes, RQAQuantity = " + rqaQuantity + ", minQuantity"+minQuantity+" ,date= "+date);
                    }
                } //end of if chargeExcess

                // Element 0 is the highest price and element 1 the summed minimum. Otherwise the
                // entry's own minimum and date price apply, but only if it was not already marked
                // as invoiced by another entry.
                if(priceAndMinQuantity!=null && priceAndMinQuantity.size()>0){
                    //if the minQuantity and Price are calculating based on plpc.getChargeExcess()==2 then use them
                    rentPriceForExcess=(double)priceAndMinQuantity.get(0);
                    minQuantityForExcess=(int)priceAndMinQuantity.get(1);
                } 
                else if( chargeExcess && !plpc.isAlreadyInvoiced()) {
                     minQuantityForExcess = minQuantity;
                     rentPriceForExcess = rentPrice;
                }
               
                // Excess and minimum top-ups are booked on the customer's default cost center, not
                // on the cost center of the delivery point.
                CostCenter defaultCostCenter = custInvGen.getInvoiceEntities().getDefaultCostCenter( invoiceHeader.getCustomer().getID() );
                CostCenter lastCostCenter = defaultCostCenter;
                int deliveredAmount = 0;

                // Deliveries are not counted only when BM2EXCESS is on and the entry does not
                // charge excess; deliveredAmount then stays 0. The window is from the previous
                // date, exclusive, to this date, inclusive.
                if( plpc.getChargeExcess() != 0 || !hasBM2Excess ) {
                    // updates costCenterReportLines, and costCenterInvoiceLines input parameters
                    // as well as returns deliveredAmount for week
                    deliveredAmount = createCostLinesFromDN( plpc, deliveryNotes, costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice, startDate,
                            date,
                            costCenterReportLinesReplacePerPrice, costCenterInvoiceLinesReplacePerPrice, costCenterReportLinesAutoPerPrice,
                            costCenterInvoiceLinesAutoPerPrice, allActiveRENTPricesPerDate, allActiveREPLACEMENTPricesPerDate, chargeExcess, 
                            minQuantity, rentPrice, onlyExcessLine, invoiceLineActivitiesReplacePerPrice, invoiceLineActivitiesAutoPerPrice, ilR_UtilityBean );
                }

                // use ArrayList costCenterInvoiceLines of Excess
                if( chargeExcess && !plpc.isAlreadyInvoiced() && deliveredAmount > minQuantityForExcess ) {
                    // Only the part above the minimum is booked: for example, 50 delivered against
                    // a minimum of 30 books 20 on this date.
                    ccrp.insertOrUpdateCostCenterReport( costCenterReportLinesExcess, defaultCostCenter, date, deliveredAmount - minQuantityForExcess );
                    ccil.insertOrUpdateCostCenterInvoice( costCenterInvoiceLinesExcess, defaultCostCenter, deliveredAmount - minQuantityForExcess );
                }
                ArrayList costCenterReportLinesAuto = costCenterReportLinesAutoPerPrice.get( replacementPrice );
                if( costCenterReportLinesAuto == null ) {
                    costCenterReportLinesAuto = new ArrayList();
                }
                // The value returned for the auto-replacement lines at this date's replacement
                // price is used as the auto-replaced quantity.
                int autoReplaceAmount = (int) ccrp.processCostCenterReport( costCenterReportLinesAuto, 0, 0, 0, 1 );

                // For delivery-note frequency, the minimum is applied only when deliveries exceed
                // auto replacements. For every other frequency it is always applied.
                boolean checkMin = (plpc.getMinFrequency() != 4 ||
                        (plpc.getMinFrequency() == 4 && deliveredAmount >autoReplaceAmount));
                        

                if( checkMin && !chargeExcess && minQuantityPerCC == null ) {
                    minQuantity = plpc.getMinimumQuantity();
                    if( minQuantity == 0 ) {
                        int rqaQuantity = pdRentalQuantityAdjustment.getRentAmountPerPLPCustomer( invoiceHeader.getCustomer().getID(),
                                plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), date, -1L,
                                -1, true );
                        if(hasBM2Excess) {
                            minQuantity = (int) Math.round( plpc.getMinimumTurnAround() * rqaQuantity / 100.00 );
                        } else {
                            // Only the rounding differs between the two modes: 29.4 becomes 30
                            // with roundUp but 29 with round.
                            minQuantity = (int) ABSUtil.roundUp( plpc.getMinimumTurnAround() * rqaQuantity / 100.00 );  //roundup in BM1!! round in BM2
                        }
                        // Only derived minimums are added up here; a fixed minimum is already in
                        // minQuantityForInvoice.
                        minQuantityForInvoice += minQuantity;
                    }
                }

                if( minQuantityPerCC != null ) {
                    Iterator itMin = minQuantityPerCC.iterator();
                    while( itMin.hasNext() ) {
                        final CostCenterReport minCostCenterReport = (CostCenterReport) itMin.next();
                        // A report matches on year and week. For any frequency other than daily,
                        // the dummy date must also equal the current date.
                        if( minCostCenterReport.getYear() == year && minCostCenterReport.getWeek() == week
                                && (plpc.getMinFrequency() == 1
                                || ABSUtil.compareSQLDates( date, minCostCenterReport.getDummyDate() ) == 0) ) {
                            // For example, turnaround 80 and a cost-center quantity of 25 give a
                            // minimum of 20.
                            int minQty = (int) Math.round( plpc.getMinimumTurnAround() * ((int) minCostCenterReport.getQuantity()) / 100.00 );
                            // For visits frequency, the quantity stored for this cost center, year
                            // and week takes the place of the report's own quantity.
                            if( plpc.getMinFrequency() == 2 && minQuantityPerCCPerYearWeek != null
                                    && minQuantityPerCCPerYearWeek
                                    .get( minCostCenterReport.getCostCenter().getID() + "*" + year + "*" + week ) != null ) {
                                minQty = (int) Math
                                        .round( plpc.getMinimumTurnAround() * (minQuantityPerCCPerYearWeek
                                                .get( minCostCenterReport.getCostCenter().getID() + "*" + year + "*" + week )) / 100.00 );
                            }
                            ArrayList costCenterReportLines = costCenterReportLinesPerPrice.get( rentPrice );
                            if( costCenterReportLines == null ) {
                                costCenterReportLines = new ArrayList();
                            }
                            Iterator itCC = costCenterReportLines.iterator();
                            boolean foundCC = false;
                            while( itCC.hasNext() ) {
                                CostCenterReport costReportInfo = (CostCenterReport) itCC.next();
                                // An existing line for the same cost center and week is raised to
                                // the minimum. For example, 12 reported against a minimum of 20
                                // adds 8 to the invoice line and sets the report to 20.
                                if( costReportInfo.getCostCenter().getID() == minCostCenterReport.getCostCenter().getID()
                                        && costReportInfo.getYear() == year && costReportInfo.getWeek() == week ) {
                                    if( costReportInfo.getQuantity() < minQty ) {
                                        ccil.insertOrUpdateCostCenterInvoiceHT( costCenterInvoiceLinesPerPrice, minCostCenterReport.getCostCenter(),
                                                (minQty - costReportInfo.getQuantity()), rentPrice, 0, true );
                                        costReportInfo.setQuantity( minQty );
                                    }
                                    foundCC = true;
                                }
                            }
                            // With no matching line, the minimum report object itself is reused
                            // with the minimum quantity. putIfAbsent registers the list only when
                            // this price had none yet.
                            if( !foundCC && minQty > 0 ) {
                                minCostCenterReport.setQuantity( minQty );
                                costCenterReportLines.add( minCostCenterReport );
                                costCenterReportLinesPerPrice.putIfAbsent( rentPrice, costCenterReportLines );
                                ccil.insertOrUpdateCostCenterInvoiceHT( costCenterInvoiceLinesPerPrice, minCostCenterReport.getCostCenter(), minQty,
                                        rentPrice, 0, true );
                            }
                        }

                    }
                } else {
                    // Bills the larger of the remaining minimum and the deliveries, less what is
                    // already reported this week at this price. For example, minimum 30, 5 already
                    // billed, 10 delivered and 10 reported give 25 - 10 = 15.
                    double billedQuantity = Math.max( (minQuantity - alreadyBilledAmount), deliveredAmount );
                    if( costCenterReportLinesPerPrice.get( new Double( rentPrice ) ) != null ) {
                        billedQuantity -= ccrp
                                .processCostCenterReportPerWeek( costCenterReportLinesPerPrice.get( new Double( rentPrice ) ), week, year );
                    }
                    // The top-up is booked only when the remaining minimum is above the
                    // deliveries. lastCostCenter is always the default cost center here.
                    if( !onlyExcessLine && (minQuantity - alreadyBilledAmount) > deliveredAmount && deliveredAmount >= 0 ) { 
                        custInvGen.write_debugMessage( 3, "billedQuantity, " + billedQuantity + " ,minQuantity= "+minQuantity + " ,alreadyBilledAmount = "+alreadyBilledAmount+" ,deliveredAmount = "+deliveredAmount);
                        ccrp.insertOrUpdateCostCenterReportHT( costCenterReportLinesPerPrice, lastCostCenter, date, billedQuantity, rentPrice,
                                false, 0 );
                        ccil.insertOrUpdateCostCenterInvoiceHT( costCenterInvoiceLinesPerPrice, lastCostCenter, billedQuantity, rentPrice, 0, true );

                        if( !hasBM2Excess ) {
                            if( plpc.getMinFrequency() == 1 ||
                                    plpc.getMinFrequency() == 5 ) {
                                custInvGen.write_debugMessage( 4, "Already billed " + alreadyBilledAmount + " in " + year + "/" + week );
                            }
                            custInvGen.write_debugMessage( 4,
                                    "Date: " + date + ", Billed " + billedQuantity + ", Min " + minQuantity + ", Delivered " + deliveredAmount + ", rentPrice="+rentPrice );
                        }
                    }
                }
                // The next date only looks at delivery notes after this one.
                startDate = date;
                delAmount += deliveredAmount;
            }
         }

        // create one rental invoice line per price
        if( !onlyExcessLine && costCenterReportLinesPerPrice != null && costCenterReportLinesPerPrice.size() != 0 ) {
            // One invoice line is built for each rent price key.
            for(Map.Entry<Double, ArrayList<?>> itCostCenterReportLinesPerPrice : costCenterReportLinesPerPrice.entrySet()){
                Double dPrice = itCostCenterReportLinesPerPrice.getKey();
                ArrayList costCenterReportLines = costCenterReportLinesPerPrice.get(dPrice);
                ArrayList costCenterInvoiceLines =costCenterInvoiceLinesPerPrice.get(dPrice);
                double price = dPrice;
                if( costCenterReportLines != null && costCenterInvoiceLines != null ) {
                    boolean isNETPRICEONINVOICE = settingsAndModules            // check for NETPRICEONINVOICE
                            .isNETPRICEONINVOICE();
                    // The discount is folded into the net price and then set to 0. That reset
                    // carries over to later prices in this loop and to the excess line.
                    if( isNETPRICEONINVOICE && price != -999 ) {
                        price = getNETPrice( price, discount, invoiceHeader.getCustomer().getCurrency().getDecimals() );
                        discount = 0;
                    }
                    // Two extra decimals beyond the invoice currency's precision keep the
                    // unrounded amount. The finishing method's price factor scales the result.
                    double billQuantity = ccrp.processCostCenterReport( costCenterReportLines, price, discount,
                            invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor() );
                    double notRoundedAmount = 0;
                    if( billQuantity == 0 ) {
                        // A zero quantity returns from the whole method. Remaining prices, the
                        // excess line and the auto-replacement lines are then not built, and the
                        // maps are not cleared.
                        return;
                    }
                    // Without a price the amount stays 0, but the line is still created with price
                    // -999.
                    if( price != -999 ) {                                                   //update costCenterInvoiceLines
                        notRoundedAmount = ccil.processCostCenterInvoice( costCenterInvoiceLines, price, discount,
                                invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor() );
                    }
                    // delAmount is the total delivered over all dates, not just the deliveries at
                    // this price.
                    InvoiceLineProduct invLine = createProductInvoiceLine(
                            invoiceEntities.getInvoiceLineTypes().get( 1 ), invoiceHeader, plpc.getProduct(),
                            plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(),
                            plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, discount, billQuantity, delAmount, 0L, notRoundedAmount,
                            plpc.getProcessBU_ID(), 0, null, plpc, 0, 0.0 );
                    invLine.setAllCostCenterReportLines( costCenterReportLines );
                    invLine.setAllCostCenterInvoiceLines( costCenterInvoiceLines ); // update invLine costCenterInvoiceLines
                    invLine.setMinQuantity( minQuantityForInvoice );
                }
            }
        }

        // The excess line uses the rentPrice of the last processed date, whatever price buckets
        // the dates produced.
        if( costCenterReportLinesExcess.size() > 0 && costCenterInvoiceLinesExcess.size() > 0 ) {
            // one invoice line for the excess quantity

            double billQuantity = ccrp.processCostCenterReport( costCenterReportLinesExcess, rentPrice, discount,
                    invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor() );
            double notRoundedAmount = 0;
            if( rentPrice != -999 ) {
                notRoundedAmount = ccil.processCostCenterInvoice( costCenterInvoiceLinesExcess, rentPrice, discount, invoiceHeader
                        .getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor() );
            }
            InvoiceLineProduct invLine = createProductInvoiceLine(
                    invoiceEntities.getInvoiceLineTypes().get( 1 ),
                    invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(),
                    plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), rentPrice, discount, billQuantity, delAmount, 0L,
                    notRoundedAmount, plpc.getProcessBU_ID(), 0, null, plpc, 0, 0.0 );
            // Subtype 43 marks this line as the excess line.
            invLine.setInvoiceLineSubType( 43L );
            invLine.setAllCostCenterReportLines( costCenterReportLinesExcess );
            invLine.setAllCostCenterInvoiceLines( costCenterInvoiceLinesExcess );
        }

        if( !onlyExcessLine ) {
            // Auto-replacement invoice lines are generated only for normal runs, with the
            // replacement price map.
            InvoiceLineAutoReplace ilra = Main.getBean( InvoiceLineAutoReplace.class );
            ilra.doGenerateEULines( plpc, custInvGen, invoiceHeader, custInvGen.getInvoiceEntities(), custInvGen.getParam(),
                    allActiveREPLACEMENTPricesPerDate );
        }
        // Clearing the maps leaves intact the lists already attached to the invoice lines.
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
    // Loop in all Delivery notes of <date> if they contain this product
    // and update ArrayList costCenterInvoiceLines, update ArrayList costCenterReportLines
    // startDate is the date from which to examine the delivery notes
    // endDate is the date to examine the delivery notes
    private int createCostLinesFromDN( final ProductListPerCustomer plpc, final ArrayList deliveryNotes, HashMap costCenterReportLinesPerPrice,
            HashMap costCenterInvoiceLinesPerPrice, final Date startDate, final Date endDate,
            HashMap costCenterReportLinesReplacePerPrice, HashMap costCenterInvoiceLinesReplacePerPrice, HashMap costCenterReportLinesAutoPerPrice,
            HashMap costCenterInvoiceLinesAutoPerPrice, HashMap<Date, Double> allActiveRENTPricesPerDate,
            HashMap<Date, Double> allActiveREPLACEMENTPricesPerDate, boolean chargeExcess, 
            int minQuantity, double rentPrice, boolean onlyExcessLine, HashMap invoiceLineActivitiesReplacePerPrice,
            HashMap invoiceLineActivitiesAutoPerPrice, InvoiceLineRentUtilityBean ilR_UtilityBean )
            throws ServerArchipelException {
        // Returns the total chargeable quantity of matching note lines delivered after startDate
        // and up to endDate, and books it in the per-price maps unless onlyExcessLine is set.
        int delAmount = 0;
        CostCenterInvoiceLineProcess ccil = Main.getBean( CostCenterInvoiceLineProcess.class);
        CostCenterReportProcess ccrp = Main.getBean( CostCenterReportProcess.class);
        // Empty or missing notes give 0 and book nothing.
        if( deliveryNotes == null || deliveryNotes.isEmpty() ) {
            return 0;
        }
        Iterator it = deliveryNotes.iterator();
        while( it.hasNext() ) {
            PackingNote packingNote = (PackingNote) it.next(); // loop in delivery notes
            if( packingNote.getFreeOfChargeReason() != null ) {
                // Dropping the lines of a free-of-charge note keeps them from being counted in
                // this call or in any later one.
                packingNote.setAllPackingNoteLines( null );
                continue;
            }
            // A null startDate means there is no lower bound. The end date counts, the start date
            // does not, and the entry must be active on the delivery date.
            if( plpc.isActive( packingNote.getDeliveryDate() ) &&
                    ((startDate == null || ABSUtil.compareSQLDates( startDate, packingNote.getDeliveryDate() ) < 0)
                            && ABSUtil.compareSQLDates( packingNote.getDeliveryDate(), endDate ) <= 0)
                    && packingNote.getAllPackingNoteLines() != null ) {

                Iterator itLines = packingNote.getAllPackingNoteLines().iterator();
                while( itLines.hasNext() ) {
                    PackingNoteLine pnLine = (PackingNoteLine) itLines.next(); // loop in delivery notes line
                    // Lines flagged 'D' were already counted. The size must match unless the
                    // entry's size code is '*' or it charges excess over all sizes. The finishing
                    // method is compared only when excess is not charged.
                    if( pnLine.getDbFlag() != 'D' && 
                            plpc.getProduct().getID() == pnLine.getProduct().getID() && 
                            (plpc.getSizeDefinition().getID() == pnLine.getSizeDefinition().getID() 
                                || plpc.getSizeDefinition().getCode().equals( "*" ) || plpc.getChargeExcess() == 2 ) &&
                            (chargeExcess || plpc.getFinishingMethod().getID() == pnLine.getFinishingMethod().getID()) ) { //check match with PLPC

                        //the finishing method is only checked when excess is not charged
                        //deliveredAmount
                        int deliveredAmt = pnLine.getDeliveredAmount() - pnLine.getNoChargeFirstIssue() - pnLine.getNoChargeActiveSeason()
                                - pnLine.getNoChargeFirstIssueCog() - pnLine.getDeliveredExclExcessQty() - pnLine.getNoChargePrevRejected()
                                - pnLine.getNoChargePrevShortage() - pnLine.getNoChargeGDDeliveryForPool() - pnLine.getCleanLoadQty();
                        // Delivered minus every no-charge and excluded quantity. For example, 100
                        // delivered with 10 free first issue and 5 clean load gives 85.
                        delAmount += deliveredAmt; 
                        custInvGen.write_debugMessage(3, "NOTE="+packingNote.getNoteNumber()+", QTY="+deliveredAmt);
                        
                        // The replacement price is taken at the delivery date, not at the billing
                        // date.
                        double replacementPrice = ilR_UtilityBean.getPriceAtWeekend( packingNote.getDeliveryDate(), allActiveREPLACEMENTPricesPerDate,
                                        false );
                        if( !chargeExcess ) {
                            // With excess, the caller's date price is kept for every note. Without
                            // it, each note uses the rent price at its own delivery date.
                            rentPrice = ilR_UtilityBean.getPriceAtWeekend( packingNote.getDeliveryDate(), allActiveRENTPricesPerDate,
                                    false );
                        }
                        // skip plpc for bm2 if minQuantity equal to 0 and plpc indicate that should not charge excess
                        boolean skipPLPC=false;
                        boolean hasBM2Excess = settingsAndModules.hasModule( "BM2EXCESS" );
                        if (hasBM2Excess && minQuantity == 0 && plpc.getChargeExcess() == 0) {
                            skipPLPC=true;
                        }

                        // For an excess-only run the quantity is counted but nothing is booked,
                        // and no replacement or auto lines are made.
                        double qtyDelivered = 0;
                        if( !onlyExcessLine ) {
                            // chargeExcess and minQuantity are passed on to both insert calls
                            // together with the quantity.
                            qtyDelivered = ccrp.insertOrUpdateCostCenterReportHT( costCenterReportLinesPerPrice,
                                    packingNote.getDistributionPoint().getCostCenter(), packingNote.getDeliveryDate(), deliveredAmt, rentPrice,
                                    chargeExcess, minQuantity );
                            
                            ccil.insertOrUpdateCostCenterInvoiceHT( costCenterInvoiceLinesPerPrice,
                                            packingNote.getDistributionPoint().getCostCenter(), deliveredAmt, rentPrice,
                                            deliveredAmt, true, chargeExcess, minQuantity);
                            
                            
                            updateReplaceAndAuto( plpc, packingNote, pnLine, costCenterReportLinesReplacePerPrice,
                                    costCenterInvoiceLinesReplacePerPrice, costCenterReportLinesAutoPerPrice,
                                    costCenterInvoiceLinesAutoPerPrice, replacementPrice, invoiceLineActivitiesReplacePerPrice,
                                    invoiceLineActivitiesAutoPerPrice );
                        }
                        // The line is flagged 'D' even when nothing was booked, so it is never
                        // counted again.
                        pnLine.setDbFlag( 'D' );
                    }

                }
            }
        }

        // This total includes lines that were counted but not booked during excess-only runs.
        return delAmount;
    }
    
    /**
     * Returns a two-element list: the highest price-kind-2 price, as a Double, and the summed
     * minimum, as an Integer, over all entries for the same product that are active on the date
     * and charge excess mode 2. The other entries are marked as already invoiced so they do not
     * book their own excess.
     */
    protected ArrayList getPriceAndMinQuantityOnPlpcChargedOverAllSizes(final ProductListPerCustomer plpc, ArrayList plpcLines, Date date,
            ArrayList priceLists) throws ServerArchipelException  {
        ArrayList priceAndMinQuantity = new ArrayList();
        int minQuantity = 0;
        Iterator it=plpcLines.iterator();
        // The price stays -999 if no matching entry has a price.
        double rentPrice=-999;
        while (it.hasNext()){
            int minQuantityPLPC=0;
            int rqaQuantity=0;
            ProductListPerCustomer plpcIt = (ProductListPerCustomer) it.next();
            // Entries that are inactive on the date add neither price nor minimum.
            if( !plpcIt.isActive( date ) ) {
                continue;
            }
         
            if (plpcIt.getProduct().getID()==plpc.getProduct().getID()){
                if( plpcIt.getChargeExcess() == 2) {
                    // The fixed minimum is read from the calling entry, while the rental quantity
                    // and the turnaround percentage come from each matching entry's own size.
                    minQuantityPLPC= plpc.getMinimumQuantity();
                    if( minQuantityPLPC == 0 ) {
                            rqaQuantity = pdRentalQuantityAdjustment.getRentAmountPerPLPCustomer( plpc.getCustomer().getID(),
                            plpc.getProduct().getID(), plpcIt.getSizeDefinition().getID(), -1L, date, -1L,
                            -1, true );
                           
                            // For example, two sizes with derived minimums of 20 and 15 give a
                            // combined minimum of 35.
                            minQuantityPLPC = (int) Math.round( plpcIt.getMinimumTurnAround() * rqaQuantity / 100.00 );
                    }
                    custInvGen.write_debugMessage( 4, "MinimumTurnAround=" + plpcIt.getMinimumTurnAround() 
                    + ", rqaQuantity=" + rqaQuantity + ", Min quantity= "+minQuantityPLPC);
                    if (plpcIt.getID() != plpc.getID()) {
                        // Marked entries skip excess charging in their own run, because the caller
                        // checks isAlreadyInvoiced.
                        plpcIt.setAlreadyInvoiced( true );
                    }
                    GenericPrice gp = pdPrices.findPrice( 2, priceLists, plpcIt, date );
                    // The highest price wins: 1.20 and 1.50 give 1.50.
                    if(gp!=null &&( rentPrice==-999 ||( rentPrice!=-999 && rentPrice<gp.getPrice()))) {
                        rentPrice=gp.getPrice();
                    }
                }
            }
            // Entries that do not match add their initial 0.
            minQuantity+=minQuantityPLPC;
            
        }
        //we calculate price and minimum based on all plpc for the same product 
        //the price and minimum to use for excess is the max price for all of the plpc for that product
        //and the minimum is the sum of the minimum of each plpc.
        
        custInvGen.write_debugMessage( 5, "MinQuantity calculated base on all plpc charged OverAllSizes with the same product = "
                + minQuantity);
        custInvGen.write_debugMessage( 5, "MaxPrice calculated base on all plpc charged OverAllSizes with the same product = " + rentPrice);
        
        
        // Autoboxed as Double and Integer, which the caller casts back in this order.
        priceAndMinQuantity.add( rentPrice);
        priceAndMinQuantity.add(minQuantity);
        
        return priceAndMinQuantity;
        
    }

    /**
     * Books the replacement and auto-replacement quantities of one delivery note line, at the
     * given replacement price, on the delivery point's cost center. Each kind goes into its own
     * report, invoice and activity maps, the activities being per process business unit.
     */
    private void updateReplaceAndAuto( final ProductListPerCustomer plpc, PackingNote packingNote, PackingNoteLine pnLine,
            HashMap costCenterReportLinesReplacePerPrice, HashMap costCenterInvoiceLinesReplacePerPrice,
            HashMap costCenterReportLinesAutoPerPrice, HashMap costCenterInvoiceLinesAutoPerPrice, double price,
            HashMap invoiceLineActivitiesReplacePerPrice, HashMap invoiceLineActivitiesAutoPerPrice )
            throws ServerArchipelException {
        CostCenterInvoiceLineProcess ccil = Main.getBean( CostCenterInvoiceLineProcess.class);
        CostCenterReportProcess ccrp = Main.getBean( CostCenterReportProcess.class);
        InvoiceLineActivityProcess ila = Main.getBean( InvoiceLineActivityProcess.class);

        // replacement lines
        if( plpc.shouldInvoice( 7, 0 ) && pnLine.getReplacementQty() != 0 ) {
            // Replacement quantities are booked only when the entry is set to invoice kind 7 and
            // the line has a nonzero replacement quantity.
            ccrp.insertOrUpdateCostCenterReportHT( costCenterReportLinesReplacePerPrice, packingNote.getDistributionPoint().getCostCenter(),
                    packingNote.getDeliveryDate(), pnLine.getReplacementQty(), price, false, 0 );
            ccil.insertOrUpdateCostCenterInvoiceHT( costCenterInvoiceLinesReplacePerPrice, packingNote.getDistributionPoint().getCostCenter(),
                    pnLine.getReplacementQty(), price );
            ila.insertOrUpdateInvoiceLineActivitiesPerProcBU_HT( invoiceLineActivitiesReplacePerPrice, packingNote.getProcessBU(),
                    null, packingNote.getDeliveryDate(), pnLine.getReplacementQty(), price );
        }
        // auto replacement lines
        if( plpc.shouldInvoice( 8, 0 ) && pnLine.getAutoReplacementQty() != 0 ) {
            // Auto-replacement uses kind 8 in the same way. Its report map is the one that
            // createRENTInvoiceLinesFromDN reads to get the auto-replaced quantity.
            ccrp.insertOrUpdateCostCenterReportHT( costCenterReportLinesAutoPerPrice, packingNote.getDistributionPoint().getCostCenter(),
                    packingNote.getDeliveryDate(), pnLine.getAutoReplacementQty(), price, false, 0 );
            ccil.insertOrUpdateCostCenterInvoiceHT( costCenterInvoiceLinesAutoPerPrice, packingNote.getDistributionPoint().getCostCenter(),
                    pnLine.getAutoReplacementQty(), price );
            ila.insertOrUpdateInvoiceLineActivitiesPerProcBU_HT( invoiceLineActivitiesAutoPerPrice, packingNote.getProcessBU(),
                    null, packingNote.getDeliveryDate(), pnLine.getAutoReplacementQty(), price );
        }
    }
    

}
