/*
 * Declares where the scanning code gets the workstation, its UHF reader settings and its stack
 * check settings, so that another source can be put in place through ConfigurationFactory.
 */
package obvatia.scan.multiread.configuration;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.uhf.StackCheckProperties;
import obvatia.bl.uhf.WorkstationUHFReader;

import java.util.List;

/** Where the scanning code finds the workstation it runs on and that workstation's readers. */
public interface ConfigurationManager {
	Workstation getWorkstationSettings();

	List<WorkstationUHFReader> getUhfReaderConfigurations();

	/** The stack check settings of the workstation, or null when it has none. */
	StackCheckProperties getStackCheckProperties();
}
