/*
 * Builds the rent invoice lines for one customer's product list lines on a direct US invoice,
 * which is billed for the single invoice date at the lines' current prices. The base generator
 * calls in per product list line: doGenerateDirectLines loads price, discount and standard
 * delivery lines into inherited fields, then billing method 1, billing method 2 and 3, and per
 * wearer inventory garment rent each get their own method. Most paths work out a bill quantity and
 * end in createRentLine, which builds the line, numbers it from the shared counter in
 * invoiceEntities and appends it to the header. The inherited fields (price, bExtend,
 * firstLineExtend, delSchemeCode, deliveredAmount, autoReplaceAmount) carry values between these
 * steps, so the order of calls matters. createListsAndLinesForAllPLPCs must run first, because the
 * rent paths read the delivered amounts per scheme from the object it stores on the parameters.
 */
package obvatia.bl.invgen.line.rent;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.SoilReasonability;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.GenericRentPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.line.AbstractInvoiceLineRentGenerator;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes the Spring container create a new instance on each lookup, so the mutable
 * per-line fields this class inherits are not shared between separate lookups of the bean.
 */
@Service
@Scope("prototype")
public class InvoiceLineRentDirectUS extends AbstractInvoiceLineRentGenerator {

    /**
     * Passes the fixed pair (1, 0) to the base rent generator; this class uses no other
     * constructor.
     */
    public InvoiceLineRentDirectUS() {
        super(1, 0);
    }

    /**
     * A direct invoice is of the one driving date, at the lines' current prices: no price lists per
     * week-end are built. The rent entities of the invoice (the delivered amounts per scheme) go to
     * the parameters, and the first extended line takes the delivered amount including no charge.
     */
    @Override
    protected void createListsAndLinesForAllPLPCs(ArrayList<ProductListPerCustomer> plpcLines, InvoiceEntities invoiceEntities,
            InvoiceHeader invoiceHeader, InvoiceParametersForCustomerDTO param, ArrayList<?> deliveryNotes) throws ServerArchipelException {
        // A new rent invoice entities bean is stored on the parameters. The rent paths later read
        // getDelAmountsPerScheme() from getParam().getiLR_InvoiceEntities(), so this call must
        // come before any of them run.
        iLR_InvoiceEntities = Main.getBean(InvoiceLineRentInvoiceEntities.class);
        param.setiLR_InvoiceEntities(iLR_InvoiceEntities);
        // Reset once per invoice. The frequency path clears it after the first extended line,
        // which makes only that line take deliveredAmountIncludingNoCharge when the per-scheme map
        // is empty.
        firstLineExtend = true;
    }

    /**
     * The rent lines of one product list line, from its current rent price and discount (-999 when it
     * has no rent price) and its standard delivery lines on the invoice date.
     */
    @Override
    public void doGenerateDirectLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader) throws ServerArchipelException {
        // -999 marks a missing rent price. It is passed on to checkInvoiceLineData and to the line
        // as it is, rather than treated as zero.
        price = (plpc.getCurrentPrice(2) == null) ? -999D : plpc.getCurrentPriceValue(2);
        discount = plpc.getCurrentDiscountValue(2);
        // These fields are overwritten for every product list line before the base call, so the
        // processing methods below see this line's price, discount and delivery lines instead of
        // those left by the previous line.
        standardDeliveryLines = invoiceEntities.getStandardDeliveryLines(custInvGen, invoiceHeader, plpc);
        super.doGenerateDirectLines(plpc, invoiceHeader);
    }

    /**
     * Runs the price-per-frequency grouping first and then always calls createRentLine with the
     * returned quantity. When there are several price groups, the helper writes all but the last,
     * and createRentLine writes the last one using the price, bExtend and delSchemeCode fields
     * left by the helper's final loop pass. When the helper returns 0 (wrong billing method, no
     * frequency pricing, or no billable delivery line), createRentLine still runs with quantity 0
     * and the price set in doGenerateDirectLines.
     */
    @Override
    public int doProcess_BM1_Frecuency(AbstractCustomerInvoiceGenerator customerInvoiceGenerator,
            InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities,
            InvoiceParametersForCustomerDTO invoiceParametersForCustomerDTO,
            ProductListPerCustomer productListPerCustomer) throws ServerArchipelException {
        int billQty = createRent_GarmentBM2_AND_LinenALLBM(customerInvoiceGenerator, productListPerCustomer, invoiceHeader,
                invoiceEntities, invoiceParametersForCustomerDTO);
        createRentLine(customerInvoiceGenerator, productListPerCustomer, invoiceHeader, invoiceEntities, null, billQty);
        return (billQty);

    }

    /**
     * Groups the billable standard delivery lines by the price found for their delivery scheme's
     * frequency and writes one invoice line per group except the last. It returns the bill
     * quantity of the last group, which the caller bills. Groups are visited in HashMap key order,
     * not in delivery line order, so which group is left for the caller does not follow the order
     * of the delivery lines.
     */
    private int createRent_GarmentBM2_AND_LinenALLBM(AbstractCustomerInvoiceGenerator customerInvoiceGenerator, ProductListPerCustomer productListPerCustomer, InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities,
            InvoiceParametersForCustomerDTO parameters) throws ServerArchipelException {

        int billQuantity = 0;

        // When this map is non-empty, every line this class writes takes
        // deliveredAmountIncludingNoCharge as its delivered amount, not only the first extended
        // one.
        HashMap delAmountsPerScheme = customerInvoiceGenerator.getParam().getiLR_InvoiceEntities().getDelAmountsPerScheme();
        
        //    Calculating Soil Residue
        SoilReasonability soilResonability = pdSoilTicketLine.getSoilReasonability(this.session.getCurrentBusinessUnit().getID(),
                invoiceHeader.getCustomer().getID(), productListPerCustomer.getProduct().getID(),
                productListPerCustomer.getSizeDefinition().getID(), productListPerCustomer.getFinishingMethod().getID(), ABSUtil.getABSDayOfWeek(invoiceHeader.getInvoiceDate()));

        // Only billing method 1 with rent price frequency enters the grouping. Any other
        // combination skips the block and returns 0.
        if (productListPerCustomer.getBillingMethod() == 1) {
            customerInvoiceGenerator.write_debugMessage(4, "standardDeliveryLines=" + ((standardDeliveryLines == null) ? 0 : (standardDeliveryLines.size())));
            if (productListPerCustomer.isRentPriceFrequency()) {
                customerInvoiceGenerator.write_debugMessage(4, "Rent price frequency");
                // key: price, value: standard delivery lines billed at that price
                HashMap<Double, ArrayList> sdlPerPrice = new HashMap<Double, ArrayList>();

                // A null or empty delivery line list builds no groups and also falls through to
                // return 0.
                if ((standardDeliveryLines != null) && (standardDeliveryLines.size() != 0)) {
                    // -1 means no frequency seen yet. A new price lookup happens only when the
                    // frequency differs from that of the previous billable line. For example,
                    // frequencies 1, 1, 2, 1 cause lookups for the first, third and fourth lines;
                    // the second line joins the first line's list.
                    int frequency = -1;
                    ArrayList currentList = null;
                    for (Iterator it = standardDeliveryLines.iterator(); it.hasNext();) {
                        StandardDeliveryLine sdl = (StandardDeliveryLine) it.next();
                        // Lines without a delivery scheme, and lines that shouldBillRentFromSDL
                        // rejects for the invoice date, take part in no group.
                        if (sdl.getDeliveryScheme() != null) {
                            if (iLR_UtilityBean.shouldBillRentFromSDL(customerInvoiceGenerator, sdl, invoiceHeader.getInvoiceDate(), false, true)) {
                                if ((frequency == -1) || (frequency != sdl.getDeliveryScheme().getFrequency())) {
                                    frequency = sdl.getDeliveryScheme().getFrequency();
                                    // Priced on the delivery line's own product, size and
                                    // finishing method from its distribution point list, at the
                                    // invoice end date, with the rent type chosen by whether the
                                    // under-use module is present.
                                    GenericPrice gPrice = pdPrices.findChangesPerWeekPrice(productListPerCustomer.getRentType(
                                            (customerInvoiceGenerator.getSettingOrModule().hasUnderUseModule())), frequency,
                                            invoiceHeader.getCustomer().getID(), sdl.getProductListPerDistrPoint().getProduct().getID(),
                                            sdl.getProductListPerDistrPoint().getSizeDefinition().getID(), sdl.getProductListPerDistrPoint().getFinishingMethod().getID(),
                                            invoiceHeader.getEndDate(), false,false);

                                    // Lines without a price share the key -999.0. Different
                                    // frequencies that find the same price share one group too;
                                    // for example, frequency 1 at 5.0 and frequency 2 at 5.0 end
                                    // up in a single list.
                                    Double dprice = (gPrice == null) ? -999.0 : (((Double) gPrice.getPrice()).doubleValue());
                                    // Reuses an existing list for the price so that a frequency
                                    // reappearing later (1, 2, 1) joins its earlier group instead
                                    // of starting a second one.
                                    currentList = sdlPerPrice.get(dprice);

                                    if (currentList == null) {
                                        currentList = new ArrayList();
                                    }

                                    sdlPerPrice.put(dprice, currentList);
                                    customerInvoiceGenerator.write_debugMessage(4, "Frequency=" + frequency + ", Price=" + dprice);
                                }
                                // currentList is never null here, because the first billable line
                                // always takes the frequency branch above and sets it.
                                currentList.add(sdl);
                            }
                        }
                    }
                    // if no delivery line is to be billed, do not generate invoice lines
                    if (sdlPerPrice.size() == 0) {
                        // Without any billable delivery line the method returns 0 before touching
                        // price, billQuantity or delSchemeCode.
                        return (0);
                    }

                    // The keys are copied to a list so the loop can use hasNext to spot the last
                    // group, which it leaves to createRentLine.
                    ArrayList<Double> dPrices = new ArrayList<Double>(sdlPerPrice.keySet());
                    // one invoice line per price group; the last group is handled by createRentLine
                    for (Iterator<Double> enumIter = dPrices.iterator(); enumIter.hasNext();) {
                        Double dprice = enumIter.next();
                        // Writes the shared price field. After the loop it holds the last group's
                        // price, which createRentLine then bills.
                        price = (dprice == null) ? -999.0 : dprice.doubleValue();
                        
                        // Delivered amount of this group's lines, worked out against the
                        // per-scheme delivered amounts.
                        deliveredAmountIncludingNoCharge = iLR_UtilityBean.calculateDeliveredAmount(sdlPerPrice.get(dprice), delAmountsPerScheme, false);
                        // Overwritten on every pass. The value from the final pass is the one
                        // returned to the caller.
                        billQuantity = iLR_UtilityBean.calculateRentQtyFromSDL(customerInvoiceGenerator, invoiceHeader.getInvoiceDate(), sdlPerPrice.get(dprice));

                        // Also left on the field for createRentLine after the last pass.
                        delSchemeCode = iLR_UtilityBean.calculateDelSchemeFromSDL(invoiceHeader.getInvoiceDate(), sdlPerPrice.get(dprice));

                        bExtend = true;

                        // Without the delivery-days-US setting, extension depends only on payment
                        // method 1; with it, it depends on whether the product list line is billed
                        // on the invoice date.
                        if (!customerInvoiceGenerator.getSettingOrModule().isDeliveryDaysUS()) {
                            bExtend = (customer.getPaymentMethod() == 1);
                        } else {
                            bExtend = productListPerCustomer.isBilledOnDate(invoiceHeader.getInvoiceDate());
                        }

                        // An extended group must also have a delivery on the invoice date. The
                        // final pass leaves bExtend for createRentLine, where it can turn an
                        // extended line off.
                        if (bExtend) {
                            bExtend = iLR_UtilityBean.isDelivered(invoiceHeader.getInvoiceDate(), sdlPerPrice.get(dprice));
                        }

                        // The hasNext test skips the last group. For example, with three prices
                        // two lines are written here and the third by createRentLine. A group that
                        // fails checkInvoiceLineData writes no line.
                        if ((enumIter.hasNext())
                                && (iL_UtilityBean.checkInvoiceLineData(customerInvoiceGenerator, productListPerCustomer.getProduct(), productListPerCustomer.getSizeDefinition(), productListPerCustomer.getFinishingMethod(), price, billQuantity, "Rent", customer.getNumber()))) {
                            InvoiceLineProduct invoiceLine = createProductInvoiceLineUS(invoiceEntities.getInvoiceLineTypes().get(1), invoiceHeader,
                                    productListPerCustomer.getProduct(), productListPerCustomer.getSizeDefinition(), productListPerCustomer.getFinishingMethod(), productListPerCustomer.getCustomCode(), productListPerCustomer.getCustomDescription(),
                                    productListPerCustomer.getBillingMethod(), productListPerCustomer.getSoilCountMethod(), price, discount,
                                    (int) (((bExtend && firstLineExtend) || !(delAmountsPerScheme == null || delAmountsPerScheme.isEmpty())) ? deliveredAmountIncludingNoCharge : deliveredAmount),
                                    billQuantity, productListPerCustomer.getInventoryInCirc(), bExtend, taxGroup, null, specialCharges, custSpecChargeAmounts,
                                    productListPerCustomer.getCurrentPriceValue(3), true, productListPerCustomer.getProcessBU_ID(),
                                    productListPerCustomer, false);

                            // only the first extended line uses the delivered amount including no charge
                            if ((bExtend && firstLineExtend)) {
                                // Cleared only after an extended line is actually built, so a
                                // non-extended earlier group leaves the flag for a later extended
                                // one.
                                firstLineExtend = false;
                            }

                            // Numbers come from the invoice-wide counter, so lines are numbered in
                            // the order they are created.
                            invoiceLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
                            invoiceLine.setDelayedEvenExchange(productListPerCustomer.getDelayedEvenExchange());
                            invoiceLine.setDeliverySchemeCode(delSchemeCode);
                            
                            //Adding Soil Visits calculations to InvoiceLine, in case they exists
                            if (soilResonability != null) {
                                // Current quantity and first pickup quantity go to soil 1 and soil
                                // 2.
                                invoiceLine.setSoil1(soilResonability.getCurrentQty());
                                invoiceLine.setSoil2(soilResonability.getPickupQty1());
                                invoiceLine.setSoilAverage(soilResonability.getSoilAverage());
                            }

                            //Add each invoice line to the main invoice line list
                            invoiceHeader.getInvoiceLines().add(invoiceLine);
                            // The replacement line is requested after the rent line is added, and
                            // only for extended lines, so it follows the rent line in the list.
                            if (productListPerCustomer.getSrcMethod() == 4 && invoiceLine.isExtend()) {
                                // create replacement line in this case when the line is extended
                                InvoiceLineRentAutoReplacement invoiceLineRentAutoReplacement
                                        = Main.getBean(InvoiceLineRentAutoReplacement.class);
                                invoiceLineRentAutoReplacement.doProcessBasedOnRent(productListPerCustomer, invoiceLine, invoiceEntities, specialCharges, custSpecChargeAmounts, invoiceHeader);
                            }
                        }
                    }
                }

            }
        }
        return billQuantity;
    }

    /**
     * Works out the bill quantity for billing method 2 (minimum per week) and billing method 3,
     * then always calls createRentLine with it and the soil data. Any other billing method reaches
     * createRentLine with quantity 0. The method changes the shared deliveredAmount,
     * autoReplaceAmount, bExtend and delSchemeCode fields, which createRentLine reads next.
     */
    @Override
    public void doProcess_otherBM(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, ProductListPerCustomer plpcMain,
            InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities,
            InvoiceParametersForCustomerDTO iLR_InvoiceParametersForCustomerDTO) throws ServerArchipelException {

        // Fetched once for the delivery week tests of minimum frequencies 2 and 5.
        DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);
        int billQuantity = 0;
        // The week of the invoice date, in which a weekly minimum is billed once
        Date startDayOfWeek = ABSUtil.getDateFirstDayOfWeek(invoiceHeader.getInvoiceDate());
        // Week bounds used by every already-billed lookup below, so all of them cover the same
        // week as the invoice date.
        Date endDayOfWeek = ABSUtil.getDateLastDayOfWeek(invoiceHeader.getInvoiceDate());
        
        //    Calculating Soil Residue
        SoilReasonability soilResonability = pdSoilTicketLine.getSoilReasonability(this.session.getCurrentBusinessUnit().getID(), invoiceHeader.getCustomer().getID(),
                plpcMain.getProduct().getID(),
                plpcMain.getSizeDefinition().getID(), plpcMain.getFinishingMethod().getID(), ABSUtil.getABSDayOfWeek(invoiceHeader.getInvoiceDate()));

        if (plpcMain.getBillingMethod() == 2) { //min per week
            // With the SRC rent module, a positive SRC method and delivered-replace quantity, the
            // replacement amount is taken out of the deliveredAmount field itself. Every later
            // step here and in createRentLine sees the reduced value.
            if (customerInvoiceGenerator.getSettingOrModule().isModuleSRCRENT() && plpcMain.getSrcMethod() > 0) {
                if (plpcMain.isDeliverReplaceQty()) {
                    deliveredAmount -= autoReplaceAmount;
                }
            }
            //Determine the delivery scheme for the dates of the week delivered
            delSchemeCode = iLR_UtilityBean.calculateDelSchemeFromSDL(invoiceHeader.getInvoiceDate(), standardDeliveryLines);
            customerInvoiceGenerator.write_debugMessage(4, "Rent based on min");
            customerInvoiceGenerator.write_debugMessage(4, "standardDeliveryLines=" + ((standardDeliveryLines == null) ? 0 : (standardDeliveryLines.size())));
            //check if one line has to be added
            boolean billDeliveredAmt_YN = false;
            // The switch only decides whether the minimum is due on this date. Any other minimum
            // frequency leaves it false, and the delivered amount is billed as it is.
            switch (plpcMain.getMinFrequency()) {
                case 1: // Min worn per week
                    // Due only when the invoice date is both a delivery date and the last delivery
                    // of its week, so the weekly minimum is checked once per week.
                    billDeliveredAmt_YN = (plpcMain.isDeliveredOnDate(invoiceHeader.getInvoiceDate())
                            && plpcMain.isDateLastDeliveryOfWeek(invoiceHeader.getInvoiceDate()));
                    break;
                case 2: // Min worn per delivery week
                    // it gets carried out only in the delivery weeks
                    billDeliveredAmt_YN = plpcMain.isDeliveredOnDate(invoiceHeader.getInvoiceDate());
                    int year = ABSUtil.getYearNumberOfWeek(invoiceHeader.getInvoiceDate());
                    int week = ABSUtil.getWeekNumber(invoiceHeader.getInvoiceDate());
                    if (plpcMain.getDeeDeliveryScheme() != null) {
                        // With a delivery scheme, the week test replaces the delivered-on-date
                        // result entirely, so every date in a delivery week counts as due.
                        billDeliveredAmt_YN = deliverySchemeProcedures.isWeekDeliveryWeek(year, week,
                                plpcMain.getDeeDeliveryScheme().getFrequency(),
                                plpcMain.getDeeDeliveryScheme().getOffsetWeek());
                    }

                    break;
                case 4: // Min worn per day
                    billDeliveredAmt_YN = plpcMain.isDeliveredOnDate(invoiceHeader.getInvoiceDate());
                    //only consider when deliveredAmount is > autoReplaceAmount
                    billDeliveredAmt_YN = billDeliveredAmt_YN && (deliveredAmount > autoReplaceAmount);
                    break;
                case 5: // Min worn per week based on custom delivery scheme
                    // it gets carried out in the custom delivery days
                    billDeliveredAmt_YN = plpcMain.isDeliveredOnDate(invoiceHeader.getInvoiceDate());
                    // Switching the product list line to frequency 4 changes the object for the
                    // rest of this call. The frequency 5 block below, which needs the delivery
                    // scheme, is then skipped and the frequency 4 zero rule applies.
                    if (plpcMain.getDeeDeliveryScheme() == null) {
                        customerInvoiceGenerator.write_warningLOG("Customer " + invoiceHeader.getCustomer().getNumber()
                                + ": No delivery scheme is set in product list per customer for product"
                                + plpcMain.getProduct().getCode() + ", size " + plpcMain.getSizeDefinition().getCode()
                                + ", finishing method " + plpcMain.getFinishingMethod().getCode() + "!");
                        plpcMain.setMinFrequency(4);
                        billDeliveredAmt_YN = billDeliveredAmt_YN && (deliveredAmount > autoReplaceAmount);
                    }
                    break;
            }

            if (billDeliveredAmt_YN) {
                // Only weekly minimum frequency 1 subtracts what was already billed this week;
                // every other frequency counts from zero.
                int alreadyBilledAmount = (plpcMain.getMinFrequency() == 1)
                        ? pdInvoiceLine.getBilledAmountRentGenerated(invoiceHeader.getCustomer().getID(), plpcMain.getProduct().getID(),
                                plpcMain.getSizeDefinition().getID(), plpcMain.getFinishingMethod().getID(), startDayOfWeek, endDayOfWeek, true) : 0;
                // check if multiple delivery days are setup
                if (plpcMain.getBillingMethod() == 2 && plpcMain.getMinFrequency() == 1
                        && pdProductListPerCustomer.existMultipleProductDeliveryDays(plpcMain.getID())) {
                    // check if product conversion happened in past week
                    if (pdProductListPerCustomer.isProductConversionInThePastWeek(plpcMain.getProduct().getID(), customer.getID(), invoiceHeader.getInvoiceDate())) {
                        if (pdProductListPerCustomer.existProductConversionLines(plpcMain.getID(), invoiceHeader.getInvoiceDate())) {
                            // retrieve component PLPC
                            ProductListPerCustomer sourcePLPC = pdProductListPerCustomer.retrieveProductConversionSourcePLPC(
                                    plpcMain.getID(), invoiceHeader.getInvoiceDate());
                            if (sourcePLPC != null) {
                                alreadyBilledAmount += pdInvoiceLine.getBilledAmountRentGenerated(customer.getID(), sourcePLPC.getProduct().getID(),
                                        sourcePLPC.getSizeDefinition().getID(), sourcePLPC.getFinishingMethod().getID(),
                                        startDayOfWeek, endDayOfWeek, true);
                            }
                        }
                    }
                }
                // Clamped so that credits in the week cannot raise what is still owed. For
                // example, minimum 10 with -3 already billed leaves 10, not 13.
                if (alreadyBilledAmount < 0) {
                    alreadyBilledAmount = 0;
                }
                customerInvoiceGenerator.write_debugMessage(4, "Already billed " + alreadyBilledAmount + " in " + startDayOfWeek + "/" + endDayOfWeek);
                int minQuantity = plpcMain.getMinQuantityToInvoice();
                // replacements not invoiced on their own line are added to the minimum quantity
                if (customerInvoiceGenerator.getSettingOrModule().getChargeReplacement() == 2 //Yes
                        && (plpcMain.isPriceZero(3)
                        || invoiceEntities.getInvoiceLineTypes().get(8) == null || !plpcMain.shouldInvoice(8, 0)
                        || plpcMain.getProduct().getTypeOfMerchandise() != 1)) {
                    minQuantity = (int) (minQuantity + autoReplaceAmount);
                    if (plpcMain.getMinFrequency() != 4) {
                        customerInvoiceGenerator.write_warningLOG("Customer " + customer.getNumber()
                                + ": Charge replacement system setting is on, but min frequency is " + plpcMain.getMinFrequency());
                    }
                }
                // Under delivery-days-US on a billed date, rent already generated this week is
                // added to the delivered amount before the comparison with the minimum.
                if (customerInvoiceGenerator.getSettingOrModule().isDeliveryDaysUS()
                        && plpcMain.getMinFrequency() == 1 && plpcMain.isBilledOnDate(invoiceHeader.getInvoiceDate())) {
                    deliveredAmount += (double) pdInvoiceLine.getBilledAmountRentGenerated(customer.getID(), plpcMain.getProduct().getID(),
                            plpcMain.getSizeDefinition().getID(), plpcMain.getFinishingMethod().getID(), startDayOfWeek, endDayOfWeek, false);
                }
                // The larger of the unbilled part of the minimum and the delivered amount. With
                // minimum 20 and 12 already billed, delivered 5 bills 8 and delivered 10 bills 10.
                billQuantity = (int) Math.max(minQuantity - alreadyBilledAmount, deliveredAmount);
                // min worn per day without delivered amount is not billed
                if (plpcMain.getMinFrequency() == 4 && deliveredAmount <= 0) {
                    billQuantity = 0;
                }

                // Frequency 5 bills only in a delivery week of the product's scheme, and on top of
                // that only on billed dates (delivery-days-US) or on days the customer is
                // delivered for that scheme and merchandise type. Each refusal also clears
                // bExtend, which createRentLine passes on to the line.
                if (plpcMain.getMinFrequency() == 5) {
                    int year = ABSUtil.getYearNumberOfWeek(invoiceHeader.getInvoiceDate());
                    int week = ABSUtil.getWeekNumber(invoiceHeader.getInvoiceDate());
                    boolean isWeekDeliveryWeek = deliverySchemeProcedures.isWeekDeliveryWeek(year, week, plpcMain.getDeeDeliveryScheme().getFrequency(), plpcMain.getDeeDeliveryScheme().getOffsetWeek());
                    if (!isWeekDeliveryWeek) {
                        billQuantity = 0;
                        bExtend = false;
                    } else { // it is a delivery week
                        if (customerInvoiceGenerator.getSettingOrModule().isDeliveryDaysUS()) {
                            if (!plpcMain.isBilledOnDate(invoiceHeader.getInvoiceDate())) {
                                billQuantity = 0;
                                bExtend = false;
                            }
                        } else {
                            int day = ABSUtil.getABSDayOfWeek(invoiceHeader.getInvoiceDate());
                            boolean isCustDelivered = pdCustomerDeliveryScheme.isCustomerDeliveredOnDay(invoiceHeader.getCustomer().getID(),
                                    plpcMain.getDeeDeliveryScheme().getID(),
                                    plpcMain.getProduct().getTypeOfMerchandise(), day);
                            if (!isCustDelivered) {
                                //there is no qty to invoice today;
                                billQuantity = 0;
                                bExtend = false;
                            }
                        }
                    }
                }
            } else {
                // When the minimum is not due, the delivered amount is billed as it is, truncated
                // to int.
                billQuantity = (int) deliveredAmount;
            }
            //Adjust the billed quantity by the auto replacement amount
            if (plpcMain.isAutoReplacementDifference()) {
                billQuantity = (int) (deliveredAmount - autoReplaceAmount);
            }

            // if temp stop is set, nothing is billed and no replacement amount is added
            boolean tempDelStopDefined = false;
            // Under delivery-days-US with the stop-rent setting at 1, a temporary delivery stop
            // zeroes both the quantity and the replacement amount, so createRentLine cannot add
            // the replacement back.
            if ((customerInvoiceGenerator.getSettingOrModule().getBm2TemporaryStopRentSetting() == 1)
                    && customerInvoiceGenerator.getSettingOrModule().isDeliveryDaysUS()) {
                tempDelStopDefined = pdTemporaryDeliveryStop.hasTempDelStopForRent(customer.getID(),
                        plpcMain.getProduct().getID(), plpcMain.getSizeDefinition().getID(),
                        plpcMain.getFinishingMethod().getID(), -1, invoiceHeader.getInvoiceDate());
                if (tempDelStopDefined) {
                    billQuantity = 0;
                    autoReplaceAmount = 0;
                }
            }
        } else if (plpcMain.getBillingMethod() == 3) {

            //Determine the delivery scheme for the dates of the week delivered
            delSchemeCode = iLR_UtilityBean.calculateDelSchemeFromSDL(invoiceHeader.getInvoiceDate(), standardDeliveryLines);

            // On-site inventory billing needs the on-site setting. Without it the line is only
            // logged and keeps quantity 0. Any other inventory billing type bills the line's
            // inventory in circulation.
            if (plpcMain.getInventoryBillingType() == 3) { // bill on-site inventory
                if (customerInvoiceGenerator.getSettingOrModule().isRecOnSiteInventory()) {
                    // read the on-site qty per inventory defined
                    billQuantity = pdOnSiteInventoryAdjustment.getOnSiteInvQuantityPerPLPC(plpcMain.getID(), invoiceHeader.getInvoiceDate());
                } else {
                    customerInvoiceGenerator.write_processLOG(
                            "\t\tCustomer " + invoiceHeader.getCustomer().getNumber() + ": On-Site Inventory Only for Product"
                            + " " + plpcMain.getProduct().getCode() + "," + " " + "Size" + " " + plpcMain.getSizeDefinition().getCode()
                            + "," + " " + "Finishing Method" + " " + plpcMain.getFinishingMethod().getCode());
                }
            } else {  // billing method Present inventory
                billQuantity = plpcMain.getInventoryInCirc();
            }
        }

        // Called for every billing method, so even a zero quantity reaches checkInvoiceLineData.
        createRentLine(customerInvoiceGenerator, plpcMain, invoiceHeader, invoiceEntities, soilResonability, billQuantity);
    }

    /**
     * Builds one rent line from the given quantity and the shared fields price, discount, bExtend,
     * firstLineExtend, deliveredAmountIncludingNoCharge and delSchemeCode. Garments charged
     * through SRC rent first get the replacement amount added on billed dates. Nothing is written
     * when checkInvoiceLineData rejects the data.
     */
    protected void createRentLine(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, ProductListPerCustomer productListPerCustomer,
            InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities, SoilReasonability soilResonability, int billQuantity) throws ServerArchipelException {
        if ((productListPerCustomer.getProduct().getTypeOfMerchandise() == 1) // Garment
                && (customerInvoiceGenerator.getSettingOrModule().isModuleSRCRENT())
                && (productListPerCustomer.getSrcMethod() != 0)
                && (productListPerCustomer.getSrcChargeRent() == 1)) {
            if (productListPerCustomer.isBilledOnDate(invoiceHeader.getInvoiceDate())) {
                // For example, 10 billed plus a replacement amount of 2 gives 12, unless a
                // temporary stop below zeroes both.
                billQuantity = (int) (billQuantity + autoReplaceAmount);
                // if temp stop is set, nothing is billed and no replacement amount is added
                boolean tempDelStopDefined = false;
                if ((customerInvoiceGenerator.getSettingOrModule().getBm2TemporaryStopRentSetting() == 1)
                        && customerInvoiceGenerator.getSettingOrModule().isDeliveryDaysUS()) {
                    tempDelStopDefined = pdTemporaryDeliveryStop.hasTempDelStopForRent(customer.getID(),
                            productListPerCustomer.getProduct().getID(), productListPerCustomer.getSizeDefinition().getID(),
                            productListPerCustomer.getFinishingMethod().getID(), -1, invoiceHeader.getInvoiceDate());
                    if (tempDelStopDefined) {
                        billQuantity = 0;
                        autoReplaceAmount = 0;
                    }
                }
            }
        }
        HashMap delAmountsPerScheme = customerInvoiceGenerator.getParam().getiLR_InvoiceEntities().getDelAmountsPerScheme();

        if (iL_UtilityBean.checkInvoiceLineData(customerInvoiceGenerator, productListPerCustomer.getProduct(), productListPerCustomer.getSizeDefinition(),
                productListPerCustomer.getFinishingMethod(), price, billQuantity, "Rent",
                invoiceHeader.getCustomer().getNumber())) {

            // Without delivery-days-US, extension follows payment method 1; with it, whether the
            // line is billed on the invoice date.
            boolean extend = true;
            if (!customerInvoiceGenerator.getSettingOrModule().isDeliveryDaysUS()) {
                extend = (customer.getPaymentMethod() == 1);
            } else {
                extend = productListPerCustomer.isBilledOnDate(invoiceHeader.getInvoiceDate());
            }
            // For billing method 1, and for billing method 2 at minimum frequency 5, an extended
            // line takes bExtend instead. The shared flag can therefore only turn extension off
            // here, never on.
            if (((productListPerCustomer.getBillingMethod() == 1) && extend)
                    || (((productListPerCustomer.getBillingMethod() == 2) && (productListPerCustomer.getMinFrequency() == 5) && extend))) {
                extend = bExtend;
            }
            InvoiceLineProduct rentInvoiceLine = createProductInvoiceLineUS(invoiceEntities.getInvoiceLineTypes().get(1), invoiceHeader, productListPerCustomer.getProduct(), 
                    productListPerCustomer.getSizeDefinition(), productListPerCustomer.getFinishingMethod(), productListPerCustomer.getCustomCode(), productListPerCustomer.getCustomDescription(), 
                    productListPerCustomer.getBillingMethod(), productListPerCustomer.getSoilCountMethod(), price, discount, 
                    (productListPerCustomer.getBillingMethod() == 2 && productListPerCustomer.isAutoReplacementDifference()) ? billQuantity : (((bExtend && firstLineExtend) || !(delAmountsPerScheme == null || delAmountsPerScheme.isEmpty())) ? deliveredAmountIncludingNoCharge : 0), 
                    billQuantity, productListPerCustomer.getInventoryInCirc(), extend, taxGroup, null, specialCharges, custSpecChargeAmounts, productListPerCustomer.getCurrentPriceValue(3),
                    true, productListPerCustomer.getProcessBU_ID(),
                    productListPerCustomer, false);

            rentInvoiceLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
            rentInvoiceLine.setDelayedEvenExchange(productListPerCustomer.getDelayedEvenExchange());
            rentInvoiceLine.setDeliverySchemeCode(delSchemeCode);

            // Minimum quantity and turnaround percentage are recorded only for minimum-based
            // billing.
            if (productListPerCustomer.getBillingMethod() == 2) {
                rentInvoiceLine.setMinQuantity(productListPerCustomer.getMinimumQuantity());
                rentInvoiceLine.setMinPercentage(productListPerCustomer.getMinimumTurnAround());
            }
            //    Adding Soil Visits calculations to InvoiceLine, in case they exists
            if (soilResonability != null) {
                rentInvoiceLine.setSoil1(soilResonability.getCurrentQty());
                rentInvoiceLine.setSoil2(soilResonability.getPickupQty1());
                rentInvoiceLine.setSoilAverage(soilResonability.getSoilAverage());
            }
            //Set Special Size/Group prices
            setSpecialSizeGroupPrice(rentInvoiceLine, productListPerCustomer, invoiceHeader, 2);
            //Add each invoice line to the main invoice line list
            invoiceHeader.getInvoiceLines().add(rentInvoiceLine);
            // Extended lines with SRC method 4 get a replacement line right after the rent line.
            if ((productListPerCustomer.getSrcMethod() == 4) && (rentInvoiceLine.isExtend())) {
                // create replacement line in this case when the line is extended
                InvoiceLineRentAutoReplacement invoiceLineRentAutoReplacement =
                        Main.getBean(InvoiceLineRentAutoReplacement.class);
                invoiceLineRentAutoReplacement.doProcessBasedOnRent(productListPerCustomer, rentInvoiceLine, invoiceEntities, specialCharges, custSpecChargeAmounts, invoiceHeader);
            }
        }
    }

    /**
     * Bills billing method 3 lines from the on-site inventory quantity of the product list line on
     * the invoice date. It runs only when the on-site inventory setting is on and logs a warning
     * otherwise. The price and discount locals shadow the shared fields and take the current
     * values directly, with no -999 check, so this path leaves the shared fields unchanged.
     */
    @Override
    public void doProcess_BM3(AbstractCustomerInvoiceGenerator customerInvoiceGenerator, ProductListPerCustomer productListPerCustomer,
            InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities, InvoiceParametersForCustomerDTO iLR_InvoiceParametersForCustomerDTO)
            throws ServerArchipelException {
        if (customerInvoiceGenerator.getSettingOrModule().isRecOnSiteInventory()) { // System Setting must be onsite inventory 

            Customer customer = invoiceHeader.getCustomer();
        
            //    Calculating Soil Residue
            SoilReasonability soilResonability = pdSoilTicketLine.getSoilReasonability(this.session.getCurrentBusinessUnit().getID(), customer.getID(),
                    productListPerCustomer.getProduct().getID(), productListPerCustomer.getSizeDefinition().getID(),
                    productListPerCustomer.getFinishingMethod().getID(), ABSUtil.getABSDayOfWeek(invoiceHeader.getInvoiceDate()));

            // read on-site inventory qty per inventory defined
            int billQuantity = pdOnSiteInventoryAdjustment.getOnSiteInvQuantityPerPLPC(productListPerCustomer.getID(), invoiceHeader.getInvoiceDate());
            double price = productListPerCustomer.getCurrentPriceValue(2);
            double discount = productListPerCustomer.getCurrentDiscountValue(2);
            // bExtend here is this local, not the field, so the override below reads true.
            boolean bExtend = true;  // by default true, for regular usage
            if (iL_UtilityBean.checkInvoiceLineData(customerInvoiceGenerator, productListPerCustomer.getProduct(), productListPerCustomer.getSizeDefinition(),
                    productListPerCustomer.getFinishingMethod(), price, billQuantity, "Rent", customer.getNumber())) {

                boolean extend = true;
                if (!customerInvoiceGenerator.getSettingOrModule().isDeliveryDaysUS()) {
                    extend = (customer.getPaymentMethod() == 1);
                } else {
                    extend = productListPerCustomer.isBilledOnDate(invoiceHeader.getInvoiceDate());
                }
                if (((productListPerCustomer.getBillingMethod() == 1) && extend)) {
                    extend = bExtend;
                }
                InvoiceLineProduct rentInvoiceLine = createProductInvoiceLineUS(invoiceEntities.getInvoiceLineTypes().get(1), invoiceHeader, productListPerCustomer.getProduct(),
                        productListPerCustomer.getSizeDefinition(), productListPerCustomer.getFinishingMethod(), productListPerCustomer.getCustomCode(),
                        productListPerCustomer.getCustomDescription(), productListPerCustomer.getBillingMethod(), productListPerCustomer.getSoilCountMethod(), price, discount,
                        customerInvoiceGenerator.getSettingOrModule().isModuleDeliveredQtyPerInventory() ? deliveredQtyPerInventory : deliveredAmountIncludingNoCharge, billQuantity,
                        productListPerCustomer.getInventoryInCirc(), extend, taxGroup, null, specialCharges, custSpecChargeAmounts,
                        productListPerCustomer.getCurrentPriceValue(3), true, productListPerCustomer.getProcessBU_ID(),
                        productListPerCustomer, false);

                rentInvoiceLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
                rentInvoiceLine.setDelayedEvenExchange(productListPerCustomer.getDelayedEvenExchange());

                // Minimum data is set only when the line's billing method is 2.
                if (productListPerCustomer.getBillingMethod() == 2) {
                    rentInvoiceLine.setMinQuantity(productListPerCustomer.getMinimumQuantity());
                    rentInvoiceLine.setMinPercentage(productListPerCustomer.getMinimumTurnAround());
                }

                //    Adding Soil Visits calculations to InvoiceLine, in case they exists
                if (soilResonability != null) {
                    rentInvoiceLine.setSoil1(soilResonability.getCurrentQty());
                    rentInvoiceLine.setSoil2(soilResonability.getPickupQty1());
                    rentInvoiceLine.setSoilAverage(soilResonability.getSoilAverage());
                }

                //Set Special Size/Group prices
                setSpecialSizeGroupPrice(rentInvoiceLine, productListPerCustomer, invoiceHeader, 2);

                //Add each invoice line to the main invoice line list
                invoiceHeader.getInvoiceLines().add(rentInvoiceLine);

                // All wearer inventories still in the customer collection are marked as processed
                // for delivered quantity once this line is written.
                if (isDeliveredQtyPerInventory) {
                    ArrayList<WearerInventory> wearerInventories = (ArrayList<WearerInventory>) customerInvoiceGenerator.getInitialCollection(CustomerCollection.WEARERINVENTORIES);
                    invoiceEntities.getProcessedInvoiceEntities().getProcessedWearerInventoriesForDeliveredQty().addAll(wearerInventories);
                }
                
                // As in the other paths, only an extended line with SRC method 4 gets a
                // replacement line.
                if ((productListPerCustomer.getSrcMethod() == 4) && (rentInvoiceLine.isExtend())) {
                    // create replacement line in this case when the line is extended
                    InvoiceLineRentAutoReplacement invoiceLineRentAutoReplacement =
                            Main.getBean(InvoiceLineRentAutoReplacement.class);
                    invoiceLineRentAutoReplacement.doProcessBasedOnRent(productListPerCustomer, rentInvoiceLine, invoiceEntities, specialCharges, custSpecChargeAmounts, invoiceHeader);
                }
            }
        } else {
            customerInvoiceGenerator.write_warningLOG("\t\tCustomer " + invoiceHeader.getCustomer().getNumber()
                    + ": On-Site Inventory Only for Product" + " " + productListPerCustomer.getProduct().getCode()
                    + "," + " " + "Size" + " " + productListPerCustomer.getSizeDefinition().getCode() + ","
                    + " " + "Finishing Method" + " " + productListPerCustomer.getFinishingMethod().getCode());
        }
    }

    /**
     * Writes garment rent from the customer's wearer inventories that belong to this product list
     * line. Specification 4 sums them into one line; 1 and 2 write or merge a line per inventory;
     * 3 and 5 return at once, and any other value writes nothing. Each inventory this line handles
     * is removed through the iterator so later product list lines do not bill it again.
     * Inventories that fail the inclusion tests stay in the list.
     */
    @Override
    public void doProcessGarmentRentInvLinesPerPLPC(AbstractCustomerInvoiceGenerator customerInvoiceGenerator,
            InvoiceEntities invoiceEntities, InvoiceHeader invoiceHeader, ProductListPerCustomer productListPerCustomer,
            InvoiceParametersForCustomerDTO iLR_InvoiceParametersForCustomerDTO) throws ServerArchipelException {

        // wearer inventories of the customer still to be processed
        ArrayList<WearerInventory> wearerInventories = (ArrayList<WearerInventory>) customerInvoiceGenerator.getInitialCollection(CustomerCollection.WEARERINVENTORIES);

        // Nothing to bill without wearer inventories. The processed lists at the end are then not
        // touched either.
        if ((wearerInventories == null) || (wearerInventories.size() == 0)) {  
            return;
        }
        if ((this.customer.getGarmentRentSpecification() == 3)
                || (this.customer.getGarmentRentSpecification() == 5)) { 
            return;
        }
        customerInvoiceGenerator.write_debugMessage(5, "GRSPEC=" + this.customer.getGarmentRentSpecification() + " Product=" + productListPerCustomer.getProduct().getID() + ", Size=" + productListPerCustomer.getSizeDefinition().getID() + ", FinMethod=" + productListPerCustomer.getFinishingMethod().getID());
        Date tempStartDate = null;
        Date tempEndDate = null;
        boolean hasInvoicedSwingSuit = false;
        int bm2TemporaryStopRentSetting = customerInvoiceGenerator.getSettingOrModule().getBm2TemporaryStopRentSetting();
        boolean hasUnderUse = customerInvoiceGenerator.getSettingOrModule().hasUnderUseModule();
        boolean forCompanyWMU = customerInvoiceGenerator.getSettingOrModule().isForCompanyWMU();

        boolean isSetForCustomGarmentCharge = false;
        // Custom garment charge lines need invoice line type 34, the module and the customer flag.
        // The residual value scheme is loaded here once, before the per-inventory loop uses it.
        if (invoiceEntities.getInvoiceLineTypes().get(34) != null) { // if invoice line type 34 exists
            if (customerInvoiceGenerator.getSettingOrModule().isModuleCustomGarmentCharge() && customer.isCustomGarmentCharge()) {
                isSetForCustomGarmentCharge = true;
                if (productListPerCustomer.getResidualValueScheme() != null) {
                    pdResidualValueScheme.loadInfo(productListPerCustomer.getResidualValueScheme());
                }
            }
        }
        // When replaced products are charged, the inventory's replacement flag decides both
        // inclusion and whether old or new quantities are billed.
        boolean chargeReplacedProduct = customerInvoiceGenerator.getSettingOrModule().isChargeReplacedProduct();
        ArrayList<WearerInventory> processedWearerInventoriesForDeliveredQty = new ArrayList<WearerInventory>();
        ArrayList<WearerInventory> processedWearerInventories = new ArrayList<WearerInventory>();
        if (this.customer.getGarmentRentSpecification() == 4) {
            // 4: one rent line for all wearer inventories of the product
            int billedQty = 0;
            int inventory = 0;
            int deliveredQty = 0;
            // Under the WMU setting, existWInvWithoutTempRentStop starts false. The summed line is
            // then written only if some inventory is outside a rent stop or all inventories share
            // the same stop dates. Without WMU, both flags stay true and never block the line.
            boolean haveWInvSameTempRentStop = true;
            boolean hasTempRentStop = false;
            boolean existWInvWithoutTempRentStop = true;
            if (forCompanyWMU) {
                existWInvWithoutTempRentStop = false;
            }
            Date prevTempStartDate = null;
            Date prevTempEndDate = null;
            for (Iterator it = wearerInventories.iterator(); it.hasNext();) {
                WearerInventory wInventory = (WearerInventory) it.next();
                customerInvoiceGenerator.write_debugMessage(6, "WInventory= Product=" + wInventory.getProduct().getID()
                        + ", Size=" + wInventory.getSizeDefinition().getID()
                        + ", FinMethod=" + wInventory.getFinishingMethod().getID());

                if (iL_UtilityBean.lineBelongToPLPC(productListPerCustomer, wInventory.getProduct(), wInventory.getSizeDefinition(), wInventory.getFinishingMethod())) {
                    // only calculate items with a circulating inventory <> 0
                    // or if it is a back order invoice billed on current inventory
                    if (wInventory.getCircInventory() != 0
                            || (productListPerCustomer.getInventoryBillingType() == 1 && invoiceHeader.getInvoiceType() == 9)
                            // or if it is for Australia and billing method is 3, it is Bill on site Inventory with billing system Present Inventory
                            // in that case, all wearerinventories must be included in the rent calculation even if circ inventory = 0
                            || (customerInvoiceGenerator.getSettingOrModule().isAUS()
                            && ((productListPerCustomer.getBillingMethod() == 3) && (productListPerCustomer.getInventoryBillingType() == 2))
                            || productListPerCustomer.getBillingMethod() == 1)) {
                        // skip inventories whose replacement is no longer to be charged
                        if (!chargeReplacedProduct || (chargeReplacedProduct && (wInventory.getReplStillToBeCharged() == null || wInventory.getReplStillToBeCharged().equals("Y")))) {
                            hasTempRentStop = false;
                            boolean tempDelStopDefined = false;
                            // Billing method 3 checks for a temporary delivery stop at the
                            // inventory's own distribution point. A stop excludes the inventory
                            // from the sums, but it is still removed as processed.
                            if ((productListPerCustomer.getBillingMethod() == 3)) {
                                tempDelStopDefined = pdTemporaryDeliveryStop.hasTempDelStopForRent(customer.getID(),
                                        wInventory.getProduct().getID(), wInventory.getSizeDefinition().getID(),
                                        wInventory.getFinishingMethod().getID(), wInventory.getWearerEmployment().getDistributionPoint().getID(),
                                        invoiceHeader.getInvoiceDate());
                            }
                            boolean considerLine = true;
                            // An inventory flagged Y with a replacing inventory is left out when
                            // the replacing one has invoiceable items in circulation. Its flag
                            // becomes null if the maximum inventory or changes per week changed
                            // (both old and new positive and different, for example 4 to 6),
                            // otherwise N.
                            if ((wInventory.getReplStillToBeCharged() != null
                                    && wInventory.getReplStillToBeCharged().equals("Y"))
                                    && chargeReplacedProduct) {
                                //not charging replacement in replaced or replacing WO
                                long replWiID = pdWearerInventory.getReplacementWearerInventoryID(wInventory.getID(), false);
                                if (replWiID > 0) { // wearer inventory replaced exists
                                    //consider own line unless the replacing item is in circulation
                                    considerLine = !pdWearerInventory.hasInvoicableItemsInCirculation(
                                            replWiID, invoiceHeader.getInvoiceDate());
                                    if (!considerLine) {
                                        if (((wInventory.getMaxInventory() > 0 && wInventory.getOldMaxInventory() > 0)
                                                && wInventory.getOldMaxInventory() != wInventory.getMaxInventory())
                                                || ((wInventory.getChangesPerWeek() > 0 && wInventory.getOldChangesPerWeek() > 0)
                                                && wInventory.getChangesPerWeek() != wInventory.getOldChangesPerWeek())) {
                                            // Means qty has changed. reset replStillToBeCharged to null
                                            wInventory.setReplStillToBeCharged(null);
                                        } else {
                                            wInventory.setReplStillToBeCharged("N");
                                        }

                                    }
                                }
                            }
                            //if changeperweek is Y and product type is linen then we need to make sure that circulation inventory > loss charged qty and invoicable item exists
                            if ((productListPerCustomer.getProduct().getTypeOfMerchandise() == 2
                                    && productListPerCustomer.getBillingMethod() == 1
                                    && productListPerCustomer.isChangesPerWeek())
                                    && considerLine) {
                                considerLine = wInventory.getCircInventory() - wInventory.getLossChargedQty() > 0;
                                if (!considerLine) {
                                    customerInvoiceGenerator.write_debugMessage(6, "    WInv not considered because CircInventory(" + wInventory.getCircInventory() + ") <= ReturnedQty (" + wInventory.getLossChargedQty() + ")");
                                } else {
                                    //check there is valid item in circulation in case of Linen product
                                    considerLine = pdWearerInventory.hasInvoicableItemsInCirculation(wInventory.getID(), invoiceHeader.getInvoiceDate());
                                    if (!considerLine) {
                                        customerInvoiceGenerator.write_debugMessage(6, "    WInv not considered because there is no unique or non unique item in circulation issued based on it");
                                    }
                                }
                            }
                            // tempStartDate and tempEndDate are method-level. After the loop they
                            // hold the dates of the last processed inventory, which the summed
                            // line and its description use. Dates are compared with the previous
                            // inventory only when both sides are non-null.
                            if (forCompanyWMU) {
                                tempStartDate = wInventory.getTemporaryRentStopStartDate();
                                tempEndDate = wInventory.getTemporaryRentStopEndDate();
                                if ((prevTempStartDate != null && tempStartDate != null
                                        && ABSUtil.compareSQLDates(tempStartDate, prevTempStartDate) != 0)
                                        || (prevTempEndDate != null && tempEndDate != null
                                        && ABSUtil.compareSQLDates(tempEndDate, prevTempEndDate) != 0)) {
                                    haveWInvSameTempRentStop = false;
                                }

                                // The stop covers the invoice date when start <= invoice date <=
                                // end, both ends included.
                                if ((tempStartDate != null) && (tempEndDate != null)
                                        && (ABSUtil.compareSQLDates(tempStartDate, invoiceHeader.getInvoiceDate()) <= 0) && (ABSUtil.compareSQLDates(tempEndDate, invoiceHeader.getInvoiceDate()) >= 0)) {
                                    hasTempRentStop = true;
                                } else {
                                    existWInvWithoutTempRentStop = true;
                                }
                                prevTempStartDate = tempStartDate;
                                prevTempEndDate = tempEndDate;
                            }
                            if (considerLine && !hasTempRentStop && !tempDelStopDefined) {
                                int deliveredQtyA = 0;
                                // Per-inventory delivered quantity under that module, otherwise
                                // only the real delivered quantity from delivery scans for this
                                // employment, customer, product, size and finishing method.
                                if (isDeliveredQtyPerInventory) {
                                    deliveredQtyA = wInventory.getDeliveredQtyPerInventory();
                                } else {
                                    // consider only real delivered qty
                                    deliveredQtyA = pdDeliveryScan.getRealDeliveredQty(wInventory.getWearerEmployment().getID(),
                                            invoiceHeader.getCustomer().getID(), wInventory.getProduct().getID(),
                                            wInventory.getSizeDefinition().getID(), productListPerCustomer.getFinishingMethod().getID(),
                                            false, deliveryNotes);
                                }
                                customerInvoiceGenerator.write_debugMessage(6, "Delqty=" + deliveredQtyA);

                                // Billing method 1 with changes per week bills the changes (old
                                // ones for an inventory still to be charged as replaced) plus any
                                // overuse. With 5 changes, 7 delivered and overuse charging, that
                                // adds 7. Current inventory adds circulation minus loss, or the
                                // maximum in a back order with zero circulation. Maximum inventory
                                // adds the maximum or the old maximum.
                                if ((productListPerCustomer.getBillingMethod() == 1) && productListPerCustomer.isChangesPerWeek()) { // changes per week
                                    billedQty += chargeReplacedProduct && ("Y".equals(wInventory.getReplStillToBeCharged()))
                                            ? wInventory.getOldChangesPerWeek() : wInventory.getChangesPerWeek();
                                    if (productListPerCustomer.isChargeOverUse()) { // overuse charging 
                                        if (wInventory.getChangesPerWeek() < deliveredQtyA) {
                                            billedQty += deliveredQtyA - wInventory.getChangesPerWeek();
                                        }
                                    }
                                } else if (productListPerCustomer.getInventoryBillingType() == 1) { // current inventory
                                    // in a back order the max inventory is used when circ inventory is 0
                                    billedQty += (invoiceHeader.getInvoiceType() == 9 && wInventory.getCircInventory() == 0) ? wInventory.getMaxInventory() : wInventory.getCircInventory() - wInventory.getLossChargedQty();
                                } else if (productListPerCustomer.getInventoryBillingType() == 2) { // Max. inventory
                                    billedQty += (chargeReplacedProduct && ("Y".equals(wInventory.getReplStillToBeCharged())))
                                            ? wInventory.getOldMaxInventory() : wInventory.getMaxInventory();
                                }

                                deliveredQty += deliveredQtyA;
                                // The inventory column of the summed line is circulation minus
                                // loss charged over the inventories that were counted.
                                inventory += wInventory.getCircInventory() - wInventory.getLossChargedQty();
                            }
                            // remove the processed inventory
                            it.remove();
                            if (isDeliveredQtyPerInventory) {
                                processedWearerInventoriesForDeliveredQty.addAll(wearerInventories);
                            }
                        }
                    }
                }
            }
            // remove the list of the processed products
            customerInvoiceGenerator.reduceDataToProcess(CustomerCollection.WEARERINVENTORIES, wearerInventories);

            // if the billing method for aus is present inventory than replace with circ inv since that is present inventory
            if (productListPerCustomer.getBillingMethod() == 3 && (productListPerCustomer.getInventoryBillingType() != 1
                    && productListPerCustomer.getInventoryBillingType() != 2)) {
                billedQty = productListPerCustomer.getInventoryInCirc();
            }
            boolean tempDelStopDefined = false;
            // A plpc-level temporary delivery stop still writes the line, but with billed quantity
            // 0.
            if ((bm2TemporaryStopRentSetting == 1) && customerInvoiceGenerator.getSettingOrModule().isDeliveryDaysUS()) {
                tempDelStopDefined = pdTemporaryDeliveryStop.hasTempDelStopForRent(customer.getID(),
                        productListPerCustomer.getProduct().getID(), productListPerCustomer.getSizeDefinition().getID(),
                        productListPerCustomer.getFinishingMethod().getID(), -1, invoiceHeader.getInvoiceDate());
                if (tempDelStopDefined) {
                    billedQty = 0;
                }
            }
            // blank price when no price is found
            double price = -999D;
            // Rent types 1 and 5 take the current price, and type 2 looks up a changes-per-week
            // price. Any other rent type, or a failed lookup, keeps -999.
            if (productListPerCustomer.getRentType(hasUnderUse) == 1
                    || productListPerCustomer.getRentType(hasUnderUse) == 5) {
                price = productListPerCustomer.getCurrentPriceValue(2);
            }
            if (productListPerCustomer.getRentType(hasUnderUse) == 2) {
                GenericPrice gPrice = pdPrices.findChangesPerWeekPrice(2, 1, customer.getID(), productListPerCustomer.getProduct().getID(),
                        productListPerCustomer.getSizeDefinition().getID(), productListPerCustomer.getFinishingMethod().getID(), invoiceHeader.getInvoiceDate(),
                        false, customerInvoiceGenerator.getSettingOrModule().isSetPricePerChange());
                if (gPrice != null) {
                    price = gPrice.getPrice();
                }
            }
            double discount = productListPerCustomer.getCurrentDiscountValue(2);

            // Even when the data check passes, a WMU customer gets no line when all inventories
            // are stopped with differing stop dates.
            if (iL_UtilityBean.checkInvoiceLineData(customerInvoiceGenerator, productListPerCustomer.getProduct(), productListPerCustomer.getSizeDefinition(),
                    productListPerCustomer.getFinishingMethod(), price, billedQty, "Rent", customer.getNumber())
                    && ((existWInvWithoutTempRentStop || haveWInvSameTempRentStop))) {
                // hasTempRentStop was reset for each inventory, so it is worked out again here
                // from the dates left by the last one.
                if ((tempStartDate != null) && (tempEndDate != null)) {
                    if ((ABSUtil.compareSQLDates(tempStartDate, invoiceHeader.getInvoiceDate()) <= 0) && (ABSUtil.compareSQLDates(tempEndDate, invoiceHeader.getInvoiceDate()) >= 0)) {
                        hasTempRentStop = true;
                    }
                }
                // Under WMU, when all inventories share a stop that covers the invoice date, the
                // description becomes the stop notice with its start date. Extension is always on
                // under delivery-days-US, otherwise it follows payment method 1.
                InvoiceLineProduct prodInvLine = createProductInvoiceLineUS(invoiceEntities.getInvoiceLineTypes().get(1), invoiceHeader, productListPerCustomer.getProduct(),
                        productListPerCustomer.getSizeDefinition(),
                        productListPerCustomer.getFinishingMethod(), productListPerCustomer.getCustomCode(),
                        (forCompanyWMU && haveWInvSameTempRentStop && hasTempRentStop) ?
                        ("RENT STOP SINCE " + ABSUtil.getABSDateFormatted(session.getLocale(), tempStartDate)) :
                                productListPerCustomer.getCustomDescription(),
                        productListPerCustomer.getBillingMethod(), productListPerCustomer.getSoilCountMethod(),
                        price, discount,
                        deliveredQty, billedQty, inventory,
                        (customerInvoiceGenerator.getSettingOrModule().isDeliveryDaysUS()) ? true
                        : (customer.getPaymentMethod() == 1), taxGroup, null, specialCharges, custSpecChargeAmounts,
                        productListPerCustomer.getCurrentPriceValue(3), true, productListPerCustomer.getProcessBU_ID(),
                        productListPerCustomer, false);
                prodInvLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
                invoiceHeader.getInvoiceLines().add(prodInvLine);

                // The summed line has the specification as sub type and no wearer employment,
                // because it covers several wearers.
                prodInvLine.setInvoiceLineSubType(this.customer.getGarmentRentSpecification());
                prodInvLine.setWearerEmployment(null);

                prodInvLine.setInvoiceQtyColumn(productListPerCustomer.getProduct().getInvoiceColumn());

                // A line shown as rent stopped is still written but not extended.
                if (forCompanyWMU && haveWInvSameTempRentStop && hasTempRentStop) {
                    prodInvLine.setExtend(false);
                }
            }
        } else if ((this.customer.getGarmentRentSpecification() == 1) || (this.customer.getGarmentRentSpecification() == 2)) {
            // 1: Individual specification with inventory in circulation, 2: Individual specification with inventory in circulation plus Garment Description
            for (Iterator it = wearerInventories.iterator(); it.hasNext();) {
                WearerInventory wInventory = (WearerInventory) it.next();
                // The loss-charged quantity is reloaded for every inventory before the product
                // match, so the circulation-minus-loss tests below use fresh values.
                wInventory.setLossChargedQty(pdWearerInventory.loadLossChargedQty(wInventory.getID(), false));
                if (iL_UtilityBean.lineBelongToPLPC(productListPerCustomer, wInventory.getProduct(),
                        wInventory.getSizeDefinition(), wInventory.getFinishingMethod())) {
                    // only calculate items with a circulating inventory <> 0
                    // or if it is a back order invoice, we include items with for example 500 returned and circ inventory 0
                    if (wInventory.getCircInventory() != 0 || invoiceHeader.getInvoiceType() == 9
                            // or if it is for Australia with billing method 3 and Present Inventory, or billing method 1,
                            // all wearerinventories must be included in the rent calculation even if circ inventory = 0
                            || (customerInvoiceGenerator.getSettingOrModule().isAUS() && (((productListPerCustomer.getBillingMethod() == 3)
                            && (productListPerCustomer.getInventoryBillingType() == 2))
                            || productListPerCustomer.getBillingMethod() == 1))) {
                        // skip inventories whose replacement is no longer to be charged
                        if (!chargeReplacedProduct || (chargeReplacedProduct && (wInventory.getReplStillToBeCharged() == null || wInventory.getReplStillToBeCharged().equals("Y")))) {
                            customerInvoiceGenerator.write_debugMessage(6, "WInventory=" + wInventory.getID()
                                    + " Product=" + wInventory.getProduct().getID() + ", Size=" + wInventory.getSizeDefinition().getID()
                                    + ", FinMethod=" + wInventory.getFinishingMethod().getID()
                                    + ", winv.circ=" + wInventory.getCircInventory() + ", winv.loss=" + wInventory.getLossChargedQty()
                                    + ", winv.changes=" + wInventory.getChangesPerWeek());

                            boolean considerLine = true;
                            boolean hasTempRentStop = false;
                            //check if WI already processed in case of replacement product 
                            ArrayList<Long> notInvoicedReplacingWI = (ArrayList<Long>) customerInvoiceGenerator.getInitialCollection(CustomerCollection.REPL_WI_ID);
                            if (notInvoicedReplacingWI.size() > 0 && notInvoicedReplacingWI.contains(wInventory.getID())) {
                                customerInvoiceGenerator.write_debugMessage(6, "Not invoiced processed WI" + wInventory.getID());
                                continue;
                            }

                            // An inventory flagged Y is billed only while its replacing inventory
                            // is in the not-invoiced list. Otherwise it is billed again only if
                            // its quantity changed (maximum inventory for billing method 3,
                            // changes per week for billing method 1), which resets the flag to
                            // null. If not, the flag becomes N. Either way the store flag marks
                            // the inventory for saving.
                            if ((wInventory.getReplStillToBeCharged() != null
                                    && wInventory.getReplStillToBeCharged().equals("Y"))
                                    && chargeReplacedProduct) {
                                //not charging replacement in replaced or replacing WO
                                long replWiID = pdWearerInventory.getReplacementWearerInventoryID(wInventory.getID(), false);

                                if (replWiID > 0) { // wearer inventory replaced exists
                                    //consider the line only if the replacing wi is not invoiced
                                    considerLine = notInvoicedReplacingWI.contains(replWiID);
                                    if (!considerLine) {
                                        //consider the line if the qty has been changed 
                                        if (((productListPerCustomer.getBillingMethod() == 3) //PHP
                                                && (wInventory.getMaxInventory() > 0 && wInventory.getOldMaxInventory() > 0)
                                                && wInventory.getOldMaxInventory() != wInventory.getMaxInventory()) || ((productListPerCustomer.getBillingMethod() == 1) //PWP
                                                && (wInventory.getChangesPerWeek() > 0 && wInventory.getOldChangesPerWeek() > 0)
                                                && wInventory.getChangesPerWeek() != wInventory.getOldChangesPerWeek())) {
                                            // Means qty has changed. reset replStillToBeCharged to null and consider the line
                                            wInventory.setReplStillToBeCharged(null);
                                            considerLine = true;
                                        } else {
                                            //ignore invoicing
                                            wInventory.setReplStillToBeCharged("N");
                                        }
                                        //store the updated instance in case it is changed
                                        wInventory.setStore_replStillToBeCharged(true);
                                    }
                                }
                            } else if (!chargeReplacedProduct) {
                                // Without replaced-product charging, an inventory that has a
                                // replacement and circulation below the loss-charged quantity
                                // counts as already invoiced and is skipped without removal.
                                long replWiID = pdWearerInventory.getReplacementWearerInventoryID(wInventory.getID(), true);
                                customerInvoiceGenerator.write_debugMessage(6, "    Found workorder for replacement " + replWiID + ")");
                                if ((replWiID > 0) && (wInventory.getCircInventory() - wInventory.getLossChargedQty() < 0)) {
                                    // Already have been invoiced
                                    customerInvoiceGenerator.write_debugMessage(6, "Not invoiced replaced" + wInventory.getID());
                                    continue;
                                }
                                //check there is valid item in circulation in case of Linen product
                                //consider the order in case of backorder
                                considerLine = (invoiceHeader.getInvoiceType() == 9)
                                        || pdWearerInventory.hasInvoicableItemsInCirculation(wInventory.getID(), invoiceHeader.getInvoiceDate());
                                if (!considerLine) {
                                    customerInvoiceGenerator.write_debugMessage(6, "    WInv not considered because there is no unique or non unique item in circulation issued based on it");
                                }
                            }
                            //if changeperweek is Y and product type is linen then circulation inventory must not be below loss charged qty and invoicable item must exist
                            if (productListPerCustomer.getProduct().getTypeOfMerchandise() == 2
                                    && productListPerCustomer.getBillingMethod() == 1
                                    && productListPerCustomer.isChangesPerWeek() && considerLine && chargeReplacedProduct) {
                                // Unlike specification 4, circulation equal to the loss-charged
                                // quantity still passes here (>= 0), and back orders pass this
                                // part. The invoiceable-item check that follows still applies to
                                // them.
                                considerLine = wInventory.getCircInventory() - wInventory.getLossChargedQty() >= 0
                                        || invoiceHeader.getInvoiceType() == 9;
                                if (!considerLine) {
                                    customerInvoiceGenerator.write_debugMessage(6, "    WInv not considered because CircInventory(" + wInventory.getCircInventory() + ") <= ReturnedQty (" + wInventory.getLossChargedQty() + ")");
                                } else {
                                    considerLine = pdWearerInventory.hasInvoicableItemsInCirculation(wInventory.getID(), invoiceHeader.getInvoiceDate());
                                    if (!considerLine) {
                                        customerInvoiceGenerator.write_debugMessage(6, "    WInv not considered because there is no unique or non unique item in circulation issued based on it");
                                    }
                                }
                            }
                            // In this path the stop check covers only the current inventory and
                            // starts from false for each one.
                            if (forCompanyWMU) {
                                tempStartDate = wInventory.getTemporaryRentStopStartDate();
                                tempEndDate = wInventory.getTemporaryRentStopEndDate();
                                if ((tempStartDate != null) && (tempEndDate != null)) {
                                    if ((ABSUtil.compareSQLDates(wInventory.getTemporaryRentStopStartDate(), invoiceHeader.getInvoiceDate()) <= 0)
                                            && (ABSUtil.compareSQLDates(wInventory.getTemporaryRentStopEndDate(), invoiceHeader.getInvoiceDate()) >= 0)) {
                                        hasTempRentStop = true;
                                    }
                                }
                            }
                            boolean tempDelStopDefined = false;
                            if ((productListPerCustomer.getBillingMethod() == 3)) {
                                tempDelStopDefined = pdTemporaryDeliveryStop.hasTempDelStopForRent(customer.getID(),
                                        wInventory.getProduct().getID(), wInventory.getSizeDefinition().getID(),
                                        wInventory.getFinishingMethod().getID(), wInventory.getWearerEmployment().getDistributionPoint().getID(),
                                        invoiceHeader.getInvoiceDate());
                            }
                            if (considerLine && !tempDelStopDefined) {
                                // Billing method 1 with changes per week bills the changes, or for
                                // an inventory flagged Y the old changes when replaced products
                                // are charged and 0 when they are not. A swing suit adds one, and
                                // overuse raises the result to the delivered quantity. For
                                // example, 3 changes plus a swing suit gives 4, and 6 delivered
                                // with overuse gives 6.
                                int billedQty = 0;
                                int deliveredQty = 0;
                                if (isDeliveredQtyPerInventory) {
                                    deliveredQty = wInventory.getDeliveredQtyPerInventory();
                                } else {
                                    // consider only real delivered qty
                                    deliveredQty = pdDeliveryScan.getRealDeliveredQty(wInventory.getWearerEmployment().getID(), invoiceHeader.getCustomer().getID(), wInventory.getProduct().getID(), wInventory.getSizeDefinition().getID(), productListPerCustomer.getFinishingMethod().getID(),
                                            false, deliveryNotes);
                                }
                                customerInvoiceGenerator.write_debugMessage(6, "Delqty=" + deliveredQty);
                                if (((productListPerCustomer.getBillingMethod() == 1) && productListPerCustomer.isChangesPerWeek())) {
                                    billedQty = ("Y".equals(wInventory.getReplStillToBeCharged())) ? (chargeReplacedProduct ? wInventory.getOldChangesPerWeek() : 0) : wInventory.getChangesPerWeek(); // changes per week                                    
                                    if (wInventory.getSwingSuitStatus() == 1) {
                                        ++billedQty;
                                        // Method-level and never reset, so once one inventory
                                        // bills a swing suit, every later line of this call gets
                                        // true as its last argument.
                                        hasInvoicedSwingSuit = true;
                                    }
                                    if (productListPerCustomer.isChargeOverUse() && (billedQty < deliveredQty)) { //overuse charging 
                                        billedQty = deliveredQty;
                                    }
                                } else {
                                    // Other billing uses current inventory (circulation minus
                                    // loss, or the maximum in a back order with zero circulation)
                                    // or maximum inventory. Billing method 1 without changes per
                                    // week also adds one for a swing suit.
                                    if (productListPerCustomer.getInventoryBillingType() == 1) { // current inventory 
                                        // in a back order the max inventory is used when circ inventory is 0
                                        billedQty = (invoiceHeader.getInvoiceType() == 9 && wInventory.getCircInventory() == 0)
                                                ? wInventory.getMaxInventory()
                                                : wInventory.getCircInventory() - wInventory.getLossChargedQty();
                                    } else if (productListPerCustomer.getInventoryBillingType() == 2) { // Max. inventory
                                        billedQty = (("Y".equals(wInventory.getReplStillToBeCharged())))
                                                ? (chargeReplacedProduct ? wInventory.getOldMaxInventory() : 0) : wInventory.getMaxInventory();
                                    }
                                    if ((wInventory.getSwingSuitStatus() == 1) && (productListPerCustomer.getBillingMethod() == 1)) {
                                        ++billedQty;
                                        hasInvoicedSwingSuit = true;
                                    }
                                }
                                tempDelStopDefined = false;
                                // A plpc-level temporary delivery stop zeroes the quantity but
                                // still lets the line be built.
                                if ((bm2TemporaryStopRentSetting == 1) && customerInvoiceGenerator.getSettingOrModule().isDeliveryDaysUS()) {
                                    tempDelStopDefined = pdTemporaryDeliveryStop.hasTempDelStopForRent(customer.getID(),
                                            productListPerCustomer.getProduct().getID(), productListPerCustomer.getSizeDefinition().getID(),
                                            productListPerCustomer.getFinishingMethod().getID(), -1, invoiceHeader.getInvoiceDate());
                                    if (tempDelStopDefined) {
                                        billedQty = 0;
                                    }
                                }
                                // blank price when no price is found
                                double price = (wInventory.getActualPrice() != null) ? wInventory.getActualPrice().getPrice() : -999D;
                                if (price == -999D) {
                                    if ((productListPerCustomer.getRentType(hasUnderUse) == 1)
                                            || (productListPerCustomer.getRentType(hasUnderUse) == 5)
                                            || (productListPerCustomer.getRentType(hasUnderUse) == 7)) {
                                        boolean shouldChargeSpecialRentPrice = (customerInvoiceGenerator.getSettingOrModule().isModuleChargeSpecialSize()
                                                && customer.isUseProdSizeSurchargePricing());
                                        if (shouldChargeSpecialRentPrice) {
                                            // we have to set the size in product list per customer to the one of the wearer inventory
                                            // because the copy is only a shallow copy
                                            ProductListPerCustomer plpcCopy = (ProductListPerCustomer) productListPerCustomer.makeCopy();
                                            plpcCopy.setSizeDefinition(wInventory.getSizeDefinition());
                                            GenericRentPrice grp = pdPrices.findRentPriceBySizeBillingGroup(plpcCopy, invoiceHeader.getInvoiceDate());
                                            if (grp != null) {
                                                price = grp.getPrice();
                                            }
                                        } else {
                                            price = productListPerCustomer.getCurrentPriceValue(2);
                                        }
                                    }
                                    if (productListPerCustomer.getRentType(hasUnderUse) == 2) {
                                        GenericRentPrice grp = pdPrices.findChangesPerWeekPrice(2,
                                                (chargeReplacedProduct
                                                        && ("Y".equals(wInventory.getReplStillToBeCharged())))
                                                ? wInventory.getOldChangesPerWeek() : wInventory.getChangesPerWeek(),
                                                customer.getID(), productListPerCustomer.getProduct().getID(),
                                                wInventory.getSizeDefinition().getID(), productListPerCustomer.getFinishingMethod().getID(),
                                                invoiceHeader.getInvoiceDate(),
                                                (customerInvoiceGenerator.getSettingOrModule().getChangesPerWeekPricing() == 0),
                                                true);
                                        if (grp != null) {
                                            price = grp.getPrice();
                                        }
                                    }
                                }
                                double discount = productListPerCustomer.getCurrentDiscountValue(2);
                                // For individual rent - garment specification 1, we prepare for
                                // every product, size and finishing method for each wearerinventory an invoice
                                // line.
                                boolean dataOk = true;
                                // Only specification 1 runs checkInvoiceLineData. Specification 2
                                // lines are built whatever the price or quantity, unless the WMU
                                // stop rule below blocks them.
                                if (this.customer.getGarmentRentSpecification() == 1) {
                                    dataOk = iL_UtilityBean.checkInvoiceLineData(
                                            customerInvoiceGenerator,
                                            productListPerCustomer.getProduct(),
                                            productListPerCustomer.getSizeDefinition(),
                                            productListPerCustomer.getFinishingMethod(),
                                            price, billedQty, "Rent",
                                            customer.getNumber());
                                }
                                // Under WMU, a stopped specification 2 inventory is dropped when
                                // the wearer has another employment with inventory in the stop
                                // period.
                                if (forCompanyWMU && (customer.getGarmentRentSpecification() == 2) && hasTempRentStop) {
                                    if (pdWearerInventory.existsOtherWearerInvEmployment(wInventory.getWearerEmployment().getID(),
                                            invoiceHeader.getInvoiceDate(), tempStartDate, tempEndDate)) {
                                        dataOk = false;
                                    }
                                }
                                if (dataOk) {
                                    // look up the size in the list of size definitions
                                    invoiceEntities.getSizeDefinitionFromList(wInventory.getSizeDefinition());

                                    // apply the translation
                                    iL_UtilityBean.updateStrDescription(wInventory.getSizeDefinition(), invoiceHeader.getCustomer().getLanguage(), invoiceEntities);

                                    if (isDeliveredQtyPerInventory) {
                                        processedWearerInventoriesForDeliveredQty.add(wInventory);
                                    }

                                    // Swing suit inventories are kept so that their status can be
                                    // reset after invoicing.
                                    if ((wInventory.getSwingSuitStatus() == 1) && (productListPerCustomer.getBillingMethod() == 1)) {
                                        //to reset the status later
                                        processedWearerInventories.add(wInventory);
                                    }
                                    // Inventory column: billing method 1 on database code PCO
                                    // shows the maximum or old maximum. Otherwise it shows the
                                    // maximum for a back order with zero circulation, and
                                    // circulation minus loss in every other case. Extension
                                    // follows billed-on-date under delivery-days-US, otherwise
                                    // payment method 1.
                                    InvoiceLineProduct prodInvLine = createProductInvoiceLineUS(invoiceEntities.getInvoiceLineTypes().get(1), invoiceHeader,
                                            productListPerCustomer.getProduct(),
                                            wInventory.getSizeDefinition(), productListPerCustomer.getFinishingMethod(),
                                            productListPerCustomer.getCustomCode(),
                                            (forCompanyWMU && hasTempRentStop) ?
                                            ("RENT STOP SINCE " + ABSUtil.getABSDateFormatted(session.getLocale(), tempStartDate)) :
                                                    productListPerCustomer.getCustomDescription(),
                                            productListPerCustomer.getBillingMethod(), productListPerCustomer.getSoilCountMethod(), price, discount,
                                            deliveredQty, billedQty,
                                            (productListPerCustomer.getBillingMethod() == 1) && "PCO".equals(AppServer.getInstance().getDatabaseCode())
                                            ? (chargeReplacedProduct && ("Y".equals(wInventory.getReplStillToBeCharged())))
                                                        ? wInventory.getOldMaxInventory() : wInventory.getMaxInventory()
                                                    : (invoiceHeader.getInvoiceType() == 9 && wInventory.getCircInventory() == 0)
                                                        ? wInventory.getMaxInventory() :
                                                    wInventory.getCircInventory() - wInventory.getLossChargedQty(),
                                            (customerInvoiceGenerator.getSettingOrModule().isDeliveryDaysUS()) ? productListPerCustomer.isBilledOnDate(invoiceHeader.getInvoiceDate()) : (customer.getPaymentMethod() == 1), taxGroup, null,
                                            specialCharges, custSpecChargeAmounts, productListPerCustomer.getCurrentPriceValue(3), true, productListPerCustomer.getProcessBU_ID(),
                                            productListPerCustomer, hasInvoicedSwingSuit);

                                    if ((forCompanyWMU && hasTempRentStop)) {
                                        prodInvLine.setExtend(false);
                                    }
                                    // we have to set the size in product list per customer to the one of the wearer inventory
                                    // because the copy is only a shallow copy
                                    ProductListPerCustomer plpcCopy = (ProductListPerCustomer) productListPerCustomer.makeCopy();
                                    plpcCopy.setSizeDefinition(wInventory.getSizeDefinition());
                                    //Set Special Size/Group prices
                                    setSpecialSizeGroupPrice(prodInvLine, plpcCopy, invoiceHeader, 2);

                                    // Specification 1 gives every inventory its own numbered line
                                    // at the end of the list.
                                    if (this.customer.getGarmentRentSpecification() == 1) {
                                        // individual inventory
                                        prodInvLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
                                        invoiceHeader.getInvoiceLines().add(prodInvLine);
                                    } else {//2
                                        // individual inventory with description
                                        int matchLine = iL_UtilityBean.findMatchingLineNumber(
                                                customerInvoiceGenerator.getSettingOrModule(),
                                                wInventory.getWearerEmployment(),
                                                invoiceHeader.getInvoiceLines(),
                                                customerInvoiceGenerator.getSettingOrModule().getLineNoForColumn()[productListPerCustomer.getProduct().getInvoiceColumn()],
                                                productListPerCustomer.getProduct().getID());

                                        // A matched line lends its number. With the same code the
                                        // quantities and amount are added to it (parent billed 2
                                        // and amount 20 plus 3 and 30 gives 5 and 50), its size is
                                        // cleared and this line is not added. With a different
                                        // code this line is inserted at the parent's index, just
                                        // before it, under the same number.
                                        if (matchLine != -1) {
                                            InvoiceLineProduct prodInvLineParent = (InvoiceLineProduct) invoiceHeader.getInvoiceLines().get(matchLine);
                                            prodInvLine.setLineNumber(prodInvLineParent.getLineNumber());
                                            // only lines with the same code are combined
                                            if (prodInvLine.getCode().equals(prodInvLineParent.getCode())) {
                                                prodInvLineParent.setSizeDefinition(null);
                                                prodInvLineParent.setBilledQty(
                                                        prodInvLineParent.getBilledQty() + prodInvLine.getBilledQty());
                                                prodInvLineParent.setAmount(
                                                        prodInvLineParent.getAmount() + prodInvLine.getAmount());
                                                prodInvLineParent.setDeliveredQty(prodInvLineParent.getDeliveredQty() + prodInvLine.getDeliveredQty());
                                                prodInvLineParent.setInventoryQty(prodInvLineParent.getInventoryQty() + prodInvLine.getInventoryQty());

                                                // A parent without a price takes the price of the
                                                // line merged into it.
                                                if (prodInvLineParent.getPrice() == 0) {
                                                    prodInvLineParent.setPrice(prodInvLine.getPrice());
                                                }
                                            } else {
                                                // add the line in the correct position
                                                invoiceHeader.getInvoiceLines().add(matchLine, prodInvLine);
                                            }
                                        } else {
                                            //create a new line
                                            prodInvLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
                                            invoiceHeader.getInvoiceLines().add(prodInvLine);
                                        }
                                        //Setting the invoice column description for the product
                                        prodInvLine.getProduct().setShortDescription(
                                                customerInvoiceGenerator.getSettingOrModule().getDescColumn()[productListPerCustomer.getProduct().getInvoiceColumn()]);
                                    }
                                    // it is possible that the wearer employment is null if there is a rent line
                                    // for inventory not existing anymore in the employment link.
                                    prodInvLine.setInvoiceLineSubType(this.customer.getGarmentRentSpecification());
                                    if (wInventory.getWearerEmployment() != null) {  // load related information for the wearerEmployment
                                        pdWearerEmploymentLink.loadRelatedInfoForInvoice(wInventory.getWearerEmployment());
                                    }
                                    prodInvLine.setWearerEmployment(wInventory.getWearerEmployment());
                                    if (customerInvoiceGenerator.getSettingOrModule().isModuleContractPO()) {
                                        prodInvLine.setContractPOLine(wInventory.getContractPurchaseOrderLine());
                                        prodInvLine.setContractPO(wInventory.getContractPurchaseOrder());
                                    }
                                    prodInvLine.setInvoiceQtyColumn(productListPerCustomer.getProduct().getInvoiceColumn());

                                    // A custom garment charge line follows the rent line only for
                                    // custom or embroidered garments that have a residual value
                                    // scheme, a positive billed quantity and a billing date on the
                                    // invoice date.
                                    if (isSetForCustomGarmentCharge) {
                                        if ((productListPerCustomer.getProduct().isCustomGarmentCharge())
                                                || (wInventory.getEmblemTemplate() != null && wInventory.getEmblemTemplate().isEmbroidery())) {
                                            if (productListPerCustomer.getResidualValueScheme() != null && billedQty > 0) {
                                                if (productListPerCustomer.isBilledOnDate(invoiceHeader.getInvoiceDate())) {
                                                    customerInvoiceGenerator.write_debugMessage(4, "CREATE CUSTOM GARMENT CHARGE LINE");
                                                    InvoiceLineProduct ilCGC = createCustomGarmentChargeLine(customerInvoiceGenerator, invoiceEntities, customer, invoiceHeader, specialCharges, custSpecChargeAmounts, billedQty, productListPerCustomer, wInventory);
                                                    ilCGC.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
                                                    invoiceHeader.getInvoiceLines().add(ilCGC);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // remove the processed inventory
                            it.remove();
                        }
                    }
                }
            }
            // remove the list of the processed products
            customerInvoiceGenerator.reduceDataToProcess(CustomerCollection.WEARERINVENTORIES, wearerInventories);
        }

        // Processed inventories of both specification paths are handed on together at the end. For
        // other specifications the lists are empty.
        invoiceEntities.getProcessedInvoiceEntities().getProcessedWearerInventoriesForDeliveredQty().addAll(processedWearerInventoriesForDeliveredQty);
        invoiceEntities.getProcessedInvoiceEntities().getProcessedWearerInventories().addAll(processedWearerInventories);
    }

    /**
     * Builds the custom garment charge line (type 34) for one wearer inventory. The price is the
     * product list line's value at index 3 spread over the scheme's calculation weeks and rounded
     * to the currency's decimals; for example, 52.00 over 26 weeks gives 2.00. Discount and
     * delivered quantity are 0, billed and inventory quantities are both the billed quantity, and
     * the line is always extended.
     */
    private InvoiceLineProduct createCustomGarmentChargeLine(AbstractCustomerInvoiceGenerator customerInvoiceGenerator, InvoiceEntities invoiceEntities, Customer customer, InvoiceHeader invoiceHeader,
            ArrayList specialCharges, Map<SpecialCharge, Double> map, int billedQty, ProductListPerCustomer productListPerCustomer, WearerInventory wInventory)
            throws ServerArchipelException {

        Double price = -999.0;
        // -999 is kept when the source value is missing or the scheme has 0 calculation weeks,
        // which also avoids dividing by zero.
        if (productListPerCustomer.getCurrentPriceValue(3) != -999 && productListPerCustomer.getResidualValueScheme().getCalculationWeeks() != 0) {
            price = ABSUtil.round((productListPerCustomer.getCurrentPriceValue(3) / productListPerCustomer.getResidualValueScheme().getCalculationWeeks()), invoiceHeader.getCurrency().getDecimals());
        }

        InvoiceLineProduct invoiceLine = createProductInvoiceLineUS(invoiceEntities.getInvoiceLineTypes().get(34), // '34' Custom Garment Charge
                invoiceHeader, productListPerCustomer.getProduct(), wInventory.getSizeDefinition(), productListPerCustomer.getFinishingMethod(),
                productListPerCustomer.getCustomCode(), productListPerCustomer.getCustomDescription(), productListPerCustomer.getBillingMethod(),
                0, price, 0, 0, billedQty, billedQty, true, taxGroup, null, specialCharges,
                map, 0D,
                true, productListPerCustomer.getProcessBU_ID(),
                productListPerCustomer, false);
        invoiceLine.setWearerEmployment(wInventory.getWearerEmployment());

        if (customerInvoiceGenerator.getSettingOrModule().isModuleContractPO()) {
            invoiceLine.setContractPOLine(wInventory.getContractPurchaseOrderLine());
            invoiceLine.setContractPO(wInventory.getContractPurchaseOrder());
        }
        // we have to set the size in product list per customer to the one of the wearer inventory
        // because the copy is only a shallow copy
        ProductListPerCustomer plpcCopy = (ProductListPerCustomer) productListPerCustomer.makeCopy();
        plpcCopy.setSizeDefinition(wInventory.getSizeDefinition());
        //Set Special Size/Group prices
        setSpecialSizeGroupPrice(invoiceLine, plpcCopy, invoiceHeader, 2);

        // The tax type of line type 34 is set explicitly, replacing whatever line creation
        // assigned.
        invoiceLine.setTaxType(invoiceEntities.getInvoiceLineTypes().get(34).getTaxType());
        return invoiceLine;
    }

    /**
     * Bills billing method 1 without frequency pricing. The quantity comes from the standard
     * delivery lines fetched for this line, while extension and delivery scheme code come from the
     * standardDeliveryLines field. The price is the one set in doGenerateDirectLines.
     */
    @Override
    protected int doProcess_BM1(ProductListPerCustomer productListPerCustomer, AbstractCustomerInvoiceGenerator customerInvoiceGenerator,
            InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities) throws ServerArchipelException {
        customerInvoiceGenerator.write_debugMessage(4, "Rent price normal");
        int billQuantity = iLR_UtilityBean.calculateRentQtyFromSDL(customerInvoiceGenerator, invoiceHeader.getInvoiceDate(),
                invoiceEntities.getStandardDeliveryLines(customerInvoiceGenerator, invoiceHeader, productListPerCustomer));
        bExtend = iLR_UtilityBean.isDelivered(invoiceHeader.getInvoiceDate(), standardDeliveryLines);
        delSchemeCode = iLR_UtilityBean.calculateDelSchemeFromSDL(invoiceHeader.getInvoiceDate(), standardDeliveryLines);
        createRentLine(customerInvoiceGenerator, productListPerCustomer, invoiceHeader, invoiceEntities, null, billQuantity);

        return billQuantity;
    }

    @Override
    protected String getClassName() {
        // The fixed label Rent, the same text this class passes as the line kind to
        // checkInvoiceLineData.
        return "Rent";
    }
}
