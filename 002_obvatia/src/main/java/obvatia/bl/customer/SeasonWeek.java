/*
 * A persistent week of a season, holding only the week number that Season.containsWeek compares
 * against; no range is enforced.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class SeasonWeek extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int weekNumber;

	public SeasonWeek(long id) {
		super(id);
	}

	public SeasonWeek() {
	}

	public int getWeekNumber() {
		return weekNumber;
	}

	public void setWeekNumber(int weekNumber) {
		this.weekNumber = weekNumber;
	}

}
