/*
 * Persists the rows that link a customer's weighing category to a special charge, as children of
 * that weighing category through PDPOChild. The constructor gives the base its insert, update and
 * delete statements; create, store and remove bind their parameters, with the weighing category id
 * and the special charge id as the key. Reading goes through a join that also brings each charge's
 * code.
 */
package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.WCPCSpecialCharge;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * The special charges of a customer's weighing categories (WCPCSPECIALCHARGE, one row per weighing category of the
 * customer and special charge): children of the weighing category, saved with it.
 */
@Repository
public class PDWCPCSpecialCharge extends PDPOChild<WCPCSpecialCharge> implements IPDWCPCSpecialCharge {

	/**
	 * Column positions 1 to 5 here are the ones the row reader in getCollection reads.
	 */
	private static final String SELECT = "select w.WEIGHINGCATEGPERCUSTOMER_ID, w.SPECIALCHARGE_ID, s.CODE, w.SYSTEMUSER_ID, w.TIMESTAMP"
			+ " from WCPCSPECIALCHARGE w join SPECIALCHARGE s on s.SPECIALCHARGE_ID = w.SPECIALCHARGE_ID";

	public PDWCPCSpecialCharge() {
		// Insert binds parent, charge, user and time; update binds user and time first and the two
		// key columns last; delete binds only the key.
		super("insert into WCPCSPECIALCHARGE (WEIGHINGCATEGPERCUSTOMER_ID, SPECIALCHARGE_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?)",
				"update WCPCSPECIALCHARGE set SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEIGHINGCATEGPERCUSTOMER_ID = ? and SPECIALCHARGE_ID = ?",
				"delete from WCPCSPECIALCHARGE where WEIGHINGCATEGPERCUSTOMER_ID = ? and SPECIALCHARGE_ID = ?");
	}

	/** Removes the special charges of the customer's weighing category. */
	@Override
	public void removeAll(long weighingCategoryPerCustomerID, boolean checkInvoiced) throws ServerArchipelException {
		// One statement deletes every charge of the weighing category, with no per-charge check.
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("delete from WCPCSPECIALCHARGE where WEIGHINGCATEGPERCUSTOMER_ID = ?");
			stmt.setLong(1, weighingCategoryPerCustomerID);
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// Throws ClassCastException when given anything but a WCPCSpecialCharge.
		return ((WCPCSpecialCharge) po).getWeighingCategoryPerCustomerID();
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, WCPCSpecialCharge charge, long sysUserID) throws Exception {
		stmt.setLong(1, parentID);
		stmt.setLong(2, charge.getSpecialCharge().getID());
		stmt.setLong(3, sysUserID);
		stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		// The parent id is set on the charge only after the insert has run.
		charge.setWeighingCategoryPerCustomerID(parentID);
		// The row has no id of its own, so the special charge's id is returned; with the parent id
		// it identifies the row.
		return charge.getSpecialCharge().getID();
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, WCPCSpecialCharge charge, long sysUserID) throws Exception {
		// Only user and time change; the key columns in the WHERE clause stay as they are.
		stmt.setLong(1, sysUserID);
		stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(3, parentID);
		stmt.setLong(4, charge.getSpecialCharge().getID());
		stmt.executeUpdate();
	}

	@Override
	protected void remove(PreparedStatement stmt, long parentID, WCPCSpecialCharge charge) throws SQLException {
		stmt.setLong(1, parentID);
		stmt.setLong(2, charge.getSpecialCharge().getID());
		stmt.executeUpdate();
	}

	/** The special charges of the customer's weighing category, each with its charge's code. */
	@Override
	public ArrayList loadAll(long weighingCategoryPerCustomerID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// The w alias is needed because SELECT joins SPECIALCHARGE, which has a SPECIALCHARGE_ID
		// of its own.
		sc.addCondition("w.WEIGHINGCATEGPERCUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(weighingCategoryPerCustomerID), SelectionCriteria.AND);
		return getCollection(sc);
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return selectObjects(SELECT, sc, "w.SPECIALCHARGE_ID", rs -> {
			SpecialCharge specialCharge = new SpecialCharge(rs.getLong(2));
			specialCharge.setCode(rs.getString(3));
			// The link object takes the special charge's id as its own id, matching what create
			// returns.
			WCPCSpecialCharge charge = new WCPCSpecialCharge(specialCharge.getID());
			charge.setWeighingCategoryPerCustomerID(rs.getLong(1));
			charge.setSpecialCharge(specialCharge);
			charge.setSystemUserID(rs.getLong(4));
			charge.setTimestamp(rs.getTimestamp(5));
			charge.setDbFlag('X');
			return charge;
		});
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WCPCSpecialCharge charge) throws Exception {
		// Every call throws; these rows are read only through loadAll and getCollection.
		throw new UnsupportedOperationException("PDWCPCSpecialCharge.loadInfo");
	}
}
