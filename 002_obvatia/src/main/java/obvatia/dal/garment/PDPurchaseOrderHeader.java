/*
 * Reads and writes PURCHASEORDERHEADER rows and runs two plant processes on purchase orders. The
 * row mapping and getCollection give headers whose currency, status, supplier, stock rooms and
 * customer are id-only objects. getCollection also fills in the status type and code, the stock
 * room code and the supplier name from joins, and getDBColumnByProperty maps criteria fields to
 * that query's columns. The import updates or inserts CONTRACTPURCHASEORDER rows from files, and
 * processStockDelivery turns open internal orders into stock transfer headers and lines; both
 * stamp their rows with getSysUserID and the current time.
 */
package obvatia.dal.garment;

import obvatia.bl.applicationaccess.PlantProcessExport;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.product.Supplier;
import obvatia.dal.DbUtils;
import obvatia.dal.PDTable;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Repository;

/** The purchase orders (PURCHASEORDERHEADER): number, type (0 supplier, 1 internal transfer), currency, status, receiving dates, supplier, stockroom, customer and where it ships to (SHIPTO 1: the stockroom SHIPTOSTOCKROOM_ID receives it). */
@Repository
public class PDPurchaseOrderHeader extends PDTable<PurchaseOrderHeader> implements IPDPurchaseOrderHeader {

	private static final Logger logger = Logger.getLogger(PDPurchaseOrderHeader.class);

	public PDPurchaseOrderHeader() {
		// readColumns and bindColumns walk these eleven columns in this order, so a column added
		// or moved here needs the same change in both.
		super("PURCHASEORDERHEADER", "PURCHASEORDERHEADER_ID", "PURCHASEORDERNUMBER", "PURCHASEORDERTYPE", "CURRENCY_ID", "STATUS_ID",
				"FIRSTRECEIVINGDATE", "LASTRECEIVINGDATE", "SUPPLIER_ID", "STOCKROOM_ID", "CUSTOMER_ID", "SHIPTO", "SHIPTOSTOCKROOM_ID");
	}

	@Override
	protected PurchaseOrderHeader newRow(long id) {
		return new PurchaseOrderHeader(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, PurchaseOrderHeader po) throws SQLException {
		po.setPurchaseOrderNumber(rs.getInt(index++));
		po.setPurchaseorderType(rs.getInt(index++));
		// getLong answers 0 for SQL NULL, so each nullable key is checked with wasNull and gives a
		// null reference rather than an object with id 0.
		long currencyID = rs.getLong(index++);
		po.setCurrency(rs.wasNull() ? null : new Currency(currencyID));
		long statusID = rs.getLong(index++);
		po.setStatus(rs.wasNull() ? null : new Status(statusID));
		po.setFirstReceivingDate(rs.getDate(index++));
		po.setLastReceivingDate(rs.getDate(index++));
		long supplierID = rs.getLong(index++);
		po.setSupplier(rs.wasNull() ? null : new Supplier(supplierID));
		long stockRoomID = rs.getLong(index++);
		po.setStockRoom(rs.wasNull() ? null : new StockRoom(stockRoomID));
		long customerID = rs.getLong(index++);
		po.setCustomer(rs.wasNull() ? null : new Customer(customerID));
		po.setShipTo(rs.getInt(index++));
		long shipToStockroomID = rs.getLong(index++);
		po.setShipToStockroom(rs.wasNull() ? null : new StockRoom(shipToStockroomID));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, PurchaseOrderHeader po) throws SQLException {
		stmt.setInt(index++, po.getPurchaseOrderNumber());
		stmt.setInt(index++, po.getPurchaseorderType());
		setID(stmt, index++, po.getCurrency());
		setID(stmt, index++, po.getStatus());
		stmt.setDate(index++, po.getFirstReceivingDate());
		stmt.setDate(index++, po.getLastReceivingDate());
		setID(stmt, index++, po.getSupplier());
		setID(stmt, index++, po.getStockRoom());
		setID(stmt, index++, po.getCustomer());
		stmt.setInt(index++, po.getShipTo());
		setID(stmt, index++, po.getShipToStockroom());
		return index;
	}

	@Override
	protected long newID(PurchaseOrderHeader po) throws SQLException {
		// A positive id already set on the order is kept; otherwise the base class supplies one.
		// Example: an order built with id 500 is saved as 500, and one built with -1 gets a new
		// id.
		return po.getID() > 0 ? po.getID() : super.newID(po);
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList orders = new ArrayList();
		// A null answer from getSQLWhere means no where clause is added and nothing is bound.
		String where = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The header's columns come first, in the order the constructor lists them, then
			// SYSTEMUSER_ID and TIMESTAMP. That puts the joined status type, status code, stock
			// room code and supplier name at positions 15 to 18. Left joins keep orders that have
			// no status, stock room or supplier.
			stmt = Transaction.getConnection().prepareStatement("select h.PURCHASEORDERHEADER_ID, h.PURCHASEORDERNUMBER, h.PURCHASEORDERTYPE, h.CURRENCY_ID, h.STATUS_ID, "
					+ "h.FIRSTRECEIVINGDATE, h.LASTRECEIVINGDATE, h.SUPPLIER_ID, h.STOCKROOM_ID, h.CUSTOMER_ID, h.SHIPTO, h.SHIPTOSTOCKROOM_ID, h.SYSTEMUSER_ID, h.TIMESTAMP,"
					+ " s.STATUSTYPE, s.CODE, sr.CODE, "
					+ "sup.NAME from PURCHASEORDERHEADER h left join STATUS s on s.STATUS_ID = h.STATUS_ID left join STOCKROOM sr on sr.STOCKROOM_ID = h.STOCKROOM_ID"
					+ " left join SUPPLIER sup on sup.SUPPLIER_ID = h.SUPPLIER_ID" + (where == null ? "" : " where " + where)
					+ " order by h.PURCHASEORDERNUMBER");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PurchaseOrderHeader po = readRow(rs);
				// Each joined value is set only when the header holds that reference, because a
				// null key leaves no object to set it on.
				if (po.getStatus() != null) {
					po.getStatus().setStatusType(rs.getString(15));
					po.getStatus().setCode(rs.getString(16));
				}
				if (po.getStockRoom() != null) {
					po.getStockRoom().setCode(rs.getString(17));
				}
				if (po.getSupplier() != null) {
					po.getSupplier().setName(rs.getString(18));
				}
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
		// Cast to Number rather than Integer, so it works whichever numeric class the column value
		// comes back as.
		return type == null ? -1 : ((Number) type).intValue();
	}

	/** The purchase order of the number to a stock room that the business unit manages; -1 when there is none. */
	@Override
	public long findUniqueByNumberAndBusinessUnit(int purchaseOrderNumber, long buID) throws ServerArchipelException {
		// min keeps one id when several orders in the business unit share the number, answering
		// the lowest.
		return selectLong("select min(PURCHASEORDERHEADER_ID) from PURCHASEORDERHEADER where PURCHASEORDERNUMBER = ?"
				+ " and STOCKROOM_ID in (select STOCKROOM_ID from STOCKROOM where MANAGEDBYBU_ID = ?)", -1L, purchaseOrderNumber, buID);
	}

	/**
	 * The purchase orders to the stock definition's stock room with lines of its product and size; only those with a
	 * quantity still to receive when asked.
	 */
	@Override
	public ArrayList getStockRoomCollection(long stockDefinitionPerItemID, long customerID, boolean onlyInProgress) throws ServerArchipelException {
		ArrayList purchaseOrders = new ArrayList();
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(stockDefinitionPerItemID));
		// The values keep the placeholders' order: the stock definition id, then the 0 of the
		// in-progress test only when onlyInProgress adds it.
		String inProgress = onlyIf(onlyInProgress, " and POL.QUANTITYORDERED - POL.QUANTITYRECEIVED - POL.QUANTITYCANCELLED > ?", values, 0);
		// distinct keeps an order with several matching lines only once; each order is then loaded
		// whole by its own query, in id order.
		for (Object id : selectColumn("select distinct POH.PURCHASEORDERHEADER_ID from PURCHASEORDERHEADER POH, PURCHASEORDERLINE POL, STOCKDEFINITIONPERITEM SDI"
				+ " where POL.PURCHASEORDERHEADER_ID = POH.PURCHASEORDERHEADER_ID and SDI.STOCKDEFINITIONPERITEM_ID = ? and POH.STOCKROOM_ID = SDI.STOCKROOM_ID"
				+ " and POL.PRODUCT_ID = SDI.PRODUCT_ID and POL.SIZEDEFINITION_ID = SDI.SIZEDEFINITION_ID"
				+ inProgress + " order by POH.PURCHASEORDERHEADER_ID", values.toArray())) {
			PurchaseOrderHeader purchaseOrder = new PurchaseOrderHeader(((Number) id).longValue());
			load(purchaseOrder);
			purchaseOrders.add(purchaseOrder);
		}
		return purchaseOrders;
	}

	/**
	 * The contracts' purchase orders of the customers' systems, an outside system (process 125): the files
	 * CONTRACTPO_... in the folder of the setting contractpo.folder, one line a purchase order: contract code;purchase
	 * order number;description;start date;expiration date (yyyy-mm-dd);value. A purchase order of the contract with the
	 * number takes the line's values; a new one is made otherwise.
	 */
	@Override
	public void processImportContractPurchaseOrder() throws SQLException {
		try {
			for (String[] record : PlantProcessExport.read("contractpo.folder", "CONTRACTPO")) {
				long contractID = selectLong("select CONTRACT_ID from CONTRACT where CODE = ?", -1L, record[0]);
				// An unknown contract code ends the import with an SQLException, so the records
				// after it are not processed.
				if (contractID < 0) {
					throw new SQLException("Unknown contract " + record[0]);
				}
				// The dates must read yyyy-mm-dd after trimming, or Date.valueOf throws
				// IllegalArgumentException; a value that is not a number makes Double.valueOf
				// throw NumberFormatException.
				Object[] values = { record[2], Date.valueOf(record[3].trim()), Date.valueOf(record[4].trim()), Double.valueOf(record[5].trim()), getSysUserID(),
						new Timestamp(System.currentTimeMillis()), contractID, record[1] };
				// One array serves both statements: the update ends on CONTRACT_ID and
				// PURCHASEORDERNUMBER, which are also the insert's last columns. An update count
				// of 0 means the contract has no purchase order with that number, so the insert
				// adds one.
				if (update("update CONTRACTPURCHASEORDER set DESCRIPTION = ?, STARTDATE = ?, EXPIRATIONDATE = ?, VALUE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
						+ " where CONTRACT_ID = ? and PURCHASEORDERNUMBER = ?", values) == 0) {
					update("insert into CONTRACTPURCHASEORDER (CONTRACTPURCHASEORDER_ID, DESCRIPTION, STARTDATE, EXPIRATIONDATE, VALUE, SYSTEMUSER_ID, TIMESTAMP, CONTRACT_ID,"
							+ " PURCHASEORDERNUMBER) values (CONTRACTPURCHASEORDER_SEQ.nextval, ?, ?, ?, ?, ?, ?, ?, ?)", values);
				}
			}
		} catch (ServerArchipelException e) {
			// The method declares only SQLException, so the ServerArchipelException is wrapped,
			// keeping its message and cause.
			throw new SQLException(e.getMessage(), e);
		}
	}

	/**
	 * Process 73: the stock deliveries of the internal purchase orders (type 1) of the plant's stock rooms. Each line of
	 * an order that no stock transfer delivers yet is shipped, with what is still to receive, from the stock room that
	 * supplies the ordering stock room's stock definition of its product and size (its internal supply chain, the first
	 * by priority) to the ordering stock room: one stock transfer for each supplying stock room, which the receipt into
	 * stock then accepts. A line that no stock room supplies waits. Returns the number of transfers made.
	 */
	@Override
	public Object processStockDelivery(PlantProcess plantProcess) throws ServerArchipelException {
		ArrayList<Object[]> lines = new ArrayList<Object[]>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The binds in order: "Y", 1 and 0 turn UNIQUEITEM into 1 or 0; "N" keeps stock
			// definitions that are not customer owned; 1 is the internal order type; then come the
			// plant and the 0 of the open-quantity test. The fourth column is the supplying stock
			// room, the chain entry with the lowest PRIORITY and then CODE. An order that already
			// has any stock transfer is skipped whole, so lines added to it later are not
			// delivered here.
			stmt = prepare("select POH.PURCHASEORDERHEADER_ID, POH.PURCHASEORDERNUMBER, POH.STOCKROOM_ID, (select ISC.STOCKROOM_ID from INTERNALSUPPLYCHAIN ISC"
					+ " join STOCKROOM S on S.STOCKROOM_ID = ISC.STOCKROOM_ID where ISC.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID order by S.PRIORITY, S.CODE"
					+ " fetch first 1 rows only), POL.PRODUCT_ID, POL.SIZEDEFINITION_ID, POL.REQUESTEDGRADE_ID, case when POL.UNIQUEITEM = ? then ? else ? end,"
					+ " POL.QUANTITYORDERED - POL.QUANTITYRECEIVED - POL.QUANTITYCANCELLED from PURCHASEORDERHEADER POH"
					+ " join PURCHASEORDERLINE POL on POL.PURCHASEORDERHEADER_ID = POH.PURCHASEORDERHEADER_ID join STOCKDEFINITIONPERITEM SDI on SDI.STOCKROOM_ID = POH.STOCKROOM_ID"
					+ " and SDI.PRODUCT_ID = POL.PRODUCT_ID and SDI.SIZEDEFINITION_ID = POL.SIZEDEFINITION_ID and SDI.CUSTOMEROWNED = ? and SDI.CUSTOMER_ID is null"
					+ " where POH.PURCHASEORDERTYPE = ? and POH.STOCKROOM_ID in (select STOCKROOM_ID from STOCKROOM where PLANT_ID = ?)"
					+ " and POL.QUANTITYORDERED - POL.QUANTITYRECEIVED - POL.QUANTITYCANCELLED > ?"
					+ " and not exists (select 1 from STOCKTRANSFERHEADER STH where STH.INTERNALPURCHASEORDERHEADER_ID = POH.PURCHASEORDERHEADER_ID)"
					+ " order by POH.PURCHASEORDERHEADER_ID, POL.PURCHASEORDERLINE_ID", "Y", 1, 0, "N", 1, plantProcess.getPlant().getID(), 0);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The columns are copied by position: 0 order id, 1 order number, 2 ordering stock
				// room, 3 supplying stock room, 4 product, 5 size, 6 grade, 7 unique flag, 8
				// quantity left.
				Object[] line = new Object[9];
				for (int i = 0; i < line.length; i++) {
					line[i] = rs.getObject(i + 1);
				}
				// Column 3 is null when the stock definition has no internal supply chain entry,
				// and dropping the line here keeps it out of every transfer.
				if (line[3] != null) {
					lines.add(line);
				}
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		Map<String, Long> transfers = new HashMap<String, Long>();
		for (Object[] line : lines) {
			// One transfer per order and supplying stock room. Example: order 42 with two lines
			// supplied by stock room 7 and one by stock room 9 gives the keys 42/7 and 42/9, so
			// two headers with two lines and one line.
			String key = line[0] + "/" + line[3];
			Long transferID = transfers.get(key);
			Timestamp now = new Timestamp(System.currentTimeMillis());
			if (transferID == null) {
				try {
					transferID = getTableNextID("STOCKTRANSFERHEADER");
				} catch (SQLException e) {
					ExceptionHandlerServer.handle(e);
				}
				// The transfer runs from the supplying stock room in line[3] to the ordering one
				// in line[2], takes the order number as its reference and starts with ACCEPTED set
				// to "N".
				update("insert into STOCKTRANSFERHEADER (STOCKTRANSFERHEADER_ID, REFERENCENR, SOURCESTOCKROOM_ID, TOSTOCKROOM_ID, INTERNALPURCHASEORDERHEADER_ID, ACCEPTED,"
						+ " SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?, ?)", transferID, line[1], line[3], line[2], line[0], "N", getSysUserID(), now);
				transfers.put(key, transferID);
			}
			// UNIQUELYCODED takes the 1 or 0 from the UNIQUEITEM case, and CUSTOMEROWNED is "N"
			// like the stock definitions selected. QTYSHIPPED is the whole quantity still to
			// receive.
			update("insert into STOCKTRANSFERLINE (STOCKTRANSFERLINE_ID, STOCKTRANSFERHEADER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, QUALITYGRADE_ID, UNIQUELYCODED,"
					+ " CUSTOMEROWNED, QTYSHIPPED, SYSTEMUSER_ID, TIMESTAMP) values (STOCKTRANSFERLINE_SEQ.nextval, ?, ?, ?, ?, ?, ?, ?, ?, ?)", transferID, line[4], line[5],
					line[6], line[7], "N", line[8], getSysUserID(), now);
		}
		logger.info(transfers.size() + " stock deliveries of internal purchase orders");
		// The count is of transfer headers, not of lines.
		return Integer.valueOf(transfers.size());
	}

	/** The columns of the selection criteria's fields: the stockroom and the status code of the order. */
	@Override
	public String getDBColumnByProperty(String property) {
		// Any other property name is used as it is under the header alias h, so it only works when
		// it names a PURCHASEORDERHEADER column.
		if ("stockRoom".equals(property)) {
			return "h.STOCKROOM_ID";
		}
		if ("code".equals(property)) {
			return "s.CODE";
		}
		return "h." + property;
	}
}
