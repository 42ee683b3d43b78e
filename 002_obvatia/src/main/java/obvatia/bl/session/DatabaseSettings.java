/*
 * Declares no fields, so a serialized instance carries nothing beyond its class and serial
 * version.
 */
package obvatia.bl.session;

import java.io.Serializable;

/**
 * The settings of the database that the server reads at its start (IPDApplicationServer.getDatabaseSettings).
 */
public class DatabaseSettings implements Serializable {

	private static final long serialVersionUID = 1L;
}
