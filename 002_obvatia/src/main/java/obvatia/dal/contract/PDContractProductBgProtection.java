/*
 * Maps one contract product's budget protection to its CONTRACTPRODUCTBGPROTECTION row and back,
 * keyed by the contract product's id rather than by a generated key. The constructor hands the
 * base class four statements built from one column list. create and store share bind because the
 * insert and the update both take the columns, the user, the timestamp and the id in that order.
 * loadInfo reads the select's eight columns back in the same order. Flags are written as 'Y' or
 * 'N' and read back as true only for 'Y'.
 */
package obvatia.dal.contract;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.contract.ContractProductBgProtection;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.SelectionCriteria;

/**
 * The CONTRACTPRODUCTBGPROTECTION rows: the budget protection of a contract product (garment setup,
 * maintenance, loss, repair: 'Y' or 'N' each, and its material maintenance percentage), whose id is the contract
 * product's id.
 */
@Repository
public class PDContractProductBgProtection extends PersistenceDelegate<ContractProductBgProtection> {

	/**
	 * The order here fixes the parameter order in bind and the column order in loadInfo; adding a
	 * column means changing all three and the placeholder count of nine in the insert.
	 */
	private static final String COLUMNS = "COMPLIANCYRULE, GARMENTLOSS, GARMENTMAINTENANCE, GARMENTREPAIR, GARMENTSETUP, MMPSPECIFICPERCENTAGE";

	public PDContractProductBgProtection() {
		// The update's SET list comes from replacing each comma: "A, B, C" becomes "A = ?, B = ?,
		// C", and the appended " = ?" finishes the last column.
		super("INSERT INTO CONTRACTPRODUCTBGPROTECTION (" + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP, CONTRACTPRODUCT_ID) VALUES (" + getParams(9) + ")",
				"UPDATE CONTRACTPRODUCTBGPROTECTION SET " + COLUMNS.replace(",", " = ?,") + " = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE CONTRACTPRODUCT_ID = ?",
				"SELECT " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP FROM CONTRACTPRODUCTBGPROTECTION WHERE CONTRACTPRODUCT_ID = ?",
				"DELETE FROM CONTRACTPRODUCTBGPROTECTION WHERE CONTRACTPRODUCT_ID = ?");
	}

	@Override
	public long create(PreparedStatement stmt, ContractProductBgProtection protection, long sysUserID) throws Exception {
		bind(stmt, protection, sysUserID);
		stmt.executeUpdate();
		// The id is the contract product's and is set before the call, so it is returned as it is.
		return protection.getID();
	}

	@Override
	public void store(PreparedStatement stmt, ContractProductBgProtection protection, long sysUserID) throws Exception {
		bind(stmt, protection, sysUserID);
		stmt.executeUpdate();
	}

	/** Binds the columns, the system user, the timestamp and last the contract product's id. */
	private static void bind(PreparedStatement stmt, ContractProductBgProtection protection, long sysUserID) throws SQLException {
		int index = 1;
		stmt.setInt(index++, protection.getCompliancyRule());
		stmt.setString(index++, protection.isGarmentLoss() ? "Y" : "N");
		stmt.setString(index++, protection.isGarmentMaintenance() ? "Y" : "N");
		stmt.setString(index++, protection.isGarmentRepair() ? "Y" : "N");
		stmt.setString(index++, protection.isGarmentSetup() ? "Y" : "N");
		stmt.setDouble(index++, protection.getMmpSpecificPercentage());
		stmt.setLong(index++, sysUserID);
		// Each create or store stamps the current time, not a time taken from the object.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(index, protection.getID());
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContractProductBgProtection protection) throws Exception {
		stmt.setLong(1, protection.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			// A missing row is raised as an SQLException carrying
			// ExceptionHandlerServer.NO_DATA_FOUND.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			int index = 1;
			protection.setCompliancyRule(rs.getInt(index++));
			// A NULL, or any value other than 'Y', reads as false.
			protection.setGarmentLoss("Y".equals(rs.getString(index++)));
			protection.setGarmentMaintenance("Y".equals(rs.getString(index++)));
			protection.setGarmentRepair("Y".equals(rs.getString(index++)));
			protection.setGarmentSetup("Y".equals(rs.getString(index++)));
			protection.setMmpSpecificPercentage(rs.getDouble(index++));
			protection.setSystemUserID(rs.getLong(index++));
			protection.setTimestamp(rs.getTimestamp(index));
		} finally {
			DbUtils.close(rs);
		}
	}

	/** No file asks for these rows by criteria: the page reads its contract product's row. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) {
		throw new UnsupportedOperationException("PDContractProductBgProtection.getCollection");
	}
}
