/*
 * Spring service that serves as the business-layer entry point for the web portal. Most methods
 * pass their arguments to one data-access object (the pd fields) and return its result unchanged.
 * Several first turn dates given as long values into java.sql.Date through ABSUtil.fromLongToDate.
 * A few methods combine several loads: the login customer, the department fallback, the non-pool
 * garment detail page, and the forgot-password and change-password flows. Transactions follow
 * @AbsTransactional: the class-level annotation is the default, and methods marked doCommit=true
 * commit their writes. The forgot-password flow calls each of its steps through self(this), so
 * every step carries its own annotation.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.DescriptionObject;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.billing.CustomerInvoiceAppendix;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerService;
import obvatia.bl.customer.CustomerInternetOptions;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.TargetUsagePerBudgetUnit;
import obvatia.bl.customer.TargetUsagePerBudgetUnitDTO;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.customer.WEBUserCustomer;
import obvatia.bl.customer.WebUserResetPassword;
import obvatia.bl.delivery.AllocationProcessor;
import obvatia.bl.delivery.AllocationStatus;
import obvatia.bl.delivery.AllocationTransaction;
import obvatia.bl.delivery.ConsignmentNote;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.CustomerBudgetUnit;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.ors.OrderedUsedORPack;
import obvatia.bl.product.Color;
import obvatia.bl.product.Fabric;
import obvatia.bl.product.Modification;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.scan.ScanService;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.bl.scan.UniqueItemModification;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDWebPortalEvent;
import obvatia.dal.applicationaccess.IPDWebUserDialog;
import obvatia.dal.billing.IPDCustomerInvoiceAppendix;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.customer.IPDWEBUser;
import obvatia.dal.customer.IPDWEBUserCustomer;
import obvatia.dal.customer.IPDWebUserResetPassword;
import obvatia.dal.delivery.IPDAllocationStatus;
import obvatia.dal.delivery.IPDAllocationTransaction;
import obvatia.dal.delivery.IPDConsignmentNote;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDStockCountSchedule;
import obvatia.dal.garment.IPDCustomerBudgetUnit;
import obvatia.dal.garment.IPDImage;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.ors.IPDOrderedUsedORPack;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductGroup;
import obvatia.dal.pwb.IPDCustomerResidentialSettings;
import obvatia.dal.pwb.IPDUniqueResidentialItem;
import obvatia.dal.scan.IPDRepairType;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.dto.pwb.DTOUniqueResidentialItemWeb;
import obvatia.dto.scan.DTOUniqueItemScanForWeb;
import obvatia.dto.scan.WebUniqueItemNonPool;
import obvatia.exceptions.ABSSecurityException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * Service to manage the web portal
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class WebPortalMgr extends GenericManager implements IWebPortalMgr {

	/**
	 * Data-access objects, roughly one per entity, shared by all methods below; transient keeps
	 * them out of Java serialization of the manager.
	 */
	private transient IPDWebPortalEvent pdWebPortalEvent;
	private transient IPDWEBUser pdWEBUser;
	private transient IPDWebUserDialog pdWebUserDialog;
	private transient IPDCustomer pdCustomer;
	private transient IPDBusinessUnit pdBusinessUnit;
	private transient IPDPlant pdPlant;
	private transient IPDLanguage pdLanguage;
	private transient IPDStockCountSchedule pdStockCountSchedule;
	private transient IPDDepartment pdDepartment;
	private transient IPDInvoiceHeader pdInvoiceHeader;
	private transient IPDCustomerInvoiceAppendix pdCustomerInvoiceAppendix;
	private transient IPDProduct pdProduct;
	private transient IPDProductGroup pdProductGroup;
	private transient IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;
	private transient IPDUniqueItem pdUniqueItem;
	private transient IPDReasonCode pdReasonCode;
	private transient IPDPackingNote pdPackingNote;
	private transient IPDConsignmentNote pdConsignmentNote;
	private transient IPDAllocationStatus pdAllocationStatus;
	private transient IPDAllocationTransaction pdAllocationTransaction;
	private transient IPDOrderedUsedORPack pdOrderedUsedORPack;
	private transient IPDCustomerBudgetUnit pdCustomerBudgetUnit;
	private transient IPDUniqueItemFlag pdUniqueItemFlag;
	private transient IPDImage pdImage;
	private transient IPDRepairType pdRepairType;
	private transient IPDUniqueResidentialItem pdUniqueResidentialItem;
	private transient IPDWEBUserCustomer pdWEBUserCustomer;
	private transient IPDWebUserResetPassword pdWebUserResetPassword;
	private transient IPDCustomerResidentialSettings pdCustomerResidentialSettings;
	/**
	 * Service layer used for target usages per budget unit and for sending the reset-password
	 * mail; scanService below fills repair-pointer data into a garment.
	 */
	private CustomerService customerService;
	private ScanService scanService;

	/**
	 * Stores the event and commits, returning the long that pdWebPortalEvent.create yields for it.
	 */
	@AbsTransactional(doCommit = true)
	public long createWebPortalEvent(WebPortalEvent webPortalEvent) throws ServerArchipelException {
		return pdWebPortalEvent.create(webPortalEvent);
	}

	/**
	 * Marked doCommit because the data-access call may write to the user record.
	 */
	@AbsTransactional(doCommit = true)
	public void checkForConvertedPassword(String userName, String convertedPassword) throws ServerArchipelException {
		pdWEBUser.checkForConvertedPassword(userName, convertedPassword);
	}

	public WEBUser getWEBUserForABSWEBTEST() throws ServerArchipelException {
		return pdWEBUser.getWEBUserForABSWEBTEST();
	}

	/**
	 * Commits because a successful login can also rewrite the stored password.
	 */
	@AbsTransactional(doCommit = true)
	public WEBUser getWEBUserByLoginInfo(String userName, String password) throws ServerArchipelException {
		WEBUser webUser = pdWEBUser.getWEBUserByLoginInfo(userName, password);
		// The plain-text password the user just typed is passed to updatePassword only when the
		// stored encryption name is exactly one of these two strings; users with any other scheme
		// are returned without a write.
		if ("PBEMD5DES".equals(webUser.getPasswordEncryption())
				|| "PBKDF2SHA256".equals(webUser.getPasswordEncryption())) {// old/deprecated passwordencryption scheme
																			// -> store in new scheme
			pdWEBUser.updatePassword(webUser.getID(), password);
		}
		return webUser;
	}

	public ArrayList<WebMenuGroup> getWebMenuDialogs(long webUserID) throws ServerArchipelException {
		return pdWebUserDialog.getWebMenuDialogs(webUserID);
	}

	public List<WebMenuGroup> getAllWebDialogsForDevelopemnt() throws ServerArchipelException {
		return pdWebUserDialog.getAllWebDialogsForDevelopemnt();
	}

	public ArrayList<Customer> getAllCustomersForWEBPortalUser(long webUserID, boolean fromWebPortal) throws ServerArchipelException {
		return pdWEBUser.getAllCustomersForWEBPortalUser(webUserID, fromWebPortal);
	}

	@AbsTransactional(doCommit = true)
	public void webUserLoggedIn(long webUserId) throws ServerArchipelException {
		pdWEBUser.updateWebUserForLogInLogOff(webUserId, true);
	}

	/**
	 * Loads a customer together with everything the portal reads right after login, and always
	 * returns a customer whose internet options are non-null.
	 */
	public Customer loadCustomerForWebLogin(long customerId) throws ServerArchipelException {
		Customer customer = new Customer(customerId);
		// Must run first: the business unit, plant and language references read on the next lines
		// only exist once the customer itself is loaded.
		pdCustomer.load(customer);
		pdBusinessUnit.load(customer.getDefaultBU());
		pdPlant.load(customer.getDefaultBU().getPlant());
		pdLanguage.load(customer.getLanguage());
		// Residential settings are optional, so they are only loaded when the customer references
		// some.
		if (customer.getCustomerResidentialSettings() != null) {
			pdCustomerResidentialSettings.load(customer.getCustomerResidentialSettings());
		}

		// Queried before the defaulting step because its result is applied in both cases, to
		// existing options and to newly created ones.
		boolean showCountOrder = pdStockCountSchedule.existsStockCountScheduleForCustomer(customerId);
		// Customers without internet options get a fresh object with garment search, count
		// schedules and sales-item ordering all switched off.
		if (customer.getCustomerInternetOptions() == null) {
			customer.setCustomerInternetOptions(new CustomerInternetOptions());
			customer.getCustomerInternetOptions().setGarmentsWebPortal(false);// not able to search garments
			customer.getCustomerInternetOptions().setStockCountWebPortal(false);// not able to see countschedules
			customer.getCustomerInternetOptions().setOrderSalesItems(false);// not able to order salesitems
		}

		// Always overwritten from the schedule check; a customer with a stock count schedule gets
		// the count-order function even when its options were just defaulted.
		customer.getCustomerInternetOptions().setCountOrderFunction(showCountOrder);
		return customer;
	}

	public ArrayList<Day> getAllCountDaysForCustomer(long customerID) throws ServerArchipelException {
		return pdStockCountSchedule.getAllCountDaysForCustomer(customerID);
	}

	/**
	 * Returns the departments linked to this web user for the customer; a null or empty link list
	 * means no restriction, so the customer's full department collection is returned instead.
	 */
	public ArrayList<Department> getAllDepartmentsPerWEBCustomer(long webUserID, long customerID) throws ServerArchipelException {
		ArrayList<Department> departments = pdWEBUser.getAllDepartmentsForWEBUserAndCustomer(webUserID, customerID);
		if (departments == null || departments.size() == 0) {
			departments = pdDepartment.getInfoCollection(customerID, true);
		}
		return departments;
	}

	public ArrayList<CustomerInvoiceAppendix> loadAllCustomerInvoiceAppendixes(long customerID) throws ServerArchipelException {
		return pdCustomerInvoiceAppendix.loadAll(customerID);
	}

	public ArrayList<Customer> getAllCustomersWithWebPlannedData(long webUserID) throws ServerArchipelException {
		return pdCustomer.getAllCustomersWithWebPlannedData(webUserID);
	}

	public ArrayList<Product> getAllProductsForWebReport(ArrayList<Long> customerIDs, long languageID) throws ServerArchipelException {
		return pdProduct.getAllProductsForWebReport(customerIDs, languageID);
	}

	/**
	 * The from and to dates arrive as long values and are converted to SQL dates before the query;
	 * all list filters are passed on as given.
	 */
	public ArrayList<ProductListPerDistributionPoint> getPLPDForReportWebPlannedData(long webuserId, ArrayList<Long> customerIds, long fromDate, long toDate, ArrayList<Long> costCenterIds, ArrayList<Long> departmentIds,
			ArrayList<Long> distributionPointIds, ArrayList<Long> productGroupIds, ArrayList<Long> productIds, ArrayList<Long> activityIds)
			throws ServerArchipelException {
		return pdProductListPerDistributionPoint.getPLPDForReportWebPlannedData(webuserId, customerIds, ABSUtil.fromLongToDate(fromDate), ABSUtil.fromLongToDate(toDate), costCenterIds, departmentIds, distributionPointIds,
				productGroupIds, productIds, activityIds);
	}

	public ArrayList<WebUniqueItemNonPool> getNonPoolGarmentsPerCustomerForNewWeb(long customerID, long languageID, SelectionCriteria sc, boolean webUserProductDescriptionOnly) throws ServerArchipelException {
		return pdUniqueItem.getNonPoolGarmentsPerCustomerForNewWeb(customerID, languageID, sc, webUserProductDescriptionOnly);
	}

	/**
	 * Counterpart of the method above, taking the same arguments so a caller can page through
	 * results and know the total.
	 */
	public int countNonPoolGarmentsPerCustomerForNewWeb(long customerID, long languageID, SelectionCriteria sc, boolean webUserProductDescriptionOnly) throws ServerArchipelException {
		return pdUniqueItem.countNonPoolGarmentsPerCustomerForNewWeb(customerID, languageID, sc, webUserProductDescriptionOnly);
	}

	public ArrayList<Product> getGarmentsForWeb(long customerID, long languageID) throws ServerArchipelException {
		return pdProduct.getGarmentsForWeb(customerID, languageID);
	}

	public ArrayList<Product> getResidentialItemsForWeb(long customerID, long languageID) throws ServerArchipelException {
		return pdProduct.getResidentialItemsForWeb(customerID, languageID);
	}

	public ArrayList<Product> getAllProductsFromDeliveryHistory(ArrayList<Long> customerIDs, long languageID) throws ServerArchipelException {
		return pdProduct.getAllProductsFromDeliveryHistory(customerIDs, languageID);
	}

	public ArrayList<ProductGroup> getAllProductGroupsForWeb(ArrayList<Long> customerIds, long webUserLanguageId, long plantLanguageId) throws ServerArchipelException {
		return pdProductGroup.getCollectionForWeb(customerIds, webUserLanguageId, plantLanguageId);
	}

	public ArrayList<ReasonCode> getAllReasonCodesForWEB(long languageID, boolean sales, boolean replacement) throws ServerArchipelException {
		return pdReasonCode.getGarmReasonCodesForWEB(languageID, sales, replacement);
	}

	public ArrayList<PackingNote> getPackingNotesForWeb(SelectionCriteria sc, long customerID) throws ServerArchipelException {
		return pdPackingNote.getPackingNotesForWeb(sc, customerID);
	}

	public ArrayList<ConsignmentNote> getConsignmentNotesForWeb(SelectionCriteria sc, long customerID) throws ServerArchipelException {
		return pdConsignmentNote.getConsignmentNotesForWeb(sc, customerID);
	}

	public ArrayList<ProductListPerDistributionPoint> getAllProductSequencesForWeb(long distributionPointId, long webUserLanguageId) throws ServerArchipelException {
		return pdProductListPerDistributionPoint.getAllProductSequencesForWeb(distributionPointId, webUserLanguageId);
	}

	/**
	 * Commits the reallocation done by the allocation processor; the processor is fetched from
	 * Main.getBean on each call instead of being held in a field.
	 */
	@AbsTransactional(doCommit = true)
	public void processReallocateWeb(ArrayList<AllocationTransaction> qtysToAllocate, long stockCountScheduleID, long date, long distributionPointID, long fromDistributionPointID, long webUser, long customerID,
			ArrayList<DistributionPoint> distribPoints) throws ServerArchipelException {
		AllocationProcessor allocationProcessor = Main.getBean(AllocationProcessor.class);
		// The allocation date arrives as a long and is converted before being handed on.
		Date sqlDate = ABSUtil.fromLongToDate(date);
		allocationProcessor.processReallocateWeb(qtysToAllocate, stockCountScheduleID, sqlDate, distributionPointID, fromDistributionPointID, webUser, customerID);
	}

	/**
	 * Loads the invoice header only to find its customer, then returns all appendixes of that
	 * customer, the same list loadAllCustomerInvoiceAppendixes gives for that customer ID.
	 */
	public ArrayList<CustomerInvoiceAppendix> loadAllDelToCustomerInvoiceAppendixes(long invoiceHeaderID) throws ServerArchipelException {
		InvoiceHeader ih = new InvoiceHeader(invoiceHeaderID);
		pdInvoiceHeader.load(ih);
		return pdCustomerInvoiceAppendix.loadAll(ih.getCustomer().getID());
	}

	/**
	 * Returns null when no status exists for the date, replenishment schedule and consumption
	 * point; otherwise a fully loaded status.
	 */
	public AllocationStatus getAllocationStatusForConsumptionPoint(long date, long replenishmentScheduleID, long consumptionPointID) throws ServerArchipelException {
		AllocationStatus as = null;
		long asID = pdAllocationStatus.getAllocationStatusForConsumptionPoint(ABSUtil.fromLongToDate(date), replenishmentScheduleID, consumptionPointID);
		// The lookup returns an ID, and any value below zero means none was found; e.g. -1 leaves
		// the result null and skips the load.
		if (asID > -1L) {
			as = new AllocationStatus(asID);
			pdAllocationStatus.load(as);
		}
		return as;
	}

	/**
	 * Any exception from the query is logged and swallowed, so callers receive null instead of an
	 * error and must check for it.
	 */
	public ArrayList<InvoiceHeader> getEUInvoicesForWEB(long custID, long ldate) throws ServerArchipelException {
		Date date = ABSUtil.fromLongToDate(ldate);
		try {
			return pdInvoiceHeader.getEUInvoicesForWeb(date, custID);
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		return null;
	}

	/**
	 * Same pattern as above: failures are logged only and yield null, while a successful query
	 * returns whatever list the data-access object gives.
	 */
	public ArrayList<InvoiceHeader> getChildrenForConsolidatedInvoicesForWeb(long parentInvoiceID) throws ServerArchipelException {
		ArrayList<InvoiceHeader> data = null;
		try {
			data = pdInvoiceHeader.getChildrenForConsolidatedInvoicesForWeb(parentInvoiceID);
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
			data = null;
		}
		return data;
	}

	public ArrayList<AllocationTransaction> getAllocationTransactionsForDateProductSizeFM(long allocationDate, long toDistribPointID, long productID, long sizeID, long fmID) throws ServerArchipelException {
		return pdAllocationTransaction.getAllocationTransactionsForDateProductSizeFM(ABSUtil.fromLongToDate(allocationDate), toDistribPointID, productID, sizeID, fmID);
	}

	public ArrayList<OrderedUsedORPack> getAllOrderedUsedORPackForORScanWebDialog(SelectionCriteria sc, Language language) throws ServerArchipelException {
		return pdOrderedUsedORPack.getCollectionForWeb(sc, language);
	}

	/**
	 * The language ID is wrapped in a new Language because the data-access method takes an object,
	 * not an ID.
	 */
	public List<CustomerBudgetUnit> getAllCustomerBudgetUnits(long customerId, long languageId) throws ServerArchipelException {
		return pdCustomerBudgetUnit.loadAll(customerId, new Language(languageId));
	}

	public boolean existsCommonCustomer(long customerId) throws ServerArchipelException {
		return pdCustomer.existsCommonCustomer(customerId);
	}

	/**
	 * Interface variant without web user or customer; it forwards -1 for both to the full overload
	 * below.
	 */
	@Override
	public List<TargetUsagePerBudgetUnitDTO> getTargetUsagePerBudgetUnit(long startDateL, long validAtDateL, long departmentID, long budgetUnitID, long webUserLanguageId, long plantLanguageId, long productID, long sizeDefID, long finishingMethodID) throws ServerArchipelException {
		return getTargetUsagePerBudgetUnit(startDateL,validAtDateL,departmentID,budgetUnitID,webUserLanguageId,plantLanguageId,productID,sizeDefID,finishingMethodID,-1,-1);
	}

	/**
	 * Converts both dates, fetches target usages from customerService, and maps each one to a DTO
	 * in the same order.
	 */
	public List<TargetUsagePerBudgetUnitDTO> getTargetUsagePerBudgetUnit(long startDateL, long validAtDateL, long departmentID, long budgetUnitID, long webUserLanguageId, long plantLanguageId, long productID, long sizeDefID, long finishingMethodID, long webUser, long customer) throws ServerArchipelException {
		Date startDate = ABSUtil.fromLongToDate(startDateL);
		Date validAtDate = ABSUtil.fromLongToDate(validAtDateL);
		List<TargetUsagePerBudgetUnitDTO> dtoList = null;
		List<TargetUsagePerBudgetUnit> list = customerService.getTargetUsagePerBudgetUnit(startDate, validAtDate, departmentID, budgetUnitID, webUserLanguageId, plantLanguageId, productID, sizeDefID, finishingMethodID,webUser, customer);
		// A null result from the service stays null, while an empty list becomes an empty DTO
		// list, so callers can tell "no data" from "nothing returned".
		if(list != null){
			dtoList = new ArrayList<TargetUsagePerBudgetUnitDTO>();
			for(TargetUsagePerBudgetUnit tubu : list){
				dtoList.add(TargetUsagePerBudgetUnitDTO.toTargetUsagePerBudgetUnitDTO(tubu));
			}
		}
		return dtoList;
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateTargetUsagesPerBudgetUnit(List<TargetUsagePerBudgetUnitDTO> dtolist) throws ServerArchipelException {
		if(dtolist!=null){
			List<TargetUsagePerBudgetUnit> list = new ArrayList<TargetUsagePerBudgetUnit>();
			for(TargetUsagePerBudgetUnitDTO dto : dtolist){
				list.add(TargetUsagePerBudgetUnitDTO.toTargetUsagePerBudgetUnit(dto));
			}
			customerService.updateTargetUsagesPerBudgetUnit(list);
		}
	}

	@Override
	public List<WEBUser> getWebUsersThatUseItemDispense(long plantID) throws ServerArchipelException {
		return pdWEBUser.getWebUsersThatUseItemDispense(plantID);
	}

	public List<DistributionPoint> getAllDistributionPointsForWebUser(List<Long> listOfDepartmentsIDs, List<Long> listOfCustomerIDsWithAllDepartments) throws ServerArchipelException {
		return pdWEBUser.getAllDistributionPointsForWebUser(listOfDepartmentsIDs, listOfCustomerIDsWithAllDepartments);
	}

	@Override
	public UniqueItemNonPool getNonPoolGarmentForWebPortal(long customerID, long uiID, long languageID) throws ServerArchipelException {
		UniqueItemNonPool uinp = null;
		uinp = pdUniqueItem.getNonPoolGarmentForWEB(uiID, languageID);
		// Throws ABSSecurityException when the garment's customer differs from the requested one
		// and the EXTENDEDWEARERSEARCH setting is 0; any other setting value lets such garments
		// through.
		if (uinp.getCustomer().getID() != customerID && AppServer.getIntSettingValue("EXTENDEDWEARERSEARCH") == 0) {
			throw new ABSSecurityException();
		} else {
			// Image data, repair-pointer info, the full repair-type list and the free-text repair
			// remark are only loaded for products that have an image.
			if (uinp.getProduct().getImage() != null) {
				pdImage.load(uinp.getProduct().getImage());
				scanService.loadRepairPointerInfoIntoUniqueItem(uinp);
				uinp.setAllRepairTypes(pdRepairType.getCollectionForRepairPointer(-1));
				uinp.setRemarkForRepairPointer(pdUniqueItemFlag.getFreeTextRepairFlag(uiID));
			}
			uinp.setAllUniqueItemModifications(pdUniqueItem.loadAllModifications(uiID));
			if (uinp.getAllUniqueItemModifications() != null && uinp.getAllUniqueItemModifications().size() != 0) {
				// keep only modifications used in the web application, each with a single description
				for (Iterator<UniqueItemModification> it = uinp.getAllUniqueItemModifications().iterator(); it.hasNext();) {
					Modification mod = it.next();
					if (mod.isUseInWebApplication()) {
						// Picks the description in the requested language, falling back to the
						// session's current language.
						DescriptionObject dObj = mod.getDescription(new Language(languageID));
						if (dObj == null) {
							dObj = mod.getDescription(getSession().getCurrentLanguage());
						}
						// Clears every description and keeps at most the one found, with its
						// language set to null; if neither language matched, the modification is
						// left with no description at all.
						mod.setAllDescriptions(new ArrayList<DescriptionObject>());
						if (dObj != null) {
							dObj.setLanguage(null);
							mod.addDescription(dObj);
						}
					} else {
						it.remove();
					}
				}
			}
			// Modification groups of the product are loaded whatever the filtering above left.
			uinp.getProduct().setAllModificationGroups(pdProduct.loadAllModificationGroups(uinp.getProduct().getID()));
			// Each setting enables its part only at exactly 1; product fabric info is fetched once
			// and only when at least one of them is 1.
			int showFabric = AppServer.getIntSettingValue("SHOWFABRIC");
			int showProdRemark = AppServer.getIntSettingValue("SHOWPRODUCTREMARK");
			if (showFabric == 1 || showProdRemark == 1) {
				Product p = pdProduct.getProductFabricInfo(uinp.getProduct().getID(), languageID);
				if (showFabric == 1) {
					// Fabric and color are replaced by new objects holding a single description
					// built with 'X' and a null language; a missing description in the requested
					// language becomes an empty string instead of null.
					DescriptionObject obj = p.getFabric().getDescription(new Language(languageID));
					String desc = (obj != null) ? obj.getDescription() : "";
					uinp.getProduct().setFabric(new Fabric());
					uinp.getProduct().getFabric().addDescription(new DescriptionObject('X', null, desc));
					obj = p.getColor().getDescription(new Language(languageID));
					desc = (obj != null) ? obj.getDescription() : "";
					uinp.getProduct().setColor(new Color());
					uinp.getProduct().getColor().addDescription(new DescriptionObject('X', null, desc));
				}
				// Copies the web remark from the fabric-info product onto the garment's product.
				if (showProdRemark == 1) {
					uinp.getProduct().setRemarkForWeb(p.getRemarkForWeb());
				}
			}
		}
		return uinp;
	}

	@Override
	public List<UniqueItemFlag> getAllUniqueItemFlagsForWebPortal(long uniqueItemId, long languageId) throws ServerArchipelException {
		return pdUniqueItemFlag.loadAllForWEB(uniqueItemId, languageId);
	}

	@Override
	public int countUniqueGarmentsForWeb(SelectionCriteria sc, List filters) throws ServerArchipelException {
		List ret = null;
		ret = pdUniqueResidentialItem.getUniqueGarmentsForWeb(sc, filters, true);
		return (ret != null && ret.size() > 0 && ret.get(0) instanceof Integer) ? ((Integer) ret.get(0)).intValue() : 0;
	}

	@Override
	public List<DTOUniqueItemScanForWeb> getScanHistoryForWeb(long uniqueitemId, long webUserLanguageId, long plantLanguageId, long minDateAsLong, long maxDateAsLong) throws ServerArchipelException {
		Date minDate = ABSUtil.fromLongToDate(minDateAsLong);
		Date maxDate = ABSUtil.fromLongToDate(maxDateAsLong);
		List<DTOUniqueItemScanForWeb> ret = null;
		return pdUniqueItem.getScanHistoryForWeb(uniqueitemId, webUserLanguageId, plantLanguageId, minDate, maxDate);
	}

	@Override
	public List<DTOUniqueResidentialItemWeb> getUniqueGarmentsForWeb(SelectionCriteria sc, List filters) throws ServerArchipelException {
		// Same query as the count method, with the flag false so rows are returned instead of a
		// count.
		return pdUniqueResidentialItem.getUniqueGarmentsForWeb(sc, filters, false);
	}

	@Override
	public WEBUserCustomer getWebUserCustomer(long customerID, long webUserID) throws ServerArchipelException {
		return pdWEBUserCustomer.getWebUserCustomer(customerID, webUserID);
	}

	@Override
	public ArrayList<Customer> getWebUserCustomersForApproval(long webUserID) throws ServerArchipelException {
		return pdWEBUserCustomer.getWebUserCustomersForApproval(webUserID);
	}

	@Override
	public ArrayList<WEBUser> getWebUsersForCustomer(long customerID) throws ServerArchipelException {
		return pdWEBUserCustomer.getWebUsersForCustomer(customerID);
	}

	@Override
	public boolean hasWorkorderApprover(long webUserID) throws ServerArchipelException {
		return pdWEBUserCustomer.hasWorkorderApprover(webUserID);
	}

	@Override
	public Customer loadCustomerForMoveWearer(long customerID) throws ServerArchipelException {
		Customer c = new Customer(customerID);
		pdCustomer.loadInfo(c);
		pdCustomer.loadDetailForWeb(c);
		return c;
	}

	@Override
	@AbsTransactional(propagation = AbsPropagation.SUPPORTS)
	public int generateResetPasswordMail(String webUserName, String emailAddress, String resetPasswordUrl, String token) throws ServerArchipelException {
		int ret = -7;
		WEBUser wu = ((WebPortalMgr) self(this)).getWEBUserByLoginNameForForgotPassword(webUserName);
		if (wu != null && wu.getEmailAddress() != null && emailAddress != null && wu.getEmailAddress().trim().equalsIgnoreCase(emailAddress)) {
			ret = 2;
			((WebPortalMgr) self(this)).deleteAndCreateWebUserResetPassword(wu, token);
			ret = ((WebPortalMgr) self(this)).sendEmailForResetPassword(emailAddress, resetPasswordUrl, wu, token);
		} else {
			// Unknown user, no stored address, no given address or a mismatch all return 1, so no
			// mail is sent and no reset record is written.
			ret = 1;
		}
		// The event is recorded only when the mail step returned 0; any other value from
		// sendEmailForResetPassword is returned to the caller without an event.
		if (ret == 0) {
			((WebPortalMgr)self(this)).createWebPortalEventForForgotPassword(wu);
		}

		return ret;
	}
	
	/**
	 * Looks the user up by login name alone, without a password, for the forgot-password check
	 * above.
	 */
	public WEBUser getWEBUserByLoginNameForForgotPassword(String webUserName) throws ServerArchipelException {
		return pdWEBUser.getWEBUserByLoginName(webUserName);
	}
	
	@AbsTransactional(doCommit=true)
	public long deleteAndCreateWebUserResetPassword(WEBUser wu, String generatedToken) throws ServerArchipelException {
		pdWebUserResetPassword.removeSilently(wu.getID());
		WebUserResetPassword w = new WebUserResetPassword(wu.getID());
		w.setToken(generatedToken);
		return pdWebUserResetPassword.create(w);
	}
	
	/**
	 * Returns the status code from customerService.sendEmail, which generateResetPasswordMail
	 * treats as success only when it is 0.
	 */
	public int sendEmailForResetPassword(String emailAddress, String resetPasswordUrl, WEBUser wu, String generatedToken) throws ServerArchipelException {
		return customerService.sendEmail(emailAddress, resetPasswordUrl, wu);
	}
	
	@AbsTransactional(doCommit=true)
	public void createWebPortalEventForForgotPassword(WEBUser webUser) throws ServerArchipelException {
		WebPortalEvent wpe=new WebPortalEvent();
		wpe.setWebEventType(WebEventType.SAVE_DATA);
		wpe.setEventDate(new Date(System.currentTimeMillis()));
		wpe.setWebUser(webUser);
		wpe.setPlant(webUser.getPlant());
		wpe.setSessionNumber(0L);
		wpe.setCustomer(null);
		wpe.setDetails(null);
		wpe.setWebMenuDialog(null);
		wpe.setID(genericCreate(wpe));
	}
	
	@AbsTransactional(doCommit=true)
	public int changeWebUserPassword(long webUserID, String oldPassword, String newPassword, boolean isWearer) throws ServerArchipelException 
	{
		int ret = -7;
		//check complexity
		WEBUser wu = new WEBUser(webUserID);
		pdWEBUser.loadInfo(wu);

		// Each plant setting defaults to -1 when its lookup throws; the error is only logged, and
		// validatePassword still runs with that value.
		int settingPasswordComplexity = -1;
		try{
			settingPasswordComplexity = AppServer.getInstance().getIntSettingValue(wu.getPlant(), "PASSWORDCOMPLEXITY");
		}
		catch(Exception e){
			ExceptionHandlerServer.handleWithLogOnly(e, "Error getting SystemSetting PASSWORDCOMPLEXITY");
		}

		int settingMinPasswordLength = -1;
		try{
			settingMinPasswordLength = AppServer.getInstance().getIntSettingValue(wu.getPlant(), "MINPASSWLENGTH");
		}
		catch(Exception e){
			ExceptionHandlerServer.handleWithLogOnly(e, "Error getting SystemSetting MINPASSWLENGTH");
		}

		// The login name is passed along with both passwords and the wearer flag, and 0 means
		// validation passed.
		ret=wu.validatePassword(oldPassword, newPassword, 
				settingPasswordComplexity, 
				settingMinPasswordLength,
				wu.getLoginName(), 
				isWearer);
		

		if (ret == 0) {
			ret = -8;
			// An empty old password skips the old-password check, so the change goes through on
			// validation alone.
			if (!"".equals(oldPassword)) {
				if (!pdWEBUser.checkOldPassword(webUserID, oldPassword)) {
 					ret = 1; // old password is not correct
 				} else {
					pdWEBUser.changePassword(webUserID,newPassword);
 					ret = 0;
 				}
			} else {//no check of the old password
				pdWEBUser.changePassword(webUserID,newPassword);
 				ret = 0;
			}
		}
		// After any successful change the user's reset-password record is removed, so a pending
		// reset token is no longer stored.
		if (ret == 0) {
			pdWebUserResetPassword.removeSilently(webUserID);
		}

		return ret;
	}
	
}
