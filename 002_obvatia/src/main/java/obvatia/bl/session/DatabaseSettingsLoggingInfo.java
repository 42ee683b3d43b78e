/*
 * Declares no fields, so a serialized instance carries nothing beyond its type and serial version.
 */
package obvatia.bl.session;

import java.io.Serializable;

/**
 * The logging settings of the database (IPDApplicationServer.retrieveDatabaseLoggingSettings).
 */
public class DatabaseSettingsLoggingInfo implements Serializable {

	private static final long serialVersionUID = 1L;
}
