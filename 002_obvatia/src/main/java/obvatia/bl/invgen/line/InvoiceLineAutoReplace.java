/*
 * Builds auto-replacement invoice lines (line type 8) for one customer product entry, and
 * replacement lines (type 7) on the delivery-note path. doGenerateDirectLines makes a single line
 * from a preset auto-replace quantity and the kind-3 price. It then links that line to a type 1 or
 * type 2 parent line for the same entry and copies the parent's extend flag. doGenerateEULines
 * walks the delivery notes and updateReplaceAndAuto files matching quantities into maps keyed by
 * replacement price. createReplaceAndAutoLines then turns each price bucket into one invoice line.
 * Matched delivery-note lines are flagged 'D', so a later call skips them.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.line.rent.InvoiceLineRentUtilityBean;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Optional;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup its own instance, so the delivery-note list reference cached
 * in a field is not shared between lookups.
 */
@Service
@Scope("prototype")
public class InvoiceLineAutoReplace extends AbstractInvoiceLineGenerator_PLPCbased {

	// line type 8: auto replacement
	InvoiceLineAutoReplace() {
		// The 8 passed up is the same line type that both generation paths check before creating
		// anything.
		super(8, 0);
	}

	@Override
	public void doGenerateDirectLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// Returns silently when the customer generator has no type 8 defined, before any warning
		// can be logged.
		if (!custInvGen.isInvoiceLineTypeDefined(8)) return;

		// All four checks must pass. A zero auto-replace amount or a zero kind-3 price gives no
		// line and no warning.
		if (autoReplaceAmount != 0 && !plpc.isPriceZero(3) && isInvoiceLineTypeDefined(8) && plpc.shouldInvoice(8, 0)) {
			// Only merchandise type 1 goes on; any other type logs the customer number and amount
			// and creates nothing.
			if (plpc.getProduct().getTypeOfMerchandise() != 1) {
				custInvGen.write_warningLOG("\t\t\tCustomer " + invoiceHeader.getCustomer().getNumber() + ": Auto replacement ignored. This is not linen. Quantity = " + autoReplaceAmount);
			} else if (iL_UtilityBean.isWashOrRentCreted()) {
				custInvGen.write_warningLOG("\t\t\tCustomer " + invoiceHeader.getCustomer().getNumber() + ": Auto Replacement ignored. Neither rent nor wash created.");
			} else {

				double price = plpc.getCurrentPriceValue(3);
				double discount = plpc.getCurrentDiscountValue(3);

				// A false result from the data check, labelled "Replace", skips creation with no
				// further logging here.
				if (iL_UtilityBean.checkInvoiceLineData(custInvGen, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), price, autoReplaceAmount, "Replace", invoiceHeader.getCustomer().getNumber())) {

					// The first quantity is autoReplaceAmount only if the entry uses
					// auto-replacement difference or deliver-replace quantity, otherwise 0; the
					// second is always autoReplaceAmount. Example: amount 5 with neither flag
					// gives 0 and 5. Customer-specific charges are looked up for type 8.
					InvoiceLineProduct autoReplaceInvoiceLine = createProductInvoiceLineUS(invoiceEntities.getInvoiceLineTypes().get(8), invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, discount, plpc.isAutoReplacementDifference() || plpc.isDeliverReplaceQty() ? autoReplaceAmount : 0, autoReplaceAmount, 0, true, null, null, invoiceEntities.getInvLineTypeCustSpecCharges(customer).get(8), custSpecChargeAmounts, price, true, plpc.getProcessBU_ID(), plpc, false);

					// Line numbers come from a shared counter in invoiceEntities, so each created
					// line takes the next number.
					autoReplaceInvoiceLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
					autoReplaceInvoiceLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
					setSpecialSizeGroupPrice(autoReplaceInvoiceLine, plpc, invoiceHeader, 3);

					// The line is added before the parent searches below. Those searches only
					// match type 1 or parent-type lines, so this type-8 line does not match
					// itself.
					invoiceHeader.getInvoiceLines().add(autoReplaceInvoiceLine);

					// Matches on the product-entry ID rather than object identity. Each type 1
					// line is cast to InvoiceLineProduct.
					boolean rentLineCreated = invoiceHeader.getInvoiceLines().stream().filter(t -> t.getInvoiceLineType().getType() == 1).filter(t -> ((InvoiceLineProduct) t).getProductListPerCustomer() != null).anyMatch(t -> ((InvoiceLineProduct) t).getProductListPerCustomer().getID() == plpc.getID());

					// parent is the rent line type if a rent line exists for this product, otherwise line type 2
					if (rentLineCreated) {
						autoReplaceInvoiceLine.setParentInvoiceLineType(invoiceEntities.getInvoiceLineTypes().get(1));
					} else {
						autoReplaceInvoiceLine.setParentInvoiceLineType(invoiceEntities.getInvoiceLineTypes().get(2));
					}

					// The type filter compares by reference (==) with the parent type object set
					// just above. It therefore needs the parent set first and lines holding the
					// same type instances from invoiceEntities.
					Optional ilp = invoiceHeader.getInvoiceLines().stream()
							.filter(t -> t.getInvoiceLineType() == autoReplaceInvoiceLine.getParentInvoiceLineType())
							.filter(t -> ((InvoiceLineProduct) t).getProductListPerCustomer() != null)
							.filter(t -> ((InvoiceLineProduct) t).getProductListPerCustomer().getID() == plpc.getID())
							.findFirst();
					// Takes the extend flag from the first matching parent line, or false when no
					// such line exists.
					autoReplaceInvoiceLine.setExtend(ilp.isPresent() ? ((InvoiceLine) ilp.get()).isExtend() : false);
				}
			}
		}
	}

	@Override
	protected String getClassName() {
		return "AutoReplace";
	}

	/**
	 * Delivery-note path. The note list is fetched once from the customer generator's DELIVERYNOTE
	 * collection and kept in a field for later calls. The allActiveREPLACEMENTPricesPerDate map
	 * supplies the price for each note date.
	 */
	public void doGenerateEULines(ProductListPerCustomer plpc, AbstractCustomerInvoiceGenerator<?> custInvGen, InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities, InvoiceParametersForCustomerDTO param, HashMap<?, ?> allActiveREPLACEMENTPricesPerDate) throws ServerArchipelException {
		/* auto Replace lines (+comparisons) */
		if (deliveryNotes == null) this.deliveryNotes = (ArrayList<PackingNote>) custInvGen.getInitialCollection(CustomerCollection.DELIVERYNOTE); //from Customer Collection
		
		// No notes means no maps are built and no lines are made.
		if (deliveryNotes == null || deliveryNotes.size() == 0) {
			return;
		} 

		// Each map is keyed by replacement price as a Double. createReplaceAndAutoLines reads the
		// report, invoice and activity lists back with that same key, so the three maps of one
		// kind share keys.
		HashMap costCenterReportLinesReplacePerPrice = new HashMap();
		HashMap costCenterInvoiceLinesReplacePerPrice= new HashMap();
		HashMap costCenterReportLinesAutoPerPrice = new HashMap();
		HashMap costCenterInvoiceLinesAutoPerPrice = new HashMap();
		HashMap invoiceLineActivitiesReplacePerPrice = new HashMap();
		HashMap invoiceLineActivitiesAutoPerPrice = new HashMap();
		//price, CenterReport, CenterInvoice		
        
		Iterator it = deliveryNotes.iterator();
		while(it.hasNext()) {
			PackingNote packingNote = (PackingNote)it.next();
			
			// Notes with a free-of-charge reason are excluded from all counting.
			if (packingNote.getFreeOfChargeReason() != null) continue;
			// The entry must be active on the note's delivery date, not on the invoice date.
			if (!plpc.isActive(packingNote.getDeliveryDate())) continue;

			if (packingNote.getAllPackingNoteLines() == null) continue;

			Iterator itLines = packingNote.getAllPackingNoteLines().iterator();
			while(itLines.hasNext()) {
				PackingNoteLine pnLine = (PackingNoteLine)itLines.next();
				
				// 'D' marks a line already consumed by an earlier match.
				if (pnLine.getDbFlag() == 'D') continue;
				
				// Requires the same product and finishing method, and either the same size or an
				// entry size code of "*". Example: an entry with size "*" matches note lines of
				// every size.
				if (!(plpc.getProduct().getID() == pnLine.getProduct().getID() && ((plpc.getSizeDefinition().getID() == pnLine.getSizeDefinition().getID()) || plpc.getSizeDefinition().getCode().equals("*")) && plpc.getFinishingMethod().getID() == pnLine.getFinishingMethod().getID())) continue;				

				InvoiceLineRentUtilityBean ilR_UtilityBean = Main.getBean(InvoiceLineRentUtilityBean.class);
				// The price depends only on the note's delivery date, so notes priced differently
				// land in separate buckets.
				double replacementPrice = ilR_UtilityBean.getPriceAtWeekend(packingNote.getDeliveryDate(), allActiveREPLACEMENTPricesPerDate, false);
				updateReplaceAndAuto(plpc, packingNote, pnLine, costCenterReportLinesReplacePerPrice, costCenterInvoiceLinesReplacePerPrice, costCenterReportLinesAutoPerPrice, costCenterInvoiceLinesAutoPerPrice, replacementPrice, invoiceLineActivitiesReplacePerPrice, invoiceLineActivitiesAutoPerPrice);
				// Flagged after every matching line, even when both quantities are zero or not
				// invoiced. A later entry, such as a wildcard-size one, therefore cannot count the
				// same line again.
				pnLine.setDbFlag('D');
			}
		}

		// Produces at most one line per price for each of types 7 and 8.
		createReplaceAndAutoLines(plpc, invoiceHeader, costCenterReportLinesReplacePerPrice, costCenterInvoiceLinesReplacePerPrice, costCenterReportLinesAutoPerPrice, costCenterInvoiceLinesAutoPerPrice, invoiceLineActivitiesReplacePerPrice, invoiceLineActivitiesAutoPerPrice);
		
		
		// clear removes only the map entries; the ArrayLists already attached to invoice lines
		// keep their contents. The two activity maps are not cleared.
		costCenterReportLinesReplacePerPrice.clear();
		costCenterInvoiceLinesReplacePerPrice.clear();
		costCenterReportLinesAutoPerPrice.clear();
		costCenterInvoiceLinesAutoPerPrice.clear();
		costCenterReportLinesReplacePerPrice = null;
		costCenterInvoiceLinesReplacePerPrice= null;
		costCenterReportLinesAutoPerPrice = null;
		costCenterInvoiceLinesAutoPerPrice = null;
	
	}
	
	/**
	 * Adds one note line's quantities to the per-price maps. Replacement quantity goes to the
	 * type-7 maps and auto-replacement quantity to the type-8 maps, each only when the entry
	 * invoices that type and the quantity is non-zero.
	 */
	private void updateReplaceAndAuto(ProductListPerCustomer plpc, PackingNote packingNote, PackingNoteLine pnLine, HashMap costCenterReportLinesReplacePerPrice, HashMap costCenterInvoiceLinesReplacePerPrice, HashMap costCenterReportLinesAutoPerPrice, HashMap costCenterInvoiceLinesAutoPerPrice, double price, HashMap invoiceLineActivitiesReplacePerPrice, HashMap invoiceLineActivitiesAutoPerPrice) throws ServerArchipelException {

		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
		InvoiceLineActivityProcess ilpr = Main.getBean(InvoiceLineActivityProcess.class);

		// line type 7: replacement
		if (plpc.shouldInvoice(7, 0) && pnLine.getReplacementQty() != 0) {
			// The same replacement quantity goes into the report, invoice and activity maps under
			// one price, keeping their keys aligned. The cost center comes from the note's
			// distribution point.
			ccrp.insertOrUpdateCostCenterReportHT(costCenterReportLinesReplacePerPrice, packingNote.getDistributionPoint().getCostCenter(), packingNote.getDeliveryDate(), pnLine.getReplacementQty(), price, false, 0);
			ccil.insertOrUpdateCostCenterInvoiceHT(costCenterInvoiceLinesReplacePerPrice, packingNote.getDistributionPoint().getCostCenter(), pnLine.getReplacementQty(), price);
			ilpr.insertOrUpdateInvoiceLineActivitiesPerProcBU_HT(invoiceLineActivitiesReplacePerPrice, packingNote.getProcessBU(), null, packingNote.getDeliveryDate(), pnLine.getReplacementQty(), price);
		}

		// Independent of the type-7 block, so one note line can feed both kinds.
		if (plpc.shouldInvoice(8, 0) && pnLine.getAutoReplacementQty() != 0) {
			ccrp.insertOrUpdateCostCenterReportHT(costCenterReportLinesAutoPerPrice, packingNote.getDistributionPoint().getCostCenter(), packingNote.getDeliveryDate(), pnLine.getAutoReplacementQty(), price, false, 0);
			ccil.insertOrUpdateCostCenterInvoiceHT(costCenterInvoiceLinesAutoPerPrice, packingNote.getDistributionPoint().getCostCenter(), pnLine.getAutoReplacementQty(), price);
			ilpr.insertOrUpdateInvoiceLineActivitiesPerProcBU_HT(invoiceLineActivitiesAutoPerPrice, packingNote.getProcessBU(), null, packingNote.getDeliveryDate(), pnLine.getAutoReplacementQty(), price);
		}
	}

	/**
	 * Turns each price bucket into one invoice line with its cost-center report, invoice and
	 * activity data.
	 */
	private void createReplaceAndAutoLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, HashMap costCenterReportLinesReplacePerPrice, HashMap costCenterInvoiceLinesReplacePerPrice, HashMap costCenterReportLinesAutoPerPrice, HashMap costCenterInvoiceLinesAutoPerPrice, HashMap invoiceLineActivitiesReplacePerPrice, HashMap invoiceLineActivitiesAutoPerPrice) throws ServerArchipelException {
		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
		InvoiceLineActivityProcess ilpr = Main.getBean(InvoiceLineActivityProcess.class);
		
		// Only the report map is checked for content; its keys drive the lookups into the other
		// two maps.
		if (isInvoiceLineTypeDefined(7) && costCenterReportLinesReplacePerPrice != null && costCenterReportLinesReplacePerPrice.size() != 0) {
			Iterator itCostCenterReportLinesPerPrice = costCenterReportLinesReplacePerPrice.keySet().iterator();
			
			while(itCostCenterReportLinesPerPrice.hasNext()) {
				// HashMap key order is unspecified, so the order of the lines created across
				// prices is not fixed.
				Double dPrice = (Double)itCostCenterReportLinesPerPrice.next();
				double price = dPrice.doubleValue();
				// Discount is always 0 on this path, unlike the direct path, which reads the
				// entry's discount.
				double discount = 0;
				
				
				
				ArrayList costCenterReportLinesReplace = (ArrayList)costCenterReportLinesReplacePerPrice.get(dPrice);
				ArrayList costCenterInvoiceLinesReplace = (ArrayList)costCenterInvoiceLinesReplacePerPrice.get(dPrice);
				ArrayList invoiceLineActivitiesReplace = (ArrayList)invoiceLineActivitiesReplacePerPrice.get(dPrice);
				// Precision is the currency's invoice decimals plus 2; for example, 2 decimals
				// gives 4.
				double billQuantity = ccrp.processCostCenterReport(costCenterReportLinesReplace, price, discount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2);
				double notRoundedAmount = 0.0;
				// -999 is a placeholder price, no amount is computed for it
				if (price != -999.0) {
					notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoiceLinesReplace, price, discount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, 1);
				}
				// The trailing 1 is the factor passed here; the type-8 block passes the finishing
				// method's price factor instead.
				ilpr.processInvoiceLineActivitiesPerProc(invoiceLineActivitiesReplace, price, discount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, 1);
				
				// The int quantity truncates the bill quantity, so 12.7 becomes 12.
				InvoiceLineProduct invLine = createProductInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(7), invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, discount, billQuantity, (int)billQuantity, 0L, notRoundedAmount, plpc.getProcessBU_ID(), 0, "", plpc, 0, 0.0);
				// Parent is always type 1 here, whereas the direct path picks type 1 or 2.
				invLine.setParentInvoiceLineType(invoiceEntities.getInvoiceLineTypes().get(1));
				invLine.setAllCostCenterReportLines(costCenterReportLinesReplace);
				invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLinesReplace);
				// Per-business-unit activity records are created only when hasMoreBU reports more
				// than one business unit.
				boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesReplace);
				if (hasMoreBU) {
					ilpr.createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesReplace, invLine);
				}
			}
		}
		
		if (isInvoiceLineTypeDefined(8) && costCenterReportLinesAutoPerPrice != null && costCenterReportLinesAutoPerPrice.size() != 0) {
			Iterator itCostCenterReportLinesAutoPerPrice = costCenterReportLinesAutoPerPrice.keySet().iterator();
			
			while(itCostCenterReportLinesAutoPerPrice.hasNext()) {
				Double dPrice = (Double)itCostCenterReportLinesAutoPerPrice.next();
				double price = dPrice.doubleValue();
				double discount = 0;
				
				ArrayList costCenterReportLinesAuto = (ArrayList)costCenterReportLinesAutoPerPrice.get(dPrice);
				ArrayList costCenterInvoiceLinesAuto = (ArrayList)costCenterInvoiceLinesAutoPerPrice.get(dPrice);
				ArrayList invoiceLineActivitiesAuto = (ArrayList)invoiceLineActivitiesAutoPerPrice.get(dPrice);
				// The finishing method's price factor is passed to the report, invoice and
				// activity calculations for auto lines.
				double billQuantity = ccrp.processCostCenterReport(costCenterReportLinesAuto, price, discount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, plpc.getFinishingMethod().getPriceFactor());
				double notRoundedAmount = 0.0;
				if (price != -999.0) {
					notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoiceLinesAuto, price, discount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()+2, plpc.getFinishingMethod().getPriceFactor());
				}
				// This activity call gets the invoice decimals without the +2 used in the two
				// calls above.
				ilpr.processInvoiceLineActivitiesPerProc(invoiceLineActivitiesAuto, price, discount, invoiceHeader.getCurrency().getInvoiceAmountDecimals(), plpc.getFinishingMethod().getPriceFactor());
				
				
				// The delivered quantity is the truncated bill quantity only when the entry
				// delivers the replace quantity, otherwise 0.
				InvoiceLineProduct invLine = createProductInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(8), invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, discount, billQuantity, plpc.isDeliverReplaceQty() ? (int)billQuantity:0, 0L, notRoundedAmount, plpc.getProcessBU_ID(), 0, "", plpc, 0, 0.0);
				invLine.setParentInvoiceLineType(invoiceEntities.getInvoiceLineTypes().get(1));
				invLine.setAllCostCenterReportLines(costCenterReportLinesAuto);
				invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLinesAuto);
				boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesAuto);
				if (hasMoreBU) {
					ilpr.createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesAuto, invLine);
				}
			}
		}
	}

}
