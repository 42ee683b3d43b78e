/*
 * Spring service for the load balancer's database work: fail-over process rows, the fail-over
 * master record of a cluster, and plant processes with their history. Most methods call a
 * persistence object or LoadBalancerService, commit the current Transaction, and pass errors to
 * the caller's log instead of throwing them. On the master side, initializeFailoverMaster runs
 * once and processUpdateForFailoverMaster then loops. Each pass, doProcess refreshes the cluster
 * list and heartbeats, the master record is refreshed in its own transaction, and the thread waits
 * on the stop monitor. Calls to annotated methods of this class go through self(this) rather than
 * a plain call on this.
 */
package obvatia.bl.loadbalancer;

import obvatia.bl.GenericManager;
import obvatia.bl.applicationaccess.AppServerCluster;
import obvatia.bl.applicationaccess.AppServerClusterContent;
import obvatia.bl.applicationaccess.ApplicationAccessService;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.FailOverProcess;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.PlantProcessHistory;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsServerTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDAppServerCluster;
import obvatia.dal.applicationaccess.IPDAppServerClusterContent;
import obvatia.dal.applicationaccess.IPDApplicationServer;
import obvatia.dal.applicationaccess.IPDFailOverProcess;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.dal.applicationaccess.IPDPlantProcessHistory;
import obvatia.dto.loadbalancer.ProcessUpdateForFailoverMasterDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.loadbalancer.IApplicationServer;
import obvatia.loadbalancer.IHeartBeat;
import obvatia.loadbalancer.ILoadBalancerAppServer;
import obvatia.loadbalancer.ILoadBalancerSlave;
import obvatia.loadbalancer.IMasterAppServer;
import obvatia.loadbalancer.IPlantProcess;
import obvatia.loadbalancer.IStoppableThread;
import obvatia.loadbalancer.IUpdateFailoverMaster;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * The class-level AbsServerTransactional covers methods that carry no annotation of their own;
 * TARGET_CLASS makes Spring proxy the class itself instead of an interface.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsServerTransactional
public class LoadBalancerMgr extends GenericManager {

	/**
	 * Fail-over rows are removed either one at a time by plant process id or all at once by
	 * application server id.
	 */
	private transient IPDFailOverProcess pdFailOverProcess;

	private transient IPDAppServerCluster pdAppServerCluster;
	
	private transient IPDAppServerClusterContent pdAppServerClusterContent;
	
	private LoadBalancerService loadBalancerService;

	private ApplicationAccessService applicationAccessService;

	private transient IPDApplicationServer pdApplicationServer;

	private transient IPDPlantProcess pdPlantProcess;

	private transient IPDPlantProcessHistory pdPlantProcessHistory;

	/**
	 * Only ServerArchipelException is caught here, so other exceptions reach the caller;
	 * loadBalancer may be null, and the error then goes to ExceptionHandlerServer.
	 */
	public void removeAllFailOverProcesses(long currentApplicationServerId,
			ILoadBalancerAppServer loadBalancer) {
		try {
			pdFailOverProcess.removeAllForApplicationServer(currentApplicationServerId);
			Transaction.commit();
		} catch (ServerArchipelException e) {
			if (loadBalancer != null) {
				loadBalancer.log(e);
			} else {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
		}
	}

	public void createFailOverProcess(long plantProcessId,
			ILoadBalancerAppServer loadBalancer) {
		try {
			FailOverProcess fop = new FailOverProcess(plantProcessId);
			// The row is owned by the server this JVM registered, not by the plant process's
			// server.
			fop.setApplicationServer(new ApplicationServer(AppServer.getInstance().getRegisteredDBObject().getID()));
			try {
				// If create throws for any reason, the same record is stored instead, so the call
				// acts as insert-or-update.
				pdFailOverProcess.create(fop, false);
			} catch (Exception e) {
				pdFailOverProcess.store(fop, false);
			}
			Transaction.commit();
		} catch (Exception e) {
			if (loadBalancer != null) {
				loadBalancer.log(e);
			} else {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
		}
	}

	/**
	 * Any exception is dropped without logging, so callers cannot tell whether the row was
	 * removed.
	 */
	public void removeFailOverProcess(long plantProcessId) {
		try {
			pdFailOverProcess.remove(plantProcessId, false);
			Transaction.commit();
		} catch (Exception e) {
		}
	}

	public void deleteFailOverMasterRecordForCurrentCluster(
			long actualApplicationServerId,
			IMasterAppServer loadBalancerMaster) {
		// There is no null check on loadBalancerMaster, so it must be set whenever an error can
		// occur.
		try {
			deleteFailoverMasterRecord(actualApplicationServerId);
			Transaction.commit();
		} catch (ServerArchipelException e) {
			loadBalancerMaster.log(e);
		}
	}

	/**
	 * Runs in a new transaction committed at the end; the three REQUIRED methods below join it, so
	 * lock, deletes and create commit together.
	 */
	@AbsServerTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void initializeFailoverMaster(long actualApplicationServerId,
			long appServerClusterId, IMasterAppServer loadBalancerMaster) throws ServerArchipelException {
		// The cluster's master record is locked first, so the deletes and the create that follow
		// run under that lock.
		try {
			((LoadBalancerMgr) self(this)).lockFailoverMasterRecord(appServerClusterId);
			// A cluster without master records throws NoDataFoundException, which is harmless
			// here, so it is ignored.
			try {
				((LoadBalancerMgr) self(this)).deleteFailoverMasterRecords(appServerClusterId);
			} catch (NoDataFoundException e) {
			}
			((LoadBalancerMgr) self(this)).deleteFailoverMasterRecord(actualApplicationServerId);
			// The record is written only after any stale record for this server is removed, then
			// this server is set as the cluster's master.
			loadBalancerService.createFailOverMasterRecord(appServerClusterId, actualApplicationServerId);
			loadBalancerService.setMasterApplicationServer(appServerClusterId, actualApplicationServerId);
		} catch (Exception e) {
			loadBalancerMaster.log(e);
			// The error is logged on the master and then handled again by
			// ExceptionHandlerServer.handle.
			ExceptionHandlerServer.handle(e);
		}
	}

	@AbsServerTransactional(propagation = AbsPropagation.REQUIRED)
	public void lockFailoverMasterRecord(long appServerClusterId) throws ServerArchipelException {
		loadBalancerService.lockFailOverMasterRecord(appServerClusterId);
	}

	@AbsServerTransactional(propagation = AbsPropagation.REQUIRED)
	public void deleteFailoverMasterRecord(long actualApplicationServerId) throws ServerArchipelException {
		loadBalancerService.deleteFailOverMasterRecord(actualApplicationServerId);
	}
		
	@AbsServerTransactional (propagation = AbsPropagation.REQUIRED)
	public void deleteFailoverMasterRecords(long appServerClusterId) throws ServerArchipelException {
		loadBalancerService.deleteFailOverMasterRecords(appServerClusterId);
	}

	public void updateExecutedFailOverProcesses(
			ApplicationServer currentApplicationServer,
			IStoppableThread stoppableThread,
			ILoadBalancerAppServer loadBalancer,
			ArrayList<IPlantProcess> executedProcesses) {
		// The current server and the executed processes go to the service; commit happens only if
		// the update did not throw.
		try {
			loadBalancerService.updateExecutedFailoverProcesses(currentApplicationServer, stoppableThread, executedProcesses);
			Transaction.commit();
		} catch (Exception e) {
			if (loadBalancer != null) {
				loadBalancer.log(e);
			} else {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
		}
	}

	/**
	 * Result of one doProcess pass. The flags start false and the list null, which the update loop
	 * treats as "master lost" and answers with a restart.
	 */
	public static class UpdateForFailoverMasterDto {		
		boolean masterStillActive = false;
		boolean refreshPlantProcessList = false;

		ArrayList<AppServerClusterContent> activeApllicationServers = null;
		
		public boolean isMasterStillActive() {
			return masterStillActive;
		}
		public void setMasterStillActive(boolean masterStillActive) {
			this.masterStillActive = masterStillActive;
		}
		public boolean isRefreshPlantProcessList() {
			return refreshPlantProcessList;
		}
		public void setRefreshPlantProcessList(boolean refreshPlantProcessList) {
			this.refreshPlantProcessList = refreshPlantProcessList;
		}
		public ArrayList<AppServerClusterContent> getActiveApllicationServers() {
			return activeApllicationServers;
		}
		public void setActiveApllicationServers(ArrayList<AppServerClusterContent> activeApllicationServers) {
			this.activeApllicationServers = activeApllicationServers;
		}
	}
	
	/**
	 * Loops until stopped and returns true only when this server must restart as master, that is,
	 * when it is no longer active, no active servers were found, or its master record is gone. An
	 * external stop returns false.
	 */
	@AbsServerTransactional(propagation=AbsPropagation.SUPPORTS)
	public boolean processUpdateForFailoverMaster(long actualApplicationServerId,
					long appServerClusterId, ApplicationServer actualApplicationServer,
					AppServerCluster appServerCluster, IMasterAppServer loadBalancerMaster, 
					IUpdateFailoverMaster updateFailoverMaster) {

		boolean needsRestart = false;

		while (!updateFailoverMaster.isShouldStop()) {		
			// A fresh DTO per pass means that when doProcess throws, refreshPlantProcessList stays
			// false, so the plant list is not maintained that pass, and needsRestart is unchanged.
			UpdateForFailoverMasterDto updateDto = new UpdateForFailoverMasterDto();
			try {
				if (updateFailoverMaster.isShouldStop()) {
					return needsRestart;
				}
				updateDto = ((LoadBalancerMgr) self(this)).doProcess(actualApplicationServerId, 
																	appServerClusterId,
																	actualApplicationServer,
																	appServerCluster,
																	loadBalancerMaster,
																	updateFailoverMaster);
				if (updateFailoverMaster.isShouldStop()) {
					return needsRestart;
				}
				
				ArrayList<AppServerClusterContent> activeApllicationServers = updateDto.getActiveApllicationServers();
				// Example: doProcess returns masterStillActive=false, so the loop stops after this
				// pass and returns true; an empty or null list has the same effect.
				if (!updateDto.isMasterStillActive() || activeApllicationServers == null || activeApllicationServers.size() == 0) {
					updateFailoverMaster.setShouldStop(true);
					needsRestart = true;
				}
				
				// The list is passed on even when it is null or empty.
				loadBalancerMaster.updateListOfAvailableServersInCluster(activeApllicationServers);
				
				// The master record is refreshed only while still running, in its own committed
				// transaction; a missing record ends the loop with a restart.
				if (!updateFailoverMaster.isShouldStop()) {
					try {
						((LoadBalancerMgr) self(this)).updateFailoverMasterRecord(appServerClusterId, actualApplicationServerId);
					} catch (NoDataFoundException ndfe) {
						updateFailoverMaster.setShouldStop(true);
						needsRestart = true;
					}
				}
				
			} catch (Exception e) {
				loadBalancerMaster.log(e);
			}
			
			if (!updateFailoverMaster.isShouldStop() && updateDto.isRefreshPlantProcessList()) {
				loadBalancerMaster.maintainPlantProcessList();
			}
			// Object.wait needs the calling thread to hold the monitor's lock. It returns after 30
			// s or earlier when the monitor is notified, and the loop condition then sees a stop
			// request. Interruptions are ignored and the loop re-checks.
			if (!updateFailoverMaster.isShouldStop()) {
				try {
					// pause until the next update cycle
					updateFailoverMaster.getMonitor().wait(30000L);
				} catch (InterruptedException e) {
				}
			}
		}
		
		return needsRestart;
	}
	
	/**
	 * REQUIRES_NEW with commit makes each refresh durable on its own, independent of the caller's
	 * transaction.
	 */
	@AbsServerTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void updateFailoverMasterRecord(long appServerClusterId, long actualApplicationServerId) throws ServerArchipelException {
		loadBalancerService.updateFailOverMasterRecord(appServerClusterId, actualApplicationServerId);	
	}
	
	/**
	 * Flags build up across the servers: each checkRefreshPlantProcessList call receives the
	 * values from the previous entry and returns the new ones. If the service returns a null list,
	 * both flags stay false.
	 */
	public UpdateForFailoverMasterDto doProcess(long actualApplicationServerId,
			long appServerClusterId, ApplicationServer actualApplicationServer,
			AppServerCluster appServerCluster,
			IMasterAppServer loadBalancerMaster,
			IUpdateFailoverMaster updateFailoverMaster) throws ServerArchipelException {
		
		UpdateForFailoverMasterDto updateDto = new UpdateForFailoverMasterDto();
		
		// Aktuelle Cluster-Liste ermitteln.
		updateDto.setActiveApllicationServers(loadBalancerService.refreshApplicationServersInCLuster(appServerCluster, loadBalancerMaster));
			
		// A stop request after the list refresh returns the list without heartbeat checks.
		if (updateFailoverMaster.isShouldStop()) {
			return updateDto;
		}

		if (updateDto.getActiveApllicationServers() != null) {					
			IHeartBeat masterHeartBeat = loadBalancerMaster.fillHeartBeat(actualApplicationServer);
			// The iterator itself is handed to the service too, and the loop condition also ends
			// the walk partway through the list once a stop is requested.
			for (Iterator<AppServerClusterContent> it = updateDto.getActiveApllicationServers().iterator(); !updateFailoverMaster.isShouldStop() && it.hasNext();) {							
				AppServerClusterContent appServerClusterContent = it.next();
				
				ProcessUpdateForFailoverMasterDTO processUpdateForFailoverMasterDTO = loadBalancerService.checkRefreshPlantProcessList(appServerClusterContent, actualApplicationServer, actualApplicationServerId,
									masterHeartBeat, it, updateDto.isMasterStillActive(), updateDto.isRefreshPlantProcessList(), loadBalancerMaster);

				updateDto.setMasterStillActive(processUpdateForFailoverMasterDTO.isMasterStillActive());
				updateDto.setRefreshPlantProcessList(processUpdateForFailoverMasterDTO.isRefreshPlantProcessList());
				
				// Each cluster entry is stored and committed on its own, so entries processed
				// before a failure stay saved.
				pdAppServerClusterContent.storeInfo(appServerClusterContent);
				Transaction.commit();
			}										
		}
		return updateDto;
	}

	public void loadApplicationServer(ApplicationServer applicationServer,
			ILoadBalancerAppServer loadBalancerAppServer) {
		try {
			// The passed object is filled in place; on failure it keeps whatever fields it had.
			pdApplicationServer.loadInfo(applicationServer);
		} catch (ServerArchipelException e) {
			loadBalancerAppServer.log(e);
		}
	}

	/**
	 * Returns null when the cluster has no master or loading fails; otherwise the master is fully
	 * loaded before return.
	 */
	public IApplicationServer getMasterInCluster(long appServerClusterId,
			ILoadBalancerAppServer loadBalancerAppServer) {
		IApplicationServer applicationServer = null;
		try {
			AppServerCluster appServerCluster = new AppServerCluster(appServerClusterId);
			pdAppServerCluster.loadInfo(appServerCluster);
			applicationServer = appServerCluster.getMasterApplicationServer();
			if (applicationServer != null) {
				// The master is cast to ApplicationServer, so the cluster must supply that
				// concrete type.
				pdApplicationServer.loadInfo((ApplicationServer) applicationServer);
			}
		} catch (ServerArchipelException e) {
			loadBalancerAppServer.log(e);
		}
		return applicationServer;
	}

	public void removeFailoverProcessesForApplicationServer(
			long actualApplicationServerId,
			ILoadBalancerAppServer loadBalancerAppServer) {
		try {
			// Same removal as removeAllFailOverProcesses, but loadBalancerAppServer must not be
			// null when an error occurs.
			pdFailOverProcess.removeAllForApplicationServer(actualApplicationServerId);
			Transaction.commit();
		} catch (ServerArchipelException e) {
			loadBalancerAppServer.log(e);
		}
	}

	public Timestamp getMasterAccessTimestamp(ILoadBalancerSlave loadBalancerSlave) {
		Timestamp timestamp = null;
		try {
			// Returns null when the lookup throws; the slave's own cluster id selects the record.
			timestamp = loadBalancerService.getMasterAccessTimestamp(loadBalancerSlave.getAppServerClusterId());
		} catch (Exception e) {
			loadBalancerSlave.log(e);
		}
		return timestamp;
	}

	public void initializeMonitorSlaveForProcessExecution(IMasterAppServer loadBalancerMaster) {
		try {
			// Prepares slave monitoring and commits; any exception is only logged on the master.
			loadBalancerService.initializeMonitorSlaveForProcessExecution(loadBalancerMaster);
			Transaction.commit();
		} catch (Exception ex) {
			loadBalancerMaster.log(ex);
		}
	}

	public void monitorSlaveForProcessExecution(
			IMasterAppServer loadBalancerMaster,
			IStoppableThread stoppableThread) {
		try {
			// No commit follows here; both catch branches log the same way.
			loadBalancerService.monitorSlaveForProcessExecution(loadBalancerMaster, stoppableThread);
		} catch (ServerArchipelException e) {
			loadBalancerMaster.log(e);
		} catch (Exception e) {
			loadBalancerMaster.log(e);
		}
	}

	/**
	 * The active plant processes of the cluster, with their plant and process; an empty list when they
	 * cannot be read (the error is logged).
	 */
	public ArrayList<PlantProcess> getClusterPlantProcesses(long appServerClusterId, ILoadBalancerAppServer loadBalancer) {
		ArrayList<PlantProcess> processes = new ArrayList<PlantProcess>();
		try {
			ArrayList<PlantProcess> all = applicationAccessService.getAllServerProcesses(true, appServerClusterId, null, 0);
			if (all != null) {
				for (PlantProcess pp : all) {
					// Each process gets its details loaded before it is added; if one load fails,
					// the processes loaded so far are returned.
					pdPlantProcess.loadDetails(pp);
					processes.add(pp);
				}
			}
		} catch (Exception e) {
			loadBalancer.log(e);
		}
		return processes;
	}

	/** The plant process with its plant and process. */
	public PlantProcess loadPlantProcess(long plantProcessId) throws ServerArchipelException {
		PlantProcess plantProcess = new PlantProcess(plantProcessId);
		// Unlike most methods here, load errors are thrown to the caller.
		pdPlantProcess.load(plantProcess);
		return plantProcess;
	}

	public void updatePlantProcess(PlantProcess plantprocess, ILoadBalancerSlave loadBalancerSlave) {
		try {
			// The store is committed at once; any failure is only logged on the slave.
			pdPlantProcess.store(plantprocess);
			Transaction.commit();
		} catch (Exception e) {
			loadBalancerSlave.log(e);
		}
	}

	@AbsServerTransactional(doCommit = true)
	public PlantProcessHistory createPlantProcessHistory(
			PlantProcess plantProcess, boolean rescheduleProcess) throws ServerArchipelException {
		PlantProcessHistory plantProcessHistory = new PlantProcessHistory();

		// The service fills the new history object, which is returned once the transaction
		// commits.
		loadBalancerService.createPlantProcessHistory(plantProcess, rescheduleProcess, plantProcessHistory);
		
		return plantProcessHistory;
	}

	@AbsServerTransactional(doCommit = true)
	public void updatePlantProcessHistory(PlantProcessHistory history) throws ServerArchipelException {
		// Only a history with a positive id is updated; null or an id of 0 or below leaves the
		// database untouched.
		if (history != null && history.getID() > 0) {
			pdPlantProcessHistory.updatePlantProcessHistoryEndTimestamp(history.getID(), history.getStatus());
		} else {
			return;
		}
	}
	
	@AbsServerTransactional (doCommit = true)
	public void onProcessException(Exception e, PlantProcess plantprocess) throws ServerArchipelException {
		try {
			// Errors from the service are passed to ExceptionHandlerServer.handle, which decides
			// whether they go further.
			applicationAccessService.onProcessException(e, plantprocess);
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
	}
	
	@AbsServerTransactional (doCommit = true)
	public void onProcessExecFinally(long absLogProcessJob_id) throws ServerArchipelException {
		// The job id comes from the caller; the commit follows the service call.
		applicationAccessService.onProcessExecFinally(absLogProcessJob_id);
	}
}
