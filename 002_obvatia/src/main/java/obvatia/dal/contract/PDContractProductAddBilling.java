/*
 * Persists the additional billing of a contract product in CONTRACTPRODUCTADDBILLING, keyed by the
 * contract product's own id, so create allocates no id. bind writes the columns in COLUMNS order,
 * then the user, the timestamp and last the id. That order matches both the INSERT (id last) and
 * the UPDATE (WHERE id last), so one method binds both statements. read reads the same order back.
 * Flags are stored as 1 or 0, and references are stored as ids, with an id of 0 or less read back
 * as null.
 */
package obvatia.dal.contract;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractProductAddBilling;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.customer.SeasonType;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The CONTRACTPRODUCTADDBILLING rows: the additional billing data of a contract product (season, systematic
 * replacement, residual value), whose id is the contract product's id. The compliancy rule stays in
 * CONTRACTPRODUCTBILLING.
 */
@Repository
public class PDContractProductAddBilling extends PersistenceDelegate<ContractProductAddBilling> implements IPDContractProductAddBilling {

	/**
	 * bind and read follow this order, and the INSERT, UPDATE and SELECT are all built from it, so
	 * a column added here must be added to both methods at the same place.
	 */
	private static final String COLUMNS = "CHARGEWASHINACTIVESEASON, DELIVERREPLACEMENTQTY, RESETRVUPONREISSUE, RESIDUALVALUESCHEME_ID, SEASONTYPE_ID,"
			+ " SEASONALRENT, SHOWFOCRENTONINVOICE, SRCCHARGERENT, SRCFREQUENCY, SRCMETHOD, SRCPERCENTAGEBILLEDQTY, SRCPERCENTAGEINVENTORY,"
			+ " SRCPERCENTAGESOILCOUNT";

	public PDContractProductAddBilling() {
		// The INSERT lists CONTRACTPRODUCT_ID last, so its 16 parameters (13 columns, user,
		// timestamp, id) follow the UPDATE's order. The UPDATE is built by turning each comma into
		// " = ?," and appending " = ?", so "A, B" becomes "A = ?, B = ?".
		super("INSERT INTO CONTRACTPRODUCTADDBILLING (" + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP, CONTRACTPRODUCT_ID) VALUES (" + getParams(16) + ")",
				"UPDATE CONTRACTPRODUCTADDBILLING SET " + COLUMNS.replace(",", " = ?,") + " = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE CONTRACTPRODUCT_ID = ?",
				"SELECT " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP FROM CONTRACTPRODUCTADDBILLING WHERE CONTRACTPRODUCT_ID = ?",
				"DELETE FROM CONTRACTPRODUCTADDBILLING WHERE CONTRACTPRODUCT_ID = ?");
	}

	@Override
	public long create(PreparedStatement stmt, ContractProductAddBilling billing, long sysUserID) throws Exception {
		// The contract product's id must already be set on the object, because it is bound as the
		// key and returned unchanged.
		bind(stmt, billing, sysUserID);
		stmt.executeUpdate();
		return billing.getID();
	}

	/** Updates the row; NO_DATA_FOUND when the contract product has none yet. */
	@Override
	public void store(PreparedStatement stmt, ContractProductAddBilling billing, long sysUserID) throws Exception {
		bind(stmt, billing, sysUserID);
		// executeUpdate returns the number of rows changed, and 0 means the contract product has
		// no row to update.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** Binds the columns, the system user, the timestamp and last the contract product's id. */
	private static void bind(PreparedStatement stmt, ContractProductAddBilling billing, long sysUserID) throws SQLException {
		int index = 1;
		stmt.setInt(index++, billing.isChargeWashInactiveSeason() ? 1 : 0);
		stmt.setInt(index++, billing.isDeliverReplacementQty() ? 1 : 0);
		// A null Boolean is stored as 0, the same as false.
		stmt.setInt(index++, Boolean.TRUE.equals(billing.getResetRVUponReissue()) ? 1 : 0);
		setStoredID(stmt, index++, billing.getResidualValueScheme());
		setStoredID(stmt, index++, billing.getSeasonType());
		stmt.setInt(index++, billing.getSeasonalRent());
		stmt.setInt(index++, billing.isShowFOCRentOnInvoice() ? 1 : 0);
		stmt.setInt(index++, billing.getSrcChargeRent());
		stmt.setInt(index++, billing.getSrcFrequency());
		stmt.setInt(index++, billing.getSrcMethod());
		stmt.setInt(index++, billing.getSrcPercentageBilledQty());
		stmt.setFloat(index++, billing.getSrcPercentageInventory());
		stmt.setInt(index++, billing.getSrcPercentageSoilCount());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		// The id takes the last index, 16, which is the INSERT's last value and the UPDATE's WHERE
		// parameter.
		stmt.setLong(index, billing.getID());
	}

	private static void read(ResultSet rs, int index, ContractProductAddBilling billing) throws SQLException {
		// Only 1 reads as true; 0, other numbers and NULL (which getInt returns as 0) read as
		// false.
		billing.setChargeWashInactiveSeason(rs.getInt(index++) == 1);
		billing.setDeliverReplacementQty(rs.getInt(index++) == 1);
		billing.setResetRVUponReissue(Boolean.valueOf(rs.getInt(index++) == 1));
		long id = rs.getLong(index++);
		// getLong returns 0 for NULL, so a missing scheme or season type comes back as null rather
		// than as an object with id 0.
		billing.setResidualValueScheme(id > 0 ? new ResidualValueScheme(id) : null);
		id = rs.getLong(index++);
		billing.setSeasonType(id > 0 ? new SeasonType(id) : null);
		billing.setSeasonalRent(rs.getInt(index++));
		billing.setShowFOCRentOnInvoice(rs.getInt(index++) == 1);
		billing.setSrcChargeRent(rs.getInt(index++));
		billing.setSrcFrequency(rs.getInt(index++));
		billing.setSrcMethod(rs.getInt(index++));
		billing.setSrcPercentageBilledQty(rs.getInt(index++));
		billing.setSrcPercentageInventory(rs.getFloat(index++));
		billing.setSrcPercentageSoilCount(rs.getInt(index++));
		billing.setSystemUserID(rs.getLong(index++));
		billing.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContractProductAddBilling billing) throws Exception {
		stmt.setLong(1, billing.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, 1, billing);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** Reads the product's row; without one, NoDataFoundException only when logNoDataFound, else the product keeps its values. */
	@Override
	public PersistentObject load(ContractProductAddBilling product, boolean logNoDataFound) throws ServerArchipelException {
		try {
			load(product);
		} catch (NoDataFoundException e) {
			// Without logNoDataFound, the exception is dropped and the object is returned as it
			// was passed in.
			if (logNoDataFound) {
				throw e;
			}
		}
		return product;
	}

	/** The rows that the criteria select, by contract product. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<ContractProductAddBilling> al = new ArrayList<ContractProductAddBilling>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String where = getSQLWhere(sc);
			// The id comes first in this SELECT, so read starts at column 2.
			stmt = Transaction.getConnection().prepareStatement("SELECT CONTRACTPRODUCT_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP FROM CONTRACTPRODUCTADDBILLING"
					+ (where != null ? " WHERE " + where : "") + " ORDER BY CONTRACTPRODUCT_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractProductAddBilling billing = new ContractProductAddBilling(rs.getLong(1));
				read(rs, 2, billing);
				al.add(billing);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
}
