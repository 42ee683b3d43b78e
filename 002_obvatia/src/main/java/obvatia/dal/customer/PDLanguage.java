package obvatia.dal.customer;

import obvatia.bl.customer.Language;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The languages (LANGUAGE); TRANSLATEDESCRIPTION says whether descriptions are shown translated in it.
 */
@Repository
public class PDLanguage extends PersistenceDelegate<Language> implements IPDLanguage {

	private static final String COLUMNS = " LANGUAGE_ID, CODE, TRANSLATEDESCRIPTION, SYSTEMUSER_ID, TIMESTAMP ";

	public PDLanguage() {
		CREATE = "insert into LANGUAGE (" + COLUMNS + ") values (" + getParams(5) + ")";
		STORE = "update LANGUAGE set CODE = ?, TRANSLATEDESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where LANGUAGE_ID = ?";
		REMOVE = "delete from LANGUAGE where LANGUAGE_ID = ?";
		LOAD = "select" + COLUMNS + "from LANGUAGE where LANGUAGE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from LANGUAGE where LANGUAGE_ID = ? for update";
	}

	@Override
	public ArrayList<Language> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Language> al = new ArrayList<Language>();
		try {
			String sqlStatement = "select" + COLUMNS + "from LANGUAGE where 0=0";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			stmt = con.prepareStatement(sqlStatement + " order by CODE");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Language language = new Language(rs.getLong(1));
				read(rs, language);
				al.add(language);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public Language getLanguageForCustomer(long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDLanguage.getLanguageForCustomer: no CUSTOMER table yet");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Language language) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, language.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, language);
		} finally {
			DbUtils.close(rs);
		}
	}

	private static void read(ResultSet rs, Language language) throws SQLException {
		int index = 2;
		language.setCode(rs.getString(index++));
		language.setTranslateDescription("Y".equals(rs.getString(index++)));
		language.setSystemUserID(rs.getLong(index++));
		language.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	public long create(PreparedStatement stmt, Language language, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "LANGUAGE");
		language.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, language, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, Language language, long sysUserID) throws Exception {
		int index = bind(stmt, 1, language, sysUserID);
		stmt.setLong(index, language.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	private static int bind(PreparedStatement stmt, int index, Language language, long sysUserID) throws SQLException {
		stmt.setString(index++, language.getCode());
		stmt.setString(index++, language.isTranslateDescription() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		return index;
	}
}
