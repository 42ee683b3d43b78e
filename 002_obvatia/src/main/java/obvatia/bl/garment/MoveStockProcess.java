package obvatia.bl.garment;

import obvatia.bl.HelperService;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.dal.garment.IPDStockQuantity;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

import java.util.ArrayList;

import org.springframework.stereotype.Service;

/**
 * Moves stock between the locations of a stock room: the non-unique quantities given (stock quantity rows of the
 * location moved from, each with the quantity to move) go onto the same grade reservation at the location moved
 * to. A test run counts what would move and stores nothing; a final run commits.
 */
@Service
public class MoveStockProcess {

	private IPDStockQuantity pdStockQuantity;

	public Object moveCWSStock(CallbackObject callbackObject, long fromStockRoomLocationID, boolean moveCompletely, String minProductCode, String maxProductCode,
			String minSizeCode, String maxSizeCode, int stockGradeType, int stockType, boolean stockCustomerRelated, boolean stockCustomerOwned, boolean bGeneralStock,
			long stockRelatedCustomerID, long toLocationTypeID, long toStockRoomLocationID, boolean overflowLocation, boolean changeGrade, QualityGrade qualityGrade,
			long reasonCodeID, boolean testRun, ArrayList uniqueItemsIDs, ArrayList nonUniqueItems, boolean isFromLocTypeService, boolean isToLocTypeService,
			boolean calledFromCheckInMonitor) throws ServerArchipelException {
		if (uniqueItemsIDs != null && !uniqueItemsIDs.isEmpty()) {
			throw new UnsupportedOperationException("MoveStockProcess.moveCWSStock of unique items");
		}
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(callbackObject);
		int moved = 0;
		try {
			proxyPL.startProcess();
			if (nonUniqueItems != null) {
				proxyPL.setNoOfUnitsBar(nonUniqueItems.size());
				for (Object item : nonUniqueItems) {
					StockQuantity toMove = (StockQuantity) item;
					StockQuantity from = new StockQuantity(toMove.getID());
					pdStockQuantity.load(from);
					int quantity = moveCompletely ? from.getQtyNonUnique() : Math.min(toMove.getQtyNonUnique(), from.getQtyNonUnique());
					from.setQtyNonUnique(from.getQtyNonUnique() - quantity);
					pdStockQuantity.store(from);
					long toID;
					try {
						toID = HelperService.getIDByCode("STOCKQUANTITY", "STOCKQUANTITY_ID", "STOCKRESERVATIONPERGRADE_ID", from.getStockReservationPerGrade().getID(),
								"STOCKROOMLOCATION_ID", toStockRoomLocationID);
					} catch (Exception ex) {
						toID = -1;
					}
					StockQuantity to = new StockQuantity(toID);
					if (toID > 0) {
						pdStockQuantity.load(to);
						to.setQtyNonUnique(to.getQtyNonUnique() + quantity);
						pdStockQuantity.store(to);
					} else {
						to.setStockReservationPerGrade(from.getStockReservationPerGrade());
						to.setStockRoomLocation(new StockRoomLocation(toStockRoomLocationID));
						to.setQtyNonUnique(quantity);
						pdStockQuantity.create(to);
					}
					moved += quantity;
					proxyPL.incrementBar();
				}
			}
			if (testRun) {
				Transaction.rollback();
			} else {
				Transaction.commit();
			}
		} finally {
			proxyPL.endProcess(AppServer.getCurrentSession());
		}
		return Integer.valueOf(moved);
	}

	public Object moveStock(CallbackObject callbackObject, long minStockRoom, long maxStockRoom, long minStockLoc, long maxStockLoc, String minProduct, String maxProduct, String minSize, String maxSize, int stockType, int stockCondition, boolean stockCustRel, boolean stockCustOwn, long stockCustNo, boolean useOverflow, boolean newRelStock, boolean newOwnStock, boolean newGenStock, long newCustNo, long reasonCodeID, boolean doTestRun) throws ServerArchipelException {
		throw new UnsupportedOperationException("MoveStockProcess.moveStock");
	}

	public ArrayList moveStockQuickScan(CallbackObject callbackObject, long fromStockRoomLocationID, long reasonCodeID, ArrayList uniqueItemsIDs, boolean isFromLocTypeService) throws ServerArchipelException {
		throw new UnsupportedOperationException("MoveStockProcess.moveStockQuickScan");
	}
}
