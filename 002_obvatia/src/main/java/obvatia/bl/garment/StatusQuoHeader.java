/*
 * The header that the SQ lines in this package point to, naming the process business unit and the
 * date, week and year of the state those lines record.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;

import java.io.Serializable;
import java.sql.Date;

public class StatusQuoHeader extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private BusinessUnit processBusinessUnit;
	/**
	 * A java.sql.Date, the JDBC date type, rather than java.util.Date.
	 */
	private Date statusQuoDate;
	/**
	 * Week is a primitive int that reads 0 when unset, while year is an Integer that can be null;
	 * nothing here checks either against statusQuoDate.
	 */
	private int week;
	private Integer year;

	public StatusQuoHeader() {
	}

	public StatusQuoHeader(long id) {
		super(id);
	}

	public BusinessUnit getProcessBusinessUnit() {
		return processBusinessUnit;
	}

	public Date getStatusQuoDate() {
		return statusQuoDate;
	}

	public int getWeek() {
		return week;
	}

	public Integer getYear() {
		return year;
	}

	public void setProcessBusinessUnit(BusinessUnit processBusinessUnit) {
		this.processBusinessUnit = processBusinessUnit;
	}

	public void setStatusQuoDate(Date statusQuoDate) {
		this.statusQuoDate = statusQuoDate;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public void setYear(Integer year) {
		this.year = year;
	}
}
