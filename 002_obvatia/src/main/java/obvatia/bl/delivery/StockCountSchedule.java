/*
 * A persistent record that adds no fields to PersistentObject; only its ID is set, through the
 * second constructor.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class StockCountSchedule extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public StockCountSchedule() {
	}

	public StockCountSchedule(long id) {
		super(id);
	}
}
