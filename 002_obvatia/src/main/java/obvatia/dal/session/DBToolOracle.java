/*
 * Lists the Oracle databases named in the server's tnsnames.ora and runs administration tasks
 * against them: user creation and removal, privilege and backup-directory checks, index and
 * statistics maintenance, and Data Pump export and import. setDatabaseParameters, called from the
 * constructor, parses the file into DatabaseObject entries held in dbObjs. connectToDatabase then
 * stores one connection on the entry for an alias. Every later per-database method looks the alias
 * up again, reuses that stored connection, and returns null, false or nothing when the alias is
 * unknown, so connectToDatabase must run first. User and directory names that are pasted into DDL
 * text first go through checkedSqlName, and most failures are reported through
 * ExceptionHandlerServer instead of being thrown.
 */
package obvatia.dal.session;

import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.exceptions.DbLoginException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SingletonException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.rmi.RemoteException;
import java.security.AccessControlException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import javax.naming.NamingException;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import oracle.jdbc.OracleDatabaseMetaData;
import oracle.jdbc.pool.OracleDataSource;

public class DBToolOracle extends DBTool {
    /**
     * Selects the route in retrieveConnection: "thin" builds an OracleDataSource, "oci" or "oci8"
     * goes through DriverManager with an inline descriptor, and any other value yields no
     * connection.
     */
    private String dbDriverType = null;
    private String dbNetworkProtocol = null;
    /**
     * Used by both connection routes: set on the data source for thin, and written into the PORT
     * entry of the descriptor for oci.
     */
    private int dbPortNumber = 0;
    /**
     * Root under which network/admin/tnsnames.ora is read; when it is null, a thin setup parses
     * nothing and initDatabases throws.
     */
    private String oracleHomeDir = null;
    /**
     * Host of the first parsed entry whose alias equals dbSID ignoring case; stays null when
     * nothing was parsed or nothing matches.
     */
    private String dbHostName = null;
    /**
     * Within this class it is read only by setHostName; connection methods take the alias they
     * work on as a parameter.
     */
    private String dbSID = null;
    private String dbServerName = null;

    /**
     * Does all of its setup through setDatabaseParameters after the superclass has received
     * parentFrame, which later owns the error dialog and the tablespace chooser.
     */
    public DBToolOracle(String dbSID, String dbUser, String dbPassword, String dbServerName,
                   String dbDriverType, String dbNetworkProtocol, int dbPortNumber,
                   String oracleHomeDir, JFrame parentFrame)
        throws ServerArchipelException, NamingException, RemoteException, SingletonException {
        super(parentFrame) ;
        setDatabaseParameters(dbSID, dbUser, dbPassword, dbServerName,
                              dbDriverType, dbNetworkProtocol, dbPortNumber,
                              oracleHomeDir) ;
    }

    /**
     * Can be called again on a live instance to reload settings; it re-parses tnsnames.ora when
     * the driver condition holds and then refreshes dbHostName. If parsing is skipped, dbObjs
     * keeps whatever it held before.
     */
    public void setDatabaseParameters(String dbSID, String dbUser, String dbPassword, String dbServerName,
                                      String dbDriverType, String dbNetworkProtocol, int dbPortNumber,
                                      String oracleHomeDir) throws ServerArchipelException {
        // trim needs non-null values, so a null SID, user, password or server name throws
        // NullPointerException before anything is stored.
        this.dbSID = dbSID.trim() ;
        this.dbUser = dbUser.trim() ;
        this.dbPassword = dbPassword.trim() ;
        this.dbServerName = dbServerName.trim() ;
        this.dbDriverType = dbDriverType ;
        this.dbNetworkProtocol = dbNetworkProtocol ;
        this.dbPortNumber = dbPortNumber ;
        this.oracleHomeDir = oracleHomeDir ;

        // The three-character prefix test accepts both "oci" and "oci8". dbDriverType must have at
        // least three characters, or substring throws StringIndexOutOfBoundsException before the
        // thin test runs; thin reads the file only when a home directory is set.
        if (dbDriverType.substring(0, 3).equalsIgnoreCase("oci") ||
            (dbDriverType.equalsIgnoreCase("thin") && oracleHomeDir != null))
            initDatabaseObjects() ;

        // Runs after the parse so the host lookup searches the freshly built list.
        setHostName() ;
    }

    public String getDatabaseHomeDir() {
        return oracleHomeDir ;
    }

    /**
     * Passes on the helper's error code unchanged; only ServerArchipelException escapes.
     */
    public int compileInvalidObjectsWrapper() throws ServerArchipelException {
        int errCode =  compileInvalidObjects() ;
        return errCode ;
    }

    private int compileInvalidObjects() throws ServerArchipelException {
        return dbToolSQLHelper.compileInvalidObjects() ;
    }

    /**
     * Grant and synonym work is done by the shared dbToolSQLHelper; these protected methods only
     * forward to it.
     */
    protected void grantToAbssoluteSelectViews() throws ServerArchipelException {
        dbToolSQLHelper.grantToAbssoluteSelectViews() ;
    }

    protected void grantToAbssoluteSelectTables() throws ServerArchipelException {
        dbToolSQLHelper.grantToAbssoluteSelectTables() ;
    }

    protected void createPublicSynonyms() throws ServerArchipelException  {
        dbToolSQLHelper.createPublicSynonyms() ;
    }

/***********  Parameters and other things for tnsNames.ora file parse  **************************************************/
    private ArrayList<DatabaseObject> dbObjs = new ArrayList<>();

    /**
     * Reads tnsnames.ora line by line and keeps one current entry in obj. A line that opens a new
     * alias creates an entry, and HOST, SID and SERVICE_NAME values found on that line or on any
     * later line are attached to the most recent entry. Entries that end up without a host are
     * removed at the end. Any failure, including a missing file, becomes a ServerArchipelException
     * carrying the original message.
     */
    private void initDatabaseObjects() throws ServerArchipelException {
        dbObjs.clear();
        File f = null;
        FileReader fre = null;
        BufferedReader bufIne = null;

        dbObjs = new ArrayList<>();
        DatabaseObject obj = null;

        try {
            // With a home of /opt/oracle on a system whose separator is '/', this opens
            // /opt/oracle/network/admin/tnsnames.ora.
            f = new File(oracleHomeDir + File.separatorChar + "network" + File.separatorChar + "admin" +
                         File.separatorChar + "tnsnames.ora");
            fre = new FileReader(f);
            bufIne = new BufferedReader(fre);
            String line = null;

            while ((line = bufIne.readLine()) != null) {
                // Trimming first keeps indented lines from slipping past the '#', '(' and ')'
                // prefix tests.
                line = line.trim();

                // extract names
                String text = "";
                // Only a line that starts with none of '#', '(' or ')' can name an entry. "ORCL =
                // (DESCRIPTION =" gives the alias "ORCL", and "(DESCRIPTION =" is skipped. A line
                // starting with '=' has index 0 and opens nothing. The name check runs before the
                // value checks, so a whole entry written on one line gets its own host and SID.
                if (!line.startsWith("#") && !line.startsWith("(") && !line.startsWith(")")) {
                    int index = line.indexOf("=");
                    if (index > 0)  text = line.substring(0, index).trim();

                    if (!text.equals("")) {
                        obj = new DatabaseObject(text, "", "");
                        dbObjs.add(obj);
                    }
                }

                // extract hosts
                text = "";
                // Worked case: "(ADDRESS = (PROTOCOL = TCP)(HOST = dbhost)(PORT = 1521))". HOST is
                // found past position 0, the first ')' after it ends the value, and substring
                // skips "HOST" plus one character, leaving "= dbhost". Removing '=' and trimming
                // gives "dbhost". Upper-casing is used only for the search, so the value keeps its
                // case. Without a closing ')' the rest of the line is taken.
                if (!line.startsWith("#") && line.toUpperCase().indexOf("HOST") >= 0) {
                    int index = line.toUpperCase().indexOf("HOST");

                    // A line that begins with HOST has index 0, so its text stays empty and no
                    // host is set.
                    if (index > 0) {
                        int index2 = line.indexOf(")", index);

                        if (index2 > 0) text = line.substring(index + "HOST".length() + 1, index2) ;
                        else text = line.substring(index + "HOST".length() + 1);

                        text = text.replaceAll("=", "").trim() ;
                    }

                    // obj is null until the first alias line has been seen, so values that appear
                    // before any alias are dropped.
                    if (!text.equals("") && obj != null) obj.setHost(text);
                }

                // extract sids
                text = "";
                // Same extraction as HOST, keyed on the letters SID anywhere in the upper-cased
                // line.
                if (!line.startsWith("#") && line.toUpperCase().indexOf("SID") >= 0) {
                    int index = line.toUpperCase().indexOf("SID");

                    if (index > 0) {
                        int index2 = line.indexOf(")", index);

                        if (index2 > 0) text = line.substring(index + "SID".length() + 1, index2) ;
                        else text = line.substring(index + "SID".length() + 1);

                        text = text.replaceAll("=", "").trim() ;
                    }

                    if (!text.equals("") && obj != null) obj.setSID(text);
                }

                // extract services_names
                text = "";
                // The SERVICE_NAME value is also stored with setSID, so whichever of SID or
                // SERVICE_NAME comes later within an entry is the one that is kept.
                if (!line.startsWith("#") && line.toUpperCase().indexOf("SERVICE_NAME") >= 0) {
                    int index = line.toUpperCase().indexOf("SERVICE_NAME") ;

                    if (index > 0) {
                        int index2 = line.indexOf(")", index);

                        if (index2 > 0) text = line.substring(index + "SERVICE_NAME".length() + 1, index2) ;
                        else text = line.substring(index + "SERVICE_NAME".length() + 1);

                        text = text.replaceAll("=", "").trim() ;
                    }

                    if (!text.equals("") && obj != null)  obj.setSID(text);
                }

            }

            // remove the databases objs that not have host
            Iterator<DatabaseObject> it = dbObjs.iterator();
            // Drops aliases that never received a HOST value, so only entries that can be reached
            // by host remain selectable.
            while (it.hasNext()) {
                DatabaseObject o = it.next();
                if (o.getHost().equals(""))  it.remove();
            }

        }  catch (Exception ex) {
            // dbObjs was already replaced before the try, so entries added before a read error
            // stay in the list while the error is raised.
            throw new ServerArchipelException(ex.getMessage(), "");
        } finally {
            try {
                // The buffered reader is closed first; a close failure is only reported and does
                // not replace an exception already thrown.
                if (bufIne != null) bufIne.close();
                if (fre != null) fre.close();
            }  catch (IOException io) {
                ExceptionHandlerServer.handle(io, " ", null, Locale.getDefault());
            }
        }
    }

    /**
     * Returns the parsed aliases in file order. An entry with no SID or SERVICE_NAME gets its
     * alias as SID, so ORCL with no service line later connects to service ORCL. The two guard
     * throws are caught by this method's own catch, printed, and wrapped again with the same
     * message.
     */
    public String[] initDatabases() throws ServerArchipelException {
        String[] dbNames = null;

        try {
            if (oracleHomeDir == null)  throw new ServerArchipelException("OracleHome must be defined in server.properties file!", "");
            if (dbObjs.size() == 0)  throw new ServerArchipelException("No database found!", "");

            int i = 0;
            dbNames = new String[dbObjs.size()];
            Iterator<DatabaseObject> it = dbObjs.iterator();
            while (it.hasNext()) {
                DatabaseObject o = it.next();
                if (o.getSID().equals(""))  o.setSID(o.getAlias());

                dbNames[i++] = o.getAlias();
            }

            return dbNames;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new ServerArchipelException(ex.getMessage(), "");
        }
    }

    /**
     * Takes the first alias equal to dbSID ignoring case. With an empty list it returns early and
     * leaves dbHostName as it was.
     */
    private void setHostName() {
        if (dbObjs.size() < 1)  return;

        Iterator<DatabaseObject> it = dbObjs.iterator();
        while (it.hasNext()) {
            DatabaseObject o = it.next();
            if (o.getAlias().equalsIgnoreCase(dbSID)) {
                dbHostName = o.getHost();
                break;
            }
        }
    }

    public String getHostName() {
        return dbHostName;
    }
/******************************** End ******************************************************************************/

    public boolean connectToDatabase(String databaseName, String userName, String password, boolean connectAsSysDba)
        throws ServerArchipelException {
        DatabaseObject dbObj = null;
        Connection conn = null;
        boolean succeeded = false;

        // An unknown alias returns false without attempting a connection. Otherwise the new
        // connection is stored on the entry, and every later per-database method reuses it.
        dbObj = findDatabaseObject(databaseName);
        if (dbObj == null) return succeeded;

        try {
            // The parsed SID, or the alias copied in by initDatabases, is passed as the service
            // name for the oci route and as the database name for thin.
            conn = retrieveConnection(dbObj.getAlias(), dbObj.getHost(), dbObj.getSID(), userName, password, connectAsSysDba);
            dbObj.setConnection(conn);
            succeeded = true;
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, "Fail to connect to " + databaseName + ".", null, Locale.getDefault());
        }
        return succeeded;
    }

    /**
     * With connectAsSysDba the result is every user whose default tablespace is the application's
     * data tablespace. Otherwise it holds dbaUserName alone, or nothing when no such user exists,
     * so it works as an existence check. The result is also cached on the entry, and it is null
     * for an unknown alias or a failed query.
     */
    public Vector getDatabaseUsers(String databaseName, boolean connectAsSysDba, String dbaUserName)
        throws ServerArchipelException  {
        DatabaseObject dbObj = null;
        Vector dbUsers = null;
        Connection conn = null;

        dbObj = findDatabaseObject(databaseName);
        if (dbObj == null) return null;

        conn = dbObj.getConnection();
        try {
            dbUsers = retrieveUsers(conn, connectAsSysDba, dbaUserName);
            dbObj.setUsers(dbUsers);
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, "Fail to retrieve users from " + databaseName + ".", null, Locale.getDefault());
        }

        return dbUsers;
    }

    /**
     * The roles are created first because the reporting-user path grants ABSSOLUTE_SELECT_VIEWS
     * and ABSSOLUTE_SELECT_TABLES. applicationUser true selects the three-argument createUser,
     * with broad ANY privileges and quota on both tablespaces; false selects the reporting-user
     * variant. Failures are rethrown to the caller.
     */
    public Vector createUserInDatabase(String databaseName, String userName, String password, boolean applicationUser)
        throws ServerArchipelException, Exception {
        DatabaseObject dbObj = null;
        Vector dbUsers = null;
        Connection conn = null;

        dbObj = findDatabaseObject(databaseName);
        if (dbObj == null) return null;

        conn = dbObj.getConnection();

        try {
            createFixedRoles(conn);

            if (applicationUser)  createUser(conn, userName, password);
            else   createUser(conn, userName, password, true);

            // Passing true lists every user in the data tablespace, whatever privileges the stored
            // connection was opened with.
            dbUsers = retrieveUsers(conn, true, "");

            // Backup rights are granted only after the user exists, and always on the ABSDUMPDIR
            // directory.
            grantOrRevokeBackupPermission(true, databaseName, userName,
                                          "ABSDUMPDIR");
            dbObj.setUsers(dbUsers);
            return dbUsers;
        } catch (Exception ex) {
            throw ex;
        }
    }

    public Vector dropUserFromDatabase(String databaseName, String userName, boolean cascade)
        throws ServerArchipelException, Exception {
        // Does not kill sessions first, so Oracle refuses to drop a user who is still connected.
        return dropUserFromDatabase(databaseName, userName, cascade, false);
    }

    public Vector dropUserFromDatabase(String databaseName, String userName, boolean cascade, boolean killSession)
        throws ServerArchipelException, Exception {
        DatabaseObject dbObj = null;
        Vector dbUsers = null;
        Connection conn = null;

        dbObj = findDatabaseObject(databaseName);
        if (dbObj == null) return null;

        conn = dbObj.getConnection();

        // This runs outside the try, so a failure while killing sessions propagates directly and
        // the drop never starts.
        if (killSession)  killSession(conn, userName);

        try {
            // With cascade set, the user's schema objects are dropped along with the user.
            dropUser(conn, userName, cascade);
            dbUsers = retrieveUsers(conn, true, "");
            dbObj.setUsers(dbUsers);
            return dbUsers;
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Lists NORMAL indexes owned by the validated user and rebuilds each one by name into the
     * application's index tablespace. The owner is bound as an exact match against the dictionary,
     * so it must be in stored case, usually upper case. Errors are reported, not thrown.
     */
    public void rebuildIndexes(String databaseName, String userName)
        throws ServerArchipelException {
        DatabaseObject dbObj = null;
        Connection conn = null;
        String indexName = null;
        PreparedStatement stmt = null;
        PreparedStatement stmtRebuild = null;
        ResultSet rs = null;

        dbObj = findDatabaseObject(databaseName);
        if (dbObj == null) return;

        conn = dbObj.getConnection();

        try {
            // Schema names cannot be bind variables in DDL, so the name is validated before it is
            // joined into ALTER INDEX text.
            userName = checkedSqlName(conn, userName);
            indexName = "dummy";
            stmt = conn.prepareStatement(
                    "select index_name from all_indexes where index_type = 'NORMAL' and owner = ?");
            stmt.setString(1, userName);
            stmtRebuild = conn.prepareStatement("alter index " + userName + "." + indexName +
                                                " rebuild tablespace " +
                                                AppServer.getInstance().
                                                getTablespaceName());
            rs = stmt.executeQuery();
            while (rs.next()) {
                // The index name comes back from all_indexes, so only dictionary names are joined
                // into the rebuild text.
                indexName = rs.getString(1);
                stmtRebuild.executeUpdate("alter index " + userName + "." + indexName + " rebuild tablespace " +
                                          AppServer.getInstance().
                                          getTablespaceName());
            }

            stmt.execute();
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
        } finally {
            try {
                DbUtils.close(rs, stmt);
                if (stmtRebuild != null) stmtRebuild.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Gathers optimiser statistics for one schema through DBMS_STATS. The owner is passed as a
     * bind, so it is not run through checkedSqlName.
     */
    public void analyseSchema(String databaseName, String userName)
        throws ServerArchipelException {
        DatabaseObject dbObj = null;
        Connection conn = null;
        CallableStatement stmt = null;

        dbObj = findDatabaseObject(databaseName);
        if (dbObj == null) return;

        conn = dbObj.getConnection();

        try {
            stmt = conn.prepareCall("begin dbms_stats.gather_schema_stats(?, ?); end;");
            stmt.setString(1, userName);
            stmt.setBoolean(2, true);
            stmt.execute();
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The version is encoded in the column names of ABSSOLUTEDBVERSION, not in its rows. Each of
     * the first three names contributes the text after its first '_', so columns V_3, R_2 and P_1
     * give "321". A name with no '_' gives indexOf -1, then 0, and so contributes the whole name.
     * Fewer than three columns makes getColumnName throw, and the error is rethrown.
     */
    public String getUserDatabaseVersion(String databaseName, String userName)
        throws Exception {
        DatabaseObject dbObj = null;
        String version = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ResultSetMetaData rsmd = null;

        dbObj = findDatabaseObject(databaseName);
        if (dbObj == null) return null;

        conn = dbObj.getConnection();

        try {
            userName = checkedSqlName(conn, userName);
            // Only the validated schema name is variable here; the table name is fixed.
            stmt = conn.prepareStatement("select * from " + userName + ".ABSSOLUTEDBVERSION");
            rs = stmt.executeQuery();
            rsmd = rs.getMetaData();
            String column1 = rsmd.getColumnName(1);
            String column2 = rsmd.getColumnName(2);
            String column3 = rsmd.getColumnName(3);
            version = column1.substring(column1.indexOf("_") + 1) +
                      column2.substring(column2.indexOf("_") + 1) +
                      column3.substring(column3.indexOf("_") + 1);
        } catch (Exception ex) {
            throw ex;
        } finally {
            DbUtils.close(rs, stmt);
        }

        return version;
    }

    /**
     * The table name is unqualified, so it resolves against the stored connection's current
     * schema. With no rows, next returns false and getString throws SQLException, which is
     * rethrown after cleanup.
     */
    public String getUserCustomerCode(String databaseName, String userName)
        throws Exception {
        DatabaseObject dbObj = null;
        String result = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        dbObj = findDatabaseObject(databaseName);
        if (dbObj == null) return null;

        conn = dbObj.getConnection();

        try {
            stmt = conn.prepareStatement("select code from databasesettings");
            rs = stmt.executeQuery();
            rs.next();
            result = rs.getString(1);
        } catch (Exception ex) {
            throw ex;
        } finally {
            DbUtils.close(rs, stmt);
        }

        return result;
    }

    /**
     * Deletes rows in the imported schema's peakusers table that were logged today. trunc removes
     * the time part, so a login at 09:15 today matches and one at 23:59 yesterday does not. The
     * work is committed on success and rolled back before the error is rethrown.
     */
    public void actionsAfterImport(String databaseName, String userName)
        throws Exception {
        DatabaseObject dbObj = null;
        Connection conn = null;
        PreparedStatement stmt = null;

        dbObj = findDatabaseObject(databaseName);
        if (dbObj == null) return;

        conn = dbObj.getConnection();

        try {
            userName = checkedSqlName(conn, userName);
            stmt = conn.prepareStatement("delete from " + userName + ".peakusers where trunc(logindate) = trunc(sysdate)");
            stmt.executeUpdate();
            conn.commit();
        } catch (Exception ex) {
            conn.rollback();
            throw ex;
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * The owner is an exact-match bind, so it must be given in dictionary case. The fetch size
     * only sets the starting capacity of the list, and the list is empty when the owner has no
     * tables.
     */
    public ArrayList getAllTableNames(String databaseName, String userName)
        throws Exception {
        DatabaseObject dbObj = null;
        ArrayList result = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        dbObj = findDatabaseObject(databaseName);
        if (dbObj == null) return null;

        conn = dbObj.getConnection();

        try {
            stmt = conn.prepareStatement("select table_name from all_tables where owner = ?");
            stmt.setString(1, userName);
            rs = stmt.executeQuery();
            result = new ArrayList(rs.getFetchSize());
            while (rs.next())  {
                result.add(rs.getString(1));
            }
        } catch (Exception ex) {
            throw ex;
        } finally {
            DbUtils.close(rs, stmt);
        }

        return result;
    }

    public ArrayList getAllI_TableNames(String databaseName, String userName)
        throws Exception {
        DatabaseObject dbObj = null;
        ArrayList result = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        dbObj = findDatabaseObject(databaseName);
        if (dbObj == null) return null;

        conn = dbObj.getConnection();

        try {
            // The server filter uses 'I%' and the Java check adds the underscore, because '_' in
            // LIKE matches any single character. INVOICE passes the SQL filter but is dropped
            // here, while I_ORDERS is kept.
            stmt = conn.prepareStatement("select table_name from all_tables where table_name like 'I%' and owner = ?");
            stmt.setString(1, userName);
            rs = stmt.executeQuery();
            result = new ArrayList(rs.getFetchSize());
            while (rs.next())  {
                String name = rs.getString(1);
                if (name.startsWith("I_"))
                    result.add(name);
            }
        } catch (Exception ex) {
            throw ex;
        } finally {
            DbUtils.close(rs, stmt);
        }

        return result;
    }

    /**
     * Uses the four-argument createUser with reportingUser false, so an existing user with the
     * sorting name is first dropped with cascade. The owner is upper-cased to dictionary case
     * before grants are made on its objects, and the refreshed user list is cached on the entry.
     */
    public Vector createSortingUserInDatabase(String databaseName, String ownerUser, String sortingUser, String sortingPasword)
        throws ServerArchipelException, Exception {
        DatabaseObject dbObj = null;
        Vector dbUsers = null;
        Connection conn = null;

        dbObj = findDatabaseObject(databaseName);
        if (dbObj == null) return null;

        conn = dbObj.getConnection();

        try {
            createUser(conn, sortingUser, sortingPasword, false);
            grantToSortingUser(conn, ownerUser.toUpperCase(), sortingUser);
            dbUsers = retrieveUsers(conn, true, "");

            dbObj.setUsers(dbUsers);
            return dbUsers;
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Grants are issued by the shared helper over the caller's connection; both methods only
     * forward their arguments.
     */
    public void grantToSortingUser(Connection conn, String ownerUser, String sortingUser)
        throws ServerArchipelException, Exception {
        dbToolSQLHelper.grantToSortingUser(conn, ownerUser, sortingUser) ;
    }

    public void grantToSortingUsers(String userName)
        throws ServerArchipelException, Exception  {
         dbToolSQLHelper.grantToSortingUsers(userName) ;
    }

    /**
     * indexOf relies on DatabaseObject.equals matching the probe built from the name to a parsed
     * entry. An unknown name gives -1, get(-1) throws IndexOutOfBoundsException, and the failure
     * is reported before null is returned. Callers treat null as "do nothing".
     */
    private DatabaseObject findDatabaseObject(String databaseName) throws ServerArchipelException {
        try {
            int idx = dbObjs.indexOf(new DatabaseObject(databaseName, "", ""));
            return dbObjs.get(idx);
        } catch (IndexOutOfBoundsException ex) {
            ExceptionHandlerServer.handle(ex, "Database name " + databaseName + " not found.",
                                    null, Locale.getDefault());
            return null;
        }
    }

    /**
     * DBMS_ASSERT.SIMPLE_SQL_NAME returns its argument when it is a simple SQL name and raises an
     * error otherwise. That error reaches the caller as SQLException before any DDL is built, so
     * the returned value is what gets joined into statements. Passwords are run through the same
     * check, since they are written unquoted after IDENTIFIED BY.
     */
    private static String checkedSqlName(Connection conn, String name) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("select dbms_assert.simple_sql_name(?) from dual");
        try {
            ps.setString(1, name);
            ResultSet rs = ps.executeQuery();
            try {
                rs.next();
                return rs.getString(1);
            } finally {
                rs.close();
            }
        } finally {
            ps.close();
        }
    }

    private Connection retrieveConnection(String databaseName, String host, String sid,
                                          String userName, String password, boolean connectAsSysDba)
        throws Exception {
        try {
            // The driver's major version decides below whether the sysdba suffix is supported on
            // the thin route.
            int oracleJDBCVersionInfo = OracleDatabaseMetaData.getDriverMajorVersionInfo() ;
            if (dbDriverType.equals("thin")) {
                OracleDataSource dataSource = new OracleDataSource();

                dataSource.setServerName(host);
                dataSource.setDriverType(dbDriverType);
                dataSource.setNetworkProtocol(dbNetworkProtocol);
                dataSource.setPortNumber(dbPortNumber);
                dataSource.setDatabaseName(sid);
                // A sysdba request is added to the user name, so SYS becomes "SYS as sysdba", but
                // only when the driver's major version is above 8; older drivers connect as a
                // plain user.
                dataSource.setUser(userName + ((oracleJDBCVersionInfo > 8) && connectAsSysDba?" as sysdba":""));
                dataSource.setPassword(password);

                return dataSource.getConnection();
            } else if (dbDriverType.equals("oci") || dbDriverType.equals("oci8") ) {
                // For host dbhost, port 1521 and sid ORCL, the URL ends in "@(DESCRIPTION =
                // (ADDRESS_LIST = (ADDRESS = (PROTOCOL = TCP)(HOST = dbhost)(PORT = 1521)))
                // (CONNECT_DATA =(SERVICE_NAME = ORCL)))". The SID is used as the service name,
                // and TCP is fixed whatever dbNetworkProtocol says.
                String tnsname = "(DESCRIPTION = (ADDRESS_LIST = "
                                + "(ADDRESS = (PROTOCOL = TCP)(HOST = " + host + ")" + "(PORT = " + dbPortNumber + "))) "
                                + "(CONNECT_DATA =" + "(SERVICE_NAME = " + sid + ")))";

                // A non-sysdba user name gets a single trailing space appended instead of the role
                // suffix.
                return DriverManager.getConnection("jdbc:oracle:" + dbDriverType + ":@" + tnsname,
                                                             userName + (connectAsSysDba ? " as SYSDBA" : " "), password);
            }
        }  catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
        }

        // Reached for a driver type that is neither thin nor oci, or after a connection failure
        // has been reported.
        return null;
    }

    /**
     * Returns the query's user names, or null when the query fails, because the failure is
     * reported instead of rethrown.
     */
    private Vector retrieveUsers(Connection conn, boolean connectAsSysDba, String dbaUserName) throws Exception {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Vector userVector = null;

        try {
            int oracleJDBCVersionInfo = OracleDatabaseMetaData.getDriverMajorVersionInfo();
            String sqlText = "";

            if (connectAsSysDba) {
                // The tablespace name is joined into the text and upper-cased by the server, so
                // the configured name may be given in any case.
                sqlText = " SELECT username FROM dba_users WHERE default_tablespace = upper('" +
                          AppServer.getInstance().getDataTblspaceName() + "') order by username ";
            } else {
                // Drivers from major version 11 compare the name exactly; older ones compare both
                // sides in upper case, so "scott" still finds SCOTT.
                sqlText = " select username from all_users " +
                          (oracleJDBCVersionInfo >= 11 ? " where username = ? " : " where UPPER(username) = UPPER(?) ") +
                          " order by username ";

            }

            stmt = conn.prepareStatement(sqlText);
            // Only the all_users query has a placeholder, so the bind is skipped on the sysdba
            // path.
            if (!connectAsSysDba)  stmt.setString(1, dbaUserName);

            rs = stmt.executeQuery();
            userVector = new Vector(rs.getFetchSize());
            while (rs.next()) {
                String userName = rs.getString(1);
                userVector.add(userName);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
        } finally {
            DbUtils.close(stmt);
            DbUtils.close(rs);
        }

        return userVector;
    }

	/**
	 * Creates an application user with unlimited quota on both the data tablespace and the index
	 * tablespace, then grants broad ANY privileges and read access to the session statistics
	 * views. An existing user is not dropped first, so creation fails and is rethrown. Oracle
	 * commits each DDL statement on its own, so grants issued before a failure stay in place.
	 */
	private void createUser(Connection conn, String userName, String password)
        throws Exception {
        PreparedStatement stmt = null;

        try {
            userName = checkedSqlName(conn, userName);
            password = checkedSqlName(conn, password);
            // Both values have passed checkedSqlName, because they are pasted into the statement
            // as identifiers.
            String createStatement = "create user " + userName + " identified by " + password +
                                     " default tablespace " + AppServer.getInstance().getDataTblspaceName() +
                                     " temporary tablespace TEMP quota unlimited on " +
                                     AppServer.getInstance().getDataTblspaceName() +
                                     " quota unlimited on " + AppServer.getInstance().getTablespaceName() + " account unlock";
            stmt = conn.prepareStatement(createStatement);
            stmt.executeUpdate();
            stmt.executeUpdate("grant CONNECT, RESOURCE to " + userName);
            stmt.executeUpdate("grant ALTER ANY SEQUENCE, CREATE ANY SEQUENCE, CREATE ANY VIEW, CREATE ANY TABLE, " +
                               "CREATE ANY TYPE, CREATE ANY PROCEDURE, CREATE ANY TRIGGER, CREATE PUBLIC SYNONYM, " +
                               "EXECUTE ANY PROCEDURE, EXECUTE ANY TYPE, UNLIMITED TABLESPACE to " + userName);
            stmt.executeUpdate("grant SELECT on V_$MYSTAT to " + userName);
            stmt.executeUpdate("grant SELECT on V_$SESSION to " + userName);
            stmt.executeUpdate("grant SELECT on V_$SESSTAT to " + userName);
            stmt.executeUpdate("grant SELECT on V_$STATNAME to " + userName);
            stmt.executeUpdate("grant SELECT on DBA_DATA_FILES to " + userName);
        } catch (Exception ex) {
            throw ex;
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * If the user does not exist, Oracle raises ORA-01918 and it is rethrown as SQLException. The
     * reporting-user path of createUser depends on that error code.
     */
    private void dropUser(Connection conn, String userName, boolean cascade) throws Exception {
        PreparedStatement stmt = null;

        try {
            userName = checkedSqlName(conn, userName);
            String dropStatement = "drop user " + userName;
            if (cascade) {
                dropStatement += " cascade";
            }
            stmt = conn.prepareStatement(dropStatement);
            stmt.executeUpdate();
        } catch (Exception ex) {
            throw ex;
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Kills every session of the user that is not already marked KILLED. Each row becomes, for
     * example, "alter system kill session '123,4567' immediate". The sid and serial# are read as
     * long values, so only digits reach the statement text. The user name is bound, so its case
     * must match v$session exactly.
     */
    private void killSession(Connection conn, String userName) throws Exception {
        PreparedStatement stmt = null;
        PreparedStatement stmtKill = null;
        ResultSet rs = null;

        try {
            String getSID = "select sid, serial# from v$session where username = ? and status != 'KILLED' ";

            stmt = conn.prepareStatement(getSID);
            stmt.setString(1, userName);
            rs = stmt.executeQuery();
            while (rs.next()) {
                long sid = rs.getLong(1);
                long serial = rs.getLong(2);
                String killStr = "alter system kill session '" + sid + "," + serial + "' immediate ";
                stmtKill = conn.prepareStatement(killStr);
                stmtKill.execute();
                // Each kill statement is closed inside the loop; the extra close in finally covers
                // one left open by a failure.
                stmtKill.close();
            }
        } catch (Exception ex) {
            throw ex;
        } finally {
            DbUtils.close(stmt);
            if (stmtKill != null) stmtKill.close();
            DbUtils.close(rs);
        }
    }


    /**
     * Makes both roles exist, creating them if needed. The role-exists error 1921 is swallowed,
     * and any other error is reported rather than thrown, so user creation goes on even when role
     * creation fails.
     */
    private void createFixedRoles(Connection conn)
        throws Exception {
        PreparedStatement stmt = null;

        try {
            // ORA-01921: role already exists
            try {
                stmt = conn.prepareStatement("create role " + "ABSSOLUTE_SELECT_VIEWS not identified");
                stmt.executeUpdate();
            }
            catch (SQLException sqle) {
                if (sqle.getErrorCode() != 1921)  throw sqle;
           }

            try {
                stmt.executeUpdate("create role " + "ABSSOLUTE_SELECT_TABLES not identified");
            }
            catch (SQLException sqle) {
                if (sqle.getErrorCode() != 1921)  throw sqle;
           }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
        } finally {
            DbUtils.close(stmt);
        }
    }


	/**
	 * reportingUser true grants the two select roles and keeps any existing user. reportingUser
	 * false first drops an existing user of the same name with cascade, and ignores error 1918
	 * when there is none. Unlike the three-argument version, only the data tablespace gets a quota
	 * here.
	 */
	private void createUser(Connection conn, String userName, String password, boolean reportingUser)
        throws Exception {
        Statement stmt = null;

        try {
            stmt = conn.createStatement();
            userName = checkedSqlName(conn, userName);
            password = checkedSqlName(conn, password);

            if (!reportingUser) {
                // ORA-01918: user does not exist
                try {
                    // The drop runs with the already validated name, so dropUser's own validation
                    // sees a name that has passed once.
                    dropUser(conn, userName, true);
                }
                catch (SQLException sqle) {
                    if (sqle.getErrorCode() != 1918)
                        throw sqle;
               }
            }

            stmt.executeUpdate("create user " + userName + " identified by " +
                         password + " default tablespace " + AppServer.getInstance().getDataTblspaceName() +
                         " temporary tablespace TEMP quota unlimited on " +
                         AppServer.getInstance().getDataTblspaceName() + " account unlock");

            // The role grant depends on createFixedRoles having run first, which
            // createUserInDatabase ensures.
            if (reportingUser) stmt.executeUpdate("grant CONNECT, ABSSOLUTE_SELECT_VIEWS, ABSSOLUTE_SELECT_TABLES to " + userName);
            else stmt.executeUpdate("grant CONNECT to " + userName);

            stmt.executeUpdate("grant CREATE ANY TABLE, CREATE ANY TYPE, CREATE ANY PROCEDURE, CREATE ANY TRIGGER to " + userName);
            stmt.executeUpdate("grant SELECT on V_$MYSTAT to " + userName);
            stmt.executeUpdate("grant SELECT on V_$SESSION to " + userName);
            stmt.executeUpdate("grant SELECT on V_$SESSTAT to " + userName);
            stmt.executeUpdate("grant SELECT on V_$STATNAME to " + userName);
        } catch (Exception ex) {
            throw ex;
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Returns the operating-system path of an Oracle directory object, or null when the directory
     * is unknown or the query fails. Unquoted directory names are stored in upper case, so the
     * bind must be in that case.
     */
    public String retrieveBackupLocation(String databaseName, String directoryName)
        throws ServerArchipelException {
        DatabaseObject dbObj = null;
        Connection conn = null;

        dbObj = findDatabaseObject(databaseName);
        if (dbObj == null) return null;

        conn = dbObj.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            stmt = conn.prepareStatement("SELECT DIRECTORY_PATH FROM ALL_DIRECTORIES WHERE DIRECTORY_NAME = ? ");
            stmt.setString(1, directoryName);

            rs = stmt.executeQuery();

            if (rs.next())  return rs.getString(1);
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, "DBATool", null, Locale.getDefault());
        } finally {
            try {
                DbUtils.close(stmt);
                DbUtils.close(rs);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e, "DBATool", null, Locale.getDefault());
            }
        }

        return null;
    }

    /**
     * Directory DDL takes no bind variables, so the PL/SQL block joins the two bound values into
     * the statement it runs. With ABSDUMPDIR and /u01/dump it runs CREATE OR REPLACE DIRECTORY
     * ABSDUMPDIR AS '/u01/dump'; in the literal, the tripled quote produces the opening quote and
     * the quadrupled one the closing quote. Failures are reported, not thrown.
     */
    public void updateBackupLocation(String databaseName, String directoryName, String directoryPath)
        throws ServerArchipelException {
        DatabaseObject dbObj = null;
        Connection conn = null;

        dbObj = findDatabaseObject(databaseName);
        if (dbObj == null) return;

        conn = dbObj.getConnection();

        CallableStatement stmt = null;

        try {
            stmt = conn.prepareCall("begin " +
                                    "execute immediate 'CREATE OR REPLACE DIRECTORY ' || ? || ' AS ''' || ? || ''''; " +
                                    "end;");
            stmt.setString(1, directoryName);
            stmt.setString(2, directoryPath);
            stmt.execute();
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, "DBATool", null, Locale.getDefault());
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e, "DBATool", null, Locale.getDefault());
            }
        }
    }


    /**
     * Checks whether the connected user holds a privilege on the directory object: WRITE when
     * forImport is set, READ otherwise. It returns true only when a matching row comes back, and
     * false for an unknown alias or a failed query.
     */
    public boolean retreiveBeckupDirectoryAccessForNormalConnection(String databaseName ,
                                                                    String directoryName,
                                                                    boolean forImport
                                                                    ) throws ServerArchipelException {

        boolean retVal = false;
        DatabaseObject dbObj = null;
        Connection conn = null;

        dbObj = findDatabaseObject(databaseName);
        if (dbObj == null) return false;

        conn = dbObj.getConnection();

        boolean retValue = false;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String priv = forImport ? "WRITE" : "READ";

            String sqlText = "SELECT PRIVILEGE FROM USER_TAB_PRIVS T, ALL_DIRECTORIES D \n" +
                "WHERE T.TABLE_NAME(+) = D.DIRECTORY_NAME AND DIRECTORY_NAME = ? AND PRIVILEGE = ? ";
            stmt = conn.prepareStatement(sqlText);

            int i = 1;
            stmt.setString(i++, directoryName);
            stmt.setString(i++, priv);

            rs = stmt.executeQuery();

            if (rs.next())  retVal = priv.equals(rs.getString(1));

        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, "DBATool", null, Locale.getDefault());
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e, "DBATool", null, Locale.getDefault());
            }
        }

        return retVal;

    }

    /**
     * Checks whether a user holds every privilege in a set chosen by checkPrivOption. 1 means
     * export role, 2 means import role plus CREATE ANY TABLE, 3 means READ and WRITE on the
     * directory, and any other value means all five. It reads the DBA views, so a connection that
     * cannot see them gets error 942 and false without a report.
     */
    public boolean retrieveBackupPermission(String databaseName, String userName, String directoryName, int checkPrivOption)
        throws ServerArchipelException {
        DatabaseObject dbObj = null;
        Connection conn = null;

        dbObj = findDatabaseObject(databaseName);
        if (dbObj == null) return false;

        conn = dbObj.getConnection();

        boolean retValue = false;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            // This five-entry default is used only by the default branch, where it fills eleven
            // placeholders in order: grantee and two roles, grantee and a system privilege, then
            // grantee, directory and privilege twice.
            String[] roles = { "EXP_FULL_DATABASE", "IMP_FULL_DATABASE", "CREATE ANY TABLE", "READ", "WRITE" };
            String sqlText = "";
            ArrayList<String> binds = new ArrayList<>();

            switch (checkPrivOption) {
                case 1:  // export privilege
                    roles = new String[1]; roles[0] = "EXP_FULL_DATABASE";
                    sqlText = " SELECT D.granted_role FROM dba_role_privs D WHERE D.grantee = ? AND D.granted_role  = ? ";
                    binds.add(userName); binds.add(roles[0]);
                    break;
                case 2:  // import privileges
                    roles = new String[2]; roles[0] = "IMP_FULL_DATABASE"; roles[1] = "CREATE ANY TABLE";
                    // UNION removes duplicate rows, and the ord column keeps role rows ahead of
                    // system-privilege rows. Only the first column is compared below.
                    sqlText = " SELECT D.granted_role, 1 ord FROM dba_role_privs D WHERE D.grantee = ? AND D.granted_role = ? " +
                              " union " +
                              " select x.privilege, 2 ord from dba_sys_privs x where x.grantee = ? and x.privilege = ? " +
                              " order by ord";
                    binds.add(userName); binds.add(roles[0]);
                    binds.add(userName); binds.add(roles[1]);

                    break;
                case 3:  // directory privileges
                    roles = new String[2]; roles[0] = "READ"; roles[1] = "WRITE" ;
                    sqlText = " select privilege, 1 ord from all_tab_privs_made " +
                               "where grantee = ? and table_name = ? and privilege = ? " +
                               " union " +
                               " select privilege, 2 ord from all_tab_privs_made " +
                               "where grantee = ? and table_name = ? and privilege = ? " +
                              " order by ord";
                    binds.add(userName); binds.add(directoryName); binds.add(roles[0]);
                    binds.add(userName); binds.add(directoryName); binds.add(roles[1]);
                    break;
                default :
                    sqlText = " SELECT D.granted_role, 1 ord FROM dba_role_privs D WHERE D.grantee = ? AND D.granted_role  IN (?, ?) " +
                              " union " +
                              " select x.privilege, 2 ord from dba_sys_privs x where x.grantee = ? and x.privilege = ? " +
                              " union " +
                              " select privilege, 3 ord from all_tab_privs_made " +
                              "where grantee = ? and table_name = ? and privilege = ? " +
                              " union " +
                              " select privilege, 4 ord from all_tab_privs_made " +
                              "where grantee = ? and table_name = ? and privilege = ? " +
                              " order by ord";
                    binds.add(userName); binds.add(roles[0]); binds.add(roles[1]);
                    binds.add(userName); binds.add(roles[2]);
                    binds.add(userName); binds.add(directoryName); binds.add(roles[3]);
                    binds.add(userName); binds.add(directoryName); binds.add(roles[4]);

            }
            // One flag per required name. Any row whose first column equals a name sets that flag,
            // so row order and duplicate rows do not change the outcome.
            boolean[] found = new boolean[roles.length];
            for(int i = 0; i < roles.length; i++) found[i] = false;

            stmt = conn.prepareStatement(sqlText);
            for(int i = 0; i < binds.size(); i++)
                stmt.setString( i+1, binds.get(i) );

            rs = stmt.executeQuery();
            while (rs.next()) {
                String hlp = rs.getString(1);
                for (int i = 0; i < roles.length; i++)
                    if (hlp != null && hlp.equals(roles[i])) found[i] = true;
            }

            // The result is the AND of all flags. For option 2, rows IMP_FULL_DATABASE and CREATE
            // ANY TABLE give true; with only one of them the result is false, and with no rows it
            // is also false.
            retValue = true;
            for(int i = 0; i < roles.length; i++)
                retValue = retValue && found[i];
        } catch (Exception ex) {
            // ORA-00942: table or view does not exist
            if ( (ex instanceof SQLException) && (((SQLException)ex).getErrorCode() == 942) ) retValue = false;
            else ExceptionHandlerServer.handle(ex, "DBATool", null, Locale.getDefault());
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e, "DBATool", null, Locale.getDefault());
            }
        }

        return retValue;
    }

    /**
     * Works in two phases. First it looks up the path of the directory in dba_directories, falling
     * back to DMPDIR's path; if neither exists it records an error. Then it validates the names
     * and issues GRANT or REVOKE statements for CREATE ANY TABLE, the export and import roles, and
     * READ and WRITE on the directory. Errors in the second phase are reported, not thrown.
     */
    public void grantOrRevokeBackupPermission(boolean grant, String databaseName, String userName, String directoryName)
        throws ServerArchipelException {
        DatabaseObject dbObj = null;
        Connection conn = null;

        dbObj = findDatabaseObject(databaseName);
        if (dbObj == null) return;

        conn = dbObj.getConnection();

        Statement stmt = null;
        PreparedStatement prStmt = null;
        ResultSet rs = null;
        String errorCreateDir = null;
        String pathDirectoryName = "";
        try {
            // The directory name is bound here, so this lookup runs before checkedSqlName is
            // applied to it further down.
            prStmt = conn.prepareStatement(
                    "select dd.directory_path from dba_directories dd\n" +
                     "where dd.directory_name = ? ");
            prStmt.setString(1, directoryName);
            rs = prStmt.executeQuery();
            if (rs.next()) pathDirectoryName = rs.getString(1);
            else {
                // The first statement and result set are closed before being reassigned, so the
                // DMPDIR lookup does not leave them open.
                DbUtils.close(rs);
                if (prStmt != null) prStmt.close();

                prStmt = conn.prepareStatement(
                        "select dd.directory_path from dba_directories dd\n" +
                         "where dd.directory_name = ? ");
                pathDirectoryName = "";
                prStmt.setString(1, "DMPDIR");
                rs = prStmt.executeQuery();
                if (rs.next()) {
                    pathDirectoryName = rs.getString(1);
                } else {
                    errorCreateDir =
                            " ABSDUMPDIR not created in dba_directories table.  Please define ABSDUMPDIR" +
                            " in dba_directories table";
                }
            }
        }
        catch (AccessControlException ace) {
            // A permission failure in this JVM shows a modal error dialog owned by parentFrame and
            // is also logged; the second phase still runs afterwards.
            JOptionPane.showMessageDialog(parentFrame,
                    "Directory " + directoryName +
                    " is not created and can not be created by Abssolute. Please grant permission to write on disk or create the directory on Oracle machine. ",
                    "Set up error", JOptionPane.ERROR_MESSAGE);

            ExceptionHandlerServer.handleWithLogOnly(ace,
                    "Directory " + directoryName +
                    " is not created and can not be created by Abssolute. Please grant permission to write on disk or create the directory on Oracle machine. ");
        }
        catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex,
                    "Directory " + directoryName +
                    " is not created and can not be created by Abssolute. Please grant permission to write on disk or create the directory on Oracle machine. ");
        }

        try {
            stmt = conn.createStatement();
            // Validation sits in the second phase because both names are pasted into GRANT and
            // REVOKE text, which cannot take bind variables.
            userName = checkedSqlName(conn, userName);
            directoryName = checkedSqlName(conn, directoryName);
            // Grants are issued only when a directory path was found. A grant request without a
            // path goes to the else branch, which throws before any revoke runs.
            if (grant && errorCreateDir == null) {
                try {
                    stmt.executeUpdate("GRANT CREATE ANY TABLE TO " + userName);
                    stmt.executeUpdate("GRANT EXP_FULL_DATABASE TO " + userName);
                    stmt.executeUpdate("GRANT IMP_FULL_DATABASE TO " + userName);
                    stmt.executeUpdate("GRANT READ, WRITE ON DIRECTORY " + directoryName + " TO " + userName);
                }
                catch (SQLException e) {
                    // the statement after replace the directory to pathDirectoryName
                    stmt.executeUpdate("create OR REPLACE DIRECTORY \"" + pathDirectoryName + "\" as " +
                                       "'" + "ABSDUMPDIR" + "'" );
                    // After the directory statement, all four grants are issued again from the
                    // first one, including any that had already succeeded. A second failure goes
                    // to the outer catch and is reported.
                    stmt.executeUpdate("GRANT CREATE ANY TABLE TO " + userName);
                    stmt.executeUpdate("GRANT EXP_FULL_DATABASE TO " + userName);
                    stmt.executeUpdate("GRANT IMP_FULL_DATABASE TO " + userName);
                    stmt.executeUpdate("GRANT READ, WRITE ON DIRECTORY " + directoryName + " TO " + userName);
                }
            } else {
                // This exception is caught by the outer catch of this same method, so the caller
                // sees a report instead of a thrown error, and nothing is granted or revoked.
                if (errorCreateDir != null)  throw new ServerArchipelException(errorCreateDir);

                try {
                    stmt.executeUpdate("REVOKE CREATE ANY TABLE FROM " + userName);
                    stmt.executeUpdate("REVOKE EXP_FULL_DATABASE FROM " + userName);
                    stmt.executeUpdate("REVOKE IMP_FULL_DATABASE FROM " + userName);
                    stmt.executeUpdate("REVOKE READ, WRITE ON DIRECTORY " + directoryName + " FROM " + userName);
                }
                catch (SQLException e) {
                    // the statement after replace the directory to pathDirectoryName
                    stmt.executeUpdate("create OR REPLACE DIRECTORY \"" + pathDirectoryName + "\" as " +
                                       "'" + "ABSDUMPDIR" + "'" );
                    // Retries all four revokes from the first one after the directory statement,
                    // just as the grant path does.
                    stmt.executeUpdate("REVOKE CREATE ANY TABLE FROM " + userName);
                    stmt.executeUpdate("REVOKE EXP_FULL_DATABASE FROM " + userName);
                    stmt.executeUpdate("REVOKE IMP_FULL_DATABASE FROM " + userName);
                    stmt.executeUpdate("REVOKE READ, WRITE ON DIRECTORY " + directoryName + " FROM " + userName);
                }
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, "DBATool", null, Locale.getDefault());
        } finally {
            try {
                DbUtils.close(stmt);
                DbUtils.close(rs);
                if (prStmt != null) prStmt.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e, "DBATool", null, Locale.getDefault());
            }
        }
    }

    /**
     * Returns the database's current system change number as text, or null when the alias is
     * unknown or the view cannot be read.
     */
    public String retrieveDatabaseSCN(String databaseName)
        throws ServerArchipelException {
        String retValue = null;
        DatabaseObject dbObj = null;
        Connection conn = null;

        dbObj = findDatabaseObject(databaseName);
        if (dbObj == null) return null;

        conn = dbObj.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            stmt = conn.prepareStatement("SELECT CURRENT_SCN FROM V$DATABASE");

            rs = stmt.executeQuery();

            if (rs.next())  retValue = rs.getString(1);
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, "DBATool", null, Locale.getDefault());
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e, "DBATool", null, Locale.getDefault());
            }
        }

        return retValue;
    }

    /**
     *
     * @param databaseName - oracle connection sid
     * @param directoryName - oracle directory name
     * @param fileExtension - searched file extension (dmp, log) if null - all files
     * @return array of file names
     *
     * @throws ServerArchipelException
     */

    public String[] retreiveBackupFileNamesFromBackupLocation(String databaseName, String directoryName, String fileExtension)
            throws ServerArchipelException {

        ArrayList retVal = null;
        // The directory path is looked up through a separate query first; it becomes the folder
        // that is searched below.
        String backupLocation = retrieveBackupLocation(databaseName, directoryName);
        DatabaseObject dbObj = null;
        Connection conn = null;

        dbObj = findDatabaseObject(databaseName);
        if (dbObj == null) return null;

        conn = dbObj.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            // The search pattern is the directory path followed by this JVM's File.separator,
            // joined into the PL/SQL literal. DBMS_BACKUP_RESTORE.searchFiles fills X$KRBMSFT for
            // the current session, so the next query must run on this same connection.
            stmt = conn.prepareCall("DECLARE "+
                "\n  pattern VARCHAR2(1024) := '" + backupLocation + File.separator + "'; "+
                "\n ns      VARCHAR2(1024); "+
                "\nBEGIN "+
                "\n  DBMS_BACKUP_RESTORE.searchFiles(pattern, ns); "+
                "\nEND;");

            stmt.execute();
            stmt.close();

            // With extension "dmp" only names ending in ".DMP", in any case, are returned; a null
            // extension returns every file found.
            stmt = conn.prepareStatement("SELECT FNAME_KRBMSFT FROM X$KRBMSFT " +
                                         (fileExtension != null ?
                                          "WHERE UPPER(FNAME_KRBMSFT) LIKE '%.' || UPPER(?)" :
                                          ""));
            if (fileExtension != null) stmt.setString(1, fileExtension);

            rs = stmt.executeQuery();
            retVal = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                retVal.add(rs.getString(1));
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, "DBATool", null, Locale.getDefault());
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e, "DBATool", null, Locale.getDefault());
            }
        }

        // A null list means the search failed. Otherwise the names are copied into an array in
        // list order, and the list is emptied as it goes.
        if (retVal == null) return null;
        String[] files = new String[retVal.size()];
        int i = 0;
        for (Iterator it = retVal.iterator(); it.hasNext(); i++) {
            files[i] = (String) it.next();
            it.remove() ;
        }

        return files;
    }

    /**
     * Replaces a trailing ".dmp", in any case, with "_export.log", so "FULL.DMP" gives
     * "FULL_export.log". Any other name gets the suffix appended, "data" gives "data_export.log",
     * and null gives "null_export.log" through string concatenation.
     */
    private String extractLogFileNameFromDmp(String in) {
        String logFileName = in;
        if (logFileName != null && logFileName.toLowerCase().endsWith(".dmp")) {
               int idx = logFileName.toLowerCase().lastIndexOf(".dmp");
               logFileName = logFileName.substring(0, idx) + "_export.log";
        } else {
            logFileName += "_export.log";
        }
        return logFileName;
    }

    /**
     * Reads the server version through DBMS_UTILITY.DB_VERSION's first out parameter. It returns
     * an empty string when the alias is unknown or the call fails.
     */
    public String retrieveDBVersion(String dbSID) throws ServerArchipelException {
        String ver = "";
        DatabaseObject dbObj = null;
        Connection conn = null;

        dbObj = findDatabaseObject(dbSID);
        if (dbObj == null) return ver;

        conn = dbObj.getConnection();

        CallableStatement stmt = null;

        try {
            String strSql =
                    "  DECLARE\n" +
                    "   L_VERSION       VARCHAR2(255);\n" +
                    "   L_COMPATIBILITY VARCHAR2(255);\n" +
                    " BEGIN\n" +
                    "   DBMS_UTILITY.DB_VERSION( L_VERSION, L_COMPATIBILITY );\n" +
                    "   ? := L_VERSION;\n" +
                    " END;\n ";
            stmt = conn.prepareCall(strSql);
            stmt.registerOutParameter(1, Types.VARCHAR);
            stmt.execute();
            ver = stmt.getString(1);
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, "DBATool", null, Locale.getDefault());
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e, "DBATool", null, Locale.getDefault());
            }
        }

        return ver;
    }

    /**
     * Opens a separate connection as the given user, never as sysdba, so Data Pump jobs run under
     * that account and not under the stored administrative connection. It returns null when
     * nothing was parsed.
     */
    private Connection retrieveUserConnection(String dbSID, String userName, String password) throws Exception {
        Connection conn = null;

        if (dbObjs.size() > 0) {
            String hostName = null;
            Iterator<DatabaseObject> it = dbObjs.iterator();
            while (it.hasNext()) {
                DatabaseObject o = it.next();
                if (o.getAlias().equalsIgnoreCase(dbSID)) {
                    hostName = o.getHost();
                    break;
                }
            }

            // The alias is passed as both name and SID, so this connection uses the alias as
            // service name. When no alias matches, the host is null.
            conn = retrieveConnection(dbSID, hostName, dbSID, userName, password, false);
        }
        return conn;
    }

    /**
     * Starts a schema-mode Data Pump export of userName's schema into ABSDUMPDIR, over a fresh
     * connection opened as that user. Failures are reported, not thrown. If the connection could
     * not be opened, the later prepareCall fails and is reported the same way.
     */
    public void startDataPumpExport(String dbSID, String userName, String password,
                                    String actualBackupLocation, String selectedFileName, boolean dataPump_makeConsistentExport,
                                    boolean dataPump_useParamFile, String dataPump_paramFileName,
                                    String scnNumber) throws ServerArchipelException {
        DatabaseObject dbObj = null;
        Connection conn = null;

        dbObj = findDatabaseObject(dbSID);
        if (dbObj == null) return;

        try {
            conn = retrieveUserConnection(dbSID, userName, password);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e, "DBATool", null, Locale.getDefault());
        }

        CallableStatement stmt = null;

        try {
            // Keeps only the file name after the last '/' or '\', so "C:\dumps\full.dmp" becomes
            // "full.dmp" and its log becomes "full_export.log".
            String file2 = selectedFileName;
            int idx2 = file2.lastIndexOf("/");
            int idx3 = file2.lastIndexOf("\\");
            int idx = Math.max(idx2, idx3);
            if ( idx >= 0 ) file2 = file2.substring(idx + 1, file2.length());
            String logFileName = extractLogFileNameFromDmp(file2);

            // Job names take the form USER_HHmmss_ddMMyyyy, so two jobs started by one user within
            // the same second get the same name.
            String jobName = userName ;
            SimpleDateFormat df = new SimpleDateFormat("HHmmss_ddMMyyyy");
            jobName +=  "_" + df.format(new Timestamp(System.currentTimeMillis()));
            // The block opens the job, adds the dump file and the log file in ABSDUMPDIR, and
            // limits the schema with ENQUOTE_LITERAL, so SCOTT becomes IN ('SCOTT'). A consistent
            // export reads the current SCN and sets FLASHBACK_SCN to it. Any error inside the
            // block stops the job without raising to Java.
            String strSql = " DECLARE \n " +
                "  h1 NUMBER; \n " +
                " scnNr NUMBER; \n " +
                "BEGIN \n " +
                " h1 := DBMS_DATAPUMP.OPEN('EXPORT', 'SCHEMA', NULL, ?, 'COMPATIBLE'); \n " +
                " DBMS_DATAPUMP.ADD_FILE(h1, ?, '" + "ABSDUMPDIR" + "'); \n " +
                " DBMS_DATAPUMP.ADD_FILE(h1, ?, '" + "ABSDUMPDIR" +
                "', filetype => DBMS_DATAPUMP.KU$_FILE_TYPE_LOG_FILE); \n" +
                ((dataPump_makeConsistentExport ?
                  "  SELECT CURRENT_SCN INTO scnNr FROM V$DATABASE; \n" +
                  "  DBMS_DATAPUMP.SET_PARAMETER(h1, 'FLASHBACK_SCN', scnNr); \n" : "")) +
                "  DBMS_DATAPUMP.METADATA_FILTER(h1, 'SCHEMA_EXPR', 'IN (' || DBMS_ASSERT.ENQUOTE_LITERAL(?) || ')'); \n" +
                "  DBMS_DATAPUMP.START_JOB(h1); \n" +
                " EXCEPTION \n" +
                "  WHEN OTHERS THEN \n" +
                "       DBMS_DATAPUMP.STOP_JOB(h1); \n" +
                " END; \n";
            stmt = conn.prepareCall(strSql);
            // Placeholders in order: job name, dump file, log file, and the schema to export.
            stmt.setString(1, jobName);
            stmt.setString(2, file2);
            stmt.setString(3, logFileName);
            stmt.setString(4, userName);
            stmt.execute();
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, "DBATool", null, Locale.getDefault());
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e, "DBATool", null, Locale.getDefault());
            }
        }
    }

    /**
     * Starts a schema-mode Data Pump import from ABSDUMPDIR that takes selectedFromUser's schema
     * out of the dump and remaps it to userName. A DbLoginException from opening the connection
     * reaches the caller, while other failures are reported.
     */
    public void startDataPumpImport(String dbSID, String userName, String password,
                                    String selectedDirectory, String selectedFileName, String selectedFromUser,
                                    boolean dataPump_useParamFile, String dataPump_paramFileName) throws ServerArchipelException {
        DatabaseObject dbObj = null;
        Connection conn = null;

        dbObj = findDatabaseObject(dbSID);
        if (dbObj == null) return;

        try {
            conn = retrieveUserConnection(dbSID, userName, password);
        } catch (Exception e) {
            // Login failures are passed up unchanged so the caller can react to bad credentials,
            // while every other connection error is only reported.
            if ( e instanceof DbLoginException ) throw (DbLoginException)e;
            ExceptionHandlerServer.handle(e, "DBATool", null, Locale.getDefault());
        }

        CallableStatement stmt = null;

        try {
            String file2 = selectedFileName;
            int idx2 = file2.lastIndexOf("/");
            int idx3 = file2.lastIndexOf("\\");
            int idx = Math.max(idx2, idx3);
            if ( idx >= 0 ) file2 = file2.substring(idx + 1, file2.length());

            // Derives the log name from the dump name, so "full.dmp" gives "full_import.log" and
            // "full" gives "full_import.log".
            String logFileName = file2;
            if (logFileName != null && logFileName.toLowerCase().endsWith(".dmp")) {
                idx = logFileName.toLowerCase().lastIndexOf(".dmp");
                logFileName = logFileName.substring(0, idx) + "_import.log";
            } else {
                logFileName += "_import.log";
            }
            if ( logFileName != null && logFileName.toLowerCase().endsWith("expdp.log") ) {
                idx = logFileName.toLowerCase().lastIndexOf("expdp.log");
                logFileName= logFileName.substring(0, idx) + "IMPDP.log";
            }

            String jobName = userName ;
            SimpleDateFormat df = new SimpleDateFormat("HHmmss_ddMMyyyy");
            jobName +=  "_" + df.format(new Timestamp(System.currentTimeMillis()));
            // OID transform 0 makes the import assign new object identifiers instead of reusing
            // those in the dump. DETACH after START_JOB leaves the job running on the server after
            // this call returns, and the exception handler also only detaches.
            String strSql = " DECLARE \n " +
                "  h1 NUMBER; \n" +
                " BEGIN \n " +
                " h1 := DBMS_DATAPUMP.OPEN('IMPORT', 'SCHEMA', NULL, ?, 'COMPATIBLE'); \n " +
                " DBMS_DATAPUMP.ADD_FILE(h1, ?, '" + "ABSDUMPDIR" + "'); \n " +
                " DBMS_DATAPUMP.ADD_FILE(h1, ?, '" + "ABSDUMPDIR" +
                "', filetype => DBMS_DATAPUMP.KU$_FILE_TYPE_LOG_FILE); \n" +
                "  DBMS_DATAPUMP.METADATA_FILTER(h1,'SCHEMA_EXPR','IN (' || DBMS_ASSERT.ENQUOTE_LITERAL(?) || ')'); \n" +
                "  DBMS_DATAPUMP.METADATA_REMAP(h1, 'REMAP_SCHEMA', ?, ?); \n" +
                "  DBMS_DATAPUMP.METADATA_TRANSFORM(h1, 'OID', 0); \n" +
                "  DBMS_DATAPUMP.START_JOB(h1); \n" +
                "  DBMS_DATAPUMP.DETACH(h1); \n" +
                " EXCEPTION \n" +
                "  WHEN OTHERS THEN \n" +
                "    DBMS_DATAPUMP.DETACH(h1); \n" +
                " END; \n";
            stmt = conn.prepareCall(strSql);
            // Placeholders in order: job name, dump file, log file, the source schema for the
            // filter, then the source and target schemas for the remap.
            stmt.setString(1, jobName);
            stmt.setString(2, file2);
            stmt.setString(3, logFileName);
            stmt.setString(4, selectedFromUser);
            stmt.setString(5, selectedFromUser);
            stmt.setString(6, userName);
            stmt.execute();
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, "DBATool", null, Locale.getDefault());
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e, "DBATool", null, Locale.getDefault());
            }
        }
    }

    /**
     * Picks the tablespace to use for data or indexes: defaultTS when the user can see it among
     * the permanent online tablespaces. Otherwise, for ABS_DATA or INDX, the user chooses one in a
     * dialog. It returns "dd" when nothing applies, for example with an empty list or any other
     * default name, and null for an unknown alias.
     */
    public String getDataTS(String databaseName, String defaultTS) throws ServerArchipelException {
        DatabaseObject dbObj = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList tsList = new ArrayList() ;
        String tsDataName = "dd";
        Connection conn = null;

        dbObj = findDatabaseObject(databaseName);
        if (dbObj == null) return null;

        conn = dbObj.getConnection();

        try {
            // The system, undo, temporary and USERS tablespaces are excluded, so only application
            // tablespaces are offered.
            String sqlStatement = "select tablespace_name from user_tablespaces " +
                                  "     where status = 'ONLINE' " +
                                  "       and contents = 'PERMANENT' " +
                                  "       and tablespace_name not in ('SYSTEM', 'SYSAUX', 'TEMP', 'UNDOTBS1', 'USERS')";
            stmt = conn.prepareStatement(sqlStatement);
            rs = stmt.executeQuery();
            while (rs.next()) {
                tsList.add(rs.getString(1)) ;
            }

            // contains is case-sensitive, so "abs_data" does not match a stored ABS_DATA, and the
            // chooser opens instead.
            if (tsList.size() > 0 && tsList.contains(defaultTS)) {
                tsDataName = defaultTS;
            } else if (tsList.size() > 0) {
                     // The ABS_DATA and INDX names are matched ignoring case and select different
                     // prompts from the resource bundle. The chooser's return value replaces "dd".
                     if (defaultTS.equalsIgnoreCase( "ABS_DATA" ) )
                         tsDataName = dbToolSQLHelper.openChooser(tsList, res.getString( "msgTSDataNotDefined" ),
                                                               res.getString( "msgTSDataChooser" ), parentFrame);
                     if (defaultTS.equalsIgnoreCase( "INDX" ) )
                         tsDataName = dbToolSQLHelper.openChooser(tsList, res.getString( "msgTSNotDefined" ),
                                                               res.getString( "msgTSChooser" ), parentFrame);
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

        return tsDataName;
    }

}
