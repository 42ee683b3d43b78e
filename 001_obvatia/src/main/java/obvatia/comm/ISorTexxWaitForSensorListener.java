/*
 * Two calls without arguments; any state between them is kept by the listener.
 */
package obvatia.comm;

/** Told when a SorTexx rack starts and stops waiting for its sensors. */
public interface ISorTexxWaitForSensorListener {
	void startWaitingForSensors();

	void stopWaitingForSensors();
}
