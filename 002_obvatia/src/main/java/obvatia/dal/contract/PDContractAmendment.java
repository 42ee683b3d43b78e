/*
 * Stores and reads contract amendment rows. Each public method hands its call to one nested
 * persistence delegate, which binds the fixed insert, update, select and delete statements and
 * rebuilds amendments from result rows. On insert and update the row is stamped with the calling
 * system user's ID and the current time. A read gives the amendment a Contract that holds only the
 * stored contract ID. Collection queries add an optional WHERE clause from selection criteria and
 * return the rows in ID order.
 */
package obvatia.dal.contract;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractAmendment;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The CONTRACTAMENDMENT rows: the amendments of a contract. The rows are written and read by the
 * persistence delegate of ContractAmendment below; IPDContractAmendment hands its calls on to it.
 */
@Repository
public class PDContractAmendment implements IPDContractAmendment {

	private final Rows rows = new Rows();

	/** The persistence delegate of the CONTRACTAMENDMENT rows. */
	private static class Rows extends PersistenceDelegate<ContractAmendment> {

		Rows() {
			// The placeholders in these four statements fix the bind order that create, store and
			// loadInfo follow below.
			super("INSERT INTO CONTRACTAMENDMENT (CONTRACTAMENDMENT_ID, CONTRACT_ID, SYSTEMUSER_ID, TIMESTAMP) VALUES (?, ?, ?, ?)",
					"UPDATE CONTRACTAMENDMENT SET CONTRACT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE CONTRACTAMENDMENT_ID = ?",
					"SELECT CONTRACT_ID, SYSTEMUSER_ID, TIMESTAMP FROM CONTRACTAMENDMENT WHERE CONTRACTAMENDMENT_ID = ?",
					"DELETE FROM CONTRACTAMENDMENT WHERE CONTRACTAMENDMENT_ID = ?");
		}

		@Override
		public long create(PreparedStatement stmt, ContractAmendment ca, long sysUserID) throws Exception {
			// The ID is fetched before binding, so the returned value is the key that was written.
			// If getTableNextID yields 57, the row gets CONTRACTAMENDMENT_ID 57 and create returns
			// 57.
			long id = getTableNextID(Transaction.getConnection(), "CONTRACTAMENDMENT");
			stmt.setLong(1, id);
			// ca.getContract() must not be null, or a NullPointerException is raised before
			// anything is executed.
			stmt.setLong(2, ca.getContract().getID());
			stmt.setLong(3, sysUserID);
			// The time comes from the server clock at write time, not from ca, and store
			// overwrites it on every update.
			stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
			stmt.executeUpdate();
			return id;
		}

		@Override
		public void store(PreparedStatement stmt, ContractAmendment ca, long sysUserID) throws Exception {
			stmt.setLong(1, ca.getContract().getID());
			stmt.setLong(2, sysUserID);
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			// The ID is bound last because the WHERE placeholder is the fourth one in the UPDATE
			// text.
			stmt.setLong(4, ca.getID());
			stmt.executeUpdate();
		}

		@Override
		public void loadInfo(PreparedStatement stmt, ContractAmendment ca) throws Exception {
			stmt.setLong(1, ca.getID());
			ResultSet rs = stmt.executeQuery();
			try {
				// If no row has this ID, ca keeps its fields unchanged and no error is raised.
				if (rs.next()) {
					read(rs, 1, ca);
				}
			} finally {
				DbUtils.close(rs);
			}
		}

		/**
		 * Reads three consecutive columns from index: contract ID, system user ID and timestamp.
		 * loadInfo starts at 1, and getCollection starts at 2 because its column 1 is the
		 * amendment ID.
		 */
		private void read(ResultSet rs, int index, ContractAmendment ca) throws Exception {
			ca.setContract(new Contract(rs.getLong(index++)));
			ca.setSystemUserID(rs.getLong(index++));
			ca.setTimestamp(rs.getTimestamp(index));
		}

		@Override
		public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
			ArrayList<ContractAmendment> al = new ArrayList<ContractAmendment>();
			PreparedStatement stmt = null;
			ResultSet rs = null;
			try {
				// A null result means there is no filter, so neither a WHERE clause nor bind
				// variables are added.
				String where = getSQLWhere(sc);
				stmt = Transaction.getConnection().prepareStatement("SELECT CONTRACTAMENDMENT_ID, CONTRACT_ID, SYSTEMUSER_ID, TIMESTAMP FROM CONTRACTAMENDMENT"
						+ (where != null ? " WHERE " + where : "") + " ORDER BY CONTRACTAMENDMENT_ID");
				if (where != null) {
					doBindVariables(stmt, sc);
				}
				rs = stmt.executeQuery();
				while (rs.next()) {
					ContractAmendment ca = new ContractAmendment(rs.getLong(1));
					read(rs, 2, ca);
					al.add(ca);
				}
			} catch (Exception e) {
				// If the handler returns without throwing, the amendments read so far are
				// returned.
				ExceptionHandlerServer.handle(e);
			} finally {
				// Closes the result set and the statement on both the success path and the failure
				// path.
				DbUtils.close(rs, stmt);
			}
			return al;
		}
	}

	@Override
	public long create(ContractAmendment obj) throws ServerArchipelException {
		return rows.create(obj);
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return rows.getCollection(sc);
	}

	@Override
	public void load(ContractAmendment obj) throws ServerArchipelException {
		rows.load(obj);
	}

	@Override
	public void remove(long poID) throws ServerArchipelException {
		rows.remove(poID);
	}

	@Override
	public void store(ContractAmendment obj) throws ServerArchipelException {
		rows.store(obj);
	}
}
