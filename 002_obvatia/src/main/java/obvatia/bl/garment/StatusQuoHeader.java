package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;
import java.sql.Date;

public class StatusQuoHeader extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String processBusinessUnit;
	private Date statusQuoDate;
	private int week;
	private int year;

	public StatusQuoHeader() {
	}

	public StatusQuoHeader(long id) {
		super(id);
	}

	public String getProcessBusinessUnit() {
		return processBusinessUnit;
	}

	public Date getStatusQuoDate() {
		return statusQuoDate;
	}

	public int getWeek() {
		return week;
	}

	public int getYear() {
		return year;
	}
}
