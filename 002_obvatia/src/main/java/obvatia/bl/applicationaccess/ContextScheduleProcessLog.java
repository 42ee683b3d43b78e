/*
 * Bundles everything a scheduled process log needs when it is opened. The constructor fixes all
 * descriptive fields at once; only the database log job id and the log destination setting can
 * change afterwards. Unlike ContextAbsLogProcessJobCreation, this class is not Serializable.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.plant.Plant;
import obvatia.bl.session.Session;

/**
 * What a process log file (ScheduledProcessLogFile) is opened for: the process, its plant and session,
 * the log style and folder, and whether a database log (AbsLogProcessJob) is created with it.
 */
public class ContextScheduleProcessLog {

	private final String processName;
	private final String timestamp;
	private final String processType;
	private final int logStyle;
	private final String folder;
	private final Plant plant;
	private final Session session;
	private final String calledFromDialog;
	private final String mobileDeviceCode;
	private final boolean createAbsJob;
	/**
	 * Both fields start at -1 and report that value until their setters are called, so callers can
	 * test for -1 to see whether they were set.
	 */
	private long absLogProcessJobID = -1;
	private int settingLogDestination = -1;

	/**
	 * The timestamp is taken as a string and kept as given; no argument is checked for null.
	 */
	public ContextScheduleProcessLog(String processName, String timestamp, String processType, int logStyle, String folder,
			Plant plant, Session session, String calledFromDialog, String mobileDeviceCode, boolean createAbsJob) {
		this.processName = processName;
		this.timestamp = timestamp;
		this.processType = processType;
		this.logStyle = logStyle;
		this.folder = folder;
		this.plant = plant;
		this.session = session;
		this.calledFromDialog = calledFromDialog;
		this.mobileDeviceCode = mobileDeviceCode;
		this.createAbsJob = createAbsJob;
	}

	/**
	 * Named differently from the other getters; it reports the createAbsJob flag passed to the
	 * constructor.
	 */
	public boolean useCreateAbsJob() {
		return createAbsJob;
	}

	public String getProcessName() {
		return processName;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getProcessType() {
		return processType;
	}

	public int getLogStyle() {
		return logStyle;
	}

	public String getFolder() {
		return folder;
	}

	public Plant getPlant() {
		return plant;
	}

	public Session getSession() {
		return session;
	}

	public String getCalledFromDialog() {
		return calledFromDialog;
	}

	public String getMobileDeviceCode() {
		return mobileDeviceCode;
	}

	public long getABSLogProcessJobID() {
		return absLogProcessJobID;
	}

	public void setABSLogProcessJobID(long absLogProcessJobID) {
		this.absLogProcessJobID = absLogProcessJobID;
	}

	public int getSettingLogDestination() {
		return settingLogDestination;
	}

	public void setSettingLogDestination(int settingLogDestination) {
		this.settingLogDestination = settingLogDestination;
	}
}
