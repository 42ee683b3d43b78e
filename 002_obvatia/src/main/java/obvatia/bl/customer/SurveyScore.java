/*
 * A persistent survey answer: the score a customer gave to a survey type question on a date, with
 * a contact person and a remark. It only stores values. The score is a plain int, and the customer
 * and question are held as references.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;

public class SurveyScore extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	private String randomSurveyContactPerson;
	private String remark;
	/**
	 * No range check is made here, so the scale depends on whoever sets it.
	 */
	private int score;
	/**
	 * Stored as given; no check ties it to any other date.
	 */
	private Date surveyDate;
	private SurveyTypeQuestion surveyTypeQuestion;

	public SurveyScore(long id) {
		super(id);
	}

	public SurveyScore() {
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setRandomSurveyContactPerson(String randomSurveyContactPerson) {
		this.randomSurveyContactPerson = randomSurveyContactPerson;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setSurveyDate(Date surveyDate) {
		this.surveyDate = surveyDate;
	}

	public void setSurveyTypeQuestion(SurveyTypeQuestion surveyTypeQuestion) {
		this.surveyTypeQuestion = surveyTypeQuestion;
	}


	public Customer getCustomer() {
		return customer;
	}

	public String getRandomSurveyContactPerson() {
		return randomSurveyContactPerson;
	}

	public String getRemark() {
		return remark;
	}

	public int getScore() {
		return score;
	}

	public Date getSurveyDate() {
		return surveyDate;
	}

	public SurveyTypeQuestion getSurveyTypeQuestion() {
		return surveyTypeQuestion;
	}
}
