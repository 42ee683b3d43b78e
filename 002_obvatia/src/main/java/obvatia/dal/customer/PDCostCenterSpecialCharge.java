/*
 * Keeps the special charges charged to single cost centres (COSTCENTERSPECIALCHARGE) with plain
 * JDBC on the transaction's connection. Both lists go through one helper that runs a query with
 * the cost centre id as its only parameter, collects the ids and loads each SpecialCharge fully
 * once the statement is closed. Storing inserts each chosen charge unless the cost centre already
 * has it and then rereads the cost centre's list, so callers get the stored state back.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * The special charges charged to a cost centre of its own (COSTCENTERSPECIALCHARGE), chosen from those of its
 * customer (CUSTOMERSPECIALCHARGE).
 */
@Repository
public class PDCostCenterSpecialCharge implements IPDCostCenterSpecialCharge {

	/** The special charges whose ids the query (the cost centre's id bound) gives, each loaded, by id. */
	private static ArrayList<SpecialCharge> specialCharges(String sql, long costCenterID) throws ServerArchipelException {
		ArrayList<SpecialCharge> charges = new ArrayList<SpecialCharge>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The helper appends the ordering, so the SQL passed in must have no ORDER BY of its
			// own and exactly one placeholder, for the cost centre id.
			stmt = Transaction.getConnection().prepareStatement(sql + " order by SPECIALCHARGE_ID");
			stmt.setLong(1, costCenterID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				charges.add(new SpecialCharge(rs.getLong(1)));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Loading waits until the result set and statement are closed, so none of them stays open
		// during the loads.
		for (SpecialCharge charge : charges) {
			PersistenceDelegate.genericLoad(charge);
		}
		return charges;
	}

	/** The special charges of the cost centre's customer that the cost centre is not charged yet. */
	public ArrayList getAllAvailableCostCenterSpecialCharges(long costCenterID) throws ServerArchipelException {
		// Yields the customer's charges minus those this cost centre already has; an unknown cost
		// centre gives an empty list.
		return specialCharges("select CSC.SPECIALCHARGE_ID from CUSTOMERSPECIALCHARGE CSC, COSTCENTER CC where CSC.CUSTOMER_ID = CC.CUSTOMER_ID"
				+ " and CC.COSTCENTER_ID = ? and not exists (select 1 from COSTCENTERSPECIALCHARGE CCSC where CCSC.COSTCENTER_ID = CC.COSTCENTER_ID"
				+ " and CCSC.SPECIALCHARGE_ID = CSC.SPECIALCHARGE_ID)", costCenterID);
	}

	/** The special charges charged to the cost centre (parentID). */
	public ArrayList getCostCenterSpecialCharges(long parentID) throws ServerArchipelException {
		return specialCharges("select SPECIALCHARGE_ID from COSTCENTERSPECIALCHARGE where COSTCENTER_ID = ?", parentID);
	}

	public void removeCostCenterSpecialCharge(long costCenterID, long customerID, long specialChargeID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// All three ids must match; a row of another customer, or no row at all, deletes
			// nothing and raises no error.
			stmt = Transaction.getConnection().prepareStatement("delete from COSTCENTERSPECIALCHARGE where COSTCENTER_ID = ? and CUSTOMER_ID = ? and SPECIALCHARGE_ID = ?");
			stmt.setLong(1, costCenterID);
			stmt.setLong(2, customerID);
			stmt.setLong(3, specialChargeID);
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** Charges the special charges to the cost centre (those it has already stay once); returns its special charges now. */
	public ArrayList storeAllCostCenterSpecialCharges(long costCenterID, long customerID, ArrayList specialCharges) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// The insert selects from DUAL only when the pair is missing, so charges already
			// stored, or repeated in the list, add no second row; cost centre and charge ids are
			// bound twice, for the values and for the NOT EXISTS test.
			stmt = Transaction.getConnection().prepareStatement("insert into COSTCENTERSPECIALCHARGE (COSTCENTERSPECIALCHARGE_ID, COSTCENTER_ID, CUSTOMER_ID,"
					+ " SPECIALCHARGE_ID, SYSTEMUSER_ID, TIMESTAMP) select COSTCENTERSPECIALCHARGE_SEQ.nextval, ?, ?, ?, ?, ? from DUAL where not exists"
					+ " (select 1 from COSTCENTERSPECIALCHARGE where COSTCENTER_ID = ? and SPECIALCHARGE_ID = ?)");
			for (Object charge : specialCharges) {
				long specialChargeID = ((PersistentObject) charge).getID();
				stmt.setLong(1, costCenterID);
				stmt.setLong(2, customerID);
				stmt.setLong(3, specialChargeID);
				stmt.setLong(4, AppServer.getCurrentSysUserID());
				stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
				stmt.setLong(6, costCenterID);
				stmt.setLong(7, specialChargeID);
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			// An SQL error ends the loop after the charges before it were inserted, and the list
			// is still reread below if the handler returns.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
		return getCostCenterSpecialCharges(costCenterID);
	}
}
