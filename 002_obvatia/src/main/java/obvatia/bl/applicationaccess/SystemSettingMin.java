/*
 * An immutable pair of setting name and value: the constructor sets both once, and afterwards they
 * are only read.
 */
package obvatia.bl.applicationaccess;

import java.io.Serializable;

/**
 * A system setting reduced to its name and the value that holds for a plant.
 */
public class SystemSettingMin implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	/**
	 * May be null; SystemSettingDebugProcessing writes a null value as an empty one, giving
	 * "NAME=".
	 */
	private String value;

	public SystemSettingMin(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
