/*
 * Builds credit invoice lines for lost garments from the open credits recorded against each wearer
 * inventory record in the customer's credit collection. For each record, the credits' quantities
 * and amounts are summed into one line of type 9 and subtype 16 with a negative amount. The
 * credits are then appended to the processed credits list held by invoiceEntities. Direct billing
 * may skip lines by the invoice entities' flag or by a per-garment billing-day check, adds each
 * line to the header with the next shared line number, and finishes with tax group lines.
 * Periodical billing also spreads each credit over cost center report and invoice buckets and
 * takes the line amount from cost center processing.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInventoryCredit;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Credit Loss invoice lines generator
 */
@Service
@Scope("prototype")
public class InvoiceLineCreditLoss extends AbstractInvoiceLineGenerator {

	InvoiceLineCreditLoss() {
		// Line type 9 and subtype 16 match the type looked up and the subtype set on every line
		// created below.
		super(9, 16);
	}

	/**
	 * Generates invoice lines for direct billing. 
	 * Lines are skipped when the invoice entities say so according to DIRECT_INV_HANDLING_CHARGES.
	 * @param creditLossInvoiceHeader The invoice to which we add lines.
	 * @throws ServerArchipelException Error occurred in some call.
	 */		
	@Override
	public void doGenerateDirectLines(InvoiceHeader creditLossInvoiceHeader) throws ServerArchipelException {

		// Do not generate if disabled
		if (!custInvGen.isInvoiceLineTypeDefined(9)) return;

		// load credits
		ArrayList wearerInvCredits = custInvGen.getInitialCollection(CustomerCollection.WERERINVENTORY_CREDITS);

		// When the invoice entities ask to skip, only a log entry is written: no credit line and
		// no tax line is added for any garment.
		if (invoiceEntities.isSkipLossCreditLinesAccordingTo_DIRECTINVHANDLINGCHARGES()) {
			custInvGen.write_processLOG("\t\tCustomer "
					+ creditLossInvoiceHeader.getCustomer()
					+ ":  has no garment billing day. No loss credit lines will be created!");
		} else {
			// process credits
			Iterator it = wearerInvCredits.iterator();
			while (it.hasNext()) {
				WearerInventory wINV = (WearerInventory) it.next();
				// Each call adds at most one line to the header, for the credits of this one
				// inventory record.
				addLossCreditInvLineDirect(creditLossInvoiceHeader.getCustomer(), creditLossInvoiceHeader, wINV);
			}
			
			//add taxes
			if (creditLossInvoiceHeader!=null) {
				// Runs after the loop, so all credit lines just added are already on the header
				// when the tax group lines are built.
				InvoiceLineTaxes invTax = Main.getBean(InvoiceLineTaxes.class);
				invTax.addTaxGroupLines(creditLossInvoiceHeader);
			}
		}
	}	
	
	/**
	 * Method addLossCreditInvLineDirect adds a loss credit invoice line to credit loss
	 * invoice.
	 * 
	 * @param customer
	 * @param invoiceHeader
	 * @param wInventory
	 * @throws ServerArchipelException
	 */
	private void addLossCreditInvLineDirect(final Customer customer,
			final InvoiceHeader invoiceHeader, final WearerInventory wInventory)
			throws ServerArchipelException {

		/* credits handled here, passed on to the processed invoice entities */
		ArrayList<WearerInventoryCredit> processedCredits = new ArrayList<WearerInventoryCredit>();
		
		// Product list per customer entry for this garment, may be null.
		ProductListPerCustomer plpc = pdProductListPerCustomer.getOldProductListPerCustomer(invoiceHeader.getInvoiceDate(),
				customer.getID(), wInventory.getProduct().getID(),
				wInventory.getSizeDefinition().getID(),
				wInventory.getFinishingMethod().getID());
		
		// Customer special charge amounts on the invoice date, handed on unchanged to line
		// creation.
		HashMap<SpecialCharge, Double> custSpecChargeAmounts = (HashMap<SpecialCharge, Double>)invoiceEntities.getCustSpecChargeAmounts(customer, invoiceHeader.getInvoiceDate());
		
		/*
		 * Check whether the product to be charged falls on the delivery/billing
		 * day or not Read DIRECT_INV_HANDLING_CHARGES
		 */
		boolean skipLossCreditLinesAccordingTo_DIRECTINVHANDLINGCHARGES = false;
		

		// The per-garment billing-day check applies only with US delivery days and a direct
		// handling charge setting of 2; otherwise a line is never skipped here.
		if (settingsAndModules.isDeliveryDaysUS() && settingsAndModules.getDirectInvoiceHandlingCharges() == 2) {
			if (plpc != null) {
				// With a product list entry, its own billing day decides, and a warning names the
				// product and size.
				if (!plpc.isBilledOnDate(invoiceHeader.getInvoiceDate())) {
					custInvGen.write_warningLOG("\t\tCustomer " + invoiceHeader.getCustomer()
							+ ": Product list per customer has no billing day: Product "
							+ wInventory.getProduct().getCode() + ", Size "
							+ wInventory.getSizeDefinition().getCode());
					skipLossCreditLinesAccordingTo_DIRECTINVHANDLINGCHARGES = true;
				}
			} else {
				// Without a product list entry, the customer's garment billing day decides, and
				// nothing is logged.
				if (!customer.isBilledGarmOnDate(invoiceHeader.getInvoiceDate()))
					skipLossCreditLinesAccordingTo_DIRECTINVHANDLINGCHARGES = true;
			}
	
		}

		// skip if invoice lines must not be generated according to
		// DIRECT_INV_HANDLING_CHARGES
		if (!skipLossCreditLinesAccordingTo_DIRECTINVHANDLINGCHARGES) {

			// get credits again
			ArrayList<WearerInventoryCredit> creditLines = pdWearerInventory.loadAllOpenCredits(wInventory.getID());

			// With no open credits the method returns before adding a line or marking any credit
			// as processed.
			if (creditLines.size() == 0)
				return;

			// rest of the information is taken from lists or from sessionbeans!
			custInvGen.loadWearerInvntoryFromLists(wInventory);
			iL_UtilityBean.updateStrDescription(wInventory.getProduct(), customer.getLanguage(), invoiceEntities);
			iL_UtilityBean.updateStrDescription(wInventory.getSizeDefinition(), customer.getLanguage(), invoiceEntities);
			iL_UtilityBean.updateStrDescription(wInventory.getFinishingMethod(), customer.getLanguage(), invoiceEntities);
			// The finishing method's price factor is forced to 1 after loading, so later price
			// handling on this object sees a neutral factor.
			wInventory.getFinishingMethod().setPriceFactor(1);
			// sum quantity and amount of all open credits
			int billQuantity = 0;
			double amount = 0.0;	
	
			
			// loop on credits
			Iterator it = creditLines.iterator();
			while (it.hasNext()) {
				WearerInventoryCredit wic = (WearerInventoryCredit) it.next();
	
				// Example: credits of quantity 2 with amount 10.0 and quantity 1 with amount 5.0
				// give billQuantity 3 and amount 15.0.
				billQuantity += wic.getQuantity();
				amount += wic.getAmount();
			}
	
			// The summed amount is rounded to 6 decimals before it feeds the line and the price.
			amount = ABSUtil.round(amount,6);
	
			long processBU_ID = pdCustomerActivities.getProcessBUForProduct(customer.getID(), wInventory.getProduct().getID());
			
			// A result of -1 means no process business unit was found for the product, so the
			// current session's business unit is used.
			if( processBU_ID == -1)
				processBU_ID = session.getCurrentBusinessUnit().getID();
			
			// The product list entry's custom code and description override the product's only
			// when they are non-null.
			String code = plpc != null && plpc.getCustomCode() != null ? plpc.getCustomCode() : wInventory.getProduct().getCode();
			String desc = plpc != null && plpc.getCustomDescription() != null ? plpc.getCustomDescription() : wInventory.getProduct().getStrDescription();

			TaxGroup taxGroup = iL_UtilityBean.getTaxGroup(custInvGen, invoiceEntities, customer, 2, wInventory.getProduct().getID());
			// Billing method falls back to 9 without a product list entry; the skip flag passed
			// here is always false because this branch runs only when not skipping.
			InvoiceLineProduct lossCreditInvoiceLine = createProductInvoiceLine_DummyPLPC(
					invoiceEntities.getInvoiceLineTypes().get(9),
					invoiceHeader, 
					wInventory.getWearerEmployment(),
					code,
					desc,
					plpc != null ? plpc.getBillingMethod():9,
					billQuantity, amount, -billQuantity, billQuantity,
					billQuantity, true, taxGroup,
					null, custSpecChargeAmounts, amount, processBU_ID, skipLossCreditLinesAccordingTo_DIRECTINVHANDLINGCHARGES);

			double price=0.0;
			
			// A linked loss charge line supplies the price directly; otherwise the average per
			// unit is used, e.g. abs(15.0 / 3) = 5.0 rounded to the currency's decimals, and a
			// zero quantity leaves the price 0.0.
			if ( wInventory.getLossChargeInvoiceLine()!=null){
				price = wInventory.getLossChargeInvoiceLine().getPrice();
			} else {
				if (billQuantity!=0.0){
					price=ABSUtil.round(Math.abs(amount/billQuantity),customer.getCurrency().getDecimals());
				}
			}
	
			lossCreditInvoiceLine.setPrice(price);
			// The summed amount is stored negated, e.g. 15.0 becomes -15.0, so the line credits
			// the customer.
			lossCreditInvoiceLine.setAmount(-amount);
			
			if(plpc!=null)
				lossCreditInvoiceLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
			
			// Takes the next number from the counter shared through invoiceEntities and advances
			// it.
			lossCreditInvoiceLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
			
			if (wInventory.getWearerEmployment() != null)
					pdWearerEmploymentLink.loadRelatedInfoForInvoice(wInventory.getWearerEmployment());							
			lossCreditInvoiceLine.setWearerEmployment(wInventory.getWearerEmployment());
			
			lossCreditInvoiceLine.setInvoiceLineSubType(16L);
			// The header's line list is created on first use, so adding below works on a header
			// that has no lines yet.
			if (invoiceHeader.getInvoiceLines() == null) {
				invoiceHeader.setInvoiceLines(new ArrayList());
			}
			invoiceHeader.getInvoiceLines().add(lossCreditInvoiceLine);
			
			processedCredits.addAll(creditLines);
			
			// Only the credits of this garment, and only when a line was added, join the shared
			// processed credits list.
			invoiceEntities.getProcessedInvoiceEntities().getProcessedWICredits().addAll(processedCredits);
		
		}
	}

	/**
	 * Unlike the direct path, no line-type check or billing-day skip is made, and every inventory
	 * record in the credit collection is passed on.
	 */
	public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		ArrayList<WearerInventory> wearerInvCredits = (ArrayList<WearerInventory>)custInvGen.getInitialCollection(CustomerCollection.WERERINVENTORY_CREDITS);
		// process credits
		Iterator it = wearerInvCredits.iterator();
		while (it.hasNext()) {
			WearerInventory wearerInventory = (WearerInventory) it.next();
			createLossCreditInvLinePeriodical(invoiceHeader, wearerInventory);
		}
	}

	/**
	 * create a lost item credit invoice line with all the credit records
	 * covered by this invoice.
	 * 
	 * @param invoiceHeader
	 * @param wInventory
	 * @throws ServerArchipelException
	 */
	protected void createLossCreditInvLinePeriodical(
			final InvoiceHeader invoiceHeader,
			final WearerInventory wInventory) throws ServerArchipelException {
		// credits handled here are added to the processed invoice entities
		ArrayList<WearerInventoryCredit> processedWICredits = invoiceEntities.getProcessedInvoiceEntities().getProcessedWICredits();

		/*
		 * get everything important from lists if available and from
		 * productlistpercustomer
		 */
		ProductListPerCustomer plpc = pdProductListPerCustomer.getOldProductListPerCustomer(invoiceHeader.getInvoiceDate(),
				invoiceHeader.getCustomer().getID(), wInventory.getProduct().getID(),
				wInventory.getSizeDefinition().getID(),
				wInventory.getFinishingMethod().getID());		

		// There is no early return here on an empty list: a line is still built, with quantity 0
		// and a price of -999.
		ArrayList<WearerInventoryCredit> creditLines = pdWearerInventory.loadAllOpenCredits(wInventory.getID());

		iL_UtilityBean.loadProductFromList(wInventory.getProduct());
		iL_UtilityBean.updateStrDescription(wInventory.getProduct(),invoiceHeader.getCustomer().getLanguage(), invoiceEntities);
		iL_UtilityBean.loadSizeDefinitionFromList(wInventory.getSizeDefinition());
		iL_UtilityBean.updateStrDescription(wInventory.getSizeDefinition(),invoiceHeader.getCustomer().getLanguage(), invoiceEntities);
		iL_UtilityBean.loadFinishingMethodFromList(wInventory.getFinishingMethod());
		iL_UtilityBean.updateStrDescription(wInventory.getFinishingMethod(),invoiceHeader.getCustomer().getLanguage(), invoiceEntities);
		// Product, size and finishing method are loaded from lists and their descriptions set in
		// the customer's language before the line is built.
		iL_UtilityBean.fillPGDescription(invoiceHeader.getCustomer(), wInventory.getProduct().getProductGroup(), invoiceEntities);

		int billQuantity = 0;
		double amount = 0.0;
		
		
		ArrayList costCenterReportLines = new ArrayList();
		ArrayList costCenterInvoiceLines = new ArrayList();
		
		// loop on credits
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		
		Iterator it = creditLines.iterator();
		while (it.hasNext()) {
			WearerInventoryCredit wic = (WearerInventoryCredit) it.next();

			billQuantity += wic.getQuantity();
			amount += wic.getAmount();
			
			// Each credit goes into a report bucket keyed by the distribution point's cost center
			// and the year and week of its return date, with the negated amount; wearer employment
			// and distribution point must be non-null here.
			ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, 
					wInventory.getWearerEmployment().getDistributionPoint().getCostCenter(),
					ABSUtil.getYearNumberOfWeek(wic.getReturnDate()), 
					ABSUtil.getWeekNumber(wic.getReturnDate()),
					wic.getQuantity(),
					-wic.getAmount());
			
			// The same credit also goes into a per-cost-center invoice bucket, again with the
			// negated amount.
			ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, 
					wInventory.getWearerEmployment().getDistributionPoint().getCostCenter(),
					wic.getQuantity(),
					-wic.getAmount());
			
			wic.setCostCenter(wInventory.getWearerEmployment().getDistributionPoint().getCostCenter());
		}
		
		// -999 marks that no price could be derived, which happens only with no loss charge line
		// and a zero quantity; cost center processing is then skipped and notRoundedAmount stays
		// 0.0.
		double price=-999;
		if (wInventory.getLossChargeInvoiceLine()!=null) {
			price = wInventory.getLossChargeInvoiceLine().getPrice();
			// With a loss charge line the amount must equal price * quantity / price factor,
			// compared exactly; e.g. price 4.0, quantity 3, factor 2 gives 6.0, which replaces a
			// credit sum of 5.0.
			if (price*billQuantity/wInventory.getFinishingMethod().getPriceFactor() != amount) { 
				custInvGen.write_debugMessage(3, "WearerInventoryCredits with wrong amounts !!! " +
						amount + " Will be used price * billQuantity = ");
				amount=price*billQuantity/wInventory.getFinishingMethod().getPriceFactor();
				custInvGen.write_debugMessage(3, "" + amount);
			}
		}
		else
			if (billQuantity!=0.0){

				price=ABSUtil.round(Math.abs(amount/billQuantity),invoiceHeader.getCustomer().getCurrency().getDecimals());
			}
		
		// Reset only after the division above has read the factor; resetting earlier would change
		// the recomputed amount.
		wInventory.getFinishingMethod().setPriceFactor(1);
		
		double notRoundedAmount = 0.0;
		// Cost center buckets are priced with two more decimals than the invoice amount and with
		// the product list entry's price factor, or 1 without an entry.
		if (price != -999) 
			notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoiceLines, 
					price,  
					0.0, 
					invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
					plpc!=null ? plpc.getFinishingMethod().getPriceFactor():1);
		
		
		// Price -999 is passed at creation; the real price and amount are set on the line
		// afterwards.
		InvoiceLineProduct invLine = createProductInvoiceLine(
				invoiceEntities.getInvoiceLineTypes().get(9),
				invoiceHeader, wInventory.getProduct(),
				wInventory.getSizeDefinition(), wInventory.getFinishingMethod(),
				plpc!=null ? plpc.getCustomCode():null,
				plpc!=null ? plpc.getCustomDescription():null,
				plpc!=null ? plpc.getBillingMethod(): 0,
				plpc!=null ? plpc.getSoilCountMethod(): 0,
				-999, 0, billQuantity,
				-billQuantity, 0, 
				notRoundedAmount, 
				plpc!=null ? plpc.getProcessBU_ID() : invoiceHeader.getInvoiceBusinessUnit().getID(), 0, "", plpc, 0, 0);

		if (wInventory.getWearerEmployment() != null)
			pdWearerEmploymentLink.loadRelatedInfoForInvoice(wInventory.getWearerEmployment());
		
		// The cost center buckets filled in the loop are attached to the line.
		invLine.setAllCostCenterReportLines(costCenterReportLines);
		invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
		
		invLine.setPrice(price);
		// As in the direct path, the possibly recomputed amount is stored negated.
		invLine.setAmount(-amount);
		
		if(plpc!=null)
			invLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
			
		if (wInventory.getWearerEmployment() != null)
			pdWearerEmploymentLink.loadRelatedInfoForInvoice(wInventory.getWearerEmployment());						
		invLine.setWearerEmployment(wInventory.getWearerEmployment());
		invLine.setInvoiceLineSubType(16L);
		
		// Every loaded credit is appended to the shared processed list, even when the list is
		// empty and the line has quantity 0.
		processedWICredits.addAll(creditLines);
	}

}
