/*
 * Keeps one reset token per web user in WEBUSERRESETPASSWORD through PersistenceDelegate's four
 * statements. The row is keyed by the web user's id, so create binds the id the object already
 * holds instead of drawing a new one. Loading a missing row raises NO_DATA_FOUND, getCollection is
 * not supported, and removeSilently deletes by web user id without needing a loaded object.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.WebUserResetPassword;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The WEBUSERRESETPASSWORD rows: the token with which a web user who forgot the password sets a new one; the
 * row's id is the web user's.
 */
@Repository
public class PDWebUserResetPassword extends PersistenceDelegate<WebUserResetPassword> implements IPDWebUserResetPassword {

	public PDWebUserResetPassword() {
		super("insert into WEBUSERRESETPASSWORD (WEBUSER_ID, TOKEN, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?)",
				"update WEBUSERRESETPASSWORD set TOKEN = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEBUSER_ID = ?",
				"select TOKEN, SYSTEMUSER_ID, TIMESTAMP from WEBUSERRESETPASSWORD where WEBUSER_ID = ?",
				"delete from WEBUSERRESETPASSWORD where WEBUSER_ID = ?");
	}

	@Override
	public long create(PreparedStatement stmt, WebUserResetPassword resetPassword, long sysUserID) throws Exception {
		// The object's id must already be the web user's id, since no new id is generated here.
		stmt.setLong(1, resetPassword.getID());
		stmt.setString(2, resetPassword.getToken());
		stmt.setLong(3, sysUserID);
		// The timestamp records when the token was written, taken from the server clock.
		stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		return resetPassword.getID();
	}

	@Override
	public void store(PreparedStatement stmt, WebUserResetPassword resetPassword, long sysUserID) throws Exception {
		stmt.setString(1, resetPassword.getToken());
		stmt.setLong(2, sysUserID);
		stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(4, resetPassword.getID());
		stmt.executeUpdate();
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WebUserResetPassword resetPassword) throws Exception {
		stmt.setLong(1, resetPassword.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			// A missing row is reported as an SQLException that carries
			// ExceptionHandlerServer.NO_DATA_FOUND as its vendor code.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			resetPassword.setToken(rs.getString(1));
			resetPassword.setSystemUserID(rs.getLong(2));
			resetPassword.setTimestamp(rs.getTimestamp(3));
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWebUserResetPassword.getCollection");
	}

	/** Removes the web user's token, if it has one. */
	@Override
	public void removeSilently(long webUserID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// This uses the delegate's delete statement, and deleting no row is not treated as an
			// error.
			stmt = Transaction.getConnection().prepareStatement(REMOVE);
			stmt.setLong(1, webUserID);
			stmt.executeUpdate();
		} catch (SQLException e) {
			// Other SQL failures still go to the handler.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
