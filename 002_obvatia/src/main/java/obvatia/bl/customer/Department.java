/*
 * Holds a customer's department as loaded: its customer, cost centre, delivery days, rooms and
 * distribution points, plus flags and counts, with no check on what is set. isDeliveredOn and the
 * departments grid match its delivery days as Day objects. makeDepartmentLink copies the
 * identifying fields into a lighter DepartmentLink.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;

public class Department extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean active;
	/**
	 * Holds Day objects; null means no delivery days, which isDeliveredOn treats as never
	 * delivered.
	 */
	private ArrayList allDeliveryDays;
	private ArrayList allDepartmentRooms;
	private boolean bulkDeliveries;
	private CostCenter costCenter;
	private Customer customer;
	private boolean delNoteToEmail;
	private String description;
	private ArrayList distributionPoints;
	private long number;
	/**
	 * A short, so a value above 32767 does not fit.
	 */
	private short occupancy;
	private boolean standardPackAmount;
	private long transferId;

	public Department(long id) {
		super(id);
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

	/** Whether the department is delivered on the day of the week (1 Monday ... 7 Sunday). */
	public boolean isDeliveredOn(int dayNumber) {
		// A new Day is built on each call and compared with the stored days through contains.
		return allDeliveryDays != null && allDeliveryDays.contains(new Day(dayNumber));
	}

	/** The department as a link: its id, number and description, and its customer's id, number and name. */
	public DepartmentLink makeDepartmentLink() {
		// Only the id, number, description and customer are carried over. The number goes into the
		// link's departmentNumber, so getNumber on the link stays 0.
		DepartmentLink link = new DepartmentLink(getID());
		link.setDepartmentNumber(number);
		link.setDescription(description);
		// Without a customer the link gets no customer link at all, rather than an empty one.
		if (customer != null) {
			CustomerLink customerLink = new CustomerLink(customer.getID());
			customerLink.setCustomerNumber(customer.getNumber());
			customerLink.setName(customer.getName());
			link.setCustomerLink(customerLink);
		}
		return link;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setAllDeliveryDays(ArrayList allDeliveryDays) {
		this.allDeliveryDays = allDeliveryDays;
	}

	public void setBulkDeliveries(boolean bulkDeliveries) {
		this.bulkDeliveries = bulkDeliveries;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setDelNoteToEmail(boolean delNoteToEmail) {
		this.delNoteToEmail = delNoteToEmail;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDistributionPoints(ArrayList distributionPoints) {
		this.distributionPoints = distributionPoints;
	}

	public void setNumber(long number) {
		this.number = number;
	}

	public void setOccupancy(short occupancy) {
		this.occupancy = occupancy;
	}

	public void setStandardPackAmount(boolean standardPackAmount) {
		this.standardPackAmount = standardPackAmount;
	}

	public boolean isDelNoteToEmail() {
		return delNoteToEmail;
	}

	public boolean isStandardPackAmount() {
		return standardPackAmount;
	}

}
