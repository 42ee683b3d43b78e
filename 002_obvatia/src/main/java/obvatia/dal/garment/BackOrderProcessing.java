/*
 * Adds a work order line's back-ordered quantity to a stock reservation per grade and stores it. A
 * missing reservation fails with an exception that names the grade code and the line. Otherwise
 * the rounded quantity goes to the unique or the non-unique direct-issue counter.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

@Service
public class BackOrderProcessing {

	/**
	 * Used only for the final store, after the counter has already been changed on the passed
	 * reservation object.
	 */
	private IPDStockReservationPerGrade pdStockReservationPerGrade;

	/**
	 * A work order line that is delivered from a direct purchase goes on back order: its quantity is added to what is
	 * ordered for direct issue in the purchase stock room's reservation of its product, size and grade (unique items or
	 * not), which receiving the purchase order's direct issue quantity takes off again.
	 */
	public void processBackOrderWOL(boolean uniqueItem, long workOrderLineID, StockReservationPerGrade stockReservationPerGrade, double quantity, QualityGrade qualityGrade) throws ServerArchipelException {
		if (stockReservationPerGrade == null) {
			throw new ServerArchipelException("The purchase stock room holds no stock of the product and size in grade "
					+ (qualityGrade == null ? "" : qualityGrade.getCode()) + " for work order line " + workOrderLineID);
		}
		// Math.round rounds half up before the int cast, so 2.5 adds 3, 2.4 adds 2 and -2.5 adds
		// -2.
		int ordered = (int) Math.round(quantity);
		if (uniqueItem) {
			stockReservationPerGrade.setQtyUniqueOrderedDirectIssue(stockReservationPerGrade.getQtyUniqueOrderedDirectIssue() + ordered);
		} else {
			stockReservationPerGrade.setQtyNonUniqueOrderedDirectIssue(stockReservationPerGrade.getQtyNonUniqueOrderedDirectIssue() + ordered);
		}
		pdStockReservationPerGrade.store(stockReservationPerGrade);
	}
}
