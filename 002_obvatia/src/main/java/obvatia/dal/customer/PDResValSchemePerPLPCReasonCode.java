package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ResValSchemePerPLPCReasonCode;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.garment.ReasonCode;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/** The RESVALSCHEMEPERPLPCREASONCODE rows: the residual value scheme that a product-list line uses for a reason code. */
@Repository
public class PDResValSchemePerPLPCReasonCode extends PersistenceDelegate<ResValSchemePerPLPCReasonCode> implements IPDResValSchemePerPLPCReasonCode {

	private static final String COLUMNS = "PRODUCTLISTPERCUSTOMER_ID, REASONCODE_ID, RESIDUALVALUESCHEME_ID";

	private IPDResidualValueScheme pdResidualValueScheme;

	public PDResValSchemePerPLPCReasonCode() {
		super("INSERT INTO RESVALSCHEMEPERPLPCREASONCODE (" + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP, RESVALSCHEMEPERPLPCREASONCODE_ID) VALUES (" + getParams(6) + ")",
				"UPDATE RESVALSCHEMEPERPLPCREASONCODE SET PRODUCTLISTPERCUSTOMER_ID = ?, REASONCODE_ID = ?, RESIDUALVALUESCHEME_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
						+ " WHERE RESVALSCHEMEPERPLPCREASONCODE_ID = ?",
				"SELECT " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP FROM RESVALSCHEMEPERPLPCREASONCODE WHERE RESVALSCHEMEPERPLPCREASONCODE_ID = ?",
				"DELETE FROM RESVALSCHEMEPERPLPCREASONCODE WHERE RESVALSCHEMEPERPLPCREASONCODE_ID = ?");
	}

	@Override
	public long create(PreparedStatement stmt, ResValSchemePerPLPCReasonCode scheme, long sysUserID) throws Exception {
		scheme.setID(getTableNextID(Transaction.getConnection(), "RESVALSCHEMEPERPLPCREASONCODE"));
		bind(stmt, scheme, sysUserID);
		stmt.executeUpdate();
		return scheme.getID();
	}

	@Override
	public void store(PreparedStatement stmt, ResValSchemePerPLPCReasonCode scheme, long sysUserID) throws Exception {
		bind(stmt, scheme, sysUserID);
		stmt.executeUpdate();
	}

	private static void bind(PreparedStatement stmt, ResValSchemePerPLPCReasonCode scheme, long sysUserID) throws SQLException {
		setID(stmt, 1, scheme.getProductListPerCustomer());
		setID(stmt, 2, scheme.getReasonCode());
		setID(stmt, 3, scheme.getResidualValueScheme());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(6, scheme.getID());
	}

	private static void setID(PreparedStatement stmt, int index, PersistentObject po) throws SQLException {
		if (po == null || po.getID() <= 0) {
			stmt.setNull(index, Types.NUMERIC);
		} else {
			stmt.setLong(index, po.getID());
		}
	}

	private static void read(ResultSet rs, int index, ResValSchemePerPLPCReasonCode scheme) throws SQLException {
		long id = rs.getLong(index++);
		scheme.setProductListPerCustomer(id > 0 ? new ProductListPerCustomer(id) : null);
		id = rs.getLong(index++);
		scheme.setReasonCode(id > 0 ? new ReasonCode(id) : null);
		id = rs.getLong(index++);
		scheme.setResidualValueScheme(id > 0 ? new ResidualValueScheme(id) : null);
		scheme.setSystemUserID(rs.getLong(index++));
		scheme.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ResValSchemePerPLPCReasonCode scheme) throws Exception {
		stmt.setLong(1, scheme.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, 1, scheme);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** The rows that the criteria select. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<ResValSchemePerPLPCReasonCode> al = new ArrayList<ResValSchemePerPLPCReasonCode>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String where = sc != null ? getSQLWhere(sc) : null;
			stmt = Transaction.getConnection().prepareStatement("SELECT RESVALSCHEMEPERPLPCREASONCODE_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP"
					+ " FROM RESVALSCHEMEPERPLPCREASONCODE" + (where != null ? " WHERE " + where : "") + " ORDER BY RESVALSCHEMEPERPLPCREASONCODE_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ResValSchemePerPLPCReasonCode scheme = new ResValSchemePerPLPCReasonCode(rs.getLong(1));
				read(rs, 2, scheme);
				al.add(scheme);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** The product-list line's rows, one per reason code. */
	@Override
	public ArrayList loadAllResValSchemePerPLPCReasonCodes(long plpcID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("PRODUCTLISTPERCUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(plpcID), SelectionCriteria.AND);
		return getCollection(sc);
	}

	/** The residual value scheme that the product-list line uses for the reason code, read in full; null when it names none. */
	@Override
	public ResidualValueScheme getResidualValSchemeForPLPCReasonCode(long plpcID, long reasonCodeID) throws ServerArchipelException {
		long schemeID = selectLong("SELECT RESIDUALVALUESCHEME_ID FROM RESVALSCHEMEPERPLPCREASONCODE WHERE PRODUCTLISTPERCUSTOMER_ID = ? AND REASONCODE_ID = ?", 0,
				Long.valueOf(plpcID), Long.valueOf(reasonCodeID));
		if (schemeID <= 0) {
			return null;
		}
		ResidualValueScheme scheme = new ResidualValueScheme(schemeID);
		pdResidualValueScheme.load(scheme);
		return scheme;
	}
}
