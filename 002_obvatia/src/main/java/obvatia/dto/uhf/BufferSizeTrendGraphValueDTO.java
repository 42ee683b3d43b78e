/*
 * Both fields are final and set once by the constructor. The Timestamp is shared rather than
 * copied, so changing it afterwards shifts this point in time.
 */
package obvatia.dto.uhf;

import java.io.Serializable;
import java.sql.Timestamp;

/** The number of items in a production process buffer at a moment. */
public class BufferSizeTrendGraphValueDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Timestamp moment;
	private final int numberOfItems;

	public BufferSizeTrendGraphValueDTO(Timestamp moment, int numberOfItems) {
		this.moment = moment;
		this.numberOfItems = numberOfItems;
	}

	public Timestamp getMoment() {
		return moment;
	}

	public int getNumberOfItems() {
		return numberOfItems;
	}
}
