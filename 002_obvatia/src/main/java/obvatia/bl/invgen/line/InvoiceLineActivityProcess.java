/*
 * Accumulates billed quantities and amounts into InvoiceLineActivity entries, each identified by
 * processing business unit, year, week and, where given, cost center. The entries are kept in
 * plain lists or in maps keyed by price, by budget code plus price, or by product, size and price.
 * Each insert-or-update method either adds to the first matching entry or appends a new one; the
 * map variants fetch or create the list and put it back. processInvoiceLineActivitiesPerProc later
 * rounds quantities and recomputes amounts, and createInvoiceLineActivitiesPerProcBU attaches a
 * list to an invoice line. Every list and map argument is changed in place.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.MethodObject;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.KeyStructure;
import obvatia.bl.billing.ObjectKeyValueForSDL;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.garment.ProductSizePrice;
import obvatia.bl.plant.BusinessUnit;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup its own instance, and the class has no fields, so all state
 * lives in the collections passed in.
 */
@Service("invoiceLineActivityProcess")
@Scope("prototype")
public class InvoiceLineActivityProcess implements MethodObject {

    public InvoiceLineActivityProcess() {
    }

    // Insert year, week
    public void insertOrUpdateInvoiceLineActivitiesPerProcBU(ArrayList<InvoiceLineActivity> invoiceLineActivitiesPerProcBU, BusinessUnit procBU, CostCenter costCenter, 
            int year, int week, double quantity, double amount) {
        if (invoiceLineActivitiesPerProcBU == null) {
            invoiceLineActivitiesPerProcBU = new ArrayList<InvoiceLineActivity>();
        }
        Iterator<InvoiceLineActivity> it = invoiceLineActivitiesPerProcBU.iterator();
        InvoiceLineActivity ilA;
        while (it.hasNext()) {
            ilA = it.next();
            // An entry matches only when both business units are non-null with equal IDs and the
            // year and week agree. A null costCenter matches an entry with any cost center, while
            // a given costCenter needs an entry with the same ID. A null procBU never matches, so
            // each such call appends a new entry.
            if (ilA.getProcessingBusinessUnit() != null && procBU != null && ilA.getProcessingBusinessUnit().getID() == procBU.getID()
                    && ilA.getYear() == year && ilA.getWeek() == week && 
                        (costCenter == null || ilA.getCostCenter() != null && ilA.getCostCenter().getID() == costCenter.getID())) {
                ilA.setBilledQty(ilA.getBilledQty() + quantity);
                ilA.setAmount(ilA.getAmount() + amount);
                // Only the first matching entry is updated, so a list filled only through this
                // method holds at most one entry per business unit, year, week and cost center.
                return;
            }
        }
        // With no match, a new entry starts with exactly the given quantity and amount.
        ilA = new InvoiceLineActivity();
        ilA.setProcessingBusinessUnit(procBU);
        ilA.setCostCenter(costCenter);
        ilA.setYear(year);
        ilA.setWeek(week);
        ilA.setBilledQty(quantity);
        ilA.setAmount(amount);
        invoiceLineActivitiesPerProcBU.add(ilA);
    }

    public void createInvoiceLineActivitiesPerProcBU(ArrayList<InvoiceLineActivity> invoiceLineActivitiesPerProcBU, 
            InvoiceLine invLine) {
        // A list with zero or one entry is not attached, and invLine is left unchanged.
        if (invoiceLineActivitiesPerProcBU == null || invoiceLineActivitiesPerProcBU.size() < 2) {
            return;
        }
        // The loop sums all amounts and links each entry to invLine, and it leaves ilA pointing at
        // the last entry.
        Iterator<InvoiceLineActivity> it = invoiceLineActivitiesPerProcBU.iterator();
        InvoiceLineActivity ilA = null;
        double sumAmount = 0;
        while (it.hasNext()) {
            ilA = it.next();
            sumAmount += ilA.getAmount();
            ilA.setInvoiceLine(invLine);
        }
        //correct last line amount with rest amount
        if (ilA != null && invLine.getInvoiceHeader().getCustomer().getSplitInvoices() == 0) {
            // This happens only when the customer's split-invoices value is 0, and the rounding
            // keeps two more decimals than the currency's invoice amount decimals. For example, a
            // line amount of 100.00 with entries of 33.33, 33.33 and 33.33 sums to 99.99. The last
            // entry then becomes 33.34, rounded to 4 decimals for a 2-decimal currency.
            ilA.setAmount(ABSUtil.round(ilA.getAmount() + (invLine.getAmount() - sumAmount), invLine.getInvoiceHeader().getCurrency().getInvoiceAmountDecimals() + 2));
        }
        invLine.setAllInvoiceLineActivities(invoiceLineActivitiesPerProcBU);
    }

    /**
     * Each call builds a new ProductSizePrice key from product, size and price. An existing list
     * is found only if ProductSizePrice treats keys with equal fields as equal map keys.
     */
    public void insertOrUpdateInvoiceLineActivitiesPeProductSizePrice(HashMap<ProductSizePrice, ArrayList<InvoiceLineActivity>> invoiceLineActivitiesPeProductSizePrice,
            BusinessUnit procBU, CostCenter costCenter, int year, int week, double quantity, double amount, double price, long productID, long sizeID) {
        ProductSizePrice psp = new ProductSizePrice(productID, sizeID, price);
        ArrayList<InvoiceLineActivity> invoiceLineActivities = invoiceLineActivitiesPeProductSizePrice.get(psp);
        if (invoiceLineActivities == null) {
            invoiceLineActivities = new ArrayList<InvoiceLineActivity>();
        }
        insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivities, procBU, costCenter, year, week, quantity, amount);
        // Putting the list back stores a newly created list, and re-putting an existing one
        // changes nothing.
        invoiceLineActivitiesPeProductSizePrice.put(psp, invoiceLineActivities);
    }

    /**
     * Returns null for a null or empty list but an empty list when nothing matches. Entries
     * without a cost center are never selected, and the result holds the same entry objects as the
     * input.
     */
    public ArrayList<InvoiceLineActivity> extractILA_basedOnCostCenter(ArrayList<InvoiceLineActivity> ar, long costCenterID) {
        if (ar == null || ar.size() <= 0) {
            return null;
        }
        Iterator<InvoiceLineActivity> it = ar.iterator();
        InvoiceLineActivity iLA = null;
        ArrayList<InvoiceLineActivity> result = new ArrayList<InvoiceLineActivity>();
        while (it.hasNext()) {
            iLA = it.next();
            if (iLA.getCostCenter() != null && iLA.getCostCenter().getID() == costCenterID) {
                result.add(iLA);
            }
        }
        return result;
    }

    /** 
     * Recalculate the amount of each invoice line activity and the total quantity.
     * @param invoiceLineActivitiesPerProcBU array to process
     * @param price to use in calculation
     * @param discount to use in calculation
     * @param decimals to use when rounding
     * @param priceFactor the price is divided by
     * @return total quantity in invoiceLineActivitiesPerProcBU 
    */
    public double processInvoiceLineActivitiesPerProc(ArrayList invoiceLineActivitiesPerProcBU, double price, 
            double discount, int decimals, int priceFactor) {
        if (invoiceLineActivitiesPerProcBU == null) {
            return 0;
        }
        // Amounts are always recomputed from the billed quantity here.
        return processInvoiceLineActivitiesPerProc(invoiceLineActivitiesPerProcBU, price, discount, 
                decimals, true, priceFactor, false);
    }
    
    /** 
     * Recalculate the amount of each invoice line activity and the total quantity.
     * @param invoiceLineActivitiesPerProcBU array to process
     * @param price to use in calculation, -999 leaves the amounts untouched
     * @param discount to use in calculation
     * @param decimals to use when rounding
     * @param updateAmounts if the amounts on the invoice line activites need to be recalculated
     * @param priceFactor the price is divided by
     * @param useOldAmount to determine if the old calculated amount must be reused
     * @return total quantity in invoiceLineActivitiesPerProcBU 
    */
    protected double processInvoiceLineActivitiesPerProc(ArrayList invoiceLineActivitiesPerProcBU, double price, 
            double discount, int decimals, boolean updateAmounts, int priceFactor, boolean useOldAmount) {
        double quantity = 0;
        // A zero or negative factor is treated as 1, which keeps the division below valid.
        if (priceFactor <= 0) {
            priceFactor = 1;
        }
        Iterator it = invoiceLineActivitiesPerProcBU.iterator();
        InvoiceLineActivity ilA;
        while (it.hasNext()) {
            ilA = (InvoiceLineActivity) it.next();
            // The quantity is rounded first, so both the amount and the returned total use the
            // rounded value.
            ilA.setBilledQty(ABSUtil.round(ilA.getBilledQty(), decimals));
            //recalculate amount
            if (updateAmounts && price != -999.0) {
                // For example, price 12.50, priceFactor 10, quantity 8 and discount 20 give 12.5 /
                // 10 * 8 * 80 / 100 = 8.0. With useOldAmount, the current amount takes the place
                // of the quantity. A price of exactly -999.0 skips this step and keeps the
                // existing amounts.
                double amount = ABSUtil.round(price / priceFactor * (useOldAmount ? ilA.getAmount() : ilA.getBilledQty()) * (100 - discount) / 100, decimals);
                //update ilA
                ilA.setAmount(amount);
            }
            // The total adds up the rounded quantities but is not rounded itself.
            quantity += ilA.getBilledQty();
        }
        return quantity;
    }

    public void insertOrUpdateInvoiceLineActivitiesPerProcBU(ArrayList invoiceLineActivitiesPerProcBU, 
            BusinessUnit procBU, CostCenter costCenter, Date date, double quantity) {
        // The date is turned into the year and week pair used for matching. removeZeroQtyLine is
        // passed as false, so entries that net to zero are kept.
        int year = ABSUtil.getYearNumberOfWeek(date);
        int week = ABSUtil.getWeekNumber(date);
        insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, procBU, costCenter, year, week, quantity, false);
    }

    /**
     * This variant only touches quantities: a matched entry keeps its amount, and a new entry gets
     * no amount set.
     */
    public void insertOrUpdateInvoiceLineActivitiesPerProcBU(ArrayList invoiceLineActivitiesPerProcBU, 
            BusinessUnit procBU, CostCenter costCenter, int year, int week, double quantity, boolean removeZeroQtyLine) {
        Iterator it = invoiceLineActivitiesPerProcBU.iterator();
        InvoiceLineActivity ilA;
        while (it.hasNext()) {
            ilA = (InvoiceLineActivity) it.next();
            if (ilA.getProcessingBusinessUnit() != null && procBU != null && ilA.getProcessingBusinessUnit().getID() == procBU.getID()
                    && ilA.getYear() == year && ilA.getWeek() == week &&
                    (costCenter == null || ilA.getCostCenter() != null && ilA.getCostCenter().getID() == costCenter.getID())) {
                ilA.setBilledQty(ilA.getBilledQty() + quantity);
                // The check is an exact zero comparison on a double, so adding 5 and then -5
                // removes the entry. Removal goes through the iterator, which avoids a
                // ConcurrentModificationException during the loop.
                if (removeZeroQtyLine && ilA.getBilledQty() == 0) {
                    it.remove();
                }
                return;
            }
        }
        ilA = new InvoiceLineActivity();
        ilA.setProcessingBusinessUnit(procBU);
        ilA.setCostCenter(costCenter);
        ilA.setYear(year);
        ilA.setWeek(week);
        ilA.setBilledQty(quantity);
        invoiceLineActivitiesPerProcBU.add(ilA);
    }

    public void insertOrUpdateInvoiceLineActivitiesPerProcBU_HT(HashMap invoiceLineActivitiesPerProcBU_PerPrice, 
            BusinessUnit procBU, CostCenter costCenter, Date date, double quantity, double price) {
        // The map is keyed by the autoboxed Double price, so equal prices share one list.
        ArrayList invoiceLineActivitiesPerProcBU = (ArrayList) invoiceLineActivitiesPerProcBU_PerPrice.get(price);
        if (invoiceLineActivitiesPerProcBU == null) {
            invoiceLineActivitiesPerProcBU = new ArrayList();
        }
        insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, procBU, costCenter, date, quantity);
        invoiceLineActivitiesPerProcBU_PerPrice.put(price, invoiceLineActivitiesPerProcBU);
    }

    public void insertOrUpdateInvoiceLineActivitiesPerProcBU_HTBudget(HashMap invoiceLineActivitiesPerProcBU_PerPrice, 
            BusinessUnit procBU, CostCenter costCenter, Date date, double quantity, double price, String budget) {
        // Entries are grouped by budget code and price together, so one price with two budgets
        // gives two separate lists.
        KeyStructure key = new KeyStructure(budget, price);
        ArrayList invoiceLineActivitiesPerProcBU = (ArrayList) invoiceLineActivitiesPerProcBU_PerPrice.get(key);
        if (invoiceLineActivitiesPerProcBU == null) {
            invoiceLineActivitiesPerProcBU = new ArrayList();
        }
        insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, procBU, costCenter, date, quantity);
        invoiceLineActivitiesPerProcBU_PerPrice.put(key, invoiceLineActivitiesPerProcBU);
    }

    /**
     * Matching here ignores cost center, and entries created here have none. The quantity is
     * capped at minimumQty; for example, an existing 7 plus 5 with minimumQty 10 becomes 10, and a
     * new quantity of 12 starts at 10.
     */
    protected void insertOrUpdateInvoiceLineActivitiesPerProcBU_Excess(ArrayList invoiceLineActivitiesPerProcBU, 
            BusinessUnit procBU, Date date, double quantity, double minimumQty) {
        int year = ABSUtil.getYearNumberOfWeek(date);
        int week = ABSUtil.getWeekNumber(date);
        Iterator it = invoiceLineActivitiesPerProcBU.iterator();
        InvoiceLineActivity ilA;
        while (it.hasNext()) {
            ilA = (InvoiceLineActivity) it.next();
            if (ilA.getProcessingBusinessUnit() != null && procBU != null && ilA.getProcessingBusinessUnit().getID() == procBU.getID()
                    && ilA.getYear() == year && ilA.getWeek() == week) {
                ilA.setBilledQty(ilA.getBilledQty() + quantity > minimumQty ? minimumQty : ilA.getBilledQty() + quantity);
                return;
            }
        }
        ilA = new InvoiceLineActivity();
        ilA.setProcessingBusinessUnit(procBU);
        ilA.setYear(year);
        ilA.setWeek(week);
        ilA.setBilledQty(quantity > minimumQty ? minimumQty : quantity);
        invoiceLineActivitiesPerProcBU.add(ilA);
    }

    protected void insertOrUpdateInvoiceLineActivitiesPerProcBU(ArrayList invoiceLineActivitiesPerProcBU, 
            BusinessUnit procBU, Date date, double quantity) {
        // Passing a null cost center makes any cost center on an entry count as a match.
        insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, procBU, null, date, quantity);
    }

    public void insertOrUpdateInvoiceLineActivitiesPerProcBU_HT(HashMap invoicelineActivitiesFreeOfChargePerProcBU, 
            BusinessUnit procBU, int year, int week, double quantity, double amount, double price, CostCenter cc) {
        // The price-keyed map gets both quantity and amount added through the year/week overload.
        ArrayList invoicelineActivitiesPerProcBU = (ArrayList) invoicelineActivitiesFreeOfChargePerProcBU.get(price);
        if (invoicelineActivitiesPerProcBU == null) {
            invoicelineActivitiesPerProcBU = new ArrayList();
        }
        insertOrUpdateInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU, procBU, cc, year, week, quantity, amount);
        invoicelineActivitiesFreeOfChargePerProcBU.put(price, invoicelineActivitiesPerProcBU);
    }


    /**
     * Returns null for a null map, and also for an empty one. The first inner map reached in
     * HashMap iteration order becomes the accumulator and is changed in place. Each later inner
     * map is folded into it entry by entry, keyed by budget and price.
     */
    public HashMap mergeInvoiceLineActivitiesLines(HashMap invoicelineActivitiesPerProcBU_PerPricePerSize) {
        if (invoicelineActivitiesPerProcBU_PerPricePerSize == null) {
            return null;
        }
        HashMap invoicelineActivitiesPerProcBU_PerPriceCummulated = null;
        Iterator it = invoicelineActivitiesPerProcBU_PerPricePerSize.keySet().iterator();
        ObjectKeyValueForSDL objectKeyValueForSDL;
        HashMap invoicelineActivitiesPerProcBUPerPriceS;
        Iterator itPrice, itBU;
        KeyStructure key;
        InvoiceLineActivity ilA;
        while (it.hasNext()) {
            objectKeyValueForSDL = (ObjectKeyValueForSDL) it.next();
            if (invoicelineActivitiesPerProcBU_PerPriceCummulated == null) {
                invoicelineActivitiesPerProcBU_PerPriceCummulated = (HashMap) invoicelineActivitiesPerProcBU_PerPricePerSize.get(objectKeyValueForSDL);
            } else {
                invoicelineActivitiesPerProcBUPerPriceS = (HashMap) invoicelineActivitiesPerProcBU_PerPricePerSize.get(objectKeyValueForSDL);
                itPrice = invoicelineActivitiesPerProcBUPerPriceS.keySet().iterator();
                while (itPrice.hasNext()) {
                    key = (KeyStructure) itPrice.next();
                    itBU = ((ArrayList) invoicelineActivitiesPerProcBUPerPriceS.get(key)).iterator();
                    while (itBU.hasNext()) {
                        ilA = (InvoiceLineActivity) itBU.next();
                        // Each entry is re-added by value, keeping its cost center. Quantity and
                        // amount merge into a matching entry; otherwise a new entry is created,
                        // and an entry without a business unit is always appended.
                        insertOrUpdateInvoiceLineActivitiesPerProcBU_HTBudget(invoicelineActivitiesPerProcBU_PerPriceCummulated, ilA.getProcessingBusinessUnit(), ilA.getYear(), ilA.getWeek(), 
                        ilA.getBilledQty(), ilA.getAmount(), key.getPrice().doubleValue(), key.getBudget(), ilA.getCostCenter());
                    }
                }
            }
        }
        return invoicelineActivitiesPerProcBU_PerPriceCummulated;
    }

    public void insertOrUpdateInvoiceLineActivitiesPerProcBU_HTBudget(HashMap invoicelineActivitiesPerProcBU_PerPrice, 
            BusinessUnit procBU, int year, int week, double quantity, double amount, double price, String budgetCode, CostCenter cc) {
        // The budget code and price form the map key, so the same price under different budgets
        // stays apart.
        KeyStructure key = new KeyStructure(budgetCode, price);
        ArrayList invoicelineActivitiesPerProcBU = (ArrayList) invoicelineActivitiesPerProcBU_PerPrice.get(key);
        if (invoicelineActivitiesPerProcBU == null) {
            invoicelineActivitiesPerProcBU = new ArrayList();
        }
        insertOrUpdateInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU, procBU, cc, year, week, quantity, amount);
        invoicelineActivitiesPerProcBU_PerPrice.put(key, invoicelineActivitiesPerProcBU);
    }
}
