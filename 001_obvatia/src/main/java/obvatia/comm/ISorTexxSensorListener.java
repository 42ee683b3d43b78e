/*
 * The event type is the SensorEvent class nested inside TCPSorTexx.
 */
package obvatia.comm;

/** Told when a compartment sensor of a SorTexx rack is triggered. */
public interface ISorTexxSensorListener {
	void sensorTriggerred(TCPSorTexx.SensorEvent evt);
}
