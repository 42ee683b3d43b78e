package obvatia.dal.contract;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.contract.ContractType;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The types of contract (CONTRACTTYPE): code and description; the contract screen lists them.
 */
@Repository
public class PDContractType extends PersistenceDelegate<ContractType> implements IPDContractType {

	private static final String SELECT = "select CONTRACTTYPE_ID, CODE, DESCRIPTION from CONTRACTTYPE";

	public PDContractType() {
		LOAD = SELECT + " where CONTRACTTYPE_ID = ?";
	}

	private static void read(ResultSet rs, ContractType po) throws SQLException {
		po.setCode(rs.getString(2));
		po.setDescription(rs.getString(3));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContractType po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** The contract types that meet the criteria (properties name the columns), by code. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<ContractType> types = new ArrayList<ContractType>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String where = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement(SELECT + (where != null ? " where " + where : "") + " order by CODE");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractType type = new ContractType(rs.getLong(1));
				read(rs, type);
				types.add(type);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return types;
	}

	@Override
	public long create(PreparedStatement stmt, ContractType po, long sysUserID) {
		throw new UnsupportedOperationException("PDContractType.create");
	}

	@Override
	public void store(PreparedStatement stmt, ContractType po, long sysUserID) {
		throw new UnsupportedOperationException("PDContractType.store");
	}
}
