/*
 * Keeps at most one database tool open at a time: the constructor claims a static slot under the
 * class lock, and close frees it. While one tool is open, constructing a second fails with
 * SingletonException. Subclasses supply grantToAbssoluteSelectViews, grantToAbssoluteSelectTables
 * and createPublicSynonyms, and setValues only writes a log line.
 */
package obvatia.dal.session;

import java.rmi.RemoteException;

import javax.naming.NamingException;
import javax.swing.JFrame;

import obvatia.bl.Main;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SingletonException;

/**
 * The database tool of the administrator, for one kind of database server (DBToolOracle): one at a time. It
 * keeps the user it works as and the owner frame of its dialogs, and logs the result of each update script
 * that it runs (setValues).
 */
public abstract class DBTool {

	private static DBTool instance;

	protected String dbUser;
	protected String dbPassword;
	protected final JFrame parentFrame;
	protected final DBToolSQLHelper dbToolSQLHelper;
	protected final ABSResourceBundle res = ABSResourceBundle.getBundle("DBTool_Res");

	protected DBTool(JFrame parentFrame) throws ServerArchipelException, NamingException, RemoteException, SingletonException {
		// The check and the claim share one lock, so two tools opened at the same moment cannot
		// both see an empty slot.
		synchronized (DBTool.class) {
			if (instance != null) {
				throw new SingletonException("The database tool is already open");
			}
			instance = this;
		}
		this.parentFrame = parentFrame;
		this.dbToolSQLHelper = Main.getBean(DBToolSQLHelper.class);
	}

	/** Closes the tool, so that another may be opened. */
	public void close() {
		synchronized (DBTool.class) {
			// Only the tool that holds the slot frees it, so closing a tool twice changes nothing.
			if (instance == this) {
				instance = null;
			}
		}
	}

	/** Writes the result of an update script that ran into the server log: its name, exit code (0: success) and log file. */
	public static void setValues(String scriptName, int errorCode, String logName) {
		// For example, setValues("upd", 3, "upd.log") logs "Update script upd failed with exit
		// code 3; its log: upd.log", and exit code 0 logs "Update script upd ran; its log:
		// upd.log".
		ExceptionHandlerServer.addToLogOnly("Update script " + scriptName + (errorCode == 0 ? " ran" : " failed with exit code " + errorCode)
				+ "; its log: " + logName);
	}

	protected abstract void grantToAbssoluteSelectViews() throws ServerArchipelException;

	protected abstract void grantToAbssoluteSelectTables() throws ServerArchipelException;

	protected abstract void createPublicSynonyms() throws ServerArchipelException;
}
