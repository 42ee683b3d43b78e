package obvatia.bl.billing;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerProdSizeFM;
import obvatia.bl.customer.GeneralInsurancePrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;
import java.util.ArrayList;
import java.util.Hashtable;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceDirectGenerator extends AbstractInvoiceGenerator_OldMechanism {

    private ScheduledProcessLogFile logProcessing = null;

	/**
	 * Adds the insurance lines for one invoice and returns the last line number used, so the
	 * caller can continue numbering from it. If no line is created, the incoming lastLineNumber is
	 * returned unchanged.
	 */
	private int createInsuranceLines(ProxyCallbackProgressListener proxyPL,
			Customer customer, InvoiceHeader invoiceHeader,
			ArrayList<CustomerProdSizeFM> insuranceLinesPerPSFM, Hashtable custSpecChargeAmounts,
			ArrayList specCharges, boolean existsAnotherInvoice, int lastLineNumber) throws ServerArchipelException {
		// Price type 0 charges one line on the customer's total inventory. Any other type prices
		// each product/size/finishing-method entry, and only when insuranceLinesPerPSFM is
		// non-null and non-empty.
		if (customer.getInsurancePriceType() == 0){// by customer
			int invInCirc = 0;
			if(deliveryDaysUS){
				if(isBilledOnDay(customer, invoiceHeader.getInvoiceDate())){
					if (invoiceInsuranceMethod == 1){//by In Circ.Amount
						invInCirc = pdWearerInventory.getInCircInventory(customer.getID(),
								invoiceHeader.getInvoiceDate());
						// COG garments in circulation are subtracted, so they are not insured. For
						// example, 120 in circulation minus 20 COG gives a quantity of 100.
						invInCirc = (int) (invInCirc - pdUniqueItem.countCOGGarmentsInCirc(customer.getID(), 
								invoiceHeader.getInvoiceDate(), false));
					} else {//by max inventory(counted per day)
						invInCirc = pdWearerInventory.getMaxInventory(customer.getID(),
								invoiceHeader.getInvoiceDate());
						invInCirc = (int) (invInCirc - pdUniqueItem.countCOGGarmentsInCirc(customer.getID(), 
								invoiceHeader.getInvoiceDate(), true));
					}
				}
			} else {
				// When another invoice already exists, invInCirc stays 0 and no customer-level
				// insurance line is created for this invoice.
				if (!existsAnotherInvoice) {
					if (invoiceInsuranceMethod == 1) {// by In Circ.Amount
						invInCirc = pdSQItemInCirculation.getInCircInventoryForCustomer(customer.getID(),
								invoiceHeader.getInvoiceDate());
					} else {// by max inventory(counted per day)
						invInCirc = pdSQItemInCirculation.getMaxInventoryForCustomer(customer.getID(),
								invoiceHeader.getInvoiceDate());
					}
				}
			}
			// A subtraction larger than the inventory would give a negative quantity, so it is
			// clamped to zero, and then no line is created.
			if (invInCirc < 0) {
				invInCirc = 0;
			}
			if (invInCirc != 0) {// if inventory != 0
				showDebugMessage(proxyPL, logProcessing, 3, "Create insurance line, qty =" + invInCirc);
				// create 1 line for insurance
				lastLineNumber = createInsuranceLine_PricePerCustomer(proxyPL, invInCirc,
						customer, invoiceHeader, specCharges, custSpecChargeAmounts, lastLineNumber);
			}

		} else if (insuranceLinesPerPSFM!=null && insuranceLinesPerPSFM.size() > 0) {
			// When the customer has its own insurance price products, each entry is priced on its
			// own. Otherwise every entry is handed to createInsuranceLines_PricePerProduct in one
			// call.
			if (hasCustomerInsurancePriceProduct) {
				showDebugMessage(proxyPL, logProcessing, 2, "Create plpc insurance lines");				
				for (CustomerProdSizeFM customerProdSizeFM : insuranceLinesPerPSFM) {
					//find the price that corresponds to plpc
					GenericPrice price = pdPrices.findPLPCInsurancePriceForInvoiceLines(customerProdSizeFM.getCustomer().getID(), 
							customerProdSizeFM.getProduct().getID(), customerProdSizeFM.getSizeDefinition().getID(), 
							customerProdSizeFM.getFinishingMethod().getID(), invoiceHeader.getInvoiceDate());					
					if (price != null) {
						lastLineNumber = createInsuranceLine_PricePerProduct(
								proxyPL, customer, invoiceHeader,
								customerProdSizeFM.getProduct(), customerProdSizeFM.getSizeDefinition(), customerProdSizeFM.getFinishingMethod(),
								customerProdSizeFM.getQty(), price.getPrice(),
								specCharges, custSpecChargeAmounts, lastLineNumber);
						//find that line whose lineNum = lastLineNumber and set the desc and the subType of the line with the new values for plpc
						ArrayList<InvoiceLine> invoiceLines = invoiceHeader.getInvoiceLines();
						// The line just created is found through the returned line number, so its
						// description and subtype can be replaced with the insurance text. This
						// relies on line numbers being unique within the header.
						for (InvoiceLine invoiceLine : invoiceLines) {
							if (invoiceLine.getLineNumber() == lastLineNumber) {
								ArrayList infoForInsuranceLine = getInfoForInsurance(
										invoiceHeader.getCustomer().getLanguage(), invoiceHeader.getCustomer().getGarmentInsurance(), 0);
								// The list from getInfoForInsurance is read by position: index 0
								// holds the subtype and index 1 holds the description.
								int invLineSubType = (Integer) infoForInsuranceLine.get(0);
								String description = (String) infoForInsuranceLine.get(1);
								invoiceLine.setInvoiceLineSubType(invLineSubType);
								invoiceLine.setDescription(description);
								invoiceLine.setInvoicelineSubTypeDescription(description);
								break;
							}
						}
					} else {
						// When there is no customer-specific price, the general insurance price is
						// used, with its own product, size and finishing method but the entry's
						// quantity. If there is no price at all, the entry is skipped.
						GeneralInsurancePrice generalInsurancePrice = (GeneralInsurancePrice)pdPrices.findPrice(9, customerProdSizeFM, invoiceHeader.getInvoiceDate());
						if (generalInsurancePrice != null) {
							lastLineNumber = createInsuranceLine_PricePerProduct(
									proxyPL, customer, invoiceHeader,
									generalInsurancePrice.getProduct(), generalInsurancePrice.getSizeDefinition(), generalInsurancePrice.getFinishingMethod(),
									customerProdSizeFM.getQty(), generalInsurancePrice.getPrice(),
									specCharges, custSpecChargeAmounts, lastLineNumber);
						}						
					}
				}
			} else {
				lastLineNumber = createInsuranceLines_PricePerProduct(proxyPL,
						insuranceLinesPerPSFM, customer, invoiceHeader, specCharges,
						custSpecChargeAmounts,lastLineNumber);
			}
		}
		return lastLineNumber;
	}
	
	/**
	 * Adds the image care line for one customer product and returns the last line number used.
	 */
	private int createImageCareLines(ProxyCallbackProgressListener proxyPL,
			Customer customer, ProductListPerCustomer plpc, 
			InvoiceHeader invoiceHeader, int lastLineNumber, ArrayList specialCharges, 
			Hashtable custSpecChargeAmounts)throws ServerArchipelException{
		int invInCirc = 0;
		// Only merchandise types 1 and 2 have a quantity source. For any other type the quantity
		// stays 0 and no line is added.
		if (plpc.getProduct().getTypeOfMerchandise() == 1) {//if linen
			invInCirc = pdRentalQuantityAdjustment.getRentAmountPerPLPCustomer(customer.getID(), 
					plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), invoiceHeader.getInvoiceDate());
		} else if (plpc.getProduct().getTypeOfMerchandise() == 2){//if garment
			if (invoiceInsuranceMethod == 1){//by In Circ.Amount
				invInCirc = pdWearerInventory.getInventoryForCustomerProductSizeFM(customer.getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(),
						invoiceHeader.getInvoiceDate(), false, true, -1);
			} else {//by max inventory(counted per day)
				invInCirc = pdWearerInventory.getInventoryForCustomerProductSizeFM(customer.getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(),
						invoiceHeader.getInvoiceDate(), true, true, -1);
			}
		}
		
		// This check compares with zero only, so a negative quantity still creates a line.
		if (invInCirc != 0) {// if inventory != 0
			showDebugMessage(proxyPL, logProcessing, 3, "Create imagecare line, qty =" + invInCirc);
			// create imagecare lines 
			lastLineNumber = createInsuranceLine_PricePerCustomer(proxyPL, invInCirc,
					customer, invoiceHeader, specialCharges, custSpecChargeAmounts,
					lastLineNumber, plpc);
		}
		
		return lastLineNumber;
	}
	
}
