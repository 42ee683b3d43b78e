/*
 * Spring service behind the client's login and access screens. It checks a system user's password,
 * loads the user's business unit, group and language, and stores them in the caller's session;
 * later calls read the session to answer per-user questions such as a user group's access to a
 * dialog. It also creates, stores, deletes and starts plant processes, the last by handing a fully
 * loaded copy to this server's load-balancer slave. It writes a process log to a file while
 * reporting progress through a callback. login must run before getUserGroupDialogAccess can return
 * anything but null.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.GenericManager;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDAbsLogProcessJob;
import obvatia.dal.applicationaccess.IPDReportParam;
import obvatia.dal.applicationaccess.IPDSysUserProfile;
import obvatia.dal.applicationaccess.IPDUserGroupDialogAccess;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.InvalidSysUserException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.loadbalancer.ILoadBalancerSlave;
import obvatia.util.SelectionCriteria;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.File;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * The application-access manager: login of the system users, their business units, the plant processes.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ApplicationAccessMgr extends GenericManager implements IApplicationAccessMgr {

	private transient IPDSysUserProfile pdSysUserProfile;
	private transient IPDBusinessUnit pdBusinessUnit;
	private transient IPDPlant pdPlant;
	private transient IPDWorkstation pdWorkstation;
	private transient IPDReportParam pdReportParam;
	private transient IPDAbsLogProcessJob pdAbsLogProcessJob;
	private transient ViewProcessLog viewProcessLog;
	private transient IPDUserGroupDialogAccess pdUserGroupDialogAccess;

	public SysUserProfile login(String userName, String password) throws ServerArchipelException {
		SysUserProfile user = pdSysUserProfile.findSysUser(userName);
		// The password is checked by the user's ID. A wrong one throws InvalidSysUserException
		// before the session is touched, so a failed login leaves the caller's previous user in
		// place.
		if (!pdSysUserProfile.isPasswordValid(user.getID(), password)) {
			throw new InvalidSysUserException("Wrong password for system user " + userName);
		}
		if (user.getBusinessUnit() != null) {
			// Replaces the bare business unit reference with one loaded through getBusinessUnit,
			// so it includes plant, country and currency.
			user.setBusinessUnit(getBusinessUnit(user.getBusinessUnit().getID()));
		}
		// the client's screens read the rights of the user's group (contracts, price lists)
		if (user.getUserGroup() != null) {
			user.setUserGroup((UserGroup) genericLoad(user.getUserGroup().getID(), UserGroup.class));
		}
		// the caller's session works as this user, in its business unit and language
		Session session = getSession();
		session.setSysUserID(user.getID());
		session.setSysUserProfile(user);
		session.setBusinessUnit(user.getBusinessUnit());
		// The Language is loaded by the user's language ID, so the session holds a freshly loaded
		// object.
		session.setCurrentLanguage((Language) genericLoad(user.getLanguageID(), Language.class));
		return user;
	}

	public BusinessUnit getBusinessUnit(long businessUnitID) throws ServerArchipelException {
		BusinessUnit bu = new BusinessUnit(businessUnitID);
		pdBusinessUnit.load(bu);
		pdPlant.load(bu.getPlant());
		// the client's screens read the plant's country and its default currency (amount decimals)
		Country country = bu.getPlant().getCountry();
		if (country != null) {
			// Replaces the country reference with a full load, and that country's currency
			// reference likewise, so the returned unit carries both.
			country = (Country) genericLoad(country.getID(), Country.class);
			if (country.getDefaultCurrency() != null)
				country.setDefaultCurrency((Currency) genericLoad(country.getDefaultCurrency().getID(), Currency.class));
			bu.getPlant().setCountry(country);
		}
		return bu;
	}

	/**
	 * The workstation of the code; the client asks for its own once logged in (MainFrame.login), so the caller's
	 * session works at it from then on: labels, stock receipts and scans record its code.
	 */
	public Workstation getWorkstation(String workstationCode) throws ServerArchipelException {
		Workstation workstation = (Workstation) pdWorkstation.getWorkstation(workstationCode);
		// Whatever the lookup returns is stored in the session and replaces any earlier
		// workstation.
		getSession().setWorkstation(workstation);
		return workstation;
	}

	@AbsTransactional(doCommit = true)
	public long createReportParams(ArrayList<ReportParam> reportParams) throws ServerArchipelException {
		// Returns -1 for a null or empty list without reaching the persistence layer.
		if (reportParams == null || reportParams.isEmpty()) {
			return -1;
		}
		return pdReportParam.createReportParams(reportParams);
	}

	public PersistentObject genericLoad(long id, Class c, boolean loadDetails) throws ServerArchipelException {
		// With loadDetails the full genericLoad runs. Without it, a new object of the class with
		// the given ID is filled by genericLoadInfo only.
		if (loadDetails) {
			return genericLoad(id, c);
		}
		PersistentObject po = newObject(id, c);
		genericLoadInfo(po);
		return po;
	}

	/**
	 * The first business unit (by code) of the plant of a process; a scheduled process runs in it.
	 */
	public BusinessUnit getFirstBusinessUnitOfPlant(PlantProcess plantProcess) throws ServerArchipelException {
		// Only the plant's ID is read from the process, so a process whose plant reference carries
		// just an ID is enough.
		return pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID());
	}

	/**
	 * The three write methods for plant processes are the ones marked doCommit = true; the reading
	 * methods are not.
	 */
	@AbsTransactional(doCommit = true)
	public long addPlantProcess(PlantProcess plantProcess) throws ServerArchipelException {
		return genericCreate(plantProcess);
	}

	@AbsTransactional(doCommit = true)
	public void updatePlantProcess(PersistentObject plantProcess) throws ServerArchipelException {
		genericStore(plantProcess);
	}

	@AbsTransactional(doCommit = true)
	public void deletePlantProcess(long plantProcessID) throws ServerArchipelException {
		genericDelete(plantProcessID, PlantProcess.class);
	}

	/**
	 * Starts the plant process now, once, on this server's load-balancer slave, for the user; with
	 * updateProcess the plant process (its new scheduled time) is stored first. The run does not move the
	 * schedule.
	 */
	public void startNowProcess(PlantProcess plantProcess, String reference, String comment, long sysUserID, boolean updateProcess)
			throws ServerArchipelException {
		if (updateProcess) {
			genericStore(plantProcess);
			// Commits the stored process at once, so the change stays even if the slave lookup or
			// the start below fails.
			Transaction.commit();
		}
		// Reloads the process with its details rather than using the caller's object, so the slave
		// gets the stored state. Only the user ID is set on the copy.
		PlantProcess pp = (PlantProcess) genericLoad(plantProcess.getID(), PlantProcess.class, true);
		pp.setSystemUserID(sysUserID);
		ILoadBalancerSlave slave = AppServer.getInstance().getLoadBalancerSlave();
		if (slave == null) {
			throw new ServerArchipelException("This server runs no scheduled processes: it is in no cluster of application servers");
		}
		slave.startProcessNow(pp, reference, comment);
	}

	public long getAbsProcessLogForPlantProcess(long plantProcessID) throws ServerArchipelException {
		return pdAbsLogProcessJob.getLastAbsLogProcessJobForPlantProcess(plantProcessID);
	}

	/**
	 * The access that the logged-in user's user group has for the dialog of the code (its profile and buttons), which
	 * the client opens the dialog with; null when the user has no group or the group no access for the dialog.
	 */
	public UserGroupDialogAccess getUserGroupDialogAccess(String dialogCode) throws ServerArchipelException {
		// Null when nobody has logged in through this session, or when the logged-in user has no
		// group.
		UserGroup userGroup = getSession().getSysUserProfile() != null ? getSession().getSysUserProfile().getUserGroup() : null;
		if (userGroup == null) {
			return null;
		}
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("u.USERGROUP_ID", SelectionCriteria.EQUAL, Long.valueOf(userGroup.getID()), SelectionCriteria.AND);
		sc.addCondition("d.CODE", SelectionCriteria.EQUAL, dialogCode, SelectionCriteria.AND);
		ArrayList accesses = pdUserGroupDialogAccess.getCollection(sc);
		// Filters by both the group's ID and the dialog's code; if several rows match, only the
		// first one is returned.
		return accesses.isEmpty() ? null : (UserGroupDialogAccess) accesses.get(0);
	}

	public File writeAbsLogProcessJob(CallbackObject callbackObject, long absLogProcessJobID, long absLogProcessJobPartID) throws ServerArchipelException {
		ProxyCallbackProgressListener progress = new ProxyCallbackProgressListener(callbackObject);
		// startProcess and endProcess bracket the log writing for the client's callback, and
		// endProcess is reached only when viewProcessLog returns normally.
		progress.startProcess();
		File file = viewProcessLog.viewProcessLog(progress, absLogProcessJobID, absLogProcessJobPartID);
		progress.endProcess(getSession());
		return file;
	}
}
