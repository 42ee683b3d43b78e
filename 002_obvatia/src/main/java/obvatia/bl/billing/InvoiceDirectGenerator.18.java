package obvatia.bl.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.PriceTypeBySSChargeSpecialSize;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Hashtable;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceDirectGenerator extends AbstractInvoiceGenerator_OldMechanism{
    // Special size charge settings
    private boolean hasChargeSpecialSize;
    private int ssSizeSpecialChargeOptions;

    /*********************************************
    * CREATE INVOICE LINES FOR ENTITIES
    *********************************************/

    private InvoiceLineProduct createProductInvoiceLine(ProxyCallbackProgressListener proxyPL, InvoiceLineType invoiceLineType,
                    InvoiceHeader invoiceHeader, Product product, SizeDefinition sizeDefinition, FinishingMethod finMethod,
                    String customCode, String customDescription, int billingMethod, int soilCountMethod,
                    double price, double discount, int deliveredQty, int billedQty, int inventoryQty,
                    boolean extend, TaxGroup taxGroup, TurnoverGroup turnoverGroup,
                    ArrayList specialCharges, Hashtable custSpecChargeAmounts, double replacePrice,
                    boolean addSpecialChargesToLine, long processBU_ID, ProductListPerCustomer plpc)
                    throws ServerArchipelException{
        // Builds the product line with no swing suit invoiced.
        return createProductInvoiceLine(proxyPL, invoiceLineType, invoiceHeader, product,
            sizeDefinition, finMethod, customCode, customDescription, billingMethod, soilCountMethod,
            price, discount, deliveredQty, billedQty, inventoryQty, extend, taxGroup, turnoverGroup,
            specialCharges, custSpecChargeAmounts, replacePrice, addSpecialChargesToLine, processBU_ID, plpc, false);
    }

    private InvoiceLineProduct createProductInvoiceLine(ProxyCallbackProgressListener proxyPL, InvoiceLineType invoiceLineType,
                    InvoiceHeader invoiceHeader, Product product, SizeDefinition sizeDefinition, FinishingMethod finMethod,
                    String customCode, String customDescription, int billingMethod, int soilCountMethod,
                    double price, double discount, int deliveredQty, int billedQty, int inventoryQty,
                    boolean extend, TaxGroup taxGroup, TurnoverGroup turnoverGroup,
                    ArrayList specialCharges, Hashtable custSpecChargeAmounts, double replacePrice,
                    boolean addSpecialChargesToLine, long processBU_ID, ProductListPerCustomer plpc,
                    boolean hasInvoicedSwingSuit)
                    throws ServerArchipelException{
        // -999 arrives as a "no price" marker; it is turned into 0 here, so the amount is always
        // computed from a real number and the stored price is never -999.
        if(price == -999){
            price = 0;
        }
        InvoiceLineProduct invoiceLine = new InvoiceLineProduct();
        invoiceLine.setInvoiceHeader(invoiceHeader);
        invoiceLine.setLineNumber(0);
        invoiceLine.setInvoiceLineType(invoiceLineType);
        invoiceLine.setInvoiceLineSubType(0);
        invoiceLine.setProduct(product);
        invoiceLine.setSizeDefinition(sizeDefinition);
        invoiceLine.setFinishingMethod(finMethod);
        invoiceLine.setWearerEmployment(null);
        invoiceLine.setWeighingCategory(null);

        // The custom code or description wins; without one, the product's value is used, and a
        // line with no product gets "-".
        invoiceLine.setCode(customCode != null ? customCode : 
                product != null ? product.getCode() : "-");
        invoiceLine.setDescription(customDescription != null ? customDescription : 
            product != null ? product.getStrDescription() : "-");
        invoiceLine.setDeliveredQty(deliveredQty);
        invoiceLine.setBilledQty(billedQty);
        invoiceLine.setInventoryQty(inventoryQty);
        invoiceLine.setInvoiceQtyColumn(0);
        invoiceLine.setAdjustmentBilledQty(0);
        invoiceLine.setAdjustmentPrice(0);
        invoiceLine.setAdjustmentAmount(0);
        invoiceLine.setAdjustmentReason(null);
         invoiceLine.setSubjectToMinimum(invoiceLineType.isIncludeInMinimumCalc());
        invoiceLine.setBillingMethod(billingMethod);
        // Lines with no product always allow invoice adjustment; otherwise the product's own
        // setting decides.
        invoiceLine.setAdjustmentPermitted(product  != null ? product.isPermitInvoiceAdjust() : true);
        invoiceLine.setSoilCountMethod(soilCountMethod);
        invoiceLine.setSoilQuantity(0);
        invoiceLine.setAbusedQuantity(0);
        invoiceLine.setProductGroup(product != null ? product.getProductGroup() : null);
        invoiceLine.setTaxGroup(taxGroup);
        invoiceLine.setExtend(extend);
        invoiceLine.setPrice(price);
        invoiceLine.setDiscountPercentage(discount);
        
        // The turnoverGroup argument is not stored; the line always leaves this builder with no
        // turnover group.
        invoiceLine.setTurnoverGroup(null);
        invoiceLine.setReplacementPrice(replacePrice);

        // Price Factor
        int priceFactor = 1;
        // Factors of 1 or less, including 0 and negatives, fall back to 1, which keeps the divisor
        // below from ever being zero.
        if(finMethod != null && finMethod.getPriceFactor() > 1){
            priceFactor = finMethod.getPriceFactor();
        }
        invoiceLine.setPriceFactor(priceFactor);

        double notRoundAmount = 0.0;
        // Price was already mapped from -999 to 0 above, so this test always passes here; the
        // amount is billed units times price, less the discount percentage.
        if(invoiceLine.getPrice() != -999){
            // billedQty and priceFactor are both ints, so this division truncates before the price
            // is applied: 5 billed with a factor of 2 charges 2 units, not 2.5, and 1 billed with
            // a factor of 2 charges nothing.
            notRoundAmount = (invoiceLine.getBilledQty() / priceFactor) * invoiceLine.getPrice() * (100 - invoiceLine.getDiscountPercentage()) / 100;
        }
        invoiceLine.setAmount(ABSUtil.round(notRoundAmount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
        invoiceLine.setGenerated(true);
        invoiceLine.setProcessingBusinessUnit(new BusinessUnit(processBU_ID));

         // An entry with an ID of 0 or less is not linked to the line.
         if (plpc != null && plpc.getID() > 0) {
            invoiceLine.setProductListPerCustomer(plpc);
        }

        // Stored as 1 or 0 depending on whether a swing suit was invoiced.
        invoiceLine.setSwingSuitBilledQty(hasInvoicedSwingSuit ? 1 : 0);
             
        //Add Special Charges        
        if(addSpecialChargesToLine){
            addSpecialChargesToInvLine(invoiceLine, specialCharges, custSpecChargeAmounts);
        }
        
        // Is there a special size group price available?
        if (useSpecialCharge(invoiceLineType, plpc)) {
            invoiceLine.setSpecialSizeGroupPrice(pdPrices.isSpecialPrice(plpc, invoiceHeader.getInvoiceDate(), price, invoiceLineType.getType()));
        }
       
        return invoiceLine;
    }

    private boolean useSpecialCharge(InvoiceLineType invoiceLineType, ProductListPerCustomer plpc) {
        // plpc is dereferenced once the special size flag is set, so with that flag on, callers
        // must pass a non-null customer product entry. Each line type is matched to one option: 1
        // to rent, 5 to sales and 7 to replacement price.
        return hasChargeSpecialSize
                && plpc.getCustomer().isUseProdSizeSurchargePricing()
                && (invoiceLineType.getType() == 1 && PriceTypeBySSChargeSpecialSize.isForRentPrice(ssSizeSpecialChargeOptions)
                || invoiceLineType.getType() == 5 && PriceTypeBySSChargeSpecialSize.isForSalesPrice(ssSizeSpecialChargeOptions)
                || invoiceLineType.getType() == 7 && PriceTypeBySSChargeSpecialSize.isForReplacementPrice(ssSizeSpecialChargeOptions));
    }
    
    private InvoiceLineProduct createProductInvoiceLine(ProxyCallbackProgressListener proxyPL, InvoiceLineType invoiceLineType,
                    InvoiceHeader invoiceHeader, WearerEmployment wearerEmployment, String customCode, String customDescription,
                    int billingMethod, double price, double discount, int deliveredQty, int billedQty, int inventoryQty,
                    boolean extend, TaxGroup taxGroup, ArrayList specialCharges, Hashtable custSpecChargeAmounts,
                    double replacePrice, long processBU_ID)
                    throws ServerArchipelException{
        // Builds the wearer line with special charges always added.
        return createProductInvoiceLine(proxyPL, invoiceLineType, invoiceHeader, wearerEmployment,
            customCode, customDescription, billingMethod, price, discount, deliveredQty, billedQty, inventoryQty,
            extend, taxGroup, specialCharges, custSpecChargeAmounts, replacePrice, true, processBU_ID);
    }

    /**
     * Builds a line charged to a wearer employment instead of a product: there is no product, size
     * or finishing method, adjustment is never permitted and no price factor is applied.
     */
    private InvoiceLineProduct createProductInvoiceLine(ProxyCallbackProgressListener proxyPL, InvoiceLineType invoiceLineType,
                    InvoiceHeader invoiceHeader, WearerEmployment wearerEmployment, String customCode, String customDescription,
                    int billingMethod, double price, double discount, int deliveredQty, int billedQty, int inventoryQty,
                    boolean extend, TaxGroup taxGroup,
                    ArrayList specialCharges, Hashtable custSpecChargeAmounts, double replacePrice,
                    boolean addSpecialChargesToLine, long processBU_ID)
                    throws ServerArchipelException{
        if(price == -999){
            price = 0;
        }
        InvoiceLineProduct invoiceLine = new InvoiceLineProduct();
        invoiceLine.setInvoiceHeader(invoiceHeader);
        invoiceLine.setLineNumber(0);
        invoiceLine.setInvoiceLineType(invoiceLineType);
        invoiceLine.setInvoiceLineSubType(0);
        invoiceLine.setProduct(null);
        invoiceLine.setSizeDefinition(null);
        invoiceLine.setFinishingMethod(null);
        invoiceLine.setWearerEmployment(wearerEmployment);
        invoiceLine.setWeighingCategory(null);
        invoiceLine.setCode(customCode);
        invoiceLine.setDescription(customDescription);
        invoiceLine.setDeliveredQty(deliveredQty);
        invoiceLine.setBilledQty(billedQty);
        invoiceLine.setInventoryQty(inventoryQty);
        invoiceLine.setInvoiceQtyColumn(0);
        invoiceLine.setAdjustmentBilledQty(0);
        invoiceLine.setAdjustmentPrice(0);
        invoiceLine.setAdjustmentAmount(0);
        invoiceLine.setAdjustmentReason(null);
        invoiceLine.setSubjectToMinimum(invoiceLineType.isIncludeInMinimumCalc());
        invoiceLine.setBillingMethod(billingMethod);
        invoiceLine.setAdjustmentPermitted(false);
        invoiceLine.setSoilCountMethod(0);
        invoiceLine.setSoilQuantity(0);
        invoiceLine.setAbusedQuantity(0);
        invoiceLine.setProductGroup(null);
        invoiceLine.setTurnoverGroup(null);
        invoiceLine.setTaxGroup(taxGroup);
        invoiceLine.setExtend(extend);
        invoiceLine.setPrice(price);
        invoiceLine.setDiscountPercentage(discount);
        invoiceLine.setTurnoverGroup(null);
        invoiceLine.setReplacementPrice(replacePrice);

        double notRoundAmount = 0.0;
        if(invoiceLine.getPrice() != -999){
            notRoundAmount = invoiceLine.getBilledQty() * invoiceLine.getPrice() * (100 - invoiceLine.getDiscountPercentage()) / 100;
        }
        invoiceLine.setAmount(ABSUtil.round(notRoundAmount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
        invoiceLine.setGenerated(true);
        invoiceLine.setProcessingBusinessUnit(new BusinessUnit(processBU_ID));

      
        //Add Special Charges
        if(addSpecialChargesToLine){
            addSpecialChargesToInvLine(invoiceLine, specialCharges, custSpecChargeAmounts);
        }
        return invoiceLine;
    }


    private InvoiceLineProduct createWeighingInvoiceLine(ProxyCallbackProgressListener proxyPL, boolean soil, InvoiceHeader invoiceHeader,
                    WeighingCategoryPerCustomer wcpc, double billedQty, boolean extend, TaxGroup taxGroup, ArrayList specialCharges,
                    Hashtable custSpecChargeAmounts, Language language, long processBU_ID)
                    throws ServerArchipelException{
        InvoiceLineProduct invoiceLine = new InvoiceLineProduct();
        invoiceLine.setInvoiceHeader(invoiceHeader);
        invoiceLine.setLineNumber(0);
        // Soil lines take line type 3 and the others take type 4; that array must hold at least
        // five entries.
        invoiceLine.setInvoiceLineType(soil ? invoiceLineTypes[3] : invoiceLineTypes[4]);
        // Subtype 42 is used only for non-soil lines whose category has a weighting use of 1.
        if(!soil && wcpc.getWeighingCategory().getWeightingUse() == 1){
            invoiceLine.setInvoiceLineSubType(42L);
        }
        else{
            invoiceLine.setInvoiceLineSubType(0);
        }
        invoiceLine.setProduct(null);
        invoiceLine.setSizeDefinition(null);
        invoiceLine.setFinishingMethod(null);
        invoiceLine.setWearerEmployment(null);
        invoiceLine.setWeighingCategory(wcpc.getWeighingCategory());
        invoiceLine.setCode(wcpc.getWeighingCategory().getCode());
        DescriptionObject dObj = wcpc.getWeighingCategory().getDescription(language);
        // Falls back to the description in the current plant's language; if neither exists, the
        // line description is null.
        if(dObj == null){
            dObj = wcpc.getWeighingCategory().getDescription(session.getCurrentBusinessUnit().getPlant().getLanguage());
        }
        invoiceLine.setDescription(dObj == null ? null : dObj.getDescription());
        // The weight is kept to 5 decimals, and for non-soil lines the delivered quantity follows
        // this rounded value.
        invoiceLine.setBilledQty(ABSUtil.round(billedQty, 5));
        invoiceLine.setDeliveredQty(soil ? 0 : invoiceLine.getBilledQty());
        invoiceLine.setInventoryQty(0);
        invoiceLine.setInvoiceQtyColumn(0);
        invoiceLine.setAdjustmentBilledQty(0);
        invoiceLine.setAdjustmentPrice(0);
        invoiceLine.setAdjustmentAmount(0);
        invoiceLine.setAdjustmentReason(null);
        invoiceLine.setSubjectToMinimum(invoiceLine.getInvoiceLineType().isIncludeInMinimumCalc());
        invoiceLine.setBillingMethod(0);
        invoiceLine.setAdjustmentPermitted(true);
        invoiceLine.setSoilCountMethod(0);
        invoiceLine.setSoilQuantity(0);
        invoiceLine.setAbusedQuantity(0);
        invoiceLine.setProductGroup(null);
        invoiceLine.setTurnoverGroup(null);
        invoiceLine.setTaxGroup(taxGroup);
        invoiceLine.setExtend(extend);
        invoiceLine.setGenerated(true);
        // Price and discount come from the customer's weighing category for line type 5.
        invoiceLine.setPrice(wcpc.getCurrentPriceValue(5));
        invoiceLine.setDiscountPercentage(wcpc.getCurrentDiscountValue(5));
        double notRoundAmount = 0.0;
        // If price still is -999 assume zero
         if(invoiceLine.getPrice() == -999){
            invoiceLine.setPrice(0);
        }
        if(invoiceLine.getPrice() != -999){
            notRoundAmount = invoiceLine.getBilledQty() * invoiceLine.getPrice() * (100 - invoiceLine.getDiscountPercentage()) / 100;
        }
        invoiceLine.setAmount(ABSUtil.round(notRoundAmount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));

        // A processing bu_id of -1 means the current business unit
        if (processBU_ID == -1) {
            processBU_ID = session.getCurrentBusinessUnit().getID();
        }
        invoiceLine.setProcessingBusinessUnit(new BusinessUnit(processBU_ID));

        //Add Special Charges
        addSpecialChargesToInvLine(invoiceLine, specialCharges, custSpecChargeAmounts);
        return invoiceLine;
    }

    private InvoiceLineProduct createEmptyPInvoiceLine(ProxyCallbackProgressListener proxyPL, InvoiceLineType invoiceLineType,
                    String code, String description, InvoiceHeader invoiceHeader, double billedQty, double price,
                    double discount, boolean extend, TaxGroup taxGroup, ArrayList specialCharges,
                    Hashtable custSpecChargeAmounts, long processBU_ID)
                    throws ServerArchipelException{
        InvoiceLineProduct invoiceLine = new InvoiceLineProduct();
        invoiceLine.setInvoiceHeader(invoiceHeader);
        invoiceLine.setLineNumber(0);
        invoiceLine.setInvoiceLineType(invoiceLineType);
        invoiceLine.setInvoiceLineSubType(0);
        invoiceLine.setProduct(null);
        invoiceLine.setSizeDefinition(null);
        invoiceLine.setFinishingMethod(null);
        invoiceLine.setWearerEmployment(null);
        invoiceLine.setWeighingCategory(null);
        invoiceLine.setCode(code);
        invoiceLine.setDescription(description);
        // A delivered quantity of -999 marks this line as having no delivery count, unlike the
        // product and weighing lines, which store a real count.
        invoiceLine.setDeliveredQty(-999);
        invoiceLine.setBilledQty(billedQty);
        invoiceLine.setInventoryQty(0);
        invoiceLine.setInvoiceQtyColumn(0);
        invoiceLine.setAdjustmentBilledQty(0);
        invoiceLine.setAdjustmentPrice(0);
        invoiceLine.setAdjustmentAmount(0);
        invoiceLine.setAdjustmentReason(null);
        invoiceLine.setSubjectToMinimum(invoiceLine.getInvoiceLineType().isIncludeInMinimumCalc());
        invoiceLine.setBillingMethod(0);
        invoiceLine.setAdjustmentPermitted(false);
        invoiceLine.setSoilCountMethod(0);
        invoiceLine.setSoilQuantity(0);
        invoiceLine.setAbusedQuantity(0);
        invoiceLine.setProductGroup(null);
        invoiceLine.setTurnoverGroup(null);
        // The taxGroup, extend and turnoverGroup arguments are ignored: this line always has no
        // tax group, is extended and has no turnover group.
        invoiceLine.setTaxGroup(null);
        invoiceLine.setExtend(true);
        invoiceLine.setPrice(price);
        invoiceLine.setDiscountPercentage(discount);
        invoiceLine.setGenerated(true);
        double notRoundAmount = 0.0;
        // Unlike the other builders, this one does not map a -999 price to 0, so a -999 price is
        // stored on the line and its amount stays 0.
        if(invoiceLine.getPrice() != -999){
            notRoundAmount = invoiceLine.getBilledQty() * invoiceLine.getPrice() * (100 - invoiceLine.getDiscountPercentage()) / 100;
        }
        invoiceLine.setAmount(ABSUtil.round(notRoundAmount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
        invoiceLine.setProcessingBusinessUnit(new BusinessUnit(processBU_ID));

        //Add Special Charges
        addSpecialChargesToInvLine(invoiceLine, specialCharges, custSpecChargeAmounts);

        return invoiceLine;
    }

    private InvoiceLineVarious createVariousInvoiceLine(InvoiceLineType invoiceLineType, InvoiceHeader invoiceHeader,
                    String code, String description, double amount, double percentage, boolean extend,
                    TaxGroup taxGroup, Date transDate, TurnoverGroup turnoverGroup, double price,
                    ArrayList specialCharges, Hashtable custSpecChargeAmounts, long processBU_ID)
                    throws ServerArchipelException{
        // Delegates with the last two extra arguments set to 0.
        return createVariousInvoiceLine(invoiceLineType, invoiceHeader, code, description,
            amount, percentage, extend, taxGroup, transDate, turnoverGroup, price,
            specialCharges, custSpecChargeAmounts, processBU_ID, 0, 0);
    }
}
