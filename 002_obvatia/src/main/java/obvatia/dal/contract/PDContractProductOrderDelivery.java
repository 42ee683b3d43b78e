/*
 * Maps how one contract product is ordered and delivered to its CONTRACTPRODUCTORDERDELIVERY row,
 * keyed by the contract product's id. The constructor builds the four statements from one column
 * list. create and store share bind because the insert and the update both take the fourteen
 * columns, the user, the timestamp and the id in that order. loadInfo reads the select's sixteen
 * columns back in the same order. Integer settings are kept as they are, and the flags are encoded
 * as the class comment says.
 */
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
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.SelectionCriteria;

/**
 * The CONTRACTPRODUCTORDERDELIVERY rows: how a contract product is ordered and delivered (the contract
 * product's ordering page), whose id is the contract product's id. Automatic sales is 'Y'/'N' as on a
 * product-list line, the other flags 1/0.
 */
@Repository
public class PDContractProductOrderDelivery extends PersistenceDelegate<ContractProductOrderDelivery> {

	/**
	 * The order here must match bind and loadInfo, and the insert needs seventeen placeholders:
	 * fourteen columns plus user, timestamp and id.
	 */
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
	public long create(PreparedStatement stmt, ContractProductOrderDelivery orderDelivery, long sysUserID) throws Exception {
		bind(stmt, orderDelivery, sysUserID);
		stmt.executeUpdate();
		// The id is the contract product's, so it is returned unchanged.
		return orderDelivery.getID();
	}

	@Override
	public void store(PreparedStatement stmt, ContractProductOrderDelivery orderDelivery, long sysUserID) throws Exception {
		bind(stmt, orderDelivery, sysUserID);
		stmt.executeUpdate();
	}

	/** Binds the columns, the system user, the timestamp and last the contract product's id. */
	private static void bind(PreparedStatement stmt, ContractProductOrderDelivery orderDelivery, long sysUserID) throws SQLException {
		int index = 1;
		// Return to stock, compliancy rule, delivery scheme, delayed even exchange, ragged item
		// action and soil count method are integer settings, bound as they are.
		stmt.setInt(index++, orderDelivery.getAllowReturnToStock());
		stmt.setInt(index++, orderDelivery.isAutoReplAfterLifeTime() ? 1 : 0);
		stmt.setString(index++, orderDelivery.isAutomaticSales() ? "Y" : "N");
		stmt.setInt(index++, orderDelivery.isCleanCount() ? 1 : 0);
		stmt.setInt(index++, orderDelivery.isCodeUniquely() ? 1 : 0);
		stmt.setInt(index++, orderDelivery.getCompliancyRule());
		stmt.setInt(index++, orderDelivery.isCustomerRelated() ? 1 : 0);
		// DEEDELIVERYSCHEME takes the value of getDeeDeliveryFrequency, and loadInfo hands it back
		// through setDeeDeliveryFrequency.
		stmt.setInt(index++, orderDelivery.getDeeDeliveryFrequency());
		stmt.setInt(index++, orderDelivery.getDelayedEvenExchange());
		stmt.setInt(index++, orderDelivery.isOnsiteInventoryCount() ? 1 : 0);
		stmt.setInt(index++, orderDelivery.isOrderViaWeb() ? 1 : 0);
		stmt.setInt(index++, orderDelivery.getRaggedItemAction());
		stmt.setInt(index++, orderDelivery.getSoilCountMethod());
		stmt.setInt(index++, orderDelivery.isStraightEvenExchange() ? 1 : 0);
		stmt.setLong(index++, sysUserID);
		// Every create or store stamps the current time.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(index, orderDelivery.getID());
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContractProductOrderDelivery orderDelivery) throws Exception {
		stmt.setLong(1, orderDelivery.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			if (!rs.next()) {
				// A missing row is raised as an SQLException carrying
				// ExceptionHandlerServer.NO_DATA_FOUND.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			int index = 1;
			orderDelivery.setAllowReturnToStock(rs.getInt(index++));
			// A 1/0 flag reads true only for 1; a NULL reads as 0 and so as false.
			orderDelivery.setAutoReplAfterLifeTime(rs.getInt(index++) == 1);
			// Automatic sales reads true only for 'Y'; NULL and any other value read as false.
			orderDelivery.setAutomaticSales("Y".equals(rs.getString(index++)));
			orderDelivery.setCleanCount(rs.getInt(index++) == 1);
			orderDelivery.setCodeUniquely(rs.getInt(index++) == 1);
			orderDelivery.setCompliancyRule(rs.getInt(index++));
			orderDelivery.setCustomerRelated(rs.getInt(index++) == 1);
			orderDelivery.setDeeDeliveryFrequency(rs.getInt(index++));
			orderDelivery.setDelayedEvenExchange(rs.getInt(index++));
			orderDelivery.setOnsiteInventoryCount(rs.getInt(index++) == 1);
			orderDelivery.setOrderViaWeb(rs.getInt(index++) == 1);
			orderDelivery.setRaggedItemAction(rs.getInt(index++));
			orderDelivery.setSoilCountMethod(rs.getInt(index++));
			orderDelivery.setStraightEvenExchange(rs.getInt(index++) == 1);
			orderDelivery.setSystemUserID(rs.getLong(index++));
			// TIMESTAMP is the last of the sixteen columns, so index is not advanced.
			orderDelivery.setTimestamp(rs.getTimestamp(index));
		} finally {
			// The result set is closed even when the missing row is raised; the statement passed
			// in is not closed here.
			DbUtils.close(rs);
		}
	}

	/** No file asks for these rows by criteria: the page reads its contract product's row. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) {
		throw new UnsupportedOperationException("PDContractProductOrderDelivery.getCollection");
	}
}
