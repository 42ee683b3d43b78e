package obvatia.bl.billing;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerProdSizeFM;
import obvatia.bl.customer.GeneralInsurancePrice;
import obvatia.bl.customer.GenericDiscount;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteContainer;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Invoice Generator creates invoice lines directly from available data (packing note lines, packing note containers
 * and weighing tickets).
 *
 */
@Service
@Scope("prototype")
public class InvoiceDirectGenerator extends AbstractInvoiceGenerator_OldMechanism {


    private ScheduledProcessLogFile logProcessing = null;


    /**
     * Creates Insurance Invoice Lines based on price entered on Product level
     * @return The last line number added.
     */
    protected int createInsuranceLines_PricePerProduct(ProxyCallbackProgressListener proxyPL,
                                                       ArrayList insuranceLinesPerPSFM,
                                                       Customer customer,
                                                       InvoiceHeader invoiceHeader,
                                                       ArrayList specialCharges,
                                                       Hashtable custSpecChargeAmounts,
                                                       int lastLineNumber)
            throws ServerArchipelException {

        showDebugMessage(proxyPL, logProcessing, 2,
                "Create insurance lines defined on product level");

        // Keyed by GeneralInsurancePrice object, so grouping relies on that class's
        // equals/hashCode. Each value is a list of Integer quantities, one per CustomerProdSizeFM
        // that resolved to that price.
        Hashtable insuranceInfoPerPrice  = new Hashtable(); // per price a list with quantities
        Iterator it = insuranceLinesPerPSFM.iterator();
        ArrayList currentList = null;

        while (it.hasNext()){
            CustomerProdSizeFM custProdSizeFM = (CustomerProdSizeFM) it.next();
            // Try to get the GeneralInsurancePrice, defined per CustomerProdSizeFM
            GeneralInsurancePrice generalInsurancePrice = (GeneralInsurancePrice) pdPrices.findPrice(9,
                    custProdSizeFM, invoiceHeader.getInvoiceDate());

            if (generalInsurancePrice != null){
                // Products sharing the same GeneralInsurancePrice key are collected under one
                // list, so their quantities end up on a single combined line instead of one line
                // each.
                currentList = (ArrayList) insuranceInfoPerPrice.get(generalInsurancePrice);
                if (currentList == null){
                    currentList = new ArrayList();
                }
                insuranceInfoPerPrice.put(generalInsurancePrice, currentList);
                // The list is put back before the add. That is harmless for a new list and needed
                // so the newly created list is actually stored.
                currentList.add(Integer.valueOf(custProdSizeFM.getQty()));

            }else{ // no general insurance Price defined for this product and customer ==> create insurance invoicelines PerProduct
                // Without a general price, the line is created at once with -999 as the price, so
                // it is numbered before any grouped line from the second pass.
                lastLineNumber = createInsuranceLine_PricePerProduct(proxyPL,
                        customer,
                        invoiceHeader,
                        custProdSizeFM.getProduct(),
                        custProdSizeFM.getSizeDefinition(),
                        custProdSizeFM.getFinishingMethod(),
                        custProdSizeFM.getQty(),
                        -999,
                        specialCharges,
                        custSpecChargeAmounts,
                        lastLineNumber
                        );
            }
        }

        // the second pass handles if a generic insurance type is used on more than one product.
        Enumeration enumIter = insuranceInfoPerPrice.keys();
        // Each distinct GeneralInsurancePrice becomes exactly one invoice line carrying the summed
        // quantity of every product that mapped to it. Hashtable key order is not defined, so line
        // numbers across these grouped lines can come out in any order.
        while (enumIter.hasMoreElements()){
            GeneralInsurancePrice generalInsurancePrice = (GeneralInsurancePrice) enumIter.nextElement();
            currentList = (ArrayList) insuranceInfoPerPrice.get(generalInsurancePrice);
            int quantity = 0;

            Iterator itQty = currentList.iterator();
            while (itQty.hasNext()){
                // Integer sum with no overflow guard. For example, quantities 10, 5 and 3 give one
                // line with quantity 18.
                quantity += ((Integer) itQty.next()).intValue();
            }

            // The summed quantity is validated here before the per-line call validates it again. A
            // group that fails is skipped silently and adds no line.
            if (checkInvoiceLineData(proxyPL,
                            generalInsurancePrice.getProduct(),
                            generalInsurancePrice.getSizeDefinition(),
                            generalInsurancePrice.getFinishingMethod(),
                            generalInsurancePrice.getPrice(), quantity, "Insurance", customer.getNumber())){

                    lastLineNumber = createInsuranceLine_PricePerProduct(proxyPL,
                            customer,
                            invoiceHeader,
                            generalInsurancePrice.getProduct(),
                            generalInsurancePrice.getSizeDefinition(),
                            generalInsurancePrice.getFinishingMethod(),
                            quantity,
                            generalInsurancePrice.getPrice(),
                            specialCharges,
                            custSpecChargeAmounts,
                            lastLineNumber);
            }
        }
        // Returns the input lastLineNumber unchanged when no line passed validation, so callers
        // can keep chaining numbers.
        return lastLineNumber;
    }



    /**
     * Creates an Insurance line, based on a Product/SizeDefinition combination.
     * @return The last line number added.
     */
    protected int createInsuranceLine_PricePerProduct(ProxyCallbackProgressListener proxyPL,
                                                      Customer customer,
                                                      InvoiceHeader invoiceHeader,
                                                      Product product,
                                                      SizeDefinition sizeDefinition,
                                                      FinishingMethod finishingMethod,
                                                      int quantity,
                                                      double price,
                                                      ArrayList specialCharges,
                                                      Hashtable custSpecChargeAmounts,
                                                      int lastLineNumber)
            throws ServerArchipelException {

        // Make sure all objects are loaded in memory
        loadProductFromList(product);
        // Loaded before the debug message and validation because getCode and the descriptions
        // below read these objects.
        loadSizeDefinitionFromList(sizeDefinition);
        loadFinishingMethodFromList(finishingMethod);

        showDebugMessage(proxyPL, logProcessing, 3,
                "Create Insurance Line Per Product "+product.getCode()+", "+sizeDefinition.getCode()+", "+
                finishingMethod.getCode());

        // Validation failure is not an error. The caller simply keeps its current line number and
        // no line is added.
        if (!checkInvoiceLineData(proxyPL, product, sizeDefinition, finishingMethod, price,
                                  quantity, "Insurance Price", customer.getNumber())) {
            return lastLineNumber;
        }

        TaxGroup taxGroup = getTaxGroup(customer, 2, product.getID());

        // Always get the Descriptions on the correct language
        updateStrDescription(product, customer.getLanguage());
        updateStrDescription(sizeDefinition, customer.getLanguage());
        updateStrDescription(finishingMethod, customer.getLanguage());
        // Descriptions are switched to the customer's language before being copied into code and
        // description below, so the order of these steps matters.
        fillPGDescription(customer, product.getProductGroup());

        String code = product.getCode();
        String description = product.getStrDescription();

        ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(invoiceHeader.getInvoiceDate(),
                customer.getID(), product.getID(), sizeDefinition.getID(), finishingMethod.getID());

        if (plpc != null){
            // A custom code or description made only of blanks is ignored, and the product's own
            // value is used instead.
            if (plpc.getCustomCode() != null && !plpc.getCustomCode().trim().equals("")){
                code = plpc.getCustomCode();
            }
            if (plpc.getCustomDescription() != null && !plpc.getCustomDescription().trim().equals("")){
                description = plpc.getCustomDescription();
            }
        }
        // This sets the price factor on the shared FinishingMethod object itself, not on a copy,
        // so any later use of the same instance in this run sees a factor of 1.
        finishingMethod.setPriceFactor(1);

        long processBU_ID = pdCustomerActivities.getProcessBUForProduct(customer.getID(), product.getID());
        InvoiceLineProduct invoiceLine = createProductInvoiceLine(proxyPL,
                invoiceLineTypes[11], // insurance line type
                invoiceHeader,
                product, sizeDefinition, finishingMethod,
                code, description,
                plpc!=null?plpc.getBillingMethod():0, 0,
                price,
                0,
                0, quantity, 0,
                true, // Always extend insurances!
                taxGroup, null, // no turnover group
                specialCharges,
                custSpecChargeAmounts,
                0,
                processBU_ID
                );


        // Line numbers are assigned only after the line exists, so a line rejected by validation
        // never uses up a number.
        lastLineNumber = lastLineNumber + 1;
        invoiceLine.setLineNumber(lastLineNumber);
        invoiceHeader.getInvoiceLines().add(invoiceLine);

        return lastLineNumber;
    }




    /**
     * Creates the wash and sales invoice lines for the delivered items of the delivery notes.
     * @return The last line number added.
     */
    private int processDeliveryNoteLines(ProxyCallbackProgressListener proxyPL,
                                         Customer customer,
                                         InvoiceHeader invoiceHeader,
                                         int lastLineNumber,
                                         ArrayList deliveryNotes,
                                         Hashtable custSpecChargeAmounts,
                                         ArrayList[] invLineTypeCustSpecCharges)
            throws ServerArchipelException {

        // wash price lists, wash discount lists and sales price lists
        ArrayList wPriceLists = pdPrices.getAllActivePriceLists(
                invoiceHeader.getCustomer(),1,invoiceHeader.getEndDate(),true);
        ArrayList wDiscountLists = pdPrices.getAllActivePriceLists(
                invoiceHeader.getCustomer(),1,invoiceHeader.getEndDate(),false);
        ArrayList sPriceLists = pdPrices.getAllActivePriceLists(
                invoiceHeader.getCustomer(), 4,invoiceHeader.getEndDate(), true);

        // A value of -1 in these messages means the lookup returned null, while 0 means an empty
        // list.
        showDebugMessage(proxyPL, logProcessing, 3,
                "Number of Wash Price Lists="+(wPriceLists == null?-1:wPriceLists.size()));
        showDebugMessage(proxyPL, logProcessing, 3,
                "Number of Wash Discount Lists="+(wDiscountLists == null?-1:wDiscountLists.size()));
        showDebugMessage(proxyPL, logProcessing, 3,
                "Number of Sales Price Lists="+(sPriceLists == null?-1: sPriceLists.size()));

        // Each call is expected to return the next product list per customer that still has
        // delivery lines, or null when none are left. processDummyPLPC removes the lines it
        // consumes, which is what makes this loop end. If a call kept returning a PLPC whose lines
        // were not removed, the loop would never stop.
        ProductListPerCustomer plpc = getDummyPLPC(
                deliveryNotes, invoiceHeader.getCustomer(), invoiceHeader.getEndDate(),
                wPriceLists, wDiscountLists,  sPriceLists, false);

        while (plpc != null) {

            showDebugMessage(proxyPL, logProcessing, 3,
                    "PROCESS EXTRA "+
                    plpc.getProduct().getCode()+", "+plpc.getSizeDefinition().getCode()+", "+
                    plpc.getFinishingMethod().getCode());

            lastLineNumber = processDummyPLPC(proxyPL, customer, invoiceHeader, lastLineNumber, plpc,
                    deliveryNotes, custSpecChargeAmounts, invLineTypeCustSpecCharges);

            plpc = getDummyPLPC(deliveryNotes, invoiceHeader.getCustomer(), invoiceHeader.getEndDate(),
                    wPriceLists, wDiscountLists, sPriceLists, false);
        }
        return lastLineNumber;
    }




        /**
         * Gets the delivery notes that would belong to this Price List! It then generates an extraordinary service based on the
         * deliveries that are not billed yet!
         * @return The last line number added.
         */
        private int processDummyPLPC(ProxyCallbackProgressListener proxyPL,
                                     Customer customer,
                                     InvoiceHeader invoiceHeader,
                                     int lastLineNumber,
                                     ProductListPerCustomer plpc,
                                     ArrayList deliveryNotes,
                                     Hashtable custSpecChargeAmounts,
                                     ArrayList[] invLineTypeCustSpecCharges)
                throws ServerArchipelException {

            int deliveredAmount = 0;
            /**
             * Based on the price defined on the plpc, select the delivery lines and generate an extraordinary line!
             */
            if (deliveryNotes != null){
                Iterator it = deliveryNotes.iterator();
                while(it.hasNext()){
                    PackingNote deliveryNote = (PackingNote) it.next();

                    ArrayList deliveryNoteLines = deliveryNote.getAllPackingNoteLines();
                    if (deliveryNoteLines != null){
                        Iterator itDelNoteLines = deliveryNoteLines.iterator();
                        while (itDelNoteLines.hasNext()){
                            PackingNoteLine delNoteLine = (PackingNoteLine) itDelNoteLines.next();
                            if (lineBelongToPLPC(plpc, delNoteLine.getProduct(), delNoteLine.getSizeDefinition(),
                                                 delNoteLine.getFinishingMethod()) ){
                                // The billed amount is the delivered amount minus all free
                                // quantities. For example, 20 delivered with 2 first issue, 1
                                // active season, 3 COG and 0 pool gives 14. The result can go
                                // negative.
                                deliveredAmount = deliveredAmount +
                                    delNoteLine.getDeliveredAmount() -
                                    delNoteLine.getNoChargeFirstIssue() -
                                    delNoteLine.getNoChargeActiveSeason() -
                                    delNoteLine.getDeliveredCogQty() -
                                    delNoteLine.getNoChargeGDDeliveryForPool();

                                showDebugMessage(proxyPL, logProcessing, 5,
                                        "Delivery Note="+deliveryNote.getNoteNumber()+", DeliveredAmount="+deliveredAmount);
                                //Make sure it can't be processed twice!
                                itDelNoteLines.remove();
                            }
                        }
                    }
                }
            }

        showDebugMessage(proxyPL, logProcessing, 4, "DeliveredAmount="+deliveredAmount);


        // Determine the price for the dummyPLPC; merchandise type 3 uses the sales price, the others the wash price
        GenericPrice gp = plpc.getCurrentPrice(
                plpc.getProduct().getTypeOfMerchandise() != 3?1:4);
        GenericDiscount gd = null;
        // Only wash items get a discount. Sales lines always carry a discount of 0.
        if (plpc.getProduct().getTypeOfMerchandise() != 3){
            gd = plpc.getCurrentDiscount(1);
        }

        // A missing price is passed as -999 so validation can reject it. The delivery lines have
        // already been removed above, so a rejected PLPC leaves those deliveries unbilled in this
        // run.
        if (!(checkInvoiceLineData(proxyPL, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(),
                                   gp == null ? -999 : gp.getPrice(),
                                   deliveredAmount,
                                   plpc.getProduct().getTypeOfMerchandise() != 3 ?
                                           "Wash":"Sales", customer.getNumber()))) {
            return lastLineNumber;
        }

        // Line type 5 is used for sales and 2 for wash, matching the invoiceLineTypes index chosen
        // below. If the type is not defined, no line is made.
        if (plpc.getProduct().getTypeOfMerchandise() == 3){
            if (!isInvoiceLineTypeDefined(5)) {return lastLineNumber;}
        }else{
            if (!isInvoiceLineTypeDefined(2)) {return lastLineNumber;}
        }

        TaxGroup taxGroup = getTaxGroup(customer, 2, plpc.getProduct().getID());

        /**
         * Get the special charges applicable for the product and finishing method
         */
        ArrayList specialCharges = getApplicableCharges(customer,
                pdProductFinishingMethod.loadRelatedSpecialCharges(plpc.getProduct().getID(),
                        plpc.getFinishingMethod().getID(), 0));

        InvoiceLineProduct washInvoiceLine =
                createProductInvoiceLine(proxyPL,
                        invoiceLineTypes[plpc.getProduct().getTypeOfMerchandise() != 3
                                           ? 2 : 5],
                        invoiceHeader,
                        plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(),
                        null, // custom code
                        null, // custom description
                        0,
                        0,
                        gp==null?0:gp.getPrice(),
                        gd==null?0:gd.getDiscount(),
                        deliveredAmount,
                        deliveredAmount,
                        0, // No inventory
                        deliveryDaysUS?true:customer.getPaymentMethod() == 1, // det. whether to extend by # of days
                        taxGroup,
                        null, // no turnover group
                        PersistentObject.union(specialCharges, invLineTypeCustSpecCharges[2]),
                        custSpecChargeAmounts, -999,
                        plpc.getProcessBU_ID(), plpc);

            lastLineNumber = lastLineNumber + 1;
            washInvoiceLine.setLineNumber(lastLineNumber);
            invoiceHeader.getInvoiceLines().add(washInvoiceLine);

        return lastLineNumber;
    }




    /**
     * Creates the weighing invoice line related to a WeighingCategoryPerCustomer.
     * @return The last line number added.
     */
    private int processWeighingCategoryPerCustomer(ProxyCallbackProgressListener proxyPL,
                                                   Customer customer,
                                                   InvoiceHeader invoiceHeader,
                                                   int lastLineNumber,
                                                   WeighingCategoryPerCustomer wcpc,
                                                   ArrayList deliveryNotes,
                                                   ArrayList soilTickets,
                                                   ArrayList cleanTickets,
                                                   Hashtable custSpecChargeAmounts)
            throws ServerArchipelException {

        // Invoice method 1 produces no weighing line at all.
        if (wcpc.getInvoiceMethod() == 1){
            return lastLineNumber;
        }

        double billedQty = 0;
        InvoiceLineType invoiceLineType = null;
        // invoice method 2 bills the soil tickets
        if (wcpc.getInvoiceMethod() == 2){
            // Method 2 bills the soil ticket net weight. Method 3 bills the clean ticket net
            // weight plus the packing note container weights.
            billedQty = getWCategNetAmount(wcpc.getWeighingCategory(), soilTickets);
            if (!isInvoiceLineTypeDefined(3)) {return lastLineNumber;}
        }
        // invoice method 3 bills the clean tickets and the packing note containers
        if (wcpc.getInvoiceMethod() == 3){
            billedQty = getWCategNetAmount(wcpc.getWeighingCategory(), cleanTickets);
            if (!isInvoiceLineTypeDefined(4)) {return lastLineNumber;}

            if (deliveryNotes != null && deliveryNotes.size() != 0){
                Iterator it = deliveryNotes.iterator();
                while(it.hasNext()){
                    PackingNote pn = (PackingNote) it.next();
                    if (pn.getAllPNContainers() != null && pn.getAllPNContainers().size() != 0){
                        Iterator itPNC = pn.getAllPNContainers().iterator();
                        while (itPNC.hasNext()){
                            PackingNoteContainer pnc = (PackingNoteContainer) itPNC.next();
                            // Containers without a weighing category are skipped. Matching is done
                            // by ID, not by object identity.
                            if (pnc.getWeighingCategory() != null &&
                                pnc.getWeighingCategory().getID() == wcpc.getWeighingCategory().getID()){
                                // Net weight is gross minus tare. For example, 125.5 minus 5.5
                                // adds 120.0. A matched container is removed from the note, so a
                                // second category with the same ID cannot bill it again.
                                billedQty += (pnc.getGrossWeight() - pnc.getTareWeight());
                                itPNC.remove();
                            }
                        }
                    }
                }
            }
        }

        // If validation fails, the matched containers have already been removed and are not
        // billed.
        if (!checkInvoiceLineData(proxyPL, wcpc.getWeighingCategory(),
                                  wcpc.getCurrentPriceValue(0), billedQty)) {
            return lastLineNumber;
        }

        TaxGroup taxGroup = getTaxGroup(customer, 3, wcpc.getWeighingCategory().getID());
        InvoiceLineProduct weighingInvLine =
                createWeighingInvoiceLine(proxyPL,
                        wcpc.getInvoiceMethod() == 2,
                        invoiceHeader,
                        wcpc,
                        billedQty,
                        deliveryDaysUS?customer.isBilledLinenOnDate(invoiceHeader.getInvoiceDate()):customer.getPaymentMethod() == 1,
                        taxGroup,
                        getApplicableCharges(customer,
                            pdSpecialCharge.loadRelatedChildren("select WEIGHINGCATEGORY_ID, SPECIALCHARGE_ID, SYSTEMUSER_ID, TIMESTAMP " +
                                                                " from WEIGHINGCATEGORYCHARGE "+
                                                                "where WEIGHINGCATEGORY_ID = ?",
                            wcpc.getWeighingCategory().getID(),
                            "obvatia.bl.billing.SpecialCharge")),
                        custSpecChargeAmounts,
                        customer.getLanguage(),
                        pdCustomerActivities.getProcessBUForWeighingCategory(customer.getID(),
                                wcpc.getWeighingCategory().getID()));

        lastLineNumber = lastLineNumber + 1;
        weighingInvLine.setLineNumber(lastLineNumber);
        invoiceHeader.getInvoiceLines().add(weighingInvLine);

        return lastLineNumber;
    }




    /**
     * Creates an InvoiceLineProduct with the special charges added to the line and without a product list per customer.
     * @param replacePrice If a new value has to be entered, then explicitly fill in this value, or leave -999
     * @return Returns the created InvoiceLineProduct;
     */
    private InvoiceLineProduct createProductInvoiceLine(ProxyCallbackProgressListener proxyPL,
                                                        InvoiceLineType invoiceLineType,
                                                        InvoiceHeader invoiceHeader,
                                                        Product product,
                                                        SizeDefinition sizeDefinition,
                                                        FinishingMethod finMethod,
                                                        String customCode,
                                                        String customDescription,
                                                        int billingMethod,
                                                        int soilCountMethod,
                                                        double price,
                                                        double discount,
                                                        int deliveredQty,
                                                        int billedQty,
                                                        int inventoryQty,
                                                        boolean extend,
                                                        TaxGroup taxGroup,
                                                        TurnoverGroup turnoverGroup,
                                                        ArrayList specialCharges,
                                                        Hashtable custSpecChargeAmounts,
                                                        double replacePrice,
                                                        long processBU_ID
    ) throws ServerArchipelException {
        // This overload always adds special charges to the line and passes no PLPC.
        return createProductInvoiceLine(proxyPL, invoiceLineType, invoiceHeader, product, sizeDefinition,
                finMethod, customCode, customDescription, billingMethod, soilCountMethod, price,
                discount, deliveredQty, billedQty, inventoryQty, extend, taxGroup, turnoverGroup,
                specialCharges, custSpecChargeAmounts, replacePrice, true, processBU_ID, null);
    }

    /**
     * this method adds a boolean on top, telling whether the special charges are added to the invoice line.
     * @throws obvatia.exceptions.ServerArchipelException
     */
    private InvoiceLineProduct createProductInvoiceLine(ProxyCallbackProgressListener proxyPL,
                                                        InvoiceLineType invoiceLineType,
                                                        InvoiceHeader invoiceHeader,
                                                        Product product,
                                                        SizeDefinition sizeDefinition,
                                                        FinishingMethod finMethod,
                                                        String customCode,
                                                        String customDescription,
                                                        int billingMethod,
                                                        int soilCountMethod,
                                                        double price,
                                                        double discount,
                                                        int deliveredQty,
                                                        int billedQty,
                                                        int inventoryQty,
                                                        boolean extend,
                                                        TaxGroup taxGroup,
                                                        TurnoverGroup turnoverGroup,
                                                        ArrayList specialCharges,
                                                        Hashtable custSpecChargeAmounts,
                                                        double replacePrice,
                                                        boolean addSpecialChargesToLine,
                                                        long processBU_ID
    ) throws ServerArchipelException {
        // This overload lets the caller choose whether charges are added, and passes no PLPC. It
        // delegates to the base-class version, whose argument order puts the flag before
        // processBU_ID.
        return createProductInvoiceLine(proxyPL, invoiceLineType, invoiceHeader, product, sizeDefinition, finMethod, customCode,
                customDescription, billingMethod, soilCountMethod, price, discount, deliveredQty, billedQty, inventoryQty, extend,
                taxGroup, turnoverGroup, specialCharges, custSpecChargeAmounts, replacePrice, addSpecialChargesToLine, processBU_ID, null);

    }



    /**
     * Creates an InvoiceLineProduct for the given product list per customer, with the special charges added to the line.
     * @throws obvatia.exceptions.ServerArchipelException
     */
    private InvoiceLineProduct createProductInvoiceLine(ProxyCallbackProgressListener proxyPL,
                                                        InvoiceLineType invoiceLineType,
                                                        InvoiceHeader invoiceHeader,
                                                        Product product,
                                                        SizeDefinition sizeDefinition,
                                                        FinishingMethod finMethod,
                                                        String customCode,
                                                        String customDescription,
                                                        int billingMethod,
                                                        int soilCountMethod,
                                                        double price,
                                                        double discount,
                                                        int deliveredQty,
                                                        int billedQty,
                                                        int inventoryQty,
                                                        boolean extend,
                                                        TaxGroup taxGroup,
                                                        TurnoverGroup turnoverGroup,
                                                        ArrayList specialCharges,
                                                        Hashtable custSpecChargeAmounts,
                                                        double replacePrice,
                                                        long processBU_ID,
                                                        ProductListPerCustomer plpc) throws ServerArchipelException {
        // This overload always adds special charges and forwards the PLPC.
        return createProductInvoiceLine(proxyPL, invoiceLineType, invoiceHeader, product, sizeDefinition, finMethod,
                customCode, customDescription, billingMethod, soilCountMethod, price, discount, deliveredQty,
                billedQty, inventoryQty, extend, taxGroup, turnoverGroup, specialCharges, custSpecChargeAmounts,
                replacePrice, true, processBU_ID, plpc);
    }

}
