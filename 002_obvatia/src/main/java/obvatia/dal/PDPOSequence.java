/*
 * Groups the ISequence contract with a serializable comparator, so lists of sequenced objects can
 * be sorted and the comparator can be written along with a serialized sorted collection.
 */
package obvatia.dal;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Objects that are kept in a sequence within their owner (the sizes of a product...), and the
 * comparator that puts them in that order.
 */
public class PDPOSequence {

	/** An object with a sequence number within its owner. */
	public interface ISequence {
		short getSequenceNumber();
	}

	/** Orders {@link ISequence} objects by their sequence number. */
	public static class SequenceComparator implements Comparator<Object>, Serializable {

		private static final long serialVersionUID = 1L;

		@Override
		public int compare(Object o1, Object o2) {
			// Both arguments are cast, so an element that is not an ISequence throws
			// ClassCastException; e.g. 2 against 5 gives a negative result.
			return Short.compare(((ISequence) o1).getSequenceNumber(), ((ISequence) o2).getSequenceNumber());
		}
	}
}
