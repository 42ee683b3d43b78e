/*
 * Generates loss-charge invoice lines from a customer's old product-list entries, and sends
 * image-care products to a separate image-care generator instead. doGenerateDirectLines walks the
 * OLD_PLPC collection from custInvGen and, for each entry, either delegates to
 * InvoiceLineImageCare or calls the two private loss routines. For merchandise type 2 it runs
 * processOldProductListPerCustomer before processLOSS_UI, and both receive the same old
 * wearer-inventory list, so removals made by the first decide what the second sees. Both routines
 * compute a remaining quantity per item and pick an end date. They then create lines through
 * InvoiceLineLossCharge_Garments beans and append the charged wearer inventories to the processed
 * lists held by invoiceEntities.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes the container build a new generator on every lookup rather than sharing
 * one instance.
 */
@Service
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class OLDPLPCbased_InvoiceLineLOSS extends AbstractInvoiceLineGenerator {

    /**
     * Package-private constructor, so code outside this package obtains instances from the
     * container; it passes the fixed values 9 and 0 to AbstractInvoiceLineGenerator.
     */
    OLDPLPCbased_InvoiceLineLOSS() {
        super(9, 0);
    }

    /**
     * Entry point for one invoice header. A null OLD_PLPC collection means nothing happens;
     * otherwise each old entry is handled in list order. Special-charge amounts are looked up once
     * per header, for the customer and invoice date, and shared by every entry.
     */
    @Override
    public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
        ArrayList<ProductListPerCustomer> oldPlpcLines = (ArrayList<ProductListPerCustomer>) custInvGen.getInitialCollection(CustomerCollection.OLD_PLPC);
        // The image-care module flag is read once. With the module off, every entry takes the loss
        // branch whatever its image-care value.
        boolean hasImageCare = settingsAndModules.isModuleImageCare();

        if (oldPlpcLines != null) {
            HashMap<SpecialCharge, Double> custSpecChargeAmounts = (HashMap) invoiceEntities.getCustSpecChargeAmounts(invoiceHeader.getCustomer(), invoiceHeader.getInvoiceDate());
            for (ProductListPerCustomer plpc : oldPlpcLines) {
                // image care products are billed by the image care generator instead of loss charges
                if (hasImageCare && (plpc.getImageCare() == 2
                        || plpc.getImageCare() == 3
                        || plpc.getImageCare() == 6
                        || plpc.getImageCare() == 7)) {

                    // Image-care lines are created only when invoice line type 11 is defined.
                    // Otherwise entries with image-care values 2, 3, 6 or 7 get no line here, and
                    // they still skip the loss branch.
                    if (isInvoiceLineTypeDefined(11)) {
                        if (hasImageCare && plpc.getImageCare() != 0) {
                            // Only entries first billed on the invoice date qualify. The week
                            // around the invoice date bounds the duplicate check, so a product,
                            // size and finishing combination already invoiced for image care to
                            // this customer in that week is not invoiced again.
                            if (plpc.isFirstBilledOnDate(invoiceHeader.getInvoiceDate())) {
                                Date minDate = ABSUtil.getDateABSFirstDayOfWeek(invoiceHeader.getInvoiceDate());
                                Date maxDate = ABSUtil.getDateABSLastDayOfWeek(invoiceHeader.getInvoiceDate());

                                if (!pdInvoiceLine.isPlpcAlreadyInvoicedForImageCareInSameWeek(minDate, maxDate,
                                        invoiceHeader.getCustomer().getID(),
                                        plpc.getProduct().getID(),
                                        plpc.getSizeDefinition().getID(),
                                        plpc.getFinishingMethod().getID())) {

                                    custInvGen.write_debugMessage(2, "CREATE IMAGECARE LINES ");
                                    // A fresh InvoiceLineImageCare bean is fetched for each
                                    // qualifying entry and given the entry and the header.
                                    InvoiceLineImageCare ilImageCare = Main.getBean(InvoiceLineImageCare.class);
                                    ilImageCare.doGenerateDirectLines(plpc, invoiceHeader);
                                }
                            }

                        }
                    }
                } else {
                    // Merchandise type 2 is charged per wearer inventory, so the old and current
                    // wearer-inventory collections are fetched for each such entry and the old
                    // list goes to both routines. processOldProductListPerCustomer runs first and
                    // may remove items from that list, so processLOSS_UI only sees what is left.
                    if (plpc.getProduct().getTypeOfMerchandise() == 2) {

                        ArrayList<WearerInventory> oldWInvLines = (ArrayList<WearerInventory>) custInvGen.getInitialCollection(CustomerCollection.OLD_WEARERINV);
                        ArrayList<WearerInventory> wearerInventories = (ArrayList<WearerInventory>) custInvGen.getInitialCollection(CustomerCollection.WEARERINVENTORIES);

                        processOldProductListPerCustomer(invoiceHeader, plpc,
                                custSpecChargeAmounts,
                                invoiceEntities.getInvLineTypeCustSpecCharges(invoiceHeader.getCustomer()), wearerInventories, oldWInvLines);

                        processLOSS_UI(invoiceHeader, plpc, custSpecChargeAmounts,
                                invoiceEntities.getInvLineTypeCustSpecCharges(invoiceHeader.getCustomer()), oldWInvLines);

                    } else {
                        // Other merchandise types are charged from the entry's own counts, so no
                        // wearer-inventory lists are passed.
                        processOldProductListPerCustomer(invoiceHeader, plpc,
                                custSpecChargeAmounts,
                                invoiceEntities.getInvLineTypeCustSpecCharges(invoiceHeader.getCustomer()), null, null);
                    }
                }
            }
        }
    }

    /**
     * Creates loss lines for one old entry. For merchandise types other than 2, the entry's own
     * counts produce at most one line. Type 2 walks wearer inventories, and only for customers
     * flagged to be charged loss.
     */
    private void processOldProductListPerCustomer(InvoiceHeader invoiceHeader,
            ProductListPerCustomer plpc,
            HashMap<SpecialCharge, Double> custSpecChargeAmounts, Map<Integer, ArrayList<SpecialCharge>> map,
            ArrayList<WearerInventory> wearerInventories, ArrayList oldWInvLines) throws ServerArchipelException {
        // Debug output at levels 2 and 3 names the product, size and finishing codes and the
        // billing method before the billing-method check, so skipped entries still appear in the
        // log.
        custInvGen.write_debugMessage(2, "CREATE LOSS CHARGE LINES ");
        custInvGen.write_debugMessage(3, "Process old " + plpc.getProduct().getCode() + ", "
                + plpc.getSizeDefinition().getCode() + ", " + plpc.getFinishingMethod().getCode() + ", Billing method "
                + plpc.getBillingMethod());
        // Billing method 5 returns before any line is created or any item is recorded as
        // processed.
        if (plpc.getBillingMethod() == 5) {
            return;
        }

        Customer customer = invoiceHeader.getCustomer();

        // Charged items are gathered locally and merged into the shared processed lists only at
        // the end of the method.
        ArrayList<WearerInventory> processedLossWearerInventories = new ArrayList<>();
        ArrayList<WearerInventory> processedLossWearerInventoriesR = new ArrayList<>();

        // The tax group is resolved once, for the customer and product with the fixed value 2, and
        // reused by every line this call creates.
        TaxGroup taxGroup = iL_UtilityBean.getTaxGroup(custInvGen,
                invoiceEntities,
                customer,
                2,
                plpc.getProduct().getID());
        Map<Integer, ArrayList<SpecialCharge>> invLineTypeCustSpecCharges = invoiceEntities.getInvLineTypeCustSpecCharges(customer);

        int oldlastLineNumber = 0;

        // The quantity charged is the count in circulation minus the count returned. For example,
        // 10 in circulation and 7 returned give one line for 3 pieces, dated at the entry's
        // inactive date, with no wearer inventory and subtype 0. A difference of zero or less
        // creates nothing.
        if (plpc.getProduct().getTypeOfMerchandise() != 2) {
            if (plpc.getInventoryInCirc() - plpc.getQuantityReturned() > 0) {
                InvoiceLineLossCharge_Garments ilLoss = Main.getBean(InvoiceLineLossCharge_Garments.class);
                ilLoss.createDirectLossInvoiceLine(customer,
                        plpc, null, plpc.getInventoryInCirc() - plpc.getQuantityReturned(), plpc.getDateInactive(),
                        invoiceHeader, taxGroup, null, custSpecChargeAmounts, invoiceEntities.getInvLineTypeCustSpecCharges(customer), 0L, false, 0.0);
            }
        } else {
            // Without the customer's loss-charge flag, type 2 entries create no lines and leave
            // both collections as they were.
            if (customer.isChargeLossCharge()) {

                // By default the current wearer inventories are charged, and the loop below
                // iterates and shrinks that list object itself.
                ArrayList wInvLinesDepreciation = wearerInventories;

                // With depreciation loss enabled and a scheme on the entry, the items selected
                // from the old list for that scheme up to the invoice end date are charged
                // instead. They are removed from the old list, and the reduced old list is
                // reported back through reduceDataToProcess.
                if (customer.isDepreciationLossCharge() && plpc.getDepreciationLossScheme() != null) {

                    wInvLinesDepreciation = pdWearerInventory.getWearerInventoryToInvoiceDepreciationLoss(oldWInvLines,
                            invoiceHeader.getEndDate(), plpc.getDepreciationLossScheme().getID(), plpc);

                    oldWInvLines.removeAll(wInvLinesDepreciation);
                    custInvGen.reduceDataToProcess(CustomerCollection.OLD_WEARERINV, oldWInvLines);
                }

                // A null list skips the loop and also skips reporting either collection back.
                if (wInvLinesDepreciation != null) {
                    Iterator it = wInvLinesDepreciation.iterator();

                    while (it.hasNext()) {
                        WearerInventory wInv = (WearerInventory) it.next();

                        // The already loss-charged quantity is reloaded for each item, so the
                        // remaining quantity below leaves out pieces that were already
                        // loss-charged.
                        wInv.setLossChargedQty(pdWearerInventory.loadLossChargedQty(wInv.getID(), false));

                        // Only items whose product, size and finishing method match this entry are
                        // charged; the others stay in the list.
                        if (iL_UtilityBean.lineBelongToPLPC(plpc, wInv.getProduct(), wInv.getSizeDefinition(), wInv.getFinishingMethod())) {
                            // Remaining quantity is circulation minus loss-charged minus the
                            // circulation COG count. For example, 5, 2 and 1 leave 2 pieces; zero
                            // or less skips the item.
                            if (wInv.getCircInventory() - wInv.getLossChargedQty() - wInv.getCircInvCOG() > 0) {
                                long invoiceLineSubType = 33L;

                                Date endDate = wInv.getWearerEmployment().getWearer().getDateInactive();
                                Date endDateWearerInv = wInv.getDateInActive();

                                // The end date becomes the earliest of the wearer's, the item's
                                // and the entry's inactive dates. For example, wearer day 10, item
                                // day 15 and entry day 20 keep day 10, while wearer day 20, item
                                // day 15 and entry day 18 give day 15.
                                if (ABSUtil.compareSQLDates(endDate, plpc.getDateInactive()) < 0) {
                                    if (ABSUtil.compareSQLDates(endDateWearerInv, endDate) < 0) {
                                        endDate = endDateWearerInv;
                                    }
                                } else {
                                    if (ABSUtil.compareSQLDates(endDateWearerInv, plpc.getDateInactive()) < 0) {
                                        endDate = endDateWearerInv;
                                    } else {
                                        endDate = plpc.getDateInactive();
                                    }
                                }

                                // The inactive-wearer map holds quantities keyed by percentage and
                                // yields one flagged line per percentage with that quantity. For
                                // example, entries 50.0 to 2 and 100.0 to 1 give two lines, of 2
                                // and 1 pieces.
                                if (wInv.getHashLossInactiveWearer() != null && wInv.getHashLossInactiveWearer().size() > 0) {

                                    Iterator itHash = wInv.getHashLossInactiveWearer().keySet().iterator();

                                    double percentage = 0.0;
                                    int qty = 0;
                                    while (itHash.hasNext()) {
                                        percentage = (Double) itHash.next();
                                        qty = (Integer) wInv.getHashLossInactiveWearer().get(percentage);

                                        InvoiceLineLossCharge_Garments ilLoss = Main.getBean(InvoiceLineLossCharge_Garments.class);
                                        ilLoss.createDirectLossInvoiceLine(
                                                customer,
                                                plpc,
                                                wInv,
                                                qty,
                                                endDate,
                                                invoiceHeader,
                                                taxGroup,
                                                null,
                                                custSpecChargeAmounts,
                                                invLineTypeCustSpecCharges,
                                                invoiceLineSubType, true, percentage);

                                    }
                                } else if (wInv.getHashLossInactivePLPC() != null && wInv.getHashLossInactivePLPC().size() > 0) {

                                    // Each percentage in the inactive-entry map also gets its own
                                    // flagged line, sized by the item's full remaining quantity
                                    // computed above and marked with that percentage.
                                    Iterator itHash = wInv.getHashLossInactivePLPC().keySet().iterator();

                                    double percentage = 0.0;
                                    int qty = 0;
                                    while (itHash.hasNext()) {
                                        percentage = (Double) itHash.next();
                                        qty = (Integer) wInv.getHashLossInactivePLPC().get(percentage);

                                        InvoiceLineLossCharge_Garments ilLoss = Main.getBean(InvoiceLineLossCharge_Garments.class);
                                        ilLoss.createDirectLossInvoiceLine(
                                                customer,
                                                plpc,
                                                wInv,
                                                wInv.getCircInventory() - wInv.getLossChargedQty() - wInv.getCircInvCOG(),
                                                endDate,
                                                invoiceHeader,
                                                taxGroup,
                                                null,
                                                custSpecChargeAmounts,
                                                invLineTypeCustSpecCharges,
                                                invoiceLineSubType, true, percentage);
                                    }

                                } else {
                                    // When neither map has entries, one unflagged line at 0.0
                                    // percent charges the whole remaining quantity.
                                    InvoiceLineLossCharge_Garments ilLoss = Main.getBean(InvoiceLineLossCharge_Garments.class);
                                    ilLoss.createDirectLossInvoiceLine(
                                            customer,
                                            plpc,
                                            wInv,
                                            wInv.getCircInventory() - wInv.getLossChargedQty() - wInv.getCircInvCOG(),
                                            endDate,
                                            invoiceHeader,
                                            taxGroup,
                                            null,
                                            custSpecChargeAmounts,
                                            invLineTypeCustSpecCharges,
                                            invoiceLineSubType, false, 0.0);

                                }

                                if (oldlastLineNumber != invoiceEntities.getLastLineNumber()) {
                                    it.remove();

                                }

                                // The subtype is set to 33 above, so every item that reaches this
                                // point is recorded in the processed loss list.
                                if (invoiceLineSubType == 33L || invoiceLineSubType == 34L || invoiceLineSubType == 35L) {
                                    processedLossWearerInventories.add(wInv);
                                }
                                if (invoiceLineSubType == 36L) {
                                    processedLossWearerInventoriesR.add(wInv);
                                }

                                // When the entry went inactive before the invoice date but both
                                // the item and its wearer stay active past it, the item is dropped
                                // from the old list, so it is not reported back with that list.
                                if (ABSUtil.compareSQLDates(plpc.getDateInactive(), invoiceHeader.getInvoiceDate()) < 0
                                        && ABSUtil.compareSQLDates(wInv.getDateInActive(), invoiceHeader.getInvoiceDate()) > 0
                                        && ABSUtil.compareSQLDates(wInv.getWearerEmployment().getWearer().getDateInactive(), invoiceHeader.getInvoiceDate()) > 0) {
                                    if (oldWInvLines != null && oldWInvLines.contains(wInv)) {
                                        oldWInvLines.remove(wInv);
                                    }
                                }

                            }
                        }
                    }
                    // The current wearer-inventory list, shortened by the iterator removals, is
                    // reported back only when no depreciation list replaced it. The old list is
                    // reported back in both cases.
                    if (wInvLinesDepreciation == wearerInventories) {
                        custInvGen.reduceDataToProcess(CustomerCollection.WEARERINVENTORIES, wInvLinesDepreciation);
                    }
                    custInvGen.reduceDataToProcess(CustomerCollection.OLD_WEARERINV, oldWInvLines);
                }
            }
        }
        // Charged items are merged into the shared processed collections of invoiceEntities; for
        // non-type-2 entries and uncharged customers these lists are empty.
        invoiceEntities.getProcessedInvoiceEntities().getProcessedLossWearerInventories().addAll(processedLossWearerInventories);
        invoiceEntities.getProcessedInvoiceEntities().getProcessedLossWearerInventoriesR().addAll(processedLossWearerInventoriesR);
    }

    /**
     * Second pass for merchandise type 2. It mirrors processOldProductListPerCustomer but walks
     * the old wearer-inventory list left by the first pass instead of the current inventories. It
     * treats nothing as already loss-charged, and although it changes the old list in place, it
     * reports no collection back through reduceDataToProcess.
     */
    private void processLOSS_UI(InvoiceHeader invoiceHeader,
            ProductListPerCustomer plpc,
            HashMap<SpecialCharge, Double> custSpecChargeAmounts, Map<Integer, ArrayList<SpecialCharge>> map, ArrayList<WearerInventory> oldWInvLines) throws ServerArchipelException {
        custInvGen.write_debugMessage(2, "CREATE LOSS CHARGE LINES ");
        custInvGen.write_debugMessage(3, "Process old " + plpc.getProduct().getCode() + ", "
                + plpc.getSizeDefinition().getCode() + ", " + plpc.getFinishingMethod().getCode() + ", Billing method "
                + plpc.getBillingMethod());

        // Billing method 5 returns before any line is created or any item is recorded.
        if (plpc.getBillingMethod() == 5) {
            return;
        }

        TaxGroup taxGroup = iL_UtilityBean.getTaxGroup(custInvGen,
                invoiceEntities,
                invoiceHeader.getCustomer(),
                2,
                plpc.getProduct().getID());
        Map<Integer, ArrayList<SpecialCharge>> invLineTypeCustSpecCharges = invoiceEntities.getInvLineTypeCustSpecCharges(invoiceHeader.getCustomer());

        ArrayList<WearerInventory> processedLossWearerInventories = new ArrayList<>();
        ArrayList<WearerInventory> processedLossWearerInventoriesR = new ArrayList<>();

        int oldlastLineNumber = 0;
        Customer customer = invoiceHeader.getCustomer();

        // For merchandise types other than 2, the entry's count in circulation minus its returned
        // count gives one line, as in the first pass.
        if (plpc.getProduct().getTypeOfMerchandise() != 2) {
            if (plpc.getInventoryInCirc() - plpc.getQuantityReturned() > 0) {
                InvoiceLineLossCharge_Garments ilLoss = Main.getBean(InvoiceLineLossCharge_Garments.class);
                ilLoss.createDirectLossInvoiceLine(customer,
                        plpc, null, plpc.getInventoryInCirc() - plpc.getQuantityReturned(), plpc.getDateInactive(),
                        invoiceHeader, taxGroup, null, custSpecChargeAmounts, invLineTypeCustSpecCharges, 0L,
                        false, 0.0);
            }
        } else {
            if (customer.isChargeLossCharge()) {

                // Without depreciation the loop iterates the old list itself, so iterator removals
                // shorten that list directly.
                ArrayList wInvLinesDepreciation = oldWInvLines;

                // With depreciation, the selected items are taken out of the old list, so the loop
                // walks only those items while the rest stay in the old list.
                if (customer.isDepreciationLossCharge() && plpc.getDepreciationLossScheme() != null) {

                    wInvLinesDepreciation = pdWearerInventory.getWearerInventoryToInvoiceDepreciationLoss(oldWInvLines,
                            invoiceHeader.getEndDate(), plpc.getDepreciationLossScheme().getID(), plpc);

                    oldWInvLines.removeAll(wInvLinesDepreciation);
                }

                if (wInvLinesDepreciation != null) {
                    Iterator it = wInvLinesDepreciation.iterator();

                    while (it.hasNext()) {
                        WearerInventory wInv = (WearerInventory) it.next();

                        // The loss-charged quantity is set to 0 rather than reloaded, so the
                        // remaining quantity is circulation minus the COG count. For example, 5
                        // and 1 give 4 pieces.
                        wInv.setLossChargedQty(0);

                        if (iL_UtilityBean.lineBelongToPLPC(plpc, wInv.getProduct(), wInv.getSizeDefinition(), wInv.getFinishingMethod())) {
                            if (wInv.getCircInventory() - wInv.getLossChargedQty() - wInv.getCircInvCOG() > 0) {
                                long invoiceLineSubType = 33L;

                                Date endDate = wInv.getWearerEmployment().getWearer().getDateInactive();
                                Date endDateWearerInv = wInv.getDateInActive();

                                // Same end-date rule as the first pass: the earliest of the
                                // wearer's, the item's and the entry's inactive dates.
                                if (ABSUtil.compareSQLDates(endDate, plpc.getDateInactive()) < 0) {
                                    if (ABSUtil.compareSQLDates(endDateWearerInv, endDate) < 0) {
                                        endDate = endDateWearerInv;
                                    }
                                } else {
                                    if (ABSUtil.compareSQLDates(endDateWearerInv, plpc.getDateInactive()) < 0) {
                                        endDate = endDateWearerInv;
                                    } else {
                                        endDate = plpc.getDateInactive();
                                    }
                                }

                                // Lines are created as in the first pass: one per inactive-wearer
                                // percentage with its quantity, or else one per inactive-entry
                                // percentage with the full remaining quantity, or else a single
                                // unflagged line at 0.0 percent.
                                if (wInv.getHashLossInactiveWearer() != null && wInv.getHashLossInactiveWearer().size() > 0) {

                                    Iterator itHash = wInv.getHashLossInactiveWearer().keySet().iterator();

                                    double percentage = 0.0;
                                    int qty = 0;
                                    while (itHash.hasNext()) {
                                        percentage = (Double) itHash.next();
                                        qty = (Integer) wInv.getHashLossInactiveWearer().get(percentage);

                                        InvoiceLineLossCharge_Garments ilLoss = Main.getBean(InvoiceLineLossCharge_Garments.class);
                                        ilLoss.createDirectLossInvoiceLine(
                                                customer,
                                                plpc,
                                                wInv,
                                                qty,
                                                endDate,
                                                invoiceHeader,
                                                taxGroup,
                                                null,
                                                custSpecChargeAmounts,
                                                invLineTypeCustSpecCharges,
                                                invoiceLineSubType, true, percentage);
                                    }
                                } else if (wInv.getHashLossInactivePLPC() != null && wInv.getHashLossInactivePLPC().size() > 0) {

                                    Iterator itHash = wInv.getHashLossInactivePLPC().keySet().iterator();

                                    double percentage = 0.0;
                                    int qty = 0;
                                    while (itHash.hasNext()) {
                                        percentage = (Double) itHash.next();
                                        qty = (Integer) wInv.getHashLossInactivePLPC().get(percentage);

                                        InvoiceLineLossCharge_Garments ilLoss = Main.getBean(InvoiceLineLossCharge_Garments.class);
                                        ilLoss.createDirectLossInvoiceLine(
                                                customer,
                                                plpc,
                                                wInv,
                                                wInv.getCircInventory() - wInv.getLossChargedQty() - wInv.getCircInvCOG(),
                                                endDate,
                                                invoiceHeader,
                                                taxGroup,
                                                null,
                                                custSpecChargeAmounts,
                                                invLineTypeCustSpecCharges,
                                                invoiceLineSubType, true, percentage);
                                    }
                                } else {
                                    InvoiceLineLossCharge_Garments ilLoss = Main.getBean(InvoiceLineLossCharge_Garments.class);
                                    ilLoss.createDirectLossInvoiceLine(
                                            customer,
                                            plpc,
                                            wInv,
                                            wInv.getCircInventory() - wInv.getLossChargedQty() - wInv.getCircInvCOG(),
                                            endDate,
                                            invoiceHeader,
                                            taxGroup,
                                            null,
                                            custSpecChargeAmounts,
                                            invLineTypeCustSpecCharges,
                                            invoiceLineSubType, false, 0.0);
                                }

                                if (oldlastLineNumber != invoiceEntities.getLastLineNumber()) {
                                    it.remove();
                                }

                                if (invoiceLineSubType == 33L || invoiceLineSubType == 34L || invoiceLineSubType == 35L) {
                                    processedLossWearerInventories.add(wInv);
                                }
                                if (invoiceLineSubType == 36L) {
                                    processedLossWearerInventoriesR.add(wInv);
                                }

                                // When the entry is already inactive before the invoice date but
                                // the item and its wearer stay active past it, the item is removed
                                // from the old list.
                                if (ABSUtil.compareSQLDates(plpc.getDateInactive(), invoiceHeader.getInvoiceDate()) < 0
                                        && ABSUtil.compareSQLDates(wInv.getDateInActive(), invoiceHeader.getInvoiceDate()) > 0
                                        && ABSUtil.compareSQLDates(wInv.getWearerEmployment().getWearer().getDateInactive(), invoiceHeader.getInvoiceDate()) > 0) {
                                    if (oldWInvLines != null && oldWInvLines.contains(wInv)) {
                                        oldWInvLines.remove(wInv);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Items charged in this pass join the same shared processed collections that the first
        // pass fills.
        invoiceEntities.getProcessedInvoiceEntities().getProcessedLossWearerInventories().addAll(processedLossWearerInventories);
        invoiceEntities.getProcessedInvoiceEntities().getProcessedLossWearerInventoriesR().addAll(processedLossWearerInventoriesR);
    }

}
