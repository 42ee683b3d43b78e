/*
 * Describes one channel of a reader configuration, given by its channel index, hop table id,
 * frequency value and an active flag, plus a back reference to the configuration it belongs to.
 * All fields are plain values set through setters with no checks.
 */
package obvatia.bl.uhf;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

/** A frequency channel of a UHF reader configuration. */
public class UhfReaderFrequency extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Channel index, hop table id and frequency are stored as given; zero is the value before
	 * anything is set.
	 */
	private int channelIndex;
	private int hopTableId;
	private int frequency;
	/**
	 * Starts false, so a freshly built frequency is inactive until setActive(true) is called.
	 */
	private boolean active;
	private UhfReaderConfiguration uhfReaderConfiguration;

	public UhfReaderFrequency() {
	}

	public UhfReaderFrequency(long id) {
		setID(id);
	}

	public int getChannelIndex() {
		return channelIndex;
	}

	public void setChannelIndex(int channelIndex) {
		this.channelIndex = channelIndex;
	}

	public int getHopTableId() {
		return hopTableId;
	}

	public void setHopTableId(int hopTableId) {
		this.hopTableId = hopTableId;
	}

	public int getFrequency() {
		return frequency;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public UhfReaderConfiguration getUhfReaderConfiguration() {
		return uhfReaderConfiguration;
	}

	/**
	 * Sets only this side of the link; the configuration's own frequency list is not touched.
	 */
	public void setUhfReaderConfiguration(UhfReaderConfiguration uhfReaderConfiguration) {
		this.uhfReaderConfiguration = uhfReaderConfiguration;
	}

}
