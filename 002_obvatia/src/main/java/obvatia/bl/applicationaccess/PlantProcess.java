/*
 * Holds a plant's scheduled-process settings and works out the next run time from frequency and
 * start time. computeScheduledDateTime drops the seconds. It then either adds a fixed number of
 * minutes, or copies the start time onto today's date and moves forward one day at a time until
 * the moment lies after now and isRunDay accepts the date. The other members are plain accessors,
 * plus the log text built by smallInfo and toString.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.database.DatabaseScript;
import obvatia.bl.plant.Plant;
import obvatia.loadbalancer.IPlantProcess;

import java.io.Serializable;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * A process scheduled for a plant: what runs, how often, from when, where, and how its last run ended.
 */
public class PlantProcess extends PersistentObject implements Serializable, IPlantProcess {

	private static final long serialVersionUID = 1L;

	private Plant plant;
	private Process process;
	/**
	 * The code read by computeScheduledDateTime: 0 or less means no schedule, below 20 a minute
	 * interval, and from 20 on a time of day.
	 */
	private int frequency;
	/**
	 * Only its hour and minute are used, and only for frequencies from 20 on.
	 */
	private Time startTime;
	private Timestamp scheduledDateTime;
	private Timestamp lastRun;
	private int status;
	private boolean active;
	private ApplicationServer applicationServer;
	private AppServerCluster appServerCluster;
	private ApplicationServer processedByAppSrv;
	private AbsLogProcessJob absLogProcessJob;
	private DatabaseScript preScript;
	private DatabaseScript scheduledScript;
	private DatabaseScript postScript;

	public PlantProcess() {
	}

	public PlantProcess(long id) {
		setID(id);
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public Process getProcess() {
		return process;
	}

	public void setProcess(Process process) {
		this.process = process;
	}

	public int getFrequency() {
		return frequency;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public Time getStartTime() {
		return startTime;
	}

	public void setStartTime(Time startTime) {
		this.startTime = startTime;
	}

	public Timestamp getScheduledDateTime() {
		return scheduledDateTime;
	}

	public void setScheduledDateTime(Timestamp scheduledDateTime) {
		this.scheduledDateTime = scheduledDateTime;
	}

	public Timestamp getLastRun() {
		return lastRun;
	}

	public void setLastRun(Timestamp lastRun) {
		this.lastRun = lastRun;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public ApplicationServer getApplicationServer() {
		return applicationServer;
	}

	public void setApplicationServer(ApplicationServer applicationServer) {
		this.applicationServer = applicationServer;
	}

	public AppServerCluster getAppServerCluster() {
		return appServerCluster;
	}

	public void setAppServerCluster(AppServerCluster appServerCluster) {
		this.appServerCluster = appServerCluster;
	}

	public ApplicationServer getProcessedByAppSrv() {
		return processedByAppSrv;
	}

	public void setProcessedByAppSrv(ApplicationServer processedByAppSrv) {
		this.processedByAppSrv = processedByAppSrv;
	}

	public AbsLogProcessJob getAbsLogProcessJob() {
		return absLogProcessJob;
	}

	public void setAbsLogProcessJob(AbsLogProcessJob absLogProcessJob) {
		this.absLogProcessJob = absLogProcessJob;
	}

	public DatabaseScript getPreScript() {
		return preScript;
	}

	public void setPreScript(DatabaseScript preScript) {
		this.preScript = preScript;
	}

	public DatabaseScript getScheduledScript() {
		return scheduledScript;
	}

	public void setScheduledScript(DatabaseScript scheduledScript) {
		this.scheduledScript = scheduledScript;
	}

	public DatabaseScript getPostScript() {
		return postScript;
	}

	public void setPostScript(DatabaseScript postScript) {
		this.postScript = postScript;
	}

	/**
	 * Minutes between two runs for the interval frequencies 1 to 19.
	 */
	private static final int[] INTERVAL_MINUTES = { 0, 1, 5, 10, 15, 20, 30, 45, 60, 90, 120, 180, 240, 300, 360, 480, 600, 720, 960, 1080 };

	/**
	 * Whether the process runs in a business unit of its plant (set on its process kind).
	 */
	public boolean requiresBusinessUnitInSession() {
		// False when no process is set.
		return process != null && process.isRequiresBusinessUnit();
	}

	public Timestamp computeScheduledDateTime() {
		// Uses the current time in the default time zone and locale.
		return computeScheduledDateTime(Calendar.getInstance());
	}

	/**
	 * The next time after now that the frequency gives: 1 to 19 every interval of minutes; 20 to 25
	 * daily at the start time (25 and below skip weekdays when they run); 31 to 37 weekly, Monday to
	 * Sunday, at the start time; 41 on the first, 42 on the 15th and 43 on the last day of the month.
	 * Null without a frequency, or without a start time for the frequencies from 20 on.
	 */
	public Timestamp computeScheduledDateTime(Calendar now) {
		// A zero or negative frequency gives null, meaning nothing is scheduled.
		if (frequency <= 0) {
			return null;
		}
		Calendar next = (Calendar) now.clone();
		// Seconds and milliseconds are cleared, so every result falls on a whole minute.
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		if (frequency < 20) {
			// An index above 19 is clamped to the last entry. For example, with frequency 6 and
			// now 10:07:42, the minutes are cleared to 10:07:00 and 30 minutes are added, giving
			// 10:37:00. The start time plays no part here.
			next.add(Calendar.MINUTE, INTERVAL_MINUTES[Math.min(frequency, INTERVAL_MINUTES.length - 1)]);
			return new Timestamp(next.getTimeInMillis());
		}
		if (startTime == null) {
			return null;
		}
		Calendar start = Calendar.getInstance();
		// The start time is read through a calendar in the default zone, and only its hour and
		// minute are copied onto today's date.
		start.setTime(startTime);
		next.set(Calendar.HOUR_OF_DAY, start.get(Calendar.HOUR_OF_DAY));
		next.set(Calendar.MINUTE, start.get(Calendar.MINUTE));
		// The result must be strictly after now. For example, with frequency 20, start 06:30 and
		// now Tuesday 07:00, Tuesday 06:30 is rejected and Wednesday 06:30 is returned. Codes 41
		// to 43 may move up to about a month ahead.
		while (!next.after(now) || !isRunDay(next)) {
			next.add(Calendar.DAY_OF_MONTH, 1);
		}
		return new Timestamp(next.getTimeInMillis());
	}

	private boolean isRunDay(Calendar day) {
		// For example, 37 gives 7 % 7 + 1 = 1, Sunday, and 36 gives 7, Saturday.
		if (frequency >= 31 && frequency <= 37) {
			// 31 is Monday; Calendar counts Sunday as 1
			return day.get(Calendar.DAY_OF_WEEK) == (frequency - 31 + 1) % 7 + 1;
		}
		if (frequency == 41) {
			return day.get(Calendar.DAY_OF_MONTH) == 1;
		}
		if (frequency == 42) {
			return day.get(Calendar.DAY_OF_MONTH) == 15;
		}
		if (frequency == 43) {
			// getActualMaximum follows the month length, so in February this is the 28th or the
			// 29th.
			return day.get(Calendar.DAY_OF_MONTH) == day.getActualMaximum(Calendar.DAY_OF_MONTH);
		}
		// Every code outside 31–37 and 41–43 accepts any date, so 20 to 30, 38 to 40 and 44
		// upwards run every day.
		return true;
	}

	/**
	 * The process and plant, for the log when debugging is off.
	 */
	public String smallInfo() {
		// A missing process or plant adds nothing to the text, rather than failing.
		return "PlantProcess " + getID() + " " + (process == null ? "" : process.getDescription())
				+ (plant == null ? "" : " plant " + plant.getCode());
	}

	public String toString() {
		// Adds the schedule fields after smallInfo. A null time prints as "null".
		return smallInfo() + " frequency " + frequency + " start " + startTime + " scheduled " + scheduledDateTime
				+ " last run " + lastRun + " status " + status + (active ? " active" : " inactive");
	}
}
