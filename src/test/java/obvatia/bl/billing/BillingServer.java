package obvatia.bl.billing;

import java.util.concurrent.Callable;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;

/**
 * Test fixture of the billing tests: the server's context as Main builds it on an in-memory H2, a
 * logged-in session, and a call run in one transaction of that session, as the billing manager's
 * calls run.
 */
class BillingServer {

	static void start(String database) throws Exception {
		Main.startLog(System.getProperty("java.io.tmpdir") + "/obvatia-test-logs");
		Main.createContext("jdbc:h2:mem:" + database + ";MODE=Oracle;DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE", "sa", "");
		AppServer.startNestedSession(AppServer.getInstance().openSession());
		Main.getBean(ApplicationAccessMgr.class).login("admin", "admin");
	}

	static void end() {
		AppServer.endNestedSession();
	}

	/** Runs the call in a transaction of the session, committed when the call returns. */
	static <T> T inTransaction(String caller, Callable<T> call) throws Exception {
		Transaction trans = TransactionManager.getInstance().getTransaction(AppServer.getCurrentSession(), caller, "call");
		try {
			AppServer.startNestedTransaction(trans);
			T result = call.call();
			Transaction.commit();
			return result;
		} finally {
			AppServer.endNestedTransaction();
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}
}
