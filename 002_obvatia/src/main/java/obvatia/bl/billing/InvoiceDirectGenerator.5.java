package obvatia.bl.billing;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryDay;
import obvatia.bl.garment.WearerInventory;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each injection its own instance, because the skip flags, the log file and
 * the bill-day setting are per-run state held in fields.
 */
@Service
@Scope("prototype")
public class InvoiceDirectGenerator extends AbstractInvoiceGenerator_OldMechanism {
	
	private ScheduledProcessLogFile logProcessing = null;

	private int garmentInsuranceBillDay;
	/**
	 * All skip flags default to false, so lines are marked as invoiced unless a flag is set.
	 */
	private boolean skipRepairLinesAccordingTo_DIRECTINVHANDLINGCHARGES = false, skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES = false, skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES = false, skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm = false; 
	
	/**
	 * A minimum line is needed when the invoiced quantity is non-zero, including negative, or when
	 * the customer is billed garments or linen on the invoice date.
	 */
	private boolean shouldCreateMinInvoiceLine(InvoiceHeader invoiceHeader) {
		return (calculateQtyInvoiced(invoiceHeader) != 0 
				|| invoiceHeader.getCustomer().isBilledGarmOnDate(invoiceHeader.getInvoiceDate())
				|| invoiceHeader.getCustomer().isBilledLinenOnDate(invoiceHeader.getInvoiceDate()));
	}
	
	private void updateInvoiceSourceDocuments(ProxyCallbackProgressListener proxyPL, RouteControl routeControl, Customer customer, Date invoiceDate, InvoiceHeader invoiceHeader, ArrayList deliveryNotes, ArrayList processedWearerInventories, ArrayList processedWearerInventoriesForDeliveredQty, ArrayList soilTickets, ArrayList cleanTickets, ArrayList salesHistoryLines, ArrayList emblemHistories, ArrayList issueHistories, ArrayList restockingLines, ArrayList miscLines, ArrayList remainingValueLines, ArrayList sqLeaseItemsLines, ArrayList repairLines, ArrayList processedLossWearerInventories, ArrayList processedLossWearerInventoriesR, ArrayList processedLossDecreaseWearerInventories, ArrayList salesAndCreditNotesInvoiced) throws ServerArchipelException {
		pdPackingNote.setDeliveryNotesToInvoiced(deliveryNotes, invoiceHeader);
		pdWeighingTicket.setWeighingTicketsToInvoiced(soilTickets, invoiceHeader);
		pdWeighingTicket.setWeighingTicketsToInvoiced(cleanTickets, invoiceHeader);
		pdGarmentSalesHistory.setLinesToInvoiced(salesHistoryLines, invoiceHeader);

		pdWearerInventory.updateSwingSuitSetCharged(processedWearerInventories, (short) 1, (short) 2);
		pdWearerInventory.updateReplStillToBeCharged(processedWearerInventories);

		pdMiscellaneousCharge.setLinesToInvoiced(miscLines, invoiceHeader);
		pdMiscellaneousCharge.setCancelledLinesToInvoiced(invoiceHeader);
	
		// When this flag is set, issue, emblem and restocking lines are not marked as invoiced and
		// stay open.
		if (!skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES) {
			pdIssueHistory.setLinesToInvoiced(issueHistories, invoiceHeader);
			pdEmblemHistory.setLinesToInvoiced(emblemHistories, invoiceHeader);
			pdOutOfCirculationHistory.setLinesToInvoiced(restockingLines, invoiceHeader);
		}

		// When this flag is set, remaining-value lines stay un-invoiced.
		if (!skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES) {
			pdOutOfCirculationHistory.setLinesToInvoiced(remainingValueLines, invoiceHeader);
		}

		// solidquip lease
		pdSQLease.setLinesToInvoiced(sqLeaseItemsLines, invoiceHeader);

		pdSQStockCharge.setLinesToInvoiced(customer.getID(), session
				.getCurrentBusinessUnit().getID(), invoiceHeader.getID());

		// repair lines are only set to invoiced when they are not skipped
		if (!skipRepairLinesAccordingTo_DIRECTINVHANDLINGCHARGES) {
			pdRepairHistory.setLinesToInvoiced(repairLines, invoiceHeader);
		}

		// wearer inventory handling update
		pdWearerInventory.updateLossInvoiceLine(processedLossWearerInventories);
		
		// The loss-decrease lists are processed only when the garment skip flag is false. Plain
		// loss lists are processed either way.
		if (!skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm) {
			if (processedLossDecreaseWearerInventories != null) pdWearerInventory.updateLossInvoiceLine(processedLossDecreaseWearerInventories);
		}
		
		// unique item fixed info update
		if (processedLossWearerInventories != null) pdUniqueItemFixedInfo.updateLossInvoiceLine(processedLossWearerInventories, false);
		
		if (!skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm) {
			if (processedLossDecreaseWearerInventories!=null) pdUniqueItemFixedInfo.updateLossInvoiceLine(processedLossDecreaseWearerInventories, invoiceHeader.getInvoiceDate(), false);
		}
		
		// unique item handling update
		pdUniqueItem.updateLossInvoiceLine(processedLossWearerInventoriesR, invoiceHeader.getInvoiceDate());
		if (!skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm) pdUniqueItem.updateLossDecreaseInvoiceLine(processedLossDecreaseWearerInventories, invoiceHeader.getInvoiceDate());
		
		pdUniqueItemNonPool.updateChargedForLoss(processedLossWearerInventories, processedLossWearerInventoriesR, invoiceHeader.getInvoiceDate(), false);
			
		if (!skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm) pdUniqueItemNonPool.updateChargedForLossDecreaseMaxInv(processedLossDecreaseWearerInventories, invoiceDate);
		
		// non-unique item handling update
		
		pdNonUniqueItem.updateChargedForLoss(processedLossWearerInventories, processedLossWearerInventoriesR, invoiceHeader.getInvoiceDate());
		
		if (!skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm) pdNonUniqueItem.updateChargedForLossDecreaseInv(processedLossDecreaseWearerInventories, invoiceDate);
		
		// Delivered quantities are keyed to the route's driving date, not to the invoice date.
		pdDeliveredQtyPerInventory.setLinesToInvoiced(invoiceHeader.getID(), processedWearerInventoriesForDeliveredQty, routeControl.getDrivingDate());
		pdWorkOrder.setLinesToInvoiced(salesAndCreditNotesInvoiced, invoiceHeader);

		pdGarmentSalesHistory.setLinesToInvoicedForWO(salesAndCreditNotesInvoiced, invoiceHeader);

		// The status is set before storeInfo below, so it is persisted together with the updated
		// totals.
		routeControl.setInvoicesGenStatus(2);

		// update totals in routecontrol
		if (customer.getPaymentMethod() == 1) {
			routeControl.setTotalCodPreBilled(routeControl.getTotalCodPreBilled() + invoiceHeader.getPreBilledAmount());
			routeControl.setTotalCodPayThisAmnt(routeControl.getTotalCodPayThisAmnt() + invoiceHeader.getPreBilledAmount());
			routeControl.setTotalCodPlusAdj(routeControl.getTotalCodPlusAdj() + invoiceHeader.getTotalPlusAdjustment());
			routeControl.setTotalCodMinusAdj(routeControl.getTotalCodMinusAdj()	+ invoiceHeader.getTotalMinusAdjustment());
		}
		
		if (customer.getPaymentMethod() == 2) {
			routeControl.setTotalChargePreBilled(routeControl
					.getTotalChargePreBilled()
					+ invoiceHeader.getPreBilledAmount());
			routeControl.setTotalChargePayThisAmnt(routeControl
					.getTotalChargePayThisAmnt()
					+ invoiceHeader.getPreBilledAmount());
			routeControl.setTotalChargePlusAdj(routeControl
					.getTotalChargePlusAdj()
					+ invoiceHeader.getTotalPlusAdjustment());
			routeControl.setTotalChargeMinusAdj(routeControl
					.getTotalChargeMinusAdj()
					+ invoiceHeader.getTotalMinusAdjustment());
		}
		
		pdRouteControl.storeInfo(routeControl);
		// The real invoice number is assigned only after all source documents and route totals
		// have been updated and stored.
		pdInvoiceHeader.updateInvoiceNumber(invoiceHeader, "SEQ_CONSIGNMENT_");

		// set changes for documents if necessary

		if (hasModuleCUSTOMERAUDITREPORTS && deliveryDaysUS) {
			// This runs only when the audit-reports module and the delivery-day flag are both set.
			// Changes are recorded only for delivery type 'B' entries that fall on the invoice's
			// weekday. If several entries match, updateChanges_Customer_Wearer is called once for
			// each.
			ArrayList deliveryDays = pdCustomer.loadDeliveryDays(customer.getID(), 1);
			
			int day = ABSUtil.getABSDayOfWeek(invoiceHeader.getInvoiceDate());
			if ( (deliveryDays != null) && (deliveryDays.size() > 0) ) { 
				for(Iterator it = deliveryDays.iterator(); it.hasNext();) {
					DeliveryDay dd = (DeliveryDay)it.next();
					if (dd.getDeliveryType() == 'B')  {
						if (dd.getDayNumber() == day) {
							showMessage(proxyPL, logProcessing, "\t\tUpdate changes for customer/wearer/plpd ");
							pdInvoiceHeader.updateChanges_Customer_Wearer(invoiceHeader.getID(), invoiceHeader.getCustomer().getID());
						}
					}
				}
			}
		}
	}

	private void createCreditLossInvoiceHeaderAndLines(InvoiceHeader creditLossInvoiceHeader) throws ServerArchipelException {
		// The returned amount is rounded to the currency's invoice decimals before it is stored as
		// both the pre-billed amount and the pay-this amount.
		double amount = updateLineNumbers(creditLossInvoiceHeader.getInvoiceLines(), creditLossInvoiceHeader.getCurrency().getInvoiceAmountDecimals(), null);
		amount = ABSUtil.round(amount, creditLossInvoiceHeader.getCurrency().getInvoiceAmountDecimals());
		
		double amountNoVat = 0;		
		// calculate total extend amount value
		for (Iterator itLine = creditLossInvoiceHeader.getInvoiceLines().iterator(); itLine.hasNext();) {
			InvoiceLine invoiceLine = (InvoiceLine) itLine.next();
			if (invoiceLine.isExtend()) { 
				// Only extend lines count toward the total excluding VAT, and lines of type 14 and
				// 18 are left out. For example, extend lines of 12.50 (type 3) and 4.00 (type 14)
				// give 12.50.
				if ((invoiceLine.getInvoiceLineType().getID() != 14)
						&& (invoiceLine.getInvoiceLineType().getID() != 18)) {
					amountNoVat += invoiceLine.getAmount();
				}
			}
		}
		
		amountNoVat = ABSUtil.round(amountNoVat, creditLossInvoiceHeader.getCurrency().getInvoiceAmountDecimals());
		creditLossInvoiceHeader.setTotalAmountExclVAT(amountNoVat);
		// placeholder invoice number, replaced later by updateInvoiceNumber
		creditLossInvoiceHeader.setInvoiceNumber(-999);
		creditLossInvoiceHeader.setPreBilledAmount(amount);
		creditLossInvoiceHeader.setPayThisAmount(amount);
		
		// The header is persisted before its lines, and the lines are then created in list order.
		pdInvoiceHeader.create(creditLossInvoiceHeader);
		for (Iterator itInvLines = creditLossInvoiceHeader.getInvoiceLines().iterator(); itInvLines.hasNext();) {
			InvoiceLine invLine = (InvoiceLine) itInvLines.next();
			pdInvoiceLine.create(invLine);
		}
	}
	
	private void updateCreditLossInvoiceSourceDocuments(RouteControl routeControl, Customer customer, InvoiceHeader creditLossInvoiceHeader, ArrayList processedWICredits) throws ServerArchipelException {
		pdWearerInventory.updateOpenCredits(processedWICredits, creditLossInvoiceHeader.getID());
		if (customer.getPaymentMethod() == 1) {
			routeControl.setTotalCodPreBilled(routeControl.getTotalCodPreBilled() + creditLossInvoiceHeader.getPreBilledAmount());
			routeControl.setTotalCodPayThisAmnt(routeControl.getTotalCodPayThisAmnt() + creditLossInvoiceHeader.getPreBilledAmount());
			// Credit-loss amounts for payment method 1 also go into the delayed COD total. The
			// method 2 branch has no delayed total.
			routeControl.setTotalCodDelayed(routeControl.getTotalCodDelayed() + creditLossInvoiceHeader.getPreBilledAmount());
		}
		
		if (customer.getPaymentMethod() == 2) {
			routeControl.setTotalChargePreBilled(routeControl.getTotalChargePreBilled() + creditLossInvoiceHeader.getPreBilledAmount());
			routeControl.setTotalChargePayThisAmnt(routeControl.getTotalChargePayThisAmnt() + creditLossInvoiceHeader.getPreBilledAmount());
		}
		
		pdRouteControl.storeInfo(routeControl);
		// The real invoice number replaces the placeholder only after the route control totals
		// have been stored.
		pdInvoiceHeader.updateInvoiceNumber(creditLossInvoiceHeader, "SEQ_CONSIGNMENT_");
	}
	
	
	/** 
	 * Show warnings for wearer inventories in following situations:
	 * 
	 * - No lease charged for wearer inventories
	 * - Wearer inventory (inactive) not found in product catalog
	 * - Wearer inventory (active) not found in product catalog but replaced items are existing
	 * 
	 * @throws ServerArchipelException
	 */
	
	private void showWINVWarnings(ProxyCallbackProgressListener proxyPL, ArrayList wearerInventories, ArrayList oldWInvLines, Date invoiceDate) throws ServerArchipelException {
		// A null or empty list produces no warning.
		if (wearerInventories != null) {
			if (!wearerInventories.isEmpty()) {
				showWarningMessage(proxyPL, logProcessing, "\t\t WARNING No lease charged for wearer inventories, please check if OK");
				for(Iterator it = wearerInventories.iterator();it.hasNext();){
					WearerInventory wInv = (WearerInventory)it.next();
					loadProductFromList(wInv.getProduct());
					loadSizeDefinitionFromList(wInv.getSizeDefinition());
					loadFinishingMethodFromList(wInv.getFinishingMethod());
					showWarningMessage(proxyPL, logProcessing, "\t\t\tWearer: " + wInv.getWearerEmployment().getWearer().getWearerNumber() + ", Employment Seq: " + wInv.getWearerEmployment().getSequenceNumber() + ", Product: " + wInv.getProduct().getCode() +", Size Definition: " + wInv.getSizeDefinition().getCode() + ", Finishing Method: " + wInv.getFinishingMethod().getCode());
				}
			}	
		}
		
		/** 
		 * Warn for wearer inventories that are inactive, or whose wearer is inactive,
		 * at the invoice date; these are removed so that only active ones remain
		 * for the next warning.
		 */ 
		if (oldWInvLines != null) {
			if (!oldWInvLines.isEmpty()) {
				boolean inactiveWIMessageGiven = false; 
				for(Iterator it = oldWInvLines.iterator(); it.hasNext();){
					WearerInventory wInv = (WearerInventory)it.next();
					// Entries are skipped only when both the inventory's and the wearer's inactive
					// dates fall after the invoice date. Every other entry is reported here and
					// removed, so the next loop sees only the skipped ones.
					if ( (ABSUtil.compareSQLDates(wInv.getDateInActive(), invoiceDate) > 0) && (ABSUtil.compareSQLDates(wInv.getWearerEmployment().getWearer().getDateInactive(), invoiceDate) > 0) ) { 
						continue;
					}
					loadProductFromList(wInv.getProduct());
					loadSizeDefinitionFromList(wInv.getSizeDefinition());
					loadFinishingMethodFromList(wInv.getFinishingMethod());	
					if (!inactiveWIMessageGiven) {
						showWarningMessage(proxyPL, logProcessing, "\t\tWARNING Wearer inventories (inactive) not found in product catalog:" );
						inactiveWIMessageGiven = true;
					}
					showWarningMessage(proxyPL, logProcessing, "\t\t\tWearer: " + wInv.getWearerEmployment().getWearer().getWearerNumber() + ", Employment Seq: " + wInv.getWearerEmployment().getSequenceNumber() + ", Product: " + wInv.getProduct().getCode() +", Size Definition: " + wInv.getSizeDefinition().getCode() + ", Finishing Method: " + wInv.getFinishingMethod().getCode());
					// Removing through the iterator avoids a ConcurrentModificationException. The
					// caller's list is changed in place.
					it.remove();
				}
			}
		}
		
		// At this point the list holds only entries that survived the first loop. Nothing is
		// removed here.
		if (oldWInvLines != null) {
			if (!oldWInvLines.isEmpty()) {
				boolean activeWIForReplacedItemsMessageGiven = false; 
				for(Iterator it = oldWInvLines.iterator(); it.hasNext();){
					WearerInventory wInv = (WearerInventory)it.next();
					loadProductFromList(wInv.getProduct());
					loadSizeDefinitionFromList(wInv.getSizeDefinition());
					loadFinishingMethodFromList(wInv.getFinishingMethod());
					if (!activeWIForReplacedItemsMessageGiven) {
						showWarningMessage(proxyPL, logProcessing, "\t\tWARNING Wearer inventories (active) not found in product catalog and have replaced items: " );
						activeWIForReplacedItemsMessageGiven = true;
					}
					showWarningMessage(proxyPL, logProcessing, "\t\t\tWearer: " + wInv.getWearerEmployment().getWearer().getWearerNumber() + ", Employment Seq: " + wInv.getWearerEmployment().getSequenceNumber() + ", Product: " + wInv.getProduct().getCode() +", Size Definition: " + wInv.getSizeDefinition().getCode() + ", Finishing Method: " + wInv.getFinishingMethod().getCode() + ", no of replaced items: " + wInv.getCircInventory() );
				}
			}	
		}
	}

	
	/**  
	 * Check if a customer has to be billed on a given day.
	 */
	private boolean isBilledOnDay(Customer customer, Date date) throws ServerArchipelException {
		// The garment check is used only when the customer has garment delivery days and
		// garmentInsuranceBillDay is 1. Otherwise the linen check decides. When the route is
		// obligated, a route stop must also exist on that date and weekday.
		if ( (customer.getGarmentDeliveryDays().size() > 0) && (garmentInsuranceBillDay == 1) ) { 
			if (isFirstOfWeekBilledGarmentOnDate(date, customer)) {
				if (isRouteObligated) {
					if (pdRouteStop.checkIfExistsRouteStop( -1, date,-1, customer.getID(), ABSUtil.getABSDayOfWeek(date))) {
						return true;
					}
					return false;
				} else {
					return true;
				}
			}
			return false;
		} else {
			if (isFirstOfWeekBilledLinenOnDate(date, customer)) {
				if (isRouteObligated) {
					if (pdRouteStop.checkIfExistsRouteStop( -1, date,-1, customer.getID(), ABSUtil.getABSDayOfWeek(date))) {
						return true;
					}
					return false;
				} else {
					return true;
					}
				}
			return false;
		}
	
	}

	/**
	 * Check if first delivery day per week.
	 */
	private boolean isFirstDeliveryDayOfWeek(Customer customer, Date date) {
		// Only the first entry in the linen delivery day list is compared, so the list order
		// decides the result. A null or empty list returns false.
		int dayNo = ABSUtil.getABSDayOfWeek(date);
		if ((customer.getLinenDeliveryDays() != null) && customer.getLinenDeliveryDays().size() > 0) { 
			if (((DeliveryDay)customer.getLinenDeliveryDays().get(0)).getDayNumber() == dayNo) {
				return true;
			}
		}
		return false;
	}

}
