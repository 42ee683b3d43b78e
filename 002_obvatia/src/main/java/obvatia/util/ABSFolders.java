/*
 * A lazy singleton that reads server.properties once through ServerMgr: the first getInstance
 * fixes all three folders and creates the log folder. The script subfolders are built from
 * sqlScriptsFolder on every call. Only getUserConfigFolder reads the properties again each time,
 * so a change to userconfig.folder shows at once while the other folders keep their first values.
 */
package obvatia.util;

import java.io.File;
import java.util.Properties;

import obvatia.bl.ServerMgr;

/**
 * The folders of the program, from server.properties: log.folder (the logs; "" is the working folder),
 * userlog.folder (the users' logs, by default the log folder) and sqlscripts.folder (the database
 * scripts, with their completed, createdatabase and log subfolders).
 */
public final class ABSFolders {

	private static ABSFolders instance;

	private final String logFolder;
	private final String userLogFolder;
	private final String sqlScriptsFolder;

	private ABSFolders(Properties p) {
		logFolder = p.getProperty("log.folder", "");
		// The default is the log folder already resolved, so with neither key set the user logs
		// also go to the working folder.
		userLogFolder = p.getProperty("userlog.folder", logFolder);
		sqlScriptsFolder = p.getProperty("sqlscripts.folder", "sqlscripts");
		// the processes' logs go into subfolders of the log folder, each of which makes only its own level
		if (logFolder.length() > 0) {
			// mkdirs creates every missing parent as well; an empty path is skipped because the
			// working folder already exists.
			new File(logFolder).mkdirs();
		}
	}

	public static synchronized ABSFolders getInstance() {
		if (instance == null) {
			instance = new ABSFolders(ServerMgr.readProperties());
		}
		return instance;
	}

	public String getLogFolder() {
		return logFolder;
	}

	public String getUserLogFolder() {
		return userLogFolder;
	}

	public String getSQLScriptsFolder() {
		return sqlScriptsFolder;
	}

	/** The folder of the scripts that ran, ending in a separator so that a file name can follow it. */
	public String getSQLScriptsCompletedFolder() {
		return sqlScriptsFolder + File.separator + "completed" + File.separator;
	}

	public String getSQLScriptsCreateDatabaseFolder() {
		return sqlScriptsFolder + File.separator + "createdatabase";
	}

	/** The folder of the scripts' logs, ending in a separator so that a file name can follow it. */
	public String getSQLScriptsLogFolder() {
		return sqlScriptsFolder + File.separator + "log" + File.separator;
	}

	/**
	 * The folder of the user's own settings files (userconfig.folder; by default the working
	 * folder), ending in a separator so that a file name can follow it.
	 */
	public String getUserConfigFolder() {
		String folder = ServerMgr.readProperties().getProperty("userconfig.folder", "");
		// Example: 'cfg' becomes 'cfg' plus a separator, while an empty setting stays empty so a
		// file name after it resolves in the working folder.
		return folder.length() == 0 || folder.endsWith(File.separator) ? folder : folder + File.separator;
	}
}
