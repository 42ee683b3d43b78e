/*
 * createWASHorSALESInvoiceLines works through the wash entities in invEntWash, which must be set
 * through setInvEntWash before the call. The steps run in a fixed order. First it flags washes
 * without delivery. Then it enters the on-site inventory or else the packing note lines, then the
 * client delivery note sales, then the free-of-charge deduction. After that, the LOG, COG, heavy
 * soil and free clean charge generators and createSoldLines turn the per-price cost center lines
 * into invoice lines. At the end the COG, heavy soil, free clean change and sold maps are cleared;
 * the LOG maps are left as they are.
 */
package obvatia.bl.invgen.line.wash;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.KeyStructure;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * <p>
 * The wash and sales lines of one product list line in a periodical run: the on-site inventory
 * (washes based on soil) or else the delivery note lines and the client delivery note lines are
 * entered in the cost center lines of the wash entities, less the quantities free of charge when the
 * run checks them, from which the LOG, COG, heavy soil and
 * free clean charge lines are made, and a sales line (type 5) for the washed products sold.
 **/
@Service
@Scope("prototype")
public class InvoiceLineWashPeriodical extends AbstractInvoiceLineGenerator
{
    /**
     * State shared through one call: set from outside, filled by the utility bean's steps, read by
     * the line generators and partly cleared at the end.
     */
    private InvoiceEntitiesWash invEntWash;

    InvoiceLineWashPeriodical()
    {
        super(2, 0);
    }

    @Override
    public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException
    {
        // lines generated here with plpc, not by direct generation
    }

    public InvoiceEntitiesWash getInvEntWash()
    {
        return invEntWash;
    }

    public void setInvEntWash(InvoiceEntitiesWash invEntWash)
    {
        this.invEntWash = invEntWash;
    }

    public void createWASHorSALESInvoiceLines(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc) throws ServerArchipelException
    {
        InvoiceLineWashUtilityBean utilityWash = Main.getBean(InvoiceLineWashUtilityBean.class);
        boolean wash = (plpc.getProduct().getTypeOfMerchandise() != 3) && (plpc.getChargeWashesOnlyForCOG() != 4);
        // Washes without delivery apply only to washed products: with billing method 3 when the
        // OUTSCANNODELIVERY module is present, or with billing method 3 or 4 when isForCompanyEUT
        // holds.
        invEntWash.setCreateWashNoDelivery(wash && plpc.getProduct().getTypeOfMerchandise() != 3
            && ((settingsAndModules.hasModule("OUTSCANNODELIVERY") && plpc.getBillingMethod() == 3)
                || (settingsAndModules.isForCompanyEUT() && (plpc.getBillingMethod() == 3 || plpc.getBillingMethod() == 4))));

        // The on-site inventory is processed first; packing note lines are entered only when the
        // entities do not then report a line as created.
        utilityWash.processOnSiteInvetory(custInvGen, invoiceHeader, plpc, invEntWash.getDeliveryNotes(), invEntWash);
        if (!invEntWash.isInvoiceLineCreated())
        {
            utilityWash.processPackingNoteLinesForWash(custInvGen, invoiceHeader, plpc, invEntWash);
        }
        else
        {
            // the soil counted on site is charged on the line's wash (LOG) line, as its deliveries would be
            invEntWash.setCreateWashLOGLine(plpc.isLOGEnabled());
        }
        // Client delivery note sales are entered on both branches, before any free-of-charge
        // quantities are taken off.
        utilityWash.processSalesLineForCDN(custInvGen, invoiceHeader, plpc, invEntWash);
        if (invEntWash.isCheckFreeOfCharge())
        {
            // Runs only after all quantities are entered, so the deduction sees the soil or
            // delivery lines and the client delivery lines together.
            utilityWash.proceeeFreeOfCharge(custInvGen, plpc, invoiceHeader, invEntWash);
        }

        InvoiceLineWashLogorCog washLogOrCog = Main.getBean(InvoiceLineWashLogorCog.class);
        // Washes without delivery are carried on the LOG line, so that line is generated even when
        // the LOG flag is off.
        if (invEntWash.isCreateWashLOGLine() || invEntWash.isCreateWashNoDelivery())
        {
            washLogOrCog.generateWashLOGLine(invoiceHeader, invEntWash, plpc);
        }
        if (invEntWash.isCreateWashCOGLine())
        {
            washLogOrCog.generateWashCOGLine(invoiceHeader, invEntWash, plpc);
        }
        // Heavy soil and free clean charge lines are only generated when their report maps hold
        // lines.
        if (!invEntWash.getCostCenterReportLinesHeavySoilPerPrice().isEmpty())
        {
            Main.getBean(InvoiceLineWashHeavySoil.class).generateHeavySoil(invoiceHeader, invEntWash, plpc);
        }
        if (!invEntWash.getCostCenterReportLinesFreeCleanChange().isEmpty())
        {
            Main.getBean(InvoiceLineWashFreeCleanCharge.class).generateFreeCleanCharge(invoiceHeader, invEntWash, plpc);
        }
        // Sold lines are made after the wash lines and before the clearing below empties their
        // maps.
        createSoldLines(invoiceHeader, plpc);
        // Cleared after use, so a later call with the same invEntWash starts without these lines.
        invEntWash.getCostCenterReportLinesCOGPerPrice().clear();
        invEntWash.getCostCenterInvoiceLinesCOGPerPrice().clear();
        invEntWash.getInvoicelineActivitiesPerProcBU_COGPerPrice().clear();
        invEntWash.getCostCenterReportLinesHeavySoilPerPrice().clear();
        invEntWash.getCostCenterInvoiceLinesHeavySoilPerPrice().clear();
        invEntWash.getInvoicelineActivitiesPerProcBU_HeavySoilPerPrice().clear();
        invEntWash.getCostCenterReportLinesFreeCleanChange().clear();
        invEntWash.getCostCenterInvoiceLinesFreeCleanChange().clear();
        invEntWash.getInvoicelineActivitiesPerProcBU_FreeCleanChange().clear();
        invEntWash.getCostCenterReportLinesSoldPerPrice().clear();
        invEntWash.getCostCenterInvoiceLinesSoldPerPrice().clear();
        invEntWash.getInvoicelineActivitiesPerProcBU_SoldPerPrice().clear();
    }

    /** The washed products that the customer bought from its deliveries, one sales line per price. */
    private void createSoldLines(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc) throws ServerArchipelException
    {
        // No sales lines are made without sold report lines or when type 5 is not defined for the
        // customer.
        if (invEntWash.getCostCenterReportLinesSoldPerPrice().isEmpty() || !custInvGen.isInvoiceLineTypeDefined(5))
        {
            return;
        }
        int decimals = invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2;
        int priceFactor = plpc.getFinishingMethod().getPriceFactor();
        // One sales line per price key; the invoice lines and activities are fetched under the
        // same key, and the activity list may be null.
        for (KeyStructure key : invEntWash.getCostCenterReportLinesSoldPerPrice().keySet())
        {
            ArrayList costCenterReportLines = invEntWash.getCostCenterReportLinesSoldPerPrice().get(key);
            ArrayList costCenterInvoiceLines = invEntWash.getCostCenterInvoiceLinesSoldPerPrice().get(key);
            ArrayList activities = invEntWash.getInvoicelineActivitiesPerProcBU_SoldPerPrice().get(key);
            double price = key.getPrice();
            // Sold lines always use discount 0; price and budget code both come from the key.
            double quantity = ccrp.processCostCenterReport(costCenterReportLines, price, 0, decimals, priceFactor);
            ilap.processInvoiceLineActivitiesPerProc(activities, price, 0, decimals, priceFactor);
            // Unlike the wash lines, a zero quantity here is always skipped, whatever the
            // zero-lines setting.
            if (quantity == 0)
            {
                continue;
            }
            double notRoundedAmount = 0;
            if (price != -999.0) // no charge
            {
                notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoiceLines, price, 0, decimals, priceFactor);
            }
            // The processing business unit ID comes from invEntWash, not from the list line.
            InvoiceLine salesLine = createProductInvoiceLine(custInvGen.getInvoiceEntities().getInvoiceLineTypes().get(5), invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, 0, quantity, (int) quantity, 0, notRoundedAmount, invEntWash.getProcessBU_ID(), 0, key.getBudget(), plpc, 0, 0);
            salesLine.setAllCostCenterReportLines(costCenterReportLines);
            salesLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
            if ((activities != null) && (!activities.isEmpty()))
            {
                salesLine.setProcessingBusinessUnit(((InvoiceLineActivity) activities.get(0)).getProcessingBusinessUnit());
            }
            // Per-unit activities are attached only when hasMoreBU finds more than one unit,
            // beside the first unit set above.
            if (hasMoreBU(activities))
            {
                ilap.createInvoiceLineActivitiesPerProcBU(activities, salesLine);
            }
        }
    }
}
