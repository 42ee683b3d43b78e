package obvatia.bl.customer;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.contract.CompliancyTemplate;
import obvatia.bl.contract.CompliancyTemplateLine;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractAttribute;
import obvatia.bl.garment.CustomerBudgetUnit;
import obvatia.bl.garment.Wearer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDSysUserProfile;
import obvatia.dal.contract.IPDCompliancyTemplate;
import obvatia.dal.contract.IPDCompliancyTemplateLine;
import obvatia.dal.contract.IPDContract;
import obvatia.dal.contract.IPDContractAttribute;
import obvatia.dal.contract.IPDContractCustomer;
import obvatia.dal.contract.IPDContractDiscountList;
import obvatia.dal.contract.IPDContractPriceList;
import obvatia.dal.contract.IPDContractProduct;
import obvatia.dal.contract.IPDContractProductMiscellaneous;
import obvatia.dal.customer.IPDCostCenter;
import obvatia.dal.customer.IPDCostCenterGroup;
import obvatia.dal.customer.IPDCostCenterSpecialCharge;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerBudgetDefinition;
import obvatia.dal.customer.IPDCustomerEfficiencycheck;
import obvatia.dal.customer.IPDCustomerMonth;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDMasterAgreement;
import obvatia.dal.customer.IPDPLPCDistribPointNoBudget;
import obvatia.dal.customer.IPDPeriod;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDTargetUsagePerBudgetUnit;
import obvatia.dal.garment.IPDCustomerBudgetUnit;
import obvatia.dal.garment.IPDWearer;
import obvatia.dto.customer.DTOBudgetProductsPerConsPoint;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * Spring service facade for customer, contract, budget and period operations. Most methods hand
 * straight to a data-access object; the work done here is converting long dates and ordering
 * multi-step updates. The class-level proxy lets Spring wrap calls on the concrete class. Methods
 * marked doCommit=true are the ones that commit their changes.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class CustomerMgr extends GenericManager implements ICustomerMgr {

	public ArrayList getAllAvailableCostCenterSpecialCharges(long costCenterID)
			throws ServerArchipelException {
		return pdCostCenterSpecialCharge.getAllAvailableCostCenterSpecialCharges(costCenterID);
	}
	@AbsTransactional(doCommit=true)
	public ArrayList storeAllCostCenterSpecialCharges(long costCenterID,
			long customerID, ArrayList specialCharges)
			throws ServerArchipelException {
		return pdCostCenterSpecialCharge.storeAllCostCenterSpecialCharges(costCenterID,customerID,specialCharges);
	}
	public ArrayList<BusinessUnit> getCustomerActivitiesBUsForResidential(
			long customerID) throws ServerArchipelException {
		return pdCustomerActivities
				.getCustomerActivitiesBUsForResidential(customerID);
	}
	
	public boolean isCurrentBUAnInternalProcessingBUForCustomer(long customer_id,long bu_id)throws ServerArchipelException {
		return pdCustomer.isCurrentBUAnInternalProcessingBUForCustomer(customer_id, bu_id);
	}
	
	public boolean existsPLPCForAllowPreWashCustomer(long customerID,
			boolean filterProduct,boolean filterPLPC) throws ServerArchipelException {
			return pdProductListPerCustomer.existsPLPCForAllowPreWashCustomer(
				customerID,filterProduct,filterPLPC);
	}
	/**
	 * allocationDate arrives as a long and is converted to a Date before the query.
	 */
	public ArrayList<DepartmentStockForWeb> getAllActiveDistrPointsForCustWithAllocationStatus(
			long customerID, long stockCountScheduleId, long allocationDate)
			throws ServerArchipelException {
		return pdDistributionPoint
				.getAllActiveDistrPointsForCustWithAllocationStatus(customerID,
						stockCountScheduleId, ABSUtil.fromLongToDate(allocationDate));
	}
	
	/**
	 * The employee number is matched within the given customer number, with 1 passed as the final
	 * argument.
	 */
	public Wearer getWearerByAdminNumber(long customerNumber,
			String customerEmployeeNumber) throws ServerArchipelException {
		return pdWearer.getWearerByNumberGD(customerNumber,
				customerEmployeeNumber, 1);


	}
	
	public Wearer getWearerWithEmptyOrDuplicateAdminNumber(long customerID) throws ServerArchipelException {
		return pdWearer.getWearerWithEmptyOrDuplicateAdminNumber(customerID);
	}
	
	public ArrayList getCostCenterSpecialCharges(long parentID)
			throws ServerArchipelException {
		return pdCostCenterSpecialCharge.getCostCenterSpecialCharges(parentID);
	}

	@AbsTransactional(doCommit=true)
	public long addCostCenterGroup(CostCenterGroup obj)
			throws ServerArchipelException {
		return pdCostCenterGroup.create(obj);

	}
	
    /**
     * Selects cost centers by group only: the first argument is passed as -1L and the flag as
     * false.
     */
    public ArrayList<CostCenter> getAllCostCentersPerGroup(long costCenterGroupID)
			throws ServerArchipelException {
		return pdCostCenter.getInfoCollection(-1L, false, costCenterGroupID);
	}
    
    @AbsTransactional(doCommit=true)
	public void storeAllCustomerBudgetUnits(long customerId, ArrayList<CustomerBudgetUnit> data) throws ServerArchipelException {
		pdCustomerBudgetUnit.storeAll(customerId, data);
	}

	/**
	 * activeAtDateL is converted to a Date; the check applies to that customer and budget unit at
	 * that date.
	 */
	public boolean existsCustomerBudgetDefinition(long customerID,
			long budgetUnitId, long activeAtDateL)
			throws ServerArchipelException {
		return pdCustomerBudgetDefinition.existsCustomerBudgetDefinition(
				customerID, budgetUnitId, ABSUtil.fromLongToDate(activeAtDateL));
	}

	/**
	 * Dates arrive as longs and are converted to Date before the call. The value -1L is passed in
	 * the position just before customerID.
	 */
	public List<TargetUsagePerBudgetUnit> getTargetUsagePerBudgetUnit(
			long customerID, long startDateL, long validAtDateL,
			long departmentID, long budgetUnitID,
			long webUserLanguageId, long plantLanguageId, long productID,
			long sizeDefID, long finishingMethodID)
			throws ServerArchipelException {
		Date startDate = ABSUtil.fromLongToDate(startDateL);
		Date validAtDate = ABSUtil.fromLongToDate(validAtDateL);
		return customerService.getTargetUsagePerBudgetUnit(startDate, validAtDate, departmentID, budgetUnitID, webUserLanguageId, plantLanguageId, productID, sizeDefID, finishingMethodID, -1L, customerID);
	}

	@AbsTransactional(doCommit=true)
	public void updateTargetUsagesPerBudgetUnit(List<TargetUsagePerBudgetUnit> list) throws ServerArchipelException {
		customerService.updateTargetUsagesPerBudgetUnit(list);
	}

	/**
	 * Loads every target usage row for the same department, budget unit, product, size definition
	 * and finishing method as tubu. Each of these five references is dereferenced, so all of them
	 * must be set on tubu.
	 */
	public List<TargetUsagePerBudgetUnit> getTargetUsagePerBudgetUnitHistory(TargetUsagePerBudgetUnit tubu) throws ServerArchipelException{
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("tubu.department_link_id", 1, tubu.getDepartment().getID(), 9);
		sc.addCondition("tubu.budgetunit_id", 1, tubu.getBudgetUnit().getID(), 9);
		sc.addCondition("tubu.product_id", 1, tubu.getProduct().getID(), 9);
		sc.addCondition("tubu.sizedefinition_id", 1, tubu.getSizeDefinition().getID(), 9);
		// The column name is used exactly as it is spelled here, so it must match the stored
		// column as written.
		sc.addCondition("tubu.finishongmethod_id", 1, tubu.getFinishingMethod().getID(), 9);
		return pdTargetUsagePerBudgetUnit.getCollection(sc);
	}

	public CustomerEfficiencyCheck getCustomerEfficiencyCheck(long customerID)
			throws ServerArchipelException {
		return pdCustomerEfficiencyCheck.getCustomerEfficiencyCheck(customerID);
	}

	@AbsTransactional(doCommit=true)
	public void createOrStoreCustomerEfficiencyCheck(
			CustomerEfficiencyCheck customerEfficiencyCheck)
			throws ServerArchipelException {
		pdCustomerEfficiencyCheck
				.CreateOrStoreCustomerEfficiencyCheck(customerEfficiencyCheck);
	}

	/**
	 * endDateL is converted to a Date before the lookup of active products.
	 */
	public ArrayList<PersistentObjectDesc> getProductsSizesFinishingMethodsFromSDL(
			long endDateL, long customerID, long productID, long sizeID,
			long languageID) throws ServerArchipelException {
		Date endDate = ABSUtil.fromLongToDate(endDateL);
		return pdTargetUsagePerBudgetUnit.getActiveProductsFromSDL(endDate,
				customerID, productID, sizeID, languageID);
	}

	public SysUserProfile getSystemUserByEmployee(long value, boolean checkMobileDevice)
			throws ServerArchipelException {
		return pdSysUserProfile.getSystemUserByEmployee(value, checkMobileDevice);
	}

	public ArrayList<DTOBudgetProductsPerConsPoint> getPLPCBudgetProducts(
			long customerID, long distributionPointID, long departmentID,
			boolean countOnly) throws ServerArchipelException {
		return pdPLPCDistribPointNoBudget.getPLPCBudgetProducts(customerID,
				distributionPointID, departmentID, countOnly);
	}

	@AbsTransactional(doCommit=true)
	public void updatePLPCBudgetProducts(long distributionPointID,
			ArrayList<DTOBudgetProductsPerConsPoint> budgetProducts)
			throws ServerArchipelException {
		pdPLPCDistribPointNoBudget.updatePLPCBudgetProducts(
				distributionPointID, budgetProducts);
	}

	/**
	 * The search-field variant runs the criteria through the dynamic collection query.
	 */
	public ArrayList<MasterAgreement> getAllMasterAgreementsForSearchField(
			SelectionCriteria sc) throws ServerArchipelException {
		return pdMasterAgreement.dynamicGetCollection(sc);
	}

	/**
	 * The by-code variant runs the same criteria through the plain collection query.
	 */
	public ArrayList<MasterAgreement> getAllMasterAgreementsForSearchFieldByCode(
			SelectionCriteria sc) throws ServerArchipelException {
		return pdMasterAgreement.getCollection(sc);
	}

	public boolean existsContractsWithOldScheduledEndDate(long masterAgreementID,
			long oldScheduledEndDateLong) throws ServerArchipelException {
		return pdContract.existsContractsWithOldScheduledEndDate(masterAgreementID,
					oldScheduledEndDateLong);
	}

	public boolean existsActiveContractsWithOldScheduledEndDate(long masterAgreementID,
			long oldScheduledEndDateLong) throws ServerArchipelException {
		return pdContract.existsActiveContractsWithOldScheduledEndDate(masterAgreementID,
				oldScheduledEndDateLong);
	}

	/**
	 * Saves a compliancy template and replaces its whole line set, returning the template id. The
	 * lines are removed and recreated rather than merged, so an empty ctlList leaves the template
	 * with no lines. The lines are never diffed against what is already stored.
	 */
	@AbsTransactional(doCommit=true)
	public long processCompliancyTemplateLines(CompliancyTemplate ct,
			ArrayList<CompliancyTemplateLine> ctlList)
			throws ServerArchipelException {
		long id = -1;
		// A positive id means the template already exists and is updated; zero or negative means
		// it is inserted.
		if (ct.getID() > 0) {
			pdCompliancyTemplate.store(ct);
		} else {
			pdCompliancyTemplate.create(ct);
		}
		// The id is read only after store or create, so for a new template it is whatever ct holds
		// once create has run.
		id = ct.getID();
		// Old lines must go before the new ones are created, or the template would end up with
		// both sets.
		pdCompliancyTemplateLine.removeAll(ct.getID());
		for (CompliancyTemplateLine ctl : ctlList) {
			// Each line is linked to ct before create, so it is stored under this template
			// whatever parent it carried on arrival.
			ctl.setCompliancyTemplate(ct);
			pdCompliancyTemplateLine.create(ctl);
		}
		return id;
	}

	public ArrayList<ContractAttribute> getContractAttributes(
			long compliancyTemplateID) throws ServerArchipelException {
		return pdContractAttribute
				.getContractAttrCollection(compliancyTemplateID);

	}

	public ArrayList<CompliancyTemplateLine> getCompliancyTemplateLines(
			long parentId) throws ServerArchipelException {

		ArrayList<CompliancyTemplateLine> ctlList = pdCompliancyTemplateLine.loadAllWithDetails(parentId);

		for (CompliancyTemplateLine ctl : ctlList) {
			pdContractAttribute.loadInfo(ctl.getContractAttribute());
		}

		return ctlList;
	}

	/**
	 * Extends a contract by moving its dependent records, then the contract itself, from
	 * contractEndDate to newEndDateLong. Progress is reported through pl when it is given.
	 */
	@AbsTransactional(doCommit=true)
	public void extendContract(CallbackObject pl, Contract contract,
			long contractEndDate, int newDuration, long newEndDateLong) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = null;
		ABSResourceBundle res = ABSResourceBundle.getBundle("ExtendContract_Res");
		if (pl != null) {
			proxyPL = new ProxyCallbackProgressListener(pl);
		}

		try {
			if (proxyPL != null) {
				proxyPL.startProcess();
			}
			proxyPL.setNoOfUnitsBar(3);
			proxyPL.setMessage(res.getString("msgStartUpdateCC"));
			// Dependents are updated in this order: contract customers, price lists, products,
			// discount lists. The contract row is updated last, once every dependent already
			// carries the new end date.
			pdContractCustomer.updateContractCustomersForExtendedContract(contract.getID(), contractEndDate, newEndDateLong);
			proxyPL.setMessage(res.getString("msgEndUpdateCC"));
			proxyPL.incrementBar();
			
			proxyPL.setMessage(res.getString("msgStartUpdateCPLC"));
			pdContractPriceList.updateContractPriceListsForExtendedContract(contract, contractEndDate, newEndDateLong);
			proxyPL.setMessage(res.getString("msgEndUpdateCPLC"));
			proxyPL.incrementBar();
			
			proxyPL.setMessage(res.getString("msgStartUpdateCP"));
			pdContractProduct.updateContractProductsForExtendedContract(contract, contractEndDate, newEndDateLong);
			proxyPL.setMessage(res.getString("msgEndUpdateCP"));
			proxyPL.incrementBar();
			
			proxyPL.setMessage(res.getString("msgStartUpdateCDL"));
			pdContractDiscountList.updateContractDiscountListsForExtendedContract(contract, contractEndDate, newEndDateLong);
			proxyPL.setMessage(res.getString("msgEndUpdateCDL"));
			proxyPL.incrementBar();
			
			proxyPL.setMessage(res.getString("msgStartUpdateContract"));
			// The start date is passed through unchanged; only the duration and the end date
			// change here.
			pdContract.updateExtendedContract(contract.getID(),
					ABSUtil.fromDateToLong(contract.getStartDate()), newDuration, newEndDateLong);
			proxyPL.setMessage(res.getString("msgEndUpdateContract"));
			proxyPL.incrementBar();


		} catch (Exception e) {
			if (proxyPL != null) {
				proxyPL.setErrorMessage(e.getMessage());
			}
			ExceptionHandlerServer.handle(e);
		} finally {
			if (proxyPL != null) {
				proxyPL.endProcess(getSession());
			}
		}
	}
	
	/**
	 * Terminates a contract as of newTerminationDateLong. It uses the same dependents-first order
	 * as extendContract, and the contract row is updated last.
	 */
	@AbsTransactional(doCommit=true)
	public void terminateContract(CallbackObject pl, Contract contract,
			long lostReasonCodeID, long lostCompetitorID, long newTerminationDateLong, boolean shouldTerminateComponents) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = null;
		ABSResourceBundle res = ABSResourceBundle.getBundle("TerminateContract_Res");
		if (pl != null) {
			proxyPL = new ProxyCallbackProgressListener(pl);
		}

		try {
			if (proxyPL != null) {
				proxyPL.startProcess();
			}
			proxyPL.setNoOfUnitsBar(3);
			proxyPL.setMessage(res.getString("msgStartUpdateCC"));
			pdContractCustomer.updateContractCustomersForTerminatedContract(contract.getID(), newTerminationDateLong);
			proxyPL.setMessage(res.getString("msgEndUpdateCC"));
			proxyPL.incrementBar();
			
			proxyPL.setMessage(res.getString("msgStartUpdateCPLC"));
			// The old end date is taken from the contract object as passed in, not re-read.
			// shouldTerminateComponents decides how far the price-list update goes.
			pdContractPriceList.updateContractPriceListsForTerminatedContract(contract,ABSUtil.fromDateToLong(contract.getEndDate()), newTerminationDateLong, shouldTerminateComponents);
			proxyPL.setMessage(res.getString("msgEndUpdateCPLC"));
			proxyPL.incrementBar();
			
			proxyPL.setMessage(res.getString("msgStartUpdateCP"));
			pdContractProduct.updateContractProductsForTerminatedContract(contract, newTerminationDateLong);
			// Miscellaneous product records also receive the lost reason and competitor ids,
			// alongside the contract row updated below.
			pdContractProductMiscellaneous.updateContractProductsMiscForTerminatedContract(contract,newTerminationDateLong,lostReasonCodeID,lostCompetitorID);
			proxyPL.setMessage(res.getString("msgEndUpdateCP"));
			proxyPL.incrementBar();
			
			proxyPL.setMessage(res.getString("msgStartUpdateCDL"));
			pdContractDiscountList.updateContractDiscountListsForTerminatedContract(contract,newTerminationDateLong);
			proxyPL.setMessage(res.getString("msgEndUpdateCDL"));
			proxyPL.incrementBar();
			
			proxyPL.setMessage(res.getString("msgStartUpdateContract"));
			pdContract.updateTerminatedContract(contract.getID(),
					ABSUtil.fromDateToLong(contract.getStartDate()), lostReasonCodeID,lostCompetitorID, newTerminationDateLong);
			proxyPL.setMessage(res.getString("msgEndUpdateContract"));
			proxyPL.incrementBar();

		} catch (Exception e) {
			if (proxyPL != null) {
				proxyPL.setErrorMessage(e.getMessage());
			}
			ExceptionHandlerServer.handle(e);
		} finally {
			if (proxyPL != null) {
				proxyPL.endProcess(getSession());
			}
		}
	}
	
	public ArrayList getYears(long customerID) throws ServerArchipelException {
		return pdCustomerMonth.getYears(customerID);
	}
	
	 public ArrayList<TargetUsagePerBudgetUnit> getTargetUsagePerBudgetUnitForCustomer(long startDate,long customerID, long budgetUnitID)
		throws ServerArchipelException{
		return pdTargetUsagePerBudgetUnit.getTargetUsagePerBudgetUnitForCustomer(startDate,customerID, budgetUnitID);
	}

	@Override
	public boolean arePeriodsDefined() throws ServerArchipelException {
		return pdPeriod.arePeriodsDefined();
	}

	@Override
	public ArrayList getPeriodYears() throws ServerArchipelException {
		return pdPeriod.getPeriodYears();
	}

	@Override
	public ArrayList getPeriodsForYear(int year) throws ServerArchipelException {
		return pdPeriod.getPeriodsForYear(year);
	}

	/**
	 * Starts the usage target generation and returns the id of its log process job, or -1 if none was created.
	 */
	@Override
	public long generateUsageTargets(long customerID, long budgetUnitID,
			long targetUsageDate, int adjustmentPercentage, int periodType,
			int startYear, int endYear, int startMonth, int endMonth) throws ServerArchipelException {
		long absLogProcessJobID = -1;
		LogProcessJob logProcessJob = (LogProcessJob)Main.getBean(LogProcessJob.class);
		ContextAbsLogProcessJobCreation contextAbsLogprocess = 
				new ContextAbsLogProcessJobCreation("GenerateTargetsBasedOnActualUsage");
		AbsLogProcessJob absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
		// When no job object comes back, -1 is passed on and returned instead of an id.
		if (absLogProcessJob != null) {
			absLogProcessJobID = absLogProcessJob.getID();
		}
		// The current session user's id is recorded as the one running the generation.
		pdTargetUsagePerBudgetUnit.generateUsageTargets(customerID, budgetUnitID, targetUsageDate, adjustmentPercentage,
				periodType, startYear, endYear, startMonth, endMonth,getSession().getSysUserProfile().getID(), absLogProcessJobID);
		return absLogProcessJobID;
	}
	
	/**
	 * Period boundaries are returned as longs, converted from the stored dates.
	 */
	@Override
	public long getPeriodStartDate(int year, int period) throws ServerArchipelException{
		return ABSUtil.fromDateToLong(pdPeriod.getPeriodStartDate(year, period));
	}
	
	public long getCustomerNumberById(long customerID) throws ServerArchipelException{
		return pdCustomer.getCustomerNumberById(customerID);
	}
	public long getPeriodEndDate(int year, int period)throws ServerArchipelException{
		return ABSUtil.fromDateToLong(pdPeriod.getPeriodEndDate(year, period));
	}
/**
 * Data-access collaborators that the methods above delegate to. They are transient, so they are
 * not part of any serialized form of this service.
 */
private transient IPDCustomer pdCustomer;
	private transient IPDCostCenter pdCostCenter;
	private transient IPDCostCenterGroup pdCostCenterGroup;
	private transient IPDDistributionPoint pdDistributionPoint;
	private transient IPDCustomerActivities pdCustomerActivities;
	private transient IPDCustomerMonth pdCustomerMonth;
	private transient IPDWearer pdWearer;
	private transient IPDProductListPerCustomer pdProductListPerCustomer;
	private transient IPDContractCustomer pdContractCustomer;
	private transient IPDCustomerBudgetDefinition pdCustomerBudgetDefinition;
	private transient IPDCustomerBudgetUnit pdCustomerBudgetUnit;
	private transient IPDCostCenterSpecialCharge pdCostCenterSpecialCharge;
	private transient IPDCustomerEfficiencycheck pdCustomerEfficiencyCheck;
	private transient IPDTargetUsagePerBudgetUnit pdTargetUsagePerBudgetUnit;
	private transient IPDSysUserProfile pdSysUserProfile;
	private transient IPDPLPCDistribPointNoBudget pdPLPCDistribPointNoBudget;
	private transient IPDMasterAgreement pdMasterAgreement;
	private transient IPDContract pdContract;
	private transient IPDCompliancyTemplateLine pdCompliancyTemplateLine;
	private transient IPDCompliancyTemplate pdCompliancyTemplate;
	private transient IPDContractAttribute pdContractAttribute;
	private transient IPDContractPriceList pdContractPriceList;
	private transient IPDPeriod pdPeriod;
	private transient IPDContractProduct pdContractProduct;
	private transient IPDContractDiscountList pdContractDiscountList;
	private transient IPDContractProductMiscellaneous pdContractProductMiscellaneous;
}
