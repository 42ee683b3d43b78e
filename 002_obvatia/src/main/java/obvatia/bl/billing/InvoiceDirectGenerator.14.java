package obvatia.bl.billing;

import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericRepairPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.OutOfCirculationHistory;
import obvatia.bl.scan.RepairHistory;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceDirectGenerator extends AbstractInvoiceGenerator_OldMechanism
{
	private ScheduledProcessLogFile logProcessing = null;
	
	private int directInvoiceHandlingCharges;
	private boolean skipRepairLinesAccordingTo_DIRECTINVHANDLINGCHARGES = false;
	
	/**
	 * Creates restocking invoice lines
	 * @param invoiceHeader
	 * @param restockingLines
	 * @param specialCharges
	 * @param custSpecChargeAmounts
	 * @param lastLineNumber
	 * @return lastLineNumber 
	 * @throws ServerArchipelException 
	 */
	private int createRestockingLines(ProxyCallbackProgressListener proxyPL, Customer customer, InvoiceHeader invoiceHeader, ArrayList restockingLines, 
								ArrayList specialCharges, Hashtable custSpecChargeAmounts, int lastLineNumber) throws ServerArchipelException
	{
		showDebugMessage(proxyPL, logProcessing, 2, "Create restocking lines");
		
		if(restockingLines == null || restockingLines.size() == 0)
			return lastLineNumber;
			
		double price = 0, billQty = 0, amount = 0;
		String remark = "";
		InvoiceLine invLine = null;
		OutOfCirculationHistory och;
		BusinessUnit processBU = null;
		IPOPrice poPrice = pdCustomerRestockingFeePrice.getActualPrice(invoiceHeader.getCustomer().getID(), 
				invoiceHeader.getInvoiceDate());
		
		String code, description;
		
		boolean excludeBudgetProtection = hasBudgetProtection && customer.getCustomerBudgetProtection()!=null && customer.getCustomerBudgetProtection().isGarmentSetup();
		ProductListPerCustomer plpc;
		
		Iterator it = restockingLines.iterator();
		
		while(it.hasNext())
		{
			och = (OutOfCirculationHistory)it.next();
			if(processBU == null)
				processBU = och.getProcessBusinessUnit();
			else
			{
				//generate lines per BU
				if(processBU.getID() != och.getProcessBusinessUnit().getID())
				{		
					if(billQty != 0)
					{						
						// The previous business unit's total is written before processBU moves on.
						// Note that billQty and amount are not reset here, so they keep adding
						// across business units.
						price = poPrice == null ? -999.0 : poPrice.getPrice();
						
						code = res.getString("RESTOCK");
						description = res.getString("RESTOCK_DESCR");
						invLine = createVariousInvoiceLine(invoiceLineTypes[12], invoiceHeader, code, description,
								ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), 0, true, null, null, null, price, specialCharges, custSpecChargeAmounts, processBU.getID());
						invLine.setBilledQty(billQty);
						
						lastLineNumber++;
						invLine.setLineNumber(lastLineNumber);
						
						invLine.setInvoiceLineSubType(12);
						
						//put also in invoice header's lines
						invoiceHeader.getInvoiceLines().add(invLine);
					}
					processBU = och.getProcessBusinessUnit();	
				}
			}
			
			// Every record gets the residual value, including records that are not billed. -999.0
			// means no restocking fee price was found, and the amount is then 0.
			och.setResidualValue(poPrice == null ? -999.0 : poPrice.getPrice());
			if(excludeBudgetProtection)
			{				
				plpc = pdProductListPerCustomer.getProductListPerCustomer(invoiceHeader.getInvoiceDate(), customer.getID(),
						och.getProduct().getID(), och.getSizeDefinition().getID(), -1, -1, false);
				
				// Status 3 excludes the item when both the distribution point and the product list
				// entry have garment setup budget protection. getDistribPointBgProtection is not
				// null-checked here.
				if(och.getDistributionPoint()!=null && och.getDistributionPoint().getDistribPointBgProtection().isGarmentSetup() && plpc.getPlpcBudgetProtection() != null && plpc.getPlpcBudgetProtection().isGarmentSetup())
					och.setStatus(3);
			}
			
			//round the amount per line
			och.setAmount(poPrice == null ? 0 : 
				 ABSUtil.round(och.getResidualValue() * och.getQuantity(), invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
			
			showDebugMessage(proxyPL, logProcessing, 3, "Price="+och.getResidualValue()+", QTY="+och.getQuantity()+", STATUS="+och.getStatus());
			// Only records with status 0 count towards the billed quantity and amount.
			if(och.getStatus() == 0)
			{
				amount += och.getAmount();
				billQty+= och.getQuantity();
			}
		}
		
		// The last business unit's line is written after the loop. processBU is non-null here
		// because billQty can only be non-zero after at least one record was read.
		if(billQty!=0)
		{
			price = poPrice == null ? -999.0 : poPrice.getPrice();
			
			code = res.getString("RESTOCK");
			description = res.getString("RESTOCK_DESCR");
			invLine = createVariousInvoiceLine(invoiceLineTypes[12], invoiceHeader, code, description,
					ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), 0, true, null, null, null, price, specialCharges, custSpecChargeAmounts, processBU.getID());
			invLine.setBilledQty(billQty);
			
			lastLineNumber++;
			invLine.setLineNumber(lastLineNumber);
			
			invLine.setInvoiceLineSubType(12);
			
			//put also in invoice header's lines
			invoiceHeader.getInvoiceLines().add(invLine);		}			
		
		return lastLineNumber;
	}
	
	/**
	 * Creates repair invoice lines
	 * @param invoiceHeader
	 * @param repairLines
	 * @param specialCharges
	 * @param custSpecChargeAmounts
	 * @param lastLineNumber
	 * @return lastLineNumber 
	 * @throws ServerArchipelException 
	 */
	private int createRepairInvoiceLines(ProxyCallbackProgressListener proxyPL, Customer customer, InvoiceHeader invoiceHeader, ArrayList repairLines, 
											ArrayList specialCharges, Hashtable custSpecChargeAmounts, int lastLineNumber) throws ServerArchipelException
	{
		
		showDebugMessage(proxyPL, null, 2, "Create REPAIR lines");
		
		if(repairLines == null || repairLines.size() == 0)
			return lastLineNumber;
		
		ArrayList repairPriceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 6, invoiceHeader.getInvoiceDate(), true);
		
		// The first repair seeds the grouping keys, so the first record does not count as a type
		// change.
		RepairHistory rh1 = (RepairHistory)repairLines.get(0);
		WearerEmployment lastWEmp = rh1.getWearerEmployment(); 
		Product lastProduct = rh1.getUniqueItem() != null ? rh1.getUniqueItem().getProduct() : null;
		SizeDefinition lastSize = rh1.getUniqueItem() != null ? rh1.getUniqueItem().getSizeDefinition() : null;
		FinishingMethod lastFM = rh1.getUniqueItem() != null ? rh1.getUniqueItem().getFinishingMethod() : null;
		int lastRepairTypeCategory = rh1.getRepairType().getCategory();
		
		int billQty = 0;
		double amount = 0;
		
		RepairHistory rh = null;
		ArrayList lastRHs = new ArrayList();
		
		//generate repair lines
		int subtypes=1;
		Hashtable repairLinesPerSubtypes = new Hashtable();
		// With variable services the repairs are split into ten subtype lists keyed "0" to "9",
		// and each index becomes the invoice line subtype. Otherwise all repairs go under key "0"
		// as subtype 0.
		if(hasVariableServices){
			subtypes = 10;
			splitRepairLinesPerSubtypes(repairLines, repairLinesPerSubtypes);
		}else{
			subtypes = 1;
			repairLinesPerSubtypes.put(String.valueOf(0), repairLines);
		}
				
		ArrayList repairLinesPerSubType;
		BusinessUnit processBU = null;
		
		boolean excludeBudgetProtection = hasBudgetProtection && customer.getCustomerBudgetProtection()!=null && customer.getCustomerBudgetProtection().isGarmentRepair();
		boolean excludeBP;
		ProductListPerCustomer plpc;
		
		for( int i=0; i<subtypes; i++)
		{			
			repairLinesPerSubType = (ArrayList)repairLinesPerSubtypes.get(String.valueOf(i));
			if(repairLinesPerSubType == null || repairLinesPerSubType.size()<1) continue;
			
			Iterator it = repairLinesPerSubType.iterator();
			while(it.hasNext())
			{
				rh = (RepairHistory)it.next();	
				
				if(processBU == null)
					processBU = rh.getBusinessUnit();
				else
				{
					//generate lines per BU
					if(processBU.getID() != rh.getBusinessUnit().getID())
					{		
						if(billQty > 0)
						{
							int prevLastLineNumber = lastLineNumber;
							lastLineNumber = createRepairLine(proxyPL, customer, invoiceHeader, lastWEmp, lastProduct, lastSize, lastFM, billQty, amount, specialCharges,
									custSpecChargeAmounts, lastLineNumber, i, processBU.getID(), lastRepairTypeCategory);
							
							//no line was created: mark the repair lines as excluded
							if(prevLastLineNumber == lastLineNumber){
								setStatusForLastRHLines(lastRHs, 3);
							}
						}
						processBU = rh.getBusinessUnit();
					}
				}
				
				showDebugMessage(proxyPL, null, 5, "wemp="+(rh.getWearerEmployment() == null ? 0 : rh.getWearerEmployment().getID())
					+", product="+(rh.getUniqueItem() == null || rh.getUniqueItem().getProduct() == null ? 0 : rh.getUniqueItem().getProduct().getID())
					+", size="+(rh.getUniqueItem() == null || rh.getUniqueItem().getSizeDefinition() == null ? 0 : rh.getUniqueItem().getSizeDefinition().getID())
					+", finMeth="+(rh.getUniqueItem() == null || rh.getUniqueItem().getFinishingMethod() == null ? 0 : rh.getUniqueItem().getFinishingMethod().getID())
					+", status="+rh.getStatus());
				// Repairs are grouped by wearer employment, product, size, finishing method and
				// repair type category. A change in any of these closes the current group and
				// starts a new line.
				if(rhTypeChanged(rh, lastWEmp, lastProduct, lastSize, lastFM, lastRepairTypeCategory))
				{
					if(billQty > 0)
					{
						int prevLastLineNumber = lastLineNumber;
						lastLineNumber = createRepairLine(proxyPL, customer, invoiceHeader, lastWEmp, lastProduct, lastSize, lastFM, billQty, amount, specialCharges,
								custSpecChargeAmounts, lastLineNumber, i, processBU.getID(), lastRepairTypeCategory);
						
						//no line was created: mark the repair lines as excluded
						if(prevLastLineNumber == lastLineNumber){
							setStatusForLastRHLines(lastRHs, 3);
						}
					}
					
					lastWEmp = rh.getWearerEmployment();
					lastProduct = rh.getUniqueItem() == null ? null : rh.getUniqueItem().getProduct();
					lastSize = rh.getUniqueItem() == null ? null : rh.getUniqueItem().getSizeDefinition();
					lastFM = rh.getUniqueItem() == null ? null : rh.getUniqueItem().getFinishingMethod();
					lastRepairTypeCategory = rh.getRepairType().getCategory();
					
					
					billQty = 0;
					amount = 0;
					lastRHs.clear();
				}		
				
				GenericRepairPrice currentPrice = pdPrices.findRepairPrice(repairPriceLists, rh.getRepairType(), invoiceHeader.getCustomer(), invoiceHeader.getEndDate());			
				rh.setPricePerMinute(currentPrice == null ? -999.0 : currentPrice.getPricePerMinute());
				rh.setUnitPrice(currentPrice == null ? -999.0 : currentPrice.getPrice());
				// The amount is quantity times (unit price + price per minute * minutes), rounded
				// to the invoice decimals. For example, 2 * (3.00 + 0.50 * 4) = 10.00. With no
				// price found, both prices are set to -999.0 and the amount to 0.
				rh.setAmount(currentPrice == null ? 0.0 : 
					ABSUtil.round(rh.getQuantity() * (rh.getUnitPrice() + rh.getPricePerMinute() * rh.getMinutes()) , invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
								
				showDebugMessage(proxyPL, logProcessing, 3, "PRICE PER MINUTE="+rh.getPricePerMinute()+", PER UNIT="+rh.getUnitPrice()+", MINUTES="+rh.getMinutes());
				excludeBP = false;
				// Budget protection is checked against the current group's product, size and
				// finishing method (the last* values). It needs all three to be present.
				if(excludeBudgetProtection && lastProduct!=null && lastSize!=null && lastFM!=null)
				{				
					plpc = pdProductListPerCustomer.getProductListPerCustomer(invoiceHeader.getInvoiceDate(), customer.getID(),
							lastProduct.getID(), lastSize.getID(), lastFM.getID(), -1, false, true);
					
					if(rh.getDistributionPoint()!=null && rh.getDistributionPoint().getDistribPointBgProtection()!=null && rh.getDistributionPoint().getDistribPointBgProtection().isGarmentRepair() 
							&& plpc!=null && plpc.getPlpcBudgetProtection() != null && plpc.getPlpcBudgetProtection().isGarmentRepair())
						excludeBP = true;
				}
					
				//check if need to exclude repair due to way of billing
				//repairs already excluded are not checked again
				if(rh.getStatus() != 3)
				{
					if(excludeBP){
						rh.setStatus(3);						
					}else if (rh.getRepairType().getCategory() == 1){
						
						if(rh.getUniqueItem() != null && rh.getUniqueItem().isCustomerOwned()){
							//customer owned garment
							if(invoiceHeader.getCustomer().getChargeRepairCog() != 2){
								rh.setStatus(3);
							}
						}else{
							//normal garment
							if(invoiceHeader.getCustomer().getChargeRepairs() != 2){
								rh.setStatus(3);
							}
						}
					}
					else{
						if(invoiceHeader.getCustomer().getVariableServices() != 2){
							rh.setStatus(3);
						}
					}
				}
					
				//do not add repair line if it is already been invoiced
				if(rh.getStatus() == 0){
					amount += rh.getAmount();
					billQty += rh.getQuantity();
					lastRHs.add(rh);
				}
			}		
			
			if(billQty > 0)
			{
				int prevLastLineNumber = lastLineNumber;
				lastLineNumber = createRepairLine(proxyPL, customer, invoiceHeader, lastWEmp, lastProduct, lastSize, lastFM, billQty, amount, specialCharges,
													custSpecChargeAmounts, lastLineNumber, i, processBU.getID(), lastRepairTypeCategory);
				
				//no line was created: mark the repair lines as excluded
				if(prevLastLineNumber == lastLineNumber){
					setStatusForLastRHLines(lastRHs, 3);
				}
				// The totals are reset per subtype only when variable services split the repairs.
				// With a single subtype the loop runs once, so no reset is needed.
				if(hasVariableServices){
					billQty = 0;
					amount = 0;
					lastRHs.clear();
				}
			}
		}
	
	     return lastLineNumber;
	}
	
	/**
	 * Creates one repair invoice line
	 * @param invoiceHeader
	 * @param wemp
	 * @param product
	 * @param sizeDef
	 * @param finMeth
	 * @param billQty
	 * @param amount
	 * @param specialCharges
	 * @param custSpecChargeAmounts
	 * @param lastLineNumber
	 * @param invoiceLineSubtype
	 * @param processBU_ID
	 * @param lastRepairTypeCategory
	 * @return lastLineNumber
	 * @throws ServerArchipelException
	 */
	private int createRepairLine(ProxyCallbackProgressListener proxyPL, Customer customer, InvoiceHeader invoiceHeader, WearerEmployment wemp, Product product, SizeDefinition sizeDef,
			FinishingMethod finMeth, int billQty, double amount, ArrayList specialCharges, Hashtable custSpecChargeAmounts, int lastLineNumber, int invoiceLineSubtype, long processBU_ID, int lastRepairTypeCategory) throws ServerArchipelException
	{
		if(wemp != null)
		{
			try
			{
				pdWearerEmployment.loadRelatedInfo(wemp);			
			}
			catch(Exception e)
			{
				WearerEmploymentLink wempL = new WearerEmploymentLink(wemp.getID());
				pdWearerEmploymentLink.loadInfo(wempL);
				wemp.setWearer(new Wearer());
				wemp.getWearer().setWearerNumber(wempL.getWearerNumber());
				wemp.getWearer().setFullName(wempL.getWearerName());
			}
		}
		
		if(product != null)
		{
			loadProductFromList(product);		
			updateStrDescription(product, customer.getLanguage());
		}
			
		if(sizeDef != null)
		{
			loadSizeDefinitionFromList(sizeDef);
			updateStrDescription(sizeDef, customer.getLanguage());
		}
		
		if(finMeth != null)
		{
			loadFinishingMethodFromList(finMeth);
			updateStrDescription(finMeth, customer.getLanguage());		
			//set the finishing method's price factor to per unit
			finMeth.setPriceFactor(1);
		
		}
		
		//check if there is a plpc 
		ProductListPerCustomer plpc = null;
		if(product!=null && sizeDef!=null && finMeth!=null){
			plpc = pdProductListPerCustomer.getProductListPerCustomer(invoiceHeader.getInvoiceDate(), customer.getID(), product.getID(), sizeDef.getID(), finMeth.getID());		
		}
		
		
		// This field is reset on every call, so only the result for the current line applies.
		skipRepairLinesAccordingTo_DIRECTINVHANDLINGCHARGES = false;
		
		// When both flags apply, the product list entry's billing day is checked if an entry
		// exists, and otherwise the customer's linen billing day. If the invoice date is not a
		// billing day, no line is written.
		if (deliveryDaysUS && directInvoiceHandlingCharges==2){
			if(plpc!=null){
				if(!plpc.isBilledOnDate(invoiceHeader.getInvoiceDate())){
						
					// This message calls getCode on product and sizeDef. A product list entry is
					// only looked up when both are non-null, so they are set whenever this branch
					// runs.
					showWarningMessage(proxyPL, logProcessing, "\t\tCustomer " + invoiceHeader.getCustomer() + ": Product list per customer has no billing day: Product " + product.getCode() + ", Size " +sizeDef.getCode());
					
					skipRepairLinesAccordingTo_DIRECTINVHANDLINGCHARGES = true;
				}
			}
			else{
				
				if(!customer.isBilledLinenOnDate(invoiceHeader.getInvoiceDate())){
					showWarningMessage(proxyPL, logProcessing, "\t\tCustomer " + invoiceHeader.getCustomer() + ":  has no linen billing day: ");
					
					skipRepairLinesAccordingTo_DIRECTINVHANDLINGCHARGES = true;
				}
			}
		}
		
		
		//check if image care of the plpc covers repairs
		boolean hasImageCareForRepair = false;
		if(plpc!=null){
			if(hasImageCare){
				// Image care values 1, 3, 5 and 7 are the ones treated as covering repairs.
				hasImageCareForRepair =  plpc.getImageCare() == 1 || 
						  plpc.getImageCare() == 3 || 
						  plpc.getImageCare() == 5 ||
						  plpc.getImageCare() == 7;
			}
		}
		
		boolean isModificationCharge = lastRepairTypeCategory == 3;
		boolean hasBudgetProtectionForRepair = hasBudgetProtection && customer.getCustomerBudgetProtection()!=null && customer.getCustomerBudgetProtection().isGarmentRepair() 
		&& plpc!=null && plpc.getPlpcBudgetProtection() != null && plpc.getPlpcBudgetProtection().isGarmentRepair()
		&& wemp!=null && (wemp.getDistributionPoint().getDistribPointBgProtection() != null && wemp.getDistributionPoint().getDistribPointBgProtection().isGarmentRepair());
		
		
		// A repair line is written only when the billing-day check did not skip it and the repair
		// is not fully covered: it is billed if image care is off, there is no product list entry,
		// image care does not cover repairs, it is a modification charge, or budget protection for
		// repairs does not apply.
		if(!skipRepairLinesAccordingTo_DIRECTINVHANDLINGCHARGES && (!hasImageCare || plpc==null || !hasImageCareForRepair || isModificationCharge || !hasBudgetProtectionForRepair ) ){
		
			//repairs covered by easy care are billed with zero quantity
			if(hasEasyCare && 
					(customer.getGarmentInsurance() == 1 || 
					customer.getGarmentInsurance() == 3 || 
					customer.getGarmentInsurance() == 5 ||
					customer.getGarmentInsurance() == 7) &&
					ABSUtil.compareSQLDates(customer.getInsuranceStartDate(), invoiceHeader.getInvoiceDate()) <= 0 &&
					plpc!=null && (plpc.getImageCare() == 5 || plpc.getImageCare() == 7
						  || plpc.getImageCare() == 1 || plpc.getImageCare() == 3 ) )
			{
				billQty = 0;
			}		
			
			TaxGroup taxGroup = product == null ? null : getTaxGroup(customer, 2, product.getID());
			showDebugMessage(proxyPL, null, 4, "Create line billQty="+billQty+", amount="+amount);
			InvoiceLineProduct ilp = createProductInvoiceLine(proxyPL, invoiceLineTypes[6], invoiceHeader, product, sizeDef, finMeth, 
						plpc!=null ? plpc.getCustomCode() : null,plpc!=null ? plpc.getCustomDescription() : null, plpc!=null ? plpc.getBillingMethod() : 0,
						0,0,0,0,billQty, 0, true, taxGroup, null, specialCharges, custSpecChargeAmounts, 0.0, false, processBU_ID, plpc);
			
			ilp.setWearerEmployment(wemp);
			ilp.setAmount(ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
				
			this.addSpecialChargesToInvLine(ilp, specialCharges, custSpecChargeAmounts);
	
			lastLineNumber++;
			ilp.setLineNumber(lastLineNumber);
			ilp.setInvoiceLineSubType(invoiceLineSubtype);
			//put also in invoice header's lines
			invoiceHeader.getInvoiceLines().add(ilp);
			
		}

		return lastLineNumber;		
	}
}
