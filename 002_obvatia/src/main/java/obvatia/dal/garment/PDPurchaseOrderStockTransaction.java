/*
 * Maps PURCHASEORDERSTOCKTRANSACTION rows, each linking a stock transaction to the purchase order
 * line it received. It also answers when and by whom a purchase order was first received. The two
 * reception queries work as a pair: passing the earliest timestamp from one to the other gives the
 * user of that first receipt.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.PurchaseOrderStockTransaction;
import obvatia.bl.garment.StockTransaction;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.springframework.stereotype.Repository;

/** The stock bookings that received purchase order lines (PURCHASEORDERSTOCKTRANSACTION). */
@Repository
public class PDPurchaseOrderStockTransaction extends PDTable<PurchaseOrderStockTransaction> implements IPDPurchaseOrderStockTransaction {

	public PDPurchaseOrderStockTransaction() {
		// Lists the table, the key, then the four columns in the order readColumns reads them and
		// bindColumns binds them; the three must stay aligned.
		super("PURCHASEORDERSTOCKTRANSACTION", "PURCHASEORDERSTOCKTRANSACTION_ID", "STOCKTRANSACTION_ID", "PURCHASEORDERLINE_ID", "QUANTITY",
				"SUPPLIERDELNOTENUMBER");
	}

	@Override
	protected PurchaseOrderStockTransaction newRow(long id) {
		return new PurchaseOrderStockTransaction(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, PurchaseOrderStockTransaction po) throws SQLException {
		// NULL foreign keys become null references; otherwise they become objects holding only the
		// ID.
		long stockTransactionID = rs.getLong(index++);
		po.setStockTransaction(rs.wasNull() ? null : new StockTransaction(stockTransactionID));
		long purchaseOrderLineID = rs.getLong(index++);
		po.setPurchaseOrderLine(rs.wasNull() ? null : new PurchaseOrderLine(purchaseOrderLineID));
		po.setQuantity(rs.getInt(index++));
		po.setSupplierDelNoteNumber(rs.getString(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, PurchaseOrderStockTransaction po) throws SQLException {
		setID(stmt, index++, po.getStockTransaction());
		setID(stmt, index++, po.getPurchaseOrderLine());
		stmt.setInt(index++, po.getQuantity());
		stmt.setString(index++, po.getSupplierDelNoteNumber());
		return index;
	}

	@Override
	protected long newID(PurchaseOrderStockTransaction po) throws SQLException {
		// A positive ID already set on the row is kept; only otherwise does the base class assign
		// one.
		return po.getID() > 0 ? po.getID() : super.newID(po);
	}

	/** The user who received goods on the purchase order's lines at the moment; -1 when none did. */
	@Override
	public long getFirstReceptionSystemUserForPO(long purchaseOrderID, Timestamp timestamp) throws ServerArchipelException {
		// Only rows with exactly this timestamp count. When several users booked at that moment,
		// the lowest user ID is answered.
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
