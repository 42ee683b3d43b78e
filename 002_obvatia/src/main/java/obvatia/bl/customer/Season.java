package obvatia.bl.customer;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;

public class Season extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList allWeeks;
	private SeasonType seasonType;

	public Season(long p0) {
		super(p0);
	}

	public Season() {
	}

	public boolean containsWeek(int p0) {
		throw new UnsupportedOperationException("Season.containsWeek");
	}

	public ArrayList getAllWeeks() {
		return allWeeks;
	}

	public void setSeasonType(SeasonType p0) {
		this.seasonType = p0;
	}

}
