/*
 * Merges cost center report lines that are grouped per size and then per price key into one
 * price-keyed map. It uses the map of the first size found as the accumulator and passes each
 * later report, with its year and week, through insertOrUpdateCostCenterReportHTBudget from the
 * parent class. The bean is prototype-scoped, so each injection gets a new instance.
 */
package obvatia.bl.invgen.costcenter;

import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.KeyStructure;
import obvatia.bl.billing.ObjectKeyValueForSDL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value = "prototype")
public class CostCenterWashUtilityBean extends CostCenterReportProcess
{
	CostCenterWashUtilityBean()
	{
	}
	
	/**
	 * Expects ObjectKeyValueForSDL keys mapping to HashMaps, which in turn hold KeyStructure keys
	 * mapping to ArrayLists of CostCenterReport.
	 */
	public HashMap	mergeCostCenterReportLines(HashMap costCenterReportLinesPerPricePerSize)
	{
		if (costCenterReportLinesPerPricePerSize == null)
			return (null);
	
		HashMap		costCenterReportLinesPerPriceCummulated = null;
	
		// Loop over the different sizes
		for (Iterator it = costCenterReportLinesPerPricePerSize.keySet().iterator(); it.hasNext(); )
		{
			ObjectKeyValueForSDL	objectKeyValueForSDL = (ObjectKeyValueForSDL )it.next();
			
			// The first size's hashmap is used as the cumulated hashmap
			if (costCenterReportLinesPerPriceCummulated == null)
			{
				// The first non-null inner map itself becomes the result, with no copy made. A
				// null value here leaves the accumulator null, so the next size's map is taken.
				// HashMap order picks which size that is.
				costCenterReportLinesPerPriceCummulated = (HashMap )costCenterReportLinesPerPricePerSize.get(objectKeyValueForSDL);
				continue;
			}
			HashMap				costCenterReportLinesPerPriceS = (HashMap )costCenterReportLinesPerPricePerSize.get(objectKeyValueForSDL);
	
			// Merge all cost center report lines and add to cumulated hashmap
			if (costCenterReportLinesPerPriceS != null)
			{
				for (Iterator itPrice = costCenterReportLinesPerPriceS.keySet().iterator(); itPrice.hasNext(); )
				{
					KeyStructure		key = (KeyStructure )itPrice.next();
				
					Iterator			itCostCenterReport = ((ArrayList )costCenterReportLinesPerPriceS.get(key)).iterator();
					
					while (itCostCenterReport.hasNext())
					{
						CostCenterReport	costCenterReport = (CostCenterReport )itCostCenterReport.next();
						
						// Cost center, year, week, quantity and amount come from each report, and
						// price and budget come from its key. For example, a report filed under a
						// key with price 2.50 is merged at 2.50.
						insertOrUpdateCostCenterReportHTBudget(costCenterReportLinesPerPriceCummulated,
					          						 			costCenterReport.getCostCenter(),
					          						 			costCenterReport.getYear(),
					          						 			costCenterReport.getWeek(),
					          						 			costCenterReport.getQuantity(),
					                                     		costCenterReport.getAmount(),
					                                     		key.getPrice().doubleValue(),
					                                     		key.getBudget());
					}
				}
			}
		}
		
		// Null when the input is empty or holds only null inner maps.
		return (costCenterReportLinesPerPriceCummulated);
	}
}
