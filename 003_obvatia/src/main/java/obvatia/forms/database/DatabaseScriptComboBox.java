/*
 * Lists the database scripts read from the server, showing code and description. It is filled
 * either at creation or later through refresh, optionally limited to active scripts.
 */
package obvatia.forms.database;

import obvatia.bl.database.DatabaseScript;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

/**
 * Combo box of the database scripts that a process runs (as its script, or before or after it).
 */
public class DatabaseScriptComboBox extends JABSComboBox {

	private static final long serialVersionUID = 1L;

	private DatabaseScriptComboBox() {
		super(new POCodeMLDescriptionTableModel(true));
	}

	/** With fill false the combo box stays empty until refresh. */
	public static DatabaseScriptComboBox createComboBox(boolean fill) {
		DatabaseScriptComboBox cmb = new DatabaseScriptComboBox();
		if (fill) {
			// Kind 0 is passed, and since kind selects nothing, the filled box holds every script,
			// inactive ones included.
			cmb.refresh(0, false);
		}
		return cmb;
	}

	/**
	 * Reads the scripts from the server, only the active ones with activeOnly. The kind (1 a
	 * process's own script, 2 a script before or after it) chooses no subset: every script
	 * may serve as either.
	 */
	public void refresh(int kind, boolean activeOnly) {
		SelectionCriteria sc = new SelectionCriteria();
		if (activeOnly) {
			// Only rows whose ACTIVE column equals 1 are read; without activeOnly the criteria
			// stay empty and every script is read.
			sc.addCondition("ACTIVE", SelectionCriteria.EQUAL, Integer.valueOf(1), SelectionCriteria.AND);
		}
		try {
			setDataArray(ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(sc, DatabaseScript.class));
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}
}
