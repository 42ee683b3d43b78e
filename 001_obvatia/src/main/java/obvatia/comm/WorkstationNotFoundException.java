/*
 * The message is built from the code given, e.g. "Workstation 7 not found".
 */
package obvatia.comm;

/** No workstation is known under the code given. */
public class WorkstationNotFoundException extends Exception {
	public WorkstationNotFoundException(String stationNumber) {
		super("Workstation " + stationNumber + " not found");
	}
}
