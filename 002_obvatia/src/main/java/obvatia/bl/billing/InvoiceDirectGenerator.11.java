package obvatia.bl.billing;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.GarmentSalesHistory;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceDirectGenerator extends AbstractInvoiceGenerator_OldMechanism {
	
	private ScheduledProcessLogFile logProcessing = null;
			
	private int createGarmentRentInvLines(ProxyCallbackProgressListener proxyPL, Customer customer, InvoiceHeader invoiceHeader, ArrayList wInvs, ArrayList specialCharges, Hashtable custSpecChargeAmounts, int lastLineNumber, ArrayList pWInvs, ArrayList deliveryNotes) throws ServerArchipelException {
  	if ((wInvs==null) || (wInvs.size()==0))
  		return lastLineNumber;
  	// Garment rent specification 3 creates one line per wearer employment. Any other specification
  	// creates one line per distinct employment price.
  	if (customer.getGarmentRentSpecification()==3) {
  		int billedQty = 0;
  		int inventoryQty = 0;
  		int deliveredQty = 0;
  		WearerEmployment lastWEmp = null;
  		Iterator it = wInvs.iterator();
  		boolean haveWInvSameTempRentStop = true; // True when all Wearer inventories has the same temporary rent stop
  		boolean hasTempRentStop = false; // True when the current wearer's inventory has a temporary rent stop on the invoice date
  		boolean existWInvWithoutTempRentStop = true;
  		if (forCompanyWMU)
  			existWInvWithoutTempRentStop = false;
  		boolean weChanged = true;
  		Date tempStartDate = null;
  		Date tempEndDate = null;

  		long processBU_ID = -1;
  		boolean bExtend = false;
  		// When deliveryDaysUS is set, extension depends on whether the customer is billed on the
  		// invoice date. Otherwise every line is extended.
  		if(deliveryDaysUS)
  			bExtend = isBilledOnDay(customer, invoiceHeader.getInvoiceDate());
  		else
  			bExtend = true;
  		
  		while (it.hasNext()) {
  			WearerInventory wInv = (WearerInventory)it.next();
 			wInv.setLossChargedQty(pdWearerInventory.loadLossChargedQty(wInv.getID(), false));
  			if (lastWEmp!=null)
  				if (!lastWEmp.equals(wInv.getWearerEmployment())){
  					// Check the price of the employment
  					if (lastWEmp.getActualPrice() == null)
  						showWarningMessage(proxyPL, logProcessing, "\t\tCustomer "+customer.getNumber()+": Employment price not found for : "
  								+"Wearer="+lastWEmp.getWearer().getWearerNumber() 
  								+", Employment="+lastWEmp.getSequenceNumber());
  					// Create the invoice line
  					if (!forCompanyWMU || (forCompanyWMU && (haveWInvSameTempRentStop || existWInvWithoutTempRentStop))) {
  						
 					  // The lookup uses the product of the inventory that starts the next
 					  // employment, not an inventory of lastWEmp. The final line after the loop
 					  // reuses whatever value was found last, and stays -1 when there was only one
 					  // employment.
 					  processBU_ID = pdCustomerActivities.getProcessBUForProduct(customer.getID(), wInv.getProduct().getID());
 					  if(processBU_ID == -1) // not defined for this product, use the current business unit
 					    processBU_ID = session.getCurrentBusinessUnit().getID();
  						InvoiceLineProduct productInvLine = createProductInvoiceLine(proxyPL, invoiceLineTypes[1], invoiceHeader, lastWEmp, null, 
   								forCompanyWMU ? 
   								(haveWInvSameTempRentStop && !existWInvWithoutTempRentStop ? "RENT STOP SINCE " + ABSUtil.getABSDateFormatted(this.session.getLocale(),tempStartDate) : null)
   								:lastWEmp.getWearer().getFullName(), 1, (lastWEmp.getActualPrice() == null) ? 0 : lastWEmp.getActualPrice().getPrice(), 0, deliveredQty, 
   								1, inventoryQty, deliveryDaysUS ? customer.isBilledGarmOnDate(invoiceHeader.getInvoiceDate()) :  customer.getPaymentMethod()==1, 
   								null, specialCharges, custSpecChargeAmounts, -999 , processBU_ID);
  						lastLineNumber ++;
  						productInvLine.setLineNumber(lastLineNumber);
  						productInvLine.setInvoiceLineSubType(customer.getGarmentRentSpecification());
  						productInvLine.setInvoiceQtyColumn(0);
  						// A line for an employment whose inventories are all under a rent stop is
  						// never extended.
  						if(forCompanyWMU && haveWInvSameTempRentStop && !existWInvWithoutTempRentStop )
  							productInvLine.setExtend(false);
  						else
  							productInvLine.setExtend(bExtend);
  						invoiceHeader.getInvoiceLines().add(productInvLine);
  					}
  					// These resets must run before lastWEmp moves to the new employment. Otherwise
  					// the counts and rent stop flags would carry over into the next wearer's line.
  					billedQty = 0;
  					inventoryQty = 0;
  					deliveredQty = 0;
  					haveWInvSameTempRentStop = true;
  					hasTempRentStop = false;
  					weChanged = true;
  					tempStartDate = null;
  					tempEndDate = null;
  				}
  			// wInvs must be grouped by wearer employment. An employment that shows up in two
  			// separate runs gets two invoice lines.
  			lastWEmp = wInv.getWearerEmployment();
  			// Count only inventories without a temporary rent stop covering the invoice date
  			if ((wInv.getTemporaryRentStopStartDate()==null) || 
  					(wInv.getTemporaryRentStopStartDate()!=null) && ((ABSUtil.compareSQLDates(wInv.getTemporaryRentStopStartDate(), invoiceHeader.getInvoiceDate())>0 || ABSUtil.compareSQLDates(wInv.getTemporaryRentStopEndDate(), invoiceHeader.getInvoiceDate())<0) ))
  			 {
  					// billedQty is counted but never passed on. Only inventoryQty and deliveredQty
  					// reach the invoice line.
  					billedQty ++;				
  					// Quantities already charged as loss are taken out of the circulating
  					// inventory. For example, 5 circulating minus 2 loss charged gives 3.
  					inventoryQty += (wInv.getCircInventory() - wInv.getLossChargedQty()); 
  					int delQtyForWInv = pdDeliveryScan.getRealDeliveredQty(lastWEmp.getID(), invoiceHeader.getCustomer().getID(),
  							wInv.getProduct().getID(), wInv.getSizeDefinition().getID(), wInv.getFinishingMethod().getID(), false, deliveryNotes);
  					deliveredQty += delQtyForWInv;
  			} 
  			// Every processed inventory is moved out of wInvs into pWInvs, so the caller's wInvs
  			// is empty when this method returns.
  			it.remove();
  			pWInvs.add(wInv);
  			// The first inventory of an employment sets the reference rent stop dates. The
  			// inventories after it only compare against those dates.
  			if (weChanged) {
  				if (forCompanyWMU)
  					existWInvWithoutTempRentStop = false;
  				tempStartDate = wInv.getTemporaryRentStopStartDate();
  				tempEndDate = wInv.getTemporaryRentStopEndDate();
  				if (tempStartDate != null && tempEndDate != null &&
  						ABSUtil.compareSQLDates(wInv.getTemporaryRentStopStartDate(), invoiceHeader.getInvoiceDate()) <= 0 &&
  						ABSUtil.compareSQLDates(wInv.getTemporaryRentStopEndDate(), invoiceHeader.getInvoiceDate()) >= 0)
  					hasTempRentStop = true;
  				else
  					existWInvWithoutTempRentStop = true;
  				weChanged = false;
  			} else {	// check if all the wearer inventories have the same temporary rent stop
  				// This clears the "same rent stop" flag only when the invoice date falls outside
  				// this inventory's stop period. It does not compare the dates with tempStartDate
  				// or tempEndDate.
  				if ((wInv.getTemporaryRentStopStartDate() != null && tempStartDate!=null && ABSUtil.compareSQLDates(invoiceHeader.getInvoiceDate(), wInv.getTemporaryRentStopStartDate()) < 0) ||
  						(wInv.getTemporaryRentStopEndDate() != null && tempEndDate!=null && ABSUtil.compareSQLDates(invoiceHeader.getInvoiceDate(), wInv.getTemporaryRentStopEndDate()) > 0))
  					haveWInvSameTempRentStop = false;
  				if (wInv.getTemporaryRentStopStartDate()==null && wInv.getTemporaryRentStopEndDate()==null)
  					existWInvWithoutTempRentStop = true;
  			}
  		}
  		// This emits the line for the last employment, since the loop only emits a line when the
  		// employment changes. wInvs is not empty here, so lastWEmp is set.
  		double price = 0;
  		if (lastWEmp.getActualPrice() == null)
  			showWarningMessage(proxyPL, logProcessing, "\t\tCustomer "+invoiceHeader.getCustomer()+": Employment price not found for : "
  					+"Wearer="+lastWEmp.getWearer().getWearerNumber() 
  					+", Employment="+lastWEmp.getSequenceNumber());
  		else
  			price = lastWEmp.getActualPrice().getPrice();
  		if (!forCompanyWMU || (forCompanyWMU && (haveWInvSameTempRentStop || existWInvWithoutTempRentStop))) {
  			InvoiceLineProduct productInvLine = createProductInvoiceLine(proxyPL, invoiceLineTypes[1], invoiceHeader, lastWEmp, null, 
  					forCompanyWMU ?
  							(haveWInvSameTempRentStop && !existWInvWithoutTempRentStop ? "RENT STOP SINCE "+ABSUtil.getABSDateFormatted(this.session.getLocale(),tempStartDate):null)
  							:lastWEmp.getWearer().getFullName(), 1, price, 0, deliveredQty, 1, inventoryQty, 
  							deliveryDaysUS ? customer.isBilledGarmOnDate(invoiceHeader.getInvoiceDate()) :  customer.getPaymentMethod()==1, 
  							null, specialCharges, custSpecChargeAmounts, -999 , processBU_ID);
  			lastLineNumber ++;
  			productInvLine.setLineNumber(lastLineNumber);
  			productInvLine.setInvoiceLineSubType(customer.getGarmentRentSpecification());
  			productInvLine.setInvoiceQtyColumn(0);
  			if (forCompanyWMU && haveWInvSameTempRentStop && !existWInvWithoutTempRentStop)
  				productInvLine.setExtend(false);
  			else
  				productInvLine.setExtend(bExtend);
  			invoiceHeader.getInvoiceLines().add(productInvLine);
  		}
  	} else {
  		Hashtable hashtable = new Hashtable();
  		WearerEmployment lastWEmp = null;
  		Iterator it = wInvs.iterator();
  		
  		long processBU_ID = -1;
  		boolean bExtend = false;
  		if(deliveryDaysUS)
  			bExtend = isBilledOnDay(customer, invoiceHeader.getInvoiceDate());
  		else
  			bExtend = true;

  		while (it.hasNext()) {
  			WearerInventory wInventory = (WearerInventory)it.next();
  			
  		  // The process business unit is looked up once, from the first inventory's product, and
  		  // then reused for every per-price line. This differs from specification 3, which looks
  		  // it up again for each employment.
  		  if (processBU_ID == -1) {
  		    processBU_ID = pdCustomerActivities.getProcessBUForProduct(customer.getID(), wInventory.getProduct().getID());
  		    if(processBU_ID == -1) {
  		      processBU_ID = session.getCurrentBusinessUnit().getID();
  		    }
  		  }
  			if (lastWEmp!=null)
  				if (!lastWEmp.equals(wInventory.getWearerEmployment())){
  					Double price = null;
    				if (lastWEmp.getActualPrice() == null) {
    					showWarningMessage(proxyPL, logProcessing, "\t\tCustomer "+invoiceHeader.getCustomer()+": Employment price not found for : "
    							+"Wearer="+lastWEmp.getWearer().getWearerNumber() 
    							+", Employment="+lastWEmp.getSequenceNumber());
    					price = new Double(0);
    				} else
    					price = new Double(lastWEmp.getActualPrice().getPrice());
    				
        		// Prices are grouped by Double value, so employments with equal prices share one
        		// line. With prices 12.5, 12.5 and 20, the result is two lines with quantities 2
        		// and 1.
        		Integer noOfEmp = (Integer)hashtable.get(price);
        		if (noOfEmp == null)
        			hashtable.put(price, new Integer(1));
        		else
        			hashtable.put(price, new Integer(noOfEmp.intValue()+1));
  				}
  			lastWEmp = wInventory.getWearerEmployment();
  			it.remove();
  			pWInvs.add(wInventory);
  		}
  		// last wearer employment
  		Double price = null;
			if (lastWEmp.getActualPrice() == null) {
				showWarningMessage(proxyPL, logProcessing, "\t\tCustomer "+invoiceHeader.getCustomer()+": Employment price not found for : "
						+"Wearer="+lastWEmp.getWearer().getWearerNumber() 
						+", Employment="+lastWEmp.getSequenceNumber());
				price = new Double(0);
			} else
				price = new Double(lastWEmp.getActualPrice().getPrice());
 		Integer noOfEmp = (Integer)hashtable.get(price);
 		if (noOfEmp == null)
 			hashtable.put(price, new Integer(1));
  		else
  			hashtable.put(price, new Integer(noOfEmp.intValue()+1));
  		// Hashtable key order is unspecified, so the order of the per-price lines, and the line
  		// numbers they get, can differ from run to run.
  		Enumeration enumIter = hashtable.keys();
  		while (enumIter.hasMoreElements()) {
  			Double price1 = (Double)enumIter.nextElement();
  			Integer noOfEmp1 = (Integer)hashtable.get(price1);
  			InvoiceLineProduct productInvLine = createProductInvoiceLine(proxyPL, invoiceLineTypes[1], invoiceHeader, null, noOfEmp1.toString(), 
  					"MAN AT " + invoiceHeader.getCurrency().getCode() +" " +price1.toString(), 1, price1.doubleValue() , 0, 0, noOfEmp1.intValue(), 0, 
  					deliveryDaysUS ? customer.isBilledGarmOnDate(invoiceHeader.getInvoiceDate()) :  customer.getPaymentMethod()==1, 
  					null, specialCharges, custSpecChargeAmounts, -999 , processBU_ID);
  			lastLineNumber ++;
  			productInvLine.setLineNumber(lastLineNumber);
  			productInvLine.setInvoiceLineSubType(customer.getGarmentRentSpecification());
  			productInvLine.setInvoiceQtyColumn(0);
  			productInvLine.setExtend(false);
  			// Every price line is built with extend set to false, unlike the per-employment lines
  			// of specification 3, which follow bExtend.
  			invoiceHeader.getInvoiceLines().add(productInvLine);
  		}
  	}
  	return lastLineNumber;
  }
  
  private int createSalesLines(ProxyCallbackProgressListener proxyPL,Customer customer, 
  		InvoiceHeader invoiceHeader, ArrayList salesHistoryLines, ArrayList specialCharges, 
  		Hashtable custSpecChargeAmounts, int lastLineNumber) throws ServerArchipelException {

  	ArrayList salesPriceLists = null;
  	
  	salesPriceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 4, invoiceHeader.getEndDate(), true);
  	showDebugMessage(proxyPL, logProcessing, 1, "Create SALES lines based on garment sales history");
    showDebugMessage(proxyPL, logProcessing, 2, "Number of Sales Price Lists " +(salesPriceLists == null? -1 : salesPriceLists.size()));
  	boolean extend = (deliveryDaysUS) ? customer.isDeliveredGarmOnDate(invoiceHeader.getInvoiceDate()) :  customer.getPaymentMethod()==1;
  	
  	double price = 0;
		int billQty = 0;
		double amount = 0;
		Product product = null;
		BusinessUnit processBU = null;
		WearerEmployment wEmp = null;
  	String remark = "";
  	boolean bLine = false;

  	TaxGroup taxGroup = null;
  	
  	boolean wEmpLevel = ((customer.getGarmentRentSpecification()== 1) || (customer.getGarmentRentSpecification()== 2) || (customer.getGarmentRentSpecification()== 3));
  	showDebugMessage(proxyPL, logProcessing, 3, "Customer's garment rent specification: "+ customer.getGarmentRentSpecification());
  	Iterator it = salesHistoryLines.iterator();
		while (it.hasNext()) {       			
  		GarmentSalesHistory gsh = (GarmentSalesHistory)it.next();
  		showDebugMessage(proxyPL, logProcessing, 3, "PROCESS Product "+gsh.getProduct().getCode()+", gsh.ID = "+gsh.getID()+", quantity= "+gsh.getQuantity()+", status = "+gsh.getStatus());
  		bLine = wEmpLevel;
  		if (bLine) {
  			// A change in wearer employment, including a change to or from none, closes the
  			// current line. This check applies only to specifications 1 to 3.
  			if ((wEmp != null && gsh.getWearerEmployment() == null) || (wEmp == null && gsh.getWearerEmployment() != null) ||
  				(wEmp != null && gsh.getWearerEmployment() != null && wEmp.getID() != gsh.getWearerEmployment().getID()))
  				bLine = true;
  			else
  				bLine = false;
  		}
  		
  		// On a change of product, process business unit or employment, the accumulated quantities
  		// are flushed into one sales line. A group whose quantity adds up to 0 produces no line.
  		if((product != null) && (processBU != null)) {
  		  if (product.getID() != gsh.getProduct().getID() || bLine || (processBU.getID() != gsh.getProcessBusinessUnit().getID())) {
    			if (billQty != 0) {
    				loadProductFromList(product);
    				updateStrDescription(product, customer.getLanguage());
    				fillPGDescription(customer, product.getProductGroup());
    				taxGroup = this.getTaxGroup(customer, 2, product.getID());
    				InvoiceLineProduct invLine = createProductInvoiceLine(proxyPL, invoiceLineTypes[5],invoiceHeader,product, null, null, null, null,
    						0, 0, price, 0, billQty, billQty, 0, extend, taxGroup, (TurnoverGroup)null, specialCharges, custSpecChargeAmounts, 0, false, processBU.getID());
    				invLine.setAmount(amount);
    				this.addSpecialChargesToInvLine(invLine, specialCharges, custSpecChargeAmounts);
    				lastLineNumber ++;
    				invLine.setLineNumber(lastLineNumber);
    				if (wEmp!=null)
    				  pdWearerEmploymentLink.loadRelatedInfoForInvoice(wEmp);
    				
    				invLine.setWearerEmployment(wEmp);
    				if (wEmpLevel)
    					invLine.setParentInvoiceLineType(invoiceLineTypes[1]);
    				invoiceHeader.getInvoiceLines().add(invLine);
    			} 
    			remark = "";
    			price = 0;
    			billQty = 0;
    			amount = 0;
    			if (wEmpLevel)
  				  wEmp = gsh.getWearerEmployment();
    			// The tax group is fetched again only when the product or business unit changes.
    			// When only the employment changed, the previous one is kept.
    			if ((product.getID() != gsh.getProduct().getID()) || (processBU.getID() != gsh.getProcessBusinessUnit().getID())) {
    				product = gsh.getProduct();
    				processBU = gsh.getProcessBusinessUnit();
    				taxGroup = this.getTaxGroup(customer, 2, product.getID());
    			}
    		}
  		} else {// First iteration
  			product = gsh.getProduct();
  			processBU = gsh.getProcessBusinessUnit();
				if (wEmpLevel)
					wEmp = gsh.getWearerEmployment();
  		}
  		ProductListPerCustomer plpc = new ProductListPerCustomer();
  		plpc.setBillingMethod(4);
  		plpc.setCustomerID(invoiceHeader.getCustomer().getID());
  		plpc.setProduct(gsh.getProduct());
  		plpc.setSizeDefinition(gsh.getSizeDefinition());
  		GenericPrice currentPrice = pdPrices.findPrice(4, salesPriceLists, plpc, invoiceHeader.getEndDate());
  				 
			if ( currentPrice == null) {
				loadProductFromList(gsh.getProduct());
				loadSizeDefinitionFromList(gsh.getSizeDefinition());
			  showWarningMessage(proxyPL, logProcessing, "\t\tCustomer "+invoiceHeader.getCustomer()
	  				+": Sales price not found for : Product "+gsh.getProduct().getCode()
	  				+", Size "+gsh.getSizeDefinition().getCode());
			}

  		// -999 marks a sales price that has not been set. The price is then filled in from the
  		// price list, and the amount is computed. For example, price 10 × quantity 3 with a 20 %
  		// discount gives 24.
  		if (gsh.getSalesPrice()== -999) {
  			gsh.setSalesPrice((currentPrice==null)? -999 : currentPrice.getPrice());
  			double discount = (gsh.getDiscountPercentage()== -999) ?  0 : gsh.getDiscountPercentage();
  			gsh.setAmount((currentPrice==null) ? 0 : 
  				ABSUtil.round(gsh.getSalesPrice()*gsh.getQuantity()*(100-discount)/100, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
  		}
 
  		// PRICE, QTY, AMOUNT per PRODUCT / EMPLOYMENT
  		if (gsh.getStatus() == 0) {
  			// price only ever becomes -999 here. It is never set from the price list, so lines
  			// otherwise carry price 0 along with the summed amount.
  			if (currentPrice==null)
  				price = -999;
    		// Only history with status 0 adds to the line's amount and quantity.
    		amount += gsh.getAmount();
        billQty += gsh.getQuantity();			
  		}
		}
		// Last sales history
		if (billQty != 0) {
			loadProductFromList(product);
			updateStrDescription(product, customer.getLanguage());
			fillPGDescription(customer, product.getProductGroup());
			// For the last line, the tax group is refreshed only when line type 18 is defined and
			// the customer is taxable. Otherwise the one from the previous group is kept.
			if (isInvoiceLineTypeDefined(18) && customer.isTaxable())
				taxGroup = this.getTaxGroup(customer, 2, product.getID());
			InvoiceLineProduct invLine = createProductInvoiceLine(proxyPL, invoiceLineTypes[5],invoiceHeader,product, null, null, null, null,
					0, 0, price, 0, billQty, billQty, 0, extend, taxGroup, (TurnoverGroup)null, specialCharges, custSpecChargeAmounts, 0, false, processBU.getID());
			lastLineNumber ++;
			invLine.setLineNumber(lastLineNumber);
			invLine.setAmount(amount);
			if (wEmp!=null)
				pdWearerEmploymentLink.loadRelatedInfoForInvoice(wEmp);
			
			invLine.setWearerEmployment(wEmp);
			if (wEmpLevel)
				invLine.setParentInvoiceLineType(invoiceLineTypes[1]);
			addSpecialChargesToInvLine(invLine, specialCharges, custSpecChargeAmounts);
			invoiceHeader.getInvoiceLines().add(invLine);
		}
		
		return lastLineNumber;
  }
}
