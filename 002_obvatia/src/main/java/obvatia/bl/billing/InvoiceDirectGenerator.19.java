package obvatia.bl.billing;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericSpecialChargePrice;
import obvatia.bl.delivery.WeighingTicketLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.WeighingCategory;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceDirectGenerator extends AbstractInvoiceGenerator_OldMechanism{
	private ScheduledProcessLogFile logProcessing = null;
	private int directInvoiceHandlingCharges; 
	
	/**
	 * Will add to invoiceHeader.getInvoiceLines() new InvoiceLineVarious(s)
	 * @param proxyPL
	 * @param customer
	 * @param invoiceHeader
	 * @param specChargesAmounts, current applicable Special Charges and their amounts
	 * @param lastLineNumber
	 * @throws ServerArchipelException 
	 */
	private int addSpecialChargeLines(ProxyCallbackProgressListener proxyPL, Customer customer, InvoiceHeader invoiceHeader, 
			Hashtable specChargesAmounts, int lastLineNumber, 
			SpecialCharge spChargeAppliedToSpecialCharge, boolean existsDeliveryNote) throws ServerArchipelException {
	
		ArrayList specialChargePriceLists;
		TaxGroup taxGroup;

		if (customer.getAllSpecialCharges() == null)
			return lastLineNumber;
				
		showDebugMessage(proxyPL, logProcessing, 2, "Create special charge lines");
		// The sort order decides which charge lines are built before the charge applied to special
		// charges. Only lines created earlier in the loop add their amount to its base (see the
		// accumulation below), so changing the comparator changes that line's amount.
		Collections.sort(customer.getAllSpecialCharges(), new MySpecialChargeComparator(spChargeAppliedToSpecialCharge));

//		sum the over amount for spChargeAppliedToSpecialCharge
		Iterator it = customer.getAllSpecialCharges().iterator();
		
		// This is the base for the charge applied to special charges. It starts with the amounts
		// stored for it in the map and grows as each later charge line is created.
		double overAmountForSpChargeAppliedToSpecialCharge = 0; 
		
		specialChargePriceLists = pdPrices.getAllActivePriceLists(customer, 10, invoiceHeader.getEndDate(), true);
		
		while(it.hasNext()) {
			CustomerSpecialCharge csc = (CustomerSpecialCharge)it.next();
			if (spChargeAppliedToSpecialCharge != null && spChargeAppliedToSpecialCharge.equals(csc)) {
				// The cast unboxes the map value, so every customer charge needs an entry in
				// specChargesAmounts. initSpecialChargesAmounts seeds each one with 0.
				overAmountForSpChargeAppliedToSpecialCharge += (Double)specChargesAmounts.get(csc);
			}							
		}
		
		it = customer.getAllSpecialCharges().iterator();
		
		while(it.hasNext()) {
			CustomerSpecialCharge csc = (CustomerSpecialCharge)it.next();
			if (spChargeAppliedToSpecialCharge != null && spChargeAppliedToSpecialCharge.equals(csc)) {
				// A zero base produces no line, even when a minimum amount is configured.
				if (overAmountForSpChargeAppliedToSpecialCharge != 0) {
//				create Special Charge for Special Charge line
					InvoiceLineVarious invoiceLineVarious;
					double percentage, amount;
					String description = null;
					
					if (spChargeAppliedToSpecialCharge.getDescription(customer.getLanguage()) != null) {
						description = spChargeAppliedToSpecialCharge.getDescription(customer.getLanguage()).getDescription();
					} else if (spChargeAppliedToSpecialCharge.getDescription(plantLanguage) != null) {
						description = spChargeAppliedToSpecialCharge.getDescription(plantLanguage).getDescription();
					}
					GenericSpecialChargePrice currentPrice = pdPrices.findSpecialChargePrice(specialChargePriceLists, spChargeAppliedToSpecialCharge, invoiceHeader.getCustomer(), invoiceHeader.getEndDate());
					taxGroup = getTaxGroup(customer, 5, spChargeAppliedToSpecialCharge.getID());
					// A customer price percentage is used only when it is positive. Otherwise the
					// charge's own active percentage on the invoice date applies.
					percentage = currentPrice != null && currentPrice.getPercentage() > 0 ? currentPrice.getPercentage() : spChargeAppliedToSpecialCharge.getActivePercentage(invoiceHeader.getInvoiceDate()); 
					amount = overAmountForSpChargeAppliedToSpecialCharge * percentage / 100;
					
					double spcMinAmount = currentPrice != null && currentPrice.getMinimumAmount() > 0 ? currentPrice.getMinimumAmount() : spChargeAppliedToSpecialCharge.getMinimumAmount(); 					
					double spcMaxAmount = currentPrice != null && currentPrice.getMaximumAmount() > 0 ? currentPrice.getMaximumAmount() : spChargeAppliedToSpecialCharge.getMaximumAmount(); 					
					
					// The minimum lifts the amount only for a positive base. The maximum caps it
					// only when it is greater than the minimum, so a maximum of 0 or one below the
					// minimum is ignored.
					if (amount < spcMinAmount && overAmountForSpChargeAppliedToSpecialCharge > 0 && spChargeAppliedToSpecialCharge.isHasMinim())
						amount = spcMinAmount;
					if (amount > spcMaxAmount && overAmountForSpChargeAppliedToSpecialCharge > 0 && spcMaxAmount > spcMinAmount && spChargeAppliedToSpecialCharge.isHasMaxim())
						amount = spcMaxAmount;
										
					// The base is rounded to the currency's invoice decimals before it is logged
					// and stored on the line.
					overAmountForSpChargeAppliedToSpecialCharge = 
						ABSUtil.round(overAmountForSpChargeAppliedToSpecialCharge, invoiceHeader.getCurrency().getInvoiceAmountDecimals());
					amount = 					
						ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals());
					
					showDebugMessage(proxyPL, logProcessing, 3,
						"SpecialCharge applied to special charge invoice line: " +
						spChargeAppliedToSpecialCharge.getCode() + ", " + 
						"overAmount=" + overAmountForSpChargeAppliedToSpecialCharge + ", " +
						"percentage=" + percentage + ", " +
						"amount=" + amount);


					if (amount != 0) {
						// Line type index 16 is used for every special charge line built here.
						invoiceLineVarious = createVariousInvoiceLine(invoiceLineTypes[16], invoiceHeader, 
									spChargeAppliedToSpecialCharge.getCode(), description, 
									ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), percentage, 
									deliveryDaysUS ? true : 			
									customer.getPaymentMethod() == 1, 
									taxGroup, null, null, 0, null, null, invoiceHeader.getInvoiceBusinessUnit().getID(),
									spcMinAmount,
									spcMaxAmount);
						// A line counts toward the invoice minimum only if both its line type and
						// the charge include it.
						invoiceLineVarious.setSubjectToMinimum(invoiceLineVarious.isSubjectToMinimum() &&
								spChargeAppliedToSpecialCharge.isIncludeInInvoiceMinimum());
						invoiceLineVarious.setOverAmount(
								ABSUtil.round(overAmountForSpChargeAppliedToSpecialCharge, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
						lastLineNumber++;
						invoiceLineVarious.setLineNumber(lastLineNumber);
						invoiceHeader.getInvoiceLines().add(invoiceLineVarious);
					}
				}
			} else {
				InvoiceLineVarious invoiceLineVarious;
				double percentage = 0.0, amount = 0.0, overAmount = 0.0;
				double price = 0;
				//If we have several Charges - the 'percentage' variable must be re-initialized 
				
	//			get the active special charge price for the invoice end date
				GenericSpecialChargePrice currentPrice = pdPrices.findSpecialChargePrice(specialChargePriceLists, csc, invoiceHeader.getCustomer(), invoiceHeader.getEndDate() );			
				
				// A price that starts after the invoice end date is not yet in force, so this
				// charge is skipped entirely.
				if (currentPrice != null && ABSUtil.compareSQLDates(currentPrice.getStartDate(), invoiceHeader.getEndDate()) > 0)
					continue;
				// This writes the price start date onto the customer charge object itself, not
				// onto a copy made here.
				if (currentPrice != null)
					csc.setStartDate(currentPrice.getStartDate());							
				
				double spcMinAmount = 0;
				double spcMaxAmount = 0;
				// A charge is skipped when it has no price and a zero active percentage or amount.
				// A fixed charge with frequency 3 is kept even at zero. With deliveryDaysUS set,
				// frequency-1 charges are also skipped depending on directInvoiceHandlingCharges,
				// the first delivery day of the week and whether the customer is billed on the
				// invoice date.
				if ((!csc.isFixedAmount() ?
						currentPrice == null && csc.getActivePercentage(invoiceHeader.getEndDate()) == 0 
						: currentPrice == null && csc.getActiveAmount(invoiceHeader.getEndDate()) == 0 && csc.getFrequency() != 3) 
					|| deliveryDaysUS && csc.getFrequency() == 1 
					&& (
						!this.isFirstDeliveryDayOfWeek(customer, invoiceHeader.getInvoiceDate()) && directInvoiceHandlingCharges == 0 
						|| (directInvoiceHandlingCharges == 1  ||
							directInvoiceHandlingCharges == 2) && !customer.isBilledGarmOnDate(invoiceHeader.getInvoiceDate())) )
					continue;
				else if (csc.isFixedAmount()){
					
					double activeAmount = csc.getActiveAmount(invoiceHeader.getInvoiceDate());
					
					price = currentPrice != null ? currentPrice.getPrice() : activeAmount;
					// -999 in the percentage marks the line as a fixed amount rather than a
					// percentage.
					percentage = -999;
					amount = currentPrice != null ? currentPrice.getPrice() : activeAmount;
					// A frequency-6 charge is only billed when a delivery note exists.
					if (csc.getFrequency() == 6 && !existsDeliveryNote)
						amount = 0;
					
	//			for Every... type, test also MinInvoiceAmount and MaxInvoiceAmount
					showDebugMessage(proxyPL, logProcessing, 3,
							"Fixed amount specialCharge: " + csc.getCode() + ", " +
							"freq=" + csc.getFrequency() + ", " +
							"amount=" + amount +
							(csc.getMinInvoiceAmount() == -999 ? "" : ", MinInvoiceAmount=" + csc.getMinInvoiceAmount()) +
							(csc.getMaxInvoiceAmount() == -999 ? "" : ", MaxInvoiceAmount=" + csc.getMaxInvoiceAmount())
							);

					// When the charge may not be created, its amount is zeroed so no line is added
					// further down. The message text is only built here and is not logged.
					boolean shouldCreate = shouldCreateSpChargeInvoiceLine(csc, invoiceHeader.getInvoiceLines());
					if (!shouldCreate) {
						String strMsgg = "\t\tSpecialCharge inv line will not be created because the over amount ";
						// -999 means no minimum or maximum invoice amount is set.
						if (csc.getMinInvoiceAmount() != -999)
							strMsgg += " is smaller than " + csc.getMinInvoiceAmount() + "(MinInvAmt)";
						if (csc.getMaxInvoiceAmount() != -999) {
							if (csc.getMinInvoiceAmount() != -999) 
								strMsgg += " or ";
							strMsgg += " is bigger than " + csc.getMaxInvoiceAmount() + "(MaxInvAmt)";
						}
						amount = 0;
					}
					// These frequencies stop billing once the invoice date is after the customer's
					// inactive date.
					if ( (csc.getFrequency() == 1 ||
							csc.getFrequency() == 3 ||
							csc.getFrequency() == 2)
							&& customer.getDateInactive() != null
							&& invoiceHeader.getInvoiceDate().compareTo(customer.getDateInactive()) > 0) {
						amount = 0;
						showDebugMessage(proxyPL, logProcessing, 3,
							"SpecialCharge inv line will not be created because invoice date is greater than del to customer date inactive.");
					}
					
				} else {
					percentage = currentPrice != null ? currentPrice.getPercentage() : csc.getActivePercentage(invoiceHeader.getInvoiceDate()); 
					// Percentage charges use the accumulated extended amounts of the lines
					// carrying this charge as their base. For example, a base of 200.00 at 5
					// percent gives 10.00.
					overAmount = (Double)specChargesAmounts.get(csc);
					amount = overAmount * percentage / 100;
					
					if (csc.isHasMinim()) {
						// Unlike the applied-to-special-charge branch, the customer price's
						// minimum and maximum are taken here even when they are 0.
						spcMinAmount = currentPrice != null ? currentPrice.getMinimumAmount() : csc.getMinimumAmount(); 
						if (amount < spcMinAmount && overAmount > 0)
							amount = spcMinAmount;
					}
					
					if (csc.isHasMaxim()) {
						spcMaxAmount = currentPrice != null ? currentPrice.getMaximumAmount() : csc.getMaximumAmount(); 					
						if (amount > spcMaxAmount && overAmount > 0 && spcMaxAmount > spcMinAmount)
							amount = spcMaxAmount;
					}
						
					showDebugMessage(proxyPL, logProcessing, 3,
						"Percentage specialCharge: " + csc.getCode() + ", " +
						"overAmount=" + overAmount + ", " +
						"percentage=" + percentage + ", " +
						"amount=" + amount);
				}
				
				String description = null;				
				
				if (csc.getDescription(customer.getLanguage()) != null) {
					description = csc.getDescription(customer.getLanguage()).getDescription();
				} else if (csc.getDescription(plantLanguage) != null) {
					description = csc.getDescription(plantLanguage).getDescription();
				}
				taxGroup = getTaxGroup(customer, 5 ,csc.getID());
				// A zero amount creates no line and does not advance the line number.
				if (amount != 0) {
					amount = ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals());
					invoiceLineVarious = createVariousInvoiceLine(invoiceLineTypes[16], invoiceHeader, 
							csc.getCode(), description, amount, percentage, deliveryDaysUS ? true : customer.getPaymentMethod() == 1, 
							taxGroup, null, null, 0, null, null, 
							csc.getBusinessUnit() != null ? csc.getBusinessUnit().getID() : invoiceHeader.getInvoiceBusinessUnit().getID(),
							spcMinAmount,
							spcMaxAmount);
					invoiceLineVarious.setSubjectToMinimum(invoiceLineVarious.isSubjectToMinimum() &&
								csc.isIncludeInInvoiceMinimum());
					invoiceLineVarious.setOverAmount(
							ABSUtil.round(overAmount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
					// Each line created here carries the applied charge and adds its rounded
					// amount to that charge's base. This is why it must be processed after these
					// lines.
					if (spChargeAppliedToSpecialCharge != null) {
						invoiceLineVarious.setAllSpecialCharges(new ArrayList());
						invoiceLineVarious.getAllSpecialCharges().add(spChargeAppliedToSpecialCharge);
						overAmountForSpChargeAppliedToSpecialCharge += amount;
					}	
					lastLineNumber++;
					invoiceLineVarious.setLineNumber(lastLineNumber);
					
					if (csc.getFrequency() == 9){
						if (csc.isFixedAmount()){
							// For frequency 9 with a fixed amount, the amount is multiplied by the
							// active wearer count. For example, 12 wearers at 2.50 gives 30.00.
							// The value added to the base above is the unit amount, because it is
							// taken before this multiplication.
							double billedQty = pdWearer.getCountActiveWearersPerCustomer(invoiceHeader.getCustomer().getID(), invoiceHeader.getInvoiceDate(), -1);
							invoiceLineVarious.setBilledQty(billedQty);
							invoiceLineVarious.setAmount(billedQty * amount);
						}
						else
							invoiceLineVarious.setBilledQty(0);
					}
					// Fixed charges keep their unit price on the line, since
					// createVariousInvoiceLine was given 0.
					if (csc.isFixedAmount())
						invoiceLineVarious.setPrice(price);
					
					invoiceHeader.getInvoiceLines().add(invoiceLineVarious);
				}
			}
		}
		return lastLineNumber;		
	}	
	
	/**
	 * Null or empty charges, or a null amounts map, leave the line with no special charges.
	 */
	private void addSpecialChargesToInvLine(InvoiceLine invoiceLine, ArrayList specialCharges, Hashtable specChargesAmounts) {
		if (specialCharges == null || specialCharges.size() == 0 || specChargesAmounts == null) {
			invoiceLine.setAllSpecialCharges(null);
			return;
		}
		
		invoiceLine.setAllSpecialCharges(new ArrayList());

		Iterator it = specialCharges.iterator();		
		while(it.hasNext()) {
			SpecialCharge specialCharge = (SpecialCharge)it.next();
			invoiceLine.getAllSpecialCharges().add(specialCharge);
			// Only extended lines with a nonzero amount add to the charge bases. For example, a
			// 40.00 line added to an existing 60.00 stores 100.00.
			if (invoiceLine.isExtend() && invoiceLine.getAmount() != 0) {
				Double amount = (Double)specChargesAmounts.get(specialCharge);
				if (amount == null)
					amount = new Double(0);
				specChargesAmounts.put(specialCharge, amount + invoiceLine.getAmount());
			}
		}
	}
	
	/**
	 * Sums gross minus tare for the category. Matched lines are removed from the caller's list, so
	 * a second call for the same category returns 0.
	 */
	private double getWCategNetAmount(WeighingCategory wCateg, ArrayList weighTicketLines) {
		if (weighTicketLines == null || weighTicketLines.size() == 0)
			return 0;
		
		double netAmount = 0;
		Iterator it = weighTicketLines.iterator();
		while(it.hasNext()) {
			WeighingTicketLine wtl = (WeighingTicketLine)it.next();
			if (wtl.getWeighingCategory().equals(wCateg)) {
				netAmount += wtl.getGrossWeight() - wtl.getTareWeight();
				it.remove();
			}
		}
		
		return netAmount;		
	}

	/**
	 * Returns that objects from specialCharges collection which belong to Customer cust.getAllSpecialCharges()
	 * @param cust
	 * @param specialCharges
	 */
	private ArrayList getApplicableCharges(Customer cust, ArrayList specialCharges) {
		// Returns null, never an empty list, when nothing applies.
		if (cust.getAllSpecialCharges() == null 
			|| cust.getAllSpecialCharges().size() == 0
			|| specialCharges == null
			|| specialCharges.size() == 0)
			return null;
		
		ArrayList applicableCharges = new ArrayList();
		Iterator it = specialCharges.iterator();
		while(it.hasNext()) {
			SpecialCharge specialCharge = (SpecialCharge)it.next();
			if (cust.getAllSpecialCharges().contains(specialCharge))
				applicableCharges.add(specialCharge);
		}
		
		return applicableCharges.size() == 0 ? null : applicableCharges; 
	}	
	
//	initialize the special charges amounts for the given customer
	private Hashtable initSpecialChargesAmounts(Customer customer, Date invoiceDate) throws ServerArchipelException {
		if (customer.getAllSpecialCharges() == null)
			return null;
		
		// Every customer charge starts at 0 so later lookups always find a value. A customer
		// without charges gets null instead of a map.
		Hashtable specChargesAmounts = new Hashtable(customer.getAllSpecialCharges().size());
		
		Iterator it = customer.getAllSpecialCharges().iterator();
		
		while(it.hasNext()) {
			SpecialCharge specialCharge = (SpecialCharge)it.next();
			specChargesAmounts.put(specialCharge, new Double(0));
		}
		
		return specChargesAmounts;
	}
	
	private void initInvLineTypeSpecialCharges(ArrayList[] invLineTypeCustSpecCharges, Customer customer) 
	throws ServerArchipelException {
		for (int i = 0; i < invoiceLineTypes.length; i++) {
			// Slots for line types that do not define special charges are set to null, so callers
			// must check for null.
			if (invoiceLineTypes[i] != null && invoiceLineTypes[i].isDefineSpecialCharge())
				invLineTypeCustSpecCharges[i] = PersistentObject.intersect(customer.getAllSpecialCharges(), invoiceLineTypes[i].getSpecialCharges());
			else 
				invLineTypeCustSpecCharges[i] = null;
		}
	}
	
	private InvoiceLineVarious createVariousInvoiceLine(InvoiceLineType invoiceLineType, InvoiceHeader invoiceHeader, 
			String code, String description, double amount, double percentage, boolean extend, TaxGroup taxGroup, 
			Date transDate, TurnoverGroup turnoverGroup, double price, 
			ArrayList specialCharges, Hashtable custSpecChargeAmounts, long processBU_ID, double minimumAmount, double maximumAmount) throws ServerArchipelException {
		InvoiceLineVarious invoiceLineVarious = new InvoiceLineVarious();
		
		invoiceLineVarious.setInvoiceHeader(invoiceHeader);
		// Line number stays 0 until the caller assigns the next number.
		invoiceLineVarious.setLineNumber(0);
		invoiceLineVarious.setInvoiceLineType(invoiceLineType);
		invoiceLineVarious.setCode(code);
		invoiceLineVarious.setDescription(description);
		invoiceLineVarious.setPrice(price);
		invoiceLineVarious.setDiscountPercentage(0);
		invoiceLineVarious.setExtend(extend);
		invoiceLineVarious.setAmount(amount);
		invoiceLineVarious.setAdjustmentBilledQty(0);
		invoiceLineVarious.setAdjustmentPrice(0);
		invoiceLineVarious.setAdjustmentAmount(0);
		invoiceLineVarious.setAdjustmentReason(null);
		invoiceLineVarious.setSubjectToMinimum(invoiceLineType.isIncludeInMinimumCalc());
		invoiceLineVarious.setTaxGroup(taxGroup);
		invoiceLineVarious.setAdjustmentPermitted(false);
		invoiceLineVarious.setPercentage(percentage);
		invoiceLineVarious.setRemark(null);		
		invoiceLineVarious.setTransactionDate(transDate);
		// -999 is stored as the transaction type of generated lines.
		invoiceLineVarious.setTransactionType( -999);
		invoiceLineVarious.setTurnoverGroup(turnoverGroup);	
		invoiceLineVarious.setGenerated(true);
		invoiceLineVarious.setProcessingBusinessUnit(new BusinessUnit(processBU_ID));
		invoiceLineVarious.setMinimumAmount(minimumAmount);
		invoiceLineVarious.setMaximumAmount(maximumAmount);
		
		// This runs after setAmount and setExtend because it reads both to update the charge
		// amounts.
		addSpecialChargesToInvLine(invoiceLineVarious, specialCharges, custSpecChargeAmounts);		
		
		return invoiceLineVarious;
	}
}
