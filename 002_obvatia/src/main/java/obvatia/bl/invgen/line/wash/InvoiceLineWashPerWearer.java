/*
 * doGenerate takes the delivered quantity of the product list line from the map of amounts. On the
 * COG pass this is the COG delivery; otherwise it is the delivery less the amount to minus. The
 * quantity is truncated to a non-negative whole number. The customer's wearer inventories that
 * match the line are then gathered, and their circulation is summed, using the COG circulation on
 * that pass. The quantity is split into integer shares by that circulation. The amount helper
 * reads the map and treats a missing map or a missing entry as zero.
 */
package obvatia.bl.invgen.line.wash;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator_PLPCbased;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * <p>
 * Washes on wearer level (customers whose garment rent is specified per wearer): the quantity
 * delivered for the product list line, LOG or, on the COG pass (checkCOG 2), COG, is shared among
 * the wearers that hold the product, in proportion to each one's garments in circulation, one wash
 * line per wearer; what the shares leave over goes to the last wearer.
 **/
@Service
@Scope("prototype")
public class InvoiceLineWashPerWearer extends AbstractInvoiceLineGenerator
{
    InvoiceLineWashPerWearer()
    {
        super(2, 0);
    }

    @Override
    public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException
    {
        // lines generated here with plpc, not by direct generation
    }

    public void doGenerate(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, HashMap<AbstractInvoiceLineGenerator_PLPCbased.AMOUNTS, Double> deliveredAmounts,
        ArrayList deliveryNotes, int checkCOG, double price, double discount, TaxGroup taxGroup, Map<SpecialCharge, Double> custSpecChargeAmounts,
        ArrayList specialCharges) throws ServerArchipelException
    {
        if (!custInvGen.isInvoiceLineTypeDefined(2))
        {
            return;
        }
        // Only checkCOG 2 selects the COG pass; every other value is treated as LOG.
        boolean cog = checkCOG == 2;
        double delivered = cog ? amount(deliveredAmounts, AbstractInvoiceLineGenerator_PLPCbased.AMOUNTS.DELIVEREDAMOUNTCOG)
            : amount(deliveredAmounts, AbstractInvoiceLineGenerator_PLPCbased.AMOUNTS.DELIVEREDAMOUNT) - amount(deliveredAmounts, AbstractInvoiceLineGenerator_PLPCbased.AMOUNTS.AMOUNTTOMINUS);
        // Fractions are dropped and negatives become 0, e.g. 12.8 delivered less 3 to minus gives
        // 9.
        int quantityToShare = Math.max(0, (int) delivered);

        ArrayList<WearerInventory> wearerInventories = new ArrayList<WearerInventory>();
        int inCirculation = 0;
        // The wearers come from the customer generator's initial collection, not from a list
        // passed in; a null collection means no wearer matches.
        ArrayList<WearerInventory> all = (ArrayList<WearerInventory>) custInvGen.getInitialCollection(CustomerCollection.WEARERINVENTORIES);
        if (all != null)
        {
            for (WearerInventory wearerInventory : all)
            {
                if (iL_UtilityBean.lineBelongToPLPC(plpc, wearerInventory.getProduct(), wearerInventory.getSizeDefinition(), wearerInventory.getFinishingMethod()))
                {
                    wearerInventories.add(wearerInventory);
                    inCirculation += cog ? wearerInventory.getCircInvCOG() : wearerInventory.getCircInventory();
                }
            }
        }
        // Without matching wearers, or with no garments in circulation, nothing is shared; the
        // zero check also keeps the division below from dividing by zero.
        if (wearerInventories.isEmpty() || inCirculation == 0)
        {
            custInvGen.write_debugMessage(3, "Wash per wearer: no wearer holds " + plpc.getProduct().getCode() + ", " + quantityToShare + " not shared");
            return;
        }
        int shared = 0;
        for (int i = 0; i < wearerInventories.size(); i++)
        {
            WearerInventory wearerInventory = wearerInventories.get(i);
            int held = cog ? wearerInventory.getCircInvCOG() : wearerInventory.getCircInventory();
            // Every wearer but the last gets quantityToShare * held / inCirculation in integer
            // division, rounding down, and the last gets the rest so the shares add up to the
            // whole: 10 over circulations 1, 1 and 1 gives 3, 3 and 4.
            int quantity = (i == wearerInventories.size() - 1) ? quantityToShare - shared : quantityToShare * held / inCirculation;
            shared += quantity;
            // A zero share, such as that of a wearer with no garments in circulation, gets no line
            // unless zero lines are switched on.
            if (quantity == 0 && !settingsAndModules.isZeroLines())
            {
                continue;
            }
            // The wearer's circulation for the pass is passed in the same place where the lease
            // lines pass the circulating inventory.
            InvoiceLineProduct washLine = createProductInvoiceLine(custInvGen.getInvoiceEntities().getInvoiceLineTypes().get(2), invoiceHeader, plpc.getProduct(), wearerInventory.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, discount, quantity, quantity, held, 0, plpc.getProcessBU_ID(), 0, "", plpc, 0, 0);
            washLine.setWearerEmployment(wearerInventory.getWearerEmployment());
            if (cog)
            {
                // Lines of the COG pass are marked with sub type 15.
                washLine.setInvoiceLineSubType(15L);
            }
        }
    }

    private static double amount(HashMap<AbstractInvoiceLineGenerator_PLPCbased.AMOUNTS, Double> deliveredAmounts, AbstractInvoiceLineGenerator_PLPCbased.AMOUNTS name)
    {
        Double value = deliveredAmounts == null ? null : deliveredAmounts.get(name);
        return value == null ? 0D : value.doubleValue();
    }
}
