/*
 * Plain persistent bean for one message line with its text and priority. The line points to its
 * AbsLogProcessJobPart, which in turn points to its AbsLogProcessJob, so the references run upward
 * only.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

/**
 * A message line of a process log part.
 */
public class AbsLogProcessJobLine extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private AbsLogProcessJobPart absLogProcessJobPart;
	private String message;
	private int priority;

	public AbsLogProcessJobLine() {
	}

	/**
	 * Sets only the ID; the part reference stays null until it is set.
	 */
	public AbsLogProcessJobLine(long id) {
		setID(id);
	}

	public AbsLogProcessJobPart getAbsLogProcessJobPart() {
		return absLogProcessJobPart;
	}

	public void setAbsLogProcessJobPart(AbsLogProcessJobPart absLogProcessJobPart) {
		this.absLogProcessJobPart = absLogProcessJobPart;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
