/*
 * Builds the extra wash invoice lines with subtype 44 for one customer product, one line per price
 * key in the free-clean-change report map of the InvoiceEntitiesWash argument. The same key picks
 * the matching cost center invoice lines and per-processing-unit activities. Quantity comes from
 * the report lines and the amount from the invoice lines, both through the inherited ccrp and ccil
 * helpers, and both lists are stored on the new line. Direct generation adds nothing here, so
 * generateFreeCleanCharge is the working entry point. It expects
 * getCostCenterReportLinesFreeCleanChange to return a non-null map, because its keys are iterated
 * without a check.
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
 * This line creates the EXTRA LINE for CCC
 **/
@Service
@Scope("prototype")
public class InvoiceLineWashFreeCleanCharge extends AbstractInvoiceLineGenerator
{
    /**
     * Passes line type 2 and subtype 44 to the base generator, the same values used below when
     * each line is created and tagged.
     */
    InvoiceLineWashFreeCleanCharge()
    {
        super(2, 44);
    }

    @Override
    public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException
    {
        // lines generated here with plpc, not by direct generation
    }

    /**
     * Keys come only from the report map, so a key absent from the invoice or activity maps yields
     * null lists, and these are passed on to the helpers and the line unchanged.
     */
    public void generateFreeCleanCharge(InvoiceHeader invoiceHeader, final InvoiceEntitiesWash iew,
        ProductListPerCustomer plpc) throws ServerArchipelException
    {


        final boolean wash = (plpc.getProduct().getTypeOfMerchandise() != 3) && (plpc.getChargeWashesOnlyForCOG() != 4);
        final boolean zeroLines = settingsAndModules.isZeroLines();
        // Document types 4 and 5 behave like the zero-lines setting: a price key whose report
        // quantity is 0 still gets a line.
        final boolean zeroLinesOrRevenue = zeroLines || (invoiceHeader.getDocumentType() == 4) || (invoiceHeader.getDocumentType() == 5);

        
        custInvGen.write_debugMessage(3, "create FreeCleanChange Line");
        Iterator ity = iew.getCostCenterReportLinesFreeCleanChange().keySet().iterator();
        while (ity.hasNext()) {
            KeyStructure key = (KeyStructure) ity.next();
            ArrayList costCenterReportLinesFreeCleanChange = iew.getCostCenterReportLinesFreeCleanChange().get(key);
            ArrayList costCenterInvoiceLinesFreeCleanChange = iew.getCostCenterInvoiceLinesFreeCleanChange().get(key);
            ArrayList invoicelineActivitiesPerProcBUFreeCleanChange = iew.getInvoicelineActivitiesPerProcBU_FreeCleanChange() != null ? iew.getInvoicelineActivitiesPerProcBU_FreeCleanChange().get(key) : null;
            double price = (double) key.getPrice();

            // Report lines are processed with two more decimals than the invoice currency uses,
            // for example 4 for a currency with 2, while the activities on the next line use the
            // plain currency decimals.
            double quantity = ccrp.processCostCenterReport(costCenterReportLinesFreeCleanChange, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());

            ilap.processInvoiceLineActivitiesPerProc(invoicelineActivitiesPerProcBUFreeCleanChange, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals(), plpc.getFinishingMethod().getPriceFactor());
            if ((quantity != 0) || zeroLinesOrRevenue)
            {
                double notRoundedAmount = 0;
                if (price != -999.0) // no charge
                {
                    notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoiceLinesFreeCleanChange, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
                }
                // create invoice line
                InvoiceLine invLine = createProductInvoiceLine(custInvGen.getInvoiceEntities().getInvoiceLineTypes().get(2), invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, 0, quantity, (int) quantity, 0, notRoundedAmount, iew.getProcessBU_ID(), 0, key.getBudget(), plpc, 0,0);
                // The line just built received the quantity both as a double and cast to int, so a
                // quantity of 2.7 gives a whole count of 2.
                invLine.setInvoiceLineSubType(44L);
                invLine.setAllCostCenterReportLines(costCenterReportLinesFreeCleanChange);
                invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLinesFreeCleanChange);
                if ((invoicelineActivitiesPerProcBUFreeCleanChange != null) && (!invoicelineActivitiesPerProcBUFreeCleanChange.isEmpty()))
                {
                    // The first activity supplies the processing business unit; when hasMoreBU
                    // reports several units, the activities are also handed with the line to
                    // createInvoiceLineActivitiesPerProcBU.
                    invLine.setProcessingBusinessUnit(((InvoiceLineActivity) invoicelineActivitiesPerProcBUFreeCleanChange.get(0)).getProcessingBusinessUnit());
                }
                boolean hasMoreBU = hasMoreBU(invoicelineActivitiesPerProcBUFreeCleanChange);
                if (hasMoreBU)
                {
                    ilap.createInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBUFreeCleanChange, invLine);
                }
            }
        }
    }

}
