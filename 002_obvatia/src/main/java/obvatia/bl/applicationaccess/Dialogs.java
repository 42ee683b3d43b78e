/*
 * Persistent dialog record that holds its code, description and demo state, with no logic beyond
 * storing them.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

import java.io.Serializable;
import java.sql.Date;

/**
 * A dialog (screen) of the application, as licensed and given to user groups.
 */
public class Dialogs extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	private boolean demo;
	/**
	 * Stored next to the demo flag; nothing here compares it with today's date or clears the flag.
	 */
	private Date demoEndDate;

	public Dialogs() {
	}

	public Dialogs(long id) {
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

	public boolean isDemo() {
		return demo;
	}

	public void setDemo(boolean demo) {
		this.demo = demo;
	}

	public Date getDemoEndDate() {
		return demoEndDate;
	}

	public void setDemoEndDate(Date demoEndDate) {
		this.demoEndDate = demoEndDate;
	}

	/**
	 * Shows only the code, so a dialog without a code prints as "null".
	 */
	public String toString() {
		return code;
	}
}
