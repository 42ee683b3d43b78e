/*
 * Declares how a container object becomes its grid row; an implementation that keeps the default
 * throws UnsupportedOperationException.
 */
package obvatia.util;

import java.util.ArrayList;

/** Turns an object of a server-side data container into its grid row: the values of all model columns. */
public interface ITableRowHelper {

	/** The row of the object: one value per model column, in model order. */
	default ArrayList mapObjectToRow(Object obj) {
		throw new UnsupportedOperationException(getClass().getName() + " does not map objects to rows yet");
	}
}
