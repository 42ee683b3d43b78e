package obvatia.dal.garment;

import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockValueFifo;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/** The stock values first in, first out (STOCKVALUEFIFO): per stock reservation (stock room, product, size, grade) each receipt or issue with its quantity, piece value and the stock left of it. */
@Repository
public class PDStockValueFifo extends PDGarmentTable<StockValueFifo> implements IPDStockValueFifo {

	public PDStockValueFifo() {
		super("STOCKVALUEFIFO", "STOCKVALUEFIFO_ID", "ORIGIN", "PIECEVALUE", "PURCHASEORDERNUMBER", "QTYACTUALSTOCK", "QUANTITY", "REMARK", "STOCKRESERVATIONPERGRADE_ID", "TRANSACTIONDATE", "TRANSACTIONTYPE");
	}

	@Override
	protected StockValueFifo newRow(long id) {
		return new StockValueFifo(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, StockValueFifo po) throws SQLException {
		long id;
		po.setOrigin(rs.getInt(index++));
		po.setPieceValue(rs.getDouble(index++));
		po.setPurchaseOrderNumber(rs.getInt(index++));
		po.setQtyActualStock(rs.getLong(index++));
		po.setQuantity(rs.getLong(index++));
		po.setRemark(rs.getString(index++));
		id = rs.getLong(index++);
		po.setStockReservationPerGrade(rs.wasNull() ? null : new StockReservationPerGrade(id));
		po.setTransactionDate(rs.getDate(index++));
		po.setTransactionType(rs.getInt(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, StockValueFifo po) throws SQLException {
		stmt.setInt(index++, po.getOrigin());
		stmt.setDouble(index++, po.getPieceValue());
		stmt.setInt(index++, po.getPurchaseOrderNumber());
		stmt.setLong(index++, po.getQtyActualStock());
		stmt.setLong(index++, po.getQuantity());
		stmt.setString(index++, po.getRemark());
		setID(stmt, index++, po.getStockReservationPerGrade());
		stmt.setDate(index++, po.getTransactionDate());
		stmt.setInt(index++, po.getTransactionType());
		return index;
	}

	@Override
	public ArrayList getActualStockValue(long stockRoomID, long productID, String minSize, String maxSize, int stockType, long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getActualStockValue");
	}

	@Override
	public ArrayList getAllStockValueFifoDetails(long stockRoomID, long productID, long sizeID, long customerID, boolean showEntireHistory, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllStockValueFifoDetails");
	}

	@Override
	public ArrayList getAllStockValueFifoGeneral(long stockroomID, long customerID, long purchaseNr, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllStockValueFifoGeneral");
	}

	@Override
	public ArrayList getStockReservationsPerGradeQty(long stockRoomID, long productID, String minSize, String maxSize, int stockType, long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getStockReservationsPerGradeQty");
	}

	@Override
	public Object updateActualStockValue(long stockRoomID, long productID, String minSize, String maxSize, int stockType, long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateActualStockValue");
	}
}
