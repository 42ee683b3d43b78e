/*
 * Persistent key-value pair stored as two plain strings; nothing here checks for null or empty
 * values or for duplicate keys.
 */
package obvatia.bl.applicationaccess.webX;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

/**
 * A preference of a system user (its owner is the SYSTEMUSER_ID of the row): a key and its value.
 */
public class SystemUserPreference extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String preferenceKey;
	private String value;

	public SystemUserPreference() {
	}

	/**
	 * Sets only the ID; the key and the value stay null until their setters are called.
	 */
	public SystemUserPreference(long id) {
		setID(id);
	}

	public String getPreferenceKey() {
		return preferenceKey;
	}

	public void setPreferenceKey(String preferenceKey) {
		this.preferenceKey = preferenceKey;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
