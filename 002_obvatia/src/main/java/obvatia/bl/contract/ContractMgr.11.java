package obvatia.bl.contract;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerSalesPriceTableRowHelper;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.delivery.ReferenceWeighing;
import obvatia.bl.delivery.ReferenceWeighingDetails;
import obvatia.bl.product.PriceTypeBySSChargeSpecialSize;
import obvatia.bl.product.ProductSize;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.bl.session.AppServer;
import obvatia.cache.CacheManager;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDInvoiceLineType;
import obvatia.dal.contract.IPDCompliancyTemplateLine;
import obvatia.dal.contract.IPDContract;
import obvatia.dal.contract.IPDContractAttribute;
import obvatia.dal.contract.IPDContractCompliancy;
import obvatia.dal.contract.IPDContractCustomer;
import obvatia.dal.contract.IPDContractPurchaseOrder;
import obvatia.dal.contract.IPDContractPurchaseOrderLine;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerSalesPrice;
import obvatia.dal.customer.IPDDiscountListPerCustomer;
import obvatia.dal.customer.IPDGeneralDiscountList;
import obvatia.dal.customer.IPDGeneralPriceList;
import obvatia.dal.customer.IPDGeneralSalesPrice;
import obvatia.dal.customer.IPDPriceListPerCustomer;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.delivery.IPDReferenceWeighing;
import obvatia.dal.delivery.IPDReferenceWeighingDetails;
import obvatia.dal.product.IPDProductSize;
import obvatia.dto.customer.DTOPriceRatification;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * Business facade for contracts, purchase orders, reference weighings, price ratification and
 * compliancy. Methods marked doCommit=true commit their work, while the others only read, apart
 * from updates a data-access call may make on its own.
 */
@Service
@Scope(proxyMode=ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ContractMgr extends GenericManager implements IContractMgr {

	private transient IPDStandardDelivery pdStandardDelivery = null;

	private transient IPDProductListPerDistributionPoint pdProductListPerDistributionPoint= null;

	private transient IPDProductSize pdProductSize= null;

	private transient IPDGeneralPriceList pdGeneralPriceList= null;

	private transient IPDGeneralDiscountList pdGeneralDiscountList= null;
	private transient IPDGeneralSalesPrice pdGeneralSalesPrice= null;
	private transient IPDPriceListPerCustomer pdPriceListPerCustomer= null;
	private transient IPDCustomerSalesPrice pdCustomerSalesPrice=null;
	private transient IPDDiscountListPerCustomer pdDiscountListPerCustomer= null;

	private transient IPDCustomerActivities pdCustomerActivities= null;

	private transient IPDContract pdContract= null;

	private transient IPDContractCustomer pdContractCustomer= null;

	private transient IPDContractPurchaseOrder pdContractPurchaseOrder= null;
	private transient IPDContractPurchaseOrderLine pdContractPurchaseOrderLine= null;

	private transient IPDInvoiceLineType pdInvoiceLineType = null;

	private transient IPDReferenceWeighing pdReferenceWeighing;
	private transient IPDReferenceWeighingDetails pdReferenceWeighingDetails;

	private transient IPDContractCompliancy pdContractCompliancy;
	private transient IPDCompliancyTemplateLine pdCompliancyTemplateLine;
	private transient IPDContractAttribute pdContractAttribute;

	public HashMap calculateVisitScheme(long customerID, long departmentID, int year, StandardDeliveryLine stdDeliveryLine, long languageID) throws ServerArchipelException {
		DeliverySchemeProcedures dsp = (DeliverySchemeProcedures)Main.getBean(DeliverySchemeProcedures.class);
		return dsp.calculateVisitScheme(customerID, departmentID, year, stdDeliveryLine, languageID);
	}

	public long getCutOffDateForProduct(long customerID, long productID) throws ServerArchipelException{
		// Converts the cut-off date to its long form for the client.
		return ABSUtil.fromDateToLong(pdCustomerActivities.getCutOffDateForProduct(customerID,productID));
	}

	public ArrayList getPLPDCollectionForInventoryTab(SelectionCriteria sc, long distribPointID) throws ServerArchipelException{
		return pdProductListPerDistributionPoint.getPLPDCollectionForInventoryTab(sc, distribPointID);
	}

	public ProductListPerDistributionPoint getProductListPerDistributionPointForInventory(long plpdID) throws ServerArchipelException{
		return pdProductListPerDistributionPoint.getProductListPerDistributionPointForInventory(plpdID);
	}

	public ArrayList getCustomerSalesPricesOptimized(SelectionCriteria sc) throws ServerArchipelException{


		ArrayList data = null;
		ArrayList results = new ArrayList();


		ABSResourceBundle res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");

		// Module and setting checks are read once per call rather than once per price row.
		boolean hasMASTERACCOUNTMANAGEMENT = AppServer.getInstance().hasModule("MASTERACCOUNTMANAGEMENT");
		boolean hasPriceRatification = AppServer.getInstance().hasModule("PRICERATIFICATION");

		// Charge special size counts for sales only when the module is active and the
		// CHANGESWEEKRELATEDTOMAX setting maps to a sales price type under
		// PriceTypeBySSChargeSpecialSize.
		boolean isChargeSpecialSizeDefinedForSales = AppServer.getInstance().hasModule("CHARGESPECIALSIZE") &&
				PriceTypeBySSChargeSpecialSize.isForSalesPrice(AppServer.getIntSettingValue("CHANGESWEEKRELATEDTOMAX"));

		data = pdCustomerSalesPrice.getCollection(sc);
		// When the criteria start at row 0, the raw GenericPrice collection is returned unmapped.
		// Only later pages are turned into table rows, so callers get different element types
		// depending on the start row.
		if(sc.getBeginRow() == 0)
			return data;

		Iterator it = data.iterator();
		while(it.hasNext()){
			GenericPrice gp = (GenericPrice) it.next();
			// A new row helper is built for each price, each taking the same module flags, current
			// language and "multiple" label.
			CustomerSalesPriceTableRowHelper rowHelper = new CustomerSalesPriceTableRowHelper(AppServer.getInstance(),
			                                                res.getString("lblMultiple"),
			                                                getSession().getCurrentLanguage(),
			                                                hasMASTERACCOUNTMANAGEMENT,
			                                                hasPriceRatification,
			                                                isChargeSpecialSizeDefinedForSales);
			results.add(rowHelper.mapObjectToRow(gp));
		}

		return results;

	}

	public GenericPrice findInsurancePrice (long customerID, long productID, long sizeDefinitionID, long finishingMethodID, long date, boolean hasImageCare) throws ServerArchipelException {
		// The long date is converted to java.sql.Date before the price lookup. The same conversion
		// is used for budget prices.
		return((PricesPDHelper) Main.getBean(PricesPDHelper.class)).findInsurancePrice(customerID, productID, sizeDefinitionID, finishingMethodID, ABSUtil.fromLongToDate(date), hasImageCare);
	}

	public GenericPrice findBudgetPrice (long customerID, long productID, long sizeDefinitionID, int priceComponent, long date) throws ServerArchipelException {
		return((PricesPDHelper) Main.getBean(PricesPDHelper.class)).findBudgetProtectionPrice(customerID, productID, sizeDefinitionID, priceComponent, ABSUtil.fromLongToDate(date));
	}

	public ArrayList getGeneralPriceLists(SelectionCriteria sc) throws ServerArchipelException{
		return pdGeneralPriceList.getCollection(sc);
	}

	public long getNextDeliveryDatePerSDL(long customerID, long departmentID, int typeOfMerchandise, boolean checkNonBusinessDays, boolean perPLPC, long productID, long sizeDefinitionID, long fmID, boolean isOutscanBulk) throws ServerArchipelException {
		// The next delivery date is computed from the current server time, with -1L passed in the
		// position that follows checkNonBusinessDays.
		Date date = ((DeliverySchemeProcedures)Main.getBean(DeliverySchemeProcedures.class)).getNextDeliveryDate(new Date(System.currentTimeMillis()), customerID, departmentID, typeOfMerchandise,
		                                                                                                        checkNonBusinessDays, -1L, perPLPC, productID, sizeDefinitionID, fmID, isOutscanBulk);
		return ABSUtil.fromDateToLong(date);
	}

	public double calculateActualReplacementPrice( ProductListPerCustomer plpc, UniqueItemFixedInfo uif) throws ServerArchipelException {
		return contractService.calculateActualReplacementPrice(plpc, uif);
	}

	public ArrayList getAllContractPurchaseOrders (SelectionCriteria sc, boolean showOnlyActive) throws ServerArchipelException{
		return pdContractPurchaseOrder.getCollection(sc,showOnlyActive);
	}

	public PersistentObject getContractPurchaseOrder (long id) throws ServerArchipelException{
		// Purchase orders, their lines, reference weighings and their details are returned as a
		// new object holding only the ID, filled by the data-access load.
		ContractPurchaseOrder obj = new ContractPurchaseOrder(id);
		pdContractPurchaseOrder.load(obj);
		return obj;
	}

	@AbsTransactional(doCommit=true)
	public long addContractPurchaseOrder (ContractPurchaseOrder cpo) throws ServerArchipelException{
		// Creating and updating purchase orders goes through contractService. Deletion removes the
		// row directly by ID.
		return contractService.addContractPurchaseOrder(cpo);
	}

	@AbsTransactional(doCommit=true)
	public void updateContractPurchaseOrder (ContractPurchaseOrder cpo) throws ServerArchipelException{
		contractService.updateContractPurchaseOrder(cpo);
	}


	@AbsTransactional(doCommit=true)
	public void deleteContractPurchaseOrder(long id) throws ServerArchipelException{
		pdContractPurchaseOrder.remove(id);
	}


	@AbsTransactional(doCommit=true)
	public void updateContractPOInvLineTypeCollection(ArrayList parentIDs, ArrayList contractPOInvLineType) throws ServerArchipelException{
		String addSqlStatement = "insert into CONTRACTPOINVOICELINETYPE(CONTRACTPURCHASEORDER_ID, INVOICELINETYPE_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?)";
		String removeSqlStatement = "delete from CONTRACTPOINVOICELINETYPE where CONTRACTPURCHASEORDER_ID = ? and INVOICELINETYPE_ID = ? ";
		// The cast assumes the first parent ID is a Long. Any other type fails with
		// ClassCastException.
		pdInvoiceLineType.updateRelatedChildren(addSqlStatement, removeSqlStatement,
		                                        (Long) parentIDs.get(0), contractPOInvLineType);

	}

	public ArrayList loadContractPOInvLineTypeCollection(ArrayList parentIDs) throws ServerArchipelException{
		// only the first element of parentIDs is used: the id of the contract purchase order
		String loadSqlStatement = "select CONTRACTPURCHASEORDER_ID, INVOICELINETYPE_ID, SYSTEMUSER_ID, TIMESTAMP from CONTRACTPOINVOICELINETYPE where CONTRACTPURCHASEORDER_ID = ? ";
		// Loaded rows become instances of the named InvoiceLineType class.
		return pdInvoiceLineType.loadRelatedChildren(loadSqlStatement, (Long) parentIDs.get(0), "obvatia.bl.billing.InvoiceLineType");
	}

	public boolean existDifferentDefBUForCustLinkedToPO(long contractPurchaseOrderID) throws ServerArchipelException{
		return pdContractPurchaseOrder.existDifferentDefBUForCustLinkedToPO(contractPurchaseOrderID);

	}

	public PersistentObject getContractPurchaseOrderLine (long id) throws ServerArchipelException{
		ContractPurchaseOrderLine obj = new ContractPurchaseOrderLine(id);
		pdContractPurchaseOrderLine.load(obj);
		return obj;
	}

	@AbsTransactional(doCommit=true)
	public long addContractPurchaseOrderLine (ContractPurchaseOrderLine obj) throws ServerArchipelException{
		return pdContractPurchaseOrderLine.create(obj);
	}

	@AbsTransactional(doCommit=true)
	public void updateContractPurchaseOrderLine (ContractPurchaseOrderLine obj) throws ServerArchipelException{
		pdContractPurchaseOrderLine.store(obj);
	}

	@AbsTransactional(doCommit=true)
	public void deleteContractPurchaseOrderLine(long id) throws ServerArchipelException{
		pdContractPurchaseOrderLine.remove(id);
	}


	@AbsTransactional(doCommit=true)
	public void updatePLPDQtyCurrentYear(long plpdID, long qty) throws ServerArchipelException{
		// Writes one column directly, so qty is boxed to a Long for the generic column update.
		pdProductListPerDistributionPoint.updateColumn("PRODUCTLISTPERDISTRIBPOINT", "PLANNEDDELQTYCURRENTYEAR", plpdID, Long.valueOf(qty));


	}

	public boolean isPriceForVolume1(long prod_id, long size_id, long gpl_id, long gsp_id, int mode) throws ServerArchipelException{
		return pdGeneralSalesPrice.isPriceForVolume1(prod_id, size_id, gpl_id, gsp_id, mode);
	}

	public boolean hasGeneralPriceListWithVolumePricing(long cust_id, long prod_id, long size_id) throws ServerArchipelException{
		return pdGeneralPriceList.hasGeneralPriceListWithVolumePricing(cust_id, prod_id, size_id);
	}

	public int noOfCPSameCombinedTransportationNr(long custID, int combinedTransportationNr, long standarddeliveryID) throws ServerArchipelException {
		return pdStandardDelivery.noOfCPSameCombinedTransportationNr(custID, combinedTransportationNr, standarddeliveryID);
	}

	public ArrayList getAllReferenceWeighingPerCustomers(SelectionCriteria sc) throws ServerArchipelException{
		// Object caching is turned on in the transaction before the reference weighing collection
		// is loaded.
		Transaction.startCaching(CacheManager.OBJECTS);
		return pdReferenceWeighing.getCollection(sc);
	}

	public PersistentObject getReferenceWeighingPerCustomer(long id) throws ServerArchipelException {
		ReferenceWeighing obj = new ReferenceWeighing(id);
		pdReferenceWeighing.load(obj);
		return obj;
	}

	@AbsTransactional(doCommit=true)
	public long addReferenceWeighingPerCustomer (ReferenceWeighing obj) throws ServerArchipelException{
		return pdReferenceWeighing.create(obj);
	}

	@AbsTransactional(doCommit=true)
	public void updateReferenceWeighingPerCustomer (ReferenceWeighing obj) throws ServerArchipelException{
		pdReferenceWeighing.store(obj);
	}

	@AbsTransactional(doCommit=true)
	public void deleteReferenceWeighingPerCustomer (long id) throws ServerArchipelException{
		pdReferenceWeighing.remove (id);
	}

	@AbsTransactional(doCommit=true)
	public void deleteReferenceWeighingDetails (long id) throws ServerArchipelException{
		pdReferenceWeighingDetails.remove(id);
	}

	public PersistentObject getReferenceWeighingDetails (long id) throws ServerArchipelException {
		ReferenceWeighingDetails obj = new ReferenceWeighingDetails(id);
		pdReferenceWeighingDetails.load(obj);
		return obj;
	}

	@AbsTransactional(doCommit=true)
	public long addReferenceWeighingDetails (ReferenceWeighingDetails obj) throws ServerArchipelException{
		return pdReferenceWeighingDetails.create(obj);
	}

	@AbsTransactional(doCommit=true)
	public void updateReferenceWeighingDetails (ReferenceWeighingDetails obj) throws ServerArchipelException{
		pdReferenceWeighingDetails.store(obj);
	}

	public boolean existAnotherReferenceWeighingWithHigherDate(long customerID, long weighingCategoryID, long lWeighingDate, long referenceWeighingID) throws ServerArchipelException{

		// The weighing date arrives as a long and is converted to java.sql.Date before the lookup.
		Date weighingDate = ABSUtil.fromLongToDate(lWeighingDate);
		return pdReferenceWeighing.existAnotherReferenceWeighingWithHigherDate(customerID, weighingCategoryID, weighingDate, referenceWeighingID);
	}

	public double getPieceWeight(long productID, long sizeID) throws ServerArchipelException{
		return pdReferenceWeighingDetails.getPieceWeight(productID, sizeID);
	}

	// get product size without having a customerID
	public ProductSize getProductSize(long productID, long sizeDefinitionID) throws ServerArchipelException {
		// The product size is first found by product and size definition, then loaded in full. Its
		// state after the call depends on both steps.
		ProductSize ps = pdProductSize.getProductSize(productID,sizeDefinitionID);
		pdProductSize.load(ps);
		return ps;
	}
	/**
	 * Gets the general prices for the ratification dialog by price type, general price list and currency.
	 * @param priceType
	 * @param generalPriceListID
	 * @param currencyID
	 * @throws ServerArchipelException
	 */
	public List<DTOPriceRatification> getGeneralPricesForRatificationDialog(int priceType,
	        long generalPriceListID, long currencyID) throws ServerArchipelException {
		return pdGeneralPriceList.getGeneralPricesForRatificationDialog(priceType, generalPriceListID, currencyID);
	}

	@AbsTransactional(doCommit = true)
	public void confirmRatificationForGeneralPrices(List<DTOPriceRatification> prices)
	                                                                                 throws ServerArchipelException {
		pdGeneralPriceList.confirmRatification(prices);
	}

	@AbsTransactional(doCommit = true)
	public void deleteGeneralPricesForRatification(List<DTOPriceRatification> prices)
	                                                                                 throws ServerArchipelException {
		pdGeneralPriceList.deleteForRatification(prices);
	}
	/*
	 *  get General Discount for ratification dialog
	 */
	public List<DTOPriceRatification> getGeneralDiscountsForRatificationDialog(int priceType,
	        long generalPriceListID) throws ServerArchipelException {
		return pdGeneralDiscountList.getGeneralDiscountsForRatificationDialog(priceType,generalPriceListID);
	}

	@AbsTransactional(doCommit = true)
	public void confirmRatificationForGeneralDiscounts(List<DTOPriceRatification> prices)
	                                                                                     throws ServerArchipelException {
		pdGeneralDiscountList.confirmRatification(prices);
	}

	@AbsTransactional(doCommit = true)
	public void deleteGeneralDiscountsForRatification(List<DTOPriceRatification> prices)
	                                                                                    throws ServerArchipelException {
		pdGeneralDiscountList.deleteForRatification(prices);
	}
	/*
	 *  get Customer Prices for ratification dialog
	 */
	public List<DTOPriceRatification> getCustomerPricesForRatificationDialog(long customerID,
			                                                                 int priceType,
	                                                                         long currencyID) throws ServerArchipelException {

		return pdPriceListPerCustomer.getCustomerPricesForRatificationDialog(customerID, priceType, currencyID);

	}

	@AbsTransactional(doCommit = true)
	public void confirmRatificationForCustomerPrices(List<DTOPriceRatification> prices)
	                                                                                   throws ServerArchipelException {

		pdPriceListPerCustomer.confirmRatification(prices);

	}

	@AbsTransactional(doCommit = true)
	public void deleteCustomerPricesForRatification(List<DTOPriceRatification> prices)
	                                                                                  throws ServerArchipelException {

		pdPriceListPerCustomer.deleteForRatification(prices);

	}
	/*
	 *  get Customer Discounts for ratification dialog
	 */
	public List<DTOPriceRatification> getCustomerDiscountsForRatificationDialog(long customerID,
			                                                                     int priceType
	                                                                             ) throws ServerArchipelException {
		return pdDiscountListPerCustomer.getCustomerDiscountsForRatificationDialog(customerID, priceType);
	}

	@AbsTransactional(doCommit = true)
	public void confirmRatificationForCustomerDiscounts(List<DTOPriceRatification> prices)
	                                                                                      throws ServerArchipelException {
		pdDiscountListPerCustomer.confirmRatification(prices);
	}

	@AbsTransactional(doCommit = true)
	public void deleteCustomerDiscountsForRatification(List<DTOPriceRatification> prices)
	                                                                                     throws ServerArchipelException {
		pdDiscountListPerCustomer.deleteForRatification(prices);
	}

	public POUpdateInfo getPOUpdateInfo(long contractId) throws ServerArchipelException{
		return pdContract.getPOUpdateInfo(contractId);
	}

	public ArrayList<ContractCompliancy> getAllContractCompliancyForContract(long contractID) throws ServerArchipelException{
		// Selects the compliancies of one contract by contract_id. The numeric arguments 1 and 9
		// are passed on as SelectionCriteria expects them.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("contract_id", 1, Long.valueOf(contractID), 9);
		ArrayList<ContractCompliancy> list = pdContractCompliancy.getCollection(sc);

		// Fills in attribute and contract details for each compliancy so callers can read them
		// without further loads.
		for (ContractCompliancy cc : list) {
			pdContractAttribute.loadInfo(cc.getContractAttribute());
			pdContract.loadInfo(cc.getContract());
		}
		return list;

	}

	@AbsTransactional(doCommit = true)
	public void applyCompliancyTemplateToContract(long contractID, long compliancyTemplateID) throws ServerArchipelException{
		// Template lines are matched to the existing compliancies of this contract by contract
		// attribute ID. A matching compliancy takes the template's rule, and a template line with
		// no match becomes a new compliancy.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("contract_id", 1, Long.valueOf(contractID), 9);
		ArrayList<ContractCompliancy> existingCCList = pdContractCompliancy.getCollection(sc);

		ArrayList<CompliancyTemplateLine> ctlList = pdCompliancyTemplateLine.loadAll(compliancyTemplateID);

		boolean contractCompliancyUpdatedOrAdded = false;
		// Each template line is compared with every existing compliancy, so several compliancies
		// with the same attribute are all updated. The flag records whether any store or create
		// happened.
		for (Iterator iterator = ctlList.iterator(); iterator.hasNext();) {
			boolean ccFound = false;
			CompliancyTemplateLine ctl = (CompliancyTemplateLine) iterator.next();
			for (Iterator iterator2 = existingCCList.iterator(); iterator2.hasNext();) {
				ContractCompliancy contractCompliancy = (ContractCompliancy) iterator2.next();
				// IDs are compared as primitives with ==. This holds only while getID returns a
				// primitive long.
				if(contractCompliancy.getContractAttribute().getID() == ctl.getContractAttribute().getID()){
					contractCompliancy.setCompliancyRule(ctl.getCompliancyRule());
					pdContractCompliancy.store(contractCompliancy);
					ccFound = true;
					contractCompliancyUpdatedOrAdded = true;
				}
			}

			if(!ccFound) {
				ContractCompliancy cc = new ContractCompliancy();
				cc.setCompliancyRule(ctl.getCompliancyRule());
				cc.setContract(new Contract(contractID));
				cc.setContractAttribute(ctl.getContractAttribute());
				pdContractCompliancy.create(cc);
				contractCompliancyUpdatedOrAdded = true;
			}
		}

		// Compliancies whose attribute is absent from the template are removed only when nothing
		// was updated or added. A non-empty template always sets the flag, so removal runs only
		// for an empty template. Since that empty list matches nothing, it then deletes every
		// compliancy of the contract.
		if (!contractCompliancyUpdatedOrAdded) {
			for (Iterator iterator = existingCCList.iterator(); iterator.hasNext();) {
				ContractCompliancy cc =(ContractCompliancy) iterator.next();
				boolean ccFound = false;
				for (Iterator iterator2 = ctlList.iterator(); iterator2.hasNext();) {
					CompliancyTemplateLine ctl = (CompliancyTemplateLine) iterator2.next();
					if(cc.getContractAttribute().getID() == ctl.getContractAttribute().getID())
						ccFound = true;

				}
				if(!ccFound) {
					pdContractCompliancy.remove(cc.getID());
				}

			}
		}


		// The contract records the applied template ID in every case, including when the template
		// has no lines.
		pdContract.updateColumn("CONTRACT", "COMPLIANCYTEMPLATE_ID", contractID, Long.valueOf(compliancyTemplateID));

	}



	public ArrayList getContractInUseByCustomers (SelectionCriteria sc) throws ServerArchipelException{
		return pdContractCustomer.dynamicGetCollection(sc);
	}

	public boolean isSystemUserInMaintenanceGroup(long contractID, long systemUserID) throws ServerArchipelException {

		return pdContract.isSystemUserInMaintenanceGroup(contractID, systemUserID);
	}

}
