/*
 * Declares the row mapping that PORemoteDataContainer sorts by; an implementation that does not
 * override it throws UnsupportedOperationException.
 */
package obvatia.util;

import java.util.ArrayList;

/** The column values of a record that a PORemoteDataContainer hands out whole; they sort its rows. */
public interface IPOTableRowHelper {

	/** The values of the record's model columns, in model order. */
	default ArrayList mapObjectToRow(Object obj) {
		throw new UnsupportedOperationException(getClass().getName() + " does not map records to rows yet");
	}
}
