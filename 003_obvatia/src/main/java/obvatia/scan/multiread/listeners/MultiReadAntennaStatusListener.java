/*
 * One callback for each change, carrying the AntennaStateEvent from which the display is taken.
 */
package obvatia.scan.multiread.listeners;

import obvatia.scan.multiread.events.AntennaStateEvent;

/** Told when the antenna display must change. */
public interface MultiReadAntennaStatusListener {
	void antennaStatusChanged(AntennaStateEvent antennaStatus);
}
