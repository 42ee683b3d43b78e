package obvatia.dal.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.customer.Currency;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.StockRoom;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/** The purchase orders (PURCHASEORDERHEADER): number, type (0 supplier, 1 internal transfer), currency, status and receiving dates. */
@Repository
public class PDPurchaseOrderHeader extends PersistenceDelegate<PurchaseOrderHeader> implements IPDPurchaseOrderHeader {

	private static final String COLUMNS = "PURCHASEORDERNUMBER, PURCHASEORDERTYPE, CURRENCY_ID, STATUS_ID, FIRSTRECEIVINGDATE, LASTRECEIVINGDATE, SYSTEMUSER_ID, TIMESTAMP";
	private static final String SELECT = "select PURCHASEORDERHEADER_ID, " + COLUMNS + " from PURCHASEORDERHEADER";

	public PDPurchaseOrderHeader() {
		setStatements("PURCHASEORDERHEADER", COLUMNS);
	}

	static PurchaseOrderHeader read(ResultSet rs, PurchaseOrderHeader po) throws SQLException {
		po.setID(rs.getLong(1));
		po.setPurchaseOrderNumber(rs.getInt(2));
		po.setPurchaseorderType(rs.getInt(3));
		long currencyID = rs.getLong(4);
		po.setCurrency(rs.wasNull() ? null : new Currency(currencyID));
		long statusID = rs.getLong(5);
		po.setStatus(rs.wasNull() ? null : new Status(statusID));
		po.setFirstReceivingDate(rs.getDate(6));
		po.setLastReceivingDate(rs.getDate(7));
		po.setSystemUserID(rs.getLong(8));
		po.setTimestamp(rs.getTimestamp(9));
		return po;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PurchaseOrderHeader po) throws Exception {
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

	private long createOrStore(PreparedStatement stmt, PurchaseOrderHeader po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = po.getID() > 0 ? po.getID() : getTableNextID(Transaction.getConnection(), "PURCHASEORDERHEADER");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setInt(index++, po.getPurchaseOrderNumber());
		stmt.setInt(index++, po.getPurchaseorderType());
		if (po.getCurrency() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getCurrency().getID());
		}
		if (po.getStatus() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getStatus().getID());
		}
		stmt.setDate(index++, po.getFirstReceivingDate());
		stmt.setDate(index++, po.getLastReceivingDate());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			stmt.setLong(index++, po.getID());
		}
		if (stmt.executeUpdate() == 0 && !createOperation) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, PurchaseOrderHeader po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, PurchaseOrderHeader po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList orders = new ArrayList();
		String where = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select h.PURCHASEORDERHEADER_ID, h.PURCHASEORDERNUMBER, h.PURCHASEORDERTYPE, h.CURRENCY_ID, h.STATUS_ID, "
					+ "h.FIRSTRECEIVINGDATE, h.LASTRECEIVINGDATE, h.SYSTEMUSER_ID, h.TIMESTAMP, s.STATUSTYPE, s.CODE, h.STOCKROOM_ID "
					+ "from PURCHASEORDERHEADER h left join STATUS s on s.STATUS_ID = h.STATUS_ID" + (where == null ? "" : " where " + where)
					+ " order by h.PURCHASEORDERNUMBER");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PurchaseOrderHeader po = read(rs, new PurchaseOrderHeader());
				if (po.getStatus() != null) {
					po.getStatus().setStatusType(rs.getString(10));
					po.getStatus().setCode(rs.getString(11));
				}
				long stockRoomID = rs.getLong(12);
				po.setStockRoom(rs.wasNull() ? null : new StockRoom(stockRoomID));
				orders.add(po);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return orders;
	}

	/** The type of the purchase order with the number; -1 when there is none. */
	@Override
	public int getPOHType(long poNumber) throws ServerArchipelException {
		Object type = selectValue("select PURCHASEORDERTYPE from PURCHASEORDERHEADER where PURCHASEORDERNUMBER = ?", poNumber);
		return type == null ? -1 : ((Number) type).intValue();
	}

	@Override
	public long findUniqueByNumberAndBusinessUnit(int purchaseOrderNumber, long buID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPurchaseOrderHeader.findUniqueByNumberAndBusinessUnit");
	}

	@Override
	public ArrayList getStockRoomCollection(long stockDefinitionPerItemID, long customerID, boolean onlyInProgress) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPurchaseOrderHeader.getStockRoomCollection");
	}

	@Override
	public void processImportContractPurchaseOrder() throws SQLException {
		throw new UnsupportedOperationException("PDPurchaseOrderHeader.processImportContractPurchaseOrder");
	}

	@Override
	public Object processStockDelivery(PlantProcess plantProcess) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPurchaseOrderHeader.processStockDelivery");
	}

	/** The columns of the selection criteria's fields: the stockroom and the status code of the order. */
	@Override
	public String getDBColumnByProperty(String property) {
		if ("stockRoom".equals(property)) {
			return "h.STOCKROOM_ID";
		}
		if ("code".equals(property)) {
			return "s.CODE";
		}
		return "h." + property;
	}
}
