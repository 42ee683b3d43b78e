package obvatia.dal.customer;

import obvatia.bl.customer.Language;
import obvatia.dal.PDCodeTable;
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

	@Override
	public Language getLanguageForCustomer(long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDLanguage.getLanguageForCustomer: no CUSTOMER table yet");
	}

	@Override
	protected Language newRow(long id) {
		return new Language(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, Language language) throws SQLException {
		language.setCode(rs.getString(index++));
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
