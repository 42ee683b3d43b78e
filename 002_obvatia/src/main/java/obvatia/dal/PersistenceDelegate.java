/*
 * Runs each single-object operation as one prepared statement on Transaction.getConnection(). It
 * takes the SQL from the protected statement fields and leaves the binding to the subclass's
 * create, store and loadInfo. Each delegate registers itself at construction under the class named
 * in its generic declaration, and the static generic operations find one by walking up an object's
 * class. While the transaction caches a class, loadInfo answers from the objects cache, and store
 * and remove drop entries that would go stale. The remaining helpers build WHERE clauses from
 * SelectionCriteria and bind their values in the same order, map columns to fields, and run
 * queries and updates.
 */
package obvatia.dal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import obvatia.bl.DescriptionObject;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Language;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.cache.Cache;
import obvatia.cache.CacheManager;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.RecordChangedException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

/**
 * The base of the persistence delegates: holds the CREATE, STORE, LOAD, REMOVE and
 * LOCK_AND_GET_UPD_INFO statements of one table and runs them through the subclass's binding methods
 * in the current transaction (Transaction.getConnection()).
 *
 * Ids: every table has one sequence, named <TABLE>_SEQ (e.g. ALLOCATIONSTATUS_SEQ for ALLOCATIONSTATUS);
 * getTableNextID(con, "ALLOCATIONSTATUS") takes its next value. The key column of a table is <TABLE>_ID.
 */
public abstract class PersistenceDelegate<T extends PersistentObject> implements IPersistenceDelegate<T> {

	public static final int ORACLE_SERVER = 0;

	/**
	 * Static, so it is shared by every delegate; isOracleServer compares it with ORACLE_SERVER.
	 */
	private static int serverType = ORACLE_SERVER;

	/** The delegate bean of each persistent class, filled as the delegates are made. */
	private static final Map<Class<?>, PersistenceDelegate<?>> DELEGATES = new ConcurrentHashMap<Class<?>, PersistenceDelegate<?>>();

	/**
	 * These are filled by the subclass's constructor, the four-statement constructor or
	 * setStatements, and each operation prepares the one it needs.
	 */
	protected String CREATE;
	protected String STORE;
	protected String LOAD;
	protected String REMOVE;
	protected String LOCK_AND_GET_UPD_INFO;

	protected PersistenceDelegate() {
		Class<?> objectClass = getObjectClass();
		// Registration runs in the base constructor, before the subclass's own fields are set. A
		// later delegate for the same class replaces the earlier one, and a delegate whose class
		// cannot be read is not registered.
		if (objectClass != null && isGenericDelegate()) {
			DELEGATES.put(objectClass, this);
		}
	}

	/**
	 * Whether the generic operations (genericCreate, genericLoad...) use this delegate for its class;
	 * where several delegates store one class, the others answer false. Answered while the delegate
	 * is being built: it must not read the subclass's fields.
	 */
	protected boolean isGenericDelegate() {
		return true;
	}

	/**
	 * The statements of a table keyed by <TABLE>_ID over its other columns, a list that ends with SYSTEMUSER_ID,
	 * TIMESTAMP: the create and store bind them in their order, the key last in the store.
	 */
	protected void setStatements(String table, String columns) {
		String key = table + "_ID";
		// E.g. table FOO with columns "NAME,SYSTEMUSER_ID,TIMESTAMP": three items plus the key
		// give four ? in CREATE, and STORE becomes "update FOO set NAME = ?,SYSTEMUSER_ID =
		// ?,TIMESTAMP = ? where FOO_ID = ?".
		CREATE = "insert into " + table + " (" + key + ", " + columns + ") values (" + getParams(columns.split(",").length + 1) + ")";
		STORE = "update " + table + " set " + columns.replace(",", " = ?,") + " = ? where " + key + " = ?";
		REMOVE = "delete from " + table + " where " + key + " = ?";
		LOAD = "select " + key + ", " + columns + " from " + table + " where " + key + " = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from " + table + " where " + key + " = ? for update";
	}

	protected PersistenceDelegate(String create, String store, String load, String remove) {
		// this() registers the delegate before the statements are assigned.
		this();
		CREATE = create;
		STORE = store;
		LOAD = load;
		REMOVE = remove;
	}

	/** The class T that this delegate stores, read from its declaration; null if it does not say. */
	private Class<?> getObjectClass() {
		// Walks up from the concrete class to the first superclass declared with a class as its
		// type argument. E.g. FooPD extends PDTable<Foo> gives Foo, a subclass of FooPD finds Foo
		// one level higher, and a type variable such as PDTable<T> is passed over.
		for (Class<?> c = getClass(); c != null && c != PersistenceDelegate.class; c = c.getSuperclass()) {
			Type type = c.getGenericSuperclass();
			if (type instanceof ParameterizedType) {
				Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
				if (arg instanceof Class) {
					return (Class<?>) arg;
				}
			}
		}
		return null;
	}

	/** The delegate that stores objects of the class (or of its nearest superclass that has one). */
	public static PersistenceDelegate getDelegate(Class<?> objectClass) throws ServerArchipelException {
		// Walking up lets a subclass of a stored class use its superclass's delegate unless it has
		// one of its own.
		for (Class<?> c = objectClass; c != null; c = c.getSuperclass()) {
			PersistenceDelegate<?> pd = DELEGATES.get(c);
			if (pd != null) {
				return pd;
			}
		}
		throw new ServerArchipelException("No persistence delegate for " + objectClass.getName());
	}

	public static void setServerType(int type) {
		serverType = type;
	}

	public static boolean isOracleServer() {
		return serverType == ORACLE_SERVER;
	}

	/** The condition that the column holds the id, whose value it adds to the values; for 0, that it holds none. */
	public static String idCondition(String column, long id, List<Object> values) {
		return idCondition(column, id, 0, values);
	}

	/** The condition that the column holds the id, whose value it adds to the values; for the none id, that it holds none. */
	public static String idCondition(String column, long id, long noneID, List<Object> values) {
		// E.g. idCondition("PARENT_ID", 0, values) gives "PARENT_ID IS NULL" and adds nothing,
		// while id 12 gives "PARENT_ID = ?" and appends 12, so the values stay in step with the ?
		// marks.
		if (id == noneID) {
			return column + " IS NULL";
		}
		values.add(Long.valueOf(id));
		return column + " = ?";
	}

	/** The condition when it applies, its values then added to the values; no condition otherwise. */
	public static String onlyIf(boolean applies, String condition, List<Object> values, Object... conditionValues) {
		if (!applies) {
			return "";
		}
		// Values are added only when the condition is used, so the list keeps matching the ? marks
		// of the conditions that are kept.
		values.addAll(Arrays.asList(conditionValues));
		return condition;
	}

	/** The where clause of the conditions, each of which begins with " and "; none without conditions. */
	public static String whereOf(String conditions) {
		// Drops the leading " and" of the first condition; e.g. " and A = ? and B = ?" becomes "
		// where A = ? and B = ?".
		return conditions.isEmpty() ? "" : " where" + conditions.substring(" and".length());
	}

	/** "?, ?, ..., ?": n bind variables. */
	public static String getParams(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			// E.g. n = 3 gives "?, ?, ?", and n = 0 gives an empty string.
			sb.append(i == 0 ? "?" : ", ?");
		}
		return sb.toString();
	}

	// ......................... what the subclass binds .........................

	/** Binds the object into CREATE and runs it; returns the new id. */
	public abstract long create(PreparedStatement stmt, T po, long sysUserID) throws Exception;

	/** Binds the object into STORE and runs it. */
	public abstract void store(PreparedStatement stmt, T po, long sysUserID) throws Exception;

	/** Binds the object's id into LOAD, runs it and fills the object from its row. */
	public abstract void loadInfo(PreparedStatement stmt, T po) throws Exception;

	/**
	 * PDTable answers with whole rows, in its list order.
	 */
	public abstract ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException;

	/** Loads what belongs to the object beyond its own row; by default nothing does. */
	@Override
	public void loadDetails(T po) throws ServerArchipelException {
	}

	/** The column of a property named in a SelectionCriteria; by default the name is the column. */
	public String getDBColumnByProperty(String property) {
		return property;
	}

	// ......................... the generic operations .........................

	public Session getSession() {
		// Whatever AppServer holds as current for this call; getResourceBundle allows for it being
		// null.
		return AppServer.getCurrentSession();
	}

	public long getSysUserID() {
		return AppServer.getCurrentSysUserID();
	}

	public ABSResourceBundle getResourceBundle() {
		Session session = getSession();
		// Without a session, the bundle is requested with a null locale.
		return ABSResourceBundle.getBundle("ServerMessages_Res", session != null ? session.getLocale() : null);
	}

	@Override
	public long create(T po) throws ServerArchipelException {
		// The hooks surround createInfo; if the insert fails and the handler returns, the after
		// hook still runs, and -1 is returned.
		actionsBeforeCreatePO(po);
		long id = createInfo(po);
		actionsAfterCreatePO(po);
		return id;
	}

	@Override
	public long createInfo(T po) throws ServerArchipelException {
		PreparedStatement stmt = null;
		// Returned as it is when the handler returns instead of throwing.
		long id = -1;
		try {
			stmt = Transaction.getConnection().prepareStatement(CREATE);
			id = create(stmt, po, getSysUserID());
			// Sets the id that the binder returned, whatever the binder did to the object itself.
			po.setID(id);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, getErrorMessage(po), getSession());
		} finally {
			DbUtils.close(stmt);
		}
		return id;
	}

	@Override
	public void store(T po) throws ServerArchipelException {
		// Unlike create, no hook runs before the update; the after hook runs once the row is
		// written.
		storeInfo(po);
		actionsAfterStorePO(po);
	}

	@Override
	public void storeInfo(T po) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(STORE);
			store(stmt, po, getSysUserID());
			// Dropping the cached entry after the update stops a later loadInfo in this
			// transaction from copying the old state back into an object.
			forget(po);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, getErrorMessage(po), getSession());
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void load(T po) throws ServerArchipelException {
		// Details are loaded even when the row came from the cache.
		loadInfo(po);
		loadDetails(po);
	}

	/** Reads the object's row; while the transaction caches T, an object read before is copied instead. */
	@Override
	public void loadInfo(T po) throws ServerArchipelException {
		// A null object is ignored rather than failing on getID.
		if (po == null) {
			return;
		}
		// The key uses the runtime class, so an object of a subclass is cached apart from one of
		// its superclass with the same id.
		Object key = cacheKey(po.getClass(), po.getID());
		boolean caching = Transaction.isCaching(po.getClass());
		// A hit copies the cached state into the caller's own instance and does not touch the
		// database.
		if (caching && getObjectsCache().isCached(key)) {
			copyFields(getObjectsCache().get(key), po);
			return;
		}
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(LOAD);
			loadInfo(stmt, po);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, getErrorMessage(po), getSession());
		} finally {
			DbUtils.close(stmt);
		}
		// The cache receives makeCopy's result rather than the caller's object, and a hit reads
		// from another makeCopy, so the cached entry itself is never handed out.
		if (caching) {
			getObjectsCache().addToCache(key, po.makeCopy());
		}
	}

	@Override
	public void remove(T po) throws ServerArchipelException {
		// The row is deleted first, then the cache entry, so a later loadInfo in the transaction
		// goes to the database and finds no row.
		remove(po.getID());
		forget(po);
	}

	@Override
	public void remove(long id) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(REMOVE);
			stmt.setLong(1, id);
			stmt.executeUpdate();
		} catch (Exception e) {
			// No object is at hand here, so the error text is the same single space as
			// getErrorMessage's default.
			ExceptionHandlerServer.handle(e, " ", getSession());
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void lockAndGetUpdateInfo(T po) throws ServerArchipelException {
		lockAndGetUpdateInfo(po, null);
	}

	@Override
	public void lockAndGetUpdateInfo(T po, String lockOption) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		POUpdateInfo changed = null;
		try {
			// E.g. the lock option "NOWAIT" gives "... for update NOWAIT".
			String sql = lockOption == null ? LOCK_AND_GET_UPD_INFO : LOCK_AND_GET_UPD_INFO + " " + lockOption;
			stmt = Transaction.getConnection().prepareStatement(sql);
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// A missing row goes to the handler as NO_DATA_FOUND.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			long sysUserID = rs.getLong(1);
			Timestamp timestamp = rs.getTimestamp(2);
			// Compares the row's TIMESTAMP with the one the object was read with. A NULL column
			// never counts as a change, and the row stays locked by the select for update either
			// way.
			if (timestamp != null && !timestamp.equals(po.getTimestamp())) {
				changed = new POUpdateInfo(sysUserID, timestamp);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, getErrorMessage(po), getSession());
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Thrown after the statement is closed and outside the try, so the RecordChangedException
		// does not pass through ExceptionHandlerServer.
		if (changed != null) {
			throw new RecordChangedException(changed);
		}
	}

	@Override
	public void updateColumn(String table, String column, long id, Object value) throws ServerArchipelException {
		// Integer.MIN_VALUE means that no SQL type was given, for the five-argument form.
		updateColumn(table, column, id, value, Integer.MIN_VALUE);
	}

	@Override
	public void updateColumn(String table, String column, long id, Object value, int sqlType) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(
					"update " + table + " set " + column + " = ? where " + table + "_ID = ?");
			if (value == null) {
				// A null value is bound as NULL of the given type, or of Types.NULL when none was
				// given.
				stmt.setNull(1, sqlType == Integer.MIN_VALUE ? Types.NULL : sqlType);
			} else if (sqlType == Integer.MIN_VALUE) {
				// Without a type, the driver chooses one from the value's Java class.
				stmt.setObject(1, value);
			} else {
				stmt.setObject(1, value, sqlType);
			}
			stmt.setLong(2, id);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, " ", getSession());
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** Loads the object's own row through the delegate of its class. */
	public void genericLoadInfo(PersistentObject po) throws ServerArchipelException {
		// Uses the delegate registered for the object's class rather than this one, so any
		// delegate can load an object of any registered class.
		getDelegate(po.getClass()).loadInfo(po);
	}

	/** The next value of the table's sequence, <TABLE>_SEQ. */
	public long getTableNextID(Connection con, String table) throws SQLException {
		// E.g. "FOO" reads FOO_SEQ.nextval.
		return getSequenceNextID(con, table + "_SEQ");
	}

	/** The next value of the named sequence. */
	public long getSequenceNextID(Connection con, String sequence) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Selecting nextval from dual is Oracle's form; each call takes a new value from the
			// sequence.
			stmt = con.prepareStatement("select " + sequence + ".nextval from dual");
			rs = stmt.executeQuery();
			rs.next();
			return rs.getLong(1);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	public long getTableNextID(String table) throws SQLException {
		return getTableNextID(Transaction.getConnection(), table);
	}

	/** The text put before a database error about the object; by default none. */
	protected String getErrorMessage(PersistentObject po) {
		return " ";
	}

	// ......................... selection criteria .........................

	/**
	 * The WHERE condition (without the word WHERE) of the criteria, with a bind variable for each value;
	 * null when there are no conditions.
	 */
	public String getSQLWhere(SelectionCriteria sc) {
		// Null criteria and criteria with no conditions both give null, which callers read as "no
		// where clause".
		if (sc == null || sc.getNoConditions() == 0) {
			return null;
		}
		StringBuilder sql = new StringBuilder();
		for (int i = 0; i < sc.getNoConditions(); i++) {
			SelectionCriteria.ConditionObject co = sc.getCondition(i);
			if (i > 0) {
				// Condition 0's logical operator is never used. Each later condition's operator
				// joins it to everything before it, without parentheses, so "A OR B AND C" follows
				// SQL's rule that AND binds first.
				sql.append(co.logicalOperator == SelectionCriteria.OR ? " OR " : " AND ");
			}
			// Column names come from the subclass's mapping and go into the SQL as text; only the
			// values become bind variables.
			String column = getDBColumnByProperty(co.field);
			switch (co.operator) {
			case SelectionCriteria.EQUAL:
				sql.append(column).append(" = ?");
				break;
			case SelectionCriteria.NOT_EQUAL:
				sql.append(column).append(" <> ?");
				break;
			case SelectionCriteria.GREATER:
				sql.append(column).append(" > ?");
				break;
			case SelectionCriteria.GREATER_OR_EQUAL:
				sql.append(column).append(" >= ?");
				break;
			case SelectionCriteria.LESS_OR_EQUAL:
				sql.append(column).append(" <= ?");
				break;
			case SelectionCriteria.LESS:
				sql.append(column).append(" < ?");
				break;
			case SelectionCriteria.LIKE:
				sql.append(column).append(" LIKE ?");
				break;
			// These two add no bind variable, so nothing may be bound for them if the indexes are
			// to stay aligned.
			case SelectionCriteria.IS_NULL:
				sql.append(column).append(" IS NULL");
				break;
			case SelectionCriteria.IS_NOT_NULL:
				sql.append(column).append(" IS NOT NULL");
				break;
			case SelectionCriteria.EQUAL_IGNORE_CASE:
				// Both sides are upper-cased, so 'abc' matches 'ABC'.
				sql.append("UPPER(").append(column).append(") = UPPER(?)");
				break;
			case SelectionCriteria.IN:
				// One ? per element; e.g. a collection of three values gives "COL IN (?, ?, ?)",
				// bound in the collection's iteration order.
				sql.append(column).append(" IN (").append(getParams(((Collection<?>) co.value).size())).append(")");
				break;
			default:
				// An unknown operator fails at once rather than producing a condition without an
				// operator.
				throw new IllegalArgumentException("Unknown operator " + co.operator + " for " + co.field);
			}
		}
		return sql.toString();
	}

	/** Binds the object's id, or NULL when there is no object. */
	protected static void setID(PreparedStatement stmt, int index, PersistentObject po) throws SQLException {
		if (po == null) {
			// A missing object is bound as a NUMERIC NULL.
			stmt.setNull(index, Types.NUMERIC);
		} else {
			stmt.setLong(index, po.getID());
		}
	}

	/** Binds the object's id, or NULL when there is no object or it has no id yet (0 or less). */
	protected static void setStoredID(PreparedStatement stmt, int index, PersistentObject po) throws SQLException {
		// An object not yet inserted (id 0 or negative) binds NULL rather than a key that no row
		// holds.
		setID(stmt, index, po == null || po.getID() <= 0 ? null : po);
	}

	/** Binds the values of the criteria from the first bind variable on. */
	public void doBindVariables(PreparedStatement stmt, SelectionCriteria sc) throws SQLException {
		doBindVariables(1, stmt, sc);
	}

	/** Binds the values of the criteria from bind variable index on. */
	public void doBindVariables(int index, PreparedStatement stmt, SelectionCriteria sc) throws SQLException {
		// Binds in condition order, matching the ? marks that getSQLWhere wrote; the criteria must
		// not be null here.
		for (int i = 0; i < sc.getNoConditions(); i++) {
			SelectionCriteria.ConditionObject co = sc.getCondition(i);
			if (co.getNoOfBindVariables() == 0) {
				continue;
			}
			if (co.operator == SelectionCriteria.IN) {
				for (Object v : (Collection<?>) co.value) {
					// E.g. an IN of [4, 7] followed by an EQUAL 'A', starting at index 1, binds 4
					// at 1, 7 at 2 and 'A' at 3.
					stmt.setObject(index++, v);
				}
			} else if (co.value instanceof Boolean) {
				// a flag column holds 1 or 0, as the Oracle driver binds a boolean
				stmt.setInt(index++, ((Boolean) co.value) ? 1 : 0);
			} else {
				stmt.setObject(index++, co.value);
			}
		}
	}

	// ......................... the transaction's object cache .........................

	private static Cache getObjectsCache() {
		// Needs a current transaction; forget checks Transaction.current() before calling this.
		return Transaction.current().getCacheManager().getCache(CacheManager.OBJECTS_CACHE);
	}

	private static Object cacheKey(Class<?> c, long id) {
		// E.g. an object of class obvatia.bl.Foo with id 42 is keyed "obvatia.bl.Foo#42", so
		// objects of different classes never share an entry even when their ids match.
		return c.getName() + "#" + id;
	}

	private static void forget(PersistentObject po) {
		// Without a transaction there is no cache to clean, and nothing happens.
		if (Transaction.current() != null) {
			getObjectsCache().remove(cacheKey(po.getClass(), po.getID()));
		}
	}

	/** Copies every field of a cached object into the object asked for. */
	private static void copyFields(Object from, Object to) {
		// Every instance field of the target's class chain, private and inherited ones included,
		// is overwritten with the value from makeCopy's result, so the target takes on the cached
		// state whole. Static fields are left alone.
		Object copy = ((PersistentObject) from).makeCopy();
		for (Class<?> c = to.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers())) {
					continue;
				}
				try {
					f.setAccessible(true);
					f.set(to, f.get(copy));
				} catch (IllegalAccessException e) {
					// setAccessible has just opened the field, so this failure is wrapped as
					// unchecked.
					throw new IllegalStateException(e);
				}
			}
		}
	}

	// ......................... hooks, and the generic operations on any class's objects .........................

	/** Runs before create(po) inserts the object; by default nothing does. */
	protected void actionsBeforeCreatePO(T po) throws ServerArchipelException {
	}

	/** Runs after create(po) inserted the object (e.g. to insert its children); by default nothing does. */
	protected void actionsAfterCreatePO(T po) throws ServerArchipelException {
	}

	/** Runs after store(po) updated the object (e.g. to save its children); by default nothing does. */
	protected void actionsAfterStorePO(T po) throws ServerArchipelException {
	}

	/** Inserts the object through the delegate of its class; returns its new id. */
	public static long genericCreate(PersistentObject po) throws ServerArchipelException {
		// Goes to the delegate of the object's runtime class, or of its nearest registered
		// superclass.
		return getDelegate(po.getClass()).create(po);
	}

	/** Updates the object through the delegate of its class. */
	public static void genericStore(PersistentObject po) throws ServerArchipelException {
		getDelegate(po.getClass()).store(po);
	}

	/** Loads the object's row and details through the delegate of its class. */
	public static void genericLoad(PersistentObject po) throws ServerArchipelException {
		getDelegate(po.getClass()).load(po);
	}

	/** Loads what belongs to the object beyond its row, through the delegate of its class. */
	public static void genericLoadDetails(PersistentObject po) throws ServerArchipelException {
		getDelegate(po.getClass()).loadDetails(po);
	}

	/** The objects of class c that belong to the parent, loaded by the (child) delegate of c. */
	public static ArrayList genericLoadAll(long parentID, Class c) throws ServerArchipelException {
		// The delegate found for c must implement IPDPOChild; otherwise the cast throws
		// ClassCastException.
		return ((IPDPOChild) getDelegate(c)).loadAll(parentID);
	}

	/** Saves the children of the parent by their db flag, through the (child) delegate of their class. */
	public static void genericStoreAll(long parentID, ArrayList children) throws ServerArchipelException {
		// Null and empty lists return before the lookup, because the delegate is chosen from the
		// first child's class and then used for every child in the list.
		if (children == null || children.isEmpty()) {
			return;
		}
		((IPDPOChild) getDelegate(children.get(0).getClass())).storeAll(parentID, children);
	}

	// ......................... a class's own columns, read by field name .........................

	/** Per class: the fields that a column of its table fills, in the table's column order. */
	private static final Map<Class<?>, ArrayList<Field>> GENERIC_FIELDS = new ConcurrentHashMap<>();

	/**
	 * The table's id column followed by the columns of the table of class c (named as the class) that
	 * have a field of the same name in the class or its superclasses, in the table's column order, as
	 * "TABLE.TABLE_ID, TABLE.COLUMN, TABLE.COLUMN...".
	 */
	public static String getGenericTableFields(Class c) throws ServerArchipelException {
		// E.g. class Customer maps to table CUSTOMER; with columns CUSTOMER_ID, NAME and ACTIVE
		// and fields name and active, the result is "CUSTOMER.CUSTOMER_ID, CUSTOMER.NAME,
		// CUSTOMER.ACTIVE".
		String table = c.getSimpleName().toUpperCase();
		StringBuilder columns = new StringBuilder(table).append('.').append(table).append("_ID");
		for (Field field : getGenericFields(c)) {
			columns.append(", ").append(table).append('.').append(field.getName().toUpperCase());
		}
		return columns.toString();
	}

	/**
	 * Reads the columns that getGenericTableFields(c) names after the id column, from the index on
	 * (the index of the column after the id), into the fields of the object (a Y/N column into a
	 * boolean); returns the index after them.
	 */
	public static int genericReadDataIntoObject(ResultSet rs, Object po, int index, Class c) throws ServerArchipelException {
		try {
			for (Field field : getGenericFields(c)) {
				Class<?> type = field.getType();
				Object value;
				if (type == boolean.class) {
					// True only for "Y"; "N", NULL and any other text read as false.
					value = Boolean.valueOf("Y".equals(rs.getString(index++)));
				} else if (type == int.class) {
					// Numeric primitives read a NULL column as 0, as JDBC's getInt, getLong and
					// getDouble do.
					value = Integer.valueOf(rs.getInt(index++));
				} else if (type == long.class) {
					value = Long.valueOf(rs.getLong(index++));
				} else if (type == double.class) {
					value = Double.valueOf(rs.getDouble(index++));
				} else if (type == Date.class) {
					value = rs.getDate(index++);
				} else if (type == Timestamp.class) {
					value = rs.getTimestamp(index++);
				} else {
					// Any other field type is read as text.
					value = rs.getString(index++);
				}
				field.set(po, value);
			}
		} catch (SQLException | IllegalAccessException e) {
			ExceptionHandlerServer.handle(e);
		}
		return index;
	}

	/**
	 * Binds the fields of the object that getGenericTableFields(c) names after the id column, from
	 * the index on (a boolean as Y/N); returns the index after them.
	 */
	public static int genericWriteDataFromObject(PreparedStatement stmt, Object po, int index, Class c) throws ServerArchipelException {
		try {
			for (Field field : getGenericFields(c)) {
				Object value = field.get(po);
				if (field.getType() == boolean.class) {
					// E.g. true binds "Y" and false binds "N"; every other value, null included,
					// goes to setObject as it is.
					value = Boolean.TRUE.equals(value) ? "Y" : "N";
				}
				// Binds in the same field order that genericReadDataIntoObject reads, so one
				// column list from getGenericTableFields serves both.
				stmt.setObject(index++, value);
			}
		} catch (SQLException | IllegalAccessException e) {
			ExceptionHandlerServer.handle(e);
		}
		return index;
	}

	private static ArrayList<Field> getGenericFields(Class<?> c) throws ServerArchipelException {
		ArrayList<Field> fields = GENERIC_FIELDS.get(c);
		// Once worked out, a class's list is reused for every later call, so the table's columns
		// are read only the first time.
		if (fields != null) {
			return fields;
		}
		fields = new ArrayList<>();
		String table = c.getSimpleName().toUpperCase();
		PreparedStatement stmt = null;
		try {
			// The statement is only prepared, for its metadata, and is never executed.
			stmt = Transaction.getConnection().prepareStatement("select * from " + table);
			ResultSetMetaData metaData = stmt.getMetaData();
			for (int i = 1; i <= metaData.getColumnCount(); i++) {
				String column = metaData.getColumnName(i);
				// The id column is left out because getGenericTableFields always puts it first on
				// its own.
				if (column.equalsIgnoreCase(table + "_ID")) {
					continue;
				}
				// A column with no plain field of that name, in any letter case, is skipped.
				Field field = findPlainField(c, column);
				if (field != null) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
		GENERIC_FIELDS.put(c, fields);
		return fields;
	}

	private static Field findPlainField(Class<?> c, String column) {
		for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
			for (Field field : k.getDeclaredFields()) {
				Class<?> type = field.getType();
				// Plain means primitive, String, java.sql.Date or Timestamp.
				boolean plain = type.isPrimitive() || type == String.class || type == Date.class || type == Timestamp.class;
				// The search starts at the class itself, so a field there hides a field of the
				// same name in a superclass.
				if (plain && !Modifier.isStatic(field.getModifiers()) && field.getName().equalsIgnoreCase(column)) {
					return field;
				}
			}
		}
		return null;
	}

	/**
	 * The objects of the named class whose ids the query (with the parent's id bound) gives in its
	 * second column, each loaded through the delegate of its class.
	 */
	public ArrayList loadRelatedChildren(String sql, long parentID, String childClassName) throws ServerArchipelException {
		ArrayList children = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The child class needs a public constructor that takes a long id; each child is built
			// from the id in the query's second column.
			Class<?> childClass = Class.forName(childClassName);
			stmt = Transaction.getConnection().prepareStatement(sql);
			// The parent's id is the query's only bind variable.
			stmt.setLong(1, parentID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				children.add(childClass.getConstructor(long.class).newInstance(rs.getLong(2)));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Children are loaded after the result set is closed, so each genericLoadInfo runs its own
		// statement without this query's cursor still open.
		for (Object child : children) {
			genericLoadInfo((PersistentObject) child);
		}
		return children;
	}

	/**
	 * Writes the links of a parent to its related children: addSql (parent id, child id, system user,
	 * timestamp) for each child marked 'I', removeSql (parent id, child id) for each marked 'D'.
	 */
	public void updateRelatedChildren(String addSql, String removeSql, Long parentID, ArrayList children) throws ServerArchipelException {
		// Both statements are prepared once and reused for every child.
		PreparedStatement add = null;
		PreparedStatement remove = null;
		try {
			add = Transaction.getConnection().prepareStatement(addSql);
			remove = Transaction.getConnection().prepareStatement(removeSql);
			for (Object child : children) {
				PersistentObject po = (PersistentObject) child;
				// Children with any other flag are skipped; e.g. a 'U' child changes no link.
				if (po.getDbFlag() == 'I') {
					add.setLong(1, parentID.longValue());
					add.setLong(2, po.getID());
					add.setLong(3, getSysUserID());
					add.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
					add.executeUpdate();
				} else if (po.getDbFlag() == 'D') {
					remove.setLong(1, parentID.longValue());
					remove.setLong(2, po.getID());
					remove.executeUpdate();
				}
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(add, remove);
		}
	}

	/** Deletes the rows of the table whose columns hold the values (column i = value i). */
	public void removeRecords(String table, ArrayList columns, ArrayList values) throws ServerArchipelException {
		StringBuilder sql = new StringBuilder("delete from ").append(table).append(" where ");
		for (int i = 0; i < columns.size(); i++) {
			// E.g. columns [A, B] give "delete from T where A = ? and B = ?"; values are bound in
			// the same order, so the two lists must be the same length.
			sql.append(i > 0 ? " and " : "").append(columns.get(i)).append(" = ?");
		}
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql.toString());
			for (int i = 0; i < values.size(); i++) {
				stmt.setObject(i + 1, values.get(i));
			}
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * The first column of the first row of the query (which ends in a WHERE clause) with the
	 * criteria's conditions added; null when it gives no row.
	 */
	public Object selectOneColumnGeneric(Connection con, String sql, SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The criteria are added as " and (...)", so the query's own WHERE clause must come
			// first; e.g. "select X from T where Y = 1" with criteria A = ? becomes "select X from
			// T where Y = 1 and (A = ?)".
			stmt = con.prepareStatement(where != null ? sql + " and (" + where + ")" : sql);
			if (where != null) {
				// Binding starts at index 1, so the query itself must contain no bind variables.
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			return rs.next() ? rs.getObject(1) : null;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** The delegate's table and its id column, as a delegate names them in its constructor. */
	protected String TABLENAME;
	protected String TABLENAME_ID;

	/** A subselect of the description, in the language, of the row of TABLE whose id is the column (TABLE_DESC by TABLE_ID and LANGUAGE_ID). */
	public static String getCFsDescriptionSubSelect(String idColumn, String table, String languageID) {
		// E.g. ("C.COLOR_ID", "COLOR", "2") gives "(select COLOR_DESC.DESCRIPTION from COLOR_DESC
		// where COLOR_DESC.COLOR_ID = C.COLOR_ID and COLOR_DESC.LANGUAGE_ID = 2)"; the language id
		// goes in as text, not as a bind variable.
		return "(select " + table + "_DESC.DESCRIPTION from " + table + "_DESC where " + table + "_DESC." + table + "_ID = " + idColumn
				+ " and " + table + "_DESC.LANGUAGE_ID = " + languageID + ")";
	}

	// ......................... grids that load their columns dynamically .........................

	/**
	 * The key columns that the dynamic columns of a grid need besides their own: each row lists the
	 * dynamic column indexes that need it, then the key column.
	 */
	protected Object[][] additionalColumnsByRowNum = new Object[0][];

	/** Builds the select of a grid whose columns are loaded dynamically. */
	protected final PersistenceDelegateHelper persistenceDelegateHelper = new PersistenceDelegateHelper();

	/** The SQL expression of a dynamic column; "" for a column that is not loaded dynamically. */
	public String getDBColumnNameByIndex(int index) {
		// A subclass returns an expression for each column it loads; with this default,
		// getVisibleColumns answers false for every column.
		return "";
	}

	/**
	 * The dynamic columns that the select loads: every column that has an SQL expression (the rows go
	 * to the client through a RemoteDataContainer, which hands on the columns the grid shows).
	 */
	public boolean[] getVisibleColumns(SelectionCriteria sc, int nrCols) {
		boolean[] columns = new boolean[nrCols];
		for (int i = 0; i < nrCols; i++) {
			// Visibility depends only on whether an expression exists; e.g. expressions for
			// indexes 0 and 2 out of 3 give [true, false, true].
			columns[i] = !getDBColumnNameByIndex(i).isEmpty();
		}
		return columns;
	}

	/** For each row of additionalColumnsByRowNum, whether one of its dynamic columns is loaded. */
	public boolean[] getVisibleAdditionalColumns(SelectionCriteria sc) {
		boolean[] extraColumns = new boolean[additionalColumnsByRowNum.length];
		for (int row = 0; row < additionalColumnsByRowNum.length; row++) {
			Object[] entries = additionalColumnsByRowNum[row];
			// A row's last entry is the key column, so only the entries before it are indexes;
			// maxIndex sizes the visibility array to reach the highest of them.
			int maxIndex = 0;
			for (int i = 0; i < entries.length - 1; i++) {
				maxIndex = Math.max(maxIndex, ((Integer) entries[i]).intValue());
			}
			boolean[] columns = getVisibleColumns(sc, maxIndex + 1);
			for (int i = 0; i < entries.length - 1; i++) {
				// E.g. a row {1, 3, key} is true when column 1 or column 3 has an expression.
				extraColumns[row] |= columns[((Integer) entries[i]).intValue()];
			}
		}
		return extraColumns;
	}

	/** Whether the criteria ask only for the number of rows. */
	public boolean isCountSelect(SelectionCriteria sc) {
		// Null criteria never count as a count select.
		return sc != null && sc.isCountOnly();
	}

	/** Binds the first row of a page, after the criteria's own variables, when the select pages. */
	public void doBindRowLoadVariables(PreparedStatement stmt, SelectionCriteria sc) throws SQLException {
		if (sc != null && !isCountSelect(sc) && sc.getBeginRow() > 0) {
			// The page's first row takes the index right after the criteria's own variables; e.g.
			// two of them put it at 3. A begin row of 0 binds nothing.
			stmt.setInt(sc.getNoOfConditionsUsedToBindVariables() + 1, sc.getBeginRow());
		}
	}

	/** Saves the row by its db flag: 'I' inserted, 'U' updated, 'D' removed; any other flag leaves it as it is. */
	protected void storeByFlag(T po) throws ServerArchipelException {
		// Calls the object-level create, store and remove, so their hooks and cache updates run
		// just as they do for a direct call.
		if (po.getDbFlag() == 'I') {
			create(po);
		} else if (po.getDbFlag() == 'U') {
			store(po);
		} else if (po.getDbFlag() == 'D') {
			remove(po);
		}
	}

	/** The statement of the query or update in the current transaction, its values bound in their order (a null as NULL). */
	protected static PreparedStatement prepare(String sql, Object... values) throws SQLException {
		PreparedStatement stmt = Transaction.getConnection().prepareStatement(sql);
		for (int i = 0; i < values.length; i++) {
			if (values[i] == null) {
				// A null is bound as a NUMERIC NULL, whatever the column's type.
				stmt.setNull(i + 1, Types.NUMERIC);
			} else {
				stmt.setObject(i + 1, values[i]);
			}
		}
		return stmt;
	}

	/** The rows of the query, each as the values of its columns, the values bound in their order (a null as NULL). */
	public static ArrayList<Object[]> queryRows(String sql, Object... values) throws ServerArchipelException {
		return queryObjects(sql, rs -> {
			// Each row becomes an array in column order; e.g. "select A, B" gives two-element
			// arrays.
			Object[] row = new Object[rs.getMetaData().getColumnCount()];
			for (int i = 0; i < row.length; i++) {
				row[i] = rs.getObject(i + 1);
			}
			return row;
		}, values);
	}

	/** The first column of the first row of the query; null when it gives no row. */
	protected Object selectValue(String sql, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = prepare(sql, values);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getObject(1) : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** The first column of the first row of the query as a number; the default when it gives no row or NULL. */
	protected long selectLong(String sql, long defaultValue, Object... values) throws ServerArchipelException {
		Object value = selectValue(sql, values);
		// A first column that is not a number, such as a string, also yields the default.
		return value instanceof Number ? ((Number) value).longValue() : defaultValue;
	}

	/** The first column of each row of the query. */
	protected ArrayList<Object> selectColumn(String sql, Object... values) throws ServerArchipelException {
		return queryObjects(sql, rs -> rs.getObject(1), values);
	}

	/** Reads the current row of a result into a new object. */
	protected interface RowReader<R> {
		R read(ResultSet rs) throws SQLException;
	}

	/** The objects of the rows of the select (without a where clause) that meet the criteria, in the order given. */
	protected <R> ArrayList<R> selectObjects(String select, SelectionCriteria sc, String orderBy, RowReader<R> reader) throws ServerArchipelException {
		// Here orderBy is a column name and " order by " is added in front of it, whereas the full
		// form takes the clause whole.
		return selectObjects(select, null, sc, " order by " + orderBy, reader);
	}

	/**
	 * The objects of the rows of the select (without a where clause) that meet the condition, if any, and the criteria,
	 * with the order clause given (or none); the condition's values are bound first, then the criteria's.
	 */
	protected <R> ArrayList<R> selectObjects(String select, String condition, SelectionCriteria sc, String order, RowReader<R> reader, Object... values)
			throws ServerArchipelException {
		ArrayList<R> objects = new ArrayList<R>();
		String where = getSQLWhere(sc);
		// The criteria's conditions are put in parentheses, so an OR among them cannot escape the
		// condition; e.g. "A = ?" with "B = ? OR C = ?" gives "A = ? and (B = ? OR C = ?)".
		if (condition != null) {
			where = where == null ? condition : condition + " and (" + where + ")";
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The order text is appended as it is, so it must begin with a space or be empty.
			stmt = prepare(select + (where == null ? "" : " where " + where) + order, values);
			if (sc != null && sc.getNoConditions() > 0) {
				// The condition's values take indexes 1 to values.length, and the criteria's
				// follow; e.g. two values put the first criteria value at 3.
				doBindVariables(values.length + 1, stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				objects.add(reader.read(rs));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return objects;
	}

	/** The objects of the rows of the query, its values bound in their order (a null as NULL). */
	protected static <R> ArrayList<R> queryObjects(String sql, RowReader<R> reader, Object... values) throws ServerArchipelException {
		ArrayList<R> objects = new ArrayList<R>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = prepare(sql, values);
			rs = stmt.executeQuery();
			while (rs.next()) {
				objects.add(reader.read(rs));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return objects;
	}

	/** The texts per language (LANGUAGE_ID, DESCRIPTION) of the owner's row in the description table, as read from the database. */
	protected static ArrayList<DescriptionObject> loadDescriptions(String descriptionTable, String ownerColumn, long ownerID) throws ServerArchipelException {
		// Each text comes back with db flag 'X' and a Language built from its id, in language-id
		// order.
		return queryObjects("select LANGUAGE_ID, DESCRIPTION from " + descriptionTable + " where " + ownerColumn + " = ? order by LANGUAGE_ID",
				rs -> new DescriptionObject('X', new Language(rs.getLong(1)), rs.getString(2)), ownerID);
	}

	/**
	 * Inserts the owner's new texts ('I') and updates its changed ones ('U') in the description table, by language; with
	 * ownID a new row takes its own <TABLE>_ID from the table's sequence.
	 */
	protected void storeDescriptions(String descriptionTable, String ownerColumn, long ownerID, ArrayList<?> descriptions, boolean ownID)
			throws ServerArchipelException, SQLException {
		if (descriptions == null) {
			return;
		}
		for (Object o : descriptions) {
			DescriptionObject d = (DescriptionObject) o;
			// A text with no language, or with a flag other than 'I' or 'U', is skipped; a 'D'
			// text is not deleted here.
			if (d.getLanguage() == null || (d.getDbFlag() != 'I' && d.getDbFlag() != 'U')) {
				continue;
			}
			// An update is tried first and an insert follows only when it changed no row. So an
			// 'I' text whose language already has a row updates that row, and a 'U' text with no
			// row yet is inserted.
			if (update("update " + descriptionTable + " set DESCRIPTION = ? where " + ownerColumn + " = ? and LANGUAGE_ID = ?", d.getDescription(), ownerID,
					d.getLanguage().getID()) > 0) {
				continue;
			}
			if (ownID) {
				// With ownID, the row's key comes from the table's sequence; e.g. COLOR_DESC takes
				// the next COLOR_DESC_SEQ value into COLOR_DESC_ID.
				update("insert into " + descriptionTable + " (" + descriptionTable + "_ID, " + ownerColumn + ", LANGUAGE_ID, DESCRIPTION) values (?, ?, ?, ?)",
						getTableNextID(Transaction.getConnection(), descriptionTable), ownerID, d.getLanguage().getID(), d.getDescription());
			} else {
				update("insert into " + descriptionTable + " (" + ownerColumn + ", LANGUAGE_ID, DESCRIPTION) values (?, ?, ?)", ownerID, d.getLanguage().getID(),
						d.getDescription());
			}
		}
	}

	/**
	 * Writes the values, in their order, as the owner's rows of the table (owner column, SEQUENCENUMBER from 1, the value
	 * column) in place of those it had.
	 */
	protected void storeOrderedValues(String table, String ownerColumn, String valueColumn, long ownerID, List<?> values) throws ServerArchipelException {
		// Deleting first and then inserting makes the stored rows exactly the list; an empty list
		// leaves the owner with no rows.
		update("delete from " + table + " where " + ownerColumn + " = ?", ownerID);
		int sequenceNumber = 0;
		for (Object value : values) {
			// E.g. values [x, y] give rows with SEQUENCENUMBER 1 and 2.
			update("insert into " + table + " (" + ownerColumn + ", SEQUENCENUMBER, " + valueColumn + ", SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?)", ownerID,
					++sequenceNumber, value, getSysUserID(), new Timestamp(System.currentTimeMillis()));
		}
	}

	/** Runs the update; returns the number of rows it changed. */
	protected int update(String sql, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = prepare(sql, values);
			return stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(stmt);
		}
	}
}
