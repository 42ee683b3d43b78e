package obvatia.bl.billing;

import java.util.concurrent.Callable;

import obvatia.TestServer;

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
}
