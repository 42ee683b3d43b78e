/*
 * Answers one flag of a mobile device from MOBILEDEVICE, returned as a string. Every standard
 * persistence operation throws, so devices are never created, stored, loaded or listed through
 * this delegate. The one query opens its own statement on the connection of the current
 * Transaction and closes it before returning.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.MobileDevice;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The route-assistant mobile devices (table MOBILEDEVICE). Only the off-cycle customer flag of a
 * device is read here; the devices are maintained outside this program.
 */
@Repository
public class PDMobileDevice extends PersistenceDelegate<MobileDevice> implements IPDMobileDevice {

	/** Whether the device loads the customers outside their delivery cycle ("true" or "false"). */
	@Override
	public String getLoadOffCycleCustomer(long mobileDeviceID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select LOADOFFCYCLECUSTOMERS from MOBILEDEVICE where MOBILEDEVICE_ID = ?");
			stmt.setLong(1, mobileDeviceID);
			rs = stmt.executeQuery();
			// A missing device and any value other than Y both give "false"; the string is built
			// while the result set is still open, before finally closes it.
			return Boolean.toString(rs.next() && "Y".equals(rs.getString(1)));
		} catch (Exception e) {
			// The catch takes any Exception; if handle returns without throwing, the method falls
			// through and answers "false".
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return Boolean.toString(false);
	}

	@Override
	public long create(PreparedStatement stmt, MobileDevice po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("create MobileDevice");
	}

	@Override
	public void store(PreparedStatement stmt, MobileDevice po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("store MobileDevice");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, MobileDevice po) throws Exception {
		throw new UnsupportedOperationException("load MobileDevice");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("getCollection MobileDevice");
	}
}
