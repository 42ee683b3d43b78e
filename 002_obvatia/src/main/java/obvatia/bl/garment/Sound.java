/*
 * A persistent record holding one sound as a String; this class neither encodes nor decodes it.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class Sound extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String soundData;

	public Sound() {
	}

	public Sound(long id) {
		super(id);
	}

	public String getSoundData() {
		return soundData;
	}

	public void setSoundData(String soundData) {
		this.soundData = soundData;
	}
}
