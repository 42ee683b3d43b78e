/*
 * Replaces the set of plants attached to a route-service contract, using the current transaction's
 * connection. All rows of the contract are deleted first. Then one row is inserted for each plant
 * that is not flagged deleted, stamped with the current system user and the time.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/** The plants of a route-service contract (category 4) (PLANTSPERRSCONTRACT: CONTRACT_ID, PLANT_ID). */
@Repository
public class PDPlantsPerRSContract implements IPDPlantsPerRSContract {

	/** The contract's plants become the plants of the list (Plants), those flagged deleted ('D') left out. */
	public void storeAll(long contractID, ArrayList contracts) throws ServerArchipelException {
		// A null list leaves the contract's plants as they are, while an empty list removes them
		// all.
		if (contracts == null) {
			return;
		}
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("delete from PLANTSPERRSCONTRACT where CONTRACT_ID = ?");
			stmt.setLong(1, contractID);
			stmt.executeUpdate();
			// The delete statement is closed before the variable is reused, because the finally
			// block closes only the last statement.
			DbUtils.close(stmt);
			stmt = Transaction.getConnection().prepareStatement("insert into PLANTSPERRSCONTRACT (CONTRACT_ID, PLANT_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?)");
			for (Object plant : contracts) {
				// Plants flagged deleted are not inserted again, so the delete above removes them
				// from the contract.
				if (((PersistentObject) plant).getDbFlag() == 'D') {
					continue;
				}
				stmt.setLong(1, contractID);
				stmt.setLong(2, ((PersistentObject) plant).getID());
				stmt.setLong(3, AppServer.getCurrentSysUserID());
				stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
