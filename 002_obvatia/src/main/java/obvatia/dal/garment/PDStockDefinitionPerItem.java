/*
 * Persists stock definitions (a product and size in a stock room, with owner details) through the
 * PersistenceDelegate hooks. It also finds the unique items and work order line reservations that
 * fall under one definition. COLUMNS fixes the column order for the statements set up in the
 * constructor, for read, which works by position, and for createOrStore's bindings, so all three
 * must change together. The finders run their own SQL and then load each found object with the
 * generic loaders after the query is closed.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.WorkOrderLineReservation;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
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
import java.util.Arrays;

import org.springframework.stereotype.Repository;

/** The stock definitions (STOCKDEFINITIONPERITEM): a product and size in a stock room, laundry owned or owned by or related to a customer. */
@Repository
public class PDStockDefinitionPerItem extends PersistenceDelegate<StockDefinitionPerItem> implements IPDStockDefinitionPerItem {

	private static final String COLUMNS = "STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID, CUSTOMEROWNED, CUSTOMER_ID, DEFAULTSUPPLIER_ID, SYSTEMUSER_ID, TIMESTAMP";
	/**
	 * The id comes first, so read finds it at position 1 and the COLUMNS fields at 2 to 9.
	 */
	private static final String SELECT = "select STOCKDEFINITIONPERITEM_ID, " + COLUMNS + " from STOCKDEFINITIONPERITEM";

	public PDStockDefinitionPerItem() {
		setStatements("STOCKDEFINITIONPERITEM", COLUMNS);
	}

	/**
	 * Each nullable foreign key is checked with wasNull right after its getLong and becomes null
	 * rather than an object with id 0. The system user id is not checked and reads 0 when NULL.
	 */
	static StockDefinitionPerItem read(ResultSet rs, StockDefinitionPerItem po) throws SQLException {
		po.setID(rs.getLong(1));
		long stockRoomID = rs.getLong(2);
		po.setStockRoom(rs.wasNull() ? null : new StockRoom(stockRoomID));
		long productID = rs.getLong(3);
		po.setProduct(rs.wasNull() ? null : new Product(productID));
		long sizeDefinitionID = rs.getLong(4);
		po.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeDefinitionID));
		po.setCustomerOwned("Y".equals(rs.getString(5)));
		long customerID = rs.getLong(6);
		po.setCustomer(rs.wasNull() ? null : new Customer(customerID));
		long defaultSupplierID = rs.getLong(7);
		po.setDefaultSupplier(rs.wasNull() ? null : new Supplier(defaultSupplierID));
		po.setSystemUserID(rs.getLong(8));
		po.setTimestamp(rs.getTimestamp(9));
		return po;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, StockDefinitionPerItem po) throws Exception {
		ResultSet rs = null;
		try {
			// The statement handed in must have the id as its only mark. Only the result set is
			// closed here, not the statement.
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// A missing row raises an SQLException that carries ExceptionHandlerServer's
				// NO_DATA_FOUND code.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	private long createOrStore(PreparedStatement stmt, StockDefinitionPerItem po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		// On create the id is the first mark; on store it is the last, in the where clause. Create
		// binds the id at 1, the stock room at 2 and so on up to the timestamp at 9. Store binds
		// the stock room at 1, the timestamp at 8 and the id at 9.
		if (createOperation) {
			// A positive id already on the object is kept; otherwise the table's next id is taken
			// and written back to the object.
			id = po.getID() > 0 ? po.getID() : getTableNextID(Transaction.getConnection(), "STOCKDEFINITIONPERITEM");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		if (po.getStockRoom() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getStockRoom().getID());
		}
		if (po.getProduct() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getProduct().getID());
		}
		if (po.getSizeDefinition() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getSizeDefinition().getID());
		}
		stmt.setString(index++, po.isCustomerOwned() ? "Y" : "N");
		if (po.getCustomer() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getCustomer().getID());
		}
		if (po.getDefaultSupplier() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getDefaultSupplier().getID());
		}
		stmt.setLong(index++, sysUserID);
		// The timestamp is always the current time, never the one held on the object.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			stmt.setLong(index++, po.getID());
		}
		// Only a store that touches no row fails. Create returns the id; store gets 0 back and
		// ignores it.
		if (stmt.executeUpdate() == 0 && !createOperation) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, StockDefinitionPerItem po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, StockDefinitionPerItem po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/** The rows that meet the criteria. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Each row is read into a new object by the same read that loadInfo uses.
		return selectObjects(SELECT, sc, "STOCKDEFINITIONPERITEM_ID", rs -> read(rs, new StockDefinitionPerItem()));
	}

	/** The stock definition of the product and size in the stock room for the owner given (no customer: -1); null when there is none. */
	@Override
	public StockDefinitionPerItem getStockDefinitionPerItem(long stockRoomID, long productID, long sizeDefinitionID, boolean customerOwned, long customerRelatedID)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// values goes to idCondition only after the four fixed values, so anything it adds for
			// the customer clause follows them, in the same order as the clauses in the query.
			ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(stockRoomID, productID, sizeDefinitionID, customerOwned ? "Y" : "N"));
			String ofCustomer = idCondition("CUSTOMER_ID", customerRelatedID, -1, values);
			stmt = prepare(SELECT + " where STOCKROOM_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and CUSTOMEROWNED = ? and " + ofCustomer, values.toArray());
			rs = stmt.executeQuery();
			// Only the first matching row is read; any further matches are ignored.
			return rs.next() ? read(rs, new StockDefinitionPerItem()) : null;
		} catch (Exception e) {
			// Any failure goes to ExceptionHandlerServer, and if that returns, the answer is null,
			// the same as for no row.
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** The unique items of the stock definition's product and size that lie on a location of its stock room, by ID code. */
	@Override
	public ArrayList getUniqueItemsPerStock(long stockDefinitionPerItemID) throws ServerArchipelException {
		ArrayList uniqueItems = new ArrayList();
		// The query yields only ids. Each unique item is then loaded whole by its own genericLoad.
		for (Object id : selectColumn("select U.UNIQUEITEM_ID from UNIQUEITEM U, UNIQUEITEMFIXEDINFO F, STOCKROOMLOCATION L, STOCKDEFINITIONPERITEM SDI where F.UNIQUEITEM_ID = U.UNIQUEITEM_ID"
				+ " and L.STOCKROOMLOCATION_ID = F.STOCKROOMLOCATION_ID and SDI.STOCKDEFINITIONPERITEM_ID = ? and L.STOCKROOM_ID = SDI.STOCKROOM_ID and U.PRODUCT_ID = SDI.PRODUCT_ID"
				+ " and U.SIZEDEFINITION_ID = SDI.SIZEDEFINITION_ID order by U.IDCODE", stockDefinitionPerItemID)) {
			UniqueItem uniqueItem = new UniqueItem(((Number) id).longValue());
			genericLoad(uniqueItem);
			uniqueItems.add(uniqueItem);
		}
		return uniqueItems;
	}

	/**
	 * The work order line reservations of the stock definition's product and size on work orders that its stock room
	 * processes, and that meet the criteria (on the columns of WORKORDERLINERESERVATION).
	 */
	@Override
	public ArrayList getWorkOrderReservationsPerStock(long stockDefinitionPerItemID, SelectionCriteria sc) throws ServerArchipelException {
		// Links a reservation to the stock room through the work order's processing stock room. No
		// extra values are passed, so any criteria bind from mark 2.
		return reservations("R.WORKORDERLINE_ID in (select WOL.WORKORDERLINE_ID from WORKORDERLINE WOL, WORKORDER WO where WO.WORKORDER_ID = WOL.WORKORDER_ID"
				+ " and WO.PROCESSINGSTOCKROOM_ID = SDI.STOCKROOM_ID)", stockDefinitionPerItemID, sc);
	}

	/**
	 * The work order line reservations of the stock definition's product and size on the lines of work orders whose stock
	 * delivery is on its way, not yet accepted, into the stock definition's stock room (transit in) or out of it.
	 */
	@Override
	public ArrayList getWorkOrderReservationsPerStockTransitItems(StockDefinitionPerItem stockDefinitionPerItem, boolean transitIn) throws ServerArchipelException {
		// transitIn picks which stock room column of the transfer must equal the definition's. "N"
		// fills the ACCEPTED mark, and no criteria are passed.
		return reservations("R.WORKORDERLINE_ID in (select WOL.WORKORDERLINE_ID from WORKORDERLINE WOL, STOCKTRANSFERHEADER STH where STH.STOCKDELIVERYWORKORDER_ID = WOL.WORKORDER_ID"
				+ " and STH.ACCEPTED = ? and STH." + (transitIn ? "TOSTOCKROOM_ID" : "SOURCESTOCKROOM_ID") + " = SDI.STOCKROOM_ID)", stockDefinitionPerItem.getID(), null, "N");
	}

	/** The reservations (R) of the stock definition's (SDI) product and size that the condition and the criteria give, in the order they were made. */
	private ArrayList reservations(String condition, long stockDefinitionPerItemID, SelectionCriteria sc, Object... values) throws ServerArchipelException {
		ArrayList reservations = new ArrayList();
		String where = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = prepare("select R.WORKORDERLINERESERVATION_ID from WORKORDERLINERESERVATION R, STOCKDEFINITIONPERITEM SDI where SDI.STOCKDEFINITIONPERITEM_ID = ?"
					+ " and R.PRODUCT_ID = SDI.PRODUCT_ID and R.SIZEDEFINITION_ID = SDI.SIZEDEFINITION_ID and " + condition + (where == null ? "" : " and " + where)
					+ " order by R.WORKORDERLINERESERVATION_ID", stockDefinitionPerItemID);
			// Mark 1 holds the stock definition id, the extra values fill marks 2 onward, and the
			// criteria marks follow them. With one extra value and criteria, the value sits at 2
			// and the criteria start at 3.
			for (int i = 0; i < values.length; i++) {
				stmt.setObject(i + 2, values[i]);
			}
			if (where != null) {
				doBindVariables(2 + values.length, stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				reservations.add(new WorkOrderLineReservation(rs.getLong(1)));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		for (Object reservation : reservations) {
			genericLoad((WorkOrderLineReservation) reservation);
		}
		return reservations;
	}

	/** The stock definition of the product and size in the stock room for the owner given; loadDetails loads it whole. */
	@Override
	public PersistentObject getStockDefinitionPerItem(long stockRoomID, long productID, long sizeID, boolean customerOwned, long customerID, boolean loadDetails)
			throws ServerArchipelException {
		// With no match, null comes back and nothing more is loaded; details are filled only on a
		// found definition.
		StockDefinitionPerItem sdi = getStockDefinitionPerItem(stockRoomID, productID, sizeID, customerOwned, customerID);
		if (sdi != null && loadDetails) {
			loadDetails(sdi);
		}
		return sdi;
	}
}
