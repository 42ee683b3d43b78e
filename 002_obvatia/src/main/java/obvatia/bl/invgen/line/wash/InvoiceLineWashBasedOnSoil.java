/*
 * prepareWashBasedOnSoil records one soil count in two nested maps owned by the caller: the outer
 * maps are keyed by size definition and distribution point, and the inner per-price maps are
 * created on first use. The report line takes the soiled quantity at the inventory date. The
 * invoice line takes it together with the delivered quantity, both at the given price with an
 * empty budget code. The cost center is added once to the caller's list of distinct cost centers.
 * The boolean result lets the caller know that a count was entered.
 */
package obvatia.bl.invgen.line.wash;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.ObjectKeyValueForSDL;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.product.SizeDefinition;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * <p>
 * Washes invoiced on soil counts: the soiled quantity that an on-site inventory counted for a
 * cost center on a date is entered in the wash cost center report and invoice lines of the size
 * and distribution point at the wash price of that date, the delivered quantity beside it. The
 * wash LOG line is then made from these lines as from delivered quantities.
 **/
@Service
@Scope("prototype")
public class InvoiceLineWashBasedOnSoil
{
    /**
     * Both processors are looked up through Main.getBean once per instance, when the instance is
     * built.
     */
    private CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
    private CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);

    /**
     * @return whether a soiled quantity was entered, so that the wash line is based on soil
     */
    public boolean prepareWashBasedOnSoil(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, InvoiceHeader invoiceHeader, CostCenter costCenter,
        ProductListPerCustomer plpc, DistributionPoint distributionPoint, int qtySoiled, int deliveredQty, SizeDefinition sizeDefinition,
        HashMap costCenterReportLinesPerPricePerSize, HashMap costCenterInvoiceLinesPerPricePerSize, Date inventoryDate, double price,
        ArrayList distinctCostCenters)
    {
        // A zero count enters nothing and leaves the maps and the cost center list untouched; a
        // negative count is not stopped here and is entered.
        if (qtySoiled == 0)
        {
            return false;
        }
        customerInvoiceGenerator.write_debugMessage(4, "wash based on soil: costCenter=" + costCenter.getID() + ", date=" + inventoryDate + ", QTY soiled=" + qtySoiled + ", QTY delivered=" + deliveredQty + ", price=" + price);
        // One key built from size definition and distribution point serves both outer maps.
        ObjectKeyValueForSDL objectKeyValueForSDL = new ObjectKeyValueForSDL(sizeDefinition, distributionPoint);
        HashMap costCenterReportLinesPerPrice = (HashMap) costCenterReportLinesPerPricePerSize.get(objectKeyValueForSDL);
        if (costCenterReportLinesPerPrice == null)
        {
            costCenterReportLinesPerPrice = new HashMap();
        }
        HashMap costCenterInvoiceLinesPerPrice = (HashMap) costCenterInvoiceLinesPerPricePerSize.get(objectKeyValueForSDL);
        if (costCenterInvoiceLinesPerPrice == null)
        {
            costCenterInvoiceLinesPerPrice = new HashMap();
        }
        // Both calls add to or update the inner per-price maps in place, the invoice line taking
        // the delivered quantity beside the soiled one.
        ccrp.insertOrUpdateCostCenterReportHTBudgetPrice(costCenterReportLinesPerPrice, costCenter, inventoryDate, qtySoiled, price, "");
        ccil.insertOrUpdateCostCenterInvoiceHTBudget(costCenterInvoiceLinesPerPrice, costCenter, qtySoiled, price, deliveredQty, true, false, 0.0, "");
        // Putting the inner maps back is needed for the ones created above; for maps that were
        // already there it puts the same object again.
        costCenterReportLinesPerPricePerSize.put(objectKeyValueForSDL, costCenterReportLinesPerPrice);
        costCenterInvoiceLinesPerPricePerSize.put(objectKeyValueForSDL, costCenterInvoiceLinesPerPrice);
        // A null list is allowed and simply skipped; the contains check keeps each cost center in
        // the list only once.
        if (distinctCostCenters != null && !distinctCostCenters.contains(costCenter))
        {
            distinctCostCenters.add(costCenter);
        }
        return true;
    }
}
