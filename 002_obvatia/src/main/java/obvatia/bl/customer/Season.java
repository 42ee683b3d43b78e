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

	public boolean containsWeek(int week) {
		throw new UnsupportedOperationException("Season.containsWeek");
	}

	public ArrayList getAllWeeks() {
		return allWeeks;
	}

	public void setSeasonType(SeasonType seasonType) {
		this.seasonType = seasonType;
	}

}
