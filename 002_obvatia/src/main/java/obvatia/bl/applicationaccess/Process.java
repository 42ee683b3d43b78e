/*
 * Persistent description of a kind of process: a display text, a log file name and a flag telling
 * whether it needs a business unit. Its toString returns the description.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

/**
 * A kind of process that can be scheduled for a plant.
 */
public class Process extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String description;
	private String logFileName;
	private boolean requiresBusinessUnit;

	public Process() {
	}

	public Process(long id) {
		setID(id);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLogFileName() {
		return logFileName;
	}

	public void setLogFileName(String logFileName) {
		this.logFileName = logFileName;
	}

	public boolean isRequiresBusinessUnit() {
		return requiresBusinessUnit;
	}

	public void setRequiresBusinessUnit(boolean requiresBusinessUnit) {
		this.requiresBusinessUnit = requiresBusinessUnit;
	}

	/**
	 * Returns the description as it is, so it returns null for a process whose description was
	 * never set.
	 */
	public String toString() {
		return description;
	}
}
