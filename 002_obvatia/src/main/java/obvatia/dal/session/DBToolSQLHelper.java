/*
 * Runs the database side of a schema update and consistency tool over JDBC connections taken from
 * Transaction.getConnection(). It records and queries executed SQL scripts in the SQLSCRIPT table,
 * finds gaps in the numbered script sequence of each version, and verifies tablespaces, privileges
 * and the PACK_SCRIPT package. It also recompiles invalid objects, grants rights to sorting users,
 * and writes the results of the stored consistency checks to a log file. Script numbers come from
 * DBToolUtils.convertScriptNameToNumber in Java and from pack_script.convertScriptNameToNumber in
 * SQL, and the range queries compare values from both. getMissingScripts drives
 * getFirstOrLastScriptRunIntoDBbyVers and areMissingScriptsForVersion, while doCheck drives
 * doCheckInternal, getCountChecks, executeCheck and writeMessage.
 */
package obvatia.dal.session;

import obvatia.bl.IServerMgr;
import obvatia.bl.ServerMgr;
import obvatia.bl.MethodObject;
import obvatia.bl.VersionDto;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsServerTransactional;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.DBToolException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.BufferedWriter;
import java.io.File;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype-scoped Spring service, so each lookup yields its own instance; no field holds per-call
 * state, and every method takes its connection from Transaction.getConnection() instead of keeping
 * one.
 */
@Service
@Scope("prototype")
@AbsServerTransactional
public class DBToolSQLHelper implements MethodObject {

    /**
     * Upper bound on how many times compileInvalidObjects calls the recompile procedure, so
     * objects that never become valid cannot keep the loop running.
     */
    private static final int MAX_LOOPS_COMPILE_OBJECTS = 5;
    /**
     * Database user names that grantToSortingUsers looks for in all_users; grantToSortingUser
     * compares the names it finds against these constants to pick the procedure list for each
     * user.
     */
    private static final String USER_SORTINGSYSTEM = "SORTINGSYSTEM";
    private static final String USER_KANNEGIESSER = "KANNEGIESSER";
    private static final String USER_DVT = "DVT";
    private static final String USER_AMT = "AMT";

	/**
	 * Singleton used to route exceptions from the consistency check methods; if it throws while
	 * handling, the callers fall back to log-only handling.
	 */
	private IServerMgr serverMgr = ServerMgr.getInstance();
    
    /**
     * Entry point for the consistency checks: id 0 runs every active check and a positive id runs
     * only that check. Any exception from doCheckInternal is passed to the server manager instead
     * of being thrown to the caller.
     */
    public boolean doCheck(CallbackObject progress, long id) {
    	boolean overallCheckOk = true;

        try {
            overallCheckOk = doCheckInternal(progress, id);
        } catch (Exception ex) {
            // Handling the exception can itself throw, so that second failure is only logged and
            // doCheck still returns.
            try {
				this.serverMgr.handle(ex);
			} catch (Exception x) {
                ExceptionHandlerServer.handleWithLogOnly(x, "");
            }
        }

    
    	return overallCheckOk;
    }    
    
    @AbsServerTransactional(doCommit = true)
    public void saveScriptContent(File script) throws ServerArchipelException {
        Connection conn = null;
        PreparedStatement stmt = null;
        String scriptName = script.getName();

        try {
            conn = Transaction.getConnection();
            stmt = conn.prepareStatement("update sqlscript ss set ss.scriptcontent = ? where ss.scriptname = ?");
            // The whole file is read into memory with the platform default charset, and its length
            // is passed to the driver as a count of characters, not bytes.
            String str = new String(Files.readAllBytes(Paths.get(script.getAbsolutePath())), Charset.defaultCharset());
            StringReader stringReader = new StringReader(str);
            int length = str.length();

            stmt.setCharacterStream(1, stringReader, length);
            stmt.setString(2, scriptName);

            stmt.executeUpdate();
        } catch (Exception ex) {
            if (ex instanceof SQLException){
                // A NO_DATA_FOUND code goes to the handler with extra flags, which differ from the
                // plain call used for other errors.
                if (((SQLException)ex).getErrorCode() == ExceptionHandlerServer.NO_DATA_FOUND){
                    ExceptionHandlerServer.handle(ex, " ", null, true, false, null, Locale.getDefault());
                } else if (((SQLException)ex).getErrorCode() == 904){
                    PreparedStatement alterStmt = null; 
                    try{                    
                        alterStmt = conn.prepareStatement("ALTER TABLE SQLSCRIPT ADD (SCRIPTCONTENT CLOB NULL)");
                        alterStmt.execute();
                        stmt.executeUpdate();
                        Transaction.commit();
                    }
                    catch (Exception ex1){
                        // A failure while adding the column or repeating the update is only
                        // logged, so the call returns without an exception.
                        ExceptionHandlerServer.handleWithLogOnly(ex1, "Error adding SCRIPTCONTENT column!");
                    }
                    finally{
                        DbUtils.close(alterStmt);
                    }
                } else {
                    ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
                }
            } else {
                ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
            }
        } finally {
            DbUtils.close(stmt); 
        }
    }    

    /**
     * Returns a list of two elements, locale then timezone, taken from the first row of
     * DATABASESETTINGS; any further rows are ignored.
     */
    public ArrayList<String> getDatabaseSettingsLocaleAndTimezone() throws ServerArchipelException {
        ArrayList<String> result = new ArrayList<String>(2);
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            conn = Transaction.getConnection();
            stmt = conn.prepareStatement("select locale, timezone from databasesettings");
            rs = stmt.executeQuery();
            // An empty table raises ExhaustedResultSetException, which the catch hands to
            // ExceptionHandlerServer; if the handler returns, the list is returned without
            // elements.
            if (!rs.next()){
                throw new ExhaustedResultSetException("No databasesettings found!");
            }

            result.add(rs.getString(1));
            result.add(rs.getString(2));
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e, " ", null, Locale.getDefault());
        } finally {
            DbUtils.close(rs, stmt); 
        }

        return result;
    }    

    @AbsServerTransactional(doCommit = true)
    public void storeDatabaseSettingsLocaleAndTimezone(String locale, String timezone) throws ServerArchipelException {
        Connection conn = null;
        PreparedStatement stmt = null;

        try {
            conn = Transaction.getConnection();
            stmt = conn.prepareStatement("update databasesettings set locale = ?, timezone = ?");
            stmt.setString(1, locale);
            stmt.setString(2, timezone);
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e, " ", null, Locale.getDefault());
        } finally {
            DbUtils.close(stmt); 
        }
    }    

    /**
     * True only if SQLSCRIPT has a row with exactly this scriptname and ISSUCCESSFUL = 'Y'; a row
     * that exists but failed gives false.
     */
    public boolean isScriptRunIntoDatabase(String scriptName) throws ServerArchipelException {
        boolean result = false;
        Connection conn = null;
        PreparedStatement stmt = null; 
        ResultSet rs = null;
        
        String sqlStatement = " SELECT 1 FROM SQLSCRIPT " 
                     + " WHERE SCRIPTNAME = ? " 
                     + " AND ISSUCCESSFUL = 'Y' ";

        try {
            conn = Transaction.getConnection();
            stmt = conn.prepareStatement(sqlStatement);
            stmt.setString(1, scriptName);

            rs = stmt.executeQuery();
            if (rs.next()){
                // The query selects the constant 1, so any matching row yields 1 > 0 and sets the
                // result to true.
                result = (rs.getLong(1) > 0);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
            }  
        }

        return result;
    }

    @AbsServerTransactional(doCommit = true)
    @SuppressWarnings("unused")
    public boolean isPackScriptRunIntoDB(boolean isMandatory, String sqlScriptPrefix, String dbUser) throws ServerArchipelException {
        boolean result = true;
        Connection conn = null;
        PreparedStatement stmt = null; 
        ResultSet rs = null;

        try {
            conn = Transaction.getConnection();
            
            DbUtils.close(rs, stmt);
            
            // Rows are ordered newest first, so the timestamp read below is the creation time of
            // the latest valid package body named with the given prefix.
            stmt = conn.prepareStatement("select created from user_objects where upper(object_name) = ?"
                                                 + " and upper(object_type) = 'PACKAGE BODY'" 
                                                 + " and upper(status) = 'VALID' order by created desc " );
            stmt.setString(1, sqlScriptPrefix + "PACK_SCRIPT");
            rs = stmt.executeQuery();
            // Without a valid package body the method returns false at once; the finally block
            // still closes the statement and result set.
            if (!rs.next()){
                return false;
            }
            
            Timestamp lastCreatedPS = rs.getTimestamp(1);
            
            DbUtils.close(rs, stmt);
            
            stmt = conn.prepareStatement("select 1 from sqlscript s where s.scriptname like 'PACK_SCRIPT%.sql' and s.issuccessful = 'Y' ");
            rs = stmt.executeQuery();
            // No successful PACK_SCRIPT script is recorded even though the package is present, so
            // a row is created that dates the script at the package's creation time.
            if (!rs.next()){
                DbUtils.close(rs, stmt);
                //the pack_script is not registered in sqlscript
                //so it will be inserted there
                //if the insert fails an update will be executed
                Timestamp currentTime = new Timestamp(System.currentTimeMillis());
                try {
                    String str = "Package PACK_SCRIPT not run on" + ABSUtil.getTimestampToString(currentTime) + ", but found in user's objects!";
                    stmt = conn.prepareStatement("insert into sqlscript (scriptname, issuccessful, createddate, scriptcontent) values (?, ?, ?, ?)");
                    stmt.setString(1, sqlScriptPrefix + "PACK_SCRIPT.sql");
                    stmt.setString(2, "Y");
                    stmt.setTimestamp(3, lastCreatedPS);
                    // The script content column receives a short note with the current time in
                    // place of the real script text.
                    stmt.setCharacterStream(4, new StringReader(str), str.length());
                    stmt.execute();
                } catch (SQLException ex) {
                    DbUtils.close(rs, stmt);
                    stmt = conn.prepareStatement("update sqlscript set issuccessful = 'Y', modifieddate = ? where scriptname = ?");
                    stmt.setTimestamp(1, currentTime);
                    stmt.setString(2, sqlScriptPrefix + "PACK_SCRIPT.sql");
                    stmt.execute();
                }
            }
            
            if (!isMandatory){
                result = true;
            } else {
                DbUtils.close(rs, stmt);
                
                //check that convertScriptNameToNumber can be called
                stmt = conn.prepareStatement("select PACK_SCRIPT.convertScriptNameToNumber('Script_08.03.12.100.sql') from dual");
                try {
                    rs = stmt.executeQuery();
                } catch (SQLException ex) {
                    result = false;
                }
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
        } finally {
            DbUtils.close(rs, stmt);
        }

        return result;
    }

    @AbsServerTransactional(doCommit = true)
    @SuppressWarnings({"unused"})
    public void tablespaceCheck(ABSResourceBundle res, JFrame parentFrame) throws ServerArchipelException {
        Connection conn = null;
        PreparedStatement stmt = null; 
        ResultSet rs = null;

        String sqlStatement = null;
        String tsName = null;
        String tsDataName = null;

        try {
            conn = Transaction.getConnection();
            //1. read tablespace names from the settings and the database
            String dbSettingsTS = AppServer.getInstance().getTablespaceName();
            String dbSettingsDataTS = AppServer.getInstance().getDataTblspaceName();
            // Candidate tablespaces are the online permanent ones of the user, with the system
            // tablespaces removed by getDBTablespaces.
            ArrayList tsList = getDBTablespaces(null);
            //2. check for tablespace
            if (dbSettingsTS == null || 
                tsList.size() <= 0 || 
                !tsList.contains(dbSettingsTS)){
                // Three cases: no setting but INDX exists takes INDX without asking; no setting
                // and no INDX asks with the not-defined message; a setting that is not among the
                // candidates asks with a message naming the configured tablespace. A valid setting
                // leaves tsName null, so nothing is written.
                if (dbSettingsTS == null && 
                    tsList.size() > 0 && 
                    tsList.contains("INDX")){
                    tsName = "INDX";
                } else if (dbSettingsTS == null){
                    tsName = openChooser(tsList, 
                                         res.getString("msgTSNotDefined"), 
                                         res.getString("msgTSChooser"), 
                                         parentFrame);
                } else {
                    tsName = openChooser(tsList, 
                                         res.getString("msgTSDefinedNotFound1") + dbSettingsTS + 
                                         res.getString("msgTSDefinedNotFound2"), 
                                         res.getString("msgTSChooser"), 
                                         parentFrame);
                }
            }
            //3. check for data table space
            if (dbSettingsDataTS == null || 
                tsList.size() <= 0 || 
                !tsList.contains(dbSettingsDataTS)){
                // Same three cases as for the index tablespace, with ABS_DATA as the default name
                // and the data-tablespace messages.
                if (dbSettingsDataTS == null && 
                    tsList.size() > 0 && 
                    tsList.contains("ABS_DATA")){
                    tsDataName = "ABS_DATA";
                } else if (dbSettingsDataTS == null){
                    tsDataName = openChooser(tsList, 
                                             res.getString("msgTSDataNotDefined"), 
                                             res.getString("msgTSDataChooser"), 
                                             parentFrame);
                } else {
                    tsDataName = openChooser(tsList, 
                                             res.getString("msgTSDataDefinedNotFound1") + dbSettingsDataTS + 
                                             res.getString("msgTSDataDefinedNotFound2"), 
                                             res.getString("msgTSDataChooser"), 
                                             parentFrame);
                }
            }
            //4. write the tablespace name into the database
            //4.a tablespace
            if (tsName != null){
                try {
                    sqlStatement = "update databasesettings ds set ds.tablespacename = ?";
                    stmt = conn.prepareStatement(sqlStatement);
                    stmt.setString(1, tsName.toUpperCase());
                    stmt.executeUpdate();
                } catch (Exception ex) {
                    // Error code 904 leads to adding the TABLESPACENAME column to DATABASESETTINGS
                    // and repeating the same update; any other error goes to the handler.
                    if (ex instanceof SQLException && 
                        ((SQLException)ex).getErrorCode() == 904){
                        stmt.close();
                        sqlStatement = "alter table DATABASESETTINGS add TABLESPACENAME VARCHAR2(40)";
                        stmt = conn.prepareStatement(sqlStatement);
                        stmt.execute();
                        stmt.close();
                        sqlStatement = "update databasesettings ds set ds.tablespacename = ?";
                        stmt = conn.prepareStatement(sqlStatement);
                        stmt.setString(1, tsName.toUpperCase());
                        stmt.executeUpdate();
                    } else {
                        ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
                    }
                }
            }
            // The statement of step 4.a is closed here because the variable is reused for step
            // 4.b.
            DbUtils.close(stmt); 
            //4.b datatblspace
            if (tsDataName != null){
                try {
                    sqlStatement = "update databasesettings ds set ds.datatblspacename = ?";
                    stmt = conn.prepareStatement(sqlStatement);
                    stmt.setString(1, tsDataName.toUpperCase());
                    stmt.executeUpdate();
                } catch (Exception ex) {
                    // Same column recovery as in step 4.a, here for DATATBLSPACENAME.
                    if (ex instanceof SQLException && 
                        ((SQLException)ex).getErrorCode() == 904){
                        stmt.close();
                        sqlStatement = "alter table DATABASESETTINGS add DATATBLSPACENAME VARCHAR2(40)";
                        stmt = conn.prepareStatement(sqlStatement);
                        stmt.execute();
                        stmt.close();
                        sqlStatement = "update databasesettings ds set ds.datatblspacename = ?";
                        stmt = conn.prepareStatement(sqlStatement);
                        stmt.setString(1, tsDataName.toUpperCase());
                        stmt.executeUpdate();
                    } else {
                        ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
                    }
                }
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
        } finally {
            DbUtils.close(rs, stmt); 
        }
    }

    /**
     * Lists the names of the user's online permanent tablespaces, leaving out SYSTEM, SYSAUX,
     * TEMP, UNDOTBS1 and USERS. A non-null specifiedTS is used as a LIKE pattern, so it may
     * contain % and _ wildcards.
     */
    public ArrayList getDBTablespaces(String specifiedTS) throws ServerArchipelException {
        Connection conn = Transaction.getConnection();
        PreparedStatement stmt = null; 
        ResultSet rs = null;
        String sqlStatement = null;
        ArrayList res = new ArrayList();
     
        try {
            sqlStatement = "select tablespace_name from user_tablespaces\n" + 
                           "     where status = 'ONLINE'\n" + 
                           "       and contents = 'PERMANENT'\n" + 
                           "       and tablespace_name not in ('SYSTEM', 'SYSAUX', 'TEMP', 'UNDOTBS1', 'USERS')";
            // The filter is appended and bound only when a pattern is given, which keeps the
            // number of placeholders equal to the number of parameters set.
            if (specifiedTS != null){
                sqlStatement += "and tablespace_name like ?";
            }
            stmt = conn.prepareStatement(sqlStatement);
            if (specifiedTS != null){
                stmt.setString(1, specifiedTS);
            }
            rs = stmt.executeQuery();
            while (rs.next()){
                res.add(rs.getString(1));
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
        } finally {
            DbUtils.close(rs, stmt);
        }

        return res;
    }

    /**
     * Checks, for each version in lastScriptList, that no numbered script between the first run
     * script and the version's last script is absent or failed. The keys of lastScriptList are
     * versions in ascending order and the values are their last script names. With checkCurVers
     * only the newest version is checked and existingScripts stays empty; without it the scripts
     * to run count as present. It returns true or throws DBToolException.
     */
    public boolean getMissingScripts(boolean checkCurVers, List<File> scriptsToRun,
                                       File sqlScriptsDir, TreeMap<String, String> lastScriptList,
                                       VersionDto dbVersion, VersionDto serverVersion) throws Exception {
        String first = null; 
        @SuppressWarnings({"unused"})
        String last = null; 
        boolean ok = true;
        List<File> existingScripts = new ArrayList<File>();
        
        if (!checkCurVers){
            existingScripts = scriptsToRun;
        }

        try {
            // No script recorded at all ends the check with true, because there is no history to
            // compare against.
            first = getFirstScriptRunIntoDB();
            if (first == null){
                return true;
            } else {
                first = DBToolUtils.getVersionMajorAndMinorFromScript(first, "first");
                // If the oldest recorded version sorts before the first key of lastScriptList,
                // checking starts at that first key, so versions outside the list are never
                // compared.
                if (first.compareTo(lastScriptList.firstKey()) < 0){
                    //system has been updated for the first time
                    first = lastScriptList.firstKey();
                }
            }
        } catch (Exception ex) {
            if (ex instanceof SQLException && 
                ((SQLException)ex).getErrorCode() == ExceptionHandlerServer.NO_DATA_FOUND){
                //no data found
                //presumably the system is new, 
                //no need to check for missing scripts
                return true;
            }
            
            ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
        }

        Set<String> keys = lastScriptList.keySet();
        for (Iterator<String> it = keys.iterator(); it.hasNext(); ) {
            String key = it.next();
            // The last key of the sorted map is the newest version; with checkCurVers every other
            // key is skipped, as is every key that sorts before the starting version.
            boolean isLastVersion = !it.hasNext();
            if ((checkCurVers && !isLastVersion) || 
                (key.compareTo(first) < 0)){
                continue;
            }
            String startScriptByVers = "";
            try {
                startScriptByVers = getFirstOrLastScriptRunIntoDBbyVers(true, key);
            } catch (Exception e) {
                startScriptByVers = lastScriptList.get(key);
            }
            // ok is placed after the call so that each version is still checked and logged after
            // an earlier one has failed.
            ok = (areMissingScriptsForVersion(startScriptByVers, 
                                              lastScriptList.get(key),
                    existingScripts, key, sqlScriptsDir) && ok);            
        }

        // an incompatible server version needs its Script_<version>.99.sql
        if (!serverVersion.isVersionCompatibleTo(dbVersion)){
            // A one-character major version gets a leading zero, so for a major of 8 the name
            // starts with Script_08.
            String script = 
                "Script_" + (serverVersion.getMajor().length() < 2? "0": "") +
                serverVersion.toString(false, false) + ".99.sql";
            File scriptChk = new File(sqlScriptsDir + String.valueOf(File.separatorChar) + script);
            if (!scriptChk.exists()){
                ExceptionHandlerServer.addToLog(script + " is missing.", 2);
                ok = false;
            }
        }

        // Any missing script, whether a gap in a version or the .99 script of the server version,
        // ends the method with a DBToolException instead of a false return.
        if (!ok){
            throw new DBToolException("", "");
        }
                
        return ok;
    }
    
    public String getFirstScriptRunIntoDB()  throws ServerArchipelException {
        // The version pattern %.%.% becomes the LIKE pattern Script_%.%.%.%.sql, so the earliest
        // script of any version is found.
        return getFirstOrLastScriptRunIntoDBbyVers(true, "%.%.%");
    }

    public String getLastScriptRunIntoDB()  throws ServerArchipelException {
        // Same wildcard pattern, but with the latest successful script of any version.
        return getFirstOrLastScriptRunIntoDBbyVers(false, "%.%.%");
    }

    /**
     * Returns true without a dialog when the user has all four CREATE privileges; otherwise the
     * user is asked in a Yes/No dialog, and only Yes gives true.
     */
    public boolean hasUserRightsForPackScript(JFrame parentFrame) throws ServerArchipelException {
        // if the user lacks one of "create table", "create type",
        // "create procedure" or "create trigger" a message is shown
        // asking if the user wants to continue
        boolean result = false;
        Connection conn = null;
        PreparedStatement stmt = null; 
        ResultSet rs = null;
        String msg = null;
        
        try {
            conn = Transaction.getConnection();
            stmt = conn.prepareStatement("select s.privilege from USER_SYS_PRIVS s where s.privilege like 'CREATE%' ");
            rs = stmt.executeQuery();
            ArrayList userRights = new ArrayList();
            while (rs.next()){
                userRights.add(rs.getString(1));
            }
            msg = "User don't have privileges for: \n";
            // The plain privilege or its ANY variant each satisfy a requirement, for example
            // CREATE ANY TABLE covers CREATE TABLE.
            if (!userRights.contains("CREATE TABLE") && !userRights.contains("CREATE ANY TABLE")){
                msg += "- CREATE TABLE \n";
            }
            if (!userRights.contains("CREATE TYPE") && !userRights.contains("CREATE ANY TYPE")){
                msg += "- CREATE TYPE \n";
            }
            if (!userRights.contains("CREATE PROCEDURE") && !userRights.contains("CREATE ANY PROCEDURE")){
                msg += "- CREATE PROCEDURE \n";
            }
            if (!userRights.contains("CREATE TRIGGER") && !userRights.contains("CREATE ANY TRIGGER")){
                msg += "- CREATE TRIGGER \n";
            }
            //ask the user to give permission to continue
            msg += "Continue update?";
            // The header text contains no CREATE, so when no privilege line was added indexOf
            // returns -1 and the result is true; any added line gives a positive index and shows
            // the dialog.
            if (msg.indexOf("CREATE") <= 0){
                result = true;
            } else {
                if (JOptionPane.YES_OPTION != 
                    JOptionPane.showConfirmDialog(parentFrame, msg, "Privileges warning", 
                                                  JOptionPane.YES_NO_OPTION)){
                    result = false;
                } else {
                    result = true;
                }
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
            // A failing privilege query still returns true, so the update is not blocked by this
            // check once the handler returns.
            return true;
        } finally {
            DbUtils.close(rs, stmt); 
        }
        
        return result;
    }


    /**
     * Returns the names of all successful scripts matching prefix + Script_%.%.%.%.sql, in the
     * order the database returns them.
     */
    public ArrayList getSuccesScriptsIntoDB(String sqlScriptPrefix) throws ServerArchipelException {
        Connection conn = null;
        PreparedStatement stmt = null; 
        ResultSet rs = null;
        ArrayList scripts = new ArrayList();

        try {
            conn = Transaction.getConnection();
            stmt = conn.prepareStatement("select scriptname from SQLSCRIPT where scriptname like ? " +  
                                  " and issuccessful = 'Y' "); 
            stmt.setString(1, sqlScriptPrefix + "Script_%.%.%.%.sql");
            rs = stmt.executeQuery();
            while (rs.next()){
                scripts.add(rs.getString(1));
            }
            // An empty result is turned into an SQLException with the NO_DATA_FOUND code, so the
            // handler decides what an empty history means.
            if (scripts.size() == 0){
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
        } finally {
            DbUtils.close(rs, stmt); 
        }
        
        return scripts;
    }

    /**
     * Returns false when a numbered script of this version between firstScript and lastScript is
     * missing from sqlScriptsDir, or was recorded as failed and is not listed in existingScripts.
     * The gaps between recorded numbers are checked by DBToolUtils.areMissingScriptsAux and the
     * failures are logged. version must start with a two-digit major.
     */
    public boolean areMissingScriptsForVersion(String firstScript, String lastScript,
            							 List<File> existingScripts,
                                         String version, File sqlScriptsDir) throws ServerArchipelException {
        boolean isSuccessful = false;
        boolean ok = true;
        Connection conn = null;
        PreparedStatement stmt = null; 
        ResultSet rs = null;
        String major = version.substring(0, 2);
        // Versions up to "07" have an extra ".00" part in their script names. For version "07.05",
        // the base script is Script_07.05.00.00.sql. For version "08.03", it is
        // Script_08.03.00.sql. The comparison is on strings, so version must start with two
        // digits.
        // The names of the scripts in the range carry the extra part too.
        if (major.compareTo("07") <= 0 ){
            major = ".00";
        } else {
            major = "";
        }

        // scriptNo starts as the number of the version's base script and is used below as the
        // start of the final gap check if the query returns no rows.
        long scriptNo = Long.valueOf(DBToolUtils.convertScriptNameToNumber("Script_" + version + major + ".00.sql"));
        long prevScriptNo = DBToolUtils.convertScriptNameToNumber(firstScript);// getting the first Script called for this version
        long lastScriptNo = DBToolUtils.convertScriptNameToNumber(lastScript);
        // A first number above the last one, as when the version's last run script is beyond its
        // expected last script, means nothing can be missing, so true is returned.
        if (prevScriptNo > lastScriptNo){
            return true;         
        }

        // The prefix is everything before the first underscore of firstScript, so
        // Script_08.03.01.sql gives Script; it is passed on to build the names of the gap scripts.
        String prefix = firstScript.substring(0, firstScript.indexOf("_"));
        String sufix = ".sql";
        try {
            // When the version has a successful run, the fallback start moves to its latest
            // script; if the lookup fails, the base script number is kept.
            String lastScriptRunByVers = getFirstOrLastScriptRunIntoDBbyVers(false, version);
			scriptNo = DBToolUtils.convertScriptNameToNumber(lastScriptRunByVers);
        } catch (Exception e) {
        }
		
        String script = "";                                     		
        try {
            conn = Transaction.getConnection();
            // Rows are ordered by their script number, so each pass of the loop compares
            // neighbouring numbers and finds gaps in between.
            stmt = conn.prepareStatement(
                "select scriptname, issuccessful, pack_script.convertScriptNameToNumber(scriptname) from SQLSCRIPT where pack_script.convertScriptNameToNumber(scriptname) between ? and ?  " +
                " and scriptname like 'Script_%.%.%.%.sql'  " +                  
                " order by 3");

            stmt.setLong(1, prevScriptNo);
            stmt.setLong(2, lastScriptNo);

            rs = stmt.executeQuery();
            while (rs.next()){
                script = rs.getString(1);
                File scriptChk = new File(sqlScriptsDir + String.valueOf(File.separatorChar) + script);
                isSuccessful = rs.getString(2).equals("Y");

                scriptNo = DBToolUtils.convertScriptNameToNumber(script);
                // Gap check between the previous number and this script; ok is placed last so
                // every row is still checked after a failure.
                ok = (DBToolUtils.areMissingScriptsAux(prevScriptNo, scriptNo, prefix,
                                          sufix, version + major, existingScripts, sqlScriptsDir) && ok);
                // A recorded failure is forgiven only if the script is among the scripts scheduled
                // to run, compared as a File in sqlScriptsDir.
                if (!isSuccessful && 
                    (existingScripts == null ||
                     !existingScripts.contains(scriptChk))) {
                    ExceptionHandlerServer.addToLog(script + " was not run successfully.", 3);
                    ok = false;
                }

                prevScriptNo = scriptNo;
            }
            // Final gap check from the last number seen up to lastScriptNo + 1, so the expected
            // last script itself is also checked.
            if (scriptNo >= 0){  
                ok = (DBToolUtils.areMissingScriptsAux(scriptNo, lastScriptNo + 1, prefix,
								          sufix, version + major,
                                          existingScripts, sqlScriptsDir) && ok);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
        } finally {
            try {
                DbUtils.close(rs, stmt); 
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
            }
        }

        return ok;
    }

    /**
     * Returns the scriptname with the lowest number (first = true) or the highest number (first =
     * false) for the version pattern. The lowest is taken from all recorded scripts and the
     * highest only from successful ones. The version's .99 script and names whose number is 0 or
     * less are left out.
     */
    public String getFirstOrLastScriptRunIntoDBbyVers(boolean first, String version) throws ServerArchipelException {
        Connection conn = null;
        PreparedStatement stmt = null; 
        ResultSet rs = null;
        String script = null;
        try {
            conn = Transaction.getConnection();
            stmt = conn.prepareStatement("select pack_script.convertScriptNameToNumber(scriptname) \"number\", scriptname" + 
                  " from SQLSCRIPT where scriptname like ? " + 
                  (!first? " and issuccessful = 'Y' " : "") +
                  " and scriptname not like ? " + 
                  " and pack_script.convertScriptNameToNumber(scriptname) > 0 " +
                  (first? "order by 1 asc" : "order by 1 desc")); 
            // For version 08.03 the patterns are Script_08.03.%.sql to match and
            // Script_08.03.99.sql to exclude.
            stmt.setString(1, "Script_" + version + ".%.sql");
            stmt.setString(2, "Script_" + version + ".99.sql");
                  
            rs = stmt.executeQuery();
            if (!rs.next()){
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
            script = rs.getString(2);
            // A NULL scriptname is treated like an empty result.
            if (rs.wasNull()){
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } catch (Exception ex) {
            if (ex instanceof SQLException && 
                ((SQLException)ex).getErrorCode() == ExceptionHandlerServer.NO_DATA_FOUND) {
                // NO_DATA_FOUND goes to the handler with the extra flags; if the handler returns,
                // the method returns null.
                ExceptionHandlerServer.handle(ex, " ", null, true, false, null, Locale.getDefault());
            } else {
                ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
            }
        } finally {
            DbUtils.close(rs, stmt); 
        }

        return script;
    }

    @AbsServerTransactional(propagation = AbsPropagation.SUPPORTS)
    public String openChooser(ArrayList data, String message, String labelText, JFrame parentFrame) {
        String selectedTS = null; 
        TablespaceChooser tableSpaceChooser = new TablespaceChooser(parentFrame, data);
        tableSpaceChooser.setLabelMessage(labelText);
        tableSpaceChooser.setMessage(message);
    
        tableSpaceChooser.setModal(true);
        tableSpaceChooser.setVisible(true);
        selectedTS = tableSpaceChooser.getTablespace();
    
        return selectedTS;
    }

    /**
     * Calls ABS_COMPILE_INVALID_OBJECTS repeatedly until it returns 0 twice in a row or the loop
     * limit is reached. It returns the last status, and when the status is above 0 it logs every
     * object that is still invalid.
     */
    public int compileInvalidObjects() throws ServerArchipelException {
        Connection conn = null;
        CallableStatement stmt = null;
        PreparedStatement stmtsel = null; 
        ResultSet rs = null;
        
        int status = 0;
        int oldstatus = -1; 
        int index = 0;
        try {
            conn = Transaction.getConnection();
            stmt = conn.prepareCall("begin ABS_COMPILE_INVALID_OBJECTS(?, ?); end;");
            stmt.registerOutParameter(1, Types.INTEGER);
            // The second argument is 0 for the first call and 1 for every later call.
            stmt.setInt(2,0);
            do {
                // On the first pass oldstatus is -1, so at least two calls always run. Statuses 3,
                // 1, 0, 0 stop after the fourth call; statuses that never reach 0 stop after five
                // calls.
                oldstatus = (index == 0) ? -1 : status;
                stmt.execute();
                status = stmt.getInt(1);
                stmt.setInt(2,1);
                index ++;
            } while (((status != oldstatus) || (status != 0)) && (index < MAX_LOOPS_COMPILE_OBJECTS));
            
            DbUtils.close(stmt);
            if (status > 0){ 
                String sel = "select o.object_name, o.object_type from user_objects o where o.status = 'INVALID' order by o.object_type"; 
                stmtsel = conn.prepareStatement(sel);
                rs = stmtsel.executeQuery();
                String objName = null;
                String objType = null;
                ExceptionHandlerServer.addToLogOnly("Invalid PL/SQL objects:");
                while (rs.next()){
                    objName = rs.getString(1);
                    objType = rs.getString(2);
                    ExceptionHandlerServer.addToLogOnly(" Name: " + objName + " Type: " + objType);
                }
                
                // The result set and statement are closed here and closed again by the finally
                // block.
                if (rs != null){
                    rs.close();
                }
                
                if (stmtsel != null){
                    stmtsel.close();
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e, "system", "", true, false, null, Locale.getDefault());
        } finally {
            DbUtils.close(stmt); 
            DbUtils.close(rs); 
            DbUtils.close(stmtsel); 
        }
        
        return status;
    }
    
    /**
     * Grants rights to each of the four sorting users that exists as a database user; users not
     * found in all_users are skipped. Errors are rethrown to the caller.
     */
    public void grantToSortingUsers(String userName) throws ServerArchipelException,
                                                            Exception {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            conn = Transaction.getConnection();
            // The four names are bound as parameters, so only users with exactly these upper-case
            // names match.
            stmt = conn.prepareStatement("select username from all_users where username in (?, ?, ?, ?)");
            stmt.setString(1, USER_SORTINGSYSTEM);
            stmt.setString(2, USER_DVT);
            stmt.setString(3, USER_KANNEGIESSER);
            stmt.setString(4, USER_AMT);
            
            rs = stmt.executeQuery();
            while (rs.next()){
                grantToSortingUser(conn, userName, rs.getString(1));
            }
        } catch (Exception ex){
            throw ex;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }
  
    /**
     * Picks the procedure and view names for the sorting user, then grants execute and creates
     * public synonyms for each name, then select on the tables they depend on, then the fixed
     * insert and update rights.
     */
    public void grantToSortingUser(Connection conn, String ownerUser, 
            						String sortingUser) throws ServerArchipelException,
                                                            Exception {
        String [] procedures = null;

        if (sortingUser.equals(USER_SORTINGSYSTEM)){
            procedures = new String[] {"GETGARMENTDATA", "SENDTRACKINFO"};
        }
        if (sortingUser.equals(USER_DVT)){
            procedures = new String[] {"GETNEXTSORTBATCH", "GETSORTBATCHUPDATE", "CONFIRMSORTBATCHIMPORT", 
    				                    "GETGARMENTDATASORTBATCH", "SENDTRACKINFOSORTBATCH", "V_SORTBATCHCONTENTS" };
        }
        if (sortingUser.equals(USER_KANNEGIESSER)){
            procedures = new String[] {"GETGARMENTDATAKANNEGIESSER", "GETWEARERDATAKANNEGIESSER", "SENDTRACKINFOKANNEGIESSER", 
    									"V_FLAGSORTINGSYSTEM" };
        }
        if (sortingUser.equals(USER_AMT)){
            procedures = new String[] {"GETGARMENTDATAAMT", "SENDTRACKINFO" };
        }
        
        try {
            for (int i = 0; i < procedures.length; i++) {
                grantExecuteToSortingUser(conn, ownerUser, sortingUser, procedures[i]);
            }
            
            for (int i = 0; i < procedures.length; i++) {
                grantSelectToSortingUser(conn, ownerUser, sortingUser, procedures[i]);
            }
            
            grantInsertToSortingUser(conn, ownerUser, sortingUser);            
        } catch (Exception ex){
            throw ex;
        }
    }

    /**
     * Grants the sorting user select on every table of ownerUser that the named procedure or view
     * depends on, and an explicit select on the two views by name.
     */
    public void grantSelectToSortingUser(Connection conn, String ownerUser, 
                                          String sortingUser, String procedureName) throws Exception {
        Statement stmt = null;
        PreparedStatement stmtSelect = null;
        ResultSet rs = null; 

        try {
            stmt = conn.createStatement();
            String strSelect;
            // Three levels of all_dependencies: tables referenced directly, tables referenced by
            // objects that the procedure references, and tables referenced by functions that those
            // objects reference. Table names are not filtered by owner at the first join level, so
            // all three levels bind ownerUser for each referenced_owner.
            strSelect = 
        		//level 1
                "select a.referenced_name \n" +
                "  from all_dependencies a \n" + 
                " where a.name = ? \n" + 
                "   and a.referenced_type = 'TABLE' \n" +
                "   and a.referenced_owner = ? \n" +
				//level 2
                "union \n" +
                "select b.referenced_name \n" +
                "  from all_dependencies a, all_dependencies b \n" + 
                " where a.name = ? \n" + 
                "   and b.referenced_type = 'TABLE' \n" +
                "   and a.referenced_name = b.name \n" +
                "   and a.referenced_owner = ? \n" +
                "   and b.referenced_owner = ? \n" +
				//level 3
                "union \n" +
                "select c.referenced_name \n" +
                "  from all_dependencies a, all_dependencies b, all_dependencies c \n" + 
                " where a.name = ? \n" + 
                "   and b.referenced_type = 'FUNCTION' \n" +
                "   and c.referenced_type = 'TABLE' \n" +
                "   and a.referenced_name = b.name \n" +
                "   and b.referenced_name = c.name \n" +
                "   and a.referenced_owner =? \n" +
                "   and b.referenced_owner = ? \n" +
                "   and c.referenced_owner = ?";
            
            stmtSelect = conn.prepareStatement(strSelect);
            // Nine placeholders in query order: level 1 takes the name and one owner, level 2 the
            // name and two owners, level 3 the name and three owners.
            int index = 1; 
            // level 1
            stmtSelect.setString(index++, procedureName);
            stmtSelect.setString(index++, ownerUser);
            // level 2
            stmtSelect.setString(index++, procedureName);
            stmtSelect.setString(index++, ownerUser);
            stmtSelect.setString(index++, ownerUser);
            // level 3
            stmtSelect.setString(index++, procedureName);
            stmtSelect.setString(index++, ownerUser);
            stmtSelect.setString(index++, ownerUser);
            stmtSelect.setString(index++, ownerUser);

            rs = stmtSelect.executeQuery();
            while (rs.next()){
                String refName = rs.getString(1);
                // Object names cannot be bound as parameters in a GRANT, so the owner and table
                // names are concatenated into the statement text.
                stmt.executeUpdate("grant select on " + ownerUser + "." + refName + " to " + sortingUser);
            }
            //views get an explicit select grant
            if (procedureName.endsWith("V_FLAGSORTINGSYSTEM")){
                stmt.executeUpdate("grant select on " + ownerUser + ".V_FLAGSORTINGSYSTEM to "+ sortingUser);
            }
            if (procedureName.endsWith("V_SORTBATCHCONTENTS")){
                  stmt.executeUpdate("grant select on " + ownerUser + ".V_SORTBATCHCONTENTS to "+ sortingUser);
            }
        } catch (Exception ex){
            throw ex;
        } finally {
            DbUtils.close(rs);
            DbUtils.close(stmt);
            DbUtils.close(stmtSelect);
        }
    }
  
    /**
     * Grants the sorting user insert and update rights on a fixed list of tables in ownerUser's
     * schema; the first failing grant stops the rest and is rethrown.
     */
    public void grantInsertToSortingUser(Connection conn, String ownerUser, 
                                          String sortingUser) throws Exception {
        Statement stmt = null;
        
        try {
            stmt = conn.createStatement();
            stmt.executeUpdate("grant insert on " + ownerUser + ".DELIVERYSCAN to "+ sortingUser);
            stmt.executeUpdate("grant insert on " + ownerUser + ".DELIVERYVARIATIONS to "+ sortingUser);
            stmt.executeUpdate("grant insert on " + ownerUser + ".ONSITEINVENTORYADJUSTMENT to "+ sortingUser);
            stmt.executeUpdate("grant insert on " + ownerUser + ".ROUTECONTROL to "+ sortingUser);
            stmt.executeUpdate("grant insert on " + ownerUser + ".ROUTESTOP to "+ sortingUser);
            stmt.executeUpdate("grant insert on " + ownerUser + ".SCAN to "+ sortingUser);
            stmt.executeUpdate("grant insert on " + ownerUser + ".SCANFLAG to "+ sortingUser);
            stmt.executeUpdate("grant insert on " + ownerUser + ".UNIQUEITEMFLAG to "+ sortingUser);
            stmt.executeUpdate("grant insert on " + ownerUser + ".UNIQUEITEMROUTE to "+ sortingUser);
            stmt.executeUpdate("grant update on " + ownerUser + ".DELIVERYVARIATIONS to "+ sortingUser);
            stmt.executeUpdate("grant update on " + ownerUser + ".EMBLEMHISTORY to "+ sortingUser);
            stmt.executeUpdate("grant update on " + ownerUser + ".ISSUEHISTORY to "+ sortingUser);
            stmt.executeUpdate("grant update on " + ownerUser + ".ONSITEINVENTORYADJUSTMENT to "+ sortingUser);
            stmt.executeUpdate("grant update on " + ownerUser + ".UNIQUEITEM to "+ sortingUser);
            stmt.executeUpdate("grant update on " + ownerUser + ".UNIQUEITEMFIXEDINFO to "+ sortingUser);
            stmt.executeUpdate("grant update on " + ownerUser + ".UNIQUEITEMNONPOOL to "+ sortingUser);
            stmt.executeUpdate("grant update on " + ownerUser + ".UNIQUEITEMROUTE to "+ sortingUser);
            stmt.executeUpdate("grant update on " + ownerUser + ".UNRELATEDLOAN to "+ sortingUser);
            stmt.executeUpdate("grant update on " + ownerUser + ".WEARERINVENTORY to "+ sortingUser);
        } catch (Exception ex){
            throw ex;
        } finally {
            DbUtils.close(stmt);
        }
    }
  
    /**
     * Grants execute on one object and creates a public synonym for it. Error 2204 from the grant
     * and error 955 from the synonym are swallowed so the method can be run again; any other error
     * is rethrown.
     */
    public void grantExecuteToSortingUser(Connection conn, String ownerUser, 
                                          String sortingUser, String procedureName) throws Exception {
        Statement stmt = null;
        
        try {
            stmt = conn.createStatement();
            try {
                stmt.executeUpdate("grant execute on " + ownerUser + "." + procedureName + " to " + sortingUser);
            } catch (SQLException sqle) {
                if (sqle.getErrorCode() != 2204) { 
                    throw sqle;
                }
            }
            
            try {
                stmt.executeUpdate("create public synonym " + procedureName + " for " + ownerUser + "." + procedureName);
            } catch (SQLException sqle) {
                if (sqle.getErrorCode() != 955) { 
                    throw sqle;
                }
            }
        } catch (Exception ex){
            throw ex;
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Runs PACK_ABS_DBM.createPublicSynonyms; failures go to the handler under system.
     */
    public void createPublicSynonyms() throws ServerArchipelException {
        Connection conn = null;
        CallableStatement stmt = null;

        try {
            conn = Transaction.getConnection();
            stmt = conn.prepareCall("begin PACK_ABS_DBM.createPublicSynonyms; end;");
            stmt.execute();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e, "system", "", true, false, null, Locale.getDefault());
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Runs the stored procedure PACK_ABS_DBM.grantToAbssoluteSelectTables with the same error
     * handling.
     */
    public void grantToAbssoluteSelectTables() throws ServerArchipelException {
        Connection conn = null;
        CallableStatement stmt = null;

        try {
            conn = Transaction.getConnection();
            stmt = conn.prepareCall("begin PACK_ABS_DBM.grantToAbssoluteSelectTables; end;");
            stmt.execute();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e, "system", "", true, false, null, Locale.getDefault());
        } finally {
            DbUtils.close(stmt); 
        }
    }

    /**
     * Runs the stored procedure PACK_ABS_DBM.grantToAbssoluteSelectViews with the same error
     * handling.
     */
    public void grantToAbssoluteSelectViews() throws ServerArchipelException {
        Connection conn = null;
        CallableStatement stmt = null;

        try {
            conn = Transaction.getConnection();
            stmt = conn.prepareCall("begin PACK_ABS_DBM.grantToAbssoluteSelectViews; end;");
            stmt.execute();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e, "system", "", true, false, null, Locale.getDefault());
        } finally {
            DbUtils.close(stmt); 
        }
    }

    /**
     * Creates a new log file in the log folder, sizes the progress bar to the number of checks,
     * and runs the active checks (or only check id when id is above 0) through executeCheck. A
     * closing success line is written only when every check passed.
     */
    public boolean doCheckInternal(CallbackObject progress, long id) throws Exception{
        BufferedWriter buf = null;
        Connection conn = Transaction.getConnection();
        PreparedStatement stmt  = null; 
        ResultSet rs = null;
    	boolean overallCheckOk = true;
        ProxyCallbackProgressListener proxyPl = new ProxyCallbackProgressListener(progress);  

        // The last column counts the system-setting conditions of each check; executeCheck uses it
        // to skip checks whose conditions do not match.
        String sqlStatement = "select DB.DBCONSISTENCYCHECK_ID,\n" +
                              "       DB.DESCRIPTION,\n" +
                              "       DB.SQLSTATEMENT,\n" + 
                              "       DB.ERRORMESSAGE,\n" +
                              "       DB.EXACTLYONEROW,\n" +
                              "       DB.ADDITIONALERRORMESSAGE,\n" +
                              "       (select count(*)\n" + 
                              "          from DBCHECKONSYSTEMSETTING DBSS\n" + 
                              "         where DBSS.DBCONSISTENCYCHECK_ID = DB.DBCONSISTENCYCHECK_ID)\n" + 
                              "  from DBCONSISTENCYCHECK DB\n" + 
                              " where DB.ACTIVE = 'Y'\n" +
                              (id > 0? "   and DB.DBCONSISTENCYCHECK_ID = ?\n" : "") + 
                              " order by DB.DBCONSISTENCYCHECK_ID";

        try {
            String s = ABSFolders.getInstance().getLogFolder() + 
            		   String.valueOf(File.separatorChar) + "DBConsistencyCheck_" + 
                       ABSUtil.getTimestampToString(new Timestamp(System.currentTimeMillis()))  + ".txt";
            Path path = Paths.get(s);
            // Files.createFile fails if a file with the same timestamped name already exists, so
            // two runs started within the same timestamp cannot share a log.
            Files.createFile(path);
            buf = Files.newBufferedWriter(path, Charset.defaultCharset());
            
            //show the progressBar
            proxyPl.startProcess();
            //get number of checks to be executed
            proxyPl.setNoOfUnitsBar(getCountChecks(id));
            
            stmt = conn.prepareStatement(sqlStatement);
            if (id > 0){
                stmt.setLong(1, id);
            }

            rs = stmt.executeQuery();
            overallCheckOk = executeCheck(buf, proxyPl, rs) && overallCheckOk;
        } finally {
            try {
                DbUtils.close(rs, stmt);
                // The progress bar is closed even when the checks failed with an exception.
                proxyPl.endProcess(null);
                if (overallCheckOk){
                    writeMessage(buf, "");
                    writeMessage(buf, "");
                    if (id == 0){
                        writeMessage(buf, "ALL CONSISTENCY CHECKS WERE RUN SUCCESSFULLY.");    
                    } else {
                        writeMessage(buf, "CONSISTENCY CHECK #" + id + " WAS RUN SUCCESSFULLY.");    
                    }
                }

                if (buf != null){
                    buf.close();
                }
            } catch (Exception ex) {
                try {
                    this.serverMgr.handle(ex);
                } catch (Exception x) {
                    ExceptionHandlerServer.handleWithLogOnly(x, "");
                }
            }
        }
        return overallCheckOk;  	
    }
    
    /**
     * Counts the active checks, limited to one id when id is above 0; the query always returns a
     * single row, so next() is not tested.
     */
    public  int getCountChecks(long id) throws SQLException{
        Connection conn = Transaction.getConnection();
        PreparedStatement stmt  = null; 
        ResultSet rs  = null;

            try {
                stmt = conn.prepareStatement("select count(db.dbconsistencycheck_id)" +
                                                                " from dbconsistencycheck db where db.active = 'Y' " + 
                                                                (id > 0?" and db.dbconsistencycheck_id = ? ": ""));
                if (id > 0){
                    stmt.setLong(1, id);
                }
                rs = stmt.executeQuery();
                rs.next();
                return rs.getInt(1);
            } finally {
                DbUtils.close(rs, stmt);
            }
       
    }
    
    /**
     * Runs each check row of rsDB and writes its outcome to buf. A check with system-setting
     * conditions runs only if every one of them matches a systemsetting row. Returns false if any
     * run check fails or raises an SQLException; errors outside a single check go to the server
     * manager.
     */
    public boolean executeCheck(BufferedWriter buf, ProxyCallbackProgressListener callbackObj, ResultSet rsDB) throws Exception{
        Connection conn = Transaction.getConnection();
        PreparedStatement stmtSS = null;
        PreparedStatement stmt = null; 
        
        ResultSet rs = null;
        ResultSet rsSS = null;
        ResultSetMetaData rsmd = null;
        String msgHeaderColumns = ""; 
        String msgData = "";
        
        boolean checkOk = true;
                
        try{
            stmtSS = conn.prepareStatement("select count(*) " +
                                           "	from dbcheckonsystemsetting db " +
                                           "	where db.dbconsistencycheck_id = ? " +
                                           " and exists (select s.name from systemsetting s where s.name = db.name and s.value = db.value)");
            while (rsDB.next()){
                msgHeaderColumns = "";
                boolean executeCheck = true;
                long idDB = rsDB.getLong(1);
                String description = rsDB.getString(2);
                String sqlStatement = rsDB.getString(3);
                String errorMessage = rsDB.getString(4);
                boolean exactlyOneRow = rsDB.getString(5).equals("Y") ? true: false;
                String errorMessageAdditional = rsDB.getString(6);
                int countDefinedSS = rsDB.getInt(7);
                if (countDefinedSS > 0){
                    stmtSS.setLong(1, idDB);
                    rsSS = stmtSS.executeQuery();
                    rsSS.next();
                    // Matching conditions must equal the defined count, for example 2 of 2; with 1
                    // of 2 the check is skipped and nothing is written for it.
                    if (!(rsSS.getInt(1) == countDefinedSS)){
                        executeCheck = false;
                    }
                }
                // update progress bar
                callbackObj.incrementBar();
                if (executeCheck){
                    writeMessage(buf, "");
                    writeMessage(buf, "#" + idDB + " Check: " + description);
                    try {
                        // scrollable so the result can be rewound with first() and beforeFirst()
                        stmt = conn.prepareStatement(sqlStatement, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
                        rs = stmt.executeQuery();
                        rsmd = rs.getMetaData();
                        int numberOfColumns = rsmd.getColumnCount();
                        for (int i = 1; i <= numberOfColumns; i++){
                            // Each column is as wide as the larger of its display size and its
                            // name, so a NUMBER column named ID with display size 10 gets width
                            // 10.
                            int size = rsmd.getColumnDisplaySize(i) < rsmd.getColumnName(i).length() ? rsmd.getColumnName(i).length(): rsmd.getColumnDisplaySize(i);//the size of the column description or the size of the column data
                            StringBuilder builder = new StringBuilder("");
                            // Numeric columns are right-aligned by left padding, and all other
                            // columns are left-aligned.
                            if (rsmd.getColumnType(i) == Types.NUMERIC){
                                ABSUtil.concatenateStringsToStringBuilder(builder, 
                                                               new String[] {ABSUtil.LeftPad(rsmd.getColumnName(i), size, ' ') + " "});    
                            } else {
                                ABSUtil.concatenateStringsToStringBuilder(builder, 
                                                               new String[] {ABSUtil.rightPad(rsmd.getColumnName(i), size, ' ') + "  "});
                            }
                            msgHeaderColumns += builder.toString();
                        }
                        
                    // In this mode the first column of the first row is a count: 0 writes the
                    // error message, 1 writes OK, and above 1 writes the additional message, which
                    // counts as success only if it is the literal OK.
                    if (exactlyOneRow){
                        if (rs.first()){
                         //exists only a result for this check
                            int count = rs.getInt(1);
                            if (count == 0){
                                writeMessage(buf, "Error: " + errorMessage);
                                checkOk = false;
                            } else if (count > 1){
                                if ("OK".equals(errorMessageAdditional)){
                                    writeMessage(buf, errorMessageAdditional);    
                                } else {
                                    writeMessage(buf, "Error: " + errorMessageAdditional);
                                    checkOk = false;
                                }
                            } else {
                                writeMessage(buf, "OK");    
                            }
                        } else {
                            // A query that returns no row at all in this mode is reported as an
                            // unexpected error.
                            writeMessage(buf, "Unexpected error.");
                            checkOk = false;
                        }
                    } else {
                        // In the other mode every returned row is an inconsistency, so no rows
                        // means OK and any row fails the check and is listed under the header.
                        if (!rs.first()){
                            //nothing found
                            writeMessage(buf, "OK");    
                        } else {
                                writeMessage(buf, "Error: " + errorMessage);
                                writeMessage(buf, msgHeaderColumns);
                                // first() moved the cursor onto row one, and beforeFirst() rewinds
                                // it so the loop prints that row too.
                                rs.beforeFirst();
                                checkOk = false;
                                while (rs.next()){
                                    msgData = "";
                                    for (int i = 1; i <= numberOfColumns; i++){
                                        int size = rsmd.getColumnDisplaySize(i) < rsmd.getColumnName(i).length() ? rsmd.getColumnName(i).length(): rsmd.getColumnDisplaySize(i);//the size of the column description or the size of the column data
                                        StringBuilder builder = new StringBuilder("");
                                        if (rsmd.getColumnType(i) == Types.NUMERIC){
                                            ABSUtil.concatenateStringsToStringBuilder(builder, 
                                                                           new String[] {ABSUtil.LeftPad(String.valueOf(rs.getObject(i) != null? rs.getObject(i): ""), size, ' ') + "  "});    
                                        } else {
                                            ABSUtil.concatenateStringsToStringBuilder(builder, 
                                                                           new String[] {ABSUtil.rightPad(String.valueOf(rs.getObject(i) != null? rs.getObject(i): ""), size, ' ') + "  "});
                                        }
                                        msgData += builder.toString();
                                    }
                                    writeMessage(buf, msgData);
                               }
                        }
                    }
                    } catch (SQLException sqle) {
                        // A check whose own SQL fails is written to the log with its statement and
                        // fails, but the loop goes on with the next check.
                        writeMessage(buf, "SQLException " + sqle.getMessage() + ": " + sqlStatement);
                        checkOk = false;
                    } finally {
                        // Each check's statement is closed before the next one is prepared.
                        DbUtils.close(rs, stmt);
                    }
                }
            }
        } catch (Exception ex) {
            try {
                this.serverMgr.handle(ex);
            } catch (Exception x) {
                ExceptionHandlerServer.handleWithLogOnly(x, "");
            }
        } finally {
            try{
                if (stmtSS != null){
                    stmtSS.close();
                }
                if (rsSS != null){
                    rsSS.close();
                }
                DbUtils.close(rs, stmt);
            } catch (Exception ex) {
                try {
                    this.serverMgr.handle(ex);
                } catch (Exception x) {
                    ExceptionHandlerServer.handleWithLogOnly(x, "");
                }
            }
        }
        return checkOk;
    }
    
    @AbsServerTransactional(propagation = AbsPropagation.SUPPORTS)
    public void writeMessage(BufferedWriter buf, String msg) throws Exception {
        buf.write(msg);
        buf.newLine();
    }

    @AbsServerTransactional(doCommit = true)
    public void updateScriptStatus(String scriptName, boolean successful) throws ServerArchipelException {
        Connection conn = null;
        PreparedStatement stmt = null; 
        
        try {
            conn = Transaction.getConnection();
            
            stmt = conn.prepareStatement("update sqlscript set issuccessful = " + (successful? "'Y'" : "'N'") + " where scriptname = ?");
            stmt.setString(1, scriptName);
                
            stmt.execute();
        } catch (Exception ex) {
           ExceptionHandlerServer.handleWithLogOnly(ex, "");
        } finally {
            DbUtils.close(stmt);
        }
    }

    @AbsServerTransactional(doCommit = true)
    public void checkSperrorlogTable() throws ServerArchipelException {
        Connection conn = null;
        PreparedStatement stmt = null; 

        try {
            conn = Transaction.getConnection();
            // TRUNCATE removes all rows of the table.
            String strStmt = "truncate table my_sperrorlog";
            stmt = conn.prepareStatement(strStmt);
            stmt.execute();
        } catch (SQLException ex) {
            if (ex.getErrorCode() == ExceptionHandlerServer.TABLE_DOES_NOT_EXISTS){
                try {
                    stmt.close();
                    String strStmt = "CREATE TABLE my_sperrorlog(" +
                                     "   username VARCHAR(256)," +
                                     "   timestamp TIMESTAMP(6)," +
                                     "   script CLOB," +
                                     "   identifier VARCHAR(256)," +
                                     "   message CLOB," +
                                     "   statement CLOB " +
                                     ")";
                    stmt = conn.prepareStatement(strStmt);
                    stmt.execute();
                } catch (SQLException e) {
                    ExceptionHandlerServer.handle(ex, " ", null, true, false, null, Locale.getDefault());
                }
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, " ");
        } finally {
            DbUtils.close(stmt);
        }
    }
}
