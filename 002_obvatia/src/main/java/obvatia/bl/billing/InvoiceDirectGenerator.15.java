package obvatia.bl.billing;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.OutOfCirculationHistory;
import obvatia.bl.scan.RagReason;
import obvatia.bl.scan.RepairHistory;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value="prototype")
public class InvoiceDirectGenerator extends AbstractInvoiceGenerator_OldMechanism{
	
	private ScheduledProcessLogFile logProcessing = null;
	private int directInvoiceHandlingCharges;
	private boolean skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES = false;
	
	private boolean rhTypeChanged (RepairHistory rh, WearerEmployment lastWEmp, Product lastProduct,
			SizeDefinition lastSize, FinishingMethod lastFM, int lastRepairTypeCategory) {
		// Any difference in wearer employment, product, size, finishing method or repair type
		// category starts a new group. A missing unique item compares as a null product, size and
		// finishing method.
		if (!equals(rh.getWearerEmployment(), lastWEmp)) return true;
		if (!equals(rh.getUniqueItem()==null ? null : rh.getUniqueItem().getProduct(), lastProduct)) return true;
		if (!equals(rh.getUniqueItem()==null ? null : rh.getUniqueItem().getSizeDefinition(), lastSize)) return true;
		if (!equals(rh.getUniqueItem()==null ? null : rh.getUniqueItem().getFinishingMethod(), lastFM)) return true;
		if (rh.getRepairType().getCategory() != lastRepairTypeCategory) return true;
		
		return false;
	}
	
	private boolean ochTypeChanged (OutOfCirculationHistory och, WearerEmployment lastWEmp, Product lastProduct,
			SizeDefinition lastSize, BusinessUnit processBU) {
		// A repair type category does not exist here. The process business unit takes its place,
		// so items handled by different business units are never summed into the same line.
		if (!equals(och.getWearerEmployment(), lastWEmp)) return true;
		if (!equals(och.getProduct(), lastProduct)) return true;
		if (!equals(och.getSizeDefinition(), lastSize)) return true;
		if (!equals(och.getProcessBusinessUnit(), processBU)) return true;
			
		return false;
	}
	
	/**
	 * Null-tolerant identity check by ID. Two nulls are equal, one null and one non-null are not,
	 * and two non-null objects are equal when their IDs match, whatever their other fields hold.
	 */
	private boolean equals (PersistentObject po1, PersistentObject po2) {
		if (po1!=null && po2==null) return false;
		if (po1==null && po2!=null) return false;
		if (po1!=null && po2!=null && po1.getID()!=po2.getID()) return false;
		
		return true;
	}
	
	private int createRemainingValueInvoiceLines(ProxyCallbackProgressListener proxyPL, Customer customer, InvoiceHeader invoiceHeader, 
			ArrayList remainingValueLines, ArrayList specialCharges, Hashtable custSpecChargeAmounts, int lastLineNumber) throws ServerArchipelException {
		// An empty or null list writes no line and hands back the incoming line number unchanged.
		// Otherwise the first element seeds the grouping state, so the caller is expected to pass
		// the list already ordered by wearer employment, product, size and process business unit,
		// because a new line is written whenever any of these changes.
		if (remainingValueLines == null || remainingValueLines.size() == 0) return lastLineNumber;
		ArrayList replacePriceLists = pdPrices.getAllActivePriceLists(customer, 3, invoiceHeader.getInvoiceDate(), true);
		
		showDebugMessage(proxyPL, logProcessing, 2,"Number of Remaining values lines " + remainingValueLines.size());
		
		double price = 0, billQty = 0, amount = 0;
		String remark = "";
		OutOfCirculationHistory och = null;
		OutOfCirculationHistory firstOch = (OutOfCirculationHistory)remainingValueLines.get(0);
		double billQtyWE = 0, amountWE = 0;
		WearerEmployment lastWEmp = firstOch.getWearerEmployment(); 
		OutOfCirculationHistory lastOCH = firstOch;
		Product lastProduct = firstOch.getProduct();
		SizeDefinition lastSize = firstOch.getSizeDefinition();
		ReasonCode lastReasonCode = firstOch.getReasonCode();
		RagReason lastRagReason = firstOch.getRagReason();
		GenericPrice currentPrice = null;
		String code = res.getString("REMAIN");
		String description = getInvLineDescription(invoiceLineTypes[10], invoiceHeader.getCustomer().getLanguage());
		ProductListPerCustomer plpc = !hasImageCare && !hasEasyCare ? null : pdProductListPerCustomer.getProductListPerCustomerWithMaxImageCare
			(invoiceHeader.getInvoiceDate(), customer.getID(), lastProduct.getID(), lastSize.getID(), false, true);
		// assume that the first line is just like all other ones
		BusinessUnit processBU = firstOch.getProcessBusinessUnit(); 
		boolean excludeBudgetProtection = hasBudgetProtection && customer.getCustomerBudgetProtection() != null &&
						customer.getCustomerBudgetProtection().isGarmentMaintenance();
		boolean excludeBP = false;
		Iterator it = remainingValueLines.iterator();
ochLoop:	while (it.hasNext()) {
			och = (OutOfCirculationHistory)it.next();
			excludeBP = false;
			// is it an out of circulation item
			if (och.getStatus() != 5) {
				// -999.0 is the sentinel for a residual value that is missing. Such items skip the
				// price lookup and the billing-day filter and go straight to the status rules
				// below.
				if (och.getResidualValue() != -999.0) {
					// Find a plpc for supplying the finishing method
					if (plpc == null) {
						plpc = pdProductListPerCustomer.getFirstActiveProductListPerCustomer(customer.getID(), 
								och.getProduct().getID(), -1, och.getSizeDefinition().getID(), -1L, invoiceHeader.getInvoiceDate());
						// A transient, unsaved entry is built only so that findPrice and the
						// delivery-day lookup have a product, size and finishing method to work
						// with.
						if (plpc == null) { // no list
							plpc = new ProductListPerCustomer(); // plpc needed for reading price
							plpc.setBillingMethod(1);
							plpc.setCustomerID(customer.getID());
							plpc.setProduct(och.getProduct());
							plpc.setSizeDefinition(och.getSizeDefinition());
							plpc.setFinishingMethod(new FinishingMethod(och.getDummyFinishingMethodID()));
						}
					}
					currentPrice = pdPrices.findPrice(3, replacePriceLists, plpc, invoiceHeader.getInvoiceDate());
					if (excludeBudgetProtection && och.getDistributionPoint() != null &&  och.getDistributionPoint().getDistribPointBgProtection().isGarmentSetup()
							&& plpc.getPlpcBudgetProtection() != null &&  plpc.getPlpcBudgetProtection().isGarmentMaintenance()) {
						excludeBP = true;
						och.setQuantity(0);
						och.setStatus(3);
					}
					if (!ochTypeChanged(och, lastWEmp, lastProduct, lastSize, processBU)) {
						// Only items in the current group are repriced. An item that opens a new
						// group keeps its stored residual value and amount.
						if (och.getResidualValue() == -999.0 || 
							och.getResidualValue() == 0) // a residual value of 0 counts as missing
							och.setResidualValue((currentPrice == null ? -999.0 : currentPrice.getPrice()));
						// The amount is filled only when it is not already positive. As a worked
						// example, a residual value of 12.50, quantity 2 and percentage 40 gives
						// 12.50*2*40/100 = 10.00, rounded to the currency's invoice decimals.
						if (!(och.getAmount() > 0))
							och.setAmount(currentPrice == null ? 0 : ABSUtil.round(och.getResidualValue() * och.getQuantity() * 
									och.getToBeChargePercentage()/100, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
					}
					if (plpc.getFinishingMethod() == null)
						plpc.setFinishingMethod(new FinishingMethod(och.getDummyFinishingMethodID()));
					plpc.setDeliveryDays(pdProductListPerCustomer.loadActiveDeliveryDays(Transaction.getConnection(),
							plpc.getID(), invoiceHeader.getInvoiceDate(), plpc.getCustomerID(), plpc.getProduct().getID(), 
							plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID()));
					// The empty branch keeps the item. Any item whose entry is not billed on the
					// invoice date, and is not covered by the customer's garment or linen billing
					// day, is dropped from the list and is not counted.
					if (plpc==null || plpc.isBilledOnDate(invoiceHeader.getInvoiceDate()) || 
							(plpc.getDeliveryDays().size()==0 && (customer.isBilledGarmOnDate(invoiceHeader.getInvoiceDate()) || customer.isBilledLinenOnDate(invoiceHeader.getInvoiceDate())))) {
					} else {
						it.remove();
						continue ochLoop;
					}
				}
				
				// A charge percentage of 0 wins over the customer flag. Status 3 or 4 keeps the
				// item out of the accumulation below, which only takes status 0, status 5 or
				// budget-protection exclusions.
				if (och.getToBeChargePercentage() == 0)
					och.setStatus(3);
				else if (!invoiceHeader.getCustomer().isChargeResidualValue()) 
					och.setStatus(4);
			} else
				och.setAmount(ABSUtil.round(och.getResidualValue() * och.getQuantity(), invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
			
			// Items excluded by budget protection still go through here so that they close the
			// running group, because ochTypeChanged is forced true for them. They are never added
			// to the totals.
			if (och.getStatus() == 0 || och.getStatus() == 5 || excludeBP) {
				if (och.getChargeType() == 1 && currentPrice == null && och.getResidualValue() == -999.0 && och.getWearerEmployment() == null) {
					price = -999.0;
					loadProductFromList(och.getProduct());
					loadSizeDefinitionFromList(och.getSizeDefinition());
					// The remark collects every product and size that had no price. The leading
					// comma is removed when the remark is written.
					remark += ",(" + och.getProduct().getCode() + "," + och.getSizeDefinition().getCode() + ")";
				} 
				boolean ochTypeChanged = ochTypeChanged(och, lastWEmp, lastProduct, lastSize, processBU) || excludeBP;
				
				skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES = false;
				if (deliveryDaysUS && directInvoiceHandlingCharges == 2) {
					if (plpc != null && !plpc.isBilledOnDate(invoiceHeader.getInvoiceDate())) {
						showWarningMessage(proxyPL, logProcessing, "\t\tCustomer " + invoiceHeader.getCustomer().getNumber() +
								": Product list per customer has no billing day: Product " + plpc.getProduct().getCode() + ", Size " +
								plpc.getSizeDefinition().getCode());
						skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES = true;
					}
				}
				
				// For image care values 4 to 7 nothing is billed. The previous item is marked
				// status 1 and all totals are reset, which drops any quantity already accumulated
				// for that group.
				if (hasImageCare && plpc != null && (plpc.getImageCare() == 4 || 
						plpc.getImageCare() == 5 || 
						plpc.getImageCare() == 6 ||
						plpc.getImageCare() == 7)) {
					// do not bill
					lastOCH.setStatus(1);
					lastOCH = och;
					billQty=0;amount=0;billQtyWE=0;amountWE=0;
					if (ochTypeChanged) {
						lastWEmp = och.getWearerEmployment();
						lastProduct = och.getProduct();
						lastSize = och.getSizeDefinition();
						lastReasonCode = och.getReasonCode();
						lastRagReason = och.getRagReason();
						plpc = !hasImageCare && !hasEasyCare ? null : pdProductListPerCustomer.getProductListPerCustomerWithMaxImageCare
								(invoiceHeader.getInvoiceDate(), customer.getID(), lastProduct.getID(), lastSize.getID(), false, true);
						if (hasImageCare && plpc != null && (plpc.getImageCare() == 4 || 
								plpc.getImageCare() == 5 || 
								plpc.getImageCare() == 6 ||
								plpc.getImageCare() == 7)) {
						
						} else if (och.getWearerEmployment() != null) {
							amountWE += och.getAmount();
							billQtyWE += och.getQuantity();
						} else {
							amount += och.getAmount();
							billQty += och.getQuantity();
						}
					}
				} else { // normal case
					// The running totals are written only when the group changes. Wearer-bound
					// quantities go to a residual-value line, and the rest go to a single REMAIN
					// line.
					if (!skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES && ochTypeChanged) {
						// write the cumulative
						boolean chargeZeroAmountForEasyCare = hasEasyCare && (customer.getGarmentInsurance()==4 ||
								customer.getGarmentInsurance()==6 || customer.getGarmentInsurance()==7 || customer.getGarmentInsurance()==5) &&
							ABSUtil.compareSQLDates(customer.getInsuranceStartDate(), invoiceHeader.getInvoiceDate()) <=0 && plpc != null && 
							(plpc.getImageCare() == 4 || plpc.getImageCare() == 6 ||
							 plpc.getImageCare() == 5 || plpc.getImageCare() == 7) && 
							(lastReasonCode.getChargeResidualInsurance() == 0 || lastRagReason.getChargeResidualInsurance() == 0);
						if (billQtyWE > 0 && lastWEmp != null) {
							if (chargeZeroAmountForEasyCare) amountWE = 0;
							createRemainValueProductInvoiceLine (proxyPL, logProcessing, invoiceHeader, lastProduct, lastSize, 
								lastWEmp, billQtyWE, amountWE, price, specialCharges, custSpecChargeAmounts, lastLineNumber, processBU.getID());
							// In this branch the counter is only advanced, and the line number is
							// not passed to createProductInvoiceLine.
							lastLineNumber++;
							billQtyWE = 0; amountWE = 0;
						} else if (billQty != 0 || chargeZeroAmountForEasyCare) {
							if (chargeZeroAmountForEasyCare) {
								// For easy care with the insurance active on the invoice date, a
								// zero-quantity line is still written when the reason or rag
								// reason has no residual charge.
								billQty = 0;
							}
							createProductInvoiceLine(proxyPL, invoiceLineTypes[10], invoiceHeader,
									null, null, null, code, description, plpc != null ? plpc.getBillingMethod() : 0, 0, price, 0, (int)billQty, (int)billQty, 0, true, null, (TurnoverGroup)null, specialCharges,
									custSpecChargeAmounts, 0, processBU.getID(), plpc);
							lastLineNumber++;
							billQty = 0; amount = 0;
						}
						lastWEmp = och.getWearerEmployment();
						lastProduct = och.getProduct();
						lastSize = och.getSizeDefinition();
						processBU = och.getProcessBusinessUnit();
						lastOCH = och;
						lastReasonCode = och.getReasonCode();
						lastRagReason = och.getRagReason();
						// plpc is re-read for the new group's product and size. When neither image
						// care nor easy care applies it becomes null, and the next residual-valued
						// item reloads it above.
						plpc = !hasImageCare && !hasEasyCare ? null : pdProductListPerCustomer.getProductListPerCustomerWithMaxImageCare
								(invoiceHeader.getInvoiceDate(), customer.getID(), lastProduct.getID(), lastSize.getID(), false, true);
					}
					if (!excludeBP) { 
						if (och.getWearerEmployment() != null) {
							amountWE += och.getAmount();
							billQtyWE += och.getQuantity();
						} else {
							amount += och.getAmount();
							billQty += och.getQuantity();
						}
					}
				}
			}
			showDebugMessage(proxyPL, logProcessing, 6, och.getID() + "wEmp=" + (och.getWearerEmployment() == null ? 0 : och.getWearerEmployment().getID()) + ", product=" + 
			(och.getProduct() == null ? 0 : och.getProduct().getID()) + ", size=" + (och.getSizeDefinition() == null ? 0 : och.getSizeDefinition().getID()) + 
			", RESVAL=" + ( och.getResidualValue() == -999.0 ? 0 : och.getResidualValue())
			+ ", QTY=" + och.getQuantity() + ", PERC=" + och.getToBeChargePercentage() + ", STATUS=" + och.getStatus());
		}
		// After the loop, the last open group is still unwritten. The same billing-day and image
		// care checks decide whether it is flushed.
		if (deliveryDaysUS && directInvoiceHandlingCharges == 2) {
			if (plpc != null && !plpc.isBilledOnDate(invoiceHeader.getInvoiceDate())) {
				showWarningMessage(proxyPL, logProcessing, "\t\tCustomer " + invoiceHeader.getCustomer().getNumber() +
						": Product list per customer has no billing day: Product " + plpc.getProduct().getCode() + ", Size " +
						plpc.getSizeDefinition().getCode());
				skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES = true;
			}
		}
		if (skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES || hasImageCare && plpc != null && (plpc.getImageCare() == 4 || 
				plpc.getImageCare() == 5 || 
				plpc.getImageCare() == 6 ||
				plpc.getImageCare() == 7)) {
			// do not bill
			lastOCH.setStatus(1);
		} else {
			// write the cumulative
			boolean chargeZeroAmountForEasyCare = hasEasyCare && (customer.getGarmentInsurance()==4 ||
					customer.getGarmentInsurance()==6 || customer.getGarmentInsurance()==7 || customer.getGarmentInsurance()==5) &&
					ABSUtil.compareSQLDates(customer.getInsuranceStartDate(), invoiceHeader.getInvoiceDate()) <=0 && plpc != null &&
					(plpc.getImageCare() == 4 || 
					plpc.getImageCare() == 6 ||
					plpc.getImageCare() == 5 ||
					plpc.getImageCare() == 7) &&
					(lastReasonCode.getChargeResidualInsurance() == 0 ||
						lastRagReason.getChargeResidualInsurance() == 0);
			if (billQtyWE > 0 && lastWEmp != null) {
				if (chargeZeroAmountForEasyCare) amountWE = 0;
				createRemainValueProductInvoiceLine (proxyPL, logProcessing, invoiceHeader, lastProduct, lastSize, 
					lastWEmp, billQtyWE, amountWE, price, specialCharges, custSpecChargeAmounts, lastLineNumber, processBU.getID());
				lastLineNumber++;
			} else if (billQty != 0 || chargeZeroAmountForEasyCare) {
				if (chargeZeroAmountForEasyCare) {
					billQty = 0;
				}
				InvoiceLineProduct invLine = createProductInvoiceLine(proxyPL, invoiceLineTypes[10], invoiceHeader,
						null, null, null, code, description, plpc != null ? plpc.getBillingMethod() : 0, 0, price, 0, (int)billQty, (int)billQty, 0, true, null, (TurnoverGroup)null, specialCharges,
						custSpecChargeAmounts, 0, processBU.getID(), plpc);
				// The remark is cut to 300 characters.
				if (!remark.equals("")) {
					invLine.setRemark("(Product, Size)=" + remark.substring(1));
					if (invLine.getRemark().length() > 300)
						invLine.setRemark(invLine.getRemark().substring(0, 300));
				}
				// For the final REMAIN line, the amount and price are overwritten with the
				// accumulated amount and the last price. The counter is incremented before it is
				// assigned, so this line gets the next number.
				invLine.setAmount(ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
				invLine.setPrice(price);
				lastLineNumber++;
				invLine.setLineNumber(lastLineNumber);
				invoiceHeader.getInvoiceLines().add(invLine);
				addSpecialChargesToInvLine(invLine, specialCharges, custSpecChargeAmounts);
			}
		}
		return lastLineNumber;
	}

}
