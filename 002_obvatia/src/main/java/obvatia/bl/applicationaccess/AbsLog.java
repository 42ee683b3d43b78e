/*
 * Plain persistent bean for one application log message: its type, source, priority, text and
 * optional plant, with no behaviour beyond getters and setters.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

import java.io.Serializable;

/**
 * A message of the application log (ABSLOG).
 */
public class AbsLog extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int logType;
	private String logSource;
	private int priority;
	private String message;
	private Plant plant;

	public AbsLog() {
	}

	/**
	 * Sets only the ID through setID and leaves every other field empty until a caller or the
	 * persistence layer fills it.
	 */
	public AbsLog(long id) {
		setID(id);
	}

	public int getLogType() {
		return logType;
	}

	public void setLogType(int logType) {
		this.logType = logType;
	}

	public String getLogSource() {
		return logSource;
	}

	public void setLogSource(String logSource) {
		this.logSource = logSource;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/** The plant that the log is about; null when none. */
	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}
}
