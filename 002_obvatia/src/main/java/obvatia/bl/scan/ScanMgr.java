package obvatia.bl.scan;

import obvatia.bl.GenericManager;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFixedInfo;
import obvatia.dto.multiread.MultiReadDTO;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

import org.springframework.stereotype.Service;

/**
 * The scan manager that the client calls through the remote bridge: each call is handed to the delegate that holds the data.
 */
@Service
@AbsTransactional
public class ScanMgr extends GenericManager implements IScanMgr {

	private transient IPDProductListPerCustomer pdProductListPerCustomer;
	private transient IPDUniqueItem pdUniqueItem;
	private transient IPDUniqueItemFixedInfo pdUniqueItemFixedInfo;

	public MultiReadScanBatch createMultiReadScanBatch() throws ServerArchipelException {
		throw new UnsupportedOperationException("ScanMgr.createMultiReadScanBatch is not written yet");
	}

	public String existsCustomerOwnedOrLeaseItemsInCirculation(long toBeRemovedCustID) throws ServerArchipelException {
		return pdUniqueItem.existsCustomerOwnedOrLeaseItemsInCirculation(toBeRemovedCustID);
	}

	public boolean existsUniqueItem(long id, String text, boolean flag) throws ServerArchipelException {
		throw new UnsupportedOperationException("ScanMgr.existsUniqueItem is not written yet");
	}

	public ArrayList<Object> getMultiReadBatchContents(long id) throws ServerArchipelException {
		throw new UnsupportedOperationException("ScanMgr.getMultiReadBatchContents is not written yet");
	}

	public long getNoOfItemsForReplacementFlag(long id) throws ServerArchipelException {
		throw new UnsupportedOperationException("ScanMgr.getNoOfItemsForReplacementFlag is not written yet");
	}

	public long getNoOfUniqueItemNonPoolForBothReplacementFlag(long id, boolean flag, boolean flag2) throws ServerArchipelException {
		throw new UnsupportedOperationException("ScanMgr.getNoOfUniqueItemNonPoolForBothReplacementFlag is not written yet");
	}

	public int getNoOfUniqueItemNonPoolForFlag(long id, int value, boolean flag) throws ServerArchipelException {
		throw new UnsupportedOperationException("ScanMgr.getNoOfUniqueItemNonPoolForFlag is not written yet");
	}

	public long getNoOfUniqueItemNonPool_ChargedForLoss(long id) throws ServerArchipelException {
		throw new UnsupportedOperationException("ScanMgr.getNoOfUniqueItemNonPool_ChargedForLoss is not written yet");
	}

	public int getNoOfUniqueItemsCustomerOwned(long id, boolean flag) throws ServerArchipelException {
		throw new UnsupportedOperationException("ScanMgr.getNoOfUniqueItemsCustomerOwned is not written yet");
	}

	public ProductListPerCustomer getProductListPerCustomer(Date validDate, long customerID, long productID, long sizeId, long finishingMethodId) throws ServerArchipelException {
		return pdProductListPerCustomer.getProductListPerCustomer(validDate, customerID, productID, sizeId, finishingMethodId);
	}

	public ProductListPerCustomer getProductListPerCustomer(Date validDate, long customerID, long productID, long sizeID, long finishingMethodID, int sdpID, boolean getResidualValueScheme, boolean loanRestPrice, boolean firstOnly, boolean updateImageCare, boolean dontUseClientID) throws ServerArchipelException {
		return pdProductListPerCustomer.getProductListPerCustomer(validDate, customerID, productID, sizeID, finishingMethodID, sdpID, getResidualValueScheme, loanRestPrice, firstOnly, updateImageCare, dontUseClientID);
	}

	public PersistentObject getUniqueItemForLossCharge(long lossChargeLineID) throws ServerArchipelException {
		return pdUniqueItemFixedInfo.getUniqueItemForLossCharge(lossChargeLineID);
	}

	public int getVirtualNumberMultiRead(long id) throws ServerArchipelException {
		throw new UnsupportedOperationException("ScanMgr.getVirtualNumberMultiRead is not written yet");
	}

	public void processMultiRead(MultiReadDTO multiReadDTO) throws ServerArchipelException {
		throw new UnsupportedOperationException("ScanMgr.processMultiRead is not written yet");
	}

	public void updateFinishingMethodForWearerInv(long id, long id1, long id2, long id3, long id4, long id5, long id6, long id7, long id8, boolean flag) throws ServerArchipelException {
		throw new UnsupportedOperationException("ScanMgr.updateFinishingMethodForWearerInv is not written yet");
	}

	public void updateNoChargeLoss(long buID) throws ServerArchipelException {
		pdUniqueItem.updateNoChargeLoss(buID);
	}

	public void updateStatusForAttendedUhfReaderConfiguration(long id, int value) throws ServerArchipelException {
		throw new UnsupportedOperationException("ScanMgr.updateStatusForAttendedUhfReaderConfiguration is not written yet");
	}

	public Object validateMultiRead(MultiReadDTO multiReadDTO) throws ServerArchipelException {
		throw new UnsupportedOperationException("ScanMgr.validateMultiRead is not written yet");
	}
}
