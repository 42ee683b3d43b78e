/*
 * Holds a database script's code, description, text and active flag, plus where its output files
 * go. That output location is a file name prefix and extension, a numeric store location and a
 * specific location text, all set and read as given.
 */
package obvatia.bl.database;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

/**
 * A database script that a process can run before, during or after its work.
 */
public class DatabaseScript extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	private String script;
	private boolean active;
	private String fileNamePrefix;
	private String fileNameExtension;
	/**
	 * A numeric code, stored as given. Its values are not interpreted in this class.
	 */
	private int storeLocation;
	private String specificLocation;

	public DatabaseScript() {
	}

	public DatabaseScript(long id) {
		// The id is set after PersistentObject's no-argument constructor has run, instead of being
		// passed to super.
		setID(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getFileNamePrefix() {
		return fileNamePrefix;
	}

	public void setFileNamePrefix(String fileNamePrefix) {
		this.fileNamePrefix = fileNamePrefix;
	}

	public String getFileNameExtension() {
		return fileNameExtension;
	}

	public void setFileNameExtension(String fileNameExtension) {
		this.fileNameExtension = fileNameExtension;
	}

	public int getStoreLocation() {
		return storeLocation;
	}

	public void setStoreLocation(int storeLocation) {
		this.storeLocation = storeLocation;
	}

	public String getSpecificLocation() {
		return specificLocation;
	}

	public void setSpecificLocation(String specificLocation) {
		this.specificLocation = specificLocation;
	}

	/**
	 * Lists and selectors show the script by its code. A script without a code yields null.
	 */
	public String toString() {
		return code;
	}
}
