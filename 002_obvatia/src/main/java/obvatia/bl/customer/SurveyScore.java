package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;

public class SurveyScore extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	private String randomSurveyContactPerson;
	private String remark;
	private int score;
	private Date surveyDate;
	private SurveyTypeQuestion surveyTypeQuestion;

	public SurveyScore(long p0) {
		super(p0);
	}

	public SurveyScore() {
	}

	public void setCustomer(Customer p0) {
		this.customer = p0;
	}

	public void setRandomSurveyContactPerson(String p0) {
		this.randomSurveyContactPerson = p0;
	}

	public void setRemark(String p0) {
		this.remark = p0;
	}

	public void setScore(int p0) {
		this.score = p0;
	}

	public void setSurveyDate(Date p0) {
		this.surveyDate = p0;
	}

	public void setSurveyTypeQuestion(SurveyTypeQuestion p0) {
		this.surveyTypeQuestion = p0;
	}

}
