/*
 * Plain persistent bean for one named step of a process log, tied to its AbsLogProcessJob by a
 * back-reference; AbsLogProcessJobLine objects point to it in turn.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

/**
 * A part (one named step) of a process log.
 */
public class AbsLogProcessJobPart extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private AbsLogProcessJob absLogProcessJob;
	private String processName;

	public AbsLogProcessJobPart() {
	}

	/**
	 * Only the ID is set here; the job and the process name stay null.
	 */
	public AbsLogProcessJobPart(long id) {
		setID(id);
	}

	public AbsLogProcessJob getAbsLogProcessJob() {
		return absLogProcessJob;
	}

	public void setAbsLogProcessJob(AbsLogProcessJob absLogProcessJob) {
		this.absLogProcessJob = absLogProcessJob;
	}

	public String getProcessName() {
		return processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}
}
