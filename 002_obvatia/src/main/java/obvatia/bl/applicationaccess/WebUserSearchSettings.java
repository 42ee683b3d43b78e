/*
 * Stores one search value per web user, page and property, as plain strings and a user reference
 * with getters and setters.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.WEBUser;

import java.io.Serializable;

/**
 * The search value of a web user for one property of one page.
 */
public class WebUserSearchSettings extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private WEBUser webUser;
	private String page;
	/**
	 * Page and property together name the search field. Nothing here keeps one row per user, page
	 * and property, so duplicates are possible.
	 */
	private String property;
	private String value;

	public WebUserSearchSettings() {
	}

	public WebUserSearchSettings(long id) {
		setID(id);
	}

	public WEBUser getWebUser() {
		return webUser;
	}

	public void setWebUser(WEBUser webUser) {
		this.webUser = webUser;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
