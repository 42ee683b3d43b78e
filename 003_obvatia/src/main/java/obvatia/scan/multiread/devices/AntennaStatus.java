/*
 * The states that antenna events ask a panel's display to show.
 */
package obvatia.scan.multiread.devices;

/** What the antenna display of a scanning panel shows. */
public enum AntennaStatus {
	IDLE, READING, DONE, CUSTOM
}
