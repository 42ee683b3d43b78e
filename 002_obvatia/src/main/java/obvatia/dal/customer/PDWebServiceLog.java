/*
 * Stores and reads WEBSERVICELOG rows through PDTable, whose constructor gets the columns in the
 * order that readColumns and bindColumns use. The lookups find the entry with the highest id for a
 * message id and application. A purge deletes the entries requested before a given time.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.WebServiceLog;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;

/** The log of the web service requests and their answers (WEBSERVICELOG), by message id and application. */
@Repository
public class PDWebServiceLog extends PDTable<WebServiceLog> implements IPDWebServiceLog {

	public PDWebServiceLog() {
		super("WEBSERVICELOG", "WEBSERVICELOG_ID", "MESSAGEID", "TRANSACTIONTYPE", "FUNCTION", "APPLICATION", "CUSTOMER", "WEBUSER", "RETURNCODE", "CODE",
				"MESSAGE", "DATA", "REQUESTTIMESTAMP");
	}

	@Override
	protected WebServiceLog newRow(long id) {
		return new WebServiceLog(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, WebServiceLog po) throws SQLException {
		po.setMessageID(rs.getString(index++));
		po.setTransactionType(rs.getString(index++));
		po.setFunction(rs.getString(index++));
		po.setApplication(rs.getString(index++));
		po.setCustomer(rs.getString(index++));
		po.setWebUser(rs.getString(index++));
		po.setReturnCode(rs.getString(index++));
		po.setCode(rs.getString(index++));
		po.setMessage(rs.getString(index++));
		po.setData(rs.getString(index++));
		po.setRequestTimestamp(rs.getTimestamp(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, WebServiceLog po) throws SQLException {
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
		return index;
	}

	@Override
	protected long newID(WebServiceLog po) throws SQLException {
		// An id already set on the log is kept, so the caller may choose it; otherwise the base
		// class draws a new one.
		return po.getID() > 0 ? po.getID() : super.newID(po);
	}

	/** The latest logged request with this message id from the application; null when there is none. */
	@Override
	public WebServiceLog getWebSrvLog(String messageID, String application) throws ServerArchipelException {
		// The rows are ordered by descending id, so the one with the highest id comes first.
		ArrayList<WebServiceLog> logs = selectRows("MESSAGEID = ? and APPLICATION = ?", null, " order by WEBSERVICELOG_ID desc", messageID, application);
		return logs.isEmpty() ? null : logs.get(0);
	}

	@Override
	public WebServiceLog getWebSrvLog(long messageID, String application) throws ServerArchipelException {
		// A numeric message id is looked up by its decimal string, so 42 is matched against "42".
		return getWebSrvLog(String.valueOf(messageID), application);
	}

	/** Removes the requests logged before the time; answers how many. */
	@Override
	public int removeWebSrvLogBefore(Timestamp requestTimestamp) throws ServerArchipelException {
		// The comparison is strict, so entries logged at exactly that time are kept. The count is
		// the one that update returns.
		return update("delete from WEBSERVICELOG where REQUESTTIMESTAMP < ?", requestTimestamp);
	}
}
