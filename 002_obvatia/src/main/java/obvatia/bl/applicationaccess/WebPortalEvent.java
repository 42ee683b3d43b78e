/*
 * Records one web portal event: its type, date, user, plant, session number, customer, free-text
 * details and menu dialog. These are plain fields with getters and setters, plus an id from
 * PersistentObject.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.plant.Plant;

import java.io.Serializable;
import java.sql.Date;

/**
 * An event of a web portal user (login, saved data ...), with where and when it happened.
 */
public class WebPortalEvent extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until set; WebEventType.fromCode turns an int code back into this type.
	 */
	private WebEventType webEventType;
	/**
	 * A java.sql.Date, the JDBC date type, rather than java.util.Date.
	 */
	private Date eventDate;
	private WEBUser webUser;
	private Plant plant;
	/**
	 * A plain long that defaults to 0, so an event whose session number was never set cannot be
	 * told apart from session 0.
	 */
	private long sessionNumber;
	/**
	 * Customer, details and menu dialog may each stay null; nothing here requires them for any
	 * event type.
	 */
	private Customer customer;
	private String details;
	private Dialogs webMenuDialog;

	public WebPortalEvent() {
	}

	public WebPortalEvent(long id) {
		setID(id);
	}

	public WebEventType getWebEventType() {
		return webEventType;
	}

	public void setWebEventType(WebEventType webEventType) {
		this.webEventType = webEventType;
	}

	public Date getEventDate() {
		return eventDate;
	}

	public void setEventDate(Date eventDate) {
		this.eventDate = eventDate;
	}

	public WEBUser getWebUser() {
		return webUser;
	}

	public void setWebUser(WEBUser webUser) {
		this.webUser = webUser;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public long getSessionNumber() {
		return sessionNumber;
	}

	public void setSessionNumber(long sessionNumber) {
		this.sessionNumber = sessionNumber;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public Dialogs getWebMenuDialog() {
		return webMenuDialog;
	}

	public void setWebMenuDialog(Dialogs webMenuDialog) {
		this.webMenuDialog = webMenuDialog;
	}
}
