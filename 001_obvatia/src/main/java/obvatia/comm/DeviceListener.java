/*
 * receiveMessage gets a DeviceEvent whose texts are null when nobody set them.
 */
package obvatia.comm;

import java.util.EventListener;

/** Receives the messages that a serial or TCP reader reads. */
public interface DeviceListener extends EventListener {
	void receiveMessage(DeviceEvent e);
}
