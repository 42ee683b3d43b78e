package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.uhf.StackCheckProperties;
import obvatia.dto.multiread.MultiReadDTO;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * What the client asks of the scan manager (through the remote bridge).
 */
public interface IScanMgr {

	MultiReadScanBatch createMultiReadScanBatch() throws ServerArchipelException;

	String existsCustomerOwnedOrLeaseItemsInCirculation(long toBeRemovedCustID) throws ServerArchipelException;

	boolean existsUniqueItem(long id, String iDCode, boolean flag) throws ServerArchipelException;

	ArrayList<Object> getMultiReadBatchContents(long iD) throws ServerArchipelException;

	/** The stack check settings of the workstation, or null when it has none. */
	StackCheckProperties getStackCheckProperties(long workstationID) throws ServerArchipelException;

	long getNoOfItemsForReplacementFlag(long iD) throws ServerArchipelException;

	long getNoOfUniqueItemNonPoolForBothReplacementFlag(long iD, boolean flag, boolean flag2) throws ServerArchipelException;

	int getNoOfUniqueItemNonPoolForFlag(long iD, int value, boolean flag) throws ServerArchipelException;

	long getNoOfUniqueItemNonPool_ChargedForLoss(long iD) throws ServerArchipelException;

	int getNoOfUniqueItemsCustomerOwned(long iD, boolean flag) throws ServerArchipelException;

	ProductListPerCustomer getProductListPerCustomer(Date validDate, long customerID, long productID, long sizeId, long finishingMethodId) throws ServerArchipelException;

	ProductListPerCustomer getProductListPerCustomer(Date validDate, long customerID, long productID, long sizeID, long finishingMethodID, int sdpID, boolean getResidualValueScheme, boolean loanRestPrice, boolean firstOnly, boolean updateImageCare, boolean dontUseClientID) throws ServerArchipelException;

	PersistentObject getUniqueItemForLossCharge(long lossChargeLineID) throws ServerArchipelException;

	int getVirtualNumberMultiRead(long id) throws ServerArchipelException;

	void processMultiRead(MultiReadDTO multiReadDTO) throws ServerArchipelException;

	void updateFinishingMethodForWearerInv(long wearerEmplID, long wearerInvID, long productID, long oldSizeDefID, long sizeDefinitionID, long oldFinishingMethodID, long newFinisingMethodID, long id7, long id8, boolean bUpdUI) throws ServerArchipelException;

	void updateNoChargeLoss(long buID) throws ServerArchipelException;

	void updateStatusForAttendedUhfReaderConfiguration(long iD, int status) throws ServerArchipelException;

	ArrayList<IMultiReadBatchContents> validateMultiRead(MultiReadDTO multiReadDTO) throws ServerArchipelException;
}
