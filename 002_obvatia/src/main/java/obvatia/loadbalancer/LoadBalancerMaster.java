/*
 * Master-side load balancer that runs beside this server's own slave and hands local work to it.
 * startService writes the master record and starts three threads; stopService stops and joins them
 * before deleting that record. A scheduler pass holds schedulerMonitor throughout, so
 * maintainPlantProcessList and stopService block until the scheduler waits. Heartbeats, monitored
 * processes and live servers are shared between threads through concurrent maps and a volatile
 * list that is only ever replaced whole.
 */
package obvatia.loadbalancer;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.AppServerClusterContent;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.FailOverProcess;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.loadbalancer.LoadBalancerMgr;
import obvatia.bl.session.IAppServer;
import obvatia.bl.session.TaskScheduledProcess;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.AbsThreadFactory;

/**
 * The master of a cluster, started by this server's slave when it becomes master (LoadBalancerSlave.becomeMaster).
 * It records this server as the cluster's master (FAILOVERMASTER, APPSERVERCLUSTER) and keeps that record fresh
 * while it collects the heartbeats of the cluster's servers (UpdateFailoverMaster); it starts the cluster's
 * plant processes when they are due, handing each in turn to a live server's slave under the new scheduling
 * mechanism (running it here under the old one); and it watches the processes that run
 * (MonitorSlaveForProcessExecution), so that one whose server stopped reporting it is killed and started again.
 * A process handed to this server runs on its slave.
 */
public class LoadBalancerMaster extends LoadBalancerSlave implements IMasterAppServer {

	/** Pause of the scheduler between two looks at the cluster's plant processes (setting loadbalancer.interval, ms). */
	public static final long SCHEDULER_INTERVAL = Long.getLong("loadbalancer.interval", 30000L);

	/**
	 * This server's own slave: processes handed to this server run on it, and the heartbeat, kill
	 * and kill-all calls go straight to it.
	 */
	private final LoadBalancerSlave slave;

	/**
	 * Latest heartbeat per server id, as given to updateHeartBeat; this server's own heartbeat is
	 * read from the slave, not from here.
	 */
	private final Map<Long, IHeartBeat> heartBeats = new ConcurrentHashMap<Long, IHeartBeat>();
	/**
	 * Keys are FailOverProcess objects, so addProcessForMonitoring drops other objects with the
	 * same id itself to keep one entry per process.
	 */
	private final Map<FailOverProcess, LoadBalancerTimestampObject> runningProcesses = new ConcurrentHashMap<FailOverProcess, LoadBalancerTimestampObject>();
	/**
	 * Swapped whole by updateListOfAvailableServersInCluster, so a reader sees either the old list
	 * or the new one, never a half-changed list.
	 */
	private volatile ArrayList<AppServerClusterContent> availableServers = new ArrayList<AppServerClusterContent>();
	/** The scheduled time at which each plant process was last started by the scheduler. */
	private final Map<Long, Timestamp> started = new ConcurrentHashMap<Long, Timestamp>();
	/**
	 * Index of the server that was last handed a process; it is read and changed only inside the
	 * synchronized nextAvailableServer.
	 */
	private int nextServer;

	/**
	 * The scheduler holds this monitor for its whole loop and releases it only in wait; a notify
	 * on it wakes the scheduler early.
	 */
	private final Object schedulerMonitor = new Object();
	/**
	 * Volatile, so a scheduler in the middle of a pass sees a stop between two processes, before
	 * stopService can take the monitor.
	 */
	private volatile boolean stopped;
	/**
	 * Read and written only under schedulerMonitor; each pass clears it first.
	 */
	private boolean refreshPlantProcessList;
	private Thread schedulerThread;
	private UpdateFailoverMaster updateFailoverMaster;
	private Thread updateFailoverMasterThread;
	private MonitorSlaveForProcessExecution monitorSlaveForProcessExecution;
	private Thread monitorSlaveForProcessExecutionThread;

	/**
	 * The ids are copied once, so the master keeps the ones the slave has at this moment.
	 */
	public LoadBalancerMaster(LoadBalancerSlave slave) {
		this.slave = slave;
		this.appServerClusterId = slave.getAppServerClusterId();
		this.actualApplicationServerId = slave.getActualApplicationServerId();
	}

	private LoadBalancerMgr getLoadBalancerMgr() {
		return Main.getBean(LoadBalancerMgr.class);
	}

	@Override
	public boolean isMaster() {
		return true;
	}

	@Override
	public void startService() {
		log("Server " + actualApplicationServerId + " is the master of cluster " + appServerClusterId);
		try {
			// A failure to write the master record is only logged, and the threads still start.
			getLoadBalancerMgr().initializeFailoverMaster(actualApplicationServerId, appServerClusterId, this);
		} catch (ServerArchipelException e) {
			log(e, "The failover record of the master cannot be written");
		}
		AbsThreadFactory threads = AbsThreadFactory.getInstance();
		updateFailoverMaster = new UpdateFailoverMaster(this);
		updateFailoverMasterThread = threads.newThread(updateFailoverMaster, "LoadBalancer-Master-UpdateFailoverMaster-Cluster: " + appServerClusterId);
		updateFailoverMasterThread.start();
		monitorSlaveForProcessExecution = new MonitorSlaveForProcessExecution(this);
		monitorSlaveForProcessExecutionThread = threads.newThread(monitorSlaveForProcessExecution,
				"LoadBalancer-Master-MonitorSlaves-Cluster: " + appServerClusterId);
		monitorSlaveForProcessExecutionThread.start();
		schedulerThread = threads.newThread(this::schedule, "LoadBalancer-Master-Scheduler-Cluster: " + appServerClusterId);
		schedulerThread.start();
	}

	@Override
	public void stopService() {
		// Set before the monitor is taken, because a running pass holds the monitor and would
		// otherwise finish its whole list first.
		stopped = true;
		synchronized (schedulerMonitor) {
			schedulerMonitor.notifyAll();
		}
		// a master stopped while it starts has not made all its threads yet
		if (updateFailoverMaster != null) {
			updateFailoverMaster.stop();
		}
		if (monitorSlaveForProcessExecution != null) {
			monitorSlaveForProcessExecution.stop();
		}
		// All three threads are joined before the master record is deleted, so none of them still
		// works for the cluster when the record goes. A thread that never ends blocks this call.
		join(schedulerThread);
		join(updateFailoverMasterThread);
		join(monitorSlaveForProcessExecutionThread);
		getLoadBalancerMgr().deleteFailOverMasterRecordForCurrentCluster(actualApplicationServerId, this);
	}

	private void join(Thread thread) {
		if (thread == null) {
			return;
		}
		try {
			thread.join();
		} catch (InterruptedException e) {
			// Restoring the interrupt makes any later join in stopService throw at once, so it
			// returns without waiting.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Starts each active plant process of the cluster whose scheduled time has come and that does not run,
	 * once for each scheduled time; looks again after SCHEDULER_INTERVAL, or at once when the list is to be
	 * refreshed.
	 */
	private void schedule() {
		synchronized (schedulerMonitor) {
			while (!stopped) {
				refreshPlantProcessList = false;
				ArrayList<PlantProcess> processes = getLoadBalancerMgr().getClusterPlantProcesses(appServerClusterId, this);
				long now = System.currentTimeMillis();
				for (Iterator<PlantProcess> it = processes.iterator(); !stopped && it.hasNext();) {
					PlantProcess pp = it.next();
					Timestamp due = pp.getScheduledDateTime();
					// A process is skipped when its status is 1, it has no scheduled time, the
					// time is still ahead, or started already holds that time. For example, due
					// 10:00 with now 10:00:05 starts it and records 10:00. Later passes skip it
					// while its time stays 10:00, and a new time of 11:00 starts it once more.
					if (pp.getStatus() == 1 || due == null || due.getTime() > now || due.equals(started.get(pp.getID()))) {
						continue;
					}
					// The time is recorded before the start thread is made, so the next pass does
					// not start the process again while it is still starting.
					started.put(pp.getID(), due);
					// Each start gets its own thread, so a slow start does not hold up the pass or
					// the monitor.
					AbsThreadFactory.getInstance().newThread(new TaskScheduledProcess(pp, this, null, null),
							"LoadBalancer-Master-TaskScheduledProcess " + pp.getID()).start();
				}
				if (!stopped && !refreshPlantProcessList) {
					try {
						// wait releases the monitor, which is what lets maintainPlantProcessList
						// and stopService get in and notify.
						schedulerMonitor.wait(SCHEDULER_INTERVAL);
					} catch (InterruptedException e) {
						// An interrupt ends the scheduler, and nothing in this class restarts it.
						return;
					}
				}
			}
		}
	}

	@Override
	public void maintainPlantProcessList() {
		synchronized (schedulerMonitor) {
			// This blocks while a scheduler pass runs; the notify then cuts the wait short, so the
			// next pass starts at once.
			refreshPlantProcessList = true;
			schedulerMonitor.notifyAll();
		}
	}

	/**
	 * Hands the plant process to the next live server of the cluster (this one when it is the next, or when
	 * no other answers) and watches it while it runs.
	 */
	@Override
	public IHeartBeat startProcess(Timestamp startedTime, IPlantProcess pp, boolean startedFromClient) throws ServerArchipelException {
		// Any IPlantProcess that is not a PlantProcess is loaded again by id, so the full record
		// can be sent on.
		PlantProcess plantProcess = pp instanceof PlantProcess ? (PlantProcess) pp : getLoadBalancerMgr().loadPlantProcess(pp.getID());
		AppServerClusterContent server = nextAvailableServer();
		// With no live server known, this server's own id is used, which sends the process
		// straight to the slave.
		ApplicationServer applicationServer = new ApplicationServer(server != null ? server.getID() : actualApplicationServerId);
		IHeartBeat heartBeat = null;
		if (applicationServer.getID() != actualApplicationServerId) {
			applicationServer.setServerName(server.getServerName());
			applicationServer.setServerPort(server.getServerPort());
			IAppServer remote = getRemoteApplicationServerInstanceUsingBridgeAndAnonymousInvoker(applicationServer);
			try {
				// A missing bridge, a failed call or a null heartbeat all leave heartBeat null,
				// and then this server runs the process itself.
				heartBeat = remote != null ? remote.startProcess(startedTime, plantProcess, startedFromClient) : null;
			} catch (Exception e) {
				log(e, "Process " + plantProcess.getID() + " cannot be started on " + applicationServer.getServerName() + ":"
						+ applicationServer.getServerPort());
			}
		}
		if (heartBeat == null) {
			// The record then names this server, so monitoring follows the server that really runs
			// the process.
			applicationServer = new ApplicationServer(actualApplicationServerId);
			// A ServerArchipelException from the slave leaves this method before the process is
			// added for monitoring.
			heartBeat = slave.startProcess(startedTime, plantProcess, startedFromClient);
		}
		FailOverProcess failOverProcess = new FailOverProcess(plantProcess.getID());
		failOverProcess.setProcess(plantProcess.getProcess());
		failOverProcess.setApplicationServer(applicationServer);
		addProcessForMonitoring(failOverProcess, new LoadBalancerTimestampObject(startedTime, false));
		return heartBeat;
	}

	private synchronized AppServerClusterContent nextAvailableServer() {
		ArrayList<AppServerClusterContent> servers = availableServers;
		if (servers.isEmpty()) {
			return null;
		}
		// With three servers and nextServer at 0, the calls return indexes 1, 2, then 0. The
		// modulo keeps the index valid when the list shrinks: 2 becomes (2 + 1) % 2 = 1.
		nextServer = (nextServer + 1) % servers.size();
		return servers.get(nextServer);
	}

	@Override
	public IHeartBeat fillHeartBeat(IApplicationServer applicationServer) {
		return slave.fillHeartBeat(applicationServer);
	}

	@Override
	public IHeartBeat getSlaveHeartBeat(IHeartBeat masterHeartBeat) {
		return slave.getSlaveHeartBeat(masterHeartBeat);
	}

	@Override
	public IHeartBeat killProcess(long plantProcessId) {
		return slave.killProcess(plantProcessId);
	}

	@Override
	public void killAllRunningProcesses() {
		slave.killAllRunningProcesses();
	}

	@Override
	public IHeartBeat retrieveSlaveHeartBeat(IHeartBeat masterHeartBeat, AppServerClusterContent appServerClusterContent) {
		ApplicationServer applicationServer = new ApplicationServer(appServerClusterContent.getID());
		applicationServer.setServerName(appServerClusterContent.getServerName());
		applicationServer.setServerPort(appServerClusterContent.getServerPort());
		IAppServer remote = getRemoteApplicationServerInstanceUsingBridgeAndAnonymousInvoker(applicationServer);
		// Null here, or from a failed call below, means no heartbeat; the failure is logged, not
		// thrown.
		if (remote == null) {
			return null;
		}
		try {
			return remote.getSlaveHeartBeat(masterHeartBeat);
		} catch (Exception e) {
			log(e, applicationServer.getServerName() + ":" + applicationServer.getServerPort() + " gives no heartbeat");
			return null;
		}
	}

	@Override
	public void updateHeartBeat(long appServerClusterContentId, IHeartBeat heartBeat) {
		// ConcurrentHashMap takes no null values, so a null heartbeat removes the server's entry
		// instead.
		if (heartBeat == null) {
			heartBeats.remove(appServerClusterContentId);
		} else {
			heartBeats.put(appServerClusterContentId, heartBeat);
		}
	}

	/** The latest heartbeat of the server; this server's own is taken now, from its slave. */
	@Override
	public IHeartBeat getLatestHeartBeat(long applicationServerId) {
		return applicationServerId == actualApplicationServerId ? slave.fillHeartBeat(null) : heartBeats.get(applicationServerId);
	}

	@Override
	public void updateListOfAvailableServersInCluster(ArrayList<AppServerClusterContent> activeApplicationServers) {
		// The list is copied, so later changes to the caller's list do not reach the round robin;
		// null empties it.
		availableServers = activeApplicationServers != null ? new ArrayList<AppServerClusterContent>(activeApplicationServers)
				: new ArrayList<AppServerClusterContent>();
	}

	@Override
	public Map<FailOverProcess, LoadBalancerTimestampObject> getRunningProcesses() {
		// The live map is returned, not a copy, so callers see and change the entries directly.
		return runningProcesses;
	}

	@Override
	public void addProcessForMonitoring(FailOverProcess failOverProcess) {
		// An entry added without a time starts from MonitorSlaveForProcessExecution.MIN_TIMESTAMP.
		addProcessForMonitoring(failOverProcess, new LoadBalancerTimestampObject(MonitorSlaveForProcessExecution.MIN_TIMESTAMP, false));
	}

	/** One entry for each plant process: an entry of another object for the same process is replaced. */
	@Override
	public void addProcessForMonitoring(FailOverProcess failOverProcess, LoadBalancerTimestampObject lastAccess) {
		// Entries are matched by id, excluding the same object, so re-adding that object keeps its
		// entry and put only updates the value.
		runningProcesses.keySet().removeIf(p -> p != failOverProcess && p.getID() == failOverProcess.getID());
		runningProcesses.put(failOverProcess, lastAccess);
	}

	@Override
	public void removeProcessForMonitoring(FailOverProcess failOverProcess) {
		// Removal goes by the map's own key matching for this object, not by the id match that
		// addProcessForMonitoring uses.
		runningProcesses.remove(failOverProcess);
	}
}
