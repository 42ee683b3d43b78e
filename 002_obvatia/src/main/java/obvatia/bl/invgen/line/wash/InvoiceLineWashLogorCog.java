/*
 * Produces wash invoice lines of line type 2 for a customer product in three ways. doGenerate
 * builds a single US-style line from recalculated delivered amounts and appends it to the header
 * itself. generateWashCOGLine turns the COG per-price cost center maps of an InvoiceEntitiesWash
 * into one line per price key with subtype 15, 41 or 46. generateWashLOGLine merges the
 * per-price-per-size maps, may remove free-of-charge quantities, and passes each price key to an
 * InvoiceLineWash bean, which creates the wash or sales lines.
 */
package obvatia.bl.invgen.line.wash;

import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.KeyStructure;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceWashUtilityBean;
import obvatia.bl.invgen.costcenter.CostCenterWashUtilityBean;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator_PLPCbased;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * <p>
 * This class creates the LOGOR and COG wash invoice lines
 * </P>
 **/
@Service
@Scope("prototype")
public class InvoiceLineWashLogorCog extends AbstractInvoiceLineGenerator
{
    /**
     * Passes line type 2 and subtype 0 to the base generator; the COG lines get their subtype set
     * explicitly below.
     */
    InvoiceLineWashLogorCog()
    {

        super(2, 0);
    }

    @Override
    public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException
    {
        // lines generated here with plpc, not by direct generation
    }

    /**
     * <p>
     * Generation of the order of logor for US customer. no COG and wash sale line - the entries will be generated as wash line with subtype specific
     */
    public void doGenerate(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, HashMap<AbstractInvoiceLineGenerator_PLPCbased.AMOUNTS, Double> deliveredAmounts, ArrayList deliveryNotes, double price, double discount, TaxGroup taxGroup, ArrayList specialCharges, Map<SpecialCharge, Double> custSpecChargeAmounts, boolean isCOG) throws ServerArchipelException
    {
       
        // The same type index 2 is later fetched from invoiceEntities for the new line, so nothing
        // is produced without it.
        if (!custInvGen.isInvoiceLineTypeDefined(2))
        {
            return;
        }

        // The deliveredAmounts argument is overwritten with amounts recalculated from the delivery
        // notes for this product, so the caller's map is never read.
        deliveredAmounts = invoiceEntities.getCalculatedAmounts_perPLPC(custInvGen, deliveryNotes, plpc);
        double deliveredAmount = deliveredAmounts.get(AbstractInvoiceLineGenerator_PLPCbased.AMOUNTS.DELIVEREDAMOUNT);
        double deliveredAmountCOG = deliveredAmounts.get(AbstractInvoiceLineGenerator_PLPCbased.AMOUNTS.DELIVEREDAMOUNTCOG);
        double amountToMinus = deliveredAmounts.get(AbstractInvoiceLineGenerator_PLPCbased.AMOUNTS.AMOUNTTOMINUS);
        // The conditional binds looser than the subtraction: COG uses deliveredAmountCOG alone,
        // and otherwise amountToMinus is subtracted from deliveredAmount. The int cast truncates,
        // so 7.8 - 1 = 6.8 gives 6, and 10 - 12 = -2 is clamped to 0 below.
        int billQuantity = (int) (isCOG ? deliveredAmountCOG : deliveredAmount - amountToMinus);
        if (billQuantity < 0)
        {
            billQuantity = 0;
        }
       
 
        // for LOGOR - special treatement
        InvoiceLineProduct washInvoiceLine = createProductInvoiceLineUS(invoiceEntities.getInvoiceLineTypes().get(2), invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, discount, (!isCOG ? deliveredAmount : deliveredAmountCOG), billQuantity, 0, (settingsAndModules.isDeliveryDaysUS() ? true : invoiceHeader.getCustomer().getPaymentMethod() == 1), taxGroup, null, PersistentObject.union(specialCharges, (ArrayList) invoiceEntities.getInvLineTypeCustSpecCharges(invoiceHeader.getCustomer()).get(2)), custSpecChargeAmounts, plpc.getCurrentPriceValue(3), true, plpc.getProcessBU_ID(), plpc, false);
       
        // The line just built takes the raw delivered amount as its quantity and billQuantity as
        // its count. Its boolean flag is true whenever the US delivery days setting is on, and
        // otherwise only for customers with payment method 1. Its special charges are the passed
        // list united with the customer's special charges for line type 2.
        washInvoiceLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
        
        // Unlike the other two methods, this one appends its line to the header's invoice lines
        // explicitly.
        invoiceHeader.getInvoiceLines().add(washInvoiceLine);
       
        
        
    }// do generate

    /**
     * This method will calculate the line for charging specific article
     *
     */
    public void generateWashCOGLine(InvoiceHeader invoiceHeader, final InvoiceEntitiesWash iew, ProductListPerCustomer plpc) throws ServerArchipelException
    {

        // A null or empty COG report map ends the method before any discount is read.
        if (iew.getCostCenterReportLinesCOGPerPrice() == null || iew.getCostCenterReportLinesCOGPerPrice().isEmpty())
        {
            return;
        }
        final boolean wash = ((plpc.getProduct().getTypeOfMerchandise() != 3) && (plpc.getChargeWashesOnlyForCOG() != 4));
        boolean isNETPRICEONINVOICE = settingsAndModules.isNETPRICEONINVOICE();

        boolean isCustomerEUT = settingsAndModules.isForCompanyEUT();
        // The discount is read once for all keys, with index 1 for wash merchandise and index 4
        // otherwise.
        double discount = plpc.getCurrentDiscountValue(wash ? 1 : 4);
        Iterator ity = iew.getCostCenterReportLinesCOGPerPrice().keySet().iterator();
        while (ity.hasNext()) {
            KeyStructure key = (KeyStructure) ity.next();
            ArrayList costCenterReportLinesCOG = iew.getCostCenterReportLinesCOGPerPrice().get(key);
            ArrayList costCenterInvoiceLinesCOG = iew.getCostCenterInvoiceLinesCOGPerPrice().get(key);
            ArrayList invoicelineActivitiesPerProcBU_COG = iew.getInvoicelineActivitiesPerProcBU_COGPerPrice() != null ? iew.getInvoicelineActivitiesPerProcBU_COGPerPrice().get(key) : null;
            double price = (double) key.getPrice();
            double discount1 = discount;

            // When net prices are shown on the invoice, a wash price other than the -999.0
            // no-charge marker is replaced by its net price, computed with the customer currency
            // decimals. The helpers below then receive a discount of 0.
            if (isNETPRICEONINVOICE && wash & price != -999.0)
            {
                price = getNETPrice(price, discount, invoiceHeader.getCustomer().getCurrency().getDecimals());
                discount1 = 0.0f;
            }
            double quantityCOG = ccrp.processCostCenterReport(costCenterReportLinesCOG, price, discount1, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
            // Unlike the heavy soil and free clean change generators, activities here are
            // processed with the same extra two decimals as the report lines.
            ilap.processInvoiceLineActivitiesPerProc(invoicelineActivitiesPerProcBU_COG, price, discount1, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());

            // There is no zero-lines exception here, so a price key with a COG quantity of 0
            // produces no line.
            if (quantityCOG != 0)
            {
                double notRoundedAmount = 0;
                if (price != -999.0) // no charge
                {
                    notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoiceLinesCOG, price, discount1, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
                }
                // create COG line
                InvoiceLine invLineCOG = createProductInvoiceLine(custInvGen.getInvoiceEntities().getInvoiceLineTypes().get(2), invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, discount1, quantityCOG, (int) quantityCOG, 0, notRoundedAmount, iew.getProcessBU_ID(), 0, key.getBudget(), plpc, 0,0);
                // With createWashNoDelivery the subtype is 46 when isForCompanyEUT is set and 41
                // otherwise; without it, the subtype is 15.
                if (iew.isCreateWashNoDelivery())
                {
                    if (isCustomerEUT)
                    {
                        invLineCOG.setInvoiceLineSubType(46L);
                    }
                    else
                    invLineCOG.setInvoiceLineSubType(41L);
                }
                else
                invLineCOG.setInvoiceLineSubType(15L);

                invLineCOG.setAllCostCenterReportLines(costCenterReportLinesCOG);
                invLineCOG.setAllCostCenterInvoiceLines(costCenterInvoiceLinesCOG);

                if ((invoicelineActivitiesPerProcBU_COG != null) && (!invoicelineActivitiesPerProcBU_COG.isEmpty()))
                {
                    invLineCOG.setProcessingBusinessUnit(((InvoiceLineActivity) invoicelineActivitiesPerProcBU_COG.get(0)).getProcessingBusinessUnit());
                }

                // When several processing units are found, the activities are also handed with the
                // line to createInvoiceLineActivitiesPerProcBU; with one unit, only the unit set
                // above applies.
                boolean hasMoreBU = hasMoreBU(invoicelineActivitiesPerProcBU_COG);
                if (hasMoreBU)
                {
                    ilap.createInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU_COG, invLineCOG);
                }
            }
        }
    }
 /**
     * This method will calculate the line for charging specific article, Wash and SAles together. Only Wash subtype.
     *
     */
    public void generateWashLOGLine(InvoiceHeader invoiceHeader, final InvoiceEntitiesWash iew, ProductListPerCustomer plpc) throws ServerArchipelException
    {
        final boolean wash = ((plpc.getProduct().getTypeOfMerchandise() != 3) && (plpc.getChargeWashesOnlyForCOG() != 4));
        final boolean createWashNoDelivery = iew.isCreateWashNoDelivery();
       
        boolean isNETPRICEONINVOICE = settingsAndModules.isNETPRICEONINVOICE();
         
        // These local helpers come from Main.getBean and hide the inherited ccrp and ccil within
        // this method, while ilap is still the inherited one.
        CostCenterWashUtilityBean ccrp = Main.getBean(CostCenterWashUtilityBean.class);
        CostCenterInvoiceWashUtilityBean ccil = Main.getBean(CostCenterInvoiceWashUtilityBean.class);
      
        // The three per-price-per-size maps are merged into single maps whose KeyStructure keys
        // drive the loop below.
        HashMap costCenterReportLinesPerPriceCummulated = ccrp.mergeCostCenterReportLines(iew.getCostCenterReportLinesPerPricePerSize());
        HashMap costCenterInvoiceLinesPerPriceCummulated = ccil.mergeCostCenterInvoiceLines(iew.getCostCenterInvoiceLinesPerPricePerSize());
        HashMap invoicelineActivitiesPerProcBU_PerPriceCummulated = ilap.mergeInvoiceLineActivitiesLines(iew.getInvoicelineActivitiesPerProcBU_PerPricePerSize());
        
        boolean isCreateWashNOdelivery = iew.isCreateWashNoDelivery();
        // The LOG cost center state on iew is reset after the merge and before the empty check, so
        // it is reset even when the method returns without lines.
        iew.resetCostCenterLOG();
        if (costCenterReportLinesPerPriceCummulated == null || costCenterReportLinesPerPriceCummulated.isEmpty())
        {
            return;
        }
        // remove quantity per week here
        if ((invoiceHeader.getInvoiceType() == 1) && (!isCreateWashNOdelivery) && (invoiceHeader.getCustomer().getSplitInvoices() != 2) && (!custInvGen.getSettingOrModule().isFreeOfChargeInCplPerDate())) // !split invoices
        {
            // Free quantities are only removed for invoice type 1 without wash-no-delivery, for
            // customers whose split-invoice value is not 2, and with the free-of-charge-per-date
            // setting off. Inside that, removal needs a positive free quantity with frequency 0.
            if ((plpc.getQtyFreeOfCharge() > 0) && (plpc.getFreeQtyFrequency() == 0)) // free of charge CO/CCC will be charged through cost centers - needs to remove them
            {
                // All three merged maps are passed in one call together with plpc's free quantity.
                ccrp.removeQuantityPerWeek(costCenterReportLinesPerPriceCummulated, costCenterInvoiceLinesPerPriceCummulated, invoicelineActivitiesPerProcBU_PerPriceCummulated, plpc.getQtyFreeOfCharge());
            }
        }

        Iterator itx = costCenterReportLinesPerPriceCummulated.keySet().iterator();
        while (itx.hasNext()) {
            KeyStructure key = (KeyStructure) itx.next();
            ArrayList costCenterReportLines = (ArrayList) costCenterReportLinesPerPriceCummulated.get(key);
            ArrayList costCenterInvoiceLines = (ArrayList) costCenterInvoiceLinesPerPriceCummulated.get(key);
            ArrayList invoicelineActivitiesPerProcBU = (ArrayList) (invoicelineActivitiesPerProcBU_PerPriceCummulated != null ? invoicelineActivitiesPerProcBU_PerPriceCummulated.get(key) : null);
            // A key needs both report and invoice lines, so keys missing either are skipped, while
            // missing activities are passed on as null.
            if (costCenterReportLines == null || costCenterInvoiceLines == null)
            {
                continue;
            }
            double price = (double) key.getPrice();
            // The discount uses the same index rule as the COG method; with net prices the wash
            // price is converted and the discount passed on becomes 0.
            double discount = plpc.getCurrentDiscountValue(wash ? 1 : 4);
            double discount1 = discount;

            if (isNETPRICEONINVOICE && wash &&  price != -999.0)
            {
                price = getNETPrice(price, discount, invoiceHeader.getCustomer().getCurrency().getDecimals());
                discount1 = 0.0f;
            }
            // An InvoiceLineWash bean is requested for every price key and receives the possibly
            // net price, the matching discount and the key's budget.
            InvoiceLineWash ilWash = Main.getBean(InvoiceLineWash.class);
            ilWash.generateWASHorSALESInvoiceLines(invoiceHeader, iew, plpc, iew.getProcessBU_ID(), createWashNoDelivery, costCenterReportLines, costCenterInvoiceLines, invoicelineActivitiesPerProcBU, price, discount1, key.getBudget());
         
        }
       
        // The merged maps are emptied and dropped once every key has been handed on.
        costCenterReportLinesPerPriceCummulated.clear();
        costCenterReportLinesPerPriceCummulated = null;
        costCenterInvoiceLinesPerPriceCummulated.clear();
        costCenterInvoiceLinesPerPriceCummulated = null;

    }
   }
