/*
 * Generates garment insurance invoice lines of line type 11 for one invoice header, building on
 * the easy-care line generator. doGenerateDirectLines decides whether insurance applies at all and
 * hands off to createInsuranceLines. That method either makes one customer-level line from an
 * inventory count (insurance price type 0) or walks the INSURANCELINES_PER_PSFM collection to make
 * product-level lines, priced from PLPC insurance prices or general insurance prices. Every
 * product-level line is built by createInsuranceLine_PricePerProduct, which takes its number from
 * the shared last-line counter in invoiceEntities and appends it to the header's invoice lines.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerProdSizeFM;
import obvatia.bl.customer.GeneralInsurancePrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.garment.IPDSQItemInCirculation;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value = "prototype")
public class InvoiceLineGarmentInsurance extends InvoiceLineEasyCare {

	/**
	 * Used only when US delivery days are active, to subtract the count from
	 * countCOGGarmentsInCirc from the wearer inventory figure.
	 */
	IPDUniqueItem pdUniqueItem;
	/**
	 * Supplies the customer's in-circulation or maximum inventory when US delivery days are not
	 * active.
	 */
	IPDSQItemInCirculation pdSQItemInCirculation;
	
	/**
	 * Passes 11, the same invoice line type id this class checks for and uses when it looks up
	 * special charges and line types.
	 */
	InvoiceLineGarmentInsurance() {
		super(11, 0);
	}

	/**
	 * Returns without adding anything unless type 11 is defined, the customer's garment insurance
	 * value is non-zero, none of the image care, easy care or budget protection modules is on, and
	 * garment rent is not stopped.
	 */
	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException{

		// Collect Data for which invoicelines is going to be made
		Customer customer= invoiceHeader.getCustomer();
		
		// insurance lines are only made when the line type is defined and no other garment protection module is active
        boolean createInsuranceLine= isInvoiceLineTypeDefined(11) && customer.getGarmentInsurance()!=0 
        				&& !settingsAndModules.isModuleImageCare() && !settingsAndModules.isModuleEasyCare() 
        				&& !invoiceEntities.isGarmentRentStop()&& !settingsAndModules.isModuleBudgetProtection(); 
                       
        if(!createInsuranceLine)
            return;
        
        custInvGen.write_debugMessage(2, "CREATE INSURANCE LINES ");
        
        createInsuranceLines(customer, invoiceHeader);
	}								   
	
	
	/**
	 * Splits on the customer's insurance price type: 0 gives a single line priced per customer,
	 * and any other value gives lines per product, size and finishing method.
	 */
	private void createInsuranceLines(Customer customer, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		
		@SuppressWarnings("unchecked")
		ArrayList specCharges= invoiceEntities.getInvLineTypeCustSpecCharges(customer).get(11);
		
		 // Only read in the non-US branch; if another generated invoice exists for the same week,
		 // the quantity stays 0 and no customer-level line is made.
		 boolean  existsAnotherInvoice= custInvGen.checkIfExistsAnOtherGenerateInvoiceForThisWeek(customer, invoiceHeader.getInvoiceDate());
         if(customer.getInsurancePriceType()==0){
         	int invInCirc= 0;   
         	int invoiceInsuranceMethod= settingsAndModules.getInvoiceInsuranceMethod();	
         	// With US delivery days, a quantity is only computed on the customer's billing day; on
         	// other days it stays 0.
         	if(	settingsAndModules.isDeliveryDaysUS()){	                       
         		
         		if(custInvGen.isBilledOnDay(customer, invoiceHeader.getInvoiceDate())){
         			// Method 1 counts in-circulation inventory and any other value counts maximum
         			// inventory, and each has the COG count subtracted with a different flag. For
         			// example, 120 in circulation minus 20 COG garments gives a quantity of 100.
         			if (invoiceInsuranceMethod == 1){
         				invInCirc= pdWearerInventory.getInCircInventory(customer.getID(), invoiceHeader.getInvoiceDate()); 
         				invInCirc= (int)(invInCirc - pdUniqueItem.countCOGGarmentsInCirc(customer.getID(), invoiceHeader.getInvoiceDate(), false)); 
         			}else{
         				invInCirc= pdWearerInventory.getMaxInventory(customer.getID(), invoiceHeader.getInvoiceDate());
         				invInCirc= (int)(invInCirc - pdUniqueItem.countCOGGarmentsInCirc(customer.getID(), invoiceHeader.getInvoiceDate(), true)); 
         			}
         		}
         	}else{
         		if (!existsAnotherInvoice){
     				if (invoiceInsuranceMethod == 1){
						invInCirc= pdSQItemInCirculation.getInCircInventoryForCustomer(customer.getID(), invoiceHeader.getInvoiceDate());
					}else{
						invInCirc= pdSQItemInCirculation.getMaxInventoryForCustomer(customer.getID(), invoiceHeader.getInvoiceDate());
					}
         		}
     		}
             // Clamps a negative difference such as 10 minus 15 to 0, and a zero quantity produces
             // no line.
             if(invInCirc<0) invInCirc= 0;
             if(invInCirc!=0)
             {
                 custInvGen.write_debugMessage(3, "Create insurance line, qty ="+invInCirc);
                 
                 createInsuranceLine_PricePerCustomer(invInCirc, customer, invoiceHeader, specCharges, custSpecChargeAmounts, null, null);	
             }
         }else{
         	// Product-level quantities come from the customer collection prepared earlier. A null
         	// or empty list produces no lines.
         	ArrayList<CustomerProdSizeFM> insuranceLinesPerPSFM= (ArrayList<CustomerProdSizeFM>)custInvGen.getInitialCollection(CustomerCollection.INSURANCELINES_PER_PSFM);
         	if(insuranceLinesPerPSFM!=null && !insuranceLinesPerPSFM.isEmpty()){
         		// With the customer insurance price product module, each entry first tries a PLPC
         		// insurance price valid on the invoice date and falls back to the general
         		// insurance price of kind 9. Lines are made one per entry, with no grouping.
         		if(settingsAndModules.isModuleCustomerInsurancePriceProduct()){
         			custInvGen.write_debugMessage(2, "Create plpc insurance lines");
         			GenericPrice price;
         			for(CustomerProdSizeFM customerProdSizeFM : insuranceLinesPerPSFM){
         				price= pdPrices.findPLPCInsurancePriceForInvoiceLines(customerProdSizeFM.getCustomer().getID(), customerProdSizeFM.getProduct().getID(),
        						customerProdSizeFM.getSizeDefinition().getID(), customerProdSizeFM.getFinishingMethod().getID(), invoiceHeader.getInvoiceDate());
						if (price!=null){
							createInsuranceLine_PricePerProduct(customer, invoiceHeader, customerProdSizeFM.getProduct(), customerProdSizeFM.getSizeDefinition(), customerProdSizeFM.getFinishingMethod(), 
									customerProdSizeFM.getQty(), price.getPrice(), specCharges, null);
							// set the insurance sub type and description on the line with the last line number
							ArrayList<InvoiceLine> invoiceLines= invoiceHeader.getInvoiceLines();
							// Finds the line whose number equals the current last line number and
							// sets the insurance sub type and description on it. The break stops
							// at the first match.
							for(InvoiceLine invoiceLine : invoiceLines){
								if(invoiceLine.getLineNumber()==invoiceEntities.getLastLineNumber()){
									InfoForInsuranceLineDTO infoForInsuranceLine= iL_UtilityBean.getInfoForInsurance(invoiceEntities, custInvGen, 
											invoiceHeader.getCustomer().getLanguage(), invoiceHeader.getCustomer().getGarmentInsurance(), 0);
									int invLineSubType= infoForInsuranceLine.getInvLineSubType();
									String description= infoForInsuranceLine.getDescription();
									invoiceLine.setInvoiceLineSubType(invLineSubType);
									invoiceLine.setDescription(description);
									invoiceLine.setInvoicelineSubTypeDescription(description);
									break;
								}
							}
						}else{											
							// Lines priced this way keep the sub type and description set by
							// createInsuranceLine_PricePerProduct; nothing is overwritten here.
							GeneralInsurancePrice generalInsurancePrice= (GeneralInsurancePrice)pdPrices.findPrice(9, customerProdSizeFM, invoiceHeader.getInvoiceDate());
							if(generalInsurancePrice!=null)
								createInsuranceLine_PricePerProduct(customer, invoiceHeader, customerProdSizeFM.getProduct(), customerProdSizeFM.getSizeDefinition(), customerProdSizeFM.getFinishingMethod(), 
									customerProdSizeFM.getQty(), generalInsurancePrice.getPrice(), specCharges, null);
						}
					
				}
     		}else
     			createInsuranceLines_PricePerProduct(insuranceLinesPerPSFM, customer, invoiceHeader, specCharges, custSpecChargeAmounts);
         }
	}
}
	
	/**
	 * Creates insurance lines per product; quantities with a general insurance price are grouped per price.
	 * @param invoiceHeader
	 * @throws ServerArchipelException
	 */
	protected void createInsuranceLines_PricePerProduct(ArrayList<CustomerProdSizeFM> insuranceLinesPerPSFM, Customer customer, InvoiceHeader invoiceHeader, ArrayList specialCharges, HashMap<SpecialCharge,Double> custSpecChargeAmounts) throws ServerArchipelException{
    	custInvGen.write_debugMessage(2, "Create insurance lines defined on product level");

		// Keys are GeneralInsurancePrice objects, so grouping follows their equals and hashCode.
		// The values are lists of Integer quantities that are summed later.
		Hashtable insuranceInfoPerPrice= new Hashtable();
		GeneralInsurancePrice generalInsurancePrice;
		CustomerProdSizeFM custProdSizeFM;
		for(Iterator it= insuranceLinesPerPSFM.iterator(); it.hasNext();){
			custProdSizeFM= (CustomerProdSizeFM)it.next();
			generalInsurancePrice= (GeneralInsurancePrice)pdPrices.findPrice(9, custProdSizeFM, invoiceHeader.getInvoiceDate());
			if(generalInsurancePrice!=null){
				ArrayList currentList=(ArrayList)insuranceInfoPerPrice.get(generalInsurancePrice);
				if (currentList==null)
					currentList= new ArrayList();
				// Re-putting the same list each time keeps the first list created for a price as
				// the value.
				insuranceInfoPerPrice.put(generalInsurancePrice, currentList);
				currentList.add(custProdSizeFM.getQty());
			}else
				createInsuranceLine_PricePerProduct(customer, invoiceHeader, custProdSizeFM.getProduct(), custProdSizeFM.getSizeDefinition(), custProdSizeFM.getFinishingMethod(), 
						custProdSizeFM.getQty(), -999.0, specialCharges, custSpecChargeAmounts);
		}
		// Hashtable key enumeration has no defined order, so the order in which grouped lines are
		// numbered is not fixed.
		Enumeration enumIter= insuranceInfoPerPrice.keys();
		int quantity;
		ArrayList currentList;
		for(;enumIter.hasMoreElements(); ){
			generalInsurancePrice= (GeneralInsurancePrice)enumIter.nextElement();
			currentList= (ArrayList)insuranceInfoPerPrice.get(generalInsurancePrice);
			// For example, three entries sharing one price with quantities 5, 3 and 2 sum to 10,
			// giving one line of 10 for that price.
			quantity= 0;
			for(Iterator itQty= currentList.iterator(); itQty.hasNext();){
				quantity+= (Integer)itQty.next();
			}
			// The grouped line uses the price's own product, size and finishing method rather than
			// those of the individual entries. createInsuranceLine_PricePerProduct checks the data
			// a second time.
			if (iL_UtilityBean.checkInvoiceLineData(custInvGen, generalInsurancePrice.getProduct(), generalInsurancePrice.getSizeDefinition(), 
					generalInsurancePrice.getFinishingMethod(), generalInsurancePrice.getPrice(), quantity, "Insurance", customer.getNumber())){
				createInsuranceLine_PricePerProduct(customer, invoiceHeader, generalInsurancePrice.getProduct(), generalInsurancePrice.getSizeDefinition(), generalInsurancePrice.getFinishingMethod(), 
						quantity, generalInsurancePrice.getPrice(), specialCharges, custSpecChargeAmounts);
			}
		}
    }
	
	protected void createInsuranceLine_PricePerProduct(Customer customer, InvoiceHeader invoiceHeader, Product product, SizeDefinition sizeDefinition, FinishingMethod finishingMethod, int quantity, double price, ArrayList specialCharges, HashMap<SpecialCharge,Double> custSpecChargeAmounts) throws ServerArchipelException{
    	invoiceEntities.getProductFromList(product);
    	invoiceEntities.getSizeDefinitionFromList(sizeDefinition);
    	invoiceEntities.getFinishingMethodFromList(finishingMethod);
    	
    	custInvGen.write_debugMessage(3, "Create Insurance Line Per Product "+product.getCode()+", "+sizeDefinition.getCode()+", "+finishingMethod.getCode());
		// A failed check returns before a line number is taken, so the counter does not advance
		// and no line is added.
		if (!iL_UtilityBean.checkInvoiceLineData(custInvGen, product, sizeDefinition, 
				finishingMethod, price, quantity,
				"Insurance Price", customer.getNumber()))
			return;

		// Localized descriptions are refreshed in the customer's language before getStrDescription
		// is read below.
		iL_UtilityBean.updateStrDescription(product, customer.getLanguage(), invoiceEntities);
		iL_UtilityBean.updateStrDescription(sizeDefinition, customer.getLanguage(), invoiceEntities);
		iL_UtilityBean.updateStrDescription(finishingMethod, customer.getLanguage(), invoiceEntities);
		
		String code= product.getCode();
		String description= product.getStrDescription();
		
		// When a product list entry exists and its custom code or description is not blank, that
		// value replaces the product's default code or description on the line.
		ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(invoiceHeader.getInvoiceDate(), customer.getID(), product.getID(), sizeDefinition.getID(), finishingMethod.getID());			
		if (plpc!=null){
			if (plpc.getCustomCode()!=null&&!plpc.getCustomCode().trim().equals(""))
				code= plpc.getCustomCode();
			if (plpc.getCustomDescription()!=null && !plpc.getCustomDescription().trim().equals(""))
				description= plpc.getCustomDescription();
		}
					
		finishingMethod.setPriceFactor(1);  // insurance price is a product price, fm. factor shouldn't be used...
		long processBU_ID= pdCustomerActivities.getProcessBUForProduct(customer.getID(), product.getID());  //we need a Process BU.....
				
		// The line's special charges are the union of those passed in and the customer's type 11
		// charges. The billing method comes from the product list entry, or 0 when there is none.
		InvoiceLineProduct invoiceLine= createProductInvoiceLineUS(invoiceEntities.getInvoiceLineTypes().get(11), 
				   invoiceHeader, product, sizeDefinition, finishingMethod, 
				   code, description, plpc!=null?plpc.getBillingMethod():0,
				   0,price,0.0,
				   0.0,quantity,0, 
				   true, taxGroup, null, PersistentObject.union(specialCharges, ((ArrayList)invoiceEntities.getInvLineTypeCustSpecCharges(customer).get(11))), 
				   custSpecChargeAmounts,
				   0.0, true, processBU_ID, plpc, false);
		// Numbering happens after creation and before the line is added, which keeps the header's
		// line numbers in step with the shared counter.
		invoiceLine.setLineNumber( invoiceEntities.getAndIncrementLastLineNumber() );
		invoiceHeader.getInvoiceLines().add(invoiceLine);			
	}
	
}
