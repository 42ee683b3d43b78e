package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class SeasonWeek extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String weekNumber;

	public SeasonWeek(long p0) {
		super(p0);
	}

	public SeasonWeek() {
	}

	public String getWeekNumber() {
		return weekNumber;
	}

}
