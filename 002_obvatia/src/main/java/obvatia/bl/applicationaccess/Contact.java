/*
 * Persistent customer contact that only stores data. It ties the call to the places it belongs to
 * (business unit, customer and department links, contact person, stop) and to the users who
 * handled it. For several of these it keeps both the linked object and a separate name as plain
 * text. Numbers and flags default to 0 and false, and references to null, until the setters fill
 * them.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.plant.BusinessUnit;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;

/**
 * A contact (call) with a customer: who, why, its follow-up and its status (new, in progress, closed).
 */
public class Contact extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The call number is a separate value from the persistent id that the constructor sets.
	 */
	private long callNumber;
	private BusinessUnit businessUnit;
	private CustomerLink customerLink;
	private DepartmentLink departmentLink;
	private ContactPerson contactPerson;
	/**
	 * The person's name as text, kept beside the contactPerson link; the two are set
	 * independently, so nothing here keeps them in step.
	 */
	private String contactPersonName;
	private ContactCategory contactCategory;
	private ContactCause contactCause;
	private String contactNotes;
	private ContactWav contactWav;
	/**
	 * Priority and status are plain ints; this class checks no range and does not interpret any
	 * status value.
	 */
	private int priority;
	private int status;
	private Stop stop;
	/**
	 * A flag kept beside the stop link, which can be set whether or not a stop is present.
	 */
	private boolean showOnRouteList;
	/**
	 * The getter and setter hand over the same array, so changes made through either one reach
	 * this contact.
	 */
	private byte[] attachment;
	/**
	 * Each handling user is held as a SysUserProfile; the creator and the follow-up user also have
	 * a separate name string, while the in-progress and closing users do not.
	 */
	private SysUserProfile createdByUser;
	private String createdByUserName;
	private SysUserProfile followUpByUser;
	private String followUpByUserName;
	private String followUpNotes;
	/**
	 * A Timestamp, so it keeps the time of day, while newDate, inprogressDate and closeDate are
	 * java.sql.Date values.
	 */
	private Timestamp followUpdate;
	private SysUserProfile inProgressByUser;
	private SysUserProfile closedByUser;
	/**
	 * One date per status stage, each with its own setter; nothing here fills a date when the
	 * status changes.
	 */
	private Date newDate;
	private Date inprogressDate;
	private Date closeDate;

	public Contact() {
	}

	/**
	 * Builds a contact that carries only its id, with every other field at its default.
	 */
	public Contact(long id) {
		setID(id);
	}

	public long getCallNumber() {
		return callNumber;
	}

	public void setCallNumber(long callNumber) {
		this.callNumber = callNumber;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public CustomerLink getCustomerLink() {
		return customerLink;
	}

	public void setCustomerLink(CustomerLink customerLink) {
		this.customerLink = customerLink;
	}

	public DepartmentLink getDepartmentLink() {
		return departmentLink;
	}

	public void setDepartmentLink(DepartmentLink departmentLink) {
		this.departmentLink = departmentLink;
	}

	public ContactPerson getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(ContactPerson contactPerson) {
		this.contactPerson = contactPerson;
	}

	public String getContactPersonName() {
		return contactPersonName;
	}

	public void setContactPersonName(String contactPersonName) {
		this.contactPersonName = contactPersonName;
	}

	public ContactCategory getContactCategory() {
		return contactCategory;
	}

	public void setContactCategory(ContactCategory contactCategory) {
		this.contactCategory = contactCategory;
	}

	public ContactCause getContactCause() {
		return contactCause;
	}

	public void setContactCause(ContactCause contactCause) {
		this.contactCause = contactCause;
	}

	public String getContactNotes() {
		return contactNotes;
	}

	public void setContactNotes(String contactNotes) {
		this.contactNotes = contactNotes;
	}

	public ContactWav getContactWav() {
		return contactWav;
	}

	public void setContactWav(ContactWav contactWav) {
		this.contactWav = contactWav;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Stop getStop() {
		return stop;
	}

	public void setStop(Stop stop) {
		this.stop = stop;
	}

	public boolean isShowOnRouteList() {
		return showOnRouteList;
	}

	public void setShowOnRouteList(boolean showOnRouteList) {
		this.showOnRouteList = showOnRouteList;
	}

	public byte[] getAttachment() {
		return attachment;
	}

	public void setAttachment(byte[] attachment) {
		this.attachment = attachment;
	}

	public SysUserProfile getCreatedByUser() {
		return createdByUser;
	}

	public void setCreatedByUser(SysUserProfile createdByUser) {
		this.createdByUser = createdByUser;
	}

	public String getCreatedByUserName() {
		return createdByUserName;
	}

	public void setCreatedByUserName(String createdByUserName) {
		this.createdByUserName = createdByUserName;
	}

	public SysUserProfile getFollowUpByUser() {
		return followUpByUser;
	}

	public void setFollowUpByUser(SysUserProfile followUpByUser) {
		this.followUpByUser = followUpByUser;
	}

	public String getFollowUpByUserName() {
		return followUpByUserName;
	}

	public void setFollowUpByUserName(String followUpByUserName) {
		this.followUpByUserName = followUpByUserName;
	}

	public String getFollowUpNotes() {
		return followUpNotes;
	}

	public void setFollowUpNotes(String followUpNotes) {
		this.followUpNotes = followUpNotes;
	}

	public Timestamp getFollowUpdate() {
		return followUpdate;
	}

	public void setFollowUpdate(Timestamp followUpdate) {
		this.followUpdate = followUpdate;
	}

	public SysUserProfile getInProgressByUser() {
		return inProgressByUser;
	}

	public void setInProgressByUser(SysUserProfile inProgressByUser) {
		this.inProgressByUser = inProgressByUser;
	}

	public SysUserProfile getClosedByUser() {
		return closedByUser;
	}

	public void setClosedByUser(SysUserProfile closedByUser) {
		this.closedByUser = closedByUser;
	}

	public Date getNewDate() {
		return newDate;
	}

	public void setNewDate(Date newDate) {
		this.newDate = newDate;
	}

	public Date getInprogressDate() {
		return inprogressDate;
	}

	public void setInprogressDate(Date inprogressDate) {
		this.inprogressDate = inprogressDate;
	}

	public Date getCloseDate() {
		return closeDate;
	}

	public void setCloseDate(Date closeDate) {
		this.closeDate = closeDate;
	}
}
