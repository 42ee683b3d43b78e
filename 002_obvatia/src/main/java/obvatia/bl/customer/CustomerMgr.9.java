package obvatia.bl.customer;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDInvoiceFrequency;
import obvatia.dal.billing.IPDInvoiceJobSchedule;
import obvatia.dal.billing.IPDStates;
import obvatia.dal.customer.IPDAcquisitionCode;
import obvatia.dal.customer.IPDAddress;
import obvatia.dal.customer.IPDChain;
import obvatia.dal.customer.IPDCluster;
import obvatia.dal.customer.IPDCommunicationMethod;
import obvatia.dal.customer.IPDCountry;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerBillingInfo;
import obvatia.dal.customer.IPDCustomerRanking;
import obvatia.dal.customer.IPDCustomersPerCluster;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.customer.IPDMarketSegment;
import obvatia.dal.customer.IPDMunicipality;
import obvatia.dal.customer.IPDNationalAccount;
import obvatia.dal.customer.IPDPaymentTerms;
import obvatia.dal.customer.IPDPredefinedContactNotes;
import obvatia.dal.customer.IPDProductConvWrInventory;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDSalesArea;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.customer.IPDWasteSite;
import obvatia.dal.garment.IPDLabelLayout;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDFormLayout;
import obvatia.dal.product.IPDMISTurnoverSegment;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class CustomerMgr extends GenericManager implements ICustomerMgr {
	
	transient private IPDLanguage 					pdLanguage;
	transient private IPDMarketSegment 				pdMarketSegment;
	transient private IPDSalesArea 					pdSalesArea;
	transient private IPDCommunicationMethod 		pdCommunicationMethod;
	transient private IPDAddress 					pdAddress;
	transient private IPDCountry 					pdCountry;
	transient private IPDCurrency 					pdCurrency;
	transient private IPDCustomer 					pdCustomer;
	transient private IPDDistributionPoint 			pdDistributionPoint;
	transient private IPDDepartment 				pdDepartment;
	transient private IPDCustomerActivities 		pdCustomerActivities;
	transient private IPDStandardDeliveryLine 		pdStandardDeliveryLine;
	transient private IPDPaymentTerms				pdPaymentTerms;
	transient private IPDCustomerBillingInfo		pdCustomerBillingInfo;
	transient private IPDCluster					pdCluster;
	transient private IPDChain						pdChain;
	transient private IPDNationalAccount			pdNationalAccount;
	transient private IPDAcquisitionCode			pdAcquisitionCode;
	transient private IPDWasteSite					pdWasteSite;
	transient private IPDMunicipality				pdMunicipality;
	transient private IPDCustomerRanking			pdCustomerRanking;
	transient private IPDProductConvWrInventory		pdProductConvWrInventory;
	transient private IPDProductListPerCustomer		pdProductListPerCustomer;
	transient private IPDCustomersPerCluster		pdCustomersPerCluster;
	transient private IPDInvoiceFrequency			pdInvoiceFrequency;
	transient private IPDInvoiceJobSchedule			pdInvoiceJobSchedule;
	transient private IPDBusinessUnit				pdBusinessUnit;
	transient private IPDFormLayout					pdFormLayout;
	transient private IPDLabelLayout				pdLabelLayout;
	transient private IPDMISTurnoverSegment			pdMISTurnoverSegment;
	transient private IPDStates						pdStates;
	transient private IPDQualityGrade				pdQualityGrade;
	transient private IPDPredefinedContactNotes		pdPredefinedContactNotes;

	public ArrayList<DistributionPoint> getAllDistrPontsForCustomerAndDepartmentForWeb(long customerID, long departmentId, long webUserId, long costCenterId) throws ServerArchipelException {
		return pdDistributionPoint.getAllDistrPontsForCustomerAndDepartmentForWeb(customerID, departmentId, webUserId, costCenterId);
	}

	public ArrayList loadAllCustomersPerClusters(long customerID) throws ServerArchipelException {
		return pdCustomersPerCluster.loadAll(customerID);
	}

	public int getInvoiceFrequencyForPLPC(long customerID, long productID) throws ServerArchipelException {
		return pdInvoiceFrequency.getInvoiceFrequencyForPLPC(customerID, productID);
	}

	public boolean existsWearerInventoryChanesForPhaseInProductsForProductConversion(long productConversionId) throws ServerArchipelException {
		return pdProductConvWrInventory.existsWearerInventoryChanesForPhaseInProducts(productConversionId);
	}

	/**
	 * Commits when the call completes, and the whole conversion runs inside that one transaction.
	 * testRun is passed through to the procedure.
	 */
	@AbsTransactional(doCommit = true)
	public void convertProductsForCustomer(CallbackObject pl, String dialogCode, int customerSelection, long customerId, boolean testRun) throws ServerArchipelException {
		ProductConversionProcedures procclass = (ProductConversionProcedures) Main.getBean(ProductConversionProcedures.class);
		procclass.convertProductsForCustomer(pl, dialogCode, testRun, customerSelection, customerId);
	}

	public boolean isActivitiyPerCustomerCombinable(long customerID, long processBusinessUnitID, long activityID, long invoiceBUId, long invoiceFrequencyID, long lcutOffDate) throws ServerArchipelException {
		// The cut-off date arrives as a long and is converted to a SQL Date before the lookup.
		Date cutOffDate = ABSUtil.fromLongToDate(lcutOffDate);
		return pdCustomerActivities.isActivitiyPerCustomerCombinable(customerID, processBusinessUnitID, activityID, invoiceBUId, invoiceFrequencyID, cutOffDate);
	}

	/**
	 * True when the customer has no rows in CUSTOMERACTIVITIES. A null or unparsable count is
	 * taken as 0, which also counts as first.
	 */
	public boolean isFirstActivitiyPerCustomer(long customerID) throws ServerArchipelException {
		//Validate for activity
		String sql = " SELECT COUNT(ACTIVITY_ID)  FROM CUSTOMERACTIVITIES  WHERE CUSTOMER_ID =   " + customerID;
		return ABSUtil.toInt(pdCustomerActivities.selectOneColumnGeneric(sql),0) == 0;
	}

	public ArrayList<Customer> getCollectionByCustomerNumberRange(long minNumber, long maxNumber) throws ServerArchipelException {
		return pdCustomer.getCollectionByCustomerNumberRange(minNumber, maxNumber);
	}


	public int getClusterFinancialYearStart(long custID, long freqID) throws ServerArchipelException {
		return pdCluster.getClusterFinancialYearStart(custID, freqID);
	}

	public boolean isDefinedCustomerActivity(long custId, long activityId, long prBUId) throws ServerArchipelException {
		// This overload passes -1 and false for the extra business unit arguments of the
		// five-argument form.
		return pdCustomerActivities.isDefinedCustomerActivity(custId, activityId, prBUId, -1, false);
	}

	public boolean isDefinedCustomerActivity(long custId, long activityId, long prBUId, long intBUId, long invBUId) throws ServerArchipelException {
		return pdCustomerActivities.isDefinedCustomerActivity(custId, activityId, prBUId, intBUId, invBUId);
	}

	public InvoiceFrequency getCustomerDefaultFrequency(long custID) throws ServerArchipelException {
		return pdCustomer.getCustomerDefaultFrequency(custID);
	}

	public long getMostRecentCutOffDateFromClusters(ArrayList clusters) throws ServerArchipelException {
		// The most recent cut-off date is returned as a long for the caller.
		return ABSUtil.fromDateToLong(pdInvoiceJobSchedule.getMostRecentCutOffDateFromClusters(clusters));
	}

	public long getCountryIDForCustomerID(long customerID) throws ServerArchipelException {
		return pdCustomer.getCountryIDForCustomerID(customerID);
	}

	public String getExtraname1ByCustomerId(long id) throws ServerArchipelException{
		return pdCustomer.getExtraname1ByCustomerId(id);
	}

	public Address getVisitAddressByCustomerId(long id) throws ServerArchipelException{
		return pdCustomer.getVisitAddress(id);

	}

	public boolean zipCodeExists(SelectionCriteria sc) throws ServerArchipelException{
		return pdAddress.zipCodeExists(sc);
	}


	/**
	 * Progress reporting only happens when a listener is given; a null pl runs the update without
	 * one. Any exception is logged and not rethrown, so the caller gets no failure signal. The
	 * finally block always ends the progress process once it has been started.
	 */
	public void updateSalesPerson(CallbackObject pl, int selectZIPCode, String zipCode, int selectReplace, long currentSalesPersonID,
								  String currentPerson, long newSalesPersonID, String newPerson, boolean canCommit, String calledFromDialog) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = null;
		if (pl != null) {
			proxyPL = new ProxyCallbackProgressListener(pl);
		}
		try {
			if (proxyPL != null) {
				proxyPL.startProcess();
			}

			UpdateSalesPerson updateSalesPerson = (UpdateSalesPerson) Main.getBean(UpdateSalesPerson.class);
			updateSalesPerson.updateSalesPerson(proxyPL, selectZIPCode, zipCode, selectReplace, currentSalesPersonID, currentPerson, newSalesPersonID, newPerson, canCommit, calledFromDialog);

		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Update Sales Person");
		} finally {
			// Runs even on failure, so a started progress display is always closed.
			if (proxyPL != null) {
				proxyPL.endProcess(getSession());
			}
		}
	}

	public Country getCountryForCustomerBU(long customerID) throws ServerArchipelException {
		return pdCountry.getCountryForCustomerBU(customerID);
	}

	public ArrayList getDeltoCustomersForDebtorOrPayBy(long customerID, boolean allBu) throws ServerArchipelException {
		return pdCustomer.getDeltoCustomersForDebtorOrPayBy(customerID, allBu);
	}


	/**
	 * Loads the customer and, when the PWBBASIS module is present, its residential settings. For a
	 * customer that is not its own master account, the master account's restriction flag is loaded
	 * separately from its own ID.
	 */
	public PersistentObject getCustomerInfoWithRestrict(long id) throws ServerArchipelException {

		Customer customer = new Customer();
		customer.setID(id);
		pdCustomer.loadInfo(customer);
		boolean hasPwbBasis = AppServer.getInstance().hasModule("PWBBASIS");

		if (hasPwbBasis) { //pwb loads residential settings
			pdCustomer.loadCustomerResidentialSettings(customer);
		}
		// When the customer is its own master account, nothing extra is loaded because the flag is
		// already on the customer.
		if(!customer.isOwnMasterAccount())
		{
			customer.getMasterAccount().setRestrictOnMAProducts(pdCustomer.isRestrictOnMAProducts(customer.getMasterAccount().getID()));
		}
		return customer;

	}

	public Customer loadCustomerResidentialSettings(Customer customer) throws ServerArchipelException {
		pdCustomer.loadCustomerResidentialSettings(customer);
		return customer;
	}

	//Entries are added in a fixed order; a null entry marks a failed or disabled lookup
	public ArrayList getFixedInfoForCombosInCustomerScreen() throws ServerArchipelException {
		// The caller reads this list by position, so every lookup adds exactly one entry, and a
		// null on failure or when the feature is off. This keeps the list at 19 entries: 21 if
		// ENVIRONMENTALSERVICES is on, otherwise two nulls are added instead. Adding, removing or
		// reordering a lookup shifts every later index.
		ArrayList info = new ArrayList(20);
		SelectionCriteria sc = new SelectionCriteria();

		try {
			info.add(pdBusinessUnit.getAllBusinessUnits());
		}
		catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(null);
		}
		try {
			info.add(pdCountry.getCollection(null));
		}
		catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(null);
		}
		try {
			ArrayList<Language> languages = pdLanguage.getCollection(null);
			info.add(languages);
		}
		catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(null);
		}

		try {
			sc.addCondition("loadOnlyCurrentDescription", 1, true, 9);
			info.add(pdMarketSegment.getCollection(sc));
		}
		catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(null);
		}
		// The same criteria object is reused, so it is cleared before each lookup that sets
		// conditions. Otherwise conditions from the previous lookup would still apply.
		sc.resetConditions();
		try {
			sc.addCondition("loadOnlyCurrentDescription", 1, true, 9);
			sc.addCondition("doNotLoadEmployeeInfo", 1, true, 9);
			info.add(pdSalesArea.getCollection(sc));
		}
		catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(null);
		}
		try {
			info.add(pdChain.getCollection(null));
		}
		catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(null);
		}
		sc.resetConditions();
		try {
			sc.addCondition("loadOnlyCurrentDescription", 1, true, 9);
			info.add(pdCommunicationMethod.getCollection(sc));
		}
		catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(null);
		}
		sc.resetConditions();
		try {
			sc.addCondition("loadOnlyCurrentDescription", 1, true, 9);
			info.add(pdPaymentTerms.getCollection(sc));
		}
		catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(null);
		}
		sc.resetConditions();
		try {
			sc.addCondition("loadOnlyCurrentDescription", 1, true, 9);
			info.add(pdFormLayout.getMapByFormLayoutType(sc));
		}
		catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(null);
		}
		try {
			info.add(pdCurrency.getCollection(null));
		}
		catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(null);
		}

		//Bank institutions for drop down
		if (AppServer.getBooleanSettingValue("BANKINSTITUTION")) {
			try{
				info.add(billingService.getAllBankInstitutionsForCombo(null));
			}
			catch (ServerArchipelException ex)
			{
				ExceptionHandlerServer.addToLogOnly(ex.getMessage());
				info.add(null);
			}
		}
		else
			info.add(null);
		try{
			ArrayList types = new ArrayList();
			// Label layouts of types 1, 2 and 3 are requested.
			types.add(Integer.valueOf(1));
			types.add(Integer.valueOf(2));
			types.add(Integer.valueOf(3));
			info.add(pdLabelLayout.getCollectionPerTypes(types));
		}
		catch(ServerArchipelException ex){
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(null);
		}

		// The else branch adds null so the following entries stay at their fixed positions when
		// the module is absent.
		if (AppServer.getInstance().hasModule("MISINTERFACE")){
			try {
				info.add(pdMISTurnoverSegment.getCollection(null));
			} catch(ServerArchipelException ex){
				ExceptionHandlerServer.addToLogOnly(ex.getMessage());
				info.add(null);
			}
		}
		else
			info.add(null);

		sc.resetConditions();
		try {
			sc.addCondition("doNotLoadTurnoverInfo", 1, true, 9);
			sc.addCondition("doNotLoadTaxRatesInfo", 1, true, 9);
			info.add(pdStates.getCollection(sc));
		}
		catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(null);
		}

		sc.resetConditions();
		try {
			// Only quality grades marked as defect items are loaded, without their descriptions.
			sc.addCondition("defectItem", 2, "Y", 9);
			sc.addCondition("doNotLoadDescriptions", 1, true, 9);
			info.add(pdQualityGrade.getCollection(sc));

		}
		catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(null);
		}
		try {
			info.add(pdAcquisitionCode.getCollection(null));
		}
		catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(null);
		}
		try {
			info.add(pdNationalAccount.getCollection(null));
		}
		catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(null);
		}
		// This block fills two slots, waste sites then municipalities, so the else branch must add
		// two nulls.
		if (AppServer.getInstance().hasModule("ENVIRONMENTALSERVICES")) {
			try {
				info.add(pdWasteSite.getCollection(null));
			} catch (ServerArchipelException ex) {
				ExceptionHandlerServer.addToLogOnly(ex.getMessage());
				info.add(null);
			}
			try {
				info.add(pdMunicipality.getCollection(null));
			} catch (ServerArchipelException ex) {
				ExceptionHandlerServer.addToLogOnly(ex.getMessage());
				info.add(null);
			}
		}
		else{
			info.add(null);
			info.add(null);
		}
		try {
			info.add(pdCustomerRanking.getCollection(null));
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
			info.add(null);
		}
		return info;

	}

	public boolean existsInvBUForCustButNotDebtor(long customerID, long debtorID) throws ServerArchipelException {
		return this.pdCustomer.existsInvBUForCustButNotDebtor(customerID, debtorID);

	}

	public boolean isRestrictOnMAProducts(long customerID) throws ServerArchipelException {
		return this.pdCustomer.isRestrictOnMAProducts(customerID);
	}


	/**
	 * Billing info is only loaded when the customer is its own debtor, that is, its ID equals the
	 * debtor's ID. For other customers it is left unset.
	 */
	public Customer getCustomerWithCBI(long id, boolean loadCurrency) throws ServerArchipelException {

		Customer customer = new Customer();
		customer.setID(id);
		pdCustomer.loadInfo(customer);
		CustomerBillingInfo cbi = new CustomerBillingInfo();

		if (customer.getID() == customer.getDebtor().getID()) {
			cbi.setID(customer.getID());
			this.pdCustomerBillingInfo.loadInfo(cbi);
			customer.setCustomerBillingInfo(cbi);
		}

		// The currency object already on the customer is filled in place, so loadInfo must have
		// set one.
		if (loadCurrency)
			this.pdCurrency.loadInfo(customer.getCurrency());



		return customer;
	}

	public ArrayList getCustomerInfoForCFD(long id) throws ServerArchipelException {
		return pdCustomer.getCustomerInfoForCFD(id);
	}

	public ProductListPerCustomer loadPLPCminInfo(long plpc_id) throws ServerArchipelException {
		return pdProductListPerCustomer.loadPLPCminInfo(plpc_id);
	}

	public Customer getCustomerRelatedInfo(long id, boolean loadMinimalInfo) throws ServerArchipelException {
		return pdCustomer.getCustomerRelatedInfo(id, loadMinimalInfo);
	}

	public Address getAddressForCustomer(long customerID, String addressType) throws ServerArchipelException {
		return pdCustomer.getAddressForCustomer(customerID, addressType);
	}

	public boolean existsCBIForCustomer(long customerID) throws ServerArchipelException {
		return pdCustomerBillingInfo.existsCBIForCustomer(customerID);
	}

	public int getCountCustomerCostSpecificationForPLPC(long customerID, long customerCostSpecificationID) throws ServerArchipelException {
		return pdCustomer.getCountCustomerCostSpecificationForPLPC(customerID, customerCostSpecificationID);
	}

	public int getCountCustomerCostSpecificationForActive(long customerID, long customerCostSpecificationID) throws ServerArchipelException {
		return pdCustomer.getCountCustomerCostSpecificationForActive(customerID, customerCostSpecificationID);

	}

	public boolean isPayByCustomerForOthers(long customerID) throws ServerArchipelException {
		return pdCustomer.isPayByCustomerForOthers(customerID);
	}

	public long getCustomerDefaultBusinessUnitID(long custID) throws ServerArchipelException {
		return pdCustomer.getCustomerDefaultBusinessUnitID(custID);
	}

	public long getCustomerPlantID(long custID) throws ServerArchipelException {
		return pdCustomer.getCustomerPlantID(custID);
	}


	/**
	 * All three sequence updates commit together, so a failure part-way never leaves a note parked
	 * at sequence 0.
	 */
	@AbsTransactional(doCommit = true)
	public void switchSequenceSpeedNotes(PredefinedContactNotes pcn1, PredefinedContactNotes pcn2) throws ServerArchipelException {
		// Swaps the sequence numbers of two notes in three steps, with 0 as a temporary slot: pcn2
		// moves to 0, pcn1 takes pcn2's number, then pcn2 takes pcn1's old number. For example,
		// with pcn1 at 3 and pcn2 at 5, the numbers go 5→0, 3→5, 0→3. Doing it in two steps would
		// briefly give both notes the same number. The order matters: the last call looks pcn2 up
		// at 0, so it must come after the first call.
		pdPredefinedContactNotes.switchSequence(pcn2.getID(), pcn2.getSequenceNumber(), (short) 0);
		pdPredefinedContactNotes.switchSequence(pcn1.getID(), pcn1.getSequenceNumber(), pcn2.getSequenceNumber());
		pdPredefinedContactNotes.switchSequence(pcn2.getID(), (short) 0, pcn1.getSequenceNumber());
	}

	public Customer getCustomerForLCTTransaction() throws ServerArchipelException {

		// Uses the fixed code "KLM" and the server message bundle for the lookup.
		return pdCustomer.getCustomerForLCTTransaction("KLM", ABSResourceBundle.getBundle("ServerMessages_Res"), true);
	}


	@AbsTransactional(doCommit = true)
	public void updateDepartment(Department dep, boolean updAllDIP, boolean inactivateSDL) throws ServerArchipelException {
		this.pdDepartment.store(dep);
		if (updAllDIP) {
			ArrayList allDip = this.pdDistributionPoint.loadAll(dep.getID(), false);
			// A null result means there are no distribution points to update.
			if (allDip != null) {
				Iterator it = allDip.iterator();
				while (it.hasNext()) {
					DistributionPoint dip = (DistributionPoint) it.next();
					dip.setCostCenter(dep.getCostCenter());
					dip.setDepartment(dep);
					this.pdDistributionPoint.store(dip);
				}
			}
		}
		if (inactivateSDL) {
			this.pdStandardDeliveryLine.inactivateSDLForDepartmentDistributionPoint(dep.getID(), -1);
		}
		//Update the cached department
		AppServer.updateObjectInRemoteDataContainer("departmentsDataContainer", dep);
	}
}
