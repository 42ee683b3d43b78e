/*
 * Reads one translated text with a single prepared query against the table named after the given
 * table plus _DESC, binding the row id and the language id. The table name is put into the SQL as
 * text, so it is first checked to hold only letters, digits and underscores. An SQL error goes to
 * ExceptionHandlerServer, and null follows if that returns.
 */
package obvatia.dal;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;

import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Reads the texts that objects keep per language, in the table TABLE_DESC beside their table
 * (by TABLE_ID and LANGUAGE_ID), as getCFsDescriptionSubSelect names it.
 */
public class DescriptionObjectPDHelper {

	private DescriptionObjectPDHelper() {
	}

	/**
	 * The text of the row of the table in the language; null when it has none. The locale names the
	 * language of the caller's session, which the language ID already identifies.
	 */
	public static String getDescription(String table, long id, long languageID, Locale locale) throws ServerArchipelException {
		if (!table.matches("[A-Za-z0-9_]+")) {
			throw new ServerArchipelException("Invalid table name " + table);
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(
					"select DESCRIPTION from " + table + "_DESC where " + table + "_ID = ? and LANGUAGE_ID = ?");
			stmt.setLong(1, id);
			stmt.setLong(2, languageID);
			rs = stmt.executeQuery();
			// Only the first matching row is read; e.g. table COLOR, id 7 and language 2 read
			// COLOR_DESC where COLOR_ID = 7 and LANGUAGE_ID = 2.
			return rs.next() ? rs.getString(1) : null;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
