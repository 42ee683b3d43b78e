/*
 * Immutable serializable point of a time-in-buffer graph. Both ints are set once by the
 * constructor, with no check of their range, and are read through the getters.
 */
package obvatia.dto.uhf;

import java.io.Serializable;

/** The number of items that have been in a production process buffer for a number of hours. */
public class TimeInBufferGraphDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int hoursInBuffer;
	private final int numberOfItems;

	public TimeInBufferGraphDTO(int hoursInBuffer, int numberOfItems) {
		this.hoursInBuffer = hoursInBuffer;
		this.numberOfItems = numberOfItems;
	}

	public int getHoursInBuffer() {
		return hoursInBuffer;
	}

	public int getNumberOfItems() {
		return numberOfItems;
	}
}
