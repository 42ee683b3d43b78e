/*
 * Base class for tables of prices that start on a date. The constructor builds the actual-price
 * query once from the parent column and the optional type column. actualPrice binds parent, type
 * and date, and reads the newest price that starts on or before the date. Subclasses supply the
 * table's own columns through the PDTable hooks.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import obvatia.bl.PersistentObject;
import obvatia.dal.DbUtils;
import obvatia.dal.PDTable;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * The delegate of a table of prices of a parent (a customer, a product of its list), each from its start date on
 * (column STARTDATE), of a type where the table has a type column: the actual price is the one that starts last on
 * or before the date.
 */
public abstract class PDPriceFromDate<T extends PersistentObject> extends PDTable<T> {

	/**
	 * The actual-price query, built once in the constructor and reused by every actualPrice call.
	 */
	private final String actual;

	/** typeColumn: null when the prices have no type; columns: the table's own columns, as PDTable's. */
	protected PDPriceFromDate(String table, String parentColumn, String typeColumn, String... columns) {
		super(table, parentColumn + ", STARTDATE", columns);
		// For example, with parent column PRODUCTLISTPERCUSTOMER_ID and type column PRICETYPE, the
		// inherited select gets "where PRODUCTLISTPERCUSTOMER_ID = ? and PRICETYPE = ? and
		// STARTDATE <= ? order by STARTDATE desc".
		actual = select + " where " + parentColumn + " = ?" + (typeColumn != null ? " and " + typeColumn + " = ?" : "")
				+ " and STARTDATE <= ? order by STARTDATE desc";
	}

	/** The price of the parent (and of the type, when given) actual on the date; null when there is none. */
	protected T actualPrice(long parentID, Date date, Object... type) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The binding order (parent, type, date) follows the query's placeholders. Only
			// type[0] is used, and a type must be passed exactly when the table has a type column.
			stmt = type.length > 0 ? prepare(actual, parentID, type[0], date) : prepare(actual, parentID, date);
			rs = stmt.executeQuery();
			// The first row is the latest start on or before the date, and a price starting on the
			// date itself counts. With prices starting on days 1 and 10, day 5 gives the day-1
			// price.
			return rs.next() ? readRow(rs) : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
