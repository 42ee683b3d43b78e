/*
 * A temporary stop of deliveries for one standard delivery line. It is held as a start date, an
 * optional end date and three flags, and covers tells whether a given date falls inside the stop's
 * period.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;

import obvatia.bl.PersistentObject;

public class TemporaryDeliveryStop extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date endDate;
	/**
	 * Neither constructor sets the line, so it stays null until setStandardDeliveryLine is called.
	 */
	private StandardDeliveryLine standardDeliveryLine;
	private Date startDate;
	private boolean tempRentStopWeek;
	private boolean tempRentStopYearWeek;
	private boolean tempStopRentForDate;

	public TemporaryDeliveryStop(long id) {
		super(id);
	}

	public TemporaryDeliveryStop() {
	}

	public boolean isTempRentStopWeek() {
		return tempRentStopWeek;
	}

	public boolean isTempRentStopYearWeek() {
		return tempRentStopYearWeek;
	}

	public boolean isTempStopRentForDate() {
		return tempStopRentForDate;
	}

	public void setStandardDeliveryLine(StandardDeliveryLine standardDeliveryLine) {
		this.standardDeliveryLine = standardDeliveryLine;
	}

	public Date getEndDate() {
		return endDate;
	}

	public StandardDeliveryLine getStandardDeliveryLine() {
		return standardDeliveryLine;
	}

	public Date getStartDate() {
		return startDate;
	}

	/** Whether the stop's period holds the date: from its start date up to and including its end date (open when none). */
	public boolean covers(Date date) {
		// With start 1 March and end 10 March, 10 March gives true and 11 March gives false. With
		// no end date, every date from 1 March on gives true. Without a start date the result is
		// always false, whatever the end date.
		return startDate != null && !date.before(startDate) && (endDate == null || !date.after(endDate));
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setTempRentStopWeek(boolean tempRentStopWeek) {
		this.tempRentStopWeek = tempRentStopWeek;
	}

	public void setTempRentStopYearWeek(boolean tempRentStopYearWeek) {
		this.tempRentStopYearWeek = tempRentStopYearWeek;
	}

	public void setTempStopRentForDate(boolean tempStopRentForDate) {
		this.tempStopRentForDate = tempStopRentForDate;
	}

}
