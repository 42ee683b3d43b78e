/*
 * Runs one scheduled plant process as a Runnable. run builds a dummy session for the process's
 * plant and hands it, with the load balancer, reference, comment and reschedule flag, to a new
 * TaskScheduledProcessExecution. Any exception from that run is stored rather than thrown, and the
 * caller reads it back through getGeneratedException. killExecution may be called from another
 * thread, and a semaphore shared by all instances keeps clearing the execution reference and
 * aborting it from overlapping.
 */
package obvatia.bl.session;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.loadbalancer.ILoadBalancerSlave;

import java.util.concurrent.Semaphore;

public class TaskScheduledProcess implements Runnable
{
	protected PlantProcess plantProcess;

	private ILoadBalancerSlave loadBalancer;

	private String reference;
	private String comment;
	
	/**
	 * Defaults to true, so the date, weekday and daylight-saving checks in doRun always apply
	 * unless setRescheduleProcess(false) is called before run starts.
	 */
	private boolean rescheduleProcess = true;

	/**
	 * Set only when doRun throws; it stays null after a run that completes or returns early.
	 */
	private Exception generatedException = null;
	
	private TaskScheduledProcessExecution taskScheduledProcessExecution;
	/**
	 * Static, so a single permit is shared by every instance of this class, not one per task.
	 */
	private static Semaphore lock = new Semaphore(1);

	public TaskScheduledProcess(PlantProcess plantProcess, ILoadBalancerSlave loadBalancer, String reference, String comment) 
	{
		this.plantProcess = plantProcess;
		this.loadBalancer = loadBalancer;
		this.reference = reference;
		this.comment = comment;
	}	

	@Override
	public void run()
	{
		Session session = createSessionForProcessExecution();
		
		// A new execution object is created for each run, so a kill reaches only the run currently
		// in progress.
		taskScheduledProcessExecution = new TaskScheduledProcessExecution();
		
		try
		{
			taskScheduledProcessExecution.doRun(session, plantProcess, loadBalancer, reference, comment, rescheduleProcess);
		}
		catch (Exception e)
		{
			generatedException = e;
		}
		finally
		{
			try
			{
				lock.acquire();
				// Cleared under the lock so that killExecution never calls an execution object
				// after this run has finished with it.
				taskScheduledProcessExecution = null;
			}
			catch (InterruptedException e)
			{
			}
			finally
			{
				lock.release();
			}
		}
	}

	public PlantProcess getPlantProcess() 
	{
		return plantProcess;
	}
	
	public void setRescheduleProcess(boolean rescheduleProcess) 
	{
		this.rescheduleProcess = rescheduleProcess;
	}

	public Exception getGeneratedException()
	{
		return generatedException;
	}

	protected void killExecution() 
	{	
		// The unlocked check skips the semaphore when nothing is running, and the field is read
		// again under the lock because run may clear it between the two reads.
		if (taskScheduledProcessExecution != null)
		{
			try
			{
				lock.acquire();
			
				if (taskScheduledProcessExecution != null)
					taskScheduledProcessExecution.killExecution();
			}
			catch (InterruptedException e)
			{
			}
			finally
			{
				lock.release();
			}		
		}
	}

	public Session createSessionForProcessExecution() 
	{
		return AppServer.getInstance().createDummySession(this.plantProcess.getPlant());
	}

	/**
	 * Sets the plant's first business unit on the given session only when the process requires
	 * one; a lookup failure is logged and the session keeps no business unit.
	 */
	public void setBusinessUnitForProcess(Session dummySession) 
	{
		if (this.plantProcess.requiresBusinessUnitInSession())
		{
			try
			{
				dummySession.setBusinessUnit(Main.getBean(ApplicationAccessMgr.class).getFirstBusinessUnitOfPlant(this.plantProcess));
			}
			catch (ServerArchipelException e)
			{
				ExceptionHandlerServer.handleWithLogOnly(e, "Error getting FirstBusinessUnitOfPlant");
			}
		}
	}

	@Override
	public String toString() 
	{
		return this.plantProcess.toString();
	}
}
