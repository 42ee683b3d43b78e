/*
 * Carries one fixed AntennaStatus to the antenna display; the status cannot change after the event
 * is made.
 */
package obvatia.scan.multiread.events;

import obvatia.scan.multiread.devices.AntennaStatus;

/** The antenna display of a scanning panel must show this status. */
public class AntennaStateEvent {
	private final AntennaStatus antennaStatus;

	public AntennaStateEvent(AntennaStatus antennaStatus) {
		this.antennaStatus = antennaStatus;
	}

	public AntennaStatus getAntennaStatus() {
		return antennaStatus;
	}
}
