package obvatia.bl.garment;

import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

import org.springframework.stereotype.Service;

@Service
public class PriceAvgUpdates {

	public void updatePrices(ProxyCallbackProgressListener proxyCallbackProgressListener, long businessUnitID, boolean allSizes, boolean allGrades, String fromSizeCode, String toSizeCode, String fromGradeCode, String toGradeCode, String productCode, long productID, long currencyID, String actualValue, String actualQty, int stockType, String customer, long customerID, String oldPieceValue, double newPieceValue, long reasonCodeID, String remark, boolean canCommit) throws ServerArchipelException {
		throw new UnsupportedOperationException("PriceAvgUpdates.updatePrices");
	}
}
