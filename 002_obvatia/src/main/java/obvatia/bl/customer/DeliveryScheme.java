/*
 * Holds a delivery scheme's code, an int frequency, an int week offset and a flag marking the
 * default scheme.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class DeliveryScheme extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * Named defaultValue because default is a Java keyword; its accessors are isDefault and
	 * setDefault.
	 */
	private boolean defaultValue;
	private int frequency;
	/**
	 * An int stored with no range check; it stays 0 until set.
	 */
	private int offsetWeek;

	public DeliveryScheme(long id) {
		super(id);
	}

	public DeliveryScheme() {
	}

	public String getCode() {
		return code;
	}

	public int getFrequency() {
		return frequency;
	}

	public int getOffsetWeek() {
		return offsetWeek;
	}

	public boolean isDefault() {
		return defaultValue;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public void setOffsetWeek(int offsetWeek) {
		this.offsetWeek = offsetWeek;
	}

	public void setDefault(boolean defaultValue) {
		this.defaultValue = defaultValue;
	}
}
