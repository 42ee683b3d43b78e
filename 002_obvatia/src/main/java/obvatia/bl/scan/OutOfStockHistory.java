/*
 * Adds nothing to PersistentObject's identity; its two constructors differ only in whether an ID
 * is given.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class OutOfStockHistory extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public OutOfStockHistory() {
	}

	public OutOfStockHistory(long id) {
		super(id);
	}
}
