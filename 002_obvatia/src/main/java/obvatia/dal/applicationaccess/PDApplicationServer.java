/*
 * Maps APPLICATIONSERVER rows, holding the name, port and key, to ApplicationServer through
 * PDTable, and finds a registered server by its name and port. Most of the further operations that
 * IPDApplicationServer requires throw UnsupportedOperationException when called. The working ones
 * read the active database consistency checks, switch DIALOGS rows between active and inactive to
 * match a list of licensed codes, and delete the flag options of inactive dialogs.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.VersionDto;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.DTODBDatabaseConsistencyCheck;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.DatabaseSettings;
import obvatia.bl.session.DatabaseSettingsLoggingInfo;
import obvatia.dal.DbUtils;
import obvatia.dal.PDTable;
import obvatia.dal.Transaction;
import obvatia.dto.DTOCode;
import obvatia.dto.plant.DTOBusinessUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.license.LicInfo;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.stereotype.Repository;

@Repository
public class PDApplicationServer extends PDTable<ApplicationServer> implements IPDApplicationServer {

	/**
	 * The data columns handled by readColumns and bindColumns are SERVERNAME, SERVERPORT and
	 * SERVERKEY, in that order, which is the order of the last three names here.
	 */
	public PDApplicationServer() {
		super("APPLICATIONSERVER", "SERVERNAME", "SERVERNAME", "SERVERPORT", "SERVERKEY");
	}

	@Override
	protected ApplicationServer newRow(long id) {
		return new ApplicationServer(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, ApplicationServer po) throws SQLException {
		po.setServerName(rs.getString(index++));
		po.setServerPort(rs.getInt(index++));
		po.setServerKey(rs.getString(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, ApplicationServer po) throws SQLException {
		stmt.setString(index++, po.getServerName());
		stmt.setInt(index++, po.getServerPort());
		stmt.setString(index++, po.getServerKey());
		return index;
	}

	/**
	 * The application server registered with the host name and port.
	 */
	public ApplicationServer getRegisteredServer(String serverName, int port) throws ServerArchipelException {
		// Both conditions are joined with AND, so only a row with exactly this name and this port
		// matches; the port is wrapped as Integer for the criteria.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("SERVERNAME", SelectionCriteria.EQUAL, serverName, SelectionCriteria.AND);
		sc.addCondition("SERVERPORT", SelectionCriteria.EQUAL, Integer.valueOf(port), SelectionCriteria.AND);
		ArrayList<ApplicationServer> found = getCollection(sc);
		// When no server matches, the absence is reported to ExceptionHandlerServer as an
		// SQLException carrying the NO_DATA_FOUND code, the same not-found signal that
		// PDComportConfiguration raises.
		if (found.isEmpty()) {
			ExceptionHandlerServer.handle(new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND));
		}
		// If several rows share the name and port, the first in getCollection's order is returned.
		return found.get(0);
	}

	// The operations below are named by IPDApplicationServer and called by no file, but for the two that
	// ApplicationAccessService.setInactiveDialogs calls, which runs only with a licence.

	public ArrayList<ApplicationServer> getAllAvailableApplicationServersForCluster(int clusterId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDApplicationServer.getAllAvailableApplicationServersForCluster");
	}

	/**
	 * The list is raw, so callers get no element type from the signature; like most of the
	 * operations below, any call throws.
	 */
	public ArrayList getRegisteredServerNames() throws ServerArchipelException {
		throw new UnsupportedOperationException("PDApplicationServer.getRegisteredServerNames");
	}

	/**
	 * This overload takes a PersistentObject and always throws, while the overload that takes a
	 * name and a port queries the table.
	 */
	public void getRegisteredServer(PersistentObject persistentObject) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDApplicationServer.getRegisteredServer");
	}

	/**
	 * Each stub's exception message names the class and the method, so a stack trace shows which
	 * unsupported operation was reached.
	 */
	public long getResult(String query) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDApplicationServer.getResult");
	}

	public void updateServerTimestamp(long timestamp) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDApplicationServer.updateServerTimestamp");
	}

	/**
	 * Only checks whose ACTIVE column holds Y are returned, ordered by DBCONSISTENCYCHECK_ID. Each
	 * row's DESCRIPTION becomes the check name and its ERRORMESSAGE the result, so an empty table
	 * gives an empty list.
	 */
	public ArrayList<DTODBDatabaseConsistencyCheck> getDBConsistencyCheck() throws ServerArchipelException {
		return queryObjects("select DESCRIPTION, ERRORMESSAGE from DBCONSISTENCYCHECK where ACTIVE = ? order by DBCONSISTENCYCHECK_ID", rs -> {
			DTODBDatabaseConsistencyCheck check = new DTODBDatabaseConsistencyCheck();
			check.setCheckName(rs.getString(1));
			check.setResult(rs.getString(2));
			return check;
		}, "Y");
	}

	public VersionDto fillDatabaseVersion() throws SQLException, ServerArchipelException {
		throw new UnsupportedOperationException("PDApplicationServer.fillDatabaseVersion");
	}

	public VersionDto fillOracleVersion() throws ServerArchipelException, SQLException {
		throw new UnsupportedOperationException("PDApplicationServer.fillOracleVersion");
	}

	public Language getLanguageFromHiddenTable(String languageCode) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDApplicationServer.getLanguageFromHiddenTable");
	}

	public Language getLanguage(String languageCode) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDApplicationServer.getLanguage");
	}

	public Plant getPlant(String plantCode) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDApplicationServer.getPlant");
	}

	public Address getFirstAddress() throws ServerArchipelException {
		throw new UnsupportedOperationException("PDApplicationServer.getFirstAddress");
	}

	public Country getFirstCountry() throws ServerArchipelException {
		throw new UnsupportedOperationException("PDApplicationServer.getFirstCountry");
	}

	/**
	 * Unlike the dialog update below, plants are never switched by the licence here, because this
	 * call always throws.
	 */
	public void setInactivePlants(LicInfo licInfo) throws Exception {
		throw new UnsupportedOperationException("PDApplicationServer.setInactivePlants");
	}

	public SysUserProfile getFirstSysUserID() throws ServerArchipelException {
		throw new UnsupportedOperationException("PDApplicationServer.getFirstSysUserID");
	}

	public void checkDatabaseSettingsNlsTerritory() {
		throw new UnsupportedOperationException("PDApplicationServer.checkDatabaseSettingsNlsTerritory");
	}

	public ArrayList<String> getNLSTerritory() {
		throw new UnsupportedOperationException("PDApplicationServer.getNLSTerritory");
	}

	public String getMessageAtLogin() throws ServerArchipelException, SQLException {
		throw new UnsupportedOperationException("PDApplicationServer.getMessageAtLogin");
	}

	public Workstation getExistingWorkstation(String workStationCode) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDApplicationServer.getExistingWorkstation");
	}

	public ArrayList<DTOBusinessUnit> getAllBusinessUnitsForLogin() throws ServerArchipelException {
		throw new UnsupportedOperationException("PDApplicationServer.getAllBusinessUnitsForLogin");
	}

	public ArrayList<DTOCode> getAllWorkstationsForLogin() throws ServerArchipelException {
		throw new UnsupportedOperationException("PDApplicationServer.getAllWorkstationsForLogin");
	}

	public void updateDatabaseEnvironmentSetting(String databaseEnvironment) {
		throw new UnsupportedOperationException("PDApplicationServer.updateDatabaseEnvironmentSetting");
	}

	public void testDatabaseConnection() throws SQLException {
		throw new UnsupportedOperationException("PDApplicationServer.testDatabaseConnection");
	}

	public void updateDatabaseLoggingSettings(DatabaseSettingsLoggingInfo databaseLoggingNewValues) {
		throw new UnsupportedOperationException("PDApplicationServer.updateDatabaseLoggingSettings");
	}

	public void fillTimezoneInPlantTable(String timeZone) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDApplicationServer.fillTimezoneInPlantTable");
	}

	/**
	 * Makes the dialogs that the licence does not name inactive and those it names active: notUpdatedCodes holds the
	 * licensed codes, each quoted, split by commas ('A','B'); with the delivery note licensed (isMesLicense), its
	 * maintenance dialog (MaintainDeliveryNotes) stays active too.
	 */
	public void updateWithInactiveDialogsThatDoNotHaveLicense(boolean isMesLicense, StringBuilder notUpdatedCodes) throws ServerArchipelException, SQLException {
		ArrayList<Object> codes = new ArrayList<Object>();
		// Each piece of the comma-split text is trimmed and has every single quote removed. For
		// example, the text 'A', 'B' yields the two bind values A and B. The codes are therefore
		// bound as parameters rather than pasted into the statement.
		for (String code : notUpdatedCodes.toString().split(",")) {
			codes.add(code.trim().replace("'", ""));
		}
		// The delivery-note dialog is added to the licensed codes, so both updates treat it as
		// licensed.
		if (isMesLicense) {
			codes.add("MaintainDeliveryNotes");
		}
		// The IN clause is built from the number of codes only, and the same text serves both
		// updates, once negated and once as written.
		String licensed = "CODE in " + ABSUtil.addMarksInSQLStatement(codes.size());
		// The ACTIVE value is put at the front because its marker, ACTIVE = ?, comes before the IN
		// list. For the codes A and B, the array bound to the first update is 0, A, B.
		codes.add(0, 0);
		// Dialogs outside the licensed codes are set inactive first, and their TIMESTAMP is set
		// from the database clock, not the application server's.
		update("update DIALOGS set ACTIVE = ?, TIMESTAMP = CURRENT_TIMESTAMP where not " + licensed, codes.toArray());
		// The same list is reused with only the leading value changed, so the second update binds
		// 1, A, B and makes the licensed dialogs active again.
		codes.set(0, 1);
		update("update DIALOGS set ACTIVE = ?, TIMESTAMP = CURRENT_TIMESTAMP where " + licensed, codes.toArray());
	}

	/** Removes the flag options (UCFLAGOPTIONS) of the dialogs that are inactive. */
	public void deleteFromFlagOptions() throws SQLException {
		PreparedStatement stmt = null;
		try {
			// Inactive means ACTIVE = 0 in DIALOGS, the value the licence update writes. Run after
			// that update, this removes the flag options of every dialog it left inactive.
			stmt = Transaction.getConnection().prepareStatement("delete from UCFLAGOPTIONS where DIALOG_ID in (select DIALOG_ID from DIALOGS where ACTIVE = ?)");
			stmt.setInt(1, 0);
			stmt.executeUpdate();
		} finally {
			// Only the statement is closed; the connection comes from Transaction and is left to
			// it. Errors are thrown to the caller here rather than passed to
			// ExceptionHandlerServer.
			DbUtils.close(stmt);
		}
	}

	public DatabaseSettings getDatabaseSettings() throws ServerArchipelException {
		throw new UnsupportedOperationException("PDApplicationServer.getDatabaseSettings");
	}

	public DatabaseSettingsLoggingInfo retrieveDatabaseLoggingSettings() throws SQLException {
		throw new UnsupportedOperationException("PDApplicationServer.retrieveDatabaseLoggingSettings");
	}

	public long getNumberOfLines(String tableName, String codeColumn, Object code) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDApplicationServer.getNumberOfLines");
	}

	/**
	 * Both getIDByCode overloads, getIdByCode, getObjectByCode and the other lookups by table and
	 * column in this group throw whenever they are called.
	 */
	public long getIDByCode(String tableName, String codeColumn, int clientId, String[] languageIDColumn, Object[] code, Object[] languageId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDApplicationServer.getIDByCode");
	}

	public long getFirstID(String tableName, String idColumn, String whereClause, Object object) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDApplicationServer.getFirstID");
	}

	public int updateColumns(String tableName, String codeColumn, long id, HashMap hashMapValues) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDApplicationServer.updateColumns");
	}

	public long getIDByCode(String tableName, String codeColumn, int clientId, String[] criteria, Object[] code, boolean forUpdate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDApplicationServer.getIDByCode");
	}

	public long getIdByCode(String tableName, String codeColumn, int clientId, String[] criteria, Object[] code) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDApplicationServer.getIdByCode");
	}

	public Object getObjectByCode(String tableName, String codeColumn, int clientId, String[] criteria, Object[] code) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDApplicationServer.getObjectByCode");
	}
}
