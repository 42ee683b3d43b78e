/*
 * Merges cost center invoice lines that are grouped per size and then per price key into one
 * price-keyed map. It takes the map of the first size found as the accumulator. For each later
 * size, it feeds each line, with the price and budget from that line's key, into
 * insertOrUpdateCostCenterInvoiceHTBudget from the parent class. The bean is prototype-scoped, so
 * each lookup from the Spring container gets a new instance.
 */
package obvatia.bl.invgen.costcenter;

import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.KeyStructure;
import obvatia.bl.billing.ObjectKeyValueForSDL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value = "prototype")
public class CostCenterInvoiceWashUtilityBean extends CostCenterInvoiceLineProcess
{
	/**
	 * The outer map must have ObjectKeyValueForSDL keys and HashMap values. Each inner map has
	 * KeyStructure keys and ArrayList values of CostCenterInvoiceLine.
	 */
	public HashMap	mergeCostCenterInvoiceLines(HashMap costCenterInvoiceLinesPerPricePerSize)
	{
		if (costCenterInvoiceLinesPerPricePerSize == null)
			return (null);
	
		HashMap		costCenterInvoiceLinesPerPriceCummulated = null;
	
		// Loop over the different sizes
		for (Iterator it = costCenterInvoiceLinesPerPricePerSize.keySet().iterator(); it.hasNext(); )
		{
			ObjectKeyValueForSDL	objectKeyValueForSDL = (ObjectKeyValueForSDL )it.next();
			
			// The first size's hashmap is used as the cumulated hashmap
			if (costCenterInvoiceLinesPerPriceCummulated == null)
			{
				// The accumulator is the inner map object itself, not a copy. When that value is
				// null, the accumulator stays null and the next size's map is taken instead.
				// HashMap iteration order decides which size comes first.
				costCenterInvoiceLinesPerPriceCummulated = (HashMap )costCenterInvoiceLinesPerPricePerSize.get(objectKeyValueForSDL);
				continue;
			}
			HashMap				costCenterInvoiceLinesPerPriceS = (HashMap )costCenterInvoiceLinesPerPricePerSize.get(objectKeyValueForSDL);
	
			// Merge all costcenterInvoiceDetails and add to cumulated hashmap
			if (costCenterInvoiceLinesPerPriceS != null)
			{
				for (Iterator itPrice = costCenterInvoiceLinesPerPriceS.keySet().iterator(); itPrice.hasNext(); )
				{
					KeyStructure		key = (KeyStructure )itPrice.next();
				
					// Each list is cast straight to ArrayList and iterated, so a null list value
					// fails here.
					Iterator			itCostCenterInvoice = ((ArrayList )costCenterInvoiceLinesPerPriceS.get(key)).iterator();
					
					while (itCostCenterInvoice.hasNext())
					{
						CostCenterInvoiceLine	costCenterInvoiceLine = (CostCenterInvoiceLine )itCostCenterInvoice.next();
						
						// Quantity, amount and delivered quantity come from the line, while price
						// and budget come from the key the line was filed under.
						insertOrUpdateCostCenterInvoiceHTBudget(costCenterInvoiceLinesPerPriceCummulated,
					          						 			costCenterInvoiceLine.getCostCenter(),
					                                     		costCenterInvoiceLine.getQuantity(),
					                                     		costCenterInvoiceLine.getAmount(),
					                                     		key.getPrice().doubleValue(),
					                                     		costCenterInvoiceLine.getDeliveredQuantity(),
					                                     		true,
					                                     		key.getBudget());
					}
				}
			}
		}
		
		// Returns null when the outer map is empty or every inner map is null. With a single size,
		// it returns that size's map unchanged by this loop.
		return (costCenterInvoiceLinesPerPriceCummulated);
	}
}
