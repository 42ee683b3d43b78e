package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralRentPrice;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The rent prices of the general price lists (table GENERALRENTPRICE): a price of a product, size and
 * finishing method from its start date on, of a type of rent (per piece, on changes per week, ...).
 */
@Repository
public class PDGeneralRentPrice extends PersistenceDelegate<GeneralRentPrice> implements IPDGeneralRentPrice {

	private static final String COLUMNS = "GENERALRENTPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, STARTDATE, PRICE, TYPEOFRENT";

	public PDGeneralRentPrice() {
		CREATE = "insert into GENERALRENTPRICE (" + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?, ?, ?, SYSTIMESTAMP)";
		STORE = "update GENERALRENTPRICE set GENERALPRICELIST_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, FINISHINGMETHOD_ID = ?, STARTDATE = ?, PRICE = ?, TYPEOFRENT = ?,"
				+ " SYSTEMUSER_ID = ?, TIMESTAMP = SYSTIMESTAMP where GENERALRENTPRICE_ID = ?";
		LOAD = "select " + COLUMNS + " from GENERALRENTPRICE where GENERALRENTPRICE_ID = ?";
		REMOVE = "delete from GENERALRENTPRICE where GENERALRENTPRICE_ID = ?";
	}

	private static void read(ResultSet rs, GeneralRentPrice price) throws SQLException {
		price.setID(rs.getLong(1));
		price.setGeneralPriceList(new GeneralPriceList(rs.getLong(2)));
		price.setProduct(new Product(rs.getLong(3)));
		price.setSizeDefinition(rs.getObject(4) != null ? new SizeDefinition(rs.getLong(4)) : null);
		price.setFinishingMethod(rs.getObject(5) != null ? new FinishingMethod(rs.getLong(5)) : null);
		price.setStartDate(rs.getDate(6));
		price.setPrice(rs.getDouble(7));
		price.setTypeOfRent(rs.getInt(8));
	}

	/** Binds the columns after the id, from the given index on; the next index. */
	private static int bind(PreparedStatement stmt, int index, GeneralRentPrice price) throws SQLException {
		stmt.setLong(index++, price.getGeneralPriceList().getID());
		stmt.setLong(index++, price.getProduct().getID());
		setID(stmt, index++, price.getSizeDefinition() != null ? price.getSizeDefinition().getID() : 0L);
		setID(stmt, index++, price.getFinishingMethod() != null ? price.getFinishingMethod().getID() : 0L);
		stmt.setDate(index++, price.getStartDate());
		stmt.setDouble(index++, price.getPrice());
		stmt.setInt(index++, price.getTypeOfRent());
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
	public long create(PreparedStatement stmt, GeneralRentPrice po, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "GENERALRENTPRICE");
		stmt.setLong(1, id);
		int index = bind(stmt, 2, po);
		stmt.setLong(index, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, GeneralRentPrice po, long sysUserID) throws Exception {
		int index = bind(stmt, 1, po);
		stmt.setLong(index++, sysUserID);
		stmt.setLong(index, po.getID());
		stmt.executeUpdate();
	}

	@Override
	public void loadInfo(PreparedStatement stmt, GeneralRentPrice po) throws Exception {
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

	/** The rent prices that meet the criteria (properties name the columns), by list, product and start date. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList prices = new ArrayList();
		String where = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + COLUMNS + " from GENERALRENTPRICE" + (where != null ? " where " + where : "")
					+ " order by GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				GeneralRentPrice price = new GeneralRentPrice();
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

	/** The price lines of the general price list that meet the criteria (properties name the columns), by product and start date. */
	public ArrayList<GeneralRentPrice> loadAll(long generalPriceListID, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<GeneralRentPrice> prices = new ArrayList<GeneralRentPrice>();
		String where = sc != null ? getSQLWhere(sc) : null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + COLUMNS + " from GENERALRENTPRICE where GENERALPRICELIST_ID = ?"
					+ (where != null ? " and " + where : "") + " order by PRODUCT_ID, STARTDATE");
			stmt.setLong(1, generalPriceListID);
			if (where != null) {
				doBindVariables(2, stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				GeneralRentPrice price = new GeneralRentPrice();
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
