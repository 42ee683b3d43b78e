/*
 * Persistent content line of a BatchJob. It holds a department, a planned delivery date, a bulk
 * flag and an int status of its own, all as unchecked bean properties.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Department;

import java.io.Serializable;
import java.sql.Date;

public class BatchJobContent extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Back reference to the owning job. Nothing here keeps the job and its contents in step, or
	 * stops this content's status from differing from the job's.
	 */
	private BatchJob batchJob;
	private boolean bulk;
	private Department department;
	/**
	 * A java.sql.Date, the JDBC type for an SQL DATE value.
	 */
	private Date plannedDeliveryDate;
	private int status;

	public BatchJobContent() {
	}

	public BatchJobContent(long id) {
		super(id);
	}

	public void setBatchJob(BatchJob batchJob) {
		this.batchJob = batchJob;
	}

	public void setBulk(boolean bulk) {
		this.bulk = bulk;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public void setPlannedDeliveryDate(Date plannedDeliveryDate) {
		this.plannedDeliveryDate = plannedDeliveryDate;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public BatchJob getBatchJob() {
		return batchJob;
	}

	public boolean isBulk() {
		return bulk;
	}

	public Department getDepartment() {
		return department;
	}

	public Date getPlannedDeliveryDate() {
		return plannedDeliveryDate;
	}

	public int getStatus() {
		return status;
	}
}
