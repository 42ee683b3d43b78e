package obvatia.bl.invgen.line;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.dal.customer.IPDCustomerInsurancePrice;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * EasyCare lines generator
 */
@Service
@Scope("prototype")
public class InvoiceLineEasyCare extends AbstractInvoiceLineGenerator_PLPCbased {
	/**
	 * This field has no injection annotation in this class; it is used when no product list entry
	 * is given.
	 */
	IPDCustomerInsurancePrice pdCustomerInsurancePrice;

	InvoiceLineEasyCare() {
		super(11, 0);
	}
	
	InvoiceLineEasyCare(int invoiceLineType, int invoiceLineSubType) {
		// The arguments are ignored; the generator always uses type 11, subtype 0.
		super(11, 0); // the parameters are not used
	}

	/**
	 * Generates invoice lines if not skipped because of settings and EasyCare option not active.
	 * 
	 * @param plpc
	 * @param invoiceHeader
	 * @throws ServerArchipelException Error occurred in some call. 
	 */

	@Override
	public void doGenerateDirectLines(
			final ProductListPerCustomer plpc,
			final InvoiceHeader invoiceHeader)
			throws ServerArchipelException {
		// All of these must hold: line type 11 is defined, the EasyCare module is on, the customer
		// has garment insurance that has started by the invoice date, and the product list entry
		// has image care.
		if (isInvoiceLineTypeDefined(11)
				&& settingsAndModules.isModuleEasyCare()
				&& customer.getGarmentInsurance() != 0
				&& ABSUtil.compareSQLDates(customer.getInsuranceStartDate(), invoiceHeader.getInvoiceDate()) <= 0
				&& plpc.getImageCare() != 0) {
			
			Date minDate = ABSUtil.getDateABSFirstDayOfWeek(invoiceHeader.getInvoiceDate());
			Date maxDate = ABSUtil.getDateABSLastDayOfWeek(invoiceHeader.getInvoiceDate());

			//for easycare, we only have to consider one product within the week!
			//just pick then the products for each customer for which the billing date is equals to this invoice run date
			//because it is for only one product of an easycare/imagecare combination we can only create on day of week
			if (plpc.isFirstBilledOnDate(invoiceHeader.getInvoiceDate())) { 		
				//check wether one product of this easycare/image care group of this customer 
				//is already invoiced within the week as well
				if(!pdInvoiceLine.isPlpcAlreadyInvoicedForImageCareInSameWeek(minDate, 
						maxDate,
						invoiceHeader.getCustomer().getID(), 
						plpc.getProduct().getID(),
						plpc.getSizeDefinition().getID(), 
						plpc.getFinishingMethod().getID()))
				
					createEasyCareLines(
						customer, 
						plpc,
						invoiceHeader, 
						PersistentObject.union(specialCharges,(ArrayList)invoiceEntities.getInvLineTypeCustSpecCharges(customer).get(11)), 
						custSpecChargeAmounts);
			}
		}
	}

	/**
	 * Method createEasyCareLines creates easycare invoice lines for product price list line.
	 * In case of wearer breakdown an easycare invoice line is created for each wearer inventory
	 * record.
	 * 
	 * @param customer
	 * @param plpc
	 * @param invoiceHeader
	 * @param specialChargesEasyCare
	 * @throws ServerArchipelException 
	 */
	private void createEasyCareLines(final Customer	customer, 
			final ProductListPerCustomer plpc,
			final InvoiceHeader invoiceHeader, 
			final ArrayList specialChargesEasyCare,
			final HashMap<SpecialCharge, Double> custSpecChargeAmounts) throws ServerArchipelException {
				
		// A breakdown value of 0 means one line for the total quantity; otherwise one line per
		// wearer inventory record.
		if(customer.getInvWearerBreakdown() == 0){
			int invInCirc = 0;
			
			// Only merchandise type 2 is counted; any other type leaves the quantity at 0 or the
			// result at null, so no line is made.
			if (plpc.getProduct().getTypeOfMerchandise() == 2){
				// Insurance method 1 passes false as the sixth argument of the inventory query;
				// every other method passes true.
				if(invoiceInsuranceMethod == 1){
					invInCirc = pdWearerInventory.getInventoryForCustomerProductSizeFM(
							customer.getID(), 
							plpc.getProduct().getID(),
							plpc.getSizeDefinition().getID(), 
							plpc.getFinishingMethod().getID(), 
							invoiceHeader.getInvoiceDate(), false, false, -1
							);				
				} else {
					invInCirc = pdWearerInventory.getInventoryForCustomerProductSizeFM(
							customer.getID(), 
							plpc.getProduct().getID(),
							plpc.getSizeDefinition().getID(), 
							plpc.getFinishingMethod().getID(), 
							invoiceHeader.getInvoiceDate(), true, false, -1
							);
				}
			}
			
			// if quantity is zero, no line will be created
			if (invInCirc != 0){
				custInvGen.write_debugMessage(3, "Create easycare line, qty =" + invInCirc);
				createInsuranceLine_PricePerCustomer(invInCirc, customer, invoiceHeader, specialChargesEasyCare, custSpecChargeAmounts, plpc, null);
			}
		}else{
			ArrayList arResult = null;
			
			if (plpc.getProduct().getTypeOfMerchandise() == 2){
				if(invoiceInsuranceMethod == 1){
					arResult = pdWearerInventory.getInventoryForCustomerProductSizeFM(
							customer.getID(), 
							plpc.getProduct().getID(),
							plpc.getSizeDefinition().getID(), 
							plpc.getFinishingMethod().getID(),	
							invoiceHeader.getInvoiceDate(),	false);							
				} else {
					arResult = pdWearerInventory.getInventoryForCustomerProductSizeFM(
							customer.getID(), 
							plpc.getProduct().getID(),
							plpc.getSizeDefinition().getID(), 
							plpc.getFinishingMethod().getID(),	
							invoiceHeader.getInvoiceDate(),	true);
				}
			}
			
			// loop through result
			if (arResult != null && arResult.size() > 0) {

				Iterator it = arResult.iterator();
				while (it.hasNext()) {

					WearerInventory winv = (WearerInventory) it.next();	
					if (winv.getCircInventory() == 0)
						continue;
					
					custInvGen.write_debugMessage(3, "Create easycare line, qty =" + winv.getCircInventory());
					// This passes the class field specialCharges, not the specialChargesEasyCare
					// list that the non-breakdown branch uses.
					createInsuranceLine_PricePerCustomer(winv.getCircInventory(), customer, invoiceHeader, specialCharges, custSpecChargeAmounts, plpc, winv.getWearerEmployment());
				}
			}
		}
	}

	/**
	 * Method createInsuranceLine_PricePerCustomer creates an insurance invoice
	 * line for invoice. The price comes from the prices table for the product,
	 * or from the customer insurance price when no product list entry is given.
	 * 
	 * @param invInCirc
	 * @param customer
	 * @param invoiceHeader
	 * @param specialCharges
	 * @throws ServerArchipelException
	 */
	protected void createInsuranceLine_PricePerCustomer( int invInCirc,
			final Customer customer,
			final InvoiceHeader invoiceHeader, final ArrayList specialCharges, HashMap<SpecialCharge,Double> custSpecChargeAmounts,
			final ProductListPerCustomer plpc,
			WearerEmployment wEmp) throws ServerArchipelException {
		
		// get insurance price
		Double price = null;	
		
		if(plpc != null){ //price for every product is default from prices table
			GenericPrice gwp = pdPrices.findInsurancePrice(customer.getID(), plpc.getProduct().getID(), 
					plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), 
					invoiceHeader.getInvoiceDate(), hasImageCare);
			
			// -999 marks a missing insurance price; checkInvoiceLineData gets it and decides
			// whether a line is made.
			price = gwp == null ? -999 : gwp.getPrice();
		} else {
			IPOPrice priceI = pdCustomerInsurancePrice.getActualPrice(customer.getID(), invoiceHeader.getInvoiceDate());
			
			price = priceI == null ? -999 : priceI.getPrice();			
		}	
		
		InfoForInsuranceLineDTO infoForInsuranceLine =  iL_UtilityBean.getInfoForInsurance(invoiceEntities, custInvGen,
				invoiceHeader.getCustomer().getLanguage(), invoiceHeader.getCustomer().getGarmentInsurance(), plpc!=null ? plpc.getImageCare() : 0);
		
		int invLineSubType = infoForInsuranceLine.getInvLineSubType();
		String description = infoForInsuranceLine.getDescription();
		// Subtype 0 means the insurance kind could not be resolved; the line still gets created
		// with a placeholder description.
		if (invLineSubType == 0)
			description = "Insurance unknown !!!";
		
		
		InvoiceLineProduct invLineProduct = null;
		
		// Create the invoice line
		if(plpc == null){ // no product list entry, price per customer
			if(iL_UtilityBean.checkInvoiceLineData(custInvGen,null,null,null,price,invInCirc,"Insurance", customer.getNumber()))
				invLineProduct = createEmptyPInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(11),
					null,
					description,
					invoiceHeader, price, invInCirc, true,
					null, 
					custSpecChargeAmounts,
					invoiceHeader.getCustomer().getDefaultBU().getID());	
		} else {
			boolean tempDelStopDefined = false;
			
			boolean hasEasyCare = settingsAndModules.isModuleEasyCare();
			
			// With the temporary-stop-rent setting at 1 and US delivery days, an active temporary
			// delivery stop sets the quantity to 0 before validation.
			if((hasImageCare || hasEasyCare) && plpc.getImageCare() != 0 && bm2TemporaryStopRentSetting == 1 
					&& settingsAndModules.isDeliveryDaysUS()){
				
				tempDelStopDefined = pdTemporaryDeliveryStop.hasTempDelStopForRent(customer.getID(), 
						plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), 
						plpc.getFinishingMethod().getID(), -1, 
						invoiceHeader.getInvoiceDate());
				
				if(tempDelStopDefined)
					invInCirc = 0;
			}
					
			if(iL_UtilityBean.checkInvoiceLineData(custInvGen,plpc.getProduct(),plpc.getSizeDefinition(),plpc.getFinishingMethod(),price,invInCirc,"Insurance", customer.getNumber())) {
				 
				invLineProduct = createProductInvoiceLineUS(
					invoiceEntities.getInvoiceLineTypes().get(11),
					invoiceHeader, 
					plpc.getProduct(),
					plpc.getSizeDefinition(),
					plpc.getFinishingMethod(),
					plpc.getProduct().getCode(),
					description,
					plpc.getBillingMethod(), 0, 
					price, 0.0, 0.0, invInCirc, invInCirc,
					true,
					taxGroup, 
					null, 
					PersistentObject.union(specialCharges,(ArrayList)invoiceEntities.getInvLineTypeCustSpecCharges(customer).get(11)), custSpecChargeAmounts,
					0.0, 
					true, plpc.getProcessBU_ID(),
					plpc, false);
				
				if(wEmp != null){
					pdWearerEmploymentLink.loadRelatedInfoForInvoice(wEmp);
					invLineProduct.setWearerEmployment(wEmp);
				}
			}
		}
		// add line
		if (invLineProduct != null) {
			// The subtype is set after the line is created, so it overrides whatever the creation
			// call used.
			invLineProduct.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
            invoiceHeader.getInvoiceLines().add(invLineProduct);
            invLineProduct.setInvoiceLineSubType(invLineSubType);
		}

	}

	@Override
	protected String getClassName() {
		return "Easy Care";
	}
	
}
