/*
 * Immutable snapshot of a session's user id, workstation and business unit, built by
 * Session.toUserSession. The fields are final, so later changes to the session never reach it, but
 * the workstation and business unit objects are shared references, not copies.
 */
package obvatia.bl.session;

import java.io.Serializable;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.plant.BusinessUnit;

/**
 * Who made a scan and where: the system user, the workstation and the business unit of a session,
 * as a scan records them.
 */
public class UserSession implements Serializable {

	private static final long serialVersionUID = 1L;

	private final long sysUserID;
	private final Workstation workstation;
	private final BusinessUnit businessUnit;

	public UserSession(long sysUserID, Workstation workstation, BusinessUnit businessUnit) {
		this.sysUserID = sysUserID;
		this.workstation = workstation;
		this.businessUnit = businessUnit;
	}

	public long getSysUserID() {
		return sysUserID;
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}
}
