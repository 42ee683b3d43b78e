/*
 * Holds one persisted pair of a day number and an amount. Only the two-argument constructor sets
 * them, and it leaves the id at -1, while the id constructors leave both values at zero.
 */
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

	/** The amount of a day of the week (ABS day number), as a standard delivery line or its product gives it. */
	public AmountPerDay(int dayNumber, int amount) {
		this.dayNumber = dayNumber;
		this.amount = amount;
	}

}
