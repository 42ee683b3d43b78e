/*
 * doGenerate walks the given wearer inventories and makes one type 2 line for each one that
 * lineBelongToPLPC matches to the list line's product, size and finishing method. Price and
 * discount are the list line's current values, read once before the loop. Size and circulating
 * inventory come from the wearer inventory, and the rest of the line's data comes from the list
 * line. Nothing is made when the list is null or the wash line type is not defined.
 */
package obvatia.bl.invgen.line.wash;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * <p>
 * Washes of leased garments, one wash line per wearer inventory of the product list line: with
 * changes per week (billing method 5) the wearer's changes per week for each week of the invoice
 * period, otherwise the quantity delivered per inventory; at the line's wash price and discount.
 **/
@Service
@Scope("prototype")
public class InvoiceLineWashLease extends AbstractInvoiceLineGenerator
{
    InvoiceLineWashLease()
    {
        super(2, 0);
    }

    @Override
    public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException
    {
        // lines generated here with plpc, not by direct generation
    }

    public void doGenerate(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, ArrayList<WearerInventory> wearerInventories, TaxGroup taxGroup,
        Map<SpecialCharge, Double> custSpecChargeAmounts) throws ServerArchipelException
    {
        if (wearerInventories == null || !custInvGen.isInvoiceLineTypeDefined(2))
        {
            return;
        }
        boolean changesPerWeek = plpc.getBillingMethod() == 5 && plpc.isChangesPerWeek();
        // Inclusive day count: the millisecond difference divided by one day, plus one, so a
        // period that starts and ends on the same day counts 1 day and one spanning 13 days more
        // counts 14.
        long days = (invoiceHeader.getEndDate().getTime() - invoiceHeader.getStartDate().getTime()) / (24L * 60 * 60 * 1000) + 1;
        // Weeks round up: 14 days give 2 weeks, 15 days give 3.
        int weeks = (int) ((days + 6) / 7);
        double price = plpc.getCurrentPriceValue(1);
        double discount = plpc.getCurrentDiscountValue(1);
        for (WearerInventory wearerInventory : wearerInventories)
        {
            if (!iL_UtilityBean.lineBelongToPLPC(plpc, wearerInventory.getProduct(), wearerInventory.getSizeDefinition(), wearerInventory.getFinishingMethod()))
            {
                continue;
            }
            // E.g. 3 changes per week over 3 weeks bills 9; without changes per week the delivered
            // quantity per inventory is used as it stands.
            int quantity = changesPerWeek ? wearerInventory.getChangesPerWeek() * weeks : wearerInventory.getDeliveredQtyPerInventory();
            // Wearers with nothing to bill get no line unless zero lines are switched on.
            if (quantity == 0 && !settingsAndModules.isZeroLines())
            {
                continue;
            }
            InvoiceLineProduct washLine = createProductInvoiceLine(custInvGen.getInvoiceEntities().getInvoiceLineTypes().get(2), invoiceHeader, plpc.getProduct(), wearerInventory.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, discount, quantity, quantity, wearerInventory.getCircInventory(), 0, plpc.getProcessBU_ID(), 0, "", plpc, 0, 0);
            // Ties each line to the wearer's employment, so every wearer keeps a line of their
            // own.
            washLine.setWearerEmployment(wearerInventory.getWearerEmployment());
        }
    }
}
