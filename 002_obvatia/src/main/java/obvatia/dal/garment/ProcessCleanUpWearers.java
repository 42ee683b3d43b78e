/*
 * Removes one plant's wearers that have been inactive longer than a plant setting allows, together
 * with their employments and inventory rows, and logs the count. initialize must be called with
 * the plant process before run. run reads the setting, derives a cut-off date and runs three
 * deletes that all reuse the WEARERS subquery. delete binds the same three parameters to every
 * statement (plant id, cut-off date and 0), so each SQL string must hold exactly those
 * placeholders in that order.
 */
package obvatia.dal.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The scheduled process (86) that removes the wearers of the plant's customers that have been inactive for longer
 * than the plant's setting CLEANUPWEARERS (days), with their employments and inventory lines, where nothing refers
 * to them any more: no garment in circulation, no unique item and no work order. Without the setting, or with 0,
 * nothing is removed. What it removed is written into the process's own log.
 */
@Service
@Scope("prototype")
public class ProcessCleanUpWearers {

	/** The wearers of the plant's customers inactive before the limit that nothing refers to any more. */
	private static final String WEARERS = "select W.WEARER_ID from WEARER W, CUSTOMER C, BUSINESSUNIT BU where C.CUSTOMER_ID = W.CUSTOMER_ID"
			+ " and BU.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID and BU.PLANT_ID = ? and W.DATEINACTIVE < ? and not exists (select 1 from WEAREREMPLOYMENT WE"
			+ " where WE.WEARER_ID = W.WEARER_ID and (exists (select 1 from WEARERINVENTORY WI where WI.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID and WI.CIRCINVENTORY > ?)"
			+ " or exists (select 1 from UNIQUEITEM U where U.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID)"
			+ " or exists (select 1 from WORKORDER WO where WO.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID)))";

	/**
	 * Set by initialize; run and delete read its plant.
	 */
	private PlantProcess plantProcess;

	public void initialize(PlantProcess plantProcess) throws ServerArchipelException {
		this.plantProcess = plantProcess;
	}

	public void run() throws ServerArchipelException {
		ScheduledProcessLogFile log = new ScheduledProcessLogFile(plantProcess, "");
		String days;
		try {
			// A failing settings lookup counts as 0 days, so the process only logs and ends,
			// deleting nothing.
			days = AppServer.getInstance().getStringSettingValue(plantProcess.getPlant(), "CLEANUPWEARERS");
		} catch (ServerArchipelException e) {
			days = "0";
		}
		if (days == null || days.trim().isEmpty() || Integer.parseInt(days.trim()) <= 0) {
			log.addMessageLine("The setting CLEANUPWEARERS gives no number of days: no wearer is removed");
			log.end();
			return;
		}
		// Example: 30 days gives 30 × 86,400,000 = 2,592,000,000 ms before now. Multiplying by a
		// long keeps the product from overflowing int.
		Date limit = new Date(System.currentTimeMillis() - Integer.parseInt(days.trim()) * 86400000L);
		// The employment query nests WEARERS, so its placeholders stay the same three that delete
		// binds.
		String employments = "select WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT where WEARER_ID in (" + WEARERS + ")";
		int wearers = 0;
		try {
			// Inventory goes first, then employments, then wearers, and each statement re-runs
			// WEARERS. Removing rows of wearers already selected only makes its not-exists test
			// truer, so all three statements touch the same wearers.
			delete("delete from WEARERINVENTORY where WEAREREMPLOYMENT_ID in (" + employments + ")", limit);
			delete("delete from WEAREREMPLOYMENT where WEARER_ID in (" + WEARERS + ")", limit);
			// Only the wearer count is kept for the log.
			wearers = delete("delete from WEARER where WEARER_ID in (" + WEARERS + ")", limit);
		} catch (SQLException e) {
			// On a SQLException the handler receives it, and the logged count is whatever wearers
			// held when it was thrown, 0 if the third delete never finished.
			ExceptionHandlerServer.handle(e);
		}
		log.addMessageLine(wearers + " wearers inactive since before " + limit + " removed");
		log.end();
	}

	private int delete(String sql, Date limit) throws SQLException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			stmt.setLong(1, plantProcess.getPlant().getID());
			stmt.setDate(2, limit);
			// 0 is the CIRCINVENTORY threshold, so any inventory still in circulation keeps the
			// wearer.
			stmt.setInt(3, 0);
			return stmt.executeUpdate();
		} finally {
			DbUtils.close(stmt);
		}
	}
}
