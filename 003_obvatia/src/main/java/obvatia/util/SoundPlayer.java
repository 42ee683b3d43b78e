/*
 * Decodes a sound's Base64 data into an audio clip and plays it, either returning at once with a
 * listener that closes the line when it stops, or sleeping for the clip's length and then closing
 * it; any failure is only logged.
 */
package obvatia.util;

import obvatia.bl.garment.Sound;

import java.io.ByteArrayInputStream;
import java.util.Base64;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;

import org.apache.log4j.Logger;

/**
 * Plays a configured sound on the client: its sound data is the audio file (e.g. WAV) in Base64. A
 * machine without audio only logs it.
 */
public final class SoundPlayer {
	private static final Logger LOGGER = Logger.getLogger(SoundPlayer.class);

	private SoundPlayer() {
	}

	/** With wait, returns when the sound has played; otherwise at once. */
	public static void playSound(Sound sound, boolean wait) {
		// A missing sound, or one without data, plays nothing and logs nothing.
		if (sound == null || sound.getSoundData() == null) {
			return;
		}
		try {
			Clip clip = AudioSystem.getClip();
			clip.open(AudioSystem.getAudioInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(sound.getSoundData()))));
			if (!wait) {
				clip.addLineListener(event -> {
					if (event.getType() == LineEvent.Type.STOP) {
						event.getLine().close();
					}
				});
			}
			clip.start();
			if (wait) {
				// The clip's length in microseconds becomes the sleep in milliseconds, at least 1.
				// For example, a 2,500,000 µs clip sleeps 2500 ms.
				Thread.sleep(Math.max(1, clip.getMicrosecondLength() / 1000));
				clip.close();
			}
		} catch (Exception e) {
			LOGGER.warn("Sound " + sound.getID() + " not played: " + e);
		}
	}
}
