package obvatia.dal.garment;

import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.PurchaseOrderStockTransaction;
import obvatia.bl.garment.StockTransaction;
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

/** The stock bookings that received purchase order lines (PURCHASEORDERSTOCKTRANSACTION). */
@Repository
public class PDPurchaseOrderStockTransaction extends PersistenceDelegate<PurchaseOrderStockTransaction> implements IPDPurchaseOrderStockTransaction {

	private static final String COLUMNS = "STOCKTRANSACTION_ID, PURCHASEORDERLINE_ID, QUANTITY, SUPPLIERDELNOTENUMBER, SYSTEMUSER_ID, TIMESTAMP";
	private static final String SELECT = "select PURCHASEORDERSTOCKTRANSACTION_ID, " + COLUMNS + " from PURCHASEORDERSTOCKTRANSACTION";

	public PDPurchaseOrderStockTransaction() {
		setStatements("PURCHASEORDERSTOCKTRANSACTION", COLUMNS);
	}

	static PurchaseOrderStockTransaction read(ResultSet rs, PurchaseOrderStockTransaction po) throws SQLException {
		po.setID(rs.getLong(1));
		long stockTransactionID = rs.getLong(2);
		po.setStockTransaction(rs.wasNull() ? null : new StockTransaction(stockTransactionID));
		long purchaseOrderLineID = rs.getLong(3);
		po.setPurchaseOrderLine(rs.wasNull() ? null : new PurchaseOrderLine(purchaseOrderLineID));
		po.setQuantity(rs.getInt(4));
		po.setSupplierDelNoteNumber(rs.getString(5));
		po.setSystemUserID(rs.getLong(6));
		po.setTimestamp(rs.getTimestamp(7));
		return po;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PurchaseOrderStockTransaction po) throws Exception {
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

	private long createOrStore(PreparedStatement stmt, PurchaseOrderStockTransaction po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = po.getID() > 0 ? po.getID() : getTableNextID(Transaction.getConnection(), "PURCHASEORDERSTOCKTRANSACTION");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		if (po.getStockTransaction() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getStockTransaction().getID());
		}
		if (po.getPurchaseOrderLine() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getPurchaseOrderLine().getID());
		}
		stmt.setInt(index++, po.getQuantity());
		stmt.setString(index++, po.getSupplierDelNoteNumber());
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
	public long create(PreparedStatement stmt, PurchaseOrderStockTransaction po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, PurchaseOrderStockTransaction po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/** The rows that meet the criteria. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return selectObjects(SELECT, sc, "PURCHASEORDERSTOCKTRANSACTION_ID", rs -> read(rs, new PurchaseOrderStockTransaction()));
	}

	/** The user who received goods on the purchase order's lines at the moment; -1 when none did. */
	@Override
	public long getFirstReceptionSystemUserForPO(long purchaseOrderID, Timestamp timestamp) throws ServerArchipelException {
		return selectLong("select min(PST.SYSTEMUSER_ID) from PURCHASEORDERSTOCKTRANSACTION PST, PURCHASEORDERLINE POL where POL.PURCHASEORDERLINE_ID = PST.PURCHASEORDERLINE_ID"
				+ " and POL.PURCHASEORDERHEADER_ID = ? and PST.TIMESTAMP = ?", -1L, purchaseOrderID, timestamp);
	}

	/** When goods were first received on the purchase order's lines; null before any receipt. */
	@Override
	public Timestamp getFirstReceptionTimestampForPO(long purchaseOrderID) throws ServerArchipelException {
		return (Timestamp) selectValue("select min(PST.TIMESTAMP) from PURCHASEORDERSTOCKTRANSACTION PST, PURCHASEORDERLINE POL where POL.PURCHASEORDERLINE_ID = PST.PURCHASEORDERLINE_ID"
				+ " and POL.PURCHASEORDERHEADER_ID = ?", purchaseOrderID);
	}
}
