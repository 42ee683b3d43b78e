/*
 * Holds one open JDBC connection plus per-transaction state: an objects cache, the classes whose
 * loaded objects are kept, and actions to run at the end. Each thread keeps its own stack of
 * transactions in a thread-local deque. push makes a transaction current, the static helpers act
 * on whichever one is on top, and pop runs its end actions. getConnection, commit, rollback and
 * startCaching need a pushed transaction and throw IllegalStateException on an empty stack.
 */
package obvatia.dal;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import obvatia.cache.CacheManager;
import obvatia.exceptions.ServerArchipelException;

/**
 * One database transaction: a connection of the TransactionManager, taken for a session (or for the
 * server) by one method of a bean. The transactions of a thread form a stack
 * (AppServer.startNestedTransaction / endNestedTransaction); the static methods work on its top.
 */
public class Transaction {

	/**
	 * Shared by all threads, so ids are unique within a run; the first transaction gets 1.
	 */
	private static final AtomicLong NEXT_ID = new AtomicLong(1);
	/**
	 * Each thread gets its own empty deque, and push, peek and poll all work on its head, so the
	 * head is the innermost transaction.
	 */
	private static final ThreadLocal<Deque<Transaction>> CURRENT = ThreadLocal.withInitial(ArrayDeque::new);

	private final long uniqueID = NEXT_ID.getAndIncrement();
	private final Connection connection;
	private final TransactionManager manager;
	private final Object owner;
	private final String className;
	private final String methodName;
	private final CacheManager cacheManager = new CacheManager();
	private final Set<Class<?>> cachedClasses = new HashSet<Class<?>>();
	private final List<Runnable> endActions = new ArrayList<Runnable>();

	Transaction(TransactionManager manager, Connection connection, Object owner, String className, String methodName) {
		this.manager = manager;
		this.connection = connection;
		this.owner = owner;
		this.className = className;
		this.methodName = methodName;
	}

	public long getUniqueID() {
		return uniqueID;
	}

	/** The session that the transaction was taken for; null for a server transaction. */
	public Object getOwner() {
		return owner;
	}

	public String getClassName() {
		return className;
	}

	public String getMethodName() {
		return methodName;
	}

	public CacheManager getCacheManager() {
		return cacheManager;
	}

	public Connection getTransactionConnection() {
		return connection;
	}

	TransactionManager getManager() {
		return manager;
	}

	// ..................... the thread's transactions .....................

	public static void push(Transaction transaction) {
		CURRENT.get().push(transaction);
	}

	/** Ends the thread's current transaction: what was to happen at its end (onEnd) happens now. */
	public static Transaction pop() {
		// poll returns null on an empty stack, so popping with nothing open returns null and runs
		// nothing.
		Transaction transaction = CURRENT.get().poll();
		if (transaction != null) {
			for (Runnable action : transaction.endActions) {
				action.run();
			}
			// Cleared so the actions cannot run a second time for this transaction.
			transaction.endActions.clear();
		}
		return transaction;
	}

	/** Lets the action happen when the thread's current transaction ends; nothing when no transaction is open. */
	public static void onEnd(Runnable action) {
		Transaction transaction = current();
		if (transaction != null) {
			// Only the innermost transaction gets the action; an enclosing one is not affected.
			transaction.endActions.add(action);
		}
	}

	public static Transaction current() {
		return CURRENT.get().peek();
	}

	/**
	 * The nesting depth: 0 when none is open, 2 after two pushes.
	 */
	public static int count() {
		return CURRENT.get().size();
	}

	private static Transaction currentOrFail() {
		Transaction transaction = current();
		if (transaction == null) {
			throw new IllegalStateException("No transaction is open in this thread");
		}
		return transaction;
	}

	public static Connection getConnection() {
		return currentOrFail().connection;
	}

	public static void commit() throws ServerArchipelException {
		try {
			currentOrFail().connection.commit();
		} catch (SQLException e) {
			// The SQL error is rethrown as the application's checked exception, keeping its
			// message and text.
			throw new ServerArchipelException(e.getMessage(), e.toString());
		}
	}

	public static void rollback() throws ServerArchipelException {
		Transaction transaction = currentOrFail();
		try {
			transaction.connection.rollback();
		} catch (SQLException e) {
			throw new ServerArchipelException(e.getMessage(), e.toString());
		}
		// Objects cached during the transaction may hold rolled-back data, so the cache is
		// emptied, but only when the rollback itself succeeded.
		transaction.cacheManager.getCache(CacheManager.OBJECTS_CACHE).clear();
	}

	/** Keeps the objects of these classes (and their subclasses), once loaded, for the rest of the transaction. */
	public static void startCaching(Class<?>[] classes) {
		for (Class<?> c : classes) {
			// The transaction is looked up per element, so an empty array never fails even with no
			// open transaction; the set makes repeated classes harmless.
			currentOrFail().cachedClasses.add(c);
		}
	}

	public static boolean isCaching() {
		Transaction transaction = current();
		return transaction != null && !transaction.cachedClasses.isEmpty();
	}

	public static boolean isCaching(Class<?> objectClass) {
		Transaction transaction = current();
		if (transaction != null) {
			for (Class<?> c : transaction.cachedClasses) {
				// A registered superclass matches its subclasses: after startCaching with class A,
				// a subclass B of A is cached too, but not the reverse.
				if (c.isAssignableFrom(objectClass)) {
					return true;
				}
			}
		}
		return false;
	}
}
