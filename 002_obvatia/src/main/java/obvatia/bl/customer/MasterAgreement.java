/*
 * A persisted master agreement with a code, description, country, customer link and user group,
 * its sign and start dates, an automatic extension period, and a duration and term of notice typed
 * as Object.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.UserGroup;

public class MasterAgreement extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * An int period with no unit or range check here; 0 until set.
	 */
	private int autExtensionPeriod;
	private String code;
	private Country country;
	/**
	 * The agreement refers to a CustomerLink rather than to a Customer directly.
	 */
	private CustomerLink customerLink;
	private String description;
	/**
	 * duration and termOfNotice accept any object, so callers must agree on the actual type and
	 * cast it when reading.
	 */
	private Object duration;
	/**
	 * Sign date and start date are set independently; nothing here keeps the start on or after the
	 * signing.
	 */
	private Date signDate;
	private Date startDate;
	private Object termOfNotice;
	private UserGroup userGroup;

	public MasterAgreement(long id) {
		super(id);
	}

	public MasterAgreement() {
	}

	public int getAutExtensionPeriod() {
		return autExtensionPeriod;
	}

	public String getCode() {
		return code;
	}

	public Country getCountry() {
		return country;
	}

	public CustomerLink getCustomerLink() {
		return customerLink;
	}

	public String getDescription() {
		return description;
	}

	public Object getDuration() {
		return duration;
	}

	public Date getSignDate() {
		return signDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Object getTermOfNotice() {
		return termOfNotice;
	}

	public UserGroup getUserGroup() {
		return userGroup;
	}


	public void setAutExtensionPeriod(int autExtensionPeriod) {
		this.autExtensionPeriod = autExtensionPeriod;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCountry(Country country) {
		this.country = country;
	}

	public void setCustomerLink(CustomerLink customerLink) {
		this.customerLink = customerLink;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDuration(Object duration) {
		this.duration = duration;
	}

	public void setSignDate(Date signDate) {
		this.signDate = signDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setTermOfNotice(Object termOfNotice) {
		this.termOfNotice = termOfNotice;
	}

	public void setUserGroup(UserGroup userGroup) {
		this.userGroup = userGroup;
	}
}
