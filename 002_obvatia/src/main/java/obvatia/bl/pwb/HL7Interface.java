/*
 * Imports client admissions, updates and discharges from message lines into the CLIENT table, one
 * message at a time. Call initialize before doImport, because doImport reads the plant's ID for
 * its closing log line. The update and insert statements are prepared once and reused for every
 * message. A message that matches no client goes to the insert unless it is a discharge, and only
 * messages that changed a row are counted. Bad lines and unknown clients or customers are logged
 * and skipped, while an SQL error ends the whole run.
 */
package obvatia.bl.pwb;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import obvatia.bl.applicationaccess.PlantProcessExport;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The scheduled process (67) that imports the HL7 admission and discharge messages of the residential clients,
 * from an outside system: the files HL7*.txt in the folder of the setting hl7.folder (server.properties), one line
 * a message: event (A01 admission, A08 update, A03 discharge);customer number;client number;client name. An
 * admission or update stores the client of the customer as active, a discharge makes it inactive.
 */
@Service
@Scope("prototype")
public class HL7Interface {

	private static final Logger logger = Logger.getLogger(HL7Interface.class);

	private Plant plant;

	public void initialize(Plant plant) {
		this.plant = plant;
	}

	public void doImport() throws ServerArchipelException {
		PreparedStatement update = null;
		PreparedStatement insert = null;
		int count = 0;
		try {
			// The min(CUSTOMER_ID) subquery picks one customer when several share the number. When
			// none has it, the subquery yields null, no row matches and the update count is 0.
			update = Transaction.getConnection().prepareStatement("update CLIENT set NAME = ?, ACTIVE = ?, TIMESTAMP = ? where CLIENTNUMBER = ? "
					+ "and CUSTOMER_ID = (select min(CUSTOMER_ID) from CUSTOMER where CUSTOMERNUMBER = ?)");
			// The select finds no row for an unknown customer number, so nothing is inserted and 0
			// is returned. Its parameters follow the update's order, so execute can fill both.
			insert = Transaction.getConnection().prepareStatement("insert into CLIENT (CLIENT_ID, NAME, ACTIVE, TIMESTAMP, CLIENTNUMBER, CUSTOMER_ID) "
					+ "select CLIENT_SEQ.NEXTVAL, ?, ?, ?, ?, CUSTOMER_ID from CUSTOMER where CUSTOMER_ID = (select min(CUSTOMER_ID) from CUSTOMER where CUSTOMERNUMBER = ?)");
			for (String[] message : PlantProcessExport.read("hl7.folder", "HL7")) {
				try {
					String active = "A03".equals(message[0].trim()) ? "N" : "Y";
					// Only A03 deactivates, so any other event code marks the client active. A
					// discharge that updated nothing is skipped without an insert. Example: A01
					// for a new client of a known customer gives update 0, then insert 1, and is
					// counted.
					if (execute(update, message, active) == 0 && ("N".equals(active) || execute(insert, message, active) == 0)) {
						logger.warn("HL7 message " + String.join(";", message) + " of an unknown client or customer skipped");
					} else {
						count++;
					}
				} catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
					logger.warn("HL7 message " + String.join(";", message) + " malformed, skipped");
				}
			}
			logger.info(count + " HL7 messages imported for plant " + plant.getID());
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(update, insert);
		}
	}

	/**
	 * Binds name, active flag, current time, client number and customer number, in that order, and
	 * returns the rows affected. Index 3 is read first, so a line with fewer than four fields
	 * fails before any execute.
	 */
	private static int execute(PreparedStatement stmt, String[] message, String active) throws SQLException {
		stmt.setString(1, message[3].trim());
		stmt.setString(2, active);
		stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(4, Long.parseLong(message[2].trim()));
		stmt.setLong(5, Long.parseLong(message[1].trim()));
		return stmt.executeUpdate();
	}
}
