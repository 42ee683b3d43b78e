/*
 * Keeps the state that one caller carries across calls: a counter id and a random UUID, both fixed
 * at construction, plus the user, locale, language, workstation, business unit and batch job. Two
 * setters keep derived fields in step: setting the user profile also sets sysUserID, and a
 * language with a non-blank code replaces the locale. toUserSession copies the user id,
 * workstation and business unit into an immutable UserSession. lock and unlock let the threads of
 * one session take turns.
 */
package obvatia.bl.session;

import java.io.Serializable;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.scan.BatchJob;
import obvatia.util.ABSUtil;

/**
 * One client's (or one server process's) session on the application server: who is logged in, in
 * which language and locale, and what the session is working in. A call through the remote bridge
 * runs under its caller's session (AppServer.getCurrentSession()).
 */
public class Session implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Static, so it is not serialized and starts again at 1 in each JVM. getAndIncrement hands out
	 * 1, 2, 3 in creation order and never gives the same value twice within one JVM.
	 */
	private static final AtomicLong NEXT_ID = new AtomicLong(1);

	private final long objectID = NEXT_ID.getAndIncrement();
	/**
	 * A random string that, unlike objectID, does not depend on the order in which sessions are
	 * created.
	 */
	private final String sessionUUID = UUID.randomUUID().toString();
	/**
	 * Being reentrant, the lock lets a thread that already holds it lock again, but that thread
	 * must then unlock as many times as it locked.
	 */
	private final ReentrantLock lock = new ReentrantLock();

	private Locale locale = Locale.getDefault();
	/**
	 * 0 until a user is set, and 0 again after setSysUserProfile(null).
	 */
	private long sysUserID;
	private boolean logout;
	private boolean conversion;
	private SysUserProfile sysUserProfile;
	private BusinessUnit currentBusinessUnit;
	private Language currentLanguage;
	private Workstation workstation;
	private BatchJob currentBatchJob;
	private String ipAddress;
	private int portClient;

	/** The id by which the client names this session in its calls. */
	public long getObjectID() {
		return objectID;
	}

	public String getSessionUUID() {
		return sessionUUID;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public long getSysUserID() {
		return sysUserID;
	}

	public void setSysUserID(long sysUserID) {
		this.sysUserID = sysUserID;
	}

	public boolean isLogout() {
		return logout;
	}

	public void setLogout(boolean logout) {
		this.logout = logout;
	}

	public String getIPAddress() {
		return ipAddress;
	}

	public int getPortClient() {
		return portClient;
	}

	public void setClientAddress(String ipAddress, int portClient) {
		this.ipAddress = ipAddress;
		this.portClient = portClient;
	}

	/** Keeps other threads of this session out until unlock. */
	public void lock() {
		lock.lock();
	}

	public void unlock() {
		// Only the thread that holds the lock may call this; ReentrantLock throws
		// IllegalMonitorStateException otherwise.
		lock.unlock();
	}

	public SysUserProfile getSysUserProfile() {
		return sysUserProfile;
	}

	/** The user of the session; its id becomes the session's system user. */
	public void setSysUserProfile(SysUserProfile sysUserProfile) {
		this.sysUserProfile = sysUserProfile;
		this.sysUserID = sysUserProfile != null ? sysUserProfile.getID() : 0L;
	}

	/** The user, workstation and business unit of this session, as a scan records them. */
	public UserSession toUserSession() {
		// The snapshot takes this moment's values, so later setWorkstation or setBusinessUnit
		// calls on the session leave it unchanged.
		return new UserSession(sysUserID, workstation, currentBusinessUnit);
	}

	public BusinessUnit getCurrentBusinessUnit() {
		return currentBusinessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.currentBusinessUnit = businessUnit;
	}

	public Language getCurrentLanguage() {
		return currentLanguage;
	}

	/** The language of the session; its code gives the session's locale. */
	public void setCurrentLanguage(Language language) {
		this.currentLanguage = language;
		// A null language or a blank code keeps the previous locale. Otherwise the trimmed code
		// goes to ABSUtil.getLocale, so " nl " is looked up as "nl".
		if (language != null && language.getCode() != null && !language.getCode().trim().isEmpty()) {
			this.locale = ABSUtil.getLocale(language.getCode().trim());
		}
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}

	/** The code of the session's workstation; null without one. */
	public String getWorkstationCode() {
		return workstation != null ? workstation.getCode() : null;
	}

	/** The plant department of the session's workstation; null without one. */
	public PlantDepartment getDefaultPlantDepartmentForSession() {
		return workstation != null ? workstation.getPlantDepartment() : null;
	}

	/** The id of the plant department of the session's workstation; -1 without one. */
	public long getCurrentPlantDepartmentID() {
		PlantDepartment pd = getDefaultPlantDepartmentForSession();
		// -1 marks a session with no workstation, or with a workstation that has no plant
		// department.
		return pd != null ? pd.getID() : -1L;
	}

	public BatchJob getCurrentBatchJob() {
		return currentBatchJob;
	}

	public void setCurrentBatchJob(BatchJob currentBatchJob) {
		this.currentBatchJob = currentBatchJob;
	}

	/** Whether the session converts data (imports from another system). */
	public boolean isConversion() {
		return conversion;
	}
}
