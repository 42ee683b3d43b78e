/*
 * Keeps at most one scheduled beep task for each sound on a shared scheduler. Switching a sound on
 * starts its task if none is running, and switching it off cancels the task.
 */
package obvatia.forms.scan;

import java.awt.Toolkit;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The sounds of the stack check on the workstation's own speaker, for when no buzzer output is configured: while
 * switched on, the OK sound beeps once a second and the error sound four times a second.
 */
public final class ToneControllerMultiReadStackCheck {
	private static final ToneControllerMultiReadStackCheck INSTANCE = new ToneControllerMultiReadStackCheck();

	/**
	 * One daemon thread serves both sounds, so beeping never keeps the JVM alive.
	 */
	private final ScheduledExecutorService beeper = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "stack check tones");
		t.setDaemon(true);
		return t;
	});
	private ScheduledFuture<?> okSound;
	private ScheduledFuture<?> errorSound;

	private ToneControllerMultiReadStackCheck() {
	}

	public static ToneControllerMultiReadStackCheck getInstance() {
		return INSTANCE;
	}

	/**
	 * synchronized, so concurrent switches cannot leave a running task that no field refers to.
	 */
	public synchronized void triggerOkSound(boolean enable) {
		okSound = switchSound(okSound, enable, 1000L);
	}

	public synchronized void triggerErrorSound(boolean enable) {
		errorSound = switchSound(errorSound, enable, 250L);
	}

	private ScheduledFuture<?> switchSound(ScheduledFuture<?> sound, boolean enable, long periodMillis) {
		if (!enable) {
			// cancel(false) lets a beep already in progress finish but stops all later ones.
			if (sound != null)
				sound.cancel(false);
			return null;
		}
		// Already on: the running task is kept, so repeated calls do not start a second beat.
		if (sound != null)
			return sound;
		// Beeps at once, then every periodMillis: 1000 ms gives one beep a second, 250 ms gives
		// four.
		return beeper.scheduleAtFixedRate(() -> Toolkit.getDefaultToolkit().beep(), 0L, periodMillis, TimeUnit.MILLISECONDS);
	}
}
