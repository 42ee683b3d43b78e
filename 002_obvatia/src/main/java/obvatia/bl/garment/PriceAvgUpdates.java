/*
 * Fetches every stock value of the product for the given owner, stock type and size and grade
 * ranges. For each one whose stock room is managed by the given business unit, it writes one
 * correction row. The progress listener is optional, and the commit is left to the caller unless
 * canCommit is set.
 */
package obvatia.bl.garment;

import obvatia.bl.HelperService;
import obvatia.bl.customer.Currency;
import obvatia.dal.Transaction;
import obvatia.dal.garment.IPDStockValueAvgpp;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Service;

/**
 * Sets a new average piece value on the stock of a product: each actual stock value (STOCKVALUEAVGPP) of the
 * product in the stock rooms of the business unit, of the sizes, grades and owner asked, is followed by a correction
 * that keeps its stock quantity at the new value, with the reason and remark.
 */
@Service
public class PriceAvgUpdates {

	/** The stock value transaction type of a correction. */
	private static final int CORRECTION_TRANSACTION_TYPE = 3;

	private IPDStockValueAvgpp pdStockValueAvgpp;

	public void updatePrices(ProxyCallbackProgressListener proxyCallbackProgressListener, long businessUnitID, boolean allSizes, boolean allGrades, String fromSizeCode, String toSizeCode, String fromGradeCode, String toGradeCode, String productCode, long productID, long currencyID, String actualValue, String actualQty, int stockType, String customer, long customerID, String oldPieceValue, double newPieceValue, long reasonCodeID, String remark, boolean canCommit) throws ServerArchipelException {
		ArrayList values = pdStockValueAvgpp.getAllStockroomsStockValueAvgpp(productID, customerID, stockType, allSizes, allGrades, fromSizeCode, toSizeCode,
				fromGradeCode, toGradeCode);
		if (proxyCallbackProgressListener != null) {
			// The bar counts every fetched value, including those in other business units' stock
			// rooms, and each is incremented below whether or not a correction is written, so the
			// bar ends full.
			proxyCallbackProgressListener.setNoOfUnitsBar(values.size());
		}
		for (Object element : values) {
			StockValueAvgpp actual = (StockValueAvgpp) element;
			// Looks up the managing business unit of the value's stock room by its id; values
			// whose lookup gives another unit are skipped.
			if (HelperService.getIDByCode("STOCKROOM", "STOCKROOM_ID", "MANAGEDBYBU_ID", Long.valueOf(actual.getStockRoom().getID())) == businessUnitID) {
				StockValueAvgpp correction = new StockValueAvgpp();
				correction.setStockRoom(actual.getStockRoom());
				correction.setProductLink(actual.getProductLink());
				correction.setSizeDefinitionLink(actual.getSizeDefinitionLink());
				correction.setQualityGrade(actual.getQualityGrade());
				correction.setCustomerOwned(actual.isCustomerOwned());
				correction.setCustomerLink(actual.getCustomerLink());
				correction.setTransactionDate(new Timestamp(System.currentTimeMillis()));
				correction.setTransactionType(CORRECTION_TRANSACTION_TYPE);
				// Previous and new stock quantity are both the current one, so the correction
				// changes only the price. Example: 12 pieces at 4.50 with newPieceValue 5.00 give
				// prev qty 12, qty 12, prev price 4.50 and price 5.00.
				correction.setPrevStockQty(actual.getActualStockQuantity());
				correction.setActualStockQuantity(actual.getActualStockQuantity());
				correction.setPrevAvgPurchasePrice(actual.getAvgPurchasePrice());
				correction.setAvgPurchasePrice(newPieceValue);
				correction.setPieceValue(newPieceValue);
				// A currency id above 0 replaces the currency, while 0 or less keeps the value's
				// own currency. A reason code id of 0 or less leaves the reason code null.
				correction.setStockValueCurrency(currencyID > 0 ? new Currency(currencyID) : actual.getStockValueCurrency());
				correction.setReasonCode(reasonCodeID > 0 ? new ReasonCode(reasonCodeID) : null);
				correction.setRemark(remark);
				pdStockValueAvgpp.create(correction);
			}
			if (proxyCallbackProgressListener != null) {
				proxyCallbackProgressListener.incrementBar();
			}
		}
		// Without canCommit the new rows stay in the open transaction for the caller to settle.
		if (canCommit) {
			Transaction.commit();
		}
	}
}
