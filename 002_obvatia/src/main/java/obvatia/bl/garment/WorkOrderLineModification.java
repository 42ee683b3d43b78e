/*
 * Persistent modification of a work order line: the wearer inventory modification it applies, a
 * short value, and whether stock with the standard size is used.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class WorkOrderLineModification extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean stockWithStandardSize;
	private short value;
	private WearerInventoryModification wearerInventoryModification;

	public WorkOrderLineModification() {
	}

	public WorkOrderLineModification(long id) {
		super(id);
	}

	/**
	 * Takes no id, and leaves stockWithStandardSize false until it is set.
	 */
	public WorkOrderLineModification(WearerInventoryModification wearerInventoryModification, short value) {
		this.wearerInventoryModification = wearerInventoryModification;
		this.value = value;
	}

	public void setStockWithStandardSize(boolean stockWithStandardSize) {
		this.stockWithStandardSize = stockWithStandardSize;
	}
}
