/*
 * Keeps one process-wide configuration manager. The field is volatile, so a manager set on one
 * thread is seen by the threads that read it.
 */
package obvatia.scan.multiread.configuration;

/** Holds the ConfigurationManager that the scanning code reads; the client's unless one was set. */
public final class ConfigurationFactory {
	private static volatile ConfigurationManager configurationManager = new ClientConfigurationManager();

	private ConfigurationFactory() {
	}

	public static ConfigurationManager getConfigurationManager() {
		return configurationManager;
	}

	/**
	 * Replaces the manager for every later caller.
	 */
	public static void setConfigurationManager(ConfigurationManager manager) {
		configurationManager = manager;
	}
}
