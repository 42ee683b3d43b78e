package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericWashPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.DeliveryScan;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceDirectGenerator extends AbstractInvoiceGenerator_OldMechanism {

	private ScheduledProcessLogFile logProcessing = null;
	private int directInvoiceHandlingCharges;
	private boolean skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm = false;
	private boolean skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Linen = false;

	/**
	 * Adds one loss-charge line for an unreturned item and returns the updated last line number,
	 * which is unchanged when no line is created.
	 */
	private int addLossChargeInvoiceLine(ProxyCallbackProgressListener proxyPL, Customer customer, ProductListPerCustomer plpc, WearerInventory wInventory, int billQuantity, java.sql.Date dateInactive, InvoiceHeader invoiceHeader,
			int lastLineNumber, TaxGroup taxGroup, ArrayList specialCharges, Hashtable custSpecChargeAmounts, ArrayList[] invLineTypeCustSpecCharges, long invoiceLineSubType, boolean useDepreciation, double percentage)
			throws ServerArchipelException {
		double price = plpc.getCurrentPriceValue(3);
		//Unter bestimmten Umstaenden soll der Preis halbiert werden
		if (price != -999.00 && invoiceLineSubType != 0 && reduceReplacementPrice(wInventory))
			price = price / 2;
		
		// Depreciation keeps only the given percentage, e.g. 40 on a price of 25.00 gives 10.00.
		// This runs after halving, so both can apply.
		if (useDepreciation)
			price = percentage * price / 100;
		
		// With warnLossPeriod 1 the count starts the day after deactivation, so 7 days span one
		// week only from the following day.
		if (warnLossPeriod==1)
			dateInactive = ABSUtil.getDatePlusDays(dateInactive, 1);
		
		// Whole weeks since the item went inactive, truncated; 20 days gives 2 weeks. The line is
		// extended only once this reaches weeksWarnLossCharge.
		int noOfWeeks = ABSUtil.getNoDaysInBetween(dateInactive, invoiceHeader.getInvoiceDate()) / 7;
		boolean extend = (noOfWeeks >= weeksWarnLossCharge);
		if (extend)
		{
			// For US delivery days, extend depends on directInvoiceHandlingCharges: 0 always
			// extends, 1 extends only for merchandise type 1 or 2 whose skip flag is clear, 2
			// extends only if the product is billed on the invoice date. Otherwise only payment
			// method 1 extends.
			extend = deliveryDaysUS ? (directInvoiceHandlingCharges == 0
				|| (directInvoiceHandlingCharges == 1 && (
						(plpc.getProduct().getTypeOfMerchandise() == 1 && !skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Linen)
						|| (plpc.getProduct().getTypeOfMerchandise() == 2 && !skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm)))
				|| (directInvoiceHandlingCharges == 2 && plpc.isBilledOnDate(invoiceHeader.getInvoiceDate())))
				: (customer.getPaymentMethod() == 1);
		}
		
		// The line is built unless a utilisation-correction date exists on or before the invoice
		// date; the second null test is redundant because the first branch already covers null.
		if (plpc.getDateUtilCorrection() == null
				|| !(plpc.getDateUtilCorrection() != null && ABSUtil.compareSQLDates(plpc.getDateUtilCorrection(), invoiceHeader.getInvoiceDate()) <= 0))
		{
			if (price == -999)
				showWarningMessage(proxyPL, logProcessing,
						"\t\tCustomer " + customer.getNumber() + ": Loss charges price not found for : Product " + plpc.getProduct().getCode() + ", Size " + plpc.getSizeDefinition().getCode() + ", Finishing Method " + plpc.getFinishingMethod().getCode() + ", Bill Quantity " + billQuantity);

			if (wInventory != null)
			{
				loadSizeDefinitionFromList(wInventory.getSizeDefinition());
				updateStrDescription(wInventory.getSizeDefinition(), customer.getLanguage());
			}

			// Easy-care insurance types 2, 3, 6 and 7 that started by the invoice date zero the
			// quantity, but the line is still written so the loss stays documented.
			boolean chargeZeroAmountForEasyCare = hasEasyCare && (customer.getGarmentInsurance() == 2 || customer.getGarmentInsurance() == 3 || customer.getGarmentInsurance() == 7 || customer.getGarmentInsurance() == 6)
					&& ABSUtil.compareSQLDates(customer.getInsuranceStartDate(), invoiceHeader.getInvoiceDate()) <= 0
					&& (plpc != null && (
							plpc.getImageCare() == 2 || plpc.getImageCare() == 3
							|| plpc.getImageCare() == 6 || plpc.getImageCare() == 7));
			
			//Bei Easy-Care-Anspruch wird die Loss-Charge-Rechnungszeile mit Menge 0 verrechnet
			if (chargeZeroAmountForEasyCare)
				billQuantity = 0;
				
			
			showDebugMessage(proxyPL, logProcessing, 4, "Create loss charge invoice line: Product=" + plpc.getProduct().getCode() + ", SizeDef=" + plpc.getSizeDefinition().getCode() + ", FinMeth="
					+ plpc.getFinishingMethod().getCode() + ", BilledQty=" + billQuantity + ", Price=" + price + ", InvoiceLineSubType= " + invoiceLineSubType);

			InvoiceLineProduct lossInvoiceLine = this.createProductInvoiceLine(proxyPL, this.invoiceLineTypes[9], invoiceHeader, plpc.getProduct(),
					wInventory == null ? plpc.getSizeDefinition() : wInventory.getSizeDefinition(), plpc.getFinishingMethod(),
					plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price,
					0, 0, billQuantity, billQuantity, extend, taxGroup,
					null, PersistentObject.union(specialCharges, invLineTypeCustSpecCharges[9]), custSpecChargeAmounts, plpc.getCurrentPriceValue(3),
					plpc.getProcessBU_ID(), plpc);

			if (extend)
				lossInvoiceLine.setRemark(res.getString("msgUnreturnedMerch"));
			else
				lossInvoiceLine.setRemark(res.getString("msgLossChargesBilledIn") + " " + (weeksWarnLossCharge - noOfWeeks) + " " + res.getString("msgWeeks"));
			// Clamped at zero so lines already past the warning period never show negative weeks
			// remaining.
			lossInvoiceLine.setLossWeeksToGo(Math.max(weeksWarnLossCharge - noOfWeeks, 0));
			lossInvoiceLine.setParentInvoiceLineType(invoiceLineTypes[1]);
			lossInvoiceLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
			lastLineNumber = lastLineNumber + 1;
			lossInvoiceLine.setLineNumber(lastLineNumber);

			lossInvoiceLine.setInvoiceLineSubType(invoiceLineSubType);

			if (wInventory != null)
			{
				if (wInventory.getWearerEmployment() != null)
					pdWearerEmploymentLink.loadRelatedInfoForInvoice(wInventory.getWearerEmployment());

				lossInvoiceLine.setWearerEmployment(wInventory.getWearerEmployment());
				// Only extended lines are linked back to the inventory; a warning-only line leaves
				// it free for a later charge.
				if (extend)
					wInventory.setLossChargeInvoiceLine(lossInvoiceLine);
			}

			invoiceHeader.getInvoiceLines().add(lossInvoiceLine);
		}
		
		return lastLineNumber;
	}

	/**
	 * Splits a wash charge into one line per delivery scan, then bills any quantity the scans did
	 * not cover on one summary line. checkCOG 1 takes only scans without charge washing, 2 only
	 * those with it (subtype 15), and 0 takes all.
	 */
	private int createWashInvLinesPerWearer(ProxyCallbackProgressListener proxyPL, InvoiceLineType invoiceLineType, InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, double price, double discount,
			int deliveredQty, int billedQty, boolean extend, TaxGroup taxGroup, ArrayList specialCharges, Hashtable custSpecChargeAmounts, ArrayList deliveryScansForWash, int lastLineNumber, int checkCOG)
			throws ServerArchipelException
	{
		if (deliveryScansForWash != null && deliveryScansForWash.size() != 0)
		{
			// Only with checkCOG 0 are neighbouring scans of the same wearer and article whose
			// charge-washing flags differ merged, since both kinds go on the same line there.
			if (checkCOG == 0)
			{
				//Aufeinanderfolgende Scans desselben Wearers/Artikels mit unterschiedlichem ChargeWashing zusammenfassen
				Iterator it2 = deliveryScansForWash.iterator();
				DeliveryScan ds2 = null;
				DeliveryScan ds1;
				Product product;
				SizeDefinition sizeDef;
				FinishingMethod finMethod;
				boolean found = false;
				
				while (it2.hasNext())
				{
					ds1 = (DeliveryScan) it2.next();
					product = new Product(ds1.getProductLink().getID());
					sizeDef = new SizeDefinition(ds1.getSizeDefinitionLink().getID());
					finMethod = new FinishingMethod(ds1.getFinishingMethod().getID());
					
					if (lineBelongToPLPC(plpc, product, sizeDef, finMethod))
					{
						if (ds2 != null
							    && ds2.getProductLink().getID() == ds1.getProductLink().getID()
							    && ds2.getSizeDefinitionLink().getID() == ds1.getSizeDefinitionLink().getID()
							    && ds2.getFinishingMethod().getID() == ds1.getFinishingMethod().getID()
							    && ds2.getWearerEmploymentLink().getID() == ds1.getWearerEmploymentLink().getID()
							    && ds2.isChargeWashing() != ds1.isChargeWashing())
						{
							ds2.setTotalNumberOfPieces(ds1.getTotalNumberOfPieces() + ds2.getTotalNumberOfPieces());
							it2.remove();
							// Reset after a merge so the merged scan is not merged again with a
							// third scan.
							ds2 = null;
						}
				
						if (ds2 == null)
							ds2 = ds1;
					}
				}
			}
			
			Iterator itDel = deliveryScansForWash.iterator();
			DeliveryScan ds = null;
			Product product;
			SizeDefinition sizeDef;
			FinishingMethod finMethod;
			
			// Stops once the billed quantity is used up; scans left over stay in the list for
			// later calls.
			while (itDel.hasNext() && billedQty > 0)
			{
				ds = (DeliveryScan) itDel.next();
				product = new Product(ds.getProductLink().getID());
				sizeDef = new SizeDefinition(ds.getSizeDefinitionLink().getID());
				finMethod = new FinishingMethod(ds.getFinishingMethod().getID());
	
				if (lineBelongToPLPC(plpc, product, sizeDef, finMethod) 
					&& ((checkCOG == 1 && !ds.isChargeWashing()) || (checkCOG == 2 && ds.isChargeWashing()) || checkCOG == 0))
				{
					InvoiceLineProduct washInvoiceLine = this.createProductInvoiceLine(proxyPL, invoiceLineType, invoiceHeader, plpc.getProduct(), ds.getSizeDefinitionLink().getSizeDefinition(), plpc
							.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, discount, ds.getTotalNumberOfPieces(),
							ds.getTotalNumberOfPieces(), 0, extend, taxGroup, null, specialCharges, custSpecChargeAmounts, plpc.getCurrentPriceValue(3), plpc.getProcessBU_ID(), plpc);
	
					lastLineNumber = lastLineNumber + 1;
					washInvoiceLine.setInvoiceLineSubType(1);
					if (checkCOG == 2)
						washInvoiceLine.setInvoiceLineSubType(15);
					
					washInvoiceLine.setLineNumber(lastLineNumber);
					washInvoiceLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
					if (ds.getWearerEmploymentLink() != null)
					{
						washInvoiceLine.setWearerEmployment(new WearerEmployment(ds.getWearerEmploymentLink().getID()));
						pdWearerEmploymentLink.loadRelatedInfoForInvoice(washInvoiceLine.getWearerEmployment());
					}

					invoiceHeader.getInvoiceLines().add(washInvoiceLine);

					showDebugMessage(proxyPL, logProcessing, 6, "DeliveryScans: " + " ,Wearer=" + washInvoiceLine.getWearerEmployment().getWearer().getWearerNumber() + " ,Quantity=" + ds.getTotalNumberOfPieces());

					// do not bill less than 0
					billedQty -= ds.getTotalNumberOfPieces();
					// The last scan may be larger than the remaining quantity, so both counters
					// are clamped at zero and the summary line is never negative.
					if (billedQty < 0)
						billedQty = 0;
					deliveredQty -= ds.getTotalNumberOfPieces();
					if (deliveredQty < 0)
						deliveredQty = 0;

					// Consumed scans are removed from the shared list so another product-list
					// entry cannot bill them twice.
					itDel.remove();
				}
			}
		}
		
		if (billedQty > 0)
		{
			InvoiceLineProduct washInvoiceLine = this.createProductInvoiceLine(proxyPL, invoiceLineType, invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc
					.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, discount, deliveredQty, billedQty, 0, extend, taxGroup, null,
					specialCharges, custSpecChargeAmounts, plpc.getCurrentPriceValue(3), plpc.getProcessBU_ID(), plpc);
	
			lastLineNumber = lastLineNumber + 1;
			washInvoiceLine.setLineNumber(lastLineNumber);
			washInvoiceLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
			
			if (checkCOG == 2)
				washInvoiceLine.setInvoiceLineSubType(15);
			
			invoiceHeader.getInvoiceLines().add(washInvoiceLine);
		}
		
		return lastLineNumber;
	}
	
	/**
	 * Creates one lease wash line (subtype 13) per wearer inventory matching the product-list
	 * entry and returns the last line number used.
	 */
	private int createWashInvLinesForLease(ProxyCallbackProgressListener proxyPL, Customer customer, InvoiceHeader invoiceHeader, 
			ProductListPerCustomer plpc, ArrayList deliveryNotes, ArrayList wearerInventoriesCopyForWash,
			TaxGroup taxGroup, ArrayList specialCharges, Hashtable custSpecChargeAmounts, int lastLineNumber, boolean deliveredQtyPerInventory)
			throws ServerArchipelException
	{
		//Verleasen
		if (wearerInventoriesCopyForWash != null && wearerInventoriesCopyForWash.size() != 0)
		{
			Iterator it = wearerInventoriesCopyForWash.iterator();
			while (it.hasNext())
			{
				WearerInventory wInventory = (WearerInventory) it.next();
				loadSizeDefinitionFromList(wInventory.getSizeDefinition());
				updateStrDescription(wInventory.getSizeDefinition(), customer.getLanguage());
				if (lineBelongToPLPC(plpc, wInventory.getProduct(), wInventory.getSizeDefinition(), wInventory.getFinishingMethod()))
				{
					showDebugMessage(proxyPL, logProcessing, 6, "WInventory=" + wInventory.getID() + " Product=" + plpc.getProduct().getCode() + ", Size=" + wInventory.getSizeDefinition().getCode()
							+ ", FinMethod=" + plpc.getFinishingMethod().getCode());
					int m_delivered = 0;
					int billedQty = 0;
					if (deliveredQtyPerInventory)
					{
						billedQty = wInventory.getDeliveredQtyPerInventory();
						m_delivered = billedQty;
					}
					else
					{
						// Without delivery notes the delivered quantity stays 0, so only the
						// changes per week are billed.
						if (deliveryNotes.size() >= 1)
							m_delivered = pdDeliveryScan.getRealDeliveredQty(wInventory.getWearerEmployment().getID(), -1, plpc.getProduct().getID(),
									wInventory.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), true, deliveryNotes);
						billedQty = wInventory.getChangesPerWeek();
						//Bei Ueberverbrauch die gelieferte Menge verrechnen
						if (plpc.isChargeOverUse() 
							&& m_delivered > wInventory.getChangesPerWeek())
							billedQty = m_delivered;
					}
					

					double price;
					// The second condition is always true once the first holds, so in effect a
					// wash price is looked up only with per-inventory quantities and a nonzero COG
					// setting.
					if (deliveredQtyPerInventory
						&& (!deliveredQtyPerInventory || plpc.getChargeWashesOnlyForCOG() != 0))
					{
						// COG setting 2 looks up price kind 1 and any other nonzero setting looks
						// up kind 2.
						GenericWashPrice gwp = this.pdPrices.findWashPrice((plpc.getChargeWashesOnlyForCOG() != 2 ? 2 : 1), invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition()
								.getID(), plpc.getFinishingMethod().getID(), invoiceHeader.getInvoiceDate(), 
								plpc.getID());
						//-999 kennzeichnet einen fehlenden Preis
						price = (gwp == null ? -999 : gwp.getPrice());
					}
					else
					{
						price = plpc.getCurrentPriceValue(1);
					}
					double discount = plpc.getCurrentDiscountValue(1);
					
					if (this.checkInvoiceLineData(proxyPL, plpc.getProduct(), wInventory.getSizeDefinition(), plpc.getFinishingMethod(), price, billedQty, "Wash", customer.getNumber()))
					{
						InvoiceLineProduct washInvoiceLine = this.createProductInvoiceLine(proxyPL, this.invoiceLineTypes[2], invoiceHeader, plpc.getProduct(), wInventory.getSizeDefinition(), plpc
								.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, discount, m_delivered, billedQty,
								0, deliveryDaysUS ? true : customer.getPaymentMethod() == 1, taxGroup, null, specialCharges, custSpecChargeAmounts, plpc.getCurrentPriceValue(3),
								plpc.getProcessBU_ID(), plpc);
	
						washInvoiceLine.setInvoiceLineSubType(13);
						
						lastLineNumber = lastLineNumber + 1;
						washInvoiceLine.setLineNumber(lastLineNumber);
						washInvoiceLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
	
						if (wInventory.getWearerEmployment() != null)
							pdWearerEmploymentLink.loadRelatedInfoForInvoice(wInventory.getWearerEmployment());
						washInvoiceLine.setWearerEmployment(wInventory.getWearerEmployment());
						// Positive means under-use, negative means over-use, e.g. 5 changes and 7
						// delivered gives -2.
						washInvoiceLine.setQtyOverUnderUse((double) (wInventory.getChangesPerWeek() - m_delivered));
	
						invoiceHeader.getInvoiceLines().add(washInvoiceLine);
					}
	
					// Inventories are used up only in the weekly mode; with per-inventory
					// quantities the list stays whole for later passes.
					if (!deliveredQtyPerInventory)
						it.remove();
				}
			}
		}
		
		return lastLineNumber;
	}
}
