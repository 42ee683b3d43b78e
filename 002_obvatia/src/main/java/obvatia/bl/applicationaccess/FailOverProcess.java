/*
 * Persistent link between a process and the application server holding it, which the load balancer
 * sees as an IPlantProcess; it stores that pair and nothing more.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.loadbalancer.IPlantProcess;

import java.io.Serializable;

/**
 * A plant process (same id) that an application server is running, so that another can take it over.
 */
public class FailOverProcess extends PersistentObject implements Serializable, IPlantProcess {

	private static final long serialVersionUID = 1L;

	/**
	 * Both references stay null until set, and nothing here checks them against each other.
	 */
	private Process process;
	private ApplicationServer applicationServer;

	public FailOverProcess() {
	}

	public FailOverProcess(long id) {
		setID(id);
	}

	public Process getProcess() {
		return process;
	}

	public void setProcess(Process process) {
		this.process = process;
	}

	public ApplicationServer getApplicationServer() {
		return applicationServer;
	}

	public void setApplicationServer(ApplicationServer applicationServer) {
		this.applicationServer = applicationServer;
	}
}
