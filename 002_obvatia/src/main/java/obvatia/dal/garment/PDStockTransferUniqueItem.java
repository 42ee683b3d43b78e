/*
 * Maps STOCKTRANSFERUNIQUEITEM rows, each tied to a transfer header and optionally to one of its
 * lines, and marks a labelled item accepted on receipt. A free SQL query for a single value is
 * also offered.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.StockTransferHeader;
import obvatia.bl.garment.StockTransferLine;
import obvatia.bl.garment.StockTransferUniqueItem;
import obvatia.dal.DbUtils;
import obvatia.dal.PDTable;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/** The labelled items shipped on an internal stock transfer and whether they were accepted (STOCKTRANSFERUNIQUEITEM). */
@Repository
public class PDStockTransferUniqueItem extends PDTable<StockTransferUniqueItem> implements IPDStockTransferUniqueItem {

	public PDStockTransferUniqueItem() {
		super("STOCKTRANSFERUNIQUEITEM", "STOCKTRANSFERUNIQUEITEM_ID", "STOCKTRANSFERHEADER_ID", "STOCKTRANSFERLINE_ID", "ACCEPTED");
	}

	@Override
	protected StockTransferUniqueItem newRow(long id) {
		return new StockTransferUniqueItem(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, StockTransferUniqueItem po) throws SQLException {
		// The header is always built from the stored ID; a NULL line ID gives no line, since
		// getLong alone would report 0.
		po.setStockTransferHeader(new StockTransferHeader(rs.getLong(index++)));
		long lineID = rs.getLong(index++);
		po.setStockTransferLine(rs.wasNull() ? null : new StockTransferLine(lineID));
		po.setAccepted("Y".equals(rs.getString(index++)));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, StockTransferUniqueItem po) throws SQLException {
		// The header must be set before saving, as its ID is written without a null check; a
		// missing line is written as NULL.
		stmt.setLong(index++, po.getStockTransferHeader().getID());
		setID(stmt, index++, po.getStockTransferLine());
		stmt.setString(index++, po.isAccepted() ? "Y" : "N");
		return index;
	}

	@Override
	protected long newID(StockTransferUniqueItem po) throws SQLException {
		// An ID above zero already set on the item is kept; otherwise the base class supplies one.
		return po.getID() > 0 ? po.getID() : super.newID(po);
	}

	/** The first column of the first row that the query gives; null when it gives none. */
	@Override
	public Object selectOneColumnGeneric(String sql) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The SQL runs as given, with no parameters; any failure goes to the handler and
			// yields null if it returns.
			stmt = Transaction.getConnection().prepareStatement(sql);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getObject(1) : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** The unique item, by its ID code, is accepted on the line of the transfer. */
	@Override
	public void updateStockTransferUniqueItemAccepted(long stockTransferHeaderID, long stockTransferLineID, long uniqueItemID) throws ServerArchipelException {
		// The item is matched by comparing PRIMARY_ID with the IDCODE of the unique item, so an
		// unknown unique item ID matches no row and nothing changes.
		update("update STOCKTRANSFERUNIQUEITEM set ACCEPTED = ? where STOCKTRANSFERHEADER_ID = ? and STOCKTRANSFERLINE_ID = ?"
				+ " and PRIMARY_ID = (select IDCODE from UNIQUEITEM where UNIQUEITEM_ID = ?)", "Y", stockTransferHeaderID, stockTransferLineID, uniqueItemID);
	}
}
