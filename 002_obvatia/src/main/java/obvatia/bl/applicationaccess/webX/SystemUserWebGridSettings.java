/*
 * Persistent record pairing a component name with a settings value, both strings stored without
 * checks.
 */
package obvatia.bl.applicationaccess.webX;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

/**
 * The grid settings of a system user for one web component.
 */
public class SystemUserWebGridSettings extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String component;
	/**
	 * Kept as one opaque string; nothing here parses it or checks it against the component.
	 */
	private String value;

	public SystemUserWebGridSettings() {
	}

	public SystemUserWebGridSettings(long id) {
		setID(id);
	}

	public String getComponent() {
		return component;
	}

	public void setComponent(String component) {
		this.component = component;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
