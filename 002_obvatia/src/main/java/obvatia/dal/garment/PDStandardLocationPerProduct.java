package obvatia.dal.garment;

import obvatia.bl.product.Product;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.StandardLocationPerProduct;
import obvatia.bl.garment.StockQuantity;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.dal.DbUtils;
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

import org.springframework.stereotype.Repository;

/** The stockroom locations that are standard for a stock type (STANDARDLOCATIONPERPRODUCT). */
@Repository
public class PDStandardLocationPerProduct extends PersistenceDelegate<StandardLocationPerProduct> implements IPDStandardLocationPerProduct {

	private static final String SELECT = "select STANDARDLOCATIONPERPRODUCT_ID, STOCKROOMLOCATION_ID, CUSTOMER_ID, ISCUSTOMEROWNED, SYSTEMUSER_ID, TIMESTAMP, PRODUCT_ID from STANDARDLOCATIONPERPRODUCT";

	public PDStandardLocationPerProduct() {
		CREATE = "insert into STANDARDLOCATIONPERPRODUCT (STANDARDLOCATIONPERPRODUCT_ID, STOCKROOMLOCATION_ID, CUSTOMER_ID, ISCUSTOMEROWNED, SYSTEMUSER_ID, TIMESTAMP, PRODUCT_ID) values (" + getParams(7) + ")";
		STORE = "update STANDARDLOCATIONPERPRODUCT set STOCKROOMLOCATION_ID = ?, CUSTOMER_ID = ?, ISCUSTOMEROWNED = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, PRODUCT_ID = ? where STANDARDLOCATIONPERPRODUCT_ID = ?";
		REMOVE = "delete from STANDARDLOCATIONPERPRODUCT where STANDARDLOCATIONPERPRODUCT_ID = ?";
		LOAD = SELECT + " where STANDARDLOCATIONPERPRODUCT_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from STANDARDLOCATIONPERPRODUCT where STANDARDLOCATIONPERPRODUCT_ID = ? for update";
	}

	private static void read(ResultSet rs, StandardLocationPerProduct po) throws SQLException {
		po.setStockRoomLocation(new StockRoomLocation(rs.getLong(2)));
		long customerID = rs.getLong(3);
		po.setCustomer(rs.wasNull() ? null : new Customer(customerID));
		po.setCustomerOwned("Y".equals(rs.getString(4)));
		po.setSystemUserID(rs.getLong(5));
		po.setTimestamp(rs.getTimestamp(6));
		long productID = rs.getLong(7);
		po.setProduct(rs.wasNull() ? null : new Product(productID));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, StandardLocationPerProduct po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	private long createOrStore(PreparedStatement stmt, StandardLocationPerProduct po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = po.getID() > 0 ? po.getID() : getTableNextID(Transaction.getConnection(), "STANDARDLOCATIONPERPRODUCT");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setLong(index++, po.getStockRoomLocation().getID());
		if (po.getCustomer() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getCustomer().getID());
		}
		stmt.setString(index++, po.isCustomerOwned() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (po.getProduct() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getProduct().getID());
		}
		if (!createOperation) {
			stmt.setLong(index++, po.getID());
		}
		if (stmt.executeUpdate() == 0 && !createOperation) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, StandardLocationPerProduct po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, StandardLocationPerProduct po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/** The rows that meet the criteria. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return selectObjects(SELECT, sc, "STANDARDLOCATIONPERPRODUCT_ID", rs -> {
			StandardLocationPerProduct row = new StandardLocationPerProduct(rs.getLong(1));
			read(rs, row);
			return row;
		});
	}

	/** The standard locations defined on a stockroom location, in the order they were made. */
	@Override
	public ArrayList loadAll(long stockRoomLocationID) throws ServerArchipelException {
		ArrayList<StandardLocationPerProduct> all = new ArrayList<StandardLocationPerProduct>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(SELECT + " where STOCKROOMLOCATION_ID = ? order by STANDARDLOCATIONPERPRODUCT_ID");
			stmt.setLong(1, stockRoomLocationID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				StandardLocationPerProduct po = new StandardLocationPerProduct(rs.getLong(1));
				read(rs, po);
				all.add(po);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return all;
	}

	/** Whether the location of the stock quantity is a standard location. */
	@Override
	public boolean isLocationDefinedAsStandard(StockQuantity stockQuantity) throws ServerArchipelException {
		return !loadAll(stockQuantity.getStockRoomLocation().getID()).isEmpty();
	}

	/** The standard locations of the products in the stock rooms of the plant, by location. */
	@Override
	public ArrayList getAllForPlantAndProduct(long plantID, long[] productIDs) throws ServerArchipelException {
		ArrayList<StandardLocationPerProduct> all = new ArrayList<StandardLocationPerProduct>();
		if (productIDs.length == 0) {
			return all;
		}
		Object[] values = new Object[productIDs.length + 1];
		values[0] = plantID;
		StringBuilder products = new StringBuilder();
		for (int i = 0; i < productIDs.length; i++) {
			products.append(i == 0 ? "?" : ", ?");
			values[i + 1] = productIDs[i];
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = prepare(SELECT + " where STOCKROOMLOCATION_ID in (select L.STOCKROOMLOCATION_ID from STOCKROOMLOCATION L, STOCKROOM S where S.STOCKROOM_ID = L.STOCKROOM_ID"
					+ " and S.PLANT_ID = ?) and PRODUCT_ID in (" + products + ") order by STOCKROOMLOCATION_ID, STANDARDLOCATIONPERPRODUCT_ID", values);
			rs = stmt.executeQuery();
			while (rs.next()) {
				StandardLocationPerProduct po = new StandardLocationPerProduct(rs.getLong(1));
				read(rs, po);
				all.add(po);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return all;
	}
}
