/*
 * Maps COLOR rows to Color objects through PDCodeTable, which the constructor tells the table and
 * its columns. readColumns and bindColumns handle the code, description and emblem flag at the
 * index the base class gives and return the next index. getCollectionForEmblemTypeAndCustomer
 * picks, by colour kind, the matching column from two parallel arrays to find the colours allowed
 * on an emblem line.
 */
package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.product.Color;
import obvatia.dal.PDCodeTable;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/** The COLOR rows: the code, the description, and whether emblems are made in the colour. */
@Repository
public class PDColor extends PDCodeTable<Color> implements IPDColor {

	/** The column of an emblem template line that holds each colour kind: 0 background, 1 text, 2 border. */
	private static final String[] EMBLEM_COLOR_COLUMNS = { "BKGCOLOR_ID", "TEXTCOLOR_ID", "BORDERCOLOR_ID" };
	/** The colours of each kind that emblem products (EMBLEMPRODUCT) bring: the product's own colour is the background. */
	private static final String[] EMBLEM_PRODUCT_COLORS = { "select p.COLOR_ID from PRODUCT p join EMBLEMPRODUCT ep on ep.PRODUCT_ID = p.PRODUCT_ID",
			"select TEXTCOLOR_ID from EMBLEMPRODUCT", "select BORDERCOLOR_ID from EMBLEMPRODUCT" };

	public PDColor() {
		// The columns after the table name must match the order that readColumns reads and
		// bindColumns binds after the code.
		super("COLOR", "DESCRIPTION", "USEDFOREMBLEM");
	}

	@Override
	protected Color newRow(long id) {
		return new Color(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, Color color) throws SQLException {
		color.setCode(rs.getString(index++));
		color.setDescription(rs.getString(index++));
		// Only the exact string Y counts as true; null or any other value reads as false.
		color.setUsedForEmblem("Y".equals(rs.getString(index++)));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, Color color) throws SQLException {
		stmt.setString(index++, color.getCode());
		stmt.setString(index++, color.getDescription());
		// The flag is written back as Y or N, the form readColumns reads.
		stmt.setString(index++, color.isUsedForEmblem() ? "Y" : "N");
		return index;
	}

	/** All colours; their one description serves every language. */
	public ArrayList<Color> getAllColorsForWeb(long languageID) throws ServerArchipelException {
		return getCollection(null);
	}

	public ArrayList<Color> getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException {
		return getCollection(sc);
	}

	/**
	 * The colours that a line of this colour kind may be made in: those that emblems are made in, those of this kind on the
	 * customer's emblem template lines and those that emblem products bring for it.
	 */
	public ArrayList<Color> getCollectionForEmblemTypeAndCustomer(int colorKind, long customerID) throws ServerArchipelException {
		// colorKind indexes both arrays, so only 0, 1 and 2 are valid and any other value throws
		// ArrayIndexOutOfBoundsException. Example: kind 1 selects TEXTCOLOR_ID from the customer's
		// template lines and TEXTCOLOR_ID from EMBLEMPRODUCT; "Y" binds USEDFOREMBLEM, then
		// customerID binds the template subquery.
		return selectInOrder("USEDFOREMBLEM = ? or COLOR_ID in (select " + EMBLEM_COLOR_COLUMNS[colorKind] + " from EMBLEMTEMPLATELINE where CUSTOMER_ID = ?)"
				+ " or COLOR_ID in (" + EMBLEM_PRODUCT_COLORS[colorKind] + ")", "Y", customerID);
	}
}
