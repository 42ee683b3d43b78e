/*
 * Declares the persistence-delegate contract for ApplicationServer, extending
 * IPersistenceDelegate<ApplicationServer> with lookups of registered servers, version and
 * consistency queries, login-time reads, database and logging settings, and generic table helpers
 * that take table and column names as strings. It holds declarations only; implementations decide
 * the queries behind them. Most methods throw ServerArchipelException, while some also or instead
 * declare SQLException, a plain Exception, or nothing.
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
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTOCode;
import obvatia.dto.plant.DTOBusinessUnit;
import obvatia.exceptions.ServerArchipelException;
import obvatia.license.LicInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link ApplicationServer}.  
 */
public interface IPDApplicationServer extends IPersistenceDelegate<ApplicationServer> {

	public ArrayList<ApplicationServer> getAllAvailableApplicationServersForCluster(int clusterId) throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList, so the element type is not fixed by the signature and callers must
	 * cast.
	 */
	public ArrayList getRegisteredServerNames() throws ServerArchipelException;

	/**
	 * Returns void, so any loaded data can only come back through the passed PersistentObject.
	 */
	public void getRegisteredServer(PersistentObject persistentObject) throws ServerArchipelException;

	public ApplicationServer getRegisteredServer(String serverName, int port) throws ServerArchipelException;

	/**
	 * The query is passed as a String and its result is reduced to a single long.
	 */
	public long getResult(String query) throws ServerArchipelException;

	public void updateServerTimestamp(long timestamp) throws ServerArchipelException;

	public abstract ArrayList<DTODBDatabaseConsistencyCheck> getDBConsistencyCheck() throws ServerArchipelException;

	public VersionDto fillDatabaseVersion() throws SQLException, ServerArchipelException;

	public VersionDto fillOracleVersion() throws ServerArchipelException, SQLException;

	public Language getLanguageFromHiddenTable(String languageCode) throws ServerArchipelException;

	public Language getLanguage(String languageCode) throws ServerArchipelException;

	public Plant getPlant(String plantCode) throws ServerArchipelException;

	public Address getFirstAddress() throws ServerArchipelException;

	public Country getFirstCountry() throws ServerArchipelException;
	
	/**
	 * Declares a plain Exception, unlike the narrower exception types of the other methods.
	 */
	abstract public void setInactivePlants(LicInfo licInfo) throws Exception;

	abstract public SysUserProfile getFirstSysUserID() throws ServerArchipelException;

	/**
	 * Declares no checked exceptions, as do getNLSTerritory, updateDatabaseEnvironmentSetting and
	 * updateDatabaseLoggingSettings.
	 */
	abstract public void checkDatabaseSettingsNlsTerritory();

	abstract public ArrayList<String> getNLSTerritory();

	abstract public String getMessageAtLogin() throws ServerArchipelException, SQLException;

	abstract public Workstation getExistingWorkstation(String workStationCode) throws ServerArchipelException;

	abstract public ArrayList<DTOBusinessUnit> getAllBusinessUnitsForLogin() throws ServerArchipelException;

	abstract public ArrayList<DTOCode> getAllWorkstationsForLogin() throws ServerArchipelException;

	abstract public void updateDatabaseEnvironmentSetting(String databaseEnvironment);
	
	abstract public void testDatabaseConnection() throws SQLException;

	abstract public void updateDatabaseLoggingSettings(DatabaseSettingsLoggingInfo databaseLoggingNewValues);

	abstract public void fillTimezoneInPlantTable(String timeZone) throws ServerArchipelException;

	/**
	 * notUpdatedCodes is a mutable StringBuilder owned by the caller, so results can be written
	 * into it in place rather than returned.
	 */
	abstract public void updateWithInactiveDialogsThatDoNotHaveLicense(boolean isMesLicense, StringBuilder notUpdatedCodes) throws ServerArchipelException, SQLException;

	abstract public void deleteFromFlagOptions() throws SQLException;

	public DatabaseSettings getDatabaseSettings() throws ServerArchipelException;

	public DatabaseSettingsLoggingInfo retrieveDatabaseLoggingSettings() throws SQLException;
	
	long getNumberOfLines(String tableName, String codeColumn, Object code) throws ServerArchipelException;
	
	/**
	 * This overload adds parallel arrays of language columns and language ids to the code lookup.
	 */
	long getIDByCode(String tableName, String codeColumn, int clientId, String[] languageIDColumn, Object[] code, 
			Object[] languageId) throws ServerArchipelException;
	
	long getFirstID(String tableName, String idColumn, String whereClause, Object object) throws ServerArchipelException;
	
	/**
	 * The values come in a raw HashMap, so key and value types are not fixed by the signature; an
	 * int is returned.
	 */
	int updateColumns(String tableName, String codeColumn, long id, HashMap hashMapValues) throws ServerArchipelException;
	
	/**
	 * This overload differs from the one above by a forUpdate flag in place of the language
	 * arrays.
	 */
	long getIDByCode(String tableName, String codeColumn, int clientId, String[] criteria, Object[] code, boolean forUpdate) throws ServerArchipelException;

	/**
	 * Its name differs from getIDByCode only in letter case, so calls must match the exact
	 * spelling.
	 */
	long getIdByCode(String tableName, String codeColumn, int clientId, String[] criteria, Object[] code) throws ServerArchipelException;

	/**
	 * Returns a plain Object, so the caller must cast the result.
	 */
	Object getObjectByCode(String tableName, String codeColumn, int clientId, String[] criteria, Object[] code) throws ServerArchipelException;

}
