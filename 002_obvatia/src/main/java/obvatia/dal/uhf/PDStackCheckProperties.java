/*
 * Reads the STACKCHECKPROPERTIES row of a workstation, or the row of a given id, into a
 * StackCheckProperties object. Both paths share one select and one mapper, read. The class only
 * reads: create, store and getCollection throw UnsupportedOperationException.
 */
package obvatia.dal.uhf;

import obvatia.bl.uhf.StackCheckProperties;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/** The stack check settings of the workstations (STACKCHECKPROPERTIES, one row a workstation; flags 0 or 1). */
@Repository
public class PDStackCheckProperties extends PersistenceDelegate<StackCheckProperties> implements IPDStackCheckProperties {

	/**
	 * Selects every column. Because read picks columns by name, the table's column order does not
	 * matter, but every name that read asks for must exist.
	 */
	private static final String SELECT = "select * from STACKCHECKPROPERTIES";

	public PDStackCheckProperties() {
		LOAD = SELECT + " where STACKCHECKPROPERTIES_ID = ?";
	}

	/**
	 * Copies the current row into po, id included. Flag columns count as true only when they hold
	 * 1, so 0, 2 and NULL (read as 0 by getInt) all become false. NULL numbers become 0, and NULL
	 * strings stay null.
	 */
	private static void read(ResultSet rs, StackCheckProperties po) throws SQLException {
		po.setID(rs.getLong("STACKCHECKPROPERTIES_ID"));
		po.setDelayForInputSensor(rs.getInt("DELAYFORINPUTSENSOR"));
		po.setAutoReleaseNoButton(rs.getInt("AUTORELEASENOBUTTON") == 1);
		po.setGridRefreshRateMilliseconds(rs.getInt("GRIDREFRESHRATEMILLISECONDS"));
		po.setInputConfirmPortNumber(rs.getInt("INPUTCONFIRMPORTNUMBER"));
		po.setConfirmValidStacks(rs.getInt("CONFIRMVALIDSTACKS") == 1);
		po.setCreateBundles(rs.getInt("CREATEBUNDLES") == 1);
		po.setFindPackYN(rs.getInt("FINDPACKYN") == 1);
		po.setJensenInterface(rs.getInt("JENSENINTERFACE") == 1);
		po.setRefreshUponRemovedItems(rs.getInt("REFRESHUPONREMOVEDITEMS") == 1);
		po.setWilgengroepInterface(rs.getInt("WILGENGROEPINTERFACE") == 1);
		po.setJensenConveyorIdentifier(rs.getInt("JENSENCONVEYORIDENTIFIER"));
		po.setJensenHost(rs.getString("JENSENHOST"));
		po.setJensenPort(rs.getInt("JENSENPORT"));
		po.setJensenReadTagsTimeout(rs.getInt("JENSENREADTAGSTIMEOUT"));
		po.setOutputADelay(rs.getInt("OUTPUTADELAY"));
		po.setOutputADelayStart(rs.getInt("OUTPUTADELAYSTART"));
		po.setOutputAPulseHighTime(rs.getInt("OUTPUTAPULSEHIGHTIME"));
		po.setOutputATrigger(rs.getInt("OUTPUTATRIGGER"));
		po.setOutputBDelay(rs.getInt("OUTPUTBDELAY"));
		po.setOutputBDelayStart(rs.getInt("OUTPUTBDELAYSTART"));
		po.setOutputBPulseHighTime(rs.getInt("OUTPUTBPULSEHIGHTIME"));
		po.setOutputBTrigger(rs.getInt("OUTPUTBTRIGGER"));
		po.setOutputCDelay(rs.getInt("OUTPUTCDELAY"));
		po.setOutputCDelayStart(rs.getInt("OUTPUTCDELAYSTART"));
		po.setOutputCPulseHighTime(rs.getInt("OUTPUTCPULSEHIGHTIME"));
		po.setOutputCTrigger(rs.getInt("OUTPUTCTRIGGER"));
		po.setOutputDDelay(rs.getInt("OUTPUTDDELAY"));
		po.setOutputDDelayStart(rs.getInt("OUTPUTDDELAYSTART"));
		po.setOutputDPulseHighTime(rs.getInt("OUTPUTDPULSEHIGHTIME"));
		po.setOutputDTrigger(rs.getInt("OUTPUTDTRIGGER"));
		po.setOutputPortNumberErrorBuzzer(rs.getInt("OUTPUTPORTNUMBERERRORBUZZER"));
		po.setOutputPortNumberOkBuzzer(rs.getInt("OUTPUTPORTNUMBEROKBUZZER"));
		po.setWilgengroepHost(rs.getString("WILGENGROEPHOST"));
		po.setWilgengroepPort(rs.getInt("WILGENGROEPPORT"));
		po.setWilgengroepReadTagsTimeout(rs.getInt("WILGENGROEPREADTAGSTIMEOUT"));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, StackCheckProperties po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			// A missing id raises an SQLException whose vendor code is
			// ExceptionHandlerServer.NO_DATA_FOUND instead of leaving po unfilled.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	public StackCheckProperties getStackCheckPropertiesForWorkstation(long workstationID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Runs the same select filtered on WORKSTATION_ID; if several rows match, only the
			// first is read.
			stmt = Transaction.getConnection().prepareStatement(SELECT + " where WORKSTATION_ID = ?");
			stmt.setLong(1, workstationID);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// A workstation with no row is not an error, and the caller gets null. The finally
				// block still closes the result set and the statement.
				return null;
			}
			// This is a fresh object; read sets its id from the row.
			StackCheckProperties po = new StackCheckProperties();
			read(rs, po);
			return po;
		} catch (Exception e) {
			// Any SQL or mapping failure goes to handle; if handle returns, the caller gets null,
			// just as for a workstation without settings.
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public long create(PreparedStatement stmt, StackCheckProperties po, long sysUserID) throws Exception {
		// Rows are never written through this class, so calling create fails at once.
		throw new UnsupportedOperationException("PDStackCheckProperties.create");
	}

	@Override
	public void store(PreparedStatement stmt, StackCheckProperties po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDStackCheckProperties.store");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStackCheckProperties.getCollection");
	}
}
