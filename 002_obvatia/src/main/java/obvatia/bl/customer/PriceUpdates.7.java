package obvatia.bl.customer;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.scan.RepairType;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.contract.IPDContractsPerCustomer;
import obvatia.dal.customer.IPDGeneralSpecialChargePrice;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class PriceUpdates implements	MethodObject{
	
	ABSResourceBundle res;
	private ScheduledProcessLogFile logProcessing = null;
	ProxyCallbackProgressListener proxyPL;

	long businessUnitID;
	boolean updateMoreCustomerPriceListType;

	int priceUpdateListType;
	boolean allPriceIndexCodes;
	String priceIndexCode;

	boolean allMarketSegments;
	String fromMarketSegmentCode;
	String toMarketSegmentCode;

	boolean allCustomers;
	long minCustomerNumber;
	long maxCustomerNumber;
	
	boolean allChains;
	String fromChainCode;
	String toChainCode;
	
	boolean allProductGroups;
	boolean allProducts;
	boolean allSizes;
	boolean allFinishingMethods;
	boolean allBudgetProtectionComponents;
	boolean allWeighingCategories;
	boolean allRepairTypes;
	boolean allSpecialCharges;
	boolean allWearerFunction;
	String fromProductGroupCode;
	String toProductGroupCode;
	String fromProductCode;
	String toProductCode;
	String fromSizeCode;
	String toSizeCode;
	String fromFinishingMethodCode;
	String toFinishingMethodCode;
	int fromBudgetProtectionComponent;
	int toBudgetProtectionComponent;
	String fromWeighingCategoryCode;
	String toWeighingCategoryCode;
	long fromChanges, toChanges;
	long fromFrequency, toFrequency;
	String fromRepairTypeCode;
	String toRepairTypeCode;
	String fromSpecialChargeCode;
	String toSpecialChargeCode;
	String fromWearerFunctionCode;
	String toWearerFunctionCode;
	
	boolean applyPercentage;
	boolean applyCurrency;
	long currencyID;
	Date startDate;
	Date undoPriceUpdateDate;
	Date undoPriceUpdateDateMinusOne;
	boolean skipProduct;
	boolean excludeAniversary;
	boolean includeInactive;
	boolean canCommit;
	
    int priceType = 0;
	int totalRecords = 0, totalRecordsCSPLUpdated = 0;
	String logFileName="";	
	String msg = null, msgProductTitle = null, msgPriceTypeCode = null;
	
	Session session = AppServer.getCurrentSession(); // the current session
	IPricesPDHelper pdPrices;
	IPDGeneralSpecialChargePrice pdGeneralSpecialChargePrice;
	IPDContractsPerCustomer pdPDContractsPerCustomer; 
	int currencyDecimals = 0;
	
	ArrayList customerList = new ArrayList();
	private boolean hasCustomerInsurancePriceProduct;
	
/**
 * Writes one general special-charge price with the run's start date. Returns 2 only when a new
 * price row was created; every skip, miss or error is logged and returns 1, so the caller commits
 * only on 2.
 */
private int updatePricesGeneralSpecialCharge
(ScheduledProcessLogFile logProcessing,
 GenericPrice genericPrice) throws Exception {

  int result = -1;
  GeneralSpecialChargePrice foundSpecialChargePrice =
					(GeneralSpecialChargePrice)genericPrice;

  GeneralPriceList priceList =
			new GeneralPriceList(foundSpecialChargePrice.getGeneralPriceList().getID());


  SpecialCharge specialCharge = foundSpecialChargePrice.getSpecialCharge();
  GeneralSpecialChargePrice specialChargePrice =
					(GeneralSpecialChargePrice)pdPrices.findGeneralSpecialChargePrice
					(priceList, specialCharge, startDate);
  // A missing or zero price at the start date is logged with status 3 and left alone, so a
  // percentage is never applied to a zero base.
  if(specialChargePrice == null || specialChargePrice.getPrice() == 0){

	showSpecialCharge
        (proxyPL,
         logProcessing,
         foundSpecialChargePrice.getSpecialCharge().getID(),
         foundSpecialChargePrice.getSpecialCharge().getCode(), 0, 0,
         currencyDecimals,
         3); //no price found.
    return 1;
  }else{

	double newPrice = 0;
	double oldPrice = specialChargePrice.getPrice();
	Date dbStartDate = specialChargePrice.getStartDate();
	// Undo runs measure against the undo date, normal runs against the start date.
	int compareResultDates = ABSUtil.compareSQLDates(dbStartDate, undoPriceUpdateDate!=null?
																		undoPriceUpdateDate :
																		startDate);
	// Skip rule: in a normal run a price starting on or after the start date is skipped; in an
	// undo run only a price starting after the undo date is skipped.
	if ((skipProduct) && (
							(compareResultDates >= 0) && (undoPriceUpdateDate == null)
							|| (compareResultDates > 0) ) ) {
		showSpecialCharge
		(proxyPL,
		 logProcessing,
		 foundSpecialChargePrice.getSpecialCharge().getID(),
		 foundSpecialChargePrice.getSpecialCharge().getCode(), oldPrice, newPrice,
		 currencyDecimals,
		 4); //price skipped.
		  return 1;
    }

	// From here the comparison is always against the start date, whichever mode is running.
	compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);

	// A stored start after the run's start date means the row found is a later one, so it is
	// looked up again and compared once more.
	if (compareResultDates > 0) {
		specialChargePrice =
				(GeneralSpecialChargePrice)pdPrices.findGeneralSpecialChargePrice
				(priceList, specialCharge, startDate);
		if (specialChargePrice == null) {
		  showSpecialCharge
		    (proxyPL,
		     logProcessing,
		     foundSpecialChargePrice.getSpecialCharge().getID(),
		     foundSpecialChargePrice.getSpecialCharge().getCode(), oldPrice, newPrice,
		     currencyDecimals,
		     1); //no price found.
		  return 1;
		} else {
		  dbStartDate = specialChargePrice.getStartDate();
		  compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
		}
    }

	// A price already dated exactly on the start date is not written twice.
	if (compareResultDates == 0){
	  showSpecialCharge
	        (proxyPL,
	         logProcessing,
	         foundSpecialChargePrice.getSpecialCharge().getID(),
	         foundSpecialChargePrice.getSpecialCharge().getCode(),
	         oldPrice, newPrice,
	         currencyDecimals,
	         2); //price already exists.
	  return 1;
	}
	try{
	  oldPrice = specialChargePrice.getPrice();

	  // Normal run: the new price is derived from the old one. Undo run: the price valid on the
	  // day before the undo date is copied back.
	  if (undoPriceUpdateDate==null) {
		  newPrice = computeNewPrice
            (logProcessing,
             foundSpecialChargePrice.getGeneralPriceList().getCurrency().getID(),
             oldPrice);
      } else {
		  specialChargePrice =
		    (GeneralSpecialChargePrice)pdPrices.findGeneralSpecialChargePrice
		    (priceList, specialCharge, undoPriceUpdateDateMinusOne);
		  if (specialChargePrice == null) {
		    showSpecialCharge
		    (proxyPL,
		     logProcessing,
		     foundSpecialChargePrice.getSpecialCharge().getID(),
		     foundSpecialChargePrice.getSpecialCharge().getCode(), oldPrice, newPrice,
		     currencyDecimals,
		     1); //no price found.
		    return 1;
		  } else {
		    // Only called here for its effect on the currency settings; its return value is not
		    // used.
		    getCurrencyForNewPrice(logProcessing,
		    foundSpecialChargePrice.getGeneralPriceList().getCurrency().getID());
		    newPrice = specialChargePrice.getPrice();
		  }
	  }

	  // The found row is reused as the new record by restamping its date and price before it is
	  // created.
	  specialChargePrice.setStartDate(startDate);
	  specialChargePrice.setPrice(newPrice);

	  this.pdGeneralSpecialChargePrice.createInfo(specialChargePrice);

	  result = 2;

	}catch(Exception ex){

	  msg = this.res.getString("Error_updating_price3")+
				" " +
				foundSpecialChargePrice.getSpecialCharge().getCode() +
				" " +
				"." ;
	  String msgAdd = this.res.getString("See_server_error_log_");
	  showMessage(proxyPL,logProcessing,msg+msgAdd,true);
	  msgAdd = this.res.getString("See_log_file") +
	  				" " + logFileName + ".";

	  ExceptionHandlerServer.handle(ex, session.getSysUserProfile().getName(),
	                                  msg + msgAdd, false, true, session, null);
	  return 1;
	}
	showSpecialCharge(proxyPL,
	                       logProcessing,
	                       foundSpecialChargePrice.getSpecialCharge().getID(),
	                       foundSpecialChargePrice.getSpecialCharge().getCode(),
	                       oldPrice,
	                       newPrice,
	                       currencyDecimals,
			                    0);
  }
  return result;
}

/**
 * Updates customer-level prices for every customer and item that match the filters.
 * priceUpdateListType selects the kind of price and so the element type of each product list.
 */
private void updatePricesPLPC() throws Exception {

  	boolean isWearerInvPrice =  AppServer.getInstance().getBooleanSettingValue(
										session.getCurrentBusinessUnit().getPlant(), "WEARERINVENTPRICE");
  	// Type 12 prices only exist when the plant setting WEARERINVENTPRICE is on; without it the
  	// whole run stops with one message.
  	if(priceUpdateListType == 12 && !isWearerInvPrice) {
  		msg = res.getString("Price_not_updated_")+ " "+ res.getString("WEARERINVENTPRICE1");
  		showMessage(this.proxyPL, logProcessing, msg, false);
      	return;
  	}
	ArrayList alCustomers = pdPrices.getCustomersForPriceUpdate
	(
	businessUnitID,
	allMarketSegments,
	fromMarketSegmentCode,
	toMarketSegmentCode,
	allChains,
	fromChainCode,
	toChainCode,
	allCustomers,
	minCustomerNumber,
	maxCustomerNumber,
	applyCurrency,
	currencyID,
	startDate,
	updateMoreCustomerPriceListType,
	allPriceIndexCodes,
	(allPriceIndexCodes == true || priceIndexCode.equals("")? null : priceIndexCode),
	priceType
	);

	// In multi-price-type mode this call is one step of an outer run, so customers drive the
	// sub-bar and the main bar is left to the caller.
	if (!updateMoreCustomerPriceListType) {
	  proxyPL.setNoOfUnitsBar( alCustomers==null?
			                      0 :
	                              alCustomers.size());
	} else {
	  proxyPL.setNoOfSubunitsBar ( alCustomers==null?
					                      0 :
	                              alCustomers.size());
	}
	// A null list is logged as zero customers above and then treated as empty.
	if (alCustomers == null) alCustomers = new ArrayList();
	Iterator itCustomers = alCustomers.listIterator();
	// Stays -1 until the first customer has been handled, so the header lines in multi-type mode
	// print only once per call.
	long customerID = -1;

	while(itCustomers.hasNext()){

		// Reset for each customer; any type that does not set it counts as not updated.
		int returnCode = 1;
	  Customer customer=(Customer)itCustomers.next();
	  if (!updateMoreCustomerPriceListType) {
	    proxyPL.incrementBar();
	  } else {
	    proxyPL.incrementSubUnitsBar();
	  }
	  if (!updateMoreCustomerPriceListType) {
	    showCustomer(
	        proxyPL,
	        logProcessing,
	        customer.getID(),
	        customer.getNumber(),
	        customer.getName());
	  }
	  // Customers with an anniversary price on the start date are skipped whole.
	  if (excludeAniversary) {
		  if (pdPDContractsPerCustomer.hasAniversaryPrice(
                  customer.getID(), startDate)) {
			  msg = res.getString("Customer") +
  				" " +
  				customer.getNumber() +
  				" " +
  				customer.getName() +
  				" " +
  				res.getString("skipped_because_this");
  			showMessage(proxyPL, logProcessing, msg, false);
  			continue;
		  }
	  }

	  // In multi-type mode customers are skipped when no percentage is applied outside an undo
	  // run, or when they were lost on or after the start date.
	  if (updateMoreCustomerPriceListType) {
		  if ((applyPercentage == false && undoPriceUpdateDate == null)||
	            (customer.getLostDate() != null  &&
	            (ABSUtil.compareSQLDates(startDate, customer.getLostDate()) <= 0))) continue;
	  }

	  ArrayList al = pdPrices.getProductsForPriceUpdatePLPC
	  (
	   customer.getID(),
	   priceType,
	   priceUpdateListType,
	   allProductGroups,
	   allProducts,
	   allSizes,
	   allFinishingMethods,
	   allWeighingCategories,
	   allRepairTypes,
	   allSpecialCharges,
	   allWearerFunction,
	   fromProductGroupCode,
	   toProductGroupCode,
	   fromProductCode,
	   toProductCode,
	   fromSizeCode,
	   toSizeCode,
	   fromFinishingMethodCode,
	   toFinishingMethodCode,
	   fromWeighingCategoryCode,
	   toWeighingCategoryCode,
	   fromChanges,
	   toChanges,
	   fromFrequency,
	   toFrequency,
	   fromRepairTypeCode,
	   toRepairTypeCode,
	   fromSpecialChargeCode,
	   toSpecialChargeCode,
	   fromWearerFunctionCode,
	   toWearerFunctionCode,
	   startDate,
	   includeInactive,
	   undoPriceUpdateDate,
	   allBudgetProtectionComponents,
	   fromBudgetProtectionComponent,
	   toBudgetProtectionComponent
	  );

	  if (!updateMoreCustomerPriceListType) {
	    proxyPL.setNoOfSubunitsBar(al.size());
	  }
	  // With no matching items the reason is taken from the price type; in multi-type mode the
	  // message is suppressed to keep the log short.
	  if (al.size() == 0){
	    msg = res.getString("Price_not_updated_");
	    if(priceUpdateListType == 11) {
	    	msg = msg + " " + res.getString("Wearer_not_active_at");
	    } else if (priceUpdateListType == 12) {
	    	msg = msg + " " + res.getString("Wearer_or_wearer");
	    } else {
			if(!includeInactive){
				msg = msg + " " + res.getString("msgContract_finishes");
			}else{
				msg = msg + " " + res.getString("No_contract_found_for");
			}
	    }
		if (!updateMoreCustomerPriceListType) {
			showMessage(proxyPL, logProcessing, msg, false);
		}
		continue;
	  }
	  if (updateMoreCustomerPriceListType) {
		  if (customerID == -1) {
			  showMessage(proxyPL,logProcessing,msgPriceTypeCode,false);
			  showMessage(proxyPL,logProcessing,msgProductTitle,false);
		  }
	      showCustomer(
	              proxyPL,
	              logProcessing,
	              customer.getID(),
	              customer.getNumber(),
	              customer.getName());
        }
	  Iterator it = al.listIterator();
	  while(it.hasNext()){
		  
		if (!updateMoreCustomerPriceListType) {
	      proxyPL.incrementSubUnitsBar();
		}
	    totalRecords++;
	    ProductListPerCustomer productListPerCustomer = null;
	    CustomerRentPrice rentPrice;
		EmblemTemplateLine emblem;
		WearerEmployment we;
		WearerInventory wi;
	    // Each case must call it.next() exactly once, or this loop never ends or skips items.
	    switch(priceUpdateListType){
	      case 2:
	      case 3:
	      case 4:
	      case 14:
	      case 16:
	      case 17:
	      case 21:
	      case 22:
	      case 23:
	        rentPrice = (CustomerRentPrice)it.next();
	        rentPrice.getProductListPerCustomer().setCustomer(customer);
	        returnCode = updatePricesCustomerRent(logProcessing, rentPrice);
	        break;
	      case 1:
	      case 13:
	      case 15:
	      case 24:
	    	productListPerCustomer = (ProductListPerCustomer)it.next();
	        productListPerCustomer.setCustomer(customer);
	        returnCode = updatePricesCustomerWash(logProcessing, productListPerCustomer);
	        break;
	      case 18:
	        productListPerCustomer = (ProductListPerCustomer)it.next();
	        productListPerCustomer.setCustomer(customer);
	        returnCode = updatePricesCustomerImageCare(logProcessing, productListPerCustomer);
	        break;
	      case 7:
	        productListPerCustomer = (ProductListPerCustomer)it.next();
	        productListPerCustomer.setCustomer(customer);
	        returnCode = updatePricesCustomerSales(logProcessing, productListPerCustomer);
	        break;
	      case 8:
	        productListPerCustomer = (ProductListPerCustomer)it.next();
	        productListPerCustomer.setCustomer(customer);
	        returnCode = updatePricesCustomerReplacement(logProcessing, productListPerCustomer);
	        break;
	      case 9:
	    	returnCode = updatePricesCustomerRepair(logProcessing,(RepairType)it.next(),customer);
	    	break;
	      case 5:
	      case 6:
		      returnCode = updatePricesCustomerWeight(logProcessing,(WeighingCategoryPerCustomer)it.next(), customer);
		      break;
		  case 10:
		  	  emblem = (EmblemTemplateLine)it.next();
		      returnCode = updatePricesCustomerEmblem(logProcessing, emblem, customer);
		  	  break;
		  case 11:	  	  
	        we = (WearerEmployment)it.next();
	        we.getWearer().setCustomer(customer);
	        returnCode = updatePricesWearerEmployment(logProcessing, we);
	        break;
		  case 12:
	        wi =  (WearerInventory)it.next();
	        wi.getWearerEmployment().getWearer().setCustomer(customer);
	        returnCode = updatePricesWearerInventory(logProcessing, wi);
	        break;
	      case 19:
	    	  // When hasCustomerInsurancePriceProduct is false the iterator is not advanced, so
	    	  // this loop cannot finish while items remain.
	    	  if (hasCustomerInsurancePriceProduct) {
	                  productListPerCustomer = (ProductListPerCustomer)it.next();
	                  productListPerCustomer.setCustomer(customer);
	                  returnCode = updatePricesPLPCInsurance(logProcessing, productListPerCustomer);
	    	  }
	          break;
		  case 20:
			  returnCode = updatePricesCustomerSpecialCharge(logProcessing,(SpecialCharge)it.next(),customer);
			  break;
		  case 25:
			  returnCode = updateWearerFunctionSpecialPrice(logProcessing,(WearerFunction)it.next(),customer);
			  break;
		  case 26:
		    productListPerCustomer = (ProductListPerCustomer)it.next();
		    productListPerCustomer.setCustomer(customer);
		    returnCode = updatePricesCustomerEasyCare(logProcessing, productListPerCustomer);
		      break;
		  case 27:
		     productListPerCustomer = (ProductListPerCustomer)it.next();
		     productListPerCustomer.setCustomer(customer);
		     returnCode = updatePricesPLPCInsurance(logProcessing, productListPerCustomer);
		      break;
		  case 28:
	        productListPerCustomer = (ProductListPerCustomer)it.next();
			productListPerCustomer.setCustomer(customer);
			// Budget protection has components 1 to 4. Only the last component's return code is
			// kept, so the commit and count depend on that call alone.
			PLPCBudgetProtection plpcBudgetProtection = 
				productListPerCustomer.getPlpcBudgetProtection();
			if (plpcBudgetProtection != null) {
				if (allBudgetProtectionComponents) {
					returnCode = updatePricesPLPCBudgetProtection(
						logProcessing, productListPerCustomer, 
						1);
					returnCode = updatePricesPLPCBudgetProtection(
						logProcessing, productListPerCustomer, 
						2);
					returnCode = updatePricesPLPCBudgetProtection(
						logProcessing, productListPerCustomer,	 
						3);
					returnCode = updatePricesPLPCBudgetProtection(
						logProcessing, productListPerCustomer,	 
						4);
				} else {
					// Bounds are inclusive, e.g. 2 to 3 updates components 2 and 3; a from value
					// above the to value updates nothing.
					for (int i = fromBudgetProtectionComponent; 
						i <= toBudgetProtectionComponent; i++) {
						
 				       returnCode = updatePricesPLPCBudgetProtection(
 				    	   logProcessing, productListPerCustomer,	i);
					}
				}
			}
		    break;
	    }
	    // Commits after each updated record so earlier updates persist if a later one fails; with
	    // canCommit false the caller owns the transaction.
	    if(returnCode == 2){
	      if (canCommit) Transaction.commit();
	      totalRecordsCSPLUpdated++;
	    }
	  }
	  customerID = customer.getID();
	}
	
	// Customers are recorded only when this run commits, for use by a multi-type caller.
	if (canCommit && updateMoreCustomerPriceListType) {
		customerList.addAll(alCustomers);
	}

}


}
