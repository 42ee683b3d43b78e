/*
 * Builds invoice lines for an invoice header and computes their amounts as quantity times price,
 * less the discount percentage and divided by the finishing method's price factor. It looks up
 * rent prices for the next period and converts them for the frequencies handled as monthly. From
 * delivery notes or status quo records it derives copies of a product list line, one per size that
 * has its own price, and keeps cost center and addition records for each line. The customer
 * invoice generator is read from the session cache while the fields are initialized. Its settings,
 * entities and debug log are shared by every method. fillInvoiceLine decides whether a line is
 * attached to the header; the other builders either attach directly or leave that to the caller.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.DescriptionObject;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLineAddition;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.KeyStructure;
import obvatia.bl.billing.InvoiceLineSubType;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.CustomerRentDiscount;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.CustomerSalesPrice;
import obvatia.bl.customer.CustomerWashDiscount;
import obvatia.bl.customer.CustomerWashPrice;
import obvatia.bl.customer.GeneralRentDiscount;
import obvatia.bl.customer.GeneralRentPrice;
import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.bl.customer.GeneralWashDiscount;
import obvatia.bl.customer.GeneralWashPrice;
import obvatia.bl.customer.GenericDiscount;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.bl.customer.ProductGroupPerCustomer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.DTOSQItemsInCirculation;
import obvatia.bl.garment.GarmentService;
import obvatia.bl.garment.SQMaxItemInCirculation;
import obvatia.bl.garment.SQSetInCirculation;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.CustomerInvoice_UtillityBean;
import obvatia.bl.invgen.cust.InvoiceSettingAndModulesReader;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.PriceTypeBySSChargeSpecialSize;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDInvoiceCorrectionType;
import obvatia.dal.billing.IPDInvoiceFrequency;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDInvoiceLineType;
import obvatia.dal.billing.IPDSoilTicketLine;
import obvatia.dal.billing.IPDSpecialCharge;
import obvatia.dal.billing.IPDTaxGroup;
import obvatia.dal.billing.IPDWCPCSpecialCharge;
import obvatia.dal.customer.IPDCostCenter;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerDeliveryScheme;
import obvatia.dal.customer.IPDCustomerInsurancePrice;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductGroupPerCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.customer.IPDResidualValueScheme;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.customer.IPDTemporaryDeliveryStop;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.delivery.IPDOnSiteInventoryAdjustment;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.garment.IPDSQMatInCirculation;
import obvatia.dal.garment.IPDSQSetInCirculation;
import obvatia.dal.garment.IPDStandardInventory;
import obvatia.dal.garment.IPDWearerEmploymentLink;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.SQProcessHelper;
import obvatia.dal.product.IPDProductFinishingMethod;
import obvatia.dal.product.IPDProductGroup;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SessionCache;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Subclasses pass their line type and subtype numbers to the constructor and override the three
 * generation hooks; the protected helpers below are what they combine to build lines.
 */
public abstract class AbstractInvoiceLineGenerator implements MethodObject {

	/**
	 * Of these data access helpers only pdPrices is assigned in this class. getDummyPLPCfromCDN
	 * calls pdCustomerActivities, pdProductGroupPerCustomer and pdProductGroup, so a subclass must
	 * assign those before calling it.
	 */
	protected IPDStandardDeliveryLine pdStandardDeliveryLine;
	protected IPDSoilTicketLine pdSoilTicketLine;
	protected IPDTaxGroup pdTaxGroup;
	protected IPDProductFinishingMethod pdProductFinishingMethod;
	protected IPDInvoiceLine pdInvoiceLine;
	protected IPDTemporaryDeliveryStop pdTemporaryDeliveryStop;
	protected IPDOnSiteInventoryAdjustment pdOnSiteInventoryAdjustment;
	protected IPDCustomerDeliveryScheme pdCustomerDeliveryScheme;
	protected IPDWearerInventory pdWearerInventory;
	protected IPDResidualValueScheme pdResidualValueScheme;
	protected IPDDeliveryScan pdDeliveryScan;
	protected IPDWearerEmploymentLink pdWearerEmploymentLink;
	protected IPDCustomerActivities pdCustomerActivities;
	protected IPDProductListPerCustomer pdProductListPerCustomer;
	protected IPDProductGroupPerCustomer pdProductGroupPerCustomer;
	protected IPDProductGroup pdProductGroup;
	protected IPDPackingNoteLine pdPackingNoteLine;
	protected IPDDistributionPoint pdDistributionPoint;
	protected IPDSpecialCharge pdSpecialCharge;
	protected IPDWCPCSpecialCharge pdWCPCSpecialCharge;
	protected IPDPackingNote pdPackingNote;
	protected IPDCostCenter pdCostCenter;
	protected IPDStandardInventory pdStandardInventory;
	protected IPDInvoiceCorrectionType pdInvoiceCorrectionType;
	protected IPricesPDHelper pdPrices;
	protected IPDInvoiceFrequency pdInvoiceFrequency;
	
	protected GarmentService garmentService;
	protected SQProcessHelper sqProcessHelper;
	protected IPDSQMatInCirculation pdSQMatInCirculation;
	protected IPDSQSetInCirculation pdSQSetInCirculation;
	protected IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
	protected IPDCustomer pdCustomer;
	protected IPDInvoiceHeader pdInvoiceHeader;
	protected IPDCustomerInsurancePrice pdCustomerInsurancePrice;
	protected IPDInvoiceLineType pdInvoiceLineType;
	
	protected InvoiceLineUtilityBean iL_UtilityBean;
	/**
	 * Field initializers run in declaration order before the constructor body, so the customer
	 * invoice generator must already be stored in the session under this key when any subclass is
	 * built. If the lookup yields null, the next initializer fails with a NullPointerException.
	 */
	protected AbstractCustomerInvoiceGenerator<?> custInvGen = (AbstractCustomerInvoiceGenerator<?>)SessionCache.getSessionVariable(AbstractCustomerInvoiceGenerator.class, "CustomerInvoiceGenerator", null);
	/**
	 * Module and setting checks in this class go through this reader, except useSpecialCharge and
	 * getRentPriceFuture, which ask custInvGen again, and hasModule, which goes through the parent
	 * generator.
	 */
	protected InvoiceSettingAndModulesReader settingsAndModules = custInvGen.getSettingOrModule(); 
	/**
	 * These process beans are fetched once per instance; createCCLinesHTBudget uses these two,
	 * while createCCLines and setAllRelatedInfo fetch their own.
	 */
	protected CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
	protected CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
	protected InvoiceLineActivityProcess ilap = Main.getBean(InvoiceLineActivityProcess.class);
	protected CustomerInvoice_UtillityBean utilityBean = Main.getBean(CustomerInvoice_UtillityBean.class);
	protected InvoiceEntities invoiceEntities = custInvGen.getInvoiceEntities();
	
	protected static final String SPACE = " "; 
	protected static final String TAB = "\t"; 
	protected static final String COMMA = ","; 
	protected static final String NEWLINE = "\r\n"; 
	
	/**
	 * The session is the one current when the generator is constructed; the resource bundle is
	 * localized with that session's language, not with the customer's.
	 */
	protected Session session 	= AppServer.getCurrentSession();
	protected ABSResourceBundle res = ABSResourceBundle.getBundle("InvoiceGenerator_Res", ABSUtil.getLocale(session.getCurrentLanguage().getCode()));
	
	/**
	 * These int fields are shadowed in most builders below by a parameter of the same name that
	 * holds an InvoiceLineType object, so inside those methods the name refers to the object.
	 */
	protected final int invoiceLineType;
	protected final int invoiceLineSubType;;
	
	/**
	 * Only pdPrices, the utility bean and the status quo helper are looked up here; every other
	 * data access field stays null unless a subclass sets it.
	 */
	protected AbstractInvoiceLineGenerator(int invoiceLineType, int invoiceLineSubType) {
		this.invoiceLineType = invoiceLineType;
		this.invoiceLineSubType = invoiceLineSubType;
		
		this.pdPrices = Main.getBean(IPricesPDHelper.class);
		this.iL_UtilityBean = Main.getBean(InvoiceLineUtilityBean.class);
		
		if ( this.sqProcessHelper == null )
			this.sqProcessHelper = Main.getBean(SQProcessHelper.class);
	}
	
	/**
	 * The direct lines of an invoice; a generator that makes none leaves the header as it is.
	 */
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		
	}

	/** The lines of a periodical invoice; a generator that makes none leaves the header as it is. */
	public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
	}

	/** The sales lines of the invoice; a generator that makes none leaves the header as it is. */
	public void createSALESInvoiceLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
	}
	
	/**
	 * A line without product (a charge per customer, not per product list line): the description,
	 * price and quantity, its tax group and special charges, as createProductInvoiceLineUS makes it.
	 */
	protected InvoiceLineProduct createEmptyPInvoiceLine(InvoiceLineType invoiceLineType, TaxGroup taxGroup, String description,
			InvoiceHeader invoiceHeader, Double price, int quantity, boolean extend, ArrayList<?> specialCharges,
			Map<SpecialCharge, Double> custSpecChargeAmounts, long processBU_ID) throws ServerArchipelException {
		// The line gets no product, code, size or finishing method, billing and soil count methods
		// 0, discount 0 and replacement price 0. The same quantity is used as delivered quantity,
		// billed quantity and inventory quantity. Special charges are added only when a list is
		// given.
		return createProductInvoiceLineUS(invoiceLineType, invoiceHeader, null, null, null, null, description, 0, 0, price, 0.0,
				quantity, quantity, quantity, extend, taxGroup, null, specialCharges, custSpecChargeAmounts, 0.0, specialCharges != null,
				processBU_ID, null, false);
	}

	/**
	 * Builds a product line and does not attach it to the header; the caller must add it. Amount
	 * is billedQty / priceFactor * price * (100 - discount) / 100, rounded to the invoice
	 * currency's invoice amount decimals. For example, billed 10, price factor 2, price 3.00 and
	 * discount 10 give 10 / 2 * 3 * 90 / 100 = 13.50. The turnoverGroup argument is not stored on
	 * the line.
	 */
	protected InvoiceLineProduct createProductInvoiceLineUS(InvoiceLineType invoiceLineType, InvoiceHeader invoiceHeader, 
						Product product, SizeDefinition sizeDefinition, FinishingMethod finMethod, String customCode,
						String customDescription, int billingMethod, int soilCountMethod, double price, double discount,
						double deliveredQty, double deliveredAmount, int inventoryQty, boolean extend, TaxGroup taxGroup, 
						TurnoverGroup turnoverGroup, ArrayList<?> specialCharges, Map<SpecialCharge,Double> custSpecChargeAmounts, 
						double replacePrice, boolean addSpecialChargesToLine, long processBU_ID, 
						ProductListPerCustomer plpc, boolean hasInvoicedSwingSuit) throws ServerArchipelException {
		// A price of -999.00 is turned into 0.00 before the line is built, so such a line ends up
		// with price 0 and amount 0.
		if (price == -999.00) {
			price = 0.00;
		}
		
		InvoiceLineProduct invoiceLine = new InvoiceLineProduct();

		invoiceLine.setInvoiceHeader(invoiceHeader);
		invoiceLine.setLineNumber(0);
		invoiceLine.setInvoiceLineType(invoiceLineType);
		invoiceLine.setInvoiceLineSubType(0);
				invoiceLine.setProduct(product);
				invoiceLine.setSizeDefinition(sizeDefinition);
				invoiceLine.setFinishingMethod(finMethod);
				invoiceLine.setWearerEmployment(null);
				invoiceLine.setWeighingCategory(null);
				// Fallback order is the custom code, then the product code, then "-". A non-null
				// empty custom code is kept here, unlike in createProductInvoiceLine.
				invoiceLine.setCode( (customCode != null) ? customCode : (product != null ) ? product.getCode() : "-");
				invoiceLine.setDescription( (customDescription != null )? customDescription:(product != null)? product.getStrDescription():"-");
				invoiceLine.setDeliveredQty(deliveredQty);
				invoiceLine.setBilledQty(deliveredAmount);
				invoiceLine.setInventoryQty(inventoryQty);
				invoiceLine.setInvoiceQtyColumn(0);
				invoiceLine.setAdjustmentBilledQty(0.00);
				invoiceLine.setAdjustmentPrice(0.00);
				invoiceLine.setAdjustmentAmount(0.00);
				invoiceLine.setAdjustmentReason(null);
				
				// Whether the line counts toward the minimum invoice amount comes from the line
				// type object passed in, not from the int field.
				invoiceLine.setSubjectToMinimum(invoiceLineType.isIncludeInMinimumCalc());
				invoiceLine.setBillingMethod(billingMethod);
				// lines without a product permit adjustment by default
				invoiceLine.setAdjustmentPermitted((product != null) ? product.isPermitInvoiceAdjust() : true);
				invoiceLine.setSoilCountMethod(soilCountMethod);
				invoiceLine.setSoilQuantity(0);
				invoiceLine.setAbusedQuantity(0);
				invoiceLine.setProductGroup( (product != null) ? product.getProductGroup() : null );
				invoiceLine.setTaxGroup(taxGroup);
				invoiceLine.setExtend(extend);
				invoiceLine.setPrice(price);  
				invoiceLine.setDiscountPercentage(discount);
				invoiceLine.setTurnoverGroup(null);
				invoiceLine.setReplacementPrice(replacePrice);
				// Only a finishing method factor above 1 is used; 0, 1 or a negative factor leaves
				// 1. createProductInvoiceLine accepts any factor above 0.
				int priceFactor = 1;
				if (finMethod != null && finMethod.getPriceFactor() > 1) {
					priceFactor = finMethod.getPriceFactor();
				}
				invoiceLine.setPriceFactor(priceFactor);
				double notRoundAmount = 0.0;
				if (invoiceLine.getPrice() != -999.00) {
					// Here the billed quantity is divided by the factor before the price is
					// applied; createProductInvoiceLine divides the price instead, which gives the
					// same value.
					notRoundAmount = invoiceLine.getBilledQty() / priceFactor  
													* invoiceLine.getPrice()  
													* (100 - invoiceLine.getDiscountPercentage()) / 100;
				}
				invoiceLine.setAmount(ABSUtil.round(notRoundAmount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
				invoiceLine.setGenerated(true);
				invoiceLine.setProcessingBusinessUnit(new BusinessUnit(processBU_ID));
				
				// The product list line is linked only when it has a positive ID; a line whose ID
				// is 0 or below is left unlinked.
				if( plpc != null && plpc.getID() > 0 )
					invoiceLine.setProductListPerCustomer(plpc);
	
				// The swing suit billed quantity is a flag stored as 1 or 0, not a count.
				invoiceLine.setSwingSuitBilledQty((hasInvoicedSwingSuit)?1:0);
				
				if (addSpecialChargesToLine) {
					// The bean is fetched again in case a subclass has cleared the field.
					if ( iL_UtilityBean == null )
						iL_UtilityBean = Main.getBean(InvoiceLineUtilityBean.class);
					
					iL_UtilityBean.addSpecialChargesToInvLine(invoiceLine, specialCharges, custSpecChargeAmounts);			
				}
		// Logged at debug level 6 with the rounded amount, after special charges were applied.
		custInvGen.write_debugMessage(6,"Invoice Line Product created : "+ invoiceLine.getCode()+" , qty = "+invoiceLine.getBilledQty()
												 +" , price = "+invoiceLine.getPrice()+" , amount = "+invoiceLine.getAmount()
												 );
			
		return invoiceLine;
	}
	

	/**
	 * Key for grouping by ISO-style year and week. Equal year and week give equal keys. The hash
	 * is year * 100 + week, so year 3 week 12 gives 312; since week numbers stay below 100,
	 * distinct pairs give distinct hashes.
	 */
	protected static class YearWeek {
		int year;
		int week;
		
		YearWeek(Date date) {
			// getYearWeekNumber returns the year at index 0 and the week at index 1; it is called
			// once for each.
			this( ABSUtil.getYearWeekNumber(date)[0], ABSUtil.getYearWeekNumber(date)[1] );
		}
		
		YearWeek(int year, int week) {
			this.year = year;
			this.week = week;
		}
		
		public boolean equals(Object obj) {
			if (!(obj instanceof YearWeek))
				return false;
			
			YearWeek yw = (YearWeek)obj;
			
			return this.year == yw.year && this.week == yw.week;
		}
		
		public int hashCode() {
			return this.year * 100 + this.week;
		}
	}
	
	
	/**
	 * Orders price lists by ascending priority value, so the list with the lowest number comes
	 * first. Elements that are not PriceListPerCustomer fail the cast with a ClassCastException.
	 * It is Serializable so that sorted collections using it can be serialized.
	 */
	protected static class PriceListsComparator implements Comparator, Serializable {

		PriceListsComparator() {
		}
		
		public int compare(Object o1, Object o2) {
			
			PriceListPerCustomer plpc1 = (PriceListPerCustomer)o1;
			PriceListPerCustomer plpc2 = (PriceListPerCustomer)o2;
			
			if( plpc1.getPriority() < plpc2.getPriority() )
				return -1;
			else if( plpc1.getPriority() > plpc2.getPriority() )
				return 1;
			else
				return 0;
		}
	}


	protected void loggingPLPCDetails(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc) {
		// Needs the product, size definition and finishing method of the line to be non-null; it
		// logs at debug level 3.
		custInvGen.write_debugMessage(3, "Process "+ plpc.getProduct().getCode() + ", " +
				plpc.getSizeDefinition().getCode() + ", " + plpc.getFinishingMethod().getCode() +
					", " + "Billing method " + plpc.getBillingMethod() + 
					", charge wash charges for " + plpc.getDescriptionChargeWashesOnlyForCOG());	
	}

	protected boolean isInvoiceLineTypeDefined(int type) throws ServerArchipelException {
		// A type counts as defined when the entities' line type map holds an entry for that int
		// key.
		return (custInvGen.getInvoiceEntities().getInvoiceLineTypes().get(type) != null);
	}

	/**
	 * Builds a line tied to a wearer employment rather than to a product, without attaching it to
	 * the header. Adjustment is never permitted and no price factor is applied. Amount is
	 * billedQty * price * (100 - discount) / 100, rounded to the invoice amount decimals; for
	 * example, 4 * 2.50 * 80 / 100 = 8.00.
	 */
	protected InvoiceLineProduct createProductInvoiceLine_DummyPLPC(InvoiceLineType invoiceLineType,  
			InvoiceHeader invoiceHeader, WearerEmployment wearerEmployment, String customCode, 
			String customDescription, int billingMethod, double price,
			double discount, int deliveredQty, int billedQty, int inventoryQty, 
			boolean extend, TaxGroup taxGroup, ArrayList<?> specialCharges,
			Map<SpecialCharge,Double> specialChargeE, double replacePrice, long processBU_ID, 
			boolean addSpecialChargesToLine) throws ServerArchipelException
	{
		// As in createProductInvoiceLineUS, -999.00 becomes 0.00, so the check further down always
		// computes and the amount comes out 0.
		if (price == -999.00) {
			price = 0.00;
		}
		
		InvoiceLineProduct invoiceLine = new InvoiceLineProduct();

		invoiceLine.setInvoiceHeader(invoiceHeader);
		invoiceLine.setLineNumber(0);
		invoiceLine.setInvoiceLineType(invoiceLineType);
		invoiceLine.setInvoiceLineSubType(0);

		invoiceLine.setProduct(null);
		invoiceLine.setSizeDefinition(null);
		invoiceLine.setFinishingMethod(null);
		invoiceLine.setWearerEmployment(wearerEmployment);
		invoiceLine.setWeighingCategory(null);
		invoiceLine.setCode(customCode);
		invoiceLine.setDescription(customDescription);
		invoiceLine.setDeliveredQty(deliveredQty);
		invoiceLine.setBilledQty(billedQty);
		invoiceLine.setInventoryQty(inventoryQty);
		invoiceLine.setInvoiceQtyColumn(0);
		invoiceLine.setAdjustmentBilledQty(0.00);
		invoiceLine.setAdjustmentPrice(0.00);
		invoiceLine.setAdjustmentAmount(0.00);
		invoiceLine.setAdjustmentReason(null);
		invoiceLine.setSubjectToMinimum(invoiceLineType.isIncludeInMinimumCalc());
		invoiceLine.setBillingMethod(billingMethod);
		invoiceLine.setAdjustmentPermitted(false);
		invoiceLine.setSoilCountMethod(0);
		invoiceLine.setSoilQuantity(0);
		invoiceLine.setAbusedQuantity(0);
		invoiceLine.setProductGroup(null);
		invoiceLine.setTurnoverGroup(null);
		invoiceLine.setTaxGroup(taxGroup);
		invoiceLine.setExtend(extend);
		invoiceLine.setPrice(price);  
		invoiceLine.setDiscountPercentage(discount);
		invoiceLine.setTurnoverGroup(null);
		invoiceLine.setReplacementPrice(replacePrice);
		double notRoundAmount = 0.0;
		if (invoiceLine.getPrice() != -999.00) {
			notRoundAmount = invoiceLine.getBilledQty() * 
							     invoiceLine.getPrice() * 
								 (100 - invoiceLine.getDiscountPercentage()) / 100;
		}
		invoiceLine.setAmount(ABSUtil.round(notRoundAmount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
		invoiceLine.setGenerated(true);
		invoiceLine.setProcessingBusinessUnit(new BusinessUnit(processBU_ID));
		
		if (addSpecialChargesToLine) {
			if ( iL_UtilityBean == null )
				iL_UtilityBean = Main.getBean(InvoiceLineUtilityBean.class);
			
			this.iL_UtilityBean.addSpecialChargesToInvLine(invoiceLine, specialCharges, specialChargeE);
		}
		
		return invoiceLine;
	}

	protected String getInvLineDescription(InvoiceLineType invLineType, Language customerLanguage, Language plantLanguage) {
		// Lookup order is the customer's language, then the plant's language, then the factory
		// description of the line type.
		DescriptionObject dObj = invLineType.getDescription(customerLanguage);
		
		if (dObj == null)
			dObj = invLineType.getDescription(plantLanguage);
		
		if ( dObj != null )
			return dObj.getDescription();
		
		return invLineType.getFactoryDescription();
	}

	/**
	 * Unlike the product builders, this overload adds the line to the header's list at once, so
	 * that list must already exist. The amount is stored as given, not computed from price and
	 * percentage. The discount is 0 and special charges are always passed on, even when the list
	 * is null.
	 */
	protected InvoiceLineVarious createVariousInvoiceLine(
			InvoiceLineType invoiceLineType, 
			InvoiceHeader invoiceHeader, String code, String description, 
			double amount, double percentage, boolean extend, 
			TaxGroup taxGroup, Date transDate, TurnoverGroup turnoverGroup, 
			double price, ArrayList<?> specialCharges, 
			HashMap<SpecialCharge, Double> custSpecChargeAmounts2, long processBU_ID, double minimumAmount, double maximumAmount)
	throws ServerArchipelException {
		
		InvoiceLineVarious invoiceLineVarious = new InvoiceLineVarious();

		invoiceLineVarious.setInvoiceHeader(invoiceHeader);
		invoiceLineVarious.setLineNumber(0);
		invoiceLineVarious.setInvoiceLineType(invoiceLineType);
		invoiceLineVarious.setCode(code);
		invoiceLineVarious.setDescription(description);
						
		invoiceLineVarious.setPrice(price);
		invoiceLineVarious.setDiscountPercentage(0.00);
		invoiceLineVarious.setExtend(extend);
		invoiceLineVarious.setAmount(amount);
		invoiceLineVarious.setAdjustmentBilledQty(0.00);
		invoiceLineVarious.setAdjustmentPrice(0.00);
		invoiceLineVarious.setAdjustmentAmount(0.00);
		invoiceLineVarious.setAdjustmentReason(null);
		invoiceLineVarious.setSubjectToMinimum(invoiceLineType.isIncludeInMinimumCalc());
		invoiceLineVarious.setTaxGroup(taxGroup);
		invoiceLineVarious.setAdjustmentPermitted(false);
		invoiceLineVarious.setPercentage(percentage);
		invoiceLineVarious.setRemark(null);
		invoiceLineVarious.setTransactionDate(transDate);
		invoiceLineVarious.setTransactionType(-999);
		invoiceLineVarious.setTurnoverGroup(turnoverGroup);
		invoiceLineVarious.setGenerated(true);
		invoiceLineVarious.setProcessingBusinessUnit(new BusinessUnit(processBU_ID));
		invoiceLineVarious.setMinimumAmount(minimumAmount);
		invoiceLineVarious.setMaximumAmount(maximumAmount);
		// the processing business unit ends up being the invoice business unit
		invoiceLineVarious.setProcessingBusinessUnit(invoiceHeader.getInvoiceBusinessUnit());
		
		// The header's list is not created here when it is null; fillInvoiceLine creates it, this
		// method does not.
		invoiceHeader.getInvoiceLines().add(invoiceLineVarious);
		
		if ( iL_UtilityBean == null )
			iL_UtilityBean = Main.getBean(InvoiceLineUtilityBean.class);
		
		this.iL_UtilityBean.addSpecialChargesToInvLine(invoiceLineVarious, specialCharges, custSpecChargeAmounts2);
		
		return invoiceLineVarious;
		
	}

	/**
	 * Compares two persistent objects by ID. Two nulls are equal, null against non-null is not,
	 * and two non-null objects are equal when their IDs match. This takes two arguments, so it
	 * does not override Object.equals.
	 */
	protected boolean equals(PersistentObject po1, PersistentObject po2) {
		
		if( po1 != null && po2 == null) {
			return false;
		} 
		else if( po1 == null && po2 != null) {
			return false;
		}
		else if (po1 != null && po2 != null && po1.getID() != po2.getID() ) {
			return false;
		}
		
		return true;

	}

	/**
	 * The special size flag is set only when useSpecialCharge agrees; otherwise the line keeps
	 * whatever flag it had. The check uses the line's current price, so the price must be set on
	 * the line before this is called.
	 */
	protected void setSpecialSizeGroupPrice(InvoiceLineProduct invoiceLine, ProductListPerCustomer plpc,
			InvoiceHeader invoiceHeader, int priceType) throws ServerArchipelException {
		
		if( useSpecialCharge(invoiceHeader.getCustomer(), priceType) ) {
			invoiceLine.setSpecialSizeGroupPrice(
					pdPrices.isSpecialPrice(
								plpc, 
								invoiceHeader.getInvoiceDate(), 
								invoiceLine.getPrice(), 
								priceType)
					);
			
		}
		
	}

	/**
	 * All three conditions must hold: the size charge module, the customer's size surcharge flag,
	 * and the option for this price type.
	 */
	private boolean useSpecialCharge(Customer customer, int priceType) {
	
		return custInvGen.getSettingOrModule().isModuleChargeSpecialSize() &&
				customer.isUseProdSizeSurchargePricing() &&
					getSSChargeSpecialSizeForPriceType(priceType);

	}

	private boolean getSSChargeSpecialSizeForPriceType(int priceType) {

		// Only price types 2, 3 and 4 are looked up, through isForRentPrice, isForReplacementPrice
		// and isForSalesPrice. Any other type, including 1, returns false.
		switch( priceType ) {
			case 2:
				return PriceTypeBySSChargeSpecialSize.isForRentPrice(settingsAndModules.getSizeSpecialChargeOptions());
			case 3:
				return PriceTypeBySSChargeSpecialSize.isForReplacementPrice(settingsAndModules.getSizeSpecialChargeOptions());
			case 4:
				return PriceTypeBySSChargeSpecialSize.isForSalesPrice(settingsAndModules.getSizeSpecialChargeOptions());
			default :
				break;
		}
		
		return false;
		
	}

	/**
	 * Builds a product line through fillInvoiceLine, which may or may not attach it to the header,
	 * and returns it in both cases. A non-zero notRoundAmount is used as given. When it is 0.0,
	 * the amount is computed from the price divided by the factor. The price is rounded to the
	 * customer currency's decimals and the amount to the invoice currency's invoice amount
	 * decimals.
	 */
	protected InvoiceLineProduct createProductInvoiceLine(InvoiceLineType invoiceLineType, 
			InvoiceHeader invoiceHeader, Product product, SizeDefinition sizeDefinition, 
			FinishingMethod finMethod, String customCode, String customDescription, int billingMethod, 
			int soilCountMethod, double price, double discount, double billedQty, 
			int deliveredQty, long inventoryQty, double notRoundAmount, long processBU_ID, int soilQty, 
			String budgetCode, ProductListPerCustomer plpc, int repairNumberOfMinutes, double repairPricePerMinute) 
	throws ServerArchipelException {
		
		InvoiceLineProduct invoiceLine = new InvoiceLineProduct();
		invoiceLine.setInvoiceHeader(invoiceHeader);
		
		int priceFactor = 1;
		// Any factor above 0 is taken here, so a factor of 1 also ends up as 1.
		if (finMethod != null && finMethod.getPriceFactor() > 0) {
			priceFactor = finMethod.getPriceFactor();
		}
		// For example, billed 3, price 7.50, factor 3 and discount 0 give 3 * 2.50 * 100 / 100 =
		// 7.50. A caller that passes cost center sums skips this step.
		if (notRoundAmount == 0.0 && price != -999.00) {
			notRoundAmount = (billedQty * (price / priceFactor)
					* (100 - discount) / 100 );
		}
		custInvGen.write_debugMessage(5, "notRoundAmount="+notRoundAmount);
		
		// Empty custom codes and descriptions fall back to the product's values, then to "-". A
		// line without a product gets adjustment not permitted.
		fillInvoiceLine(invoiceLine, invoiceLineType, invoiceHeader, 
				(customCode != null && !customCode.equals("")) ? customCode : ((product != null) ? product.getCode() : "-"), 
				(customDescription != null && !customDescription.equals("")) ? customDescription : ((product != null)? product.getStrDescription():"-"), 
				billedQty, ABSUtil.round(price,invoiceHeader.getCustomer().getCurrency().getDecimals()), discount,
				ABSUtil.round(notRoundAmount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), 
				(product != null) ? product.isPermitInvoiceAdjust() : false, priceFactor, budgetCode);
		
		// Type 26 lines take subtype 29 when the finishing method's wash type is 0 and 30
		// otherwise, so finMethod must be non-null for type 26. Every other type gets subtype 0.
		if(invoiceLineType.getType()==26)
			if(finMethod.getWashType()==0)
				invoiceLine.setInvoiceLineSubType(29L);
			else
				invoiceLine.setInvoiceLineSubType(30L);
		else
			invoiceLine.setInvoiceLineSubType(0);
			
		// These fields are set after fillInvoiceLine may have attached the line; it is the same
		// object, so the header's entry carries them too.
		invoiceLine.setProduct(product);
		invoiceLine.setSizeDefinition(sizeDefinition);
		invoiceLine.setFinishingMethod(finMethod);
		invoiceLine.setWeighingCategory(null);
		invoiceLine.setWearerEmployment(null);
		invoiceLine.setInvoiceQtyColumn(0);
		invoiceLine.setInventoryQty(inventoryQty);
		invoiceLine.setDeliveredQty(deliveredQty);
		invoiceLine.setAbusedQuantity(0);
		invoiceLine.setSoilQuantity(soilQty);
		invoiceLine.setSoilCountMethod(soilCountMethod);
		invoiceLine.setDelayedEvenExchange(0);
		invoiceLine.setReplacementPrice(0);
		invoiceLine.setBillingMethod(billingMethod);
		invoiceLine.setPriceFactor(priceFactor);
		
		// Without a product the product group is not set here.
		if (product != null )
			invoiceLine.setProductGroup(product.getProductGroup());
		invoiceLine.setProcessingBusinessUnit(new BusinessUnit(processBU_ID));
		invoiceLine.setBudgetCode(budgetCode);
		
		if( plpc != null && plpc.getID() > 0 )
			invoiceLine.setProductListPerCustomer(plpc);

		// This must follow fillInvoiceLine, which sets the remark to null; the product list line's
		// remark replaces it only in the cases copyInvoiceLineRemarkFromPLPCRemark allows.
		copyInvoiceLineRemarkFromPLPCRemark(invoiceLineType, invoiceHeader, plpc, invoiceLine);
		invoiceLine.setRepairNumberOfMinutes(repairNumberOfMinutes);
		invoiceLine.setRepairPricePerMinute(repairPricePerMinute);
		return invoiceLine;
	}

	/**
	 * This overload goes through fillInvoiceLine, so a zero amount can keep the line off the
	 * header. Discount is 0, price factor 1 and adjustment is permitted. The transaction date is
	 * null and the tax group is the null set by fillInvoiceLine.
	 */
	protected InvoiceLineVarious createVariousInvoiceLine(InvoiceLineType invoiceLineType, 
			InvoiceHeader invoiceHeader, String code, String description, double billQuantity, 
			double overAmount, double percentage, double amount, double price, long processBU_ID, 
			String budgetCode, double minimumAmount, double maximumAmount, 
			int repairNumberOfMinutes, double repairPricePerMinute) {
		
		InvoiceLineVarious invoiceLine = new InvoiceLineVarious();
		
		fillInvoiceLine(invoiceLine, invoiceLineType, invoiceHeader, code, description, billQuantity, price, 0.00,
				ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), true, 1, budgetCode);
		
		invoiceLine.setOverAmount(overAmount);
		invoiceLine.setPercentage(percentage);
		invoiceLine.setTransactionDate(null);
		invoiceLine.setTransactionType(-999);
		invoiceLine.setProcessingBusinessUnit(new BusinessUnit(processBU_ID));
		invoiceLine.setBudgetCode(budgetCode);
		invoiceLine.setMinimumAmount(minimumAmount);
		invoiceLine.setMaximumAmount(maximumAmount);
		invoiceLine.setRepairNumberOfMinutes(repairNumberOfMinutes);
		invoiceLine.setRepairPricePerMinute(repairPricePerMinute);
		return invoiceLine;
	}

	public boolean isMonthlyPrice1(long invoiceFrequencyNumber)
	{
		//determine if frequency is one of the monthly ones
		if (invoiceFrequencyNumber == 111L ||
		invoiceFrequencyNumber == 121L ||
		invoiceFrequencyNumber == 131L ||
		invoiceFrequencyNumber == 141L ||
		invoiceFrequencyNumber == 161L ||
		invoiceFrequencyNumber == 171L)
		return true;
		return false;
	}
	
	/**
	 * fill common fields for all invoice lines
	 */
	protected void fillInvoiceLine(InvoiceLine invoiceLine, InvoiceLineType invoiceLineType, 
			InvoiceHeader invoiceHeader, String customCode, String customDescription, 
			double billedQuantity, double price, double discount, double amount, 
			boolean permitInvoiceAdjust, int priceFactor, String budgetCode) {
		
		// The list is created on first use, so callers never see a null list after this method.
		if (invoiceHeader.getInvoiceLines() == null) {
			invoiceHeader.setInvoiceLines(new ArrayList<InvoiceLine>());
		}
		
		// Zero-amount lines are kept when the zero lines setting is on or the document type is 4
		// or 5.
		boolean zeroLinesOrRevenue = custInvGen.getSettingOrModule().isZeroLines() || invoiceHeader.getDocumentType() == 4 
								|| invoiceHeader.getDocumentType() == 5;
		boolean addedToHeader = true;
		boolean isSubTypeRentFreeOfCharge = false;
		// Only the first subtype of the line type is checked for the value 45.
		if( invoiceLineType!=null && invoiceLineType.getSubType()!=null && invoiceLineType.getSubType().size()>0 )
			isSubTypeRentFreeOfCharge = 
				invoiceLineType.getSubType().get(0).getSubtype() == 45L 
				? true : false;
		
		// A line is left off only when all of these hold: zero lines are not kept, the amount is
		// 0, the price is not -999.00, the line type ID is neither 26 nor 27, its type is not 9,
		// and its first subtype is not 45. For example, amount 0, price 5.00, type ID 1 and the
		// setting off means the line is left off.
		if( ! zeroLinesOrRevenue && amount == 0 && price != -999.00 
				&& invoiceLineType.getID() != 26L 
				&& invoiceLineType.getID() != 27L
				&& invoiceLineType.getType() != 9
				&& !isSubTypeRentFreeOfCharge
				)
		{
			// Line type ID 15 is attached even when the checks above would drop it, and
			// addedToHeader stays true for it.
			if(invoiceLineType.getID()==15L){
				invoiceHeader.getInvoiceLines().add(invoiceLine);
			}else{
				addedToHeader = false;
			}
		}
		else {
			invoiceHeader.getInvoiceLines().add(invoiceLine);
		}
		
		// For frequency 115 and the frequencies isMonthlyPrice1 accepts, types 1, 19 and 20 log
		// the price as a price per month. The message text differs only in that wording and in the
		// note shown when the line was left off.
		if( invoiceHeader.getInvoiceFrequency().getID() == 115L 
				|| isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID()) )
		{
			if( invoiceLineType.getType() == 1 
				|| invoiceLineType.getType() == 19 
				|| invoiceLineType.getType() == 20 )
			{
				custInvGen.write_debugMessage(5,"Invoice Line: "+
						"price/month="+price+
						", discount="+ discount + 
						", qty="+ billedQuantity + 
						", amount="+ amount +
						", priceFactor="+priceFactor+ (!addedToHeader ? ", NOT ADDED because of SystemSetting.ZEROAMOUNTINVOICELINES, price and amount! " : "") +
						(budgetCode != null && !budgetCode.isEmpty() ? ", budget code="+ budgetCode : "")
						);
			} else { // only rent prices are in month
				custInvGen.write_debugMessage(5,"Invoice Line: "+
						"price="+price+
						", discount="+ discount + 
						", qty="+ billedQuantity + 
						", amount="+ amount+
						", priceFactor="+priceFactor+ (!addedToHeader ? ", NOT CREATED because of SystemSetting.ZEROAMOUNTINVOICELINES, price and amount! " : "") +
						(budgetCode != null && !budgetCode.isEmpty() ? ", budget code="+ budgetCode : "")
				);
			}
		} else {
			custInvGen.write_debugMessage(5,"Invoice Line: "+
					"price="+price+
					", discount="+ discount + 
					", qty="+ billedQuantity + 
					", amount="+ amount+
					", priceFactor="+priceFactor+ (!addedToHeader ? ", NOT CREATED because of SystemSetting.ZEROAMOUNTINVOICELINES, price and amount! " : "") +
					(budgetCode != null && !budgetCode.isEmpty() ? ", budget code="+ budgetCode : "")
			);
		}
		
		// The fields are written after the list decision; a line added above is the same object,
		// so it gets these values too.
		invoiceLine.setInvoiceHeader(invoiceHeader);
		invoiceLine.setLineNumber(0); 
		invoiceLine.setInvoiceLineType(invoiceLineType);
		invoiceLine.setRemark(null);
		invoiceLine.setCode(customCode);
		invoiceLine.setDescription(customDescription);

		invoiceLine.setAdjustmentAmount(0.00);
		invoiceLine.setAdjustmentPrice(0.00);
		invoiceLine.setAdjustmentBilledQty(0.00);
		
		// Extend is always true here, whatever the caller intends; createProductInvoiceLineUS and
		// the first createVariousInvoiceLine overload take it as a parameter instead.
		invoiceLine.setExtend(true);
		invoiceLine.setAmount(amount);
		invoiceLine.setPrice(price);
		invoiceLine.setDiscountPercentage(discount);
		invoiceLine.setBilledQty(billedQuantity);
		
		invoiceLine.setAdjustmentReason(null);
		invoiceLine.setAdjustmentPermitted(permitInvoiceAdjust);
		
		invoiceLine.setTaxType(0);
		invoiceLine.setTaxGroup(null);
		
		invoiceLine.setSubjectToMinimum(invoiceLineType == null ? false : invoiceLineType.isIncludeInMinimumCalc());
		invoiceLine.setTurnoverGroup(null);
		invoiceLine.setGenerated(true);
		invoiceLine.setOriginalAmount(0.00);
		invoiceLine.setBudgetCode(budgetCode);
		invoiceLine.setContractCoefficient(-999.0);
	}

	/**
	 * Returns the rent price (price type 2) for the start of the next period, or -999.00 when
	 * there are no price lists or no price is found. A billing method of 0 on plpc is changed to 3
	 * and is not set back.
	 */
	protected double getRentPriceAtDate(
			ProductListPerCustomer plpc,
			InvoiceHeader invoiceHeader, ArrayList priceLists, 
			int frequency)
	throws ServerArchipelException {

		if (priceLists == null)
			return -999.00;
		
		double price = -999.00;
		int savBillingMethod = plpc.getBillingMethod();
		if ( savBillingMethod == 0 )
			plpc.setBillingMethod(3);
		
		GenericPrice gPrice = null;
		
		// Frequency-based rent, or merchandise type 2 with billing method 1 and changes per week,
		// uses the changes-per-week lookup. That lookup is keyed with the rent type and the
		// frequency, or with 2 and the number of special treatment washes. Every other line uses
		// the ordinary future price lookup.
		if( plpc.isRentPriceFrequency() ||
				(plpc.getProduct().getTypeOfMerchandise() == 2 &&
					plpc.getBillingMethod() == 1 &&
					 plpc.isChangesPerWeek())
		) {
			
			boolean hasUnderUse = settingsAndModules.hasModule("UNDERUSE");
				
			gPrice = pdPrices.findChangesPerWeekFuturePrice(
										plpc.isRentPriceFrequency() ? plpc.getRentType(hasUnderUse) : 2, 
										plpc.isRentPriceFrequency() ? frequency : plpc.getNumberWashesSpecialTreatment(), 
										invoiceHeader.getCustomer().getID(), 
										plpc.getProduct().getID(), 
										plpc.getSizeDefinition().getID(), 
										plpc.getFinishingMethod().getID(), 
										invoiceHeader.getNextPeriodStartDate(), 
										priceLists, 
										null
									);

		} else {
			gPrice = pdPrices.findFuturePrice(2, priceLists, plpc, invoiceHeader.getNextPeriodStartDate(), false, null);
		}
		
		// The customer's contract coefficient is the default; for frequency 112 a customer rent
		// price replaces it with its own coefficient.
		double coef = invoiceHeader.getCustomer().getContractCoefficient();
		if( gPrice != null ) {
			price = gPrice.getPrice();
			
			if (invoiceHeader.getInvoiceFrequency().getID() == 115L) {
				// Frequency 115 multiplies by a fixed 4.33; a weekly 10.00 becomes 43.30, rounded
				// to the currency's decimals.
				price = transformInMonthlyPrice(price, invoiceHeader, 4.33, false);
			} else
			if (invoiceHeader.getInvoiceFrequency().getID() == 112L) {
				if (gPrice instanceof CustomerRentPrice) {
				    coef = ((CustomerRentPrice)gPrice).getCoefficient();// the coef. of the customer or of the price.
				}
				price = transformInMonthlyPrice(price, invoiceHeader, coef, false);
			}
		}
		
			return price;
		
	}
	
	
	/**
	 * The product list line's remark is copied only for line types 1 and 2, for frequencies other
	 * than 0 and 200, and when the line is flagged to print its remark. In every other case the
	 * line keeps the null remark set by fillInvoiceLine.
	 */
	private void copyInvoiceLineRemarkFromPLPCRemark(InvoiceLineType invoiceLineType, InvoiceHeader invoiceHeader, 
			ProductListPerCustomer plpc, InvoiceLineProduct invoiceLine) {
		
		if (plpc == null)
			return;
			
		if (invoiceHeader.getInvoiceFrequency().getID() == 0L 
				|| invoiceHeader.getInvoiceFrequency().getID() == 200L) {
			return;
		}
		
		if (!(invoiceLineType.getType() == 1
				|| invoiceLineType.getType() == 2)) {
			return;
		}
		
		if (!plpc.isPrintRemarkOnInvoice()) {
			return;
		}

		invoiceLine.setRemark(plpc.getRemark());
	}
	

	/**
	 * Collects the distinct sizes of delivery note lines with the same product and finishing
	 * method, counting only lines delivered while the product list line was active. Returns null
	 * when no size qualifies, otherwise the copies for price type 1. Since no list of all product
	 * list lines is passed, a customer rent price found for a size never marks it as different.
	 */
	protected ArrayList<ProductListPerCustomer> getDummyPLPCLinesFromCDNLines(
			InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, ArrayList<?> cdnLines, 
			ArrayList<?> priceLists, ArrayList<?> discountLists, InvoiceEntities invoiceEntities)
	throws ServerArchipelException {
		
		ArrayList<SizeDefinition> sizeDefinitions = new ArrayList<SizeDefinition>();
		Iterator<?> it = cdnLines.iterator();
		
		while( it.hasNext()) {
			ClientDeliveryNoteLine cdnl = (ClientDeliveryNoteLine)it.next();
			
			if ( ! plpc.isActive(cdnl.getClientDeliveryNote().getDeliveryDate()) ) {
				continue;
			}
			
			if( plpc.getProduct().getID() != cdnl.getProduct().getID() ||
				plpc.getFinishingMethod().getID() != cdnl.getFinishingMethod().getID() ) {
				continue;
			}
			
			// contains relies on SizeDefinition.equals, so two references to the same size count
			// once only if that equals treats them as equal.
			if (sizeDefinitions.contains( cdnl.getSizeDefinition()) )
				continue;
			
			sizeDefinitions.add( cdnl.getSizeDefinition() );
		}
		
		if (sizeDefinitions.isEmpty() ) return null;

		return getDummyPLPCLinesFromSDef(
					invoiceHeader, plpc, sizeDefinitions, 
					priceLists, discountLists, 1, null);
	}
	

	/**
	 * Makes one copy of plpc per size, finds its price and discount at the header's end date, and
	 * keeps the copy only when that price or discount belongs to a different product list line or
	 * size than plpc itself. The result is never null; an empty list means no size has its own
	 * price.
	 */
	protected ArrayList<ProductListPerCustomer> getDummyPLPCLinesFromSDef(
			InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, ArrayList<SizeDefinition> sizeDefinitions, 
			ArrayList<?> priceLists, ArrayList<?> discountLists,
			int priceType, ArrayList<?> allPlpcs) 
	throws ServerArchipelException {
		
		ArrayList<ProductListPerCustomer> dummyPLPCs = new ArrayList<ProductListPerCustomer>();
		Iterator<SizeDefinition> it = sizeDefinitions.iterator();
		
		while (it.hasNext()) {
			SizeDefinition sDef = it.next();
			
			ProductListPerCustomer dummyPLPC = (ProductListPerCustomer)plpc.makeCopy();
			dummyPLPC.setSizeDefinition(sDef);
			
			GenericPrice gp = pdPrices.findPrice(priceType, priceLists, dummyPLPC, invoiceHeader.getEndDate());
			GenericDiscount gd = pdPrices.findDiscount(priceType, discountLists, dummyPLPC, invoiceHeader.getEndDate());
			
			boolean bDifferent = false;
			
			// Each price kind is compared with the original plpc, not with the copy. Customer rent
			// prices also require allPlpcs to contain the price's product list line. For example,
			// if plpc has size ID 7 and the copy for another size finds a general wash price with
			// size ID 12, the copy is kept.
			if( gp != null ) {
				
				if( gp instanceof CustomerRentPrice) {
				
					CustomerRentPrice price = (CustomerRentPrice)gp;
					bDifferent = 
								price.getProductListPerCustomer().getID() != plpc.getID() &&
									allPlpcs != null &&
										allPlpcs.contains(price.getProductListPerCustomer());
					
				} else if( gp instanceof CustomerWashPrice) {
					
					CustomerWashPrice price = (CustomerWashPrice)gp;
					bDifferent = price.getProductListPerCustomer().getID() != plpc.getID();
					
				} else if( gp instanceof CustomerSalesPrice) {
					
					CustomerSalesPrice price = (CustomerSalesPrice)gp;
					bDifferent = price.getSizeDefinition().getID() != plpc.getSizeDefinition().getID();
					
				} else if( gp instanceof GeneralRentPrice) {
					
					GeneralRentPrice price = (GeneralRentPrice)gp;
					bDifferent = price.getSizeDefinition().getID() != plpc.getSizeDefinition().getID();
					
				} else if( gp instanceof GeneralWashPrice) {
					
					GeneralWashPrice price = (GeneralWashPrice)gp;
					bDifferent = price.getSizeDefinition().getID() != plpc.getSizeDefinition().getID();
					
				} else if( gp instanceof GeneralSalesPrice) {
					
					GeneralSalesPrice price = (GeneralSalesPrice)gp;
					bDifferent = price.getSizeDefinition().getID() != plpc.getSizeDefinition().getID();
				}
			}
			
			// Discounts are checked only when the price did not already mark the size as
			// different. General discounts count only when plpc's own size code is "*".
			if( !bDifferent && gd != null) {
				
				if( gd instanceof CustomerRentDiscount) {
					
					CustomerRentDiscount price = (CustomerRentDiscount)gd;
					bDifferent = price.getProductListPerCustomer().getID() != plpc.getID();

				} else if( gd instanceof CustomerWashDiscount) { 
					
					CustomerWashDiscount price = (CustomerWashDiscount)gd;
					bDifferent = price.getProductListPerCustomer().getID() != plpc.getID();
					

				} else if( gd instanceof GeneralRentDiscount) {
					
					GeneralRentDiscount price = (GeneralRentDiscount)gd;
					bDifferent = price.getSizeDefinition().getID() != plpc.getSizeDefinition().getID() && "*".equals(plpc.getSizeDefinition().getCode()) ;

				} else if( gd instanceof GeneralWashDiscount) {
					
					GeneralWashDiscount price = (GeneralWashDiscount)gd;
					bDifferent = price.getSizeDefinition().getID() != plpc.getSizeDefinition().getID() && "*".equals(plpc.getSizeDefinition().getCode());

				}
			}
			
			// A kept copy carries the price and discount found for its size. Its size definition
			// is loaded and its description set in the customer's language.
			if (bDifferent) {
				dummyPLPC.setCurrentPrice(priceType, gp);
				dummyPLPC.setCurrentDiscount(priceType, gd);
				
				iL_UtilityBean.loadSizeDefinitionFromList(dummyPLPC.getSizeDefinition());
				iL_UtilityBean.updateStrDescription(dummyPLPC.getSizeDefinition(), invoiceHeader.getCustomer().getLanguage(), invoiceEntities);
				dummyPLPCs.add(dummyPLPC);
			}
		}
		
		return dummyPLPCs;	
	}
	


	/**
	 * Builds one product list line from the first delivery note line whose product has the given
	 * merchandise type, with the size, finishing method and prices of that line. Lines of other
	 * merchandise types are skipped and left in the list. Returns null when no line matches or the
	 * list is null. The caller's list is changed: lines whose line type is not defined, or whose
	 * activity is not invoiced, are removed.
	 */
	protected ProductListPerCustomer getDummyPLPCfromCDN(ArrayList<?> cDeliveryNoteLines, 
			Customer customer, Date date, ArrayList<?> priceLists, ArrayList<?> discountLists,
			int typeOfMerchandise, ArrayList<?> customerActivities) throws ServerArchipelException {
		
		if (cDeliveryNoteLines == null) return null;

		Iterator<?> it = cDeliveryNoteLines.iterator();
		
		while (it.hasNext() ) {
			ClientDeliveryNoteLine cdnl = (ClientDeliveryNoteLine)it.next();
			
			ProductListPerCustomer plpc = new ProductListPerCustomer();
			plpc.setCustomerID(customer.getID());
			plpc.setBillingMethod(4);
			plpc.setProduct(cdnl.getProduct());
			plpc.setSizeDefinition(cdnl.getSizeDefinition());
			plpc.setFinishingMethod(cdnl.getFinishingMethod());
			plpc.setDateActive(cdnl.getClientDeliveryNote().getDeliveryDate());
			plpc.setDateInactive(date);
			
			// The product must be loaded before its merchandise type is read below.
			iL_UtilityBean.loadProductFromList(cdnl.getProduct());
			iL_UtilityBean.loadSizeDefinitionFromList(cdnl.getSizeDefinition());
			iL_UtilityBean.loadFinishingMethodFromList(cdnl.getFinishingMethod());

			if (plpc.getProduct().getTypeOfMerchandise() != typeOfMerchandise) {
				continue;
			} else {
				// Merchandise type 3 needs line type 5 and gets a sales price (type 4); every
				// other type needs line type 26 and gets wash price and discount (type 1). When
				// the needed line type is missing, the delivery line is removed and the next one
				// is tried.
				if (plpc.getProduct().getTypeOfMerchandise() == 3) {
					if ( ! isInvoiceLineTypeDefined(5) ) {
						it.remove();
						continue;
					} else
						plpc.setCurrentPrice(4, pdPrices.findPrice(4, priceLists, plpc, date));
				} else {
					if ( ! isInvoiceLineTypeDefined(26) ) {
						it.remove();
						continue;
					} else {
						plpc.setCurrentPrice(1, pdPrices.findPrice(1, priceLists, plpc, date));
						plpc.setCurrentDiscount(1, pdPrices.findDiscount(1, discountLists, plpc, date));
					}
				}
				
				// Billing method 4 is used only while the prices are looked up; the returned line
				// has billing method 0.
				plpc.setBillingMethod(0);

				iL_UtilityBean.updateStrDescription(plpc.getProduct(), customer.getLanguage(), invoiceEntities);
				iL_UtilityBean.updateStrDescription(plpc.getSizeDefinition(), customer.getLanguage(), invoiceEntities);
				iL_UtilityBean.updateStrDescription(plpc.getFinishingMethod(), customer.getLanguage(), invoiceEntities);
				
				boolean found=false;
				// A missing product group per customer is expected. Without a custom code, the
				// general product group and its description are used. The processing business unit
				// is assigned before the load, so it is set in either case.
				try{
					ProductGroupPerCustomer pgpc=new ProductGroupPerCustomer();
					pgpc.setCustomer(customer);
					pgpc.setProductGroup(plpc.getProduct().getProductGroup());
					if (cdnl.getClientDeliveryNote().getInvoiceBU()!=null){
						plpc.setProcessBU_ID(cdnl.getClientDeliveryNote().getInvoiceBU().getID());
					}else{
						plpc.setProcessBU_ID(pdCustomerActivities.getProcessBUForProduct(customer.getID(), plpc.getProduct().getID()));
					}
					pdProductGroupPerCustomer.loadInfo(pgpc, false);
					if(pgpc.getCustomCode()!=null){
						plpc.getProduct().getProductGroup().setCode(pgpc.getCustomCode());
						plpc.getProduct().getProductGroup().addDescription(new DescriptionObject('X', null, pgpc.getCustomDescription()));
						found = true;
					}
				}catch(NoDataFoundException e){}
				// Without a custom code, including when no product group per customer exists, the
				// general product group is loaded and described in the customer's language.
				if(!found){
					invoiceEntities.getProductGroupFromList(plpc.getProduct().getProductGroup());
					iL_UtilityBean.updateStrDescription(plpc.getProduct().getProductGroup(), customer.getLanguage(), invoiceEntities);
				}
				// When the activity of the product group is not among the customer's activities,
				// the line gets customer ID -1 and the delivery line is removed, but the line is
				// still returned. Callers must check the customer ID.
				if( custInvGen.hasModule("INVOICEPERACTIVITY") && customerActivities != null ) {
					pdProductGroup.loadInfo(plpc.getProduct().getProductGroup());
					
					long activityID = plpc.getProduct().getProductGroup().getActivity().getID();
					Iterator<?> cua = customerActivities.iterator();
					boolean activityToBeInvoiced = false;
					while( cua.hasNext()) {
						if( activityID == ((CustomerActivities)cua.next()).getActivity().getID()) {
							activityToBeInvoiced = true;
							break;
						}
					}

					if( !activityToBeInvoiced) {
						plpc.setCustomerID(-1);
						
						it.remove();
					}
				}
				
				return plpc;
			}
		}
		
		return null;
	}

	/**
	 * The custInvGen parameter shadows the field, and modules are read through its parent
	 * generator rather than through settingsAndModules.
	 */
	protected boolean hasModule(AbstractCustomerInvoiceGenerator<?> custInvGen, String moduleName) {
		return custInvGen.getParentInvoiceGenerator()
				.getInvoiceSettingAndModulesReader()
					.hasModule(moduleName);
	}
	
	/**
	 * Returns true when the activities hold at least two different processing business unit IDs,
	 * comparing each with the first one. For example, units 3, 3, 5 give true, while a single
	 * unit, an empty list or null give false. Activities without a unit are given the session's
	 * current business unit as a side effect.
	 */
	protected boolean hasMoreBU(ArrayList<InvoiceLineActivity> invoiceLineActivitiesPerProcBU)
	{
		if( invoiceLineActivitiesPerProcBU == null) {
			return false;
		}
			Iterator<InvoiceLineActivity> it = invoiceLineActivitiesPerProcBU.iterator();
			InvoiceLineActivity ilA = null;
			BusinessUnit procBU = null;
			boolean hasMore = false;
			
			while (it.hasNext()) {
				ilA = it.next();
				if (ilA.getProcessingBusinessUnit() == null ) {
					ilA.setProcessingBusinessUnit(session.getCurrentBusinessUnit());
				}
				
				if ( procBU == null) {
					procBU = ilA.getProcessingBusinessUnit();
					continue;
				} else {
					if (procBU.getID() != ilA.getProcessingBusinessUnit().getID()) {
						hasMore = true;
					} 
				}
			}
			
			return hasMore;
	}
	
	protected double getNETPrice(double price, double discount, int priceDecimals)
	{
		// For example, 12.00 with a 15 percent discount gives 12.00 * 85 / 100 = 10.20, rounded to
		// priceDecimals.
		return ABSUtil.round((price * (100 - discount)/100), priceDecimals);
	}
	
	/**
	 * Gives the line one cost center report line and one cost center invoice line, each carrying
	 * the line's whole billed quantity and amount, and replaces any lists it had. Call it after
	 * the amount is set. A null cost center leaves the line unchanged.
	 */
	protected void createDefaultCostCenterRecords(InvoiceLine invoiceLine, CostCenter costCenter, int year, int week){
		
		if(costCenter==null)return;
		
		ArrayList costCenterReportLines = new ArrayList();
		CostCenterReport costReportInfo = new CostCenterReport();
		costReportInfo.setCostCenter(costCenter);
		costReportInfo.setYear(year);
		costReportInfo.setWeek(week);
		costReportInfo.setQuantity(invoiceLine.getBilledQty());
		costReportInfo.setAmount(invoiceLine.getAmount());
		
		costCenterReportLines.add(costReportInfo);
		invoiceLine.setAllCostCenterReportLines(costCenterReportLines);
		
		
		ArrayList costCenterInvoiceLines = new ArrayList();
		CostCenterInvoiceLine costCenterInvoiceLine = new CostCenterInvoiceLine();
		costCenterInvoiceLine.setCostCenter(costCenter);
		costCenterInvoiceLine.setQuantity(invoiceLine.getBilledQty());
		costCenterInvoiceLine.setAmount(invoiceLine.getAmount());
		
		
		costCenterInvoiceLines.add(costCenterInvoiceLine);
		invoiceLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
	}
	
	
	protected double transformInMonthlyPrice(double weeklyPrice, InvoiceHeader invoiceHeader, 
																			double coefficient, boolean hasBM2Excess)
	{
		double monthlyPrice;
		// Rounding uses the currency's decimals, not its invoice amount decimals. A price of
		// -999.00, or any call with hasBM2Excess set, returns the price unchanged and unrounded.
		if ( weeklyPrice != -999.00  && !hasBM2Excess) {
			monthlyPrice = weeklyPrice * coefficient;
			monthlyPrice = ABSUtil.round(monthlyPrice, 
					invoiceHeader.getCurrency().getDecimals());
		} else {
			monthlyPrice = weeklyPrice;
		}
		return monthlyPrice;
	}

	/**
	 * Same lookup as getRentPriceInFuture, but it returns the price object. With frequency 115 or
	 * 112 that object's price has been overwritten with the converted price. Null is returned when
	 * there are no price lists or no price is found. UNDERUSE is checked through custInvGen rather
	 * than the settings reader.
	 */
	protected GenericPrice getRentPriceFuture(
			ProductListPerCustomer plpc,
			InvoiceHeader invoiceHeader, ArrayList priceLists, 
			int frequency)
	throws ServerArchipelException {

		if (priceLists == null)
			return null;
		
		double price = -999.00;
		int savBillingMethod = plpc.getBillingMethod();
		if ( savBillingMethod == 0 )
			plpc.setBillingMethod(3);
		GenericPrice gPrice = null;
		
		if (plpc.isRentPriceFrequency() || 
				(plpc.getProduct().getTypeOfMerchandise() == 2 &&
					plpc.getBillingMethod() == 1 &&
					plpc.isChangesPerWeek()
				)
		) {
			boolean hasUnderUse = custInvGen.hasModule("UNDERUSE");
			gPrice = pdPrices.findChangesPerWeekFuturePrice(
				plpc.isRentPriceFrequency()
				? plpc.getRentType(hasUnderUse) : 2,
				plpc.isRentPriceFrequency() 
					? frequency
					: plpc.getNumberWashesSpecialTreatment(), 
				invoiceHeader.getCustomer().getID(), 
				plpc.getProduct().getID(), 
				plpc.getSizeDefinition().getID(), 
				plpc.getFinishingMethod().getID(), 
				invoiceHeader.getNextPeriodEndDate(), 
				priceLists, 
				invoiceHeader.getEndDate()
			);
			// The price object is stored on plpc before any conversion.
			plpc.setCurrentPrice(2, gPrice);

		} else {
			gPrice = pdPrices.findFuturePrice(2, priceLists, plpc, 
						invoiceHeader.getNextPeriodEndDate(), false, invoiceHeader.getEndDate());
			plpc.setCurrentPrice(2, gPrice);
		}
		
		double coef = invoiceHeader.getCustomer().getContractCoefficient();
		if( gPrice != null ) {
			price = gPrice.getPrice();
			
			if (invoiceHeader.getInvoiceFrequency().getID() == 115L) {
				price = transformInMonthlyPrice(price, invoiceHeader, 4.33, false);
			} else
			if (invoiceHeader.getInvoiceFrequency().getID() == 112L) {
				if (gPrice instanceof CustomerRentPrice) {
				    coef = ((CustomerRentPrice)gPrice).getCoefficient();// the coef. of the customer or of the price.
				}
				price = transformInMonthlyPrice(price, invoiceHeader, coef, false);
			}
			
			// The converted price is written back into the price object itself.
			gPrice.setPrice(price);
		}
		
		return gPrice;
		
	}

	/**
	 * Collects the distinct sizes of set-in-circulation records with the same product and
	 * finishing method; unlike the delivery note version, no active-date check is made. Returns
	 * null when no size matches.
	 */
	protected ArrayList getDummyPLPCLinesFromSQSet(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, 
			ArrayList sqLines, int changesPerWeek, ArrayList priceLists, 
			ArrayList discountLists, int priceType) throws ServerArchipelException {
		ArrayList sizeDefinitions = new ArrayList();
		Iterator it = sqLines.iterator();
		SQSetInCirculation sqSetInCirculation;
		while( it.hasNext()) {
			sqSetInCirculation = (SQSetInCirculation)it.next();
			
			if( plpc.getProduct().getID() == sqSetInCirculation.getProduct().getID() &&
				plpc.getFinishingMethod().getID() == sqSetInCirculation.getFinishingMethod().getID()) {
				if (sizeDefinitions.contains( sqSetInCirculation.getSizeDefinition()) )
					continue;
				sizeDefinitions.add( sqSetInCirculation.getSizeDefinition() );
			}
		}
		
		if (sizeDefinitions.size() == 0) {
			return null;
		}
		
		
		return getDummyPLPCLinesFromSDefCW(invoiceHeader, plpc, changesPerWeek, sizeDefinitions, priceLists, discountLists
				);
	}

	/**
	 * For each size, finds the rent price by changes per week at the header's end date and the
	 * rent discount for the copy, and keeps the copy when either belongs to another product list
	 * line or size. The price lookup uses the original plpc's size ID, not the size of the copy.
	 * Kept copies have product, size and finishing method loaded, but no descriptions are updated.
	 */
	protected ArrayList getDummyPLPCLinesFromSDefCW(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, int changesPerWeek, 
			ArrayList sizeDefinitions, ArrayList priceLists, ArrayList discountLists
			)
	throws ServerArchipelException {
		ArrayList dummyPLPCs = new ArrayList();
		Iterator it = sizeDefinitions.iterator();
		while( it.hasNext()) {
			SizeDefinition sDef = (SizeDefinition)it.next();
			ProductListPerCustomer dummyPLPC = (ProductListPerCustomer)plpc.makeCopy();
			
			dummyPLPC.setSizeDefinition(sDef);

			GenericPrice gp = pdPrices.findChangesPerWeekPrice(
					2, 
					changesPerWeek, 
					invoiceHeader.getCustomer().getID(), 
					plpc.getProduct().getID(), 
					plpc.getSizeDefinition().getID(), 
					plpc.getFinishingMethod().getID(), 
					invoiceHeader.getEndDate(), 
					false, 
					false
					);
		
			GenericDiscount gd = pdPrices.findDiscount(2, discountLists, dummyPLPC, invoiceHeader.getEndDate());
			
			boolean bDifferent = false;
			
			if( gp != null ) {
				if( gp instanceof CustomerRentPrice) {
					CustomerRentPrice price = (CustomerRentPrice)gp;
					bDifferent = price.getProductListPerCustomer().getID() != plpc.getID();
				} else if( gp instanceof GeneralRentPrice) {
					GeneralRentPrice price = (GeneralRentPrice)gp;
					bDifferent = price.getSizeDefinition().getID() != plpc.getSizeDefinition().getID();
				}
			}
			
			if( !bDifferent && gd != null) {

				if( gd instanceof CustomerRentDiscount) {
					CustomerRentDiscount price = (CustomerRentDiscount)gd;
					bDifferent = price.getProductListPerCustomer().getID() != plpc.getID();
				} else if( gd instanceof GeneralRentDiscount) {
					GeneralRentDiscount price = (GeneralRentDiscount)gd;
					bDifferent = price.getSizeDefinition().getID() != plpc.getSizeDefinition().getID();
				}
			}
			
			if (bDifferent) {
				dummyPLPC.setCurrentPrice(2, gp);
				dummyPLPC.setCurrentDiscount(2, gd);
				
				iL_UtilityBean.loadProductFromList(dummyPLPC.getProduct());
				iL_UtilityBean.loadSizeDefinitionFromList(dummyPLPC.getSizeDefinition());
				iL_UtilityBean.loadFinishingMethodFromList(dummyPLPC.getFinishingMethod());
				
				dummyPLPCs.add(dummyPLPC);
			}
		}
		return dummyPLPCs;
	}

	protected ArrayList getDummyPLPCLinesFromSQ(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, 
			ArrayList sqLines, ArrayList priceLists, ArrayList discountLists, int priceType, ArrayList allPlpcs)
	throws ServerArchipelException {

		// Only two record kinds are read: one giving IDs, from which new objects are built, and
		// one holding the objects themselves. Records of any other kind are skipped.
		if (sqLines == null) return null;
		
		ArrayList sizeDefinitions = new ArrayList();
		Iterator it = sqLines.iterator();
		while( it.hasNext()) {
			Product product = null;
			SizeDefinition size = null;
			FinishingMethod finMeth = null;
			
			Object elem = it.next();
			
			if (elem instanceof DTOSQItemsInCirculation) {
				product = new Product(((DTOSQItemsInCirculation)elem).getProductID());
				size = new SizeDefinition(((DTOSQItemsInCirculation)elem).getSizeDefID());
				finMeth = new FinishingMethod(((DTOSQItemsInCirculation)elem).getFinishingMethodID());
			}
			if (elem instanceof SQMaxItemInCirculation) {
				product = ((SQMaxItemInCirculation)elem).getProduct();
				size = ((SQMaxItemInCirculation)elem).getSizeDefinition();
				finMeth = ((SQMaxItemInCirculation)elem).getFinishingMethod();
			}
			
			if( product != null && size != null && finMeth != null &&  
				plpc.getProduct().getID() == product.getID() && 
				plpc.getFinishingMethod().getID() == finMeth.getID() ) {
				
				// A size is skipped when it is already collected or when the same customer already
				// has a product list line for that product, size and finishing method.
				if (sizeDefinitions.contains( size) || belongToPLPCCollection(allPlpcs, plpc.getCustomer(), product, size, finMeth))
					continue;
				
				sizeDefinitions.add( size );
			}
		}
		
		if (sizeDefinitions.size() == 0) {
			return null;
		}
		
		return getDummyPLPCLinesFromSDef(invoiceHeader, plpc, sizeDefinitions, priceLists, discountLists, priceType, allPlpcs
				);
		
	}

	
	/**
	 * Matches through the equals of customer, product, size and finishing method, so the result
	 * depends on how those classes define equality. A null or empty list gives false.
	 */
	protected boolean belongToPLPCCollection(ArrayList allPlpcs, Customer customer, Product product, SizeDefinition size, FinishingMethod finMeth) {
		if( allPlpcs != null && allPlpcs.size() > 0) {
			Iterator itPLPCs = allPlpcs.iterator();
			ProductListPerCustomer plpc;
			while( itPLPCs.hasNext()) {
				plpc = (ProductListPerCustomer)itPLPCs.next();
				if( plpc.getCustomer().equals(customer) &&
					plpc.getProduct().equals(product) &&
					plpc.getSizeDefinition().equals(size)&&
					plpc.getFinishingMethod().equals(finMeth)) {
					return true;
				}
			}
		}
		
		return false;
		
	}
	
	/**
	 * Looks a cost center up by ID; a null or empty list gives false.
	 */
	protected boolean existsCostCenter(ArrayList ar, long costCenterID)
	{
		if( ar != null && ar.size() > 0) {
			boolean existsCC = false;
			Iterator it = ar.iterator();
			while (it.hasNext()) {
				CostCenter costCenter = (CostCenter)it.next();
				if (costCenter.getID() == costCenterID) {
					existsCC = true;
					break;
				}
			}
			return existsCC;
		} else {
			return false;
		}	
	}
	
	/**
	 * Stores both cost center lists on the line. Per business unit activity lines are created only
	 * when hasMoreBU finds at least two units, and that check may set missing units on the
	 * activities.
	 */
	protected void setAllRelatedInfo(ArrayList costCenterReportLines,ArrayList costCenterInvoiceLines,
			ArrayList invoiceLineActivitiesPerProcBU, InvoiceLine invLine)
	{
		InvoiceLineActivityProcess ila = Main.getBean(InvoiceLineActivityProcess.class);
		invLine.setAllCostCenterReportLines(costCenterReportLines);		
		invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
		boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesPerProcBU);
		if( hasMoreBU ) {
			ila.createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, invLine);
		}
	}
	
	protected void createCCLines(CostCenter costCenter,ArrayList costCenterReportLines,ArrayList costCenterInvoiceLines,
			int year,int week, double billedQty, double deliveredQty, boolean updateDelQty){
		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
		// A billed quantity of 0 adds nothing. Any other value, negative ones included, is merged
		// into both lists for that cost center.
		if(billedQty!=0){
			ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, costCenter, year, week, billedQty);
			ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, costCenter, billedQty, deliveredQty, updateDelQty);					
		}
	}
	
	 /**
	  * The map holds Long quantities per Integer sequence number. Each one is merged through the
	  * overload below with zero-line removal off, so lines that reach 0 stay.
	  */
	 protected void insertOrUpdateInvoiceLineAddition(ArrayList invoiceLineAdditions, WearerEmployment wEmp, int year, int week, HashMap qtysPerSEQ) {
     	Iterator it = qtysPerSEQ.keySet().iterator();
     	while (it.hasNext()) {
     		Integer sequence = (Integer) it.next();
     		Long quantity = (Long) qtysPerSEQ.get(sequence);

     		insertOrUpdateInvoiceLineAddition(invoiceLineAdditions, wEmp, year, week, quantity.doubleValue(), sequence.intValue(), false);
     	}
     }
     
     /**
      * A record matches when both wearer employments are null, or both have the same ID, and year,
      * week and sequence are equal. The quantity is then added to it; with removeZeroQtyLine a
      * total of 0 removes it, so adding -2 to 2 drops the record. When nothing matches, a new
      * record is appended.
      */
     protected void insertOrUpdateInvoiceLineAddition(ArrayList invoiceLineAdditions, WearerEmployment wEmp, int year, int week, double quantity, int sequence, boolean removeZeroQtyLine) {
     	Iterator it = invoiceLineAdditions.iterator();
     	while (it.hasNext()) {
     		InvoiceLineAddition ila = (InvoiceLineAddition) it.next();
     		
     		if (!((ila.getWearerEmployment() == null && wEmp == null) ||
         			(ila.getWearerEmployment() != null && wEmp != null && ila.getWearerEmployment().getID() == wEmp.getID()))) {
         		     
         		continue;
         	}

     		if (ila.getYear() == year && ila.getWeek() == week && ila.getSequenceNumber() == sequence) {
     			ila.setQuantity(ila.getQuantity() + quantity);
     			if (removeZeroQtyLine && ila.getQuantity() == 0.0) {
     				it.remove();
     			}
     			return;
     		} 
     	}
     
    	InvoiceLineAddition ila = new InvoiceLineAddition();
    	ila.setYear(year);
    	ila.setWeek(week);
    	ila.setWearerEmployment(wEmp);
    	ila.setQuantity(quantity);
    	ila.setSequenceNumber(sequence);
    	
    	invoiceLineAdditions.add(ila);
     }
     
     /**
      * Despite its name, the list must hold cost center invoice lines. Each quantity is rounded.
      * The amount is price / priceFactor * quantity * (100 - discount) / 100, rounded to decimals;
      * for example, 12.00 / 2 * 5 * 90 / 100 gives 27.00. With a price of -999.00 the stored
      * amount is kept but still summed. Returns the sum of the amounts.
      */
     protected double processCostCenterInvoiceFillDelQty(ArrayList costCenterReportLines,
     				double price, double discount, int decimals, HashMap deliveredAmtIncludingNoChargePerPrice, int priceFactor) {
     	// A factor of 0 or below is treated as 1, which also guards the division.
     	if (priceFactor <= 0) priceFactor = 1;
    	
     	Iterator it = costCenterReportLines.iterator();
    	double amount = 0.0;
    	while (it.hasNext()) {
    		CostCenterInvoiceLine costReportInfo = (CostCenterInvoiceLine)it.next();
    		int delAmtIncludingNoChargePerCC = getDeliveredAmtIncludingNoChargefromHTHT(price, costReportInfo.getCostCenter(), deliveredAmtIncludingNoChargePerPrice);
    		costReportInfo.setQuantity(ABSUtil.round(costReportInfo.getQuantity(), decimals));
    		if (price != -999.00)
    			costReportInfo.setAmount(ABSUtil.round((price / priceFactor) * costReportInfo.getQuantity() 
    																	  * (100 - discount) / 100, decimals));
    			
    		amount += costReportInfo.getAmount();
    		costReportInfo.setDeliveredQuantity(delAmtIncludingNoChargePerCC);
    	}
    	
    	return amount;
    }
    
    /**
     * The map is keyed by the price as a Double and holds, per price, a Hashtable from cost center
     * to an Integer delivered amount. A missing map, price or cost center gives 0.
     */
    protected int getDeliveredAmtIncludingNoChargefromHTHT(double price, CostCenter costCenter, HashMap deliveredAmtIncludingNoChargePerPrice){
    	Double dPrice = Double.valueOf(price);
    	int deliveredAmtIncludingNoCharge = 0;
    	if((deliveredAmtIncludingNoChargePerPrice)!=null && deliveredAmtIncludingNoChargePerPrice.get(dPrice)!=null){
    		Hashtable ht=(Hashtable)deliveredAmtIncludingNoChargePerPrice.get(dPrice);
    		if(ht.get(costCenter)!=null){
    			Integer valuePerCostCenter=(Integer)ht.get(costCenter);
    			
    			return valuePerCostCenter.intValue();
    		}else{
    			return deliveredAmtIncludingNoCharge;
    		}		
    	}
    	return deliveredAmtIncludingNoCharge;
    }
    
    protected void createCCLinesHTBudget(CostCenter costCenter,HashMap costCenterReportLinesPerPrice,
			HashMap costCenterInvoiceLinesPerPrice,int year,int week, double billedQty,
			double price, String budget){
		// Only non-zero quantities are merged, into the lists kept per price and budget; the
		// delivered quantity passed on is 0.
		if(billedQty!=0){
			ccrp.insertOrUpdateCostCenterReportHTBudget(costCenterReportLinesPerPrice, costCenter, year, week, billedQty, price,budget);
			ccil.insertOrUpdateCostCenterInvoiceHTBudget(costCenterInvoiceLinesPerPrice, costCenter, billedQty, price, 0, false,false,0.0,budget);					
		}
	}

	/**
	 * Returns the rent price for the end of the next period, bounded by the header's end date,
	 * converted for frequencies 115 and 112. Returns -999.00 when there are no price lists or no
	 * price is found. The unconverted price object is stored on plpc. A billing method of 0 on
	 * plpc is changed to 3 and stays 3.
	 */
	protected double getRentPriceInFuture(
			ProductListPerCustomer plpc,
			InvoiceHeader invoiceHeader, ArrayList priceLists, 
			int frequency)
	throws ServerArchipelException {

		if (priceLists == null)
			return -999.00;
		
		double price = -999.00;
		int savBillingMethod = plpc.getBillingMethod();
		if ( savBillingMethod == 0 )
			plpc.setBillingMethod(3);
		
		GenericPrice gPrice = null;
		
		if( plpc.isRentPriceFrequency() ||
				(plpc.getProduct().getTypeOfMerchandise() == 2 &&
					plpc.getBillingMethod() == 1 &&
					 plpc.isChangesPerWeek())
		) {
			
			boolean hasUnderUse = settingsAndModules.hasModule("UNDERUSE");
				
			gPrice = pdPrices.findChangesPerWeekFuturePrice(
										plpc.isRentPriceFrequency() ? plpc.getRentType(hasUnderUse) : 2, 
										plpc.isRentPriceFrequency() ? frequency : plpc.getNumberWashesSpecialTreatment(), 
										invoiceHeader.getCustomer().getID(), 
										plpc.getProduct().getID(), 
										plpc.getSizeDefinition().getID(), 
										plpc.getFinishingMethod().getID(), 
										invoiceHeader.getNextPeriodEndDate(), 
										priceLists, 
										invoiceHeader.getEndDate()
									);
			plpc.setCurrentPrice(2, gPrice);

		} else {
			gPrice = pdPrices.findFuturePrice(2, priceLists, plpc, 
					                     invoiceHeader.getNextPeriodEndDate(), false, invoiceHeader.getEndDate());
			plpc.setCurrentPrice(2, gPrice);
		}
		
		double coef = invoiceHeader.getCustomer().getContractCoefficient();
		if( gPrice != null ) {
			price = gPrice.getPrice();
			if (invoiceHeader.getInvoiceFrequency().getID() == 115L) {
				price = transformInMonthlyPrice(price, invoiceHeader, 4.33, false);
			} else
			if (invoiceHeader.getInvoiceFrequency().getID() == 112L) {
				if (gPrice instanceof CustomerRentPrice) {
				    coef = ((CustomerRentPrice)gPrice).getCoefficient();// the coef. of the customer or of the price.
				}
				price = transformInMonthlyPrice(price, invoiceHeader, coef, false);
			}
		}
		
			return price;
		
	}


	/**
	 * The rent lines (line type 1) of the product list line from the cost center quantities
	 * gathered per price and budget (createCCLinesHTBudget): one line per price and budget, its
	 * quantity and amount the sums over the cost centers, its delivered quantity what the
	 * deliveries per price (and cost center) hold. With NETPRICEONINVOICE the discount is taken
	 * into the price.
	 */
	protected ArrayList<InvoiceLineProduct> createRENTLinesPerPrice(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc,
			HashMap costCenterReportLinesPerPrice, HashMap costCenterInvoiceLinesPerPrice, HashMap deliveredAmtIncludingNoChargePerPrice)
			throws ServerArchipelException {
		ArrayList<InvoiceLineProduct> invoiceLines = new ArrayList<InvoiceLineProduct>();
		// The finishing method must be set on plpc; the factor is passed on as read, and the cost
		// center helper treats 0 or below as 1.
		int priceFactor = plpc.getFinishingMethod().getPriceFactor();
		for (Object element : costCenterReportLinesPerPrice.keySet()) {
			KeyStructure key = (KeyStructure) element;
			double price = key.getPrice();
			double discount = plpc.getCurrentDiscountValue(2);
			ArrayList costCenterReportLines = (ArrayList) costCenterReportLinesPerPrice.get(key);
			ArrayList costCenterInvoiceLines = (ArrayList) costCenterInvoiceLinesPerPrice.get(key);
			int deliveredAmtIncludingNoCharge = 0;
			// The delivered amount is the sum over all cost centers stored for this price; the
			// price is boxed to a Double to match the map's keys.
			if (deliveredAmtIncludingNoChargePerPrice != null && deliveredAmtIncludingNoChargePerPrice.get(key.getPrice()) != null) {
				for (Object amount : ((Hashtable) deliveredAmtIncludingNoChargePerPrice.get(key.getPrice())).values())
					deliveredAmtIncludingNoCharge += ((Integer) amount).intValue();
			}
			// For example, price 20.00 with discount 10 becomes a net price of 18.00 with discount
			// 0, so the line shows no separate discount.
			if (settingsAndModules.isNETPRICEONINVOICE() && price != -999.0) {
				price = getNETPrice(price, discount, invoiceHeader.getCustomer().getCurrency().getDecimals());
				discount = 0;
			}
			// Intermediate cost center values keep two more decimals than the invoice amount;
			// createProductInvoiceLine rounds the summed amount at the end.
			double quantity = ccrp.processCostCenterReport(costCenterReportLines, price, discount, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, priceFactor);
			double notRoundedAmount = 0.0D;
			if (price != -999.0)
				notRoundedAmount = processCostCenterInvoiceFillDelQty(costCenterInvoiceLines, price, discount, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
						deliveredAmtIncludingNoChargePerPrice, priceFactor);
			// Line type 1 must be defined in the invoice entities. A summed amount of 0 makes
			// createProductInvoiceLine compute the amount again from quantity and price, and a
			// zero amount may keep the line off the header while it is still returned in this
			// list.
			InvoiceLineProduct invLine = createProductInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(1), invoiceHeader, plpc.getProduct(),
					plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(),
					price, discount, quantity, deliveredAmtIncludingNoCharge, 0, notRoundedAmount, plpc.getProcessBU_ID(), 0, key.getBudget(), plpc, 0, 0);
			invLine.setAllCostCenterReportLines(costCenterReportLines);
			invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
			invoiceLines.add(invLine);
		}
		return invoiceLines;
	}

	/** Whether the status quo line's product, size and finishing method (objects or their ids) are the product list line's; its size "*" takes every size. */
	protected boolean sqLineBelongsToPLPC(ProductListPerCustomer plpc, Object product, Object sizeDefinition, Object finishingMethod) {
		// A null product or finishing method gives false. A null size matches only when the
		// product list line's size code is "*".
		return product != null && finishingMethod != null && idOf(product) == plpc.getProduct().getID()
				&& idOf(finishingMethod) == plpc.getFinishingMethod().getID()
				&& (plpc.getSizeDefinition().getCode().equals("*") || (sizeDefinition != null && idOf(sizeDefinition) == plpc.getSizeDefinition().getID()));
	}

	private static long idOf(Object reference) {
		// Objects that are not persistent must be Numbers, otherwise the cast fails with a
		// ClassCastException; a null reference also fails here.
		return reference instanceof PersistentObject ? ((PersistentObject) reference).getID() : ((Number) reference).longValue();
	}
}
