/*
 * A persistent season of a season type, holding its weeks as a raw list of SeasonWeek objects.
 * containsWeek matches on week number alone, so a season matches that week in every year.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;

public class Season extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList allWeeks;
	private SeasonType seasonType;

	public Season(long id) {
		super(id);
	}

	public Season() {
	}

	/** Whether the season has the week (by its number, in any year). */
	public boolean containsWeek(int week) {
		// A season with no weeks list answers false instead of throwing; every element must be a
		// SeasonWeek, or the cast fails.
		if (allWeeks != null) {
			for (Object seasonWeek : allWeeks) {
				if (((SeasonWeek) seasonWeek).getWeekNumber() == week) {
					return true;
				}
			}
		}
		return false;
	}

	public ArrayList getAllWeeks() {
		return allWeeks;
	}

	public void setAllWeeks(ArrayList allWeeks) {
		this.allWeeks = allWeeks;
	}

	public void setSeasonType(SeasonType seasonType) {
		this.seasonType = seasonType;
	}


	public SeasonType getSeasonType() {
		return seasonType;
	}
}
