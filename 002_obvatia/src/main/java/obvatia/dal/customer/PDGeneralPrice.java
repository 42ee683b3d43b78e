/*
 * Holds the SQL and row handling shared by general price tables whose rows carry an id, a price
 * list, a start date, a price, product columns and a ratification user. Subclasses such as the
 * emblem and insurance delegates supply readProduct and bindProduct. The constructor derives the
 * insert, update, load and delete statements from the table name. create and store bind through
 * bind, and loadInfo and the queries read through read, so the order in columns ties them all
 * together.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.function.Supplier;

import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GenericPrice;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The prices of one kind of the general price lists (one table: its id, the price list, start date and price, the
 * product, size and finishing method, and the columns of its kind after them, and the user who ratified it): the SQL,
 * rows and price list columns that the wash, rent, sales and replacement price delegates share. A kind reads and binds its product columns and
 * those of its kind.
 */
public abstract class PDGeneralPrice<T extends GenericPrice> extends PersistenceDelegate<T> {

	private final String table;
	private final String columns;
	private final Supplier<T> newPrice;

	/** The table of the kind, its columns after the finishing method (each after a comma) and its new, empty price. */
	protected PDGeneralPrice(String table, String extraColumns, Supplier<T> newPrice) {
		this.table = table;
		this.newPrice = newPrice;
		String ownColumns = "GENERALPRICELIST_ID, STARTDATE, PRICE, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID" + extraColumns;
		columns = table + "_ID, " + ownColumns;
		// Counting commas works because extraColumns puts a comma before each of its columns; with
		// no extra columns the count is 6.
		int count = ownColumns.split(",").length;
		// There is one placeholder for the id, one for each own column and one for the user, while
		// TIMESTAMP takes the database's SYSTIMESTAMP. Example: a count of 6 gives eight
		// placeholders.
		CREATE = "insert into " + table + " (" + columns + ", SYSTEMUSER_ID, TIMESTAMP) values (?, " + "?, ".repeat(count) + "?, SYSTIMESTAMP)";
		// replace turns each comma into " = ?," and the appended " = ?" covers the last column, so
		// "A, B" becomes "A = ?, B = ?"; the user and the id follow.
		STORE = "update " + table + " set " + ownColumns.replace(",", " = ?,") + " = ?, SYSTEMUSER_ID = ?, TIMESTAMP = SYSTIMESTAMP where " + table + "_ID = ?";
		// RATIFICATIONUSER_ID comes last, after the kind's own columns, whose number varies, so
		// read takes it by name.
		LOAD = "select " + columns + ", RATIFICATIONUSER_ID from " + table + " where " + table + "_ID = ?";
		REMOVE = "delete from " + table + " where " + table + "_ID = ?";
	}

	/** Reads the product, size and finishing method columns and those of the kind, from the index on, into the price. */
	protected abstract void readProduct(ResultSet rs, int index, T price) throws SQLException;

	/** Binds the product, size and finishing method columns and those of the kind, from the index on; the next index. */
	protected abstract int bindProduct(PreparedStatement stmt, int index, T price) throws SQLException;

	/** Reads a row (the columns of this delegate, in their order) into the price. */
	private void read(ResultSet rs, T price) throws SQLException {
		price.setID(rs.getLong(1));
		price.setGeneralPriceList(new GeneralPriceList(rs.getLong(2)));
		price.setStartDate(rs.getDate(3));
		price.setPrice(rs.getDouble(4));
		// The product columns start at column 5, and the kind reads its own columns after them.
		readProduct(rs, 5, price);
		price.setRatificationUserID(rs.getLong("RATIFICATIONUSER_ID"));
	}

	/** Binds the columns after the id, from the given index on; the next index. */
	private int bind(PreparedStatement stmt, int index, T price) throws SQLException {
		stmt.setLong(index++, price.getGeneralPriceList().getID());
		stmt.setDate(index++, price.getStartDate());
		stmt.setDouble(index++, price.getPrice());
		return bindProduct(stmt, index, price);
	}

	protected static void setID(PreparedStatement stmt, int index, long id) throws SQLException {
		// An id of 0 or below means none and is written as SQL NULL, which lets subclasses pass 0
		// for a missing size or finishing method.
		if (id > 0) {
			stmt.setLong(index, id);
		} else {
			stmt.setNull(index, Types.NUMERIC);
		}
	}

	@Override
	public long create(PreparedStatement stmt, T po, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), table);
		stmt.setLong(1, id);
		// bind fills placeholders from 2 on; with no extra columns it returns 8, the user's
		// placeholder.
		int index = bind(stmt, 2, po);
		stmt.setLong(index, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, T po, long sysUserID) throws Exception {
		// With no extra columns, bind fills placeholders 1 to 6; the user goes to 7 and the id for
		// the WHERE clause goes to 8.
		int index = bind(stmt, 1, po);
		stmt.setLong(index++, sysUserID);
		stmt.setLong(index, po.getID());
		stmt.executeUpdate();
	}

	@Override
	public void loadInfo(PreparedStatement stmt, T po) throws Exception {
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

	/** The prices that meet the criteria (properties name the columns), by list, product and start date. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		return select((where != null ? " where " + where : "") + " order by GENERALPRICELIST_ID, PRODUCT_ID, STARTDATE", 0, sc);
	}

	/** The price lines of the general price list that meet the criteria (properties name the columns), by product and start date. */
	public ArrayList<T> loadAll(long generalPriceListID, SelectionCriteria sc) throws ServerArchipelException {
		String where = sc != null ? getSQLWhere(sc) : null;
		// The list id fills placeholder 1, so the criteria start at 2. When the criteria add no
		// condition, they are passed as null and nothing more is bound.
		return select(" where GENERALPRICELIST_ID = ?" + (where != null ? " and " + where : "") + " order by PRODUCT_ID, STARTDATE",
				generalPriceListID, where != null ? sc : null);
	}

	/** The prices of the rows after the given condition; a price list id above 0 is bound first, then the criteria. */
	private ArrayList<T> select(String condition, long generalPriceListID, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<T> prices = new ArrayList<T>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + columns + ", RATIFICATIONUSER_ID from " + table + condition);
			int index = 1;
			// The list id is bound only when it is above 0, so a caller without a list id must not
			// put its placeholder in the condition.
			if (generalPriceListID > 0) {
				stmt.setLong(index++, generalPriceListID);
			}
			// The criteria are bound from the next index, and only when the condition has a
			// placeholder for them.
			if (sc != null && condition.contains("?")) {
				doBindVariables(index, stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				T price = newPrice.get();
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
