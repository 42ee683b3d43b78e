/*
 * Reads server.properties once into a lazily created singleton and answers the server's settings
 * from it: database connection, RMI port, log folder and yes/no flags. getInstance loads the file
 * and sets the static databaseLogging flag from it, and the static flag helpers go through
 * getInstance. getRefreshedPropertiesFile reads the file again on each call and leaves the
 * singleton as it is. The remaining methods hand work to the exception handler, the SQL helper
 * bean and the licence, for example to find which dialogs a plant's licensed modules allow.
 */
package obvatia.bl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.session.DBToolSQLHelper;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.license.LicInfo;

/**
 * The settings of this server, from server.properties: a file of that name in the working folder,
 * else the one on the classpath.
 */
public class ServerMgr implements IServerMgr {

	public static final String PROPERTIES_FILE = "server.properties";

	/** Whether the log messages are written into the database too. */
	public static boolean databaseLogging = false;

	private static ServerMgr instance;

	private final Properties properties;

	private ServerMgr(Properties properties) {
		this.properties = properties;
	}

	/**
	 * Synchronized so that two first callers don't both read the file. The flag is set only when
	 * the instance is created, so a later change to the file doesn't alter it.
	 */
	public static synchronized ServerMgr getInstance() {
		if (instance == null) {
			instance = new ServerMgr(readProperties());
			// Any value other than YES, in any letter case, leaves logging off, and so does a
			// missing key.
			databaseLogging = "YES".equalsIgnoreCase(instance.getProperty("databaseLogging", "NO"));
		}
		return instance;
	}

	/** server.properties as it is now. */
	public static Properties getRefreshedPropertiesFile() throws IOException {
		Properties p = new Properties();
		File file = new File(PROPERTIES_FILE);
		// A file in the working folder wins over the classpath resource. When neither exists the
		// stream is null and an empty Properties comes back, so every getter falls back to its
		// default.
		try (InputStream in = file.isFile() ? new FileInputStream(file) : ServerMgr.class.getResourceAsStream("/" + PROPERTIES_FILE)) {
			if (in != null) {
				p.load(in);
			}
		}
		return p;
	}

	/** server.properties as it is now, for the server's own start: IllegalStateException when it can't be read. */
	public static Properties readProperties() {
		try {
			return getRefreshedPropertiesFile();
		} catch (IOException e) {
			// Turns the checked IOException into an unchecked one, so getInstance can call this
			// without a throws clause.
			throw new IllegalStateException("Cannot read " + PROPERTIES_FILE, e);
		}
	}

	/** The version of this server's build, major.minor.micro[.hash] (ServerArchipelException outside its jar). */
	public VersionDto getServerVer() throws ServerArchipelException {
		String version = AppServer.getInstance().getServerVersion();
		if (version == null) {
			throw new ServerArchipelException("The server's version is only known inside its jar");
		}
		// Splits, for example, 3.4.12.abc into major 3, minor 4, micro 12 and hash abc. A missing
		// part becomes 0 or null, and a non-numeric number part throws NumberFormatException.
		String[] parts = version.split("\\.");
		return new VersionDto(Integer.parseInt(parts[0]), parts.length > 1 ? Integer.parseInt(parts[1]) : 0,
				parts.length > 2 ? Integer.parseInt(parts[2]) : 0, parts.length > 3 ? parts[3] : null);
	}

	public void saveScriptContent(File script) throws ServerArchipelException {
		Main.getBean(DBToolSQLHelper.class).saveScriptContent(script);
	}

	public void addToLog(String message) {
		ExceptionHandlerServer.addToLog(message);
	}

	public void handle(Exception e) throws ServerArchipelException {
		ExceptionHandlerServer.handle(e);
	}

	public void handleWithLogOnly(Exception e, String message) {
		ExceptionHandlerServer.handleWithLogOnly(e, message);
	}

	public String getProperty(String key, String defaultValue) {
		return properties.getProperty(key, defaultValue);
	}

	public String getDBConnectionURL() {
		return properties.getProperty("db.url");
	}

	public String getDBUser() {
		return properties.getProperty("db.user", "");
	}

	public String getDBPassword() {
		return properties.getProperty("db.password", "");
	}

	/** The database server type: 0 is Oracle (the SQL of this program is Oracle's). */
	public int getServerType() {
		return Integer.parseInt(properties.getProperty("db.serverType", "0"));
	}

	/** The home folder of the database's tools (db.home). */
	public String getDatabaseHomeDir() {
		return properties.getProperty("db.home", "");
	}

	/** The dialogs that the licence allows the plant (in the current transaction). */
	public List<Dialogs> getDialogsPerPlant(long plantID) {
		List<Dialogs> dialogs = new ArrayList<Dialogs>();
		Plant plant = new Plant(plantID);
		try {
			// loadInfo fills the plant's code, which is the value the licence entries are matched
			// on.
			PersistenceDelegate.getDelegate(Plant.class).loadInfo(plant);
		} catch (ServerArchipelException e) {
			throw new IllegalStateException("Cannot load plant " + plantID, e);
		}
		// Every licence entry with the same code adds all its modules' dialogs, so a dialog found
		// in two modules appears twice.
		for (PlantInfo plantInfo : LicInfo.getInstance().getPlants()) {
			if (plantInfo.getPlantCode().equals(plant.getCode())) {
				for (Module module : plantInfo.getModuleList()) {
					dialogs.addAll(module.getDialogList());
				}
			}
		}
		return dialogs;
	}

	public int getRMIPort() {
		return Integer.parseInt(properties.getProperty("rmi.port", "1099"));
	}

	public String getLogFolder() {
		return properties.getProperty("log.folder", "logs");
	}

	public static boolean isNoRevision() {
		return "YES".equalsIgnoreCase(getInstance().getProperty("noRevision", "NO"));
	}

	public static boolean isHowLogging() {
		return "YES".equalsIgnoreCase(getInstance().getProperty("howLogging", "NO"));
	}
}
