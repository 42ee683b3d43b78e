/*
 * Closes, in one update, every open remit batch that came from the web portal, and stamps the
 * close and change times with the database clock.
 */
package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * The remit batches (REMITBATCH): the batches of payments remitted, those of the web portal (PORTAL 'Y') among them,
 * open (STATUS 0) until they are closed (STATUS 1, CLOSEDATE).
 */
@Repository
public class PDRemitBatch implements IPDRemitBatch {

	/** Closes every open remit batch of the web portal. */
	public void closeAllRemitBatchPortal() throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(
					"update REMITBATCH set STATUS = ?, CLOSEDATE = CURRENT_TIMESTAMP, TIMESTAMP = CURRENT_TIMESTAMP where PORTAL = ? and STATUS = ?");
			// Status 1 is written and only rows at status 0 match, so batches that are already
			// closed keep their CLOSEDATE.
			stmt.setInt(1, 1);
			stmt.setString(2, "Y");
			stmt.setInt(3, 0);
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
