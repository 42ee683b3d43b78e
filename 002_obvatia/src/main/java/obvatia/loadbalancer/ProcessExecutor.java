/*
 * Wraps TaskScheduledProcess.run with bookkeeping. Before the run the process is registered with
 * the optional IUpdateFailoverProcess. After it, whatever the outcome, the end is stamped and the
 * registration removed. Other threads turn that stamp into a PlantProcessStatus.
 */
package obvatia.loadbalancer;

import java.sql.Timestamp;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.session.TaskScheduledProcess;

/**
 * Runs one plant process that the load balancer started on this server, and reports it in the heartbeat:
 * while it runs, as alive now; once ended, at the time it ended. While it runs, its failover record
 * (FAILOVERPROCESS) names this server.
 */
public class ProcessExecutor extends TaskScheduledProcess {

	private final Timestamp startedTime;
	/**
	 * Volatile because run writes it on the executing thread while getPlantProcessStatus reads it
	 * from others.
	 */
	private volatile Timestamp endedTime;
	private IUpdateFailoverProcess updateFailoverProcess;

	public ProcessExecutor(ILoadBalancerSlave loadBalancer, Timestamp startedTime, IPlantProcess pp) {
		this(loadBalancer, startedTime, pp, null, null);
	}

	public ProcessExecutor(ILoadBalancerSlave loadBalancer, Timestamp startedTime, IPlantProcess pp, String reference, String comment) {
		// The cast needs pp to be a PlantProcess at runtime; any other IPlantProcess fails here
		// with a ClassCastException.
		super((PlantProcess) pp, loadBalancer, reference, comment);
		this.startedTime = startedTime;
	}

	/** Who keeps the failover record of the process while it runs (none: no record). */
	public void setUpdateFailoverProcess(IUpdateFailoverProcess updateFailoverProcess) {
		this.updateFailoverProcess = updateFailoverProcess;
	}

	@Override
	public void run() {
		if (updateFailoverProcess != null) {
			updateFailoverProcess.addService(getPlantProcess());
		}
		try {
			super.run();
		} finally {
			// Done in finally, so a run that throws still gets an end time and still drops its
			// failover registration.
			endedTime = new Timestamp(System.currentTimeMillis());
			if (updateFailoverProcess != null) {
				updateFailoverProcess.removeService(getPlantProcess());
			}
		}
	}

	public Timestamp getStartedTime() {
		return startedTime;
	}

	public PlantProcessStatus getPlantProcessStatus() {
		Timestamp lastUpdated = endedTime != null ? endedTime : new Timestamp(System.currentTimeMillis());
		return new PlantProcessStatus(getPlantProcess(), lastUpdated);
	}

	/**
	 * Aborts the transaction of the running process.
	 */
	public void kill() {
		killExecution();
	}
}
