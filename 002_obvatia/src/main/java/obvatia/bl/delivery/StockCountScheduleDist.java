/*
 * Adds nothing to PersistentObject but its own type; the long constructor passes the ID on.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class StockCountScheduleDist extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public StockCountScheduleDist() {
	}

	public StockCountScheduleDist(long id) {
		super(id);
	}
}
