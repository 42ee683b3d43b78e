/*
 * Persistent batch job holding a batch number, an int status and its Workstation as plain
 * properties. The long constructor passes the ID to PersistentObject's constructor rather than
 * calling setID.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;

import java.io.Serializable;

public class BatchJob extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String batchnumber;
	/**
	 * A plain int; no status values are defined or checked in this class.
	 */
	private int status;
	private Workstation workstation;

	public BatchJob() {
	}

	public BatchJob(long id) {
		super(id);
	}

	public String getBatchnumber() {
		return batchnumber;
	}

	public int getStatus() {
		return status;
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}

	public void setBatchnumber(String batchnumber) {
		this.batchnumber = batchnumber;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
