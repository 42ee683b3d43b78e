package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The sales prices of the general price lists (table GENERALSALESPRICE): a price of a product and size from
 * its start date on.
 */
@Repository
public class PDGeneralSalesPrice extends PersistenceDelegate<GeneralSalesPrice> implements IPDGeneralSalesPrice {

	private static final String COLUMNS = "GENERALSALESPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, STARTDATE, PRICE";

	public PDGeneralSalesPrice() {
		CREATE = "insert into GENERALSALESPRICE (" + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?, ?, SYSTIMESTAMP)";
		STORE = "update GENERALSALESPRICE set GENERALPRICELIST_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, FINISHINGMETHOD_ID = ?, STARTDATE = ?, PRICE = ?,"
				+ " SYSTEMUSER_ID = ?, TIMESTAMP = SYSTIMESTAMP where GENERALSALESPRICE_ID = ?";
		LOAD = "select " + COLUMNS + " from GENERALSALESPRICE where GENERALSALESPRICE_ID = ?";
		REMOVE = "delete from GENERALSALESPRICE where GENERALSALESPRICE_ID = ?";
	}

	private static void read(ResultSet rs, GeneralSalesPrice price) throws SQLException {
		price.setID(rs.getLong(1));
		price.setGeneralPriceList(new GeneralPriceList(rs.getLong(2)));
		price.setProduct(new Product(rs.getLong(3)));
		price.setSizeDefinition(rs.getObject(4) != null ? new SizeDefinition(rs.getLong(4)) : null);
		price.setStartDate(rs.getDate(6));
		price.setPrice(rs.getDouble(7));
	}

	/** Binds the columns after the id, from the given index on; the next index. */
	private static int bind(PreparedStatement stmt, int index, GeneralSalesPrice price) throws SQLException {
		stmt.setLong(index++, price.getGeneralPriceList().getID());
		stmt.setLong(index++, price.getProduct().getID());
		setID(stmt, index++, price.getSizeDefinition() != null ? price.getSizeDefinition().getID() : 0L);
		setID(stmt, index++, 0L);
		stmt.setDate(index++, price.getStartDate());
		stmt.setDouble(index++, price.getPrice());
		return index;
	}

	private static void setID(PreparedStatement stmt, int index, long id) throws SQLException {
		if (id > 0) {
			stmt.setLong(index, id);
		} else {
			stmt.setNull(index, Types.NUMERIC);
		}
	}

	@Override
	public long create(PreparedStatement stmt, GeneralSalesPrice po, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "GENERALSALESPRICE");
		stmt.setLong(1, id);
		int index = bind(stmt, 2, po);
		stmt.setLong(index, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, GeneralSalesPrice po, long sysUserID) throws Exception {
		int index = bind(stmt, 1, po);
		stmt.setLong(index++, sysUserID);
		stmt.setLong(index, po.getID());
		stmt.executeUpdate();
	}

	@Override
	public void loadInfo(PreparedStatement stmt, GeneralSalesPrice po) throws Exception {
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

	/** The sales prices that meet the criteria (properties name the columns), by list, product and start date. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList prices = new ArrayList();
		String where = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + COLUMNS + " from GENERALSALESPRICE" + (where != null ? " where " + where : "")
					+ " order by GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				GeneralSalesPrice price = new GeneralSalesPrice();
				read(rs, price);
				prices.add(price);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return prices;
	}

	public boolean isPriceForVolume1(long productID, long sizeDefinitionID, long generalPriceListID, long generalSalesPriceID, int mode) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDGeneralSalesPrice.isPriceForVolume1");
	}

	/** The price lines of the general price list that meet the criteria (properties name the columns), by product and start date. */
	public ArrayList<GeneralSalesPrice> loadAll(long generalPriceListID, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<GeneralSalesPrice> prices = new ArrayList<GeneralSalesPrice>();
		String where = sc != null ? getSQLWhere(sc) : null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + COLUMNS + " from GENERALSALESPRICE where GENERALPRICELIST_ID = ?"
					+ (where != null ? " and " + where : "") + " order by PRODUCT_ID, STARTDATE");
			stmt.setLong(1, generalPriceListID);
			if (where != null) {
				doBindVariables(2, stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				GeneralSalesPrice price = new GeneralSalesPrice();
				read(rs, price);
				prices.add(price);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return prices;
	}
}
