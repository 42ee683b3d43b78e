/*
 * A persistent record with no fields of its own, built either empty or with an ID handed to
 * PersistentObject.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class StockCountScheduleLink extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public StockCountScheduleLink() {
	}

	public StockCountScheduleLink(long id) {
		super(id);
	}
}
