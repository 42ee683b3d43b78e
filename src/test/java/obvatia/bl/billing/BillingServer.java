package obvatia.bl.billing;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.Callable;

import obvatia.TestServer;
import obvatia.dal.TransactionManager;

/** The billing tests' server: a session of the tests' one server (TestServer), and a call in one transaction of it. */
class BillingServer {

	/** Opens a session of the tests' one server on the named database. */
	static void start(String database) throws Exception {
		TestServer.openSession(database);
	}

	static void end() {
		TestServer.endSession();
	}

	static <T> T inTransaction(String caller, Callable<T> call) throws Exception {
		return TestServer.inTransaction(caller, call);
	}

	/** The first column of the first row that the query gives, as text; null when it gives none. */
	static String value(String sql) throws Exception {
		try (Connection con = TransactionManager.getDataSource().getConnection(); Statement stmt = con.createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}
}
