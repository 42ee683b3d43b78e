/*
 * Describes a region by name and a flag used for its fixed-frequency mode; both are stored as
 * given and default to null and false.
 */
package obvatia.bl.uhf;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

/** The regulatory region a UHF reader works in. */
public class UhfRegion extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	/**
	 * False by default, so a region whose flag was never set does not disable fixed-frequency
	 * mode.
	 */
	private boolean disableFixedFreqMode;

	public UhfRegion() {
	}

	public UhfRegion(long id) {
		setID(id);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isDisableFixedFreqMode() {
		return disableFixedFreqMode;
	}

	public void setDisableFixedFreqMode(boolean disableFixedFreqMode) {
		this.disableFixedFreqMode = disableFixedFreqMode;
	}

}
