/*
 * Lazily created singleton that caches, per event name, the Sound that the server's Scanning
 * configuration assigns to it. Each event is fetched once. A missing configuration or a failed
 * lookup is cached as null, so later calls return null without asking the server again.
 */
package obvatia.util;

import obvatia.bl.garment.Sound;
import obvatia.bl.garment.SoundConfiguration;
import obvatia.proxy.ProxyAppServer;

import java.util.HashMap;
import java.util.Map;

/**
 * The sounds that the scanning screens play, as the server's sound configuration gives them for
 * the scanning events; each is asked for once. A sound that is not configured is null (not
 * played).
 */
public final class ABSSoundsProvider {
	private static final String CATEGORY = "Scanning";
	private static ABSSoundsProvider instance;

	private final Map<String, Sound> sounds = new HashMap<String, Sound>();

	private ABSSoundsProvider() {
	}

	public static synchronized ABSSoundsProvider getInstance() {
		if (instance == null)
			instance = new ABSSoundsProvider();
		return instance;
	}

	/** The sound of a good scan; of a code that was scanned before when repeatedScan. */
	public Sound getGoodScanningSound(boolean repeatedScan) {
		return getSound(repeatedScan ? "Good Scan Repeated" : "Good Scan");
	}

	public Sound getErrorScanningSound() {
		return getSound("Error Scan");
	}

	private synchronized Sound getSound(String event) {
		// containsKey rather than a null test, because null is stored for events without a sound
		// and must still count as known.
		if (!sounds.containsKey(event)) {
			Sound sound = null;
			try {
				SoundConfiguration config = ProxyAppServer.getInstance().getGarmentMgr().getSoundConfigurationForEvent(CATEGORY, event);
				sound = config != null ? config.getSound() : null;
			}
			catch (Exception ex) {
				// Only logged; if the handler rethrows, the put below is skipped and the next call
				// asks the server again.
				ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
			}
			sounds.put(event, sound);
		}
		return sounds.get(event);
	}
}
