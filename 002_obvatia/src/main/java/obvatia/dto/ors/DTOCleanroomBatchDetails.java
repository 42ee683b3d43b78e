/*
 * One row of a cleanroom batch's details. It names a customer, department and consumption point
 * with their names and numbers, and holds count and scan totals in and out plus a difference. Rows
 * are filled by setters. equalsRecord matches two rows on customer, department and consumption
 * point only, ignoring counts and names, so a caller can tell whether two rows are for the same
 * spot.
 */
package obvatia.dto.ors;

import java.io.Serializable;
import java.util.Objects;

public class DTOCleanroomBatchDetails implements Serializable {

	private static final long serialVersionUID = 1L;

	private long iD;
	private long cleanroomBatchID;
	private long consPointID;
	private String consPointName;
	private int consPointNo;
	private int countIn;
	private int countOut;
	/**
	 * A boxed Long, so a row can have no customer (null). departmentID and consPointID are
	 * primitives and read 0 when unset.
	 */
	private Long customerID;
	private String customerName;
	private int customerNumber;
	private int customerRelated;
	private long departmentID;
	private String departmentName;
	private int departmentNo;
	/**
	 * Stored as set; nothing here derives it from the counts or scans, so it matches them only if
	 * the caller keeps it so.
	 */
	private int diff;
	private boolean isSterilizationRequired;
	private int scanIn;
	private int scanOut;

	/** Whether the other row is for the same customer, department and consumption point of the batch. */
	public boolean equalsRecord(DTOCleanroomBatchDetails other) {
		// Objects.equals treats two null customer IDs as equal, so rows without a customer still
		// match on department and point. For example, customer null, department 5 and point 9 on
		// both rows gives true, and a null other gives false. Only these three keys are compared.
		// This method does not override equals or hashCode, so collections still compare rows by
		// identity.
		return other != null && Objects.equals(customerID, other.customerID) && departmentID == other.departmentID && consPointID == other.consPointID;
	}

	public long getConsPointID() {
		return consPointID;
	}

	public String getConsPointName() {
		return consPointName;
	}

	public int getConsPointNo() {
		return consPointNo;
	}

	public int getCountIn() {
		return countIn;
	}

	public int getCountOut() {
		return countOut;
	}

	public Long getCustomerID() {
		return customerID;
	}

	public String getCustomerName() {
		return customerName;
	}

	public int getCustomerNumber() {
		return customerNumber;
	}

	public int getCustomerRelated() {
		return customerRelated;
	}

	public long getDepartmentID() {
		return departmentID;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public int getDepartmentNo() {
		return departmentNo;
	}

	public int getDiff() {
		return diff;
	}

	public int getScanIn() {
		return scanIn;
	}

	public int getScanOut() {
		return scanOut;
	}

	public boolean isSterilizationRequired() {
		return isSterilizationRequired;
	}

	public long getID() {
		return iD;
	}

	public long getCleanroomBatchID() {
		return cleanroomBatchID;
	}

	public void setID(long iD) {
		this.iD = iD;
	}

	public void setCleanroomBatchID(long cleanroomBatchID) {
		this.cleanroomBatchID = cleanroomBatchID;
	}

	public void setConsPointID(long consPointID) {
		this.consPointID = consPointID;
	}

	public void setConsPointName(String consPointName) {
		this.consPointName = consPointName;
	}

	public void setConsPointNo(int consPointNo) {
		this.consPointNo = consPointNo;
	}

	public void setCountIn(int countIn) {
		this.countIn = countIn;
	}

	public void setCustomerID(Long customerID) {
		this.customerID = customerID;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public void setCustomerNumber(int customerNumber) {
		this.customerNumber = customerNumber;
	}

	public void setCustomerRelated(int customerRelated) {
		this.customerRelated = customerRelated;
	}

	public void setDepartmentID(long departmentID) {
		this.departmentID = departmentID;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public void setDepartmentNo(int departmentNo) {
		this.departmentNo = departmentNo;
	}

	public void setScanIn(int scanIn) {
		this.scanIn = scanIn;
	}

	public void setScanOut(int scanOut) {
		this.scanOut = scanOut;
	}

	/**
	 * The parameter keeps the field's is prefix, but the accessor pair is isSterilizationRequired
	 * and setSterilizationRequired.
	 */
	public void setSterilizationRequired(boolean isSterilizationRequired) {
		this.isSterilizationRequired = isSterilizationRequired;
	}

	public void setCountOut(int countOut) {
		this.countOut = countOut;
	}

	public void setDiff(int diff) {
		this.diff = diff;
	}
}
