package obvatia.bl.customer;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;

public class Department extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private ArrayList allDeliveryDays;
	private ArrayList allDepartmentRooms;
	private boolean bulkDeliveries;
	private CostCenter costCenter;
	private Customer customer;
	private boolean delNoteToEmail;
	private String description;
	private ArrayList distributionPoints;
	private long number;
	private short occupancy;
	private boolean standardPackAmount;
	private long transferId;

	public Department(long p0) {
		super(p0);
	}

	public Department() {
	}

	public ArrayList getAllDeliveryDays() {
		return allDeliveryDays;
	}

	public ArrayList getAllDepartmentRooms() {
		return allDepartmentRooms;
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public Customer getCustomer() {
		return customer;
	}

	public String getDescription() {
		return description;
	}

	public ArrayList getDistributionPoints() {
		return distributionPoints;
	}

	public long getNumber() {
		return number;
	}

	public short getOccupancy() {
		return occupancy;
	}

	public long getTransferId() {
		return transferId;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isBulkDeliveries() {
		return bulkDeliveries;
	}

	public boolean isDeliveredOn(int p0) {
		throw new UnsupportedOperationException("Department.isDeliveredOn");
	}

	public DepartmentLink makeDepartmentLink() {
		throw new UnsupportedOperationException("Department.makeDepartmentLink");
	}

	public void setActive(boolean p0) {
		this.active = p0;
	}

	public void setAllDeliveryDays(ArrayList p0) {
		this.allDeliveryDays = p0;
	}

	public void setBulkDeliveries(boolean p0) {
		this.bulkDeliveries = p0;
	}

	public void setCostCenter(CostCenter p0) {
		this.costCenter = p0;
	}

	public void setCustomer(Customer p0) {
		this.customer = p0;
	}

	public void setDelNoteToEmail(boolean p0) {
		this.delNoteToEmail = p0;
	}

	public void setDescription(String p0) {
		this.description = p0;
	}

	public void setDistributionPoints(ArrayList p0) {
		this.distributionPoints = p0;
	}

	public void setNumber(long p0) {
		this.number = p0;
	}

	public void setOccupancy(short p0) {
		this.occupancy = p0;
	}

	public void setStandardPackAmount(boolean p0) {
		this.standardPackAmount = p0;
	}

	public boolean isDelNoteToEmail() {
		return delNoteToEmail;
	}

	public boolean isStandardPackAmount() {
		return standardPackAmount;
	}

}
