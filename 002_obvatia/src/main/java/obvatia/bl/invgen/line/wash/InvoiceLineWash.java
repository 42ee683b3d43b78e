/*
 * Turns the cost center lines gathered for one price into a single product invoice line, a wash
 * (type 2) or a sale (type 5) depending on the product list line. generateWASHorSALESInvoiceLines
 * first has ccrp process the report lines and ilap the activities at the given price, discount,
 * precision and price factor; the report lines yield the quantity. It then has ccil derive the
 * unrounded amount and passes both to the inherited createProductInvoiceLine. The new line keeps
 * its cost center lines and the first activity's processing business unit, and gets per-unit
 * activities when several units took part. doGenerateDirectLines does nothing, so lines come only
 * from the explicit call.
 */
package obvatia.bl.invgen.line.wash;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * <p>
 * One wash line (type 2) or, for a product that is sold rather than washed, one sales line
 * (type 5) from the cost center lines of one price: the quantity from the cost center report
 * lines, the amount from the cost center invoice lines, the processing business units from the
 * activities. InvoiceLineWashLogorCog makes one per price key.
 **/
@Service
@Scope("prototype")
public class InvoiceLineWash extends AbstractInvoiceLineGenerator
{
    /**
     * Package-private; with the prototype scope each bean lookup yields a fresh instance.
     */
    InvoiceLineWash()
    {
        super(2, 0);
    }

    @Override
    public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException
    {
        // lines generated here with plpc, not by direct generation
    }

    public void generateWASHorSALESInvoiceLines(InvoiceHeader invoiceHeader, InvoiceEntitiesWash iew, ProductListPerCustomer plpc, long processBU_ID,
        boolean createWashNoDelivery, ArrayList costCenterReportLines, ArrayList costCenterInvoiceLines, ArrayList invoicelineActivitiesPerProcBU,
        double price, double discount, String budgetCode) throws ServerArchipelException
    {
        // A product of merchandise type 3, or a list line whose chargeWashesOnlyForCOG is 4, gets
        // a sales line (type 5); every other product gets a wash line (type 2).
        final boolean wash = (plpc.getProduct().getTypeOfMerchandise() != 3) && (plpc.getChargeWashesOnlyForCOG() != 4);
        final int lineType = wash ? 2 : 5;
        // Without that line type in the customer's setup nothing is processed at all, not even the
        // activities.
        if (!custInvGen.isInvoiceLineTypeDefined(lineType))
        {
            return;
        }
        // Zero-quantity lines are still made when zero lines are switched on or the header's
        // document type is 4 or 5.
        final boolean zeroLinesOrRevenue = settingsAndModules.isZeroLines() || (invoiceHeader.getDocumentType() == 4) || (invoiceHeader.getDocumentType() == 5);
        // Two decimals more than the currency's invoice amounts, e.g. 4 for a currency with 2, so
        // the processors work with extra precision.
        int decimals = invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2;
        int priceFactor = plpc.getFinishingMethod().getPriceFactor();

        double quantity = ccrp.processCostCenterReport(costCenterReportLines, price, discount, decimals, priceFactor);
        // The activities are processed before the zero check, so they are already processed even
        // when the method returns on a zero quantity.
        ilap.processInvoiceLineActivitiesPerProc(invoicelineActivitiesPerProcBU, price, discount, decimals, priceFactor);
        if ((quantity == 0) && !zeroLinesOrRevenue)
        {
            return;
        }
        double notRoundedAmount = 0;
        // For this price the amount stays 0 and the invoice lines are not processed, yet the line
        // is still made with its quantity.
        if (price != -999.0) // no charge
        {
            notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoiceLines, price, discount, decimals, priceFactor);
        }
        // The quantity goes in once as a double and once truncated to int, so 2.7 also appears as
        // 2.
        InvoiceLine invLine = createProductInvoiceLine(custInvGen.getInvoiceEntities().getInvoiceLineTypes().get(lineType), invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, discount, quantity, (int) quantity, 0, notRoundedAmount, processBU_ID, 0, budgetCode, plpc, 0, 0);
        if (createWashNoDelivery)
        {
            // Lines for washes without delivery get sub type 46 when isForCompanyEUT holds,
            // otherwise 41.
            invLine.setInvoiceLineSubType(settingsAndModules.isForCompanyEUT() ? 46L : 41L);
        }
        invLine.setAllCostCenterReportLines(costCenterReportLines);
        invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
        if ((invoicelineActivitiesPerProcBU != null) && (!invoicelineActivitiesPerProcBU.isEmpty()))
        {
            // Only the first activity's unit is set on the line; when hasMoreBU reports several,
            // the per-unit activities are attached below as well.
            invLine.setProcessingBusinessUnit(((InvoiceLineActivity) invoicelineActivitiesPerProcBU.get(0)).getProcessingBusinessUnit());
        }
        if (hasMoreBU(invoicelineActivitiesPerProcBU))
        {
            ilap.createInvoiceLineActivitiesPerProcBU(invoicelineActivitiesPerProcBU, invLine);
        }
    }
}
