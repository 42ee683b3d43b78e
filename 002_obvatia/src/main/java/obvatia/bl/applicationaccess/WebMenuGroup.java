/*
 * Pairs a menu group's description with its list of dialogs; unlike most types here, it has no id.
 */
package obvatia.bl.applicationaccess;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A group of the web portal's menu and the dialogs in it.
 */
public class WebMenuGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	private String description;
	/**
	 * Null until set. The getter returns this same list, so a caller that changes it changes the
	 * group.
	 */
	private ArrayList<Dialogs> dialogs;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ArrayList<Dialogs> getDialogs() {
		return dialogs;
	}

	public void setDialogs(ArrayList<Dialogs> dialogs) {
		this.dialogs = dialogs;
	}
}
