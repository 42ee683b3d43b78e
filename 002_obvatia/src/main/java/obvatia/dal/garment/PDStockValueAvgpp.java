/*
 * Maps STOCKVALUEAVGPP rows, each a receipt recording the quantity and price received with the
 * stock and average purchase price before and after it, and offers lookups of that history.
 * Queries split stock into the laundry's own (CUSTOMEROWNED N, no customer) and customer-owned
 * stock (Y with a customer ID). The actual value of a stock room, product, size and grade is its
 * highest-ID row, chosen by LATEST; history queries order by date and ID, newest first. Each query
 * builds its where text and bound values side by side, so placeholders and values must be appended
 * in the same order.
 */
package obvatia.dal.garment;

import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockTransaction;
import obvatia.bl.garment.StockValueAvgpp;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

import org.springframework.stereotype.Repository;

/**
 * The stock values at average purchase price (STOCKVALUEAVGPP): each receipt into a stock room of a product, size and
 * grade (customer owned or of the laundry) with the quantity and price received, the stock and average price before and
 * after it.
 */
@Repository
public class PDStockValueAvgpp extends PDGarmentTable<StockValueAvgpp> implements IPDStockValueAvgpp {

	public PDStockValueAvgpp() {
		// readColumns and bindColumns walk these columns in exactly this order after the ID, so a
		// column must be added at the same position in all three places.
		super("STOCKVALUEAVGPP", "STOCKVALUEAVGPP_ID", "ACTUALSTOCKQUANTITY", "AVGPURCHASEPRICE", "CUSTOMER_ID", "CUSTOMEROWNED", "EXCHANGERATE", "ORIGIN", "PIECEVALUE", "PREVAVGPURCHASEPRICE", "PREVSTOCKQTY", "PRODUCT_ID", "PURCHASECURRENCY_ID", "PURCHASEORDERNUMBER", "PURCHASEPRICE", "QUALITYGRADE_ID", "QUANTITY", "REASONCODE_ID", "REMARK", "SIZEDEFINITION_ID", "STOCKROOM_ID", "STOCKTRANSACTION_ID", "STOCKVALUECURRENCY_ID", "TRANSACTIONDATE", "TRANSACTIONTYPE");
	}

	@Override
	protected StockValueAvgpp newRow(long id) {
		return new StockValueAvgpp(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, StockValueAvgpp po) throws SQLException {
		long id;
		po.setActualStockQuantity(rs.getLong(index++));
		po.setAvgPurchasePrice(rs.getDouble(index++));
		id = rs.getLong(index++);
		// As getLong gives 0 for NULL, wasNull is checked after each ID column, so a missing
		// customer, product, currency, grade, reason, size, stock room or transaction becomes null
		// rather than an object with ID 0.
		po.setCustomerLink(rs.wasNull() ? null : new CustomerLink(id));
		// Only Y means customer owned; anything else reads as false, and it is written back as Y
		// or N.
		po.setCustomerOwned("Y".equals(rs.getString(index++)));
		po.setExchangeRate(rs.getDouble(index++));
		po.setOrigin(rs.getInt(index++));
		po.setPieceValue(rs.getDouble(index++));
		po.setPrevAvgPurchasePrice(rs.getDouble(index++));
		po.setPrevStockQty(rs.getLong(index++));
		id = rs.getLong(index++);
		po.setProductLink(rs.wasNull() ? null : new ProductLink(id));
		id = rs.getLong(index++);
		po.setPurchaseCurrency(rs.wasNull() ? null : new Currency(id));
		po.setPurchaseOrderNumber(rs.getInt(index++));
		po.setPurchasePrice(rs.getDouble(index++));
		id = rs.getLong(index++);
		po.setQualityGrade(rs.wasNull() ? null : new QualityGrade(id));
		po.setQuantity(rs.getInt(index++));
		id = rs.getLong(index++);
		po.setReasonCode(rs.wasNull() ? null : new ReasonCode(id));
		po.setRemark(rs.getString(index++));
		id = rs.getLong(index++);
		po.setSizeDefinitionLink(rs.wasNull() ? null : new SizeDefinitionLink(id));
		id = rs.getLong(index++);
		po.setStockRoom(rs.wasNull() ? null : new StockRoom(id));
		id = rs.getLong(index++);
		po.setStockTransaction(rs.wasNull() ? null : new StockTransaction(id));
		id = rs.getLong(index++);
		po.setStockValueCurrency(rs.wasNull() ? null : new Currency(id));
		// Read and written as a Timestamp, so the time of day is kept, which the date bounds in
		// getAllStockValueAvgppDetails work on.
		po.setTransactionDate(rs.getTimestamp(index++));
		po.setTransactionType(rs.getInt(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, StockValueAvgpp po) throws SQLException {
		stmt.setLong(index++, po.getActualStockQuantity());
		stmt.setDouble(index++, po.getAvgPurchasePrice());
		// Each linked object is written through setID by its ID, at the position matching
		// readColumns.
		setID(stmt, index++, po.getCustomerLink());
		stmt.setString(index++, po.isCustomerOwned() ? "Y" : "N");
		stmt.setDouble(index++, po.getExchangeRate());
		stmt.setInt(index++, po.getOrigin());
		stmt.setDouble(index++, po.getPieceValue());
		stmt.setDouble(index++, po.getPrevAvgPurchasePrice());
		stmt.setLong(index++, po.getPrevStockQty());
		setID(stmt, index++, po.getProductLink());
		setID(stmt, index++, po.getPurchaseCurrency());
		stmt.setInt(index++, po.getPurchaseOrderNumber());
		stmt.setDouble(index++, po.getPurchasePrice());
		setID(stmt, index++, po.getQualityGrade());
		stmt.setInt(index++, po.getQuantity());
		setID(stmt, index++, po.getReasonCode());
		stmt.setString(index++, po.getRemark());
		setID(stmt, index++, po.getSizeDefinitionLink());
		setID(stmt, index++, po.getStockRoom());
		setID(stmt, index++, po.getStockTransaction());
		setID(stmt, index++, po.getStockValueCurrency());
		stmt.setTimestamp(index++, po.getTransactionDate());
		stmt.setInt(index++, po.getTransactionType());
		return index;
	}

	/** The stock values of the product, size and grade in the stock room (of the customer, or of the laundry when -1), the latest first. */
	@Override
	public ArrayList getActualStockValueAvgpp(long stockRoomID, long productID, long sizeID, long qualityID, long relCustomerID) throws ServerArchipelException {
		// -1 selects the laundry's stock: CUSTOMEROWNED N and no customer filter. Any other value
		// selects Y and adds the customer ID as the last value, matching the condition appended
		// last below; e.g. customer 7 binds stock room, product, size, grade, Y, 7.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(stockRoomID, productID, sizeID, qualityID, relCustomerID != -1L ? "Y" : "N"));
		if (relCustomerID != -1L) {
			values.add(relCustomerID);
		}
		return selectRows("STOCKROOM_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and QUALITYGRADE_ID = ? and CUSTOMEROWNED = ?"
				+ (relCustomerID != -1L ? " and CUSTOMER_ID = ?" : "") + " order by TRANSACTIONDATE desc, STOCKVALUEAVGPP_ID desc", values.toArray());
	}

	/**
	 * The stock values of the product, size and grade in the stock room (laundry's stock: customer -1, or the customer's
	 * own) that meet the criteria, within the dates given: the entire history, or only the actual one; the latest first.
	 */
	@Override
	public ArrayList getAllStockValueAvgppDetails(long stockRoomID, long productID, long sizeID, long customerID, long gradeID, boolean showEntireHistory, Date date, Date dt, SelectionCriteria sc) throws ServerArchipelException {
		// The four IDs lead the value list because their placeholders come first; the customer
		// part from idCondition follows, with -1 given as its third argument.
		ArrayList<Object> bound = new ArrayList<Object>(Arrays.asList(stockRoomID, productID, sizeID, gradeID));
		StringBuilder condition = new StringBuilder("STOCKROOM_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and QUALITYGRADE_ID = ? and "
				+ idCondition("CUSTOMER_ID", customerID, -1, bound));
		if (date != null) {
			condition.append(" and TRANSACTIONDATE >= ?");
			bound.add(date);
		}
		if (dt != null) {
			condition.append(" and TRANSACTIONDATE < ?");
			// The upper bound is exclusive and one day past dt, so rows with any time on the day
			// dt are included: dt at midnight gives a bound of midnight the next day.
			bound.add(new Date(dt.getTime() + 24L * 60 * 60 * 1000));
		}
		ArrayList<StockValueAvgpp> values = selectRows(condition.toString(), sc, " order by TRANSACTIONDATE desc, STOCKVALUEAVGPP_ID desc", bound.toArray());
		if (!showEntireHistory && values.size() > 1) {
			// Without the entire history only the first row, the latest by date and ID, is kept;
			// the list is cut in place, and an empty or single-row result is returned as it is.
			values.subList(1, values.size()).clear();
		}
		return values;
	}

	/**
	 * The actual stock values (the latest of each product, size and grade) in the stock room (laundry's stock: customer
	 * -1, or the customer's own), received on the purchase order when its number is given, that meet the criteria.
	 */
	@Override
	public ArrayList getAllStockValueAvgppGeneral(long stockroomID, long customerID, long purchaseNr, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(stockroomID));
		// The purchase order condition and its value are added only for a number above zero; 0 or
		// less gives all purchase orders.
		String condition = "STOCKROOM_ID = ? and " + idCondition("CUSTOMER_ID", customerID, -1, values)
				+ onlyIf(purchaseNr > 0, " and PURCHASEORDERNUMBER = ?", values, purchaseNr);
		// LATEST keeps only the highest-ID row of each stock room, product, size, grade and owner,
		// so each combination appears once.
		return selectRows(condition + LATEST, sc, " order by PRODUCT_ID, SIZEDEFINITION_ID, QUALITYGRADE_ID", values.toArray());
	}

	/**
	 * The actual stock value (the latest row) of the product in each stock room, size and grade, of the laundry's
	 * stock (stock type 1) or of the customer's own stock; only the sizes and grades whose codes lie in the ranges
	 * unless all are asked.
	 */
	@Override
	public ArrayList getAllStockroomsStockValueAvgpp(long productID, long relCustomerID, int stockType, boolean allSizes, boolean allGrades, String fromSizeCode, String toSizeCode, String fromGradeCode, String toGradeCode) throws ServerArchipelException {
		ArrayList<Object> values = new ArrayList<Object>();
		values.add(Long.valueOf(productID));
		// Stock type 1 means the laundry's stock, N with no customer filter; every other type
		// selects customer-owned stock of relCustomerID.
		StringBuilder condition = new StringBuilder("PRODUCT_ID = ? and CUSTOMEROWNED = ?");
		values.add(stockType == 1 ? "N" : "Y");
		if (stockType != 1) {
			condition.append(" and CUSTOMER_ID = ?");
			values.add(Long.valueOf(relCustomerID));
		}
		if (!allSizes) {
			// BETWEEN includes both ends of each range, and the codes are bound as strings.
			condition.append(" and SIZEDEFINITION_ID in (select SIZEDEFINITION_ID from SIZEDEFINITION where CODE between ? and ?)");
			values.add(fromSizeCode);
			values.add(toSizeCode);
		}
		if (!allGrades) {
			condition.append(" and QUALITYGRADE_ID in (select QUALITYGRADE_ID from QUALITYGRADE where CODE between ? and ?)");
			values.add(fromGradeCode);
			values.add(toGradeCode);
		}
		// LATEST matches two NULL customer IDs explicitly, since = never holds on NULL; without
		// that, laundry stock rows would find no max and drop out.
		condition.append(LATEST + " order by STOCKROOM_ID, SIZEDEFINITION_ID, QUALITYGRADE_ID");
		return selectRows(condition.toString(), values.toArray());
	}

	/** The row is the latest stock value of its stock room, product, size, grade and owner. */
	private static final String LATEST = " and STOCKVALUEAVGPP_ID = (select max(V.STOCKVALUEAVGPP_ID) from STOCKVALUEAVGPP V where V.STOCKROOM_ID = STOCKVALUEAVGPP.STOCKROOM_ID"
			+ " and V.PRODUCT_ID = STOCKVALUEAVGPP.PRODUCT_ID and V.SIZEDEFINITION_ID = STOCKVALUEAVGPP.SIZEDEFINITION_ID and V.QUALITYGRADE_ID = STOCKVALUEAVGPP.QUALITYGRADE_ID"
			+ " and V.CUSTOMEROWNED = STOCKVALUEAVGPP.CUSTOMEROWNED and (V.CUSTOMER_ID = STOCKVALUEAVGPP.CUSTOMER_ID or V.CUSTOMER_ID is null and STOCKVALUEAVGPP.CUSTOMER_ID is null))";
}
