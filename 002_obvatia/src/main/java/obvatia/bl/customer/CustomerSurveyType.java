package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;

public class CustomerSurveyType extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date lastSurveyDate;
	private Object surveyInterval;
	private int surveyType;

	public CustomerSurveyType(long p0) {
		super(p0);
	}

	public CustomerSurveyType() {
	}

	public Object getSurveyInterval() {
		return surveyInterval;
	}

	public int getSurveyType() {
		return surveyType;
	}

	public void setLastSurveyDate(Date p0) {
		this.lastSurveyDate = p0;
	}

}
