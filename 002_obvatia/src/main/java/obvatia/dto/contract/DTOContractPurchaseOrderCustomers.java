/*
 * Holds an ID, a start and end date as java.sql.Date and an int flag, all mutable through setters.
 */
package obvatia.dto.contract;

import java.io.Serializable;
import java.sql.Date;

public class DTOContractPurchaseOrderCustomers implements Serializable {

	private static final long serialVersionUID = 1L;

	private long ID;
	/**
	 * An int code that is 0 until set; its values come from the caller.
	 */
	private int dbFlag;
	/**
	 * Null until set, so callers must check both dates before comparing them.
	 */
	private Date endDate;
	private Date startDate;

	public int getDbFlag() {
		return dbFlag;
	}

	public Date getEndDate() {
		return endDate;
	}

	public long getID() {
		return ID;
	}

	public Date getStartDate() {
		return startDate;
	}
	public void setDbFlag(int dbFlag) {
		this.dbFlag = dbFlag;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setID(long ID) {
		this.ID = ID;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

}
