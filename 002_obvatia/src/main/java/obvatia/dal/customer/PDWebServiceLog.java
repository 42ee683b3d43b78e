package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.WebServiceLog;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/** The log of the web service requests and their answers (WEBSERVICELOG), by message id and application. */
@Repository
public class PDWebServiceLog extends PersistenceDelegate<WebServiceLog> implements IPDWebServiceLog {

	private static final String COLUMNS = "MESSAGEID, TRANSACTIONTYPE, FUNCTION, APPLICATION, CUSTOMER, WEBUSER, RETURNCODE, CODE, MESSAGE, DATA, REQUESTTIMESTAMP, SYSTEMUSER_ID, TIMESTAMP";
	private static final String SELECT = "select WEBSERVICELOG_ID, " + COLUMNS + " from WEBSERVICELOG";

	public PDWebServiceLog() {
		CREATE = "insert into WEBSERVICELOG (WEBSERVICELOG_ID, " + COLUMNS + ") values (" + getParams(14) + ")";
		STORE = "update WEBSERVICELOG set MESSAGEID = ?, TRANSACTIONTYPE = ?, FUNCTION = ?, APPLICATION = ?, CUSTOMER = ?, WEBUSER = ?, RETURNCODE = ?, CODE = ?, MESSAGE = ?, DATA = ?,"
				+ " REQUESTTIMESTAMP = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEBSERVICELOG_ID = ?";
		REMOVE = "delete from WEBSERVICELOG where WEBSERVICELOG_ID = ?";
		LOAD = SELECT + " where WEBSERVICELOG_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WEBSERVICELOG where WEBSERVICELOG_ID = ? for update";
	}

	private static WebServiceLog read(ResultSet rs, WebServiceLog po) throws SQLException {
		po.setID(rs.getLong(1));
		po.setMessageID(rs.getString(2));
		po.setTransactionType(rs.getString(3));
		po.setFunction(rs.getString(4));
		po.setApplication(rs.getString(5));
		po.setCustomer(rs.getString(6));
		po.setWebUser(rs.getString(7));
		po.setReturnCode(rs.getString(8));
		po.setCode(rs.getString(9));
		po.setMessage(rs.getString(10));
		po.setData(rs.getString(11));
		po.setRequestTimestamp(rs.getTimestamp(12));
		po.setSystemUserID(rs.getLong(13));
		po.setTimestamp(rs.getTimestamp(14));
		return po;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WebServiceLog po) throws Exception {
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

	private long createOrStore(PreparedStatement stmt, WebServiceLog po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = po.getID() > 0 ? po.getID() : getTableNextID(Transaction.getConnection(), "WEBSERVICELOG");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, po.getMessageID());
		stmt.setString(index++, po.getTransactionType());
		stmt.setString(index++, po.getFunction());
		stmt.setString(index++, po.getApplication());
		stmt.setString(index++, po.getCustomer());
		stmt.setString(index++, po.getWebUser());
		stmt.setString(index++, po.getReturnCode());
		stmt.setString(index++, po.getCode());
		stmt.setString(index++, po.getMessage());
		stmt.setString(index++, po.getData());
		stmt.setTimestamp(index++, po.getRequestTimestamp());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			stmt.setLong(index++, po.getID());
		}
		if (stmt.executeUpdate() == 0 && !createOperation) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, WebServiceLog po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, WebServiceLog po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWebServiceLog.getCollection");
	}

	/** The latest logged request with this message id from the application; null when there is none. */
	@Override
	public WebServiceLog getWebSrvLog(String messageID, String application) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(SELECT + " where MESSAGEID = ? and APPLICATION = ? order by WEBSERVICELOG_ID desc");
			stmt.setString(1, messageID);
			stmt.setString(2, application);
			rs = stmt.executeQuery();
			return rs.next() ? read(rs, new WebServiceLog()) : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public WebServiceLog getWebSrvLog(long messageID, String application) throws ServerArchipelException {
		return getWebSrvLog(String.valueOf(messageID), application);
	}

	/** Removes the requests logged before the time; answers how many. */
	@Override
	public int removeWebSrvLogBefore(Timestamp requestTimestamp) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("delete from WEBSERVICELOG where REQUESTTIMESTAMP < ?");
			stmt.setTimestamp(1, requestTimestamp);
			return stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(stmt);
		}
	}
}
