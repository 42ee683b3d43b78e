/*
 * Maps suppliers to rows holding a supplier number, a name and a nullable currency. It also
 * answers several stock-room questions through STOCKROOMSUPPLIER, and one about customers through
 * STOCKDEFINITIONPERITEM. Most queries build a where condition for the base class's selectRows or
 * selectRow, often starting from OF_STOCKROOM, with the values passed in placeholder order.
 * storeCatalogPrice writes SUPPLIERPRODUCT directly. It looks up the product and size by code,
 * deletes any price with the same key, and then inserts the new one.
 */
package obvatia.dal.product;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomSupplier;
import obvatia.bl.product.Supplier;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.garment.PDGarmentTable;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The suppliers (SUPPLIER): number, name and currency. An internal supplier stands for a stock room of the laundry
 * (STOCKROOM_ID), an external one has none; STOCKROOMSUPPLIER links a stock room to the suppliers that supply it.
 */
@Repository
public class PDSupplier extends PDGarmentTable<Supplier> implements IPDSupplier {

	/**
	 * Holds one placeholder, the stock room id, so that id must come first among the values of any
	 * condition that starts with this text.
	 */
	private static final String OF_STOCKROOM = "SUPPLIER_ID in (select SUPPLIER_ID from STOCKROOMSUPPLIER where STOCKROOM_ID = ?)";

	public PDSupplier() {
		super("SUPPLIER", "NAME", "SUPPLIERNUMBER", "NAME", "CURRENCY_ID");
	}

	@Override
	protected Supplier newRow(long id) {
		return new Supplier(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, Supplier supplier) throws SQLException {
		supplier.setSupplierNumber(rs.getLong(index++));
		supplier.setName(rs.getString(index++));
		long currencyID = rs.getLong(index++);
		// getLong gives 0 for a null column, so wasNull is needed to leave the currency null
		// rather than pointing to id 0.
		supplier.setCurrency(rs.wasNull() ? null : new Currency(currencyID));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, Supplier supplier) throws SQLException {
		stmt.setLong(index++, supplier.getSupplierNumber());
		stmt.setString(index++, supplier.getName());
		setID(stmt, index++, supplier.getCurrency());
		return index;
	}

	/** The suppliers that the criteria select, by name. */
	@Override
	public ArrayList<Supplier> getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException {
		return getCollection(sc);
	}

	/** The external suppliers of the stock room that have the laundry's product in the size in their catalogue. */
	@Override
	public List<Supplier> getExternalSuppliersWithLinkedSupplierProducts(long stockroomID, long laundryProductID, long laundrySizeID) throws ServerArchipelException {
		// The values bind in order: stock room, product, size. STOCKROOM_ID is null picks out the
		// external suppliers.
		return selectRows(OF_STOCKROOM + " and STOCKROOM_ID is null and SUPPLIER_ID in (select SUPPLIER_ID from SUPPLIERPRODUCT where PRODUCT_ID = ? and SIZEDEFINITION_ID = ?)"
				+ " order by NAME", stockroomID, laundryProductID, laundrySizeID);
	}

	/** The internal supplier that stands for the stock room of the code; null when there is none. */
	@Override
	public Supplier getInternalSupplierForStockroomCode(String locationCode) throws ServerArchipelException {
		return selectRow("STOCKROOM_ID in (select STOCKROOM_ID from STOCKROOM where CODE = ?)", locationCode);
	}

	/**
	 * The suppliers of the stock room (STOCKROOMSUPPLIER, by name) and the customers whose own items it keeps
	 * (STOCKDEFINITIONPERITEM, by name): related type 1 the suppliers only, 2 the customers only, any other both.
	 */
	@Override
	public ArrayList getSupplierAndCustomerForStockRoom(long stockRoomID, int relatedType) throws ServerArchipelException {
		// A raw list, because it can hold both Supplier and Customer objects. The suppliers come
		// first when both kinds are asked for.
		ArrayList related = new ArrayList();
		// A related type of 0, for example, passes both tests and returns suppliers and then
		// customers.
		if (relatedType != 2) {
			related.addAll(selectRows(OF_STOCKROOM + " order by NAME", stockRoomID));
		}
		if (relatedType != 1) {
			PreparedStatement stmt = null;
			ResultSet rs = null;
			try {
				stmt = prepare("select CUSTOMER_ID, NAME from CUSTOMER where CUSTOMER_ID in (select CUSTOMER_ID from STOCKDEFINITIONPERITEM"
						+ " where STOCKROOM_ID = ? and CUSTOMEROWNED = ?) order by NAME", stockRoomID, "Y");
				rs = stmt.executeQuery();
				while (rs.next()) {
					// Customers are filled with their id and name only.
					Customer customer = new Customer(rs.getLong(1));
					customer.setName(rs.getString(2));
					related.add(customer);
				}
			} catch (SQLException e) {
				ExceptionHandlerServer.handle(e);
			} finally {
				DbUtils.close(rs, stmt);
			}
		}
		return related;
	}

	/**
	 * The supplier of the apparel center, the stock room whose code the setting APPARELCENTERSTOCKROOM names (the
	 * first by name when several supply it); null when the setting names none or no supplier supplies it.
	 */
	@Override
	public StockRoomSupplier getSupplierForApparelCenter() throws ServerArchipelException {
		// When the setting is missing and this code is null, the comparison SR.CODE = null is
		// never true in SQL, so no rows come back and the method returns null.
		String stockRoomCode = AppServer.getInstance().getSettingValueNoMsg("APPARELCENTERSTOCKROOM");
		ArrayList<Object[]> rows = queryRows("select SRS.STOCKROOMSUPPLIER_ID, SRS.STOCKROOM_ID, SRS.SUPPLIER_ID from STOCKROOMSUPPLIER SRS"
				+ " join STOCKROOM SR on SR.STOCKROOM_ID = SRS.STOCKROOM_ID join SUPPLIER S on S.SUPPLIER_ID = SRS.SUPPLIER_ID where SR.CODE = ? order by S.NAME",
				stockRoomCode);
		if (rows.isEmpty()) {
			return null;
		}
		// Only the first row, the one whose supplier comes first by name, is used. The columns are
		// read as Number because the type the driver returns for numeric columns may vary.
		StockRoomSupplier stockRoomSupplier = new StockRoomSupplier(((Number) rows.get(0)[0]).longValue());
		stockRoomSupplier.setStockRoom(new StockRoom(((Number) rows.get(0)[1]).longValue()));
		Supplier supplier = new Supplier(((Number) rows.get(0)[2]).longValue());
		// The supplier is read whole from its table, not left with only its id.
		load(supplier);
		stockRoomSupplier.setSupplier(supplier);
		return stockRoomSupplier;
	}

	/** The suppliers of the stock room, by name; only the active ones when asked. */
	@Override
	public ArrayList<Supplier> getSupplierForCombo(long stockRoomID, boolean onlyActive) throws ServerArchipelException {
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(stockRoomID));
		// With onlyActive, for example, the values become [stockRoomID, "Y"], matching the two
		// placeholders in order.
		return selectRows(OF_STOCKROOM + onlyIf(onlyActive, " and ACTIVE = ?", values, "Y") + " order by NAME", values.toArray());
	}

	/**
	 * A line of the supplier's catalogue (ImportSupplierCatalog): the supplier's price for the product, by its code, and
	 * size, by its code among those of the product's size type (none for the product alone), from the start date, in
	 * place of one it had from that date. False when the product or size is unknown.
	 */
	public boolean storeCatalogPrice(long supplierID, String productCode, String sizeCode, double price, String description, Date startDate)
			throws ServerArchipelException {
		// -1 is the default for a product code with no row. It stops the method before anything is
		// deleted or inserted.
		long productID = selectLong("select PRODUCT_ID from PRODUCT where CODE = ?", -1L, productCode);
		// A size code of null gives size id 0, meaning the line is for the product alone. A known
		// code must belong to the product's size type, or the lookup yields -1.
		long sizeID = sizeCode == null ? 0L : selectLong("select SD.SIZEDEFINITION_ID from SIZEDEFINITION SD join PRODUCT P"
				+ " on P.SIZETYPE_ID = SD.SIZETYPE_ID where P.PRODUCT_ID = ? and SD.CODE = ?", -1L, productID, sizeCode);
		if (productID < 0 || sizeID < 0) {
			return false;
		}
		// The insert stores null, not 0, as the size of a line for the product alone.
		Long size = sizeCode == null ? null : Long.valueOf(sizeID);
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(supplierID, productID, startDate));
		// Deleting first leaves one price per supplier, product, size and start date, with the new
		// price replacing the old one.
		update("delete from SUPPLIERPRODUCT where SUPPLIER_ID = ? and PRODUCT_ID = ? and STARTDATE = ? and " + idCondition("SIZEDEFINITION_ID", sizeID, values),
				values.toArray());
		try {
			update("insert into SUPPLIERPRODUCT (SUPPLIERPRODUCT_ID, SUPPLIER_ID, PRODUCT_ID, SIZEDEFINITION_ID, DESCRIPTION, STARTDATE, PRICE,"
					+ " SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?, ?, ?)", getTableNextID("SUPPLIERPRODUCT"), supplierID, productID, size,
					description, startDate, price, getSysUserID(), new Timestamp(System.currentTimeMillis()));
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
		// True means the codes were known. It is returned even when the insert failed and was
		// passed to the exception handler.
		return true;
	}
}
