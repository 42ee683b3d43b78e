package obvatia.dal.customer;

import obvatia.bl.customer.FirstDeliveryScheme;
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
 * The first-delivery schemes (FIRSTDELIVERYSCHEME) that a plant offers as its default.
 */
@Repository
public class PDFirstDeliveryScheme extends PersistenceDelegate<FirstDeliveryScheme> {

	private static final String COLUMNS = " FIRSTDELIVERYSCHEME_ID, CODE, SYSTEMUSER_ID, TIMESTAMP ";

	public PDFirstDeliveryScheme() {
		CREATE = "insert into FIRSTDELIVERYSCHEME (" + COLUMNS + ") values (" + getParams(4) + ")";
		STORE = "update FIRSTDELIVERYSCHEME set CODE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where FIRSTDELIVERYSCHEME_ID = ?";
		REMOVE = "delete from FIRSTDELIVERYSCHEME where FIRSTDELIVERYSCHEME_ID = ?";
		LOAD = "select" + COLUMNS + "from FIRSTDELIVERYSCHEME where FIRSTDELIVERYSCHEME_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from FIRSTDELIVERYSCHEME where FIRSTDELIVERYSCHEME_ID = ? for update";
	}

	@Override
	public ArrayList<FirstDeliveryScheme> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<FirstDeliveryScheme> al = new ArrayList<FirstDeliveryScheme>();
		try {
			String sqlStatement = "select" + COLUMNS + "from FIRSTDELIVERYSCHEME where 0=0";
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
				FirstDeliveryScheme firstDeliveryScheme = new FirstDeliveryScheme(rs.getLong(1));
				read(rs, firstDeliveryScheme);
				al.add(firstDeliveryScheme);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, FirstDeliveryScheme firstDeliveryScheme) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, firstDeliveryScheme.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, firstDeliveryScheme);
		} finally {
			DbUtils.close(rs);
		}
	}

	private static void read(ResultSet rs, FirstDeliveryScheme firstDeliveryScheme) throws SQLException {
		int index = 2;
		firstDeliveryScheme.setCode(rs.getString(index++));
		firstDeliveryScheme.setSystemUserID(rs.getLong(index++));
		firstDeliveryScheme.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	public long create(PreparedStatement stmt, FirstDeliveryScheme firstDeliveryScheme, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "FIRSTDELIVERYSCHEME");
		firstDeliveryScheme.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, firstDeliveryScheme, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, FirstDeliveryScheme firstDeliveryScheme, long sysUserID) throws Exception {
		int index = bind(stmt, 1, firstDeliveryScheme, sysUserID);
		stmt.setLong(index, firstDeliveryScheme.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	private static int bind(PreparedStatement stmt, int index, FirstDeliveryScheme firstDeliveryScheme, long sysUserID) throws SQLException {
		stmt.setString(index++, firstDeliveryScheme.getCode());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		return index;
	}
}
