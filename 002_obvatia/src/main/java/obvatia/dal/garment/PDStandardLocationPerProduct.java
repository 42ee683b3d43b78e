/*
 * Maps STANDARDLOCATIONPERPRODUCT rows to StandardLocationPerProduct objects through the PDTable
 * hooks. The constructor's column list fixes the order in which readColumns reads and bindColumns
 * binds. The finders build WHERE conditions and pass them to the inherited select helpers, and
 * isLocationDefinedAsStandard is built on loadAll.
 */
package obvatia.dal.garment;

import obvatia.bl.product.Product;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.StandardLocationPerProduct;
import obvatia.bl.garment.StockQuantity;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/** The stockroom locations that are standard for a stock type (STANDARDLOCATIONPERPRODUCT). */
@Repository
public class PDStandardLocationPerProduct extends PDTable<StandardLocationPerProduct> implements IPDStandardLocationPerProduct {

	public PDStandardLocationPerProduct() {
		// After the id, the columns must stay in this order because readColumns and bindColumns
		// walk them by index: location, customer, owned flag, product.
		super("STANDARDLOCATIONPERPRODUCT", "STANDARDLOCATIONPERPRODUCT_ID", "STOCKROOMLOCATION_ID", "CUSTOMER_ID", "ISCUSTOMEROWNED", "PRODUCT_ID");
	}

	@Override
	protected StandardLocationPerProduct newRow(long id) {
		return new StandardLocationPerProduct(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, StandardLocationPerProduct po) throws SQLException {
		// The location is taken without a null check, so it is always set. Customer and product
		// become null when their column is NULL, which wasNull checks right after each getLong.
		po.setStockRoomLocation(new StockRoomLocation(rs.getLong(index++)));
		long customerID = rs.getLong(index++);
		po.setCustomer(rs.wasNull() ? null : new Customer(customerID));
		po.setCustomerOwned("Y".equals(rs.getString(index++)));
		long productID = rs.getLong(index++);
		po.setProduct(rs.wasNull() ? null : new Product(productID));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, StandardLocationPerProduct po) throws SQLException {
		// The location is bound through its getter directly, so a row with no location cannot be
		// stored. The nullable customer and product go through setID.
		stmt.setLong(index++, po.getStockRoomLocation().getID());
		setID(stmt, index++, po.getCustomer());
		stmt.setString(index++, po.isCustomerOwned() ? "Y" : "N");
		setID(stmt, index++, po.getProduct());
		return index;
	}

	@Override
	protected long newID(StandardLocationPerProduct po) throws SQLException {
		// A positive id already on the object is kept; otherwise the inherited newID hands one
		// out.
		return po.getID() > 0 ? po.getID() : super.newID(po);
	}

	/** The standard locations defined on a stockroom location, in the order they were made. */
	@Override
	public ArrayList loadAll(long stockRoomLocationID) throws ServerArchipelException {
		return selectInOrder("STOCKROOMLOCATION_ID = ?", stockRoomLocationID);
	}

	/** Whether the location of the stock quantity is a standard location. */
	@Override
	public boolean isLocationDefinedAsStandard(StockQuantity stockQuantity) throws ServerArchipelException {
		// True as soon as the location has at least one row, whatever its product.
		return !loadAll(stockQuantity.getStockRoomLocation().getID()).isEmpty();
	}

	/** The standard locations of the products in the stock rooms of the plant, by location. */
	@Override
	public ArrayList getAllForPlantAndProduct(long plantID, long[] productIDs) throws ServerArchipelException {
		// An empty product list returns a new empty list before any SQL is built, so the IN list
		// always has at least one mark.
		if (productIDs.length == 0) {
			return new ArrayList<StandardLocationPerProduct>();
		}
		// The plant id fills the subquery mark first, then one value per product in mark order.
		// For three products the condition ends in "PRODUCT_ID in (?, ?, ?)" and values holds four
		// entries.
		Object[] values = new Object[productIDs.length + 1];
		values[0] = plantID;
		StringBuilder products = new StringBuilder();
		for (int i = 0; i < productIDs.length; i++) {
			products.append(i == 0 ? "?" : ", ?");
			values[i + 1] = productIDs[i];
		}
		return selectRows("STOCKROOMLOCATION_ID in (select L.STOCKROOMLOCATION_ID from STOCKROOMLOCATION L, STOCKROOM S where S.STOCKROOM_ID = L.STOCKROOM_ID"
				+ " and S.PLANT_ID = ?) and PRODUCT_ID in (" + products + ")", null, " order by STOCKROOMLOCATION_ID, STANDARDLOCATIONPERPRODUCT_ID", values);
	}
}
