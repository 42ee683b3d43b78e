/*
 * Holds a user group's code, description, plant, two rights flags and its list of per-dialog
 * access entries. The only logic is the lookup method, which scans that list for the entry whose
 * dialog code matches. Everything else is stored and returned as given.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A group of system users with its access to the dialogs.
 */
public class UserGroup extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	private Plant plant;
	/**
	 * Null until set. The getter returns this same list, so entries a caller adds become visible
	 * to the lookup below.
	 */
	private ArrayList<UserGroupDialogAccess> allUserGroupDialogAccess;
	private boolean authRightsContract;
	private boolean authRightsPricelist;

	public UserGroup() {
	}

	public UserGroup(long id) {
		setID(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public ArrayList<UserGroupDialogAccess> getAllUserGroupDialogAccess() {
		return allUserGroupDialogAccess;
	}

	public void setAllUserGroupDialogAccess(ArrayList<UserGroupDialogAccess> allUserGroupDialogAccess) {
		this.allUserGroupDialogAccess = allUserGroupDialogAccess;
	}

	public boolean isAuthRightsContract() {
		return authRightsContract;
	}

	public void setAuthRightsContract(boolean authRightsContract) {
		this.authRightsContract = authRightsContract;
	}

	public boolean isAuthRightsPricelist() {
		return authRightsPricelist;
	}

	public void setAuthRightsPricelist(boolean authRightsPricelist) {
		this.authRightsPricelist = authRightsPricelist;
	}

	/**
	 * The access of this group to the dialog with the given code, or null when the group has none.
	 */
	public UserGroupDialogAccess getUserGroupDialogAccessForDialogCode(String dialogCode) {
		// A group whose list was never set has no access to any dialog; the lookup returns null
		// rather than failing.
		if (allUserGroupDialogAccess != null) {
			for (UserGroupDialogAccess access : allUserGroupDialogAccess) {
				// Entries without a dialog are skipped. The match is exact and case sensitive, and
				// with duplicate codes the first entry in list order wins. A null dialogCode
				// throws NullPointerException once an entry with a dialog is reached.
				if (access.getDialog() != null && dialogCode.equals(access.getDialog().getCode())) {
					return access;
				}
			}
		}
		return null;
	}
}
