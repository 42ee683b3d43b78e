/*
 * Moves a predefined contact note to a new sequence number. The String form does the update and
 * stamps the row with the current system user and time; the two short forms turn their number into
 * text and call it.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.springframework.stereotype.Repository;

import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/** The predefined contact notes (PREDEFINEDCONTACTNOTES), in the order of their sequence numbers. */
@Repository
public class PDPredefinedContactNotes implements IPDPredefinedContactNotes {

	/** The note (its id) at the sequence number moves to the new one. */
	public void switchSequence(long pcn2ID, String sequenceNumber, String newSequenceNumber) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// The row changes only while it still has the expected sequence number. A call whose
			// old number no longer matches updates nothing and raises no error.
			stmt = Transaction.getConnection().prepareStatement("update PREDEFINEDCONTACTNOTES set SEQUENCENUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
					+ " where PREDEFINEDCONTACTNOTES_ID = ? and SEQUENCENUMBER = ?");
			stmt.setString(1, newSequenceNumber);
			// Each change records who made it and when, in the row's SYSTEMUSER_ID and TIMESTAMP.
			stmt.setLong(2, AppServer.getCurrentSysUserID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, pcn2ID);
			stmt.setString(5, sequenceNumber);
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	public void switchSequence(long pcn2ID, String sequenceNumber, short newSequenceNumber) throws ServerArchipelException {
		// The short becomes its decimal text, for example 3 becomes "3". The stored text must
		// match that exactly for the row to be found.
		switchSequence(pcn2ID, sequenceNumber, String.valueOf(newSequenceNumber));
	}

	public void switchSequence(long pcn2ID, short sequenceNumber, String newSequenceNumber) throws ServerArchipelException {
		switchSequence(pcn2ID, String.valueOf(sequenceNumber), newSequenceNumber);
	}
}
