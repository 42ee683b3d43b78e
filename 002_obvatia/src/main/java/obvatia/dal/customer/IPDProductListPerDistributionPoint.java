/*
 * Declares the data-access contract for ProductListPerDistributionPoint lines. It covers lookups
 * by distribution point, product, size and finishing method, sequence and count-sequence changes,
 * norm stock and delivery quantities, soil transfer, and web and report queries. It extends
 * IPersistenceDelegate rather than the child interface used for distribution points. Many methods
 * return a raw ArrayList, so callers cast elements themselves and the compiler cannot check them.
 * One changeCountSequenceForDistribPoint overload declares plain Exception while every other
 * method declares ServerArchipelException, so callers of that form must catch more broadly.
 */
package obvatia.dal.customer;

import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.webservice.LinenAssist.PrdU;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.la.LACountTransactionDTO;
import obvatia.dto.la.LAProductSeqChangesTransactionDTO;
import obvatia.dto.la.LAProductsPerDistributionPointDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;

public interface IPDProductListPerDistributionPoint extends IPersistenceDelegate<ProductListPerDistributionPoint> {

	/**
	 * Returns a raw ArrayList, so the element type is unchecked at compile time.
	 */
	public ArrayList getAllProductListPerDistributionPoint(long distributionPointID, boolean onlySaleProductActive) throws obvatia.exceptions.ServerArchipelException ;
	/**
	 * Returns an int, while getMaxCountSequence returns a short.
	 */
	public int getMaxSequenceForDistributionPoint(long distributionPointID) throws obvatia.exceptions.ServerArchipelException ;
	/**
	 * The day is a long here but an int dayID in getNormStockAmount and the stock-line methods.
	 */
	public int getTotalAmountForDay(PersistentObject theProductListPerDistributionPoint, long dayOfWeek) throws obvatia.exceptions.ServerArchipelException ;
	/**
	 * Returns the general PersistentObject type, so callers must cast to use it.
	 */
	public PersistentObject getNormStockForDipAndProduct(long dipID, long productID) throws obvatia.exceptions.ServerArchipelException ;
	/**
	 * Takes the same four keys as getPLPDPID; one returns the line object and the other only its
	 * long id.
	 */
	public ProductListPerDistributionPoint getLastPLPDP(long distributionPointID, long productID, long sizeID, long finisihingMethodID) throws obvatia.exceptions.ServerArchipelException ;
	public long getPLPDPID(long distributionPointID, long productID, long sizeID, long finisihingMethodID) throws obvatia.exceptions.ServerArchipelException ;
	/**
	 * Returns POUpdateInfo so callers can see what changed after two rows trade places; the three
	 * argument form also passes the web user's id.
	 */
	public POUpdateInfo swapRows(long plpdpID, long otherPlpdpID) throws obvatia.exceptions.ServerArchipelException ;
	public POUpdateInfo swapRows(long plpdpID, long otherPlpdpID, long webUserID) throws obvatia.exceptions.ServerArchipelException ;
	public ArrayList getAllPLPDP(long customerID,  long productID, long sizeDefinitionID, long finishingMethodID) throws obvatia.exceptions.ServerArchipelException ;
	/**
	 * There are three overloads: this one, one adding withStock, and one adding withStock,
	 * adminOnlyUserId and routeId; scope is an int array.
	 */
	public ArrayList getAllPLPDPForInternetOrder(long dipID, long webUserID, Date deliveryDate, boolean loadWebOrderLines, boolean onlyWithLines, int[] scope) throws obvatia.exceptions.ServerArchipelException ;
	public ArrayList getAllPLPDPForInternetOrder(long dipID, long webUserID, Date deliveryDate, boolean loadWebOrderLines, boolean onlyWithLines, int[] scope, boolean withStock) throws obvatia.exceptions.ServerArchipelException ;
	public ArrayList getAllPLPDPForInternetOrder(long dipID, long webUserID, Date deliveryDate, boolean loadWebOrderLines, boolean onlyWithLines, int[] scope, boolean withStock, long adminOnlyUserId, long routeId) throws obvatia.exceptions.ServerArchipelException ;
	public int getNormStockAmount(long dipID, long productID, long sizeID, long finishingID, int dayID) throws obvatia.exceptions.ServerArchipelException ;
	public int getNoOfDependentSDL(long plpdpID) throws obvatia.exceptions.ServerArchipelException ;
	/**
	 * The separator is passed as an int, not a String.
	 */
	public ArrayList getAllProductsForExportToEasyMobiDik(long customerID, int theSeperator) throws obvatia.exceptions.ServerArchipelException ;
	/**
	 * Keyed by distribution point, product, size and the old finishing method; the new finishing
	 * method's code, the old and new product list lines and the reason code travel with the change.
	 */
	public ArrayList changeFinishingMethod(long distributionPointID, long productID, long sizeID, long oldFinishingID, long newFinishingID, String newFinishingMethodCode, long sizeStarID, long oldProductListPerCustomerID, long newProductListPerCustomerID, long reasonCodeID) throws obvatia.exceptions.ServerArchipelException ;
	public ArrayList getLinesToRecordLostCustomer(long dipID, Date deliveryDate) throws obvatia.exceptions.ServerArchipelException;
	public boolean existsProductListPerDistributionPoint(long productID, long sizeID, long dipID) throws obvatia.exceptions.ServerArchipelException;
	/**
	 * Returns a short, narrower than the int from getMaxSequenceForDistributionPoint.
	 */
	public short getMaxCountSequence(long dipID) throws obvatia.exceptions.ServerArchipelException;
	public long getFirstFinishingMethod(long dipID, long productID, long chosenSizeID) throws ServerArchipelException;
	public ProductListPerDistributionPoint getProductListPerDistributionPointForImportOrdersTVNO(Date deliveryDate, long customerId,
			long dipID, long prodID) throws ServerArchipelException;
	public ArrayList getStockLines(long dipID, int dayID, long sItemID, boolean onlyPrimaryItems) throws ServerArchipelException;
	public boolean existsNormStockAmount(long dipID, int dayID) throws ServerArchipelException;
	public int getSeqPLPDP_PDA(long distributionPointID, long productID,long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException;
	/**
	 * This overload alone declares plain Exception and takes int sequences with a long object id.
	 */
	public void changeCountSequenceForDistribPoint(long pOID, int oldSequence, int newSequence, int oldCountSequence) throws Exception;
	public ArrayList getProdsForSoilCount(long dipID, long claimID, long transferRouteID, Date whenDate) throws ServerArchipelException;
	/**
	 * Takes seventeen positional parameters and returns an int; plpdpID is an int here though
	 * plpdpID is a long elsewhere, so a long id must be cast down to pass it.
	 */
	public int transferSoil(long customerId, long toCustomerId, long dispatchID, long receiveID, long productID, long sizeID,
			long finishingID, long truckID, int plpdpID, long branchProductID, int sequence, int oldSequence, int countSequence, int oldCountSequence,
			long partitionID, long listeningPointID, String theComment) throws ServerArchipelException;
	/**
	 * These overloads take the changes either as a PrdU array or as an ArrayList of
	 * LAProductSeqChangesTransactionDTO, with the same sequence and countSequence tail.
	 */
	public void changeCountSequenceForDistribPoint(PrdU[] prdUlist, int sequence, boolean countSequence) throws ServerArchipelException;
	/**
	 * This third overload takes the product and size as int while most other methods take them as
	 * long.
	 */
	public void changeCountSequenceForDistribPoint(long dipID, int prodID, int sizeID) throws ServerArchipelException;
	/**
	 * Returns void, so it yields no result to the caller.
	 */
	public void selectWithLockCountSequenceForDistribPoint(long dipID) throws ServerArchipelException;
	public ArrayList<ProductListPerDistributionPoint> getAllProductSequencesForWeb(long distributionPointId, long webUserLanguageId) throws obvatia.exceptions.ServerArchipelException ;
	public ArrayList getAllProductForLaudryOrder(long customerID, Date deliveryDate, long dipID) throws obvatia.exceptions.ServerArchipelException ;
	public ProductListPerDistributionPoint getProductListPerDistributionPointForLaudryOrder(long customerOrderLineID) throws obvatia.exceptions.ServerArchipelException ;
	public long getDepartmentFromPLPD(long theIdForSearchCriteria) throws obvatia.exceptions.ServerArchipelException ;
	/**
	 * Has the same parameter list and return type as getUnique below.
	 */
	public ProductListPerDistributionPoint getPLPD(long customerID, long departmentID, long productID, long sizeID) throws obvatia.exceptions.ServerArchipelException ;
	/**
	 * Mixes an int start day with a long second day and a long end value.
	 */
	public boolean existsStockCountScheduleAllocation(int thestartDay,	long newThestartDay, long theendSDL) throws obvatia.exceptions.ServerArchipelException ;
	public ArrayList<LAProductsPerDistributionPointDTO> getProductsPerDistributionPointLA(long distributionPointId) throws ServerArchipelException;
	public void loadSumOfOnSiteQty(final LACountTransactionDTO countTransactionDTO) throws ServerArchipelException;
	public ArrayList getPLPDCollectionForInventoryTab(SelectionCriteria selectionCriteria, long distributionPointID) throws ServerArchipelException;
	public ProductListPerDistributionPoint getProductListPerDistributionPointForInventory(long plpdpID) throws obvatia.exceptions.ServerArchipelException ;
	public void changeCountSequenceForDistribPoint(ArrayList<LAProductSeqChangesTransactionDTO> prdUlist, int sequence, boolean countSequence) throws ServerArchipelException;
	/**
	 * This method and getStandardDelQtyForPLPD share the same arguments and return an int
	 * quantity.
	 */
	public int getNormStockQtyForPLPD(long dipID, long deliveryMethodID) throws ServerArchipelException;
	public int getStandardDelQtyForPLPD(long dipID, long deliveryMethodID) throws ServerArchipelException;
	/**
	 * This method and the by-customer form return void and take a single id.
	 */
	public void updatePLPDForPlannedData (long standardDeliveryID) throws ServerArchipelException;
	public void updatePLPDForPlannedDataByCustomer (long customerId) throws ServerArchipelException;
	/**
	 * Seven of its ten filters are ArrayList<Long>, bracketed by a java.sql.Date range.
	 */
	public ArrayList<ProductListPerDistributionPoint> getPLPDForReportWebPlannedData(long webUserID, ArrayList<Long> customerIDs, Date fromDate, Date toDate, ArrayList<Long> costCenterIDs, ArrayList<Long> departmentIDs, ArrayList<Long> distributionPointIDs, ArrayList<Long> productGroupIDs, ArrayList<Long> productIDs, ArrayList<Long> activityIDs) throws ServerArchipelException;
	public ArrayList<ProductListPerDistributionPoint> loadAllForProductConversion(long dipId, long fromPlpdID, long productId, long sizeID, long finishingID) throws obvatia.exceptions.ServerArchipelException ;
	public ProductListPerDistributionPoint getUnique(long customerId, long departmentID, long productID, long sizeID)throws obvatia.exceptions.ServerArchipelException;
	public int getNoOfProductsNotAllocated(Date deliveryDate, long companyID, long customerID) throws ServerArchipelException;
	/**
	 * The billing and delivery percentages are passed as ints.
	 */
	public void updatePLPDForBillingAndDeliveryPercentage(long plpId, int bPct, int dPct) throws ServerArchipelException;
	/**
	 * This method and the next take a single line id and return the line object.
	 */
	public ProductListPerDistributionPoint loadOrderingMethodForPLPD(long plpId) throws ServerArchipelException;
	public ProductListPerDistributionPoint loadProductAndSizeForPLPD(long plpId) throws ServerArchipelException;
}
