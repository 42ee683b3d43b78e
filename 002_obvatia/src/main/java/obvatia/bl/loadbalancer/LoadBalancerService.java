package obvatia.bl.loadbalancer;

import obvatia.bl.GenericService;
import obvatia.bl.applicationaccess.AppServerCluster;
import obvatia.bl.applicationaccess.AppServerClusterContent;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.FailOverMaster;
import obvatia.bl.applicationaccess.FailOverProcess;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.PlantProcessHistory;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.IAppServer;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDAppServerCluster;
import obvatia.dal.applicationaccess.IPDFailOverMaster;
import obvatia.dal.applicationaccess.IPDFailOverProcess;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.dal.applicationaccess.IPDPlantProcessHistory;
import obvatia.dal.applicationaccess.IPDSysUserProfile;
import obvatia.dto.loadbalancer.ProcessUpdateForFailoverMasterDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.InvalidSysUserException;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.loadbalancer.IHeartBeat;
import obvatia.loadbalancer.IMasterAppServer;
import obvatia.loadbalancer.IPlantProcess;
import obvatia.loadbalancer.IStoppableThread;
import obvatia.loadbalancer.LoadBalancerTimestampObject;
import obvatia.loadbalancer.MonitorSlaveForProcessExecution;
import obvatia.loadbalancer.PlantProcessStatus;
import obvatia.util.SelectionCriteria;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.springframework.stereotype.Service;

@Service
public class LoadBalancerService extends GenericService {
	
	private IPDAppServerCluster pdAppServerCluster;
	private IPDFailOverMaster pdFailOverMaster;
	private IPDFailOverProcess pdFailOverProcess;
	private IPDPlantProcess pdPlantProcess;
	private IPDSysUserProfile pdSysUserProfile;
	private IPDPlantProcessHistory pdPlantProcessHistory;
	
	
	
	/**
	 * Returns null instead of an empty list when the cluster has no data or loading fails; only
	 * non-NoDataFound errors are logged.
	 */
	public ArrayList<AppServerClusterContent> refreshApplicationServersInCLuster(AppServerCluster appServerCluster, IMasterAppServer loadBalancerMaster) {
		ArrayList<AppServerClusterContent> activeApllicationServers = null;
		
		try {
			this.pdAppServerCluster.load(appServerCluster);
			activeApllicationServers = appServerCluster.getAllApplicationServers();
		}
		catch(NoDataFoundException e) {
			activeApllicationServers = null;
		}
		catch(Exception e) {
			loadBalancerMaster.log(e);
			activeApllicationServers = null;
		}
		
		return activeApllicationServers;
	}
	
	
	public void lockFailOverMasterRecord(long appServerClusterId) throws ServerArchipelException {
		this.pdFailOverMaster.lockAndGetUpdateInfo(appServerClusterId);
	}
	
	
	public void deleteFailOverMasterRecord(long applicationServerId) throws ServerArchipelException {
		try {
			this.pdFailOverMaster.remove(applicationServerId, false);
		}
		catch(NoDataFoundException e) {
			//Ignore it
		}
	}
	
	
	public void deleteFailOverMasterRecords(long appServerClusterId) throws ServerArchipelException {
		this.pdFailOverMaster.removeAllForAppServerCluster(appServerClusterId);
	}
	
	
	public void createFailOverMasterRecord(long appServerClusterId, long applicationServerId) throws ServerArchipelException {
		FailOverMaster failOverMaster = new FailOverMaster(applicationServerId);
		failOverMaster.setAppServerCluster(new AppServerCluster(appServerClusterId));
		
		this.pdFailOverMaster.create(failOverMaster);
	}
	
	
	/** Names the application server as the master of the cluster (APPSERVERCLUSTER). */
	public void setMasterApplicationServer(long appServerClusterId, long applicationServerId) throws ServerArchipelException {
		AppServerCluster appServerCluster = new AppServerCluster(appServerClusterId);
		this.pdAppServerCluster.loadInfo(appServerCluster);
		appServerCluster.setMasterApplicationServer(new ApplicationServer(applicationServerId));
		this.pdAppServerCluster.store(appServerCluster);
	}

	public void updateFailOverMasterRecord(long appServerClusterId, long applicationServerId) throws ServerArchipelException {
		FailOverMaster failOverMaster = new FailOverMaster(applicationServerId);
		// The cluster's fail-over master row is locked before the read-modify-store, so concurrent
		// updates for the same cluster are serialized.
		this.pdFailOverMaster.lockAndGetUpdateInfo(appServerClusterId);
		this.pdFailOverMaster.loadInfo(failOverMaster);
		failOverMaster.setAppServerCluster(new AppServerCluster(appServerClusterId));
		this.pdFailOverMaster.store(failOverMaster);
	}
	
	
	/**
	 * Reassigns each executed process to currentApplicationServer one at a time. It stops early
	 * when the thread is asked to stop, and a failing store only skips that process.
	 */
	public void updateExecutedFailoverProcesses(ApplicationServer currentApplicationServer, IStoppableThread stoppableThread, ArrayList<IPlantProcess> executedProcesses) {
		Iterator<IPlantProcess> it = executedProcesses.iterator();
		while(!stoppableThread.isShouldStop() && it.hasNext()) {
			IPlantProcess pp = it.next();
			FailOverProcess fop = new FailOverProcess(pp.getID());
			fop.setApplicationServer(currentApplicationServer);
			try {
				this.pdFailOverProcess.storeInfo(fop);
			}
			catch(Exception e) {
				//Nothing to do - ignore it
			}
		}
	}
	
	
	/**
	 * Returns the refresh flag OR-ed with the slave's own refresh request. A slave that is
	 * unreachable, or whose heartbeat has no status, is removed through the caller's iterator, so
	 * the caller must pass the iterator that is positioned on appServerClusterContent.
	 */
	public boolean updateSlaveServerStatus(boolean refreshPlantProcessList, IHeartBeat masterHeartBeat, Iterator<AppServerClusterContent> it, AppServerClusterContent appServerClusterContent, IMasterAppServer loadBalancerMaster) {
		//Once you have the heartbeat for the master, check the status of the slaves in the cluster
		//If you can retrieve a valid heartbeat for a slave server, this must be already active and not in failover mode
		IHeartBeat slaveHeartBeat = loadBalancerMaster.retrieveSlaveHeartBeat(masterHeartBeat, appServerClusterContent);
 		if(slaveHeartBeat != null) {
 			//If the status of this application server in the cluster was different that "active"
 			//you have to add a description in the log file, saying that the cluster has changed its status
 			if(appServerClusterContent.getActualStatus() != 1) {
 				ExceptionHandlerServer.addToLog("\n"+new Date()+": Server "+appServerClusterContent.getServerName()+":"+appServerClusterContent.getServerPort()+" is connectable!");
 			}
 				
 			if(slaveHeartBeat.getStatus() != null) {
 				appServerClusterContent.setActualStatus(1);
 				refreshPlantProcessList = refreshPlantProcessList || slaveHeartBeat.getStatus().isPlantProcessListNeedsRefresh();
 				loadBalancerMaster.updateHeartBeat(appServerClusterContent.getID(), slaveHeartBeat);
 			}
 			else {
 				appServerClusterContent.setActualStatus(5);
 				loadBalancerMaster.updateHeartBeat(appServerClusterContent.getID(), null);
 				//If you cannot extract the heartbeat information, do not add it for monitoring and remove the application
 				//server from the list for cluster execution
 				it.remove();
 			}
 		}
 		else {
 			//If the status was different that "not connectable", you have to add a description in the log file, 
 			//saying that the cluster has changed its status
 			if(appServerClusterContent.getActualStatus() != 2) {
 				ExceptionHandlerServer.addToLog("\n"+new Date()+": Server "+appServerClusterContent.getServerName()+":"+appServerClusterContent.getServerPort()+" NOT connectable!");
 			}
 				
 			appServerClusterContent.setActualStatus(2);
 			loadBalancerMaster.updateHeartBeat(appServerClusterContent.getID(), null);
 			//If the slave application server is not connectable, do not add it for monitoring and remove the application
 			//server from the list for cluster execution
 			it.remove();
 		}
 		
 		return refreshPlantProcessList;
	}
	
	
	/**
	 * Only status 4 on the entry matching actualApplicationServerId forces a refresh; otherwise
	 * the incoming flag is returned unchanged.
	 */
	public boolean checkMasterNeedsRefresh(long actualApplicationServerId, boolean refreshPlantProcessList, AppServerClusterContent appServerClusterContent) {
		//If the actual cluster content is the master application server AND its status is 4,
		//the plant process list must be refreshed
		if(appServerClusterContent.getID() == actualApplicationServerId &&
		   appServerClusterContent.getActualStatus() == 4) {
			refreshPlantProcessList = true;
		}
		
		return refreshPlantProcessList;
	}
	
	
	public Timestamp getMasterAccessTimestamp(long appServerClusterId) throws ServerArchipelException {
		Timestamp timestamp = null;
		
		AppServerCluster appServerCluster = new AppServerCluster(appServerClusterId);
		this.pdAppServerCluster.loadInfo(appServerCluster);
		if(appServerCluster.getMasterApplicationServer() != null){
			// A null return tells the caller to take no over-master action, both when this server
			// already is the master and when no fail-over master row exists.
			if(appServerCluster.getMasterApplicationServer().getID() == AppServer.getInstance().getRegisteredDBObject().getID())
				timestamp = null; //This is already the master application server
			else {
				FailOverMaster failOverMaster = new FailOverMaster(appServerCluster.getMasterApplicationServer().getID());
				failOverMaster.setAppServerCluster(appServerCluster);
				try {
					this.pdFailOverMaster.loadInfo(failOverMaster, false);
					timestamp = failOverMaster.getTimestamp();
				}
				catch(NoDataFoundException e) {
					//If there are no entries in fail over master table, no application server has entered this cluster
				}
			}
		}
		
		return timestamp;
	}
	
	
	public void setPlantProcessFailed(PlantProcess pp, IMasterAppServer loadBalancerMaster) throws ServerArchipelException {
		try {
			this.pdPlantProcess.load(pp);
			// Only a process still in status 1 is moved to status 3, so a process that has already
			// finished keeps its status. Errors are logged and not rethrown.
			if(pp.getStatus() == 1) {
				pp.setStatus(3);
				this.pdPlantProcess.store(pp);
			}
		}
		catch(Exception e) {
			loadBalancerMaster.log(e);
		}
	}
	
	
	/**
	 * Rebuilds the monitoring set at start-up from every plant process of this cluster in status
	 * 1. A process with no processing server is marked failed and is not monitored.
	 */
	public void initializeMonitorSlaveForProcessExecution(IMasterAppServer loadBalancerMaster) throws ServerArchipelException {
		//Load all processes of this application server cluster that are in running status
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("APPSERVERCLUSTER_ID", SelectionCriteria.EQUAL, Long.valueOf(AppServer.getInstance().getAppServerClusterID()), SelectionCriteria.AND);
	    sc.addCondition("status", SelectionCriteria.EQUAL, Integer.valueOf(1), SelectionCriteria.AND);
	    ArrayList<PlantProcess> processes = this.pdPlantProcess.getCollection(sc);
	    if(processes != null) {
	    	//Look for entries in the fail over process table
	    	Iterator<PlantProcess> it = processes.iterator();
	    	while(it.hasNext()) {
	    		PlantProcess pp = it.next();
	    		if(pp.getProcessedByAppSrv() != null) {
	    			FailOverProcess fop = new FailOverProcess(pp.getID());
	    			fop.setProcess(pp.getProcess());
	    			try {
	    				this.pdFailOverProcess.load(fop);
	    				// When the fail-over row names a different server than the plant process,
	    				// the row is removed. In every case the finally block re-registers the
	    				// process for monitoring under the server recorded on the plant process.
	    				if(fop.getApplicationServer().getID() != pp.getProcessedByAppSrv().getID())
	    					this.pdFailOverProcess.remove(pp.getID());
	    			}
	    			catch(Exception e) {
	    				// A fail-over row that cannot be loaded marks the plant process as failed,
	    				// but it is still added for monitoring in the finally block.
	    				setPlantProcessFailed(pp, loadBalancerMaster);
	    			}
	    			finally {
	    				fop.setApplicationServer(pp.getProcessedByAppSrv());
	    				loadBalancerMaster.addProcessForMonitoring(fop);
	    			}
	    		}
	    		else {
	    			setPlantProcessFailed(pp, loadBalancerMaster);
	    		}
	    	}
	    }
	}
	
	
	private Timestamp getLastAccessTimeFromHeartBeat(long plantProcessId, ApplicationServer applicationServer, IMasterAppServer loadBalancerMaster) {
		Timestamp t = null;
		
		IHeartBeat heartBeat = loadBalancerMaster.getLatestHeartBeat(applicationServer.getID());
		if(heartBeat != null && heartBeat.getStatus() != null && heartBeat.getStatus().getPlantProcessStatuses() != null) {
			Iterator<PlantProcessStatus> it = heartBeat.getStatus().getPlantProcessStatuses().iterator();
			PlantProcessStatus pps;
			// Linear search for the status entry of plantProcessId. The loop ends at the first
			// match, or with null when the list is exhausted.
			do {
				if(it.hasNext()) {
					pps = it.next();
					if(pps.getPlantProcess().getID() == plantProcessId) {
						t = pps.getLastUpdatedTimestamp();
						break;
					}
				}
				else
					break;
			}
			while(true);
		}
		
		return t;
	}
	
	
	public void monitorSlaveForProcessExecution(IMasterAppServer loadBalancerMaster, IStoppableThread stoppableThread) throws ServerArchipelException {
		//For each entry in the list of processes running in this application server, get the last access time
		//If this is getting smaller than an older value, the slave application server has stopped it execution and schedule this process
		//to run in another application server of this cluster
		Iterator<FailOverProcess> it = loadBalancerMaster.getRunningProcesses().keySet().iterator();
		while(!stoppableThread.isShouldStop() && it.hasNext()) {
			FailOverProcess failOverProcess = it.next();
			
			if(stoppableThread.isShouldStop())
				break;
			
			FailOverProcess dbFailOverProcess = null;
			try{
				dbFailOverProcess = new FailOverProcess(failOverProcess.getID());
				this.pdFailOverProcess.load(dbFailOverProcess, false);
			}
			catch(NoDataFoundException e){
				//Do nothing! You have and in memory process that should be finished (maybe on this or another slave application server). Wait for updating
				dbFailOverProcess = null;
			}
			
			if(stoppableThread.isShouldStop())
				break;
			
			Timestamp newAccessTime = null;
			//If the process in the database is assigned to another application server than the monitored one, do not destroy the process
			if(dbFailOverProcess != null) {
				// A database row that points to a different server means the process was already
				// handed over, so it is skipped without a kill and left in the map.
				if(dbFailOverProcess.getApplicationServer().getID() == failOverProcess.getApplicationServer().getID()) {
					newAccessTime = stoppableThread.isShouldStop() ? null : this.getLastAccessTimeFromHeartBeat(failOverProcess.getID(), dbFailOverProcess.getApplicationServer(), loadBalancerMaster);
					if(newAccessTime == null)
						newAccessTime = dbFailOverProcess.getTimestamp();
				}
				else {
					//continue looking in the map. This might be removed.
					loadBalancerMaster.log("WARNING: DB-FailOverProcess appServer: "+dbFailOverProcess.getApplicationServer().getID()+" differs from monitored FOP.appServer: "+failOverProcess.getApplicationServer().getID());
					continue;
				}
			}
			
			//If no valid timestamp could be retrieved, verify if the plant process is still running.
			//If not, remove it from the monitoring map
			if(!stoppableThread.isShouldStop() && newAccessTime == null) {
				PlantProcess plantProcess = new PlantProcess(failOverProcess.getID());
				try {
					this.pdPlantProcess.loadInfo(plantProcess);
				}
				catch(Exception e) {
					loadBalancerMaster.log(e);
				}
				
				// If the status could not be loaded, the check still runs on the object as
				// constructed, so a load failure can drop the process from monitoring.
				if(plantProcess.getStatus() != 1) {
					loadBalancerMaster.removeProcessForMonitoring(failOverProcess);
					continue;
				}
			}
			
			LoadBalancerTimestampObject lastAccessTimeObject = loadBalancerMaster.getRunningProcesses().get(failOverProcess);
			// A process with no stored entry starts from MIN_TIMESTAMP, so any real access time
			// counts as newer and keeps the process running on the first pass.
			if(lastAccessTimeObject == null)
				lastAccessTimeObject = new LoadBalancerTimestampObject(MonitorSlaveForProcessExecution.MIN_TIMESTAMP, false);
			
			if(stoppableThread.isShouldStop())
				break;
			
			// Two-pass kill: the first stale reading only sets the kill flag with the same
			// timestamp, and only a second pass that still sees no newer timestamp falls through
			// to the kill branch. One missed heartbeat therefore never restarts a process.
			if(newAccessTime != null && newAccessTime.after(lastAccessTimeObject.getTimestamp())) {
				//This case means that timestamp has been updated since the last monitoring process. Keep the process running
				LoadBalancerTimestampObject timestampObject = new LoadBalancerTimestampObject(newAccessTime, false);
				loadBalancerMaster.addProcessForMonitoring(failOverProcess, timestampObject);
			}
			else if(!lastAccessTimeObject.isShouldKill()) {
				//The timestamp has not been updated since the last known timestamp. Mark the process to be killed
				//and check it again later.
				LoadBalancerTimestampObject timestampObject = new LoadBalancerTimestampObject(newAccessTime != null ? newAccessTime : lastAccessTimeObject.getTimestamp(), true);
				loadBalancerMaster.addProcessForMonitoring(failOverProcess, timestampObject);
			}
			else {
				//Kill the process on the application server running it, remove it from monitoring (do it anyway)
				//and start the process again
				try {
					ApplicationServer applicationServer = failOverProcess.getApplicationServer(); 
					// Only a process owned by another server is killed through the remote invoker;
					// a process owned by this server is killed locally.
					if(loadBalancerMaster.getActualApplicationServerId() != applicationServer.getID()) {
						try {
							IAppServer remoteAppServer = loadBalancerMaster.getRemoteApplicationServerInstanceUsingBridgeAndAnonymousInvoker(applicationServer);
							if(remoteAppServer != null) {
								loadBalancerMaster.debug("killProcess remotely on "+applicationServer.getServerName()+":"+applicationServer.getServerPort());
			            		remoteAppServer.killProcess(failOverProcess.getID());
							}
							else
								loadBalancerMaster.log("REMOTEAPPLICATIONSERVER = NULL: "+ applicationServer.getID()); //Don't throw anything, only manage this problem here
						}
						catch(Exception e) {
							loadBalancerMaster.log(e);
						}
					}
					else {
						loadBalancerMaster.killProcess(failOverProcess.getID());
					}
				}
				finally {
					loadBalancerMaster.removeProcessForMonitoring(failOverProcess);
					pdPlantProcessHistory.endKilledRuns(failOverProcess.getID());
					Transaction.commit();
					loadBalancerMaster.startProcess(new Timestamp(System.currentTimeMillis()), failOverProcess, false);
				}
			}
		}
	}
	
	
	public void createPlantProcessHistory(PlantProcess plantProcess, boolean rescheduleProcess, PlantProcessHistory plantProcessHistory) throws ServerArchipelException {
		ApplicationServer appServer = AppServer.getInstance().getRegisteredDBObject();
		
		//Create an execution history entry for this process
                plantProcessHistory.setHost(appServer.getServerName());
                plantProcessHistory.setPort(appServer.getServerPort());
                plantProcessHistory.setPlantProcess(new PlantProcess(plantProcess.getID()));
                plantProcessHistory.setStartTimestamp(new Timestamp(System.currentTimeMillis()));
                plantProcessHistory.setEndTimestamp(null);
                plantProcessHistory.setStatus(1);
				
				//If the process must be rescheduled, use the "ProcessScheduler" system user,
				//or the "Process" system user if it cannot be found
        		if(rescheduleProcess) {
        			// A user id of 0 remains when neither system user can be found or both have
        			// negative ids.
        			long sysUserId = 0;
        			SysUserProfile findSysUser = null;
        			try{
        				findSysUser = this.pdSysUserProfile.findSysUser("PROCESSSCHEDULER");
        			}
        			catch(InvalidSysUserException e){
        				//Nothing to do - ignore it!
        			}
        			
        			try {
        				// A null result or a negative id from the first lookup both trigger the
        				// fallback lookup.
        				if(findSysUser == null || findSysUser.getID() < 0)
        					findSysUser = this.pdSysUserProfile.findSysUser("PROCESS");
        			}
        			catch(InvalidSysUserException e) {
        				//Nothing to do - ignore it!
        			}
        			
        			if(findSysUser != null && findSysUser.getID() >= 0)
        				sysUserId = findSysUser.getID();
        			
        			plantProcess.setSystemUserID(sysUserId);
        		}
        		
        		//Set the execution log user as the plant process user
        		plantProcessHistory.setSystemUserID(plantProcess.getSystemUserID());
        		
        		//Create the entry, load its details to set the TimeInfo object to the history
        		plantProcessHistory.setID(this.pdPlantProcessHistory.create(plantProcessHistory));
        	    this.pdPlantProcessHistory.loadDetails(plantProcessHistory);
	}
	
	
	
	/**
	 * The boolean arguments are returned through the DTO because Java passes them by value.
	 * masterStillActive becomes true only when this node is the current server and its cluster has
	 * no shutdown time.
	 */
	public ProcessUpdateForFailoverMasterDTO checkRefreshPlantProcessList(AppServerClusterContent appServerClusterContent, ApplicationServer actualApplicationServer, long actualApplicationServerId, 
																		  IHeartBeat masterHeartBeat, Iterator it, boolean masterStillActive, boolean refreshPlantProcessList, 
																		  IMasterAppServer loadBalancerMaster) throws ServerArchipelException {
		refreshPlantProcessList = this.checkMasterNeedsRefresh(actualApplicationServerId, refreshPlantProcessList, appServerClusterContent);
		
		// A non-null shutdown time means the node was stopped. It is given status 6 and removed
		// through the iterator, and if it is this server the load-balancer service itself is
		// stopped.
		Timestamp clusterShutdownTime = this.pdAppServerCluster.getClusterShutDownTimeForServer(appServerClusterContent.getID());
		if(clusterShutdownTime == null) {
			//If this is active and this is the master, set the status to master, update its Heartbeat information and set the same status 
			//in the list of applications servers of the cluster 
			if(appServerClusterContent.getID() == actualApplicationServerId) {
				masterStillActive = true;
				loadBalancerMaster.updateHeartBeat(actualApplicationServer.getID(), masterHeartBeat);
				appServerClusterContent.setActualStatus(3);
			}
			else {
				refreshPlantProcessList = this.updateSlaveServerStatus(refreshPlantProcessList, masterHeartBeat, it, appServerClusterContent, loadBalancerMaster);
			}
		}
		else {
			//If this application server node of the cluster has been stopped, raise this status and remove the object from the running slaves
			//If this is the master, set this node as not running also
			appServerClusterContent.setActualStatus(6);
			it.remove();
			if(appServerClusterContent.getID() == actualApplicationServerId)
				loadBalancerMaster.stopService();
		}
		
		ProcessUpdateForFailoverMasterDTO processUpdateForFailoverMasterDTO = new ProcessUpdateForFailoverMasterDTO();
		processUpdateForFailoverMasterDTO.setMasterStillActive(masterStillActive);
		processUpdateForFailoverMasterDTO.setRefreshPlantProcessList(refreshPlantProcessList);
		return processUpdateForFailoverMasterDTO;
	}
}
