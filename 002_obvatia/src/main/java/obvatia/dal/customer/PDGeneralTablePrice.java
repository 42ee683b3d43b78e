/*
 * Adds the ratifying user to every price read through getCollection. The constructor derives a
 * second select from PDTable's select with RATIFICATIONUSER_ID put before the from clause. Each
 * row is read through the subclass's columns first and then through that one extra column by name.
 */
package obvatia.dal.customer;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import obvatia.bl.customer.GenericPrice;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The prices of the general price lists that a table of their own kind holds whole (weighing categories, repair
 * types, special charges): their lists carry the user who ratified each (RATIFICATIONUSER_ID, which only the
 * ratification writes), as the wash and rent prices do.
 */
public abstract class PDGeneralTablePrice<T extends GenericPrice> extends PDTable<T> {

	private final String orderBy;
	private final String ratifiedSelect;

	/** The table, the order of its lists and its own columns, as PDTable takes them. */
	protected PDGeneralTablePrice(String table, String orderBy, String... columns) {
		super(table, orderBy, columns);
		this.orderBy = orderBy;
		// The column is added by replacing the text " from " plus the table name, so the inherited
		// select must contain that text, and every occurrence of it is replaced. Because the
		// column is then read by name, its position does not matter to readRow.
		ratifiedSelect = select.replace(" from " + table, ", RATIFICATIONUSER_ID from " + table);
	}

	/** The prices that meet the criteria, each with the user who ratified it. */
	@Override
	public ArrayList<T> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// The list order kept by the constructor goes with the extended select, so ratified reads
		// sort like the plain ones.
		return selectObjects(ratifiedSelect, sc, orderBy, rs -> readRatified(rs));
	}

	private T readRatified(ResultSet rs) throws SQLException {
		T price = readRow(rs);
		price.setRatificationUserID(rs.getLong("RATIFICATIONUSER_ID"));
		return price;
	}
}
