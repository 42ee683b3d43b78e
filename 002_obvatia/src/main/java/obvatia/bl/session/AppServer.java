/*
 * Holds the server-wide state of one application server and the thread-local state of each
 * request. Client sessions live in a concurrent map by id, while each thread keeps a stack of
 * current sessions that startNestedSession and endNestedSession must push and pop in pairs. System
 * settings are read straight from SYSTEMSETTING through queryString, which runs in the caller's
 * transaction or on a borrowed connection, with a plant's row winning over the general one.
 * registerServer must run before the server's row and cluster are known, and a load-balancer slave
 * must be set before the remote process calls work.
 */
package obvatia.bl.session;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.PostConstruct;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

import obvatia.bl.Module;
import obvatia.bl.PersistentObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.AppServerCluster;
import obvatia.bl.applicationaccess.AppServerClusterContent;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.SystemSettingMin;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.Flag;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.dal.AbsTransactional;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.license.LicInfo;
import obvatia.loadbalancer.IHeartBeat;
import obvatia.loadbalancer.ILoadBalancerSlave;
import obvatia.loadbalancer.IPlantProcess;
import obvatia.mail.MailSender;
import obvatia.util.InternalImage;
import obvatia.util.RemoteDataContainer;

/**
 * The application server as its code sees it: the sessions of its clients, the session and the
 * transactions of the current thread, and the system settings.
 */
@Service
public class AppServer implements IAppServer {

	/**
	 * Set by register once Spring has built the bean; getInstance returns null before that.
	 */
	private static AppServer instance;

	/**
	 * Each thread's own stack of sessions. withInitial gives every thread an empty ArrayDeque on
	 * first use, so get never returns null. push and peek both work on the head, so the latest
	 * session started is the current one.
	 */
	private static final ThreadLocal<Deque<Session>> CURRENT_SESSIONS = ThreadLocal.withInitial(ArrayDeque::new);

	/** The open sessions of the clients, by their id. */
	private final Map<Long, Session> sessions = new ConcurrentHashMap<Long, Session>();

	/** This server's row in APPLICATIONSERVER. */
	private ApplicationServer registeredDBObject;

	/** The cluster of application servers that this server belongs to; -1 when none. */
	private long appServerClusterID = -1L;

	/** The load-balancer slave that runs this server's scheduled processes; none when it runs none. */
	private final AtomicReference<ILoadBalancerSlave> loadBalancerSlave = new AtomicReference<>();

	/**
	 * Called after construction; it publishes this bean for getInstance, and a second bean built
	 * later would replace it.
	 */
	@PostConstruct
	public void register() {
		instance = this;
	}

	public static AppServer getInstance() {
		return instance;
	}

	// ............................ sessions ............................

	/** Opens a new session for a client; the client names it by its id in each call. */
	public Session openSession() {
		// The map key is the session's own getObjectID, the same id getSession and closeSession
		// use. Only sessions made here enter the map; the dummy sessions further down never do.
		Session session = new Session();
		sessions.put(session.getObjectID(), session);
		return session;
	}

	/** The open session with the id, or null. */
	public Session getSession(long sessionID) {
		// Null for an unknown or already closed id; the map is concurrent, so no lock is needed.
		return sessions.get(sessionID);
	}

	public void closeSession(Session session) {
		session.setLogout(true);
		sessions.remove(session.getObjectID());
		Map<String, String> names;
		// CONTAINER_NAMES is a WeakHashMap, which is not thread-safe, so every access to it goes
		// through this lock; the session's whole name-to-uuid map is removed in one step.
		synchronized (CONTAINER_NAMES) {
			names = CONTAINER_NAMES.remove(session);
		}
		if (names != null) {
			// Every uuid the session registered is dropped from DATA_CONTAINERS too, so a later
			// getRows with one of them fails with the does-not-exist message.
			for (String uuid : names.values()) {
				DATA_CONTAINERS.remove(uuid);
			}
		}
	}

	/** The session that the current thread works for; null when none. */
	public static Session getCurrentSession() {
		// The head of this thread's stack, that is, the session of the innermost
		// startNestedSession still open.
		return CURRENT_SESSIONS.get().peek();
	}

	/** Makes the session the current one of this thread until endNestedSession. */
	public static void startNestedSession(Session session) {
		// Must be paired with endNestedSession, best in a finally; a missing end leaves this
		// session current for later work on the same thread.
		CURRENT_SESSIONS.get().push(session);
	}

	/** Gives the current thread back the session it had before the last startNestedSession. */
	public static void endNestedSession() {
		// poll, not pop, so ending on an empty stack returns null quietly instead of throwing
		// NoSuchElementException. Example: start A, start B, end leaves A current, a second end
		// leaves none.
		CURRENT_SESSIONS.get().poll();
	}

	/** The system user of the current session; 0 when there is no session. */
	public static long getCurrentSysUserID() {
		Session session = getCurrentSession();
		// 0 stands for no user, the same value writeGeneralLogMessage stores when it gets no
		// session.
		return session != null ? session.getSysUserID() : 0L;
	}

	// ............................ transactions ............................

	public static int getTransactionsNumber() {
		return Transaction.count();
	}

	public static Transaction getCurrentTransaction() {
		return Transaction.current();
	}

	public static void startNestedTransaction(Transaction transaction) {
		// Must be paired with endNestedTransaction, as inServerTransaction does in its finally.
		Transaction.push(transaction);
	}

	public static void endNestedTransaction() {
		Transaction.pop();
	}

	// ............................ settings ............................

	/**
	 * The value of the system setting (table SYSTEMSETTING, NAME and VALUE); ServerArchipelException when it is
	 * not defined.
	 */
	public static String getStringSettingValue(String name) throws ServerArchipelException {
		// The id -1 leaves only the general rows (PLANT_ID null) to match, unless a row carries
		// PLANT_ID -1. readSetting also returns null for a row whose VALUE is null, so such a row
		// is reported as not defined too.
		String value = readSetting(name, -1L);
		if (value == null) {
			throw new ServerArchipelException("System setting " + name + " is not defined");
		}
		return value;
	}

	public static int getIntSettingValue(String name) throws ServerArchipelException {
		// Spaces are trimmed first, so " 30 " gives 30; a non-numeric value throws
		// NumberFormatException, not ServerArchipelException.
		return Integer.parseInt(getStringSettingValue(name).trim());
	}

	public static boolean getBooleanSettingValue(String name) throws ServerArchipelException {
		// Goes through isTrue, so "yes" is true and "no" false; an undefined setting throws
		// instead of giving false.
		return isTrue(getStringSettingValue(name));
	}

	public Integer getIntegerSettingValue(String name) throws ServerArchipelException {
		// Boxes the static int lookup. It never returns null, because an undefined setting throws
		// before.
		return Integer.valueOf(getIntSettingValue(name));
	}

	/** The plant's logo (no bytes when it has none). */
	@AbsTransactional
	public InternalImage getImage(long plantID) throws ServerArchipelException {
		// The Plant delegate is cast to IPDPlant, the type that offers loadImage.
		return ((IPDPlant) PersistenceDelegate.getDelegate(Plant.class)).loadImage(plantID);
	}

	/** The plant's value of the setting (PLANT_ID), or the general one (PLANT_ID null) when the plant has none. */
	public String getStringSettingValue(PersistentObject plant, String name) throws ServerArchipelException {
		// A null plant becomes -1, so it falls back to the general row just like the static
		// overload.
		String value = readSetting(name, plant != null ? plant.getID() : -1L);
		if (value == null) {
			throw new ServerArchipelException("System setting " + name + " is not defined");
		}
		return value;
	}

	public int getIntSettingValue(PersistentObject plant, String name) throws ServerArchipelException {
		return Integer.parseInt(getStringSettingValue(plant, name).trim());
	}

	public boolean getBooleanSettingValue(PersistentObject plant, String name) throws ServerArchipelException {
		return isTrue(getStringSettingValue(plant, name));
	}

	public Float getFloatSettingValue(PersistentObject plant, String name) throws ServerArchipelException {
		// Trimmed, then parsed by Float.valueOf, so "1.5" gives 1.5 and "abc" throws
		// NumberFormatException.
		return Float.valueOf(getStringSettingValue(plant, name).trim());
	}

	private static boolean isTrue(String value) {
		// Only Y, YES and TRUE in any case, or exactly 1, count as true; "N", "0", "" and anything
		// else give false. A null value would throw NullPointerException, and every caller here
		// passes a non-null string.
		String v = value.trim();
		return v.equalsIgnoreCase("Y") || v.equalsIgnoreCase("YES") || v.equalsIgnoreCase("TRUE") || v.equals("1");
	}

	/** Every system setting by its name, with the plant's value where the plant has one, else the general one. */
	public Hashtable<String, SystemSettingMin> getSystemSettingsList(Plant plant) throws ServerArchipelException {
		// Needs a transaction because it reads through Transaction.getConnection;
		// inServerTransaction makes one when the caller has none.
		return inServerTransaction(() -> {
			Hashtable<String, SystemSettingMin> settings = new Hashtable<>();
			PreparedStatement stmt = null;
			ResultSet rs = null;
			try {
				// General rows (PLANT_ID null) come first, so a plant row of the same name arrives
				// later and put overwrites the general value. Example: general VAT=19 followed by
				// plant VAT=21 leaves VAT=21.
				stmt = Transaction.getConnection().prepareStatement("select NAME, VALUE from SYSTEMSETTING where PLANT_ID is null or PLANT_ID = ? "
						+ "order by PLANT_ID nulls first");
				stmt.setLong(1, plant != null ? plant.getID() : -1L);
				rs = stmt.executeQuery();
				while (rs.next()) {
					// Keys are upper-cased, so names differing only in case collapse into one
					// entry, the later row winning; a null VALUE is kept as an empty string.
					String name = rs.getString(1).toUpperCase();
					settings.put(name, new SystemSettingMin(name, rs.getString(2) != null ? rs.getString(2) : ""));
				}
			} catch (SQLException e) {
				throw new ServerArchipelException(e.getMessage(), e.toString());
			} finally {
				// Closes only the result set and statement, even on failure; the connection
				// belongs to the transaction.
				DbUtils.close(rs, stmt);
			}
			return settings;
		});
	}

	private static String readSetting(String name, long plantID) throws ServerArchipelException {
		try {
			// This is the opposite order to getSystemSettingsList. nulls last puts the plant's row
			// first, and queryString keeps only the first row, so the plant wins. Names compare
			// case-insensitively through upper on both sides.
			return queryString("select VALUE from SYSTEMSETTING where upper(NAME) = upper(?) "
					+ "and (PLANT_ID is null or PLANT_ID = ?) order by PLANT_ID nulls last", name, plantID);
		} catch (NoDataFoundException e) {
			// No row at all becomes null, which every caller treats as not defined.
			return null;
		}
	}

	/**
	 * Whether the setting only gives a default that the user may change (USEDASDEFAULT = 1 on the plant's
	 * row, else on the general one); ServerArchipelException when it is not defined.
	 */
	public boolean isSettingUsedAsDefault(PersistentObject plant, String name) throws ServerArchipelException {
		// Uses the same plant-first order as readSetting. A missing row is not caught here, so it
		// leaves through queryString's exception instead of giving false. A row whose value is
		// null or anything but "1" after trimming gives false.
		String value = queryString("select USEDASDEFAULT from SYSTEMSETTING where upper(NAME) = upper(?) "
				+ "and (PLANT_ID is null or PLANT_ID = ?) order by PLANT_ID nulls last", name, plant != null ? plant.getID() : -1L);
		return value != null && "1".equals(value.trim());
	}

	public boolean isSettingUsedAsDefault(String name) throws ServerArchipelException {
		// A null plant turns into -1, so only the general row is consulted.
		return isSettingUsedAsDefault(null, name);
	}

	/** The setting's value; null when it is not defined. */
	public String getSettingValueNoMsg(String name) throws ServerArchipelException {
		return readSetting(name, -1L);
	}

	private String settingOr(String name, String defaultValue) {
		// Wraps the checked ServerArchipelException in IllegalStateException so the plain getters
		// below need no throws clause. An undefined setting gives the default, while a database
		// error still surfaces as IllegalStateException.
		try {
			String value = readSetting(name, -1L);
			return value != null ? value : defaultValue;
		} catch (ServerArchipelException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/** Setting COMPANYSHORTNAME ("" when not defined). */
	public String getCompanyShortName() {
		return settingOr("COMPANYSHORTNAME", "");
	}

	/** Setting DATABASECODE (null when not defined). */
	public String getDatabaseCode() {
		return settingOr("DATABASECODE", null);
	}

	/** Setting NEWSCHEDULINGMECHANISM (not defined: no). */
	public boolean isNewSchedulingMechanism() {
		// The default "N" goes through isTrue and gives false, so an undefined setting reads as
		// off.
		return isTrue(settingOr("NEWSCHEDULINGMECHANISM", "N"));
	}

	/** Setting SCANSEXTRALOGGING (not defined: no). */
	public boolean isScansExtraloggingEnabled() {
		return isTrue(settingOr("SCANSEXTRALOGGING", "N"));
	}

	/** Setting TAXDEFINITION of the plant of the session's business unit: "US" is the US tax definition. */
	public boolean isTaxDefinitionUS(Session session) throws ServerArchipelException {
		// The plant comes from the session's current business unit; with no session or no unit, -1
		// is used and only the general row applies.
		PersistentObject plant = session != null && session.getCurrentBusinessUnit() != null ? session.getCurrentBusinessUnit().getPlant() : null;
		String value = readSetting("TAXDEFINITION", plant != null ? plant.getID() : -1L);
		// Compared after trimming and ignoring case, so " us " counts. An undefined setting (null)
		// gives false rather than throwing, unlike isSettlementActive.
		return value != null && value.trim().equalsIgnoreCase("US");
	}

	/** Setting SETTLEMENTACTIVE of the plant of the session's business unit. */
	public boolean isSettlementActive(Session session) throws ServerArchipelException {
		PersistentObject plant = session != null && session.getCurrentBusinessUnit() != null ? session.getCurrentBusinessUnit().getPlant() : null;
		// Goes through getBooleanSettingValue, so an undefined SETTLEMENTACTIVE throws
		// ServerArchipelException instead of giving false.
		return getBooleanSettingValue(plant, "SETTLEMENTACTIVE");
	}

	/** Whether the database is an Oracle server of at least the given version (major.minor). */
	public boolean isOracleVersionGreaterOrEqualWith(int major, int minor) {
		// Takes a connection of its own from the data source, not the current transaction's, and
		// try-with-resources closes it.
		try (Connection con = TransactionManager.getDataSource().getConnection()) {
			DatabaseMetaData metaData = con.getMetaData();
			// The product name is matched by lowercase substring, so any name containing "oracle"
			// passes and every other database gives false.
			if (!metaData.getDatabaseProductName().toLowerCase().contains("oracle")) {
				return false;
			}
			int databaseMajor = metaData.getDatabaseMajorVersion();
			// Example: database 19.3 against (12, 2) is true because 19 > 12. Database 12.1
			// against (12, 2) is false because 1 < 2, while 12.2 is true.
			return databaseMajor > major || (databaseMajor == major && metaData.getDatabaseMinorVersion() >= minor);
		} catch (SQLException e) {
			// A metadata failure is logged and read as false, so callers cannot tell it from an
			// older version.
			Logger.getLogger(AppServer.class).error("Reading the database version", e);
			return false;
		}
	}

	// ............................ licence ............................

	/** Whether the licence holds the module for any plant. */
	public boolean hasModule(String module) {
		return LicInfo.getInstance().getModule(null, module) != null;
	}

	/** Whether the licence holds the module for the plant. */
	public boolean hasModule(String plantCode, String module) {
		return LicInfo.getInstance().getModule(plantCode, module) != null;
	}

	public boolean hasOneOfModules(String... modules) {
		// Stops at the first licensed module; an empty argument list gives false.
		for (String module : modules) {
			if (hasModule(module)) {
				return true;
			}
		}
		return false;
	}

	/** The value of the licensed module; "" when it is not licensed. */
	public String getModuleValue(String module) {
		return getModuleValue(null, module);
	}

	public String getModuleValue(String plantCode, String module) {
		Module m = LicInfo.getInstance().getModule(plantCode, module);
		// An unlicensed module and a licensed one with a null value both give "", so "" cannot
		// tell them apart.
		return m != null && m.getValue() != null ? m.getValue() : "";
	}

	/**
	 * The flag that the server sets by itself for the purpose (AUTOFLAGTYPE, e.g. 11 missing emblem), the
	 * plant's own before the general one (PLANT_ID null); null when none is defined.
	 */
	public Flag getAutoFlag(int autoFlagType, long plantID) throws ServerArchipelException {
		try {
			// Only the id is set on the returned Flag; no loadInfo is called here. A null FLAG_ID
			// would make queryLong throw NumberFormatException.
			return new Flag(queryLong("select FLAG_ID from FLAG where AUTOFLAGTYPE = ? "
					+ "and (PLANT_ID is null or PLANT_ID = ?) order by PLANT_ID nulls last", autoFlagType, plantID));
		} catch (NoDataFoundException e) {
			return null;
		}
	}

	/** Whether the plant's licence holds invoice subscriptions (module INVOICESUBSCRIPTIONS). */
	public boolean hasInvoiceSubscriptions(String plantCode) {
		return hasModule(plantCode, "INVOICESUBSCRIPTIONS");
	}

	// ............................ versions ............................

	/** The version of this server's build (see buildVersion). */
	public String getServerVersion() {
		return buildVersion(AppServer.class);
	}

	/** The version of the build that holds the mail API (obvatia.mail). */
	public String getMailApiVersion() {
		return buildVersion(MailSender.class);
	}

	/**
	 * The version of the build that holds the class: its jar's Implementation-Version, else (run from the
	 * classes) the setting server.version of server.properties; null when neither is known.
	 */
	private static String buildVersion(Class<?> c) {
		// Implementation-Version comes from the manifest of the jar that defines the class's
		// package; it is null when classes are loaded from a directory.
		String version = c.getPackage().getImplementationVersion();
		// AppServer and MailSender fall back to the same server.version property, so when both run
		// from classes their versions always compare equal.
		return version != null ? version : ServerMgr.getInstance().getProperty("server.version", null);
	}

	/**
	 * ServerArchipelException when the mail API is of another version than the server; noRevision compares
	 * without the last part (the revision).
	 */
	public void checkMailApiVersion(boolean noRevision) throws ServerArchipelException {
		String mail = getMailApiVersion();
		String server = getServerVersion();
		// Trimming happens only when both versions are known. A null on one side then mismatches
		// and throws, while both null compare equal and pass.
		if (noRevision && mail != null && server != null) {
			// Cuts at the last dot, so "4.7.12" becomes "4.7", and "4.7.12" and "4.7.13" pass with
			// noRevision but fail without it. Because lastIndexOf must be above 0, a version with
			// no dot or only a leading one stays whole.
			mail = mail.lastIndexOf('.') > 0 ? mail.substring(0, mail.lastIndexOf('.')) : mail;
			server = server.lastIndexOf('.') > 0 ? server.substring(0, server.lastIndexOf('.')) : server;
		}
		if (!Objects.equals(mail, server)) {
			throw new ServerArchipelException("Mail API version " + mail + " does not match server version " + server);
		}
	}

	// ............................ Oracle tablespaces ............................

	/** Setting TABLESPACENAME: the tablespace of the indexes and the users (null when not defined). */
	public String getTablespaceName() {
		return settingOr("TABLESPACENAME", null);
	}

	/** Setting DATATABLESPACENAME: the tablespace of the tables (null when not defined). */
	public String getDataTblspaceName() {
		return settingOr("DATATABLESPACENAME", null);
	}

	// ............................ look-ups ............................

	/** The id of the status with the code in the status type (table STATUS). */
	public long getStatusID(String statusType, String code, Locale locale) throws ServerArchipelException {
		// The first row's STATUS_ID becomes a long; no row throws NoDataFoundException out of
		// queryString.
		return queryLong("select STATUS_ID from STATUS where STATUSTYPE = ? and CODE = ?", statusType, code);
	}

	/** The id of the stay with the code in the stay type (table STAY). */
	public long getStayID(int stayType, int code, Locale locale) throws ServerArchipelException {
		return queryLong("select STAY_ID from STAY where STAYTYPE = ? and CODE = ?", stayType, code);
	}

	/** The name of the system user. */
	public String getSysUserName(long sysUserID) throws ServerArchipelException {
		// A row with a null NAME gives null; no row throws NoDataFoundException.
		return queryString("select NAME from SYSUSERPROFILE where SYSUSERPROFILE_ID = ?", sysUserID);
	}

	private static long queryLong(String sql, Object... params) throws ServerArchipelException {
		// queryString returns null for a null column, for example an aggregate like min over no
		// rows. Long.parseLong(null) then throws NumberFormatException rather than
		// ServerArchipelException.
		String value = queryString(sql, params);
		return Long.parseLong(value);
	}

	/** The first column of the first row of the query, in the current transaction or on a connection of its own. */
	private static String queryString(String sql, Object... params) throws ServerArchipelException {
		// Reads the current transaction once, so the finally below knows whether the connection
		// was borrowed (closed there) or belongs to the transaction (left open).
		Transaction transaction = Transaction.current();
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			con = transaction != null ? transaction.getTransactionConnection() : TransactionManager.getDataSource().getConnection();
			stmt = con.prepareStatement(sql);
			// Parameters bind by position, 1-based in JDBC, in the order given. setObject lets the
			// driver choose the SQL type from the Java type, such as a long plant id or a String
			// name.
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			// Only the first row is read and any others are ignored, which the plant-first
			// orderings above rely on.
			if (!rs.next()) {
				throw new NoDataFoundException("No row for " + Arrays.asList(params), sql);
			}
			return rs.getString(1);
		} catch (SQLException e) {
			// The SQLException's message and its toString both go into the
			// ServerArchipelException.
			throw new ServerArchipelException(e.getMessage(), e.toString());
		} finally {
			DbUtils.close(rs, stmt);
			// A connection taken from the transaction belongs to it and must stay open for its
			// later statements.
			if (transaction == null) {
				DbUtils.close(con);
			}
		}
	}

	// ............................ sessions of the server's processes ............................

	/**
	 * A session for a process of the server in the plant: the PROCESS system user, the plant's first
	 * business unit and the plant's language (the PROCESS user's where the plant has none).
	 */
	public Session createDummySession(Plant plant) {
		try {
			// Runs in a server transaction when the caller has none, so the queryLong calls use
			// that transaction's connection.
			return inServerTransaction(() -> {
				// Built with new Session() rather than openSession, so it never enters the
				// sessions map and getSession cannot find it.
				Session session = new Session();
				// The user is found by the exact NAME "PROCESS", then filled by loadInfo.
				SysUserProfile user = new SysUserProfile(queryLong("select SYSUSERPROFILE_ID from SYSUSERPROFILE where NAME = ?", "PROCESS"));
				PersistenceDelegate.getDelegate(SysUserProfile.class).loadInfo(user);
				session.setSysUserProfile(user);
				if (plant != null) {
					// min picks the business unit with the lowest id in the plant as its first
					// one.
					BusinessUnit bu = new BusinessUnit(queryLong("select min(BUSINESSUNIT_ID) from BUSINESSUNIT where PLANT_ID = ?", plant.getID()));
					PersistenceDelegate.getDelegate(BusinessUnit.class).loadInfo(bu);
					session.setBusinessUnit(bu);
				}
				// The plant's language, or else the process user's, as a login takes the user's.
				Language language = plant != null && plant.getLanguage() != null ? plant.getLanguage() : new Language(user.getLanguageID());
				PersistenceDelegate.getDelegate(Language.class).loadInfo(language);
				session.setCurrentLanguage(language);
				return session;
			});
		} catch (ServerArchipelException e) {
			// Failures become IllegalStateException carrying the plant id, shown as null for a
			// null plant, so callers need no throws clause.
			throw new IllegalStateException("Cannot make a session for the processes of plant " + (plant != null ? plant.getID() : null), e);
		}
	}

	/** A new session for a process, with the user, business unit, language and workstation of the session. */
	public Session createNewDummySessionFromSession(Session from) {
		// Like createDummySession, this session is never put into the sessions map; from must not
		// be null.
		Session session = new Session();
		session.setSysUserProfile(from.getSysUserProfile());
		session.setBusinessUnit(from.getCurrentBusinessUnit());
		session.setCurrentLanguage(from.getCurrentLanguage());
		session.setLocale(from.getLocale());
		session.setWorkstation(from.getWorkstation());
		return session;
	}

	/**
	 * Lets the lambdas below throw the checked ServerArchipelException, which the
	 * java.util.function types cannot.
	 */
	private interface Work<T> {
		T run() throws ServerArchipelException;
	}

	/** Runs the work in the current transaction, or in a server transaction of its own when there is none. */
	private static <T> T inServerTransaction(Work<T> work) throws ServerArchipelException {
		// An existing transaction is reused as it is: this method neither pushes it again nor
		// releases it, leaving both to its owner.
		if (Transaction.current() != null) {
			return work.run();
		}
		// The transaction is pushed so that Transaction.current and Transaction.getConnection
		// inside the work see it. The finally pops it before releasing it, so even when the work
		// throws, the thread never keeps a released transaction as current.
		Transaction transaction = TransactionManager.getInstance().getServerTransaction("AppServer", "inServerTransaction");
		startNestedTransaction(transaction);
		try {
			return work.run();
		} finally {
			endNestedTransaction();
			TransactionManager.getInstance().releaseTransaction(transaction);
		}
	}

	// ............................ this server ............................

	/** This server's row in APPLICATIONSERVER; null when it has none. */
	public ApplicationServer getRegisteredDBObject() {
		return registeredDBObject;
	}

	public long getAppServerClusterID() {
		return appServerClusterID;
	}

	public String getApplicationServerName() {
		// Null here and -1 in the port getter until registerServer has stored a row.
		return registeredDBObject != null ? registeredDBObject.getServerName() : null;
	}

	public int getApplicationServerPort() {
		return registeredDBObject != null ? registeredDBObject.getServerPort() : -1;
	}

	/** The slave that runs the scheduled processes of this server. */
	public void setLoadBalancerSlave(ILoadBalancerSlave loadBalancerSlave) {
		// The AtomicReference makes a slave set on one thread visible to the threads that handle
		// the remote calls.
		this.loadBalancerSlave.set(loadBalancerSlave);
	}

	public ILoadBalancerSlave getLoadBalancerSlave() {
		return loadBalancerSlave.get();
	}

	/**
	 * Finds this server's row in APPLICATIONSERVER by its name and port, and its cluster in
	 * APPSERVERCLUSTERCONTENT. A server that has no row yet is registered: it gets its row and joins the
	 * cluster of the code (when there is one), so that it runs the cluster's scheduled processes.
	 */
	public void registerServer(String serverName, int port, String clusterCode) throws ServerArchipelException {
		// A one-element array, because the lambda cannot assign a local. It records whether the
		// first step created the row, which the second step needs to know.
		boolean[] registered = { false };
		// Order matters: registeredDBObject is assigned here, before the second step, whose lambda
		// reads its id.
		registeredDBObject = inServerTransaction(() -> {
			ApplicationServer server;
			try {
				// The name matches case-insensitively and the port exactly; an existing row is
				// then loaded through its delegate.
				String id = queryString("select APPLICATIONSERVER_ID from APPLICATIONSERVER where upper(SERVERNAME) = upper(?) and SERVERPORT = ?",
						serverName, port);
				server = new ApplicationServer(Long.parseLong(id));
				PersistenceDelegate.getDelegate(ApplicationServer.class).loadInfo(server);
			} catch (NoDataFoundException e) {
				server = new ApplicationServer();
				server.setServerName(serverName);
				server.setServerPort(port);
				// The new row is created and committed at once, so it is stored before the cluster
				// step below runs.
				PersistenceDelegate.getDelegate(ApplicationServer.class).create(server);
				Transaction.commit();
				registered[0] = true;
			}
			return server;
		});
		// An existing cluster entry for this name and port wins. Without one, only a server
		// registered just now goes on to join a cluster.
		appServerClusterID = inServerTransaction(() -> {
			try {
				return queryLong("select APPSERVERCLUSTER_ID from APPSERVERCLUSTERCONTENT where upper(SERVERNAME) = upper(?) and SERVERPORT = ?",
						serverName, port);
			} catch (NoDataFoundException e) {
				// A server that already had its row but has no cluster entry stays outside any
				// cluster (-1). A new one falls through to join the cluster named by clusterCode.
				if (!registered[0]) {
					return -1L;
				}
			}
			long clusterID;
			try {
				// An unknown code leaves the server outside any cluster, and so does a null one,
				// since upper(null) matches nothing in SQL.
				clusterID = queryLong("select APPSERVERCLUSTER_ID from APPSERVERCLUSTER where upper(CODE) = upper(?)", clusterCode);
			} catch (NoDataFoundException e) {
				return -1L;
			}
			// the server's entry in its cluster bears the server's id: the master finds its own entry by it
			AppServerClusterContent content = new AppServerClusterContent(registeredDBObject.getID());
			content.setAppServerCluster(new AppServerCluster(clusterID));
			content.setServerName(serverName);
			content.setServerPort(port);
			PersistenceDelegate.getDelegate(AppServerClusterContent.class).create(content);
			Transaction.commit();
			return clusterID;
		});
	}

	// ............................ database log ............................

	/**
	 * Writes the message into the database log (GENERALLOGMESSAGE) on a connection of its own, so that it
	 * stays when the caller's transaction is rolled back.
	 */
	public void writeGeneralLogMessage(Session session, int priority, String message, Throwable thr) throws SQLException {
		try (Connection con = TransactionManager.getDataSource().getConnection();
				PreparedStatement stmt = con.prepareStatement("insert into GENERALLOGMESSAGE (GENERALLOGMESSAGE_ID, PRIORITY, MESSAGE, "
						+ "SYSTEMUSER_ID, TIMESTAMP) values (GENERALLOGMESSAGE_SEQ.nextval, ?, ?, ?, ?)")) {
			stmt.setInt(1, priority);
			// The throwable is appended by its toString, its class and message, with no stack
			// trace.
			String text = thr == null ? message : message + " " + thr;
			// Cut to 4000 characters, so a 4100-character text keeps its first 4000.
			stmt.setString(2, text.length() > 4000 ? text.substring(0, 4000) : text);
			// 0 as the user when there is no session, the same value getCurrentSysUserID gives.
			stmt.setLong(3, session != null ? session.getSysUserID() : 0L);
			// The stamp comes from this server's clock, not the database's.
			stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
			stmt.executeUpdate();
			// Commits only when the data source hands out connections without auto-commit; with
			// auto-commit the insert is already stored.
			if (!con.getAutoCommit()) {
				con.commit();
			}
		}
	}

	// ............................ remote data containers ............................

	/** The data containers by uuid, and each session's uuids by container name. */
	private static final Map<String, RemoteDataContainer> DATA_CONTAINERS = new ConcurrentHashMap<String, RemoteDataContainer>();
	/**
	 * A WeakHashMap lets a session's entry go once nothing else references the session. It is not
	 * thread-safe, so it is only ever touched under its own lock.
	 */
	private static final Map<Object, Map<String, String>> CONTAINER_NAMES = new WeakHashMap<Object, Map<String, String>>();
	/**
	 * The key for code running with no current session. All such threads share one names map, and
	 * as a static field this key is never collected.
	 */
	private static final Object NO_SESSION = new Object();

	private static Map<String, String> containerNames() {
		Session session = getCurrentSession();
		synchronized (CONTAINER_NAMES) {
			// The inner map is a ConcurrentHashMap, so callers may keep using it after leaving the
			// lock.
			return CONTAINER_NAMES.computeIfAbsent(session != null ? session : NO_SESSION, k -> new ConcurrentHashMap<String, String>());
		}
	}

	/** Keeps the container for the current session under the name (replacing one of that name) and gives it a uuid. */
	public static void registerRemoteDataContainer(String name, RemoteDataContainer container) {
		// Destroying first removes the old container of the same name from DATA_CONTAINERS, so
		// only one uuid per name and session stays.
		destroyRemoteDataContainer(name);
		// A fresh random uuid each time; clients then fetch rows by it through getRows.
		container.setUuid(UUID.randomUUID().toString());
		DATA_CONTAINERS.put(container.getUuid(), container);
		containerNames().put(name, container.getUuid());
	}

	public static void destroyRemoteDataContainer(String name) {
		String uuid = containerNames().remove(name);
		if (uuid != null) {
			DATA_CONTAINERS.remove(uuid);
		}
	}

	/** The current session's container of the name; null when it has none. */
	private static RemoteDataContainer remoteDataContainer(String name) {
		String uuid = containerNames().get(name);
		return uuid != null ? DATA_CONTAINERS.get(uuid) : null;
	}

	/** Adds the new record to the session's open grid of the name, if there is one. */
	public static void addObjectInRemoteDataContainer(String name, Object obj) {
		RemoteDataContainer container = remoteDataContainer(name);
		if (container != null) {
			container.addObject(obj);
		}
	}

	public static void updateObjectInRemoteDataContainer(String name, Object obj) {
		RemoteDataContainer container = remoteDataContainer(name);
		if (container != null) {
			container.updateObject(obj);
		}
	}

	public static void deleteObjectInRemoteDataContainer(String name, long id) {
		RemoteDataContainer container = remoteDataContainer(name);
		if (container != null) {
			container.deleteObject(id);
		}
	}

	private static RemoteDataContainer remoteDataContainerByUuid(String uuid) throws ServerArchipelException {
		// Looked up by uuid alone, not by session. A null or unknown uuid throws, including one
		// already dropped by closeSession or destroyRemoteDataContainer.
		RemoteDataContainer container = uuid != null ? DATA_CONTAINERS.get(uuid) : null;
		if (container == null) {
			throw new ServerArchipelException("The data container " + uuid + " does not exist (any more)");
		}
		return container;
	}

	@Override
	public ArrayList getRows(String uuid, String visibleColumns, String sortedColumns, int chunkSize) throws ServerArchipelException {
		// The column strings and chunkSize go straight to the container, unchecked here.
		return remoteDataContainerByUuid(uuid).getRows(visibleColumns, sortedColumns, chunkSize);
	}

	@Override
	public boolean isFetchAllDone(String uuid) throws ServerArchipelException {
		return remoteDataContainerByUuid(uuid).isFetchAllDone();
	}

	// ............................ remote calls ............................

	/** Stops the scheduled process of the plant process that this server runs. */
	@Override
	public void killProcess(long plantProcessId) {
		runningSlave().killProcess(plantProcessId);
	}

	@Override
	public IHeartBeat getSlaveHeartBeat(IHeartBeat masterHeartBeat) {
		return runningSlave().getSlaveHeartBeat(masterHeartBeat);
	}

	@Override
	public IHeartBeat startProcess(Timestamp startedTime, IPlantProcess plantProcess,
			boolean startedFromClient) throws ServerArchipelException {
		return runningSlave().startProcess(startedTime, plantProcess, startedFromClient);
	}

	private ILoadBalancerSlave runningSlave() {
		// No slave means setLoadBalancerSlave was never called; every remote process call then
		// fails with IllegalStateException.
		if (loadBalancerSlave.get() == null) {
			throw new IllegalStateException("This server runs no scheduled processes");
		}
		return loadBalancerSlave.get();
	}

	/** Setting OVERALLUNIQUEGARMENTID (not defined: no). */
	public boolean isDatabaseSettingsOverAllUniqueGarmentID() {
		// An undefined setting reads as "N", which isTrue turns into false.
		return isTrue(settingOr("OVERALLUNIQUEGARMENTID", "N"));
	}
}
