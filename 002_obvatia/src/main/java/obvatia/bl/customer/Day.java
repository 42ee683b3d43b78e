/*
 * Represents a day of the week as a persistent record whose id alone drives ordering, equality and
 * hashing.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class Day extends PersistentObject implements Serializable, Comparable<Day> {

	private static final long serialVersionUID = 1L;

	public Day(long id) {
		super(id);
	}

	public Day() {
	}

	/** Days are ordered and told apart by their id, the number of the day in the week. */
	public int compareTo(Day other) {
		return Long.compare(getID(), other.getID());
	}

	public boolean equals(Object o) {
		// Agrees with compareTo and hashCode, since all three use only the id, so Day objects
		// behave consistently in both hash-based and sorted collections.
		return o instanceof Day && ((Day) o).getID() == getID();
	}

	public int hashCode() {
		return Long.hashCode(getID());
	}

}
