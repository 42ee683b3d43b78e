/*
 * Reads and writes the first-in-first-out stock value rows. Each row is a receipt or issue of one
 * stock reservation, with its quantity, piece value and the part of it still in stock. readColumns
 * and bindColumns map the fields in the order of the column list that the constructor passes up.
 * The query methods build their conditions from the shared reservations subquery. Every query
 * fills one values list whose order must match the ? marks in the SQL text, so each builder
 * appends its values exactly where its text lands.
 */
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
import java.util.List;

import org.springframework.stereotype.Repository;

/** The stock values first in, first out (STOCKVALUEFIFO): per stock reservation (stock room, product, size, grade) each receipt or issue with its quantity, piece value and the stock left of it. */
@Repository
public class PDStockValueFifo extends PDGarmentTable<StockValueFifo> implements IPDStockValueFifo {

	public PDStockValueFifo() {
		// The names after the table and id column fix the order in which readColumns reads and
		// bindColumns binds, so a new column must be added at the same place in all three.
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
		// getLong gives 0 for a SQL NULL, so wasNull right after it tells a missing reservation
		// from id 0 and leaves the reference null.
		id = rs.getLong(index++);
		po.setStockReservationPerGrade(rs.wasNull() ? null : new StockReservationPerGrade(id));
		po.setTransactionDate(rs.getDate(index++));
		po.setTransactionType(rs.getInt(index++));
		// The returned index points past the last column read, for whatever the caller reads next
		// in the row.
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

	/**
	 * The reservations (STOCKRESERVATIONPERGRADE_ID in) of the product in the stock room whose size codes lie in the range, of the laundry's stock (stock type 1) or of the customer's own;
	 * their values added to the values.
	 */
	private static String reservations(long stockRoomID, long productID, String minSize, String maxSize, int stockType, long customerID, List<Object> values) {
		// Laundry stock (stock type 1) is matched by CUSTOMEROWNED = 'N' and any other stock type
		// by 'Y'. These five values go first because their marks come before the customer test in
		// the text.
		values.addAll(Arrays.asList(stockRoomID, productID, minSize, maxSize, stockType == 1 ? "N" : "Y"));
		// idCondition is called inside the concatenation and gets values, so whatever it adds
		// follows the five above. For stock type 1 it is always given -1, whatever customerID was
		// passed: type 1 with customer 42 tests the customer with -1. Size codes are compared with
		// between as text, and both ends are included.
		return "STOCKRESERVATIONPERGRADE_ID in (select SRG.STOCKRESERVATIONPERGRADE_ID from STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI, SIZEDEFINITION SD"
				+ " where SDI.STOCKDEFINITIONPERITEM_ID = SRG.STOCKDEFINITIONPERITEM_ID and SD.SIZEDEFINITION_ID = SDI.SIZEDEFINITION_ID and SDI.STOCKROOM_ID = ? and SDI.PRODUCT_ID = ?"
				+ " and SD.CODE between ? and ? and SDI.CUSTOMEROWNED = ? and " + idCondition("SDI.CUSTOMER_ID", stockType == 1 ? -1L : customerID, -1, values) + ")";
	}

	/** The values in stock of the product's sizes in the range in the stock room (laundry's stock: stock type 1, or the customer's own), first in first. */
	@Override
	public ArrayList getActualStockValue(long stockRoomID, long productID, String minSize, String maxSize, int stockType, long customerID) throws ServerArchipelException {
		ArrayList<Object> values = new ArrayList<Object>();
		String ofReservations = reservations(stockRoomID, productID, minSize, maxSize, stockType, customerID, values);
		// The 0 fills QTYACTUALSTOCK > ?. It is appended after the subquery's values because that
		// clause follows the subquery, and it drops rows with nothing left.
		values.add(0);
		// Sorting by reservation first keeps each reservation's rows together, oldest transaction
		// first, with the id breaking ties on the same date.
		return selectRows(ofReservations + " and QTYACTUALSTOCK > ?", null, " order by STOCKRESERVATIONPERGRADE_ID, TRANSACTIONDATE, STOCKVALUEFIFO_ID", values.toArray());
	}

	/**
	 * The values of the product and size in the stock room (of each grade; laundry's stock: customer -1, or the
	 * customer's own) that meet the criteria: the entire history, or only those still in stock; first in first.
	 */
	@Override
	public ArrayList getAllStockValueFifoDetails(long stockRoomID, long productID, long sizeID, long customerID, boolean showEntireHistory, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(stockRoomID, productID, sizeID));
		// Java evaluates the concatenation left to right, so idCondition adds the customer's value
		// before onlyIf adds its 0. This matches the order of the marks.
		String condition = "STOCKRESERVATIONPERGRADE_ID in (select SRG.STOCKRESERVATIONPERGRADE_ID from STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI"
				+ " where SDI.STOCKDEFINITIONPERITEM_ID = SRG.STOCKDEFINITIONPERITEM_ID and SDI.STOCKROOM_ID = ? and SDI.PRODUCT_ID = ? and SDI.SIZEDEFINITION_ID = ?"
				+ " and " + idCondition("SDI.CUSTOMER_ID", customerID, -1, values) + ")" + onlyIf(!showEntireHistory, " and QTYACTUALSTOCK > ?", values, 0);
		return selectRows(condition, sc, " order by TRANSACTIONDATE, STOCKVALUEFIFO_ID", values.toArray());
	}

	/**
	 * The values still in stock in the stock room (laundry's stock: customer -1, or the customer's), of the purchase
	 * order when its number is given, that meet the criteria; first in first.
	 */
	@Override
	public ArrayList getAllStockValueFifoGeneral(long stockroomID, long customerID, long purchaseNr, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(stockroomID));
		// The customer test is built before the 0 is added because its mark comes before
		// QTYACTUALSTOCK > ? in the text. Swapping these two lines would bind the values to the
		// wrong marks.
		String ofCustomer = idCondition("SDI.CUSTOMER_ID", customerID, -1, values);
		values.add(0);
		String condition = "STOCKRESERVATIONPERGRADE_ID in (select SRG.STOCKRESERVATIONPERGRADE_ID from STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI"
				+ " where SDI.STOCKDEFINITIONPERITEM_ID = SRG.STOCKDEFINITIONPERITEM_ID and SDI.STOCKROOM_ID = ? and " + ofCustomer
				+ ") and QTYACTUALSTOCK > ?" + onlyIf(purchaseNr > 0, " and PURCHASEORDERNUMBER = ?", values, purchaseNr);
		return selectRows(condition, sc, " order by STOCKRESERVATIONPERGRADE_ID, TRANSACTIONDATE, STOCKVALUEFIFO_ID", values.toArray());
	}

	/** What each reservation of the product's sizes in the range in the stock room holds in stock by its values: the reservation and the quantity. */
	@Override
	public ArrayList getStockReservationsPerGradeQty(long stockRoomID, long productID, String minSize, String maxSize, int stockType, long customerID) throws ServerArchipelException {
		// Each result is carried in a bare StockValueFifo that holds only the reservation and its
		// summed remaining quantity; it is not a stored row.
		ArrayList<StockValueFifo> reservations = new ArrayList<StockValueFifo>();
		ArrayList<Object> values = new ArrayList<Object>();
		String ofReservations = reservations(stockRoomID, productID, minSize, maxSize, stockType, customerID, values);
		values.add(0);
		// Remaining quantities are summed per reservation, and the 0 in the having clause keeps
		// only positive totals. Rows with 5 and 0 left give one entry of 5, while a reservation
		// whose rows are all at 0 gives none.
		for (Object[] row : queryRows("select STOCKRESERVATIONPERGRADE_ID, sum(QTYACTUALSTOCK) from STOCKVALUEFIFO where " + ofReservations
				+ " group by STOCKRESERVATIONPERGRADE_ID having sum(QTYACTUALSTOCK) > ? order by STOCKRESERVATIONPERGRADE_ID", values.toArray())) {
			StockValueFifo reservation = new StockValueFifo();
			// Both columns are read through Number, since the driver may hand back the id and the
			// sum as different numeric types.
			reservation.setStockReservationPerGrade(new StockReservationPerGrade(((Number) row[0]).longValue()));
			reservation.setQtyActualStock(((Number) row[1]).longValue());
			reservations.add(reservation);
		}
		return reservations;
	}

	/** The values in stock of the product's sizes in the range in the stock room are written off: nothing of them is left in stock. Returns the number of values. */
	@Override
	public Object updateActualStockValue(long stockRoomID, long productID, String minSize, String maxSize, int stockType, long customerID) throws ServerArchipelException {
		// The first four values fill the set clause and the QTYACTUALSTOCK > ? test, which come
		// before the reservations condition in the text. Every changed row gets quantity 0, the
		// current system user and the current time.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(0, getSysUserID(), new Timestamp(System.currentTimeMillis()), 0));
		String ofReservations = reservations(stockRoomID, productID, minSize, maxSize, stockType, customerID, values);
		// Only rows with stock left are touched, so the count is the number of values written off:
		// 0 when all were already exhausted.
		return Integer.valueOf(update("update STOCKVALUEFIFO set QTYACTUALSTOCK = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where QTYACTUALSTOCK > ? and " + ofReservations, values.toArray()));
	}
}
