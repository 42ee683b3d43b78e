/*
 * Keeps this server's failover-process records in step with the plant processes it runs.
 * addService and removeService create or remove a record through LoadBalancerMgr and edit the
 * executedProcesses list under a write lock. run, on its own thread, passes that list to
 * LoadBalancerMgr under a read lock about every 30000 ms. stopUpdate sets shouldStop and wakes
 * run, which then removes every failover process for this server. setLoadBalancer should be called
 * before run starts, since run uses the load balancer for logging and cleanup.
 */
package obvatia.loadbalancer;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.loadbalancer.LoadBalancerMgr;
import obvatia.bl.session.AppServer;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class UpdateFailoverProcesses implements IUpdateFailoverProcess, IStoppableThread, Runnable {

	
  public static final int WAIT_MILLI_SECONDS = 30000;

  
  protected final ReentrantReadWriteLock executedProcessesLock = new ReentrantReadWriteLock(); 
  
  private ArrayList<IPlantProcess> executedProcesses = new ArrayList<IPlantProcess>();

  private final Object monitor = new Object();
  private boolean shouldStop = false;
  
  private ILoadBalancerAppServer loadBalancer;
  
  @Override
  public void run() {
    // run holds monitor for its whole life and releases it only inside wait. stopUpdate therefore
    // blocks until run is waiting or has finished, and its notify ends the wait early instead of
    // after 30000 ms.
    synchronized(monitor) {
      
      if (loadBalancer != null && loadBalancer.isDebugEnabled())
    	  loadBalancer.debug("UpdateFailoverProcesses-START");
      
      ApplicationServer currentApplicationServer = new ApplicationServer(AppServer.getInstance().getRegisteredDBObject().getID());
      
      try {
    	while (!shouldStop) {
    		try {
                // lockInterruptibly lets an interrupt skip the update. The finally block only
                // unlocks the read lock if this thread actually holds it.
                executedProcessesLock.readLock().lockInterruptibly();
                Main.getBean(LoadBalancerMgr.class).updateExecutedFailOverProcesses(currentApplicationServer, this, loadBalancer,this.executedProcesses);
            }
    		catch (InterruptedException e) {
    			// go to the finally block
    		}
    		finally {
                if (executedProcessesLock.getReadHoldCount() > 0)
                    executedProcessesLock.readLock().unlock();
            }
    		
    		try {
    			// setShouldStop writes the flag without the monitor, so it can change during the
    			// update; this check then skips the wait.
    			if (!shouldStop)
              		monitor.wait(WAIT_MILLI_SECONDS);
    		}
    		catch(InterruptedException e) {
    			// do nothing
    		}
    	}
      }
      finally {
        // Runs even if an update throws, removing every failover record for this server.
        Main.getBean(LoadBalancerMgr.class).removeAllFailOverProcesses(currentApplicationServer.getID(), loadBalancer);
      }
      
      if (loadBalancer != null && loadBalancer.isDebugEnabled())
          loadBalancer.debug("UpdateFailoverProcesses-END");
    }
  }

  public void addService(IPlantProcess pp) {
	  if (loadBalancer != null && loadBalancer.isDebugEnabled())
	    loadBalancer.debug("Add process "+pp.getID());
	  
      Main.getBean(LoadBalancerMgr.class).createFailOverProcess(pp.getID(), loadBalancer);

      try {
    	executedProcessesLock.writeLock().lock();
        
        // Removing before adding keeps one entry per equal process and moves it to the end of the
        // list.
        if( executedProcesses.contains(pp))
      	  executedProcesses.remove(pp);
        executedProcesses.add(pp);
      
      }
      finally {
        executedProcessesLock.writeLock().unlock();
      }
  }

  public void stopUpdate() {
	  if (loadBalancer != null && loadBalancer.isDebugEnabled())
	    loadBalancer.debug("UpdateFailoverProcesses-STOP");	  
	  synchronized(monitor) {
		  shouldStop = true;
		  monitor.notify();
	  }
  }
  
  public void removeService(IPlantProcess pp) {
	  if (loadBalancer != null && loadBalancer.isDebugEnabled())
	    loadBalancer.debug("Remove process "+pp.getID());	  

	  try {
    	executedProcessesLock.writeLock().lock();
        
        executedProcesses.remove(pp);
      
      }
      finally {
        executedProcessesLock.writeLock().unlock();
        // The record is removed in finally, after the write lock is released.
        Main.getBean(LoadBalancerMgr.class).removeFailOverProcess(pp.getID());
      }
  }
  
  public void setLoadBalancer(ILoadBalancerAppServer loadBalancerSlave) {
	  loadBalancer=loadBalancerSlave;
  }

  
@Override
public boolean isShouldStop()
{
    return shouldStop;
}

/**
 * Sets the flag without waking run, so a waiting loop sees it only when its 30000 ms wait times
 * out.
 */
public void setShouldStop(boolean shouldStop)
{
    this.shouldStop = shouldStop;
}
  
  
}
