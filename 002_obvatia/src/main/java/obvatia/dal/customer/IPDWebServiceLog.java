/*
 * Persistence calls for WebServiceLog, with lookups by message id and application, where the id is
 * either a String or a long, and a purge of entries before a timestamp.
 */
package obvatia.dal.customer;

import java.sql.Timestamp;

import obvatia.bl.customer.WebServiceLog;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDWebServiceLog extends IPersistenceDelegate<WebServiceLog> {

	WebServiceLog getWebSrvLog(String messageID, String application) throws ServerArchipelException;

	WebServiceLog getWebSrvLog(long messageID, String application) throws ServerArchipelException;

	int removeWebSrvLogBefore(Timestamp requestTimestamp) throws ServerArchipelException;
}
