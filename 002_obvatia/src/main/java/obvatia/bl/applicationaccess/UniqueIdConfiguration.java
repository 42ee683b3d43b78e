/*
 * Stores one id range, with its length and format, as plain fields with getters and setters and no
 * checks of its own.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

/**
 * A configured range of unique item ids: length, format and the minimum and maximum id.
 */
public class UniqueIdConfiguration extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int length;
	private int format;
	/**
	 * The bounds are Strings, so comparing them as text puts "9" after "10". Nothing here checks
	 * that the minimum lies below the maximum or fits the length.
	 */
	private String minimumRange;
	private String maximumRange;

	public UniqueIdConfiguration() {
	}

	public UniqueIdConfiguration(long id) {
		setID(id);
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getFormat() {
		return format;
	}

	public void setFormat(int format) {
		this.format = format;
	}

	public String getMinimumRange() {
		return minimumRange;
	}

	public void setMinimumRange(String minimumRange) {
		this.minimumRange = minimumRange;
	}

	public String getMaximumRange() {
		return maximumRange;
	}

	public void setMaximumRange(String maximumRange) {
		this.maximumRange = maximumRange;
	}
}
