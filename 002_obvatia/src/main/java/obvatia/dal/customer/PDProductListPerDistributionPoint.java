package obvatia.dal.customer;

import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.webservice.LinenAssist.PrdU;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.la.LACountTransactionDTO;
import obvatia.dto.la.LAProductSeqChangesTransactionDTO;
import obvatia.dto.la.LAProductsPerDistributionPointDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The products of the distribution points (PRODUCTLISTPERDISTRIBPOINT), each a line of the customer's product list,
 * with their norm stock and standard delivery amount per day of the week (PLPDAMOUNT). The members no job reaches yet
 * throw UnsupportedOperationException.
 */
@Repository
public class PDProductListPerDistributionPoint extends PersistenceDelegate<ProductListPerDistributionPoint> implements IPDProductListPerDistributionPoint {

	@Override
	public long create(PreparedStatement stmt, ProductListPerDistributionPoint po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.create");
	}

	@Override
	public void store(PreparedStatement stmt, ProductListPerDistributionPoint po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ProductListPerDistributionPoint po) throws Exception {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.loadInfo");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getCollection");
	}

	public ArrayList getAllProductListPerDistributionPoint(long distributionPointID, boolean onlySaleProductActive) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getAllProductListPerDistributionPoint");
	}

	public int getMaxSequenceForDistributionPoint(long distributionPointID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getMaxSequenceForDistributionPoint");
	}

	public int getTotalAmountForDay(PersistentObject theProductListPerDistributionPoint, long dayOfWeek) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getTotalAmountForDay");
	}

	public PersistentObject getNormStockForDipAndProduct(long dipID, long productID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getNormStockForDipAndProduct");
	}

	public ProductListPerDistributionPoint getLastPLPDP(long distributionPointID, long productID, long sizeID, long finisihingMethodID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getLastPLPDP");
	}

	public long getPLPDPID(long distributionPointID, long productID, long sizeID, long finisihingMethodID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getPLPDPID");
	}

	public POUpdateInfo swapRows(long firstID, long secondID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.swapRows");
	}

	public POUpdateInfo swapRows(long firstID, long secondID, long dipID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.swapRows");
	}

	public ArrayList getAllPLPDP(long departmentId, long customerId, long routeId, long webUser) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getAllPLPDP");
	}

	public ArrayList getAllPLPDPForInternetOrder(long dipID, long webUserID, Date deliveryDate, boolean loadWebOrderLines, boolean onlyWithLines, int[] scope) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getAllPLPDPForInternetOrder");
	}

	public ArrayList getAllPLPDPForInternetOrder(long dipID, long webUserID, Date deliveryDate, boolean loadWebOrderLines, boolean onlyWithLines, int[] scope, boolean withStock) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getAllPLPDPForInternetOrder");
	}

	public ArrayList getAllPLPDPForInternetOrder(long dipID, long webUserID, Date deliveryDate, boolean loadWebOrderLines, boolean onlyWithLines, int[] scope, boolean withStock, long adminOnlyUserId, long routeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getAllPLPDPForInternetOrder");
	}

	/**
	 * The norm stock of the product, size and finishing method at the distribution point on the day of the week (1
	 * Monday ... 7 Sunday); 0 when none is set.
	 */
	public int getNormStockAmount(long dipID, long productID, long sizeID, long finishingID, int dayID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select A.NORMSTOCK from PLPDAMOUNT A"
					+ " join PRODUCTLISTPERDISTRIBPOINT PLPD on PLPD.PRODUCTLISTPERDISTRIBPOINT_ID = A.PRODUCTLISTPERDISTRIBPOINT_ID"
					+ " join PRODUCTLISTPERCUSTOMER PLPC on PLPC.PRODUCTLISTPERCUSTOMER_ID = PLPD.PRODUCTLISTPERCUSTOMER_ID"
					+ " where PLPD.DISTRIBUTIONPOINT_ID = ? and PLPC.PRODUCT_ID = ? and PLPC.SIZEDEFINITION_ID = ? and PLPC.FINISHINGMETHOD_ID = ? and A.DAY_ID = ?");
			stmt.setLong(1, dipID);
			stmt.setLong(2, productID);
			stmt.setLong(3, sizeID);
			stmt.setLong(4, finishingID);
			stmt.setInt(5, dayID);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getInt(1) : 0;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	public int getNoOfDependentSDL(long theId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getNoOfDependentSDL");
	}

	public ArrayList getAllProductsForExportToEasyMobiDik(long customerID, int theSeperator) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getAllProductsForExportToEasyMobiDik");
	}

	public ArrayList changeFinishingMethod(long dipId, long productID, long sizeID, long oldFinishingID, long newFinishingID, String updateComment, long salesRepID, long partitionId, long adminOnlyUserId, long routeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.changeFinishingMethod");
	}

	public ArrayList getLinesToRecordLostCustomer(long dipID, Date deliveryDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getLinesToRecordLostCustomer");
	}

	public boolean existsProductListPerDistributionPoint(long dipID, long productID, long sizeID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.existsProductListPerDistributionPoint");
	}

	public short getMaxCountSequence(long dipID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getMaxCountSequence");
	}

	public long getFirstFinishingMethod(long dipID, long productID, long chosenSizeID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getFirstFinishingMethod");
	}

	public ProductListPerDistributionPoint getProductListPerDistributionPointForImportOrdersTVNO(Date deliveryDate, long customerId, long dipID, long prodID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getProductListPerDistributionPointForImportOrdersTVNO");
	}

	public ArrayList getStockLines(long dipID, int dayID, long sItemID, boolean onlyPrimaryItems) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getStockLines");
	}

	public boolean existsNormStockAmount(long dipID, int dayID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.existsNormStockAmount");
	}

	public int getSeqPLPDP_PDA(long customerId, long distributionPointID,long productID, long sizeID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getSeqPLPDP_PDA");
	}

	public void changeCountSequenceForDistribPoint(long pOID, int oldSequence, int newSequence, int oldCountSequence) throws Exception {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.changeCountSequenceForDistribPoint");
	}

	public ArrayList getProdsForSoilCount(long dipID, long claimID, long transferRouteID, Date whenDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getProdsForSoilCount");
	}

	public int transferSoil(long customerId, long toCustomerId, long dispatchID, long receiveID, long productID, long sizeID, long finishingID, long truckID, int plpdpID, long branchProductID, int sequence, int oldSequence, int countSequence, int oldCountSequence, long partitionID, long listeningPointID, String theComment) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.transferSoil");
	}

	public void changeCountSequenceForDistribPoint(PrdU[] prdUlist, int sequence, boolean countSequence) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.changeCountSequenceForDistribPoint");
	}

	public void changeCountSequenceForDistribPoint(long dipID, int prodID, int sizeID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.changeCountSequenceForDistribPoint");
	}

	public void selectWithLockCountSequenceForDistribPoint(long dipID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.selectWithLockCountSequenceForDistribPoint");
	}

	public ArrayList<ProductListPerDistributionPoint> getAllProductSequencesForWeb(long distributionPointId, long webUserId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getAllProductSequencesForWeb");
	}

	public ArrayList getAllProductForLaudryOrder(long customerID, Date deliveryDate, long dipID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getAllProductForLaudryOrder");
	}

	public ProductListPerDistributionPoint getProductListPerDistributionPointForLaudryOrder(long customerOrderLineID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getProductListPerDistributionPointForLaudryOrder");
	}

	public long getDepartmentFromPLPD(long theIdForSearchCriteria) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getDepartmentFromPLPD");
	}

	public ProductListPerDistributionPoint getPLPD(long customerID, long departmentID, long productID, long sizeID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getPLPD");
	}

	public boolean existsStockCountScheduleAllocation(int thestartDay, long newThestartDay, long theendSDL) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.existsStockCountScheduleAllocation");
	}

	public ArrayList<LAProductsPerDistributionPointDTO> getProductsPerDistributionPointLA(long distributionPointId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getProductsPerDistributionPointLA");
	}

	public void loadSumOfOnSiteQty(final LACountTransactionDTO countTransactionDTO) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.loadSumOfOnSiteQty");
	}

	public ArrayList getPLPDCollectionForInventoryTab(SelectionCriteria selectionCriteria, long branchproivlerDepartmentId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getPLPDCollectionForInventoryTab");
	}

	public ProductListPerDistributionPoint getProductListPerDistributionPointForInventory(long customerInvoiceID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getProductListPerDistributionPointForInventory");
	}

	public void changeCountSequenceForDistribPoint(ArrayList<LAProductSeqChangesTransactionDTO> prdUlist, int sequence, boolean countSequence) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.changeCountSequenceForDistribPoint");
	}

	public int getNormStockQtyForPLPD(long dipID, long deliveryMethodID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getNormStockQtyForPLPD");
	}

	public int getStandardDelQtyForPLPD(long dipID, long deliveryMethodID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getStandardDelQtyForPLPD");
	}

	public void updatePLPDForPlannedData(long departmentID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.updatePLPDForPlannedData");
	}

	public void updatePLPDForPlannedDataByCustomer(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.updatePLPDForPlannedDataByCustomer");
	}

	public ArrayList<ProductListPerDistributionPoint> getPLPDForReportWebPlannedData(long customerID, ArrayList<Long> departmentIDList, Date fromDate, Date toDate, ArrayList<Long> productIdList, ArrayList<Long> sizeIdList, ArrayList<Long> finishingIdList, ArrayList<Long> distrBranchIdList, ArrayList<Long> nationRegionIdList, ArrayList<Long> adminOnlyIdList) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getPLPDForReportWebPlannedData");
	}

	public ArrayList<ProductListPerDistributionPoint> loadAllForProductConversion(long dipId, long fromPlpdID, long productId, long sizeID, long finishingID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.loadAllForProductConversion");
	}

	public ProductListPerDistributionPoint getUnique(long customerId, long departmentID, long productID, long sizeID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getUnique");
	}

	public int getNoOfProductsNotAllocated(Date deliveryDate, long companyID, long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.getNoOfProductsNotAllocated");
	}

	public void updatePLPDForBillingAndDeliveryPercentage(long plpId, int bPct, int dPct) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.updatePLPDForBillingAndDeliveryPercentage");
	}

	public ProductListPerDistributionPoint loadOrderingMethodForPLPD(long plpId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.loadOrderingMethodForPLPD");
	}

	public ProductListPerDistributionPoint loadProductAndSizeForPLPD(long plpId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductListPerDistributionPoint.loadProductAndSizeForPLPD");
	}
}
