package obvatia.bl.customer;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.ExportToProteus;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.contract.IPDContractPurchaseOrder;
import obvatia.dal.customer.IPDContactPerson;
import obvatia.dal.customer.IPDCostCenter;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerBillingInfo;
import obvatia.dal.customer.IPDCustomerInterface;
import obvatia.dal.customer.IPDCustomerSurveyType;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDPhoneFaxDefinition;
import obvatia.dal.customer.IPDPostalCode;
import obvatia.dal.customer.IPDPostalCodeDefinition;
import obvatia.dal.customer.IPDPriceIndexHistory;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDSurveyScore;
import obvatia.dal.customer.IPDWEBUserCustomer;
import obvatia.dal.garment.IPDWearer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * The scoped proxy mode means callers receive a class-based proxy, so the transaction handling
 * declared by the annotations wraps each public call.
 */
@Service @Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class CustomerMgr extends GenericManager implements ICustomerMgr
{
	// PDs
	private transient IPDCustomer pdCustomer;
	private transient IPDCostCenter pdCostCenter;
	private transient IPDContactPerson pdContactPerson;
	private transient IPDDeliveryPoint pdDeliveryPoint;
	private transient IPDDistributionPoint pdDistributionPoint;
	private transient IPDDepartment pdDepartment;
	private transient IPDCustomerActivities pdCustomerActivities;
	private transient IPDCustomerBillingInfo pdCustomerBillingInfo;
	private transient IPDWEBUserCustomer pdWEBUserCustomer;
	private transient IPDCustomerSurveyType pdCustomerSurveyType;
	private transient IPDSurveyScore pdSurveyScore;
	private transient IPDCustomerInterface pdCustomerInterface;
	private transient IPDWearer pdWearer;
	private transient IPDProductListPerCustomer pdProductListPerCustomer;
	private transient IPDContractPurchaseOrder pdContractPurchaseOrder;
	private transient IPDPriceIndexHistory pdPriceIndexHistory;
	private transient IPDPostalCode pdPostalCode;
	private transient IPDPhoneFaxDefinition pdPhoneFaxDefinition;
	private transient IPDPostalCodeDefinition pdPostalCodeDefinition;

	/**
	 * Get all customer surv types for a customer
	 *
	 * @param customerID Id of a customer to get all customerSurveyTypes for
	 * @return list of all survey types of the customer
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public ArrayList getAllCustomerSurveyTypes(long customerID) throws ServerArchipelException
	{
		return pdCustomerSurveyType.loadAll(customerID);
	}

	/**
	 * Get contact person for a customer and surv type
	 *
	 * @param custID Id of a customer
	 * @param surveyTypeID Id of a surv type
	 * @return contact person object
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public PersistentObject getContactPerson(long custID, long surveyTypeID) throws ServerArchipelException
	{
		return pdCustomerSurveyType.getContactPerson(custID, surveyTypeID);
	}

	/**
	 * Update the date of a CustomerSurveyType given by a customer and a surv type
	 *
	 * @param custID Id of a customer
	 * @param surveyTypeID Id of a surv type
	 * @param ldate New date
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	@AbsTransactional(doCommit = true)
	public void updateCustomerSurveyTypeDate(long custID, long surveyTypeID, long ldate) throws ServerArchipelException
	{
		// The date comes in as a long and is converted before being handed to the persistence
		// layer, which works with SQL dates.
		Date date = ABSUtil.fromLongToDate(ldate);
		pdCustomerSurveyType.updateCustomerSurveyTypeDate(custID, surveyTypeID, date);
	}

	/**
	 * Get all surv scores for a set of parameters
	 *
	 * @param ldate Date as parameter
	 * @param custID Id of Customer As Parameter
	 * @param surveyTypeID Id of SurveyType As Parameter
	 * @param contactPersonID Id of contact person
	 * @param hasSurveyContactPers Flag for surv contact person
	 * @param surveyContactPers String constraint for surv conatct person
	 * @return List of all surv scores for a set of parameters
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public ArrayList getAllSurveyScores(long ldate, long custID, long surveyTypeID, long contactPersonID, boolean hasSurveyContactPers, String surveyContactPers) throws ServerArchipelException
	{
		// The long date is converted to an SQL date before the score query, which takes a date,
		// not a long.
		Date date = ABSUtil.fromLongToDate(ldate);
		return pdSurveyScore.getAllSurveyScores(date, custID, surveyTypeID, contactPersonID, hasSurveyContactPers, surveyContactPers);
	}

	/**
	 * Get a random survey contact person for a set of parameters
	 *
	 * @param custID Id of a customer
	 * @return List of randomly chosen survey contact persons for a id of customer
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public ArrayList getRandomSurveyContactPerson(long custID) throws ServerArchipelException
	{
		return pdSurveyScore.getRandomSurveyContactPerson(custID);
	}

	/**
	 * Get the first department id for a given Customer
	 *
	 * @param custId Id of customer to get first department id for
	 * @return the first department id for a given Customer id
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public long getFirstDepartmentIdForCustomer(long custId) throws ServerArchipelException
	{
		return pdDepartment.getFirstDepartmentIdForCustomer(custId);
	}

	/**
	 * Get the first distributionPoint id for a given Department
	 *
	 * @param departmentId Id of department to get first distributionpoint for
	 * @return the first distributionPoint for a given Department Id
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public long getFirstDistribPointIdForDepartment(long departmentId) throws ServerArchipelException
	{
		return pdDepartment.getFirstDistribPointIdForDepartment(departmentId);
	}

	/**
	 * Change the value of the chainAndNationalAccount flag for a given CustomerInterface
	 *
	 * @param custInterface custInterface to change flag of
	 * @param plant Plant as parameter
	 * @param cust Customer as parameter
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	@AbsTransactional(doCommit = true)
	public void changeChainAndNationalAccount(CustomerInterface custInterface, Plant plant, Customer cust) throws ServerArchipelException
	{
		pdCustomerInterface.changeChainAndNationalAccount(custInterface, plant, cust);
	}

	/**
	 * Add chain and national account for a given CustomerInterface
	 *
	 * @param custInterface custInterface to add chain and national account for
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	@AbsTransactional(doCommit = true)
	public void addChainAndNationalAccount(CustomerInterface custInterface) throws ServerArchipelException
	{
		// Delegates to the persistence layer method, which is named with a capital letter, unlike
		// the method here.
		pdCustomerInterface.AddChainAndNationalAccount(custInterface);
	}

	/**
	 * Load maximum of legacy numbers for customers
	 *
	 * @return maximum value of customer legacy number
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public long getMaxLegacyCustomerNumber() throws ServerArchipelException
	{
		return pdCustomer.getMaxLegacyCustomerNumber();
	}

	/**
	 * check if master account inherit price list
	 *
	 * @param custID Id of customer
	 * @return true if master account inherit price list. Otherwise false.
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public boolean isMasterAccountInheritPriceList(long custID) throws ServerArchipelException
	{
		return pdCustomer.isMasterAccountInheritPriceList(custID);
	}

	/**
	 * 1st step for recording of a lost customer: calculates residual values and creates invoices.
	 * Errors are swallowed and null is returned.
	 *
	 * @param pl Callback progress log
	 * @param sc SelectionCriteria passed as parameter
	 * @return SelectionCriteria with additional business logic params
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public SelectionCriteria recordLostCustomer_calcResValAndCreateInvoice(CallbackObject pl, SelectionCriteria sc) throws ServerArchipelException
	{
		// The result stays null unless the procedure completes and the commit succeeds, so a null
		// return is the only sign that this step did not go through; any exception is caught and
		// not rethrown.
		SelectionCriteria scReturn = null;

		try{
			// The procedures are taken from the bean container on each call instead of being
			// injected into this manager.
			RecordLostCustomerProcedures recordLostCustomerProcedures = (RecordLostCustomerProcedures)Main.getBean(RecordLostCustomerProcedures.class);

			scReturn = recordLostCustomerProcedures.recordLostCustomer_calcResValAndCreateInvoice(pl, sc);

			// The commit runs only after the procedure returns, so nothing from this step is
			// committed when the procedure throws; the second step relies on the criteria returned
			// here.
			Transaction.commit();
		}
		catch (Exception e) {

		}

		return scReturn;
	}

	/**
	 * 2nd step for recording of a lost customer: finalizes the invoice and rags the garments.
	 * Errors are swallowed and null is returned.
	 *
	 * @param pl Callback progress log
	 * @param sc SelectionCriteria with additional business logic params
	 * @return Created or modified invoice header
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public InvoiceHeader recordLostCust_FinalizeInvAndRagGarments(CallbackObject pl, SelectionCriteria sc) throws ServerArchipelException
	{
		try
		{
			// As in the first step, the procedures come from the bean container on each call.
			RecordLostCustomerProcedures recordLostCustomerProcedures = (RecordLostCustomerProcedures)Main.getBean(RecordLostCustomerProcedures.class);

			InvoiceHeader ih = recordLostCustomerProcedures.recordLostCust_FinalizeInvAndRagGarments(pl, sc);

			// The commit happens only on success; if the procedure or the commit throws, the
			// exception is caught and the method falls through to return null.
			Transaction.commit();
			return ih;
		}
		catch (Exception ex)
		{
		}

		// Reached only when an exception was caught, so null means the invoice was not finalized.
		return null;
	}

	/**
 	 * Print ascii order form for a given list of RouteControls
 	 *
	 * @param routeControls list of routecontrols to print ASCII order form for
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public void printASCIIOrderForm(ArrayList routeControls) throws ServerArchipelException
	{
		// The order form is printed only when the company short name matches the NAF code,
		// ignoring case; for any other company the call does nothing.
		String companyName = AppServer.getInstance().getCompanyShortName();

		if(CustomerCode.NAF.getCode().equalsIgnoreCase(companyName))
			((PrintASCIIOrderForm)Main.getBean(PrintASCIIOrderForm.class)).printOrderFormReportsForRouteControls(routeControls);
	}

	/**
 	 * Print ascii order form for a given RouteControls
 	 *
	 * @param rc order form related to this route control
	 * @param stops stops related to the given route control
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public void printASCIIOrderForm(RouteControl rc, ArrayList stops) throws ServerArchipelException
	{
		// Same company check as the list variant; for other companies the route control and stops
		// are ignored.
		String companyName = AppServer.getInstance().getCompanyShortName();

		if(CustomerCode.NAF.getCode().equalsIgnoreCase(companyName))
			((PrintASCIIOrderForm)Main.getBean(PrintASCIIOrderForm.class)).printOrderFormReportsForRouteControlAndStops(rc,stops);
	}

	/**
 	 * Print xml order form for a given list of RouteControls
 	 *
	 * @param routeControls Print order forms for these route controls
	 * @param printerLocation where the orderforms should be printed
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public void printXMLOrderForm(ArrayList routeControls, String printerLocation) throws ServerArchipelException
	{
		// The XML export runs only for the NAF company; otherwise nothing is written to the
		// printer location.
		String companyName = AppServer.getInstance().getCompanyShortName();

		if(CustomerCode.NAF.getCode().equalsIgnoreCase(companyName))
			((PrintXMLOrderForm)Main.getBean(PrintXMLOrderForm.class)).exportOrderFormReportsToXML(routeControls,printerLocation);
	}

	/**
 	 * Print xml order form for a given RouteControl and its selected stops
 	 *
	 * @param rc route control related to the stops
	 * @param printerLocation where the orderforms should be printed
	 * @param stopIDs selected stops
	 * @return true if there was data to export, false otherwise
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public boolean printXMLOrderForm(RouteControl rc, String printerLocation, ArrayList stopIDs) throws ServerArchipelException
	{
		// Starts as false so that companies other than NAF always get false, the same answer as
		// when there is no data to export.
		boolean hasDataToExport = false;
		String companyName = AppServer.getInstance().getCompanyShortName();

		if(CustomerCode.NAF.getCode().equalsIgnoreCase(companyName))
			hasDataToExport = ((PrintXMLOrderForm)Main.getBean(PrintXMLOrderForm.class)).exportOrderFormReportsToXML(rc,printerLocation,stopIDs);

		return hasDataToExport;
	}

	/**
 	 * Get delivery points for printing container stickers in advance
 	 *
	 * @param custoemrID customer id
	 * @param deliverypointID delivery point id
	 * @param stopID stop id
	 * @param distributionPointID distribution point related to the stop
	 * @param departmentId department related to the stop
	 * @param afterStickerPrint if after sticker print
	 * @return ArrayList of DeliveryPoints for Container Sticker In Advance
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public ArrayList getDeliveryPointsForContainerStickerInAdvance(long custoemrID, long deliverypointID, long stopID, long distributionPointID, long departmentId, boolean afterStickerPrint) throws ServerArchipelException
	{
		return pdDeliveryPoint.getDeliveryPointsForContainerStickerInAdvance(custoemrID, deliverypointID, stopID, distributionPointID, departmentId, afterStickerPrint);
	}

	/**
 	 * get the invoice business unit for the activities and weighting category
 	 *
	 * @param customerID customerID
	 * @param weighingCategoryID weighingCategoryID
	 * @return invoiceable business unit
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public long getInvoiceBUForWeighingCategory(long customerID, long weighingCategoryID) throws ServerArchipelException
	{
	   return pdCustomerActivities.getInvoiceBUForWeighingCategory(customerID, weighingCategoryID);
	}
	
	/**
 	 * Fetch InternalBusiness Unit For Weighing Category
 	 *
 	 * @param processingBusinessUnitId Processing business unit id to get invoice business unit for
 	 * @param customerID customer id to get invoice id for
 	 * @param weighingCategoryID weighing category to get invoice bu for
 	 * @return the internal Business Unit For Weighing Category
 	 * @throws ServerArchipelException Thrown In Case Of Exception
 	 */
 	public long getInternalBUForWeighingCategory(long processingBusinessUnitId, long customerID, long weighingCategoryID) throws ServerArchipelException
    {
		return pdCustomerActivities.getInternalBUForWeighingCategory(processingBusinessUnitId, customerID, weighingCategoryID);
	}

	/**
 	 * get the invoice business unit for the activities and linen category(activity)
 	 *
 	 * @param customerID customerID
 	 * @param activityID activityID
 	 * @return invoiceable business unit
 	 * @throws ServerArchipelException Thrown In Case Of Exception
 	 */
	public long getInvoiceBUForActivity(long customerID, long activityID) throws ServerArchipelException
	{
	   return pdCustomerActivities.getInvoiceBUForActivity(customerID, activityID);
	}

	/**
	 * get combo for pay by per BU not only the main BU
	 *
	 * @param customerID customerID
	 * @param sendPayByList is sendPayByList enabled
	 * @param minBUCode minBUCode
	 * @param maxBUCode maxBUCode
	 * @return list of pay by customers for combo per BU not only the main BU
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public ArrayList getAllPayByCustomersForComboPerBU(long customerID,boolean sendPayByList, String minBUCode, String maxBUCode) throws ServerArchipelException
	{
	   return pdCustomerBillingInfo.getAllPayByCustomersForComboPerBU(customerID,sendPayByList, minBUCode, maxBUCode);
	}

	/**
	 * get DistributionPoint for ProofOfVisitBarcode
 	 *
 	 * @param barcode barcode that should be used.
 	 * @param onlyActive only for active distributionPoint
 	 * @return DistributionPoint for proofOfVisitBarcode
 	 * @throws ServerArchipelException Thrown In Case Of Exception
 	 */
	public DistributionPoint getDistributionPointForProofOfVisitBarcode(String barcode, boolean onlyActive) throws ServerArchipelException
	{
	   return pdDistributionPoint.getDistributionPointForProofOfVisitBarcode(barcode, onlyActive);
	}

	/**
	 * is Barcode Unique Per Customer
 	 *
	 * @param customerID customer id
	 * @param barcode barcode
	 * @param distributionpointID distribution point id
	 * @return true if Barcode Unique Per Customer false otherwise
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public boolean isBarcodeUniquePerCustomer(long customerID, String barcode, long distributionpointID) throws ServerArchipelException
	{
	   return pdDepartment.isBarcodeUniquePerCustomer(customerID, barcode, distributionpointID);
	}

	/**
	 * Check whether the customer is a garment customer
	 *
	 * @param customerID customerID
	 * @return true if is garment customer false otherwise
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public boolean isGarmentCust(long customerID) throws ServerArchipelException
	{
	   return pdCustomer.isGarmentCust(customerID);
	}

	/**
	 * Get customer information for EDIFAKTOIO
	 *
	 * @param id customer id
	 * @param imExType Type of customerExportToImport
	 * @return result of the lookup
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public int getCustForEDIFAKTOIO(long id, int imExType) throws ServerArchipelException
	{
		return pdCustomer.getCustForEDIFAKTOIO(id,imExType);
	}

	/**
	 * Get Transparency Overview for a given parameter
	 *
	 * @param customerNumber Customer number for a given transparency overview
	 * @param custType customer type passed to the overview
	 * @param overviewType what kind of transparency overview we want to have (1 contact person, 2 cost center,
	 *        3 delivery point, 4 department, 5 product, 6 wearer)
	 * @return Transparency Overview list For A Given Parameter, null for an unknown overview type
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public ArrayList getTransparencyOverview(long customerNumber, int custType, int overviewType) throws ServerArchipelException
	{
		// The type codes run 1 to 6 in the same order as the flags of existsTransparencyOverview.
		// Any other value returns null, not an empty list, so callers must check for null.
		if(overviewType == 1)
		{
			return pdContactPerson.getContactPersonOverview(customerNumber,custType);
		}

		else if(overviewType == 2)
		{
			return pdCostCenter.getCostCenterOverview(customerNumber,custType);
		}

		else if(overviewType == 3)
		{
			return pdDeliveryPoint.getDeliveryPointOverview(customerNumber,custType);
		}

		else if(overviewType == 4)
		{
			return pdDepartment.getDepartmentOverview(customerNumber,custType);
		}

		else if(overviewType == 5)
		{
			return pdProductListPerCustomer.getProductOverview(customerNumber,custType);
		}

		else if(overviewType == 6)
		{
			return pdWearer.getWearerOverview(customerNumber,custType);
		}

		return null;
	}

	/**
	 * Check which transparency overviews exist for the given customer
	 *
	 * @param customerNumber Filter for this customer number
	 * @param overviewType customer type passed to the overviews
	 * @return one flag character per overview (contact person, cost center, delivery point, department,
	 *         product, wearer), "1" if it exists and "0" otherwise, e.g. "010100"
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	 public String existsTransparencyOverview(long customerNumber,int overviewType) throws ServerArchipelException
	 {
		// The result is built in a fixed order of six flags: contact person, cost center, delivery
		// point, department, product, wearer. Each check appends exactly one character, so the
		// string is always six characters long, e.g. "010100" when only cost center and department
		// exist. Callers read positions, so adding, removing or reordering a check shifts every
		// later flag.
		String res = null;
		boolean b = pdContactPerson.existsContactPersonOverview(customerNumber, overviewType);
		if(b)
		{
			res="1";
		}
		else {
			res="0";
		}

		b = pdCostCenter.existsCostCenterOverview(customerNumber, overviewType);
		if(b)
		{
			res+="1";
		}
		else {
			res+="0";
		}

		b = pdDeliveryPoint.existsDeliveryPointOverview(customerNumber, overviewType);
		if(b)
		{
			res+="1";
		}
		else {
			res+="0";
		}

		b = pdDepartment.existsDepartmentOverview(customerNumber, overviewType);
		if(b)
		{
			res+="1";
		}
		else {
			res+="0";
		}

		b = pdProductListPerCustomer.existsProductOverview(customerNumber, overviewType);
		if(b)
		{
			res+="1";
		}
		else {
			res+="0";
		}

		b = pdWearer.existsWearerOverview(customerNumber, overviewType);
		if(b)
		{
			res+="1";
		}
		else {
			res+="0";
		}

	 	return res;
	 }

	 /**
	 * Get overview information about a customer, including number and name of its debtor,
	 * master account and (with the BDE module) common customer
	 *
	 * @param id customer id
	 * @return customerOverviewInfo
	 * @throws ServerArchipelException Thrown In Case Of Exception
     */
	 public PersistentObject getCustomerOverviewInfo(long id) throws ServerArchipelException
	 {
		 // A fresh Customer carrying only the ID is handed to loadInfo, which fills it in place;
		 // the same object is then enriched and returned.
		 Customer customer = new Customer();
		 customer.setID(id);
		 pdCustomer.loadInfo(customer);

		 // The debtor reference carries only an ID after loadInfo; the minimal lookup supplies its
		 // number and name. With no debtor the reference stays null and nothing is looked up.
		 if (customer.getDebtor() != null) {
			 Customer debtor = pdCustomer.getCustomerMinimalInfo(customer.getDebtor().getID());
			 customer.getDebtor().setNumber(debtor.getNumber());
			 customer.getDebtor().setName(debtor.getName());
		 }
		 // A flag value of 1 or a missing master account both clear the master account, so callers
		 // see null rather than a stale reference whenever the customer does not point to a
		 // separate master account.
		 if (customer.getUseMasterAccount() == 1 || customer.getMasterAccount() == null) {
			 customer.setMasterAccount(null);
		 }else{
			 // When the customer is its own master account, its number and name are already
			 // loaded, so they are copied across instead of running a second lookup for the same
			 // ID.
			 if (customer.getID() == customer.getMasterAccount().getID()) {
				 customer.getMasterAccount().setNumber(customer.getNumber());
				 customer.getMasterAccount().setName(customer.getName());
			 }else{
				 // Only the ID of the master account is filled by loadInfo, so its number and name
				 // are fetched separately and copied onto the reference the customer already
				 // holds.
				 Customer macc = pdCustomer.getCustomerMinimalInfo(customer.getMasterAccount().getID());
				 customer.getMasterAccount().setNumber(macc.getNumber());
				 customer.getMasterAccount().setName(macc.getName());
			 }
		 }

		 boolean hasBDE = false;
		 // A failure while checking for the module is treated as the module being absent, so the
		 // overview still comes back without common customer details instead of failing.
		 try{
			 hasBDE = AppServer.getInstance().hasModule("BDE");
		 }catch(Exception ex){
			 hasBDE = false;
		 }
		 // Common customer details are filled only when the "BDE" module is present and a common
		 // customer is set; otherwise the reference is returned as loadInfo left it.
		 if(hasBDE && customer.getCommonCustomer()!=null){
			 Customer commonCustomer = pdCustomer.getCustomerMinimalInfo(customer.getCommonCustomer().getID());
			 customer.getCommonCustomer().setNumber(commonCustomer.getNumber());
			 customer.getCommonCustomer().setName(commonCustomer.getName());
		 }
		 
		 // The same Customer object created above is returned, now holding the debtor, master
		 // account and common customer details that were filled in.
		 return customer;

	 }

	 /**
	 * Delete price index history
	 *
	 * @param priceIndexHistory price index history to be deleted
	 * @throws ServerArchipelException Thrown In Case Of Exception
     */
	 @AbsTransactional(doCommit = true)
	 public void deletePriceIndexHistory(PriceIndexHistory priceIndexHistory) throws ServerArchipelException
	 {
		 pdPriceIndexHistory.remove(priceIndexHistory);
	 }

	 /**
	 * Get Number Of Customers Connected To Pay By
	 *
	 * @param customerID Id of a cutomer
	 * @return Number Of Customers to be payed for a given Customers
	 * @throws ServerArchipelException Thrown In Case Of Exception
     */
	 public int getNumberOfCustomersConnectedToPayBy(long customerID) throws ServerArchipelException
	 {
		 return pdCustomer.getNumberOfCustomersConnectedToPayBy(customerID);
	 }

	 /**
	 * IS WEB User of a customer is default delivered BU
	 *
	 * @param customerID Id of a cutomer
	 * @param plantID Id of a plant
	 * @return true or false
	 * @throws ServerArchipelException Thrown In Case Of Exception
     */
	 public boolean isWebUserCustDefaultInvoicedProcessedbyBU(long customerID, long plantID) throws ServerArchipelException
	 {
		 return pdWEBUserCustomer.isWebUserCustDefaultInvoicedProcessedbyBU(customerID, plantID);
	 }

    /**
     * Get customer info for his active state
     *
     * @param customerID Customer Id identifying a customer
     * @return PersistentObject as a customer Info
     * @throws ServerArchipelException Thrown In Case Of Exception
     */
	public PersistentObject getCustomerInfoForActive(long customerID) throws ServerArchipelException
	{
		return pdCustomer.getCustomerInfoForActive(customerID);
	}

	/**
     * Get last visit information for a given distribution point no.
     *
     * @param distributionPointNo Id of distrbution point
     * @return Last Visit information For Distr Point
     * @throws ServerArchipelException Thrown In Case Of Exception
     */
	public String getLastVisitInformation(long distributionPointNo) throws ServerArchipelException
	{
		return pdDepartment.getLastVisitInformation(distributionPointNo);
	}

	/**
     * Get Postal Code for a given postal code and country id
     *
     * @param postalCode Postal code
     * @param countryID Id of a country
     * @return Postal Code
     * @throws ServerArchipelException Thrown In Case Of Exception
     */
	public ArrayList getPostalCode(String postalCode, long countryID) throws ServerArchipelException
	{
		return pdPostalCode.getPostalCode(postalCode, countryID);
	}

	/**
     * Get Default Phone FaxDefinition
     *
     * @param id Id
     * @return list of default phone fax definitions
     * @throws ServerArchipelException Thrown In Case Of Exception
     */
	public ArrayList getDefaultPhoneFaxDefinition(long id) throws ServerArchipelException
	{
		return pdPhoneFaxDefinition.getDefaultPhoneFaxDefinition(id);
	}

	/**
     * Get Default Definition for particual country
     *
     * @param countryID country id
     * @return Default Definition for particual country
     * @throws ServerArchipelException Thrown In Case Of Exception
     */
	public long getDefIDPerCountry(long countryID) throws ServerArchipelException
	{
		return pdPostalCodeDefinition.getDefIDPerCountry(countryID);
	}

	/**
     * Get Default Definition for particual Phone Fax
     *
     * @param countryID country id
     * @return Default Definition for particual Phone Fax
     * @throws ServerArchipelException Thrown In Case Of Exception
     */
	public long getPhoneFaxDefID(long countryID) throws ServerArchipelException
	{
		return pdPhoneFaxDefinition.getPhoneFaxDefID(countryID);
	}
	
	/*
	 * 	checks the given location against the plpc of the processing BU for the given dates,
	 *  first without and then with the cpl flag set
	 */

	public boolean existsPlpcOrCplLocation(long plpcID, long customerID, long productID, String location, boolean uniqueLocation, 
			long ldate1, long ldate2) throws ServerArchipelException 
	{
		// Both dates come in as longs and are converted here; date1 is the start and date2 the end
		// of the period checked.
		Date date1 = ABSUtil.fromLongToDate(ldate1);//from
		Date date2 = ABSUtil.fromLongToDate(ldate2);//to
		boolean b = false;

		//find the processed_BU for the given cpl customer/product
		long processBuId = pdCustomerActivities.getProcessBUForProduct(customerID, productID);
		
		// The location is first checked with the last flag false and, only if no match is found,
		// again with it true. The result is true if either check matches, and the second query is
		// skipped when the first one already matches.
		b = pdProductListPerCustomer.existsPlpcLocation(plpcID, processBuId, location, uniqueLocation, false, date1, date2);
	
		if(!b)
			b = pdProductListPerCustomer.existsPlpcLocation(plpcID, processBuId, location, uniqueLocation, true, date1, date2);
		
		return b;
	}

	/**
	 * exports customers and departments to Proteus
	 * @param pl Callback progress log
	 * @param minCustomerNo lowest customer number to export
	 * @param maxCustomerNo highest customer number to export
	 * @param expCust export customers
	 * @param expDept export departments
	 * @param selectedValue selected export option
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public void exportToProteus(CallbackObject pl, long minCustomerNo, long maxCustomerNo, boolean expCust, boolean expDept, int selectedValue) throws ServerArchipelException
	{
		// The proxy wraps the caller's progress callback so start, error and end are reported in
		// one place.
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		try
		{
			// Progress starts before the export bean is fetched, so a failure to obtain the bean
			// is also reported through the error message.
			proxyPL.startProcess();

			ExportToProteus exportProteus = (ExportToProteus)Main.getBean(ExportToProteus.class);
			exportProteus.exportCustomersDepartments(proxyPL, expCust, expDept, minCustomerNo, maxCustomerNo, selectedValue);

		}
		catch (ProcessCancelledException e)
		{
		}
		catch (Exception ex)
		{
			// Errors are logged and passed to the caller as the progress error message rather than
			// thrown. A cancellation is caught separately and reported as neither an error nor a
			// message.
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
			proxyPL.setErrorMessage(ex.getMessage());
		}
		finally
		{
			// The process is ended in finally, so the caller's progress is closed on success,
			// cancellation and error alike.
			proxyPL.endProcess(getSession());
		}
	}

	/**
	 * is customer suppress print delivery note
	 *
	 * @param customerID customer id
	 * @return true if customer is suppress delivery note false otherwise
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public boolean isCustomerSuppressPrintDelNote(long customerID) throws ServerArchipelException
	{
	   return pdCustomer.isCustomerSuppressPrintDelNote(customerID);
	}
	
	/**
	 * Runs the CPL renewal for the given selection, reporting progress to the callback
	 *
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public void cplRenewal(CallbackObject progress , long lfromDate, long ltoDate, long minCustomerNo, 
			long maxCustomerNo, String minProduct, String maxProduct , long frequency, String minCluster, 
			String maxCluster, boolean testRun)  throws ServerArchipelException{

		// Same pattern as the export: the proxy reports start, error and end of the renewal to the
		// caller's callback.
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(progress);
		try
		{
			proxyPL.startProcess();

			CPLRenewal renewal = (CPLRenewal)Main.getBean(CPLRenewal.class);
			renewal.processRenewal(proxyPL, lfromDate, ltoDate, minCustomerNo, maxCustomerNo, minProduct, maxProduct, 
					frequency, minCluster, maxCluster, testRun );

		}
		catch (ProcessCancelledException e)
		{
		}
		catch (Exception ex)
		{
			// Any failure of the renewal is logged and set as the progress error message instead
			// of being thrown; a cancellation produces no message.
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
			proxyPL.setErrorMessage(ex.getMessage());
		}
		finally
		{
			// Ending the process in finally closes the progress for the caller on every path,
			// including cancellation.
			proxyPL.endProcess(getSession());
		}
	}
	
	/**
	 * return last cut off date
	 *
	 * @param customerID customerID
	 * @param checkOnBU check on business unit
	 * @return last cut off date as long
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public long getLastCutOffDate(long customerID, boolean checkOnBU) throws ServerArchipelException
	{
		// The cut off date is converted to a long for the caller; the conversion is applied to
		// whatever date the persistence layer returns.
		return ABSUtil.fromDateToLong(pdCustomerActivities.getLastCutOffDate(customerID, checkOnBU));
	}

	/**
	 * return maximum cut off date
	 *
	 * @param customerID customerID
	 * @return return maximum cut off date long type
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public long getMaxCutOffDate(long customerID) throws ServerArchipelException
	{
		// The maximum cut off date is loaded as an SQL date and returned as a long, matching the
		// other date methods of this manager.
		Date date = pdCustomerActivities.getMaxCutOffDate(customerID);
		return ABSUtil.fromDateToLong(date);
	}

	/**
	 * Get Only the customer for a given customer number and search this field and return only the searchFields
	 *
	 * @param customerNumber Id of customer as parameter
	 * @param searchForNotExisting flag for searching
	 * @return loadCustForSearchField Customer
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public Customer loadCustForSearchField(long customerNumber, boolean searchForNotExisting) throws ServerArchipelException
	{
		return pdCustomer.loadCustForSearchField(customerNumber, searchForNotExisting);
	}

	/**
	 * Check for a given set of parameters if a customer is accessible for a given user group
	 *
	 * @param customerID customerID No
	 * @param userGroupID user groupID No
	 * @param checkInvoiced flag for invoice
	 * @param checkProcessed Flag for processed path
	 * @return boolean type that shows if we have something like a access for a given customer and usergroup
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public boolean isCustomerAccesibleForUserGroup(long customerID, long userGroupID, boolean checkInvoiced, boolean checkProcessed) throws ServerArchipelException
	{
		return pdCustomer.isCustomerAccesibleForUserGroup(customerID, userGroupID, checkInvoiced, checkProcessed);
	}
	
	/**
	 * Return Contract ArrayList generated from a list of Contract PurchaseOrders for name
	 *
	 * @param customerId customer id
	 * @param sc SelectionCriteria
	 * @return Contract ArrayList generated from a list of Contract PurchaseOrders for name
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public ArrayList<ContractPurchaseOrder> getAllContractPurchaseOrdersForCombo(long customerId, SelectionCriteria sc) throws ServerArchipelException {
		return pdContractPurchaseOrder.getAllContractPurchaseOrdersForCombo(customerId, sc);
	}
	
	/**
	 * returns the entries of the customer's product list with missing prices of the given type
	 *  
	 * @param customerID customer id
	 * @param priceType price type to check
	 * @param referenceDateL reference date as long
	 * @return list of entries with missing prices
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
	public ArrayList getCollectionForMissingPrices(long customerID, int priceType, long referenceDateL) throws ServerArchipelException 
	{
		// The reference date arrives as a long and is converted to an SQL date before the missing
		// price query.
		Date referenceDate = ABSUtil.fromLongToDate(referenceDateL);
		return pdProductListPerCustomer.getCollectionForMissingPrices(customerID, priceType, referenceDate);
	}

	/**
	 * Check whether a product list entry with automatic sales switched on exists for the customer
	 *
	 * @param customerID customer id
	 * @return true if such an entry exists, false otherwise
	 * @throws ServerArchipelException Thrown In Case Of Exception
	 */
    public boolean existsPLPCForCustWithAutomaticSalesON(long customerID) throws ServerArchipelException
	{
		return pdCustomer.existsPLPCForCustWithAutomaticSalesON(customerID);
	}
	
    /**
     * Get the distribution points for a customer and delivery point
     *
     * @param customerID customer id
     * @param delivPointID delivery point id
     * @param onlyActive only active distribution points
     * @param bLoadMore load additional data
     * @return list of distribution points
     * @throws ServerArchipelException Thrown In Case Of Exception
     */

    public ArrayList getDistributionPointForCustomerDelivPoint(long customerID, long delivPointID, boolean onlyActive, boolean bLoadMore) throws ServerArchipelException
    {
    	return pdDistributionPoint.getDistributionPointForCustomerDelivPoint(customerID, delivPointID,  onlyActive, bLoadMore);
    } 
    
    /**
     * Get all distribution points for a customer and department
     *
     * @param customerID customer id
     * @param departmentId department id
     * @return list of distribution points
     * @throws ServerArchipelException Thrown In Case Of Exception
     */
    public ArrayList getDistributionPointsForCustomerAndDepartment(long customerID, long departmentId) throws ServerArchipelException{
    	return pdDistributionPoint.getAllDistrPontsForCustomerAndDepartment(customerID, departmentId);
    }
    
    
    /**
     * Same lookup as the two-argument variant, further narrowed by cost center and the active
     * flag, and returning typed distribution points.
     */
    public ArrayList<DistributionPoint> getDistributionPointsForCustomerAndDepartment(long customerID, long departmentId, long costCenterID, boolean active) throws ServerArchipelException{
    	return pdDistributionPoint.getAllDistrPontsForCustomerAndDepartment(customerID, departmentId, costCenterID, active);
    }
}
