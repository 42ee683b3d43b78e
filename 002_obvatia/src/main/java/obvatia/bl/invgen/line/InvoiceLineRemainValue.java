/*
 * Turns out-of-circulation history entries (garments taken out of use) into remaining-value
 * invoice lines of line type 10, which are priced from the customer's replace price lists. The
 * direct path walks the entries in list order and merges runs with the same wearer employment,
 * product, size and process business unit. It flushes each finished run either as a per-wearer
 * line or as one ungrouped line. The periodical path instead sums entries per invoice category
 * into cost center report, cost center invoice and activity records, and emits one line per
 * category, or per cost center when the customer splits invoices that way. Both paths read the
 * collection the customer generator prepares under REMAINING_VALUE and update the status, residual
 * value and amount of each entry in place.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CustomerMinResValueAmount;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.OutOfCirculationHistory;
import obvatia.bl.scan.RagReason;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes Spring hand out a new instance on each lookup, so the
 * directInvoiceHandlingCharges field is held per instance rather than shared.
 */
@Service
@Scope("prototype")
public class InvoiceLineRemainValue extends AbstractInvoiceLineGenerator{
   /**
    * Holds the settings value copied after the grouping loop in createRemainingValueInvoiceLines;
    * createRemainValueProductInvoiceLine applies its billing-day check only when this equals 2.
    */
   int directInvoiceHandlingCharges =0;
   /**
    * The first argument is the same line type number 10 that every method here uses to look up the
    * remaining-value invoice line type.
    */
   InvoiceLineRemainValue(){  
        super(10, 0);
   }
  
 
   /**Creates residual value direct lines
    * @param invoiceHeader The invoice header
    * @throws ServerArchipelException In case of system exception
     */
   @Override
   public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
        // The collection may be null, in which case nothing is logged or created.
        ArrayList<OutOfCirculationHistory> outOfCircLines =(ArrayList<OutOfCirculationHistory>)custInvGen.getInitialCollection(CustomerCollection.REMAINING_VALUE);
        if(outOfCircLines != null){
            custInvGen.write_debugMessage(2,"CREATE REMAINING VALUE LINES ");
            // A set skip flag suppresses every remaining-value line for this invoice; the entries
            // keep their current statuses because the grouping method is never entered.
            if (this.invoiceEntities.isSkipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES()){
                custInvGen.write_warningLOG("\t\tCustomer " + invoiceHeader.getCustomer() + ":  has no linen billing day. No REMAINING VALUE lines will be created!");
            }
            else{
                createRemainingValueInvoiceLines(invoiceHeader, outOfCircLines);
            }
        }
   }
   /**
    * Generates residual value direct lines based on given ArrayList of eligible OutOfCircHistory lines
    * @param invoiceHeader The invoice header
    * @param outOfCircLines the array list containing all the eligible OutOfCircHistory entities based on which the residual value invoice lines should be generated
    * @throws ServerArchipelException 
    */
   private void createRemainingValueInvoiceLines(InvoiceHeader invoiceHeader, ArrayList outOfCircLines) throws ServerArchipelException{
        // Without line type 10 configured no line could be built, so the entries are left
        // untouched.
        if (!this.custInvGen.isInvoiceLineTypeDefined(10)) {
            return;
        }
        Customer customer = invoiceHeader.getCustomer();
        // Price list kind 3 is the replace price list, evaluated at the invoice date, and feeds
        // every findPrice call in the loop below.
        ArrayList replacePriceLists = this.pdPrices.getAllActivePriceLists(customer, 3, invoiceHeader.getInvoiceDate(), true); // get all active Replace price lists
        custInvGen.write_debugMessage(2, "Number of Remaining values lines " + outOfCircLines.size());
        double price = 0.0; // initial price of grouped line
        double billQty = 0.0;
        double amount = 0.0;
        String remark = "";
        OutOfCirculationHistory och = null;
        // Required before firstOch is read; an empty list would otherwise throw on get(0).
        if (outOfCircLines.size() == 0) {
            return;
        }
        OutOfCirculationHistory firstOch = (OutOfCirculationHistory) outOfCircLines.get(0);
        double billQtyWE = 0.0;
        double amountWE = 0.0;
        // The group keys are seeded from the first entry, so that entry never counts as a key
        // change and starts the first run without flushing an empty group.
        WearerEmployment lastWEmp = firstOch.getWearerEmployment();
        OutOfCirculationHistory lastOCH = firstOch; //last out of circ line (assigned status 1 at the end if no line is created)
        Product lastProduct = firstOch.getProduct();
        SizeDefinition lastSize = firstOch.getSizeDefinition();
        ReasonCode lastReasonCode = firstOch.getReasonCode();
        RagReason lastRagReason = firstOch.getRagReason();
        GenericPrice currentPrice = null;
        String code = this.res.getString("REMAIN");
        String description = this.iL_UtilityBean.getInvLineDescription(this.invoiceEntities.getInvoiceLineTypes().get(10), invoiceHeader.getCustomer().getLanguage(), this.invoiceEntities);
        boolean hasImageCare = this.settingsAndModules.isModuleImageCare();
        boolean hasEasyCare = this.settingsAndModules.isModuleEasyCare();
        // Only with the ImageCare or EasyCare module is a customer product list entry fetched up
        // front; otherwise plpc starts null and the loop builds one on demand.
        ProductListPerCustomer plpc = hasImageCare || hasEasyCare ? this.pdProductListPerCustomer.getProductListPerCustomerWithMaxImageCare(invoiceHeader.getInvoiceDate(), customer.getID(), lastProduct.getID(), lastSize.getID(), false, true) : null;

        BusinessUnit processBU = firstOch.getProcessBusinessUnit();
        boolean hasBudgetProtection = this.settingsAndModules.isModuleBudgetProtection();
        // Budget protection exclusion needs the module plus garment maintenance on the customer;
        // the loop additionally checks the distribution point and the product list entry.
        boolean excludeBudgetProtection = (hasBudgetProtection) && (customer.getCustomerBudgetProtection() != null) && (customer.getCustomerBudgetProtection().isGarmentMaintenance());

        HashMap<SpecialCharge, Double> custSpecChargeAmounts = (HashMap<SpecialCharge, Double>) this.invoiceEntities.getCustSpecChargeAmounts(customer, invoiceHeader.getInvoiceDate());
        ArrayList<SpecialCharge> specialCharges = this.invoiceEntities.getSpecialCharges(this.custInvGen, invoiceHeader, plpc);
        // Each pass prices the entry, sets its status, and then either adds it to the running
        // group or flushes the previous group when the key changes. Only consecutive entries are
        // merged, so two runs with the same key separated by another key yield two lines.
        for (Iterator it = outOfCircLines.iterator(); it.hasNext();) {
            och = (OutOfCirculationHistory) it.next();
            // Status 5 entries already carry a residual value, so only the amount is recomputed as
            // value times quantity, rounded to the currency's invoice decimals.
            if (och.getStatus() == 5) {
                och.setAmount(ABSUtil.round(och.getResidualValue() * och.getQuantity(), invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
            } else {
                // -999.0 is the residual value written when no replace price is found; such
                // entries skip all pricing and billing-day checks.
                if (och.getResidualValue() != -999.0) {
                    // plpc is reused across entries once set, so the fallback lookup or the
                    // default entry built here is based on the first entry that reaches this
                    // point.
                    if (plpc == null) {//we create a (temporary) default plpc
                        plpc = this.pdProductListPerCustomer.getFirstActiveProductListPerCustomer(customer.getID(), och.getProduct().getID(), -1, och.getSizeDefinition().getID(), -1L, invoiceHeader.getInvoiceDate());  //get first active product list
                        if (plpc == null) {
                            // The default entry uses billing method 1 and a dummy finishing
                            // method, so that the price lookup and delivery-day loading below have
                            // a complete key.
                            plpc = new ProductListPerCustomer();
                            plpc.setBillingMethod(1);
                            plpc.setCustomerID(customer.getID());
                            plpc.setProduct(och.getProduct());
                            plpc.setSizeDefinition(och.getSizeDefinition());
                            //do not assign a finishing method but get a dummy one
                            plpc.setFinishingMethod(new FinishingMethod(och.getDummyFinishingMethodID()));
                        }
                    }
                    // currentPrice is kept across passes, so later checks for a missing price see
                    // the result of the most recent lookup.
                    currentPrice = this.pdPrices.findPrice(3, replacePriceLists, plpc, invoiceHeader.getInvoiceDate()); // get Replace price for this customer,product,size
                    boolean excGarments=false;
                    // All five conditions must hold, garment maintenance on the customer, the
                    // distribution point and the product list entry, before the entry is zeroed.
                    if ((excludeBudgetProtection) && (och.getDistributionPoint() != null) && (och.getDistributionPoint().getDistribPointBgProtection() != null) && (och.getDistributionPoint().getDistribPointBgProtection().isGarmentMaintenance()) &&(plpc.getPlpcBudgetProtection()!= null ) && plpc != null && plpc.getPlpcBudgetProtection().isGarmentMaintenance()) {
                        excGarments = true;
                    }
                    // Quantity 0 and status 3 take the entry out of the chargeable statuses 0 and
                    // 5, so it is never added to a group.
                    if(excGarments){
                        och.setQuantity(0);
                        och.setStatus(3);
                    }
                    // Residual value and amount are filled in only while the entry continues the
                    // current group. Example: residual 20.0, quantity 3, charge percentage 50
                    // gives 20.0 × 3 × 0.5 = 30.0 before rounding.
                    if(!ochTypeChanged(och, lastWEmp, lastProduct, lastSize, processBU)){
                       if ((och.getResidualValue() == -999.0) || (och.getResidualValue() == 0.0)) {
                           och.setResidualValue(currentPrice == null ? -999.0 : currentPrice.getPrice());
                       }
                       // Any amount that is not positive, including a stored historic amount of 0,
                       // is recomputed; a null price yields 0.0.
                       if (!(och.getAmount() > 0.0)) { //historic Remain.value amount
                           och.setAmount(currentPrice == null ? 0.0 : ABSUtil.round(och.getResidualValue() * (och.getQuantity()) * (och.getToBeChargePercentage() / 100.0), invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
                       }
                    }
                    // Covers a product list entry found by lookup that has no finishing method,
                    // because the delivery-day load below reads its finishing method ID.
                    if (plpc.getFinishingMethod() == null) { //in case of temporary default plpc
                        plpc.setFinishingMethod(new FinishingMethod(och.getDummyFinishingMethodID()));
                    }
                    plpc.setDeliveryDays(this.pdProductListPerCustomer.loadActiveDeliveryDays(Transaction.getConnection(), plpc.getID(),invoiceHeader.getInvoiceDate(), plpc.getCustomerID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID()));
                    // An entry whose product list entry is not billed today is dropped from the
                    // list, and so from the data passed to reduceDataToProcess, when that entry
                    // has delivery days or when the customer has neither a garment nor a linen
                    // billing day today.
                    if ((plpc != null) && (!plpc.isBilledOnDate(invoiceHeader.getInvoiceDate()))) {
                        if ((plpc.getDeliveryDays().size() != 0) || ((!customer.isBilledGarmOnDate(invoiceHeader.getInvoiceDate())) && (!customer.isBilledLinenOnDate(invoiceHeader.getInvoiceDate())))) {
                            it.remove();
                            continue;
                        }
                    }
                }
                // Percentage 0 gives status 3. Otherwise a customer who does not charge residual
                // value gives status 4. Either status keeps the entry out of the groups below.
                if (och.getToBeChargePercentage() == 0.0) {
                    och.setStatus(3);
                } else if (!invoiceHeader.getCustomer().isChargeResidualValue()) {
                    och.setStatus(4);
                }
            }
            // Only chargeable entries (status 0 or 5) affect grouping and totals; every other
            // entry only reaches the debug log.
            if ((och.getStatus() == 0) || (och.getStatus() == 5)) {
                // The price variable is shared by all groups; once an unpriced charge type 1 entry
                // without a wearer sets it to -999.0, every later line receives that price as
                // well.
                if ((och.getChargeType() == 1) && (currentPrice == null)) {
                    if ((och.getResidualValue() == -999.0) && (och.getWearerEmployment() == null)) {
                        price = -999.0;
                        this.invoiceEntities.getProductFromList(och.getProduct());
                        this.invoiceEntities.getSizeDefinitionFromList(och.getSizeDefinition());
                        // Each unpriced product and size is appended with a leading comma, which
                        // is stripped when the remark is written to the final line.
                        remark = remark + ",(" + och.getProduct().getCode() + "," + och.getSizeDefinition().getCode() + ")";
                    }
                }
                boolean ochTypeChanged = ochTypeChanged(och, lastWEmp, lastProduct, lastSize, processBU);
                boolean skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES=false;
                // Under US delivery days with direct invoice handling charges mode 2, a product
                // list entry without a billing day today suppresses the flush for this entry only.
                if (this.settingsAndModules.isDeliveryDaysUS()) {
                    if (this.settingsAndModules.getDirectInvoiceHandlingCharges() == 2) {
                        if ((plpc != null) && (!plpc.isBilledOnDate(invoiceHeader.getInvoiceDate()))) {
                            this.custInvGen.write_warningLOG("\t\tCustomer " + invoiceHeader.getCustomer().getNumber() +
                                                      ": Product list per customer has no billing day: Product " +
                                                      plpc.getProduct().getCode() + ", Size " +
                                                      plpc.getSizeDefinition().getCode());
                            skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES=true;
                        }
                    }
                }
                // Entries whose product list entry has image care 4 to 7 are not billed here. The
                // previous group's last entry gets status 1, and all totals are reset without
                // creating a line.
                if ((hasImageCare) && (plpc != null) && ((plpc.getImageCare() == 4) || (plpc.getImageCare() == 5) || (plpc.getImageCare() == 6) || (plpc.getImageCare() == 7))) {
                    lastOCH.setStatus(1);
                    lastOCH = och;
                    billQty = 0.0;
                    amount = 0.0;
                    billQtyWE = 0.0;
                    amountWE = 0.0;
                    if (ochTypeChanged) {
                        lastWEmp = och.getWearerEmployment();
                        lastProduct = och.getProduct();
                        lastSize = och.getSizeDefinition();
                        lastReasonCode = och.getReasonCode();
                        lastRagReason = och.getRagReason();
                        plpc = hasImageCare || hasEasyCare ? this.pdProductListPerCustomer.getProductListPerCustomerWithMaxImageCare(invoiceHeader.getInvoiceDate(), customer.getID(), lastProduct.getID(), lastSize.getID(), false, true) : null;
                        // After a key change the new product list entry is checked again; only
                        // when it lies outside image care 4 to 7 does this entry open a new group.
                        if ((!hasImageCare) || (plpc == null) || ((plpc.getImageCare() != 4) && (plpc.getImageCare() != 5) && (plpc.getImageCare() != 6) && (plpc.getImageCare() != 7))) {
                            if (och.getWearerEmployment() != null) {
                                amountWE += och.getAmount();
                                billQtyWE += och.getQuantity();
                            } else {
                                amount += och.getAmount();
                                billQty += och.getQuantity();
                            }
                        }
                    }
                } else {
                    // A key change closes the previous group. Example: A (wearer W, product P, qty
                    // 1, amount 10) and B (W, P, qty 2, amount 20) accumulate to qty 3, amount 30;
                    // C with product Q then flushes that as one per-wearer line.
                    if (!skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES && ochTypeChanged) {
                        // This flag is true only with EasyCare, garment insurance 4 to 7 already
                        // started by the invoice date, image care 4 to 7 on the product list
                        // entry, and a last reason code or rag reason that does not charge
                        // residual insurance.
                        boolean chargeZeroAmountForEasyCare = hasEasyCare && ((customer.getGarmentInsurance() == 4) || (customer.getGarmentInsurance() == 6) || (customer.getGarmentInsurance() == 7) || (customer.getGarmentInsurance() == 5)) && (ABSUtil.compareSQLDates(customer.getInsuranceStartDate(), invoiceHeader.getInvoiceDate()) <= 0) && (plpc != null) && ((plpc.getImageCare() == 4) || (plpc.getImageCare() == 6) || (plpc.getImageCare() == 5) || (plpc.getImageCare() == 7)) && ((lastReasonCode.getChargeResidualInsurance() == 0) || (lastRagReason.getChargeResidualInsurance() == 0));
                        // Wearer totals take precedence; the ungrouped totals are flushed only
                        // when no positive wearer quantity is held.
                        if ((billQtyWE > 0.0) && (lastWEmp != null)) {
                            if (chargeZeroAmountForEasyCare) {
                                amountWE = 0.0;
                            }
                            createRemainValueProductInvoiceLine(invoiceHeader, lastProduct, lastSize, lastWEmp, billQtyWE, amountWE, price, specialCharges, custSpecChargeAmounts, processBU.getID());
                            billQtyWE = 0.0;
                            amountWE = 0.0;
                        } else if ((billQty != 0.0) || (chargeZeroAmountForEasyCare)) {
                            if (chargeZeroAmountForEasyCare) {
                                billQty = 0.0;
                            }
                            // Quantities are truncated to int, so a fractional total such as 2.5
                            // is billed as 2.
                            createProductInvoiceLineUS(this.invoiceEntities.getInvoiceLineTypes().get(10), invoiceHeader, null, null, null, code, description, plpc != null ? plpc.getBillingMethod() : 0, 0, price, 0.0, (int) billQty, (int) billQty, 0, true, null, (TurnoverGroup) null, PersistentObject.union(specialCharges, (ArrayList) this.invoiceEntities.getInvLineTypeCustSpecCharges(customer).get(10)), custSpecChargeAmounts, 0.0, true, processBU.getID(), plpc, false);
                            billQty = 0.0;
                            amount = 0.0;
                        }
                        // The new group keys, last entry, process business unit and product list
                        // entry all come from the entry that caused the change.
                        lastWEmp = och.getWearerEmployment();
                        lastProduct = och.getProduct();
                        lastSize = och.getSizeDefinition();
                        processBU = och.getProcessBusinessUnit();
                        lastOCH = och;
                        lastReasonCode = och.getReasonCode();
                        lastRagReason = och.getRagReason();
                        plpc = hasImageCare || hasEasyCare ? this.pdProductListPerCustomer.getProductListPerCustomerWithMaxImageCare(invoiceHeader.getInvoiceDate(), customer.getID(), lastProduct.getID(), lastSize.getID(), false, true) : null;
                    }
                    // Entries with a wearer employment add to the per-wearer totals; all others
                    // add to the ungrouped totals.
                    if (och.getWearerEmployment() != null) {
                        amountWE += och.getAmount();
                        billQtyWE += och.getQuantity();
                    } else {
                        amount += och.getAmount();
                        billQty += och.getQuantity();
                    }
                }
            }
            // A null reference or a -999.0 residual value is logged as 0 so that the line can
            // always be built.
            custInvGen.write_debugMessage(2, och.getID() + "wEmp=" + (och.getWearerEmployment() == null ? 0L : och.getWearerEmployment().getID()) + ", product=" + (och.getProduct() == null ? 0L : och.getProduct().getID()) + ", size=" + (och.getSizeDefinition() == null ? 0L : och.getSizeDefinition().getID()) + ", RESVAL=" + (och.getResidualValue() == -999.0 ? 0.0 : och.getResidualValue()) + ", QTY=" + och.getQuantity() + ", PERC=" + och.getToBeChargePercentage() + ", STATUS=" + och.getStatus());
        }
        this.custInvGen.reduceDataToProcess(CustomerCollection.REMAINING_VALUE, outOfCircLines); //reduce collection to lines not charged
        // Assigned only after the loop, so any later call to createRemainValueProductInvoiceLine
        // within this instance reads the current settings value.
        directInvoiceHandlingCharges = this.settingsAndModules.getDirectInvoiceHandlingCharges();
        boolean skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES = this.invoiceEntities.isSkipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES();
        // The same billing-day check as inside the loop, applied to the product list entry of the
        // final group.
        if (this.settingsAndModules.isDeliveryDaysUS()) {
            if (this.directInvoiceHandlingCharges == 2) {
                if ((plpc != null) && (!plpc.isBilledOnDate(invoiceHeader.getInvoiceDate()))) {
                    custInvGen.write_warningLOG("\t\tCustomer " + invoiceHeader.getCustomer().getNumber() + ": Product list per customer has no billing day: Product " + plpc.getProduct().getCode() + ", Size " + plpc.getSizeDefinition().getCode());
                    skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES = true;
                }
            }
        }

        // The final group is flushed exactly as in the loop, unless it is skipped or its product
        // list entry has image care 4 to 7.
        if (!skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES && ((!hasImageCare) || (plpc == null) || ((plpc.getImageCare() != 4) && (plpc.getImageCare() != 5) && (plpc.getImageCare() != 6) && (plpc.getImageCare() != 7)))) {
            boolean chargeZeroAmountForEasyCare = hasEasyCare && ((customer.getGarmentInsurance() == 4) || (customer.getGarmentInsurance() == 6) || (customer.getGarmentInsurance() == 7) || (customer.getGarmentInsurance() == 5)) && (ABSUtil.compareSQLDates(customer.getInsuranceStartDate(), invoiceHeader.getInvoiceDate()) <= 0) && (plpc != null) && ((plpc.getImageCare() == 4) || (plpc.getImageCare() == 6) || (plpc.getImageCare() == 5) || (plpc.getImageCare() == 7)) && ((lastReasonCode.getChargeResidualInsurance() == 0) || (lastRagReason.getChargeResidualInsurance() == 0));
            if ((billQtyWE > 0.0) && (lastWEmp != null)) {
                if (chargeZeroAmountForEasyCare) {
                    amountWE = 0.0;
                }
                // With no positive wearer quantity the code falls through to the ungrouped branch,
                // so a wearer group is never written twice.
                createRemainValueProductInvoiceLine(invoiceHeader, lastProduct, lastSize, lastWEmp, billQtyWE, amountWE, price, specialCharges, custSpecChargeAmounts, processBU.getID());
            } else if ((billQty != 0.0) || (chargeZeroAmountForEasyCare)) {
                if (chargeZeroAmountForEasyCare) {
                    billQty = 0.0;
                }
                InvoiceLineProduct invLine = createProductInvoiceLineUS(this.invoiceEntities.getInvoiceLineTypes().get(10), invoiceHeader, null, null, null, code, description, plpc != null ? plpc.getBillingMethod() : 0, 0, price, 0.0, (int) billQty,  (int) billQty, 0, true, null, (TurnoverGroup) null, PersistentObject.union(specialCharges, (ArrayList) this.invoiceEntities.getInvLineTypeCustSpecCharges(customer).get(10)), custSpecChargeAmounts, 0.0, true, processBU.getID(), plpc, false);
                // substring(1) drops the leading comma, so ",(P1,S1),(P2,S2)" becomes "(Product,
                // Size)=(P1,S1),(P2,S2)", cut to 300 characters.
                if (!remark.equals("")) {
                    invLine.setRemark("(Product, Size)=" + remark.substring(1));
                    if (invLine.getRemark().length() > 300) {
                        invLine.setRemark(invLine.getRemark().substring(0, 300));
                    }
                }
                // The line receives the summed group amount, rounded to invoice decimals, and the
                // shared price, which may be -999.0.
                invLine.setAmount(ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
                invLine.setPrice(price);
                invLine.setLineNumber(this.invoiceEntities.getAndIncrementLastLineNumber());
                invoiceHeader.getInvoiceLines().add(invLine);
                if (this.iL_UtilityBean == null) {
                    this.iL_UtilityBean = Main.getBean(InvoiceLineUtilityBean.class);
                }
                this.iL_UtilityBean.addSpecialChargesToInvLine(invLine, specialCharges, custSpecChargeAmounts);
            }
        } else {
            // When the final group is not billed, its last entry is marked with status 1.
            lastOCH.setStatus(1);
        }
    }

    /**
     * Two entries belong to the same group only if wearer employment, product, size and process
     * business unit all match according to the inherited two-argument equals; the checks stop at
     * the first difference.
     */
    private boolean ochTypeChanged(OutOfCirculationHistory och, WearerEmployment lastWEmp, Product lastProduct, SizeDefinition lastSize, BusinessUnit processBU) {
        if (!equals(och.getWearerEmployment(), lastWEmp)) {
            return true;
        }
        if (!equals(och.getProduct(), lastProduct)) {
            return true;
        }
        if (!equals(och.getSizeDefinition(), lastSize)) {
            return true;
        }
        if (!equals(och.getProcessBusinessUnit(), processBU)) {
            return true;
        }
        return false;
    }

    /**
     * Builds one remaining-value line for a single wearer employment, product and size, using the
     * totals and price collected by the grouping loop.
     */
    protected void createRemainValueProductInvoiceLine(InvoiceHeader invoiceHeader, Product product, SizeDefinition sizeDef, WearerEmployment wEmp, double billQtyWE, double amountWE, double price, ArrayList specialCharges, HashMap<SpecialCharge, Double> custSpecChargeAmounts, long processBU_ID) throws ServerArchipelException {
        ProductListPerCustomer plpc = null;
        // Any exception in these lookups is discarded, so plpc can remain null and processBU_ID
        // can remain -1; the line then uses the null defaults below.
        try {
            this.invoiceEntities.getProductFromList(product);
            this.invoiceEntities.getSizeDefinitionFromList(sizeDef);
            this.iL_UtilityBean.updateStrDescription(product, invoiceHeader.getCustomer().getLanguage(), this.invoiceEntities);
            this.iL_UtilityBean.updateStrDescription(sizeDef, invoiceHeader.getCustomer().getLanguage(), this.invoiceEntities);
            plpc = this.pdProductListPerCustomer.getProductListPerCustomer(invoiceHeader.getInvoiceDate(), invoiceHeader.getCustomer().getID(), product.getID(), sizeDef.getID(), -1L);
            // -1 means no process business unit was passed, so one is taken from the customer's
            // activities for this product.
            if (processBU_ID == -1L) {
                processBU_ID = this.pdCustomerActivities.getProcessBUForProduct(invoiceHeader.getCustomer().getID(), product.getID());
            }
        } catch (Exception e) {
        }
        boolean skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES = false;
        // Under US delivery days and mode 2, a product list entry without a billing day today, or,
        // when there is no entry, a customer without a linen billing day today, suppresses the
        // line.
        if (this.settingsAndModules.isDeliveryDaysUS()) {
            if (this.directInvoiceHandlingCharges == 2) {
                if (plpc != null) {
                    if (!plpc.isBilledOnDate(invoiceHeader.getInvoiceDate())) {
                        custInvGen.write_warningLOG("\t\tCustomer " + invoiceHeader.getCustomer().getNumber() + ": Product list per customer has no billing day: Product " + product.getCode() + ", Size " + sizeDef.getCode());
                        skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES = true;
                    }
                } else if (!invoiceHeader.getCustomer().isBilledLinenOnDate(invoiceHeader.getInvoiceDate())) {
                    custInvGen.write_warningLOG("\t\tCustomer " + invoiceHeader.getCustomer().getNumber() + ":  has no linen billing day: ");
                    skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES = true;
                }
            }
        }
        if (!skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES) {
            // Related wearer data is loaded before the wearer number is read for the debug message
            // and the line.
            this.pdWearerEmploymentLink.loadRelatedInfoForInvoice(wEmp);
            this.custInvGen.write_debugMessage(3, "Create line for product " + product.getCode() + ", size " + sizeDef.getCode() + ", wearer " + wEmp.getWearer().getWearerNumber() + ", billQty=" + billQtyWE + ", amount=" + amountWE);
            // The tax group is resolved for this customer and product with the argument 2 and is
            // passed into the line.
            TaxGroup taxGroup = this.iL_UtilityBean.getTaxGroup(this.custInvGen, this.invoiceEntities, invoiceHeader.getCustomer(), 2, product.getID());
            // Custom code, custom description, billing method and soil count method come from the
            // product list entry, or null and 0 when there is none; quantities are truncated to
            // int.
            InvoiceLineProduct invLine = createProductInvoiceLineUS(this.invoiceEntities.getInvoiceLineTypes().get(10), invoiceHeader, product, sizeDef, null, plpc != null ? plpc.getCustomCode() : null, plpc != null ? plpc.getCustomDescription() : null, plpc != null ? plpc.getBillingMethod() : 0, plpc != null ? plpc.getSoilCountMethod() : 0, price, 0.0, (int) billQtyWE, (int) billQtyWE, 0, true, taxGroup, null, PersistentObject.union(specialCharges, (ArrayList) this.invoiceEntities.getInvLineTypeCustSpecCharges(invoiceHeader.getCustomer()).get(10)), custSpecChargeAmounts, price, true, processBU_ID, plpc, false);
            // The parent line type is set to type 1, while the line itself stays line type 10.
            invLine.setParentInvoiceLineType(this.invoiceEntities.getInvoiceLineTypes().get(1));
            invLine.setWearerEmployment(wEmp);
            // The amount is stored as passed, unrounded, and replaces whatever the builder
            // computed.
            invLine.setAmount(amountWE);
            invLine.setPrice(price);
            invLine.setLineNumber(this.invoiceEntities.getAndIncrementLastLineNumber());
            invoiceHeader.getInvoiceLines().add(invLine);
            if (this.iL_UtilityBean == null) {
                this.iL_UtilityBean = Main.getBean(InvoiceLineUtilityBean.class);
            }
            // Special charges are the union of the general list and the customer's charges for
            // line type 10.
            this.iL_UtilityBean.addSpecialChargesToInvLine(invLine, PersistentObject.union(specialCharges, (ArrayList) this.invoiceEntities.getInvLineTypeCustSpecCharges(invoiceHeader.getCustomer()).get(10)), custSpecChargeAmounts);
        }
    }
    
    /**
     * Periodical variant that aggregates every chargeable entry per invoice category instead of
     * per consecutive group, with prices taken at the header's end date.
     */
    public void doGeneratePeriodicalLines(AbstractCustomerInvoiceGenerator custInvGen, InvoiceHeader invoiceHeader) throws ServerArchipelException{
      if(!this.isInvoiceLineTypeDefined(10))
         return;
      custInvGen.write_debugMessage(1,"Create REMAINING VALUE Invoice Lines");
      ArrayList<OutOfCirculationHistory> outOfCircLines = (ArrayList<OutOfCirculationHistory>)custInvGen.getInitialCollection(CustomerCollection.REMAINING_VALUE);
      if(outOfCircLines ==null || outOfCircLines.size()==0)
         return;
       // Replace price lists (kind 3) are taken at the end date; a null result is logged as -1.
       ArrayList replacePriceLists = this.pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 3, invoiceHeader.getEndDate(), true); // get all active Replace price lists
       custInvGen.write_debugMessage(2,"Number of Replace Price Lists " +(replacePriceLists ==null ? -1 : replacePriceLists.size()));
       // All five maps are keyed by invoice category and are filled in step, so every category
       // present in one map is present in the others.
       HashMap costCenterReportLinesPerInvoiceCategory = new HashMap();
       HashMap costCenterInvoiceLinesPerInvoiceCategory = new HashMap();
       HashMap invoiceLineActivitiesPerProcBUPerInvoiceCategory = new HashMap();
       HashMap remarkPerInvoiceCategory=new HashMap();
       HashMap pricePerInvoiceCategory = new HashMap();
       GenericPrice currentPrice = null;
       ArrayList distinctCostCenters = new ArrayList();
       Iterator it = outOfCircLines.iterator();
       // The first entry whose process business unit ID is neither -1 nor 0 sets the value used
       // for every line created here.
       long processBU_ID = -1L;
       // A single flag for all categories; one unpriced entry in any category turns the price of
       // every non-split line with a non-positive amount into -999.0.
       boolean missingPrice = false;
       boolean hasResidualValueHistory= custInvGen.hasModule("RESIDUALVALUEHISTORY");
       boolean hasMinResidualValueAmount= custInvGen.hasModule("MINRESIDUALVALUEAMOUNT");
       
       CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
       CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
       InvoiceLineActivityProcess ila = Main.getBean(InvoiceLineActivityProcess.class);
       
       while(it.hasNext()){
           OutOfCirculationHistory och = (OutOfCirculationHistory)it.next();
          // Only BNL customers split by the reason code's invoice category; all other entries fall
          // into category 0.
          Integer invoiceCategory = 0;
          if(custInvGen.getSettingOrModule().isCustomerBNL()){
              invoiceCategory = och.getReasonCode().getInvoiceCategory();
          }
          if ((processBU_ID == -1L) || (processBU_ID == 0L)) {
            processBU_ID = och.getProcessBusinessUnit().getID();
          }
          // With residual value history the stored amounts are kept as they are; without it,
          // status 5 entries get value times quantity, rounded.
          if ( (och.getStatus() == 5) || (hasResidualValueHistory)) { 
            if (!hasResidualValueHistory) {
              och.setAmount(ABSUtil.round(och.getResidualValue() * och.getQuantity(), 
                invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
            }
          } else if ((och.getResidualValue() == -999.0) || (
            (och.getResidualValue() == 0.0) && (och.getStatus() != 1) && (och.getStatus() != 2))) {
            // A product list entry is built only to key the price lookup; it is never stored.
            ProductListPerCustomer plpc = new ProductListPerCustomer();
            plpc.setBillingMethod(1);
            plpc.setCustomerID(invoiceHeader.getCustomer().getID());

            plpc.setProduct(och.getProduct());
            plpc.setSizeDefinition(och.getSizeDefinition());

            currentPrice = this.pdPrices.findPrice(3, replacePriceLists, 
              plpc, invoiceHeader.getEndDate());

            // The looked-up price overwrites the residual value, and -999.0 marks a missing price.
            och.setResidualValue(currentPrice == null ? -999.0 : currentPrice.getPrice());

            // Only a non-positive amount is recomputed as residual × quantity × percentage / 100,
            // rounded.
            if (!(och.getAmount() > 0.0)) {
              och.setAmount(currentPrice == null ? 0.0 : ABSUtil.round(och.getResidualValue() * 
                (och.getQuantity()) * 
                (och.getToBeChargePercentage() / 100.0), 
                invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
            }

            // Entries with status 1 never flag a missing price.
            if ((currentPrice == null) && (och.getStatus() != 1)) {
              missingPrice = true;
            }

          }

          // Statuses 1 and 2 are left alone. For the others, a customer who does not charge
          // residual value gives status 4, which replaces a 3 set just before.
          if ((och.getStatus() != 1) && (och.getStatus() != 2)) {
            if (och.getToBeChargePercentage() == 0.0) {
              och.setStatus(3);
            }

            if (!invoiceHeader.getCustomer().isChargeResidualValue()) {
              och.setStatus(4);
            }
          }

          custInvGen.write_debugMessage(6, "OutOfCircHistID=" + och.getID() + ", RESVAL=" + 
            och.getResidualValue() + 
            ", QTY=" + och.getQuantity() + 
            ", PERC=" + och.getToBeChargePercentage() + 
            ", STATUS=" + och.getStatus() + 
            ", procBU=" + och.getProcessBusinessUnit().getID());

          // The minimum amount applies only to status 0 entries and only when the module is
          // active.
          if ((hasMinResidualValueAmount) && (och.getStatus() == 0)) {
            try {
              ProductListPerCustomer plpc = this.pdProductListPerCustomer.getProductListPerCustomer(
                invoiceHeader.getEndDate(), 
                invoiceHeader.getCustomer().getID(), 
                och.getProduct().getID(), 
                och.getSizeDefinition().getID(), 
                -1L, 
                -1, 
                false, 
                true);

              // Price kind 108 gives the minimum amount for this product list entry. Example: a
              // minimum of 10.00 raises an amount of 4.50 to 10.00 and marks the minimum as
              // charged; an amount of 12.00 stays unchanged.
              if ((plpc != null) && (plpc.isMinResidualValueAmount())) {
                CustomerMinResValueAmount customerMinResValueAmount = 
                  (CustomerMinResValueAmount)this.pdPrices.findPrice(108, plpc, invoiceHeader.getEndDate());

                double minResValueAmount = customerMinResValueAmount != null ? customerMinResValueAmount.getPrice() : 0.0;
                if ((minResValueAmount > 0.0) && (minResValueAmount > och.getAmount())) {
                  och.setAmount(minResValueAmount);
                  och.setMinimumAmountCharged(true);
                }
              }
            } catch (Exception e) {
              // A failure in this lookup is logged and the entry keeps its amount.
              ExceptionHandlerServer.handleWithLogOnly(e, "");
            }
          }
          // Only chargeable entries (status 0 or 5) feed the per-category aggregates and the
          // distinct cost center list.
          if ( (och.getStatus() == 0) || (och.getStatus() == 5)) {
            Double dPrice = (Double)pricePerInvoiceCategory.get(invoiceCategory);
            if (dPrice == null) {
              dPrice = Double.valueOf(0.0);
            }

            // currentPrice may still hold the result of an earlier entry's lookup, because it is
            // never reset between entries.
            if (((och.getResidualValue() == -999.0) || (och.getResidualValue() == 0.0)) && 
              (currentPrice == null)) {
              this.iL_UtilityBean.loadProductFromList(och.getProduct());
              this.iL_UtilityBean.loadSizeDefinitionFromList(och.getSizeDefinition());
              String remark = (String)remarkPerInvoiceCategory.get(invoiceCategory);
              if(remark == null){
                  remark = "";
              }
              remark = remark + ",(" + och.getProduct().getCode() + "," + 
                och.getSizeDefinition().getCode() + ")";
              remarkPerInvoiceCategory.put(invoiceCategory,remark);
              // Once any entry in a category lacks a price, that category's price stays -999.0,
              // since later entries start from the stored value.
              dPrice = Double.valueOf(-999.0);
            }

            // The per-category lists are created on first use and put back into their maps after
            // being updated.
            ArrayList costCenterReportLines = (ArrayList)costCenterReportLinesPerInvoiceCategory.get(invoiceCategory);
            if (costCenterReportLines == null) {
              costCenterReportLines = new ArrayList();
            }
            ArrayList costCenterInvoiceLines = (ArrayList)costCenterInvoiceLinesPerInvoiceCategory.get(invoiceCategory);
            if (costCenterInvoiceLines == null) {
              costCenterInvoiceLines = new ArrayList();
            }
            ArrayList invoiceLineActivitiesPerProcBU = (ArrayList)invoiceLineActivitiesPerProcBUPerInvoiceCategory.get(invoiceCategory);
            if (invoiceLineActivitiesPerProcBU == null) {
              invoiceLineActivitiesPerProcBU = new ArrayList();
            }

            // Report lines are keyed by cost center, year and week of the out-of-circulation date,
            // and accumulate quantity and amount.
            ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, och.getDistributionPoint().getCostCenter(),  
              ABSUtil.getYearNumberOfWeek(och.getOutOfCircDate()), 
              ABSUtil.getWeekNumber(och.getOutOfCircDate()), 
              och.getQuantity(), och.getAmount());
            // The same quantity and amount also go into the cost center invoice records.
            ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, och.getDistributionPoint().getCostCenter(), och.getQuantity(), och.getAmount(), och.getQuantity(), false);
            //When the invoices are split per cost center, we consider also the cost center in combination with the InvoiceLineActivitiesPerProcBU records
            ila.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, 
                  och.getProcessBusinessUnit(),
                  invoiceHeader.getCustomer().getSplitInvoices() != 2 ? null : och.getDistributionPoint().getCostCenter(), 
                  ABSUtil.getYearNumberOfWeek(och.getOutOfCircDate()),
                  ABSUtil.getWeekNumber(och.getOutOfCircDate()),
                  och.getQuantity(), och.getAmount());
            pricePerInvoiceCategory.put(invoiceCategory, dPrice);
            costCenterReportLinesPerInvoiceCategory.put(invoiceCategory, costCenterReportLines);
            costCenterInvoiceLinesPerInvoiceCategory.put(invoiceCategory, costCenterInvoiceLines);
            invoiceLineActivitiesPerProcBUPerInvoiceCategory.put(invoiceCategory, invoiceLineActivitiesPerProcBU);
            // Distinct cost centers are collected across all categories; the split branch later
            // skips those without data in a given category.
            if (!existsCostCenter(distinctCostCenters, och.getDistributionPoint().getCostCenter().getID()))            
              distinctCostCenters.add(och.getDistributionPoint().getCostCenter());
          }
        }
       // The code and the localized description are the same for every line this method creates.
       InvoiceLineType ilt = custInvGen.getInvoiceEntities().getInvoiceLineTypes().get(10);
       String code = this.res.getString("REMAIN");
       String description = this.getInvLineDescription(ilt, invoiceHeader.getCustomer().getLanguage(), custInvGen.getInvoiceEntities().getPlantLanguage());
       Iterator itInvoiceCategories = costCenterReportLinesPerInvoiceCategory.keySet().iterator();
       while(itInvoiceCategories.hasNext()){
           Integer invoiceCategory = (Integer)itInvoiceCategories.next();
           ArrayList costCenterReportLines = (ArrayList) costCenterReportLinesPerInvoiceCategory.get(invoiceCategory);
           ArrayList costCenterInvoiceLines = (ArrayList) costCenterInvoiceLinesPerInvoiceCategory.get(invoiceCategory);
           ArrayList invoiceLineActivitiesPerProcBU =(ArrayList)invoiceLineActivitiesPerProcBUPerInvoiceCategory.get(invoiceCategory);
           Double price = (Double)pricePerInvoiceCategory.get(invoiceCategory);
           int invoiceLineSubType=0;
           // Categories 1, 2 and 3 map to line subtypes 26, 27 and 28; any other category,
           // including 0, keeps subtype 0.
           switch (invoiceCategory) {
            case 1:
                invoiceLineSubType = 26;
                break;
            case 2:
                invoiceLineSubType = 27;
                break;
            case 3:
                invoiceLineSubType = 28;
                break;
        }
          // Split mode 2 produces one line per cost center; every other mode produces one line per
          // category.
          if (invoiceHeader.getCustomer().getSplitInvoices() != 2) {
            // A category whose total quantity is 0 produces no line, and its aggregates are not
            // linked.
            double billQty = ccrp.getTotalQuantityCostCenterReport(costCenterReportLines);
           
            if ((billQty != 0.0)) {
              double amount = ccrp.getTotalAmountCostCenterReport(costCenterReportLines);
              // The price argument is 0.0 when the amount is positive; otherwise it is -999.0 if
              // any price was missing, else the category price.
              InvoiceLineProduct invLine = createProductInvoiceLine(ilt, invoiceHeader, null,  null, null, 
                code, description, 
                0, 0, amount > 0.0 ? 0.0 : (missingPrice ? -999.0 : price.doubleValue()), 0.0, billQty, 
                (int) billQty, 0L, amount, 
                processBU_ID, 0, "", null, 0, 0.0);
              invLine.setAmount(ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
              String remark = (String)remarkPerInvoiceCategory.get(invoiceCategory);
              if ((remark != null) && (!remark.equals(""))) {
                invLine.setRemark("(Product, Size)=" + remark.substring(1));
              }
              // A positive amount replaces the price with the category price, or with 0.0 when
              // that price is -999.0.
              if (amount > 0.0) {
                if (price.doubleValue() == -999.0)
                  invLine.setPrice(Double.valueOf(0.0));              
                else {
                  invLine.setPrice(price);
                }
              }
               //as soon as ONE line for product,size,charge type is created, all other relevant out of circ order lines should be assigned to this invoice line
                //CostCenterReport, InvoiceLineActivity, relation 1-M between InvoiceLine and OutOfCircHistory, 
              setAllRelatedInfo(costCenterReportLines, costCenterInvoiceLines, invoiceLineActivitiesPerProcBU ,invLine);
              invLine.setInvoiceLineSubType(invoiceLineSubType); 
            }
          }else {
            for(Iterator itCC = distinctCostCenters.iterator(); itCC.hasNext(); ) {
              CostCenter costCenter = (CostCenter)itCC.next();
              // Each cost center's share is extracted from the category lists before the quantity
              // is computed.
              ArrayList costCenterReportLinesSplit = ccrp.extractCostCenterReport(costCenterReportLines, costCenter.getID());              
              ArrayList costCenterInvoiceLinesSplit = ccil.extractCostCenterInvoice(costCenterInvoiceLines, costCenter.getID());             
              ArrayList invoiceLineActivitiesPerProcBUSplit = ila.extractILA_basedOnCostCenter(invoiceLineActivitiesPerProcBU, costCenter.getID());
              if ((costCenterReportLinesSplit != null) && (costCenterReportLinesSplit.size() > 0)) {
                // The quantity for the split line comes from processCostCenterReport, whereas the
                // non-split branch sums the report quantity directly.
                double billQty = ccrp.processCostCenterReport(costCenterReportLinesSplit, 0.0, 0.0, 0, false, 0);
                if (billQty != 0.0) {
                  double amount = ccrp.getTotalAmountCostCenterReport(costCenterReportLinesSplit);
                  // Unlike the non-split branch, missingPrice is not consulted here; only the
                  // category price is passed.
                  InvoiceLineProduct invLine = createProductInvoiceLine(ilt, invoiceHeader, null,  null, null, 
                    code, description, 
                    0, 0, amount > 0.0 ? 0.0 : price.doubleValue(), 0.0, billQty, 
                    (int) billQty, 0L, 
                    amount, processBU_ID, 0, "", null, 0, 0.0);
                  invLine.setAmount(ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));

                  String remark = (String)remarkPerInvoiceCategory.get(invoiceCategory);
                  if ((remark != null) && (!remark.equals(""))) {
                    invLine.setRemark("(Product, Size)=" + remark.substring(1));
                  }
                  if (amount > 0.0){
                    if(price.doubleValue() == -999.0)
                        invLine.setPrice(Double.valueOf(0.0));
                  else
                    invLine.setPrice(price);
                  }else{
                      // A non-positive amount always leaves the split line with price -999.0.
                      invLine.setPrice(-999.0);
                  }
                    //as soon as ONE line for product,size,charge type is created, all other relevant out of circ order lines should be assigned to this invoice line
                  setAllRelatedInfo(costCenterReportLinesSplit, costCenterInvoiceLinesSplit, invoiceLineActivitiesPerProcBUSplit,invLine);
                  invLine.setInvoiceLineSubType(invoiceLineSubType);
                }
              }
            }
          }
       }
       // The list, including entries whose status or amount changed above, is handed to the
       // processed invoice entities.
       invoiceEntities.getProcessedInvoiceEntities().setOutOfCircLines(outOfCircLines);
   }  
}
