/*
 * Creates the extra wash invoice lines with subtype 43 for a customer product, one per price key
 * in the heavy-soil per-price report map of the InvoiceEntitiesWash argument. The same key selects
 * the matching cost center invoice lines and per-processing-unit activities. Quantity is taken
 * from the report lines and the amount from the invoice lines, and both lists stay attached to the
 * resulting line. generateHeavySoil does the work and needs the heavy-soil report map to be
 * non-null, since its keys are iterated without a check.
 */
package obvatia.bl.invgen.line.wash;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.KeyStructure;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * <p>
 * This line creates the EXTRA LINE for Heavy soil/soil
 **/
@Service
@Scope("prototype")
public class InvoiceLineWashHeavySoil extends AbstractInvoiceLineGenerator
{
    /**
     * Registers line type 2 and subtype 43 with the base generator, matching the type fetched and
     * the subtype set when each line is built.
     */
    InvoiceLineWashHeavySoil()
    {
        super(2, 43);
    }

       @Override
    public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException
    {
        // lines generated here with plpc, not by direct generation
    }

    public void generateHeavySoil(InvoiceHeader invoiceHeader, final InvoiceEntitiesWash iew,
        ProductListPerCustomer plpc) throws ServerArchipelException
    {
        final boolean wash = (plpc.getProduct().getTypeOfMerchandise() != 3) && (plpc.getChargeWashesOnlyForCOG() != 4);
        final boolean zeroLines = settingsAndModules.isZeroLines();
        // The zero-lines setting, or document type 4 or 5, lets a price key with a report quantity
        // of 0 still produce a line; otherwise that key is skipped.
        final boolean zeroLinesOrRevenue = zeroLines || (invoiceHeader.getDocumentType() == 4) || (invoiceHeader.getDocumentType() == 5);

        
        custInvGen.write_debugMessage(3, "create HeavySoil Line");
        Iterator ity = iew.getCostCenterReportLinesHeavySoilPerPrice().keySet().iterator();
        while (ity.hasNext()) {
            KeyStructure key = (KeyStructure) ity.next();
            ArrayList costCenterReportLinesHeavySoil = iew.getCostCenterReportLinesHeavySoilPerPrice().get(key);
            ArrayList costCenterInvoiceLinesHeavySoil = iew.getCostCenterInvoiceLinesHeavySoilPerPrice().get(key);
            // Only the activity map is null-checked; when it is absent the activities are null,
            // and the line's processing business unit is not overridden from them.
            ArrayList invoicelineActivitiesPerProcBU_HeavySoil = iew.getInvoicelineActivitiesPerProcBU_HeavySoilPerPrice() != null ? iew.getInvoicelineActivitiesPerProcBU_HeavySoilPerPrice().get(key) : null;
            double price = (double) key.getPrice();

            // Quantity and amount are computed at the currency decimals plus two, for example 4
            // when the currency has 2, while the activities are processed at the currency decimals
            // only.
            double quantity = ccrp.processCostCenterReport(costCenterReportLinesHeavySoil, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());

            ilap.processInvoiceLineActivitiesPerProc(invoicelineActivitiesPerProcBU_HeavySoil, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals(), plpc.getFinishingMethod().getPriceFactor());
            if ((quantity != 0) || zeroLinesOrRevenue)
            {
                double notRoundedAmount = 0;
                // With the -999.0 price the amount stays 0, but the line is still created with its
                // quantity.
                if (price != -999.0) // no charge
                {
                    notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoiceLinesHeavySoil, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
                }
                // create invoice line
                InvoiceLine invLineCOG = createProductInvoiceLine(custInvGen.getInvoiceEntities().getInvoiceLineTypes().get(2), invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, 0, quantity, (int) quantity, 0, notRoundedAmount, iew.getProcessBU_ID(), 0, key.getBudget(), plpc, 0,0);
                // The int count passed when the line was built is the truncated quantity, so 3.5
                // becomes 3.
                invLineCOG.setInvoiceLineSubType(43L);
                invLineCOG.setAllCostCenterReportLines(costCenterReportLinesHeavySoil);
                invLineCOG.setAllCostCenterInvoiceLines(costCenterInvoiceLinesHeavySoil);
                if ((invoicelineActivitiesPerProcBU_HeavySoil != null) && (!invoicelineActivitiesPerProcBU_HeavySoil.isEmpty()))
                {
                    invLineCOG.setProcessingBusinessUnit(((InvoiceLineActivity) invoicelineActivitiesPerProcBU_HeavySoil.get(0)).getProcessingBusinessUnit());
                }
                boolean hasMoreBU = hasMoreBU(invoicelineActivitiesPerProcBU_HeavySoil);
                if (hasMoreBU)
                {
                    ilap.createInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU_HeavySoil, invLineCOG);
                }
            }
        }
    }

}
