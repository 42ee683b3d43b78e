/*
 * Runs one application server's part in cluster load balancing: it starts, tracks and kills
 * plant-process executor threads, reports their statuses in heartbeats, and can switch itself into
 * the master role. startService starts an UpdateFailoverProcesses thread and a
 * MonitorMasterForFailOver thread. becomeMaster stops that monitor and starts a LoadBalancerMaster
 * that is given this object. fillHeartBeat builds each heartbeat from the refresh flags and from
 * executedProcessesThreadList, read under executedProcessesLock, and every process-control call
 * returns a new heartbeat. initialize should run before heartbeats or killAllRunningProcesses,
 * since both use actualApplicationServerId, which initialize reads from the registered server.
 */
package obvatia.loadbalancer;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.FailOverProcess;
import obvatia.bl.loadbalancer.LoadBalancerMgr;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.IAppServer;
import obvatia.dal.applicationaccess.IPDAppServerCluster;
import obvatia.dal.applicationaccess.IPDAppServerClusterContent;
import obvatia.dal.applicationaccess.IPDApplicationServer;
import obvatia.dal.applicationaccess.IPDFailOverProcess;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.IRemoteBridge;
import obvatia.proxy.IRemoteBridgeClientInvoker;
import obvatia.proxy.ProxyAppServer;
import obvatia.proxy.ProxyAppServerCommon;
import obvatia.util.ABSResourceBundle;
import obvatia.util.AbsThreadFactory;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.naming.NamingException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class LoadBalancerSlave implements ILoadBalancerSlave{
	
protected Logger logger = Logger.getLogger(this.getClass());


protected final ReentrantReadWriteLock appServerClusterLock = new ReentrantReadWriteLock();
/**
 * Guards executedProcessesThreadList: the read lock is taken while building heartbeats, and the
 * write lock while adding, pruning or removing executor threads.
 */
protected final ReentrantReadWriteLock executedProcessesLock = new ReentrantReadWriteLock();

private MonitorMasterForFailOver monitorMasterForFailOver;
private Thread monitorMasterForFailOverThread;
private LoadBalancerMaster loadBalancerMaster;
/**
 * A single instance, shared with every ProcessExecutor this slave creates and run on its own
 * thread by startService.
 */
private final UpdateFailoverProcesses updateFailoverProcesses = new UpdateFailoverProcesses();
protected IPDAppServerCluster pdAppServerCluster;
protected IPDAppServerClusterContent pdAppServerClusterContent;
protected IPDApplicationServer pdApplicationServer;
protected IPDPlantProcess pdPlantProcess;
protected IPDFailOverProcess pdFailOverProcess;

/**
 * Holds the executor threads started here. Finished threads stay until the next startProcess
 * prunes them, so heartbeats still include their last statuses until then.
 */
private ArrayList<MyProcessExecutor> executedProcessesThreadList = new ArrayList<MyProcessExecutor>();

protected long    appServerClusterId;
/**
 * Database ID of this server, set by initialize. It is used as the heartbeat's server and for
 * failover cleanup.
 */
protected long    actualApplicationServerId;

private IHeartBeat masterHeartBeat = null;
private Timestamp lastSlaveAccessedTime = null;

/**
 * Set by informMasterForRefresh and cleared by fillHeartBeat, so each request is reported in the
 * next heartbeat built.
 */
private boolean plantProcessListNeedsRefresh;
private boolean slaveListNeedsRefresh;


private boolean master		= false;
protected ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");

  @Override
  public void initialize(long appServerClusterId) {
	  this.appServerClusterId = appServerClusterId;
    // The ID is read once here; later heartbeats build a new ApplicationServer from it.
    ApplicationServer appServer = AppServer.getInstance().getRegisteredDBObject();
    actualApplicationServerId = appServer.getID();
    if (this.isDebugEnabled()) {
    	this.debug("INIT"+appServerClusterId);
    }
  }
  
  public void setAppServerClusterId(long appServerClusterId) {
	  this.appServerClusterId = appServerClusterId;
	  if (this.isDebugEnabled()) {
	    	this.debug("INIT"+appServerClusterId);
	    }  
  }
  
  public boolean isMaster() {
	  return master;
  }


	/**
	 * Only raises flags. Passing false leaves an earlier pending request in place rather than
	 * clearing it.
	 */
	@Override
  public void informMasterForRefresh(boolean plantProcessList, boolean slaveList){
    if (plantProcessList) {
    	plantProcessListNeedsRefresh = true;
    }
    if (slaveList) {
    	slaveListNeedsRefresh = true;
    }
  }

  
  /**
   * With a null argument, the heartbeat's server is a new ApplicationServer built from
   * actualApplicationServerId. The status list holds one entry per tracked thread, finished or
   * not.
   */
  public IHeartBeat fillHeartBeat(IApplicationServer applicationServer){
    HeartBeatStatus heartBeatStatus = new HeartBeatStatus();
    try{
      AppServer.getInstance();
      // Status 3 is set when AppServer.getInstance() returns normally. A NullPointerException from
      // that call or from building the ApplicationServer sets status 4 instead.
      heartBeatStatus.setApplicationServerStatus(3);
      if (applicationServer == null) {
        applicationServer = new ApplicationServer(actualApplicationServerId);
      }
    } catch (NullPointerException e){
      heartBeatStatus.setApplicationServerStatus(4);
    }
  
    heartBeatStatus.setPlantProcessListNeedsRefresh(plantProcessListNeedsRefresh);
    // Each flag is cleared right after it is copied, so a refresh raised by informMasterForRefresh
    // is reported once.
    plantProcessListNeedsRefresh = false;
    heartBeatStatus.setSlaveListNeedsRefresh(slaveListNeedsRefresh);
    slaveListNeedsRefresh = false;
  
    ArrayList<PlantProcessStatus> plantProcessStatuses = 
      new ArrayList<PlantProcessStatus>();
      try {
        // The read lock lets several heartbeats be built at once, while startProcess, killProcess
        // and killAllRunningProcesses cannot change the list during the copy.
        executedProcessesLock.readLock().lock();
        
        Iterator<MyProcessExecutor> it = executedProcessesThreadList.iterator();
        while (it.hasNext()) {
        	MyProcessExecutor processExecutorThread = it.next();
        	plantProcessStatuses.add(processExecutorThread.getProcessExecutor().getPlantProcessStatus());
        }
        
      }
      finally{
        executedProcessesLock.readLock().unlock();
      }
    heartBeatStatus.setPlantProcessStatuses(plantProcessStatuses);
    HeartBeat heartBeat = new HeartBeat();
    heartBeat.setAppServer(applicationServer);
    heartBeat.setStatus(heartBeatStatus);
    return heartBeat;
  }

  

  @Override
  public long  getAppServerClusterId() {
    return appServerClusterId;
  }
  
  

  @Override
  public void log(Exception th) {
    log(th, "");
  }

  /**
   * The exception always goes to ExceptionHandlerServer. The local ERROR log gets the message only
   * when it is non-null and not blank, and then the exception.
   */
  public void log(Exception th, String message) {
	  ExceptionHandlerServer.handleWithLogOnly(th, message);
      if (this.logger.isEnabledFor(Level.ERROR)) {
        if (message != null && !"".equals(message.trim())) {
          this.logger.error(message);
        }
        this.logger.error(th);
      }
  }

  public void log(String message){
    if (this.logger.isInfoEnabled()) {
      this.logger.info(message);
    }
  }
  
  @Override  
  public boolean isDebugEnabled(){
    return this.logger.isDebugEnabled();
  }

  @Override
  public void debug(String debug){
    this.logger.debug(debug);   
  }

  
  
@Override
public IApplicationServer getMasterInMyCluster() {
	return Main.getBean(LoadBalancerMgr.class).getMasterInCluster(this.appServerClusterId, this);
}

  public boolean isMasterAlive(IApplicationServer master) {
    return false;
  }

  /**
   * The master monitor is stopped and joined before the LoadBalancerMaster is created, so no
   * monitor thread keeps running once this server is master.
   */
  public void becomeMaster() {
    if (this.isDebugEnabled())
      this.debug("become MASTER");
    this.master = true;
    this.stopMonitorMasterForFailOver();
    this.loadBalancerMaster = new LoadBalancerMaster(this);
    this.loadBalancerMaster.startService();
  }
	
	
  public void monitorMasterForFailOver() {
		long clusterId = AppServer.getInstance().getAppServerClusterID();
		String serverName = AppServer.getInstance().getRegisteredDBObject().getServerName();
		long serverPort = AppServer.getInstance().getRegisteredDBObject().getServerPort();
		
	    this.monitorMasterForFailOver	= new MonitorMasterForFailOver(this);
	    // The thread name carries the cluster ID and this server's name and port.
	    this.monitorMasterForFailOverThread	= AbsThreadFactory.getInstance().newThread(this.monitorMasterForFailOver, "LoadBalancer-Slave-MonitorMaster-Cluster: "+clusterId+"-"+serverName+":"+serverPort);
	    this.monitorMasterForFailOverThread.start();
  }

  /**
   * Signals the monitor to stop, then waits for its thread. If the wait is interrupted it returns
   * early, but finally still drops the thread reference, so a later call will not join it again.
   */
  private void stopMonitorMasterForFailOver() {
	    if (this.monitorMasterForFailOver != null) {
	      this.monitorMasterForFailOver.stop();
	    }
	    
	    if (this.monitorMasterForFailOverThread != null) {
	      try {
	    	this.monitorMasterForFailOverThread.join();
	      }
	      catch(InterruptedException e) {
	        return;
	      }
	      finally {
	    	this.monitorMasterForFailOverThread = null;
	      }
	    }
  }

	
	@Override
	public IHeartBeat getSlaveHeartBeat(IHeartBeat masterHeartBeat) {
	    // Stores the caller's heartbeat and the access time, which getMasterHeartBeat and
	    // getLastSlaveAccessedTime return, then replies with this server's own heartbeat.
	    this.masterHeartBeat = masterHeartBeat;
	    this.lastSlaveAccessedTime	= new Timestamp(System.currentTimeMillis());
	    return this.fillHeartBeat(null);
	}

  	public IHeartBeat getMasterHeartBeat() {
  		return this.masterHeartBeat;
  	}

  	public Timestamp getLastSlaveAccessedTime() {
  		return lastSlaveAccessedTime;
  	}


	/**
	 * Starts a ProcessExecutor thread for pp while holding the write lock. A process not started
	 * from a client is marked for rescheduling.
	 */
	@Override 
	  public IHeartBeat startProcess(Timestamp startedTime, IPlantProcess pp, boolean startedFromClient)
	    throws ServerArchipelException
	  {
		if (this.isDebugEnabled()) 
			this.debug("START PROCESS pp="+pp);
	      try {
	        // a new process is to be run
	        this.executedProcessesLock.writeLock().lock();
	        ProcessExecutor processExecutor = new ProcessExecutor(this, startedTime, pp);
	        processExecutor.setRescheduleProcess(!startedFromClient);
	        processExecutor.setUpdateFailoverProcess(updateFailoverProcesses);
	        
	        MyProcessExecutor processExecutorThread = new MyProcessExecutor(processExecutor, 
	        		AbsThreadFactory.getInstance().getNextThreadNamePrefix()+" - ProcessExecutor "+pp.getID());
	        processExecutorThread.start();
	        
	        
	        // garbage collection
            Iterator<MyProcessExecutor> it = executedProcessesThreadList.iterator();
            while (it.hasNext()) {
            	MyProcessExecutor thread = it.next();
            	if (!thread.isAlive())
            		it.remove();
            }
	        
	        executedProcessesThreadList.add(processExecutorThread);
	      }
	      finally {
	        this.executedProcessesLock.writeLock().unlock();
	      }
	    
	    return this.fillHeartBeat(null);
	  }
	
	
	/**
	 * Removes the first thread whose plant process ID matches. That thread is killed in finally,
	 * after the write lock is released. An unknown ID changes nothing and just returns the current
	 * heartbeat.
	 */
	@Override
	public IHeartBeat killProcess(long plantProcessId) {
		if (this.isDebugEnabled())
			this.debug("killProcess plantProcessId = "+plantProcessId);
		MyProcessExecutor executedProcessesThreadToKill = null;
		try {
			this.executedProcessesLock.writeLock().lock();
			Iterator<MyProcessExecutor> it = executedProcessesThreadList.iterator();
	        while (it.hasNext()) {
	        	MyProcessExecutor executedProcessesThread = it.next();
	        	if (executedProcessesThread.getProcessExecutor().getPlantProcess().getID()==plantProcessId) {
	        		executedProcessesThreadToKill = executedProcessesThread;
		        	it.remove();
		        	break;
	        	}
	        }
		} 
		finally {
	        this.executedProcessesLock.writeLock().unlock();
			if (executedProcessesThreadToKill!=null)
				killMyProcessExecutorThread(executedProcessesThreadToKill);
		}
		
	    return this.fillHeartBeat(null);		
	}
  
	@Override
	public void startProcessNow(IPlantProcess pp, String reference, String comment) {
		// Never rescheduled, and returns no heartbeat. Unlike startProcess, it does not prune dead
		// threads.
		ProcessExecutor processExecutor = new ProcessExecutor(this, new Timestamp(System.currentTimeMillis()), pp, reference, comment);
		processExecutor.setRescheduleProcess(false);
		processExecutor.setUpdateFailoverProcess(updateFailoverProcesses);
		MyProcessExecutor processExecutorThread = new MyProcessExecutor(processExecutor,
				AbsThreadFactory.getInstance().getNextThreadNamePrefix() + " - ProcessExecutor now " + pp.getID());
		try {
			this.executedProcessesLock.writeLock().lock();
			// The thread is started and listed while the write lock is held, so any heartbeat
			// built after the lock is released includes it.
			processExecutorThread.start();
			executedProcessesThreadList.add(processExecutorThread);
		} finally {
			this.executedProcessesLock.writeLock().unlock();
		}
	}

	public void removeProcessForMonitoring(FailOverProcess plantProcess) {
	}
  
  /**
   * Calls kill on the executor, then interrupts the thread to wake any blocking wait. Any
   * exception from the interrupt is swallowed.
   */
  public void killMyProcessExecutorThread(MyProcessExecutor executedProcessesThread) {
	  executedProcessesThread.kill();
	  if (executedProcessesThread != null) {
	    try {
	      executedProcessesThread.interrupt();
	    }
	    catch(Exception e) {} //To ignore all kind of exceptions
	  }
	  
  }
  @Override
  public void startService() {
	if (this.isDebugEnabled()) 
	  this.debug("START Service");
	// The load balancer is set before the thread starts, because run uses it for logging and for
	// the failover cleanup at the end.
	updateFailoverProcesses.setLoadBalancer(this);
	AbsThreadFactory.getInstance().newThread(updateFailoverProcesses, "LoadBalancer-Slave-UpdateFailoverProcesses-Cluster: " + appServerClusterId).start();
	monitorMasterForFailOver();
  }
  
  @Override
  public void stopService() {
	if (this.isDebugEnabled())
	  this.debug("STOP Service");
	// Stops the monitor first, then the master service if this server became master, then signals
	// the failover updater. The updater finishes its current update before it ends.
	stopMonitorMasterForFailOver();
	if (loadBalancerMaster != null)
	  loadBalancerMaster.stopService();
	updateFailoverProcesses.stopUpdate();
  }
	
  @Override
  public void killAllRunningProcesses() {
	  try {
		    this.executedProcessesLock.writeLock().lock();
            // Failover records for this server are removed first, while the write lock keeps new
            // processes from being added.
            Main.getBean(LoadBalancerMgr.class).removeFailoverProcessesForApplicationServer(actualApplicationServerId, this);
		  
		    Iterator<MyProcessExecutor> it = executedProcessesThreadList.iterator();
	        while (it.hasNext()) {
		    	MyProcessExecutor executedProcessesThread = it.next();
			    executedProcessesThread.kill();
		        if (executedProcessesThread != null) {
				   try {
				     executedProcessesThread.interrupt();
				   }
				   catch(Exception e) {} //To ignore all kind of exceptions
				 }
		        it.remove();
		  }
		  executedProcessesThreadList = new ArrayList<MyProcessExecutor>();
	  } 
	  finally {
        this.executedProcessesLock.writeLock().unlock();
	  }
  }
  
  @Override
  public long getActualApplicationServerId() {
	  return actualApplicationServerId;
  }

  
  
  
  

  @Override
  public IAppServer getRemoteApplicationServerInstanceUsingBridgeAndAnonymousInvoker(IApplicationServer applicationServer) {
    IAppServer appServer = null;
    try {
      // Returns null when the remote bridge lookup throws NamingException. The failure is logged
      // at INFO only if the exception has a non-blank message.
      IRemoteBridge remoteBridge = ProxyAppServerCommon.retreiveRemoteBridge(false, applicationServer.getServerName(), applicationServer.getServerPort());
      IRemoteBridgeClientInvoker invoker = new AnonymousBridgeInvoker(this, remoteBridge);

      appServer = (IAppServer)ProxyAppServer.createProxy(IAppServer.class, invoker, null);
    } catch (NamingException e) {
      String msg = e.getMessage();
      if (msg != null && !"".equals(msg.trim()))
    	  this.log(applicationServer.getServerName() + "  not connectable. " + e.getMessage().trim());
    }
    return appServer;
  }

}
