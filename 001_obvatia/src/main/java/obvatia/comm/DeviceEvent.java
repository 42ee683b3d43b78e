/*
 * A mutable event: its source is fixed when it is built, and its three texts are set afterwards.
 * Each text stays null until its setter runs.
 */
package obvatia.comm;

import java.util.EventObject;

/**
 * One message read from a device: the code as text, its bytes formatted, or a status line.
 */
public class DeviceEvent extends EventObject {
	private String string;
	private String formattedString;
	private String status;

	/**
	 * EventObject refuses a null source with IllegalArgumentException, so every event needs a real
	 * sender.
	 */
	public DeviceEvent(Object source) {
		super(source);
	}

	public String getString() {
		return string;
	}

	public void setString(String string) {
		this.string = string;
	}

	public String getFormattedString() {
		return formattedString;
	}

	public void setFormattedString(String formattedString) {
		this.formattedString = formattedString;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
