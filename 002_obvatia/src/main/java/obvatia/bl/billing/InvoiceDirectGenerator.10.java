package obvatia.bl.billing;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericRentPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceDirectGenerator extends AbstractInvoiceGenerator_OldMechanism  {
    
    private int[] lineNoForColumn;
    private String[] descColumn;
    private ScheduledProcessLogFile logProcessing = null;
    private boolean hasChargeSpecialSize;
    private boolean isAUS;
    private boolean chargeReplacedProduct;
    private int changesPerWeekPricing;
    
    /**
     * Creates the rent invoice lines of one product list per customer from the wearer inventories
     * belonging to it and returns the last line number used.
     */
    private int createGarmentRentInvLinesPerPLPC(ProxyCallbackProgressListener proxyPL, Customer customer,
            InvoiceHeader invoiceHeader, ProductListPerCustomer plpc,
            ArrayList wearerInventories, TaxGroup taxGroup,
            ArrayList specialCharges, Hashtable custSpecChargeAmounts,
            int lastLineNumber, ArrayList processedWearerInventories,
            ArrayList deliveryNotes, boolean isDeliveredQtyPerInventory,
            ArrayList processedWearerInventoriesForDeliveredQty, 
            ArrayList notInvoicedReplacingWI) throws ServerArchipelException {
        
        // With a null or empty inventory list nothing is created and the incoming lastLineNumber
        // is returned unchanged.
        if ((wearerInventories != null) && (wearerInventories.size() !=0)){
            // Garment rent specifications 3 and 5 produce no lines in this method; 1 and 2 give
            // lines per wearer inventory, and 4 gives one summed line.
            if ((customer.getGarmentRentSpecification() != 3) && (customer.getGarmentRentSpecification() != 5)) {
                showDebugMessage(proxyPL, logProcessing, 5, "GRSPEC="+customer.getGarmentRentSpecification()+" Product="+plpc.getProduct().getID()+", Size="+plpc.getSizeDefinition().getID()+", FinMethod="+plpc.getFinishingMethod().getID());

                Date tempStartDate = null;
                Date tempEndDate = null;
                boolean hasInvoicedSwingSuit = false;
                
                boolean isSetForCustomGarmentCharge = false;
                // The custom garment charge applies only when line type 34 is defined and both the
                // generator flag and the customer flag are set. The residual value scheme is
                // loaded here so that the charge line created further down can use it.
                if (isInvoiceLineTypeDefined(34)){
                    if (hasCustomGarmentCharge && customer.isCustomGarmentCharge()) {
                        isSetForCustomGarmentCharge = true;
                        if (plpc.getResidualValueScheme() != null) {
                            pdResidualValueScheme.loadInfo(plpc.getResidualValueScheme());
                        }
                    }
                }
                
                // Specifications 1 and 2 handle each wearer inventory of this product list on its
                // own.
                if ((customer.getGarmentRentSpecification() == 1) || (customer.getGarmentRentSpecification() == 2)) {
                    Iterator it = wearerInventories.iterator();

                    while (it.hasNext()) {
                        WearerInventory wInventory = (WearerInventory) it.next();
                        // The loss charged quantity is reloaded before filtering because
                        // circulation minus loss drives both the skip checks and the billed
                        // quantity below.
                        wInventory.setLossChargedQty(pdWearerInventory.loadLossChargedQty(wInventory.getID(), false));
                        // An inventory is taken only if it matches this product list. It also
                        // needs stock in circulation, or a type 9 invoice, or the AUS case where
                        // billing method 3 with inventory billing type 2 or billing method 1 is
                        // billed without circulation. When replaced products are charged, the
                        // replacement flag must be null or "Y".
                        if (lineBelongToPLPC(plpc, wInventory.getProduct(), wInventory.getSizeDefinition(), wInventory.getFinishingMethod()) &&
                            (wInventory.getCircInventory() != 0 ||
                                invoiceHeader.getInvoiceType() == 9 ||
                                (isAUS && 
                                    ((plpc.getBillingMethod() == 3 && 
                                            plpc.getInventoryBillingType() == 2) || 
                                     (plpc.getBillingMethod() == 1)) 
                                )
                            )
                            &&
                            (!chargeReplacedProduct ||
                            (chargeReplacedProduct && (wInventory.getReplStillToBeCharged() == null ||
                            wInventory.getReplStillToBeCharged().equals("Y"))))
                            ) {
                            
                            showDebugMessage(proxyPL, logProcessing, 6, "WInventory="+wInventory.getID()+" Product="+wInventory.getProduct().getID()+", Size="+wInventory.getSizeDefinition().getID()+", FinMethod="+wInventory.getFinishingMethod().getID()+", winv.circ="+wInventory.getCircInventory()+", winv.loss="+wInventory.getLossChargedQty()+", winv.changes="+wInventory.getChangesPerWeek());
                            
                            boolean considerLine = true;
                            boolean hasTempRentStop = false;
                            // Inventories listed as not invoiced replacements are skipped before
                            // the it.remove below runs. They therefore stay in wearerInventories
                            // and are not added to processedWearerInventories.
                            if (notInvoicedReplacingWI.size() > 0 && notInvoicedReplacingWI.contains(wInventory.getID())) {
                                showDebugMessage(proxyPL, logProcessing, 6, "Not invoiced processed WI"+wInventory.getID());
                                continue;
                            } else if ("Y".equals(wInventory.getReplStillToBeCharged()) && chargeReplacedProduct) {
                                long replWiID = pdWearerInventory.getReplacementWearerInventoryID(wInventory.getID(), false);
                                if (replWiID > 0) {
                                    considerLine = notInvoicedReplacingWI.contains(replWiID);
                                    if (!considerLine) {
                                    	// The replaced inventory is billed anyway when the agreed
                                    	// quantity changed: for billing method 3 the max inventory
                                    	// differs from the old one, and for billing method 1 the
                                    	// changes per week differ from the old value. Both values
                                    	// must be above zero. The flag is then cleared to null;
                                    	// otherwise it becomes "N" and is marked for storing.
                                    	if ( ((plpc.getBillingMethod() == 3) &&
                    					( (wInventory.getMaxInventory() > 0) && (wInventory.getOldMaxInventory() > 0) &&
                    				    (wInventory.getOldMaxInventory() != wInventory.getMaxInventory()) )) || 
                    				((plpc.getBillingMethod() == 1) && 
                                     (( (wInventory.getChangesPerWeek() > 0) && (wInventory.getOldChangesPerWeek() > 0) && 
                                     (wInventory.getChangesPerWeek() != wInventory.getOldChangesPerWeek())))) ) {
                                        	wInventory.setReplStillToBeCharged(null);
                                        	considerLine = true;
                                        }
                                        else {
                                            wInventory.setReplStillToBeCharged("N");
                                        }
                                        wInventory.setStore_replStillToBeCharged(true);
                                    }
                                }
                            } else if (!chargeReplacedProduct) {
                                // Without charging of replaced products, an inventory that has a
                                // replacement and a negative net circulation is skipped outright.
                                // For example, a circulation of 1 with a loss of 2 gives -1, so
                                // the inventory is skipped.
                                long replWiID = pdWearerInventory.getReplacementWearerInventoryID(wInventory.getID(), true);
                                showDebugMessage(proxyPL, logProcessing, 6, "    Found workorder for replacement "+replWiID+")");
                                if (replWiID > 0 && wInventory.getCircInventory() - wInventory.getLossChargedQty() < 0) {
                                    showDebugMessage(proxyPL, logProcessing, 6, "Not invoiced replaced"+wInventory.getID());
                                    continue;
                                }
                                // A type 9 invoice always considers the line. Other invoices need
                                // items in circulation as of the invoice date.
                                considerLine = invoiceHeader.getInvoiceType() == 9 
                                        || pdWearerInventory.hasInvoicableItemsInCirculation(wInventory.getID(), invoiceHeader.getInvoiceDate());
                                if (!considerLine) {
                                    showDebugMessage(proxyPL, logProcessing, 6, "    WInv not considered because there is no unique or non unique item in circulation issued based on it");
                                }
                            }
                            
                            // For merchandise type 2 billed by changes per week, a net circulation
                            // of zero still passes here, as does any type 9 invoice. In the
                            // specification 4 branch the net must be above zero.
                            if (plpc.getProduct().getTypeOfMerchandise() == 2 &&
                                    plpc.getBillingMethod() == 1
                                    && plpc.isChangesPerWeek() && considerLine && chargeReplacedProduct) {
                                considerLine = wInventory.getCircInventory() - wInventory.getLossChargedQty() >= 0 
                                        || invoiceHeader.getInvoiceType() == 9;
                                if (!considerLine) {
                                    showDebugMessage(proxyPL, logProcessing, 6, "    WInv not considered because CircInventory("+wInventory.getCircInventory()+") <= ReturnedQty ("+wInventory.getLossChargedQty()+")");
                                } else { 
                                    considerLine = pdWearerInventory.hasInvoicableItemsInCirculation(wInventory.getID(), invoiceHeader.getInvoiceDate());
                                    if (!considerLine) {
                                        showDebugMessage(proxyPL, logProcessing, 6, "    WInv not considered because there is no unique or non unique item in circulation issued based on it");
                                    }
                                }
                            }
                            
                            // A rent stop counts only when the invoice date lies within the start
                            // and end dates, both included, and both dates are set.
                            if (forCompanyWMU) { 
                                tempStartDate =wInventory.getTemporaryRentStopStartDate();
                                tempEndDate =wInventory.getTemporaryRentStopEndDate();
                                
                                if ((tempStartDate != null && tempEndDate != null) &&
                                        (ABSUtil.compareSQLDates(wInventory.getTemporaryRentStopStartDate(), invoiceHeader.getInvoiceDate()) <= 0) &&
                                        (ABSUtil.compareSQLDates(wInventory.getTemporaryRentStopEndDate(), invoiceHeader.getInvoiceDate()) >= 0)){
                                    hasTempRentStop = true;
                                }
                            }
                            boolean tempDelStopDefined = false;
                            // Billing method 3 checks a delivery stop for this exact product,
                            // size, finishing method and distribution point. If one is found, no
                            // line is made, but the inventory is still marked processed below.
                            if (plpc.getBillingMethod() == 3) { 
                                tempDelStopDefined = pdTemporaryDeliveryStop.hasTempDelStopForRent(customer.getID(), wInventory.getProduct().getID(), 
                                        wInventory.getSizeDefinition().getID(), wInventory.getFinishingMethod().getID(), 
                                        wInventory.getWearerEmployment().getDistributionPoint().getID(), invoiceHeader.getInvoiceDate());
                            } 
                            if (considerLine && !tempDelStopDefined) {
                                // Inventories that are not considered still reach it.remove and
                                // processedWearerInventories at the end of this block.
                                int billedQty = 0;
                                int deliveredQty = 0;
                                if (isDeliveredQtyPerInventory) {
                                    deliveredQty = wInventory.getDeliveredQtyPerInventory();
                                } else {
                                    deliveredQty = pdDeliveryScan.getRealDeliveredQty(wInventory.getWearerEmployment().getID(), 
                                            invoiceHeader.getCustomer().getID(), wInventory.getProduct().getID(),
                                            wInventory.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), false, deliveryNotes);
                                }
                                showDebugMessage(proxyPL, logProcessing, 6, "Delqty="+deliveredQty);
                                if ( (plpc.getBillingMethod() == 1) 
                                        && plpc.isChangesPerWeek()) {
                                    // While a replaced product is pending, the old changes per
                                    // week are billed, or 0 when replaced products are not
                                    // charged. An inventory in swing suit status 1 adds one unit;
                                    // for example, 3 changes per week plus a swing suit bills 4.
                                    billedQty = ("Y".equals(wInventory.getReplStillToBeCharged()) ?
                                            (chargeReplacedProduct ? wInventory.getOldChangesPerWeek() : 0) : wInventory.getChangesPerWeek());
                                    if (wInventory.getSwingSuitStatus() == 1) {
                                        billedQty++;
                                        hasInvoicedSwingSuit = true;
                                    }
                                    // charge over use: at least the delivered quantity is billed
                                    if (plpc.isChargeOverUse() && billedQty < deliveredQty) {
                                        billedQty = deliveredQty;
                                    }
                                } else {
                                    if (plpc.getInventoryBillingType() == 1) {
                                        // Inventory billing type 1 bills net circulation; a
                                        // circulation of 5 with a loss of 1 bills 4. On a type 9
                                        // invoice with zero circulation, the max inventory is
                                        // billed instead. Type 2 bills the max inventory, or the
                                        // old max while a replaced product is pending.
                                        billedQty = ((invoiceHeader.getInvoiceType() == 9) && (wInventory.getCircInventory() == 0) ? 
                                                wInventory.getMaxInventory() : (wInventory.getCircInventory()-wInventory.getLossChargedQty()));
                                    } else if (plpc.getInventoryBillingType() == 2) {                   
                                        billedQty = ("Y".equals(wInventory.getReplStillToBeCharged()) ?
                                                (chargeReplacedProduct ? wInventory.getOldMaxInventory() : 0) : wInventory.getMaxInventory());
                                    }
                                    if (wInventory.getSwingSuitStatus() == 1 && plpc.getBillingMethod() == 1) {
                                        billedQty++;
                                        hasInvoicedSwingSuit = true;
                                    }
                                }
                                // The flag is reused here for the product-list-wide delivery stop,
                                // where -1L stands for no distribution point. This stop forces the
                                // billed quantity to 0 but still creates the line.
                                tempDelStopDefined = false;
                                if (bm2TemporaryStopRentSetting == 1) {
                                    if (deliveryDaysUS) {
                                        tempDelStopDefined = pdTemporaryDeliveryStop.hasTempDelStopForRent(customer.getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(),
                                                -1L, invoiceHeader.getInvoiceDate());
                                        if (tempDelStopDefined) {
                                            billedQty = 0;
                                        }
                                    }
                                }
                                // -999 marks that the inventory has no actual price, so a price is
                                // looked up from the product list.
                                double price = (wInventory.getActualPrice() != null ? wInventory.getActualPrice().getPrice() : -999);
                                if (price == -999) {
                                    if ((plpc.getRentType(hasUnderUse) == 1) || plpc.getRentType(hasUnderUse) == 5) {
                                        if (hasChargeSpecialSize) {
                                            // The size is set on a copy, so the shared product
                                            // list keeps its own size for the other inventories.
                                            // If no price is found by size, the price stays -999.
                                            ProductListPerCustomer plpcCopy = (ProductListPerCustomer) plpc.makeCopy();
                                            plpcCopy.setSizeDefinition(wInventory.getSizeDefinition());
                                            GenericRentPrice grp = pdPrices.findRentPriceBySizeBillingGroup(plpcCopy, invoiceHeader.getInvoiceDate());
                                            if (grp != null) {
                                                price = grp.getPrice();
                                            }
                                        } else {
                                            price = plpc.getCurrentPriceValue(2);
                                        }
                                    }
                                    if (plpc.getRentType(hasUnderUse) == 2) {
                                        // While a replaced product is pending, the price for
                                        // changes per week is looked up with the old changes per
                                        // week, so the price matches the billed quantity.
                                        GenericRentPrice grp = pdPrices.findChangesPerWeekPrice(2,
                                                (chargeReplacedProduct && "Y".equals(wInventory.getReplStillToBeCharged()) ?
                                                        wInventory.getOldChangesPerWeek() : wInventory.getChangesPerWeek()),
                                                customer.getID(), plpc.getProduct().getID(), wInventory.getSizeDefinition().getID(),
                                                plpc.getFinishingMethod().getID(), invoiceHeader.getInvoiceDate(),
                                                changesPerWeekPricing == 0, true);
                                        if (grp != null) {
                                            price = grp.getPrice();
                                        }
                                    }
                                }
                                double discount = plpc.getCurrentDiscountValue(2);
                                boolean dataOk = true;
                                // Line data is validated only for specification 1.
                                if (customer.getGarmentRentSpecification() == 1) {
                                    dataOk = checkInvoiceLineData(proxyPL, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), price,
                                            billedQty, "Rent", customer.getNumber());
                                }
                                // With a rent stop under specification 2, no line is made when the
                                // wearer has another employment inventory in the stop period.
                                if (forCompanyWMU && customer.getGarmentRentSpecification() == 2 && hasTempRentStop
                                        && pdWearerInventory.existsOtherWearerInvEmployment(wInventory.getWearerEmployment().getID(),
                                                invoiceHeader.getInvoiceDate(), tempStartDate, tempEndDate)) {
                                    dataOk = false;
                                }
                                if (dataOk) {
                                    loadSizeDefinitionFromList(wInventory.getSizeDefinition());
                                    updateStrDescription(wInventory.getSizeDefinition(), invoiceHeader.getCustomer().getLanguage());
                                    if (isDeliveredQtyPerInventory) {
                                        processedWearerInventoriesForDeliveredQty.add(wInventory);
                                    }
                                    // For billing method 1 on the PCO database, the inventory
                                    // quantity passed is the max inventory, or the old max while
                                    // pending. Otherwise it is net circulation, or the max
                                    // inventory on a type 9 invoice with zero circulation.
                                    InvoiceLineProduct prodInvLine = createProductInvoiceLine(proxyPL,
                                            invoiceLineTypes[1] , invoiceHeader, plpc.getProduct(), wInventory.getSizeDefinition(),
                                            plpc.getFinishingMethod(), plpc.getCustomCode(), 
                                            (forCompanyWMU && hasTempRentStop ? "RENT STOP SINCE "+ABSUtil.getABSDateFormatted(session.getLocale(),tempStartDate) : plpc.getCustomDescription()),
                                            plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, discount, deliveredQty,
                                            billedQty,
                                            (plpc.getBillingMethod() == 1 && "PCO".equals(AppServer.getInstance().getDatabaseCode()) ?
                                                    (chargeReplacedProduct && "Y".equals(wInventory.getReplStillToBeCharged()) ? wInventory.getOldMaxInventory() : wInventory.getMaxInventory()) :
                                                    (invoiceHeader.getInvoiceType() == 9 && wInventory.getCircInventory() == 0 ? wInventory.getMaxInventory() : wInventory.getCircInventory()-wInventory.getLossChargedQty())),
                                            (deliveryDaysUS ? plpc.isBilledOnDate(invoiceHeader.getInvoiceDate()) : customer.getPaymentMethod() == 1),
                                            taxGroup, null, specialCharges, custSpecChargeAmounts, plpc.getCurrentPriceValue(3), true,
                                            plpc.getProcessBU_ID(), plpc, hasInvoicedSwingSuit);
                                    // Lines under a rent stop are flagged not to be extended.
                                    if (forCompanyWMU && hasTempRentStop) {
                                        prodInvLine.setExtend(false);
                                    }
                                    // Specification 1 gives each inventory its own line number.
                                    if (customer.getGarmentRentSpecification() == 1) {
                                        lastLineNumber++;
                                        prodInvLine.setLineNumber(lastLineNumber);
                                        invoiceHeader.getInvoiceLines().add(prodInvLine);
                                    } else {
                                        // lines of the same wearer employment and invoice column are merged into one line
                                        int matchLine = findMatchingLineNumber(wInventory.getWearerEmployment(), invoiceHeader.getInvoiceLines(),
                                                lineNoForColumn[plpc.getProduct().getInvoiceColumn()], plpc.getProduct().getID());
                                        if (matchLine != -1) {
                                            InvoiceLineProduct prodInvLineParent = (InvoiceLineProduct) invoiceHeader.getInvoiceLines().get(matchLine);
                                            prodInvLine.setLineNumber(prodInvLineParent.getLineNumber());
                                            // A line with the same code is folded into the parent:
                                            // quantities and amount are added, and the size is
                                            // cleared because sizes may differ. A parent price of
                                            // 0 takes the new price. A line with a different code
                                            // is inserted at the parent's position, shares its
                                            // line number and does not raise lastLineNumber.
                                            if (prodInvLine.getCode().equals(prodInvLineParent.getCode())) {
                                                prodInvLineParent.setSizeDefinition(null);
                                                prodInvLineParent.setBilledQty(prodInvLineParent.getBilledQty() + prodInvLine.getBilledQty());
                                                prodInvLineParent.setAmount(prodInvLineParent.getAmount() + prodInvLine.getAmount());
                                                prodInvLineParent.setDeliveredQty(prodInvLineParent.getDeliveredQty() + prodInvLine.getDeliveredQty());
                                                prodInvLineParent.setInventoryQty(prodInvLineParent.getInventoryQty() + prodInvLine.getInventoryQty());
                                                if (prodInvLineParent.getPrice() == 0.0) {
                                                    prodInvLineParent.setPrice(prodInvLine.getPrice());
                                                }
                                            } else {
                                                invoiceHeader.getInvoiceLines().add(matchLine, prodInvLine);
                                            }
                                        } else {
                                            lastLineNumber++;
                                            prodInvLine.setLineNumber(lastLineNumber);
                                            invoiceHeader.getInvoiceLines().add(prodInvLine);
                                        }
                                        // The product short description is replaced by the column
                                        // description, so every line in a column shows the same
                                        // text.
                                        prodInvLine.getProduct().setShortDescription(descColumn[plpc.getProduct().getInvoiceColumn()]);
                                    }
                                    prodInvLine.setInvoiceLineSubType(customer.getGarmentRentSpecification());
                                    if (wInventory.getWearerEmployment() != null) {
                                        pdWearerEmploymentLink.loadRelatedInfoForInvoice(wInventory.getWearerEmployment());
                                    }
                                    prodInvLine.setWearerEmployment(wInventory.getWearerEmployment());
                                    if (hasContractPO) {
                                        prodInvLine.setContractPOLine(wInventory.getContractPurchaseOrderLine());
                                        prodInvLine.setContractPO(wInventory.getContractPurchaseOrder());
                                    }
                                    prodInvLine.setInvoiceQtyColumn(plpc.getProduct().getInvoiceColumn());
                                    // A custom garment charge line follows only when something is
                                    // billed and a residual value scheme exists, for a flagged
                                    // product or an embroidery emblem.
                                    if (isSetForCustomGarmentCharge && (plpc.getProduct().isCustomGarmentCharge() ||
                                            (wInventory.getEmblemTemplate() != null && wInventory.getEmblemTemplate().isEmbroidery()))
                                            && plpc.getResidualValueScheme() != null && billedQty > 0) {
                                        showDebugMessage(proxyPL, logProcessing, 4, "CREATE CUSTOM GARMENT CHARGE LINE");
                                        InvoiceLineProduct ilCGC = createCustomGarmentChargeLine(proxyPL, customer, invoiceHeader,
                                                specialCharges, custSpecChargeAmounts, billedQty, plpc, wInventory);
                                        lastLineNumber++;
                                        ilCGC.setLineNumber(lastLineNumber);
                                        invoiceHeader.getInvoiceLines().add(ilCGC);
                                    }
                                }
                            }
                            
                            // Removing the inventory stops later product lists from picking it up
                            // again.
                            it.remove();
                            processedWearerInventories.add(wInventory);
                        }
                    }
                } else if (customer.getGarmentRentSpecification() == 4) { 
                    //will be only one rent invoice line for all products
                    int billedQty = 0;
                    int inventory = 0;
                    int deliveredQty = 0;
                    Iterator it = wearerInventories.iterator();
                    
                    boolean haveWInvSameTempRentStop = true;
                    boolean hasTempRentStop = false;
                    // we check is exist a wearer inventory without rent stop, by default for company wmu is false otherwise is true
                    boolean existWInvWithoutTempRentStop = true;
                    if (forCompanyWMU) {
                        existWInvWithoutTempRentStop = false;
                    }
                    Date prevTempStartDate = null;
                    Date prevTempEndDate = null;
                    while (it.hasNext()) {
                        WearerInventory wInventory = (WearerInventory) it.next();
                        showDebugMessage(proxyPL, logProcessing, 6, "WInventory= Product="+wInventory.getProduct().getID()+", Size="+wInventory.getSizeDefinition().getID()+", FinMethod="+wInventory.getFinishingMethod().getID());
                        if (lineBelongToPLPC(plpc, wInventory.getProduct(), wInventory.getSizeDefinition(), wInventory.getFinishingMethod()) &&
                                (wInventory.getCircInventory() != 0 ||
                                (plpc.getInventoryBillingType() == 1 && invoiceHeader.getInvoiceType() == 9 ) ||
                                (isAUS && plpc.getBillingMethod() == 3 &&
                                        plpc.getInventoryBillingType() == 2) ||
                                (plpc.getBillingMethod() == 1))
                                &&
                                (!chargeReplacedProduct ||
                                 (chargeReplacedProduct && (wInventory.getReplStillToBeCharged() == null ||
                                wInventory.getReplStillToBeCharged().equals("Y"))))
                             ){
                            // The rent stop flag is reset for each inventory. tempStartDate and
                            // tempEndDate, however, keep the values of the last inventory that set
                            // them.
                            hasTempRentStop = false;
                            
                            boolean tempDelStopDefined = false;
                            if (plpc.getBillingMethod() == 3) { 
                                tempDelStopDefined = pdTemporaryDeliveryStop.hasTempDelStopForRent(customer.getID(), wInventory.getProduct().getID(), 
                                        wInventory.getSizeDefinition().getID(), wInventory.getFinishingMethod().getID(), 
                                        wInventory.getWearerEmployment().getDistributionPoint().getID(), invoiceHeader.getInvoiceDate());
                            } 
                            boolean considerLine = true;
                            if ("Y".equals(wInventory.getReplStillToBeCharged()) && chargeReplacedProduct) {
                                long replWiID = pdWearerInventory.getReplacementWearerInventoryID(wInventory.getID(), false);
                                if (replWiID > 0) {
                                    // Here the replaced product is billed only when its
                                    // replacement has no invoicable items in circulation. A
                                    // changed quantity clears the flag to null; otherwise it is
                                    // set to "N".
                                    considerLine = !pdWearerInventory.hasInvoicableItemsInCirculation(replWiID, invoiceHeader.getInvoiceDate());
                                    if (!considerLine) {
                                    	if ( ((wInventory.getMaxInventory() > 0) && (wInventory.getOldMaxInventory() > 0) && 
                    					  (wInventory.getOldMaxInventory() != wInventory.getMaxInventory())) || 
                                        ( (wInventory.getChangesPerWeek() > 0) && (wInventory.getOldChangesPerWeek() > 0) && 
                                                (wInventory.getChangesPerWeek() != wInventory.getOldChangesPerWeek())) ) { 
                    						wInventory.setReplStillToBeCharged(null);
                                        }
                                        else {
                                            wInventory.setReplStillToBeCharged("N");
                                        }
                                    }
                                }
                            }
                            if (plpc.getProduct().getTypeOfMerchandise() == 2 &&
                                    plpc.getBillingMethod() == 1
                                    && plpc.isChangesPerWeek() && considerLine) {
                                // In this branch the net circulation must be strictly positive; a
                                // circulation of 2 with a loss of 2 excludes the inventory.
                                considerLine = wInventory.getCircInventory() - wInventory.getLossChargedQty() > 0;
                                if (!considerLine) {
                                    showDebugMessage(proxyPL, logProcessing, 6, "    WInv not considered because CircInventory("+wInventory.getCircInventory()+") <= ReturnedQty ("+wInventory.getLossChargedQty()+")");
                                } else { 
                                    considerLine = pdWearerInventory.hasInvoicableItemsInCirculation(wInventory.getID(), invoiceHeader.getInvoiceDate());
                                    if (!considerLine) {
                                        showDebugMessage(proxyPL, logProcessing, 6, "    WInv not considered because there is no unique or non unique item in circulation issued based on it");
                                    }
                                }
                            }
                            
                            if (forCompanyWMU) {
                                tempStartDate =wInventory.getTemporaryRentStopStartDate();
                                tempEndDate =wInventory.getTemporaryRentStopEndDate();
                                // all wearer inventories must share the same rent stop period
                                if ((prevTempStartDate != null && tempStartDate != null &&
                                        ABSUtil.compareSQLDates(tempStartDate, prevTempStartDate) != 0) ||
                                        (prevTempEndDate != null && tempEndDate != null &&
                                        ABSUtil.compareSQLDates(tempEndDate, prevTempEndDate) != 0)) {
                                    // Once any two consecutive inventories differ in their start
                                    // or end date, the shared rent stop text is no longer used.
                                    haveWInvSameTempRentStop = false;
                                }
                                if ((tempStartDate != null && tempEndDate != null) &&
                                        (ABSUtil.compareSQLDates(wInventory.getTemporaryRentStopStartDate(), invoiceHeader.getInvoiceDate()) <= 0) &&
                                        (ABSUtil.compareSQLDates(wInventory.getTemporaryRentStopEndDate(), invoiceHeader.getInvoiceDate()) >= 0)){
                                    hasTempRentStop = true;
                                } else {
                                    // This records that at least one inventory bills normally,
                                    // which allows the summed line to be created.
                                    existWInvWithoutTempRentStop = true;
                                }
                                prevTempStartDate = tempStartDate;
                                prevTempEndDate = tempEndDate;
                            }
                            
                            // Inventories under a rent stop or a delivery stop add nothing to the
                            // totals, but they are still removed and marked processed.
                            if (considerLine && !hasTempRentStop && !tempDelStopDefined ) {
                                int deliveredQtyA = 0;
                                if (isDeliveredQtyPerInventory) {
                                    deliveredQtyA = wInventory.getDeliveredQtyPerInventory();
                                } else {
                                    deliveredQtyA = pdDeliveryScan.getRealDeliveredQty(wInventory.getWearerEmployment().getID(), 
                                            invoiceHeader.getCustomer().getID(), wInventory.getProduct().getID(), wInventory.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), false, deliveryNotes);
                                } 
                                showDebugMessage(proxyPL, logProcessing, 6, "Delqty="+deliveredQtyA);
                                if ( (plpc.getBillingMethod() == 1) 
                                        && plpc.isChangesPerWeek()) {
                                    billedQty += (chargeReplacedProduct && "Y".equals(wInventory.getReplStillToBeCharged()) ?
                                            wInventory.getOldChangesPerWeek() : wInventory.getChangesPerWeek());
                                    // charge over use: the delivered quantity above the changes per week is billed as well
                                    if (plpc.isChargeOverUse()) {
                                        // Over use adds the delivered quantity above the changes
                                        // per week. For example, 3 changes per week with 5
                                        // delivered adds 2.
                                        if (wInventory.getChangesPerWeek() < deliveredQtyA) {
                                            billedQty += (deliveredQtyA - wInventory.getChangesPerWeek());
                                        }
                                    }
                                } else {
                                    if (plpc.getInventoryBillingType() == 1) {
                                        billedQty += ((invoiceHeader.getInvoiceType() == 9) && (wInventory.getCircInventory() == 0) ?
                                                wInventory.getMaxInventory() : (wInventory.getCircInventory()-wInventory.getLossChargedQty()));
                                    } else if (plpc.getInventoryBillingType() == 2) {
                                        billedQty += (chargeReplacedProduct && "Y".equals(wInventory.getReplStillToBeCharged()) ?
                                                wInventory.getOldMaxInventory() : wInventory.getMaxInventory());
                                    }
                                }
                                // The inventory total is net circulation whatever billing type
                                // applies.
                                inventory += wInventory.getCircInventory()-wInventory.getLossChargedQty();
                                deliveredQty += deliveredQtyA;
                            }
                            
                            it.remove();
                            processedWearerInventories.add(wInventory);
                            if (isDeliveredQtyPerInventory) {
                                processedWearerInventoriesForDeliveredQty.addAll(wearerInventories);
                            }
                        }
                    }
                    // For billing method 3 with an inventory billing type other than 1 or 2, the
                    // summed quantity is replaced by the circulation recorded on the product list.
                    if (plpc.getBillingMethod() == 3) {
                        if (plpc.getInventoryBillingType() != 1 &&
                                plpc.getInventoryBillingType() != 2) {
                            billedQty = plpc.getInventoryInCirc();
                        }
                    } 
                    boolean tempDelStopDefined = false;
                    if (bm2TemporaryStopRentSetting == 1) {
                        if (deliveryDaysUS) {
                            tempDelStopDefined = pdTemporaryDeliveryStop.hasTempDelStopForRent(customer.getID(), plpc.getProduct().getID(), 
                                    plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), -1L, invoiceHeader.getInvoiceDate());
                            if (tempDelStopDefined) {
                                billedQty = 0;
                            }
                        }
                    }
                    // The price stays -999 if the rent type is neither 1, 2 nor 5, or if no price
                    // for changes per week is found.
                    double price = -999;
                    if ((plpc.getRentType(hasUnderUse) == 1) || (plpc.getRentType(hasUnderUse) == 5)) {
                        price = plpc.getCurrentPriceValue(2);
                    }
                    if (plpc.getRentType(hasUnderUse) == 2) {
                        // The price for changes per week is looked up for a quantity of 1, meaning
                        // a price per single change.
                        GenericRentPrice grp = pdPrices.findChangesPerWeekPrice(2,  1, customer.getID(), 
                                plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), invoiceHeader.getInvoiceDate(),
                                false, setPricePerChange);
                        if (grp != null) {
                            price = grp.getPrice();
                        }
                    }
                    double discount = plpc.getCurrentDiscountValue(2);
                    // The line is created only if the data is valid and, under rent stops, some
                    // inventory bills normally or all inventories share one stop period.
                    if(checkInvoiceLineData(proxyPL, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), price,
                                            billedQty, "Rent", customer.getNumber()) &&
                       (existWInvWithoutTempRentStop || haveWInvSameTempRentStop)) {
                        // This rechecks the rent stop with the dates of the last inventory that
                        // set them, to decide on the "RENT STOP SINCE" text.
                        if ((tempStartDate != null && tempEndDate != null) &&
                                (ABSUtil.compareSQLDates(tempStartDate, invoiceHeader.getInvoiceDate()) <= 0) &&
                                (ABSUtil.compareSQLDates(tempEndDate, invoiceHeader.getInvoiceDate()) >= 0)){
                            hasTempRentStop = true;
                        }
                        InvoiceLineProduct prodInvLine = createProductInvoiceLine(proxyPL,
                                invoiceLineTypes[1] , invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(),
                                plpc.getFinishingMethod(), plpc.getCustomCode(), 
                                (forCompanyWMU && haveWInvSameTempRentStop && hasTempRentStop ? "RENT STOP SINCE "+ABSUtil.getABSDateFormatted(session.getLocale(),tempStartDate) : plpc.getCustomDescription()),
                                plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, discount, deliveredQty,
                                billedQty, inventory, (deliveryDaysUS ? plpc.isBilledOnDate(invoiceHeader.getInvoiceDate()) : customer.getPaymentMethod() == 1),
                                taxGroup, null, specialCharges, custSpecChargeAmounts, plpc.getCurrentPriceValue(3), 
                                plpc.getProcessBU_ID(), plpc);
                        lastLineNumber++;
                        prodInvLine.setLineNumber(lastLineNumber);
                        invoiceHeader.getInvoiceLines().add(prodInvLine);
                        prodInvLine.setInvoiceLineSubType(customer.getGarmentRentSpecification());
                        // The summed line covers many wearers, so no wearer employment is
                        // attached.
                        prodInvLine.setWearerEmployment(null);
                        prodInvLine.setInvoiceQtyColumn(plpc.getProduct().getInvoiceColumn());
                        if (forCompanyWMU && haveWInvSameTempRentStop && hasTempRentStop) {
                            prodInvLine.setExtend(false);
                        }
                    }
                }
                
            }
            
        }
        
        // This is the last line number used, which the caller uses to continue numbering.
        return lastLineNumber;
    }
    
}
