/*
 * Compares each selected unique item's stored full-rent end date with the one ScanService computes
 * now and, outside a test run, writes the new date back through IPDUniqueItem. A test run counts
 * and logs exactly what a real run would change over the same data, so it previews the change.
 */
package obvatia.bl.scan;

import obvatia.dal.scan.IPDUniqueItem;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class RecalculateEndDateForRentProcedures {

	private static final Logger logger = Logger.getLogger(RecalculateEndDateForRentProcedures.class);

	private IPDUniqueItem pdUniqueItem;
	private ScanService scanService;

	/**
	 * Recalculates the end date of the full rent of the unique items of the customers, products and sizes in the
	 * ranges (a null size code or date leaves that bound open), first issued between fromDate and toDate: each item
	 * gets the end date that its customer's rent gives now (ScanService.getEndDateFullRent); a test run stores
	 * nothing. The residual value scheme handed in (the line's new one) is only logged, as the end date does not rest on it; the one
	 * caller passes no progress listener. Returns the number of items whose end date changes.
	 */
	public Object doRecalculate(Object callbackObject, long fromCustomerNumber, long toCustomerNumber, String fromProductCode, String toProductCode, String fromSizeDef, String toSizeDef, Object fromDate, Object toDate, boolean testRun, long residualValueSchemeId) throws ServerArchipelException {
		// The Object dates are cast to java.sql.Date. A null passes the cast and leaves that bound
		// open, and any other type throws ClassCastException.
		ArrayList<UniqueItem> uniqueItems = pdUniqueItem.getUniqueItemsForEndDateRecalculation(fromCustomerNumber, toCustomerNumber, fromProductCode, toProductCode, fromSizeDef, toSizeDef, (Date) fromDate, (Date) toDate);
		int changed = 0;
		for (UniqueItem uniqueItem : uniqueItems) {
			UniqueItemFixedInfo fixedInfo = uniqueItem.getUniqueItemFixedInfo();
			// Only the first element of the returned list is used as the end date; the item's
			// customer ID and its first issue date feed the calculation.
			Date endDate = (Date) scanService.getEndDateFullRent(uniqueItem.getCustomer().getID(), fixedInfo.getFirstIssueDate(), uniqueItem).get(0);
			// A zero comparison means the date is unchanged. For example, 10 items of which 3
			// differ log "3 of 10 items changed" and return 3.
			if (ABSUtil.compareSQLDates(endDate, fixedInfo.getEndDateFullRent()) != 0) {
				changed++;
				// The count is taken before this test, so a test run returns the same number as a
				// real run while storing nothing.
				if (!testRun) {
					pdUniqueItem.updateEndDateFullRent(uniqueItem.getID(), endDate);
				}
			}
		}
		logger.info("End date of the full rent recalculated for customers " + fromCustomerNumber + "-" + toCustomerNumber + ", products " + fromProductCode + "-" + toProductCode
				+ ", residual value scheme " + residualValueSchemeId + ": " + changed + " of " + uniqueItems.size() + " items changed" + (testRun ? " (test run)" : ""));
		// Boxed as an Integer inside Object, so callers cast it back.
		return Integer.valueOf(changed);
	}
}
