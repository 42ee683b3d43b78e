/*
 * Stores one settings string per web user and page, with plain getters and setters and an id from
 * PersistentObject.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.WEBUser;

import java.io.Serializable;

/**
 * The grid settings of a web user for one page.
 */
public class WebUserGridSettings extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private WEBUser webUser;
	private String page;
	/**
	 * An opaque string: this class does not parse it, and does not keep the user and page pair
	 * unique.
	 */
	private String value;

	public WebUserGridSettings() {
	}

	public WebUserGridSettings(long id) {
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

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
