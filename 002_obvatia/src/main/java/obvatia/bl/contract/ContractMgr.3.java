package obvatia.bl.contract;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.FreeOfChargeAdjustment;
import obvatia.bl.customer.GainLostReason;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.product.Activity;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.contract.IPDContractsPerCustomer;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDFreeOfChargeAdjustment;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.customer.IPDResidualValueScheme;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.sql.Date;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ContractMgr extends GenericManager implements
		IContractMgr {

    /**
     * The data-access fields are transient, so they are not part of any serialized state of this
     * manager.
     */
    private transient IPDProductListPerCustomer pdProductListPerCustomer;
    private transient IPDResidualValueScheme pdResidualValueScheme;
    private transient IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
    private transient IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;
    private transient IPDContractsPerCustomer pdContractsPerCustomer;
    private transient IPDCustomer pdCustomer;
    private transient IPDProduct pdProduct;
    private transient IPDProductSize pdProductSize;
    private transient IPDSizeDefinition pdSizeDefinition;
    private transient IPDFreeOfChargeAdjustment pdFreeOfChargeAdjustment;
    
    private transient IPDWorkOrder pdWorkOrder;
    private transient IPDStatus pdStatus;
	
	/**
	 * Function that inserts a new 'ProductListPerCustomer' service. When
	 * 'createPgpcAndCustomerActivities' is set, the 'ProductGroupForProductComposition' and
	 * the customer 'Activities' are also created. If the new instance is flagged as the
	 * standard product, the standard flag is removed from the existing standard product.
	 * @param productListPerCustomer
	 * @param createPgpcAndCustomerActivities
	 * @return the newly created 'ProductListPerCustomer' ID
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public long addProductListPerCustomer(ProductListPerCustomer productListPerCustomer, 
			boolean createPgpcAndCustomerActivities) throws ServerArchipelException {
		long ID = 0;
		// The customer is loaded first so that its data is filled in before the product creates
		// the group and activities for it.
		if (createPgpcAndCustomerActivities) {
			pdCustomer.loadInfo(productListPerCustomer.getCustomer());
			pdProduct.createPgpcAndCustomerActivities(productListPerCustomer.getProduct(), productListPerCustomer.getCustomer());
		}
		// Only one standard product is kept per customer and product. Any existing standard row is
		// cleared before the new row is created, so the two are never both flagged at once.
		if (productListPerCustomer.getClientFilterStandardProductFm()==1) {
			long standardPLPCID = pdProductListPerCustomer.getExistingStandardProduct(productListPerCustomer.getCustomer().getID(),productListPerCustomer.getProduct().getID());
			if (standardPLPCID>0) pdProductListPerCustomer.removeStandardFromProduct(standardPLPCID); 
		}
		// The row is created only after the standard flag has been handled. The remote data
		// container receives the object only once the create call has returned without throwing.
		ID = pdProductListPerCustomer.create(productListPerCustomer);
        AppServer.addObjectInRemoteDataContainer("productListPerCustDataContainer", productListPerCustomer);
		return ID;
	}

	
	/**
	 * Function that updates a 'ProductListPerCustomer' instance
	 * @param obj
	 * @param updateUnderlyingSDLEndDate
	 * @param quitMat
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public void updateProductListPerCustomer(ProductListPerCustomer obj, 
			boolean updateUnderlyingSDLEndDate, boolean quitMat) throws ServerArchipelException {
		// The update, and whether the underlying end date is changed, are left to the contract
		// service within this committing transaction.
		contractService.updateProductListPerCustomer(obj, updateUnderlyingSDLEndDate, quitMat);
	}
	
	/**
	 * Functionality that retrieves the fixed rent quantity of the 'ProductListPerCustomer'
	 * contract matching the given customer, product, size and finishing method.
	 * @param ldate
	 * @param customerID
	 * @param productID
	 * @param sizeID
	 * @param finMethodID
	 * @param checkAlsoForDate
	 * @return
	 * @throws ServerArchipelException
	 */
	public int getFixedRentQuantity(long ldate, long customerID, long productID, long sizeID, 
			long finMethodID, boolean checkAlsoForDate) throws ServerArchipelException {
		// Dates arrive as longs and are converted through ABSUtil before reaching the data layer.
		// The same rule applies to every ldate parameter in this class.
		Date date = ABSUtil.fromLongToDate(ldate);
		return pdProductListPerCustomer.getFixedRentQuantity(date, customerID, productID, sizeID, finMethodID, checkAlsoForDate);
	}
	
	/**
	 * Functionality that deletes a 'ProductListPerCustomer' instance.
	 * @param id
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public void deleteProductListPerCustomer(long id) throws ServerArchipelException {
		// Deletion goes through the contract service, so any dependent handling happens there and
		// inside this transaction.
		contractService.deleteProductListPerCustomer(id);
	}
	
	/**
	 * Function that retrieves a 'ProductListPerCustomer' instance based on all its main features,
	 * along with its active prices.
	 * @param customerID
	 * @param productID
	 * @param sizeDefinitionID
	 * @param finishingMethodID
	 * @param ldate
	 * @param getDummy
	 * @return
	 * @throws ServerArchipelException
	 */
	public ProductListPerCustomer getProductListPerCustomerAndActivePrices(
			long customerID, long productID, long sizeDefinitionID, 
			long finishingMethodID, long ldate, boolean getDummy) throws ServerArchipelException {
		Date date = ABSUtil.fromLongToDate(ldate);
		return contractService.getProductListPerCustomerAndActivePrices(customerID, productID, sizeDefinitionID, finishingMethodID, date, getDummy);
	}
	
	/**
	 * Function that retrieves a 'ProductListPerCustomer' instance for replacement or renewal,
	 * loading its 'ResidualValueScheme' (when present) and its 'Size' data.
	 * @param customerID
	 * @param productID
	 * @param sizeDefinitionID
	 * @param finishingMethodID
	 * @param ldate
	 * @return
	 * @throws ServerArchipelException
	 */
	public ProductListPerCustomer getProductListPerCustomerForReplacementRenewal(
			long customerID, long productID, long sizeDefinitionID, 
			long finishingMethodID, long ldate) throws ServerArchipelException {
		Date date = ABSUtil.fromLongToDate(ldate);
		ProductListPerCustomer plpc = null;
		// This returns null when no matching contract exists on that date, and then nothing
		// further is loaded. The residual value scheme is optional, but the size definition is
		// always loaded for a found row.
		plpc = pdProductListPerCustomer.getProductListPerCustomer(date, customerID, productID, 
				sizeDefinitionID, finishingMethodID, -1, true, true, false, false);
		if (plpc!=null) {
			if (plpc.getResidualValueScheme()!=null) pdResidualValueScheme.loadInfo(plpc.getResidualValueScheme());
			pdSizeDefinition.loadInfo(plpc.getSizeDefinition());
		}
		return plpc;
	}
	
	/**
	 * Functionality that retrieves a basic 'ProductListPerCustomer' instance.
	 * @param customerID
	 * @param productID
	 * @param sizeDefinitionID
	 * @param finishingMethodID
	 * @param ldate
	 * @return
	 * @throws ServerArchipelException
	 */
	public ProductListPerCustomer getProductListPerCustomerSmallInfo(long customerID, long productID, 
			long sizeDefinitionID, long finishingMethodID, long ldate) throws ServerArchipelException {
		Date date = ABSUtil.fromLongToDate(ldate);
		return pdProductListPerCustomer.getProductListPerCustomer(date, customerID, productID, 
				sizeDefinitionID, finishingMethodID, -1, false, true);
	}
	
	/**
	 * Functionality that retrieves a 'ProductListPerCustomer' instance and sets its
	 * associated 'ProductSize' row as its size definition.
	 * @param customerID
	 * @param productID
	 * @param sizeDefinitionID
	 * @param finishingMethodID
	 * @param ldate
	 * @return
	 * @throws ServerArchipelException
	 */
	public ProductListPerCustomer getProductListPerCustomerAndProductSize(
			long customerID, long productID, long sizeDefinitionID, long finishingMethodID, 
			long ldate) throws ServerArchipelException {
		Date date = ABSUtil.fromLongToDate(ldate);
		ProductListPerCustomer plpc = null;
		plpc = pdProductListPerCustomer.getProductListPerCustomer(date, customerID, productID, sizeDefinitionID, finishingMethodID);
		if (plpc!=null) {
			// The size definition is replaced by the product-specific size row for this product
			// and size. Callers then see product size data rather than the general definition.
			plpc.setSizeDefinition(pdProductSize.getProductSize(productID, sizeDefinitionID));
		}
		return plpc;
	}
	
	/**
	 * Functionality that retrieves a 'ProductListPerCustomer' instance for residual value use.
	 * @param customerID
	 * @param productID
	 * @param sizeDefinitionID
	 * @param finishingMethodID
	 * @param ldate
	 * @return
	 * @throws ServerArchipelException
	 */
	public ProductListPerCustomer getProductListPerCustomerForResValue(
			long customerID, long productID, long sizeDefinitionID, 
			long finishingMethodID, long ldate) throws ServerArchipelException {
		Date date = ABSUtil.fromLongToDate(ldate);
		ProductListPerCustomer plpc = null;
		plpc = pdProductListPerCustomer.getProductListPerCustomerForResValue(date, customerID, productID, sizeDefinitionID, finishingMethodID);
		return plpc;
	}
	
	/**
	 * Functionality that retrieves a 'ProductListPerCustomer' instance for product issues,
	 * loading its 'ResidualValueScheme' info when present.
	 * @param customerID
	 * @param productID
	 * @param sizeDefinitionID
	 * @param finishingMethodID
	 * @param ldate
	 * @return
	 * @throws ServerArchipelException
	 */
	public ProductListPerCustomer getProductListPerCustomerForIssue(
			long customerID, long productID, long sizeDefinitionID, 
			long finishingMethodID, long ldate) throws ServerArchipelException {
		Date date = ABSUtil.fromLongToDate(ldate);
		ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomerForIssue(date, customerID, productID, sizeDefinitionID, finishingMethodID);
		// Null is returned unchanged when no contract matches. The scheme is loaded only when one
		// is attached.
		if (plpc!=null && plpc.getResidualValueScheme()!=null) {
			pdResidualValueScheme.loadInfo(plpc.getResidualValueScheme());
		}
		return plpc;
	}
	
	/**
	 * Function that indicates if a certain 'ProductListPerCustomer' contract is for 
	 * a Charged Product for a specified season or not. 
	 * @param ldate
	 * @param customerID
	 * @param productID
	 * @param sizeDefinitionID
	 * @param finishingMethodID
	 * @param weekNo
	 * @return
	 * @throws ServerArchipelException
	 */
	public boolean isProductInActiveSeasonChargedWashings(long ldate, long customerID, long productID, 
			long sizeDefinitionID, long finishingMethodID, int weekNo) throws ServerArchipelException {
		Date date = ABSUtil.fromLongToDate(ldate);
		return pdProductListPerCustomer.isProductInActiveSeasonChargedWashings(date, customerID, productID, 
				sizeDefinitionID, finishingMethodID, weekNo);
	}
	
	/**
	 * Returns a customer's next delivery date, starting from the given date.
	 * @param date
	 * @param customerID
	 * @param departmentID
	 * @param typeOfMerchandise
	 * @param checkNonBusinessDays
	 * @param lookForStopMovedin
	 * @param addNrDays
	 * @param deliveryPointID
	 * @return
	 * @throws ServerArchipelException
	 */
	public long getNextDeliveryDate(long date, long customerID,  long departmentID,  
				int  typeOfMerchandise, boolean checkNonBusinessDays, 
				boolean  lookForStopMovedin, long addNrDays, long deliveryPointID) throws ServerArchipelException {
		// The date crosses the interface as a long. It is turned into a Date for the lookup and
		// back into a long for the result.
		Date nextDeliveryDate = contractService.getNextDeliveryDateWithinTrans(
				ABSUtil.fromLongToDate(date), customerID, departmentID, typeOfMerchandise, 
				checkNonBusinessDays, lookForStopMovedin, addNrDays, deliveryPointID);
		return ABSUtil.fromDateToLong(nextDeliveryDate);
	}
	
	/**
	  	Returns the RouteStop of the next delivery for the given customer
	  	
	  	@param checkNonBusinessDays flag whether to check non business days
	  		of the delivery point
	  */
	public RouteStop getNextRouteStopForCustomer(long date, long customerID,
			long departmentID, int typeOfMerchandise,
			boolean checkNonBusinessDays, long deliveryPointID) throws ServerArchipelException{
		// The delivery scheme procedures bean is looked up from Main on each call instead of being
		// held as a field.
		DeliverySchemeProcedures deliverySchemesProcedures = (DeliverySchemeProcedures)Main.getBean(DeliverySchemeProcedures.class);
		return deliverySchemesProcedures.getNextRouteStopForCustomer(
				ABSUtil.fromLongToDate(date), customerID, departmentID,
				typeOfMerchandise, checkNonBusinessDays, deliveryPointID);
	}
	
	/**
	 * Functionality that retrieves a 'RentalQuantityAdjustment' based on its ID
	 * parameter. If needed it also retrieves the associated 'MountingOrder'
	 * @param id
	 * @return
	 * @throws ServerArchipelException
	 */
	public PersistentObject getRentalQuantityAdjustment(long id) throws ServerArchipelException {
		// A new instance carrying only the ID is filled in by the load call. The same instance is
		// returned, not a fresh copy.
		RentalQuantityAdjustment rqa = new RentalQuantityAdjustment();
		rqa.setID(id);
		pdRentalQuantityAdjustment.load(rqa);
		// A rental quantity adjustment may have no mounting order. The status is loaded after the
		// work order because its reference is taken from the loaded order.
		if (rqa.getMountingOrder()!=null) {
			pdWorkOrder.load(rqa.getMountingOrder());
			pdStatus.load(rqa.getMountingOrder().getStatus());
		}
		return rqa;
	}
	
	/**
	 * Functionality that inserts a new 'RentalQuantityAdjustment'.
	 * @param obj
	 * @param routeAssistantTransaction_ID
	 * @return the newly inserted row ID
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public long addRentalQuantityAdjustment(PersistentObject obj, long routeAssistantTransaction_ID) throws ServerArchipelException {
		// The route assistant transaction ID is passed through unchanged. The service returns the
		// new row ID.
		return contractService.addRentalQuantityAdjustment(obj, routeAssistantTransaction_ID);
	}
	
	/**
	 * Functionality that retrieves a 'FreeOfChargeAdjustment' row from the DB based on
	 * its ID parameter.
	 * @param id
	 * @return
	 * @throws ServerArchipelException
	 */
	public PersistentObject getFreeOfChargeAdjustment(long id) throws ServerArchipelException {
		// As with rental adjustments, an instance carrying only the ID is filled in by load and
		// then returned.
		FreeOfChargeAdjustment fca = new FreeOfChargeAdjustment();
		fca.setID(id);
		pdFreeOfChargeAdjustment.load(fca);
		return fca;
	}
	
	/**
	 * Functionality that retrieves arraylist of all 'ProductListPerDistributionPoint' rows for a
	 * provided 'ProductListPerCustomer'
	 * @param customerID
	 * @param productID
	 * @param sizeDefinitionID
	 * @param finishingMethodID
	 * @return
	 * @throws ServerArchipelException
	 */
	public ArrayList getAllPLPDPForPLPC(long customerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		return pdProductListPerDistributionPoint.getAllPLPDP(customerID, productID, sizeDefinitionID, finishingMethodID);
	}
	
	/**
	 * Functionality that swaps the count sequences of two
	 * 'ProductListPerDistributionPoint' rows
	 * @param plpdpID1
	 * @param plpdpID2
	 * @return
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public POUpdateInfo swapPLPDPCountSequences(long plpdpID1, long plpdpID2) throws ServerArchipelException {
		// Both count sequences change within one committed transaction. The result describes the
		// updated rows.
		return pdProductListPerDistributionPoint.swapRows(plpdpID1, plpdpID2);
	}
	
	/**
	 * Functionality that brings the 'ProductListPerDistributionPoint' rows from their
	 * original order into the new order by swapping rows one pair at a time.
	 * @param originalPlpdpIdOrder
	 * @param newPlpdpIdOrder
	 * @param webUserId
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public void swapPLPDPCountSequencesForWeb(long[] originalPlpdpIdOrder, long[] newPlpdpIdOrder,
			long webUserId)	throws ServerArchipelException {
		// A null or empty original order does nothing. newPlpdpIdOrder must hold at least as many
		// entries as originalPlpdpIdOrder, and both arrays must hold the same set of distinct IDs.
		// originalPlpdpIdOrder is changed in place, so the caller's array ends up in the new
		// order.
		if (originalPlpdpIdOrder!=null && originalPlpdpIdOrder.length>0) {
			// This works like a selection sort. Position i is settled by swapping the row that is
			// there with the row wanted there, so each pass makes at most one DB swap. Example:
			// original [A,B,C], new [C,A,B]. At i=0, A and C are swapped, giving [C,B,A]. At i=1,
			// B and A are swapped, giving [C,A,B]. At i=2 nothing changes. That is two swaps in
			// total.
			for (int i=0; i<originalPlpdpIdOrder.length; i++) {
				long plpdpId1 = originalPlpdpIdOrder[i];
				long plpdpId2 = newPlpdpIdOrder[i];
				// Positions that already match are skipped, so an unchanged order never touches
				// the DB.
				if (plpdpId1!=plpdpId2) {
					pdProductListPerDistributionPoint.swapRows(plpdpId1, plpdpId2, webUserId);
					//find where plpdpId2 is in the original ID order and put plpdpId1 there
					int idx = -1;
					// The search must run before the array is written at i, because plpdpId2 can
					// only be found while it still sits at its old index. If plpdpId2 is absent
					// from the original order, idx stays -1 and the write at line 406 throws.
					for (int j=0; j<originalPlpdpIdOrder.length; j++) {
						if (originalPlpdpIdOrder[j] == plpdpId2) {
							idx = j;
							break;
						}
					}
					// These two writes mirror the swap just made in the DB. That keeps the array
					// matching the stored count sequences for the positions not yet visited.
					originalPlpdpIdOrder[i] = plpdpId2;
					originalPlpdpIdOrder[idx] = plpdpId1;
				}
			}
		}
	}
	
	/**
	 * Function that retrieves all contracts for a given customer
	 * @param customerID
	 * @return
	 * @throws ServerArchipelException
	 */
	public ArrayList getAllContractsPerCustomers(long customerID) throws ServerArchipelException {
		return pdContractsPerCustomer.loadAll(customerID);
	}
	
	/**
	 * Function that retrieves the active contract for a given customer on a 
	 * specified date.
	 * @param customerID
	 * @param lDate
	 * @return
	 * @throws ServerArchipelException
	 */
	public PersistentObject getActiveContract(long customerID, long lDate) throws ServerArchipelException {
		// The active contract is looked up as of this date, so a different date can yield a
		// different contract.
		Date dDate = ABSUtil.fromLongToDate(lDate);
		return pdContractsPerCustomer.getActiveContract(customerID, dDate);
	}
	
	/**
	 * Function that records lost business for a customer
	 * @param pl
	 * @param customer
	 * @param lostCompleteCustomer
	 * @param activity
	 * @param linactiveDate
	 * @param lostReason
	 * @param competitor
	 * @param markAllWearersAsInactive
	 * @param flagStartDate
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public void recordLostBusiness(CallbackObject pl, Customer customer, boolean lostCompleteCustomer, 
			Activity activity, long linactiveDate, GainLostReason lostReason, Competitor competitor,
			boolean markAllWearersAsInactive, long flagStartDate) throws ServerArchipelException {
		// All lost-business handling, including marking wearers inactive, runs in the service
		// inside this committing transaction.
		contractService.recordLostBusiness(pl, customer, lostCompleteCustomer, activity, 
				linactiveDate, lostReason, competitor, markAllWearersAsInactive, flagStartDate);
	}

	
}
