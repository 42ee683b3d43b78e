/*
 * Builds the replacement invoice line (type 7) for one product-list-per-customer entry during
 * direct invoicing. The entry is skipped when type 7 is not defined, when its replacement price is
 * zero, or when plpc.shouldInvoice(7,0) is false. A product whose merchandise type is not 1 is
 * also skipped, with a warning. Under the US delivery days setting, the billed quantity can add
 * replacement quantities already generated since a last billing date, depending on the direct
 * invoice handling charges mode (0, 1 or 2). The finished line gets the next shared line number
 * and is added to the header's invoice lines.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceLineReplace extends AbstractInvoiceLineGenerator_PLPCbased {

	InvoiceLineReplace() {
		super(1, 0);
	}

	@Override
	public void doGenerateDirectLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		
		if (!custInvGen.isInvoiceLineTypeDefined(7)) {
			return;
		}
		
		// Price slot 3 is the slot read below for price and discount, so a zero there means no
		// replacement line is created.
		if (plpc.isPriceZero(3)) {
			return; 		// ignore direct line if product is linked to replacement with price 0
		}
		
		Date lastCustomerInvoicedBillingDate = iL_UtilityBean.getLastCustomerBillingDate(invoiceHeader, settingsAndModules);
		int directInvoiceHandlingCharges =  settingsAndModules.getDirectInvoiceHandlingCharges();
		// replaceExtend needs the US delivery days setting. Given that setting, it is true for
		// mode 0, for mode 1 when the customer is billed for linen on the invoice date, and for
		// mode 2 when this entry is billed on that date.
		boolean replaceExtend = settingsAndModules.isDeliveryDaysUS() && 
				(directInvoiceHandlingCharges == 0 || 
				 directInvoiceHandlingCharges == 1 && invoiceHeader.getCustomer().isBilledLinenOnDate(invoiceHeader.getInvoiceDate()) ||
				 directInvoiceHandlingCharges == 2 && plpc.isBilledOnDate(invoiceHeader.getInvoiceDate()));
		
		if (isInvoiceLineTypeDefined(7) &&  plpc.shouldInvoice(7,0)) { 
			if (plpc.getProduct().getTypeOfMerchandise() != 1) {
				// The replaceAmount field holds the quantity to replace; here it is only written
				// to the log.
				custInvGen.write_warningLOG("\t\t\tCustomer " + invoiceHeader.getCustomer().getNumber() + ": Replacement ignored. This is not linen. Quantity = " + replaceAmount);
			} else if (iL_UtilityBean.isWashOrRentCreted()) {	
				custInvGen.write_warningLOG("\t\t\tCustomer " + invoiceHeader.getCustomer().getNumber() + ": Replacement ignored. Neither rent nor wash created.");
			} else {			
				double price = plpc.getCurrentPriceValue(3); 
				double discount = plpc.getCurrentDiscountValue(3);
				
				//replacement related to invoiceHeader extension schema
				double replaceAmountBilled =0d;			
				if (settingsAndModules.isDeliveryDaysUS() && replaceExtend) {
					if (directInvoiceHandlingCharges != 0) {
						if (directInvoiceHandlingCharges == 1) {  //per customer basis
							// Mode 1 (per customer) adds the billed replacement quantity already
							// generated up to the invoice date. The window starts at the
							// customer's last billing date, or seven days before the invoice date
							// when there is none. For example, replaceAmount 4 with 6 already
							// generated gives 10.
							replaceAmountBilled = replaceAmount + pdInvoiceLine.getBilledAmountReplacementGenerated(customer.getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), 0, 
									lastCustomerInvoicedBillingDate != null ? lastCustomerInvoicedBillingDate : ABSUtil.getDatePlusDays(invoiceHeader.getInvoiceDate(), -7), invoiceHeader.getInvoiceDate(), !replaceExtend);
						} else {
							// Mode 2 uses the last invoiced billing date of this product, size and
							// finishing method. That date is looked up only if any replacement was
							// invoiced for the customer; without it, the window again starts seven
							// days before the invoice date.
							Date lastInvoicedBillingDateForPLPC = null;
							if (pdInvoiceLine.existsReplacementInvoicedForCustomer(customer.getID())) {
								lastInvoicedBillingDateForPLPC = pdInvoiceLine.getLastInvoicedBillingDateForPLPC(customer.getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID());
							}
							replaceAmountBilled = replaceAmount;				
							if (lastInvoicedBillingDateForPLPC != null || replaceExtend) {
								replaceAmountBilled = replaceAmount + pdInvoiceLine.getBilledAmountReplacementGenerated(customer.getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), 0, 
										lastInvoicedBillingDateForPLPC != null ? lastInvoicedBillingDateForPLPC : ABSUtil.getDatePlusDays(invoiceHeader.getInvoiceDate(), -7), invoiceHeader.getInvoiceDate(), !replaceExtend);
							}
						}
					}
				}
				
				if (iL_UtilityBean.checkInvoiceLineData(custInvGen, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), price, replaceAmount, "Replace",  invoiceHeader.getCustomer().getNumber())) {
					// A line is created when either quantity is non-zero. A zero billed amount
					// falls back to replaceAmount as the billed quantity.
					if (replaceAmountBilled != 0D || replaceAmount != 0D) {
						InvoiceLineProduct replaceInvoiceLine = createProductInvoiceLineUS(invoiceEntities.getInvoiceLineTypes().get(7), invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), 
								plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(),
								price, discount, replaceAmount, replaceAmountBilled != 0D ? replaceAmountBilled : replaceAmount, 0, true, taxGroup, null, 
								PersistentObject.union(specialCharges, (ArrayList)invoiceEntities.getInvLineTypeCustSpecCharges(customer).get(7)), custSpecChargeAmounts, price, true, plpc.getProcessBU_ID(), plpc, false);			
						replaceInvoiceLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
						replaceInvoiceLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());	
						// Uses price slot 3, matching the replacement price read above.
						setSpecialSizeGroupPrice(replaceInvoiceLine, plpc, invoiceHeader, 3);
						invoiceHeader.getInvoiceLines().add(replaceInvoiceLine);
						// The extend flag is set on the line after it has been added to the
						// header.
						replaceInvoiceLine.setExtend(replaceExtend);
					}	
				}
			}										
		}		
	
	}

	@Override
	protected String getClassName() {
		return "Replace" ;
	}

}
