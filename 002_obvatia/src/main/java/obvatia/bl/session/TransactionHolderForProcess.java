/*
 * Ties a plant process run to a transaction that another thread can reach. runProcessWithinTrans
 * creates the history row, takes a transaction for the current session, publishes it in the
 * volatile field and makes it the nested transaction before running, then commits or rolls back.
 * abortTransaction reads that field and rolls back and closes the connection directly. The aborted
 * flag keeps the run from rolling back a connection that is already closed. Prototype scope makes
 * each bean lookup a new holder, because the fields track only one run.
 */
package obvatia.bl.session;

import java.sql.Connection;
import java.sql.SQLException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.applicationaccess.ApplicationAccessService;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.PlantProcessHistory;
import obvatia.bl.loadbalancer.LoadBalancerMgr;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;

/**
 * Runs one scheduled process in a transaction of the current session that it holds, so that the
 * process can be aborted from another thread (killExecution): the transaction is then rolled back and
 * its connection closed, and the process fails at its next database call.
 */
@Service
@Scope("prototype")
public class TransactionHolderForProcess {

	private ApplicationAccessService applicationAccessService;

	private volatile Transaction transaction;
	private volatile boolean aborted;

	/**
	 * Runs the plant process (ApplicationAccessService.runProcessWithinTrans) and commits what it did; the run
	 * is recorded in the process history (PLANTPROCESSHISTORY) with its start, its end and the status it ended with
	 * (the process's, or 3 when it failed).
	 */
	public long runProcessWithinTrans(PlantProcess plantProcess, boolean rescheduleProcess, String reference, String comment) throws Exception {
		LoadBalancerMgr loadBalancerMgr = Main.getBean(LoadBalancerMgr.class);
		PlantProcessHistory history = loadBalancerMgr.createPlantProcessHistory(plantProcess, rescheduleProcess);
		Transaction t = TransactionManager.getInstance().getTransaction(AppServer.getCurrentSession(), "TransactionHolderForProcess",
				"runProcessWithinTrans");
		// Reset before the transaction is published, so an abort left over from an earlier run on
		// this holder cannot suppress this run's rollback.
		aborted = false;
		transaction = t;
		AppServer.startNestedTransaction(t);
		try {
			long absLogProcessJobID = applicationAccessService.runProcessWithinTrans(plantProcess, rescheduleProcess, reference, comment);
			Transaction.commit();
			history.setStatus(plantProcess.getStatus());
			return absLogProcessJobID;
		} catch (Exception e) {
			history.setStatus(3);
			if (!aborted) {
				Transaction.rollback();
			}
			throw e;
		} finally {
			// The field is cleared before the transaction is released, so an abortTransaction
			// after this point finds null and does nothing.
			AppServer.endNestedTransaction();
			transaction = null;
			TransactionManager.getInstance().releaseTransaction(t);
			// Runs in finally, so the history row is updated after a commit, a failure and an
			// abort alike.
			loadBalancerMgr.updatePlantProcessHistory(history);
		}
	}

	/** Aborts the running process: its transaction is rolled back and its connection closed. */
	public void abortTransaction() {
		Transaction t = transaction;
		if (t != null) {
			aborted = true;
			Connection con = t.getTransactionConnection();
			try {
				con.rollback();
				con.close();
			} catch (SQLException e) {
				throw new IllegalStateException("Cannot abort the process transaction", e);
			}
		}
	}
}
