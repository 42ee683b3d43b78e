package obvatia.dal.contract;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.contract.ContractProductOrderDelivery;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The CONTRACTPRODUCTORDERDELIVERY rows: the ordering and logistics of a contract product, whose id is the
 * contract product's id.
 */
@Repository
public class PDContractProductOrderDelivery extends PersistenceDelegate<ContractProductOrderDelivery> {

	private static final String COLUMNS = "ALLOWRETURNTOSTOCK, AUTOREPLAFTERLIFETIME, AUTOMATICSALES, CLEANCOUNT, CODEUNIQUELY, COMPLIANCYRULE,"
			+ " CUSTOMERRELATED, DEEDELIVERYSCHEME, DELAYEDEVENEXCHANGE, ONSITEINVENTORYCOUNT, ORDERVIAWEB, RAGGEDITEMACTION, SOILCOUNTMETHOD,"
			+ " STRAIGHTEVENEXCHANGE";

	public PDContractProductOrderDelivery() {
		super("INSERT INTO CONTRACTPRODUCTORDERDELIVERY (" + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP, CONTRACTPRODUCT_ID) VALUES (" + getParams(17) + ")",
				"UPDATE CONTRACTPRODUCTORDERDELIVERY SET " + COLUMNS.replace(",", " = ?,") + " = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE CONTRACTPRODUCT_ID = ?",
				"SELECT " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP FROM CONTRACTPRODUCTORDERDELIVERY WHERE CONTRACTPRODUCT_ID = ?",
				"DELETE FROM CONTRACTPRODUCTORDERDELIVERY WHERE CONTRACTPRODUCT_ID = ?");
	}

	@Override
	public long create(PreparedStatement stmt, ContractProductOrderDelivery cpod, long sysUserID) throws Exception {
		bind(stmt, cpod, sysUserID);
		stmt.executeUpdate();
		return cpod.getID();
	}

	@Override
	public void store(PreparedStatement stmt, ContractProductOrderDelivery cpod, long sysUserID) throws Exception {
		bind(stmt, cpod, sysUserID);
		stmt.executeUpdate();
	}

	/** Binds the columns, the system user, the timestamp and last the contract product's id. */
	private static void bind(PreparedStatement stmt, ContractProductOrderDelivery cpod, long sysUserID) throws SQLException {
		int index = 1;
		stmt.setInt(index++, cpod.getAllowReturnToStock());
		stmt.setInt(index++, cpod.isAutoReplAfterLifeTime() ? 1 : 0);
		stmt.setInt(index++, cpod.isAutomaticSales() ? 1 : 0);
		stmt.setInt(index++, cpod.isCleanCount() ? 1 : 0);
		stmt.setInt(index++, cpod.isCodeUniquely() ? 1 : 0);
		stmt.setInt(index++, cpod.getCompliancyRule());
		stmt.setInt(index++, cpod.isCustomerRelated() ? 1 : 0);
		stmt.setInt(index++, cpod.getDeeDeliveryFrequency());
		stmt.setInt(index++, cpod.getDelayedEvenExchange());
		stmt.setInt(index++, cpod.isOnsiteInventoryCount() ? 1 : 0);
		stmt.setInt(index++, cpod.isOrderViaWeb() ? 1 : 0);
		stmt.setInt(index++, cpod.getRaggedItemAction());
		stmt.setInt(index++, cpod.getSoilCountMethod());
		stmt.setInt(index++, cpod.isStraightEvenExchange() ? 1 : 0);
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(index, cpod.getID());
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContractProductOrderDelivery cpod) throws Exception {
		stmt.setLong(1, cpod.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, 1, cpod);
		} finally {
			DbUtils.close(rs);
		}
	}

	private static void read(ResultSet rs, int index, ContractProductOrderDelivery cpod) throws SQLException {
		cpod.setAllowReturnToStock(rs.getInt(index++));
		cpod.setAutoReplAfterLifeTime(rs.getInt(index++) == 1);
		cpod.setAutomaticSales(rs.getInt(index++) == 1);
		cpod.setCleanCount(rs.getInt(index++) == 1);
		cpod.setCodeUniquely(rs.getInt(index++) == 1);
		cpod.setCompliancyRule(rs.getInt(index++));
		cpod.setCustomerRelated(rs.getInt(index++) == 1);
		cpod.setDeeDeliveryFrequency(rs.getInt(index++));
		cpod.setDelayedEvenExchange(rs.getInt(index++));
		cpod.setOnsiteInventoryCount(rs.getInt(index++) == 1);
		cpod.setOrderViaWeb(rs.getInt(index++) == 1);
		cpod.setRaggedItemAction(rs.getInt(index++));
		cpod.setSoilCountMethod(rs.getInt(index++));
		cpod.setStraightEvenExchange(rs.getInt(index++) == 1);
		cpod.setSystemUserID(rs.getLong(index++));
		cpod.setTimestamp(rs.getTimestamp(index));
	}

	/** The rows that the criteria select, by contract product. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<ContractProductOrderDelivery> al = new ArrayList<ContractProductOrderDelivery>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String where = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("SELECT CONTRACTPRODUCT_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP FROM CONTRACTPRODUCTORDERDELIVERY"
					+ (where != null ? " WHERE " + where : "") + " ORDER BY CONTRACTPRODUCT_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractProductOrderDelivery cpod = new ContractProductOrderDelivery(rs.getLong(1));
				read(rs, 2, cpod);
				al.add(cpod);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
}
