/*
 * Prototype-scoped Spring service: initialize must be given the plant process before run is
 * called. run reads the day count, deletes the matching invoice headers in one statement, and
 * records the count and cut-off in a log for that plant process.
 */
package obvatia.bl.applicationaccess;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.MessageFormat;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;

/**
 * The scheduled process (95) that removes historical invoice data of the plant: the invoice headers of its
 * business units dated before the plant's setting CLEANUPHISTINVDATA (days). Without the setting, or with 0,
 * nothing is removed. What it removed is written into the process's own log.
 */
@Service
@Scope("prototype")
public class ProcessCleanUpHistInvData {

	private final ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");

	private PlantProcess plantProcess;

	public void initialize(PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	public void run() throws ServerArchipelException {
		ScheduledProcessLogFile log = new ScheduledProcessLogFile(plantProcess, "");
		String days;
		try {
			// A failing lookup surfaces as ServerArchipelException and is turned into "0", which
			// the next check treats as nothing to do.
			days = AppServer.getInstance().getStringSettingValue(plantProcess.getPlant(), "CLEANUPHISTINVDATA");
		} catch (ServerArchipelException e) {
			days = "0";
		}
		// trim allows surrounding spaces; a non-numeric value throws NumberFormatException, which
		// is not caught here.
		if (Integer.parseInt(days.trim()) <= 0) {
			log.addMessageLine(res.getString("msgCleanUpHistInvDataNoDays"));
			log.end();
			return;
		}
		// The long literal keeps the product in long arithmetic: 30 days give 2,592,000,000 ms,
		// which would overflow an int from 25 days on.
		Date limit = new Date(System.currentTimeMillis() - Integer.parseInt(days.trim()) * 86400000L);
		int invoices = 0;
		PreparedStatement stmt = null;
		try {
			// Removes rows strictly older than the cut-off, and only for business units whose
			// PLANT_ID is this plant.
			stmt = Transaction.getConnection().prepareStatement("delete from INVOICEHEADER where INVOICEDATE < ? "
					+ "and BUSINESSUNIT_ID in (select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ?)");
			stmt.setDate(1, limit);
			stmt.setLong(2, plantProcess.getPlant().getID());
			invoices = stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
		log.addMessageLine(MessageFormat.format(res.getString("msgCleanUpHistInvDataRemoved"), invoices, limit));
		log.end();
	}
}
