/*
 * Holds a licensed plant module's code, its variant value and the dialogs it opens, all fixed at
 * construction. The dialog list is kept as given, so a caller's later changes to that list show
 * through.
 */
package obvatia.bl;

import java.io.Serializable;
import java.util.ArrayList;

import obvatia.bl.applicationaccess.Dialogs;

/**
 * A licensed module of a plant: its code, its value (a variant, e.g. "DVT") and the dialogs it opens.
 */
public class Module implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String code;
	private final String value;
	private final ArrayList<Dialogs> dialogList;

	public Module(String code, String value, ArrayList<Dialogs> dialogList) {
		this.code = code;
		this.value = value;
		this.dialogList = dialogList;
	}

	public String getCode() {
		return code;
	}

	public String getValue() {
		return value;
	}

	public ArrayList<Dialogs> getDialogList() {
		return dialogList;
	}
}
