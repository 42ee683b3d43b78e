/*
 * A dialog class whose only code is a static pass-through: setValues hands the script name, error
 * code and log name to DBTool unchanged.
 */
package obvatia.forms;

import javax.swing.JDialog;

import obvatia.dal.session.DBTool;

/**
 * The administrator's dialog that runs the update scripts through the database tool; the result of each
 * script is written to the server log as the tool writes it.
 */
public class DlgAdminTool extends JDialog {

	private static final long serialVersionUID = 1L;

	public static void setValues(String scriptName, int errorCode, String logName) {
		DBTool.setValues(scriptName, errorCode, logName);
	}
}
