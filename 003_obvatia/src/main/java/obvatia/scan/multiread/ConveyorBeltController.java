/*
 * At construction, creates one queue and one daemon ValveTask thread for each valve port.
 * triggerOutput appends timed open and close events to a valve's queue while holding that queue's
 * lock, then wakes the waiting threads. closeAllOpenValves queues an immediate close for each
 * valve whose task reports it open.
 */
package obvatia.scan.multiread;

import obvatia.scan.multiread.devices.MultiReadDevice;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Drives the valves of a conveyor belt through the outputs of the reading devices: each valve (its
 * number is the output port) has a queue of timed open and close events that its own ValveTask
 * thread carries out in order.
 */
public class ConveyorBeltController {

	/**
	 * Both maps are filled only in the constructor and only read afterwards; each queue is also
	 * handed to its ValveTask and serves as the lock object.
	 */
	private final Map<Integer, LinkedList<MultiReadStackEvent>> queues = new LinkedHashMap<Integer, LinkedList<MultiReadStackEvent>>();
	private final Map<Integer, ValveTask> valves = new LinkedHashMap<Integer, ValveTask>();

	public ConveyorBeltController(List<MultiReadDevice> devices, List<Integer> valvePorts) {
		for (Integer port : valvePorts) {
			LinkedList<MultiReadStackEvent> queue = new LinkedList<MultiReadStackEvent>();
			ValveTask task = new ValveTask(devices, queue, port);
			queues.put(port, queue);
			valves.put(port, task);
			Thread t = new Thread(task, "valve " + port);
			// Daemon threads do not keep the JVM running once the other threads have ended.
			t.setDaemon(true);
			t.start();
		}
	}

	/**
	 * Opens the valve at openTime and closes it at closeTime (keepOpen: leaves it open), or, when
	 * open is false, closes it at closeTime. The times are in milliseconds since the epoch.
	 */
	public void triggerOutput(int valve, boolean open, long openTime, long closeTime, boolean keepOpen) {
		LinkedList<MultiReadStackEvent> queue = queues.get(valve);
		// A valve number that was not given to the constructor is ignored.
		if (queue == null)
			return;
		synchronized (queue) {
			if (open)
				queue.add(new MultiReadStackEvent(true, openTime));
			// If open and keepOpen are both set, only an open event is added. If open is set
			// without keepOpen, an open event and then a close event are added. If open is not
			// set, only a close event is added.
			if (!open || !keepOpen)
				queue.add(new MultiReadStackEvent(false, closeTime));
			// Wakes any thread waiting on this queue's monitor.
			queue.notifyAll();
		}
	}

	/** Closes, now, every valve that is open. */
	public void closeAllOpenValves() {
		long now = System.currentTimeMillis();
		valves.forEach((port, task) -> {
			// Both times are now, so the close event is due at once.
			if (task.isOpened())
				triggerOutput(port, false, now, now, false);
		});
	}
}
