/*
 * Links a workstation's reader entry to one UhfReaderConfiguration; nothing else is stored besides
 * the inherited id.
 */
package obvatia.bl.uhf;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

/** The UHF reader of a workstation. */
public class WorkstationUHFReader extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until set; an entry built from an id alone has no configuration attached.
	 */
	private UhfReaderConfiguration uhfReaderConfiguration;

	public WorkstationUHFReader() {
	}

	public WorkstationUHFReader(long id) {
		setID(id);
	}

	public UhfReaderConfiguration getUhfReaderConfiguration() {
		return uhfReaderConfiguration;
	}

	public void setUhfReaderConfiguration(UhfReaderConfiguration uhfReaderConfiguration) {
		this.uhfReaderConfiguration = uhfReaderConfiguration;
	}

}
