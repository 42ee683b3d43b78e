package obvatia.loadbalancer;

import java.sql.Timestamp;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.session.TaskScheduledProcess;

/**
 * Runs one plant process that the load balancer started on this server, and reports it in the heartbeat:
 * while it runs, as alive now; once ended, at the time it ended.
 */
public class ProcessExecutor extends TaskScheduledProcess {

	private final Timestamp startedTime;
	private volatile Timestamp endedTime;

	public ProcessExecutor(ILoadBalancerSlave loadBalancer, Timestamp startedTime, IPlantProcess pp) {
		super((PlantProcess) pp, loadBalancer, null, null);
		this.startedTime = startedTime;
	}

	@Override
	public void run() {
		try {
			super.run();
		} finally {
			endedTime = new Timestamp(System.currentTimeMillis());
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
