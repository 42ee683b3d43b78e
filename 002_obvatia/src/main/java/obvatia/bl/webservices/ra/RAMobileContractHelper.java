package obvatia.bl.webservices.ra;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dto.ra.CustomerProductDTO;
import obvatia.dto.ra.RSContractProdDTO;

/**
 * Rentalroutes: This class will contain helper methods
 * 				 for RA mobile contracts.
 *
 */
public class RAMobileContractHelper {
	
	//Insurance type codes
	public static final String IMAGECARE_REPAIR = "REP";
	/**
	 * These constants match the strings returned by getInsuranceTypeCodeForImageCare, e.g. code 3
	 * gives "REP, LOS".
	 */
	public static final String IMAGECARE_LOSS = "LOS";
	public static final String IMAGECARE_REPAIR_AND_LOSS = "REP, LOS";
	public static final String IMAGECARE_RESIDUALVALUE = "RES";
	public static final String IMAGECARE_REPAIR_AND_RESIDUALVALUE = "REP, RES";
	public static final String IMAGECARE_RESIDUALVALUE_AND_LOSS = "RES, LOSS";
	public static final String IMAGECARE_REPAIR_AND_LOSS_AND_RESIDUALVALUE = "REP, LOSS, RES";

	/**
	 * Values of the BM3 price split; they line up with the priceUsage values tested in
	 * setBillingScreenDefinitionID: 1 is rent and wash, 2 is rent only, 3 is wash only.
	 */
	public static final int SPLIT_PRICE_BM3 = 1;
	public static final int RENT_PRICE_ONLY_BM3 = 2;
	public static final int WASH_PRICE_ONLY_BM3 = 3;
	
	public static final int BILL_CIRCULATING_INVENTORY = 3;
	
	//Billing screen IDs used in the system
	protected static final int BM_1_FIXED 									  = 1;
	protected static final int BM_1_MOUNTED 								  = 2;
	protected static final int BM_1_GARMENTS 								  = 3;
	protected static final int BM_2_RENT_BASED_ON_MINIMUM 					  = 4;
	protected static final int BM_3_RENT_ONLY 								  = 5;
	protected static final int BM_3_RENT_AND_WASH 							  = 6;
	protected static final int BM_3_WASHING_ONLY 							  = 7;
	protected static final int BM_4_SALES 									  = 8;
	protected static final int BM_4_WASHING_ONLY 							  = 9;
	protected static final int BM_1_GARMENTS_WITH_NO_FREQ 					  = 10;
	
	//Delivery screen IDs used in the system
	protected static final int DELIVERY_SCREEN_STRAIGHT_EVEN_EXCHANGE 		  = 1;
	protected static final int DELIVERY_SCREEN_DELAYED_EXCHANGE 			  = 2;
	protected static final int DELIVERY_SCREEN_STANDING_ORDER 				  = 3;
	protected static final int DELIVERY_SCREEN_SALES   						  = 4;
	protected static final int DELIVERY_SCREEN_GARMENTS  					  = 5;
	
	protected static final String NO = "N";
	
	//undeliverable action option 
	protected static final int UNDELIVERABLE_OPTION_DISCONNECT_INVOICE = 0;
	
	protected static final String GAIN_REASON = "G";
	protected static final String LOST_REASON = "L";
	
	
	/**
	 * Rentalroutes: Assign correct textual data to product insurance type [Budget protection]
	 * 
	 * @param insuranceTypeCode
	 * @return
	 */
	public static String getInsuranceTypeCodeForBudgetProtection(int insuranceTypeCode){
		
		
		// Unknown codes map to an empty string, not an error.
		switch (insuranceTypeCode){
			case 0:
				return "MMP";
			case 1:
				return "GMP";
			case 2:
				return "GSP";
			case 3:
				return "GLP";
			case 4:
				return "GRP";
			default:
				return "";
		}
		
		
	}
	
	/**
	 * Rentalroutes: Assign correct textual data to product insurance types [Image care]
	 * 
	 * @param insuranceTypeCode
	 * @return
	 */
    public static String getInsuranceTypeCodeForImageCare(int insuranceTypeCode){
		
		
		// Code 0 and unknown codes give an empty string.
		switch (insuranceTypeCode){
			case 1:
				return "REP";
			case 2:
				return "LOS";
			case 3:
				return "REP, LOS";
			case 4:
				return "RES";
			case 5:
				return "REP, RES";
			case 6:
				return "RES, LOSS";
			case 7:
				return "REP, LOSS, RES";
			default:
				return "";
		}
		
		
	}

    /*
     * Rentalroutes: Set the correct billing screen definition ID
     */
    public static void setBillingScreenDefinitionID(CustomerProductDTO customerProductDTO) {
    	//set the correct billing definition screen based on the 
		 //product's billing settings
		 if(customerProductDTO.getBillingMethod() == 1 
				 && customerProductDTO.getTypeOfMerchandise() != 2
				 && customerProductDTO.isMountedProduct()){
			 //M&W
			 customerProductDTO.setBillingScreenID(BM_1_MOUNTED);
		 }
		 else if(customerProductDTO.getBillingMethod() == 1 
				 && customerProductDTO.getTypeOfMerchandise() == 2
				 && customerProductDTO.isChangesPerWeek()){ 
			 //Garments
			 customerProductDTO.setBillingScreenID(BM_1_GARMENTS);
		 }
		 else if(customerProductDTO.getBillingMethod() == 1 
				 && customerProductDTO.getTypeOfMerchandise() < 3
				 && customerProductDTO.isRentPriceFrequency()){
			 //Fixed
			 customerProductDTO.setBillingScreenID(BM_1_FIXED);
		 }
		 
		 else if(customerProductDTO.getBillingMethod() == 1 
				 && customerProductDTO.getTypeOfMerchandise() < 3){
			 //No frequency + Garms
			 customerProductDTO.setBillingScreenID(BM_1_GARMENTS_WITH_NO_FREQ);
		 }
		 else if(customerProductDTO.getBillingMethod() == 2){
			 //Budget protection
			 customerProductDTO.setBillingScreenID(BM_2_RENT_BASED_ON_MINIMUM);
		 }

		 else if(customerProductDTO.getBillingMethod() == 3
				 && (customerProductDTO.getPriceUsage() == RENT_PRICE_ONLY_BM3 
						 || (customerProductDTO.getRentPrice() != null && (customerProductDTO.getRentPrice() > 0) 
						 && (customerProductDTO.getWashPrice() != null && (customerProductDTO.getWashPrice() == 0)
								 || customerProductDTO.getWashPrice() == null)))){
			 //Rent only
			 customerProductDTO.setBillingScreenID(BM_3_RENT_ONLY);
		 }
		 else if(customerProductDTO.getBillingMethod() == 3 
				 && (customerProductDTO.getPriceUsage() == SPLIT_PRICE_BM3
					|| (customerProductDTO.getRentPrice() != null && (customerProductDTO.getRentPrice() > 0) 
					&&  customerProductDTO.getWashPrice() != null && (customerProductDTO.getWashPrice() > 0)))){
			 //Rent + Wash 
			 customerProductDTO.setBillingScreenID(BM_3_RENT_AND_WASH);
		 }
		 
		 else if(customerProductDTO.getBillingMethod() == 3 
				 && customerProductDTO.getPriceUsage() == WASH_PRICE_ONLY_BM3
				 && (customerProductDTO.getRentPrice() == null || customerProductDTO.getRentPrice() == 0)){
			 //Wash only
			 customerProductDTO.setBillingScreenID(BM_3_WASHING_ONLY);
		 }
		 
		 else if(customerProductDTO.getBillingMethod() == 4
				 && customerProductDTO.getTypeOfMerchandise() == 3){
			 //Sales
			 customerProductDTO.setBillingScreenID(BM_4_SALES);
		 }
		 
		 else if(customerProductDTO.getBillingMethod() == 4
				 && customerProductDTO.getTypeOfMerchandise() != 3){
			 //Wash only
			 customerProductDTO.setBillingScreenID(BM_4_WASHING_ONLY);
		 }
	}

    /*
     * Rentalroutes: Set the correct deliver screen definition ID
     */
    public static void setDeliveryScreenDefinitionID(CustomerProductDTO cpDTO) {
		//set the delivery screen definition ID based on the product config
		 if(cpDTO.getStraightEvenReturnYN()){
			 //Straight even exchange
			 cpDTO.setDeliveryScreenID(DELIVERY_SCREEN_STRAIGHT_EVEN_EXCHANGE);
		 }
		 else if(cpDTO.getTypeOfMerchandise() == 2) {
			 //Missing Garments screen
			 cpDTO.setDeliveryScreenID(DELIVERY_SCREEN_GARMENTS);
		 } 
		 else if(cpDTO.getDelayedEvenExchange() > 0){
			 //Delayed even exchange
			 cpDTO.setDeliveryScreenID(DELIVERY_SCREEN_DELAYED_EXCHANGE);
		 }
		 else if(cpDTO.getDelayedEvenExchange() == 0 
				 && cpDTO.getTypeOfMerchandise() == 3){
			 //Sales
			 cpDTO.setDeliveryScreenID(DELIVERY_SCREEN_SALES);
		 }
		 else if(cpDTO.getDelayedEvenExchange() == 0){
			 //Standing order
			 cpDTO.setDeliveryScreenID(DELIVERY_SCREEN_STANDING_ORDER);
		 }
	}

	

	/*
	 * Rentalroutes: Set the correct billing screen definition ID
	 */
	public static void setBillingScreenDefinitionID(RSContractProdDTO rsContractProd) {
		
		//set the correct billing definition screen based on the 
		//product's billing settings
		if(rsContractProd.getBillingMethod() == 1 
				&& rsContractProd.getTypeOfMerchandise() != 2
				&& rsContractProd.isMountedProduct()){
			//M&W
			rsContractProd.setBillingScreen_id(BM_1_MOUNTED);
		}
		else if(rsContractProd.getBillingMethod() == 1 
				&& rsContractProd.getTypeOfMerchandise() == 2
				&& rsContractProd.isChangesPerWeek()) { 
			//Garments
			rsContractProd.setBillingScreen_id(BM_1_GARMENTS);
		}
		else if(rsContractProd.getBillingMethod() == 1 
				&& rsContractProd.getTypeOfMerchandise() < 3
				&& rsContractProd.isRentPriceFrequency()) {
			//Fixed
			rsContractProd.setBillingScreen_id(BM_1_FIXED);
		}
		 
		else if(rsContractProd.getBillingMethod() == 1 
				&& rsContractProd.getTypeOfMerchandise() < 3) {
			//No frequency + Garms
			rsContractProd.setBillingScreen_id(BM_1_GARMENTS_WITH_NO_FREQ);
		}
		else if(rsContractProd.getBillingMethod() == 2) {
			//Budget protection
			rsContractProd.setBillingScreen_id(BM_2_RENT_BASED_ON_MINIMUM);
		}
	
		else if(rsContractProd.getBillingMethod() == 3
				&& (rsContractProd.getPriceUsage() == RENT_PRICE_ONLY_BM3 
						|| (rsContractProd.getRentPrice() != null && (rsContractProd.getRentPrice() > 0) 
						&& (rsContractProd.getWashPrice() != null && (rsContractProd.getWashPrice() == 0)
								|| rsContractProd.getWashPrice() == null)))) {
			//Rent only
			rsContractProd.setBillingScreen_id(BM_3_RENT_ONLY);
		}
		else if(rsContractProd.getBillingMethod() == 3 
				&& (rsContractProd.getPriceUsage() == SPLIT_PRICE_BM3
				|| (rsContractProd.getRentPrice() != null && (rsContractProd.getRentPrice() > 0) 
				&&  rsContractProd.getWashPrice() != null && (rsContractProd.getWashPrice() > 0)))){
			//Rent + Wash 
			rsContractProd.setBillingScreen_id(BM_3_RENT_AND_WASH);
		} 
		else if(rsContractProd.getBillingMethod() == 3 
				&& rsContractProd.getPriceUsage() == WASH_PRICE_ONLY_BM3
				&& (rsContractProd.getRentPrice() == null || rsContractProd.getRentPrice() == 0)) {
			//Wash only
			rsContractProd.setBillingScreen_id(BM_3_WASHING_ONLY);
		}
	
		else if(rsContractProd.getBillingMethod() == 4 
				&& rsContractProd.getTypeOfMerchandise() == 3) {
			//Sales
			rsContractProd.setBillingScreen_id(BM_4_SALES);
		}
		 
		else if(rsContractProd.getBillingMethod() == 4 
				&& rsContractProd.getTypeOfMerchandise() != 3){
			//Wash only
			rsContractProd.setBillingScreen_id(BM_4_WASHING_ONLY);
		}
	}

	/*
	 * Rentalroutes: Set the correct deliver screen definition ID
	 */
	public static void setDeliveryScreenDefinitionID(RSContractProdDTO rsContractProd) {
		//set the delivery screen definition ID based on the product config
		if(rsContractProd.isStraightEvenReturnYN()) {
			//Straight even exchange
			rsContractProd.setDeliveryScreen_id(DELIVERY_SCREEN_STRAIGHT_EVEN_EXCHANGE);
		}
		else if(rsContractProd.getTypeOfMerchandise() == 2) {
			//Missing Garments screen
			rsContractProd.setDeliveryScreen_id(DELIVERY_SCREEN_GARMENTS);
		} 
		else if(rsContractProd.getDelayedEvenExchange() > 0) {
			//Delayed even exchange
			rsContractProd.setDeliveryScreen_id(DELIVERY_SCREEN_DELAYED_EXCHANGE);
		}
		else if(rsContractProd.getDelayedEvenExchange() == 0 
				&& rsContractProd.getTypeOfMerchandise() == 3) {
			//Sales
			rsContractProd.setDeliveryScreen_id(DELIVERY_SCREEN_SALES);
		}
		else if(rsContractProd.getDelayedEvenExchange() == 0) {
			//Standing order
			rsContractProd.setDeliveryScreen_id(DELIVERY_SCREEN_STANDING_ORDER);
		}
	}
	
	
	/**
	 * Rentalroutes: Assign correct insurance type to product list per customer [Budget protection]
	 * 
	 * @param plpc
	 * @return
	 */
	public static String getInsuranceTypeCodeForBudgetProtection(ProductListPerCustomer plpc){
		// Price component 0 or any unknown value gives an empty string, unlike the int overload,
		// which maps 0 to "MMP".
		String insuranceTypeCode = "";
		
		// Throws if the product has no budget protection set.
		if(plpc.getPlpcBudgetProtection().getPriceComponent() == 1)
			insuranceTypeCode = "GMP";
		else if(plpc.getPlpcBudgetProtection().getPriceComponent() == 2)
			insuranceTypeCode = "GSP";
		else if(plpc.getPlpcBudgetProtection().getPriceComponent() == 3)
			insuranceTypeCode = "GLP";
		else if(plpc.getPlpcBudgetProtection().getPriceComponent() == 4)
			insuranceTypeCode = "GRP";
		
		return insuranceTypeCode;
	}

	/**
	 * Rentalroutes: Check if current product has budget protection insurance code
	 * 
	 * @param plpc
	 * @param insuranceType
	 * @return
	 */
	public static boolean hasBudgetProtectionInsurance(ProductListPerCustomer plpc, int insuranceType){
		
		// True only when the flag for the asked-for type is set: 1 maintenance, 2 setup, 3 loss, 4
		// repair.
		if(plpc.getPlpcBudgetProtection().isGarmentMaintenance() && insuranceType == 1
			   || 
		   plpc.getPlpcBudgetProtection().isGarmentSetup() && insuranceType == 2
		       || 
	       plpc.getPlpcBudgetProtection().isGarmentLoss() && insuranceType == 3
	           || 
	       plpc.getPlpcBudgetProtection().isGarmentRepair() && insuranceType == 4
	    )
			return true;
		else
			return false;
		
	}

	/**
	 * Rentalroutes: Assign correct insurance type code
	 * 
	 * @param plpc
	 * @param budgetPrice
	 * @return
	 */
	public static String getInsuranceTypeCode(ProductListPerCustomer plpc, boolean budgetPrice){
		// Picks between the budget protection codes and the image care codes; the call without the
		// flag is the single-argument overload, not a recursive call.
		return budgetPrice ? RAMobileContractHelper.getInsuranceTypeCodeForBudgetProtection(plpc) 
				: RAMobileContractHelper.getInsuranceTypeCode(plpc);
	}
	
	
	/**
	 * Rentalroutes: Assign correct product insurance type [Image care] 
	 * 
	 * @param plpc
	 * @return
	 */
	public static String getInsuranceTypeCode(ProductListPerCustomer plpc){
		String insuranceTypeCode = "";
		
		// When the customer's insurance price type is 0, the image care lookup gets 0 and so
		// returns an empty string; otherwise the product's own image care code is used.
		if(plpc.getCustomer().getInsurancePriceType() == 0)
			insuranceTypeCode = getInsuranceTypeCodeForImageCare(plpc.getCustomer().getInsurancePriceType());
		else
			insuranceTypeCode = getInsuranceTypeCodeForImageCare( plpc.getImageCare() );
		
		return insuranceTypeCode;
	}

	/**
	 * Rentalroutes: Create and fill in PLPC record based on the DTO customerproduct
	 * 
	 * @param cpDTO
	 * @return
	 */
	public static ProductListPerCustomer createPLPCRecord(CustomerProductDTO cpDTO){
		
		// The customer, product, size and finishing method are new objects that hold only their
		// IDs and the fields set here.
		ProductListPerCustomer plpc = new ProductListPerCustomer(cpDTO.getPlpc_id());
		plpc.setCustomer(new Customer(cpDTO.getCustomer_id()));
		plpc.getCustomer().setGarmentInsurance( cpDTO.getGarmentInsurance() );
		plpc.getCustomer().setInsurancePriceType( cpDTO.getInsurancePriceType() );
		
		plpc.setProduct( new Product(cpDTO.getProduct_id()) );
		plpc.setSizeDefinition( new SizeDefinition(cpDTO.getSize_id()) );
		plpc.setFinishingMethod( new FinishingMethod(cpDTO.getFinMethod_id()) );
		
		plpc.setChangesPerWeek( cpDTO.isChangesPerWeek() ) ;
		plpc.getProduct().setTypeOfMerchandise(cpDTO.getTypeOfMerchandise());
		plpc.getProduct().setMaterialMaintenanceProtection(cpDTO.getMaterialMaintenanceProtection());
		plpc.setRentPriceFrequency( cpDTO.isRentPriceFrequency() );  
		plpc.setBillingMethod(cpDTO.getBillingMethod());
	
		plpc.setPlpcBudgetProtection(cpDTO.getBudgetProtection());
		plpc.setImageCare(cpDTO.getImageCare());
		plpc.setPriceUsage(cpDTO.getPriceUsage());
		
		return plpc;
	}	
}
