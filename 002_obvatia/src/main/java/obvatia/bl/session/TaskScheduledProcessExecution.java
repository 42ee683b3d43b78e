/*
 * Carries out one run of a scheduled plant process inside a nested session. doRun first decides
 * whether the run should happen at all. For some frequency codes it checks the calendar date, the
 * weekday and a daylight-saving fall-back hour, and it returns early with a log line when the run
 * should not happen. A run that passes is handed to the load balancer when the new scheduling
 * mechanism is on and the balancer is a master server. Otherwise it runs here through runProcess,
 * which uses the transaction holder bean and reports failure and completion to LoadBalancerMgr.
 * killExecution aborts that holder's transaction from another thread.
 */
package obvatia.bl.session;

import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.loadbalancer.LoadBalancerMgr;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.loadbalancer.ILoadBalancerSlave;
import obvatia.loadbalancer.IMasterAppServer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.zone.ZoneOffsetTransition;
import java.time.zone.ZoneRules;
import java.util.Calendar;
import java.util.Date;

public class TaskScheduledProcessExecution
{
	private String reference;
	private String comment;	
	private TransactionHolderForProcess transactionProcessHolder;

	public TaskScheduledProcessExecution()
	{
		// runProcess and killExecution both act on this same holder, which is how an abort reaches
		// the running transaction.
		transactionProcessHolder = Main.getBean(TransactionHolderForProcess.class);
	}

	public void doRun(Session session, PlantProcess plantprocess, ILoadBalancerSlave loadBalancer, String reference, String comment, boolean rescheduleProcess) throws Exception
	{
	    ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");

	    String processDescription = null;
	    
		int debugLevel = 0;		
		
	    boolean isNewSchedulingMechanism = false;
	    
		boolean nestedSessionStarted = false;
	    
		try
		{
			AppServer.startNestedSession(session);
			// Set only after startNestedSession returns, so the finally block ends a nested
			// session only if one was opened.
			nestedSessionStarted = true;
			
			isNewSchedulingMechanism = AppServer.getInstance().isNewSchedulingMechanism();
			
			debugLevel = AppServer.getInstance().getIntSettingValue(plantprocess.getPlant(), "DEBUG_LEVEL");

			// A positive DEBUG_LEVEL for the plant puts the full toString into every log line;
			// zero or below uses the shorter smallInfo.
			if (debugLevel > 0)
			{				
				processDescription = " " + plantprocess.toString();
			}
			else
			{
				processDescription = " " + plantprocess.smallInfo();
			}
		
			// Because && binds tighter than ||, the checks run when rescheduleProcess is true, or
			// when the new mechanism is on and a load balancer is present.
			if (isNewSchedulingMechanism == true && loadBalancer != null || rescheduleProcess)
			{
				Date scheduledDate = new Date(plantprocess.getScheduledDateTime().getTime());
				
				// Frequency codes above 25 are skipped unless compareSQLDates matches now against
				// either the scheduled date or the day after it.
				if (plantprocess.getFrequency() > 25)
				{			
					Date now = Calendar.getInstance().getTime();
					
					if (ABSUtil.compareSQLDates(scheduledDate, now) != 0 && ABSUtil.compareSQLDates(getDatePlusDays(scheduledDate, 1), now) != 0)
					{
						ExceptionHandlerServer.addToLog("This is not the scheduled date of the process! scheduled/now "
							+ scheduledDate + "  " + now + "  " + processDescription);
						
						return;			
					}
				}
				
				// Codes 21 to 25 each exclude particular weekdays. For example, code 24 on a
				// Sunday sets shouldNotRun and returns, but on a Tuesday it continues.
				if (plantprocess.getFrequency() >= 21 && 
						plantprocess.getFrequency() <= 25)
				{
					boolean shouldNotRun = false;
					
					// The weekday comes from the current time, not from scheduledDate.
					Calendar cal = Calendar.getInstance();
										
					int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
					
					switch (plantprocess.getFrequency())
					{
						case 21:
								shouldNotRun = (dayOfWeek == Calendar.MONDAY);
								
								break;
								
						case 22:
								shouldNotRun = (dayOfWeek == Calendar.SUNDAY);
								
								break;
								
						case 23:
								shouldNotRun = (dayOfWeek == Calendar.SATURDAY);
								
								break;

						case 24:
								shouldNotRun = (dayOfWeek == Calendar.MONDAY || dayOfWeek == Calendar.SUNDAY);
																
								break;					

						case 25:
								shouldNotRun = (dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.SATURDAY);

								break;								
					}
					
					if (shouldNotRun)
					{
						ExceptionHandlerServer.addToLog("In this day of week this process should not run! scheduled/now "
							+ scheduledDate + "  " + cal.getTime() + "  frequency/dayOfWeek " + plantprocess.getFrequency() 
							+ "/" + dayOfWeek + "  " + processDescription);
						
						return;			
					}
				}

				// Codes of 20 and above also return without running when isDayLightTransition
				// flags the scheduled hour as the repeated hour of a fall-back.
				if (plantprocess.getFrequency() >= 20 && isDayLightTransition(scheduledDate))
				{			
					ExceptionHandlerServer.addToLog("Because the process started in Daylight savings transition it will run next hour (after time changes): "
							+ scheduledDate + "  " + processDescription);
					
					return;			
				}
		    }
		    
			// Only a master server using the new mechanism delegates through startProcess, stamped
			// with the current time; every other case runs the process in this thread.
			if (isNewSchedulingMechanism == true && 
				loadBalancer != null &&
				loadBalancer instanceof IMasterAppServer)
			{
				loadBalancer.startProcess(new Timestamp(System.currentTimeMillis()), plantprocess, false);				
			}
			else
			{	
				ExceptionHandlerServer.addToLog(new Date() + " start " + (rescheduleProcess ? "on timer" : "now") + " schedule process " + processDescription);
	 	
				runProcess(plantprocess, rescheduleProcess, reference, comment);
			}
		}
		catch (Exception ex)
	    {
			ExceptionHandlerServer.addToLog(new Date() + " " + ex.getMessage());
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		    	    
			ExceptionHandlerServer.addToLog(res.getString("msgFail_to_execute_process")+ " "
							+ plantprocess.getProcess().getDescription() + "\n" + processDescription);	

			// Rethrown after logging, so TaskScheduledProcess.run can store it as the generated
			// exception.
			throw ex;
		}      
		finally
		{			
			try
			{
				// End-of-run lines are logged only on the old mechanism or without a load
				// balancer, and the nested try still ends the session if that logging throws.
				if (isNewSchedulingMechanism == false ||
					loadBalancer == null)
				{
					ExceptionHandlerServer.addToLog(new Date() + " end schedule process" + processDescription
							+ ". Process is scheduled on " + plantprocess.getScheduledDateTime());
	
					ExceptionHandlerServer.addToLog("");
				}
			}
			finally
			{
				if (nestedSessionStarted)
					AppServer.endNestedSession();
			}
		}
	}

	public void runProcess(PersistentObject obj, boolean rescheduleProcess, String reference, String comment) throws Exception
	{
		// Stays -1 when runProcessWithinTrans throws, and that value is still passed to
		// onProcessExecFinally.
		long absLogProcessJob_id = -1;
		PlantProcess plantprocess = (PlantProcess)obj;
		boolean nestedSessionStarted = false;
		
		try
		{
			// A rescheduled run gets a new dummy session copied from the current one, nested over
			// the session doRun opened and ended in finally.
			if (rescheduleProcess)
			{
				Session dummySession = AppServer.getInstance().createNewDummySessionFromSession(AppServer.getCurrentSession());
				AppServer.startNestedSession(dummySession);
				nestedSessionStarted = true;
			}
			
			absLogProcessJob_id = transactionProcessHolder.runProcessWithinTrans((PlantProcess)obj, rescheduleProcess, reference, comment);						
		}
		catch (Exception e)
		{
			// The exception is passed to LoadBalancerMgr and not rethrown, so doRun's catch block
			// never sees failures from this call.
			Main.getBean(LoadBalancerMgr.class).onProcessException(e, plantprocess);
		}
		finally
		{
			Main.getBean(LoadBalancerMgr.class).onProcessExecFinally(absLogProcessJob_id);
			
			if (nestedSessionStarted)
				AppServer.endNestedSession();
		}
	}

	public void killExecution() 
	{	
		if (transactionProcessHolder != null)
		{
			transactionProcessHolder.abortTransaction();
		}
	}

	// Gets a new date with given number of days from input date
	// Example: final Date tmrw = getDatePlusDays(new Date(), 1);
	private static Date getDatePlusDays(Date dt, int noOfDays)
	{
	   Calendar cal = Calendar.getInstance();
	   cal.setTime(dt);
	   // Setting DAY_OF_MONTH past the month's end relies on the default lenient Calendar to roll
	   // over; for example, 31 January plus 1 gives 1 February.
	   cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + noOfDays);
	   return cal.getTime();
	}

	public boolean isDayLightTransition(Date scheduledDate) 
	{
		Calendar scheduled = Calendar.getInstance();
		scheduled.setTime(scheduledDate);
		
		
		// Daylight savings are implemented per time zone. At any given point in time a time zone is either on Daylight Savings Time or not.
		final int BACKWARD = -1;

		// Uses the rules of the JVM default time zone and looks only at the first transition after
		// the current instant, not at one near scheduledDate.
		ZoneRules z = ZoneId.systemDefault().getRules();
		
		Instant timestamp = Instant.now();
		
		// nextTransition is called twice; only the second result is used
		z.nextTransition(timestamp);
		
		ZoneOffsetTransition off = z.nextTransition(timestamp);
		
		// A zone with no further transitions yields null, so no date counts as a transition.
		if (off == null)
			return false;
		
		// The day is compared field by field, and Calendar months run from 0 to 11, hence the +1
		// against getMonthValue.
		LocalDateTime dateBefore = off.getDateTimeBefore();
		
		// The important thing about the *After components is that they are dependent of Daylight Savings: before transition they'll be the time before adjustment (ex: 2), and after transition they'll be the time after adjustment (ex: 3)

		if (dateBefore.getYear() == scheduled.get(Calendar.YEAR) &&
				dateBefore.getMonthValue() == scheduled.get(Calendar.MONTH) + 1 &&
				dateBefore.getDayOfMonth() == scheduled.get(Calendar.DAY_OF_MONTH))				
		{		
			// For example, a change from 03:00 back to 02:00 has a duration of -1 hour and an
			// after-hour of 2, so a process scheduled in the 02:00 hour that day, read as daylight
			// time, is flagged.
			if (z.isDaylightSavings(scheduled.toInstant()) && 
					off.getDuration().toHours() == BACKWARD &&
					scheduled.get(Calendar.HOUR_OF_DAY) == off.getDateTimeAfter().getHour())
			{
				return true;
			}
		}
		
		return false;
	}
}
