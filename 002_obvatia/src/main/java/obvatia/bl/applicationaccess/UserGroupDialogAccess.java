/*
 * Ties one user group to one dialog and stores a profile value and three button values as ints,
 * with plain getters and setters. The static array lists the dialog codes treated as implemented.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

/**
 * The access of a user group to one dialog: profile and the add / modify / delete buttons.
 */
public class UserGroupDialogAccess extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both references may be null; UserGroup's lookup skips an entry whose dialog is null.
	 */
	private UserGroup userGroup;
	private Dialogs dialog;
	/**
	 * Held as ints, not booleans, so each can carry more than two states. No range is checked
	 * here, and each defaults to 0.
	 */
	private int profile;
	private int buttonAdd;
	private int buttonModify;
	private int buttonDelete;

	public UserGroupDialogAccess() {
	}

	/**
	 * Sets only the id; the group and dialog stay null until set.
	 */
	public UserGroupDialogAccess(long id) {
		setID(id);
	}

	public UserGroup getUserGroup() {
		return userGroup;
	}

	public void setUserGroup(UserGroup userGroup) {
		this.userGroup = userGroup;
	}

	public Dialogs getDialog() {
		return dialog;
	}

	public void setDialog(Dialogs dialog) {
		this.dialog = dialog;
	}

	public int getProfile() {
		return profile;
	}

	public void setProfile(int profile) {
		this.profile = profile;
	}

	public int getButtonAdd() {
		return buttonAdd;
	}

	public void setButtonAdd(int buttonAdd) {
		this.buttonAdd = buttonAdd;
	}

	public int getButtonModify() {
		return buttonModify;
	}

	public void setButtonModify(int buttonModify) {
		this.buttonModify = buttonModify;
	}

	public int getButtonDelete() {
		return buttonDelete;
	}

	public void setButtonDelete(int buttonDelete) {
		this.buttonDelete = buttonDelete;
	}

	/**
	 * The codes of the dialogs that the client implements; every user group gets an access to each.
	 */
	public static final String[] DIALOGS_IMPLEMENTED = { "Customer", "DeliveryNote", "MaintainDeliveryNotes",
			"ProcessCustomerInventory", "ProcessInternetOrders" };
}
