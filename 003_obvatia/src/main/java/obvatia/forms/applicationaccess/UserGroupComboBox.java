/*
 * Builds a combo box of user groups from a list the caller has already read, so making it calls no
 * server.
 */
package obvatia.forms.applicationaccess;

import java.util.ArrayList;

import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.swing.JABSComboBox;

/**
 * Combo box of the user groups (code and description), filled with the groups that the screen read.
 */
public class UserGroupComboBox extends JABSComboBox {

	private static final long serialVersionUID = 1L;

	private UserGroupComboBox() {
		super(new POCodeMLDescriptionTableModel(true));
	}

	/** A combo box with these user groups. */
	public static UserGroupComboBox createComboBox(ArrayList userGroups) {
		UserGroupComboBox cmb = new UserGroupComboBox();
		cmb.setDataArray(userGroups);
		return cmb;
	}
}
