/*
 * A persistent record that points to one Sound; the reference stays null until setSound is called.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class SoundConfiguration extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Sound sound;

	public SoundConfiguration() {
	}

	public SoundConfiguration(long id) {
		super(id);
	}

	public Sound getSound() {
		return sound;
	}

	public void setSound(Sound sound) {
		this.sound = sound;
	}
}
