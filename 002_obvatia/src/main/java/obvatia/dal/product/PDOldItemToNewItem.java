/*
 * Runs every product conversion whose start date has come as one batch with progress reporting,
 * rewriting the matching unique items in UNIQUEITEM. The conversions are read first; then one
 * prepared statement is rebound and run for each, so items change conversion by conversion in
 * start-date order. Each run logs how many items changed and advances the progress listener by one
 * unit.
 */
package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Repository;

import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;

/**
 * The conversion of old products' items into new products' items: a customer's unique items of a product whose product
 * conversion has begun become items of the product it converts to, in the size and finishing method that the
 * conversion gives for theirs (none: theirs), as the conversion does with the wearers' inventories.
 */
@Repository
public class PDOldItemToNewItem implements IPDOldItemToNewItem {

	private static final Logger log = Logger.getLogger(PDOldItemToNewItem.class);

	/** One product conversion (bound twice) for the user and time bound between. */
	private static final String CONVERT_ITEMS = "UPDATE UNIQUEITEM U SET (PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) = (SELECT PC.CONVERTTOPRODUCT_ID,"
			+ " COALESCE((SELECT MAX(PCS.DESTINATIONSIZEDEFINITION_ID) FROM PRODUCTCONVERSIONSIZE PCS WHERE PCS.PRODUCTCONVERSION_ID = PC.PRODUCTCONVERSION_ID"
			+ " AND PCS.SOURCESIZEDEFINITION_ID = U.SIZEDEFINITION_ID), U.SIZEDEFINITION_ID),"
			+ " COALESCE((SELECT MAX(PCF.CONVERTTOFINISHINGMETHOD_ID) FROM PRODUCTCONVERSIONFM PCF WHERE PCF.PRODUCTCONVERSION_ID = PC.PRODUCTCONVERSION_ID"
			+ " AND PCF.FINISHINGMETHOD_ID = U.FINISHINGMETHOD_ID), U.FINISHINGMETHOD_ID) FROM PRODUCTCONVERSION PC WHERE PC.PRODUCTCONVERSION_ID = ?),"
			+ " SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE U.UNIQUEITEM_ID IN (SELECT UI.UNIQUEITEM_ID FROM UNIQUEITEM UI, PRODUCTCONVERSION PC"
			+ " WHERE PC.PRODUCTCONVERSION_ID = ? AND UI.PRODUCT_ID = PC.PRODUCT_ID AND UI.CUSTOMER_ID = PC.CUSTOMER_ID)";

	/** Converts the items of every product conversion that has begun by today, one conversion a unit of the progress bar. */
	public void convertOldProductToNewProduct(CallbackObject pl) throws ServerArchipelException {
		// Start-date order makes chained conversions add up in one run: with A to B begun before B
		// to C, items of A become B first, and the B to C update then also takes them on to C.
		ArrayList<Object[]> conversions = PersistenceDelegate.queryRows("SELECT PRODUCTCONVERSION_ID FROM PRODUCTCONVERSION WHERE STARTDATE <= ?"
				+ " ORDER BY STARTDATE, PRODUCTCONVERSION_ID", ABSUtil.getTruncSysdate());
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		proxyPL.startProcess();
		// There is one bar unit per conversion; when no conversion has begun, the bar has no units
		// and the loop does nothing.
		proxyPL.setNoOfUnitsBar(conversions.size());
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(CONVERT_ITEMS);
			for (Object[] conversion : conversions) {
				long productConversionID = ((Number) conversion[0]).longValue();
				stmt.setLong(1, productConversionID);
				stmt.setLong(2, AppServer.getCurrentSysUserID());
				// Each conversion gets its own current timestamp, taken just before it runs.
				stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
				stmt.setLong(4, productConversionID);
				log.info("product conversion " + productConversionID + ": " + stmt.executeUpdate() + " items converted");
				proxyPL.addProcessedObject(Long.valueOf(productConversionID));
				proxyPL.incrementBar();
			}
		} catch (SQLException e) {
			// SQL errors are passed to ExceptionHandlerServer, and the statement is closed in
			// finally either way.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
