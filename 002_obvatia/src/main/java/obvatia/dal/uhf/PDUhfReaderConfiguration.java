package obvatia.dal.uhf;

import obvatia.bl.plant.Plant;
import obvatia.bl.uhf.UhfReaderConfiguration;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/** The UHF reader configurations (UHFREADERCONFIGURATION): read by UhfService for its status mails. */
@Repository
public class PDUhfReaderConfiguration extends PersistenceDelegate<UhfReaderConfiguration> implements IPDUhfReaderConfiguration {

	public PDUhfReaderConfiguration() {
		LOAD = "select DESCRIPTION, IPADDRESS, PORTNUMBER, PLANT_ID, SYSTEMUSER_ID, TIMESTAMP from UHFREADERCONFIGURATION where UHFREADERCONFIGURATION_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, UhfReaderConfiguration po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public void store(PreparedStatement stmt, UhfReaderConfiguration po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public void loadInfo(PreparedStatement stmt, UhfReaderConfiguration po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			po.setDescription(rs.getString(1));
			po.setIpAddress(rs.getString(2));
			po.setPortNumber(rs.getInt(3));
			po.setPlant(new Plant(rs.getLong(4)));
			po.setSystemUserID(rs.getLong(5));
			po.setTimestamp(rs.getTimestamp(6));
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
