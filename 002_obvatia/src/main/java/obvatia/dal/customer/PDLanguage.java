/*
 * Reads and writes LANGUAGE rows through PDCodeTable, with the code column followed by the
 * TRANSLATEDESCRIPTION flag. It also finds a customer's language with a join from CUSTOMER.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Language;
import obvatia.dal.DbUtils;
import obvatia.dal.PDCodeTable;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/**
 * The languages (LANGUAGE); TRANSLATEDESCRIPTION says whether descriptions are shown translated in it.
 */
@Repository
public class PDLanguage extends PDCodeTable<Language> implements IPDLanguage {

	public PDLanguage() {
		super("LANGUAGE", "TRANSLATEDESCRIPTION");
	}

	/** The customer's language; one with an empty code when the customer has none, so that its plant's is taken. */
	@Override
	public Language getLanguageForCustomer(long customerID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Language language = new Language();
		language.setCode("");
		try {
			// The inner join gives no row when the customer is missing or has no LANGUAGE_ID, and
			// then the default built above is returned. readColumns starts at column 2 because
			// column 1 is the id given to newRow.
			stmt = Transaction.getConnection().prepareStatement("select L.LANGUAGE_ID, L.CODE, L.TRANSLATEDESCRIPTION from CUSTOMER C join LANGUAGE L on L.LANGUAGE_ID = C.LANGUAGE_ID where C.CUSTOMER_ID = ?");
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				language = newRow(rs.getLong(1));
				readColumns(rs, 2, language);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return language;
	}

	@Override
	protected Language newRow(long id) {
		return new Language(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, Language language) throws SQLException {
		language.setCode(rs.getString(index++));
		// Only "Y" reads as true, so "N", NULL or any other value is false; bindColumns writes
		// back "Y" or "N".
		language.setTranslateDescription("Y".equals(rs.getString(index++)));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, Language language) throws SQLException {
		stmt.setString(index++, language.getCode());
		stmt.setString(index++, language.isTranslateDescription() ? "Y" : "N");
		return index;
	}
}
