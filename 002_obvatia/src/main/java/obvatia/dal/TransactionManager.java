/*
 * Keeps one manager per name, created lazily, and all managers draw connections from a single
 * static DataSource that must be set before any transaction is taken. Each getTransaction call
 * opens a fresh connection with auto-commit off and wraps it in a Transaction. releaseTransaction
 * rolls back whatever is uncommitted and closes the connection. SQL errors are rethrown as
 * ServerArchipelException.
 */
package obvatia.dal;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import obvatia.exceptions.ServerArchipelException;

/**
 * Hands out the transactions of the server: each is a connection of the database (auto-commit off)
 * until it is released. Named managers (e.g. "BATCH") take their connections from the same database.
 */
public class TransactionManager {

	public static final String DEFAULT = "DEFAULT";

	/**
	 * The registry and the data source are read and written only inside synchronized static
	 * methods.
	 */
	private static final Map<String, TransactionManager> MANAGERS = new HashMap<String, TransactionManager>();
	private static DataSource dataSource;

	private final String name;

	private TransactionManager(String name) {
		this.name = name;
	}

	/** Sets the database that every manager takes its connections from (Main does this at the start). */
	public static synchronized void setDataSource(DataSource ds) {
		dataSource = ds;
	}

	public static synchronized DataSource getDataSource() {
		return dataSource;
	}

	public static TransactionManager getInstance() {
		return getInstance(DEFAULT);
	}

	public static synchronized TransactionManager getInstance(String name) {
		TransactionManager manager = MANAGERS.get(name);
		// A name seen for the first time gets a new manager; later calls with that name return the
		// same one.
		if (manager == null) {
			manager = new TransactionManager(name);
			MANAGERS.put(name, manager);
		}
		return manager;
	}

	public String getName() {
		return name;
	}

	/** A new transaction for the session, taken by className.methodName. */
	public Transaction getTransaction(Object session, String className, String methodName) throws ServerArchipelException {
		// Every call opens its own connection, which stays open until releaseTransaction is called
		// for it.
		return new Transaction(this, openConnection(), session, className, methodName);
	}

	/** A new transaction of the server itself (no session). */
	public Transaction getServerTransaction(String className, String methodName) throws ServerArchipelException {
		return new Transaction(this, openConnection(), null, className, methodName);
	}

	/** Ends the transaction: what it did not commit is rolled back, and its connection is closed. */
	public void releaseTransaction(Transaction transaction) throws ServerArchipelException {
		Connection con = transaction.getTransactionConnection();
		try {
			// An already closed connection is skipped, so releasing twice does nothing.
			if (!con.isClosed()) {
				try {
					con.rollback();
				} finally {
					// Close runs in finally, so the connection is closed even when the rollback
					// fails.
					con.close();
				}
			}
		} catch (SQLException e) {
			throw new ServerArchipelException(e.getMessage(), e.toString());
		}
	}

	private Connection openConnection() throws ServerArchipelException {
		DataSource ds = getDataSource();
		if (ds == null) {
			// Fails before any connection is requested when no data source has been set.
			throw new ServerArchipelException("The database is not opened");
		}
		try {
			Connection con = ds.getConnection();
			// With auto-commit off, nothing is kept until Transaction.commit, and release discards
			// the rest.
			con.setAutoCommit(false);
			return con;
		} catch (SQLException e) {
			throw new ServerArchipelException(e.getMessage(), e.toString());
		}
	}
}
