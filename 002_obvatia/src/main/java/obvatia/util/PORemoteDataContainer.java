/*
 * Specializes RemoteDataContainer so that the rows sent out are the record objects unchanged,
 * while the IPOTableRowHelper supplies the column values used for sorting. The parent gets null
 * for its own helper, and the overridden mapObjectToRow goes to the PO helper instead.
 */
package obvatia.util;

import java.util.ArrayList;
import java.util.Collection;

/** A RemoteDataContainer whose rows are the records themselves; their helper gives the values to sort by. */
public class PORemoteDataContainer extends RemoteDataContainer {

	private final IPOTableRowHelper poTableRowHelper;

	public PORemoteDataContainer(Collection objects, IPOTableRowHelper tableRowHelper) {
		super(objects, null);
		this.poTableRowHelper = tableRowHelper;
	}

	/** The records of a delegate that declares them as Object. */
	public PORemoteDataContainer(Object objects, IPOTableRowHelper tableRowHelper) {
		// The cast throws ClassCastException when the argument is not a Collection.
		this((Collection) objects, tableRowHelper);
	}

	@Override
	protected ArrayList mapObjectToRow(Object obj) {
		return poTableRowHelper.mapObjectToRow(obj);
	}

	@Override
	protected Object toRow(Object obj) {
		// The record itself is the row, so the client receives the whole object and not a list of
		// column values.
		return obj;
	}

	/** The client receives the records whole, and the helper gives the values of the model columns alone. */
	@Override
	protected int sortOffset(boolean columnsNamed) {
		return 0;
	}
}
