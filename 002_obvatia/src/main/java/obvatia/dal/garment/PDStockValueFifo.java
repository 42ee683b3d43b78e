package obvatia.dal.garment;

import java.sql.Timestamp;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockValueFifo;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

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

	/** The reservations (STOCKRESERVATIONPERGRADE_ID in) of the product in the stock room whose size codes lie in the range, of the laundry's stock (stock type 1) or of the customer's own. */
	private static String reservations(int stockType, long customerID) {
		return "STOCKRESERVATIONPERGRADE_ID in (select SRG.STOCKRESERVATIONPERGRADE_ID from STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI, SIZEDEFINITION SD"
				+ " where SDI.STOCKDEFINITIONPERITEM_ID = SRG.STOCKDEFINITIONPERITEM_ID and SD.SIZEDEFINITION_ID = SDI.SIZEDEFINITION_ID and SDI.STOCKROOM_ID = ? and SDI.PRODUCT_ID = ?"
				+ " and SD.CODE between ? and ? and SDI.CUSTOMEROWNED = ? and " + PDStockDefinitionPerItem.customerIs("SDI.CUSTOMER_ID", stockType == 1 ? -1L : customerID) + ")";
	}

	/** The values of reservations(stockType, customerID), followed by the extra values. */
	private static Object[] reservationValues(long stockRoomID, long productID, String minSize, String maxSize, int stockType, long customerID, Object... extra) {
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(PDStockDefinitionPerItem.withCustomer(stockType == 1 ? -1L : customerID, stockRoomID, productID, minSize, maxSize,
				stockType == 1 ? "N" : "Y")));
		values.addAll(Arrays.asList(extra));
		return values.toArray();
	}

	/** The values in stock of the product's sizes in the range in the stock room (laundry's stock: stock type 1, or the customer's own), first in first. */
	@Override
	public ArrayList getActualStockValue(long stockRoomID, long productID, String minSize, String maxSize, int stockType, long customerID) throws ServerArchipelException {
		return selectRows(reservations(stockType, customerID) + " and QTYACTUALSTOCK > ?", null, " order by STOCKRESERVATIONPERGRADE_ID, TRANSACTIONDATE, STOCKVALUEFIFO_ID",
				reservationValues(stockRoomID, productID, minSize, maxSize, stockType, customerID, 0));
	}

	/**
	 * The values of the product and size in the stock room (of each grade; laundry's stock: customer -1, or the
	 * customer's own) that meet the criteria: the entire history, or only those still in stock; first in first.
	 */
	@Override
	public ArrayList getAllStockValueFifoDetails(long stockRoomID, long productID, long sizeID, long customerID, boolean showEntireHistory, SelectionCriteria sc) throws ServerArchipelException {
		return selectRows("STOCKRESERVATIONPERGRADE_ID in (select SRG.STOCKRESERVATIONPERGRADE_ID from STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI"
				+ " where SDI.STOCKDEFINITIONPERITEM_ID = SRG.STOCKDEFINITIONPERITEM_ID and SDI.STOCKROOM_ID = ? and SDI.PRODUCT_ID = ? and SDI.SIZEDEFINITION_ID = ?"
				+ " and " + PDStockDefinitionPerItem.customerIs("SDI.CUSTOMER_ID", customerID) + ")" + (showEntireHistory ? "" : " and QTYACTUALSTOCK > ?"), sc,
				" order by TRANSACTIONDATE, STOCKVALUEFIFO_ID", showEntireHistory ? PDStockDefinitionPerItem.withCustomer(customerID, stockRoomID, productID, sizeID)
						: withZero(PDStockDefinitionPerItem.withCustomer(customerID, stockRoomID, productID, sizeID)));
	}

	/**
	 * The values still in stock in the stock room (laundry's stock: customer -1, or the customer's), of the purchase
	 * order when its number is given, that meet the criteria; first in first.
	 */
	@Override
	public ArrayList getAllStockValueFifoGeneral(long stockroomID, long customerID, long purchaseNr, SelectionCriteria sc) throws ServerArchipelException {
		Object[] values = withZero(PDStockDefinitionPerItem.withCustomer(customerID, stockroomID));
		if (purchaseNr > 0) {
			values = Arrays.copyOf(values, values.length + 1);
			values[values.length - 1] = purchaseNr;
		}
		return selectRows("STOCKRESERVATIONPERGRADE_ID in (select SRG.STOCKRESERVATIONPERGRADE_ID from STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI"
				+ " where SDI.STOCKDEFINITIONPERITEM_ID = SRG.STOCKDEFINITIONPERITEM_ID and SDI.STOCKROOM_ID = ? and " + PDStockDefinitionPerItem.customerIs("SDI.CUSTOMER_ID", customerID)
				+ ") and QTYACTUALSTOCK > ?" + (purchaseNr > 0 ? " and PURCHASEORDERNUMBER = ?" : ""), sc, " order by STOCKRESERVATIONPERGRADE_ID, TRANSACTIONDATE, STOCKVALUEFIFO_ID",
				values);
	}

	/** The values with 0 after them (what a quantity is to be above). */
	private static Object[] withZero(Object[] values) {
		Object[] withZero = Arrays.copyOf(values, values.length + 1);
		withZero[values.length] = 0;
		return withZero;
	}

	/** What each reservation of the product's sizes in the range in the stock room holds in stock by its values: the reservation and the quantity. */
	@Override
	public ArrayList getStockReservationsPerGradeQty(long stockRoomID, long productID, String minSize, String maxSize, int stockType, long customerID) throws ServerArchipelException {
		ArrayList<StockValueFifo> reservations = new ArrayList<StockValueFifo>();
		for (Object[] row : queryRows("select STOCKRESERVATIONPERGRADE_ID, sum(QTYACTUALSTOCK) from STOCKVALUEFIFO where " + reservations(stockType, customerID)
				+ " group by STOCKRESERVATIONPERGRADE_ID having sum(QTYACTUALSTOCK) > ? order by STOCKRESERVATIONPERGRADE_ID",
				reservationValues(stockRoomID, productID, minSize, maxSize, stockType, customerID, 0))) {
			StockValueFifo reservation = new StockValueFifo();
			reservation.setStockReservationPerGrade(new StockReservationPerGrade(((Number) row[0]).longValue()));
			reservation.setQtyActualStock(((Number) row[1]).longValue());
			reservations.add(reservation);
		}
		return reservations;
	}

	/** The values in stock of the product's sizes in the range in the stock room are written off: nothing of them is left in stock. Returns the number of values. */
	@Override
	public Object updateActualStockValue(long stockRoomID, long productID, String minSize, String maxSize, int stockType, long customerID) throws ServerArchipelException {
		Object[] values = reservationValues(stockRoomID, productID, minSize, maxSize, stockType, customerID);
		Object[] all = new Object[values.length + 4];
		all[0] = 0;
		all[1] = getSysUserID();
		all[2] = new Timestamp(System.currentTimeMillis());
		all[3] = 0;
		System.arraycopy(values, 0, all, 4, values.length);
		return Integer.valueOf(update("update STOCKVALUEFIFO set QTYACTUALSTOCK = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where QTYACTUALSTOCK > ? and " + reservations(stockType, customerID), all));
	}
}
