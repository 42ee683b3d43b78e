package obvatia.dto.ors;

import java.io.Serializable;
import java.util.Objects;

public class DTOCleanroomBatchDetails implements Serializable {

	private static final long serialVersionUID = 1L;

	private long consPointID;
	private String consPointName;
	private int consPointNo;
	private int countIn;
	private int countOut;
	private Long customerID;
	private String customerName;
	private int customerNumber;
	private int customerRelated;
	private long departmentID;
	private String departmentName;
	private int departmentNo;
	private int diff;
	private boolean isSterilizationRequired;
	private int scanIn;
	private int scanOut;

	/** Whether the other row is for the same customer, department and consumption point of the batch. */
	public boolean equalsRecord(DTOCleanroomBatchDetails other) {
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

	public void setCountOut(int countOut) {
		this.countOut = countOut;
	}

	public void setDiff(int diff) {
		this.diff = diff;
	}
}
