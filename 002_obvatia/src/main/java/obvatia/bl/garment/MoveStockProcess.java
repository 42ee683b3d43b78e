package obvatia.bl.garment;

import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

import org.springframework.stereotype.Service;

@Service
public class MoveStockProcess {

	public Object moveCWSStock(CallbackObject callbackObject, long fromStockRoomLocationID, boolean moveCompletely, String minProductCode, String maxProductCode, String minSizeCode, String maxSizeCode, int stockGradeType, int stockType, boolean stockCustomerRelated, boolean stockCustomerOwned, boolean bGeneralStock, long stockRelatedCustomerID, long toLocationTypeID, long toStockRoomLocationID, boolean overflowLocation, boolean changeGrade, QualityGrade qualityGrade, long reasonCodeID, boolean testRun, ArrayList uniqueItemsIDs, ArrayList nonUniqueItems, boolean isFromLocTypeService, boolean isToLocTypeService, boolean calledFromCheckInMonitor) throws ServerArchipelException {
		throw new UnsupportedOperationException("MoveStockProcess.moveCWSStock is not written yet");
	}

	public Object moveStock(CallbackObject callbackObject, long minStockRoom, long maxStockRoom, long minStockLoc, long maxStockLoc, String minProduct, String maxProduct, String minSize, String maxSize, int stockType, int stockCondition, boolean stockCustRel, boolean stockCustOwn, long stockCustNo, boolean useOverflow, boolean newRelStock, boolean newOwnStock, boolean newGenStock, long newCustNo, long reasonCodeID, boolean doTestRun) throws ServerArchipelException {
		throw new UnsupportedOperationException("MoveStockProcess.moveStock is not written yet");
	}

	public ArrayList moveStockQuickScan(CallbackObject callbackObject, long fromStockRoomLocationID, long reasonCodeID, ArrayList uniqueItemsIDs, boolean isFromLocTypeService) throws ServerArchipelException {
		throw new UnsupportedOperationException("MoveStockProcess.moveStockQuickScan is not written yet");
	}
}
