/*
 * Keeps per-cost-center, per-week quantity and amount lines for invoicing and trims free-of-charge
 * quantities out of them. The insert-or-update methods find a line by cost center ID, year and
 * week inside a list the caller owns. They either add to that line or append a new one. Wrapper
 * methods first pick that list from a caller-owned map keyed by price, by budget code, by a budget
 * and price KeyStructure, or by product, size and price. processCostCenterReport then rounds the
 * lines, prices them and totals their quantities, while the removeQuantity methods take a
 * free-of-charge budget per week, per invoice, per four-week range or per month and subtract it
 * from report lines, from the matching CostCenterInvoiceLine and from InvoiceLineActivity billed
 * quantities. Nothing is kept between calls, because every change lands on the lists and maps
 * passed in.
 */
package obvatia.bl.invgen.costcenter;

import obvatia.bl.MethodObject;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.KeyStructure;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.garment.ProductSizePrice;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Spring creates a new instance for each lookup because of the prototype scope. The class declares
 * no fields, so each call works only on the collections it is given. The constructor is
 * package-private, so instances come from the container or from code in this package.
 */
@Service
@Scope("prototype")
public class CostCenterReportProcess implements MethodObject{

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    // Constructor
    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    
    CostCenterReportProcess() {        
    }
    
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // Commands
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    public double insertOrUpdateCostCenterReport(ArrayList<CostCenterReport> costCenterReportLines, CostCenter costCenter, Date date, double quantity) {
        // Splits the date into the year and week that key every report line, taking the year from
        // getYearNumberOfWeek, as the other date-based methods here do. The monthly methods
        // instead use getYearNumber and adjust it themselves.
        int year = ABSUtil.getYearNumberOfWeek(date);
        int week = ABSUtil.getWeekNumber(date);
        return insertOrUpdateCostCenterReport(costCenterReportLines, costCenter, year, week, quantity);        
    }

    public double insertOrUpdateCostCenterReport(ArrayList<CostCenterReport> costCenterReportLines, CostCenter costCenter, int year, int week, double quantity) {        
        // Defaults to keeping a line even when its summed quantity reaches zero.
        return insertOrUpdateCostCenterReport(costCenterReportLines, costCenter, year, week, quantity, false);
    }

    /**
     * Looks for the first line whose cost center ID, year and week all equal the arguments and
     * adds quantity to it. Only if none matches is a new line appended, so a list filled only by
     * this method holds at most one line per key. The result is the line's quantity after the
     * change. Example: a line at 4.0 plus quantity -4.0 with removeZeroQtyLine set sums to 0.0;
     * the line is removed through the iterator and 0.0 is still returned.
     */
    public double insertOrUpdateCostCenterReport(ArrayList<CostCenterReport> costCenterReportLines, CostCenter costCenter, int year, int week, double quantity, boolean removeZeroQtyLine) {
        Iterator<CostCenterReport> it = costCenterReportLines.iterator();        
        while(it.hasNext()) {
            CostCenterReport costReportInfo = it.next();
            if(costReportInfo.getCostCenter().getID() == costCenter.getID() && costReportInfo.getYear() == year && costReportInfo.getWeek() == week) {                 
                costReportInfo.setQuantity(costReportInfo.getQuantity() + quantity);
                // The zero test is an exact 0.0 comparison, so a sum that leaves a tiny
                // floating-point remainder keeps its line.
                if(removeZeroQtyLine && costReportInfo.getQuantity() == 0.0) {
                    it.remove();
                }
                return  costReportInfo.getQuantity();
            }
        }
        // With no match the new line gets cost center, year, week and quantity only; no amount is
        // set here.
        CostCenterReport costReportInfo = new CostCenterReport();
        costReportInfo.setCostCenter(costCenter);
        costReportInfo.setYear(year);
        costReportInfo.setWeek(week);
        costReportInfo.setQuantity(quantity);          
        costCenterReportLines.add(costReportInfo);
        return  costReportInfo.getQuantity();
    }

    public double processCostCenterReport(ArrayList<CostCenterReport> costCenterLines, double price, double discount, int decimals) {
        // This overload passes updateAmounts false, so it only rounds and totals quantities and
        // never touches amounts, whatever price is given.
        return processCostCenterReport(costCenterLines, price, discount, decimals, false, 1);        
    }

    public double processCostCenterReport(ArrayList<CostCenterReport> costCenterLines, double price, double discount, int decimals, int priceFactor) {
        // Supplying a priceFactor switches amount updates on, without special-charge zeroing or
        // the extra rounding.
        return processCostCenterReport(costCenterLines, price, discount, decimals, true, priceFactor);
    }

    public double processCostCenterReport(ArrayList<CostCenterReport> costCenterLines, double price, double discount, int decimals, boolean updateAmounts, int priceFactor) {        
        // Adds the default of leaving quantities in place after they are counted.
        return processCostCenterReport(costCenterLines, price, discount, decimals, updateAmounts, priceFactor, false);
    }

    public double processCostCenterReport(ArrayList<CostCenterReport> costCenterLines, double price, double discount, int decimals, boolean updateAmounts, int priceFactor, boolean isSpecialChargePercentage) {
        // Adds the default of no second rounding of amounts.
        return processCostCenterReport(costCenterLines, price, discount, decimals, updateAmounts, priceFactor, isSpecialChargePercentage, false);
    }
    
    /**
     * Rounds every line's quantity in place to decimals, optionally recomputes its amount from the
     * rounded quantity, and returns the sum of the rounded quantities.
     */
    public double processCostCenterReport(ArrayList<CostCenterReport> costCenterLines, double price, double discount, 
            int decimals, boolean updateAmounts, int priceFactor, boolean isSpecialChargePercentage, boolean useRound5) {
        double quantity = 0;
        // A priceFactor of zero or below is treated as 1, so the division of the price below never
        // divides by zero or flips the sign.
        if(priceFactor <= 0) {
            priceFactor = 1;
        }
        // Null or empty input returns 0 and changes nothing.
        if(costCenterLines == null || costCenterLines.size() == 0) return quantity;
        Iterator<CostCenterReport> it = costCenterLines.iterator();
        while(it.hasNext()) {
            CostCenterReport costReportInfo = it.next();
            // Rounding comes first so that both the amount and the returned total use the rounded
            // quantity; it changes the line even when amounts are not updated.
            costReportInfo.setQuantity(ABSUtil.round(costReportInfo.getQuantity(), decimals));
            // a price of -999 means no price is set, so amounts stay untouched
            if(updateAmounts && price != -999.0) {
                // The amount is the unit price (price divided by priceFactor, done in double
                // arithmetic) times quantity, less the discount percent, rounded to decimals.
                // Example: price 12, priceFactor 2, quantity 3, discount 10 and decimals 2 give 6
                // * 3 = 18, then 18 * 90 / 100 = 16.2.
                double amount = ABSUtil.round((((price/priceFactor) * costReportInfo.getQuantity() ) * (100 - discount)) /100, decimals);
                if(useRound5) {
                    // useRound5 applies a second rounding, to zero decimals, on top of the
                    // rounding to decimals.
                    amount = ABSUtil.round(amount, 0);
                }
                costReportInfo.setAmount(amount);
            }
            // The quantity is added to the total before isSpecialChargePercentage clears it. The
            // caller still gets the full total while the line is left at 0, and any amount
            // computed above stays on the line.
            quantity += costReportInfo.getQuantity();
            if(isSpecialChargePercentage) {
                costReportInfo.setQuantity(0);
            }
        }        
        return quantity;
    }

    /**
     * Uses the same key match as the quantity-only version, but adds quantity and amount together
     * and returns nothing. Lines are never removed here, even when they reach zero.
     */
    public void insertOrUpdateCostCenterReport(ArrayList<CostCenterReport> costCenterReportLines, CostCenter costCenter, int year, int week, double quantity, double amount) {
        Iterator<CostCenterReport> it = costCenterReportLines.iterator();        
        while(it.hasNext()) {
            CostCenterReport costReportInfo = it.next();
            if(costReportInfo.getCostCenter().getID() == costCenter.getID() && costReportInfo.getYear() == year && costReportInfo.getWeek() == week) {                 
                costReportInfo.setQuantity(costReportInfo.getQuantity() + quantity);
                costReportInfo.setAmount(costReportInfo.getAmount() + amount);
                return;
            }
        }
        CostCenterReport costReportInfo = new CostCenterReport();
        costReportInfo.setCostCenter(costCenter);
        costReportInfo.setYear(year);
        costReportInfo.setWeek(week);
        costReportInfo.setQuantity(quantity);         
        costReportInfo.setAmount(amount);
        costCenterReportLines.add(costReportInfo);
    }

    /**
     * Groups lists per product, size and price. A fresh ProductSizePrice key is built for every
     * call, so an existing list is found only when ProductSizePrice equality matches the stored
     * key. put runs every time: it is what stores a newly created list, and for an existing list
     * it puts back the same list.
     */
    public void insertOrUpdateCostCenterReportHT(HashMap<ProductSizePrice, ArrayList<CostCenterReport>> costCenterReportLinesPerProductSizePrice, CostCenter costCenter, int year, int week, double quantity, double amount, double price, long productID, long sizeID) {
        ProductSizePrice psp = new ProductSizePrice(productID, sizeID, price);
        ArrayList<CostCenterReport> costCenterReportLines = costCenterReportLinesPerProductSizePrice.get(psp);
        if(costCenterReportLines == null) {
            costCenterReportLines = new ArrayList<CostCenterReport>();
        }
        insertOrUpdateCostCenterReport(costCenterReportLines, costCenter, year, week, quantity, amount);
        costCenterReportLinesPerProductSizePrice.put(psp, costCenterReportLines);
    }
        
    /**
     * Returns a new list holding the same CostCenterReport objects, not copies, whose cost center
     * ID matches, so edits to the result change the source lines. Null or empty input returns
     * null, while a non-empty input with no match returns an empty list, so callers meet both
     * cases.
     */
    public ArrayList<CostCenterReport> extractCostCenterReport(ArrayList<CostCenterReport> ar, long costCenterID) {                        
        if(ar != null && ar.size() > 0) {
            Iterator<CostCenterReport> it = ar.iterator();
            ArrayList<CostCenterReport> result = new ArrayList<CostCenterReport>();            
            while(it.hasNext()) {                
                CostCenterReport costReportInfo = it.next();
                if(costReportInfo.getCostCenter().getID() == costCenterID) {
                    result.add(costReportInfo);
                }
            }
            return result;
        }                
        return null;
    }
        
    /**
     * Sums the amounts of all lines. The for-loop's update clause adds each line's amount right
     * after the body has fetched it, so each line is counted once. An empty list gives 0, and the
     * list must not be null.
     */
    public double getTotalAmountCostCenterReport(ArrayList<CostCenterReport> costCenterLines) {
        double amount = 0;
        CostCenterReport costReportInfo;
        for(Iterator<CostCenterReport> it = costCenterLines.iterator(); it.hasNext(); amount += costReportInfo.getAmount()) {
             costReportInfo = it.next();
        }   
        return amount;
    }

    /**
     * Same pattern as the amount total, applied to quantities.
     */
    public double getTotalQuantityCostCenterReport(ArrayList<CostCenterReport> costCenterLines) {
        double quantity = 0;
        CostCenterReport costReportInfo;
        for(Iterator<CostCenterReport> it = costCenterLines.iterator(); it.hasNext(); quantity += costReportInfo.getQuantity()) {
            costReportInfo = it.next();
        }   
        return quantity;
    }

    /**
     * The raw map is keyed by budget code string, and each value is a list of report lines. A
     * missing code gets a new list, which the put then stores; only quantities accumulate and
     * amounts stay untouched.
     */
    public void insertOrUpdateCostCenterReportBudget(HashMap costCenterReportLinesPerBudget, CostCenter costCenter, int year, int week, double quantity, String budgetCode) {
        ArrayList costCenterReportLines = (ArrayList)costCenterReportLinesPerBudget.get(budgetCode);
        if(costCenterReportLines == null) {
            costCenterReportLines = new ArrayList();
        }
        insertOrUpdateCostCenterReport(costCenterReportLines, costCenter, year, week, quantity);
        costCenterReportLinesPerBudget.put(budgetCode, costCenterReportLines);
    }
    
    /**
     * Replaces the invoice line's cost center report list and invoice list with one entry each,
     * carrying the line's billed quantity and amount, so the whole line is charged to one cost
     * center. Year 0 together with week 0 means both are derived from the invoice header's end
     * date; a zero in only one of them is used as given.
     */
    public void createDefaultCostCenterRecords(InvoiceLine invoiceLine, CostCenter costCenter, int year, int week) {
        if(year == 0 && week == 0) {
            year = ABSUtil.getYearNumberOfWeek(invoiceLine.getInvoiceHeader().getEndDate());
            week = ABSUtil.getWeekNumber(invoiceLine.getInvoiceHeader().getEndDate());
        }
        // The null check comes after the year and week derivation, so with a null cost center the
        // header may still be read, but the invoice line is left unchanged.
        if(costCenter == null) return;        
        //CostCenterReport lines
        ArrayList costCenterReportLines = new ArrayList();
        CostCenterReport costReportInfo = new CostCenterReport();
        costReportInfo.setCostCenter(costCenter);
        costReportInfo.setYear(year);
        costReportInfo.setWeek(week);
        costReportInfo.setQuantity(invoiceLine.getBilledQty());
        costReportInfo.setAmount(invoiceLine.getAmount());
        costCenterReportLines.add(costReportInfo);
        // Both lists are built fresh in this call, so the invoice line ends up with exactly one
        // report entry and one invoice entry.
        invoiceLine.setAllCostCenterReportLines(costCenterReportLines);
        //CostCenterInvoice lines
        ArrayList costCenterInvoiceLines = new ArrayList();
        CostCenterInvoiceLine costCenterInvoiceLine = new CostCenterInvoiceLine();
        costCenterInvoiceLine.setCostCenter(costCenter);
        costCenterInvoiceLine.setQuantity(invoiceLine.getBilledQty());
        costCenterInvoiceLine.setAmount(invoiceLine.getAmount());
        costCenterInvoiceLines.add(costCenterInvoiceLine);
        invoiceLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
    }
    
    /**
     * Charges one unit per stop. Each stop adds 1.0 to the report line for the week of its route
     * control's driving date and 1.0 to the cost center's invoice line through ccil, so the
     * returned count equals the number of stops. stops, costCenterReportLines and ccil must not be
     * null.
     */
    public long processPerStopInvLines(ArrayList stops, CostCenter costCenter, ArrayList costCenterReportLines, ArrayList costCenterInvoiceLines, CostCenterInvoiceLineProcess ccil) {
        long qty = 0;
        Iterator it = stops.iterator();  
        while(it.hasNext()) {
            Stop stop = (Stop)it.next();
            //CostCenterReport
            int year = ABSUtil.getYearNumberOfWeek(stop.getRouteControl().getDrivingDate());
            int week = ABSUtil.getWeekNumber(stop.getRouteControl().getDrivingDate());        
            // Goes through the Date overload, which returns the updated quantity; that value is
            // not used here.
            insertOrUpdateCostCenterReport(costCenterReportLines, costCenter, year, week, 1.0D);
            //CostCenterInvoiceLine
            ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, costCenter, 1.0D);
            
            qty = qty + 1;
        }
        return qty;

    }
    
    /**
     * Works like the per-stop version but is driven by visit dates, and a null list returns 0.
     * Duplicate dates each add another unit to the same week. Example: dates in weeks 5, 5 and 6
     * leave week 5 at 2 and week 6 at 1, raise the invoice line by 3 and return 3.
     */
    public long splitDaysPerWeek(ArrayList<Date> visitDates, CostCenter defaultCostCenter, ArrayList costCenterReportLines, ArrayList costCenterInvoiceLines, CostCenterInvoiceLineProcess ccil) {
        long qty = 0;
        if(visitDates == null) return 0;
        Iterator it = visitDates.iterator();  
        while(it.hasNext()) {
            Date visitDate = (Date)it.next();
            //CostCenterReport
            int year = ABSUtil.getYearNumberOfWeek(visitDate);
            int week = ABSUtil.getWeekNumber(visitDate);
            insertOrUpdateCostCenterReport(costCenterReportLines, defaultCostCenter, year, week, 1.0D);
            //CostCenterInvoiceLine
            ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, defaultCostCenter, 1.0D);
            qty = qty + 1;
        }
        return qty;
    }
    
    /**
     * A variant of the key match that also adds up the minimum and delivered quantities on the
     * same line, keeping all three sums side by side per cost center and week.
     */
    public void insertOrUpdateCostCenterReport_UnderuseUK(ArrayList costCenterReportLines, CostCenter costCenter, int year, int week, double quantity, double minimumQty, double deliveredQty) {
        Iterator it = costCenterReportLines.iterator();        
        while(it.hasNext()) {
            CostCenterReport costReportInfo = (CostCenterReport)it.next();
            if(costReportInfo.getCostCenter().getID() == costCenter.getID() && costReportInfo.getYear() == year && costReportInfo.getWeek() == week) {                 
                costReportInfo.setQuantity(costReportInfo.getQuantity() + quantity);
                costReportInfo.setMinimumQty(costReportInfo.getMinimumQty() + minimumQty);
                costReportInfo.setDeliveredQty(costReportInfo.getDeliveredQty() + deliveredQty);
                return;
            }
        }
        CostCenterReport costReportInfo = new CostCenterReport();
        costReportInfo.setCostCenter(costCenter);
        costReportInfo.setYear(year);
        costReportInfo.setWeek(week);
        costReportInfo.setQuantity(quantity);          
        costReportInfo.setMinimumQty(minimumQty);
        costReportInfo.setDeliveredQty(deliveredQty);
        costCenterReportLines.add(costReportInfo);
    }
    
    /**
     * Groups by a KeyStructure of budget and price, then hands off to the date-based insert, which
     * keys the line by the date's year and week. The quantity that insert returns is dropped.
     */
    public void insertOrUpdateCostCenterReportHTBudgetPrice(HashMap costCenterReportLinesPerPrice, CostCenter costCenter, Date date, double quantity, double price, String budget) {
        KeyStructure key = new KeyStructure(budget, price);
        ArrayList costCenterReportLines = (ArrayList)costCenterReportLinesPerPrice.get(key);
        if(costCenterReportLines == null) {
            costCenterReportLines = new ArrayList();
        }
        insertOrUpdateCostCenterReport(costCenterReportLines, costCenter, date, quantity);
        costCenterReportLinesPerPrice.put(key, costCenterReportLines);
    }
    
    /**
     * First gathers every distinct year and week found in any report line of any price group, then
     * removes quantity once for each such week. ArrayList.contains relies on YearWeek.equals, so
     * duplicates across groups collapse into one entry. The week order follows the HashMap's key
     * iteration and is not sorted.
     */
    public void removeQuantityPerWeek(HashMap costCenterReportLinesPerPrice, HashMap costCenterInvoiceLinesPerPrice, HashMap invoicelineActivitiesPerProcBU_PerPrice,  int quantity) {         
        //Create year +week...
        ArrayList yws = new ArrayList();
        for ( Iterator itx = costCenterReportLinesPerPrice.keySet().iterator(); itx.hasNext();) {                
            KeyStructure key = (KeyStructure)itx.next();
            ArrayList costCenterReportLines = (ArrayList)costCenterReportLinesPerPrice.get(key);
            for(Iterator it = costCenterReportLines.iterator(); it.hasNext();) {
                CostCenterReport costReportInfo = (CostCenterReport)it.next();
                YearWeek yw = new YearWeek(costReportInfo.getYear(), costReportInfo.getWeek());
                if (!yws.contains(yw)) {
                    yws.add(yw);
                }
            }
        }
        Iterator itYWs = yws.iterator();
        extractQuantities(costCenterReportLinesPerPrice, costCenterInvoiceLinesPerPrice, invoicelineActivitiesPerProcBU_PerPrice, quantity, itYWs);
    }
    
    /**
     * For each year and week from the iterator, a budget of quantity is taken off report lines of
     * that week across all groups. Then a fresh budget of the same size is taken off invoice line
     * activities of that week. The invoice line in the same group that shares the report line's
     * cost center is reduced by the same amount, keeping both in step. Example: quantity 5 with
     * week lines of 3 and 4 leaves them at 0 and 2, and that cost center's invoice line drops by 3
     * and then by 2.
     */
    public void extractQuantities(HashMap costCenterReportLinesPerPrice, HashMap costCenterInvoiceLinesPerPrice, HashMap invoicelineActivitiesPerProcBU_PerPrice, int quantity, Iterator itYWs) {
        while(itYWs.hasNext()) {    
            YearWeek yw = (YearWeek)itYWs.next();
            // The budget resets for each week, so a shortfall in one week is not carried to the
            // next.
            int qtyToRemove = quantity;            
            for ( Iterator itx = costCenterReportLinesPerPrice.keySet().iterator(); itx.hasNext();) {                
                KeyStructure key = (KeyStructure)itx.next();
                ArrayList costCenterReportLines = (ArrayList)costCenterReportLinesPerPrice.get(key);
                // The invoice lines come from costCenterInvoiceLinesPerPrice under the same key,
                // so that map must hold a list for every key present in the report map.
                ArrayList costCenterInvoiceLines = (ArrayList)costCenterInvoiceLinesPerPrice.get(key);
                for(Iterator it = costCenterReportLines.iterator(); it.hasNext();) {
                    // This check runs before next(). Once the budget is spent, the remaining lines
                    // in the group are neither rounded nor changed, and each later group breaks at
                    // once.
                    if(qtyToRemove <= 0) break;
                    CostCenterReport costReportInfo = (CostCenterReport)it.next();
                    // Every visited line is rounded to a whole number, even one outside the
                    // current week. The compound -= below casts the double result back to int, and
                    // that cast is exact only because the quantity is now whole.
                    costReportInfo.setQuantity(ABSUtil.round(costReportInfo.getQuantity(), 0));
                    //CCIL
                    CostCenterInvoiceLine ccil = null;
                    // Takes the first invoice line whose cost center ID matches; the ccil == null
                    // condition stops the scan there.
                    for(Iterator it1 = costCenterInvoiceLines.iterator(); it1.hasNext() && ccil == null;) {
                        CostCenterInvoiceLine ccil1 = (CostCenterInvoiceLine)it1.next();
                        if (ccil1.getCostCenter().getID() == costReportInfo.getCostCenter().getID()) {
                            ccil = ccil1;
                        }                                                
                    }
                    // This line holds enough to cover the rest of the budget, so it absorbs all of
                    // it and the budget drops to zero.
                    if (costReportInfo.getYear() == yw.year && costReportInfo.getWeek() == yw.week && costReportInfo.getQuantity() >= qtyToRemove) {
                        costReportInfo.setQuantity(costReportInfo.getQuantity() - qtyToRemove);
                        //CCIL
                        ccil.setQuantity(ccil.getQuantity() - qtyToRemove);
                        qtyToRemove = 0;
                    } else if (costReportInfo.getYear() == yw.year && costReportInfo.getWeek() == yw.week) {                           
                        qtyToRemove -= costReportInfo.getQuantity();
                        //CCIL
                        ccil.setQuantity(ccil.getQuantity() - costReportInfo.getQuantity());
                        costReportInfo.setQuantity(0.0);                        
                    }                                    
                }
            }
            
            //Invoice Line Activities..
            if (invoicelineActivitiesPerProcBU_PerPrice == null) {
                continue;
            }
            qtyToRemove = quantity;
            for ( Iterator itx = invoicelineActivitiesPerProcBU_PerPrice.keySet().iterator(); itx.hasNext();) {                
                KeyStructure key = (KeyStructure)itx.next();
                ArrayList invoicelineActivitiesPerProcBU = (ArrayList)invoicelineActivitiesPerProcBU_PerPrice.get(key);                                
                for(Iterator it = invoicelineActivitiesPerProcBU.iterator(); it.hasNext();) {
                    if(qtyToRemove <= 0) break;
                    InvoiceLineActivity ilA = (InvoiceLineActivity)it.next();
                    // Activities are rounded to whole numbers for the same int budget arithmetic
                    // as the report lines.
                    ilA.setBilledQty(ABSUtil.round(ilA.getBilledQty(), 0));
                    if (ilA.getYear() == yw.year && ilA.getWeek() == yw.week && ilA.getBilledQty() >= qtyToRemove) {
                        ilA.setBilledQty(ilA.getBilledQty() - qtyToRemove);
                        qtyToRemove = 0;
                    } else if (ilA.getYear() == yw.year && ilA.getWeek() == yw.week) {                           
                        qtyToRemove -= ilA.getBilledQty();                        
                        ilA.setBilledQty(0.0);                        
                    }                                    
                }
            }
            
        }
        
    }
    
    public void removeQuantityPerInvoice(HashMap costCenterReportLinesPerPrice, HashMap costCenterInvoiceLinesPerPrice, HashMap invoicelineActivitiesPerProcBU_PerPrice, int quantity) {
     
        int qtyToRemove = quantity;            
        for ( Iterator itx = costCenterReportLinesPerPrice.keySet().iterator(); itx.hasNext();) {                
            KeyStructure key = (KeyStructure)itx.next();
            ArrayList costCenterReportLines = (ArrayList)costCenterReportLinesPerPrice.get(key);
            ArrayList costCenterInvoiceLines = (ArrayList)costCenterInvoiceLinesPerPrice.get(key);
            for(Iterator it = costCenterReportLines.iterator(); it.hasNext();) {
                if(qtyToRemove <= 0) break;
                CostCenterReport costReportInfo = (CostCenterReport)it.next();                     
                costReportInfo.setQuantity(ABSUtil.round(costReportInfo.getQuantity(), 0));
                //CCIL
                CostCenterInvoiceLine ccil = null;
                for(Iterator it1 = costCenterInvoiceLines.iterator(); it1.hasNext() && ccil == null;) {
                    CostCenterInvoiceLine ccil1 = (CostCenterInvoiceLine)it1.next();
                    if (ccil1.getCostCenter().getID() == costReportInfo.getCostCenter().getID()) {
                        ccil = ccil1;
                    }                                                
                }            
                if (costReportInfo.getQuantity() >= qtyToRemove) {
                    costReportInfo.setQuantity(costReportInfo.getQuantity() - qtyToRemove);
                    //CCIL
                    ccil.setQuantity(ccil.getQuantity() - qtyToRemove);
                    qtyToRemove = 0;
                } else {                           
                    qtyToRemove -= costReportInfo.getQuantity();
                    //CCIL
                    ccil.setQuantity(ccil.getQuantity() - costReportInfo.getQuantity());
                    costReportInfo.setQuantity(0.0);                        
                }                                    
            }
        }
        //Invoice Line Activities..
        qtyToRemove = quantity;            
        // A null activity map ends the method here, after the report lines are done. The report
        // map itself must not be null.
        if (invoicelineActivitiesPerProcBU_PerPrice == null) {
            return;
        }
        for ( Iterator itx = invoicelineActivitiesPerProcBU_PerPrice.keySet().iterator(); itx.hasNext();) {                
            KeyStructure key = (KeyStructure)itx.next();
            ArrayList invoicelineActivitiesPerProcBU = (ArrayList)invoicelineActivitiesPerProcBU_PerPrice.get(key);                                
            for(Iterator it = invoicelineActivitiesPerProcBU.iterator(); it.hasNext();) {
                if(qtyToRemove <= 0) break;
                InvoiceLineActivity ilA = (InvoiceLineActivity)it.next();
                ilA.setBilledQty(ABSUtil.round(ilA.getBilledQty(), 0));
                if (ilA.getBilledQty() >= qtyToRemove) {
                    ilA.setBilledQty(ilA.getBilledQty() - qtyToRemove);
                    qtyToRemove = 0;
                } else {                           
                    qtyToRemove -= ilA.getBilledQty();                        
                    ilA.setBilledQty(0.0);                        
                }                                    
            }
        }
        
    }
       
    /**
     * Takes free-of-charge quantities off the report lines of the cost center belonging to the
     * delivery line's distribution point, week by week. When the setting
     * isFreeOfChargeInCplPerDate is on, each week's budget comes from the product list's
     * adjustments for that week, with a last argument of 1. Otherwise it is the delivery line's
     * fixed free quantity, applied afresh to every week.
     */
    public void removeQuantityPerWeekAndCostCenter(AbstractCustomerInvoiceGenerator customerInvoiceGenerator, HashMap costCenterReportLinesPerPrice, HashMap costCenterInvoiceLinesPerPrice, StandardDeliveryLine sdl) {                 
        boolean freeOfChargeInCplPerDate = customerInvoiceGenerator.getSettingOrModule().isFreeOfChargeInCplPerDate();
        ArrayList yws = new ArrayList();
        // Collects only weeks in which that cost center has a line, so a week without matching
        // lines gets no budget. Groups whose report list is null are skipped during this
        // collection.
        for ( Iterator itx = costCenterReportLinesPerPrice.keySet().iterator(); itx.hasNext();) {                
            KeyStructure key = (KeyStructure)itx.next();
            ArrayList costCenterReportLines = (ArrayList)costCenterReportLinesPerPrice.get(key);
            ArrayList costCenterInvoiceLines = (ArrayList)costCenterInvoiceLinesPerPrice.get(key);
            if(costCenterReportLines == null) continue;
            for(Iterator it = costCenterReportLines.iterator(); it.hasNext();) {
                CostCenterReport costReportInfo = (CostCenterReport)it.next();
                YearWeek yw = new YearWeek(costReportInfo.getYear(), costReportInfo.getWeek());                
                if(costReportInfo.getCostCenter().equals(sdl.getProductListPerDistrPoint().getDistributionPoint().getCostCenter())) {
                    if(!yws.contains(yw)) {
                        yws.add(yw);
                    }
                }
            }
        }       
        for(Iterator it = yws.iterator(); it.hasNext();) {
            YearWeek yw = (YearWeek)it.next();
            // The budget is assigned, not added, for each week, so a week's unused free quantity
            // is not carried forward.
            int qtyToRemove = freeOfChargeInCplPerDate ?  sdl.getProductListPerDistrPoint().getAllFreeOfChargeAdjustmentsPerWeeks(yw.year, yw.week, 1) : sdl.getQtyFreeOfCharge(); 
            if(freeOfChargeInCplPerDate) {
                customerInvoiceGenerator.write_debugMessage(4, "For week : "+yw.week+" , year : "+yw.year+" , quantity free of charge = "+qtyToRemove);
            }    
            for ( Iterator itx = costCenterReportLinesPerPrice.keySet().iterator(); itx.hasNext();) {                
                KeyStructure key = (KeyStructure)itx.next();
                ArrayList costCenterReportLines = (ArrayList)costCenterReportLinesPerPrice.get(key);
                ArrayList costCenterInvoiceLines = (ArrayList)costCenterInvoiceLinesPerPrice.get(key);
                // Reordering puts later weeks first, so the current week is drained before older
                // weeks. It runs only while budget remains, and it changes the order of the
                // caller's list in place.
                if(qtyToRemove > 0) reorder(costCenterReportLines);
                for(Iterator it1 = costCenterReportLines.iterator(); it1.hasNext();) {
                    if(qtyToRemove <= 0) break;
                    CostCenterReport costReportInfo = (CostCenterReport)it1.next();
                    boolean sdlOK = false;
                    // CostCenter.equals decides membership here, while the invoice line lookup
                    // below matches on getID.
                    sdlOK = costReportInfo.getCostCenter().equals(sdl.getProductListPerDistrPoint().getDistributionPoint().getCostCenter());
                    if(!sdlOK) continue;
                    costReportInfo.setQuantity(ABSUtil.round(costReportInfo.getQuantity(), 0));
                    //CCIL
                    CostCenterInvoiceLine ccil = null;
                    for(Iterator it2 = costCenterInvoiceLines.iterator(); it2.hasNext() && ccil == null;) {
                        CostCenterInvoiceLine ccil1 = (CostCenterInvoiceLine)it2.next();
                        if (ccil1.getCostCenter().getID() == costReportInfo.getCostCenter().getID()) {
                            ccil = ccil1;
                        }                                                
                    }
                    // A line is used only when it falls in or before the current week, comparing
                    // the year first and then the week.
                    if (costReportInfo.getYear() < yw.year || (costReportInfo.getYear() == yw.year && costReportInfo.getWeek() <= yw.week)) {
                        // Example: a budget of 4 in week 11, with lines week 11 = 3 and week 10 =
                        // 5 reordered as [11, 10]. Week 11 drops to 0, leaving 1 in the budget,
                        // and week 10 drops to 4; the invoice line falls by 4 in total.
                        if (costReportInfo.getQuantity() >= qtyToRemove) {
                            costReportInfo.setQuantity(costReportInfo.getQuantity() - qtyToRemove);
                            //CCIL
                            ccil.setQuantity(ccil.getQuantity() - qtyToRemove);
                            qtyToRemove = 0;
                        } else {                           
                            qtyToRemove -= costReportInfo.getQuantity();
                            //CCIL
                            ccil.setQuantity(ccil.getQuantity() - costReportInfo.getQuantity());
                            costReportInfo.setQuantity(0.0);                        
                        }                                                        
                    }
                }
                
            }    
        }         
    }     
    
    /**
     * The activity-side twin of the weekly method. It uses the same week list, budget choice and
     * latest-week-first order, applied to the billed quantities of InvoiceLineActivity entries,
     * with no invoice line to keep in step.
     */
    public void removeQuantityPerWeekAndCostCenter_fromILA(AbstractCustomerInvoiceGenerator customerInvoiceGenerator, HashMap invoicelineActivitiesPerProcBU_PerPrice, StandardDeliveryLine sdl) {                 

        boolean freeOfChargeInCplPerDate = customerInvoiceGenerator.getSettingOrModule().isFreeOfChargeInCplPerDate();
        ArrayList yws = new ArrayList();
        for ( Iterator itx = invoicelineActivitiesPerProcBU_PerPrice.keySet().iterator(); itx.hasNext();) {
            KeyStructure key = (KeyStructure)itx.next();
            ArrayList invoicelineActivitiesPerProcBU = (ArrayList)invoicelineActivitiesPerProcBU_PerPrice.get(key);
            for(Iterator it = invoicelineActivitiesPerProcBU.iterator(); it.hasNext();) {
                InvoiceLineActivity ilA = (InvoiceLineActivity)it.next();
                YearWeek yw = new YearWeek(ilA.getYear(), ilA.getWeek());
                // equals is called on the distribution point's cost center, so an activity with a
                // null cost center does not match and adds no week.
                if(sdl.getProductListPerDistrPoint().getDistributionPoint().getCostCenter().equals(ilA.getCostCenter())) {
                    if(!yws.contains(yw)) {
                        yws.add(yw);
                    }
                }
            }
        }
        for(Iterator it = yws.iterator(); it.hasNext();) {
            YearWeek yw = (YearWeek)it.next();
            int qtyToRemove = freeOfChargeInCplPerDate ? sdl.getProductListPerDistrPoint().getAllFreeOfChargeAdjustmentsPerWeeks(yw.year, yw.week, 1) : sdl.getQtyFreeOfCharge(); 
            if(freeOfChargeInCplPerDate) {
                customerInvoiceGenerator.write_debugMessage(4, "For InvoiceLineActivities: For week : "+yw.week+" , year : "+yw.year+" , quantity free of charge = "+qtyToRemove);
            }        
            for ( Iterator itx = invoicelineActivitiesPerProcBU_PerPrice.keySet().iterator(); itx.hasNext();) {
                KeyStructure key = (KeyStructure)itx.next();
                ArrayList invoicelineActivitiesPerProcBU = (ArrayList)invoicelineActivitiesPerProcBU_PerPrice.get(key);                    
                // Activities are reordered in place, latest week first, only while budget remains.
                if(qtyToRemove > 0) reorderILA(invoicelineActivitiesPerProcBU);
                for(Iterator itx1 = invoicelineActivitiesPerProcBU.iterator(); itx1.hasNext();) {
                    if(qtyToRemove <= 0) break;
                    InvoiceLineActivity ilA = (InvoiceLineActivity)itx1.next();
                    boolean sdlOK = false;
                    sdlOK = ilA.getCostCenter().equals(sdl.getProductListPerDistrPoint().getDistributionPoint().getCostCenter());                        
                    if(!sdlOK) continue;
                    ilA.setBilledQty(ABSUtil.round(ilA.getBilledQty(), 0));
                    // Only activities in or before the current week give up quantity, comparing
                    // the year first and then the week.
                    if (ilA.getYear() < yw.year || (ilA.getYear() == yw.year && ilA.getWeek() <= yw.week)) {
                        if (ilA.getBilledQty() >= qtyToRemove) {
                            ilA.setBilledQty(ilA.getBilledQty() - qtyToRemove);
                            qtyToRemove = 0;
                        } else {                           
                            qtyToRemove -= ilA.getBilledQty();                        
                            ilA.setBilledQty(0.0);                        
                        }                                    
                    }                        
                }
            }
        }         
    }  
    
    /**
     * Takes one free-of-charge budget for the whole invoice. It comes from the product list's
     * adjustments for date when isFreeOfChargeInCplPerDate is set, and is otherwise the delivery
     * line's fixed quantity. Matching lines are drained latest week first with no week limit,
     * across groups in map order, and the matching invoice lines are reduced by the same amounts.
     */
    public void removeQuantityPerInvoiceAndCostCenter(AbstractCustomerInvoiceGenerator customerInvoiceGenerator, HashMap costCenterReportLinesPerPrice, HashMap costCenterInvoiceLinesPerPrice, StandardDeliveryLine sdl, Date date) {
     
        boolean freeOfChargeInCplPerDate = customerInvoiceGenerator.getSettingOrModule().isFreeOfChargeInCplPerDate();
        int qtyToRemove = freeOfChargeInCplPerDate ? sdl.getProductListPerDistrPoint().getAllFreeOfChargeAdjustmentsPerWeeks(date) : sdl.getQtyFreeOfCharge();
        // The budget is logged only under the per-date setting, and only when it is zero or more.
        if(freeOfChargeInCplPerDate && qtyToRemove >= 0) {
            customerInvoiceGenerator.write_debugMessage(4, ", freeOfChargeQty= "+String.valueOf(qtyToRemove));
        }  
        for ( Iterator itx = costCenterReportLinesPerPrice.keySet().iterator(); itx.hasNext();) {                
            KeyStructure key = (KeyStructure)itx.next();
            ArrayList costCenterReportLines = (ArrayList)costCenterReportLinesPerPrice.get(key);
            ArrayList costCenterInvoiceLines = (ArrayList)costCenterInvoiceLinesPerPrice.get(key);
            // With a budget of zero or less nothing is reordered, and the loop below breaks on its
            // first check.
            if(qtyToRemove > 0) reorder(costCenterReportLines);  
            for(Iterator it = costCenterReportLines.iterator(); it.hasNext();) {
                if(qtyToRemove <= 0) break;
                CostCenterReport costReportInfo = (CostCenterReport)it.next();;                    
                boolean sdlOK = false;
                sdlOK = costReportInfo.getCostCenter().equals(sdl.getProductListPerDistrPoint().getDistributionPoint().getCostCenter());
                if(!sdlOK) continue;
                costReportInfo.setQuantity(ABSUtil.round(costReportInfo.getQuantity(), 0));
                //CCIL
                CostCenterInvoiceLine ccil = null;
                for(Iterator it1 = costCenterInvoiceLines.iterator(); it1.hasNext() && ccil == null;) {
                    CostCenterInvoiceLine ccil1 = (CostCenterInvoiceLine)it1.next();
                    if (ccil1.getCostCenter().getID() == costReportInfo.getCostCenter().getID()) {
                        ccil = ccil1;
                    }                                                
                }             
                // Example: a budget of 6 over matching lines of 4 and 5 empties the first, leaves
                // the second at 3, and lowers the invoice line by 6 in total.
                if (costReportInfo.getQuantity() >= qtyToRemove) {
                    costReportInfo.setQuantity(costReportInfo.getQuantity() - qtyToRemove);
                    //CCIL
                    ccil.setQuantity(ccil.getQuantity() - qtyToRemove);
                    qtyToRemove = 0;
                } else {                           
                    qtyToRemove -= costReportInfo.getQuantity();
                    //CCIL
                    ccil.setQuantity(ccil.getQuantity() - costReportInfo.getQuantity());
                    costReportInfo.setQuantity(0.0);                        
                }                                    
            }
        }                         
    }
    
    /**
     * The activity-side version of the per-invoice removal. It drains the billed quantities of
     * activities of the distribution point's cost center, latest week first, with one budget
     * shared across all groups.
     */
    public void removeQuantityPerInvoiceAndCostCenter_fromILA(AbstractCustomerInvoiceGenerator customerInvoiceGenerator, HashMap invoicelineActivitiesPerProcBU_PerPrice, StandardDeliveryLine sdl, Date date) {
     
       boolean freeOfChargeInCplPerDate = customerInvoiceGenerator.getSettingOrModule().isFreeOfChargeInCplPerDate();
        int qtyToRemove = freeOfChargeInCplPerDate ? sdl.getProductListPerDistrPoint().getAllFreeOfChargeAdjustmentsPerWeeks(date) : sdl.getQtyFreeOfCharge();
        if(freeOfChargeInCplPerDate && qtyToRemove >= 0) {
            customerInvoiceGenerator.write_debugMessage(4, ",(for InvoiceLineActivities:) freeOfChargeQty= "+String.valueOf(qtyToRemove));
        }  
        for ( Iterator itx = invoicelineActivitiesPerProcBU_PerPrice.keySet().iterator(); itx.hasNext();) {                
            KeyStructure key = (KeyStructure)itx.next();
            ArrayList invoicelineActivitiesPerProcBU = (ArrayList)invoicelineActivitiesPerProcBU_PerPrice.get(key);
            if(qtyToRemove > 0) reorderILA(invoicelineActivitiesPerProcBU);
            for(Iterator it = invoicelineActivitiesPerProcBU.iterator(); it.hasNext();) {
                if(qtyToRemove <= 0) break;
                InvoiceLineActivity iLA = (InvoiceLineActivity)it.next();;                    
                boolean sdlOK = false;
                // The activity's own cost center is the receiver of equals here, so every activity
                // visited must carry one.
                sdlOK = iLA.getCostCenter().equals(sdl.getProductListPerDistrPoint().getDistributionPoint().getCostCenter());
                if(!sdlOK) continue;
                iLA.setBilledQty(ABSUtil.round(iLA.getBilledQty(), 0));
                if (iLA.getBilledQty() >= qtyToRemove) {
                    iLA.setBilledQty(iLA.getBilledQty() - qtyToRemove);
                    qtyToRemove = 0;
                } else {                           
                    qtyToRemove -= iLA.getBilledQty();
                    iLA.setBilledQty(0.0);
                }                                    
            }
        }                         
    }   
    
    /**
     * A value key of year and week, used to collect distinct weeks in lists through contains.
     * equals compares both fields, and hashCode packs them as year * 100 + week. For example, year
     * 2024 and week 7 give 202407, which stays distinct for any week from 0 to 99.
     */
    protected static class YearWeek {
        int year;
        int week;
        YearWeek(Date date) {
            // Calls getYearWeekNumber twice and takes element 0 as the year and element 1 as the
            // week.
            this(ABSUtil.getYearWeekNumber(date)[0], ABSUtil.getYearWeekNumber(date)[1]);
        }
        YearWeek(int year, int week) {
            this.year = year;
            this.week = week;
        }        
        public boolean equals(Object obj) {
            if(!(obj instanceof YearWeek)) {
                return false;
            }
            YearWeek yw = (YearWeek)obj;
            return(this.year == yw.year  && this.week == yw.week);
        }
        public int hashCode() {
            return(this.year * 100 + this.week);
        }
    }
    
    // Swaps entries so that lines with a later week move to the front
    private void reorderILA(ArrayList ilA_s) {
        // Repeats full pairwise passes until one pass makes no swap. For each pair i < j, the two
        // entries swap when the one at i has a smaller week and a year not after the other's.
        // Example in one year, weeks [3, 5, 4]: the first pass swaps 3 and 5, giving [5, 3, 4],
        // then 3 and 4, giving [5, 4, 3]; the second pass swaps nothing and ends.
        boolean isnotdoneyet = true;
        int i, j;
        InvoiceLineActivity ilA, ilA_ForComparation;
        int year, week;
        int yearForComparation, weekForComparation;
        int size = ilA_s.size();
        while (isnotdoneyet) {
            isnotdoneyet = false; // i will set this to true again if we have a swap           
            for (i = 0; i < size - 1; i++) {
                for (j = i + 1; j < size; j++) {
                    ilA = (InvoiceLineActivity)ilA_s.get(i);                    
                    year = ilA.getYear();
                    week = ilA.getWeek();                    
                    ilA_ForComparation = (InvoiceLineActivity)ilA_s.get(j);                    
                    yearForComparation = ilA_ForComparation.getYear();
                    weekForComparation = ilA_ForComparation.getWeek();
                    if(week < weekForComparation && year <= yearForComparation) {
                        ilA_s.set(i, ilA_ForComparation);
                        ilA_s.set(j, ilA);
                        isnotdoneyet = true;
                    }                
                }
            }
        }   
        
    }
        
    
    // Swaps entries so that lines with a later week move to the front
    private void reorder(ArrayList cc) {
        // Applies the same pairwise swapping as reorderILA to CostCenterReport lines, changing the
        // order of the caller's list in place.
        boolean isnotdoneyet = true;
        int i, j;
        CostCenterReport costReportInfo, costReportInfoForComparation;
        int year, week;
        int yearForComparation, weekForComparation;
        int size = cc.size();
        while (isnotdoneyet) {
            isnotdoneyet = false; // i will set this to true again if we have a swap           
            for (i = 0; i < size - 1; i++) {
                for (j = i + 1; j < size; j++) {
                    costReportInfo = (CostCenterReport)cc.get(i);                    
                    year = costReportInfo.getYear();
                    week = costReportInfo.getWeek();                    
                    costReportInfoForComparation = (CostCenterReport)cc.get(j);                    
                    yearForComparation = costReportInfoForComparation.getYear();
                    weekForComparation = costReportInfoForComparation.getWeek();
                    if(week < weekForComparation && year <= yearForComparation) {
                        cc.set(i, costReportInfoForComparation);
                        cc.set(j, costReportInfo);
                        isnotdoneyet = true;
                    }                
                }
            }
        }   
    }
    
    /**
     * Trims free-of-charge quantities for a four-week billing range that ends at the given year
     * and week. The week list starts with that week itself, then adds weeks of the distribution
     * point's cost center lines that lie a multiple of the range apart. The budget then
     * accumulates over that list, so free quantity left over from one entry carries into the next.
     */
    public void removeQuantityPer4WeeklyAndCostCenter(AbstractCustomerInvoiceGenerator customerInvoiceGenerator, HashMap costCenterReportLinesPerPrice, HashMap costCenterInvoiceLinesPerPrice , StandardDeliveryLine sdl, int year, int week) {     
        //Make the list
        boolean freeOfChargeInCplPerDate = customerInvoiceGenerator.getSettingOrModule().isFreeOfChargeInCplPerDate();
        ArrayList yws = new ArrayList();
        for ( Iterator itx = costCenterReportLinesPerPrice.keySet().iterator(); itx.hasNext();) {                
            KeyStructure key = (KeyStructure)itx.next();
            ArrayList costCenterReportLines = (ArrayList)costCenterReportLinesPerPrice.get(key);
            ArrayList costCenterInvoiceLines = (ArrayList)costCenterInvoiceLinesPerPrice.get(key);
            Iterator it = costCenterReportLines.iterator();
            // The reference week is added for every group, but contains keeps a single entry.
            // Being first in the list, it is processed first.
            YearWeek yw = new YearWeek(year, week);
            if(!yws.contains(yw)) {
                yws.add(yw);
            }
            while(it.hasNext()) {                    
                CostCenterReport costReportInfo = (CostCenterReport)it.next();
                yw = new YearWeek(costReportInfo.getYear(), costReportInfo.getWeek());                                     
                if(costReportInfo.getCostCenter().equals(sdl.getProductListPerDistrPoint().getDistributionPoint().getCostCenter())) {
                    if(!yws.contains(yw)) {
                        // For the same year, the gap is the reference week minus the line's week,
                        // and the week is kept when calculateRest of the gap and 4 is zero. For
                        // example, reference week 12 and a line in week 8 give a gap of 4.
                        if(costReportInfo.getYear() == year && ABSUtil.calculateRest(week - costReportInfo.getWeek(), 4) == 0) {
                            yws.add(yw);
                        } else if (costReportInfo.getYear() != year && ABSUtil.calculateRest((week + (ABSUtil.getWeeksInYear(costReportInfo.getYear()) - costReportInfo.getWeek())), 4) == 0) {
                            yws.add(yw);
                        }
                    }
                }                
            }
        }    
        int qtyToRemove = 0;
        for(Iterator it = yws.iterator(); it.hasNext();) {
            YearWeek yw = (YearWeek)it.next();
            // += accumulates, so each entry's adjustment (last argument 4) or the fixed free
            // quantity joins whatever remained unused from earlier entries.
            qtyToRemove += freeOfChargeInCplPerDate ? sdl.getProductListPerDistrPoint().getAllFreeOfChargeAdjustmentsPerWeeks(yw.year, yw.week, 4) : sdl.getQtyFreeOfCharge();
            if(freeOfChargeInCplPerDate && qtyToRemove >= 0) {
                customerInvoiceGenerator.write_debugMessage(4, "For week : "+yw.week+" , year : "+yw.year+" ,quantity free of charge = "+qtyToRemove);
            }                
            for ( Iterator itx = costCenterReportLinesPerPrice.keySet().iterator(); itx.hasNext();) {                
                KeyStructure key = (KeyStructure)itx.next();
                ArrayList costCenterReportLines = (ArrayList)costCenterReportLinesPerPrice.get(key);
                ArrayList costCenterInvoiceLines = (ArrayList)costCenterInvoiceLinesPerPrice.get(key);
                if(qtyToRemove > 0) reorder(costCenterReportLines);  
                for(Iterator it1 = costCenterReportLines.iterator(); it1.hasNext();) {
                    if(qtyToRemove <= 0) break;
                    CostCenterReport costReportInfo = (CostCenterReport)it1.next();                    
                    boolean sdlOK = false;                    
                    sdlOK = costReportInfo.getCostCenter().equals(sdl.getProductListPerDistrPoint().getDistributionPoint().getCostCenter());
                    if(!sdlOK) continue;
                    costReportInfo.setQuantity(ABSUtil.round(costReportInfo.getQuantity(), 0));
                    CostCenterInvoiceLine ccil = null;
                    //CCIL
                    for(Iterator it2 = costCenterInvoiceLines.iterator(); it2.hasNext() && ccil == null;) {
                        CostCenterInvoiceLine ccil1 = (CostCenterInvoiceLine)it2.next();
                        if (ccil1.getCostCenter().getID() == costReportInfo.getCostCenter().getID()) {
                            ccil = ccil1;
                        }                                                
                    }  
                    // Skips lines after the current entry's week, meaning a later year or the same
                    // year with a later week. The invoice line lookup above has already run for
                    // such lines.
                    if (costReportInfo.getYear() >= yw.year && (costReportInfo.getYear() != yw.year || costReportInfo.getWeek() > yw.week)) {
                        continue;
                    }
                    if (costReportInfo.getQuantity() >= qtyToRemove) {
                        costReportInfo.setQuantity(costReportInfo.getQuantity() - qtyToRemove);
                        //CCIL
                        ccil.setQuantity(ccil.getQuantity() - qtyToRemove);
                        qtyToRemove = 0;
                    } else {                           
                        qtyToRemove -= costReportInfo.getQuantity();
                        //CCIL
                        ccil.setQuantity(ccil.getQuantity() - costReportInfo.getQuantity());
                        costReportInfo.setQuantity(0.0);                        
                    }                                            
                }
            }   
            // A leftover is only logged. It stays in the budget for the next week entry, and after
            // the last entry nothing more uses it.
            if (qtyToRemove > 0) {
                customerInvoiceGenerator.write_debugMessage(4, "Quantity : "+ qtyToRemove +  " is not substarcted from quantities delivered this range, will be reported to next range inside this invoice period.");
            }
        }          
    }
    
    /**
     * The activity-side four-week removal, with the same week list and carried budget. Here
     * activities with a null cost center count as belonging to the delivery line, both when weeks
     * are collected and when quantities are drained.
     */
    public void removeQuantityPer4WeeklyAndCostCenter_fromILA(AbstractCustomerInvoiceGenerator customerInvoiceGenerator, HashMap invoicelineActivitiesPerProcBU_PerPrice, StandardDeliveryLine sdl, int year, int week) {
     
        //Make the list
        boolean freeOfChargeInCplPerDate = customerInvoiceGenerator.getSettingOrModule().isFreeOfChargeInCplPerDate();
        ArrayList yws = new ArrayList();
        for ( Iterator itx = invoicelineActivitiesPerProcBU_PerPrice.keySet().iterator(); itx.hasNext();) {                
            KeyStructure key = (KeyStructure)itx.next();
            ArrayList invoicelineActivitiesPerProcBU = (ArrayList)invoicelineActivitiesPerProcBU_PerPrice.get(key);                
            Iterator it = invoicelineActivitiesPerProcBU.iterator();
            YearWeek yw = new YearWeek(year, week);
            if(!yws.contains(yw)) {
                yws.add(yw);
            }
            while(it.hasNext()) {                    
                InvoiceLineActivity ilA = (InvoiceLineActivity)it.next();
                yw = new YearWeek(ilA.getYear(), ilA.getWeek());                
                // The null test comes first, so a null cost center is accepted before equals is
                // ever called.
                if(ilA.getCostCenter() == null || ilA.getCostCenter().equals(sdl.getProductListPerDistrPoint().getDistributionPoint().getCostCenter())) {                    
                    if(!yws.contains(yw)) {
                        if(ilA.getYear() == year && ABSUtil.calculateRest(week - ilA.getWeek(), 4) == 0) {
                            yws.add(yw);
                        } else if (ilA.getYear() != year && ABSUtil.calculateRest((week + (ABSUtil.getWeeksInYear(ilA.getYear()) - ilA.getWeek())), 4) == 0) {
                            yws.add(yw);
                        }
                    }
                }
            }
        }
        int qtyToRemove = 0;
        for(Iterator it = yws.iterator(); it.hasNext();) {
            YearWeek yw = (YearWeek)it.next();
            qtyToRemove += freeOfChargeInCplPerDate ? sdl.getProductListPerDistrPoint().getAllFreeOfChargeAdjustmentsPerWeeks(yw.year, yw.week, 4) : sdl.getQtyFreeOfCharge();
            if(freeOfChargeInCplPerDate && qtyToRemove >= 0) {
                customerInvoiceGenerator.write_debugMessage(4, "For InvoiceLineActivities: For week : "+yw.week+" , year : "+yw.year+" ,quantity free of charge = "+qtyToRemove);
            }                
            for ( Iterator itx = invoicelineActivitiesPerProcBU_PerPrice.keySet().iterator(); itx.hasNext();) {                
                KeyStructure key = (KeyStructure)itx.next();
                ArrayList invoicelineActivitiesPerProcBU = (ArrayList)invoicelineActivitiesPerProcBU_PerPrice.get(key);                    
                if(qtyToRemove > 0) reorderILA(invoicelineActivitiesPerProcBU);
                for(Iterator it1 = invoicelineActivitiesPerProcBU.iterator(); it1.hasNext();) {
                    if(qtyToRemove <= 0) break;
                    InvoiceLineActivity iLA = (InvoiceLineActivity)it1.next();                    
                    boolean sdlOK = false;
                    sdlOK = (iLA.getCostCenter() == null || iLA.getCostCenter().equals(sdl.getProductListPerDistrPoint().getDistributionPoint().getCostCenter()));                        
                    if(!sdlOK) continue;
                    // Rounded to a whole number so the int budget arithmetic below stays exact.
                    iLA.setBilledQty(ABSUtil.round(iLA.getBilledQty(), 0));
                    // Only activities in or before the current week are used, as in the
                    // weekly variant.
                    if (iLA.getYear() < yw.year || (iLA.getYear() == yw.year && iLA.getWeek() <= yw.week)) {
                        if (iLA.getBilledQty() >= qtyToRemove) {
                            iLA.setBilledQty(iLA.getBilledQty() - qtyToRemove);
                            qtyToRemove = 0;
                        } else {                           
                            qtyToRemove -= iLA.getBilledQty();
                            iLA.setBilledQty(0.0);                        
                        }                                    
                    }                        
                }
            }
            if (qtyToRemove > 0) {
                customerInvoiceGenerator.write_debugMessage(4, "For InvoiceLineActivities :Quantity : "+ qtyToRemove +  " is not substarcted from quantities delivered this range, will be reported to next range inside this invoice period.");
            }  
        }  
    }    
    
    /**
     * Trims free-of-charge quantities month by month between startDate and endDate. getYWS gives
     * one date per month, and each date is turned into a year and week that bound which lines may
     * give up quantity. The budget accumulates over the months, so an unused remainder carries
     * into the next month.
     */
    public void removeQuantityPerMonthlyAndCostCenter(AbstractCustomerInvoiceGenerator customerInvoiceGenerator, HashMap costCenterReportLinesPerPrice, HashMap costCenterInvoiceLinesPerPrice , StandardDeliveryLine sdl, Date startDate, Date endDate) {
     
       boolean freeOfChargeInCplPerDate = customerInvoiceGenerator.getSettingOrModule().isFreeOfChargeInCplPerDate();
        ArrayList yws = getYWS(startDate, endDate);
        
        int qtyToRemove = 0;
        int qtyToRemoveCalculated = 0; 
        Iterator itx = null;
        for(Iterator it = yws.iterator(); it.hasNext();) {
            Date date = (Date)it.next();
            int year = ABSUtil.getYearNumber(date);
            int week = ABSUtil.getWeekNumber(date);
            // A December date whose week number is 1 is given the next year, so that year and week
            // describe the same week. Without this step, the cutoff below would compare against
            // week 1 of the earlier year and exclude nearly every line of that year.
            if (week == 1 && ABSUtil.getMonthNumber(date) == 12) {
                year ++;
            }
            // Under the per-date setting, the monthly adjustment comes from the product list for
            // that date; otherwise it is the fixed free quantity. The log shows this month's
            // value, not the running budget.
            qtyToRemoveCalculated  = freeOfChargeInCplPerDate ? sdl.getProductListPerDistrPoint().getAllFreeOfChargeAdjustmentsPerMonth(date) : sdl.getQtyFreeOfCharge();
            qtyToRemove += qtyToRemoveCalculated;
            if(freeOfChargeInCplPerDate && qtyToRemove >= 0) {
                customerInvoiceGenerator.write_debugMessage(4, "For month : "+ABSUtil.getMonthNumber(date)+" , year : "+year+" , date : "+date+" ,quantity free of charge = "+qtyToRemoveCalculated);
            }                
            for ( itx = costCenterReportLinesPerPrice.keySet().iterator(); itx.hasNext();) {                
                KeyStructure key = (KeyStructure)itx.next();
                ArrayList costCenterReportLines = (ArrayList)costCenterReportLinesPerPrice.get(key);
                ArrayList costCenterInvoiceLines = (ArrayList)costCenterInvoiceLinesPerPrice.get(key);
                if(qtyToRemove > 0) reorder(costCenterReportLines);  
                for(Iterator it1 = costCenterReportLines.iterator(); it1.hasNext();) {
                    if(qtyToRemove <= 0) break;
                    CostCenterReport costReportInfo = (CostCenterReport)it1.next();                    
                    boolean sdlOK = false;                    
                    sdlOK = costReportInfo.getCostCenter().equals(sdl.getProductListPerDistrPoint().getDistributionPoint().getCostCenter());
                    if(!sdlOK) continue;
                    costReportInfo.setQuantity(ABSUtil.round(costReportInfo.getQuantity(), 0));
                    CostCenterInvoiceLine ccil = null;
                    //CCIL
                    for(Iterator it2 = costCenterInvoiceLines.iterator(); it2.hasNext() && ccil == null;) {
                        CostCenterInvoiceLine ccil1 = (CostCenterInvoiceLine)it2.next();
                        if (ccil1.getCostCenter().getID() == costReportInfo.getCostCenter().getID()) {
                            ccil = ccil1;
                        }                                                
                    }                      
                    // Uses the same cutoff as the four-week variant: lines after the month date's
                    // week are skipped.
                    if (costReportInfo.getYear() >= year && (costReportInfo.getYear() != year || costReportInfo.getWeek() > week)) {
                        continue;
                    }
                    if (costReportInfo.getQuantity() >= qtyToRemove) {
                        costReportInfo.setQuantity(costReportInfo.getQuantity() - qtyToRemove);
                        //CCIL
                        ccil.setQuantity(ccil.getQuantity() - qtyToRemove);
                        qtyToRemove = 0;
                    } else {                           
                        qtyToRemove -= costReportInfo.getQuantity();
                        //CCIL
                        ccil.setQuantity(ccil.getQuantity() - costReportInfo.getQuantity());
                        costReportInfo.setQuantity(0.0);                        
                    }                                    
                }
                // This check sits inside the group loop, so a shortfall is logged after each price
                // group that leaves budget over.
                if (qtyToRemove > 0) {
                    customerInvoiceGenerator.write_debugMessage(4, "Quantity : "+ qtyToRemove +  " is not substracted from quantities delivered this month, will be reported to next month inside this invoice period.");
                }  
            }  
        }
    }
        
    /**
     * The activity-side monthly removal, with the same month dates, year adjustment, carried
     * budget and cutoff. The distribution point's cost center is the receiver of equals, so an
     * activity with a null cost center does not match.
     */
    public void removeQuantityPerMonthlyAndCostCenter_fromILA(AbstractCustomerInvoiceGenerator customerInvoiceGenerator, HashMap invoicelineActivitiesPerProcBU_PerPrice, StandardDeliveryLine sdl, Date startDate, Date endDate) {
        boolean freeOfChargeInCplPerDate = customerInvoiceGenerator.getSettingOrModule().isFreeOfChargeInCplPerDate();
        ArrayList yws = getYWS(startDate, endDate);
        
        int qtyToRemove = 0;
        int qtyToRemoveCalculated = 0; 
        Iterator itx = null;
        for(Iterator it = yws.iterator(); it.hasNext();) {
            Date date = (Date)it.next();
            int year = ABSUtil.getYearNumber(date);
            int week = ABSUtil.getWeekNumber(date);
            if (week == 1 && ABSUtil.getMonthNumber(date) == 12) {
                year ++;
            }
            qtyToRemoveCalculated  = freeOfChargeInCplPerDate ? sdl.getProductListPerDistrPoint().getAllFreeOfChargeAdjustmentsPerMonth(date) : sdl.getQtyFreeOfCharge();
            qtyToRemove += qtyToRemoveCalculated;
            if(freeOfChargeInCplPerDate && qtyToRemove >= 0) {
                customerInvoiceGenerator.write_debugMessage(4, "For InvoiceLineActivities: For month : "+ABSUtil.getMonthNumber(date)+" , year : "+year+" , date : "+date+" ,quantity free of charge = "+qtyToRemoveCalculated);
            }                
            for ( itx = invoicelineActivitiesPerProcBU_PerPrice.keySet().iterator(); itx.hasNext();) {                
                KeyStructure key = (KeyStructure)itx.next();
                ArrayList invoicelineActivitiesPerProcBU = (ArrayList)invoicelineActivitiesPerProcBU_PerPrice.get(key);
                if(qtyToRemove > 0) reorderILA(invoicelineActivitiesPerProcBU);                  
                for(Iterator it1 = invoicelineActivitiesPerProcBU.iterator(); it1.hasNext();) {
                    if(qtyToRemove <= 0) break;
                    InvoiceLineActivity iLA = (InvoiceLineActivity)it1.next();                    
                    boolean sdlOK = false;       
                    sdlOK = sdl.getProductListPerDistrPoint().getDistributionPoint().getCostCenter().equals(iLA.getCostCenter());
                    if(!sdlOK) continue;
                    iLA.setBilledQty(ABSUtil.round(iLA.getBilledQty(), 0));
                    // Activities after the month date's week are skipped, as with the report
                    // lines.
                    if (iLA.getYear() >= year && (iLA.getYear() != year || iLA.getWeek() > week)) {
                        continue;
                    }
                    if (iLA.getBilledQty() >= qtyToRemove) {
                        iLA.setBilledQty(iLA.getBilledQty() - qtyToRemove);
                        qtyToRemove = 0;
                    } else {                           
                        qtyToRemove -= iLA.getBilledQty();
                        iLA.setBilledQty(0.0);                        
                    }                                                        
                }
                if (qtyToRemove > 0) {
                    customerInvoiceGenerator.write_debugMessage(4, "For InvoiceLineActivities: Quantity : "+ qtyToRemove +  " is not substracted from quantities delivered this month, will be reported to next month inside this invoice period.");
                }  
            }
        }        
    }      
    
    /**
     * Returns one date per calendar month, from startDate's month through endDate's month. Each
     * step stores the date given by ABSUtil.getDateLastDayOfMonth and moves one day past it to
     * reach the next month. Within one year the count is monthEnd - monthStart + 1, so January to
     * March gives 3 dates.
     */
    public ArrayList getYWS(Date startDate, Date endDate) {
        ArrayList yws = new ArrayList();
        int monthStart = ABSUtil.getMonthNumber(startDate);
        int monthEnd = ABSUtil.getMonthNumber(endDate);
        int yearStart = ABSUtil.getYearNumber(startDate);
        int yearEnd = ABSUtil.getYearNumber(endDate);     
        Date dateIterator = startDate;
        if (yearStart == yearEnd) {
            for(int i = 0; i <= (monthEnd - monthStart); i++) {
                dateIterator = ABSUtil.getDateLastDayOfMonth(dateIterator);
                yws.add(dateIterator);
                dateIterator = ABSUtil.getDatePlusDays(dateIterator, 1);
            }
        } else {
            // Across a year boundary the count is monthEnd + 12 - monthStart + 1, so November to
            // February gives 2 + 12 - 11 + 1 = 4. The formula spans only one boundary, so endDate
            // is taken to be in the year after startDate.
            for(int i = 0; i <= ((monthEnd + (12 - monthStart))); i++) {
                dateIterator = ABSUtil.getDateLastDayOfMonth(dateIterator);
                yws.add(dateIterator);
                dateIterator = ABSUtil.getDatePlusDays(dateIterator, 1);
            }
        }        
        return yws;
    }  
    
    /**
     * Groups by budget and price, adding quantity and amount together through the amount-aware
     * insert.
     */
    public void insertOrUpdateCostCenterReportHTBudget(HashMap costCenterReportLinesPerPrice, CostCenter costCenter, int year, int week, double quantity, double amount, double price, String budget) {
        KeyStructure key = new KeyStructure(budget, price);
        ArrayList costCenterReportLines = (ArrayList)costCenterReportLinesPerPrice.get(key);
        if(costCenterReportLines == null) {
            costCenterReportLines = new ArrayList();
        }
        insertOrUpdateCostCenterReport(costCenterReportLines, costCenter, year, week, quantity, amount);
        costCenterReportLinesPerPrice.put(key, costCenterReportLines);
    }
    
    /**
     * The same grouping for quantity only; the quantity the insert returns is ignored.
     */
    public void insertOrUpdateCostCenterReportHTBudget(HashMap costCenterReportLinesPerPrice, CostCenter costCenter, int year, int week, double quantity, double price, String budget) {
        KeyStructure key = new KeyStructure(budget, price);
        ArrayList costCenterReportLines = (ArrayList)costCenterReportLinesPerPrice.get(key);
        if(costCenterReportLines == null) {
            costCenterReportLines = new ArrayList();
        }
        insertOrUpdateCostCenterReport(costCenterReportLines, costCenter, year, week, quantity);
        costCenterReportLinesPerPrice.put(key, costCenterReportLines);
    }
    
    /**
     * Groups by price alone. The double is boxed to Double for both get and put, so lookups match
     * under Double.equals, which treats 0.0 and -0.0 as different keys.
     */
    public void insertOrUpdateCostCenterReportHT(HashMap costCenterReportLinesPerPrice, CostCenter costCenter, int year, int week, double quantity, double price) {
        ArrayList costCenterReportLines = (ArrayList)costCenterReportLinesPerPrice.get(price);
        if(costCenterReportLines == null) {
            costCenterReportLines = new ArrayList();
        }
        insertOrUpdateCostCenterReport(costCenterReportLines, costCenter, year, week, quantity);
        costCenterReportLinesPerPrice.put(price, costCenterReportLines);
    }
    
    /**
     * Price-keyed grouping that adds quantity and amount together.
     */
    public void insertOrUpdateCostCenterReportHT(HashMap costCenterReportLinesPerPrice, CostCenter costCenter, int year, int week, double quantity, double amount, double price) {
        ArrayList costCenterReportLines = (ArrayList)costCenterReportLinesPerPrice.get(price);
        if(costCenterReportLines == null) {
            costCenterReportLines = new ArrayList();
        }
        insertOrUpdateCostCenterReport(costCenterReportLines, costCenter, year, week, quantity, amount);
        costCenterReportLinesPerPrice.put(price, costCenterReportLines);
    }
    
    public void insertOrUpdateCostCenterReportHT(HashMap costCenterReportLinesPerPrice, CostCenter costCenter, Date date, double quantity, double price) {
        // Defaults to plain adding of quantities with no excess cap, and drops the returned
        // quantity.
        insertOrUpdateCostCenterReportHT(costCenterReportLinesPerPrice, costCenter, date, quantity, price, false, 0);
    }
    
    /**
     * A price-keyed, date-based insert that returns the line's resulting quantity. chargeExcess
     * routes to the capped update; otherwise quantities simply add up.
     */
    public double insertOrUpdateCostCenterReportHT(HashMap costCenterReportLinesPerPrice, CostCenter costCenter, Date date, double quantity, double price, boolean chargeExcess, double minimumQty) {
        ArrayList costCenterReportLines = (ArrayList)costCenterReportLinesPerPrice.get(price);
        if(costCenterReportLines == null) {
            costCenterReportLines = new ArrayList();
        }
        double qty = 0D;
        if(chargeExcess) {
            qty = insertOrUpdateCostCenterReport_Excess(costCenterReportLines, costCenter, date, quantity, minimumQty);
        } else {
            qty = insertOrUpdateCostCenterReport(costCenterReportLines, costCenter, date, quantity);
        }
        costCenterReportLinesPerPrice.put(price, costCenterReportLines);
        return qty;
    }
    
    /**
     * Adds quantity to the line for the date's week but caps the stored value. A sum above
     * minimumQty and a negative sum are both stored as minimumQty, and anything else is stored as
     * it is. Example with minimumQty 10: 8 + 5 = 13 stores 10, 8 + (-9) = -1 stores 10, and 8 + 1
     * stores 9. The stored value is returned.
     */
    protected double insertOrUpdateCostCenterReport_Excess(ArrayList costCenterReportLines, CostCenter costCenter, Date date, double quantity, double minimumQty) {
        int year = ABSUtil.getYearNumberOfWeek(date);
        int week = ABSUtil.getWeekNumber(date);
        for(Iterator it = costCenterReportLines.iterator(); it.hasNext();) {
            CostCenterReport costReportInfo = (CostCenterReport)it.next();
            if(costReportInfo.getCostCenter().getID() == costCenter.getID() && costReportInfo.getYear() == year && costReportInfo.getWeek() == week) {                 
                costReportInfo.setQuantity((((costReportInfo.getQuantity() + quantity) > minimumQty)? minimumQty : ((costReportInfo.getQuantity() + quantity) < 0)? minimumQty : (costReportInfo.getQuantity() + quantity) ));
                return  costReportInfo.getQuantity();
             }
        }
        CostCenterReport costReportInfo = new CostCenterReport();
        costReportInfo.setCostCenter(costCenter);
        costReportInfo.setYear(year);
        costReportInfo.setWeek(week);
        // A new line follows the same rule applied to quantity alone, so quantity 12 with
        // minimumQty 10 starts at 10.
        costReportInfo.setQuantity(((quantity > minimumQty)? minimumQty : (quantity < 0)? minimumQty : quantity));          
        costCenterReportLines.add(costReportInfo);
        return  costReportInfo.getQuantity();
    }
    
    public void createDefaultCostCenterRecords(InvoiceLine invoiceLine, CostCenter costCenter) {
        // Always passes the year and week of the header's end date explicitly to the full version.
        createDefaultCostCenterRecords(invoiceLine, costCenter, ABSUtil.getYearNumberOfWeek(invoiceLine.getInvoiceHeader().getEndDate()), ABSUtil.getWeekNumber(invoiceLine.getInvoiceHeader().getEndDate()));
    }
    
    /**
     * Sums the quantities of lines in one year and week; the argument order is week, then year. An
     * empty list gives 0, and lines are only read, never changed.
     */
    public double  processCostCenterReportPerWeek(ArrayList costCenterLines, int week, int year) {
        double quantity = 0;
        for(Iterator it = costCenterLines.iterator(); it.hasNext();) {
            CostCenterReport costReportInfo = (CostCenterReport)it.next();
            if(costReportInfo.getWeek() == week && costReportInfo.getYear() == year) {
                quantity += costReportInfo.getQuantity();
            }
        }
        return quantity;
    }
    
   
}
