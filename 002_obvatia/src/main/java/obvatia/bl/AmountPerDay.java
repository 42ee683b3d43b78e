package obvatia.bl;

import java.io.Serializable;

public class AmountPerDay extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int amount;
	private int dayNumber;

	public AmountPerDay(long id) {
		super(id);
	}

	public AmountPerDay() {
	}

	public int getAmount() {
		return amount;
	}

	public int getDayNumber() {
		return dayNumber;
	}

}
