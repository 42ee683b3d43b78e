/*
 * Answers the configuration questions from ABSSettings, except for the stack check settings. Those
 * it asks of the application server, using the workstation's ID.
 */
package obvatia.scan.multiread.configuration;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.uhf.StackCheckProperties;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.multiread.exceptions.ExceptionHandlerFactory;
import obvatia.bl.uhf.WorkstationUHFReader;
import obvatia.swing.ABSSettings;

import java.util.ArrayList;
import java.util.List;

/** The client's configuration: the workstation the user logged in on, as ABSSettings holds it. */
public class ClientConfigurationManager implements ConfigurationManager {
	public Workstation getWorkstationSettings() {
		return ABSSettings.getWorkstationSettings();
	}

	public List<WorkstationUHFReader> getUhfReaderConfigurations() {
		List<WorkstationUHFReader> readers = new ArrayList<WorkstationUHFReader>();
		// Numbering starts at 1 and stops at the first missing number, so with readers 1, 2 and 4
		// set, only 1 and 2 are returned.
		for (int i = 1; ABSSettings.getUhfReaderConfiguration(i) != null; i++) {
			readers.add(ABSSettings.getUhfReaderConfiguration(i));
		}
		return readers;
	}

	public StackCheckProperties getStackCheckProperties() {
		try {
			return ProxyAppServer.getInstance().getScanMgr().getStackCheckProperties(ABSSettings.getWorkstationSettings().getID());
		} catch (ServerArchipelException e) {
			// A server error is reported and turned into null, which callers read as the
			// workstation having no stack check settings.
			ExceptionHandlerFactory.getFactory().handle(e, "Error reading the stack check settings");
			return null;
		}
	}
}
