/*
 * Records how one survey type is scheduled for one customer id: an interval plus the last and next
 * survey dates. The fields are independent, so nothing here recomputes the next date from the last
 * date and the interval; whoever sets the dates must keep them consistent.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;

public class CustomerSurveyType extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date lastSurveyDate;
	private Date nextSurveyDate;
	/**
	 * An int stored with no range check; it stays 0 until set.
	 */
	private int surveyInterval;
	private long customerID;
	private SurveyType surveyType;

	public CustomerSurveyType(long id) {
		super(id);
	}

	public CustomerSurveyType() {
	}

	public int getSurveyInterval() {
		return surveyInterval;
	}

	public SurveyType getSurveyType() {
		return surveyType;
	}

	public void setLastSurveyDate(Date lastSurveyDate) {
		this.lastSurveyDate = lastSurveyDate;
	}

	public void setNextSurveyDate(Date nextSurveyDate) {
		this.nextSurveyDate = nextSurveyDate;
	}


	public Date getLastSurveyDate() {
		return lastSurveyDate;
	}

	public Date getNextSurveyDate() {
		return nextSurveyDate;
	}

	public void setSurveyInterval(int surveyInterval) {
		this.surveyInterval = surveyInterval;
	}

	public void setSurveyType(SurveyType surveyType) {
		this.surveyType = surveyType;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

}
